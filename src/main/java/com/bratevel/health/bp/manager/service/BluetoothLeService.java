/*
 * Bound service that talks to a device over GATT rather than an RFCOMM socket. initialize must
 * succeed before connect. connect closes any previous client and opens a new one whose events
 * arrive in GattCallback, and that callback marks the link up, requests service discovery and
 * sends state codes to dataParser. write and requestRead both use one service looked up by UUID
 * and its read and write characteristics. initGattService finds these lazily and keeps them until
 * the next connect, and unbinding closes the client.
 */
package com.bratevel.health.bp.manager.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bratevel.health.ble.DataParser;
import com.bratevel.health.ble.ProxyBleManager.IAnalysisData;

import java.util.UUID;

public class BluetoothLeService extends Service {
    private final IBinder binder = new LocalBinder(this);

    final static String TAG = BluetoothLeService.class.getSimpleName();

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    BluetoothGatt bluetoothGatt;
    /**
     * Holds 2 while a connect is pending and 3 once GattCallback sees the link up.
     * setConnectionState does not change it.
     */
    int connectionState = 0;

    private String deviceAddress;
    DataParser dataParser = new DataParser();

    private BluetoothGattService gattService;
    private BluetoothGattCharacteristic readCharacteristic;// 读取数据
    private BluetoothGattCharacteristic writeCharacteristic; // 发送数据

    /**
     * 设置连接状态
     *
     * @param i 状态
     */
    synchronized void setConnectionState(int i) {
        // Only forwards the code to the parser. GattCallback passes 3 on connect, 4 after
        // discovery succeeds and 0 on disconnect.
        dataParser.updateState(i);
    }

    // 初始化
    public final boolean initialize() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    private final BluetoothGattCallback gattCallback = new GattCallback(this);

    public final boolean connect(final String address, IAnalysisData iAnalysisData) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        dataParser.setAnalysisData(null);
        dataParser.setAnalysisData(iAnalysisData);
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // A client left from an earlier connect is closed, and its service looked up again.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        gattService = null;
        // With autoConnect false this is a direct connection attempt. The outcome arrives later in
        // GattCallback.onConnectionStateChange.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        deviceAddress = address;
        connectionState = 2;
        return true;
    }

    /**
     * 发送数据
     */
    public final boolean write(byte[] values) {
        // Looks the service up again if an earlier lookup found nothing, for example one that ran
        // before discovery had finished.
        initGattService();
        if (gattService != null) { // 发送校验
            if (writeCharacteristic != null) {
                writeCharacteristic.setValue(values);
                // Returns whether the write was queued; completion comes back in
                // GattCallback.onCharacteristicWrite.
                return bluetoothGatt.writeCharacteristic(writeCharacteristic);
            }
            return false;
        }
        return false;
    }

    // 断开连接
    public final void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Keeps the GATT object. onUnbind, or the next connect, closes it.
        bluetoothGatt.disconnect();
    }

    // 初始化服务
    public final void initGattService() {
        // Once found, the service and its characteristics are kept until the next connect.
        if (gattService != null) { // 已经初始化
            return;
        }
        // Returns null until service discovery has produced this service. In that case the
        // characteristics stay unset and the next write tries again.
        gattService = bluetoothGatt.getService(UUID.fromString("00001810-0000-1000-8000-00805f9b34fb")); // 获得指定UUID的服务
        Log.e("mg", "service:  " + gattService);
        if (gattService != null) {
            readCharacteristic = gattService.getCharacteristic(// 获得读取特征值
                    UUID.fromString("00002a51-0000-1000-8000-00805f9b34fb"));
            writeCharacteristic = gattService.getCharacteristic(// 获得发送特征值
                    UUID.fromString("00002a50-0000-1000-8000-00805f9b34fb"));
        }
    }


    /**
     * Does not look the service up itself, so it returns false until initGattService has found the
     * service through write or the connect callback. A true result only means the read was queued;
     * the value arrives in GattCallback.onCharacteristicRead.
     */
    public final boolean requestRead() {
        if (gattService != null) { // 发送校验
            if (readCharacteristic != null) {
                return bluetoothGatt.readCharacteristic(readCharacteristic);// 读取蓝牙数据
            }
            return false;
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // 关闭
        if (bluetoothGatt != null) {
            // Frees the client that disconnect leaves open. Setting it to null means the next
            // connect has nothing to close.
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        return super.onUnbind(intent);
    }
}
