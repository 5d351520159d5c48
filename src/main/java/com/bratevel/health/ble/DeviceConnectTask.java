/*
 * Connects the BleConnector to a device found by BleScanCallback. run stops scanning, records the
 * device's address, and then connects at once through an already bound service. If no service is
 * bound yet, it binds BluetoothLeService, and BleServiceConnection connects later using the
 * recorded address.
 */
package com.bratevel.health.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.bratevel.health.bp.manager.service.BluetoothLeService;

final class DeviceConnectTask implements Runnable {
	private final BluetoothDevice device;
	final BleScanCallback scanner;

	DeviceConnectTask(BleScanCallback scanner, BluetoothDevice device) {
		this.scanner = scanner;
		this.device = device;
	}

	public final void run() {
		BleConnector connector = this.scanner.connector;
		connector.scanDevices(false);
		// The address must be stored before bindService, because onServiceConnected reads
		// connector.deviceAddress when the bind completes.
		connector.deviceAddress = this.device.getAddress();
		Intent startServiceIntent;
		if (connector.service != null) {
			connector.service.connect(connector.deviceAddress, connector.listener);
		} else if (connector.service == null) {
			startServiceIntent = new Intent(connector.context, BluetoothLeService.class);
	        connector.context.bindService(startServiceIntent, connector.serviceConnection, Context.BIND_AUTO_CREATE);        
	        // bound tells BleConnector.release that unbindService is needed.
	        connector.bound = true;
		}
	}
}
