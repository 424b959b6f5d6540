/*
 * Estimates how long each aroma's oil lasts from its timers, and re-estimates the per-hour fog
 * amount from successive remainder readings. dayCalculate writes day and time back into the aroma
 * model held by DeviceInfoModel, then calls BluetoothManager's oilCalculate callback when one is
 * set. removeRepeatTime and Time trim each timer's daily span so that hours shared with an earlier
 * timer are counted once.
 */
package com.VALREVIO.ChengHao.Device.Data;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalculateModel {
    // 计算天数
    public static void dayCalculate(int index) {
        // day and time are reset first. They stay 0 unless there are grades, oil remaining, a
        // positive fogAmount and totalFog is set. The callback runs either way.
        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
        AromaModel aromaModel = deviceInfoModel.getAromaModel(index);
        aromaModel.day = 0;
        aromaModel.time = 0;
        if (deviceInfoModel.gradeModelList.size() > 0 && aromaModel.remainder > 0
                && aromaModel.fogAmount > 0 && aromaModel.totalFog) {
            float[] amounts = {0, 0, 0, 0, 0, 0, 0};
            float time = 0;
            // 每天加起来
            for (int j = 0; j < 7; j++) {
                int amount = 0;
                // 所有定时器
                for (int i = 0; i < aromaModel.showTimeList.size(); i++) {
                    DeviceTimeModel timer = aromaModel.showTimeList.get(i);
                    // Repeat character j selects the weekday. Seconds shared with any earlier
                    // shown timer on that day are removed, then scaled by work / (work + pause).
                    // E.g. 08:00-11:00 with work 10 and pause 20 gives 10800 * 10 / 30 = 3600 s,
                    // one hour. A timer whose grade is outside the list is skipped.
                    if (timer.timeOnOff && timer.repeat.charAt(j) == '1') {
                        int work, pause;
                        List<Time> timeList = Time.timeDecomposition(timer.hourOn * 3600 + timer.minuteOn * 60, timer.hourOff * 3600 + timer.minuteOff * 60);
                        // 判定自己是否重复
                        for (int k = 0; k < i; k++) {
                            DeviceTimeModel earlierTimer = aromaModel.showTimeList.get(k);
                            if (earlierTimer.timeOnOff && earlierTimer.repeat.charAt(j) == '1') {
                                List<Time> earlierTimeList = Time.timeDecomposition(earlierTimer.hourOn * 3600 + earlierTimer.minuteOn * 60, earlierTimer.hourOff * 3600 + earlierTimer.minuteOff * 60);
                                for (Time part : timeList) {
                                    for (Time earlierPart : earlierTimeList) {
                                        removeRepeatTime(part, earlierPart);
                                    }
                                }
                            }
                        }
                        int value = 0;
                        for (Time part : timeList) {
                            value += part.end - part.start;
                        }
                        if (timer.customGrade) {
                            work = timer.customWork;
                            pause = timer.customStop;
                        } else {
                            if (timer.grade < 1 || timer.grade > deviceInfoModel.gradeModelList.size()) {
                                continue;
                            }
                            work = deviceInfoModel.gradeModelList.get(timer.grade - 1).work;
                            pause = deviceInfoModel.gradeModelList.get(timer.grade - 1).pause;
                        }
                        value = value * work / (work + pause);
                        amount += value;
                    }
                }
                amounts[j] = amount / 3600f;
                time += amounts[j];
            }
            // 计算天数
            if (time > 0) {
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so pos becomes 6 for Sunday
                // down to 0 for Saturday. Lowering pos by one moves to the next day, wrapping from
                // 0 to 6.
                int pos = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                // 计算位置 周日为低
                pos = 6 - (pos - 1);
                float weekOil = time * aromaModel.fogAmount;
                // Today's use is taken off first and not counted as a day, and later days with no
                // use still add one. E.g. one hour daily, fogAmount 2 and remainder 100: 98
                // remain, 7 whole weeks of 14 give day 49, time 49 and remainder 0, so the loop
                // adds nothing.
                float remainder = aromaModel.remainder - amounts[pos] * aromaModel.fogAmount;
                if (remainder > 0) {
                    // 整天数
                    int weeks = (int) (remainder / weekOil);
                    aromaModel.day += weeks * 7;
                    aromaModel.time = time * weeks;
                    // 计算余量
                    remainder -= weeks * weekOil;
                    // 天数叠加
                    while (remainder > 0) {
                        // 天数
                        aromaModel.day++;
                        // 循环切换
                        pos -= 1;
                        if (pos < 0) {
                            pos = 6;
                        }
                        // 减剩余量
                        remainder -= amounts[pos] * aromaModel.fogAmount;
                        aromaModel.time += amounts[pos];
                    }
                }
            }
        }
        if (BluetoothManager.getInstance().oilCalculate != null) {
            BluetoothManager.getInstance().oilCalculate.oilCalculate(null);
        }
    }

    // 计算雾化量
    public static void fogCalculate(int index, int remainder) {
        // Runs only when the stored oldOilAmount exceeds the new reading. fogAmount becomes the
        // oil used since oldOilAmount divided by the steps implied by the previous drop. E.g.
        // oldOilAmount 500, remainder 400, fogAmount 2 and a new reading of 300 give step 50 and
        // fogAmount 200 / 50 = 4, then oldOilAmount 400 and remainder 300.
        DeviceInfoModel model = DeviceInfoModel.getInstance();
        AromaModel aromaModel = model.aromaModelList.get(index);
        if (aromaModel.oldOilAmount > 0 && aromaModel.oldOilAmount > remainder) {
            // 添加过油量
            int add = aromaModel.oldOilAmount - aromaModel.remainder;
            if (add > 0) {
                // 这次雾化计步
                float step = add / aromaModel.fogAmount;
                // 计算单次雾化量
                aromaModel.fogAmount = (aromaModel.oldOilAmount - remainder) / step;
            }
        }
        aromaModel.oldOilAmount = aromaModel.remainder;
        aromaModel.remainder = remainder;
    }

    // 从part1去掉与part2相同的时间
    private static void removeRepeatTime(Time part1, Time part2) {
        // A Time holds a single span, so when part2 lies strictly inside part1, part1's end is
        // pulled back by part2's length, e.g. [0,100] minus [40,60] gives [0,80]. A part with no
        // overlap is unchanged. A cleared part is [0,0], which adds nothing to the sum and removes
        // nothing from later parts.
        if (part1.start < part2.start) {
            // part1先开始，在part2中间结束
            if (part1.end > part2.start && part1.end <= part2.end) {
                part1.end = part2.start;
            } else if (part1.end > part2.end) {
                // 需要去掉part2的时间
                part1.end = part1.end - (part2.end - part2.start);
            }
        } else if (part1.start > part2.start) {
            // part1在part2中间开始
            if (part1.start < part2.end) {
                if (part1.end >= part2.end) {
                    part1.start = part2.end;
                } else {
                    // part1完全在part2内，清空
                    part1.start = 0;
                    part1.end = 0;
                }
            }
        } else {
            // 同时开始：part1不比part2长时清空，否则从part2结束处开始
            if (part1.end <= part2.end) {
                part1.start = 0;
                part1.end = 0;
            } else {
                part1.start = part2.end;
            }
        }
    }

    /**
     * A span in seconds since midnight, from 0 to 86400.
     */
    private static class Time {
        private int start;
        private int end;

        // 把定时拆成当天内的两段
        private static List<Time> timeDecomposition(int start, int end) {
            // Always returns two spans, and an unused one stays [0,0]. E.g. 22:00-02:00 wraps
            // midnight into [0,7200] and [79200,86400].
            List<Time> list = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                list.add(new Time());
            }
            if (start < end) {
                // 结束比开始大，只需要加入start-end
                list.get(0).start = start;
                list.get(0).end = end;
            } else if (start > end) {
                list.get(0).start = 0;
                list.get(0).end = end;
                list.get(1).start = start;
                list.get(1).end = 86400;
            } else {
                // 开始时间等于结束时间，按全天计算
                list.get(0).start = 0;
                list.get(0).end = 86400;
            }
            return list;
        }

    }


}
