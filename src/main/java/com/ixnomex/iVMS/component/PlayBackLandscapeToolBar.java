/*
 * A draggable landscape playback toolbar that decides, for each touch on the bar, between a button
 * click and a drag. onTouchEvent matches the raw touch point against the five buttons gathered by
 * findViews. A drag past the slop, or a press held 500 ms, leaves click mode and widens the
 * control bar and time bar through expandedControl. Release then shrinks them back, or in click
 * mode forwards the button pressed at touch-down to the click listener. findViews and both
 * listener setters must run before touches arrive, since onTouchEvent and clickAction call their
 * results directly.
 */
package com.ixnomex.iVMS.component;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.realplay.TouchLandscapeListener;

import java.util.ArrayList;
import java.util.Iterator;

public class PlayBackLandscapeToolBar extends LinearLayout{
    private static final String TAG = "PlayBackLandscapeToolBar";
    /**
     * Distance in pixels that a move must exceed before it counts as a drag (see isCanMove).
     */
    private static final int TOUCH_SLOP = 10;
    private static final int EXTEND_SPACE = 18;
    /**
     * Delay in milliseconds before a queued LongPressRunnable checks whether the press is still
     * held.
     */
    private static final int LONG_CLICK_TIME = 500;
    private int mLastX, mLastY;
    /**
     * Never assigned here, so it stays 0 and dragging clamps the toolbar exactly to the screen
     * bounds.
     */
    private int mOffSpace;
    /**
     * Filled by findViews in a fixed order; findPressedChild returns the first button in this
     * order that contains the touch.
     */
    private ArrayList<ImageButton> mControlChildList = new ArrayList<ImageButton>();
    /**
     * These four sizes are recorded when the bars expand and written back when they collapse.
     */
    private int mToolbarWidth = 0;
    private int mToolbarHeight = 0;
    private int mTimeBarLayoutWidth = 0;
    private int mTimeBarLayoutHeight = 0;
    /**
     * Each ACTION_DOWN adds one and each LongPressRunnable run subtracts one, so only the last
     * queued runnable can act.
     */
    private int mTouchCount = 0;

    /**
     * Set by a drag, release or cancel so that a queued long-press no longer expands the bars.
     */
    private boolean mIsCancleLongTouch = false;
    /**
     * True from touch-down until a drag or long-press starts; on release it chooses between a
     * click and a collapse.
     */
    private boolean mClickMode= true;
    private boolean mIsControlBarExpanded = false;
    private int mLandScapeWidth = 0;
    private Context mContext ;
    private ImageButton mClickImageButton;
    private TouchLandscapeListener mTouchLandscapeListener;
    private LandscapeToolbar.LandControlbarClickListener mLandControlbarListener;
    private LinearLayout mControlBar;
    private ImageButton mPausePlayButton;
    private ImageButton mShotPictureButton;
    private ImageButton mDeleteButton;
    private ImageButton mSoundButton;
    private ImageButton mEnlargeButton;
    private TimeBar mTimeBar;
    private LinearLayout mTimerBarLayout;


    public PlayBackLandscapeToolBar(Context context) {
        super(context);
        this.mContext = context;
    }

