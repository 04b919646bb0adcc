/*
 * Floating landscape toolbar that consumes every touch itself instead of letting its buttons
 * receive them. It holds three bars, only one of them visible at a time. A drag moves the whole
 * toolbar by changing its RelativeLayout margins, clamped to the screen. A drag or a 500 ms hold
 * expands the visible bar, and a plain tap is hit-tested against the button list and routed to one
 * of three listeners. findViews() must run after the layout is inflated and before the first
 * touch, and the touch listener must be set beforehand, because onTouchEvent calls it on every
 * event.
 */
package com.ixnomex.iVMS.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.realplay.TouchLandscapeListener;

import java.util.ArrayList;

/**
 * 横屏预览的浮动控制条：主控制条、云台子控制条、画质子控制条，同一时间只显示其中一条。
 * 可拖动，长按或拖动时展开；单击按位置分发到对应的监听器。
 */
public class LandscapeToolbar extends LinearLayout {
    /**
     * Pixels the finger must travel from the last accepted point before a move counts as a drag.
     */
    private static final int TOUCH_SLOP = 10;
    /**
     * Extra width in pixels added to a bar while it is expanded.
     */
    private static final int EXTEND_SPACE = 18;
    /**
     * Milliseconds a finger must stay down, without dragging, before the bar expands.
     */
    private static final int LONG_CLICK_TIME = 500;
    /**
     * Raw screen coordinates of the DOWN point or of the last accepted drag step.
     */
    private int mLastX, mLastY;
    /**
     * Every button of all three bars, in hit-test order; filled by findViews().
     */
    private ArrayList<View> mControlChildList = new ArrayList<View>();
    /**
     * Number of long-press checks still pending; each DOWN adds one and each check removes one.
     */
    private int mTouchCount = 0;

    /**
     * Set by a drag or by UP/CANCEL so that a pending long-press check does nothing.
     */
    private boolean mIsCancleLongTouch = false;
    /**
     * True from DOWN until a drag or long press begins; while true, an UP counts as a tap.
     */
    private boolean mClickMode = true;
    private boolean mIsControlBarExpanded = false;
    /**
     * Button under the finger at DOWN, or null; an UP taps this button even if the finger moved a
     * little.
     */
    private View mClickButton;
    /**
     * Bar that was expanded, kept so collapsing restores the same bar even after visibility
     * changes.
     */
    private LinearLayout mExpandedBar;
    private TouchLandscapeListener mTouchLandscapeListener;
    private LandControlbarClickListener mLandControlbarListener;
    private PTZBarClickListener mPTZBarClickListener;
    private QualityClickListener mQualityClickListener;

    // 主控制条
    private LinearLayout mControlBar;
    private ImageButton mCaptureButton;
    private ImageButton mPTZButton;
    private ImageButton mQualityButton;
    private ImageButton mVoiceTalkButton;
    private ImageButton mSoundButton;
    private ImageButton mAlarmButton;
    private ImageButton mDeleteButton;
    private ImageButton mEnlargeButton;

    // 云台控制条
    private LinearLayout mPTZBar;
    private ImageButton mPTZBackButton;
    private ImageButton mAutoButton;
    private ImageButton mFocalLengthButton;
    private ImageButton mFocusButton;
    private ImageButton mApertureButton;
    private ImageButton mPresetPointButton;

    // 画质控制条
    private LinearLayout mQualityBar;
    private ImageButton mQualityBackButton;
    private Button mClearButton;
    private Button mBalanceButton;
    private Button mFluentButton;
    private Button mCustomButton;

    public LandscapeToolbar(Context context) {
        super(context);
    }

