/*
 * Checks whether a newer app version exists and offers to open its store page.
 * startCheckUpdatesTask may show a cancellable progress dialog, then an AsyncTask first looks for
 * a newer version cached in the "system_config" preferences and otherwise asks
 * VersionQuerySession. Either path packs the result into a Message for QueryMsgHandler, which
 * closes the dialog, caches a newer version, notifies the callback and shows the update dialog.
 * Background mode suppresses the progress dialog and toasts, and skips the update dialog once the
 * user has cancelled it.
 */
package com.ixnomex.iVMS.sysconfig;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.CustomToast;

/**
 * Update app class
 * 
 * @ClassName: CheckUpdates
 * @Description: Check app update version and upgrade
 * 
 */
public class CheckUpdates {
	private static final String TAG = "CheckUpdates";

	private Context mContext = null;

	private ProgressDialog mUpdateDialog = null;

	private VersionQuerySession mQuerySession = null;

	private static final String NEW_VERSION_KEY = "new_version";

	private static final String HAS_NEW_VERSION_KEY = "has_new_version";

	private static final String RECENT_CHANGES_KEY = "recent_changes";

	private static final String NEW_VERSION_CODE_KEY = "new_version_code";

	public static final String UPDATE_URI = "http://market.android.com/details?id=com.ixnomex.iVMS";

	private static final String ID_KEY = "android_id";

	private static final Uri URI = Uri
			.parse("content://com.google.android.gsf.gservices");

	/**
	 * Created with the object, so it is bound to the Looper of the thread that constructs
	 * CheckUpdates; results from the background task are handled there.
	 */
	private QueryMsgHandler mQueryMsgHandler = new QueryMsgHandler();

	private boolean mDoInBackground = false;

	private ICheckUpdateCallback mCallback = null;

	/**
	 * Construction function
	 * 
	 * @param context
	 */
	public CheckUpdates(Context context) {
		mContext = context;
	}

