/*
 * Shows a camera's SD-card recordings on a landscape screen that drills down from recording dates
 * to hours to individual clips, and offers settings for SD-full behaviour and formatting. Each
 * list is fetched page by page through sdCardApi. The reply listeners turn results into messages
 * for statusHandler or listHandler, which redraw on the main thread and, on SDSHOWMORE or what 2,
 * request the next page. viewMode and the argument Bundle keys date, time, titleTime and titleClip
 * hold the current position: item clicks move one level forward and handleBackPressed moves one
 * level back. Opening a clip downloads it to savePath and then pushes PlaybackVideoFragment, while
 * ThumbnailLoader fills clip thumbnails; at start-up the card status is read first, and its
 * SDCARDOK message triggers the first date request.
 */
package com.solsalix.unify.fragment.camLiveView.playback;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.connection.HandlerRegistry;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.http.HttpResult;
import com.drarano.framework.http.ResultListener;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarType;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.camLiveView.common.CameraUtils;
import com.solsalix.unify.fragment.camLiveView.common.WaitDialogManager;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackListModels.GridViewHolder;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackListModels.MediaItem;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackListModels.MultiKeyItem;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackListModels.NumberSortKey;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackListModels.RowViewHolder;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackSettingFragment.PlaybackSettingStatus;
import com.solsalix.unify.fragment.camLiveView.liveview.CameraSettingsFragment;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlaybackMainLandFragment extends PlaybackMainFragment implements ResultListener {
	private String								logTag					= "PlaybackMainpageLand";

	/**
	 * The three drill-down levels held in viewMode: dates that have recordings, hours within the
	 * chosen date, then clips within the chosen hour. Nearly every method branches on these
	 * values, and a value outside them matches no branch and does nothing.
	 */
	private final int							modeDate				= 1;
	private final int							modeTime				= 2;
	private final int							modeClip				= 3;

	/**
	 * pageIndex goes back to firstPage when a paged fetch reaches its last page and in onResume,
	 * so the next listing starts from page one.
	 */
	private final int							firstPage				= 1;
	private final int							noPage					= 0;
	private final int							pageSize				= 9;
	/**
	 * Set by parseListResult and loadDateList2 when total_page exceeds the page just requested;
	 * callers then queue the next page instead of drawing. loadClipList tracks paging with its own
	 * local flag instead.
	 */
	boolean										hasMorePages			= false;

	RelativeLayout								playbackButtonsLayout;
	LinearLayout								listViewLayout;
	ImageView									calendarButton;
	ImageView									refreshButton2;
	ImageView									deleteButton;
	ImageView									settingButton;
	ImageView									backButton;
	TextView									subtitleText;
	TextView									noVideoTitle;

	TextView									captionTitle;
	ProgressBar									progressBar;
	TextView									captionDetail;

	LinearLayout								settingsLayout2;
	LinearLayout								sdFullLayout;
	LinearLayout								sdFormatLayout;
	TextView									fullTitle;
	TextView									fullDetail;
	TextView									formatTitle;
	TextView									formatDetail;

	/**
	 * Hour entries for the chosen date, kept free of duplicates by addTimeItem and sorted in place
	 * before display; TimeAdapter is given this same list object.
	 */
	List<NumberSortKey>							timeItems				= new ArrayList<NumberSortKey>();
	/**
	 * Clips for the chosen hour. The same list object is handed to ClipAdapter and
	 * ThumbnailLoader, so clearing, sorting or removing here changes what they see; each item's
	 * highlighted flag marks it for deletion.
	 */
	List<MediaItem>								clipItems				= new ArrayList<MediaItem>();

	int											viewMode				= modeDate;
	/**
	 * True while the user is picking clips to delete; it shows the select-all header and row
	 * checkboxes, and turns item taps into toggles.
	 */
	boolean										editMode				= false;

	/**
	 * Select-all header row, built once in initViews and hidden except in edit mode.
	 */
	LinearLayout								headerLayout2;
	View										headerItemView;
	TextView									selectAllTitle;
	CheckBox									selectAllCheck;
	/**
	 * Delete confirmation dialog, created on first use in onBottomRightClick and reused
	 * afterwards.
	 */
	Dialog										removeDialog;

	ClipAdapter									clipAdapter;

	LinearLayout								barMenu;
	ImageButton									barBackButton;

	/**
	 * Becomes true only when a fling starts and false once scrolling goes idle; refresh and the
	 * list redraws stop a running fling first.
	 */
	boolean										isScrolling				= false;

	/**
	 * Local folder where downloaded clips are written and where deleteLocalFiles looks for copies
	 * to remove.
	 */
	String										savePath;
	ThumbnailLoader								thumbnailLoader;
	DownloadTask								videoDownloadTask;

	public PlaybackMainLandFragment() {
		super();
		// An empty Bundle is attached at construction so getArguments() is there for the click
		// handlers and loaders that store and read the date, time and title keys.
		setArguments(new Bundle());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.cam_playback_main_landscape;
	}

	@Override
	protected void initViews(View parent) {
		// cameraData supplies currentDevice and mediaStore further down; the later reads of
		// currentDevice use it without a null check.
		cameraData = (GlobalState) getValue2("id_camera_data");

		noVideoLayout = (LinearLayout) parent.findViewById(R.id.playback_no_video);
		playbackButtonsLayout = (RelativeLayout) parent.findViewById(R.id.camera_playbackbuttons_layout);
		listViewLayout = (LinearLayout) parent.findViewById(R.id.camera_playback_listview_layout);
		listView = (ListView) parent.findViewById(R.id.camera_playback_list);
		noVideoText = (TextView) parent.findViewById(R.id.camera_playback_no_video);

		calendarLayout = (LinearLayout) parent.findViewById(R.id.playback_calendar_layout);
		calendarButton = (ImageView) parent.findViewById(R.id.camera_playback_imgCalender);
		refreshButton2 = (ImageView) parent.findViewById(R.id.camera_playback_imgRefresh);
		deleteButton = (ImageView) parent.findViewById(R.id.camera_playback_imgDelete);
		settingButton = (ImageView) parent.findViewById(R.id.camera_playback_imgSetting);
		backButton = (ImageView) parent.findViewById(R.id.camera_playback_imgArrowBack);
		subtitleText = (TextView) parent.findViewById(R.id.playback_date_txtSubtitle);
		noVideoTitle = (TextView) parent.findViewById(R.id.camera_playback_no_video_title);

		captionTitle = (TextView) parent.findViewById(R.id.txtCapTitle);
		progressBar = (ProgressBar) parent.findViewById(R.id.progressBar);
		captionDetail = (TextView) parent.findViewById(R.id.txtCapDetail);

		settingsLayout2 = (LinearLayout) parent.findViewById(R.id.lnrSettings);
		sdFullLayout = (LinearLayout) parent.findViewById(R.id.lnrSDFull);
		sdFormatLayout = (LinearLayout) parent.findViewById(R.id.lnrSDFormat);
		fullTitle = (TextView) parent.findViewById(R.id.txtTitleFull);
		fullDetail = (TextView) parent.findViewById(R.id.txtDetailFull);
		formatTitle = (TextView) parent.findViewById(R.id.txtTitleFormat);
		formatDetail = (TextView) parent.findViewById(R.id.txtDetailFortmat);

		// When camera data exists and GlobalState is active, the layout's own title bar is hidden;
		// getActionBarConfig returns a bar config under the same condition.
		if (cameraData != null && GlobalState.isActive() == true) {
			RelativeLayout title = (RelativeLayout) parent.findViewById(R.id.titlebar);
			title.setVisibility(View.GONE);
		}

		calendarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCalendarWindow();
			}
		});

		refreshButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops a running fling before refresh() replaces the list content.
				if (isScrolling) {
					CameraUtils.cancelListFling(listView);
				}
				refresh();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enters edit mode: shows the select-all header, hides and disables the toolbar
				// buttons, puts Cancel/Apply in the bottom bar and redraws clips so ClipAdapter
				// shows checkboxes. The guard makes repeated taps do nothing until exitSelectMode
				// clears editMode.
				if (!editMode) {
					editMode = true;
					headerItemView.setVisibility(View.VISIBLE);
					calendarButton.setEnabled(false);
					refreshButton2.setEnabled(false);
					deleteButton.setEnabled(false);
					calendarButton.setVisibility(View.INVISIBLE);
					refreshButton2.setVisibility(View.INVISIBLE);
					deleteButton.setVisibility(View.INVISIBLE);
					settingButton.setVisibility(View.INVISIBLE);

					setSelectMode(true);
					showClipList();
				}
			}
		});

		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSettings();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSettings();
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only IDLE and FLING change isScrolling; a touch scroll leaves the previous value
				// in place.
				if (scrollState == SCROLL_STATE_IDLE) {
					isScrolling = false;
				} else if (scrollState == SCROLL_STATE_FLING) {
					isScrolling = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					int headerCount = listView.getHeaderViewsCount();
					// position counts header rows first. A tap on the select-all header (position
					// below headerCount) is ignored, and list taps are shifted to data indexes:
					// with one header, position 3 becomes index 2.
					if (position > headerCount - 1) {
						position -= headerCount;
						if (viewMode == modeClip) {
							if (!editMode) {
								// The wait view stays up for at most 30 * 60 * 1000 = 1,800,000 ms
								// while the clip downloads; onFinish, onFailed and timeoutHandler
								// hide it sooner.
								WaitDialogManager.showWaitViewWithTimeout(getActivity(), true, getString(R.string.progressLoadSettings), 30 * 60 * 1000);

								// The remote folder is the chosen date and hour joined by a slash;
								// the clip is saved locally under its URL-encoded file name inside
								// savePath.
								String path = getArguments().getString("date") + "/" + getArguments().getString("time");
								String savePathURL = savePath + CameraUtils.urlEncode(clipItems.get(position).fileName);
								final String clipTime = getClipTime(clipItems.get(position).title);

								// Without a camera handler the fetch is reported through
								// timeoutHandler as code -1, which then appears in the toast.
								if (sdCardApi == null) {
									timeoutHandler.sendMessage(Message.obtain(timeoutHandler, -1));
								} else {
									String clipURL = sdCardApi.sendCommand(path, CameraUtils.urlEncode(clipItems.get(position).fileName));
									final String videoPath = savePathURL;
									videoDownloadTask = new DownloadTask(cameraData.currentDevice, clipURL, savePathURL);
									videoDownloadTask.listener = new DownloadListener() {
										@Override
										public void onFinish() {
											WaitDialogManager.showWaitView(getActivity(), false, "");
											PlaybackVideoFragment pbVideo = new PlaybackVideoFragment();
											Bundle args = new Bundle();
											File video = new File(videoPath);
											String videoURL = videoPath;
											if (video.exists()) {
												videoURL = video.toURI().toString();
											}
											args.putString("file", videoURL);
											args.putString("date", getArguments().getString("titleTime"));
											args.putString("time", clipTime);

											pbVideo.setArguments(args);
											pbVideo.parentFragment = PlaybackMainLandFragment.this;
											onPause();
											Logger.info(logTag, "onFinish", "Playing  >>>>>  " + videoURL);
											addFragment(pbVideo, "PlaybackVideopage");
										}

										@Override
										public void onFailed(int errCode) {
											timeoutHandler.sendMessage(Message.obtain(timeoutHandler, errCode));
										}
									};
									// Thumbnail loading is stopped before the download starts;
									// timeoutHandler restarts it after a failure.
									if (thumbnailLoader != null) {
										thumbnailLoader.cancelled = true;
									}
									videoDownloadTask.execute(clipURL);
								}
							} else {
								// In edit mode a tap flips the row checkbox and the clip's
								// highlighted flag; unchecking any single clip also unchecks
								// select-all.
								GridViewHolder holder = (GridViewHolder) view.getTag();
								if (!holder.checkBox.isChecked()) {
									holder.checkBox.setChecked(true);
									clipItems.get(position).highlighted = true;
								} else {
									holder.checkBox.setChecked(false);
									clipItems.get(position).highlighted = false;
									selectAllCheck.setChecked(false);
								}
							}
						} else {
							WaitDialogManager.showWaitView(getActivity(), true, getString(R.string.progressLoadSettings));
							// viewMode switches before each load because the SDSHOWDATA case in
							// statusHandler picks the list to draw from viewMode.
							if (viewMode == modeDate) {
								// The item is read through the adapter view, whose positions
								// include headers, so headerCount is added back. The date is
								// stored as the joined parts for requests and as a dash-separated
								// title.
								MultiKeyItem item = (MultiKeyItem) parent.getItemAtPosition(position + headerCount);
								Bundle args = getArguments();
								args.putString("date", item.first + item.second + item.third);
								args.putString("titleTime", item.first + "-" + item.second + "-" + item.third);
								viewMode = modeTime;
								loadTimeList(false, false);
							} else if (viewMode == modeTime) {
								// Stores the hour value for the clip path and its range text for
								// the title; value 13 gives 01:00 PM - 02:00 PM.
								NumberSortKey item = timeItems.get(position);
								Bundle args = getArguments();
								args.putString("time", item.value);
								args.putString("titleClip", formatTimeRange(item.value));
								viewMode = modeClip;
								loadClipList(false, false);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error(logTag, "onItemClick", e.getMessage());
				}
			}
		});

		// "Select all" header row, shown only while selecting clips
		Logger.info(logTag, "createCustomHeaderView", "Trace: HeaderViewsCount = " + listView.getHeaderViewsCount());
		try {
			// Built only once per fragment instance; when a new view has a list with no headers,
			// the check below adds the same header again.
			if (headerLayout2 == null) {
				headerLayout2 = new LinearLayout(getActivity());
				headerLayout2.setOrientation(LinearLayout.VERTICAL);

				headerItemView = LayoutInflater.from(getActivity()).inflate(R.layout.cam_playback_list_item, null);

				selectAllTitle = (TextView) headerItemView.findViewById(R.id.playback_item_title);
				selectAllCheck = (CheckBox) headerItemView.findViewById(R.id.playback_item_check);

				selectAllTitle.setText(getString(R.string.PLAYBACK_TABLE_SELECT_ALL));

				headerItemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the row flips the checkbox in code; a tap on the checkbox has
						// already toggled it, so that listener only applies the new state.
						selectAllCheck.setChecked(!selectAllCheck.isChecked());
						selectAllClips(selectAllCheck.isChecked());
					}
				});
				selectAllCheck.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectAllClips(selectAllCheck.isChecked());
					}
				});

				headerLayout2.addView(headerItemView);
				// The header is added before this method sets any adapter, which ListView requires
				// on older platform versions. It starts hidden and only the delete button shows
				// it.
				listView.addHeaderView(headerLayout2);
				headerItemView.setVisibility(View.GONE);
			}
			if (listView.getHeaderViewsCount() == 0) {
				listView.addHeaderView(headerLayout2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(logTag, "createCustomHeaderView", e.getMessage());
		}

		sdFullLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View pView) {
				showFormatDialog2();
			}
		});
		sdFormatLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View pView) {
				showFormatDialog();
			}
		});

		subtitleText.setText(getString(R.string.camera_playback_txt));
		captionTitle.setText(getString(R.string.camera_playback_settings_available));

		// Progress is zeroed before the first capacity draw; loadSdCardStatus later delivers the
		// measured value through SDCARDFREESIZE.
		if (sdCardStatus != null) {
			sdCardStatus.progress = 0;
		}
		updateCapacityText();
		onDateListUpdated();

		savePath = CameraUtils.getPlaybackDir(getActivity());
		deviceInfo = cameraData.currentDevice;
		cameraConfig = cameraData.mediaStore;

		// sdCardApi is looked up by the device MAC. If the lookup or startPlayback throws, a
		// timeout dialog is shown and no list is requested.
		try {
			sdCardApi = HandlerRegistry.getInstance().find(deviceInfo.mac);
			sdCardApi.startPlayback();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(logTag, "init", e.getMessage());
			showTimeoutDialog();
			return;
		}

		// With no cached dates the card status is read first, and only its SDCARDOK message starts
		// the date fetch. Otherwise the cached level is redrawn, except clip level, which fetches
		// its page again.
		if (dateItems == null || dateItems.size() == 0) {
			WaitDialogManager.showWaitView(getActivity(), true, getString(R.string.progressLoadSettings));
			loadSdCardStatus();
		} else {
			if (viewMode == modeDate) {
				updateDateList();
			} else if (viewMode == modeTime) {
				showTimeList();
			} else if (viewMode == modeClip) {
				WaitDialogManager.showWaitView(getActivity(), true, getString(R.string.progressLoadSettings));
				updateBackButtons();
				updateTitle();
				loadClipList(false, false);
			}
		}
	}

	@Override
	protected ActionBarConfig getActionBarConfig() {
		// Returns null unless camera data exists and GlobalState is active, so no custom bar is
		// configured otherwise.
		ActionBarConfig actionbar = null;
		cameraData = (GlobalState) getValue2("id_camera_data");
		if (cameraData != null && GlobalState.isActive() == true) {
			actionbar = new ActionBarConfig();
			actionbar.backgroundColor = GlobalState.getSelectedIndex();
			actionbar.titleColor = GlobalState.getAccentColor();
			actionbar.title = cameraData.currentDevice.getDeviceName();
			actionbar.leftIcon = R.drawable.devicelist_app_menu_back_normal;
		}
		return actionbar;
	}

	@Override
	protected void onItemClick3(ActionBarConfig actionbar) {
		// Builds the playback action bar. The middle button is marked selected for this screen,
		// the first returns to the back-stack entry CamLiveview, the third returns to CamSettings
		// or opens it, and the back button steps up a level via handleBackPressed. barMenu and
		// barBackButton assigned here are what updateBackButtons toggles later.
		if (getActivity() != null && cameraData != null) {
			View actionBarView = LayoutInflater.from(getActivity()).inflate(R.layout.cam_playback_actionbar_tablet, null);
			ViewGroup rightView = getTitleContainer();
			barMenu = (LinearLayout) actionBarView.findViewById(R.id.barMenu);
			barBackButton = (ImageButton) actionBarView.findViewById(R.id.barBackBtn);

			TextView barTitle = (TextView) actionBarView.findViewById(R.id.barTitle);
			ImageButton barRightImage1 = (ImageButton) actionBarView.findViewById(R.id.barRightImage1);
			ImageButton barRightImage2 = (ImageButton) actionBarView.findViewById(R.id.barRightImage2);
			ImageButton barRightImage3 = (ImageButton) actionBarView.findViewById(R.id.barRightImage3);

			barRightImage1.setSelected(false);
			barRightImage2.setSelected(true);
			barRightImage3.setSelected(false);

			// The bar is placed into the title container only when a config exists; the listeners
			// below are bound to the inflated view in either case.
			if (actionbar != null) {
				barTitle.setText(actionbar.title);
				barTitle.setTextColor(actionbar.titleColor);
				actionBarView.setBackgroundColor(actionbar.backgroundColor);

				rightView.removeAllViews();
				rightView.addView(actionBarView);
				rightView.setVisibility(View.VISIBLE);
			}
			// click buttons
			barRightImage1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popBackStackTo("CamLiveview");
				}
			});
			barRightImage2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			barRightImage3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((BaseActivity) getActivity()).findFragmentByTag2("CamSettings") != null) {
						popBackStackTo("CamSettings");
					} else {
						switchFragment(new CameraSettingsFragment(), "CamSettings");
					}
				}
			});
			barBackButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleBackPressed();
				}
			});
		}
	}

	@Override
	public void onPause() {
		// paused makes statusHandler drop messages until onResume. Thumbnail and download work is
		// cancelled and the wait view hidden before the base class pauses.
		paused = true;
		cancelPendingTasks();
		WaitDialogManager.showWaitView(getActivity(), false, "");
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;

		// A paging run left midway is abandoned, so the next fetch starts at page one.
		if (pageIndex > firstPage) {
			pageIndex = firstPage;
		}
		
		if (viewMode == modeDate) {
			if (dateItems != null && dateItems.size() > 0) {
				updateDateList();
			}
		} else if (viewMode == modeTime) {
			if (timeItems != null && timeItems.size() > 0) {
				showTimeList();
			}
		} else if (viewMode == modeClip) {
			if (clipItems != null && clipItems.size() > 0) {
				showClipList();
			}
		}

		// Thumbnails restart only when a loader existed before, which means a clip list has
		// already been shown.
		if (thumbnailLoader != null) {
			startThumbnailLoading();
		}
	}

	@Override
	public void onDestroy() {
		// Queued messages are removed so no handler touches the views after destruction; the
		// stored settings status is cleared as well.
		statusHandler.removeCallbacksAndMessages(null);
		listHandler.removeCallbacksAndMessages(null);
		thumbnailHandler.removeCallbacksAndMessages(null);
		putValue("playbacksettingstatus", null);
		cancelPendingTasks();
		super.onDestroy();
	}

	@Override
	public void handleBackPressed() {
		// Back first leaves edit mode. Otherwise it steps from clip to time to date using the
		// cached lists without a request, and leaves the screen from date level.
		if (editMode) {
			// cancel
			exitSelectMode();
		} else {
			if (viewMode == modeDate) {
				goBack();
			} else if (viewMode == modeTime) {
				viewMode = modeDate;
				hideSettings();
				updateDateList();
			} else if (viewMode == modeClip) {
				viewMode = modeTime;
				hideSettings();
				showTimeList();
			}
		}
	}

	@Override
	protected void showCalendarWindow() {
		// The picker opens on today's date and is limited to 50 years either side.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

		Calendar minDate = Calendar.getInstance();
		Calendar maxDate = Calendar.getInstance();

		minDate.set(Calendar.YEAR, year - 50);
		maxDate.set(Calendar.YEAR, year + 50);

		DatePickerDialog picker = new DatePickerDialog(getActivity(), R.style.AppDatePickerTheme, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {

				final String yearText = String.valueOf(year);
				// DatePicker months start at 0, so one is added; month and day are zero-padded, so
				// a four-digit year gives an 8-character date string.
				final String monthText = String.format("%02d", month + 1);
				final String dayText = String.format("%02d", day);
				String date = yearText + monthText + dayText;
				Logger.info(logTag, "onDateSet", "Trace: date = " + date);

				WaitDialogManager.showWaitView(getActivity(), true, getString(R.string.progressLoadSettings));
				// Requests the chosen day's hours from the current pageIndex. Results go to
				// listHandler: what 1 means nothing was found, 2 means more pages follow, and 0
				// means the list is complete.
				requestPlaybackPageForPath(date, pageIndex, new ResultListener() {
					@Override
					public void onResult(HttpResult result) {
						if (result != null) {
							if (result.resultCode == 200) {
								@SuppressWarnings("unchecked")
								Map<String, String> ret = (Map<String, String>) result.data;
								if (ret != null) {
									Logger.info(logTag, "onSDCardListener", "Trace: onSDPlaybackList ret = " + ret);

									// An invalid card, or an items value that is missing or empty,
									// counts as no recordings for that day.
									if (ret.get("sd_status").equals("invalid") || ret.get("items") == null || ret.get("items").equals("")) {
										// No file.
										listHandler.sendMessage(listHandler.obtainMessage(1, ret));
									} else {
										// The date parts are put into the reply map because
										// listHandler builds the title from them.
										ret.put("year", yearText);
										ret.put("month", monthText);
										ret.put("day", dayText);

										// timeItems is cleared only here, on the first page; later
										// pages fetched in listHandler append to it.
										timeItems.clear();
										parseListResult(ret);
										if (hasMorePages) {
											listHandler.sendMessage(listHandler.obtainMessage(2, ret));
										} else {
											listHandler.sendMessage(listHandler.obtainMessage(0, ret));
										}
									}
								} else {
									Logger.info(logTag, "onSDCardListener", "Trace: onSDPlaybackList ret = null");
									listHandler.sendMessage(listHandler.obtainMessage(1, null));
								}
							} else {
								Logger.debug(logTag, "onCmdRcv", "Trace: response = " + result.resultCode);
								// 400 is treated as no recordings; any other code is reported as a
								// connection failure.
								if (result.resultCode == 400) {
									listHandler.sendMessage(listHandler.obtainMessage(1, null));
								} else {
									statusHandler.sendMessage(statusHandler.obtainMessage(1, EventType.CONNECT_FAIL));
								}
							}
						} else {
							Logger.error(logTag, "onCmdRcv", "Error empty result (getSDCardTimeList)");
						}
					}
				});
			}
		}, year, month, day);

		// Styling only: a transparent window, spinner mode without the calendar, keyboard entry
		// blocked, and the date range applied.
		picker.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		picker.getDatePicker().setCalendarViewShown(false);
		picker.getDatePicker().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		picker.getDatePicker().setMinDate(minDate.getTimeInMillis());
		picker.getDatePicker().setMaxDate(maxDate.getTimeInMillis());

		setDatePickerDividerColor(picker.getDatePicker());
		picker.show();

		// Divider and button styling happen after show(), because the dialog's buttons exist only
		// once it is shown.
		setTitleDividerColor(picker);

		Button nbutton = picker.getButton(DialogInterface.BUTTON_POSITIVE);
		nbutton.setTextColor(getResources().getColor(R.color.white));
		Button pbutton = picker.getButton(DialogInterface.BUTTON_NEGATIVE);
		pbutton.setTextColor(getResources().getColor(R.color.white));
		// Newer platforms use the theme-aware drawable lookup; below Jelly Bean the older
		// setBackgroundDrawable is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) { // Above Lollipop
				nbutton.setBackground(getResources().getDrawable(R.drawable.popup_button_selector, getActivity().getTheme()));
				pbutton.setBackground(getResources().getDrawable(R.drawable.popup_button_selector, getActivity().getTheme()));
			} else {  // Jelly Bean up to Lollipop
				nbutton.setBackground(getResources().getDrawable(R.drawable.popup_button_selector));
				pbutton.setBackground(getResources().getDrawable(R.drawable.popup_button_selector));
			}
		} else {  // Below jelly bean
			nbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_button_selector));
			pbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_button_selector));
		}
	}

	/**
	 * Reloads the current level with refresh set, which ends in SDREFRESHDATA. Date level also
	 * calls loadSdFullAction, and clip level cancels thumbnail and download work first.
	 */
	protected void refresh() {
		WaitDialogManager.showWaitView(getActivity(), true, getString(R.string.progressLoadSettings));
		if (viewMode == modeDate) {
			loadSdFullAction();
			loadDateList2(true, false);
		} else if (viewMode == modeTime) {
			loadTimeList(true, false);
		} else if (viewMode == modeClip) {
			cancelPendingTasks();
			loadClipList(true, false);
		}
	}

	/**
	 * Swaps the list for the settings panel and hides the toolbar buttons except back;
	 * hideSettings reverses this.
	 */
	protected void showSettings() {
		noVideoLayout.setVisibility(View.GONE);
		listViewLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);

		subtitleText.setText(getString(R.string.camrea_playback_settings));
		backButton.setVisibility(View.VISIBLE);

		calendarButton.setVisibility(View.GONE);
		refreshButton2.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		settingButton.setVisibility(View.GONE);

		settingsLayout2.setVisibility(View.VISIBLE);

		// The status is the value stored by loadSdCardStatus. isLoaded, set true in this class
		// only for a card that needs reinitialising or is formatting, enables the format row.
		// Without a stored status both rows are greyed and disabled.
		PlaybackSettingStatus status = (PlaybackSettingStatus) getValue2("playbacksettingstatus");
		if (status != null) {
			onSdFullStatusChanged();
			if (status.isLoaded) {
				sdFormatLayout.setEnabled(true);
				formatTitle.setTextColor(getResources().getColor(R.color.black));
				formatDetail.setVisibility(View.GONE);
			} else {
				sdFormatLayout.setEnabled(false);
				formatTitle.setTextColor(getResources().getColor(R.color.gray));
				formatDetail.setVisibility(View.VISIBLE);
			}
		} else {
			sdFullLayout.setEnabled(false);
			fullTitle.setTextColor(getResources().getColor(R.color.gray));
			sdFormatLayout.setEnabled(false);
			formatTitle.setTextColor(getResources().getColor(R.color.gray));
		}
	}

	/**
	 * Restores the list or the empty view for the current level from its cached items, without a
	 * request.
	 */
	protected void hideSettings() {

		updateBackButtons();
		updateTitle();

		listViewLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		if (viewMode == modeDate) {
			if (dateItems.size() > 0) {
				noVideoLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				noVideoLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		} else if (viewMode == modeTime) {
			if (timeItems.size() > 0) {
				noVideoLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				noVideoLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		} else if (viewMode == modeClip) {
			if (clipItems.size() > 0) {
				noVideoLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				noVideoLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
		backButton.setVisibility(View.GONE);

		calendarButton.setVisibility(View.VISIBLE);
		refreshButton2.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		settingButton.setVisibility(View.VISIBLE);

		settingsLayout2.setVisibility(View.GONE);
	}

	@Override
	protected void loadSdCardStatus() {
		// Reads card capacity and status; a null or empty reply is treated as a connection
		// failure.
		sdCardApi.getRecordings(new ResultListener() {
			@Override
			public void onResult(HttpResult result) {
				if (result != null) {
					if (result.resultCode == 200) {
						@SuppressWarnings("unchecked")
						Map<String, String> ret = (Map<String, String>) result.data;
						if (ret == null || ret.size() <= 0) {
							statusHandler.sendMessage(statusHandler.obtainMessage(1, EventType.CONNECT_FAIL));
						} else {
							// Progress is the used share of the total as a whole percentage: used
							// 250 and total 1000 give (int)(100 * 250 / 1000) = 25. If either
							// number fails to parse, 0 is sent.
							int progress = 0;
							try {
								String totalSize = ret.get("total");
								String useSize = ret.get("used");
								float ftotalSize = Float.parseFloat(totalSize);
								float fusedSize = Float.parseFloat(useSize);
								progress = (int) (100 * fusedSize / ftotalSize);
							} catch (Exception ex) {
								ex.printStackTrace();
								Logger.error(logTag, "onCmdRcv", ex.getMessage());
							}
							// The percentage travels as msg.what, and the SDCARDFREESIZE case
							// stores it into sdCardStatus.
							statusHandler.sendMessage(statusHandler.obtainMessage(progress, EventType.SDCARDFREESIZE));
							Logger.info(logTag, "onSDStatus", "Trace: ret = " + ret);
							// invalid and any unknown status show the SD-card error.
							// need_reinitialize and formatting set isLoaded so the format setting
							// is offered. ready, recording and full store the sizes and continue
							// to the listing.
							if (ret.get("status").equals("invalid")) {
								statusHandler.sendMessage(statusHandler.obtainMessage(0, EventType.SDCARDINVALID));
							} else if (ret.get("status").equals("need_reinitialize") ||
										ret.get("status").equals("formatting") ) { // SD card needs formatting.
								sdCardStatus.isLoaded = true;
								putValue("playbacksettingstatus", sdCardStatus);
								statusHandler.sendMessage(statusHandler.obtainMessage(0, EventType.SDCARDNEED_REINIT));
							} else if (ret.get("status").equals("ready") ||
										ret.get("status").equals("recording") ||
										ret.get("status").equals("full") ) { // Normal.
								sdCardStatus.isLoaded = false;
								sdCardStatus.totalSize = ret.get("total");
								sdCardStatus.freeSize = ret.get("free");
								putValue("playbacksettingstatus", sdCardStatus);
								// Queued 50 ms later, behind the progress message, so
								// updateCapacityText in the SDCARDOK case reads the stored
								// percentage.
								statusHandler.sendMessageDelayed(statusHandler.obtainMessage(0, EventType.SDCARDOK), 50L);
							} else {
								// Unknown status.
								statusHandler.sendMessage(statusHandler.obtainMessage(0, EventType.SDCARDINVALID));
							}
						}
					} else {
						Logger.debug(logTag, "onCmdRcv", "Trace: response = " + result.resultCode);
						statusHandler.sendMessage(statusHandler.obtainMessage(1, EventType.CONNECT_FAIL));
					}
				} else {
					Logger.error(logTag, "onCmdRcv", "Error empty result (getSDCardStatus)");
				}
			}
		});
	}

	/**
	 * Without a status, the bar is empty and a hint is shown. Otherwise free size is divided by
	 * 1024 and total by 1048576 (1024 * 1024), each rounded half-up to two places: free 5120 and
	 * total 2097152 give 5.0 and 2.0 in the caption.
	 */
	protected void updateCapacityText() {
		if (sdCardStatus == null) {
			progressBar.setProgress(0);
			captionDetail.setText(getString(R.string.camera_playback_settings_available_hint));
		} else {
			String av = getResources().getString(R.string.camera_playback_settings_available_size);
			String mb = getResources().getString(R.string.mb);
			String to = getResources().getString(R.string.camera_playback_settings_total_size);
			float fTotalSize = Float.parseFloat(sdCardStatus.totalSize);
			float fFreeSize = Float.parseFloat(sdCardStatus.freeSize) / 1024;

			String caption = new BigDecimal(fFreeSize).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + " " +
							 mb + " " +
							 av + " " +
							 new BigDecimal(fTotalSize / 1048576).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + " " +
							 to;
			progressBar.setProgress(sdCardStatus.progress);
			captionDetail.setText(caption);
		}
	}

	@Override
	protected void onDateListUpdated() {
		if (viewMode == modeDate) {
			calendarButton.setEnabled(true);
			deleteButton.setEnabled(false);
		} else if (viewMode == modeTime) {
			calendarButton.setEnabled(false);
			deleteButton.setEnabled(false);
		} else if (viewMode == modeClip) {
			calendarButton.setEnabled(false);
			if (!editMode) {
				deleteButton.setEnabled(true);
			} else {
				deleteButton.setEnabled(false);
			}
		}
	}

	/**
	 * Date level shows the bar menu; the deeper levels show the back button instead. Relies on the
	 * views assigned in onItemClick3.
	 */
	private void updateBackButtons() {
		if (viewMode == modeDate) {
			barMenu.setVisibility(View.VISIBLE);
			barBackButton.setVisibility(View.GONE);
		} else if (viewMode == modeTime) {
			barMenu.setVisibility(View.GONE);
			barBackButton.setVisibility(View.VISIBLE);
		} else if (viewMode == modeClip) {
			barMenu.setVisibility(View.GONE);
			barBackButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * At clip level the title is the date title followed by the hour range, for example the dashed
	 * date and then 01:00 PM - 02:00 PM.
	 */
	private void updateTitle() {
		if (viewMode == modeDate) {
			subtitleText.setText(getString(R.string.camera_playback_txt));
		} else if (viewMode == modeTime) {
			Bundle args = getArguments();
			subtitleText.setText(args.getString("titleTime"));
		} else if (viewMode == modeClip) {
			Bundle args = getArguments();
			subtitleText.setText(args.getString("titleTime") + " " + args.getString("titleClip"));
		}
	}

	/**
	 * Fetches one page of the listing with no path. refresh and append stay fixed across one
	 * paging run, and each entry's first pipe-separated field goes to addDateItem.
	 */
	protected void loadDateList2(final boolean refresh, final boolean append) {
		requestPlaybackPage(null, pageIndex, new ResultListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void onResult(HttpResult result) {
				if (result != null) {
					if (result.resultCode == 200) {
						Map<String, String> ret = (Map<String, String>) result.data;
						if (ret != null) {
							Logger.info(logTag, "onSDCardListener", "Trace: onSDPlaybackList ret = " + ret);

							// An invalid card posts SDCARDINVALID and returns; no list message
							// follows.
							if (ret.get("sd_status").equals("invalid")) {
								statusHandler.sendMessage(statusHandler.obtainMessage(0, EventType.SDCARDINVALID));
								return;
							} else {
								// The first page replaces the cached dates, and later pages
								// (append) add to them.
								if (!append) {
									dateItems.clear();
								}
								int totalPage = 0;
								// A missing or non-numeric total_page counts as 0, so nothing is
								// added and paging resets to page one.
								try {
									totalPage = Integer.valueOf(ret.get("total_page"));
								} catch (Exception ex) {
									ex.printStackTrace();
								}

								if (totalPage != 0) {
									String itemList = ret.get("items");
									if (itemList != null) {
										// items holds entries separated by colons, each made of
										// pipe-separated fields, and only the first field is used:
										// a|x:b|y yields a and b.
										if (itemList.contains(":")) {
											String[] items = itemList.split(":");
											for (String item : items) {
												String[] dataList = item.split("\\|");
												addDateItemFromParts(dataList);
											}
										} else { // only one item
											String[] dataList = itemList.split("\\|");
											addDateItemFromParts(dataList);
										}
									}
								}
								// With total_page 3, page 1 moves pageIndex to 2 and sends
								// SDSHOWMORE, page 2 moves it to 3, and page 3 resets it to 1 and
								// draws.
								if (totalPage > pageIndex) {
									hasMorePages = true;
									pageIndex++;
								} else {
									hasMorePages = false;
									pageIndex = firstPage;
								}
							}
						}
						// More pages take priority over refresh, so a refresh draws only after its
						// final page.
						if (hasMorePages) {
							statusHandler.sendMessage(statusHandler.obtainMessage(0, EventType.SDSHOWMORE));
						} else if (refresh) {
							statusHandler.sendMessage(statusHandler.obtainMessage(0, EventType.SDREFRESHDATA));
						} else {
							statusHandler.sendMessage(statusHandler.obtainMessage(0, EventType.SDSHOWDATA));
						}
					} else {
						Logger.debug(logTag, "onCmdRcv", "Trace: response = " + result.resultCode);
						// Here 400 means the card can't be read; any other code is a connection
						// failure.
						if (result.resultCode != 400) {
							statusHandler.sendMessage(statusHandler.obtainMessage(1, EventType.CONNECT_FAIL));
						} else {
							statusHandler.sendMessage(statusHandler.obtainMessage(1, EventType.SDCARDINVALID));
						}
					}
				} else {
					Logger.error(logTag, "onCmdRcv", "Error empty result (getSDCardDateList)");
				}
			}

			private void addDateItemFromParts(String[] dataList) {
				addDateItem(dataList[0]);
			}
		});
	}

	@Override
	protected void addDateItem(String data) {
		if (data == null || data.length() == 0) {
			return;
		}
		for (int i = 0; i < dateItems.size(); i++) {
			MultiKeyItem item = dateItems.get(i);
			if ((item.first + item.second + item.third).equalsIgnoreCase(data)) {
				return; // item exist!
			}
		}

		if (data.length() < 9) {
			String year = data.substring(0, 4);
			String month = data.substring(4, 6);
			String day = data.substring(6, 8);
			dateItems.add(new MultiKeyItem(year, month, day));

			Logger.info(logTag, "setListItem", "Trace: Add DateItem = " + year + "-" + month + "-" + day);
		}
	}

	/**
	 * Fetches a page of hours under the chosen date. The first page clears timeItems, and a null
	 * map ends paging.
	 */
	protected void loadTimeList(final boolean refresh, final boolean append) {
		String date = getArguments().getString("date");
		Logger.info(logTag, "getSDPlaybackTime", "Trace: date = " + date);

		requestPlaybackPage(date, pageIndex, new ResultListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void onResult(HttpResult result) {
				if (result != null) {
					if (result.resultCode == 200) {
						Map<String, String> ret = (Map<String, String>) result.data;
						if (ret != null) {
							Logger.info(logTag, "onSDCardListener", "Trace: onSDPlaybackList ret = " + ret);
							if (!append) {
								timeItems.clear();
							}

							parseListResult(ret);
						} else {
							Logger.info(logTag, "onSDCardListener", "Trace: onSDPlaybackList ret = null");
							hasMorePages = false;
						}
						if (hasMorePages) {
							statusHandler.sendMessage(statusHandler.obtainMessage(0, EventType.SDSHOWMORE));
						} else if (refresh) {
							statusHandler.sendMessage(statusHandler.obtainMessage(0, EventType.SDREFRESHDATA));
						} else {
							statusHandler.sendMessage(statusHandler.obtainMessage(0, EventType.SDSHOWDATA));
						}
					} else {
						Logger.debug(logTag, "onCmdRcv", "Trace: response = " + result.resultCode);
						statusHandler.sendMessage(statusHandler.obtainMessage(1, EventType.CONNECT_FAIL));
					}
				} else {
					Logger.error(logTag, "onCmdRcv", "Error empty result (getSDCardTimeList)");
				}
			}
		});
	}

	/**
	 * Adds each entry's first field as an hour and advances pageIndex the same way as
	 * loadDateList2. total_page must be numeric, or Integer.valueOf throws. With total_page 0
	 * nothing changes, and hasMorePages and pageIndex keep their values.
	 */
	protected void parseListResult(Map<String, String> ret) {
		int totalPage = Integer.valueOf(ret.get("total_page"));
		if (totalPage != 0) {
			String itemList = ret.get("items");
			if (itemList.contains(":")) {
				String[] items = itemList.split(":");
				for (String item : items) {
					String[] dataList = item.split("\\|");
					addTimeItem(dataList);
				}
			} else { // only one item
				String[] dataList = itemList.split("\\|");
				addTimeItem(dataList);
			}
			if (totalPage > pageIndex) {
				hasMorePages = true;
				pageIndex++;
			} else {
				hasMorePages = false;
				pageIndex = firstPage;
			}
		}
	}

	/**
	 * Adds an hour unless an equal value (ignoring case) is already listed; the formatted range is
	 * built only for the log.
	 */
	private void addTimeItem(String[] dataList) {
		String data = dataList[0];
		for (int i = 0; i < timeItems.size(); i++) {
			if (timeItems.get(i).value.equalsIgnoreCase(data)) {
				return; // item exist!
			}
		}

		timeItems.add(new NumberSortKey(data));
		String text = formatTimeRange(data);
		Logger.info(logTag, "setListItem", "Trace: Add TimeItem = " + text);
	}

	/**
	 * The value is parsed as an integer hour and the end is one hour later, wrapping: 23 gives
	 * 11:00 PM - 00:00 AM.
	 */
	protected static String formatTimeRange(String data) {
		return formatHour(Integer.valueOf(data)) + " - " + formatHour(Integer.valueOf(data) + 1);
	}

	/**
	 * Reduces modulo 24. 0 to 11 print unchanged as AM, 12 as 12:00 PM, and 13 to 23 print minus
	 * 12 as PM: 0 gives 00:00 AM and 15 gives 03:00 PM. A negative hour keeps a negative remainder
	 * and returns null.
	 */
	private static String formatHour(int hour) {
		hour = hour % 24;
		String time = null;
		if (hour >= 12 && hour < 24) {
			if (hour == 12) {
				time = String.format("%02d", hour) + ":00 PM";
			} else {
				time = String.format("%02d", hour - 12) + ":00 PM";
			}
		} else if (hour >= 0 && hour < 12) {
			time = String.format("%02d", hour) + ":00 AM";
		}
		return time;
	}

	/**
	 * Sorts timeItems in place, builds a new TimeAdapter over it, and updates the buttons, back
	 * controls and title; an empty list shows the no-video view.
	 */
	protected void showTimeList() {
		try {
			if (timeItems.size() > 0) {
				noVideoLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if (isScrolling) {
					CameraUtils.cancelListFling(listView);
				}
				Collections.sort(timeItems);

				TimeAdapter adapter = new TimeAdapter(timeItems);
				listView.setAdapter(adapter);
				onDateListUpdated();
				updateBackButtons();
				updateTitle();

				Logger.info(logTag, "updateTimeList", "Trace: Get time list");
			} else {
				noVideoLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);

				Logger.info(logTag, "updateTimeList", "Trace: Time list empty");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(logTag, "updateTimeList", e.getMessage());
		}
	}

	/**
	 * Fetches a page of files under date/time and keeps only names containing .mp4:
	 * clip_101530.mp4 becomes title clip_101530 with type mp4, keeping the full name as fileName.
	 */
	protected void loadClipList(final boolean refresh, final boolean append) {
		String path = getArguments().getString("date") + "/" + getArguments().getString("time");

		// Any thumbnail loader or download is stopped before the list it works on is rebuilt.
		cancelPendingTasks();

		requestPlaybackPage(path, pageIndex, new ResultListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void onResult(HttpResult result) {
				if (result != null) {
					if (result.resultCode == 200) {
						// Paging is tracked in this local flag rather than hasMorePages, while
						// pageIndex still advances the same way.
						boolean needMoreItems = false;

						Map<String, String> ret = (Map<String, String>) result.data;
						if (ret != null) {
							Logger.info(logTag, "onSDCardListener", "Trace: onSDPlaybackList ret = " + ret);
							if (!append) {
								clipItems.clear();
							}
							// total_page must parse as an integer; a non-numeric value throws
							// inside this listener.
							int totalPage = Integer.valueOf(ret.get("total_page"));
							if (totalPage != 0) {
								String itemList = ret.get("items");
								String[] items = itemList.split(":");
								for (int i = 0; i < items.length; i++) {
									String[] dataList = items[i].split("\\|");
									if (dataList[0].contains(".mp4")) {
										clipItems.add(new MediaItem(dataList[0].replace(".mp4", ""), "mp4", dataList[0]));
									}
								}
								if (totalPage > pageIndex) {
									needMoreItems = true;
									pageIndex++;
								} else {
									needMoreItems = false;
									pageIndex = firstPage;
								}
							}
						}
						if (needMoreItems) {
							statusHandler.sendMessage(statusHandler.obtainMessage(0, EventType.SDSHOWMORE));
						} else if (refresh) {
							statusHandler.sendMessage(statusHandler.obtainMessage(0, EventType.SDREFRESHDATA));
						} else {
							statusHandler.sendMessage(statusHandler.obtainMessage(0, EventType.SDSHOWDATA));
						}
					} else {
						Logger.debug(logTag, "onCmdRcv", "Trace: response = " + result.resultCode);
						statusHandler.sendMessage(statusHandler.obtainMessage(1, EventType.CONNECT_FAIL));
					}
				} else {
					Logger.error(logTag, "onCmdRcv", "Error empty result (getSDCardClipList)");
				}
			}
		});
	}

	/**
	 * Replaces any running loader: the old one is flagged cancelled and a new one gets clipItems,
	 * the current date/hour path, savePath and the thumbnail width. thumbnailHandler redraws the
	 * list on message 100.
	 */
	protected void startThumbnailLoading() {
		if (thumbnailLoader != null) {
			thumbnailLoader.cancelled = true;
		}
		String date = getArguments().getString("date");
		String clip = getArguments().getString("time");
		String path = date + "/" + clip;
		thumbnailLoader = new ThumbnailLoader(getActivity(), thumbnailHandler, clipItems);
		thumbnailLoader.prepare(deviceInfo, path, savePath, getResources().getDimensionPixelSize(R.dimen.thumbnail_width));
		thumbnailLoader.start();
	}

	/**
	 * Flags the thumbnail loader, then cancels and forgets any clip download and hides its wait
	 * view; tasks that are already null are skipped.
	 */
	private void cancelPendingTasks() {
		if (thumbnailLoader != null) {
			thumbnailLoader.cancelled = true;
		}
		if (videoDownloadTask != null) {
			videoDownloadTask.cancelled = true;
			videoDownloadTask.cancel(true);
			videoDownloadTask = null;
			WaitDialogManager.showWaitView(getActivity(), false, "");
		}
	}

	protected void showClipList() {
		try {
			if (clipItems.size() > 0) {
				noVideoLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if (isScrolling) {
					CameraUtils.cancelListFling(listView);
				}

				// Clips are sorted in place, which is the same list the adapter and thumbnail
				// loader use.
				Collections.sort(clipItems);

				List<MediaItem> t = clipItems;
				try {
					// One downscaled default bitmap is decoded and given to each clip that has no
					// thumbnail yet, so every row has an image while loading continues.
					Bitmap defBmp = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.default_thumbnail);
					defBmp = CameraUtils.downscaleBitmap(getResources().getDimensionPixelSize(R.dimen.thumbnail_width), defBmp);
					for (int i = 0; i < t.size(); i++) {
						if (t.get(i).thumbnail == null) {
							t.get(i).thumbnail = defBmp;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error(logTag, "setDefaultBitmap", e.getMessage());
				}

				clipAdapter = new ClipAdapter(clipItems);
				listView.setAdapter(clipAdapter);
				onDateListUpdated();
				updateBackButtons();
				updateTitle();

				Logger.info(logTag, "updateClipList", "Trace: Get clip list");

				// Loading starts after clipAdapter is set, so the redraw messages from
				// thumbnailHandler have an adapter to notify.
				startThumbnailLoading();
			} else {
				noVideoLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);

				Logger.info(logTag, "updateClipList", "Trace: Clip list empty");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(logTag, "updateClipList", e.getMessage());
		}
	}

	/**
	 * Offers the SD-full choice: fullStatus 0 checks stop-recording, and any other value checks
	 * continue. A pick closes the dialog and, only when it differs from the current status, sends
	 * 1 for continue or 0 for stop with this fragment as listener, so the reply reaches onResult.
	 */
	protected void showFormatDialog2() {
		final Dialog dialog = new Dialog(getActivity(), R.style.popupDialog);
		dialog.setContentView(R.layout.cam_playback_format_mode);
		Button closeButton = (Button) dialog.getWindow().findViewById(R.id.buttonDone);
		final CheckBox continueCheck = (CheckBox) dialog.getWindow().findViewById(R.id.playback_continue_check);
		final CheckBox stopRecordingCheck = (CheckBox) dialog.getWindow().findViewById(R.id.playback_stop_recording_check);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		switch (sdCardStatus.fullStatus) {
			case 0:
				continueCheck.setChecked(false);
				stopRecordingCheck.setChecked(true);
				break;
			default:
				continueCheck.setChecked(true);
				stopRecordingCheck.setChecked(false);
				break;
		}
		continueCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				continueCheck.setChecked(true);
				stopRecordingCheck.setChecked(false);
				if (sdCardStatus.fullStatus != 1) {
					WaitDialogManager.showWaitView(getActivity(), true, getString(R.string.saving));
					sdCardApi.getRecordingsFrom("1", PlaybackMainLandFragment.this);
				}
			}
		});
		stopRecordingCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				continueCheck.setChecked(false);
				stopRecordingCheck.setChecked(true);
				if (sdCardStatus.fullStatus != 0) {
					WaitDialogManager.showWaitView(getActivity(), true, getString(R.string.saving));
					sdCardApi.getRecordingsFrom("0", PlaybackMainLandFragment.this);
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void showFormatDialog() {
		// Format confirmation: ID_SECOND only closes it. ID_FIRST closes it, shows the formatting
		// wait view and calls getThumbnails with this fragment as listener, whose reply onResult
		// handles.
		formatDialog = ((BaseActivity) getActivity()).createPageWithExtra(
				getString(R.string.cancel), getString(R.string.format), getString(R.string.alert), getString(R.string.camera_playback_settings_format_msg),
				new CustomDialog.ClickListener() {
					@Override
					public void onViewClick(View view) {
						if ((Integer) view.getTag() == CustomDialog.ID_SECOND) {
							formatDialog.dismiss();
						} else if ((Integer) view.getTag() == CustomDialog.ID_FIRST) {
							formatDialog.dismiss();
							WaitDialogManager.showWaitView(getActivity(), true, getString(R.string.INDICATOR_FORMATTING));
							sdCardApi.getThumbnails(PlaybackMainLandFragment.this);
						}
					}

					@Override
					public void onItemClick2(AdapterView<?> parent, int position) {
					}
				});
		formatDialog.show();
	}

	@Override
	protected void onSdFullStatusChanged() {
		// 1 and 0 enable the row with their own detail text; any other value, such as -1 posted
		// after a null reply, greys and disables it.
		if (sdCardStatus != null) {
			if (sdCardStatus.fullStatus == 1) {
				fullTitle.setTextColor(getResources().getColor(R.color.black));
				fullDetail.setText(getString(R.string.camera_playback_settings_full_hint));
				fullDetail.setVisibility(View.VISIBLE);
				sdFullLayout.setEnabled(true);
			} else if (sdCardStatus.fullStatus == 0) {
				fullTitle.setTextColor(getResources().getColor(R.color.black));
				fullDetail.setText(getString(R.string.SD_FORMAT_FOOTER_STOP));
				fullDetail.setVisibility(View.VISIBLE);
				sdFullLayout.setEnabled(true);
			} else {
				fullTitle.setTextColor(getResources().getColor(R.color.gray));
				fullDetail.setVisibility(View.GONE);
				sdFullLayout.setEnabled(false);
			}
		}
	}

	/**
	 * Called from onBottomRightClick only when at least one clip is highlighted. Highlighted clips
	 * leave clipItems and are joined into colon lists, so c1 and c2 give c1.mp4:c2.mp4 and
	 * c1.jpg:c2.jpg. Local copies are deleted first, then videos and pictures are deleted remotely
	 * in separate requests.
	 */
	protected void deleteSelectedClips() {
		String videoList = "";
		String picList = "";
		WaitDialogManager.showWaitView(getActivity(), true, getString(R.string.saving));
		for (int i = 0; i < clipItems.size(); i++) {
			MediaItem item = clipItems.get(i);
			if (item.highlighted) {
				Logger.info(logTag, "doDeleteClip", "Trace: clipList delete selected, name = " + item.title);
				videoList += item.title + ".mp4:"; // video name.
				picList += item.title + ".jpg:"; // picture name.
				// i steps back after each removal so the element that slides into this index is
				// checked too.
				clipItems.remove(i);
				i--;
			}
		}
		// Drops the trailing colon: c1.mp4:c2.mp4: becomes c1.mp4:c2.mp4.
		if (videoList.length() > 0) {
			videoList = videoList.substring(0, videoList.length() - 1);
		}
		if (picList.length() > 0) {
			picList = picList.substring(0, picList.length() - 1);
		}
		Logger.info(logTag, "doDeleteClip", "Trace: clipList delete videoList = " + videoList);
		Logger.info(logTag, "doDeleteClip", "Trace: clipList delete picList = " + picList);
		String path = getArguments().getString("date") + "/" + getArguments().getString("time");
		deleteLocalFiles(videoList);
		deleteLocalFiles(picList);
		deleteFromServer(path, videoList, "video");
		deleteFromServer(path, picList, "picture");
	}

	/**
	 * Each name is looked up directly under savePath; missing files are skipped, and a failure on
	 * one file does not stop the rest.
	 */
	private void deleteLocalFiles(String list) {
		String[] files = list.split(":");
		for (int i = 0; i < files.length; i++) {
			try {
				String fileName = savePath + files[i];
				File localVideo = new File(fileName);
				if (localVideo.exists()) {
					localVideo.delete();
					Logger.info(logTag, "deleteLocalFile", "Trace: deleteLocalFile = " + files[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(logTag, "deleteLocalFile", e.getMessage());
			}
		}
	}

	/**
	 * Sends the type, the path with a leading slash, and the colon list. Only a successful video
	 * delete posts SDCARD_DELETE success; a null map for either type posts failure (what 1), and
	 * other status codes post CONNECT_FAIL.
	 */
	private void deleteFromServer(String path, String filesToDelete, final String type) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("path", "/" + path);
		map.put("name", filesToDelete);
		Logger.info(logTag, "deleteItemsFromPlaybackList", "Trace: ### param = " + map);

		sdCardApi.getRecordStatus(map, new ResultListener() {
			@Override
			public void onResult(HttpResult result) {
				if (result != null) {
					if (result.resultCode == 200) {
						@SuppressWarnings("unchecked")
						Map<String, String> ret = (Map<String, String>) result.data;
						if (ret != null) {
							Logger.info(logTag, "onCmdRcv", "Trace: deleteFilesFromSDPlaybackList onCmdRcv ret = " + ret);
							if (type.equals("video")) {
								statusHandler.sendMessage(statusHandler.obtainMessage(0, EventType.SDCARD_DELETE));
							}
						} else {
							statusHandler.sendMessage(statusHandler.obtainMessage(1, EventType.SDCARD_DELETE));
						}
					} else {
						Logger.debug(logTag, "onCmdRcv", "Trace: response = " + result.resultCode);
						statusHandler.sendMessage(statusHandler.obtainMessage(1, EventType.CONNECT_FAIL));
					}
				} else {
					Logger.error(logTag, "onCmdRcv", "Error empty result (deleteFilesFromSDPlaybackList)");
				}
			}
		});
	}

	/**
	 * Shows a Cancel/Apply bottom bar while selecting and removes it by passing null;
	 * onBottomLeftClick and onBottomRightClick handle its two buttons.
	 */
	protected void setSelectMode(boolean selecting) {
		if (selecting) {
			BottomBarConfig config = new BottomBarConfig();
			config.type = BottomBarType.LEFT_RIGHT;
			config.leftText = getString(R.string.cancel);
			config.rightText = getString(R.string.apply);
			setBottomBarConfig(config);
		} else {
			setBottomBarConfig((BottomBarConfig) null);
		}
	}

	/**
	 * Clears every highlight and the select-all check, hides the header and restores the toolbar;
	 * when clips remain, showClipList reapplies button enablement through onDateListUpdated.
	 */
	protected void exitSelectMode() {
		editMode = false;
		for (int i = 0; i < clipItems.size(); i++) {
			clipItems.get(i).highlighted = false;
		}

		selectAllCheck.setChecked(false);

		headerItemView.setVisibility(View.GONE);

		refreshButton2.setEnabled(true);
		deleteButton.setEnabled(true);

		calendarButton.setVisibility(View.VISIBLE);
		refreshButton2.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		settingButton.setVisibility(View.VISIBLE);

		setSelectMode(false);
		showClipList();
	}

	@Override
	protected void onBottomLeftClick() {
		exitSelectMode();
	}

	@Override
	protected void onBottomRightClick() {
		// Apply: with no highlighted clip it only leaves edit mode; otherwise it asks first.
		// ID_FIRST deletes and then leaves edit mode, while ID_SECOND only leaves.
		boolean found = false;
		for (int i = 0; i < clipItems.size(); i++) {
			MediaItem item = clipItems.get(i);
			if (item.highlighted) {
				found = true;
				break;
			}
		}
		if (found) {
			if (removeDialog == null) {
				removeDialog = ((BaseActivity) getActivity()).createPageWithExtra(
						getString(R.string.cancel), getString(R.string.remove), getString(R.string.alert),
						getString(R.string.remove_clips_message),
						new CustomDialog.ClickListener() {
							@Override
							public void onViewClick(View view) {
								if ((Integer) view.getTag() == CustomDialog.ID_SECOND) {
									removeDialog.dismiss();
									exitSelectMode();
								} else if ((Integer) view.getTag() == CustomDialog.ID_FIRST) {
									removeDialog.dismiss();
									deleteSelectedClips();
									exitSelectMode();
								}
							}

							@Override
							public void onItemClick2(AdapterView<?> parent, int position) {
							}
						});
			}
			// Taps outside the dialog don't dismiss it; its buttons close it and end edit mode.
			removeDialog.setCanceledOnTouchOutside(false);
			removeDialog.show();
		} else {
			exitSelectMode();
		}
	}

	/**
	 * Main-thread sink for the reply listeners. msg.obj is an EventType, and msg.what carries a
	 * number: progress, full status, or 0 for success and 1 for failure. Every message is dropped
	 * while paused.
	 */
	private Handler	statusHandler	= new Handler() {
										@Override
										public void handleMessage(Message msg) {
											if (!paused) {
												switch ((EventType) msg.obj) {
														case SDCARDINVALID:
																Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDINVALID");
																noVideoLayout.setVisibility(View.VISIBLE);
																noVideoTitle.setText(getString(R.string.unable_access_sdcard_title));
																noVideoText.setText(getString(R.string.unable_access_sdcard_message));
																WaitDialogManager.showWaitView(getActivity(), false, "");
																break;
												
														case SDCARDNEED_REINIT:
																Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDNEED_REINIT");
																noVideoLayout.setVisibility(View.VISIBLE);
																noVideoTitle.setText(getString(R.string.unable_access_sdcard_title));
																noVideoText.setText(getString(R.string.format_sdcard_title));
																WaitDialogManager.showWaitView(getActivity(), false, "");
																break;
														
														case SDCARDISRECORDING:
																Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDISRECORDING");
																break;

														// Card ready: draws capacity, then starts the
														// SD-full load and the first date page.
														case SDCARDOK:
																Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDOK");
																updateCapacityText();

																loadSdFullAction();
																loadDateList2(false, false);
																break;

														// SDREFRESHDATA and SDSHOWDATA draw the same way:
														// the empty-list texts replace any earlier error
														// text and the current level is redrawn.
														case SDREFRESHDATA:
																Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDREFRESHDATA");
																noVideoTitle.setText(getString(R.string.PLAYBACK_TABLE_EMPTY_TITLE));
																noVideoText.setText(getString(R.string.PLAYBACK_TABLE_EMPTY_TXT));
																if (viewMode == modeDate) {
																	updateDateList();
																} else if (viewMode == modeTime) {
																	showTimeList();
																} else if (viewMode == modeClip) {
																	showClipList();
																}
																WaitDialogManager.showWaitView(getActivity(), false, "");
																break;

														case SDSHOWDATA:
																Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDSHOWDATA");
																noVideoTitle.setText(getString(R.string.PLAYBACK_TABLE_EMPTY_TITLE));
																noVideoText.setText(getString(R.string.PLAYBACK_TABLE_EMPTY_TXT));
																if (viewMode == modeDate) {
																	updateDateList();
																} else if (viewMode == modeTime) {
																	showTimeList();
																} else if (viewMode == modeClip) {
																	showClipList();
																}
																WaitDialogManager.showWaitView(getActivity(), false, "");
																break;

														// Requests the next page in append mode for the
														// current level; drawing waits for the final page.
														case SDSHOWMORE:
																Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDSHOWMORE");
																if (viewMode == modeDate) {
																	loadDateList2(false, true);
																} else if (viewMode == modeTime) {
																	loadTimeList(false, true);
																} else if (viewMode == modeClip) {
																	loadClipList(false, true);
																}
																break;

														// Stores the percentage computed in
														// loadSdCardStatus, which appears at the next
														// updateCapacityText.
														case SDCARDFREESIZE:
																Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDFREESIZE, " + "progress = " + msg.what);
																sdCardStatus.progress = msg.what;
																break;

														// The new full status arrives as msg.what, for
														// example -1 after a null reply, and the settings
														// row is redrawn from it.
														case SDCARDFULLSTATUS:
																Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDFULLSTATUS");
																WaitDialogManager.showWaitView(getActivity(), false, "");
																sdCardStatus.fullStatus = msg.what;
																onSdFullStatusChanged();
																break;

														case SDCARDFORMATSTATUS:
																Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARDFORMATSTATUS");
																break;

														case SDCARD_DELETE:
																Logger.debug(logTag, "handleMessage", "Trace: ### Receive SDCARD_DELETE");
																WaitDialogManager.showWaitView(getActivity(), false, "");
																if (msg.what == 0) { // delete success
																	Logger.debug(logTag, "handleMessage", "Trace: Delete files success.");
																} else { // delete fail
																	Logger.debug(logTag, "handleMessage", "Trace: Delete files failed.");
																}
																break;

														// Shows the SD-card error in the empty view, hides
														// the wait view and opens the timeout dialog.
														case CONNECT_FAIL:
																Logger.debug(logTag, "handleMessage", "Trace: ### Receive CONNECT_FAIL");
																noVideoLayout.setVisibility(View.VISIBLE);
																noVideoTitle.setText(getString(R.string.unable_access_sdcard_title));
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

	/**
	 * Drives the date-picker search and isn't gated by paused. what 0: stores the date from path
	 * (first character dropped) and the title, then shows the hour list. what 2: requests the next
	 * page for the same path and posts the result back here. Any other value shows the
	 * search-result dialog.
	 */
	private Handler	listHandler		= new Handler() {
										@Override
										public void handleMessage(Message msg) {
											if (msg.what == 0) {
												@SuppressWarnings("unchecked")
												Map<String, String> ret = (Map<String, String>) msg.obj;
												Bundle args = getArguments();
												String dataResult = ret.get("path");
												dataResult = dataResult.substring(1);
												args.putString("date", dataResult);

												String yearResult = ret.get("year");
												String monthResult = ret.get("month");
												String dayResult = ret.get("day");
												args.putString("titleTime", yearResult + "-" + monthResult + "-" + dayResult);

												viewMode = modeTime;
												showTimeList();
												WaitDialogManager.showWaitView(getActivity(), false, "");
											} else if (msg.what == 2) {
												@SuppressWarnings("unchecked")
												final Map<String, String> ret2 = (Map<String, String>) msg.obj;
												final String yearResult2 = ret2.get("year");
												final String monthResult2 = ret2.get("month");
												final String dayResult2 = ret2.get("day");

												String dataResult2 = ret2.get("path");
												dataResult2 = dataResult2.substring(1);

												requestPlaybackPageForPath(dataResult2, pageIndex, new ResultListener() {
													@Override
													public void onResult(HttpResult result) {
														if (result != null) {
															if (result.resultCode == 200) {
																@SuppressWarnings("unchecked")
																Map<String, String> ret = (Map<String, String>) result.data;
																if (ret != null) {
																	Logger.info(logTag, "onSDCardListener", "Trace: SEARCH_RESULT_MORE ret = " + ret);
																	// Later pages append to timeItems; year, month and
																	// day are carried forward so the final what 0
																	// message can build the title.
																	parseListResult(ret);
																	ret.put("year", yearResult2);
																	ret.put("month", monthResult2);
																	ret.put("day", dayResult2);
																	if (hasMorePages) {
																		listHandler.sendMessage(listHandler.obtainMessage(2, ret));
																	} else {
																		listHandler.sendMessage(listHandler.obtainMessage(0, ret));
																	}
																} else {
																	Logger.info(logTag, "onSDCardListener", "Trace: SEARCH_RESULT_MORE ret = null");
																	hasMorePages = false;
																	listHandler.sendMessage(listHandler.obtainMessage(1, ret));
																}
															} else {
																Logger.debug(logTag, "onCmdRcv", "Trace: response = " + result.resultCode);
																statusHandler.sendMessage(statusHandler.obtainMessage(1, EventType.CONNECT_FAIL));
															}
														} else {
															Logger.error(logTag, "onCmdRcv", "Error empty result (getSDCardTimeList)");
														}
													}
												});
											} else {
												WaitDialogManager.showWaitView(getActivity(), false, "");
												showSearchResultDialog();
											}
										}
									};

	/**
	 * On a message with what 100 the clip rows are redrawn, so each shows its item's current
	 * thumbnail.
	 */
	private Handler	thumbnailHandler= new Handler() {
										@Override
										public void handleMessage(Message msg) {
											switch (msg.what) {
												case 100:
														if (clipAdapter != null) {
															clipAdapter.notifyDataSetChanged();
														}
														break;

													default:
														break;
											}
										}
									};

	/**
	 * Handles a failed or impossible clip download: stops the download, restarts thumbnails, hides
	 * the wait view and shows the code in a toast, so code -1 appears as (-1).
	 */
	private Handler	timeoutHandler	= new Handler() {
										@Override
										public void handleMessage(Message msg) {
											if (videoDownloadTask != null) {
												videoDownloadTask.cancelled = true;
												videoDownloadTask.cancel(true);
											}
											startThumbnailLoading();
											WaitDialogManager.showWaitView(getActivity(), false, "");
											Toast.makeText(getActivity(), getString(R.string.connection_timeout_info) + "(" + msg.what + ")", Toast.LENGTH_LONG).show();
										}
									};

	/**
	 * Shows hour ranges from the list it is given, which is timeItems itself, with checkboxes
	 * hidden. Recycled rows get new text through the RowViewHolder, and a position beyond the list
	 * returns null.
	 */
	public final class TimeAdapter extends BaseAdapter {
		List<NumberSortKey> items;

		public TimeAdapter(List<NumberSortKey> timeItems) {
			items = timeItems;
		}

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (items.size() <= position) {
				return null;
			} else {
				NumberSortKey row = items.get(position);

				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.cam_playback_list_item, null);
					TextView labelView = (TextView) view.findViewById(R.id.playback_item_title);
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.playback_item_check);
					labelView.setText(formatTimeRange(row.value));
					checkBox.setVisibility(View.GONE);
					RowViewHolder holder = new RowViewHolder();
					holder.labelView = labelView;
					holder.checkBox = checkBox;
					view.setTag(holder);
				} else {
					RowViewHolder holder = (RowViewHolder) view.getTag();
					holder.labelView.setText(formatTimeRange(row.value));
				}
				return view;
			}
		}
	}

	/**
	 * Shows each clip's title, date field, highlight and thumbnail. Checkbox visibility is read
	 * from editMode on every bind, so notifyDataSetChanged after editMode changes updates every
	 * visible row.
	 */
	public final class ClipAdapter extends BaseAdapter {
		List<MediaItem>	items;

		public ClipAdapter(List<MediaItem> row_items) {
			items = row_items;
		}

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (items.size() <= position) {
				return null;
			} else {
				MediaItem itm = items.get(position);
				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.cam_playback_video_item_land, null);
					TextView title = (TextView) view.findViewById(R.id.playback_video_title);
					TextView format = (TextView) view.findViewById(R.id.playback_video_format);
					CheckBox check = (CheckBox) view.findViewById(R.id.playback_video_check);
					ImageView thumbnail = (ImageView) view.findViewById(R.id.playback_video_thumbnail);
					ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.playback_video_loading);

					title.setText(itm.title);
					format.setText(itm.date);
					check.setChecked(itm.highlighted);
					if (editMode) {
						check.setVisibility(View.VISIBLE);
					} else {
						check.setVisibility(View.GONE);
					}
					// The loading spinner set here is replaced straight away by the item's
					// thumbnail, which showClipList filled with the default when none had loaded.
					thumbnail.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);

					GridViewHolder holder = new GridViewHolder();
					holder.titleView = title;
					holder.subtitleView = format;
					holder.checkBox = check;
					holder.thumbnailView = thumbnail;
					holder.progressBar = progressBar;
					view.setTag(holder);

					thumbnail.setVisibility(View.VISIBLE);
					thumbnail.setImageBitmap(itm.thumbnail);

					progressBar.setVisibility(View.INVISIBLE);
				} else {
					GridViewHolder holder = (GridViewHolder) view.getTag();
					holder.titleView.setText(itm.title);
					holder.subtitleView.setText(itm.date);
					holder.checkBox.setChecked(itm.highlighted);
					holder.thumbnailView.setVisibility(View.VISIBLE);
					holder.thumbnailView.setImageBitmap(itm.thumbnail);
					holder.progressBar.setVisibility(View.INVISIBLE);
					if (editMode) {
						holder.checkBox.setVisibility(View.VISIBLE);
					} else {
						holder.checkBox.setVisibility(View.GONE);
					}
				}
				return view;
			}
		}
	}

	/**
	 * Marks every clip highlighted or not, as checked says, and redraws the list.
	 */
	protected void selectAllClips(boolean checked) {
		for (int i = 0; i < clipItems.size(); i++) {
			clipItems.get(i).highlighted = checked;
		}
		// Relies on clipAdapter, which showClipList sets when edit mode opens.
		clipAdapter.notifyDataSetChanged();
	}

	/**
	 * Takes six characters after the first underscore as hh:mm:ss, so cam_101530 gives 10:15:30.
	 * With no underscore the start is index 0, and a name that is too short keeps 00:00:00.
	 */
	protected String getClipTime(String name) {
		String time = "00:00:00";
		int beginIndex = name.indexOf("_") + 1;
		try {
			time = String.format(
					"%s:%s:%s",
					name.substring(beginIndex, beginIndex + 2),
					name.substring(beginIndex + 2, beginIndex + 4),
					name.substring(beginIndex + 4, beginIndex + 6));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(logTag, "getClipTime", e.getMessage());
		}
		return time;
	}

	@Override
	protected void requestPlaybackPage(String date, int pageIndex, ResultListener listener) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", "video");
		params.put("pagesize", 100);
		params.put("page", pageIndex);
		if (date != null)
			params.put("path", "/" + date);
		sdCardApi.getMotionData(params, listener);
	}

	@Override
	protected void requestAllPlaybackPage(int pageIndex, ResultListener listener) {
		// Both variants share one request; this one passes no path.
		requestPlaybackPage(null, pageIndex, listener);
	}
	
	@Override
	protected void requestPlaybackPageForPath(String date, int pageIndex, ResultListener listener) {
		requestPlaybackPage(date, pageIndex, listener);
	}

	@Override
	public void onResult(HttpResult result) {
		if (result != null) {
			if (result.resultCode == 200) {
				if (result.mode == CameraManager.operationCode63) {
					@SuppressWarnings("unchecked")
					Map<String, String> ret = (Map<String, String>) result.data;
					if (ret != null) {
						if (ret.get("recycle") != null) {
							statusHandler.sendMessage(statusHandler.obtainMessage(Integer.parseInt(ret.get("recycle")), EventType.SDCARDFULLSTATUS));
						} else {
							int value = sdCardStatus.fullStatus == 1 ? 0 : 1;
							statusHandler.sendMessage(statusHandler.obtainMessage(value, EventType.SDCARDFULLSTATUS));
						}
					} else {
						statusHandler.sendMessage(statusHandler.obtainMessage(-1, EventType.SDCARDFULLSTATUS));
					}
				} else if (result.mode == CameraManager.operationCode64) {
					int ret = ((Integer) result.data).intValue();
					Logger.info(logTag, "onFormat", "Trace: OnSDFormatListener code = " + ret);
					if (ret == 200) {
						statusHandler.sendMessage(statusHandler.obtainMessage(0, EventType.SDCARDOK));
					} else {
						statusHandler.sendMessage(statusHandler.obtainMessage(0, EventType.SDCARDNEED_REINIT));
					}
				}
			} else {
				Logger.info(logTag, "onCmdRcv", "Trace: response = " + result.resultCode);
				// Only a refused connection is reported; other error replies are only logged, and
				// the wait view is left as it was.
				if (result.errorMessage.contains("Connection") && result.errorMessage.contains("refused")) {
					Logger.debug(logTag, "onCmdRcv", "Trace: Connection refused");
					statusHandler.sendMessage(statusHandler.obtainMessage(1, EventType.CONNECT_FAIL));
				}
			}
		} else {
			Logger.error(logTag, "onCmdRcv", "Error empty result");
		}
	}
}
