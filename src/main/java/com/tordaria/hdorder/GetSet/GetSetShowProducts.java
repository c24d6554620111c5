package com.tordaria.hdorder.GetSet;

/**
 * A saved product line as the purchase and opening lists show it: the same fields as a staged
 * product line, whose quantity and scanned value these lists name qty and scanval.
 */
public class GetSetShowProducts extends GetSetProduct {

    public String getQty() {
        return getQuantity();
    }

    public void setQty(String qty) {
        setQuantity(qty);
    }

    public String getScanval() {
        return getScanVal();
    }

    public void setScanval(String scanval) {
        setScanVal(scanval);
    }
}
