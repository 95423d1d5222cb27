package com.drarano.framework.camera.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fetches the camera's system music list on this thread.
 */
public final class AudioController$7 extends Thread {
   final AudioController controller;
   final AudioController.AudioListCallback callback;

   public AudioController$7(AudioController controller, AudioController.AudioListCallback callback) {
      this.controller = controller;
      this.callback = callback;
   }

   @Override
   public final void run() {
      try {
         List response = this.controller.stripQuery(AudioController.musicListPath);
         Map result = AudioController.parseParams(response);
         ArrayList resultList = null;
         if(result != null) {
            String files = (String)result.get(AudioController.itemsKey);
            if(files != null) {
               resultList = new ArrayList();
               // The items value is colon-separated and each name is trimmed, so "a.mp3: b.mp3"
               // gives [a.mp3, b.mp3]. An empty value gives a single empty entry.
               String[] items = files.split(":");
               for(int i = 0; i < items.length; ++i) {
                  resultList.add(items[i].trim());
               }
            }
         }

         // The list is null when the reply is null, has no items key, or an exception occurs.
         if(this.callback != null) {
            this.callback.onList(resultList);
         }
      } catch (Exception ex) {
         if(this.callback != null) {
            this.callback.onList((List)null);
         }

         ex.printStackTrace();
         this.controller.logError("getMusicListFromCamera", ex);
      }

   }
}
