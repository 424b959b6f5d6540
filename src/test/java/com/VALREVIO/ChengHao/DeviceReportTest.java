package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Stub.Diffuser;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/**
 * Device reports land in DeviceInfoModel, and the frames the app builds for the device, both
 * through a live link to the stand-in.
 */
public class DeviceReportTest extends DiffuserRun {

    @Test
    public void everyReportOfProtocolThreeLandsAndIsAcknowledged() throws Exception {
        login(several);
        DeviceInfoModel info = DeviceInfoModel.getInstance();
        assertEquals(3.0, info.blueVersion, 0);
        assertTrue(info.manyAroma && info.fan && info.oil && info.custom && info.reply);
        assertEquals("010", info.oilUI);
        assertEquals("Garden", info.deviceName);
        assertEquals("Lobby", info.deviceLabel);
        assertEquals(several.pcbVersion, info.PCBVersion.trim().replace("\u0000", ""));
        assertEquals(several.equipmentVersion, info.equipmentVersion);
        assertEquals(several.typeName, info.deviceType);
        assertEquals(several.maxGrade, info.maxGrade);
        assertEquals(several.offMax, info.customOffMax);
        assertEquals(several.grades.length, info.gradeModelList.size());
        assertEquals(several.grades[2][1], info.gradeModelList.get(2).pause);
        assertEquals(3, info.aromaModelList.size());
        for (int i = 0; i < 3; i++) {
            AromaModel aroma = info.aromaModelList.get(i);
            Diffuser.Aroma expected = several.aromas.get(i);
            assertEquals(expected.name, aroma.name);
            assertEquals(expected.remainder, aroma.remainder);
            assertEquals(expected.total, aroma.total);
            assertEquals(expected.totalFog, aroma.totalFog);
            assertEquals(expected.fogAmount, aroma.fogAmount, 0.001);
            assertEquals(5, aroma.allTimeList.size());
            assertEquals(1, aroma.showTimeList.size());
        }
        assertTrue(info.controlModel.onOff);
        assertEquals(several.lamp, info.lampModel.state);
        assertEquals(several.productName, info.productName);
        for (int ack : new int[]{0xc2, 0xc3, 0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xcb, 0xcd, 0xd0, 0xd1}) {
            assertEquals("ack " + Integer.toHexString(ack), 1, frames(several, ack).size());
        }
        assertEquals(15, frames(several, 0xca).size());
    }

    @Test
    public void framesBuiltForProtocolThree() throws Exception {
        login(several);
        DeviceInfoModel info = DeviceInfoModel.getInstance();
        byte[] names = BtDataModel.writeOilName();
        assertEquals(1 + 3 * 16, names.length);
        assertEquals(40, names[0]);
        assertEquals("Lemon", new String(names, 17, 5, StandardCharsets.UTF_8));
        assertEquals(0, names[22]);

        BtDataModel.writeWiFiInfo("Home");
        info.aromaModelList.get(1).totalFog = true;
        info.aromaModelList.get(1).writeTotalOnOff();
        info.controlModel.onOff = true;
        info.controlModel.writeTotalControl();
        host.settle();
        assertEquals("\u0032Home", new String(frames(several, 0x32).get(0), StandardCharsets.UTF_8));
        assertTrue(several.aromas.get(1).totalFog);
        assertArrayEquals(new byte[]{0x2d, 0b01011}, frames(several, 0x2d).get(0));

        byte[] amount = BtDataModel.writeOilAmount();
        assertEquals(2 + 3 * 4, amount.length);
        assertEquals(several.aromas.get(2).remainder, (amount[12] & 0xff) << 8 | (amount[13] & 0xff));
        byte[] calculate = BtDataModel.writeOilCalculate().get(1);
        assertEquals(150, (calculate[2] & 0xff) << 8 | (calculate[3] & 0xff));
    }
}
