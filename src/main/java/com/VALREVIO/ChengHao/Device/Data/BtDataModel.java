/*
 * Translates frames between the app and the device over Bluetooth. readBluetoothData dispatches an
 * incoming frame on its first byte, parses the rest into fields of the shared DeviceInfoModel
 * singleton and its aroma, timer and control models, and may answer through the BluetoothManager
 * singleton. The write methods go the other way, packing DeviceInfoModel state into byte frames;
 * most return them for the caller to send, while writeWiFiInfo sends its frame itself. Multi-byte
 * numbers are big-endian in both directions. Several write methods choose their layout from
 * blueVersion and build nothing for values other than 2.0 and 3.0.
 */
package com.VALREVIO.ChengHao.Device.Data;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Other.HexConver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every method is static and works on DeviceInfoModel.getInstance(), so all calls read and change
 * that one shared device state.
 */
public class BtDataModel {
    // 根据蓝牙数据更改控制模型
    public static void readBluetoothData(byte[] bytes) {
        // Null or empty input is ignored, and a frame whose first byte matches no case changes
        // nothing. When deviceInfoModel.reply is set, the 0x4x and 0x5x cases answer with the
        // command byte plus 0x80, e.g. 0x41 gives 0xc1 and 0x50 gives 0xd0. 0x52 sends no answer,
        // and the 0x8x cases never look at reply.
        if (bytes == null || bytes.length == 0) {
            return;
        }
        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
        BluetoothManager manager = BluetoothManager.getInstance();

        AromaModel aromaModel;
        DeviceTimeModel deviceTimeModel;
        // hexData is the hex form of the frame, two characters per byte, so byte n starts at
        // character 2n; hex offsets below use that mapping.
        String hexData = HexConver.bytesToString(bytes);
        String[] type;
        int aromaIndex, end, offset;
        // The casts are needed because Java bytes are signed, so codes of 0x80 and above only
        // match as (byte) values.
        switch (bytes[0]) {
            case (byte) 0x81: // 设置设备名称
                if (bytes.length < 2) {
                    break;
                }
                // The name starts at byte 2 and byte 1 is skipped, so a 2-byte frame yields an
                // empty name.
                deviceInfoModel.setDeviceName(new String(Arrays.copyOfRange(bytes, 2, bytes.length), StandardCharsets.UTF_8));
                // After a name, the single byte 0x85 is sent, the same code that the label case
                // below handles on the way in.
                manager.writeData(new byte[]{(byte) 0x85});
                break;
            case (byte) 0x8d: // 油量和电量
                if (bytes.length < 4) {
                    break;
                }
                // Byte 3 is the battery level and bytes 1-2 are aroma 0's remainder, e.g. 8d 01 2c
                // 50 gives remainder 0x012c = 300 and battery 0x50 = 80.
                deviceInfoModel.batteryAmount = bytes[3];
                deviceInfoModel.getAromaModel(0).remainder = Integer.parseInt(hexData.substring(2, 6), 16);
                break;
            case (byte) 0x88: // 设备版本号
                deviceInfoModel.equipmentVersion = new String(Arrays.copyOfRange(bytes, 1, bytes.length), StandardCharsets.UTF_8);
                // When custom is set, a 0x84 request follows; an incoming 0x84 frame is parsed by
                // the case further down.
                if (deviceInfoModel.custom) {//获取自定义模式参数
                    byte[] gradeData = {(byte) 0x84};
                    BluetoothManager.getInstance().writeData(gradeData);
                }
                break;
            case (byte) 0x89://设备类型
                // A 2-byte frame carries a 1-based index into the table, e.g. 89 03 gives "SA100".
                // Out-of-range indexes give an empty type, including bytes 0x80 and above, which
                // are negative as Java bytes. Longer frames carry the type as text.
                if (bytes.length == 2) {
                    byte index = bytes[1];
                    type = new String[]{"A1", "A501", "SA100", "SA250", "SA600", "AE103", "AE105", "AE106"};
                    deviceInfoModel.deviceType = index >= 1 && index <= 8 ? type[index - 1] : "";
                } else {
                    deviceInfoModel.deviceType = new String(Arrays.copyOfRange(bytes, 1, bytes.length), StandardCharsets.UTF_8);
                }
                // None of these models is in the index table, so only the text form can match. A
                // match sets oilUI to "011", and a non-match leaves oilUI as it was.
                type = new String[]{"A306S", "A306M", "A306L"};
                for (String s : type) {
                    if (deviceInfoModel.deviceType.equals(s)) {
                        deviceInfoModel.oilUI = "011";
                        break;
                    }
                }
                break;
            case (byte) 0x84://自定义模式参数
                // 18 hex characters means 9 bytes: four big-endian 16-bit values in bytes 1-2,
                // 3-4, 5-6 and 7-8.
                if (hexData.length() < 18) {
                    break;
                }
                deviceInfoModel.customOnMin = Integer.parseInt(hexData.substring(2, 6), 16);
                deviceInfoModel.customOnMax = Integer.parseInt(hexData.substring(6, 10), 16);
                deviceInfoModel.customOffMin = Integer.parseInt(hexData.substring(10, 14), 16);
                deviceInfoModel.customOffMax = Integer.parseInt(hexData.substring(14, 18), 16);
                break;
            case (byte) 0x85://设备读标签
                if (bytes.length < 2 || hexData.length() < 4) {
                    break;
                }
                // Byte 1 is read as 8 binary characters, most significant bit first. Its top bit
                // marks the first packet of a label, which replaces deviceLabel; later packets are
                // appended. Its low 7 bits give the label bytes remaining from this packet on,
                // which is the layout writeDeviceLabel builds for blueVersion 2.0.
                String binaryString = HexConver.hexadecimalToBinary(hexData.substring(2, 4), 8);//数据0000 0000
                if (binaryString.charAt(0) == '1') {
                    deviceInfoModel.deviceLabel = new String(Arrays.copyOfRange(bytes, 2, bytes.length), StandardCharsets.UTF_8);
                } else {
                    deviceInfoModel.deviceLabel += new String(Arrays.copyOfRange(bytes, 2, bytes.length), StandardCharsets.UTF_8);
                }
                end = Integer.parseInt(binaryString.substring(1, 8), 2);
                // Under that layout, a count of 16 or less means this packet ends the label, so
                // 0x83 0x02 is sent after the last packet only. E.g. flag 0x94 (1 0010100) starts
                // a 20-byte label and sends nothing, while flag 0x04 appends a final 4 bytes and
                // sends it.
                if (end <= 0x10) {
                    manager.writeData(new byte[]{(byte) 0x83, 2});
                }
                break;
            case (byte) 0x86://PCB版本号
                deviceInfoModel.PCBVersion = new String(Arrays.copyOfRange(bytes, 1, bytes.length), StandardCharsets.UTF_8);
                // Asking for 0x88 here starts the 0x86 → 0x88 → (if custom) 0x84 chain handled by
                // the cases above as the matching frames arrive.
                manager.writeData(new byte[]{(byte) 0x88});
                break;
            case (byte) 0x41:
                if (deviceInfoModel.reply) {
                    manager.writeData(new byte[]{(byte) 0xc1});
                }
                break;
            case (byte) 0x42://设置设备名称
                deviceInfoModel.setDeviceName(new String(Arrays.copyOfRange(bytes, 1, bytes.length), StandardCharsets.UTF_8));
                if (deviceInfoModel.reply) {
                    manager.writeData(new byte[]{(byte) 0xc2});
                }
                break;
            case (byte) 0x43:
                deviceInfoModel.deviceLabel = new String(Arrays.copyOfRange(bytes, 1, bytes.length), StandardCharsets.UTF_8);
                if (deviceInfoModel.reply) {
                    manager.writeData(new byte[]{(byte) 0xc3});
                }
                break;
            case (byte) 0x44:
                if (bytes.length < 17) {
                    break;
                }
                // Bytes 1-16 are a fixed 16-byte PCB version and the rest is the equipment
                // version. The guard requires at least 17 bytes so that the first range exists.
                deviceInfoModel.PCBVersion = new String(Arrays.copyOfRange(bytes, 1, 17), StandardCharsets.UTF_8);
                deviceInfoModel.equipmentVersion = new String(Arrays.copyOfRange(bytes, 17, bytes.length), StandardCharsets.UTF_8);
                if (deviceInfoModel.reply) {
                    manager.writeData(new byte[]{(byte) 0xc4});
                }
                break;
            case (byte) 0x45://设备类型
                deviceInfoModel.deviceType = new String(Arrays.copyOfRange(bytes, 1, bytes.length), StandardCharsets.UTF_8);
                // A match sets controlModel.show. Nothing here clears it, so it stays true after a
                // later non-matching type.
                type = new String[]{"A310", "NAS500", "NAS052", "BA106"};
                for (String s : type) {
                    if (deviceInfoModel.deviceType.equals(s)) {
                        deviceInfoModel.controlModel.show = true;
                        break;
                    }
                }
                if (deviceInfoModel.reply) {
                    manager.writeData(new byte[]{(byte) 0xc5});
                }
                break;
            case (byte) 0x46:
                // At least 10 bytes are needed. Byte 1 is maxGrade, and the same four custom
                // values as in 0x84 follow one byte later, in hex characters 4-20.
                if (bytes.length < 2 || hexData.length() < 20) {
                    break;
                }
                deviceInfoModel.maxGrade = bytes[1];
                deviceInfoModel.customOnMin = Integer.parseInt(hexData.substring(4, 8), 16);
                deviceInfoModel.customOnMax = Integer.parseInt(hexData.substring(8, 12), 16);
                deviceInfoModel.customOffMin = Integer.parseInt(hexData.substring(12, 16), 16);
                deviceInfoModel.customOffMax = Integer.parseInt(hexData.substring(16, 20), 16);
                if (deviceInfoModel.reply) {
                    manager.writeData(new byte[]{(byte) 0xc6});
                }
                break;
            case (byte) 0x47://档位工作/暂停时间
                // Each 4-byte record from byte 1 holds work and then pause, e.g. 47 00 0a 00 14
                // adds work 10 and pause 20. A trailing partial record is ignored. Records are
                // appended without clearing the list first, so repeated frames accumulate.
                for (int i = 2; i + 8 <= hexData.length(); i += 8) {
                    String gradeRecord = hexData.substring(i, i + 8);
                    GradeModel model = new GradeModel();
                    model.work = Integer.parseInt(gradeRecord.substring(0, 4), 16);
                    model.pause = Integer.parseInt(gradeRecord.substring(4), 16);
                    deviceInfoModel.gradeModelList.add(model);
                }
                if (deviceInfoModel.reply) {
                    manager.writeData(new byte[]{(byte) 0xc7});
                }
                break;
            case (byte) 0x48://获取芳香名称
                byte[] nameData = Arrays.copyOfRange(bytes, 1, bytes.length);
                aromaIndex = 0;
                offset = 0;
                // Names sit in 16-byte slots starting at byte 1, one per aroma in order.
                // copyOfRange zero-pads a short last slot to 16 bytes.
                while (offset < nameData.length) {
                    end = offset + 16;
                    String name = new String(Arrays.copyOfRange(nameData, offset, end), StandardCharsets.UTF_8);
                    aromaModel = deviceInfoModel.getAromaModel(aromaIndex);
                    // Once any NUL is found, every NUL and then every space in the whole name is
                    // removed, so spaces inside a name are dropped as well.
                    for (int i = 0; i < name.length(); i++) {//去掉蓝牙末尾多余空格
                        char nameChar = name.charAt(i);
                        if (nameChar == 0x00) {
                            name = name.replace(nameChar, ' ');
                            name = name.replace(" ", "");
                            break;
                        }
                    }
                    aromaModel.name = name;
                    offset = end;
                    aromaIndex++;
                }
                if (deviceInfoModel.reply) {
                    manager.writeData(new byte[]{(byte) 0xc8});
                }
                break;
            case (byte) 0x4b://电量和芳香油量
                if (bytes.length < 2) {
                    break;
                }
                deviceInfoModel.batteryAmount = bytes[1];
                aromaIndex = 0;
                // Byte 1 is the battery level. From byte 2 come 4-byte records, total then
                // remainder, for aroma 0, 1 and so on, e.g. 03 e8 01 f4 gives total 1000 and
                // remainder 500. writeOilAmount builds the same layout under 0x2b.
                for (int i = 4; i + 8 <= hexData.length(); ) {
                    end = i + 8;
                    String amount = hexData.substring(i, end);
                    aromaModel = deviceInfoModel.getAromaModel(aromaIndex);
                    aromaModel.total = Integer.parseInt(amount.substring(0, 4), 16);
                    aromaModel.remainder = Integer.parseInt(amount.substring(4, 8), 16);
                    i = end;
                    aromaIndex++;
                }
                if (deviceInfoModel.reply) {
                    manager.writeData(new byte[]{(byte) 0xcb});
                }
                break;
            case (byte) 0x4c:
                if (deviceInfoModel.reply) {
                    manager.writeData(new byte[]{(byte) 0xcc});
                }
                break;
            case (byte) 0x4d://主机状态
                if (hexData.length() < 4) {
                    break;
                }
                // Because the binary string is most significant bit first, charAt(7) is bit 0. Bit
                // 0 is onOff, bit 1 is fan, bit 2 is demo and bit 4 is lamp; bits 3 and 5-7 are
                // not read. E.g. 0x13 = 00010011 sets onOff, fan and lamp, with demo off.
                String state = HexConver.hexadecimalToBinary(hexData.substring(2, 4), 8);
                TotalControlModel controlModel = deviceInfoModel.controlModel;
                controlModel.onOff = state.charAt(7) == '1';
                controlModel.fan = state.charAt(6) == '1';
                controlModel.demo = state.charAt(5) == '1';
                controlModel.lamp = state.charAt(3) == '1';
                if (deviceInfoModel.reply) {
                    manager.writeData(new byte[]{(byte) 0xcd});
                }
                break;
            case (byte) 0x4e:
                if (deviceInfoModel.reply) {
                    manager.writeData(new byte[]{(byte) 0xce});
                }
                break;
            case (byte) 0x50://芳香计算天数
                aromaIndex = 0;
                // 7-byte records start at byte 1: a flag byte (01 sets save), then fog amount in
                // hundredths, day and old oil amount, each 16-bit. E.g. 01 00 96 00 1e 01 f4 gives
                // save true, fogAmount 1.5, day 30 and oldOilAmount 500. writeOilCalculate writes
                // fog and day at the same offsets.
                for (int i = 2; i + 14 <= hexData.length(); ) {
                    end = i + 14;
                    String aromaRecord = hexData.substring(i, end);
                    int fog = Integer.parseInt(aromaRecord.substring(2, 6), 16);
                    aromaModel = deviceInfoModel.getAromaModel(aromaIndex);
                    aromaModel.save = aromaRecord.startsWith("01");
                    aromaModel.fogAmount = fog / 100f;
                    aromaModel.day = Integer.parseInt(aromaRecord.substring(6, 10), 16);
                    aromaModel.oldOilAmount = Integer.parseInt(aromaRecord.substring(10, 14), 16);
                    // dayCalculate first zeroes day and time, then recomputes them from the timers
                    // and the fields set just above.
                    CalculateModel.dayCalculate(aromaIndex);
                    i = end;
                    aromaIndex++;
                }
                if (deviceInfoModel.reply) {
                    manager.writeData(new byte[]{(byte) 0xd0});
                }
                break;
            case (byte) 0x51://灯状态
                if (bytes.length < 4) {
                    break;
                }
                // Only byte 3 is read; bytes 1-2 are not used.
                deviceInfoModel.lampModel.state = bytes[3];
                if (deviceInfoModel.reply) {
                    manager.writeData(new byte[]{(byte) 0xd1});
                }
                break;
            case (byte) 0x52://获取MAC和产品信息
                // The payload is comma-separated text. It is applied only when it splits into
                // exactly three parts; otherwise the old values stay.
                String[] strings = new String(Arrays.copyOfRange(bytes, 1, bytes.length), StandardCharsets.UTF_8).split(",");
                if (strings.length == 3) {
                    deviceInfoModel.mac = strings[0];
                    deviceInfoModel.productKey = strings[1];
                    deviceInfoModel.productName = strings[2];
                }
                break;
            case (byte) 0x83://定时器
            case (byte) 0x4a:
                // Both codes carry a timer that DeviceTimeModel parses from the frame. aroma and
                // index are 1-based, so values below 1 drop the frame.
                deviceTimeModel = new DeviceTimeModel(bytes);
                if (deviceTimeModel.aroma < 1 || deviceTimeModel.index < 1) {
                    break;
                }
                aromaModel = deviceInfoModel.getAromaModel(deviceTimeModel.aroma - 1);
                // An index past the list's current size appends the timer at the end, not at
                // position index - 1. An existing index replaces that entry, and showTimeList is
                // then rebuilt, in list order, from every timer with show set.
                if (aromaModel.allTimeList.size() < deviceTimeModel.index) {//第一次添加
                    aromaModel.allTimeList.add(deviceTimeModel);
                    if (deviceTimeModel.show) {
                        aromaModel.showTimeList.add(deviceTimeModel);
                    }
                } else {//不是第一次写入
                    aromaModel.showTimeList.clear();
                    aromaModel.allTimeList.set(deviceTimeModel.index - 1, deviceTimeModel);
                    for (DeviceTimeModel timeModel : aromaModel.allTimeList) {
                        if (timeModel.show) {
                            aromaModel.showTimeList.add(timeModel);
                        }
                    }
                }
                // Days are recomputed only when oilUI is "010" and this aroma has at least one
                // shown timer.
                if (aromaModel.showTimeList.size() > 0) {
                    if (deviceInfoModel.oilUI.equals("010")) {
                        CalculateModel.dayCalculate(deviceTimeModel.aroma - 1);
                    }
                }
                // Only 0x4a is acknowledged, and its answer echoes aroma and index after 0xca.
                if (bytes[0] == (byte) 0x4a) {
                    if (deviceInfoModel.reply) {
                        manager.writeData(new byte[]{(byte) 0xca, (byte) deviceTimeModel.aroma, (byte) deviceTimeModel.index});
                    }
                }
                break;
        }
    }

