package com.ixnomex.iVMS.ui.control.ezviz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.hikvision.shipin7sdk.EzvizCloud;
import com.ixnomex.iVMS.Host;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.login.LoginManager;
import com.ixnomex.iVMS.ui.control.main.BaseFragment;
import com.ixnomex.iVMS.ui.control.main.RootActivity;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the EZVIZ screens as their user does: the cloud tab, the screens it starts and their results. */
public final class Cloud {
	/** the last intent that open() started */
	public static Intent started;
	/**
	 * The tab's controller is kept so back() can run its lifecycle around a result.
	 */
	private static ActivityController<RootActivity> root;

	private Cloud() {
	}

	/** A fresh cloud (as ezviz-cloud.properties holds it) and no one logged in. */
	public static void reset() throws Exception {
		// Clearing the singleton by reflection makes the next getInstance() build a new cloud.
		Field f = EzvizCloud.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
		LoginManager.getInstance().logout(false);
	}

	public static RootActivity cloudTab() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class)
				.putExtra("switch_to_fragment", BaseFragment.FRAGMENT_EZVIZ);
		root = Robolectric.buildActivity(RootActivity.class, intent).setup();
		// The idle lets the tab finish what it posts while starting.
		Host.idle(200);
		return root.get();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) throws Exception {
		click(a.findViewById(id));
	}

	public static void click(View v) throws Exception {
		v.performClick();
		// Every click idles 300 ms, so work posted by the click runs before the next check.
		Host.idle(300);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void login(RootActivity root, String user, String password) throws Exception {
		type(root, R.id.ce_ezviz_login_user, user);
		type(root, R.id.ce_ezviz_login_pwd, password);
		click(root, R.id.btn_ezviz_login);
		Host.idle(300);
	}

	/** Starts the activity that `from` started last. */
	public static Activity open(Activity from) throws Exception {
		started = shadowOf(from).getNextStartedActivity();
		// This only works for intents with an explicit component.
		Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	/** Hands the result of the finished `child`, started by `intent`, back to `parent` (the tab restarts first, as it was covered). */
	public static void back(Activity parent, Intent intent, Activity child) throws Exception {
		// cloudTab() must have been called first. A covered tab is stopped, then restarted and
		// started before it gets the result, and resumed after it, the order Android delivers a
		// result in.
		if (parent == root.get()) {
			root.pause().stop().restart().start();
		}
		shadowOf(parent).receiveResult(intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		if (parent == root.get()) {
			root.resume();
		}
		Host.idle(200);
	}

	public static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// This returns null once the latest dialog is dismissed. Some alert dialog must have been
		// created before it is called.
		return dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
	}

	public static void confirmDialog() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(300);
	}
}
