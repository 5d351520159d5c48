/*
 * Wraps the BluetoothLeService it was built with, so a client that binds gets that same service
 * back through getService.
 */
package com.bratevel.health.bp.manager.service;

import android.os.Binder;

public final class LocalBinder extends Binder {
    private final BluetoothLeService service;

    LocalBinder(BluetoothLeService service) {
        this.service = service;
    }

    public BluetoothLeService getService() {
        return service;
    }
}
