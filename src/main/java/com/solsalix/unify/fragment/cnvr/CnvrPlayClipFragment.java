/*
 * Plays back one recorded clip for a device and lets the user share, favorite, snapshot and
 * download it. onCreateView reads the clip's identifiers from the ScheduleEntry and the arguments,
 * binds the views, then calls loadClip. loadClip either chains two OpenApiHelper requests (1612,
 * then 1613, both answered in onEvent) to get playbackUrl, or asks a DeviceSession to start
 * viewing and waits for onDeviceResponse to supply a channel URL for playUrl. Downloading fetches
 * the playlist at playbackUrl, turns its segment lines into a Clip and hands it to a
 * ClipDownloader, whose callbacks drive the progress overlay and any pending share. The shared
 * handler carries UI updates from background threads and the 20-second viewing timeout, and
 * onDestroy clears it along with both listener registrations.
 */
package com.solsalix.unify.fragment.cnvr;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.DeviceEntry;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.ScheduleEntry;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.media.ui.DisplayConfig;
import com.drarano.media.ui.MediaView;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.omna.R;
import com.http.digest.DigestAuth;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.recording.Clip;
import com.solsalix.unify.fragment.recording.ClipDownloader;
import com.solsalix.unify.fragment.recording.ClipManager;
import com.solsalix.unify.fragment.recording.ClipSegment;
import com.solsalix.unify.fragment.recording.PendingClip;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * @description 播放 CNVR 剪辑
 */
public final class CnvrPlayClipFragment extends ViewReadyFragment implements EventListener2, DeviceManager.DeviceListener {

    /**
     * 传进来的参数 *
     */
    ScheduleEntry actionData;        //传进来的 ScheduleEntry
    /**
     * Filled from the fragment arguments in onCreateView; name, date and event are only shown when
     * non-null, and date must be in yyyy/MM/dd form to be recognised as today by isToday.
     */
    String name;                    // 剪辑的标签名
    String date;                    // 剪辑的日期
    String event;                    // 剪辑的事件类型
    /**
     * Copied from actionData.alias; used as the device id in the 1612 and 1600 requests, the
     * snapshot file name and the Clip key.
     */
    String solsalixId;                // 剪辑所属的设备 的ID
    /**
     * Copied from actionData.did and sent as subs_uid in the 1612 and 1600 requests.
     */
    String subsUid;
    /**
     * External storage root, set in loadClip; the base of the snapshot path.
     */
    String storagePath;

    /**
     * Read from the shared store in loadClip; used only to map clipInfo.did to a device id in the
     * non-useNvr branch.
     */
    ArrayList<DeviceEntry2> deviceList;

    /**
     * Set from the 1613 response; null or empty means no playable stream yet, which makes onResume
     * rerun loadClip and keeps the download button inactive.
     */
    String playbackUrl;

    /**
     * Copied from actionData.lid; favorite removal is only requested while it is non-null.
     */
    Integer clipId;
    /**
     * Clip start time in milliseconds; divided by 1000 wherever a device or URL expects seconds.
     */
    Long timestamp;
    /**
     * Current favorite state; it flips only when a 1600 or 1601 response returns code 200, not
     * when the button is tapped.
     */
    Boolean favorite;

    /**
     * UI控制 *
     */
    View titleLayout;
    /**
     * Renders both the streamed and the local playback; its listener hides the logo and the
     * progress indicator.
     */
    MediaView videoView;
    ImageView logoView;
    /**
     * Holds the portrait-only content that onConfigurationChanged hides in landscape.
     */
    RelativeLayout portraitContent;

    TextView clipNameText;
    TextView timeText;
    TextView eventText;

    /*四个按钮*/
    ImageView shareButton;//分享
    /**
     * Its image mirrors favorite: the filled drawable when true, the disabled one when false.
     */
    ImageView favoriteButton;// 喜欢
    Button snapshotButton;//快照
    Button downloadButton; // 下载

    /*下载UI控制*/
    RelativeLayout downloadLayout;  // 下载动画图层
    /**
     * Takes whole percentages 0 to 100 from controlListener.onProgress.
     */
    ProgressBar progressBar;    // 进度条
    Button cancelButton;            // 取消下载按钮
    TextView progressText;        // 进度百分比
    /**
     * Created lazily and recreated only when it is null or no longer showing, so repeated taps do
     * not stack dialogs.
     */
    CustomDialog okDialog;        // 文件已存在提示
    /**
     * Created once in showErrorDialog and reused; dismissing it also leaves the screen through
     * goBack.
     */
    CustomDialog errorDialog;     // ok后退出当前页面

