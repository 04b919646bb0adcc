package com.ixnomex.iVMS.ui.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixnomex.iVMS.R;

import java.util.ArrayList;

/**
 * 申请运行时权限的页面：permissionDialog说明后申请清单中尚未授予的权限，结果交给onPermissionResult
 */
public abstract class PermissionActivity extends Activity {
	private static final int REQUEST_PERMISSIONS = 1;

	/** 权限说明对话框，确定后申请权限 */
	protected AlertDialog permissionDialog;

	/**
	 * 权限申请的结果
	 *
	 * @param granted 全部授予时为true
	 */
	public abstract void onPermissionResult(boolean granted);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		permissionDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.kPrompt)
				.setMessage(R.string.kPermissionPrompt)
				.setCancelable(false)
				.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestMissingPermissions();
					}
				})
				.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onPermissionResult(false);
					}
				})
				.create();
	}

	private void requestMissingPermissions() {
		ArrayList<String> missing = new ArrayList<String>();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
			if (null != info.requestedPermissions) {
				for (String permission : info.requestedPermissions) {
					if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(permission)) {
						missing.add(permission);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (missing.isEmpty()) {
			onPermissionResult(true);
		} else {
			requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_PERMISSIONS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (REQUEST_PERMISSIONS == requestCode) {
			boolean granted = true;
			for (int result : grantResults) {
				granted = granted && PackageManager.PERMISSION_GRANTED == result;
			}
			onPermissionResult(granted);
		}
	}
}
