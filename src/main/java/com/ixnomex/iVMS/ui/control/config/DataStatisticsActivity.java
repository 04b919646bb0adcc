/*
 * Shows mobile-network and Wi-Fi traffic totals for today, the month and all time, read from the
 * TrafficManager singleton, and lets the user clear them after confirming. refreshStatistics asks
 * the manager to refresh, writes six formatted values into the text views and enables the clear
 * controls only when some all-time traffic exists. It runs in onCreate, in every onResume and
 * after each confirmed clear, so the screen follows the manager's current figures.
 */
package com.ixnomex.iVMS.ui.control.config;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.traffic.TrafficManager;
import com.ixnomex.iVMS.ui.component.ConfirmDialog;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;

public class DataStatisticsActivity extends BaseActivity
{
  /**
   * A fixed label rather than a string resource, so the Wi-Fi section title is the same in every
   * language.
   */
  final private String wifiName = "Wi-Fi";

  private TextView networkTodayFlowTextView = null;
  private TextView networkMonthFlowTextView = null;
  private TextView networkHistoryFlowTextView = null;

  private TextView wifiTitleTextView = null;
  private TextView wifiTodayFlowTextView = null;
  private TextView wifiMonthFlowTextView = null;
  private TextView wifiHistoryFlowTextView = null;

  private RelativeLayout clearDataLayout = null;
  private TextView clearDataTextView = null;

  /**
   * Must run before refreshStatistics, which writes into the views found here.
   */
  private void initViews()
  {
    leftButton.setBackgroundResource(R.drawable.back_selector);
    rightButton.setVisibility(View.INVISIBLE);
    centerTitleText.setText(R.string.kTrafficStatistics);

    networkTodayFlowTextView = (TextView) findViewById(R.id.network_today_flow_textview);
    networkMonthFlowTextView = (TextView) findViewById(R.id.network_month_flow_textview);
    networkHistoryFlowTextView = (TextView) findViewById(R.id.network_history_flow_textview);

    wifiTitleTextView = (TextView) findViewById(R.id.wifi_title_textview);
    wifiTitleTextView.setText(wifiName);
    wifiTodayFlowTextView = (TextView) findViewById(R.id.wifi_today_flow_textview);
    wifiMonthFlowTextView = (TextView) findViewById(R.id.wifi_month_flow_textview);
    wifiHistoryFlowTextView = (TextView) findViewById(R.id.wifi_history_flow_textview);

    clearDataLayout = (RelativeLayout) findViewById(R.id.clear_data_layout);
    clearDataTextView = (TextView) findViewById(R.id.clear_data_textview);
  }

  private void setListeners()
  {
    leftButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        DataStatisticsActivity.this.finish();
      }
    });

    clearDataTextView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        ConfirmDialog.PromptDialog dialog = new ConfirmDialog.PromptDialog(DataStatisticsActivity.this);
        dialog.setTitle(getResources().getString(R.string.kPrompt));
        // The message is the localized clear-traffic string with a question mark appended.
        dialog.setMessage(getResources().getString(R.string.kCleanTrafficData) + "?");

        dialog.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int whichButton)
          {
            // Clearing is followed by a refresh so the six values and the enabled state of the
            // clear controls are recomputed from the manager right away instead of at the next
            // resume.
            TrafficManager.getInstance().clearTrafficData();
            refreshStatistics();
          }
        });

        // 设置取消按钮
        dialog.setNegativeButton(R.string.kCancel, null);
        dialog.create();
        dialog.show();
      }
    });
  }

  private void refreshStatistics()
  {
    // Refreshing first makes the getters below return current totals rather than figures from the
    // last refresh.
    TrafficManager.getInstance().refreshTrafficData();
    TrafficManager trafficManager = TrafficManager.getInstance();

    networkTodayFlowTextView.setText(trafficManager.formatTraffic(trafficManager.getNetworkTodayTraffic()));
    networkMonthFlowTextView.setText(trafficManager.formatTraffic(trafficManager.getNetworkMonthTraffic()));
    networkHistoryFlowTextView.setText(trafficManager.formatTraffic(trafficManager.getNetworkHistoryTraffic()));

    wifiTodayFlowTextView.setText(trafficManager.formatTraffic(trafficManager.getWifiTodayTraffic()));
    wifiMonthFlowTextView.setText(trafficManager.formatTraffic(trafficManager.getWifiMonthTraffic()));
    wifiHistoryFlowTextView.setText(trafficManager.formatTraffic(trafficManager.getWifiHistoryTraffic()));

    // Only all-time totals decide this: with network 0 and Wi-Fi 1024 the controls stay enabled,
    // and only when both are 0 are they disabled, since there is nothing to clear.
    if ((0 == trafficManager.getNetworkHistoryTraffic()) && (0 == trafficManager.getWifiHistoryTraffic()))
    {
      clearDataLayout.setEnabled(false);
      clearDataTextView.setEnabled(false);
    }
    else
    {
      clearDataLayout.setEnabled(true);
      clearDataTextView.setEnabled(true);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.data_statistics_layout);
    initViews();
    // onResume also follows onCreate on first launch, so the first display refreshes twice.
    refreshStatistics();
    setListeners();
  }

  @Override
  protected void onResume()
  {
    // Refreshing on each resume picks up traffic counted while this screen was in the background.
    refreshStatistics();
    super.onResume();
  }
}
