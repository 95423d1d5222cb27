/*
 * Runs the device setup step that finds a camera, sends it the chosen Wi-Fi network, moves the
 * phone onto that network and then finds the camera again. The callbacks for discovery, sign-in,
 * token test and settings writes each report by sending a numbered message to connectingHandler,
 * whose switch picks the next step. Step order therefore lives in that switch rather than in call
 * chains. Camera mode (usesCameraMode) works through setupController with a survey map held in
 * scanResult. The other mode works through ConnectionManager with a DeviceInfo held in
 * selectedNetwork. After the settings are written, closeApMode and checkWifiStatus bring the phone
 * back to the target network and poll it before discovering again, while shared state sits in
 * fields and in values read and written with getValue2 and putValue under keys such as
 * id_discover_device and id_pincode.
 */
package com.solsalix.unify.fragment.setup;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.camera.control.ConnectionManager;
import com.drarano.framework.dcp.DcpDevice;
import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.profile.CameraType;
import com.drarano.framework.profile.DeviceInfo;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.log.Logger;
import com.drarano.framework.network.NetworkUtils;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.discovery.LanDevice;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.setup2.QrCodeInfo;
import com.solsalix.unify.fragment.setup2.SetupConfig;
import com.solsalix.unify.util.DeviceUtils;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Screen shown while the device is found, given Wi-Fi settings, and the phone returns to the
 * chosen network. Each step reports to connectingHandler, which picks the next step.
 */
public final class WifiConnectingFragment extends ViewReadyFragment implements BaseFragment.FragmentCallback {
    /**
     * Tag for the log calls that pass logTag; other log calls in this class pass the same text as
     * a literal.
     */
    public final String logTag = "WifiConnecting";
    ImageView connectingImage;
    /**
     * Read once in onCreateView: true starts by sending Wi-Fi settings, or by checking the phone's
     * SSID when reuseWifi is also set; false starts with discoverDevice(false).
     */
    boolean connectRequested = false;
    /**
     * Created in onCreateView and emptied in onDestroy; each asynchronous step posts its outcome
     * here so the switch in WifiConnectingHandler chooses what follows.
     */
    WifiConnectingHandler connectingHandler;
    /**
     * Survey entry for the target network in camera mode, with a passphrase added. While it is
     * null, connectWifi scans first, and closeApMode takes the invokeCallback path; that path
     * covers every non-camera run, since only camera mode fills this field.
     */
    HashMap<String, Object> scanResult;
    /**
     * Non-camera counterpart of scanResult: the DeviceInfo whose ssid equals targetSsid, with its
     * key set to the password. connectWifi, restoreWifiConfig, getConnectedSsid and message 2904
     * read it.
     */
    DeviceInfo selectedNetwork;
    SetupConfig wizardData;
    QrCodeInfo qrCodeInfo;
    WifiManager wifiManager;
    /**
     * Camera-mode protocol object; onCreateView sets its mode, and onDestroy stops its scanning.
     */
    ADProtocolManager setupController;
    /**
     * Set in onCreateView from FLAG_DA; throughout the class it chooses setupController calls over
     * ConnectionManager calls.
     */
    boolean usesCameraMode = false;
    /**
     * Remaining 5-second retries in checkWifiStatus. Starting at 7 gives eight checks, with about
     * 35 seconds of waiting, before message 2904 is sent.
     */
    int statusChecksLeft = 7;
    /**
     * Set together with targetSsid by setTargetWifi. When true, discovery success leads to a
     * code-entry screen or a rescan instead of going straight on; cases 1 and 6 clear it before
     * calling scanWifi.
     */
    boolean reuseWifi = false;
    /**
     * Set by the id_manual_sign_in result. On the next FragmentDestroy result in camera mode, it
     * makes onResult sign in with the stored id_pincode, and it is then cleared.
     */
    boolean manualSignIn = false;
    /**
     * Set by the id_set_setupcode result; it makes setupCameraAddress use the stored id_pincode as
     * the device password instead of the discovered pin.
     */
    boolean setupCodeEntered = false;
    /**
     * Set by the id_discover_retry result; once it is true, message 2904 shows the failed page
     * instead of taking the manual-connect path.
     */
    boolean discoverRetry = false;
    /**
     * Network name matched against scan results; in camera mode scanWifi compares it with survey
     * names after URL-decoding them.
     */
    String targetSsid;
    /**
     * Put into the matched network as its first passphrase or key; the password dialog overwrites
     * it with what the user types.
     */
    String targetPassword;
    /**
     * Each dialog field below is built the first time it is needed and then reused, so text filled
     * in at build time, such as a highlighted SSID, stays as it was first filled.
     */
    CustomDialog sameNetworkDialog;
    CustomDialog connectFailDialog;
    CustomDialog unableConnectCamDialog;
    CustomDialog retryDialog;
    CustomDialog unplugLanDialog;
    CustomDialog successDialog;
    CustomDialog failDialog;
    CustomDialog passwordDialog;
    CustomDialog wrongWifiDialog;
    CustomDialog unableConnectRouterDialog;

    /**
     * Message loop for the whole flow. Code 1 handles a discovered device, 2 and 3 a failed
     * discovery, 4 the unable-to-connect dialog, 5 the token test, 6 a valid token, and 7 and 2902
     * the failed page. Code 8 opens the other-network screen, 9 the retry dialog, 2901
     * closeApMode, 2903 a new Wi-Fi check and 2904 an exhausted check.
     */
    static final class WifiConnectingHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a destroyed fragment alive; messages that
         * arrive after it is collected are dropped.
         */
        private final WeakReference<WifiConnectingFragment> fragmentRef;

