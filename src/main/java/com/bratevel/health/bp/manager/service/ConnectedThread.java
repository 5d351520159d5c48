/*
 * Owns the connected socket. write sends bytes on the caller's thread, while run reads on this
 * thread and cuts the stream into frames for the owner's DataParser. A frame opens with 0xFA and
 * closes at the next 0xFA, and 0xFB escapes the byte after it: FB FC stands for a data 0xFA and FB
 * FD for a data 0xFB. Frame state lives in fields, so a frame split across reads is joined.
 */
package com.bratevel.health.bp.manager.service;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class ConnectedThread extends Thread {
    final ConnectionManager owner;
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;

    private boolean inFrame = false;
    private boolean escaped = false;
    private int frameLength = 0;
    private int pendingCount = 0;
    /**
     * Holds 50 bytes including the opening 0xFA; a byte that would be the 51st discards the frame.
     */
    private final int frameSize;
    private byte[] frameBuffer;

    public ConnectedThread(ConnectionManager manager, BluetoothSocket bluetoothSocket) {
        owner = manager;
        frameSize = 50;
        frameBuffer = new byte[frameSize];

        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        Log.d("BluetoothChatService", "create ConnectedThread");
        // socket 是一个BluetoothSocket
        socket = bluetoothSocket;// 获得设备socket

        // socket 不存在返回
        if (socket == null) {
            // With no socket the streams stay null and run never enters its loop.
            return;
        }
        // 获取BluetoothSocket的输入/输出流
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Log.e("BluetoothChatService", "temp sockets not created", e);
        }

        inputStream = tmpIn;
        outputStream = tmpOut;
    }

    // 取消
    public final void cancel() {
        if (socket == null) {
            return;
        }
        try {
            socket.close();// 关闭连接
        } catch (IOException e) {
            Log.e("BluetoothChatService", "close() of connect socket failed", e);
        }
        socket = null;
    }

    // 发送数据到设备
    public final void write(byte[] values, int len) {
        String message = "Exception during write";
        // 发送
        try {
            // Failures are only logged and the caller is not told; the message shows whether write
            // or flush threw.
            outputStream.write(values, 0, len);
            message = "Exception during flush";
            outputStream.flush();
            return;
        } catch (IOException iOException) {
            Log.e("BluetoothChatService", message, iOException);
            return;
        }
    }

    public final void run() {
        // Each read fills at most 200 bytes, and only the first readLen are scanned.
        byte[] originalBytes = new byte[200];
        int readLen = 0;

        Log.i("BluetoothChatService", "BEGIN mConnectedThread");
        while (socket != null) {
            try {
                readLen = inputStream.read(originalBytes); // 读取数据
                for (int i = 0; i < readLen; i++) {
                    // Outside a frame, any byte other than 0xFA is skipped.
                    if (originalBytes[i] == (byte) 0xFA) {
                        // Worked trace: FA 01 FB FC 02 FA stores FA, 01, FA, 02 (frameLength 4),
                        // and the closing FA passes the whole 50-byte buffer to the parser with no
                        // length. The closing byte is not kept and leaves the thread outside a
                        // frame, so the next frame needs its own opening 0xFA.
                        if (frameLength > 1) { // Have complete frame
                            owner.dataParser.parse(frameBuffer);
                            inFrame = false;
                            frameLength = 0;
                        } else { // Start of new frame
                            inFrame = true;
                            frameLength = 0;
                            frameBuffer[frameLength++] = originalBytes[i];
                        }
                    } else if (inFrame) {
                        // New Frame Packet Copy
                        if (originalBytes[i] == (byte) 0xFB) {
                            // Escape charatcer found, set escape flag
                            escaped = true;
                        } else {
                            // The previous byte was 0xFB. Only FC or FD may follow it; anything
                            // else drops the frame.
                            if (escaped == true) {
                                escaped = false;
                                if (originalBytes[i] == (byte) 0xFC) {
                                    originalBytes[i] = (byte) 0xFA;
                                } else if (originalBytes[i] == (byte) 0xFD) {
                                    originalBytes[i] = (byte) 0xFB;
                                } else {
                                    // Error, just ignore it and reset for next frame
                                    inFrame = false;
                                    frameLength = 0;
                                    continue;
                                }
                            }
                            if (frameLength < frameSize) {
                                frameBuffer[frameLength++] = originalBytes[i];
                            } else {
                                // Error, just ignore it and reset for next frame
                                inFrame = false;
                                frameLength = 0;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                Log.e("BluetoothChatService", "disconnected", e);
                Log.d("msg", "connectionLost");
                // A read failure sets state 1 and ends the thread. Nothing here reconnects.
                // 重新进入监听模式
                owner.setState(1);
                return;
            }
        }
    }
}
