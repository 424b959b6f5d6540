/*
 * Holds one timer slot and converts it to and from device packets. The byte-array constructor
 * reads a reply whose first byte picks one of two layouts, fills the slot fields and writes into
 * the shared DeviceInfoModel (feature flags, aroma counters); for the first layout it also sends
 * the next request through BluetoothManager, so reading slots continues as a chain of replies.
 * writeData encodes the fields back in the layout chosen by DeviceInfoModel.blueVersion, and
 * deleteTime clears a slot and resends it. The two string getters format the times and repeat days
 * for display.
 */
package com.VALREVIO.ChengHao.Device.Data;

import android.content.Context;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.R;

import java.io.Serializable;
import java.text.DecimalFormat;

public class DeviceTimeModel implements Serializable {
    public boolean timeOnOff, fan, show, customGrade;
    public int aroma, index, hourOn, minuteOn, hourOff, minuteOff, grade, customWork, customStop;
    public String repeat;

    public DeviceTimeModel() {
    }

    // 解析设备返回的定时数据
    public DeviceTimeModel(byte[] value) {
        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
        String strData = HexConver.bytesToString(value);
        switch (value[0]) {
            // Java bytes are signed, so -0x7d matches the byte 0x83, the same first byte this case
            // sends when asking for the next slot.
            case -0x7d:
                // Hex text holds two characters per byte, so substring(2, 4) is byte 1; its five
                // low bits are split into an on/off flag and a four-bit slot index, e.g. 0x13
                // gives "10011": on, index 3.
                String binaryString = HexConver.hexadecimalToBinary(strData.substring(2, 4), 5);
                String featureData = HexConver.hexadecimalToBinary(strData.substring(18, 20), 8);
                aroma = 1;
                timeOnOff = binaryString.charAt(0) == '1';
                index = Integer.parseInt(binaryString.substring(1), 2);
                hourOn = value[2];
                minuteOn = value[3];
                hourOff = value[4];
                minuteOff = value[5];
                repeat = HexConver.hexadecimalToBinary(strData.substring(12, 14), 7);
                // A grade byte of 0 marks a custom grade, matching writeData, which sends 0 when
                // customGrade is set.
                customGrade = value[7] == 0;
                grade = value[7];
                // A slot whose four time bytes are all zero counts as empty; deleteTime produces
                // exactly that.
                show = hourOn != 0 || minuteOn != 0 || hourOff != 0 || minuteOff != 0;

                // Work and stop times are read from bytes 15 to 18 as high byte then low byte, the
                // order writeData uses.
                if (value.length > 15) {
                    customWork = HexConver.byteToInt(value[15], value[16]);
                    customStop = HexConver.byteToInt(value[17], value[18]);
                }

                // Only slot 1 carries device-wide data: max grade from byte 8, feature bits from
                // byte 9 (charAt(6) is bit 1), battery amount from byte 14, and the remaining and
                // total counters from bytes 10-11 and 12-13 into the first aroma model.
                if (index == 1) {
                    deviceInfoModel.maxGrade = value[8];
                    deviceInfoModel.oil = featureData.charAt(6) == '1';
                    deviceInfoModel.battery = featureData.charAt(5) == '1';
                    deviceInfoModel.custom = featureData.charAt(4) == '1';
                    deviceInfoModel.roundBattery = featureData.charAt(3) == '1';
                    deviceInfoModel.batteryAmount = value[14];

                    AromaModel aromaModel = deviceInfoModel.getAromaModel(0);
                    aromaModel.remainder = Integer.parseInt(strData.substring(20, 24), 16);
                    aromaModel.total = Integer.parseInt(strData.substring(24, 28), 16);
                }
                // Continues the chain: slot 1 sends the single byte 0x89, slots 2 to 4 ask for
                // slot index + 1, and slot 5 sends -0x7c on HID versions only when custom is set,
                // otherwise 0x86.
                if (index < 5)
                    BluetoothManager.getInstance().writeData(index == 1 ? new byte[]{(byte) 0x89} : new byte[]{(byte) (0x83), (byte) (index + 1)});
                else if (index == 5 && deviceInfoModel.hidVersion) {
                    if (deviceInfoModel.custom) {
                        BluetoothManager.getInstance().writeData(new byte[]{-0x7c});
                    }
                } else if (index == 5) {
                    BluetoothManager.getInstance().writeData(new byte[]{(byte) (0x86)});
                }
                break;
            // Second layout: aroma number in byte 1, work time in byte 4, slot index in byte 5,
            // three flag bits in byte 6, times in bytes 7 to 10, repeat in byte 11, custom flag in
            // byte 12 and grade in byte 13.
            case 0x4A:
                String timeData = HexConver.hexadecimalToBinary(strData.substring(12, 14), 3);
                aroma = value[1];
                index = value[5];
                fan = timeData.charAt(0) == '1';
                timeOnOff = timeData.charAt(1) == '1';
                show = timeData.charAt(2) == '1';
                hourOn = value[7];
                minuteOn = value[8];
                hourOff = value[9];
                minuteOff = value[10];

                repeat = HexConver.hexadecimalToBinary(strData.substring(22, 24), 7);
                customGrade = value[12] == 1;
                // Grades of zero, and bytes read as negative, are raised to 1.
                grade = Math.max(value[13], 1);

                if (value.length > 14) {
                    customWork = HexConver.byteToInt(value[14], value[15]);
                    customStop = HexConver.byteToInt(value[16], value[17]);
                }

                // The two low bits of byte 3 set the fan and fog totals of this aroma model;
                // getAromaModel grows the list if needed, and an aroma byte of 0 gives index -1,
                // for which it throws.
                String totalData = HexConver.hexadecimalToBinary(strData.substring(6, 8), 2);
                AromaModel aromaModel = deviceInfoModel.getAromaModel(aroma - 1);
                aromaModel.totalFan = totalData.charAt(0) == '1';
                aromaModel.totalFog = totalData.charAt(1) == '1';
                aromaModel.workTime = value[4];
                break;
        }
    }

