/*
 * Starts device setup either by scanning a QR code or by manual model choice. onCreateView loads
 * base wizard data from LiteConfig's "Device" entry, turns on device auto-reconnect and
 * keep-screen-on, and registers for activity results. It then presses No itself, so the screen
 * moves straight to SelectModelFragment in manual mode. Yes launches the zxing CaptureActivity,
 * whose result comes back through handleActivityResult. That method parses the fields, fills a
 * fresh SetupConfig and routes by category and feature to PowerOnFragment, or through a gateway
 * lookup to the Z-Wave screens. Wizard data and scan details pass to later screens through
 * putValue keys, which onDestroy clears.
 */
package com.solsalix.unify.fragment.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.util.DeviceUtil;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.omna.R;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.setup2.QrCodeInfo;
import com.solsalix.unify.fragment.setup2.SetupConfig;
import com.solsalix.unify.util.DeviceUtils;

import java.util.Collection;
import java.util.HashMap;

import ui.custom.view.curve.CurveView;

public final class QrcodeRemindingFragment extends BaseAddFragment implements BaseActivity.ActivityResultListener {

    /**
     * Rebuilt from LiteConfig when the view is created and again for every accepted scan, then
     * shared with later screens under "id_wizard_data".
     */
    SetupConfig wizardData;
    /**
     * Taken from the store under "devmgr". Its autoReconnect stays on while this fragment lives
     * and is set back to false in onDestroy.
     */
    DeviceManager deviceManager;

    CurveView curveView;
    Button noButton;
    Button yesButton;

    /**
     * Holds the last error dialog so its own OK handler can dismiss it; each showErrorPopup call
     * replaces it.
     */
    CustomDialog popupDialog;

    public final String tag = "QrcodeReminding";
    /**
     * Obtained in onCreateView with BLE pairing turned off. Gateway lookups for Z-Wave devices
     * report through its callback, and onDestroy releases it.
     */
    ADProtocolManager deviceSetupHelper;
    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_add_qrcode_reminding;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            curveView = (CurveView)rootView.findViewById(R.id.curveView);
            noButton = (Button)rootView.findViewById(R.id.btnNo);
            yesButton = (Button)rootView.findViewById(R.id.btnYes);

            deviceManager = (DeviceManager)getStore().getValue("devmgr");
            deviceManager.autoReconnect = true;

            initCurveView(curveView);
            noButton.setOnClickListener(clickListener);
            yesButton.setOnClickListener(clickListener);

            ((MainActivity) getActivity()).setKeepScreenOn(true);
            ((BaseActivity) getActivity()).registerResultListener(this);

            // A fresh config on each view creation, so earlier values carry over only if
            // LiteConfig supplies them.
            wizardData = new SetupConfig();

            deviceSetupHelper = ADProtocolManager.getInstance(getActivity());
            deviceSetupHelper.bleAllowPaired = false;

            Object o = LiteConfig.getValue("Device");
            if (o != null) {
                wizardData.load((HashMap) o);
            }

            // Runs the No branch of clickListener at once. It stores manual-mode wizard data and
            // opens SelectModelFragment before the user picks anything here.
            noButton.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public final void onDestroy() {
        // Without an activity, the store keys, result listener and keep-screen-on are left as they
        // are. The callback, device manager and helper below are still handled.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).unregisterResultListener(this);

            ((MainActivity) getActivity()).setKeepScreenOn(false);

            // Clears every key this setup flow writes, so a later setup starts without stale
            // wizard, QR, PIN or gateway data.
            putValue("id_setup_from_device_page", null);
            putValue("id_wizard_data", null);
            putValue("id_qrcode_info", null);
            putValue("id_discover_device", null);
            putValue("id_ble_wifi_setting", null);
            putValue("id_pincode", null);

            putValue("id_gateway_info", null);
            putValue("id_binding_retry", null);

            System.gc();
        }

        // Tells the caller, when this flow ends, to refresh device info.
        if (callback != null) {
            callback.onResult(this, "id_update_device_info");
        }

        if (deviceManager != null) {
            deviceManager.autoReconnect = false;
        }

        if (deviceSetupHelper != null) {
            deviceSetupHelper.release();
        }

