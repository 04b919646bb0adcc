/*
 * Lists the devices that the Sadp search finds on the local network, showing each serial, its
 * address:port and its activation state. A search runs in the background on every onResume, so the
 * list is rebuilt each time the page comes back into view, including after the info page closes.
 * Tapping a row hands that device to SADPDeviceInfoActivity through its static setter and opens
 * it.
 */
package com.ixnomex.iVMS.ui.control.devices.sadp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hikvision.sadp.Sadp;
import com.hikvision.sadp.SadpDevice;
import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线设备：用SADP搜索到的局域网中的设备
 */
public class SADPDeviceListActivity extends BaseActivity {

	private ListView deviceListView;
	private ArrayAdapter<SadpDevice> adapter;
	/**
	 * The adapter wraps this same list object, so search results are copied into it instead of
	 * replacing it.
	 */
	private List<SadpDevice> devices = new ArrayList<SadpDevice>();

	private void initViews() {
		centerTitle.setText(R.string.kOnlineDevice);
		leftButton.setBackgroundResource(R.drawable.back_selector);
		rightButton.setVisibility(View.INVISIBLE);

		deviceListView = (ListView) findViewById(R.id.sadp_device_listview);
		// Uses simple_list_item_2 with text1 as the base text view. The getView below sets both
		// lines itself, replacing the item's toString text.
		adapter = new ArrayAdapter<SadpDevice>(this, android.R.layout.simple_list_item_2, android.R.id.text1, devices) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				SadpDevice device = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(device.getSerialNo());
				((TextView) view.findViewById(android.R.id.text2)).setText(device.getIpAddress() + ":" + device.getPort() + "  "
						+ getString(device.isActivated() ? R.string.devices_activated : R.string.devices_inactive));
				return view;
			}
		};
		deviceListView.setAdapter(adapter);
	}

	private void bindListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The static device must be set before the info page starts, because that page
				// reads it in onCreate.
				SADPDeviceInfoActivity.setSadpDevice(devices.get(position));
				startActivity(new Intent(SADPDeviceListActivity.this, SADPDeviceInfoActivity.class));
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sadp_device_list_activity);
		initViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到列表重新搜索，激活状态可能已变
		new SearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class SearchTask extends AsyncTask<Void, Void, List<SadpDevice>> {
		@Override
		protected List<SadpDevice> doInBackground(Void... params) {
			return Sadp.getInstance().searchDevices();
		}

		@Override
		protected void onPostExecute(List<SadpDevice> result) {
			// Runs on the main thread, so clearing and refilling the shared list and then
			// notifying reaches the list as one change.
			devices.clear();
			devices.addAll(result);
			adapter.notifyDataSetChanged();
		}
	}
}
