// Part of the backend stand-in used in place of the real server: the in-memory data and shared helpers.
package backend;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data (loaded from seed.json into one JSONObject of named arrays) and the helpers every
 * handler shares: lookups, params, JSON answers, dates, money, paging and the bill arithmetic.
 * Handlers run one at a time (the server holds the Backend class lock), so nothing here locks.
 */
final class Store {
    static final String SEED = "stubs/backend/seed.json";
    static final int PAGE_SIZE = 10;
    static final DateTimeFormatter SHOW = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    static JSONObject db;

    private Store() {
    }

    // ---- loading ----

    static void load() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
            JSONObject seed = new JSONObject(text);
            resolveDates(seed);
            db = seed;
        } catch (Exception e) {
            throw new IllegalStateException("cannot load " + Paths.get(SEED).toAbsolutePath() + ": " + e, e);
        }
    }

    /** Replaces the seed's relative dates (today, today-N, this-month-N) by yyyy-MM-dd. */
    private static void resolveDates(Object node) throws JSONException {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = o.get(k);
                if (v instanceof String) o.put(k, relativeDate((String) v));
                else resolveDates(v);
            }
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) resolveDates(a.get(i));
        }
    }

    private static String relativeDate(String s) {
        LocalDate today = LocalDate.now();
        if (s.equals("today")) return today.toString();
        if (s.matches("today-\\d+")) return today.minusDays(Long.parseLong(s.substring(6))).toString();
        if (s.matches("this-month-\\d+")) {
            LocalDate d = today.withDayOfMonth(1).plusDays(Long.parseLong(s.substring(11)) - 1);
            return (d.isAfter(today) ? today : d).toString();
        }
        return s;
    }

    // ---- the collections ----

    static List<JSONObject> list(String name) {
        return list(db, name);
    }

    /** The objects of array {@code name} inside {@code o} (the live objects, not copies). */
    static List<JSONObject> list(JSONObject o, String name) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = o.optJSONArray(name);
        if (a != null) for (int i = 0; i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    static JSONObject find(String name, String key, String value) {
        for (JSONObject o : list(name)) if (o.optString(key).equals(value)) return o;
        return null;
    }

    /** The row of {@code name} whose sl is {@code sl}, or an error naming {@code what}. */
    static JSONObject get(String name, String sl, String what) {
        JSONObject o = sl.isEmpty() ? null : find(name, "sl", sl);
        if (o == null) throw new Fail("Unknown " + what + ": " + sl);
        return o;
    }

    static void add(String name, JSONObject row) {
        db.optJSONArray(name).put(row);
    }

    static void remove(String name, JSONObject row) {
        JSONArray a = db.optJSONArray(name);
        for (int i = 0; i < a.length(); i++) {
            if (a.opt(i) == row) {
                a.remove(i);
                return;
            }
        }
    }

    /** One more than the highest whole number in {@code key} over {@code rows}. */
    static String next(List<JSONObject> rows, String key) {
        int max = 0;
        for (JSONObject o : rows) {
            String digits = o.optString(key).replaceAll("\\D", "");
            if (!digits.isEmpty()) max = Math.max(max, Integer.parseInt(digits));
        }
        return String.valueOf(max + 1);
    }

    /** One more than the highest line sl over every document of {@code name}. */
    static String nextLine(String name) {
        List<JSONObject> lines = new ArrayList<>();
        for (JSONObject doc : list(name)) lines.addAll(list(doc, "lines"));
        return next(lines, "sl");
    }

    // ---- users ----

    static JSONObject user(Req r, String param) {
        String unm = r.get(param);
        JSONObject u = unm.isEmpty() ? null : find("users", "username", unm);
        if (u == null) throw new Fail("Unknown user: " + unm);
        return u;
    }

    static boolean admin(JSONObject user) {
        return "-1".equals(user.optString("userlevel"));
    }

    /** Whether {@code user} may see a row owned by salesperson {@code owner}. */
    static boolean sees(JSONObject user, String owner) {
        return admin(user) || user.optString("username").equals(owner);
    }

    /** A customer the user may work with: an admin any, a salesperson only his own. */
    static JSONObject ownCustomer(JSONObject user, String cid) {
        JSONObject c = get("customers", cid, "customer");
        if (!sees(user, c.optString("sale_per"))) throw new Fail("This customer is not assigned to you");
        return c;
    }

    // ---- names ----

    static String name(String coll, String sl, String field) {
        JSONObject o = find(coll, "sl", sl);
        return o == null ? "" : o.optString(field);
    }

    static String brandName(String sl) { return name("brands", sl, "cnm"); }
    static String catName(String sl) { return name("categories", sl, "nm"); }
    static String modelName(String sl) { return name("models", sl, "pnm"); }
    static String custName(String sl) { return name("customers", sl, "nm"); }
    static String branchName(String sl) { return name("branches", sl, "bnm"); }
    static String godownName(String sl) { return name("godowns", sl, "gnm"); }

    // ---- JSON answers ----

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) set(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    static JSONObject set(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject ok() {
        return obj("error", false);
    }

    /** A copy of {@code src} with just {@code keys}, every value a string ("" when absent). */
    static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) set(o, k, src.optString(k, ""));
        return o;
    }

    static JSONArray rows(List<JSONObject> rows, String... keys) {
        JSONArray a = new JSONArray();
        for (JSONObject o : rows) a.put(keys.length == 0 ? o : pick(o, keys));
        return a;
    }

    /** Whether a filter param matches: "" matches everything. */
    static boolean match(String filter, String value) {
        return filter.isEmpty() || filter.equals(value);
    }

    /**
     * Puts page {@code pgno} of {@code all} under {@code key} and the page count under "page";
     * returns that page's rows. Nothing at all, or a page past the last, is an error.
     */
    static List<JSONObject> page(Req r, List<JSONObject> all, JSONObject out, String key) {
        int pg = r.pgno();
        if (all.isEmpty()) throw new Fail("No data found");
        int pages = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        if (pg > pages) throw new Fail("No more data");
        List<JSONObject> sub = all.subList((pg - 1) * PAGE_SIZE, Math.min(all.size(), pg * PAGE_SIZE));
        set(out, "page", String.valueOf(pages));
        set(out, key, rows(sub));
        return sub;
    }

    // ---- dates ----

    private static final String[] MONTHS = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};

    /** Parses d-M-yyyy, dd-MM-yyyy, d-MMM-yyyy (English month names) and yyyy-MM-dd. */
    static LocalDate date(String text) {
        String[] p = text.trim().split("[-/ ]+");
        try {
            if (p.length == 3) {
                if (p[0].length() == 4) return LocalDate.of(Integer.parseInt(p[0]), month(p[1]), Integer.parseInt(p[2]));
                return LocalDate.of(Integer.parseInt(p[2]), month(p[1]), Integer.parseInt(p[0]));
            }
        } catch (NumberFormatException | DateTimeException e) {
            // falls through
        }
        throw new Fail("Invalid date: " + text);
    }

    private static int month(String m) {
        if (m.matches("\\d{1,2}")) return Integer.parseInt(m);
        String low = m.toLowerCase(Locale.ROOT);
        for (int i = 0; i < 12; i++) if (low.length() >= 3 && low.startsWith(MONTHS[i])) return i + 1;
        throw new NumberFormatException(m);
    }

    /** An optional date param: null when "". */
    static LocalDate optDate(String text) {
        return text.isEmpty() ? null : date(text);
    }

    /** Whether the stored yyyy-MM-dd date lies in [from, to]; a null bound is open. */
    static boolean within(String iso, LocalDate from, LocalDate to) {
        LocalDate d = LocalDate.parse(iso);
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    static String show(String iso) {
        return LocalDate.parse(iso).format(SHOW);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    // ---- numbers ----

    static double dbl(String s) {
        if (s == null || s.trim().isEmpty()) return 0;
        return Double.parseDouble(s.trim());
    }

    /** A number param; {@code what} names it in the error. */
    static double amount(String s, String what) {
        try {
            double d = Double.parseDouble(s.trim());
            if (!Double.isNaN(d) && !Double.isInfinite(d)) return d;
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new Fail("Invalid " + what + ": " + s);
    }

    /** A whole number of at least 1. */
    static int count(String s, String what) {
        try {
            int n = Integer.parseInt(s.trim());
            if (n >= 1) return n;
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new Fail("Invalid " + what + ": " + s);
    }

    static double round2(double d) {
        return Math.round(d * 100.0) / 100.0;
    }

    static String money(double d) {
        if (Math.abs(d) < 0.005) d = 0;
        return String.format(Locale.ROOT, "%.2f", d);
    }

    /** A rate without needless zeros: 9, 2.5, 14. */
    static String plain(double d) {
        return new BigDecimal(String.valueOf(d)).stripTrailingZeros().toPlainString();
    }

    // ---- stock ----

    static int stock(String gd, String psl) {
        for (JSONObject s : list("stock")) {
            if (s.optString("gd").equals(gd) && s.optString("psl").equals(psl)) return Integer.parseInt(s.optString("qty"));
        }
        return 0;
    }

    static int stockAll(String psl) {
        int n = 0;
        for (JSONObject g : list("godowns")) n += stock(g.optString("sl"), psl);
        return n;
    }

    static void addStock(String gd, String psl, int qty) {
        for (JSONObject s : list("stock")) {
            if (s.optString("gd").equals(gd) && s.optString("psl").equals(psl)) {
                set(s, "qty", String.valueOf(Integer.parseInt(s.optString("qty")) + qty));
                return;
            }
        }
        add("stock", obj("gd", gd, "psl", psl, "qty", String.valueOf(qty)));
    }

    // ---- bills ----

    /** IGST when the customer's GSTIN state differs from the branch's state, else CGST + SGST. */
    static boolean interstate(JSONObject bill) {
        String gstin = name("customers", bill.optString("cid"), "gstin");
        String state = name("branches", bill.optString("bcd"), "state");
        return gstin.length() >= 2 && !gstin.substring(0, 2).equals(state);
    }

    /** One bill line with its amounts, in the keys of bill_dtl.php. */
    static JSONObject lineRow(JSONObject bill, JSONObject line) {
        JSONObject m = find("models", "sl", line.optString("psl"));
        int qty = Integer.parseInt(line.optString("qty"));
        double rate = dbl(line.optString("rate")), dis = dbl(line.optString("dis"));
        double gst = m == null ? 0 : dbl(m.optString("gst"));
        double total = round2(qty * rate), taxable = round2(total - dis);
        boolean igst = interstate(bill);
        double half = round2(taxable * gst / 200), full = round2(taxable * gst / 100);
        double cg = igst ? 0 : half, ig = igst ? full : 0;
        return obj("sl", line.optString("sl"), "pnm", m == null ? "" : m.optString("pnm"),
                "hsn", m == null ? "" : m.optString("hsn"), "serial", line.optString("serial"),
                "qty", String.valueOf(qty), "rate", money(rate), "total", money(total), "dis", money(dis),
                "tax_amm", money(taxable),
                "cgst_rt", plain(igst ? 0 : gst / 2), "cgst_am", money(cg),
                "sgst_rt", plain(igst ? 0 : gst / 2), "sgst_am", money(cg),
                "igst_rt", plain(igst ? gst : 0), "igst_am", money(ig),
                "net_am", money(taxable + 2 * cg + ig));
    }

    static double billNet(JSONObject bill) {
        double net = 0;
        for (JSONObject l : list(bill, "lines")) net += dbl(lineRow(bill, l).optString("net_am"));
        return round2(net);
    }

    static int billPieces(JSONObject bill) {
        int n = 0;
        for (JSONObject l : list(bill, "lines")) n += Integer.parseInt(l.optString("qty"));
        return n;
    }

    /** Receipt lines (amount + discount) against the bill in receipts that are not canceled. */
    static double paid(String blno) {
        double sum = 0;
        for (JSONObject rc : list("receipts")) {
            if (rc.optString("stat").equals("2")) continue;
            for (JSONObject l : list(rc, "lines")) {
                if (l.optString("blno").equals(blno)) sum += dbl(l.optString("amm")) + dbl(l.optString("damm"));
            }
        }
        return round2(sum);
    }

    static double pending(JSONObject bill) {
        return round2(billNet(bill) - paid(bill.optString("blno")));
    }

    /** What the customer still owes on his bills of branch {@code bcd} ("" = every branch). */
    static double customerDue(String cid, String bcd) {
        double due = 0;
        for (JSONObject b : list("bills")) {
            if (b.optString("cid").equals(cid) && match(bcd, b.optString("bcd"))) due += pending(b);
        }
        return round2(due);
    }

    static String receiptStat(String stat) {
        switch (stat) {
            case "0": return "Pending";
            case "1": return "Approved";
            default: return "Canceled";
        }
    }

    // ---- HTML pages ----

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>"
                + "body{font-family:sans-serif;font-size:13px;margin:12px}"
                + "table{border-collapse:collapse;width:100%;margin:8px 0}"
                + "th,td{border:1px solid #999;padding:4px;text-align:left}td.n,th.n{text-align:right}"
                + "</style></head><body>\n" + body + "\n</body></html>\n";
    }
}
