package com.tordaria.hdorder.Ui.CustomerStatement;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.Bill.ActivityBillViewToPdf;
import com.tordaria.hdorder.UtilHelper.UrlConstants;

/**
 * A customer's statement for a branch and dates (extras cid, bcd, fdt, tdt, customerName), shown,
 * saved and shared as a page the way ActivityBillViewToPdf does a bill.
 */
public class ActivityCustomerStatementPDF extends ActivityBillViewToPdf {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("customerName"));
    }

    @Override
    protected String pageUrl() {
        return UrlConstants.URL_CUSTOMER_STATEMENT_PDF + "?cid=" + Uri.encode(getIntent().getStringExtra("cid"))
                + "&bcd=" + Uri.encode(getIntent().getStringExtra("bcd"))
                + "&fdt=" + Uri.encode(getIntent().getStringExtra("fdt"))
                + "&tdt=" + Uri.encode(getIntent().getStringExtra("tdt"));
    }
}
