/*
 * Joins the phone to a device's open access point, whose SSID the user completes by typing into
 * four MAC fields, then hands over to WifiConnectingFragment. onCreateView binds the views and
 * records the SSID the phone is currently on. The Next click builds targetSsid and calls
 * connectToAp, which joins on a background thread and schedules checkConnection on the fragment's
 * handler seven seconds later. checkConnection either moves on, polls again or re-joins; once
 * retryCount runs out it shows a dialog, whose OK button restores the count. All attempts share
 * retryCount, which is reset only on success or by that button.
 */
package com.solsalix.unify.fragment.setup;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.network.NetworkUtils;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.setup2.SetupConfig;
import com.solsalix.unify.util.DeviceUtils;

import ui.custom.view.curve.CurveView;

public final class ConnectApModeFragment extends BaseAddFragment {

    /**
     * The SSID the phone was on when the view was created, with quotes removed; it is passed on to
     * WifiConnectingFragment.
     */
    String wifiSsid;
    WifiManager wifiManager;
    String targetSsid;
    DebouncedClickListener clickListener;
    CurveView curveView;
    Button nextButton;
    ImageView apImage;
    TextView subtitleText;
    TextView descText;
    EditText editMac1;
    EditText editMac2;
    EditText editMac3;
    EditText editMac4;
    CustomDialog popupDialog;
    SetupConfig wizardData;
    public final String logTag = "ConnectApMode";
    /**
     * Checks left before giving up; each checkConnection call spends one.
     */
    int retryCount = 5;
    
    public ConnectApModeFragment() {
        clickListener = new DebouncedClickListener() {

            public final void onDebouncedClick(View v) {
                if (v.getId() == R.id.btnNext) {
                    final String part1, part2, part3, part4, macStr;
                    part1 = editMac1.getText().toString();
                    part2 = editMac2.getText().toString();
                    part3 = editMac3.getText().toString();
                    part4 = editMac4.getText().toString();
                    
                    // If any field is empty, the click is ignored without feedback.
                    if (part1.length() == 0 || part2.length() == 0 || part3.length() == 0 || part4.length() == 0) {
                        return;
                    } else {
                        macStr = (part1 + part2 + part3 + part4).toUpperCase();
                        String realSsid = wizardData.selectedEntry.ssidPrefix;
                        // The text after the last "-" of the wizard's ssidPrefix is replaced by
                        // the typed characters. For example, prefix "AP-0000" with fields "a",
                        // "b", "1", "2" gives "AP-AB12". A prefix without "-" makes substring
                        // throw.
                        String ssidNoMac = realSsid.substring(0, realSsid.lastIndexOf("-"));

                        targetSsid = ssidNoMac + "-" + macStr;
                        connectToAp();
                    }
                }
            }
        };
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        try {
            curveView = (CurveView)contentView.findViewById(R.id.curveView);
            apImage = (ImageView)contentView.findViewById(R.id.img_connect_apmode);
            nextButton = (Button)contentView.findViewById(R.id.btnNext);
            subtitleText = (TextView)contentView.findViewById(R.id.txtSubtitle);
            descText = (TextView)contentView.findViewById(R.id.txtDesc);
            editMac1 = (EditText)contentView.findViewById(R.id.editMAC1);
            editMac2 = (EditText)contentView.findViewById(R.id.editMAC2);
            editMac3 = (EditText)contentView.findViewById(R.id.editMAC3);
            editMac4 = (EditText)contentView.findViewById(R.id.editMAC4);
            
            initCurveView(curveView);


            nextButton.setOnClickListener(clickListener);
            editMac1.addTextChangedListener(new TextWatcher() {
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Focus advances once a field holds one character. The fourth field has no
                    // watcher, so input stops there.
                    if (editMac1.length() == 1) {
                        editMac2.requestFocus();
                    }
                }

                public final void afterTextChanged(Editable s) {
                }
            });
            
            editMac2.addTextChangedListener(new TextWatcher() {
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (editMac2.length() == 1) {
                        editMac3.requestFocus();
                    }
                }
                public final void afterTextChanged(Editable s) {
                }
            });
            
