/*
 * Builds a Wi-Fi QR code from a network name, an encryption type and a password entered on one
 * screen. onCreate binds the views, pre-fills the name and type from the connected network's scan
 * entry, builds the encryption chooser popup and then wires the listeners. The shared
 * encryptionType field is changed by detection and by the popup. Each change is followed by
 * updateEncryptionText and updateGenerateButton, so the label, the password box and the generate
 * button stay in step. Tapping generate turns the current fields into a WifiConfig and shows the
 * bitmap that QrCodeGenerator returns for it.
 */
package com.ixnomex.iVMS.ui.control.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.common.wifi.WifiEncryptionTypes;
import com.ixnomex.iVMS.common.wifi.WifiEncryptionTypes.EncryptionType;
import com.ixnomex.iVMS.business.qrcode.QrCodeGenerator;
import com.ixnomex.iVMS.entity.WifiConfig;
import com.ixnomex.iVMS.ui.control.main.BaseActivity;

import java.util.List;

/**
 * 生成Wi-Fi QR的主页面。
 * 
 * 生成Wi-Fi QR的流程：用户输入Wi-Fi名字，加密方式，密码后，点击生成QR，系统生成并显示Wi-Fi QR. <br>
 * 
 * 本页面功能包括：
 * <ul>
 * <li>自动获取当前连接的Wi-Fi的名称和加密方式</li>
 * <li>可供用户手动输入的Wi-Fi名</li>
 * <li>可供用户选择的Wi-Fi加密方式</li>
 * <li>可供用户手动输入的Wi-Fi密码</li>
 * <li>供用户扫描的QR</li>
 * </ul>
 */
public class WiFiQRGenrateActivity extends BaseActivity {

    private TextView generateTextView;
    private EditText ssidEditText;
    private EditText passwordEditText;
    private TableRow encryptionTypeRow;
    private TextView encryptionTypeTextView;

    /**
     * Chooser for WEP, WPA or none, created once in initEncryptionPopup; while it is shown,
     * maskView covers the page and a tap on the mask dismisses it.
     */
    private PopupWindow encryptionPopup;

    private RelativeLayout wepLayout;
    private RelativeLayout wpaLayout;
    private RelativeLayout noneLayout;

    private ImageView wepTagImageView;
    private ImageView wpaTagImageView;
    private ImageView noneTagImageView;

    private ImageView qrImageView;

    /**
     * Starts as WEP and is overwritten only by detectCurrentWifi or the popup rows. Its ordinal
     * indexes WifiEncryptionTypes.encryptionNames and is stored in WifiConfig, so the enum order
     * must match that array.
     */
    private EncryptionType encryptionType = EncryptionType.WEP;

    // 用于在界面线程上延时或投递操作
    private Handler handler = new Handler();

    /**
     * Side length in pixels of the square QR bitmap, 0 until the first generate tap measures
     * qrImageView; being static, the first measured value is kept for every later instance of this
     * screen.
     */
    private static int qrSize = 0;

    /**
     * Overlay added to rootLayout in initViews, kept GONE except while the encryption popup is
     * open.
     */
    private View maskView;

