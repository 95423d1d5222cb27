/*
 * Snapshot of a Clip's fields for one download, with every segment's URL array flattened into urls
 * in segment order; for example, segments holding 2 and 3 URLs give 5. getDirectory points at the
 * per-clip TS folder that ClipDownloader checks, fills and joins, and ClipDownloader.finish sets
 * partial.
 */
package com.solsalix.unify.fragment.recording;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public final class PendingClip implements Serializable {

    String clipId;
    private String label;
    long startTime;
    private long duration;
    String[] urls;
    private int mode;
    private boolean paused;
    private Clip clip;
    boolean partial;


    public PendingClip(Clip clip) {
        this.clip = clip;
        this.clipId = clip.id;
        this.label = clip.label;
        this.startTime = clip.startTime;
        this.duration = clip.duration;
        this.paused = false;
        this.mode = clip.mode;
        if (clip.segments.size() > 0) {
            ArrayList<String> tempList = new ArrayList<String>();
            for (ClipSegment segment : clip.segments) {
                tempList.addAll(new ArrayList(Arrays.asList(segment.urls)));
            }
            urls = tempList.toArray(new String[tempList.size()]);
        } else {
            // A clip without segments gets an empty array rather than null.
            urls = new String[0];
        }
    }

    public File getDirectory() {
        return Clip.getClipDirectory(clipId, startTime);
    }
}
