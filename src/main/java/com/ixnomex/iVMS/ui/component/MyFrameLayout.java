/*
 * A FrameLayout that passes each size change, with the new and old width and height, to one
 * optional listener.
 */
package com.ixnomex.iVMS.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 尺寸变化时通知监听者的FrameLayout
 */
public class MyFrameLayout extends FrameLayout {
	private OnSizeChangedListener onSizeChangedListener;

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	public MyFrameLayout(Context context) {
		super(context);
	}

	public MyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		onSizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Super runs first, so the layout has its new size before the listener is called; with no
		// listener set, only the normal handling runs.
		super.onSizeChanged(w, h, oldw, oldh);
		if (null != onSizeChangedListener) {
			onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
