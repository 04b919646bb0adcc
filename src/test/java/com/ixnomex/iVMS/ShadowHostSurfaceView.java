package com.ixnomex.iVMS;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Host stand-in for the window manager's surfaces: under Robolectric a SurfaceView's holder has no surface,
 * where a device gives each shown SurfaceView a valid one for the player to draw on.
 */
@Implements(SurfaceView.class)
public class ShadowHostSurfaceView extends ShadowSurfaceView {

	/**
	 * One holder per view, so getHolder returns the same holder and surface on every call.
	 */
	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		// A surface on a SurfaceTexture that is not single-buffered. It is never released here.
		private final Surface surface = new Surface(new SurfaceTexture(false));

		@Override
		public Surface getSurface() {
			return surface;
		}
	};

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		// Replaces SurfaceView.getHolder for every view under this shadow.
		return holder;
	}
}
