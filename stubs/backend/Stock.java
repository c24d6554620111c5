// Part of the backend stand-in used in place of the real server: stock lists and the brand/category/product pickers.
package backend;

import static backend.Store.*;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Section 3 of ENDPOINTS.md. Stock is kept per godown and model ("stock": gd, psl, qty). In the
 * older /hd/app_update/ screens the first picker ("category", company_name) holds our brands and
 * the second ("brand") our categories.
 */
final class Stock {
    private Stock() {
    }

    /** /app/stock_view.php: stock per model (filters pnm, brnd, cat, gwn), paged; tot_qty over every page. */
    static Object stockView(Req r) {
        user(r, "unm");
        String gwn = r.get("gwn");
        if (!gwn.isEmpty()) get("godowns", gwn, "godown");
        List<JSONObject> rows = new ArrayList<>();
        int total = 0;
        for (JSONObject m : models(r.get("brnd"), r.get("cat"), r.get("pnm"))) {
            String psl = m.optString("sl");
            int qty = gwn.isEmpty() ? stockAll(psl) : stock(gwn, psl);
            if (qty == 0) continue;
            total += qty;
            rows.add(obj("sl", psl, "cat", brandName(m.optString("cat")), "scat", catName(m.optString("scat")),
                    "pnm", m.optString("pnm"), "stock", String.valueOf(qty)));
        }
        JSONObject o = ok();
        set(o, "tot_qty", String.valueOf(total));
        page(r, rows, o, "p_stock");
        return o;
    }

    /** /hd/app_update/stk_list_new.php: like stk_list.php, paged. */
    static Object stkListNew(Req r) {
        JSONObject o = ok();
        page(r, stockRows(r.get("catnm"), r.get("brnm"), r.get("bcd"), r.get("pcd")), o, "Product_List");
        return o;
    }

    /** /hd/app_update/stk_list.php: stock per model; bcd "1" or "" = every godown. */
    static Object stkList(Req r) {
        List<JSONObject> rows = stockRows(r.get("catnm"), r.get("brnm"), r.get("bcd"), "");
        if (rows.isEmpty()) throw new Fail("No data found");
        return set(ok(), "Product_List", rows(rows));
    }

    /** /hd/app_update/branch_list1.php: every godown. */
    static Object branchList1(Req r) {
        JSONArray rows = new JSONArray();
        for (JSONObject g : list("godowns")) rows.put(obj("bnm", g.optString("gnm"), "sl", g.optString("sl")));
        return set(ok(), "Branch_List", rows);
    }

    /** /hd/app_update/product_list.php: models of a brand (catnm) and category (brnm) with total stock. */
    static Object productList(Req r) {
        JSONArray rows = new JSONArray();
        for (JSONObject m : models(r.get("catnm"), r.get("brnm"), "")) {
            rows.put(obj("product_name", m.optString("pnm"), "stk", String.valueOf(stockAll(m.optString("sl"))), "sl", m.optString("sl")));
        }
        return set(ok(), "Product_List", rows);
    }

    /** /hd/app_update/brand_list.php: the categories of a brand (catg; "" = all). */
    static Object brandList(Req r) {
        String catg = r.get("catg");
        JSONArray rows = new JSONArray();
        for (JSONObject c : list("categories")) {
            if (match(catg, c.optString("cat"))) rows.put(obj("name", c.optString("nm"), "sl", c.optString("sl")));
        }
        return set(ok(), "Brand_list", rows);
    }

    /** /hd/app_update/category_list.php: the brands. */
    static Object categoryList(Req r) {
        JSONArray rows = new JSONArray();
        for (JSONObject b : list("brands")) rows.put(obj("company_name", b.optString("cnm"), "sl", b.optString("sl")));
        return set(ok(), "Category_List", rows);
    }

    // ---- shared ----

    static List<JSONObject> models(String brand, String category, String model) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : list("models")) {
            if (match(brand, m.optString("cat")) && match(category, m.optString("scat")) && match(model, m.optString("sl"))) out.add(m);
        }
        return out;
    }

    private static List<JSONObject> stockRows(String brand, String category, String bcd, String model) {
        boolean all = bcd.isEmpty() || bcd.equals("1");
        if (!all) get("godowns", bcd, "godown");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : models(brand, category, model)) {
            String psl = m.optString("sl");
            int qty = all ? stockAll(psl) : stock(bcd, psl);
            if (qty == 0) continue;
            rows.add(obj("catnm", brandName(m.optString("cat")), "brand", catName(m.optString("scat")),
                    "product_name", m.optString("pnm"), "stk", String.valueOf(qty)));
        }
        return rows;
    }
}
