/*
 * Drives the device configuration screen the way a user reaches it. A simulated device is stored
 * and opened in the device info screen, and its configure button starts LocalDeviceConfigActivity.
 * The first test checks the web page that screen loads and calls its JavaScript bridge, named App,
 * directly. The second checks that a device whose login fails shows a dialog and closes the
 * screen.
 */
package com.ixnomex.iVMS.ui.control.devices.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.HostRunner;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.Screens;
import com.ixnomex.iVMS.ui.control.devices.LocalDeviceInfoActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(HostRunner.class)
public class LocalDeviceConfigActivityTest {

	/**
	 * Screens.reset clears earlier state before the device on port 8000 is stored. The password
	 * set here decides the outcome: "12345" logs in, while "wrong" ends in the error dialog. The
	 * idle after the click lets the screen's login and page load finish before the caller inspects
	 * it.
	 */
	private static LocalDeviceConfigActivity open(String password) throws Exception {
		Screens.reset();
		DeviceInfo dvr = Screens.store("dvr", 8000);
		dvr.setPassword(password);
		LocalDeviceInfoActivity.setDeviceInfo(dvr);
		LocalDeviceInfoActivity info = Robolectric.buildActivity(LocalDeviceInfoActivity.class,
				new Intent().putExtra("device_action_key", 1)).setup().get();
		info.findViewById(R.id.local_device_config_button).performClick();
		LocalDeviceConfigActivity config = Screens.next(LocalDeviceConfigActivity.class);
		Host.idle(500);
		return config;
	}

	@Test
	public void thePageIsLoadedAndItsCallsToAppAreAnswered() throws Exception {
		LocalDeviceConfigActivity config = open("12345");
		ShadowWebView web = shadowOf((WebView) config.findViewById(R.id.local_device_config_webview));
		assertEquals("file:///android_asset/webs/index.html", web.getLastLoadedUrl());
		JavaScriptinterface app = (JavaScriptinterface) web.getJavascriptInterface("App");

		app.getInfo();
		Host.idle(100);
		// Each bridge call answers by loading a javascript: URL, so the last loaded URL is the
		// reply to check. getInfo replies through webSetInfo with the device data as JSON,
		// including the host 127.0.0.1. sendRequest echoes the request id together with a 200
		// status.
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:webSetInfo({"));
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("\"host\":\"127.0.0.1\""));
		app.sendRequest("{\"id\":\"1\",\"url\":\"/channels/1/name\",\"method\":\"GET\"}");
		Host.idle(100);
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:webRequest({\"id\":\"1\",\"statusCode\":200"));
		app.onFinish();
		Host.idle(100);
		// onFinish hides the wait spinner, and goBack(false) finishes the activity.
		assertEquals(View.GONE, config.findViewById(R.id.device_config_wait_progress_bar).getVisibility());
		app.goBack(false);
		assertTrue(config.isFinishing());

		// The bundled page must define every function the activity loads and call every bridge
		// method it exposes, or the two sides would not reach each other at run time.
		InputStream in = config.getAssets().open("webs/index.html");
		String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		for (String call : new String[] {"function webSetInfo", "function webRequest", "function webViewGoBack", "App.getInfo()",
				"App.onFinish()", "App.sendRequest(", "App.goBack("}) {
			assertTrue(call, page.contains(call));
		}
	}

	@Test
	public void aDeviceThatDoesNotLogInShowsTheErrorAndCloses() throws Exception {
		LocalDeviceConfigActivity config = open("wrong");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(config.isFinishing());
	}
}
