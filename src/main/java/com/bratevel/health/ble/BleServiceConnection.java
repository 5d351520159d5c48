/*
 * Receives the bind result for BluetoothLeService on behalf of a BleConnector. When bound, it
 * stores the service on the connector, initializes it, and connects to the deviceAddress that
 * DeviceConnectTask recorded, reporting through the connector's listener. On disconnection it
 * clears the connector's service, so the next connect attempt binds again.
 */
package com.bratevel.health.ble;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bratevel.health.bp.manager.service.BluetoothLeService;
import com.bratevel.health.bp.manager.service.LocalBinder;

final class BleServiceConnection implements ServiceConnection {
	final BleConnector connector;

	BleServiceConnection(BleConnector connector) {
		this.connector = connector;
	}

	public final void onServiceConnected(ComponentName className, IBinder service) {
		Intent startServiceIntent;
		// The binder is cast to LocalBinder, so any other binder type throws ClassCastException
		// here.
		this.connector.service = ((LocalBinder) service).getService();
		this.connector.service.initialize();
		if (this.connector.service != null) {
			this.connector.service.connect(this.connector.deviceAddress, this.connector.listener);
		} else if (this.connector.service == null) {
			startServiceIntent = new Intent(this.connector.context, BluetoothLeService.class);
	        this.connector.context.bindService(startServiceIntent, this.connector.serviceConnection, Context.BIND_AUTO_CREATE);        
	        this.connector.bound = true;
		}
	}

	public final void onServiceDisconnected(ComponentName componentName) {
		this.connector.service = null;
	}
}
