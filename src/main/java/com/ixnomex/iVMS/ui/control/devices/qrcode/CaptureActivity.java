/*
 * Scans a QR code from the camera preview or from a picked image and routes the text by the
 * "scan_device_qrcode_type" extra. "scan_device_info" turns the text into a device list for
 * ScanResultActivity, "EZVIZ" passes it to EZVIZAddDeviceActivity, and "local_device" checks it as
 * a serial number and returns it in the result intent. The camera opens in onResume once the
 * preview surface exists, or later in surfaceCreated, and onPause stops the DecodeHandler and
 * closes the camera. While an image decode is running, handleDecode ignores camera results;
 * decodeTask is that gate.
 */
package com.ixnomex.iVMS.ui.control.devices.qrcode;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.wifi.DeviceConfigManager;
import com.ixnomex.iVMS.business.device.QrCodeDecoder;
import com.ixnomex.iVMS.entity.ScanDeviceInfo;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.control.common.DialogHelper;
import com.ixnomex.iVMS.ui.control.ezviz.EZVIZAddDeviceActivity;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.hik.mobileutility.MobileUtility;
import com.zijunlin.Zxing.Demo.camera.CameraManager;
import com.zijunlin.Zxing.Demo.decoding.DecodeHandler;
import com.zijunlin.Zxing.Demo.decoding.InactivityTimer;
import com.zijunlin.Zxing.Demo.view.ViewfinderView;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class CaptureActivity extends BaseActivity implements
SurfaceHolder.Callback {

private DecodeHandler handler;
private ViewfinderView viewfinderView;
/**
 * True between surfaceCreated and surfaceDestroyed. It decides whether the camera can open at once
 * or must wait for the surface callback.
 */
private boolean hasSurface;
private Vector<BarcodeFormat> decodeFormats;
private String characterSet;
private InactivityTimer inactivityTimer;
private MediaPlayer mediaPlayer;
private boolean playBeep;
private boolean vibrate;
private LinearLayout maskLayout;
private Button knowButton ;
/**
 * Set only after an image is picked. handleDecode proceeds only while this is null or cancelled.
 */
private AsyncTask<Object, Object, Result> decodeTask;

/**
 * Replaced by the launching intent in onCreate. In local_device mode it carries the scanned code
 * back to the caller.
 */
private Intent resultIntent = new Intent();
/**
 * Delays the restart of scanning after an invalid serial number.
 */
private Handler restartHandler = new Handler();
private String scanType = null;

@Override
public void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	setContentView(R.layout.capture_activity);
	CameraManager.init(this);
	resultIntent = getIntent();

	titleBar.setVisibility(View.GONE);
	centerTitle = (TextView) findViewById(R.id.capture_center_title);
	leftButton = (ImageView) findViewById(R.id.capture_left_button);
	rightButton = (ImageView) findViewById(R.id.capture_right_button);
	rightButton.setBackgroundResource(R.drawable.captrue_right_buttom_selector);

	// Any scan type other than these three leaves the buttons without click listeners. In
	// scan_device_info mode the right button opens the image picker, and a mask overlay stays
	// visible until its button is pressed.
	scanType = resultIntent.getStringExtra("scan_device_qrcode_type");
	if("EZVIZ".equals(scanType)){
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(buttonClickListener);
		rightButton.setOnClickListener(buttonClickListener);
		centerTitle.setVisibility(View.GONE);
	}else if("local_device".equals(scanType)){
		leftButton.setOnClickListener(buttonClickListener);
		rightButton.setVisibility(View.GONE);
		centerTitle.setVisibility(View.GONE);
	}else if("scan_device_info".equals(scanType)){
		leftButton.setOnClickListener(buttonClickListener);
		rightButton.setBackgroundResource(R.drawable.captrue_right_input_buttom_selector);
		rightButton.setOnClickListener(pickImageListener);
		centerTitle.setVisibility(View.GONE);
		maskLayout = (LinearLayout) findViewById(R.id.mask_capture_layout);
		maskLayout.setVisibility(View.VISIBLE);
		knowButton = (Button) findViewById(R.id.btn_know_in_mask_captrue);
		knowButton.setOnClickListener(buttonClickListener);
	}

	viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
	hasSurface = false;
	inactivityTimer = new InactivityTimer(this);
}

/**
 * All three buttons share this listener, which tells them apart by identity. The right button only
 * gets it in EZVIZ mode.
 */
View.OnClickListener buttonClickListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			CaptureActivity.this.finish();

		}else if( v== rightButton){
			startActivityAndFinish(CaptureActivity.this, EZVIZAddDeviceActivity.class);
		}else if( v == knowButton ){
			maskLayout.setVisibility(View.GONE);
		}
	}
};

/**
 * Request code 404 links the picker's reply to onActivityResult.
 */
