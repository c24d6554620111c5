package com.tordaria.hdorder.GetSet;

/**
 * A line of an order's details. sl is only written.
 */
public class GetSetMyOrderDetails {
    private String sl, cat, scat, pnm, qty;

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
}
