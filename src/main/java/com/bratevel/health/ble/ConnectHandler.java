package com.bratevel.health.ble;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the scan timeout and the connect step on the main thread, where bindService belongs.
 */
final class ConnectHandler extends Handler {

    ConnectHandler(BleConnector connector) {
        super(Looper.getMainLooper());
    }
}
