/*
 * Remote-control screen that sends numeric commands to the device last selected in
 * LocalDeviceInfoActivity. onCreate reads that static device and runs checkDevice on it, and the
 * back button unregisters it before closing. Menu and cancel buttons and gestures in the gesture
 * area each start a new CommandTask. The codes are 12 for menu, 13 for a single tap, 14 for
 * cancel, and 15 to 18 for swipes up, down, left and right. Each CommandTask sends its code off
 * the main thread and shows the error message as a toast when sending fails.
 */
package com.ixnomex.iVMS.ui.control.devices.remotecontrol;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.device.BusinessInitializer;
import com.ixnomex.iVMS.business.device.RemoteCommandManager;
import com.ixnomex.iVMS.common.AppLog;
import com.ixnomex.iVMS.util.ErrorManager;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.control.devices.LocalDeviceInfoActivity;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;

/**
 * the activity of remote control.
 */
public class RemoteControlActivity extends BaseActivity implements
		View.OnTouchListener {

	private Button menuButton;
	private Button cancelButton;

	private DeviceInfo device;
	private GestureDetector gestureDetector;
	private LinearLayout gestureArea;

	private static String TAG = "RemoteControlActivity";

	/**
	 * Smallest movement, in pixels, along the main axis that counts as a swipe.
	 */
	private final int swipeThreshold = 40;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_device_remote);
		// The detector is built before setListeners because onTouch forwards every event to it.
		gestureDetector = new GestureDetector(this, new GestureListener());
		initViews();
		setListeners();

		// Read from a static field of another activity; commands are only sent on user input,
		// after this assignment.
		device = LocalDeviceInfoActivity.selectedDevice;
		// The result of the check is not used here.
		BusinessInitializer.getInstance().checkDevice(device);
	}

	/**
	 * initial the views.
	 */
	private void initViews() {
		menuButton = (Button) this.findViewById(R.id.btn_menu);
		cancelButton = (Button) this.findViewById(R.id.btn_cancle);
		gestureArea = (LinearLayout) this.findViewById(R.id.gesture_detector_content);

		leftButton.setBackgroundResource(R.drawable.back_selector);
		rightButton.setVisibility(View.INVISIBLE);
		centerTitle.setText(R.string.kRemoteControl);
	}

	/**
	 * set the listeners.
	 */
	private void setListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unregistering happens only on this back-button path before the screen closes.
				BusinessInitializer.getInstance().unregisterDevice(device);
				RemoteControlActivity.this.finish();
			}
		});

		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new CommandTask(device, 12).execute();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new CommandTask(
						device, 14).execute();
			}
		});

		gestureArea.setOnTouchListener(this);
		// onDown returns false, so the detector does not consume the down event; because the view
		// is clickable, its own touch handling consumes it, and the later move and up events still
		// arrive for fling detection.
		gestureArea.setClickable(true);
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private class GestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent arg0) {
			Log.i("MyGesture", "onDown");
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.i("MyGesture", "onFling");
			// Picks the axis with the larger movement; ties count as horizontal. Example: from
			// (100,300) to (110,200), dx is 10 and dy is 100, so the fling is vertical; 300 minus
			// 200 is 100, which is over 40, so it is an upward swipe sending 15.
			if (Math.abs(e1.getX() - e2.getX()) < Math.abs(e1.getY() - e2.getY())) {
				if (e1.getY() - e2.getY() > swipeThreshold) {// 上滑
					AppLog.info(TAG, "上滑");
					new CommandTask(device, 15).execute();
					return true;
				} else if (e2.getY() - e1.getY() > swipeThreshold) {
					AppLog.info(TAG, "下滑");
					// 下滑
					new CommandTask(device, 16).execute();
					return true;
				}
			} else {
				if (e1.getX() - e2.getX() > swipeThreshold) {

					AppLog.info(TAG, "左滑");
					new CommandTask(device, 17)
							.execute();
					return true;
				} else if (e2.getX() - e1.getX() > swipeThreshold) {
					AppLog.info(TAG, "右滑");
					new CommandTask(device, 18)
							.execute();
					return true;
				}
			}
			// Movement of 40 pixels or less along the main axis sends nothing.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {
			Log.i("MyGesture", "onLongPress");
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
				float arg2, float arg3) {

			return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {
			Log.i("MyGesture", "onShowPress");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			Log.i("MyGesture", "onSingleTapUp");
			// Every single tap sends code 13; it returns false either way.
			new CommandTask(device, 13).execute();
			return false;
		}
	}

	/**
	 * commans task using to send the control command.
	 */
	private class CommandTask extends AsyncTask<Void, Void, Boolean> {

		private DeviceInfo device;
		private int command;
		private boolean success;
		private int errorCode = 0;

		CommandTask(DeviceInfo device, int command) {
			this.device = device;
			this.command = command;
		}

		/**
		 * Runs on the worker thread; the error code is read right after the send so that it
		 * belongs to this command.
		 */
		protected Boolean sendCommand(Void... params) {
			success = RemoteCommandManager.getInstance()
					.sendCommand(
							device, command);
			errorCode = ErrorManager.getInstance().getLastErrorCode();
			return success;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return sendCommand(params);
		}
		
		/**
		 * Runs on the UI thread through onPostExecute; it checks the stored success field, which
		 * holds the same value as result.
		 */
		protected void onCommandResult(Boolean result) {
			if (!success) {
				String errorString = ErrorManager.getInstance()
						.getErrorMessage(errorCode);
				CustomToast.makeText(RemoteControlActivity.this, errorString, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onCommandResult(result);
		}

	}
}
