/*
 * Shows the device-info layout under a cloud-account title; only the back button acts, because
 * clicks on the preview row reach onClick but match no case. onCreate must call initViews before
 * bindListeners, which uses the preview layout that initViews looks up.
 */
package com.ixnomex.iVMS.ui.control.ezviz;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;

public class EZVIZListDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout previewLayout;
	
	
	private void initPlaceholder() {
	}
	
	// 绑定监听
	private void bindListeners() {

		previewLayout.setOnClickListener(this);
		leftButton.setOnClickListener(this);
	}
	
	
	private void initViews() {
		
		leftButton.setBackgroundResource(R.drawable.back_selector);
		rightButton.setVisibility(View.GONE);
		centerTitle.setText(R.string.kCloudAccount);
		previewLayout = (LinearLayout) findViewById(R.id.ll_ezviz_dvinfo_preview);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		case R.id.base_left_button: {
			finish();
		}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ezviz_device_info);
		
		initViews();
		initPlaceholder();
		bindListeners();
	}

}
