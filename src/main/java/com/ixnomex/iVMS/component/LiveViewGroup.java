/*
 * Lays out live-view window containers across horizontally scrolled pages, either one window per
 * page or a two-by-two grid, and turns touches into window selection, page swipes, vertical
 * dragging of a window, and single or double taps. onTouchEvent is the hub: on ACTION_DOWN it
 * picks the container under the finger, then passes every event to upDownMoveWindow, switchScreen
 * and clickAction in that order. Those handlers share mClickMode, so a vertical drag (LONG) blocks
 * page swiping and a horizontal swipe (LANDSCAPE) blocks dragging. onLayout places each child from
 * its screen, column and row indexes plus padding from GlobalApplication, and rebuilds the list of
 * visible children that hit-testing uses. Window size, mode and screen count come from setters.
 * The page-change, long-press and landscape listeners are called without a null check, so they
 * must be registered before touches arrive.
 */
package com.ixnomex.iVMS.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.realplay.TouchLandscapeListener;
import com.ixnomex.iVMS.util.Utility;

import java.util.ArrayList;
import java.util.Iterator;

public class LiveViewGroup extends RelativeLayout {
	public final static String TAG = "LiveViewGroup";
	/** 按下后判断滚动的瞬间界定值 */
	private static final int SWITCH_PAGE_SLOP = 60;
	/**
	 * Duration in milliseconds handed to Scroller.startScroll when snapping to a page.
	 */
	private static final int SCROLL_SCREEN_TIME = 200;
	/**
	 * Pixel threshold shared by both isCanMove overloads and isClick.
	 */
	private static final int TOUCH_SLOP = 20;
	/**
	 * Delay before a pending first tap is treated as a single click; a second tap inside it counts
	 * as a double tap.
	 */
	private static final int DOUBLE_CLICK_TIME = 300;
	private static final int LONG_CLICK_TIME = 500;
	
	/**
	 * True when no tap is pending. The first tap clears it, and either the second tap or
	 * ProcessSingleClick sets it back.
	 */
	private boolean mWaitDouble = true;
	private float mLastClickRawX;
	private float mLastClickRawY;
	private float mLastUpDownRawX;
	private float mLastUpDownRawY;
	
	private Scroller mScroller;
	private int mCurrentPage;
	private int mLastPage;
	private float mLastLeftRightX;
	private float mSwitchDownX;
	private float mSwitchUpX;
	
	private int mLiveWindowHeight;
	private int mLiveWindowWidth;
	private boolean mIsManyMode;
	
	/**
	 * Gesture state for the current touch sequence: NOMAL at rest, LONG once a vertical drag
	 * starts, LANDSCAPE once a horizontal swipe scrolls. onTouchEvent resets it on UP or CANCEL.
	 */
	private TouchMode mClickMode = TouchMode.NOMAL;
	private enum TouchMode{NOMAL, LONG, LANDSCAPE}
	//All visible items
	private final ArrayList<LiveViewItemContainer> mItemViewList = new ArrayList<LiveViewItemContainer>();
	
	public interface OnViewGroupTouchEventListener {
		void onLongPress(LiveViewItemContainer current);
	    void onLongPressedMoveY(LiveViewItemContainer current);
	    void onLongPressEnd();
	    void onDoubleClick(int pagNumber, int windowIndex, boolean isManyMode, boolean isNeedStart);
	}
	private OnViewGroupTouchEventListener mOnWindowLongClickListener;
	
	public interface OnPageChangeListener{
		void onPageChange(int screenIndex, boolean isSingleMode);
	}
	private OnPageChangeListener mOnPageChangeListener;
	
	public interface OnCurrentSelectedWindowListener{
    	void onCurrentWindow(LiveViewItemContainer currentWindowContainer);
    }
	private OnCurrentSelectedWindowListener mCurrentSelectedListener;
	private TouchLandscapeListener mTouchLandscapeListener;
	
	private int mScreenCount = 1;
	/**
	 * Container hit on the latest ACTION_DOWN, or null if the touch fell between windows;
	 * mLastContainer keeps the previous one so selection changes and double taps can be detected.
	 */
	private LiveViewItemContainer mCurrentContainer;
	private LiveViewItemContainer mLastContainer;
	private boolean mIsTouchEnable = true;
	
	public LiveViewGroup(Context context) {
		super(context);
		init(context);
	}

