/*
 * Picker view that draws an adapter's strings in a vertical column. Its position is mCurrentItem
 * plus a pixel offset mOffset. Drags, flings and animated setCurrentItem calls all feed pixel
 * deltas into doScroll(), which turns each whole row crossed into a change of the current item.
 * When a Scroller run ends, justify() runs a short second scroll that brings the offset to zero,
 * and only then are listeners told that scrolling finished. Frames run every 10 ms from mAnimation
 * on a main-looper Handler.
 */
package com.ixnomex.iVMS.playback.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件: 竖直排列的一列值, 可拖动和快速滑动, 停止时对齐到中间一行.
 */
public class WheelView extends View {

	/** 可见行数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 文字大小(dp) */
	private static final int TEXT_SIZE = 20;
	/** 每行上下留白(dp) */
	private static final int ITEM_PADDING = 10;
	/** setCurrentItem动画时长(ms) */
	private static final int SCROLL_DURATION = 400;
	/** 对齐动画时长(ms) */
	private static final int JUSTIFY_DURATION = 150;
	/** 动画帧间隔(ms) */
	private static final int FRAME_DELAY = 10;

	private WheelAdapter mAdapter;
	private boolean mIsCyclic = false;
	private int mCurrentItem = 0;
	/** 内容相对当前项的偏移(像素), 正数向下 */
	private int mOffset = 0;
	/**
	 * Row height in pixels, kept at least 1 because offsets are divided by it.
	 */
	private int mItemHeight;
	/**
	 * True between the start and finish notifications, so each is sent only once per scroll.
	 */
	private boolean mIsScrolling = false;

