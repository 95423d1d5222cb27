/*
 * Makes a thumbnail bitmap for a recorded video on a background thread and hands it to a listener
 * on the main thread. The owner builds it with the video path and listener and calls setup with
 * the device, cache directory and target width before execute. generateThumbnail first looks for a
 * cached JPEG named after the video. On a miss, it asks the device's CameraManager for a URL,
 * downloads the image into the cache and shrinks it. decodeFile reads a cached file and samples it
 * down when it is wider than the thumbnail width.
 */
package com.solsalix.unify.fragment.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.drarano.connection.HandlerRegistry;
import com.drarano.framework.log.Logger;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.solsalix.core.DeviceInfo;
import com.solsalix.unify.fragment.camLiveView.common.CameraUtils;

import java.io.File;
import java.io.FileInputStream;

public final class ThumbnailTask extends AsyncTask<Void, Integer, Void>{

	private String logTag = "ThumbnailThreadEx";

	Context context;
	boolean active = false;
	/**
	 * Set only by setup; without it the task does no work and the listener receives
	 * onLoaded(null).
	 */
	boolean initialized = false;

	DeviceInfo device;
	String dirPath;
	String videoPath;
	int thumbWidth;

	Bitmap thumbnail;

	public interface ThumbnailListener {
		void onFail();
		void onLoaded(Bitmap thumbnail);
	}
	ThumbnailListener listener = null;
	/**
	 * Set when the download reports failure or an exception is caught; it makes onPostExecute call
	 * onFail.
	 */
	boolean failed = false;

	public void setup(DeviceInfo device, String dirPath,
			int thumbWidth) {
		this.initialized = true;
		this.device = device;
		this.dirPath = dirPath;
		this.thumbWidth = thumbWidth;
	}

	public ThumbnailTask(final Context mContext, String mVideoPath, ThumbnailListener listener) {
		this.context = mContext;
		this.videoPath = mVideoPath;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return generateThumbnail();
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the main thread. A failure is reported through onFail only; otherwise
		// thumbnail may be null.
		if (listener != null) {
            if (failed) listener.onFail();
            else listener.onLoaded(thumbnail);
        }
		super.onPostExecute(result);
	}
	
	private Void generateThumbnail() {
		if (this.initialized == false) {
			Logger.info(this.logTag, "run", "Trace: ThumbnailThread init = " + this.initialized);
			return null;
		}
		
		try {
			CameraManager handler = HandlerRegistry.getInstance().find(device.handlerKey);
			// The handler's timeout takes the device's retryCount value.
			if (handler != null) handler.timeoutSeconds = device.retryCount;
			
			boolean status = true;
			
			String videoName = "";
			
			if (!TextUtils.isEmpty(videoPath)) {
				// The fourth slash-separated segment is taken as the file name; for example,
				// "/rec/cam/clip.mp4" splits into "", "rec", "cam", "clip.mp4". Fewer than four
				// segments leave the name empty.
				String[] partsTemp = videoPath.split("/");
				if (partsTemp.length < 4) {
					videoName = "";
				} else {
					videoName = partsTemp[3];
				}
			}
			
			String thumbnailName = videoName.replace("mp4", "jpg");//change extension to jpg
			// dirPath is joined without a separator, so it has to end with one; every "mp4" in the
			// name is replaced, not only the extension.
			String offlineCache = dirPath + thumbnailName;
			
			thumbnail = decodeFile(offlineCache);
			// The download runs only on a cache miss with a registered handler; otherwise
			// thumbnail stays null and failed stays false.
			if (thumbnail == null && handler != null) {
				String videoUrl = this.videoPath.replace("mp4", "jpg");
				String commandUrl = handler.sendCommandSimple(videoUrl);

				/**
				 * 以缩略图方式 在缓存目录拿
				 * 如果不存在,就下载图片, 然后用缩略图方式下载图片
				 */
				Log.d("Robin","SummarySnapTask downloadUrl: " + commandUrl);
				status = CameraUtils.downloadImage(device, commandUrl, offlineCache);
				// A failed download is flagged, but decoding the cache path is still attempted.
				if (status == false) failed = true;

				Logger.info(this.logTag, "run", "Trace: ThumbnailThread status = " + status);					
				/**
				 * 下载回来的图片需要缩小
				 */
				Bitmap temp = decodeFile(offlineCache);
				thumbnail = CameraUtils.downscaleBitmap(thumbWidth, temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(this.logTag, "run", e.getMessage());
			failed = true;
		}

		return null;
	}

	private Bitmap decodeFile(final String path) {
        File of = new File(path);
        Bitmap tempFileBitmap = null;
        Bitmap tempBitmap = null;

        // A missing file returns null, which generateThumbnail treats as a cache miss.
        if (of.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(of);
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = true; // to reduce memory use
                BitmapFactory.decodeStream(fis, null, option);
                fis.close();

                // check whether width need to downscale
                if (option.outWidth > thumbWidth) {
                    // Reload original image
                    fis = new FileInputStream(of);
                    // getting dimensions of the picture to calculate the
                    // scaling factor
                    BitmapFactory.Options option2 = new BitmapFactory.Options();
                    option2.inJustDecodeBounds = false;
                    // Integer ratio of the widths, for example 1920 / 320 = 6. The decoder rounds
                    // this down to a power of two, and downscaleBitmap then brings the result to
                    // thumbWidth.
                    option2.inSampleSize = option.outWidth / thumbWidth;
                    if (option2.inSampleSize <= 0) // protection, avoid
                        // divide zero
                        option2.inSampleSize = 1;

                    tempFileBitmap = BitmapFactory.decodeStream(fis, null, option2);
                    tempBitmap = CameraUtils.downscaleBitmap(thumbWidth, tempFileBitmap);
                    fis.close();
                } else {// if image isn't oversize, show directly
                    fis = new FileInputStream(of);
                    tempBitmap = BitmapFactory.decodeStream(fis);
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(this.logTag, "getBitmapFromFile", e.getMessage());
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception ignored) {
                    }
                }
            }

        }
        // The sampled intermediate bitmap is recycled once downscaleBitmap has produced
        // tempBitmap.
        if (tempFileBitmap != null) {
            tempFileBitmap.recycle();
            tempFileBitmap = null;
            System.gc();
        }
        return tempBitmap;
    }

}
