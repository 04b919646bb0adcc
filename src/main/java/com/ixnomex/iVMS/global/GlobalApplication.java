package com.ixnomex.iVMS.global;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.opengl.EGL14;
import android.os.Handler;
import android.util.Log;

import com.ixnomex.iVMS.info.InfoManager;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * An Application subclass that acts as a process-wide store for layout measurements, device flags
 * and a few shared services. onCreate first asks EGL for the largest pbuffer width and height and
 * then publishes the instance, so getInstance returns null until onCreate has finished. Most
 * members are plain setter and getter pairs. Their values are whatever a caller last stored, or 0,
 * false or null if nothing was set. InfoManager and ConnectivityManager are created on first
 * request and cached.
 */
public class GlobalApplication extends Application {

    private static final String TAG = "GlobalApplication";
    public static final float MAX_ZOOM_IN_SCALE = 2.8F;
    private static GlobalApplication singleton;
    // window surface, renderable type EGL_OPENGL_ES2_BIT
    private static final int[] s_configAttribs = {EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};

    private InfoManager mInfoManager;
    private ConnectivityManager mConnectivityManager;
    private Handler mHandler;
    private boolean mIsTablet, mIsLandScape;
    private Rect mSkatePaddingRect, mLiveWindowPaddingRect, mControlBarPaddingRect;
    private int mAppHeight, mControlbarHeight, mTitlebarHeight, mScreenWidth, mAllLiveContainerHeight, mLiveWindowWidth, mLiveWindowHeight, mStatusBarHeight, mSurfaceViewFramePadding, mToolbarHeight, mWindowInfoHeight, mLandscapeControlWidth, mLandscapeControlHeight;
    private int mWindowSpace;

    private boolean mIsProcessRunning = false;

    /**
     * Starting values, which valuedEGLMaxScale overwrites in onCreate with what the chosen EGL
     * config reports.
     */
    private int mEGLMaxWidth = 1024;
    private int mEGLMaxHeight = 1024;

    public static GlobalApplication getInstance() {
        return singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The EGL probe runs before singleton is assigned, so if it throws, onCreate fails and
        // getInstance keeps returning null.
        valuedEGLMaxScale();

        // From here on, getInstance hands out this Application object to any caller in the
        // process.
        singleton = this;

    }

    public void setScreenWidth(int width) {
        this.mScreenWidth = width;
    }

    public int getScreenWidth() {
        return this.mScreenWidth;
    }

    public void setAppHeight(int height) {
        this.mAppHeight = height;
    }

    public int getAppHeight() {
        return this.mAppHeight;
    }

    public void setTitlebarHeight(int height) {
        this.mTitlebarHeight = height;
    }

    public int getTitlebarHeight() {
        return this.mTitlebarHeight;
    }

    public void setControlbarHeight(int height) {
        this.mControlbarHeight = height;
    }

    public int getControlbarHeight() {
        return this.mControlbarHeight;
    }

    public void setToolbarHeight(int height) {
        this.mToolbarHeight = height;
    }

    public int getToolbarHeight() {
        return this.mToolbarHeight;
    }

    public void setAllWindowContainerHeight(int height) {
        this.mAllLiveContainerHeight = height;
    }

    /**
     * Pairs with setAllWindowContainerHeight even though the names differ.
     */
    public int getmAllLiveContainerHeight() {
        return this.mAllLiveContainerHeight;
    }

    public void setLiveWindowWidth(int width) {
        this.mLiveWindowWidth = width;
    }

    public int getLiveWindowWidth() {
        return this.mLiveWindowWidth;
    }

    public void setLiveWindowHeight(int height) {
        this.mLiveWindowHeight = height;
    }

    public int getLiveWindowHeight() {
        return this.mLiveWindowHeight;
    }

    public void setWindowInfoHeight(int height) {
        this.mWindowInfoHeight = height;
    }

    public int getWindowInfoHeight() {
        return this.mWindowInfoHeight;
    }

    public void setLiveRect(Rect rect) {
        this.mLiveWindowPaddingRect = rect;
    }

    public Rect getLiveRect() {
        return this.mLiveWindowPaddingRect;
    }