    public PlayBackLandscapeToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * Must be called after the layout is inflated; clearing first keeps repeated calls from adding
     * the buttons twice.
     */
    public void findViews(){
        mControlChildList.clear();

        mControlBar = (LinearLayout) findViewById(R.id.playback_landscape_toolbar_layout);
        mPausePlayButton = (ImageButton) findViewById(R.id.playback_landscape_pause_play_button);
        mShotPictureButton = (ImageButton) findViewById(R.id.playback_landscape_capture_button);
        mDeleteButton = (ImageButton) findViewById(R.id.playback_landscape_delete_all_button);
        mSoundButton = (ImageButton) findViewById(R.id.playback_landscape_sound_button);
        mEnlargeButton = (ImageButton) findViewById(R.id.playback_landscape_enlarge_button);
        mTimerBarLayout = (LinearLayout) findViewById(R.id.playback_landscape_timebar_frame);
        mTimeBar = (TimeBar) findViewById(R.id.landscape_timebar_control);

        mControlChildList.add(mPausePlayButton);
        mControlChildList.add(mShotPictureButton);
        mControlChildList.add(mDeleteButton);
        mControlChildList.add(mSoundButton);
        mControlChildList.add(mEnlargeButton);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Collapse runs only when the expanded flag is set, so a fresh attach changes nothing.
        expandedControl(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only the first positive measured width is kept; later layouts never overwrite it.
        if(mLandScapeWidth <= 0){
            mLandScapeWidth = getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x, y, left, top, right, bottom, action, dx, dy;
        // The listener is notified on every event, moves included, and must be set beforehand.
        mTouchLandscapeListener.onTouchLandscape();
        int screenWidth = GlobalApplication.getInstance().getScreenWidth();
        int screenHeight = GlobalApplication.getInstance().getAppHeight();
        action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mClickMode = true;
                mIsCancleLongTouch = false;
                // Each press queues exactly one runnable, matched by the count.
                ++mTouchCount;
                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();

                // The button under the finger is fixed at touch-down; the click on release goes to
                // this button wherever the finger ends up.
                mClickImageButton = findPressedChild(event);
                if(mClickImageButton != null){
                    int vID = mClickImageButton.getId();
                    setActionButtonStatus(vID, action);
                }

                postDelayed(new LongPressRunnable(), LONG_CLICK_TIME);
                break;

            case MotionEvent.ACTION_MOVE:
                x = (int) event.getRawX();
                y = (int) event.getRawY();
                // The offset is measured from the last position that actually moved the bar, so
                // moves under the slop add up: two 6-pixel steps give dx 12 on the second, which
                // exceeds 10 and moves.
                dx = x - mLastX;
                dy = y - mLastY;

                left = getLeft() + dx;
                top = getTop() + dy;
                right = getRight() + dx;
                bottom = getBottom() + dy;

                // Each clamp keeps the size while pinning one edge, e.g. screen width 1920, width
                // 400, right 2000 becomes right 1920 and left 1520.
                if (left < -mOffSpace) {
                    left = -mOffSpace;
                    right = left + getWidth();
                }
                if (right > screenWidth + mOffSpace) {
                    right = screenWidth + mOffSpace;
                    left = right - getWidth();
                }
                if (top < -mOffSpace) {
                    top = -mOffSpace;
                    bottom = top + getHeight();
                }
                if (bottom > screenHeight + mOffSpace) {
                    bottom = screenHeight + mOffSpace;
                    top = bottom - getHeight();
                }

                if (isCanMove(dx, dy)) {
                    // Leaving click mode releases the pressed look and stops the queued long-press
                    // from acting.
                    cancleAction();
                    mIsCancleLongTouch = true;
                    // Expansion happens once per drag, on its first qualifying move.
                    if (mClickMode) {
                        mClickMode = false;
                        expandedControl(true);
                    }
                    //重新获得touchEvent点坐标
                    mLastX = x;
                    mLastY = y;
                    //生成布局控制器
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                    layoutParams.leftMargin = left;
                    layoutParams.topMargin = top;
                    setLayoutParams(layoutParams);
                    requestLayout();
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Marks the press as over so a runnable still queued does nothing.
                mIsCancleLongTouch = true;
                // After a drag or long-press the bars shrink back; otherwise the press was a click
                // on the button found at touch-down, if any.
                if(!mClickMode){
                    expandedControl(false);

                }else {
                    if(mClickImageButton != null){
                        clickAction(mClickImageButton);
                        this.playSoundEffect(SoundEffectConstants.CLICK);
                    }
                }

                cancleAction();
                break;
        }
        return true;
    }

    /**
     * Expanding needs the toolbar shown and not yet expanded; the measured sizes are saved first
     * so collapse can restore them. Example: a 300 by 40 control bar becomes 318 by 49 and moves
     * up 4 pixels.
     */
    private synchronized  void expandedControl(boolean is){
        if(is){
            if(this.isShown() && !this.isControlBarExpanded()){
                this.setControlBarExpanded(true);

                // Read before the new params are applied, so they hold the unexpanded size.
                mToolbarWidth = mControlBar.getMeasuredWidth();
                mToolbarHeight = mControlBar.getMeasuredHeight();

                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)mControlBar.getLayoutParams();
                param.topMargin -= 4;
                param.width = mToolbarWidth + EXTEND_SPACE;
                param.height = mToolbarHeight + 9;//上拉高点
                mControlBar.setLayoutParams(param);
                mControlBar.requestLayout();



                mTimeBarLayoutWidth = mTimeBar.getMeasuredWidth();
                mTimeBarLayoutHeight = mTimeBar.getMeasuredHeight();

                LinearLayout.LayoutParams barParam = (LinearLayout.LayoutParams)mTimeBar.getLayoutParams();
                barParam.width = mTimeBarLayoutWidth + EXTEND_SPACE;
                barParam.height = mTimeBarLayoutHeight + 9;
                mTimeBar.setLayoutParams(barParam);
                mTimeBar.requestLayout();
            }
        }else{
            // Collapse only runs once per expansion, so the top margin is shifted back by exactly
            // the 4 pixels removed.
            if(this.isControlBarExpanded()){
                this.setControlBarExpanded(false);

                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)mControlBar.getLayoutParams();
                param.topMargin += 4;
                param.width = mToolbarWidth;
                param.height = mToolbarHeight;
                mControlBar.setLayoutParams(param);
                mControlBar.requestLayout();

                LinearLayout.LayoutParams barParam = (LinearLayout.LayoutParams)mTimeBar.getLayoutParams();
                barParam.width = mTimeBarLayoutWidth;
                barParam.height = mTimeBarLayoutHeight;
                mTimeBar.setLayoutParams(barParam);
                mTimeBar.requestLayout();
            }
        }
    }

