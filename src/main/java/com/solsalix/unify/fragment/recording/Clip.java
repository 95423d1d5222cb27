/*
 * Describes one recorded clip and resolves where its files go: downloaded TS segments sit in a
 * per-clip folder Memoir/ts/<id>/<startTime> under the FileUtils cnvr base, while the joined MP4
 * goes straight under the storage root in Pictures/Omna.
 */
package com.solsalix.unify.fragment.recording;

import android.content.Context;

import com.drarano.framework.log.Logger;
import com.solsalix.unify.activity.KomfyApplication;

import java.io.File;
import java.util.ArrayList;

public final class Clip {

    /**
     * Taken once from the application when the class loads, and used by every path helper here.
     */
    private static Context context = KomfyApplication.getContext();

    public String id, label;

    public long startTime, duration;
    public ArrayList<ClipSegment> segments = new ArrayList<ClipSegment>();

    int mode;

    public static File getTsDirectory() {
        return FileUtils.getSubDirectory(context, "Memoir/ts");
    }

    public static File getClipDirectory(String id, long startTime) {
        return FileUtils.getSubDirectory(context, "Memoir/ts/" + id + "/" + startTime);
    }

    public static File getMp4File(String id, long startTime) {
        File dir = FileUtils.getStorageDir(context, "Pictures/Omna");
        if (!dir.exists()) {
            dir.mkdirs();
            Logger.debug("<FileUtils>", "getKomfyDirectory", dir.getAbsolutePath());
        } else if (dir.isFile())
            dir = null;
        else {
            Logger.debug("<FileUtils>", "getKomfyDirectory", dir.getAbsolutePath());
        }
        // The name comes from FileUtils.buildTimestampName, so id cam gives cam_<date>_<time>.mp4.
        String file = FileUtils.buildTimestampName(id, startTime) + ".mp4";
        return new File(dir, file);
    }
}
