/*
 * Plays one recorded clip and offers share, delete, snapshot and download actions for it. The clip
 * comes either from a local file, named through setFilePath before the view is built, or from a
 * camera reached through a DeviceManager session. onCreateView looks up the views, wires the
 * buttons, reads the camera state and calls startPlayback; onResume calls startPlayback again on
 * later resumes. A remote clip either plays a URL built from the camera callback, or asks a
 * session to start viewing; the session's URL then comes back through onDeviceResponse and is
 * posted to playUrl. MediaViewListener cancels the 20-second timeout when playback starts, and
 * shows a failure dialog on error.
 */
package com.solsalix.unify.fragment.playback;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.media.ui.DisplayConfig;
import com.drarano.media.ui.MediaView;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.util.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Playback clips
 */
public final class PlaybackClipFragment extends ViewReadyFragment implements DeviceManager.DeviceListener {
    // Events reported by MediaView to its listener
    private static final int MV_START_PLAY = 1891;
    /**
     * MediaView reports these codes as the what argument of onMediaEvent. Only MV_START_PLAY,
     * MV_ERROR and MV_CLEAR change state; MV_FRAME_READY, MV_COMPLETE and MV_STREAM_STOPED are
     * only logged.
     */
    private static final int MV_ERROR = 1892;
    private static final int MV_COMPLETE = 1893;
    private static final int MV_FRAME_READY = 1895;
    private static final int MV_STREAM_STOPED = 1896;
    private static final int MV_CLEAR = 1897;

    final String logTag = "PlaybackClipFragment";
    private View titleLayout;

    private TextView nameText;

    private TextView timeTagText;

    private TextView eventTagText;

    MediaView videoView;

    private ImageView logoView;

    private ImageView shareButton;

    private ImageView favoriteButton;

    private android.widget.Button snapshotButton;

    private android.widget.Button downloadButton;

    private android.widget.Button deleteButton;

    private RelativeLayout portraitContent;

    GlobalState cameraData;
    private DeviceManager deviceManager;
    /**
     * filePath starts as "" so that startsWith and the other string calls on it never see null. It
     * holds the local clip's path as given to setFilePath, which may carry a "file:" prefix.
     */
    String token,clipName,filePath="";
    long timestamp;
    /**
     * This is true only after setFilePath has run. It picks the local branch of startPlayback and
     * skips registering with the DeviceManager.
     */
    boolean localPlayback;
    /**
     * This is built in onCreateView. startTimeout posts it, and MV_START_PLAY removes it, so it
     * fires only when playback has not begun within 20 seconds.
     */
    Runnable timeoutRunnable;
    /**
     * This counts the 3-second retries that startPlayback schedules while the selected session is
     * not connected. It stops at five.
     */
    private int retryCount = 0;
    /**
     * This lets the first onResume after onCreateView skip a second startPlayback call.
     */
    private boolean playbackStartedInCreate = false;
    /**
     * The delete and download dialogs are created on first use and reused after that.
     * snapshotDialog is replaced with a new dialog on every snapshot.
     */
    CustomDialog deleteDialog=null,downloadDialog=null,snapshotDialog=null;
    private CustomDialog operationFailedDialog;
    /**
     * saveFileToGallery sets this to the path of the gallery copy after a successful copy. The
     * share button reuses it so that the clip is not copied again.
     */
    String savedFilePath=null;
    FileDeletedListener fileDeletedListener=null;
    private int selectedIndex = -1;

    public interface FileDeletedListener {
        void onFileDeleted(String fileName);
    }

