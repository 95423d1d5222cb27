/*
 * Shared application state. Instance fields link the current device, camera and playback state,
 * the device list and the connection and rendering helpers. Static fields with accessors hold
 * flags, the selected index, accent color, view mode, screen metrics and the save path, and every
 * instance shares these static fields.
 */
package com.drarano.solsalix.core;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.drarano.framework.nusp.ChannelConfig;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.solsalix.device.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public final class GlobalState {
    public DeviceInfo currentDevice;
    public CameraState cameraState = new CameraState();
    public TunnelManager mediaStore;
    public OpenApiHelper connection = null;
    public DeviceManager renderer = null;
    public SyncRequest uiCallback = null;
    public PlaybackState playback = new PlaybackState();
    private List<Object> pendingEvents = new ArrayList<>();
    public Bitmap snapshot = null;
    public boolean refreshing = false;
    public boolean customProfile = false;
    /**
     * Starts as an empty list rather than null, so it can be iterated before any device is added.
     */
    public List<DeviceInfo> deviceList = new ArrayList<>();
    public ChannelConfig selectedChannel;
    private static boolean ready = false;
    private static boolean active = false;
    /**
     * Starts at -1.
     */
    private static int selectedIndex = -1;
    private static int accentColor = -16731952;
    /**
     * Holds a ViewKind constant and starts at VIEW_LIVE.
     */
    private static int viewMode = ViewKind.VIEW_LIVE;
    private static String savePath = "";
    private static DisplayMetrics screenInfo;

    public static final class ViewKind {
        public static final int VIEW_LIVE = 1;
        public static final int VIEW_PLAYBACK = 2;
        public static final int VIEW_SETTINGS = 3;
        private static final int[] VALUES = {VIEW_LIVE, VIEW_PLAYBACK, VIEW_SETTINGS};
    }

    public static void setActive(boolean value) {
        active = value;
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void setScreenInfo(DisplayMetrics metrics) {
        screenInfo = metrics;
    }

    public static void setAccentColor(int color) {
        accentColor = color;
    }

    public static int getAccentColor() {
        return accentColor;
    }

    public static void setViewMode(int mode) {
        viewMode = mode;
    }

    public static int getViewMode() {
        return viewMode;
    }

    public static void setSavePath(String path) {
        if (path == null || path.isEmpty()) {
            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            savePath = String.valueOf(savePath) + "/Pictures/Omna/";
        }
        savePath = path;
    }

    /**
     * When the stored path is null or empty, builds a default from the public Downloads directory
     * plus a fixed subfolder and stores it, so later calls return the same string.
     */
    public static String getSavePath() {
        if (savePath == null || savePath.isEmpty()) {
            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            savePath = String.valueOf(savePath) + "/Pictures/Omna/";
        }
        return savePath;
    }
}
