/*
 * Downloads a PendingClip's missing TS segments through a SegmentDownloader, then joins every file
 * in the clip folder into one MP4. start hands the missing URLs to the downloader. The downloader
 * reports each item through onSegmentDone and reports completion through onQueueEmpty, which leads
 * to finish. A timer sends estimated progress to the listener every 70 ms until finish cancels it.
 * getProgress and onSegmentDone share this object's lock over pendingCount and failedSegments.
 */
package com.solsalix.unify.fragment.recording;

import android.net.Uri;

import com.solsalix.komfy.utils.ts2mp4;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public final class ClipDownloader implements SegmentDownloader.Callback {
    private final int progressIntervalMs = 70;
    /**
     * True from start until finish; ClipManager reads it to pick a task that has not been started
     * yet.
     */
    boolean running;
    PendingClip pendingClip;
    public Listener listener;
    private long startedAt;
    private SegmentDownloader downloader;
    private int pendingCount;
    private ArrayList<SegmentDownloader.SegmentItem> failedSegments;
    private boolean finished;
    private Timer progressTimer;

    public interface Listener {
        void onProgress(PendingClip clip, float progress);
        void onFinished(PendingClip clip, boolean success);
    }

    public ClipDownloader(PendingClip pendingClip) {
        this.pendingClip = pendingClip;
    }

    public void start() {
        if (!running) {
            running = true;
            startedAt = System.currentTimeMillis();
            progressTimer = new Timer();
            // Fires after 1 ms and then every progressIntervalMs; any exception from the listener
            // is swallowed so the timer keeps firing.
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (listener != null)
                            listener.onProgress(pendingClip, getProgress());
                    } catch (Exception ex) {
                    }
                }
            }, 1, progressIntervalMs);
            failedSegments = new ArrayList<SegmentDownloader.SegmentItem>();
            ArrayList<SegmentDownloader.SegmentItem> segments = new ArrayList<SegmentDownloader.SegmentItem>();
            int count = 0;
            for (String url : pendingClip.urls) {
                String fileName = Uri.parse(url).getLastPathSegment();
                // The presence check uses the URL's last path segment, and count advances only for
                // URLs still missing, so if only the first and third URLs are missing they get
                // indexes 0 and 1.
                if (!new File(pendingClip.getDirectory(), fileName).exists())
                    segments.add(new SegmentDownloader.SegmentItem(url, count++));
            }
            pendingCount = segments.size();
            // With nothing to fetch, finish runs at once on the calling thread and the clip is
            // joined from the files already in the folder.
            if (pendingCount > 0) {
                downloader = new SegmentDownloader(pendingClip.getDirectory());
                downloader.allowDuplicates = true;
                downloader.callback = this;
                downloader.enqueue(segments);
                downloader.start();
            } else
                finish();
        }
    }

    private void finish() {
        running = false;
        finished = true;
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
        pendingClip.partial = failedSegments.size() > 0;
        if (failedSegments.size() > 0) {
            if (listener != null) listener.onFinished(pendingClip, false);
        } else {
            String[] files = pendingClip.getDirectory().list();
            if (files.length == 0) {
                if (listener != null) listener.onFinished(pendingClip, true);
            } else {
                // Arrays.sort orders the names as strings, and the MP4 is built from the files in
                // that order.
                Arrays.sort(files);
                String mp4File = Clip.getMp4File(pendingClip.clipId, pendingClip.startTime).getAbsolutePath();
                for (int i = 0; i < files.length; i++)
                    files[i] = pendingClip.getDirectory().getAbsolutePath() + "/" + files[i];
                ts2mp4.TStoMPEG4(files, mp4File);
                if (listener != null) listener.onFinished(pendingClip, true);
            }
        }
    }

    public synchronized float getProgress() {
        if (finished) return 1.0f;
        if (!running) return 0.0f;
        // Elapsed ms is divided by 70 as whole numbers, capped at 100 and scaled to 0..1, so it
        // reaches 1 after 7 s. Example: 10 URLs, 4 pending, no failures and 1400 ms elapsed give
        // 20, then 0.2; segmentProgress is 0.4 and totalProgress 0.05, so the result is 0.05 + 0.6
        // = 0.65.
        float timeProgress = (System.currentTimeMillis() - startedAt) / progressIntervalMs;
        if (timeProgress > 100) timeProgress = 100;
        timeProgress /= 100.0f;
        float segmentProgress = (float) (pendingCount + failedSegments.size()) / pendingClip.urls.length;
        float totalProgress = timeProgress / pendingCount;
        if (totalProgress > segmentProgress) totalProgress = segmentProgress - 0.01f;
        return pendingCount > 0 ? totalProgress + (1 - segmentProgress) : 1.0f - segmentProgress;
    }

    @Override
    public void onSegmentDone(SegmentDownloader.SegmentItem item, int statusCode) {
        synchronized (this) {
            // Runs on a download thread; the decrement and the failure record share the lock with
            // getProgress, while the listener is called outside it.
            pendingCount--;
            if (statusCode != 0)
                failedSegments.add(item);
        }
        if (listener != null)
            listener.onProgress(pendingClip, getProgress());
    }

    @Override
    public void onQueueEmpty() {
        finish();
    }
}
