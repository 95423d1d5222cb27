package com.solsalix.unify.fragment.camLiveView.liveview;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.drarano.Decoder.Video.DecoderFactory;
import com.drarano.audio.buffer.AudioFeed;
import com.drarano.input.TouchHandler;
import com.drarano.connection.PlayerController;
import com.drarano.framework.log.Logger;
import com.drarano.framework.http.JsonConverter;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.media.ui.DisplayConfig;
import com.drarano.media.ui.MediaView;
import com.drarano.solsalix.core.CameraQuality;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.recordLib.AacEncoder;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.solsalix.stream.RtspSessionController;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.SolsalixCamPlayer;
import com.drarano.omna.R;
import com.drarano.sw1.utils.aacc;
import com.drarano.sw1.utils.hhaa;
import com.solsalix.player.PlayerListener;
import com.solsalix.sa.saObj;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")

public class CamLiveViewFragment extends FragmentBaseEx implements
        View.OnClickListener, AudioFeed.FeedListener, EventListener2,
        TunnelListener, DeviceManager.DeviceListener,
        SolsalixCamPlayer.ViewCallback, PlayerListener {
    static String TAG = "CamLiveview";

    protected static final class CountDownState {

        public static final int HIDDEN;
        public static final int SHOWN;
        private static final int[] STATES;

        static {
            HIDDEN = 1;
            SHOWN = 2;
            int[] values = {HIDDEN, SHOWN};
            STATES = values;
        }

        protected CountDownState() {
        }

        public static int[] getStates() {
            // A copy is returned so callers cannot change the shared state table.
            return STATES.clone();
        }
    }

    protected static final class CountDownHandler extends Handler {

        /**
         * A weak reference lets a message still in the queue avoid keeping the fragment alive.
         * Once the fragment is collected, the message is ignored.
         */
        private final WeakReference<CamLiveViewFragment> activityRef;

        public CountDownHandler(CamLiveViewFragment myFragment) {
            activityRef = new WeakReference<CamLiveViewFragment>(myFragment);
        }

        @Override
        public final void handleMessage(Message message) {
            try {
                CamLiveViewFragment myFragment = activityRef.get();
                if (myFragment != null) {
                    // message.what indexes into the count-down states
                    int state = CountDownState.getStates()[message.what];
                    // what=0 maps to HIDDEN and what=1 maps to SHOWN. Any other value falls
                    // outside the array, throws, and is caught and logged below.
                    if (state == CountDownState.SHOWN) {
                    } else if (state == CountDownState.HIDDEN) {
                        myFragment.countdownPanel.setVisibility(View.INVISIBLE);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(CamLiveViewFragment.TAG, "mCountDownHandler", "Exception: " + e.getMessage());
            }
            // The superclass handler runs even when the lookup above threw.
            super.handleMessage(message);
        }

    }

    private final class WaitTimeoutListener implements DialogActions.Action {

        @Override
        public final void run2() {
            // what=0 is posted, so the timeout is handled on messageHandler's thread rather than
            // in the dialog callback.
            messageHandler.sendMessage(messageHandler.obtainMessage(0, EventType.WaitView_Timeout));
        }

    }

    protected DeviceInfo camera;
    protected GlobalState cameraInfo;
    protected SolsalixCamPlayer camPlayer;

    protected ImageView recordIcon;
    protected boolean isRecording = false;
    protected long elapsedTime = 0L;
    protected LinearLayout bottomBarC;
    protected ImageView imgTalkie;
    protected ImageButton nightModeAutoButton;
    protected ImageButton nightModeOnButton;
    protected ImageButton whiteLightOffButton;
    ArrayList<CameraQuality> deviceList;
    protected ImageButton fisheye1oButton;


    protected MediaView mediaView;
    protected ImageView imgPtzPreset;
    protected ImageButton ptzGestureButton;
    protected ImageButton imgRecordButton;
    protected ViewFlipper viewFlipper;

    private NotificationManager notificationManager;

    private String h264File = "";
    private String rawAudioFile = "";
    private String wavFile = "";
    private String aacFile = "";
    private String videoMp4File = "";
    private String outputFile = "";
    /**
     * These are only defaults; breakRecord replaces them with the media view's resolution.
     */
    private int videoWidth = 320;
    private int videoHeight = 480;
    /**
     * The defaults describe 44.1 kHz 16-bit mono PCM. The same values feed the WAV header and the
     * encoders.
     */
    private int audioSampleRate = 44100;
    private int audioBitDepth = 16;
    private int audioChannels = 1;

    public final void startLiveStream() {
        DisplayConfig myInfo = new DisplayConfig();
        // Channel 8 uses MediaCodec decoding with codecType 8. Every other channel uses MJPEG with
        // codecType 9.
        if (RtspSessionController.getInstance().currentStream.channel == 8) {
            myInfo.decoderType = DecoderFactory.DecoderType.MEDIA_CODEC;
            myInfo.codecType = 8;
        } else {
            myInfo.decoderType = DecoderFactory.DecoderType.MJPEG;
            myInfo.codecType = 9;
        }
        myInfo.rotationMode = DisplayConfig.RotationMode.ROTATE_180;
        myInfo.volumeLevel = RtspSessionController.getInstance().currentStream.volumeLevel;
        myInfo.brightnessLevel = RtspSessionController.getInstance().currentStream.brightnessLevel;
        this.camPlayer.setDevice(camera);
        SolsalixCamPlayer myPlayer = this.camPlayer;
        InputStream input = RtspSessionController.getInstance().session.inputStream;
        OutputStream output = RtspSessionController.getInstance().session.outputStream;
        // The view is configured, the touch handler is wired with zoom reset to 1.0, and the
        // listener is set, all before start(), so they are in place when playback begins.
        myPlayer.playerView.configure(myInfo);
        myPlayer.touchHandler = new TouchHandler();
        myPlayer.touchHandler.mediaView = myPlayer.playerView;
        myPlayer.touchHandler.camera = myPlayer.camera;
        myPlayer.camera.zoomLevel = 1.0;
        myPlayer.touchHandler.attach(myPlayer.context);
        myPlayer.playerView.setListener(myPlayer.new PlayerEventListener());
        myPlayer.playerView.start(input, output);
    }

    protected final MessageHandler messageHandler;

    /**
     * Crops the bitmap to a centred square and masks it into a circle with a grey outline.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float circleRadius;
        Rect src;
        float dst_left;
        int new_square_length;
        float dst_right;
        float dst_bottom;
        if (width <= height) {
            new_square_length = width;
            circleRadius = (float) (width / 2);
            dst_left = 0.0f;
            dst_right = (float) width;
            dst_bottom = (float) width;
            int left = 0;
            src = new Rect(left, 0, (int) dst_right, (int) dst_bottom);
        } else {
            new_square_length = height;
            circleRadius = (float) (height / 2);
            // With integer halves, 201x100 gives src 50..151, so 101 source columns are scaled
            // into a 100-pixel square.
            dst_left = (float) ((width - height) / 2);
            dst_right = (float) (width - ((width - height) / 2));
            dst_bottom = (float) height;
            src = new Rect((int) dst_left, 0, (int) dst_right, (int) dst_bottom);
        }

        // A 4444 config keeps an alpha channel, so the corners outside the circle stay
        // transparent.
        Bitmap output = Bitmap.createBitmap(new_square_length, new_square_length, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();

        Rect dst = new Rect(0, 0, (int) dst_bottom, (int) dst_bottom);
        RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
        paint.setColor(0xff424242);

        // A corner radius of half the side draws a full circle. SRC_IN then keeps bitmap pixels
        // only inside it.
        canvas.drawRoundRect(rectF, circleRadius, circleRadius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);

        Paint paint3 = new Paint();
        paint3.setColor(Color.GRAY);
        paint3.setStrokeWidth(4);
        paint3.setAntiAlias(true);
        paint3.setStyle(Paint.Style.STROKE);
        // A 4-pixel stroke centred at radius-2 spans from radius-4 to radius, so the outline ends
        // exactly at the bitmap edge.
        canvas.drawCircle((float) (new_square_length / 2), (float) (new_square_length / 2), (float) ((new_square_length / 2) - 2), paint3);

        return output;
    }

    protected ImageView downArrow;

    protected ObjectAnimator blinkAnimator;
    protected CountDownTimer autoHideTimer;

    protected PlayerController audioPlayer;

    protected LinearLayout babycamStatusLayout;
    protected boolean babyDetectionOn = false;
    protected ListView listView;


    saObj saClient = new saObj();

    @Override
    public final void onDeviceResponse(DeviceSession session, String uid, DeviceSession.EventType eventType, Object rsp, boolean isHardwareClose) {
        String output = "Dev id = " + uid + ", Type = " + eventType.name();
        Logger.info(this.TAG, "onDevRsp", output);
        HashMap<String, Object> rspOb = null;
        switch (eventType) {
            case TYPE_DATA_RSP:
                if (rsp instanceof HashMap) {
                    rspOb = (HashMap<String, Object>) rsp;
                }
                if (rspOb != null) {
                    if (rspOb.get("code") != null && (Integer) rspOb.get("code") != 0) {
                        int code = (Integer) rspOb.get("code");
                        output = "command = " + rspOb.get("command") + ", code = " + code;
                        Logger.error(this.TAG, "onDevRsp", output);
                        String cmd = (String) rspOb.get("command");
                        if (cmd.compareToIgnoreCase("start_viewing") == 0) {
                            // A start_viewing error is reported with what=0, while a conn_init
                            // error carries the device code in what.
                            this.messageHandler.sendMessage(this.messageHandler.obtainMessage(0, EventType.Stream_Video_Error));

                        } else if (cmd.compareToIgnoreCase("conn_init") == 0) {
                            this.messageHandler.sendMessage(this.messageHandler.obtainMessage(code, EventType.Tunnel_Establish_Fail));
                        }
                    } else {
                        String cmd = (String) rspOb.get("command");
                        if (cmd.compareToIgnoreCase("start_viewing") == 0) {
                            Logger.info(this.TAG, "onDevRsp.start_viewing rsp=", ((HashMap)rspOb).toString());
                            String url = (String) rspOb.get("channel_url");
                            // The channel URL from the start_viewing reply is handed to the
                            // player.
                            this.camPlayer.setDevice(camera);
                            this.camPlayer.startChannel(url);
                        } else if (cmd.compareToIgnoreCase("get_setting") == 0) {
                            Logger.info(this.TAG, "onDevRsp.get_setting rsp=", ((HashMap)rspOb).toString());
                            List<HashMap<String, Object>> setList = (List<HashMap<String, Object>>) rspOb.get("setting");
                            if (setList != null) {
                                for (int i = 0; i < setList.size(); i++) {
                                    HashMap<String, Object> setInfo = setList.get(i);
                                    int type = (Integer) setInfo.get("type");
                                    HashMap<String, Object> metadata = setInfo.get("metadata") == null ? null : (HashMap<String, Object>) setInfo.get("metadata");
                                    // A setting without metadata ends the whole method, so later
                                    // entries in the list are not processed.
                                    if (metadata == null) {
                                        return;
                                    }
                                    switch (type) {
                                        // video profile list
                                        case 39:
                                            this.deviceList = parseVideoProfiles(metadata.get("value"));
                                            applySettings();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        } else if (cmd.compareToIgnoreCase("set_setting") == 0) {
                            Logger.info(this.TAG, "onDevRsp.set_setting rsp=", ((HashMap)rspOb).toString());
                        } else if (cmd.compareToIgnoreCase("get_status") == 0) {
                            Logger.info(this.TAG, "onDevRsp.get_status rsp=", ((HashMap)rspOb).toString());
                        } else {
                            // Replies with sa_cmd equal to 1 are forwarded to saClient as JSON
                            // along with the string's length.
                            Object sa_cmd = rspOb.get("sa_cmd");
                            if (sa_cmd != null && (Integer)sa_cmd == 1 && saClient != null) {
                                String rsp2 = JsonConverter.toJson((HashMap<String, Object>)rspOb).toString();
                                Logger.info(this.TAG, "saTest", "onDevRsp.sa_cmd rsp=" + rsp2);
                                int err = saClient.sa_recv_command(rsp2, rsp2.length());
                                Logger.info(this.TAG, "saTest", "sa_recv_command err=" + err);
                            }
                        }
                    }
                }
                break;
            case TYPE_DEV_DISCONNECT:
                break;
            default:
                break;
        }

    }

    /**
     * Returns null for null input. Each profile needs "idx" and a metadata map with all six
     * integer keys, because unboxing a missing key throws.
     */
    private static ArrayList<CameraQuality> parseVideoProfiles(Object myJson) {
        if (myJson == null) {
            return null;
        }
        ArrayList<CameraQuality> qualityList = new ArrayList<CameraQuality>();
        ArrayList<HashMap<String, Object>> videoProfiles = (ArrayList<HashMap<String, Object>>) myJson;
        for (HashMap<String, Object> profile : videoProfiles) {
            HashMap<String, Object> metadata = (HashMap<String, Object>) profile.get("metadata");
            CameraQuality deviceQuality = new CameraQuality();
            deviceQuality.index = (Integer) profile.get("idx");
            deviceQuality.bitrate = (Integer) metadata.get("bitrate");
            deviceQuality.fps = (Integer) metadata.get("fps");
            deviceQuality.gop = (Integer) metadata.get("gop");
            deviceQuality.ratio = (Integer) metadata.get("ratio");
            deviceQuality.resolution = (Integer) metadata.get("resolution");
            deviceQuality.vbr = (Integer) metadata.get("vbr");
            qualityList.add(deviceQuality);
        }
        return qualityList;
    }

    private final void breakRecord() {
        try {
            // While refreshing, stopRecord handles the stop instead of the conversion below.
            if (cameraInfo.refreshing) {
                stopRecord();
            } else {
                isRecording = false;
                putValue("id_camera_recording", (Object) "false");
                if (babyDetectionOn) {
                    babycamStatusLayout.setVisibility(View.VISIBLE);
                }
                // audioPlayer must be non-null here and is cleared afterwards, so a second call
                // before a new recording starts throws and only reaches the outer catch.
                audioPlayer.recordingAudio = false;
                audioPlayer.closeRecording();
                audioPlayer = null;

                setControlsEnabled(true);
                bottomBarC.setVisibility(View.INVISIBLE);
                recordIcon.setBackgroundResource(R.drawable.liveview_main_recording);
                if (blinkAnimator != null) {
                    blinkAnimator.cancel();
                    blinkAnimator = null;
                }
                if (autoHideTimer != null) {
                    autoHideTimer.cancel();
                    autoHideTimer = null;
                }

                // Example: directory /d and name rec1 give /d/rec1.h264, /d/audio.raw,
                // /d/audio.wav, /d/audio.aac, /d/video.mp4 and the result /d/rec1.mp4. The
                // intermediate names are fixed, so one recording per directory can be processed at
                // a time.
                String stringPath = ensureRecordDir();
                String stringName = mediaView.getRecordName();
                videoWidth = mediaView.getResW();
                videoHeight = mediaView.getResH();
                h264File = stringPath + "/" + stringName + ".h264";
                rawAudioFile = stringPath + "/audio.raw";
                wavFile = stringPath + "/audio.wav";
                aacFile = stringPath + "/audio.aac";
                videoMp4File = stringPath + "/video.mp4";
                outputFile = stringPath + "/" + stringName + ".mp4";

                boolean isRawAudioExist = new File(rawAudioFile).exists();

                // Without raw audio nothing is muxed, and the intermediates are removed.
                if (!isRawAudioExist) {
                    Logger.info(this.TAG, "breakRecord", "audio raw file not found");
                    deleteTempFiles();
                    return;
                }

                // wrap the raw PCM capture into a WAV file, then drop the raw file
                try {
                    File rawFile = new File(rawAudioFile);
                    if (rawFile.exists()) {
                        File wave = new File(wavFile);
                        // A stale WAV from an earlier run is removed first so the conversion
                        // writes a fresh file.
                        if (wave.exists())
                            wave.delete();
                        AacEncoder cls = new AacEncoder(audioSampleRate, audioBitDepth, audioChannels);
                        cls.convertToWaveFile(rawFile, wave);
                        // BR is computed as a long: 44100 * 1 * 16 = 705600 with the defaults.
                        Logger.info(this.TAG, "convertToWaveFile", "TIME=" + elapsedTime + ", SR=" + audioSampleRate
                                + ", BR=" + (long) audioSampleRate * audioChannels * audioBitDepth + ", CH=" + audioChannels);
                    } else {
                        Logger.info(this.TAG, "convertToWaveFile", "convertFile in " + rawAudioFile + " not exist");
                    }
                } catch (Exception e) {
                    Logger.info(this.TAG, "convertToWaveFile", "convertToWaveFile Exception");
                    e.printStackTrace();
                } finally {
                    // The raw capture is deleted even when the WAV conversion failed.
                    try {
                        File file = new File(rawAudioFile);
                        if (file.exists())
                            file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // new Handler() binds to the calling thread's looper, so breakRecord must run on a
                // thread that has one.
                Handler handler = new Handler();
                // The delayed task and its nested tasks read h264File, aacFile, videoMp4File,
                // outputFile and elapsedTime when they run, not when they were posted. These
                // fields must stay unchanged until the muxing finishes, or the tasks will use
                // another recording's paths.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        final long value = audioSampleRate;
                        // With the defaults this is 44100 * 16 * 1 = 705600. It is passed as the
                        // encoder's bit-rate argument.
                        final long value2 = audioSampleRate * audioBitDepth * audioChannels;
                        final int sampleSize = audioChannels;
                        final int fw = videoWidth;
                        final int fh = videoHeight;
                        final int wavFileMinSize = 50;
                        final File wavAudio = new File(wavFile);

                        String stringBuffer = "audio len=" + wavAudio.length();

                        Logger.info(CamLiveViewFragment.this.TAG, "breakRecord", "Time=" + elapsedTime + " SR=" + value + " BR=" + value2 +
                                " CH=" + sampleSize + " FW=" + fw + " FH=" + fh + " WAV Len=" + stringBuffer);

                        final String output = new String(outputFile);
                        final String vFile = h264File;
                        final String aFile = aacFile;
                        final String vvFile = wavFile;
                        final String oFile = output;
                        // do task in background
                        (new Thread(new Runnable() {
                            public void run() {
                                int finalRst = -1;
                                if (wavAudio == null) {
                                    finalRst = -1;
                                } else if (wavAudio != null && wavAudio.length() < wavFileMinSize) {
                                    finalRst = -1;
                                } else {
                                    // On API 24 and above, the AAC is encoded here and a
                                    // video-only video.mp4 is built. The result is 1 only when
                                    // both files exist and the mux returned 0. Below API 24, the
                                    // return value of convertWavToAac decides the outcome.
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        AacEncoder aacEncoder = new AacEncoder((int) value, (int) value2, sampleSize);
                                        aacEncoder.encodeAac(wavAudio, aacFile);
                                        File f = new File(aacFile);
                                        int err2 = combineToMp4(h264File, "", videoMp4File, fw, fh, (int) elapsedTime);
                                        File f3 = new File(videoMp4File);
                                        if (f.exists() && f3.exists() && err2 == 0) {
                                            finalRst = 1;
                                        } else {
                                            finalRst = -1;
                                        }

                                    } else {
                                        finalRst = convertWavToAac(vvFile, aacFile, (int) value, (int) value2, sampleSize);
                                    }
                                }

                                // Only the results 0, -1 and 1 reach the main-thread step. Any
                                // other value returned by convertWavToAac goes straight to
                                // onRecordFailed.
                                if (finalRst == 0 || finalRst == -1 || finalRst == 1) {
                                    final int vvv = finalRst;
                                    // Wrap UI tasks in this block
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        public void run() {
                                            int rruu = -1;
                                            // 0 muxes the H.264 with the AAC file, -1 muxes the
                                            // video alone so missing audio does not lose the clip,
                                            // and 1 merges the AAC into the already-built
                                            // video.mp4.
                                            if (vvv == 0) {
                                                rruu = combineToMp4(vFile, aFile, oFile, fw, fh, (int) elapsedTime);
                                            } else if (vvv == -1) {
                                                rruu = combineToMp4(vFile, "", oFile, fw, fh, (int) elapsedTime);
                                            } else if (vvv == 1) {
                                                new AacEncoder((int) value, (int) value2, sampleSize);
                                                rruu = AacEncoder.mergeAudioTracks(videoMp4File, aFile, oFile);
                                            }

                                            // Only a mux result of 0 counts as success. The
                                            // notification and toast appear only while the
                                            // fragment is attached, because getString needs an
                                            // activity.
                                            if (rruu == 0) {
                                                deleteTempFiles();
                                                if (getActivity() != null) {
                                                    showRecordNotification();
                                                    String msg = getString(R.string.RECORDING_SUCCESS_MSG) + " : " + outputFile;
                                                    showToast(msg);
                                                }
                                            } else {
                                                onRecordFailed();
                                            }
                                        }
                                    }, 100);
                                } else {
                                    onRecordFailed();
                                }
                            }
                        })).start();
                    }
                }, 1500);
            }
        } catch (Exception e) {
            Logger.error(this.TAG, "breakRecord", "breakRecord Exception");
            e.printStackTrace();
        }
    }

    /**
     * The final outputFile is kept and only the intermediates are removed.
     */
    final void deleteTempFiles() {
        deleteFile(h264File);
        deleteFile(rawAudioFile);
        deleteFile(wavFile);
        deleteFile(aacFile);
        deleteFile(videoMp4File);
    }

    /**
     * Delete failures are only logged and never stop the caller.
     */
    private static void deleteFile(String path) {
        try {
            File file = new File(path);
            if (file.exists())
                file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The trailing 1 is the value logged as "adts". The result is returned unchanged, and callers
     * treat 0 as success.
     */
    static int convertWavToAac(String wavFile, String aacFile, int sampleRate, int bitRate, int channels) {
        aacc cls = new aacc();
        Logger.info(TAG, "wav2aac", "start toAac");
        int result = cls.dgOn7vEA(wavFile, aacFile, sampleRate, bitRate, channels, 1);
        Logger.info(TAG, "wav2aac", "end toAac result=" + result);
        String output = new StringBuffer().append("wav2aac => ").append("wav=").append(wavFile).append(",aac=").append(aacFile).append(",sr=").append(sampleRate).append(",br=").append(bitRate).append(",ch=").append(channels).append(",adts=").append(1).toString();
        Logger.info(TAG, "wav2aac", output);
        return result;
    }

    /**
     * An empty aFile is passed when the MP4 should carry no audio track. The duration is
     * elapsedTime cast to int.
     */
    static int combineToMp4(String vFile, String aFile, String oFile, int fw, int fh, int totalTime) {
        hhaa cls = new hhaa();
        Logger.info(TAG, "combine2mp4", "start toMp4");
        int result = cls.laK5foWN(vFile, aFile, oFile, fw, fh, totalTime);
        Logger.info(TAG, "combine2mp4", "end toMp4 result=" + result);
        String output = new StringBuffer().append("combine2mp4 => ").append("vFile=").append(vFile).append(" aFile=").append(aFile).append(" oFile=").append(oFile).append(" fw=").append(fw).append(" fh=").append(fh).append(" time=").append(totalTime).toString();
        Logger.info(TAG, "combine2mp4", output);
        return result;
    }

    private final void showRecordNotification() {
        try {
            final String contentTxt = getString(R.string.CONVERT_VIDEO_COMPLETE);
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setDataAndType(Uri.parse(outputFile), "video/*");
            PendingIntent pending = PendingIntent.getActivity(getActivity(), 0, myIntent, 0);
            Notification.Builder builder = new Notification.Builder(getActivity());
            builder.setSmallIcon(R.drawable.ic_record).setTicker(contentTxt).setWhen(System.currentTimeMillis());
            builder.setContentTitle(getString(R.string.RECORDING_SUCCESS_MSG)).setContentText(contentTxt).setContentIntent(pending).setAutoCancel(true);
            Notification notification = builder.getNotification();
            // Posting under the same id replaces the previous recording notification instead of
            // stacking another one.
            notificationManager.notify(R.string.record_notify, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void showToast(final String msg) {
        try {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getString needs an attached activity, so the toast is skipped once the fragment is detached.
     */
    final void onRecordFailed() {
        deleteTempFiles();
        if (getActivity() != null)
            showToast(getString(R.string.recording_failed_msg));
    }

    @Override
    public final void putActivityValue(String key, Object value) {
        super.putActivityValue(key, value);
    }

}
