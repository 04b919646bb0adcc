/*
 * Wraps a Toolbar between two arrow images and fades the arrows to show which way the toolbar can
 * still scroll. After inflation it looks up the three views by id and installs a scroll callback
 * on the toolbar, so the layout must contain all three ids and both arrows need backgrounds.
 */
package com.ixnomex.iVMS.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnomex.iVMS.R;

public class ToolbarContainer extends RelativeLayout {
	private Toolbar toolbar = null;
	private ImageView leftArrow, rightArrow;

	public ToolbarContainer(Context context) {
		super(context);
	}

	public ToolbarContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolbarContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}

	public void bindViews() {
		leftArrow = (ImageView)findViewById(R.id.base_toolbar_container_arrowleft);
		rightArrow = (ImageView)findViewById(R.id.base_toolbar_container_arrowright);
		
		toolbar = (Toolbar) findViewById(R.id.base_toolbar);
		toolbar.setOnScrollCallBack(new Toolbar.ScrollCallBack() {
			
			@Override
			public void onScrolled(int state, int pages, int totalOffset) {
				// 滚动比例限制在0-1（state为两倍的滚动距离）；不能滚动时不显示箭头
				double ratio = Math.max(0, Math.min(1, (double)state/(double)totalOffset));
				// Example: 1200 px of content in an 800 px view gives totalOffset 400; a 100 px
				// scroll gives state 200 and ratio 0.5, so both arrows get 127, and a 200 px
				// scroll already reaches ratio 1, giving left 255 and right 0. When totalOffset is
				// 0, both alphas come out 0.
				int alpha = (totalOffset > 0) ? 255 : 0;
				leftArrow.getBackground().setAlpha((int)(alpha * ratio));
				rightArrow.getBackground().setAlpha((int)(alpha * (1-ratio)));
			}
		});
	}
	
	public ImageView getToolBarLeftControler() {
		return leftArrow;
	}

	public ImageView getToolBarRightControler() {
		return rightArrow;
	}
	
	public Toolbar getToolbar() {
		return toolbar;
	}
}