	/**
	 * Start update task
	 * 
	 * @param doInBackground
	 *            when doInBackground is true, no dialog will display
	 */
	public void startCheckUpdatesTask(boolean doInBackground,
			ICheckUpdateCallback callback) {
		mDoInBackground = doInBackground;
		mCallback = callback;
		// The session is built before the dialog because the dialog's cancel listener calls
		// cancelQueryVersionInfo on it; the id may be null when the provider gives none.
		mQuerySession = new VersionQuerySession(getAndroidId(mContext),
				mContext.getPackageName());
		if (!mDoInBackground) {
			// checking update dailog
			mUpdateDialog = new ProgressDialog(mContext);
			mUpdateDialog.setMessage(mContext
					.getString(R.string.update_querying_new_version) + "...");
			mUpdateDialog.setCanceledOnTouchOutside(false);
			mUpdateDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							mQuerySession.cancelQueryVersionInfo();
						}
					});
			mUpdateDialog.show();
		}
		UpdateQueryTask queryTask = new UpdateQueryTask();
		queryTask.execute();
	}

	/**
	 * Checking update query is supported
	 * 
	 * @param context
	 * @return true if the Google services provider can be queried
	 */
	public static boolean isUpdateQuerySupported(Context context) {
		String[] params = { ID_KEY };
		Cursor cursor = context.getContentResolver().query(URI, null, null,
				params, null);
		// Supported means only that the provider query returned a cursor; its contents are not
		// read.
		return cursor != null;
	}

	/**
	 * Get current version code
	 * 
	 * @param context
	 *            for get version code
	 * @return version code
	 */
	public static int getCurVersionCode(Context context) {
		// Falls back to 1 if the package lookup fails.
		int versionCode = 1;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	public interface ICheckUpdateCallback {
		public void onCheckUpdateCallback(int result, boolean hasNewVersion,
				int newVersionCode);
	}

	class UpdateQueryTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// A newer version cached by an earlier check skips the remote query; its message is
			// already posted, so true only marks success for onPostExecute.
			if (checkUpdateByLocalConfig()) {
				return true;
			} else {
				// The session's boolean becomes the task result, while the version itself arrives
				// through the callback below.
				return mQuerySession
						.startQueryVersionInfo(new VersionQuerySession.QueryVersionCallback() {
							@Override
							public void onQueryVersionResult(int result,
									AppVersionInfo appversionInfo) {
								boolean hasNewVersion = false;
								// A null result is replaced by an empty AppVersionInfo with code
								// 0, so any positive installed code yields no new version and a
								// foreground check shows the no-new-version toast.
								if (null == appversionInfo) {
									appversionInfo = new AppVersionInfo();
								}
								if (getCurVersionCode(mContext) < appversionInfo
										.getVersionCode()) {
									hasNewVersion = true;
								}
								sendCheckUpdateMessage(hasNewVersion,
										appversionInfo.getVersionCode(),
										appversionInfo.getVersion(),
										appversionInfo.getRecentChanges());
							}
						});
			}
		}

		boolean checkUpdateByLocalConfig() {
			boolean result = false;
			SharedPreferences preference = mContext.getSharedPreferences(
					"system_config", Context.MODE_PRIVATE);
			// Example: cached code 12, installed 10 and a non-empty cached name post hasNewVersion
			// true with code 12; an empty cached name falls through to the remote query.
			int newVersionCode = preference.getInt("update_version_code", 1);
			if (newVersionCode > getCurVersionCode(mContext)) {
				String verision = preference.getString("update_version", "");
				String recentChanges = preference.getString("update_recent_changes", "");
				if (verision.length() != 0) {
					sendCheckUpdateMessage(true, newVersionCode, verision, recentChanges);
					result = true;
				}
			}
			return result;
		}

		void sendCheckUpdateMessage(boolean hasNewVersion, int versionCode,
				String version, String changes) {
			Bundle bundle = new Bundle();
			bundle.putBoolean(HAS_NEW_VERSION_KEY, hasNewVersion);
			bundle.putInt(NEW_VERSION_CODE_KEY, versionCode);
			bundle.putString(NEW_VERSION_KEY, version);
			bundle.putString(RECENT_CHANGES_KEY, changes);
			Message msg = new Message();
			msg.setData(bundle);
			// Posting through the handler moves the result off the worker thread to the handler's
			// thread, where the dialogs and toasts are shown.
			mQueryMsgHandler.sendMessage(msg);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only failure is handled here; on success the handler closes the dialog when the
			// message arrives.
			if (!result) {
				if (mUpdateDialog != null)
					mUpdateDialog.cancel();
				if (!mDoInBackground) {
					CustomToast.makeText(mContext,
							R.string.update_update_error, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	class QueryMsgHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mUpdateDialog != null)
				mUpdateDialog.cancel();
			Bundle bundle = msg.getData();
			boolean hasNewVersion = bundle.getBoolean(HAS_NEW_VERSION_KEY);
			int versionCode = bundle.getInt(NEW_VERSION_CODE_KEY);
			String version = bundle.getString(NEW_VERSION_KEY);
			String recentChanges = bundle.getString(RECENT_CHANGES_KEY);
			Log.i(TAG, "Query verion succ, version: " + version);
			if (hasNewVersion) {

				SharedPreferences preference = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preference.edit();
				// Cached before the callback so listeners such as AboutActivity can reload it from
				// preferences, and the next check can answer locally.
				editor.putInt("update_version_code", versionCode);
				editor.putString("update_version", version);
				editor.putString("update_recent_changes",
						recentChanges);
				editor.commit();
				if (mCallback != null) {
					// The result argument is always 0, and the callback fires only when a newer
					// version is found.
					mCallback.onCheckUpdateCallback(
							0, true,
							versionCode);
				}
				// don't display update app dialog, when in background, and user has canceled it
				if (!(mDoInBackground && preference.getBoolean("update_set_cancel", false))) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					String title = mContext.getString(R.string.update_find_new_version) + "(" + version + ")";
					builder.setTitle(title);
					String message = mContext
							.getString(R.string.update_recent_changes) + ":"
							+ "\r\n" + recentChanges;
					builder.setMessage(message);
					builder.setPositiveButton(R.string.update,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									SharedPreferences preference = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = preference.edit();
									// Choosing update clears the cancel flag so later background
									// checks may show the dialog again.
									editor.remove("update_set_cancel");
									editor.commit();
									gotoAndroidMarket();
								}
							});
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									SharedPreferences preference = mContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = preference.edit();
									// Remembered so background checks stop showing the dialog
									// until the user chooses update.
									editor.putBoolean("update_set_cancel", true);
									editor.commit();
								}
							});
					builder.create().show();
				}
			} else {
				if (!mDoInBackground)
					CustomToast.makeText(mContext,
							R.string.update_no_new_version, Toast.LENGTH_LONG)
							.show();
			}
		}

	}

	/**
	 * Get the device android id from the Google services provider
	 * 
	 * @param context
	 *            used to access the content resolver
	 * @return the android id as hex string (for query version), or null
	 */
	private String getAndroidId(Context context) {
		String androidId = null;
		String[] params = { ID_KEY };
		Cursor cursor = context.getContentResolver().query(URI, null, null,
				params, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				if (cursor.getColumnCount() >= 2) {
					try {
						// Reads column 1 of the first row as a decimal long and returns it in hex,
						// so "255" gives "ff"; fewer than two columns or a non-numeric value
						// leaves null.
						androidId = Long.toHexString(Long.parseLong(cursor
								.getString(1)));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return androidId;
	}

	/**
	 * Goto Android Market for app download if new version was found.
	 */
	private void gotoAndroidMarket() {
		Uri uri = Uri.parse(UPDATE_URI);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(intent);
	}
}
