/*
 * Shows a single-choice list of countries over a parent layout and reports the pick. Rows are
 * built once from CountryManager and leave out index 0, so row r stands for country index r+1;
 * show maps back by subtracting 1. Tapping a row stores the index, removes the list, and calls
 * onCountrySelected and then onCountryChanged. confirm and switchCountry write an index to
 * DdnsManager and then tell the listener.
 */
package com.ixnomex.iVMS.ui.control.loading.country;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnomex.iVMS.business.ddns.DdnsManager;
import com.ixnomex.iVMS.ui.control.loading.country.model.CountryManager;

import java.util.ArrayList;

/**
 * 服务国家选择：在父布局上显示国家列表，选中后通知监听者；确认或切换时保存到DdnsManager
 */
public class CountryPicker {

	/** 选择国家的回调，按需要重写 */
	public static abstract class CountryPickerListener {
		/** 确认了所选国家 */
		public void onConfirm() {
		}

		/** 在列表中选中了国家 */
		public void onCountrySelected(int which) {
		}

		/** 服务国家已切换 */
		public void onCountryRefresh() {
		}

		/** 在列表中选了国家，请求切换 */
		public void onCountryChanged(int which) {
		}
	}

	private final ViewGroup parent;
	private final ListView listView;
	private CountryPickerListener listener = null;
	/**
	 * A country index, not a row: 0 is the no-selection entry.
	 */
	private int selectedIndex = 0;

	public CountryPicker(Context context, ViewGroup parent) {
		this.parent = parent;
		CountryManager manager = CountryManager.getInstance();
		ArrayList<String> names = new ArrayList<String>();
		// 列表第i项为序号i+1的国家
		for (int i = 1; i < manager.getCountryCount(); i++) {
			// Row text is the region name, a comma, then the country's localized name.
			names.add(manager.getRegion(manager.getCountry(i), i).getName() + "," + manager.getCountry(i).getName(context));
		}
		listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Row 0 maps to country index 1.
				selectedIndex = position + 1;
				// The list is removed before the listener runs, so the listener may show it again.
				hide();
				if (null != listener) {
					listener.onCountrySelected(selectedIndex);
					listener.onCountryChanged(selectedIndex);
				}
			}
		});
	}

	/** 显示国家列表，选中当前国家 */
	public void show(int countryIndex) {
		selectedIndex = countryIndex;
		// An index of 0 or less clears the check; index 3 checks and scrolls to row 2.
		if (countryIndex > 0) {
			listView.setItemChecked(countryIndex - 1, true);
			listView.setSelection(countryIndex - 1);
		} else {
			listView.clearChoices();
		}
		// Added only when detached, since adding a view that already has a parent throws.
		if (null == listView.getParent()) {
			parent.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void showPicker(int countryIndex) {
		show(countryIndex);
	}

	private void hide() {
		parent.removeView(listView);
	}

	/** 保存所选国家 */
	public void confirm() {
		// Saves the last index passed to show or tapped, so confirm without a tap keeps the index
		// shown.
		DdnsManager.getInstance().setCountryIndex(selectedIndex);
		if (null != listener) {
			listener.onConfirm();
		}
	}

	/** 服务国家由oldIndex切换为newIndex */
	public void switchCountry(int oldIndex, int newIndex) {
		DdnsManager.getInstance().setCountryIndex(newIndex);
		if (null != listener) {
			listener.onCountryRefresh();
		}
	}

	public void setListener(CountryPickerListener listener) {
		this.listener = listener;
	}

	/**
	 * Same as setListener.
	 */
	public void setCountryPickerListener(CountryPickerListener listener) {
		setListener(listener);
	}
}
