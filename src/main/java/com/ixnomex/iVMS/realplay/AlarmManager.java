/*
 * Toggles a device's alarm outputs through the network SDK and shows them in two alarm scroll
 * bars, one for the portrait layout and one for landscape. The constructor looks up the views and
 * then attaches one click listener shared by both bars, so a click in either bar goes to
 * setAlarmAction. setDataPortraitAlarm keeps the list in mAlarmData, and showAlarmFrame later
 * hands that same list to whichever bar the current orientation shows. getDeviceAlarmInfo reads
 * output states into a DeviceInfo and, when the read fails, stores the SDK error for
 * getLastErrorCode.
 */
package com.ixnomex.iVMS.realplay;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.AlarmScrollBar;
import com.ixnomex.iVMS.component.LandscapeToolbar;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_ALARMOUTSTATUS_V30;

import java.util.ArrayList;

public class AlarmManager {
    private static String TAG = "AlarmManager";
    private RealPlayActivity mActivity;
    private HCNetSDK mNetSDK = null;
    private Handler mHandler;

    private LinearLayout mPortraitAlarmFrame;
    private AlarmScrollBar mPortraitAlarmScrollBar;
    
    private RelativeLayout mLandscapeAlarmFrame;
    private AlarmScrollBar mLandscapeAlarmScrollBar;
    
    private LandscapeToolbar mLandControlbar;
    /**
     * Plain flag set by openAlarm and closeAlarm; setting it does not change any view by itself.
     */
    private boolean mIsAlarmOpen;
    /**
     * Stays 0 until getDeviceAlarmInfo fails, and a later successful read does not reset it.
     */
    private int mLastErrorCode = 0;
    /**
     * Shared by both bars and null until setDataPortraitAlarm runs; while it is null,
     * showAlarmFrame fills neither bar.
     */
    ArrayList<AlarmScrollBar.AlarmItemData> mAlarmData;

    public AlarmManager(RealPlayActivity activity) {
        this.mActivity = activity;
        this.mHandler = activity.getLiveHandler();
        this.mNetSDK = HCNetSDK.getInstance();
        
        // Views must be found first, because setListener attaches the listener to the scroll bars
        // found here.
        findViews(activity);
        setListener();
    }
    
    private void findViews(Activity activity) {
        // portrait 
        mPortraitAlarmFrame = (LinearLayout)activity.findViewById(R.id.alarm_frame);
        mPortraitAlarmScrollBar = (AlarmScrollBar)activity.findViewById(R.id.alarm_scrollbar);
        mPortraitAlarmScrollBar.initAlarmBar(false);
        
        //landscape
        mLandscapeAlarmFrame = (RelativeLayout)activity.findViewById(R.id.landscape_alarm_frame);
        mLandscapeAlarmScrollBar = (AlarmScrollBar)activity.findViewById(R.id.landscape_alarm_bar);
        mLandscapeAlarmScrollBar.initAlarmBar(true);
        
        mLandControlbar = (LandscapeToolbar)activity.findViewById(R.id.landscape_liveview_control_frame);
    }
    
    private void setListener() {
        
        AlarmScrollBar.OnAlarmItemClickListener alarmListener = new AlarmScrollBar.OnAlarmItemClickListener(){
            @Override
            public void onAlarmItemClick(AlarmScrollBar.AlarmImageButton button) {
                setAlarmAction(button);
            }
        };
        
        mPortraitAlarmScrollBar.setOnAlarmItemClickListener(alarmListener);
        mLandscapeAlarmScrollBar.setOnAlarmItemClickListener(alarmListener);
    }

    /**
     * <p> set alarm action  </p>
     * @param imageButton 
     * 
     */
    private void setAlarmAction(AlarmScrollBar.AlarmImageButton imageButton) {
    	// Only ALARM items are handled; a click on any other item type leaves both the device and
    	// the button unchanged.
    	if (imageButton.getItemData().getItemType() == AlarmScrollBar.AlarmItemType.ALARM) {
    		 AlarmScrollBar.AlarmItemData alarmData =  (AlarmScrollBar.AlarmItemData)imageButton.getItemData();
    		    // Requests the opposite of the stored state: 0 when the output is recorded as
    		    // open, 1 when it is recorded as closed.
    		    boolean succ = this.mNetSDK.NET_DVR_SetAlarmOut((int)alarmData.getUserID(), alarmData.getAlarmIndex(), 
    		    		alarmData.isAlarmOpen()?0:1);
    		    // The stored state is flipped only when the SDK call succeeds, so a failed call
    		    // keeps the old state.
    		    if (succ) {
    		        if (alarmData.isAlarmOpen()) {
    		            alarmData.setIsAlarmOpen(false);
    		        } else {
    		            alarmData.setIsAlarmOpen(true);
    		        }
    		    }

    		    // Runs on success and failure alike, so the button always mirrors the stored
    		    // state; for example, a failed close leaves it selected.
    		    imageButton.setSelected(alarmData.isAlarmOpen());
    	}
    }
    
