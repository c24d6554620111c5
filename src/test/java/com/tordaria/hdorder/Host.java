package com.tordaria.hdorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.tordaria.hdorder.UtilHelper.DBController;
import com.tordaria.hdorder.UtilHelper.RequestHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/**
 * Test host: starts the backend stand-in in this JVM and points the proxy settings at it, stores a
 * user and the master tables the way login and the home screen's sync do, and runs the main looper
 * until Volley's answers land; taps dialog buttons and picks spinner entries as a user does.
 */
public final class Host {

    private Host() {
    }

    /**
     * Starts the stand-in once per JVM, reloads its seed and sends https through it (cleartext
     * http reaches no server). The app's Volley queue is made anew, as in a new app process, so no
     * request of an earlier test holds its threads.
     */
    public static void backend() {
        RequestQueue queue = queue();
        if (queue != null) {
            queue.stop();
            try {
                Field instance = RequestHandler.class.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        int port = Backend.start("target/backend.p12", "changeit");
        Backend.reset();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    /** The app's Volley queue, or null before its first request. */
    private static RequestQueue queue() {
        try {
            Field instance = RequestHandler.class.getDeclaredField("instance");
            instance.setAccessible(true);
            Field queue = RequestHandler.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            return instance.get(null) == null ? null : (RequestQueue) queue.get(instance.get(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Counts the requests that the app's queue finishes from now on, answered or failed: a failure
     * can land within the same idle that sent the request, before settled() would see it in flight.
     */
    public static AtomicInteger countFinished() {
        AtomicInteger finished = new AtomicInteger();
        queue().addRequestFinishedListener(request -> finished.incrementAndGet());
        return finished;
    }

    /**
     * True once every request that the app has queued has had its answer delivered. A screen that
     * reloads a list on each spinner pick clears the list first, so a user who picks before the
     * load of the previous pick has landed sees both answers in it.
     */
    public static boolean settled() {
        RequestQueue queue = queue();
        if (queue == null) {
            return true;
        }
        try {
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue);
            synchronized (requests) {
                return requests.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** POSTs a form (name, value, name, value...) to the stand-in and returns its JSON answer. */
    public static JSONObject post(String url, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return new JSONObject(buf.toString("UTF-8"));
        }
    }

    /** Stores the user as the login screen does with verify.php's answer, and syncs the master tables. */
    public static DBController login(String user, String password) throws Exception {
        JSONObject u = post("https://distributor.example/app/verify.php", "unm", user, "pwd", password, "imei", "");
        DBController db = new DBController(RuntimeEnvironment.getApplication());
        db.insertPersonal(u.getString("username"), u.getString("name"), u.getString("mob"),
                u.getString("mailadres"), u.getString("password"), "", "", u.getString("userlevel"), "0");
        JSONObject s = post("https://orders.example/app/sync.php", "unm", user);
        db.sync_supp_details(s.getJSONArray("supp_details"));
        db.sync_supp_gst_details(s.getJSONArray("supp_gst_details"));
        db.sync_brand_details(s.getJSONArray("brand_details"));
        db.sync_cat_details(s.getJSONArray("cat_details"));
        db.sync_mdl_details(s.getJSONArray("mdl_details"));
        db.sync_brnch_details(s.getJSONArray("brnch_details"));
        db.sync_gd_details(s.getJSONArray("gd_details"));
        db.sync_cust_details(s.getJSONArray("cust_details"));
        db.sync_m_details(s.getJSONArray("m_details"));
        return db;
    }

    /** Runs the main looper until done holds, for at most thirty seconds (a loaded machine is slow). */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the view showing this text on the dialog shown last (an alert's button, a dialog's link). */
    public static void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on the dialog shown last");
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the dialog shown last is up and shows this text. */
    public static boolean shows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    /** The shown view under root whose text is this text, or null. */
    public static View find(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Selects the spinner's entry that shows this label once the loads in flight have landed, as a
     * user's pick does: the listener hears of it once, from the spinner's layout (Robolectric's
     * setSelection(int) would call it a second time).
     */
    public static void pick(Spinner spinner, String label) {
        until(Host::settled);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (label.equals(spinner.getAdapter().getItem(i).toString())) {
                spinner.setSelection(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no \"" + label + "\" in the spinner");
    }
}
