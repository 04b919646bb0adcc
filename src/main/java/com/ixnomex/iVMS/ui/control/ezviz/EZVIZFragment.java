/*
 * Hosts the cloud-account page, switching a login panel and a cloud panel between logged-in and
 * logged-out states. onCreateView inflates the layout and builds both panels, and their state
 * follows LoginManager's login state at creation, on every onStart, and after a request-13 result
 * of 0. The startPage helpers launch activities for result from this fragment so that their
 * results arrive in onActivityResult, which shows toasts or resets the login panel's input by
 * request and result code. onDestroy releases the login panel.
 */
package com.ixnomex.iVMS.ui.control.ezviz;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.login.LoginManager;
import com.ixnomex.iVMS.business.login.LoginTypes.LoginState;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.control.main.BaseFragment;

public class EZVIZFragment extends BaseFragment {
	
	private LoginPanel loginPanel;
	private CloudPanel cloudPanel;
	private View rootView;
	
	@Override
	public void loadContent() {
	}
	
	// 初始化界面面板
	private void initPanels() {
		
		// 创建登录面板和云面板, 再按登录状态刷新
		loginPanel = new LoginPanel(this);
		// Both panels must exist before refreshLoginType, which calls into each of them.
		cloudPanel = new CloudPanel(this);
		refreshLoginType();
	}	

	/**
	 * 跳转页面
	 * @param context 上下文
	 * @param clazz 目标Activity
	 * @param requestCode 请求码
	 */
	public void startPage(Context context, Class<?> clazz, int requestCode) {
		// Any exception from starting the activity, such as no matching activity, is printed and
		// swallowed, so the caller gets no sign of failure.
		try {
			Intent intent = new Intent();
			intent.setClass(context, clazz);
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startPageWithExtra(Context context, Class<?> clazz, String key, String extra, int requestCode) {
		try {
			Intent intent = new Intent();
			// A null key adds no extra; a non-null key with a null value is still put.
			if (null != key) {
				intent.putExtra(key, extra);
			}
			intent.setClass(context, clazz);
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startPageWithExtras(Context context, Class<?> clazz, String key, String extra, String key2, String extra2, int requestCode) {
		try {
			Intent intent = new Intent();
			if (null != key) {
				intent.putExtra(key, extra);
			}
			if (null != key2) {
				intent.putExtra(key2, extra2);
			}
			intent.setClass(context, clazz);
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 根据登录状态控制显示界面
	public void applyLoginType(LoginState loginState) {
		
		// Same branching as refreshLoginType, but with a state supplied by the caller instead of
		// read from LoginManager.
		if (LoginState.EZVIZ_LOGIN == loginState) {
			loginPanel.onLoggedIn();
			cloudPanel.onLoggedIn();
		} else {
			loginPanel.onLoggedOut();
			cloudPanel.onLoggedOut();
		}
	}
	
	// 刷新页面显示
	public void refreshLoginType() {
		
		// Any state other than EZVIZ_LOGIN, null included, takes the logged-out branch.
		LoginState loginState = LoginManager.getInstance().getLoginState();
		if (LoginState.EZVIZ_LOGIN == loginState) {
			loginPanel.onLoggedIn();
			cloudPanel.onLoggedIn();
		} else {
			loginPanel.onLoggedOut();
			cloudPanel.onLoggedOut();
		}
	}
	
	// 获取根视图
	public View getRootView() {
		// Null until onCreateView has run.
		return rootView;
	}
	
	// Activity跳转通知回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 如果是注册界面跳转返回
		if (11 == requestCode && 2 == resultCode) {
			
			// 注册成功显示提示
			CustomToast.makeText(getActivity(), R.string.kRegistSucceed, Toast.LENGTH_SHORT).show();
		}
		
		// 如果是修改密码界面跳转返回
		else if (12 == requestCode && 2 == resultCode) {
			
			// 清空输入框
			if (loginPanel.isActive()) {
				// The input is only touched while the login panel is active.
				loginPanel.getInputView().setText("");
			}
			CustomToast.makeText(getActivity(), R.string.kResetPasswordSucceed, Toast.LENGTH_SHORT).show();
		}
		
		else if (requestCode == 10 && resultCode == 2) {
			
			// 清空输入框并显示提示视图
			if (loginPanel.isActive()) {
				loginPanel.getInputView().setText("");
				loginPanel.getPromptView().setVisibility(View.VISIBLE);
			}
		}
		
		else if (13 == requestCode && loginPanel.isActive()) {
			
			// 如果出现错误, 显示错误信息
			if (resultCode != 0) {
				// A nonzero result is passed on as an error code; 0 counts as success, the same
				// value EZVIZVerifySMSActivity sets after a successful check.
				loginPanel.showLoginError(resultCode);
			} 
			
			// 否则刷新页面显示
			else {
				refreshLoginType();
			}
		}
	}
	
	// 创建视图
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Portrait is requested before the layout is inflated.
		super.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// 初始化界面
		setCurrentFragment(BaseFragment.FRAGMENT_EZVIZ);
		// Not attached here; the container attaches the returned view.
		rootView = inflater.inflate(R.layout.icloud_fragment, container, false);							
		initPanels();
		return rootView;
	}
	
	// 当Fragment被销毁时释放登录面板
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		loginPanel.release();
	}

	/**
	 * 当切换页面Fragment启动时刷新页面
	 */
	@Override
	public void onStart() {
		// Refreshing on every start picks up login changes made while another page was on top.
		super.onStart();
		// 刷新页面布局
		refreshLoginType();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
