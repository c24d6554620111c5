/*
 * Holds a saved bill summary as nine String fields: sl, blno, cust_nm, payam, pdts, branch_nm,
 * stat, change_stat and up_stat, each reached through a getter and setter.
 */
package com.tordaria.hdorder.GetSet;

public class GetSetSavedBills {
    /**
     * These field names overlap with GetSetSavedBillDetails (sl, blno, branch_nm and the three
     * status fields), but neither class refers to the other, so nothing links a summary to its
     * lines.
     */
    private String sl, blno, cust_nm, payam, pdts, branch_nm, stat, change_stat, up_stat;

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

    public String getCust_nm() {
        return cust_nm;
    }

    public void setCust_nm(String cust_nm) {
        this.cust_nm = cust_nm;
    }

    /**
     * payam is text, not a number; nothing here parses it or relates it to any line totals.
     */
    public String getPayam() {
        return payam;
    }

    public void setPayam(String payam) {
        this.payam = payam;
    }

    public String getPdts() {
        return pdts;
    }

    public void setPdts(String pdts) {
        this.pdts = pdts;
    }

    public String getBranch_nm() {
        return branch_nm;
    }

    public void setBranch_nm(String branch_nm) {
        this.branch_nm = branch_nm;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public String getChange_stat() {
        return change_stat;
    }

    public void setChange_stat(String change_stat) {
        this.change_stat = change_stat;
    }

    public String getUp_stat() {
        return up_stat;
    }

    public void setUp_stat(String up_stat) {
        this.up_stat = up_stat;
    }
}
