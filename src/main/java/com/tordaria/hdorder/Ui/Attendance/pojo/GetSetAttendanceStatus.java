/*
 * Holds seven attendance status values, all as plain strings, with a getter and a setter for each.
 * There is no validation or conversion, so callers parse and check the values themselves.
 */
package com.tordaria.hdorder.Ui.Attendance.pojo;

public class GetSetAttendanceStatus {
    /**
     * Each field is null until its setter runs, and its getter returns exactly the last value
     * stored.
     */
    private String absent;
    private String ex_in;
    private String pen_in;
    private String pen_in1;
    private String ex_out;
    private String pen_out;
    private String pen_out1;

    public String getAbsent() {
        return absent;
    }

    public void setAbsent(String absent) {
        this.absent = absent;
    }

    public String getEx_in() {
        return ex_in;
    }

    public void setEx_in(String ex_in) {
        this.ex_in = ex_in;
    }

    public String getPen_in() {
        return pen_in;
    }

    public void setPen_in(String pen_in) {
        this.pen_in = pen_in;
    }

    public String getPen_in1() {
        return pen_in1;
    }

    public void setPen_in1(String pen_in1) {
        this.pen_in1 = pen_in1;
    }

    public String getEx_out() {
        return ex_out;
    }

    public void setEx_out(String ex_out) {
        this.ex_out = ex_out;
    }

    public String getPen_out() {
        return pen_out;
    }

    public void setPen_out(String pen_out) {
        this.pen_out = pen_out;
    }

    public String getPen_out1() {
        return pen_out1;
    }

    public void setPen_out1(String pen_out1) {
        this.pen_out1 = pen_out1;
    }
}