    /**
     * Tags the share chooser started with startActivityForResult so onActivityResult can recognise
     * the return from it.
     */
    final int requestCode = 1000;

    /**
     * Shared API helper taken from the store; this fragment registers itself on it to receive
     * onEvent.
     */
    OpenApiHelper openApiCtrl;
    DeviceManager deviceManager;
    /**
     * Device stream details read only by the non-useNvr branch of loadClip and by playUrl for the
     * digest password.
     */
    SyncRequest clipInfo;

    /**
     * Posted with a 20000 ms delay when a device starts viewing; onDeviceResponse removes it once
     * the device answers, otherwise it shows the error dialog.
     */
    Runnable timeoutRunnable;

    /**
     * Segment lines collected by parsePlaylist, in playlist order, for the download.
     */
    List<String> tsSegments = new ArrayList<>();

    /**
     * The PendingClip of the latest download; its key links the ClipDownloader and controlListener
     * in ClipManager.
     */
    PendingClip memoirTask;
    float downloadProgress = 0;

    /**
     * Set in onPause and cleared either in onResume or by onActivityResult, so returning from the
     * share chooser does not restart playback.
     */
    boolean paused = false;
    /**
     * Initialised to true, which selects the request 1612 and 1613 path in loadClip and the reload
     * in onResume.
     */
    boolean useNvr = true;
    /**
     * Set by the share button so the download path ends with a share intent; it is cleared after
     * sharing or when a download fails.
     */
    boolean shareRequested = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout; the lookups below use rootView, which the base is
        // expected to have set by this point.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Any failure here, such as missing arguments or store entries hit by loadClip, is only
        // printed, and the partly initialised view is still returned.
        try {
            /*获取传递过来的参数 及初始化一些参数*/
            Bundle args = this.getArguments();

            /**
             * 获取跳转到这个界面的参数
             */
            actionData = (ScheduleEntry) this.getValue2("id_action_data");
            // The ScheduleEntry must be present under id_action_data; a null value throws here and
            // skips all of the setup below.
            this.solsalixId = actionData.alias;  // solsalix 识别码
            this.subsUid = actionData.did;      // 订阅 UID
            this.timestamp = actionData.timestamp; // 查询Clip或视频的起始时间点
            this.clipId = actionData.lid;

            // getBoolean returns false when the key is absent, so a clip opened without Favorite
            // starts unfavorited.
            this.favorite = args.getBoolean("Favorite"); // 是否是喜欢的
            this.date = args.getString("Date");          // 剪辑的日期
            this.name = args.getString("Name");          // 标签名
            this.event = args.getString("Event");        // 事件类型

            //////// 获取layout组件 ////////
            titleLayout = rootView.findViewById(R.id.clip_cnvr_title_layout);
            clipNameText = (TextView) rootView.findViewById(R.id.clip_cnvr_name_txtV); // 标签名
            videoView = (MediaView) rootView.findViewById(R.id.VideoView);
            this.timeText = (TextView) rootView.findViewById(R.id.timeTag);             // 时间戳
            eventText = (TextView) rootView.findViewById(R.id.eventTag);                // 事件类型

            // 横屏或竖屏显示内容
            portraitContent = (RelativeLayout) rootView.findViewById(R.id.portraitContent);

            // 下载的图层和控件
            downloadLayout = (RelativeLayout) rootView.findViewById(R.id.downloadLayout);
            // The overlay's children are looked up inside downloadLayout rather than rootView.
            progressBar = (ProgressBar) downloadLayout.findViewById(R.id.circularProgressbar);
            cancelButton = (Button) downloadLayout.findViewById(R.id.cancelBtn);
            progressText = (TextView) downloadLayout.findViewById(R.id.progressText);

            // 四个按钮
            this.shareButton = (ImageView) rootView.findViewById(R.id.btnShare);   // 分享
            this.favoriteButton = (ImageView) rootView.findViewById(R.id.btnFavorite);// 喜欢
            this.snapshotButton = (Button) rootView.findViewById(R.id.btnSnapshot);// 快照
            this.downloadButton = (Button) rootView.findViewById(R.id.btnDownload);// 下载

            /*添加按钮点击事件*/
            shareButton.setOnClickListener(new ButtonClickListener());
            favoriteButton.setOnClickListener(new ButtonClickListener());
            snapshotButton.setOnClickListener(new ButtonClickListener());
            downloadButton.setOnClickListener(new ButtonClickListener());
            cancelButton.setOnClickListener(new ButtonClickListener());

            // 设置 logo
            this.logoView = (ImageView) rootView.findViewById(R.id.logo);

            videoView.setUseMatrix(true);
            // Playback start and playback error end the same way: the logo and the progress
            // indicator go away. Other event codes are ignored.
            videoView.setListener(new MediaView.Listener() {
                @Override
                public final void onMediaEvent(int event, Object param) {
                    // Callbacks can arrive after the fragment has detached; without an activity,
                    // touching views and dialogs is skipped.
                    if (getActivity() == null) return;
                    switch (event) {
                        case MediaView.MV_START_PLAY: {
                            logoView.setVisibility(View.INVISIBLE);
                            dismissProgress();
                            break;
                        }
                        case MediaView.MV_ERROR: {
                            logoView.setVisibility(View.INVISIBLE);
                            dismissProgress();
                            break;
                        }
                    }
                }
            });

            // Called last because it writes into the views bound above and may show progress or
            // dialogs.
            loadClip();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    private void loadClip() {
        // OpenApiCtrl and devmgr must already be in the shared store; a missing entry throws when
        // the listener is added, and the exception is caught in onCreateView.
        this.openApiCtrl = (OpenApiHelper) getStore().get("OpenApiCtrl");
        this.openApiCtrl.addListener(this);

        this.deviceList = (ArrayList<DeviceEntry2>) this.getStore().get("DeviceList");
        this.deviceManager = (DeviceManager) this.getStore().get("devmgr");
        // Registering here routes device answers to onDeviceResponse; onDestroy removes the
        // registration.
        this.deviceManager.addListener(this);

        this.storagePath = Environment.getExternalStorageDirectory().getPath();

        // 剪辑的标签名
        if (this.name != null) clipNameText.setText(this.name);

        /****************  设置timestamp textView  ***********************/
        java.util.Calendar c = java.util.Calendar.getInstance();
        // The timestamp is in milliseconds and is shown in the device's default time zone.
        c.setTimeInMillis(this.timestamp);

        int hour = c.get(java.util.Calendar.HOUR_OF_DAY);
        boolean am = true;

        // Converts 24-hour to 12-hour time: 13 becomes 1 pm, 12 stays 12 pm, 0 becomes 12 am, and
        // 9 stays 9 am.
        if (hour > 12) {
            hour = hour - 12;
            am = false;
        } else if (hour == 12) {
            am = false;
        } else if (hour == 0) {
            hour = 12;
            am = true;
        }

        // Pads both fields to two digits, so hour 1 and minute 5 give 01:05.
        String time = String.format("%02d:%02d", hour, c.get(java.util.Calendar.MINUTE));
        String amValue = am ? "am" : "pm";

        /******   判断显示 today ，还是 具体的时间  *******/
        if (date == null || isToday(date)) {
            timeText.setText(this.getString(R.string.today) + " " + time + " " + amValue);
        } else {
            timeText.setText(date + " " + time + " " + amValue);
        }

        // 事件类型
        if (event != null) {
            eventText.setText(this.event);
        }

        // 是否设为喜欢
        if (this.favorite)
            favoriteButton.setImageResource(R.drawable.cloud_clip_favorite);
        else
            favoriteButton.setImageResource(R.drawable.cloud_clip_favorite_dis);

        // Built on every loadClip call but only posted by the device-viewing branch.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    dismissProgress();
                    showErrorDialog();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        // Cleared later by a media start or error event, by an error response, or by the timeout.
        showProgress("");

        // Request 1612 carries the clip's identity; its response in onEvent starts request 1613,
        // whose data becomes playbackUrl.
        if (useNvr) {
            OpenApiHelper openApi = this.openApiCtrl;
            Logger.debug("OpenApiHelper", "NvrInitiateG2", "<< NvrInitiateG2 >>");
            OpenApiHelper.ApiTask task = openApi.new ApiTask(1612, 1612);
            HashMap<String, Object> params = new HashMap<>();
            params.put("solsalix_id", solsalixId);
            params.put("subs_uid", subsUid);
            params.put("timestamp", timestamp);
            // The range keys are sent explicitly as null; only the timestamp selects the clip.
            params.put("start_ts", null);
            params.put("end_ts", null);
            params.put("favorite", favorite);
            // Since API 11, plain execute runs AsyncTasks one at a time, so the thread pool
            // executor is chosen to let this request run alongside others.
            if (openApi.sdkInt >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                task.execute(params);
            }
        } else {
            // This path has no server-side clip to favorite or download, so those actions and the
            // snapshot button are hidden.
            favoriteButton.setVisibility(View.GONE);
            snapshotButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);

            if (clipInfo == null) {
                showErrorDialog();
            } else {
                // clipInfo.did is mapped to a device id through deviceList; the token then picks
                // the session.
                String devId = DeviceHelper.findValueByKey(deviceList, clipInfo.did);
                String devToken = clipInfo.dtoken;

                DeviceSession selDev = this.deviceManager.selectDevice(devToken);
                DeviceSession devById = this.deviceManager.getDevice(devId, devToken);

                // A second connected session for the device, distinct from the selected one, is
                // played directly over HTTP. Otherwise the selected session is asked to stream,
                // and the answer comes back through onDeviceResponse.
                if (selDev != null && devById != null && !selDev.equals(devById) && devById.isConnected()) {
                    // The query takes seconds: a timestamp of 1500 ms is sent as 1.
                    playUrl(clipInfo.dUrl + "?timestamp=" + (this.timestamp / 1000));
                } else if (selDev != null && selDev.isConnected()) {
                    selDev.startViewing(devId, 1, this.timestamp / 1000);    // channel 1: HLS
                    // If the device gives no start_viewing answer within 20 seconds,
                    // timeoutRunnable shows the error dialog.
                    handler.postDelayed(timeoutRunnable, 20000);
                    Logger.info("CNVRPlayClipFragment", "startViewing", "HLS, mac = " + devId);
                } else {
                    // With no connected session only a log line is written; the progress indicator
                    // shown above stays up.
                    Logger.info("CNVRPlayClipFragment", "streamFail", "HLS, no connection");
                }
            }
        }
    }


