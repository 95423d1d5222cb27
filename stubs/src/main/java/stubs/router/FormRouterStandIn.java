// Stand-in for a web-form router on 127.0.0.1: POST /goform/form_* keeps the posted settings, GET /solsalix/get_*.asp reads them back as XML.
package stubs.router;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * form_login needs login_n/login_pass (admin and the password given); every other path needs a
 * prior login. Wireless pages list the 2.4/5 GHz settings that form_wireless(_5g) set (f_ssid
 * becomes ssid, f_channel channel ...). Start with {@code new FormRouterStandIn("pw").start()}.
 */
public final class FormRouterStandIn {
	private final String password;
	private HttpServer server;
	private boolean loggedIn;
	public final Map<String, Map<String, String>> forms = new LinkedHashMap<String, Map<String, String>>();
	public final Map<String, String> wireless = new LinkedHashMap<String, String>();
	public final Map<String, String> wireless5g = new LinkedHashMap<String, String>();
	/** get_Email.asp lists form_emailsetting's fields in this order: to, subject, from, server, auth, account, password, port, secure connection after the log options. */
	static final String[] EMAIL_FIELDS = {"config.log_to_syslog", "config.log_syslog_addr", "log_opt_system", "log_opt_dropPackets", "log_opt_SysActivity", "config.smtp_email_addr", "config.smtp_email_subject",
			"config.smtp_email_from_email_addr", "config.smtp_email_server_addr", "config.smtp_email_enable_smtp_auth", "config.smtp_email_acc_name", "config.smtp_email_pass", "config.smtp_email_port", "config.smtp_email_secret"};
	/** Other get_*.asp pages: their values in the order the page lists them (DHCP clients: ip, mac, name, 3 more, per client). */
	public final Map<String, String[]> pages = new LinkedHashMap<String, String[]>();

	public FormRouterStandIn(String password) {
		this.password = password;
		for (Map<String, String> w : new Map[] {wireless, wireless5g}) {
			w.put("Wireless_sta", "1");
			w.put("ssid", w == wireless ? "Home" : "Home-5G");
			w.put("channel", "6");
			w.put("f_auto_channel", "1");
			w.put("f_authentication", "6");
			w.put("cipher_type", "3");
		}
		pages.put("get_Network.asp", new String[] {"DIR-865L", "192.168.0.1", "192.168.0.1", "255.255.255.0", "1", "192.168.0.100", "192.168.0.199", "10080", "", ""});
		pages.put("get_Email.asp", new String[] {"0", "", "true", "true", "true", "", "", "", "", "true", "", "", "25", "false"});
		pages.put("get_Internet.asp", new String[] {"198.51.100.7", "255.255.255.0", "198.51.100.1", "2500000", "1500", "1", ""});
		pages.put("get_Logopt.asp", new String[] {"0", "0", "0", "0"});
		pages.put("get_Admin.asp", new String[] {"0", "8080", ""});
		pages.put("get_Dhcpclient.asp", new String[] {"192.168.0.100", "aa:bb:cc:dd:ee:01", "laptop", "", "", ""});
	}

	public FormRouterStandIn start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = new LinkedHashMap<String, String>();
		String body = HnapRouterStandIn.read(ex.getRequestBody());
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		String reply;
		if (path.equals("/goform/form_login")) {
			loggedIn = "admin".equals(params.get("login_n")) && password.equals(params.get("login_pass"));
			reply = loggedIn ? "ok" : "fail";
		} else if (!loggedIn) {
			reply = "fail";
		} else if (path.startsWith("/goform/")) {
			String form = path.substring(8);
			forms.put(form, params);
			Map<String, String> target = form.equals("form_wireless") ? wireless : form.equals("form_wireless_5g") ? wireless5g : null;
			if (target != null) {
				target.put("Wireless_sta", params.get("f_enable"));
				target.put("ssid", params.get("f_ssid"));
				target.put("channel", params.get("f_channel"));
				target.put("f_auto_channel", params.get("f_auto_channel"));
				target.put("f_authentication", params.get("f_authentication"));
				target.put("cipher_type", params.get("f_cipher"));
			}
			// the e-mail settings posted (with or without a mail test) are kept and read back on get_Email.asp
			if (form.equals("form_emailsetting")) {
				String[] page = pages.get("get_Email.asp");
				for (int i = 0; i < EMAIL_FIELDS.length; i++) page[i] = params.getOrDefault(EMAIL_FIELDS[i], page[i]);
			}
			// a mail test asked for (smtp_email_action) is reported as sent
			reply = "true".equals(params.get("config.smtp_email_action")) ? "test ok" : "ok";
		} else if (path.startsWith("/solsalix/get_Wireless")) {
			StringBuilder sb = new StringBuilder("<wireless>");
			for (Map.Entry<String, String> e : (path.contains("5g") ? wireless5g : wireless).entrySet()) {
				sb.append('<').append(e.getKey()).append('>').append(e.getValue() == null ? "" : e.getValue()).append("</").append(e.getKey()).append('>');
			}
			reply = sb.append("</wireless>").toString();
		} else if (pages.containsKey(path.substring(path.lastIndexOf('/') + 1))) {
			StringBuilder sb = new StringBuilder("<root>");
			for (String v : pages.get(path.substring(path.lastIndexOf('/') + 1))) sb.append("<v>").append(v).append("</v>");
			reply = sb.append("</root>").toString();
		} else {
			reply = "<root></root>";
		}
		byte[] data = reply.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/html");
		ex.sendResponseHeaders(200, data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}
}
