package com.bratevel.health.bp.manager.service;

/**
 * Reports 4, ready for commands, once the link has held for 200 ms, as the BLE path does after
 * service discovery.
 */
final class ConnectedNotifyTask implements Runnable {
    private final ConnectionManager owner;

    ConnectedNotifyTask(ConnectionManager owner) {
        this.owner = owner;
    }

    public final void run() {
        if (owner.getState() == 3) {
            owner.dataParser.updateState(4);
        }
    }
}
