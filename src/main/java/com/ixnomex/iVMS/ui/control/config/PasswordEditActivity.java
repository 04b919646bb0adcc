/*
 * Creates, modifies or clears the app password kept in AccountStore, using the mode passed in the
 * "password_mode" intent extra. updateForMode shows only the rows that mode needs. The save button
 * checks those fields in a fixed order per mode, shows a toast for the first failed check and
 * otherwise writes the store and finishes. Clearing stores an empty string, which
 * PasswordConfigActivity reads as protection off.
 */
package com.ixnomex.iVMS.ui.control.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.common.config.WifiEncryptionTypes.PasswordMode;
import com.ixnomex.iVMS.app.account.AccountStore;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;

public class PasswordEditActivity extends BaseActivity
{
  private EditText passwordEditText = null;
  private EditText oldPasswordEditText = null;
  private EditText newPasswordEditText = null;
  private EditText confirmPasswordEditText = null;

  private TableRow passwordRow = null;
  private TableRow oldPasswordRow = null;
  private TableRow newPasswordRow = null;
  private TableRow confirmPasswordRow = null;

  private View passwordUnderline = null;
  private View oldPasswordUnderline = null;
  private View newPasswordUnderline = null;

  /**
   * Defaults to CREATE, and readIntentMode replaces it whenever an intent is present.
   */
  private PasswordMode passwordMode = PasswordMode.CREATE;

  /**
   * Returns "" for a null EditText, so the checks below can call length() and equals() without
   * null tests.
   */
  private String getTextValue(EditText edit)
  {
    String textValueString = "";

    if (null != edit)
    {
      textValueString = edit.getText().toString();
    }

    return textValueString;
  }

  private void initViews()
  {
    leftButton.setBackgroundResource(R.drawable.back_selector);
    rightButton.setBackgroundResource(R.drawable.device_save_s);

    passwordEditText = (EditText) findViewById(R.id.password_edittext);
    oldPasswordEditText = (EditText) findViewById(R.id.old_password_edittext);
    newPasswordEditText = (EditText) findViewById(R.id.new_password_edittext);
    confirmPasswordEditText = (EditText) findViewById(R.id.confirm_password_edittext);

    passwordEditText.setText("");
    oldPasswordEditText.setText("");
    newPasswordEditText.setText("");
    confirmPasswordEditText.setText("");

    passwordRow = (TableRow) findViewById(R.id.password_tablerow);
    oldPasswordRow = (TableRow) findViewById(R.id.old_password_tablerow);
    newPasswordRow = (TableRow) findViewById(R.id.new_password_tablerow);
    confirmPasswordRow = (TableRow) findViewById(R.id.confirm_password_tablerow);

    passwordUnderline = (View) findViewById(R.id.password_underline);
    oldPasswordUnderline = (View) findViewById(R.id.old_pasword_underline);
    newPasswordUnderline = (View) findViewById(R.id.new_pasword_underline);
  }

  private void readIntentMode()
  {
    Intent intent = getIntent();

    if (null != intent)
    {
      // Expects the launcher to put a PasswordMode under "password_mode", as
      // PasswordConfigActivity does for all three of its entries.
      passwordMode = (PasswordMode) intent.getExtras().getSerializable("password_mode");
    }
  }

  private void updateForMode()
  {
    // CREATE shows the password and confirm rows; MODIFY shows the old, new and confirm rows; any
    // other mode, which here means CLEAR, shows only the password row.
    if (PasswordMode.CREATE == passwordMode)
    {
      centerTitleText.setText(R.string.kTurnPasswordOn);
      passwordRow.setVisibility(View.VISIBLE);
      oldPasswordRow.setVisibility(View.GONE);
      newPasswordRow.setVisibility(View.GONE);
      confirmPasswordRow.setVisibility(View.VISIBLE);

      passwordUnderline.setVisibility(View.VISIBLE);
      oldPasswordUnderline.setVisibility(View.GONE);
      newPasswordUnderline.setVisibility(View.GONE);
    }
    else if (PasswordMode.MODIFY == passwordMode)
    {
      centerTitleText.setText(R.string.kModifyPassword);
      passwordRow.setVisibility(View.GONE);
      oldPasswordRow.setVisibility(View.VISIBLE);
      newPasswordRow.setVisibility(View.VISIBLE);
      confirmPasswordRow.setVisibility(View.VISIBLE);

      passwordUnderline.setVisibility(View.GONE);
      oldPasswordUnderline.setVisibility(View.VISIBLE);
      newPasswordUnderline.setVisibility(View.VISIBLE);
    }
    else
    {
      centerTitleText.setText(R.string.kTurnPasswordOff);
      passwordRow.setVisibility(View.VISIBLE);
      oldPasswordRow.setVisibility(View.GONE);
      newPasswordRow.setVisibility(View.GONE);
      confirmPasswordRow.setVisibility(View.GONE);

      passwordUnderline.setVisibility(View.GONE);
      oldPasswordUnderline.setVisibility(View.GONE);
      newPasswordUnderline.setVisibility(View.GONE);
    }
  }