    /**
     * Runs on a new thread because it makes a blocking HTTP request before playback starts.
     */
    public final void playUrl(final String url) {
        Logger.info("CNVRPlayClipFragment", "startPlay", "url = " + url);

        new Thread() {
            public void run() {
                try {
                    DisplayConfig display = new DisplayConfig();

                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // A probe request checks whether the stream needs digest authentication; a 401
                    // challenge is turned into an Authorization header for the player.
                    if (conn.getResponseCode() == 401) {
                        DigestAuth auth = DigestAuth.fromResponse(conn);
                        // The password is the device token from clipInfo, so this path needs
                        // clipInfo to be set.
                        auth.username("admin").password(clipInfo.dtoken);
                        HashMap<String, String> extras = new HashMap<>();
                        // The digest is computed for GET on the path and query of the final
                        // connection URL.
                        extras.put("Authorization", auth.authorizationFor("GET", conn.getURL().getFile()));
                        display.params = extras;
                    }
                    // The probe connection is closed; the player opens its own connection to the
                    // same URL with the extra header.
                    conn.disconnect();

                    // Unlike playLocalFile, this configuration leaves the display enabled and may
                    // carry auth headers.
                    display.rotation = DisplayConfig.RotationMode.ROTATE_90;
                    videoView.setDisplayConfig(display);
                    videoView.play(url);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * 判断是否是今天
     *
     * @param yyyy_MM_dd yyyy/MM/dd 格式的日期
     */
    final boolean isToday(String yyyy_MM_dd) {
        // Formats the current date in the same yyyy/MM/dd pattern and compares the strings,
        // ignoring case.
        String td = String.valueOf(DateFormat.format("yyyy/MM/dd", new Date()));
        return td.equalsIgnoreCase(yyyy_MM_dd);
    }

    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_cnvr_player;
    }

    /**
     * The title bar and bottom bar hooks the base class requires do nothing on this screen.
     */
    @Override
    protected final void onLeftClick() {}

    @Override
    protected final void onRightClick() {}

    @Override
    protected final void onOkClick() {}

    @Override
    protected final void onBottomLeftClick() {}

    @Override
    protected final void onBottomRightClick() {}

    ////////////  UI 事件 /////////////////


    @Override
    public final void goBack() {
        // Stops API responses from reaching this fragment once the user leaves; the device
        // listener is removed only in onDestroy.
        if (this.openApiCtrl != null) this.openApiCtrl.removeListener(this);
        super.goBack();
    }


    @Override
    public final void onDestroy() {
        if (this.openApiCtrl != null) this.openApiCtrl.removeListener(this);
        if (this.deviceManager != null) this.deviceManager.removeListener(this);
        // A null token removes every pending callback and message, so the timeout and queued UI
        // updates cannot run after destruction.
        this.handler.removeCallbacksAndMessages(null);

        // Orientation is forced back to portrait before the fragment goes away, matching onPause.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        paused = true;
        // Rotation follows the sensor only while this screen is in the foreground.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Lets the player rotate to landscape; onConfigurationChanged then switches the layout.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // Only a real pause triggers a reload. onActivityResult clears the flag for the share
        // chooser, and it runs before onResume.
        if (paused) {
            paused = false;
            try {
                if (useNvr) {
                    // Without a URL the whole request chain restarts; with one, local playback
                    // resumes directly.
                    if (playbackUrl == null || playbackUrl.isEmpty()) {
                        loadClip();
                    } else {
                        showProgress("");
                        playLocalFile();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape restores the title, the fixed video height and the
        // portrait content; landscape hides them and stretches the video to fill the parent.
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            titleLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.video_height);
            videoView.setLayoutParams(params);
            portraitContent.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            videoView.setLayoutParams(params);
            portraitContent.setVisibility(View.GONE);
        }
    }


    final boolean isDownloaded() {
        // The clip counts as downloaded when the MP4 file that Clip derives from the device id and
        // timestamp exists.
        return Clip.getMp4File(this.solsalixId, this.timestamp).exists();
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the share chooser clears paused so onResume does not reload the clip.
        if (requestCode == this.requestCode) {
            paused = false;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Collects the line after each #EXTINF tag as a segment and stops at #EXT-X-ENDLIST; header
     * tags are each consumed at most once.
     */
    private void parsePlaylist(String content) {
        // Cleared first so that a repeated download does not append to the segments from an
        // earlier playlist.
        tsSegments.clear();
        String[] lines = content.split("\n");

        boolean versionFound = false;
        boolean durationFound = false;
        boolean sequenceFound = false;

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Each flag lets a header tag be matched only once; later repeats fall through to the
            // checks below.
            if (!durationFound && line.startsWith("#EXT-X-TARGETDURATION")) {
                // Index 22 skips the 21-character tag and its colon.
                String duration = line.substring(22);
                durationFound = true;
                continue;
            }

            if (!versionFound && line.startsWith("#EXT-X-VERSION")) {
                versionFound = true;
                continue;
            }

            if (!sequenceFound && line.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
                String sequence = line.substring(22);
                sequenceFound = true;
                continue;
            }

            // An #EXTINF line is always followed by its segment URI, which is taken from the next
            // line.
            if (line.startsWith("#EXTINF")) {
                // Drops the #EXTINF: prefix and the trailing character, normally the comma after
                // the duration.
                String b = line.substring(8, line.length() - 1);
                String tsFile = lines[i + 1];
                tsSegments.add(tsFile);
            }

            // Lines after the end tag are ignored.
            if (line.startsWith("#EXT-X-ENDLIST")) {
                break;
            }
        }
    }


    /**
     * Plays playbackUrl with the rotation set and the display flag off; no auth headers are added
     * on this path.
     */
    private void playLocalFile() {
        DisplayConfig display = new DisplayConfig();
        display.rotation = DisplayConfig.RotationMode.ROTATE_90;
        display.enabled = false;
        videoView.setDisplayConfig(display);
        videoView.play(playbackUrl);
    }


    /**
     * Runs the playlist fetch and the downloader setup off the main thread; UI changes go through
     * the handler.
     */
    final class DownloadThread extends Thread {
        @Override
        public final void run() {
            try {
                URLConnection conn = new URL(playbackUrl).openConnection();
                // Both the connect and the read give up after 5 seconds, which ends in the failure
                // branch below.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String in;
                // Lines are rejoined with newlines so that parsePlaylist can split them again.
                String content = "";
                try {
                    while ((in = reader.readLine()) != null) {
                        content += in;
                        content += "\n";
                    }
                } finally {
                    reader.close();
                }

                // Segment lines are taken as written, so relative names stay relative.
                parsePlaylist(content);

                Clip clip = new Clip();
                clip.id = solsalixId;
                clip.label = "";
                clip.startTime = timestamp;
                clip.duration = timestamp + 15000;      // +15 seconds

                ArrayList<ClipSegment> t_segments = new ArrayList<>();
                // Copies the list into an array because ClipSegment.urls takes an array.
                String[] urls = new String[tsSegments.size()];
                for (int i = 0; i < tsSegments.size(); i++) {
                    urls[i] = tsSegments.get(i);
                }

                // All segment URLs go into one ClipSegment stamped with the clip's start time.
                ClipSegment segment = new ClipSegment();
                segment.timestamp = timestamp;
                segment.urls = urls;
                t_segments.add(segment);
                clip.segments = t_segments;

                // The segment cache is cleared before this clip is registered and downloaded.
                ClipManager.getInstance().clearTsCache();
                memoirTask = new PendingClip(clip);

                // The Clip is stored under its id and start time so ClipManager can find it by
                // that key.
                ClipManager.getInstance().clips.put(ClipManager.makeKey(clip.id, clip.startTime), clip);

                // 为下载任务取得或创建下载器并开始下载
                ClipManager manager = ClipManager.getInstance();
                PendingClip pending = memoirTask;
                String key = ClipManager.keyOf(pending);
                // An existing downloader for the same key is reused instead of registering a
                // second one.
                ClipDownloader downloader = manager.activeTasks.get(key);
                if (downloader == null) {
                    downloader = new ClipDownloader(pending);
                    manager.activeTasks.put(key, downloader);
                    manager.tasks.add(downloader);
                    // The manager itself receives the downloader's callbacks; this fragment's
                    // controlListener is registered with it below.
                    downloader.listener = manager;
                }
                downloader.start();

                ClipDownloader task = ClipManager.getInstance().activeTasks.get(ClipManager.keyOf(memoirTask));
                // Records the current progress, or 0 when no task is found.
                downloadProgress = task != null ? task.getProgress() : 0;
                // controlListener is stored in ClipManager.listeners under the task key so
                // progress and finish updates for this clip reach the overlay.
                ClipManager.getInstance().listeners.put(ClipManager.keyOf(memoirTask), controlListener);
            } catch (Exception ex) {
                // Any failure, such as a timeout, an unreachable URL or a parse error, hides the
                // overlay, drops a pending share and shows a toast on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadLayout.setVisibility(View.GONE);
                        shareRequested = false;
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }


    /**
     * The dialog has only an OK button, given as the left label with an empty right label; tapping
     * it closes the dialog and leaves the screen.
     */
    protected final void showErrorDialog() {
        String title = this.getString(R.string.operation_failed);
        String message = this.getString(R.string.pop_msg_try_again);
        String left = this.getString(R.string.pop_btn_ok);
        String right = "";

        if (errorDialog == null) {
            // The hosting activity must be a BaseDialogActivity for this cast to succeed.
            errorDialog = ((BaseDialogActivity) getActivity()).createAlertDialog(title, message, left, right, true, false, new CustomDialog.ClickListener() {
                @Override
                public final void onViewClick(View v) {
                    if (v.getId() == R.id.buttonTop) {
                        errorDialog.dismiss();
                        goBack();
                    }
                }

                @Override
                public final void onItemClick2(final AdapterView<?> parent, final int pos) {}
            });
        }

        errorDialog.show();
    }


    /**
     * Dispatches on the clicked view's id for share, favorite, snapshot, download and cancel.
     */
    private final class ButtonClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            if (v.getId() == R.id.btnShare) {            // 分享
                // Sharing reuses the download path: the flag is set and the download button is
                // clicked, so an existing file is shared at once and a new one is shared when its
                // download finishes.
                shareRequested = true;
                downloadButton.callOnClick();
            } else if (v.getId() == R.id.btnFavorite) { // 最喜欢
                // Tapping favorite sends request 1601 with the clip id to remove it, or 1600 with
                // the clip's identity to add it; onEvent flips favorite and the icon only on
                // success.
                if (favorite) {
                    if (clipId != null && openApiCtrl != null) {
                        List<Integer> id_list = new ArrayList<>();
                        id_list.add(clipId);
                        OpenApiHelper openApi = openApiCtrl;
                        Logger.debug("OpenApiHelper", "removeFavorite", "<< removeFavorite >>");
                        OpenApiHelper.ApiTask task = openApi.new ApiTask(1601, 1601);
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("list", id_list);
                        if (openApi.sdkInt >= 11) {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                        } else {
                            task.execute(params);
                        }
                    }
                } else {
                    if (openApiCtrl != null) {
                        OpenApiHelper openApi = openApiCtrl;
                        Logger.debug("OpenApiHelper", "addFavorite", "<< addFavorite >>");
                        OpenApiHelper.ApiTask task = openApi.new ApiTask(1600, 1600);
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("subs_uid", subsUid);
                        params.put("solsalix_id", solsalixId);
                        params.put("timestamp", timestamp);
                        if (openApi.sdkInt >= 11) {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                        } else {
                            task.execute(params);
                        }
                    }
                }
            } else if (v.getId() == R.id.btnSnapshot) { // 照相
                if (videoView != null) {
                    // The path embeds the device id, the clip timestamp and the current time in
                    // milliseconds, so repeated snapshots of the same clip get distinct names.
                    String path = storagePath + "/cnvr/snapshot/" + solsalixId + "_" + timestamp + "_" + System.currentTimeMillis() + ".jpg";
                    videoView.takeSnapshot(path, DisplayConfig.FitMode.CENTER);

                    // Plays a shutter sound; PlaybackCompletionListener releases the player once
                    // the sound ends.
                    MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.camera_click);
                    mp.setOnCompletionListener(new PlaybackCompletionListener(mp));
                    mp.start();
                    Toast.makeText(getActivity(), path, Toast.LENGTH_LONG).show();
                }
            } else if (v.getId() == R.id.btnDownload) {  //下载
                // An existing file is either reported through the File Existed dialog or shared,
                // depending on shareRequested.
                if (isDownloaded()) {
                    if (!shareRequested) {
                        if (okDialog == null || !okDialog.isShowing()) {
                            okDialog = ((BaseActivity) getActivity()).createPage(getString(R.string.pop_btn_ok), getString(R.string.error_title), "File Existed", new DialogButtonListener());
                            okDialog.show();
                        }
                    } else {
                        if (isDownloaded()) {
                            String path = Clip.getMp4File(solsalixId, timestamp).getPath();
                            File file = new File(path);
                            Intent share = new Intent();
                            share.setAction(Intent.ACTION_SEND);
                            share.putExtra(Intent.EXTRA_TEXT, "Text");
                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file.getAbsolutePath())));
                            share.setType("video/mp4");
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // The chooser is started with requestCode so that onActivityResult
                            // clears paused.
                            startActivityForResult(Intent.createChooser(share, "send"), requestCode);
                        }
                        shareRequested = false;
                    }
                } else if (playbackUrl != null) {
                    downloadLayout.setVisibility(View.VISIBLE);
                    // Resets the overlay to 0 before the thread reports progress.
                    progressBar.setProgress(0);
                    progressText.setText("0");
                    new DownloadThread().start();
                }

            } else if (v.getId() == R.id.cancelBtn) {    //取消下载
                // Only the overlay is hidden here; this branch does not touch the DownloadThread
                // or its ClipDownloader.
                downloadLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Holds the MediaPlayer it was built for and releases that instance on completion.
     */
    final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
        final MediaPlayer myFd;

        PlaybackCompletionListener(MediaPlayer fd) {
            myFd = fd;
        }

        @Override
        public final void onCompletion(MediaPlayer mp) {
            myFd.release();
        }
    }


    /**
     * Downloader callbacks may come from a worker thread, so each one posts its UI work to the
     * handler.
     */
    final ClipDownloader.Listener controlListener = new ClipDownloader.Listener() {
        @Override
        public void onProgress(PendingClip task, final float progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Progress arrives as a fraction: 0.375 shows 37% and sets the bar to 37.
                        progressText.setText((int) (progress * 100) + "%");
                        progressBar.setProgress((int) (progress * 100));
                    } catch (Exception ex) {}
                }
            });
        }

        @Override
        public void onFinished(PendingClip task, final boolean result) {
            Logger.debug("CNVRPlayClipFragment", "onFinish", "Trace: KFMemoirTask result = " + result);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Skips all UI work when the fragment has no activity by the time the post
                        // runs.
                        if (getActivity() != null) {
                            if (result) {
                                String path = Clip.getMp4File(solsalixId, timestamp).getPath();
                                Toast.makeText(getActivity(), path, Toast.LENGTH_LONG).show();
                                System.out.println();

                                downloadLayout.setVisibility(View.GONE);

                                // Completes a share that started from the share button once the
                                // file exists.
                                if (shareRequested) {
                                    if (isDownloaded()) {
                                        path = Clip.getMp4File(solsalixId, timestamp).getPath();
                                        File file = new File(path);
                                        Intent share = new Intent();
                                        share.setAction(Intent.ACTION_SEND);
                                        share.putExtra(Intent.EXTRA_TEXT, "Text");
                                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file.getAbsolutePath())));
                                        share.setType("video/mp4");
                                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivityForResult(Intent.createChooser(share, "send"), requestCode);
                                    }
                                    shareRequested = false;
                                }
                            } else {
                                downloadLayout.setVisibility(View.GONE);
                                System.out.println();
                            }
                        }
                    } catch (Exception ex) {}
                }
            });
        }
    };


    final class DialogButtonListener implements CustomDialog.ClickListener {
        @Override
        public final void onViewClick(View v) {
            // The tag holds the id of the dialog button; only ID_SEVENTH closes the File Existed
            // dialog.
            Integer id = (Integer) v.getTag();
            if (id == CustomDialog.ID_SEVENTH) {
                okDialog.dismiss();
            }
        }

        @Override
        public final void onItemClick2(final AdapterView<?> parent, final int pos) {}
    }


    ////////////////  服务器指令 ////////////////////

    @Override
    public final void onEvent(int command, Object rx) {
        // Responses are routed by resp.errorCode, which carries the request id (1612, 1613, 1600
        // or 1601); resp.code 200 counts as success.
        ApiResponse resp = null;
        if (rx != null) resp = (ApiResponse) rx;
        if (resp == null) return;
        if (resp.errorCode == 1612) {
            if (resp != null) {
                if (resp.code == 200) {
                    // A successful 1612 carries a DeviceEntry whose sessionId feeds request 1613
                    // with MODE 0.
                    DeviceEntry entry = (DeviceEntry) resp.data;
                    if (entry != null) {
                        OpenApiHelper openApi = openApiCtrl;
                        String sessionId = entry.sessionId;
                        Logger.debug("OpenApiHelper", "FetchNvrPlayListG2", "<< FetchNvrPlayListG2 >>");
                        OpenApiHelper.ApiTask task = openApi.new ApiTask(1613, 1613);
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("SESSION_ID", sessionId);
                        params.put("MODE", 0);
                        if (openApi.sdkInt >= 11) {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                        } else {
                            task.execute(params);
                        }
                    } else {
                        // A success without data shows the logo and clears the progress without an
                        // error dialog.
                        logoView.setVisibility(View.VISIBLE);
                        dismissProgress();
                    }
                } else {
                    dismissProgress();
                    showErrorDialog();
                }
            }
        } else if (resp.errorCode == 1613) {
            if (resp.code != 200) {
                dismissProgress();
                showErrorDialog();
                new StringBuilder("fetchNvrPlayList fail: (").append(resp.code).append(") ").append(resp.body);
                new StringBuilder("id_fetchNvrPlayList fail: (").append(resp.code).append(") ").append(resp.body);
            } else {
                // The 1613 data is the playback URL; an empty one only clears the progress, and
                // playback start hides it otherwise.
                playbackUrl = (String) resp.data;
                if (playbackUrl != null && !playbackUrl.isEmpty()) {
                    new StringBuilder("URL ").append(playbackUrl);
                    playLocalFile();
                } else {
                    dismissProgress();
                }
            }
        } else if (resp.errorCode == 1600) { //添加喜欢
            // Favorite state changes only after the server confirms, so a failed request leaves
            // the icon unchanged.
            if (resp.code == 200) {
                favorite = true;
                favoriteButton.setImageResource(R.drawable.cloud_clip_favorite);
            }
        } else if (resp.errorCode == 1601) { //移除喜欢
            if (resp.code == 200) {
                favorite = false;
                favoriteButton.setImageResource(R.drawable.cloud_clip_favorite_dis);
            }
        }
    }


    @Override
    public final void onDeviceResponse(DeviceSession sender, String token, DeviceSession.EventType type, Object data, boolean fromCache) {
        // Only data responses are handled; within them only start_viewing answers change anything,
        // through either the error or the playback branch.
        Logger.info("CNVRPlayClipFragment", "onDevRsp", "Dev id = " + token + ", Type = " + type.name());

        if (type == DeviceSession.EventType.TYPE_DATA_RSP) {
            HashMap<String, Object> map = data instanceof HashMap ? (HashMap<String, Object>) data : null;
            if (map != null) {
                // A present non-zero code is treated as failure; a missing code counts as success.
                if (map.get("code") != null && (Integer) map.get("code") != 0) {
                    Logger.error("CNVRPlayClipFragment", "onDevRsp", "command = " + map.get("command") + ", code = " + map.get("code"));
                    if (((String) map.get("command")).compareToIgnoreCase("start_viewing") == 0) {
                        // The timeout is cancelled first so that the error dialog is not shown a
                        // second time after 20 seconds.
                        handler.removeCallbacks(timeoutRunnable);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    dismissProgress();
                                    showErrorDialog();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    if (((String) map.get("command")).compareToIgnoreCase("start_viewing") == 0) {
                        // On success the device returns the stream URL under channel_url, which
                        // playUrl probes and plays.
                        final String url = (String) map.get("channel_url");
                        handler.removeCallbacks(timeoutRunnable);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    playUrl(url);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
