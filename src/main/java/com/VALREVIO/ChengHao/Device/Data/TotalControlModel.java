/*
 * Holds the master on/off, fan, demo and lamp flags, and writeTotalControl sends them to the
 * device as 0x2D followed by one bit-packed byte.
 */
package com.VALREVIO.ChengHao.Device.Data;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;

public class TotalControlModel {
    // 是否显示
    public boolean show;
    // 台灯模式
    public boolean lamp;
    // 演示模式
    public boolean demo;
    // 风扇
    public boolean fan;
    // 开关
    public boolean onOff;

    public void writeTotalControl() {
        // From high bit to low: lamp, a fixed 1, demo, fan, onOff; with only onOff set this gives
        // "01001", which is 9.
        String powerState = "" + (lamp ? 1 : 0) + 1 + (demo ? 1 : 0) + (fan ? 1 : 0) + (onOff ? 1 : 0);
        byte[] bytePower = new byte[2];
        bytePower[0] = 0x2D;
        // 总控制状态
        bytePower[1] = (byte) Integer.parseInt(powerState, 2);
        BluetoothManager.getInstance().writeData(bytePower);
    }
}
