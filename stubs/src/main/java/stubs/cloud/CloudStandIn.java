// Stand-in for the app's cloud (OpenAPI): accounts, tokens, devices, sites, photos, policies, schedules, events, subscriptions, kept in memory on 127.0.0.1.
package stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Answers OpenApiHelper's requests: POST /v1/PATH with a JSON body and "Authorization: Bearer
 * TOKEN"; replies {"data": ...} with 200, or {"error": {"code", "message"}} with the failing status.
 * Other parts add their paths with route(). start() picks a free port; url() is the value for the
 * setting OpenApiHelper.BASE_URL_SETTING ("omna.cloud.url").
 */
public final class CloudStandIn {

	/** One route: the signed-in account (null on the open routes) and the request body give the reply's data. */
	public interface Handler {
		Object handle(Account account, JSONObject body, HttpExchange exchange) throws Exception;
	}

	/** A refused request: its HTTP status and message. */
	public static final class Failure extends Exception {
		final int status;

		public Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** An account and everything the cloud keeps for it. */
	public static final class Account {
		public String email, password, name = "";
		public boolean verified;
		public int verificationMails;
		public String photo = "";
		public boolean accessEnabled;
		public String activePolicyId = "", activeScheduleId = "";
		public final JSONArray locations = new JSONArray();
		public final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
		public final Map<String, JSONObject> photos = new LinkedHashMap<String, JSONObject>();
		public final Map<String, Integer> clients = new LinkedHashMap<String, Integer>();
		public final JSONArray pushTokens = new JSONArray();
		public final JSONArray events = new JSONArray();
		public final JSONArray favorites = new JSONArray();
		public final JSONArray subscriptions = new JSONArray();
		public JSONObject policy = new JSONObject().put("name", "default").put("scenes", new JSONArray());
		public JSONObject schedule = new JSONObject().put("name", "default").put("scenes", new JSONArray());

		public Account() throws Exception {
		}
	}

	public final Map<String, Account> accounts = new HashMap<String, Account>();
	final Map<String, Account> tokens = new HashMap<String, Account>();
	final Map<String, Handler> open = new HashMap<String, Handler>();
	final Map<String, Handler> routes = new HashMap<String, Handler>();
	private HttpServer server;

