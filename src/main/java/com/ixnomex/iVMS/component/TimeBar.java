/*
 * Shows a fixed two-hour window across the view's width, with the current time at the center.
 * onDraw works out the window start from mCurrentTime, fills the spans of recorded files, draws
 * minute ticks and then the center cursor. A drag past the touch slop shifts mCurrentTime by pixel
 * delta times milliseconds per pixel. On release the picked time goes to TimePickedCallBack. While
 * dragging, playback updates through setCurrentTime are ignored so the cursor does not jump under
 * the finger. Each touch first notifies the landscape listener.
 */
package com.ixnomex.iVMS.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ixnomex.iVMS.playback.FileInfo;
import com.ixnomex.iVMS.realplay.TouchLandscapeListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 回放时间栏：水平时间刻度，显示录像时间段，中间游标为当前播放时间；
 * 用户拖动时间栏选择时间，松手后回调选中的时间。
 */
public class TimeBar extends View {
    // 时间栏宽度对应的时间长度：2 小时
    private static final long SHOW_TIME_SPAN = 2 * 60 * 60 * 1000L;
    // 刻度间隔（分钟），每 30 分钟一个长刻度并显示时间
    private static final int SCALE_MINUTE = 10;
    private static final int LABEL_MINUTE = 30;

    /**
     * ARGB colors: the file spans use alpha 0x80, half transparent, so ticks behind them stay
     * visible.
     */
    private static final int FILE_COLOR = 0x802EA7E0;
    private static final int SCALE_COLOR = 0xFFCCCCCC;
    private static final int CURSOR_COLOR = 0xFFFF0000;

    /**
     * Spans accumulate across addFileInfoList calls until reset clears them.
     */
    private List<FileInfo> mFileList = new ArrayList<FileInfo>();
    /**
     * Starts at the construction time until the first setCurrentTime.
     */
    private long mCurrentTime = System.currentTimeMillis();
    private boolean mIsDragging = false;
    private float mLastX;
    private int mTouchSlop;
    private TimePickedCallBack mTimePickedCallBack;
    private TouchLandscapeListener mTouchLandscapeListener;

    private Paint mFilePaint = new Paint();
    private Paint mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mCursorPaint = new Paint();
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private float mDensity;

    public TimeBar(Context context) {
        this(context, null);
    }

    public TimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mFilePaint.setColor(FILE_COLOR);
        mScalePaint.setColor(SCALE_COLOR);
        mScalePaint.setStrokeWidth(mDensity);
        mScalePaint.setTextAlign(Paint.Align.CENTER);
        mScalePaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        mCursorPaint.setColor(CURSOR_COLOR);
        mCursorPaint.setStrokeWidth(2 * mDensity);
    }

    public void setTimeBarCallback(TimePickedCallBack callBack) {
        mTimePickedCallBack = callBack;
    }

    public void setOnTouchLandscapeListener(TouchLandscapeListener listener) {
        mTouchLandscapeListener = listener;
    }

    /** 清除录像时间段 */
    public void reset() {
        mFileList.clear();
        invalidate();
    }

    public void addFileInfoList(List<FileInfo> fileList) {
        mFileList.addAll(fileList);
        invalidate();
    }

    /** 游标移到当前播放时间（拖动中不跟随；OSD 时间可能为空） */
    public void setCurrentTime(Calendar currentTime) {
        if (currentTime == null || mIsDragging) {
            return;
        }
        mCurrentTime = currentTime.getTimeInMillis();
        invalidate();
    }

    private double getTimePerPixel() {
        // Example: width 720 gives 7,200,000 / 720 = 10,000 ms per pixel; max(1, ...) avoids
        // dividing by zero before layout.
        return (double) SHOW_TIME_SPAN / Math.max(1, getWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchLandscapeListener != null) {
            mTouchLandscapeListener.onTouchLandscape();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                // Each press starts as a non-drag, so a tap never reports a time.
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mLastX;
                // mLastX only moves once dragging, so the slop is measured from the press point,
                // and the first drag step applies the full distance. Example: slop 16 and a 20px
                // move right at 10,000 ms per pixel moves the time 200 s earlier.
                if (!mIsDragging && Math.abs(dx) > mTouchSlop) {
                    mIsDragging = true;
                }
                if (mIsDragging) {
                    // 向右拖动回到更早的时间
                    mCurrentTime -= (long) (dx * getTimePerPixel());
                    mLastX = event.getX();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    mIsDragging = false;
                    Calendar picked = Calendar.getInstance();
                    picked.setTimeInMillis(mCurrentTime);
                    // The picked time is reported only on release after a real drag.
                    mTimePickedCallBack.onTimePickedCallback(picked);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends the drag without reporting a time.
                mIsDragging = false;
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        double timePerPixel = getTimePerPixel();
        float centerX = width / 2.0F;
        // Example: width 720 gives centerX 360, so the window runs from one hour before the
        // current time to one hour after it.
        long startTime = mCurrentTime - (long) (centerX * timePerPixel);
        long stopTime = startTime + SHOW_TIME_SPAN;

        // 录像时间段
        for (FileInfo file : mFileList) {
            long fileStart = file.getStartTime().getTimeInMillis();
            long fileStop = file.getStopTime().getTimeInMillis();
            // Files entirely outside the window are skipped; files that only partly overlap are
            // clamped to [0, width].
            if (fileStop < startTime || fileStart > stopTime) {
                continue;
            }
            float left = (float) ((fileStart - startTime) / timePerPixel);
            float right = (float) ((fileStop - startTime) / timePerPixel);
            canvas.drawRect(Math.max(0, left), 0, Math.min(width, right), height, mFilePaint);
        }

        // 刻度：从显示范围内第一个整 10 分钟开始
        Calendar scale = Calendar.getInstance();
        scale.setTimeInMillis(startTime);
        scale.set(Calendar.SECOND, 0);
        scale.set(Calendar.MILLISECOND, 0);
        // Rounds up to the strictly next multiple of 10 minutes: minute 23 or 20 gives 30, and 57
        // gives 60, which the lenient Calendar rolls into the next hour.
        scale.set(Calendar.MINUTE, (scale.get(Calendar.MINUTE) / SCALE_MINUTE + 1) * SCALE_MINUTE);
        float textY = height / 2.0F - (mScalePaint.descent() + mScalePaint.ascent()) / 2;
        while (scale.getTimeInMillis() <= stopTime) {
            float x = (float) ((scale.getTimeInMillis() - startTime) / timePerPixel);
            // Minutes divisible by 30 get a quarter-height tick with an HH:mm label in the device
            // locale; the others get an eighth-height tick.
            if (scale.get(Calendar.MINUTE) % LABEL_MINUTE == 0) {
                canvas.drawLine(x, 0, x, height / 4.0F, mScalePaint);
                canvas.drawText(mTimeFormat.format(scale.getTime()), x, textY, mScalePaint);
            } else {
                canvas.drawLine(x, 0, x, height / 8.0F, mScalePaint);
            }
            scale.add(Calendar.MINUTE, SCALE_MINUTE);
        }

        // 当前时间游标
        canvas.drawLine(centerX, 0, centerX, height, mCursorPaint);
    }

    public interface TimePickedCallBack {
        void onTimePickedCallback(Calendar currentTime);
    }
}
