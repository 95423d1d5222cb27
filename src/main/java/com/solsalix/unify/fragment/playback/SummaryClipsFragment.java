/*
 * Lists a camera's per-day summary clips and lets the user play or delete them. onCreateView reads
 * the shared GlobalState and calls connectTunnel, which either reuses an existing relay or starts
 * a connect whose outcome arrives in onTunnelEvent. Both paths copy relay addresses onto camera
 * and call startSession, which configures a shared CameraManager and fills clips from the summary
 * date list. Each adapter row then fetches its day's summary URL and thumbnail. Edit mode turns
 * taps into selection and sends the selected dates to the camera, while a normal preview tap
 * downloads the clip into cacheDir and opens PlaybackClipFragment.
 */
package com.solsalix.unify.fragment.playback;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.connection.HandlerRegistry;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.camera.control.RecordingController;
import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.http.HttpResult;
import com.drarano.framework.http.ResultListener;
import com.drarano.framework.log.Logger;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.solsalix.TunnelWorker;
import com.drarano.solsalix.config.ServerConfig;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.camLiveView.common.CameraUtils;
import com.solsalix.unify.fragment.camLiveView.playback.DownloadListener;
import com.solsalix.unify.fragment.camLiveView.playback.DownloadTask;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackListModels;
import com.solsalix.unify.fragment.camLiveView.playback.ThumbnailLoaderEx;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment adds itself as a TunnelListener in connectTunnel and removes itself in onDestroy,
 * so tunnel results reach onTunnelEvent between those calls.
 */
