package com.solsalix.unify.fragment.camLiveView.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.camLiveView.liveview.CamLiveViewFragment;
import com.solsalix.unify.service.FWService;
import com.solsalix.unify.service.GetEventService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.camera.CameraStandIn;

/** The SD-card settings page that the playback page's settings entry opens: action when full, format. */
@RunWith(RobolectricTestRunner.class)
public class SdCardSettingScreenTest {
	CameraStandIn camera;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		camera = new CameraStandIn("secret").start();
		OpenApiHelper api = new OpenApiHelper(RuntimeEnvironment.getApplication(), OpenApiHelper.AppType.UNIFY);
		api.userAccount = new RouteInfo();
		MpnrspManager.getInstance().put("OpenApiCtrl", api);
		bind(GetEventService.class);
		bind(FWService.class);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	@After
	public void tearDown() {
		camera.stop();
	}

	void bind(Class<? extends Service> type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		Service service = Robolectric.buildService(type, intent).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(intent));
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (long deadline = System.nanoTime() + 30_000_000_000L; System.nanoTime() < deadline && !done.call();) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
		assertTrue(done.call());
	}

	GlobalState cameraRecord() {
		DeviceInfo d = new DeviceInfo();
		d.mac = "001122334455";
		d.localMode = true;
		d.localHost = "127.0.0.1";
		d.localPort = camera.port();
		d.streamPort = camera.httpsPort();
		d.localStreamPort = camera.httpsPort();
		d.status = DeviceSpec.CameraStatus.DIRECT;
		d.cameraStatus = DeviceSpec.CameraStatus.DIRECT;
		d.defaultSettings = d.new CameraSettings();
		d.settings = d.new CameraSettings();
		d.password = "secret";
		d.token = "secret";
		d.localSettings = d.new CameraSettings();
		d.localSettings.userName = "admin";
		d.localSettings.password = "secret";
		d.localSettings.host = "127.0.0.1";
		d.localSettings.port = camera.port();
		d.remoteSettings = d.localSettings;
		GlobalState state = new GlobalState();
		state.currentDevice = d;
		state.connection = (OpenApiHelper) MpnrspManager.getInstance().get("OpenApiCtrl");
		return state;
	}

	/** live view, its playback page once the card is read, then the playback page's settings entry */
	ListView openSettings() throws Exception {
		CamLiveViewFragment live = new CamLiveViewFragment(cameraRecord());
		activity.addFragment(live, "CamLiveview", 0, 0, 0, 0);
		idle();
		PlaybackMainFragment f = new PlaybackMainFragment();
		live.switchFragment(f, "PlaybackMainpage");
		idle();
		await(() -> f.listView.getAdapter() != null && f.listView.getAdapter().getCount() == 1 && f.sdCardStatus.fullStatus == 1);
		f.getView().findViewById(R.id.camera_playback_settings).performClick();
		idle();
		Fragment page = activity.getFragmentManager().findFragmentByTag("PlaybackSetting");
		return (ListView) page.getView().findViewById(com.drarano.framework.resources.ResourceIds.ViewIds.myListView);
	}

	void tapRow(ListView list, int row) {
		list.getAdapter().getView(row, null, list).performClick();
		idle();
	}

	@Test
	public void stopWhenFullIsSetOnTheCamera() throws Exception {
		ListView rows = openSettings();
		tapRow(rows, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.playback_stop_recording_check).performClick();
		await(() -> "0".equals(camera.settings.get("/cgi/admin/recorder.cgi").get("recycle")));
	}

	@Test
	public void formatEmptiesTheCard() throws Exception {
		ListView rows = openSettings();
		tapRow(rows, 2);
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(CustomDialog.ID_FIRST).performClick();
		await(() -> camera.sdFiles.isEmpty());
		assertEquals("15000", camera.settings.get("/config/sdcard.cgi").get("free"));
	}
}
