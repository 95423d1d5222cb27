/*
 * Hosts a swipeable pager of quad camera views, one page per group of four devices, with page
 * dots, previous and next arrows, and info and mute buttons in a custom action bar. UI events and
 * pager callbacks become messages for ActionHandler, which does the work on its looper thread. All
 * pages share the same four MediaView instances and report per-slot readiness through
 * PageConnectionListener. Paging, arrows and buttons stay dimmed and disabled until all four slots
 * are ready. Back navigation stops the active page behind a wait dialog and finishes in
 * readyToDestroy.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.framework.ui.dialog.DialogCallback;
import com.drarano.media.ui.MediaView;
import com.drarano.solsalix.core.ConfigManager;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.camLiveView.common.MyViewPager;
import com.solsalix.unify.fragment.camLiveView.common.WaitDialogManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public final class CamMultiviewPagerFragment extends FragmentBaseEx implements OnClickListener {
	private static String TAG = "CamMultiviewPager";

	/**
	 * Callbacks from page fragments: readiness of the four view slots, a request to finish tearing
	 * down, and a request to open the plus view.
	 */
	public interface ConnectionListener {
		public void onConnectionChanged(boolean slotReady1, boolean slotReady2, boolean slotReady3, boolean slotReady4);

		public void readyToDestroy();

		public void showPlusView();
	}


	// Message codes; a message's "what" is the code minus one.
	private static final class ActionCode {

		public static final int ACTION_PAGE_CHANGED;
		public static final int ACTION_PAGE_SETTLED;
		public static final int ACTION_PREV_PAGE;
		public static final int ACTION_NEXT_PAGE;
		public static final int ACTION_TOGGLE_INFO;
		public static final int ACTION_TOGGLE_MUTE;
		public static final int ACTION_UPDATE_CONTROLS;
		public static final int ACTION_SHOW_PLUS;

		/**
		 * Lookup table indexed by a message's what; entry i holds code i + 1 because the codes run
		 * from 1 to 8 in order.
		 */
		private static final int[] ALL_IDS;

		static {
			ACTION_PAGE_CHANGED = 1;
			ACTION_PAGE_SETTLED = 2;
			ACTION_PREV_PAGE = 3;
			ACTION_NEXT_PAGE = 4;
			ACTION_TOGGLE_INFO = 5;
			ACTION_TOGGLE_MUTE = 6;
			ACTION_UPDATE_CONTROLS = 7;
			ACTION_SHOW_PLUS = 8;
			ALL_IDS = new int[]{ACTION_PAGE_CHANGED, ACTION_PAGE_SETTLED,
					ACTION_PREV_PAGE, ACTION_NEXT_PAGE, ACTION_TOGGLE_INFO,
					ACTION_TOGGLE_MUTE, ACTION_UPDATE_CONTROLS,
					ACTION_SHOW_PLUS};
		}

		public static int[] ids() {
			// Returns a copy, so no caller can change the table the handler resolves codes from.
			return ALL_IDS.clone();
		}

		protected ActionCode() {
		}

	}

	/**
	 * Runs messages on the looper of the thread that constructs the fragment, so actions posted
	 * from the click worker threads touch views there. The fragment is held weakly; once it has
	 * been collected, pending messages do nothing.
	 */
	private static final class ActionHandler extends Handler {

		private final WeakReference<CamMultiviewPagerFragment> ref;

		public ActionHandler(final CamMultiviewPagerFragment fragment) {

			ref = new WeakReference<CamMultiviewPagerFragment>(fragment);
		}

		@Override
		public void handleMessage(final Message msg) {
			try {
				final CamMultiviewPagerFragment fragment = ref.get();
				if (fragment != null) {

					// Maps what back to a code: ACTION_NEXT_PAGE (4) is sent as what 3, and
					// ids()[3] is 4.
					final int nAction = ActionCode.ids()[msg.what];

					if (nAction == ActionCode.ACTION_PAGE_CHANGED) {
						// A new page starts with no slot ready, so the update posted here disables
						// paging and buttons until the new page reports all four slots ready.
						fragment.ready1 = fragment.ready2 = fragment.ready3 = fragment.ready4 = false;
						fragment.actionHandler.sendMessage(fragment.actionHandler
								.obtainMessage(
										ActionCode.ACTION_UPDATE_CONTROLS - 1,
										null));
						// Only when the page really changed: the page left behind gets demo mode
						// restored and debug mode cleared, with both buttons unselected to match,
						// then is told the new active page and paused.
						if (fragment.nPreviousPage != fragment.nActivePage) {
							final CamMultiviewFragment cameraFragment = (CamMultiviewFragment) fragment.adapter
									.instantiateItem(fragment.viewPager, fragment.nPreviousPage);
							if (cameraFragment != null) {
								ConfigManager.setDemoMode(true);
								fragment.muteButton.setSelected(false);
								ConfigManager.setDebugMode(false);
								fragment.infoButton.setSelected(false);
								cameraFragment.updatePlayerControllers();
								cameraFragment.startPlayers();

								cameraFragment.activePage = fragment.nActivePage;
								cameraFragment.onPause();
							}
						}
						fragment.previousArrow.setVisibility(View.VISIBLE);
						fragment.nextArrow.setVisibility(View.VISIBLE);
						// Previous is hidden on page 0 and next on the last page; with 3 pages and
						// page 2 active, only previous shows.
						if (fragment.nActivePage == 0) {
							fragment.previousArrow.setVisibility(View.INVISIBLE);
						}
						if (fragment.nActivePage >= fragment.nPageCount - 1) {
							fragment.nextArrow.setVisibility(View.INVISIBLE);
						}
						for (int i = 0; i < fragment.nPageCount; i++) {
							fragment.dots[i].setSelected(false);
						}
						// Only the dot of the active page ends up selected.
						fragment.dots[fragment.nActivePage].setSelected(true);

					} else if (nAction == ActionCode.ACTION_PAGE_SETTLED) {
						// Sent when scrolling goes idle: the page now shown receives the four
						// shared media views and is resumed.
						final CamMultiviewFragment cameraFragment = (CamMultiviewFragment) fragment.adapter
								.instantiateItem(fragment.viewPager, fragment.nActivePage);
						if (cameraFragment != null) {
							cameraFragment.activePage = fragment.nActivePage;
							cameraFragment.setMediaViews(fragment.mediaView1,
									fragment.mediaView2, fragment.mediaView3,
									fragment.mediaView4);
							cameraFragment.onResume();
						}
					} else if (nAction == ActionCode.ACTION_PREV_PAGE) {
						// Ignored while paging is disabled, that is, until all four slots of the
						// page report ready.
						if (fragment.viewPager.getPagingEnabled()) {
							fragment.viewPager
									.setCurrentItem(fragment.viewPager.getCurrentItem() - 1, true);
						}
					} else if (nAction == ActionCode.ACTION_NEXT_PAGE) {
						if (fragment.viewPager.getPagingEnabled()) {
							fragment.viewPager
									.setCurrentItem(fragment.viewPager.getCurrentItem() + 1, true);
						}
					} else if (nAction == ActionCode.ACTION_UPDATE_CONTROLS) {
						try {
							// Alpha 255 is fully opaque; 102 is 40% opacity, the dimmed look of
							// disabled controls.
							if (fragment.ready1 && fragment.ready2
									&& fragment.ready3 && fragment.ready4) {
								fragment.viewPager.setPagingEnabled(true);
								fragment.previousArrow.getBackground().setAlpha(255);
								fragment.previousArrow.setEnabled(true);
								fragment.nextArrow.getBackground().setAlpha(255);
								fragment.nextArrow.setEnabled(true);
								fragment.infoButton.getBackground().setAlpha(255);
								fragment.infoButton.setEnabled(true);
								fragment.muteButton.getBackground().setAlpha(255);
								fragment.muteButton.setEnabled(true);
							} else {
								fragment.viewPager.setPagingEnabled(false);
								fragment.previousArrow.getBackground().setAlpha(102);
								fragment.previousArrow.setEnabled(false);
								fragment.nextArrow.getBackground().setAlpha(102);
								fragment.nextArrow.setEnabled(false);
								fragment.infoButton.getBackground().setAlpha(102);
								fragment.infoButton.setEnabled(false);
								fragment.muteButton.getBackground().setAlpha(102);
								fragment.muteButton.setEnabled(false);
							}
						} catch (final Exception e) {
							e.printStackTrace();
							Logger.error(TAG, "onStartConnection", "Exception: "
									+ e.getMessage());
						}
					} else if (nAction == ActionCode.ACTION_SHOW_PLUS) {
						// showPlusView sets launchingPlus before posting this, so onPause keeps
						// the screen-on flag and orientation during the switch.
						fragment.switchFragment(
								new CamLiveViewPlusFragment(fragment.globalState),
								"CamLiveviewPlus");
					} else if (nAction == ActionCode.ACTION_TOGGLE_INFO) {
						// Toggles the global debug flag; the info button is selected while it is
						// on, and the active page restarts its players.
						ConfigManager.setDebugMode(!ConfigManager.isDebugMode());
						fragment.infoButton
								.setSelected(ConfigManager.isDebugMode());
						final CamMultiviewFragment cameraFragment = (CamMultiviewFragment) fragment.adapter
								.instantiateItem(fragment.viewPager, fragment.nActivePage);
						if (cameraFragment != null) {
							cameraFragment.startPlayers();
						}

					} else if (nAction == ActionCode.ACTION_TOGGLE_MUTE) {
						// Toggles the global demo flag; the mute button is selected while demo
						// mode is off, and the active page refreshes its player controllers.
						ConfigManager.setDemoMode(!ConfigManager.isDemoMode());
						fragment.muteButton.setSelected(!ConfigManager.isDemoMode());
						final CamMultiviewFragment cameraFragment = (CamMultiviewFragment) fragment.adapter
								.instantiateItem(fragment.viewPager, fragment.nActivePage);
						if (cameraFragment != null) {
							cameraFragment.updatePlayerControllers();
						}
					}
				}
			} catch (final Exception e) {

				e.printStackTrace();

				Logger.error(TAG, "mActionHandler", "Exception: "
						+ e.getMessage());
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * Given to the wait dialog in showWaitView together with its timeout; run2 completes the
	 * teardown through readyToDestroy.
	 */
	private final class DestroyAction implements DialogActions.Action {
		@Override
		public void run2() {
			readyToDestroy();
		}

	}

	/**
	 * State pager adapter over the fixed list built by createPages; pages come straight from that
	 * list, so getCount equals the number of device groups.
	 */
	private static final class PageAdapter extends android.support.v13.app.FragmentStatePagerAdapter {
		private List<Fragment> pages;

		public PageAdapter(final FragmentManager fm, final List<Fragment> pages) {
			super(fm);
			this.pages = pages;
		}

		@Override
		public Fragment getItem(final int position) {
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}
	}

	private final class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(final int state) {
			Logger.info(TAG, "onPageScrollStateChanged", "state " + state);
			// Only the idle state counts as settled, so a page is resumed once scrolling has
			// ended, not while dragging.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				actionHandler.sendMessage(actionHandler.obtainMessage(
						ActionCode.ACTION_PAGE_SETTLED - 1, null));
			}
		}

		@Override
		public void onPageScrolled(final int position, final float positionOffset,
				final int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(final int position) {
			Logger.info(TAG, "onPageSelected", "position=" + position + ", nActivePage=" + nActivePage);
			// The previous index must be captured before the active one is overwritten; the
			// PAGE_CHANGED handler uses both to pause the page that was left.
			nPreviousPage = nActivePage;
			nActivePage = position;
			// Stores the active page under id_activepage, the key onCreateView also writes.
			putValue("id_activepage", nActivePage);

			actionHandler.sendMessage(actionHandler.obtainMessage(
					ActionCode.ACTION_PAGE_CHANGED - 1, null));
		}

	}

	private final class PageConnectionListener implements ConnectionListener {

		@Override
		public void onConnectionChanged(final boolean slotReady1, final boolean slotReady2,
				final boolean slotReady3, final boolean slotReady4) {
			Logger.info(TAG, "onStartConnection", "isCheck " + slotReady1  + " " + slotReady2  + " " + slotReady3  + " " + slotReady4);
			// Readiness flags written here are read by UPDATE_CONTROLS and goBack; posting the
			// message keeps the UI changes on the handler's thread.
			ready1 = slotReady1;
			ready2 = slotReady2;
			ready3 = slotReady3;
			ready4 = slotReady4;
			actionHandler.sendMessage(actionHandler.obtainMessage(
					ActionCode.ACTION_UPDATE_CONTROLS - 1, null));
		}

		@Override
		public void readyToDestroy() {
			CamMultiviewPagerFragment.this.readyToDestroy();
		}

		@Override
		public void showPlusView() {
			// Set before the switch so onPause does not clear the screen-on flag or reset
			// orientation; onResume clears it again.
			launchingPlus = true;
			actionHandler.sendMessage(actionHandler.obtainMessage(
					ActionCode.ACTION_SHOW_PLUS - 1, null));
		}

	}

	/**
	 * Wait dialog while one is showing; null otherwise.
	 */
	protected DialogCallback dialog;
	private List<Fragment> pages;
	/**
	 * Index of the selected page; nPreviousPage keeps the one before it.
	 */
	int nActivePage = 0;
	private MyViewPager viewPager;
	private PageAdapter adapter;
	private LinearLayout dotsLayout;
	/**
	 * One dot per page, created in onCreateView; its length equals nPageCount.
	 */
	private ImageView[] dots;
	/**
	 * Device id of the camera current at creation, with colons removed and lower-cased (AA:BB:CC
	 * becomes aabbcc); compared again in onDestroy.
	 */
	private String cameraKey = "";
	private int nPreviousPage = 0;
	/**
	 * Number of pages, ceil(devices / 4); stays 0 when the device list is empty.
	 */
	private int nPageCount = 0;

	private GlobalState globalState;
	/**
	 * One set of four views shared by every page; each page that settles is handed the same
	 * instances.
	 */
	private MediaView mediaView1;
	private MediaView mediaView2;
	private MediaView mediaView3;
	private MediaView mediaView4;
	private ImageView previousArrow;
	private ImageView nextArrow;
	private final ActionHandler actionHandler = new ActionHandler(this);
	/**
	 * Readiness of the four slots on the active page; all four must be true before paging, arrows,
	 * info, mute and goBack respond.
	 */
	private boolean ready1 = false;
	private boolean ready2 = false;
	private boolean ready3 = false;
	private boolean ready4 = false;

	private ImageButton infoButton;
	private ImageButton muteButton;

	private boolean launchingPlus = false;

	public CamMultiviewPagerFragment(final GlobalState globalState) {
		this.globalState = globalState;
	}

	@Override
	protected BaseFragment.ActionBarConfig getActionBarConfig() {
		// Without a GlobalState no action bar config is built.
		if (globalState != null) {
			final BaseFragment.ActionBarConfig actionBarConfig = new BaseFragment.ActionBarConfig();
			actionBarConfig.backgroundColor = GlobalState.getSelectedIndex();
			actionBarConfig.titleColor = GlobalState.getAccentColor();
			actionBarConfig.title = getString(R.string.menu_option_quad_view_text);
			return actionBarConfig;
		}
		return null;
	}

	@Override
	protected BottomBarConfig getBottomBarConfig() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.cam_multiview_base;
	}

	@Override
	public void goBack() {
		// Back is ignored until all four slots are ready. Otherwise a wait dialog is shown and the
		// active page is marked stopped; if none of its four players is playing it is sent
		// ACTION_STOP, else releaseAll is called. Teardown finishes in readyToDestroy, reached
		// through ConnectionListener or the dialog's DestroyAction.
		if (ready1 && ready2 && ready3 && ready4) {
			Logger.debug(TAG, "goBack", "start");
			final CamMultiviewFragment cameraFragment = (CamMultiviewFragment) adapter
					.instantiateItem(viewPager, nActivePage);
			if (cameraFragment != null) {
				showWaitView(true, "");
				Logger.debug(CamMultiviewFragment.TAG, "goBack", "nPage "
						+ cameraFragment.page);

				cameraFragment.stopped = true;
				if (!cameraFragment.playing1 && !cameraFragment.playing2
						&& !cameraFragment.playing3 && !cameraFragment.playing4) {
					cameraFragment.actionHandler.sendMessage(cameraFragment.actionHandler
							.obtainMessage(CamMultiviewFragment.ActionCode.ACTION_STOP - 1, null));
				}
				else {
					cameraFragment.releaseAll();
				}
			}
		}
	}

	@Override
	protected void onBottomLeftClick() {
	}

	@Override
	protected void onBottomRightClick() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		if (globalState != null) {
			putValue("id_camera_data", globalState);
			putValue("id_activepage", nActivePage);

			cameraKey = globalState.currentDevice.deviceId.replace(":", "")
					.toLowerCase();

			if (globalState.deviceList.size() > 0) {
				// Example: 9 devices give ceil(2.25) = 3 pages; an empty list leaves nPageCount at
				// 0, so no dots or pages are built.
				nPageCount = (int) Math.ceil(globalState.deviceList.size() / 4.0);
			}

			// Each creation starts with demo mode on and debug mode off, which the action bar
			// shows as both buttons unselected.
			ConfigManager.setDemoMode(true);
			ConfigManager.setDebugMode(false);
		}

		final View v = super.onCreateView(inflater, container, savedInstanceState);

		dotsLayout = (LinearLayout) contentView.findViewById(R.id.layoutDots);
		dots = new ImageView[nPageCount];

		for (int i = 0; i < nPageCount; i++) {
			dots[i] = new ImageView(getActivity());
			dots[i].setBackgroundResource(R.drawable.btn_radio);
			dots[i].setSelected(false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			params.setMargins(5, 1, 5, 1);

			dots[i].setLayoutParams(params);
			dotsLayout.addView(dots[i]);
		}
		if (nPageCount > 0) {
			dots[0].setSelected(true);
		}

		previousArrow = (ImageView)contentView.findViewById(R.id.imgPrevious);
		nextArrow = (ImageView)contentView.findViewById(R.id.imgNext);
		previousArrow.setOnClickListener(this);
		nextArrow.setOnClickListener(this);
		previousArrow.setVisibility(View.VISIBLE);
		nextArrow.setVisibility(View.VISIBLE);
		// Same arrow rule as the PAGE_CHANGED handler; with 0 pages both arrows are hidden because
		// 0 >= -1.
		if (nActivePage == 0) {
			previousArrow.setVisibility(View.INVISIBLE);
		}
		if (nActivePage >= nPageCount - 1) {
			nextArrow.setVisibility(View.INVISIBLE);
		}

		// Media views are created only once and survive view recreation, so every page built below
		// shares the same four.
		if (mediaView1 == null) {
			mediaView1 = new MediaView(getActivity());
			mediaView1.setUseMatrix(true);
		}
		if (mediaView2 == null) {
			mediaView2 = new MediaView(getActivity());
			mediaView2.setUseMatrix(true);
		}
		if (mediaView3 == null) {
			mediaView3 = new MediaView(getActivity());
			mediaView3.setUseMatrix(true);
		}
		if (mediaView4 == null) {
			mediaView4 = new MediaView(getActivity());
			mediaView4.setUseMatrix(true);
		}
		pages = createPages();

		// getChildFragmentManager exists only from API 17, so older devices host the pages in the
		// fragment's own manager.
		if (android.os.Build.VERSION.SDK_INT < 17) {
			adapter = new PageAdapter(getFragmentManager(), pages);
		} else {
			adapter = new PageAdapter(getChildFragmentManager(), pages);
		}
		viewPager = (MyViewPager) contentView.findViewById(R.id.viewPager);

		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setCurrentItem(nActivePage);
		viewPager.setPagingEnabled(true);

		return v;
	}

	/**
	 * Builds one page per group of four devices; each is told the active page, given the shared
	 * media views and a listener that feeds readiness back into this fragment.
	 */
	private List<Fragment> createPages() {
		final List<Fragment> fragments = new ArrayList<Fragment>();

		for (int i = 0; i < nPageCount; i++) {

			final CamMultiviewFragment page = CamMultiviewFragment
					.newInstance(i);
			page.activePage = nActivePage;
			page.setMediaViews(mediaView1, mediaView2, mediaView3, mediaView4);
			page.listener = new PageConnectionListener();
			fragments.add(page);
		}
		return fragments;
	}

	@Override
	public void onClick(final View v) {
		int nID = v.getId();
		switch (nID) {
			case R.id.imgPrevious:
				// The click posts from a short-lived thread; the handler still runs the action on
				// its own looper.
				new Thread(new Runnable() {
							@Override
							public void run() {
								actionHandler.sendMessage(actionHandler
										.obtainMessage(ActionCode.ACTION_PREV_PAGE - 1, null));
							}
						}).start();
				break;
			case R.id.imgNext:
				new Thread(new Runnable() {
							@Override
							public void run() {
								actionHandler.sendMessage(actionHandler
										.obtainMessage(ActionCode.ACTION_NEXT_PAGE - 1, null));
							}
						}).start();
				break;
		}
	}


	@Override
	public void onDestroy() {
		Logger.debug(TAG, "onDestroy", "start");

		// Clears screen-on and, when GlobalState is not active, restores portrait, then drops the
		// pager and page list.
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (globalState != null && !GlobalState.isActive()) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		viewPager.removeAllViews();
		viewPager = null;
		pages.clear();

		// When GlobalState is active and the current device key differs from the one captured at
		// creation, the new key is handed to the activity under id_changeselection.
		if (globalState != null && GlobalState.isActive()) {
			final String currentKey = globalState.currentDevice.deviceId.replace(
					":", "").toLowerCase();
			if (!this.cameraKey.equals(currentKey)) {
				((BaseActivity) getActivity()).putValue(
						"id_changeselection", currentKey);
			}
		}

		super.onDestroy();
		if (globalState != null && GlobalState.isActive()) {
			getActivity();
		}
	}

	@Override
	protected void onItemClick3(final BaseFragment.ActionBarConfig actionBarConfig) {
		// Replaces the title area with a tablet action bar that shows only the info and mute
		// buttons. infoButton and muteButton are assigned only here, and the handler actions that
		// update them rely on it.
		if (getActivity() != null && globalState != null) {
			final View actionBarView = LayoutInflater.from(getActivity())
					.inflate(R.layout.actionbar_tablet, null);
			final ViewGroup ctnTitle = getTitleContainer();

			final TextView txtTitle = (TextView) actionBarView
					.findViewById(R.id.barTitle);
			final ImageButton densityButton = (ImageButton) actionBarView
					.findViewById(R.id.barRightImage3);
			final ImageButton batteryButton = (ImageButton) actionBarView
					.findViewById(R.id.barRightImage4);
			densityButton.setVisibility(View.GONE);
			batteryButton.setVisibility(View.GONE);

			infoButton = (ImageButton) actionBarView
					.findViewById(R.id.barRightImage1);
			muteButton = (ImageButton) actionBarView
					.findViewById(R.id.barRightImage2);
			infoButton.setBackgroundResource(R.drawable.btn_actionbar_info);
			muteButton.setBackgroundResource(R.drawable.btn_actionbar_mute);
			infoButton.setVisibility(View.VISIBLE);
			muteButton.setVisibility(View.VISIBLE);

			// Button states mirror the global flags: info is selected while debug is on, mute
			// while demo is off.
			infoButton.setSelected(ConfigManager.isDebugMode());
			muteButton.setSelected(!ConfigManager.isDemoMode());

			// setup title and background
			if (actionBarConfig != null) {
				txtTitle.setText(actionBarConfig.title);
				txtTitle.setTextColor(actionBarConfig.titleColor);
				actionBarView.setBackgroundColor(actionBarConfig.backgroundColor);

				// The title container is replaced only when a config exists; the buttons are wired
				// either way.
				ctnTitle.removeAllViews();
				ctnTitle.addView(actionBarView);
				ctnTitle.setVisibility(View.VISIBLE);
			}

			infoButton.setOnClickListener(new OnClickListener
					() {
				@Override
				public void onClick(View view) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							actionHandler.sendMessage(actionHandler
									.obtainMessage(ActionCode.ACTION_TOGGLE_INFO - 1, null));
						}
					}).start();
				}
			});

			muteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							actionHandler.sendMessage(actionHandler
									.obtainMessage(ActionCode.ACTION_TOGGLE_MUTE - 1, null));
						}
					}).start();
				}
			});

		}
	}

	@Override
	protected void onLeftClick() {

	}

	@Override
	protected void onOkClick() {

	}

	@Override
	protected void onRightClick() {

	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug(TAG, "onResume", "start");

		// Returning from the plus view clears the flag, so a later pause restores the screen and
		// orientation as usual.
		launchingPlus = false;
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.debug(TAG, "onPause", "start");

		// Skipped while the plus view is launching, so the screen stays on and landscape holds
		// across the switch.
		if (!launchingPlus) {
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (globalState != null && !GlobalState.isActive()) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	/**
	 * Final step of back navigation: releases the shared media views, hides the wait dialog and
	 * lets the base class go back.
	 */
	public void readyToDestroy() {
		Logger.debug(TAG, "readyToDestroy", "start");
		if (mediaView1 != null) mediaView1.release();
		if (mediaView2 != null) mediaView2.release();
		if (mediaView3 != null) mediaView3.release();
		if (mediaView4 != null) mediaView4.release();

		showWaitView(false, "");
		super.goBack();
	}

	/**
	 * Show creates the dialog once, with the wait timeout and DestroyAction, and on later calls
	 * only updates its message; hide cancels a ready dialog and clears the field so the next show
	 * builds a new one. Any exception drops the dialog reference.
	 */
	private void showWaitView(final boolean show, final String info) {
		try {
			if (show) {
				if (dialog == null) {
					dialog = ((BaseActivity) getActivity()).createControl(info,
							WaitDialogManager.timeoutMillis,
							new DestroyAction());
				} else {
					dialog.onMessage(info);
				}

				if (!dialog.isReady()) {
					dialog.onConfirm();
				}
			} else {
				if (dialog != null && dialog.isReady()) {
					dialog.onCancel2();
					dialog = null;
				}
			}
		} catch (final Exception e) {
			Logger.error(TAG, "showWaitView", "Exception: " + e.getMessage());
			dialog = null;
			e.printStackTrace();
		}

	}
}
