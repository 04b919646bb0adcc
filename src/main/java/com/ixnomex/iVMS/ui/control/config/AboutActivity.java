/*
 * Shows the about screen: the app name and version from the config manager, a privacy policy label
 * turned into a tappable colored link, and a feedback entry that opens a mail app chooser.
 * onCreate inflates the layout, finds and fills the views in initViews, hides the new-feature
 * entry and only then wires the listeners, so every view a listener uses has already been found.
 */
package com.ixnomex.iVMS.ui.control.config;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.business.ddns.DdnsManager;
import com.ixnomex.iVMS.ui.control.loading.NewFeatureActivity;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;

public class AboutActivity extends BaseActivity
{
  private TextView appNameTextView = null;
  private TextView versionTextView = null;
  private TextView newFeatureTextView = null;
  private TextView feedbackTextView = null;
  private TextView privacyPolicyTextView = null;

  /**
   * Must run after setContentView, because findViewById searches the inflated layout; leftButton,
   * rightButton and centerTitleText are inherited from BaseActivity.
   */
  private void initViews()
  {
    leftButton.setBackgroundResource(R.drawable.back_selector);
    rightButton.setVisibility(View.INVISIBLE);
    centerTitleText.setText(R.string.kAbout);

    appNameTextView = (TextView) findViewById(R.id.about_app_name);
    appNameTextView.setText(CustomApplication.getInstance().getConfigManager().getAppName());

    versionTextView = (TextView) findViewById(R.id.about_version_text);
    String shortVersion = CustomApplication.getInstance().getConfigManager().getVersionName();
    // The version name from the config manager fills the %s slot, ahead of a fixed build suffix
    // that stays the same for every version.
    versionTextView.setText(String.format("Version %s(Build20170308)", shortVersion));

    newFeatureTextView = (TextView) findViewById(R.id.about_newfeature_textview);

    feedbackTextView = (TextView) findViewById(R.id.about_feedback_textview);
    privacyPolicyTextView = (TextView)findViewById(R.id.privacy_policy_textview);

    String darkColorText = getResources().getString(R.string.kPrivacyPolicy);
    SpannableString builder = new SpannableString(darkColorText);
    URLSpan urlSpan = new URLSpan("https://www.vendor.example/views/terms/privacyofpolicy.html");
    // Both spans cover the range from 0 to the label length, so the whole label is one link;
    // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the spans.
    builder.setSpan(urlSpan, 0, darkColorText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    int linkTextColor = getResources().getColor(R.color.privacy_policy_link_text_color);
    ForegroundColorSpan darkSpan = new ForegroundColorSpan(linkTextColor);
    builder.setSpan(darkSpan, 0, darkColorText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    privacyPolicyTextView.setText(builder);
    // Without LinkMovementMethod the URLSpan is drawn but taps never reach it, so the link would
    // not open.
    privacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
  }

  private void setListeners()
  {
    leftButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        AboutActivity.this.finish();
      }
    });

    newFeatureTextView.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The entry is set to GONE in onCreate, so this listener only fires if that visibility is
        // changed.
        Intent startIntent = new Intent(AboutActivity.this, NewFeatureActivity.class);
        startIntent.putExtra("IS_FROM_ABOUT", true);
        AboutActivity.this.startActivity(startIntent);
      }
    });

    feedbackTextView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Builds a mailto URI whose recipient depends on whether the DDNS country index equals
        // 248. The subject is "(Android)" followed by the app name and the localized feedback
        // string, and the body is empty; e.g. app name "App" and feedback string "Feedback" give
        // "?subject=(Android)App Feedback&body=".
        String mailAddress = "mailto:" + (248 == DdnsManager.getInstance().getCountryIndex() ? "400@vendor.example" : "support@vendor.example");
        mailAddress += "?subject=(Android)";
        mailAddress += String.format("%1$s %2$s", CustomApplication.getInstance().getConfigManager().getAppName(), AboutActivity.this.getString(R.string.kMailFeedback));
        mailAddress += "&body=";

        // ACTION_SENDTO with mailto data limits handlers to mail apps, and the chooser lets the
        // user pick one under the feedback title.
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setData(Uri.parse(mailAddress));

        String title = AboutActivity.this.getString(R.string.kMailFeedback);
        startActivity(Intent.createChooser(email, title));
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about_layout);
    initViews();
    // Has to follow initViews, which assigns newFeatureTextView; before that the field is still
    // null.
    newFeatureTextView.setVisibility(View.GONE);
    setListeners();
  }
}
