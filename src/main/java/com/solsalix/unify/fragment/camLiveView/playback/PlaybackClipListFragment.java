/*
 * Lists the video clips of one date/time folder on a camera's SD card, pages through the remote
 * listing, loads thumbnails, and lets the user play one clip or select and delete several.
 * onCreateView wires the views and calls requestClipList, whose listener fills clipItems and posts
 * an EventType to sdCardHandler; that handler either asks for the next page or calls
 * refreshClipList, which sorts the items, installs a new ClipListAdapter and starts a
 * ThumbnailLoader that reports back through thumbnailHandler. Outside select mode a tap downloads
 * the clip with DownloadTask and opens PlaybackVideoFragment; in select mode taps toggle
 * highlighted flags, and the bottom bar's right button confirms and deletes the highlighted clips
 * locally and on the card. clipItems, pageNumber, selectMode and paused are shared by all of these
 * paths.
 */
package com.solsalix.unify.fragment.camLiveView.playback;

import android.app.Dialog;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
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
import com.drarano.framework.http.HttpResult;
import com.drarano.framework.http.ResultListener;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarType;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.camLiveView.common.CameraUtils;
import com.solsalix.unify.fragment.camLiveView.common.WaitDialogManager;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackListModels.GridViewHolder;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackListModels.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the clips of one recording folder on the camera's SD card and lets the user play or delete them.
 */
public final class PlaybackClipListFragment extends RouterTimeoutDialogSupport {
    /**
     * Sent as the "pagesize" parameter of every list request, so the camera returns at most this
     * many entries per page.
     */
    public final int pageSize = 100;

    String logTag = "PlaybackClipList";
    /**
     * Pixel sizes read from dimension resources in onCreateView; the width is used to downscale
     * the default thumbnail.
     */
    int thumbnailWidth;
    int thumbnailHeight;

    /**
     * Built in onCreateView as the "date" argument, a slash, then the "time" argument; list and
     * delete requests send it with a leading slash, so arguments D and T give the path "/D/T".
     */
    String dateTimePath;
    /**
     * Local playback directory; a downloaded clip is stored at this prefix plus the URL-encoded
     * file name.
     */
    String localDir;

    /**
     * Looked up by the camera's MAC in HandlerRegistry; when it is null, list requests post
     * CONNECT_FAIL and clip taps post -1 to timeoutHandler instead of contacting the camera.
     */
    CameraManager sdCardApi;
    DeviceInfo cameraInfo;
    GlobalState cameraData;
    TunnelManager deviceStatus;

    LinearLayout noVideoLayout;
    LinearLayout settingsButton;
    LinearLayout deleteButton;
    ImageView deleteIcon;
    LinearLayout calendarLayout;
    ListView clipList;
    TextView titleView;

    LinearLayout bottomLayout5;
    TextView noVideoText;
    ImageButton refreshButton;
    Dialog confirmDialog;

    /**
     * paused makes sdCardHandler drop every message between onPause and onResume. selectMode
     * decides whether a row tap plays the clip or toggles its checkbox, and whether getView shows
     * checkboxes.
     */
    boolean paused = false, selectMode;
    /**
     * 1-based number of the next page to request; the list listener advances it while total_page
     * is larger and resets it to 1 after the last page, and onResume also resets it.
     */
    int pageNumber = 1;

    /**
     * Views of the "select all" header row, built by addSelectAllHeader and kept hidden outside
     * select mode.
     */
    LinearLayout selectAllHeader;
    View selectAllRow;
    TextView selectAllLabel;
    CheckBox selectAllCheckBox;
    /**
     * Shared by the adapter, the thumbnail loader, the list listener and the delete path; the
     * adapter holds this same list, so in-place changes appear after notifyDataSetChanged.
     */
    List<MediaItem> clipItems = new ArrayList<MediaItem>();

    ClipListAdapter clipAdapter;
    ThumbnailLoader thumbnailLoader;
    DownloadTask downloadTask;

    /**
     * pendingRelayout is set when onResume forces portrait and makes getView inflate fresh rows
     * instead of reusing convertView. isFlinging mirrors the list's scroll state so a fling can be
     * stopped before the list is replaced.
     */
    boolean pendingRelayout = false, isFlinging = false;