    public void setDataPortraitAlarm(ArrayList<AlarmScrollBar.AlarmItemData> list) {
        
        mAlarmData = list;
        this.mPortraitAlarmScrollBar.setAlarmDataList(list);
    }
    
    
    public void closeAlarm() {
        setAlarmOpen(false);
        hideAlarmFrame();
    }
    
    public void hideAlarmFrame() {
        // In landscape only the landscape frame is hidden and the toolbar alarm button is cleared;
        // in portrait both frames are hidden and the toolbar button is left as it is.
        if (GlobalApplication.getInstance().isLandScape()) {
            this.mLandscapeAlarmFrame.setVisibility(View.GONE);
            this.mLandControlbar.getAlarmButton().setSelected(false);
        } else {

            this.mLandscapeAlarmFrame.setVisibility(View.GONE);
            this.mPortraitAlarmFrame.setVisibility(View.GONE);
        }
    }
    
    public void openAlarm() {

        setAlarmOpen(true);
        showAlarmFrame();
    }

    public void showAlarmFrame() {
        // In landscape the control bar is shown and its alarm button selected even when there is
        // no data; the frame itself appears only once mAlarmData is set.
        if (GlobalApplication.getInstance().isLandScape()) {

            this.mLandControlbar.showControlbar();
            this.mLandControlbar.getAlarmButton().setSelected(true);
            
            if (this.mAlarmData != null) {
                this.mLandscapeAlarmFrame.setVisibility(View.VISIBLE);
                this.mLandscapeAlarmScrollBar.setAlarmDataList(this.mAlarmData);
            }
        } else {
            // The portrait frame is shown even with no data, and the landscape frame is hidden so
            // that only one of the two is visible.
            this.mPortraitAlarmFrame.setVisibility(View.VISIBLE);
            this.mLandscapeAlarmFrame.setVisibility(View.GONE);
            if (this.mAlarmData != null) {
                this.mPortraitAlarmScrollBar.setAlarmDataList(this.mAlarmData);
            }
        }
        
    }

    public LinearLayout getAlarmFrame() {
        return mPortraitAlarmFrame;
    }
    
    
    /**
     * Returns false and records the SDK error when the output status cannot be read; on success it
     * replaces the device's alarm list.
     */
    public boolean getDeviceAlarmInfo(DeviceInfo deviceInfo){
        boolean isSuccess = false;
        
        NET_DVR_ALARMOUTSTATUS_V30 mAlarmOut = new NET_DVR_ALARMOUTSTATUS_V30();
        
        boolean gotAlarmOut = mNetSDK.NET_DVR_GetAlarmOut_V30(deviceInfo.getUserID(), mAlarmOut);
        if(!gotAlarmOut){
            setLastErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
        } else {
            isSuccess = true;
            // at most 8 alarm outputs are read
            int alarmCount = 8;
            // The count is the smaller of the device's alarm count and 8: a device reporting 12
            // gets 8 entries, one reporting 3 gets 3, and zero or a negative count gives an empty
            // list.
            if (deviceInfo.getAlarmCount() < 8) {
                alarmCount = deviceInfo.getAlarmCount();
            }
            ArrayList<DeviceInfo.AlarmInfo> alarmInfoList = new ArrayList<DeviceInfo.AlarmInfo>();
            if (alarmCount > 0) {
                for (int i = 0; i < alarmCount; i++) {
                    // Each entry is marked present, and it counts as open when the matching Output
                    // value is above 0.
                    DeviceInfo.AlarmInfo alarmInfo = new DeviceInfo.AlarmInfo(true, mAlarmOut.Output[i] > 0);
                    alarmInfoList.add(alarmInfo);
                }
            }
      
            deviceInfo.setAlarmInfo(alarmInfoList);
            
        }
        return isSuccess;
    }
    
    public void setAlarmOpen(boolean is) {
        this.mIsAlarmOpen = is;
    }
    
    public boolean isAlarmOpen() {
        return mIsAlarmOpen;
    }

    public AlarmScrollBar getHorizontalAlarmScrollBar() {
        return mLandscapeAlarmScrollBar;
    }
    
    
    public void setLastErrorCode(int errorCode) {
        this.mLastErrorCode = errorCode;
    }
    
    public int getLastErrorCode()
    {
        return mLastErrorCode;
    }
}
