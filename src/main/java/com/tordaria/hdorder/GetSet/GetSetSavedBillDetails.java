/*
 * Holds one saved bill line as thirteen String fields: betno, sl, blno, branch_nm, cat_nm,
 * scat_nm, product_nm, prsl, pcs, total, stat, change_stat and up_stat. There is a getter and
 * setter for each field. The values are stored exactly as set.
 */
package com.tordaria.hdorder.GetSet;

public class GetSetSavedBillDetails {
    /**
     * pcs and total are independent text; total is never computed from pcs, so both must be set by
     * the caller.
     */
    private String betno, sl, blno, branch_nm, cat_nm, scat_nm, product_nm, prsl,
            pcs, total, stat,change_stat, up_stat;

    public String getBetno() {
        return betno;
    }

    public void setBetno(String betno) {
        this.betno = betno;
    }

    public String getSl() {
        return sl;
    }

    /**
     * getPrsl and setPrsl sit between getSl and setSl; the ordering has no effect on behavior.
     */
    public String getPrsl() {
        return prsl;
    }

    public void setPrsl(String prsl) {
        this.prsl = prsl;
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

    public String getBranch_nm() {
        return branch_nm;
    }

    public void setBranch_nm(String branch_nm) {
        this.branch_nm = branch_nm;
    }

    public String getCat_nm() {
        return cat_nm;
    }

    public void setCat_nm(String cat_nm) {
        this.cat_nm = cat_nm;
    }

    public String getScat_nm() {
        return scat_nm;
    }

    public void setScat_nm(String scat_nm) {
        this.scat_nm = scat_nm;
    }

    public String getProduct_nm() {
        return product_nm;
    }

    public void setProduct_nm(String product_nm) {
        this.product_nm = product_nm;
    }

    public String getPcs() {
        return pcs;
    }

    public void setPcs(String pcs) {
        this.pcs = pcs;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * stat, change_stat and up_stat are three separate status strings; setting one never changes
     * the others.
     */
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
