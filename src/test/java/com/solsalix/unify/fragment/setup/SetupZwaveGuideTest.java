package com.solsalix.unify.fragment.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drarano.framework.scene.model.SyncRequest;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.MpnrspManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupZwaveGuideTest {
	SetupHost host;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		host = new SetupHost();
		host.cloud.addDevice(host.account, new JSONObject().put("did", "2001").put("model", "DSP-W100").put("mac", "b0:c5:54:0a:1b:01")
				.put("name", "2001").put("enabled", true));
		host.cloud.addDevice(host.account, new JSONObject().put("did", "5001").put("model", "DCH-G020").put("mac", "b0:c5:54:0a:1b:50")
				.put("name", "5001").put("enabled", true).put("subtitle", "wss://127.0.0.1:8080/SwitchCamera").put("description", "gwpass"));
		activity = host.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** A sensor goes through the Z-Wave guide, which looks up the account's gateway in the cloud before its power-on page. */
	@Test
	public void zwaveGuideFindsTheAccountsGateway() throws Exception {
		host.open(new QrcodeRemindingFragment(), "QrcodeReminding");
		final SelectModelFragment select = (SelectModelFragment) activity.getFragmentManager().findFragmentByTag("SelectModel");
		select.updateSelectedType(102); // the sensor item of the type slider
		int row = 0;
		while (!"DCH-S100".equals(select.modelItems.get(row).get("text"))) row++;
		select.modelList.setSelection(row - 2);
		SetupHost.idle();
		Thread.sleep(600);
		select.nextButton.performClick();
		assertTrue(SetupHost.waitFor(() -> activity.getFragmentManager().findFragmentByTag("PowerOnZwave") != null));
		SyncRequest gateway = (SyncRequest) MpnrspManager.getInstance().get("id_gateway_info");
		assertNotNull(gateway);
		assertEquals("5001", gateway.did);
		assertEquals("wss://127.0.0.1:8080/SwitchCamera", gateway.subtitle);
		assertEquals("gwpass", gateway.description);
	}
}
