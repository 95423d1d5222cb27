/*
 * Talks to a camera's audio CGI endpoints through one shared instance. The two stream getters run
 * on the caller's thread. Each picks a path from the model field (ALPHA, APPRO, or anything else),
 * builds an https URL from host and port, and opens a stream, returning null on any failure. The
 * microphone, speaker and music methods each start a new thread: they issue a GET through
 * stripQuery, turn the reply lines into a map with parseParams, and hand that map to the callback,
 * or null if an exception occurs. speakerEnabled builds a callback meant for getSpeaker that
 * reduces the reply map to a boolean.
 */
package com.drarano.framework.camera.control;

import java.util.ArrayList;

import com.drarano.framework.profile.CameraType;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public final class AudioController extends CameraController {
   /**
    * enableKey, volumeKey and itemsKey are the keys read by speakerEnabled and getMusicList. The
    * fields are not final, so reassigning one changes those lookups.
    */
   public static String enableKey = "enable";
   public static String volumeKey = "volume";
   public static String audioEnableKey = "AudioEnable";
   public static String audioVolumeKey = "AudioVolume";
   public static String audioMuteKey = "AudioMute";
   public static String configRebootKey = "ConfigReboot";
   public static String numKey = "num";
   public static String itemsKey = "items";
   public static String fileKey = "file";
   public static String loopKey = "loop";
   public static String shuffleKey = "shuffle";
   public static String timerKey = "timer";
   public static String triggerByKey = "triggerby";
   public static String audioDetectValKey = "audio_detect_val";
   /**
    * Stream paths by model: dgAudioPath and audioPath serve ALPHA, the ACAS paths serve APPRO, and
    * the ACAS-ULAW paths serve every other model.
    */
   private static String dgAudioPath = "/dgaudio.cgi";
   private static String av2AcasPath = "/av2/ACAS.cgi";
   private static String av2AcasUlawPath = "/av2/ACAS-ULAW.cgi";
   private static String audioPath = "/audio.cgi";
   private static String audioAcasPath = "/audio/ACAS.cgi";
   private static String audioAcasUlawPath = "/audio/ACAS-ULAW.cgi";
   /**
    * getMicrophone and setMicrophone replace micPath with audioCfgPath on ALPHA and with
    * getMultimediaPath on DCS940L. The speaker methods always use speakerPath.
    */
   static String micPath = "/config/mic.cgi";
   static String speakerPath = "/config/speaker.cgi";
   static String musicListPath = "/music/sys_music_list.cgi";
   static String musicPlayPath = "/music/sys_music_play.cgi";
   static String musicStopPath = "/music/music_stop.cgi";
   static String audioCfgPath = "/audiocfg.cgi";
   static String getMultimediaPath = "/GetMultimedia.cgi";
   private static String audioPlayerModePath = "/music/audio_player_mode.cgi";
   private static String envSoundLvPath = "/users/env_sound_lv.cgi";
   /**
    * Created lazily by getInstance. Every caller then shares the same model, port and other
    * inherited state.
    */
   private static AudioController instance = null;

   private AudioController() {
      this.logTag = "AudioController";
   }

   public static AudioController getInstance() {
      if(instance == null) {
         instance = new AudioController();
      }

      return instance;
   }

   /**
    * Opens the URL from getDigestAudioUrl. Any exception is logged and null is returned, so
    * callers must check for null.
    */
   public final InputStream getDigestAudioStream() {
      InputStream stream = null;

      try {
         String url = this.getDigestAudioUrl();
         stream = this.getStream(url);
      } catch (Exception ex) {
         this.logError("getDigestAudioStream", ex);
      }

      return stream;
   }

   public final String getDigestAudioUrl() {
      String path = "";
      if(this.model == CameraType.ALPHA) {
         path = dgAudioPath;
      } else if(this.model == CameraType.APPRO) {
         path = av2AcasPath;
      } else {
         path = av2AcasUlawPath;
      }

      String url = this.openHttps(path);
      return url;
   }

   /**
    * Uses the same model choice as getDigestAudioUrl but over the /audio paths. Failures are
    * logged and yield null.
    */
   public final InputStream getAudioStream() {
      InputStream stream = null;

      try {
         String path = "";
         if(this.model == CameraType.ALPHA) {
            path = audioPath;
         } else if(this.model == CameraType.APPRO) {
            path = audioAcasPath;
         } else {
            path = audioAcasUlawPath;
         }

         String url = this.openHttps(path);
         stream = this.getStream(url);
      } catch (Exception ex) {
         this.logError("getAudioStream", ex);
      }

      return stream;
   }

   /**
    * Calls onDone on the calling thread; a null callback throws NullPointerException.
    */
   public static void runCallback(AudioController.AudioDoneCallback callback) {
      callback.onDone();
   }

   public interface AudioListCallback {
      void onList(List<String> list);
   }

   public interface AudioBooleanCallback {
      void onResult(boolean result);
   }

   public interface AudioDoneCallback {
      void onDone();
   }

   public interface AudioMapCallback {
      void onMap(Map<String, String> map);
   }

   /**
    * onMap runs on the worker thread, not the caller's. A null map means the request threw.
    */
   public final void getMicrophone(final AudioController.AudioMapCallback callback) {
      new Thread() {
         @Override
         public final void run() {
            try {
               String path = AudioController.micPath;
               if(model == CameraType.ALPHA) {
                  path = AudioController.audioCfgPath;
               } else if(model == CameraType.DCS940L) {
                  path = AudioController.getMultimediaPath;
               }

               // stripQuery itself returns null when the request fails or the reply is neither a
               // List nor a String, and that null is passed on to parseParams.
               List response = stripQuery(path);
               Map result = AudioController.parseParams(response);
               if(callback != null) {
                  callback.onMap(result);
               }
            } catch (Exception ex) {
               if(callback != null) {
                  callback.onMap((Map)null);
               }

               ex.printStackTrace();
               logError("getMicrophone", ex);
            }

         }
      }.start();
   }

   /**
    * No callback is given: an error is only printed and logged.
    */
   public final void stopMusic() {
      new Thread() {
         @Override
         public final void run() {
            try {
               stripQuery(AudioController.musicStopPath);
            } catch (Exception ex) {
               ex.printStackTrace();
               logError("getStopMusic", ex);
            }

         }
      }.start();
   }

   /**
    * The params are appended to the model-specific path, so a setting is sent as a GET. The reply
    * is parsed the same way as in getMicrophone.
    */
   public final void setMicrophone(final Map params, final AudioController.AudioMapCallback callback) {
      new Thread() {
         @Override
         public final void run() {
            try {
               String basePath = AudioController.micPath;
               if(model == CameraType.ALPHA) {
                  basePath = AudioController.audioCfgPath;
               } else if(model == CameraType.DCS940L) {
                  basePath = AudioController.getMultimediaPath;
               }

               String path = AudioController.appendParams(basePath, params);
               List response = stripQuery(path);
               Map result = AudioController.parseParams(response);
               if(callback != null) {
                  callback.onMap(result);
               }
            } catch (Exception ex) {
               if(callback != null) {
                  callback.onMap((Map)null);
               }

               ex.printStackTrace();
               logError("setMicrophone", ex);
            }

         }
      }.start();
   }

   public final void getSpeaker(final AudioController.AudioMapCallback callback) {
      new Thread() {
         @Override
         public final void run() {
            try {
               List response = stripQuery(AudioController.speakerPath);
               Map result = AudioController.parseParams(response);
               if(callback != null) {
                  callback.onMap(result);
               }
            } catch (Exception ex) {
               if(callback != null) {
                  callback.onMap((Map)null);
               }

               ex.printStackTrace();
               logError("getSpeaker", ex);
            }

         }
      }.start();
   }

   public final void setSpeaker(final Map params, final AudioController.AudioMapCallback callback) {
      new Thread() {
         @Override
         public final void run() {
            try {
               String path = AudioController.appendParams(AudioController.speakerPath, params);
               List response = stripQuery(path);
               Map result = AudioController.parseParams(response);
               if(callback != null) {
                  callback.onMap(result);
               }
            } catch (Exception ex) {
               if(callback != null) {
                  callback.onMap((Map)null);
               }

               ex.printStackTrace();
               logError("setSpeaker", ex);
            }

         }
      }.start();
   }

   /**
    * Queries nothing itself: it returns a callback to pass to getSpeaker, which checks the speaker
    * reply against expected and reports true or false through onResult.
    */
   public final AudioMapCallback speakerEnabled(final int expected, final AudioController.AudioBooleanCallback callback) {
      return new AudioMapCallback() {
         @Override
         public final void onMap(Map<String, String> response) {
            // -1: no answer, 1: enabled, 2: disabled or another volume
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

            // response cannot be null here, because result only becomes 1 inside the null check.
            // Example with expected 80: enable=yes and volume=80 gives true, volume=60 gives
            // false, and an empty or missing volume still gives true.
            if(result == 1) {
               Object values = response.get(AudioController.volumeKey);
               if(values != null) {
                  String valuesStr = values.toString();
                  if(valuesStr.length() > 0) {
                     int percentage = Integer.valueOf(valuesStr).intValue();
                     if(percentage != expected) {
                        result = 2;
                     }
                  }
               }
            }

            // True only when the reply holds enable=yes and any given volume equals the expected value.
            boolean matched = result == 1;
            if(callback != null) {
               callback.onResult(matched);
            }

         }
      };
   }

   /**
    * Fetches the music list on a worker thread. onList gets null when the request throws or the
    * reply has no items key.
    */
   public final void getMusicList(final AudioController.AudioListCallback callback) {
      new Thread() {
         @Override
         public final void run() {
            try {
               List response = stripQuery(AudioController.musicListPath);
               Map result = AudioController.parseParams(response);
               ArrayList resultList = null;
               if(result != null) {
                  // items holds colon-separated names, so "a.mp3: b.mp3" becomes [a.mp3, b.mp3]
                  // after trim. An empty value yields a list holding one empty string.
                  String files = (String)result.get(AudioController.itemsKey);
                  if(files != null) {
                     resultList = new ArrayList();
                     String[] items = files.split(":");
                     for(int i = 0; i < items.length; ++i) {
                        resultList.add(items[i].trim());
                     }
                  }
               }

               if(callback != null) {
                  callback.onList(resultList);
               }
            } catch (Exception ex) {
               if(callback != null) {
                  callback.onList((List)null);
               }

               ex.printStackTrace();
               logError("getMusicListFromCamera", ex);
            }

         }
      }.start();
   }

   /**
    * The params go into the query of the play request. The parsed reply, or null on failure, goes
    * to the callback.
    */
   public final void playMusic(final Map params, final AudioController.AudioMapCallback callback) {
      new Thread() {
         @Override
         public final void run() {
            try {
               String path = AudioController.appendParams(AudioController.musicPlayPath, params);
               List response = stripQuery(path);
               Map result = AudioController.parseParams(response);
               if(callback != null) {
                  callback.onMap(result);
               }
            } catch (Exception ex) {
               if(callback != null) {
                  callback.onMap((Map)null);
               }

               ex.printStackTrace();
               logError("getSysMusicPlay", ex);
            }

         }
      }.start();
   }
}
