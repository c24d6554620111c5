// Stand-in for the AlertView library (com.irozon.alertview), which no registry here serves; only the members the app calls.
package com.irozon.alertview;

/**
 * The kind of an action's button.
 */
public enum AlertActionStyle {
    DEFAULT,
    POSITIVE,
    NEGATIVE
}
