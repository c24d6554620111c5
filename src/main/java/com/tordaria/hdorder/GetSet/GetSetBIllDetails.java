/*
 * Holds one line of bill data as plain Strings: sl, pnm, serial, hsn, qty, rate, total, dis,
 * tax_amm, rate and amount pairs named cgst, sgst and igst, and net_am, each with a getter and
 * setter.
 */
package com.tordaria.hdorder.GetSet;

public class GetSetBIllDetails {
    /**
     * No value is parsed, checked or derived, so qty and rate stay text, and total and net_am hold
     * exactly what was set even if they disagree with the other fields.
     */
    private String sl, pnm, serial, hsn, qty, rate, total, dis,
            tax_amm,cgst_rt,cgst_am,sgst_rt,sgst_am,igst_rt,igst_am,net_am;

    /**
     * Getters return the stored String unchanged, or null if its setter was never called.
     */
    public String getSl() {
        return sl;
    }

    /**
     * Setters store the argument as given, including null or empty text; no field depends on
     * another, so they may be called in any order.
     */
    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getPnm() {
        return pnm;
    }

    public void setPnm(String pnm) {
        this.pnm = pnm;
    }

    public String getHsn() { return hsn; }

    public void setHsn(String hsn) {
        this.hsn = hsn;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getDis() {
        return dis;
    }

    public void setDis(String dis) {
        this.dis = dis;
    }

    public String getTax_amm() {
        return tax_amm;
    }

    public void setTax_amm(String tax_amm) {
        this.tax_amm = tax_amm;
    }

    public String getCgst_rt() {
        return cgst_rt;
    }

    public void setCgst_rt(String cgst_rt) {
        this.cgst_rt = cgst_rt;
    }

    public String getCgst_am() {
        return cgst_am;
    }

    public void setCgst_am(String cgst_am) {
        this.cgst_am = cgst_am;
    }

    public String getSgst_rt() {
        return sgst_rt;
    }

    public void setSgst_rt(String sgst_rt) {
        this.sgst_rt = sgst_rt;
    }

    public String getSgst_am() {
        return sgst_am;
    }

    public void setSgst_am(String sgst_am) {
        this.sgst_am = sgst_am;
    }

    public String getIgst_rt() {
        return igst_rt;
    }

    public void setIgst_rt(String igst_rt) {
        this.igst_rt = igst_rt;
    }

    public String getIgst_am() {
        return igst_am;
    }

    public void setIgst_am(String igst_am) {
        this.igst_am = igst_am;
    }

    public String getNet_am() {
        return net_am;
    }

    public void setNet_am(String net_am) {
        this.net_am = net_am;
    }
}
