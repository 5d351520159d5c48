/*
 * Holds the BLE side of the link. init fetches the system Bluetooth adapter, and scanDevices
 * switches the adapter on if needed and runs an LE scan with a timeout. DeviceConnectTask and
 * BleServiceConnection then fill in deviceAddress and service and bind BluetoothLeService. Those
 * classes read and write the package-private fields (context, listener, service,
 * serviceConnection, deviceAddress, bound) as shared state. Once service is set, sendData and
 * sendDataWithResult write frames through it, and stopWork, close and release take the link down
 * in stages.
 */
package com.bratevel.health.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;

import com.bratevel.health.ble.ProxyBleManager.IAnalysisData;
import com.bratevel.health.bp.manager.service.BluetoothLeService;

public final class BleConnector {

    Context context;
    int connectAttempts = 0;
    /**
     * Scan timeouts are posted on this handler, and each scanDevices(true) call posts its own
     * ScanTimeoutTask.
     */
    Handler handler = new ConnectHandler(this);

    IAnalysisData listener;

    /**
     * Null until BleServiceConnection.onServiceConnected stores the bound service, and null again
     * after onServiceDisconnected or release. Every write and disconnect path checks it before
     * use.
     */
    BluetoothLeService service;

    final ServiceConnection serviceConnection= new BleServiceConnection(this);
    String deviceAddress;
    /**
     * Set only when scanDevices switched an off adapter on, so close switches the adapter off only
     * in that case and leaves an adapter the user enabled alone.
     */
    private boolean enabledByApp=false;
    boolean bound=false;

    private BluetoothAdapter bluetoothAdapter;

    private BluetoothAdapter.LeScanCallback scanCallback= new BleScanCallback(this);

    public final void init(Context context, IAnalysisData callback) {
        this.context = context;
        this.listener = callback;
        // getAdapter returns null on hardware without Bluetooth, and scanDevices and close check
        // for that and then do nothing.
        this.bluetoothAdapter = ((BluetoothManager) context
                .getSystemService("bluetooth")).getAdapter();
    }

    public final void scanDevices(boolean enable) {
        if (this.bluetoothAdapter != null) {
            if (enable && this.bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                this.bluetoothAdapter.enable();
                this.enabledByApp = true;
            }
            if (enable) {
                // The timeout task is posted 10000 ms (10 s) ahead, before the scan starts. A
                // second call posts another task without removing the first.
                this.handler.postDelayed(new ScanTimeoutTask(this), 10000);
                this.bluetoothAdapter.startLeScan(this.scanCallback);
                return;
            }
            this.bluetoothAdapter.stopLeScan(this.scanCallback);
        }
    }

    public final void sendData(byte[] packet) {
        if (this.service != null) {
            this.service.write(packet);
        }
    }

    public final void stopWork() {
        if (this.service != null) {
            synchronized (this.service) {
                this.service.disconnect();
            }
            return;
        }
    }

    /**
     * Unlike sendData, this reports the outcome: false when no service is bound, otherwise
     * whatever service.write returns.
     */
    public final boolean sendDataWithResult(byte[] packet) {
        if (this.service == null) {
            return false;
        }
        return this.service.write(packet);
    }

    public final void close() {
        // The order is: disconnect through the service, stop any scan, then switch the adapter off
        // only if this class switched it on. Nulling the adapter last makes later scanDevices and
        // close calls no-ops.
        stopWork();
        if (this.bluetoothAdapter != null) {
            scanDevices(false);
        }
        if (this.enabledByApp && this.bluetoothAdapter != null) {
            this.bluetoothAdapter.disable();
        }
        this.bluetoothAdapter = null;
    }

    /**
     * Unbinds only when a bind was made. An exception from unbindService is printed and swallowed,
     * so service is still cleared. After that, sendData is ignored and sendDataWithResult returns
     * false.
     */
    public final void release(){
		try
		{
			if(bound)
			{
				context.unbindService(serviceConnection);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		service = null;
	}
}
