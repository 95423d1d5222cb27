package com.solsalix.unify.fragment.camLiveView.liveview;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.drarano.connection.HandlerRegistry;
import com.drarano.connection.PlayerController;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.camera.control.WirelessController;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.core.profile.PtzPreset;
import com.drarano.framework.log.Logger;
import com.drarano.media.ui.MediaView;
import com.drarano.media.ui.MediaView$3;
import com.drarano.solsalix.core.ConfigManager;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.CoverView;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.CuvedSilderView;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.LullabyPanel;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.SolsalixCamPlayer;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.PresetListAdapter;
import com.solsalix.player.PlayerListener;
import com.solsalix.player.RtspManager;
import com.solsalix.unify.util.DeviceUtils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

// Camera live view fragment: click handling for the live view toolbar, the side panels
// and the start of a recording.
@SuppressLint("ValidFragment")
public class CamLiveViewFragment extends com.drarano.framework.ui.FragmentBaseEx implements View.OnClickListener, com.drarano.audio.buffer.AudioFeed.FeedListener, com.drarano.framework.core.openapi.EventCallback, com.drarano.framework.tunnel.TunnelListener, com.drarano.solsalix.device.DeviceManager.DeviceListener, SolsalixCamPlayer.PlayerCallback, PlayerListener
{
    /**
     * Passed with putActivityValue to the next screen: the connection and the ViewUpdater to
     * notify.
     */
    public class ConfigHolder
    {
        public SyncRequest connection;
        public CamLiveViewFragment.ViewUpdater pendingListener;

    }

    /**
     * Holds the fragment only through a WeakReference, so queued messages do not keep a destroyed
     * fragment alive. A message that arrives after the fragment is collected is ignored.
     */
    protected static final class CountDownHandler extends Handler
    {
        private final WeakReference<CamLiveViewFragment> activityRef;

        @Override
        public final void handleMessage(Message msg)
        {
            try
            {
                CamLiveViewFragment liveViewFragment = activityRef.get();
                if(liveViewFragment != null)
                {
                    // msg.what indexes the STATES table directly, so only 0 and 1 are valid: 0
                    // maps to HIDDEN (1) and 1 maps to SHOWN (2). Any other value throws
                    // ArrayIndexOutOfBoundsException, which the catch below logs.
                    int state = CountDownState.getStates()[msg.what];
                    // This condition reduces to state == HIDDEN, so only a message with what 0
                    // changes the view. Setting visibility 4 (INVISIBLE) hides the count down but
                    // keeps its layout space.
                    if(state != CountDownState.SHOWN && state == CountDownState.HIDDEN)
                    {
                        liveViewFragment.countDownView.setVisibility(4);
                    }
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                Logger.error(CamLiveViewFragment.TAG, "mCountDownHandler", "Exception: " + exception.getMessage());
            }
            // This runs even after an exception, because the catch above does not rethrow.
            super.handleMessage(msg);
        }

        public CountDownHandler(CamLiveViewFragment activity)
        {
            activityRef = new WeakReference<>(activity);
        }
    }

    // Int constants for the count down messages; getStates() maps a message's "what" to one of them.
    protected static final class CountDownState
    {

        /**
         * Returns a copy, so callers cannot change the shared table that maps message codes.
         */
        public static int[] getStates()
        {
            return (int[])STATES.clone();
        }

        public static final int HIDDEN;
        public static final int SHOWN;
        private static final int[] STATES;

        static 
        {
            HIDDEN = 1;
            SHOWN = 2;
            STATES = new int[] {
                HIDDEN, SHOWN
            };
        }

        protected CountDownState()
        {
        }
    }

    private final class WaitTimeoutListener
        implements com.drarano.framework.ui.dialog.DialogActions.Action
    {

        /**
         * Routes the wait-view timeout through the fragment's handler as message 0 carrying
         * EventType.WaitView_Timeout.
         */
        @Override
        public final void run2()
        {
            Message msg = CamLiveViewFragment.this.handler.obtainMessage(0, EventType.WaitView_Timeout);
            CamLiveViewFragment.this.handler.sendMessage(msg);
        }

        private WaitTimeoutListener()
        {
            super();
        }
    }

