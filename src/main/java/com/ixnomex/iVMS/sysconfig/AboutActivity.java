/*
 * Shows the About screen: app version and build date, an entry to the new-feature guide, a manual
 * update check and a feedback mail link. The update badge depends only on "update_version_code" in
 * the "system_config" preferences, which CheckUpdates writes when it finds a newer version. The
 * screen reloads that value in onStart and again when CheckUpdates calls back, so the badge
 * follows a check that finishes while the screen is open.
 */
package com.ixnomex.iVMS.sysconfig;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.BaseActivity;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.guide.GuideActivity;

/**
 * About activity
 * 
 * @ClassName: AboutActivity
 * 
 */
public class AboutActivity extends BaseActivity implements CheckUpdates.ICheckUpdateCallback {
	private static final String TAG = "AboutActivity";

	private RelativeLayout mNewFeatureButton = null;

	private RelativeLayout mCheckUpdateButton = null;

	private RelativeLayout mFeedbackButton = null;

	private TextView mVersionTextView = null;

	private TextView mUpdateTextView = null;

	private TextView mUpdateNewTextView = null;

	private boolean mHasNewVersion = false;

	/**
	 * The feedback row stays visible only when the running package name equals one of these two
	 * ids.
	 */
	private static final String IVMS = "com.ixnomex.iVMS";
	private static final String GUARDEXPERT = "com.mcu.GuardingExpert";

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		// findViews must run before setListener, which attaches listeners to the views it looks
		// up; initViews first sets up the base toolbar title and buttons.
		initViews();
		findViews();
		setListener();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		loadSysConfiguration();
		updateViewsStatus();
	}

	@Override
	public void onCheckUpdateCallback(int result, boolean hasNewVersion,
			int newVersionCode) {
		// CheckUpdates stores the new version code before calling back, so reloading from
		// preferences here sees it; the arguments themselves are not used.
		loadSysConfiguration();
		updateViewsStatus();
	}

	/**
	 * Initial views label
	 */
	private void initViews() {
		super.setTitle(R.string.about);
		super.setToolbarVisible(false);
		super.setUnderBarVisible(false);
		super.getLeftButton().setBackgroundResource(
				R.drawable.navigationbar_back_button_selector);
		super.getLeftButton().setText(R.string.live_back);
		this.setRightButtonVisibility(View.INVISIBLE);
	}

	/**
	 * Find views label
	 */
	private void findViews() {
		mNewFeatureButton = (RelativeLayout) findViewById(R.id.about_newfeature_button);
		mCheckUpdateButton = (RelativeLayout) findViewById(R.id.about_update_button);
		mFeedbackButton = (RelativeLayout) findViewById(R.id.about_feedback_button);
		mVersionTextView = (TextView) findViewById(R.id.about_version_text);
		mUpdateTextView = (TextView) findViewById(R.id.about_update_text);
		mUpdateNewTextView = (TextView) findViewById(R.id.about_update_new_text);
		// set version
		setVersionInfo();
		// set check update state
		if (!CheckUpdates.isUpdateQuerySupported(this)) {
			mCheckUpdateButton.setEnabled(false);
			mUpdateTextView.setEnabled(false);
		}
	}

	/**
	 * Set local version code
	 */
	private void setVersionInfo() {
		String version = GlobalApplication.getInstance().getResources()
				.getString(R.string.about_version_word);
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo = null;
		// Stays empty if the package lookup fails, so the label reads the version word, a blank,
		// then the build date in parentheses.
		String versionNumber = "";
		try {
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (null != packInfo) {
			versionNumber = packInfo.versionName;
		}
		String buildDate = GlobalApplication.getInstance().getResources()
				.getString(R.string.about_build_date);
		mVersionTextView.setText(version + " " + versionNumber + " ("
				+ buildDate + ")");
	}

	/**
	 * Set click listener action
	 */
	private void setListener() {
		super.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// new feature button
		mNewFeatureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("new_feature", true);
				intent.setClass(AboutActivity.this, GuideActivity.class);
				startActivity(intent);
			}
		});

		// check update button
		mCheckUpdateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckUpdates mCheckUpdates = new CheckUpdates(
						AboutActivity.this);
				// Foreground mode, so the progress dialog and result toasts appear, and this
				// activity receives the callback.
				mCheckUpdates
						.startCheckUpdatesTask(false, AboutActivity.this);
			}
		});

		// add listener for feedback mailbox
		mFeedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String address = "feedback@support.example";
				String subject = GlobalApplication.getInstance().getResources()
						.getString(R.string.about_feedback_mail_title);
				String body = "";
				// Builds a mailto URI with the localized subject and an empty body; ACTION_SENDTO
				// wrapped in a chooser lets the user pick a mail app.
				String content = "mailto:" + address + "?subject=" + subject
						+ "&body=" + body;
				Intent returnIt = new Intent(Intent.ACTION_SENDTO);
				returnIt.setData(Uri.parse(content));
				String title = GlobalApplication.getInstance().getResources()
						.getString(R.string.update_send_mail_tips);
				startActivity(Intent.createChooser(returnIt, title));
			}
		});

		String packageName = GlobalApplication.getInstance().getPackageName();
		if (!IVMS.equals(packageName) && !GUARDEXPERT.equals(packageName)) {
			// INVISIBLE hides the row but keeps its space in the layout.
			mFeedbackButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Update views state
	 */
	private void updateViewsStatus() {
		if (mHasNewVersion) {
			this.mUpdateNewTextView.setVisibility(View.VISIBLE);
		} else {
			this.mUpdateNewTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Get check update info
	 */
	private void loadSysConfiguration() {
		SharedPreferences preference = this.getSharedPreferences(
				"system_config", MODE_PRIVATE);
		if (preference != null) {
			// Defaults to 1 when no check has stored a value; for example, stored 12 with
			// installed code 10 shows the badge, while stored 10 or less hides it.
			int versionCode = preference.getInt("update_version_code",
					1);
			if (versionCode > CheckUpdates.getCurVersionCode(this)) {
				this.mHasNewVersion = true;
			} else {
				this.mHasNewVersion = false;
			}
		}
	}
}