    public void setControlBarRect(Rect rect) {
        this.mControlBarPaddingRect = rect;
    }

    public Rect getControlBarRect() {
        return this.mControlBarPaddingRect;
    }

    /**
     * Pairs with getSkateRect despite the different capitalisation.
     */
    public void SetSkateRect(Rect rect) {
        this.mSkatePaddingRect = rect;
    }

    public Rect getSkateRect() {
        return this.mSkatePaddingRect;
    }


    public void setIsTablet(boolean isTablet) {
        this.mIsTablet = isTablet;
    }

    public boolean isTablet() {
        return this.mIsTablet;
    }

    public void setStatusBarHeight(int height) {
        this.mStatusBarHeight = height;
    }

    public int getStatusBarHeight() {
        return this.mStatusBarHeight;
    }

    public void setSurfaceFramePadding(int space) {
        this.mSurfaceViewFramePadding = space;
    }

    public int getSurfaceFramePadding() {
        return this.mSurfaceViewFramePadding;
    }

    /**
     * Created once, on first call, with this Application passed as its context, then cached for
     * later calls.
     */
    public InfoManager getInfoManager() {
        if (mInfoManager == null) {
            mInfoManager = new InfoManager(this);
        }
        return this.mInfoManager;
    }

    public int getWindowSpace() {
        return this.mWindowSpace;
    }

    public void setWindowSpace(int space) {
        this.mWindowSpace = space;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public Handler getHandler() {
        return this.mHandler;
    }

    public void setIsLandScape(boolean isLandScape) {
        this.mIsLandScape = isLandScape;
    }

    public boolean isLandScape() {
        return this.mIsLandScape;
    }

    public void setLandscapeControlWidth(int width) {
        this.mLandscapeControlWidth = width;
    }

    public int getLandscapeControlWidth() {
        return this.mLandscapeControlWidth;
    }

    public void setLandscapeControlHeight(int height) {
        this.mLandscapeControlHeight = height;
    }

    public void setProcessRunning(boolean isRunning) {
        this.mIsProcessRunning = isRunning;
    }

    public boolean isProcessRunning() {
        return this.mIsProcessRunning;
    }

    public int getLandscapeControlHeight() {
        return this.mLandscapeControlHeight;
    }

    /**
     * Looked up from the system service on first call and cached for later calls.
     */
    public ConnectivityManager getConnectivityManager() {
        if (mConnectivityManager == null) {
            mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return this.mConnectivityManager;
    }

    public int getMaxEGLWidth() {
        return this.mEGLMaxWidth;
    }

    public int getMaxEGLHeight() {
        return this.mEGLMaxHeight;
    }

    /**
     * Uses the standard two-pass eglChooseConfig pattern: the first call passes a null array to
     * get only the count, and the second fills an array of that size. The first matching config is
     * then asked for its pbuffer size limits.
     */
    private void valuedEGLMaxScale() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        // version receives the EGL major and minor numbers; nothing after this reads them.
        egl.eglInitialize(display, version);

        int[] num_config = new int[1];
        egl.eglChooseConfig(display, s_configAttribs, null, 0, num_config);
        // If no config matches, num_config[0] is 0, the array is empty and configs[0] throws
        // ArrayIndexOutOfBoundsException.
        EGLConfig[] configs = new EGLConfig[num_config[0]];
        egl.eglChooseConfig(display, s_configAttribs, configs, num_config[0], num_config);
        EGLConfig config = configs[0];
        int[] maxSize = new int[1];
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_MAX_PBUFFER_WIDTH, maxSize);
        mEGLMaxWidth = maxSize[0];
        Log.i(TAG, "EGL_MAX_PBUFFER_WIDTH:" + maxSize[0]);
        // The same one-element buffer is reused, so the width must be copied into mEGLMaxWidth
        // before this call overwrites it with the height.
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_MAX_PBUFFER_HEIGHT, maxSize);
        mEGLMaxHeight = maxSize[0];
        Log.i(TAG, "EGL_MAX_PBUFFER_HEIGHT:" + maxSize[0]);
    }
}
