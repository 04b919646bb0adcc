/*
 * Lists the local devices with their name and domain and, in select-device mode, a check box on
 * each row. The check state lives in ScanDeviceInfo objects that are cached by device ID and built
 * from the device the first time they are requested. The mode is asked of the ModeProvider on
 * every getView, so a mode change shows once the list is redrawn; with no provider set, the check
 * box stays hidden. The adapter keeps the caller's list, so changes to that list show on the next
 * refresh.
 */
package com.ixnomex.iVMS.ui.control.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.entity.ScanDeviceInfo;
import com.ixnomex.iVMS.ui.component.ScanRusultCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地设备列表；选择设备生成二维码时，每个设备对应一个可选的ScanDeviceInfo
 */
public class LocalDeviceAdapter extends BaseAdapter
{
	/**
	 * 提供列表当前的模式
	 */
	public interface ModeProvider
	{
		LocalDeviceListFragment.DeviceListMode getMode ();
	}

	private Context context;
	private List< DeviceInfo > devices;
	private ModeProvider modeProvider = null;
	/**
	 * Keyed by device ID, so a selection stays with its device when the list order changes.
	 * Entries for removed devices stay here until resetSelection.
	 */
	private Map< Long , ScanDeviceInfo > selectableItems = new HashMap< Long , ScanDeviceInfo >();

	public LocalDeviceAdapter ( Context context , List< DeviceInfo > devices )
	{
		this.context = context;
		this.devices = devices;
	}

	public void setModeProvider ( ModeProvider modeProvider )
	{
		this.modeProvider = modeProvider;
	}

	/**
	 * 位置上的设备对应的可选项
	 */
	public ScanDeviceInfo getSelectableItem ( int position )
	{
		DeviceInfo device = devices.get( position );
		ScanDeviceInfo item = selectableItems.get( device.getID() );
		// The first request for a device builds its item from the device's current data. Later
		// requests return that same object, so its selection is kept.
		if ( item == null )
		{
			item = ScanDeviceInfo.fromDevice( device );
			selectableItems.put( device.getID() , item );
		}
		return item;
	}

	public List< ScanDeviceInfo > getSelectableItems ()
	{
		List< ScanDeviceInfo > items = new ArrayList< ScanDeviceInfo >();
		// Goes through getSelectableItem so that every device gets an item, which means this call
		// can add entries to the cache. The items come back in list order.
		for ( int i = 0 ; i < devices.size() ; i++ )
		{
			items.add( getSelectableItem( i ) );
		}
		return items;
	}

	/**
	 * 清除选择（可选项按设备当前的信息重建）
	 */
	public void resetSelection ()
	{
		// After this, each item is rebuilt from its device on the next request, so both the
		// selections and any stale device data are dropped.
		selectableItems.clear();
	}

	@Override
	public int getCount ()
	{
		return devices.size();
	}

	@Override
	public Object getItem ( int position )
	{
		return devices.get( position );
	}

	@Override
	public long getItemId ( int position )
	{
		// Returns the device ID, which is also the cache key.
		return devices.get( position ).getID();
	}

	@Override
	public View getView ( int position , View convertView , ViewGroup parent )
	{
		View view = convertView;
		if ( view == null )
		{
			// A row is inflated only when no recycled one is given. Every field below is set
			// again, because a reused row still holds the previous device's values.
			view = LayoutInflater.from( context ).inflate( R.layout.local_device_list_item , parent , false );
		}
		DeviceInfo device = devices.get( position );
		( (TextView)view.findViewById( R.id.local_device_item_name ) ).setText( device.getName() );
		( (TextView)view.findViewById( R.id.local_device_item_address ) ).setText( device.getDomain() );

		ScanRusultCheckBox checkBox = (ScanRusultCheckBox)view.findViewById( R.id.scan_result_state_imageview );
		if ( modeProvider != null && modeProvider.getMode() == LocalDeviceListFragment.DeviceListMode.SELECT_DEVICE )
		{
			checkBox.setVisibility( View.VISIBLE );
			// Type 0 is used for a selected item and type 1 otherwise.
			checkBox.setCheckBoxType( getSelectableItem( position ).isSelected() ? 0 : 1 );
		}
		else
		{
			// GONE also frees the space the box would take in the other modes.
			checkBox.setVisibility( View.GONE );
		}
		return view;
	}
}
