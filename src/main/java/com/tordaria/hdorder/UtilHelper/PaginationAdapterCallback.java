/*
 * One no-argument callback through which an implementer is asked to retry loading a page.
 */
package com.tordaria.hdorder.UtilHelper;

public interface PaginationAdapterCallback {
    void retryPageLoad();
}
