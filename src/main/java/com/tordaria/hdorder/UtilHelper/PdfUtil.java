package com.tordaria.hdorder.UtilHelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;

/**
 * Saves what a WebView shows as a PDF file through Android's print API, and opens or shares
 * such a file.
 */
public class PdfUtil {

    /**
     * Told once how a print job ended: success with the file's absolute path, or failure.
     */
    public interface Callback {
        void success(String path);

        void failure();
    }

    /**
     * Lays out the WebView's page as A4 and writes every page to directory/fileName, replacing a
     * file of that name. The callback runs once; any error (no print adapter, no file, a failed
     * layout or write) ends in failure(), never in an exception.
     */
    public static void createWebPrintJob(Activity activity, WebView webView, File directory, String fileName, final Callback callback) {
        final PrintDocumentAdapter adapter;
        final ParcelFileDescriptor descriptor;
        final File file = new File(directory, fileName);
        try {
            adapter = webView.createPrintDocumentAdapter(fileName);
            if (adapter == null) {
                callback.failure();
                return;
            }
            if (!directory.exists() && !directory.mkdirs()) {
                callback.failure();
                return;
            }
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (Exception e) {
            callback.failure();
            return;
        }

        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();

        final PrintDocumentAdapter.WriteResultCallback writeCallback = new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
                if (finish(adapter, descriptor)) {
                    callback.success(file.getAbsolutePath());
                } else {
                    callback.failure();
                }
            }

            @Override
            public void onWriteFailed(CharSequence error) {
                finish(adapter, descriptor);
                callback.failure();
            }

            @Override
            public void onWriteCancelled() {
                finish(adapter, descriptor);
                callback.failure();
            }
        };

        PrintDocumentAdapter.LayoutResultCallback layoutCallback = new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                try {
                    adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(), writeCallback);
                } catch (Exception e) {
                    finish(adapter, descriptor);
                    callback.failure();
                }
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                finish(adapter, descriptor);
                callback.failure();
            }

            @Override
            public void onLayoutCancelled() {
                finish(adapter, descriptor);
                callback.failure();
            }
        };

        try {
            adapter.onStart();
            adapter.onLayout(null, attributes, new CancellationSignal(), layoutCallback, new Bundle());
        } catch (Exception e) {
            finish(adapter, descriptor);
            callback.failure();
        }
    }

    /**
     * Asks (title, message) whether to open the PDF at path, and opens it in a PDF viewer on Yes.
     */
    public static void openPdfFile(final Activity activity, String title, String message, final String path) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(fileUri(path), "application/pdf");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        start(activity, intent, "No app found to open PDF files");
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Sends the PDF at path to WhatsApp.
     */
    public static void whatsAppShare(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_STREAM, fileUri(path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, intent, "WhatsApp is not installed");
    }

    private static boolean finish(PrintDocumentAdapter adapter, ParcelFileDescriptor descriptor) {
        boolean closed = true;
        try {
            descriptor.close();
        } catch (IOException e) {
            closed = false;
        }
        try {
            adapter.onFinish();
        } catch (Exception ignored) {
            // The file is already complete or already failed; finishing the adapter changes neither.
        }
        return closed;
    }

    /**
     * There is no FileProvider in the app, so the file is shared as a file:// Uri. Apps that
     * target Android 7 or later may not pass such a Uri out unless the VM policy allows it, so the
     * default (empty) policy is set first.
     */
    private static Uri fileUri(String path) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        return Uri.fromFile(new File(path));
    }

    private static void start(Activity activity, Intent intent, String notFound) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, notFound, Toast.LENGTH_LONG).show();
        }
    }
}
