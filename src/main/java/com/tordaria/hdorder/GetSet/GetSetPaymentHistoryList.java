/*
 * Holds a single record, not a collection, of nine String fields: blno, brncd, dt, cid, dldgr,
 * tamm, paymtd, refno and stat. Each field has a getter and setter, and no value is parsed or
 * validated.
 */
package com.tordaria.hdorder.GetSet;

/**
 * No constructor is declared, so a record is built with the implicit no-argument constructor and
 * then filled through setters.
 */
public class GetSetPaymentHistoryList {

    private String blno;
    private String brncd;
    private String dt;
    private String cid;
    private String dldgr;
    /**
     * tamm is kept as text; any sum or comparison over it needs the caller to parse it.
     */
    private String tamm;
    private String paymtd;
    private String refno;
    /**
     * stat is a free String; no allowed values are enforced here.
     */
    private String stat;

    public String getBlno() {
        return blno;
    }

    public void setBlno(String blno) {
        this.blno = blno;
    }

    public String getBrncd() {
        return brncd;
    }

    public void setBrncd(String brncd) {
        this.brncd = brncd;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getDldgr() {
        return dldgr;
    }

    public void setDldgr(String dldgr) {
        this.dldgr = dldgr;
    }

    public String getPaymtd() {
        return paymtd;
    }

    public void setPaymtd(String paymtd) {
        this.paymtd = paymtd;
    }

    public String getTamm() {
        return tamm;
    }

    public void setTamm(String tamm) {
        this.tamm = tamm;
    }

    public String getRefno() {
        return refno;
    }

    public void setRefno(String refno) {
        this.refno = refno;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }
}
