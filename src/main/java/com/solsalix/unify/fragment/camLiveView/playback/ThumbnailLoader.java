/*
 * Background thread that fills each MediaItem's thumbnail bitmap, first from a cached file under
 * localDir and otherwise by asking the camera's CameraManager for a URL and downloading the image
 * to that file. prepare must be called before start, since run exits at once while ready is false.
 * After each item it sends message 100 to the handler, and setting cancelled stops the work at the
 * next check. Items whose selected flag is set are skipped; the flag is set only after a
 * successful download.
 */
package com.solsalix.unify.fragment.camLiveView.playback;

import com.solsalix.unify.fragment.camLiveView.playback.PlaybackListModels.MediaItem;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.drarano.connection.HandlerRegistry;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.core.DeviceInfo;
import com.solsalix.unify.fragment.camLiveView.common.CameraUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public final class ThumbnailLoader extends Thread
{
	private String logTag = "ThumbnailThread";
	
	/**
	 * volatile makes a write from another thread visible to the running loop.
	 */
	volatile boolean cancelled = false;
	boolean ready = false;
	int thumbnailWidth;
	String remoteDir;
	String localDir;
	Context context;
	DeviceInfo camera;
	Handler handler;
	List<PlaybackListModels.MediaItem> thumbnails;

	public ThumbnailLoader(
		Context context, 
		Handler handler,
		List<PlaybackListModels.MediaItem> items)
	{
		this.context = context;
		this.handler = handler;
		this.thumbnails = items;
	}
	
	public void prepare(
		DeviceInfo dInfo,
		String remoteDir,
		String localDir,
		int thumbnailWidth)
	{
		this.ready = true;
		this.camera = dInfo;
		this.remoteDir = remoteDir;
		this.localDir = localDir;
		this.thumbnailWidth = thumbnailWidth;
	}
	
	@Override
	public void run()
	{
		// Runs one full pass over the list. An exception restarts the pass from the first item,
		// where items marked selected are skipped; only a finished pass or a cancel ends the loop.
		while(true)
		{
			if(cancelled)
			{
				break;
			}
			
			if(!ready)
			{
				Logger.info(logTag, "run", "Trace: ThumbnailThread init = "+ready);
				break;
			}
			
			try
			{
		    	Bitmap thumbnail = null;
		    	
				// Looked up by the camera's mac; if none is found, only cached files are used, and
				// items without one get a null thumbnail.
				CameraManager cameraMgr = HandlerRegistry.getInstance().find(camera.mac);
				
		    	for(int i=0;i<thumbnails.size();i++)
		    	{
		    		PlaybackListModels.MediaItem item = thumbnails.get(i);
			    	
		    		String file = CameraUtils.urlEncode(item.thumbnailFileName);
		    		// The cache path is localDir joined directly with the URL-encoded name, so
		    		// localDir needs its own trailing separator.
		    		String tmpFile = localDir+file;
			    	
					if(item.selected)
						continue;
					
			    	thumbnail = loadScaledBitmap(tmpFile);
			    	if(thumbnail == null && cameraMgr != null)
			    	{
						String url = cameraMgr.sendCommand(this.remoteDir, file);
						boolean ok = CameraUtils.downloadImage(camera, url, tmpFile);
		    			// Cancel is checked right after the slow download, so a cancelled loader
		    			// neither updates the item nor notifies the handler.
		    			if(cancelled)
		    				return;	
						
						if(ok)
							item.selected = true;
						
						Logger.info(logTag, "run", "Trace: ThumbnailThread status = "+ok);
						
						Bitmap thumb = loadScaledBitmap(tmpFile);
	    				// The downloaded file is decoded again and downscaled to thumbnailWidth;
	    				// if the download failed, this decodes whatever is at tmpFile, possibly
	    				// nothing.
	    				item.thumbnail = CameraUtils.downscaleBitmap(this.thumbnailWidth, thumb);
			    	}
			    	else
		    			item.thumbnail = thumbnail;
			    	
	    			if(cancelled)
	    				return;	
					
					// tell the UI that a thumbnail has changed
					handler.sendEmptyMessage(100);
		    	}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Logger.error(logTag, "run", e.getMessage());
				// start over after a failure
				continue;
			}
			break;
		}
	}
	
	/**
	 * Returns null for a missing file. Bounds are decoded first without pixels; a wider image is
	 * sampled by outWidth / thumbnailWidth, for example 640 / 160 gives inSampleSize 4, then
	 * passed to downscaleBitmap. Images no wider than thumbnailWidth are decoded as they are.
	 * Decode errors are logged and yield null.
	 */
	private Bitmap loadScaledBitmap(String path)
	{
    	Bitmap image = null;
    	Bitmap scaledImage = null;
		File tmpFile = new File(path);
		
        if(!tmpFile.exists())
        	return image;	
        		
    	try
    	{
    		FileInputStream fis = new FileInputStream(tmpFile);
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		options.inJustDecodeBounds = true;
    		BitmapFactory.decodeStream(fis, null, options);
    		fis.close();
    		
    		if(options.outWidth > thumbnailWidth)
    		{
    			fis = new FileInputStream(tmpFile);
    			int sampleSize = options.outWidth / thumbnailWidth;
    			options = new BitmapFactory.Options();
    			options.inJustDecodeBounds = false;
    			options.inSampleSize = sampleSize;
    			if (options.inSampleSize <= 0)
    				options.inSampleSize = 1;
    			image = BitmapFactory.decodeStream(fis, null, options);
        		scaledImage = CameraUtils.downscaleBitmap(this.thumbnailWidth, image);
    			fis.close();
    		}
    		else
    		{
    			fis =  new FileInputStream(tmpFile);
    			scaledImage = BitmapFactory.decodeStream(fis);
    			fis.close();
    		}
    		
    	}catch(Exception e){
    		e.printStackTrace();
    		Logger.error(logTag, "getBitmapFromFile", e.getMessage());
    	}
    	
    	// The sampled intermediate bitmap is recycled once downscaleBitmap has produced the
    	// result.
    	if (image != null)
		{
			image.recycle();
			System.gc();
		}
    	
    	return scaledImage;
	}
}
