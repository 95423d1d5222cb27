/*
 * Lists the video clips on a camera's SD card for one date and lets the user play them, select and
 * delete them, and, on devices that pass a version check, view or generate a summary clip.
 * onCreateView builds the views and calls connectTunnel. Once a relay is known, initCommander sets
 * up a CameraManager and asks for the card status. Each network result posts a code to
 * mainHandler, which chains updateDateList, then loadClipsPage, then updateClipList until the
 * loaded rows fill the screen. timeItems, currentIndex, pageIndex and the clips list are shared by
 * these steps, and clips is the same list that ClipAdapter and the thumbnail loader read, so every
 * change to it must be followed by a redraw.
 */
package com.solsalix.unify.fragment.playback;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.connection.HandlerRegistry;
import com.drarano.framework.log.Logger;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.camera.control.RecordingController;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.http.HttpResult;
import com.drarano.framework.http.ResultListener;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.solsalix.TunnelWorker;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.omna.R;
import com.solsalix.image.BitmapFileUtils;
import com.solsalix.cache.PhotoManager;
import com.solsalix.komfy.utils.TextAutoSizer;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.camLiveView.common.CameraUtils;
import com.solsalix.unify.fragment.camLiveView.playback.DownloadListener;
import com.solsalix.unify.fragment.camLiveView.playback.DownloadTask;
import com.solsalix.unify.fragment.camLiveView.playback.ThumbnailLoaderEx;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackListModels.ExtendedMediaItem;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackListModels.IndexedString;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackListModels.NumberSortKey;
import com.solsalix.unify.fragment.policyadapter.GroupViewHolder;
import com.solsalix.unify.fragment.policy.FirmwareUpgradeFragment;
import com.solsalix.unify.util.BitmapUtils;
import com.solsalix.unify.util.CalendarUtils;
import com.solsalix.unify.util.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registered as a TunnelListener in connectTunnel and removed in onDestroy. Tunnel events for this
 * camera's tunnelId lead either to initCommander or to the timeout dialog.
 */
public final class PlaybackMainFragment extends ViewReadyFragment implements TunnelListener {
    /**
     * Index into timeItems of the hour folder whose clips load next. loadClipsPage moves it down
     * when newestFirst is set and up otherwise, and stops loading once it leaves the range of
     * timeItems.
     */
    int currentIndex;
    /**
     * Number of list rows that fit in eventList, set from the msgHeaderHeight message. It stays
     * zero until the first row has been measured, so msgClipListDone does nothing more before
     * then.
     */
    int visibleCount;
    String logTag = "PlaybackMain";
    protected TunnelManager tunnelManager;
    protected CameraManager commandClient;
    protected GlobalState cameraData;
    protected SharedPreferences prefs;
    /**
     * Replaced by each startThumbnailLoader call. Stopping it only sets its cancelled flag.
     */
    protected ThumbnailLoaderEx thumbnailLoader;
    protected DownloadTask downloadTask;
    protected TextView dateText;
    protected Button getItNewButton;
    protected RelativeLayout rootView;
    /**
     * The playback directory plus the device id and "/". Local download paths are this value
     * followed by a file name.
     */
    protected String cacheDir;
    /**
     * These constants hold the codes that are sent as Message.obj. The handler switches on
     * them.
     */
    public final int msgBase = 1001;
    public final int msgDateListDone = 1002;
    public final int msgTimeListMore = 1003;
    public final int msgTimeListDone = 1004;
    public final int msgClipListMore = 1005;
    public final int msgClipListDone = 1006;
    public final int msgSdCardInvalid = 1007;
    public final int msgSdCardReinit = 1008;
    public final int msgSdCardOk = 1009;
    public final int msgConnectFail = 1010;
    /**
     * Unlike the other codes, this message also carries a row height in Message.what.
     */
    public final int msgHeaderHeight = 1011;
    protected RelativeLayout layoutTest;
    protected LinearLayout barLayout;
    protected TextView editText;
    protected TextView cancelText;
    protected TextView titleText;
    protected TextView orderText;
    protected CustomDialog dailyRecapDialog;
    protected DeviceInfo camera;
    /**
     * While true, mainHandler drops every message and scheduleCopyCheck stops scheduling further
     * polls. A dropped message is not queued again, and onResume does not resend it.
     */
    protected boolean paused;
    protected boolean editMode;
    /**
     * One-based page number for the next getMotionData request. It is shared by date-list and
     * clip-list paging and reset to 1 when a list ends, at the start of updateDateList, and in
     * onResume.
     */
    protected int pageIndex;
    protected Dialog alertDialog;
    protected Dialog deleteDialog;
    protected ListView eventList;
    protected ObjectAnimator backgroundAnimator;
    protected AnimatorSet entranceAnimator;
    /**
     * Hour folder names for the current date. addTimeItem ignores duplicates, comparing without
     * regard to case.
     */
    protected List<NumberSortKey> timeItems;
    /**
     * The same list instance is handed to ClipAdapter and ThumbnailLoaderEx, so clearing, adding
     * or removing in place shows through both after notifyDataSetChanged.
     */
    protected List<ExtendedMediaItem> clips;
    /**
     * Set during a fling and cleared when scrolling goes idle. updateDateList reads it to stop a
     * running fling before it reloads.
     */
    boolean scrolling;
    /**
     * True when the last list row is on screen. When scrolling goes idle in that state, the next
     * clip page is requested.
     */
    boolean atListEnd;
    /**
     * Holds the same text as the literal keys used for the SharedPreferences reads and writes of
     * the summary date and time.
     */
    private final String summaryDateKey;
    private final String summaryTimeKey;
    /**
     * Saved under the preference key "Order" in onDestroy and read back in onCreateView,
     * defaulting to true.
     */
    protected boolean newestFirst;
    protected String summaryDate;
    /**
     * Formatted "HH:mm" by startSummaryGeneration. getSummaryHour parses its first two characters.
     */
    protected String summaryTime;
    protected ProgressBar generateProgress;
    protected Button generateButton;
    protected TextView clipStatusText;
    protected String date;
    protected String hourFolder;
    /**
     * Taken from the "summary" key of a result. getPathSegment takes its fourth '/'-separated part
     * as the local file name.
     */
    protected String summaryPath;
    protected ImageView summaryImage;
    protected RelativeLayout headerItemLayout;
    protected ImageView headerCheck;
    protected View headerView;
    protected View headerBarView;
    /**
     * The activity's requested orientation from the first onResume, restored in onDestroy.
     */
    int savedOrientation;
    /**
     * Makes sure savedOrientation is captured only once, before this fragment forces portrait.
     */
    private boolean orientationSaved;
    Handler mainHandler;
    private Handler thumbnailHandler;
    Handler playbackHandler;
    private View.OnClickListener clickListener;
    /**
     * Only counts cmdListener results for the log line.
     */
    private int cmdCountValue;
    private ResultListener cmdListener;
    /**
     * Given to PlaybackClipFragment, so a file deleted from the player goes through the same
     * select-and-delete path as the list.
     */
    PlaybackClipFragment.FileDeletedListener clipSelectListener;
    protected ClipAdapter adapter;

