/*
 * Holds five string fields for one order row, each stored and returned unchanged by its own getter
 * and setter. Every field starts null after the no-argument constructor, so callers must set the
 * ones a view later reads.
 */
package com.tordaria.hdorder.GetSet;

public class GetSetMyOrder {
    private String sl;
    private String dt;
    private String ord_no;
    private String cust_nm;
    private String stat;

    public GetSetMyOrder() {

    }

    public String getSl() {
        return this.sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getDt() {
        return this.dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public String getOrd_no() {
        return this.ord_no;
    }

    public void setOrd_no(String ord_no) {
        this.ord_no = ord_no;
    }

    public String getCust_nm() {
        return this.cust_nm;
    }

    public void setCust_nm(String cust_nm) {
        this.cust_nm = cust_nm;
    }

    public String getStat() {
        return this.stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }
}
