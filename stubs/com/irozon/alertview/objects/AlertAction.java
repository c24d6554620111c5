// Stand-in for the AlertView library (com.irozon.alertview), which no registry here serves; only the members the app calls.
package com.irozon.alertview.objects;

import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.interfaces.AlertActionListener;

/**
 * One button of an AlertView: its title and the listener called on tap; the style is not drawn.
 */
public class AlertAction {
    private final String title;
    private final AlertActionListener action;

    public AlertAction(String title, AlertActionStyle style, AlertActionListener action) {
        this.title = title;
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public AlertActionListener getAction() {
        return action;
    }
}
