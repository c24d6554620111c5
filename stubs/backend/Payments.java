// Part of the backend stand-in used in place of the real server: payments (receipts), their drafts, dues.
package backend;

import static backend.Store.*;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Section 4 of ENDPOINTS.md, payments and dues. A payment ("receipts": blno, dt, cid, brncd,
 * dldgr, paymtd, tamm, refno, nrtn, stat 0 Pending / 1 Approved / 2 Canceled, eby, lines of bill
 * allocations) is built from the user's draft allocations ("recv_temp"). A bill's pending amount
 * is its net amount less the allocations (amount + discount) of payments that are not canceled.
 */
final class Payments {
    private Payments() {
    }

    // ---- the payment form ----

    /** /app/recv_temp.php: the user's draft allocations for customer + branch, and ramm = tamm less their amounts. */
    static Object recvTemp(Req r) {
        JSONObject u = user(r, "unm");
        String cid = r.need("cid", "Please select customer"), brncd = r.need("brncd", "Please select branch");
        String tamm = r.get("tamm");
        JSONArray rows = new JSONArray();
        double allocated = 0;
        for (JSONObject t : drafts(u, cid, brncd)) {
            allocated += dbl(t.optString("amm"));
            rows.put(obj("sl", t.optString("sl"), "blno", t.optString("blno"), "amm", t.optString("amm"),
                    "dislam", name("dis_ledgers", t.optString("disl"), "nm"), "damm", t.optString("damm"), "remk", t.optString("remk")));
        }
        String ramm = tamm.isEmpty() && rows.length() == 0 ? "" : money(amount(tamm.isEmpty() ? "0" : tamm, "amount") - allocated);
        JSONObject o = ok();
        set(o, "recv_details", rows);
        set(o, "ramm", ramm);
        return o;
    }

    /** /app/recv_del.php: removes one of the user's draft allocations. */
    static Object recvDel(Req r) {
        JSONObject u = user(r, "unm");
        String tsl = r.need("tsl", "Missing item");
        for (JSONObject t : list("recv_temp")) {
            if (t.optString("sl").equals(tsl) && t.optString("unm").equals(u.optString("username"))) {
                remove("recv_temp", t);
                return ok();
            }
        }
        throw new Fail("Unknown item: " + tsl);
    }

    /** /app/total_due.php: what the customer owes at the branch. */
    static Object totalDue(Req r) {
        user(r, "unm");
        String cid = get("customers", r.need("cid", "Please select customer"), "customer").optString("sl");
        String brncd = get("branches", r.need("brncd", "Please select branch"), "branch").optString("sl");
        return obj("error", false, "total", money(customerDue(cid, brncd)));
    }

    /** /app/payment_mode.php */
    static Object paymentMode(Req r) {
        user(r, "unm");
        return set(ok(), "payment_mode", rows(list("pay_modes"), "sl", "nm"));
    }

    /** /app/ladgr_list.php */
    static Object ladgrList(Req r) {
        user(r, "unm");
        return set(ok(), "ledger_details", rows(list("ledgers"), "sl", "nm"));
    }

    /** /app/dis_ladgr_list.php */
    static Object disLadgrList(Req r) {
        user(r, "unm");
        return set(ok(), "dis_ledger_details", rows(list("dis_ledgers"), "sl", "nm"));
    }

    /** /app/recv_bill_list.php: the customer's bills at the branch that still have something left to allocate. */
    static Object recvBillList(Req r) {
        JSONObject u = user(r, "unm");
        String cid = ownCustomer(u, r.need("cid", "Please select customer")).optString("sl");
        String brncd = get("branches", r.need("brncd", "Please select branch"), "branch").optString("sl");
        String dldgr = r.get("dldgr");
        if (!dldgr.isEmpty()) get("ledgers", dldgr, "ledger");
        JSONArray rows = new JSONArray();
        for (JSONObject b : list("bills")) {
            if (!b.optString("cid").equals(cid) || !b.optString("bcd").equals(brncd)) continue;
            double left = left(u, b);
            if (left < 0.005) continue;
            String blno = b.optString("blno");
            rows.put(obj("blno", blno, "val", blno + " (" + show(b.optString("dt")) + ") Due Rs. " + money(left)));
        }
        if (rows.length() == 0) throw new Fail("No pending bill for this customer");
        return set(ok(), "bill_details", rows);
    }

