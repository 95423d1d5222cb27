package com.drarano.framework.camera.control;

import android.util.Log;

import com.drarano.framework.http.HttpClient;
import com.drarano.framework.http.ResultListener;
import com.drarano.framework.http.XmlParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton controller for the storage-card, recording and summary endpoints. Every request writes
 * into the one inherited result object, so concurrent calls on this instance share it.
 */
public final class RecordingController extends CameraController
{
  String sdcardPath = "/config/sdcard.cgi";
  String formatPath = "/config/sdcard_format.cgi?format=go";
  String listPath = "/config/sdcard_list.cgi";
  private String downloadPath = "/config/sdcard_download.cgi";
  String deletePath = "/config/sdcard_delete.cgi";
  private String uploadPath = "/music/sdcard_upload.cgi";
  private String musicListPath = "/music/sdcard_music_list.cgi";
  private String playPath = "/music/sdcard_play.cgi";
  String videoClipPath = "/videoclip.cgi";
  String summaryPath = "/config/summary.cgi";
  String summaryProgressPath = "/config/summary_progress.cgi";
  String summaryDeletePath = "/config/summary_delete.cgi";
  private static RecordingController instance;

  private RecordingController()
  {
    this.logTag = "SDCardController";
  }

  /**
   * Created on the first call and reused afterwards, so all callers get the same instance and the
   * same result object.
   */
  public static RecordingController getInstance()
  {
    if (instance == null) {
      instance = new RecordingController();
    }

    return instance;
  }

  /**
   * Appends params as a query to summaryPath on a new thread. The listener is called on that
   * thread after success or failure; a null listener drops the result.
   */
  public final void getSummary(Map<String, Object> params, ResultListener listener)
  {
    // Copied into finals so the anonymous thread can capture them.
    final Map p = params;
    final ResultListener l = listener;

    new Thread() {
      public final void run() {
        try {
          String path = CameraController.appendParams(RecordingController.this.summaryPath, p);
          Log.d("Dana", "getSummary: " + path);
          Map ret = CameraController.parseParams(RecordingController.this.stripQuery(path));
          RecordingController.this.result.data = ret;
        } catch (Exception ex) {
          // On failure data keeps whatever an earlier call left there; only errorMessage is
          // updated.
          RecordingController.this.result.errorMessage = CameraController.getErrorMessage(ex);
          ex.printStackTrace();
          RecordingController.this.logError("getSDCardRecording", ex);
        }
        if (l != null)
          l.onResult(RecordingController.this.result);
      }
    }
    .start();
  }

  /**
   * A leading "/" is added to the folder, so callers pass it without one: ("clips", "a.mp4") gives
   * path=/clips and file=a.mp4, with type=video.
   */
  public final String playVideo(String folderpath, String filename) {
    Map params = new HashMap();
    params.put("type", "video");
    params.put("path", "/" + folderpath);
    params.put("file", filename);
    String url = openHttps(appendParams(this.downloadPath, params));
    return url;
  }

  public final String requestText(String uriPath)
  {
    String url = openHttps(uriPath);
    return url;
  }

  /**
   * Never returns null. The map holds only those of enable, recycle and keepSpace found under
   * root.config.record, as strings. It is empty if the node is missing or any step throws; errors
   * go to result.errorMessage instead of the caller.
   */
  final HashMap<String, String> readRecordConfig(String url) {
    HashMap recorderSettings = new HashMap();
    try {
      InputStream is = getStream(url);

      XmlParser parser = new XmlParser();
      HashMap map = parser.parseXmlStream(is);
      Object record = null;
      if (map != null) {
        record = HttpClient.getNestedValue(map, "root.config.record");
      }
      // The node may be a plain value rather than a nested map; only a map is read.
      if ((record != null) && (HashMap.class.isInstance(record))) {
        HashMap recordMap = (HashMap)record;

        Object value = null;
        value = recordMap.get("enable");
        if (value != null) {
          recorderSettings.put("enable", value.toString());
        }
        value = recordMap.get("recycle");
        if (value != null) {
          recorderSettings.put("recycle", value.toString());
        }
        value = recordMap.get("keepSpace");
        if (value != null) {
          recorderSettings.put("keepSpace", value.toString());
        }
      }
    }
    catch (Exception ex)
    {
      this.result.errorMessage = CameraController.getErrorMessage(ex);
      ex.printStackTrace();
      logError("getSDcardRecordInfoEx", ex);
    }

    return recorderSettings;
  }
}
