/*
 * Ties one camera's connection to video display and audio playback. The constructor builds a
 * ConnectionManager and an AudioPlayer from the DeviceInfo, and connect runs the connection on a
 * new thread whose outcome comes back through connMgrListener. On connect success that listener
 * configures mediaView with a DisplayConfig and starts the video stream. On audio connected it
 * starts audio threads over the connection's audio stream, and it forwards other events to
 * listener. The audio listener copies the PCM format into audioHeader and, while recording, writes
 * decoded byte frames to outputStream.
 */
package com.drarano.connection;

import android.content.Context;

import com.drarano.Decoder.Video.DecoderFactory;
import com.drarano.audio.AudioPlayer;
import com.drarano.audio.buffer.AudioParseThread;
import com.drarano.audio.buffer.AudioPlayThread;
import com.drarano.audio.buffer.FramePool;
import com.drarano.audio.metadata.MediaInfo;
import com.drarano.framework.log.Logger;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.profile.ProfileInfo;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.media.ui.DisplayConfig;
import com.drarano.media.ui.MediaView;
import com.drarano.solsalix.TunnelWorker;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

//播放器控制器
public final class PlayerController{

    //log
    public static String TAG = "PlayerController";

    //播放器监听器
    public interface PlayerListener  {
       /**
        * Called with Tunnel_Establish_Time_Out when the connection fails, and with any connection
        * event that connMgrListener does not handle itself.
        */
       public  void onEvent(EventType event);
    }

    /**
     * May be null, in which case forwarded events are dropped.
     */
    public PlayerListener listener;
    //上下文
    public Context context;

    //连接管理器
    protected ConnectionManager connection;

    /**
     * Handed to the ConnectionManager by the constructor.
     */
    public boolean liveMode = false;

    /**
     * Must be set before CONNECT_SUCCESS arrives; with a null view the video stream is never
     * started for that connection.
     */
    public MediaView mediaView;
 
//构造函数
    public PlayerController(Context context, DeviceInfo camera, boolean liveMode, TunnelManager tunnelManager){
        this.context = context;
        this.camera  = camera;
        this.liveMode = liveMode;

        //connection为连接管理器，对应ConnectionManager（连接）
        this.connection = new ConnectionManager(context, camera, liveMode, tunnelManager);
        //将connMgrListener，对应ConnectionManager.StateListener（连接监听）
        //与本类的对应连接监听赋值
        this.connection.stateListener = connMgrListener;

        //由设备信息生成音频设备配置，赋给audioPlayer.config
        this.audioPlayer = new AudioPlayer(createAudioDevice(camera));
        //audioListener，音频监听器
        this.audioPlayer.listener = audioListener;
        // startAudioPlay copies released into each new play thread's notifyFrames.
        this.audioPlayer.released = true;
    }

    /**
     * Reset to false on every connect success and set true only when AUDIO_CONNECTED arrives.
     */
    public boolean audioConnected = false;

    //DeviceInfo是一个设备的信息
    public DeviceInfo camera;


    /**
     * Frames are written only while this is true and outputStream is non-null; closeRecording
     * nulls the streams but leaves this flag unchanged.
     */
    public boolean recordingAudio = false;

    public FileOutputStream rawOutputFile = null;

    /**
     * closeRecording flushes and closes this buffered stream before rawOutputFile, then nulls
     * both.
     */
    public BufferedOutputStream outputStream = null;

    public String streamName = "";

    public String streamUrl   = "";

    public AudioPlayer audioPlayer;

    /**
     * Filled in place from the format carried by audio event 201504; until then it holds the
     * defaults of a new PcmFormat.
     */
    public AudioPlayer.PcmFormat audioHeader = new AudioPlayer.PcmFormat();

    public long lastPlayTime = 0L;

    /**
     * Keeps this controller and its ConnectionManager on the same camera and rebuilds the audio
     * config, so the next audio start uses the new device's settings.
     */
    public void setCamera(DeviceInfo camera)
    {
        this.camera = camera;
        //connection的属性
        this.connection.camera = camera;

        this.audioPlayer.config = createAudioDevice(camera);
    }

