/*
 * Receives GATT client events for one BluetoothLeService and updates that service's fields and
 * state codes. A new connection triggers service discovery and an early service lookup, and a
 * successful discovery reports state 4. Characteristic read and write results are handed to tasks
 * on BackgroundExecutor.
 */
package com.bratevel.health.bp.manager.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.bratevel.health.ble.BackgroundExecutor;

final class GattCallback extends BluetoothGattCallback {
    final BluetoothLeService service;

    GattCallback(BluetoothLeService bluetoothLeService) {
        service = bluetoothLeService;
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            service.connectionState = 3;
            Log.i(BluetoothLeService.TAG, "Connected to GATT server.");
            Log.i(BluetoothLeService.TAG, "Attempting to start service discovery:" +
                    service.bluetoothGatt.discoverServices());
            service.setConnectionState(3);
            // Discovery has only been requested at this point, so this lookup may still find
            // nothing; write retries it later.
            service.initGattService();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Only the parser hears of the disconnect; connectionState and the client are left as
            // they are.
            service.setConnectionState(0);// 设置为未连接状态
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The service is not looked up here; write, through initGattService, does that.
            service.setConnectionState(4);
        } else {
            Log.w(BluetoothLeService.TAG, "onServicesDiscovered received: " + status);
        }
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt,
                                           BluetoothGattCharacteristic characteristic,
                                           int status) {
        Log.i("mg", "onCharacteristicRead..." + status + "characteristic.getValue():" + characteristic.getValue());
        // The task gets this callback and the characteristic and runs on BackgroundExecutor, off
        // the GATT callback thread.
        BackgroundExecutor.execute(new CharacteristicReadTask(this, characteristic));
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic) {
        Log.e("mg", "onCharacteristicChange:::0-->");
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic,
                                            int status) {
        BackgroundExecutor.execute(new CharacteristicWriteTask(this));
    }
}
