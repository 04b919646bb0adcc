/*
 * A single-line text view whose text scrolls without end: init sets marquee ellipsizing with a
 * repeat limit of -1, meaning no limit, and isFocused always returns true.
 */
package com.ixnomex.iVMS.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终滚动显示的单行文字
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
		init();
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	/** 跑马灯只在有焦点时滚动，这里始终视为有焦点 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
