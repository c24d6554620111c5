// Stand-in for the SearchableSpinner library (com.toptoche.searchablespinnerlibrary), which no registry here serves; only the members the app calls.
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner declared in layout XML. It opens its items in a dialog whose title is set by
 * setTitle; everything else (adapter, selection, listener) is the plain Spinner's.
 */
public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
    }

    public void setTitle(String title) {
        setPrompt(title);
    }
}
