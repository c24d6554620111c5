// Stand-in for the AlertView library (com.irozon.alertview), which no registry here serves; only the members the app calls.
package com.irozon.alertview.interfaces;

import com.irozon.alertview.objects.AlertAction;

/**
 * Called with the tapped action after its alert is dismissed.
 */
public interface AlertActionListener {

    void onActionClick(AlertAction action);
}
