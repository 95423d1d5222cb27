package com.solsalix.unify.fragment.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.setup2.RoomList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A device's name and room as DeviceInfoFragment opens their pages (DeviceInfoSettingFragment, DeviceLocationSettingFragment). */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingScreenTest {
	PolicyScreenHost host;
	JSONObject record;
	SyncRequest device = new SyncRequest();

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
		record = host.cloud.addDevice(host.acct, new JSONObject().put("did", "1001").put("nickname", "Camera").put("title", ""));
		device.userId = "1001";
		device.nickname = "Camera";
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void renameIsSavedOnBack() throws Exception {
		DeviceInfoSettingFragment page = new DeviceInfoSettingFragment();
		page.bind(device, DeviceInfoSettingFragment.PropertyType.DeviceName);
		host.open(page, "DeviceInfoCommSetting");
		page.propertyText.setText("Hall camera");
		page.handleBackPressed();
		PolicyScreenHost.waitFor("renamed", () -> "Hall camera".equals(record.optString("nickname")));
	}

	DeviceLocationSettingFragment rooms() throws Exception {
		DeviceLocationSettingFragment page = new DeviceLocationSettingFragment();
		page.deviceData = device;
		host.open(page, "DeviceLocationSetting");
		return page;
	}

	@Test
	public void roomIsAddedAndDeleted() throws Exception {
		DeviceLocationSettingFragment page = rooms();
		page.locationList.findViewById(R.id.check_list_item_layout).performClick();
		PolicyScreenHost.idle();
		DeviceInfoSettingFragment add = (DeviceInfoSettingFragment) host.activity.getFragmentManager().findFragmentByTag("DeviceInfoCommSetting");
		add.propertyText.setText("Attic");
		add.propertyText.requestFocus();
		org.robolectric.Shadows.shadowOf(host.activity).setCurrentFocus(add.propertyText);
		add.saveButton.performClick();
		PolicyScreenHost.waitFor("room added", () -> host.acct.locations.toString().contains("Attic"));
		PolicyScreenHost.waitFor("list shown", () -> host.activity.getFragmentManager().findFragmentByTag("DeviceInfoCommSetting") == null);
		assertTrue(RoomList.getRooms(host.activity).contains("Attic"));
		page.editButton.performClick();
		ListView list = page.locationList;
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		View attic = list.getChildAt(RoomList.getRooms(host.activity).indexOf("Attic"));
		attic.findViewById(R.id.accessList_edit_layout).performClick();
		attic.findViewById(R.id.accessList_delete_Btn).performClick();
		PolicyScreenHost.waitFor("room deleted", () -> !RoomList.getRooms(host.activity).contains("Attic"));
		assertEquals(false, host.acct.locations.toString().contains("Attic"));
	}
}
