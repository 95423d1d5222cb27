/*
 * Shows the device events of one day as a scrolling list, one row per recording, each row pairing
 * a trigger entry with the related entries and showing previews, device icons, names, status text
 * and favorite marks. onCreateView reads shared objects from the store, and initContent then picks
 * the day's recordings by matching selectedDate (yyyyMMdd) against the group titles, builds the
 * day's start and end calendars and requests event pages through OpenApiHelper. onEvent gathers
 * the pages into eventPages, which is used for favorite lookups. When scrolling stops,
 * requestVisibleSnapshots and fetchSnapshots ask each device for snapshot lists, and
 * onDeviceResponse starts downloads that redraw the rows when they finish. For today's date only,
 * a reply Messenger is registered with a service, and MessageHandler rebuilds the day groups when
 * the service answers a refresh.
 */
package com.solsalix.unify.fragment.cnvr;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.Condition;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.Group;
import com.drarano.framework.scene.model.ItemKey;
import com.drarano.framework.scene.model.Recording;
import com.drarano.framework.scene.model.Reminder;
import com.drarano.framework.scene.model.ReminderList;
import com.drarano.framework.scene.model.ScheduleEntry;
import com.drarano.framework.scene.model.Setting;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.http.JsonConverter;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;
import com.solsalix.image.BitmapFileUtils;
import com.solsalix.unify.config.AppConstants;
import com.solsalix.unify.config.DialogHelper;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.policyadapter.GroupViewHolder;
import com.solsalix.unify.fragment.policyadapter.SortableGroup;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.fragment.sdcard.EventParser;
import com.solsalix.unify.fragment.sdcard.SdFileList;

import com.solsalix.unify.service.GetEventService;
import com.solsalix.unify.util.BitmapUtils;
import com.solsalix.unify.util.DeviceUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment listens to three sources: OpenApiHelper (onEvent), child fragment results
 * (onResult) and DeviceManager replies (onDeviceResponse). The two listener registrations are made
 * in initContent and removed in onDestroy.
 */
public final class CnvrEventFragment extends ViewReadyFragment implements EventListener2, BaseFragment.FragmentCallback, DeviceManager.DeviceListener {
    ListView eventList = null;
    /**
     * This field is overwritten with the matched group on every getView call, so it holds whatever
     * the most recently bound row found.
     */
    Group selectedTrigger = null;
    Calendar startCalendar = null;
    Calendar endCalendar = null;
    /**
     * This is set when a clip is opened and is also put into the store under "id_action_data" for
     * the play fragment's use.
     */
    ScheduleEntry selectedEvent = null;
    /**
     * Must be set before the view is created, in yyyyMMdd form. initContent splits it by character
     * positions, so with the empty default the substring call throws, and the catch in
     * onCreateView stops the rest of the setup.
     */
    String selectedDate = "";
    /**
     * Built from selectedDate as yyyy/MM/dd. It is compared with today's date to decide whether
     * refresh is offered, and it is passed to the play fragment as "Date".
     */
    String formattedDate = "";
    /**
     * The rows the adapter shows. It starts empty, so if no day group matches selectedDate the
     * list stays empty. The adapter keeps a reference to this list, so replacing the field
     * requires a new adapter, which MessageHandler creates.
     */
    List<Recording> selectedEvents = new ArrayList();

    // Size limits passed to the snapshot directory cleanup
    final long snapshotCacheLimit = 104857600L;
    /**
     * Both limits are passed unchanged to BitmapFileUtils.trimCache together with snapshotDir each
     * time initContent runs.
     */
    final long snapshotCacheTrimSize = 52428800L;

    TextView dateText = null;
    /**
     * Previews for entries whose stream_type is 2 are read from here, as "<id>_<timestamp in
     * ms>.jpg".
     */
    String cnvrDir = null;
    /**
     * Snapshots for the other type 22 entries live here, one directory per device id, as
     * "<seconds>.jpg". The same layout must be used in fetchSnapshots and getView.
     */
    String snapshotDir = null;
    EventAdapter eventAdapter = null;
    PhotoManager photoManager = null;
    /**
     * All Reminder pages received for the day's range. They are read only to find favoriteId
     * values by matching tags against an entry's device id and timestamp. Only onResult clears it,
     * so the initial load appends to whatever is already here.
     */
    List<Reminder> eventPages = new ArrayList();
    /**
     * Makes sure initContent's initial page request happens at most once per fragment instance.
     */
    boolean requested = false;
    /**
     * The 1-based page number of the next request. It is incremented while the server reports more
     * pages and is reset to 1 once a load ends.
     */
    int pageIndex = 1;
    /**
     * Entries of the visible rows that still need a snapshot. The list is rebuilt on each
     * requestVisibleSnapshots call and read by fetchSnapshots.
     */
    List<ScheduleEntry> pendingPreviews = new ArrayList();

    OpenApiHelper openApiCtrl = null;
    List<DeviceEntry2> deviceList = null;
    /**
     * Taken from the store only when the selected day is today. It carries the register, refresh
     * and unregister messages to the service.
     */
    Messenger serviceMessenger = null;
    /**
     * Wraps MessageHandler. It is sent as replyTo so the service's answers (104) reach this
     * fragment's handler.
     */
    Messenger replyMessenger = null;
    /**
     * Per-device records looked up by device id for names, models, groups, SD support, auth key
     * and password.
     */
    ArrayList<SyncRequest> deviceInfoList = null;
    /**
     * Day groups of recordings. They are initially from the store, and MessageHandler replaces
     * only this field, not the stored list.
     */
    List<SortableGroup> dayGroups = null;
    GetEventService eventService = null;
    DeviceManager devManager = null;
    ImageView refreshImage = null;

    // Running snapshot download tasks
    List<com.solsalix.unify.fragment.sdcard.SnapshotTask> runningTasks = new ArrayList();

