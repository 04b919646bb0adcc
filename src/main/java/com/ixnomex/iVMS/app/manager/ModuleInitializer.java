/*
 * Constructing this object sets the playback time bar's default search date through a static call
 * on TimeBarShowInfo.
 */
package com.ixnomex.iVMS.app.manager;

import android.content.Context;

import com.ixnomex.iVMS.playback.TimeBarShowInfo;

/**
 * 功能模块的初始值：回放的缺省查询日期
 */
public class ModuleInitializer {

	public ModuleInitializer(Context context) {
		TimeBarShowInfo.setDefaultSearchCalendar();
	}
}
