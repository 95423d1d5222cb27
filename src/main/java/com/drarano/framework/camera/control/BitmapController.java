/*
 * Fetches camera JPEG images over HTTP GET and decodes them into Android Bitmaps, through one
 * shared instance. loadBitmap runs the fetch on a new thread and reports through BitmapCallback.
 * getThumbnail and getSnapshot run on the caller's thread and return null on any failure.
 * decodeBitmap accepts either a Bitmap or a byte array from requestBytes.
 */
package com.drarano.framework.camera.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

public final class BitmapController extends CameraController {
   private static BitmapController instance = null;

   private BitmapController() {
      this.logTag = "BitmapController";
   }

   public static BitmapController getInstance() {
      if(instance == null) {
         instance = new BitmapController();
      }

      return instance;
   }

   /**
    * callback is called on the worker thread without a null check. onEmpty means the fetch or the
    * decode produced no bitmap.
    */
   public final void loadBitmap(final boolean thumbnail, final BitmapController.BitmapCallback callback) {
      (new Thread() {
         @Override
         public final void run() {
            Bitmap bmp = null;
            if(thumbnail) {
               bmp = BitmapController.this.getThumbnail();
            } else {
               bmp = BitmapController.this.getSnapshot();
            }

            if(bmp != null) {
               callback.onBitmap(bmp);
            } else {
               callback.onEmpty();
            }

            super.run();
         }
      }).start();
   }

   public final Bitmap getThumbnail() {
      Bitmap bitmap = null;

      try {
         String path = "/image/dgjpeg.cgi";
         Object result = this.requestBytes(path, (HashMap)null, (HashMap)null, GET_METHOD);
         bitmap = decodeBitmap(result);
      } catch (Exception ex) {
         this.logError("getThumbnail", ex);
      }

      return bitmap;
   }

   /**
    * Tries /image/jpeg.cgi and falls back to /image2/jpeg.cgi only when no bitmap came back. An
    * exception in the first request skips the fallback.
    */
   public final Bitmap getSnapshot() {
      Bitmap bitmap = null;

      try {
         String path = "/image/jpeg.cgi";
         Object result = this.requestBytes(path, (HashMap)null, (HashMap)null, GET_METHOD);
         bitmap = decodeBitmap(result);
         if(bitmap == null) {
            path = "/image2/jpeg.cgi";
            result = this.requestBytes(path, (HashMap)null, (HashMap)null, GET_METHOD);
            bitmap = decodeBitmap(result);
         }
      } catch (Exception ex) {
         this.logError("getThumbnail", ex);
      }

      return bitmap;
   }

   /**
    * Returns null for a null result, any other type, an empty array, or bytes BitmapFactory cannot
    * decode. Exceptions are swallowed.
    */
   private static Bitmap decodeBitmap(Object result) {
      Bitmap bmp = null;

      try {
         if(result != null && Bitmap.class.isInstance(result)) {
            bmp = (Bitmap)result;
         } else if(result != null && byte[].class.isInstance(result)) {
            byte[] bytes = (byte[])result;
            if(bytes.length > 0) {
               bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
         }
      } catch (Exception ex) {
         ;
      }

      return bmp;
   }

   public interface BitmapCallback {
      void onEmpty();

      void onBitmap(Bitmap bitmap);
   }
}
