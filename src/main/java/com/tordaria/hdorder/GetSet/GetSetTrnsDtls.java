/*
 * Holds one transfer line as eleven String fields: tsl, sl, blno, prsl, prnm, betno, qty, remk,
 * stat, change_stat and up_stat. Each field has a getter and setter, and values are stored exactly
 * as set.
 */
package com.tordaria.hdorder.GetSet;

public class GetSetTrnsDtls {

    /**
     * tsl, sl and blno share names with GetSetTrns, but no field references that class, so a line
     * is tied to its header only by matching values.
     */
    private String tsl, sl, blno, prsl, prnm, betno, qty, remk, stat, change_stat, up_stat;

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

    /**
     * prsl and prnm are set independently; changing one does not update the other.
     */
    public String getPrsl() {
        return prsl;
    }

    public void setPrsl(String prsl) {
        this.prsl = prsl;
    }

    public String getPrnm() {
        return prnm;
    }

    public void setPrnm(String prnm) {
        this.prnm = prnm;
    }

    public String getBetno() {
        return betno;
    }

    public void setBetno(String betno) {
        this.betno = betno;
    }

    /**
     * qty is kept as a String and is never parsed or range-checked here.
     */
    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getRemk() {
        return remk;
    }

    public void setRemk(String remk) {
        this.remk = remk;
    }
}
