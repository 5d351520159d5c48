/*
 * Exercises the monitor link under Robolectric in three ways. BleController scans, opens GATT to
 * the monitor, writes commands and reads framed replies. BleScanManager discovers the monitor over
 * classic Bluetooth and reads frames from its socket. DataParser is also fed frames directly.
 * Every test records the IAnalysisData callbacks as strings in a Recorder and compares them with
 * expected lists. frame builds the wire format all three paths share, and connect sets up the GATT
 * service the BLE path talks to.
 */
package com.bratevel.health.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.bratevel.health.ble.ProxyBleManager.IAnalysisData;
import com.bratevel.health.bp.manager.service.ConnectionManager;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BleControllerTest {

    /**
     * Turns each callback into one string in arrival order, so a test can compare a whole event
     * sequence with a list. For example, getResult with 120, 80, 70 records "result 120/80 70".
     */
    static class Recorder implements IAnalysisData {
        /**
         * Copy-on-write, so callbacks adding from another thread and waitFor reading here do not
         * clash.
         */
        final List<String> got = new CopyOnWriteArrayList<>();
        public void getConnetState(int s) { got.add("state " + s); }
        public void getDeviceInfo(DeviceInfo d) {
            got.add(d.getVendor() + " " + d.getDeviceType() + " " + d.getHardWareVersion() + " "
                    + d.getSoftWareVersion() + " " + d.getProductDate() + " " + d.getDeviceId());
        }
        public void getBatteryInfo(BatteryInfo b) { got.add("battery " + b.isCharge + " " + b.value); }
        public void getCmdTime(int t) { got.add("time " + t); }
        public void checkCmdOk(boolean ok) { got.add("time set " + ok); }
        public void getStartOk(boolean ok) { got.add("start " + ok); }
        public void getStopOk(boolean ok) { got.add("stop " + ok); }
        public void getPressValue(int p) { got.add("press " + p); }
        public void getResult(ResultInfo r) { got.add("result " + r.sbpValue + "/" + r.dbpValue + " " + r.hhValue); }
        public void getErrorCode(String e) { got.add(e); }

        void waitFor(String what) throws InterruptedException {
            // Polls up to 200 times at 10 ms, about two seconds, then fails with the recorded list
            // in the message.
            for (int i = 0; i < 200 && !got.contains(what); i++) Thread.sleep(10);
            assertTrue(got + " lacks " + what, got.contains(what));
        }
    }

    /** 0xFA, the body, the check byte that makes the body sum to 6, 0xFA. */
    static byte[] frame(int... body) {
        byte[] f = new byte[body.length + 3];
        int sum = 0;
        // The body goes at offsets 1 to n, and sum adds the unmasked ints, so 0xAB counts as 171.
        for (int i = 0; i < body.length; i++) { f[i + 1] = (byte) body[i]; sum += body[i]; }
        f[0] = f[f.length - 1] = (byte) 0xFA;
        // The check byte is 6 minus the body sum, cut to a byte. frame(0x02, 0x50) has sum 82 and
        // check -76, which is 0xB4, giving FA 02 50 B4 FA.
        f[f.length - 2] = (byte) (6 - sum);
        return f;
    }

    static UUID uuid(int n) {
        // Puts n as eight hex digits in front of the Bluetooth base UUID; uuid(0x1810) gives
        // 00001810-0000-1000-8000-00805f9b34fb.
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", n));
    }

    @Test
    public void measuresOverBle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Declares BLE support, and sets a system property that is cleared again at the end of
        // this test.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        System.setProperty("robolectric.bindRealServices", "true");
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Recorder rec = new Recorder();
        BleController ble = new BleController(app, rec);

        // With the adapter off, setScan(false) must leave it off.
        adapter.disable();
        ble.setScan(false);
        assertFalse(adapter.isEnabled());
        ble.setScan(true);
        BluetoothDevice other = adapter.getRemoteDevice("11:22:33:44:55:66");
        BluetoothDevice monitor = adapter.getRemoteDevice("00:0E:EA:01:02:03");
        shadowOf(monitor).setName("MUMU-BP01");
        // Two devices are reported; only the one named like the monitor should get a GATT
        // connection.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(other, -40, new byte[0]);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(monitor, -60, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // Finding the monitor must also end the LE scan, leaving no scan callback registered.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());

        // connect makes this connection report connected and serve the pressure service, after
        // which states 3 and then 4 must be recorded, in that order.
        BluetoothGatt gatt = shadowOf(monitor).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic reply = connect(gatt, monitor);
        assertEquals(Arrays.asList("state 3", "state 4"), rec.got);

        // The reply characteristic is loaded before each command, so the controller reads this
        // frame as the device's answer.
        reply.setValue(frame(0x20, 0x00, 0x80));
        assertTrue(ble.startMeasure());
        rec.waitFor("start true");
        // startMeasure writes the bare start command, a frame whose body is 0x20 0x00.
        assertEquals(Arrays.toString(frame(0x20, 0x00)), Arrays.toString(shadowOf(gatt).getLatestWrittenBytes()));
        // 0x80 marks a pressure reading; 0x00 0x96 is the big-endian value 150.
        reply.setValue(frame(0x21, 0x80, 0x00, 0x96));
        ble.requestResult();
        rec.waitFor("press 150");
        // 0x40 marks a result; the last three byte pairs, 0 120, 0 80 and 0 70, give the sbp, dbp
        // and hh values.
        reply.setValue(frame(0x21, 0x40, 0, 0, 0, 120, 0, 80, 0, 70));
        ble.requestResult();
        rec.waitFor("result 120/80 70");

        // Picked again while the service is still bound: a new client, with its own service.
        ble.release();
        ble.setScan(true);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(monitor, -60, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // The earlier connection must be closed by the second pick, and a new connection is opened
        // at index 1.
        assertTrue(shadowOf(gatt).isClosed());
        gatt = shadowOf(monitor).getBluetoothGatts().get(1);
        reply = connect(gatt, monitor);
        // Cleared so the second start is checked on its own rather than matched by the earlier
        // "start true".
        rec.got.clear();
        reply.setValue(frame(0x20, 0x00, 0x80));
        assertTrue(ble.startMeasure());
        rec.waitFor("start true");

        // release then disconnect must leave state 0 as the last event and close the current
        // connection.
        ble.release();
        ble.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("state 0", rec.got.get(rec.got.size() - 1));
        assertTrue(shadowOf(gatt).isClosed());
        // Undoes the property set at the start so later tests do not inherit it.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void classicLinkStopsScanningAndDropsBrokenFrames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Switched on so that startScan can start discovery, which the next assertion checks.
        adapter.enable();
        Recorder rec = new Recorder();
        BleScanManager classic = new BleScanManager();
        classic.initialize(app, rec);
        classic.registerReceiver();
        classic.startScan(true);
        assertTrue(adapter.isDiscovering());
        classic.startScan(false);
        // Cancelling ends the round as any round ends.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        // After the finished broadcast, discovery must stay off: the test expects no new round
        // after a cancel.
        assertFalse(adapter.isDiscovering());

        classic.startScan(true);
        BluetoothDevice monitor = adapter.getRemoteDevice("00:0E:EA:01:02:03");
        shadowOf(monitor).setName("MUMU-BP01");
        // Finding the monitor during discovery should open a classic connection, reported as state
        // 3.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, monitor));
        shadowOf(Looper.getMainLooper()).idle();
        rec.waitFor("state 3");
        // Reaches the open socket through the private fields connectedThread and socket, then
        // takes the shadow's feeder. Bytes written to it are what the connection reads as coming
        // from the monitor.
        Field link = ConnectionManager.class.getDeclaredField("connectedThread");
        link.setAccessible(true);
        Field socket = link.getType().getDeclaredField("socket");
        socket.setAccessible(true);
        OutputStream in = shadowOf((BluetoothSocket) socket.get(link.get(classic.connectionManager))).getInputStreamFeeder();
        // A bad escape (FB 01), then a frame of 60 bytes: each is dropped, and the next 0xFA opens a frame.
        in.write(new byte[] {(byte) 0xFA, 0x02, (byte) 0x85, (byte) 0xFB, 0x01});
        in.write(frame(0x02, 0x50));
        // The body starts with the battery command 0x02 0x85, which would record "battery true 5"
        // if this frame were accepted.
        int[] tooLong = new int[60];
        tooLong[0] = 0x02;
        tooLong[1] = 0x85;
        in.write(frame(tooLong));
        // Waiting for this last reading ensures all earlier bytes were consumed before the check
        // below.
        in.write(frame(0x02, 0x7F));
        rec.waitFor("battery false 100");
        classic.close();
        // Only 80 and 100 may appear; the bytes cut off by the bad escape and the long frame must
        // add nothing.
        assertEquals(Arrays.asList("battery false 80", "battery false 100"),
                rec.got.stream().filter(e -> e.startsWith("battery")).collect(Collectors.toList()));
    }

    /** The monitor connects on the client: service 0x1810, answers on 0x2A51, takes commands on 0x2A50; discovery answers later than the connection. */
    private static BluetoothGattCharacteristic connect(BluetoothGatt gatt, BluetoothDevice monitor) {
        // The pressure service carries a readable reply characteristic and a writable command
        // characteristic; only the reply one is returned for the test to load.
        BluetoothGattService bp = new BluetoothGattService(uuid(0x1810), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic reply = new BluetoothGattCharacteristic(uuid(0x2A51),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        bp.addCharacteristic(reply);
        bp.addCharacteristic(new BluetoothGattCharacteristic(uuid(0x2A50),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).notifyConnection(monitor.getAddress());
        shadowOf(gatt).addDiscoverableService(bp);
        // Discovery is started here, so its result reaches the controller before the helper
        // returns.
        gatt.discoverServices();
        return reply;
    }

    /**
     * Feeds each array to a fresh DataParser as a whole frame, not as a stream, and returns what
     * it reported.
     */
    private static List<String> parse(byte[]... frames) {
        Recorder rec = new Recorder();
        DataParser parser = new DataParser();
        parser.setAnalysisData(rec);
        for (byte[] f : frames) parser.parse(f);
        return rec.got;
    }

    @Test
    public void parsesOnlyFramesOpenedByFa() {
        // A null array, an empty one and a frame opened by 0x01 instead of 0xFA must all be
        // skipped without throwing; only the last, proper frame records "battery false 80", from
        // 0x50.
        byte[] noMarker = frame(0x02, 0x50);
        noMarker[0] = 0x01;
        assertEquals(Arrays.asList("battery false 80"), parse(null, new byte[0], noMarker, frame(0x02, 0x50)));
    }

    @Test
    public void measurementFramesGivePressureResultOrError() {
        // Expected mapping. 0x20 with 0 is start and with 1 is stop; a third byte of 0x80 means
        // success and 0 means failure. 0x21 with 0x80 reads the next two bytes as pressure, with
        // 0x01 0x2C giving 300, and with 0 the test still expects pressure, 0x00 0x64 giving 100.
        // 0x40 gives a result, and 0x46, 19 and 0x01 each map to one of three error texts.
        assertEquals(Arrays.asList("start true", "start false", "stop true", "stop false",
                "press 300", "press 100", "result 135/85 66",
                "袖带松或者未连接袖带", "测量超时", "测量过程未知错误"),
                parse(frame(0x20, 0, 0x80), frame(0x20, 0, 0), frame(0x20, 1, 0), frame(0x20, 1, 0x80),
                        frame(0x21, 0x80, 0x01, 0x2C), frame(0x21, 0, 0, 100, 0, 0, 0, 0, 0, 0),
                        frame(0x21, 0x40, 0, 0, 0, 135, 0, 85, 0, 66),
                        frame(0x21, 0x46, 0, 0, 0, 0, 0, 0, 0, 0), frame(0x21, 19, 0, 0, 0, 0, 0, 0, 0, 0),
                        frame(0x21, 0x01, 0, 0, 0, 0, 0, 0, 0, 0)));
    }

    @Test
    public void statusFramesGiveDeviceInfoBatteryAndClock() {
        // Expected mapping. 0x01 carries vendor bytes 0x12 0xAB shown as 12AB, type 0x1A shown as
        // 26, and versions 0x21 and 0x13 shown as 2.1 and 1.3, then three date bytes and eight id
        // bytes printed as hex pairs. For 0x02, a set high bit in 0x85 means charging at level 5,
        // and 0x7F reads as 100. 0x07 with 0 or 1 gives "time set true" or "time set false".
        assertEquals(Arrays.asList("12AB 26 2.1 1.3 2016-5-9 0102030405060708",
                "battery true 5", "battery false 100", "time 864452746", "time set true", "time set false"),
                parse(frame(0x01, 0x12, 0xAB, 0x1A, 0x21, 0x13, 16, 5, 9, 1, 2, 3, 4, 5, 6, 7, 8),
                        frame(0x02, 0x85), frame(0x02, 0x7F),
                        frame(0x06, 0, 0, 0, 1), frame(0x07, 0), frame(0x07, 1)));
    }
}
