// Part of the backend stand-in used in place of the real server: new models, purchase, opening, stock transfer, bill serials.
package backend;

import static backend.Store.*;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Section 5 of ENDPOINTS.md. Purchases and openings ("purchases", "openings") add their lines to
 * the godowns' stock; a received transfer ("transfers": sl, blno, dt, fbcd, tbcd, stat 0 open /
 * 1 received, lines of prsl, betno, qty, remk) moves its quantities; bill serial uploads rewrite
 * the serials of a bill's lines.
 */
final class Purchases {
    private Purchases() {
    }

    /** /app/products.php: adds a model of a brand (cat) and category (scat); answers its new sl. */
    static Object products(Req r) {
        user(r, "unm");
        String brand = get("brands", r.need("cat", "Please select brand"), "brand").optString("sl");
        JSONObject c = get("categories", r.need("scat", "Please select category"), "category");
        if (!c.optString("cat").equals(brand)) throw new Fail("Category " + c.optString("nm") + " is not of this brand");
        String pnm = r.need("pnm", "Please enter model name");
        for (JSONObject m : list("models")) {
            if (m.optString("scat").equals(c.optString("sl")) && m.optString("pnm").equalsIgnoreCase(pnm)) {
                throw new Fail("Model " + pnm + " already exists");
            }
        }
        String sl = next(list("models"), "sl");
        add("models", obj("sl", sl, "pnm", pnm, "cat", brand, "scat", c.optString("sl"), "hsn", "", "gst", "18"));
        return obj("error", false, "cat", brand, "scat", c.optString("sl"), "pnm", pnm, "sl", sl);
    }

    /** /app/purchase.php: records a purchase invoice and adds its lines to stock. */
    static Object purchase(Req r) {
        JSONObject u = user(r, "unm");
        String sup = get("suppliers", r.need("sup", "Please select supplier"), "supplier").optString("sl");
        String branch = get("branches", r.need("branch", "Please select branch"), "branch").optString("sl");
        String inv = r.need("inv", "Please enter invoice number");
        String dt = date(r.need("dt", "Please select date")).toString();
        JSONObject g = get("supplier_gstins", r.need("gstin", "Please select GSTIN"), "GSTIN");
        if (!g.optString("spn").equals(sup)) throw new Fail("GSTIN " + g.optString("gstin") + " is not of this supplier");
        for (JSONObject p : list("purchases")) {
            if (p.optString("sup").equals(sup) && p.optString("inv").equalsIgnoreCase(inv)) {
                throw new Fail("Invoice " + inv + " of this supplier is already uploaded");
            }
        }
        JSONArray lines = stockLines(r.get("pttl"));
        add("purchases", obj("sl", next(list("purchases"), "sl"), "sup", sup, "branch", branch, "inv", inv, "dt", dt,
                "gstin", g.optString("sl"), "eby", u.optString("username"), "lines", lines));
        addToStock(lines);
        return ok();
    }

    /** /app/openings.php: records an opening stock entry and adds its lines to stock. */
    static Object openings(Req r) {
        JSONObject u = user(r, "unm");
        String dt = date(r.need("dt", "Please select date")).toString();
        JSONArray lines = stockLines(r.get("pttl"));
        add("openings", obj("sl", next(list("openings"), "sl"), "remk", r.get("remk"), "dt", dt,
                "eby", u.optString("username"), "lines", lines));
        addToStock(lines);
        return ok();
    }

    /** /app/transfer_sync.php: transfers dated fdt..tdt to godown tbcd ("" = any) and their lines. */
    static Object transferSync(Req r) {
        user(r, "unm");
        LocalDate from = optDate(r.get("fdt")), to = optDate(r.get("tdt"));
        String tbcd = r.get("tbcd");
        if (!tbcd.isEmpty()) get("godowns", tbcd, "godown");
        JSONArray trns = new JSONArray(), dtl = new JSONArray();
        for (JSONObject t : list("transfers")) {
            if (!match(tbcd, t.optString("tbcd")) || !within(t.optString("dt"), from, to)) continue;
            String blno = t.optString("blno");
            trns.put(obj("sl", t.optString("sl"), "blno", blno, "fbcd", t.optString("fbcd"), "fbcd_nm", godownName(t.optString("fbcd")),
                    "tbcd", t.optString("tbcd"), "tbcd_nm", godownName(t.optString("tbcd")), "dt", show(t.optString("dt"))));
            for (JSONObject l : list(t, "lines")) {
                dtl.put(obj("sl", l.optString("sl"), "blno", blno, "prsl", l.optString("prsl"), "prnm", modelName(l.optString("prsl")),
                        "betno", l.optString("betno"), "qty", l.optString("qty"), "remk", l.optString("remk")));
            }
        }
        if (trns.length() == 0) throw new Fail("No stock transfer found");
        JSONObject o = ok();
        set(o, "trns", trns);
        set(o, "trnsdtl", dtl);
        return o;
    }