    /**
     * Puts appendName in front of deviceName. For 2.0 the frame is 01, a length byte and then the
     * UTF-8 bytes; the length byte is the total byte count minus appendName's character count.
     * E.g. appendName "AB" with deviceName "Car" gives 01 03 41 42 43 61 72. For 3.0 the frame is
     * 0x22 followed by the bytes. Any other version returns null, which the caller has to handle.
     */
    public static byte[] writeDeviceName() {
        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
        String deviceName = deviceInfoModel.appendName + deviceInfoModel.deviceName;
        byte[] deviceData = deviceName.getBytes(StandardCharsets.UTF_8);
        if (deviceInfoModel.blueVersion == 2.0) {
            byte[] data = new byte[deviceData.length + 2];
            data[0] = 1;
            data[1] = (byte) (deviceData.length - deviceInfoModel.appendName.length());
            System.arraycopy(deviceData, 0, data, 2, deviceData.length);
            return data;
        } else if (deviceInfoModel.blueVersion == 3.0) {
            byte[] data = new byte[deviceData.length + 1];
            data[0] = (byte) 0x22;
            System.arraycopy(deviceData, 0, data, 1, deviceData.length);
            return data;
        }
        return null;
    }

    /**
     * Returns the packets in send order. For 2.0 each packet is 05, a flag byte, then up to 16
     * label bytes, the layout the 0x85 case reads. E.g. a 40-byte label gives flags 0xa8 (first
     * packet, 40 bytes), 0x18 (24 left) and 0x08 (last 8). A 10-byte label gives a single packet
     * with flag 0x8a, and an empty label gives 05 80. For 3.0 the whole label goes in one 0x23
     * packet; other versions yield an empty list.
     */
    public static List<byte[]> writeDeviceLabel() {
        byte[] labelData;
        List<byte[]> deviceList = new ArrayList<>();
        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
        byte[] deviceData = deviceInfoModel.deviceLabel.getBytes(StandardCharsets.UTF_8);
        // 每16字节一包，余下的单独成包
        if (deviceInfoModel.blueVersion == 2.0) {
            if (deviceData.length > 0) {
                for (int i = 0; i < deviceData.length / 16; i++) {
                    labelData = new byte[16 + 2];
                    String type = i == 0 ? "1" + HexConver.intToBinary(deviceData.length, 7) : "0" + HexConver.intToBinary(deviceData.length - i * 16, 7);
                    labelData[0] = 5;
                    labelData[1] = (byte) Integer.parseInt(type, 2);
                    System.arraycopy(deviceData, i * 16, labelData, 2, 16);
                    deviceList.add(labelData);
                }
                // 最后不是16了
                if (deviceData.length % 16 > 0) {
                    byte[] data = new byte[deviceData.length % 16 + 2];
                    // The tail is also the first packet only when the label is shorter than 16
                    // bytes. A length that is an exact multiple of 16 produces no tail.
                    String type = deviceData.length > 16 ? "0" + HexConver.intToBinary(deviceData.length % 16, 7) : "1" + HexConver.intToBinary(deviceData.length, 7);
                    data[0] = 5;
                    data[1] = (byte) Integer.parseInt(type, 2);
                    System.arraycopy(deviceData, deviceData.length - deviceData.length % 16, data, 2, deviceData.length % 16);
                    deviceList.add(data);
                }
            } else {
                deviceList.add(new byte[]{(byte) 0x05, (byte) 0x80});
            }
        } else if (deviceInfoModel.blueVersion == 3.0) {
            labelData = new byte[deviceData.length + 1];
            labelData[0] = 0x23;
            System.arraycopy(deviceData, 0, labelData, 1, deviceData.length);
            deviceList.add(labelData);
        }
        return deviceList;
    }

