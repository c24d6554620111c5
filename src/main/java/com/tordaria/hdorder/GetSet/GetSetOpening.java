/*
 * Holds five String fields tsl, remark, date, upstat and stat, filled either by setters after the
 * no-argument constructor or all at once by the five-argument constructor.
 */
package com.tordaria.hdorder.GetSet;

public class GetSetOpening {
    private String tsl, remark, date, upstat, stat;

    public GetSetOpening() {
    }

    /**
     * Arguments follow the field declaration order; any of them may be null, as nothing is
     * checked.
     */
    public GetSetOpening(String tsl, String remark, String date, String upstat,
                         String stat) {
        this.tsl = tsl;
        this.remark = remark;
        this.date = date;
        this.upstat = upstat;
        this.stat = stat;
    }

    public String getTsl() {
        return tsl;
    }

    public void setTsl(String tsl) {
        this.tsl = tsl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUpstat() {
        return upstat;
    }

    public void setUpstat(String upstat) {
        this.upstat = upstat;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }
}
