package com.drarano.framework.camera.control;

import java.util.Map;

/**
 * Turns a speaker or microphone map reply into a boolean for the wrapped callback.
 */
public final class AudioController$6 implements AudioController.AudioMapCallback {
   final AudioController controller;
   final int expected;
   final AudioController.AudioBooleanCallback callback;

   public AudioController$6(AudioController controller, int expected, AudioController.AudioBooleanCallback callback) {
      this.controller = controller;
      this.expected = expected;
      this.callback = callback;
   }

   @Override
   public final void onMap(Map<String, String> response) {
      // -1: no answer, 1: enabled, 2: disabled
      int result = -1;
      if(response != null) {
         Object values = response.get(AudioController.enableKey);
         if(values != null) {
            if(values.toString().equals("yes")) {
               result = 1;
            } else {
               result = 2;
            }
         }
      }

      if(result == 1) {
         // response is non-null here, because result only becomes 1 inside the null check above.
         Object values = response.get(AudioController.volumeKey);
         if(values != null) {
            String valuesStr = values.toString();
            if(valuesStr.length() > 0) {
               // A volume value that is not numeric makes Integer.valueOf throw
               // NumberFormatException, and that exception leaves onMap.
               int percentage = Integer.valueOf(valuesStr).intValue();
               if(percentage == this.expected) {
                  result = 1;
               }
            }
         }
      }

      // True only when the reply holds enable=yes.
      boolean matched = result == 1;
      if(this.callback != null) {
         this.callback.onResult(matched);
      }

   }
}