    /**
     * Sets the default field values and builds every handler and listener, so they all exist
     * before onCreateView uses them.
     */
    public PlaybackMainFragment() {
        this.pageIndex = 1;
        this.timeItems = new ArrayList<>();
        this.clips = new ArrayList<>();
        this.summaryDateKey = "SUMMARY_DATE";
        this.summaryTimeKey = "SUMMARY_TIME";
        this.newestFirst = true;
        clipSelectListener = new PlaybackClipFragment.FileDeletedListener() {
            @Override
            public final void onFileDeleted(String fileName) {
                // findClipIndex0 returns -1 for an unknown name. toggleClipSelection ignores
                // out-of-range indices. Earlier highlights are cleared first, so processSelection
                // acts only on the named clip.
                int index = PlaybackMainFragment.this.findClipIndex0(fileName);
                for (ExtendedMediaItem item : PlaybackMainFragment.this.clips) {
                    item.highlighted = false;
                }
                PlaybackMainFragment.this.toggleClipSelection(index);
                PlaybackMainFragment.this.processSelection();
            }
        };
        mainHandler = new Handler() {
            @Override
            public final void handleMessage(final Message message) {
                // A message that arrives while paused is discarded rather than delayed, so an
                // interrupted loading chain only restarts when something sends a new message.
                if (paused) {
                    return;
                }
                // obj must be a boxed Integer, which every obtainMessage(what, obj) call in this
                // class passes. what is 0 or 1 for most codes and is ignored, except for
                // msgHeaderHeight.
                switch ((int) message.obj) {
                    case msgDateListDone:
                        Logger.debug(PlaybackMainFragment.this.logTag, "handleMessage", "Trace: ### Receive GET_DATE_LIST_DONE");
                        PlaybackMainFragment.this.updateDateList(false);
                        return;
                    case msgTimeListMore:
                        Logger.debug(PlaybackMainFragment.this.logTag, "handleMessage", "Trace: ### Receive GET_TIME_LIST_MORE");
                        // Adds to timeItems instead of clearing it.
                        PlaybackMainFragment.this.updateDateList(true);
                        return;
                    case msgTimeListDone:
                        Logger.debug(PlaybackMainFragment.this.logTag, "handleMessage", "Trace: ### Receive GET_TIME_LIST_DONE");
                        // Starts a fresh clip load. The first page that comes back clears clips
                        // before it adds its entries.
                        PlaybackMainFragment.this.loadClipsPage(false);
                        return;
                    case msgClipListMore:
                        PlaybackMainFragment.this.loadClipsPage(true);
                        return;
                    case msgClipListDone:
                        Logger.debug(PlaybackMainFragment.this.logTag, "GET_CLIP_LIST_DONE", "clip size = " + PlaybackMainFragment.this.clips.size());
                        // Rows already on screen are redrawn before the fill check runs.
                        PlaybackMainFragment.this.updateClipList();
                        // Once the row count is known, loading continues until there are more
                        // clips than rows. For example, a height of 1200 and a row of 200 give 6
                        // rows: with 4 clips another page is requested, and with 7 loading stops
                        // and Edit is enabled.
                        if (PlaybackMainFragment.this.visibleCount > 0) {
                            if (PlaybackMainFragment.this.clips.size() > PlaybackMainFragment.this.visibleCount) {
                                PlaybackMainFragment.this.dismissProgress();
                                enableEditButton();
                                return;
                            } else {
                                PlaybackMainFragment.this.loadClipsPage(true);
                                return;
                            }
                        }
                        return;
                    case msgSdCardInvalid:
                        Logger.debug(PlaybackMainFragment.this.logTag, "handleMessage", "Trace: ### Receive SDCARDINVALID");
                        PlaybackMainFragment.this.dismissProgress();
                        return;
                    case msgSdCardReinit:
                        Logger.debug(PlaybackMainFragment.this.logTag, "handleMessage", "Trace: ### Receive SDCARDNEED_REINIT");
                        PlaybackMainFragment.this.dismissProgress();
                        return;
                    case msgSdCardOk:
                        Logger.debug(PlaybackMainFragment.this.logTag, "handleMessage", "Trace: ### Receive SDCARDOK");
                        PlaybackMainFragment.this.updateDateList(false);
                        // The summary is refreshed only when DeviceUtils.isVersionAtLeast accepts
                        // the region field against "1.04", which is the same check that decides
                        // whether the header rows exist.
                        if (DeviceUtils.isVersionAtLeast("1.04", PlaybackMainFragment.this.cameraData.uiCallback.region)) {
                            PlaybackMainFragment.this.refreshSummary();
                            return;
                        }
                        return;
                    case msgConnectFail:
                        Logger.debug(PlaybackMainFragment.this.logTag, "handleMessage", "Trace: ### Receive CONNECT_FAIL");
                        PlaybackMainFragment.this.dismissProgress();
                        PlaybackMainFragment.this.showTimeoutDialog();
                        return;
                    case msgHeaderHeight:
                        // message.what carries the measured height of one list row
                        PlaybackMainFragment.this.visibleCount = (PlaybackMainFragment.this.eventList.getHeight()) / message.what;
                        if (PlaybackMainFragment.this.clips.size() > PlaybackMainFragment.this.visibleCount) {
                            PlaybackMainFragment.this.dismissProgress();
                            enableEditButton();
                            return;
                        } else {
                            PlaybackMainFragment.this.loadClipsPage(true);
                            return;
                        }
                    default:
                        return;
                }
            }
        };
        // A message with what 100 redraws the rows without animation. Any other code is ignored.
        thumbnailHandler = new Handler() {
            @Override
            public final void handleMessage(Message message) {
                switch (message.what) {
                    case 100:
                        PlaybackMainFragment.this.refreshAdapter(false);
                        return;
                    default:
                        return;
                }
            }
        };
        // message.what carries the error code passed to DownloadListener.onFailed. The handler
        // cancels the download, restarts the thumbnail loader that openClip stopped, and shows the
        // code in a toast.
        playbackHandler = new Handler() {
            @Override
            public final void handleMessage(Message message) {
                PlaybackMainFragment.this.downloadTask.cancelled = true;
                PlaybackMainFragment.this.downloadTask.cancel(true);
                startThumbnailLoader();
                dismissProgress();
                Toast.makeText(PlaybackMainFragment.this.getActivity(), getString(R.string.connection_timeout_info) + "(" + message.what + ")", Toast.LENGTH_LONG).show();
            }
        };
        clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Reused by two cases: it marks the edit button for handleEditButton and the
                // header's current checked state.
                boolean z = false;
                switch (view.getId()) {
                    case R.id.item_layout:
                    case R.id.img_check:
                        if (PlaybackMainFragment.this.editMode) {
                            // The tag is the row position stored by getView. toggleClipSelection
                            // ignores positions outside the list.
                            int tag = (int) view.getTag();
                            toggleClipSelection(tag);
                        }
                        return;
                    case R.id.preview:
                        int tag = (int) view.getTag();
                        if (PlaybackMainFragment.this.editMode) {
                            toggleClipSelection(tag);
                            return;
                        } else {
                            // The URL comes from commandClient.sendCommand, with the clip's
                            // startTime and endTime joined by '/' and the URL-encoded file name.
                            // The local path is cacheDir plus the same encoded name.
                            openClip(PlaybackMainFragment.this.commandClient.sendCommand(PlaybackMainFragment.this.clips.get(tag).startTime + "/" + PlaybackMainFragment.this.clips.get(tag).endTime, CameraUtils.urlEncode(PlaybackMainFragment.this.clips.get(tag).fileName)), PlaybackMainFragment.this.cacheDir + CameraUtils.urlEncode(PlaybackMainFragment.this.clips.get(tag).fileName));
                            return;
                        }
                    case R.id.preview_summary:
                        if (!TextUtils.isEmpty(PlaybackMainFragment.this.summaryPath)) {
                            // The local name is the fourth segment of summaryPath. If the path has
                            // fewer than four segments it is "", and the local path becomes
                            // cacheDir itself.
                            openClip(PlaybackMainFragment.this.commandClient.sendCommandSimple(PlaybackMainFragment.this.summaryPath), PlaybackMainFragment.this.cacheDir + getPathSegment(PlaybackMainFragment.this.summaryPath));
                            return;
                        }
                        return;
                    case R.id.sd_card_edit:
                    case R.id.sd_card_cancel:
                        // Taps on Edit or Cancel are ignored while the background color animation
                        // from animateBackground is running.
                        if (PlaybackMainFragment.this.backgroundAnimator == null || !PlaybackMainFragment.this.backgroundAnimator.isRunning()) {
                            if (view.getId() == R.id.sd_card_edit) {
                                z = true;
                            }
                            // z is true only for the edit button. In edit mode that button
                            // deletes; otherwise either button toggles edit mode.
                            handleEditButton(z);
                            return;
                        }
                        return;
                    case R.id.txtOrder:
                        // Flips the order and restarts from the other end of timeItems.
                        // msgTimeListDone then calls loadClipsPage(false), which replaces the
                        // clips with the first page of that folder.
                        PlaybackMainFragment.this.newestFirst = !PlaybackMainFragment.this.newestFirst;
                        PlaybackMainFragment.this.updateOrderText();
                        if (PlaybackMainFragment.this.newestFirst) {
                            PlaybackMainFragment.this.currentIndex = PlaybackMainFragment.this.timeItems.size() - 1;
                        } else {
                            PlaybackMainFragment.this.currentIndex = 0;
                        }
                        // Sent through mainHandler rather than called directly, so the paused
                        // check applies.
                        PlaybackMainFragment.this.mainHandler.sendMessage(PlaybackMainFragment.this.mainHandler.obtainMessage(0, msgTimeListDone));
                        return;
                    case R.id.getitnew_btn:
                        PlaybackMainFragment.this.showDailyRecapPopup();
                        return;
                    case R.id.header_img_check:
                    case R.id.header_root:
                        // The header check box exists only for a date other than today (see
                        // onCreateView), so the date test here also keeps headerCheck from being
                        // null. A null tag counts as unchecked, so the first tap checks it.
                        if (PlaybackMainFragment.this.editMode && !CalendarUtils.isToday(PlaybackMainFragment.this.date)) {
                            if (PlaybackMainFragment.this.headerCheck.getTag() != null && (boolean) PlaybackMainFragment.this.headerCheck.getTag()) {
                                z = true;
                            }
                            setHeaderCheck(!z);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        };
        cmdCountValue = 0;
        cmdListener = new ResultListener() {
            @Override
            public final void onResult(final HttpResult result) {
                Log.d(PlaybackMainFragment.this.logTag, "onCmdRcv " + ++PlaybackMainFragment.this.cmdCountValue);
                // Only a 200 result is read. A null or failed result hides both header rows.
                if (result != null && result.resultCode == 200) {
                    final HashMap map = (HashMap) result.data;
                    PlaybackMainFragment.this.summaryPath = (String) map.get("summary");
                    new StringBuilder("mSummaryPath: ").append(PlaybackMainFragment.this.summaryPath);
                    // Three outcomes: with a path, the summary image loads and, for today, the
                    // generated-time text is set; with no path for today, the headers stay so the
                    // generate button remains; with no path for another day, the headers are
                    // hidden.
                    if (!TextUtils.isEmpty(PlaybackMainFragment.this.summaryPath)) {
                        loadSummaryImage();
                        if (CalendarUtils.isToday(PlaybackMainFragment.this.date)) {
                            // The status text is updated through handler because this result
                            // arrives in a listener callback.
                            PlaybackMainFragment.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    PlaybackMainFragment.this.clipStatusText.setText(PlaybackMainFragment.this.getString(R.string.generated_time) + PlaybackMainFragment.this.summaryTime + " " + PlaybackMainFragment.this.getString(R.string.today));
                                }
                            });
                            return;
                        }
                        return;
                    } else if (CalendarUtils.isToday(PlaybackMainFragment.this.date)) {
                        return;
                    } else {
                        hideHeaders();
                        return;
                    }
                }
                hideHeaders();
            }
        };
    }

    /**
     * Groups the highlighted clips by endTime, counting them in sortOrder and joining
     * "fileName:thumbnailFileName" pairs in label. When every clip of a group is selected, the
     * whole group is deleted by name under the date. For example, 3 of 3 selected in group "10"
     * sends deleteItems(date, "10", ...), while 2 of 3 sends deleteItems(date + "/10",
     * "f1:t1:f2:t2", ...).
     */
    private void processSelection() {
        HashMap<String, IndexedString> folders = new HashMap<>();
        for (int i = 0; i < this.clips.size(); i++) {
            ExtendedMediaItem extendedMediaItem = this.clips.get(i);
            if (extendedMediaItem.highlighted) {
                String folder = extendedMediaItem.endTime;
                String names = extendedMediaItem.fileName + ":" + extendedMediaItem.thumbnailFileName;
                if (folders.containsKey(folder)) {
                    folders.get(folder).label += ":" + names;
                    folders.get(folder).sortOrder++;
                } else {
                    folders.put(folder, new IndexedString(1, names));
                }
            }
        }
        for (String folder : folders.keySet()) {
            if (getClipsInFolder(folder).size() == folders.get(folder).sortOrder) {
                deleteItems(this.date, folder, "video");
            } else {
                deleteItems(this.date + "/" + folder, folders.get(folder).label, "video");
            }
        }
        // If nothing was highlighted, for example because onFileDeleted got an unknown name, this
        // leaves edit mode at once. Otherwise the deleteItems results remove the clips and call it
        // again.
        exitEditIfEmpty();
        // When the header check box is set, the events for the whole date are also sent through
        // getEventsForDates.
        if (this.headerCheck != null && this.headerCheck.getTag() != null && ((Boolean) this.headerCheck.getTag()).booleanValue()) {
            List dates = new ArrayList();
            dates.add(this.date);
            this.commandClient.getEventsForDates(dates, new ResultListener() {
                @Override
                public final void onResult(HttpResult result) {
                    dismissProgress();
                    // Success needs both code 200 and mode equal to
                    // CameraManager.operationCode103. Any other result shows errorMessage, while
                    // success hides the header rows.
                    if (result.resultCode != 200 || result.mode != CameraManager.operationCode103) {
                        showMessage(result.errorMessage);
                    } else {
                        Logger.debug(PlaybackMainFragment.this.logTag, "onCmdRcv", "cmdResult: " + result.data);
                        hideHeaders();
                    }
                }
            });
        }
    }

    /**
     * The redraw is needed so the check icon and the selected backgrounds follow the new state.
     */
    private void toggleClipSelection(int index) {
        if (this.clips != null && index >= 0 && index < this.clips.size()) {
            this.clips.get(index).highlighted = !this.clips.get(index).highlighted;
            refreshAdapter(false);
        }
    }

    /**
     * Runs for every getView call. The image is fetched by the device's "photo_index" property
     * from the PhotoManager in the store, and a failure shows a round version of a bundled
     * drawable.
     */
    private void loadDeviceThumbnail(final ImageView imageView, SyncRequest syncRequest) {
        ((PhotoManager) getStore().get("id_photo_manger")).fetchBitmap(DeviceUtils.getDeviceProperty(syncRequest, "photo_index"), new PhotoManager.BitmapCallback() {
            @Override
            public final void onFailed(String key) {
                imageView.setImageBitmap(BitmapFileUtils.makeRoundBitmap(BitmapFactory.decodeResource(PlaybackMainFragment.this.getResources(), R.drawable.playback_c310)));
            }

            @Override
            public final void onLoaded(Bitmap bitmap, String key) {
                imageView.setImageBitmap(BitmapUtils.toCircle(bitmap));
            }
        });
    }

    /**
     * Downloads a clip to localPath and then opens it in PlaybackClipFragment. The progress
     * indicator stays until onFinish or the playbackHandler failure path hides it.
     */
    private void openClip(String url, final String localPath) {
        showProgress("");
        Logger.info(this.logTag, "goToClip", "Trace: downloadUrl  >>>>>  " + url);
        // A new task is created for each call. The field is what playbackHandler cancels and what
        // onDestroy flags.
        this.downloadTask = new DownloadTask(this.cameraData.currentDevice, url, localPath);
        this.downloadTask.listener = new DownloadListener() {
            @Override
            public final void onFailed(int errCode) {
                // The error code travels in Message.what, and the UI work runs in playbackHandler.
                playbackHandler.sendMessage(Message.obtain(playbackHandler, errCode));
            }

            @Override
            public final void onFinish() {
                String uri;
                dismissProgress();
                PlaybackClipFragment playbackClipFragment = new PlaybackClipFragment();
                File file = new File(localPath);
                // Plays the file URI when the download left a file, and falls back to the raw path
                // otherwise.
                if (file.exists()) {
                    uri = file.toURI().toString();
                } else {
                    uri = localPath;
                }
                Logger.info(logTag, "onFinish", "Trace: Playing  >>>>>  " + uri);
                playbackClipFragment.clipName = camera.getName();
                // The player gets the date exactly as it is shown in dateText.
                playbackClipFragment.token = dateText.getText().toString();
                playbackClipFragment.setFilePath(uri);
                playbackClipFragment.fileDeletedListener = clipSelectListener;
                addFragment(playbackClipFragment, "PlaybackClipFragment");
            }
        };
        // Thumbnail loading is stopped during a download. playbackHandler restarts it after a
        // failure, and onResume starts a new loader.
        if (this.thumbnailLoader != null) {
            this.thumbnailLoader.cancelled = true;
        }
        this.downloadTask.execute(new String[]{url});
    }

    /**
     * Returns the first clip whose title or fileName equals name, or -1 if there is none.
     */
    private int findClipIndex0(String name) {
        for (int i = 0; i < this.clips.size(); i++) {
            if (this.clips.get(i).title.equals(name) || this.clips.get(i).fileName.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Requests one page of clips for the hour folder at currentIndex, adds the ".mp4" entries to
     * clips, and on the folder's last page moves currentIndex to the next folder in the chosen
     * order. It then posts msgClipListMore or msgClipListDone.
     */
    private void loadClipsPage(final boolean append) {
        // An index outside timeItems means every folder has been read, or none exist. For example,
        // with 3 folders and newestFirst set, the index goes 2, 1, 0, -1, and -1 ends loading
        // here.
        if (this.currentIndex < 0 || this.currentIndex >= this.timeItems.size()) {
            dismissProgress();
            enableEditButton();
            return;
        }
        showProgress("");
        // The folder and page are read before the request, because the callback changes pageIndex
        // and currentIndex.
        this.hourFolder = this.timeItems.get(this.currentIndex).value;
        String path = this.date + "/" + this.hourFolder;
        int page = this.pageIndex;
        ResultListener listener = new ResultListener() {
            @Override
            public final void onResult(HttpResult result) {
                if (result == null) {
                    Logger.error(logTag, "onCmdRcv", "Error empty result (getSDCardClipList)");
                    mainHandler.sendMessage(mainHandler.obtainMessage(1, msgConnectFail));
                    return;
                }
                if (result.resultCode == 200) {
                    boolean hasMore = false;
                    Map map;
                    if (result.data instanceof Map) {
                        map = (Map) result.data;
                    } else {
                        map = null;
                    }
                    if (map != null) {
                        Logger.info(logTag, "onSDCardListener", "Trace: onSDPlaybackList ret = " + map);
                        // total_page arrives as a string. A value of 0 leaves clips and both
                        // indices unchanged and ends this round with msgClipListDone.
                        int totalPages = Integer.valueOf((String) map.get("total_page")).intValue();
                        if (totalPages != 0) {
                            // items is a ':'-separated list of '|'-separated fields, with the name
                            // first. Only names containing ".mp4" are kept, and the title is the
                            // name without ".mp4".
                            String[] split = ((String) map.get("items")).split(":");
                            // append is false on a fresh load (sort toggle or list done), so the
                            // previous clips are dropped. With append true the page is appended.
                            if (!append) {
                                clips.clear();
                            }
                            for (int i2 = 0; i2 < split.length; i2++) {
                                String[] split2 = split[i2].split("\\|");
                                if (split2[0].contains(".mp4")) {
                                    clips.add(new ExtendedMediaItem(date, hourFolder, split2[0].replace(".mp4", ""), "mp4", split2[0]));
                                }
                            }
                            // For example, with total_page 3 the page goes 1, then 2, then 3, and
                            // at 3 it resets to 1 and the index moves to the next folder.
                            if (totalPages > PlaybackMainFragment.this.pageIndex) {
                                PlaybackMainFragment.this.pageIndex++;
                                hasMore = true;
                            } else {
                                PlaybackMainFragment.this.pageIndex = 1;
                                if (PlaybackMainFragment.this.newestFirst) {
                                    PlaybackMainFragment.this.currentIndex--;
                                } else {
                                    PlaybackMainFragment.this.currentIndex++;
                                }
                            }
                        }
                    }
                    // msgClipListMore fetches the next page or folder straight away.
                    // msgClipListDone redraws and fetches more only if the rows don't yet fill the
                    // screen.
                    if (hasMore) {
                        mainHandler.sendMessage(mainHandler.obtainMessage(0, msgClipListMore));
                    } else {
                        mainHandler.sendMessage(mainHandler.obtainMessage(0, msgClipListDone));
                    }
                } else {
                    Logger.debug(logTag, "onCmdRcv", "Trace: response = " + result.resultCode);
                    mainHandler.sendMessage(mainHandler.obtainMessage(1, msgConnectFail));
                }
            }
        };
        // The same request shape as updateDateList, except that the path also names the hour
        // folder.
        Map params = new HashMap();
        params.put("type", "video");
        params.put("pagesize", 100);
        params.put("page", page);
        if (path != null) {
            params.put("path", "/" + path);
        }
        this.commandClient.getMotionData(params, listener);
    }

    /**
     * Pressing Edit while in edit mode asks to confirm the delete. Every other press, including
     * Cancel, toggles edit mode.
     */
    private void handleEditButton(boolean editPressed) {
        if (this.editMode && editPressed) {
            try {
                // The confirm dialog is built on first use and reused after that.
                if (this.deleteDialog == null) {
                    this.deleteDialog = ((BaseActivity) getActivity()).createPageWithExtra(getString(R.string.act_cancel), getString(R.string.act_delete), getString(R.string.pop_msg_sd_delete_confirm_title), getString(R.string.pop_msg_sd_delete_confirm_message), new CustomDialog.ClickListener() {
                        @Override
                        public final void onItemClick2(AdapterView<?> adapterView, int i) {
                        }

                        @Override
                        public final void onViewClick(View view) {
                            // ID_SECOND only dismisses. ID_FIRST dismisses and deletes the
                            // selection. Both restore an unspecified orientation after the lock
                            // set below.
                            if (((Integer) view.getTag()).intValue() == CustomDialog.ID_SECOND) {
                                if (PlaybackMainFragment.this.deleteDialog != null) {
                                    PlaybackMainFragment.this.deleteDialog.dismiss();
                                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                }
                            } else if (((Integer) view.getTag()).intValue() == CustomDialog.ID_FIRST) {
                                if (PlaybackMainFragment.this.deleteDialog != null) {
                                    PlaybackMainFragment.this.deleteDialog.dismiss();
                                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                }
                                PlaybackMainFragment.this.processSelection();
                            }
                        }
                    });
                }
                if (this.deleteDialog != null) {
                    // Orientation is locked to sensor portrait while the dialog is showing.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    this.deleteDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Toggled without the list animation. updateEditMode then animates the background
            // instead.
            this.editMode = !this.editMode;
            updateEditMode(false);
        }
    }

    /**
     * Chooses how to load the summary header. For today, it hides the headers at hour 0, or, when
     * a summary was made today, calls getEventsInRange with values from the stored hour. For
     * example, "14:05" gives hour 14, so the arguments are 14 + hoursAgo("14") and hoursAgo("14").
     * For any other day it calls getEventsByDate. Both results go to cmdListener.
     */
    private void refreshSummary() {
        if (CalendarUtils.isToday(this.date)) {
            if (CalendarUtils.getCurrentHour() == 0) {
                hideHeaders();
            } else if (CalendarUtils.isToday(this.summaryDate) && !TextUtils.isEmpty(this.summaryTime) && this.commandClient != null && !TextUtils.isEmpty(this.date)) {
                this.commandClient.getEventsInRange(getSummaryHour() + CalendarUtils.hoursAgo(String.valueOf(getSummaryHour())), CalendarUtils.hoursAgo(String.valueOf(getSummaryHour())), this.cmdListener);
            }
        } else if (this.commandClient != null && !TextUtils.isEmpty(this.date)) {
            this.commandClient.getEventsByDate(this.date, this.cmdListener);
        }
    }

    /**
     * Polls summary progress every 1000 ms. Each tick requests progress through downloadFile and
     * then reads the bar, which that request's callback updates when its result arrives. Polling
     * stops when the bar is hidden, for example by resetSummaryUi, or when paused is set at
     * scheduling time. At 100 it shows the finished state, saves the date and time, and loads the
     * image.
     */
    private void scheduleCopyCheck(final String fileName) {
        if (!this.paused) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    dismissProgress();
                    downloadFile(fileName);
                    if (PlaybackMainFragment.this.generateProgress.getProgress() != 100 && PlaybackMainFragment.this.generateProgress.getVisibility() == View.VISIBLE) {
                        scheduleCopyCheck(fileName);
                        return;
                    }
                    if (PlaybackMainFragment.this.generateProgress.getProgress() == 100) {
                        PlaybackMainFragment.this.generateProgress.setVisibility(View.GONE);
                        PlaybackMainFragment.this.generateButton.setVisibility(View.VISIBLE);
                        PlaybackMainFragment.this.clipStatusText.setVisibility(View.VISIBLE);
                        PlaybackMainFragment.this.clipStatusText.setText(PlaybackMainFragment.this.getString(R.string.generated_time) + PlaybackMainFragment.this.summaryTime + " " + PlaybackMainFragment.this.getString(R.string.today));
                        PlaybackMainFragment.this.summaryDate = PlaybackMainFragment.this.date;
                        PlaybackMainFragment.this.prefs.edit().putString("SUMMARY_DATE", PlaybackMainFragment.this.summaryDate).apply();
                        PlaybackMainFragment.this.prefs.edit().putString("SUMMARY_TIME", PlaybackMainFragment.this.summaryTime).apply();
                        loadSummaryImage();
                        showMessage(getString(R.string.done));
                    }
                }
            }, 1000);
        }
    }

    /**
     * The checked state is stored as a Boolean tag, which the click handler and processSelection
     * read back.
     */
    private void setHeaderCheck(boolean checked) {
        if (this.headerCheck != null) {
            this.headerCheck.setTag(Boolean.valueOf(checked));
            this.headerCheck.setVisibility(View.VISIBLE);
            this.headerCheck.setImageResource(checked ? R.drawable.btn_edit_checked : R.drawable.btn_edit_uncheck);
        }
    }

    /**
     * The split keeps an empty first part for a leading '/'. For example, "/x/y/z.mp4" gives ["",
     * "x", "y", "z.mp4"], and the result is "z.mp4". Fewer than four parts, or an empty path, give
     * "".
     */
    private static String getPathSegment(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String[] split = path.split("/");
        if (split.length < 4) {
            return "";
        }
        return split[3];
    }

    /**
     * Despite its name, this only asks for the summary generation progress of fileName. The
     * RecordingController singleton gets commandClient's config and response listener on every
     * call, and the "progress" value, read as a string, is written into the bar.
     */
    private void downloadFile(String fileName) {
        if (this.commandClient != null) {
            CameraManager cameraManager = this.commandClient;
            ResultListener progressListener = new ResultListener() {
                @Override
                public final void onResult(final HttpResult result) {
                    if (result == null || result.resultCode != 200) {
                        resetSummaryUi();
                        return;
                    }
                    Map map = (Map) result.data;
                    PlaybackMainFragment.this.generateProgress.setProgress(Integer.valueOf((String) map.get("progress")).intValue());
                }
            };
            HashMap params = new HashMap();
            params.put("file", fileName);
            RecordingController.getInstance().setConfig(cameraManager.requestConfig);
            RecordingController.getInstance().initResult(CameraManager.operationCode102, cameraManager.responseListener);
            RecordingController.getInstance().getSummaryProgress(params, progressListener);
        }
    }

    /**
     * Puts the header into the generating state, records the start as "HH:mm" using Locale.US
     * (9:07 becomes "09:07"), and calls getEventsInRange(currentHour, 0). A returned summary path
     * starts polling with its fourth segment as the file name.
     */
    private void startSummaryGeneration() {
        if (this.commandClient != null) {
            showProgress("");
            this.generateProgress.setVisibility(View.VISIBLE);
            this.generateProgress.setProgress(0);
            this.generateButton.setVisibility(View.GONE);
            this.clipStatusText.setText(getString(R.string.generating));
            this.summaryTime = String.format(Locale.US, "%02d:%02d", CalendarUtils.getCurrentHour(), Calendar.getInstance().get(Calendar.MINUTE));
            this.commandClient.getEventsInRange(CalendarUtils.getCurrentHour(), 0, new ResultListener() {
                @Override
                public final void onResult(final HttpResult result) {
                    if (result == null || result.resultCode != 200) {
                        resetSummaryUi();
                        return;
                    }
                    try {
                        Map map = (Map) result.data;
                        PlaybackMainFragment.this.summaryPath = (String) map.get("summary");
                        if (TextUtils.isEmpty(PlaybackMainFragment.this.summaryPath)) {
                            resetSummaryUi();
                            return;
                        }
                        scheduleCopyCheck(getPathSegment(PlaybackMainFragment.this.summaryPath));
                    } catch (Exception e) {
                        resetSummaryUi();
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The image comes from summaryPath through ThumbnailTask at the thumbnail width dimension. A
     * failure shows the default event cell image.
     */
    private void loadSummaryImage() {
        ThumbnailTask thumbnailTask = new ThumbnailTask(getActivity(), this.summaryPath, new ThumbnailTask.ThumbnailListener() {
            @Override
            public final void onLoaded(Bitmap bitmap) {
                if (PlaybackMainFragment.this.summaryImage != null) {
                    PlaybackMainFragment.this.summaryImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public final void onFail() {
                Log.e(PlaybackMainFragment.this.logTag, "getSummarySnapShot fail");
                PlaybackMainFragment.this.summaryImage.setImageResource(R.drawable.cloud_timeline_event_cell_default);
            }
        });
        thumbnailTask.setup(this.camera, this.cacheDir, getResources().getDimensionPixelSize(R.dimen.thumbnail_width));
        thumbnailTask.execute();
    }

    /**
     * Hiding the bar also ends any scheduleCopyCheck polling, because that polling only continues
     * while the bar is visible.
     */
    private void resetSummaryUi() {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                PlaybackMainFragment.this.generateButton.setVisibility(View.VISIBLE);
                PlaybackMainFragment.this.clipStatusText.setVisibility(View.GONE);
                PlaybackMainFragment.this.generateProgress.setProgress(0);
                PlaybackMainFragment.this.generateProgress.setVisibility(View.GONE);
                PlaybackMainFragment.this.showTimeoutDialog();
            }
        });
    }

    /**
     * show is always false here, so this always hides both header rows and detaches them from the
     * list. The work is posted to handler so it can be called from result callbacks.
     */
    final void hideHeaders() {
        final boolean show = false;
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                PlaybackMainFragment.this.headerView.setVisibility(show ? View.VISIBLE : View.GONE);
                PlaybackMainFragment.this.headerBarView.setVisibility((!show) ? View.GONE : View.VISIBLE);
                if (!show) {
                    PlaybackMainFragment.this.eventList.removeHeaderView(PlaybackMainFragment.this.headerView);
                    PlaybackMainFragment.this.eventList.removeHeaderView(PlaybackMainFragment.this.headerBarView);
                }
            }
        });
    }

    /**
     * Does nothing when the fragment has no activity. The dialog is built once. ID_FIRST retries
     * the whole connection through connectTunnel, and touches outside the dialog don't close it.
     */
    protected final void showTimeoutDialog() {
        if (getActivity() != null) {
            dismissProgress();
            if (this.alertDialog == null) {
                this.alertDialog = ((BaseActivity) getActivity()).createPageWithExtra(getString(R.string.no), getString(R.string.yes), getString(R.string.alert), getString(R.string.router_time_out_errmsg), new CustomDialog.ClickListener() {
                    @Override
                    public final void onItemClick2(AdapterView<?> adapterView, int i) {
                    }

                    @Override
                    public final void onViewClick(View view) {
                        if (((Integer) view.getTag()).intValue() == CustomDialog.ID_SECOND) {
                            PlaybackMainFragment.this.alertDialog.dismiss();
                        } else if (((Integer) view.getTag()).intValue() == CustomDialog.ID_FIRST) {
                            PlaybackMainFragment.this.alertDialog.dismiss();
                            PlaybackMainFragment.this.showProgress("");
                            PlaybackMainFragment.this.connectTunnel();
                        }
                    }
                });
            }
            this.alertDialog.setCanceledOnTouchOutside(false);
            this.alertDialog.show();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setDate must be called before this runs. An eight-digit date is shown as characters 1–4,
        // 5–6 and 7–8 joined by '/'. cameraData is read first because the header choice and the
        // device fields below depend on it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.cameraData = (GlobalState) getValue2("id_camera_data");
        this.rootView = (RelativeLayout) view.findViewById(R.id.root_view);
        this.eventList = (ListView) view.findViewById(R.id.event_list);
        this.dateText = (TextView) view.findViewById(R.id.txtDate);
        if (!TextUtils.isEmpty(date)) {
            this.dateText.setText(date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8));
        }
        this.editText = (TextView) view.findViewById(R.id.sd_card_edit);
        this.cancelText = (TextView) view.findViewById(R.id.sd_card_cancel);
        this.titleText = (TextView) view.findViewById(R.id.setting_scheduler_add_name_txtV);
        this.orderText = (TextView) view.findViewById(R.id.txtOrder);
        TextAutoSizer.getInstance(getActivity()).fitTextToView(this.titleText);
        TextAutoSizer.getInstance(getActivity()).fitTextToView(this.editText);
        TextAutoSizer.getInstance(getActivity()).fitTextToView(this.cancelText);
        // Edit stays disabled until enableEditButton finds at least one clip.
        this.editText.setEnabled(false);
        this.editText.setTextColor(getResources().getColor(R.color.cnvr_eventitem_timeline));
        this.editText.setOnClickListener(this.clickListener);
        this.cancelText.setOnClickListener(this.clickListener);
        this.orderText.setOnClickListener(this.clickListener);
        this.barLayout = (LinearLayout) view.findViewById(R.id.bar_layout);
        this.layoutTest = (RelativeLayout) view.findViewById(R.id.layout_test);
        this.getItNewButton = (Button) this.layoutTest.findViewById(R.id.getitnew_btn);
        this.getItNewButton.setOnClickListener(this.clickListener);
        this.eventList.setDivider(null);
        this.eventList.setClickable(false);
        // Passing devices get two list header rows: for today, a generate-summary section; for
        // other days, a summary item with a check box. hideHeaders hides and removes both. Other
        // devices instead show layoutTest, whose button opens the daily recap popup.
        if (DeviceUtils.isVersionAtLeast("1.04", this.cameraData.uiCallback.region)) {
            View header = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.playback_list_header, this.eventList, false);
            this.headerItemLayout = (RelativeLayout) header.findViewById(R.id.header_item_layout);
            LinearLayout generateLayout = (LinearLayout) header.findViewById(R.id.generate_layout);
            this.summaryImage = (ImageView) header.findViewById(R.id.preview_summary);
            if (CalendarUtils.isToday(date)) {
                generateLayout.setVisibility(View.VISIBLE);
                this.headerItemLayout.setVisibility(View.GONE);
                this.generateButton = (Button) generateLayout.findViewById(R.id.generate_btn);
                this.generateProgress = (ProgressBar) generateLayout.findViewById(R.id.generate_progress);
                this.clipStatusText = (TextView) generateLayout.findViewById(R.id.video_clip_status);
                this.generateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        startSummaryGeneration();
                    }
                });
            } else {
                generateLayout.setVisibility(View.GONE);
                this.headerItemLayout.setVisibility(View.VISIBLE);
                this.headerCheck = (ImageView) header.findViewById(R.id.header_img_check);
                this.headerCheck.setOnClickListener(this.clickListener);
            }
            this.summaryImage.setOnClickListener(this.clickListener);
            header.setOnClickListener(this.clickListener);
            this.headerView = header;
            this.eventList.addHeaderView(header);
            View headerBar = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.playback_list_header_bar, this.eventList, false);
            this.headerBarView = headerBar;
            headerBar.setOnClickListener(this.clickListener);
            this.eventList.addHeaderView(headerBar);
        } else {
            this.layoutTest.setVisibility(View.VISIBLE);
        }
        // Scrolling to the end and letting the list settle loads the next clip page with append
        // set.
        this.eventList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    PlaybackMainFragment.this.scrolling = false;
                    if (PlaybackMainFragment.this.atListEnd) {
                        loadClipsPage(true);
                    }
                } else if (scrollState == SCROLL_STATE_FLING) {
                    PlaybackMainFragment.this.scrolling = true;
                }
            }

            @Override
            public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The counts include the header rows, because ListView counts header views as
                // items.
                PlaybackMainFragment.this.atListEnd = firstVisibleItem + visibleItemCount == totalItemCount;
                // The fixed bar takes over from the header bar once the first row scrolls away,
                // and only while the header bar is still visible.
                if (firstVisibleItem > 0) {
                    if (!DeviceUtils.isVersionAtLeast("1.04", PlaybackMainFragment.this.cameraData.uiCallback.region)) {
                        PlaybackMainFragment.this.barLayout.setVisibility(View.GONE);
                    } else if (PlaybackMainFragment.this.headerBarView.getVisibility() != View.GONE) {
                        PlaybackMainFragment.this.barLayout.setVisibility(View.VISIBLE);
                    } else {
                        PlaybackMainFragment.this.barLayout.setVisibility(View.GONE);
                    }
                } else {
                    PlaybackMainFragment.this.barLayout.setVisibility(View.GONE);
                }
            }
        });
        this.camera = this.cameraData.currentDevice;
        this.tunnelManager = this.cameraData.mediaStore;
        // The cache folder and the preferences are kept separately for each device id.
        this.cacheDir = CameraUtils.getPlaybackDir(getActivity()) + this.camera.deviceId + "/";
        this.prefs = getActivity().getSharedPreferences("PlaybackMain:" + this.camera.deviceId, 0);
        this.newestFirst = this.prefs.getBoolean("Order", true);
        this.summaryDate = this.prefs.getString("SUMMARY_DATE", null);
        this.summaryTime = this.prefs.getString("SUMMARY_TIME", null);
        updateOrderText();
        // The progress indicator shown here stays until a list result or a failure hides it.
        showProgress("");
        connectTunnel();
        return view;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_playback_main;
    }

    private void updateOrderText() {
        if (this.orderText != null) {
            this.orderText.setText(getString(R.string.playback_order) + (this.newestFirst ? " ▼" : " ▲"));
        }
    }

    /**
     * Registers for tunnel events and then reuses an existing tunnel when its relay info is known,
     * copying the host and ports into camera before initCommander. With no tunnel, a connection is
     * requested and onTunnelEvent continues the work.
     */
    protected final void connectTunnel() {
        this.tunnelManager.addListener(this);
        if (this.tunnelManager.getTunnel(this.camera.tunnelId) != null) {
            TunnelManager.RelayInfo relayInfo = this.tunnelManager.getRelay(this.camera.tunnelId);
            if (relayInfo != null) {
                Logger.info(this.logTag, "TunnelMgr", "tunnel found!");
                this.camera.setHost(relayInfo.ip);
                this.camera.localPort = relayInfo.getPort(1);
                this.camera.retryCount = relayInfo.getPort(2);
                this.camera.errorCode = relayInfo.getSecondPort(1);
                this.camera.serviceFlags = relayInfo.serviceFlags;
                TunnelWorker.TunnelState state = relayInfo.getState();
                // LOCAL and REMOTE map to their own connection types. Every other state is treated
                // as a relay.
                if (state == TunnelWorker.TunnelState.LOCAL) {
                    this.camera.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL;
                } else if (state == TunnelWorker.TunnelState.REMOTE) {
                    this.camera.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_REMOTE;
                } else {
                    this.camera.connType = TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_RELAY;
                }
                initCommander();
                return;
            }
            return;
        }
        this.tunnelManager.connectTunnel(CameraUtils.copyToDeviceModel(this.camera));
    }

    /**
     * Builds the ConnectionConfig, gets or creates the CameraManager, then requests the card
     * status. Cloud devices use the server name and port over HTTP. Other devices use HTTP only
     * for a local or remote link whose serviceFlags has bit 2 set, and HTTPS otherwise. For
     * example, LOCAL with flags 3 gives 3 & 2 = 2, so HTTP; RELAY gives HTTPS whatever the flags.
     */
    private void initCommander() {
        boolean localOrRemote = true;
        boolean useHttp = false;
        try {
            ConnectionConfig connectionConfig = new ConnectionConfig();
            connectionConfig.path = String.valueOf(this.camera.deviceId);
            if (this.camera.cloud) {
                connectionConfig.host = this.camera.getServerName();
                connectionConfig.port = this.camera.getServerPort();
                connectionConfig.sslPort = this.camera.retryCount;
                connectionConfig.username = "admin";
                connectionConfig.password = this.camera.getPassword();
                connectionConfig.mode = ConnectionConfig.ProtocolMode.HTTP;
            } else {
                if (this.camera.connType != TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL) {
                    if (this.camera.connType != TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_REMOTE) {
                        localOrRemote = false;
                    }
                }
                if (localOrRemote && (this.camera.serviceFlags & 2) != 0) {
                    useHttp = true;
                }
                connectionConfig.host = this.camera.getHost();
                connectionConfig.port = this.camera.getPort();
                connectionConfig.sslPort = this.camera.retryCount;
                connectionConfig.username = "admin";
                connectionConfig.password = this.camera.getPassword();
                if (useHttp) {
                    connectionConfig.mode = ConnectionConfig.ProtocolMode.HTTP;
                } else {
                    connectionConfig.mode = ConnectionConfig.ProtocolMode.HTTPS;
                }
            }
            // A manager registered under handlerKey is reused and given the new config. Otherwise
            // a new one is created and registered under that key.
            this.commandClient = HandlerRegistry.getInstance().find(this.camera.handlerKey);
            if (this.commandClient == null) {
                this.commandClient = new CameraManager(connectionConfig, this.camera.cameraType);
                HandlerRegistry.getInstance().register(this.camera.handlerKey, this.commandClient);
            } else {
                this.commandClient.setConnectionConfig(connectionConfig);
                this.commandClient.deviceModel = this.camera.cameraType;
            }
            this.commandClient.startPlayback();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(this.logTag, "init", e.getMessage());
            showTimeoutDialog();
            return;
        }
        // Both lists are emptied before the new status and list results arrive.
        this.timeItems.clear();
        this.clips.clear();
        this.commandClient.getRecordings(new ResultListener() {
            @Override
            public final void onResult(HttpResult result) {
                if (result != null) {
                    if (result.resultCode == 200) {
                        Map map = (Map) result.data;
                        if (map == null || map.size() <= 0) {
                            mainHandler.sendMessage(mainHandler.obtainMessage(1, msgConnectFail));
                            return;
                        }
                        Logger.info(logTag, "onSDStatus", "Trace: onSDStatus ret = " + map);
                        // Status mapping: "invalid" and any unknown value are invalid;
                        // "need_reinitialize" and "formatting" need a reinit; "ready", "recording"
                        // and "full" go on to the lists after 50 ms. An empty map counts as a
                        // connection failure, while a null result is only logged.
                        if (((String) map.get("status")).equals("invalid")) {
                            mainHandler.sendMessage(mainHandler.obtainMessage(0, msgSdCardInvalid));
                        } else if (((String) map.get("status")).equals("need_reinitialize") || ((String) map.get("status")).equals("formatting")) {
                            mainHandler.sendMessage(mainHandler.obtainMessage(0, msgSdCardReinit));
                        } else if (((String) map.get("status")).equals("ready") || ((String) map.get("status")).equals("recording") || ((String) map.get("status")).equals("full")) {
                            mainHandler.sendMessageDelayed(mainHandler.obtainMessage(0, msgSdCardOk), 50);
                        } else {
                            mainHandler.sendMessage(mainHandler.obtainMessage(0, msgSdCardInvalid));
                        }
                    } else {
                        mainHandler.sendMessage(mainHandler.obtainMessage(1, msgConnectFail));
                    }
                } else {
                    Logger.error(logTag, "onCmdRcv", "Error empty result (getSDCardStatus)");
                }
            }
        });
    }

    /**
     * Fetches page 1 of the date's hour folders and fills timeItems. append keeps the existing
     * items.
     */
    protected final void updateDateList(final boolean append) {
        try {
            showProgress("");
            // A running fling is stopped so the list doesn't keep scrolling while its data is
            // replaced.
            if (this.scrolling) {
                CameraUtils.cancelListFling(this.eventList);
            }
            this.pageIndex = 1;
            String path = this.date;
            int page = this.pageIndex;
            ResultListener listener = new ResultListener() {
                @Override
                public final void onResult(HttpResult result) {
                    if (result == null) {
                        Logger.error(logTag, "onCmdRcv", "Error empty result (getSDCardTimeList)");
                        mainHandler.sendMessage(mainHandler.obtainMessage(1, msgConnectFail));
                    } else if (result.resultCode == 200) {
                        boolean hasMore = false;
                        Map map = (Map) result.data;
                        if (map != null) {
                            Logger.info(logTag, "onSDCardListener", "Trace: onSDPlaybackList ret = " + map);
                            if (!append) {
                                timeItems.clear();
                            }
                            addTimeItems(map);
                            // currentIndex is put back at the end that matches the order on every
                            // page, so clip loading starts from the newest or oldest folder.
                            if (newestFirst) {
                                currentIndex = timeItems.size() - 1;
                            } else {
                                currentIndex = 0;
                            }
                            // total_page is parsed from a string. Further pages post
                            // msgTimeListMore, and the last page posts msgTimeListDone, which
                            // starts clip loading.
                            if (Integer.valueOf((String) map.get("total_page")).intValue() > pageIndex) {
                                pageIndex++;
                                hasMore = true;
                            } else {
                                pageIndex = 1;
                            }
                        } else {
                            Logger.info(logTag, "onSDCardListener", "Trace: onSDPlaybackList ret = null");
                        }
                        if (hasMore) {
                            mainHandler.sendMessage(mainHandler.obtainMessage(0, msgTimeListMore));
                        } else {
                            mainHandler.sendMessage(mainHandler.obtainMessage(0, msgTimeListDone));
                        }
                    } else {
                        Logger.debug(logTag, "onCmdRcv", "Trace: response = " + result.resultCode);
                        mainHandler.sendMessage(mainHandler.obtainMessage(1, msgConnectFail));
                    }
                }
            };
            Map params = new HashMap();
            params.put("type", "video");
            params.put("pagesize", 100);
            params.put("page", page);
            if (path != null) {
                params.put("path", "/" + path);
            }
            this.commandClient.getMotionData(params, listener);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(this.logTag, "updateDateList", e.getMessage());
        }
    }

    /**
     * items is either several ':'-separated entries or a single entry. Each entry is split on '|',
     * and only its first field is kept when the entry is valid.
     */
    public final void addTimeItems(Map<String, String> map) {
        String items = map.get("items");
        if (items.contains(":")) {
            for (String entry : items.split(":")) {
                String[] split = entry.split("\\|");
                if (isValidTimeItem(split)) {
                    addTimeItem(split[0]);
                }
            }
            return;
        }
        String[] split2 = items.split("\\|");
        if (isValidTimeItem(split2)) {
            addTimeItem(split2[0]);
        }
    }

    /**
     * Valid means at least four fields, a first field that is an integer from 0 to 24, a second
     * field equal to "d", and a fourth field that is an integer above 0. For example, "10|d|x|5"
     * passes and "10|d|x|0" fails. Text that isn't a number is caught and rejected.
     */
    private boolean isValidTimeItem(String[] strArr) {
        if (strArr == null || strArr.length < 4) {
            return false;
        }
        String str = strArr[0];
        String str2 = strArr[1];
        try {
            String str3 = strArr[3];
            int intValue = Integer.valueOf(str);
            int intValue2 = Integer.valueOf(str3);
            if (intValue >= 0 && intValue <= 24 && str2.equals("d") && intValue2 > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.error(this.logTag, "bIsValidTimeItem", "parser failed");
            e.printStackTrace();
            return false;
        }
    }

    private void addTimeItem(String folder) {
        for (int i = 0; i < this.timeItems.size(); i++) {
            if (this.timeItems.get(i).value.equalsIgnoreCase(folder)) {
                return;
            }
        }
        this.timeItems.add(new NumberSortKey(folder));
        Logger.info(this.logTag, "setListItem", "Trace: Add TimeItem = " + folder);
    }

    /**
     * Only enables the button and never disables it. -1 is opaque white as an Android color int.
     */
    final void enableEditButton() {
        if (this.clips.size() > 0) {
            this.editText.setEnabled(true);
            this.editText.setTextColor(-1);
        }
    }

    @Override
    protected final BaseFragment.ActionBarConfig getActionBarConfig() {
        // Used only to refresh cameraData. Returning null means no action bar config is supplied.
        this.cameraData = (GlobalState) getValue2("id_camera_data");
        return null;
    }

    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected final void onOkClick() {
    }

    @Override
    protected final void onBottomLeftClick() {
    }

    @Override
    protected final void onBottomRightClick() {
    }

    @Override
    public final void onPause() {
        // Setting paused first makes mainHandler drop any result that arrives during or after the
        // pause.
        this.paused = true;
        dismissProgress();
        stopThumbnailLoader();
        super.onPause();
    }

    @Override
    public final void onResume() {
        this.paused = false;
        // Records the orientation from before portrait is forced, so onDestroy can restore it.
        if (!this.orientationSaved) {
            this.savedOrientation = getActivity().getRequestedOrientation();
            this.orientationSaved = true;
        }
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Paging starts again at page 1 after a resume.
        if (this.pageIndex > 1) {
            this.pageIndex = 1;
        }
        startThumbnailLoader();
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        // Queued list messages are removed so none are handled after destruction.
        this.mainHandler.removeCallbacksAndMessages(null);
        stopThumbnailLoader();
        if (this.downloadTask != null) {
            this.downloadTask.cancelled = true;
        }
        if (this.tunnelManager != null) {
            this.tunnelManager.removeListener(this);
        }
        getActivity().setRequestedOrientation(this.savedOrientation);
        // Relies on prefs, which onCreateView set.
        this.prefs.edit().putBoolean("Order", this.newestFirst).apply();
        super.onDestroy();
    }

    /**
     * Sorts with the items' own ordering only when newestFirst is set. Otherwise clips stay in
     * load order. The adapter is created once with this same list.
     */
    protected final void updateClipList() {
        if (this.newestFirst) {
            Collections.sort(this.clips);
        }
        if (this.adapter != null) {
            refreshAdapter(false);
        } else {
            this.adapter = new ClipAdapter(this.clips);
            this.eventList.setAdapter(this.adapter);
        }
        startThumbnailLoader();
    }

    /**
     * Cancels any current loader first, then starts a new one only when there are clips. The
     * loader reports back through thumbnailHandler, which redraws the list.
     */
    protected final void startThumbnailLoader() {
        stopThumbnailLoader();
        if (this.clips.size() > 0) {
            this.thumbnailLoader = new ThumbnailLoaderEx(getActivity(), this.thumbnailHandler, this.clips);
            ThumbnailLoaderEx thumbnailLoaderEx = this.thumbnailLoader;
            int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.thumbnail_width);
            thumbnailLoaderEx.ready = true;
            thumbnailLoaderEx.camera = this.camera;
            thumbnailLoaderEx.localDir = this.cacheDir;
            thumbnailLoaderEx.thumbnailWidth = dimensionPixelSize;
            this.thumbnailLoader.start();
        }
    }

    private void stopThumbnailLoader() {
        if (this.thumbnailLoader != null) {
            this.thumbnailLoader.cancelled = true;
        }
    }

    /**
     * Only events for this camera's tunnelId are handled. Any exception, such as a result of
     * another type, is printed and ignored.
     */
    @Override
    public final void onTunnelEvent(int tunnelId, Object result) {
        try {
            if (tunnelId == this.camera.tunnelId) {
                TunnelManager.TunnelResult tunnelResult = (TunnelManager.TunnelResult) result;
                if (tunnelResult != null) {
                    switch (tunnelResult.state) {
                        case TunnelWorker.TunnelEvent.STATE_FAILED:
                            Logger.info(this.logTag, "onEventRcv", "TUNNEL_CONN_STATE_ERROR " + tunnelId);
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    PlaybackMainFragment.this.showTimeoutDialog();
                                }
                            });
                            return;
                        // A tunnel that has only started is treated like a failure and shows the
                        // timeout dialog.
                        case TunnelWorker.TunnelEvent.STATE_STARTED:
                            Logger.info(this.logTag, "onEventRcv", "TUNNEL_CONN_STATE_NOT_READY " + tunnelId);
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    PlaybackMainFragment.this.showTimeoutDialog();
                                }
                            });
                            return;
                        case TunnelWorker.TunnelEvent.STATE_STOPPED:
                            Logger.info(this.logTag, "onEventRcv", "TUNNEL_CONN_STATE_CLOSED " + tunnelId);
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    PlaybackMainFragment.this.showTimeoutDialog();
                                }
                            });
                            return;
                        case TunnelWorker.TunnelEvent.STATE_SUCCEEDED:
                            // The device's protocol value is copied into serviceFlags, which
                            // initCommander uses to choose between HTTP and HTTPS.
                            this.camera.serviceFlags = tunnelResult.device.protocol;
                            // The connection data is copied and the commander started only when
                            // the camera is READY and relay info exists. Otherwise the event is
                            // ignored.
                            if (this.camera.deviceStatus == DeviceSpec.CameraStatus.READY) {
                                this.camera.connType = tunnelResult.connType;
                                TunnelManager.RelayInfo relayInfo = this.tunnelManager.getRelay(this.camera.tunnelId);
                                if (relayInfo != null) {
                                    Logger.info(this.logTag, "onEventRcv", "ip " + relayInfo.ip);
                                    Logger.info(this.logTag, "onEventRcv", "port=" + relayInfo.getPort(1) + " port=" + relayInfo.getPort(2) + " port=" + relayInfo.getSecondPort(1));
                                    this.camera.setHost(relayInfo.ip);
                                    this.camera.localPort = relayInfo.getPort(1);
                                    this.camera.retryCount = relayInfo.getPort(2);
                                    this.camera.errorCode = relayInfo.getSecondPort(1);
                                    initCommander();
                                    return;
                                }
                                return;
                            }
                            return;
                        default:
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    PlaybackMainFragment.this.showTimeoutDialog();
                                }
                            });
                            return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be set before onCreateView, which formats the first eight characters of date.
     */
    public final void setDate(String date) {
        this.date = date;
    }

    /**
     * Without animate it only redraws. With animate it also fades the list in and drops it from
     * above, going to 30, then -10, then 0, over 1000 ms. The animator is built once, so its start
     * offset uses the list height at that moment.
     */
    private void refreshAdapter(boolean animate) {
        if (this.adapter != null) {
            if (animate) {
                if (this.eventList != null) {
                    this.adapter.notifyDataSetChanged();
                    if (this.entranceAnimator == null) {
                        this.entranceAnimator = new AnimatorSet();
                        this.entranceAnimator.setDuration(1000);
                        this.entranceAnimator.playTogether(ObjectAnimator.ofFloat(this.eventList, "alpha", new float[]{0.0f, 1.0f, 1.0f, 1.0f}), ObjectAnimator.ofFloat(this.eventList, "translationY", new float[]{(float) (-this.eventList.getHeight()), 30.0f, -10.0f, 0.0f}));
                    }
                    if (!this.entranceAnimator.isRunning()) {
                        this.entranceAnimator.start();
                    }
                }
            } else {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Posted so it can run from result callbacks. Entering edit mode goes from white to black, and
     * leaving goes from black to white, over 200 ms. The click handler checks the stored animator
     * to ignore taps while it runs.
     */
    private void animateBackground(boolean animate) {
        if (animate) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    int color;
                    int endColor = 0;
                    if (PlaybackMainFragment.this.editMode) {
                        color = PlaybackMainFragment.this.getResources().getColor(R.color.white);
                    } else {
                        color = PlaybackMainFragment.this.getResources().getColor(R.color.black);
                    }
                    if (PlaybackMainFragment.this.editMode) {
                        endColor = PlaybackMainFragment.this.getResources().getColor(R.color.black);
                    } else {
                        endColor = PlaybackMainFragment.this.getResources().getColor(R.color.white);
                    }
                    PlaybackMainFragment.this.backgroundAnimator = ObjectAnimator.ofObject(PlaybackMainFragment.this.rootView, "backgroundColor", new ArgbEvaluator(), new Object[]{Integer.valueOf(color), Integer.valueOf(endColor)}).setDuration(200);
                    PlaybackMainFragment.this.backgroundAnimator.start();
                }
            });
        }
    }

    /**
     * Sets Edit to read Delete in edit mode. Cancel is white (-1) in edit mode and fully
     * transparent (0) otherwise. The header check box is shown only in edit mode.
     */
    private void updateEditMode(boolean animateList) {
        int cancelColor = 0;
        this.editText.setText(this.editMode ? getString(R.string.act_delete) : getString(R.string.nav_right_edit));
        if (this.editMode) {
            cancelColor = -1;
        }
        this.cancelText.setTextColor(cancelColor);
        if (this.headerCheck != null) {
            this.headerCheck.setVisibility(this.editMode ? View.VISIBLE : View.GONE);
        }
        refreshAdapter(animateList);
        // Callers passing true (exitEditIfEmpty) start the background animation themselves, so
        // each path animates once.
        animateBackground(!animateList);
    }

    /**
     * Matches clips whose endTime equals folder, ignoring case. Returns a new list, so callers can
     * remove those items from clips while they loop over it.
     */
    final ArrayList<ExtendedMediaItem> getClipsInFolder(String folder) {
        ArrayList<ExtendedMediaItem> folderClips = new ArrayList<>();
        if (this.clips != null && !this.clips.isEmpty()) {
            for (ExtendedMediaItem clip : this.clips) {
                if (clip.endTime.equalsIgnoreCase(folder)) {
                    folderClips.add(clip);
                }
            }
        }
        return folderClips;
    }

    /**
     * Sends the delete through getRecordStatus. path comes without its leading '/', and names
     * is one name or several ':'-joined names.
     */
    final void deleteItems(String path, String names, String type) {
        // The progress indicator stays until the result arrives, and exitEditIfEmpty or a failed
        // response hides it.
        showProgress(getString(R.string.saving));
        HashMap params = new HashMap();
        params.put("type", type);
        params.put("path", "/" + path);
        params.put("name", names);
        Logger.info(this.logTag, "deleteItemsFromPlaybackList", "Trace: ### deleteItemsFromPlaybackList param = " + params);
        this.commandClient.getRecordStatus(params, new ResultListener() {
            @Override
            public final void onResult(final HttpResult result) {
                if (result == null) {
                    Logger.debug(PlaybackMainFragment.this.logTag, "deleteFilesFromSDPlaybackList", "cmdResult is null");
                    return;
                }
                // A non-200 code, data that isn't a map, or a missing "items" key only hides the
                // progress indicator and leaves the clips unchanged.
                if (result.resultCode != 200 || !(result.data instanceof Map) || ((Map) result.data).get("items") == null) {
                    Logger.debug(PlaybackMainFragment.this.logTag, "deleteFilesFromSDPlaybackList", "Trace: response = " + result.resultCode);
                    dismissProgress();
                    return;
                }
                Map map = (Map) result.data;
                Logger.debug(PlaybackMainFragment.this.logTag, "deleteFilesFromSDPlaybackList", "ret" + map);
                // Each returned entry's first '|' field is either a clip title or file name,
                // matched by findClipIndex0, or a folder name.
                String[] split = ((String) map.get("items")).split(":");
                for (int i = 0; i < split.length; i++) {
                    String[] split2 = split[i].split("\\|");
                    int index = findClipIndex0(split2[0]);
                    if (index != -1) {
                        PlaybackMainFragment.this.clips.remove(index);
                    } else {
                        // a folder name was returned: drop every clip inside it
                        for (ExtendedMediaItem item : getClipsInFolder(split2[0])) {
                            PlaybackMainFragment.this.clips.remove(item);
                        }
                    }
                }
                exitEditIfEmpty();
            }
        });
    }

    /**
     * Leaves edit mode only when no clip is highlighted. The work is posted to handler because
     * this runs from result callbacks.
     */
    final void exitEditIfEmpty() {
        // After exitEditIfEmpty, updateEditMode(true) plays the list animation without the
        // background one, and animateBackground(true) is then called once on its own.
        boolean anyHighlighted = false;
        for (int i = 0; i < this.clips.size(); i++) {
            if (this.clips.get(i).highlighted) {
                anyHighlighted = true;
                break;
            }
        }
        if (!anyHighlighted) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    PlaybackMainFragment.this.editMode = false;
                    PlaybackMainFragment.this.updateEditMode(true);
                    PlaybackMainFragment.this.animateBackground(true);
                    PlaybackMainFragment.this.dismissProgress();
                }
            });
        }
    }

    protected final void showDailyRecapPopup() {
        // A new popup is built each time unless one is already showing. ID_FIRST opens
        // FirmwareUpgradeFragment with slide animations, and ID_SECOND only closes the popup.
        if (this.dailyRecapDialog == null || !this.dailyRecapDialog.isShowing()) {
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_fwupdate, null);
            ((TextView) popupView.findViewById(R.id.textMessageOne)).setText(R.string.pop_daily_recap_msgone);
            ((TextView) popupView.findViewById(R.id.textMessageTwo)).setText(R.string.pop_daily_recap_msgtwo);
            ((ImageView) popupView.findViewById(R.id.imgDailyrecap)).setVisibility(View.VISIBLE);
            this.dailyRecapDialog = ((BaseDialogActivity) getActivity()).createPageFromView(popupView, getString(R.string.daily_recap), getString(R.string.pop_btn_later), getString(R.string.new_firmware_upgrade), new CustomDialog.ClickListener() {
                @Override
                public final void onViewClick(View view) {
                    if (((Integer) view.getTag()).intValue() == CustomDialog.ID_SECOND) {
                        PlaybackMainFragment.this.dailyRecapDialog.dismiss();
                    } else if (((Integer) view.getTag()).intValue() == CustomDialog.ID_FIRST) {
                        PlaybackMainFragment.this.dailyRecapDialog.dismiss();
                        FirmwareUpgradeFragment firmwareUpgradeFragment = new FirmwareUpgradeFragment();
                        firmwareUpgradeFragment.deviceInfo = PlaybackMainFragment.this.cameraData.uiCallback;
                        PlaybackMainFragment.this.addFragmentWithAnim(firmwareUpgradeFragment, "FirmwareUpgradeFragment", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                    }
                }

                @Override
                public final void onItemClick2(AdapterView<?> adapterView, int i) {
                }
            }, false);
            this.dailyRecapDialog.show();
        }
    }

    /**
     * For example, "14:05" gives 14. An empty or null value gives -1.
     */
    private int getSummaryHour() {
        return TextUtils.isEmpty(this.summaryTime) ? -1 : Integer.valueOf(this.summaryTime.substring(0, 2)).intValue();
    }

    /**
     * Holds the fragment's own clips list, not a copy, so the fragment's changes appear here after
     * notifyDataSetChanged.
     */
    public final class ClipAdapter extends BaseAdapter {
        /**
         * Makes sure the first measured row height is reported only once for each adapter.
         */
        private boolean needsMeasure = true;
        List<ExtendedMediaItem> clips;

        public ClipAdapter(List<ExtendedMediaItem> list) {
            this.clips = list;
        }

        @Override
        public final int getCount() {
            return this.clips.size();
        }

        @Override
        public final Object getItem(int i) {
            return this.clips.get(i);
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            if (this.clips.size() <= i) {
                return null;
            }
            ExtendedMediaItem extendedMediaItem = this.clips.get(i);
            LayoutInflater inflater = LayoutInflater.from(PlaybackMainFragment.this.getActivity());
            // A fresh holder is used only for a new view. A recycled view brings back the holder
            // stored in its tag.
            GroupViewHolder groupViewHolder = new GroupViewHolder();
            if (view == null) {
                view = inflater.inflate(R.layout.cnvr_eventitem, null);
                groupViewHolder.icon = (ImageView) view.findViewById(R.id.deviceImage);
                groupViewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.event);
                groupViewHolder.titleText = (TextView) view.findViewById(R.id.timeText);
                groupViewHolder.arrowIcon = (ImageView) view.findViewById(R.id.img_check);
                view.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) view.getTag();
            }
            // Row positions are stored in the tags of the check icon, the item layout and the
            // preview, which is how clickListener finds the clip.
            groupViewHolder.arrowIcon.setTag(Integer.valueOf(i));
            groupViewHolder.arrowIcon.setOnClickListener(PlaybackMainFragment.this.clickListener);
            String fileName = extendedMediaItem.fileName;
            try {
                // The six characters after the first '_' are shown as a time. For example,
                // "A_101530B" shows "10:15:30". A name that is too short is caught, and the
                // previous text stays.
                int indexOf = fileName.indexOf("_");
                groupViewHolder.titleText.setText(fileName.substring(indexOf + 1, indexOf + 3) + ":" + fileName.substring(indexOf + 3, indexOf + 5) + ":" + fileName.substring(indexOf + 5, indexOf + 7));
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadDeviceThumbnail(groupViewHolder.icon, PlaybackMainFragment.this.cameraData.uiCallback);
            List<RelativeLayout> list = groupViewHolder.itemLayouts == null ? (groupViewHolder.itemLayouts = new ArrayList<>()) : groupViewHolder.itemLayouts;
            // The trigger layout is inflated once per holder and reused. It is removed from
            // contentLayout below before it is added again, so it is never attached twice.
            if (groupViewHolder.itemLayout == null) {
                groupViewHolder.itemLayout = (RelativeLayout) inflater.inflate(R.layout.cnvr_eventitem_trigger, null);
            }
            RelativeLayout triggerLayout = groupViewHolder.itemLayout;
            TextView nameText = (TextView) triggerLayout.findViewById(R.id.devicename);
            ImageView eventIcon = (ImageView) triggerLayout.findViewById(R.id.eventIcon);
            ImageView leftArrow = (ImageView) triggerLayout.findViewById(R.id.left_arrow);
            LinearLayout itemLayout = (LinearLayout) triggerLayout.findViewById(R.id.item_layout);
            ImageView preview = (ImageView) triggerLayout.findViewById(R.id.preview);
            TextView statusText = (TextView) triggerLayout.findViewById(R.id.event_status);
            nameText.setText(PlaybackMainFragment.this.camera.getName());
            eventIcon.setImageResource(R.drawable.icon_event_detected);
            statusText.setText(PlaybackMainFragment.this.getString(R.string.timeline_detect));
            // The highlighted state decides the arrow background, the check icon and the item
            // background, but only in edit mode. Outside edit mode the plain backgrounds are set
            // and the check is hidden.
            if (PlaybackMainFragment.this.editMode) {
                groupViewHolder.titleText.setTextColor(-1);
                groupViewHolder.arrowIcon.setVisibility(View.VISIBLE);
                leftArrow.setBackground(PlaybackMainFragment.this.clips.get(i).highlighted ? PlaybackMainFragment.this.getResources().getDrawable(R.drawable.cloud_timeline_event_cell_pointing_bg) : PlaybackMainFragment.this.getResources().getDrawable(R.drawable.triangle_bg));
                groupViewHolder.arrowIcon.setImageResource(PlaybackMainFragment.this.clips.get(i).highlighted ? R.drawable.btn_edit_checked : R.drawable.btn_edit_uncheck);
                itemLayout.setBackground(PlaybackMainFragment.this.clips.get(i).highlighted ? PlaybackMainFragment.this.getResources().getDrawable(R.drawable.cnvr_item_trigger_bk_selected) : PlaybackMainFragment.this.getResources().getDrawable(R.drawable.cnvr_item_trigger_bk));
            } else {
                groupViewHolder.titleText.setTextColor(PlaybackMainFragment.this.getResources().getColor(R.color.cnvr_eventitem_date));
                groupViewHolder.arrowIcon.setVisibility(View.GONE);
                leftArrow.setBackground(PlaybackMainFragment.this.getResources().getDrawable(R.drawable.triangle_bg));
                itemLayout.setBackground(PlaybackMainFragment.this.getResources().getDrawable(R.drawable.cnvr_item_trigger_bk));
            }
            itemLayout.setTag(Integer.valueOf(i));
            preview.setTag(Integer.valueOf(i));
            if (extendedMediaItem.thumbnail != null) {
                preview.setImageBitmap(extendedMediaItem.thumbnail);
            } else {
                preview.setImageResource(R.drawable.cloud_timeline_event_cell_default);
            }
            preview.setOnClickListener(PlaybackMainFragment.this.clickListener);
            itemLayout.setOnClickListener(PlaybackMainFragment.this.clickListener);
            groupViewHolder.contentLayout.removeAllViews();
            groupViewHolder.contentLayout.addView(triggerLayout);
            for (RelativeLayout extraLayout : list) {
                groupViewHolder.contentLayout.addView(extraLayout);
            }
            // report the first measured row height so the fragment can tell how many rows fit
            if (this.needsMeasure && view.getHeight() > 0) {
                // The height goes in Message.what and the code in obj, which is the order the
                // msgHeaderHeight case reads them.
                PlaybackMainFragment.this.mainHandler.sendMessage(PlaybackMainFragment.this.mainHandler.obtainMessage(view.getHeight(), msgHeaderHeight));
                this.needsMeasure = false;
            }
            return view;
        }
    }
}
