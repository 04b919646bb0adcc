/*
 * An expandable list that detects a pull-to-refresh gesture. A press is recorded only when the
 * list is at its top, and on release the callback fires if the finger moved down more than 60 dp.
 * The refreshing flag blocks further callbacks until onRefreshComplete is called. Every touch is
 * still passed on to the list.
 */
package com.ixnomex.iVMS.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 通道列表：在列表顶端下拉后松开，通知刷新；刷新完成前不再触发
 */
public class ChannelExpandableListView extends ExpandableListView {
	/** 触发刷新的下拉距离（dp） */
	private static final int PULL_DISTANCE_DP = 60;

	private OnRefreshCallback onRefreshCallback;
	private boolean refreshing = false;
	private float downY = -1;

	public interface OnRefreshCallback {
		void onRefresh();
	}

	public ChannelExpandableListView(Context context) {
		super(context);
	}

	public ChannelExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshCallback(OnRefreshCallback callback) {
		onRefreshCallback = callback;
	}

	/** 刷新完成 */
	public void onRefreshComplete() {
		refreshing = false;
	}

	private boolean isAtTop() {
		// At the top when the first item is visible and either no rows are laid out or the first
		// row's top is not above the top padding.
		return 0 == getFirstVisiblePosition() && (0 == getChildCount() || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// -1 marks a press that did not start at the top, so its release cannot trigger a
			// refresh.
			downY = isAtTop() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// Converts dp to pixels: 60 dp at density 2.0 is 120 px.
			float pullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
			if (downY >= 0 && event.getY() - downY > pullDistance && !refreshing && null != onRefreshCallback) {
				refreshing = true;
				onRefreshCallback.onRefresh();
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(event);
	}
}
