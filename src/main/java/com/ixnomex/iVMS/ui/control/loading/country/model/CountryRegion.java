/*
 * A named continent holding a space-separated list of country codes, with a whole-code membership
 * test.
 */
package com.ixnomex.iVMS.ui.control.loading.country.model;

/**
 * 服务国家所在的地区（大洲）
 */
public class CountryRegion {
	private final String name;
	private final String countryCodes;

	/**
	 * @param name 地区名称
	 * @param countryCodes 地区内的国家代码，以空格分隔
	 */
	public CountryRegion(String name, String countryCodes) {
		this.name = name;
		// Padding makes the first and last codes match like the others, and keeps a search for "
		// XX " to whole codes only.
		this.countryCodes = " " + countryCodes + " ";
	}

	public String getName() {
		return name;
	}

	public boolean contains(CountryItem country) {
		// An empty code never belongs to any region.
		return country.getCode().length() > 0 && countryCodes.contains(" " + country.getCode() + " ");
	}
}
