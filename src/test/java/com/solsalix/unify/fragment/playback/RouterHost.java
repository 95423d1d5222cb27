package com.solsalix.unify.fragment.playback;

import com.solsalix.unify.fragment.setup.SetupHost;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.ServerSocket;

import stubs.router.FormRouterStandIn;
import stubs.tunnel.RelayServer;

/** A signed-in app whose account holds one web-form router, reached through the relay stand-in. */
public final class RouterHost {
	public final SetupHost host;
	public final FormRouterStandIn router;
	public final RelayServer relay;

	public RouterHost() throws Exception {
		host = new SetupHost();
		router = new FormRouterStandIn("routerpw").start();
		relay = new RelayServer();
		int dead;
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		relay.register("2001", router.port() + ",443," + dead + ",443");
		// its settings page's tunnel names it by its MAC
		relay.register("C412F5000001", router.port() + ",443," + dead + ",443");
		// the cloud's router record: admin password (avatarUrl for the status screen, password for the settings screen), model (userName), feature codes,
		// tunnel server (region, as the device list reads it; hardwareVersion, as the router pages read it), LAN address (localIp) and product (productName)
		host.cloud.addDevice(host.account, new JSONObject().put("did", "2001").put("deviceId", "2001").put("solsalixNo", "2001").put("name", "2001")
				.put("model", "DIR-865L").put("mac", "c4:12:f5:00:00:01").put("userId", "2001").put("userName", "DIR-865L")
				.put("nickname", "Home router").put("productName", "DIR-865L").put("localIp", "127.0.0.1").put("ip", "127.0.0.1").put("httpPort", "80").put("servicePort", "443").put("avatarUrl", "routerpw").put("password", "routerpw").put("enabled", true).put("region", relay.region())
				.put("hardwareVersion", relay.region()).put("codes", new JSONArray().put(1).put(2).put(4)));
		host.start();
	}

	public void stop() {
		relay.stop();
		router.stop();
		host.stop();
	}
}
