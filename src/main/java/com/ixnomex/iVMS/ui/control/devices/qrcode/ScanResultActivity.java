/*
 * Shows the devices decoded from a QR scan, lets the user pick some, and adds the picked ones to
 * the device list. The scanned entries arrive in the launching intent under "scanlist" and are
 * copied into scanList, which ScanResultAdapter displays. Pressing add turns each selected entry
 * into a DeviceInfo and passes the batch to DeviceManager.addDevices. One SaveDeviceRunnable per
 * accepted device then runs on the background executor, and pendingTaskCount, guarded by
 * lockObject, counts them down. The last one posts onAddFinished to the main thread, which
 * dismisses the progress dialog, shows a toast and closes the screen. When the list is empty, a
 * mask is shown instead, and tapping its image or text reopens the scanner.
 */
package com.ixnomex.iVMS.ui.control.devices.qrcode;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.device.BusinessInitializer;
import com.ixnomex.iVMS.common.AppLog;
import com.ixnomex.iVMS.common.BackgroundExecutor;
import com.ixnomex.iVMS.common.constant.ConnectionType;
import com.ixnomex.iVMS.util.ErrorManager;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.entity.ScanDeviceInfo;
import com.ixnomex.iVMS.ui.component.ScanRusultCheckBox;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.control.common.DialogHelper;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ScanResultActivity extends BaseActivity implements View.OnClickListener {

	private List<ScanDeviceInfo> scanList = new ArrayList<ScanDeviceInfo>();

	private ListView listView;

	private LinearLayout addLayout;

	private RelativeLayout maskLayout;

	private ImageView maskImage;

	private TextView maskText;

	/**
	 * Records only the select-all button's last toggle; tapping single rows does not update it.
	 */
	private boolean allSelected = false;

	private TextView selectedCountView;

	private ScanResultAdapter adapter;

	/**
	 * Number of SaveDeviceRunnable tasks not yet finished; set on the main thread before any task
	 * is submitted, then read and decremented under lockObject.
	 */
	private int pendingTaskCount;

	/**
	 * Monitor shared by every SaveDeviceRunnable so that the countdown and the final post happen
	 * exactly once.
	 */
	private String lockObject = "lock";

	private Dialog progressDlg;

	/**
	 * Created during activity construction on the main thread, so runnables posted to it run on
	 * the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result_list);
		// initViews must run first: it finds the views and loads the list that setListeners
		// attaches to.
		initViews();
		setListeners();

	}

	/**
	 * load the scan list from intent.
	 */
	@SuppressWarnings("unchecked")
	private void loadScanList() {
		Intent intent = this.getIntent();
		List<ScanDeviceInfo> list = (List<ScanDeviceInfo>) intent
				.getSerializableExtra("scanlist");

		for (ScanDeviceInfo scanInfo : list) {
			scanList.add(scanInfo);
		}

	}

	/**
	 * called after the task of adding devices were done.
	 * @param status 0 if all devices were added, otherwise the last error code
	 */
	private void onAddFinished(int status) {
		// progressDlg is assigned in onClick before either path that reaches this method.
		progressDlg.dismiss();
		if (status == 0) {
			CustomToast.show( this,
					getResources().getString(R.string.kAddFinished), Toast.LENGTH_LONG);
		} else {
			CustomToast.show( this,
					getResources().getString(R.string.kAddFinished) + " ("
							+ getResources().getString(R.string.kAddFailForSomeDevice)
							+ ")", Toast.LENGTH_LONG);
		}

		// The screen closes after every add attempt, whether it fully succeeded or partly failed.
		ScanResultActivity.this.finish();
	}

	/**
	 * initial the views.
	 */
	private void initViews() {
		leftButton.setBackgroundResource(R.drawable.back_selector);
		// Select-all stays hidden until initViews knows the list is non-empty.
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setBackgroundResource(R.drawable.selected_selector);
		centerTitle.setText(R.string.kScanResult);

		addLayout = (LinearLayout) findViewById(R.id.ll_scan_result_add);
		maskLayout = (RelativeLayout) findViewById(R.id.scan_result_mask);
		maskImage = (ImageView) findViewById(R.id.iv_scan_result_mask);
		maskText = (TextView) findViewById(R.id.tv_scan_result_mask);

		selectedCountView = (TextView) findViewById(R.id.tv_scan_result_num);
		listView = (ListView) findViewById(R.id.scan_result_list);

		// The list must be filled before the adapter is built around it.
		loadScanList();
		adapter = new ScanResultAdapter(ScanResultActivity.this, scanList);
		listView.setAdapter(adapter);

		// An empty scan shows the mask, whose image and text lead back to the scanner.
		if (scanList.size() == 0) {
			listView.setVisibility(View.GONE);
			maskLayout.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.INVISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			maskLayout.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * set listeners.
	 */
	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ScanDeviceInfo scanInfo = adapter.getScanInfo(position);
				// A position with no entry is ignored.
				if (scanInfo == null) {
					return;
				}
				ScanRusultCheckBox laySquare = (ScanRusultCheckBox) view
						.findViewById(R.id.scan_result_state_imageview);
				// Flips the row's selection and sets its check box: type 0 when selected, 1 when
				// not.
				if (scanInfo.isSelected()) {
					scanInfo.setSelected(false);
					laySquare.setCheckBoxType(1);
				} else {
					scanInfo.setSelected(true);
					laySquare.setCheckBoxType(0);
				}

				// Recounts the whole list rather than adjusting a counter, so the number stays
				// right after select-all changes many rows.
				int i = 0;
				for (ScanDeviceInfo info : scanList) {
					if (info.isSelected()) {
						i++;
					}
				}
				selectedCountView
						.setText(String.format("(%d)", i));
				
				adapter.notifyDataSetChanged();
			}
		});

		maskText.setOnClickListener(this);
		maskImage.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Alternates between true and false on each press and passes the new flag to the
				// adapter; the count shown is then recomputed from scanList.
				allSelected = !allSelected;
				adapter.setAllSelected(allSelected);

				int j = 0;
				for (ScanDeviceInfo info : scanList) {
					if (info.isSelected()) {
						j++;
					}
				}
				selectedCountView.setText(String.format("(%d)",
						j));
			}
		});

	}

	/**
	 * jump to the scan activity.
	 */
	private void openQrCodeScanner() {
		Intent intent = new Intent(ScanResultActivity.this,
				CaptureActivity.class);
		intent.putExtra("scan_device_qrcode_type", "scan_device_info");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_left_button:
			ScanResultActivity.this.finish();
			break;

		// The mask image and the mask text both reopen the scanner and close this screen.
		case R.id.iv_scan_result_mask:
			openQrCodeScanner();
			finish();
			break;

		case R.id.tv_scan_result_mask:
			openQrCodeScanner();
			finish();
			break;

		case R.id.ll_scan_result_add:
			// The cap counts only devices already stored, not the ones being added: 250 stored
			// plus 10 selected still passes.
			if (DeviceManager.getInstance().getDeviceCount() >= 256) {
				CustomToast.makeText(ScanResultActivity.this,
						getResources().getString(R.string.kDeviceCountLimit), Toast.LENGTH_SHORT)
						.show();
			} else {
				if (scanList.size() > 0) {
					ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
					for (ScanDeviceInfo scanInfo : scanList) {
						if (scanInfo.isSelected()) {
							DeviceInfo device = new DeviceInfo();
							device.setId(scanInfo.getId());
							// IP/domain entries fill the direct IP address and port; DDNS and
							// every other type fill the server address and port instead.
							if (scanInfo.getType() == ScanDeviceInfo.TYPE_IP_DOMAIN) {
								device.setAddressType(ConnectionType.AddressType.IP_DOMAIN);
								device.setIpAddress(scanInfo.getAddress());
								device.setPort(scanInfo.getPort());
								device.setUserName(scanInfo.getUserName());
							} else if (scanInfo.getType() == ScanDeviceInfo.TYPE_DDNS) {
								device.setAddressType(ConnectionType.AddressType.DDNS);
								device.setServerAddress(scanInfo.getAddress());
								device.setServerPort(scanInfo.getPort());
								device.setUserName(scanInfo.getUserName());
							} else {
								device.setAddressType(ConnectionType.AddressType.IPSERVER);
								device.setServerAddress(scanInfo.getAddress());
								device.setServerPort(scanInfo.getPort());
								device.setUserName(scanInfo.getUserName());
							}

							device.setPassword(scanInfo.getPassword());
							device.setName(scanInfo.getName());

							list.add(device);
						}
					}
					// If nothing is selected, the user is warned and no progress dialog is opened.
					if (list.size() == 0) {
						CustomToast.makeText(ScanResultActivity.this,
								getResources().getString(R.string.kSelectAtLeastOneDevice), Toast.LENGTH_SHORT)
								.show();
						return;
					}

					progressDlg = DialogHelper.showProgress(
							ScanResultActivity.this, false, false);
					// addDevices returns the devices it accepted, which may be fewer than were
					// requested.
					ArrayList<DeviceInfo> arrayList = DeviceManager.getInstance()
							.addDevices(list);

					// Example: 5 requested and 3 returned gives the last error code; 5 returned
					// gives 0.
					int status = ((list.size() > arrayList.size()) ? ErrorManager.getInstance()
							.getLastErrorCode() : 0);

					// Set before any task is submitted, so no runnable can see a stale count.
					pendingTaskCount = arrayList.size();
					if (pendingTaskCount <= 0) {
						// No device was accepted, so the screen finishes at once on this thread.
						onAddFinished(status);
					} else {
						for (DeviceInfo device : arrayList) {
							BackgroundExecutor.getInstance().execute(
									new SaveDeviceRunnable(device, status));
						}
					}
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * a runnable class using to save the device info on background thread.
	 */
	public class SaveDeviceRunnable implements Runnable {

		/**
		 * Device this task checks and registers.
		 */
		private DeviceInfo device;

		/**
		 * Outcome code of the whole add batch, the same for every task, carried through to
		 * onAddFinished.
		 */
		private int status = 0;

		public SaveDeviceRunnable(DeviceInfo device, int status) {
			this.device = device;
			this.status = status;
		}

		@Override
		public void run() {
			// The device is registered only when checkDevice passes, but either way this task
			// counts toward completion.
			if (BusinessInitializer.getInstance().checkDevice(device)) {
				BusinessInitializer.getInstance().registerDevice(device);
			}

			// Count-down: with 3 tasks, the first two lower 3 to 2 and 2 to 1; the task that sees
			// 1 posts the finish instead of decrementing, so it is posted once.
			synchronized (lockObject) {
				if (pendingTaskCount > 1) {
					pendingTaskCount--;
				} else {
					// onAddFinished touches the dialog and finishes the activity, so it is posted
					// to the UI thread.
					handler.post(new Runnable() {

						@Override
						public void run() {
							onAddFinished(status);
						}
					});

				}
			}

			AppLog.info("SaveDeviceTask", device.getName() + " executed OK!");

		}
	}
}
