/*
 * Carries six String fields (sl, blno, amm, dislam, damm and remk) with plain getters and setters.
 * GetSetPaymentDetails has the same fields, but the two types are unrelated, so neither can be
 * passed where the other is expected.
 */
package com.tordaria.hdorder.GetSet;

public class GetSetBillTemp {

    /**
     * Every field is null until its setter runs, and nothing is checked or converted.
     */
    private String sl, blno, amm, dislam, damm, remk;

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

    public String getAmm() {
        return amm;
    }

    public void setAmm(String amm) {
        this.amm = amm;
    }

    public String getDislam() {
        return dislam;
    }

    public void setDislam(String dislam) {
        this.dislam = dislam;
    }

    public String getDamm() {
        return damm;
    }

    public void setDamm(String damm) {
        this.damm = damm;
    }

    public String getRemk() {
        return remk;
    }

    public void setRemk(String remk) {
        this.remk = remk;
    }
}
