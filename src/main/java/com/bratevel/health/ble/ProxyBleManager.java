package com.bratevel.health.ble;

/**
 * Holds the callback a caller hands to BleController. The calls come from Bluetooth and worker
 * threads, so a caller that touches views posts to the UI thread itself.
 */
public final class ProxyBleManager {

    public interface IAnalysisData {
        /**
         * 0 disconnected, 1 link lost or failed, 2 connecting, 3 connected, 4 ready for commands,
         * 5 no monitor found.
         */
        void getConnetState(int state);

        void getDeviceInfo(DeviceInfo deviceInfo);

        void getBatteryInfo(BatteryInfo batteryInfo);

        void getCmdTime(int time);

        void checkCmdOk(boolean isOk);

        void getStartOk(boolean isOk);

        void getStopOk(boolean isOk);

        void getPressValue(int pressValue);

        void getResult(ResultInfo resultInfo);

        void getErrorCode(String error);
    }
}
