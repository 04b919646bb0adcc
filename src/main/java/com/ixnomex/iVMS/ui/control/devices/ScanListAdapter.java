/*
 * Feeds the pop-up list of ways to add a device. Each row is a single TextView showing the text of
 * one ScanItem from the list given at construction, which the adapter keeps by reference.
 */
package com.ixnomex.iVMS.ui.control.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnomex.iVMS.R;

import java.util.List;

/**
 * 添加设备方式的弹出列表
 */
public class ScanListAdapter extends BaseAdapter
{
	private Context context;
	private List< LocalDeviceListFragment.ScanItem > items;

	public ScanListAdapter ( Context context , List< LocalDeviceListFragment.ScanItem > items )
	{
		this.context = context;
		this.items = items;
	}

	public LocalDeviceListFragment.ScanItem getScanItem ( int position )
	{
		return items.get( position );
	}

	@Override
	public int getCount ()
	{
		return items.size();
	}

	@Override
	public Object getItem ( int position )
	{
		return items.get( position );
	}

	@Override
	public long getItemId ( int position )
	{
		// The position serves as the ID.
		return position;
	}

	@Override
	public View getView ( int position , View convertView , ViewGroup parent )
	{
		// The root of the row layout must be a TextView. A recycled row is cast the same way, and
		// only its text is set again.
		TextView view = (TextView)convertView;
		if ( view == null )
		{
			view = (TextView)LayoutInflater.from( context ).inflate( R.layout.scan_list_item , parent , false );
		}
		view.setText( items.get( position ).getText() );
		return view;
	}
}
