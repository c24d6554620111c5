// Stand-in for the AlertView library (com.irozon.alertview), which no registry here serves; only the members the app calls.
package com.irozon.alertview;

/**
 * How the alert is presented. The stand-in shows every style as a dialog.
 */
public enum AlertStyle {
    DIALOG,
    BOTTOM_SHEET,
    IOS
}