    /** /app/recv_temp_add.php: adds a draft allocation of amm (and an optional discount) to a bill. */
    static Object recvTempAdd(Req r) {
        JSONObject u = user(r, "unm");
        String cid = ownCustomer(u, r.need("cid", "Please select customer")).optString("sl");
        String brncd = get("branches", r.need("brncd", "Please select branch"), "branch").optString("sl");
        String blno = r.need("blno", "Please select bill");
        JSONObject b = find("bills", "blno", blno);
        if (b == null || !b.optString("cid").equals(cid) || !b.optString("bcd").equals(brncd)) {
            throw new Fail("Bill " + blno + " is not of this customer and branch");
        }
        double amm = amount(r.need("amm", "Please enter amount"), "amount");
        if (amm <= 0) throw new Fail("Amount must be more than 0");
        String disl = r.get("disl"), dammText = r.get("damm");
        double damm = dammText.isEmpty() ? 0 : amount(dammText, "discount amount");
        if (damm < 0) throw new Fail("Invalid discount amount: " + dammText);
        if (!disl.isEmpty()) get("dis_ledgers", disl, "discount ledger");
        if (damm > 0 && disl.isEmpty()) throw new Fail("Please select discount ledger");
        String ramm = r.get("ramm");
        if (!ramm.isEmpty() && amm > amount(ramm, "rest amount") + 0.005) throw new Fail("Amount is more than the rest amount Rs. " + ramm);
        double left = left(u, b);
        if (amm + damm > left + 0.005) throw new Fail("Amount is more than the due of bill " + blno + ": Rs. " + money(left));
        add("recv_temp", obj("sl", next(list("recv_temp"), "sl"), "unm", u.optString("username"), "cid", cid, "brncd", brncd,
                "blno", blno, "amm", money(amm), "disl", damm > 0 ? disl : "", "damm", money(damm), "remk", r.get("remk")));
        return ok();
    }

    /** /app/recvs.php: records a Pending payment from the form and the user's drafts for customer + branch. */
    static Object recvs(Req r) {
        JSONObject u = user(r, "unm");
        String dt = date(r.need("dt", "Please select date")).toString();
        String cid = ownCustomer(u, r.need("cid", "Please select customer")).optString("sl");
        String brncd = get("branches", r.need("brncd", "Please select branch"), "branch").optString("sl");
        String dldgr = get("ledgers", r.need("dldgr", "Please select ledger"), "ledger").optString("sl");
        String paymtd = get("pay_modes", r.need("paymtd", "Please select payment mode"), "payment mode").optString("sl");
        double tamm = amount(r.need("tamm", "Please enter total receive amount"), "amount");
        if (tamm < 0) throw new Fail("Invalid amount: " + tamm);
        List<JSONObject> drafts = drafts(u, cid, brncd);
        JSONArray lines = new JSONArray();
        double allocated = 0;
        int sl = Integer.parseInt(nextLine("receipts"));
        for (JSONObject t : drafts) {
            allocated += dbl(t.optString("amm"));
            lines.put(obj("sl", String.valueOf(sl++), "blno", t.optString("blno"), "amm", t.optString("amm"),
                    "disl", t.optString("disl"), "damm", t.optString("damm"), "remk", t.optString("remk")));
        }
        if (allocated > tamm + 0.005) throw new Fail("Bills of Rs. " + money(allocated) + " are more than the amount received");
        for (JSONObject t : drafts) remove("recv_temp", t);
        add("receipts", obj("blno", "RC-" + next(list("receipts"), "blno"), "dt", dt, "cid", cid, "brncd", brncd,
                "dldgr", dldgr, "paymtd", paymtd, "tamm", money(tamm), "refno", r.get("refno"), "nrtn", r.get("nrtn"),
                "stat", "0", "eby", u.optString("username"), "lines", lines));
        return ok();
    }

    // ---- payment history ----

