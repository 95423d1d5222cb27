/*
 * Shows the hourly recording slots that a camera's SD card holds for one date, and opens the clip
 * list for a tapped hour. loadPlaybackData asks the camera API for one page with pagesize 100. Its
 * result listener merges the page into timeItems through handlePlaybackList and addTimeItem, then
 * posts an EventType message to the handler. The handler either requests the next page, keeping
 * the items already gathered, or rebuilds the list from a sorted copy once the last page is in.
 * The listener, the handler, the list callbacks and the lifecycle methods all share page,
 * hasMorePages, timeItems, scrolling and paused.
 */
package com.solsalix.unify.fragment.camLiveView.playback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarano.connection.HandlerRegistry;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.http.HttpResult;
import com.drarano.framework.http.ResultListener;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.camLiveView.common.CameraUtils;
import com.solsalix.unify.fragment.camLiveView.common.WaitDialogManager;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackListModels.NumberSortKey;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackListModels.RowViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlaybackTimeListFragment extends RouterTimeoutDialogSupport {

    /**
     * Tag passed to every Logger call in this fragment.
     */
    private String logTag = "PlaybackTimeList";
    GlobalState camera;
    DeviceInfo device = null;
    TunnelManager config = null;
    CameraManager cameraApi = null;
    ListView timeList;
    LinearLayout noVideoLayout;
    LinearLayout settingsLayout;
    LinearLayout deleteLayout;
    ImageView deleteImage;
    LinearLayout calendarLayout;
    ImageButton refreshButton;
    TextView titleText;
    boolean paused = false;
    /**
     * One-based page number sent with the next request; handlePlaybackList advances it, and a
     * fresh load resets it to 1.
     */
    int page = 1;
    /**
     * Set by handlePlaybackList and read by the result listener to decide whether to chain another
     * page request.
     */
    boolean hasMorePages = false;
    /**
     * Start-hour entries gathered across all pages of the current load; the listener and
     * refreshTimeList lock on this list while changing or copying it.
     */
    List<NumberSortKey> timeItems = new ArrayList<NumberSortKey>();
    /**
     * True while the list is flinging, so an adapter swap or reload can stop the fling first.
     */
    boolean scrolling = false;

    /**
     * Built with no looper argument, so messages run on the thread that created the fragment,
     * which lets the result listener hand UI work over to it. Each message carries an EventType in
     * obj, and while paused every message is dropped rather than kept for later.
     */
    private Handler handler = new Handler() {
        public final void handleMessage(final Message message) {
            if (!paused) {
                switch ((EventType) message.obj) {
                    case SDCARDINVALID:
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDINVALID");
                        break;
                    case SDCARDNEED_REINIT:
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDNEED_REINIT");
                        break;
                    case SDCARDISRECORDING:
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDISRECORDING");
                        break;
                    case SDCARDOK:
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDOK");
                        break;
                    // A forced reload and a normal load end the same way: the list is rebuilt from
                    // timeItems and the wait view is closed.
                    case SDREFRESHDATA:
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDREFRESHDATA");
                        refreshTimeList();
                        WaitDialogManager.showWaitView(getActivity(), false, "");
                        break;
                    case SDSHOWDATA:
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDSHOWDATA");
                        refreshTimeList();
                        WaitDialogManager.showWaitView(getActivity(), false, "");
                        break;
                    // Posted only while the last response reported more pages. page has already
                    // been advanced, and showMore true keeps the items gathered so far.
                    // forceReload is passed as false, so a chain begun by a refresh still ends in
                    // SDSHOWDATA.
                    case SDSHOWMORE:
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDSHOWMORE");
                        loadPlaybackData(false, true);
                        break;
                    case SDCARDFREESIZE:
                        // For this event, what carries the free size rather than a code.
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDFREESIZE = "
                                + message.what);
                        break;
                    case SDCARDFULLSTATUS:
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDFULLSTATUS");
                        // Only what values 0 and 1 get a second log line; any other value logs
                        // just the receipt.
                        switch (message.what) {
                            case 0: {
                                Logger.debug(logTag, "handleMessage", "Trace: ### full stop");
                                break;
                            }
                            case 1: {
                                Logger.debug(logTag, "handleMessage", "Trace: ### full overwrite");
                                break;
                            }
                        }
                        break;
                    case SDCARDFORMATSTATUS:
                        Logger.debug(logTag, "handleMessage",
                                "Trace: ### Receive SDCARDFORMATSTATUS");
                        break;
                    case SDCARD_DELETE: {
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARD_DELETE");
                        break;
                    }
                    // Posted when the response code is not 200; the wait view is closed before the
                    // timeout dialog appears.
                    case CONNECT_FAIL: {
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive CONNECT_FAIL");
                        WaitDialogManager.showWaitView(getActivity(), false, "");
                        showTimeoutDialog();
                        break;
                    }
                    case CONNECT_SUCCESS: {
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive CONNECT_SUCCESS");
                        break;
                    }
                }
            }
        }
    };

    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedState) {
        // The base class inflates the layout named by getLayoutId.
        View root = super.onCreateView(inflater, container, savedState);

        camera = (GlobalState) getValue2("id_camera_data");

        noVideoLayout = (LinearLayout) root.findViewById(R.id.playback_no_video);
        settingsLayout = (LinearLayout) root.findViewById(R.id.camera_playback_settings);
        deleteLayout = (LinearLayout) root.findViewById(R.id.camera_playback_delete);
        deleteImage = (ImageView) root.findViewById(R.id.camera_playback_delete_imgview);
        calendarLayout = (LinearLayout) root.findViewById(R.id.playback_calendar_layout);
        timeList = (ListView) root.findViewById(R.id.camera_playback_list);
        titleText = (TextView) root.findViewById(R.id.camera_top_title);
        refreshButton = (ImageButton) root.findViewById(R.id.camera_playback_refresh_btn);

        // When GlobalState.isActive() the action bar from getActionBarConfig shows the title, so
        // the in-layout title bar is hidden; otherwise the layout bar stays and takes the same
        // background value.
        if (null != camera) {
            RelativeLayout navLayout = (RelativeLayout) root.findViewById(R.id.titlebar);
            if (GlobalState.isActive()) {
                navLayout.setVisibility(View.GONE);
            } else {
                navLayout.setBackgroundColor(GlobalState.getSelectedIndex());
            }
        }

        // Arguments must be present. title is shown in the layout title bar, and date selects the
        // folder requested later.
        Bundle b = getArguments();
        String cameraTitle = b.getString("title");
        titleText.setText(cameraTitle);

        calendarLayout.setVisibility(View.GONE);
        deleteLayout.setEnabled(false);
        deleteImage.setEnabled(false);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                WaitDialogManager.showWaitView(getActivity(), true,
                        getString(R.string.progressLoadSettings));
                // Stops a fling before reloading, so the list is not still moving when its adapter
                // is replaced.
                if (scrolling) {
                    CameraUtils.cancelListFling(timeList);
                }
                loadPlaybackData(true, false);
            }
        });

        timeList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public final void onScroll(final AbsListView v, final int first, final int visibleCount,
                    final int total) {
            }

            public final void onScrollStateChanged(final AbsListView v, final int state) {
                // 0 and 2 are AbsListView's idle and fling states; a touch scroll (1) leaves the
                // flag as it was.
                if (state == 0) {
                    scrolling = false;
                } else if (state == 2) {
                    scrolling = true;
                }
            }
        });

        timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(final AdapterView<?> listView, final View view,
                    final int position, final long id) {
                // The adapter holds a sorted copy of timeItems, so the row is read from the
                // adapter.
                NumberSortKey item = (NumberSortKey) listView.getItemAtPosition(position);

                PlaybackClipListFragment f = new PlaybackClipListFragment();
                Bundle nextArgs = new Bundle();
                // date is forwarded unchanged, time is the raw hour string and title its formatted
                // range, e.g. "13" becomes "01:00 PM - 02:00 PM".
                nextArgs.putString("date", getArguments().getString("date"));
                nextArgs.putString("time", item.value);
                nextArgs.putString("title", formatTimeRange(item.value));

                f.setArguments(nextArgs);

                switchFragment(f, "PlaybackClipList");
            }
        });

        settingsLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                switchFragment(new PlaybackSettingFragment(), "PlaybackSetting");
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
            }
        });

        // Without camera data there is no device to ask, so the views are wired but nothing is
        // loaded.
        if (null == camera) {
            return root;
        }
        device = camera.currentDevice;
        config = camera.mediaStore;
        // cameraApi is found by the device's mac, and every load below goes through it.
        cameraApi = HandlerRegistry.getInstance().find(device.mac);

        // A view rebuilt on the same fragment instance keeps timeItems, so the list is redrawn
        // from it without a request; only an empty list triggers a fresh load, which starts at
        // page 1.
        if (null == timeItems || timeItems.size() == 0) {
            WaitDialogManager.showWaitView(getActivity(), true,
                    getString(R.string.progressLoadSettings));
            loadPlaybackData(false, false);
        } else {
            refreshTimeList();
        }

        return root;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.cam_playback_main;
    }

    /**
     * Requests one page of the date's video list. forceReload only changes which event ends the
     * load. showMore false resets page to 1 and lets the listener clear timeItems before merging,
     * while showMore true continues from page and appends.
     */
    protected final void loadPlaybackData(final boolean forceReload, final boolean showMore) {
        // get date argument
        String date = getArguments().getString("date");
        Logger.info(logTag, "getSDPlaybackData", "Trace: date = " + date);

        // receives one page of the SD card playback list
        ResultListener res = new ResultListener() {
            public final void onResult(final HttpResult response) {
                // A null response is only logged and posts no event.
                if (null != response) {
                    if (response.resultCode == 200) {
                        Map ret = (Map) response.data;
                        if (ret != null) {
                            Logger.info(logTag, "onSDCardListener",
                                    "Trace: onSDPlaybackList ret = " + ret);
                            // Clearing and merging happen under the same lock that refreshTimeList
                            // uses for its sort and copy, so a copy never sees a half-merged page.
                            synchronized (timeItems) {
                                if (!showMore) {
                                    timeItems.clear();
                                }
                                handlePlaybackList(ret);
                            }
                        } else {
                            // With no data, items are neither cleared nor merged, and ending the
                            // chain still redraws whatever timeItems already holds.
                            Logger.info(logTag, "onSDCardListener",
                                    "Trace: onSDPlaybackList ret = null");
                            hasMorePages = false;
                        }

                        // Example with total_page 3: pages 1 and 2 each post SDSHOWMORE, and page
                        // 3 sets hasMorePages false, so the chain ends with SDREFRESHDATA or
                        // SDSHOWDATA.
                        if (hasMorePages) {
                            handler.sendMessage(handler.obtainMessage(0, EventType.SDSHOWMORE));
                        } else if (forceReload) {
                            handler.sendMessage(handler.obtainMessage(0, EventType.SDREFRESHDATA));
                        } else {
                            handler.sendMessage(handler.obtainMessage(0, EventType.SDSHOWDATA));
                        }
                    } else {
                        Logger.debug(logTag, "onCmdRcv", "Trace: response = "
                                + response.resultCode);
                        handler.sendMessage(handler.obtainMessage(1, EventType.CONNECT_FAIL));
                    }
                } else {
                    Logger.error(logTag, "onCmdRcv", "Error empty result (getSDCardTimeList)");
                }
            }
        };

        // create params
        Map<String, Object> params = new HashMap<String, Object>();
        // Each request asks for video entries, 100 per page, under the folder "/" plus the date
        // when a date was given.
        params.put("type", "video");
        params.put("pagesize", 100);
        if (!showMore) {
            page = 1;
        }
        params.put("page", page);
        if (date != null) {
            params.put("path", "/" + date);
        }

        cameraApi.getMotionData(params, res);
    }

    /**
     * Expects total_page as a decimal string and items as entries joined by ':' whose fields are
     * joined by '|'; only the first field of each entry is kept. A single entry without ':' is
     * split the same way.
     */
    public final void handlePlaybackList(final Map<String, String> ret) {
        // set hasMorePages and current page
        int totalPages = Integer.valueOf(ret.get("total_page"));
        // A total of zero adds nothing and leaves page and hasMorePages as they were.
        if (totalPages != 0) {
            // handle list data
            String data = ret.get("items");
            if (data.contains(":")) {
                String[] items = data.split(":");
                for (String item : items) {
                    String[] values = item.split("\\|");
                    addTimeItem(values);
                }
            } else {
                String[] values = data.split("\\|");
                addTimeItem(values);
            }

            // Example: page 1 of 3 sets hasMorePages and moves page to 2; on page 3 of 3 the flag
            // clears and page returns to 1 for the next load.
            if (totalPages > page) {
                hasMorePages = true;
                page++;
            } else {
                hasMorePages = false;
                page = 1;
            }
        }
    }

    /**
     * Called from handlePlaybackList inside the listener's timeItems lock. A start time already
     * present, compared ignoring case, is skipped, so overlapping pages add each hour once; the
     * scan is linear in the list size.
     */
    private void addTimeItem(final String[] values) {
        // get start time
        String startTime = values[0];

        // check if item already exists
        for (int i = 0; i < timeItems.size(); i++) {
            NumberSortKey item = timeItems.get(i);
            if (item.value.equalsIgnoreCase(startTime)) {
                return;
            }
        }

        NumberSortKey item = new NumberSortKey(startTime);
        timeItems.add(item);

        // The formatted range is only logged here; rows format it again when drawn.
        String title = formatTimeRange(startTime);
        Logger.info(logTag, "setListItem", "Trace: Add TimeItem = " + title);

    }

    /**
     * Turns a start-hour string into a one-hour range on a 12-hour clock, and a non-numeric string
     * makes Integer.valueOf throw NumberFormatException. Examples: "0" gives "00:00 AM - 01:00
     * AM", "12" gives "12:00 PM - 01:00 PM", and "23" gives "11:00 PM - 00:00 AM" because end hour
     * 24 wraps to 0.
     */
    protected static String formatTimeRange(final String time) {
        int hour = Integer.valueOf(time).intValue();
        String startTime = formatHour(hour);
        String endTime = formatHour(hour + 1);
        return startTime + " - " + endTime;
    }

    /**
     * The hour is taken modulo 24, so 24 and up wrap; midnight prints as 00 and noon as 12. A
     * negative hour keeps a negative remainder, fits neither branch and returns null.
     */
    private static String formatHour(final int hour) {
        String result = null;
        int value = hour % 24;
        if (value >= 12 && value < 24) {
            if (value == 12) {
                result = String.format("%02d", value) + ":00 PM";
            } else {
                result = String.format("%02d", (value - 12)) + ":00 PM";
            }
        } else if (value >= 0 && value < 12) {
            result = String.format("%02d", value) + ":00 AM";
        }

        return result;
    }

    protected final void refreshTimeList() {
        // With an empty list the rows are cleared, but the no-video layout is not shown from
        // here.
        if (timeItems.size() > 0) {
            noVideoLayout.setVisibility(View.GONE);
            timeList.setVisibility(View.VISIBLE);
            if (scrolling) {
                CameraUtils.cancelListFling(timeList);
            }
            // Sorting happens in place before the adapter gets its own copy, so later loads do
            // not change the rows it shows.
            List<NumberSortKey> rows;
            synchronized (timeItems) {
                Collections.sort(timeItems);
                rows = new ArrayList<NumberSortKey>(timeItems);
            }
            // A new adapter is set on every refresh rather than notifying the old one, which also
            // resets the list's scroll position.
            ListAdapter adapter = new TimeListAdapter(rows);
            timeList.setAdapter(adapter);
            Logger.info(logTag, "updateTimeList", "Trace: Get time list");
        } else {
            // An empty adapter drops rows from an earlier load; any layout visibility set before
            // stays as it was.
            timeList.setAdapter(new TimeListAdapter(new ArrayList<NumberSortKey>()));
            Logger.info(logTag, "updateTimeList", "Trace: Time list empty");
        }
    }

    /**
     * Serves a fixed snapshot of rows and never sees later changes to timeItems.
     */
    public final class TimeListAdapter extends BaseAdapter {

        List<NumberSortKey> items;

        public TimeListAdapter(final List<NumberSortKey> it) {
            this.items = it;
        }

        public final int getCount() {
            return items.size();
        }

        public final Object getItem(final int position) {
            return items.get(position);
        }

        public final long getItemId(final int position) {
            // Position doubles as the id, since rows have no other key.
            return position;
        }

        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = null;

            // Returns null for a position past the snapshot's end rather than throwing.
            if (items.size() <= position) {
                return null;
            } else {
                NumberSortKey item = items.get(position);

                // A fresh row is inflated, and its label and check box are stored in a
                // RowViewHolder tag. A recycled row reuses that tag, and its check box is already
                // hidden because every inflated row hides it.
                if (null == convertView) {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    view = inflater.inflate(R.layout.cam_playback_list_item, null);

                    TextView labelView = (TextView) view.findViewById(R.id.playback_item_title);
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.playback_item_check);
                    labelView.setText(formatTimeRange(item.value));
                    checkBox.setVisibility(View.GONE);

                    RowViewHolder rvh = new RowViewHolder();
                    rvh.labelView = labelView;
                    rvh.checkBox = checkBox;
                    view.setTag(rvh);
                } else {
                    view = convertView;
                    RowViewHolder rowView = (RowViewHolder) view.getTag();
                    rowView.labelView.setText(formatTimeRange(item.value));
                }

                return view;
            }
        }
    }

    @Override
    protected final ActionBarConfig getActionBarConfig() {
        // Returns an action bar only when camera data exists and GlobalState.isActive(), the same
        // case in which onCreateView hides the layout title bar; otherwise null. It also refreshes
        // the camera field.
        ActionBarConfig config = null;
        // Determine camera data from global state
        camera = (GlobalState) getValue2("id_camera_data");
        if (camera != null && GlobalState.isActive()) {
            String cameraTitle = getArguments().getString("title");
            config = new ActionBarConfig();

            // Background color
            config.backgroundColor = GlobalState.getSelectedIndex();

            // Title color
            config.titleColor = GlobalState.getAccentColor();

            // Title from the arguments
            config.title = cameraTitle;

            // Right hand icon is the refresh button
            config.rightIcon = R.drawable.devicelist_menu_refresh;

        }
        return config;
    }

    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
        // The action bar's refresh icon does the same forced reload as the layout refresh button,
        // but without stopping a fling.
        WaitDialogManager.showWaitView(getActivity(), true,
                getString(R.string.progressLoadSettings));
        loadPlaybackData(true, false);
    }

    @Override
    protected final BottomBarConfig getBottomBarConfig() {
        BottomBarConfig config = null;
        return config;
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

    public final void onPause() {
        // Marks the fragment paused so the handler drops any event that arrives, including
        // SDSHOWMORE, which ends a paging chain early.
        paused = true;
        WaitDialogManager.showWaitView(getActivity(), false, "");
        super.onPause();
    }

    public final void onResume() {
        paused = false;
        // A chain cut short by a pause can leave page past 1, so it is reset to make later
        // requests start from the first page; cached items are then redrawn without a request.
        if (page > 1) {
            page = 1;
        }
        if (null != timeItems && timeItems.size() > 0) {
            refreshTimeList();
        }
        super.onResume();
    }

    public final void onDestroy() {
        // Removes queued events so none runs against the fragment after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
