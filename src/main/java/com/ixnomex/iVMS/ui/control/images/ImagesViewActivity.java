/*
 * Shows every media item the image repository returns, joined date by date, in a swipeable pager
 * that opens at the index passed in the launching intent. One touch listener on the pager sends
 * video pages to a tap detector and picture pages to tap, scroll and pinch detectors. It passes an
 * event on to the pager only when the zoomed image does not overflow both edges. A tap shows or
 * hides the navigation bar and toolbar, and a background task that polls every half second hides
 * them after ten seconds with no touch. Share and delete act on currentIndex, which the
 * page-change listener keeps in step with the pager.
 */
package com.ixnomex.iVMS.ui.control.images;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.ActivityRegistry;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.common.AppLog;
import com.ixnomex.iVMS.data.media.ImageRepository;
import com.ixnomex.iVMS.entity.MediaItem;
import com.ixnomex.iVMS.ui.component.ConfirmDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ImagesViewActivity extends Activity implements
        View.OnClickListener {

    /**
     * Runs from onStart until onStop cancels it. It wakes every 500 ms on a pool thread and
     * publishes a progress update, so the idle check runs on the UI thread, where the bar views
     * may be changed.
     */
    private class IdleTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The loop ends only through cancellation. onStop uses cancel(false), which does not
            // interrupt the sleep, so the second isCancelled check keeps a stopped task from
            // publishing once more after it wakes.
            while (!isCancelled()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException localInterruptedException) {
                }
                if (isCancelled()) {
                    break;
                }
                publishProgress(new Void[0]);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... params) {
            hideBarsIfIdle();
        }
    }

    // inner class definitions
    private class PictureGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        /**
         * Double tap switches between a zoomed-in scale and a rest scale. With baseScale below 1
         * it uses fixed values: a scale above 2 goes back to 1, anything else zooms to 3 around
         * the tap. Otherwise the midpoint of minZoom and maxZoom decides. For example, with
         * minZoom 1 and maxZoom 4, a scale of 3 returns to 1 and a scale of 2 zooms to 4 at the
         * tap point.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            AppLog.d("ImagesViewActivity", "Picture gesture onDoubleTap");
            ImageViewTouch currentTouchView = currentTouchView();
            if (currentTouchView != null) {
                if (currentTouchView.baseScale < 1) {
                    if (currentTouchView.getScale() > 2f) {
                        currentTouchView.zoomTo(1f);
                    } else {
                        currentTouchView.zoomToPoint(3f, e.getX(),
                                e.getY());
                    }
                } else {
                    if (currentTouchView.getScale() > (currentTouchView.minZoom + currentTouchView.maxZoom) / 2f) {
                        currentTouchView.zoomTo(currentTouchView.minZoom);
                    } else {
                        currentTouchView.zoomToPoint(currentTouchView.maxZoom,
                                e.getX(), e.getY());
                    }
                }
            }

            return true;
        }

        /**
         * The detector reports distance as previous minus current position. A finger moving right
         * therefore gives a negative distanceX, and the image is panned by the negated values.
         * Panning is skipped while scaling is set, so the last fingers of a pinch do not drag the
         * image.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            AppLog.d("ImagesViewActivity", "Picture gesture onScroll");
            if (!scaling) {
                ImageViewTouch currentTouchView = currentTouchView();
                if (currentTouchView != null) {
                    currentTouchView.panBy(-distanceX,
                            -distanceY);
                    currentTouchView.center(true, true);
                }
            }
            return true;
        }

        /**
         * Fires only after the double-tap window has passed, so a double tap zooms without also
         * toggling the bars.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            AppLog.d("ImagesViewActivity", "Picture gesture onSingleTapConfirmed");
            toggleBars();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            AppLog.d("ImagesViewActivity", "Picture gesture onSingleTapUp");
            return super.onSingleTapUp(e);
        }
    }

    private class PictureScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * The target scale and focus point from the most recent onScale event. They are kept so
         * onScaleEnd can clamp against them after the fingers lift.
         */
        private float scale;
        private float focusX;
        private float focusY;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            AppLog.d("ImagesViewActivity", "Picture Scale gesture onScale");
            float x = detector.getFocusX();
            float y = detector.getFocusY();
            ImageViewTouch currentTouchView = currentTouchView();
            if (currentTouchView != null) {
                // The target scale is the view's current scale times the change since the previous
                // scale event. For example, a current scale of 2 and a factor of 1.1 give 2.2.
                scale = currentTouchView.getScale()
                        * detector.getScaleFactor();
                focusX = x;
                focusY = y;
                // The scale is applied live only during an active gesture; the final value is
                // settled in onScaleEnd.
                if (detector.isInProgress()) {
                    currentTouchView.applyScale(scale, x, y);
                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            AppLog.d("ImagesViewActivity", "Picture Scale gesture onScaleStart");
            // Setting this stops picture gestures, scrolling and pager forwarding in the touch
            // listener until the delayed reset after the pinch ends.
            scaling = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            AppLog.d("ImagesViewActivity", "Picture Scale gesture onScaleEnd");
            ImageViewTouch currentTouchView = currentTouchView();
            if (currentTouchView != null) {
                AppLog.d("ImagesViewActivity", "currentScale: " + scale
                        + ", maxZoom: " + currentTouchView.maxZoom);
                // A pinch that ends past a limit is pulled back to it. For example, a scale of 6
                // with maxZoom 4 calls animateScale with 1.5 and 1.0 and then commits 4. The min
                // branch works the same way with minZoom. Within the limits the final scale is
                // simply applied.
                if (scale > currentTouchView.maxZoom) {
                    // max scale
                    currentTouchView.animateScale(
                            scale / currentTouchView.maxZoom, 1.0F,
                            focusX, focusY);

                    currentTouchView.commitScale(
                            currentTouchView.maxZoom, focusX, focusY);
                    scale = currentTouchView.maxZoom;
                } else if (scale < currentTouchView.minZoom) {
                    // min scale
                    currentTouchView
                            .animateScale(scale / currentTouchView.minZoom, 1.0F,
                                    focusX, focusY);

                    currentTouchView
                            .commitScale(currentTouchView.minZoom,
                                    focusX, focusY);
                    scale = currentTouchView.minZoom;
                } else {
                    currentTouchView.applyScale(scale, focusX,
                            focusY);
                }
                currentTouchView.center(true, true);
                // scaling is cleared 300 ms later through the view's message queue. This keeps the
                // trailing pointer events of the pinch from being read as a scroll or a page
                // swipe.
                currentTouchView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scaling = false;
                    }
                }, 300);

            }

        }
    }

    private class VideoGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        /**
         * Video pages react only to a confirmed single tap, which toggles the bars. The touch
         * listener leaves other video touches to the pager's normal handling.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            AppLog.d("ImagesViewActivity", "Video gesture onSingleTapConfirmed");
            toggleBars();
            return true;
        }
    }

    /**
     * Time in milliseconds without a touch before hideBarsIfIdle hides the bars.
     */
    private static final int BARS_IDLE_TIMEOUT = 10000; // millis
    private ImageViewPager viewPager;
    private ImageViewPagerAdapter pagerAdapter;
    private TextView titleView;
    private Button backButton;
    private Button shareButton;
    private Button deleteButton;
    private RelativeLayout navigationBar;
    private LinearLayout toolbar;
    private LinearLayout blankLeftLayout;
    private LinearLayout blankRightLayout;
    /**
     * The list is passed to the adapter when it is built. deleteCurrent removes from it and then
     * calls notifyDataSetChanged.
     */
    private List<MediaItem> mediaItems;
    private int navigationBarHeight;
    private ConfirmDialog deleteDialog;
    /**
     * Wall-clock time of the last touch, set by dispatchTouchEvent and by onStart.
     */
    private long lastTouchTime;
    private IdleTask idleTask;
    /**
     * Index into mediaItems of the page on screen, set by initPager and onPageSelected.
     */
    private int currentIndex = 0;
    /**
     * True from the start of a pinch until 300 ms after it ends.
     */
    private boolean scaling = false;
    /**
     * True only while the user is dragging the pager.
     */
    private boolean pageScrolling = false;
    private boolean controlsHidden = false;
    private GestureDetector pictureDetector;
    private GestureDetector videoDetector;
    private ScaleGestureDetector scaleDetector;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Indexes mediaItems directly, so the list must not be empty. deleteCurrent finishes
            // the activity once the list is empty.
            MediaItem currItem = mediaItems.get(currentIndex);
            // video player handle onTouchEvent by itself,
            // so we need not use view.onTouchEvent here
            boolean result = true;
            if (MediaItem.MediaType.VIDEO == currItem.getType()) {
                videoDetector.onTouchEvent(event);
                // Returning false for video leaves the event to the pager's own handling.
                result = false;
            } else {
                // Tap and scroll detection pause during a pinch or a page drag. The scale detector
                // still gets events during a pinch so it can see the pinch end.
                if (!scaling && !pageScrolling) {
                    pictureDetector.onTouchEvent(event);
                }
                if (!pageScrolling) {
                    scaleDetector.onTouchEvent(event);
                }
                ImageViewTouch currentTouchView = currentTouchView();
                if (currentTouchView == null) {
                    return true;
                }
                // Outside a pinch, the bitmap's bounds are mapped through the image matrix to get
                // the image's on-screen rectangle. If it spills more than 0.1 px past both the
                // left and right edges, the pager does not get the event, so the drag pans the
                // image. For example, on a 1080 px wide view, an image mapped to -200..1400 is
                // kept from the pager, while one at 0..1080 lets the pager page.
                if (!scaling) {
                    Matrix imageviewMatrix = currentTouchView
                            .getImageViewMatrix();

                    RectF rect = new RectF(0, 0,
                            currentTouchView.displayedBitmap.getBitmap()
                                    .getWidth(),
                            currentTouchView.displayedBitmap.getBitmap()
                                    .getHeight());
                    imageviewMatrix.mapRect(rect);
                    // let the pager page unless the image overflows the view on both sides
                    double sensorGap = 0.1;
                    if (rect.right > currentTouchView.getWidth() + sensorGap
                            && rect.left < -sensorGap) {
                    } else {

                        // Any exception from the pager's touch handling is printed and dropped, so
                        // the listener still returns normally.
                        try {
                            viewPager.onTouchEvent(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return result;
        }

    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // Only dragging counts as page scrolling. Settling and idle both clear the flag, so
            // picture gestures resume while the page animates into place.
            if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
                pageScrolling = true;
            } else if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {
                pageScrolling = false;
            } else {
                pageScrolling = false;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // The view of the page being left is fetched before currentIndex changes. It is then
            // passed to resetImage with its own bitmap, so a later visit does not keep that page's
            // old zoom.
            ImageViewTouch previousPage = pagerAdapter.getTouchView(currentIndex);
            currentIndex = index;
            updateTitle();
            if (previousPage != null) {
                previousPage.resetImage(previousPage.displayedBitmap.getBitmap(), true);
            }
        }
    };

    /**
     * Landscape switches the window to fullscreen, halves the navigation bar height and hides the
     * back button. For example, a stored height of 96 becomes 48. The blank spacers become
     * INVISIBLE, which keeps their space in landscape; portrait restores the stored height and
     * sets them to GONE.
     */
    private void applyOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            RelativeLayout.LayoutParams navigationBarParams = (RelativeLayout.LayoutParams) navigationBar
                    .getLayoutParams();
            navigationBarParams.height = navigationBarHeight / 2;
            backButton.setVisibility(View.INVISIBLE);

            blankLeftLayout.setVisibility(View.INVISIBLE);
            blankRightLayout.setVisibility(View.INVISIBLE);

            pagerAdapter.setLandscape(true);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams navigationBarParams = (RelativeLayout.LayoutParams) navigationBar
                    .getLayoutParams();
            navigationBarParams.height = navigationBarHeight;
            backButton.setVisibility(View.VISIBLE);

            blankLeftLayout.setVisibility(View.GONE);
            blankRightLayout.setVisibility(View.GONE);

            pagerAdapter.setLandscape(false);
        }
    }

    /**
     * Must run after initPager, because it registers a listener on pagerAdapter.
     */
    private void bindListeners() {
        viewPager.setOnPageChangeListener(pageChangeListener);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        pictureDetector = new GestureDetector(ImagesViewActivity.this,
                new PictureGestureListener());

        scaleDetector = new ScaleGestureDetector(ImagesViewActivity.this,
                new PictureScaleListener());

        videoDetector = new GestureDetector(ImagesViewActivity.this,
                new VideoGestureListener());

        viewPager.setOnTouchListener(touchListener);

        // Opening an item from the adapter hands its path and index to the local player.
        pagerAdapter
                .setOnItemOpenListener(new ImageViewPagerAdapter.OnItemOpenListener() {
                    @Override
                    public void onItemOpen(String filePath,
                            int currentIndex) {
                        startLocalPlayer(filePath, currentIndex);
                    }
                });
    }

    private void bindViews() {
        viewPager = (ImageViewPager) this
                .findViewById(R.id.images_viewpager);

        titleView = (TextView) this.findViewById(R.id.image_view_title);
        backButton = (Button) this.findViewById(R.id.image_view_back_btn);
        shareButton = (Button) this
                .findViewById(R.id.image_view_share_btn);
        deleteButton = (Button) this
                .findViewById(R.id.image_view_delete_btn);
        navigationBar = (RelativeLayout) this
                .findViewById(R.id.image_navigationbar_layout);
        toolbar = (LinearLayout) this
                .findViewById(R.id.image_view_toolbar_layout);

        blankLeftLayout = (LinearLayout) this
                .findViewById(R.id.image_view_toolbar_blank_layout_left);
        blankRightLayout = (LinearLayout) this
                .findViewById(R.id.image_view_toolbar_blank_layout_right);

        // get default navigationbar height
        RelativeLayout.LayoutParams navigationBarParams = (RelativeLayout.LayoutParams) navigationBar
                .getLayoutParams();
        // The bar height is read once, before applyOrientation can halve it, so portrait can
        // restore the layout's original height.
        navigationBarHeight = navigationBarParams.height;

    }

    private ImageViewTouch currentTouchView() {
        // Returns whatever the adapter holds for the index, which may be null. Every caller checks
        // for null before use.
        return pagerAdapter.getTouchView(currentIndex);
    }

    private void deleteCurrent() {
        // An out-of-range index does nothing. A valid item is removed from the list and then from
        // the repository.
        if (currentIndex < 0 || currentIndex >= mediaItems.size()) {
            return;
        }
        MediaItem item = mediaItems.get(currentIndex);
        // Remove from view
        mediaItems.remove(item);
        // Remove from the repository
        ImageRepository.getInstance().deleteImage(item);
        // With items left, the adapter is refreshed and the count in the title updated. Once the
        // last item is gone, the viewer finishes instead of showing an empty pager.
        if (!mediaItems.isEmpty()) {
            pagerAdapter.notifyDataSetChanged();
            updateTitle();
        } else {
            pagerAdapter.notifyDataSetChanged();
            finish();
        }

    }

    private void exit() {
        finish();
    }

    /**
     * Hidden bars also switch the pager background to black; showBars switches it back to the
     * white list background.
     */
    private void hideBars() {
        navigationBar.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        controlsHidden = true;
        pagerAdapter.setBackgroundColor(getResources().getColor(
                R.color.black));
    }

    private void hideBarsIfIdle() {
        if (controlsHidden) {
            return;
        }

        // idle 10s automatically hide the navigation bar and menu bar
        Calendar localCalendar = Calendar.getInstance();
        long currTime = localCalendar.getTimeInMillis();
        // For example, a last touch 10,200 ms ago is at least 10,000 and hides the bars. Because
        // checks come every 500 ms, hiding happens between about 10 and 10.5 seconds after the
        // last touch.
        long time = currTime - this.lastTouchTime;
        if (time >= BARS_IDLE_TIMEOUT) {
            hideBars();
        }
    }

    private void initPager() {
        mediaItems = loadImages();

        // The slideshow interval and loop setting come from the storage manager and are passed to
        // the adapter along with the items.
        int defaultInterval = CustomApplication.getInstance()
                .getStorageManager().getDefaultInterval();
        boolean enableLoop = CustomApplication.getInstance()
                .getStorageManager().isLoopEnabled();

        pagerAdapter = new ImageViewPagerAdapter(this, mediaItems,
                this.getResources().getColor(R.color.list_bg_white),
                enableLoop, defaultInterval);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        Bundle localBundle = getIntent().getExtras();
        int startIndex = localBundle.getInt("current_image_index");
        // start index
        if (startIndex < 0) {
            startIndex = 0;
        }
        viewPager.setCurrentItem(startIndex);
        currentIndex = startIndex;
        updateTitle();

        // Deletion runs only after the user confirms this dialog, which the delete button opens.
        this.deleteDialog = ConfirmDialogFactory.createDeleteDialog(
                this, new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deleteCurrent();
                    }
                });
    }

    /**
     * Items keep the order of the dates the repository returns, and within each date the order of
     * getItems.
     */
    public List<MediaItem> loadImages() {
        List<MediaItem> images = new ArrayList<MediaItem>();
        List<String> dates = ImageRepository.getInstance().getDates();
        for (String date : dates) {
            images.addAll(ImageRepository.getInstance().getItems(date));
        }
        return images;
    }

    private void recordTouchTime() {
        this.lastTouchTime = Calendar.getInstance().getTimeInMillis();
    }

    private void shareCurrent() {
        Uri shareUri = null;
        MediaItem item = mediaItems.get(currentIndex);
        // A URI is built only for an item with a non-empty path. Without one, nothing is shared.
        if (item != null && !TextUtils.isEmpty(item.getPath())) {
            shareUri = MediaFileProvider.getUri(item.getPath());
        }

        if (shareUri != null) {
            Intent shareIntent = new Intent(
                    android.content.Intent.ACTION_SEND);
            if (item.getType() == MediaItem.MediaType.PICTURE) {
                shareIntent.setType("image/*");
            } else {
                shareIntent.setType("application/octet-stream");
            }
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, shareUri);
            shareIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);
        }
    }

    private void showBars() {
        navigationBar.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        controlsHidden = false;
        pagerAdapter.setBackgroundColor(getResources().getColor(
                R.color.list_bg_white));
    }

    /**
     * start local player
     */
    private void startLocalPlayer(String filePath, int currentIndex) {
        Intent intent = null;
        Bundle bundle = new Bundle();
        bundle.putString("file_path", filePath);
        // The player gets a one-based position and the total. For example, index 0 of 5 items
        // sends 1 and 5.
        bundle.putInt("current_index", currentIndex + 1);
        bundle.putInt("all_count", mediaItems.size());
        intent = new Intent(ImagesViewActivity.this,
                LocalPlayActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);

        // This viewer finishes once the player has been started.
        this.finish();
    }

    private void toggleBars() {
        if (controlsHidden) {
            showBars();
        } else {
            hideBars();
        }
    }

    private void updateTitle() {
        // For example, index 2 of 12 items shows "3/12".
        String title = String.format(Locale.getDefault(), "%d/%d",
                currentIndex + 1, mediaItems.size());
        titleView.setText(title);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on the activity, including ones a button consumes, resets the idle timer
        // before normal dispatch.
        recordTouchTime();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        // The back and delete buttons are matched by id, the share button by reference. Clicks
        // from any other view do nothing.
        if (backButton.getId() == view.getId()) {
            exit();
        } else if (deleteButton.getId() == view.getId()) {
            this.deleteDialog.show();
        } else if (view == shareButton) {
            shareCurrent();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The bar size and fullscreen flags are reapplied when the orientation changes without the
        // activity being recreated.
        applyOrientation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initPager needs the bound views, and bindListeners needs the adapter
        // that initPager creates.
        setContentView(R.layout.images_view_activity);
        bindViews();
        initPager();
        bindListeners();
        ActivityRegistry.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityRegistry.getInstance().removeActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The touch time is reset on each start, so bars are not hidden at once when the activity
        // returns after a long stop.
        applyOrientation();
        recordTouchTime();
        idleTask = new IdleTask();
        // Runs on the thread pool rather than the default serial executor, because the looping
        // task would otherwise block later AsyncTasks queued there.
        idleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onStop() {
        // The task is cancelled and dropped here, and onStart creates a new one next time.
        this.idleTask.cancel(false);
        this.idleTask = null;
        super.onStop();
    }
}
