/*
 * Builds the local settings screen inside RootActivity. Rows for password protection, traffic
 * statistics, Wi-Fi QR generation, help and about each start their own activity; a country row,
 * shown only in online DDNS mode, opens a CountryPicker in the root activity's right sliding pane.
 * A hardware-decode switch is kept in hardDecodeEnabled and written to HardDecodeManager on each
 * tap. onCreateView runs initViews, then loadSettings, then bindListeners: views are found and
 * visibility is set first, then filled from the managers, then wired.
 */
package com.ixnomex.iVMS.ui.control.config;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.config.server.DdnsConfig.DdnsMode;
import com.ixnomex.iVMS.config.server.ServerConfig;
import com.ixnomex.iVMS.business.ddns.DdnsManager;
import com.ixnomex.iVMS.business.decode.HardDecodeManager;
import com.ixnomex.iVMS.ui.component.AlwaysMarqueeTextView;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.control.loading.country.CountryPicker;
import com.ixnomex.iVMS.ui.control.loading.country.model.CountryItem;
import com.ixnomex.iVMS.ui.control.loading.country.model.CountryManager;
import com.ixnomex.iVMS.ui.control.loading.country.model.CountryRegion;
import com.ixnomex.iVMS.ui.control.main.BaseFragment;
import com.ixnomex.iVMS.ui.control.main.RootActivity;
import com.ixnomex.iVMS.sysconfig.AboutActivity;
import com.ixnomex.iVMS.sysconfig.HelpActivity;

/**
 * 本地设置页面
 *
 * @file LocalConfigFragment.java
 */

public class LocalConfigFragment extends BaseFragment
{
  private LinearLayout passwordConfigLayout = null;
  private LinearLayout dataStatisticsLayout = null;
  private LinearLayout wifiQrGenerateLayout = null;
  private LinearLayout helpLayout = null;
  private LinearLayout aboutLayout = null;
  private View helpDividerLine = null;

  // 在线 DDNS 选择地域
  private View onlineCountryContainer = null;
  private View onlineCountryBottomMargin = null;
  private LinearLayout onlineCountryLayout = null;
  private AlwaysMarqueeTextView countryTextView = null;
  /**
   * Created against the root activity's right sliding-pane container, so the picker opens in that
   * pane, not inside this fragment's layout.
   */
  private CountryPicker countryPicker = null;
  private CountryPicker.CountryPickerListener countryPickerListener = null;

  // 硬件解码
  private LinearLayout hardDecodeSwitchLayout = null;
  private View hardDecodeSwitchBottomMargin = null;
  private ImageView hardDecodeSwitchImageView = null;
  /**
   * Local copy of HardDecodeManager's setting: loaded in loadSettings, flipped by each switch tap
   * and then written back.
   */
  private boolean hardDecodeEnabled = false;

  private void initViews(View contentView)
  {

    // Requires the hosting activity to be a RootActivity whose layout contains the sliding pane;
    // any other host fails at this cast.
    ViewGroup slidingPanRightView = (ViewGroup) ((RootActivity) getActivity()).findViewById(R.id.sliding_Pane_right_content);
    countryPicker = new CountryPicker(getActivity(), slidingPanRightView);

    passwordConfigLayout = (LinearLayout) contentView.findViewById(R.id.password_config_layout);
    dataStatisticsLayout = (LinearLayout) contentView.findViewById(R.id.data_statistics_layout);
    wifiQrGenerateLayout = (LinearLayout) contentView.findViewById(R.id.wifi_qr_generate_layout);
    aboutLayout = (LinearLayout) contentView.findViewById(R.id.about_layout);
    onlineCountryContainer = contentView.findViewById(R.id.hik_online_country_container);
    onlineCountryBottomMargin = contentView.findViewById(R.id.hik_online_country_bottom_margin);
    onlineCountryLayout = (LinearLayout) contentView.findViewById(R.id.hik_online_country);
    countryTextView = (AlwaysMarqueeTextView) contentView.findViewById(R.id.country_textview);

    // The country is only used by online DDNS, so in no-DDNS and custom-DDNS modes the row and its
    // margin are hidden; loadSettings likewise fills the country text only in online mode.
    if (DdnsMode.NO_DDNS == ServerConfig.ddnsMode || DdnsMode.CUSTOM_DDNS == ServerConfig.ddnsMode)
    {
      onlineCountryContainer.setVisibility(View.GONE);
      onlineCountryBottomMargin.setVisibility(View.GONE);
    }

    helpLayout = (LinearLayout) contentView.findViewById(R.id.help_layout);
    helpDividerLine = (View) contentView.findViewById(R.id.local_config_help_divider_line);

    hardDecodeSwitchLayout = (LinearLayout) contentView.findViewById(R.id.hard_decode_switch_layout);
    hardDecodeSwitchBottomMargin = (View) contentView.findViewById(R.id.hard_decode_switch_bottom_margin);
    hardDecodeSwitchImageView = (ImageView) contentView.findViewById(R.id.hard_decode_switch_imageview);

    // 根据SDK的版本来设置硬件解码选项是否显示
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
    {
      hardDecodeSwitchLayout.setVisibility(View.VISIBLE);
      hardDecodeSwitchBottomMargin.setVisibility(View.VISIBLE);
    }
    else
    {
      hardDecodeSwitchLayout.setVisibility(View.GONE);
      hardDecodeSwitchBottomMargin.setVisibility(View.GONE);

      HardDecodeManager.getInstance().setHardDecodeEnabled(false);
    }
  }

