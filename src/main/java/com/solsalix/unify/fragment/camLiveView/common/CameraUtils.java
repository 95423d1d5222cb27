/*
 * Static helpers for the camera live view. They scale bitmaps to a target width while keeping the
 * aspect ratio, convert temperatures, and pick a device image through a chain of fallbacks. They
 * also build playback folder paths, download a file over an authenticated HTTP connection into a
 * local path, stop a list fling through reflection, encode URL parts and copy a DeviceInfo into a
 * new ServerConfig. Most helpers catch their own exceptions and log them under the "Function" tag
 * instead of throwing.
 */
package com.solsalix.unify.fragment.camLiveView.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.AbsListView;

import com.drarano.framework.http.BitmapLoader;
import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.http.HttpClient;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.config.ServerConfig;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.omna.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

public final class CameraUtils {

    private static String logTag = "Function";

    /**
     * Enlarges only bitmaps narrower than width; wider or equal bitmaps come back unchanged.
     */
    public static Bitmap upscaleBitmap(int width, Bitmap originalBitmap) {

        int origWidth;
        int origHeight;
        int resizedWidth;
        int resizedHeight;
        Bitmap resizedBitmap = originalBitmap;

        try {
            origWidth = originalBitmap.getWidth();
            origHeight = originalBitmap.getHeight();

            if (origWidth < width) {
                resizedWidth = width;
                // Height keeps the aspect ratio and is truncated by the int cast: 320x240 with
                // width 640 gives 640/320*240 = 480.
                resizedHeight = (int) ((float) resizedWidth / (float) origWidth * (float) origHeight);
                resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, resizedWidth, resizedHeight, true);
            }
        } catch (Exception ex) {
            // A null input throws on getWidth and ends up here, so the caller gets null rather
            // than an exception.
            resizedBitmap = null;
            ex.printStackTrace();
            Logger.error(logTag, "scaleBitmap", "Exception: " + ex.getMessage());
        }

