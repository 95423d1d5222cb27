/*
 * Resolves photo keys to bitmaps or files through three layers: an in-memory LRU of rounded
 * bitmaps, JPEG files in the app's cache folder, and a Picasso download. The key-to-entry map is
 * filled by replaceEntries before any fetch can succeed, because both the file name and the
 * download URL come from it. fetchBitmap tries memory, then disk, then network; fetchFile skips
 * memory. Downloads go into PhotoLoadTarget or FileLoadTarget, which save the JPEG, cache a
 * rounded copy where relevant, and post the success callback to the main thread.
 */
package com.solsalix.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.drarano.framework.log.Logger;
import com.solsalix.image.BitmapFileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class PhotoManager {
    /**
     * Bound to the main looper so that download success callbacks reach callers on the UI thread.
     */
    Handler handler;
    private Picasso imageLoader;
    public PhotoManager.UpdateListener listener;
    private File cacheDir;
    private long cacheSize;
    private LruCache<String, Bitmap> memoryCache;
    /**
     * Holds a strong reference to each in-flight download target until it succeeds or fails, since
     * Picasso keeps only weak references to targets.
     */
    ArrayList<Target> pendingTargets;
    public boolean loaded;
    /**
     * Keyed by CacheEntry.key with exact case; a key not present here can be neither found on disk
     * nor downloaded.
     */
    public ConcurrentHashMap<String, PhotoManager.CacheEntry> entries;

    /**
     * Chooses the disk cache folder, measures it and sizes the memory cache; no entries exist yet,
     * so fetches fail until replaceEntries is called.
     */
    public PhotoManager(Context context) {
        this.handler = new Handler(Looper.getMainLooper());
        this.cacheSize = -1L;
        this.pendingTargets = new ArrayList();
        this.loaded = false;
        this.entries = new ConcurrentHashMap();
        this.imageLoader = new Picasso.Builder(context).build();
        // Prefers external cache storage and falls back to internal cache when it is unavailable
        // or when the path is occupied by a plain file.
        File externalCachePath = context.getApplicationContext().getExternalCacheDir();
        if(externalCachePath == null) {
            externalCachePath = context.getApplicationContext().getCacheDir();
        }
        if(externalCachePath.exists()) {
            if(externalCachePath.isFile()) {
                externalCachePath = context.getApplicationContext().getCacheDir();
            } else {
                Logger.debug("FileUtils", "getCacheDirectory", externalCachePath.getAbsolutePath());
            }
        } else {
            externalCachePath.mkdirs();
            Logger.debug("FileUtils", "getCacheDirectory", externalCachePath.getAbsolutePath());
        }

        this.cacheDir = externalCachePath;
        // cacheSize starts at -1 a few lines above, so this always records the folder's current
        // total bytes at construction.
        if(this.cacheSize == -1L) {
            this.cacheSize = BitmapFileUtils.getDirectorySize(this.cacheDir);
        }

        // One eighth of the maximum heap, measured in bytes
        int cacheBytes = (int)Runtime.getRuntime().maxMemory() / 8;
        // The LRU limit is in bytes because sizeOf returns each bitmap's pixel bytes, e.g. a 128
        // MiB heap gives a 16 MiB cache.
        this.memoryCache = new LruCache(cacheBytes) {
            @Override
            protected final int sizeOf(Object key, Object cacheBitmap) {
                Bitmap bitmap = (Bitmap)cacheBitmap;
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public final void setEntries(List<PhotoManager.CacheEntry> list) {
        this.replaceEntries(list, false);
    }

    /**
     * Same as setEntries, which replaces entries without notifying the listener.
     */
    public final void setPhotoList(List<PhotoManager.CacheEntry> list) {
        this.setEntries(list);
    }
    /**
     * Replaces the whole map, so keys absent from the list are dropped; a duplicate key keeps the
     * last entry in list order.
     */
    public final void replaceEntries(List<PhotoManager.CacheEntry> list, boolean notify) {
        this.loaded = true;
        this.entries.clear();

        for(int index = 0; index < list.size(); ++index) {
            PhotoManager.CacheEntry entry = list.get(index);
            this.entries.put(entry.key, entry);
        }

        if(notify) {
            this.notifyListener();
        }

        // Trims the cache folder once it reaches 40 MiB (41943040 bytes), deleting oldest files
        // while it stays above 20 MiB (20971520 bytes), and stores the resulting size.
        this.cacheSize = BitmapFileUtils.trimCache(41943040L, 20971520L, this.cacheDir);
    }

    public final void notifyListener() {
        if(this.listener != null) {
            this.listener.onUpdate();
        }
    }

    /**
     * Returns null for a null key or an unknown key, which callers treat as a failure.
     */
    private String getPhotoUrl(String key) {
        String url = null;
        if(key != null) {
            PhotoManager.CacheEntry entry = this.entries.get(key);
            url = entry == null?null:entry.url;
        }

        return url;
    }

    /**
     * Returns a File for cacheDir/fileName.jpg whether or not it exists, so callers must check
     * exists(); returns null when the key is null, empty or has no entry, because getFileName then
     * gives "".
     */
    private File getPhotoFile(String key) {
        File photoFile = null;
        if(key != null && !key.equals("")) {
            String fileName = this.getFileName(key);
            if(fileName != null && fileName.length() != 0) {
                photoFile = new File(this.cacheDir.getPath() + "/" + fileName + ".jpg");
                File parentDir;

                for(parentDir = photoFile.getParentFile(); parentDir.isFile(); parentDir = photoFile.getParentFile()) {
                }

                if(!parentDir.exists()) {
                    parentDir.mkdirs();
                }

                if(!photoFile.exists()) {
                    Logger.info("<PhotoManager>", "getPhotoFile", key + ".jpg not exist!");
                } else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Logger.info("<PhotoManager>", "getPhotoFile", key + ".jpg " + photoFile.length() / 1024L + " KB " + dateFormat.format(Long.valueOf(photoFile.lastModified())) + " exist!");
                }
            }
        }

        return photoFile;
    }

    /**
     * Scans all entries for a matching key field and returns "" when none matches.
     */
    private String getFileName(String key) {
        String fileName = "";

        for(String entryKey : this.entries.keySet()) {
            PhotoManager.CacheEntry entry = this.entries.get(entryKey);
            if(entry.key.equals(key)) {
                fileName = entry.fileName;
                break;
            }
        }

        return fileName;
    }

    /**
     * Checks disk first and calls onLoaded synchronously on a hit; an unknown key calls onFailed;
     * otherwise starts a download whose result arrives through FileLoadTarget.
     */
    public final void fetchFile(String key, final PhotoManager.FileCallback callback) {
        File photoFile = this.getPhotoFile(key);
        if(photoFile != null && photoFile.exists()) {
            callback.onLoaded(photoFile, key);
        } else {
            String photoUrl = this.getPhotoUrl(key);
            if(photoUrl == null) {
                callback.onFailed(key);
            } else {
                String fileName = this.getFileName(key);
                final String filePath = this.cacheDir.getPath() + "/" + fileName + ".jpg";
                File targetFile = new File(filePath);
                if(targetFile.exists()) {
                    // Removes any file already at the target path before the download writes a new
                    // one there.
                    targetFile.delete();
                }
                PhotoManager.FileLoadTarget target = new PhotoManager.FileLoadTarget(photoUrl, filePath, key, callback);
                this.pendingTargets.add(target);
                imageLoader.load(photoUrl).into(target);
            }
        }
    }

    /**
     * Looks up the memory cache with the lower-cased key, then disk, then the network; memory and
     * disk hits call onLoaded synchronously on the caller's thread.
     */
    public final void fetchBitmap(String key, final PhotoManager.BitmapCallback callback) {
        Bitmap bitmap = null;
        if(this.memoryCache != null) {
            bitmap = this.memoryCache.get(key.toLowerCase());
        }

        if(bitmap != null) {
            callback.onLoaded(bitmap, key);
        } else {
            File photoFile = this.getPhotoFile(key);
            if(photoFile != null && photoFile.exists()) {
                // The first decode reads only the dimensions, which are used to pick a
                // power-of-two sample size that keeps the decoded width at or above 130 pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photoFile.getPath(), options);
                options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                int scaledHeight = options.outHeight * 130 / options.outWidth;
                int sampleSize = 1;
                // Example: a 1040-pixel-wide image gives 520, 260 and 130, all at least 130, so
                // sampleSize grows to 8; 1040/16 is 65, so the loop stops and decoding yields
                // about 130 pixels wide.
                while(options.outWidth / (sampleSize * 2) >= 130) {
                    sampleSize *= 2;
                }
                options.inSampleSize = sampleSize;
                options.outWidth = 130;
                options.outHeight = scaledHeight;
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                // The disk copy is full-size; only the memory cache holds the downsampled, rounded
                // version.
                bitmap = BitmapFileUtils.makeRoundBitmap(BitmapFactory.decodeFile(photoFile.getPath(), options));
                this.cacheBitmap(key, bitmap);
                callback.onLoaded(bitmap, key);
            } else {
                String photoUrl = this.getPhotoUrl(key);
                if(photoUrl == null) {
                    callback.onFailed(key);
                } else {
                    String fileName = this.getFileName(key);
                    final String filePath = this.cacheDir.getPath() + "/" + fileName + ".jpg";
                    File targetFile = new File(filePath);
                    if(targetFile.exists()) {
                        targetFile.delete();
                    }

                    PhotoManager.PhotoLoadTarget target = new PhotoManager.PhotoLoadTarget(photoUrl, filePath, key, callback);
                    this.pendingTargets.add(target);
                    imageLoader.load(photoUrl).into(target);
                }
            }
        }
    }

    /**
     * Lower-cases the key so cache lookups ignore case, and skips null keys and null bitmaps.
     */
    final void cacheBitmap(String key, Bitmap bitmap) {
        if(key != null) {
            key = key.toLowerCase();
            if(bitmap != null) {
                this.memoryCache.put(key, bitmap);
            }
        }

    }

    /**
     * Does nothing unless the key has an entry with a file name; otherwise removes the entry, the
     * cached bitmap and the file.
     */
    public final void deletePhoto(String key) {
        File photoFile = this.getPhotoFile(key);
        if(photoFile != null) {
            this.entries.remove(key);
            if(this.memoryCache != null) {
                this.memoryCache.remove(key.toLowerCase());
            }

            // File.length() is 0 for a missing file, so cacheSize drops only by bytes actually on
            // disk.
            this.cacheSize -= photoFile.length();
            if(photoFile != null && photoFile.exists()) {
                if(!photoFile.delete()) {
                    Logger.error("FileUtils", "delete", "Delete file failed - " + photoFile.getPath());
                }
            }
        }

    }

    /**
     * Maps a key to its download URL and to the file name used as cacheDir/fileName.jpg.
     */
    public static final class CacheEntry {
        public String key = "";
        public String url = "";
        public String fileName = "";
    }

    public interface UpdateListener {
        void onUpdate();
    }

    public interface BitmapCallback {
        void onLoaded(Bitmap bitmap, String key);

        void onFailed(String key);
    }

    public interface FileCallback {
        void onLoaded(File file, String key);

        void onFailed(String key);
    }

    /**
     * Download target for fetchBitmap: saves the full image to disk, caches a rounded copy in
     * memory, and reports the rounded bitmap.
     */
    private final class PhotoLoadTarget implements Target {
        private String url;
        final String key;
        private String filePath;
        final BitmapCallback callback;

        public PhotoLoadTarget(String url, String filePath, String key, BitmapCallback callback) {
            this.url = url;
            this.key = key;
            this.filePath = filePath;
            this.callback = callback;
        }

        @Override
        public final void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            Logger.info("<PhotoManager>", "onBitmapLoaded", this.key + ".jpg onBitmapLoaded!");
            Logger.info("<PhotoManager>", "onBitmapLoaded", this.filePath + " to save!");
            // Saving happens before rounding, so a later disk hit in fetchBitmap starts from the
            // original image.
            BitmapFileUtils.saveBitmap(bitmap, this.filePath);
            final Bitmap roundBitmap = BitmapFileUtils.makeRoundBitmap(bitmap);
            PhotoManager.this.cacheBitmap(this.key, roundBitmap);
            // Released here and in onBitmapFailed, so the pending list holds the target only while
            // its download is in flight.
            PhotoManager.this.pendingTargets.remove(this);
            // onLoaded is posted to the main looper, while onFailed below is called directly in
            // Picasso's callback.
            PhotoManager.this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    PhotoLoadTarget.this.callback.onLoaded(roundBitmap, PhotoLoadTarget.this.key);
                }
            });
        }

        @Override
        public final void onPrepareLoad(Drawable drawable) {
            Logger.info("<PhotoManager>", "onPrepareLoad", this.key + ".jpg onPrepareLoad!");
            Logger.info("<PhotoManager>", "onPrepareLoad", this.url + " download!");
        }

        @Override
        public final void onBitmapFailed(Drawable errorDrawable) {
            Logger.info("<PhotoManager>", "onBitmapFailed", this.key + ".jpg onBitmapFailed!");
            PhotoManager.this.pendingTargets.remove(this);
            this.callback.onFailed(this.key);
        }
    }

    /**
     * Download target for fetchFile: writes the JPEG to disk and reports the File returned by
     * saveBitmap, without touching the memory cache.
     */
    private final class FileLoadTarget implements Target {
        private String url;
        final String key;
        private String filePath;
        final FileCallback callback;

        public FileLoadTarget(String url, String filePath, String key, FileCallback callback) {
            this.url = url;
            this.key = key;
            this.filePath = filePath;
            this.callback = callback;
        }

        @Override
        public final void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            Logger.info("<PhotoManager>", "onBitmapLoaded", this.key + ".jpg onBitmapLoaded!");
            Logger.info("<PhotoManager>", "onBitmapLoaded", this.filePath + " to save!");
            // saveBitmap returns a File for the path even if writing failed, so the callback may
            // receive a path with no content.
            final File savedFile = BitmapFileUtils.saveBitmap(bitmap, this.filePath);
            PhotoManager.this.pendingTargets.remove(this);
            PhotoManager.this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    FileLoadTarget.this.callback.onLoaded(savedFile, FileLoadTarget.this.key);
                }
            });
        }

        @Override
        public final void onPrepareLoad(Drawable drawable) {
            Logger.info("<PhotoManager>", "onPrepareLoad", this.key + ".jpg onPrepareLoad!");
            Logger.info("<PhotoManager>", "onPrepareLoad", this.url + " download!");
        }

        @Override
        public final void onBitmapFailed(Drawable errorDrawable) {
            Logger.info("<PhotoManager>", "onBitmapFailed", this.key + ".jpg onBitmapFailed!");
            PhotoManager.this.pendingTargets.remove(this);
            this.callback.onFailed(this.key);
        }
    }
}