    /** /app/recv_list.php: payments filtered by stat, cid, dates, dldgr, brncd, sale_per (who took them); paged. */
    static Object recvList(Req r) {
        JSONObject u = user(r, "unm");
        String stat = r.get("stat"), cid = r.get("cid"), dldgr = r.get("dldgr"), brncd = r.get("brncd"), sp = r.get("sale_per");
        LocalDate from = optDate(r.get("fdt")), to = optDate(r.get("tdt"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject rc : list("receipts")) {
            if (sees(u, rc.optString("eby")) && match(stat, rc.optString("stat")) && match(cid, rc.optString("cid"))
                    && match(dldgr, rc.optString("dldgr")) && match(brncd, rc.optString("brncd")) && match(sp, rc.optString("eby"))
                    && within(rc.optString("dt"), from, to)) {
                found.add(rc);
            }
        }
        found.sort(Comparator.comparing((JSONObject x) -> x.optString("dt")).thenComparing(x -> x.optString("blno")).reversed());
        List<JSONObject> rows = new ArrayList<>();
        double total = 0;
        for (JSONObject rc : found) {
            total += dbl(rc.optString("tamm"));
            rows.add(obj("blno", rc.optString("blno"), "brncd", branchName(rc.optString("brncd")), "dt", show(rc.optString("dt")),
                    "cid", custName(rc.optString("cid")), "dldgr", name("ledgers", rc.optString("dldgr"), "nm"),
                    "paymtd", name("pay_modes", rc.optString("paymtd"), "nm"), "tamm", rc.optString("tamm"),
                    "refno", rc.optString("refno"), "stat", receiptStat(rc.optString("stat"))));
        }
        JSONObject o = ok();
        set(o, "total", money(total));
        page(r, rows, o, "recv_details");
        return o;
    }

    /** /app/saleperson_list.php: every salesperson for an admin, else just the user. */
    static Object salepersonList(Req r) {
        JSONObject u = user(r, "unm");
        JSONArray rows = new JSONArray();
        for (JSONObject x : list("users")) {
            if (!admin(x) && sees(u, x.optString("username"))) rows.put(obj("spid", x.optString("username")));
        }
        if (rows.length() == 0) throw new Fail("No salesperson found");
        return set(ok(), "saleperson_List", rows);
    }

    /** /app/payment_cancel.php: cancels a Pending payment. */
    static Object paymentCancel(Req r) {
        JSONObject u = user(r, "unm");
        JSONObject rc = receipt(u, r.need("blno", "Missing payment number"));
        if (!rc.optString("stat").equals("0")) throw new Fail("Only a pending payment can be canceled");
        set(rc, "stat", "2");
        return ok();
    }

    /** /app/recv_details.php: a payment's bill allocations. */
    static Object recvDetails(Req r) {
        JSONObject u = user(r, "unm");
        JSONObject rc = receipt(u, r.need("blno", "Missing payment number"));
        JSONArray rows = new JSONArray();
        for (JSONObject l : list(rc, "lines")) {
            rows.put(obj("sl", l.optString("sl"), "blno", l.optString("blno"), "amm", l.optString("amm"),
                    "dislam", name("dis_ledgers", l.optString("disl"), "nm"), "damm", l.optString("damm"), "remk", l.optString("remk")));
        }
        return set(ok(), "recv_details", rows);
    }

    // ---- dues ----

    /**
     * /app/due_list.php: one row per bill (oldest first) filtered by cid, brncd, sale_per, brand and
     * due_stat (1 = only bills with something pending, 0 = all); paged. The two totals are the
     * page's own (the app adds them up page by page).
     */
    static Object dueList(Req r) {
        JSONObject u = user(r, "unm");
        String cid = r.get("cid"), brncd = r.get("brncd"), sp = r.get("sale_per"), brand = r.get("brand"), dueStat = r.get("due_stat");
        LocalDate from = optDate(r.get("fdt")), to = optDate(r.get("tdt"));
        List<JSONObject> bills = new ArrayList<>();
        for (JSONObject b : list("bills")) {
            if (sees(u, b.optString("sale_per")) && match(cid, b.optString("cid")) && match(brncd, b.optString("bcd"))
                    && match(sp, b.optString("sale_per")) && match(brand, b.optString("brand")) && within(b.optString("dt"), from, to)
                    && (!dueStat.equals("1") || pending(b) >= 0.005)) {
                bills.add(b);
            }
        }
        bills.sort(Comparator.comparing((JSONObject x) -> x.optString("dt")).thenComparing(x -> x.optString("blno")));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : bills) {
            double pending = pending(b);
            rows.add(obj("slno", String.valueOf(rows.size() + 1), "Brand", brandName(b.optString("brand")), "Date", show(b.optString("dt")),
                    "Ref_No", b.optString("blno"), "Party_Name", custName(b.optString("cid")), "Bill_Value", money(billNet(b)),
                    "Pending", money(pending), "Overdue", String.valueOf(overdueDays(b, pending)), "Sale_Person", b.optString("sale_per")));
        }
        JSONObject o = ok();
        List<JSONObject> shown = page(r, rows, o, "details");
        double billed = 0, pending = 0;
        for (JSONObject x : shown) {
            billed += dbl(x.optString("Bill_Value"));
            pending += dbl(x.optString("Pending"));
        }
        set(o, "tot_bill_amm", money(billed));
        set(o, "tot_pending", money(pending));
        return o;
    }

