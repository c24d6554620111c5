/*
 * Holds one order of the my-orders list as five strings. Each setter stores its value unchecked
 * and each getter returns it unchanged.
 */
package com.tordaria.hdorder.GetSet;

/**
 * An order of the my-orders list: bill number, date, invoice, customer name and status.
 */
public class GetSetMyOrderLIst {
    /**
     * All start null until set; the date and status are text exactly as received, not parsed.
     */
    private String blno, dt, inv, nm, stat;

    public String getBlno() {
        return blno;
    }

    public void setBlno(String blno) {
        this.blno = blno;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public String getInv() {
        return inv;
    }

    public void setInv(String inv) {
        this.inv = inv;
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }
}
