/*
 * Holds one line of a placed-order list as strings. An adapter reads num, product name and
 * quantity straight into text views, so these must already be display-ready text.
 */
package com.tordaria.hdorder.GetSet;

/**
 * A line of the older place-order screen's list; num is its 1-based row number.
 * customer_id, category_id and product_sl are only written.
 */
public class GetSetPlacedList {
    /**
     * All start null. sl and brand can be read back; the setters never check a value.
     */
    private String num, sl, customer_id, category_id, brand, product_sl, product_name, quantity;

    public String getNum() {
        return num;
    }

    /**
     * A String such as "1" for the first row, not an int, so it is shown as text rather than read
     * as a resource id.
     */
    public void setNum(String num) {
        this.num = num;
    }

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setProduct_sl(String product_sl) {
        this.product_sl = product_sl;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
