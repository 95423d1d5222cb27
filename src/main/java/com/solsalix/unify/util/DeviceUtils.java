package com.solsalix.unify.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;

import com.drarano.framework.http.JsonConverter;
import com.drarano.framework.profile.CameraType;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.Group;
import com.drarano.framework.scene.model.NotificationItem;
import com.drarano.framework.scene.model.Scene;
import com.drarano.framework.scene.model.SceneGroup;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;
import com.solsalix.unify.config.AppConstants;
import com.solsalix.unify.config.DialogHelper;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.fragment.main.model.ShortcutItem;
import com.solsalix.unify.fragment.policyevent.model.EventItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: theme colours, device icons, the settings a device keeps
 * as JSON in SyncRequest.title ("photo_index", "room_type" and the "Modules" list of its
 * sub-devices), firmware version compares, paths and permissions.
 */
public final class DeviceUtils {

	static final String KEY_MODULES = "Modules";
	static final String KEY_DEVICE_INFOS = "DeviceInfoFragment";

	// ---- colours ----

	public static int getThemeColor(Resources res) {
		return res.getColor(R.color.actionbar_background_color);
	}

	public static int getActionBarColor(Resources res) {
		return getThemeColor(res);
	}

	public static int getActionBarBackground(Resources res) {
		return getThemeColor(res);
	}

	public static int getBackgroundColor(Resources res) {
		return getThemeColor(res);
	}

	public static int getTitleBarColor(Resources res) {
		return getThemeColor(res);
	}

	public static int getTitleBarBackground(Resources res) {
		return getThemeColor(res);
	}

	// ---- icons ----

	/** Drawable of a device kind, chosen from the model name's category. */
	public static int getDeviceIconRes(String model) {
		if (model == null)
			return R.drawable.default_thumbnail;
		String m = model.toUpperCase(Locale.US);
		if (m.startsWith("DSP") || m.contains("PLUG"))
			return R.drawable.add_devices_device_model_plug;
		if (m.startsWith("DCH-G") || m.contains("GATEWAY") || m.contains("HUB"))
			return R.drawable.add_devices_device_model_gateway;
		if (m.startsWith("DCH") || m.contains("SENSOR"))
			return R.drawable.add_devices_device_model_sensor;
		if (DialogHelper.getCategory(model) == AppConstants.CategoryKind.CAMERA || m.startsWith("DCS"))
			return R.drawable.add_devices_device_model_camera;
		return R.drawable.default_thumbnail;
	}
	public static int getIconRes(String model) { return getDeviceIconRes(model); }

	/** Sub-devices are known by their MAC only: they all show the sensor drawable. */
	public static int getIconResIdByMac(String mac) {
		return R.drawable.add_devices_device_model_sensor;
	}

	/** Icon of an event or action type. */
	public static int getEventIconRes(int type) {
		return type > 0 ? R.drawable.icon_event_detected : R.drawable.event_offline;
	}

	public static int getIconRes(int type) { return getEventIconRes(type); }

	// ---- device settings kept as JSON in SyncRequest.title ----

	static HashMap settingsOf(SyncRequest device) {
		Object map = device == null || device.title == null || device.title.length() == 0 ? null : JsonConverter.fromJson(device.title);
		return map instanceof HashMap ? (HashMap) map : new HashMap();
	}

	/** The value of one setting of the device, "" when it has none. */
	public static String getDeviceProperty(SyncRequest device, String key) {
		Object value = settingsOf(device).get(key);
		if (value == null)
			return "";
		return value instanceof String ? (String) value : JsonConverter.toJson(value).toString();
	}

	/** The device's settings JSON with key set to value; the device itself is not changed. */
	public static String putJsonValue(SyncRequest device, String key, Object value) {
		HashMap map = settingsOf(device);
		map.put(key, value);
		return JsonConverter.toJson(map).toString();
	}