    /** /app/transfers.php: a transfer received (lines sl#prsl#betno); the first upload moves the stock. */
    static Object transfers(Req r) {
        JSONObject u = user(r, "unm");
        String blno = r.need("blno", "Missing transfer number");
        JSONObject t = find("transfers", "blno", blno);
        if (t == null) throw new Fail("Unknown transfer: " + blno);
        setSerials(t, "prsl", "betno", r.get("pttl"));
        if (!t.optString("stat").equals("1")) {
            for (JSONObject l : list(t, "lines")) {
                int qty = Integer.parseInt(l.optString("qty"));
                addStock(t.optString("fbcd"), l.optString("prsl"), -qty);
                addStock(t.optString("tbcd"), l.optString("prsl"), qty);
            }
            set(t, "stat", "1");
        }
        set(t, "recv_by", u.optString("username"));
        return ok();
    }

    /** /app/billing_sync.php: a bill and its lines, for the serial update list. */
    static Object billingSync(Req r) {
        JSONObject u = user(r, "unm");
        JSONObject b = bill(u, r.need("blno", "Missing bill number"));
        String blno = b.optString("blno"), branch = branchName(b.optString("bcd"));
        JSONArray bill = new JSONArray(), dtl = new JSONArray();
        bill.put(obj("sl", b.optString("sl"), "blno", blno, "cust_nm", custName(b.optString("cid")), "payam", money(billNet(b)),
                "pdts", show(b.optString("dt")), "branch_nm", branch));
        for (JSONObject l : list(b, "lines")) {
            JSONObject m = find("models", "sl", l.optString("psl"));
            dtl.put(obj("sl", l.optString("sl"), "blno", blno, "branch_nm", branch, "cat_nm", brandName(m.optString("cat")),
                    "scat_nm", catName(m.optString("scat")), "prsl", l.optString("psl"), "product_nm", m.optString("pnm"),
                    "betno", l.optString("serial"), "pcs", l.optString("qty"), "total", lineRow(b, l).optString("net_am")));
        }
        JSONObject o = ok();
        set(o, "bill", bill);
        set(o, "billdtl", dtl);
        return o;
    }

    /** /app/billings.php: new serials for a bill's lines (sl#prsl#betno). */
    static Object billings(Req r) {
        JSONObject u = user(r, "unm");
        JSONObject b = bill(u, r.need("blno", "Missing bill number"));
        setSerials(b, "psl", "serial", r.get("pttl"));
        set(b, "serial_by", u.optString("username"));
        return ok();
    }

    // ---- shared ----

    private static JSONObject bill(JSONObject u, String blno) {
        JSONObject b = find("bills", "blno", blno);
        if (b == null || !sees(u, b.optString("sale_per"))) throw new Fail("Unknown bill: " + blno);
        return b;
    }

    private static List<String[]> items(String pttl, int fields) {
        if (pttl.isEmpty()) throw new Fail("No products to upload");
        List<String[]> out = new ArrayList<>();
        for (String item : pttl.split("@@", -1)) {
            String[] f = item.split("#", -1);
            if (f.length != fields) throw new Fail("Bad product line: " + item);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            out.add(f);
        }
        return out;
    }

    /** Checks brand#category#model#godown#scanval#qty lines and returns them as objects. */
    private static JSONArray stockLines(String pttl) {
        JSONArray lines = new JSONArray();
        Set<String> serials = new HashSet<>();
        for (String[] f : items(pttl, 6)) {
            get("brands", f[0], "brand");
            JSONObject c = get("categories", f[1], "category");
            JSONObject m = get("models", f[2], "model");
            get("godowns", f[3], "godown");
            if (!c.optString("cat").equals(f[0]) || !m.optString("cat").equals(f[0]) || !m.optString("scat").equals(f[1])) {
                throw new Fail("Model " + m.optString("pnm") + " is not of the brand and category given");
            }
            if (f[4].isEmpty()) throw new Fail("Missing serial for " + m.optString("pnm"));
            if (!serials.add(f[4])) throw new Fail("Serial " + f[4] + " is repeated");
            int qty = count(f[5], "quantity");
            lines.put(obj("brand", f[0], "cat", f[1], "psl", f[2], "gd", f[3], "serial", f[4], "qty", String.valueOf(qty)));
        }
        return lines;
    }

    private static void addToStock(JSONArray lines) {
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.optJSONObject(i);
            addStock(l.optString("gd"), l.optString("psl"), Integer.parseInt(l.optString("qty")));
        }
    }

    /** Applies sl#model#serial lines to the document's lines (each sl must be one of its lines, with that model). */
    private static void setSerials(JSONObject doc, String modelKey, String serialKey, String pttl) {
        List<String[]> items = items(pttl, 3);
        Set<String> serials = new HashSet<>();
        List<JSONObject> targets = new ArrayList<>();
        for (String[] f : items) {
            JSONObject line = null;
            for (JSONObject l : list(doc, "lines")) if (l.optString("sl").equals(f[0])) line = l;
            if (line == null) throw new Fail("Line " + f[0] + " is not in " + doc.optString("blno"));
            if (!line.optString(modelKey).equals(f[1])) throw new Fail("Line " + f[0] + " is not of product " + f[1]);
            if (!f[2].isEmpty() && !serials.add(f[2])) throw new Fail("Serial " + f[2] + " is repeated");
            targets.add(line);
        }
        for (int i = 0; i < items.size(); i++) set(targets.get(i), serialKey, items.get(i)[2]);
    }
}
