/*
 * Drives a camera's SD-card storage over HTTP: status, clip recording settings, summary jobs and
 * their progress, file listing and deletion, formatting, the full-card recycle setting and
 * playback URLs. Most public methods start a background thread that builds a path from a fixed CGI
 * path plus optional params. That thread runs the request with stripQuery and parses it with
 * parseParams, then writes the map into the inherited result object's data, or its errorMessage on
 * failure, and passes that result to the ResultListener. getSDFullAction and setSDFullAction read
 * XML through readRecordConfig instead, and setSDFormat uses requestBytes. The result object is
 * one field shared by all these methods on the single instance, and listeners are called on the
 * worker thread.
 */
package com.drarano.framework.camera.control;

import com.drarano.framework.http.HttpResult;

import android.util.Log;

import com.drarano.framework.http.HttpClient;
import com.drarano.framework.http.ResultListener;
import com.drarano.framework.http.XmlParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class RecordingController extends CameraController
{
  /**
   * Fixed CGI paths. formatPath already carries its full query, while the other paths used here
   * get their query from appendParams.
   */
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

  /**
   * Sets the tag that logError uses for this controller.
   */
  RecordingController()
  {
    this.logTag = "SDCardController";
  }

  /**
   * Creates the single instance on the first call and returns that same object afterwards.
   */
  public static RecordingController getInstance()
  {
    if (instance == null) {
      instance = new RecordingController();
    }

    return instance;
  }

  public final void getSummary(Map<String, Object> params, ResultListener listener)
  {
    final Map p = params;
    final ResultListener l = listener;

    new Thread() {
      public final void run() {
        try {
          // Unlike the no-argument getSummary, this one appends params to summaryPath and logs the
          // full path at debug level before sending it.
          String path = CameraController.appendParams(RecordingController.this.summaryPath, p);
          Log.d("Dana", "getSummary: " + path);
          Map ret = parseParams(RecordingController.this.stripQuery(path));
          RecordingController.this.result.data = ret;
        } catch (Exception ex) {
          RecordingController.this.result.errorMessage = CameraController.getErrorMessage(ex);
          ex.printStackTrace();
          RecordingController.this.logError("getSDCardRecording", ex);
        }
        // The listener is called on success and on failure alike; a caller tells the two apart
        // through errorMessage on the shared result.
        if (l != null)
          l.onResult(RecordingController.this.result);
      }
    }
    .start();
  }

  /**
   * Builds a video download request on the caller's thread, with no background thread. For
   * example, folderpath clips and filename a.mp4 give params type=video, path=/clips and
   * file=a.mp4. The method returns the URL string that openHttps produces for downloadPath with
   * those params.
   */
  public final String playVideo(String folderpath, String filename) {
    Map params = new HashMap();
    params.put("type", "video");
    params.put("path", "/" + folderpath);
    params.put("file", filename);
    String url = openHttps(appendParams(this.downloadPath, params));
    return url;
  }

  /**
   * Passes uriPath unchanged to openHttps and returns the resulting URL string; no thread is
   * started.
   */
  public final String requestText(String uriPath)
  {
    String url = openHttps(uriPath);
    return url;
  }

  /**
   * Fetches url as a stream, parses it as XML and copies enable, recycle and keepSpace from
   * root.config.record as strings. Only keys present in the reply are copied, so the map can hold
   * fewer than three entries, or none when the record node is missing or is not a map. Errors are
   * not rethrown: errorMessage is set on the shared result and whatever was collected is returned.
   */
  final HashMap<String, String> readRecordConfig(String url) {
    HashMap recorderSettings = new HashMap();
    InputStream is = null;
    try {
      is = getStream(url);

      XmlParser parser = new XmlParser();
      HashMap map = parser.parseXmlStream(is);
      Object record = null;
      if (map != null) {
        record = HttpClient.getNestedValue(map, "root.config.record");
      }
      // The isInstance check guards the cast for the case where record is a leaf value rather than
      // a nested map.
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
    finally
    {
      // The stream is closed whether or not parsing succeeded; a failure to close is only printed.
      if (is != null) {
        try {
          is.close();
        } catch (Exception closeEx) {
          closeEx.printStackTrace();
        }
      }
    }

    return recorderSettings;
  }

  public final void getSDCardStatus(final ResultListener listener) {
    new Thread() {
      public final void run() {
        try {
          String path = sdcardPath;
          Map params = parseParams(stripQuery(path));
          result.data = params;
        } catch (Exception ex) {
          result.errorMessage = CameraController.getErrorMessage(ex);
          ex.printStackTrace();
          logError("getSDCardStatus", ex);
        }
        if (listener != null)
          listener.onResult(result);
      }
    }.start();
  }

  public final void getSDCardRecording(final ResultListener listener) {
    new Thread() {
      public final void run() {
          try {
              // Reads the clip settings from videoClipPath with no query; setSDCardRecording
              // writes to the same path.
              Map params = parseParams(stripQuery(videoClipPath));
              result.data = params;
          } catch (Exception ex) {
              result.errorMessage = CameraController.getErrorMessage(ex);
              ex.printStackTrace();
              logError("getSDCardRecording", ex);
          }
          if (listener != null)
              listener.onResult(result);
      }
    }.start();
  }

  public final void getSummary(final ResultListener listener) {
    new Thread() {
      public final void run() {
          try {
              Map params = parseParams(stripQuery(summaryPath));
              result.data = params;
          } catch (Exception ex) {
              result.errorMessage = CameraController.getErrorMessage(ex);
              ex.printStackTrace();
              logError("getSDCardRecording", ex);
          }
          if (listener != null)
              listener.onResult(result);
      }
    }.start();
  }

  public final void getSummaryProgress(final Map params, final ResultListener l) {
    new Thread() {
      public final void run() {
          try {
              // params become the query on summaryProgressPath; otherwise this follows the same
              // pattern as getSummary with params, without the debug log.
              String path = CameraController.appendParams(summaryProgressPath, params);
              Map ret = parseParams(stripQuery(path));
              result.data = ret;
          } catch (Exception ex) {
              result.errorMessage = CameraController.getErrorMessage(ex);
              ex.printStackTrace();
              logError("getSDCardRecording", ex);
          }
          if (l != null)
              l.onResult(result);
      }
    }.start();
  }

  public final void deleteSummary(final Map params, final ResultListener listener) {
    new Thread() {
      public final void run() {
          try {
              // params become the query on summaryDeletePath, and the parsed reply is passed back
              // as data.
              String path = CameraController.appendParams(summaryDeletePath, params);
              Map ret = parseParams(stripQuery(path));
              result.data = ret;
          } catch (Exception ex) {
              result.errorMessage = CameraController.getErrorMessage(ex);
              ex.printStackTrace();
              logError("getSDCardRecording", ex);
          }
          if (listener != null)
              listener.onResult(result);
      }
    }.start();
  }

  public final void setSDCardRecording(final Map params, final ResultListener listener) {
    new Thread() {
      public final void run() {
          try {
              // Writes clip settings: params become the query on videoClipPath, the same path that
              // getSDCardRecording reads without one.
              String path = CameraController.appendParams(videoClipPath, params);
              Map ret = parseParams(stripQuery(path));
              result.data = ret;
          } catch (Exception ex) {
              result.errorMessage = CameraController.getErrorMessage(ex);
              ex.printStackTrace();
              logError("setSDCardRecording", ex);
          }
          if (listener != null)
              listener.onResult(result);
      }
    }.start();
  }

  public final void getSDFullAction(final ResultListener listener) {
    new Thread() {
      private HashMap<String, String> recorderSettings;
      public final void run() {
          try {
              // getMap is tried first. When it returns null or a map with exactly one entry, the
              // same path is read again as XML through readRecordConfig.
              this.recorderSettings = getMap("/cgi/admin/recorder.cgi");
              if ((this.recorderSettings == null) || (this.recorderSettings.size() == 1)) {
                  this.recorderSettings = readRecordConfig("/cgi/admin/recorder.cgi");
              }
              // resultCode is set to HTTP_OK whichever reader produced the map, but only when
              // neither of them threw.
              result.resultCode = HttpResult.HTTP_OK;
              result.data = this.recorderSettings;
          } catch (Exception ex) {
              result.errorMessage = CameraController.getErrorMessage(ex);
              ex.printStackTrace();
              logError("getSDFullAction", ex);
          }

          if (listener != null)
              listener.onResult(result);
      }
    }.start();
  }

  public final void setSDFullAction(final String recycle, final ResultListener listener) {
    new Thread() {
      private Map<String, String> settings;
      public final void run() {
          // recycle is appended as the only query value; for example, yes gives
          // /cgi/admin/recorder.cgi?recycle=yes. The reply is read as XML, so data becomes the
          // enable, recycle and keepSpace values the camera returns.
          String url = "/cgi/admin/recorder.cgi?" + "recycle" + "=" + recycle;
          try {
              this.settings = readRecordConfig(url);

              result.resultCode = HttpResult.HTTP_OK;
              result.data = this.settings;
          } catch (Exception ex) {
              result.errorMessage = CameraController.getErrorMessage(ex);
              ex.printStackTrace();
              logError("setSDFullAction", ex);
          }

          if (listener != null)
              listener.onResult(result);
      }
    }.start();
  }

  public final void setSDFormat(final ResultListener listener) {
    new Thread() {
      public final void run() {
          try {
              // data receives the resultCode left in result after requestBytes, and 404 when
              // requestBytes throws, so listeners can read an HTTP-style status from data either
              // way.
              requestBytes(formatPath, null, null, HttpClient.GET_METHOD);
              result.data = result.resultCode;
          } catch (Exception ex) {
              result.errorMessage = CameraController.getErrorMessage(ex);
              result.data = 404;
              ex.printStackTrace();
              logError("setSDFormat", ex);
          }
          if (listener != null)
              listener.onResult(result);
      }
    }.start();
  }

  public final void getSDCardList(final Map params, final ResultListener listener) {
    new Thread() {
      public final void run() {
          try {
              // params become the query on listPath, and the parsed reply is passed back as data.
              String path = CameraController.appendParams(listPath, params);
              Map ret = parseParams(stripQuery(path));
              result.data = ret;
          } catch (Exception ex) {
              result.errorMessage = CameraController.getErrorMessage(ex);
              ex.printStackTrace();
              logError("getSDCardList", ex);
          }
          if (listener != null)
              listener.onResult(result);
      }
    }.start();
  }

  public final void deleteFiles(final Map params, final ResultListener listener) {
    new Thread() {
      public final void run() {
          try {
              // params become the query on deletePath, and the parsed reply is passed back as
              // data.
              String path = CameraController.appendParams(deletePath, params);
              Map ret = parseParams(stripQuery(path));
              result.data = ret;
          } catch (Exception ex) {
              result.errorMessage = CameraController.getErrorMessage(ex);
              ex.printStackTrace();
              logError("deleteFilesFromSDPlaybackList", ex);
          }
          if (listener != null)
              listener.onResult(result);
      }
    }.start();
  }
}
