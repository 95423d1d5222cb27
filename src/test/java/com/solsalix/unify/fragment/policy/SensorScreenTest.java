package com.solsalix.unify.fragment.policy;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.framework.scene.model.Group;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.omna.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A hub's sensors (SensorManagementFragment, as DeviceInfoFragment opens it) and a sensor's page (SensorEditFragment). */
@RunWith(RobolectricTestRunner.class)
public class SensorScreenTest {
	static final String MODULES = "{\"Modules\":[{\"uid\":2,\"idx\":1,\"type\":3,\"name\":\"Door\",\"photo_index\":\"\",\"room_type\":\"Hall\"}]}";
	PolicyScreenHost host;
	JSONObject record;
	SyncRequest hub = new SyncRequest();

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
		record = host.cloud.addDevice(host.acct, new JSONObject().put("did", "3001").put("deviceId", "3001").put("model", "DCH-G020")
				.put("nickname", "Hub").put("title", MODULES));
		hub.userId = hub.deviceId = "3001";
		hub.model = "DCH-G020";
		hub.nickname = "Hub";
		hub.title = MODULES;
		hub.groups = new ArrayList<Group>();
		for (int uid = 1; uid <= 2; uid++) {
			Group g = new Group();
			g.order = uid;
			g.name = uid == 1 ? "DCH-G020" : "DCH-S100";
			hub.groups.add(g);
		}
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void sensorIsListedAndRenamed() throws Exception {
		SensorManagementFragment list = new SensorManagementFragment();
		list.device = hub;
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
