/*
 * Downloads a queue of SegmentItems with at most three HTTP jobs at a time, each on its own
 * thread. Callers set callback and allowDuplicates, call enqueue, then call start. dispatch takes
 * the head URL, groups every queued item with that URL into one DownloadJob, and writes the
 * fetched body to each item's file in outputDir. A finished job reports its result per item
 * through onSegmentDone and dispatches the next URL; once the queue and jobs are both empty,
 * onQueueEmpty fires and active is cleared.
 */
package com.solsalix.unify.fragment.recording;

import android.content.Context;

import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.solsalix.unify.activity.KomfyApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class SegmentDownloader{
    /**
     * Upper bound on jobs running at once; start dispatches up to this many and dispatch refuses
     * more.
     */
    private int parallelism = 3;
    private File outputDir;
    private ArrayList<SegmentItem> queue = new ArrayList<SegmentItem>();
    /**
     * active is true from start until notifyIdle, and finished jobs dispatch more only while it
     * holds; with allowDuplicates off, enqueue skips items whose URL is already queued.
     */
    boolean active, allowDuplicates;
    Callback callback;
    /**
     * Running jobs keyed by URL; an entry is added before its job starts and removed only after
     * the final attempt.
     */
    ConcurrentHashMap<String, DownloadJob> jobs = new ConcurrentHashMap<String, DownloadJob>();
    /**
     * Guards queue changes in enqueue and dispatch.
     */
    private final Object lock = new Object();

    public SegmentDownloader(File outputDir) {
        this.outputDir = outputDir;
    }

    /**
     * enqueue refuses a batch that would push the queue past this; Integer.MAX_VALUE sets no
     * practical limit.
     */
    private int maxQueue = Integer.MAX_VALUE;

    public void start() {
        // An empty queue calls notifyIdle at once, so the callback hears onQueueEmpty even though
        // nothing was downloaded.
        if (queue.size() == 0)
            notifyIdle();
        else if (!active) {
            active = true;
            for (int i = 0; i < parallelism; i++)
                if (queue.size() > 0)
                    dispatch();
        }
    }
    public boolean enqueue(ArrayList<SegmentItem> newSegments) {
        if (queue.size() + newSegments.size() > maxQueue)
            return false;
        else {
            synchronized (lock) {
                // equals compares URLs only, and contains sees items added earlier in the same
                // loop, so duplicates within the batch are dropped too.
                if (!allowDuplicates) {
                    for (SegmentItem segment : newSegments) {
                        if (!queue.contains(segment))
                            queue.add(segment);
                    }
                } else
                    queue.addAll(newSegments);
            }
            return true;
        }
    }
    final void dispatch() {
        if (jobs.size() == parallelism)
            return;
        synchronized (lock) {
            // With the queue empty, idle is signalled only when no job is still running; otherwise
            // the last job's follow-up dispatch reaches this point later.
            if (queue.size() == 0) {
                if (jobs.size() == 0) notifyIdle();
                return;
            }
            SegmentItem segment = queue.get(0);
            // Example: queue [a#0, b#1, a#2] yields one job for a carrying a#0 and a#2, and leaves
            // [b#1].
            ArrayList<SegmentItem> sameSegments = new ArrayList<SegmentItem>();
            for (SegmentItem item : queue) {
                if (item.url.equals(segment.url)) sameSegments.add(item);
            }
            queue.removeAll(sameSegments);
            final DownloadJob job = new DownloadJob(segment.url, sameSegments, outputDir);
            job.listener = new SegmentDownloader.JobListener() {
                @Override
                public void onJobFinished(DownloadJob job, int resultCode) {
                    // failed jobs are retried up to three times
                    if (resultCode != 0 && job.retries < 3) {
                        // The same job object restarts, so its items stay together and each gets
                        // one onSegmentDone only after the last attempt, with up to four tries in
                        // all.
                        job.retries++;
                        job.start();
                    } else {
                        if (callback != null) {
                            for (SegmentItem segment : job.segments)
                                callback.onSegmentDone(segment, resultCode);
                        }
                        // Runs on the download thread, so the next dispatch and any onQueueEmpty
                        // also happen there.
                        jobs.remove(job.url);
                        if (active) dispatch();
                    }
                }
            };
            jobs.put(segment.url, job);

            job.start();

            if (callback != null)
                for (SegmentItem sameSegment : sameSegments)
                    ;
        }
    }

    private void notifyIdle() {
        // active is cleared before the callback, so a start called from inside onQueueEmpty can
        // run again.
        active = false;
        if (callback != null)
            callback.onQueueEmpty();
    }

    public static final class SegmentItem {
        public final String url;
        public final String fileName;

        public SegmentItem(String url, int index) {
            this.url = url;
            // The index becomes the file name; for example, index 7 writes to file 7 in outputDir.
            this.fileName = String.valueOf(index);
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof SegmentItem && url.equals(((SegmentItem) obj).url);
        }
    }

    public final class DownloadJob {
        public int retries = 0;
        public final String url;
        public final ArrayList<SegmentItem> segments;
        public final File outputDir;

        DefaultHttpClient client;
        HttpGet request;
        JobListener listener;
        private Context context = KomfyApplication.getContext();

        public DownloadJob(String url, ArrayList<SegmentItem> segments, File outputDir) {
            this.url = url;
            this.segments = segments;
            this.outputDir = outputDir;
        }

        public void start() {
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
            client = new DefaultHttpClient(params);
            // Keeps this attempt's client for the finally block, because a retry started inside
            // finish replaces the client field first.
            final DefaultHttpClient httpClient = client;
            request = new HttpGet(url);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpResponse response = client.execute(request);
                        if (response != null) {
                            try {
                                // Any status outside 200-299 counts as a failure; for example, 404
                                // / 100 gives 4.
                                if (response.getStatusLine().getStatusCode() / 100 != 2) {
                                    finish(-1);
                                    return;
                                }
                                // The whole body is read into memory, and the same bytes are
                                // written to every item sharing this URL; one failed write marks
                                // the job failed.
                                byte[] bytes = ByteStreams.toByteArray(response.getEntity().getContent());
                                if (bytes.length > 0) {
                                    boolean failed = false;
                                    for (SegmentItem item : segments) {
                                        String fullPath = new File(outputDir, item.fileName).toString();
                                        try {
                                            File file = new File(fullPath);
                                            if (!file.exists()) file.createNewFile();
                                            if (file.exists()) Files.write(bytes, file);
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                            failed = true;
                                        }
                                    }
                                    finish(failed ? -1 : 0);
                                } else finish(-2);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                finish(-1);
                            }
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        finish(-1);
                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }).start();
        }

        /**
         * Result codes: 0 success, -1 I/O error or error status, -2 empty body. The listener runs
         * on the download thread.
         */
        final void finish(int resultCode) {
            if (listener != null) listener.onJobFinished(this, resultCode);
        }
    }

    public interface JobListener {
        void onJobFinished(SegmentDownloader.DownloadJob job, int resultCode);
    }

    public interface Callback {
        void onSegmentDone(SegmentItem segment, int statusCode);
        void onQueueEmpty();
    }
}
