package com.tordaria.hdorder.UtilHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class HelperFunctions {

    /**
     * A date picker's year, zero-based month and day as dd-MMM-yyyy (e.g. 07-Apr-2024), with the
     * month name in the device locale like the fields' default dates.
     */
    public static String formatDate(int year, int month0, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month0, day);
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(calendar.getTime());
    }
}
