package com.bratevel.health.bp.manager.service;

/**
 * The monitor answers each written command on the read characteristic, so a write is followed
 * by a read.
 */
final class CharacteristicWriteTask implements Runnable {
    private final GattCallback callback;

    CharacteristicWriteTask(GattCallback callback) {
        this.callback = callback;
    }

    public final void run() {
        callback.service.requestRead();
    }
}
