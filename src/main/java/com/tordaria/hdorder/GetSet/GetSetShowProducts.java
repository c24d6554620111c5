package com.tordaria.hdorder.GetSet;

/**
 * A saved product line as the purchase and opening lists show it. purchase_sl and stat are only
 * written.
 */
public class GetSetShowProducts {
    private String sl, tsl, purchase_sl, brand, brandName, category, categoryName, model, modelName, godown, godownName, qty, scanval, stat;

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getTsl() {
        return tsl;
    }

    public void setTsl(String tsl) {
        this.tsl = tsl;
    }

    public void setPurchase_sl(String purchase_sl) {
        this.purchase_sl = purchase_sl;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getGodown() {
        return godown;
    }

    public void setGodown(String godown) {
        this.godown = godown;
    }

    public String getGodownName() {
        return godownName;
    }

    public void setGodownName(String godownName) {
        this.godownName = godownName;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getScanval() {
        return scanval;
    }

    public void setScanval(String scanval) {
        this.scanval = scanval;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }
}
