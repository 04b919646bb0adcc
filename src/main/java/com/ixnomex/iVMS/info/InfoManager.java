/*
 * Turns a numeric error code into a localized message for the user. Codes below 8000 are matched
 * against fixed values in getErrorStringByID. The app's own codes are the 8000-range constants
 * declared at the end of the class. Further codes come from constants of the imported cloud class.
 * Any code that matches nothing produces a generic "error code: N" text. The Context passed to the
 * constructor is the only state; all string lookups go through it.
 */
package com.ixnomex.iVMS.info;

import android.content.Context;

import com.hikvision.shipin7sdk.EzvizCloud;
import com.ixnomex.iVMS.R;

public class InfoManager {
	/**
	 * Used only to resolve string resources, so it must be non-null before getErrorStringByID is
	 * called.
	 */
	private Context mContext = null;

	public InfoManager(Context context) {
		mContext = context;
	}

	/**
	 * Checks the code against one value after another and returns the first match, so if an
	 * imported cloud constant happens to equal a value tested earlier, the earlier message wins.
	 * Some codes share a message: 2 and 13, 5 and 426, both play-SDK start failures (8000 and
	 * 8011), and both empty-password codes (8038 and 8090).
	 */
	public String getErrorStringByID(int id) {
		// Every branch, including the final else, overwrites this initial value before it is
		// returned.
		String error = "";
		if (1 == id) {
			error = mContext.getString(R.string.sdk_password_error);
		} else if (2 == id || 13 == id) {
			error = mContext.getString(R.string.sdk_opernopermit_err);
		} else if (3 == id) {
			error = mContext.getString(R.string.sdk_noinit_err);
		} else if (4 == id) {
			error = mContext.getString(R.string.sdk_channo_err);
		} else if (5 == id || 426 == id) {
			error = mContext.getString(R.string.sdk_overmaxlink_err);

		} else if (7 == id) {
			error = mContext.getString(R.string.sdk_netconnectfail_err);
		} else if (8 == id) {
			error = mContext.getString(R.string.sdk_netsenderr_err);
		} else if (9 == id) {
			error = mContext.getString(R.string.sdk_netrecerr_err);
		} else if (10 == id) {
			error = mContext.getString(R.string.sdk_netrectimeout_err);
		} else if (11 == id) {
			error = mContext.getString(R.string.sdk_netdataerr_err);
		} else if (17 == id) {
			error = mContext.getString(R.string.sdk_paraminvilid_err);
		} else if (23 == id) {
			error = mContext.getString(R.string.sdk_dvrnosupport_err);
		} else if (29 == id) {
			error = mContext.getString(R.string.sdk_dvr_operate_failed);
		} else if (44 == id) {
			error = mContext.getString(R.string.sdk_createsockterr_err);
		} else if (52 == id) {
			error = mContext.getString(R.string.sdk_net_dvr_max_usernum);
		} else if (96 == id) {
			// Code 96 is the only one in the low range that uses a device-manager string rather
			// than an sdk_ string.
			error = mContext
					.getString(R.string.devicemanager_device_no_register_to_ddns);
		} else if (401 == id) {
			error = mContext.getString(R.string.sdk_not_enough_permission);
		} else if (1001 == id) {
			error = mContext.getString(R.string.search_playback_file_fail);
		} else if (ERROR_PLAYSDK_START_LIVE_FAIL == id) {
			error = mContext.getString(R.string.play_live_fail);
		} else if (ERROR_SURFACE_INVALID == id) {
			error = mContext.getString(R.string.play_surface_invalid);
		} else if (ERROR_DEVICE_NOT_LOGIN == id) {
			error = mContext.getString(R.string.device_not_login);
		} else if (ERROR_PLAYBACK_PLAYSDK_START_FAIL == id) {
			error = mContext.getString(R.string.play_live_fail);
		} else if (ERROR_DEVICE_NAME_NULL == id) {
			error = mContext.getString(R.string.device_name_null);
		} else if (ERROR_DEVICE_NAME_EXIST == id) {
			error = mContext.getString(R.string.device_name_already_exist);
		} else if (ERROR_DEVICE_ADDR_NULL == id) {
			error = mContext.getString(R.string.device_address_null);
		} else if (ERROR_SERVER_ADDR_NULL == id) {
			error = mContext.getString(R.string.server_address_null);
		} else if (ERROR_USER_NAME_NULL == id) {
			error = mContext.getString(R.string.device_username_null);
		} else if (ERROR_PASSWORD_NULL == id) {
			error = mContext.getString(R.string.device_password_null);
		} else if (ERROR_APPLICATION_PASSWORD_NULL == id) {
			// The application password and the device password share the "password is empty" text.
			error = mContext.getString(R.string.device_password_null);
		} else if (ERROR_PORT_INVALID == id) {
			error = mContext.getString(R.string.port_value_range);
		} else if (ERROR_DEVICE_EXIST == id) {
			error = mContext.getString(R.string.device_already_exist);
		} else if (ERROR_DEVICE_NUM_FULL == id) {
			error = mContext.getString(R.string.device_max_count);
		} else if (ERROR_DEVICE_ALIAS_NULL == id) {
			error = mContext.getString(R.string.device_alias_null);
		} else if (ERROR_PORT_NULL == id) {
			error = mContext.getString(R.string.device_port_null);
		} else if (ERROR_DEVICE_MARK_NULL == id) {
			error = mContext.getString(R.string.device_mark_null);
		} else if (ERROR_SELECTED_MAX == id) {
			error = mContext.getString(R.string.channel_max_selected_count);
		} else if (ERROR_BOOKMARK_NAME_NULL == id) {
			error = mContext.getString(R.string.favorite_bookmark_cannot_null);
		} else if (ERROR_BOOKMARK_NAME_EXIST == id) {
			error = mContext.getString(R.string.favorite_bookmark_name_exist);
		} else if (ERROR_BOOKMARK_NUM_FULL == id) {
			error = mContext.getString(R.string.max_liveview_count);
		} else if (ERROR_FAVORITE_NO_SELECTED_CHANNEL == id) {
			error = mContext.getString(R.string.channel_no_selected);
		} else if (ERROR_APPLICATION_OLD_PASSWORD_WRONG == id) {
			error = mContext
					.getString(R.string.password_error_old_password_wrong);
		} else if (ERROR_APPLICATION_PASSWORD_WRONG == id) {
			error = mContext.getString(R.string.password_error_wrong_password);
		} else if (ERROR_APPLICATION_PASSWORD_NOT_MATCH == id) {
			error = mContext.getString(R.string.password_error_not_match);
		} else if (ERROR_TWO_WAY_TALK_EXCEPTION == id) {
			error = mContext.getString(R.string.two_way_audio_exception);
		} else if (ERROR_TWO_WAY_TALK_FAIL == id) {
			error = mContext.getString(R.string.two_way_audio_error);
		} else if (ERROR_TWO_WAY_TALK_OCCUPY == id) {
			error = mContext.getString(R.string.sdk_two_way_audio_occupied);
		} else if (ERROR_TWO_WAY_TALK_AUDIO_ERROR == id) {
			error = mContext.getString(R.string.two_way_audio_not_support);
		} else if (ERROR_DOMAIN_RESOLUTION_FAIL == id) {
			error = mContext.getString(R.string.sdk_domain_resolution_failed);
		} else if (EzvizCloud.ERROR_ACCOUNT_NOT_EXIST == id) {
			error = mContext.getString(R.string.ezviz_account_not_exist);
		} else if (EzvizCloud.ERROR_PASSWORD == id) {
			error = mContext.getString(R.string.ezviz_password_error);
		} else if (EzvizCloud.ERROR_NEED_VERIFY_CODE == id) {
			error = mContext.getString(R.string.ezviz_need_verify_code);
		} else if (EzvizCloud.ERROR_VERIFY_CODE == id) {
			error = mContext.getString(R.string.ezviz_verify_code_error);
		} else if (EzvizCloud.ERROR_ACCOUNT_EXIST == id) {
			error = mContext.getString(R.string.ezviz_account_exist);
		} else if (EzvizCloud.ERROR_SESSION == id) {
			error = mContext.getString(R.string.ezviz_session_error);
		} else if (EzvizCloud.ERROR_DEVICE_NOT_EXIST == id) {
			error = mContext.getString(R.string.ezviz_device_not_exist);
		} else if (EzvizCloud.ERROR_DEVICE_ADDED == id) {
			error = mContext.getString(R.string.ezviz_device_added);
		} else if (EzvizCloud.ERROR_DEVICE_VERIFY_CODE == id) {
			error = mContext.getString(R.string.ezviz_device_verify_code_error);
		} else {
			// Fallback for any unmapped code: the localized "error code" label plus the number,
			// for example code 6 gives "<label>: 6". ERROR_CLOSE_BEFORE_OPEN (8005) also ends up
			// here because no branch tests it.
			String preStr = mContext.getString(R.string.error_code);
			error = preStr + ": " + id;
		}
		return error;
	}

