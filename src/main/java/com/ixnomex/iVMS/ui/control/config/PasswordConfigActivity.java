/*
 * Shows the password protection screen: a switch that reflects whether an app password is stored,
 * and a modify row that is enabled only when one is. Tapping the switch opens PasswordEditActivity
 * in CREATE or CLEAR mode, and the modify row opens it in MODIFY mode. State is read from
 * AccountStore in onCreate and again in onRestart, so after the edit screen closes the switch
 * shows whatever is actually stored.
 */
package com.ixnomex.iVMS.ui.control.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.common.config.WifiEncryptionTypes.PasswordMode;
import com.ixnomex.iVMS.app.account.AccountStore;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;

public class PasswordConfigActivity extends BaseActivity
{
  private ImageView switchImageView = null;
  private LinearLayout modifyLayout = null;
  private TextView modifyTextView = null;
  private ImageView modifyImageView = null;

  /**
   * True when the stored app password is non-empty; it is set only in refreshPasswordState.
   */
  private boolean passwordEnabled = false;

  private void initViews()
  {
    leftButton.setBackgroundResource(R.drawable.back_selector);
    rightButton.setVisibility(View.INVISIBLE);
    centerTitleText.setText(R.string.kPasswordProtection);

    switchImageView = (ImageView) findViewById(R.id.password_switch_imageview);
    modifyLayout = (LinearLayout) findViewById(R.id.password_modify_layout);
    modifyTextView = (TextView) findViewById(R.id.password_modify_textview);
    modifyImageView = (ImageView) findViewById(R.id.password_modify_imageview);
  }

  private void setListeners()
  {
    leftButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        PasswordConfigActivity.this.finish();
      }
    });

    switchImageView.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent intent = new Intent();
        intent.setClass(PasswordConfigActivity.this, PasswordEditActivity.class);

        // The switch image flips at once, before the edit screen saves anything; if the user backs
        // out, onRestart re-reads the store and puts the image back to the stored state.
        if (!passwordEnabled)
        {
          switchImageView.setImageResource(R.mipmap.switch_on_btn);
          intent.putExtra("password_mode", PasswordMode.CREATE);
        }
        else
        {
          switchImageView.setImageResource(R.mipmap.switch_off_btn);
          intent.putExtra("password_mode", PasswordMode.CLEAR);
        }

        PasswordConfigActivity.this.startActivity(intent);
      }
    });

    modifyLayout.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The row is disabled by updateViews when no password exists, and a disabled view does not
        // deliver clicks, so MODIFY is only requested when a password is stored.
        Intent intent = new Intent();
        intent.setClass(PasswordConfigActivity.this, PasswordEditActivity.class);
        intent.putExtra("password_mode", PasswordMode.MODIFY);

        PasswordConfigActivity.this.startActivity(intent);
      }
    });
  }

  private void refreshPasswordState()
  {
    // An empty stored string means protection is off: "" gives false, and "1234" gives true.
    if (0 == AccountStore.getInstance().getAppPassword().length())
    {
      passwordEnabled = false;
    }
    else
    {
      passwordEnabled = true;
    }
  }

  private void updateViews()
  {
    if (passwordEnabled)
    {
      switchImageView.setImageResource(R.mipmap.switch_on_btn);
      modifyLayout.setEnabled(true);
      modifyTextView.setTextColor(this.getResources().getColor(R.color.splite_text_color));
      modifyImageView.setImageResource(R.mipmap.list_put_away);
    }
    else
    {
      switchImageView.setImageResource(R.mipmap.switch_off_btn);
      modifyLayout.setEnabled(false);
      // A fixed opaque light grey (ARGB 0xffcccccc) marks the modify text as disabled.
      modifyTextView.setTextColor(0xffcccccc);
      modifyImageView.setImageResource(R.mipmap.list_put_away_dis);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.password_config_layout);

    initViews();
    refreshPasswordState();
    updateViews();
    setListeners();
  }

  @Override
  protected void onRestart()
  {
    // onRestart runs when this activity comes back from being stopped, for example after the edit
    // screen finishes, so the switch and modify row are refreshed from the store.
    super.onRestart();
    refreshPasswordState();
    updateViews();
  }
}
