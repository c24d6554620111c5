// Part of the backend stand-in used in place of the real server: attendance, tasks, visits, locations, rate chart, target page.
package backend;

import static backend.Store.*;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Section 6 of ENDPOINTS.md. */
final class Other {
    private Other() {
    }

    /** Office hours and penalties of the attendance report. */
    static final LocalTime IN = LocalTime.of(10, 0), OUT = LocalTime.of(18, 0);
    static final int GRACE = 15, LATE = 30;
    static final String PENALTY_1 = "50", PENALTY_2 = "100";

    /**
     * /app/m_att_liat.php: the user's days from fdt to tdt. In after 10:15 costs 50, after 10:30
     * costs 100 (out before 17:45 / 17:30 likewise). ex_in / ex_out = minutes late in / early out
     * in all; pen_in, pen_out = days with the 50 penalty; pen_in1, pen_out1 = days with the 100
     * penalty; absent = Monday-to-Saturday days up to today with no record.
     */
    static Object attendanceList(Req r) {
        JSONObject u = user(r, "unm");
        LocalDate from = date(r.need("fdt", "Please select from date")), to = date(r.need("tdt", "Please select to date"));
        if (from.isAfter(to)) throw new Fail("From date is after to date");
        List<JSONObject> days = new ArrayList<>();
        for (JSONObject a : list("attendance")) {
            if (a.optString("unm").equals(u.optString("username")) && within(a.optString("date"), from, to)) days.add(a);
        }
        if (days.isEmpty()) throw new Fail("No attendance found");
        days.sort(Comparator.comparing((JSONObject a) -> a.optString("date")));
        long exIn = 0, exOut = 0;
        int penIn = 0, penIn1 = 0, penOut = 0, penOut1 = 0;
        JSONArray rows = new JSONArray();
        for (JSONObject a : days) {
            String inText = a.optString("intime"), outText = a.optString("outtime");
            long late = inText.isEmpty() ? 0 : Math.max(0, ChronoUnit.MINUTES.between(IN, LocalTime.parse(inText)));
            long early = outText.isEmpty() ? 0 : Math.max(0, ChronoUnit.MINUTES.between(LocalTime.parse(outText), OUT));
            String inPenalty = penalty(late), outPenalty = penalty(early);
            exIn += late;
            exOut += early;
            if (inPenalty.equals(PENALTY_1)) penIn++;
            if (inPenalty.equals(PENALTY_2)) penIn1++;
            if (outPenalty.equals(PENALTY_1)) penOut++;
            if (outPenalty.equals(PENALTY_2)) penOut1++;
            rows.put(obj("date", show(a.optString("date")), "intime", inText, "outtime", outText, "intmp", inPenalty, "outmp", outPenalty));
        }
        int absent = 0;
        LocalDate last = to.isAfter(LocalDate.now()) ? LocalDate.now() : to;
        for (LocalDate d = from; !d.isAfter(last); d = d.plusDays(1)) {
            if (d.getDayOfWeek() == DayOfWeek.SUNDAY) continue;
            boolean present = false;
            for (JSONObject a : days) present |= a.optString("date").equals(d.toString());
            if (!present) absent++;
        }
        JSONObject o = obj("error", false, "absent", String.valueOf(absent), "ex_in", String.valueOf(exIn),
                "pen_in", String.valueOf(penIn), "pen_in1", String.valueOf(penIn1), "ex_out", String.valueOf(exOut),
                "pen_out", String.valueOf(penOut), "pen_out1", String.valueOf(penOut1));
        return set(o, "recv_details", rows);
    }

    private static String penalty(long minutes) {
        return minutes > LATE ? PENALTY_2 : minutes > GRACE ? PENALTY_1 : "0";
    }

    /** /app/tssk_list.php: the user's customer visits (every one for an admin); stat 0 open, 1 done. */
    static Object taskList(Req r) {
        JSONObject u = user(r, "unm");
        JSONArray rows = new JSONArray();
        for (JSONObject t : list("tasks")) {
            if (!sees(u, t.optString("unm"))) continue;
            JSONObject c = find("customers", "sl", t.optString("custsl"));
            rows.put(obj("custsl", t.optString("custsl"), "sl", t.optString("sl"), "custnm", c.optString("nm"),
                    "lat", c.optString("lat"), "lng", c.optString("lng"), "stat", t.optString("stat")));
        }
        if (rows.length() == 0) throw new Fail("No task found");
        return set(ok(), "Task", rows);
    }

