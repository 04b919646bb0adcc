/*
 * Draws mItemCount copies of one drawable in a centered row. Each copy gets the selected or empty
 * state from mSelectedSet, so a state-list drawable shows which pages are selected. XML attributes
 * give the count, multi-select mode, drawable and initial page. Size comes from the drawable's
 * intrinsic size, or 8dp without one, plus 6dp gaps. Setters that change the size request layout,
 * while the others only redraw.
 */
package com.ixnomex.iVMS.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ixnomex.iVMS.R;

import java.util.HashSet;
import java.util.Set;

/**
 * 页面指示器：一排页面图标，选中页显示选中状态，可在图标上显示页码。
 * 多选模式下每次选中的页都保持选中。
 */
public class PageIndicatorsView extends View {
    private static final int ITEM_SPACE_DP = 6;
    private static final int DEFAULT_ITEM_SIZE_DP = 8;

    private int mItemCount = 0;
    private boolean mIsMultiSelect = false;
    private boolean mIsShowPageNumber = false;
    private Drawable mItemDrawable;
    /**
     * Page indexes are 0-based; indexes at or beyond the count stay in the set but are not drawn.
     */
    private Set<Integer> mSelectedSet = new HashSet<Integer>();
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDensity;

    public PageIndicatorsView(Context context) {
        this(context, null);
    }

    public PageIndicatorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator);
        mItemCount = a.getInt(R.styleable.PageIndicator_totalPages, 0);
        mIsMultiSelect = a.getBoolean(R.styleable.PageIndicator_isMultiSelect, false);
        mItemDrawable = context.getResources().getDrawable(
                a.getResourceId(R.styleable.PageIndicator_itemDrawable, R.drawable.pageindicators_selector));
        // The initial page defaults to 0, so page 0 starts out selected even if there are no
        // pages.
        mSelectedSet.add(a.getInt(R.styleable.PageIndicator_currentPage, 0));
        a.recycle();

        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 10sp text, scaled by the user's font size setting through scaledDensity.
        mTextPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** 选中某页；单选模式下取消其它页 */
    public void setSelectIndex(int index) {
        // In single mode the set is emptied first so only the new index remains; in multi mode the
        // set only grows, since nothing here removes one index.
        if (!mIsMultiSelect) {
            mSelectedSet.clear();
        }
        mSelectedSet.add(index);
        invalidate();
    }

    public void setItemCount(int count) {
        mItemCount = count;
        requestLayout();
        invalidate();
    }

    public void setMultiSelectable(boolean isMultiSelect) {
        // No redraw is needed because the mode only affects later setSelectIndex calls; turning it
        // off keeps the current selections until the next one.
        mIsMultiSelect = isMultiSelect;
    }

    public void setIsShowPageNumber(boolean isShow) {
        mIsShowPageNumber = isShow;
        invalidate();
    }

    public void setItemDrawable(int drawableRes) {
        mItemDrawable = getResources().getDrawable(drawableRes);
        requestLayout();
        invalidate();
    }

    private int getItemWidth() {
        int w = mItemDrawable.getIntrinsicWidth();
        // A drawable without intrinsic size reports -1; with density 2 the fallback is 16px.
        return w > 0 ? w : (int) (DEFAULT_ITEM_SIZE_DP * mDensity);
    }

    private int getItemHeight() {
        int h = mItemDrawable.getIntrinsicHeight();
        return h > 0 ? h : (int) (DEFAULT_ITEM_SIZE_DP * mDensity);
    }

    private int getItemSpace() {
        return (int) (ITEM_SPACE_DP * mDensity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight();
        if (mItemCount > 0) {
            // Example: 5 items 16px wide with 12px gaps give 80 + 48 = 128 plus padding, then
            // resolveSize applies the parent's spec.
            width += mItemCount * getItemWidth() + (mItemCount - 1) * getItemSpace();
        }
        int height = getPaddingTop() + getPaddingBottom() + getItemHeight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemWidth = getItemWidth();
        int itemHeight = getItemHeight();
        int space = getItemSpace();
        // max(0, ...) keeps the content width at 0 when there are no items.
        int contentWidth = mItemCount * itemWidth + Math.max(0, mItemCount - 1) * space;
        // 居中显示
        int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2;
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;

        for (int i = 0; i < mItemCount; i++) {
            int x = left + i * (itemWidth + space);
            // One drawable is shared by all items, so its state and bounds are set again before
            // each draw.
            mItemDrawable.setState(mSelectedSet.contains(i) ? SELECTED_STATE_SET : EMPTY_STATE_SET);
            mItemDrawable.setBounds(x, top, x + itemWidth, top + itemHeight);
            mItemDrawable.draw(canvas);

            if (mIsShowPageNumber) {
                // Ascent is negative and descent positive; subtracting half their sum centers the
                // digits on the item. Example: ascent -9 and descent 3 shift the baseline 3px
                // below the center.
                float textY = top + itemHeight / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
                canvas.drawText(String.valueOf(i + 1), x + itemWidth / 2, textY, mTextPaint);
            }
        }
    }
}
