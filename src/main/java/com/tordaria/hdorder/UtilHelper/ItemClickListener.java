/*
 * Callback contract that receives the clicked view and its position.
 */
package com.tordaria.hdorder.UtilHelper;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View view, int position);
}
