// Part of the backend stand-in used in place of the real server: server check, login, user check, home menu, sync.
package backend;

import static backend.Store.*;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Section 1 of ENDPOINTS.md: login, home and sync. */
final class Login {
    private Login() {
    }

    /** /app/chk_server.php: the server is up. */
    static Object chkServer(Req r) {
        return ok();
    }

    /** /app/verify.php: unm + pwd (imei unused) → the user's profile. A blocked user (actnum 1) is refused. */
    static Object verify(Req r) {
        String unm = r.get("unm"), pwd = r.get("pwd");
        JSONObject u = null;
        for (JSONObject x : list("users")) if (x.optString("username").equalsIgnoreCase(unm)) u = x;
        if (u == null || unm.isEmpty() || !u.optString("password").equals(pwd)) throw new Fail("Invalid username or password");
        if (u.optString("actnum").equals("1")) throw new Fail("Your account is blocked, please contact your administrator");
        JSONObject o = ok();
        for (String k : new String[] {"username", "name", "mob", "mailadres", "password", "userlevel"}) set(o, k, u.optString(k));
        return o;
    }

    /** /app/user_details.php: the user's current password and actnum (1 = blocked). */
    static Object userDetails(Req r) {
        JSONObject u = user(r, "unm");
        return obj("error", false, "password", u.optString("password"), "actnum", u.optString("actnum"));
    }

    /** /app/change_pass.php: unm, old password (opass), new password (npass). */
    static Object changePass(Req r) {
        JSONObject u = user(r, "unm");
        if (!u.optString("password").equals(r.get("opass"))) throw new Fail("Old password is wrong");
        set(u, "password", r.need("npass", "Please enter new password"));
        return obj("error", false, "message", "Password changed");
    }

    /** /app/dev_id_update.php: stores the push token on the user. */
    static Object devIdUpdate(Req r) {
        JSONObject u = user(r, "unm");
        set(u, "devid", r.need("devid", "Missing device id"));
        return ok();
    }

    /** /app/home.php: the menu rows. */
    static Object home(Req r) {
        user(r, "unm");
        return set(ok(), "item", rows(list("menu"), "menu", "sl"));
    }

    /** /app/sync.php: the nine master tables (every customer; the app filters by sale_per itself). */
    static Object sync(Req r) {
        user(r, "unm");
        List<JSONObject> godowns = new ArrayList<>();
        for (JSONObject g : list("godowns")) {
            godowns.add(obj("bnm", branchName(g.optString("branch")), "gnm", g.optString("gnm"),
                    "addr", g.optString("addr"), "sl", g.optString("sl")));
        }
        JSONObject o = ok();
        set(o, "supp_details", rows(list("suppliers"), "spn", "nm", "sl", "addr", "mob1", "mob2", "email", "stat", "gstin", "pan"));
        set(o, "supp_gst_details", rows(list("supplier_gstins"), "gstin", "addr", "sl", "spn"));
        set(o, "brand_details", rows(list("brands"), "cnm", "sl"));
        set(o, "cat_details", rows(list("categories"), "nm", "sl", "cat"));
        set(o, "mdl_details", rows(list("models"), "pnm", "sl", "cat", "scat"));
        set(o, "brnch_details", rows(list("branches"), "bnm", "als", "addr", "bcnt", "sl"));
        set(o, "gd_details", rows(godowns));
        set(o, "cust_details", rows(list("customers"), "sl", "nm", "addr", "cont", "gstin", "sale_per"));
        set(o, "m_details", rows(list("menu"), "menu", "sl"));
        return o;
    }
}
