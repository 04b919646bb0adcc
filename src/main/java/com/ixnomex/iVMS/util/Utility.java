package com.ixnomex.iVMS.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.realplay.WindowStruct;
import com.hikvision.netsdk.NET_DVR_TIME;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * COMMON UTILITY.
 * This utility has lots of common use this project.
 */
public class Utility {
	/**
	 * Judge whether pointer in this space.
	 * @param pX current pointer position x.
	 * @param pY current pointer position y.
	 * @param x  space's left coordination.
	 * @param y  space's top coordination.
	 * @param w  space's width.
	 * @param h  space's height.
	 * @return If pointer in space
	 */
	public static boolean isPointerInSpace(int pX, int pY, int x, int y, int w,int h) {
		// The comparisons are strict, so the edges count as outside. With x = 0 and w = 100, only
		// pX from 1 to 99 is inside.
		if (pX > x && pX < (x + w) && pY > y && pY < (y + h)) {
			return true;
		} else {
			return false;
		}
	}
	
	/** Logger Class name. */
	public static final String TAG = "Utility";

	/**
	 * Is the device tablet.
	 * @param metric current mobile's metric.
	 * @return isTable
	 */
	public static boolean isTablet(DisplayMetrics metric) {
		// The diagonal in pixels divided by dpi gives inches, and anything over 6 counts as a
		// tablet. For example, 1280x800 at 160 dpi gives about 1509 / 160 ≈ 9.4.
		double value = Math.sqrt(Math.pow(metric.widthPixels, 2)
				+ Math.pow(metric.heightPixels, 2));
		return ((value / metric.densityDpi) > 6);
	}

