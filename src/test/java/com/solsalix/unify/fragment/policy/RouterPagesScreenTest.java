package com.solsalix.unify.fragment.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarano.omna.R;
import com.solsalix.unify.fragment.playback.RouterHost;
import com.solsalix.unify.fragment.setup.SetupHost;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The router's pages of its settings screen (DeviceInfoFragment), reached from sign-in by the user's taps, through the tunnel to the web-form router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RouterPagesScreenTest {
	RouterHost routers;
	SetupHost host;
	DeviceInfoFragment info;

	@Before
	public void setUp() throws Exception {
		routers = new RouterHost();
		host = routers.host;
		// signed in, the side menu's Settings → Devices → the router on the wheel → its settings page, which connects to the router through its tunnel
		info = RouterFirmwareScreenTest.settings(host);
		assertTrue(SetupHost.waitFor(() -> ReflectionHelpers.getField(info, "routerConnected")));
	}

	@After
	public void tearDown() {
		routers.stop();
	}

	/** Back on the settings screen with changes, Apply asks, then the router gets its forms. */
	private void applyOnReturn() throws Exception {
		host.activity.onBackPressed();
		SetupHost.idle();
		SetupHost.find(host.activity.getWindow().getDecorView(), host.activity.getString(R.string.apply)).performClick();
		SetupHost.tapInDialog(host.activity.getString(R.string.alert_button_ok));
	}

	/** The 2.4 GHz network gets a new name on the Wi-Fi page and the router keeps it. */
	@Test
	public void wifiNameIsApplied() throws Exception {
		info.getView().findViewById(R.id.router_wifi_layout).performClick();
		SetupHost.idle();
		RouterWifiSettingFragment wifi = (RouterWifiSettingFragment) host.activity.getFragmentManager().findFragmentByTag("RouterWifiSettingFragment");
		assertEquals("Home", ((TextView) wifi.getView().findViewById(R.id.wifi_2g_name)).getText().toString());
		wifi.getView().findViewById(R.id.name_2g_layout).performClick();
		SetupHost.idle();
		android.app.Dialog ssid = ShadowDialog.getLatestDialog();
		((EditText) ssid.findViewById(R.id.editInput)).setText("Office");
		ssid.findViewById(R.id.buttonR).performClick();
		applyOnReturn();
		assertTrue(SetupHost.waitFor(() -> "Office".equals(routers.router.wireless.get("ssid"))));
	}

	/** Remote access switched on reaches the router's admin form. */
	@Test
	public void remoteAccessIsSwitchedOn() throws Exception {
		info.getView().findViewById(R.id.router_remote_layout).performClick();
		SetupHost.idle();
		RouterRemoteSettingFragment remote = (RouterRemoteSettingFragment) host.activity.getFragmentManager().findFragmentByTag("RouterRemoteSettingFragment");
		android.widget.Switch on = (android.widget.Switch) remote.getView().findViewById(R.id.remote_enable);
		assertEquals(false, on.isChecked());
		on.performClick();
		applyOnReturn();
		assertTrue(SetupHost.waitFor(() -> routers.router.forms.containsKey("form_admin")));
		assertEquals("true", routers.router.forms.get("form_admin").get("config.web_server_allow_wan_http"));
	}

	/** The router's event page, opened from its settings page. */
	RouterEventSettingFragment events() {
		info.getView().findViewById(R.id.router_event_layout).performClick();
		SetupHost.idle();
		return (RouterEventSettingFragment) host.activity.getFragmentManager().findFragmentByTag("RouterEventSettingFragment");
	}

	/** The e-mail page, opened from the event page. */
	EmailSettingFragment mail(RouterEventSettingFragment events) {
		events.getView().findViewById(R.id.email_layout).performClick();
		SetupHost.idle();
		return (EmailSettingFragment) host.activity.getFragmentManager().findFragmentByTag("RouterEmailSettingFragment");
	}

	/** On the event page's e-mail page an address and password are saved, the page opened again asks the router for a test mail and shows that it went out, and the router keeps the saved settings; a reply after the page was left is dropped. */
	@Test
	public void emailTestIsSent() throws Exception {
		RouterEventSettingFragment events = events();
		EmailSettingFragment mail = mail(events);
		((EditText) mail.getView().findViewById(R.id.email_address_inputbox)).setText("ann@gmail.com");
		((EditText) mail.getView().findViewById(R.id.email_password_inputbox)).setText("mailpw");
		mail.leftButton2.performClick();
		SetupHost.idle();
		mail = mail(events);
		assertTrue(mail.testButton.isEnabled());
		mail.testButton.performClick();
		assertTrue(SetupHost.waitFor(() -> SetupHost.dialogShows(host.activity.getString(R.string.testSuccess))));
		// the router's e-mail form (get_Email.asp) holds the saved settings: to the account's address, from and as the saved address, with its password
		String[] form = routers.router.pages.get("get_Email.asp");
		assertEquals(host.account.email, form[5]);
		assertEquals("ann@gmail.com", form[7]);
		assertEquals("ann@gmail.com", form[10]);
		assertEquals("mailpw", form[11]);
		// asked again and left before the reply: the late reply finds the page gone and is dropped
		SetupHost.tapInDialog(host.activity.getString(R.string.doneSet));
		routers.router.forms.remove("form_emailsetting");
		Thread.sleep(600); // a second tap within 500 ms is dropped
		mail.testButton.performClick();
		host.activity.onBackPressed();
		SetupHost.idle();
		assertTrue(mail.getActivity() == null);
		assertTrue(SetupHost.waitFor(() -> routers.router.forms.containsKey("form_emailsetting")));
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			SetupHost.idle();
		}
	}

	/** A mail account of another provider (Other) is saved; the page opened again shows it, and its test mail gives the router that server, port and security choice. */
	@Test
	public void otherMailProviderIsKept() throws Exception {
		RouterEventSettingFragment events = events();
		EmailSettingFragment mail = mail(events);
		mail.getView().findViewById(R.id.email_name_layout).performClick();
		SetupHost.idle();
		android.widget.ListView providers = (android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		providers.performItemClick(null, providers.getCount() - 1, 0);
		SetupHost.idle();
		((EditText) mail.getView().findViewById(R.id.email_address_inputbox)).setText("ann@example.org");
		((EditText) mail.getView().findViewById(R.id.email_smtp_server_inputbox)).setText("smtp.example.org");
		((EditText) mail.getView().findViewById(R.id.email_port_inputbox)).setText("587");
		((EditText) mail.getView().findViewById(R.id.email_username_inputbox)).setText("ann");
		((EditText) mail.getView().findViewById(R.id.email_password_inputbox)).setText("mailpw");
		((android.widget.CheckBox) mail.getView().findViewById(R.id.email_sercurity_select)).setChecked(true);
		mail.leftButton2.performClick();
		SetupHost.idle();
		mail = mail(events);
		assertTrue(mail.testButton.isEnabled());
		mail.testButton.performClick();
		assertTrue(SetupHost.waitFor(() -> SetupHost.dialogShows(host.activity.getString(R.string.testSuccess))));
		String[] form = routers.router.pages.get("get_Email.asp");
		assertEquals("smtp.example.org", form[8]);
		assertEquals("587", form[12]);
		assertEquals("true", form[13]);
	}

	/** The firmware-upgrade event switched on is applied to the router's log options. */
	@Test
	public void firmwareEventIsSwitchedOn() throws Exception {
		RouterEventSettingFragment events = events();
		events.getView().findViewById(R.id.new_firmware_switch).performClick();
		SetupHost.idle();
		// no mail account yet: the e-mail page opens over the event page
		assertTrue(host.activity.getFragmentManager().findFragmentByTag("RouterEmailSettingFragment") != null);
		host.activity.onBackPressed();
		SetupHost.idle();
		applyOnReturn();
		assertTrue(SetupHost.waitFor(() -> routers.router.forms.containsKey("form_solsalix_log_opt")));
		assertEquals("1", routers.router.forms.get("form_solsalix_log_opt").get("config.log_fwupgrade"));
	}
}