    //connect
    public final void connect(){

        // Only a device whose status is CAMERA (the kind DeviceHelper gives a camera) starts a
        // connection; any other status, or a null camera, does nothing.
        if(camera != null ) {

            if(camera.status != DeviceSpec.CameraStatus.OFFLINE) {
                if(camera.status == DeviceSpec.CameraStatus.CAMERA){

                    //连接管理器注册监听器
                    this.connection.stateListener = connMgrListener;
                    
                    // Audio is switched off before connecting; playback is only started later from
                    // the AUDIO_CONNECTED event.
                    this.audioPlayer.setEnabled( false );
                    
                    // ConnectionManager.connect runs off the calling thread, so connect returns at
                    // once and results arrive through connMgrListener.
                    Thread thread = new Thread() {
                        public void run() {
                            connection.connect();
                        }
                    };
                    
                    thread.start();
                }
          }
        }
        
    }
//监听器，private
    private ConnectionManager.StateListener connMgrListener = new ConnectionManager.StateListener()
    {
        @Override
        public void onStateChanged(EventType event, DeviceInfo device){

            // CONNECT_SUCCESS is handled here for every device, but video is only set up for
            // camera-status devices.
            if (event == EventType.CONNECT_SUCCESS) {

                if (device.status == DeviceSpec.CameraStatus.CAMERA){

                    Logger.info(TAG,"mConnMgrListener","CONNECT_SUCCESS");

                    audioConnected = false;

                    audioPlayer.setEnabled(false);
                    
                    InputStream inputStream;
                    // The connect thread may be absent; a null stream then skips all video setup.
                    if (connection.connectThread == null)
                        inputStream = null;
                    else
                        inputStream = connection.connectThread.videoStream;

                    // 播放视频流
                    if (inputStream != null && mediaView != null) {

                        if (camera != null) {
                            
                            // 获得媒体流信息
                            ProfileInfo mediaFormat = camera.videoProfile;

                            // Without a video profile no display config is made and the stream is
                            // not started.
                            if (mediaFormat != null) {

                                // 显示配置
                                DisplayConfig config = new DisplayConfig();

                                // 配置解码类型
                                if (mediaFormat.profileType.equals("H264"))
                                    config.scaleMode = DecoderFactory.DecoderType.MEDIA_CODEC;
                                else
                                    config.scaleMode = DecoderFactory.DecoderType.MJPEG;

                                config.rotation = DisplayConfig.RotationMode.ROTATE_0;

                                config.volume = camera.videoHeight;

                                config.brightness = camera.videoWidth;

                                config.position = camera.channel;

                                if (camera.connType == TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_RELAY) {

                                    config.title = "";
                                    config.subtitle = "";
                                    
                                } else {
                                    config.title = "admin";
                                    config.subtitle = camera.getPassword();
                                }

                                // 配置显示层
                                mediaView.setDisplayConfig(config);
                                // The display config and stream type are applied before
                                // startStream hands the input stream to the view.
                                mediaView.setStreamType(camera.streamMode);

                                mediaView.startStream(inputStream, null);
                            }
                        }
                    }
                }

            } else if (event == EventType.AUDIO_CONNECTED) {

                // Audio is marked connected before playback starts; startAudioPlay only logs an
                // error if the connection has no audio stream.
                Logger.info(TAG, "mConnMgrListener", "AUDIO_CONNECTED");

                audioConnected = true;

                //开始音频播放
                startAudioPlay();

            } else if (event == EventType.CONNECT_FAIL) {

                Logger.info(TAG, "mConnMgrListener", "CONNECT_FAIL");

                // A failed connection is reported as Tunnel_Establish_Time_Out rather than
                // CONNECT_FAIL.
                if (listener != null)
                    listener.onEvent(EventType.Tunnel_Establish_Time_Out);
            }

            else {

                // Any other event is logged and passed through unchanged.
                Logger.info(TAG, "mConnMgrListener", "unknown msg");

                if (listener != null)
                    listener.onEvent(event);
            }            
        }
    };


