package com.drarano.framework.camera.control;

import com.drarano.framework.profile.CameraType;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Shared controller for camera audio. Stream paths are picked by the camera's CameraType.
 */
public final class AudioController extends CameraController {
   public static String enableKey = "enable";
   public static String volumeKey = "volume";
   public static String audioEnableKey = "AudioEnable";
   public static String audioVolumeKey = "AudioVolume";
   public static String configRebootKey = "ConfigReboot";
   public static String numKey = "num";
   public static String itemsKey = "items";
   public static String fileKey = "file";
   public static String loopKey = "loop";
   public static String shuffleKey = "shuffle";
   public static String timerKey = "timer";
   public static String triggerByKey = "triggerby";
   public static String audioDetectValKey = "audio_detect_val";
   private static String dgAudioPath = "/dgaudio.cgi";
   private static String av2AcasPath = "/av2/ACAS.cgi";
   private static String av2AcasUlawPath = "/av2/ACAS-ULAW.cgi";
   private static String audioPath = "/audio.cgi";
   private static String audioAcasPath = "/audio/ACAS.cgi";
   private static String audioAcasUlawPath = "/audio/ACAS-ULAW.cgi";
   static String micPath = "/config/mic.cgi";
   static String speakerPath = "/config/speaker.cgi";
   static String musicListPath = "/music/sys_music_list.cgi";
   static String musicPlayPath = "/music/sys_music_play.cgi";
   static String musicStopPath = "/music/music_stop.cgi";
   static String audioCfgPath = "/audiocfg.cgi";
   static String getMultimediaPath = "/GetMultimedia.cgi";
   private static String audioPlayerModePath = "/music/audio_player_mode.cgi";
   private static String envSoundLvPath = "/users/env_sound_lv.cgi";
   private static AudioController instance = null;

   private AudioController() {
      this.logTag = "AudioController";
   }

   /**
    * Returns the one shared instance, which is created on the first call.
    */
   public static AudioController createSslSocketFactory() {
      if(instance == null) {
         instance = new AudioController();
      }

      return instance;
   }

   /**
    * Never throws. Any failure while building the URL or opening the stream is logged and null is
    * returned, so callers must check for null.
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
    * Same model split as getDigestAudioUrl, but with the audio paths instead of the av2 and
    * dgaudio paths. The URL is opened as a stream, and null is returned on any failure.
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
    * The callback must not be null, since it is invoked without a check.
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
}
