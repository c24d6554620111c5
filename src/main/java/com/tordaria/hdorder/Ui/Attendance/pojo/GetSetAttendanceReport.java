package com.tordaria.hdorder.Ui.Attendance.pojo;

/**
 * A day of the attendance report: date, in and out times and the in and out penalties (intmp, outmp).
 */
public class GetSetAttendanceReport {
    private String date, intime, intmp, outtime, outmp;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIntime() {
        return intime;
    }

    public void setIntime(String intime) {
        this.intime = intime;
    }

    public String getIntmp() {
        return intmp;
    }

    public void setIntmp(String intmp) {
        this.intmp = intmp;
    }

    public String getOuttime() {
        return outtime;
    }

    public void setOuttime(String outtime) {
        this.outtime = outtime;
    }

    public String getOutmp() {
        return outmp;
    }

    public void setOutmp(String outmp) {
        this.outmp = outmp;
    }
}
