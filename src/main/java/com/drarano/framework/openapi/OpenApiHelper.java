package com.drarano.framework.openapi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.drarano.framework.core.openapi.model.UploadResult;
import com.drarano.framework.log.Logger;
import com.drarano.framework.scene.model.ClientInfo;
import com.drarano.framework.scene.model.Contact;
import com.drarano.framework.scene.model.DeviceEntry;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.EventRecord2;
import com.drarano.framework.scene.model.Label;
import com.drarano.framework.scene.model.MeasuredItem;
import com.drarano.framework.scene.model.NotificationItem;
import com.drarano.framework.scene.model.ReminderList;
import com.drarano.framework.scene.model.SceneGroup;
import com.drarano.framework.scene.model.SectionList;
import com.drarano.framework.scene.model.SiteInformation;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.scene.model.UpgradeFW;
import com.drarano.framework.scene.model.UsageInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's cloud client. Each call sends one JSON request (POST base URL + "/v1/" + path, the
 * account token as a bearer header) on a background task and answers every listener with
 * onEvent(requestId, ApiResponse{errorCode = requestId, code = HTTP status, data = parsed reply}).
 * The base URL is the setting "omna.cloud.url" (a system property), so runs and tests point it at
 * the loopback stand-in.
 */
public class OpenApiHelper extends EventManager {

	public static final String BASE_URL_SETTING = "omna.cloud.url";
	static final String DEFAULT_BASE_URL = "https://api.cloud.example";

	public enum AppType { UNIFY }

	public enum ServerType { PRODUCTION, EE_QA, QA_US }

	public static final class ServerEnvironment {
		public static final int PLUS_ANDROID = 0;
		public static final int EXTRA_ENV = 1;
	}

	public static ServerType serverType = ServerType.PRODUCTION;

	// reply kinds: the reply's "data" as plain Java values, one model object, or a list of models
	static final int RAW = 0, OBJECT = 1, LIST = 2;

	public RouteInfo userAccount;
	public RouteInfo userData;
	public int sdkVersion = Build.VERSION.SDK_INT;
	public int sdkInt = Build.VERSION.SDK_INT;
	public int apiLevel = Build.VERSION.SDK_INT;

	final String baseUrl;
	int environment;
	String clientId = "";
	String clientModel = "";

	public static void initialize() {
		serverType = ServerType.PRODUCTION;
	}

