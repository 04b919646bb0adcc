/*
 * Shows a horizontal bar of alarm buttons, four per page, with "more" arrows; the user drags it
 * between at most two pages and taps to pick an alarm item. initAlarmBar must run first: it
 * creates the inner content row and the Scroller, and derives the margin, item and page widths
 * from drawable sizes and the screen or landscape bar width. setAlarmDataList then copies and pads
 * the alarm data, rebuilds one AlarmItemLayout per entry through refreshAlarmBar and scrolls back
 * to page one. switchScreen handles touches: it scrolls with the finger, snaps to a page on
 * release and reports taps through OnAlarmItemClickListener.
 */
package com.ixnomex.iVMS.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.realplay.TouchLandscapeListener;
import com.ixnomex.iVMS.realplay.WindowStruct;

import java.util.ArrayList;

public class AlarmScrollBar extends LinearLayout
{
    public static final String TAG = "AlarmScrollBar";
    /**
     * Duration in milliseconds of every snap and reset scroll animation this bar starts.
     */
    private static final int SCROLL_SCREEN_TIME = 200;
    /**
     * Alarm buttons per page; also the unit used to pad the data list and to size the items.
     */
    public static final int MAX_ALARM_COUNT = 4;
    /**
     * Minimum horizontal movement in pixels, measured from the last applied move, before a drag
     * scrolls the bar.
     */
    private static final int TOUCH_SLOP = 20;
    private LinearLayout mContentLayout;

    private Scroller mScroller;

    /**
     * Local X of the last move that was applied; moves below TOUCH_SLOP leave it unchanged, so
     * small moves add up until they pass the slop.
     */
    private float mLastLeftRightX;

    private int mPageIndex = 0;

    private float mMargin;

    private int mAlarmButtonWidth;
    private int mMoreButtonWidth;
    private int mAlarmItemHeight;
    private float mAlarmItemWidth;

    /**
     * Scroll distance between page 0 and page 1, and the largest scroll offset a drag may reach.
     */
    private int mPageWidth;

    /**
     * True only when more than four alarms were supplied; drags are ignored otherwise.
     */
    private boolean mHaveManyPage;

    /**
     * Screen X where the current press started; used both for the swipe direction and for
     * hit-testing taps.
     */
    private float mRawX;

    private OnAlarmItemClickListener mItemClickListener;

    private ArrayList<BaseItemData> mAlarmDataList = new ArrayList<BaseItemData>();
    /**
     * Layouts of real alarm entries only (alarm index >= 0), the set that taps are tested against.
     */
    private ArrayList<AlarmItemLayout> mVisibleAlarmList = new ArrayList<AlarmItemLayout>();

    private float mUpX;

    /**
     * Page the bar rests on, either 0 or 1.
     */
    private int mCurrentPage = 0;

    private TouchLandscapeListener mTouchLandscapeListener;

    public static enum AlarmItemType
    {
        ALARM,
        MORE
    };

    public AlarmScrollBar(Context context)
    {
        super(context);
    }

    public AlarmScrollBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    int mBarWidth;

