/*
 * Builds, once per process, the indexed list of service countries, and maps each one to a
 * continent. Index 0 is the empty no-selection item. The rest are the codes from
 * Locale.getISOCountries in their order, except that CN is taken out and put back at CHINA_INDEX,
 * or at the end if the list is shorter. getRegion finds a country's continent by its code in fixed
 * space-separated lists.
 */
package com.ixnomex.iVMS.ui.control.loading.country.model;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 服务国家列表：序号0为未选择，其后为ISO 3166的国家（按代码排序）；中国为序号248（应用各处按此判断中国区）
 */
public class CountryManager {
	/**
	 * The list position that CN is moved to.
	 */
	private static final int CHINA_INDEX = 248;
	private static CountryManager instance = null;

	private final ArrayList<CountryItem> countries = new ArrayList<CountryItem>();
	private final CountryRegion[] regions = {
			new CountryRegion("Africa", "DZ AO BJ BW BF BI CV CM CF TD KM CG CD CI DJ EG GQ ER SZ ET GA GM GH GN GW KE LS LR LY MG"
					+ " MW ML MR MU YT MA MZ NA NE NG RE RW SH ST SN SC SL SO ZA SS SD TZ TG TN UG EH ZM ZW IO TF"),
			new CountryRegion("Asia", "AF AM AZ BH BD BT BN KH CN CY GE HK IN ID IR IQ IL JP JO KZ KW KG LA LB MO MY MV MN MM NP"
					+ " KP OM PK PS PH QA SA SG KR LK SY TW TJ TH TL TR TM AE UZ VN YE CC CX"),
			new CountryRegion("Europe", "AX AL AD AT BY BE BA BG HR CZ DK EE FO FI FR DE GI GR GG HU IS IE IM IT JE XK LV LI LT LU"
					+ " MT MD MC ME NL MK NO PL PT RO RU SM RS SK SI ES SJ SE CH UA GB VA"),
			new CountryRegion("North America", "AI AG AW BS BB BZ BM BQ VG CA KY CR CU CW DM DO SV GL GD GP GT HT HN JM MQ MX MS"
					+ " NI PA PR BL KN LC MF PM VC SX TT TC US VI UM"),
			new CountryRegion("South America", "AR BO BV BR CL CO EC FK GF GY PY PE GS SR UY VE"),
			new CountryRegion("Oceania", "AS AU CK FJ PF GU HM KI MH FM NR NC NZ NU NF MP PW PG PN WS SB TK TO TV VU WF"),
			new CountryRegion("Antarctica", "AQ")};
	private final CountryRegion otherRegion = new CountryRegion("Other", "");
	private final CountryRegion noRegion = new CountryRegion("", "");

	/**
	 * Synchronized, so concurrent first calls still build a single instance.
	 */
	public static synchronized CountryManager getInstance() {
		if (null == instance) {
			instance = new CountryManager();
		}
		return instance;
	}

	private CountryManager() {
		countries.add(new CountryItem(""));
		for (String code : Locale.getISOCountries()) {
			if (!"CN".equals(code)) {
				countries.add(new CountryItem(code));
			}
		}
		// For example, with 250 codes the list holds 250 items before this line (CN left out,
		// empty item added), so CN goes to 248 and later items shift up one; with fewer than 248
		// items it is appended.
		countries.add(Math.min(CHINA_INDEX, countries.size()), new CountryItem("CN"));
	}

	/** 国家数（含序号0的未选择） */
	public int getCountryCount() {
		return countries.size();
	}

	public CountryItem getCountry(int index) {
		return countries.get(index);
	}

	/** 国家所在的地区；index为国家的序号 */
	public CountryRegion getRegion(CountryItem country, int index) {
		// Index 0 gets the nameless region, whatever the country.
		if (0 == index) {
			return noRegion;
		}
		// The first region in array order that lists the code wins; codes in no list get Other.
		for (CountryRegion region : regions) {
			if (region.contains(country)) {
				return region;
			}
		}
		return otherRegion;
	}
}
