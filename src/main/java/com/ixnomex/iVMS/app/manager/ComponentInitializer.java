/*
 * Fills GlobalApplication with startup UI defaults: a tablet flag taken from the display metrics,
 * and the title, tool and control bar heights read from dimension resources. All the work happens
 * in the constructor, so creating the object is the whole call.
 */
package com.ixnomex.iVMS.app.manager;

import android.content.Context;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.global.GlobalApplication;
import com.ixnomex.iVMS.util.Utility;

/**
 * 界面组件的初始值：平板标志和各栏高度（进入主页面时再按实际屏幕计算）
 */
public class ComponentInitializer {

	public ComponentInitializer(Context context) {
		GlobalApplication app = GlobalApplication.getInstance();
		app.setIsTablet(Utility.isTablet(context.getResources().getDisplayMetrics()));
		// getDimension returns pixels as a float; the int cast truncates toward zero.
		app.setTitlebarHeight((int) context.getResources().getDimension(R.dimen.content_title_height));
		app.setToolbarHeight((int) context.getResources().getDimension(R.dimen.toolbar_height));
		app.setControlbarHeight((int) context.getResources().getDimension(R.dimen.controlbar_height));
	}
}
