/*
 * Logs a device in on a background thread for one play window, then resets that window on the UI
 * thread. If the login fails, it shows the error and a refresh button. Otherwise it finds the
 * matching channel in the device's channel list and starts live play, unless stopPlaying has
 * already run. A successful login also updates the stored device and rebuilds its channels before
 * the window looks up the channel.
 */
package com.ixnomex.iVMS.realplay;

import android.os.AsyncTask;
import android.view.View;

import com.ixnomex.iVMS.devicemanager.ChannelInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceInfo.DEVICE_STATUS_ENUM;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.global.GlobalApplication;

public class LoginAction extends BaseAction
{
	public static final String TAG = "LoginAction";
	/**
	 * Set by stopPlaying; once true, a login that completes afterwards does not start live play.
	 */
	private boolean mIsFinishStart = false;
	
	public LoginAction(PlayControl playControl, WindowStruct windowStruct,
			DeviceInfo deviceInfo, ChannelInfo channelInfo)
	{
		super(playControl, windowStruct, deviceInfo, channelInfo);
	}
	
	@Override
	public void deviceLogin()
	{
		// The refresh button stays hidden during the attempt and reappears only if the login
		// fails.
		mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
		
		// The three null arguments are unused, since doInBackground ignores its params.
		new LoginAsyncTask().execute(null, null, null);
	}
	
	@Override
	public void startPlaying()
	{
		
	}
	
	@Override
	public void stopPlaying()
	{
		setFinishedStart(true);
	}
	
	public void setFinishedStart(boolean is)
	{
		mIsFinishStart = is;
	}
	
	public boolean isFinishedStart()
	{
		return mIsFinishStart;
	}

	private class LoginAsyncTask extends AsyncTask<Object, Object,Object>
	{

		@Override
		protected Object doInBackground(Object... params)
		{
			 DEVICE_STATUS_ENUM result = mDeviceInfo.login();
			 
			 if (DEVICE_STATUS_ENUM.SUCC == result)
			 {
				 GlobalAppManager.getInstance().getDeviceManager().modifyDevice(mDeviceInfo);
				 
				// The channels are rebuilt here so that onPostExecute searches the recreated list.
				GlobalAppManager.getInstance().getDeviceManager().reCreateDeviceChannels(mDeviceInfo);
			 }
			 mDeviceInfo.refreshLastActionTime();
			 
			return result;
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			mWindowStruct.getLiveActionVector().clear();
			mWindowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.INVISIBLE);
			
			
			 mWindowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);
			
			mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(" ");
			
			 // doInBackground always returns the login status, so this cast holds.
			 DEVICE_STATUS_ENUM deviceStatusEnum = (DEVICE_STATUS_ENUM)result;
			 
			 if (DEVICE_STATUS_ENUM.FAIL == deviceStatusEnum)
			 {
				 String strErrorCode = GlobalApplication.getInstance().getInfoManager().getErrorStringByID(mDeviceInfo.getLastErrorCode());
				 
				 mWindowStruct.getPlayViewItemContainer().getWindowInfoText().setText(mDeviceInfo.getName() + "-"
						 + mChannelInfo.getName() + " ["+ strErrorCode +"]");
				 mWindowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
			 }
			 else
			 {
				 ChannelInfo findChannel = null;
				 for (ChannelInfo channelTmp : mDeviceInfo.getChannelList())
				 {
					 // Matches by device ID, channel type and number rather than by reference,
					 // since the list may hold rebuilt objects.
					 if ((mChannelInfo.getDeviceID() == channelTmp.getDeviceID())
							 && (mChannelInfo.getChannelType() == channelTmp.getChannelType())
							 && (mChannelInfo.getChannelNo() == channelTmp.getChannelNo()))
					 {
						 findChannel = channelTmp;
						 break;
					 }
				 }
				 
				 if (null != findChannel)
				 {
					 if (!isFinishedStart())
					 {
						 mPlayControl.startLivePlay(mWindowStruct, mDeviceInfo, findChannel);
					 }
					 
				 }
				 else
				 {
					 // If the channel is missing after login, the live entry for this window is
					 // removed.
					 mPlayControl.getLiveManager().deleteLive(mWindowStruct, false);
				 }
			 }
		}
		
	}
}
