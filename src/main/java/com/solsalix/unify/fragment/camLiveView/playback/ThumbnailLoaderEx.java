/*
 * Runs the same thumbnail pass as ThumbnailLoader for ExtendedMediaItem lists, but has no prepare
 * method. The caller sets the public ready, camera, localDir and thumbnailWidth fields before
 * start, and run exits at once while ready is false. The remote directory is built for each item
 * from its start and end times. The camera's retryCount is copied into the CameraManager's
 * timeoutSeconds before each pass. Message 100 goes to the handler after each item, and cancelled
 * ends the work at the next check.
 */
package com.solsalix.unify.fragment.camLiveView.playback;

import com.solsalix.unify.fragment.camLiveView.playback.PlaybackListModels.ExtendedMediaItem;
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

public final class ThumbnailLoaderEx extends Thread
{
	private String logTag = "ThumbnailThreadEx";
	
	/**
	 * volatile makes a cancel written by another thread visible to the running loop.
	 */
	public volatile boolean cancelled = false;
	public boolean ready = false;
	public int thumbnailWidth;
	public String localDir;
	Context context;
	public DeviceInfo camera;
	Handler handler;
	List<PlaybackListModels.ExtendedMediaItem> thumbnails;

	public ThumbnailLoaderEx(
		Context context, 
		Handler handler,
		List<PlaybackListModels.ExtendedMediaItem> items)
	{
		this.context = context;
		this.handler = handler;
		this.thumbnails = items;
	}
	
	@Override
	public void run()
	{
		// One pass over the list; an exception restarts it from the first item, skipping items
		// already marked selected, until a pass finishes or a cancel is seen.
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
		    	
				CameraManager cameraMgr = HandlerRegistry.getInstance().find(camera.mac);
				// The timeout is set on every pass, including a restart after an exception.
				if(cameraMgr != null)
					cameraMgr.timeoutSeconds = camera.retryCount;
				
		    	for(int i=0;i<thumbnails.size();i++)
		    	{
		    		PlaybackListModels.ExtendedMediaItem item = thumbnails.get(i);
			    	
		    		String file = CameraUtils.urlEncode(item.thumbnailFileName);
		    		String tmpFile = this.localDir+file;
			    	
					if(item.selected)
						continue;
					
			    	thumbnail = loadScaledBitmap(tmpFile);
			    	if(thumbnail == null && cameraMgr != null)
			    	{
		    			// Each item names its own remote folder; start and end values of 1000 and
		    			// 1060 give "1000/1060".
		    			String remoteDir2 = item.startTime+"/"+item.endTime;
						String url = cameraMgr.sendCommand(remoteDir2, file);
						boolean ok = CameraUtils.downloadImage(camera, url, tmpFile);
		    			// Cancel is checked right after the slow download, so a cancelled loader
		    			// neither updates the item nor notifies the handler.
		    			if(cancelled)
		    				return;	
						
						if(ok)
							item.selected = true;
						
						Logger.info(logTag, "run", "Trace: ThumbnailThread status = "+ok);
						
						Bitmap thumb = loadScaledBitmap(tmpFile);
	    				// The downloaded file is decoded again and downscaled to thumbnailWidth,
	    				// whether or not the download succeeded.
	    				item.thumbnail = CameraUtils.downscaleBitmap(this.thumbnailWidth, thumb);
			    	}
			    	else
			    	{
		    			item.thumbnail = thumbnail;
			    	}
			    	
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
	 * Returns null for a missing file or a decode error. Only bounds are read first; a wider image
	 * is sampled by outWidth / thumbnailWidth, for example 1280 / 320 gives 4, then downscaled,
	 * while narrower images are decoded as they are.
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
    			int outWidth = options.outWidth;
    			options = new BitmapFactory.Options();
    			options.inJustDecodeBounds = false;
    			options.inSampleSize = outWidth / thumbnailWidth;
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
    	
    	// The sampled intermediate bitmap is recycled after downscaleBitmap has produced the
    	// result.
    	if (image != null)
		{
			image.recycle();
			System.gc();
		}
    	
    	return scaledImage;
	}
}
