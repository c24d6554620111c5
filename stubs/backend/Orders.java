// Part of the backend stand-in used in place of the real server: draft order lines, orders, credit limit.
package backend;

import static backend.Store.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Section 2 of ENDPOINTS.md. Draft lines ("temp_orders": sl, unm, cid, psl, gd, qty) belong to a
 * user; placing an order turns the user's drafts for one customer into an order ("orders": blno,
 * dt, cid, bcd, eby, stat 0 Pending / 1 Approved / 2 Canceled, lines). The /hd/app_update/ paths
 * are the older screen's, on the same data.
 */
final class Orders {
    private Orders() {
    }

    // ---- /app/ ----

    /** /app/temp_order_list.php: the user's draft lines for the customer ("" = every customer). */
    static Object tempOrderList(Req r) {
        JSONObject u = user(r, "unm");
        String cid = r.get("cid");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : drafts(u)) {
            if (!match(cid, t.optString("cid"))) continue;
            JSONObject m = find("models", "sl", t.optString("psl"));
            rows.add(obj("sl", t.optString("sl"), "cat", brandName(m.optString("cat")), "scat", catName(m.optString("scat")),
                    "pnm", m.optString("pnm"), "qty", t.optString("qty"), "eby", t.optString("unm")));
        }
        if (rows.isEmpty()) throw new Fail("No products added");
        return set(ok(), "gd_details", rows(rows));
    }

    /** /app/godown_stock.php: the godowns holding stock of the model. */
    static Object godownStock(Req r) {
        user(r, "unm");
        String psl = get("models", r.need("psl", "Please select model"), "model").optString("sl");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : list("godowns")) {
            if (stock(g.optString("sl"), psl) > 0) rows.add(pick(g, "sl", "gnm"));
        }
        if (rows.isEmpty()) throw new Fail("This model is out of stock");
        return set(ok(), "gd_details", rows(rows));
    }

    /** /app/temp_order.php: adds a draft line (model, quantity, godown) for a customer. */
    static Object tempOrder(Req r) {
        JSONObject u = user(r, "unm");
        JSONObject m = get("models", r.need("psl", "Please select model"), "model");
        int qty = count(r.need("qty", "Please enter quantity"), "quantity");
        JSONObject g = get("godowns", r.need("bcd", "Please select godown"), "godown");
        JSONObject c = ownCustomer(u, r.need("cid", "Please select customer"));
        addDraft(u, c, m, g, qty);
        return ok();
    }

    /** /app/temp_order_del.php: removes one of the user's draft lines. */
    static Object tempOrderDel(Req r) {
        JSONObject u = user(r, "unm");
        String tsl = r.need("tsl", "Missing item");
        for (JSONObject t : drafts(u)) {
            if (t.optString("sl").equals(tsl)) {
                remove("temp_orders", t);
                return ok();
            }
        }
        throw new Fail("Unknown item: " + tsl);
    }

    /** /app/cust_limit.php: the customer's credit limit and his due at the branch, whole rupees; both 0 = no limit. */
    static Object custLimit(Req r) {
        user(r, "unm");
        JSONObject c = get("customers", r.need("cid", "Please select customer"), "customer");
        String bcd = get("branches", r.need("bcd", "Please select branch"), "branch").optString("sl");
        long limit = Math.round(dbl(c.optString("credit_limit")));
        long due = limit == 0 ? 0 : Math.round(customerDue(c.optString("sl"), bcd));
        return obj("error", false, "credit_limit", String.valueOf(limit), "due", String.valueOf(due));
    }

    /** /app/order.php: turns the user's drafts for the customer into a Pending order at the branch. */
    static Object order(Req r) {
        JSONObject u = user(r, "unm");
        JSONObject c = ownCustomer(u, r.need("cid", "Please select customer"));
        String bcd = get("branches", r.need("bcd", "Please select branch"), "branch").optString("sl");
        String cid = c.optString("sl");
        List<JSONObject> lines = new ArrayList<>();
        for (JSONObject t : drafts(u)) if (t.optString("cid").equals(cid)) lines.add(t);
        if (lines.isEmpty()) throw new Fail("Please add some products");
        long limit = Math.round(dbl(c.optString("credit_limit")));
        if (!admin(u) && limit > 0 && Math.round(customerDue(cid, bcd)) > limit) {
            throw new Fail("Credit Limit Exceeded, Please contact administrator");
        }
        placeOrder(u, cid, bcd, lines);
        return ok();
    }

    /** /app/order_del.php: cancels a Pending order. */
    static Object orderDel(Req r) {
        JSONObject u = user(r, "unm");
        JSONObject o = visibleOrder(u, r.need("blno", "Missing order number"));
        if (!o.optString("stat").equals("0")) throw new Fail("Only a pending order can be canceled");
        set(o, "stat", "2");
        return ok();
    }

    /** /app/order_details.php: an order's lines. */
    static Object orderDetails(Req r) {
        JSONObject u = user(r, "unm");
        JSONObject o = visibleOrder(u, r.need("blno", "Missing order number"));
        JSONArray rows = new JSONArray();
        for (JSONObject l : list(o, "lines")) {
            JSONObject m = find("models", "sl", l.optString("psl"));
            rows.put(obj("sl", l.optString("sl"), "cat", brandName(m.optString("cat")), "scat", catName(m.optString("scat")),
                    "pnm", m.optString("pnm"), "qty", l.optString("qty")));
        }
        return set(ok(), "order_details", rows);
    }

    /** /app/order_list.php: the user's orders (every order for an admin), with customer name and status. */
    static Object orderList(Req r) {
        JSONObject u = user(r, "unm");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : list("orders")) {
            if (!sees(u, o.optString("eby"))) continue;
            rows.add(obj("blno", o.optString("blno"), "dt", show(o.optString("dt")), "inv", o.optString("inv"),
                    "nm", custName(o.optString("cid")), "stat", receiptStat(o.optString("stat"))));
        }
        if (rows.isEmpty()) throw new Fail("No orders found");
        return set(ok(), "order_list", rows(rows));
    }

    // ---- /hd/app_update/ (the older place-order screen) ----

    /** /hd/app_update/order_list.php: the user's draft lines (eby); category_id = brand sl, brand = category name. */
    static Object hdOrderList(Req r) {
        JSONObject u = user(r, "eby");
        JSONArray rows = new JSONArray();
        for (JSONObject t : drafts(u)) {
            JSONObject m = find("models", "sl", t.optString("psl"));
            rows.put(obj("sl", t.optString("sl"), "customer_id", t.optString("cid"), "category_id", m.optString("cat"),
                    "brand", catName(m.optString("scat")), "product_sl", m.optString("sl"), "product_name", m.optString("pnm"),
                    "quantity", t.optString("qty")));
        }
        if (rows.length() == 0) throw new Fail("No products added");
        return set(ok(), "Order_List", rows);
    }

    /** /hd/app_update/order.php: adds a draft line; cat = brand sl, scat = category sl ("" = not chosen), prsl = model, bcd = godown. */
    static Object hdOrder(Req r) {
        JSONObject u = user(r, "eby");
        JSONObject c = ownCustomer(u, r.need("cust", "Please select customer"));
        JSONObject m = get("models", r.need("prsl", "Please select product"), "product");
        if (!match(r.get("cat"), m.optString("cat")) || !match(r.get("scat"), m.optString("scat"))) {
            throw new Fail("The product is not of the chosen brand and category");
        }
        int qty = count(r.need("pcs", "Please enter quantity"), "quantity");
        JSONObject g = get("godowns", r.need("bcd", "Please select godown"), "godown");
        addDraft(u, c, m, g, qty);
        return ok();
    }

    /** /hd/app_update/orders.php: places every draft of the user, one Pending order per customer. */
    static Object hdOrders(Req r) {
        JSONObject u = user(r, "eby");
        Map<String, List<JSONObject>> byCustomer = new LinkedHashMap<>();
        for (JSONObject t : drafts(u)) byCustomer.computeIfAbsent(t.optString("cid"), k -> new ArrayList<>()).add(t);
        if (byCustomer.isEmpty()) throw new Fail("No products added");
        for (Map.Entry<String, List<JSONObject>> e : byCustomer.entrySet()) {
            String bcd = name("godowns", e.getValue().get(0).optString("gd"), "branch");
            placeOrder(u, e.getKey(), bcd, e.getValue());
        }
        return ok();
    }

    /** /hd/app_update/branch_list.php: the godowns holding the product ("" = every godown). */
    static Object hdBranchList(Req r) {
        String pcd = r.get("pcd");
        if (!pcd.isEmpty()) get("models", pcd, "product");
        JSONArray rows = new JSONArray();
        for (JSONObject g : list("godowns")) {
            if (pcd.isEmpty() || stock(g.optString("sl"), pcd) > 0) rows.put(obj("bnm", g.optString("gnm"), "sl", g.optString("sl")));
        }
        return set(ok(), "Branch_List", rows);
    }

    /** /hd/app_update/customer_list.php: the user's customers (every customer for an admin). */
    static Object hdCustomerList(Req r) {
        JSONObject u = user(r, "uname");
        JSONArray rows = new JSONArray();
        for (JSONObject c : list("customers")) {
            if (sees(u, c.optString("sale_per"))) rows.put(obj("name", c.optString("nm"), "sl", c.optString("sl")));
        }
        return set(ok(), "Customer_List", rows);
    }

    /** /hd/app_update/bill_dtls.php: an order's lines, by order number. */
    static Object hdBillDtls(Req r) {
        String blno = r.need("blno", "Missing order number");
        JSONObject o = find("orders", "blno", blno);
        if (o == null) throw new Fail("Unknown order: " + blno);
        JSONArray rows = new JSONArray();
        for (JSONObject l : list(o, "lines")) {
            JSONObject m = find("models", "sl", l.optString("psl"));
            rows.put(obj("sl", l.optString("sl"), "cat", brandName(m.optString("cat")), "scat", catName(m.optString("scat")),
                    "prsl", l.optString("psl"), "pcs", l.optString("qty")));
        }
        return set(ok(), "Bill_Detail_List", rows);
    }

    // ---- shared ----

    private static List<JSONObject> drafts(JSONObject u) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : list("temp_orders")) if (t.optString("unm").equals(u.optString("username"))) out.add(t);
        return out;
    }

    /** Adds a draft line if the godown still holds that many beyond the user's other drafts. */
    private static void addDraft(JSONObject u, JSONObject c, JSONObject m, JSONObject g, int qty) {
        String psl = m.optString("sl"), gd = g.optString("sl");
        int free = stock(gd, psl);
        for (JSONObject t : drafts(u)) {
            if (t.optString("psl").equals(psl) && t.optString("gd").equals(gd)) free -= Integer.parseInt(t.optString("qty"));
        }
        if (qty > free) throw new Fail("Only " + Math.max(free, 0) + " in stock at " + g.optString("gnm"));
        add("temp_orders", obj("sl", next(list("temp_orders"), "sl"), "unm", u.optString("username"),
                "cid", c.optString("sl"), "psl", psl, "gd", gd, "qty", String.valueOf(qty)));
    }

    private static void placeOrder(JSONObject u, String cid, String bcd, List<JSONObject> drafts) {
        JSONArray lines = new JSONArray();
        int sl = Integer.parseInt(nextLine("orders"));
        for (JSONObject t : drafts) {
            lines.put(obj("sl", String.valueOf(sl++), "psl", t.optString("psl"), "gd", t.optString("gd"), "qty", t.optString("qty")));
            remove("temp_orders", t);
        }
        add("orders", obj("blno", "ORD-" + next(list("orders"), "blno"), "dt", today(), "cid", cid, "bcd", bcd,
                "eby", u.optString("username"), "stat", "0", "lines", lines));
    }

    private static JSONObject visibleOrder(JSONObject u, String blno) {
        JSONObject o = find("orders", "blno", blno);
        if (o == null || !sees(u, o.optString("eby"))) throw new Fail("Unknown order: " + blno);
        return o;
    }
}
