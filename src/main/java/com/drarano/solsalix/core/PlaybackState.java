/*
 * Mutable playback and camera-view state extending ServerConfig, read and written through public
 * fields. Several ids and types start at -1 rather than 0, and every instance creates its own
 * LoopSettings.
 */
package com.drarano.solsalix.core;

import com.drarano.solsalix.config.ServerConfig;

public final class PlaybackState extends ServerConfig {
    public int muteState;
    public int sessionId = -1;
    public int videoQuality = 2;
    public int videoType = -1;
    public int quality = -1;
    public int streamType = -1;
    public boolean isPaused = false;
    public LoopSettings loopSettings = new LoopSettings();
    public boolean isException = false;
    public boolean isRecording = false;
    public int number = 0;
    /**
     * Times are held as strings, starting at "0".
     */
    public String presentTime = "0";
    public String endTime = "0";
    public int index = -1;
    public int defaultLevel = 0;
    public String updateDate = "";
    public boolean isDoubleTap = false;
    public int currentWidth = 0;
    public boolean isLandscape = false;
    public int orientation = -1;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int selectedIndex = -1;
    public int dragVertical = 0;
    public int dragHorizontal = 0;
    public boolean showFrameLayout = true;
    public boolean isBackStack = true;
    public String currentFragment = "";
    public String lastFragment = "";
    // camera settings the live view and the settings screens share
    public int trackId;
    public int sessionId2;
    public int offset;
    public int nightMode;
    public int whiteLight;
    public int viewMode;
    public int displayMode;
    public int channel2;
    public int audioState;
    public boolean audioDetected;
    public boolean md1Motion;
    public boolean ptzEnabled;
    public boolean motionDetection;
    public boolean soundDetection;
    public boolean tempDetection;
    public boolean celsius;
    public int temperatureLevel;
    public String tempCelsiusText;
    public String tempFahrenheitText;
    /**
     * These four counters start at -1, while the other fields in this group without an initializer
     * take Java defaults: 0, false or null.
     */
    public int talkAttempts = -1;
    public int nightModeAttempts = -1;
    public int viewModeAttempts = -1;
    public int whiteLightAttempts = -1;
    public boolean autoPlay;
    public String label;
    public boolean wirelessEnabled;
    public int selectedPreset;
    public int volume;
    public String fileName;
    public int position;
    public boolean locked;
    public boolean fullscreen;
    public int zoom;
    public int contrast;
    public int speed;
    public int brightness;
    public int maxCount;
    public int offsetX;
    public int offsetY;
    public boolean showControls;
    public int motionRecord;
    public int soundRecord;
    /**
     * Starts null.
     */
    public java.util.Map<String, String> speakerValues;
}
