/*
 * Shows the signed-in EZVIZ account and lets the user turn auto-login on or off, open the
 * password-change screen, or log out. onCreate looks up the views first, then fills them from the
 * login manager and account store, and only then attaches the click listeners, because each step
 * uses fields set by the one before. The autoLoginEnabled flag mirrors the stored auto-login
 * setting and is kept in step with the switch image on every click. Logout runs on a worker thread
 * and comes back to the main thread through uiHandler to close the loading dialog, clear the
 * stored password and finish with result code 2.
 */
package com.ixnomex.iVMS.ui.control.ezviz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.account.AccountStore;
import com.ixnomex.iVMS.business.ezviz.AccountInfo;
import com.ixnomex.iVMS.business.login.LoginManager;
import com.ixnomex.iVMS.ui.component.ConfirmDialog;
import com.ixnomex.iVMS.ui.control.common.DialogHelper;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;

public class EZVIZAccountMgrActivity extends BaseActivity implements View.OnClickListener {
    private ImageView autoLoginSwitch;
    private RelativeLayout changePwdLayout;
    private LinearLayout logoutLayout;
    private TextView loginAccountView;
    private TextView phoneNumberView;
    private TextView phoneLabelView;
    /**
     * Local copy of the stored auto-login setting: refreshAccountInfo sets it, and each click on
     * the switch flips it and writes it back to the account store.
     */
    private boolean autoLoginEnabled = false;
    /**
     * Created together with the activity on the main thread, so runnables that worker threads post
     * to it run where the views may be touched.
     */
    private Handler uiHandler = new Handler();

    /**
     * The second row shows the phone number for a phone login and the email otherwise, and its
     * label is chosen to match the value.
     */
    private void refreshAccountInfo() {
        AccountInfo accountInfo = LoginManager.getInstance().getAccountInfo();
        this.loginAccountView.setText(accountInfo.getAccountName());
        if (AccountStore.getInstance().isPhoneLogin()) {
            this.phoneLabelView.setText(R.string.kPhoneNum);
            this.phoneNumberView.setText(accountInfo.getPhoneNumber());
        } else {
            this.phoneLabelView.setText(R.string.kEmail);
            this.phoneNumberView.setText(accountInfo.getEmail());
        }
        // The early return stops the off branch below from overwriting the on state.
        if (AccountStore.getInstance().isAutoLogin()) {
            this.autoLoginEnabled = true;
            this.autoLoginSwitch.setBackgroundResource(R.mipmap.switch_on_btn);
            return;
        }
        this.autoLoginEnabled = false;
        this.autoLoginSwitch.setBackgroundResource(R.mipmap.switch_off_btn);
    }

    /**
     * Any exception from startActivity, such as a target that cannot be resolved, is printed and
     * swallowed, so the click does nothing instead of crashing the screen.
     */
    private void openActivity(Context context, Class<?> cls) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, cls);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * leftButton comes from BaseActivity; all four views share this activity's onClick, which
     * dispatches on the view id.
     */
    private void bindListeners() {
        this.changePwdLayout.setOnClickListener(this);
        this.logoutLayout.setOnClickListener(this);
        this.leftButton.setOnClickListener(this);
        this.autoLoginSwitch.setOnClickListener(this);
    }

    private void initViews() {
        this.leftButton.setBackgroundResource(R.drawable.back_selector);
        this.rightButton.setVisibility(View.GONE);
        this.centerTitle.setText(R.string.kAccountManage);
        this.loginAccountView = (TextView) findViewById(R.id.tv_ezviz_login_account);
        this.phoneNumberView = (TextView) findViewById(R.id.tv_ezviz_accmgr_phonenumber);
        this.phoneLabelView = (TextView) findViewById(R.id.tv_ezviz_accmgr_phone);
        this.changePwdLayout = (RelativeLayout) findViewById(R.id.rl_ezviz_accmgr_change_click);
        this.autoLoginSwitch = (ImageView) findViewById(R.id.iv_ezviz_accmgr_autologin);
        this.logoutLayout = (LinearLayout) findViewById(R.id.ll_ezviz_accmgr_logout);
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_left_button:
                finish();
                return;
            case R.id.ll_ezviz_accmgr_logout:
                new ConfirmDialog.PromptDialog(this).setTitle(R.string.kPrompt).setMessage(R.string.kConfirmLogout).setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The loading dialog stays up until the runnable posted after logout
                        // dismisses it.
                        final AlertDialog loadingDialog = DialogHelper.showLoadingDialog(EZVIZAccountMgrActivity.this, false, false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // logout runs on this worker thread and its result is not checked,
                                // so the local cleanup below runs in every case.
                                LoginManager.getInstance().logout(true);
                                EZVIZAccountMgrActivity.this.uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        // Result code 2 is handed back to the activity that
                                        // started this screen for a result.
                                        EZVIZAccountMgrActivity.this.setResult(2);
                                        AccountStore.getInstance().setAutoLogin(false);
                                        // Keeps the stored account name but replaces the password
                                        // with an empty string.
                                        AccountStore.getInstance().saveCredentials(AccountStore.getInstance().getAccount(), "");
                                        EZVIZAccountMgrActivity.this.finish();
                                    }
                                });
                            }
                        }).start();
                    }
                }).setNegativeButton(R.string.kCancel, (DialogInterface.OnClickListener) null).show();
                return;
            case R.id.rl_ezviz_accmgr_change_click:
                openActivity(this, EZVIZChangePWDActivity.class);
                return;
            case R.id.iv_ezviz_accmgr_autologin:
                // Each branch flips the flag, saves it and swaps the switch image, then returns,
                // so only one direction runs per click.
                if (this.autoLoginEnabled) {
                    this.autoLoginEnabled = false;
                    AccountStore.getInstance().setAutoLogin(this.autoLoginEnabled);
                    this.autoLoginSwitch.setBackgroundResource(R.mipmap.switch_off_btn);
                    return;
                }
                this.autoLoginEnabled = true;
                AccountStore.getInstance().setAutoLogin(this.autoLoginEnabled);
                this.autoLoginSwitch.setBackgroundResource(R.mipmap.switch_on_btn);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ezviz_account_manager);
        // initViews must run before refreshAccountInfo and bindListeners, because both use the
        // view fields it assigns.
        initViews();
        refreshAccountInfo();
        bindListeners();
    }
}
