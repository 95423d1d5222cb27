package com.solsalix.unify.fragment.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import com.solsalix.unify.fragment.policy.DeviceWheelScreenTest;
import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.widget.TextView;

import com.drarano.omna.R;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.setup2.RoomList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.time.Duration;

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
	}

	void idle() {
		SetupHost.idle();
	}

	@After
	public void tearDown() {
		System.clearProperty("omna.da.port");
		gateway.stop();
		host.stop();
	}

	/** Power-on's Next leads to connecting, which browses mDNS; the gateway answers as a device on the LAN does. */
	private void gatewayAnswers() throws Exception {
		Thread.sleep(600); // a second tap within 500 ms is dropped
		host.tap("PowerOn", R.id.btnNext);
		NsdManager nsd = (NsdManager) activity.getSystemService(Context.NSD_SERVICE);
		NsdServiceInfo service = new NsdServiceInfo();
		service.setServiceName("DCH-G020-1B50");
		service.setServiceType(ADProtocolManager.MDNS_SERVICE_TYPE);
		shadowOf(nsd).getDiscoveryListeners(ADProtocolManager.MDNS_SERVICE_TYPE).get(0).onServiceFound(service);
		service.setHost(InetAddress.getByName("127.0.0.1"));
		service.setAttribute("id", "b0c5540a1b50");
		service.setAttribute("token", "gw-token-1");
		shadowOf(nsd).getResolveListeners(service).get(0).onServiceResolved(service);
	}

	/** A gateway's QR code: connecting finds it over mDNS and signs in to its wss session with the QR PIN, then the profile page follows. */
	DeviceProfileFragment profile() throws Exception {
		host.scan("dch-g020,A1,x,b0c5540a1b50,y,654321");
		gatewayAnswers();
		assertTrue(SetupHost.waitFor(() -> activity.getFragmentManager().findFragmentByTag("DeviceProfile") != null));
		return (DeviceProfileFragment) activity.getFragmentManager().findFragmentByTag("DeviceProfile");
	}

	/** The profile's name and Next bind the gateway (time zone set there) and name it. */
	@Test
	public void gatewayFoundOverMdnsIsSignedInBoundAndNamed() throws Exception {
		DeviceProfileFragment profile = profile();
		// the gateway as its maker registered it with the cloud, under its token
		host.cloud.registered.put("gw-token-1", new JSONObject().put("model", "DCH-G020").put("name", "gw-token-1").put("userName", "DCH-G020"));
		profile.deviceNameInput.setText("Hub");
		Thread.sleep(600);
		profile.nextButton.performClick();
		SetupHost.idle();
		// the bind follows 3 s after the time zone is set; the looper's clock is moved on
		assertTrue(SetupHost.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return host.account.devices.size() == 1 && "Hub".equals(host.account.devices.values().iterator().next().optString("nickname"));
		}));
		assertEquals("b0c5540a1b50", host.account.devices.values().iterator().next().optString("mac"));
		assertTrue(gateway.settings.containsKey(272));
	}

	/** A gateway picked on the model list: the one found over mDNS is listed on the PIN page by its name and id, chosen for the PIN. */
	@Test
	public void gatewayFoundOverMdnsIsListedForItsPin() throws Exception {
		host.pick("Gateway", "DCH-G020");
		gatewayAnswers();
		assertTrue(SetupHost.waitFor(() -> activity.getFragmentManager().findFragmentByTag("EnterPincode") != null));
		AddEnterPincodeFragment pin = (AddEnterPincodeFragment) activity.getFragmentManager().findFragmentByTag("EnterPincode");
		assertEquals(1, pin.listView.getAdapter().getCount());
		TextView row = pin.listView.getAdapter().getView(0, null, pin.listView).findViewById(R.id.txtDeviceName);
		assertEquals("DCH-G020-1B50 (b0c5540a1b50)", row.getText().toString());
	}

	/** The profile's room page as its row opens it. */
	private AddLocationFragment rooms() throws Exception {
		Thread.sleep(600); // a second tap within 500 ms is dropped
		host.tap("DeviceProfile", R.id.layoutLocation);
		return (AddLocationFragment) activity.getFragmentManager().findFragmentByTag("LocationSetting");
	}

	/** The room page's add row: the name typed and saved on the cloud, then back on the room page. */
	private void addRoom(AddLocationFragment page, String room) throws Exception {
		android.widget.ListAdapter rows = page.locationListView.getAdapter();
		rows.getView(rows.getCount() - 1, null, page.locationListView).performClick();
		idle();
		com.solsalix.unify.fragment.policy.DeviceInfoSettingFragment add = (com.solsalix.unify.fragment.policy.DeviceInfoSettingFragment) activity.getFragmentManager().findFragmentByTag("DeviceInfoCommSetting");
		android.widget.EditText name = add.getView().findViewById(R.id.PropertyText);
		// the field typed in has the focus (Robolectric's activity reports only the focus it is given)
		name.requestFocus();
		shadowOf(activity).setCurrentFocus(name);
		name.setText(room);
		add.getView().findViewById(R.id.action_bar_save).performClick();
		assertTrue(SetupHost.waitFor(() -> activity.getFragmentManager().findFragmentByTag("DeviceInfoCommSetting") == null));
	}

	/** Edit on the room page, the room's row opened and its delete button, then the cloud's answer. */
	private void deleteRoom(AddLocationFragment page, String room) throws Exception {
		page.getView().findViewById(R.id.btnEdit).performClick();
		idle();
		android.view.View row = page.locationListView.getAdapter().getView(RoomList.getRooms(activity).indexOf(room), null, page.locationListView);
		row.findViewById(R.id.accessList_edit_layout).performClick();
		row.findViewById(R.id.accessList_delete_Btn).performClick();
		assertTrue(SetupHost.waitFor(() -> !RoomList.getRooms(activity).contains(room)));
		page.getView().findViewById(R.id.btnEdit).performClick();
		idle();
	}

	/** A room deleted on an earlier visit to the room page and added back stays when another room is deleted on a later visit. */
	@Test
	public void roomAddedBackStaysWhenAnotherIsDeletedLater() throws Exception {
		profile();
		AddLocationFragment first = rooms();
		addRoom(first, "Office");
		addRoom(first, "Patio");
		deleteRoom(first, "Office");
		shadowOf(first.locationListView).performItemClick(RoomList.getRooms(activity).indexOf(activity.getString(R.string.item_garage)));
		idle();
		AddLocationFragment second = rooms();
		addRoom(second, "Office");
		deleteRoom(second, "Patio");
		assertTrue(RoomList.getRooms(activity).contains("Office"));
		assertEquals("[\"Office\"]", host.account.locations.toString());
	}

	/** The profile screen refuses an empty name; a photo picked from the album becomes the device's icon; the typed name and the photo go on to the binding screen. */
	@Test
	public void profileNameAndPhotoAreHandedToBinding() throws Exception {
		DeviceProfileFragment profile = profile();
		profile.nextButton.performClick();
		idle();
		assertTrue(SetupHost.dialogShows(activity.getString(R.string.pop_msg_set_device_name)));
		SetupHost.tapInDialog(activity.getString(R.string.pop_btn_ok));
		// the album: one picked image
		DeviceWheelScreenTest.Gallery.image = new File(activity.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(DeviceWheelScreenTest.Gallery.image)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Robolectric.setupContentProvider(DeviceWheelScreenTest.Gallery.class, "media");
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		profile.devicePhoto.performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Album
		idle();
		assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		profile.onActivityResult(profile.requestAlbum, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertTrue(SetupHost.waitFor(() -> profile.photoFile != null && profile.photoFile.length() > 0));
		profile.deviceNameInput.setText("Porch");
		Thread.sleep(600);
		profile.nextButton.performClick();
		idle();
		BindingFragment binding = (BindingFragment) activity.getFragmentManager().findFragmentByTag("Binding");
		assertEquals("Porch", binding.versionName);
		assertEquals(profile.photoFile, binding.firmwareFile);
	}
}
