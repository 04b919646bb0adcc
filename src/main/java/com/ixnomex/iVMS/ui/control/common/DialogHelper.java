/*
 * Builds the app's common dialogs: an indeterminate progress dialog that is shown at once and
 * returned so the caller can dismiss it, a prompt that turns an error code into text through
 * ErrorManager, and a one-item device menu whose click is passed back through
 * DeviceActionListener. Each alias method only calls one of these builders, so changing a builder
 * changes all of its aliases too.
 */
package com.ixnomex.iVMS.ui.control.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.util.ErrorManager;

/**
 * 常用对话框：等待、错误提示、设备操作
 */
public class DialogHelper {

	/** 设备操作的回调 */
	public interface DeviceActionListener {
		/**
		 * The listener receives the id that was captured when the menu was built, not one read
		 * back from the dialog.
		 */
		void onDelete(long deviceId);
	}

	/**
	 * 显示等待对话框
	 *
	 * @param cancelable 能否用返回键取消
	 * @param cancelOnTouchOutside 点对话框外能否取消
	 */
	public static AlertDialog showLoadingDialog(Context context, boolean cancelable, boolean cancelOnTouchOutside) {
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.my_progress_drawable));
		// The progress bar is the dialog's whole content. With cancelable false, the back key does
		// not close it.
		AlertDialog dialog = new AlertDialog.Builder(context).setView(progressBar).setCancelable(cancelable).create();
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		// The dialog is already showing when it is returned, and the caller is responsible for
		// dismissing it.
		dialog.show();
		return dialog;
	}

	/**
	 * Returns the same dialog as showLoadingDialog under another name.
	 */
	public static AlertDialog showProgressDialog(Context context, boolean cancelable, boolean cancelOnTouchOutside) {
		return showLoadingDialog(context, cancelable, cancelOnTouchOutside);
	}

	public static AlertDialog showProgress(Context context, boolean cancelable, boolean cancelOnTouchOutside) {
		return showLoadingDialog(context, cancelable, cancelOnTouchOutside);
	}

	public static AlertDialog showWaitingDialog(Context context, boolean cancelable, boolean cancelOnTouchOutside) {
		return showLoadingDialog(context, cancelable, cancelOnTouchOutside);
	}

	/** 显示错误码对应的提示 */
	public static void showErrorCodeDialog(Context context, int errorCode) {
		// The prompt is built and shown in one chain, so the caller gets no handle to it. The
		// confirm button has no listener and only closes the prompt.
		new AlertDialog.Builder(context)
				.setTitle(R.string.kPrompt)
				.setMessage(ErrorManager.getInstance().getErrorMessage(errorCode))
				.setPositiveButton(R.string.kConfirm, null)
				.show();
	}

	public static void showErrorDialog(Context context, int errorCode) {
		showErrorCodeDialog(context, errorCode);
	}

	public static void showError(Context context, int errorCode) {
		showErrorCodeDialog(context, errorCode);
	}

	/**
	 * 设备的操作菜单（标题为设备名），选择删除时回调onDelete
	 */
	public static Dialog createDeviceActionDialog(final DeviceActionListener listener, Context context, String deviceName, final long deviceId) {
		// The menu has a single entry, so any click (which can only be index 0) means delete.
		String[] actions = {context.getString(R.string.delete_device)};
		return new AlertDialog.Builder(context)
				.setTitle(deviceName)
				.setItems(actions, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// deviceId is declared final so that this listener can capture it.
						listener.onDelete(deviceId);
					}
				})
				.create();
	}
}
