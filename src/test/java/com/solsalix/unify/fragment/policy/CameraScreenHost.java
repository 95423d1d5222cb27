package com.solsalix.unify.fragment.policy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;

import com.drarano.connection.HandlerRegistry;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.profile.CameraType;
import com.drarano.solsalix.core.DeviceInfo;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.fragment.MpnrspManager;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import stubs.camera.CameraStandIn;

/** Hosts one camera settings screen as the app's activities do (MpnrspManager store, BaseDialogActivity dialogs). */
public class CameraScreenHost extends BaseDialogActivity {
	static Fragment next;

	@Override
	protected Fragment createRootFragment() { return next; }
	@Override
	protected Object createStore() { return MpnrspManager.getInstance(); }
	@Override
	public void registerResultListener(ActivityResultListener listener) { }
	@Override
	public void unregisterResultListener(ActivityResultListener listener) { }
	@Override
	public void dispatchResult(Object resultObj) { }
	@Override
	public void putValue(String key, Object value) { store.put(key, value); }

	public static CameraScreenHost show(Fragment screen) {
		next = screen;
		return Robolectric.buildActivity(CameraScreenHost.class).setup().get();
	}

	/** The device record and controller as DeviceInfoFragment.connectCamera builds them for the camera at the stand-in. */
	public static DeviceInfo camera(CameraStandIn standIn, CameraType type) {
		DeviceInfo device = new DeviceInfo();
		device.solsalixNo = "1001";
		device.mac = "00:11:22:33:44:55";
		device.cameraType = type;
		device.ipAddress = "127.0.0.1";
		ConnectionConfig config = new ConnectionConfig();
		config.host = device.ipAddress;
		config.port = standIn.port();
		config.username = "admin";
		config.password = "secret";
		config.mode = ConnectionConfig.ProtocolMode.HTTP;
		CameraManager manager = new CameraManager(config, type);
		HandlerRegistry.getInstance().register(device.solsalixNo, manager);
		HandlerRegistry.getInstance().register(device.mac, manager);
		return device;
	}

	public static void until(BooleanSupplier done) throws InterruptedException {
		for (long deadline = System.nanoTime() + 30_000_000_000L; System.nanoTime() < deadline && !done.getAsBoolean();) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		org.junit.Assert.assertTrue(done.getAsBoolean());
	}
}
