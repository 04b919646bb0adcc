/*
 * A three-state check box drawn entirely through its background: a full, half or empty box for
 * ALL, SOME and NO. The starting state comes from the showStyle custom attribute, which defaults
 * to NO, and setCheckBoxType changes it later; both go through setBackGroundType, which keeps
 * mStatus and the drawable in step.
 */
package com.ixnomex.iVMS.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixnomex.iVMS.R;

public class CheckBoxImageView extends ImageView
{

	/** 三种按钮的类型: 选中、半选中 和 没有选中 */
	public static final int ALL = 0;
	public static final int SOME = 1;
	public static final int NO = 2;

	/** 按钮当前的状态类型 */
	private int mStatus = NO;

	public CheckBoxImageView(Context context)
	{
		this(context, null);
	}

	public CheckBoxImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, R.attr.customCheckBoxStyle);
	}

	public CheckBoxImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs);

		// 获取自定义属性
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomCheckBox, defStyle, 0);

		// The defStyle argument is used only to resolve defaults for the custom attributes; it is
		// not passed to the ImageView constructor.
		int attriType = a.getInt(R.styleable.CustomCheckBox_showStyle, NO);
		setBackGroundType(attriType);

		a.recycle();
	}

	/**
	 * 依据需求改变此按钮的类型
	 */
	private void setBackGroundType(int newButtonType)
	{

		switch (newButtonType)
		{
		case ALL:
			mStatus = ALL;
			setBackgroundResource(R.drawable.list_box_full);
			break;
		case SOME:
			mStatus = SOME;
			setBackgroundResource(R.drawable.list_box_half);
			break;
		case NO:
			mStatus = NO;
			setBackgroundResource(R.drawable.list_box_empty);
			break;
		// Any value other than the three constants falls back to the empty box and NO.
		default:
			mStatus = NO;
			setBackgroundResource(R.drawable.list_box_empty);
			break;
		}

	}

	/**
	 * 获得当前按钮的类型
	 */
	public int getCheckBoxType()
	{
		return mStatus;
	}

	public void setCheckBoxType(int buttonType)
	{
		setBackGroundType(buttonType);
	}
}
