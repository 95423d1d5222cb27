/*
 * Lets the user switch a camera's sound detection on or off and change its level, then writes the
 * changes back when leaving the screen. onCreateView asks the camera for its current state through
 * getLedState, and onStateResult sets the switch and both Boolean flags from the answer.
 * handleBackPressed compares the switch and the level with their starting values. On a change it
 * sends an optional record-info update and an LED state update, and recordDone and soundDone
 * combine the two replies into a single success message. messageHandler turns success or failure
 * into a dialog; success leaves through reload and failure leaves through goBack.
 */
package com.solsalix.unify.fragment.policy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.camera.control.LedController;
import com.drarano.framework.camera.control.NetworkController;
import com.drarano.framework.camera.control.RecordSchedule;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.omna.R;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.util.DeviceUtils;

public final class SoundDetectionFragment extends ViewReadyFragment
        implements LedController.LedCallback, EventListener2 {
    private RelativeLayout detectionLayout;
    private Switch soundSwitch;
    private RelativeLayout settingLayout;
    BaseFragment.ActionBarConfig toolbarConfig;
    final String tag = "SoundDetectionFragment";
    DeviceInfo deviceInfo;
    CameraManager cameraClient;
    /**
     * initialSoundEnabled holds the state read from the camera and soundEnabled the current switch
     * state. Both are assigned only from literals or autoboxed booleans, which give the shared
     * Boolean.TRUE and FALSE objects, so the != test in handleBackPressed compares their values.
     */
    Boolean initialSoundEnabled;
    Boolean soundEnabled;
    /**
     * When true, leaving with changes also rewrites the record schedule stored under
     * id_camera_recordinfo.
     */
    Boolean needsRecordInfo = false;
    DeviceSpec.CameraSettings deviceConfig;
    /**
     * The level that cameraSettings.brightness is compared against when leaving, and the value
     * brightness is reset to when the LED write fails.
     */
    int savedLevel;
    /**
     * The record-info and LED replies set these flags, and success is reported only once both are
     * true. A skipped record write sets recordDone at once.
     */
    boolean recordDone = false;
    boolean soundDone = false;
    /**
     * Carried in msg.obj, not in msg.what, and read by messageHandler's switch.
     */
    public final int MSG_SUCCESS = 1001;
    public final int MSG_FAILURE = 1002;
    boolean recordLocked;
    boolean firstLoad = true;
    /**
     * Set once the settings row has replaced the switch row, so a later off state does not hide
     * that row.
     */
    boolean fallbackShown = false;
    CustomDialog dialog;
    PlaybackState cameraSettings;
    public interface SoundStateListener {
        void onSoundToggled(final Boolean enable);
    }
    SoundStateListener stateListener;

    /**
     * Runs on user toggles and on setChecked calls that change the state. It mirrors the switch
     * into soundEnabled and speed (1 for on, 0 for off), shows the settings row only when on, and
     * notifies stateListener each time.
     */
    CompoundButton.OnCheckedChangeListener switchListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(final CompoundButton buttonView,
                                                   final boolean isChecked) {
                    soundEnabled = isChecked;
                    if (isChecked) {
                        cameraSettings.speed = 1;
                        settingLayout.setVisibility(View.VISIBLE);
                    } else {
                        cameraSettings.speed = 0;
                        settingLayout.setVisibility(View.GONE);
                    }
                    stateListener.onSoundToggled(soundEnabled);
                }
            };

    /**
     * Also attached to the switch, whose id falls to the default branch, so only the settings row
     * opens the level screen.
     */
    DebouncedClickListener settingClickListener = new DebouncedClickListener() {
        @Override
        public final void onDebouncedClick(final View view) {
            switch (view.getId()) {
                case R.id.SettingLayout:
                    SoundDetectionLevelFragment configFragment = new SoundDetectionLevelFragment();
                    // The level screen receives this fragment's own PlaybackState object, so a
                    // brightness change it makes on that object is what handleBackPressed compares
                    // against savedLevel.
                    PlaybackState value = cameraSettings;
                    configFragment.cameraSettings = deviceInfo;
                    configFragment.deviceSettings = value;
                    addFragmentWithAnim(configFragment,
                            "soundDetectionLevelFragment",
                            R.anim.slide_right_in, R.anim.slide_right_out,
                            R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected final BaseFragment.ActionBarConfig getActionBarConfig() {
        // The config object is created once and then reused, but its colours and title are set
        // again on every call.
        if (toolbarConfig == null) {
            toolbarConfig = new BaseFragment.ActionBarConfig();
        }
        toolbarConfig.titleColor = this.getResources().getColor(R.color.white);
        toolbarConfig.backgroundColor = DeviceUtils.getThemeColor(this.getResources());
        toolbarConfig.title = getString(R.string.item_sd);
        return toolbarConfig;
    }

    @Override
    public final View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState
    ) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // onStateResult dismisses this progress once the camera answers getLedState.
            showProgress("");
            detectionLayout = (RelativeLayout) contentView.findViewById(R.id.SoundDetectionLayout);
            settingLayout = (RelativeLayout) contentView.findViewById(R.id.SettingLayout);
            soundSwitch = (Switch) contentView.findViewById(R.id.sthSoundDetection);
            settingLayout.setVisibility(View.GONE);
            settingLayout.setOnClickListener(settingClickListener);
            soundSwitch.setOnClickListener(settingClickListener);
            soundSwitch.setOnCheckedChangeListener(switchListener);
            // On first load the current state is read from the camera. A device whose cached cloud
            // info has setting groups shows the settings row instead of the switch row. Later loads
            // show the settings row directly.
            if (firstLoad) {
                // solsalixNo must parse as an int. Otherwise the NumberFormatException is caught
                // below and the state request is never sent.
                if (DeviceHelper.hasDeviceInfo(getStore(), Integer.parseInt(deviceInfo.solsalixNo))) {
                    fallbackShown = true;
                    detectionLayout.setVisibility(View.GONE);
                    settingLayout.setVisibility(View.VISIBLE);
                }
                // Passes this fragment as the LedCallback, so the answer arrives in onStateResult.
                cameraClient.getLedState(this);
            } else {
                fallbackShown = true;
                detectionLayout.setVisibility(View.GONE);
                settingLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Leaves through the base back handling directly, skipping the change check in this class's
     * override.
     */
    public final void reload() {
        super.handleBackPressed();
    }

    @Override
    public final void handleBackPressed() {
        // A change means the switch differs from the state read at load, or the level differs from
        // savedLevel. For example, loaded off and switched on with the level unchanged gives
        // initialSoundEnabled FALSE and soundEnabled TRUE, so a save starts.
        boolean isRequest = (initialSoundEnabled != soundEnabled)
                                    || (savedLevel != cameraSettings.brightness);

        if (isRequest) {
            showSavingProgress();
            // Read from the switch itself, and this is the value sent to setLedState below.
            final Boolean soundState = soundSwitch.isChecked();
            // Without a record update, recordDone is set at once so the LED reply alone decides
            // the result.
            if (needsRecordInfo) {
                String url = null;
                final RecordSchedule targetInfo =
                        (RecordSchedule) SoundDetectionFragment.this.getValue2("id_camera_recordinfo");
                if (targetInfo != null) {
                    // Turning sound on also sets motion to "0" in the schedule, while turning
                    // sound off leaves motion as stored.
                    if (soundSwitch.isChecked()) {
                        targetInfo.soundSensitivity = "1";
                        targetInfo.motionSensitivity = "0";
                    } else {
                        targetInfo.soundSensitivity = "0";
                    }
                }
                // When recordLocked is set or no schedule is stored, the record write is skipped
                // and marked done.
                if (!recordLocked && targetInfo != null) {
                    // With SD support recordEnabled stays true while sd (motionSensitivity) or usb
                    // (soundSensitivity) is not "0"; without it, usb alone decides. For example,
                    // with SD, sound "0" and motion "1" give continuousLength "0" and
                    // recordEnabled true, while both "0" give continuousLength "1" and
                    // recordEnabled false. scheduleEnabled is cleared in every branch.
                    if (deviceConfig.sdSupported) {
                        String sd = targetInfo.motionSensitivity;
                        String usb = targetInfo.soundSensitivity;
                        if ((sd != null && sd.equals("0")) && (usb != null && usb.equals("0"))) {
                            targetInfo.continuousLength = "1";
                            targetInfo.scheduleEnabled = false;
                            targetInfo.recordEnabled = false;
                        } else {
                            targetInfo.continuousLength = "0";
                            targetInfo.scheduleEnabled = false;
                            targetInfo.recordEnabled = true;
                        }
                    } else {
                        String usb = targetInfo.soundSensitivity;
                        if (usb != null && usb.equals("0")) {
                            targetInfo.continuousLength = "1";
                            targetInfo.scheduleEnabled = false;
                            targetInfo.recordEnabled = false;
                        } else {
                            targetInfo.continuousLength = "0";
                            targetInfo.scheduleEnabled = false;
                            targetInfo.recordEnabled = true;
                        }
                    }
                    // The schedule is sent as a query string with both toSD and toUSB set to 1.
                    url = targetInfo.toQueryString() + "&toSD=1&toUSB=1";
                    this.cameraClient.getNetworkInfoFor(url, new NetworkController.NetworkCallback() {
                        @Override
                        public final void onRecordInfo(final RecordSchedule networkInfo) {
                            // A non-null reply completes the record half, and success is sent only
                            // if the LED reply has already arrived.
                            if (networkInfo != null) {
                                recordDone = true;
                                if (recordDone && soundDone) {
                                    dismissProgress();
                                    messageHandler.sendMessage(
                                            messageHandler.obtainMessage(0, Integer.valueOf(MSG_SUCCESS))
                                    );
                                }
                            } else {
                                // A null reply counts as failure; getCachedResponse is called with
                                // operationCode56 before the failure message is queued.
                                SoundDetectionFragment.this.cameraClient.
                                        getCachedResponse(CameraManager.operationCode56);
                                dismissProgress();
                                messageHandler.sendMessage(
                                        messageHandler.obtainMessage(0, Integer.valueOf(MSG_FAILURE))
                                );
                            }
                        }
                    });
                } else {
                    recordDone = true;
                }
            } else {
                recordDone = true;
            }

            // Started right after the record write without waiting for its reply, which is why two
            // separate done flags are needed.
            this.cameraClient.setLedState(
                    soundState.booleanValue(),
                    cameraSettings.brightness,
                    new LedController.LedCallback() {
                        @Override
                        public final void onStateResult(final int state) {
                            // Posted to the fragment's handler before touching cameraSettings and
                            // the progress.
                            handler.post(new Runnable() {
                                public final void run() {
                                    // On -1, the level is set back to savedLevel and failure is
                                    // reported, whatever the record write returned.
                                    if (state == -1) {
                                        cameraSettings.brightness = savedLevel;
                                        dismissProgress();
                                        messageHandler.sendMessage(
                                                messageHandler.obtainMessage(0, Integer.valueOf(MSG_FAILURE))
                                        );
                                    } else {
                                        soundDone = true;
                                        if (recordDone && soundDone) {
                                            dismissProgress();
                                            messageHandler.sendMessage(
                                                    messageHandler.obtainMessage(0, Integer.valueOf(MSG_SUCCESS))
                                            );
                                        }
                                    }
                                    // stateListener receives the switch state after every LED
                                    // reply, on success or failure.
                                    stateListener.onSoundToggled(soundEnabled);
                                }
                            });
                        }
                    }
            );
        } else {
            super.handleBackPressed();
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_device_setting_sound_detection;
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
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected final void onOkClick() {
    }

    @Override
    public void onEvent(final int type, final Object result) {}

    /**
     * Created without a Looper argument, so it uses the looper of the thread that constructs the
     * fragment. The record callback sends to it without posting first.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch ((Integer) msg.obj) {
                case MSG_SUCCESS:
                    // The isShowing test keeps a second result, such as a record failure followed
                    // by an LED failure, from stacking another dialog.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog =
                                ((BaseActivity) getActivity()).createPage(
                                        getString(R.string.pop_btn_ok), getString(R.string.success),
                                            null, new CustomDialog.ClickListener() {
                                            @Override
                                            public final void onViewClick(final View v) {
                                                // Only the control tagged ID_SEVENTH closes the
                                                // dialog.
                                                if ((Integer) v.getTag() == CustomDialog.ID_SEVENTH) {
                                                    dialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public final void onItemClick2(final AdapterView<?> parent, final int position) {
                                            }
                                        });

                        dialog.show();
                    }
                    // Leaves at once through the base back handling, even when an open dialog
                    // prevented a new one from being shown.
                    reload();
                    break;

                case MSG_FAILURE:
                    if (dialog == null || !dialog.isShowing()) {

                        dialog =
                                ((BaseActivity) getActivity()).createPage(
                                        getString(R.string.pop_btn_ok), getString(R.string.error_title),
                                        "", new CustomDialog.ClickListener() {
                                            @Override
                                            public final void onViewClick(final View v) {
                                                if ((Integer) v.getTag() == CustomDialog.ID_SEVENTH) {
                                                    dialog.dismiss();
                                                    // After a failure the screen stays open until the
                                                    // dialog is confirmed, and then leaves through
                                                    // goBack.
                                                    goBack();
                                                }
                                            }

                                            @Override
                                            public final void onItemClick2(final AdapterView<?> parent, final int position) {
                                            }
                                        });

                        dialog.show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Receives the answer to the getLedState request from onCreateView, and posts to the handler
     * because the answer updates views.
     */
    @Override
    public final void onStateResult(final int state) {
        handler.post(new Runnable() {
            public final void run() {
                if (state == 0) {
                    // 0 means off and 1 means on. Both flags get the same value, so leaving
                    // without changes sends nothing. setChecked also runs switchListener whenever
                    // the switch state actually changes.
                    initialSoundEnabled = false;
                    soundEnabled = false;
                    soundSwitch.setChecked(false);
                    // A settings row already shown in place of the switch row stays visible.
                    if (!fallbackShown) {
                        settingLayout.setVisibility(View.GONE);
                    }
                } else if (state == 1) {
                    initialSoundEnabled = true;
                    soundEnabled = true;
                    soundSwitch.setChecked(true);
                    settingLayout.setVisibility(View.VISIBLE);
                } else {
                    // Any other state leaves the flags and the switch untouched, and the progress
                    // is still dismissed below.
                    Logger.error(tag, "onSoundDetection", "result =-1");
                }
                dismissProgress();
            }
        });
    }
}