        return resizedBitmap;
    }

    /**
     * Shrinks only bitmaps wider than width and, unlike upscaleBitmap, returns a null input as
     * null without logging.
     */
    public static Bitmap downscaleBitmap(int width, Bitmap originalBitmap) {

        int origWidth;
        int origHeight;
        int resizedWidth;
        int resizedHeight;
        Bitmap resizedBitmap = originalBitmap;

        try {
            if (originalBitmap != null) {
                origWidth = originalBitmap.getWidth();
                origHeight = originalBitmap.getHeight();

                if (origWidth > width) {
                    resizedWidth = width;
                    // Example: 1920x1080 with width 640 gives 640/1920*1080 = 360.
                    resizedHeight = (int) ((float) resizedWidth / (float) origWidth * (float) origHeight);
                    resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, resizedWidth, resizedHeight, true);
                }
            }

        } catch (Exception ex) {
            resizedBitmap = null;
            ex.printStackTrace();
            Logger.error(logTag, "resizeBitmap", "Exception: " + ex.getMessage());
        }

        return resizedBitmap;
    }
    /**
     * Converts a Celsius temperature to Fahrenheit
     */
    public static float celsiusToFahrenheit(float celsius) {
        // Example: 100 gives 900/5 + 32 = 212.
        return 9.0f * celsius / 5.0f + 32.0f;
    }

    /**
     * Converts a Fahrenheit temperature to Celsius
     */
    public static float fahrenheitToCelsius(float fah) {
        // Example: 212 gives 180 * 5 / 9 = 100.
        return (fah - 32.0f) * 5.0f / 9.0f;
    }

    /**
     * Tries four sources in order: the cached image keyed by device id, then by host, then the
     * global snapshot, then the bundled camera icon. An exception returns whatever was found so
     * far, possibly null.
     */
    public static Bitmap getDeviceImage(Context context, GlobalState globalState) {
        Bitmap bitmap = null;
        try {
            // Example: a device id of "AA:BB:CC" becomes the key "aabbcc".
            String mac = globalState.currentDevice.deviceId.replace(":", "").toLowerCase();

            // Search image by device id
            bitmap = BitmapLoader.getInstance(context).loadBitmap(mac);

            // Search image by host
            if (bitmap == null) {
                // Host keys swap dashes for underscores, so "Cam-01" becomes "cam_01".
                String host = globalState.currentDevice.getHost().replace("-", "_").toLowerCase();
                bitmap = BitmapLoader.getInstance(context).loadBitmap(host);

                if (bitmap == null) {
                    if (globalState.snapshot != null) {
                        bitmap = globalState.snapshot;
                    } else {
                        // Default image
                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.camera_icon);
                    }
                }
            }

        }catch(Exception ex) {
            ex.printStackTrace();
            Logger.error(logTag, "getDeviceImage", "Exception: " + ex.getMessage());
        }
        return bitmap;
    }

    /**
     * Checks only the device-id key, so this reports missing even when getDeviceImage would find a
     * host image, the snapshot or the default icon.
     */
    public static boolean isDeviceImageMissing(Context context, GlobalState globalState) {
        String mac = globalState.currentDevice.deviceId.replace(":", "").toLowerCase();

        // Search image by device id
        Bitmap bitmap = BitmapLoader.getInstance(context).loadBitmap(mac);

        return bitmap == null;
    }

    public static String getPlaybackDir(Context context) {
        return context.getFilesDir().getPath() + "/playback/";
    }

    public static String getPlaybackDirForIndex(Context context, int index) {
        // Example: index 3 gives "<files dir>/playback/3/"; neither method creates the folder.
        return context.getFilesDir().getPath() + "/playback/" + index + "/";
    }

    /**
     * Returns true only when the server answers 200 and the whole body was written to path. Any
     * other status, a null connection or an exception gives false.
     */
    public static boolean downloadImage(DeviceInfo deviceInfo, String fileUrl, String path) {

        boolean result = false;
        try {

            HttpClient httpClient = new HttpClient();
            ConnectionConfig connectionConfig = new ConnectionConfig();
            // The tunnel id is sent as the connection path, with the fixed user name "admin" and
            // the device token as the password.
            connectionConfig.path = String.valueOf(deviceInfo.tunnelId);
            connectionConfig.username = "admin";
            connectionConfig.password = deviceInfo.getToken();
            httpClient.setConfig(connectionConfig);
            HttpURLConnection urlConnection = httpClient.openConnection2(fileUrl, null, null, HttpClient.GET_METHOD);

            if (urlConnection != null) {
                try {
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    File destFile = new File(path);
                    File destDir = destFile.getParentFile();
                    if (!destDir.exists()) {
                        boolean mkdirs = destDir.mkdirs();
                        if (mkdirs && !destFile.exists()) {
                            destDir.createNewFile();
                        }
                    } else {
                        if (!destFile.exists()) {
                            destFile.createNewFile();
                        }
                    }
                    InputStream in = urlConnection.getInputStream();
                    result = writeStreamToFile(in, destFile);
                }

                } finally {
                // Runs whether or not the status check or write succeeds, so the connection is
                // always released once it was opened.
                urlConnection.disconnect();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(logTag, "downloadImage", "Exception: " + ex.getMessage());
        }

        return result;
    }

    /**
     * Copies the stream to file in 1024-byte chunks until read returns -1 and closes both streams
     * afterwards. It reports true only when every chunk was written and flushed, and false for a
     * null stream.
     */
    private static boolean writeStreamToFile(InputStream inputStream, File file) {

        boolean writeOk = false;

        if (inputStream != null) {

            FileOutputStream fileOutput = null;

            try {

                byte[] buffer = new byte[1024];
                int bufferLength;

                fileOutput = new FileOutputStream(file);

                while (-1 != (bufferLength = inputStream.read(buffer))) {
                    fileOutput.write(buffer, 0, bufferLength);
                }

                fileOutput.flush();

                writeOk = true;

            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.error(logTag, "writeStream2File", "Exception 1: " + ex.getMessage());
            } finally {

                try {
                    if (inputStream != null) {
                        // The input close has its own try so a failure there still lets the file
                        // output be closed.
                        try {
                            inputStream.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Logger.error(logTag, "writeStream2File", "Exception 2: " + ex.getMessage());
                        }
                    }

                    if (fileOutput != null) {
                        fileOutput.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.error(logTag, "writeStream2File", "Exception 2: " + ex.getMessage());
                }
            }
        }

        return writeOk;
    }

    /**
     * Reaches the private mFlingRunnable field and the endFling method of AbsListView by
     * reflection. Any failure, such as a platform without those members, is silently ignored,
     * leaving the fling running.
     */
    public static void cancelListFling(AbsListView mListView){
        try {
            Field f = AbsListView.class.getDeclaredField("mFlingRunnable");
            f.setAccessible(true);
            Object flingRunnable = f.get(mListView);
            if (flingRunnable != null) {
                Method m = Class.forName("android.widget.AbsListView$FlingRunnable").getDeclaredMethod("endFling");
                m.setAccessible(true);
                m.invoke(flingRunnable);
            }
        }catch(Exception ex){
        }
    }

    // Size units
    static final CharSequence[] SIZE_UNITS = { "Bytes", "KB", "MB", "GB" };

    public static String urlEncode(String value) {
        try {
            // On an exception the input string is returned unchanged.
            value = Uri.encode(value);
        }catch(Exception ex) {
            ex.printStackTrace();
        }

        return value;
    }

    /**
     * Builds a new ServerConfig on each call; the tunnel id is stored as the session id.
     */
    public static ServerConfig copyToDeviceModel(DeviceInfo deviceInfo) {
        ServerConfig deviceModel = new ServerConfig();

        deviceModel.deviceId = deviceInfo.deviceId;
        deviceModel.sessionId = deviceInfo.tunnelId;
        deviceModel.displayName = deviceInfo.displayName;
        deviceModel.region = deviceInfo.region;
        deviceModel.setServerName(deviceInfo.getServerName());
        deviceModel.setUrl(deviceInfo.getUrl());
        deviceModel.setPassword(deviceInfo.getPassword());
        deviceModel.setHost(deviceInfo.getHost());
        deviceModel.setToken(deviceInfo.getToken());

        return deviceModel;
    }
}