    /** /app/due_details.php: a bill's ledger: the sale, then each payment and discount against it, with the running balance. */
    static Object dueDetails(Req r) {
        JSONObject u = user(r, "unm");
        String blno = r.need("blno", "Missing bill number");
        JSONObject b = find("bills", "blno", blno);
        if (b == null || !sees(u, b.optString("sale_per"))) throw new Fail("Unknown bill: " + blno);
        double balance = billNet(b);
        JSONArray rows = new JSONArray();
        rows.put(statementRow(blno, b.optString("dt"), "Sales", "", blno, "", balance, 0, balance));
        List<JSONObject> receipts = list("receipts");
        receipts.sort(Comparator.comparing((JSONObject x) -> x.optString("dt")).thenComparing(x -> x.optString("blno")));
        for (JSONObject rc : receipts) {
            if (rc.optString("stat").equals("2")) continue;
            for (JSONObject l : list(rc, "lines")) {
                if (!l.optString("blno").equals(blno)) continue;
                double amm = dbl(l.optString("amm")), damm = dbl(l.optString("damm"));
                balance -= amm;
                rows.put(statementRow(rc.optString("blno"), rc.optString("dt"), name("ledgers", rc.optString("dldgr"), "nm"),
                        name("pay_modes", rc.optString("paymtd"), "nm"), rc.optString("refno"), rc.optString("nrtn"), 0, amm, balance));
                if (damm > 0) {
                    balance -= damm;
                    rows.put(statementRow(rc.optString("blno"), rc.optString("dt"), name("dis_ledgers", l.optString("disl"), "nm"),
                            "", rc.optString("refno"), l.optString("remk"), 0, damm, balance));
                }
            }
        }
        return set(ok(), "details", rows);
    }

    // ---- shared ----

    private static JSONObject statementRow(String voucher, String dt, String ledger, String method, String ref, String remark,
                                           double debit, double credit, double balance) {
        return obj("Voucher_No", voucher, "Date", show(dt), "Ledger_Name", ledger, "Payment_Method", method, "Reference_No", ref,
                "Remark", remark, "Debit", money(debit), "Credit", money(credit), "balance", money(balance));
    }

    /** Days past the customer's credit days (0 when nothing is pending). */
    static long overdueDays(JSONObject bill, double pending) {
        if (pending < 0.005) return 0;
        long days = (long) dbl(name("customers", bill.optString("cid"), "credit_days"));
        long late = ChronoUnit.DAYS.between(LocalDate.parse(bill.optString("dt")).plusDays(days), LocalDate.now());
        return Math.max(0, late);
    }

    private static List<JSONObject> drafts(JSONObject u, String cid, String brncd) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : list("recv_temp")) {
            if (t.optString("unm").equals(u.optString("username")) && t.optString("cid").equals(cid) && t.optString("brncd").equals(brncd)) out.add(t);
        }
        return out;
    }

    /** What is still open on the bill once the user's own drafts are counted. */
    private static double left(JSONObject u, JSONObject bill) {
        double left = pending(bill);
        for (JSONObject t : list("recv_temp")) {
            if (t.optString("unm").equals(u.optString("username")) && t.optString("blno").equals(bill.optString("blno"))) {
                left -= dbl(t.optString("amm")) + dbl(t.optString("damm"));
            }
        }
        return round2(left);
    }

    private static JSONObject receipt(JSONObject u, String blno) {
        JSONObject rc = find("receipts", "blno", blno);
        if (rc == null || !sees(u, rc.optString("eby"))) throw new Fail("Unknown payment: " + blno);
        return rc;
    }
}
