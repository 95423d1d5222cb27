package com.solsalix.unify.fragment.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;




import com.drarano.omna.R;
import com.drarano.solsalix.device.DeviceManager;
import com.google.zxing.client.android.CaptureActivity;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.setup2.QrCodeInfo;
import com.solsalix.unify.fragment.setup2.SetupConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class SetupWizardScreensTest {
	SetupHost host;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		host = new SetupHost();
		activity = host.start();
	}

	@After
	public void tearDown() {
		// the entry screen sets the one DeviceManager's reconnect flag while it lives; it is never destroyed here
		DeviceManager.getInstance(activity).autoReconnect = false;
		host.stop();
	}

	void idle() {
		SetupHost.idle();
	}

	Fragment open(Fragment f, String tag) {
		return host.open(f, tag);
	}

	/** Side menu Add device, Yes starts the scanner; its result names a supported camera and the power-on guide follows. */
	@Test
	public void qrScanResultIsParsedIntoTheWizard() throws Exception {
		host.addDevice();
		Thread.sleep(600); // the buttons drop a second tap within 500 ms of the automatic No
		((QrcodeRemindingFragment) activity.getFragmentManager().findFragmentByTag("QrcodeReminding")).yesButton.performClick();
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "dcs-940l,A1,x,b0c5540a1b2c,y,123456"));
		idle();
		assertNotNull(activity.getFragmentManager().findFragmentByTag("PowerOn"));
		QrCodeInfo info = (QrCodeInfo) MpnrspManager.getInstance().get("id_qrcode_info");
		assertEquals("DCS-940L", info.model);
		assertEquals("123456", MpnrspManager.getInstance().get("id_pincode"));
		SetupConfig wizard = (SetupConfig) MpnrspManager.getInstance().get("id_wizard_data");
		assertEquals("DCS-940L", wizard.selectedMode);
		assertEquals("Camera", wizard.setupName);
	}

	/** A sensor's QR code on an account without a gateway: the spinner goes with the no-hub popup; after OK a camera's code on the same screen is set up as a camera, not as a Z-Wave device. */
	@Test
	public void cameraScannedAfterANoHubSensorIsNotZwave() throws Exception {
		host.scan("dch-s100,A1,x,b0c5540a1b01,y,123456");
		QrcodeRemindingFragment entry = (QrcodeRemindingFragment) activity.getFragmentManager().findFragmentByTag("QrcodeReminding");
		assertTrue(SetupHost.waitFor(() -> SetupHost.dialogShows(activity.getString(R.string.pop_title_no_hub))));
		assertFalse(entry.isProgressShowing());
		SetupHost.tapInDialog(activity.getString(R.string.pop_btn_ok));
		Thread.sleep(600);
		entry.yesButton.performClick();
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "dcs-942l,A1,x,001122334455,y,123456"));
		idle();
		assertNotNull(activity.getFragmentManager().findFragmentByTag("PowerOn"));
		assertEquals("", ((SetupConfig) MpnrspManager.getInstance().get("id_wizard_data")).label);
	}

	/** A gateway's QR code leads to its power-on guide, whose Next looks for the gateway (not for a camera's access point). */
	@Test
	public void gatewayQrGoesToGatewayDiscovery() throws Exception {
		host.scan("dch-g020,A1,x,b0c5540a1b50,y,654321");
		assertEquals("Gateway", ((SetupConfig) MpnrspManager.getInstance().get("id_wizard_data")).setupName);
		Thread.sleep(600);
		host.tap("PowerOn", R.id.btnNext);
		assertNotNull(activity.getFragmentManager().findFragmentByTag("DeviceConnecting"));
		assertNull(activity.getFragmentManager().findFragmentByTag("SelectWiFi"));
		assertEquals(SetupConfig.gatewayMode, ((SetupConfig) MpnrspManager.getInstance().get("id_wizard_data")).label);
	}

	/** The model list shows and stays; the centred camera model and Next open its power-on guide. */
	@Test
	public void pickedModelOpensItsPowerOnGuide() throws Exception {
		host.addDevice();
		assertNull(activity.getFragmentManager().findFragmentByTag("PowerOn"));
		host.pick("Camera", "DCS-942L");
		assertNotNull(activity.getFragmentManager().findFragmentByTag("PowerOn"));
		SetupConfig wizard = (SetupConfig) MpnrspManager.getInstance().get("id_wizard_data");
		assertEquals("DCS-942L", wizard.selectedMode);
		assertNotNull(wizard.selectedEntry);
	}

	/** A model with two hardware versions (the config's DCS-5222L, A1 and B1) asks for the version; the chosen one leads to its power-on guide. */
	@Test
	public void hardwareVersionIsPickedForATwoVersionModel() throws Exception {
		host.pick("Camera", "DCS-5222L");
		assertNull(activity.getFragmentManager().findFragmentByTag("PowerOn"));
		SelectHwVersionFragment versions = (SelectHwVersionFragment) activity.getFragmentManager().findFragmentByTag("SelectHwVersion");
		shadowOf(versions.listView).performItemClick(versions.items.indexOf("B1"));
		idle();
		assertNotNull(activity.getFragmentManager().findFragmentByTag("PowerOn"));
		SetupConfig wizard = (SetupConfig) MpnrspManager.getInstance().get("id_wizard_data");
		assertEquals("B1", wizard.selectedHardware);
		assertEquals("B1", wizard.selectedEntry.hardwareName);
	}
}