	public OpenApiHelper(Context context, int environment) {
		super(context);
		this.environment = environment;
		this.baseUrl = System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL);
	}

	public OpenApiHelper(Context context, AppType type) {
		this(context, ServerEnvironment.PLUS_ANDROID);
	}

	public void setCredentials(String androidId, String model) {
		this.clientId = androidId == null ? "" : androidId;
		this.clientModel = model == null ? "" : model;
	}

	public void setListener(EventListener2 listener) {
		addListener(listener);
	}

	public void setEventListener(EventListener2 listener) {
		addListener(listener);
	}

	public void registerListener(EventListener2 listener) {
		addListener(listener);
	}

	public void unregisterListener(EventListener2 listener) {
		removeListener(listener);
	}

	public void removeEventListener(EventListener2 listener) {
		removeListener(listener);
	}

	// ---- account and site ----

	public AsyncTask<?, ?, ?> getUserTokenByPassword(String site, String email, String password, Integer requestId) {
		return send(new ApiTask("user/token", requestId, OBJECT, RouteInfo.class) {
			@Override
			Object parse(Object data) throws Exception {
				RouteInfo account = (RouteInfo) super.parse(data);
				account.account = email;
				userAccount = userData = account;
				return account;
			}
		}, "email", email, "password", password, "site", site);
	}

	public AsyncTask<?, ?, ?> resendVerificationEmail(String account, String token, int requestId) {
		return send(new ApiTask("user/verify/resend", requestId, RAW, null), "email", account, "token", token);
	}

	public AsyncTask<?, ?, ?> resendVerificationMail(String site, String token, int requestId) {
		return send(new ApiTask("user/verify/resend", requestId, RAW, null), "site", site, "token", token);
	}

	public AsyncTask<?, ?, ?> fetchApiSiteAddress(String account, int requestId) {
		return send(new ApiTask("site/address", requestId, RAW, null) {
			@Override
			Object parse(Object data) throws Exception {
				if (userAccount != null && data instanceof String)
					userAccount.apiSite = (String) data;
				return data;
			}
		}, "account", account);
	}

	public AsyncTask<?, ?, ?> getSiteInformation(int requestId) {
		return send(new ApiTask("site/info", requestId, OBJECT, SiteInformation.class));
	}

	public AsyncTask<?, ?, ?> getUserInfo(int requestId) {
		return send(new ApiTask("user/info", requestId, OBJECT, RouteInfo.class));
	}

	public AsyncTask<?, ?, ?> updateAccountInfo(RouteInfo info, String newPassword, int requestId) {
		return send(new ApiTask("user/update", requestId, RAW, null), "name", info.name, "username", info.username,
				"photo", info.getValue(), "access_list", info.accessEnabled, "locations", info.locations, "password", newPassword);
	}

	// ---- photos ----

	public AsyncTask<?, ?, ?> addPhoto(String oldPath, Object imageType, String owner, String path, Integer requestId) {
		return send(new ApiTask("photo/add", requestId, OBJECT, NotificationItem.class), "old", oldPath, "type", imageType,
				"owner", owner, "image", readFile(path));
	}

	public AsyncTask<?, ?, ?> uploadFile(String name, String type, String owner, String path, Integer requestId) {
		return addPhoto(name, type, owner, path, requestId);
	}

	public AsyncTask<?, ?, ?> uploadPhoto(String photoId, String type, String owner, String path, Integer requestId) {
		return send(new ApiTask("photo/add", requestId, OBJECT, UploadResult.class), "old", photoId, "type", type,
				"owner", owner, "image", readFile(path));
	}

	public AsyncTask<?, ?, ?> getPhotoList(int requestId) {
		return send(new ApiTask("photo/list", requestId, LIST, NotificationItem.class));
	}

	public AsyncTask<?, ?, ?> deletePhoto(String photo, int requestId) {
		return send(new ApiTask("photo/delete", requestId, RAW, null), "photo", photo);
	}

	// ---- devices ----

	public AsyncTask<?, ?, ?> getDeviceList(int requestId) {
		return send(new ApiTask("device/list", requestId, LIST, DeviceEntry2.class));
	}

	public AsyncTask<?, ?, ?> getDeviceInfo(List<Contact> devices, int requestId) {
		return send(new ApiTask("device/info", requestId, LIST, SyncRequest.class), "devices", devices);
	}

	public AsyncTask<?, ?, ?> setDeviceInfo(String deviceId, String nickname, String title, int requestId) {
		return send(new ApiTask("device/update", requestId, RAW, null), "device_id", deviceId, "nickname", nickname, "title", title);
	}

	public AsyncTask<?, ?, ?> setDeviceSetting(String deviceId, String name, Object value, Integer requestId) {
		return send(new ApiTask("device/setting", requestId, RAW, null), "device_id", deviceId, "name", name, "value", value);
	}

	public AsyncTask<?, ?, ?> bindDevice(String deviceToken, String mac, String userToken, Integer requestId) {
		return send(new ApiTask("device/bind", requestId, RAW, null), "device_token", deviceToken, "mac", mac, "user_token", userToken);
	}

	public AsyncTask<?, ?, ?> deleteLocation(String location, int requestId) {
		return send(new ApiTask("location/delete", requestId, RAW, null), "room_type", location);
	}

	// ---- push and clients ----

	public AsyncTask<?, ?, ?> enablePushNotify(List<ClientInfo> clients, Integer requestId) {
		return send(new ApiTask("push/enable", requestId, RAW, null), "clients", clients);
	}

	public AsyncTask<?, ?, ?> closePushNotify(List<ClientInfo> clients, Integer requestId) {
		return send(new ApiTask("push/disable", requestId, RAW, null), "clients", clients);
	}

	public AsyncTask<?, ?, ?> getUserService(int requestId) {
		return send(new ApiTask("user/service", requestId, OBJECT, SectionList.class));
	}

	public AsyncTask<?, ?, ?> setUserService(List<?> sets, int requestId) {
		return send(new ApiTask("user/service/set", requestId, RAW, null), "sections", sets);
	}

	public AsyncTask<?, ?, ?> revokeUserClient(String clientId, Integer requestId) {
		return send(new ApiTask("client/revoke", requestId, RAW, null), "uc_id", clientId);
	}

	// ---- plans and subscriptions ----

	public AsyncTask<?, ?, ?> getProductsList(int requestId) {
		return send(new ApiTask("product/list", requestId, LIST, MeasuredItem.class));
	}

	public AsyncTask<?, ?, ?> querySubscription(boolean active, Integer requestId) {
		return send(new ApiTask("subscription/list", requestId, LIST, EventRecord2.class), "active", active);
	}

	public AsyncTask<?, ?, ?> sendRequest(boolean active, Integer requestId) {
		return querySubscription(active, requestId);
	}

	public AsyncTask<?, ?, ?> getRecordPlans(boolean active, Integer requestId) {
		return querySubscription(active, requestId);
	}

	public AsyncTask<?, ?, ?> checkUsage(String plan, Integer requestId) {
		return send(new ApiTask("subscription/usage", requestId, LIST, UsageInfo.class), "plan", plan);
	}

	public AsyncTask<?, ?, ?> addDevice(String plan, List<?> devices, int requestId) {
		return send(new ApiTask("subscription/device/add", requestId, RAW, null), "plan", plan, "devices", devices);
	}

	public AsyncTask<?, ?, ?> deleteDevice(String plan, List<?> devices, int requestId) {
		return send(new ApiTask("subscription/device/delete", requestId, RAW, null), "plan", plan, "devices", devices);
	}

	public AsyncTask<?, ?, ?> processReceipt(Object receipt, String accountId, int requestId) {
		return send(new ApiTask("subscription/receipt", requestId, RAW, null), "receipt", receipt, "account", accountId);
	}

	// ---- policies, schedules, events ----

	public AsyncTask<?, ?, ?> getPolicy(int requestId) {
		return send(new ApiTask("policy/get", requestId, OBJECT, SceneGroup.class));
	}

	public AsyncTask<?, ?, ?> setPolicy(SceneGroup group, int requestId) {
		return send(new ApiTask("policy/set", requestId, RAW, null), "group", group);
	}

	public AsyncTask<?, ?, ?> policyActive(Object policy, int requestId) {
		return send(new ApiTask("policy/active", requestId, RAW, null), "scene_id", policy);
	}

	public AsyncTask<?, ?, ?> getSchedule(int requestId) {
		return send(new ApiTask("schedule/get", requestId, OBJECT, SceneGroup.class));
	}

	public AsyncTask<?, ?, ?> setSchedule(SceneGroup group, int requestId) {
		return send(new ApiTask("schedule/set", requestId, RAW, null), "group", group);
	}

	public AsyncTask<?, ?, ?> sendRequest(SceneGroup group, int requestId) {
		return setSchedule(group, requestId);
	}

	public AsyncTask<?, ?, ?> scheduleActive(String scheduleId, int requestId) {
		return send(new ApiTask("schedule/active", requestId, RAW, null), "scene_id", scheduleId);
	}

	public AsyncTask<?, ?, ?> requestEventList(Long start, Long end, Integer page, Integer requestId) {
		return send(new ApiTask("event/list", requestId, OBJECT, ReminderList.class), "start", start, "end", end, "page", page);
	}

	public AsyncTask<?, ?, ?> sendRequest(Object start, Object end, int page, int requestId) {
		return send(new ApiTask("favorite/list", requestId, OBJECT, ReminderList.class), "start", start, "end", end, "page", page);
	}

	// ---- the request tasks ----

	AsyncTask<?, ?, ?> send(ApiTask task, Object... keyValues) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			params.put((String) keyValues[i], keyValues[i + 1]);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		return task;
	}

	/**
	 * One cloud request. Callers that build it themselves pass an api id and a HashMap of
	 * parameters to execute.
	 */
	public class ApiTask extends AsyncTask<Object, Void, ApiResponse> {
		final String path;
		final Integer tag;
		final int kind;
		final Class<?> type;

		ApiTask(String path, Integer tag, int kind, Class<?> type) {
			this.path = path;
			this.tag = tag;
			this.kind = kind;
			this.type = type;
		}

		public ApiTask(int apiId, Integer tag) {
			this(pathOf(apiId), tag, kindOf(apiId), typeOf(apiId));
		}

		JSONObject body(Object[] params) throws Exception {
			if (params != null && params.length > 0 && params[0] instanceof Map)
				return (JSONObject) toJson(params[0]);
			return new JSONObject();
		}

		Object parse(Object data) throws Exception {
			if (kind == OBJECT)
				return toModel(data, type);
			if (kind == LIST) {
				ArrayList<Object> list = new ArrayList<Object>();
				JSONArray array = data instanceof JSONArray ? (JSONArray) data : new JSONArray();
				for (int i = 0; i < array.length(); i++)
					list.add(toModel(array.get(i), type));
				return list;
			}
			return toJava(data);
		}

		@Override
		protected ApiResponse doInBackground(Object... params) {
			int status = 0;
			String text = null;
			Object data = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/v1/" + path).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				if (userAccount != null && userAccount.token != null)
					conn.setRequestProperty("Authorization", "Bearer " + userAccount.token);
				conn.setRequestProperty("X-Client-Id", clientId);
				conn.setRequestProperty("X-Client-Model", clientModel);
				OutputStream out = conn.getOutputStream();
				out.write(body(params).toString().getBytes("UTF-8"));
				out.close();
				status = conn.getResponseCode();
				InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
				text = in == null ? "" : readAll(in);
				conn.disconnect();
				JSONObject reply = text.isEmpty() ? new JSONObject() : new JSONObject(text);
				if (status == 200) {
					data = parse(reply.opt("data"));
				} else if (reply.optJSONObject("error") != null) {
					text = reply.getJSONObject("error").optString("message", text);
				}
			} catch (Exception e) {
				Logger.error("OpenApiHelper", path, String.valueOf(e.getMessage()));
				if (status == 200)
					status = 0;
				if (text == null)
					text = String.valueOf(e.getMessage());
			}
			return new OpenApiUtils.ApiResponse(tag == null ? 0 : tag, status, data, text);
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			response.task = this;
			onEvent(response.errorCode, response);
		}
	}

	/** deleteSchedule/addLocation as ApiTask, under the other name its callers use. */
	public class RequestTask extends ApiTask {
		public RequestTask(int apiId, Integer tag) {
			super(apiId, tag);
		}
	}

	/** Creates the account: execute(email, password, first name, last name, site, locale). */
	public class CreateAccountTask extends ApiTask {
		public CreateAccountTask(int apiId, Integer tag) {
			super("user/create", tag, RAW, null);
		}

		@Override
		JSONObject body(Object[] p) throws Exception {
			return new JSONObject().put("email", p[0]).put("password", p[1]).put("first_name", p[2])
					.put("last_name", p[3]).put("site", p[4]).put("locale", p[5]);
		}
	}

	/** Asks which API site a new account goes to; data is the site's host name. */
	public class RedirectApiSiteTask extends ApiTask {
		public RedirectApiSiteTask(Integer tag) {
			super("site/redirect", tag, RAW, null);
		}
	}

	/** Removes a device from the account: execute(deviceId). */
	public class UnbindDeviceTask extends ApiTask {
		public UnbindDeviceTask(int apiId, Integer tag) {
			super("device/unbind", tag, RAW, null);
		}

		@Override
		JSONObject body(Object[] p) throws Exception {
			return new JSONObject().put("device_id", p[0]);
		}
	}

	static String pathOf(int apiId) {
		switch (apiId) {
		case 1006: return "device/firmware";
		case 1059: return "client/list";
		case 1060: return "client/approve";
		case 1078: return "schedule/delete";
		case 1079: return "policy/delete";
		case 1082: return "location/add";
		case 1600: return "favorite/add";
		case 1601: return "favorite/delete";
		case 1612: return "nvr/initiate";
		case 1613: return "nvr/playlist";
		case 1615: return "trial/check";
		case 1616: return "trial/create";
		default: return "api/" + apiId;
		}
	}

	static int kindOf(int apiId) {
		return typeOf(apiId) == null ? RAW : apiId == 1059 ? LIST : OBJECT;
	}

	static Class<?> typeOf(int apiId) {
		switch (apiId) {
		case 1006: return UpgradeFW.class;
		case 1059: return Label.class;
		case 1612: return DeviceEntry.class;
		default: return null;
		}
	}

	// ---- JSON <-> objects ----

	static String readAll(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0)
			buf.write(b, 0, n);
		in.close();
		return buf.toString("UTF-8");
	}

	static String readFile(String path) {
		try {
			if (path == null)
				return null;
			return android.util.Base64.encodeToString(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()),
					android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/** Request values as JSON: maps, lists, arrays, objects with toJson() and plain public fields. */
	static Object toJson(Object v) throws Exception {
		if (v == null)
			return JSONObject.NULL;
		if (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof JSONObject || v instanceof JSONArray)
			return v;
		if (v instanceof Enum)
			return ((Enum<?>) v).name();
		if (v instanceof Map) {
			JSONObject o = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				o.put(String.valueOf(e.getKey()), toJson(e.getValue()));
			return o;
		}
		if (v instanceof Collection || v instanceof Object[]) {
			JSONArray a = new JSONArray();
			for (Object e : v instanceof Collection ? ((Collection<?>) v).toArray() : (Object[]) v)
				a.put(toJson(e));
			return a;
		}
		try {
			return v.getClass().getMethod("toJson").invoke(v);
		} catch (NoSuchMethodException e) {
			JSONObject o = new JSONObject();
			for (Field f : v.getClass().getFields())
				if (!Modifier.isStatic(f.getModifiers()))
					o.put(f.getName(), toJson(f.get(v)));
			return o;
		}
	}

	/** A reply value as plain Java: HashMap, ArrayList, String, Boolean, Integer or Long, Double. */
	static Object toJava(Object v) throws Exception {
		if (v == null || v == JSONObject.NULL)
			return null;
		if (v instanceof JSONObject) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = ((JSONObject) v).keys();
			while (keys.hasNext()) {
				String k = keys.next();
				map.put(k, toJava(((JSONObject) v).get(k)));
			}
			return map;
		}
		if (v instanceof JSONArray) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < ((JSONArray) v).length(); i++)
				list.add(toJava(((JSONArray) v).get(i)));
			return list;
		}
		if (v instanceof Number && !(v instanceof Double)) {
			long l = ((Number) v).longValue();
			return l == (int) l ? (Object) Integer.valueOf((int) l) : (Object) Long.valueOf(l);
		}
		return v;
	}

	/** A reply object as a model: its JSONObject constructor if it has one, else its public fields by name. */
	static Object toModel(Object v, Type type) throws Exception {
		if (v == null || v == JSONObject.NULL)
			return null;
		Class<?> cls = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
		if (cls == String.class)
			return String.valueOf(v);
		if (cls == int.class || cls == Integer.class)
			return ((Number) v).intValue();
		if (cls == long.class || cls == Long.class)
			return ((Number) v).longValue();
		if (cls == double.class || cls == Double.class)
			return ((Number) v).doubleValue();
		if (cls == float.class || cls == Float.class)
			return ((Number) v).floatValue();
		if (cls == boolean.class || cls == Boolean.class)
			return v;
		if (List.class.isAssignableFrom(cls)) {
			Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < ((JSONArray) v).length(); i++)
				list.add(toModel(((JSONArray) v).get(i), element));
			return list;
		}
		if (cls == Object.class || Map.class.isAssignableFrom(cls))
			return toJava(v);
		JSONObject json = (JSONObject) v;
		try {
			return cls.getConstructor(JSONObject.class).newInstance(json);
		} catch (NoSuchMethodException e) {
			// filled field by field below
		}
		Object model = cls.getConstructor().newInstance();
		for (Field f : cls.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || !json.has(f.getName()))
				continue;
			f.set(model, toModel(json.get(f.getName()), f.getGenericType()));
		}
		return model;
	}
}
