package com.bratevel.health.bp.manager.service;

import android.bluetooth.BluetoothGattCharacteristic;

final class CharacteristicReadTask implements Runnable {
    private final GattCallback callback;
    // Taken at once, before a later read replaces the characteristic's value.
    private final byte[] value;

    CharacteristicReadTask(GattCallback callback, BluetoothGattCharacteristic characteristic) {
        this.callback = callback;
        this.value = characteristic.getValue();
    }

    public final void run() {
        callback.service.dataParser.parse(value);
    }
}
