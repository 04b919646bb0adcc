// Stand-in for the camera manager of the embedded zxing scanner demo (com.zijunlin.Zxing.Demo.a.c): a camera
// with no lens. a(Context) sets it up, a() is the one instance, a(SurfaceHolder) opens the camera for the
// preview surface, b() closes it. While it is open, a preview frame is the picture put in front of the camera
// with setScene (the host's stand-in for the scene the camera films), or none.
package com.zijunlin.Zxing.Demo.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class c {
	private static c sInstance = null;
	private static Bitmap sScene = null;

	private SurfaceHolder holder = null;

	public static void a(Context context) {
		if (null == sInstance) {
			sInstance = new c();
		}
	}

	public static c a() {
		return sInstance;
	}

	/** Puts a picture in front of the camera (null: nothing). */
	public static synchronized void setScene(Bitmap picture) {
		sScene = picture;
	}

	public synchronized void a(SurfaceHolder surfaceHolder) throws IOException {
		if (null == surfaceHolder) {
			throw new IOException("no preview surface");
		}
		holder = surfaceHolder;
	}

	public synchronized void b() {
		holder = null;
	}

	/** The current preview frame, null when the camera is closed or sees nothing. */
	public synchronized Bitmap getFrame() {
		synchronized (c.class) {
			return (null == holder) ? null : sScene;
		}
	}
}
