/*
 * Reacts to adapter and device broadcasts for one BleScanManager and changes its package fields
 * directly. A found device that passes one of three name or address tests is handed to the owner's
 * ConnectionManager. The owner is marked connected at once, before the link is up. A discovery
 * that ends with nothing connected is restarted up to three times before the listener gets state
 * 5.
 */
package com.bratevel.health.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratevel.health.bp.manager.service.ConnectionManager;

final class BleScanReceiver extends BroadcastReceiver {

	final BleScanManager owner;

	BleScanReceiver(BleScanManager bleScanManager) {
		owner = bleScanManager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.e("mg", "actionL " + action);
		if (action == null) {
			return;
		}
		if (action
				.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) { // 当蓝牙扫描结束
			if (owner.state == 0 // 如果没有连接
					&& owner.dataListener != null) {
				// Worked trace with no device: the first end of discovery moves retryCount from 0
				// to 1 and rescans, then 1 to 2, then 2 to 3. The fourth end sees 3, resets it to
				// 0 and reports 5.
				if (owner.retryCount > 2) {
					owner.retryCount = 0;
					owner.dataListener.getConnetState(5);
				} else {
					owner.retryCount++;
					owner.startScan(true);
				}
			} else {
				// A connection is in progress, so the retry count starts over for the next scan.
				owner.retryCount = 0;
			}
		} else if (action
				.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) { // 当设备状态改变,when
																	// bluetooth
																	// power
																	// state
																	// changes.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
					Integer.MIN_VALUE);
			if (state == BluetoothAdapter.STATE_ON) { // 如果设备启动
				if (!owner.adapter.isDiscovering()) { // 且未处于扫描状态则开启扫描
					// Clears the connected mark before scanning so that ACTION_FOUND results are
					// not skipped.
					owner.state = 0;
					owner.adapter.startDiscovery();
				}
			} else if (owner.state == 1 // 如果已经连接
					&& state == BluetoothAdapter.STATE_TURNING_OFF) { // 如果设备关闭
				owner.state = 0;
				owner.releaseConnection();
				owner.device = null;
			}
		} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED // 当绑定状态改变
				.equals(action)) {
			BluetoothDevice btDevice = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (owner.device != null // 如果当前在连接设备，将其断开
					&& btDevice.getAddress().equals(
							owner.device.getAddress())) {
				// Only a bond removed from the device the owner currently holds releases the
				// connection; other bond changes are ignored.
				if (btDevice.getBondState() == BluetoothDevice.BOND_NONE) {
					owner.state = 0;
					owner.releaseConnection();
					owner.device = null;
				}
			}
		} else if (BluetoothDevice.ACTION_FOUND.equals(action)) { // 当找到设备
			// 获取设备对象及其蓝牙地址
			BluetoothDevice btDevice = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String btName = btDevice.getName();
			String btAddr = btDevice.getAddress();
			Log.e("mg", "ACTION_FOUND:  " + btName);
			// 如果设备已经连接，返回
			if (owner.state == 1) {
				// state becomes 1 as soon as a connect starts, so later results from the same scan
				// are skipped.
				return;
			}

			// 蓝牙设备名以MUMU-BP开始
			if (btName != null && btName.startsWith("MUMU-BP")) {
				// Each of the three matching branches does the same hand-off. It reuses or creates
				// the manager, turns auto-reconnect on (which resets its attempt count to 0),
				// starts a ConnectThread through connect, and marks the owner connected.
				if (owner.state == 0) {
					owner.device = btDevice;
					if (owner.connectionManager == null) {
						owner.connectionManager = new ConnectionManager(
								owner.dataListener);
					}
					owner.connectionManager.setAutoReconnect(true);
					// 连接蓝牙设备
					owner.connectionManager.connect(btDevice);
					owner.state = 1;
				}
			} // 如果设备没有名称（或名称即地址），并且MAC地址以00:0E:EA开头，连接
			else if ((btName == null && btAddr != null && btAddr
					.startsWith("00:0E:EA"))
					|| (btName != null && btAddr != null
							&& btName.equals(btAddr) && btAddr
								.startsWith("00:0E:EA"))) {
				// Matches only a device with no name, or one whose name equals its address, when
				// the address has the first listed prefix; a device with any other name does not
				// match here.
				if (owner.state == 0) {
					owner.device = btDevice;
					if (owner.connectionManager == null) {
						owner.connectionManager = new ConnectionManager(
								owner.dataListener);
					}
					owner.connectionManager.setAutoReconnect(true);
					// 连接蓝牙设备
					owner.connectionManager.connect(btDevice);
					owner.state = 1;
				}
			} // 如果MAC地址以98:D3:31开头，连接
			else if (btAddr != null && btAddr.startsWith("98:D3:31")) {
				// Matches on the address prefix alone, whatever the name.
				if (owner.state == 0) {
					owner.device = btDevice;
					if (owner.connectionManager == null) {
						owner.connectionManager = new ConnectionManager(
								owner.dataListener);
					}
					owner.connectionManager.setAutoReconnect(true);
					// 连接蓝牙设备
					owner.connectionManager.connect(btDevice);
					owner.state = 1;
				}
			}
		} else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) { // 当设备名称改变
			// 获取设备对象及其名称
			BluetoothDevice btDevice = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String btName = btDevice.getName();
			Log.e("mg", "ACTION_NAME_CHANGED:  " + btName);
		}
	}

}
