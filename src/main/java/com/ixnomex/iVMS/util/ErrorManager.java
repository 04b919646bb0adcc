/*
 * Keeps a per-thread last error code and turns error codes into display text. A caller stores a
 * code with setLastError and reads it back with getLastError on the same thread, while other
 * threads see their own value, which defaults to NO_ERROR. Text comes two ways: getErrorMessage
 * asks the application's info manager by ID, and the static getErrorString maps a fixed set of
 * small codes to string resources or falls back to a generic label plus the number. The single
 * instance is created lazily under a class lock.
 */
package com.ixnomex.iVMS.util;

import android.content.res.Resources;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.global.GlobalApplication;

/**
 * Error manager.
 */
public class ErrorManager {
	/** Error:NO_ERROR. */
	public static final int NO_ERROR = 0;
	
	/** Singleton instance. */
	private static ErrorManager mInstance = null;
	
	/** Thread local storage. */
	private ThreadLocal<Integer> mThreadLocal = new ThreadLocal<Integer>();
	
	/**
	 * Getting the singleton instance.
	 * @return ErrorManger.
	 */
	public static synchronized ErrorManager getInstace(){
		// The method is synchronized, so concurrent first calls cannot each create their own
		// instance.
		if (mInstance == null){
			mInstance = new ErrorManager();
		}
		return mInstance;
	}
	public static ErrorManager getInstance(){
		return getInstace();
	}
	private ErrorManager(){
		
	}
	
	/**
	 * Setting the last error.
	 * @param err Last error code.
	 */
	public void setLastError(int err){
		// A ThreadLocal holds the value, so a code set on one thread never overwrites or leaks
		// into another thread's last error.
		mThreadLocal.set(err);
	}
	
	/**
	 * Getting the last error.
	 * @return Error code.
	 */
	public int getLastError(){
		Integer err = mThreadLocal.get();
		// A thread that never called setLastError gets null from the ThreadLocal, which is
		// reported as NO_ERROR (0).
		return err == null ? NO_ERROR : err;
	}
	
	public int getLastErrorCode(){
		return getLastError();
	}
	
	/**
	 * Getting the error text of a code (the texts of info.InfoManager).
	 * @param err error code.
	 * @return error text.
	 */
	public String getErrorMessage(int err){
		// Text here comes from the info manager's table, not from the resource mapping in
		// getErrorString, so the two methods can return different text for one code.
		return GlobalApplication.getInstance().getInfoManager().getErrorStringByID(err);
	}
	
	public String getErrorDescription(int err){
		return getErrorMessage(err);
	}
	
	/**
	 * Getting the error string according to error code.
	 * @param err error code.
	 * @return error string.
	 */
	public static String getErrorString(int err){
		String errStr = null;
		Resources resource = GlobalApplication.getInstance().getResources();
		try{
			// Only codes below 1000 are looked up; for example 1500 goes straight to the generic
			// "label:1500" form.
			if (err < 1000){
				switch(err){
				case 1:
					errStr = resource.getString(R.string.sdk_password_error);
					break;
				case 2:
					errStr = resource.getString(R.string.sdk_not_enough_permission);
					break;
				case 3:
					errStr = resource.getString(R.string.sdk_noinit_err);
					break;
				case 4:
					errStr = resource.getString(R.string.sdk_channo_err);
					break;
				case 5:
					errStr = resource.getString(R.string.sdk_overmaxlink_err);
					break;
				case 7:
					errStr = resource.getString(R.string.sdk_netconnectfail_err);
					break;
				case 8:
					errStr = resource.getString(R.string.sdk_netsenderr_err);
					break;
				case 9:
					errStr = resource.getString(R.string.sdk_netrecerr_err);
					break;
				case 10:
					errStr = resource.getString(R.string.sdk_netrectimeout_err);
					break;
				case 11:
					errStr = resource.getString(R.string.sdk_netdataerr_err);
					break;
				case 13:
					errStr = resource.getString(R.string.sdk_opernopermit_err);
					break;
				case 14:
					errStr = resource.getString(R.string.sdk_dvr_command_timeout);
					break;
				case 17:
					errStr = resource.getString(R.string.sdk_paraminvilid_err);
					break;
				case 23:
					errStr = resource.getString(R.string.sdk_dvrnosupport_err);
					break;
				case 28:
					errStr = resource.getString(R.string.sdk_dvr_no_resource);
					break;
				case 31:
					errStr = resource.getString(R.string.sdk_two_way_audio_occupied);
					break;
				case 96:
					errStr = resource.getString(R.string.sdk_ddns_device_offline);
					break;
				case 97:
					errStr = resource.getString(R.string.sdk_ddns_inter_error);
					break;
				default:
					// Unlisted small codes, such as 6 or 12, produce the same "label:code" text as
					// large ones.
					errStr = String.format("%1$s:%2$d",resource.getString(R.string.error_code),err);
					break;
				}
			}
			else{
				errStr = String.format("%1$s:%2$d",resource.getString(R.string.error_code),err);
			}
		}catch(Exception e){
			// Any exception thrown by a resource lookup above falls back to the generic
			// "label:code" text.
			errStr = String.format("%1$s:%2$d",resource.getString(R.string.error_code),err);
		}
		
		return errStr;
	}
	
}
