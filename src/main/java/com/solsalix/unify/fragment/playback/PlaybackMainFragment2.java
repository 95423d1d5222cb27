/*
 * Lists the SD-card events that the current device recorded for one day, shows them with device
 * icons and cached snapshot thumbnails, and opens a clip player when a thumbnail is tapped.
 * onCreateView asks the device session for today's events, and the refresh button does the same
 * for a date picked in a dialog. Replies reach onDeviceResponse, which fills eventItems and may
 * send one sd_list_file request for each dated entry. The pendingSdFileCount and dataReady fields
 * hold refreshEventList back until the last of those replies has arrived. After each rebuild and
 * each scroll stop, checkPreviewImages requests snapshots for the visible rows that have no cached
 * file, and the SnapshotTask that the reply starts refreshes the adapter when it is done. The
 * timeout runnable, the pending handler posts and the device listener are all torn down in
 * onDestroy.
 */
package com.solsalix.unify.fragment.playback;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.scene.model.Group;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.BaseFragment.FragmentCallback;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceManager.DeviceListener;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.solsalix.device.DeviceSession.EventType;
import com.drarano.solsalix.device.request.Request;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;
import com.solsalix.image.BitmapFileUtils;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.config.AppConstants;
import com.solsalix.unify.config.DialogHelper;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackListModels.MultiKeyItem;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.fragment.sdcard.EventParser;
import com.solsalix.unify.fragment.sdcard.EventRecord;
import com.solsalix.unify.fragment.sdcard.SdFileList;
import com.solsalix.unify.fragment.sdcard.SnapshotTask;
import com.solsalix.unify.fragment.policyadapter.GroupViewHolder;
import com.solsalix.unify.util.BitmapUtils;
import com.solsalix.unify.util.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class PlaybackMainFragment2 extends ViewReadyFragment implements FragmentCallback, DeviceListener
{
    final String  TAG             = "PlaybackMainGen2";
    /**
     * Both bounds are passed to BitmapFileUtils.trimCache for the snapshot cache directory. The
     * long literal on the last factor makes that final multiplication use long arithmetic.
     */
    final long    MAX_CACHE_BYTES = 100 * 1024 * 1024l; // 100MB
    final long    MIN_CACHE_BYTES =  50 * 1024 * 1024l; //  50MB

    Context       context;
    GlobalState   cameraData;
    DeviceManager deviceManager;
    String        cachePath;
    SnapshotTask  snapshotLoadTask;
    /**
     * selectedEventTime is in milliseconds and is set when a preview is tapped. rangeStart and
     * rangeEnd are the bounds, in seconds, of the current query, and EventParser.parseEvents uses
     * them to filter every event it parses.
     */
    long          selectedEventTime, rangeStart, rangeEnd;
    /**
     * It is posted 20 seconds after each list request, and refreshEventList removes it once the
     * data is complete. If it runs, the progress indicator is dismissed and a retry dialog is
     * shown.
     */
    Runnable      loadTimeoutTask;
    /**
     * It is created lazily on the first timeout and reused on later ones.
     */
    CustomDialog  errorDialog;
    /**
     * It holds the file lists gathered from sd_list_snapshot replies and is handed whole to each
     * new SnapshotTask. checkPreviewImages clears it before every new snapshot request.
     */
    List<SdFileList> snapshotGroups = new ArrayList<SdFileList>();
    /**
     * This counts the sd_list_file requests that have been sent but not yet answered. It is raised
     * when each request is sent and lowered when each reply arrives.
     */
    int pendingSdFileCount = 0;
    /**
     * It is false while a listing is outstanding, and refreshEventList does nothing until it is
     * true again. It starts as true, so an idle fragment is not blocked.
     */
    boolean dataReady = true;
    boolean hasPendingRefresh = false;

    List<String>       fileDates  = new ArrayList<String>();
    List<MultiKeyItem> clipItems  = new ArrayList<MultiKeyItem>();

    // View
    ListView    eventList;
    TextView    dateView;
    ImageButton refreshButton;

    /**
     * These are device records read from the store under "DeviceInfoFragment". The adapter
     * searches them by id to find the trigger device and the action device of each event.
     */
    ArrayList<SyncRequest> deviceInfoList;
    /**
     * This is the shown date in yyyy/MM/dd form. The refresh button splits it at fixed offsets, so
     * it must keep that zero-padded layout.
     */
    String dateText;

    public PlaybackMainFragment2() {}

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_playback_main;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view returned here is handed back unchanged at the end, and the lookups below go
        // through rootView.
        final View v = super.onCreateView( inflater, container, savedInstanceState);
        // Any exception inside this block is only printed and the view is still returned. Fields
        // assigned after the failing step then stay null.
        try {
            deviceInfoList = (ArrayList<SyncRequest>) getStore().getValue( "DeviceInfoFragment");
            // Initiate View
            eventList             = (ListView   ) rootView.findViewById(R.id.event_list);
            dateView              = (TextView   ) rootView.findViewById(R.id.txtDate    );
            refreshButton         = (ImageButton) rootView.findViewById(R.id.camera_playback_refresh_btn );

            // Init date text
            Calendar ca = Calendar.getInstance();
            int year    = ca.get(Calendar.YEAR        );
            // Calendar months start at zero, so March comes back as 2 and is shown as 3.
            int month   = ca.get(Calendar.MONTH) +   1;

            int day     = ca.get( Calendar.DAY_OF_MONTH );
            // The zero-padded fields always give the ten-character "yyyy/MM/dd" form that the
            // refresh button's substring offsets depend on.
            dateText    = String.format( Locale.getDefault(), "%04d/%02d/%02d", year, month, day);

            String date = dateText;
            dateView.setText( date);

            context     = getActivity();

            // Get parameters
            cameraData    = (GlobalState) getValue2("id_camera_data");
            deviceManager = (DeviceManager) getStore().getValue("devmgr");
            // Registering makes device replies arrive in onDeviceResponse. The listener is removed
            // in onDestroy and when a clip is opened, and onResult adds it back.
            deviceManager.addListener(this);

            // setup cache path and trim cache
            cachePath = getActivity().getFilesDir().getPath() + "/cnvr/sd/";
            BitmapFileUtils.trimCache(MAX_CACHE_BYTES, MIN_CACHE_BYTES, new File(cachePath));

            // When it runs, it dismisses the progress indicator and shows a failure dialog. That
            // dialog's top button closes it and leaves this screen through goBack.
            loadTimeoutTask = new Runnable() {
                public void run() {
                    try {
                        dismissProgress();
                        // show fail dialog
                        String title   = getString(R.string.operation_failed);
                        String message = getString(R.string.pop_msg_try_again);
                        String btnText = getString(R.string.pop_btn_ok);
                        if (errorDialog == null) {
                            // The cast requires the host activity to be a BaseDialogActivity; if
                            // it is not, the exception is caught below and no dialog appears.
                            errorDialog = ((BaseDialogActivity) getActivity()).createAlertDialog(title, message, btnText, "", true, false, new CustomDialog.ClickListener() {
                                @Override
                                public void onViewClick(final View v) {
                                    if (v.getId() == R.id.buttonTop) {
                                        errorDialog.dismiss();
                                        goBack();
                                    }
                                }
                                @Override
                                public void onItemClick2(AdapterView<?> adapterView, int i) {}
                            });
                        }
                        errorDialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Send cmd to device to get sd event list
            // get currrent selected device id
            String clientId = cameraData.currentDevice.solsalixNo;
            final SyncRequest currentSyncRequest = cameraData.uiCallback;
            String description = currentSyncRequest == null ? "" : currentSyncRequest.description;
            DeviceSession session = deviceManager.getDevice(clientId, description);
            // A request goes out only when a connected session exists. Otherwise no progress
            // indicator is shown, no timeout is armed and the list stays empty.
            if (currentSyncRequest != null && session != null && session.isConnected()) {
                showProgress("");
                handler.postDelayed(loadTimeoutTask, 20000);
                dataReady = false;
                // The range runs from local midnight today to now, both in seconds. For example,
                // at 14:30:05 local time, start is 52205 seconds before end.
                long end   = System.currentTimeMillis() / 1000;
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE,      0);
                cal.set(Calendar.SECOND,      0);
                cal.set(Calendar.MILLISECOND, 0);
                long start = cal.getTimeInMillis()/1000;
                // The range is stored so that later replies, including the follow-up sd_list_file
                // replies, are filtered against the same window.
                rangeStart = start;
                rangeEnd = end;
                Logger.info(TAG, "getSDEvents", "start = "+start+", end = "+end);
                session.sdListEvent(clientId, start, end);
            }

            eventList.setDivider(null);
            eventList.setClickable(false);
            // Add header view
            TextView header = new TextView(rootView.getContext());
            header.setHeight(60);
            eventList.addHeaderView(header);

            // Snapshots are requested only when scrolling stops, so a fling does not send one
            // request per frame.
            eventList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    if (scrollState==SCROLL_STATE_IDLE){
                        Logger.info(TAG, "SCROLL_STATE_IDLE", "first = "+eventList.getFirstVisiblePosition()+", last = "+eventList.getLastVisiblePosition());
                        checkPreviewImages(); //load preview
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Do nothing
                }
            });

            // add listener for refresh button to open date picker dialog
            refreshButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Removing the slashes leaves eight digits in yyyyMMdd order: characters 0 to
                    // 3 are the year, 4 to 5 the month and 6 to 7 the day.
                    final String date       = dateText.replace( "/", "");
                    final String dateFormat = "yyyyMMdd";
                    String year  = date.substring( 0, 4);
                    String month = date.substring( 4, 6);
                    String day   = date.substring( 6, 8);

                    int selectYear = Integer.valueOf(year);
                    // One is subtracted because the date picker takes zero-based months.
                    int selectMonth = Integer.valueOf(month)-1;
                    int selectDay = Integer.valueOf(day);

                    // Set maximum
                    Calendar calendar = Calendar.getInstance();
                    Calendar minimum = Calendar.getInstance();
                    // Set minimum
                    minimum.set(Calendar.YEAR, selectYear - 50); // minimum is 50 years before the selected year
                    DatePickerDialog dialog = new DatePickerDialog( getActivity(), R.style.Gen2DatePickerTheme, new DatePickerDialog.OnDateSetListener() {
                        // A picked date is turned into a yyyyMMdd string for parsing and into
                        // dateText for display. The display is updated before any request is made.
                        public void onDateSet( DatePicker datePicker, int year, int monthOfYear, int dayOfMonth ) {
                            String y = String.valueOf( year);
                            String m = String.format( "%02d", monthOfYear + 1 );
                            String d = String.format( "%02d", dayOfMonth );

                            String selectDate = y + m + d;
                            dateText = y+"/"+m+"/"+d;

                            dateView.setText(dateText);
                            try {
                                SimpleDateFormat dataFormat = new SimpleDateFormat(dateFormat);
                                // The parser uses the default time zone, so start is local
                                // midnight in seconds and end is start plus 86399, the last second
                                // of that day. A start of S gives an end of S+86399.
                                Date date = dataFormat.parse(selectDate);
                                final long start = date.getTime()/1000;
                                final long end = date.getTime()/1000+24*60*60-1;
                                // get currrent selected device id
                                String clientId = cameraData.currentDevice.solsalixNo;
                                final SyncRequest currentSyncRequest = cameraData.uiCallback;
                                String description = currentSyncRequest == null ? "" : currentSyncRequest.description;
                                DeviceSession session = deviceManager.getDevice(clientId, description);
                                // The conditions are the same as the initial request. The earlier
                                // timeout is removed before a new one is armed, and eventItems is
                                // cleared only when a request is really sent, so events from two
                                // days are never mixed.
                                if (currentSyncRequest != null && session != null && session.isConnected()) {
                                    showProgress("");
                                    handler.removeCallbacks(loadTimeoutTask);
                                    handler.postDelayed(loadTimeoutTask, 20000);
                                    dataReady = false;
                                    eventItems.clear();
                                    rangeStart = start;
                                    rangeEnd = end;
                                    session.sdListEvent(clientId, start, end);
                                    Logger.info(TAG, "getSDEventByDay", "start time = "+start+", end time = "+end);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, selectYear, selectMonth, selectDay );
                    // Set bounds
                    // Min: 50 years before the selected year
                    // Max: today
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getDatePicker().setCalendarViewShown( false);
                    dialog.getDatePicker().setDescendantFocusability( DatePicker.FOCUS_BLOCK_DESCENDANTS);
                    dialog.getDatePicker().setMinDate( minimum.getTimeInMillis());
                    dialog.getDatePicker().setMaxDate( calendar.getTimeInMillis());
                    setDatePickerDividerColor(dialog.getDatePicker()); //set divider color
                    // The dialog is shown before its title divider and buttons are styled, because
                    // an AlertDialog only has those views once it has been created.
                    dialog.show();

                    //Set dialog title divider color
                    try {
                        // The platform's title divider is looked up by name. If the layout has
                        // none, the lookup returns null and the resulting exception is only
                        // logged.
                        ViewGroup dialogTopPanel = ((ViewGroup) dialog.getWindow().findViewById(android.R.id.content));
                        int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
                        View dividerTitle = dialogTopPanel.findViewById(dividerId);
                        dividerTitle.setBackgroundColor(getResources().getColor(R.color.dlink_orange));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(TAG, "setTitleDividerColor", e.getMessage() );
                    }

                    Button positiveButton = dialog.getButton(DatePickerDialog.BUTTON_POSITIVE);
                    positiveButton.setTextColor(getResources().getColor(R.color.white));
                    Button negativeButton = dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE);
                    negativeButton.setTextColor(getResources().getColor(R.color.white));
                    positiveButton.setBackgroundColor(getResources().getColor(R.color.dlink_orange));
                    negativeButton.setBackgroundColor(getResources().getColor(R.color.dlink_orange));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Walks two levels into the DatePicker's children and expects each child of the inner
     * LinearLayout to be a NumberPicker. For each one it uses reflection to replace the private
     * mSelectionDivider field with an orange ColorDrawable. If the layout is different, the cast
     * or reflection error is caught and logged, and the picker keeps its default look.
     */
    void setDatePickerDividerColor(DatePicker datePicker) {
        try {
            LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);
            LinearLayout llSecond = (LinearLayout) llFirst.getChildAt(0);
            for(int i=0; i<llSecond.getChildCount(); i++) {
                NumberPicker picker = (NumberPicker) llSecond.getChildAt(i);
                Field[] numberPickerFields = NumberPicker.class.getDeclaredFields();
                for (Field field : numberPickerFields) {
                    if (field.getName().equals("mSelectionDivider")) {
                        field.setAccessible(true);
                        field.set(picker, new ColorDrawable(getResources().getColor(R.color.dlink_orange)));
                        break; // find divider break for
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "setDatePickerDividerColor", e.getMessage() );
        }
    }

    @Override
    protected BottomBarConfig getBottomBarConfig() {
        return null;
    }

    /**
     * This screen has no bottom bar, and the toolbar and bottom-bar click callbacks do nothing.
     */
    @Override
    protected void onLeftClick() {
        // NoneD
    }

    @Override
    protected void onRightClick() {
        // NoneD
    }

    @Override
    protected void onOkClick() {
        // NoneD
    }

    @Override
    protected void onBottomLeftClick() {
        // NoneD
    }

    @Override
    protected void onBottomRightClick() {
        // NoneD
    }

    @Override
    public void onDestroy()
    {
        // Remove all callbacks from the callback queue
        handler.removeCallbacksAndMessages(null);
        // Remove global DeviceListener
        if (deviceManager != null)
        {
            deviceManager.removeListener(this);
        }
        if (snapshotLoadTask != null) {
            // A running snapshot download is cancelled so its listener does not fire on a
            // destroyed fragment.
            snapshotLoadTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * The timestamp is in milliseconds, but cached files are named by whole seconds, so 5000123 ms
     * looks for "5000.jpg" in the device folder. If that file is missing,
     * DeviceUtils.findSnapshotFile searches the folder for the same second. The method returns
     * null when no file is found or decoding fails. It runs on the worker thread started by
     * loadEventThumbnail.
     */
    protected Bitmap loadCachedBitmap(String deviceFolder, long timestamp)
    {
        Bitmap bmp  = null;
        String dir  = cachePath + deviceFolder + "/";
        String path = dir + timestamp/1000 + ".jpg";
        File   img  = new File(path);
        if (!img.exists())
        {
            img = DeviceUtils.findSnapshotFile(new File(dir), timestamp / 1000);
        }
        if (img != null && img.exists()) // Cached files found!
        {
            Logger.info(TAG, "getBitmap", "path = " + path);
            try
            {
                FileInputStream   fis     = new FileInputStream(img);
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // The first pass reads only the image size; the bitmap it returns is null and is
                // replaced by the second decode.
                opt.inJustDecodeBounds = true;
                bmp = BitmapFactory.decodeStream(fis, null, opt);
                fis.close();

                // rescaling image
                float downScale = 240;
                float inSampleSize = 1;

                // The sample size is the integer quotient of the width and 240. A 1280-pixel-wide
                // image gives 1280/240 = 5, and anything 240 pixels or narrower stays at 1.
                if (opt.outWidth > downScale) {
                    inSampleSize = opt.outWidth / (int) downScale;
                }
                // get bitmap with inSampleSize
                BitmapFactory.Options opt2 = new BitmapFactory.Options();
                FileInputStream fis2 = new FileInputStream(img);

                opt2.inSampleSize = (int)inSampleSize;
                // RGB_565 stores two bytes per pixel instead of four, which halves the memory each
                // thumbnail uses.
                opt2.inPreferredConfig = Bitmap.Config.RGB_565;
                bmp = BitmapFactory.decodeStream(fis2, null, opt2);
                fis2.close();

            }catch (Exception e){e.printStackTrace();}
        }
        return bmp;
    }

    /**
     * PlaybackClipFragment is given this fragment as its callback. When it reports
     * "FragmentDestroy", the device listener that was removed on opening the clip is registered
     * again.
     */
    @Override
    public void onResult( Fragment fragment, Object value)
    {
        try
        {
            if (value != null && value instanceof String && ((String)value).equals("FragmentDestroy"))
            {
                // Add global DeviceListener
                if (deviceManager != null)
                {
                	deviceManager.addListener(this);
                }
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * These are the events of the current range. EventParser.parseEvents fills the list and
     * refreshEventList sorts it. Adapter positions and preview clicks index straight into this
     * list.
     */
    List<EventRecord> eventItems = new ArrayList<EventRecord>();

    /**
     * Event callback
     */
    @Override
    public void onDeviceResponse(final DeviceSession session, final String msgId, final EventType iEventType,
                                 final Object data, final boolean busy)
    {
        // Only data replies that carry a map with a "command" and an integer "code" of 0 are
        // handled. A reply of any other shape, or an exception while reading one, drops the reply.
        // In that case dataReady does not change, so the timeout dialog can still fire.
        try {
            if (iEventType == EventType.TYPE_DATA_RSP) {
                Logger.info(TAG, "onDevRsp", "Rsp = " + data);
                if (data instanceof HashMap<?, ?>) {
                    // The response from device
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> deviceRsp = (HashMap<String, Object>) data;
                    // Get the response from device
                    Object command = deviceRsp.get("command");
                    if (command != null) {
                        Object code = deviceRsp.get("code");
                        if (code != null) {
                            int returnCode = (int) (code);
                            // Process the response only if no errors
                            if (returnCode == 0) {
                                // Handle sd_list_event response
                                if (((String) command).equals("sd_list_event")) {
                                    ArrayList<HashMap<String, Object>> eventLists = (ArrayList<HashMap<String, Object>>)
                                            DeviceHelper.getNestedValue( deviceRsp, "metadata.data");
                                    int count = eventLists.size();
                                    for (int i = 0; i < count; i++)
                                    {
                                        HashMap<String, Object> eventList = eventLists.get(i);
                                        String  type  = (String) eventList.get("type");
                                        int     num   = (int   ) eventList.get("num" );
                                        if (num > 0)
                                        {
                                            if (type.equalsIgnoreCase("raw"))
                                            {
                                                Object rawData = eventList.get("data");
                                                EventParser.parseEvents(this.eventItems, rangeStart, rangeEnd, rawData);
                                            }
                                            else if (type.equalsIgnoreCase("file"))
                                            {
                                                String rawData = (String) eventList.get("date");
                                                if (rawData != null) {
                                                    try {
                                                        // Get file by date
                                                        String dateString = rawData;
                                                        final String format = "yyyyMMdd";
                                                        // The date is read as UTC. start is one second past
                                                        // UTC midnight and end is the last second of that
                                                        // UTC day; a parse result of D ms gives D/1000+1 to
                                                        // D/1000+86399.
                                                        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                                                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // force UTC
                                                        Date date = dateFormat.parse(dateString);
                                                        final long start = date.getTime() / 1000 + 1;
                                                        final long end   = date.getTime() / 1000 + 24 * 60 * 60 - 1;
                                                        Logger.info("SDFunc", "getSDFile", "file time = "+start);
                                                        String deviceId = session.deviceId;
                                                        // The request is built from the session's ids, token
                                                        // and current timestamp, and then the time window is
                                                        // added to its map before sending.
                                                        Request req = new Request("sd_list_file", session.clientId, deviceId, session.getDeviceToken(), DeviceSession.currentTimestamp());
                                                        HashMap<String,Object> map = req.toMap();
                                                        map.put("start_time", start);
                                                        map.put("end_time", end);
                                                        session.send(map, false);
                                                        // Counted once per sd_list_file request that
                                                        // was sent. dataReady stays false until the
                                                        // same number of sd_list_file responses have
                                                        // brought the counter back to 0.
                                                        this.pendingSdFileCount++;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // With no sd_list_file request outstanding, the list is ready
                                    // now. If two file entries were sent, the counter is 2 and
                                    // refreshEventList waits until both replies have brought it
                                    // back to 0.
                                    if (this.pendingSdFileCount == 0) {
                                    	this.dataReady = true;
                                    }
                                    refreshEventList();
                                }
                                // Get SD file snapshot list
                                else if (((String) command).equals("sd_list_snapshot")) {
                                    // A snapshot reply becomes an SdFileList: solsalix_id is
                                    // stored as deviceId, base_path as deviceName, and the list as
                                    // fileNames. EventParser.addEntry merges it into
                                    // snapshotGroups.
                                    HashMap<String,Object> snapListData = (HashMap<String,Object>)
                                            DeviceHelper.getNestedValue( deviceRsp, "metadata.data");
                                    String solsalixId = (String)snapListData.get( "solsalix_id");
                                    String basePath  = (String)snapListData.get( "base_path" );
                                    ArrayList<String> fileNames = (ArrayList<String>)
                                            snapListData.get("list");
                                    SdFileList newList = new SdFileList();
                                    newList.deviceId = solsalixId;
                                    newList.deviceName = basePath;
                                    newList.fileNames = fileNames;
                                    EventParser.addEntry(this.snapshotGroups, newList);
                                    // Load images in a background task
                                    if (this.snapshotGroups.size() > 0)
                                    {
                                        // Each reply starts a fresh SnapshotTask, because an
                                        // AsyncTask instance can be executed only once. The UI
                                        // callback's avatarUrl is passed to it as the password.
                                        this.snapshotLoadTask = new SnapshotTask(getActivity());
                                        String session_cookie = this.cameraData.uiCallback.avatarUrl;
                                        this.snapshotLoadTask.password = session_cookie;

                                        this.snapshotLoadTask.listener = this.snapshotCallback;
                                        this.snapshotLoadTask.execute(this.snapshotGroups);
                                    }
                                }
                                // Get timeline by file
                                else if (((String) command).equals("sd_list_file")) {
                                    // The counter is lowered before the payload is inspected, so
                                    // every reply counts even if it is unusable. If the payload is
                                    // not a string, only the counter changes and the list is not
                                    // rebuilt here.
                                    this.pendingSdFileCount--;
                                    Object data1 = DeviceHelper.getNestedValue( deviceRsp, "metadata.data");
                                    if (data1 instanceof String) {
                                        String base64ZipData = (String) data1;
                                        // The payload is a base64 zipped list in the same entry
                                        // shape as sd_list_event. Only "raw" entries with a
                                        // positive count are parsed; file entries found inside are
                                        // not followed further.
                                        ArrayList<HashMap<String,Object>> events = EventParser.unzipEvents(base64ZipData);
                                        int count = events.size();
                                        for (int i = 0; i < count; i++)
                                        {
                                            HashMap<String, Object> eventList = events.get(i);
                                            String  type  = (String) eventList.get("type");
                                            int     num   = (int   ) eventList.get("num" );
                                            if (num > 0 && type.equalsIgnoreCase("raw"))
                                            {
                                                Object rawData = eventList.get("data");
                                                EventParser.parseEvents(this.eventItems, rangeStart, rangeEnd, rawData);
                                            }
                                        }
                                        if (this.pendingSdFileCount == 0) {
                                        	this.dataReady = true;
                                        }
                                        refreshEventList();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * This runs only when no listing is outstanding. It cancels the timeout, dismisses the
     * progress indicator, sorts the events and builds a new adapter. The new adapter drops any
     * thumbnails decoded for the previous one.
     */
    private void refreshEventList()
    {
        if (this.dataReady) {
            handler.removeCallbacks(this.loadTimeoutTask);
            dismissProgress();

            // The sort uses EventRecord's natural order. checkPreviewImages reads the row
            // timestamps in that order, the top row as the end of its window and the bottom row as
            // the start.
            Collections.sort(eventItems);

            // Show the date of the first event
            List<EventRecord> eventItems = this.eventItems;
            if (eventItems != null) {
                if (eventItems.size() > 0) {
                    // The date label follows the first sorted event, shown in local time, rather
                    // than the date that was requested.
                    Calendar cal=  Calendar.getInstance();
                    cal.setTimeInMillis(eventItems.get(0).timestamp);
                    dateText = String.format(Locale.getDefault(),  "%04d/%02d/%02d",cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) +   1, cal.get(Calendar.DAY_OF_MONTH));
                    dateView.setText( dateText);

                }
            }

            eventAdapter = new EventAdapter(eventItems);
            eventList.setAdapter(eventAdapter);

            // The preview check is posted 200 ms later, so the visible positions are read after
            // the list has had a chance to lay out the new rows.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPreviewImages();
                }
            }, 200);

        }
    }

    /**
     * Finds the span of visible rows whose snapshots are not cached and asks the device for all of
     * them in one sd_list_snapshot request. The reply is handled in onDeviceResponse. If every
     * visible row is cached, it only refreshes the adapter.
     */
    protected void checkPreviewImages()
    {
        int firstVisiblePosition = eventList.getFirstVisiblePosition();
        int lastVisiblePosition  = eventList.getLastVisiblePosition();
        // List positions include the header. For example, with the header and five rows visible,
        // positions 0 to 5 become 0 to 4; 0 is not lowered because it already maps to the first
        // event.
        if(eventList.getHeaderViewsCount()>0) {
            if (firstVisiblePosition > 0) {
                firstVisiblePosition--;
            }
            if (lastVisiblePosition > 0) {
                lastVisiblePosition--;
            }
        }
        Logger.debug(TAG, "checkPreview", "start");
        // Do nothing if scroll position exceeds number of items
        if (firstVisiblePosition >= eventItems.size()) return;
        if (lastVisiblePosition >= eventItems.size()) {
            lastVisiblePosition = eventItems.size() - 1;
        }
        // Start from the first visible item to find the first hole
        while (isPreviewCached(eventItems.get(firstVisiblePosition)))
        {
            firstVisiblePosition++;
            if (firstVisiblePosition > lastVisiblePosition) // All images are cached
            {
                Logger.debug(TAG, "checkPreview", "All images are already existed");
                eventAdapter.notifyDataSetChanged();
                return;
            }
        }
        // When only one uncached row is left and it is not at the top, the span is widened by one
        // row upward, so the request covers two events.
        if (firstVisiblePosition != lastVisiblePosition)
        {
            // Start from last visible item to find the last hole
            while (isPreviewCached(eventItems.get(lastVisiblePosition)))
            {
                lastVisiblePosition--;
                if (lastVisiblePosition < firstVisiblePosition) // All images are cached
                {
                    Logger.debug(TAG, "checkPreview", "All images are already existed");
                    eventAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
        else if (firstVisiblePosition > 0)
        {
            // Single hole, include the previous item
            firstVisiblePosition--;
        }
        // Send only one command to get range of snapshots
        // IMPORTANT NOTE:
        // listItems.get(i).timestamp has 13 digits (millisecond),
        // while start/end input parameters of sd_list_snapshot has only 10 digits (as second)
        long end   = eventItems.get(firstVisiblePosition).timestamp / 1000;
        long start = eventItems.get(lastVisiblePosition).timestamp  / 1000;
        long intervals = end - start;
        Logger.info(TAG, "checkPreview", "intervals = "+intervals);
        // The window is at least 15 seconds long. For example, an end of 1000 and a start of 995
        // give an interval of 5, so start becomes 985.
        if(intervals < 15) {
            start = end - 15;
        }
        // get currrent selected device id
        String clientId = this.cameraData.currentDevice.solsalixNo;
        final SyncRequest currentSyncRequest = cameraData.uiCallback;
        String description = currentSyncRequest == null ? "" : currentSyncRequest.description;
        DeviceSession session = this.deviceManager.getDevice(clientId, description);
        if (session == null) return;
        if (this.snapshotLoadTask != null)
        {
            // Any running download is cancelled and the gathered groups are cleared, so the next
            // SnapshotTask starts only from this request's replies.
            this.snapshotLoadTask.cancel(true);
        }
        this.snapshotGroups.clear();
        session.sdListSnapshot( clientId, start, end);
    }

    /**
     * This checks only the exact "<seconds>.jpg" file in the folder named by the UI callback's
     * userId. Unlike loadCachedBitmap, it does not use the findSnapshotFile fallback, so a
     * snapshot stored under another name counts as missing here.
     */
    private boolean isPreviewCached( EventRecord event) {
        String dir  = this.cachePath + this.cameraData.uiCallback.userId + "/";
        String path = dir + event.timestamp/1000 + ".jpg";
        File img = new File(path);
        return img.exists();
    }


    /**
     * When a snapshot download finishes, the adapter is refreshed so getView runs again. Rows
     * whose earlier cache load found nothing still have a null thumbnail, so they retry the cache
     * then. Nothing happens after the fragment has been detached or before any adapter exists.
     */
    SnapshotTask.SnapshotListener snapshotCallback =
            new SnapshotTask.SnapshotListener() {
                @Override
                public void onSnapshotFinished(SnapshotTask task) {
                    try {
                        if (getActivity() != null && eventAdapter != null) {
                            eventAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };


    /**
     * Event Adapter
     **/
    EventAdapter             eventAdapter;
    /**
     * Wraps each EventRecord in an EventItem that caches its decoded thumbnail. Positions match
     * the indices of eventItems at the moment the adapter was built.
     */
    public final class EventAdapter extends BaseAdapter{

        List<EventItem> items = new ArrayList<EventItem>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The records are copied into new wrappers, so clearing eventItems later does not change
         * what this adapter shows until refreshEventList builds a new one.
         */
        public EventAdapter(List<EventRecord> records) {
            for (int i=0; i<records.size(); i++){
                EventItem eventItem = new EventItem();
                eventItem.event     = records.get(i);
                items.add(eventItem);
            }
        }

        @Override
        public View getView(final int position, View convertView,  ViewGroup parent) {
            // A position past the end returns no view.
            if(items.size() <= position)
                return null;

            final EventItem  item   = items.get(position);
            final EventRecord record = item.event;
            LayoutInflater   inflater = LayoutInflater.from(getActivity());
            // A new holder is made, but a recycled row replaces it with its tagged holder. That
            // holder also keeps the trigger layout and the action rows for reuse.
            GroupViewHolder  holder = new GroupViewHolder();

            if(convertView == null){

                convertView = inflater.inflate(R.layout.cnvr_eventitem, null);
                holder.icon             = (ImageView) convertView.findViewById( R.id.deviceImage);
                holder.contentLayout    = (LinearLayout) convertView.findViewById( R.id.event);
                holder.titleText        = (TextView ) convertView.findViewById( R.id.timeText );

                convertView.setTag( holder);
            }
            else{
                holder = (GroupViewHolder)convertView.getTag();
            }

            // Display event time
            Calendar cal=  Calendar.getInstance();
            cal.setTimeInMillis(record.timestamp);
            String timeStr = String.format(Locale.getDefault(),  "%02d:%02d:%02d",cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                    cal.get(Calendar.SECOND));

            holder.titleText.setText(timeStr);

            // Search for trigger device data
            SyncRequest triggerDevice = DeviceHelper.findDeviceById(deviceInfoList, record.solsalixId);
            if (triggerDevice == null) triggerDevice = cameraData.uiCallback; // Current device
            int deviceCategory = DialogHelper.getCategoryId(triggerDevice.userName);

            final SyncRequest thumbDevice = triggerDevice;
            final ImageView   thumbView   = holder.icon  ;
            final PhotoManager photoManager = (PhotoManager)getStore().getValue("id_photo_manger");
            // The device photo is fetched asynchronously and shown with rounded corners. On
            // failure, the default icon for the device's userName is rounded and shown instead.
            photoManager.fetchBitmap( DeviceUtils.getDeviceProperty(thumbDevice, "photo_index"), new PhotoManager.BitmapCallback()
            {
                @Override
                public void onLoaded(Bitmap bm, String uri)
                {
                    // set round bitmap
                    thumbView.setImageBitmap(BitmapUtils.roundCorners(bm));
                }

                @Override
                public void onFailed(String uri)
                {
                    // set default round bitmap
                    int icon = DeviceUtils.getDeviceIconRes( thumbDevice.userName);
                    Bitmap defaultBitmap = BitmapFileUtils.makeRoundBitmap(BitmapFactory.decodeResource(getResources(), icon));
                    thumbView.setImageBitmap(
                            defaultBitmap);
                }
            });

            // hasTrigger is true when any action targets the trigger device itself and that device
            // is in the camera category. Only then does the top section show a preview.
            boolean hasTrigger = false;
            if (record.actions != null)
            {
                for (EventRecord.EventItem action : record.actions)
                {
                    // Check self linkage
                    if (!hasTrigger && action.solsalixId.equals(triggerDevice.userId) &&
                            deviceCategory == AppConstants.CategoryKind.CAMERA)
                    {
                        hasTrigger = true;
                    }
                }
            }
            RelativeLayout eventItem = null;
            // The trigger layout is inflated once for each holder and reused on later binds.
            if (holder.itemLayout == null) {
                eventItem = (RelativeLayout) inflater.inflate(R.layout.cnvr_eventitem_trigger, null);
                holder.itemLayout = eventItem;
            } else {
                eventItem = holder.itemLayout;
            }

            TextView         deviceName    = (TextView      ) eventItem.findViewById(R.id.devicename);
            ImageView        eventIcon     = (ImageView     ) eventItem.findViewById(R.id.eventIcon);
            ImageView        decor         = (ImageView     ) eventItem.findViewById(R.id.splitter);
            RelativeLayout   actionLayout  = (RelativeLayout) eventItem.findViewById(R.id.AllAactionLayout);
            ImageView        preview       = (ImageView     ) eventItem.findViewById(R.id.preview);
            TextView         tv            = (TextView     )eventItem.findViewById(R.id.event_status);
            View             uselessView   = (View) eventItem.findViewById(R.id.useless);

            deviceName.setText( triggerDevice.nickname);
            int eventIconRes = DeviceUtils.getEventIconRes(record.eventId);
            if (eventIconRes > 0) eventIcon.setImageDrawable(getResources().getDrawable(eventIconRes));
            else                  eventIcon.setImageDrawable(null);

            tv.setText(getString(R.string.timeline_detect));
            // Only camera self-linkage events show a preview in the top section. It is loaded from
            // the local cache, and tapping it opens the clip at this row's event.
            if (hasTrigger)
            {
                decor.setVisibility(View.VISIBLE);
                actionLayout.setVisibility( View.VISIBLE);
                uselessView.setVisibility( View.GONE);

                // Load preview from local cache
                loadEventThumbnail(item, preview);
                preview.setOnClickListener(new EventPreviewClickListener(position));
            }
            else
            {
                decor.setVisibility( View.GONE);
                actionLayout.setVisibility( View.INVISIBLE);
                uselessView.setVisibility( View.GONE);
            }

            List<RelativeLayout> rowLayouts = null;
            boolean needDraw = false;
            // The first bind of a holder starts an empty row list with needDraw set. A recycled
            // holder hides all its saved rows first, and only the rows filled again below become
            // visible.
            if (holder.itemLayouts == null) {
                rowLayouts = new ArrayList<RelativeLayout>();
                holder.itemLayouts = rowLayouts;
                needDraw = true;
            } else {
                rowLayouts = holder.itemLayouts;
                // Hide existing rows
            }
            if (needDraw == false) {
                for (RelativeLayout layout : rowLayouts) {
                    layout.setVisibility( View.GONE);
                }
            }

            // Handle by each action
            int actionCount = record.actions.size();
            int rowIndex = 0;
            for (int i = 0; i < actionCount; i++)
            {
                EventRecord.EventItem action = record.actions.get(i);
                // Check self linkage(trigger device)
                if (action.solsalixId.equals(triggerDevice.userId) &&
                        deviceCategory == AppConstants.CategoryKind.CAMERA) {
                    continue;
                }

                if (action.action != null && action.action.type == 768) {
                    continue;
                }
                // Reuse item layout
                RelativeLayout row = null;
                // Rows are reused by the index of the shown row. A new row is inflated only past
                // the end of the saved list.
                if (rowIndex >= rowLayouts.size()) {
                    row = (RelativeLayout) inflater.inflate(R.layout.cnvr_eventitem_content, null);
                    // Once a row has to be inflated, needDraw makes it and every later row in this
                    // bind be appended to the saved list. rowIndex and the list size then grow
                    // together.
                    needDraw = true;
                } else {
                    row = rowLayouts.get(rowIndex);
                }

                TextView       actionDeviceName = (TextView      ) row.findViewById(R.id.devicename    );
                RelativeLayout eventPicLayout   = (RelativeLayout) row.findViewById(R.id.event_pic_layout);
                LinearLayout   actionLayoutCheck   = (LinearLayout) row.findViewById(R.id.actionLayout);
                ImageView      actionPreview    = (ImageView     ) row.findViewById(R.id.preview       );
                final ImageView      actionDeviceIcon    = (ImageView     ) row.findViewById(R.id.deviceIcon       );

                // A row is filled only when the action's device is in deviceInfoList; actions on
                // unknown devices produce no row.
                SyncRequest actionDevice = DeviceHelper.findDeviceById(deviceInfoList, action.solsalixId);

                if ( actionDevice != null) {

                    // Set device icon related to the endpoint group
                    Group endpointGroup = null;
                    // The groups are scanned from index 1, skipping the first. A match must list
                    // the action type among its deviceIds and have order 0. Each miss resets
                    // endpointGroup, so it is non-null after the loop only on a match.
                    if (action.action != null ) {   // get endpoint
                        int endpoint = action.action.type;

                        for (int  index = 1; index < actionDevice.groups.size(); index++) {
                            endpointGroup = actionDevice.groups.get(index);
                            if (endpointGroup.deviceIds.contains(endpoint) && endpointGroup.order.equals(0) ){
                                break;
                            }
                            // not found, reset endpoint group
                            endpointGroup = null;
                        }
                    }
                    // A matched group gets the photo for its device index. On failure, the default
                    // icon for the group's name is rounded and shown.
                    if (endpointGroup != null ) {   // if have endpoint group,  set group icon
                        final Group thumbGroup  = endpointGroup;
                        final PhotoManager mgr2 = (PhotoManager)getStore().getValue("id_photo_manger");
                        String deviceIndex = DeviceUtils.getDeviceProperty(actionDevice, "photo_index");

                        if (endpointGroup.order > 0 ) { // group order big than zero, nend to change item device index
                            List<DeviceInfo> deviceList = DeviceUtils.getDeviceInfos(actionDevice);
                            deviceIndex = DeviceUtils.getPhotoKeyAt(deviceList, endpointGroup.order);
                            if ( deviceList != null){
                                deviceList.clear();
                            }
                        }

                        mgr2.fetchBitmap( deviceIndex, new PhotoManager.BitmapCallback()
                        {
                            @Override
                            public void onLoaded(Bitmap bm, String uri) {
                                //set round corner for bitmap
                                actionDeviceIcon.setImageBitmap(BitmapUtils.roundCorners(bm));
                            }

                            @Override
                            public void onFailed(String uri) {
                                int icon = DeviceUtils.getDeviceIconRes( thumbGroup.name);
                                Bitmap defaultBitmap = BitmapFileUtils.makeRoundBitmap(BitmapFactory.decodeResource(getResources(), icon));
                                actionDeviceIcon.setImageBitmap(
                                        defaultBitmap);
                            }
                        });
                    }
                    else if (actionDevice != null) {   // not found endpoint group,   set device icon
                        final SyncRequest actionDevice1  = actionDevice;
                        final PhotoManager mgr1 = (PhotoManager)getStore().getValue("id_photo_manger");

                        mgr1.fetchBitmap( DeviceUtils.getDeviceProperty(actionDevice1, "photo_index"), new PhotoManager.BitmapCallback()
                        {
                            @Override
                            public void onLoaded(Bitmap bm, String uri)
                            {
                                //set round corner for bitmap
                                actionDeviceIcon.setImageBitmap(BitmapUtils.roundCorners(bm));
                            }

                            @Override
                            public void onFailed(String uri)
                            {
                                // set default round bitmap
                                int icon = DeviceUtils.getDeviceIconRes( actionDevice1.userName);
                                Bitmap defaultBitmap = BitmapFileUtils.makeRoundBitmap(BitmapFactory.decodeResource(getResources(), icon));
                                actionDeviceIcon.setImageBitmap(
                                        defaultBitmap);
                            }
                        });
                    }
                    else {
                        actionDeviceIcon.setImageBitmap(BitmapFileUtils.makeRoundBitmap(BitmapFactory.decodeResource(getResources(),
                                DeviceUtils.getDeviceIconRes(actionDevice.userName))));
                    }

                    // Every action row shows the same event snapshot as the top section, and
                    // tapping it opens the clip at this position.
                    loadEventThumbnail(item, actionPreview);
                    actionPreview.setOnClickListener(new EventPreviewClickListener(position));

                    actionDeviceName.setText( DeviceHelper.findDeviceById(deviceInfoList, action.solsalixId).nickname);
                    eventPicLayout.setVisibility( View.VISIBLE);
                    actionLayoutCheck.setVisibility( View.GONE);
                    // New rows are added to the saved list, while reused rows are made visible
                    // again.
                    if (needDraw) {
                        rowLayouts.add( row);
                    } else {
                        row.setVisibility(View.VISIBLE);
                    }
                    rowIndex++;
                }
            }
            // The container is emptied before the same view objects are added again, because
            // Android does not allow a view to be added while it still has a parent. Hidden rows
            // are added too, but they stay GONE.
            holder.contentLayout.removeAllViews();
            holder.contentLayout.addView(eventItem);

            for (RelativeLayout layout : rowLayouts) {
                holder.contentLayout.addView(layout);
            }
            return convertView;
        }

        /**
         * Holds the row position and opens the clip player for that event when its preview is
         * tapped.
         */
        private final class EventPreviewClickListener extends DebouncedClickListener {

            int position;

            public EventPreviewClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onDebouncedClick(View v) {

                // The position indexes eventItems directly. The event time is kept in
                // milliseconds, and the clip fragment receives it in seconds.
                selectedEventTime = eventItems.get(position).timestamp;
                long timestamp = selectedEventTime / 1000;

                if (deviceManager != null) {
                    // The device listener is removed so that this fragment does not consume device
                    // replies while the clip screen is on top. onResult adds it back when that
                    // screen is destroyed.
                    deviceManager.removeListener(PlaybackMainFragment2.this);
                }

                PlaybackClipFragment playbackClipFragment = new PlaybackClipFragment();
                PlaybackClipFragment fragment = playbackClipFragment;
                fragment.clipName  = cameraData.uiCallback.nickname;
                // The clip fragment gets the shown date text as its token, the current device's
                // nickname as its clip name, and this fragment as the callback that triggers
                // onResult.
                fragment.token     = dateView.getText().toString();
                fragment.timestamp = timestamp;
                fragment.localPlayback = false;
                fragment.callback  = PlaybackMainFragment2.this;
                addFragment(fragment, "PlaybackClipFragment");
            }
        }

        /**
         * The view is tagged with the item so that a recycled view ignores late results. A cached
         * bitmap is shown at once; otherwise a new thread decodes the file, and the result is
         * posted through the handler. While the thumbnail stays null, each call starts another
         * thread, so a row with several previews starts one for each.
         */
        private void loadEventThumbnail(final EventItem item, final ImageView view) {
            view.setTag(item);
            if (item.thumbnail == null) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // load bitmap from cache
                        item.thumbnail = loadCachedBitmap(cameraData.uiCallback.userId, item.event.timestamp);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the view has since been bound to another item, the result is
                                // not applied to it.
                                if (view.getTag() != item) return;
                                if (item.thumbnail != null) {
                                    view.setImageBitmap(item.thumbnail);
                                    view.invalidate();
                                } else {
                                    // The old bitmap is cleared before the default placeholder is
                                    // set, so a recycled view never briefly shows another event's
                                    // snapshot.
                                    view.setImageBitmap(null);
                                    view.setImageResource(R.drawable.cloud_timeline_event_cell_default);
                                    view.invalidate();
                                }
                            }
                        });
                    }
                });
                thread.start();
            } else {
                view.setImageBitmap(item.thumbnail);
            }
        }
    }

    /**
     * Pairs an event with its lazily decoded thumbnail. The thumbnail is written on a worker
     * thread and stays null when no cached file exists, which lets later binds try again.
     */
    public final class EventItem {
        public EventRecord event;
        public Bitmap thumbnail;
    }
}
