package com.solsalix.unify.fragment.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.drarano.omna.R;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.setup2.RoomList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A device's room as its settings page's Location row opens the room page (DeviceLocationSettingFragment), from the start (the name: DeviceInfoCameraScreenTest). */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingScreenTest {
	CameraScreenHost host;

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	@Test
	public void roomIsAddedAndDeleted() throws Exception {
		host = CameraScreenHost.start("DCS-5020L");
		DeviceLocationSettingFragment page = host.open(host.settings(), R.id.LocationLayout, "DeviceLocationSetting");
		MainActivity activity = host.account.activity;
		page.locationList.findViewById(R.id.check_list_item_layout).performClick();
		PolicyScreenHost.idle();
		DeviceInfoSettingFragment add = (DeviceInfoSettingFragment) activity.getFragmentManager().findFragmentByTag("DeviceInfoCommSetting");
		add.propertyText.setText("Attic");
		add.propertyText.requestFocus();
		org.robolectric.Shadows.shadowOf(activity).setCurrentFocus(add.propertyText);
		add.saveButton.performClick();
		PolicyScreenHost.waitFor("room added", () -> host.account.acct.locations.toString().contains("Attic"));
		PolicyScreenHost.waitFor("list shown", () -> activity.getFragmentManager().findFragmentByTag("DeviceInfoCommSetting") == null);
		assertTrue(RoomList.getRooms(activity).contains("Attic"));
		page.editButton.performClick();
		ListView list = page.locationList;
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		View attic = list.getChildAt(RoomList.getRooms(activity).indexOf("Attic"));
		attic.findViewById(R.id.accessList_edit_layout).performClick();
		attic.findViewById(R.id.accessList_delete_Btn).performClick();
		PolicyScreenHost.waitFor("room deleted", () -> !RoomList.getRooms(activity).contains("Attic"));
		assertEquals(false, host.account.acct.locations.toString().contains("Attic"));
	}
}
