/*
 * Shows a web page whose title and address arrive as intent extras, and lets the user turn the
 * rendered page into a PDF that is either saved to phone storage or shared to WhatsApp. onCreate
 * reads the extras, initElements builds the progress HUD, wires the views and starts loading, and
 * onClickElements routes both buttons to onClick. The download button runs a chain: a storage
 * permission check, then a network check, then a three-action dialog whose choices call
 * saveToPhoneJob or shareOnWhatsAppJob. Both jobs share the HUD, the file name and the storage
 * folder, and hand the WebView to PdfUtil, which reports back through success or failure.
 */
package com.tordaria.hdorder.Ui.TargetWebView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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

public class ActivityTargetWebView extends AppCompatActivity implements View.OnClickListener {

    ImageButton backBtn, downloadBtn;
    WebView webview;
    String link, stitle;
    TextView title;
    ProgressBar progressBar;
    private KProgressHUD hud;

    /**
     * Built once when the activity instance is constructed, from the clock in milliseconds, so
     * every save and share made from the same screen uses one name; for example a value of
     * output_1700 becomes output_1700.pdf in both jobs.
     */
    String savedFileName = "output_" + System.currentTimeMillis();
    /**
     * Passed as the directory type to Environment.getExternalStoragePublicDirectory, which
     * resolves it under the shared external storage root; both jobs write there.
     */
    final String STORAGE_LOCATION_PATH = "/HDOrder/pdf/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target_web_view);

        // A missing extras bundle throws here and is only logged, leaving stitle and link null for
        // initElements.
        try {
            stitle = getIntent().getExtras().getString("title");
            link = getIntent().getExtras().getString("link");
        } catch (Exception e) {
            e.printStackTrace();
        }

        initElements();
        onClickElements();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initElements() {
        // Created once and reused by both jobs; it is not cancellable, so the user cannot dismiss
        // it while a print job runs, and it dims the screen behind it by half.
        this.hud = KProgressHUD.create(this)
                .setLabel("Please Wait")
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        backBtn = findViewById(R.id.backBtn);
        downloadBtn = findViewById(R.id.downloadBtn);
        webview = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar);
        title = findViewById(R.id.title);

        title.setText(stitle);

        // The client hides the page and shows the progress bar while each page loads, including
        // pages reached by tapping links.
        webview.setWebViewClient(new MyWebViewClient(webview, progressBar));

        // JavaScript is enabled, and the page is laid out at its wide viewport width and zoomed
        // out to fit the screen, with pinch and on-screen zoom controls.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        // Loading starts only after the client is set, so the first page also triggers the
        // progress callbacks.
        webview.loadUrl(link);
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, but a view matches at most one button.
        if (v == backBtn) {
            onBackPressed();
        }
        if (v == downloadBtn) {
            // Dexter asks for both storage permissions; onSameThread delivers the result on the
            // calling UI thread, which the toasts and dialog below need.
            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    // If either permission is denied only a toast is shown; the network check and
                    // dialog run only when both are granted.
                    if (report.areAllPermissionsGranted()) {
                        if (Connectivity.isConnected(ActivityTargetWebView.this)) {
                            AlertView alert = new AlertView("Save & Share Notice", "Choose your option", AlertStyle.DIALOG);
                            alert.addAction(new AlertAction("Save to Phone", AlertActionStyle.POSITIVE, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                    // PDF creation is gated to API 21 and up here, which is why
                                    // the job methods carry the NewApi suppression.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        saveToPhoneJob(webview);
                                    } else {
                                        Toast.makeText(ActivityTargetWebView.this, "Sorry your android version is not supported for this feature", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }));
                            alert.addAction(new AlertAction("Share on WhatsApp", AlertActionStyle.POSITIVE, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        shareOnWhatsAppJob(webview);
                                    } else {
                                        Toast.makeText(ActivityTargetWebView.this, "Sorry your android version is not supported for this feature", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }));
                            alert.addAction(new AlertAction("Cancel", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                @Override
                                public void onActionClick(AlertAction action) {
                                }
                            }));
                            alert.show(ActivityTargetWebView.this);
                        } else {
                            Toast.makeText(ActivityTargetWebView.this, "No Network Found!", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ActivityTargetWebView.this, "Please allow storage permissions", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    // Continuing lets the system permission prompt show again without any
                    // rationale screen first.
                    token.continuePermissionRequest();
                }
            }).onSameThread().check();

        }
    }

    @SuppressLint("NewApi")
    private void saveToPhoneJob(WebView currentWebView) {
        try {
            File currentPath = Environment.getExternalStoragePublicDirectory(STORAGE_LOCATION_PATH);
            String fileName = this.savedFileName + ".pdf";
            // The HUD is not cancellable, so it closes when the print job calls back with success
            // or failure, or when starting the job throws.
            this.hud.show();
            // PdfUtil receives the WebView as currently rendered, the target folder and the name;
            // success passes back the saved path, which is offered for opening in a dialog.
            PdfUtil.createWebPrintJob(this, currentWebView, currentPath, fileName, new PdfUtil.Callback() {
                @Override
                public void success(String path) {
                    hud.dismiss();
                    PdfUtil.openPdfFile(ActivityTargetWebView.this, "Successfully Saved", "Do you want to open the file?", path);
                }

                @Override
                public void failure() {
                    hud.dismiss();
                }
            });
        } catch (Exception e) {
            // If resolving the folder or starting the job throws, the HUD is closed here and the
            // user gets a toast; the failure callback, by contrast, only closes the HUD.
            hud.dismiss();
            Toast.makeText(this, "Something Wrong Happened, Please try again", Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("NewApi")
    private void shareOnWhatsAppJob(WebView currentWebView) {
        try {
            File currentPath = Environment.getExternalStoragePublicDirectory(STORAGE_LOCATION_PATH);
            String fileName = this.savedFileName + ".pdf";
            this.hud.show();
            PdfUtil.createWebPrintJob(this, currentWebView, currentPath, fileName, new PdfUtil.Callback() {
                @Override
                public void success(String path) {
                    hud.dismiss();
                    PdfUtil.whatsAppShare(ActivityTargetWebView.this, path);
                }

                @Override
                public void failure() {
                    hud.dismiss();
                }
            });
        } catch (Exception e) {
            hud.dismiss();
            Toast.makeText(this, "Something Wrong Happened, Please try again", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Keeps its own references to the page view and progress bar so it can swap their visibility
     * around each load.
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
            // Every navigation is loaded in this WebView, and returning true tells WebView the
            // client handled it, so links do not leave for another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The page stays hidden until onPageFinished, so partly loaded content is not shown
            // behind the progress bar.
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

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's view inflation through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