        public WifiConnectingHandler(WifiConnectingFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void handleMessage(Message message) {
            WifiConnectingFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // The whole switch runs inside one try, so any exception in a step is printed and
                // that message ends without a next step.
                try {
                    switch (message.what) {
                        case 1 /* discoverSuccess */:
                            // pending selects the recovery flow, which ends in a recovery dialog
                            // or a rescan; otherwise this is first-time setup.
                            if (fragment.wizardData.pending) {
                                if (fragment.reuseWifi) {
                                    if (fragment.usesCameraMode) {
                                        // In recovery the pincode comes from wizardData.detail
                                        // rather than from id_pincode or the QR code.
                                        String pincode = fragment.wizardData.detail;
                                        // Precondition: in camera mode the discovered device is a
                                        // LanDevice; any other type throws ClassCastException,
                                        // which the catch below swallows.
                                        LanDevice bleDevice = (LanDevice) fragment.getValue2("id_discover_device");
                                        String host = bleDevice.host.toString();
                                        if (host.length() > 0) {
                                            host = host.substring(1);
                                        }
                                        String url = "wss://" + host + ":" + SetupConfig.daPort() + "/SwitchCamera";
                                        Logger.debug("WifiConnecting", "WebSocket", "url = " + url);
                                        // Recovery uses signInWithJoin where first-time setup uses
                                        // signIn in connectWebSocket; both send 5 on success and 4
                                        // on error.
                                        fragment.setupController.signInWithJoin(url, pincode, new ADProtocolManager.SignInCallback() {
                                            @Override
                                            public final void onSignInDone() {
                                                fragment.connectingHandler.sendEmptyMessage(5 /* checkDaToken */);
                                            }

                                            @Override
                                            public final void onSignInError(String error) {
                                                Logger.error("WifiConnecting", "connectDaFail", error);
                                                fragment.connectingHandler.sendEmptyMessage(4);
                                            }
                                        });
                                        break;
                                    } else {
                                        // Cleared before scanning so later messages and onResult
                                        // take the non-reuse branches.
                                        fragment.reuseWifi = false;
                                        fragment.scanWifi();
                                        break;
                                    }
                                } else {
                                    Object discoverDevice = fragment.getValue2("id_discover_device");
                                    // A null discovered device shows no dialog at all. An object
                                    // that is neither a DcpDevice nor a LanDevice counts as a
                                    // failed recovery.
                                    if (discoverDevice != null) {
                                        if ((discoverDevice instanceof DcpDevice)) {
                                            // The registered flag of a DcpDevice, or the recovered
                                            // flag of a LanDevice, decides between the success
                                            // dialog and the failure dialog.
                                            if (((DcpDevice) discoverDevice).registered == true) {
                                                fragment.showRecoverySuccess();
                                                break;
                                            } else {
                                                fragment.showRecoveryFail();
                                                break;
                                            }
                                        } else if ((discoverDevice instanceof LanDevice)) {
                                            if (((LanDevice) discoverDevice).recovered == true) {
                                                fragment.showRecoverySuccess();
                                                break;
                                            } else {
                                                fragment.showRecoveryFail();
                                                break;
                                            }
                                        } else {
                                            fragment.showRecoveryFail();
                                        }
                                    }
                                    break;
                                }
                            } else {
                                if (fragment.usesCameraMode) {
                                    // QR-code setup signs in with the pin read from the QR code.
                                    // With reuseWifi the user types a pincode on its own screen,
                                    // which later reports back through onResult; otherwise the
                                    // stored id_pincode is used.
                                    if (fragment.wizardData.defaultMode.equalsIgnoreCase(SetupConfig.qrcodeMode)) {
                                        fragment.connectWebSocket(fragment.qrCodeInfo.pinCode);
                                    } else if (fragment.reuseWifi) {
                                        AddEnterPincodeFragment enterPincodeFragment = new AddEnterPincodeFragment();
                                        enterPincodeFragment.callback = fragment;
                                        enterPincodeFragment.nextStep = "WifiConnecting";
                                        fragment.addFragmentWithAnim(enterPincodeFragment, "EnterPincode",
                                                R.anim.slide_right_in, R.anim.slide_right_out,
                                                R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                                    } else {
                                        fragment.connectWebSocket((String) fragment.getValue2("id_pincode"));
                                    }
                                } else if (fragment.reuseWifi) {
                                    // Non-camera reuse asks for a setup code; its id_set_setupcode
                                    // result switches setupCameraAddress to the stored pincode.
                                    BaseFragment enterSetupcodeFragment = new AddEnterSetupcodeFragment();
                                    enterSetupcodeFragment.callback = fragment;
                                    fragment.addFragmentWithAnim(enterSetupcodeFragment, "EnterSetupcode",
                                            R.anim.slide_right_in, R.anim.slide_right_out,
                                            R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                                } else {
                                    // First-time non-camera setup without reuse skips sign-in and
                                    // goes straight to the device profile.
                                    fragment.showDeviceProfile();
                                }
                                break;
                            }
                        // Settings were written to the device by either branch of connectWifi; the
                        // phone now has to move back to the target network.
                        case 2901:
                            fragment.closeApMode();
                            break;
                        // Code 3 comes from a name-based scan timeout; a MAC-based scan sends 9 on
                        // timeout instead.
                        case 2 /* discoverFail */:
                        case 3 /* discoverTimeout */:
                            if (fragment.wizardData.pending) {
                                // In recovery both outcomes show a dialog whose OK pops back to
                                // DeviceInfoFragment; reuseWifi picks the same-network wording.
                                if (fragment.reuseWifi) {
                                    String title = fragment.getString(R.string.recovery_same_network_title);
                                    String messageText = fragment.getString(R.string.recovery_same_network_msg);
                                    String buttonTop = fragment.getString(R.string.pop_btn_ok);
                                    if (fragment.sameNetworkDialog == null) {
                                        // Every dialog here is built through the host activity
                                        // cast to BaseDialogActivity, and only its top button
                                        // reacts.
                                        fragment.sameNetworkDialog = ((BaseDialogActivity) fragment.getActivity()).createAlertDialog(
                                                title, messageText, buttonTop, "",
                                                true, false, new CustomDialog.ClickListener() {
                                                    @Override
                                                    public final void onViewClick(View view) {
                                                        int id = view.getId();
                                                        if (id != R.id.buttonTop) {
                                                            return;
                                                        }
                                                        fragment.sameNetworkDialog.dismiss();
                                                        fragment.popBackStackTo("DeviceInfoFragment");
                                                    }

                                                    @Override
                                                    public final void onItemClick2(AdapterView<?> parent, int which) {
                                                    }
                                                });
                                    }
                                    fragment.sameNetworkDialog.show();
                                } else {
                                    String title = fragment.getString(R.string.recovery_connect_fail_title);
                                    String messageText = fragment.getString(R.string.recovery_connect_fail_msg);
                                    String buttonTop = fragment.getString(R.string.pop_btn_ok);
                                    if (fragment.connectFailDialog == null) {
                                        fragment.connectFailDialog = ((BaseDialogActivity) fragment.getActivity()).createAlertDialog(
                                                title, messageText, buttonTop, "",
                                                true, false, new CustomDialog.ClickListener() {
                                                    @Override
                                                    public final void onViewClick(View view) {
                                                        int id = view.getId();
                                                        if (id != R.id.buttonTop) {
                                                            return;
                                                        }
                                                        fragment.connectFailDialog.dismiss();
                                                        fragment.popBackStackTo("DeviceInfoFragment");
                                                    }

                                                    @Override
                                                    public final void onItemClick2(AdapterView<?> parent, int which) {
                                                    }
                                                });
                                    }
                                    fragment.connectFailDialog.show();
                                }
                            } else {
                                // First-time setup goes to the failed page, whose kind depends on
                                // wizardData.label.
                                fragment.showFailedPage();
                            }
                            break;
                        // Sent by sign-in errors and by token errors other than 424.
                        case 4:
                            fragment.showUnableConnectRouter();
                            break;
                        case 8:
                            // Opens the screen for choosing another network, prefilled with
                            // targetSsid. It is sent when a scan finds no match, when the list is
                            // missing or empty, or when the user declines the password dialog.
                            WifiOtherFragment fwifi = new WifiOtherFragment();
                            fwifi.callback = fragment;
                            fwifi.ssid = fragment.targetSsid;
                            fragment.addFragmentWithAnim(fwifi, "WiFiOther",
                                    R.anim.slide_right_in, R.anim.slide_right_out,
                                    R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                            break;
                        // The settings write failed or its parameters were unusable.
                        case 2902:
                            fragment.showFailedPage();
                            break;
                        // Delayed poll that checkWifiStatus sends to itself.
                        case 2903:
                            fragment.checkWifiStatus();
                            break;
                        case 5 /* checkDaToken */:
                            // The result comes back on a callback, so this case only starts the
                            // test; error 424 is sent on as 7 (failed page) and any other error as
                            // 4 (unable-to-connect dialog).
                            fragment.setupController.testToken(new ADProtocolManager.TokenCallback() {
                                @Override
                                public final void onTokenValid() {
                                    fragment.connectingHandler.sendEmptyMessage(6);
                                }

                                @Override
                                public final void onTokenError(int error) {
                                    if (error == 424) {
                                        fragment.connectingHandler.sendEmptyMessage(7);
                                    } else {
                                        Logger.error("WifiConnecting", "checkDaToken", "error code = " + error);
                                        fragment.connectingHandler.sendEmptyMessage(4);
                                    }
                                }
                            });
                            break;
                        case 6:
                            // After a valid token, reuse rescans for the target network, while
                            // first-time setup opens the device profile.
                            if (fragment.reuseWifi) {
                                fragment.reuseWifi = false;
                                fragment.scanWifi();
                            } else {
                                fragment.showDeviceProfile();
                            }
                            break;
                        // Sent once checkWifiStatus has run out of retries.
                        case 2904:
                            if (!fragment.discoverRetry) {
                                Logger.debug("WifiConnecting", "toConnectRouterPage", "fragment connect router");
                                // A null selectedNetwork, as in camera mode, goes straight to
                                // manual connection; otherwise the wrong-Wi-Fi dialog names the
                                // expected SSID before offering it.
                                if (fragment.selectedNetwork == null) {
                                    fragment.showManualConnect();
                                } else {
                                    String title = fragment.getString(R.string.pop_title_wrong_wifi);
                                    String messageText = fragment.getString(R.string.pop_msg_check_connect_ssid);
                                    String buttonTop = fragment.getString(R.string.pop_btn_ok);
                                    if (fragment.wrongWifiDialog == null) {
                                        fragment.wrongWifiDialog = ((BaseDialogActivity) fragment.getActivity()).createAlertDialog(
                                                title, messageText, buttonTop, "",
                                                true, false, new CustomDialog.ClickListener() {
                                                    @Override
                                                    public final void onViewClick(View view) {
                                                        int id = view.getId();
                                                        if (id == R.id.buttonTop) {
                                                            fragment.wrongWifiDialog.dismiss();
                                                            fragment.showManualConnect();
                                                        }
                                                    }

                                                    @Override
                                                    public final void onItemClick2(AdapterView<?> adapterView, int i) {
                                                    }
                                                });
                                        // The colour int is split into its red, green and blue
                                        // bytes for an HTML font tag; for example 0xFFFF6600 gives
                                        // #ff6600. That tag, wrapped around the SSID, replaces the
                                        // xxxx placeholder in the message.
                                        int color = fragment.getResources().getColor(R.color.dlink_orange);
                                        String html = messageText.replace("xxxx",
                                                String.format("<font color=\"#%02x%02x%02x\">%s</font>",
                                                        color >> 16 & 0xff, color >> 8 & 0xff, color >> 0 & 0xff,
                                                        fragment.selectedNetwork.ssid));
                                        ((TextView) fragment.wrongWifiDialog.findViewById(R.id.textMessage)).setText(Html.fromHtml(html));
                                    }

                                    fragment.wrongWifiDialog.show();
                                }
                            } else {
                                Logger.debug("WifiConnecting", "toConnectRouterPage", "fragment failed reset");
                                fragment.showFailedPage();
                            }
                            break;
                        case 7:
                            fragment.showFailedPage();
                            break;
                        // Offered after a MAC-based scan times out; the dialog is built once and
                        // shown again on later timeouts.
                        case 9:
                            if (fragment.retryDialog == null) {
                                String title = fragment.getString(R.string.recovery_connect_fail_title);
                                String messageText = fragment.getString(R.string.recovery_connect_fail_msg);
                                String retryText = fragment.getString(R.string.pop_btn_retry);
                                String cancelText = fragment.getString(R.string.act_cancel);
                                fragment.retryDialog = ((BaseDialogActivity) fragment.getActivity()).createPageWithExtra(
                                        cancelText, retryText,
                                        title, messageText,
                                        new CustomDialog.ClickListener() {
                                            @Override
                                            public final void onViewClick(View view) {
                                                // ID_FIRST retries discovery with
                                                // discoverDevice(true), which waits 30 s outside
                                                // recovery; ID_SECOND gives up and goes to the
                                                // failed page.
                                                if (((Integer) view.getTag()).intValue() == CustomDialog.ID_SECOND) {
                                                    if (fragment.retryDialog != null) {
                                                        fragment.retryDialog.dismiss();
                                                    }
                                                    fragment.showFailedPage();
                                                } else if (((Integer) view.getTag()).intValue() == CustomDialog.ID_FIRST) {
                                                    if (fragment.retryDialog != null) {
                                                        fragment.retryDialog.dismiss();
                                                    }
                                                    fragment.discoverDevice(true);
                                                }
                                            }

                                            @Override
                                            public final void onItemClick2(AdapterView<?> adapterView, int i) {
                                            }
                                        });
                            }
                            if (fragment.retryDialog != null) {
                                fragment.retryDialog.show();
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only while the fragment is still reachable, after the switch and its
                // catch.
                super.handleMessage(message);
            }
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_add_wifi_connecting;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            this.connectingImage = (ImageView) rootView.findViewById(R.id.img_connecting);
            ((AnimationDrawable) connectingImage.getDrawable()).start();
            this.connectingHandler = new WifiConnectingHandler(this);
            // wizardData and qrCodeInfo come from the shared value store and are dereferenced
            // later without null checks.
            this.wizardData = (SetupConfig) getValue2("id_wizard_data");
            this.qrCodeInfo = (QrCodeInfo) getValue2("id_qrcode_info");
            this.wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
            this.setupController = ADProtocolManager.getInstance(this.getActivity());
            // Bit FLAG_DA of wizardData.flags selects camera mode, which also sets the controller's
            // ConnectMode to DA; otherwise it is LEGACY.
            if ((wizardData.flags & SetupConfig.FLAG_DA) > 0) {
                usesCameraMode = true;
            } else {
                usesCameraMode = false;
            }
            if (usesCameraMode) {
                this.setupController.mode = ADProtocolManager.ConnectMode.DA;
            } else {
                this.setupController.mode = ADProtocolManager.ConnectMode.LEGACY;
            }
            if (this.connectRequested) {
                if (reuseWifi == true) {
                    // getSSID returns the name in double quotes, which are stripped before the
                    // comparison.
                    final String SSID = wifiManager.getConnectionInfo().getSSID();
                    String ssid = SSID == null ? null : SSID.replace("\"", "");
                    // The part of selectedEntry.mode before the first dash is the fragment the
                    // phone's SSID must contain; for example "ABC-1234" gives "ABC".
                    String SSID_fourDig3Str = this.wizardData.selectedEntry.mode;
                    SSID_fourDig3Str = SSID_fourDig3Str.substring(0, SSID_fourDig3Str.indexOf("-"));
                    // If the phone is not on the device's network, a warning is shown after one
                    // second; otherwise discovery starts at once.
                    if ((ssid == null || !ssid.contains(SSID_fourDig3Str))
                    ) {
                        // Posted through connectingHandler with a one-second delay, so onDestroy's
                        // removeCallbacksAndMessages cancels it if the fragment goes away first.
                        connectingHandler.postDelayed(new Runnable() {
                                                  @Override
                                                  public final void run() {
                                                      try {
                                                          String title = getString(R.string.pop_title_unable_connect_cam);
                                                          String messageText = getString(R.string.pop_msg_check_wifi);
                                                          String buttonTop = getString(R.string.pop_btn_ok);
                                                          if (unableConnectCamDialog == null) {
                                                              unableConnectCamDialog = ((BaseDialogActivity) getActivity()).createAlertDialog(
                                                                      title, messageText, buttonTop, "",
                                                                      true, false, new CustomDialog.ClickListener() {
                                                                          @Override
                                                                          public final void onViewClick(View view) {
                                                                              int id = view.getId();
                                                                              if (id == R.id.buttonTop) {
                                                                                  try {
                                                                                      unableConnectCamDialog.dismiss();
                                                                                      // OK on the warning returns to the previous screen.
                                                                                      goBack();
                                                                                  } catch (Exception e) {
                                                                                      e.printStackTrace();
                                                                                  }
                                                                              }
                                                                          }

                                                                          @Override
                                                                          public final void onItemClick2(AdapterView<?> adapterView, int i) {
                                                                          }
                                                                      });
                                                              // The message highlights the selected entry's
                                                              // hardware name in place of xxxx.
                                                              int color = getResources().getColor(R.color.dlink_orange);
                                                              String html = messageText.replace("xxxx",
                                                                      String.format("<font color=\"#%02x%02x%02x\">%s</font>",
                                                                              color >> 16 & 0xff, color >> 8 & 0xff, color >> 0 & 0xff,
                                                                              wizardData.selectedEntry.hardwareName));
                                                              ((TextView) unableConnectCamDialog.findViewById(R.id.textMessage)).setText(Html.fromHtml(html));
                                                          }

                                                          unableConnectCamDialog.show();
                                                      } catch (Exception e) {
                                                          e.printStackTrace();
                                                      }
                                                  }
                                              }
                                , 1000L);
                    } else {
                        discoverDevice(false);
                    }
                } else {
                    // connectRequested without reuse goes straight to sending the Wi-Fi settings.
                    this.connectWifi();
                }
            } else {
                this.discoverDevice(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * reuseWifi and targetSsid set here are read by onCreateView when the view is built and by
     * later handler messages.
     */
    public final void setTargetWifi(boolean override, String target) {
        this.reuseWifi = override;
        this.targetSsid = target;
    }

    /**
     * Each mode first needs a chosen network; without one it scans, and the password dialog calls
     * this method again once the user confirms. Results come back as 2901 on success or 2902 on
     * failure.
     */
    protected final void connectWifi() {
        if (usesCameraMode) {
            if (scanResult == null) {
                scanWifi();
            } else {
                ArrayList<DeviceSession.Setting> settings = new ArrayList<>();
                DeviceSession.Setting setting = new DeviceSession.Setting();
                setting.metadata = new HashMap<>();
                setting.uid = 0;
                // The single setting carries uid 0, type 288 and a copy of every key in the survey
                // entry, including the added passphrase.
                setting.type = 288;
                for (Map.Entry<String, Object> entry : scanResult.entrySet()) {
                    setting.metadata.put(entry.getKey(), entry.getValue());
                }
                settings.add(setting);
                setupController.applySettings(settings, new ADProtocolManager.SettingCallback() {
                    @Override
                    public final void onSettingDone() {
                        Logger.debug("WifiConnecting", "daSettingSuccess", "Da connectWifi success");
                        if (connectingHandler != null) {
                            connectingHandler.sendEmptyMessage(2901);
                        }
                    }

                    @Override
                    public final void onSettingError(int errorCode) {
                        Logger.debug("WifiConnecting", "daSettingFail", "Da connectWifi error = " + errorCode);
                        if (connectingHandler != null) {
                            connectingHandler.sendEmptyMessage(2902);
                        }
                    }
                }, true);
            }
        } else {
            if (selectedNetwork == null) {
                scanWifi();
            } else {
                final String pin;
                // The 8-character random pin is sent as rp in the ALPHA request and is stored as
                // id_pincode only when an ALPHA device accepts the settings; the others keep their code.
                pin = DeviceUtils.generateRandomString(8);
                // In this class selectedNetwork is filled only by the non-camera scanWifi, which
                // first calls setupCameraAddress to set connMgr.model.
                ConnectionManager connMgr = ConnectionManager.getInstance();
                DeviceInfo info = selectedNetwork;
                ConnectionManager.WirelessSetCallback listener = new ConnectionManager.WirelessSetCallback() {
                    @Override
                    public final void onSuccess() {
                        Logger.debug("WifiConnecting", "setWifiInfoToBabyCamAndConnectWifi", " WirelessController setDeviceWireless success");
                        if (connMgr.model == CameraType.ALPHA)
                            putValue("id_pincode", pin);
                        if (connectingHandler != null) {
                            connectingHandler.sendEmptyMessage(2901);
                        }
                    }

                    @Override
                    public final void onFailure() {
                        Logger.debug("WifiConnecting", "setWifiInfoToBabyCamAndConnectWifi", " WirelessController setDeviceWireless fail");
                        if (connectingHandler != null) {
                            connectingHandler.sendEmptyMessage(2902);
                        }
                    }

                    @Override
                    public final void onEmpty() {
                        Logger.debug("WifiConnecting", "setWifiInfoToBabyCamAndConnectWifi", " WirelessController setDeviceWireless error params");
                        if (connectingHandler != null) {
                            connectingHandler.sendEmptyMessage(2902);
                        }
                    }
                };
                DeviceInfo device = info;
                Map<String, Object> params = new HashMap<>();
                // ALPHA devices take numbered encryption codes. The encryption string is parsed as
                // an int and mapped by getEncryptionType; code 1 sends the key as Key1 with TxKey
                // 1, and other codes send it as PreSharedKey.
                if (connMgr.model == CameraType.ALPHA) {
                    int sec = Integer.parseInt(device.encryption);
                    String w = ConnectionManager.getEncryptionType(sec, device.key);
                    if (TextUtils.isEmpty(w)) {
                        listener.onEmpty();
                    } else {
                        params.put("WirelessDisable", "0");
                        params.put("SSID", device.ssid);
                        // WEPEncryption carries the mapped code for every security type, not only
                        // for WEP.
                        params.put("WEPEncryption", w);
                        params.put("WEPKeyFormat", "0");
                        params.put("APEnable", "0");
                        params.put("rp", pin);
                        params.put("ConfigReboot", "no");
                        if (sec == 1) {
                            params.put("Key1", device.key);
                            params.put("TxKey", "1");
                        } else {
                            params.put("PreSharedKey", device.key);
                        }
                    }
                } else {
                    // Other models name the security in text. none or null is open, and WEP sends
                    // key1 with a keylength of 64 for a 5-character key, 128 for 13 characters and
                    // empty otherwise. TKIP or AES send the key as passphrase, and anything else
                    // reports onEmpty and returns before setWireless.
                    String security = device.encryptionMode;
                    String wepKeyLengthID = "";
                    params.put("enable", "on");
                    params.put("essid", device.ssid);
                    if (security.equals("none") || security.equals("null")) {
                        params.put("auth", "open");
                        params.put("encryption", "none");
                    } else {
                        if (security.equals("WEP")) {
                            if (device.key.length() == 5) {
                                wepKeyLengthID = "64";
                            } else if (device.key.length() == 13) {
                                wepKeyLengthID = "128";
                            }
                            if (device.auth != null) {
                                device.auth.length(); // unused
                            }
                            params.put("auth", device.auth);
                            params.put("encryption", "WEP");
                            params.put("format", "ASCII");
                            params.put("keylength", wepKeyLengthID);
                            params.put("activekey", "1");
                            params.put("key1", device.key);
                        } else if (security.equals("TKIP") || security.equals("AES")) {
                            params.put("auth", device.auth);
                            params.put("encryption", security);
                            params.put("passphrase", device.key);
                        } else {
                            listener.onEmpty();
                            return;
                        }
                    }
                }
                connMgr.setWireless(params, true, listener);
            }
        }
    }

    /**
     * Points ConnectionManager at the device before any non-camera request. A DcpDevice supplies
     * its local address, its ports and a password, and anything else gets the soft-AP defaults.
     * The password is wizardData.detail in recovery, the stored id_pincode after a setup code was
     * entered, and the discovered pin otherwise.
     */
    private void setupCameraAddress() {
        ConnectionConfig config = new ConnectionConfig();
        config.username = "admin";
        config.host = SetupConfig.softApHost();
        config.port = SetupConfig.softApPort();
        config.sslPort = 443;
        config.password = "";
        Object discoverDevice = getValue2("id_discover_device");
        try {
            if ((discoverDevice instanceof DcpDevice)) {
                DcpDevice dcpDevice = (DcpDevice) discoverDevice;
                config.host = dcpDevice.localAddress;
                if (wizardData.pending) {
                    config.password = wizardData.detail;
                } else if (setupCodeEntered) {
                    config.password = (String) getValue2("id_pincode");
                } else {
                    config.password = dcpDevice.pin;
                }
                // A non-numeric port throws here after host and password are already set, so the
                // catch leaves the DcpDevice host with the soft-AP port and 443.
                config.port = Integer.valueOf(dcpDevice.httpPort);
                config.sslPort = Integer.valueOf(dcpDevice.httpsPort);
            } else {
                config.host = SetupConfig.softApHost();
                config.port = SetupConfig.softApPort();
                config.sslPort = 443;
                config.password = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        config.mode = ConnectionConfig.ProtocolMode.HTTP;
        ConnectionManager.getInstance().setConfig(config);
        // The model set here chooses the parameter format that connectWifi builds.
        ConnectionManager.getInstance().model = wizardData.deviceType;
    }

    /**
     * Looks for targetSsid among the networks the device reports and, on a match, posts the
     * password dialog to connectingHandler. A missing match, list or entry sends 8. Survey errors
     * and the done callback only log, so they do not move the flow on.
     */
    protected final void scanWifi() {
        if (usesCameraMode) {
            setupController.startWlanSurvey(new ADProtocolManager.WlanSurveyCallback() {
                @Override
                public final void onSurveyResult(ArrayList<HashMap<String, Object>> devices) {
                    for (int i = 0; i < devices.size(); i++) {
                        try {
                            HashMap<String, Object> deviceInfo = devices.get(i);
                            String ssid = (String) deviceInfo.get("ssid");
                            // Survey names arrive URL-encoded and are decoded as UTF-8 before
                            // comparing; an entry whose name cannot be read or decoded is skipped.
                            ssid = URLDecoder.decode(ssid, "utf-8");
                            if (ssid.equals(targetSsid)) {
                                // The matched map itself is kept and gains a passphrase key.
                                scanResult = deviceInfo;
                                scanResult.put("passphrase", targetPassword);
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (scanResult == null) {
                        connectingHandler.sendEmptyMessage(8);
                    } else {
                        // Posted to connectingHandler so the dialog is built on the handler's
                        // thread.
                        connectingHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    showPasswordDialog(targetSsid);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

                @Override
                public final void onSurveyError(int error) {
                    Logger.error("WifiConnecting", "onScanFailed", "error = " + error);
                }

                @Override
                public final void onSurveyDone() {
                    Logger.error("WifiConnecting", "onScanTimeout", "");
                }
            });
        } else {
            // Must run before getWirelessList so that the request goes to the discovered device.
            setupCameraAddress();
            ConnectionManager.getInstance().getWirelessList(new ConnectionManager.OnWirelessListListener() {
                @Override
                public final void onNetworks(ArrayList<DeviceInfo> infos) {
                    if (infos == null) {
                        try {
                            Logger.debug("WifiConnecting", "getWirelessList", " No Wifi Network");
                            connectingHandler.sendEmptyMessage(8);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Logger.debug("WifiConnecting", "getWirelessList", " update wireless List ");
                        // The full list is stored on ConnectionManager as networks before
                        // matching.
                        ConnectionManager.getInstance().networks = infos;
                        if (infos.size() > 0) {
                            Iterator<DeviceInfo> it = infos.iterator();
                            while (it.hasNext()) {
                                DeviceInfo info = it.next();
                                // Exact, case-sensitive match on the raw ssid; the first match
                                // wins.
                                if (info.ssid.equals(targetSsid)) {
                                    selectedNetwork = info;
                                    selectedNetwork.key = targetPassword;
                                    break;
                                }
                            }
                            if (selectedNetwork == null) {
                                connectingHandler.sendEmptyMessage(8);
                            } else {
                                connectingHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        try {
                                            showPasswordDialog(targetSsid);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } else {
                            Logger.debug("WifiConnecting", "getWirelessList", " get No wifi Network ");
                            connectingHandler.sendEmptyMessage(8);
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing if a password dialog is already showing, so repeated scan results do not stack
     * dialogs. Yes with a non-empty trimmed password stores it as the passphrase or key and calls
     * connectWifi. No sends 8, and an empty password leaves the dialog open.
     */
    public final void showPasswordDialog(String previousWifiSsid) {
        if ((this.passwordDialog != null) && this.passwordDialog.isShowing()) {
            Logger.info(this.logTag, "ShowPasswordDialog", "mPasswordDialog exists");
        } else {
            String message = getString(R.string.item_wifi_network) + " : " + previousWifiSsid;
            BaseDialogActivity activity = (BaseDialogActivity) getActivity();
            String leftText = getString(R.string.pop_btn_no);
            String rightText = getString(R.string.pop_btn_yes);
            String title = getString(R.string.pop_title_use_previous_wifi);
            getString(R.string.item_pwd);
            CustomDialog.DialogConfig config = new CustomDialog.DialogConfig();
            config.layoutRes = R.layout.alert_previous_wifi;
            ArrayList<Integer> viewIds = new ArrayList<>();
            viewIds.add(R.id.imageCancel);
            viewIds.add(R.id.buttonLeft);
            viewIds.add(R.id.buttonRight);
            viewIds.add(R.id.buttonTop);
            viewIds.add(R.id.buttonBottom);
            viewIds.add(R.id.etPassword);
            config.viewIds = viewIds;
            // Built by hand from alert_previous_wifi, with each listed view registered for clicks.
            CustomDialog previousWifiDialog = new CustomDialog(activity, config);
            previousWifiDialog.registerListeners(new CustomDialog.TextListener() {
                @Override
                public final void onViewClick(View view) {
                    if (((Integer) view.getTag()).intValue() == CustomDialog.ID_SECOND) {
                        passwordDialog.dismiss();
                        connectingHandler.sendEmptyMessage(8);
                    } else if (((Integer) view.getTag()).intValue() == CustomDialog.ID_FIRST) {
                        EditText etPassword = (EditText) passwordDialog.findViewById(R.id.etPassword);
                        String password = etPassword.getText().toString().trim();
                        if (password.length() > 0) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
                            passwordDialog.dismiss();
                            if (usesCameraMode) {
                                scanResult.put("passphrase", password);
                            } else {
                                selectedNetwork.key = password;
                            }
                            connectWifi();
                        }
                    }
                }

                @Override
                public final void onItemClick2(AdapterView<?> adapterView, int i) {
                }

                @Override
                public final void onTextEdited(Editable s) {
                }
            });
            previousWifiDialog.setCancelable(false);
            previousWifiDialog.setOnKeyListener(new BaseDialogActivity.DialogKeyListener(activity));

            ImageView imageCancel = (ImageView) previousWifiDialog.findViewById(R.id.imageCancel);
            TextView textViewTitle = (TextView) previousWifiDialog.findViewById(R.id.textTitle);
            TextView textViewMessage = (TextView) previousWifiDialog.findViewById(R.id.textMessage);
            final EditText editTextPassword = (EditText) previousWifiDialog.findViewById(R.id.etPassword);
            editTextPassword.setTag(Integer.valueOf(CustomDialog.ID_FOURTH));
            editTextPassword.setVisibility(View.VISIBLE);
            LinearLayout layoutHorizontal = (LinearLayout) previousWifiDialog.findViewById(R.id.layoutHorizontal);
            Button buttonLeft = (Button) previousWifiDialog.findViewById(R.id.buttonLeft);
            Button buttonRight = (Button) previousWifiDialog.findViewById(R.id.buttonRight);
            // The tags tie the buttons to the IDs checked in onViewClick: left (No) is ID_SECOND
            // and right (Yes) is ID_FIRST.
            buttonLeft.setTag(Integer.valueOf(CustomDialog.ID_SECOND));
            buttonRight.setTag(Integer.valueOf(CustomDialog.ID_FIRST));
            LinearLayout layoutVertical = (LinearLayout) previousWifiDialog.findViewById(R.id.layoutVertical);
            Button buttonTop = (Button) previousWifiDialog.findViewById(R.id.buttonTop);
            Button buttonBottom = (Button) previousWifiDialog.findViewById(R.id.buttonBottom);
            buttonTop.setTag(Integer.valueOf(CustomDialog.ID_SEVENTH));
            buttonBottom.setTag(Integer.valueOf(CustomDialog.ID_EIGHTH));
            if ((title != null) && !title.equals("")) {
                textViewTitle.setVisibility(View.VISIBLE);
                textViewTitle.setText(title);
            } else {
                textViewTitle.setVisibility(View.GONE);
            }
            if ((message != null) && !message.equals("")) {
                textViewMessage.setVisibility(View.VISIBLE);
                textViewMessage.setText(message);
            } else {
                textViewMessage.setVisibility(View.GONE);
            }
            // Only the horizontal No/Yes pair is shown; the cancel image and the vertical buttons
            // are hidden.
            imageCancel.setVisibility(View.GONE);
            layoutVertical.setVisibility(View.GONE);
            layoutHorizontal.setVisibility(View.VISIBLE);
            if ((leftText != null) && !leftText.equals("")) {
                buttonLeft.setVisibility(View.VISIBLE);
                buttonLeft.setText(leftText);
            } else {
                buttonLeft.setVisibility(View.GONE);
            }
            if ((rightText != null) && !rightText.equals("")) {
                buttonRight.setVisibility(View.VISIBLE);
                buttonRight.setText(rightText);
            } else {
                buttonRight.setVisibility(View.GONE);
            }
            final Window mWindow = previousWifiDialog.getWindow();
            float density = activity.getResources().getDisplayMetrics().density;
            // Width is 300 dp in pixels, for example 600 px at density 2.0, with wrap-content
            // height.
            int width = (int) (300.0f * density);
            mWindow.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            mWindow.setGravity(Gravity.CENTER);
            // Stored before show because the click listener reads passwordDialog, not the local
            // variable.
            this.passwordDialog = previousWifiDialog;

            editTextPassword.setHint(getString(R.string.password));
            editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ImageView visibilityIcon = (ImageView) passwordDialog.findViewById(R.id.right_icon);
            visibilityIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ImageView img = (ImageView) v;
                    // 129 is text with hidden password and 145 is text with visible password; 0x90
                    // tells them apart because the hidden variation 0x80 shares one of its bits.
                    // For example 145 & 0x90 is 0x90, so the click hides the text, while 129 &
                    // 0x90 is 0x80, so the click shows it; the cursor then returns to the end.
                    if ((editTextPassword.getInputType() & 0x90) == 0x90) {
                        img.setImageResource(R.drawable.password_visible_gray);
                        editTextPassword.setInputType(129);
                        editTextPassword.setSelection(editTextPassword.length());
                    } else {
                        img.setImageResource(R.drawable.password_invisible_gray);
                        editTextPassword.setInputType(145);
                        editTextPassword.setSelection(editTextPassword.length());
                    }
                }
            });
            passwordDialog.show();
            // Replaces the key listener set before show; Back now only dismisses, sending no
            // message and not connecting.
            passwordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean ret = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        passwordDialog.dismiss();
                        ret = true;
                    }
                    return ret;
                }
            });
            return;
        }
    }

    /**
     * Rediscovers after 3000 ms through connectingHandler, so onDestroy cancels it if it is still waiting.
     */
    private void scheduleDiscovery() {
        connectingHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                try {
                    discoverDevice(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
                , 3000L);
    }

    /**
     * Finds the device again, by MAC when a device was already discovered or in recovery, and
     * otherwise by model name and hardware version. Outside recovery, longTimeout true gives 30000
     * ms and false gives 60000 ms; recovery always waits 60000 ms.
     */
    protected final void discoverDevice(boolean longTimeout) {
        int timeout;
        Object discoverDevice = getValue2("id_discover_device");
        if ((discoverDevice != null) || wizardData.pending) {
            if (longTimeout) {
                timeout = 30000;
            } else {
                timeout = 60000;
            }
            if (wizardData.pending) {
                timeout = 60000;
            }
            String mac;
            // The MAC is wizardData.note in recovery, otherwise the discovered device's deviceId,
            // or an empty string for any other type.
            if (wizardData.pending) {
                mac = wizardData.note;
            } else if ((discoverDevice instanceof DcpDevice)) {
                mac = ((DcpDevice) discoverDevice).deviceId;
            } else if ((discoverDevice instanceof LanDevice)) {
                mac = ((LanDevice) discoverDevice).deviceId;
            } else {
                mac = "";
            }
            Logger.debug("WifiConnecting", "discoverDevice", "discoverDevice target MAC = " + mac);
            setupController.scanByMacWithTimeout(mac, new ADProtocolManager.ScanResultCallback() {
                                                     @Override
                                                     public final void onScanResult(Object device) {
                                                         Logger.info("WifiConnecting", "discoverSuccess", "");
                                                         try {
                                                             // The found device replaces id_discover_device
                                                             // before message 1, which reads it back.
                                                             putValue("id_discover_device", device);
                                                             connectingHandler.sendEmptyMessage(1);
                                                         } catch (Exception e) {
                                                             e.printStackTrace();
                                                         }
                                                     }

                                                     @Override
                                                     public final void onScanNone() {
                                                         Logger.info("WifiConnecting", "discoverFail", "");
                                                         connectingHandler.sendEmptyMessage(2);
                                                     }

                                                     @Override
                                                     public final void onScanTimeout() {
                                                         Logger.info("WifiConnecting", "discoverTimeout", "");
                                                         // A MAC scan timeout sends 9, the retry dialog,
                                                         // while the name scan below sends 3.
                                                         connectingHandler.sendEmptyMessage(9);
                                                     }
                                                 }
                    , timeout);
        } else {
            String modelName;
            String hwVer;
            // In QR mode the model comes from the QR code and only the first character of its
            // hardware version is used; for example "A1" gives "A".
            if (wizardData.defaultMode.equalsIgnoreCase(SetupConfig.qrcodeMode)) {
                modelName = this.qrCodeInfo.model;
                hwVer = this.qrCodeInfo.hardwareVersion.substring(0, 1);
            } else {
                modelName = this.wizardData.selectedMode;
                hwVer = this.wizardData.selectedHardware;
            }
            Logger.debug(this.logTag, "discoverDevice", "discoverDevice target model = " + modelName + ", HwVer = " + hwVer);
            setupController.scanByNameWithTimeout(modelName, hwVer, new ADProtocolManager.ScanResultCallback() {
                @Override
                public final void onScanResult(Object cam) {
                    Logger.info(logTag, "discoverSuccess", "");
                    putValue("id_discover_device", cam);
                    connectingHandler.sendEmptyMessage(1);
                }

                @Override
                public final void onScanNone() {
                    Logger.info(logTag, "discoverFail", "");
                    connectingHandler.sendEmptyMessage(2);
                }

                @Override
                public final void onScanTimeout() {
                    Logger.info(logTag, "discoverTimeout", "");
                    connectingHandler.sendEmptyMessage(3);
                }
            });
        }
    }

    /**
     * Runs after the settings were written. With no survey entry it waits for onDone from
     * ConnectionManager.invokeCallback; otherwise it continues at once. Outside recovery it
     * reconnects the phone and then polls; Ethernet-mode recovery shows the unplug dialog, whose
     * OK starts polling; other recovery runs poll directly.
     */
    public final void closeApMode() {
        Logger.debug("WifiConnecting", "closeApMode", "");
        if (this.scanResult == null) {
            ConnectionManager.getInstance();
            ConnectionManager.invokeCallback(new ConnectionManager.WirelessDoneCallback() {
                @Override
                public final void onDone() {
                    try {
                        if (!wizardData.pending) {
                            restoreWifiConfig();
                        } else if (wizardData.label.equalsIgnoreCase(SetupConfig.ethMode)) {
                            connectingHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    showUnplugLanDialog();
                                }
                            });
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    checkWifiStatus();
                }
            });
        } else {
            try {
                if (!wizardData.pending) {
                    restoreWifiConfig();
                } else if (wizardData.label.equalsIgnoreCase(SetupConfig.ethMode)) {
                    connectingHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            showUnplugLanDialog();
                        }
                    });
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkWifiStatus();
        }
    }

    /**
     * Builds a WifiConfiguration from selectedNetwork only for ALPHA devices and only when
     * disconnect succeeds. Code 0 is open, 1 is WEP, and 3 or 6 use a pre-shared key; other device
     * types or codes leave it null, so nothing is connected.
     */
    protected final void restoreWifiConfig() {
        if (wifiManager.disconnect()) {
            if (Build.VERSION.SDK_INT < 22) {
                wifiManager.reconnect();
            }
            String ssid = selectedNetwork.ssid;
            String ap_password = selectedNetwork.key;
            WifiConfiguration wifi_config = null;
            if (wizardData.deviceType == CameraType.ALPHA) {
                String securityType = selectedNetwork.encryption;
                if (!securityType.equals("0")) {
                    if (securityType.equals("1")) {
                        wifi_config = new WifiConfiguration();
                        // 5 or 13 characters: ASCII key; 5 or 10 characters: 40-bit key
                        boolean asciiKey = (ap_password.length() == 5) || (ap_password.length() == 13);
                        boolean wep40 = (ap_password.length() == 5) || (ap_password.length() == 10);
                        // WifiConfiguration expects the SSID and text keys wrapped in double
                        // quotes.
                        wifi_config.SSID = "\"" + ssid + "\"";
                        // For example, a 13-character key is quoted and uses WEP104, a
                        // 10-character key goes in unquoted with WEP40, and a 26-character key
                        // goes in unquoted with WEP104.
                        if (asciiKey) {
                            wifi_config.wepKeys[0] = "\"" + ap_password + "\"";
                        } else {
                            wifi_config.wepKeys[0] = ap_password;
                        }
                        wifi_config.wepTxKeyIndex = 0;
                        wifi_config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        if (wep40) {
                            wifi_config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                        } else {
                            wifi_config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                        }
                    } else if (securityType.equals("3") || securityType.equals("6")) {
                        wifi_config = new WifiConfiguration();
                        wifi_config.SSID = "\"" + ssid + "\"";
                        wifi_config.preSharedKey = "\"" + ap_password + "\"";
                    }
                } else {
                    wifi_config = NetworkUtils.createOpenWifiConfiguration(ssid);
                }
            }
            if (wifi_config != null) {
                NetworkUtils.connectToWifi(wifiManager, wifi_config);
            }
        }
    }

    /**
     * Accepts the phone's Wi-Fi only when it is connected, has an address, and its unquoted SSID
     * equals getConnectedSsid exactly; discovery then runs after 3 s. Otherwise it reschedules
     * itself as 2903 in 5 s while statusChecksLeft is above zero, and sends 2904 once it reaches
     * zero.
     */
    public final void checkWifiStatus() {
        Logger.debug("WifiConnecting", "checkWifiStatus", "start");
        WifiInfo info = wifiManager.getConnectionInfo();
        String apSsid = info.getSSID();
        String localAddress = DeviceUtils.intToIp(info.getIpAddress());
        boolean isGoodWifi = false;
        if (NetworkUtils.isWifiConnected(wifiManager) && (localAddress.length() > 0)) {
            String expectedSsid = getConnectedSsid();
            apSsid = apSsid.replace("\"", "");
            if ((apSsid != null) && (apSsid.compareTo(expectedSsid) == 0)) {
                isGoodWifi = true;
            }
        }
        if (isGoodWifi) {
            Logger.debug("WifiConnecting", "checkWifiStatus", "Do discoverDevice");
            scheduleDiscovery();
        } else if (statusChecksLeft > 0) {
            Logger.debug("WifiConnecting", "checkWifiStatus", "Do check status");
            // The message comes back as case 2903, which calls this method again.
            connectingHandler.sendEmptyMessageDelayed(2903, 5000L);
            statusChecksLeft--;
        } else {
            Logger.debug("WifiConnecting", "checkWifiStatus", "timeout");
            connectingHandler.sendEmptyMessage(2904);
        }
    }

    /**
     * The expected SSID is the phone's current SSID in WPS mode, its quotes removed as the phone's
     * SSID has them removed in checkWifiStatus. Camera mode
     * needs scanResult set and other modes need selectedNetwork set, or this throws
     * NullPointerException.
     */
    private String getConnectedSsid() {
        String targetSsid = "";
        if (wizardData.label.equalsIgnoreCase(SetupConfig.wpsMode)) {
            targetSsid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        } else if (usesCameraMode) {
            targetSsid = (String) scanResult.get("ssid");
        } else {
            targetSsid = selectedNetwork.ssid;
        }
        return targetSsid;
    }

    /**
     * Precondition: the discovered device is a LanDevice. Sign-in success sends 5 for the token
     * check and failure sends 4. The pincode is masked in the log.
     */
    protected final void connectWebSocket(String pincode) {
        LanDevice bleDevice = (LanDevice) getValue2("id_discover_device");
        String url = bleDevice.host.toString();
        // Same host handling as the recovery branch in handleMessage: the first character of the
        // host's string form is dropped.
        if (url.length() > 0) {
            url = url.substring(1);
        }
        url = "wss://" + url + ":" + SetupConfig.daPort() + "/SwitchCamera";
        Logger.debug(this.logTag, "WebSocket", "url = " + url);
        Logger.debug(this.logTag, "connectDa", "pincode = ****");
        this.setupController.signIn(url, pincode, new ADProtocolManager.SignInCallback() {
            @Override
            public final void onSignInDone() {
                connectingHandler.sendEmptyMessage(5 /* checkDaToken */);
            }

            @Override
            public final void onSignInError(String error) {
                Logger.error(logTag, "connectDaFail", error);
                connectingHandler.sendEmptyMessage(4);
            }
        });
    }

    /**
     * OK pops back to PressRouterWPS; WPS mode also uses this dialog as its failed page.
     */
    public final void showUnableConnectRouter() {
        String title = getString(R.string.pop_title_unable_connect_device);
        String message = getString(R.string.pop_msg_try_again);
        String buttonTop = getString(R.string.pop_btn_ok);
        if (unableConnectRouterDialog == null) {
            unableConnectRouterDialog = ((BaseDialogActivity) getActivity()).createAlertDialog(
                    title, message, buttonTop, "",
                    true, false, new CustomDialog.ClickListener() {
                        @Override
                        public final void onViewClick(View view) {
                            int id = view.getId();
                            if (id == R.id.buttonTop) {
                                unableConnectRouterDialog.dismiss();
                                popBackStackTo("PressRouterWPS");
                            }
                        }

                        @Override
                        public final void onItemClick2(AdapterView<?> adapterView, int i) {
                        }
                    });
        }
        unableConnectRouterDialog.show();
    }

    /**
     * OK starts the Wi-Fi status polling that closeApMode skipped when it showed this dialog.
     */
    protected final void showUnplugLanDialog() {
        String message = getString(R.string.recovery_unplug_lan_msg);
        String buttonTop = getString(R.string.pop_btn_ok);
        if (unplugLanDialog == null) {
            unplugLanDialog = ((BaseDialogActivity) getActivity()).createAlertDialog(
                    "", message, buttonTop, "",
                    true, false, new CustomDialog.ClickListener() {
                        @Override
                        public final void onViewClick(View view) {
                            int id = view.getId();
                            if (id == R.id.buttonTop) {
                                unplugLanDialog.dismiss();
                                try {
                                    checkWifiStatus();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public final void onItemClick2(AdapterView<?> adapterView, int i) {
                        }
                    });
        }
        unplugLanDialog.show();
    }

    /**
     * WPS mode reuses the unable-to-connect dialog. Ethernet mode opens EthernetRetry and any
     * other label opens FailedReset, each with this fragment as its callback.
     */
    public final void showFailedPage() {
        BaseFragment fail;
        String name;
        if (wizardData.label.equalsIgnoreCase(SetupConfig.wpsMode)) {
            showUnableConnectRouter();
        } else {
            int inAnim;
            int outAnim;
            int popInAnim;
            int popOutAnim;
            if (wizardData.label.equalsIgnoreCase(SetupConfig.ethMode)) {
                fail = new AddEthernetRetryFragment();
                inAnim = R.anim.slide_right_in;
                outAnim = R.anim.slide_right_out;
                popInAnim = R.anim.slide_right_back_in;
                popOutAnim = R.anim.slide_right_back_out;
                name = "EthernetRetry";
            } else {
                fail = new AddFailedResetFragment();
                inAnim = R.anim.slide_right_in;
                outAnim = R.anim.slide_right_out;
                popInAnim = R.anim.slide_right_back_in;
                popOutAnim = R.anim.slide_right_back_out;
                name = "FailedReset";
            }
            fail.callback = this;
            addFragmentWithAnim(fail, name, inAnim, outAnim, popInAnim, popOutAnim);
        }
    }

    /**
     * The placeholder is the expected SSID from getConnectedSsid, so the same scanResult or
     * selectedNetwork precondition applies.
     */
    public final void showManualConnect() {
        ManualConnectRtFragment manualConnect = new ManualConnectRtFragment();
        manualConnect.callback = this;
        manualConnect.placeholder = getConnectedSsid();
        addFragmentWithAnim(manualConnect, "ManualConnectRT",
                R.anim.slide_right_in, R.anim.slide_right_out,
                R.anim.slide_right_back_in, R.anim.slide_right_back_out);
    }

    /**
     * Next screen after a successful sign-in and token test, or directly in non-camera first-time
     * setup.
     */
    public final void showDeviceProfile() {
        BaseFragment deviceProfile = new DeviceProfileFragment();
        deviceProfile.callback = this;
        addFragmentWithAnim(deviceProfile, "DeviceProfile",
                R.anim.slide_right_in, R.anim.slide_right_out,
                R.anim.slide_right_back_in, R.anim.slide_right_back_out);
    }

    /**
     * Child screens report plain strings here, and three of them only set flags for later steps.
     * FragmentDestroy resumes the flow: a pending manual sign-in in camera mode signs in with
     * id_pincode, and non-camera reuse re-targets ConnectionManager and reopens the other-network
     * screen after 1 s. Every other case rediscovers after 3 s.
     */
    @Override
    public final void onResult(Fragment fragment, Object result) {
        try {
            if ((result != null) && (result instanceof String)) {
                String msg = (String) result;
                if (msg.equals("id_discover_retry")) {
                    discoverRetry = true;
                } else if (msg.equals("FragmentDestroy")) {
                    if (manualSignIn && usesCameraMode) {
                        manualSignIn = false;
                        connectWebSocket((String) getValue2("id_pincode"));
                    } else {
                        if (usesCameraMode) {
                            scheduleDiscovery();
                        } else if (reuseWifi) {
                            setupCameraAddress();
                            connectingHandler.sendEmptyMessageDelayed(8, 1000L);
                        } else {
                            scheduleDiscovery();
                        }
                    }
                } else if (msg.equals("id_manual_sign_in")) {
                    manualSignIn = true;
                } else if (msg.equals("id_set_setupcode")) {
                    setupCodeEntered = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the expected SSID highlighted in place of xxxx; OK pops back to DeviceInfoFragment.
     */
    final void showRecoverySuccess() {
        final String dlg_title = getString(R.string.recovery_success_title);
        final String dlg_message = getString(R.string.recovery_success_msg);
        String dlg_buttontitle = getString(R.string.pop_btn_ok);
        if (successDialog == null) {
            successDialog = ((BaseDialogActivity) getActivity()).createAlertDialog(
                    dlg_title, dlg_message,
                    dlg_buttontitle, "",
                    true, false, new CustomDialog.ClickListener() {
                        @Override
                        public final void onViewClick(View view) {
                            int id = view.getId();
                            if (id == R.id.buttonTop) {
                                try {
                                    successDialog.dismiss();
                                    popBackStackTo("DeviceInfoFragment");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public final void onItemClick2(AdapterView<?> parent, int which) {
                        }
                    });
            // getConnectedSsid is read only when the dialog is first built.
            int color = getResources().getColor(R.color.dlink_orange);
            String html = dlg_message.replace("xxxx",
                    String.format("<font color=\"#%02x%02x%02x\">%s</font>",
                            color >> 16 & 0xff, color >> 8 & 0xff, color >> 0 & 0xff,
                            getConnectedSsid()));
            TextView textview = (TextView) successDialog.findViewById(R.id.textMessage);
            textview.setText(Html.fromHtml(html));
        }
        successDialog.show();
    }

    /**
     * OK pops back to DeviceInfoFragment, as in the success dialog.
     */
    final void showRecoveryFail() {
        String dlg_title = getString(R.string.recovery_fail_title);
        String dlg_message = getString(R.string.recovery_fail_msg);
        String dlg_buttontitle = getString(R.string.pop_btn_ok);
        if (failDialog == null) {
            failDialog = ((BaseDialogActivity) getActivity()).createAlertDialog(
                    dlg_title, dlg_message,
                    dlg_buttontitle, "",
                    true, false, new CustomDialog.ClickListener() {
                        @Override
                        public final void onViewClick(View view) {
                            int id = view.getId();
                            if (id == R.id.buttonTop) {
                                try {
                                    failDialog.dismiss();
                                    popBackStackTo("DeviceInfoFragment");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public final void onItemClick2(AdapterView<?> parent, int which) {
                        }
                    });
        }
        failDialog.show();
    }

    /**
     * Stops any running scan and drops every queued message and delayed runnable, including
     * pending 2903 polls and scheduled discoveries, before the base teardown.
     */
    @Override
    public final void onDestroy() {
        if (setupController != null) {
            setupController.stopScanning();
        }
        connectingHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The bottom-bar and button hooks do nothing on this screen, and getBottomBarConfig supplies
     * no config.
     */
    @Override
    protected final void onOkClick() {
    }

    @Override
    protected final void onBottomLeftClick() {
    }

    @Override
    protected final void onBottomRightClick() {
    }

    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }
}
