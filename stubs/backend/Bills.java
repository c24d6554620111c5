// Part of the backend stand-in used in place of the real server: bill list, bill lines, the printable bill page and the customer statement page.
package backend;

import static backend.Store.*;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Section 4 of ENDPOINTS.md, bills ("bills": sl, blno, dt, cid, bcd, brand, sale_per, lines of
 * psl, serial, qty, rate, dis). Amounts are computed from the lines (Store.lineRow).
 */
final class Bills {
    private Bills() {
    }

    /**
     * /app/bill_list.php: bills (newest first) filtered by cid, dates, bcd and sale_per, a
     * salesperson seeing only his own; paged. total_am and no_bill are the page's own (the app
     * adds them up page by page).
     */
    static Object billList(Req r) {
        JSONObject u = user(r, "unm");
        String cid = r.get("cid"), bcd = r.get("bcd"), sp = r.get("sale_per");
        LocalDate from = optDate(r.get("fdt")), to = optDate(r.get("tdt"));
        List<JSONObject> bills = new ArrayList<>();
        for (JSONObject b : list("bills")) {
            if (sees(u, b.optString("sale_per")) && match(cid, b.optString("cid")) && match(bcd, b.optString("bcd"))
                    && match(sp, b.optString("sale_per")) && within(b.optString("dt"), from, to)) {
                bills.add(b);
            }
        }
        bills.sort(Comparator.comparing((JSONObject x) -> x.optString("dt")).thenComparing(x -> x.optString("blno")).reversed());
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : bills) {
            rows.add(obj("dt", show(b.optString("dt")), "blno", b.optString("blno"), "nm", custName(b.optString("cid")),
                    "namm", money(billNet(b))));
        }
        JSONObject o = ok();
        List<JSONObject> shown = page(r, rows, o, "order");
        double total = 0;
        for (JSONObject x : shown) total += dbl(x.optString("namm"));
        set(o, "total_am", money(total));
        set(o, "no_bill", String.valueOf(shown.size()));
        return o;
    }

    /** /app/bill_dtl.php: a bill's lines with their tax. */
    static Object billDtl(Req r) {
        JSONObject u = user(r, "unm");
        String blno = r.need("blno", "Missing bill number");
        JSONObject b = find("bills", "blno", blno);
        if (b == null || !sees(u, b.optString("sale_per"))) throw new Fail("Unknown bill: " + blno);
        JSONArray rows = new JSONArray();
        for (JSONObject l : list(b, "lines")) rows.put(lineRow(b, l));
        return set(ok(), "order_details", rows);
    }

    /** /app/bill_new_gst.php?blno= (WebView): the bill as an HTML page. */
    static Object billPage(Req r) {
        String blno = r.opt("blno") == null ? "" : r.opt("blno");
        JSONObject b = find("bills", "blno", blno);
        if (b == null) return html("Bill not found", "<h2>Bill not found</h2><p>No bill numbered " + esc(blno) + ".</p>");
        JSONObject c = find("customers", "sl", b.optString("cid"));
        JSONObject br = find("branches", "sl", b.optString("bcd"));
        StringBuilder s = new StringBuilder();
        s.append("<h2>Tax Invoice ").append(esc(blno)).append("</h2>");
        s.append("<p><b>").append(esc(br.optString("bnm"))).append("</b><br>").append(esc(br.optString("addr")))
                .append("<br>Phone ").append(esc(br.optString("bcnt"))).append("</p>");
        s.append("<p>Date: ").append(show(b.optString("dt"))).append("<br>Bill to: <b>").append(esc(c.optString("nm")))
                .append("</b><br>").append(esc(c.optString("addr"))).append("<br>GSTIN: ")
                .append(esc(c.optString("gstin").isEmpty() ? "Unregistered" : c.optString("gstin"))).append("</p>");
        s.append("<table><tr><th>#</th><th>Item</th><th>HSN</th><th>Serial</th><th class=n>Qty</th><th class=n>Rate</th>")
                .append("<th class=n>Discount</th><th class=n>Taxable</th><th class=n>CGST</th><th class=n>SGST</th>")
                .append("<th class=n>IGST</th><th class=n>Amount</th></tr>");
        double qty = 0, taxable = 0, cgst = 0, sgst = 0, igst = 0, net = 0;
        int n = 0;
        for (JSONObject l : list(b, "lines")) {
            JSONObject x = lineRow(b, l);
            s.append("<tr><td>").append(++n).append("</td><td>").append(esc(x.optString("pnm"))).append("</td><td>")
                    .append(esc(x.optString("hsn"))).append("</td><td>").append(esc(x.optString("serial"))).append("</td>")
                    .append(num(x, "qty")).append(num(x, "rate")).append(num(x, "dis")).append(num(x, "tax_amm"))
                    .append("<td class=n>").append(x.optString("cgst_am")).append(" (").append(x.optString("cgst_rt")).append("%)</td>")
                    .append("<td class=n>").append(x.optString("sgst_am")).append(" (").append(x.optString("sgst_rt")).append("%)</td>")
                    .append("<td class=n>").append(x.optString("igst_am")).append(" (").append(x.optString("igst_rt")).append("%)</td>")
                    .append(num(x, "net_am")).append("</tr>");
            qty += dbl(x.optString("qty"));
            taxable += dbl(x.optString("tax_amm"));
            cgst += dbl(x.optString("cgst_am"));
            sgst += dbl(x.optString("sgst_am"));
            igst += dbl(x.optString("igst_am"));
            net += dbl(x.optString("net_am"));
        }
        s.append("<tr><th colspan=4>Total</th><th class=n>").append((int) qty).append("</th><th></th><th></th><th class=n>")
                .append(money(taxable)).append("</th><th class=n>").append(money(cgst)).append("</th><th class=n>").append(money(sgst))
                .append("</th><th class=n>").append(money(igst)).append("</th><th class=n>").append(money(net)).append("</th></tr></table>");
        s.append("<p>Bill amount: <b>Rs. ").append(money(net)).append("</b><br>Paid: Rs. ").append(money(paid(blno)))
                .append("<br>Pending: Rs. ").append(money(pending(b))).append("<br>Salesperson: ").append(esc(b.optString("sale_per"))).append("</p>");
        return html("Bill " + blno, s.toString());
    }

    /**
     * /demo/custenq.php?cid=&bcd=&fdt=&tdt= (WebView): the customer's statement at branch bcd ("" =
     * every branch): the balance brought forward from before fdt, then each bill (debit), payment
     * and discount (credit) of payments that are not canceled, up to tdt, with the running balance.
     */
    static Object statementPage(Req r) {
        JSONObject c = find("customers", "sl", r.get("cid"));
        if (c == null) return html("Customer not found", "<h2>Customer not found</h2><p>No customer numbered " + esc(r.get("cid")) + ".</p>");
        String cid = c.optString("sl"), bcd = r.get("bcd");
        LocalDate from = optDate(r.get("fdt")), to = optDate(r.get("tdt"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : list("bills")) {
            if (b.optString("cid").equals(cid) && match(bcd, b.optString("bcd"))) {
                rows.add(obj("dt", b.optString("dt"), "text", "Bill " + b.optString("blno"), "dr", billNet(b), "cr", 0.0));
            }
        }
        for (JSONObject rc : list("receipts")) {
            if (rc.optString("stat").equals("2") || !rc.optString("cid").equals(cid) || !match(bcd, rc.optString("brncd"))) continue;
            rows.add(obj("dt", rc.optString("dt"), "text", "Payment " + rc.optString("blno") + " (" + (name("pay_modes", rc.optString("paymtd"), "nm")
                    + " " + rc.optString("refno")).trim() + ")", "dr", 0.0, "cr", dbl(rc.optString("tamm"))));
            for (JSONObject l : list(rc, "lines")) {
                if (dbl(l.optString("damm")) > 0) {
                    rows.add(obj("dt", rc.optString("dt"), "text", name("dis_ledgers", l.optString("disl"), "nm") + " on " + l.optString("blno"),
                            "dr", 0.0, "cr", dbl(l.optString("damm"))));
                }
            }
        }
        rows.sort(Comparator.comparing((JSONObject x) -> x.optString("dt")));
        double balance = 0, dr = 0, cr = 0;
        StringBuilder t = new StringBuilder();
        for (JSONObject x : rows) {
            LocalDate d = LocalDate.parse(x.optString("dt"));
            if (to != null && d.isAfter(to)) continue;
            balance += x.optDouble("dr") - x.optDouble("cr");
            if (from != null && d.isBefore(from)) continue;
            dr += x.optDouble("dr");
            cr += x.optDouble("cr");
            t.append("<tr><td>").append(show(x.optString("dt"))).append("</td><td>").append(esc(x.optString("text"))).append("</td><td class=n>")
                    .append(money(x.optDouble("dr"))).append("</td><td class=n>").append(money(x.optDouble("cr")))
                    .append("</td><td class=n>").append(money(balance)).append("</td></tr>");
        }
        StringBuilder s = new StringBuilder();
        s.append("<h2>Statement of Account</h2><p><b>").append(esc(c.optString("nm"))).append("</b><br>").append(esc(c.optString("addr")))
                .append("<br>Branch: ").append(esc(bcd.isEmpty() ? "All" : branchName(bcd))).append("<br>Period: ")
                .append(from == null ? "start" : from.format(SHOW)).append(" to ").append(to == null ? "today" : to.format(SHOW)).append("</p>");
        s.append("<table><tr><th>Date</th><th>Particulars</th><th class=n>Debit</th><th class=n>Credit</th><th class=n>Balance</th></tr>");
        s.append("<tr><td></td><td>Opening balance</td><td></td><td></td><td class=n>").append(money(balance - dr + cr)).append("</td></tr>");
        s.append(t).append("<tr><th></th><th>Closing balance</th><th class=n>").append(money(dr)).append("</th><th class=n>").append(money(cr))
                .append("</th><th class=n>").append(money(balance)).append("</th></tr></table>");
        return html("Statement " + c.optString("nm"), s.toString());
    }

    private static String num(JSONObject x, String key) {
        return "<td class=n>" + esc(x.optString(key)) + "</td>";
    }
}
