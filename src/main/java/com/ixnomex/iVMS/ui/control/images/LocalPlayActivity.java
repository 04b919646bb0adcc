/*
 * Plays one local media file into a SurfaceView through a PlaybackManager, with a navigation bar,
 * a progress bar and a toolbar for play/pause, capture and sound. onCreate reads the one-based
 * index, the total count and the file path from the intent extras, and onResume posts
 * startPlayback. On success, startPlayback starts a ProgressTask that calls updateProgress on the
 * main thread every 200 ms; updateProgress refreshes the played time and seek bar and hides the
 * controls after ten seconds without a touch. Playback that the activity pauses itself, on onPause
 * or screen off, is flagged in pausedWhilePlaying and resumed on onResume or screen on. The back
 * key, the back button and the playback-finished callback all open ImagesViewActivity and finish
 * this activity.
 */
package com.ixnomex.iVMS.ui.control.images;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.ActivityRegistry;
import com.ixnomex.iVMS.business.display.surface.SurfaceManager;
import com.ixnomex.iVMS.business.playback.PlaybackManager;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.data.media.ImageRepository;
import com.ixnomex.iVMS.entity.MediaItem;
import com.ixnomex.iVMS.ui.control.liveview.ScreenReceiver;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * The activity is its own click, animation-end and seek-bar listener, so every widget event
 * arrives in the overridden methods at the end of the class.
 */
public class LocalPlayActivity extends Activity implements View.OnClickListener, Animation.AnimationListener, SeekBar.OnSeekBarChangeListener{

    /**
     * Created in onCreate and used only by onResume, to run the first startPlayback 20 ms later on
     * the main thread.
     */
    private Handler handler;

    RelativeLayout playWindowLayout;

    private Button backButton;// 返回按钮
    private TextView titleTextView;// 导航栏标题

    private TextView playedTimeTextView;// 已播放时长
    private TextView totalTimeTextView;// 总时长
    private SeekBar progressSeekBar;// 进度条
    private SurfaceView surfaceView;// 播放窗口
    private ImageView flashImageView;
    private RelativeLayout rootLayout;//主布局
    private RelativeLayout navigationBarLayout;//导航栏布局
    private LinearLayout progressLayout;//进度条布局
    private LinearLayout toolbarLayout;//播放控制布局
    private Button startPlayButton;//开始播放按钮
    private Button playPauseButton;// 播放暂停按钮
    private Button captureButton;// 抓拍按钮
    private Button soundButton;// 音频开关按钮

    private LinearLayout toolbarBlankLeftLayout;//竖屏时，播放按钮左边空白区域
    private LinearLayout toolbarBlankRightLayout;//竖屏时，播放按钮右边空白区域
    private String filePath;// 要播放的文件路径

    private int navigationBarHeight;//导航栏高度

    /**
     * Written only by hideControls and showControls; read by toggleControls and by the auto-hide
     * check in updateProgress.
     */
    private boolean controlsHidden = false;// 当前是否隐藏了控制按钮
    /**
     * True while the user drags the seek bar, from onStartTrackingTouch until the end of
     * onStopTrackingTouch, so updateProgress does not move the thumb under the finger.
     */
    private boolean userSeeking = false;// 当前是否正在寻播放位置
    private PlaybackManager playbackManager = new PlaybackManager();// 负责解码播放等工作
    /**
     * Set only when the activity pauses playback itself (onPause, screen off), so only those
     * pauses are resumed automatically; a pause from the play/pause button leaves it false and
     * stays paused.
     */
    private boolean pausedWhilePlaying = false;// 暂停播放
    /**
     * Guards against overlapping captures: set in capture before the CaptureTask starts and
     * cleared in its onPostExecute, whether or not the capture succeeded.
     */
    private boolean capturing = false;// 抓拍中
    /**
     * Fades from fully opaque to transparent; onCreate sets its length to 300 ms, and the start
     * and end callbacks show and then hide flashImageView.
     */
    private final Animation flashAnimation = new AlphaAnimation(1.0F, 0.0F); // 抓拍动画
    /**
     * One player reused for every capture sound; playFlashSound resets it before each use.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer(); //媒体播放器
    /**
     * Starts at 1, not 0, so the seek fraction progress / duration in onStopTrackingTouch is a
     * finite number until startPlayback stores the real total time; it is also the seek bar
     * maximum.
     */
    private int duration = 1;// 播放总时长
    /**
     * One-based position of this file in the image browsing order; openImagesView subtracts 1
     * before passing it on.
     */
    private int currentIndex;// 当前图片索引
    private int allCount;// 总图片数目

