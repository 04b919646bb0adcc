/*
 * A LinearLayout subclass that adds only two pass-through constructors and a few integer fields,
 * so it lays out its children exactly as LinearLayout does.
 */
package com.ixnomex.iVMS.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AlarmContentLayout extends LinearLayout{
	
	private int mToolbarHeight;
	private int mForwardMax;
	private static final int MAX_ITEMCOUNT_ONE_PIECE = 4;
    public AlarmContentLayout(Context context) {
        super(context);
    }

    public AlarmContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
