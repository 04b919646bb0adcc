/*
 * An edit text that shows a clear icon as its right compound drawable while it holds text and
 * hides the icon when it is empty. A text watcher updates the icon on every change. Releasing a
 * touch over the icon's strip at the right edge empties the text.
 */
package com.ixnomex.iVMS.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ixnomex.iVMS.R;

/**
 * 有内容时在右侧显示清除按钮的输入框，点按钮清空内容
 */
public class ClearEditText extends EditText {
	private Drawable clearDrawable;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		clearDrawable = getResources().getDrawable(R.drawable.delete);
		// Bounds must be set by hand, because setCompoundDrawables uses each drawable's bounds
		// exactly as given.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		updateClearButton();
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateClearButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void updateClearButton() {
		Drawable[] drawables = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and swaps only the right one.
		setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearDrawable : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checks only the x position: width 400, right padding 10 and icon width 40 make any
		// release beyond x = 350 count. Returning true skips the normal handling for that event.
		if (MotionEvent.ACTION_UP == event.getAction() && null != getCompoundDrawables()[2]
				&& event.getX() > getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