    private final class CurveAnimationListener
        implements Animation.AnimationListener
    {

        @Override
        public final void onAnimationStart(Animation animation)
        {
        }

        @Override
        public final void onAnimationEnd(Animation animation)
        {
            // Clears the curved line once its animation has finished.
            CamLiveViewFragment.this.coverView.setShowCuvredLine(false);
        }

        @Override
        public final void onAnimationRepeat(Animation animation)
        {
        }

        private CurveAnimationListener()
        {
            super();
        }

    }

    @Override
    public void onClick(View view)
    {
        // While the flipper is GONE (8), every click in the fragment is ignored.
        if(viewFlipper.getVisibility() == 8) return;
        int id = view.getId();
        if(id == com.drarano.omna.R.id.imgSound)
        {
            // The ConfigManager demo-mode flag doubles as the mute state here: it is toggled, then
            // applied to the audio player if present. It is applied to the media view only when
            // cameraInfo.refreshing is set. soundOn copies the new value.
            ConfigManager.setDemoMode(true ^ ConfigManager.isDemoMode());
            if(audioPlayer != null)
                audioPlayer.setMute(ConfigManager.isDemoMode());
            if(cameraInfo.refreshing)
                mediaView.setMute(ConfigManager.isDemoMode());
            updateSoundIcon();
            soundOn = ConfigManager.isDemoMode();
        } else
        if(id == com.drarano.omna.R.id.imgSnapshot)
        {
            if(DeviceUtils.checkPermission(getActivity(), requestCode, "android.permission.WRITE_EXTERNAL_STORAGE"))
                takeSnapshot();
        } else
        if(id == com.drarano.omna.R.id.imgResolution)
        {
            // Each tool icon toggles its own panel. Tapping the selected icon again closes
            // everything and restarts auto-hide. Opening one icon deselects all the others, so at
            // most one icon is selected.
            if(cameraIconB.isSelected())
            {
                resetToolbarState();
                scheduleAutoHide();
            } else
            {
                cameraIconB.setSelected(true);
                cameraIconD.setSelected(false);
                imgPtzPreset.setSelected(false);
                downArrow.setSelected(false);
                fisheyeIcon.setSelected(false);
                imgToolbarFullscreen.setSelected(false);
                // The icon is already selected at this point, but the panel opens only when the
                // camera lists at least two resolutions.
                if(camera != null && camera.resolutions != null && camera.resolutions.size() >= 2)
                {
                    // All four buttons are hidden first so that only the resolutions the camera
                    // lists become visible.
                    resolution240Button.setVisibility(8);
                    resolution480Button.setVisibility(8);
                    resolution720Button.setVisibility(8);
                    resolution1080Button.setVisibility(8);
                    if(camera != null)
                    {
                        List resolutions = camera.resolutions;
                        if(resolutions != null)
                        {
                            if(resolutions.contains(DeviceSpec.CameraEvent.P240))
                                resolution240Button.setVisibility(0);
                            if(resolutions.contains(DeviceSpec.CameraEvent.P480))
                                resolution480Button.setVisibility(0);
                            if(resolutions.contains(DeviceSpec.CameraEvent.P720))
                                resolution720Button.setVisibility(0);
                            if(resolutions.contains(DeviceSpec.CameraEvent.P1080))
                                resolution1080Button.setVisibility(0);
                        } else
                        {
                            resolution240Button.setVisibility(0);
                        }
                    }
                    updateResolutionButtons(camera.defaultResolution);
                    // With GlobalState active or a dialog open, options appear in page 3 of the
                    // side panel with only the matching layout shown. Otherwise they appear in the
                    // sub toolbar, whose children are 1 resolution, 2 night mode, 3 fisheye, 4
                    // white light and 5 PTZ mode.
                    if(GlobalState.isActive() || dialogOpen)
                    {
                        showSubPanel(true);
                        viewFlipper.setDisplayedChild(3);
                        resolutionLayout.setVisibility(0);
                        panelE.setVisibility(8);
                        nightModeLayout.setVisibility(8);
                        bottomBar.setVisibility(8);
                        whiteLightLayout.setVisibility(8);
                    } else
                    {
                        showSubToolbar(true);
                        subToolbarFlipper.setDisplayedChild(1);
                    }
                }
            }
        } else
        if(id == com.drarano.omna.R.id.imgLullaby)
        {
            // The lullaby panel opens only when a registered handler exists for the current device
            // id. cameraControl is replaced on every tap, including with null.
            if(cameraInfo != null && cameraInfo.currentDevice != null && cameraInfo.currentDevice.deviceId != null)
            {
                cameraControl = HandlerRegistry.getInstance().find(cameraInfo.currentDevice.deviceId);
                if(cameraControl != null)
                {
                    lullabyPanel.bind(cameraInfo, presetIndex);
                    resetToolbarState();
                    cameraIconB.setSelected(false);
                    cameraIconD.setSelected(false);
                    imgPtzPreset.setSelected(false);
                    downArrow.setSelected(false);
                    fisheyeIcon.setSelected(false);
                    imgToolbarFullscreen.setSelected(false);
                    showSubPanel(true);
                    viewFlipper.setDisplayedChild(2);
                }
            }
        } else
        if(id == com.drarano.omna.R.id.imgPtzMode)
        {
            if(cameraIconD.isSelected())
            {
                resetToolbarState();
                scheduleAutoHide();
            } else
            {
                cameraIconB.setSelected(false);
                cameraIconD.setSelected(true);
                imgPtzPreset.setSelected(false);
                downArrow.setSelected(false);
                fisheyeIcon.setSelected(false);
                imgToolbarFullscreen.setSelected(false);
                if(GlobalState.isActive() || dialogOpen)
                {
                    showSubPanel(true);
                    viewFlipper.setDisplayedChild(3);
                    resolutionLayout.setVisibility(8);
                    panelE.setVisibility(0);
                    nightModeLayout.setVisibility(8);
                    bottomBar.setVisibility(8);
                    whiteLightLayout.setVisibility(8);
                } else
                {
                    showSubToolbar(true);
                    subToolbarFlipper.setDisplayedChild(5);
                }
            }
        } else
        if(id == com.drarano.omna.R.id.imgPtzPreset)
        {
            resetToolbarState();
            cameraIconB.setSelected(false);
            cameraIconD.setSelected(false);
            imgPtzPreset.setSelected(true);
            downArrow.setSelected(false);
            fisheyeIcon.setSelected(false);
            imgToolbarFullscreen.setSelected(false);
            // A new adapter is built on each open, so the list reflects the current presets.
            // Choice mode 1 is CHOICE_MODE_SINGLE, and a tap checks only the tapped row.
            presetList = camera.ptzSettings.presets;
            PresetListAdapter presetAdapter = new PresetListAdapter(getActivity(), presetList);
            listView.setAdapter(presetAdapter);
            listView.setChoiceMode(1);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public final void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
                    listView.setItemChecked(position, true);
                }
            });
            showSubPanel(true);
            // Side panel pages are 1 for presets, 2 for lullaby and 3 for the shared option
            // layouts.
            viewFlipper.setDisplayedChild(1);
        } else
        if(id == com.drarano.omna.R.id.imgTalkie)
        {
            if(imgTalkie.isSelected())
            {
                imgTalkie.setSelected(false);
            } else
            {
                imgTalkie.setSelected(true);
            }
            // The talkie state passed on is the icon's selection after the toggle.
            setTalkEnabled(imgTalkie.isSelected());
        } else
        if(id == com.drarano.omna.R.id.imgNightMode)
        {
            if(downArrow.isSelected())
            {
                resetToolbarState();
                scheduleAutoHide();
            } else
            {
                cameraIconB.setSelected(false);
                cameraIconD.setSelected(false);
                imgPtzPreset.setSelected(false);
                downArrow.setSelected(true);
                fisheyeIcon.setSelected(false);
                imgToolbarFullscreen.setSelected(false);
                if(GlobalState.isActive() || dialogOpen)
                {
                    showSubPanel(true);
                    viewFlipper.setDisplayedChild(3);
                    resolutionLayout.setVisibility(8);
                    panelE.setVisibility(8);
                    nightModeLayout.setVisibility(0);
                    bottomBar.setVisibility(8);
                    whiteLightLayout.setVisibility(8);
                } else
                {
                    showSubToolbar(true);
                    subToolbarFlipper.setDisplayedChild(2);
                }
            }
        } else
        if(id == com.drarano.omna.R.id.imgFisheye)
        {
            if(fisheyeIcon.isSelected())
            {
                resetToolbarState();
                scheduleAutoHide();
            } else
            {
                cameraIconB.setSelected(false);
                cameraIconD.setSelected(false);
                imgPtzPreset.setSelected(false);
                downArrow.setSelected(false);
                fisheyeIcon.setSelected(true);
                imgToolbarFullscreen.setSelected(false);
                if(GlobalState.isActive() || dialogOpen)
                {
                    showSubPanel(true);
                    viewFlipper.setDisplayedChild(3);
                    resolutionLayout.setVisibility(8);
                    panelE.setVisibility(8);
                    nightModeLayout.setVisibility(8);
                    bottomBar.setVisibility(0);
                    whiteLightLayout.setVisibility(8);
                } else
                {
                    showSubToolbar(true);
                    subToolbarFlipper.setDisplayedChild(3);
                }
            }
        } else
        if(id == com.drarano.omna.R.id.imgWhiteLight)
        {
            if(imgToolbarFullscreen.isSelected())
            {
                resetToolbarState();
                scheduleAutoHide();
            } else
            {
                cameraIconB.setSelected(false);
                cameraIconD.setSelected(false);
                imgPtzPreset.setSelected(false);
                downArrow.setSelected(false);
                fisheyeIcon.setSelected(false);
                imgToolbarFullscreen.setSelected(true);
                if(GlobalState.isActive() || dialogOpen)
                {
                    showSubPanel(true);
                    viewFlipper.setDisplayedChild(3);
                    resolutionLayout.setVisibility(8);
                    panelE.setVisibility(8);
                    nightModeLayout.setVisibility(8);
                    bottomBar.setVisibility(8);
                    whiteLightLayout.setVisibility(0);
                } else
                {
                    showSubToolbar(true);
                    subToolbarFlipper.setDisplayedChild(4);
                }
            }
        } else
        if(id == com.drarano.omna.R.id.imgFullScreen)
            toggleFullscreen();
        else
        if(id == com.drarano.omna.R.id.imgInfo)
        {
            ConfigManager.setDebugMode(!ConfigManager.isDebugMode());
            toggleInfoPanel();
        } else
        if(id == com.drarano.omna.R.id.imgTips)
            Toast.makeText(getActivity(), com.drarano.omna.R.string.ipcamlivevc_relay_limit, 1).show();
        else
        if(id == com.drarano.omna.R.id.layoutHidePtzPresetList || id == com.drarano.omna.R.id.layoutHideLullaby || id == com.drarano.omna.R.id.layoutHideCommon)
        {
            // Any of the three hide areas closes all panels and restarts auto-hide.
            hideAllPanels();
            scheduleAutoHide();
        } else
        if(id == com.drarano.omna.R.id.btnResolution240)
        {
            setResolution(DeviceSpec.CameraEvent.P240);
        } else
        if(id == com.drarano.omna.R.id.btnResolution480)
        {
            setResolution(DeviceSpec.CameraEvent.P480);
        } else
        if(id == com.drarano.omna.R.id.btnResolution720)
        {
            setResolution(DeviceSpec.CameraEvent.P720);
        } else
        if(id == com.drarano.omna.R.id.btnResolution1080)
        {
            setResolution(DeviceSpec.CameraEvent.P1080);
        } else
        if(id == com.drarano.omna.R.id.btnPtzmodeGesture)
        {
            // commit() writes synchronously, so the stored "arrowmode" value is in place before
            // the buttons are refreshed.
            prefs.edit().putBoolean("arrowmode", false).commit();
            updatePtzModeButtons();
            setControlPanelVisible(false);
            camPlayer.enableGestureMode();
            hideAllPanels();
            scheduleAutoHide();
        } else
        if(id == com.drarano.omna.R.id.btnPtzmodeArrow)
        {
            prefs.edit().putBoolean("arrowmode", true).commit();
            updatePtzModeButtons();
            setControlPanelVisible(true);
            camPlayer.enableArrowMode();
            hideAllPanels();
            scheduleAutoHide();
        } else
        if(id == com.drarano.omna.R.id.btnNightmodeAuto)
        {
            // Night mode codes are 3 for auto, 1 for on and 2 for off. White light below uses the
            // same codes.
            setNightMode(3);
        } else
        if(id == com.drarano.omna.R.id.btnNightmodeOn)
        {
            setNightMode(1);
        } else
        if(id == com.drarano.omna.R.id.btnNightmodeOff)
        {
            setNightMode(2);
        } else
        if(id == com.drarano.omna.R.id.btnWhitelightAuto)
        {
            setWhiteLight(3);
        } else
        if(id == com.drarano.omna.R.id.btnWhitelightOn)
        {
            setWhiteLight(1);
        } else
        if(id == com.drarano.omna.R.id.btnWhitelightOff)
        {
            setWhiteLight(2);
        } else
        if(id == com.drarano.omna.R.id.btnFisheye1o)
        {
            setViewMode(1);
        } else
        if(id == com.drarano.omna.R.id.btnFisheye1r)
        {
            setViewMode(2);
        } else
        if(id == com.drarano.omna.R.id.btnFisheye2p)
        {
            // The same button picks view mode 6 when playbackState.quality is 1, and 3 otherwise.
            if(playbackState.quality == 1)
                setViewMode(6);
            else
                setViewMode(3);
        } else
        if(id == com.drarano.omna.R.id.btnFisheye1o3r)
        {
            setViewMode(4);
        } else
        if(id == com.drarano.omna.R.id.btnFisheye4r)
        {
            setViewMode(5);
        } else
        if(id == com.drarano.omna.R.id.imgRegister)
        {
            super.putActivityValue("id_binddevice", null);
        } else
        if(id == com.drarano.omna.R.id.btnPtzUpleft)
        {
            performPtzAction(WirelessController.PtzDirection.UP_LEFT);
        } else
        if(id == com.drarano.omna.R.id.btnPtzUp)
        {
            performPtzAction(WirelessController.PtzDirection.UP);
        } else
        if(id == com.drarano.omna.R.id.btnPtzUpright)
        {
            performPtzAction(WirelessController.PtzDirection.UP_RIGHT);
        } else
        if(id == com.drarano.omna.R.id.btnPtzLeft)
        {
            performPtzAction(WirelessController.PtzDirection.LEFT);
        } else
        if(id == com.drarano.omna.R.id.btnPtzHome)
        {
            performPtzAction(WirelessController.PtzDirection.HOME);
        } else
        if(id == com.drarano.omna.R.id.btnPtzRight)
        {
            performPtzAction(WirelessController.PtzDirection.RIGHT);
        } else
        if(id == com.drarano.omna.R.id.btnPtzDownleft)
        {
            performPtzAction(WirelessController.PtzDirection.DOWN_LEFT);
        } else
        if(id == com.drarano.omna.R.id.btnPtzDown)
        {
            performPtzAction(WirelessController.PtzDirection.DOWN);
        } else
        if(id == com.drarano.omna.R.id.btnPtzDownright)
        {
            performPtzAction(WirelessController.PtzDirection.DOWN_RIGHT);
        } else
        if(id == com.drarano.omna.R.id.menu)
        {
            // The preset tutorial opens once, on the first menu tap for a camera that supports
            // presets. The flag is committed before leaving so the tutorial never repeats. The
            // player is paused and marked detached before the next screen takes over.
            if(camControls.presetSupported && !prefs.getBoolean("tutorPRESET", false))
            {
                prefs.edit().putBoolean("tutorPRESET", true).commit();
                pausePlayer(false);
                attached = false;
                ConfigHolder config = new ConfigHolder();
                config.pendingListener = new ViewUpdater();
                super.putActivityValue("TutorialLiveviewFragment", config);
            }
            // The slider is treated as open when VISIBLE (0). Closing it turns the curved line on,
            // and the line is cleared when the curve animation ends. INVISIBLE (4) keeps its
            // layout space.
            if(sliderBar.getVisibility() == 0)
            {
                coverView.setShowCuvredLine(true);
                showCuvedPanel(false);
                sliderBar.setVisibility(4);
                sliderBar.collapse();
            } else
            {
                showCuvedPanel(true);
                sliderBar.setVisibility(0);
            }
        } else
        if(id == com.drarano.omna.R.id.BtnSnapshot || id == com.drarano.omna.R.id.BtnSnapshotLand)
        {
            if(DeviceUtils.checkPermission(getActivity(), requestCode, "android.permission.WRITE_EXTERNAL_STORAGE"))
                takeSnapshot();
        } else
        if(id == com.drarano.omna.R.id.BtnRecording || id == com.drarano.omna.R.id.BtnRecordingLand)
        {
            if(isRecording)
            {
                stopRecord();
            } else
            {
                try
                {
                    // Two recording paths. When cameraInfo.refreshing is set, the RTSP client
                    // writes an mp4 directly. Otherwise raw audio goes through the audio player
                    // and video goes through the media view's recorder.
                    if(cameraInfo.refreshing)
                    {
                        // The name is computed once, so the recorder path and outputFile use the
                        // same timestamp.
                        String timestamp = createRecordFileName();
                        rtspClient.startRecordingToFile(camIndex, ensureRecordDir() + "/" + timestamp + ".mp4");
                        outputFile = ensureRecordDir() + "/" + timestamp + ".mp4";
                    } else
                    {
                        putValue("id_camera_recording", (Object)"true");
                        // Open the raw audio file that the audio player writes while recording.
                        PlayerController recorder = audioPlayer;
                        String recordDir = ensureRecordDir();
                        // The audio flag is set before the streams are opened. If opening fails,
                        // closeRecording runs and the video recorder still starts below.
                        recorder.recordingAudio = true;
                        try
                        {
                            recorder.recordDir = recordDir;
                            recorder.rawAudioPath = recordDir + "/audio.raw";
                            // An existing stream is reused, so a second start does not reopen or
                            // truncate the raw audio file.
                            if(recorder.fileOutput == null)
                                recorder.fileOutput = new FileOutputStream(recorder.rawAudioPath);
                            if(recorder.bufferedOutput == null)
                                recorder.bufferedOutput = new BufferedOutputStream(recorder.fileOutput);
                        } catch(Exception exception)
                        {
                            recorder.closeRecording();
                        }
                        // Start the video recorder of the media view, named by the start time.
                        MediaView videoView = mediaView;
                        videoView.recordDir = ensureRecordDir();
                        videoView.recording = true;
                        Date date = new Date();
                        // The file is named by wall-clock time, for example "14_05_09". Two
                        // recordings started in the same second get the same name.
                        String startTime = new SimpleDateFormat("HH_mm_ss").format(date);
                        videoView.recorder.outputDir = videoView.recordDir;
                        videoView.recorder.fileName = startTime;
                        videoView.recorder.callback = new MediaView$3(videoView);
                        videoView.recorder.setRecording(videoView.recording);
                        mediaView.setOnRecListener(new MediaView.RecListener() {

                            @Override
                            public final void getRecTime(int showTime, boolean state) {
                                // showTime is in seconds and is stored in milliseconds, so 5
                                // becomes 5000. It overwrites the count kept by the one-second
                                // timer. A true state ends the recording from here.
                                elapsedTime = ((long)showTime) * 1000L;
                                if (!mediaView.recording)
                                    blinkAnimator.cancel();
                                if (blinkAnimator != null && !blinkAnimator.isRunning())
                                    blinkAnimator.start();
                                if (state) {
                                    stopRecord();
                                }
                            }
                        });
                        // The audio format is copied at start. Until a recording starts, the
                        // defaults are 44100 Hz, 16 bit and mono.
                        audioSampleRate = audioPlayer.audioFormat.sampleRate;
                        audioBitDepth = audioPlayer.audioFormat.bitDepth;
                        audioChannels = audioPlayer.audioFormat.channels;
                    }
                    // This is reached only if the chosen path did not throw. An earlier exception
                    // leaves isRecording false and the buttons unchanged, and it is only logged.
                    btnRecordSmall.setBackgroundResource(com.drarano.omna.R.drawable.liveview_main_recording_stop);
                    bottomButtonB.setBackgroundResource(com.drarano.omna.R.drawable.liveview_main_recording_stop);
                    isRecording = true;
                    elapsedTime = 0L;
                    RelativeLayout.LayoutParams layoutparams;
                    if(GlobalState.isActive() || dialogOpen)
                    {
                        if(isRecording)
                        {
                            // Rule 14 is CENTER_HORIZONTAL and rule 11 is ALIGN_PARENT_RIGHT. The
                            // bar sits at the right in landscape or while a dialog is open, and is
                            // centred otherwise. Each branch removes the opposite rule so the two
                            // never combine. setLayoutParams applies the change.
                            layoutparams = (RelativeLayout.LayoutParams)bottomBarC.getLayoutParams();
                            if(landscape)
                            {
                                layoutparams.removeRule(14);
                                layoutparams.addRule(11);
                            } else
                            if(dialogOpen)
                            {
                                layoutparams.removeRule(14);
                                layoutparams.addRule(11);
                            } else
                            {
                                layoutparams.removeRule(11);
                                layoutparams.addRule(14);
                            }
                            bottomBarC.setLayoutParams(layoutparams);
                        }
                    }
                    resetToolbarState();
                    scheduleAutoHide();
                    // The other toolbar controls stay disabled while recording.
                    setControlsEnabled(false);
                    bottomBarC.setVisibility(0);
                    // timeText pulses from alpha 1 to 0.3 and back over 1.5 s. A repeat count of
                    // -1 is INFINITE, so it runs until cancelled.
                    blinkAnimator = ObjectAnimator.ofFloat(timeText, "alpha", new float[] {1.0F, 0.3F, 1.0F});
                    blinkAnimator.setRepeatCount(-1);
                    blinkAnimator.setInterpolator(new AccelerateInterpolator());
                    blinkAnimator.setDuration(1500L);
                    blinkAnimator.start();
                    // 0x7fffffff ms is about 24.8 days, so the timer never finishes during a
                    // normal recording. It only adds 1000 ms to elapsedTime each second, and it
                    // replaces whatever autoHideTimer held before.
                    long timers = 0x7fffffffL;
                    autoHideTimer = new CountDownTimer(timers, 1000L) {
                        @Override
                        public final void onFinish() {
                        }

                        @Override
                        public final void onTick(long time) {
                            elapsedTime = elapsedTime + 1000L;
                        }
                    }.start();
                } catch(Exception exception)
                {
                    Logger.error(TAG, "startRecord", "startRecord Exception");
                }
            }
        } else
        if(id == com.drarano.omna.R.id.video)
        {
            // Before leaving for playback, the player is paused, the fragment is marked detached
            // and it is removed as a renderer listener, so it gets no frames while away. The
            // holder carries presetInfo and a new ViewUpdater to the next screen.
            pausePlayer(false);
            attached = false;
            ConfigHolder config = new ConfigHolder();
            config.connection = presetInfo;
            config.pendingListener = new ViewUpdater();
            if(cameraInfo.renderer != null)
                cameraInfo.renderer.removeListener(this);
            super.putActivityValue("PlaybackMain", config);
        } else
        if(id == com.drarano.omna.R.id.camera_setting)
        {
            // Settings open only when presetInfo is set. Otherwise the tap does nothing.
            if(presetInfo != null)
            {
                pausePlayer(false);
                attached = false;
                ConfigHolder config = new ConfigHolder();
                config.connection = presetInfo;
                config.pendingListener = new ViewUpdater();
                if(cameraInfo.renderer != null)
                    cameraInfo.renderer.removeListener(this);
                super.putActivityValue("device_setting", config);
            }
        } else
        if(id == com.drarano.omna.R.id.listenOn)
        {
            // The listen buttons swap places: only the one for the opposite action stays visible.
            setListenEnabled(true);
            listenOnButton.setVisibility(4);
            listenOffButton.setVisibility(0);
        } else
        if(id == com.drarano.omna.R.id.listenOff)
        {
            setListenEnabled(false);
            listenOnButton.setVisibility(0);
            listenOffButton.setVisibility(4);
        } else
        if(id == com.drarano.omna.R.id.talkOn)
        {
            // Tapping talkOn turns talking off and shows talkOff, and talkOff does the reverse.
            // talkEnabled mirrors the value passed in.
            setTalkEnabled(false);
            talkEnabled = false;
            tabButtonC.setVisibility(4);
            tabButtonD.setVisibility(0);
        } else
        if(id == com.drarano.omna.R.id.talkOff)
        {
            setTalkEnabled(true);
            talkEnabled = true;
            tabButtonC.setVisibility(0);
            tabButtonD.setVisibility(4);
        }
    }

    static String TAG = "CamLiveview";

    protected ImageView cameraIconB;
    protected ImageView cameraIconD;
    protected ImageView imgPtzPreset;
    protected ImageView imgTalkie;
    protected ImageView downArrow;
    protected ImageView fisheyeIcon;
    protected ImageView imgToolbarFullscreen;
    protected TextView countDownText;
    
    protected ImageButton resolution240Button;
    protected ImageButton resolution480Button;
    
    protected ImageButton resolution720Button;
    protected ImageButton resolution1080Button;
    protected ImageButton ptzArrowButton;
    protected ImageButton nightModeAutoButton;
    protected ImageButton nightModeOnButton;
    protected ImageButton nightModeOffButton;
    protected ImageButton whiteLightAutoButton;
    protected ImageButton whiteLightOnButton;
    protected ImageButton whiteLightOffButton;
    protected SharedPreferences prefs;
    protected PlayerController audioPlayer;

    protected CameraManager cameraControl;
    protected List<PtzPreset> presetList;
    protected int presetIndex;
    protected DeviceInfo camera;
    protected PlaybackState playbackState;
    protected DeviceSpec.CameraSettings camControls;
    protected SolsalixCamPlayer camPlayer;
    
    protected Button bottomButtonB;
    protected Button listenOnButton;
    protected Button listenOffButton;
    protected Button tabButtonC;
    protected Button tabButtonD;
    RtspManager rtspClient;
    protected LinearLayout bottomBarC;
    protected TextView timeText;
    protected CuvedSilderView sliderBar;
    protected Button btnRecordSmall;
    protected CoverView coverView;
    protected LinearLayout whiteLightLayout;

    /**
     * Request code passed to the storage permission check before a snapshot.
     */
    private int requestCode = 10012;
    private SyncRequest presetInfo;

    protected ObjectAnimator blinkAnimator;
    protected CountDownTimer autoHideTimer;
    protected ViewFlipper viewFlipper;
    protected ViewFlipper subToolbarFlipper;
    protected RelativeLayout middleLayout;
    protected RelativeLayout bottomLayout;
    protected ListView listView;
    protected LinearLayout resolutionLayout;
    protected LinearLayout panelE;
    protected LinearLayout nightModeLayout;


    protected LinearLayout bottomBar;

    protected LullabyPanel lullabyPanel = null;

    protected boolean talkEnabled = false;
    protected boolean soundOn = false;
    protected boolean landscape = false;
    protected boolean dialogOpen = false;
    protected MediaView mediaView;
    protected boolean attached = true;

    /**
     * Passed as the first argument when recording through the RTSP client. It starts at -1.
     */
    int camIndex = -1;

    protected boolean isRecording = false;
    protected GlobalState cameraInfo;
    protected long elapsedTime = 0L;
    private String outputFile = "";
    private int audioSampleRate = 44100;
    private int audioBitDepth = 16;
    private int audioChannels = 1;
}
