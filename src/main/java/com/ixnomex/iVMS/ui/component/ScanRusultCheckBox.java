/*
 * An image view that shows a filled or empty box as its background. setCheckBoxType(0) shows the
 * filled box, and 1 or any other value shows the empty one; both constructors start with the empty
 * box.
 */
package com.ixnomex.iVMS.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixnomex.iVMS.R;

/**
 * 扫描结果的勾选框：0选中，1未选中
 */
public class ScanRusultCheckBox extends ImageView {
	private static final int CHECKED = 0;
	private static final int UNCHECKED = 1;

	public ScanRusultCheckBox(Context context) {
		super(context);
		setCheckBoxType(UNCHECKED);
	}

	public ScanRusultCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCheckBoxType(UNCHECKED);
	}

	public void setCheckBoxType(int type) {
		setBackgroundResource(CHECKED == type ? R.drawable.list_box_full : R.drawable.list_box_empty);
	}
}
