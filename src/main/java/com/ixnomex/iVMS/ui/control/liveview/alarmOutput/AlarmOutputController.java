/*
 * Drives the toolbar's alarm button for the bound live window. A click while the window is PLAYING
 * reloads the device's alarm outputs in the background. It then shows a toast if there are none,
 * or starts the alarm output activity for a result and sets dialogShowing. refreshOutputs clears
 * that mark, reloads the outputs and rebinds. bindWindow enables the button only for a playing
 * window, and selects it while any output is enabled.
 */
package com.ixnomex.iVMS.ui.control.liveview.alarmOutput;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.business.alarm.AlarmOutputBusiness;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.devicemanager.DeviceInfo;
import com.ixnomex.iVMS.ui.component.Toolbar;
import com.ixnomex.iVMS.ui.control.liveview.LiveWindow;
import com.ixnomex.iVMS.ui.control.liveview.Player;
import com.ixnomex.iVMS.ui.control.liveview.ToolbarManager;

/**
 * 报警输出按钮：读取设备的报警输出后打开报警输出弹框（请求码 777）
 */
public class AlarmOutputController {
    /**
     * Request code passed to startActivityForResult, so the result of the alarm output activity
     * can be told apart.
     */
    public static final int REQUEST_ALARM_OUTPUT = 777;

    private final ToolbarManager toolbarManager;

    private LiveWindow window;

    /**
     * True from the activity launch until refreshOutputs runs.
     */
    private boolean dialogShowing = false;

    public AlarmOutputController(ToolbarManager manager) {
        toolbarManager = manager;
        manager.addItemClickListener(new Toolbar.ItemClickListener() {
            @Override
            public void onItemClick(Toolbar.ActionButton button) {
                if (Toolbar.Action.ALARM == button.getItemData().getAction()
                        && null != window && Player.State.PLAYING == window.getState()) {
                    openAlarmOutputs(window.getDevice());
                }
            }
        });
    }

    public void bindWindow(LiveWindow window) {
        this.window = window;
        // The button is enabled only when the toolbar's controls are enabled and the window is
        // PLAYING. A null window throws here.
        toolbarManager.setActionEnabled(Toolbar.Action.ALARM,
                toolbarManager.isControlsEnabled() && Player.State.PLAYING == window.getState());
        // Reads the device's alarm output list as it stands and does not reload it.
        toolbarManager.setActionSelected(Toolbar.Action.ALARM,
                Player.State.PLAYING == window.getState() && isAnyOutputOn(window.getDevice()));
    }

    public boolean isDialogShowing() {
        return dialogShowing;
    }

    /** 弹框关闭后重新读取报警输出状态 */
    public void refreshOutputs() {
        dialogShowing = false;
        if (null == window || Player.State.PLAYING != window.getState()) {
            return;
        }
        // Captured so a reload that finishes after the user picks another window does not rebind
        // the new one with the old window.
        final LiveWindow target = window;
        new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                // Success is not checked later; the rebind runs either way and reflects whatever
                // the device's list now holds.
                return AlarmOutputBusiness.getInstance().refreshAlarmOutputs(target.getDevice());
            }

            @Override
            protected void onPostExecute(Boolean succ) {
                // The rebind only happens if this window is still the one bound.
                if (target == window) {
                    bindWindow(target);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void openAlarmOutputs(final DeviceInfo device) {
        new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                return AlarmOutputBusiness.getInstance().refreshAlarmOutputs(device);
            }

            @Override
            protected void onPostExecute(Boolean succ) {
                // Emptiness is checked whatever the reload returned, so a failed load that leaves
                // the list empty shows the no-output toast.
                if (device.getAlarmOutputs().isEmpty()) {
                    CustomToast.makeText(toolbarManager.getContext(), R.string.alarm_nooutput_channel,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(toolbarManager.getContext(), AlarmOutputActivity.class);
                intent.putExtra("device_db_id", device.getID());
                dialogShowing = true;
                toolbarManager.getFragment().startActivityForResult(intent, REQUEST_ALARM_OUTPUT);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns false for an empty list; one enabled output is enough for true.
     */
    private static boolean isAnyOutputOn(DeviceInfo device) {
        for (DeviceInfo.AlarmInfo output : device.getAlarmOutputs()) {
            if (output.isEnabled()) {
                return true;
            }
        }
        return false;
    }
}
