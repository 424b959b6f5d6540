/*
 * Feeds hand-built frames straight into the app's models and checks the fields they set, most of
 * them on the DeviceInfoModel singleton, with no diffuser or screen involved. Most tests first
 * parse a login reply with PasswordModel, which sets blueVersion and feature flags on the
 * singleton, before the frames under test are read. The last two tests drive CalculateModel's day
 * and fog estimates on the first AromaModel.
 */
package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.BtDataModel;
import com.VALREVIO.ChengHao.Device.Data.CalculateModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.Device.Data.GradeModel;
import com.VALREVIO.ChengHao.Device.Data.PasswordModel;
import com.VALREVIO.ChengHao.Stub.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The parsing, framing and calculation rules the jobs rest on, each with the app's own models.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    /**
     * The singleton as it stands after freshApp has cleared it; the models under test write into
     * this same object.
     */
    private DeviceInfoModel info;

    @Before
    public void freshApp() throws Exception {
        // Built only for what its constructor does, clearing the app's singletons so each test
        // gets a new DeviceInfoModel; the host itself is dropped.
        new AppHost();
        info = DeviceInfoModel.getInstance();
    }

    /**
     * Writes the command byte, then each String as its UTF-8 bytes and each Integer as a single
     * byte keeping only its low 8 bits; frame(0x85, 0x04, "wxyz") gives 85 04 77 78 79 7A. A part
     * of any other type throws ClassCastException.
     */
    private static byte[] frame(int command, Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(command);
        for (Object part : parts) {
            if (part instanceof String) {
                out.writeBytes(((String) part).getBytes(StandardCharsets.UTF_8));
            } else {
                out.write((Integer) part);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void loginRepliesGiveTheirStates() {
        // Maps the reply text to a state: "ERROR" gives 2, "NO" 1, "OK" 0 and "BT" 3. A bare "OK"
        // also sets hidVersion and blueVersion 2.0, while "OK012.0" sets neither.
        assertEquals(2, new PasswordModel(frame(0x8f, "ERROR")).loginState);
        assertEquals(1, new PasswordModel(frame(0x8f, "NO012.0")).loginState);
        assertEquals(0, new PasswordModel(frame(0x8f, "OK012.0")).loginState);
        assertFalse(info.hidVersion);
        assertEquals(0, new PasswordModel(frame(0x8f, "OK")).loginState);
        assertTrue(info.hidVersion);
        assertEquals(2.0, info.blueVersion, 0);
        assertEquals(3, new PasswordModel(frame(0x8f, "BT013.0")).loginState);
        assertEquals(3.0, info.blueVersion, 0);
        assertEquals(3, new PasswordModel(frame(0x8f, "BT013.0OK0")).loginState);
        // A BT reply ending "OK000" plus trailing bytes counts as a finished login and sets the
        // feature flags checked below from those bytes.
        assertEquals(0, new PasswordModel(frame(0x8f, "BT013.0OK000", 0x0d, 0x52, 0, 0, 2)).loginState);
        assertTrue(info.oil && info.custom && info.manyAroma && !info.battery && !info.fan);
        assertEquals("010", info.oilUI);
        assertTrue(info.lampModel.show && info.controlModel.show && !info.reply);
        assertEquals(2, info.lampModel.ui);
    }

    @Test
    public void timerFramesOfBothProtocols() {
        new PasswordModel(frame(0x8f, "OK012.0"));
        // Big-endian byte pairs give the numbers asserted below: 0x01 0xf4 is 500 (remainder),
        // 0x03 0xe8 is 1000 (total) and 0x01 0x2c is 300 (customWork). The bits 0b1000001 come
        // back as the repeat string "1000001".
        DeviceTimeModel first = new DeviceTimeModel(frame(0x83, 0x11, 22, 30, 6, 0, 0b1000001, 0, 7, 0b1010, 0x01, 0xf4, 0x03, 0xe8, 80, 0x01, 0x2c, 0, 60));
        assertTrue(first.timeOnOff && first.show && first.customGrade);
        assertEquals(1, first.index);
        assertEquals("22:30 - 06:00", first.getTimeString());
        assertEquals("1000001", first.repeat);
        assertEquals(300, first.customWork);
        assertEquals(60, first.customStop);
        assertEquals(7, info.maxGrade);
        assertTrue(info.oil && info.custom && !info.battery);
        assertEquals(500, info.getAromaModel(0).remainder);
        assertEquals(1000, info.getAromaModel(0).total);
        // A slot with all its fields zero reads as neither shown nor switched on, while its index
        // still comes from the second byte.
        DeviceTimeModel empty = new DeviceTimeModel(frame(0x83, 0x02, 0, 0, 0, 0, 0, 3, 0, 0));
        assertFalse(empty.show || empty.timeOnOff);
        assertEquals(2, empty.index);

        // The 0x4a frame carries an aroma number as well: aroma 2 here updates getAromaModel(1),
        // so aroma numbers count from 1 and the list from 0.
        DeviceTimeModel aroma = new DeviceTimeModel(frame(0x4a, 2, 2, 0b01, 9, 3, 0b011, 7, 0, 9, 15, 0x7f, 0, 0));
        assertEquals(2, aroma.aroma);
        assertEquals(3, aroma.index);
        assertTrue(aroma.timeOnOff && aroma.show && !aroma.fan && !aroma.customGrade);
        assertEquals(1, aroma.grade);
        assertEquals("07:00 - 09:15", aroma.getTimeString());
        assertTrue(info.getAromaModel(1).totalFog && !info.getAromaModel(1).totalFan);
    }

    @Test
    public void labelPacketsReplaceThenAppendAndAreBuiltTheSameWay() {
        new PasswordModel(frame(0x8f, "OK012.0"));
        info.deviceLabel = "old";
        // A 0x94 packet replaces the old label with its 16 characters and the 0x04 packet that
        // follows appends to it. Building the 20-character label again gives the same two markers,
        // the second packet being 1 + 1 + 4 = 6 bytes long; an empty label still yields a packet,
        // marked 0x80.
        BtDataModel.readBluetoothData(frame(0x85, 0x94, "0123456789abcdef"));
        BtDataModel.readBluetoothData(frame(0x85, 0x04, "wxyz"));
        assertEquals("0123456789abcdefwxyz", info.deviceLabel);
        List<byte[]> packets = BtDataModel.writeDeviceLabel();
        assertEquals(2, packets.size());
        assertEquals((byte) 0x94, packets.get(0)[1]);
        assertEquals(0x04, packets.get(1)[1]);
        assertEquals(6, packets.get(1).length);
        info.deviceLabel = "";
        assertEquals(0x80, BtDataModel.writeDeviceLabel().get(0)[1] & 0xff);
    }

    @Test
    public void typeCodesAndAromaNames() {
        new PasswordModel(frame(0x8f, "OK012.0"));
        // Code 2 gives "A501" and code 9 gives an empty type, while the text "A306S" switches
        // oilUI to "011".
        BtDataModel.readBluetoothData(frame(0x89, 2));
        assertEquals("A501", info.deviceType);
        BtDataModel.readBluetoothData(frame(0x89, 9));
        assertEquals("", info.deviceType);
        BtDataModel.readBluetoothData(frame(0x89, "A306S"));
        assertEquals("011", info.oilUI);
        // Names sit in fixed 16-byte fields padded with zeros: "Rose" plus 12 zeros fills the
        // first, so "Lemon" starts the second.
        BtDataModel.readBluetoothData(frame(0x48, "Rose", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "Lemon"));
        assertEquals("Rose", info.getAromaModel(0).name);
        assertEquals("Lemon", info.getAromaModel(1).name);
        // Six characters of 3 UTF-8 bytes each make 18, more than a 16-byte field. The second
        // field starts at 1 + 16 = 17, and its first 15 bytes hold exactly the first five
        // characters.
        info.getAromaModel(1).name = "薰衣草精油六";
        byte[] names = BtDataModel.writeOilName();
        assertEquals("Rose", new String(names, 1, 4, StandardCharsets.UTF_8));
        assertEquals("薰衣草精油", new String(names, 17, 15, StandardCharsets.UTF_8));
        // The "SA_" prefix is split off: deviceName keeps "Hall" and appendName "SA_".
        BtDataModel.readBluetoothData(frame(0x81, 5, "SA_Hall"));
        assertEquals("Hall", info.deviceName);
        assertEquals("SA_", info.appendName);
    }

    /**
     * A switched-on, shown, every-day timer at grade 1, with minutes left at their default.
     */
    private DeviceTimeModel timer(int hourOn, int hourOff) {
        DeviceTimeModel timer = new DeviceTimeModel();
        timer.timeOnOff = timer.show = true;
        timer.hourOn = hourOn;
        timer.hourOff = hourOff;
        timer.repeat = "1111111";
        timer.grade = 1;
        return timer;
    }

    /**
     * The expected days fit remainder ÷ (covered hours × work/(work + pause) × fogAmount),
     * truncated: 100 ÷ (12 × 10/40 × 1) = 33.3 gives 33. Hours shared by two timers count once, so
     * 10 to 12 adds nothing, while 20 to 22 makes 14 hours and 100 ÷ 3.5 = 28.5 gives 28.
     */
    @Test
    public void daysEstimateFollowsTheTimersCountingOverlapsOnce() {
        new PasswordModel(frame(0x8f, "OK012.0"));
        GradeModel grade = new GradeModel();
        grade.work = 10;
        grade.pause = 30;
        info.gradeModelList.add(grade);
        AromaModel aroma = info.getAromaModel(0);
        aroma.remainder = 100;
        aroma.fogAmount = 1;
        aroma.totalFog = true;
        aroma.showTimeList.add(timer(8, 20));
        CalculateModel.dayCalculate(0);
        assertEquals(33, aroma.day);
        aroma.showTimeList.add(timer(10, 12));
        CalculateModel.dayCalculate(0);
        assertEquals(33, aroma.day);
        aroma.showTimeList.add(timer(20, 22));
        CalculateModel.dayCalculate(0);
        assertEquals(28, aroma.day);
        // A timer switched off no longer counts, so the estimate returns to 33.
        aroma.showTimeList.get(2).timeOnOff = false;
        CalculateModel.dayCalculate(0);
        assertEquals(33, aroma.day);
        // A timer crossing midnight counts both sides: with 8 to 20 it covers 8 to 24 and 0 to 2,
        // 18 hours, and 100 ÷ 4.5 = 22.2 gives 22.
        aroma.showTimeList.add(timer(19, 2));
        CalculateModel.dayCalculate(0);
        assertEquals(22, aroma.day);
        aroma.showTimeList.get(3).hourOff = 14;
        aroma.showTimeList.get(3).hourOn = 8;
        CalculateModel.dayCalculate(0);
        assertEquals(33, aroma.day);
        // With totalFog off no oil is counted as used and day becomes 0.
        aroma.totalFog = false;
        CalculateModel.dayCalculate(0);
        assertEquals(0, aroma.day);
    }

    @Test
    public void fogAmountIsRecalibratedOnlyWhenTheOilWentDown() {
        AromaModel aroma = info.getAromaModel(0);
        aroma.oldOilAmount = 250;
        aroma.remainder = 200;
        aroma.fogAmount = 1.5f;
        CalculateModel.fogCalculate(0, 150);
        assertEquals(3.0f, aroma.fogAmount, 0.001f);
        assertEquals(200, aroma.oldOilAmount);
        CalculateModel.fogCalculate(0, 300);
        assertEquals(3.0f, aroma.fogAmount, 0.001f);
        assertEquals(300, aroma.remainder);
    }
}