    /**
     * The listener is cleared first, so events raised while disconnecting never reach this
     * controller; exit is passed on unchanged.
     */
    public final void disconnect(boolean exit){

        this.connection.stateListener = null;

        this.connection.disconnect(exit);
        
    }



    /**
     * Rebuilds the audio config from the current camera and replaces any running playback with a
     * new parse thread and play thread sharing one fresh FramePool. Nothing happens with a null
     * camera, and a missing audio stream is only logged.
     */
    public final void startAudioPlay()
    {
        Logger.debug("PlayerController", "startAudioPlay", "start");

        if (this.camera != null)
        {
            this.audioPlayer.config = createAudioDevice(this.camera);

            AudioPlayer player = this.audioPlayer;

            player.inputStream = this.connection.connectThread == null ? null : this.connection.connectThread.audioStream;

            if (player.inputStream != null)
            {
                // Stops the player before parseThread and playThread are replaced by new ones.
                player.stop();

                FramePool framePool = new FramePool();

                player.parseThread = new AudioParseThread(player.inputStream, player.config, framePool, player.listener);
                player.parseThread.start();

                player.playThread = new AudioPlayThread(player.config, framePool, player.listener);
                // The new play thread starts with the player's current released and paused flags,
                // so a mute set before audio connected still applies.
                player.playThread.notifyFrames = player.released;
                player.playThread.paused = player.paused;
                player.playThread.start();
            }
            else
            {
                Logger.error("AudioPlayer", "play", "Trace: play stream is null");
            }
        }
    }

    //设置静音
    public final void setMute(boolean mute)
    {
        // mute is stored on the player so later play threads inherit it, and pushed to the current
        // play thread if one exists.
        AudioPlayer player = this.audioPlayer;

        player.paused = mute;

        if (player.playThread != null)
            player.playThread.paused = mute;
    }



    /**
     * Builds the MediaInfo used as AudioPlayer config. Settings come from localSettings when
     * localMode is set and from remoteSettings otherwise, and are copied field by field into a new
     * CameraSettings that is stored as remoteSettings. Identity, password and resolution values
     * are copied from the profile, status is set to ONLINE and audio to ENABLED. profile and the
     * chosen settings must be non-null.
     */
    public static MediaInfo createAudioDevice(DeviceInfo profile)
    {
        MediaInfo deviceInfo = new MediaInfo();
        
        deviceInfo.deviceId = profile.deviceId;

        // CameraSettings is an inner class, so a throwaway DeviceSpec is created to serve as its
        // enclosing instance.
        DeviceSpec.CameraSettings cameraSettings = (new DeviceSpec()).new
                CameraSettings();

        // 复制当前使用的连接设置
        DeviceSpec.CameraSettings source;

        if(profile.localMode)
            source = profile.localSettings;
        else
            source = profile.remoteSettings;

        cameraSettings.userName = source.userName;

        cameraSettings.protocol = source.protocol;

        cameraSettings.rtspPort = source.rtspPort;

        cameraSettings.host = source.host;
        cameraSettings.password = source.password;
        cameraSettings.httpPort = source.httpPort;
        cameraSettings.streamPath = source.streamPath;
        cameraSettings.firmware = source.firmware;

        cameraSettings.macAddress = source.macAddress;
        cameraSettings.model = source.model;

        cameraSettings.port = source.port;
        cameraSettings.audioPort = source.audioPort;
        cameraSettings.videoPort = source.videoPort;
        cameraSettings.audioPath = source.audioPath;
        cameraSettings.supportsAudioCmd4 = source.supportsAudioCmd4;
        cameraSettings.supportsAudioCmd7 = source.supportsAudioCmd7;
        // the talk thread's uploader goes by the camera's half-duplex talk
        deviceInfo.supportsDgtalkie = source.hasHalfDuplexTalk;

        deviceInfo.remoteSettings = cameraSettings;
        deviceInfo.firmwareVersion = profile.firmwareVersion;
        deviceInfo.hardwareVersion = profile.hardwareVersion;
        deviceInfo.serialNumber = profile.serialNumber;
        
        deviceInfo.audioState = DeviceSpec.AudioState.ENABLED;
        
        deviceInfo.ipAddress = profile.ipAddress;

        deviceInfo.connType = profile.connType;

        deviceInfo.deviceName = profile.getDeviceName();
        deviceInfo.modelName = profile.getModelName();

        deviceInfo.password = profile.getPassword();

        deviceInfo.status = DeviceSpec.CameraStatus.ONLINE;
        deviceInfo.deviceUid = profile.getUid();

        deviceInfo.resolutionHeight = profile.getResolutionHeight();

        deviceInfo.macAddress = profile.getMacAddress();

        deviceInfo.resolutionWidth = profile.getResolutionWidth();

        deviceInfo.deviceType = profile.deviceType;

        // An exception in this second assignment is printed and logged, and the MediaInfo is still
        // returned with the values set above.
        try {
            deviceInfo.resolutionHeight = Integer.valueOf(profile.getResolutionHeight());
            deviceInfo.resolutionWidth = Integer.valueOf(profile.getResolutionWidth());

        } catch (Exception ex) {

            ex.printStackTrace();

            Logger.error(TAG, "getAudioDevice", "Exception: " + ex.getMessage());
        }

        return deviceInfo;
    }