    //是否可以移动
    private boolean isCanMove(int dx, int dy) {
        // Euclidean distance; dx 8 and dy 6 give exactly 10, which does not exceed the slop.
        return Math.sqrt((dx * dx) + (dy * dy)) > TOUCH_SLOP;
    }


    //判断事件是否在子控件上
    private ImageButton findPressedChild(MotionEvent event){
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        // A hidden toolbar reports no pressed button.
        if(this.isShown()){
            Iterator<ImageButton> iterator = mControlChildList.iterator();
            while (iterator.hasNext()) {
                ImageButton vChild = iterator.next();

                int[] location = new int[2];
                vChild.getLocationInWindow(location);
                // Bounds are strict, so a touch exactly on a button edge misses it.
                if ((x > location[0] && x < location[0] + vChild.getWidth())
                        && (y > location[1] && y < location[1] + vChild.getHeight())) {
                    return vChild;
                }

            }

        }
        return null;
    }


    //设置子控件动作响应
    private void setActionButtonStatus(int id, int motionAction){
        // Only ACTION_DOWN presses the matching button; ACTION_UP and ACTION_CANCEL clear all of
        // them, and other actions are ignored.
        switch(motionAction){
            case MotionEvent.ACTION_DOWN:

                switch(id){
                    case R.id.playback_landscape_pause_play_button:
                        mPausePlayButton.setPressed(true);
                        break;

                    case R.id.playback_landscape_capture_button:
                        mShotPictureButton.setPressed(true);
                        break;

                    case R.id.playback_landscape_delete_all_button:
                        mDeleteButton.setPressed(true);
                        break;

                    case R.id.playback_landscape_sound_button:
                        mSoundButton.setPressed(true);
                        break;

                    case R.id.playback_landscape_enlarge_button:
                        mEnlargeButton.setPressed(true);
                        break;

                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                cancleAction();
                break;

        }
    }

    //取消动作
    private void cancleAction(){
        // All five are cleared whichever one was pressed.
        mPausePlayButton.setPressed(false);
        mShotPictureButton.setPressed(false);
        mDeleteButton.setPressed(false);
        mSoundButton.setPressed(false);
        mEnlargeButton.setPressed(false);
    }

    private void clickAction(ImageButton btn){
        int id = btn.getId();
        // Only the five toolbar ids reach the listener, which must already be set.
        switch (id){
            case R.id.playback_landscape_pause_play_button:
            case R.id.playback_landscape_capture_button:
            case R.id.playback_landscape_delete_all_button:
            case R.id.playback_landscape_sound_button:
            case R.id.playback_landscape_enlarge_button:
                mLandControlbarListener.landControlbarClick(btn);
                break;

            default:
                break;
        }

    }


    //定时监听
    private class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            // Two quick presses queue two runnables with the count at 2; the first run drops it to
            // 1 and does nothing, the second drops it to 0 and may expand.
            --mTouchCount;
            if (mTouchCount <= 0 && !mIsCancleLongTouch) {
                // If a drag already left click mode, the bars are already expanded and nothing
                // changes.
                if (mClickMode) {
                    mClickMode = false;
                    cancleAction();
                    expandedControl(true);
                }

            }
        }
    }

    public ImageButton getPausePlayButton() {
        return mPausePlayButton;
    }

    public ImageButton getShotPictureButton() {
        return mShotPictureButton;
    }

    public ImageButton getDeleteButton() {
        return mDeleteButton;
    }

    public ImageButton getSoundButton() {
        return mSoundButton;
    }

    public ImageButton getEnlargeButton() {
        return mEnlargeButton;
    }

    public void setOnTouchLandscapeControlBarListener(TouchLandscapeListener listener){
        mTouchLandscapeListener = listener;
    }

    public void setOnLandControlbarListener(LandscapeToolbar.LandControlbarClickListener listener){
        mLandControlbarListener = listener;
    }

    public void setControlBarExpanded(boolean v){
        mIsControlBarExpanded = v;
    }

    public boolean isControlBarExpanded(){
        return mIsControlBarExpanded;
    }

    public int getLandscapeWidth(){

        // The width adds the horizontal paddings of the three background pieces, the control bar
        // margins, four pause icon widths and the time bar width.
        Drawable leftBackground = mContext.getResources().getDrawable(R.drawable.playback_fullscreen_toolbar_left);
        Rect leftRect = new Rect();
        leftBackground.getPadding(leftRect);

        Drawable centerBackground = mContext.getResources().getDrawable(R.drawable.playback_fullscreen_toolbar_center);
        Rect centerRect = new Rect();
        centerBackground.getPadding(centerRect);

        Drawable rightBackground = mContext.getResources().getDrawable(R.drawable.playback_fullscreen_toolbar_right);
        Rect rightRect = new Rect();
        rightBackground.getPadding(rightRect);

        LinearLayout.LayoutParams timerBarContentLayoutParams =
                (LinearLayout.LayoutParams) mControlBar.getLayoutParams();


        // The pause drawable's intrinsic width is counted four times in the sum below.
        Drawable pictureBtn = mContext.getResources().getDrawable(R.drawable.playback_fullscreen_pause);

        int timerbarWidth = getTimeBarWidth();

        return timerBarContentLayoutParams.leftMargin
                + timerBarContentLayoutParams.rightMargin
                + leftRect.left + leftRect.right
                + centerRect.left + centerRect.right
                + rightRect.left + rightRect.right
                + pictureBtn.getIntrinsicWidth() * 4
                + timerbarWidth;

    }

    public int getTimeBarWidth(){
        int value = 0;
        // In landscape the app height is used; otherwise the screen width.
        if(GlobalApplication.getInstance().isLandScape()){
            value = GlobalApplication.getInstance().getAppHeight();
        }else{
            value = GlobalApplication.getInstance().getScreenWidth();
        }

        // Phones subtract a fixed dimension; tablets keep the full value.
        if(!GlobalApplication.getInstance().isTablet()){
            int subtractWidth = (int) mContext.getResources().getDimension(R.dimen.playback_landscapetimebar_substract_width);
            value = value - subtractWidth;
        }

        return value;
    }
}