View.OnClickListener pickImageListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {

		Intent innerIntent = new Intent();
		innerIntent.setAction(Intent.ACTION_GET_CONTENT);
		String typeSting = "image/*";
		innerIntent.setType(typeSting);
		Intent chooser = Intent.createChooser(innerIntent, getString(R.string.kSelectQRCodePic));
		startActivityForResult(chooser, 404);

		CustomToast.showToast(getApplicationContext(), R.string.kSelectQRCodePic,
		Toast.LENGTH_LONG);

		}
	};

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	super.onActivityResult(requestCode, resultCode, data);

	// The result code is not checked. A cancelled pick reaches the return below because its data
	// is null.
	if (requestCode==404) {

		// Forces the scan_device_info route for whatever is decoded from the image.
		scanType = "scan_device_info";
		String[] proj = { MediaStore.Images.Media.DATA };

		if (proj==null || data==null || data.getData()==null) {
			return;
		}

		// Runs on a worker thread. It reads the file path from the MediaStore DATA column and
		// falls back to ImagePathResolver when that column is null. If the cursor has no rows,
		// imgPath stays null and is passed to the decoder as is.
		decodeTask = new AsyncTask<Object, Object, Result>(){

		Dialog loadingDialog = null;
		@Override
		protected Result doInBackground(Object... params) {

		Result result = null;
		Cursor cursor = getContentResolver().query(data.getData(), proj, null,
		null, null);
		String imgPath = null;

		if (cursor.moveToFirst()) {

			int column_index = cursor
			.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			imgPath = cursor.getString(column_index);

			if (imgPath==null) {
				imgPath = ImagePathResolver.getPath(getApplicationContext(), data.getData());
			}
		}
		cursor.close();
		result = QrCodeDecoder.getInstance().decode(imgPath);
		return result;
		}

	protected void onPostExecute(Result result) {

	// cancel(true) marks the finished task as cancelled, which is what lets handleDecode pass its
	// gate. On a null result, the steps of onPause and onResume are repeated so camera scanning
	// starts again.
	loadingDialog.dismiss();
	cancel(true);
	if (result==null) {
						if (handler != null) {
							handler.quit();
							handler = null;
						}
						CameraManager.get().closeDriver();
						CustomToast.makeToast(getApplicationContext(),R.string.kLoadQRCodeFail,
								Toast.LENGTH_LONG).show();
						SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(
								R.id.preview_view)).getHolder();
						if (hasSurface) {
							initCamera(surfaceHolder);
						} else {
							surfaceHolder.addCallback(CaptureActivity.this);
							surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
						}
						decodeFormats = null;
						characterSet = null;
						
						playBeep = true;
						AudioManager audioService = (AudioManager) CaptureActivity.this
								.getSystemService(AUDIO_SERVICE);
						if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
							playBeep = false;
						}
						initBeep();
						vibrate = true;
		}else{
			handleDecode(result,null);
		}
	}
	protected void onPreExecute() {
		loadingDialog = DialogHelper.showLoadingDialog(CaptureActivity.this, false, false);
	}
	}; 
	// Runs on the thread pool instead of AsyncTask's default serial executor.
	decodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
}
}

/**
 * When the surface already exists, the camera opens here; otherwise it opens in surfaceCreated.
 * The format and charset are reset to null before DecodeHandler is built, and the beep is only
 * enabled in normal ringer mode.
 */
@Override
protected void onResume() {
super.onResume();
SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view))
.getHolder();
if (hasSurface) {
initCamera(surfaceHolder);
} else {
surfaceHolder.addCallback(this);
surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
}
decodeFormats = null;
characterSet = null;
playBeep = true;
AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
playBeep = false;
}
initBeep();
vibrate = true;
}

@Override
protected void onPause() {
	super.onPause();
	// The handler is cleared so initCamera builds a new one on the next resume.
	if (handler != null) {
		handler.quit();
		handler = null;
	}
	CameraManager.get().closeDriver();
}

@Override
protected void onDestroy() {
	inactivityTimer.shutdown();
	super.onDestroy();
}

@Override
public void surfaceChanged(SurfaceHolder holder, int format, int width,
int height) {
}

@Override
public void surfaceCreated(SurfaceHolder holder) {
	// The check stops a second camera open if the surface is created again while it is still
	// marked present.
	if (!hasSurface) {
		hasSurface = true;
		initCamera(holder);
	}
}

@Override
public void surfaceDestroyed(SurfaceHolder holder) {
	hasSurface = false;
}

public ViewfinderView getViewfinderView() {
	return viewfinderView;
}

/**
 * start activity and finish self
 */
