/*
 * Holds six String fields sl, cat, scat, pnm, qty and eby with plain accessors; qty is text, so
 * any arithmetic on it needs parsing by the caller.
 */
package com.tordaria.hdorder.GetSet;

public class GetSetTempOrderItem {

    /**
     * Every field starts null, since no constructor is declared.
     */
    private String sl, cat, scat, pnm, qty, eby;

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

    public String getPnm() {
        return pnm;
    }

    public void setPnm(String pnm) {
        this.pnm = pnm;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getEby() {
        return eby;
    }

    public void setEby(String eby) {
        this.eby = eby;
    }
}
