/*
 * Draws a frame around a window's layout to show its status, in the swapped colour, the selected
 * colour or transparent, with swapped taking precedence. Selection changes go to an optional
 * listener and always redraw the view.
 */
package com.ixnomex.iVMS.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixnomex.iVMS.R;

public class WindowLinearLayout extends LinearLayout {
    private boolean selected = false;
    private boolean replaced = false;
    private OnViewSelectedListener onViewSelectedListener;
    private int measuredWidth;
    private int measuredHeight;

    public WindowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public WindowLinearLayout(Context context) {
        super(context);
    }
    
    public boolean isViewSelected() {
        return selected;
    }

    /**
     * Draws the frame as two stacked 2 px stroked rectangles, one at the edges and one inset by 2
     * px, so the border is thicker than one stroke. Nothing is drawn until the view has a measured
     * size.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        Paint paint = new Paint();

        if (measuredWidth > 0 && measuredHeight > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            if (replaced) {
                paint.setColor(getResources().getColor(R.color.window_frame_swaped_color));
            } else if(selected) {
                paint.setColor(getResources().getColor(R.color.window_frame_selected_color));
            } else {
                paint.setColor(Color.TRANSPARENT);
            }
            paint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(0.0f, 0.0f, (float)measuredWidth, (float)measuredHeight), 0, 0, paint);
            canvas.drawRoundRect(new RectF(2.0f, 2.0f, (float)measuredWidth - 2, (float)measuredHeight - 2), 0, 0, paint);
        }
    }
    
    public void setOnViewSelectedListener(OnViewSelectedListener listener) {
        this.onViewSelectedListener = listener;
    }
    
    /**
     * Redraws only when the flag actually changes.
     */
    public void setViewReplaced(boolean replaced) {
        if (this.replaced != replaced) {
            this.replaced = replaced;
            invalidate();
        }
    }
    
    /**
     * Unlike setViewReplaced, notifies the listener and redraws even when the value is unchanged.
     */
    public void setViewSelected(boolean selected) {
        this.selected = selected;
        if (onViewSelectedListener != null) {
            onViewSelectedListener.onSelectedChanged(selected);
        }
        invalidate();
    }

    /**
     * Alias of setViewSelected, with the same listener call and redraw.
     */
    public void setWindowSelected(boolean selected) { setViewSelected(selected); }

    public boolean isWindowSelected() { return isViewSelected(); }

    public interface OnViewSelectedListener {
        public void onSelectedChanged(boolean isSelected);
    }
}