    /**
     * Wall-clock milliseconds of the last touch, refreshed by dispatchTouchEvent and at creation;
     * updateProgress measures the ten-second idle time from it.
     */
    private long lastTouchTime;// 上次触摸屏幕的时间
    private ProgressTask progressTask;// 每隔200毫秒更新控件UI（进度条和时间）
    /**
     * Registered in bindListeners and unregistered in onDestroy; it runs on the main thread, like
     * the other callers of the playback methods.
     */
    private final ScreenReceiver screenReceiver = new ScreenReceiver() {// 灭屏时暂停，亮屏后继续播放
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pauses only if the file is actually playing and sets the flag. Screen on then
            // resumes only that pause, never a pause the user made.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && PlaybackManager.STATE_PLAYING == playbackManager.getState()) {
                pausePlayback();
                pausedWhilePlaying = true;
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && pausedWhilePlaying) {
                resumePlayback();
                pausedWhilePlaying = false;
            }
        }
    };

    /**
     * Splits a count of seconds into zero-padded hours, minutes and seconds; e.g. 3725 gives
     * 3725/3600 = 1, 125/60 = 2, 3725%60 = 5, so "01:02:05". Hours are not capped, so 360000 gives
     * "100:00:00".
     */
    private String formatTime(long seconds) {
        int hours = (int) (seconds / 3600L);
        int minutes = (int) (seconds % 3600L / 60L);
        int remainingSeconds = (int) (seconds % 60L);
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, remainingSeconds);
    }

    private void updateLastTouchTime() {
        lastTouchTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * The selected state changes only when PlaybackManager reports that enabling or disabling
     * sound succeeded, so the button keeps matching the real sound state.
     */
    private void toggleSound(boolean isBtnClick) {
        if (soundButton.isSelected()) {
            if (playbackManager.disableSound()) {
                soundButton.setSelected(false);
            }
        } else if (playbackManager.enableSound()) {
            soundButton.setSelected(true);
        }
    }

    /**
     * Must run after setContentView, and after onCreate has read currentIndex and allCount,
     * because it writes them into the title as "current/total", e.g. "3/12".
     */
    private void findViews() {
        backButton = (Button) findViewById(R.id.localplay_back_btn);
        titleTextView = (TextView) findViewById(R.id.localplay_navigationbar_title);
        playedTimeTextView = (TextView) findViewById(R.id.localplay_played_time_textview);
        totalTimeTextView = (TextView) findViewById(R.id.localplay_total_time_textview);
        progressSeekBar = (SeekBar) findViewById(R.id.localplay_progress_seekbar);
        rootLayout = (RelativeLayout) findViewById(R.id.localplay_root_layout);
        surfaceView = (SurfaceView) findViewById(R.id.localplay_surfaceview);
        flashImageView = (ImageView) findViewById(R.id.localplay_flash_imageview);
        startPlayButton = (Button) findViewById(R.id.localplay_startplaybtn);
        playPauseButton = (Button) findViewById(R.id.localplay_play_pause_btn);
        captureButton = (Button) findViewById(R.id.localplay_capture_btn);
        soundButton = (Button) findViewById(R.id.localplay_sound_btn);
        navigationBarLayout = (RelativeLayout) findViewById(R.id.localplay_navigationbar_layout);
        progressLayout = (LinearLayout) findViewById(R.id.localplay_progress_layout);
        toolbarLayout = (LinearLayout) findViewById(R.id.localplay_toolbar_layout);
        playWindowLayout = (RelativeLayout) findViewById(R.id.localplay_playwindow_layout);
        toolbarBlankLeftLayout = (LinearLayout) findViewById(R.id.localplay_toolbar_blank_layout_left);
        toolbarBlankRightLayout = (LinearLayout) findViewById(R.id.localplay_toolbar_blank_layout_right);
        // 设置导航栏标题上的数字
        String dateTitle = String.format(Locale.getDefault(), "%d/%d", currentIndex, allCount);//当前索引，总数量
        titleTextView.setText(dateTitle);
        // Saves the nav bar height declared in its layout params; updateLayoutForOrientation
        // halves or restores the height from this saved value, so repeated rotations never shrink
        // it step by step.
        navigationBarHeight = ((RelativeLayout.LayoutParams)navigationBarLayout.getLayoutParams()).height;
}

    /**
     * Called once from onCreate. The screen receiver registered here must be matched by the
     * unregisterReceiver in onDestroy. The playback-finished callback leads through
     * onPlayerCallback back to the image view.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        startPlayButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(this);
        flashAnimation.setAnimationListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
        playbackManager.setPlaybackListener(new PlaybackManager.PlaybackListener() {
            @Override
            public void onPlaybackFinished() {
                onPlayerCallback();
            }
        });
    }
    /**
     * 根据横竖屏设置布局
     */
    private void updateLayoutForOrientation(){
        // Landscape gives a fullscreen window, a half-height nav bar with no back button, a play
        // window that fills the parent and the progress bar under the nav bar. The toolbar spacers
        // become INVISIBLE, so they still take up space.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            ((RelativeLayout.LayoutParams) navigationBarLayout.getLayoutParams()).height = navigationBarHeight/2;
            backButton.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams)progressLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.localplay_navigationbar_layout);
            RelativeLayout.LayoutParams playWindowLayoutLayoutParams = (RelativeLayout.LayoutParams)playWindowLayout.getLayoutParams();
            playWindowLayoutLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playWindowLayoutLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playWindowLayout.setLayoutParams(playWindowLayoutLayoutParams);
            toolbarBlankLeftLayout.setVisibility(View.INVISIBLE);
            toolbarBlankRightLayout.setVisibility(View.INVISIBLE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);//取消全屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((RelativeLayout.LayoutParams) navigationBarLayout.getLayoutParams()).height = navigationBarHeight;
            backButton.setVisibility(View.VISIBLE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            RelativeLayout.LayoutParams playWindowLayoutLayoutParams = (RelativeLayout.LayoutParams)playWindowLayout.getLayoutParams();
            playWindowLayoutLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // A 4:3 play window sized from the screen width; e.g. a 1080 px wide screen gives 1080
            // * 0.75 = 810 px of height.
            playWindowLayoutLayoutParams.height = (int)(outMetrics.widthPixels * 0.75F);
            playWindowLayout.setLayoutParams(playWindowLayoutLayoutParams);
            ((RelativeLayout.LayoutParams)progressLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.localplay_playwindow_layout);
            // In portrait the spacers are GONE, so they take up no space, unlike the INVISIBLE
            // spacers in landscape.
            toolbarBlankLeftLayout.setVisibility(View.GONE);
            toolbarBlankRightLayout.setVisibility(View.GONE);
        }
    }
    /**
     * 点击返回按钮时跳转到图片详情页面
     */
    private void goBack() {
        openImagesView();
    }

    /**
     * 点击播放开始按钮
     */
    private void onStartPlayClick() {
        // updatePlayButtons shows the start button only in the IDLE and PAUSED states, so this
        // either resumes a pause or starts from idle.
        if (PlaybackManager.STATE_PAUSED == playbackManager.getState()) {// 暂停后点击开始播放
            resumePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * 点击播放-暂停按钮
     */
    private void onPlayPauseClick() {
        // In IDLE the button does nothing; starting from idle is done by the start button or
        // onResume.
        if (PlaybackManager.STATE_PLAYING == playbackManager.getState()) {// 正在播放时点击暂停
            pausePlayback();
        } else if (PlaybackManager.STATE_PAUSED == playbackManager.getState()) {// 暂停时点击继续播放
            resumePlayback();
        }
    }

    /**
     * 抓拍并异步保存 点击抓拍按钮时回调
     */
    private void capture() {
        // The checks run in order: an unsupported surface shows a toast, an idle player or a
        // capture already running is ignored. Only then is the flag set and the task started, so a
        // second tap before onPostExecute is dropped.
        if (surfaceView != null &&  SurfaceManager.getInstance().isCaptureUnsupported(surfaceView)) {
            // 不支持抓拍和电子放大
            CustomToast.show(this, R.string.kNotSupportCaptureAndEnlargeAndFisheye, Toast.LENGTH_SHORT);
            return;
        }
        // 没在播放则无法抓拍
        if (playbackManager.getState() == PlaybackManager.STATE_IDLE) {
            return;
        }
        // 正在抓拍中
        if (capturing) {
            return;
        }
        capturing = true;
        new CaptureTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);// 异步保存截图
        // The flash and the shutter sound start at once on the main thread, whatever the
        // background capture later returns.
        flashImageView.startAnimation(flashAnimation);// 启动抓拍动画
        playFlashSound();// 播放抓拍声音
    }

    /**
     * 点击屏幕时切换控件的显示/隐藏
     */
    private void toggleControls() {
        if (!controlsHidden) {
            hideControls();
        } else {
            showControls();
        }
    }
    /**
     * 显示控件
     */
    private void showControls() {
        // Also restores the white background that hideControls replaced with black.
        navigationBarLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        toolbarLayout.setVisibility(View.VISIBLE);
        controlsHidden = false;
        rootLayout.setBackgroundColor(getResources().getColor(R.color.list_bg_white));
    }
    /**
     * 隐藏控件
     */
    private void hideControls() {
        navigationBarLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        toolbarLayout.setVisibility(View.GONE);
        controlsHidden = true;
        rootLayout.setBackgroundColor(getResources().getColor(R.color.black));
    }

    /**
     * 初始化并开始播放
     *
     * @return boolean 是否开始成功
     */
    private boolean startPlayback() {
        // On failure it shows a toast and returns false; onResume then leaves for the image view.
        // On success it syncs the sound button, uses the total time for both the label and the
        // seek bar maximum, and starts a new ProgressTask.
        boolean ok;
        if (!playbackManager.startPlay(filePath, surfaceView.getHolder())) {// 播放失败
            Toast.makeText(LocalPlayActivity.this, R.string.kPlayFail, Toast.LENGTH_SHORT).show();
            ok = false;
        } else {// 播放成功
            ok = true;
            if (soundButton != null) {
                boolean soundEnabled = playbackManager.isSoundEnabled();
                soundButton.setSelected(soundEnabled);
            }
            duration = (int) playbackManager.getTotalTime();
            totalTimeTextView.setText(formatTime(duration));
            progressSeekBar.setMax(duration);
            updatePlayButtons();
            // A new task for each successful start; stopPlayback cancels it and drops the
            // reference.
            progressTask = new ProgressTask();
            progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return ok;
    }

    /**
     * 停止播放
     */
    private void stopPlayback() {
        if (progressTask != null) {
            // cancel(false) does not interrupt the sleeping worker; the loop notices the flag
            // after the current sleep of at most 200 ms and ends without publishing again.
            progressTask.cancel(false);
            progressTask = null;
        }
        if (playbackManager.getState() != PlaybackManager.STATE_IDLE) {
            playbackManager.stopPlay();
            updatePlayButtons();
        }
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        // The buttons are refreshed only when the manager reports that the state changed.
        if (playbackManager.pause()) {
            updatePlayButtons();
        }
    }

    /**
     * 暂停后继续播放
     */
    private void resumePlayback() {
        if (playbackManager.resume()) {
            updatePlayButtons();
        }
    }

    /**
     * 根据播放状态更新按钮的显示
     */
    private void updatePlayButtons() {
        // A selected play/pause button means paused. PAUSED keeps the time labels visible from the
        // playing state, while IDLE hides them.
        switch (playbackManager.getState()) {
            case PlaybackManager.STATE_IDLE:// 空闲
                startPlayButton.setVisibility(View.VISIBLE);
                playedTimeTextView.setVisibility(View.INVISIBLE);
                totalTimeTextView.setVisibility(View.INVISIBLE);
                playPauseButton.setSelected(false);
                break;
            case PlaybackManager.STATE_PAUSED:// 暂停
                startPlayButton.setVisibility(View.VISIBLE);
                playPauseButton.setSelected(true);
                break;
            case PlaybackManager.STATE_PLAYING:// 正在回放
                startPlayButton.setVisibility(View.INVISIBLE);
                playedTimeTextView.setVisibility(View.VISIBLE);
                totalTimeTextView.setVisibility(View.VISIBLE);
                playPauseButton.setSelected(false);
                break;
        }
    }

    /**
     * Runs on the main thread from ProgressTask every 200 ms. The played time changes only while
     * playing, and the thumb stays still during a drag. The auto-hide check also runs while
     * paused; e.g. a last touch at t = 0 hides the controls on the first tick at or after 10000
     * ms.
     */
    private void updateProgress() {
        int progress;
        if (PlaybackManager.STATE_PLAYING == playbackManager.getState()) {// 正在回放
            progress = playbackManager.getPlayedTime();
            playedTimeTextView.setText(formatTime(progress));
            if (!userSeeking) {
                progressSeekBar.setProgress(progress);
            }
        }
        if (!controlsHidden) {
            long now = Calendar.getInstance().getTimeInMillis();
            if (now - lastTouchTime >= 10000L) {// 超过十秒未触摸，则隐藏控件
                hideControls();
            }
        }
    }

    /**
     * 播放完毕时也会回调
     */
    private void onPlayerCallback() {
        // Reached through the PlaybackManager listener set in bindListeners when playback reaches
        // its end.
        openImagesView();
    }

    /**
     * 播放抓拍声音
     */
    private void playFlashSound() {
        try {
            // Resetting first returns the player to the idle state, so setDataSource is accepted
            // again on the second and later captures.
            mediaPlayer.reset();
            AssetFileDescriptor descriptor = getResources().openRawResourceFd(R.raw.paizhao);
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 打开图片资讯界面
     */
    private void openImagesView() {
        Bundle bundle = new Bundle();
        // Converts the one-based index to the zero-based one ImagesViewActivity reads; e.g. 3
        // becomes 2.
        bundle.putInt("current_image_index",currentIndex-1);//图片索引从0开始
        Intent intent = new Intent(this, ImagesViewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing leads to onDestroy, which stops playback and unregisters the screen receiver.
        LocalPlayActivity.this.finish();
    }

    /**
     * 异步保存截图任务
     */
    private class CaptureTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a pool thread. The repository is reloaded only after a successful capture,
            // so the new image is counted by onPostExecute.
            boolean ok = playbackManager.capture();
            if (ok) {
                ImageRepository.getInstance().reload();
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean success) {// 异步抓拍完成
            capturing = false;
            // Walks the repository in date order and counts every item, keeping the one-based
            // position whose path equals filePath. E.g. dates with 2 and 3 items, file second in
            // the second date: currentIndex = 4, allCount = 5. If no path matches, currentIndex
            // keeps its old value.
            if (success) {// 按图片浏览的顺序重新找到录像的位置（从1开始）和总数
                allCount = 0;
                for (String date : ImageRepository.getInstance().getDates()) {
                    for (MediaItem item : ImageRepository.getInstance().getItems(date)) {
                        allCount++;
                        if (item.getPath().equals(filePath)) {
                            currentIndex = allCount;
                        }
                    }
                }
                // 设置导航栏标题上的数字
                String dateTitle = String.format(Locale.getDefault(), "%d/%d", currentIndex, allCount);//当前索引，总数量
                titleTextView.setText(dateTitle);
            }
        }
    }

    /**
     * 每隔200毫秒更新控件UI（进度条和时间）异步任务
     */
    private class ProgressTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Sleeps first, then publishes, so the first UI update comes about 200 ms after
            // playback starts; an interrupted sleep just goes on to the next check.
            while (!isCancelled()) {
                try {
                    Thread.sleep(200L);// 让线程睡眠200毫秒，下次更新进度
                } catch (InterruptedException ignored) {
                }
                // Checking again after the sleep keeps a cancelled task from publishing one more
                // update after stopPlayback.
                if (isCancelled()) {
                    return null;
                }
                publishProgress();// 触发回调主线程onProgressUpdate()，继续更新进度
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            updateProgress();// 更新进度UI
        }
    }
    /*
     Overridden Methods
      */

    /**
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Events are matched by view id; a tap on the root layout, outside the child buttons,
        // toggles the controls.
        if (backButton.getId() == view.getId()) {// 返回按钮
            goBack();
        } else if (startPlayButton.getId() == view.getId()) {// 开始播放按钮
            onStartPlayClick();
        } else if (playPauseButton.getId() == view.getId()) {// 播放暂停按钮被点击
            onPlayPauseClick();
        } else if (captureButton.getId() == view.getId()) {// 抓拍按钮
            capture();
        } else if (soundButton.getId() == view.getId()) {// 音频开关按钮
            toggleSound(false);
        }else if(rootLayout.getId() == view.getId()){//主布局被点击
            toggleControls();
        }
    }

    /**
     * android.app.Activity#onConfigurationChanged(android.content.res.
     * Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs when the activity handles a rotation itself instead of being recreated; the flags
        // and the progress rule set here are then set again by updateLayoutForOrientation.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏全屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            ((RelativeLayout.LayoutParams)progressLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.localplay_navigationbar_layout);
        } else {// 竖屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);//取消全屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((RelativeLayout.LayoutParams)progressLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.localplay_playwindow_layout);
        }
        updateLayoutForOrientation();
    }

    /**
     * android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localplay_activity);
        // 获取传递过来的值
        Intent intent = getIntent();
        // The launching intent must carry extras: getExtras() returns null without them, and the
        // next line would then throw.
        Bundle bundle = intent.getExtras();
        currentIndex = bundle.getInt("current_index");//当前图片索引，不是从0开始
        allCount = bundle.getInt("all_count");//图片的总数量
        // The extras are read before findViews because findViews writes the title from
        // currentIndex and allCount.
        filePath = bundle.getString("file_path");//要播放的文件路径
        flashAnimation.setDuration(300L);// 抓拍动画300ms
        handler = new Handler();
        findViews();
        bindListeners();
        // Starts the ten-second auto-hide countdown at creation, before any touch.
        updateLastTouchTime();
        ActivityRegistry.getInstance().addActivity(this);
    }

    /**
     * android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Playback and its ProgressTask are stopped before the receiver is unregistered and the
        // activity leaves the registry.
        if (playbackManager.getState() != PlaybackManager.STATE_IDLE) {
            stopPlayback();
            pausedWhilePlaying = false;
        }
        unregisterReceiver(screenReceiver);
        super.onDestroy();
        ActivityRegistry.getInstance().removeActivity(this);
    }

    /**
     * android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        // Back is consumed and leaves through openImagesView, the same as the back button.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            openImagesView();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // Only real playback is paused and flagged, so onResume resumes just this pause.
        if (PlaybackManager.STATE_PLAYING == playbackManager.getState()) {
            pausePlayback();
            pausedWhilePlaying = true;
        }
        super.onPause();
    }

    /**
     * android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // In IDLE (first show) playback starts 20 ms later on the main thread, and a failed start
        // leaves for the image view; otherwise only a pause made by onPause or screen off is
        // resumed.
        if (playbackManager.getState() == PlaybackManager.STATE_IDLE) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!startPlayback()) {
                        openImagesView();
                    }
                }
            }, 20L);
        } else if (pausedWhilePlaying) {
            resumePlayback();
            pausedWhilePlaying = false;
        }
    }

    /**
     * android.app.Activity#onStart()
     * 根据横竖屏更新布局
     */
    @Override
    public void onStart() {
        super.onStart();
        // Applies the orientation layout on every start, before onResume begins playback.
        updateLayoutForOrientation();
    }

    /**
     * android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation
     * .Animation)
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        flashImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.
     * animation.Animation)
     */
    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation
     * .Animation)
     */
    @Override
    public void onAnimationStart(Animation animation) {
        flashImageView.setVisibility(View.VISIBLE);
    }

    /**
     * android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android
     * .widget.SeekBar, int, boolean)
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android
     * .widget.SeekBar)
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        userSeeking = true;
    }

    /**
     * android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android .widget.SeekBar)
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = progressSeekBar.getProgress();
        // Converts the thumb position into a fraction of the total; e.g. 30 of a duration of 120
        // seeks to 0.25.
        playbackManager.seekTo(progress * 1.0 / duration);
        try {
            // Blocks the main thread for 400 ms after the seek; userSeeking is cleared only
            // afterwards, and then updateProgress moves the thumb again.
            Thread.sleep(400L);
        } catch (InterruptedException e1) {
        }
        userSeeking = false;
    }

    /**
     * 触摸屏幕时回调
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs before any child view gets the event, so every touch, including taps the buttons
        // consume, resets the auto-hide timer.
        updateLastTouchTime();
        return super.dispatchTouchEvent(event);
    }

    /**
     * android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
}