    /**
     * Must be called before setAlarmDataList or any touch, since it creates mContentLayout and
     * mScroller, which those paths use.
     */
    public void initAlarmBar(boolean isLandscape)
    {
        mContentLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
      
        mContentLayout.setGravity(Gravity.CENTER_VERTICAL);

        addView(mContentLayout, params);

        Resources resource = GlobalApplication.getInstance().getResources();

        mAlarmButtonWidth = resource.getDrawable(R.drawable.alarm_open).getIntrinsicWidth();
        mMoreButtonWidth = resource.getDrawable(R.drawable.alarm_more).getIntrinsicWidth();
        mAlarmItemHeight = resource.getDrawable(R.drawable.alarm_open).getIntrinsicHeight();

        int screenWidth = GlobalApplication.getInstance().getScreenWidth();
        Rect controlbarPadding = GlobalApplication.getInstance().getControlBarRect();
        Rect skatePadding = GlobalApplication.getInstance().getSkateRect();
        // In landscape the bar takes the landscape drawable's width and resizes itself; this
        // expects its layout params to already be LinearLayout.LayoutParams.
        if (isLandscape)
        {
            mBarWidth = GlobalApplication.getInstance().getResources()
                    .getDrawable(R.drawable.landscape_alarmbar).getIntrinsicWidth();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
            layoutParams.width = mBarWidth;
            setLayoutParams(layoutParams);
            requestLayout();
        }
        else
        {
            // In portrait the bar spans the screen width minus the left and right padding of the
            // control bar and skate rectangles.
            mBarWidth = screenWidth - (controlbarPadding.left + controlbarPadding.right + skatePadding.left + skatePadding.right);
        }

        // 除去按钮后的剩余宽度平均分成10份作为间距
        mMargin = (mBarWidth - mAlarmButtonWidth * MAX_ALARM_COUNT - mMoreButtonWidth * 2) / 10.0f;

        // 每个Item占用的宽度,-2的原因是两边有more键
        mAlarmItemWidth = (mBarWidth - 2.0f * (mMoreButtonWidth + mMargin)) / 4;
        // Worked example: with a 500 px bar, 60 px alarm buttons and 40 px more buttons, the
        // margin is (500-240-80)/10 = 18, the item width is (500-2*(40+18))/4 = 96 and a page is
        // 96*4+40 = 424 px.
        mPageWidth = (int) (mAlarmItemWidth * MAX_ALARM_COUNT + mMoreButtonWidth);

        mScroller = new Scroller(getContext());
    }

