/*
 * Parses the device's login reply. Building one first resets the shared DeviceInfoModel: it clears
 * the aroma and grade lists, creates fresh lamp and total-control models, and restores the default
 * iotId, oilUI and reply. It then sets the protocol version and feature flags and stores the
 * outcome in loginState. Bytes 1 to 11 are read as text: "ERROR" gives state 2, and otherwise the
 * code is checked against the pair code's first two characters or "OK".
 */
package com.VALREVIO.ChengHao.Device.Data;

import com.VALREVIO.ChengHao.Other.HexConver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class PasswordModel {
    // 登录状态 0 正常 1 配对码不符 2 返回ERROR 3 数据长度不足
    public int loginState;

    public PasswordModel(byte[] datas) {
        // At most 11 characters are read, and a one-byte reply gives empty text.
        String replyText = new String(Arrays.copyOfRange(datas,1,Math.min(12,datas.length)), StandardCharsets.UTF_8);
        List<String> codeList = Arrays.asList(DeviceInfoModel.pairCode.substring(0,2),"OK");
        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
        deviceInfoModel.aromaModelList.clear();
        deviceInfoModel.gradeModelList.clear();
        deviceInfoModel.lampModel = new LampModel();
        deviceInfoModel.controlModel = new TotalControlModel();
        deviceInfoModel.iotId = "";
        deviceInfoModel.oilUI = "000";
        deviceInfoModel.reply = false;
        if (replyText.equals("ERROR")) {
            loginState = 2;
        } else {
            // Text longer than two characters carries the version at characters 4 to 6, e.g. "3.0"
            // gives 3.0; shorter text means a HID device on version 2.
            if (replyText.length()>2) {
                deviceInfoModel.hidVersion = false;
                deviceInfoModel.blueVersion = Double.parseDouble(replyText.substring(4,7));
            }else{
                deviceInfoModel.hidVersion = true;
                deviceInfoModel.blueVersion = 2;
            }
            // Any other version leaves loginState at its default 0.
            if (deviceInfoModel.blueVersion == 2){
                String pass = replyText.substring(0,2);
                deviceInfoModel.manyAroma = false;
                deviceInfoModel.fan = false;
                loginState = codeList.contains(pass) ? 0 : 1;
            } else if (deviceInfoModel.blueVersion == 3){
                // Replies of thirteen bytes or fewer, which lack the capability byte, are reported
                // as too short.
                if (datas.length > 13) {
                    String code = replyText.substring(7,9);
                    String deviceData = HexConver.bytesToString(datas);
                    // Byte 13 holds the feature bits, with charAt(7) as the lowest bit; e.g. 0x19,
                    // "00011001", sets oil, manyAroma and fan and clears battery, custom and
                    // roundBattery.
                    String features = HexConver.hexadecimalToBinary(deviceData.substring(26,28),8);
                    deviceInfoModel.oil = features.charAt(7)=='1';
                    deviceInfoModel.battery = features.charAt(6)=='1';
                    deviceInfoModel.custom = features.charAt(5)=='1';
                    deviceInfoModel.manyAroma = features.charAt(4)=='1';
                    deviceInfoModel.fan = features.charAt(3)=='1';
                    deviceInfoModel.roundBattery = features.charAt(0)=='1';
                    if (datas.length > 14) {
                        // From byte 14, the three low bits become oilUI, e.g. "010", and bits 4, 6
                        // and 7 set lamp show, control show and reply.
                        String ui = HexConver.hexadecimalToBinary(deviceData.substring(28,30),8);
                        deviceInfoModel.oilUI = ui.substring(5);
                        deviceInfoModel.lampModel.show = ui.charAt(3)=='1';
                        deviceInfoModel.controlModel.show = ui.charAt(1)=='1';
                        deviceInfoModel.reply = ui.charAt(0)=='1';
                    }
                    if (datas.length > 17){
                        deviceInfoModel.lampModel.ui = datas[17];
                    }

                    loginState = codeList.contains(code) ? 0 : 1;
                } else {
                    loginState = 3;
                }
            }
        }
    }
}
