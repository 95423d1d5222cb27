/*
 * Resolves and prepares storage folders for recordings, deletes folder trees, and builds readable
 * file names from a start time. getStorageDir uses external storage when it is mounted and the
 * app's files folder otherwise. getSubDirectory nests paths under the cnvr folder found there.
 */
package com.solsalix.unify.fragment.recording;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;

import com.drarano.framework.log.Logger;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public final class FileUtils {
    static File getStorageDir(Context context, String folderName) {
        File dir;
        if (Environment.getExternalStorageState().equals("mounted")) {
            // external storage
            dir = new File(Environment.getExternalStorageDirectory(), folderName);
        } else {
            // internal storage
            dir = new File(context.getApplicationContext().getFilesDir(), folderName);
        }
        boolean exist = dir.exists();
        boolean ok = exist;
        // A plain file in the way is deleted and replaced by a folder; if the delete fails, ok
        // stays true, mkdirs is skipped and the file's path is returned as is.
        if (exist && dir.isFile())
            if (dir.delete()) ok = false;
            else ok = true;
        if (!ok) dir.mkdirs();
        return dir;
    }

    public static File getSubDirectory(Context context, String folderName) {
        File dir = getStorageDir(context, "cnvr");
        if (folderName != null)
            dir = new File(dir, folderName);
        // Returns null when the path exists as a plain file, so callers get null instead of a
        // folder.
        if (!dir.exists())
            dir.mkdirs();
        else if (dir.isFile()) return null; // problem!
        Logger.debug("<FileUtils>", "getKomfyDirectory", dir.getAbsolutePath());
        return dir;
    }

    public static boolean deleteRecursive(File fileOrDirectory) {
        boolean success = true;
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                // Stops at the first child that cannot be deleted and returns false, leaving the
                // remaining entries in place.
                if (!deleteRecursive(new File(fileOrDirectory, children[i]))) {
                    success = false;
                    return success;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    public static String buildTimestampName(String productId, long startTime) {
        // The fallback name is id-startTime if formatting throws; otherwise it is
        // id_yyyy-MM-dd_HH-mm-ss in the default time zone.
        String tmp = productId + "-" + startTime;
        try {
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            calendar.setTimeInMillis(startTime);
            tmp = productId + "_" + DateFormat.format("yyyy-MM-dd", calendar).toString() +
                    "_" + DateFormat.format("HH-mm-ss", calendar).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return tmp;
    }
}
