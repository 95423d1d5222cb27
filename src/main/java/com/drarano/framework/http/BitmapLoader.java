/*
 * Keeps bitmaps in a lazily created singleton that writes each one as a PNG file under a storage
 * directory and also holds it in an LRU memory cache sized to an eighth of the maximum heap.
 * storeBitmap and loadBitmap derive the same lower-cased "<key>.png" name, so one key addresses
 * both the file and the cache entry, and loadBitmap looks in memory before decoding from disk. The
 * constructor also starts a Looper thread whose Handler passes tasks from taskQueue, in FIFO or
 * LIFO order, to a one-thread executor and then waits on taskPermit.
 */
package com.drarano.framework.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class BitmapLoader {

    /**
     * Volatile so the double-checked locking in getInstance gives other threads a fully
     * constructed loader.
     */
    private static volatile BitmapLoader instance;
    private final String tag = "ImageGetter";

    private int threadCount = 1;
    private int queueOrder = QueueOrder.LIFO;
    private ExecutorService executor;
    /**
     * Starts with one permit, so the Handler's first acquire returns at once and each later one
     * waits for another thread to release a permit.
     */
    private volatile Semaphore taskPermit;
    private LinkedList<Runnable> taskQueue;
    private Thread worker;
    private Handler handler;
    public LruCache<String, Bitmap> memCache;
    private volatile Semaphore loaderReady;
    private List<String> pendingKeys;
    
    public Context context;
    
    public static final class QueueOrder {

        public static final int FIFO = 1;

        public static final int LIFO = 2;
        
        private static final int[] VALUES = {FIFO, LIFO};
        
        protected QueueOrder() {}
    }
    
    /**
     * The worker thread is started before executor, taskPermit and taskQueue are assigned, and
     * handleMessage depends on all three.
     */
    private BitmapLoader(Context context, int queueOrder) {
        this.loaderReady = new Semaphore(1);
        this.pendingKeys = new ArrayList<String>();
        this.context = (context != null) ? context.getApplicationContext() : null;
        worker = new Thread() {
            @Override
            public void run() {
                // Looper.prepare has to run before the no-argument Handler is built, because that
                // Handler binds to the current thread's Looper.
                Looper.prepare();
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Each message dispatches one task from nextTask and then blocks this
                        // Looper thread on taskPermit, so tasks go out one at a time.
                        executor.execute(nextTask());
                        try {
                            taskPermit.acquire();
                        } catch (InterruptedException e) {}
                    }
                };
                loaderReady.release();
                Looper.loop();
            }
        };
        worker.start();
        // Entries are sized in bytes by sizeOf below. For example, a 64 MB heap limit gives an 8
        // MB cache, and a 100×100 bitmap with 400 row bytes counts as 40,000 bytes.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 8;
        memCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        executor = Executors.newFixedThreadPool(1);
        taskPermit = new Semaphore(1);
        taskQueue = new LinkedList<Runnable>();
        this.queueOrder = (queueOrder == 0) ? QueueOrder.LIFO : queueOrder;
    }
    
    /**
     * The context only matters on the first call; every later call returns the same loader,
     * whatever context it passes.
     */
    public static BitmapLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (BitmapLoader.class) {
                if (instance == null) {
                    instance = new BitmapLoader(context, QueueOrder.LIFO);
                }
            }
        }
        return instance;
    }

    /**
     * FIFO takes the oldest entry and LIFO the newest. LinkedList throws NoSuchElementException
     * when the queue is empty, and any other order value yields null.
     */
    private synchronized Runnable nextTask() {
        Runnable r = null;
        if (queueOrder == QueueOrder.FIFO) {
            r = taskQueue.removeFirst();
        } else if (queueOrder == QueueOrder.LIFO) {
            r = taskQueue.removeLast();
        }
        return r;
    }

    /**
     * Store bitmap for specific key
     * 
     * @param key
     *            unique key for bitmap
     * @param bitmap
     *            bitmap map
     */
    public void storeBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        // Lower-casing makes keys case-insensitive: "Avatar" and "avatar" both become avatar.png
        // on disk and in memCache. A failed file write is only printed, and the bitmap is still
        // cached below.
        key = key.toLowerCase();
        String pathName = key + ".png";
        String dir = BitmapLoader.getStorageDir(context);
        {
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(dir + "/" + pathName);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (pathName != null && bitmap != null) {
        	pathName = pathName.toLowerCase();
            memCache.put(pathName, bitmap);
        }
    }
    
    /**
     * Load Bitmap from specific key
     * 
     * @param key
     *            unique key
     * @return Bitmap if loaded from disk or memory successfully, otherwise null
     */
    public Bitmap loadBitmap(String key) {
        Bitmap bitmap = null;
        if (key == null) {
            return bitmap;
        }
        key = key.toLowerCase();
        String path = BitmapLoader.getStorageDir(context) + "/" + key + ".png";
        // The ".png" suffix is added after the path is built so that this key matches the one
        // storeBitmap put into memCache.
        key = key + ".png";
        if (memCache != null)
        {
            bitmap = memCache.get(key);
        }
        // On a cache miss the file is decoded; that bitmap is returned without being added to
        // memCache, so each miss reads the file again.
        if (bitmap == null) {
            File file = new File(path);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(path);
            }
        }
        return bitmap;
    }

    /**
     * Prefers the app's internal files directory. Without a context it uses external storage if
     * that is mounted and writable, "/mnt/sdcard" if it is not mounted, and "" if it is mounted
     * but not writable.
     */
    public static String getStorageDir(Context context){
		String dir = "";
		try{
			if (context != null) {
				dir = context.getFilesDir().getPath();
			}
			if (dir == null || dir.equals("")) {
				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					if(Environment.getExternalStorageDirectory().canWrite())
						dir = Environment.getExternalStorageDirectory().getPath();
				} else {
					dir = "/mnt/sdcard";
				}
			}
		}catch(Exception e){
			e.getMessage().toString();
		}
		return dir;
	}
    
}
