package com.solsalix.unify.fragment.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.drarano.omna.R;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.setup2.QrCodeInfo;
import com.solsalix.unify.fragment.setup2.SetupConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.time.Duration;
import java.util.HashMap;

import stubs.tunnel.DeviceHubServer;

/** Gateway setup on the home network: the gateway announces itself over mDNS (Robolectric's NsdManager), its session is a wss stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SetupMdnsScreensTest {
	SetupHost host;
	MainActivity activity;
	DeviceHubServer gateway;

	@Before
	public void setUp() throws Exception {
		gateway = new DeviceHubServer("b0c5540a1b50", "654321", true);
		System.setProperty("omna.da.port", String.valueOf(gateway.port()));
		host = new SetupHost();
		activity = host.start();
		// the wizard as a scanned gateway QR code leaves it
		SetupConfig wizard = new SetupConfig();
		wizard.load((HashMap) LiteConfig.getValue("Device"));
		wizard.selectedMode = "DCH-G020";
		wizard.selectedHardware = "A1";
		wizard.setupName = "Gateway";
		wizard.label = SetupConfig.gatewayMode;
		wizard.defaultMode = SetupConfig.qrcodeMode;
		wizard.findSelectedHardware();
		MpnrspManager.getInstance().put("id_wizard_data", wizard);
		QrCodeInfo qr = new QrCodeInfo();
		qr.model = "DCH-G020";
		qr.mac = "B0:C5:54:0A:1B:50";
		qr.pinCode = "654321";
		MpnrspManager.getInstance().put("id_qrcode_info", qr);
	}

	@After
	public void tearDown() {
		System.clearProperty("omna.da.port");
		gateway.stop();
		host.stop();
	}

	/** Power-on leads to connecting, which finds the gateway over mDNS, signs in to its wss session with the QR PIN; the binding screen sets its time zone there and binds it to the account. */
	@Test
	public void gatewayFoundOverMdnsIsSignedInAndBound() throws Exception {
		host.add(new PowerOnFragment(), "PowerOn");
		activity.getFragmentManager().findFragmentByTag("PowerOn").getView().findViewById(R.id.btnNext).performClick();
		SetupHost.idle();
		// the gateway answers the browse
		NsdManager nsd = (NsdManager) activity.getSystemService(Context.NSD_SERVICE);
		NsdServiceInfo service = new NsdServiceInfo();
		service.setServiceName("DCH-G020-1B50");
		service.setServiceType(ADProtocolManager.MDNS_SERVICE_TYPE);
		shadowOf(nsd).getDiscoveryListeners(ADProtocolManager.MDNS_SERVICE_TYPE).get(0).onServiceFound(service);
		service.setHost(InetAddress.getByName("127.0.0.1"));
		service.setAttribute("id", "b0c5540a1b50");
		service.setAttribute("token", "gw-token-1");
		shadowOf(nsd).getResolveListeners(service).get(0).onServiceResolved(service);
		assertTrue(SetupHost.waitFor(() -> activity.getFragmentManager().findFragmentByTag("DeviceProfile") != null));

		host.add(withArgs(new BindingFragment()), "Binding");
		// the bind follows 3 s after the time zone is set; the looper's clock is moved on
		assertTrue(SetupHost.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return host.account.devices.size() == 1;
		}));
		assertEquals("b0c5540a1b50", host.account.devices.values().iterator().next().optString("mac"));
		assertTrue(gateway.settings.containsKey(272));
	}

	static BindingFragment withArgs(BindingFragment f) {
		f.setArguments(new Bundle());
		return f;
	}
}
