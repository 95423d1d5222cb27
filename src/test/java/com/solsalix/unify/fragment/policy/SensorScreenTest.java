package com.solsalix.unify.fragment.policy;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.omna.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A hub's sensors (SensorManagementFragment, as DeviceInfoFragment opens it) and a sensor's page (SensorEditFragment). */
@RunWith(RobolectricTestRunner.class)
public class SensorScreenTest {
	static final String MODULES = "{\"Modules\":[{\"uid\":2,\"idx\":1,\"type\":3,\"name\":\"Door\",\"photo_index\":\"\",\"room_type\":\"Hall\"}]}";
	PolicyScreenHost host;
	JSONObject record;

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
		record = host.cloud.addDevice(host.acct, new JSONObject().put("did", "3001").put("deviceId", "3001").put("solsalixNo", "3001").put("model", "DCH-G020")
				.put("userName", "DCH-G020").put("mac", "b0c5540a3001").put("nickname", "Hub").put("enabled", true).put("title", MODULES)
				.put("groups", new JSONArray().put(new JSONObject().put("order", 1).put("name", "DCH-G020")).put(new JSONObject().put("order", 2).put("name", "DCH-S100"))));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void sensorIsListedAndRenamed() throws Exception {
		// the hub's record as the home loads it
		host.start();
		PolicyScreenHost.waitFor("devices loaded", () -> !((List<?>) host.activity.store.get("DeviceInfoFragment")).isEmpty());
		SensorManagementFragment list = new SensorManagementFragment();
		list.device = (SyncRequest) ((List<?>) host.activity.store.get("DeviceInfoFragment")).get(0);
		host.open(list, "SensorManagementFragment");
		ListView rows = (ListView) list.getView().findViewById(R.id.lvSensorManagement);
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 2000);
		assertEquals(1, rows.getCount());
		View row = rows.getChildAt(0);
		rows.performItemClick(row, 0, 0);
		PolicyScreenHost.settle();
		SensorEditFragment edit = (SensorEditFragment) host.activity.getFragmentManager().findFragmentByTag("SensorEditFragment");
		assertEquals("Door", edit.nameEdit.getText().toString());
		assertEquals("Hall", ((TextView) edit.getView().findViewById(R.id.txtLocation)).getText().toString());
		edit.nameEdit.setText("Front door");
		edit.onRightClick();
		PolicyScreenHost.waitFor("saved", () -> record.optString("title").contains("Front door"));
		assertEquals(1, new JSONObject(record.getString("title")).getJSONArray("Modules").length());
	}
}
