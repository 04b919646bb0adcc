/*
 * Arranges PlayItemContainer children as a grid of windowMode by windowMode video windows per
 * page, with pages placed side by side one screen width apart, and turns touches into page swipes,
 * window drags and taps. onTouchEvent picks and highlights the container under the finger on
 * ACTION_DOWN, then passes the event to the drag, scroll and click handlers in that order. The
 * shared state field keeps a drag and a page swipe from running at once, and is reset to NOMAL
 * after each up or cancel. Page swipes end in a Scroller animation that computeScroll advances,
 * and results go out through the listener interfaces.
 */
package com.ixnomex.iVMS.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.common.AppLog;

import java.util.ArrayList;

public class WindowGroup extends FrameLayout {
    /**
     * NOMAL is idle, LONG means a window has been picked up and follows the finger, and LANDSCAPE
     * means a horizontal page swipe is under way; LONG blocks the scroll handler and LANDSCAPE
     * blocks the drag handler.
     */
    private static enum DragState { NOMAL, LONG, LANDSCAPE }
    private int currentPage;
    private int screenCount = 1;
    private boolean touchEnabled = true;
    /**
     * Grid size that commitLongClick uses, while windowMode is 1, to map the current index back to
     * a page of that grid.
     */
    private int lastWindowMode = 2;
    private int windowMode = 2;
    /**
     * Size in pixels of one grid cell; adjacent cells overlap by one pixel, and the last column
     * and row are stretched to fill the leftover space.
     */
    private int liveWindowWidth;
    private int liveWindowHeight;
    private PlayItemContainer selectedContainer;
    private PlayItemContainer previousSelected;
    /**
     * Rebuilt by every onLayout from the children that are not GONE, so hit tests and drag targets
     * only see windows placed in the last layout pass.
     */
    private final ArrayList<PlayItemContainer> containers = new ArrayList<PlayItemContainer>();
    private DragState state = DragState.NOMAL;
    private float dragLastRawX;
    private float dragLastRawY;
    private boolean dragging = false;

    private OnWindowLongClickListener longClickListener;
    private OnCurrentSelectedWindowListener currentSelectedListener;
    private OnPageChangeListener pageChangeListener;
    
    /**
     * Distance in pixels a tap may wander on each axis and still count as a click.
     */
    private static final int TOUCH_SLOP = 20;
    /**
     * Distance in pixels that starts a drag or a page swipe and rules out a long press.
     */
    private static final int SCROLL_TOUCH_SLOP = 20;

    /**
     * Local x of the finger at ACTION_DOWN and at the last applied scroll step; their difference
     * decides the snap direction.
     */
    private float downTouchX;
    private float lastTouchX;
    
    private Scroller scroller;
    private boolean horizontalScrolling = false;
    private float clickDownRawX;
    private float clickDownRawY;
    /**
     * True when no first tap is pending; false for the 300 ms after a tap, during which a second
     * tap counts as a double tap.
     */
    private boolean clickReady = true;
    private boolean allowScroll = true;
    
    public interface OnCurrentSelectedWindowListener {
        public void onCurrentSelected();
    }

    /**
     * Adds no methods, so its implementations can be passed wherever an
     * OnCurrentSelectedWindowListener is expected.
     */
    public interface OnCurrentSelectedListener extends OnCurrentSelectedWindowListener {
    }

    public interface OnPageChangeListener {
    	public void onPageChanged(int page, int windowMode);
    }

    public interface OnWindowLongClickListener {
        public void onWindowPicked(PlayItemContainer container);
        public void onWindowSwapped(PlayItemContainer from, PlayItemContainer to);
        public void onWindowDropped(int page, PlayItemContainer container, int windowMode, int source);
        public void onDragFinished();
    }