    public LandscapeToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void findViews() {
        // Cleared first so that repeated calls do not add the buttons twice.
        mControlChildList.clear();

        mControlBar = (LinearLayout) findViewById(R.id.landscape_liveview_controlbar);
        mCaptureButton = (ImageButton) findViewById(R.id.landscape_liveview_capture_button);
        mPTZButton = (ImageButton) findViewById(R.id.landscape_liveview_ptz_button);
        mQualityButton = (ImageButton) findViewById(R.id.landscape_liveview_quality_button);
        mVoiceTalkButton = (ImageButton) findViewById(R.id.landscape_liveview_voicetalk_button);
        mSoundButton = (ImageButton) findViewById(R.id.landscape_liveview_sound_button);
        mAlarmButton = (ImageButton) findViewById(R.id.landscape_liveview_alarm_button);
        mDeleteButton = (ImageButton) findViewById(R.id.landscape_liveview_delete_button);
        mEnlargeButton = (ImageButton) findViewById(R.id.landscape_liveview_enlarge_button);

        mPTZBar = (LinearLayout) findViewById(R.id.landscape_liveview_ptz_control_bar);
        mPTZBackButton = (ImageButton) findViewById(R.id.landscape_liveview_ptz_bar_back);
        mAutoButton = (ImageButton) findViewById(R.id.landscape_liveview_ptz_auto);
        mFocalLengthButton = (ImageButton) findViewById(R.id.landscape_liveview_ptz_focal_length);
        mFocusButton = (ImageButton) findViewById(R.id.landscape_liveview_ptz_focus);
        mApertureButton = (ImageButton) findViewById(R.id.landscape_liveview_ptz_aperture);
        mPresetPointButton = (ImageButton) findViewById(R.id.landscape_liveview_ptz_preset_point);

        mQualityBar = (LinearLayout) findViewById(R.id.landscape_liveview_quality_control_bar);
        mQualityBackButton = (ImageButton) findViewById(R.id.landscape_liveview_quality_back_button);
        mClearButton = (Button) findViewById(R.id.landscape_liveview_quality_clear_button);
        mBalanceButton = (Button) findViewById(R.id.landscape_liveview_quality_balance_button);
        mFluentButton = (Button) findViewById(R.id.landscape_liveview_quality_fluent_button);
        mCustomButton = (Button) findViewById(R.id.landscape_liveview_quality_custom_button);

        // Every id must resolve to a child, because hit testing and cancleAction() call methods on
        // every entry; the first matching entry wins.
        mControlChildList.add(mCaptureButton);
        mControlChildList.add(mPTZButton);
        mControlChildList.add(mQualityButton);
        mControlChildList.add(mVoiceTalkButton);
        mControlChildList.add(mSoundButton);
        mControlChildList.add(mAlarmButton);
        mControlChildList.add(mDeleteButton);
        mControlChildList.add(mEnlargeButton);
        mControlChildList.add(mPTZBackButton);
        mControlChildList.add(mAutoButton);
        mControlChildList.add(mFocalLengthButton);
        mControlChildList.add(mFocusButton);
        mControlChildList.add(mApertureButton);
        mControlChildList.add(mPresetPointButton);
        mControlChildList.add(mQualityBackButton);
        mControlChildList.add(mClearButton);
        mControlChildList.add(mBalanceButton);
        mControlChildList.add(mFluentButton);
        mControlChildList.add(mCustomButton);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Restores a bar that was left expanded when the view was detached to its normal size and
        // margin.
        expandedControl(false);
    }

    // 触摸事件全部由控制条自己处理（拖动、长按、按位置分发单击）
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taking every event here means children never see touches; their pressed state and clicks
        // are driven by onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x, y, left, top, right, bottom, action, dx, dy;
        // Called unconditionally, so the listener must be set before the first touch.
        mTouchLandscapeListener.onTouchLandscape();
        // The width and app height are the bounds that a drag is clamped to.
        int screenWidth = GlobalApplication.getInstance().getScreenWidth();
        int screenHeight = GlobalApplication.getInstance().getAppHeight();
        action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mClickMode = true;
                mIsCancleLongTouch = false;
                // Each DOWN schedules one check, so only the check posted by the newest DOWN sees
                // the count reach zero.
                ++mTouchCount;
                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();

                mClickButton = findPressedChild(event);
                if (mClickButton != null) {
                    mClickButton.setPressed(true);
                }

                // A new check is posted on every DOWN; it acts only if no later event has
                // cancelled it.
                postDelayed(new LongPressRunnable(), LONG_CLICK_TIME);
                break;

            case MotionEvent.ACTION_MOVE:
                x = (int) event.getRawX();
                y = (int) event.getRawY();
                dx = x - mLastX;
                dy = y - mLastY;

                left = getLeft() + dx;
                top = getTop() + dy;
                right = getRight() + dx;
                bottom = getBottom() + dy;

                // Clamping keeps the size: with a width of 200 and a screen width of 1080, a left
                // of 900 gives right 1100, which becomes right 1080 and left 880.
                if (left < 0) {
                    left = 0;
                    right = left + getWidth();
                }
                if (right > screenWidth) {
                    right = screenWidth;
                    left = right - getWidth();
                }
                if (top < 0) {
                    top = 0;
                    bottom = top + getHeight();
                }
                if (bottom > screenHeight) {
                    bottom = screenHeight;
                    top = bottom - getHeight();
                }

