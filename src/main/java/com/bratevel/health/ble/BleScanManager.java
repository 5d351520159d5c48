/*
 * Drives classic Bluetooth discovery and hands a matching device to a ConnectionManager, with
 * BleScanReceiver handling the broadcasts and reading and writing this object's package fields.
 * Call initialize, then registerReceiver and startScan(true). If the adapter was off, startScan
 * only turns it on, and close turns it off again only in that case.
 */
package com.bratevel.health.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.bratevel.health.ble.ProxyBleManager.IAnalysisData;
import com.bratevel.health.bp.manager.service.ConnectionManager;

public final class BleScanManager {
	Context context;
	IAnalysisData dataListener;
	BluetoothAdapter adapter = null;
	ConnectionManager connectionManager = null;
	private IntentFilter intentFilter;
	private boolean enabledByApp = false;
	BluetoothDevice device;
	int state = 0; // 0: 未连接状态，1:连接状态
	/**
	 * Counts rescans after a discovery ends with no device. BleScanReceiver restarts discovery
	 * while it is 0, 1 or 2 and reports state 5 once it reaches 3.
	 */
	int retryCount = 0;

	/**
	 * 停止重新连接操作
	 */
	public final void stopReconnecting() {
		if (connectionManager != null) {
			// setAutoReconnect(false) also sets the attempt count to 100, so the next
			// ConnectThread failure stops instead of retrying.
			connectionManager.setAutoReconnect(false);
		}
	}

	private BroadcastReceiver receiver = new BleScanReceiver(this);

	public final void initialize(Context context, IAnalysisData dataListener) {
		this.context = context;
		this.dataListener = dataListener;
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * 开始扫描设备
	 * @param isScan 开始扫描；false 停止扫描
	 */
	public final void startScan(boolean isScan) {
		if (adapter == null) {
			return;
		}
		if (!isScan) {
			if (adapter.isDiscovering()) {
				// The DISCOVERY_FINISHED this causes then ends the retry rounds in BleScanReceiver.
				retryCount = 3;
				adapter.cancelDiscovery();
			}
			return;
		}
		if (adapter.getState() == BluetoothAdapter.STATE_OFF) { // 如果未开启
			// Discovery is not started here; BleScanReceiver starts it when the adapter reports
			// STATE_ON.
			adapter.enable(); // 开启
			enabledByApp = true;
		} else if (state == 0 && !adapter.isDiscovering()) { // 如果未被使用，且没有
																// 扫描启动
			adapter.startDiscovery();
		}
		Log.e("mg", "scanLeDevice:  " + adapter.isDiscovering());
	}

	public final void writeData(byte[] data, int len) {
		if (connectionManager == null) {
			return;
		}
		synchronized (connectionManager) {
			// Bytes are dropped unless the manager is in state 3, the state that
			// ConnectionManager.connected sets.
			if (connectionManager.getState() != 3) {
				return;
			}
			if (len > 0) {
				// 数据写入操作
				connectionManager.write(data, len);
			}
		}
	}

	public final void registerReceiver() {
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter
					.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // 蓝牙模块状态变化
			intentFilter
					.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); // 扫描结束
			intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
			intentFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
			intentFilter
					.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			intentFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
		}
		// Uses the context from initialize, so initialize must run first.
		context.registerReceiver(receiver, intentFilter);
		Log.e("mg", "===>registerReceiver");
	}

	public final void unregisterReceiver() {
		context.unregisterReceiver(receiver);
		Log.e("mg", "===>unRegisterReceiver");
	}

	/**
	 * 释放连接资源
	 */
	public final void releaseConnection() {
		if (connectionManager != null) {
			synchronized (connectionManager) { // 释放连接资源
				connectionManager.stop();
				// With the manager dropped, the next matching device found gets a fresh
				// ConnectionManager.
				connectionManager = null;
			}
		}
		state = 0;
	}

	/**
	 * 释放蓝牙相关资源
	 */
	public final void close() {
		releaseConnection();
		if (adapter != null && adapter.isDiscovering()) { // 如果正在扫描状态
			adapter.cancelDiscovery(); // 取消扫描
		}
		if (enabledByApp) { // 如果是被我开启的，关闭
			if (adapter != null) {
				adapter.disable();
			}
		}
		adapter = null; // 清除引用
	}

}
