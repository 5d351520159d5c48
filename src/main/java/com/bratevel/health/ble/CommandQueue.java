package com.bratevel.health.ble;

/**
 * Commands are written as soon as BleController builds them, so nothing is queued here.
 */
final class CommandQueue {
}
