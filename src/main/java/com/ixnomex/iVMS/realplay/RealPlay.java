/*
 * Plays one live stream from a device and records it on request. startPlay opens a network session
 * whose callback receives the stream. The first block, the system header, opens a player port
 * bound to the surface, and later blocks are decoded there and also handed to the StreamSaver
 * recorder. mRealHandle (network session) and mPlayPort (player port) both use -1 for none;
 * stopPlay releases the recorder, the session and the port in that order. Capture, sound and PTZ
 * work through these two handles, and mIsRealPlayActionFinish marks when a start attempt has
 * resolved.
 */
package com.ixnomex.iVMS.realplay;

import com.ixnomex.iVMS.component.CustomSurfaceView;
import com.ixnomex.iVMS.global.GlobalAppManager;
import com.ixnomex.iVMS.util.FinalInfo;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.RealPlayCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.MediaPlayer.PlayM4.Player;

/**
 * 处理(实时)视频播放的类，封装了海康SDK对实时视频播放的相关接口
 */
public class RealPlay {
    public static final String TAG = "RealPlay";
    /**
     * Set only by startPlay and reset by stopPlay; while it is not -1, startPlay will not open a
     * second session.
     */
    private int mRealHandle = -1;
    /**
     * Set by openPlayer and reset by closePlayer; isPlaying, capture and sound all test it against
     * -1.
     */
    private int mPlayPort = -1;
    private Player mPlaySDK = null;
    private CustomSurfaceView mSurfaceView = null;
    private boolean mIsRealPlayActionFinish = false;
    /**
     * Written on every callback with the type of the last block received.
     */
    public int dataType = 0;
    
