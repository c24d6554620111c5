/*
 * Holds one stock row as four strings. stock is text, not a number. Each setter stores its value
 * unchecked and each getter returns it unchanged.
 */
package com.tordaria.hdorder.GetSet;

/**
 * A stock row of the older stock screen.
 */
public class GetSetStock {
    /**
     * Each field is null until its setter runs.
     */
    private String brand, category, product, stock;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }
}
