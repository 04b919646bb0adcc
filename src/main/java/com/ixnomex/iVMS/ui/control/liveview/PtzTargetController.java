/*
 * Handles the preset set and go-to buttons for the bound live window. sendPreset parses the preset
 * number from the text field, rejects anything outside 1..256 with a toast, and skips windows that
 * are not playing. Otherwise it runs the command on the serial AsyncTask executor and turns a
 * failure into the SDK's last error code. Back on the UI thread it shows that error, or tells the
 * listener the preset succeeded.
 */
package com.ixnomex.iVMS.ui.control.liveview;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.component.CustomToast;
import com.ixnomex.iVMS.util.ErrorManager;
import com.hikvision.netsdk.HCNetSDK;

/**
 * 云台预置点：设置当前位置为预置点，转到预置点
 */
public class PtzTargetController {

    public interface OnTargetListener {
        void onTargetSelected(LiveWindow window);
    }

    /**
     * Command codes passed to PTZSetPreset.
     */
    private static final int SET_PRESET = 8;
    private static final int GOTO_PRESET = 39;
    /**
     * Upper end of the accepted preset range; the lower end is 1.
     */
    private static final int MAX_PRESET = 256;

    private final ToolbarManager toolbarManager;
    private final EditText presetEdit;

    private LiveWindow window;
    private OnTargetListener listener;

    public PtzTargetController(ToolbarManager manager) {
        toolbarManager = manager;
        View root = manager.getFragment().getView();
        presetEdit = (EditText) root.findViewById(R.id.ptz_pop_preset_edit);
        root.findViewById(R.id.ptz_pop_preset_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPreset(SET_PRESET);
            }
        });
        root.findViewById(R.id.ptz_pop_preset_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPreset(GOTO_PRESET);
            }
        });
    }

    public void bindWindow(LiveWindow window) {
        this.window = window;
    }

    public void setOnTargetListener(OnTargetListener listener) {
        this.listener = listener;
    }

    private void sendPreset(final int command) {
        int preset;
        try {
            // Blank, non-numeric, or too large for an int all become 0, which fails the range
            // check and shows the range toast.
            preset = Integer.parseInt(presetEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            preset = 0;
        }
        if (preset < 1 || preset > MAX_PRESET) {
            CustomToast.makeText(toolbarManager.getContext(), R.string.ptz_preset_range, Toast.LENGTH_SHORT).show();
            return;
        }
        // The range is checked before the window, so bad input is reported even when nothing
        // plays. A missing or non-playing window is skipped silently.
        if (null == window || Player.State.PLAYING != window.getState()) {
            return;
        }
        // Copied to finals, so the background task uses the window and number from the moment of
        // the click.
        final LiveWindow target = window;
        final int index = preset;
        // Runs on SERIAL_EXECUTOR, queued in order with PtzController's commands on the same
        // executor.
        new AsyncTask<Object, Object, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                // Success maps to 0. Failure maps to the SDK's last error code, read on the same
                // worker thread right after the call.
                return target.getRealPlay().PTZSetPreset(command, index) ? 0
                        : HCNetSDK.getInstance().NET_DVR_GetLastError();
            }

            @Override
            protected void onPostExecute(Integer errorCode) {
                if (0 != errorCode) {
                    // The toast text comes from ErrorManager for that code.
                    CustomToast.makeText(toolbarManager.getContext(), ErrorManager.getErrorString(errorCode),
                            Toast.LENGTH_SHORT).show();
                } else if (null != listener) {
                    // The listener receives the window captured at click time, which may no longer
                    // be the bound one.
                    listener.onTargetSelected(target);
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
