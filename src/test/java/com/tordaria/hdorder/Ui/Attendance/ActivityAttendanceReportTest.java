/*
 * Robolectric tests cover the attendance report, which lists one row per day of a chosen date
 * range and shows a dialog of totals. setUp starts the backend, logs in, builds the screen and
 * waits until its first load has shown either the list or the no-data view. pick() sets a date
 * field through its picker as a user would. submit() asks for the report and waits for the
 * progress bar to hide, and total() reads one figure from the latest dialog.
 */
package com.tordaria.hdorder.Ui.Attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.Attendance.pojo.GetSetAttendanceReport;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityAttendanceReportTest {
    ActivityAttendanceReport screen;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        Host.login("ravi", "ravi123");
        screen = Robolectric.buildActivity(ActivityAttendanceReport.class).setup().get();
        // The screen loads a report as soon as it starts; waiting here keeps that first load from
        // overlapping a test's own submit.
        Host.until(() -> screen.recyclerProject.getVisibility() == View.VISIBLE || screen.noData.getVisibility() == View.VISIBLE);
    }

    /** Taps the field and sets this date on its picker, as a user does. */
    private void pick(int field, LocalDate d) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero and LocalDate months count from one, so a March date
        // is passed as month 2.
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date-set callback posted to the main looper, so the field holds the new date
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void submit() {
        screen.findViewById(R.id.submitBtn).performClick();
        // The progress bar going GONE marks the end of the request, whether it returned rows or
        // none.
        Host.until(() -> screen.progressBar.getVisibility() == View.GONE);
    }

    private String total(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheDaysOfTheRangeAndTheirTotals() {
        LocalDate today = LocalDate.now();
        // Only the start date is moved, six days back; the end date keeps the value the screen
        // gave it.
        pick(R.id.fdt, today.minusDays(6));
        submit();
        List<String> in = new ArrayList<>();
        // Each day is reduced to its in-time and its getIntmp() value, so the whole list can be
        // compared in one assertion.
        for (GetSetAttendanceReport d : screen.itemList) in.add(d.getIntime() + "/" + d.getIntmp());
        assertEquals(List.of("09:50/0", "10:02/0", "10:45/100", "09:58/0", "10:20/50", "09:55/0"), in);

        screen.findViewById(R.id.statusBtn).performClick();
        // The absent total depends on the weekday five days back: when that day is a Sunday it is
        // not counted, so the expected figure drops from 1 to 0.
        String absent = today.minusDays(5).getDayOfWeek() == DayOfWeek.SUNDAY ? "0" : "1";
        assertEquals(List.of(absent, "67", "1", "1", "60", "1", "1"), List.of(total(R.id.total_absent),
                total(R.id.total_excess_in), total(R.id.total_penalty_in_1), total(R.id.total_penalty_in_2),
                total(R.id.total_excess_out), total(R.id.total_penalty_out_1), total(R.id.total_penalty_out_2)));
    }

    @Test
    public void refusesARangeEndingBeforeItStartsAndShowsNoDataForAnEmptyOne() {
        LocalDate today = LocalDate.now();
        // A start date of tomorrow lies after the end date; the screen rejects it with a toast
        // before making any request, so the progress bar never shows.
        pick(R.id.fdt, today.plusDays(1));
        screen.findViewById(R.id.submitBtn).performClick();
        assertEquals("Invalid Date Range", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.progressBar.getVisibility());

        // The test data has no records in a twenty-day range a year back, so this submit ends on
        // the no-data view.
        pick(R.id.fdt, today.minusYears(1));
        pick(R.id.tdt, today.minusYears(1).plusDays(20));
        submit();
        assertEquals(View.VISIBLE, screen.noData.getVisibility());
    }
}
