// Stand-in for the app's cloud (OpenAPI): accounts, tokens, devices, sites, photos, policies, schedules, events, firmware upgrades, recorded clips (NVR playlists and segments, a camera's digest-protected clip address), subscriptions, kept in memory on 127.0.0.1.
package stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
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
		/** The site's device session endpoint (ws://…) that site/info gives; the cloud's own address (no session there) when unset. */
		public String siteAddress;
		public final JSONArray locations = new JSONArray();
		public final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
		public final Map<String, JSONObject> photos = new LinkedHashMap<String, JSONObject>();
		public final Map<String, Integer> clients = new LinkedHashMap<String, Integer>();
		public final JSONArray pushEntries = new JSONArray();
		public final JSONArray events = new JSONArray();
		public final JSONArray favorites = new JSONArray();
		public final JSONArray subscriptions = new JSONArray();
		public JSONObject policy = new JSONObject().put("name", "default").put("scenes", new JSONArray());
		public JSONObject schedule = new JSONObject().put("name", "default").put("scenes", new JSONArray());
		/** Recorded clips (CNVR): "solsalixId@timestamp" to the clip's segment files. */
		public final Map<String, byte[][]> clips = new LinkedHashMap<String, byte[][]>();

		public Account() throws Exception {
		}
	}

	public final Map<String, Account> accounts = new HashMap<String, Account>();
	final Map<String, Account> tokens = new HashMap<String, Account>();
	final Map<String, Handler> open = new HashMap<String, Handler>();
	final Map<String, Handler> routes = new HashMap<String, Handler>();
	/** NVR playback sessions: session id to the clip's segments. */
	final Map<String, byte[][]> nvrSessions = new HashMap<String, byte[][]>();
	/** Devices the cloud knows before any bind, as their maker registered them: device token (a DCP serial, an mDNS token) to record fields (model ...). */
	public final Map<String, JSONObject> registered = new HashMap<String, JSONObject>();
	/** Uploaded photo images by their address's path (/photo/N); a photo record's body is that address. */
	final Map<String, byte[]> photoFiles = new HashMap<String, byte[]>();
	private final String nonce = UUID.randomUUID().toString().replace("-", "");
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
				acct.clients.put(client, acct.clients.isEmpty() ? 1 : 0);
			JSONArray dids = new JSONArray();
			for (String did : acct.devices.keySet())
				dids.put(did);
			return new JSONObject().put("token", token).put("accessToken", token).put("apiToken", token)
					.put("userId", acct.email).put("ownerId", acct.email).put("ownerToken", token).put("loginId", acct.email).put("email", acct.email).put("name", acct.name)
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
		route("site/info", (a, b, x) -> new JSONObject().put("address", a.siteAddress != null ? a.siteAddress : "ws://" + host()).put("dcdUrl", url()).put("stunAddress", host()));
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
			String file = "/photo/" + (photoFiles.size() + 1);
			photoFiles.put(file, java.util.Base64.getDecoder().decode(b.optString("image")));
			JSONObject photo = new JSONObject().put("title", id).put("photoId", id).put("index", Integer.parseInt(id.replaceAll("\\D", "0")))
					.put("body", url() + file).put("type", b.optString("type")).put("channel", b.optString("owner"));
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
		// the value is the device's whole settings JSON (name is its model), which the app reads back from title
		route("device/setting", (a, b, x) -> device(a, b.optString("device_id")).put("title", b.opt("value")));
		route("device/bind", (a, b, x) -> {
			String did = String.valueOf(1000 + a.devices.size() + 1);
			// the device is known under the id the app reports for it: its token (a DCP serial) or its mDNS id (sent as mac)
			JSONObject d = new JSONObject().put("did", did).put("solsalixNo", did).put("mac", b.optString("mac")).put("deviceId", b.optString("device_token")).put("enabled", true);
			JSONObject known = registered.get(b.optString("device_token"));
			for (java.util.Iterator<String> k = known == null ? java.util.Collections.<String>emptyIterator() : known.keys(); k.hasNext();) {
				String key = k.next();
				d.put(key, known.get(key));
			}
			return addDevice(a, d);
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
			for (int i = 0; clients != null && i < clients.length(); i++) {
				JSONObject c = clients.getJSONObject(i);
				putPush(a, c.optString("appVersion"), c.optString("deviceId"), c.optInt("platformCode"), c.optString("platform"));
			}
			return true;
		});
		route("push/disable", (a, b, x) -> {
			JSONArray clients = b.optJSONArray("clients");
			for (int i = 0; clients != null && i < clients.length(); i++)
				removePush(a, clients.getJSONObject(i).optString("appVersion"), clients.getJSONObject(i).optString("deviceId"));
			return true;
		});
		// The "mpn" section says the account has push notification; the unnamed one lists each
		// registration as {entry: {id, deviceId (push token), state, platform}}.
		route("user/service", (a, b, x) -> {
			JSONArray items = new JSONArray();
			for (int i = 0; i < a.pushEntries.length(); i++)
				items.put(new JSONObject().put("entry", a.pushEntries.getJSONObject(i)));
			return new JSONObject().put("sections", new JSONArray().put(new JSONObject().put("name", "mpn").put("items", new JSONArray()))
					.put(new JSONObject().put("name", "").put("items", items)));
		});
		// An entry set to state 0 is removed, any other is stored.
		route("user/service/set", (a, b, x) -> {
			JSONArray sections = b.optJSONArray("sections");
			for (int i = 0; sections != null && i < sections.length(); i++) {
				JSONArray items = sections.getJSONObject(i).optJSONArray("items");
				for (int j = 0; items != null && j < items.length(); j++) {
					JSONObject e = items.getJSONObject(j).optJSONObject("entry");
					if (e == null)
						continue;
					if (e.optInt("state") == 0)
						removePush(a, e.optString("id"), e.optString("deviceId"));
					else
						putPush(a, e.optString("id"), e.optString("deviceId"), e.optInt("state"), e.optString("platform"));
				}
			}
			return true;
		});
		// A phone's client: index 1 once approved (the first one is), 0 while it waits for approval.
		route("client/list", (a, b, x) -> {
			JSONArray out = new JSONArray();
			for (Map.Entry<String, Integer> c : a.clients.entrySet())
				out.put(new JSONObject().put("title", c.getKey()).put("text", c.getKey()).put("index", c.getValue()));
			return out;
		});
		route("client/approve", (a, b, x) -> found(a.clients.replace(b.optString("uc_id"), 1)));
		route("client/revoke", (a, b, x) -> found(a.clients.remove(b.optString("uc_id"))));
		route("product/list", (a, b, x) -> new JSONArray()
				.put(new JSONObject().put("id", "dlinkuap00001").put("name", "Basic").put("label", "basic").put("rank", 1)
						.put("measurement", new JSONObject().put("value", 4.99).put("unit", "USD"))
						.put("status", new JSONObject().put("width", 50).put("height", 5).put("min", 14)))
				.put(new JSONObject().put("id", "dlinkuap00002").put("name", "Premium").put("label", "premium").put("rank", 2)
						.put("measurement", new JSONObject().put("value", 9.99).put("unit", "USD"))
						.put("status", new JSONObject().put("width", 100).put("height", 10).put("min", 30))));
		route("subscription/list", (a, b, x) -> a.subscriptions);
		route("subscription/usage", (a, b, x) -> {
			JSONObject p = plan(a, b.optString("plan"));
			return new JSONArray().put(new JSONObject().put("totalSize", p.optLong("totalSize", 10485760)).put("usedSize", p.optLong("usedSize")));
		});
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
			return addFavorite(a, b.optString("solsalix_id"), b.optString("subs_uid"), b.optLong("timestamp")).getInt("id");
		});
		route("favorite/delete", (a, b, x) -> {
			JSONArray ids = b.optJSONArray("list");
			for (int i = 0; ids != null && i < ids.length(); i++)
				for (int j = a.favorites.length() - 1; j >= 0; j--)
					if (String.valueOf(ids.get(i)).equals(a.favorites.getJSONObject(j).optString("id")))
						a.favorites.remove(j);
			return true;
		});
		route("nvr/initiate", (a, b, x) -> {
			byte[][] clip = a.clips.get(b.optString("solsalix_id") + "@" + b.optLong("timestamp"));
			if (clip == null)
				throw new Failure(404, "no recording at " + b.optLong("timestamp"));
			String session = UUID.randomUUID().toString();
			nvrSessions.put(session, clip);
			return new JSONObject().put("sessionId", session);
		});
		route("nvr/playlist", (a, b, x) -> {
			if (!nvrSessions.containsKey(b.optString("SESSION_ID")))
				throw new Failure(404, "no such session");
			return url() + "/nvr/" + b.optString("SESSION_ID") + "/index.m3u8";
		});
		// The upgrade request, which FWService sends again every 10 s while it follows the device: the first starts the
		// device's upgrade, each one moves it on by half and reports where it is, and once at the end it is done.
		route("device/firmware", (a, b, x) -> {
			JSONObject dev = device(a, b.optString("solsalix_id"));
			int progress = Math.min(dev.optInt("fwProgress", 0) + 50, 100);
			dev.put("fwProgress", progress);
			return new JSONObject().put("solsalixId", dev.optString("did")).put("status", progress < 100 ? "upgrading" : "success")
					.put("step", progress < 100 ? "upgrading" : "").put("progress", String.valueOf(progress));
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
		// the cloud's device records all carry their groups (the app reads them on every device); a record given none has an empty list
		if (!device.has("groups"))
			device.put("groups", new JSONArray());
		acct.devices.put(device.getString("did"), device);
		return device;
	}

	/** Records a clip of the camera with this solsalix id (segments of about 5 s) and lists it as an event (priority 256, motion; type 22, motion clip, its json's value 1: the camera on). */
	public JSONObject addClip(Account acct, String solsalixId, long timestamp, byte[]... segments) throws Exception {
		acct.clips.put(solsalixId + "@" + timestamp, segments);
		JSONObject tag = new JSONObject().put("solsalixId", solsalixId).put("deviceId", solsalixId).put("alias", solsalixId)
				.put("timestamp", timestamp).put("setting", new JSONObject().put("type", 22).put("name", solsalixId)
						.put("json", new JSONObject().put("stream_type", 1).put("value", 1).toString()));
		JSONObject event = new JSONObject().put("id", acct.events.length() + 1).put("priority", 256).put("title", solsalixId).put("time", timestamp)
				.put("tags", new JSONArray().put(tag));
		acct.events.put(event);
		return event;
	}

	/** Marks a camera's clip as a favourite: a row (Reminder) of priority 256 (motion) whose tag's setting is the clip's (id and type 22). */
	public JSONObject addFavorite(Account a, String solsalixId, String subsUid, long timestamp) throws Exception {
		int id = a.favorites.length() == 0 ? 1 : a.favorites.getJSONObject(a.favorites.length() - 1).getInt("id") + 1;
		JSONObject clip = new JSONObject().put("solsalixId", solsalixId).put("deviceId", solsalixId).put("alias", solsalixId).put("did", subsUid)
				.put("timestamp", timestamp).put("lid", id).put("favoriteId", id).put("photoId", id)
				.put("setting", new JSONObject().put("id", 22).put("type", 22).put("value", "").put("channel", 0).put("index", 0)
						.put("name", solsalixId).put("json", new JSONObject().put("stream_type", 1).toString()));
		JSONObject row = new JSONObject().put("id", id).put("priority", 256).put("title", solsalixId).put("time", timestamp).put("tags", new JSONArray().put(clip));
		a.favorites.put(row);
		return row;
	}

	public synchronized CloudStandIn start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "cloud-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/v1/", this::serve);
		server.createContext("/nvr/", this::serveNvr);
		server.createContext("/clip/", this::serveDeviceClip);
		server.createContext("/photo/", this::servePhoto);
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

	/** GET /photo/N: an uploaded photo's image. */
	private void servePhoto(HttpExchange x) {
		byte[] image;
		synchronized (this) {
			image = photoFiles.get(x.getRequestURI().getPath());
		}
		try {
			send(x, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
		} catch (Exception e) {
			x.close();
		}
	}

	/** GET /nvr/SESSION/index.m3u8 (the playlist, segment URLs absolute) and /nvr/SESSION/N.ts. */
	private void serveNvr(HttpExchange x) {
		String[] parts = x.getRequestURI().getPath().split("/");
		byte[][] clip;
		synchronized (this) {
			clip = parts.length == 4 ? nvrSessions.get(parts[2]) : null;
		}
		try {
			if (clip == null)
				send(x, 404, "text/plain", new byte[0]);
			else if (parts[3].equals("index.m3u8"))
				send(x, 200, "application/vnd.apple.mpegurl", playlist(url() + "/nvr/" + parts[2] + "/", clip).getBytes("UTF-8"));
			else
				sendSegment(x, clip, parts[3]);
		} catch (Exception e) {
			x.close();
		}
	}

	/**
	 * A camera's own clip address (its device record's dUrl): GET /clip/DID[/N.ts]?timestamp=SECONDS, behind
	 * HTTP Digest with user admin and the device's dtoken as password.
	 */
	private void serveDeviceClip(HttpExchange x) {
		try {
			String[] parts = x.getRequestURI().getPath().split("/");
			String query = x.getRequestURI().getQuery() == null ? "" : x.getRequestURI().getQuery();
			long seconds = Long.parseLong(query.replaceAll(".*timestamp=(\\d+).*", "$1"));
			byte[][] clip = null;
			String token = null;
			synchronized (this) {
				for (Account a : accounts.values())
					for (JSONObject d : a.devices.values())
						if (parts.length > 2 && parts[2].equals(d.optString("did")))
							for (Map.Entry<String, byte[][]> c : a.clips.entrySet())
								if (c.getKey().startsWith(d.optString("solsalixId", d.optString("did")) + "@")
										&& Long.parseLong(c.getKey().substring(c.getKey().lastIndexOf('@') + 1)) / 1000 == seconds) {
									clip = c.getValue();
									token = d.optString("dtoken");
								}
			}
			if (clip == null) {
				send(x, 404, "text/plain", new byte[0]);
			} else if (!digestValid(x, token)) {
				x.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"camera\", qop=\"auth\", nonce=\"" + nonce + "\"");
				send(x, 401, "text/plain", new byte[0]);
			} else if (parts.length == 3) {
				send(x, 200, "application/vnd.apple.mpegurl",
						playlist(url() + "/clip/" + parts[2] + "/", clip).replace(".ts\n", ".ts?" + query + "\n").getBytes("UTF-8"));
			} else {
				sendSegment(x, clip, parts[3]);
			}
		} catch (Exception e) {
			x.close();
		}
	}

	private boolean digestValid(HttpExchange x, String password) throws Exception {
		String h = x.getRequestHeaders().getFirst("Authorization");
		if (h == null || !h.startsWith("Digest "))
			return false;
		Map<String, String> a = new HashMap<String, String>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(h.substring(7));
		while (m.find())
			a.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		if (!"admin".equals(a.get("username")) || !nonce.equals(a.get("nonce")))
			return false;
		String ha1 = md5("admin:" + a.get("realm") + ":" + password), ha2 = md5(x.getRequestMethod() + ":" + a.get("uri"));
		String expected = a.get("qop") != null ? md5(ha1 + ":" + nonce + ":" + a.get("nc") + ":" + a.get("cnonce") + ":" + a.get("qop") + ":" + ha2)
				: md5(ha1 + ":" + nonce + ":" + ha2);
		return "camera".equals(a.get("realm")) && expected.equals(a.get("response"));
	}

	private static String playlist(String base, byte[][] clip) {
		StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:5\n#EXT-X-MEDIA-SEQUENCE:0\n");
		for (int i = 0; i < clip.length; i++)
			m3u8.append("#EXTINF:5.000,\n").append(base).append(i).append(".ts\n");
		return m3u8.append("#EXT-X-ENDLIST\n").toString();
	}

	private static void sendSegment(HttpExchange x, byte[][] clip, String name) throws Exception {
		int i = name.matches("\\d+\\.ts") ? Integer.parseInt(name.substring(0, name.length() - 3)) : -1;
		if (i < 0 || i >= clip.length)
			send(x, 404, "text/plain", new byte[0]);
		else
			send(x, 200, "video/mp2t", clip[i]);
	}

	private static void send(HttpExchange x, int status, String type, byte[] body) throws Exception {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = x.getResponseBody();
			os.write(body);
			os.close();
		}
		x.close();
	}

	private static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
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

	/** Stores the push registration of device id for token, replacing an earlier one. */
	private static void putPush(Account a, String id, String token, int state, String platform) throws Exception {
		removePush(a, id, token);
		a.pushEntries.put(new JSONObject().put("id", id).put("deviceId", token).put("state", state).put("platform", platform));
	}

	private static void removePush(Account a, String id, String token) throws Exception {
		for (int i = a.pushEntries.length() - 1; i >= 0; i--)
			if (a.pushEntries.getJSONObject(i).optString("id").equals(id) && a.pushEntries.getJSONObject(i).optString("deviceId").equals(token))
				a.pushEntries.remove(i);
	}

	private static JSONObject device(Account a, String id) throws Failure {
		for (JSONObject d : a.devices.values())
			if (id.equals(d.optString("did")) || id.equals(d.optString("userId")) || id.equals(d.optString("deviceId")) || id.equals(d.optString("mac")))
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