                // dx and dy are measured from the last accepted point, so small steps add up:
                // three 4 px moves give 12 px, and the third one counts as a drag.
                if (isCanMove(dx, dy)) {
                    // A drag clears the pressed look and blocks the pending long press.
                    cancleAction();
                    mIsCancleLongTouch = true;
                    // Expands only on the first drag step of a gesture.
                    if (mClickMode) {
                        mClickMode = false;
                        expandedControl(true);
                    }
                    //重新获得touchEvent点坐标
                    mLastX = x;
                    mLastY = y;
                    // The parent must be a RelativeLayout; the position is stored as left and top
                    // margins.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                    layoutParams.leftMargin = left;
                    layoutParams.topMargin = top;
                    setLayoutParams(layoutParams);
                    requestLayout();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsCancleLongTouch = true;
                // After a drag or long press the bar collapses and no click fires; only a plain
                // ACTION_UP on a button, never CANCEL, clicks.
                if (!mClickMode) {
                    expandedControl(false);
                } else if (action == MotionEvent.ACTION_UP && mClickButton != null) {
                    clickAction(mClickButton);
                    this.playSoundEffect(SoundEffectConstants.CLICK);
                }

                cancleAction();
                break;
        }
        return true;
    }

    // 展开/收起当前显示的控制条
    public synchronized void expandedControl(boolean is) {
        if (is) {
            if (this.isShown() && !this.isControlBarExpanded()) {
                mExpandedBar = getShownBar();
                this.setControlBarExpanded(true);

                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mExpandedBar.getLayoutParams();
                param.topMargin -= 4;
                // Uses the measured size, so a bar measured at 400x60 becomes 418x69 with its top
                // margin 4 px higher.
                param.width = mExpandedBar.getMeasuredWidth() + EXTEND_SPACE;
                param.height = mExpandedBar.getMeasuredHeight() + 9;//上拉高点
                mExpandedBar.setLayoutParams(param);
                mExpandedBar.requestLayout();
            }
        } else {
            if (this.isControlBarExpanded()) {
                this.setControlBarExpanded(false);

                // Collapses the bar saved at expand time, not the one currently shown.
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mExpandedBar.getLayoutParams();
                param.topMargin += 4;
                param.width = LayoutParams.WRAP_CONTENT;
                param.height = LayoutParams.WRAP_CONTENT;
                mExpandedBar.setLayoutParams(param);
                mExpandedBar.requestLayout();
            }
        }
    }

    private LinearLayout getShownBar() {
        // The PTZ bar is checked before the quality bar; if neither is visible, the main bar is
        // returned.
        if (mPTZBar.getVisibility() == View.VISIBLE) {
            return mPTZBar;
        }
        if (mQualityBar.getVisibility() == View.VISIBLE) {
            return mQualityBar;
        }
        return mControlBar;
    }

    // 只显示指定的控制条
    private void showBar(LinearLayout bar) {
        // Collapses first, so the bar about to be hidden loses its expanded size and margin.
        expandedControl(false);
        mControlBar.setVisibility(bar == mControlBar ? View.VISIBLE : View.GONE);
        mPTZBar.setVisibility(bar == mPTZBar ? View.VISIBLE : View.GONE);
        mQualityBar.setVisibility(bar == mQualityBar ? View.VISIBLE : View.GONE);
    }

    //是否可以移动
    private boolean isCanMove(int dx, int dy) {
        // The distance is Euclidean: dx 6 and dy 8 give exactly 10, which is not greater than 10,
        // so it is no drag.
        return Math.sqrt((dx * dx) + (dy * dy)) > TOUCH_SLOP;
    }

    //判断事件是否在子控件上（只判断显示中且可用的按钮）
    private View findPressedChild(MotionEvent event) {
        // Compares raw screen coordinates with each button's on-screen box, with strict bounds, so
        // edge pixels miss.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        if (this.isShown()) {
            for (View vChild : mControlChildList) {
                // Hidden or disabled buttons are skipped, so buttons of the bars not shown never
                // match.
                if (!vChild.isShown() || !vChild.isEnabled()) {
                    continue;
                }
                int[] location = new int[2];
                vChild.getLocationOnScreen(location);
                if ((x > location[0] && x < location[0] + vChild.getWidth())
                        && (y > location[1] && y < location[1] + vChild.getHeight())) {
                    return vChild;
                }
            }
        }
        return null;
    }

    //取消动作
    private void cancleAction() {
        // Clears the pressed state on every button, not only the one that was pressed.
        for (View vChild : mControlChildList) {
            vChild.setPressed(false);
        }
    }

    private void clickAction(View btn) {
        int id = btn.getId();
        // The bar-switching buttons (PTZ, quality and both back buttons) go to the main-bar
        // listener; the listener of the group tapped must be set, and unknown ids are ignored.
        switch (id) {
            case R.id.landscape_liveview_capture_button:
            case R.id.landscape_liveview_ptz_button:
            case R.id.landscape_liveview_ptz_bar_back:
            case R.id.landscape_liveview_quality_button:
            case R.id.landscape_liveview_quality_back_button:
            case R.id.landscape_liveview_voicetalk_button:
            case R.id.landscape_liveview_sound_button:
            case R.id.landscape_liveview_alarm_button:
            case R.id.landscape_liveview_delete_button:
            case R.id.landscape_liveview_enlarge_button:
                mLandControlbarListener.landControlbarClick(btn);
                break;

            case R.id.landscape_liveview_ptz_auto:
            case R.id.landscape_liveview_ptz_focal_length:
            case R.id.landscape_liveview_ptz_focus:
            case R.id.landscape_liveview_ptz_aperture:
            case R.id.landscape_liveview_ptz_preset_point:
                mPTZBarClickListener.ptzBarClick(btn);
                break;

            case R.id.landscape_liveview_quality_clear_button:
            case R.id.landscape_liveview_quality_balance_button:
            case R.id.landscape_liveview_quality_fluent_button:
            case R.id.landscape_liveview_quality_custom_button:
                mQualityClickListener.qualityClick(btn);
                break;

            default:
                break;
        }
    }

    //定时监听
    private class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            // Only the check from the newest DOWN passes; it acts if the gesture was not cancelled
            // and is still in click mode.
            --mTouchCount;
            if (mTouchCount <= 0 && !mIsCancleLongTouch) {
                if (mClickMode) {
                    mClickMode = false;
                    // Clears the pressed look; click mode is now off, so the coming UP collapses
                    // the bar instead of clicking.
                    cancleAction();
                    expandedControl(true);
                }
            }
        }
    }

    /** 显示主控制条 */
    public void showControlbar() {
        showBar(mControlBar);
    }

    /** 显示云台控制条 */
    public void showPTZControlbar() {
        showBar(mPTZBar);
    }

    /** 隐藏云台控制条，回到主控制条 */
    public void hidePTZbar() {
        // Same effect as showControlbar().
        showBar(mControlBar);
    }

    /** 显示画质控制条 */
    public void showQualityControlBar() {
        showBar(mQualityBar);
    }

    /** 隐藏画质控制条，回到主控制条 */
    public void hideQualitybar() {
        // Same effect as showControlbar().
        showBar(mControlBar);
    }

    /** 画质等级 0-清晰 1-均衡 2-流畅 3-自定义 */
    public void setQualityLevel(int level) {
        // Exactly one button is selected for levels 0 to 3, e.g. level 2 selects only the fluent
        // button; any other level selects none.
        mClearButton.setSelected(level == 0);
        mBalanceButton.setSelected(level == 1);
        mFluentButton.setSelected(level == 2);
        mCustomButton.setSelected(level == 3);
    }

    /**
     * The getters return buttons found by findViews() and are null before it runs.
     */
    public ImageButton getSoundButton() {
        return mSoundButton;
    }

    public ImageButton getEnlargeButton() {
        return mEnlargeButton;
    }

    public ImageButton getVoiceTalkButton() {
        return mVoiceTalkButton;
    }

    public ImageButton getAlarmButton() {
        return mAlarmButton;
    }

    public ImageButton getAutoButton() {
        return mAutoButton;
    }

    public ImageButton getFocalLengthButton() {
        return mFocalLengthButton;
    }

    public ImageButton getFocusButton() {
        return mFocusButton;
    }

    public ImageButton getApertureButton() {
        return mApertureButton;
    }

    public ImageButton getPresetPointButton() {
        return mPresetPointButton;
    }

    public Button getClearButton() {
        return mClearButton;
    }

    public Button getBalanceButton() {
        return mBalanceButton;
    }

    public Button getFluentButton() {
        return mFluentButton;
    }

    public Button getCustomButton() {
        return mCustomButton;
    }

    public void setOnTouchLandscapeControlbarListener(TouchLandscapeListener listener) {
        mTouchLandscapeListener = listener;
    }

    public void setOnControlbarClickListener(LandControlbarClickListener listener) {
        mLandControlbarListener = listener;
    }

    public void setOnPTZBarClickListener(PTZBarClickListener listener) {
        mPTZBarClickListener = listener;
    }

    public void setOnQualityClickListener(QualityClickListener listener) {
        mQualityClickListener = listener;
    }

    private void setControlBarExpanded(boolean v) {
        mIsControlBarExpanded = v;
    }

    public boolean isControlBarExpanded() {
        return mIsControlBarExpanded;
    }

    /**
     * Each listener receives the tapped button, so the button id tells which action was tapped.
     */
    public interface LandControlbarClickListener {
        void landControlbarClick(View bt);
    }

    public interface PTZBarClickListener {
        void ptzBarClick(View bt);
    }

    public interface QualityClickListener {
        void qualityClick(View bt);
    }
}
