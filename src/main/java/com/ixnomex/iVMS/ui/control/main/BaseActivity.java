/*
 * Base for activities that share a title bar above a content frame. onCreate makes
 * base_title_activity the real window content, forces portrait unless the activity is a
 * BaseChannelActivity, caches the title bar views and registers with ActivityRegistry; onDestroy
 * unregisters. The two setContentView overrides then place subclass layouts inside
 * contentContainer, so subclasses must call super.onCreate before their own setContentView.
 */
package com.ixnomex.iVMS.ui.control.main;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.ActivityRegistry;
import com.ixnomex.iVMS.ui.control.channel.BaseChannelActivity;

/**
 * 基础Activity，提供统一的标题栏和内容区域
 */
public abstract class BaseActivity extends Activity {

	protected RelativeLayout rootLayout;
	protected ViewGroup titleBar;
	protected FrameLayout contentContainer;
	protected TextView centerTitle; // 位于titlebar中间的标题
	/**
	 * Points to the same TextView as centerTitle, so changing either one changes the same view.
	 */
	protected TextView centerTitleText; // 同centerTitle
	protected ImageView leftButton; // 位于titlebar左边的按钮
	protected ImageView rightButton; // 位于titlebar右边的按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Calls the superclass directly because the overrides below would otherwise run while
		// contentContainer is still null.
		super.setContentView(R.layout.base_title_activity);

		if (!(this instanceof BaseChannelActivity)) {
			/* 非通道页面强制竖屏 */
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		rootLayout = (RelativeLayout) this.findViewById(R.id.rootview);
		titleBar = (ViewGroup) this.findViewById(R.id.base_titlebar);
		contentContainer = (FrameLayout) this.findViewById(R.id.base_content);
		centerTitle = (TextView) this.findViewById(R.id.base_center_title);
		centerTitleText = centerTitle;
		leftButton = (ImageView) this.findViewById(R.id.base_left_button);
		rightButton = (ImageView) this.findViewById(R.id.base_right_button);

		ActivityRegistry.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityRegistry.getInstance().removeActivity(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Clearing first makes a repeated call replace the earlier content instead of stacking on
		// top of it.
		contentContainer.removeAllViews();
		// Attaching to contentContainer keeps the subclass layout under the shared title bar, with
		// that container's layout params.
		LayoutInflater.from(this).inflate(layoutResID, contentContainer, true);
	}

	@Override
	public void setContentView(View view) {
		contentContainer.removeAllViews();
		contentContainer.addView(view);
	}
}