    /**
     * Called by a finished download. It removes the task from runningTasks and redraws rows so
     * getView picks up the new files. The getActivity check avoids refreshing after the fragment
     * has been detached.
     */
    com.solsalix.unify.fragment.sdcard.SnapshotTask.SnapshotListener taskListener = new com.solsalix.unify.fragment.sdcard.SnapshotTask.SnapshotListener() {
        @Override
        public final void onSnapshotFinished(com.solsalix.unify.fragment.sdcard.SnapshotTask task) {
            try {
                CnvrEventFragment.this.runningTasks.remove(task);
                if (CnvrEventFragment.this.getActivity() != null && CnvrEventFragment.this.eventAdapter != null) {
                    CnvrEventFragment.this.eventAdapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    protected final com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.cnvr_eventlist;
    }

    /**
     * This screen has no toolbar or bottom-bar actions, so these click handlers do nothing.
     */
    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    protected final void onOkClick() {
    }

    @Override
    protected final void onBottomRightClick() {
    }

    @Override
    protected final void onBottomLeftClick() {
    }

    /**
     * The store lookups must come before initContent, which uses deviceList and deviceInfoList.
     * The rest of the setup runs in one try, so any failure leaves a view that is returned but
     * only partly set up.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        this.deviceList = (List)getStore().get("DeviceList");
        this.deviceInfoList = (ArrayList)getStore().get("DeviceInfoFragment");

        File filesDir = getActivity().getFilesDir();
        // The cnvr directory holds previews for stream_type 2 entries. Its sd subdirectory holds
        // per-device snapshot folders.
        this.cnvrDir = (filesDir.getPath() + "/cnvr");
        this.snapshotDir = (filesDir.getPath() + "/cnvr/sd/");
        try
        {
            File cnvrDirFile = new File(this.cnvrDir);
            if (!cnvrDirFile.exists()) {
                // mkdir creates a single level, and its result is not checked.
                cnvrDirFile.mkdir();
            }
            this.refreshImage = ((ImageView)this.contentView.findViewById(R.id.imgRefresh));

            // Date text
            this.dateText = ((TextView)this.contentView.findViewById(R.id.dateText));
            this.eventList = ((ListView)this.contentView.findViewById(R.id.event_list));
            // No divider is drawn, and the list itself takes no item clicks. Rows react only
            // through the click listeners on their preview images.
            this.eventList.setDivider(null);
            this.eventList.setClickable(false);
            // Snapshot requests are made only when scrolling comes to rest, not for each frame of
            // a fling, so each stop sends at most one request per device.
            this.eventList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public final void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    {
                        int first = CnvrEventFragment.this.eventList.getFirstVisiblePosition();
                        int last = CnvrEventFragment.this.eventList.getLastVisiblePosition();
                        CnvrEventFragment.this.requestVisibleSnapshots();
                        Logger.info("CNVREventFragment", "SCROLL_STATE_IDLE", "first = " + String.valueOf(first) + ", last = " + String.valueOf(last));
                    }
                }
                @Override
                public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
            });

            this.initContent();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * The order of steps matters. Shared objects and listeners come first, then the day's
     * recordings are chosen, then the date range is built, and only then is the range requested
     * and the adapter attached. The snapshot pass is deferred until the list can report visible
     * positions.
     */
    private void initContent() {
        this.openApiCtrl = ((OpenApiHelper)getStore().get("OpenApiCtrl"));
        this.photoManager = ((PhotoManager)getStore().get("id_photo_manger"));
        this.dayGroups = ((List<SortableGroup>)getStore().get("id_event_data"));

        // The service singleton whose event list MessageHandler reads after a refresh completes.
        this.eventService = GetEventService.getInstance(getActivity());
        // Created before any message is sent, because both the registration message and the
        // refresh message carry it as replyTo.
        this.replyMessenger = new Messenger(new MessageHandler(this));

        // Register API signal
        this.openApiCtrl.addListener(this);
        this.devManager = ((DeviceManager)getStore().get("devmgr"));
        this.devManager.addListener(this);
        // Runs on every initContent, before any new snapshots are requested for this screen.
        BitmapFileUtils.trimCache(this.snapshotCacheLimit, this.snapshotCacheTrimSize, new File(this.snapshotDir));

        // Get selected records
        for (SortableGroup sg : this.dayGroups)
        {
            if ((sg != null) && (sg.title.equals(this.selectedDate))) {
                this.selectedEvents = sg.entries;
            }
        }

        // Splits yyyyMMdd by position. For example, a selectedDate whose characters are YYYYMMDD
        // gives Y = chars 0–3, M = chars 4–5, D = chars 6–7, joined with slashes.
        String Y = this.selectedDate.substring(0, 4);
        String M = this.selectedDate.substring(4, 6);
        String D = this.selectedDate.substring(6, 8);
        this.formattedDate = (Y + "/" + M + "/" + D);

        // Show the refresh button and connect to the service only for today
        String date = String.valueOf(DateFormat.format("yyyy/MM/dd", new Date()));
        // Both sides use yyyy/MM/dd, so equality means the selected day is the device's current
        // local day.
        boolean today_ = date.equalsIgnoreCase(this.formattedDate);

        if (today_)
        {
            this.serviceMessenger = ((Messenger)getStore().get("id_service_messenger"));
            if ((this.serviceMessenger != null) && (this.replyMessenger != null)) {
                try
                {
                    // Message 1 registers replyMessenger with the service. onDestroy sends message
                    // 2 with the same replyTo. A RemoteException is ignored, which leaves refresh
                    // without a reply path.
                    Message msg = Message.obtain(null, 1);
                    msg.replyTo = this.replyMessenger;
                    this.serviceMessenger.send(msg);
                }
                catch (RemoteException e) { }
            }
            this.refreshImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The progress indicator is closed either by MessageHandler on reply 104 or
                    // right away if sending fails.
                    CnvrEventFragment.this.showProgress("");
                    try
                    {
                        Calendar end = Calendar.getInstance();
                        Calendar now = Calendar.getInstance();
                        // 86400000 ms is 24 × 60 × 60 × 1000, so this is the same moment one day
                        // earlier.
                        long timeInpast = now.getTimeInMillis() - 86400000L;
                        end.setTimeInMillis(now.getTimeInMillis());
                        // The end is today at 23:59:59.999.
                        end.set(Calendar.HOUR_OF_DAY, 23);
                        end.set(Calendar.MINUTE, 59);
                        end.set(Calendar.SECOND, 59);
                        end.set(Calendar.MILLISECOND, 999);
                        now.setTimeInMillis(timeInpast);
                        // The start is yesterday truncated to 00:00:00.000, so the refresh covers
                        // two whole local days.
                        now.set(Calendar.HOUR_OF_DAY, 0);
                        now.set(Calendar.MINUTE, 0);
                        now.set(Calendar.SECOND, 0);
                        now.set(Calendar.MILLISECOND, 0);

                        // Message 5 asks the service to load events between StartTime and EndTime
                        // (both in epoch ms). The service's completion is handled as message 104
                        // in MessageHandler.
                        Message msg = Message.obtain(null, 5);
                        msg.replyTo = replyMessenger;
                        Bundle data = new Bundle();
                        data.putLong("StartTime", now.getTimeInMillis());
                        data.putLong("EndTime", end.getTimeInMillis());
                        msg.setData(data);
                        serviceMessenger.send(msg);
                    }
                    catch (Exception e) {
                        CnvrEventFragment.this.dismissProgress();
                    }
                }
            });
        }
        else {
            // Past days get no refresh button and no service registration.
            this.refreshImage.setVisibility(View.GONE);
        }

        // Set start calendar
        this.startCalendar = Calendar.getInstance();
        // clear() resets every field, so only the year, month, day and zero time set below remain.
        // MONTH is zero-based, which is why one is subtracted from the parsed month.
        this.startCalendar.clear();
        this.startCalendar.set(Calendar.YEAR, Integer.valueOf(Y).intValue());
        this.startCalendar.set(Calendar.MONTH, Integer.valueOf(M).intValue() - 1);
        this.startCalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(D).intValue());
        this.startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        this.startCalendar.set(Calendar.MINUTE, 0);
        this.startCalendar.set(Calendar.SECOND, 0);
        this.startCalendar.set(Calendar.MILLISECOND, 0);

