/*
 * Keeps a PDF base address and a download folder name as static constants.
 */
package com.tordaria.hdorder.UtilHelper;

public class Utils {
    public static final String mainUrl = "https://orders.example/app/pdf/";
    public static final String downloadDirectory = "HDOrder Downloads";
}
