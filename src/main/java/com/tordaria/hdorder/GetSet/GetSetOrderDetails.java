/*
 * Stores six string fields for one order detail line through paired getters and setters that keep
 * values exactly as given.
 */
package com.tordaria.hdorder.GetSet;

/**
 * Declares no constructor, so Java supplies a public no-argument one, and all six fields start
 * null until set.
 */
public class GetSetOrderDetails {
    private String num;
    private String sl;
    private String cat;
    private String scat;
    private String prsl;
    private String pcs;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getScat() {
        return scat;
    }

    public void setScat(String scat) {
        this.scat = scat;
    }

    public String getPrsl() {
        return prsl;
    }

    public void setPrsl(String prsl) {
        this.prsl = prsl;
    }

    public String getPcs() {
        return pcs;
    }

    public void setPcs(String pcs) {
        this.pcs = pcs;
    }
}
