/*
 * Tests the Bluetooth part of the signal manager against Robolectric's shadow adapter, with the
 * adapter enabled and BLE declared before each test. One test hands a raw iBeacon advertisement to
 * the LE scan callback the manager registered and checks the parsed beacon; one removes an iBeacon
 * request while the adapter is off and then starts a classic scan; one drives a classic discovery
 * with broadcasts and checks the device reaches a classic listener and that a later scan starts
 * discovery again. Results come back through the handler, executor and main looper, which is why
 * each test idles or settles before asserting.
 */
package com.amap.location.signal.impl.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.amap.location.signal.SignalTestBase;
import com.amap.location.support.bean.bluetooth.AmapBluetooth;
import com.amap.location.support.bean.bluetooth.AmapBluetoothIBeacon;
import com.amap.location.support.signal.bluetooth.AmapBluetoothListener;
import com.amap.location.support.signal.bluetooth.AmapIBeaconListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/** Bluetooth from the shadowed adapter through SignalManagerImpl's Bluetooth manager. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerImplTest extends SignalTestBase {

    private BluetoothAdapter adapter;

    @Before
    public void bluetoothOn() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Declares the BLE system feature on the shadow package manager, so a lookup of
        // FEATURE_BLUETOOTH_LE reports it present.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @Test
    public void aBleIBeaconScanRecordBecomesAnIBeaconWithMajorMinorAndDistance() throws Exception {
        List<AmapBluetooth> got = new ArrayList<>();
        // Interval 0 and the BLE type; every list delivered to this listener is appended to got.
        AmapIBeaconListener listener = new AmapIBeaconListener() {
            public long getInterval() { return 0; }
            public void onBluetoothChanged(int type, List<AmapBluetooth> list) { got.addAll(list); }
            public int getBluetoothType() { return BLE_BLUETOOTH_TYPE; }
        };
        assertTrue(signals().getBluetooth().requestIBeaconUpdate(listener, looper));
        // The request leaves a scan callback on the shadow LE scanner; the first one is taken and
        // cast to the manager's own callback type so the test can feed it results directly.
        BluetoothManagerImpl.IBeaconScanCallback scan = (BluetoothManagerImpl.IBeaconScanCallback)
                shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // The callback's handler is set some time after the request returns, so this waits up to 5
        // s (500 × 10 ms) for it before feeding a result.
        for (int i = 0; i < 500 && scan.handler == null; i++) {
            Thread.sleep(10);
        }
        // Flags, then Apple's iBeacon frame: uuid, major 0x0102, minor 0x0304, tx power -59, and a name.
        byte[] advert = new byte[]{2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15,
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 1, 2, 3, 4, (byte) -59,
                3, 9, 'b', 't'};
        // The result carries RSSI -59 and the current elapsed-realtime timestamp, and is handed
        // straight to the callback as if the scanner had found it.
        scan.onScanResult(1, new ScanResult(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(advert), -59, SystemClock.elapsedRealtimeNanos()));
        // Runs what the callback posted to its own handler, then settle(0) lets the executor and
        // the main looper deliver the beacon to the listener.
        shadowOf(scan.handler.getLooper()).idle();
        settle(0);

        // The first delivered entry must be an AmapBluetoothIBeacon; the cast fails the test
        // otherwise.
        AmapBluetoothIBeacon beacon = (AmapBluetoothIBeacon) got.get(0);
        assertEquals("01020304-0506-0708-090A-0B0C0D0E0F10", beacon.uuid);
        assertEquals(0x0102, beacon.major);
        assertEquals(0x0304, beacon.minor);
        assertEquals(-59, beacon.txPower);
        assertEquals(1.011, beacon.distance, 0.001);
        assertEquals("bt", beacon.name);
        // Removing a listener that was registered reports true.
        assertTrue(signals().getBluetooth().removeIBeaconUpdate(listener));
    }

    @Test
    public void aClassicScanStartsAfterTheIBeaconScanWasRemovedWhileBluetoothWasOff() throws Exception {
        AmapIBeaconListener listener = new AmapIBeaconListener() {
            public long getInterval() { return 0; }
            public void onBluetoothChanged(int type, List<AmapBluetooth> list) { }
            public int getBluetoothType() { return BLE_BLUETOOTH_TYPE; }
        };
        assertTrue(signals().getBluetooth().requestIBeaconUpdate(listener, looper));
        settle(0);
        // Only the shadow's enabled flag changes; the LE callback stays registered on the shadow
        // scanner until the manager removes it.
        shadowOf(adapter).setEnabled(false);
        signals().getBluetooth().removeIBeaconUpdate(listener);
        settle(0);
        shadowOf(adapter).setEnabled(true);
        assertTrue(signals().getBluetooth().startScan(1));
    }

    @Test
    public void classicDevicesReachTheListenerWhenADiscoveryEndsByItself() throws Exception {
        List<AmapBluetooth> got = new ArrayList<>();
        // A classic-type listener on the work looper; it collects every list it is given.
        signals().getBluetooth().addBluetoothChangedListener(new AmapBluetoothListener() {
            public void onBluetoothChanged(int type, List<AmapBluetooth> list) { got.addAll(list); }
            public int getBluetoothType() { return CLASSIC_BLUETOOTH_TYPE; }
        }, looper);
        assertTrue(signals().getBluetooth().startScan(1));
        BluetoothDevice car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(car).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(car).setName("car");
        // ACTION_FOUND carries the device and the RSSI as a short, the type the platform uses for
        // EXTRA_RSSI; -60 is read back below.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, car).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        // The shadow adapter stops discovering first and the finished broadcast follows, as when a
        // discovery ends without the manager cancelling it.
        adapter.cancelDiscovery();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        settle(0);

        assertEquals(1, got.size());
        assertEquals("car", got.get(0).name);
        assertEquals(-60, got.get(0).rssi);
        // Discovery has ended, so the isDiscovering check after the next startScan shows that this
        // scan started a new one.
        assertFalse(adapter.isDiscovering());
        // The next scan starts a discovery again.
        assertTrue(signals().getBluetooth().startScan(1));
        assertTrue(adapter.isDiscovering());
    }
}
