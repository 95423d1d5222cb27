package com.solsalix.unify.fragment.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import com.drarano.omna.R;
import com.solsalix.unify.fragment.MpnrspManager;

import com.solsalix.unify.fragment.setup2.RoomList;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import ui.custom.view.circle.CircleLayout;
import ui.custom.view.circle.view.CircleView;

/** The device wheel in settings (DeviceFragment): the account's devices around the circle, a device's settings page and its photo. */
@RunWith(RobolectricTestRunner.class)
public class DeviceWheelScreenTest {
	/** The gallery: one picked image, its file path in the "_data" column. */
	public static class Gallery extends ContentProvider {
		public static File image;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {"_data"});
			c.addRow(new Object[] {image.getPath()});
			return c;
		}
		@Override public ParcelFileDescriptor openFile(Uri u, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		@Override public String getType(Uri u) { return "image/jpeg"; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	PolicyScreenHost host;
	JSONObject record;

	@Before
	public void setUp() throws Exception {
		host = new PolicyScreenHost();
		record = host.cloud.addDevice(host.acct, new JSONObject().put("did", "1001").put("solsalixNo", "1001").put("model", "DCS-5020L")
				.put("mac", "b0:c5:54:0a:1b:2c").put("name", "1001").put("userName", "DCS-5020L").put("nickname", "Hall camera")
				.put("groups", new JSONArray()).put("enabled", true).put("title", "{}"));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Opens the wheel, turns it to the device and opens its settings. */
	DeviceInfoFragment settings() throws Exception {
		MpnrspManager.getInstance().put("AccountData", null); // none from an earlier test: this account's comes from the home
		com.solsalix.unify.activity.MainActivity main = host.start();
		// the account record, once the home's control page has stored it
		PolicyScreenHost.waitFor("account", () -> MpnrspManager.getInstance().get("AccountData") != null);
		DeviceFragment screen = PolicyScreenHost.tapSettingsRow(main, R.id.setting_device_layout, "DeviceFragmentBubble");
		PolicyScreenHost.waitFor("wheel filled", () -> ((List<?>) ReflectionHelpers.getField(screen, "circleItems")).size() == 1);
		PolicyScreenHost.settle();
		PolicyScreenHost.finishAnimations(screen.getView());
		PolicyScreenHost.waitFor("wheel turned in", () -> screen.isAnimationFinished());
		CircleLayout wheel = ReflectionHelpers.getField(screen, "circleLayout");
		ReflectionHelpers.callInstanceMethod(screen, "onItemSelected",
				ClassParameter.from(CircleView.class, wheel.getChildByIndex(0)), ClassParameter.from(String.class, ""));
		assertEquals("Hall camera", ((TextView) screen.getView().findViewById(R.id.view_device_shortName_txtV)).getText().toString());
		screen.getView().findViewById(R.id.layoutSetting).performClick();
		PolicyScreenHost.idle();
		return (DeviceInfoFragment) host.activity.getFragmentManager().findFragmentByTag("DeviceInfoFragment");
	}

	@Test
	public void wheelShowsTheDeviceAndOpensItsSettings() throws Exception {
		DeviceInfoFragment info = settings();
		assertEquals("1001", ((TextView) info.getView().findViewById(R.id.DeviceIdTextView)).getText().toString());
	}

	/** A room chosen from the settings page, then a photo: the device's settings keep both. */
	@Test
	public void roomAndPhotoAreKeptTogether() throws Exception {
		Gallery.image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(Gallery.image)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Robolectric.setupContentProvider(Gallery.class, "media");
		DeviceInfoFragment info = settings();
		info.getView().findViewById(R.id.LocationLayout).performClick();
		PolicyScreenHost.idle();
		DeviceLocationSettingFragment rooms = (DeviceLocationSettingFragment) host.activity.getFragmentManager().findFragmentByTag("DeviceLocationSetting");
		String kitchen = host.activity.getString(R.string.item_kitchen);
		int row = RoomList.getRooms(host.activity).indexOf(kitchen);
		rooms.locationList.performItemClick(null, row, row);
		PolicyScreenHost.waitFor("room saved and the page closed", () -> record.optString("title").contains(kitchen)
				&& host.activity.getFragmentManager().findFragmentByTag("DeviceLocationSetting") == null);
		info.onActivityResult(101, -1, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		PolicyScreenHost.waitFor("photo_index saved", () -> record.optString("title").contains("photo_index") && host.acct.photos.size() == 1);
		assertEquals(kitchen, new JSONObject(record.optString("title")).optString("room_type"));
	}

	@Test
	public void pickedPhotoIsUploadedAndShown() throws Exception {
		Gallery.image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(Gallery.image)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Robolectric.setupContentProvider(Gallery.class, "media");
		DeviceInfoFragment info = settings();
		info.onActivityResult(101, -1, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		PolicyScreenHost.waitFor("uploaded", () -> host.acct.photos.size() == 1);
		assertEquals("1001", host.acct.photos.values().iterator().next().optString("channel"));
		// the new photo's id is saved in the device's settings (photo_index)
		String id = host.acct.photos.keySet().iterator().next();
		PolicyScreenHost.waitFor("photo_index saved", () -> record.optString("title").contains("\"photo_index\":\"" + id + "\""));
		PolicyScreenHost.waitFor("shown", () -> ReflectionHelpers.<Boolean>getField(info, "hasPhoto"));
	}
}
