/*
 * Shows bundled help pages in a WebView with JavaScript enabled, choosing the Chinese or English
 * asset page by the locale language each time the activity starts. The title-bar back button and
 * the hardware back key both step back through the WebView history first and close the activity
 * only when there is no page left to go back to.
 */
package com.ixnomex.iVMS.ui.control.config;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;

@SuppressLint("SetJavaScriptEnabled")
public class HelpActivity extends BaseActivity
{
  private WebView webView = null;

  /**
   * Mirrors onKeyDown for the title-bar button: goes back while the WebView has history, otherwise
   * finishes.
   */
  private void setBackListener()
  {
    leftButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (HelpActivity.this.webView.canGoBack())
        {
          HelpActivity.this.webView.goBack();
        }
        else
        {
          HelpActivity.this.finish();
        }
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.help_activity);

    leftButton.setBackgroundResource(R.drawable.back_selector);
    rightButton.setVisibility(View.INVISIBLE);
    centerTitleText.setText(R.string.kHelp);

    webView = (WebView) findViewById(R.id.help_webview);
    webView.getSettings().setJavaScriptEnabled(true);
    // Link taps are loaded into this same WebView, so navigation inside the help pages stays in
    // the app.
    webView.setWebViewClient(new WebViewClient()
    {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        webView.loadUrl(url);
        return super.shouldOverrideUrlLoading(view, url);
      }
    });

    setBackListener();
  }

  /**
   * 功能描述：处理返回键，网页可后退时后退，否则交由 BaseActivity 处理
   *
   * @param keyCode 按键编码
   * @param event 按键事件
   * @return 是否已处理该按键事件
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean keyDownResult = false;

    // 处理后退按键
    if ((KeyEvent.KEYCODE_BACK == keyCode) && webView.canGoBack())
    {
      webView.goBack();
      keyDownResult = true;
    }
    else
    {
      keyDownResult = super.onKeyDown(keyCode, event);
    }

    return keyDownResult;
  }

  @Override
  protected void onStart()
  {
    super.onStart();

    // Because the page is loaded in onStart, returning to this activity reloads the start page and
    // drops any browsing position. endsWith("zh") picks help_cn for a language code of "zh"; any
    // other code, such as "en" or "fr", gets help_en.
    String currentLanguage = getResources().getConfiguration().locale.getLanguage();

    if (currentLanguage.endsWith("zh"))
    {
      // 中文
      webView.loadUrl("file:///android_asset/help/help_cn.html");
    }
    else
    {
      // 非中文
      webView.loadUrl("file:///android_asset/help/help_en.html");
    }
  }
}
