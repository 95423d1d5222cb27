/*
 * Downloads device files into app storage on a background thread. The input list of SdFileList is
 * flattened into one SdFile per name and sorted. For each file the task resolves the device name
 * and builds a destination under the files folder. It skips files already present or resolving
 * outside that folder, and streams the rest into a temporary file that is renamed into place on
 * success. onPostExecute then notifies the listener, and password must be set before execute.
 */
package com.solsalix.unify.fragment.sdcard;

import android.content.Context;
import android.os.AsyncTask;

import com.drarano.framework.log.Logger;
import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.http.HttpClient;
import com.solsalix.unify.util.DeviceUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SnapshotTask
        extends AsyncTask<Object, Void, Void> {
    final String tag = "SnapshotTask";
    // Suffix of the temporary download file
    final String suffix = ".dlink";
    /**
     * Application context.
     */
    Context context;
    // Cancellation status
    boolean cancelled = false;
    // Password for the device connection
    public String password = "";
    // Internal operation timeout
    int timeoutMs = 10000;
    /**
     * Called on the UI thread from onPostExecute; after a cancel, AsyncTask runs onCancelled
     * instead, so the listener is not called.
     */
    public SnapshotListener listener;

    @Override
    protected final Void doInBackground(Object[] p) {
        return downloadFiles(p);
    }

    @Override
    protected final void onPostExecute(Void result) {
        if (this.listener != null) {
            this.listener.onSnapshotFinished(this);
        }
        super.onPostExecute(result);
    }

    public SnapshotTask(Context context) {
        this.context = context;
    }

    private Void downloadFiles(Object... params) {
        if (this.context != null) {
            try {
                // The one-second pause comes before any work; an interrupt is logged and the task
                // goes on.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Application local files folder
            String cacheRootPath = this.context.getFilesDir()
                    .getPath();

            // params[0] must be a List<SdFileList>, and each entry's fileNames must be non-null.
            List<SdFileList> fileLists
                    = (List<SdFileList>) params[0];

            // Flatten into one list, then sort by file name in reverse order
            List<SdFile> files = new ArrayList<SdFile>();
            for (int i = 0; i < fileLists.size(); ++i) {
                SdFileList sdFileList = fileLists.get(i);
                for (int j = 0; j < sdFileList.fileNames.size(); ++j) {
                    SdFile sdFile = new SdFile();
                    sdFile.deviceId = sdFileList.deviceId;
                    sdFile.fileName = sdFileList.fileNames.get(j);
                    files.add(sdFile);
                }
            }
            if (files.size() > 0) {
                // Example: "b.jpg", "c.jpg" and "a.jpg" are fetched as c, b, a. Files from
                // different devices are interleaved by name alone.
                Collections.sort(files, Collections.reverseOrder());
            }

            // The cancel state is checked before each file, so a download already running finishes
            // before a cancel takes effect.
            for (int k = 0;
                 k < files.size() && !isCancelled();
                 ++k) {
                try {
                    // Try to get device name from list
                    SdFile sdFile = files.get(k);
                    String deviceName = SnapshotTask
                            .findDeviceName(sdFile, fileLists);
                    // An empty name means no entry matched this device id, or the matched name was
                    // empty, so the file is skipped.
                    if (deviceName.length() == 0) {
                        continue;
                    }

                    // The remote name joins the device name and the file name directly, with no
                    // separator added here.
                    String srcFileName = deviceName + sdFile.fileName;

                    String destFilePath = cacheRootPath
                            + "/cnvr/sd/" + sdFile.deviceId
                            + "/" + sdFile.fileName;
                    File destFile = new File(destFilePath);
                    // A file name that resolves outside cnvr/sd, for example through "..", is
                    // skipped. An IOException from canonicalizing reaches the catch below and
                    // skips the file.
                    if (!SnapshotTask.isInsideFolder(
                            new File(cacheRootPath + "/cnvr/sd"), destFile)) {
                        continue;
                    }
                    // Files already downloaded are not fetched again.
                    if (destFile.exists()) {
                        continue;
                    }

                    HttpClient httpClient = new HttpClient();
                    ConnectionConfig config = new ConnectionConfig();

                    // The device id goes into the connection config's path, while the request
                    // itself names srcFileName.
                    config.path = sdFile.deviceId;
                    config.username = "admin";
                    config.password = this.password;
                    config.timeout = timeoutMs;
                    httpClient.setConfig(config);

                    Logger.info(tag, "SnapshotTask", "src = " + srcFileName);
                    Logger.info(tag, "SnapshotTask", "dest = " + destFilePath);
                    InputStream sdFileInputStream
                            = httpClient.getStream(srcFileName);
                    // A null stream means nothing is written for this file.
                    if (sdFileInputStream != null) {
                        File file = new File(destFilePath + suffix);
                        File fileDir = file.getParentFile();
                        if (fileDir.exists()) {
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                        } else if (fileDir.mkdirs()) {
                            if (!file.exists()) {
                                fileDir.createNewFile();
                            }
                        }
                        // On success the temporary file takes the final name; on failure it is
                        // deleted so the next run starts fresh.
                        if (DeviceUtils.saveStreamToFile
                                (sdFileInputStream, file)) {
                            file.renameTo(destFile);
                        } else {
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                    // An error on one file is logged, and the loop moves on to the next.
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    // Listener to notify completion
    public interface SnapshotListener {
        void onSnapshotFinished(SnapshotTask task);
    }

    @Override
    protected final void onCancelled() {
        // Runs only after the download loop has ended; the loop reads isCancelled() instead.
        this.cancelled = true;
        super.onCancelled();
    }

    /**
     * The trailing separator stops a sibling such as "sd2" from matching the prefix "sd". Both
     * paths are canonicalized first, so "..", "." and symbolic links are resolved.
     */
    private static boolean isInsideFolder(File folder, File file)
            throws IOException {
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Linear search that returns the first matching entry's name, or "" when no device id matches.
     */
    private static String findDeviceName(SdFile sdFile,
                                         List<SdFileList> fileLists) {
        String deviceName = "";
        for (int i = 0; i < fileLists.size(); ++i) {
            SdFileList sdFileList = fileLists.get(i);
            if (sdFile.deviceId.equals(sdFileList.deviceId)) {
                deviceName = sdFileList.deviceName;
                break;
            }
        }
        return deviceName;
    }

    /**
     * Ordering uses fileName only, so equal names from two devices compare as equal. As a
     * non-static inner class, each instance holds a reference to its task.
     */
    public final class SdFile implements Comparable<Object> {

        public String deviceId = "";
        public String fileName = "";

        @Override
        public final int compareTo(Object another) {
            SdFile other = (SdFile) another;
            return this.fileName.compareTo(other.fileName);
        }
    }
}
