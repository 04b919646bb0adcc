/*
 * Draws each registration option row by inflating its own layout and binding the text and a
 * selection marker by hand. The from/to mappings passed to SimpleAdapter as null are never used.
 */
package com.ixnomex.iVMS.devicemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.devicemanager.DeviceRegOptionActivity.OptionStruct;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceRegOptionAdapter extends SimpleAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<HashMap<String, OptionStruct>> mListData;
	private Context mContext;

	public DeviceRegOptionAdapter(Context context, ArrayList<HashMap<String, OptionStruct>> data) {
		super(context, data, R.layout.deviceregister_option_item, null, null);
		mContext = context;
		mListData = data;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given and inflates only otherwise.
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.deviceregister_option_item, parent, false);
		}

		HashMap<String, DeviceRegOptionActivity.OptionStruct> option = mListData.get(position);

		OptionStruct os = option.get("register_type");
		bindView(convertView, os);

		return convertView;
	}

	private void bindView(View v, OptionStruct os) {
		final TextView option = (TextView) v.findViewById(R.id.deviceregister_option_textview);
		final ImageView button = (ImageView) v.findViewById(R.id.deviceregister_option_button);

		option.setText(os.getTextResID());
		// Only the row whose type matches the shared static selected type gets its marker
		// selected; for example, type 1 when the device's mode is 1.
		if (OptionStruct.selected_type == os.getRegType())
			button.setSelected(true);
		else
			button.setSelected(false);
	}
}
