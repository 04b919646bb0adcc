/*
 * Lets the user pick a service region during first-run setup, then hands control to the loading
 * flow. onCreate inflates the layout, reads whether the launch came from a notification, builds
 * the views and a CountryPicker over the content layout, wires the listeners and registers the
 * activity. Tapping the area row opens the picker at the last reported index. The picker's
 * onCountrySelected callback stores that index, shows "region,country" and enables the enter
 * button only above index 0. The enter button asks the picker to confirm, and its onConfirm
 * callback calls LoadingManager.enterApp with the notification flag.
 */
package com.ixnomex.iVMS.ui.control.loading.country;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.ActivityRegistry;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.ui.control.loading.LoadingManager;
import com.ixnomex.iVMS.ui.control.loading.country.model.CountryItem;
import com.ixnomex.iVMS.ui.control.loading.country.model.CountryManager;
import com.ixnomex.iVMS.ui.control.loading.country.model.CountryRegion;

/**
 * 初始配置选择服务区域页面
 */
public class SelectCountryActivity extends Activity {
	private FrameLayout serviceAreaLayout = null;
	private TextView serviceAreaText = null;
	private Button enterButton = null;
	private CountryPicker countryPicker = null;
	private ViewGroup contentLayout = null;
	private boolean fromNotification = false;
	/**
	 * Starts at 0, so the first tap opens the picker at index 0 until onCountrySelected stores
	 * another value.
	 */
	private int selectedCountryIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent and kept in a field because the same ViewGroup is both the
		// window content and the host passed to CountryPicker in initViews.
		contentLayout = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.config_country_selected_activity, null);
		setContentView(contentLayout);
		// Read once here; onConfirm later forwards this flag to LoadingManager.enterApp.
		fromNotification = parseFromNotification(getIntent());
		initViews();
		bindListeners();
		ActivityRegistry.getInstance().addActivity(this);
	}

	private void initViews() {
		serviceAreaLayout = (FrameLayout)findViewById(R.id.service_area_layout);
		serviceAreaText = (TextView)findViewById(R.id.service_area_textview);
		enterButton = (Button)findViewById(R.id.enter_btn);

		// Needs contentLayout, which onCreate assigns before calling initViews; reversing that
		// order would hand the picker null.
		countryPicker = new CountryPicker(this, contentLayout);
	}

	private boolean parseFromNotification(Intent intent) {
		if (null != intent) {
			return intent.getBooleanExtra("is_from_notification", false);
		}
		return false;
	}

	private void bindListeners() {
		serviceAreaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reopens the picker at the index last stored by onCountrySelected.
				countryPicker.show(selectedCountryIndex);
			}
		});

		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The app is not entered here; entry happens only when the picker calls back
				// onConfirm.
				countryPicker.confirm();
			}
		});

		countryPicker.setListener(new CountryPicker.CountryPickerListener() {
			@Override
			public void onConfirm() {
				LoadingManager.getInstance().enterApp(SelectCountryActivity.this ,fromNotification);
			}

			@Override
			public void onCountrySelected(int which) {
				selectedCountryIndex = which;

				CountryItem country = CountryManager.getInstance().getCountry(selectedCountryIndex);
				// The same index drives both lookups, so the region is resolved from the chosen
				// country plus that index.
				CountryRegion region = CountryManager.getInstance().getRegion(country, selectedCountryIndex);

				// set region
				serviceAreaText.setText(String.format("%s,%s", region.getName(), country.getName(SelectCountryActivity.this)));

				// Index 0 disables entry and any higher index enables it; for example, which = 3
				// enables the button and which = 0 disables it again.
				if (selectedCountryIndex > 0) {
					enterButton.setEnabled(true);
				} else {
					enterButton.setEnabled(false);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// 处于初始配置页面时，设置应用开启状态为false
			CustomApplication.getInstance().getConfigManager().setAppOpened(false);
		}
		// The app-opened flag is cleared first, and the key still goes to the default handling, so
		// back keeps its normal behaviour.
		return super.onKeyDown(keyCode, event);
	}
}
