/*
 * Drives a pan/tilt camera head over HTTP and mirrors what the camera reports into the DeviceInfo
 * held in ptzState. Each public method starts one background thread that sends a fixed or
 * formatted CGI path through stripQuery and parses the reply lines when it needs them. It then
 * updates ptzState on success and reports to its callback on that worker thread.
 * performCameraPTZAction nudges the head one step in a direction, and changePtzPosition moves it
 * to absolute coordinates. addPreset and deletePreset manage named presets, while the init methods
 * and getHomePosition read the preset list, current position, movement range and home position.
 * ptzState has to be set by the caller before any method that writes to it runs.
 */
package com.drarano.framework.camera.control;

import android.net.Uri;
import android.text.TextUtils;
import java.util.Map;

import com.drarano.framework.profile.DeviceInfo;
import com.drarano.framework.profile.ProfileSettings;

import java.util.List;

public final class WirelessController extends CameraController {

    private static WirelessController instance;
    /**
     * Shared pan/tilt state updated by changePtzPosition and the init methods. If it is null,
     * those writes throw inside their try blocks, so the callback reports false even after the
     * camera accepted the request.
     */
    public DeviceInfo ptzState;

    private WirelessController() {
        this.logTag = "PtzController";
    }

    public static WirelessController getInstance() {

        if (instance == null) {
            instance = new WirelessController();
        }
        return instance;
    }

    /**
     * Replaces the first preset whose codec equals newPreset's codec, keeping its index, or
     * appends newPreset when none matches. For example, codecs [a, b] with a new b replaces index
     * 1 and the size stays two. Any later duplicates already in the list are left as they are.
     */
    protected static void upsertPreset(List<ProfileSettings> presets, ProfileSettings newPreset) {

        boolean updated = false;
        int index = 0;

        for (ProfileSettings preset : presets) {

            if (preset.codec.equals(newPreset.codec)) {
                updated = true;
                presets.set(index, newPreset);

                break;
            }
            index++;
        }

        if (!updated) {
            presets.add(newPreset);
        }
    }

    public static final class PtzAction {

        /**
         * Numbered like a 3x3 keypad read row by row: 1 to 3 form the top row, 4 to 6 the middle
         * row with home at 5, and 7 to 9 the bottom row.
         */
        public static final int upLeft = 1;
        public static final int up = 2;
        public static final int upRight = 3;
        public static final int left = 4;
        public static final int home = 5;
        public static final int right = 6;
        public static final int downLeft = 7;
        public static final int down = 8;
        public static final int downRight = 9;

        private static final int[] allValues = {
            upLeft,
            up,
            upRight,
            left,
            home,
            right,
            downLeft,
            down,
            downRight
        };

        public static int[] values() {
            // Returns a copy, so a caller cannot change the shared array.
            return allValues.clone();
        }

        protected PtzAction() {
        }
    }

    public static interface WirelessConfigCallback {

        public void onPresetList(boolean result);
    }

    public static interface WirelessCallback {

        public void onAction(boolean result);
    }

    public static abstract interface PresetDeleteCallback {

        public abstract void onPresetDeleted(boolean success);
    }

    public static abstract interface PresetAddCallback {

        public abstract void onPresetAdded(boolean success);
    }

    public static abstract interface PtzSpanCallback {

        public abstract void onPtzSpan(boolean success);
    }

    public static abstract interface HomePositionCallback {

        public abstract void onHomePosition(int pan, int tilt);
    }

    public static abstract interface PtzPositionCallback {

        public abstract void onPtzPosition(boolean success);
    }

