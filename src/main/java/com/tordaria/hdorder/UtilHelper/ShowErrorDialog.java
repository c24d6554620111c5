package com.tordaria.hdorder.UtilHelper;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * A plain error dialog with an OK button that closes it.
 */
public class ShowErrorDialog {

    /**
     * The message may be null (for example a Volley error without one); the dialog then shows
     * only the title.
     */
    public static void showError(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton("OK", null);
        if (message != null) {
            builder.setMessage(message);
        }
        builder.show();
    }
}
