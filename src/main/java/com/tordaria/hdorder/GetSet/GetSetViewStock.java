/*
 * Holds one stock row as strings: category, subcategory, product name and stock. Each setter
 * stores its value unchecked and each getter returns it unchanged.
 */
package com.tordaria.hdorder.GetSet;

/**
 * A stock row from stock_view.php. sl is only written.
 */
public class GetSetViewStock {
    /**
     * All null until set; stock is kept as text.
     */
    private String sl, cat, scat, pnm, stock;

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

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }
}
