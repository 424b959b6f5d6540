/*
 * Holds the work time and pause time of one grade.
 */
package com.VALREVIO.ChengHao.Device.Data;

public class GradeModel {
    // 工作时间
    public int work;
    // 停止时间
    public int pause;

    public GradeModel() {

    }
}
