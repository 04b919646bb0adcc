/*
 * Drives the account panel of the cloud page. It binds the account label, device list, empty view
 * and add button found in the fragment's root view, and shows or hides them on login and logout.
 * On login it first shows the devices cached in DeviceStore, then refreshes the session on a
 * background thread and posts back to reload the list, but only if the login state is still the
 * cloud login. Clicks open the account manager, the add-device page or the device info page.
 */
package com.ixnomex.iVMS.ui.control.ezviz;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.ezviz.AccountInfo;
import com.ixnomex.iVMS.business.ezviz.EzvizSessionManager;
import com.ixnomex.iVMS.business.login.LoginManager;
import com.ixnomex.iVMS.business.login.LoginTypes.LoginState;
import com.ixnomex.iVMS.data.ezviz.DeviceStore;
import com.ixnomex.iVMS.entity.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * 萤石页面的云面板: 账号和账号下的设备列表; 登录后显示
 */
public class CloudPanel implements View.OnClickListener, AdapterView.OnItemClickListener {

	private EZVIZFragment fragment;
	private View cloudLayout;
	private TextView accountView;
	/**
	 * Created with the panel and attached to the list in the constructor. Every change to the list
	 * goes through setDevices.
	 */
	private DeviceAdapter adapter = new DeviceAdapter();
	/**
	 * Bound to the looper of the thread that builds the panel, and used to bring the refresh
	 * result back to that thread.
	 */
	private Handler uiHandler = new Handler();

	/**
	 * 设备列表: 名称, 通道数
	 */
	private class DeviceAdapter extends BaseAdapter {
		private List<Device> devices = new ArrayList<Device>();

		void setDevices(List<Device> list) {
			// Keeps the given list object as is, so later changes to it show on the next redraw.
			devices = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Device getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the device ID rather than the position.
			return devices.get(position).getDeviceId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ezviz_device_list_item, parent, false);
			}
			Device device = devices.get(position);
			ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_ezviz_device_icon);
			// A device with exactly one channel gets the channel icon; any other count gets the
			// general device icon.
			iconView.setImageResource(device.getChannelCount() == 1 ? R.mipmap.list_network_equipment_channel
					: R.mipmap.list_network_equipment);
			((TextView) convertView.findViewById(R.id.tv_ezviz_device_name)).setText(device.getName());
			((TextView) convertView.findViewById(R.id.tv_ezviz_device_channel)).setText(String.valueOf(device.getChannelCount()));
			return convertView;
		}
	}

	public CloudPanel(EZVIZFragment fragment) {
		this.fragment = fragment;
		// The fragment's root view must already exist, because every view is looked up here once.
		View rootView = fragment.getRootView();
		cloudLayout = rootView.findViewById(R.id.ezviz_cloud_layout);
		accountView = (TextView) rootView.findViewById(R.id.tv_ezviz_cloud_account);
		ListView deviceListView = (ListView) rootView.findViewById(R.id.lv_ezviz_cloud_devices);
		deviceListView.setEmptyView(rootView.findViewById(R.id.tv_ezviz_cloud_empty));
		deviceListView.setAdapter(adapter);
		deviceListView.setOnItemClickListener(this);
		accountView.setOnClickListener(this);
		rootView.findViewById(R.id.btn_ezviz_cloud_add).setOnClickListener(this);
	}

	/** 显示账号和设备列表, 并从云端刷新设备列表 */
	public void onLoggedIn() {
		AccountInfo accountInfo = LoginManager.getInstance().getAccountInfo();
		// Without account info, nothing is shown and no refresh starts.
		if (null == accountInfo) {
			return;
		}
		cloudLayout.setVisibility(View.VISIBLE);
		accountView.setText(accountInfo.getAccountName());
		// Shows the cached devices right away, before the cloud refresh finishes.
		adapter.setDevices(DeviceStore.getInstance().getDevices());

		// The token is read on the main thread and captured as final for the worker thread.
		final String token = accountInfo.getToken();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread; the list is reloaded only after this call returns.
				EzvizSessionManager.getInstance().update(true, token);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// Skips the reload if the user logged out while the refresh was running,
						// so a hidden panel is not filled again.
						if (LoginState.EZVIZ_LOGIN == LoginManager.getInstance().getLoginState()) {
							adapter.setDevices(DeviceStore.getInstance().getDevices());
						}
					}
				});
			}
		}).start();
	}

	public void onLoggedOut() {
		cloudLayout.setVisibility(View.GONE);
		// An empty list rather than null, because getCount reads its size.
		adapter.setDevices(new ArrayList<Device>());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ezviz_cloud_account:
			// 账号管理, 注销后返回2
			fragment.startPage(fragment.getActivity(), EZVIZAccountMgrActivity.class, 10);
			break;
		case R.id.btn_ezviz_cloud_add:
			// 添加设备, 返回后页面onStart时刷新列表
			fragment.startPage(fragment.getActivity(), EZVIZAddDeviceActivity.class, 14);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Device device = adapter.getItem(position);
		Intent intent = new Intent(fragment.getActivity(), EZVIZDeviceInfoActivity.class);
		// These extra keys must match the strings that the info page reads.
		intent.putExtra("device_item_device_id", device.getDeviceId());
		intent.putExtra("device_item_name", device.getName());
		intent.putExtra("device_item_channal_count", device.getChannelCount());
		fragment.startActivity(intent);
	}
}
