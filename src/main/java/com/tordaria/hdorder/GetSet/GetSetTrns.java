/*
 * Holds one transfer header as eleven String fields: tsl, sl, blno, fbcd, fbcd_nm, tbcd, tbcd_nm,
 * dt, stat, chnage_stat and up_stat. Each field has a getter and setter, and no value is
 * validated.
 */
package com.tordaria.hdorder.GetSet;

public class GetSetTrns {
    /**
     * Each code and its _nm partner (fbcd and fbcd_nm, tbcd and tbcd_nm) are stored separately,
     * and nothing keeps the two in step.
     */
    private String tsl, sl, blno, fbcd, fbcd_nm, tbcd, tbcd_nm, dt, stat, chnage_stat, up_stat;

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    /**
     * The accessors are getChnage_stat and setChnage_stat, spelled like the field, so their names
     * differ from getChange_stat in GetSetTrnsDtls.
     */
    public String getChnage_stat() {
        return chnage_stat;
    }

    public void setChnage_stat(String chnage_stat) {
        this.chnage_stat = chnage_stat;
    }

    public String getUp_stat() {
        return up_stat;
    }

    public void setUp_stat(String up_stat) {
        this.up_stat = up_stat;
    }

    public String getTsl() {
        return tsl;
    }

    public void setTsl(String tsl) {
        this.tsl = tsl;
    }

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getBlno() {
        return blno;
    }

    public void setBlno(String blno) {
        this.blno = blno;
    }

    public String getFbcd() {
        return fbcd;
    }

    public void setFbcd(String fbcd) {
        this.fbcd = fbcd;
    }

    public String getFbcd_nm() {
        return fbcd_nm;
    }

    public void setFbcd_nm(String fbcd_nm) {
        this.fbcd_nm = fbcd_nm;
    }

    public String getTbcd() {
        return tbcd;
    }

    public void setTbcd(String tbcd) {
        this.tbcd = tbcd;
    }

    public String getTbcd_nm() {
        return tbcd_nm;
    }

    public void setTbcd_nm(String tbcd_nm) {
        this.tbcd_nm = tbcd_nm;
    }

    /**
     * dt is stored as text with no date parsing or format check.
     */
    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }
}
