/*
 * Draws three segments across the view's width with 4 px gaps. The first segments, as many as the
 * level, take that level's color, and the rest use the off color. setPasswordLevel stores the
 * level and asks for a redraw.
 */
package com.ixnomex.iVMS.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 密码强度条：三段，按强度(1弱、2中、3强)点亮相应段数
 */
public class PasswordLevelView extends View {
	private static final int SEGMENTS = 3;
	private static final int GAP = 4;
	private static final int COLOR_OFF = 0xFFDDDDDD;
	private static final int[] LEVEL_COLORS = {0xFFFD0500, 0xFFFE9D03, 0xFF5CDF02};

	private final Paint paint = new Paint();
	private int level = 0;

	public PasswordLevelView(Context context) {
		super(context);
	}

	public PasswordLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPasswordLevel(int level) {
		this.level = level;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With width 300: (300 - 8) / 3 = 97 px per segment, starting at 0, 101 and 202; integer
		// division can leave a few pixels blank on the right.
		int segmentWidth = (getWidth() - GAP * (SEGMENTS - 1)) / SEGMENTS;
		for (int i = 0; i < SEGMENTS; i++) {
			// Level 0 paints every segment in the off color. All lit segments share the color of
			// the current level, not a color of their own.
			paint.setColor(i < level ? LEVEL_COLORS[level - 1] : COLOR_OFF);
			int left = i * (segmentWidth + GAP);
			canvas.drawRect(left, 0, left + segmentWidth, getHeight(), paint);
		}
	}
}
