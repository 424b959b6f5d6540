/*
 * Holds the lamp's show flag, state and mode; writeLamp sends mode and state in a four-byte packet
 * starting 0x31, leaving byte 2 zero.
 */
package com.VALREVIO.ChengHao.Device.Data;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;

public class LampModel {
    // 是否显示
    public boolean show;
    // 灯光状态
    public int state;
    // 灯光模式
    public int ui;

    public void writeLamp() {
        byte[] bytes = new byte[4];
        bytes[0] = 0x31;
        // 灯模式
        bytes[1] = (byte) ui;
        // 状态
        bytes[3] = (byte) state;
        BluetoothManager.getInstance().writeData(bytes);
    }
}
