/*
 * Edits the device held in the static selectedDevice, which must be set before the activity starts
 * because onCreate shows it at once. The action extra changes the title, whether the config and
 * remote buttons show, and whether SaveTask updates or adds the device. Saving validates the
 * fields, checks a filled-in copy for a duplicate name or device, then writes the fields into
 * selectedDevice and logs in and stores it on a background thread. The address and port fields map
 * to the plain fields or to the DDNS fields, depending on the device's registration mode.
 */
package com.ixnomex.iVMS.ui.control.devices;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.info.InfoManager;
import com.ixnomex.iVMS.ui.control.common.DialogHelper;
import com.ixnomex.iVMS.ui.control.devices.config.LocalDeviceConfigActivity;
import com.ixnomex.iVMS.ui.control.devices.remotecontrol.RemoteControlActivity;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;
import com.ixnomex.iVMS.ui.control.main.BaseFragment;
import com.ixnomex.iVMS.ui.control.main.RootActivity;
import com.ixnomex.iVMS.util.FinalInfo;

/**
 * 本地设备信息：添加设备（device_action_key为0）或查看、修改已有设备（1）；
 * 可激活设备，已有设备可进入远程配置和遥控；Wi-Fi添加的设备（from_wifi_config_key）保存后回到设备列表
 */
public class LocalDeviceInfoActivity extends BaseActivity
{
	/** 正在添加或查看的设备，设备列表、Wi-Fi配置、激活、远程配置和遥控共用 */
	public static DeviceInfo selectedDevice = null;

	/**
	 * onActivityResult reacts only to this code, and only when it comes back with RESULT_OK and
	 * data.
	 */
	private static final int REQUEST_ACTIVATE = 1;

	/**
	 * 1 edits an existing device; any other value, including the default 0, adds a new one.
	 */
	private int action = 0;
	/**
	 * When true, a successful save also sends the user back to the device list in RootActivity.
	 */
	private boolean fromWifiConfig = false;
	private EditText nameEdit;
	private TextView modeText;
	private EditText addressEdit;
	private View markerRow;
	private EditText markerEdit;
	private EditText portEdit;
	private EditText userNameEdit;
	private EditText passwordEdit;
	private TextView serialText;
	/**
	 * Shown in SaveTask.onPreExecute and dismissed in its onPostExecute.
	 */
	private Dialog progressDialog;

	public static void setDeviceInfo ( DeviceInfo device )
	{
		selectedDevice = device;
	}

	/**
	 * getLocalDevice and getCurrentDevice both return the same field that setDeviceInfo sets.
	 */
	public static DeviceInfo getLocalDevice ()
	{
		return selectedDevice;
	}

	public static DeviceInfo getCurrentDevice ()
	{
		return selectedDevice;
	}

	private boolean isIpDomainMode ()
	{
		// Read from the current selectedDevice on every call, so the mapping of the fields follows
		// whichever device is set.
		return FinalInfo.REG_MODE_IP_DOMAIN == selectedDevice.getRegMode();
	}

	private void bindViews ()
	{
		nameEdit = (EditText)findViewById( R.id.local_device_name_edittext );
		modeText = (TextView)findViewById( R.id.local_device_mode_textview );
		addressEdit = (EditText)findViewById( R.id.local_device_address_edittext );
		markerRow = findViewById( R.id.local_device_marker_row );
		markerEdit = (EditText)findViewById( R.id.local_device_marker_edittext );
		portEdit = (EditText)findViewById( R.id.local_device_port_edittext );
		userNameEdit = (EditText)findViewById( R.id.local_device_username_edittext );
		passwordEdit = (EditText)findViewById( R.id.local_device_password_edittext );
		serialText = (TextView)findViewById( R.id.local_device_serial_textview );

		// 远程配置和遥控只对已添加的设备
		int existing = ( 1 == action ) ? View.VISIBLE : View.GONE;
		findViewById( R.id.local_device_config_button ).setVisibility( existing );
		findViewById( R.id.local_device_remote_button ).setVisibility( existing );
	}

	/**
	 * 显示设备信息
	 */
	private void showDevice ()
	{
		DeviceInfo device = selectedDevice;
		nameEdit.setText( device.getName() );
		// Any mode other than EASY_DDNS and IPSERVER is labelled as IP/domain.
		switch ( device.getRegMode() )
		{
		case FinalInfo.REG_MODE_EASY_DDNS :
			modeText.setText( R.string.reg_easy_ddns );
			break;
		case FinalInfo.REG_MODE_IPSERVER :
			modeText.setText( R.string.reg_ipserver );
			break;
		default :
			modeText.setText( R.string.reg_ip_domain );
		}
		// In IP/domain mode the address and port fields show the device's own address and port and
		// the marker row is hidden; in the other modes they show the DDNS address and port, with
		// the marker.
		addressEdit.setText( isIpDomainMode() ? device.getAddress() : device.getDDNSAddress() );
		markerRow.setVisibility( isIpDomainMode() ? View.GONE : View.VISIBLE );
		markerEdit.setText( device.getDDNSMarker() );
		portEdit.setText( String.valueOf( isIpDomainMode() ? device.getPort() : device.getDDNSPort() ) );
		userNameEdit.setText( device.getUserName() );
		passwordEdit.setText( device.getPassword() );
		serialText.setText( device.getSerialNo() );
	}

