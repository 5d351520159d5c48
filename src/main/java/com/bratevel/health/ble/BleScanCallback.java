package com.bratevel.health.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Picks the monitor among scanned devices by the MUMU-BP name, as BleScanReceiver does, and hands
 * the connect step to the main thread.
 */
final class BleScanCallback implements BluetoothAdapter.LeScanCallback {
    final BleConnector connector;

    BleScanCallback(BleConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String name = device.getName();
        if (name != null && name.startsWith("MUMU-BP")) {
            connector.handler.post(new DeviceConnectTask(this, device));
        }
    }
}
