/*
 * Picks one transport at construction and puts a single command API in front of it. If the package
 * manager reports the BLE feature, a BleConnector handles everything; otherwise a BleScanManager
 * does. Each request method builds a fixed frame and hands it to whichever transport is active.
 * Replies come back asynchronously through the IAnalysisData client passed to the constructor, and
 * DataParser decodes them by the type byte at frame index 1. start, stop and close act only on the
 * non-BLE path and return at once when BLE is in use.
 */
package com.bratevel.health.ble;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.bratevel.health.ble.ProxyBleManager.IAnalysisData;

public final class BleController {
	private CommandQueue commandQueue;
	private BleConnector bleConnector;
	private ChinaMobileSimChecker phoneMonitor;
	private BleScanManager classicController;
	private boolean bleSupported = false;

	public BleController(Context context, IAnalysisData client) {
		// Any Exception or Error while probing, including from getSystemService or getAdapter,
		// leaves bleSupported false. The constructor then falls back to BleScanManager instead of
		// failing. The adapter returned here is discarded and serves only as that probe.
		try {
			if (context.getPackageManager().hasSystemFeature(
					"android.hardware.bluetooth_le")) {
				((BluetoothManager) context
						.getSystemService("bluetooth"))
						.getAdapter();
				this.bleSupported = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		if (this.bleSupported) {
			this.bleConnector = new BleConnector();
			this.bleConnector.init(context, client);
		} else {
			this.classicController = new BleScanManager();
			this.classicController.initialize(context, client);
		}
		this.phoneMonitor = new ChinaMobileSimChecker(context);
		this.commandQueue = new CommandQueue();
	}

	/**
	 * Frames open and close with the 0xFA marker. Byte 1 is the same type byte that parse
	 * switches on for the reply.
	 */
	private byte[] buildStartMeasure() {
		byte[] packet = new byte[5];
		packet[0] = (byte) -6;
		packet[1] = (byte) 32;
		packet[2] = (byte) 0;
		packet[3] = (byte) -26;
		packet[4] = (byte) -6;
		return packet;
	}

	/**
	 * Same frame as buildStartMeasure except that byte 2 is 1 instead of 0 and the check byte
	 * differs. parse tells the two replies apart by that byte 2.
	 */
	private byte[] buildStopMeasure() {
		return new byte[] { -6, 32, 1, -27, -6 };
	}

	private byte[] buildGetDeviceInfo() {
		return new byte[] { -6, 1, 5, -6 };
	}

	private byte[] buildGetBattery() {
		return new byte[] { -6, 2, 4, -6 };
	}

	private byte[] buildGetResult() {
		return new byte[] { -6, 33, -27, -6 };
	}

	/**
	 * Type 6 request; parse reads bytes 2..5 of the reply as the device time.
	 */
	private byte[] buildGetTime() {
		byte[] packet = new byte[4];
		packet[0] = (byte) -6;
		packet[1] = (byte) 6;
		packet[2] =(byte) 0;
		packet[3] = (byte) -6;
		return packet;
	}

	public final void start() {
		if (this.bleSupported)
			return;
			this.classicController.stopReconnecting();
	
	}

	/**
	 * Frame layout: 0xFA, type 7, the time big-endian in bytes 2..5, a check byte, then 0xFA. The
	 * reply is type 7 in parse.
	 */
	public final void sendCmdTime(int time) {
		byte[] packet;
			packet = new byte[8];
			packet[0] = (byte) -6;
			packet[1] = (byte) 7;
			packet[7] = (byte) -6;
			// The shifts split time big-endian: 0x01020304 puts 0x01 in byte 2 and 0x04 in byte 5.
			packet[2] = (byte) (time >> 24);
			packet[3] = (byte) (time >> 16);
			packet[4] = (byte) (time >> 8);
			packet[5] = (byte) time;
			// checksum byte: negated sum of the payload bytes plus one
			packet[6] = (byte) (packet[2] + 1 + packet[3] + packet[4] + packet[5]);
			// x ^ -1 is ~x, so ~x + 1 is -x in two's complement. Example: time 0x00000102 gives
			// bytes 0,0,1,2; 0+1+0+1+2 = 4, and negated that is 0xFC.
			packet[6] = (byte) ((packet[6] ^ -1) + 1);
	
			if (this.bleSupported) {
				this.bleConnector.sendData(packet);
			} else {
				// The classic path takes an explicit length, which must match the frame size if a
				// frame changes: 8 here, 4 for the query frames, 5 for start and stop.
				this.classicController.writeData(packet, 8);
			}

	}

	public final void setScan(boolean enable) {
		if (this.bleSupported) {
			this.bleConnector.scanDevices(enable);
			return;
		}
		
		this.classicController.startScan(enable);
	}

	public final void requestTime() {
		if (this.bleSupported) {
			this.bleConnector.sendData(buildGetTime());
			return;
		}
		this.classicController.writeData(this.buildGetTime(), 4);
	}

	public final void requestDeviceInfo() {
		if (this.bleSupported) {
			this.bleConnector.sendData(buildGetDeviceInfo());
			return;
		}
		this.classicController.writeData(this.buildGetDeviceInfo(), 4);
	}

	public final void requestBattery() {
		if (this.bleSupported) {
			this.bleConnector.sendData(buildGetBattery());
			return;
		}
		this.classicController.writeData(this.buildGetBattery(), 4);
	}

	public final void requestResult() {
		if (this.bleSupported) {
			this.bleConnector.sendData(buildGetResult());
			return;
		}
		this.classicController.writeData(this.buildGetResult(), 4);
	}

	/**
	 * Only the BLE path reports a write result; the classic path returns true whatever writeData
	 * does.
	 */
	public final boolean startMeasure() {
		if (this.bleSupported) {
			return this.bleConnector.sendDataWithResult(buildStartMeasure());
		}
		this.classicController.writeData(this.buildStartMeasure(), 5);
		return true;
	}

	public final boolean stopMeasure() {
		if (this.bleSupported) {
			return this.bleConnector.sendDataWithResult(this.buildStopMeasure());
		}
		this.classicController.writeData(this.buildStopMeasure(), 5);
		return true;
	}

	/**
	 * On BLE this only disconnects through the service and keeps the binding; disconnect() is the
	 * call that unbinds.
	 */
	public final void release() {
		if (this.bleSupported) {
			this.bleConnector.stopWork();		
			return;
		}
		this.classicController.stopReconnecting();
		this.classicController.releaseConnection();
	}

	public final void stop() {
		if (this.bleSupported) {
			return;
		}
		this.classicController.registerReceiver();
	}

	public final void close() {
		if (this.bleSupported) {
			return;
		}
		this.classicController.unregisterReceiver();
	}

	public final void disconnect() {
		if (this.bleSupported) {
			this.bleConnector.release();		
			return;
		}
		
	}

	/**
	 * On BLE, close disconnects, stops scanning and may switch the adapter off. A later
	 * setScan(true) then does nothing, because the connector's adapter is null.
	 */
	public final void reset() {
		if (this.bleSupported) {
			this.bleConnector.close();
			return;
		}
		
		this.classicController.close();
	}
	
	public final boolean isDeviceConnected() {
		return this.phoneMonitor.isChinaMobileSim();
	}
}