    @Override
    protected int getLayoutId() {
	return R.layout.cam_playback_main;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View rootView = super.onCreateView(inflater, container, savedInstanceState);
	cameraData =  (GlobalState) getValue2("id_camera_data");

	noVideoLayout = (LinearLayout)rootView.findViewById(R.id.playback_no_video);
	settingsButton = (LinearLayout)rootView.findViewById(R.id.camera_playback_settings);
	deleteButton = (LinearLayout)rootView.findViewById(R.id.camera_playback_delete);
	deleteIcon = (ImageView) rootView.findViewById(R.id.camera_playback_delete_imgview);
	calendarLayout = (LinearLayout)rootView.findViewById(R.id.playback_calendar_layout);
	clipList = (ListView)rootView.findViewById(R.id.camera_playback_list);
	titleView = (TextView)rootView.findViewById(R.id.camera_top_title);

	bottomLayout5 = (LinearLayout)rootView.findViewById(R.id.camera_playback_bottom_settings);
	noVideoText = (TextView)rootView.findViewById(R.id.camera_playback_no_video);
	refreshButton = (ImageButton)rootView.findViewById(R.id.camera_playback_refresh_btn);

	// The title bar inside the layout is hidden when GlobalState is active because
	// getActionBarConfig then supplies the title, color and refresh icon; otherwise the layout's
	// own bar is only recolored.
	if(cameraData!=null){
	    RelativeLayout titleBar = (RelativeLayout)rootView.findViewById(R.id.titlebar);
	    if(GlobalState.isActive()){
		titleBar.setVisibility(View.GONE);
	    }else{
		titleBar.setBackgroundColor(GlobalState.getSelectedIndex());
	    } 
	}

	// The arguments must carry "title", "date" and "time"; getString on a missing key yields null.
	Bundle bundle = this.getArguments();
	final String pageTitle = bundle.getString("title");	
	titleView.setText(pageTitle);

	calendarLayout.setVisibility(View.GONE);
	// Delete stays disabled until refreshClipList finds at least one clip.
	setDeleteButtonsEnabled(false);


	refreshButton.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {		
		WaitDialogManager.showWaitView(getActivity(), true, getString(R.string.progressLoadSettings));
		// Any fling is stopped before the reload replaces the adapter.
		if(isFlinging)
		    CameraUtils.cancelListFling(clipList);
		// refresh=true makes the listener post SDREFRESHDATA when a single page holds the whole
		// list; later pages are requested with refresh=false.
		requestClipList(true, false);
	    }
	});

	clipList.setOnScrollListener(new OnScrollListener(){
	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
		// SCROLL_STATE_TOUCH_SCROLL matches neither branch and leaves isFlinging unchanged.
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
		    isFlinging = false;
		}else if(scrollState == OnScrollListener.SCROLL_STATE_FLING){
		    isFlinging = true;
		}
	    }
	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
		    int totalItemCount) {}
	});

	clipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
		try {
		    // List positions include header rows: with the one select-all header at position 0, a
		    // tap at position 3 maps to clipItems index 2, and taps on the header itself are
		    // ignored here.
		    int headerCount = clipList.getHeaderViewsCount();
		    if(position>(headerCount-1)){
			int itemPosition = position - headerCount;
			if(selectMode == false){
			    // The local target is localDir plus the URL-encoded file name; onFinish plays from
			    // this path.
			    String playbackFileLocalPath = localDir + CameraUtils.urlEncode(clipItems.get(itemPosition).fileName);
			    // Without an SD-card API the message code -1 is sent, so the timeout toast ends
			    // with "(-1)".
			    if(sdCardApi==null)
				timeoutHandler.sendMessage(Message.obtain(timeoutHandler, -1));
			    else{
				final String localFilePath = playbackFileLocalPath;
				// The URL returned by sendCommand for the folder and encoded name is the download
				// source.
				String remoteUrl = sdCardApi.sendCommand(dateTimePath, CameraUtils.urlEncode(clipItems.get(itemPosition).fileName));
				downloadTask = new DownloadTask(cameraData.currentDevice, remoteUrl, playbackFileLocalPath);
				downloadTask.listener = new DownloadListener(){
				    @Override
				    public void onFailed(int errorCode) {
					// The error code reaches timeoutHandler as msg.what, which cancels the
					// download, restarts thumbnails and shows it in the toast.
					timeoutHandler.sendMessage(Message.obtain(timeoutHandler, errorCode));
				    }			    
				    @Override
				    public void onFinish() {		
					WaitDialogManager.showWaitView(getActivity(), false, "");
					Fragment videoPage = new PlaybackVideoFragment();
					Bundle args = new Bundle();
					File localFile = new File(localFilePath);
					String play_url = localFilePath;
					// An existing file is played through its file: URI; otherwise the raw path
					// string is passed on.
					if(localFile.exists()) {
					    play_url = localFile.toURI().toString();
					}
					args.putString("file", play_url);
					videoPage.setArguments(args);
					Logger.info(logTag, "onFinish", "Trace: Playing  >>>>>  " + play_url);
					// Video plays in landscape; onResume sets portrait again when the user comes
					// back.
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					switchFragment(videoPage, "PlaybackVideopage");
				    }
				};
				// The wait view stays up for the download with a timeout of 1800*1000 passed to
				// WaitDialogManager.
				WaitDialogManager.showWaitViewWithTimeout(getActivity(), true, getString(R.string.progressLoadSettings), 1800*1000);
				// Thumbnail loading is flagged cancelled while the download runs; timeoutHandler
				// starts a new loader if the download fails.
				if(thumbnailLoader!=null)
				    thumbnailLoader.cancelled = true;
				downloadTask.execute(remoteUrl);
			    }
			}else{
			    // The row's tag is the GridViewHolder set in getView. Unchecking any row also
			    // unchecks select-all, while checking rows one by one never checks it.
			    GridViewHolder gridViewHolder = (GridViewHolder) clickedView.getTag();
			    if(gridViewHolder.checkBox.isChecked() == false){
				gridViewHolder.checkBox.setChecked(true);
				clipItems.get(itemPosition).highlighted = true;
			    }else{
				gridViewHolder.checkBox.setChecked(false);
				clipItems.get(itemPosition).highlighted = false;
				selectAllCheckBox.setChecked(false);
			    }
			}
		    }           	
		}catch(Exception e) {
		    e.printStackTrace();
		    Logger.error(logTag, "onItemClick", e.getMessage());
		}
	    }

	});

	// The header is added before any adapter is set, since ListView on older platform versions
	// only accepts header views before setAdapter.
	addSelectAllHeader();

	settingsButton.setOnClickListener(new OnClickListener(){
	    public void onClick(View v){
		Fragment settingsPage = new PlaybackSettingFragment();
		switchFragment(settingsPage, "PlaybackSetting");
	    }
	});

	deleteButton.setOnClickListener(new OnClickListener() {
	    public void onClick(View v) {
		// The button only enters select mode; pressing it while already selecting does nothing.
		if(selectMode==false){
		    if(GlobalState.isActive()){
			ActionBarConfig config = getActionBarConfig();
			config.rightIcon = 0; // hide the refresh button in select mode
			onItemClick3(config);
		    }else{
			refreshButton.setVisibility(View.GONE);  // hide the refresh button in select mode
		    }


		    // The Cancel/Done bottom bar routes to onBottomLeftClick, which leaves select mode,
		    // and onBottomRightClick, which confirms deletion.
		    BottomBarConfig bottomConfig = new BottomBarConfig();
		    bottomConfig.type = BottomBarType.LEFT_RIGHT;
		    bottomConfig.leftText = getString(R.string.cancel);
		    bottomConfig.rightText = getString(R.string.doneSet);
		    setBottomBarConfig(bottomConfig);

		    bottomLayout5.setVisibility(View.GONE);
		    selectAllRow.setVisibility(View.VISIBLE);
		    selectMode = true;

		    // addSelectAllHeader only rebuilds a missing header; refreshClipList then installs a
		    // new adapter so every row shows its checkbox.
		    addSelectAllHeader();
		    refreshClipList();
		}
	    }
	});

        /*
	 * API initialization
	 */
	cameraInfo = cameraData.currentDevice;
	// cameraData is dereferenced here without the null check used for the title bar above.
	deviceStatus = cameraData.mediaStore;
	sdCardApi = HandlerRegistry.getInstance().find(cameraInfo.mac);
	dateTimePath = getArguments().getString("date") + "/" + getArguments().getString("time");
	localDir = CameraUtils.getPlaybackDir(getActivity());

	thumbnailWidth = getResources().getDimensionPixelSize(R.dimen.thumbnail_width);
	thumbnailHeight = getResources().getDimensionPixelSize(R.dimen.thumbnail_height);

        /* Clip list loading */
	if(clipItems == null || clipItems.size() == 0){
	    WaitDialogManager.showWaitView(getActivity(), true, getString(R.string.progressLoadSettings));
	    requestClipList(false, false);
	}else
	    refreshClipList();

	return rootView;
    }


    /**
     * This enables/disables both delete buttons
     * @param state   either {@code true} to enable or {@code false} to disable
     */
    private void setDeleteButtonsEnabled(boolean state) {
	deleteButton.setEnabled(state);
	deleteIcon.setEnabled(state);
    }

    /**
     * Requests one page of the clip list from the camera's SD card.
     *
     * @param refresh   whether the list was reloaded on the user's request.
     * @param more      whether the page is appended to the current list instead of replacing it.
     */
    @SuppressWarnings("unchecked")
    private void requestClipList(final boolean refresh, final boolean more) {
	// Any running thumbnail load or download is stopped before a new listing starts.
	cancelBackgroundTasks();

	// Path and page are captured when the request is made; the listener's paging check reads the
	// pageNumber field when the result arrives.
	final String path = dateTimePath;
	final int page = this.pageNumber;

	ResultListener listener = new ResultListener() {
	    @Override
	    public void onResult(HttpResult result) {
		if(result != null) {	
		    if(result.resultCode == 200){
			boolean hasNextPage = false;
			Map<String, String> ret = (Map<String, String>)result.data;
			if(ret!= null) {
			    Logger.info(logTag, "onSDCardListener", "Trace: onSDPlaybackList ret = " + ret);
			    // total_page must parse as an integer; a parse failure is not caught in this
			    // listener.
			    int pageNum = Integer.valueOf(ret.get("total_page"));
			    // With zero pages nothing is parsed and clipItems keeps its previous entries, even
			    // on a refresh.
			    if(pageNum!=0){
				String items = ret.get("items");
				// items holds entries separated by ':' whose fields are separated by '|', the
				// first field being the file name; "a.mp4|x:b.jpg|y" adds one item built from "a"
				// and "a.mp4" and skips the .jpg entry.
				String[] vidList = items.split(":");      	
				// The first page replaces the list and each further page appends to it.
				if(more == false)
				    clipItems.clear();             
				for(int i=0;i<vidList.length;i++){
				    String vidName[] = vidList[i].split("\\|");
				    if(vidName[0].contains(".mp4")){
					clipItems.add(new MediaItem(vidName[0].replace(".mp4", ""), "mp4", vidName[0]));
				    }
				}                     
				// With total_page 3: page 1 sets pageNumber to 2 and posts SDSHOWMORE, page 2 sets
				// it to 3, and page 3 fails the check, resets it to 1 and posts SDSHOWDATA.
				if(pageNum > pageNumber){
				    pageNumber++;
				    hasNextPage = true; 
				}else{
				    pageNumber=1;
				}
			    }
			}
			// A pending next page takes precedence, so the wait view stays up until the last page
			// has been added.
			if(hasNextPage)
			    sdCardHandler.sendMessage(sdCardHandler.obtainMessage(0, EventType.SDSHOWMORE));
			else if(refresh)
			    sdCardHandler.sendMessage(sdCardHandler.obtainMessage(0, EventType.SDREFRESHDATA));
			else
			    sdCardHandler.sendMessage(sdCardHandler.obtainMessage(0, EventType.SDSHOWDATA));
		    }else{
			Logger.debug(logTag, "onCmdRcv", "Trace: response = " + result.resultCode);
			// A non-200 code posts CONNECT_FAIL, which hides the wait view and shows the timeout
			// dialog.
			sdCardHandler.sendMessage(sdCardHandler.obtainMessage(1, EventType.CONNECT_FAIL));
		    }
		}else{
		    // A null result posts nothing, so the wait view is not hidden here.
		    Logger.error(logTag, "onCmdRcv", "Error empty result (getSDCardClipList)");
		}
		
	    }
	};

	Map<String, Object> params = new HashMap<String, Object>();
	params.put("type", "video");
	params.put("pagesize", pageSize);
	params.put("page", page);
	if(path!=null) {
	    params.put("path", "/" + path);
	}	

	// Without an API the failure is posted at once and no request is sent.
	if(sdCardApi==null)
	    sdCardHandler.sendMessage(sdCardHandler.obtainMessage(1, EventType.CONNECT_FAIL));
	else
	    sdCardApi.getMotionData(params, listener);
    }

    /**
     * Sends a delete request through getRecordStatus for a colon-joined list of names in the given
     * folder. On success only the "video" type posts SDCARD_DELETE with what 0; a 200 result with
     * null data posts SDCARD_DELETE with what 1 for either type, and other codes post
     * CONNECT_FAIL.
     */
    final void deleteRemoteFiles(final String path, String delete_name, final String type) {
	String name = "";
	name += delete_name;
	final Map<String, Object> params = new HashMap<String, Object>();
	params.put("type", type);
	params.put("path", "/" + path);
	params.put("name", name);
	Logger.info(logTag, "deleteItemsFromPlaybackList", "Trace: ### deleteItemsFromPlaybackList param = " + params);
	sdCardApi.getRecordStatus(params, new ResultListener(){
	    @SuppressWarnings("unchecked")
	    @Override
	    public void onResult(HttpResult result) {
		if(result !=null){
		    if(result.resultCode==200){
			Map<String, String> ret = (Map<String, String>)result.data;
			if(ret != null){  
			    Logger.info(logTag, "deleteItemsFromPlaybackList", "Trace: onSDCardListener ret = " + ret);
			    if(type.equals("video"))
				sdCardHandler.sendMessage(sdCardHandler.obtainMessage(0, EventType.SDCARD_DELETE));
			}else{
			    sdCardHandler.sendMessage(sdCardHandler.obtainMessage(1, EventType.SDCARD_DELETE));
			}
		    }else{
			Logger.debug(logTag, "onCmdRcv", "Trace: response = " + result.resultCode);
			sdCardHandler.sendMessage(sdCardHandler.obtainMessage(1, EventType.CONNECT_FAIL));
		    }
		}else{
		    Logger.error(logTag, "onCmdRcv", "Error empty result (deleteFilesFromSDPlaybackList)");
		}		
	    }});
    }

    /**
     * Redraws the list from clipItems: sorts them by MediaItem's natural order, gives every item
     * without a thumbnail the downscaled default bitmap, installs a new adapter over the same list
     * and starts a fresh thumbnail loader.
     */
    protected void refreshClipList() {
	if(clipItems.size() > 0) {
	    noVideoLayout.setVisibility(View.GONE);
	    clipList.setVisibility(View.VISIBLE);
	    if(isFlinging)
		CameraUtils.cancelListFling(clipList);

	    Collections.sort(clipItems);

	    List<MediaItem> mItems = clipItems;

	    try {
		// If decoding or scaling fails, the exception is logged and items keep null thumbnails,
		// yet the adapter is still installed.
		Bitmap defaultPhoto = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.default_thumbnail);
		defaultPhoto = CameraUtils.downscaleBitmap(thumbnailWidth, defaultPhoto);
		for(int i=0; i<mItems.size(); i++) {
		    if(mItems.get(i).thumbnail == null)
			mItems.get(i).thumbnail = defaultPhoto;
		}
	    } catch(Exception e) {
		e.printStackTrace();
		Logger.error(logTag, "setDefaultBitmap", e.getMessage());
	    }


	    clipAdapter = new ClipListAdapter(clipItems);
	    clipList.setAdapter(clipAdapter);
	    setDeleteButtonsEnabled(true);
	    Logger.debug(logTag, "updateClipList", "Trace: Get clip list");
	    loadThumbnails();
	} else {
	    // An empty list notifies the current adapter, shows the empty view and disables delete.
	    if(clipAdapter != null)
		clipAdapter.notifyDataSetChanged();
	    noVideoLayout.setVisibility(View.VISIBLE);
	    clipList.setVisibility(View.GONE);
	    setDeleteButtonsEnabled(false);
	    Logger.debug(logTag, "updateClipList", "Trace: Clip list empty");
	}
    }

    @Override
    protected ActionBarConfig getActionBarConfig() {
        // cameraData is read again because this can be called before onCreateView has set it. A
        // config is returned only when GlobalState is active, and its refresh icon leads to
        // onRightClick.
        cameraData =  (GlobalState) getValue2("id_camera_data");
        if(cameraData!=null){
	    if(GlobalState.isActive()){
                Bundle bundle = this.getArguments();
                final String pageTitle = bundle.getString("title");	
                ActionBarConfig config = new ActionBarConfig();
                config.backgroundColor = GlobalState.getSelectedIndex();
                config.titleColor = GlobalState.getAccentColor();
                config.title = pageTitle;
                config.rightIcon = R.drawable.devicelist_menu_refresh;
                return config;
            }else {
		return null;
	    }
        }else{
            return null;
        }
    }

    @Override
    protected void onLeftClick() { }

    /**
     * Same reload as the layout's refresh button, without stopping a fling first.
     */
    @Override
    protected void onRightClick() {
        WaitDialogManager.showWaitView(getActivity(), true, getString(R.string.progressLoadSettings));
        requestClipList(true, false);
    }

    @Override
    protected BottomBarConfig getBottomBarConfig() { return null; }

    @Override
    protected void onOkClick() { }

    /**
     * Clears every highlight, puts back the refresh control and the normal bottom layout, hides
     * the select-all row and redraws so checkboxes disappear.
     */
    protected void exitSelectMode() {
	selectMode = false;
	for(int i=0; i<clipItems.size(); i++){
	    clipItems.get(i).highlighted = false;
	}
	if(GlobalState.isActive()){
	    // A fresh action bar config brings back the refresh icon removed on entering select mode.
	    onItemClick3(getActionBarConfig());
	}else{
	    refreshButton.setVisibility(View.VISIBLE);
	}
	setBottomBarConfig(null);
	selectAllCheckBox.setChecked(false);
	selectAllRow.setVisibility(View.GONE);
	bottomLayout5.setVisibility(View.VISIBLE);
	refreshClipList();
    }

    @Override
    protected void onBottomLeftClick() {
	exitSelectMode();
    }

    @Override
    protected void onBottomRightClick() {
	// The confirmation dialog is shown only if at least one clip is highlighted.
	boolean infoFlag = false;
	for(int i=0; i<clipItems.size(); i++){
	    if(clipItems.get(i).highlighted){
		infoFlag = true;
		break;
	    }
	}	
	if(infoFlag) {
	    // The dialog is built once and reused for later deletions.
	    if(confirmDialog == null) {
		confirmDialog =((BaseActivity)getActivity()).createPageWithExtra(getString(R.string.no), getString(
			R.string.yes), getString(R.string.alert),
			getString(R.string.remove_clips_message),
			new CustomDialog.ClickListener() {
			    @Override
			    public void onViewClick(View v) {
				// ID_SECOND leaves select mode without deleting; ID_FIRST deletes the highlighted
				// clips.
				if(((Integer) v.getTag()) == CustomDialog.ID_SECOND) {
				    confirmDialog.dismiss();
				    exitSelectMode();
				} else if(((Integer) v.getTag()) == CustomDialog.ID_FIRST) {
				    confirmDialog.dismiss();

				    // Highlighted titles "a" and "b" give "a.mp4:b.mp4:" and "a.jpg:b.jpg:",
				    // trimmed below to drop the last colon.
				    String videoName = "", pictureName = "";
				    WaitDialogManager.showWaitView(getActivity(), true, getString(R.string.saving));
				    for(int i=0; i<clipItems.size(); i++) {
					MediaItem clipItem = clipItems.get(i);
					if(clipItem.highlighted) {               		
					    Logger.info(logTag, "doDeleteClip", "Trace: clipList delete selected, name = " + clipItem.title);
					    String vName = clipItem.title;
					    videoName += (vName + ".mp4:");
					    String pName = clipItem.title;
					    pictureName += (pName + ".jpg:");            	
					    // Removing shifts the next item into index i, so i is decremented to check
					    // that position again.
					    clipItems.remove(i);
					    i--;
					}
				    }

				    if(videoName.length()>0)
					videoName = videoName.substring(0, videoName.length() - 1);
				    if(pictureName.length()>0)
					pictureName = pictureName.substring(0, pictureName.length() - 1);	    
				    Logger.info(logTag, "doDeleteClip", "Trace: clipList delete videoList = " + videoName);
				    Logger.info(logTag, "doDeleteClip", "Trace: clipList delete picList = " + pictureName);

				    // delete local playback video, picture
				    deleteLocalFiles(videoName);
				    deleteLocalFiles(pictureName);

				    // Remote deletes run asynchronously after the items have already left
				    // clipItems, so exitSelectMode redraws the list without them; the wait view is
				    // hidden when SDCARD_DELETE or CONNECT_FAIL arrives.
				    deleteRemoteFiles(dateTimePath, videoName, "video");
				    deleteRemoteFiles(dateTimePath, pictureName, "picture");
				    exitSelectMode();            		
				}
			    }

			    @Override
			    public void onItemClick2(AdapterView<?> adapterView, int position) {
			    }
			});
	    }
	    confirmDialog.setCanceledOnTouchOutside(false);
	    confirmDialog.show();
	} else {
	    // With nothing highlighted, Done just leaves select mode.
	    exitSelectMode();
	}
    }

    /**
     * Splits a colon-joined name list and deletes each existing file directly under localDir;
     * names are appended as given, without the URL encoding used when downloading. A failure on
     * one name is logged and the loop continues.
     */
    final void deleteLocalFiles(String delete_name) {
	String[] videoList = delete_name.split(":");
	for(int i=0;i<videoList.length;i++){
	    try{
		String filename = localDir+videoList[i];
		File file = new File(filename); 
		if(file.exists()) {
		    file.delete();
		    Logger.info(logTag, "deleteLocalFile", "Trace: deleteLocalFile = " + videoList[i]);
		}
	    }catch(Exception e){
		e.printStackTrace();  
		Logger.error(logTag, "deleteLocalFile", e.getMessage());
	    }
	}  
    }

    @Override
    public void onPause() {
	// paused is set first so list results arriving after this point are dropped by sdCardHandler.
	paused = true;
	cancelBackgroundTasks();
	WaitDialogManager.showWaitView(getActivity(), false, "");
	super.onPause();
    }

    @Override
    public void onResume() {
	paused = false;

	// Paging restarts from the first page.
	if(pageNumber > 1)
	    pageNumber = 1;

	if(clipItems != null && clipItems.size() > 0)
	    refreshClipList();
	// A loader that existed before the pause is replaced by a new one.
	if(thumbnailLoader != null)
	    loadThumbnails();

	// Returning from landscape playback forces portrait, and pendingRelayout makes getView build
	// new rows for the new orientation.
	if(getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
	    pendingRelayout = true;
	    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	super.onResume();
    }

    @Override
    public void onDestroy() {
	// Pending list and delete messages are removed so none runs after the fragment is destroyed.
	sdCardHandler.removeCallbacksAndMessages(null);
	cancelBackgroundTasks();
	super.onDestroy();
    }

    /**
     * The previous loader is only flagged cancelled; the new one works on the same clipItems list
     * and signals through thumbnailHandler with code 100.
     */
    protected void loadThumbnails() {
	if(thumbnailLoader != null)
	    thumbnailLoader.cancelled = true;

	thumbnailLoader = new ThumbnailLoader(getActivity(), thumbnailHandler, clipItems);
	thumbnailLoader.prepare(cameraInfo, dateTimePath, localDir, getResources().getDimensionPixelSize(R.dimen.thumbnail_width));
	thumbnailLoader.start();
    }

    /**
     * The download task is set to null after cancelling so later calls skip it, and the wait view
     * is hidden only when a download was running.
     */
    private void cancelBackgroundTasks() {
	if(thumbnailLoader != null)
	    thumbnailLoader.cancelled = true;

	if(downloadTask != null) {
	    downloadTask.cancelled = true;
	    downloadTask.cancel(true);
	    downloadTask=null;
	    WaitDialogManager.showWaitView(getActivity(), false, "");
	}	
    }

    protected void addSelectAllHeader() {
	Logger.info(logTag, "createCustomHeaderView", "Trace: HeaderViewsCount = " + clipList.getHeaderViewsCount());
	try {
	    // The header is built for each list that has none yet. Its row stays hidden until select mode
	    // starts.
	    if(selectAllHeader==null || clipList.getHeaderViewsCount()==0){
		selectAllHeader = new LinearLayout(getActivity());
		selectAllHeader.setOrientation(LinearLayout.VERTICAL);
		selectAllRow = LayoutInflater.from(getActivity()).inflate(R.layout.cam_playback_list_item, null);
		selectAllLabel = (TextView)selectAllRow.findViewById(R.id.playback_item_title);
		selectAllCheckBox = (CheckBox)selectAllRow.findViewById(R.id.playback_item_check);
		selectAllLabel.setText(getString(R.string.PLAYBACK_TABLE_SELECT_ALL));
		selectAllRow.setOnClickListener(new OnClickListener(){
		    @Override
		    public void onClick(View v) {
			// A tap on the row toggles the checkbox itself; a tap on the checkbox has already
			// toggled it, so that listener only applies the new state.
			selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
			setAllSelected(selectAllCheckBox.isChecked());
		    }
		});
		selectAllCheckBox.setOnClickListener(new OnClickListener(){
		    @Override
		    public void onClick(View v) {
			setAllSelected(selectAllCheckBox.isChecked());
		    }

		});
		selectAllHeader.addView(selectAllRow);

		clipList.addHeaderView(selectAllHeader);
		selectAllRow.setVisibility(View.GONE);
	    }
	}catch (Exception e) {
	    e.printStackTrace();	
	    Logger.error(logTag, "createCustomHeaderView", e.getMessage());
	}
    }


    /**
     * Only a checked state changes items, marking all of them highlighted; passing false leaves
     * every item's flag as it is.
     */
    protected void setAllSelected(boolean checked) {
	if(checked){
	    int itemCount = clipItems.size();
	    for(int i=0;i<itemCount;i++){
		MediaItem item = clipItems.get(i);
		item.highlighted = true;
	    }
	    clipAdapter.notifyDataSetChanged();
	}	
    }

    /**
     * Adapter over the list it is given, not a copy; rows are GridViewHolder-tagged views showing
     * title, date, checkbox and thumbnail.
     */
    public final class ClipListAdapter extends BaseAdapter {
        List<MediaItem> items;
        public ClipListAdapter(List<MediaItem> itemList){
            items = itemList;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items == null ? null : items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return items == null ? -1 : i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // A position past the end of the list returns null.
                if(items.size() <= position)
                    return null;
                
	        MediaItem mediaItem = items.get(position);
                View view = convertView;
                // A recycled view is refilled through its holder, unless pendingRelayout requires
                // fresh rows.
                if(view != null && !pendingRelayout) {
		    GridViewHolder viewHolder = (GridViewHolder)view.getTag();
		    viewHolder.titleView.setText(mediaItem.title);
		    viewHolder.subtitleView.setText(mediaItem.date);
		    viewHolder.checkBox.setChecked(mediaItem.highlighted);
		    viewHolder.thumbnailView.setVisibility(View.VISIBLE);
		    viewHolder.thumbnailView.setImageBitmap(mediaItem.thumbnail);
		    viewHolder.progressBar.setVisibility(View.INVISIBLE);
		    if(selectMode)
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		    else
			viewHolder.checkBox.setVisibility(View.GONE);
	        } else {
		    // Fresh inflation stops once the last row or row 20 is built; with 5 items
		    // pendingRelayout clears at position 4.
		    if(pendingRelayout && (position >= getCount() - 1 || position >= 20))
		        pendingRelayout = false;

		    view = LayoutInflater.from(getActivity()).inflate(R.layout.cam_playback_video_item, null);

		    TextView titleView = (TextView)view.findViewById(R.id.playback_video_title);
		    TextView subtitleView = (TextView)view.findViewById(R.id.playback_video_format);
		    CheckBox checkBox = (CheckBox)view.findViewById(R.id.playback_video_check);
		    ImageView thumbnailView = (ImageView)view.findViewById(R.id.playback_video_thumbnail);
		    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.playback_video_loading);

		    titleView.setText(mediaItem.title);
		    subtitleView.setText(mediaItem.date);
		    checkBox.setChecked(mediaItem.highlighted);

		    if(selectMode)
			checkBox.setVisibility(View.VISIBLE);
		    else
			checkBox.setVisibility(View.GONE);

		    // The progress bar shown here is replaced a few lines below, so a new row ends up
		    // showing its current thumbnail.
		    thumbnailView.setVisibility(View.INVISIBLE);
		    progressBar.setVisibility(View.VISIBLE);
		    GridViewHolder viewHolder = new GridViewHolder();
		    viewHolder.titleView = titleView;
		    viewHolder.subtitleView = subtitleView;
		    viewHolder.checkBox = checkBox;
		    viewHolder.thumbnailView = thumbnailView;
		    viewHolder.progressBar = progressBar;

		    view.setTag(viewHolder);
		    thumbnailView.setVisibility(View.VISIBLE);
		    thumbnailView.setImageBitmap(mediaItem.thumbnail);
		    progressBar.setVisibility(View.INVISIBLE);
		}
		return view;
            } catch(Exception e) {
                e.printStackTrace();
                Logger.error(logTag, "getView", e.getMessage());
            }
            return null;
        }
    }

    /**
     * Messages carry an EventType in obj and usually a status in what, 0 for success and 1 for
     * failure; every message is ignored while paused.
     */
    private Handler sdCardHandler  = new Handler() {
	public void handleMessage(Message msg) {
	    if(paused==false){
		switch((EventType)msg.obj) {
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
		case CONNECT_SUCCESS:
		    Logger.debug(logTag, "handleMessage", "Trace: ### Receive CONNECT_SUCCESS");
		    break;
		case CONNECT_FAIL:
		    Logger.debug(logTag, "handleMessage", "Trace: ### Receive CONNECT_FAIL");
		    WaitDialogManager.showWaitView(getActivity(), false, "");
		    showTimeoutDialog();
		    break;
		// A refresh and a normal load both redraw the list and hide the wait view.
		case SDREFRESHDATA:
		    Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDREFRESHDATA");
		    refreshClipList();
		    WaitDialogManager.showWaitView(getActivity(), false, "");
		    break;
		case SDSHOWDATA:
		    Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDSHOWDATA");
		    refreshClipList();
		    WaitDialogManager.showWaitView(getActivity(), false, "");
		    break;
		case SDSHOWMORE:
		    Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDSHOWMORE");
		    // Appends the next page, which pageNumber already points to; the wait view stays up.
		    requestClipList(false, true);
		    break;
		case SDCARDFREESIZE:
		    Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDFREESIZE = " + msg.what);
		    break;
		case SDCARDFULLSTATUS:
		    Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDFULLSTATUS");
		    switch (msg.what) {
		    case 0:
			Logger.debug(logTag, "handleMessage", "Trace: ### full stop");
			break;
		    case 1:
			Logger.debug(logTag, "handleMessage", "Trace: ### full overwrite");
			break;
		    default:
		    }
		    break;
		case SDCARDFORMATSTATUS:
		    Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDFORMATSTATUS");
		    break;
		case SDCARD_DELETE:
		    Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARD_DELETE");
		    WaitDialogManager.showWaitView(getActivity(), false, "");
                    // what 0 comes from a successful video delete; 1 from a 200 result without
                    // data.
                    if(msg.what==0) {
                        Logger.debug(logTag, "handleMessage", "Trace: Delete files success.");
                    } else {
                        Logger.debug(logTag, "handleMessage", "Trace: Delete files failed.");
                    }
		    break;
		default:
		}
	    }
	}
    };

    /**
     * Any message, whatever its code, ends a download attempt: the task is cancelled but left
     * assigned, thumbnail loading restarts, and the code is shown in the toast.
     */
    Handler timeoutHandler  = new Handler() {
	public void handleMessage(Message msg) {
	    if(downloadTask != null) {
		downloadTask.cancelled = true;
		downloadTask.cancel(true);
	    }

	    loadThumbnails();
	    WaitDialogManager.showWaitView(getActivity(), false, "");
	    Toast toast=Toast.makeText(getActivity(), getString(R.string.connection_timeout_info)+ "("+ msg.what +")",
		    Toast.LENGTH_LONG);
	    toast.show();                   
	}
    };

    /**
     * Code 100 from ThumbnailLoader means thumbnails in clipItems changed, so the current adapter
     * redraws its rows.
     */
    private Handler thumbnailHandler = new Handler() {
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 100:
		clipAdapter.notifyDataSetChanged();
		break;
	    }
	}
    };
}
