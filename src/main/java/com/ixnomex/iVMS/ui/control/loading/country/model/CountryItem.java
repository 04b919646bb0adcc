/*
 * Wraps a country code and turns it into a display name in the app's current locale, with an empty
 * code standing for no selection.
 */
package com.ixnomex.iVMS.ui.control.loading.country.model;

import android.content.Context;

import com.ixnomex.iVMS.R;

import java.util.Locale;

/**
 * 一个服务国家（ISO 3166国家代码）；代码为空表示未选择
 */
public class CountryItem {
	private final String code;

	public CountryItem(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/** 按当前语言显示的国家名称 */
	public String getName(Context context) {
		// The code must be non-null; an empty one gives the not-selected string.
		if (0 == code.length()) {
			return context.getString(R.string.kCountryNotSelected);
		}
		Locale locale = context.getResources().getConfiguration().locale;
		// Uses a locale with no language and this country, named in the configuration's locale.
		return new Locale("", code).getDisplayCountry(locale);
	}
}
