// Stand-in for the camera manager of the embedded zxing scanner demo: a camera
// with no lens. init(Context) sets it up, get() is the one instance, openDriver(SurfaceHolder) opens the camera for the
// preview surface, closeDriver() closes it. While it is open, a preview frame is the picture put in front of the camera
// with setScene (the host's stand-in for the scene the camera films), or none.
package com.zijunlin.Zxing.Demo.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
	private static CameraManager sInstance = null;
	private static Bitmap sScene = null;

	private SurfaceHolder holder = null;

	public static void init(Context context) {
		if (null == sInstance) {
			sInstance = new CameraManager();
		}
	}

	public static CameraManager get() {
		return sInstance;
	}

	/** Puts a picture in front of the camera (null: nothing). */
	public static synchronized void setScene(Bitmap picture) {
		sScene = picture;
	}

	public synchronized void openDriver(SurfaceHolder surfaceHolder) throws IOException {
		if (null == surfaceHolder) {
			throw new IOException("no preview surface");
		}
		holder = surfaceHolder;
	}

	public synchronized void closeDriver() {
		holder = null;
	}

	/** The current preview frame, null when the camera is closed or sees nothing. */
	public synchronized Bitmap getFrame() {
		synchronized (CameraManager.class) {
			return (null == holder) ? null : sScene;
		}
	}
}
