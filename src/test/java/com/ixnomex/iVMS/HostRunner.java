package com.ixnomex.iVMS;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric (the host) with the device's EGL driver: loads the stand-in stubs/native/egl_host.c
 * for the EGL classes that the host leaves native.
 */
public class HostRunner extends RobolectricTestRunner {

	static {
		// Runs once, before any test of a class on this runner. If egl_host cannot be found, they
		// all fail.
		System.loadLibrary("egl_host");
	}

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}
}