            editMac3.addTextChangedListener(new TextWatcher() {
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (editMac3.length() == 1) {
                        editMac4.requestFocus();
                    }
                }
                public final void afterTextChanged(Editable s) {
                }
            });           

            // The wizard data must already be stored under this key; it supplies ssidPrefix to
            // both the click handler and the dialog.
            wizardData = (SetupConfig) getValue2("id_wizard_data");

            wifiManager = (WifiManager) getActivity().getSystemService("wifi");

            final WifiManager systemWifi = (WifiManager) getActivity().getSystemService("wifi");
            final WifiInfo conInfo = systemWifi.getConnectionInfo();
            final String curSsid = conInfo.getSSID();

            // getSSID wraps a UTF-8 name in double quotes, so the quotes are stripped before the
            // later comparison.
            if (curSsid != null) {
                wifiSsid = curSsid.replace("\"", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    protected final int getLayoutId() {
        return R.layout.fragment_add_connect_apmode;
    }

    @Override
    protected final BottomBarConfig getBottomBarConfig() {
        return null;
    }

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

    /**
     * The join runs off the UI thread. The check is scheduled regardless of whether that thread
     * has finished, so the first check may run before the join completes.
     */
    protected final void connectToAp() {
        showProgress(getString(R.string.connecting));

        new Thread(new Runnable() {
            public final void run() {
                final WifiConfiguration network = NetworkUtils.createOpenWifiConfiguration(targetSsid);
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
                NetworkUtils.connectToWifi(wifiManager, network);
            }
        }).start();

        handler.postDelayed(new Runnable() {
            public final void run() {
                checkConnection();
            }
        }, 7000L);
    }

    protected final void checkConnection() {
        // The decrement comes first. Starting from 5, the fifth check reaches 0 and, if the phone
        // is still not on the target with an address, shows the dialog instead of trying again.
        retryCount--;
        final WifiInfo curInfo = wifiManager.getConnectionInfo();
        final String curSsid = curInfo.getSSID();
        final String targetSsid = this.targetSsid.replace("\"", "");
        final String ip = DeviceUtils.intToIp(curInfo.getIpAddress());
        Logger.info(logTag, "checkMobileWiFi", (new StringBuilder("wifi ssid = ")).append(curSsid).append("  strSSID = ").append(targetSsid).append("  ip= ").append(ip).toString());
        if (NetworkUtils.isWifiConnected(wifiManager)) {
            // This local shadows the field, which keeps the SSID recorded in onCreateView.
            String wifiSsid = curSsid.replace("\"", "");

            if (wifiSsid != null && wifiSsid.compareTo(targetSsid) == 0) {
                // When the phone is on the target but has no IP yet, the check polls again in
                // seven seconds without re-joining.
                if (ip.length() > 0) {
                    dismissProgress();
                    // Resetting the count gives a later return to this screen the full five
                    // attempts.
                    retryCount = 5;
                    WifiConnectingFragment fragment = new WifiConnectingFragment();
                    fragment.connectRequested = true;
                    fragment.setTargetWifi(true, this.wifiSsid);
                    addFragmentWithAnim(fragment, "WifiConnecting", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                } else {
                	if(retryCount>0) {
                    	handler.postDelayed(new Runnable() {
                            public final void run() {
                                checkConnection();
                            }
                        }, 7000L);
                	} else {
                		showUnableConnectDialog();
                	}
                }
            } else {
            	// When the phone is on another network, it re-joins; connectToAp also schedules
            	// the next check.
            	if(retryCount>0) {
            		connectToAp();
            	} else {
            		showUnableConnectDialog();
            	}
            }
        } else if (!NetworkUtils.isWifiConnected(wifiManager)) {
        	// When Wi-Fi is not connected, the join is repeated in the same way.
        	if(retryCount>0) {
        		connectToAp();
        	} else {
        		showUnableConnectDialog();
        	}
        } else {
        	if(retryCount>0) {
            	handler.postDelayed(new Runnable() {
                    public final void run() {
                        checkConnection();
                    }
                }, 7000L);
        	} else {
        		showUnableConnectDialog();
        	}
        }
    }

    private void showUnableConnectDialog(){
        String showStr = getString(R.string.pop_title_unable_connect_cam);
        String showText = getString(R.string.pop_msg_check_wifi);
        String confirmBtnStr = getString(R.string.pop_btn_ok);

        // The dialog is built once and reused, so its highlighted message keeps the ssidPrefix
        // from its first display.
        if (popupDialog == null) {
            popupDialog = ((BaseDialogActivity) getActivity()).createAlertDialog(showStr, showText, confirmBtnStr, "",
                    true, false, new CustomDialog.ClickListener() {
                        public final void onViewClick(View v) {
                            int id = v.getId();
    
                            if (id == R.id.buttonTop) {
                                try {
                                    popupDialog.dismiss();
                                    // Restores five attempts for the next press of Next.
                                    retryCount = 5;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onItemClick2(AdapterView<?> parent, int position) {
                        }
                    });
            int color = this.getResources().getColor(R.color.dlink_orange);
            // The RGB channels are taken from the ARGB int and the alpha is dropped; for example,
            // 0xFFFF8000 gives "#ff8000".
            String boldColor = String.format("<font color=\"#%02x%02x%02x\">%s</font>",
                            color >> 16 & 0xff,
                            color >> 8 & 0xff,
                            color >> 0 & 0xff,
                            wizardData.selectedEntry.ssidPrefix);
            // The "xxxx" placeholder in the message resource is replaced by the prefix wrapped in
            // that font colour, which Html.fromHtml then renders.
            showText = showText.replace("xxxx", boldColor);

            TextView msgView = (TextView)popupDialog.findViewById(R.id.textMessage);

            msgView.setText(Html.fromHtml(showText));
            
        }

        popupDialog.show();
        // The progress shown by connectToAp is closed only here or on success.
        this.dismissProgress();
    }
    
    public final void onDestroy() {
        super.onDestroy();
    }
    
}
