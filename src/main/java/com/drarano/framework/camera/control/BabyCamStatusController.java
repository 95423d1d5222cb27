/*
 * Keeps a long-lived HTTP stream of camera status notifications open through one shared instance
 * and forwards matching lines to listener as parsed maps. connect starts a thread that calls
 * listenStatus, which blocks until running becomes false or a read fails. On failure connect
 * reports null to the listener and, while fewer than 10 failures have been counted, makes one more
 * attempt. Several paths call listener without a null check, so it should be set before connect.
 */
package com.drarano.framework.camera.control;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

public final class BabyCamStatusController extends CameraController {
   private static BabyCamStatusController instance = null;
   /**
    * Gets one map per status line, and a null map when the stream cannot be opened or a listen
    * attempt fails.
    */
   public StatusCallback listener;
   /**
    * Counts failures across all connect calls and is never reset here. Once it reaches 10, connect
    * no longer makes its second attempt.
    */
   int retryCount = 0;
   /**
    * listenStatus sets this true when the stream opens, and the loop ends once it is false. While
    * it is false, a read exception is only logged and not rethrown.
    */
   boolean running = true;

   private BabyCamStatusController() {
      this.logTag = "BabyCamStatusController";
   }

   public static BabyCamStatusController getInstance() {
      if(instance == null) {
         instance = new BabyCamStatusController();
      }

      return instance;
   }

   /**
    * Blocks on notify_stream.cgi and reads it line by line until running is false or a read
    * throws. A read that throws while running is still true is passed on to the caller.
    */
   public final void listenStatus() throws Exception {
      try {
         String path = "/config/notify_stream.cgi";
         InputStream stream = this.getStream(path);
         if(stream != null) {
            this.running = true;
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            try {

            ArrayList buffer;
            // The buffer is cleared after each pass, so parseParams only ever sees the current
            // line.
            for(buffer = new ArrayList(); this.running; buffer.clear()) {
               String line = br.readLine();
               // only status lines are passed on
               if(!line.contains("md1") && !line.contains("audio_detected") && !line.contains("td") && !line.contains("tpC") && !line.contains("tpF")) {
                  continue;
               }

               if(this.listener != null) {
                  buffer.add(line);
                  Map row = parseParams(buffer);
                  this.listener.onStatus(row);
               }
            }
            } finally {
               br.close();
            }
         } else {
            // When getStream returns null, the listener gets a null map and the method returns
            // normally.
            this.listener.onStatus((Map)null);
         }
      } catch (Exception ex) {
         this.logError("getStatusDetection", ex);
         if(this.running) {
            throw ex;
         }
      }

   }

   public interface StatusCallback {
      void onStatus(Map<String, String> status);
   }

   /**
    * Calls listenStatus once. If it throws, connect reports null and increments retryCount; below
    * 10 it listens exactly once more, then sleeps 3 seconds after that call returns.
    */
   public final void connect() {
      new Thread() {
         @Override
         public final void run() {
            try {
               listenStatus();
            } catch (Exception ex) {
               listener.onStatus((Map)null);
               ex.printStackTrace();
               logError("connect", ex);
               ++retryCount;
               if(retryCount < 10) {
                  try {
                     listenStatus();
                     Thread.sleep(3000L);
                  } catch (Exception retryEx) {
                     listener.onStatus((Map)null);
                     retryEx.printStackTrace();
                     logError("connect_retry", retryEx);
                     ++retryCount;
                  }
               }
            }

         }
      }.start();
   }
}
