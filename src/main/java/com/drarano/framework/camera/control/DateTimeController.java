/*
 * Reads and sets a camera's date and time through CGI requests, each run on a new thread, with the
 * result given to a callback. One lazily created instance is shared. Callers set config and model
 * on it first, as CameraManager does before getCameraDatetime, and run() reads model and writes
 * config.timeout only when the thread runs. ALPHA cameras use /datetime.cgi and other types
 * /config/datetime.cgi.
 */
package com.drarano.framework.camera.control;

import android.text.TextUtils;

import com.drarano.framework.log.Logger;
import com.drarano.framework.http.StreamUtil;
import com.drarano.framework.profile.CameraType;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class DateTimeController extends CameraController {

    private static DateTimeController instance = null;
    /**
     * Passed through atLeastMinimum into config.timeout before each request.
     */
    int requestTimeout = 40000;

    private DateTimeController() {
        logTag = "DateTimeController";
    }

    public static DateTimeController getInstance() {
        // Created on the first call; later calls return the same instance.
        if (instance == null) {
            instance = new DateTimeController();
        }
        return instance;
    }

    /**
     * ALPHA cameras get TimeZoneIndex and TZLocation only when timezone is non-empty, and
     * tzLocation is appended as it stands. Both ALPHA paths send ConfigReboot=No. Other models use
     * method=1 and add timezone and TZLocation only when timezone is non-empty.
     */
    public final void setDateTime(final String timezone, final String tzLocation, final DateTimeListCallback callback) {
        // the time server is always the fixed default one
        Thread thread = new Thread() {
            private List<String> list;

            @Override
            public final void run() {
                // Always replaced by one of the branches below, since every model falls into one
                // of them.
                String operationString = "";
                String timezoneName = TimeZone.getDefault().getID();
                String timeServer = "ntp1.timeserver.example";
                String timezoneInfo = timezone;
                if (model == CameraType.ALPHA) {
                    if (!TextUtils.isEmpty(timezoneInfo)) {
                        operationString = "/datetime.cgi?DateTimeMode=0&TimeServerIPAddress=" + timeServer
                                + "&TimeZoneIndex=" + timezoneInfo + "&ConfigReboot=No" + "&TZLocation=" + tzLocation;
                    } else {
                        operationString = "/datetime.cgi?DateTimeMode="
                                + "0&TimeServerIPAddress=" + timeServer
                                + "&ConfigReboot=No";
                    }
                } else {
                    operationString = "/config/datetime.cgi?method=1&timeserver=" + timeServer;
                    if (!TextUtils.isEmpty(timezoneInfo)) {
                        // Example: a non-ALPHA camera with timezone 8 and tzLocation X gets
                        // method=1, the time server, then timezone=8 and TZLocation=X appended.
                        operationString += ("&timezone=" + timezoneInfo + "&TZLocation=" + tzLocation);
                    }
                }
                try {
                    // Written on the shared config when the thread runs, so it applies to this
                    // request and stays for later ones.
                    config.timeout = atLeastMinimum(requestTimeout);
                    Logger.debug(logTag, "setCameraDatetime", "operationString: " + operationString);
                    // The query is parsed from the same string, and both the string and the parsed
                    // map are passed on.
                    Map params = StreamUtil.parseQuery(operationString);
                    list = getListWithParams(operationString, params);
                } catch (Exception e) {
                    e.printStackTrace();
                    logError("setCameraDatetime", e);
                }

                // An exception, a null list or an empty list all give onList(null); callback must
                // be non-null here because it is called without a check.
                if (list != null && list.size() > 0) {
                    callback.onList(list);
                } else {
                    callback.onList(null);
                }
            }
        };
        thread.start();
    }


    public interface DateTimeMapCallback {
        public abstract void onMap(Map<String, String> map);
    }

    public interface DateTimeListCallback {
        public abstract void onList(List<String> list);
    }

    public final void getCameraDatetime(final DateTimeController.DateTimeMapCallback callback) {
        new Thread() {
            private List<String> list;
            @Override
            public final void run() {
                // Stays null when the request fails or returns an empty list.
                Map m = null;
                try {
                    String operationString = "/config/datetime.cgi";
                    if (model == CameraType.ALPHA) {
                        operationString = "/datetime.cgi";
                    }
                    config.timeout = atLeastMinimum(requestTimeout);
                    list = stripQuery(operationString);
                    // parseParams runs only on a non-empty list, so the callback gets null rather
                    // than an empty map for an empty reply.
                    if (list != null && list.size() > 0) {
                        m = parseParams(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logError("getCameraDatetime", e);
                }
                // callback may be null here; the request still runs and its result is dropped.
                if (callback != null) {
                    callback.onMap(m);
                }
            }
        }.start();
    }
}