	public LiveViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LiveViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Page stride is screen width minus left and right padding. With width 1080, no padding
		// and window width 540, a child on screen 1, column 1 gets left = 1080 + 540 = 1620.
		int width = GlobalApplication.getInstance().getScreenWidth();
        int leftPadWidth = GlobalApplication.getInstance().getLiveRect().left;
        int topPadHeight = GlobalApplication.getInstance().getLiveRect().top;
        int rightPadWidth = GlobalApplication.getInstance().getLiveRect().right;
        int bottomPadHeight = GlobalApplication.getInstance().getLiveRect().bottom;
        GlobalApplication.getInstance().getWindowInfoHeight();
        int livePanelHeight = GlobalApplication.getInstance()
        		.getmAllLiveContainerHeight();
        // Rebuilt on every layout so it holds only non-GONE children in current child order, which
        // bringToFront changes.
        mItemViewList.clear();
        
        for(int i=0; i<getChildCount(); i++){
        	// Every child is assumed to be a LiveViewItemContainer; any other view type fails this
        	// cast.
        	LiveViewItemContainer childView = (LiveViewItemContainer) getChildAt(i);
        	if(childView.getVisibility() == View.GONE)
        		continue;
        	
        	int left = (width - (leftPadWidth + rightPadWidth)) * childView.getScreenIndex() + 
        			mLiveWindowWidth * childView.getColumnIndex();
        	int right = left + mLiveWindowWidth;
        	
            int top; 
        	if(this.isManyMode()){
        		// Grid mode centres two rows vertically. With panel height 1200, no padding and
        		// window height 400, row 0 starts at (1200 - 800) / 2 = 200 and row 1 at 600.
        		top = (livePanelHeight - (topPadHeight + bottomPadHeight) 
    	        		- mLiveWindowHeight * 2) / 2 + mLiveWindowHeight *  childView.getRowIndex();
        	}else{
        		top = (livePanelHeight - (topPadHeight + bottomPadHeight) 
    	        		- mLiveWindowHeight ) / 2;
        	}

        	int bottom =  top + mLiveWindowHeight;
        	childView.layout(left, top, right, bottom);
        	mItemViewList.add(childView);
        }
	}
	
	/**
	 * Returns a dragged window to its slot using the same formulas as onLayout, so both must
	 * change together.
	 */
	private void recoverChildView(LiveViewItemContainer childView) {
		int width = GlobalApplication.getInstance().getScreenWidth();
        int leftPadWidth = GlobalApplication.getInstance().getLiveRect().left;
        int topPadHeight = GlobalApplication.getInstance().getLiveRect().top;
        int rightPadWidth = GlobalApplication.getInstance().getLiveRect().right;
        int bottomPadHeight = GlobalApplication.getInstance().getLiveRect().bottom;
        int livePanelHeight = GlobalApplication.getInstance().getmAllLiveContainerHeight();
        
        int top; 
    	if(this.isManyMode()){
    		top = (livePanelHeight - (topPadHeight + bottomPadHeight) 
	        		- mLiveWindowHeight * 2) / 2 + mLiveWindowHeight *  childView.getRowIndex();
    	}else{
    		top = (livePanelHeight - (topPadHeight + bottomPadHeight) 
	        		- mLiveWindowHeight ) / 2;
    	}
        
		int left = (width - (leftPadWidth + rightPadWidth)) * childView.getScreenIndex() + 
        			mLiveWindowWidth * childView.getColumnIndex();
		int right = left + mLiveWindowWidth;
        int bottom =  top + mLiveWindowHeight;
        childView.layout(left, top, right, bottom);
		
		childView.invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// A spec of 0 is UNSPECIFIED with size 0, so children size themselves before the
			// normal RelativeLayout measure runs.
			child.measure(0, 0);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int width = GlobalApplication.getInstance().getScreenWidth();
		int leftPadWidth = GlobalApplication.getInstance().getLiveRect().left;
		int rightPadWidth = GlobalApplication.getInstance().getLiveRect().right;
		// Reapplies the page offset after each measure so the current page stays in view, for
		// example page 2 with stride 1080 gives scrollX 2160.
		scrollTo(getCurrentPage() * (width - (leftPadWidth + rightPadWidth)), 0);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		if(!isTouchEnable())
			return false;
    	
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			mLastContainer = mCurrentContainer;
        	// Raw screen coordinates are compared with each window's info-text layout, so touches
        	// outside those layouts select nothing.
        	mCurrentContainer = calcTouchLinearLayout(getCurrentPage(), (int) event.getRawX(), (int) event.getRawY());
        	if(mCurrentContainer!=null){
				// Raised so a window being dragged draws over its neighbours.
				mCurrentContainer.bringToFront();
				for(LiveViewItemContainer childView : mItemViewList){
	        		childView.getWindowLayout().setWindowSelected(false);
	            }
            	mCurrentContainer.getWindowLayout().setWindowSelected(true);
        	}
        	if(mLastContainer != mCurrentContainer) {
        		if(mCurrentSelectedListener != null)
        			mCurrentSelectedListener.onCurrentWindow(mCurrentContainer);
        	}
        }
		
        // Dragging applies only to windows with a live channel, and never while a horizontal swipe
        // is in progress.
        if(mCurrentContainer != null && mCurrentContainer.isHaveLiveChannel() 
        		&& mClickMode!=TouchMode.LANDSCAPE) {
        	this.upDownMoveWindow(event);
        }
        
        // Skipped during a drag. After a drag ends, upDownMoveWindow has already reset the mode,
        // so UP still reaches snapToDestination, but no page changes because mLastLeftRightX never
        // moved.
        if(TouchMode.LONG != mClickMode) {
        	switchScreen(event);
		}
        
        if(mCurrentContainer != null)
        	clickAction(event);
        
        // Reset only after every handler has seen UP, so each can still read the mode it ended in.
        if(MotionEvent.ACTION_UP == event.getAction()
				|| MotionEvent.ACTION_CANCEL == event.getAction()){
        	mClickMode = TouchMode.NOMAL;
        }
        		
		return true;
	}
	
	@Override
	public void computeScroll() {
		// Advances the animation started in snapToScreen; postInvalidate makes the framework call
		// this again until the Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Returns the first container on the given page whose info-text layout contains the point, or
	 * null if none does.
	 */
	private LiveViewItemContainer calcTouchLinearLayout(int currentScreenIndex, int rawX, int rawY) {
		LiveViewItemContainer tempContainter = null;
		Iterator<LiveViewItemContainer> iter = mItemViewList.iterator();
		while (iter.hasNext()) {
			LiveViewItemContainer container = iter.next();
			if(container.getScreenIndex() != currentScreenIndex) 
				continue;
			
			LinearLayout linearLayout = (LinearLayout)container.findViewById(R.id.liveview_surface_infotext_layout);
			int[] location = new int[2];
			linearLayout.getLocationInWindow(location);
			int w = linearLayout.getWidth();
			int h = linearLayout.getHeight();
			
			if(Utility.isPointerInSpace(rawX, rawY, location[0], location[1], w, h)){
				tempContainter = container;
			 	break;
			 }
		}
		
		return tempContainter;
	}
	
	private void switchScreen(MotionEvent event){
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stopping a running snap lets a new swipe start from wherever the content currently
			// is.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastLeftRightX = x;
			mSwitchDownX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive delta means the finger moved left, which scrolls toward the next page.
			int deltaX = (int) (mLastLeftRightX - x);
			if (isCanMove(deltaX)) {
				if(TouchMode.NOMAL == mClickMode) {
					mClickMode = TouchMode.LANDSCAPE;
				}
				// Updated only when a move is accepted, so small moves add up until they pass
				// TOUCH_SLOP.
				mLastLeftRightX = x;
				scrollBy(deltaX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			mSwitchUpX = x;
			snapToDestination();
			break;
		}
	}
	public void snapToScreen(int whichScreen) {
		// Clamps the target to the valid range; with 3 screens a request for 5 becomes 2.
		whichScreen = Math.max(0 , Math.min(whichScreen, getScreenCount() - 1)); // 得到显示的第几个屏 
		if (getScrollX() != (getWidth() * whichScreen)) { // 判断是滚动当前屏还是其它
			final int delta = getWidth() * whichScreen - getScrollX(); //得到x轴应该滚动的像素数.光滑移动
			mScroller.startScroll(getScrollX(), 0, delta, 0, SCROLL_SCREEN_TIME); 
			// The listener hears only real page changes and fires before mCurrentPage is updated.
			// If the scroll already sits at the target, nothing happens at all.
			if(whichScreen != getCurrentPage())
				mOnPageChangeListener.onPageChange(whichScreen, isManyMode());
		 	setCurrentPage(whichScreen);
			invalidate();// 屏幕重画
		}
		
	}
 	/** 
     * 获取当前页
     */
	public int getCurrentPage() {
		return mCurrentPage;
	}
	/** 
     * 设置当前页
     */
	public void setCurrentPage(int pageIndex) {
		this.mCurrentPage = pageIndex;
		mLastPage = mCurrentPage;
	}
	/**
	 * 根据滚动的像素数，判断是应该跳到下一屏还是跳到上一屏还是留在当前屏
	 */
	private void snapToDestination() {
		final int width = getWidth(); // 得到当前屏的宽度
		if (width > 0) {
			final int currentScreen = getCurrentPage();
			final int whichScreen = calculateSnapIndex(currentScreen);
			snapToScreen(whichScreen);
		}
	}
	/*滑动距离超过SWITCH_PAGE_SLOP时，切换到相邻屏，否则留在当前屏*/
	private int calculateSnapIndex(int currentScreen) {
		int destinationScreen = currentScreen;
		if(Math.abs(mLastLeftRightX - mSwitchDownX) > SWITCH_PAGE_SLOP )
		{
			if (mLastLeftRightX > mSwitchDownX) {
				// lastX > downX, swipe to right, at page ahead
				if (destinationScreen > 0) {
					destinationScreen = destinationScreen - 1;
				}
			} else if (destinationScreen < mScreenCount - 1) {
				// swipe to left, at next page
				destinationScreen = destinationScreen + 1;
			}
		}
		
		return destinationScreen;
	}
	
	/**
	 * Rejects moves under the slop and moves past either edge. At scrollX 0, a delta of -30
	 * (finger moving right) is refused.
	 */
	private boolean isCanMove(int deltaX) {
		if (Math.abs(deltaX) < TOUCH_SLOP ) {
	    		// 手势有效的最小宽度
	    		return false;
	    }
		
		if (getScrollX() <= 0 && deltaX < 0) {
			return false;
		}
	    if ( getScrollX() >= (getScreenCount() - 1) * getWidth() && deltaX > 0) {
	    		return false;
	    }
		
		return true;
	}
	/**
	 * True if either axis exceeds the slop; isClick is its exact negation, so a delta of exactly
	 * 20 still counts as a tap.
	 */
	private boolean isCanMove(float detalX, float detalY){
		return (Math.abs(detalX) > TOUCH_SLOP 
				|| Math.abs(detalY) > TOUCH_SLOP);
	}
	private boolean isClick(float detalX, float detalY){
		return !(Math.abs(detalX) > TOUCH_SLOP 
				|| Math.abs(detalY) > TOUCH_SLOP);
	}
	/**
	 * Uses raw coordinates. For down at (100,100) and a move to (105,130), deltaY 30 exceeds the
	 * slop and dominates deltaX 5, so drag mode starts and the window moves by (5,30). Before
	 * that, the anchor stays at the DOWN point; afterwards it follows each move, so motion is
	 * incremental.
	 */
	private void upDownMoveWindow(MotionEvent event){
		float x = event.getRawX();
		float y = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastUpDownRawX = x;
			mLastUpDownRawY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaX = x - mLastUpDownRawX;
			float deltaY = y - mLastUpDownRawY;
			
			if(isCanMove(deltaX, deltaY))
			{
				if(Math.abs(deltaX) < Math.abs(deltaY) && TouchMode.NOMAL == mClickMode){
					mOnWindowLongClickListener.onLongPress(mCurrentContainer);
					requestLayout();
					mClickMode = TouchMode.LONG;
				}
			}
			
			if(TouchMode.LONG == mClickMode) {
				move(mCurrentContainer, (int) deltaX, (int) deltaY);
				invalidate();
				mOnWindowLongClickListener.onLongPressedMoveY(mCurrentContainer);
				mLastUpDownRawX = x;
				mLastUpDownRawY = y;
			}
			// Runs on every MOVE, whether or not a drag is active.
			mTouchLandscapeListener.onTouchLandscape();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(TouchMode.LONG == mClickMode) {
				// Returns the window to its slot before the end callback fires.
				recoverChildView(mCurrentContainer);
				mClickMode = TouchMode.NOMAL;
				mOnWindowLongClickListener.onLongPressEnd();
			}
			break;
		}
	}
	
	/**
	 * Posted after the first tap. If no second tap arrived, mWaitDouble is still false and the
	 * single click runs; otherwise the second tap has already set it true and this does nothing.
	 */
	class ProcessSingleClick implements Runnable {
        public void run() {  
            if(!mWaitDouble) {  
                mWaitDouble = true;
                singleClick();
            }  
        }
    }
	/**
	 * A tap is an UP or CANCEL within TOUCH_SLOP of the DOWN on both axes. A second tap inside
	 * DOUBLE_CLICK_TIME on the same window as the previous DOWN becomes a double tap; on a
	 * different window it is a single click.
	 */
	private void clickAction(MotionEvent event){
		float x = event.getRawX();
		float y = event.getRawY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastClickRawX = x;
			mLastClickRawY = y;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			float deltaX = x - mLastClickRawX;
			float deltaY = y - mLastClickRawY;
			if(isClick(deltaX, deltaY))
			{
				playSoundEffect(SoundEffectConstants.CLICK); 
				mTouchLandscapeListener.onTouchLandscape();
				if(mCurrentContainer.isHaveLiveChannel())
				{
					if(mWaitDouble) {  
						mWaitDouble = false;
						postDelayed(new ProcessSingleClick(), DOUBLE_CLICK_TIME);
					}else{
		                mWaitDouble = true;
		                if(mLastContainer != mCurrentContainer) singleClick();
		                else doubleClick(true);
					}
				}
				
			}
			break;
		}
	}

	private void singleClick() {
	};
	/**
	 * Toggles between grid and single mode for the selected window, but only when more than one
	 * child is visible and the long-press listener is set. From the grid, page p with row r and
	 * column c maps to single page 4p + 2r + c, so page 1, row 1, column 0 gives 6. Back to the
	 * grid, the page is divided by 4, so 6 gives 1.
	 */
	public void doubleClick(boolean isNeedStart) {
		for(LiveViewItemContainer childView : mItemViewList){
			if(childView.getWindowLayout().isWindowSelected()){
				mCurrentContainer = childView;
				break;
			}
		}
		int windowCount = 0;
		for(int i=0; i<getChildCount(); i++){
			if(View.GONE != getChildAt(i).getVisibility())
				windowCount++;
		}
		
		if(windowCount > 1 && mOnWindowLongClickListener!=null){
			int pageNumber;
			if(this.isManyMode()){
				// 双击屏放大
				pageNumber = this.getCurrentPage() * 4 + mCurrentContainer.getRowIndex() * 2
						 + mCurrentContainer.getColumnIndex();
			}
			else {
				pageNumber = this.getCurrentPage() / 4;
			}
			setIsManyMode(isManyMode()? false:true);
			setCurrentPage(pageNumber);
			mOnWindowLongClickListener.onDoubleClick(pageNumber, mCurrentContainer.getWindowSerial(), isManyMode(), isNeedStart);
		}
	}
	
	/**
	 * Shifts the view by the delta while keeping its size. The position lasts only until the next
	 * layout or recoverChildView.
	 */
	private void move(View view,int detalX, int detalY){
		int left = view.getLeft() + detalX;
		int right = left + view.getWidth();
		int top = view.getTop() + detalY;
		int botton = top + view.getHeight();
		view.layout(left, top, right, botton);
		view.invalidate();
	}
	
	public void setOnWindowLongClickListener(OnViewGroupTouchEventListener listener){
		mOnWindowLongClickListener = listener;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener){
		mOnPageChangeListener = listener;
	}
	
	public void setOnCurrentSelectedWindowListener(OnCurrentSelectedWindowListener listener) {
		mCurrentSelectedListener = listener;
	}
	
	public void setOnTouchLandscapeListener(TouchLandscapeListener listener) {
		mTouchLandscapeListener = listener;
	}

	public void setIsManyMode(boolean isManyMode){
		mIsManyMode = isManyMode;
	}
	public boolean isManyMode(){
		return mIsManyMode;
	}
	
	public void setLiveWindowWidth(int width){
		mLiveWindowWidth = width;
	}
	public void setLiveWindowHeight(int height){
		mLiveWindowHeight = height;
	}

	/**
	 * Bounds page snapping and the right-edge check in isCanMove.
	 */
	public void setScreenCount(int screenCount){
		mScreenCount = screenCount;
	}
	private int getScreenCount(){
		return mScreenCount;
	}

	/**
	 * When false, onTouchEvent returns false, so the group consumes no touches.
	 */
	public void setIsTouchEnable(boolean isTouchEnable){
		mIsTouchEnable = isTouchEnable;
	}
	public boolean isTouchEnable(){
		return mIsTouchEnable;
	}
	
}