    /**
     * 显示加密方式选择弹窗
     */
    private void showEncryptionPopup(View anchor) {
        hideKeyboard(anchor);
        // Only the encryption label is accepted as anchor, which is what the row click passes;
        // showAtLocation with BOTTOM places the popup at the bottom of the window, not next to the
        // anchor.
        if (anchor == encryptionTypeTextView) {
            encryptionPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
        // The mask is made visible 200 ms after the popup is shown, not at once; the popup's
        // dismiss listener hides it again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                maskView.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    /**
     * 获取Wi-Fi的名称
     * 
     * @return Wi-Fi的名称
     */
    private String getSsid() {
        // Trimmed, so a name of only spaces counts as empty in updateGenerateButton; gives an
        // empty string before initViews has bound the field.
        return ssidEditText == null ? "" : ssidEditText.getText().toString().trim();
    }

    /**
     * 获取Wi-Fi的密码
     * 
     * @return Wi-Fi的密码
     */
    private String getPassword() {
        // Trimmed like the name: a password of three spaces has length 0 and keeps the button
        // disabled for WEP or WPA.
        return passwordEditText == null ? "" : passwordEditText.getText().toString().trim();
    }

    /**
     * 隐藏键盘
     * 
     * @param v 触发隐藏键盘的控件
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive checks whether any view is using the input method; the hide request only needs
        // a window token, so any view in this window works as the argument.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 创建无线网络配置
     * 
     * @return 无线网络配置对象
     */
    private WifiConfig createWifiConfig() {
        WifiConfig wifiConfig = new WifiConfig();
        wifiConfig.setSsid(getSsid());
        wifiConfig.setPassword(getPassword());
        // The ordinal is stored, not a name, so the QR content depends on the declaration order of
        // EncryptionType.
        wifiConfig.setEncryptionType(encryptionType.ordinal());
        return wifiConfig;
    }

    /**
     * 绑定控件
     */
    private void initViews() {
        leftButton.setBackgroundResource(R.drawable.back_selector);
        rightButton.setVisibility(View.INVISIBLE);
        centerTitle.setText(R.string.kWiFiConfigTool);
        ssidEditText = (EditText) findViewById(R.id.wifi_name_edittext);
        passwordEditText = (EditText) findViewById(R.id.wifi_password_edittext);
        encryptionTypeRow = (TableRow) findViewById(R.id.encryption_type_tablerow);
        encryptionTypeTextView = (TextView) findViewById(R.id.encryption_type_textview);
        generateTextView = (TextView) findViewById(R.id.wifi_generate_textview);
        qrImageView = (ImageView) findViewById(R.id.qr_image);
        // Inflated without a parent and appended as the last child of rootLayout, hidden until the
        // popup opens.
        maskView = LayoutInflater.from(this).inflate(R.layout.empty_mask_layout, null);
        maskView.setVisibility(View.GONE);
        rootLayout.addView(maskView);
    }

    /**
     * 探测当前的Wi-Fi的状态。
     * <ul>
     * <li>如果Wi-Fi被关闭，则Wi-Fi名称，加密方式，密码做为缺省值，设置到界面控件，并不做禁用处理</li>
     * </ul>
     */
    private void detectCurrentWifi() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // When Wi-Fi is off, or the connected network is not in the scan list, the fields keep
        // their defaults: an empty name and WEP.
        if (wifiManager.isWifiEnabled()) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                // getSSID returns the name wrapped in double quotes while ScanResult.SSID has
                // none, so the quotes are stripped before comparing.
                String connSsid = info.getSSID().replace("\"", "");
                // startScan only requests a new scan; the list read right after holds the results
                // of the most recent completed scan.
                wifiManager.startScan();
                List<ScanResult> list = wifiManager.getScanResults(); // 获取扫描到的所有AP
                for (ScanResult result : list) {
                    if (connSsid.equals(result.SSID)) {
                        ssidEditText.setText(result.SSID);
                        String caps = result.capabilities; // 该AP采取的认证方式
                        // WEP is tested before WPA, so capabilities containing both pick WEP; for
                        // example [WPA2-PSK-CCMP][ESS] contains only wpa after lowercasing and
                        // gives WPA, while [ESS] alone gives NONE.
                        if (caps.toLowerCase().indexOf("wep") != -1) {
                            encryptionType = EncryptionType.WEP;
                        } else if (caps.toLowerCase().indexOf("wpa") != -1) {
                            encryptionType = EncryptionType.WPA;
                        } else {
                            encryptionType = EncryptionType.NONE;
                        }
                        break;
                    }
                }
            }
        }
        // Run even when nothing was detected, so the label shows the default type and the button
        // state is set; the text watchers are not attached yet and would not do it.
        updateEncryptionText();
        updateGenerateButton();
    }

    /**
     * 更新加密方式的显示文字和密码输入框的可用状态。当Wi-Fi加密方式有选项变更时，调用此方法
     */
    private void updateEncryptionText() {
        encryptionTypeTextView.setText(WifiEncryptionTypes.encryptionNames[encryptionType.ordinal()]);
        if (encryptionType != EncryptionType.NONE) {
            passwordEditText.setEnabled(true);
        } else {
            passwordEditText.setText("");
            passwordEditText.setEnabled(false);
        }
    }

    /**
     * 更新生成QR按钮的状态。<br>
     * <ul>
     * <li>如果加密方式为WEP或WPA，当Wi-Fi名称或密码为空时，禁用生成按钮</li>
     * <li>如果加密方式为None，Wi-Fi名称为空时，按钮被禁用</li>
     * </ul>
     */
    private void updateGenerateButton() {
        // Example: WPA with name Home and an empty password disables the button; switching to none
        // enables it, because only the name is checked there.
        if (encryptionType != EncryptionType.NONE) {
            if (getSsid().length() == 0 || getPassword().length() == 0) {
                generateTextView.setEnabled(false);
            } else {
                generateTextView.setEnabled(true);
            }
        } else {
            if (getSsid().length() == 0) {
                generateTextView.setEnabled(false);
            } else {
                generateTextView.setEnabled(true);
            }
        }
    }

    /**
     * Each row click sets the matching tag and encryptionType; the cancel text matches no row, so
     * it only refreshes the label and dismisses, leaving the type unchanged.
     */
    private void initEncryptionPopup() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.wifi_encryption_type_layout, null);

        wepLayout = (RelativeLayout) popupView.findViewById(R.id.encryption_type_wep_layout);
        wpaLayout = (RelativeLayout) popupView.findViewById(R.id.encryption_type_wpa_layout);
        noneLayout = (RelativeLayout) popupView.findViewById(R.id.encryption_type_none_layout);

        wepTagImageView = (ImageView) popupView.findViewById(R.id.encryption_type_wep_tag);
        wpaTagImageView = (ImageView) popupView.findViewById(R.id.encryption_type_wpa_tag);
        noneTagImageView = (ImageView) popupView.findViewById(R.id.encryption_type_none_tag);

        TextView cancelTextView = (TextView) popupView.findViewById(R.id.encryption_type_cancel);

        OnClickListener popupListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == wepLayout) {
                    wepTagImageView.setSelected(true);
                    wpaTagImageView.setSelected(false);
                    noneTagImageView.setSelected(false);
                    encryptionType = EncryptionType.WEP;
                } else if (v == wpaLayout) {
                    wepTagImageView.setSelected(false);
                    wpaTagImageView.setSelected(true);
                    noneTagImageView.setSelected(false);
                    encryptionType = EncryptionType.WPA;
                } else if (v == noneLayout) {
                    wepTagImageView.setSelected(false);
                    wpaTagImageView.setSelected(false);
                    noneTagImageView.setSelected(true);
                    encryptionType = EncryptionType.NONE;
                }
                updateEncryptionText();
                updateGenerateButton();
                // Dismissal is posted to run after this click callback has returned instead of
                // inside it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        encryptionPopup.dismiss();
                    }
                });

            }
        };
        wepLayout.setOnClickListener(popupListener);
        wpaLayout.setOnClickListener(popupListener);
        noneLayout.setOnClickListener(popupListener);
        cancelTextView.setOnClickListener(popupListener);

        // Spans the full screen width in pixels and is created non-focusable.
        encryptionPopup = new PopupWindow(popupView, getResources().getDisplayMetrics().widthPixels,
                LayoutParams.WRAP_CONTENT, false);
        encryptionPopup.setAnimationStyle(R.style.PopupAnimation);
    }

    /**
     * 绑定按钮事件
     */
    private void bindListeners() {
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ssidEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateGenerateButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateGenerateButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        encryptionTypeRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags are reset from encryptionType before showing, so after a cancel the popup
                // again marks the stored type.
                updateEncryptionTags();
                showEncryptionPopup(encryptionTypeTextView);
            }
        });

        generateTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                generateQrCode();
            }
        });

        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                encryptionPopup.dismiss();
            }
        });

        encryptionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way of closing the popup, a row, cancel or a mask tap, ends here and hides
                // the mask.
                maskView.setVisibility(View.GONE);
            }
        });
    }

    private void generateQrCode() {
        // The label serves only as a window anchor to close the keyboard before the QR is drawn.
        hideKeyboard(encryptionTypeTextView);
        // Measured on first use, after layout: a 600 by 480 image view gives qrSize 480, the
        // shorter side, so the square QR fits inside it.
        if (qrSize == 0) {
            int width = qrImageView.getWidth();
            int height = qrImageView.getHeight();
            qrSize = width >= height ? height : width;
        }
        WifiConfig config = createWifiConfig();
        // Width and height are both qrSize; the returned bitmap goes straight into the image view.
        Bitmap qrBitmap = QrCodeGenerator.getInstance().generateWifiQrCode(config, qrSize, qrSize);
        qrImageView.setImageBitmap(qrBitmap);
    }

    /**
     * Clears all three tags, then selects the one for encryptionType, so exactly one ends up
     * selected.
     */
    private void updateEncryptionTags() {
        wepTagImageView.setSelected(false);
        wpaTagImageView.setSelected(false);
        noneTagImageView.setSelected(false);
        switch (encryptionType) {
        case WEP:
            wepTagImageView.setSelected(true);
            break;
        case WPA:
            wpaTagImageView.setSelected(true);
            break;
        case NONE:
            noneTagImageView.setSelected(true);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_config_layout);
        // Views must exist before detection writes to them, and the popup must exist before
        // bindListeners sets its dismiss listener.
        initViews();
        detectCurrentWifi();
        initEncryptionPopup();
        bindListeners();
    }
}