  /**
   * Looks up the country item for the index, then that item's region, and shows them as
   * "region,country", e.g. region "Europe" and country "France" give "Europe,France".
   */
  private void updateCountryText(int countryIndex)
  {
    CountryItem selectedCountry = CountryManager.getInstance().getCountry(countryIndex);
    CountryRegion selectedRegion = CountryManager.getInstance().getRegion(selectedCountry, countryIndex);

    String countryName = String.format("%s,%s", selectedRegion.getName(), selectedCountry.getName(getRootActivity()));

    countryTextView.setText(countryName);
  }

  private void loadSettings()
  {
    if (DdnsMode.HIK_ONLINE_DDNS == ServerConfig.ddnsMode)
    {
      updateCountryText(DdnsManager.getInstance().getCountryIndex());
    }

    hardDecodeEnabled = HardDecodeManager.getInstance().isHardDecodeEnabled();

    updateHardDecodeSwitch();
  }

  /**
   * Calls switchCountry only when the choice differs from the stored index, so picking the current
   * country again does nothing.
   */
  private void changeCountry(int countryRegion)
  {
    int oldCountryRegion = DdnsManager.getInstance().getCountryIndex();

    if (oldCountryRegion != countryRegion)
    {
      countryPicker.switchCountry(oldCountryRegion, countryRegion);
    }
  }

  private void bindListeners()
  {
    passwordConfigLayout.setOnClickListener(new OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        Intent localIntent = new Intent();
        localIntent.setClass(getRootActivity(), PasswordConfigActivity.class);
        startActivity(localIntent);
      }
    });

    dataStatisticsLayout.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent localIntent = new Intent();
        localIntent.setClass(getRootActivity(), DataStatisticsActivity.class);
        startActivity(localIntent);
      }
    });

    wifiQrGenerateLayout.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent localIntent = new Intent();
        localIntent.setClass(getRootActivity(), WiFiQRGenrateActivity.class);
        startActivity(localIntent);
      }
    });

    helpLayout.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Intent localIntent = new Intent();
        localIntent.setClass(getRootActivity(), HelpActivity.class);
        startActivity(localIntent);
      }
    });

    aboutLayout.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Intent localIntent = new Intent();
        localIntent.setClass(getRootActivity(), AboutActivity.class);
        startActivity(localIntent);
      }
    });

    onlineCountryLayout.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The picker opens with the currently stored country index, so it starts on the current
        // selection.
        int nCountryRegion = DdnsManager.getInstance().getCountryIndex();
        countryPicker.showPicker(nCountryRegion);
      }
    });

    // onCountryRefresh reads the index from DdnsManager again instead of taking one as a
    // parameter, and onCountryChanged passes the chosen index through changeCountry's no-change
    // check.
    countryPickerListener = new CountryPicker.CountryPickerListener()
    {
      @Override
      public void onCountryRefresh()
      {
        int nSelectCountryIndex = DdnsManager.getInstance().getCountryIndex();
        updateCountryText(nSelectCountryIndex);
      }

      @Override
      public void onCountryChanged(int countryRegion)
      {
        changeCountry(countryRegion);
      }
    };
    countryPicker.setCountryPickerListener(countryPickerListener);

    hardDecodeSwitchImageView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // 判断是否已打开硬件解码选项
        if (hardDecodeEnabled)
        {
          hardDecodeEnabled = false;
        }
        else
        {
          // 弹出不支持抓拍、放大对比、鱼眼矫正的提示语
          CustomToast.showText(
              getRootActivity(),
              R.string.kNotSupportCaptureAndEnlargeAndFisheye,
              Toast.LENGTH_SHORT);

          hardDecodeEnabled = true;
        }

        // 更新显示
        updateHardDecodeSwitch();

        // The image is updated before the new value is saved, so the switch already shows the new
        // state when the manager is written.
        HardDecodeManager.getInstance().setHardDecodeEnabled(hardDecodeEnabled);
      }
    });
  }

  private void updateHardDecodeSwitch()
  {
    // 更新显示
    if (hardDecodeEnabled)
    {
      hardDecodeSwitchImageView.setImageResource(R.mipmap.switch_on_btn);
    }
    else
    {
      hardDecodeSwitchImageView.setImageResource(R.mipmap.switch_off_btn);
    }
  }

  @Override
  public void loadContent()
  {

  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState)
  {
    // Locks this screen to portrait and registers it as the current fragment before any view is
    // built.
    super.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setCurrentFragment(FRAGMENT_LOCAL_CONFIG);

    // attachToRoot is false because the fragment framework attaches the returned view to the
    // container itself.
    ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.localconfig_fragment, container, false);
    initViews(viewGroup);

    loadSettings();
    bindListeners();
    return viewGroup;
  }
}