	public CloudStandIn() {
		open.put("user/token", (a, b, x) -> {
			Account acct = accounts.get(b.optString("email"));
			if (acct == null || !acct.password.equals(b.optString("password")))
				throw new Failure(413, "invalid email or password");
			String token = UUID.randomUUID().toString();
			tokens.put(token, acct);
			String client = x.getRequestHeaders().getFirst("X-Client-Id");
			if (client != null && !acct.clients.containsKey(client))
				acct.clients.put(client, acct.clients.isEmpty() ? 0 : 1);
			JSONArray dids = new JSONArray();
			for (String did : acct.devices.keySet())
				dids.put(did);
			return new JSONObject().put("token", token).put("accessToken", token).put("apiToken", token)
					.put("userId", acct.email).put("loginId", acct.email).put("email", acct.email).put("name", acct.name)
					.put("apiSite", host()).put("verified", acct.verified).put("verifyExpired", false).put("devices", dids);
		});
		open.put("user/create", (a, b, x) -> {
			String email = b.optString("email");
			if (email.isEmpty() || b.optString("password").length() < 6)
				throw new Failure(400, "email and password are required");
			if (accounts.containsKey(email))
				throw new Failure(409, "account already exists");
			addAccount(email, b.optString("password"), false).name = (b.optString("first_name") + " " + b.optString("last_name")).trim();
			return new JSONObject().put("email", email);
		});
		open.put("site/redirect", (a, b, x) -> host());
		open.put("user/verify/resend", (a, b, x) -> {
			Account acct = accounts.get(b.optString("email"));
			if (acct == null && tokens.containsKey(b.optString("token")))
				acct = tokens.get(b.optString("token"));
			if (acct == null)
				throw new Failure(404, "no such account");
			acct.verificationMails++;
			return true;
		});
		route("site/address", (a, b, x) -> host());
		route("site/info", (a, b, x) -> new JSONObject().put("address", host()).put("dcdUrl", url()).put("stunAddress", host()));
		route("user/info", (a, b, x) -> new JSONObject().put("name", a.name).put("username", a.email)
				.put("holder", new JSONObject().put("value", a.photo)).put("accessEnabled", a.accessEnabled)
				.put("activePolicyId", a.activePolicyId).put("activeScheduleId", a.activeScheduleId).put("locations", a.locations));
		route("user/update", (a, b, x) -> {
			a.name = b.optString("name", a.name);
			a.photo = b.optString("photo", a.photo);
			a.accessEnabled = b.optBoolean("access_list", a.accessEnabled);
			if (!b.isNull("password"))
				a.password = b.getString("password");
			return new JSONObject().put("data", new JSONObject().put("access_list", a.accessEnabled));
		});
		route("photo/add", (a, b, x) -> {
			String id = b.isNull("old") || b.optString("old").isEmpty() ? String.valueOf(a.photos.size() + 1) : b.optString("old");
			JSONObject photo = new JSONObject().put("title", id).put("photoId", id).put("index", Integer.parseInt(id.replaceAll("\\D", "0")))
					.put("body", b.optString("type")).put("channel", b.optString("owner")).put("image", b.opt("image"));
			a.photos.put(id, photo);
			return photo;
		});
		route("photo/list", (a, b, x) -> new JSONArray(a.photos.values()));
		route("photo/delete", (a, b, x) -> found(a.photos.remove(b.optString("photo"))));
		route("device/list", (a, b, x) -> new JSONArray(a.devices.values()));
		route("device/info", (a, b, x) -> {
			JSONArray out = new JSONArray(), asked = b.optJSONArray("devices");
			for (int i = 0; asked != null && i < asked.length(); i++)
				if (a.devices.containsKey(asked.getJSONObject(i).optString("name")))
					out.put(a.devices.get(asked.getJSONObject(i).optString("name")));
			return out;
		});
		route("device/update", (a, b, x) -> device(a, b.optString("device_id")).put("nickname", b.optString("nickname")).put("title", b.optString("title")));
		route("device/setting", (a, b, x) -> device(a, b.optString("device_id")).put(b.optString("name"), b.opt("value")));
		route("device/bind", (a, b, x) -> {
			String did = String.valueOf(1000 + a.devices.size() + 1);
			return addDevice(a, new JSONObject().put("did", did).put("mac", b.optString("mac")).put("enabled", true));
		});
		route("device/unbind", (a, b, x) -> found(a.devices.remove(device(a, b.optString("device_id")).optString("did"))));
		route("location/add", (a, b, x) -> a.locations.put(b.optString("room_type")).length());
		route("location/delete", (a, b, x) -> {
			for (int i = 0; i < a.locations.length(); i++)
				if (a.locations.getString(i).equals(b.optString("room_type")))
					return a.locations.remove(i) != null;
			throw new Failure(404, "no such location");
		});
		route("push/enable", (a, b, x) -> {
			JSONArray clients = b.optJSONArray("clients");
			for (int i = 0; clients != null && i < clients.length(); i++)
				a.pushTokens.put(clients.getJSONObject(i).optString("deviceId"));
			return true;
		});
		route("push/disable", (a, b, x) -> {
			JSONArray clients = b.optJSONArray("clients");
			for (int i = 0; clients != null && i < clients.length(); i++)
				for (int j = a.pushTokens.length() - 1; j >= 0; j--)
					if (a.pushTokens.getString(j).equals(clients.getJSONObject(i).optString("deviceId")))
						a.pushTokens.remove(j);
			return true;
		});
		route("user/service", (a, b, x) -> {
			JSONArray sections = new JSONArray();
			for (int i = 0; i < a.pushTokens.length(); i++)
				sections.put(new JSONObject().put("name", a.pushTokens.getString(i)));
			return new JSONObject().put("sections", sections);
		});
		route("user/service/set", (a, b, x) -> {
			JSONArray sections = b.optJSONArray("sections");
			while (a.pushTokens.length() > 0)
				a.pushTokens.remove(0);
			for (int i = 0; sections != null && i < sections.length(); i++)
				a.pushTokens.put(sections.getJSONObject(i).optString("name"));
			return true;
		});
		route("client/list", (a, b, x) -> {
			JSONArray out = new JSONArray();
			for (Map.Entry<String, Integer> c : a.clients.entrySet())
				out.put(new JSONObject().put("title", c.getKey()).put("text", c.getKey()).put("index", c.getValue()));
			return out;
		});
		route("client/approve", (a, b, x) -> found(a.clients.replace(b.optString("uc_id"), 0)));
		route("client/revoke", (a, b, x) -> found(a.clients.remove(b.optString("uc_id"))));
		route("product/list", (a, b, x) -> new JSONArray()
				.put(new JSONObject().put("id", "dlinkuap00001").put("name", "Basic").put("label", "basic").put("rank", 1))
				.put(new JSONObject().put("id", "dlinkuap00002").put("name", "Premium").put("label", "premium").put("rank", 2)));
		route("subscription/list", (a, b, x) -> a.subscriptions);
		route("subscription/usage", (a, b, x) -> new JSONObject().put("totalSize", 0).put("usedSize", 0));
		route("subscription/device/add", (a, b, x) -> plan(a, b.optString("plan")).put("devices", b.optJSONArray("devices")));
		route("subscription/device/delete", (a, b, x) -> plan(a, b.optString("plan")).put("devices", new JSONArray()));
		// No store purchase is ever owned here, so no receipt and no trial gives a plan.
		route("subscription/receipt", (a, b, x) -> {
			throw new Failure(402, "receipt not valid");
		});
		route("trial/check", (a, b, x) -> false);
		route("trial/create", (a, b, x) -> {
			throw new Failure(403, "not eligible for a trial");
		});
		route("policy/get", (a, b, x) -> a.policy);
		route("policy/set", (a, b, x) -> putScenes(a.policy, b.getJSONObject("group")));
		route("policy/active", (a, b, x) -> a.activePolicyId = b.optString("scene_id"));
		route("policy/delete", (a, b, x) -> removeScene(a.policy, b.optString("scene_id")));
		route("schedule/get", (a, b, x) -> a.schedule);
		route("schedule/set", (a, b, x) -> putScenes(a.schedule, b.getJSONObject("group")));
		route("schedule/active", (a, b, x) -> a.activeScheduleId = b.optString("scene_id"));
		route("schedule/delete", (a, b, x) -> removeScene(a.schedule, b.optString("scene_id")));
		route("event/list", (a, b, x) -> page(a.events, b));
		route("favorite/list", (a, b, x) -> page(a.favorites, b));
		route("favorite/add", (a, b, x) -> {
			int id = a.favorites.length() == 0 ? 1 : a.favorites.getJSONObject(a.favorites.length() - 1).getInt("id") + 1;
			String sid = b.optString("solsalix_id");
			JSONObject clip = new JSONObject().put("solsalixId", sid).put("deviceId", sid).put("alias", sid).put("did", b.optString("subs_uid"))
					.put("timestamp", b.optLong("timestamp")).put("lid", id).put("favoriteId", id);
			a.favorites.put(new JSONObject().put("id", id).put("title", sid).put("time", b.optLong("timestamp")).put("tags", new JSONArray().put(clip)));
			return id;
		});
		route("favorite/delete", (a, b, x) -> {
			JSONArray ids = b.optJSONArray("list");
			for (int i = 0; ids != null && i < ids.length(); i++)
				for (int j = a.favorites.length() - 1; j >= 0; j--)
					if (String.valueOf(ids.get(i)).equals(a.favorites.getJSONObject(j).optString("id")))
						a.favorites.remove(j);
			return true;
		});
		route("device/firmware", (a, b, x) -> {
			JSONObject dev = device(a, b.optString("solsalix_id"));
			return new JSONObject().put("solsalixId", dev.optString("did")).put("status", dev.optString("fwStatus", "success"))
					.put("step", dev.optString("fwStep", "")).put("progress", dev.optString("fwProgress", "100"));
		});
	}