    public static byte[] writeOilName() {
        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
        // One fixed 16-byte slot per aroma, zero-padded. A name longer than 16 UTF-8 bytes is
        // cut to its first 16 bytes.
        byte[] nameData = new byte[16 * deviceInfoModel.aromaModelList.size() + 1];
        // The command byte is decimal 40, i.e. 0x28, and slot i starts at byte i * 16 + 1.
        nameData[0] = 40;
        for (int i = 0; i < deviceInfoModel.aromaModelList.size(); i++) {
            AromaModel aromaModel = deviceInfoModel.getAromaModel(i);
            byte[] oilNameData = aromaModel.name.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(oilNameData, 0, nameData, i * 16 + 1, Math.min(16, oilNameData.length));
        }
        return nameData;
    }

    /**
     * Dividing by 256 and taking the remainder of 256 give each value's high and low bytes, e.g.
     * 1000 becomes 03 e8. For 2.0 only aroma 0 is sent, as 0d, remainder high, remainder low,
     * battery, which is the layout the 0x8d case reads. For 3.0 the frame is 2b, battery, then
     * total and remainder for each aroma, which is the 0x4b layout. Other versions return null.
     */
    public static byte[] writeOilAmount() {
        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
        byte[] oilAmountData;
        if (deviceInfoModel.blueVersion == 2.0) {
            AromaModel aromaModel = deviceInfoModel.aromaModelList.get(0);
            oilAmountData = new byte[4];
            oilAmountData[0] = 0x0D;
            oilAmountData[1] = (byte) (aromaModel.remainder / 256);
            oilAmountData[2] = (byte) (aromaModel.remainder % 256);
            oilAmountData[3] = (byte) deviceInfoModel.batteryAmount;
        } else if (deviceInfoModel.blueVersion == 3.0) {
            byte[] amount;
            int value;
            oilAmountData = new byte[deviceInfoModel.aromaModelList.size() * 4 + 2];
            oilAmountData[0] = 0x2b;
            oilAmountData[1] = (byte) deviceInfoModel.batteryAmount;
            for (int i = 0; i < deviceInfoModel.aromaModelList.size(); i++) {
                AromaModel aromaModel = deviceInfoModel.getAromaModel(i);
                amount = new byte[4];
                value = aromaModel.total;
                amount[0] = (byte) (value / 256);
                amount[1] = (byte) (value % 256);
                value = aromaModel.remainder;
                amount[2] = (byte) (value / 256);
                amount[3] = (byte) (value % 256);
                System.arraycopy(amount, 0, oilAmountData, i * 4 + 2, amount.length);
            }
        } else {
            return null;
        }
        return oilAmountData;
    }