	/**
	 * 检查输入，错误码同程序的设备编辑（info.InfoManager）
	 * @return 0表示输入正确
	 */
	private int checkInput ()
	{
		// Checks run in a fixed order and the first failure is returned: name, address, marker
		// (non-IP modes only), port present, port range, then user name; the password may be
		// empty.
		String port = portEdit.getText().toString();
		if ( TextUtils.isEmpty( nameEdit.getText() ) )
		{
			return InfoManager.ERROR_DEVICE_NAME_NULL;
		}
		if ( TextUtils.isEmpty( addressEdit.getText() ) )
		{
			return isIpDomainMode() ? InfoManager.ERROR_DEVICE_ADDR_NULL : InfoManager.ERROR_SERVER_ADDR_NULL;
		}
		if ( !isIpDomainMode() && TextUtils.isEmpty( markerEdit.getText() ) )
		{
			// Under EASY_DDNS an empty marker is reported as a missing alias; under the other
			// non-IP modes it is reported as a missing mark.
			return ( FinalInfo.REG_MODE_EASY_DDNS == selectedDevice.getRegMode() ) ? InfoManager.ERROR_DEVICE_ALIAS_NULL
					: InfoManager.ERROR_DEVICE_MARK_NULL;
		}
		if ( TextUtils.isEmpty( port ) )
		{
			return InfoManager.ERROR_PORT_NULL;
		}
		// The length test runs first, so a digit string too long for an int never reaches
		// parseInt; for example "70000" passes the length test but fails > 65535, while "123456"
		// fails on its length alone.
		if ( port.length() > 5 || Integer.parseInt( port ) < 1 || Integer.parseInt( port ) > 65535 )
		{
			return InfoManager.ERROR_PORT_INVALID;
		}
		if ( TextUtils.isEmpty( userNameEdit.getText() ) )
		{
			return InfoManager.ERROR_USER_NAME_NULL;
		}
		return 0;
	}

	/**
	 * 输入的信息写入设备
	 */
	private void applyInput ( DeviceInfo device )
	{
		device.setName( nameEdit.getText().toString() );
		// Only the fields of the active mode are written; the other mode's address and port keep
		// their values. parseInt relies on checkInput having passed, since an empty port would
		// throw.
		if ( isIpDomainMode() )
		{
			device.setAddress( addressEdit.getText().toString() );
			device.setPort( Integer.parseInt( portEdit.getText().toString() ) );
		}
		else
		{
			device.setDDNSAddress( addressEdit.getText().toString() );
			device.setDDNSMarker( markerEdit.getText().toString() );
			device.setDDNSPort( Integer.parseInt( portEdit.getText().toString() ) );
		}
		device.setUserName( userNameEdit.getText().toString() );
		device.setPassword( passwordEdit.getText().toString() );
	}

	private void showError ( int errorCode )
	{
		// The error code is turned into text by the application's InfoManager.
		String error = GlobalApplication.getInstance().getInfoManager().getErrorStringByID( errorCode );
		CustomToast.makeText( this , error , Toast.LENGTH_SHORT ).show();
	}

	private void saveDevice ()
	{
		int error = checkInput();
		if ( 0 != error )
		{
			showError( error );
			return;
		}

		// 先用副本检查名称和设备是否与其他设备重复
		DeviceInfo device = new DeviceInfo();
		// The copy starts from selectedDevice, so the fields the form doesn't edit match the
		// device; if either check fails, selectedDevice is left untouched.
		selectedDevice.cloneDevice( device );
		applyInput( device );
		if ( DeviceManager.getInstance().deviceNameExist( device ) )
		{
			showError( InfoManager.ERROR_DEVICE_NAME_EXIST );
			return;
		}
		if ( DeviceManager.getInstance().isDeviceExist( device ) )
		{
			showError( InfoManager.ERROR_DEVICE_EXIST );
			return;
		}

		// The fields are written into the shared selectedDevice only after both checks pass;
		// SaveTask then logs in and stores that same object.
		applyInput( selectedDevice );
		// Runs on the thread pool rather than the default serial executor, so it does not wait
		// behind other AsyncTasks.
		new SaveTask( selectedDevice ).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
	}

