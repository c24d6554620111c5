/*
 * Shows one bill page in a WebView and turns that page into a PDF that can be saved or shared on
 * WhatsApp. onCreate reads the "blno" extra, then initElements sets up the progress HUD, binds the
 * views and loads pageUrl() into the WebView, whose client swaps it with a spinner while a page
 * loads. A tap on download asks for storage permissions, checks for a network and offers save,
 * share or cancel in a dialog. Both save and share pass the same WebView, directory and file name
 * to PdfUtil.createWebPrintJob. Each shows the shared HUD before the job and dismisses it in
 * either callback.
 */
package com.tordaria.hdorder.Ui.Bill;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.UtilHelper.Connectivity;
import com.tordaria.hdorder.UtilHelper.PdfUtil;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.List;

public class ActivityBillViewToPdf extends AppCompatActivity implements View.OnClickListener {

    ImageButton backBtn,downloadBtn;
    WebView webview;
    ProgressBar progressBar;
    TextView title;
    String blno;
    /**
     * Set once when the activity instance is built, so every save and share from this screen uses
     * the same name, output_ followed by the creation time in milliseconds, plus ".pdf".
     */
    String savedFileName = "output_" + System.currentTimeMillis();
    /**
     * Passed to getExternalStoragePublicDirectory as its type argument, so files go under this
     * folder of the public external storage root.
     */
    final String STORAGE_LOCATION_PATH = "/HDOrder/pdf/";
    /**
     * Built in initElements and not cancellable, so it stays up until a print-job callback
     * dismisses it.
     */
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_view_to_pdf);

        // If the intent has no extras, the exception is caught and blno stays null, so the title
        // is set from null and pageUrl ends in "blno=null".
        try {
            blno = getIntent().getExtras().getString("blno");
        }catch (Exception e){
            e.printStackTrace();
        }

        // Must run after blno is read, since the title and URL use it, and before onClickElements,
        // which needs the bound buttons.
        initElements();
        onClickElements();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initElements() {
        hud = KProgressHUD.create(this)
                .setLabel("Please Wait")
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        backBtn = findViewById(R.id.backBtn);
        downloadBtn = findViewById(R.id.downloadBtn);
        webview = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar);
        title = findViewById(R.id.title);
        title.setText(blno);

        // Set before loadUrl so that the spinner swap already applies to the first page load.
        webview.setWebViewClient(new MyWebViewClient(webview,progressBar));
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(true);
        // With the wide viewport, the page is laid out at its own width and zoomed out to fit the
        // screen.
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        // Whatever page this WebView ends up showing is what the print job later renders, since
        // the job receives this same view.
        webview.loadUrl(pageUrl());
    }

    /** The page shown, saved and shared: here the bill named by the "blno" extra. */
    protected String pageUrl() {
        // Uri.encode escapes reserved characters, so a blno of "A/12 3" becomes "A%2F12%203"; a
        // null blno falls through string concatenation as the text "null".
        return "https://distributor.example/app/bill_new_gst.php?blno=" + (blno == null ? null : Uri.encode(blno));
    }

    /**
     * Hides the page while it loads and shows the progress bar, then reverses that when loading
     * finishes.
     */
    private class MyWebViewClient extends WebViewClient {
        WebView webView;
        ProgressBar progressBar;

        public MyWebViewClient(WebView webView, ProgressBar progressBar) {
            this.webView = webView;
            this.progressBar = progressBar;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The two checks are separate ifs, but a view can match only one of the buttons.
        if (v == backBtn){
            onBackPressed();
        }

        if (v == downloadBtn){

            // Storage read and write are requested together, and only a report with both granted
            // reaches the dialog; onSameThread keeps the listener on the calling thread.
            Dexter.withActivity(ActivityBillViewToPdf.this)
                    .withPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).withListener(new MultiplePermissionsListener() {
                @Override public void onPermissionsChecked(MultiplePermissionsReport report) {

                    if (report.areAllPermissionsGranted()){
                        // The network check runs only after permissions are granted; without a
                        // connection the user gets a toast and no dialog.
                        if (Connectivity.isConnected(ActivityBillViewToPdf.this)) {

                            final AlertView invoicePdfAlert = new AlertView("Save & Share Notice", "Choose your option", AlertStyle.DIALOG);
                            invoicePdfAlert.addAction(new AlertAction("Save to Phone", AlertActionStyle.POSITIVE, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                    // The print jobs are marked to suppress the NewApi lint
                                    // warning; this version check is what keeps them from running
                                    // below API 21.
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        saveToPhoneJob(webview);
                                    } else {
                                        Toast.makeText(ActivityBillViewToPdf.this, "Sorry your android version is not supported for this feature", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }));
                            invoicePdfAlert.addAction(new AlertAction("Share on WhatsApp", AlertActionStyle.POSITIVE, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        shareOnWhatsAppJob(webview);
                                    } else {
                                        Toast.makeText(ActivityBillViewToPdf.this, "Sorry your android version is not supported for this feature", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }));
                            invoicePdfAlert.addAction(new AlertAction("Cancel", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {

                                }
                            }));
                            invoicePdfAlert.show(ActivityBillViewToPdf.this);
                        } else {
                            Toast.makeText(ActivityBillViewToPdf.this, "No Network Found!", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(ActivityBillViewToPdf.this, "Please allow storage permissions", Toast.LENGTH_LONG).show();
                    }
                }
                @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                         PermissionToken token) {
                    // Continues straight to the system permission prompt without showing any
                    // custom rationale first.
                    token.continuePermissionRequest();
                }
            }).onSameThread().check();
        }

    }

    @SuppressLint("NewApi")
    private void saveToPhoneJob(WebView webView) {
        try {
            // The directory and name are resolved here, but writing the file and reporting its
            // path is left to PdfUtil.
            final File directory = Environment.getExternalStoragePublicDirectory(STORAGE_LOCATION_PATH);
            final String newName = savedFileName + ".pdf";
            // Shown before the job starts because the result arrives later through the callback.
            hud.show();

            PdfUtil.createWebPrintJob(ActivityBillViewToPdf.this, webView, directory, newName, new PdfUtil.Callback() {
                @Override
                public void success(String out) {
                    // The out path from the print job is handed to openPdfFile along with the
                    // title and question it should show.
                    hud.dismiss();
                    //Open Generated PDF Invoice
                    PdfUtil.openPdfFile(ActivityBillViewToPdf.this, "Successfully Saved", "Do you want to open the file?", out);
                }
                @Override
                public void failure() {
                    // A failed job only removes the HUD and shows no message.
                    hud.dismiss();
                }
            });


        } catch (Exception fileNotFoundException) {
            Toast.makeText(ActivityBillViewToPdf.this, "Something Wrong Happened, Please try again", Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("NewApi")
    private void shareOnWhatsAppJob(WebView webView) {
        try {
            final File directory = Environment.getExternalStoragePublicDirectory(STORAGE_LOCATION_PATH);
            final String newName = savedFileName + ".pdf";
            hud.show();
            // Uses the same directory and name as saveToPhoneJob, so a share after a save on this
            // screen targets the same file name.
            PdfUtil.createWebPrintJob(ActivityBillViewToPdf.this, webView, directory, newName, new PdfUtil.Callback() {
                @Override
                public void success(String out) {
                    hud.dismiss();
                    // Shares the file at the path the print job reported.
                    PdfUtil.whatsAppShare(ActivityBillViewToPdf.this, out);
                }

                @Override
                public void failure() {
                    hud.dismiss();
                }
            });


        } catch (Exception fileNotFoundException) {
            // Catches only exceptions thrown while the job is being set up; later failures arrive
            // through failure().
            Toast.makeText(ActivityBillViewToPdf.this, "Something Wrong Happened, Please try again", Toast.LENGTH_LONG).show();
        }

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
