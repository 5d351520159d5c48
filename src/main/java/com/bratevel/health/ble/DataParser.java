/*
 * Decodes reply frames from the device and pushes each decoded value to the IAnalysisData listener
 * set with setAnalysisData. parse ignores anything that does not start with 0xFA, then switches on
 * the type byte at index 1. The types cover device info, battery, time, command acknowledgment,
 * start/stop acknowledgment, and measurement progress or result. Multi-byte numbers are
 * big-endian. A decoded frame replaces the cached info object of its type, and with no listener
 * the frame is decoded and dropped.
 */
package com.bratevel.health.ble;

import com.bratevel.health.ble.ProxyBleManager.IAnalysisData;

public final class DataParser {

    private BatteryInfo batteryInfo;
    private DeviceInfo deviceInfo;
    private IAnalysisData listener;
    private ResultInfo resultInfo;

    /**
     * Each byte is masked to 0..255 and printed as two upper-case hex digits, so bytes 0x0A,0xF3
     * give "0AF3". %S upper-cases the digits, and a single digit gets a leading 0.
     */
    private static String bytesToHex(byte[] data, int offset, int length) {
        StringBuffer sBuffer = new StringBuffer(length + length + 2);
        for (int i = 0; i < length; i++) {
            String tmp = Integer.toHexString(data[offset + i] & 255);
            if (tmp.length() < 2) {
                sBuffer.append(0);
            }
            sBuffer.append(String.format("%S", tmp));
        }
        return sBuffer.toString();
    }

    /**
     * Records bit positions from least significant (0) to most significant (7) by testing the low
     * bit and shifting right eight times. For example, 0x80, stored as -128, gives true for bit 7
     * and false for the rest. The sign-filled high bits never reach the low bit within eight
     * passes.
     */
    private static boolean getBit(byte input, int bit) {
        boolean[] bitResults = new boolean[8];
        for (int i = 0; i < bitResults.length; i++) {
            boolean isSet;
            if ((input & 1) == 1) {
                isSet = true;
            } else {
                isSet = false;
            }
            bitResults[i] = isSet;
            input = (byte) (input >> 1);
        }
        return bitResults[bit];
    }

    /**
     * Passes a connection state through unchanged, and sends nothing when no listener is set.
     */
    public final void updateState(int connectState) {
        if (this.listener != null) {
            this.listener.getConnetState(connectState);
        }
    }

    public final void setAnalysisData(IAnalysisData listener) {
        this.listener = listener;
    }