	private void bindListeners ()
	{
		leftButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick ( View v )
			{
				finish();
			}
		} );

		rightButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick ( View v )
			{
				saveDevice();
			}
		} );

		findViewById( R.id.local_device_activate_button ).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick ( View v )
			{
				// The activation result comes back in onActivityResult under REQUEST_ACTIVATE.
				startActivityForResult( new Intent( LocalDeviceInfoActivity.this , ActivateDeviceActivity.class ) ,
						REQUEST_ACTIVATE );
			}
		} );

		findViewById( R.id.local_device_config_button ).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick ( View v )
			{
				startActivity( new Intent( LocalDeviceInfoActivity.this , LocalDeviceConfigActivity.class ) );
			}
		} );

		findViewById( R.id.local_device_remote_button ).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick ( View v )
			{
				startActivity( new Intent( LocalDeviceInfoActivity.this , RemoteControlActivity.class ) );
			}
		} );
	}

	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.localdevice_info_activity );

		// Without extras the page adds a device and is not treated as part of Wi-Fi setup.
		action = getIntent().getIntExtra( "device_action_key" , 0 );
		fromWifiConfig = getIntent().getBooleanExtra( "from_wifi_config_key" , false );
		centerTitle.setText( ( 1 == action ) ? R.string.kDeviceInfo : R.string.kAddDevice );
		leftButton.setBackgroundResource( R.drawable.back_selector );
		rightButton.setBackgroundResource( R.drawable.navigationbar_save_button_selector );

		// bindViews reads action, which is why action is read first, and it must run before
		// showDevice, which fills the views it looks up.
		bindViews();
		showDevice();
		bindListeners();
	}

	@Override
	protected void onActivityResult ( int requestCode , int resultCode , Intent data )
	{
		super.onActivityResult( requestCode , resultCode , data );
		if ( REQUEST_ACTIVATE == requestCode && RESULT_OK == resultCode && data != null )
		{
			// activate_status 1 means the device was already active; any other value means
			// activation changed the credentials, which are read back from selectedDevice into the
			// form.
			if ( 1 == data.getIntExtra( "activate_status" , 0 ) )
			{
				CustomToast.makeText( this , R.string.devices_already_activated , Toast.LENGTH_SHORT ).show();
			}
			else
			{
				// 激活后设备的用户名和密码已更新
				userNameEdit.setText( selectedDevice.getUserName() );
				passwordEdit.setText( selectedDevice.getPassword() );
			}
		}
	}

	/**
	 * 登录设备并保存：新设备加入设备列表，已有设备更新信息和通道
	 */
	private class SaveTask extends AsyncTask< Void , Void , Boolean >
	{
		/**
		 * online and errorCode are set on the background thread and read in onPostExecute.
		 */
		private DeviceInfo device;
		private boolean online = false;
		private int errorCode = 0;

		SaveTask ( DeviceInfo device )
		{
			this.device = device;
		}

		@Override
		protected void onPreExecute ()
		{
			progressDialog = DialogHelper.showProgressDialog( LocalDeviceInfoActivity.this , false , false );
		}

		@Override
		protected Boolean doInBackground ( Void... params )
		{
			boolean saved;
			// Editing updates the stored device and reads its online state; adding logs in first
			// and then adds the device even when the login failed.
			if ( 1 == action )
			{
				saved = DeviceManager.getInstance().updateDevice( device , true );
				online = device.isOnLine();
			}
			else
			{
				// Any status other than FAIL counts as online.
				online = DeviceInfo.DEVICE_STATUS_ENUM.FAIL != device.login();
				saved = DeviceManager.getInstance().addDevice( device );
				if ( !saved )
				{
					// addDevice returning false is reported as the device list being full.
					errorCode = InfoManager.ERROR_DEVICE_NUM_FULL;
				}
			}
			// A device that was stored but is offline still counts as saved: its last error is
			// shown and the page still closes.
			if ( saved && !online )
			{
				errorCode = device.getLastErrorCode();
			}
			return saved;
		}

		@Override
		protected void onPostExecute ( Boolean saved )
		{
			progressDialog.dismiss();
			if ( 0 != errorCode )
			{
				showError( errorCode );
			}
			// CLEAR_TOP with SINGLE_TOP brings the existing RootActivity forward and finishes the
			// setup pages above it; switch_to_fragment opens the device list.
			if ( saved && fromWifiConfig )
			{
				// Wi-Fi添加完成：关闭向导各页，回到设备列表
				Intent intent = new Intent( LocalDeviceInfoActivity.this , RootActivity.class );
				intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
				intent.putExtra( "switch_to_fragment" , BaseFragment.FRAGMENT_LOCAL_DEVICE );
				startActivity( intent );
			}
			// On failure the page stays open with the typed values, so they can be corrected and
			// saved again.
			if ( saved )
			{
				finish();
			}
		}
	}
}