	/**
	 * The device's "Modules" list with the module (uid, idx, type) replaced by one holding the
	 * given name, photo index and room; a module not yet listed is added.
	 */
	public static Object buildModuleInfo(SyncRequest device, String name, int uid, int idx, int type, String photoIndex, String room) {
		Object listed = settingsOf(device).get(KEY_MODULES);
		ArrayList modules = listed instanceof List ? new ArrayList((List) listed) : new ArrayList();
		HashMap module = new HashMap();
		module.put("uid", uid);
		module.put("idx", idx);
		module.put("type", type);
		module.put("name", name);
		module.put("photo_index", photoIndex);
		module.put("room_type", room);
		for (int i = 0; i < modules.size(); ++i) {
			HashMap m = (HashMap) modules.get(i);
			if (Integer.valueOf(uid).equals(m.get("uid")) && Integer.valueOf(idx).equals(m.get("idx")) && Integer.valueOf(type).equals(m.get("type"))) {
				modules.set(i, module);
				return modules;
			}
		}
		modules.add(module);
		return modules;
	}

	/**
	 * The device's sub-devices (channels, sensors) from its "Modules" list: uid in status, idx in
	 * listenPort, type in mode, photo_index in firmware, room_type in group.
	 */
	public static List<DeviceInfo> getDeviceInfos(SyncRequest device) {
		List<DeviceInfo> infos = new ArrayList<DeviceInfo>();
		Object listed = settingsOf(device).get(KEY_MODULES);
		if (!(listed instanceof List))
			return infos;
		for (Object o : (List) listed) {
			if (!(o instanceof HashMap))
				continue;
			HashMap m = (HashMap) o;
			DeviceInfo info = new DeviceInfo();
			info.status = intOf(m.get("uid"));
			info.listenPort = intOf(m.get("idx"));
			info.mode = intOf(m.get("type"));
			info.name = m.get("name") == null ? "" : String.valueOf(m.get("name"));
			info.firmware = m.get("photo_index") == null ? "" : String.valueOf(m.get("photo_index"));
			info.group = m.get("room_type") == null ? "" : String.valueOf(m.get("room_type"));
			info.deviceId = device.userId;
			info.model = device.model;
			infos.add(info);
		}
		return infos;
	}

	/**
	 * The home-screen shortcuts of a device: one per sub-device of its "Modules" list (a plug's
	 * sockets, by idx), or one for the device itself when it lists none.
	 */
	public static List<ShortcutItem> getShortcutItems(SyncRequest device, List<DeviceEntry2> deviceList) {
		List<ShortcutItem> items = new ArrayList<ShortcutItem>();
		for (DeviceInfo info : getDeviceInfos(device)) {
			ShortcutItem item = new ShortcutItem();
			item.deviceId = device.userId;
			item.socketIndex = info.listenPort;
			item.name = info.name;
			items.add(item);
		}
		if (items.isEmpty()) {
			ShortcutItem item = new ShortcutItem();
			item.deviceId = device.userId;
			item.name = device.nickname;
			items.add(item);
		}
		return items;
	}