  private void setListeners()
  {
    rightButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (PasswordMode.CREATE == passwordMode)
        {
          // CREATE first rejects an empty password or confirm field, then a mismatch; e.g. "abc"
          // and "abd" give the not-match toast, and only matching non-empty values are stored.
          if ((0 == getTextValue(passwordEditText).length()) ||
              (0 == getTextValue(confirmPasswordEditText).length()))
          {
            CustomToast.makeText(
                PasswordEditActivity.this,
                R.string.kErrorApplicationPasswordNull,
                Toast.LENGTH_SHORT)
                .show();
          }
          else if (!getTextValue(passwordEditText)
              .equals(getTextValue(confirmPasswordEditText)))
          {
            CustomToast.makeText(
                PasswordEditActivity.this,
                R.string.kErrorApplicationPasswordNotMatch,
                Toast.LENGTH_SHORT)
                .show();
          }
          else
          {
            AccountStore.getInstance().setAppPassword(getTextValue(passwordEditText));
            PasswordEditActivity.this.finish();
          }
        }
        else if (PasswordMode.MODIFY == passwordMode)
        {
          String applicationPassword = AccountStore.getInstance().getAppPassword();

          // The old password is checked against the stored one first, so a wrong old password is
          // reported even when the new fields are empty; after that come the empty check and then
          // the match check, e.g. new "12" with confirm "13" gives the not-match toast.
          if (!getTextValue(oldPasswordEditText).equals(applicationPassword))
          {
            CustomToast.makeText(
                PasswordEditActivity.this,
                R.string.kErrorApplicationPasswordWrong,
                Toast.LENGTH_SHORT)
                .show();
          }
          else if ((0 == getTextValue(newPasswordEditText).length()) ||
              (0 == getTextValue(confirmPasswordEditText).length()))
          {
            CustomToast.makeText(
                PasswordEditActivity.this,
                R.string.kErrorApplicationPasswordNull,
                Toast.LENGTH_SHORT)
                .show();
          }
          else if (!getTextValue(newPasswordEditText).equals(getTextValue(confirmPasswordEditText)))
          {
            CustomToast.makeText(
                PasswordEditActivity.this,
                R.string.kErrorApplicationPasswordNotMatch,
                Toast.LENGTH_SHORT)
                .show();
          }
          else
          {
            AccountStore.getInstance().setAppPassword(getTextValue(newPasswordEditText));
            PasswordEditActivity.this.finish();
          }
        }
        else
        {
          // Any mode other than CREATE or MODIFY clears the password: the entered value must equal
          // the stored one, and only then is it replaced by an empty string.
          String applicationPassword = AccountStore.getInstance().getAppPassword();

          if (!getTextValue(passwordEditText).equals(applicationPassword))
          {
            CustomToast.makeText(
                PasswordEditActivity.this,
                R.string.kErrorApplicationPasswordWrong,
                Toast.LENGTH_SHORT)
                .show();
          }
          else
          {
            AccountStore.getInstance().setAppPassword("");
            PasswordEditActivity.this.finish();
          }
        }
      }
    });

    leftButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        PasswordEditActivity.this.finish();
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.password_edit_layout);

    initViews();
    // The mode must be read before updateForMode uses it, and initViews must come first because
    // updateForMode changes the rows it finds.
    readIntentMode();
    updateForMode();
    setListeners();
  }
}
