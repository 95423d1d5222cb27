/*
 * Discovers BLE peripherals and reports them to one DeviceListener on the main thread. init
 * prepares the scan path by API level: this class as the legacy LeScanCallback, or
 * ModernScanCallback on API 21 and later. Legacy results go through onLeScan, which parses the
 * advertised service UUIDs from the raw scan record and keeps only devices advertising filterUuid
 * or, when no filter is set, the fixed UUID from getServiceUuid. Modern results go straight to
 * onDeviceFound, which either grows a de-duplicated devices list or, with a filter set, tracks
 * only the latest match.
 */
package com.solsalix.unify.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drarano.framework.log.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class BleManager implements BluetoothAdapter.LeScanCallback {
    private static String TAG = "BLEManager";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static BleManager instance = new BleManager();
    public boolean scanning;
    public UUID filterUuid;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whatever thread
     * delivers the scan results.
     */
    private Handler mainHandler;
    public ArrayList<BleDevice> devices;
    public BluetoothAdapter adapter;
    public BluetoothLeScanner scanner;
    public ModernScanCallback scanCallback;
    public DeviceListener listener;
    /**
     * Written only when filterUuid is set; holds the most recent matching device and replaces any
     * earlier one.
     */
    private BleDevice lastDevice;

    public BleManager() {
        super();
        this.devices = new ArrayList();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized BleManager getInstance() {
        return BleManager.instance;
    }

    /**
     * Must run before scanning, since it fills adapter, scanner and scanCallback. Returns false
     * without a Bluetooth adapter. On API 21+ it returns whether a scanner was obtained, which the
     * platform withholds while Bluetooth is off. On API 18 to 20 it returns whether Bluetooth is
     * enabled, and below that it returns true whenever an adapter exists.
     */
    public final boolean init(final Context context) {
        boolean result = true;

        this.adapter = ((BluetoothManager) context.getSystemService("bluetooth")).getAdapter();
        if (this.adapter == null) {
            Log.e("BLEManager", "Create Bluetooth Failed!");
            result = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.scanner = this.adapter.getBluetoothLeScanner();
            // Created even when scanner is null, so scanCallback is set on every API 21+ device
            // that has an adapter.
            this.scanCallback = new ModernScanCallback();
            if (this.scanner != null) {
                result = true;
            } else {
                result = false;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                result = this.adapter.isEnabled();
            }
        }

        return result;
    }

    /**
     * Strips the dashes from a fixed 128-bit hex constant, reverses its byte order with
     * reverseHex, then reinserts dashes so UUID.fromString can parse it.
     */
    public static UUID getServiceUuid() {
        String uuidString = "2f897f10-a749-24a0-2641-44cd0a4f23eb".replace("-", "");
        StringBuilder sb1 = new StringBuilder(BleManager.reverseHex(uuidString));
        // Each insert shifts the later characters right, so positions 8, 13, 18 and 23 give the
        // standard 8-4-4-4-12 grouping.
        sb1.insert(8, '-');
        sb1.insert(13, '-');
        sb1.insert(18, '-');
        sb1.insert(23, '-');
        UUID return_value = UUID.fromString(sb1.toString());
        return return_value;
    }

    /**
     * Called from both scan paths, possibly off the main thread, so every listener call is posted
     * to mainHandler.
     */
    private void onDeviceFound(BluetoothDevice device) {
        if (null == this.filterUuid) {
            // Devices are matched by hardware address, so repeat advertisements from a device
            // already listed are ignored.
            Iterator<BleDevice> i = this.devices.iterator();
            BleDevice bleDevice;
            while (i.hasNext()) {
                if ((i.next()).device.getAddress().equals(device.getAddress())) {
                    return;
                }
            }
            bleDevice = new BleDevice(device);
            this.devices.add(bleDevice);
            new StringBuilder("Scanned new device - ").append(bleDevice);
            if (this.listener != null) {
                // onCleared runs before each addition, so the listener gets a clear-then-add pair
                // for every new device.
                this.mainHandler.post(new Runnable() {
                    public final void run() {
                        BleManager.this.listener.onCleared();
                        BleManager.this.listener.onDeviceAdded(bleDevice);
                    }
                });
            }
        } else {
            // With a filter, matches are not stored in devices and are not de-duplicated, so every
            // report of a match reaches the listener.
            final BleDevice foundDevice = new BleDevice(device);
            this.lastDevice = foundDevice;
            if (this.listener != null) {
                this.mainHandler.post(new Runnable() {
                    public final void run() {
                        BleManager.this.listener.onDeviceAdded(foundDevice);
                    }
                });
            }
        }
    }

    /**
     * Walks the advertising data as length-type-value fields, where the length byte counts the
     * type byte plus the payload. It collects 16-bit and 128-bit service UUIDs and skips every
     * other field type.
     */
    private static List<UUID> parseUuids(byte[] bytes) {
        List<UUID> uuids = new ArrayList();
        ByteBuffer buffer;
        int offset = 0;
        try {
            while (true) {
                // Stops when fewer than three bytes remain, the minimum for a length, a type and
                // one payload byte. It also stops at a zero length, which ends the significant
                // data.
                if (offset >= bytes.length - 2) {
                    break;
                }
                int fieldLength = bytes[offset++] & 0xFF;
                if (fieldLength == 0) {
                    break;
                }

                switch (bytes[offset++]) {
                    case 2: // Partial list of 16-bit UUIDs
                    case 3: // Complete list of 16-bit UUIDs
                        while (fieldLength >= 2 && offset + 1 < bytes.length) {
                            // A 16-bit UUID arrives low byte first and is expanded onto the
                            // Bluetooth base UUID. For example, bytes 0x0F, 0x18 give 0x180F,
                            // which becomes 0000180f-0000-1000-8000-00805f9b34fb.
                            uuids.add(UUID.fromString(String.format(
                                    "%08x-0000-1000-8000-00805f9b34fb",
                                    (bytes[offset++] & 0xFF) + ((bytes[offset++] & 0xFF) << 8))));
                            fieldLength -= 2;
                        }
                        break;

                    case 6: // Partial list of 128-bit UUIDs
                    case 7: // Complete list of 128-bit UUIDs
                        while (fieldLength >= 16) {
                            try {
                                // The 16 bytes are little-endian: the first eight become the least
                                // significant half and the next eight the most significant half.
                                buffer = ByteBuffer.wrap(bytes, offset++, 16).order(ByteOrder.LITTLE_ENDIAN);
                                final long lsb = buffer.getLong();
                                final long msb = buffer.getLong();
                                uuids.add(new UUID(msb, lsb));
                            } catch (IndexOutOfBoundsException e) {
                                Logger.error(TAG, "BLEDEvice", e.toString());
                                continue;
                            } finally {
                                // Move the offset to read the next uuid.
                                offset += 15;
                                // The finally block runs even after the catch's continue, so
                                // together with the post-increment the offset always moves 16
                                // bytes and fieldLength shrinks on every pass, which keeps the
                                // loop finite.
                                fieldLength -= 16;
                            }
                        }
                        break;

                    default:
                        // fieldLength includes the type byte that was already consumed, so
                        // subtracting one lands on the next field's length byte.
                        offset += (fieldLength - 1);
                        break;
                }
            }
        } catch (Throwable t) {
            throw t;
        }
        return uuids;
    }

    /**
     * Legacy scan path: a device passes if it advertises filterUuid when a filter is set,
     * otherwise if it advertises the fixed UUID from getServiceUuid.
     */
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        List<UUID> list = BleManager.parseUuids(scanRecord);
        if (this.filterUuid != null && list.contains(this.filterUuid)) {
            this.onDeviceFound(device);
        } else {
            if (this.filterUuid == null && list.contains(BleManager.getServiceUuid())) {
                this.onDeviceFound(device);
            }
        }
    }

    /**
     * Reverses the order of two-character pairs, so a1b2c3 becomes c3b2a1. Returns null for an
     * empty, one-character or odd-length input.
     */
    private static String reverseHex(String str) {
        String sResult = null;
        int len = str.length();
        if ((len < 2) || (len % 2 == 1)) {
            sResult = null;
        } else {
            char[] strArray = str.toCharArray();
            char[] resultArray = new char[strArray.length];
            int index = 0;
            // j walks the pairs from the end while index fills the output from the start.
            int j = strArray.length - 2;
            while (j >= 0) {
                resultArray[index] = strArray[j];
                resultArray[index + 1] = strArray[j + 1];
                index += 2;
                j -= 2;
            }

            sResult = new String(resultArray);
        }
        return sResult;
    }

    public interface DeviceListener {
        void onDeviceAdded(BleDevice device);

        void onCleared();
    }

    /**
     * Scan callback for API 21+. Unlike onLeScan, it hands every result to onDeviceFound without
     * checking advertised UUIDs.
     */
    @TargetApi(value = 21)
    public final class ModernScanCallback extends ScanCallback {

        ModernScanCallback() {
            super();
        }

        public final void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            BleManager.this.onDeviceFound(device);
        }

        /**
         * Batched results are forwarded one at a time, in list order.
         */
        public final void onBatchScanResults(List<ScanResult> results) {
            Iterator<ScanResult> i = results.iterator();
            while (i.hasNext()) {
                BluetoothDevice device = i.next().getDevice();
                BleManager.this.onDeviceFound(device);
            }
        }

        /**
         * Failures are only logged, by code and meaning; no retry or listener notification
         * follows.
         */
        public final void onScanFailed(int errorCode) {
            Log.d("BLEManager", "Error Code: " + errorCode);
            switch (errorCode) {
                case SCAN_FAILED_ALREADY_STARTED: {
                    Log.d("BLEManager", "Fails to start scan as BLE scan with the same settings is already started by the app.");
                    break;
                }
                case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED: {
                    Log.d("BLEManager", "Fails to start scan as app cannot be registered.");
                    break;
                }
                case SCAN_FAILED_INTERNAL_ERROR: {
                    Log.d("BLEManager", "Fails to start scan due an internal error.");
                    break;
                }
                case SCAN_FAILED_FEATURE_UNSUPPORTED: {
                    Log.d("BLEManager", "Fails to start power optimized scan as this feature is not supported.");
                }
            }
        }
    }

}