    @Override
    public void computeScroll()
    {
        // computeScrollOffset returns false once the animation ends; until then each frame applies
        // the Scroller position and asks for another frame.
        if (mScroller.computeScrollOffset())
        {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switchScreen(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void switchScreen(MotionEvent event)
    {
        // Every touch, whatever its action, is first reported to the landscape listener if one is
        // set.
        if (mTouchLandscapeListener != null)
        {
            mTouchLandscapeListener.onTouchLandscape();
        }

        float x = event.getX();
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        {
            // A new press stops a running snap, so the drag starts from the current offset.
            if (!mScroller.isFinished())
            {
                mScroller.abortAnimation();
            }
            mRawX = event.getRawX();
            mLastLeftRightX = x;
            break;
        }
        case MotionEvent.ACTION_UP:
        {
            int pageWidth = mPageWidth;
            mUpX = event.getRawX();
            if (pageWidth > 0)
            {
                // If a drag left the bar between pages, a finger released left of where it went
                // down selects page 1, otherwise page 0; a bar already aligned to a page keeps
                // that page.
                if (getScrollX() != mCurrentPage * mPageWidth)
                {
                    if (mUpX < mRawX)
                    {
                        mCurrentPage = 1;
                    }
                    else
                    {
                        mCurrentPage = 0;
                    }
                }
                // 把滑动页转到当前页
                snapToScreen(mCurrentPage);

                // snapToScreen only starts an animation, so this equality holds only when no
                // scroll was needed, and the gesture is then treated as a tap rather than a swipe.
                if (getScrollX() == mCurrentPage * mPageWidth)
                {
                    calculateButtonClick();
                }
            }
            break;
        }
        case MotionEvent.ACTION_MOVE:
        {
            // A positive deltaX means the finger moved left, which scrolls the content toward page
            // 1.
            int deltaX = (int) (mLastLeftRightX - x);
            if (isCanMove(deltaX))
            {
                mLastLeftRightX = x;
                scrollBy(deltaX, 0);
            }
            break;
        }
        default:
            break;
        }
    }

    private void calculateButtonClick()
    {
        // Each visible alarm item whose horizontal span in window coordinates contains the press's
        // raw X notifies the click listener; placeholders and more arrows are not in this list and
        // are never tested.
        for (int i = 0; i < mVisibleAlarmList.size(); i++)
        {
            AlarmItemLayout itemLayout = mVisibleAlarmList.get(i);
            int[] location = new int[2];
            itemLayout.getLocationInWindow(location);
            if (location[0] <= mRawX && mRawX <= location[0] + itemLayout.getWidth())
            {
                mItemClickListener.onAlarmItemClick(itemLayout.getActionImageButton());
            }
        }
    }

    private boolean isCanMove(int deltaX)
    {
        // Allows a move only when there are several pages, the movement is at least TOUCH_SLOP,
        // and it does not scroll left of offset 0 or right of mPageWidth; for example, at scroll 0
        // a delta of -30 is refused.
        return (mHaveManyPage && Math.abs(deltaX) >= TOUCH_SLOP
                && !((getScrollX() <= 0) && (deltaX < 0)) && !((getScrollX() >= mPageWidth) && (deltaX > 0)));

    }

    public void snapToScreen(int whichScreen)
    {
        // Does nothing when the bar is already at the target; otherwise it animates by the
        // remaining distance, e.g. from offset 100 to page 1 with a 424 px page it scrolls by 324.
        if (getScrollX() != (mPageWidth * whichScreen))
        {
            final int delta = mPageWidth * whichScreen - getScrollX();
            mScroller.startScroll(getScrollX(), 0, delta, 0, SCROLL_SCREEN_TIME);
            invalidate();
        }
    }

    /**
     * Rebuilds the bar from alarmList. A null list only empties the data list and returns, without
     * rebuilding the views. Every entry is copied with the first entry's window, so all items
     * share that WindowStruct.
     */
    public void setAlarmDataList(ArrayList<AlarmItemData> alarmList)
    {
        mAlarmDataList.clear();

        if (alarmList == null)
        {
            return;
        }

        WindowStruct window = null;
        if (alarmList.size() > 0)
        {
            AlarmItemData data = alarmList.get(0);
            window = data.getWindowStruct();
        }

        for (AlarmItemData data : alarmList)
        {
            AlarmItemData e = new AlarmItemData(window, data.getItemType(), data.getUserID(), data.getAlarmIndex(), data.isAlarmOpen(), data.isAlarmEnable());
            // Copies the type, user ID, alarm index and open state from the source into the copy;
            // the enable flag comes from the constructor call above.
            data.cloneData(e);
            mAlarmDataList.add(e);
        }

        // 补齐ImageButton,看是否满4的倍数
        int addEmptyCount = 0;
        // Pads with placeholders (index -1) to exactly four or eight entries: five to seven alarms
        // are padded to eight, and four, eight or more get none. For example, 6 alarms add 2
        // placeholders.
        if (alarmList.size() < MAX_ALARM_COUNT)
        {
            addEmptyCount = MAX_ALARM_COUNT - alarmList.size();
        }
        else if (alarmList.size() > MAX_ALARM_COUNT && alarmList.size() < MAX_ALARM_COUNT * 2)
        {
            addEmptyCount = MAX_ALARM_COUNT * 2 - alarmList.size();
        }

        for (int i = 0; i < addEmptyCount; i++)
        {
            AlarmItemData e = new AlarmItemData(window, AlarmItemType.ALARM, -1l, -1, false, false);
            mAlarmDataList.add(e);
        }

        // One page gets a hidden trailing more arrow; two full pages get a visible more arrow
        // inserted after the first four alarms; lists of nine or more get neither. For 6 alarms
        // the final order, once the left arrow below is added, is hidden more, four alarms,
        // visible more, two alarms, two placeholders.
        if (mAlarmDataList.size() == MAX_ALARM_COUNT)
        {
            MoreItemData data = new MoreItemData(AlarmItemType.MORE, false);
            mAlarmDataList.add(data);
        }
        else if (mAlarmDataList.size() == MAX_ALARM_COUNT * 2)
        {
            MoreItemData data = new MoreItemData(AlarmItemType.MORE, true);
            mAlarmDataList.add(MAX_ALARM_COUNT, data);
        }
        MoreItemData left = new MoreItemData(AlarmItemType.MORE, false);
        // A hidden more arrow always starts the list and holds space at the left edge.
        mAlarmDataList.add(0, left);

        if (alarmList.size() > MAX_ALARM_COUNT)
        {
            mHaveManyPage = true;
        }
        else
        {
            mHaveManyPage = false;
        }

        // The views are rebuilt from the new list first, and then the bar animates back to page 0.
        refreshAlarmBar();
        toPageOne();
    }

    private void refreshAlarmBar()
    {
        // Discards all previous item views and the visible list, so both mirror mAlarmDataList
        // after the loop.
        mContentLayout.removeAllViews();
        mVisibleAlarmList.clear();
        for (int i = 0; i < mAlarmDataList.size(); i++)
        {
            BaseItemData baseItemData = mAlarmDataList.get(i);
            
            AlarmItemLayout layout = new AlarmItemLayout(getContext());
            layout.initContent(baseItemData);
            // Item layouts and their buttons take no clicks themselves; clicks come only from
            // calculateButtonClick.
            layout.setEnabled(false);
            LinearLayout.LayoutParams p;
            if (baseItemData.getItemType() == AlarmItemType.ALARM)
            {
                // Alarm entries take the computed item width and more arrows their drawable width;
                // both use the alarm drawable's height.
                p = new LinearLayout.LayoutParams((int) mAlarmItemWidth, mAlarmItemHeight);
            }
            else
            {
                p = new LinearLayout.LayoutParams(mMoreButtonWidth, mAlarmItemHeight);
            }
            mContentLayout.addView(layout, p);
            if (baseItemData.getItemType() == AlarmItemType.ALARM)
            {
                AlarmItemData data = (AlarmItemData) baseItemData;
                // Placeholders (negative index) are laid out to hold space but are left out of tap
                // detection.
                if (data.getAlarmIndex() >= 0)
                {
                    mVisibleAlarmList.add(layout);
                }
            }
        }

        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mContentLayout.getLayoutParams();
        // The content width is the item width times the entry count plus two more-button widths,
        // and the row is shifted right by the computed margin.
        p.width = (int) (mAlarmItemWidth * mAlarmDataList.size() + mMoreButtonWidth * 2);
        p.leftMargin = (int) mMargin;
        mContentLayout.setLayoutParams(p);

    }

    public void toPageOne()
    {
        // Resets the page state and animates from the current offset back to 0; the animation is
        // started even if the bar is already there.
        mPageIndex = 0;
        mCurrentPage = 0;
        mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, SCROLL_SCREEN_TIME);
        invalidate();
    }

    public void setOnAlarmItemClickListener(OnAlarmItemClickListener listener)
    {
        mItemClickListener = listener;
    }

    /**
     * Common base for bar entries, carrying only the ALARM or MORE type; cloneData copies that
     * type into another entry.
     */
    public static class BaseItemData
    {
        private AlarmItemType mType;

        public BaseItemData(AlarmItemType t)
        {
            mType = t;
        }

        public void setItemType(AlarmItemType t)
        {
            mType = t;
        }

        public AlarmItemType getItemType()
        {
            return mType;
        }

        public void cloneData(BaseItemData data)
        {
            data.setItemType(getItemType());
        }
    }

    /**
     * Entry for a more arrow; the visible flag decides whether its button is shown or only keeps
     * its space.
     */
    public static class MoreItemData extends BaseItemData
    {
        private boolean mIsVisible = false;

        public MoreItemData(AlarmItemType t, boolean visible)
        {
            super(t);
            mIsVisible = visible;
        }

        public void setItemVisible(boolean isVisible)
        {
            mIsVisible = isVisible;
        }

        public boolean isVisible()
        {
            return mIsVisible;
        }

    }

    /**
     * Entry for one alarm button. The defaults of -1 mark an entry with no alarm; such
     * placeholders are drawn invisible and never reach the click listener.
     */
    public static class AlarmItemData extends BaseItemData
    {
        private long mDeviceUserID = -1;
        private int mAlarmIndex = -1;
        private boolean mIsAlarmOpen = false;
        private boolean mIsEnable = false;
        private WindowStruct mWindow;

        public AlarmItemData(AlarmItemType t)
        {
            super(t);
        }

        public AlarmItemData(WindowStruct window, AlarmItemType t, long deviceUserID, int alarmIndex,
                boolean isAlarmOpen, boolean isEnable)
        {
            super(t);
            mWindow = window;
            mDeviceUserID = deviceUserID;
            mAlarmIndex = alarmIndex;
            mIsAlarmOpen = isAlarmOpen;
            mIsEnable = isEnable;
        }

        public void setUserID(long id)
        {
            mDeviceUserID = id;
        }

        public long getUserID()
        {
            return mDeviceUserID;
        }

        public void setAlarmIndex(int index)
        {
            mAlarmIndex = index;
        }

        public int getAlarmIndex()
        {
            return mAlarmIndex;
        }

        public void setIsAlarmOpen(boolean isAlarmOpen)
        {
            mIsAlarmOpen = isAlarmOpen;
        }

        public boolean isAlarmOpen()
        {
            return mIsAlarmOpen;
        }

        public void setIsEnable(boolean isEnable)
        {
            mIsEnable = isEnable;
        }

        public boolean isAlarmEnable()
        {
            return mIsEnable;
        }

        public void setWindowStruct(WindowStruct window)
        {
            mWindow = window;
        }

        public WindowStruct getWindowStruct()
        {
            return mWindow;
        }

        /**
         * Copies the type, user ID, alarm index and open state into data; its enable flag and
         * window are left as they are.
         */
        public void cloneData(AlarmItemData data)
        {
            super.cloneData(data);
            data.setUserID(getUserID());
            data.setAlarmIndex(getAlarmIndex());
            data.setIsAlarmOpen(isAlarmOpen());
        }
    }

    /**
     * Vertical container that centers one AlarmImageButton built from an entry by initContent;
     * getActionImageButton returns a button only after initContent has run.
     */
    private class AlarmItemLayout extends LinearLayout
    {
        private AlarmImageButton button;

        public AlarmItemLayout(Context context)
        {
            super(context);
            initLayout();
        }

        public AlarmItemLayout(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            initLayout();
        }

        private void initLayout()
        {
            super.setGravity(Gravity.CENTER_HORIZONTAL);
            super.setPadding(0, 0, 0, 0);
            super.setOrientation(VERTICAL);
        }

        public void initContent(BaseItemData itemData)
        {
            button = new AlarmImageButton(getContext());
            button.setItemData(itemData);
            button.setClickable(false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            super.addView(button, params);
        }

        public AlarmImageButton getActionImageButton()
        {
            return button;
        }
    }

    /**
     * Image button whose look comes from its entry: setItemData picks the background and the
     * selected, enabled and visibility states.
     */
    public static class AlarmImageButton extends ImageButton
    {
        private BaseItemData mItemData;

        public AlarmImageButton(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
        }

        public AlarmImageButton(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        public AlarmImageButton(Context context)
        {
            super(context);
        }

        public void setItemData(BaseItemData itemData)
        {
            if (itemData.getItemType() == AlarmItemType.ALARM)
            {
                AlarmItemData alarmState = (AlarmItemData) itemData;
                this.setBackgroundResource(R.drawable.alarm_item_selector);
                // An enabled alarm shows as selected exactly when the alarm is open; a disabled
                // alarm is drawn disabled, and its selected state is left untouched.
                if (alarmState.isAlarmEnable())
                {
                    if (alarmState.isAlarmOpen())
                    {
                        this.setSelected(true);
                    }
                    else
                    {
                        this.setSelected(false);
                    }
                }
                else
                {
                    this.setEnabled(false);
                }

                // Placeholders stay in the layout but are invisible.
                if (alarmState.getAlarmIndex() < 0)
                {
                    this.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                this.setBackgroundResource(R.drawable.alarm_more);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.getLayoutParams();
                MoreItemData moreData = (MoreItemData) itemData;
                // More arrows follow their own visible flag, so a hidden arrow still takes its
                // width.
                if (moreData.isVisible())
                {
                    this.setVisibility(View.VISIBLE);
                }
                else
                {
                    this.setVisibility(View.INVISIBLE);
                }
            }

            mItemData = itemData;
        }

        public BaseItemData getItemData()
        {
            return mItemData;
        }

    }

    /**
     * Receives the button of each tapped real alarm item.
     */
    public interface OnAlarmItemClickListener
    {
        void onAlarmItemClick(AlarmImageButton actionImageButton);
    }

    public void setOnTouchLandscapeListener(TouchLandscapeListener listener)
    {
        mTouchLandscapeListener = listener;
    }
}