	/**
	 * Getting status bar height.
	 * @param context current context.
	 * @return status bar.
	 */
	public static int getStatusbarHeight(Context context) {
		Class<?> c = null;
		int result = 0;
		Object obj = null;
		Field field = null;
		int resourceId = 0;
		try {
			// The internal dimen id is read by reflection. Any failure is caught and 0 is
			// returned, so callers then subtract nothing.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			resourceId = Integer.parseInt(field.get(obj).toString());
			result = context.getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Pad a number 9 to "09" -> for calendar string.
	 * @param c number to pad.
	 * @return string.
	 */
	public static String pad(int c) {
		// Negative values also get the prefix, so -5 becomes "0-5".
		if (c >= 10) {
			return String.valueOf(c);
		} else {
			return "0" + String.valueOf(c);
		}
	}

	/**
	 * Changing NET_DVR_TIME to calendar.
	 * @param time time to changing.
	 * @return calendar.
	 */
	public static Calendar netSDKTimeToCalendar(NET_DVR_TIME time) {
		// Calendar months are 0-based and the SDK month is taken as 1-based, so month 1 becomes
		// Calendar's 0.
		return new GregorianCalendar(time.dwYear,time.dwMonth - 1, time.dwDay, time.dwHour,time.dwMinute, time.dwSecond);
	}

	/**
	 * Setting image name. Name format:MCU_channelname_devicename_selecttime
	 * @param sChannelName channel name
	 * @param sDeviceName device name
	 * @return String image name.
	 */
	public static String getImageName(String sChannelName, String sDeviceName) {
		Calendar mCalendar = Calendar.getInstance();
		int iYear = mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, which is why 1 is added when it is formatted below.
		int iMonth = mCalendar.get(Calendar.MONTH);
		int iDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		int iHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int iMinute = mCalendar.get(Calendar.MINUTE);
		int iSeconds = mCalendar.get(Calendar.SECOND);
		int millissecond = mCalendar.get(Calendar.MILLISECOND);
		// Every part is padded to at least two digits, so milliseconds may give 2 or 3 digits. For
		// example, 09:05:03.007 gives "090503" then "07", and the name length varies.
		String sImageTime = String.format("%1$d%2$s%3$s%4$s%5$s%6$s%7$s",
				iYear, format(iMonth + 1), format(iDay), format(iHour),
				format(iMinute), format(iSeconds), format(millissecond));
		// The names are inserted unchanged, and a null name becomes the text "null".
		return "MCU_" + sChannelName + "_" + sDeviceName + "_" + sImageTime;
	}

	/**
	 * Making last digit -> two digit.
	 * e.g. 9 -> 09 
	 * @param iNum number
	 * @return converted string.
	 */
	public static String format(int iNum) {
		// Only single-character results are padded, so -5 stays "-5" while 5 becomes "05".
		String sNum = "" + iNum;
		if (sNum.length() == 1) {
			sNum = "0" + sNum;
		}
		return sNum;
	}
	
	/**
	 * calculate two pointers space.
	 * @param pointer1 first pointer position.
	 * @param pointer2 second pointer position.
	 * @return  two pointer's space.
	 */
	public static float calTwoPointerSpace(float[] pointer1, float[] pointer2){
		// Only the first two elements of each array are read, as x and y.
		float x = pointer1[0] - pointer2[0];
		float y = pointer1[1] - pointer2[1];
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * PlayBack text in device zone.
	 * @param curDevice current device.
	 * @param curChannel current channel.
	 * @return string.
	 */
	public static String playBackText(DeviceInfo curDevice,ChannelInfo curChannel){
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(curDevice.getName());
		strBuffer.append("-");
		strBuffer.append(curChannel.getName());
		return strBuffer.toString();
	}
	
	/**
	 * Update quality text.
	 * @param curDevice current device.
	 * @param curChannel current channel.
	 * @return string
	 */
	public static String updateQualityText(DeviceInfo curDevice,ChannelInfo curChannel){
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(curDevice.getName());
		strBuffer.append("-");
		strBuffer.append(curChannel.getName());
		
		// Level 3 is handled here first. Levels outside 0 to 3 fall to the default case and add no
		// suffix.
		if(curChannel.getAbilityAndStreamInfo().getCurQualityLevel() == FinalInfo.CHANNEL_TYPE_ZERO){
			strBuffer.append(" (");
			strBuffer.append(GlobalApplication.getInstance().getResources().getString(R.string.live_custom));
			strBuffer.append(")");
		}
		else{
			switch(curChannel.getAbilityAndStreamInfo().getCurQualityLevel()){
			case FinalInfo.QUALITY_TYPE_CLEAR:
				strBuffer.append(" (");
				strBuffer.append(GlobalApplication.getInstance().getResources().getString(R.string.live_clear));
				strBuffer.append(")");
				break;
			case FinalInfo.QUALITY_TYPE_BALANCE:
				strBuffer.append(" (");
				strBuffer.append(GlobalApplication.getInstance().getResources().getString(R.string.live_balance));
				strBuffer.append(")");
				break;
			case FinalInfo.QUALITY_TYPE_FLUENT:
				strBuffer.append(" (");
				strBuffer.append(GlobalApplication.getInstance().getResources().getString(R.string.live_fluent));
				strBuffer.append(")");
				break;
			case FinalInfo.CHANNEL_TYPE_ZERO:
				strBuffer.append(" (");
				strBuffer.append(GlobalApplication.getInstance().getResources().getString(R.string.live_custom));
				strBuffer.append(")");
				break;
			default:
				break;
			}
		}
		return strBuffer.toString();
	}
	
	/**
	 * Setting OSD context.
	 * @param window current window item.
	 * @param curDevice current device.
	 * @param curChannel current channel.
	 * @param configResId real res id.
	 */
	public static void updateOSD(WindowStruct window,DeviceInfo curDevice,ChannelInfo curChannel,int configResId){
		
		// The error overlay is hidden before the info text is replaced.
		window.showLiveErrorInfo(false);
		
		String name = curDevice.getName();
		String channelName = curChannel.getName();
		
		String streamStr = GlobalApplication.getInstance().getResources().getString(configResId);
		
		window.getPlayViewItemContainer().getWindowInfoText().setText(name + "-" + channelName + " " + streamStr);
		// The view is re-measured because the new text may differ in length.
		window.getPlayViewItemContainer().getWindowInfoText().requestLayout();
	}
	
	/**
	 * updateWindowTextStreamConfig.
	 * @param curDevice device.
	 * @param curChannel channel.
	 * @return String.
	 */
	public static String updateWindowTextStreamConfig(DeviceInfo curDevice,ChannelInfo curChannel){
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(curDevice.getName());
		strBuffer.append("-");
		strBuffer.append(curChannel.getName());
		strBuffer.append(" ");
		strBuffer.append(GlobalApplication.getInstance().getResources().getString(R.string.configure_stream));
		return strBuffer.toString();
	}
	
	/**
	 * Update window text stream config fail.
	 * @param curDevice device.
	 * @param curChannel channel.
	 * @return String.
	 */
	public static String updateWindowTextStreamConfigFail(DeviceInfo curDevice,ChannelInfo curChannel){
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(curDevice.getName());
		strBuffer.append("-");
		strBuffer.append(curChannel.getName());
		strBuffer.append(" [");
		strBuffer.append(GlobalApplication.getInstance().getResources().getString(R.string.configure_stream_fail));
		strBuffer.append("]");
		return strBuffer.toString();
	}
	
	/**
	 * Update window text play back finish.
	 * @param curDevice device.
	 * @param curChannel channel.
	 * @return string.
	 */
	public static String updateWindowTextPlayBackFinish(DeviceInfo curDevice,ChannelInfo curChannel){
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(curDevice.getName());
		strBuffer.append("-");
		strBuffer.append(curChannel.getName());
		strBuffer.append(" ");
		strBuffer.append(GlobalApplication.getInstance().getResources().getString(R.string.playback_finish));
		return strBuffer.toString();
	}
	 
	/**
	 * Getting picture path.
	 * @return String.
	 */
	public static String getPicturePath(){
		File file = Environment.getExternalStorageDirectory();
		String picPath = null;
		// Without external storage the path is null, and callers must handle that.
		if(file == null){
			picPath = null;
		}else{
			String appName = "iVMS";
			try {
				// If the resource is missing, "iVMS" is kept. The name is trimmed so surrounding
				// spaces do not end up in the folder name.
				appName = GlobalApplication.getInstance().getResources().getString(R.string.app_name).trim();
			} catch (Resources.NotFoundException e) {
				
			}
			picPath = String.format("%1$s/%2$s/Picture", file.getPath(),appName);
			Log.i(TAG, "PATH: "+picPath);
			File picFile = new File(picPath);
			// The mkdirs result is not checked, so the returned path is not guaranteed to exist.
			if(picFile != null && !picFile.exists()){
				picFile.mkdirs();
			}
		}
		return picPath;
	}
	
	/**
	 * SD card is viable.
	 * @return boolean.
	 */
	public static boolean isSDCardViable(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Getting inner memory card's remain size
	 * @return the size of remain size.
	 */
	public static long getSDCardRemainSize(){
		File  sdcarddir = Environment.getExternalStorageDirectory();
		StatFs statfs=new StatFs(sdcarddir.getPath());//get memory card dir
		// Both values are held as long before multiplying, so the product does not overflow int on
		// large cards.
		long blocSize=statfs.getBlockSize();
		long availaBlock=statfs.getAvailableBlocks();
		return availaBlock * blocSize;
	}
	
	/**
	 * Getting application display height.
	 * @param context
	 * @param isTablet
	 * @param isLandscape
	 * @return int height.
	 */
	public static int getApplicationDisplayHeight(Activity context,boolean isTablet,boolean isLandscape){
		WindowManager mWindowManager = context.getWindowManager();
        Display display = mWindowManager.getDefaultDisplay();
        
        int currentApiVersion = Build.VERSION.SDK_INT;
        boolean isNeedSubtractStatusBar = false;
        //Phone Portait - Need Subtract Status Bar
        //Phone Landscape - No need
        //Tablet Portrait - no need
        //Tablet Landscape - No need
        if(isTablet){
            // Tablets on API 13 and later keep the full height. Older tablets and portrait phones
            // subtract the status bar.
            if(currentApiVersion >= 13){
                //Tablet Portrait - no need
                //Tablet Landscape - No need
                isNeedSubtractStatusBar = false;
            }else{
                isNeedSubtractStatusBar = true;
            }
        }
        else{
            //Phone Portait - Need Subtract Status Bar
            //Phone Landscape - No need
            if(!isLandscape){
                isNeedSubtractStatusBar = true;
            }
        }
        
        // If the status bar height lookup returns 0, the full display height is returned
        // unchanged.
        int displayHeight = display.getHeight();
        if(isNeedSubtractStatusBar){
        	int statusbar_height = Utility.getStatusbarHeight(context);
        	displayHeight = display.getHeight() - statusbar_height;
        }
		return displayHeight;
	}
	
	/**
	 * Show window error info.
	 * @param window
	 * @param curDevice
	 * @param curChannel
	 * @param strError
	 * @return the shown info text.
	 */
	public static String showWindowErrorInfo(WindowStruct window, DeviceInfo curDevice,ChannelInfo curChannel, String strError) {
        // The same text is both shown in the window and returned to the caller.
        StringBuffer sbInfo = new StringBuffer();
        sbInfo.append(curDevice.getName());
        sbInfo.append("-");
        sbInfo.append(curChannel.getName());
        sbInfo.append(" [");
        sbInfo.append(strError);
        sbInfo.append("]");
        
      //show the error info
        window.showLiveErrorInfo(true);
        
        window.getPlayViewItemContainer().getWindowInfoText().setText(sbInfo.toString());
        return sbInfo.toString();
    }
}
