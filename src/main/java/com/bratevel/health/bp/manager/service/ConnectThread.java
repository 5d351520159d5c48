/*
 * Opens an RFCOMM socket to one device on its own thread for ConnectionManager. The constructor
 * creates the socket, and run stops discovery and blocks in connect. On success, run clears the
 * owner's connectThread and hands the socket to connected. On failure it either asks the owner to
 * connect again, which starts a new ConnectThread, or gives up through listen.
 */
package com.bratevel.health.bp.manager.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

final class ConnectThread extends Thread {

    private BluetoothSocket socket;
    private final BluetoothDevice device;
    final ConnectionManager owner;

    public ConnectThread(ConnectionManager manager, BluetoothDevice device) {
        owner = manager;
        this.device = device;// 服务器设备
        // 使用一个临时对象存储socket
        BluetoothSocket socket = null;

        // 针对指定的UUID获得一个BluetoothSocket
        try {
            // API level 10 and later get an insecure socket, which needs no authenticated link;
            // older levels use the secure call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                socket = device
                        .createInsecureRfcommSocketToServiceRecord(ConnectionManager.SPP_UUID);
            } else {
                socket = device
                        .createRfcommSocketToServiceRecord(ConnectionManager.SPP_UUID);
            }
        } catch (IOException e) {
            Log.e("BluetoothChatService", "create() failed", e);
        }

        this.socket = socket;
    }

    // 取消
    public final void cancel() {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.e("BluetoothChatService", "close() of connect socket failed", e);
        }
        socket = null;
    }

    public final void run() {
        Log.i("BluetoothChatService", "BEGIN mConnectThread");
        setName("ConnectThread");

        // 中断扫描
        owner.bluetoothAdapter.cancelDiscovery();

        // socket不存在
        if (socket == null) {
            return;
        }

        try {
            // 通过socket连接设备
            // 这是一个阻塞调用，只有返回成功或者返回一个异常
            socket.connect();
        } catch (Exception e) {
            Log.e("BluetoothChatService", "connect failed", e);
            try {
                socket.close();
            } catch (Exception e2) {
                Log.e("BluetoothChatService",
                        "unable to close() socket during connection failure", e2);
            }
            owner.reconnectAttempts++;

            // setAutoReconnect(true) resets the count to 0, so failures 1 to 100 retry after 100
            // ms and failure 101 falls through to listen. setAutoReconnect(false) sets the count
            // to 100, so the next failure stops.
            if (owner.autoReconnect && owner.reconnectAttempts <= 100) {// 如果选择了自动重连接
                try {
                    Thread.sleep(100L);
                    owner.connect(device);
                    Log.e("BluetoothChatService", "reConn:  "
                            + owner.reconnectAttempts);
                    return;
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                    return;
                }
            }
            owner.listen();
            Log.e("BluetoothChatService", "Faile:   over...");
            return;
        }
        // Reset the ConnectThread because we're done
        synchronized (owner) {
            // Cleared before connected runs. connected cancels any non-null connectThread, and
            // that would close the socket just opened.
            owner.connectThread = null;
        }
        owner.connected(socket);
    }
}
