/*
 * Shows the devices found by scanning a code, each with its name, address:port and a check box
 * that follows the ScanDeviceInfo's selected flag. The selection is stored on the ScanDeviceInfo
 * objects themselves, so the caller's list holds the result. setAllSelected changes every entry
 * and then redraws the list once.
 */
package com.ixnomex.iVMS.ui.control.devices.qrcode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.entity.ScanDeviceInfo;
import com.ixnomex.iVMS.ui.component.ScanRusultCheckBox;

import java.util.List;

/**
 * 扫描二维码得到的设备列表
 */
public class ScanResultAdapter extends BaseAdapter {

	/**
	 * The activity is used only as the context for inflating rows.
	 */
	private ScanResultActivity activity;

	private List<ScanDeviceInfo> scanList;

	public ScanResultAdapter(ScanResultActivity activity, List<ScanDeviceInfo> scanList) {
		this.activity = activity;
		this.scanList = scanList;
	}

	public ScanDeviceInfo getScanInfo(int position) {
		return scanList.get(position);
	}

	/**
	 * 全选或全不选
	 */
	public void setAllSelected(boolean selected) {
		for (ScanDeviceInfo info : scanList) {
			info.setSelected(selected);
		}
		// A single refresh after the loop redraws every row with its new check box state.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return scanList.size();
	}

	@Override
	public Object getItem(int position) {
		return scanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.scan_result_list_item, parent, false);
		}
		ScanDeviceInfo info = scanList.get(position);
		((TextView) view.findViewById(R.id.scan_result_item_name)).setText(info.getName());
		((TextView) view.findViewById(R.id.scan_result_item_address)).setText(info.getAddress() + ":" + info.getPort());
		((ScanRusultCheckBox) view.findViewById(R.id.scan_result_state_imageview)).setCheckBoxType(info.isSelected() ? 0 : 1);
		return view;
	}
}
