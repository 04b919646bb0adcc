/*
 * Shows the locally stored devices in a list and offers a popup of ways to add one. A separate
 * selection mode picks up to 30 devices and turns them into a QR code in a dialog. onCreateView
 * inflates the views and wires every listener. onStart reloads the shared devices list from
 * DeviceManager, and the adapter reads that same list. The mode field decides what the title bar
 * shows and what a list tap does. Deletes arrive through the device action dialog: source type 1
 * is deleted in a background task, any other type is removed locally at once.
 */
package com.ixnomex.iVMS.ui.control.devices;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.store.AppSettings;
import com.ixnomex.iVMS.business.device.BusinessInitializer;
import com.ixnomex.iVMS.business.device.QrCodeDecoder;
import com.ixnomex.iVMS.common.NetworkUtil;
import com.ixnomex.iVMS.util.ErrorManager;
import com.ixnomex.iVMS.common.constant.ConnectionType;
import com.ixnomex.iVMS.devicemanager.DeviceManager;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.entity.ScanDeviceInfo;
import com.ixnomex.iVMS.ui.component.ConfirmDialog;
import com.ixnomex.iVMS.ui.component.ScanRusultCheckBox;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.control.devices.qrcode.CaptureActivity;
import com.ixnomex.iVMS.ui.control.devices.sadp.SADPDeviceListActivity;
import com.ixnomex.iVMS.ui.control.devices.wifi.WiFiDeviceSerialActivity;
import com.ixnomex.iVMS.ui.control.common.DialogHelper;
import com.ixnomex.iVMS.ui.control.main.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class LocalDeviceListFragment
	extends BaseFragment 
{

	private FrameLayout maskLayout;
	private LinearLayout qrcodeDialogView;
	private ImageView qrcodeImageView;
	private ConfirmDialog qrcodeDialog;
	private FrameLayout titleBarLayout;
	private TextView titleText;
	private ImageView rightButton;
	private LinearLayout generateQrLayout;
	private TextView scanResultNumText;
	private ListView deviceListView;
	private LocalDeviceAdapter deviceAdapter;
	/**
	 * Handed to LocalDeviceAdapter in onCreateView; refreshDevices and removeDevice change its
	 * contents in place and then notify the adapter.
	 */
	private List< DeviceInfo > devices = new ArrayList< DeviceInfo >();
	/**
	 * Built from the scan_list string array and shown by ScanListAdapter; the popup click handler
	 * picks an action by comparing an entry's text with resource strings.
	 */
	private List< ScanItem > scanItems = new ArrayList< LocalDeviceListFragment.ScanItem >();
	private LinearLayout scanPopupLayout;
	private ListView scanListView;
	private ScanListAdapter scanAdapter;
	/**
	 * Assigned in the delete task's onPreExecute and dismissed in its onResult, so it holds only
	 * the dialog of the most recent delete.
	 */
	private Dialog progressDialog;
	private DialogHelper.DeviceActionListener deviceActionListener;
	/**
	 * NORMAL opens a device on tap and offers actions on long press; SELECT_DEVICE toggles QR
	 * selection instead. Each change is followed by updateMode so the title bar and adapter follow
	 * it.
	 */
	private DeviceListMode mode = DeviceListMode.NORMAL;
	/**
	 * Filled from the adapter's selected items when the generate bar is pressed, then read by
	 * showQrcodeDialog to build the QR content.
	 */
	private List< ScanDeviceInfo > selectedDevices = new ArrayList< ScanDeviceInfo >();
    
	/**
	 * 生成二维码
	 */
	private Bitmap createQrBitmap ( String content , boolean addLogo )
	{
		// Returns null for null or empty content, and showQrcodeDialog treats a null result as a
		// failed QR generation. The decoder chooses the size, which depends on addLogo, and the
		// same value is used for width and height.
		Bitmap bmp = null;
		if ( content == null || content.isEmpty() )
		{
			return bmp;
		}
		int dimension = QrCodeDecoder.getInstance().getQrCodeSize( addLogo );
		bmp = QrCodeDecoder.getInstance().createQrCode( content , dimension , dimension , addLogo );
		
		return bmp;
	}

	
	
	/**
	 * Removes only the first device whose id matches. The break right after the removal also stops
	 * the for-each from continuing over a list it just changed. The adapter is notified even when
	 * no id matched.
	 */
	private void removeDevice ( long cloudId )
	{
		for ( DeviceInfo deviceInfo : devices )
		{
			if ( deviceInfo.getId() == cloudId )
			{
				devices.remove( deviceInfo );
				break;
			}
		}
		deviceAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Flips the selection of the tapped item, then recounts every selected item in the adapter.
	 * Checkbox type 1 is paired here with unselected and 0 with selected.
	 */
	private void toggleSelection ( View view , int position )
	{
		// Null when the position has no selectable item, and then the tap does nothing.
		ScanDeviceInfo des = deviceAdapter.getSelectableItem( position );
		if ( des != null ) {
			ScanRusultCheckBox checkBox = (ScanRusultCheckBox)view.findViewById( R.id.scan_result_state_imageview );
			if ( des.isSelected() )
			{
				des.setSelected( false );
				checkBox.setCheckBoxType( 1 );
			}
			else
			{
				des.setSelected( true );
				checkBox.setCheckBoxType( 0 );
			}
			List< ScanDeviceInfo > devs = deviceAdapter.getSelectableItems();
			List< ScanDeviceInfo > selectedDevices = new ArrayList< ScanDeviceInfo >();
			int cnt = 0;
			for ( ScanDeviceInfo dev : devs )
			{
				if ( dev.isSelected() )
				{
					selectedDevices.add( dev );
					++cnt;
				}
			}
			// Limit of 30 selections: with 30 already selected, tapping a 31st gives cnt 31. That
			// item is then deselected, cnt drops back to 30, a toast explains the limit and "(30)"
			// is shown.
			if ( cnt > 30 )
			{
				if ( des.isSelected() )
				{
					des.setSelected( false );
					checkBox.setCheckBoxType( 1 );
					--cnt;
				}
				CustomToast.show( getRootActivity() , R.string.kSelectDeviceMaxCount , Toast.LENGTH_LONG );
			}
			scanResultNumText.setText( String.format( "(%d)" , cnt ) );
			deviceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The device reaches LocalDeviceInfoActivity through its static setter, not the intent; action
	 * key 1 marks editing an existing device, and addDeviceManually uses 0.
	 */
	private void openDeviceInfo ( DeviceInfo deviceInfo )
	{
		LocalDeviceInfoActivity.setDeviceInfo( deviceInfo );
		Intent addDevice = new Intent();
		addDevice.putExtra( "device_action_key" , 1 );
		addDevice.setClass( getActivity() , LocalDeviceInfoActivity.class );
		startActivity( addDevice );
	}

	/**
	 * Runs from onStart, so the list matches DeviceManager each time the fragment starts.
	 */
	private void refreshDevices()
	{
		devices.clear();
		devices.addAll( DeviceManager.getInstance().getDevices() );
		deviceAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears first, so a repeated onCreateView does not duplicate the popup entries.
	 */
	private void loadScanItems ()
	{
		scanItems.clear();
		String[] items = getActivity().getResources().getStringArray( R.array.scan_list );
		for ( String item : items )
		{
			ScanItem scanItem = new ScanItem();
			scanItem.setText( item );
			scanItems.add( scanItem );
		}
	}
	
	/**
	 * SELECT_DEVICE turns the right button into cancel, shows the generate bar and hides the host
	 * title bar; INVISIBLE keeps the bar's space, so the layout does not shift. Every call resets
	 * the adapter's selection and the counter to "(0)".
	 */
	private void updateMode ()
	{
		switch ( mode )
		{
		case SELECT_DEVICE : {
			rightButton.setBackgroundResource( R.drawable.images_cancel_btn_selector );
			generateQrLayout.setVisibility( View.VISIBLE );
			titleText.setText( getString( R.string.kSelectChannel ) );
			titleBarLayout.setVisibility( View.INVISIBLE );
			break;
		}
		default : {
			rightButton.setBackgroundResource( R.drawable.device_add_selector );
			generateQrLayout.setVisibility( View.GONE );
			titleText.setText( getString( R.string.kDeviceManage ) );
			titleBarLayout.setVisibility( View.VISIBLE );
		}
		}
		// The provider reads the field on each call, so the adapter always sees the current mode
		// rather than a copy.
		deviceAdapter.setModeProvider( new LocalDeviceAdapter.ModeProvider() {
			
			@Override
			public DeviceListMode getMode ()
			{
				return mode;
			}
		});
		deviceAdapter.resetSelection();
		deviceAdapter.notifyDataSetChanged();
		scanResultNumText.setText( "(0)" );
	}
	
	/**
	 * In selection mode the right button cancels back to NORMAL; otherwise it opens or closes the
	 * add popup.
	 */
	private void setRightButtonListener()
	{
		rightButton.setOnClickListener(new View.OnClickListener()
        {
        	@Override
            public void onClick(final View view)
            {
                switch ( mode )
                {
                case SELECT_DEVICE : {
                	mode = DeviceListMode.NORMAL;
                	updateMode();
                	break;
                }
                default : toggleScanPopup();
                }
            }
        });
    }
	
	private void bindListeners()
	{
		// A tap on the mask area closes the popup if it is open.
		maskLayout.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick ( View v )
			{
				if (scanPopupLayout.getVisibility() == View.VISIBLE)
				{
					hideScanPopup();
				}
			}
		});
		
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
			{
				// While the popup is open, a tap on the list only closes it and does not open or
				// select a device.
				if (scanPopupLayout.getVisibility() == View.VISIBLE)
				{
					hideScanPopup();
				}
				else
				{
					DeviceInfo deviceInfo = devices.get(position);
					switch ( mode )
					{
					case SELECT_DEVICE :
						toggleSelection( view , position );
						break;
					default :
						if ( deviceInfo != null )
						{
							openDeviceInfo( deviceInfo );
						}
					}
				}
			}
		});
		
		scanListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
			{
				hideScanPopup();
				ScanItem scanItem = scanAdapter.getScanItem(position);
				if (scanItem != null)
				{
					// Actions are matched on display text, so each scan_list entry must equal one
					// of these strings exactly; an entry that matches none does nothing.
					if (scanItem.getText().equals(getActivity().getResources().getString(R.string.kManuallyAdd)))
					{
						addDeviceManually();
					}
					else if (scanItem.getText().equals(getActivity().getResources().getString(R.string.kSweep)))
					{
						scanQrCode();
					}
					else if (scanItem.getText().equals(getActivity().getResources().getString(R.string.kWifiAdd)))
					{
						addByWifi();
					}
					else if (scanItem.getText().equals(getActivity().getResources().getString(R.string.kOnlineDevice)))
					{
						searchOnlineDevices();
					}
					else if ( scanItem.getText().equals( getActivity().getResources().getString( R.string.kGenerateQRCode ) ) )
					{
						enterSelectMode();
					}
				}
			}
		});
		
		deviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id)
			{
				hideScanPopup();
				// Long press is ignored in selection mode. It returns true in every mode, so the
				// event is consumed and no click follows.
				switch ( mode )
				{
				case SELECT_DEVICE :
					break;
				default : {
					final DeviceInfo deviceInfo = devices.get(position);
					if (deviceInfo != null)
					{
						DialogHelper.createDeviceActionDialog(deviceActionListener, getRootActivity(), deviceInfo.getName(), deviceInfo.getId()).show();
					}
				}
				}
				return true;
			}
		});
			
		generateQrLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Selections are copied here before updateMode runs, because updateMode resets the
				// adapter's selection.
				selectedDevices.clear();
				List< ScanDeviceInfo > devices = deviceAdapter.getSelectableItems();
				for ( ScanDeviceInfo device : devices )
				{
					if ( device.isSelected() )
					{
						selectedDevices.add( device );
					}
				}
				// At least one device is required; otherwise the mode stays unchanged and a toast
				// is shown.
				if ( selectedDevices.size() > 0 )
				{
					mode = DeviceListMode.NORMAL;
					updateMode();
					
					showQrcodeDialog();
				}
				else
				{
					CustomToast.show( getActivity() , R.string.kSelectAtLeastOneDevice , Toast.LENGTH_SHORT );
				}
			}
		});
	}
	
	private void showQrcodeDialog()
	{
		// The displayed code is built from selectedDevices and includes the logo.
		Bitmap qrcodebmp = createQrBitmap( QrCodeDecoder.getInstance().buildQrContent( selectedDevices ) , true );
			
			// The dialog is created on the first call and reused. Its listeners therefore fetch
			// the content and image view when clicked instead of capturing this call's bitmap.
			if ( qrcodeDialog == null )
			{
				ConfirmDialog.PromptDialog builder = new ConfirmDialog.PromptDialog( getRootActivity() );
				builder.setTitle( R.string.kGenerateQRCode ).setContentView( qrcodeDialogView );

				builder.setPositiveButton( R.string.kSave , new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick ( DialogInterface dialog , int which )
					{
						// Save builds a new bitmap without the logo from content read back from
						// QrCodeDecoder. A non-null code from saveQrCode is appended to the
						// success message, and null is reported as a failure.
						String content = QrCodeDecoder.getInstance().getQrContent();
						Bitmap qrcodebmp = createQrBitmap( content , false );
						String code = QrCodeDecoder.getInstance().saveQrCode( qrcodebmp );
						if ( code != null )
						{
							String successInfo = getString( R.string.kSaveSucess ) + code;
							CustomToast.showMessage( getActivity() , successInfo , Toast.LENGTH_LONG );
						}
						else
						{
							CustomToast.show( getActivity() , R.string.kSaveFail , Toast.LENGTH_LONG );
						}
					}
				}).setNegativeButton( R.string.kCancel , new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick ( DialogInterface dialog , int which )
					{
						// Cancel recycles the bitmap shown in the image view unless it is already
						// recycled; the next showQrcodeDialog sets a fresh one.
						if ( ( (BitmapDrawable)qrcodeImageView.getDrawable() ).getBitmap() != null
								&& ! ( (BitmapDrawable)qrcodeImageView.getDrawable() ).getBitmap().isRecycled() )
						{
							( (BitmapDrawable)qrcodeImageView.getDrawable() ).getBitmap().recycle();
						}
					}
				});

				qrcodeDialog = builder.create();
			}
			// When generation fails, the reused dialog is cancelled rather than shown with a stale
			// image.
			if ( qrcodebmp == null )
			{
				CustomToast.show( getActivity() , R.string.kGenerateQRCodeFail , Toast.LENGTH_LONG );
				qrcodeDialog.cancel();
			}
			else
			{
				qrcodeImageView.setImageBitmap( qrcodebmp );
				qrcodeDialog.show();
			}
	}
	
	private void enterSelectMode ()
	{
		mode = DeviceListMode.SELECT_DEVICE;
		updateMode();
	}

    private void addDeviceManually()
    {
        // A new, empty device starts with the app-wide connection mode from AppSettings.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setConnectionMode( ConnectionType.Mode.fromValue( AppSettings.getInstance().getConnectionMode() ) );
        LocalDeviceInfoActivity.setDeviceInfo( deviceInfo );
        Intent addDevice = new Intent();
        addDevice.putExtra( "device_action_key" , 0 );
        addDevice.setClass( getActivity() , LocalDeviceInfoActivity.class );
        startActivity( addDevice );
    }
	
	private void scanQrCode()
	{
		final Intent intent = new Intent( getRootActivity() , CaptureActivity.class );
		// This extra tells CaptureActivity that the scan is for device information.
		intent.putExtra( "scan_device_qrcode_type" , "scan_device_info" );

		startActivity( intent );
	}
	
	private void addByWifi()
	{
		startActivity( new Intent( getRootActivity() , WiFiDeviceSerialActivity.class ) );
	}
	
	private void searchOnlineDevices()
	{
		// Online device search is only offered on a LAN; otherwise a toast explains why nothing
		// opens.
		if ( NetworkUtil.isLan() )
		{
			startActivity( new Intent( getRootActivity() , SADPDeviceListActivity.class ) );
		}
		else
		{
			CustomToast.show( getActivity() , R.string.kIsNotLAN , Toast.LENGTH_SHORT );
		}
	}
	
	private void showScanPopup()
	{
		scanPopupLayout.setVisibility( View.VISIBLE );
	}

	private void hideScanPopup()
	{
		scanPopupLayout.setVisibility( View.GONE );
	}

	private void toggleScanPopup()
	{
		if ( scanPopupLayout.getVisibility() == View.VISIBLE )
		{
			hideScanPopup();
		}
		else
		{
			showScanPopup();
		}
	}

	@Override
	public void loadContent ()
	{
	}

	@Override
	public void onActivityResult ( final int requestCode , final int resultCode , final Intent data )
	{
		super.onActivityResult( requestCode , resultCode , data );

		if ( data != null && ! TextUtils.isEmpty( data.getStringExtra( "two_dimension_code_key" ) ) )
		{
			
		}
	}

	@Override
	public void onCreate ( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Created in onCreate, before any view exists, and passed to the device action dialog on
		// long press.
		deviceActionListener = new DialogHelper.DeviceActionListener()
		{
			@Override
			public void onDelete ( final long cloudId )
			{
				final DeviceInfo current = DeviceManager.getInstance().getDevice( cloudId );
				// Source type 1 is deleted through BusinessInitializer on a pool thread behind a
				// progress dialog. Any other type is deleted from DeviceManager and from the list
				// right away.
				if ( current.getSourceType() == 1 )
				{
					new AsyncTask< Object , Void , Boolean >()
					{
						// Set on the background thread just after a failed delete and read in
						// onPostExecute on the UI thread to build the error text.
						private int errorCode = 0;

						private Boolean deleteRemote ( Object... params )
						{
							boolean result = BusinessInitializer.getInstance().deleteDevice( current );
							if ( result == true )
							{
								return true;
							}
							errorCode = ErrorManager.getInstance().getLastError();
							return false;
						}

						@Override
						protected Boolean doInBackground ( Object[] params )
						{
							return deleteRemote( params );
						}

						private void onResult ( final Boolean result )
						{
							progressDialog.dismiss();
							if ( ! result )
							{
								String errorString = ErrorManager.getInstance().getErrorDescription( errorCode );
								CustomToast.makeToast( getActivity() , errorString , Toast.LENGTH_SHORT ).show();
							}
							else
							{
								// The list entry is removed only after the delete succeeds, so a
								// failure leaves the device shown.
								removeDevice( current.getId() );
							}
						}

						@Override
						protected void onPostExecute ( Boolean result )
						{
							onResult( result );
						}

						@Override
						protected void onPreExecute ()
						{
							progressDialog = DialogHelper.showProgressDialog( getActivity() , false , false );
						}
					}.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
				}
				else
				{
					DeviceManager.getInstance().deleteDevice( cloudId );
					removeDevice( cloudId );
				}
			}
		};
	}
	
	@Override
	public View onCreateView ( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState )
	{
		// The fragment locks portrait and registers itself as the current fragment with
		// BaseFragment before inflating.
		super.setOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		super.setCurrentFragment( BaseFragment.FRAGMENT_LOCAL_DEVICE );
		View localDevicesView = inflater.inflate( R.layout.local_devices_fragment , container , false );
		
		maskLayout = (FrameLayout)localDevicesView.findViewById( R.id.local_device_layout );
		
		// Inflated with no parent because it becomes the content of the QR dialog, not part of
		// this layout.
		qrcodeDialogView = (LinearLayout)inflater.inflate( R.layout.localdevice_show_qrcode_dialog , null );

		qrcodeImageView = (ImageView)qrcodeDialogView.findViewById( R.id.qrcode_iv );
		
		titleBarLayout = getRootActivity().getTitleBarLayout();
		titleBarLayout.setVisibility( View.VISIBLE );
		titleText = (TextView)localDevicesView.findViewById( R.id.device_title_textview );
		titleText.setText( getString( R.string.kDeviceManage ) );
		rightButton = (ImageView)localDevicesView.findViewById( R.id.device_right_button );
		generateQrLayout = (LinearLayout)localDevicesView.findViewById( R.id.device_generateQR_ll );
		generateQrLayout.setVisibility( View.GONE );
		scanResultNumText = (TextView)localDevicesView.findViewById( R.id.tv_scan_result_num );
		deviceListView = (ListView)localDevicesView.findViewById( R.id.local_device_listview );
		// The adapter wraps the devices field itself, which is why later changes only need a
		// notify.
		deviceAdapter = new LocalDeviceAdapter( getRootActivity() , devices );
		deviceListView.setAdapter( deviceAdapter );
		scanPopupLayout = (LinearLayout)localDevicesView.findViewById( R.id.ll_scan );
		scanListView = (ListView)localDevicesView.findViewById( R.id.lv_scanlist );
		loadScanItems();
		scanAdapter = new ScanListAdapter( getRootActivity() , scanItems );
		scanListView.setAdapter( scanAdapter );
		// Listeners are bound last because their handlers use views assigned above.
		setRightButtonListener();
		bindListeners();
		return localDevicesView;
	}

	@Override
	public void onStart ()
	{
		super.onStart();
		refreshDevices();
	}

	/**
	 * Holds the label of one popup entry; that text alone identifies its action.
	 */
	public class ScanItem
    {
    	String text;

		public String getText()
		{
			return text;
		}

		public void setText(final String text)
		{
			this.text = text;
		}
    	
    }
	
    /**
     * Switches the list between opening devices and selecting them for a QR code.
     */
    public enum DeviceListMode
    {
    	NORMAL,
    	SELECT_DEVICE,
    }
}
