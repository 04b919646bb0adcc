package com.ixnomex.iVMS.util;

/**
 * Constants class in this project.
 */
public class FinalInfo {

	/** Whether it is debugable. */
	public static final boolean DEBUG = false;
	
	/** Test tag . */
	public static final String TEST_TAG = "TEST_DEBUG";
	
	/** Device action key .*/
	public static final String DEVICE_ACTION_KEY = "device_action_key";
	
	/** New feature key.*/
	public static final String NEW_FEATURE = "new_feature";
	
	/** A space string.*/
	public static final String EMPTY_STRING = " ";
	
	/** The default channel count. */
	public static final int DEFAULT_CHANNEL_COUNT = 0;
	
	/** Database name. */
	public static final String DATABASE_NAME = "database.hik";
	
	/** Database version. */
	public static final int DATABASE_VERSION = 2;
	
	/** Device to view. */
	public static final int DEVICE_ACTION_VIEW = 2;
	
	/** Device to edit. */
	public static final int DEVICE_ACTION_EDIT = 1;
	
	/** Device to save. */
	public static final int DEVICE_ACTION_SAVE = 3;
	
	/** Easy DDNS address. */
	public static final String EASY_DDNS_DEFAULT_ADDRESS = "www.hiddns.com";
	
	/** Activity result regOption. */
	public static final int ACTIVITY_RESULT_REGOPTION = 1;
	
	/** Default SDK address. */
	public static final String EASY_DDNS_ADDR = "www.hiddns.com";
	
	/** Easy DDNS default port. */
	public static final int DEFAULT_PORT_EASY_DDNS = 80;
	
	/** The mode of below version 1. */
	public static final int VERSION1_IP_MODE = 0;
	/**
	 * Domain and IP-server modes continue the version 1 numbering that starts at VERSION1_IP_MODE
	 * = 0.
	 */
	public static final int VERSION1_DOMAIN_MODE = 1;

	public static final int VERSION1_IPSERVER_MODE = 2;
	
	/** Registration mode. */
	public static final String REG_MODE_KEY = "register_type";
	/**
	 * These values differ from the version 1 modes (here Easy DDNS is 0 and IP/domain is 1), so
	 * the two sets are not interchangeable.
	 */
	public static final int REG_MODE_IP_DOMAIN = 1;
	public static final int REG_MODE_IPSERVER = 2;
	public static final int REG_MODE_EASY_DDNS = 0;
	
	/** Default IP server port. */
	public static final int DEFAULT_PORT_IPSERVER = 7071;
	
	/** Default IP domain port. */
	public static final int DEFAULT_PORT_IP_DOMAIN = 8000;
	
	/** Device to channel activity. */
	public static final int TO_CHANNEL = 1;
	
	/** Device to playback activity. */
	public static final int TO_PLAYBACK = 2;
	
	/** Device to device manager activty.*/
	public static final int TO_DEVICE_MANAGER = 3;
	
	/** Device to system config.*/
	public static final int TO_SYSTEM_CONFIG = 4;
	
	/** Device item. */
	public static final String DEVICE_ITEM_KEY = "device_item_key";
	
	/** Max selected count for live view.*/
	public static final int MAX_SELECTED_COUNT = 16;
	
	/** Max favorite count.*/
	public static final int MAX_FAVORITE_COUNT = 32;
	
	/** Live view column count. */
	public static final int LIVEVIEW_COLUMN = 2;
	
	/** Live view row count.*/
	public static final int LIVEVIEW_ROW = 2;
	
	/** Sub stream flag. */
	public static final int SUBSTREAM = 1;
	
	/** Main stream flag. */
	public static final int MAINSTREAM = 0;
	
	/** SD card required minimum capacity .*/
	public static final long SDCARD_MINIMUM_CAPACITY = 56 * 1024 * 1024;
	
	/** Picture quality type. */
	public static final int QUALITY_TYPE_CLEAR = 0;
	/**
	 * Quality levels run from 0 to 2, and Utility.updateQualityText maps each one to a label.
	 */
	public static final int QUALITY_TYPE_BALANCE = 1;
	public static final int QUALITY_TYPE_FLUENT = 2;
	
	/** Channel type. */
	public static final int CHANNEL_TYPE_ZERO = 3;
	/**
	 * CHANNEL_TYPE_ZERO (3) is outside the quality range. updateQualityText compares the current
	 * quality level against it to pick the custom label.
	 */
	public static final int CHANNEL_TYPE_DIGIT = 0;
	public static final int CHANNEL_TYPE_SIMULATION = 1;
	
	/** Main activity enum. */
	public enum MAIN_ACTIVITY_ENUM{
		LIVE,
		PLAYBACK,
		DEVICEMANAGER,
		CONFIGURE,
	}
	
	/** Group type. */
	public enum GROUPTYPE{
		FAVORITE,
		DEVICE,
		PLAY_BACK_START_TIME,
		PLAY_BACK_END_TIME,
	}
}
