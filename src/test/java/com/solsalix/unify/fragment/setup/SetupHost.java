package com.solsalix.unify.fragment.setup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.drarano.framework.dcp.DcpReceiver;
import com.drarano.framework.dcp.DcpSender;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.util.DeviceUtil;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.service.FWService;
import com.solsalix.unify.service.GetEventService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import stubs.cloud.CloudStandIn;
import stubs.dcp.DcpDeviceStandIn;

/** The main screen as the app reaches it after sign-in: cloud helper in the store, device config loaded. */
public final class SetupHost {
	public final CloudStandIn cloud;
	public final CloudStandIn.Account account;
	public final OpenApiHelper api;
	public MainActivity activity;

	public SetupHost() throws Exception {
		cloud = new CloudStandIn().start();
		System.setProperty(OpenApiHelper.BASE_URL_SETTING, cloud.url());
		account = cloud.addAccount("ann@example.com", "secret1", true);
		api = new OpenApiHelper(RuntimeEnvironment.getApplication(), OpenApiHelper.AppType.UNIFY);
		final List<Object> replies = new ArrayList<Object>();
		api.addListener((id, obj) -> replies.add(obj));
		api.getUserTokenByPassword("api.auto.vendor.example", "ann@example.com", "secret1", 1019);
		waitFor(() -> !replies.isEmpty());
		// a fresh app process: nothing kept from an earlier test
		for (String key : new String[] {"DeviceList", "DeviceInfoFragment", "id_wizard_data", "id_qrcode_info", "id_discover_device", "id_pincode", "id_zwave_retry"})
			MpnrspManager.getInstance().put(key, null);
		ADProtocolManager.destroy();
		MpnrspManager.getInstance().put("OpenApiCtrl", api);
		LiteConfig.getInstance().loadConfig(DeviceUtil.readAsset("cfg_devices.json", RuntimeEnvironment.getApplication()));
	}

	public MainActivity start() {
		bindLikeAndroid(GetEventService.class);
		bindLikeAndroid(FWService.class);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	/** The side menu's Add device, tapped as the user does: the wizard's entry screen goes on to the model list. */
	public SelectModelFragment addDevice() throws Exception {
		activity.findViewById(com.drarano.omna.R.id.layoutAddDevice).performClick();
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("SelectModel") != null);
		return (SelectModelFragment) activity.getFragmentManager().findFragmentByTag("SelectModel");
	}

	/** On the model list (opened from the side menu when not yet): the category's button on the slider, the model scrolled to the centre row, then Next. */
	public void pick(String category, String model) throws Exception {
		SelectModelFragment select = (SelectModelFragment) activity.getFragmentManager().findFragmentByTag("SelectModel");
		if (select == null)
			select = addDevice();
		if (!"Camera".equals(category))
			select.updateSelectedType("Gateway".equals(category) ? 101 : "Sensor".equals(category) ? 102 : 103);
		idle();
		int row = 0;
		while (!model.equals(select.modelItems.get(row).get("text"))) row++;
		select.modelList.setSelection(row - 2);
		idle();
		Thread.sleep(600); // a second tap within 500 ms is dropped
		select.nextButton.performClick();
		idle();
	}

	/** The entry screen's Yes starts the scanner; its result comes back as Android hands it over. */
	public void scan(String contents) throws Exception {
		addDevice();
		Thread.sleep(600); // the buttons drop a second tap within 500 ms of the automatic No
		((QrcodeRemindingFragment) activity.getFragmentManager().findFragmentByTag("QrcodeReminding")).yesButton.performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
		idle();
	}

	/** Taps a button of a wizard screen on top. */
	public void tap(String screen, int button) {
		activity.getFragmentManager().findFragmentByTag(screen).getView().findViewById(button).performClick();
		idle();
	}

	/** Android hands a bound service's binder to the activity; Robolectric needs it named. */
	static void bindLikeAndroid(Class<? extends Service> c) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
		IBinder binder = Robolectric.buildService(c, intent).create().get().onBind(intent);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
	}

	/** A camera answering DCP on loopback, where the app's DCP sender and receiver are pointed. */
	public static DcpDeviceStandIn dcpCamera(String model) throws Exception {
		// the app's DCP receiver, once started, keeps its port for the rest of the process
		if (DcpReceiver.port == 5978) {
			DatagramSocket probe = new DatagramSocket(0);
			DcpReceiver.port = probe.getLocalPort();
			probe.close();
		}
		DcpDeviceStandIn camera = new DcpDeviceStandIn(DcpReceiver.port);
		camera.model = model;
		camera.start();
		DcpSender.address = "127.0.0.1";
		DcpSender.port = camera.port();
		return camera;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The profile's photo taken with the phone's camera: the camera app writes it through the app's file provider, and the profile takes it as the device's icon. */
	static void takePhoto(android.app.Activity activity, DeviceProfileFragment profile) throws Exception {
		shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// As on a phone, the public picture folder lies in external storage (Robolectric keeps it apart).
		org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
		// FileProvider keeps the storage roots of its first use for the process: an earlier test's folders.
		org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
		profile.devicePhoto.performClick();
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent capture = shadowOf(activity).getNextStartedActivity();
		org.junit.Assert.assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		android.net.Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		org.junit.Assert.assertEquals(activity.getPackageName() + ".fileprovider", output.getAuthority());
		try (java.io.OutputStream out = activity.getContentResolver().openOutputStream(output)) {
			android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity).receiveResult(capture, android.app.Activity.RESULT_OK, null);
		org.junit.Assert.assertTrue(waitFor(() -> profile.photoFile != null && profile.photoFile.length() > 0));
	}

	public interface Condition {
		boolean met() throws Exception;
	}

	/** Idles the main looper until the condition holds (background threads talk to the stand-ins), for up to 30 s of real time. */
	public static boolean waitFor(Condition c) throws Exception {
		for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end; Thread.sleep(50)) {
			idle();
			if (c.met()) return true;
		}
		return false;
	}

	public Fragment open(Fragment f, String tag) {
		activity.switchFragment(f, tag);
		idle();
		return f;
	}

	/** True when a dialog on screen shows this text, as the user would read it. */
	public static boolean dialogShows(String text) {
		return dialogView(text) != null;
	}

	/** Taps the control of a dialog on screen that shows this text. */
	public static void tapInDialog(String text) {
		dialogView(text).performClick();
		idle();
	}

	static android.view.View dialogView(String text) {
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			android.view.View v = d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
			if (v != null) return v;
		}
		return null;
	}

	public static android.view.View find(android.view.View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	/** Pushes a screen the way the wizard's screens push the next one. */
	public Fragment add(Fragment f, String tag) {
		activity.addFragment(f, tag, 0, 0, 0, 0);
		idle();
		return f;
	}

	public void stop() {
		cloud.stop();
		// the Wi-Fi list the app keeps for its process, so a list one camera reported is not shown for the next test's camera
		com.drarano.framework.camera.control.ConnectionManager.getInstance().networks = null;
		// the shipped catalogue again, for whatever runs next in this process
		LiteConfig.getInstance().loadConfig(DeviceUtil.readAsset("cfg_devices.json", RuntimeEnvironment.getApplication()));
	}
}