public void startActivityAndFinish(Context packageContext, Class<?> cls) {
	try {
		Intent intent = new Intent();
		intent.setClass(packageContext, cls);
		startActivity(intent);
		finish();
	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * A null key adds no extra, while a null value is still stored under a non-null key. Exceptions
 * are swallowed as in startActivityAndFinish.
 */
public void startActivityWithExtra(Context packageContext, Class<?> cls, String key, String value) {
	try {
		Intent intent = new Intent();
		if(key != null){
			intent.putExtra(key, value);
		}
		intent.setClass(packageContext, cls);
		startActivity(intent);
		finish();
	} catch (Exception e) {
		e.printStackTrace();
	}
}

public Handler getHandler() {
	return handler;
}

public void drawViewfinder() {
	viewfinderView.drawViewfinder();
}

public void handleDecode(Result rawResult, Bitmap barcode) {
	// Activity is recorded even when the result is then ignored.
	inactivityTimer.onActivity();
	if (decodeTask == null || decodeTask.isCancelled ()) {
		playBeepAndVibrate(); 
		String result = rawResult.getText();
		Log.e("SCAN_TWO_DIMENSIONS", "SCAN_TWO_DIMENSIONS : " + result);
		if ("scan_device_info".equals(scanType)) {
			/**
			 * scan two dimension code to get device item
			 */
			List<ScanDeviceInfo> deviceList = ScanDeviceInfo.fromDeviceList(MobileUtility
			.getInstance().getDeviceList(result));
			Intent deviceInfoListActivity = new Intent(this, ScanResultActivity.class);
			deviceInfoListActivity.putExtra("scanlist",
			(Serializable) deviceList);
			CaptureActivity.this.startActivity(deviceInfoListActivity);
		} else if("EZVIZ".equals(scanType))
		{
			// An empty result becomes null. Text with carriage returns is split: "A\rB\rC" gives 3
			// parts and keeps "B", while "A\rB" gives 2 parts and keeps "A".
			if(result == null || "".equals(result)){
				result = null;
			}else if(result.contains("\r")){
				String[] contents = result.split("\r");
				if(contents.length > 2)
				{
					result = contents[1];
				}else{
					result = contents[0];
				}
			}
			startActivityWithExtra(this, EZVIZAddDeviceActivity.class, "EZVIZ", result);
		}
		else if("local_device".equals(scanType))
		{
			// Unlike the EZVIZ rule, any split with more than one part keeps the second: "A\rB"
			// keeps "B".
			if(result == null || "".equals(result)){
				result = null;
			}else if(result.contains("\r")){
				String[] contents = result.split("\r");
				if(contents.length > 1)
				{
					result = contents[1];
				}
			}
			// An invalid serial number shows a toast. After 1800 ms scanning restarts through
			// onPause and onResume, and the method returns without finishing.
			if(!DeviceConfigManager.getInstance().isSerialNoValid(result)){
				CustomToast.showToast(this, R.string.kSerialNoInvalid,
						Toast.LENGTH_SHORT);
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						onPause();
						onResume();
					}
				};
				restartHandler.postDelayed(runnable, 1800);
				return;
			}
			// The code is returned under "two_dimension_code_key" with result code
			// RESULT_CANCELED, so the caller must read the extra rather than rely on RESULT_OK.
			resultIntent.putExtra("two_dimension_code_key", result);
			setResult(RESULT_CANCELED, resultIntent);
		}
		finish();
	}
}

/**
 * If the camera fails to open, the method returns silently and handler stays null, so no decoding
 * happens. An existing handler is kept.
 */
private void initCamera(SurfaceHolder surfaceHolder) {
	try {
		CameraManager.get().openDriver(surfaceHolder);
	} catch (IOException ioe) {
		return;
	} catch (RuntimeException e) {
		return;
	}
	if (handler == null) {
		handler = new DecodeHandler(this, decodeFormats, characterSet);
	}
}

/**
 * The player is built at most once and kept, and only while the beep is allowed. It plays at 0.1
 * volume, and on IOException it is dropped so playBeepAndVibrate skips the sound.
 */
private void initBeep() {
	if (playBeep && mediaPlayer == null) {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(completionListener);

		AssetFileDescriptor file = getResources().openRawResourceFd(
		R.raw.beep);
		try {
	mediaPlayer.setDataSource(file.getFileDescriptor(),
			file.getStartOffset(), file.getLength());
	file.close();
	mediaPlayer.setVolume(0.1f, 0.1f);
	mediaPlayer.prepare();
} catch (IOException e) {
	mediaPlayer = null;
}	
	}
}

/**
 * The vibration lasts 200 milliseconds.
 */
private static final long VIBRATE_DURATION = 200L;
private void playBeepAndVibrate() {
	if (playBeep && mediaPlayer != null) {
		mediaPlayer.start();
	}
	if (vibrate) {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_DURATION);
	}
}

/**
 * Rewinds after each play so the next start plays the beep from the beginning.
 */
private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {	
		mediaPlayer.seekTo(0);
	}
};
}
