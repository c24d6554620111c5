// Stand-in for the CFAlertDialog library (com.crowdfire.cfalertdialog), which no registry here serves; only the members the app calls.
package com.crowdfire.cfalertdialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog builder on the androidx AlertDialog: title, message, cancelable, and buttons whose
 * listeners get the dialog. Buttons take the dialog's positive, negative and neutral buttons in
 * the order they were added. Style, colours and alignment are accepted and not drawn.
 */
public class CFAlertDialog {

    public enum CFAlertStyle {
        BOTTOM_SHEET
    }

    public enum CFAlertActionStyle {
        POSITIVE,
        NEGATIVE
    }

    public enum CFAlertActionAlignment {
        JUSTIFIED
    }

    private CFAlertDialog() {
    }

    public static class Builder {
        private static final int[] BUTTONS = {
                DialogInterface.BUTTON_POSITIVE,
                DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_NEUTRAL
        };

        private final AlertDialog.Builder builder;
        private final List<String> buttonTexts = new ArrayList<>();
        private final List<DialogInterface.OnClickListener> buttonListeners = new ArrayList<>();

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setDialogStyle(CFAlertStyle style) {
            return this;
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder addButton(String buttonText, int textColor, int backgroundColor, CFAlertActionStyle style,
                                 CFAlertActionAlignment alignment, DialogInterface.OnClickListener onClickListener) {
            buttonTexts.add(buttonText);
            buttonListeners.add(onClickListener);
            return this;
        }

        public AlertDialog show() {
            AlertDialog dialog = builder.create();
            for (int i = 0; i < buttonTexts.size(); i++) {
                dialog.setButton(BUTTONS[i], buttonTexts.get(i), buttonListeners.get(i));
            }
            dialog.show();
            return dialog;
        }
    }
}
