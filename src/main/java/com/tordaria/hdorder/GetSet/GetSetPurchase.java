/*
 * Holds a purchase header as eight String fields: tsl, supplier, gstin, branch, invoice, date,
 * upstat and stat. The fields are filled either by setters after the empty constructor or all at
 * once by the eight-argument constructor. Nothing is validated.
 */
package com.tordaria.hdorder.GetSet;

public class GetSetPurchase {
    /**
     * gstin and date are plain text with no format check, so any value, including null, is
     * accepted.
     */
    private String tsl, supplier, gstin, branch, invoice, date, upstat, stat;

    public GetSetPurchase() {
    }

    /**
     * Eight arguments of the same type in field declaration order; a swapped pair such as invoice
     * and date compiles without error and is stored as passed.
     */
    public GetSetPurchase(String tsl, String supplier, String gstin, String branch,
                          String invoice, String date, String upstat, String stat) {
        this.tsl = tsl;
        this.supplier = supplier;
        this.gstin = gstin;
        this.branch = branch;
        this.invoice = invoice;
        this.date = date;
        this.upstat = upstat;
        this.stat = stat;
    }

    public String getTsl() {
        return tsl;
    }

    public void setTsl(String tsl) {
        this.tsl = tsl;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public String getGstin() {
        return gstin;
    }

    public void setGstin(String gstin) {
        this.gstin = gstin;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUpstat() {
        return upstat;
    }

    public void setUpstat(String upstat) {
        this.upstat = upstat;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }
}