        // Set end calendar
        this.endCalendar = Calendar.getInstance();
        // The end bound is the last millisecond of the same day, so the request covers the whole
        // selected day inclusive.
        this.endCalendar.clear();
        this.endCalendar.set(Calendar.YEAR, Integer.valueOf(Y).intValue());
        this.endCalendar.set(Calendar.MONTH, Integer.valueOf(M).intValue() - 1);
        this.endCalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(D).intValue());
        this.endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        this.endCalendar.set(Calendar.MINUTE, 59);
        this.endCalendar.set(Calendar.SECOND, 59);
        this.endCalendar.set(Calendar.MILLISECOND, 999);

        // Show date text
        this.dateText.setText(this.formattedDate);

        // Request event data
        if (!this.requested) {
            this.requested = true;
            // Requests page 1 with request id 1602. onEvent recognizes that id and keeps
            // requesting further pages with the same range.
            this.openApiCtrl.requestEventList(Long.valueOf(this.startCalendar.getTimeInMillis()), Long.valueOf(this.endCalendar.getTimeInMillis()), Integer.valueOf(this.pageIndex), Integer.valueOf(1602));
        }

        // A 60-pixel blank header gives top spacing. It shifts every ListView position by one,
        // which requestVisibleSnapshots corrects for.
        TextView headerView = new TextView(this.contentView.getContext());
        headerView.setHeight(60);
        this.eventList.addHeaderView(headerView);
        this.eventAdapter = new EventAdapter(this.selectedEvents);
        this.eventList.setAdapter(this.eventAdapter);

        // Request snapshot
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                CnvrEventFragment.this.requestVisibleSnapshots();
            }
        }, 200L);
    }

    /**
     * Converts the visible ListView positions into indexes of selectedEvents and gathers each
     * visible row's type 22 entries that lack stream_type 2. It then keeps only entries whose
     * device is known, supports SD and is active, and hands them to fetchSnapshots.
     */
    protected final void requestVisibleSnapshots() {
        int first = this.eventList.getFirstVisiblePosition();
        int last = this.eventList.getLastVisiblePosition();
        // With the header, position 0 is the header itself. For example, visible positions 0 to 5
        // become data rows 0 to 4, and positions 3 to 8 become rows 2 to 7.
        if (this.eventList.getHeaderViewsCount() > 0)
        {
            if (first > 0) {
                first--;
            }
            if (last > 0) {
                last--;
            }
        }
        this.pendingPreviews.clear();
        Logger.debug("CNVREventFragment", "checkSdPreview", "start");

        // If the first visible index is past the data, nothing is collected. fetchSnapshots is
        // still called, and with an empty list it does nothing.
        if (first < this.selectedEvents.size())
        {
            // Clamps the last index so that a partly filled screen, or the header offset, cannot
            // read past the end of the list.
            if (last >= this.selectedEvents.size()) {
                last = this.selectedEvents.size() - 1;
            }
            for (int pos = first; pos <= last; pos++)
            {
                Recording entry = this.selectedEvents.get(pos);
                if (entry.parts != null)
                {
                    for (ScheduleEntry se : entry.parts)
                    {
                        // Only type 22 entries qualify, and those with stream_type 2 are excluded
                        // because their previews are read from cnvrDir instead of being fetched.
                        if ((se.setting.type.equals(Integer.valueOf(22))) && (!isSdStream(se))) {
                            this.pendingPreviews.add(se);
                        }
                    }
                }
            }
        }
        Logger.info("CNVREventFragment", "checkSdPreview", "list size = " + this.pendingPreviews.size());
        for (int i = 0; i < this.pendingPreviews.size(); i++)
        {
            ScheduleEntry se = this.pendingPreviews.get(i);
            SyncRequest sr = DeviceHelper.findDeviceById(this.deviceInfoList, se.solsalixId);
            if ((sr == null) || (!sr.sdSupported) || (!DeviceHelper.isStatusActive(sr, this.deviceList))) {
                // The post-decrement keeps the loop on the same index after a removal, so the
                // entry that slid into this slot is checked too.
                this.pendingPreviews.remove(i--);
            }
        }
        fetchSnapshots();
    }

    /**
     * Groups pending entries by device id into one time range per device, in seconds, covering
     * only entries whose snapshot file is not already cached. It then sends one snapshot-list
     * request per device. The replies arrive in onDeviceResponse.
     */
    private void fetchSnapshots() {
        // This map uses the inner SnapshotTask range holder, not the download task of the same
        // name held in runningTasks.
        Map<String, SnapshotTask> taskMap = new HashMap();
        long ts;
        for (int i = 0; i < this.pendingPreviews.size(); i++)
        {
            ScheduleEntry se = this.pendingPreviews.get(i);
            String sid = se.solsalixId;
            SnapshotTask task = taskMap.get(sid);
            // Timestamps are in milliseconds, while cached snapshot files are named by whole
            // seconds. For example, 1000500 ms maps to "1000.jpg".
            ts = se.timestamp.longValue() / 1000L;
            String path = this.snapshotDir + sid + "/" + ts + ".jpg";
            if (!new File(path).exists())
            {
                if (task == null) {
                    task = new SnapshotTask();
                }
                // A startTime of 0 means unset, so the first timestamp always sets it. After that
                // the range widens to the minimum and maximum timestamps.
                if ((task.startTime == 0L) || (ts < task.startTime)) {
                    task.startTime = ts;
                }
                if (ts > task.endTime) {
                    task.endTime = ts;
                }
                taskMap.put(sid, task);
            }
        }
        Logger.info("CNVREventFragment", "getSnapshotTasks", "task size = " + taskMap.size());
        // Running downloads are cancelled only when new requests are about to go out. If every
        // visible snapshot is already cached, downloads in progress keep running.
        if (taskMap.size() > 0) {
            cancelSnapshotTasks();
        }
        for (Map.Entry<String, SnapshotTask> e : taskMap.entrySet())
        {
            String solsalixId = (String)e.getKey();
            SnapshotTask task = (SnapshotTask)e.getValue();
            String mac = DeviceHelper.findValueByKey(this.deviceList, solsalixId);
            SyncRequest sr = DeviceHelper.findDeviceById(this.deviceInfoList, solsalixId);
            // A device without an info record is opened with an empty auth key.
            String pwd = sr == null ? "" : sr.authKey;
            DeviceSession sess = this.devManager.getDevice(mac, pwd);

            // Request at least a 15 second range
            if (task.endTime - task.startTime < 15L) {
                task.startTime = (task.endTime - 15L);
            }
            sess.sdListSnapshot(mac, task.startTime, task.endTime);
        }
    }

    // Cancel snapshot tasks
    private void cancelSnapshotTasks() {
        for (com.solsalix.unify.fragment.sdcard.SnapshotTask task : this.runningTasks) {
            task.cancel(true);
        }
        this.runningTasks.clear();
    }

    /**
     * Undoes initContent's registrations so this fragment no longer receives API, device or
     * service callbacks. The messenger is read again from the store because the field is set only
     * for today. Message 2 is sent whenever both messengers exist, whichever day is shown.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregister API signal
        if (this.openApiCtrl != null) {
            this.openApiCtrl.removeListener(this);
        }
        // Unregister device listener
        if (this.devManager != null) {
            this.devManager.removeListener(this);
        }
        // Disconnect service
        this.serviceMessenger = ((Messenger)this.getStore().get("id_service_messenger"));
        if ((this.serviceMessenger != null) && (this.replyMessenger != null))
        {
            try
            {
                Message msg = Message.obtain(null, 2);
                msg.replyTo = this.replyMessenger;
                this.serviceMessenger.send(msg);
            }
            catch (RemoteException e) { }
        }
    }

    /**
     * Only responses whose own requestId is 1602 are used, and the callback's requestId argument
     * is ignored. Each page is appended to eventPages. While hasMore is set, the next page is
     * requested for the same range. For example, three pages lead to requests for pages 1, 2 and
     * 3, and after the third the index returns to 1 and the rows are redrawn.
     */
    @Override
    public final void onEvent(int requestId, Object data)
    {
        ApiResponse response = (ApiResponse)data;
        if (response != null)
        {
            if (response.requestId.intValue() == 1602)
            {
                ReminderList list = (ReminderList)response.data;
                if (list != null)
                {
                    for (Reminder data2 : list.items) {
                        this.eventPages.add(data2);
                    }
                    if (list.hasMore)
                    {
                        this.pageIndex += 1;
                        this.openApiCtrl.requestEventList(Long.valueOf(this.startCalendar.getTimeInMillis()),
                                           Long.valueOf(this.endCalendar.getTimeInMillis()), Integer.valueOf(this.pageIndex), Integer.valueOf(1602));
                    }
                    else
                    {
                        this.pageIndex = 1;
                        this.eventAdapter.notifyDataSetChanged();
                        dismissProgress();
                    }
                }
                else
                {
                    // A missing page body ends the load in the same way as a final page.
                    this.pageIndex = 1;
                    this.eventAdapter.notifyDataSetChanged();
                    dismissProgress();
                }
            }
        }
        else
        {
            // A null response also ends the load and closes progress, but the rows are not
            // redrawn.
            this.pageIndex = 1;
            dismissProgress();
        }
    }

    /**
     * Child fragments such as CnvrPlayClipFragment report back through this callback, since this
     * fragment is set as their callback. A "FragmentDestroy" string discards all pages and reloads
     * them from page 1, so favorite marks reflect changes made in the child. Any other result is
     * ignored.
     */
    @Override
    public final void onResult(Fragment fragment, Object resultData)
    {
        try
        {
            boolean needUpdate = false;
            if (resultData != null)
            {
                String action;
                if ((resultData instanceof String))
                {
                    action = (String)resultData;
                    if (action.equals("FragmentDestroy")) {
                        needUpdate = true;
                    }
                }
            }
            if (needUpdate)
            {
                showProgress("");
                this.eventPages.clear();
                this.pageIndex = 1;
                this.openApiCtrl.requestEventList(Long.valueOf(this.startCalendar.getTimeInMillis()),
                                   Long.valueOf(this.endCalendar.getTimeInMillis()), Integer.valueOf(this.pageIndex), Integer.valueOf(1602));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Returns the first entry of type 22, or else the first entry of the list
    private static ScheduleEntry findPreviewEvent(List<ScheduleEntry> entryList) {
        ScheduleEntry firstEntry = null;
        try
        {
            int pos = 0;
            for (ScheduleEntry se : entryList)
            {
                if (pos == 0)
                {
                    firstEntry = se;
                }
                pos++;
                if (se.setting.type.equals(Integer.valueOf(22))) {
                    return se;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return firstEntry;
    }

    // True if the entry's JSON has stream_type 2
    private static boolean isSdStream(ScheduleEntry se) {
        boolean isSd = false;
        if ((null != se) && (null != se.setting))
        {
            String jsonStr = se.setting.json;
            try
            {
                HashMap<String, Object> json = (HashMap)JsonConverter.fromJson(jsonStr);
                if ((null != json) && (json.size() > 0))
                {
                    Integer streamType = (Integer)json.get("stream_type");
                    if ((null != streamType) && (streamType.intValue() == 2)) {
                        isSd = true;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return isSd;
    }

    /**
     * Looks up the device record by id and asks DeviceHelper whether its status is active against
     * deviceList.
     */
    protected final boolean isDeviceOnline(String solsalixId)
    {
        return DeviceHelper.isStatusActive(DeviceHelper.findDeviceById(this.deviceInfoList, solsalixId), this.deviceList);
    }

    /**
     * Handles only successful data replies (code 0) to the "sd_list_snapshot" command sent by
     * fetchSnapshots. Each reply becomes a file list for one device, and a download task for that
     * list runs on the shared thread-pool executor, so downloads for several devices can run at
     * once. The task is tracked in runningTasks so the next round can cancel it.
     */
    @Override
    public final void onDeviceResponse(DeviceSession s, String mac, DeviceSession.EventType eventType, Object data, boolean fromLocal) {
        try
        {
            if (eventType == DeviceSession.EventType.TYPE_DATA_RSP)
            {
                Logger.info("CNVREventFragment", "onDevRsp", "Rsp = " + data);
                if ((data instanceof HashMap))
                {
                    Map<String, Object> map = (HashMap)data;
                    Object command = map.get("command");
                    if (command != null)
                    {
                        Integer errCode = (Integer)map.get("code");
                        if ((errCode != null) && (errCode.intValue() == 0) && (((String)command).equals("sd_list_snapshot")))
                        {
                            String path = "metadata.data";
                            // The reply is expected to carry a map at metadata.data with
                            // solsalix_id, base_path and a list of file names.
                            Map<String, Object> record = (HashMap)DeviceHelper.getNestedValue((HashMap)map, path);
                            String solsalixId = (String)record.get("solsalix_id");
                            String basePath = (String)record.get("base_path");
                            ArrayList<String> imgs = (ArrayList)record.get("list");
                            List<SdFileList> files = new ArrayList();
                            SdFileList screenshot = new SdFileList();
                            screenshot.deviceId = solsalixId;
                            // The SdFileList deviceName field is filled with the reply's base_path
                            // here.
                            screenshot.deviceName = basePath;
                            screenshot.fileNames = imgs;
                            // EventParser.addEntry decides whether the reply contributes an entry.
                            // Only a non-empty result starts a download.
                            EventParser.addEntry(files, screenshot);
                            if (files.size() > 0)
                            {
                                SyncRequest sr = DeviceHelper.findDeviceById(this.deviceInfoList, solsalixId);
                                com.solsalix.unify.fragment.sdcard.SnapshotTask task = new com.solsalix.unify.fragment.sdcard.SnapshotTask(getActivity());
                                task.password = sr.password;
                                task.listener = this.taskListener;
                                // The task gets the device's password and the shared listener,
                                // which removes it from runningTasks and redraws the rows on
                                // completion.
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new List[] { files });
                                this.runningTasks.add(task);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the clip player for one entry. It passes the favorite flag, the date, a display name
     * and the event text as arguments, and passes the device record and the stream_type 2 flag as
     * fields.
     */
    private final class PlayClipClickListener implements View.OnClickListener
    {
        String eventText = "";
        ScheduleEntry event = null;

        public PlayClipClickListener(String eventText, ScheduleEntry event)
        {
            this.eventText = eventText;
            this.event = event;
        }
        @Override
        public final void onClick(View v)
        {
            SyncRequest sr = DeviceHelper.findDeviceById(CnvrEventFragment.this.deviceInfoList, this.event.solsalixId);
            CnvrPlayClipFragment f = new CnvrPlayClipFragment();
            Bundle b = new Bundle();

            // 設定剪輯影片是否為我的最愛
            Integer id = null;
            // The break leaves only the inner loop, so a match in a later page overwrites one
            // found in an earlier page. A tag matches by device id plus either its own timestamp
            // or the page's time.
            for (Reminder r : CnvrEventFragment.this.eventPages)
            {
                if (r.tags != null) {
                    for (ScheduleEntry temp : r.tags) {
                        if ((temp.solsalixId.equals(this.event.solsalixId)) && ((temp.timestamp.equals(this.event.timestamp)) || (r.time.equals(this.event.timestamp)))) {
                            id = temp.favoriteId;
                            break;
                        }
                    }
                }
            }
            // True only when a matching tag carried a non-null favoriteId.
            b.putBoolean("Favorite", id != null);// Is favorite

            // 設定剪輯影片日期
            b.putString("Date", CnvrEventFragment.this.formattedDate);
            // 設定剪輯影片名稱
            String name = this.event.setting.name;
            // The name falls back from the entry's setting name, to the device name, to an empty
            // string.
            if ((name != null) && (name.length() > 0)) {
                b.putString("Name", name);
            }
            else if (sr != null) {
                b.putString("Name", sr.name);
            }
            else {
                b.putString("Name", "");
            }
            if (this.eventText != null) {
                b.putString("Event", this.eventText);
            }

            // 設定剪輯影片裝置資訊
            CnvrEventFragment.this.selectedEvent = this.event;
            CnvrEventFragment.this.getStore().put("id_action_data", CnvrEventFragment.this.selectedEvent);
            // Entries with stream_type 2 are played in NVR mode.
            f.useNvr = isSdStream(this.event);
            f.clipInfo = sr;
            f.setArguments(b);
            // Setting this fragment as callback is what routes the child's "FragmentDestroy"
            // result to onResult, which reloads the pages.
            f.callback = CnvrEventFragment.this;
            CnvrEventFragment.this.addFragment(f, "CNVRPlayClipFragment");// Add fragment
        }
    }

    // Snapshot time range of one device, in seconds
    public final class SnapshotTask
    {
        public long startTime = 0L;
        public long endTime = 0L;
        public SnapshotTask() {}
    }

    /**
     * Keeps a reference to the list it is given rather than a copy. notifyDataSetChanged therefore
     * shows changes made to that list object, but not a replacement of the field.
     */
    final class EventAdapter extends BaseAdapter
    {
        List<Recording> items;

        public EventAdapter(List<Recording> objects)
        {
            this.items = objects;
        }

        @Override
        public final int getCount()
        {
            return this.items.size();
        }

        @Override
        public final Object getItem(int position)
        {
            return this.items.get(position);
        }

        @Override
        public final long getItemId(int position)
        {
            return position;
        }

        /**
         * Each row has a time header and a content container. The container is rebuilt with one
         * trigger layout and then one content layout per remaining entry. Layouts are cached on
         * the row's GroupViewHolder and reused when the row is recycled. Bitmaps are read from
         * disk synchronously, while device icons load through PhotoManager callbacks.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            View result = convertView;
            try
            {
                Recording myEvent = this.items.get(position);
                LayoutInflater mInflater = LayoutInflater.from(CnvrEventFragment.this.getActivity());

                // A fresh holder is created, then replaced by the tagged one when a recycled view
                // is passed in. Only new views get their basic views looked up and stored.
                GroupViewHolder holder = new GroupViewHolder();
                if (convertView != null) {
                    holder = (GroupViewHolder)convertView.getTag();
                }
                else
                {
                    convertView = mInflater.inflate(R.layout.cnvr_eventitem, null);
                    result = convertView;
                    holder.icon = ((ImageView)convertView.findViewById(R.id.deviceImage));// Machine icon
                    holder.contentLayout = ((LinearLayout)convertView.findViewById(R.id.event));
                    holder.titleText = ((TextView)convertView.findViewById(R.id.timeText));// Show time
                    convertView.setTag(holder);
                }
                if (holder != null)
                {
                    // An unknown device gets a blank record with state "0", so the name, model and
                    // group lookups below still have an object to read.
                    SyncRequest sr = DeviceHelper.findDeviceById(CnvrEventFragment.this.deviceInfoList, myEvent.solsalixId);
                    if (sr == null)
                    {
                        sr = new SyncRequest();
                        sr.state = "0";
                    }
                    int kind = DialogHelper.getCategoryKind(sr.model);
                    Long startTime = myEvent.timestamp;

                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(startTime.longValue());

                    // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, so 9:05:07
                    // shows as "09:05:07".
                    String text = String.format("%02d:%02d:%02d", new Object[] { Integer.valueOf(cal.get(11)), Integer.valueOf(cal.get(12)), Integer.valueOf(cal.get(13)) });
                    holder.titleText.setText(text);

                    Condition c = myEvent.owner;
                    Group g = null;
                    if (c != null)
                    {
                        ItemKey itemKey = (ItemKey)c.itemKey;
                        int Uid = itemKey.getUid();
                        int Type = itemKey.getType();
                        itemKey.getIdx().intValue();
                        List<Group> gList = sr.groups;
                        if (gList != null)
                        {
                            int j = 0;
                            // For MULTI_CHANNEL models the group at index 0 is skipped. A group
                            // matches when its policyIds contain the key's type and its order
                            // equals the key's uid.
                            if (DialogHelper.getCategoryKind(sr.model) == AppConstants.CategoryKind.MULTI_CHANNEL) {
                                j = 1;
                            }
                            while (j < gList.size())
                            {
                                Group grp = gList.get(j);
                                if ((grp.policyIds.contains(Type)) && (grp.order.equals(Uid)))
                                {
                                    g = grp;
                                    break;
                                }
                                j++;
                            }
                        }
                    }
                    final ImageView img = holder.icon;
                    final SyncRequest fSr = sr;

                    if (g != null) {
                        PhotoManager pm = (PhotoManager)CnvrEventFragment.this.getStore().get("id_photo_manger");
                        final Group tmp = g;
                        String index = DeviceUtils.getDeviceProperty(fSr, "photo_index");
                        // A group with order above 0 uses the photo key stored for that channel
                        // index in the device infos. Order 0 uses the device-wide "photo_index"
                        // property.
                        if (tmp.order.intValue() > 0)
                        {
                            List<DeviceInfo> info = DeviceUtils.getDeviceInfos(fSr);
                            index = DeviceUtils.getPhotoKeyAt(info, tmp.order.intValue());
                            if (info != null) {
                                info.clear();
                            }
                        }
                        pm.fetchBitmap(index, new PhotoManager.BitmapCallback() {
                            @Override
                            public final void onLoaded(Bitmap bmp, String deviceId) {
                                img.setImageBitmap(BitmapUtils.roundCorners(bmp));
                            }
                            @Override
                            public final void onFailed(String deviceId) {
                                // If the photo fails to load, the default icon is chosen by the
                                // group's name.
                                img.setImageBitmap(BitmapFileUtils.makeRoundBitmap(BitmapFactory.decodeResource(CnvrEventFragment.this.getResources(), DeviceUtils.getDeviceIconRes(tmp.name))));
                            }
                        });
                    }
                    else
                    {
                        PhotoManager pm = (PhotoManager) getStore().get("id_photo_manger");
                        String index = DeviceUtils.getDeviceProperty(fSr, "photo_index");
                        pm.fetchBitmap(index, new PhotoManager.BitmapCallback() {
                            @Override
                            public final void onLoaded(Bitmap bmp, String deviceId) {
                                img.setImageBitmap(BitmapUtils.roundCorners(bmp));
                            }
                            @Override
                            public final void onFailed(String deviceId) {
                                // Without a matched group, a failed photo falls back to an icon
                                // chosen by the device model.
                                Bitmap defaultBtm = BitmapFactory.decodeResource(CnvrEventFragment.this.getResources(), DeviceUtils.getDeviceIconRes(fSr.model));
                                img.setImageBitmap(BitmapFileUtils.makeRoundBitmap(defaultBtm));
                            }
                        });
                    }
                    ScheduleEntry trigger = null;
                    CnvrEventFragment.this.selectedTrigger = g;
                    List<ScheduleEntry> items = new ArrayList();
                    boolean hasTrigger = false;
                    // The first entry from the recording's own device becomes the trigger and is
                    // moved to the front, while the others keep their order. For example, parts
                    // [B1, A1, B2, A2] of a recording from device A become [A1, B1, B2, A2].
                    if (myEvent.parts != null)
                    {
                        for (ScheduleEntry e : myEvent.parts)
                        {
                            if (!hasTrigger)
                            {
                                if (!e.solsalixId.equals(myEvent.solsalixId))
                                {
                                    items.add(e);
                                }
                                else
                                {
                                    trigger = e;
                                    hasTrigger = true;
                                }
                            }
                            else {
                                items.add(e);
                            }
                        }
                    }
                    if (trigger != null) {
                        items.add(0, trigger);
                    }
                    // Get trigger event
                    RelativeLayout temp;
                    // The trigger layout is inflated once per holder and reused on later binds.
                    if (holder.itemLayout == null) {
                        temp = (RelativeLayout)mInflater.inflate(R.layout.cnvr_eventitem_trigger, null);
                        holder.itemLayout = temp;
                    }
                    else {
                        temp = holder.itemLayout;
                    }
                    TextView deviceName = (TextView)temp.findViewById(R.id.devicename);
                    ImageView eventIcon = (ImageView)temp.findViewById(R.id.eventIcon);
                    ImageView split = (ImageView)temp.findViewById(R.id.splitter);
                    RelativeLayout action = (RelativeLayout)temp.findViewById(R.id.AllAactionLayout);
                    final View useless = temp.findViewById(R.id.useless);
                    final ImageView preview = (ImageView)temp.findViewById(R.id.preview);
                    TextView status = (TextView)temp.findViewById(R.id.event_status);

                    // 顯示trigger我的最愛
                    ImageView favIcon = (ImageView)temp.findViewById(R.id.favIcon);
                    // 利用trigger顯示預覽圖
                    RelativeLayout eventPicLayout = (RelativeLayout)temp.findViewById(R.id.event_pic_layout);
                    LinearLayout actionLayout = (LinearLayout)temp.findViewById(R.id.actionLayout);
                    ImageView actionIcon = (ImageView)temp.findViewById(R.id.actionIcon);
                    TextView actionStatus = (TextView)temp.findViewById(R.id.actionStatus);

                    // set trigger device name
                    String triggerName;
                    // Channel 0 and unmatched rows use the condition's name, falling back to the
                    // device name. A channel above 0 uses the per-channel name from the device
                    // infos, falling back to the group name when that is empty.
                    if (g != null)
                    {
                        if (g.order.intValue() == 0)
                        {
                            triggerName = sr.name;
                            if (c != null)
                            {
                                String tmpName = c.name;
                                if ((tmpName != null) && (tmpName.length() > 0)) {
                                    triggerName = tmpName;
                                }
                            }
                        }
                        else
                        {
                            String tmpName = g.name;
                            List<DeviceInfo> info = DeviceUtils.getDeviceInfos(sr);
                            tmpName = DeviceUtils.getNameAt(info, g.order.intValue());
                            if (tmpName.length() <= 0) {
                                tmpName = g.name;
                            }
                            triggerName = tmpName;
                            if (info != null) {
                                info.clear();
                            }
                        }
                    }
                    else
                    {
                        triggerName = sr.name;
                        if (c != null)
                        {
                            String tmpName = c.name;
                            if ((tmpName != null) && (tmpName.length() > 0)) {
                                triggerName = tmpName;
                            }
                        }
                    }
                    deviceName.setText(triggerName);

                    String eventName = myEvent.eventCode != null ? DeviceUtils.getEventName(myEvent.eventCode.intValue()) : "";

                    // This text combines the trigger name and the event name. Every preview click
                    // listener in the row receives it, passed on as the "Event" argument.
                    final String eventText = String.format(CnvrEventFragment.this.getString(R.string.cnvr_got_event), triggerName, eventName);

                    Integer Ie = myEvent.eventCode;

                    // custom procedure to set event icon base on different event id
                    if (Ie != null) {
                        int resource = DeviceUtils.getEventIconRes(Ie.intValue());
                        if (resource > 0) {
                            Drawable image = CnvrEventFragment.this.getResources().getDrawable(resource);
                            eventIcon.setImageDrawable(image);
                        }
                        else {
                            eventIcon.setImageDrawable(null);
                        }
                        // custom procedure to set status text base on different event id
                        switch (Ie.intValue())
                        {
                            default:
                                status.setText(CnvrEventFragment.this.getResources().getString(R.string.timeline_detect));
                                break;
                            case 256:
                            case 257:
                            case 258:
                            case 259:
                                status.setText(CnvrEventFragment.this.getResources().getString(R.string.timeline_detect));
                                break;
                            case 512:
                            case 513:
                            case 514:
                            case 515:
                                status.setText(CnvrEventFragment.this.getResources().getString(R.string.timeline_detect));
                                break;
                            case 1280:
                            case 1289:
                            case 1538:
                            case 1539:
                            case 1548:
                                status.setText(CnvrEventFragment.this.getResources().getString(R.string.timeline_detect));
                                break;
                            case 1287:
                            case 1288:
                                status.setText(CnvrEventFragment.this.getResources().getString(R.string.timeline_detect));
                                break;
                            case 1544:
                            case 1547:
                                status.setText(CnvrEventFragment.this.getResources().getString(R.string.timeline_detect));
                                break;
                            case 1552:
                                status.setText(CnvrEventFragment.this.getString(R.string.cnvr_open));
                                break;
                            case 1553:
                                status.setText(CnvrEventFragment.this.getString(R.string.cnvr_close));
                                break;
                        }
                    }
                    else
                    {
                        // A recording without an event code gets the offline icon and an empty
                        // status.
                        Drawable image = CnvrEventFragment.this.getResources().getDrawable(R.drawable.event_offline);
                        eventIcon.setImageDrawable(image);
                        status.setText("");
                    }
                    if (trigger != null)
                    {
                        split.setVisibility(View.VISIBLE);
                        action.setVisibility(View.VISIBLE);
                        useless.setVisibility(View.GONE);

                        // show trigger我的最愛icon
                        Integer id = null;
                        // The labeled break stops at the first match across all pages. The clip
                        // click listener instead lets later pages overwrite.
                        search:
                        for (Reminder r : CnvrEventFragment.this.eventPages) {
                            if (r.tags != null) {
                                for (ScheduleEntry tag : r.tags) {
                                    if ((tag.solsalixId.equals(myEvent.solsalixId)) && ((tag.timestamp.equals(myEvent.timestamp)) || (r.time.equals(myEvent.timestamp))))
                                    {
                                        id = tag.favoriteId;
                                        break search;
                                    }
                                }
                            }
                        }
                        if (id != null)
                        {
                            favIcon.setVisibility(View.VISIBLE);// is favorite
                            // The favoriteId is written onto the trigger entry itself, which is
                            // the same object held in the recording's parts.
                            items.get(0).favoriteId = id;
                        }
                        else
                        {
                            favIcon.setVisibility(View.GONE);
                        }

                        if (myEvent.parts != null) {
                            final ScheduleEntry entry;
                            // The check reduces to: type 22, and either stream_type 2 or an active
                            // device. Only then is a picture shown; otherwise an action icon and
                            // on/off state are shown.
                            if (   (items.get(0).setting.type.intValue() == 22) && (     (isSdStream(items.get(0))) || ((!isSdStream(items.get(0))) && (isDeviceOnline(items.get(0).solsalixId)))))
                            {
                                entry = items.get(0);
                                eventPicLayout.setVisibility(View.VISIBLE);
                                actionLayout.setVisibility(View.GONE);
                                Bitmap trgPreview;
                                if (isSdStream(entry))
                                {
                                    // stream_type 2 previews are named with the full millisecond
                                    // timestamp, unlike the seconds used in snapshotDir.
                                    String path = CnvrEventFragment.this.cnvrDir + "/" + entry.solsalixId + "_" + entry.timestamp + ".jpg";
                                    Bitmap btm = null;
                                    if ((path.length() > 0) && (new File(path).exists())) {
                                        btm = BitmapFactory.decodeFile(path);
                                    }
                                    trgPreview = btm;
                                }
                                else
                                {
                                    Bitmap bitmap = null;
                                    String tmpDir = CnvrEventFragment.this.snapshotDir + entry.solsalixId + "/";
                                    long ts = entry.timestamp.longValue() / 1000L;
                                    String tmpPath = tmpDir + ts + ".jpg";
                                    if (tmpPath.length() > 0)
                                    {
                                        if (new File(tmpPath).exists()) {
                                            bitmap = BitmapFactory.decodeFile(tmpPath);
                                        } else {
                                            // When the exact-second file is absent,
                                            // DeviceUtils.findSnapshotFile is asked about the same
                                            // directory and seconds, and a file it returns is
                                            // decoded.
                                            File tempFile = DeviceUtils.findSnapshotFile(new File(tmpDir), entry.timestamp.longValue() / 1000L);
                                            if ((tempFile != null) && (tempFile.exists())) {
                                                bitmap = BitmapFactory.decodeFile(tempFile.getPath());
                                            }
                                        }
                                    }
                                    trgPreview = bitmap;
                                }
                                if (trgPreview != null) {
                                    preview.setImageBitmap(trgPreview);
                                }
                                else {
                                    preview.setImageResource(R.drawable.cloud_timeline_event_cell_default);
                                }
                                // items still holds the trigger at index 0 here, and the check
                                // above made it type 22, so findPreviewEvent returns the trigger
                                // itself.
                                preview.setOnClickListener(new PlayClipClickListener(eventText, findPreviewEvent(items)));
                            }
                            else
                            {
                                eventPicLayout.setVisibility(View.GONE);
                                actionLayout.setVisibility(View.VISIBLE);
                                entry = items.get(0);
                                // The action icon comes from the setting type mapped through the
                                // feature config. The JSON "value" decides the text: 0 or less
                                // shows off, otherwise on. A missing value or empty JSON shows on.
                                int iconRes = DeviceUtils.getEventIconRes(DeviceUtils.getActionType(items.get(0).setting.type.intValue(), LiteConfig.getFeatureConfig()));
                                actionIcon.setImageResource(iconRes);
                                Setting s = entry.setting;
                                HashMap<String, Object> json = (HashMap)JsonConverter.fromJson(s.json);
                                if ((json != null) && (!json.isEmpty()))
                                {
                                    Integer v = (Integer)json.get("value");
                                    if ((v != null) && (v.intValue() <= 0)) {
                                        actionStatus.setText(CnvrEventFragment.this.getString(R.string.cnvr_off));
                                    } else {
                                        actionStatus.setText(CnvrEventFragment.this.getString(R.string.cnvr_on));
                                    }
                                }
                                else
                                {
                                    actionStatus.setText(CnvrEventFragment.this.getString(R.string.cnvr_on));
                                }
                            }
                        }
                        else
                        {
                            String path = CnvrEventFragment.this.cnvrDir + "/" + myEvent.solsalixId + "_" + myEvent.timestamp + ".jpg";
                            Bitmap btm = null;
                            if ((path.length() > 0) && (new File(path).exists())) {
                                btm = BitmapFactory.decodeFile(path);
                            }
                            if (btm != null) {
                                preview.setImageBitmap(btm);
                            }
                        }
                        // The trigger is removed so the loop below renders only the remaining
                        // entries.
                        items.remove(0);
                    }
                    else
                    {
                        split.setVisibility(View.GONE);
                        // INVISIBLE, unlike GONE, keeps the action area's space in the layout for
                        // rows without a trigger.
                        action.setVisibility(View.INVISIBLE);
                        useless.setVisibility(View.GONE);
                    }
                    // Cached content layouts are first all hidden. Each one used again is made
                    // visible, so leftovers from a previous binding with more entries stay hidden.
                    boolean created = false;
                    List<RelativeLayout> viewItems;
                    if (holder.itemLayouts == null)
                    {
                        created = true;
                        viewItems = new ArrayList();
                        holder.itemLayouts = viewItems;
                    }
                    else {
                        viewItems = holder.itemLayouts;
                    }
                    if (!created) {
                        for (RelativeLayout v : viewItems) {
                            v.setVisibility(View.GONE);
                        }
                    }
                    for (int index = 0; index < items.size(); index++)
                    {
                        ScheduleEntry entry = items.get(index);
                        // Entries from the recording's own device are skipped for SINGLE_DEVICE
                        // models, and setting type 768 is always skipped. Entries with no setting
                        // pass this filter.
                        if (     ((!entry.solsalixId.equals(myEvent.solsalixId)) || (kind != AppConstants.CategoryKind.SINGLE_DEVICE)) && ( entry.setting == null || (!entry.setting.type.equals(Integer.valueOf(768)))))
                        {
                            // Layouts are reused by index. When the index reaches the cached
                            // count, a new one is inflated and appended afterwards.
                            if (index >= viewItems.size())
                            {
                                created = true;
                                temp = (RelativeLayout)mInflater.inflate(R.layout.cnvr_eventitem_content, null);
                            }
                            else
                            {
                                temp = viewItems.get(index);
                            }
                            final TextView deviceName2 = (TextView)temp.findViewById(R.id.devicename);
                            final RelativeLayout eventPicLayout2 = (RelativeLayout)temp.findViewById(R.id.event_pic_layout);
                            final LinearLayout actionLayout2 = (LinearLayout)temp.findViewById(R.id.actionLayout);
                            final ImageView preview2 = (ImageView)temp.findViewById(R.id.preview);
                            final ImageView deviceIcon = (ImageView)temp.findViewById(R.id.deviceIcon);
                            final ImageView favIcon2 = (ImageView)temp.findViewById(R.id.favIcon);
                            Group entryGroup = null;
                            final SyncRequest sr2 = DeviceHelper.findDeviceById(CnvrEventFragment.this.deviceInfoList, entry.solsalixId);
                            if (entry.setting != null)
                            {
                                Setting s = entry.setting;
                                int cid2 = s.channel;
                                int typ = s.type;
                                s.index.intValue();
                                if (sr2 != null)
                                {
                                    List<Group> groupList = sr2.groups;
                                    if (groupList != null) {
                                        // The search starts at index 1, so group 0 is never
                                        // matched. A group matches when its deviceIds contain the
                                        // setting type and its order equals the setting channel.
                                        for (int j = 1; j < groupList.size(); j++)
                                        {
                                            Group gInfo = groupList.get(j);
                                            if ((gInfo.deviceIds.contains(typ)) && (gInfo.order.equals(cid2)))
                                            {
                                                entryGroup = gInfo;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            if (entryGroup != null)
                            {
                                PhotoManager pm = (PhotoManager) getStore().get("id_photo_manger");
                                final Group tmp = entryGroup;
                                final ImageView img2 = deviceIcon;
                                String photoKey = DeviceUtils.getDeviceProperty(sr2, "photo_index");
                                if (tmp.order.intValue() > 0)
                                {
                                    List<DeviceInfo> info = DeviceUtils.getDeviceInfos(sr2);
                                    photoKey = DeviceUtils.getPhotoKeyAt(info, tmp.order.intValue());
                                    if (info != null) {
                                        info.clear();
                                    }
                                }
                                pm.fetchBitmap(photoKey, new PhotoManager.BitmapCallback() {
                                    @Override
                                    public final void onLoaded(Bitmap bmp, String deviceId) {
                                        img2.setImageBitmap(BitmapUtils.roundCorners(bmp));
                                    }
                                    @Override
                                    public final void onFailed(String deviceId) {
                                        Bitmap defaultBtm = BitmapFactory.decodeResource(CnvrEventFragment.this.getResources(), DeviceUtils.getDeviceIconRes(tmp.name));
                                        img2.setImageBitmap(BitmapFileUtils.makeRoundBitmap(defaultBtm));
                                    }
                                });
                            }
                            else if (sr2 != null)
                            {
                                PhotoManager pm = (PhotoManager) getStore().get("id_photo_manger");
                                String photoKey = DeviceUtils.getDeviceProperty(sr2, "photo_index");
                                pm.fetchBitmap(photoKey, new PhotoManager.BitmapCallback() {
                                    @Override
                                    public final void onLoaded(Bitmap bmp, String deviceId) {
                                        deviceIcon.setImageBitmap(BitmapUtils.roundCorners(bmp));
                                    }

                                    @Override
                                    public final void onFailed(String deviceId) {
                                        Bitmap defaultBtm = BitmapFactory.decodeResource(CnvrEventFragment.this.getResources(), DeviceUtils.getDeviceIconRes(sr2.model));
                                        deviceIcon.setImageBitmap(BitmapFileUtils.makeRoundBitmap(defaultBtm));
                                    }
                                });
                            }
                            else
                            {
                                // With neither a group nor a device record, the default icon for
                                // an empty model name is shown immediately.
                                Bitmap defaultBtm = BitmapFactory.decodeResource(CnvrEventFragment.this.getResources(), DeviceUtils.getDeviceIconRes(""));
                                defaultBtm = BitmapFileUtils.makeRoundBitmap(defaultBtm);
                                deviceIcon.setImageBitmap(defaultBtm);
                            }
                            // 顯示event我的最愛icon
                            Integer id = null;
                            // This lookup breaks only the inner loop, like the clip listener's, so
                            // a later page's match wins.
                            for (Reminder r : CnvrEventFragment.this.eventPages) {
                                if (r.tags != null) {
                                    for (ScheduleEntry tag : r.tags) {
                                        if ((tag.solsalixId.equals(entry.solsalixId)) && ((tag.timestamp.equals(entry.timestamp)) || (r.time.equals(entry.timestamp))))
                                        {
                                            id = tag.favoriteId;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (id != null)
                            {
                                favIcon2.setVisibility(View.VISIBLE);// is favorite
                            }
                            else
                            {
                                favIcon2.setVisibility(View.GONE);
                            }
                            // show preview
                            Bitmap trgPreview;
                            // Previews are found the same way as for the trigger: the cnvrDir
                            // millisecond file for stream_type 2, otherwise the snapshotDir
                            // seconds file or findSnapshotFile's result, and the default cell
                            // image when none decodes.
                            if (isSdStream(entry))
                            {
                                String path = CnvrEventFragment.this.cnvrDir + "/" + entry.solsalixId + "_" + entry.timestamp + ".jpg";
                                Bitmap btm = null;
                                if ((path.length() > 0) && (new File(path).exists())) {
                                    btm = BitmapFactory.decodeFile(path);
                                }
                                trgPreview = btm;
                            }
                            else
                            {
                                Bitmap btm = null;
                                String tmpDir = CnvrEventFragment.this.snapshotDir + entry.solsalixId + "/";
                                long ts = entry.timestamp.longValue() / 1000L;
                                String tmpPath = tmpDir + ts + ".jpg";
                                if (tmpPath.length() > 0)
                                {
                                    if (new File(tmpPath).exists()) {
                                        btm = BitmapFactory.decodeFile(tmpPath);
                                    } else {
                                        File tempFile = DeviceUtils.findSnapshotFile(new File(tmpDir), entry.timestamp.longValue() / 1000L);
                                        if ((tempFile != null) && (tempFile.exists())) {
                                            btm = BitmapFactory.decodeFile(tempFile.getPath());
                                        }
                                    }
                                }
                                trgPreview = btm;
                            }
                            if (trgPreview != null) {
                                preview2.setImageBitmap(trgPreview);
                            }
                            else {
                                preview2.setImageResource(R.drawable.cloud_timeline_event_cell_default);
                            }
                            preview2.setOnClickListener(new PlayClipClickListener(eventText, entry));
                            SyncRequest dt = DeviceHelper.findDeviceById(CnvrEventFragment.this.deviceInfoList, entry.solsalixId);

                            String name = entry.setting != null ? entry.setting.name : null;
                            if ((name != null) && (name.length() > 0)) {
                                deviceName2.setText(name);
                            }
                            else if (dt != null) {
                                deviceName2.setText(dt.name);
                            }
                            else {
                                deviceName2.setText("");
                            }
                            // Type 22 entries follow the trigger's rule: a picture when
                            // stream_type is 2 or the device is active, otherwise the action icon.
                            // Other types always show the action icon and on/off state.
                            if ((entry.setting != null) && (entry.setting.type.intValue() == 22))
                            {
                                if ((isSdStream(entry)) || (         (!isSdStream(entry)) && (isDeviceOnline(entry.solsalixId))))
                                {
                                    eventPicLayout2.setVisibility(View.VISIBLE);
                                    actionLayout2.setVisibility(View.GONE);
                                }
                                else
                                {
                                    eventPicLayout2.setVisibility(View.GONE);
                                    actionLayout2.setVisibility(View.VISIBLE);
                                    ImageView actionIcon2 = (ImageView)temp.findViewById(R.id.actionIcon);
                                    TextView actionStatus2 = (TextView)temp.findViewById(R.id.actionStatus);
                                    int streamType = DeviceUtils.getEventIconRes(DeviceUtils.getActionType(entry.setting.type.intValue(), LiteConfig.getFeatureConfig()));
                                    actionIcon2.setImageResource(streamType);
                                    HashMap<String, Object> json = (HashMap)JsonConverter.fromJson(entry.setting.json);
                                    if ((json != null) && (!json.isEmpty()))
                                    {
                                        Integer streamType2 = (Integer)json.get("value");
                                        if (streamType2.intValue() <= 0) {
                                            actionStatus2.setText(CnvrEventFragment.this.getString(R.string.cnvr_off));
                                        } else {
                                            actionStatus2.setText(CnvrEventFragment.this.getString(R.string.cnvr_on));
                                        }
                                    }
                                    else
                                    {
                                        actionStatus2.setText(CnvrEventFragment.this.getString(R.string.cnvr_on));
                                    }
                                }
                            }
                            else if (entry.setting != null)
                            {
                                eventPicLayout2.setVisibility(View.GONE);
                                actionLayout2.setVisibility(View.VISIBLE);
                                ImageView actionIcon2 = (ImageView)temp.findViewById(R.id.actionIcon);
                                TextView actionStatus2 = (TextView)temp.findViewById(R.id.actionStatus);
                                int streamType = DeviceUtils.getEventIconRes(DeviceUtils.getActionType(entry.setting.type.intValue(), LiteConfig.getFeatureConfig()));
                                actionIcon2.setImageResource(streamType);
                                HashMap<String, Object> json = (HashMap)JsonConverter.fromJson(entry.setting.json);
                                if ((json != null) && (!json.isEmpty()))
                                {
                                    Integer streamType2 = (Integer)json.get("value");
                                    if (streamType2.intValue() <= 0) {
                                        actionStatus2.setText(CnvrEventFragment.this.getString(R.string.cnvr_off));
                                    } else {
                                        actionStatus2.setText(CnvrEventFragment.this.getString(R.string.cnvr_on));
                                    }
                                }
                                else
                                {
                                    actionStatus2.setText(CnvrEventFragment.this.getString(R.string.cnvr_on));
                                }
                            }
                            // A newly inflated layout joins the cache. A reused one is made
                            // visible again after having been hidden above.
                            if (created) {
                                viewItems.add(temp);
                            }
                            else {
                                temp.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // All children are removed before re-adding, because addView rejects a view
                    // that still has a parent. The trigger layout goes first, then every cached
                    // content layout, including the hidden ones, which take no space.
                    holder.contentLayout.removeAllViews();
                    holder.contentLayout.addView(holder.itemLayout);
                    for (RelativeLayout v : viewItems) {
                        holder.contentLayout.addView(v);
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure leaves the row partly bound, and it is still returned.
                e.printStackTrace();
            }
            return result;
        }
    }
    /**
     * Static, holding only a weak reference, so messages queued for the handler do not keep the
     * fragment alive. If the fragment has been collected, get() returns null and the resulting
     * exception is caught below.
     */
    static final class MessageHandler extends Handler
    {
        WeakReference<CnvrEventFragment> mActivity;

        public MessageHandler(CnvrEventFragment activity) {
            this.mActivity = new WeakReference(activity);
        }
        @Override
        public final void handleMessage(Message msg) {
            try
            {
                CnvrEventFragment activity = this.mActivity.get();
                switch (msg.what)
                {
                    default:
                        super.handleMessage(msg);
                        break;
                    // Reply to the refresh request: the service's full event list is regrouped by
                    // local day, and the list switches to the selected day's group.
                    case 104:
                        Logger.info("CNVREventFragment", "MSG_GET_REFRESH_DONE", "###");
                        try
                        {
                            activity.dismissProgress();
                            List<Recording> temp = activity.eventService.getEventList();
                            List<SortableGroup> groupList = new ArrayList();
                            HashMap<String, List<Recording>> groupMap = new HashMap();
                            for (Recording r : temp)
                            {
                                Calendar cal = Calendar.getInstance();
                                cal.setTimeInMillis(r.timestamp.longValue());
                                // Calendar fields 1, 2 and 5 are YEAR, zero-based MONTH (hence the
                                // +1) and DAY_OF_MONTH, giving keys in the same yyyyMMdd form as
                                // selectedDate.
                                String date = String.format("%4d%02d%02d", new Object[] { Integer.valueOf(cal.get(1)), Integer.valueOf(cal.get(2) + 1), Integer.valueOf(cal.get(5)) });
                                List<Recording> items = groupMap.get(date);
                                if (items != null)
                                {
                                    items.add(r);
                                }
                                else
                                {
                                    items = new ArrayList();
                                    items.add(r);
                                    groupMap.put(date, items);
                                }
                            }
                            // The map is drained by taking any key, moving its list into a new
                            // group and removing the key. A new iterator is made on each pass, and
                            // the loop ends when the map is empty.
                            while (groupMap.keySet().iterator().hasNext())
                            {
                                String tmpKey = groupMap.keySet().iterator().next();
                                List<Recording> items = groupMap.get(tmpKey);
                                SortableGroup sg = new SortableGroup();
                                sg.title = tmpKey;
                                sg.entries = items;
                                groupList.add(sg);
                                groupMap.remove(tmpKey);
                            }
                            // Groups are ordered by SortableGroup's own comparison. Only the
                            // fragment's field is replaced; the list in the store is left as it
                            // was.
                            Collections.sort(groupList);
                            activity.dayGroups = groupList;

                            // Here the first matching title wins. If no group matches,
                            // selectedEvents keeps its previous list.
                            for (SortableGroup sg : activity.dayGroups) {
                                if ((sg != null) && (sg.title.equals(activity.selectedDate)))
                                {
                                    activity.selectedEvents = sg.entries;
                                    break;
                                }
                            }
                            // A new adapter is needed because selectedEvents may now be a
                            // different list object, and the old adapter still points to the old
                            // one.
                            activity.eventAdapter = activity.new EventAdapter(activity.selectedEvents);
                            activity.eventList.setAdapter(activity.eventAdapter);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