    /**
     * Flushes and closes the buffered stream before the file beneath it and nulls each, so a
     * repeat call does nothing; an exception is printed and skips the remaining steps, leaving
     * later fields as they were.
     */
    public final void closeRecording()
    {
        try
        {
            if (this.outputStream != null)
            {
                this.outputStream.flush();
                this.outputStream.close();
                this.outputStream = null;
            }

            if (this.rawOutputFile != null)
            {
                this.rawOutputFile.flush();
                this.rawOutputFile.close();
                this.rawOutputFile = null;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
//音频监听器，private
    private AudioPlayer.EventListener2 audioListener = new AudioListener();

    /**
     * Dispatches on numeric event codes: 201501 and 201502 are only logged, 201504 updates
     * audioHeader, and 201503 carries decoded sample buffers; other codes are ignored.
     */
    private class AudioListener implements AudioPlayer.EventListener2
    {
        AudioListener()
        {
        }

        public void onEvent(final int event, Object data)
        {
            if (event == 201501)
            {

                Logger.info(TAG, "OnAudioListener","Trace: AUDIO_START_PLAY");

            }
            else if (event == 201502)
            {

                Logger.error(TAG,"OnAudioListener","Trace: AUDIO_ERROR");

            }
            else if (event == 201504)
            {

                Logger.info(TAG, "OnAudioListener", "Trace: AUDIO_GET_HEADER_INFO");

                // A null payload leaves audioHeader unchanged; a payload of another type throws
                // ClassCastException.
                AudioPlayer.PcmFormat format = (AudioPlayer.PcmFormat)data;

                if (format != null)
                {
                    audioHeader.sampleRate = format.sampleRate;
                    audioHeader.channels   = format.channels;
                    audioHeader.bitsPerSample = format.bitsPerSample;

                    Logger.info(TAG, "OnAudioListener",
                            "Trace: sample rate = " + format.sampleRate
                            + ", channel = " + format.channels
                            + ", bit rate = " + format.bitsPerSample);
                }
            }
            else if (event == 201503)
            {
                 if (data instanceof ByteBuffer)
                 {
                    ByteBuffer buffer = (ByteBuffer)data;

                    // The buffer's position is taken as the count of valid bytes from index 0 of
                    // its backing array, so position 320 writes bytes 0 to 319.
                    byte[] bufArray = buffer.array();
                    int length = buffer.position();

                    if ((recordingAudio) && (outputStream != null))
                    {
                        try
                        {
                            outputStream.write(bufArray, 0, length);

                        }
                        catch (Exception ex)
                        {
                            // A failed write closes both streams; recordingAudio stays true, but
                            // nothing more is written because outputStream is now null.
                            closeRecording();
                        }
                    }
                } else if (data instanceof ShortBuffer) {
                    ShortBuffer buffer = (ShortBuffer) data;
                    short[] bufArray = buffer.array();
                    int length = buffer.position();
                }
            }
        }
    }
}