    public WindowGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroller(context);
    }

    public WindowGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public WindowGroup(Context context) {
        super(context);
        initScroller(context);
    }

    /**
     * Returns the first other container whose rectangle strictly contains the dragged window's
     * center and whose serial falls on the current page, or null. With currentPage 1 and
     * windowMode 2, the accepted serials are 4 to 7.
     */
    private PlayItemContainer findOverlappingContainer(PlayItemContainer inDragView, ArrayList<PlayItemContainer> containers, int[] center) {
        for (PlayItemContainer container : containers) {
            if (container == inDragView) {
                continue;
            } else if (center[0] > container.getCGRect().getLeft() && center[0] < container.getCGRect().getRight()
                    && center[1] > container.getCGRect().getTop() && center[1] < container.getCGRect().getBottom()) {
                /*
                 * make drag only in the same page
                */
                int minSerial = currentPage * windowMode * windowMode;
                int maxSerial = (currentPage + 1) * windowMode * windowMode - 1;
                if (minSerial <= container.getWindowSerial() && maxSerial >= container.getWindowSerial()) {
                    return container;
                }
            } else {
                continue;
            }
        }
        return null;
    }

    private void initScroller(Context context) {
        scroller = new Scroller(context);
    }

    /**
     * Page swipe handler, in view-local x. The swipe starts only once canScrollBy accepts the
     * distance, and until then lastTouchX stays at the down point, so the distance adds up from
     * there. Once started, it stays on for the rest of the gesture and moves state from NOMAL to
     * LANDSCAPE, which stops drag handling.
     */
    private void handleScrollTouch(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A touch during a snap animation stops it, so the finger takes over from the current
            // offset.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            lastTouchX = downTouchX = x;
            horizontalScrolling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Positive when the finger moves left, which scrolls toward later pages.
            int deltaX = (int)(lastTouchX - x);
            if (!horizontalScrolling) {
                horizontalScrolling = canScrollBy(deltaX);
            }
            if (horizontalScrolling) {
                if (DragState.NOMAL == state) {
                    state = DragState.LANDSCAPE;
                }
                lastTouchX = x;
                scrollBy(deltaX, 0);
            }
            break;
        case MotionEvent.ACTION_UP:
            snapToNearestPage();
            break;
        }
    }

    /**
     * Puts a container back into its grid cell after a drag has moved it; the math matches
     * computeRect and onLayout.
     */
    private void layoutContainer(PlayItemContainer container) {
        int screenWidth = CustomApplication.getInstance().getStorageManager().getScreenWidth();
        // Top margin that centres the grid vertically. With height 900, cell height 400 and mode
        // 2, it is (900 - 800 + 1) / 2 = 50.
        int hHeight = (getHeight() - liveWindowHeight * windowMode + windowMode - 1) / 2;
        // Leftover width given to the last column. With screen width 1080, cell width 540 and mode
        // 2, it is 1, so column 1 spans 539 to 1080.
        int hRight = (screenWidth - liveWindowWidth * windowMode) + windowMode - 1;
        // Leftover height given to the last row so that it reaches the bottom. With the numbers
        // above, it is 51, so row 1 spans 449 to 900.
        int vBottom = getHeight() - hHeight - liveWindowHeight * windowMode + windowMode - 1;

        // Each cell starts one pixel before the previous one ends, so neighbours share a border
        // pixel.
        int cLeft = screenWidth * container.getScreenIndex() + (liveWindowWidth - 1) * container.getColumnIndex();
        int cRight = cLeft + liveWindowWidth;

        int cTop = hHeight + (liveWindowHeight - 1) * container.getRowIndex();
        int cBottom = cTop + liveWindowHeight;

        if (container.getColumnIndex() == windowMode - 1) {
            cRight = cRight + hRight;
        }
        if (container.getRowIndex() == windowMode - 1) {
            cBottom = cBottom + vBottom;
        }

        container.layout(cLeft, cTop, cRight, cBottom);
        container.invalidate();
    }

    private boolean isBeyondSlop(float moveX, float moveY) {
        return Math.abs(moveX) > SCROLL_TOUCH_SLOP || Math.abs(moveY) > SCROLL_TOUCH_SLOP;
    }
    
    /**
     * A press counts as long once it has stayed within the scroll slop for at least 300 ms since
     * ACTION_DOWN; it is only checked when a move event arrives.
     */
    private boolean isLongPress(float moveX, float moveY, long downTime, long eventTime) {
        return !isBeyondSlop(moveX, moveY) && eventTime - downTime >= 300;
    }

    /**
     * Shifts a view by the deltas without changing its size and returns its new center. A 540 px
     * wide view at left 0, moved by 10, gets center x 275.
     */
    private int[] moveView(View view, int deltaX, int deltaY) {
        int left = view.getLeft() + deltaX;
        int right = left + view.getWidth();
        int top = view.getTop() + deltaY;
        int bottom = top + view.getHeight();

        view.layout(left, top, right, bottom);
        int centerX = (left + right) / 2;
        int centerY = (top + bottom) / 2;
        view.invalidate();
        return new int[] {centerX, centerY};
    }

    /**
     * Hit-tests the raw touch point against the info-text layout of each container on the given
     * screen, using that layout's location in the window. Points on the edges miss, because
     * isPointInside uses strict comparisons.
     */
    private PlayItemContainer findContainerAt(int screenIndex, int x, int y) {
        int[] location = new int[2];
        for (PlayItemContainer container : containers) {
            if (container.getScreenIndex() != screenIndex) {
                continue;
            }
            LinearLayout lineLayout = (LinearLayout)container.findViewById(R.id.window_surface_infotext_layout);
            lineLayout.getLocationInWindow(location);
            int width = lineLayout.getWidth();
            int height = lineLayout.getHeight();

            if (isPointInside(x, y, location[0], location[1], width, height)) {
                return container;
            }
        }
        return null;
    }
    
    /**
     * Moves one page in the swipe direction when the finger travelled more than 60 px since
     * ACTION_DOWN, and otherwise returns to the current page; the page stays within the first and
     * last page. A gesture that never started scrolling leaves lastTouchX equal to downTouchX and
     * so snaps back. Skipped while the view has no width.
     */
    private void snapToNearestPage() {
        if (getWidth() > 0) {
            int page = getCurrentPage();
            if (Math.abs(lastTouchX - downTouchX) > 60) {
                if (lastTouchX > downTouchX) {
                    if (page > 0) {
                        page--;
                    }
                } else {
                    if (page < getScreenCount() - 1) {
                        page++;
                    }
                }
            }
            scrollToPage(page);
        }
    }
    
    /**
     * Window drag handler, in raw screen coordinates. A window is picked up either by a mostly
     * vertical move beyond the slop or by a long press, and then follows the finger. The last
     * position is only updated while a window is picked up, so earlier deltas are measured from
     * ACTION_DOWN.
     */
    private void handleDragTouch(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            dragLastRawX = x;
            dragLastRawY = y;
            dragging = false;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (DragState.LONG == state) {
                // Returns the dragged window to its own cell; the group itself never moves it into
                // the target's cell.
                layoutContainer(selectedContainer);
                state = DragState.NOMAL;
                longClickListener.onDragFinished();
                invalidate();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaX = x - dragLastRawX;
            float deltaY = y - dragLastRawY;
            // Latches: once past the slop, the gesture stays a drag, which also rules out a click
            // on release.
            if (!dragging) {
                dragging = isBeyondSlop(deltaX, deltaY);
            }
            if (dragging && Math.abs(deltaX) < Math.abs(deltaY)
                    && DragState.NOMAL == state) {
                longClickListener.onWindowPicked(selectedContainer);
                invalidate();
                state = DragState.LONG;
            }
            if (DragState.LONG != state && isLongPress(deltaX, deltaY, event.getDownTime(), event.getEventTime())) {
                longClickListener.onWindowPicked(selectedContainer);
                invalidate();
                state = DragState.LONG;
            }
            if (DragState.LONG == state) {
                // After the move, the window's center decides which other cell it hovers over. The
                // listener is told on every move, with null when the window is over no cell.
                int[] center = moveView(selectedContainer, (int)deltaX, (int)deltaY);
                invalidate();
                PlayItemContainer container = findOverlappingContainer(selectedContainer, containers, center);
                if (longClickListener != null) {
                    longClickListener.onWindowSwapped(selectedContainer, container);
                }
                dragLastRawX = x;
                dragLastRawY = y;

            }
            break;
        }
    }
    
    /**
     * Both axes must stay within 20 px, inclusive.
     */
    private boolean isWithinClickSlop(float deltaX, float deltaY) {
        return !(Math.abs(deltaX) > TOUCH_SLOP)
                && !(Math.abs(deltaY) > TOUCH_SLOP);
    }

    /**
     * currentSelectedListener must be set before a single tap is confirmed.
     */
    private void notifySelectedChanged() {
        currentSelectedListener.onCurrentSelected();
    }

    /**
     * Tap handler. A release near the down point that was neither a drag nor a swipe plays the
     * click sound. The first such tap arms a 300 ms DelayedReset. A second tap before that runs
     * disarms it, and if both taps hit the same container and that container allows double taps,
     * it calls commitLongClick with source -1.
     */
    private void handleClickTouch(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            clickDownRawX = x;
            clickDownRawY = y;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (isWithinClickSlop(x - clickDownRawX, y - clickDownRawY) && !dragging && !horizontalScrolling) {
                playSoundEffect(SoundEffectConstants.CLICK);
                if (clickReady) {
                    clickReady = false;
                    postDelayed(new DelayedReset(), 300);
                } else {
                    clickReady = true;
                    if (previousSelected == selectedContainer && selectedContainer.isDoubleClickEnabled()) {
                        commitLongClick(-1);
                    }
                    break;
                }
            }
            break;
        }
    }

    // Treats the tap as a single click when no second tap arrived in time.
    class DelayedReset implements Runnable {
        
        @Override
        public void run() {
            // Reports the single tap only when there was no earlier selection, when the tap hit
            // the same container as before, or when one window fills the view; a tap that only
            // moved the selection to another window is not reported.
            if (!clickReady) {
                clickReady = true;
                if (previousSelected == null || previousSelected == selectedContainer || getWindowMode() == 1) {
                    notifySelectedChanged();
                }
            }
        }
    }

    /**
     * Accepts a step of at least 20 px unless it would push past the first page to the left or
     * past the last page to the right. At scrollX 0, a step of -30 is refused and a step of 30 is
     * allowed.
     */
    private boolean canScrollBy(int dX) {
        return (Math.abs(dX) >= SCROLL_TOUCH_SLOP) && (getScrollX() > 0 || dX >= 0)
                && (getScrollX() < getWidth() * (getScreenCount() - 1) || dX <= 0);
    }

    /**
     * Uses the same grid math as layoutContainer and returns the rectangle that a window at the
     * given screen, column and row would occupy.
     */
    public WindowRect computeRect(int screenIndex, int columnIndex, int rowIndex) {
        int screenWidth = CustomApplication.getInstance().getStorageManager().getScreenWidth();
        int screenHeight = getHeight();
        int hRight = (screenWidth - liveWindowWidth * windowMode) + windowMode - 1;
	    int hHeight = (screenHeight - liveWindowHeight * windowMode + windowMode - 1) / 2;
        int vBottom = screenHeight - hHeight - liveWindowHeight * windowMode + windowMode - 1;

        int cLeft = screenWidth * screenIndex + (liveWindowWidth - 1) * columnIndex;
        int cRight = cLeft + liveWindowWidth;
        int cTop = hHeight + (liveWindowHeight - 1) * rowIndex;
        int cBottom = cTop + liveWindowHeight;

        if (columnIndex == windowMode - 1) {
            cRight += hRight;
        }
        if (rowIndex == windowMode - 1) {
            cBottom += vBottom;
        }

        return new WindowRect(cLeft, cTop, cRight, cBottom);
    }

    /**
     * Animates over 200 ms to the page, kept within range, and records it as current, telling
     * pageChangeListener first when the page differs. When the offset already matches, nothing
     * happens and currentPage is left as it is. Offsets here use the view width, while onMeasure
     * uses the screen width.
     */
    public void scrollToPage(int page) {
        int p = Math.max(0, Math.min(page, getScreenCount() - 1));
        if (getScrollX() != getWidth() * p) {
            int delta = getWidth() * p - getScrollX();
            scroller.startScroll(getScrollX(), 0, delta, 0, 200);

            if (p != getCurrentPage()) {
            	pageChangeListener.onPageChanged(p, getWindowMode());
            }

            setCurrentPage(p);
            invalidate();
        }
    }

    public boolean isTouchEnabled() {
        return this.touchEnabled;
    }
 
    public boolean isPointInside(int x, int y, int left, int top, int width, int height){
         return (x>left&&x<left+width) && (y>top&&y<top+height);
    }

    /**
     * Takes the container whose layout is flagged selected, falling back to the current
     * selectedContainer, then rewrites currentPage and reports the drop.
     */
    public void commitLongClick(int source) {
        for(PlayItemContainer container : containers) {
            if (container.getWindowLayout().isViewSelected()) {
                selectedContainer = container;
                break;
            }
        }

        if (longClickListener != null) {
        	int page;
            // In single-window mode, currentPage holds a window index, which is turned back into a
            // page of the lastWindowMode grid: index 5 with lastWindowMode 2 gives page 1.
            if (1 == getWindowMode()) {
            	page = getCurrentPage() / (getLastWindowMode() * getLastWindowMode());
            } else {
            	// Otherwise the result is the overall index of the selected window: page 1, mode
            	// 2, row 1, column 0 gives 4 + 2 + 0 = 6.
            	page = getCurrentPage() * windowMode * windowMode
                        + selectedContainer.getRowIndex() * windowMode + selectedContainer.getColumnIndex();
            }
            setCurrentPage(page);
            longClickListener.onWindowDropped(page, selectedContainer, getWindowMode(), source);
        }
    }

    @Override
    public void computeScroll() {
        // Steps the page animation; postInvalidate keeps frames coming until the scroller
        // finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public int getCurrentPage() {
		return currentPage;
	}

	public int getLastWindowMode() {
		return lastWindowMode;
	}

	public int getScreenCount() {
		return screenCount;
	}

	public int getWindowMode() {
		return windowMode;
	}

	/**
	 * Every child must be a PlayItemContainer. Places each visible child in its cell on its own
	 * screen, using the same math as computeRect, and rebuilds containers from those children.
	 */
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int screenWidth = CustomApplication.getInstance().getStorageManager().getScreenWidth();
        int screenHeight = getHeight();
        int hRight = (screenWidth - liveWindowWidth * windowMode) + windowMode - 1;
        containers.clear();
        int hHeight = (screenHeight - liveWindowHeight * windowMode + windowMode - 1) / 2;
        int vBottom = screenHeight - hHeight - liveWindowHeight * windowMode + windowMode - 1;
        int width = screenWidth;

        for (int i = 0; i < getChildCount(); i++) {
            PlayItemContainer child = (PlayItemContainer)getChildAt(i);
            if (child.getVisibility() != GONE) {
                int cLeft = child.getScreenIndex() * width + (liveWindowWidth - 1) * child.getColumnIndex();
                int cRight = cLeft + liveWindowWidth;

                int cTop = hHeight + (liveWindowHeight - 1) * child.getRowIndex();
                int cBottom = cTop + liveWindowHeight;

                if (child.getColumnIndex() == windowMode - 1) {
                    cRight = cRight + hRight;
                }

                if (child.getRowIndex() == windowMode - 1) {
                    cBottom = cBottom + vBottom;
                }

                child.layout(cLeft, cTop, cRight, cBottom);
                containers.add(child);
            }
        }
    }

    /**
     * Measures each child with an unspecified size, then scrolls to the current page by screen
     * width so that page shows after a re-measure, and logs how long this took.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long start = System.currentTimeMillis();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(0, 0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        scrollTo(CustomApplication.getInstance().getStorageManager().getScreenWidth() * getCurrentPage(), 0);
        AppLog.log("WindowGroup", "WindowGroup onMeasure: " + (System.currentTimeMillis() - start));
    }

    /**
     * Returns false when touch is disabled, so the gesture is not taken; otherwise it consumes
     * every event, so the rest of the gesture keeps arriving.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled()) {
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // previousSelected keeps the container from the prior ACTION_DOWN for the tap checks
            // to compare against. A down on no window sets selectedContainer to null, which turns
            // off the drag and click handlers.
            previousSelected = selectedContainer;
            selectedContainer = findContainerAt(getCurrentPage(), (int)event.getRawX(), (int)event.getRawY());
            if (selectedContainer != null) {
                // Raises the touched window above its siblings so it is drawn over them while
                // dragged, and leaves only that window flagged selected.
                selectedContainer.bringToFront();
                for(PlayItemContainer c : containers) {
                    if (c != selectedContainer) {
                        c.getWindowLayout().setViewSelected(false);
                    }
                }
                selectedContainer.getWindowLayout().setViewSelected(true);
            }
        }
        
        if (selectedContainer != null && DragState.LANDSCAPE != state) {
            handleDragTouch(event);
        }
        if (DragState.LONG != state && allowScroll) {
            handleScrollTouch(event);
        }
        if (selectedContainer != null) {
            handleClickTouch(event);
        }
        // State is reset only after all handlers have seen the release, so the drag handler can
        // still finish a LONG drag.
        if (MotionEvent.ACTION_UP == event.getAction()
                || MotionEvent.ACTION_CANCEL == event.getAction()) {
            state = DragState.NOMAL;
        }
        return true;
    }

    /**
     * Passing false turns off page swiping, while taps and drags still work.
     */
    public void setAllowScorll(boolean allowScroll) {
        this.allowScroll = allowScroll;
    }

    public void setCurrentPage(int page) {
        this.currentPage = page;
    }

    public void setIsTouchEnable(boolean isTouchEnable) {
        this.touchEnabled = isTouchEnable;
    }

    public void setLastWindowMode(int mode) {
        this.lastWindowMode = mode;
    }

    public void setLiveWindowHeight(int liveWindowHeight) {
        this.liveWindowHeight = liveWindowHeight;
    }

    public void setLiveWindowWidth(int liveWindowWidth) {
        this.liveWindowWidth = liveWindowWidth;
    }

    public void setOnCurrentSelectedWindowListener(OnCurrentSelectedWindowListener listener) {
        this.currentSelectedListener = listener;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
    	this.pageChangeListener = listener;
    }

    public void setOnWindowLongClickListener(OnWindowLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setScreenCount(int screenCount) {
        this.screenCount = screenCount;
    }

    /**
     * Changes only the field; the grid is recomputed at the next layout.
     */
    public void setWindowMode(int mode) {
        this.windowMode = mode;
    }
}
