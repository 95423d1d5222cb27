package com.solsalix.unify.fragment.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.drarano.omna.R;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.ble.BleController;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.setup2.SetupConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** Bluetooth setup: the phone's Bluetooth is Robolectric's, the camera one advertising device seen by its scanner. */
@RunWith(RobolectricTestRunner.class)
public class SetupBleScreensTest {
	SetupHost host;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		host = new SetupHost();
		activity = host.start();
		BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		shadowOf(adapter).setEnabled(true);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Power-on goes to connecting, which scans over Bluetooth; the camera it finds is asked for its PIN next. */
	@Test
	public void bluetoothScanFindsTheCamera() throws Exception {
		host.pick("Camera", "DCS-942LB1"); // set up over Bluetooth, as its config entry says
		Thread.sleep(600); // a second tap within 500 ms is dropped
		host.tap("PowerOn", R.id.btnNext);
		assertTrue(activity.getFragmentManager().findFragmentByTag("DeviceConnecting") != null);
		assertTrue((((SetupConfig) MpnrspManager.getInstance().get("id_wizard_data")).flags & SetupConfig.FLAG_BLE_BIND) > 0); // bound over Bluetooth too
		BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		BluetoothDevice camera = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(camera).setName("DCS-942LB1-4466");
		for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())
			scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(camera, null, -50, 0));
		assertTrue(SetupHost.waitFor(() -> activity.getFragmentManager().findFragmentByTag("EnterPincode") != null));
		assertEquals("00:11:22:33:44:66", BleController.getInstance(activity).mBLEdevice.device.getAddress());
	}

	/** Two cameras advertise at once: the first found stays the one set up, and the scan stops with it. */
	@Test
	public void firstCameraFoundStaysWhenAnotherAdvertises() throws Exception {
		host.pick("Camera", "DCS-942LB1");
		Thread.sleep(600); // a second tap within 500 ms is dropped
		host.tap("PowerOn", R.id.btnNext);
		BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		BluetoothDevice camera = adapter.getRemoteDevice("00:11:22:33:44:66");
		BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:77");
		shadowOf(camera).setName("DCS-942LB1-4466");
		shadowOf(other).setName("DCS-942LB1-4477");
		for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
			scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(camera, null, -50, 0));
			scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(other, null, -50, 0));
		}
		assertTrue(SetupHost.waitFor(() -> activity.getFragmentManager().findFragmentByTag("EnterPincode") != null));
		assertEquals("00:11:22:33:44:66", BleController.getInstance(activity).mBLEdevice.device.getAddress());
		assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
	}

	/** Back from the PIN page to power-on and on again: the new scan finds the camera that the first one found. */
	@Test
	public void cameraIsFoundAgainAfterGoingBackToPowerOn() throws Exception {
		host.pick("Camera", "DCS-942LB1");
		BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		BluetoothDevice camera = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(camera).setName("DCS-942LB1-4466");
		for (int round = 0; round < 2; round++) {
			Thread.sleep(600); // a second tap within 500 ms is dropped
			host.tap("PowerOn", R.id.btnNext);
			for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())
				scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(camera, null, -50, 0));
			assertTrue(SetupHost.waitFor(() -> activity.getFragmentManager().findFragmentByTag("EnterPincode") != null));
			activity.onBackPressed();
			activity.onBackPressed();
			SetupHost.idle();
		}
	}

	/** With Bluetooth off (and no scanning while off), power-on asks for it; Next is refused while it stays off and goes on to connecting once it is on. */
	@Test
	public void bluetoothOffIsAskedToBeTurnedOn() throws Exception {
		BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		shadowOf(adapter).setEnabled(false);
		shadowOf(adapter).setBleScanAlwaysAvailable(false); // no Bluetooth scanning either while it is off
		host.pick("Camera", "DCS-942LB1"); // set up over Bluetooth, as its config entry says
		Thread.sleep(600); // a second tap within 500 ms is dropped
		host.tap("PowerOn", R.id.btnNext);
		TurnOnBleFragment turnOn = (TurnOnBleFragment) activity.getFragmentManager().findFragmentByTag("TurnOnBLE");
		turnOn.nextButton.performClick();
		SetupHost.idle();
		assertTrue(SetupHost.dialogShows(activity.getString(R.string.text_set_enable_bluetooth)));
		assertNull(activity.getFragmentManager().findFragmentByTag("DeviceConnecting"));
		SetupHost.tapInDialog(activity.getString(R.string.pop_btn_ok));
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		shadowOf(adapter).setEnabled(true);
		Thread.sleep(600); // a second tap within 500 ms is dropped
		turnOn.nextButton.performClick();
		SetupHost.idle();
		assertNotNull(activity.getFragmentManager().findFragmentByTag("DeviceConnecting"));
	}
}
