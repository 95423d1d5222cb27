package com.solsalix.unify.fragment.camLiveView.liveview;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;
import com.drarano.audio.buffer.FeedListener;
import com.drarano.connection.PlayerController;
import com.drarano.framework.dcp.DcpController;
import com.drarano.framework.dcp.DcpDevice;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.WaitDialog;
import com.drarano.framework.util.IniRegistry;
import com.drarano.framework.log.Logger;
import com.drarano.media.ui.MediaView;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.recordLib.AacEncoder;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.CuvedSilderView;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.SolsalixCamPlayer;
import com.drarano.omna.R;
import com.solsalix.player.PlayerListener;
import com.solsalix.player.RtspManager;
import com.solsalix.player.RtspResponse;
import com.solsalix.player.RtspSession;
import java.io.File;
import java.lang.ref.WeakReference;

@SuppressLint("ValidFragment")
public class CamLiveViewFragment extends FragmentBaseEx
        implements View.OnClickListener, FeedListener, EventListener2, TunnelListener,
        DeviceManager.DeviceListener, SolsalixCamPlayer.PlayerCallback, PlayerListener {

    protected static final class CountDownHandler extends Handler {
        /**
         * A weak reference lets queued messages run without keeping a destroyed fragment alive.
         * Once the fragment is collected, messages are ignored.
         */
        private final WeakReference<CamLiveViewFragment> activityRef;

        public CountDownHandler(CamLiveViewFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message arg) {
            try {
                CamLiveViewFragment activity = activityRef.get();
                if (activity != null) {
                    // The message's what is an index into the states array, not a state value:
                    // what 0 maps to HIDDEN (1) and what 1 maps to SHOWN (2). Any other what
                    // throws, and the catch below logs it.
                    int state = CountDownState.getStates()[arg.what];
                    // Only HIDDEN acts here. SHOWN leaves the panel as it is, because
                    // setPanelShown decides when the countdown panel becomes visible.
                    if (state != CountDownState.SHOWN && state == CountDownState.HIDDEN) {
                        activity.countdownPanel.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(CamLiveViewFragment.TAG, "mCountDownHandler", "Exception: " + e.getMessage());
            }
            super.handleMessage(arg);
        }
    }

    protected static final class CountDownState {

        public static final int[] getStates() {
            // Returns a copy, so callers that change the array cannot change the shared mapping
            // used by CountDownHandler.
            return STATES.clone();
        }

        public static final int HIDDEN;
        public static final int SHOWN;
        private static final int STATES[];


        protected CountDownState() {
        }

        static {
            HIDDEN = 1;
            SHOWN = 2;
            STATES = (new int[]
                    {
                            HIDDEN, SHOWN
                    });
        }
    }

    private final class WaitTimeoutListener implements WaitDialog.TimeoutListener {
        @Override
        public final void onTimeout() {
            // The timeout is posted as a message with what 0, so it is handled on the message
            // handler's thread rather than the dialog's callback.
            messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.WaitView_Timeout));
        }

        private WaitTimeoutListener() {
        }

    }

    private final class CurveAnimationListener implements Animation.AnimationListener {

        public final void onAnimationEnd(Animation animation) {
            // When the curved-panel animation ends, the curved line on the cover view is turned
            // off.
            coverView.setShowCuvredLine(false);
        }

        public final void onAnimationRepeat(Animation animation) {
        }

        public final void onAnimationStart(Animation animation) {
        }
        private CurveAnimationListener() {
        }

    }

    static String TAG = "CamLiveview";
    protected boolean countDownRunning = false;
    protected ImageView cameraIconB;
    protected ImageView cameraIconD;
    protected ImageView imgPtzPreset;
    protected ImageView downArrow;
    protected ImageView fisheyeIcon;
    protected ImageView imgToolbarFullscreen;
    protected ImageButton ptzButton;
    protected ImageButton nightModeAutoButton;
    protected ImageButton nightModeOnButton;
    protected ImageButton nightModeOffButton;
    protected ImageButton whiteLightAutoButton;
    protected ImageButton whiteLightOnButton;
    protected SharedPreferences prefs;
    protected boolean fullScreen = false;
    protected String deviceId;
    protected ImageButton fisheye1oButton;
    protected MediaView mediaView;
    protected SolsalixCamPlayer camPlayer;
    protected PlayerController audioPlayer;
    protected boolean controlsVisible = true;
    protected boolean dialogOpen = false;
    protected DeviceInfo camera;
    protected DeviceSpec.CameraSettings camControls;
    protected Button btnRecord;
    RtspManager rtspClient;
    protected LinearLayout recordingBar;
    protected CuvedSilderView sliderBar;
    protected Button btnRecordSmall;
    protected ObjectAnimator blinkAnimator;
    protected CountDownTimer autoHideTimer;
    protected CustomDialog overRecordingDialog;
    protected CustomDialog stopRecordingDialog;
    protected HorizontalScrollView presetScroller;
    protected ViewFlipper viewFlipper;
    protected ViewFlipper subToolbarFlipper;
    protected RelativeLayout arrowLayout;
    protected LinearLayout countdownPanel;
    protected LinearLayout bottomLayout3;
    protected ListView listView;
    protected LinearLayout nightModeLayout;
    protected LinearLayout whiteLightLayout;
    protected ImageView imgSound;
    int camIndex = -1;
    protected boolean isRecording = false;
    protected long elapsedTime = 0L;
    private String outputFile = "";
    protected Handler hideHandler;
    protected Runnable hideRunnable;

    protected GlobalState cameraInfo;

    final void stopRecord() {
        try {
            // There are two stop paths. When refreshing, recording runs on the RTSP session for
            // camIndex. Otherwise it runs through the local audio player and the media view.
            if (cameraInfo.refreshing) {
                // result codes of stopping the session are not evaluated
                int retCode;
                // A negative camIndex, the upstream session index, or a missing session all skip
                // stopRecording. The success toast and notification are still shown in every one
                // of these cases.
                if (camIndex >= 0) {
                    if (camIndex == rtspClient.upstreamIndex) {
                        retCode = RtspResponse.RTSP_RESPONSE_NOT_DOWNSTREAM_TYPE.code;
                    } else {
                        RtspSession session = rtspClient.getSession(camIndex);
                        if (session != null) {
                            session.stopRecording();
                        } else {
                            retCode = RtspResponse.RTSP_RESPONSE_ID_ERROR.code;
                        }
                    }
                } else {
                    retCode = RtspResponse.RTSP_RESPONSE_ID_ERROR.code;
                }
                showToast(getString(R.string.RECORDING_SUCCESS_MSG) + " : " + outputFile);

                showRecordNotification();
            } else {
                putValue("id_camera_recording", (Object) "false");
                // The recording flag and the elapsed time are handed to the audio player before
                // stop(), so the duration recorded below is this session's elapsed time.
                audioPlayer.recording = false;
                audioPlayer.recordTime = elapsedTime;
                audioPlayer.stop();
                // convert the raw audio capture into a wave file, then remove the raw file
                String wavePath = audioPlayer.outputDir + "/audio.wav";
                String rawPath = audioPlayer.rawFilePath;
                long sampleRate = audioPlayer.audioFormat.sampleRate;
                int channels = audioPlayer.audioFormat.channels;
                int bitsPerSample = audioPlayer.audioFormat.bitsPerSample;
                try {
                    File rawFile = new File(rawPath);
                    if (rawFile.exists()) {
                        File waveFile = new File(wavePath);
                        // Any earlier wave file is removed first, so the encoder always writes a
                        // fresh output.
                        if (waveFile.exists()) {
                            waveFile.delete();
                        }
                        new AacEncoder((int) sampleRate, bitsPerSample, channels).encode(rawFile, waveFile);
                        Logger.info(PlayerController.TAG, "convertToWaveFile",
                                "TIME=" + audioPlayer.recordTime + ", SR=" + sampleRate + ", BR="
                                        + channels * sampleRate * bitsPerSample + ", CH=" + channels);
                        IniRegistry registry = new IniRegistry(audioPlayer.configPath);
                        registry.setValue("REC", "TIME", String.valueOf(audioPlayer.recordTime));
                        registry.setValue("REC", "SR", String.valueOf(sampleRate));
                        // Bit rate is sample rate times channels times bits per sample. For
                        // example, 8000 Hz, 1 channel and 16 bits give 128000.
                        registry.setValue("REC", "BR", String.valueOf(sampleRate * channels * bitsPerSample));
                        registry.setValue("REC", "CH", String.valueOf(channels));
                    } else {
                        new StringBuilder("convertFile in ").append(rawPath).append(" not exist");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The raw capture is deleted in finally, so it is removed even when encoding
                    // or the registry write fails. A failed conversion therefore leaves no raw
                    // data to retry with.
                    try {
                        File rawFile = new File(rawPath);
                        if (rawFile.exists()) {
                            rawFile.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mediaView.recording = false;
                // The record callback is only notified while the media view is not released.
                if (!mediaView.isReleased() && mediaView.recordCallback != null) {
                    mediaView.recordCallback.onRecordingChanged(false);
                }
            }
            // This UI reset runs after either stop path. An exception thrown earlier in the method
            // skips it, so isRecording and the recording bar keep their recording state.
            btnRecordSmall.setBackgroundResource(R.drawable.liveview_main_recording);
            btnRecord.setBackgroundResource(R.drawable.liveview_main_recording);
            isRecording = false;

            recordingBar.setVisibility(View.INVISIBLE);
            // Both the blink animator and the auto-hide timer are cleared to null after
            // cancelling, so a later start can test for null before creating new ones.
            if (blinkAnimator != null) {
                blinkAnimator.cancel();
                blinkAnimator = null;
            }
            if (autoHideTimer != null) {
                autoHideTimer.cancel();
                autoHideTimer = null;
            }
        } catch (Exception e) {
            Logger.error(TAG, "stopRecord", "stopRecord Exception");
        }
    }

    protected final void showOverRecordingAlert() {
        try {
            // A new dialog is built only when none is showing, so repeated triggers never stack
            // alerts. If the fragment is detached, getActivity fails here and the exception is
            // swallowed.
            if (overRecordingDialog == null || !overRecordingDialog.isShowing()) {
                overRecordingDialog = ((BaseActivity) getActivity()).createPage(getString(R.string.alert_button_ok), getString(R.string.reminder),
                        getString(R.string.OVER_RECORDING_ALERT_MSG), new CustomDialog.ClickListener() {
                            @Override
                            public void onViewClick(View view) {
                                overRecordingDialog.dismiss();
                            }

                            @Override
                            public void onItemClick2(AdapterView<?> parent, int position) {
                            }
                        });
                overRecordingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onBackPressed() {
        // While recording, back asks for confirmation instead of leaving. The recording is only
        // stopped through that dialog.
        if (isRecording) {
            showStopRecordingAlert();
        } else {
            super.onBackPressed();
        }

    }

    protected final void showStopRecordingAlert() {
        try {
            if (stopRecordingDialog == null || !stopRecordingDialog.isShowing()) {
                stopRecordingDialog = ((BaseActivity) getActivity()).createPageWithExtra(getString(R.string.no), getString(R.string.yes),
                        getString(R.string.reminder), getString(R.string.STOP_RECORDING_ALERT_MSG), new CustomDialog.ClickListener() {
                            @Override
                            public void onViewClick(View view) {
                                // ID_SECOND only closes the dialog. ID_FIRST stops the recording
                                // before closing it. Any other tag does nothing.
                                if ((int) view.getTag() == CustomDialog.ID_SECOND) {
                                    stopRecordingDialog.dismiss();
                                } else if ((int) view.getTag() == CustomDialog.ID_FIRST) {
                                    stopRecord();
                                    stopRecordingDialog.dismiss();
                                }
                            }

                            @Override
                            public void onItemClick2(AdapterView<?> parent, int position) {
                            }
                        });
                stopRecordingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String ensureRecordDir() {
        // deviceId is used directly as the directory path. The path is returned whether or not
        // mkdirs succeeded.
        String dirPath = deviceId;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    /**
     * Toolbar state is reset before the sub panel animations are set, so the switch to child 0
     * uses the hide animations.
     */
    private void hideAllPanels() {
        resetToolbarState();
        showSubPanel(false);
        viewFlipper.setDisplayedChild(0);
    }

    private void resetToolbarState() {
        cameraIconB.setSelected(false);
        cameraIconD.setSelected(false);
        imgPtzPreset.setSelected(false);
        downArrow.setSelected(false);
        fisheyeIcon.setSelected(false);
        imgToolbarFullscreen.setSelected(false);
        showSubToolbar(false);
        subToolbarFlipper.setDisplayedChild(0);
        // The extra sub-toolbar page (child 6) is shown only for a DCP camera while the global
        // state is not ready, no dialog is open, and the current DCP device is unregistered. An
        // empty serial with an invalid PIN keeps page 0 even when unregistered. With no current
        // DCP device, page 0 from above stays.
        if (camera.dcpEnabled && !GlobalState.isReady() && !dialogOpen) {
            DcpDevice dcpDevice = DcpController.getInstance(getActivity()).currentDevice;
            if (dcpDevice != null) {
                if (TextUtils.isEmpty(dcpDevice.serial) && dcpDevice.pinInvalid) {
                    subToolbarFlipper.setDisplayedChild(0);
                } else if (!dcpDevice.registered) {
                    subToolbarFlipper.setDisplayedChild(6);
                } else {
                    subToolbarFlipper.setDisplayedChild(0);
                }
            }

        }
    }

    private void showCuvedPanel(boolean flag) {
        // Pending auto-hide is cancelled first, so the controls are not hidden while a panel
        // animation is being set up.
        hideHandler.removeCallbacks(hideRunnable);
        try {
            // Animations need a context. When the fragment is detached, nothing is changed.
            if (this.getActivity() != null) {
                Interpolator accelerator = new AccelerateInterpolator();
                Animation anim_slideup_in = AnimationUtils.loadAnimation(this.getActivity(), flag ? R.anim.anim_slideup_in : R.anim.anim_slidedown_in);
                anim_slideup_in.setDuration(300);
                anim_slideup_in.setInterpolator(accelerator);
                anim_slideup_in.setAnimationListener(new CurveAnimationListener());

                Animation anim_slidedown_out = AnimationUtils.loadAnimation(this.getActivity(), flag ? R.anim.anim_slideup_out : R.anim.anim_slidedown_out);
                anim_slidedown_out.setDuration(300);
                anim_slidedown_out.setInterpolator(accelerator);
                // Only one animation is attached: slide up in when showing, slide down out when
                // hiding. The curve listener is on the in-animation only.
                if (flag)
                    sliderBar.setAnimation(anim_slideup_in);
                else
                    sliderBar.setAnimation(anim_slidedown_out);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            Logger.error(TAG, "showCuvedPanel", "Exception: " + e.getMessage());
        }
    }

    private void showSubToolbar(boolean flag) {
        hideHandler.removeCallbacks(hideRunnable);
        try {
            if (this.getActivity() != null) {
                Interpolator accelerator = new AccelerateInterpolator();
                Animation anim_slideup_in = AnimationUtils.loadAnimation(this.getActivity(), flag ? R.anim.anim_slideup_in : R.anim.anim_slidedown_in);
                anim_slideup_in.setDuration(300);
                anim_slideup_in.setInterpolator(accelerator);
                Animation anim_slidedown_out = AnimationUtils.loadAnimation(this.getActivity(), flag ? R.anim.anim_slideup_out : R.anim.anim_slidedown_out);
                anim_slidedown_out.setDuration(300);
                anim_slidedown_out.setInterpolator(accelerator);
                // These animations apply to the next child change of the sub-toolbar flipper. They
                // do not animate anything by themselves.
                subToolbarFlipper.setInAnimation(anim_slideup_in);
                subToolbarFlipper.setOutAnimation(anim_slidedown_out);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            Logger.error(TAG, "showSubToolbar", "Exception: " + e.getMessage());
        }
    }

    private void showLandPanel(boolean flag) {
        try {
            if (this.getActivity() != null) {
                Interpolator accelerator = new AccelerateInterpolator();
                if (flag) {
                    Animation anim_slidedown_in = AnimationUtils.loadAnimation(this.getActivity(), R.anim.anim_slidedown_in);
                    anim_slidedown_in.setDuration(500);
                    anim_slidedown_in.setInterpolator(accelerator);
                    Animation anim_slideup_in = AnimationUtils.loadAnimation(this.getActivity(), R.anim.anim_slideup_in);
                    anim_slideup_in.setDuration(500);
                    anim_slideup_in.setInterpolator(accelerator);
                } else {
                    Animation anim_slideup_out = AnimationUtils.loadAnimation(this.getActivity(), R.anim.anim_slideup_out);
                    anim_slideup_out.setDuration(500);
                    anim_slideup_out.setInterpolator(accelerator);
                    Animation anim_slidedown_out = AnimationUtils.loadAnimation(this.getActivity(), R.anim.anim_slidedown_out);
                    anim_slidedown_out.setDuration(500);
                    anim_slidedown_out.setInterpolator(accelerator);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "showLandPanel", e.getMessage());
        }
    }

    private void showSubPanel(boolean flag) {
        hideHandler.removeCallbacks(hideRunnable);
        try {
            if (this.getActivity() != null) {
                Interpolator accelerator = new AccelerateInterpolator();
                // When showing, the new child slides up while the old one stays. When hiding, the
                // old child slides down while the new one stays.
                Animation anim_slideup_in = AnimationUtils.loadAnimation(this.getActivity(), flag ? R.anim.anim_slideup_in : R.anim.anim_stay);
                anim_slideup_in.setDuration(300);
                anim_slideup_in.setInterpolator(accelerator);
                Animation anim_slidedown_out = AnimationUtils.loadAnimation(this.getActivity(), !flag ? R.anim.anim_slidedown_out : R.anim.anim_stay);
                anim_slidedown_out.setDuration(300);
                anim_slidedown_out.setInterpolator(accelerator);
                viewFlipper.setInAnimation(anim_slideup_in);
                viewFlipper.setOutAnimation(anim_slidedown_out);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            Logger.error(TAG, "showSubPanel", "Exception: " + e.getMessage());
        }
    }

    /**
     * Showing slides the flipper in and may start auto-hide. Hiding animates only in dialog or
     * fullscreen mode, but the control panel and overlay are hidden in every case.
     */
    protected final void setPanelShown(boolean show) {
        controlsVisible = show;
        hideHandler.removeCallbacks(hideRunnable);
        if (dialogOpen)
            showLandPanel(show);
        if (show) {
            if (viewFlipper.getVisibility() == View.GONE) {
                presetScroller.setVisibility(View.VISIBLE);
                viewFlipper.setVisibility(View.VISIBLE);
                // The flipper slides up from its own height to its resting place. fillAfter keeps
                // the final position after the animation.
                TranslateAnimation animation = new TranslateAnimation(0, 0, (float) viewFlipper.getHeight(), 0);
                animation.setDuration(500);
                animation.setFillAfter(true);
                viewFlipper.startAnimation(animation);
            }
            // The countdown panel follows countDownRunning each time the controls are shown.
            if (countDownRunning) {
                countdownPanel.setVisibility(View.VISIBLE);
            } else {
                countdownPanel.setVisibility(View.INVISIBLE);
            }
            if (isVideoPlaying()) {
                // For PTZ cameras, arrow mode shows the control panel if it is gone, and otherwise
                // the player overlay is shown. Non-PTZ cameras show neither.
                if (camControls.ptzSupported && prefs.getBoolean("arrowmode", false)) {
                    if (arrowLayout.getVisibility() == View.GONE)
                        this.setControlPanelVisible(true);
                } else if (camControls.ptzSupported && !prefs.getBoolean("arrowmode", false)) {
                    this.camPlayer.showOverlay();
                }
                // Auto-hide is only scheduled while video is playing, so the controls stay up when
                // there is no stream.
                scheduleAutoHide();
            }
        } else {
            if ((dialogOpen || fullScreen) && viewFlipper.getVisibility() == View.VISIBLE) {
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, (float) viewFlipper.getHeight());
                animation.setDuration(500);
                animation.setFillAfter(true);
                viewFlipper.startAnimation(animation);
                // Panels are reset before the flipper is set to GONE, so the next show starts from
                // child 0.
                hideAllPanels();
                viewFlipper.setVisibility(View.GONE);
                presetScroller.setVisibility(View.INVISIBLE);
                countdownPanel.setVisibility(View.INVISIBLE);
            }
            this.setControlPanelVisible(false);
            this.camPlayer.hideOverlay();
        }
    }

    private void scheduleAutoHide() {
        // The controls hide 3000 ms after this call. Callers remove the previous runnable first,
        // so only one hide is pending at a time.
        hideHandler.postDelayed(hideRunnable, 3000);
    }
}
