/*
 * Builds a confirmation dialog for deleting a device and hands the device ID back through a
 * callback when the user confirms.
 */
package com.ixnomex.iVMS.devicemanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixnomex.iVMS.R;

/**
 * 设备相关对话框.
 */
public class BuildDeviceDialog {

	/**
	 * 删除设备确认对话框, 确定后回调listener.
	 * @param listener 删除回调
	 * @param context Activity
	 * @param deviceName 设备名
	 * @param deviceId 设备ID
	 * @return 对话框
	 */
	public static Dialog buildDeleteDeviceDialog(final OnDeleteDeviceListener listener, Context context,
			String deviceName, final long deviceId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.hint);
		// The message is the delete_device text, a colon, a space, the device name and a question
		// mark.
		builder.setMessage(new StringBuilder(context.getResources().getString(
				R.string.delete_device)).append(": ").append(deviceName).append("?").toString());
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the OK button calls back, and it passes the captured deviceId, not
						// the name; listener must be non-null by then.
						listener.onDevice(deviceId);
					}
				});
		// A null click listener means Cancel only closes the dialog.
		builder.setNegativeButton(R.string.cancel, null);
		// The dialog is created but not shown; the caller must call show().
		return builder.create();
	}
}
