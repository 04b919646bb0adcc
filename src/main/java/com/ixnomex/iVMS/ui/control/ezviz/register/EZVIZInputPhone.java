/*
 * Entry screen of the registration flow: it inflates its own layout, makes it the content view,
 * then creates either an SmsRegisterView or an EmailRegisterView from the register mode stored in
 * AccountStore, passing this activity. Public getters and two startActivityWithExtras overloads
 * expose the title, the layout and result-based navigation to other classes. When a screen started
 * with request code 11 or 12 returns result 2, this one returns 2 as well and finishes.
 */
package com.ixnomex.iVMS.ui.control.ezviz.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.account.AccountStore;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;

/**
 * Description: 输入手机号码 </br>
 */
public class EZVIZInputPhone extends BaseActivity implements View.OnClickListener {
    private View chooseRegisterView;

    /**
     * Only the field matching the register mode is created; the other stays null.
     */
    private SmsRegisterView phoneRegisterView = null;
    private EmailRegisterView emailRegisterView = null;

    private void chooseRegister() {
        if (AccountStore.getInstance().isPhoneRegister()) {
            phoneRegisterView = new SmsRegisterView(this);
        } else {
            emailRegisterView = new EmailRegisterView(this);
        }
    }

    private void bindListeners() {
        leftButton.setOnClickListener(this);
    }

    private void initViews() {
        leftButton.setBackgroundResource(R.drawable.back_selector);
        rightButton.setVisibility(View.GONE);

        // Inflated without a parent because it becomes the whole content view in onCreate.
        chooseRegisterView = LayoutInflater.from(this).inflate(R.layout.ezviz_input_phone_nember, null, false);

    }

    public TextView getTitleView() {
        return centerTitle;
    }

    /**
     * Works like the three-extra overload below with one extra fewer: null keys are skipped, and
     * launch exceptions are printed and swallowed.
     */
    public void startActivityWithExtras(Context context, Class<?> cls, String extraKey1, String extra1, String extraKey2,
            String extra2, int requestCode) {
        try {
            Intent intent = new Intent();
            if (extraKey1 != null) {
                intent.putExtra(extraKey1, extra1);
            }
            if (extraKey2 != null) {
                intent.putExtra(extraKey2, extra2);
            }
            intent.setClass(context, cls);
            startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void startActivityWithExtras(Context context, Class<?> cls, String extraKey1, String extra1, String extraKey2,
            String extra2, String extraKey3, String extra3, int requestCode) {
        try {
            Intent intent = new Intent();
            if (extraKey1 != null) {
                intent.putExtra(extraKey1, extra1);
            }
            if (extraKey2 != null) {
                intent.putExtra(extraKey2, extra2);
            }
            if (extraKey3 != null) {
                intent.putExtra(extraKey3, extra3);
            }
            intent.setClass(context, cls);
            startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        this.initViews();
        // initViews must run first because it creates the view passed here; chooseRegister runs
        // afterwards, so the layout is already in place when the register view is built.
        setContentView(chooseRegisterView);
        this.chooseRegister();
        this.bindListeners();
    }

    public View getPhoneView() {
        return chooseRegisterView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a completed register or reset back to the caller of this screen.
        if (requestCode == 11 && resultCode == 2) {
            setResult(2);
            finish();
        } else if (requestCode == 12 && resultCode == 2) {
            setResult(2);
            finish();
        }
    }

	@Override
	public void onClick(View v) {
		// Only the back button is handled; any other click falls through and does nothing.
		switch(v.getId()) {
		case R.id.base_left_button:
			finish();
		}
	}
}
