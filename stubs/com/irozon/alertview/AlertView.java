// Stand-in for the AlertView library (com.irozon.alertview), which no registry here serves; only the members the app calls.
package com.irozon.alertview;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.irozon.alertview.objects.AlertAction;

import java.util.ArrayList;
import java.util.List;

/**
 * An alert on the androidx AlertDialog: the title, the message (left out when empty) and one
 * button per action, showing the action's title. Tapping a button dismisses the alert, then calls
 * the action's listener. The app adds at most three actions; they take the dialog's positive,
 * negative and neutral buttons in the order they were added (callers add the main choice first).
 */
public class AlertView {
    private static final int[] BUTTONS = {
            DialogInterface.BUTTON_POSITIVE,
            DialogInterface.BUTTON_NEGATIVE,
            DialogInterface.BUTTON_NEUTRAL
    };

    private final String title;
    private final String message;
    private final List<AlertAction> actions = new ArrayList<>();

    public AlertView(String title, String message, AlertStyle style) {
        this.title = title;
        this.message = message;
    }

    public void addAction(AlertAction action) {
        actions.add(action);
    }

    public void show(AppCompatActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);
        if (message != null && !message.isEmpty()) {
            builder.setMessage(message);
        }
        AlertDialog dialog = builder.create();
        for (int i = 0; i < actions.size(); i++) {
            final AlertAction action = actions.get(i);
            dialog.setButton(BUTTONS[i], action.getTitle(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    if (action.getAction() != null) {
                        action.getAction().onActionClick(action);
                    }
                }
            });
        }
        dialog.show();
    }
}
