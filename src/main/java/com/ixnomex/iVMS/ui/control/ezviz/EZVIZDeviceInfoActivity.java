/*
 * Shows one device's name and channel count, taken from the launching Intent, and lets the user
 * open a live preview of that device. onCreate sets the layout, looks up the views, binds clicks
 * and then reads the extras; readIntent has to run after initViews because it writes into the text
 * views found there. Tapping the preview row finds the matching device in DeviceStore, refills
 * MemoryChannelStore with channels built from it, and starts RootActivity on the live-view
 * fragment.
 */
package com.ixnomex.iVMS.ui.control.ezviz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.data.ezviz.DeviceStore;
import com.ixnomex.iVMS.data.memory.MemoryChannelStore;
import com.ixnomex.iVMS.entity.Device;
import com.ixnomex.iVMS.entity.MemoryChannel;
import com.ixnomex.iVMS.entity.channel.ChannelInfo;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;
import com.ixnomex.iVMS.ui.control.main.BaseFragment;
import com.ixnomex.iVMS.ui.control.main.RootActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class EZVIZDeviceInfoActivity extends BaseActivity implements View.OnClickListener {
	
	private long deviceId;
	private String deviceName;
	private int channelCount;
	
	private LinearLayout previewLayout;
	private TextView nameText;
	private TextView channelText;
	
	private void initViews() {
		
		leftButton.setBackgroundResource(R.drawable.back_selector);
		rightButton.setVisibility(View.GONE);
		nameText = (TextView) findViewById(R.id.tv_ezviz_dvinfo_name);
		channelText = (TextView) findViewById(R.id.tv_ezviz_dvinfo_channel);
		previewLayout = (LinearLayout) findViewById(R.id.ll_ezviz_dvinfo_preview);
	}
	
	private void readIntent() {
		Intent intent = getIntent();
		
		// Missing extras fall back to 0 for the id and the count, while deviceName becomes null.
		deviceId = intent.getLongExtra("device_item_device_id", 0);
		deviceName = intent.getStringExtra("device_item_name");
		channelCount = intent.getIntExtra("device_item_channal_count", 0);
		
		centerTitle.setText(R.string.kDeviceInfo);
		nameText.setText(deviceName);
		channelText.setText(String.valueOf(channelCount));
	}
	
	// 绑定监听
	private void bindListeners() {

		previewLayout.setOnClickListener(this);
		leftButton.setOnClickListener(this);
	}
	
	private void openPreview() {
		Device device = null;
		// Linear search by id: device is reset to null at the end of every non-matching pass, so
		// it is null after the loop unless a match broke out early.
		for (Iterator<Device> it = DeviceStore.getInstance().getDevices().iterator(); it.hasNext(); ) {
			device = it.next();
			if (device.getDeviceId() == deviceId) {
				break;
			}
			device = null;
		}
		if (device == null) return;
		
		// Clearing first keeps channels from an earlier preview out of this one.
		MemoryChannelStore.getInstance().clear();
		ArrayList<MemoryChannel> channels = new ArrayList<MemoryChannel>();
		int mapCount = 0;
		// 最多取100个通道, 映射编号上限为32
		for (int i = 0; i < device.getChannelCount() && i < 100; i++,mapCount++) {
			// mapCount rises with i, so this break stops the loop after 32 channels, before the
			// 100 bound can ever apply; a 40-channel device gives map numbers 0 to 31 and stops at
			// i = 32.
			if (mapCount == 32) break;
			ChannelInfo info = device.getChannelList().get(i);
			MemoryChannel memChannel = new MemoryChannel(1, info.getDeviceSerial(), 
					info.getChannelNo(), info.getChannelName(), info.getCameraId(), mapCount);
			channels.add(memChannel);
		}
		MemoryChannelStore.getInstance().setChannels(channels);
		
		// The Intent carries no channel data, so the store must be filled before this start.
		Intent intent = new Intent();
		intent.setClass(this, RootActivity.class);
		intent.putExtra("is_need_replay_liveview", true);
		intent.putExtra("switch_to_fragment", BaseFragment.FRAGMENT_LIVE_VIEW);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ll_ezviz_dvinfo_preview: {
			openPreview();
		}
			break;
			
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
		bindListeners();
		readIntent();
	}	
}