	/** Adds or replaces a route that needs a signed-in account. */
	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	public Account addAccount(String email, String password, boolean verified) throws Exception {
		Account acct = new Account();
		acct.email = email;
		acct.password = password;
		acct.verified = verified;
		accounts.put(email, acct);
		return acct;
	}

	public JSONObject addDevice(Account acct, JSONObject device) throws Exception {
		if (!device.has("userId"))
			device.put("userId", device.getString("did"));
		acct.devices.put(device.getString("did"), device);
		return device;
	}

	public synchronized CloudStandIn start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "cloud-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/v1/", this::serve);
		server.start();
		return this;
	}

	public void stop() {
		if (server != null)
			server.stop(0);
	}

	public String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public String url() {
		return "http://" + host();
	}

	private void serve(HttpExchange x) {
		int status = 200;
		JSONObject reply = new JSONObject();
		try {
			String path = x.getRequestURI().getPath().substring("/v1/".length());
			String text = read(x.getRequestBody());
			JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
			Object data;
			synchronized (this) {
				if (open.containsKey(path)) {
					data = open.get(path).handle(null, body, x);
				} else if (!routes.containsKey(path)) {
					throw new Failure(404, "no such path: " + path);
				} else {
					String auth = x.getRequestHeaders().getFirst("Authorization");
					Account acct = auth == null ? null : tokens.get(auth.replace("Bearer ", ""));
					if (acct == null)
						throw new Failure(401, "not signed in");
					data = routes.get(path).handle(acct, body, x);
				}
			}
			reply.put("data", data == null ? JSONObject.NULL : data);
		} catch (Failure f) {
			status = f.status;
			reply = error(f.status, f.getMessage());
		} catch (Exception e) {
			status = 400;
			reply = error(400, String.valueOf(e.getMessage()));
		}
		try {
			byte[] out = reply.toString().getBytes("UTF-8");
			x.getResponseHeaders().set("Content-Type", "application/json");
			x.sendResponseHeaders(status, out.length);
			OutputStream os = x.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			x.close();
		}
	}

	private static JSONObject error(int code, String message) {
		try {
			return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0)
			buf.write(b, 0, n);
		return buf.toString("UTF-8");
	}

	private static Object found(Object removed) throws Failure {
		if (removed == null)
			throw new Failure(404, "not found");
		return true;
	}

	private static JSONObject device(Account a, String id) throws Failure {
		for (JSONObject d : a.devices.values())
			if (id.equals(d.optString("did")) || id.equals(d.optString("userId")) || id.equals(d.optString("deviceId")))
				return d;
		throw new Failure(404, "no such device: " + id);
	}

	private static JSONObject plan(Account a, String label) throws Exception {
		for (int i = 0; i < a.subscriptions.length(); i++)
			if (label.equals(a.subscriptions.getJSONObject(i).optString("label")))
				return a.subscriptions.getJSONObject(i);
		throw new Failure(404, "no such plan: " + label);
	}

	/** Event or favourite rows (Reminder) whose time lies in [start, end] when given, 20 a page from page 1. */
	private static JSONObject page(JSONArray rows, JSONObject b) throws Exception {
		JSONArray in = new JSONArray(), out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			long t = rows.getJSONObject(i).optLong("time");
			if ((b.isNull("start") || t >= b.getLong("start")) && (b.isNull("end") || t <= b.getLong("end")))
				in.put(rows.get(i));
		}
		int from = (Math.max(b.optInt("page", 1), 1) - 1) * 20;
		for (int i = from; i < in.length() && i < from + 20; i++)
			out.put(in.get(i));
		return new JSONObject().put("hasMore", in.length() > from + 20).put("items", out);
	}

	/** A set request carries only the scenes it changes: each replaces the stored one with its scene_id, or is added. */
	private static JSONObject putScenes(JSONObject group, JSONObject sent) throws Exception {
		JSONArray scenes = group.getJSONArray("scenes"), changed = sent.optJSONArray("scenes");
		for (int i = 0; changed != null && i < changed.length(); i++) {
			JSONObject scene = changed.getJSONObject(i);
			int j = 0;
			while (j < scenes.length() && !scenes.getJSONObject(j).optString("scene_id").equals(scene.optString("scene_id")))
				j++;
			scenes.put(j, scene);
		}
		return group;
	}

	private static boolean removeScene(JSONObject group, String sceneId) throws Exception {
		JSONArray scenes = group.getJSONArray("scenes");
		for (int i = 0; i < scenes.length(); i++)
			if (sceneId.equals(scenes.getJSONObject(i).optString("scene_id")))
				return scenes.remove(i) != null;
		throw new Failure(404, "no such scene: " + sceneId);
	}
}
