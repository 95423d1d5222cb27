/*
 * Lets the user pick a camera night-vision mode and saves the pick when the page is left. When
 * isLocal is true, the current mode is read through cameraManager.getNightMode and arrives in
 * onNightModeChanged, and the pick is saved through changeNightMode. Otherwise savedMode is shown
 * as it stands, and the pick is sent as a type 29 setting through deviceManager; the outcome
 * arrives in onDeviceResponse. The two paths encode modes differently: local uses 1 on, 2 off, 3
 * auto, and remote uses 0 off, 1 on, 2 auto. savedMode holds the mode last read and
 * nightVisionMode the pending pick; a back press saves only when they differ, and a successful
 * save reports the value to valueListener and leaves the page.
 */
package com.solsalix.unify.fragment.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarano.framework.log.Logger;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.camera.control.NightModeController;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class NightVisionFragment extends ViewReadyFragment implements NightModeController.NightModeCallback, DeviceManager.DeviceListener {

    final String tag = "NightVisionFragment";

    /**
     * The config object is created once and reused, but its title color, background color and
     * title are rewritten on every call.
     */
    @Override
    protected final BaseFragment.ActionBarConfig getActionBarConfig() {
        if (this.actionBarConfig == null) {
            this.actionBarConfig = new BaseFragment.ActionBarConfig();
        }
        this.actionBarConfig.titleColor = this.getResources().getColor(R.color.white);
        this.actionBarConfig.backgroundColor = DeviceUtils.getTitleBarColor(this.getResources());
        this.actionBarConfig.title = this.getString(R.string.item_night_vision);

        return this.actionBarConfig;
    }

    BaseFragment.ActionBarConfig actionBarConfig;
    DeviceInfo deviceInfo;

    CameraManager cameraManager;
    /**
     * Chooses between the camera path and the device-session path, and so also decides which mode
     * encoding savedMode and nightVisionMode hold.
     */
    boolean isLocal = true;
    PlaybackState playbackState;
    /**
     * Mode last read from the device. On the local failure path it is written back into
     * playbackState.trackId.
     */
    int savedMode;
    /**
     * Pending pick in the same encoding as savedMode; only the click listener and
     * onNightModeChanged change it.
     */
    int nightVisionMode;
    /**
     * Called without a null check on both success paths, so it has to be set before any save
     * completes.
     */
    ValueListener valueListener;

    /**
     * deviceManager sends the remote setting; deviceEvents delivers the replies, and this page
     * listens to it only between onResume and onPause.
     */
    DeviceSession deviceManager;
    DeviceManager deviceEvents;
    String deviceId;

    public interface ValueListener {
        void onValueChanged(int value);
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
    public final void handleBackPressed() {
        // An unchanged selection takes the default back handling. A changed one is saved first,
        // and the page is left only once the save succeeds.
        boolean hasChanged = (this.savedMode != this.nightVisionMode);
        if (hasChanged) {
            if (!isLocal)
            {
                // Remote save: the request carries one setting of type 29 whose metadata value is
                // the picked mode. The method returns at once; onDeviceResponse closes the
                // progress and the page when a matching reply arrives.
                showSavingProgress();
                int value = this.nightVisionMode;
                DeviceSession.Setting item = new DeviceSession.Setting();
                ArrayList<DeviceSession.Setting> settings = new ArrayList<>();
                item.idx = 0;
                item.uid = 0;
                item.type = 29;
                item.name = "SXC_SETTING_TYPE_NIGTH_VISION";
                item.metadata = new HashMap<>();
                item.metadata.put("value", value);
                settings.add(item);
                this.deviceManager.setSetting(deviceId, settings);
                return;
            }
            this.showSavingProgress();
            // Local save: the result is handled inside a handler post, so views and the dialog are
            // touched on the handler's thread.
            this.cameraManager.changeNightMode(this.nightVisionMode, new NightModeController.NightModeCallback() {
                @Override
                public final void onNightModeChanged(final int result) {
                    NightVisionFragment.this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // A result of -1 means failure. The old mode goes back into
                            // playbackState.trackId, and the progress stays up behind the error
                            // dialog, whose button removes it and leaves the page.
                            if (result == -1) {
                                NightVisionFragment.this.playbackState.trackId = NightVisionFragment.this.savedMode;
                                NightVisionFragment.this.showErrorDialog();
                            } else {
                                NightVisionFragment.this.valueListener.onValueChanged(result);
                                NightVisionFragment.this.dismissProgress();
                                NightVisionFragment.this.goBack();
                            }
                        }
                    });
                }
            });
        }
        else {
            super.handleBackPressed();
        }
    }

    /**
     * A new dialog is built only when there is none or the last one is hidden, so a failure while
     * a dialog shows adds no second one. Only the view tagged CustomDialog.ID_SEVENTH acts: it
     * leaves the page, dismisses the progress and closes the dialog.
     */
    private void showErrorDialog() {
        if (NightVisionFragment.this.dialog == null || !NightVisionFragment.this.dialog.isShowing()) {
            NightVisionFragment.this.dialog = ((BaseActivity) NightVisionFragment.this.getActivity()).createPage(NightVisionFragment.this.getString(R.string.pop_btn_ok), NightVisionFragment.this.getString(R.string.error_title), null, new CustomDialog.ClickListener(){

                @Override
                public final void onItemClick2(AdapterView<?> parent, int position) {
                }

                @Override
                public final void onViewClick(View view) {
                    if (((Integer)view.getTag()).intValue() == CustomDialog.ID_SEVENTH) {
                        NightVisionFragment.this.goBack();
                        NightVisionFragment.this.dismissProgress();
                        NightVisionFragment.this.dialog.dismiss();
                    }
                }
            });
            NightVisionFragment.this.dialog.show();
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_night_version;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = super.onCreateView(inflater, container, savedInstanceState);

        try {
            // Views are looked up after the base class has inflated contentView. Any exception
            // here is printed, and the inflated view is still returned.
            this.autoLayout = (RelativeLayout) this.contentView.findViewById(R.id.AutoLayout);

            this.offLayout = (RelativeLayout) this.contentView.findViewById(R.id.OffLayout);

            onLayout = (RelativeLayout) contentView.findViewById(R.id.OnLayout);
            autoCheck = (ImageView) contentView.findViewById(R.id.imgAuto);
            offCheck = (ImageView) contentView.findViewById(R.id.imgOff);
            onCheck = (ImageView) contentView.findViewById(R.id.imgOn);

            // All three rows start disabled and are enabled only once the current mode is known.
            // Only the auto and off rows get the click listener, and the on row is hidden.
            autoLayout.setEnabled(false);
            offLayout.setEnabled(false);
            onLayout.setEnabled(false);
            autoLayout.setOnClickListener(this.clickListener);
            offLayout.setOnClickListener(this.clickListener);
            this.onLayout.setVisibility(View.GONE);

            if(isLocal) {
                // The progress stays up until onNightModeChanged dismisses it.
                showProgress("");
                this.cameraManager.getNightMode(this);
            } else {
                // Remote path: savedMode is shown in remote encoding, with 2 as auto, 1 as on and
                // 0 as off. Any other value leaves every check hidden and logs an error.
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        NightVisionFragment.this.autoLayout.setEnabled(true);
                        NightVisionFragment.this.offLayout.setEnabled(true);
                        NightVisionFragment.this.onLayout.setEnabled(true);
                        if(savedMode == 2) {
                            NightVisionFragment.this.autoCheck.setVisibility(View.VISIBLE);
                        } else {
                            if(savedMode == 1) {
                                NightVisionFragment.this.onCheck.setVisibility(View.VISIBLE);
                            } else {
                                if(savedMode == 0) {
                                    NightVisionFragment.this.offCheck.setVisibility(View.VISIBLE);
                                } else {
                                    Logger.error("SoundDetectionFragment", "onSoundDetection", "result =-1");
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    RelativeLayout autoLayout;

    RelativeLayout offLayout;

    RelativeLayout onLayout;

    ImageView autoCheck;

    ImageView offCheck;

    ImageView onCheck;

    CustomDialog dialog;

    /**
     * Receives the current mode from getNightMode in local encoding: 3 auto, 1 on, 2 off. A value
     * of 10 shows no check and logs nothing, while other unknown values are logged. Either way the
     * mode becomes both savedMode and nightVisionMode, so a back press right after loading saves
     * nothing.
     */
    @Override
    public final void onNightModeChanged(final int mode) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                NightVisionFragment.this.autoLayout.setEnabled(true);
                NightVisionFragment.this.offLayout.setEnabled(true);
                NightVisionFragment.this.onLayout.setEnabled(true);

                if(mode == 3) {
                    NightVisionFragment.this.autoCheck.setVisibility(View.VISIBLE);
                } else {
                    if(mode == 1) {
                        NightVisionFragment.this.onCheck.setVisibility(View.VISIBLE);
                    } else {
                        if(mode == 2) {
                            NightVisionFragment.this.offCheck.setVisibility(View.VISIBLE);
                        } else {
                            if(mode == 10) {
                            } else {
                                Logger.error("SoundDetectionFragment", "onSoundDetection", "result =-1");
                            }
                        }
                    }
                }
                NightVisionFragment.this.savedMode = mode;
                nightVisionMode = mode;

                NightVisionFragment.this.dismissProgress();
            }
        });
    }

    /**
     * For each debounced row tap, every check is cleared, then the tapped row is checked and its
     * local code is stored: auto 3, off 2, on 1.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {

        @Override
        public final void onDebouncedClick(View click) {
            NightVisionFragment.this.onCheck.setVisibility(View.GONE);
            NightVisionFragment.this.offCheck.setVisibility(View.GONE);
            NightVisionFragment.this.autoCheck.setVisibility(View.GONE);
            if(click == NightVisionFragment.this.autoLayout) {
                NightVisionFragment.this.autoCheck.setVisibility(View.VISIBLE);
                nightVisionMode = 3;
            } else {
                if(click == NightVisionFragment.this.offLayout) {
                    NightVisionFragment.this.offCheck.setVisibility(View.VISIBLE);
                    nightVisionMode = 2;
                } else {
                    if(click == NightVisionFragment.this.onLayout) {
                        NightVisionFragment.this.onCheck.setVisibility(View.VISIBLE);
                        nightVisionMode = 1;
                    }
                }
            }
            // On the remote path the code is converted so that handleBackPressed can compare it
            // with savedMode and send it as is. For example, tapping off gives 2, which becomes 0.
            if(!isLocal){
                switch (nightVisionMode)
                {
                    case 2: //off
                        nightVisionMode = 0;
                        break;
                    case 1: //on
                        nightVisionMode = 1;
                        break;
                    case 3: //auto
                        nightVisionMode = 2;
                        break;
                }
            }
        }
    };

    @Override
    public final void onPause() {
        super.onPause();
        // Removing the listener while paused means device replies that arrive then are not seen by
        // this page.
        if(this.deviceEvents != null) {
            this.deviceEvents.removeListener(this);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if(this.deviceEvents != null) {
            this.deviceEvents.addListener(this);
        }
    }

    /**
     * Only data replies carried as a HashMap are handled. A non-zero code is logged; for
     * set_setting while the saving progress shows, it also drops it and shows an error dialog.
     */
    @Override
    public final void onDeviceResponse(DeviceSession session, String deviceId, DeviceSession.EventType eventType, Object jsonRsp, boolean local) {
        Logger.info(tag, "onDevRsp", "Dev id = " + deviceId + ", Type = " + eventType.name());
        if (eventType == DeviceSession.EventType.TYPE_DATA_RSP)
        {
            HashMap rsp = null;
            if(jsonRsp instanceof HashMap)
                rsp = (HashMap)jsonRsp;
            if(rsp!=null) {
                // The code is cast to Integer before it is compared with 0.
                if((rsp.get("code")!=null)&&((Integer)rsp.get("code") != 0)) {
                    Logger.debug(tag, "onDevRsp", "command = "+rsp.get("command")+", code = "+rsp.get("code"));
                    if("set_setting".equalsIgnoreCase((String) rsp.get("command"))) {
                        NightVisionFragment.this.handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                // Only a save this page is waiting on ends in the dialog.
                                if (!NightVisionFragment.this.isProgressShowing()) {
                                    return;
                                }
                                NightVisionFragment.this.dismissProgress();
                                NightVisionFragment.this.showErrorDialog();
                            }
                        });
                    }
                }
                else
                {
                    // Success branch, reached when code is absent or 0. Only the first entry of
                    // the setting list is read.
                    String cmd = (String) rsp.get("command");
                    ArrayList<HashMap> settings = (ArrayList)rsp.get("setting");
                    if(settings!=null) {
                        HashMap set = (HashMap)settings.get(0);
                        int type = (Integer)set.get("type");
                        HashMap metadata = null;

                        if(set.get("metadata")!=null)
                            metadata = (HashMap)set.get("metadata");

                        // A set_setting reply closes the page only when its type is 29 and its
                        // value equals the pending nightVisionMode. For example, with
                        // nightVisionMode 0, a reply value of 2 is ignored and the progress stays
                        // up.
                        if(  cmd.compareToIgnoreCase("set_setting") == 0 ) {
                            Logger.info(tag, "onDevRsp.set_setting rsp=", rsp.toString());
                            if(metadata!=null) {
                                switch (type) {
                                    case 29:
                                        int value = (Integer)metadata.get("value");
                                        if(value == nightVisionMode) {
                                            valueListener.onValueChanged(value);
                                            NightVisionFragment.this.dismissProgress();
                                            goBack();
                                        }
                                        break;
                                }
                            }
                        } else if ( cmd.compareToIgnoreCase("get_status") == 0) {
                            Logger.info(tag, "onDevRsp.get_status rsp=", rsp.toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * isLocal starts as true, so the remote path needs it set to false before onCreateView runs.
     */
    public NightVisionFragment() {
        this.isLocal = true;
    }
}