	private Paint mItemPaint;
	private Paint mValuePaint;
	private Scroller mScroller;
	/**
	 * Last Scroller Y, used to turn its absolute position into per-frame deltas; reset to 0
	 * because every scroll starts at 0.
	 */
	private int mLastScrollY;
	private GestureDetector mGestureDetector;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mItemPaint.setTextSize(TEXT_SIZE * density);
		mItemPaint.setTextAlign(Paint.Align.CENTER);
		mItemPaint.setColor(Color.GRAY);
		mValuePaint = new Paint(mItemPaint);
		mValuePaint.setColor(Color.BLACK);
		mValuePaint.setFakeBoldText(true);
		Paint.FontMetricsInt fm = mItemPaint.getFontMetricsInt();
		// With a text height of 48 px and a density of 2, a row is 48 + 2*10*2 = 88 px.
		mItemHeight = Math.max(1, fm.descent - fm.ascent + (int) (2 * ITEM_PADDING * density));
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, mGestureListener);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// Drops any partial offset; a current item past the new end is clamped, e.g. 7 becomes 4
		// for 5 items, or 0 for none.
		mOffset = 0;
		int count = getItemsCount();
		if (mCurrentItem >= count) {
			setCurrent(Math.max(0, count - 1));
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		mIsCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 设置当前项. 带动画时当前项随滚动逐行改变, 调用刚返回时仍是原来的项.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Out-of-range indexes are ignored unless the wheel is cyclic; then they wrap, so -1 with
		// 10 items becomes 9.
		if (index < 0 || index >= count) {
			if (!mIsCyclic) {
				return;
			}
			index = wrap(index, count);
		}
		if (animated) {
			if (index == mCurrentItem) {
				return;
			}
			int items = index - mCurrentItem;
			// A cyclic wheel takes the shorter way: from 1 to 9 of 10 items, 8 rows becomes -2,
			// passing 0 and then 9.
			if (mIsCyclic && Math.abs(items) > count / 2) {
				items += items > 0 ? -count : count;
			}
			// Subtracting the current offset makes the scroll end exactly on the target row.
			scroll(-items * mItemHeight - mOffset, SCROLL_DURATION);
		} else {
			// Stops any running animation and sends the finish notification if a scroll was
			// running.
			mScroller.forceFinished(true);
			mHandler.removeCallbacks(mAnimation);
			mOffset = 0;
			setCurrent(index);
			finishScrolling();
			invalidate();
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private static int wrap(int index, int count) {
		// Java % can be negative, so count is added back: -1 with 10 gives -1, then 9, then 9.
		return ((index % count) + count) % count;
	}

	private void setCurrent(int index) {
		mCurrentItem = index;
	}

	private void startScrolling() {
		if (!mIsScrolling) {
			mIsScrolling = true;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (mIsScrolling) {
			mIsScrolling = false;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/** 按距离动画滚动 */
	private void scroll(int distance, int duration) {
		// Cancels the running Scroller and any pending frame, so only one frame loop runs.
		mScroller.forceFinished(true);
		mHandler.removeCallbacks(mAnimation);
		mLastScrollY = 0;
		mScroller.startScroll(0, 0, 0, distance, duration);
		startScrolling();
		mHandler.postDelayed(mAnimation, FRAME_DELAY);
	}

	/** 移动内容, 每越过一整行改变当前项; 非循环时停在两端 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		mOffset += delta;
		// Division truncates toward zero, so the remaining offset keeps its sign and stays under
		// one row: offset 200 with 88 px rows moves 2 items back and leaves 24.
		int items = mOffset / mItemHeight;
		int pos = mCurrentItem - items;
		mOffset -= items * mItemHeight;
		if (mIsCyclic) {
			pos = wrap(pos, count);
		} else if (pos < 0 || (pos == 0 && mOffset > 0)) {
			pos = 0;
			mOffset = 0;
			mScroller.forceFinished(true);
		} else if (pos >= count || (pos == count - 1 && mOffset < 0)) {
			pos = count - 1;
			mOffset = 0;
			mScroller.forceFinished(true);
		}
		setCurrent(pos);
		invalidate();
	}

	/** 对齐到最近的一行, 对齐后结束滚动 */
	private void justify() {
		if (mOffset == 0) {
			finishScrolling();
			return;
		}
		int distance;
		// Rounds to the nearest row: with 88 px rows, offset 50 scrolls 38 more and moves one row,
		// while offset 30 scrolls back by 30.
		if (mOffset > mItemHeight / 2) {
			distance = mItemHeight - mOffset;
		} else if (mOffset < -mItemHeight / 2) {
			distance = -mItemHeight - mOffset;
		} else {
			distance = -mOffset;
		}
		mLastScrollY = 0;
		mScroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		mHandler.postDelayed(mAnimation, FRAME_DELAY);
	}

	private final Runnable mAnimation = new Runnable() {
		@Override
		public void run() {
			mScroller.computeScrollOffset();
			int y = mScroller.getCurrY();
			int delta = y - mLastScrollY;
			mLastScrollY = y;
			doScroll(delta);
			if (!mScroller.isFinished()) {
				mHandler.postDelayed(this, FRAME_DELAY);
			} else {
				// After justify's own scroll ends, this calls justify() again; the offset is then
				// 0, so scrolling is reported finished.
				justify();
			}
		}
	};

	private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops a running fling or snap so the finger takes over.
			mScroller.forceFinished(true);
			mHandler.removeCallbacks(mAnimation);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the old position minus the new one, so it is negated: dragging down
			// gives a positive delta and shows earlier items.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			mLastScrollY = 0;
			// The bounds are effectively unlimited; doScroll() clamps the ends when the wheel is
			// not cyclic.
			mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x3FFFFFFF, 0x3FFFFFFF);
			mHandler.postDelayed(mAnimation, FRAME_DELAY);
			return true;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items, touches are consumed and ignored.
		if (getItemsCount() == 0) {
			return true;
		}
		mGestureDetector.onTouchEvent(event);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// Snaps on release only if no fling is running; a fling snaps when its animation ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = mAdapter == null ? 0 : mAdapter.getMaximumLength();
		// Leaves room for at least two "0" widths plus one row height, e.g. 4 chars at 24 px gives
		// 96 + 88.
		int width = (int) (Math.max(maxLength, 2) * mValuePaint.measureText("0")) + mItemHeight
				+ getPaddingLeft() + getPaddingRight();
		int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		// 中间选中行的上下边线
		canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mItemPaint);
		canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mItemPaint);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = mItemPaint.getFontMetrics();
		// Moves the baseline so that the text is centred vertically on each row's centre.
		float textOffset = -(fm.ascent + fm.descent) / 2;
		// Draws one extra row on each side: a height of 440 with 88 px rows gives 3, so rows -3 to
		// 3 are drawn and rows partly shown while scrolling are not missed.
		int half = getHeight() / mItemHeight / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mIsCyclic) {
				index = wrap(index, count);
			} else if (index < 0 || index >= count) {
				continue;
			}
			// A positive offset shifts every row down by the same amount.
			float y = centerY + i * mItemHeight + mOffset + textOffset;
			canvas.drawText(mAdapter.getItem(index), centerX, y, i == 0 ? mValuePaint : mItemPaint);
		}
	}
}