        super.onDestroy();
    }

    @Override
    protected final BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    protected final void onBottomLeftClick() {
    }

    @Override
    protected final void onBottomRightClick() {
    }

    @Override
    protected final void onOkClick() {
    }

    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // The current wizard data is stored in manual mode before SelectModelFragment opens,
            // so that screen can read it.
            if (v.getId() == R.id.btnNo) {
                wizardData.defaultMode = SetupConfig.manualMode;
                putValue("id_wizard_data", wizardData);

                SelectModelFragment f = new SelectModelFragment();
                addFragmentWithAnim(f, "SelectModel",
                        R.anim.slide_right_in, R.anim.slide_right_out,
                        R.anim.slide_right_back_in, R.anim.slide_right_back_out);
            } else if (v.getId() == R.id.btnYes) {
                Collection<String> formats = IntentIntegrator.ALL_CODE_TYPES;
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.setAction("com.google.zxing.client.android.SCAN");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Every format the integration library lists is requested as one comma-joined
                // extra; for example QR_CODE and EAN_13 give "QR_CODE,EAN_13". When the set is
                // null, no format extra is sent.
                if (formats != null) {
                    StringBuilder joinedQuality = new StringBuilder();
                    for (String format: formats) {
                        if (joinedQuality.length() > 0)
                            joinedQuality.append(',');
                        joinedQuality.append(format);
                    }
                    intent.putExtra("SCAN_FORMATS", joinedQuality.toString());
                }
                // Reuses an existing scanner instance with activities above it closed, and marks
                // the scanner to be dropped when the task is reset.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // request code expected when the scan result is parsed
                getActivity().startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
            }
        }
    };

    @Override
    public final void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for any other request code, so results meant for other
        // screens pass through. A cancelled scan gives null contents and is ignored too.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            String contents = result.getContents();
            Logger.debug(tag, "onBaseActivityResult", " scan result received");
            if (contents != null) {
                // the QR code holds 2, 5 or 6 comma-separated fields; the sixth is the PIN code
                String[] parts = contents.split(",");
                if (parts.length == 6 || parts.length == 5 || parts.length == 2) {
                    Logger.debug(tag, "onBaseActivityResult", " (qr code format correct) and parse data");
                    QrCodeInfo qrCodeInfo = new QrCodeInfo();
                    // The model is upper-cased and the hardware kept as scanned. For "ab,x1" the
                    // model becomes "AB", the hardware "x1", and the later fields stay unset. With
                    // five or six fields, parts 2 to 4 fill the other values and the hash id is
                    // derived from the fourth.
                    qrCodeInfo.model = parts[0].toUpperCase();
                    qrCodeInfo.hardwareVersion = parts[1];
                    if (parts.length > 2) {
                        qrCodeInfo.thirdValue = parts[2];
                        qrCodeInfo.fourthValue = parts[3];
                        qrCodeInfo.fifthValue = parts[4];
                        qrCodeInfo.hashId = DeviceUtil.deriveHashId(qrCodeInfo.fourthValue);
                    }
                    // Each scan starts from the same wizard data a newly created view has.
                    wizardData = new SetupConfig();
                    Object o = LiteConfig.getValue("Device");
                    if (o != null) {
                        wizardData.load((HashMap) o);
                    }
                    wizardData.selectedMode = qrCodeInfo.model;
                    wizardData.selectedHardware = qrCodeInfo.hardwareVersion;
                    // The scanned model and hardware replace any LiteConfig values, and qrcodeMode
                    // marks this run as QR-driven.
                    wizardData.defaultMode = SetupConfig.qrcodeMode;

                    if (parts.length == 6) {
                        qrCodeInfo.pinCode = parts[5];
                    }
                    // Stored for every accepted scan. With fewer than six fields pinCode is not
                    // assigned here, so whatever QrCodeInfo starts with is stored.
                    putValue("id_pincode", qrCodeInfo.pinCode);

                    // An unsupported model and hardware pair only shows the error. Neither the QR
                    // info nor the wizard data is stored then.
                    if (wizardData.findSelectedHardware() == null) {
                        String title = getString(R.string.error_title);
                        String desc = getString(R.string.device_not_in_supporting_list);
                        showErrorPopup(title, desc);
                    } else {
                        // The matched hardware's category becomes setupName, which picks the
                        // branch below.
                        wizardData.setupName = wizardData.findSelectedHardware().category;
                        putValue("id_qrcode_info", qrCodeInfo);

                        // Sensor and Plug get the Z-Wave label. Entries supporting 316, or models
                        // containing W215, go to PowerOnFragment with FLAG_DA; the rest wait for
                        // the gateway answer.
                        if (wizardData.setupName.equals("Sensor") || wizardData.setupName.equals("Plug")) {
                            wizardData.label = SetupConfig.zwaveMode;
                            if (wizardData.selectedEntry.supportsFeature(316) || wizardData.selectedMode.contains("W215")) {
                                // The flag is ORed in so other bits stay set. The wizard data is
                                // stored first so PowerOnFragment finds FLAG_DA.
                                wizardData.flags |= SetupConfig.FLAG_DA;
                                putValue("id_wizard_data", wizardData);

                                PowerOnFragment f = new PowerOnFragment();
                                addFragmentWithAnim(f, "PowerOn",
                                        R.anim.slide_right_in, R.anim.slide_right_out,
                                        R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                            } else {

                                // The progress stays up until the gateway lookup answers.
                                showProgress("");

                                // Each callback dismisses the progress shown above. Not-found and
                                // error share the no-hub texts, while a timeout uses the
                                // unable-to-connect texts.
                                deviceSetupHelper.setDeviceCallback(new ADProtocolManager.DeviceCallback() {
                                            @Override
                                            public void onDeviceNotFound() {
                                                Logger.error(tag, "gatewayNotExist", "No gateway existed");

                                                String title = QrcodeRemindingFragment.this.getString(R.string.pop_title_no_hub);
                                                String desc = QrcodeRemindingFragment.this.getString(R.string.pop_msg_no_hib);
                                                dismissProgress();
                                                showErrorPopup(title, desc);
                                            }

                                            @Override
                                            public void onDeviceTimeout() {
                                                Logger.error(tag, "gatewayNotExist", "No gateway is online");

                                                String title = QrcodeRemindingFragment.this.getString(R.string.pop_title_unable_connect_hub);
                                                String desc = QrcodeRemindingFragment.this.getString(R.string.pop_msg_unable_connect_hub);
                                                dismissProgress();
                                                showErrorPopup(title, desc);
                                            }

                                            @Override
                                            public void onDeviceError(int code) {
                                                Logger.error(tag, "gatewayError", "error = " + code);

                                                String title = QrcodeRemindingFragment.this.getString(R.string.pop_title_no_hub);
                                                String desc = QrcodeRemindingFragment.this.getString(R.string.pop_msg_no_hib);
                                                dismissProgress();
                                                showErrorPopup(title, desc);
                                            }

                                            @Override
                                            public void onDeviceInfo(SyncRequest deviceInfo) {
                                                try {
                                                    // Stored before navigation so the Z-Wave screens can
                                                    // read the gateway that answered.
                                                    putValue("id_gateway_info", deviceInfo);

                                                    // Dismissing the progress and navigating are posted
                                                    // to the fragment's handler rather than run inside
                                                    // the callback.
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dismissProgress();

                                                            // Models containing "122" first show the
                                                            // case-removal step, which itself continues to
                                                            // PowerOnZwaveFragment; others go there directly.
                                                            if (wizardData.selectedMode.contains("122")) {
                                                                RemoveCaseZwaveFragment f = new RemoveCaseZwaveFragment();
                                                                addFragmentWithAnim(f, "RemoveCaseZwave",
                                                                        R.anim.slide_right_in, R.anim.slide_right_out,
                                                                        R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                                                            } else {
                                                                PowerOnZwaveFragment f = new PowerOnZwaveFragment();
                                                                addFragmentWithAnim(f, "PowerOnZwave",
                                                                        R.anim.slide_right_in, R.anim.slide_right_out,
                                                                        R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                                                            }
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                            }
                        } else {
                            // Both branches open PowerOnFragment. Only entries supporting 316 get
                            // FLAG_DA, and models containing 936 clear the DeviceUtils cache first.
                            if (wizardData.selectedEntry.supportsFeature(316)) {
                                wizardData.flags |= SetupConfig.FLAG_DA;
                                putValue("id_wizard_data", wizardData);

                                PowerOnFragment f = new PowerOnFragment();
                                addFragmentWithAnim(f, "PowerOn",
                                        R.anim.slide_right_in, R.anim.slide_right_out,
                                        R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                            } else {
                                if (wizardData.selectedMode.contains("936")) {
                                    DeviceUtils.clearCache();
                                }

                                PowerOnFragment f = new PowerOnFragment();
                                addFragmentWithAnim(f, "PowerOn",
                                        R.anim.slide_right_in, R.anim.slide_right_out,
                                        R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                            }
                        }

                        // Runs after navigation was requested. Branches that set FLAG_DA store
                        // twice, and the rest, including the gateway lookup, store only here.
                        putValue("id_wizard_data", wizardData);
                    }

                } else {
                    String title = getString(R.string.error_title);
                    String desc = getString(R.string.reqnize_fail_desc);
                    showErrorPopup(title, desc);
                }
            }
        }


    }

    /**
     * The host activity must be a BaseDialogActivity or the cast throws. The dialog offers only an
     * OK button, and only a click on buttonTop dismisses it; item clicks are ignored.
     */
    final protected void showErrorPopup(String title, String desc) {
        String okText = getString(R.string.pop_btn_ok);
        popupDialog = ((BaseDialogActivity)getActivity()).createAlertDialog(title, desc, okText, "", true, false, new CustomDialog.ClickListener() {
            @Override
            public void onViewClick(View view) {
                if (view.getId() == R.id.buttonTop) {
                    popupDialog.dismiss();
                }
            }

            @Override
            public void onItemClick2(AdapterView<?> adapterView, int i) {

            }
        });
        popupDialog.show();
    }
}
