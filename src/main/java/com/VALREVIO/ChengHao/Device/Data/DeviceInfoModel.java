package com.VALREVIO.ChengHao.Device.Data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Process-wide holder of the connected device's capabilities and state, filled in by PasswordModel
 * and DeviceTimeModel while parsing device replies.
 */
public class DeviceInfoModel {

    private static volatile DeviceInfoModel instance;
    public List<AromaModel> aromaModelList = new ArrayList<>();
    public List<GradeModel> gradeModelList = new ArrayList<>();
    public String mac, iotId, productKey, productName;
    // 蓝牙协议版本
    public double blueVersion;
    // 设备类型
    public String deviceType = "";
    // 设备名称
    public String deviceName = "";
    // 设备标签
    public String deviceLabel = "";
    // 设备图片
    public String deviceImage;
    // 电路板版本号
    public String PCBVersion = "";
    // Hid版本
    public boolean hidVersion;
    // 是否拥有硬件油量
    public boolean oil;
    // 是否拥有低电量提示
    public boolean battery;
    // 圆形电池
    public boolean roundBattery;
    // 是否允许自定义喷雾模式
    public boolean custom;
    // 自定义最小开
    public int customOnMin;
    // 自定义最大开
    public int customOnMax;
    // 自定义最小关
    public int customOffMin;
    // 自定义最大关
    public int customOffMax;
    // 是否拥有多香气模式
    public boolean manyAroma;
    // 是否拥有风扇模式
    public boolean fan;
    // 油量模式
    public String oilUI;
    // 最大等级
    public int maxGrade;
    // 是否信号通知
    public boolean reply;
    // 当前连接状态
    public boolean state;
    // 名称前缀
    public String appendName = "";
    // 电池电量
    public int batteryAmount;
    // 配对码
    public static String pairCode = "ZM01";
    // 设备版本
    public String equipmentVersion = "";

    // 台灯
    public LampModel lampModel;
    // 总开关
    public TotalControlModel controlModel;

    /**
     * Lazily creates the shared instance; the null check is repeated inside the lock, so two
     * threads racing here get the same one.
     */
    public static DeviceInfoModel getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoModel.class) {
                if (instance == null)
                    instance = new DeviceInfoModel();
            }
        }
        return instance;
    }

    /**
     * Builds the clock-sync payload: protocol byte, weekday, then year, month, day, hour, minute
     * and second as decimal values.
     */
    public byte[] getTime() {
        // 获取毫秒值
        long timeMillis = System.currentTimeMillis();

        // 将毫秒值转换为时间
        Date date = new Date(timeMillis);
        // 新建格式化对象（yyMMddHHmmss）
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        String format = sdf.format(date);
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7, so this gives Sunday=0 through Saturday=6.
        int day = now.get(Calendar.DAY_OF_WEEK) - 1;

        // Year is two digits, e.g. a time formatted as 240315093005 sends 24, 3, 15, 9, 30, 5
        // after the protocol and weekday bytes.
        return new byte[]{(byte) (blueVersion == 2 ? 0x02 : 0x21), (byte) day, (byte) Integer.parseInt(format.substring(0, 2)),
                (byte) Integer.parseInt(format.substring(2, 4)),
                (byte) Integer.parseInt(format.substring(4, 6)),
                (byte) Integer.parseInt(format.substring(6, 8)),
                (byte) Integer.parseInt(format.substring(8, 10)),
                (byte) Integer.parseInt(format.substring(10, 12))};
    }

    /**
     * Grows the list with fresh models until the index exists, so any non-negative index is
     * valid; a negative index still throws.
     */
    public AromaModel getAromaModel(int index) {
        while (aromaModelList.size() <= index) {
            AromaModel aroma = new AromaModel();
            aromaModelList.add(aroma);
            // Stores the 1-based position, so the model at list index 0 has index 1.
            aroma.index = aromaModelList.size();
        }
        // 不足时已补齐，直接返回
        return aromaModelList.get(index);
    }

    /**
     * Splits off a three-character "SA_" or "SE_" prefix into appendName; any other name clears
     * the prefix.
     */
    public void setDeviceName(String name) {
        if (name.startsWith("SA_") || name.startsWith("SE_")) {
            this.appendName = name.substring(0, 3);
            this.deviceName = name.substring(3);
        } else {
            this.appendName = "";
            this.deviceName = name;
        }
    }
}