	/**
	 * The app's own error codes start at 8000, above every literal value tested earlier, so they
	 * cannot collide with those. New codes must stay distinct from all other constants, since the
	 * first matching branch wins.
	 */
	public static final int ERROR_PLAYSDK_START_LIVE_FAIL = 8000;
	public static final int ERROR_SURFACE_INVALID = 8002;
	public static final int ERROR_DEVICE_NOT_LOGIN = 8004;
	public static final int ERROR_CLOSE_BEFORE_OPEN = 8005;
	public static final int ERROR_PLAYBACK_PLAYSDK_START_FAIL = 8011;

	/**
	 * Two-way audio codes, 8020 to 8023, each mapped to its own message.
	 */
	public static final int ERROR_TWO_WAY_TALK_EXCEPTION = 8020;
	public static final int ERROR_TWO_WAY_TALK_FAIL = 8021;
	public static final int ERROR_TWO_WAY_TALK_OCCUPY = 8022;
	public static final int ERROR_TWO_WAY_TALK_AUDIO_ERROR = 8023;

	/**
	 * Codes for validating the add/edit-device form (8030 to 8042), covering empty fields, an
	 * invalid port, duplicates, the device limit and a failed domain lookup.
	 */
	public static final int ERROR_DEVICE_NAME_NULL = 8030;
	public static final int ERROR_DEVICE_NAME_EXIST = 8031;
	public static final int ERROR_DEVICE_ADDR_NULL = 8032;
	public static final int ERROR_SERVER_ADDR_NULL = 8033;
	public static final int ERROR_DEVICE_ALIAS_NULL = 8034;
	public static final int ERROR_DEVICE_MARK_NULL = 8035;
	public static final int ERROR_PORT_NULL = 8036;
	public static final int ERROR_USER_NAME_NULL = 8037;
	public static final int ERROR_PASSWORD_NULL = 8038;
	public static final int ERROR_PORT_INVALID = 8039;
	public static final int ERROR_DEVICE_EXIST = 8040;
	public static final int ERROR_DEVICE_NUM_FULL = 8041;
	public static final int ERROR_DOMAIN_RESOLUTION_FAIL = 8042;

	public static final int ERROR_SELECTED_MAX = 8070;

	/**
	 * Bookmark (favorite) codes, 8080 to 8083; a full bookmark list is shown with the
	 * max_liveview_count text.
	 */
	public static final int ERROR_BOOKMARK_NAME_NULL = 8080;
	public static final int ERROR_BOOKMARK_NAME_EXIST = 8081;
	public static final int ERROR_BOOKMARK_NUM_FULL = 8082;
	public static final int ERROR_FAVORITE_NO_SELECTED_CHANNEL = 8083;

	/**
	 * Codes for the application password, 8090 to 8093. Declaration order does not matter, because
	 * only the values are compared.
	 */
	public static final int ERROR_APPLICATION_OLD_PASSWORD_WRONG = 8091;
	public static final int ERROR_APPLICATION_PASSWORD_WRONG = 8092;
	public static final int ERROR_APPLICATION_PASSWORD_NOT_MATCH = 8093;
	public static final int ERROR_APPLICATION_PASSWORD_NULL = 8090;
	public static final int ERROR_SEARCH_PLAYBACK_FILE_FAIL = 8010;
}
