/*
 * Process-wide singleton that runs ClipDownloader tasks and routes their events to per-clip
 * listeners keyed by clip id and start time. When a task it listens to finishes, it drops that
 * task from activeTasks and tasks. It then starts the first task in tasks that is not yet running
 * and passes the result on, so queued tasks start one after another.
 */
package com.solsalix.unify.fragment.recording;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public final class ClipManager implements ClipDownloader.Listener {
    public ArrayList<ClipDownloader> tasks = new ArrayList<ClipDownloader>();
    public ConcurrentHashMap<String, Clip> clips = new ConcurrentHashMap<String, Clip>();
    public ConcurrentHashMap<String, ClipDownloader> activeTasks = new ConcurrentHashMap<String, ClipDownloader>();
    public ConcurrentHashMap<String, ClipDownloader.Listener> listeners = new ConcurrentHashMap<String, ClipDownloader.Listener>();

    private static ClipManager instance = new ClipManager();

    public static synchronized ClipManager getInstance() {
        return instance;
    }

    public static void clearTsCache() {
        // Deletes the whole Memoir/ts tree, which holds every clip's segment folder.
        FileUtils.deleteRecursive(Clip.getTsDirectory());
    }

    public static String keyOf(PendingClip pendingClip) {
        return makeKey(pendingClip.clipId, pendingClip.startTime);
    }

    /**
     * Example: camera cam at start time 1500 gives the key cam_1500.
     */
    public static String makeKey(String cameraId, long startTime) {
        return cameraId + "_" + startTime;
    }

    @Override
    public void onProgress(PendingClip clip, float progress) {
        ClipDownloader.Listener listener = listeners.get(keyOf(clip));
        if (listener != null)
            listener.onProgress(clip, progress);
    }

    @Override
    public void onFinished(PendingClip pendingClip, boolean ok) {
        String key = keyOf(pendingClip);
        ClipDownloader task = activeTasks.get(key);
        activeTasks.remove(key);
        tasks.remove(task);
        if (tasks.size() > 0) {
            for (ClipDownloader t : tasks) {
                if (!t.running) {
                    t.start();
                    break;
                }
            }
        }
        ClipDownloader.Listener listener = listeners.get(key);
        if (listener != null)
            listener.onFinished(pendingClip, ok);
    }

}
