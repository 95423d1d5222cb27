/*
 * Shows the dates that have recorded video on a camera's SD card, and lets the user open one
 * date's recordings, search for a date from a calendar, reload the list, or open the settings
 * screen. On view creation it finds the camera's CameraManager and asks for the card status. Each
 * asynchronous answer posts an EventType message to eventHandler, which updates the views, starts
 * the next request, or shows a refresh, format or timeout dialog. Date-list loading and calendar
 * search both page through results with the shared pageIndex, which goes up one page at a time
 * until total_page and then returns to 1. Calendar results pass through searchHandler, which
 * gathers every page into one PlaybackTimeListFragment before switching to it.
 */
package com.solsalix.unify.fragment.camLiveView.playback;

import com.solsalix.unify.fragment.camLiveView.playback.PlaybackListModels.MultiKeyItem;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarano.connection.HandlerRegistry;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.camera.control.RecordingController;
import com.drarano.framework.http.HttpResult;
import com.drarano.framework.http.ResultListener;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.solsalix.unify.fragment.camLiveView.common.CameraUtils;
import com.solsalix.unify.fragment.camLiveView.common.WaitDialogManager;
import com.drarano.omna.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaybackMainFragment extends RouterTimeoutDialogSupport
{
    private String logTag;
    public final int modeIdle;
    public final int modeLoading;
    public final int modeDone;
    /**
     * Looked up by the device MAC in initViews and stays null until then; every card request in
     * this class goes through it.
     */
    protected CameraManager sdCardApi;
    protected TunnelManager cameraConfig;

    /**
     * Set in onPause and cleared in onResume; eventHandler drops every message that arrives while
     * it is true.
     */
    protected boolean paused;
    /**
     * Next page to request, starting at 1. loadDateList, the calendar search and the searchHandler
     * paging loop all share it. Each of them moves it up one page while total_page is larger, and
     * sets it back to 1 on the last page. onResume also sets it back to 1.
     */
    protected int pageIndex;
    /**
     * Filled from the card-status and full-action replies and stored with putValue under
     * "playbacksettingstatus". onDestroy clears that key.
     */
    protected PlaybackSettingFragment.PlaybackSettingStatus sdCardStatus;

    protected GlobalState cameraData;
    protected LinearLayout noVideoLayout;
    protected LinearLayout settingsLayout;
    protected LinearLayout deleteLayout;
    protected ImageView deleteImageView;
    protected ListView listView;
    protected TextView noVideoText;
    protected LinearLayout calendarLayout;
    protected ImageButton refreshButton;

    protected DeviceInfo deviceInfo;
    /**
     * Kept across view recreation, so initViews reloads from the card only when this list is
     * empty. The adapter holds a copy of this list taken when the list is redrawn.
     */
    protected List<PlaybackListModels.MultiKeyItem> dateItems;
    /**
     * Holds the fragment that collects a multi-page calendar search. It is null between searches,
     * and searchHandler sets it back to null once it switches to the fragment or the search ends
     * empty.
     */
    PlaybackTimeListFragment timeListFragment;

    /**
     * True only while the list is flinging. It decides whether the fling is cancelled before the
     * adapter is replaced or reloaded.
     */
    boolean listScrolling;

    /**
     * The three dialogs are created on first use and reused afterwards. Their click listeners
     * dismiss them through these fields.
     */
    protected Dialog formatDialog;
    protected Dialog refreshDialog;
    protected Dialog searchResultDialog;
    /**
     * Receives EventType values in message.obj from every network callback, so that view changes
     * happen on this handler's thread. message.what carries a number only for SDCARDFREESIZE and
     * SDCARDFULLSTATUS.
     */
    private Handler eventHandler;
    /**
     * Receives calendar-search outcomes keyed by message.what: 0 for the last page, 2 when more
     * pages remain, and any other value when nothing was found.
     */
    private Handler searchHandler;

    public PlaybackMainFragment()
    {
        logTag = "PlaybackMainpage";
        modeIdle = 0;
        modeLoading = 1;
        modeDone = 2;
        paused = false;
        pageIndex = 1;
        sdCardStatus = new PlaybackSettingFragment.PlaybackSettingStatus();
        dateItems = new ArrayList<PlaybackListModels.MultiKeyItem>();
        listScrolling = false;

        // Created in the constructor with no Looper argument, so it uses the looper of the thread
        // that constructs the fragment.
        eventHandler = new Handler()
        {
            @Override
            public final void handleMessage(Message message)
            {
                // While paused, the message is consumed and dropped, not queued, so a reply that
                // arrives during pause leaves the views unchanged.
                if (paused)
                {
                } else
                {
                    // The switch depends only on the EventType in obj. The 0 or 1 in what is
                    // ignored by every case except the two that read it as data.
                    switch ((EventType)message.obj)
                    {
                    // Shows the empty layout with an access error, hides the wait view and offers
                    // Refresh or Back through showRefreshDialog.
                    case SDCARDINVALID:
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDINVALID");
                        noVideoLayout.setVisibility(View.VISIBLE);
                        noVideoText.setText(getString(R.string.unable_access_sdcard_message));
                        WaitDialogManager.showWaitView(getActivity(), false, "");
                        showRefreshDialog();
                        break;

                    // Sent for the need_reinitialize and formatting card states, and again when
                    // the format request does not return code 200, so the format dialog can come
                    // back after a failed attempt.
                    case SDCARDNEED_REINIT:
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDNEED_REINIT");
                        noVideoLayout.setVisibility(View.VISIBLE);
                        noVideoText.setText(getString(R.string.format_sdcard_title));
                        WaitDialogManager.showWaitView(getActivity(), false, "");
                        showFormatDialog();
                        break;

                    case SDCARDISRECORDING:
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDISRECORDING");
                        break;

                    // Card is usable, so the full-action setting and the first page of dates are
                    // requested together; the date list replaces dateItems because append is
                    // false.
                    case SDCARDOK:
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDOK");
                        loadSdFullAction();
                        loadDateList(false, false);
                        break;

                    // SDREFRESHDATA and SDSHOWDATA are handled the same way: they reset the
                    // empty-list text, rebuild the adapter from dateItems and hide the wait view.
                    case SDREFRESHDATA:
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDREFRESHDATA");
                        noVideoText.setText(getString(R.string.PLAYBACK_TABLE_EMPTY_TXT));
                        updateDateList();
                        WaitDialogManager.showWaitView(getActivity(), false, "");
                        break;

                    case SDSHOWDATA:
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDSHOWDATA");
                        noVideoText.setText(getString(R.string.PLAYBACK_TABLE_EMPTY_TXT));
                        updateDateList();
                        WaitDialogManager.showWaitView(getActivity(), false, "");
                        break;

                    // A later page exists, so the next page is requested with append true and
                    // added to dateItems. doRefresh is false here, so a multi-page reload ends
                    // with SDSHOWDATA.
                    case SDSHOWMORE:
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDSHOWMORE");
                        loadDateList(false, true);
                        break;

                    // message.what is the used percentage computed in loadSdCardStatus, for
                    // example 25.
                    case SDCARDFREESIZE:
                        Logger.debug(logTag, "handleMessage", (new StringBuilder("Trace: ### Receive SDCARDFREESIZE, progress = ")).append(message.what).toString());
                        sdCardStatus.progress = message.what;
                        break;

                    // message.what is the parsed "recycle" value, or 9 when the reply has none.
                    // The value is stored before the onSdFullStatusChanged hook runs.
                    case SDCARDFULLSTATUS:
                        Logger.debug(logTag, "handleMessage", (new StringBuilder("Trace: ### Receive SDCARDFULLSTATUS fullAction = ")).append(message.what).toString());
                        sdCardStatus.fullStatus = message.what;
                        onSdFullStatusChanged();
                        break;

                    case SDCARDFORMATSTATUS:
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDFORMATSTATUS");
                        break;

                    case SDCARD_DELETE:
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARD_DELETE");
                        break;

                    // Shows the access-error text and the timeout dialog from
                    // RouterTimeoutDialogSupport. Non-200 replies from the status, full-action,
                    // list, format and search requests all end here, except that a 400 from the
                    // list request becomes SDCARDINVALID and a 400 from the search becomes a
                    // search-result dialog.
                    case CONNECT_FAIL:
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive CONNECT_FAIL");
                        noVideoLayout.setVisibility(View.VISIBLE);
                        noVideoText.setText(getString(R.string.unable_access_sdcard_message));
                        WaitDialogManager.showWaitView(getActivity(), false, "");
                        showTimeoutDialog();
                        break;

                    case CONNECT_SUCCESS:
                        Logger.debug(logTag, "handleMessage", "Trace: ### Receive CONNECT_SUCCESS");
                        break;

                    default:
                        break;
                    }
                }
            }
        };

        searchHandler = new Handler()
        {
            @Override
            public final void handleMessage(Message message)
            {
                // Last page of a calendar search: obj is the reply map with year, month and day
                // added by the sender.
                if (message.what == 0)
                {
                    Map map = (Map)message.obj;
                    PlaybackTimeListFragment playbacktimelistfragment;
                    Bundle bundle;
                    // If earlier pages were gathered into timeListFragment, that fragment is used
                    // so it keeps them. A single-page result gets a new fragment.
                    if (timeListFragment != null)
                    {
                        playbacktimelistfragment = timeListFragment;
                    } else
                    {
                        playbacktimelistfragment = new PlaybackTimeListFragment();
                    }
                    bundle = new Bundle();
                    // "date" is the compact year+month+day string and "title" joins the same parts
                    // with dashes. Both come from the zero-padded strings put into the map.
                    bundle.putString("date", (new StringBuilder()).append((String)map.get("year")).append((String)map.get("month")).append((String)map.get("day")).toString());
                    bundle.putString("title", (new StringBuilder()).append((String)map.get("year")).append("-").append((String)map.get("month")).append("-").append((String)map.get("day")).toString());
                    playbacktimelistfragment.setArguments(bundle);
                    // The page is handed to the fragment before the switch, so the fragment
                    // already holds the list when it is shown.
                    playbacktimelistfragment.handlePlaybackList(map);
                    WaitDialogManager.showWaitView(getActivity(), false, "");
                    switchFragment(playbacktimelistfragment, "PlaybackTimeList");
                    // Cleared so the next search starts with a new fragment.
                    timeListFragment = null;
                } else
                if (message.what == 2)
                {
                    // More pages remain: this page goes into timeListFragment, and the next page
                    // for the same path is requested with the pageIndex the sender has already
                    // advanced.
                    Map map = (Map)message.obj;
                    if (timeListFragment == null)
                    {
                        timeListFragment = new PlaybackTimeListFragment();
                    }
                    timeListFragment.handlePlaybackList(map);
                    // The path from the reply loses its first character here, and
                    // requestPlaybackPage adds a leading "/" again when it builds the next
                    // request.
                    String path = ((String)map.get("path")).substring(1);
                    final String year = (String)map.get("year");
                    final String month = (String)map.get("month");
                    final String day = (String)map.get("day");
                    // year, month and day are copied into each follow-up reply so that the what==0
                    // branch can build the fragment arguments from the last page alone.
                    requestPlaybackPageForPath(path, pageIndex, new ResultListener() {

                        @Override
                        public final void onResult(HttpResult result)
                        {
                            if (result != null)
                            {
                                if (result.resultCode == 200)
                                {
                                    Map ret = (Map)result.data;
                                    if (ret != null)
                                    {
                                        Logger.info(logTag, "onSDCardListener", (new StringBuilder("Trace: SEARCH_RESULT_MORE ret = ")).append(ret).toString());
                                        ret.put("year", year);
                                        ret.put("month", month);
                                        ret.put("day", day);
                                        // Same paging rule as loadDateList. For example, with
                                        // total_page 3 and pageIndex 2, pageIndex becomes 3 and
                                        // what 2 loops back; on the next reply 3 is not greater
                                        // than 3, so pageIndex returns to 1 and what 0 opens the
                                        // list.
                                        if (Integer.valueOf((String)ret.get("total_page")).intValue() > pageIndex)
                                        {
                                            pageIndex = 1 + pageIndex;
                                            searchHandler.sendMessage(searchHandler.obtainMessage(2, ret));
                                        } else
                                        {
                                            pageIndex = 1;
                                            searchHandler.sendMessage(searchHandler.obtainMessage(0, ret));
                                        }
                                    } else
                                    {
                                        // A page with no data ends the search. The partial
                                        // fragment is dropped, pageIndex returns to 1 and what 1
                                        // shows the search-result dialog.
                                        Logger.info(logTag, "onSDCardListener", "Trace: SEARCH_RESULT_MORE ret = null");
                                        pageIndex = 1;
                                        timeListFragment = null;
                                        searchHandler.sendMessage(searchHandler.obtainMessage(1, ret));
                                    }
                                } else
                                {
                                    // A non-200 reply in the middle of paging does not reset
                                    // pageIndex or timeListFragment; it only reports CONNECT_FAIL.
                                    Logger.debug(logTag, "onCmdRcv", (new StringBuilder("Trace: response = ")).append(result.resultCode).toString());
                                    eventHandler.sendMessage(eventHandler.obtainMessage(1, EventType.CONNECT_FAIL));
                                }
                            } else
                            {
                                // A null result is only logged, and no message is posted.
                                Logger.error(logTag, "onCmdRcv", "Error empty result (getSDCardTimeList)");
                            }
                        }

                    });
                } else
                {
                    // Any what other than 0 or 2 means the chosen date had no recordings or the
                    // card was invalid.
                    WaitDialogManager.showWaitView(getActivity(), false, "");
                    showSearchResultDialog();
                    return;
                }
            }
        };
    }

    /**
     * Shows the no-results dialog, created once with one button that only dismisses it. Later
     * calls reuse the same dialog.
     */
    protected final void showSearchResultDialog()
    {
        if (searchResultDialog == null)
        {
            searchResultDialog = ((BaseActivity)getActivity()).createPage(getString(R.string.alert_button_ok), getString(R.string.search_results), getString(R.string.playback_date_dialog),
                new com.drarano.framework.ui.dialog.CustomDialog.ClickListener() {

                    @Override
                    public final void onViewClick(View view)
                    {
                        if (searchResultDialog != null)
                        {
                            searchResultDialog.dismiss();
                        }
                    }

                    @Override
                    public final void onItemClick2(AdapterView adapterview, int i)
                    {
                    }

            });
        }
        // Touching outside the dialog does not close it, so the only way out is the button.
        searchResultDialog.setCanceledOnTouchOutside(false);
        searchResultDialog.show();
    }

    /**
     * Dialog for an unreadable card, created once. One button goes back and the other reloads the
     * date list.
     */
    protected final void showRefreshDialog()
    {
        if (refreshDialog == null)
        {
            refreshDialog = ((BaseActivity)getActivity()).createPageWithExtra(getString(R.string.alert_button_cancel), getString(R.string.refresh), getString(R.string.unable_access_sdcard_title), getString(R.string.unable_access_sdcard_message),
                new com.drarano.framework.ui.dialog.CustomDialog.ClickListener() {

                    @Override
                    public final void onViewClick(View view)
                    {
                        // The button's tag holds its CustomDialog ID, and ID_SECOND dismisses the
                        // dialog and leaves the screen through goBack.
                        if (((Integer)view.getTag()).intValue() == CustomDialog.ID_SECOND)
                        {
                            refreshDialog.dismiss();
                            goBack();
                            return;
                        }
                        // ID_FIRST shows the wait view and reloads page pageIndex with doRefresh
                        // true, so the list is cleared and redrawn when the reply arrives.
                        if (((Integer)view.getTag()).intValue() == CustomDialog.ID_FIRST)
                        {
                            refreshDialog.dismiss();
                            WaitDialogManager.showWaitView(getActivity(), true, getString(R.string.progressLoadSettings));
                            loadDateList(true, false);
                            return;
                        } else
                        {
                            return;
                        }
                    }

                    @Override
                    public final void onItemClick2(AdapterView adapterview, int i)
                    {
                    }

            });
        }
        refreshDialog.setCanceledOnTouchOutside(false);
        refreshDialog.show();
    }

    /**
     * Dialog for a card that needs reinitialising, created once. One button goes back and the
     * other sends the card request below and then posts SDCARDOK or SDCARDNEED_REINIT.
     */
    protected void showFormatDialog()
    {
        if (formatDialog == null)
        {
            formatDialog = ((BaseActivity)getActivity()).createPageWithExtra(getString(R.string.alert_button_cancel), getString(R.string.format), getString(R.string.alert), getString(R.string.format_sdcard_title),
                new com.drarano.framework.ui.dialog.CustomDialog.ClickListener() {

                    @Override
                    public final void onViewClick(View view)
                    {
                        if (((Integer)view.getTag()).intValue() == CustomDialog.ID_SECOND)
                        {
                            formatDialog.dismiss();
                            goBack();
                            return;
                        }
                        if (((Integer)view.getTag()).intValue() == CustomDialog.ID_FIRST)
                        {
                            formatDialog.dismiss();
                            WaitDialogManager.showWaitView(getActivity(), true, getString(R.string.INDICATOR_FORMATTING));
                            // The wait view stays up until the posted event hides it; SDCARDOK
                            // leads on to the date-list load, which hides it.
                            sdCardApi.getThumbnails(new ResultListener() {

                                @Override
                                public final void onResult(HttpResult result)
                                {
                                    if (result != null)
                                    {
                                        if (result.resultCode == 200)
                                        {
                                            // For a 200 reply, result.data is read as an Integer
                                            // code, and only a code of 200 counts as success.
                                            int code = ((Integer)result.data).intValue();
                                            Logger.info(logTag, "onAlertBtnClick", (new StringBuilder("Trace: onFormat code = ")).append(code).toString());
                                            if (code == 200)
                                            {
                                                eventHandler.sendMessage(eventHandler.obtainMessage(0, EventType.SDCARDOK));
                                            } else
                                            {
                                                // Any other code posts SDCARDNEED_REINIT, which
                                                // shows this same dialog again.
                                                eventHandler.sendMessage(eventHandler.obtainMessage(0, EventType.SDCARDNEED_REINIT));
                                            }
                                        } else
                                        {
                                            Logger.debug(logTag, "onCmdRcv", (new StringBuilder("Trace: response = ")).append(result.resultCode).toString());
                                            eventHandler.sendMessage(eventHandler.obtainMessage(1, EventType.CONNECT_FAIL));
                                        }
                                    } else
                                    {
                                        Logger.error(logTag, "onCmdRcv", "Error empty result (setSDFormat)");
                                    }
                                }

                            });
                            return;
                        } else
                        {
                            return;
                        }
                    }

                    @Override
                    public final void onItemClick2(AdapterView adapterview, int i)
                    {
                    }

            });
        }
        formatDialog.setCanceledOnTouchOutside(false);
        formatDialog.show();
    }

    /**
     * Empty hook run after updateDateList installs a new adapter; subclasses can override it.
     */
    protected void onDateListUpdated()
    {
    }

    /**
     * Empty hook run after a new full status has been stored in sdCardStatus.fullStatus.
     */
    protected void onSdFullStatusChanged()
    {
    }

    /**
     * The base class inflates the layout from getLayoutId; initViews then binds the views and
     * starts loading.
     */
    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = super.onCreateView(layoutinflater, viewgroup, bundle);
        initViews(view);
        return view;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.cam_playback_main;
    }

    /**
     * Binds the views and sets up their listeners. It then finds the camera's CameraManager and
     * either loads from the card or redraws from the dateItems kept from an earlier view.
     * Listeners are attached before any early return, so the buttons work even when setup fails.
     */
    protected void initViews(View view)
    {
        // Shared camera state stored under "id_camera_data". When it is null, the timeout dialog
        // is shown further down.
        cameraData = (GlobalState)getValue2("id_camera_data");
        noVideoLayout = (LinearLayout)view.findViewById(R.id.playback_no_video);
        settingsLayout = (LinearLayout)view.findViewById(R.id.camera_playback_settings);
        deleteLayout = (LinearLayout)view.findViewById(R.id.camera_playback_delete);
        deleteImageView = (ImageView)view.findViewById(R.id.camera_playback_delete_imgview);
        listView = (ListView)view.findViewById(R.id.camera_playback_list);
        noVideoText = (TextView)view.findViewById(R.id.camera_playback_no_video);
        calendarLayout = (LinearLayout)view.findViewById(R.id.playback_calendar_layout);
        refreshButton = (ImageButton)view.findViewById(R.id.camera_playback_refresh_btn);
        if (cameraData != null)
        {
            RelativeLayout relativelayout = (RelativeLayout)view.findViewById(R.id.titlebar);
            // When GlobalState.isActive() is true, the in-layout title bar is hidden; that is also
            // the only case in which getActionBarConfig returns an action bar.
            if (GlobalState.isActive())
            {
                relativelayout.setVisibility(View.GONE);
            } else
            {
                relativelayout.setBackgroundColor(GlobalState.getSelectedIndex());
            }
        }

        // The delete controls start disabled, and their click listener below does nothing.
        deleteLayout.setEnabled(false);
        deleteImageView.setEnabled(false);
        calendarLayout.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
                showCalendarWindow();
            }

        });
        refreshButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View view) {
            	WaitDialogManager.showWaitView(getActivity(), true, getString(R.string.progressLoadSettings));
            	// A running fling is stopped before the reload begins.
            	if (listScrolling) {
            		CameraUtils.cancelListFling(listView);
            	}
            	// The full-action setting and the first page of dates are requested together;
            	// doRefresh true means the list is cleared and rebuilt when the reply arrives.
            	loadSdFullAction();
            	loadDateList(true, false);
            }

        });
        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

            @Override
            public final void onScroll(AbsListView abslistview, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }

            @Override
            public final void onScrollStateChanged(AbsListView abslistview, int scrollState)
            {
                // AbsListView scroll states: 0 is idle and 2 is fling. State 1 (touch scroll)
                // leaves the flag unchanged.
                if (scrollState == 0)
                {
                    listScrolling = false;
                } else
                if (scrollState == 2)
                {
                    listScrolling = true;
                    return;
                }
            }

        });
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView adapterview, View view, int position, long id)
            {
            	// Read from the adapter, which holds a sorted copy of dateItems.
            	PlaybackListModels.MultiKeyItem timeitem = (PlaybackListModels.MultiKeyItem)adapterview.getItemAtPosition(position);
            	Fragment fragment = new PlaybackTimeListFragment();
            	Bundle bundle = new Bundle();
            	bundle.putString("date", (new StringBuilder()).append(timeitem.first).append(timeitem.second).append(timeitem.third).toString());
            	bundle.putString("title", (new StringBuilder()).append(timeitem.first).append("-").append(timeitem.second).append("-").append(timeitem.third).toString());
            	fragment.setArguments(bundle);
            	switchFragment(fragment, "PlaybackTimeList");
            }

        });
        // Opens the settings fragment, which is expected to read the status saved under
        // "playbacksettingstatus".
        settingsLayout.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
            	// just show the settings
            	switchFragment(new PlaybackSettingFragment(), "PlaybackSetting");
            }

        });
        deleteLayout.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View view)
            {
            }

        });
        // Without camera state there is no device to query, so loading stops here after the
        // timeout dialog is shown.
        if (cameraData == null)
        {
            showTimeoutDialog();
            return;
        }
        deviceInfo = cameraData.currentDevice;
        cameraConfig = cameraData.mediaStore;
        try
        {
            // Finds the CameraManager registered for this device's MAC and starts playback mode on
            // it. Any exception, including a failed lookup, shows the timeout dialog and skips
            // loading.
            sdCardApi = HandlerRegistry.getInstance().find(deviceInfo.mac);
            sdCardApi.startPlayback();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Logger.error(logTag, "init", exception.getMessage());
            showTimeoutDialog();
            return;
        }
        
        // An empty dateItems means nothing has been loaded yet, so the card status request starts
        // the loading chain. Otherwise the list kept across view recreation is redrawn without a
        // network call.
        if (dateItems == null || dateItems.size() == 0)
        {
        	WaitDialogManager.showWaitView(getActivity(), true, getString(R.string.progressLoadSettings));
        	loadSdCardStatus();
        } else {
        	updateDateList();
        }
    }

    /**
     * Asks the card for its usage and status. It posts SDCARDFREESIZE, then an event chosen from
     * the "status" string, which decides whether loading continues, the refresh dialog appears or
     * the format dialog appears.
     */
    protected void loadSdCardStatus()
    {
        sdCardApi.getRecordings(new ResultListener() {

            @Override
            public final void onResult(HttpResult result)
            {
                if (result != null) {
					if (result.resultCode == 200) {
						Map ret = (Map) result.data;
						// An empty or null map is treated like a failed connection.
						if (ret != null && ret.size() > 0) {
							int progress = 0;
							try {
								String totalString = (String) ret.get("total");
								String usedString = (String) ret.get("used");
								float total = Float.parseFloat(totalString);
								float used = Float.parseFloat(usedString);
								// Used percentage in whole numbers: used "30" and total "120" give
								// 30*100/120 = 25. If either value fails to parse, progress stays
								// 0 and is still sent.
								progress = (int) ((used * 100) / total);
							} catch (Exception e) {
								e.printStackTrace();
								Logger.error(logTag, "onCmdRcv", e.getMessage());
							}

							eventHandler.sendMessage(eventHandler.obtainMessage(progress, EventType.SDCARDFREESIZE));

							Logger.info(logTag, "onSDStatus", (new StringBuilder("Trace: onSDStatus ret = ")).append(ret).toString());

							// "invalid" posts SDCARDINVALID; any status this chain does not list
							// also ends as SDCARDINVALID.
							if (((String) ret.get("status")).equals("invalid"))
							{
								eventHandler.sendMessage(eventHandler.obtainMessage(0, EventType.SDCARDINVALID));
							} else if (((String) ret.get("status")).equals("need_reinitialize") || ((String) ret.get("status")).equals("formatting")) {
								sdCardStatus.isLoaded = true;
								putValue("playbacksettingstatus", sdCardStatus);
								eventHandler.sendMessage(eventHandler.obtainMessage(0, EventType.SDCARDNEED_REINIT));
							} else {
								// "ready", "recording" and "full" mean the card can be listed.
								// Total and free sizes are saved, and SDCARDOK is posted 50 ms
								// later, behind the SDCARDFREESIZE message already queued.
								if (((String) ret.get("status")).equals("ready") || ((String) ret.get("status")).equals("recording")
										|| ((String) ret.get("status")).equals("full")) {
									sdCardStatus.isLoaded = false;
									sdCardStatus.totalSize = (String) ret.get("total");
									sdCardStatus.freeSize = (String) ret.get("free");
									putValue("playbacksettingstatus", sdCardStatus);
									eventHandler.sendMessageDelayed(eventHandler.obtainMessage(0, EventType.SDCARDOK), 50L);
								} else {
									eventHandler.sendMessage(eventHandler.obtainMessage(0, EventType.SDCARDINVALID));
								}
							}
						} else {
							// A 200 reply with no fields is reported as a connection failure.
							eventHandler.sendMessage(eventHandler.obtainMessage(1, EventType.CONNECT_FAIL));
						}
					} else {
						eventHandler.sendMessage(eventHandler.obtainMessage(1, EventType.CONNECT_FAIL));
					}
				} else {
					Logger.error(logTag, "onCmdRcv", "Error empty result (getSDCardStatus)");
				}
			}

        });
    }

    /**
     * Reads the card's full-action setting through the shared RecordingController and reports the
     * "recycle" value as SDCARDFULLSTATUS. An "enable" of "0" also sets sdCardStatus.isLoaded.
     */
    protected final void loadSdFullAction()
    {
        ResultListener resultlistener = new ResultListener() {

            @Override
            public final void onResult(HttpResult result)
            {
                if (result != null) {
					if (result.resultCode == 200) {
						Map ret = (Map) result.data;
						if (ret != null) {
							Logger.info(logTag, "getSDFullAction", (new StringBuilder("Trace: onSDFull ret = ")).append(ret).toString());
							if ("0".equals((String) ret.get("enable"))) {
								sdCardStatus.isLoaded = true;
							}

							// When "recycle" is missing, the fixed value 9 is sent. A value that
							// does not parse as an int throws inside this callback.
							if (ret.get("recycle") == null) {
								eventHandler.sendMessage(eventHandler.obtainMessage(9, EventType.SDCARDFULLSTATUS));
							} else {
								eventHandler.sendMessage(eventHandler.obtainMessage(Integer.parseInt((String) ret
										.get("recycle")), EventType.SDCARDFULLSTATUS));
							}
						}
					} else {
						Logger.debug(logTag, "onCmdRcv", (new StringBuilder("Trace: response = ")).append(result.resultCode)
								.toString());
						eventHandler.sendMessage(eventHandler.obtainMessage(1, EventType.CONNECT_FAIL));
					}
				} else {
					Logger.error(logTag, "onCmdRcv", "Error empty result (getSDFullAction)");
				}
			}

        };
        // The controller is obtained through getInstance, so it is given this camera's request
        // config and response listener right before every request.
        RecordingController.getInstance().setConfig(sdCardApi.requestConfig);
        RecordingController.getInstance().initResult(CameraManager.operationCode62, sdCardApi.responseListener);
        RecordingController recordingcontroller = RecordingController.getInstance();
        recordingcontroller.getSDFullAction(resultlistener);
	}

	/**
	 * Requests page pageIndex of all recording dates and adds each item's date to dateItems. While
	 * total_page is larger than pageIndex, SDSHOWMORE loops back here with append true. append
	 * false clears the list first; doRefresh only chooses SDREFRESHDATA over SDSHOWDATA for the
	 * last event.
	 */
	protected final void loadDateList(final boolean doRefresh, final boolean append) {
		requestAllPlaybackPage(pageIndex, new ResultListener() {

			@Override
			public final void onResult(HttpResult result) {
				if (result != null) {
					if (result.resultCode == 200) {
						boolean moreExit = false;
						Map ret = (Map) result.data;
						if (ret != null) {
							Logger.info(logTag, "onSDCardListener", (new StringBuilder("Trace: onSDPlaybackList ret = ")).append(ret).toString());

							// An invalid card stops processing before dateItems is touched, so the
							// current list stays.
							if (((String) ret.get("sd_status")).equals("invalid")) {
								eventHandler.sendMessage(eventHandler.obtainMessage(0, EventType.SDCARDINVALID));
								return;
							}
							// Only the first page of a load clears the list. Follow-up pages are
							// appended, and addDateItem skips dates already present.
							if (!append) {
								dateItems.clear();
							}
							// If total_page is missing or not a number, page stays 0, so no items
							// are read and pageIndex returns to 1.
							int page = 0;
							try {
								page = Integer.valueOf((String) ret.get("total_page")).intValue();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// "items" holds entries separated by ':', each a '|'-separated record
							// whose first field is the date. For example, "A|x:B|y" adds A and
							// then B.
							if (page != 0) {
								String items = (String) ret.get("items");
								if (items != null) {
									if (items.contains(":")) {
										String entries[] = items.split(":");
										int i = 0;
										for (int k = entries.length; i < k; i++) {
											String entry = entries[i];
											setListItem(entry.split("\\|"));
										}
									} else {
										setListItem(items.split("\\|"));
									}
								}
							}
							// Page advance: with total_page 2 and pageIndex 1, pageIndex becomes 2
							// and SDSHOWMORE is posted; the next reply sees 2 > 2 fail, so
							// pageIndex returns to 1.
							if (page > pageIndex) {
								pageIndex = 1 + pageIndex;
								moreExit = true;
							} else {
								pageIndex = 1;
							}
						}
						// A null reply map leaves moreExit false, so the list is shown unchanged.
						if (moreExit) {
							eventHandler.sendMessage(eventHandler.obtainMessage(0, EventType.SDSHOWMORE));
						} else if (doRefresh) {
							eventHandler.sendMessage(eventHandler.obtainMessage(0, EventType.SDREFRESHDATA));
						} else {
							eventHandler.sendMessage(eventHandler.obtainMessage(0, EventType.SDSHOWDATA));
						}
					} else {
						Logger.debug(logTag, "onCmdRcv", (new StringBuilder("Trace: response = ")).append(result.resultCode).toString());
						// 400 is treated as an unreadable card and any other error as a failed
						// connection; both are posted with what 1.
						if (result.resultCode != 400) {
							eventHandler.sendMessage(eventHandler.obtainMessage(1, EventType.CONNECT_FAIL));
						} else {
							eventHandler.sendMessage(eventHandler.obtainMessage(1, EventType.SDCARDINVALID));
						}
					}
				} else {
					Logger.error(logTag, "onCmdRcv", "Error empty result (getSDCardDateList)");
				}
			}

			// Only the first '|' field of a record is used.
			private void setListItem(String[] strarray) {
				addDateItem(strarray[0]);
			}
		});
	}

    /**
     * Adds one date to dateItems unless an entry whose concatenated parts equal it, ignoring case,
     * is already there. Null, empty and duplicate dates are skipped.
     */
    protected void addDateItem(String date)
    {
        int i;
        if (date == null || date.length() == 0)
        {
            return;
        }
        i = 0;

        PlaybackListModels.MultiKeyItem item;
        do
        {
            // Reaching the end of the list means no duplicate was found.
            if (i >= dateItems.size())
            {
                // Only entries of at most eight characters are added. Characters 0-3 become the
                // year, 4-5 the month and 6-7 the day.
                if (date.length() < 9)
                {
                    String year = date.substring(0, 4);
                    String month = date.substring(4, 6);
                    String day = date.substring(6, 8);

                    dateItems.add(new PlaybackListModels.MultiKeyItem(year, month, day));
                    Logger.info(logTag, "setListItem", (new StringBuilder("Trace: Add DateItem = ")).append(year).append("-").append(month).append("-").append(day).toString());
                    return;
                } else
                {
                    return;
                }
            }
            // The do-while compares each existing item's first+second+third with the date and
            // stops at the first match without adding anything.
            item = dateItems.get(i);
            i++;
        } while (!(item.first + item.second + item.third).equalsIgnoreCase(date));
    }

    /**
     * Redraws the list from dateItems, or shows the empty layout when dateItems is empty. Any
     * exception is logged, and the views stay as they were.
     */
    protected final void updateDateList()
    {
        try
        {
            if (dateItems.size() > 0)
            {
                noVideoLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                if (listScrolling)
                {
                    CameraUtils.cancelListFling(listView);
                }
                // Sorts dateItems in place using MultiKeyItem's natural ordering, so the kept list
                // and the adapter copy share the same order.
                java.util.Collections.sort(dateItems);
                PlaybackMainFragment playbackmainfragment = PlaybackMainFragment.this;
                // The adapter gets a copy, so later changes to dateItems from a background load do
                // not change the rows until the next redraw.
                java.util.List list = new ArrayList<PlaybackListModels.MultiKeyItem>(dateItems);
                DateListAdapter datelistadapter = playbackmainfragment. new DateListAdapter(list);
                listView.setAdapter(datelistadapter);
                // The hook runs only when the list is not empty.
                onDateListUpdated();
                Logger.debug(logTag, "updateDateList", "Trace: Get date list");
            } else
            {
                noVideoLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                Logger.debug(logTag, "updateDateList", "Trace: Date list empty");
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Logger.error(logTag, "updateDateList", exception.getMessage());
        }
    }

    /**
     * Opens a date picker limited to 50 years either side of today, starting on today's date. A
     * chosen date starts a search for that day's recordings, and the results go to searchHandler.
     */
    protected void showCalendarWindow()
    {
        // Calendar fields 1, 2 and 5 are YEAR, MONTH (counted from 0) and DAY_OF_MONTH, which is
        // the form DatePickerDialog expects.
        int year = java.util.Calendar.getInstance().get(1);
        int month = java.util.Calendar.getInstance().get(2);
        int day = java.util.Calendar.getInstance().get(5);
        java.util.Calendar mincal = java.util.Calendar.getInstance();
        java.util.Calendar maxcal = java.util.Calendar.getInstance();
        // Only the year of the limits is moved, so the range ends on today's month and day 50
        // years away in each direction.
        mincal.set(1, year - 50);
        maxcal.set(1, year + 50);
        DatePickerDialog datepickerdialog = new DatePickerDialog(getActivity(), R.style.AppDatePickerTheme, new android.app.DatePickerDialog.OnDateSetListener() {

            @Override
            public final void onDateSet(DatePicker datepicker, final int year, int monthOfYear, int dayOfMonth)
            {
                final String yearString = String.valueOf(year);
                // The picker's month counts from 0, so 1 is added and the result is padded to two
                // digits: monthOfYear 2 gives "03" and day 7 gives "07".
                final String monthString = String.format("%02d", new Object[] {
                    Integer.valueOf(1 + monthOfYear)
                });
                final String dayString = String.format("%02d", new Object[] {
                    Integer.valueOf(dayOfMonth)
                });
                String date = (new StringBuilder()).append(yearString).append(monthString).append(dayString).toString();
                Logger.info(logTag, "showCalendarWindow", (new StringBuilder("Trace: onDateSet date = ")).append(date).toString());
                WaitDialogManager.showWaitView(getActivity(), true, getString(R.string.progressLoadSettings));
                // The search uses the shared pageIndex, which is normally 1 here because every
                // finished paging run and onResume set it back.
                requestPlaybackPageForPath(date, pageIndex, new ResultListener() {

                    @Override
                    public final void onResult(HttpResult result)
                    {
                        if (result != null)
                        {
                            if (result.resultCode == 200)
                            {
                                Map ret = (Map)result.data;
                                if (ret != null)
                                {
                                    Logger.info(logTag, "onSDCardListener", (new StringBuilder("Trace: onSDPlaybackList ret = ")).append(ret).toString());
                                    // An invalid card, or a missing or empty "items", ends the
                                    // search as "no results" with what 1.
                                    if (((String)ret.get("sd_status")).equals("invalid") || ret.get("items") == null || ((String)ret.get("items")).equals(""))
                                    {
                                        android.os.Message message = android.os.Message.obtain();
                                        message.what = 1;
                                        searchHandler.sendMessage(message);
                                        return;
                                    }
                                    ret.put("year", yearString);
                                    ret.put("month", monthString);
                                    ret.put("day", dayString);
                                    // Same paging rule as the date list: what 2 asks searchHandler
                                    // for the next page and what 0 opens the gathered results.
                                    int page = Integer.valueOf((String)ret.get("total_page")).intValue();
                                    android.os.Message message = android.os.Message.obtain();
                                    if (page > pageIndex)
                                    {
                                        pageIndex = 1 + pageIndex;
                                        message.what = 2;
                                    } else
                                    {
                                        pageIndex = 1;
                                        message.what = 0;
                                    }
                                    message.obj = ret;
                                    searchHandler.sendMessage(message);
                                } else
                                {
                                    Logger.info(logTag, "onSDCardListener", "Trace: onSDPlaybackList ret = null");
                                    android.os.Message message = android.os.Message.obtain();
                                    message.what = 1;
                                    searchHandler.sendMessage(message);
                                    return;
                                }
                            } else
                            {
                                Logger.debug(logTag, "onCmdRcv", (new StringBuilder("Trace: response = ")).append(result.resultCode).toString());
                                // A 400 reply shows the no-results dialog; any other error code is
                                // reported as a failed connection.
                                if (result.resultCode == 400)
                                {
                                    searchHandler.sendMessage(searchHandler.obtainMessage(1, null));
                                } else
                                {
                                    eventHandler.sendMessage(eventHandler.obtainMessage(1, EventType.CONNECT_FAIL));
                                }
                            }
                        } else
                        {
                            Logger.error(logTag, "onCmdRcv", "Error empty result (getSDCardTimeList)");
                        }
                    }

                });
            }

        }, year, month, day);
        // ColorDrawable(0) is fully transparent, so only the dialog's own content is drawn.
        datepickerdialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        datepickerdialog.getDatePicker().setCalendarViewShown(false);
        datepickerdialog.getDatePicker().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        datepickerdialog.getDatePicker().setMinDate(mincal.getTimeInMillis());
        datepickerdialog.getDatePicker().setMaxDate(maxcal.getTimeInMillis());
        // The number-picker dividers are recoloured before show(). The title divider is recoloured
        // after show(), once the dialog's window content has been built.
        setDatePickerDividerColor(datepickerdialog.getDatePicker());
        datepickerdialog.show();
        setTitleDividerColor(datepickerdialog);
        Button positiveButton = datepickerdialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.white));
        Button negativeButton = datepickerdialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(getResources().getColor(R.color.white));
        // getDrawable with a theme argument is used only above LOLLIPOP, and setBackground only
        // from JELLY_BEAN on; older versions use setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
        {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                positiveButton.setBackground(getResources().getDrawable(R.drawable.popup_button_selector, getActivity().getTheme()));
                negativeButton.setBackground(getResources().getDrawable(R.drawable.popup_button_selector, getActivity().getTheme()));
            } else
            {
                positiveButton.setBackground(getResources().getDrawable(R.drawable.popup_button_selector));
                negativeButton.setBackground(getResources().getDrawable(R.drawable.popup_button_selector));
            }
        } else
        {
            positiveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_button_selector));
            negativeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_button_selector));
        }
    }

    /**
     * Looks up the platform's "titleDivider" view id inside the dialog window and colours it. Any
     * exception is logged and ignored, so the dialog still works without the colour.
     */
    protected final void setTitleDividerColor(DatePickerDialog datepickerdialog)
    {
        int i;
        try
        {
            i = getResources().getIdentifier("titleDivider", "id", "android");
            ((ViewGroup)datepickerdialog.getWindow().findViewById(0x1020002)).findViewById(i).setBackgroundColor(getResources().getColor(R.color.dlink_blue));
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Logger.error(logTag, "setTitleDividerColor", exception.getMessage());
            return;
        }
    }

    /**
     * Recolours the selection divider of every NumberPicker in the date picker by setting
     * NumberPicker's private "mSelectionDivider" field through reflection. It expects the picker's
     * first child's first child to be a LinearLayout of NumberPickers; any exception stops the
     * loop and is logged.
     */
    protected final void setDatePickerDividerColor(DatePicker datepicker)
    {
        try
        {
            LinearLayout linearlayout = (LinearLayout)((LinearLayout)datepicker.getChildAt(0)).getChildAt(0);
            int i = 0;
            while (i < linearlayout.getChildCount()) 
            {
                NumberPicker numberpicker = (NumberPicker)linearlayout.getChildAt(i);
                Field fields[] = NumberPicker.class.getDeclaredFields();
                int j = fields.length;
                int k = 0;
                while (k < j) 
                {
                    Field field = fields[k];
                    // The first field with that name is set, and the search for this picker ends
                    // there.
                    if (field.getName().equals("mSelectionDivider"))
                    {
                        field.setAccessible(true);
                        field.set(numberpicker, new ColorDrawable(getResources().getColor(R.color.actionbar_background_color)));
                        break;
                    }
                    k++;
                }
                i++;
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Logger.error(logTag, "setDatePickerDividerColor", exception.getMessage());
            return;
        }
    }

    /**
     * Returns an action bar only when camera state exists and GlobalState.isActive() is true. It
     * has a refresh icon on the right, handled by onRightClick; otherwise it returns null.
     */
    @Override
    protected BaseFragment.ActionBarConfig getActionBarConfig()
    {
        BaseFragment.ActionBarConfig actionbarconfig = null;
        cameraData = (GlobalState)getValue2("id_camera_data");
        if (cameraData != null)
        {
            if (GlobalState.isActive())
            {
                actionbarconfig = new BaseFragment.ActionBarConfig();
                actionbarconfig.backgroundColor = GlobalState.getSelectedIndex();
                actionbarconfig.titleColor = GlobalState.getAccentColor();
                actionbarconfig.title = getString(R.string.camera_playback_txt);
                actionbarconfig.rightIcon = R.drawable.devicelist_menu_refresh;
                return actionbarconfig;
            }
        }
        return actionbarconfig;
    }

    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig()
    {
        return null;
    }

    @Override
    protected final void onLeftClick()
    {
    }

    /**
     * Right action-bar button does the same as the refresh button, except that it does not cancel
     * a fling first.
     */
    @Override
    protected final void onRightClick()
    {
        WaitDialogManager.showWaitView(getActivity(), true, getString(R.string.progressLoadSettings));
        loadSdFullAction();
        loadDateList(true, false);
    }

    @Override
    protected final void onOkClick()
    {
    }

    @Override
    protected void onBottomLeftClick()
    {
    }

    @Override
    protected void onBottomRightClick()
    {
    }

    /**
     * The flag is set before the wait view is hidden, so events that arrive later are dropped and
     * cannot reopen dialogs on a paused screen.
     */
    @Override
    public void onPause()
    {
        paused = true;
        WaitDialogManager.showWaitView(getActivity(), false, "");
        super.onPause();
    }

    /**
     * Paging is set back to page 1, and the kept dateItems are redrawn. No network request is made
     * here.
     */
    @Override
    public void onResume()
    {
        paused = false;
        if (pageIndex > 1)
        {
            pageIndex = 1;
        }
        if (dateItems != null && dateItems.size() > 0)
        {
            updateDateList();
        }
        super.onResume();
    }

    /**
     * Pending messages on both handlers are removed so queued events are not handled after
     * destruction. The shared settings status is cleared as well.
     */
    @Override
    public void onDestroy()
    {
        eventHandler.removeCallbacksAndMessages(null);
        searchHandler.removeCallbacksAndMessages(null);
        putValue("playbacksettingstatus", null);
        super.onDestroy();
    }

    /**
     * Builds the query for one page of video entries, 100 per page. A null path asks for all
     * dates, and a non-null path is sent with a leading "/".
     */
    protected void requestPlaybackPage(String path, int pageIndex, ResultListener listener)
    {
        java.util.Map map = new HashMap();
        map.put("type", "video");
        map.put("pagesize", 100);
        map.put("page", pageIndex);
        if (path != null) map.put("path", "/" + path);
        sdCardApi.getMotionData(map, listener);
    }

    /**
     * All-dates request used by loadDateList.
     */
    protected void requestAllPlaybackPage(int pageIndex, ResultListener listener)
    {
    	requestPlaybackPage(null, pageIndex, listener);
    }

    /**
     * Single-date request used by the calendar search and the searchHandler paging loop. The path
     * is the compact date string.
     */
    protected void requestPlaybackPageForPath(String path, int pageIndex, ResultListener listener)
    {
    	requestPlaybackPage(path, pageIndex, listener);
    }

    /**
     * Adapter over the list it is given, not a copy; updateDateList gives it a copy of dateItems.
     */
    public final class DateListAdapter extends BaseAdapter
    {

        List items;

        public DateListAdapter(List list)
        {
            super();
            items = list;
        }

        @Override
        public final int getCount()
        {
            return items.size();
        }

        @Override
        public final Object getItem(int i)
        {
            return items.get(i);
        }

        @Override
        public final long getItemId(int i)
        {
            // The row position is the id, so ids change whenever the list is redrawn.
            return i;
        }

        /**
         * Creates or reuses a row showing the item as year-month-day. A position at or past the
         * end returns null.
         */
        @Override
        public final View getView(int i, View view, ViewGroup viewgroup)
        {
            if (items.size() <= i)
            {
                view = null;
                return view;
            }
            PlaybackListModels.MultiKeyItem mkitem = (PlaybackListModels.MultiKeyItem)items.get(i);
            // A new row is inflated with its checkbox hidden, and the label and checkbox are kept
            // in a ListViewHolder tag. Recycled rows only get their label text updated.
            if (view == null)
            {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.cam_playback_list_item, null);
                TextView textview = (TextView)view.findViewById(R.id.playback_item_title);
                CheckBox checkbox = (CheckBox)view.findViewById(R.id.playback_item_check);
                textview.setText((new StringBuilder()).append(mkitem.first).append("-").append(mkitem.second).append("-").append(mkitem.third).toString());
                checkbox.setVisibility(View.GONE);
                PlaybackListModels.ListViewHolder listviewholder = new PlaybackListModels.ListViewHolder();
                listviewholder.labelView = textview;
                listviewholder.checkBox = checkbox;
                view.setTag(listviewholder);
            } else
            {
                // Rows are recycled only by this adapter's list, so their checkbox is already
                // hidden.
                PlaybackListModels.ListViewHolder listviewholder = (PlaybackListModels.ListViewHolder)view.getTag();
                listviewholder.labelView.setText((new StringBuilder()).append(mkitem.first).append("-").append(mkitem.second).append("-").append(mkitem.third).toString());
            }
            return view;
        }
    }

}
