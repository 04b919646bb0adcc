/*
 * Shows the alarm list kept by the AlarmManager singleton, lets the user clear all alarms, delete
 * one or mark one read, and opens the alarm settings screen. Inside onCreateView the views are
 * looked up first, then the adapter is built from the current alarms, then listeners are bound,
 * because the listeners read the adapter and views set by the earlier steps. Clear and delete go
 * through AlarmManager, and the list redraws only when the registered change listener fires. That
 * listener is added in bindListeners and removed in onDestroyView.
 */
package com.ixnomex.iVMS.ui.control.alarm;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.business.ddns.DdnsManager;
import com.ixnomex.iVMS.data.alarm.AlarmManager;
import com.ixnomex.iVMS.data.observer.AlarmObserver.AlarmChangeListener;
import com.ixnomex.iVMS.entity.AlarmInfo;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.ui.component.ConfirmDialog.PromptDialog;
import com.ixnomex.iVMS.ui.control.main.BaseFragment;

import java.util.LinkedList;

/**
 * 报警信息
 *
 */
public class AlarmFragment extends BaseFragment {

    /**
     * Each of these view and adapter fields is null until onCreateView runs, and every handler
     * below dereferences them without a check.
     */
    private ListView alarmListView = null;
    private TextView settingTextView = null;
    private ImageView emptyImageView = null;
    private AlarmAdapter adapter = null;
    private AlarmChangeListener alarmListener = null;
    private View rootView = null;
    private LinearLayout noInfoLayout = null;

    /**
     * 初始化控件
     *
     * @param view <p>
     *<code>rootView</code>
     *             </p>
     */
    private void initViews(View view) {
        // Reads the rootView field rather than the parameter, so rootView must be assigned before
        // this call; onCreateView passes the same view to both.
        emptyImageView = (ImageView) rootView
                .findViewById(R.id.alarm_empty_imageview);
        emptyImageView.setBackgroundResource(R.drawable.alarm_empty_selector);
        alarmListView = (ListView) rootView.findViewById(R.id.alarm_list);
        settingTextView = (TextView) rootView
                .findViewById(R.id.show_alarm_setting_list_textview);
        noInfoLayout = (LinearLayout) rootView.findViewById(R.id.no_info_layout);
    }

    /**
     * 加载数据
     */
    private void loadAlarms() {
        LinkedList<AlarmInfo> alarmInfos = AlarmManager.getInstance().getAlarms();
        // The empty-state layout and the clear-all image are always shown opposite to each other,
        // so clear-all is only reachable when there is something to clear.
        if (alarmInfos.isEmpty()) {
            noInfoLayout.setVisibility(View.VISIBLE);
            emptyImageView.setVisibility(View.GONE);
        } else {
            noInfoLayout.setVisibility(View.GONE);
            emptyImageView.setVisibility(View.VISIBLE);
        }

        // The adapter wraps the list returned by AlarmManager; later updates replace it through
        // setAlarms in the change listener.
        adapter = new AlarmAdapter(getRootActivity(), alarmInfos);

        alarmListView.setAdapter(adapter);
    }

    /**
     * 绑定监听事件
     */
    @SuppressWarnings("deprecation")
    private void bindListeners() {
        emptyImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The count guard skips the dialog when the list is empty, for example if the
                // image is tapped before the change listener has hidden it.
                if (adapter.getCount() != 0) {
                    PromptDialog promptDialog = new PromptDialog(getRootActivity());

                    promptDialog.setTitle(getResources().getString(
                            R.string.kPrompt));
                    promptDialog.setMessage(getResources().getString(
                            R.string.kClearAlarmInformation));

                    promptDialog.setPositiveButton(R.string.kConfirm,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Only asks AlarmManager to clear; the adapter and visibility
                                    // update afterwards through onAlarmChanged.
                                    AlarmManager.getInstance().clearAlarms();
                                }
                            });

                    promptDialog.setNegativeButton(R.string.kCancel,
                            null);
                    promptDialog.create();
                    promptDialog.show();
                }
            }
        });

        // 跳转设置页面
        settingTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getRootActivity(),
                        AlarmSettingActivity.class);
                startActivity(intent);
            }
        });

        alarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Marks the alarm read on the object held by the adapter and redraws only when the
                // flag actually changes, so repeated taps on a read alarm do nothing.
                AlarmInfo alarmInfo = adapter.getAlarm(position);
                if (!alarmInfo.isRead()) {
                    alarmInfo.setRead(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        alarmListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, final int position, long id) {

                        // The message is the delete prompt string with a question mark appended.
                        PromptDialog promptDialog = new PromptDialog(getRootActivity());
                        promptDialog.setTitle(getResources().getString(
                                R.string.kPrompt));
                        promptDialog.setMessage(getResources().getString(
                                R.string.kConformDelete)
                                + "?");

                        promptDialog.setPositiveButton(R.string.kConfirm,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The alarm is looked up by position when Confirm is
                                        // pressed, not when the dialog opens, so it reflects the
                                        // adapter contents at that moment.
                                        AlarmInfo alarmInfo = adapter
                                                .getAlarm(position);
                                        AlarmManager.getInstance().deleteAlarm(alarmInfo);
                                    }
                                });

                        promptDialog.setNegativeButton(R.string.kCancel,
                                null);
                        promptDialog.create();
                        promptDialog.show();
                        // Returning true consumes the long press, so the item click handler does
                        // not also mark the alarm read.
                        return true;

                    }
                });

        alarmListener = new AlarmChangeListener() {

            @Override
            public void onAlarmChanged() {
                // Pulls a fresh list from AlarmManager and repeats the empty-state toggle from
                // loadAlarms, so clearing every alarm hides the clear-all image and shows the
                // empty layout.
                adapter.setAlarms(AlarmManager.getInstance().getAlarms());
                if (adapter.getCount() == 0) {
                    noInfoLayout.setVisibility(View.VISIBLE);
                    emptyImageView.setVisibility(View.GONE);
                } else {
                    noInfoLayout.setVisibility(View.GONE);
                    emptyImageView.setVisibility(View.VISIBLE);
                }

            }
        };
        // Registered on each view creation; the matching removal in onDestroyView keeps
        // AlarmManager from holding a listener that points at destroyed views.
        AlarmManager.getInstance().addAlarmChangeListener(alarmListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Locks portrait and records this fragment as current before the layout is inflated.
        super.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.setCurrentFragment(FRAGMENT_ALARM);

        rootView = inflater.inflate(R.layout.alarm_fragment, container, false);
        initViews(rootView);
        loadAlarms();
        bindListeners();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the base class tears down the view, so no alarm change reaches the
        // handlers after the views are gone.
        AlarmManager.getInstance().removeAlarmChangeListener(alarmListener);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the settings link is re-evaluated each time the fragment becomes
        // visible. When the country index is anything other than 248 and GCM is not supported, a
        // toast is shown and the link is disabled; otherwise it is enabled again.
        if (DdnsManager.getInstance().getCountryIndex() != 248
                && !CustomApplication.getInstance().getDataManager().isGcmSupported()) {
            CustomToast.makeText(getRootActivity(), R.string.kNonsupportGCM, Toast.LENGTH_SHORT).show();
            settingTextView.setEnabled(false);
        } else {
            settingTextView.setEnabled(true);
        }
    }

    @Override
    public void loadContent() {
    }
}
