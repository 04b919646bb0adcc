/*
 * Shows the three device registration modes as a list and lets the user pick one. The clicked
 * position is written straight into the edited device's registration mode, which works because the
 * rows are built in order with types 0, 1 and 2. The current choice lives in the static
 * OptionStruct.selected_type, which the adapter reads to mark the selected row. After a pick the
 * activity returns result code 1 and closes.
 */
package com.ixnomex.iVMS.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ixnomex.iVMS.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceRegOptionActivity extends DeviceBaseActivity {
	/**
	 * Each row is a one-entry map keyed "register_type", the shape DeviceRegOptionAdapter reads.
	 */
	private ArrayList<HashMap<String, DeviceRegOptionActivity.OptionStruct>> mListData;
	private DeviceRegOptionAdapter mAdapter;
	private ListView mOptionListView;
	private Button mLeftButton, mRightButton;

	public static class OptionStruct {
		private int mTextResID;
		private int mRegType;
		/**
		 * Shared by every instance and by the adapter; holds the registration type shown as
		 * selected.
		 */
		public static int selected_type;

		public OptionStruct(int type, int id) {
			mRegType = type;
			mTextResID = id;
		}

		public int getRegType() {
			return mRegType;
		}

		public int getTextResID() {
			return mTextResID;
		}

		static {
			selected_type = 0;
		}
	}

	public DeviceRegOptionActivity() {
		super();
		mListData = new ArrayList<HashMap<String, OptionStruct>>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hides the base toolbar and its buttons; this layout uses the buttons looked up in
		// findViews.
		super.setToolbarVisible(false);
		super.getLeftButton().setVisibility(View.GONE);
		super.getRightButton().setVisibility(View.GONE);

		setContentView(R.layout.deviceregister_option_activity);

		getSavedData();
		// findViews must run before createListData, because createListData notifies the adapter
		// that findViews creates.
		findViews();
		setListener();
		createListData();

		// Set after the list is built, but rows are drawn later, so they still show the device's
		// stored mode.
		OptionStruct.selected_type = getEditDevice().getRegMode();
	}

	private void findViews() {
		setTitle(R.string.register_type);

		mLeftButton = (Button) findViewById(R.id.base_left_button);
		mLeftButton.setBackgroundResource(R.drawable.navigationbar_back_button_selector);
		mRightButton = (Button) findViewById(R.id.base_right_button);
		mRightButton.setBackgroundResource(R.drawable.navigationbar_save_button_selector);

		mAdapter = new DeviceRegOptionAdapter(this, mListData);
		mOptionListView = (ListView) findViewById(R.id.deviceregister_listview);
		mOptionListView.setAdapter(mAdapter);
	}

	private void setListener() {
		mOptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position doubles as the registration type, because createListData adds types
				// 0, 1 and 2 at positions 0, 1 and 2.
				OptionStruct.selected_type = position;

				Intent intent = new Intent();
				DeviceRegOptionActivity.this.getEditDevice().setRegMode(position);
				DeviceRegOptionActivity.this.setResult(1, intent);
				DeviceRegOptionActivity.this.finish();
			}
		});
	}

	private void createListData() {
		mListData.clear();
		HashMap<String, OptionStruct> map = new HashMap<String, OptionStruct>();
		map.put("register_type", new OptionStruct(0, R.string.reg_easy_ddns));
		mListData.add(map);

		map = new HashMap<String, OptionStruct>();
		map.put("register_type", new OptionStruct(1, R.string.reg_ip_domain));
		mListData.add(map);

		map = new HashMap<String, OptionStruct>();
		map.put("register_type", new OptionStruct(2, R.string.reg_ipserver));
		mListData.add(map);

		mAdapter.notifyDataSetChanged();
	}
}
