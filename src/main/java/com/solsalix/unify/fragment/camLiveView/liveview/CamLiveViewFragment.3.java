package com.solsalix.unify.fragment.camLiveView.liveview;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;
import com.drarano.audio.buffer.AudioFeed;
import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.scene.model.NotificationItem;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.tunnel.TunnelListener;
import com.drarano.framework.http.JsonConverter;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CirclePhotoView2;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.ChildItem;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.CuvedSilderView;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.SolsalixCamPlayer;
import com.solsalix.cache.PhotoManager;
import com.solsalix.player.PlayerListener;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONStringer;

@SuppressLint("ValidFragment")
public class CamLiveViewFragment extends FragmentBaseEx implements
		View.OnClickListener, AudioFeed.FeedListener, EventListener2,
		TunnelListener, DeviceManager.DeviceListener,
		SolsalixCamPlayer.PlayerStateListener, PlayerListener {
	static String TAG = "CamLiveview";

	protected CuvedSilderView sliderBar;

	protected ListView listView;

	protected ViewFlipper viewFlipper;

	protected DeviceInfo camera;
	protected PlaybackState cameraInfo2;
	protected OpenApiHelper backHandler;

	@Override
	public final void onEvent(int eventId, Object data) {
		ApiResponse response = (ApiResponse) data;
		if (eventId == 1008) {
			if (response.code.intValue() == 200) {
				ArrayList<SyncRequest> entries = (ArrayList<SyncRequest>) response.data;
				for (SyncRequest s : entries) {
					// Only the entry for this camera is kept. If several match, the last one wins.
					if (s.userId.equals(String.valueOf(this.camera.deviceId))) {
						this.presetInfo = s;
						preset1Name = getMetaInfo(s, "APP_PT_PRESET_1");
						preset2Name = getMetaInfo(s, "APP_PT_PRESET_2");
						preset3Name = getMetaInfo(s, "APP_PT_PRESET_3");
						preset4Name = getMetaInfo(s, "APP_PT_PRESET_4");
					}
				}

				// The photo list is requested only after the preset names are read, because the
				// 1064 branch looks up images by those names.
				backHandler.getPhotoList(1064);
			}
		} else if (eventId == 1064) {
			if (response.code.intValue() == 200) {
				List<NotificationItem> list = (List<NotificationItem>) response.data;
				List<PhotoManager.CacheEntry> cacheEntries = new ArrayList<PhotoManager.CacheEntry>();
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						PhotoManager.CacheEntry entry = new PhotoManager.CacheEntry();
						entry.name = list.get(i).name;
						entry.url = list.get(i).url;
						entry.timestamp = list.get(i).timestamp;
						cacheEntries.add(entry);
					}
				}
				// An empty or null list still replaces the cache, with no entries.
				imageCache.replaceEntries(cacheEntries, false);

				loadPresetImage(this.preset1Name);
				loadPresetImage(this.preset2Name);
				loadPresetImage(this.preset3Name);
				loadPresetImage(this.preset4Name);

			}
		} else if (eventId == 1063) {
			if (response.code.intValue() == 200) {
				NotificationItem notii = (NotificationItem) response.data;
				List<ChildItem> childs = new ArrayList<ChildItem>();

				// the preset thumbnails are the children of the slider item at 1002
				for (ChildItem i : sliderBar.getChildViews()) {
					if (i.position == 1002) {
						childs = i.children;
					}
				}

				presetBitmap = toCircleBitmap(presetBitmap);

				if (null != childs && childs.size() > 4) {
					// Presets map to children 0, 1, 3 and 4, and index 2 is never set, so the
					// group needs at least five children. A shorter list leaves every thumbnail
					// unchanged.
					if (presetKey.equals("APP_PT_PRESET_1")) {
						((ImageView) childs.get(0).view)
								.setImageBitmap(presetBitmap);
					} else if (presetKey.equals("APP_PT_PRESET_2")) {
						((ImageView) childs.get(1).view)
								.setImageBitmap(presetBitmap);
					} else if (presetKey.equals("APP_PT_PRESET_3")) {
						((ImageView) childs.get(3).view)
								.setImageBitmap(presetBitmap);
					} else if (presetKey.equals("APP_PT_PRESET_4")) {
						((ImageView) childs.get(4).view)
								.setImageBitmap(presetBitmap);
					}
				}

				if (null != cameraInfo2) {
					// The new name is written into presetInfo.title before that title is sent with
					// request 1067.
					putMetaInfo(presetInfo, presetKey, notii.name);
					backHandler.setDeviceInfo(String.valueOf(camera.deviceId),
							camera.getDeviceName(), this.presetInfo.title,
							1067);

				}
			}
		}

	}

	protected String presetKey;
	protected SyncRequest presetInfo;
	private Bitmap presetBitmap;
	private PhotoManager imageCache;
	private String preset1Name;
	private String preset2Name;
	private String preset3Name;
	private String preset4Name;

	private void loadPresetImage(String name) {
		this.imageCache.fetchFile(name, new PhotoManager.FileCallback() {
			@Override
			public final void onLoaded(File file, String name) {

				BitmapFactory.Options opt = null;
				opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
				// The decoder rounds the sample size down to a power of two, so 5 acts as 4: a
				// 1280x720 file decodes to 320x180, at 2 bytes per pixel in ARGB_4444.
				opt.inSampleSize = 5;
				opt.inJustDecodeBounds = false;

				Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(),
						opt);

				bm = toCircleBitmap(bm);

				String index = "";

				// A name that matches no preset leaves index empty, so no view is set. If two
				// presets share a name, the first match wins.
				if (name.equals(preset1Name)) {
					index = "APP_PT_PRESET_1";
				} else if (name.equals(preset2Name)) {
					index = "APP_PT_PRESET_2";
				} else if (name.equals(preset3Name)) {
					index = "APP_PT_PRESET_3";
				} else if (name.equals(preset4Name)) {
					index = "APP_PT_PRESET_4";
				}

				List<ChildItem> childs = new ArrayList<ChildItem>();

				// If several items sit at 1002, the last one's children are used.
				for (ChildItem i : sliderBar.getChildViews()) {
					if (i.position == 1002) {
						childs = i.children;
					}
				}

				if (null != childs && childs.size() > 4) {
					if (index.equals("APP_PT_PRESET_1")) {
						((ImageView) childs.get(0).view).setImageBitmap(bm);
					} else if (index.equals("APP_PT_PRESET_2")) {
						((ImageView) childs.get(1).view).setImageBitmap(bm);
					} else if (index.equals("APP_PT_PRESET_3")) {
						((ImageView) childs.get(3).view).setImageBitmap(bm);
					} else if (index.equals("APP_PT_PRESET_4")) {
						((ImageView) childs.get(4).view).setImageBitmap(bm);
					}
				}
			}

			@Override
			public final void onFailed(String name) {
			}
		});
	}

	protected int currentPage = 0;

	protected static final class CountDownHandler extends Handler {
		/**
		 * The weak reference lets queued messages outlive the fragment without keeping it alive.
		 */
		private final WeakReference<CamLiveViewFragment> activityRef;

		public CountDownHandler(CamLiveViewFragment activity) {
			activityRef = new WeakReference<CamLiveViewFragment>(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			try {
				CamLiveViewFragment activity = activityRef.get();
				if (activity != null) {
					// msg.what indexes the state table. An out-of-range value throws, which is
					// caught and logged below.
					int state = CamLiveViewFragment.CountDownState.getStates()[msg.what];
					if (state != CamLiveViewFragment.CountDownState.SHOWN
							&& state == CamLiveViewFragment.CountDownState.HIDDEN) {
						activity.countdownPanel.setVisibility(View.INVISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(TAG, "mCountDownHandler", "Exception: "
						+ e.getMessage());
			}

			super.handleMessage(msg);
		}
	}

	/**
	 * Parses info.title as a JSON map, or starts an empty map if it parses to null. It then sets
	 * key and writes the result back to title. If serializing fails, title is unchanged and "" is
	 * returned.
	 */
	private static String putMetaInfo(SyncRequest info, String key, String value) {
		String str = "";
		try {
			HashMap<String, String> metaInfo = (HashMap<String, String>) JsonConverter
					.fromJson(info.title);

			if (metaInfo != null) {
				metaInfo.put(key, value);
			} else {
				metaInfo = new HashMap<String, String>();
				metaInfo.put(key, value);
			}

			JSONStringer st = JsonConverter.toJson(metaInfo);
			Logger.info(TAG, "setMetaInfo", "meta_info = " + st);
			str = st.toString();
			info.title = st.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	private static String getMetaInfo(SyncRequest info, String key) {
		try {
			HashMap<String, String> metaInfo = (HashMap<String, String>) JsonConverter
					.fromJson(info.title);

			if (metaInfo != null && metaInfo.size() > 0) {
				// A key absent from a non-empty map gives null rather than "", so callers can get
				// either.
				String value = metaInfo.get(key);
				return value;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached when the map is empty or null, or the title fails to parse.
		return "";
	}

	/**
	 * Only top-level items are searched, and only ImageView items change.
	 */
	private void setChildImageResource(final int position, final int resId) {
		for (ChildItem i : sliderBar.getChildViews()) {
			if (i.position == position && ImageView.class.isInstance(i.view)) {
				((ImageView) i.view).setImageResource(resId);
			}
		}
	}

	private void updateChildViews(final int maskPosition, final int resId,
			final int buttonId) {

		for (final ChildItem item : sliderBar.getChildViews()) {
			if (null != item.children) {
				for (final ChildItem child : item.children) {
					// Children whose imageResId is 0 keep whatever image they last showed.
					if (ImageView.class.isInstance(child.view) && 0 != child.imageResId) {
						((ImageView) child.view).setImageResource(child.imageResId);
					} else if (CirclePhotoView2.class.isInstance(child.view)) {
						((CirclePhotoView2) child.view).setMask(false);
					}
				}
			}
		}

		// This marking pass must run after the reset pass above, or the reset would clear the
		// mark.
		for (final ChildItem item : sliderBar.getChildViews()) {
			if (null != item.children) {
				for (final ChildItem child : item.children) {
					if (child.position == maskPosition) {
						// A buttonId of -1 matches any button. Other children are marked only when
						// their buttonId equals buttonId.
						if (child.buttonId == -1) {
							if (CirclePhotoView2.class.isInstance(child.view)) {
								((CirclePhotoView2) child.view).setMask(true);
							} else {
								((ImageView) child.view).setImageResource(resId);
							}
						} else if (child.buttonId == buttonId) {
							if (CirclePhotoView2.class.isInstance(child.view)) {
								((CirclePhotoView2) child.view).setMask(true);
							} else {
								((ImageView) child.view).setImageResource(resId);
							}
						}
					}
				}
			}
		}
	}
}