    /**
     * Returns two frames in order: the writeOilAmount frame, which is null for versions other than
     * 2.0 and 3.0, and then a 0x30 frame.
     */
    public static List<byte[]> writeOilCalculate() {
        List<byte[]> dataList = new ArrayList<>();
        // 写入计数
        dataList.add(writeOilAmount());
        //写入占比
        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
        // Each aroma gets a 7-byte record starting at byte i * 7 + 1, matching the 0x50 layout.
        // Only fog amount (in hundredths, rounded) and day are filled, so the flag byte and old
        // oil amount bytes stay zero. E.g. fogAmount 1.5 rounds to 150, written as 00 96.
        byte[] calculateData = new byte[deviceInfoModel.aromaModelList.size() * 7 + 1];
        calculateData[0] = 0x30;
        for (int i = 0; i < deviceInfoModel.aromaModelList.size(); i++) {
            AromaModel aromaModel = deviceInfoModel.aromaModelList.get(i);
            String amount = HexConver.intToHexadecimal(Math.round(aromaModel.fogAmount * 100), 4);
            String day = HexConver.intToHexadecimal(aromaModel.day, 4);

            // The first and last two characters of each 4-digit hex string become the high and low
            // bytes.
            calculateData[i * 7 + 2] = (byte) Integer.parseInt(amount.substring(0, 2), 16);
            calculateData[i * 7 + 3] = (byte) Integer.parseInt(amount.substring(2), 16);

            calculateData[i * 7 + 4] = (byte) Integer.parseInt(day.substring(0, 2), 16);
            calculateData[i * 7 + 5] = (byte) Integer.parseInt(day.substring(2), 16);

        }
        dataList.add(calculateData);
        return dataList;
    }

    /**
     * Unlike the other write methods, this sends its frame itself: 0x32 followed by the SSID's
     * UTF-8 bytes, with no length byte.
     */
    public static void writeWiFiInfo(String ssid) {
        byte[] data = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] wifiData = new byte[1 + data.length];
        wifiData[0] = (byte) 0x32;
        System.arraycopy(data, 0, wifiData, 1, data.length);
        BluetoothManager.getInstance().writeData(wifiData);
    }
}