    public void writeData() {
        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
        // Any blueVersion other than 2 or 3 sends nothing.
        if (deviceInfoModel.blueVersion == 2) {
            String onOff = (timeOnOff ? "1" : "0") + HexConver.intToBinary(index, 4);
            int bytesSize = 15;
            // Custom devices get four more bytes for work and stop times; bytes 8 to 14 stay zero.
            if (deviceInfoModel.custom) {
                bytesSize = 19;
            }

            byte[] bytesNewSchedule = new byte[bytesSize];
            bytesNewSchedule[0] = (byte) (0x03);
            // Packs the on/off flag above the index, as the parse in the constructor expects.
            bytesNewSchedule[1] = (byte) Integer.parseInt(onOff, 2);
            bytesNewSchedule[2] = (byte) hourOn;
            bytesNewSchedule[3] = (byte) minuteOn;
            bytesNewSchedule[4] = (byte) hourOff;
            bytesNewSchedule[5] = (byte) minuteOff;
            bytesNewSchedule[6] = (byte) Integer.parseInt(repeat, 2);
            bytesNewSchedule[7] = (byte) (customGrade ? 0 : grade);
            if (deviceInfoModel.custom) {
                // Each value is split high then low, e.g. 300 becomes 1 and 44; values above 65535
                // lose their upper bits in the byte cast.
                bytesNewSchedule[15] = (byte) (customWork / 256);
                bytesNewSchedule[16] = (byte) (customWork % 256);
                bytesNewSchedule[17] = (byte) (customStop / 256);
                bytesNewSchedule[18] = (byte) (customStop % 256);
            }
            BluetoothManager.getInstance().writeData(bytesNewSchedule);
        } else if (deviceInfoModel.blueVersion == 3) {
            // The aroma model's fan and fog totals go into byte 3, in the bit order the
            // constructor reads them back.
            AromaModel aromaModel = deviceInfoModel.getAromaModel(aroma - 1);
            String totalData = (aromaModel.totalFan ? "1" : "0") + (aromaModel.totalFog ? "1" : "0");
            // Bit order matches the parse, e.g. fan off, on/off on and show on gives "011", which
            // is 3.
            String fanData = (fan ? "1" : "0") + (timeOnOff ? "1" : "0") + (show ? "1" : "0");
            int bytesSize = 14;
            if (deviceInfoModel.custom) {
                bytesSize = 18;
            }

            byte[] bytesNewSchedule = new byte[bytesSize];
            bytesNewSchedule[0] = (byte) (0x2A);
            bytesNewSchedule[1] = (byte) aroma;
            bytesNewSchedule[2] = (byte) 2;
            bytesNewSchedule[3] = (byte) Integer.parseInt(totalData, 2);
            // 第4字节留空
            bytesNewSchedule[5] = (byte) index;
            bytesNewSchedule[6] = (byte) Integer.parseInt(fanData, 2);
            bytesNewSchedule[7] = (byte) hourOn;
            bytesNewSchedule[8] = (byte) minuteOn;
            bytesNewSchedule[9] = (byte) hourOff;
            bytesNewSchedule[10] = (byte) minuteOff;
            bytesNewSchedule[11] = (byte) Integer.parseInt(repeat, 2);
            bytesNewSchedule[12] = (byte) (customGrade ? 1 : 0);
            bytesNewSchedule[13] = (byte) grade;
            if (deviceInfoModel.custom) {
                bytesNewSchedule[14] = (byte) (customWork / 256);
                bytesNewSchedule[15] = (byte) (customWork % 256);
                bytesNewSchedule[16] = (byte) (customStop / 256);
                bytesNewSchedule[17] = (byte) (customStop % 256);
            }
            BluetoothManager.getInstance().writeData(bytesNewSchedule);
        }
    }

    /**
     * Zeroing the times makes the slot count as empty, and the all-zero repeat string keeps
     * Integer.parseInt in writeData valid.
     */
    public void deleteTime() {
        timeOnOff = false;
        show = false;
        hourOn = 0;
        minuteOn = 0;
        hourOff = 0;
        minuteOff = 0;
        repeat = "0000000";
        writeData();
        // Only in oil mode "010" is this aroma's day count recalculated after the cleared slot is
        // sent.
        if (DeviceInfoModel.getInstance().oilUI.equals("010")) {
            CalculateModel.dayCalculate(aroma - 1);
        }
    }

    public String getTimeString() {
        // The "00" pattern pads single digits, e.g. 8, 5, 22, 0 gives "08:05 - 22:00".
        DecimalFormat df = new DecimalFormat("00");
        return df.format(hourOn) + ":" + df.format(minuteOn) + " - " + df.format(hourOff) + ":" + df.format(minuteOff);
    }

    public String getRepeatString(Context context) {
        StringBuilder builder = new StringBuilder();
        int[] days = {
                R.string.sun,
                R.string.mon,
                R.string.tue,
                R.string.wed,
                R.string.thur,
                R.string.fri,
                R.string.sat
        };
        // The rightmost repeat character is Sunday and i walks leftward, e.g. "0000011" gives the
        // sun text then the mon text, each followed by a space, since the space is skipped only
        // for Saturday.
        for (int i = 0; i < repeat.length(); i++) {
            if (repeat.charAt(repeat.length() - 1 - i) == '1') {
                builder.append(context.getText(days[i]));
                if (i < repeat.length() - 1) {
                    builder.append(" ");
                }
            }
        }
        return builder.toString();
    }
}