public final class SummaryClipsFragment extends ViewReadyFragment
    implements TunnelListener {

  private final String tag = "SummaryClipsFragment";

  /** root layout */
  protected RelativeLayout rootView;

  /** buttons */
  private TextView editButton, cancelButton;

  /** event list */
  ListView clipList;
  /**
   * True while rows show check boxes and row taps toggle selection instead of playing; the edit
   * and cancel buttons flip it, and it is set back to false after a delete request returns.
   */
  boolean editMode = false;
  /**
   * Single backing list shared by reference with ClipAdapter, the click listener and both delete
   * callbacks; startSession clears it before refilling it from the summary result.
   */
  List<ClipItem> clips = new ArrayList<ClipItem>();

  /**
   * Holds the most recent background colour fade; while it is running, taps on edit and cancel are
   * ignored.
   */
  protected ObjectAnimator backgroundAnimator;
  /**
   * Built on the first animated refresh and reused afterwards, so its translation values keep the
   * list height measured at that moment.
   */
  private AnimatorSet animatorSet;

  private TunnelManager tunnelManager;
  private GlobalState cameraData;
  DeviceInfo camera;
  CameraManager commandClient;

  /** clip adapter */
  ClipAdapter clipAdapter;
  /**
   * Holds the most recent clip download; onDestroy and timeoutHandler both raise its cancelled
   * flag.
   */
  protected DownloadTask downloadTask;
  /**
   * When this is set, its cancelled flag is raised just before a new clip download starts.
   */
  protected ThumbnailLoaderEx downloadCanceller;
  protected String currentDate;
  /**
   * Playback directory for the camera's tunnelId; download and thumbnail targets are built by
   * concatenating this string with a file name.
   */
  protected String cacheDir;

  /**
   * Built on the first delete confirmation and reused for later ones.
   */
  Dialog deleteDialog;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View view = super.onCreateView(inflater, container, savedInstanceState);

    /** root layout */
    rootView = (RelativeLayout)view.findViewById(R.id.root_view);

    /** edit buttons */
    editButton = (TextView)view.findViewById(R.id.sd_card_edit);
    cancelButton = (TextView)view.findViewById(R.id.sd_card_cancel);

    /** event list view */
    clipList = (ListView)view.findViewById(R.id.event_list);

    editButton.setTextColor(getResources().getColor(R.color.cnvr_eventitem_timeline));

    // Both buttons share clickListener, which tells them apart by view id.
    editButton.setOnClickListener(clickListener);
    cancelButton.setOnClickListener(clickListener);

    // The key must hold a GlobalState. Its currentDevice and mediaStore are read once here and
    // used for the whole life of the fragment.
    cameraData = (GlobalState)getValue2("id_camera_data");
    camera = cameraData.currentDevice;
    tunnelManager = cameraData.mediaStore;
    cacheDir = CameraUtils.getPlaybackDirForIndex(
        getActivity(), camera.tunnelId);

    // The progress indicator stays up until the summary result arrives or showErrorDialog
    // dismisses it.
    showProgress("");
    connectTunnel();

    return view;
  }

  /**
   * The listener is added before the lookup so that a connect started below reports back through
   * onTunnelEvent. If the tunnel exists but getRelay returns null, nothing further happens on this
   * path. The retry button in the error dialog calls this method again.
   */
  private void connectTunnel() {
    tunnelManager.addListener(this);

    if (tunnelManager.getTunnel(camera.tunnelId) != null) {
      TunnelManager.RelayInfo relayInfo =
          tunnelManager.getRelay(camera.tunnelId);

      if (relayInfo != null) {
        Logger.info(tag, "TunnelMgr", "tunnel found!");
        // Relay port 1 goes to localPort, port 2 goes to retryCount (later used as sslPort), and
        // second port 1 goes to errorCode; onTunnelEvent uses the same mapping.
        camera.setHost(relayInfo.ip);
        camera.localPort =
            relayInfo.getPort(1);
        camera.retryCount =
            relayInfo.getPort(2);
        camera.errorCode =
            relayInfo.getSecondPort(1);

        camera.serviceFlags = relayInfo.serviceFlags;

        // Any state other than LOCAL or REMOTE is treated as relay. This matters because
        // startSession allows plain HTTP only for local and remote tunnels.
        TunnelWorker.TunnelState state = relayInfo.getState();
        if (state == TunnelWorker.TunnelState.LOCAL) {
          camera.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL;
        } else if (state == TunnelWorker.TunnelState.REMOTE) {
          camera.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_REMOTE;
        } else {
          camera.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_RELAY;
        }
        startSession();
      }
    } else {
      ServerConfig deviceModel =
          CameraUtils.copyToDeviceModel(camera);

      // Success or failure of this connect is delivered to onTunnelEvent, not returned here.
      tunnelManager.connectTunnel(deviceModel);
    }
  }

  /**
   * Builds the connection settings, prepares the command client and then requests the summary
   * list. If any step before the request throws, the error dialog is shown and no request is sent.
   */
  private void startSession() {
    try {
      ConnectionConfig requestParam = new ConnectionConfig();

      boolean useHttp = false;

      requestParam.path = String.valueOf(camera.tunnelId);

      // Remote cameras always use HTTP to their remote host and port, whatever the tunnel type or
      // serviceFlags.
      if (camera.remote) {
        requestParam.host = camera.getRemoteHost();
        requestParam.port = camera.getRemotePort();
        requestParam.sslPort = camera.retryCount;

        requestParam.username = "admin";
        requestParam.password = camera.getPassword();

        requestParam.mode = ConnectionConfig.ProtocolMode.HTTP;
      } else {

        // plain HTTP only over a local or remote tunnel that offers it
        if ((camera.connType == TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL
            || camera.connType == TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_REMOTE)
            && (camera.serviceFlags & 2) != 0) {
          useHttp = true;
        }

        requestParam.host = camera.getHost();
        requestParam.port = camera.getPort();
        requestParam.sslPort = camera.retryCount;

        requestParam.username = "admin";
        requestParam.password = camera.getPassword();

        // For example, a LOCAL tunnel with serviceFlags 3 has the 2 bit set and uses HTTP, while
        // the same flags over a RELAY tunnel fall through to HTTPS.
        if (useHttp) {
          requestParam.mode = ConnectionConfig.ProtocolMode.HTTP;
        } else {
          requestParam.mode = ConnectionConfig.ProtocolMode.HTTPS;
        }
      }

      /** create command client */
      commandClient =
          HandlerRegistry.getInstance().find(camera.deviceId);

      // One CameraManager per deviceId is shared through HandlerRegistry. An existing instance is
      // given the new config and model, so every holder of that instance sees the change.
      if (commandClient == null) {
        commandClient = new CameraManager(requestParam, camera.cameraType);
        HandlerRegistry.getInstance().register(camera.deviceId,
            commandClient);
      } else {
        commandClient.setConnectionConfig(requestParam);
        commandClient.deviceModel = camera.cameraType;
      }

      commandClient.startPlayback();

    } catch (Exception ex) {
      ex.printStackTrace();
      Logger.error(tag, "init", ex.getMessage());
      showErrorDialog();
      return;
    }

    // Cleared so that a reconnect through the error dialog does not append duplicate rows.
    clips.clear();

    // The RecordingController singleton is given the client's request config and response listener
    // under operationCode101 before getSummary is called. The result is accepted only when its
    // mode matches that code.
    RecordingController.getInstance().setConfig(commandClient.requestConfig);
    RecordingController.getInstance().initResult(CameraManager.operationCode101, commandClient.responseListener);
    RecordingController controller = RecordingController.getInstance();
    controller.getSummary(new ResultListener() {
      @Override
      public void onResult(HttpResult result) {
        dismissProgress();
        // dismissProgress has already run at this point, so a failed or mismatched result ends
        // with a toast of errorMessage and an empty list.
        if (result.resultCode == 200 && result.mode == CameraManager.operationCode101) {
          @SuppressWarnings("unchecked")
          Map<String, String> map = (Map<String, String>) result.data;
          if (map != null && !map.isEmpty()) {
            String dateList = map.get("list");

            if (!dateList.isEmpty()) {
              // split takes a regex, so the pipe is escaped. For example, "d1|d2" yields two
              // ClipItems with startTime d1 and d2, eventNames summary_d1 and summary_d2, and
              // fileNames summary_d1.mp4 and summary_d2.mp4.
              String[] dates = dateList.split("\\|");
              for (int i = 0; i < dates.length; i++) {
                clips.add(new ClipItem(dates[i], "", "summary_" + dates[i], "mp4", "summary_" + dates[i] + ".mp4"));
              }
            }
          }

          // List changes are posted to handler. The first result creates and attaches the adapter;
          // later results only notify it.
          handler.post(new Runnable() {
            public void run() {
              if (clipAdapter != null) {
                refreshList(false);
              } else {
                clipAdapter = new ClipAdapter(clips);
                clipList.setAdapter(clipAdapter);
              }
            }
          });

          Logger.debug(tag, "onCmdRcv", "cmdResult: " + result.data);
        } else {
          showToast(result.errorMessage);
        }
      }
    });
  }
  
  /** 刷新 */
  private void refreshList(boolean needAnimated) {
    // Without an adapter this does nothing. When animated, the list slides down from its own
    // height above, overshoots, settles and fades in over 1000 ms. For a height of 600,
    // translationY goes -600, 30, -10, 0 while alpha goes from 0 to 1. A start is skipped if the
    // set is already running.
    if (clipAdapter != null) {
      if (needAnimated) {
        if (clipList != null) {
          clipAdapter.notifyDataSetChanged();
          if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(1000);
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(clipList, "alpha", 0.00f, 1.0f, 1.0f, 1.0f),
                ObjectAnimator.ofFloat(clipList, "translationY", -clipList.getHeight(), 30.0f, -10f, 0.0f));
          }

          if (!animatorSet.isRunning()) {
            animatorSet.start();
          }
        }
      } else {
        clipAdapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  protected FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
    // No bottom bar is configured, and the empty overrides below are base-class hooks this screen
    // does not act on.
    return null;
  }

  @Override
  protected void onOkClick() {}

  @Override
  protected void onBottomLeftClick() {}

  @Override
  protected void onBottomRightClick() {}

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_summary_clips;
  }

  @Override
  protected void onLeftClick() {}

  @Override
  protected void onRightClick() {}

  /**
   * In edit mode the edit button reads as delete and the cancel button turns white; otherwise the
   * cancel text turns transparent but stays clickable. The background fade is passed the opposite
   * flag, so a plain toggle fades the background without animating the list.
   */
  private void updateEditMode(boolean needAnimated) {

    /** 设置编辑/删除 */
    editButton.setText(editMode ? getString(R.string.act_delete) : getString(R.string.nav_right_edit));
    cancelButton.setTextColor(editMode? Color.WHITE : Color.TRANSPARENT);

    refreshList(needAnimated);

    animateBackground(!needAnimated);
  }

  /**
   * The colour is chosen from editMode at the time the runnable runs. Entering edit mode fades
   * from white to black and leaving it fades from black to white, over 200 ms.
   */
  private void animateBackground(boolean needAnimated) {

    /** 动画效果 */
    if (needAnimated) {
      handler.post(new Runnable() {
        public void run() {
          int from = editMode ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black);
          int end = editMode ? getResources().getColor(R.color.black) : getResources().getColor(R.color.white);

          backgroundAnimator = ObjectAnimator.ofObject(rootView, "backgroundColor",
              new ArgbEvaluator(), from, end).setDuration(200);
          backgroundAnimator.start();
        }
      });
    }
  }

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      // The positions used below come from view tags that getView sets on every bind.
      switch (v.getId()) {
        case R.id.item_layout :
        case R.id.img_check : {
          // Outside edit mode, taps on a row or its check box are ignored.
          if (!editMode)
            return;
          int position = (Integer) v.getTag();

          if (clips != null && position >= 0 && position < clips.size()) {
            boolean highlighted = clips.get(position).highlighted;

            clips.get(position).highlighted = !highlighted;

            refreshList(false);
          }
          break;
        }
        case R.id.sd_card_edit :
        case R.id.sd_card_cancel : {
          // Taps are dropped while the background fade runs, so the mode and the colour cannot get
          // out of step.
          if(backgroundAnimator != null && backgroundAnimator.isRunning()){
            break;
          }

          boolean modeChanged = (v.getId() == R.id.sd_card_edit);

          // Pressing edit while already in edit mode acts as delete and asks for confirmation.
          // Cancel, or edit from normal mode, just flips the mode.
          if (editMode && modeChanged) {
            try {
              if (deleteDialog == null) {
                BaseActivity activity = (BaseActivity)getActivity();
                deleteDialog = activity.createPageWithExtra(getString(R.string.act_cancel), getString(R.string.act_delete),
                    getString(R.string.pop_msg_sd_delete_confirm_title), getString(R.string.pop_msg_sd_delete_confirm_message), new CustomDialog.ClickListener() {
                  /** 点击事件 */
                  @Override
                  public void onViewClick(View item) {
                    // ID_SECOND only closes the dialog; ID_FIRST closes it and then deletes.
                    // Closing also releases the portrait lock that was set before show.
                    if (((Integer) item.getTag()).intValue() == CustomDialog.ID_SECOND) {
                      if (null != deleteDialog) {
                        deleteDialog.dismiss();
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                      }
                    } else if (((Integer) item.getTag()).intValue() == CustomDialog.ID_FIRST) {
                      if (null != deleteDialog) {
                        deleteDialog.dismiss();
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                      }

                      showProgress(getString(R.string.saving));

                      // Dates and indices are collected in ascending list order, which the reverse
                      // removal loop depends on.
                      List<String> selectDates = new ArrayList<String>();
                      final List<Integer> pos = new ArrayList<Integer>();
                      for (int i = 0; i < clips.size(); i++) {
                        PlaybackListModels.ExtendedMediaItem clip = clips.get(i);
                        if (clip.highlighted) {
                          selectDates.add(clip.startTime);
                          pos.add(i);
                        }
                      }

                      // Success requires resultCode 200 and mode operationCode103. On failure the
                      // rows stay and a toast is shown. Either way, edit mode is then left and the
                      // list is redrawn.
                      commandClient.getEventsForDates(selectDates, new ResultListener() {
                        @Override
                        public void onResult(HttpResult result) {
                          dismissProgress();

                          if (result.resultCode == 200
                              && result.mode == CameraManager.operationCode103) {
                            Logger.debug(tag, "onCmdRcv", "cmdResult: " + result.data);

                            // remove from the end so earlier removals don't shift later indices
                            for (int i = pos.size() - 1; i >= 0; i--) {
                              int position = pos.get(i);
                              clips.remove(position);
                            }
                          } else {
                            showToast(result.errorMessage);
                          }

                          handler.post(new Runnable() {
                            @Override
                            public void run() {
                              editMode = false;
                              // updateEditMode(true) animates the list but passes false to
                              // animateBackground, so the explicit call next performs the fade
                              // back to white now that editMode is false.
                              updateEditMode(true);
                              animateBackground(true);
                              dismissProgress();
                            }
                          });
                        }
                      });
                    }
                  }

                  @Override
                  public void onItemClick2(AdapterView<?> arg0, int arg1) {
                  }
                });
              }

              if (null != deleteDialog) {
                // The screen is held in sensor portrait while the dialog is showing.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                deleteDialog.show();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else {
            editMode = !editMode;
            updateEditMode(false);
          }

          break;
        }
        case R.id.preview: {
          final int position = (Integer) v.getTag();

          if (editMode) {
            if (clips != null && position >= 0 && position < clips.size()) {
              boolean highlighted = clips.get(position).highlighted;

              clips.get(position).highlighted = !highlighted;

              refreshList(false);
            }
          } else {
            // localPath stays empty until the row's summary URL has been fetched in getView; until
            // then a tap does nothing.
            final ClipItem item = clips.get(position);
            String url = item.localPath;
            if (!TextUtils.isEmpty(url)) {
              String[] splits = url.split("/");
              // Takes the fourth slash-separated segment. For example, "/a/b/c.mp4" splits into
              // "", "a", "b", "c.mp4" and yields c.mp4. With fewer than four parts the name is
              // empty and destFile equals cacheDir.
              String fileName = splits.length < 4 ? "" : splits[3];

              // the camera's HTTPS port, which the thumbnail tasks also set before their downloads
              commandClient.timeoutSeconds = camera.retryCount;
              // The returned string is used both as the download URL and as the argument passed to
              // execute.
              String apiPath = commandClient.sendCommandSimple(url);
              final String destFile = cacheDir + fileName;

              showSavingProgress();

              Logger.info("Alex", "goToClip", "Trace: downloadUrl  >>>>>  " + apiPath);
              Logger.info("Alex", "goToClip", "Trace: destFile  >>>>>  " + destFile);
              downloadTask = new DownloadTask(cameraData.currentDevice, apiPath, destFile);
              downloadTask.listener = new DownloadListener() {
                @Override
                public void onFinish() {
                  dismissProgress();

                  PlaybackClipFragment clipFragment = new PlaybackClipFragment();

                  File file = new File(destFile);

                  String clipPath = destFile;
                  // The player is given a file URI when the file exists, and the raw path
                  // otherwise.
                  if (file.exists()) {
                    clipPath = file.toURI().toString();
                  }

                  Logger.info(tag, "onFinish", "Trace: Playing  >>>>>  " + clipPath);

                  clipFragment.clipName = camera.getName();
                  // The token comes from the tapped item, not from currentDate.
                  clipFragment.token = item.startTime;
                  clipFragment.setFilePath(clipPath);
                  // A deletion made in the player comes back through clipSelectListener.
                  clipFragment.fileDeletedListener = clipSelectListener;

                  addFragment(clipFragment, "PlaybackClipFragment");
                }

                @Override
                public void onFailed(int errorCode) {
                  // The failure code travels as msg.what and appears in the toast shown by
                  // timeoutHandler.
                  timeoutHandler.sendMessage(Message.obtain(timeoutHandler, errorCode));
                }
              };
              if (downloadCanceller != null) {
                downloadCanceller.cancelled = true;
              }
              downloadTask.execute(new String[] { apiPath });
            }
          }
          break;
        }
        default :
          break;
      }
    }
  };

  /**
   * Binds rows from the fragment's shared clips list, using the position as the item id.
   */
  final class ClipAdapter extends BaseAdapter {

    List<ClipItem> clips;

    public ClipAdapter(List<ClipItem> clips) {
      this.clips = clips;
    }

    private final class ViewHolder {

      ImageView preview;
      TextView dateText;
      ImageView checkBox;
    }

    public int getCount() {
      return clips.size();
    }

    public Object getItem(int position) {
      return clips.get(position);
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
      // Returns null for a position at or past the end of the list.
      if (clips.size() <= position) {
        return null;
      }

      PlaybackListModels.ExtendedMediaItem item = clips.get(position);

      LayoutInflater listContainer = LayoutInflater.from(getActivity()); // Create
      // A fresh holder is allocated on every bind but is replaced by the stored one when a
      // recycled view is reused.
      ViewHolder holder = new ViewHolder();

      if (convertView == null) {
        convertView = listContainer.inflate(R.layout.summary_clip_item, null); // Inflate
        holder.preview = (ImageView) convertView.findViewById(R.id.preview);
        holder.dateText = (TextView) convertView.findViewById(R.id.txt_date);
        holder.checkBox = (ImageView) convertView.findViewById(R.id.img_check);

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      // Tags are reset on every bind because a recycled view can move to a different position.
      holder.checkBox.setTag(position);
      holder.checkBox.setOnClickListener(clickListener);
      String date = item.startTime;
      // startTime needs at least six characters. For example, "12345678" is shown as 1234/56/78.
      holder.dateText.setText(date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6));
      // Holds the startTime of whichever row was bound most recently. The player's token comes
      // from the tapped clip instead.
      currentDate = item.startTime;

      if (editMode) {
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setImageResource((clips.get(position).highlighted ? R.drawable.btn_edit_checked : R.drawable.btn_edit_uncheck));
      } else {
        holder.checkBox.setVisibility(View.GONE);
      }

      holder.preview.setTag(position);
      // Whenever the item has no thumbnail, each bind asks the camera for that day's summary URL.
      if (item.thumbnail == null) {
        final ImageView preview = holder.preview;

        commandClient.getEventsByDate(item.startTime, new ResultListener() {
          @Override
          public void onResult(HttpResult result) {
            if (result == null || result.resultCode != 200) {
              return;
            }

            @SuppressWarnings("unchecked")
            HashMap<String, String> map = (HashMap<String, String>) result.data;
            String url = map.get("summary");
            if (!TextUtils.isEmpty(url)) {
              for (int i = 0; i < clips.size(); i++) {
                // The first row whose startTime occurs anywhere in the URL receives it as
                // localPath, which the preview tap needs before it can download.
                if (url.contains(clips.get(i).startTime)) {
                  clips.get(i).localPath = url;
                  break;
                }
              }
            }

            if (!TextUtils.isEmpty(url)) {
              try {
                // On success the bitmap goes to the preview view captured at bind time; on failure
                // that view shows the default cell image.
                ThumbnailTask thumbnailTask = new ThumbnailTask(getActivity(), url,
                    new ThumbnailTask.ThumbnailListener() {
                      @Override
                      public void onLoaded(Bitmap bitmap) {
                        preview.setImageBitmap(bitmap);
                      }
                      @Override
                      public void onFail() {
                        Log.e(tag, "getSummarySnapShot fail");
                        preview.setImageResource(R.drawable.cloud_timeline_event_cell_default);
                      }
                    });
                thumbnailTask.setup(camera, cacheDir, getResources().getDimensionPixelSize(R.dimen.thumbnail_width));
                thumbnailTask.execute();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

          }
        });
      }

      holder.preview.setOnClickListener(clickListener);

      return convertView;
    }
  }

  /**
   * Adds localPath, which starts empty and is filled once the day's summary URL is known.
   */
  final class ClipItem extends PlaybackListModels.ExtendedMediaItem {

    public ClipItem(String startTime, String endTime, String eventName, String type, String fileName) {
      super(startTime, endTime, eventName, type, fileName);
    }

    String localPath = "";
  }

  @Override
  public void onDestroy() {
    // Cancellation is signalled through the task's flag, and the tunnel listener is removed so no
    // further events reach this fragment.
    if (downloadTask != null) {
      downloadTask.cancelled = true;
    }
    if (tunnelManager != null) {
      tunnelManager.removeListener(this);
    }
    super.onDestroy();
  }

  @Override
  public void onTunnelEvent(int tunnelId, Object event) {
    try {
      if (tunnelId == camera.tunnelId) {
        TunnelManager.TunnelResult result = (TunnelManager.TunnelResult) event;
        if (result != null) {
          int state = result.state;
          if (state == TunnelWorker.TunnelEvent.STATE_SUCCEEDED) {
            // The protocol from the tunnel result becomes serviceFlags, whose 2 bit decides HTTP
            // or HTTPS in startSession.
            camera.serviceFlags = result.device.protocol;

            // Relay details are re-read and the session started only for a camera (status CAMERA,
            // as DeviceHelper gives it).
            if (camera.status == DeviceSpec.CameraStatus.CAMERA) {
              camera.connType = result.connType;

              TunnelManager.RelayInfo relayInfo =
                  tunnelManager.getRelay(camera.tunnelId);

              if (relayInfo != null) {
                Logger.info(tag, "onEventRcv", "ip " + relayInfo.ip);
                Logger.info(tag, "onEventRcv", "port=" + relayInfo.getPort(1)
                    + " port=" + relayInfo.getPort(2)
                    + " port=" + relayInfo.getSecondPort(1));

                camera.setHost(relayInfo.ip);
                camera.localPort =
                    relayInfo.getPort(1);
                camera.retryCount =
                    relayInfo.getPort(2);
                camera.errorCode =
                    relayInfo.getSecondPort(1);

                // If getRelay returns null here, no session starts and no error dialog appears.
                startSession();
              }
            }
          } else if (state == TunnelWorker.TunnelEvent.STATE_FAILED) {
            Logger.info(tag, "onEventRcv", "TUNNEL_CONN_STATE_ERROR " + tunnelId);
            handler.post(new Runnable() {
              @Override
              public void run() {
                showErrorDialog();
              }
            });
          } else if (state == TunnelWorker.TunnelEvent.STATE_STOPPED) {
            Logger.info(tag, "onEventRcv", "TUNNEL_CONN_STATE_CLOSED " + tunnelId);
            handler.post(new Runnable() {
              @Override
              public void run() {
                showErrorDialog();
              }
            });
          } else if (state == TunnelWorker.TunnelEvent.STATE_STARTED) {
            Logger.info(tag, "onEventRcv", "TUNNEL_CONN_STATE_NOT_READY " + tunnelId);
            handler.post(new Runnable() {
              @Override
              public void run() {
                showErrorDialog();
              }
            });
          } else {
            handler.post(new Runnable() {
              @Override
              public void run() {
                showErrorDialog();
              }
            });
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** dialog */
  private Dialog confirmDialog;
  /**
   * Does nothing when the fragment is detached. The dialog is built once and reused. ID_FIRST
   * closes it and retries connectTunnel behind a progress indicator; ID_SECOND only closes it.
   */
  private void showErrorDialog() {
    if (getActivity() != null) {
      dismissProgress();
      if (confirmDialog == null) {

        BaseActivity activity = (BaseActivity)getActivity();
        confirmDialog = activity
            .createPageWithExtra(getString(R.string.no), getString(R.string.yes),
            getString(R.string.alert),
            getString(R.string.router_time_out_errmsg),
            new CustomDialog.ClickListener() {
              @Override
              public void onItemClick2(AdapterView<?> arg0, int arg1) {}

              @Override
              public void onViewClick(View view) {
                if (((Integer) view.getTag()).intValue() == CustomDialog.ID_SECOND) {
                  confirmDialog.dismiss();
                } else if (((Integer) view.getTag()).intValue() == CustomDialog.ID_FIRST) {
                  confirmDialog.dismiss();
                  showProgress("");
                  connectTunnel();

                }
              }
            });
      }
      confirmDialog.setCanceledOnTouchOutside(false);
      confirmDialog.show();
    }
  }

  /**
   * When the player reports a deleted name, the first row whose title or fileName matches has its
   * highlight flipped. Then every highlighted row is sent for deletion, including rows highlighted
   * earlier in edit mode. If nothing matches, the request still goes out with whatever rows are
   * already highlighted.
   */
  PlaybackClipFragment.FileDeletedListener clipSelectListener =
      new PlaybackClipFragment.FileDeletedListener() {
    @Override
    public void onFileDeleted(String name) {
      int position = -1;
      for (int i = 0; i < clips.size(); i++) {
        if (clips.get(i).title.equals(name) || clips.get(i).fileName.equals(name)) {
          position = i;
          break;
        }
      }

      if (clips != null && position >= 0 && position < clips.size()) {
        boolean highlighted = clips.get(position).highlighted;

        clips.get(position).highlighted = !highlighted;

        refreshList(false);
      }

      showProgress(getString(R.string.saving));

      List<String> selectDates = new ArrayList<String>();
      final List<Integer> pos = new ArrayList<Integer>();
      for (int i = 0; i < clips.size(); i++) {
        PlaybackListModels.ExtendedMediaItem clip = clips.get(i);
        if (clip.highlighted) {
          selectDates.add(clip.startTime);
          pos.add(i);
        }
      }

      commandClient.getEventsForDates(selectDates, new ResultListener() {
        @Override
        public void onResult(HttpResult result) {
          dismissProgress();

          if (result.resultCode == 200
              && result.mode == CameraManager.operationCode103) {
            Logger.debug(tag, "onCmdRcv", "cmdResult: " + result.data);

            // remove from the end so earlier removals don't shift later indices
            for (int i = pos.size() - 1; i >= 0; i--) {
              int position = pos.get(i);
              clips.remove(position);
            }
          } else {
            showToast(result.errorMessage);
          }

          handler.post(new Runnable() {
            @Override
            public void run() {
              editMode = false;
              updateEditMode(true);
              animateBackground(true);
              dismissProgress();
            }
          });
        }
      });
    }
  };

  /**
   * Handles a download failure by raising the task's cancelled flag, calling cancel(true) and
   * showing the code in brackets, for example code 7 shown as "(7)".
   */
  Handler timeoutHandler =
      new Handler() {

        @Override
        public void handleMessage(Message msg) {
          downloadTask.cancelled = true;
          downloadTask.cancel(true);

          dismissProgress();
          Toast.makeText(getActivity(), getString(R.string.connection_timeout_info)+"("+msg.what+")",
              Toast.LENGTH_LONG).show();
        }
      };
}