    /** The user's attendance row of today, or null. */
    private static JSONObject todayRow(JSONObject u) {
        for (JSONObject a : list("attendance")) {
            if (a.optString("unm").equals(u.optString("username")) && a.optString("date").equals(today())) return a;
        }
        return null;
    }

    private static String now() {
        return LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    /** /app/att_in.php: today's in, lunch out (lout), lunch in (lin) and out times, "" where not yet. */
    static Object attendanceToday(Req r) {
        JSONObject a = todayRow(user(r, "unm"));
        if (a == null) a = new JSONObject();
        return obj("error", false, "intime", a.optString("intime"), "lout", a.optString("lout"),
                "lin", a.optString("lin"), "outtime", a.optString("outtime"));
    }

    /** /app/att_ins.php: checks the user in now, once a day. */
    static Object checkIn(Req r) {
        JSONObject u = user(r, "unm");
        if (todayRow(u) != null) throw new Fail("You have already checked in today");
        String t = now();
        add("attendance", obj("unm", u.optString("username"), "date", today(), "intime", t, "outtime", "", "lout", "", "lin", ""));
        return obj("error", false, "message", "Checked in at " + t);
    }

    /** The checked-in, not yet checked-out row of today. */
    private static JSONObject openRow(JSONObject u) {
        JSONObject a = todayRow(u);
        if (a == null) throw new Fail("Please check in first");
        if (!a.optString("outtime").isEmpty()) throw new Fail("You have already checked out today");
        return a;
    }

    /** /app/l_in_out.php: the first call of the day records lunch out, the second lunch in. */
    static Object lunchInOut(Req r) {
        JSONObject a = openRow(user(r, "unm"));
        String t = now();
        if (a.optString("lout").isEmpty()) {
            set(a, "lout", t);
            return obj("error", false, "message", "Lunch out at " + t);
        }
        if (!a.optString("lin").isEmpty()) throw new Fail("Lunch is already over for today");
        set(a, "lin", t);
        return obj("error", false, "message", "Lunch in at " + t);
    }

    /** /app/att_outs.php: checks the user out now. */
    static Object checkOut(Req r) {
        JSONObject a = openRow(user(r, "unm"));
        String t = now();
        set(a, "outtime", t);
        return obj("error", false, "message", "Checked out at " + t);
    }

    /** /app/update_task.php: marks the user's open task sl done. */
    static Object updateTask(Req r) {
        JSONObject u = user(r, "unm");
        JSONObject t = get("tasks", r.need("sl", "Missing task"), "task");
        if (!sees(u, t.optString("unm"))) throw new Fail("This task is not assigned to you");
        if (t.optString("stat").equals("1")) throw new Fail("This task is already done");
        set(t, "stat", "1");
        return obj("error", false, "message", "Task done");
    }

    /** /app/customer_list.php: the customers the user may visit (every one for an admin). */
    static Object visitCustomerList(Req r) {
        JSONObject u = user(r, "unm");
        JSONArray rows = new JSONArray();
        for (JSONObject c : list("customers")) {
            if (sees(u, c.optString("sale_per"))) rows.put(obj("name", c.optString("nm"), "sl", c.optString("sl")));
        }
        return set(ok(), "Customer_List", rows);
    }

    /** /app/visit.php: records the user's visit to his customer cid today, with a remark (rmk). */
    static Object visit(Req r) {
        JSONObject u = user(r, "unm");
        JSONObject c = ownCustomer(u, r.need("cid", "Please select customer"));
        if (db.optJSONArray("visits") == null) set(db, "visits", new JSONArray());
        add("visits", obj("sl", next(list("visits"), "sl"), "unm", u.optString("username"), "cid", c.optString("sl"),
                "dt", today(), "time", now(), "rmk", r.get("rmk")));
        return obj("error", false, "message", "Visit submitted");
    }

    /** /app/branch.php: every branch. */
    static Object branchList(Req r) {
        user(r, "unm");
        return set(ok(), "Branch_List", rows(list("branches"), "bnm", "sl"));
    }

    /** Stores lat and lng (decimal degrees) on o. */
    private static JSONObject locate(Req r, JSONObject o) {
        double lat = amount(r.need("lat", "Location not found"), "latitude"), lng = amount(r.need("lng", "Location not found"), "longitude");
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new Fail("Invalid location: " + lat + ", " + lng);
        set(o, "lat", r.get("lat"));
        set(o, "lng", r.get("lng"));
        return obj("error", false, "message", "Location updated");
    }

    /** /app/branchs.php: the branch bcd is where the user stands (lat, lng). */
    static Object branchLocation(Req r) {
        user(r, "unm");
        return locate(r, get("branches", r.need("bcd", "Please select branch"), "branch"));
    }

    /** /app/customer_update.php: the user's customer cid is where the user stands (lat, lng). */
    static Object customerLocation(Req r) {
        JSONObject u = user(r, "unm");
        return locate(r, ownCustomer(u, r.need("cid", "Please select customer")));
    }

    /** /app/rate_chart.php: the price lists; typ = brand sl, typ_nm = brand name. */
    static Object rateChart(Req r) {
        user(r, "unm");
        JSONArray rows = new JSONArray();
        for (JSONObject x : list("rates")) {
            rows.put(obj("sl", x.optString("sl"), "title", x.optString("title"), "path", x.optString("path"),
                    "typ", x.optString("typ"), "typ_nm", brandName(x.optString("typ"))));
        }
        if (rows.length() == 0) throw new Fail("No rate chart found");
        return set(ok(), "rate_details", rows);
    }

    /**
     * /app/target.php?fdt&tdt&unm (WebView): the user's bills from fdt to tdt against his target,
     * which is his monthly target times the number of months the range touches.
     */
    static Object targetPage(Req r) {
        JSONObject u;
        LocalDate from, to;
        try {
            u = user(r, "unm");
            from = date(r.get("fdt"));
            to = date(r.get("tdt"));
        } catch (Fail f) {
            return html("Target", "<h2>Target</h2><p>" + esc(f.getMessage()) + "</p>");
        }
        String unm = u.optString("username");
        long months = from.isAfter(to) ? 0 : ChronoUnit.MONTHS.between(from.withDayOfMonth(1), to.withDayOfMonth(1)) + 1;
        double target = dbl(u.optString("target")) * months, achieved = 0;
        List<JSONObject> bills = new ArrayList<>();
        for (JSONObject b : list("bills")) {
            if (b.optString("sale_per").equals(unm) && within(b.optString("dt"), from, to)) bills.add(b);
        }
        bills.sort(Comparator.comparing((JSONObject b) -> b.optString("dt")).thenComparing(b -> b.optString("blno")));
        StringBuilder rows = new StringBuilder();
        for (JSONObject b : bills) {
            double net = billNet(b);
            achieved += net;
            rows.append("<tr><td>").append(show(b.optString("dt"))).append("</td><td>").append(esc(b.optString("blno")))
                    .append("</td><td>").append(esc(custName(b.optString("cid")))).append("</td><td>")
                    .append(esc(brandName(b.optString("brand")))).append("</td><td class=n>").append(money(net)).append("</td></tr>");
        }
        String percent = target > 0 ? String.format(java.util.Locale.ROOT, "%.1f%%", achieved * 100 / target) : "-";
        StringBuilder s = new StringBuilder();
        s.append("<h2>Target</h2><p><b>").append(esc(u.optString("name"))).append("</b> (").append(esc(unm)).append(")<br>")
                .append(from.format(SHOW)).append(" to ").append(to.format(SHOW)).append("</p>");
        s.append("<table><tr><th>Target</th><th>Achieved</th><th>Achieved %</th><th>Balance</th></tr><tr><td class=n>")
                .append(money(target)).append("</td><td class=n>").append(money(achieved)).append("</td><td class=n>").append(percent)
                .append("</td><td class=n>").append(money(Math.max(0, target - achieved))).append("</td></tr></table>");
        s.append("<h3>Sales (").append(bills.size()).append(" bills)</h3>");
        if (bills.isEmpty()) s.append("<p>No sales in this period.</p>");
        else s.append("<table><tr><th>Date</th><th>Bill No</th><th>Customer</th><th>Brand</th><th class=n>Amount</th></tr>")
                .append(rows).append("<tr><th colspan=4>Total</th><th class=n>").append(money(achieved)).append("</th></tr></table>");
        return html("Target", s.toString());
    }
}
