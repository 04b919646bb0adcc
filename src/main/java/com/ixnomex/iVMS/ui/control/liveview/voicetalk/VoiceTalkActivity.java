/*
 * Presents a chooser between the NVR option and the IPC option for voice talk and returns the
 * choice to the caller as an activity result. onCreate binds the views, sizes the panel for the
 * stored orientation, and then wires one shared click listener. Picking an option puts
 * is_voicetalk_via_ipc (0 or 1) in the result and finishes. The cancel button, the top and right
 * areas and the back key close without a choice. While the chooser is up, the static
 * FragmentController mask is shown in onStart and hidden again in finish and onPause.
 */
package com.ixnomex.iVMS.ui.control.liveview.voicetalk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.app.ActivityRegistry;
import com.ixnomex.iVMS.app.CustomApplication;
import com.ixnomex.iVMS.ui.control.main.FragmentController;

public class VoiceTalkActivity extends Activity {
    private View mainLayout = null;
    private RelativeLayout topLayout;
    private View rightLayout;
    private RelativeLayout voiceTalkLayout = null;
    private RelativeLayout nvrLayout;
    private RelativeLayout ipcLayout;
    private Button cancelButton;
    private TextView ipcTextView;

    /**
     * Bind views for inner use (e.g. find view, set text)
     */
    private void bindViews() {
        mainLayout = findViewById(R.id.main_layout);
        rightLayout = findViewById(R.id.right_layout);
        voiceTalkLayout = (RelativeLayout) findViewById(R.id.voicetalk_layout);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        nvrLayout = (RelativeLayout) findViewById(R.id.voicetalk_nvr_layout);
        ipcLayout = (RelativeLayout) findViewById(R.id.voicetalk_ipc_layout);
        cancelButton = (Button) findViewById(R.id.voicetalk_cancel_btn);
        ipcTextView = (TextView) findViewById(R.id.voicetalk_ipc_textview);
        // The label is the literal "IP" followed directly by the localized camera string, with no
        // space between them.
        ipcTextView.setText(String.format("%s%s", "IP", getString(R.string.kCamera)));
    }

    /**
     * Bind UI event listeners for inner use (e.g. click)
     */
    private void bindClickListeners() {
        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();

                // Views are matched by identity, so the listener reacts only to the five views it
                // is registered on below. The NVR option returns 0 and the IPC option returns 1.
                if (v == nvrLayout) {
                    data.putExtra("is_voicetalk_via_ipc", 0);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else if (v == ipcLayout) {
                    data.putExtra("is_voicetalk_via_ipc", 1);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else if (v == topLayout || v == rightLayout || v == cancelButton) {
                    finish();
                }
            }
        };
        nvrLayout.setOnClickListener(mClickListener);
        ipcLayout.setOnClickListener(mClickListener);
        cancelButton.setOnClickListener(mClickListener);
        topLayout.setOnClickListener(mClickListener);
        rightLayout.setOnClickListener(mClickListener);
    }

    /**
     * Update layout based on phone orientation
     */
    private void updateLayoutForOrientation() {
        ViewGroup.LayoutParams mainLayoutParam = mainLayout.getLayoutParams();
        ViewGroup.LayoutParams voiceTalkLayoutParam = voiceTalkLayout.getLayoutParams();

        // Orientation comes from the stored landscape setting, not from a Configuration object, so
        // the layout follows that stored flag.
        if (CustomApplication.getInstance().getStorageManager().isLandscape()) {// Horizontal View
            //全屏模式
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // In landscape the panel is as wide as the screen's height. For example, with
            // heightPixels 1080 the main layout is 1080 px wide and the inner voice talk layout is
            // 1080 px tall.
            mainLayoutParam.width = dm.heightPixels;
            mainLayoutParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
            voiceTalkLayoutParam.height = mainLayoutParam.width;
        } else {// Vertical View
            //非全屏模式
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mainLayoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mainLayoutParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Portrait uses the fixed voicetalk_layout_height dimension, truncated to whole pixels
            // by the int cast.
            voiceTalkLayoutParam.height = (int) getResources().getDimension(R.dimen.voicetalk_layout_height);
        }
        mainLayout.setLayoutParams(mainLayoutParam);
    }

    @Override
    public void finish() {
        // Hides the mask shown in onStart before closing, on every exit that goes through this
        // override.
        FragmentController.maskView.setVisibility(View.GONE);
        super.finish();

        // The transition matches the orientation: push-left in landscape, popup show/dismiss in
        // portrait. It is set after finish so that it applies to this exit.
        if (CustomApplication.getInstance().getStorageManager().isLandscape()) {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            //Animation between pop and dismiss
            overridePendingTransition(R.anim.popup_show, R.anim.popup_dismiss);
        }
    }

    @Override
    public void onBackPressed() {
        // Back marks the result as cancelled explicitly and then takes the same finish path as the
        // other exits.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the sizes and the fullscreen flag whenever the activity receives a
        // configuration change.
        updateLayoutForOrientation();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voicetalk_nvr_ipc_type_layout);

        // Views must be bound first, because the layout update and the listener setup both
        // dereference these fields.
        bindViews();
        updateLayoutForOrientation();
        bindClickListeners();
        // Registers with the app-wide ActivityRegistry; onDestroy removes the entry again.
        ActivityRegistry.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityRegistry.getInstance().removeActivity(this);
    }

    @Override
    protected void onPause() {
        // Leaving the foreground hides the mask and closes the chooser through the base finish, so
        // the overridden finish and its transition choice are not run here.
        FragmentController.maskView.setVisibility(View.GONE);
        super.finish();
        super.onPause();
    }

    @Override
    protected void onStart() {
        // Shows the dimming mask in the mask_bg colour behind the chooser each time it starts.
        FragmentController.maskView.setBackgroundColor(getResources().getColor(R.color.mask_bg));
        FragmentController.maskView.setVisibility(View.VISIBLE);
        super.onStart();
    }
}
