/*
 * Holds seven string fields for one payment record, each read and written through a plain getter
 * and setter that keep the value exactly as given. Nothing is parsed, so am and the date fields
 * keep whatever text the caller supplied, and any formatting must happen before set or after get.
 */
package com.tordaria.hdorder.GetSet;

public class GetSetMyPayments {
    private String sl;
    private String cid;
    private String pmdt;
    private String refno;
    private String am;
    private String eby;
    private String dt;

    /**
     * Leaves every field null; a record is filled only by calling the setters.
     */
    public GetSetMyPayments(){

    }

    public String getSl() {
        return this.sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getCid() {
        return this.cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPmdt() {
        return this.pmdt;
    }

    public void setPmdt(String pmdt) {
        this.pmdt = pmdt;
    }

    public String getRefno() {
        return this.refno;
    }

    public void setRefno(String refno) {
        this.refno = refno;
    }

    public String getAm() {
        return this.am;
    }

    public void setAm(String am) {
        this.am = am;
    }

    public String getEby() {
        return this.eby;
    }

    public void setEby(String eby) {
        this.eby = eby;
    }

    public String getDt() {
        return this.dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }
}
