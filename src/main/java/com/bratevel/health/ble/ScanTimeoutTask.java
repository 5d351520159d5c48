package com.bratevel.health.ble;

/**
 * Ends a scan after its 10 seconds. If no monitor was bound by then the caller gets 5, the same
 * "not found" state the classic path reports.
 */
final class ScanTimeoutTask implements Runnable {
    private final BleConnector connector;

    ScanTimeoutTask(BleConnector connector) {
        this.connector = connector;
    }

    public final void run() {
        connector.scanDevices(false);
        if (connector.service == null && connector.listener != null) {
            connector.listener.getConnetState(5);
        }
    }
}