    /**
     * Sends one step for the given action. callback must not be null, because it is called on both
     * success and failure without a check.
     */
    public final void performCameraPTZAction(final int action, final WirelessController.WirelessCallback callback) {
        new Thread() {
            @Override
            public final void run() {

                String path = null;

                switch (action) {

                    // Each direction is a relative move of 10 units per axis, with positive posX
                    // to the right and positive posY up. A diagonal combines both, so upLeft is
                    // posX=-10 and posY=10.
                    case WirelessController.PtzAction.left:
                        path = "/cgi/ptdc.cgi?command=set_relative_pos&posX=-10&posY=0";

                        break;
                    case WirelessController.PtzAction.right:
                        path = "/cgi/ptdc.cgi?command=set_relative_pos&posX=10&posY=0";

                        break;
                    case WirelessController.PtzAction.up:
                        path = "/cgi/ptdc.cgi?command=set_relative_pos&posX=0&posY=10";

                        break;
                    case WirelessController.PtzAction.down:
                        path = "/cgi/ptdc.cgi?command=set_relative_pos&posX=0&posY=-10";

                        break;
                    case WirelessController.PtzAction.upLeft:
                        path = "/cgi/ptdc.cgi?command=set_relative_pos&posX=-10&posY=10";

                        break;
                    case WirelessController.PtzAction.upRight:
                        path = "/cgi/ptdc.cgi?command=set_relative_pos&posX=10&posY=10";

                        break;
                    case WirelessController.PtzAction.downLeft:
                        path = "/cgi/ptdc.cgi?command=set_relative_pos&posX=-10&posY=-10";

                        break;
                    case WirelessController.PtzAction.downRight:
                        path = "/cgi/ptdc.cgi?command=set_relative_pos&posX=10&posY=-10";

                        break;
                    case WirelessController.PtzAction.home:
                        // home instead calls ptz_home.cgi with act=go, the same CGI that
                        // getHomePosition queries with act=get.
                        path = "/config/ptz_home.cgi?act=go";

                        break;
                }

                try {
                    // The reply is ignored, so success only means that stripQuery did not throw.
                    stripQuery(path);

                    callback.onAction(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onAction(false);

                    logError("performCameraPTZAction", e);
                }
            }
        }.start();
    }

    public final void changePtzPosition(final int pan, final int tilt, final WirelessController.WirelessCallback callback) {
        new Thread() {
            @Override
            public final void run() {

                // Absolute move; for example, pan 30 and tilt -5 give
                // /config/ptz_move.cgi?p=30&t=-5.
                String path = String.format("/config/ptz_move.cgi?p=%1$d&t=%2$d", new Object[]{Integer.valueOf(pan),
                    Integer.valueOf(tilt)
                });
                try {
                    stripQuery(path);

                    // ptzState is updated only after the request returns without an exception, so
                    // it holds the last position the camera accepted.
                    ptzState.panPosition = pan;
                    ptzState.tiltPosition = tilt;

                    callback.onAction(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onAction(false);

                    logError("changePtzPosition", e);
                }
            }
        }.start();
    }

    /**
     * Adds a PTZ preset; the name is URL-encoded before it is appended to the query.
     */
    public final void addPreset(final String name, final WirelessController.PresetAddCallback callback) {
        new Thread() {
            @Override
            public final void run() {

                // Any failure reports false without printing or logging, and callback must not be
                // null.
                String cgi = "/config/ptz_preset.cgi?act=add&name=" + Uri.encode(name);

                try {
                    stripQuery(cgi);

                    callback.onPresetAdded(true);
                } catch (Exception e) {
                    callback.onPresetAdded(false);
                }
            }
        }.start();
    }

    /**
     * Deletes the PTZ preset with this name; the name is URL-encoded before it is appended to the query.
     */
    public final void deletePreset(final String name, final WirelessController.PresetDeleteCallback callback) {
        new Thread() {
            @Override
            public final void run() {

                // Failures report false without printing or logging, as in addPreset.
                String cgi = "/config/ptz_preset.cgi?act=del&name=" + Uri.encode(name);

                try {
                    stripQuery(cgi);

                    callback.onPresetDeleted(true);
                } catch (Exception e) {
                    callback.onPresetDeleted(false);
                }
            }
        }.start();
    }

    public final void initPTZPresetList(final WirelessController.WirelessConfigCallback callback) {
        new Thread() {
            @Override
            public final void run() {

                try {
                    List<String> items = stripQuery("/config/ptz_preset_list.cgi");

                    boolean result = true;

                    // A missing or empty reply counts as failure. Otherwise result stays true even
                    // if no line yields a preset.
                    if ((items == null) || (items.size() == 0)) {
                        result = false;
                    } else {

                        for (String item : items) {
                            // Each line is expected as name=x,y; for example, front=120,-30
                            // becomes a preset with codec front, width 120 and height -30. Lines
                            // that do not split into exactly two parts on '=', or whose key
                            // contains presets, are skipped. So are values that lack exactly two
                            // comma-separated parts.
                            String[] pair = item.trim().split("=");

                            if ((pair.length == 2) && (!pair[0].contains("presets"))) {
                                ProfileSettings newPreset = new ProfileSettings();
                                newPreset.codec = pair[0];
                                String[] sizes = pair[1].trim().split(",");

                                if (sizes.length == 2) {
                                    // A non-numeric coordinate throws NumberFormatException, which
                                    // ends the loop through the catch with false. Presets upserted
                                    // before that line stay in ptzState.presets.
                                    newPreset.width = Integer.parseInt(sizes[0]);
                                    newPreset.height = Integer.parseInt(sizes[1]);
                                    // Upserting by name means a reload updates existing entries in
                                    // place instead of adding duplicates. Entries already in the
                                    // list are never removed here.
                                    WirelessController.upsertPreset(ptzState.presets, newPreset);
                                }
                            }
                        }
                    }

                    callback.onPresetList(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onPresetList(false);

                    logError("initPTZPresetList", e);
                }
            }
        }.start();
    }

    public final void initPtzPosition(final WirelessController.PtzPositionCallback callback) {
        new Thread() {
            @Override
            public final void run() {

                try {
                    List<String> items = stripQuery("/config/ptz_pos.cgi");

                    Map<String, String> settings = parseParams(items);

                    boolean result = true;

                    // Both p and t must be present and non-empty; otherwise the callback gets
                    // false and ptzState keeps its old values.
                    if ((settings == null) || (settings.size() == 0)) {
                        result = false;
                    } else {

                        String sPan = (String) settings.get("p");
                        String sTilt = (String) settings.get("t");

                        if (TextUtils.isEmpty(sPan) || TextUtils.isEmpty(sTilt)) {
                            result = false;
                        } else {

                            // Both values are parsed before either is stored, so a bad t leaves
                            // ptzState untouched and reports false through the catch.
                            int panPos = Integer.parseInt(sPan);
                            int tiltPos = Integer.parseInt(sTilt);

                            ptzState.panPosition = panPos;
                            ptzState.tiltPosition = tiltPos;
                        }
                    }

                    callback.onPtzPosition(result);
                } catch (Exception e) {
                    callback.onPtzPosition(false);
                    e.printStackTrace();

                    logError("initPtzPosition", e);
                }
            }
        }.start();
    }

    public final void initPtzSpan(final WirelessController.PtzSpanCallback callback) {
        new Thread() {
            @Override
            public final void run() {

                try {
                    List<String> items = stripQuery("/config/ptz_info.cgi");
                    Map<String, String> settings = parseParams(items);

                    boolean result = true;

                    if ((settings == null) || (settings.size() == 0)) {
                        result = false;
                    } else {
                        String sPanMax = (String) settings.get("pmax");
                        String sPanMin = (String) settings.get("pmin");
                        String sTiltMax = (String) settings.get("tmax");
                        String sTiltMin = (String) settings.get("tmin");

                        // All four bounds are required; if any one is missing, none is stored and
                        // the callback gets false.
                        if ((TextUtils.isEmpty(sPanMax)) || (TextUtils.isEmpty(sPanMin))
                                || (TextUtils.isEmpty(sTiltMax)) || (TextUtils.isEmpty(sTiltMin))) {
                            result = false;
                        } else {
                            // All four are parsed before any is written, so one bad number leaves
                            // the old range in place.
                            int panMax = Integer.parseInt(sPanMax);
                            int panMin = Integer.parseInt(sPanMin);
                            int tiltMax = Integer.parseInt(sTiltMax);
                            int tiltMin = Integer.parseInt(sTiltMin);

                            ptzState.panMax = panMax;
                            ptzState.panMin = panMin;
                            ptzState.tiltMax = tiltMax;
                            ptzState.tiltMin = tiltMin;
                        }
                    }

                    callback.onPtzSpan(result);
                } catch (Exception e) {
                    callback.onPtzSpan(false);
                    e.printStackTrace();

                    logError("initPtzSpan", e);
                }
            }
        }.start();
    }

    /**
     * Reads the home position from ptz_home.cgi with act=get and leaves ptzState untouched. The
     * callback is called only when both p and t parse. An empty reply, a missing value or any
     * exception ends the thread without calling it, so callers must not wait on it.
     */
    public final void getHomePosition(final WirelessController.HomePositionCallback callback) {
        new Thread() {
            @Override
            public final void run() {

                try {
                    List<String> items = stripQuery("/config/ptz_home.cgi?act=get");

                    Map<String, String> settings = parseParams(items);

                    if ((settings != null) && (settings.size() != 0)) {
                        String sPan = (String) settings.get("p");
                        String sTilt = (String) settings.get("t");

                        if ((!TextUtils.isEmpty(sPan)) && (!TextUtils.isEmpty(sTilt))) {
                            int panPos = Integer.parseInt(sPan);
                            int tiltPos = Integer.parseInt(sTilt);

                            callback.onHomePosition(panPos, tiltPos);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    logError("getHomePosition", e);
                }
            }
        }.start();
    }
}
