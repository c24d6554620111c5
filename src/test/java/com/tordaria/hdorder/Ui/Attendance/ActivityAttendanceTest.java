/*
 * Robolectric tests walk the attendance screen through a working day against the test backend,
 * whose stored data they read and edit through Backend.data(). today() finds the logged-in user's
 * record for the current date. open() builds the screen, keeps its time label and three buttons,
 * and waits until the label is filled. step() taps a button and confirms with Yes. One test clears
 * today's record, runs check-in, lunch out, lunch in and check-out, and then reads the day back
 * from the report; the other starts from a stored partial day and checks that a second check-out
 * is refused.
 */
package com.tordaria.hdorder.Ui.Attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.tordaria.hdorder.Host;
import com.tordaria.hdorder.R;
import com.tordaria.hdorder.Ui.Attendance.pojo.GetSetAttendanceReport;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ActivityAttendanceTest {
    ActivityAttendance screen;
    /**
     * These fields are filled by open(), and the tests read text and visibility through them
     * instead of looking the views up again.
     */
    TextView inTime, checkIn, lunch, checkOut;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        Host.login("ravi", "ravi123");
    }

    private static JSONObject today() throws Exception {
        JSONArray days = Backend.data().getJSONArray("attendance");
        for (int i = 0; i < days.length(); i++) {
            JSONObject a = days.getJSONObject(i);
            if (a.getString("unm").equals("ravi") && a.getString("date").equals(LocalDate.now().toString())) return a;
        }
        // Returns null when the user has no record for today yet.
        return null;
    }

    private void open() {
        screen = Robolectric.buildActivity(ActivityAttendance.class).setup().get();
        inTime = screen.findViewById(R.id.inTime);
        checkIn = screen.findViewById(R.id.checkInBtn);
        lunch = screen.findViewById(R.id.lunchBtn);
        checkOut = screen.findViewById(R.id.checkOutBtn);
        // The time label stays empty until the screen's first request answers, so a non-empty
        // label marks the end of loading.
        Host.until(() -> !inTime.getText().toString().isEmpty());
    }

    private static void step(TextView button) {
        button.performClick();
        Host.tap("Yes");
    }

    @Test
    public void checksInGoesToLunchAndBackChecksOutAndTheReportShowsTheDay() throws Exception {
        // The stored data is edited while holding the Backend class lock, so the edit cannot
        // interleave with other code that takes the same lock.
        synchronized (Backend.class) {
            JSONArray days = Backend.data().getJSONArray("attendance");
            // Walking backwards keeps the indexes of entries not yet visited fixed as others are
            // removed. The == test relies on both calls returning the same stored objects, so it
            // drops only the record that today() finds.
            for (int i = days.length() - 1; i >= 0; i--) if (days.getJSONObject(i) == today()) days.remove(i);
        }
        open();
        // With today's record gone, the screen shows a dash and offers only Check In.
        assertEquals("Check In: -", inTime.getText().toString());
        assertTrue(checkIn.isShown());
        assertFalse(lunch.isShown() || checkOut.isShown());

        step(checkIn);
        // Each step waits for the screen's next state, because the button's request answers
        // asynchronously.
        Host.until(lunch::isShown);
        assertFalse(checkIn.isShown());
        assertEquals("Lunch Out", lunch.getText().toString());
        step(lunch);
        Host.until(() -> lunch.getText().toString().equals("Lunch In"));
        // The same button serves for lunch in: this second tap records it and hides the button,
        // which leaves Check Out.
        step(lunch);
        Host.until(() -> !lunch.isShown());
        assertTrue(checkOut.isShown());
        step(checkOut);
        Host.until(() -> !checkOut.isShown());

        JSONObject row = today();
        // Each of the four times must be stored as two-digit hours and minutes; the key is the
        // assertion message, so a failure names the field.
        for (String k : new String[]{"intime", "lout", "lin", "outtime"}) assertTrue(k, row.getString(k).matches("\\d\\d:\\d\\d"));
        assertEquals("Check In: " + row.getString("intime"), inTime.getText().toString());
        assertEquals("Check Out: " + row.getString("outtime"), ((TextView) screen.findViewById(R.id.outTime)).getText().toString());

        ActivityAttendanceReport report = Robolectric.buildActivity(ActivityAttendanceReport.class).setup().get();
        Host.until(() -> report.recyclerProject.getVisibility() == View.VISIBLE);
        // Today is the last day of the report's default range, so its row comes last.
        GetSetAttendanceReport last = report.itemList.get(report.itemList.size() - 1);
        // The report writes dates as day-month-year, so today's date is formatted the same way for
        // the comparison.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), last.getDate());
        assertEquals(row.getString("intime"), last.getIntime());
        assertEquals(row.getString("outtime"), last.getOuttime());
    }

    @Test
    public void showsTheDaySoFarAndTheServersRefusal() throws Exception {
        open();
        // The stored data already holds a 09:55 check-in for today, so the screen offers lunch and
        // check-out but not check-in.
        assertEquals("Check In: 09:55", inTime.getText().toString());
        assertFalse(checkIn.isShown());
        assertTrue(lunch.isShown() && checkOut.isShown());

        // Posting straight to the check-out endpoint records a check-out outside the screen, which
        // makes the screen's own tap the second one.
        Host.post("https://orders.example/app/att_outs.php", "unm", "ravi");
        String out = today().getString("outtime");
        step(checkOut);
        Host.until(() -> Host.shows("You have already checked out today"));
        // The refusal leaves the stored out-time unchanged.
        assertEquals(out, today().getString("outtime"));
    }
}
