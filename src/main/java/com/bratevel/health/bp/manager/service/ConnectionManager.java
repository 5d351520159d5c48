/*
 * Runs one classic Bluetooth serial link at a time over SPP_UUID. ConnectThread opens the socket
 * and ConnectedThread reads and writes it. State codes go to dataParser and to state: 0 stopped, 1
 * listening or link lost, 2 connecting, 3 connected. connect and connected each cancel whatever
 * threads came before, and connect, connected, stop and setState lock this object, which
 * ConnectThread also locks.
 */
package com.bratevel.health.bp.manager.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import com.bratevel.health.ble.DataParser;
import com.bratevel.health.ble.ProxyBleManager.IAnalysisData;

import java.util.UUID;

public final class ConnectionManager {
    final static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    final BluetoothAdapter bluetoothAdapter;
    private int state;
    boolean autoReconnect;
    ConnectThread connectThread;
    int reconnectAttempts = 0;
    /**
     * Created on the constructing thread, which must have a Looper; connected notices are posted
     * to it.
     */
    private Handler handler = new Handler();
    private ConnectedThread connectedThread;

    DataParser dataParser = new DataParser();

    public ConnectionManager(IAnalysisData iAnalysisData) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        state = 0;
        autoReconnect = true;
        dataParser.setAnalysisData(iAnalysisData);
    }

    /**
     * 设置状态
     *
     * @param i 状态
     */
    synchronized void setState(int i) {
        dataParser.updateState(i);
        state = i;
        if (i == 3) {
            // ConnectedNotifyTask runs 200 ms after state 3 is set, on the handler's thread.
            handler.postDelayed(new ConnectedNotifyTask(this), 200L);
        }
    }

    /**
     * 监听
     */
    final synchronized void listen() {
        setState(1);
    }

    /**
     * 获取当前的连接状态
     */
    public final synchronized int getState() {
        return state;
    }

    /**
     * 连接指定设备
     *
     * @param device 设备
     */
    public final synchronized void connect(BluetoothDevice device) {
        if (connectThread != null) {
            connectThread.cancel();// 取消连接
            connectThread = null;
        }
        if (connectedThread != null) {// 如果已经连接，取消
            connectedThread.cancel();
            connectedThread = null;
        }

        // A retry from ConnectThread also comes back through here, which cancels the failed thread
        // and starts a new one.
        connectThread = new ConnectThread(this, device);// 创建一个线程用于连接
        connectThread.start();
        setState(2);
    }

    /**
     * 连接成功
     *
     * @param socket socket句柄
     */
    public final synchronized void connected(BluetoothSocket socket) {
        if (connectThread != null) {
            connectThread.cancel();// 取消连接
            connectThread = null;
        }
        if (connectedThread != null) {// 如果已经连接，取消
            connectedThread.cancel();
            connectedThread = null;
        }

        connectedThread = new ConnectedThread(this, socket);
        connectedThread.start();
        Log.e("mg", "blu....  conected...");
        setState(3);
    }

    /**
     * 设置是否自动连接
     *
     * @param flag 是否
     */
    public final void setAutoReconnect(boolean flag) {
        autoReconnect = flag;
        reconnectAttempts = flag ? 0 : 100;
    }

    /**
     * 已连接时写入数据
     *
     * @param values 数据
     * @param len    长度
     */
    public final void write(byte[] values, int len) {
        ConnectedThread thread;
        synchronized (this) {
            if (state != 3) {
                return;
            }
            // Copied under the lock and written outside it, so a slow socket write does not hold
            // this object's monitor.
            thread = connectedThread;
        }
        thread.write(values, len);
    }

    /**
     * 释放资源
     */
    public final synchronized void stop() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {// 如果已经连接，取消
            connectedThread.cancel();
            connectedThread = null;
        }

        // Cancelling connectedThread closes its socket, so a read still blocked in that thread
        // fails, and the thread then sets state 1.
        setState(0);
    }


}