    private Date startTime;
    /**
     * This code is passed with each WRITE_EXTERNAL_STORAGE permission request made here.
     */
    int requestCode = 10012;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cnvr_player;
    }

    @Override
    protected BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected void onLeftClick() {

    }

    @Override
    protected void onRightClick() {

    }

    @Override
    protected void onOkClick() {

    }

    @Override
    protected void onBottomLeftClick() {

    }

    @Override
    protected void onBottomRightClick() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up through contentView and not through the returned rootView.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // All setup runs inside one try block. Any exception is only printed, the half-built view
        // is still returned, and later steps such as startPlayback are then skipped.
        try {
            titleLayout = contentView.findViewById(R.id.clip_cnvr_title_layout);
            nameText = (TextView) contentView.findViewById(R.id.clip_cnvr_name_txtV);
            timeTagText = (TextView) contentView.findViewById(R.id.timeTag);
            eventTagText = (TextView) contentView.findViewById(R.id.eventTag);
            videoView = (MediaView) contentView.findViewById(R.id.VideoView);
            logoView = (ImageView) contentView.findViewById(R.id.logo);
            shareButton = (ImageView) contentView.findViewById(R.id.btnShare);
            favoriteButton = (ImageView) contentView.findViewById(R.id.btnFavorite);
            snapshotButton = (android.widget.Button) contentView.findViewById(R.id.btnSnapshot);
            downloadButton = (android.widget.Button) contentView.findViewById(R.id.btnDownload);
            deleteButton = (android.widget.Button) contentView.findViewById(R.id.btnDelete);

            // getFileName reads the filePath that setFilePath sets, so setFilePath has to run
            // before the view is created; a remote clip has no file and gets "". Clips whose
            // existing file name contains timelapse or summary cannot be deleted from this page.
            if (getFileName().contains("timelapse") || getFileName().contains("summary")) {
                deleteButton.setVisibility(View.INVISIBLE);
            }

            portraitContent = (RelativeLayout) contentView.findViewById(R.id.portraitContent);

            nameText.setText(clipName);

            // The favorite button is always hidden on this page.
            favoriteButton.setVisibility(View.GONE);

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // If permission is granted and a copy already exists, that copy is shared. In
                // every other case saveFileToGallery runs first, and sharing happens only if the
                // copy succeeds.
                boolean bOK = DeviceUtils.requestPermissions(getActivity(), requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                String path = null;
                if (bOK && savedFilePath!=null)
                    path = savedFilePath;
                else{
                    bOK = saveFileToGallery();
                    if (bOK){
                        path = savedFilePath;
                    }
                }

                if (path!=null && !TextUtils.isEmpty(path)) {
                    performShareFile(path);
                }
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog and its listener are built once. Later taps only show it again.
                    if (deleteDialog==null) {
                        deleteDialog = ((BaseActivity) getActivity())
                                .createPageWithExtra(getString(R.string.act_cancel), getString(R.string.act_delete),
                                        getString(R.string.pop_msg_sd_delete_confirm_title),
                                        getString(R.string.pop_msg_sd_delete_confirm_message),
                                        new CustomDialog.ClickListener() {
                                            @Override
                                            public void onViewClick(View view) {
                                                // ID_SECOND only closes the dialog. ID_FIRST also
                                                // stops playback, leaves the page and reports the
                                                // file name. This handler removes no file itself; it
                                                // leaves that to fileDeletedListener. Each close
                                                // resets the orientation lock that was set when the
                                                // dialog was shown.
                                                if ((Integer) view.getTag() == CustomDialog.ID_SECOND) {
                                                    if (deleteDialog != null) {
                                                        deleteDialog.dismiss();
                                                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                                    }
                                                } else if ((Integer) view.getTag() == CustomDialog.ID_FIRST) {
                                                    if (deleteDialog != null) {
                                                        deleteDialog.dismiss();
                                                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                                    }
                                                    if (videoView!=null)
                                                        videoView.stop();
                                                    // A "file:" prefix is dropped to get the file system
                                                    // path; a remote clip's empty filePath names no file.
                                                    String path = filePath.startsWith("file:") ? filePath.substring("file:".length()) : filePath;
                                                    File file = new File(path);
                                                    // A remote clip, whose filePath is "", names no
                                                    // existing file, so nothing is reported for it.
                                                    if (file.exists()) {
                                                        String fileName = file.getName();
                                                        Logger.debug(logTag, "onAlertBtnClick", "fileName: " + fileName);
                                                        goBack();
                                                        if (fileDeletedListener != null) {
                                                            fileDeletedListener.onFileDeleted(fileName);
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onItemClick2(AdapterView<?> parent, int position) {

                                            }
                                        });
                    }
                    if (deleteDialog != null) {
                        // Orientation is locked to portrait while the dialog is up. The dialog's
                        // click handler releases the lock.
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        deleteDialog.show();
                    }
                }
            });

            snapshotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This runs only when a video view exists and storage permission is already
                    // granted. Otherwise the request is made and nothing else happens on this tap.
                    if (videoView!=null && DeviceUtils.requestPermissions(getActivity(), requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String path = filePath.startsWith("file:") ? filePath.substring("file:".length()) : filePath;
                        File file = new File(path);
                        if (file.exists()) {
                            String fileName = file.getName();
                            // The file name up to its first dot is read as yyyyMMdd_HHmmss. If
                            // parsing fails, gotDate stays at the current time.
                            String dateTimeStr = fileName.substring(0,fileName.indexOf("."));
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            Date gotDate = new Date();
                            try {
                                gotDate = dateFormat.parse(dateTimeStr);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // The player position, in milliseconds, is added to the clip's start
                            // time to name the frame. For example, a clip stamped at 12:00:00 and
                            // a position of 75500 ms give 75 seconds, so the snapshot is named for
                            // 12:01:15.
                            int currentTimeSec = videoView.getVideoCurrentPosition()/1000;
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(gotDate);
                            calendar.add(Calendar.SECOND,currentTimeSec);
                            String currentDateTime = dateFormat.format(calendar.getTime());
                            // Snapshots go to Pictures/Omna under the shared external storage
                            // directory. They are named after the camera, followed by the computed
                            // time.
                            String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Omna/"
                                    + cameraData.uiCallback.name + "_" + currentDateTime + ".jpg";
                            Bitmap bm = videoView.getSnapshotBitmap();
                            if (bm!=null) {
                                // The media scanner broadcast that follows makes the saved jpg
                                // appear in gallery apps.
                                videoView.saveSnapshot(bm, fullPath, DisplayConfig.FitMode.CENTER, true);
                                getActivity().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + fullPath)));

                                BaseDialogActivity base_activity = (BaseDialogActivity) getActivity();
                                String message = getString(R.string.pop_msg_sd_snapshot_message);
                                String okText = getString(R.string.pop_btn_ok);
                                String shareText = getString(R.string.pop_msg_sd_snapshot_share_btn);
                                CustomDialog.ClickListener listener = new CustomDialog.ClickListener() {
                                    @Override
                                    public void onViewClick(View view) {
                                        // ID_SEVENTH is the tag set on the top (OK) button, and it
                                        // only closes the dialog. ID_EIGHTH is the bottom (share)
                                        // button, and it also shares the saved snapshot.
                                        if (((Integer) view.getTag()) == CustomDialog.ID_SEVENTH){
                                            if (snapshotDialog!=null) {
                                                snapshotDialog.dismiss();
                                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                            }
                                        }else if (((Integer) view.getTag()) == CustomDialog.ID_EIGHTH){
                                            if (snapshotDialog!=null) {
                                                snapshotDialog.dismiss();
                                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                            }
                                            String path = fullPath;
                                            if (path!=null && !TextUtils.isEmpty(path)) {
                                                performShareFile(path);
                                            }

                                        }
                                    }

                                    @Override
                                    public void onItemClick2(AdapterView<?> parent, int position) {

                                    }
                                };

                                // Image dialog showing the snapshot with OK and share buttons
                                CustomDialog.DialogConfig config = new CustomDialog.DialogConfig();
                                // The dialog layout shows the captured bitmap. Only the three
                                // listed ids are wired to the listener.
                                config.layoutRes = R.layout.image_alert_dialog_view;
                                List<Integer> clickableIds = new ArrayList<>();
                                clickableIds.add(R.id.imageCancel);
                                clickableIds.add(R.id.buttonTop);
                                clickableIds.add(R.id.buttonBottom);
                                config.viewIds = clickableIds;
                                CustomDialog dialog = new CustomDialog(base_activity, config);
                                dialog.registerListeners(listener);
                                dialog.setCancelable(false);
                                dialog.setOnKeyListener(new BaseDialogActivity.DialogKeyListener(base_activity));
                                ImageView cancelImage = (ImageView) dialog.findViewById(R.id.imageCancel);
                                TextView messageText = (TextView) dialog.findViewById(R.id.textMessage);
                                ImageView alertImage = (ImageView) dialog.findViewById(R.id.alertImage);
                                LinearLayout verticalLayout = (LinearLayout) dialog.findViewById(R.id.layoutVertical);
                                Button topButton = (Button) dialog.findViewById(R.id.buttonTop);
                                Button bottomButton = (Button) dialog.findViewById(R.id.buttonBottom);
                                // These tags are what onViewClick compares, so they must match the
                                // IDs checked in the listener above.
                                topButton.setTag(CustomDialog.ID_SEVENTH);
                                bottomButton.setTag(CustomDialog.ID_EIGHTH);
                                if (message != null && !message.equals("")) {
                                    messageText.setVisibility(View.VISIBLE);
                                    messageText.setText(message);
                                } else {
                                    messageText.setVisibility(View.GONE);
                                }
                                // The close icon is hidden and the dialog is not cancelable. The
                                // user can leave it only through OK or share, plus whatever
                                // DialogKeyListener handles.
                                cancelImage.setVisibility(View.GONE);
                                verticalLayout.setVisibility(View.VISIBLE);
                                if (okText != null && !okText.equals("")) {
                                    topButton.setVisibility(View.VISIBLE);
                                    topButton.setText(okText);
                                } else {
                                    topButton.setVisibility(View.GONE);
                                }
                                if (shareText != null && !shareText.equals("")) {
                                    bottomButton.setVisibility(View.VISIBLE);
                                    bottomButton.setText(shareText);
                                } else {
                                    bottomButton.setVisibility(View.GONE);
                                }
                                alertImage.setImageBitmap(bm);
                                // Width is 300 dp converted to pixels. For example, at a density
                                // of 2.0 the dialog is 600 px wide.
                                int width = (int) (base_activity.getResources().getDisplayMetrics().density * 300.0f);
                                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                                dialog.getWindow().setGravity(Gravity.CENTER);
                                snapshotDialog = dialog;

                                // The share button is restyled as an orange text button with a
                                // transparent background.
                                Button shareButton = (Button) snapshotDialog.findViewById(R.id.buttonBottom);
                                shareButton.setBackgroundColor(0);
                                shareButton.setTextColor(getResources().getColor(R.color.dlink_orange));
                                if (snapshotDialog != null) {
                                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                                    snapshotDialog.show();
                                }
                            }
                        }
                    }
                }
            });

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The copy happens before any dialog. If saveFileToGallery fails, for example
                    // for a remote clip with no file, nothing is shown.
                    boolean bOK = saveFileToGallery();
                    if (bOK) {
                        if (downloadDialog==null) {
                            // The single-button dialog only closes itself and releases the
                            // orientation lock.
                            downloadDialog = ((BaseActivity) getActivity())
                                    .createPage(getString(R.string.pop_btn_ok),
                                            getString(R.string.pop_msg_sd_download_title),
                                            getString(R.string.pop_msg_sd_download_message),
                                            new CustomDialog.ClickListener() {
                                                @Override
                                                public void onViewClick(View view) {
                                                    if (downloadDialog != null) {
                                                        downloadDialog.dismiss();
                                                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                                    }
                                                }

                                                @Override
                                                public void onItemClick2(AdapterView<?> parent, int position) {

                                                }
                                            });
                        }
                        if (downloadDialog != null) {
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            downloadDialog.show();
                        }
                    }
                }
            });

            videoView.setUseMatrix(true);
            timeTagText.setText("");
            // The event line is filled with the clip name and an empty second argument.
            String text = String.format(getString(R.string.cnvr_got_event),clipName,"");
            eventTagText.setText(text);

            // current camera
            cameraData = (GlobalState) getValue2("id_camera_data");
            if (!localPlayback) {
                // Only remote playback listens to the device manager. That is how start_viewing
                // replies reach onDeviceResponse. onDestroy removes the listener.
                deviceManager = (DeviceManager) getStore().get("devmgr");
                deviceManager.addListener(this);
            }

            // On timeout the progress indicator is hidden and the failure dialog appears. Its OK
            // button leaves the page.
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        dismissProgress();
                        showErrorDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            startPlayback();
            // The flag is set only after startPlayback returns without throwing, so the next
            // onResume does not start playback a second time.
            playbackStartedInCreate = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * This must be called before onCreateView. getFileName, the delete button's visibility and the
     * choice of playback branch all depend on filePath and localPlayback at that point.
     */
    public void setFilePath(final String fullPath){
        this.filePath = fullPath;
        localPlayback = true;
    }

    boolean saveFileToGallery(){
        boolean result = false;

        if(filePath!="") {
            // The first five characters, the length of "file:", are dropped to get a file system
            // path.
            String path = filePath.substring("file:".length());
            File file = new File(path);
            if (file.exists()) {

                String fileName = file.getName();
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new FileInputStream(path);

                    String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Omna/";

                    File dir = new File(dirPath);
                    // The destination folder is created when it is missing, so the first save
                    // works on a fresh device.
                    if (!dir.exists()) dir.mkdirs();

                    String destPath = dirPath + cameraData.uiCallback.name + "_" + fileName;
                    out = new FileOutputStream(destPath);

                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream, so the loop stops there. Each pass writes
                    // only the len bytes actually read into the 1 KB buffer.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.close();
                    in.close();

                    // This broadcast tells the media scanner about the new file, so gallery apps
                    // list it.
                    getActivity().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + destPath)));

                    savedFilePath = destPath;
                    result = true;

                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // The finally block closes the streams again, so they are closed even when
                        // the copy throws partway through.
                        if (out != null) out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (in != null) in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * After 20 seconds timeoutRunnable hides the progress indicator and shows the failure dialog,
     * unless MV_START_PLAY or a lifecycle callback has removed it first.
     */
    private void startTimeout() {
        handler.postDelayed(timeoutRunnable, 20 * 1000);
    }

    protected void startPlayback() {
        // Remote clips take one of two routes. If the session for the camera's MAC is connected
        // and differs from the selected session, the clip is played straight from the callback's
        // dUrl. Otherwise the selected session is asked to start viewing, and the URL arrives
        // later in onDeviceResponse.
        if (!localPlayback) {
            String dest = cameraData.currentDevice.mac;
            String selToken = cameraData.uiCallback.token;
            DeviceSession sessSel = deviceManager.selectDevice(selToken);
            DeviceSession sessDest = deviceManager.getDevice(dest, selToken);
            // This falls back to the selected session when there is no distinct connected
            // destination session.
            if (sessSel == null || sessDest == null || sessSel.equals(sessDest) || !sessDest.isConnected()) {
                if (sessSel != null && sessSel.isConnected()) {
                    showProgress("");
                    // The timeout is armed before startViewing, so a reply that never arrives
                    // still ends in the failure dialog.
                    startTimeout();

                    // Playback is requested 5 units before the clip's timestamp. For example, a
                    // timestamp of 1000 asks for 995.
                    sessSel.startViewing(dest, 1, timestamp - 5);
                    Logger.info(logTag, "startViewing", "HLS, mac = " + dest + ", timestamp = " + timestamp);
                } else if (retryCount < 5) {
                    Logger.info(logTag, "streamFail", "HLS, retry");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryCount++;
                            startPlayback();
                        }
                    }, 3 * 1000);
                } else {
                    Logger.info(logTag, "streamFail", "HLS, no connection");
                }
            } else {
                String url = cameraData.uiCallback.dUrl
                        + "?timestamp=" + (timestamp - 5);
                showProgress("");
                startTimeout();
                playUrl(url);
            }
        } else{
            showProgress("");
            // Local files play with no timeout, so only MV_ERROR can bring up the failure dialog
            // on this route.
            playUrl(filePath);
        }
    }

    /**
     * Each call rotates the display by 90 degrees and creates a MediaController on first use only.
     * It also installs a new MediaViewListener before playing, so events from this play call reach
     * this fragment.
     */
    protected void playUrl(String url) {
        Logger.info(logTag, "startPlay", "url = " + url);
        DisplayConfig cfg = new DisplayConfig();
        cfg.rotation = DisplayConfig.RotationMode.ROTATE_90;
        videoView.setDisplayConfig(cfg);
        if (videoView.mediaController == null) {
            videoView.mediaController = new MediaController(videoView.context, false);
        }
        videoView.setListener(new MediaViewListener());
        videoView.play(url);
    }

    /**
     * This shares through a FileProvider URI with read permission granted. Paths containing .jpg
     * are sent as image/jpeg and paths containing .mp4 as video/mp4. Any other path returns
     * without opening the chooser.
     */
    private void performShareFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            Logger.debug(logTag, "performShareFile", "path: " + path);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File file = new File(path);
            // The authority is the app's package name plus ".fileprovider", so it has to match the
            // provider that the app declares.
            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file);
            if (path.contains(".jpg")) {
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                if (!path.contains(".mp4")) {
                    return;
                }
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            startActivity(Intent.createChooser(intent, getResources().getText(R.string.menu_share)));
        }
    }

    public final class MediaViewListener implements MediaView.Listener {
        @Override
        public void onMediaEvent(int what, Object message) {
            // Events that arrive after the fragment has left its activity are ignored, because
            // every branch uses getActivity or fragment resources.
            if (getActivity()!=null) {
                if (MV_ERROR != what && getActivity() !=null) {
                    if (MV_STREAM_STOPED == what) {
                        Logger.info(logTag, "MediaViewListener", "MV_STREAM_STOPED ");
                    } else if (MV_START_PLAY == what) {
                        // The first frame hides the logo and cancels the timeout. It also shows
                        // the clip's file name as the time tag.
                        logoView.setVisibility(View.INVISIBLE);
                        handler.removeCallbacks(timeoutRunnable);
                        dismissProgress();
                        String path = filePath.startsWith("file:") ? filePath.substring("file:".length()) : filePath;
                        File file = new File(path);
                        String fileName = file.getName();
                        // Math.max keeps substring from failing when the name has no dot. The
                        // empty string then fails to parse, and startTime stays at the current
                        // time.
                        String dateTimeStr = fileName.substring(0,Math.max(0, fileName.indexOf(".")));
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                        startTime = new Date();
                        try {
                            startTime = dateFormat.parse(dateTimeStr);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        timeTagText.setText(fileName);

                        Logger.info(logTag, "MediaViewListener", "MV_START_PLAY ");
                    } else if (MV_FRAME_READY == what) {
                        Logger.info(logTag, "MediaViewListener", "MV_FRAME_READY ");
                    } else if (MV_COMPLETE == what) {
                        Logger.info(logTag, "MediaViewListener", "MV_COMPLETE");
                    } else if (MV_CLEAR == what) {
                        // MV_CLEAR recomputes startTime and the time tag from the file name, the
                        // same way MV_START_PLAY does.
                        String path = filePath.substring("file:".length());
                        File file = new File(path);
                        String fileName = file.getName();
                        String dateTimeStr = fileName.substring(0, fileName.indexOf("."));
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                        startTime = new Date();
                        try {
                            startTime = dateFormat.parse(dateTimeStr);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        timeTagText.setText(fileName);
                    }
                } else {
                    // On MV_ERROR a non-empty local filePath is treated as a failed clip, and its
                    // file is deleted before the failure dialog is shown.
                    if (filePath!=null && !TextUtils.isEmpty(filePath)) {
                        String path = filePath.substring("file:".length());
                        File file = new File(path);
                        if (file.exists()) {
                            Logger.error(logTag, "deleteLocalFile", "delete fileName: " + file.getName());
                            file.delete();
                        }
                    }

                    dismissProgress();
                    showErrorDialog();
                    Logger.info(logTag, "MediaViewListener", "MV_ERROR ");
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoView.setLayoutParams(params);
            portraitContent.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            float metrics = getResources().getDimension(R.dimen.video_height);
            params.height = (int) metrics;
            videoView.setLayoutParams(params);
            portraitContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Removing every handler callback drops a pending timeout, a pending retry and any posted
        // playUrl. Clearing the player listener stops events from reaching a destroyed fragment.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        handler.removeCallbacksAndMessages(null);
        if (deviceManager != null) {
            deviceManager.removeListener(this);
        }

        if (videoView!=null) videoView.setListener(null);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // This locks portrait and cancels pending timeouts, retries and posted playback while the
        // page is not in the foreground.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the page is in the foreground, orientation follows the sensor.
        // onConfigurationChanged then switches between the full-screen and portrait layouts.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // This runs on every resume except the first one right after onCreateView, which has
        // already called startPlayback.
        if (playbackStartedInCreate) {
            playbackStartedInCreate = false;
        } else {
            startPlayback();
        }
    }

    /**
     * The dialog is built once and reused. Its top button closes it, stops the player and leaves
     * the page, so the timeout, MV_ERROR and the failure path all end the same way.
     */
    protected void showErrorDialog() {
        String title = getString(R.string.operation_failed);
        String msg = getString(R.string.pop_msg_try_again);
        String okText = getString(R.string.pop_btn_ok);

        if (operationFailedDialog==null) {
            operationFailedDialog = ((BaseDialogActivity) getActivity())
                    .createAlertDialog(title, msg, okText, "", true, false, new CustomDialog.ClickListener() {
                        @Override
                        public void onViewClick(View one) {
                            if (one.getId() == R.id.buttonTop) {
                                operationFailedDialog.dismiss();
                                if (videoView!=null)
                                    videoView.stop();
                                goBack();
                            }
                        }

                        @Override
                        public void onItemClick2(AdapterView<?> parent, int position) {
                        }
                    });
        }
        operationFailedDialog.show();
    }

    /**
     * Returns an empty string when the file does not exist, as for a remote clip.
     */
    private String getFileName(){
        String fileName = "";
        String path = filePath.startsWith("file:") ? filePath.substring("file:".length()) : filePath;
        File file = new File(path);
        if (file.exists()) {
            fileName = file.getName();
        }
        return fileName;
    }

    /**
     * Only a successful start_viewing data reply is acted on: the command matches without regard
     * to case and the code is 0. Its channel_url is posted to the handler, so playUrl does not run
     * on the thread that delivered the callback. If code is not an Integer, the cast throws and
     * the outer catch swallows the exception.
     */
    @Override
    public void onDeviceResponse(DeviceSession session, String remoteMac, DeviceSession.EventType eventType, Object data, boolean more) {
        try {
            if (eventType == DeviceSession.EventType.TYPE_DATA_RSP) {
                Logger.info(logTag, "onDevRsp", "Rsp = " + data);
                if (data instanceof HashMap) {
                    HashMap rsp = (HashMap) data;
                    Object value = rsp.get("command");
                    if (value != null) {
                        String cmd = (String) value;
                        value = rsp.get("code");
                        if (value != null && (Integer) value == 0 && cmd.compareToIgnoreCase("start_viewing") == 0) {
                            final String url = (String) rsp.get("channel_url");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        playUrl(url);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