    public final void parse(byte[] data) {
        if (data != null && data.length > 0 && data[0] == (byte) -6) {
            switch (data[1]) {
                case (byte) 1:
                    // 18 bytes are needed because the device id is read from offset 10 for 8
                    // bytes, up to index 17. Shorter type-1 frames are ignored.
                    if (data != null && data.length >= 18) {
                        String vendor = bytesToHex(data, 2, 2);
                        String deviceId = bytesToHex(data, 10, 8);
                        // Round-trips through hex to give the unsigned byte in decimal, so 0x1A
                        // becomes "26".
                        String deviceType = Integer.valueOf(Integer.toHexString(data[4] & 255), 16).toString();
                        // Versions are the high nibble, a dot, then the low nibble, so 0x23 gives
                        // "2.3".
                        String hardWareVersion = new StringBuilder(String.valueOf(Integer.toString((data[5] & 240) >> 4))).append(".").append(Integer.toString(data[5] & 15)).toString();
                        String softWareVersion = new StringBuilder(String.valueOf(Integer.toString((data[6] & 240) >> 4))).append(".").append(Integer.toString(data[6] & 15)).toString();
                        // The year is byte 7 plus 2000, and month and day are unpadded, so bytes
                        // 0x10,0x05,0x09 give "2016-5-9". These bytes are used signed, unlike the
                        // masked fields above.
                        String productDate = new StringBuilder(String.valueOf(Integer.toString(data[7] + 2000))).append("-").append(Integer.toString(data[8])).append("-").append(Integer.toString(data[9])).toString();
                        this.deviceInfo = new DeviceInfo();
                        this.deviceInfo.setDeviceId(deviceId);
                        this.deviceInfo.setDeviceType(deviceType);
                        this.deviceInfo.setHardWareVersion(hardWareVersion);
                        this.deviceInfo.setProductDate(productDate);
                        this.deviceInfo.setSoftWareVersion(softWareVersion);
                        this.deviceInfo.setVendor(vendor);
                        if (this.listener != null) {
                            this.listener.getDeviceInfo(this.deviceInfo);
                            return;
                        }
                        return;
                    }
                    return;
                case (byte) 2:
                    this.batteryInfo = new BatteryInfo();
                    this.batteryInfo.isCharge = false;
                    // Bit 7 of byte 2 flags charging, and the low 7 bits are the level, clamped to
                    // 100. 0x85 gives charging at 5, and 0x7F gives 127, capped to 100.
                    if ((data[2] & 128) != 0) {
                        this.batteryInfo.isCharge = true;
                    }
                    this.batteryInfo.value = data[2] & 127;
                    if (this.batteryInfo.value > 100) {
                        this.batteryInfo.value = 100;
                    }
                    if (this.listener != null) {
                        this.listener.getBatteryInfo(this.batteryInfo);
                        return;
                    }
                    return;
                case (byte) 6:
                    // big-endian 32-bit value plus a fixed offset
                    int time = (data[5] & 255) + ((((((data[2] & 255) << 8) + (data[3] & 255)) << 8) + (data[4] & 255)) << 8) + 864452745;
                    if (this.listener != null) {
                        this.listener.getCmdTime(time);
                        return;
                    }
                    return;
                case (byte) 7:
                    if (data != null && data.length >= 4) {
                        boolean isOk = false;
                        // Only a status byte of 0 counts as success; any other value reports
                        // false.
                        if (data[2] == (byte) 0) {
                            isOk = true;
                        }
                        if (this.listener != null) {
                            this.listener.checkCmdOk(isOk);
                            return;
                        }
                        return;
                    }
                    return;
                case (byte) 32:
                    // Byte 2 echoes the request: 0, as sent by buildStartMeasure, means this
                    // acknowledges start, and anything else is taken as the stop reply. Start
                    // reports bit 7 of byte 3 as it is, and stop reports it inverted.
                    if (data[2] == (byte) 0) {
                        if (this.listener != null) {
                            this.listener.getStartOk(getBit(data[3], 7));
                            return;
                        }
                        return;
                    } else if (this.listener != null) {
                        this.listener.getStopOk(!getBit(data[3], 7));
                        return;
                    } else {
                        return;
                    }
                case (byte) 33:
                    // Byte 2 packs flags. Bit 7 sends bytes 3..4 on as a single pressure value.
                    // Otherwise the low 6 bits are an error code and bit 6 decides between a full
                    // result and a pressure value.
                    boolean isSinglePress = getBit(data[2], 7);
                    boolean isMeasureOk = getBit(data[2], 6);
                    int pressValue;
                    if (isSinglePress) {
                        // Bytes 3..4 are big-endian, so 0x00,0x96 gives 150.
                        pressValue = (data[4] & 255) + ((data[3] & 255) << 8);
                        if (this.listener != null) {
                            this.listener.getPressValue(pressValue);
                            return;
                        }
                        return;
                    }
                    byte errorCode = (byte) (data[2] & 63);
                    int sbpValue = (data[6] & 255) + ((data[5] & 255) << 8);
                    int dbpValue = (data[8] & 255) + ((data[7] & 255) << 8);
                    int hhValue = (data[10] & 255) + ((data[9] & 255) << 8);
                    // Example: byte 2 = 0x40 has bit 7 clear, bit 6 set and error 0, so bytes
                    // 5..10 form a ResultInfo. 0x00 instead reports bytes 3..4 as a pressure
                    // value, and 0x06 reports error 6.
                    if (errorCode == (byte) 0) {
                        if (isMeasureOk) {
                            this.resultInfo = new ResultInfo();
                            this.resultInfo.sbpValue = sbpValue;
                            this.resultInfo.dbpValue = dbpValue;
                            this.resultInfo.hhValue = hhValue;
                            if (this.listener != null) {
                                this.listener.getResult(this.resultInfo);
                                return;
                            }
                            return;
                        }
                        pressValue = (data[4] & 255) + ((data[3] & 255) << 8);
                        if (this.listener != null) {
                            this.listener.getPressValue(pressValue);
                            return;
                        }
                        return;
                    } else if (this.listener != null) {
                        String err = "";
                        // Each listed code maps to a fixed message, and unlisted codes such as 1,
                        // 3, 4 and 5 get the generic default message.
                        switch (errorCode) {
                            case (byte) 2:
                                err="血压模块自检错误，可能是传感器或A/D错误";
                                break;
                            case (byte) 6:
                                err="袖带松或者未连接袖带";
                                break;
                            case (byte) 7:
                                err="漏气（阀门等处）";
                                break;
                            case (byte) 8:
                                err="气压错误（可能是阀门没有正常打开）";
                                break;
                            case (byte) 9:
                                err="弱信号（可能是袖带太松等, 可能与错误0x02有关）";
                                break;
                            case (byte) 10:
                                err="超范围 （测量对象超过设备测量范围）";
                                break;
                            case (byte) 11:
                                err="过分运动（有信号干扰等）";
                                break;
                            case (byte) 12:
                                err="过压";
                                break;
                            case (byte) 13:
                                err="信号饱和";
                                break;
                            case (byte) 14:
                                err="漏气（类似于错误0x03）";
                                break;
                            case (byte) 15:
                                err="系统错误";
                                break;
                            case (byte) 19:
                                err="测量超时";
                                break;
                            default:
                                err="测量过程未知错误";
                                break;
                        }
                        this.listener.getErrorCode(err);
                        return;
                    } else {
                        return;
                    }
                default:
                    return;
            }
        }
    }
}
