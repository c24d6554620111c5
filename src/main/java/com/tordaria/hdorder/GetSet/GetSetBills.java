/*
 * Holds four String fields dt, blno, nm and namm, set either one by one after the empty
 * constructor or all together through the four-argument one.
 */
package com.tordaria.hdorder.GetSet;

public class GetSetBills {
    private String namm;
    private String nm;
    private String blno;
    private String dt;

    public GetSetBills(){

    }

    /**
     * Argument order is dt, blno, nm, namm, the reverse of the field declarations; swapping two of
     * these Strings still compiles.
     */
    public GetSetBills(String dt, String blno, String nm, String namm) {
        this.dt = dt;
        this.blno = blno;
        this.nm = nm;
        this.namm = namm;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public String getBlno() {
        return blno;
    }

    public void setBlno(String blno) {
        this.blno = blno;
    }

    public String getNm() { return nm; }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getNamm() {
        return namm;
    }

    public void setNamm(String namm) {
        this.namm = namm;
    }
}