    private OnOpenPlaySuccListener mListener;
	
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes, passed to openStream as the player's stream buffer.
     */
    private static final int PLAYBUF_SIZE = (2 * 1024 * 1024);// 播放库的流缓冲大小
    private boolean mIsLiveSoundOn = true;
    private final StreamSaver mSaver = new StreamSaver(); // 录像文件
    private RealPlayCallBack mRealDataCallback = new RealPlayCallBack() {
        @Override
        public void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize) {
        	dataType = iDataType;
            // A header block replaces any open port, is stored in the saver so later recordings
            // can start with it, and opens a new player; the finish flag is set whether or not the
            // player opened.
            if (HCNetSDK.NET_DVR_SYSHEAD == iDataType) {
                if (-1 != mPlayPort) {
                    RealPlay.this.closePlayer(); // 关闭之前的播放器
                }
                mSaver.setHeader(pDataBuffer, iDataSize);

                boolean succ = RealPlay.this.openPlayer(pDataBuffer, iDataSize);
                if (succ && null != mListener) {
                	mListener.onOpenPlaySucc();
                }
                RealPlay.this.setRealPlayActionFinish(true);
            } else {
                // Data blocks are decoded only once a port exists, but every block is handed to
                // the saver.
                if (-1 != mPlayPort) {
                    mPlaySDK.inputData(mPlayPort, pDataBuffer, iDataSize);
                }
                mSaver.write(pDataBuffer, iDataSize);
            }
        }
    };

	/**
     * 接口函数：开始实时视频播放，成功后会触发open_succ_listener {@link #setOpenPlaySuccListener(OnOpenPlaySuccListener)}回调
     * @param iUserID 设备的ID
     * @param iChannelType 频道类型（为3时是零通道）
     * @param lChannelNumber  频道号
     * @param streamType 主码流或者子码流,0-主码流,其他-子码流	
     * @param surfaceView 关联的surfaceView
     * @return 启动播放是否成功
     */
	public boolean startPlay(int iUserID, int iChannelType, int lChannelNumber, int streamType, CustomSurfaceView surfaceView){
		boolean succ = false;
		
		// Cleared at the start; when a session already exists it is set back at once and false is
		// returned.
		setRealPlayActionFinish(false);
        if (-1 != mRealHandle) {// 已经有通道在播放
        	setRealPlayActionFinish(true);
        } else {
        	mSurfaceView = surfaceView;
            mPlaySDK = GlobalAppManager.getInstance().getPlaySDKInstance();
            // The zero channel always opens channel 1 on the main stream through
            // NET_DVR_ZeroStartPlay; other channels go through NET_DVR_RealPlay_V30.
            if (FinalInfo.CHANNEL_TYPE_ZERO != iChannelType) {
                NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
                ClientInfo.lChannel = lChannelNumber;
                // A streamType of 0 selects the main stream; any other value, such as 1, selects
                // the sub stream.
                if(0 == streamType){
       				ClientInfo.lLinkMode = 0x0; // main stream
       			} else{
       				ClientInfo.lLinkMode = 0x80000000; // sub stream
       			}
       			ClientInfo.sMultiCastIP = null;
       			
       			mRealHandle = HCNetSDK.getInstance().NET_DVR_RealPlay_V30(iUserID, ClientInfo, mRealDataCallback,
                		true);
            } else {
                NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
                ClientInfo.lChannel = 1;
       			ClientInfo.lLinkMode = 0x0; // main stream
       			ClientInfo.sMultiCastIP = null;
       			
            	mRealHandle = HCNetSDK.getInstance().NET_DVR_ZeroStartPlay(iUserID, ClientInfo, mRealDataCallback,
                		true);
            }

            // On failure the finish flag is set here; on success it is set later by the header
            // branch of the callback.
            if (-1 == mRealHandle) {
                // play failed
            	setRealPlayActionFinish(true);
            }  else{
            	succ = true;
            }
        }
		
		return succ;
	}
	
	public void stopPlay() {
		// Recording stops first, then the network session, then the player port.
		stopSave();
        if (-1 != mRealHandle) {
            HCNetSDK.getInstance().NET_DVR_StopRealPlay(mRealHandle);
            mRealHandle = -1;
        }

        if (-1 != mPlayPort) {
            closePlayer();
        }
    }
	
	public boolean openSound() {
        // Without an open port there is nothing to play sound from, so false is returned.
        if (-1 == mPlayPort) {
            return false;
        }
		else
        {
        	return mPlaySDK.playSound(mPlayPort);
        }
    }

	public void stopSound() {
        if (-1 != mPlayPort) {
            mPlaySDK.stopSound();
        }
    }
	
	/**
     * 接口函数：抓图,实时抓图
     * @param file 输出的图片文件
     * @return 抓图是否成功 
     */
	public boolean capturePictrue(File file) {
		return capturePictrue(mPlaySDK, mPlayPort, file);
	}

	/**
     * 抓取播放端口当前画面，存为JPEG文件（实时预览和回放共用）
     */
	public static boolean capturePictrue(Player mPlaySDK, int mPlayPort, File file) {
		// The buffer size is width * height * 5; for example 1280 x 720 gives 4,608,000 bytes. An
		// OutOfMemoryError while allocating returns false, and getJPEG reports the real JPEG
		// length in nBufSize, so only that many bytes are written to the file.
		boolean succ = false;
	    if (-1 != mPlayPort) {
	        Player.MPInteger nWidth = new Player.MPInteger();
	        Player.MPInteger nHeight = new Player.MPInteger();
	        if (!mPlaySDK.getPictureSize(mPlayPort, nWidth, nHeight)) {
	        	return succ;
	        }
	        Player.MPInteger nBufSize = new Player.MPInteger();
	        int nSize;
	        byte[] pBuff;
	        try
	        {
	        	nSize = nWidth.value * nHeight.value * 5;
	        	pBuff = new byte[nSize];
	        }catch(OutOfMemoryError e){
	        	e.printStackTrace();
	        	return succ;
	        }
	        if (!mPlaySDK.getJPEG(mPlayPort, pBuff, nSize, nBufSize)) {
	        	return succ;
	        }
	        
	        try {	                	
            	FileOutputStream out = new FileOutputStream(file);
            	out.write(pBuff, 0, nBufSize.value);
				out.flush();
	            out.close();
	            pBuff = null;
	            succ = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
		return succ;	
	}
	
	/**
     * 接口函数：开始录像，把码流头和之后的数据写入文件
     * @param string 保存录像的文件名（路径） 
     * @return 还没有码流头、已在录像或文件打不开时为false
     */
	public boolean startSave(String string) {
		return mSaver.start(string);
	}
	
	/**
     * 接口函数：停止录像，关闭文件
     */
	public void stopSave() {
		mSaver.stop();
	}
	
	private boolean openPlayer(byte[] mediaHeader, int size) {
		boolean res = false;
        // A port is opened only when none exists. The surface is marked not playing until play
        // succeeds; each failed step frees what was acquired so far, sets the port back to -1 and
        // gives that port to the surface.
        if(-1 == mPlayPort){
        	mSurfaceView.setIsPlaying(false);
            mPlayPort = mPlaySDK.getPort();
            mSurfaceView.setPort(mPlayPort);
            
            if (-1 != mPlayPort) {
                if(!mPlaySDK.openStream(mPlayPort, mediaHeader, size, PLAYBUF_SIZE)){
                	mPlaySDK.freePort(mPlayPort);
                    mPlayPort = -1;  
                    mSurfaceView.setPort(mPlayPort);
                }
                else if (!mPlaySDK.play(mPlayPort, mSurfaceView.getHolder())) {
                    mPlaySDK.closeStream(mPlayPort);
                    mPlaySDK.freePort(mPlayPort);
                    mPlayPort  = -1;    
                    mSurfaceView.setPort(mPlayPort);
                }
                else{
                	mSurfaceView.setIsPlaying(true);
                	res = true;
                }                 
            }              
        }
		return res;
    }

    private void closePlayer() {
        // Releases in reverse of openPlayer: stop, closeStream, freePort; the surface is marked
        // not playing even when no port was open.
        if (-1 != mPlayPort) {
            mPlaySDK.stop(mPlayPort);
            mPlaySDK.closeStream(mPlayPort);
            mPlaySDK.freePort(mPlayPort);
            mPlayPort  = -1;  
            mSurfaceView.setPort(mPlayPort);
        }
        mSurfaceView.setIsPlaying(false);
    }

    public boolean isPlaying() {
        return mPlayPort >= 0;
    }
    
    public int getPort(){
    	return mPlayPort;
    }
    
    public boolean PTZControl(int iOperateID, int iStop, int iSpeed){
    	// PTZ control needs an open session; a negative handle returns false without calling the
    	// SDK.
    	if( mRealHandle < 0){
    		return false;
    	}
    	return HCNetSDK.getInstance().NET_DVR_PTZControlWithSpeed(mRealHandle, iOperateID, iStop, iSpeed);
    }
    
	public boolean PTZSetPreset(int iOperateID, int iPresetIndex){
		return HCNetSDK.getInstance().NET_DVR_PTZPreset(mRealHandle, iOperateID, iPresetIndex);
	}
	
    /**
     * Becomes true once a start attempt has failed, found a session already open, or received its
     * header.
     */
    public boolean isRealPlayActionFinish(){
    	return mIsRealPlayActionFinish;
    }
    
    public void setRealPlayActionFinish(boolean isFinish){
    	mIsRealPlayActionFinish = isFinish;
    }
    
    public void setOpenPlaySuccListener(OnOpenPlaySuccListener listener){
    	mListener = listener;
    }
    
    public void setLiveSoundOn(boolean soundOn){
    	mIsLiveSoundOn = soundOn;
    }
    
    public boolean isLiveSoundOn(){
    	return mIsLiveSoundOn;
    }
    
    public interface OnOpenPlaySuccListener{
    	public void onOpenPlaySucc();
    }
}
