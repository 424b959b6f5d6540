/*
 * Holds one aroma's state: its name, its timer lists, its fog and oil figures, and the fan and fog
 * master switches. writeTotalOnOff packs the two switches into one byte and sends a five-byte
 * packet through BluetoothManager.
 */
package com.VALREVIO.ChengHao.Device.Data;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class AromaModel {

    public int index;

    public String name = "";

    public List<DeviceTimeModel> allTimeList = new ArrayList<>();
    public List<DeviceTimeModel> showTimeList = new ArrayList<>();

    public int day;

    public float time;

    public float fogAmount;

    public int workTime;

    public int remainder;

    public int oldOilAmount;

    public int total;

    public boolean totalFan;

    public boolean totalFog;

    public boolean save;

    /* 写入总开关 */
    public void writeTotalOnOff() {
        String openFanString = totalFan ? "1" : "0";
        String openFogString = totalFog ? "1" : "0";
        // Fan is the high bit and fog the low bit. For example, fan on and fog off gives "10",
        // which parses in base 2 to 2.
        String openString = openFanString + openFogString;
        // 向设备写入总开关的数据
        byte[] data = new byte[5];
        data[0] = (byte) 0x2A;
        // The aroma index is cast to a single byte in the packet.
        data[1] = (byte) index;
        data[2] = (byte) 0x02;
        data[3] = (byte) Integer.parseInt(openString, 2);
        // data[4] is never assigned, so it is sent as 0 because new Java arrays are zero-filled.
        BluetoothManager.getInstance().writeData(data);
    }

}