	static int intOf(Object o) {
		if (o instanceof Number)
			return ((Number) o).intValue();
		try {
			return o == null ? 0 : Integer.parseInt(String.valueOf(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static DeviceInfo findAt(List<DeviceInfo> infos, int idx) {
		if (infos != null)
			for (DeviceInfo info : infos)
				if (info.listenPort == idx)
					return info;
		return null;
	}

	/** Name of the sub-device with this index, "" when none. */
	public static String getNameAt(List<DeviceInfo> infos, int idx) {
		DeviceInfo info = findAt(infos, idx);
		return info == null || info.name == null ? "" : info.name;
	}

	/** Photo index of the sub-device with this index, "" when none. */
	public static String getPhotoKeyAt(List<DeviceInfo> infos, int idx) {
		DeviceInfo info = findAt(infos, idx);
		return info == null ? "" : info.firmware;
	}

	/** The photo of a device: the sub-device's own when order is above 0, else the device's. */
	public static String getPhotoKey(SyncRequest device, String key) {
		return getDeviceProperty(device, key);
	}

	// ---- device lists in the session store ----

	/** Keeps the cloud's device infos (a list of SyncRequest) in the session store. */
	public static void cacheDeviceInfo(Object data) {
		MpnrspManager.getInstance().put(KEY_DEVICE_INFOS, data);
	}

	/** Also keeps the policy screens' lists: the events (statuses) and actions (settings) that the devices' groups offer and the config lists for policies. */
	public static void cacheDeviceInfo(ActivityHost store, List<SyncRequest> list) {
		store.put(KEY_DEVICE_INFOS, list);
		LiteConfig.FeatureConfig config = LiteConfig.getFeatureConfig();
		if (config == null)
			return;
		store.put("id_status_modules", toModuleItems(list, config.policy.statusIds, true));
		store.put("id_setting_modules", toModuleItems(list, config.policy.settingIds, false));
	}

	/** One item per feature id (of ids) of each group of each device: device id, group order as subCode, its count so far as eventCode. */
	static ArrayList<EventItem> toModuleItems(List<SyncRequest> list, List<Integer> ids, boolean statuses) {
		ArrayList<EventItem> items = new ArrayList<EventItem>();
		for (int d = 0; list != null && d < list.size(); ++d) {
			SyncRequest device = list.get(d);
			for (int g = 0; device.groups != null && g < device.groups.size(); ++g) {
				Group group = device.groups.get(g);
				List<Integer> features = statuses ? group.policyIds : group.deviceIds;
				for (int i = 0; features != null && i < features.size(); ++i) {
					if (!isSupported(features.get(i), ids))
						continue;
					EventItem item = new EventItem();
					item.name = device.userId;
					String label = group.order > 0 ? getNameAt(getDeviceInfos(device), group.order) : "";
					item.label = label.length() > 0 ? label : device.nickname;
					item.detail = group.name;
					item.typeCode = features.get(i);
					item.subCode = group.order;
					item.eventCode = getEventCode(group.order, items, device.userId, item.typeCode);
					items.add(item);
				}
			}
		}
		return items;
	}

	public static void cacheDeviceData(Object data) { cacheDeviceInfo(data); }
	public static void cacheDeviceList(Object data) { cacheDeviceInfo(data); }
	public static void saveDeviceInfo(Object data) { cacheDeviceInfo(data); }
	public static void cacheDeviceInfos(ActivityHost store, List<SyncRequest> list) { cacheDeviceInfo(store, list); }
	public static void saveDeviceInfo(ActivityHost store, List<SyncRequest> list) { cacheDeviceInfo(store, list); }
	public static void saveDeviceList(ActivityHost store, List<SyncRequest> list) { cacheDeviceInfo(store, list); }
	public static void syncDeviceList(ActivityHost store, List<SyncRequest> list) { cacheDeviceInfo(store, list); }

	/** Devices whose model this app supports (LiteConfig's model list). */
	public static ArrayList filterSupportedDevices(List list) {
		return com.solsalix.unify.device.util.DeviceHelper.filterSupportedDevices(list);
	}

	/** Drops, in place, the store's device infos whose model this app does not support. */
	public static void filterSupportedDevices(ActivityHost store, List<SyncRequest> list) {
		ArrayList<LiteConfig.DeviceModel> models = LiteConfig.getDeviceModels();
		for (int i = list.size() - 1; i >= 0; --i) {
			boolean supported = false;
			for (int j = 0; models != null && j < models.size() && !supported; ++j)
				supported = models.get(j).name.equalsIgnoreCase(list.get(i).model);
			if (!supported)
				list.remove(i);
		}
		store.put(KEY_DEVICE_INFOS, list);
	}

	// ---- firmware versions ----

	/** True when version current is the same as or newer than required ("1.04" style). */
	public static boolean isVersionAtLeast(String required, String current) {
		if (required == null || current == null)
			return false;
		String[] a = required.trim().split("\\.");
		String[] b = current.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); ++i) {
			int x = i < a.length ? intOf(a[i].replaceAll("\\D", "")) : 0;
			int y = i < b.length ? intOf(b[i].replaceAll("\\D", "")) : 0;
			if (x != y)
				return y > x;
		}
		return true;
	}

	// ---- paths and files ----

	public static String getSavePath(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null)
			dir = new File(context.getFilesDir(), "pictures");
		dir.mkdirs();
		return dir.getPath();
	}

	public static String getSavePath(Resources res) {
		return new File(Environment.getExternalStorageDirectory(), "Pictures").getPath();
	}

	public static int getDefaultSelectedIndex(Resources res) {
		return 0;
	}

	/** A cached snapshot in dir named by its time in seconds, or null. */
	public static File findSnapshotFile(File dir, long seconds) {
		File file = new File(dir, seconds + ".jpg");
		return file.exists() ? file : null;
	}

	public static String toImageKey(String name) {
		return name == null ? "" : name.replaceAll("[^A-Za-z0-9_.-]", "_");
	}

	public static boolean saveStreamToFile(InputStream in, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** A base64 picture (as in media metadata) as a bitmap, or null. */
	public static Bitmap decodeBitmap(String base64) {
		if (base64 == null)
			return null;
		byte[] data = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static String normalizeText(String text) {
		return text == null ? "" : text.trim().replace("\r", "").replace("\u0000", "");
	}

	// ---- screen ----

	public static int getSmallestWidthDp(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp;
	}

	public static DisplayMetrics getScreenInfo(Activity activity) {
		return activity.getResources().getDisplayMetrics();
	}

	/** Room left below a list for the bottom bar: 56dp. */
	public static float getListFooterHeight(Context context) {
		return 56 * context.getResources().getDisplayMetrics().density;
	}

	// ---- permissions ----

	/** True when every permission is granted; otherwise asks for the missing ones. */
	public static boolean requestPermissions(Activity activity, int requestCode, String... permissions) {
		ArrayList<String> missing = new ArrayList<String>();
		for (String p : permissions)
			if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
				missing.add(p);
		if (missing.isEmpty())
			return true;
		activity.requestPermissions(missing.toArray(new String[0]), requestCode);
		return false;
	}

	// ---- text ----

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static String intToIp(int ip) {
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
	}

	static final String ALPHANUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	public static String generateRandomString(int length) {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; ++i)
			sb.append(ALPHANUM.charAt(random.nextInt(ALPHANUM.length())));
		return sb.toString();
	}

	// ---- sub-devices of a plug, photos ----

	/** The device's sub-devices, each addressed by the cloud id (group) of its entry in devices. */
	public static List<DeviceInfo> toDeviceInfoList(SyncRequest device, List<DeviceEntry2> devices) {
		List<DeviceInfo> infos = getDeviceInfos(device);
		String id = device.userId;
		if (devices != null)
			for (DeviceEntry2 entry : devices)
				if (entry.userId.equals(device.userId) && entry.did.length() > 0)
					id = entry.did;
		for (DeviceInfo info : infos)
			info.group = id;
		return infos;
	}

	/** The cloud's photo list (getPhotoList: one item a photo, its id in title) as photo manager entries. */
	public static List<PhotoManager.CacheEntry> toPhotoEntries(List list) {
		List<PhotoManager.CacheEntry> entries = new ArrayList<PhotoManager.CacheEntry>();
		if (list != null)
			for (Object o : list) {
				if (!(o instanceof NotificationItem))
					continue;
				NotificationItem item = (NotificationItem) o;
				PhotoManager.CacheEntry entry = new PhotoManager.CacheEntry();
				entry.key = item.title;
				entry.fileName = toImageKey(item.title);
				entry.url = item.body;
				entries.add(entry);
			}
		return entries;
	}

	public static String getRoomName(Activity activity, String room) {
		return room;
	}

	// ---- policies and scenes ----

	static final HashMap<String, Scene> savedScenes = new HashMap<String, Scene>();

	/** Puts scene into group in place of the scene with its id (or adds it); the old one is kept for restoreScene. */
	public static void saveScene(SceneGroup group, Scene scene) {
		savedScenes.put(scene.id, replaceScene(group, scene));
	}

	/** Undoes saveScene: the scene kept for this id goes back, or the scene leaves the group if it was new. */
	public static void restoreScene(SceneGroup group, Scene scene) {
		Scene old = savedScenes.remove(scene.id);
		int i = group.scenes.indexOf(scene);
		if (i < 0)
			return;
		if (old == null)
			group.scenes.remove(i);
		else
			group.scenes.set(i, old);
	}

	/** Puts scene into group in place of the scene with its id, or adds it. */
	public static void updatePolicy(SceneGroup group, Scene scene) {
		replaceScene(group, scene);
	}

	public static void applyPolicy(SceneGroup group, Scene scene) { updatePolicy(group, scene); }

	static Scene replaceScene(SceneGroup group, Scene scene) {
		for (int i = 0; i < group.scenes.size(); ++i) {
			Scene old = group.scenes.get(i);
			if (old != null && old.id != null && old.id.equals(scene.id)) {
				group.scenes.set(i, scene);
				return old == scene ? null : old;
			}
		}
		group.scenes.add(scene);
		return null;
	}

	// ---- features and events (LiteConfig's feature config) ----

	/** The feature type of setting id in config, 0 when not listed. */
	public static int getActionType(int settingId, LiteConfig.FeatureConfig config) {
		int type = 0;
		for (LiteConfig.FeatureConfig.FeatureSetting setting : config.settings)
			if (setting.settingId == settingId)
				type = setting.featureType;
		return type;
	}

	public static boolean isSupported(Integer id, List<Integer> ids) {
		return ids != null && ids.contains(id);
	}

	/** Index of a new item of (device, sub-device, type) among the items already listed: how many have it. */
	public static int getEventCode(int subCode, List<EventItem> items, String name, int typeCode) {
		int count = 0;
		for (EventItem item : items)
			if (item.name.equals(name) && item.subCode != null && item.subCode.intValue() == subCode
					&& item.typeCode != null && item.typeCode.intValue() == typeCode)
				++count;
		return count;
	}

	/** Name of an event (a status id): its feature type's function name, "" when not listed. */
	public static String getEventName(int code) {
		LiteConfig.FeatureConfig config = LiteConfig.getFeatureConfig();
		int type = 0;
		for (LiteConfig.FeatureConfig.FeatureSetting status : config.statuses)
			if (status.settingId == code)
				type = status.featureType;
		String name = "";
		for (LiteConfig.FeatureConfig.FunctionType function : config.functionTypes)
			if (type != 0 && function.functionId == type && function.functionName != null)
				name = function.functionName;
		return name;
	}

	public static String getEventLabel(Integer code) { return code == null ? "" : getEventName(code.intValue()); }

	// ---- setup ----

	public static void applySecurity(com.drarano.framework.profile.DeviceInfo profile, String security, CameraType type) {
		profile.auth = security;
	}

	public static void applySecurityType(com.drarano.framework.profile.DeviceInfo profile, String security, CameraType type) { applySecurity(profile, security, type); }

	public static void applyEncryption(com.drarano.framework.profile.DeviceInfo profile, String encryption, CameraType type) {
		profile.encryption = encryption;
	}

	/**
	 * The setup route of the chosen hardware, from its config entry's Setup_qig words (under
	 * "default", as Feature's ids): BLE, ETH or GATEWAY is the label the wizard screens route by;
	 * BLE_BIND sets FLAG_BLE_BIND (bind over Bluetooth), WIFI_LIST sets FLAG_WIFI_LIST (the camera lists the Wi-Fi
	 * it sees).
	 */
	public static void prepareSetup(Object config) {
		com.solsalix.unify.fragment.setup2.SetupConfig wizard = (com.solsalix.unify.fragment.setup2.SetupConfig) config;
		if (wizard == null || wizard.selectedEntry == null || !(wizard.selectedEntry.setupGuide.get("default") instanceof List))
			return;
		List words = (List) wizard.selectedEntry.setupGuide.get("default");
		for (String label : new String[] {com.solsalix.unify.fragment.setup2.SetupConfig.bleMode, com.solsalix.unify.fragment.setup2.SetupConfig.ethMode, com.solsalix.unify.fragment.setup2.SetupConfig.gatewayMode})
			if (words.contains(label)) {
				wizard.label = label;
				break;
			}
		if (words.contains("BLE_BIND"))
			wizard.flags |= com.solsalix.unify.fragment.setup2.SetupConfig.FLAG_BLE_BIND;
		if (words.contains("WIFI_LIST"))
			wizard.flags |= com.solsalix.unify.fragment.setup2.SetupConfig.FLAG_WIFI_LIST;
	}

	public static void applyModelWorkaround() {
	}

	public static void applyLegacyModelSetup() { applyModelWorkaround(); }

	public static void clearCache() {
	}

	/** The register message a device gets over BLE: the fields as one JSON object. */
	public static String buildBindMessage(String model, String mac, String pincode, String message, String salt) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("model", model);
		map.put("mac", mac);
		map.put("pincode", pincode);
		map.put("message", message);
		map.put("salt", salt);
		return JsonConverter.toJson(map).toString();
	}
}
