// Part of the backend stand-in used in place of the real server: the HTTP(S) proxy and the routing table.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * A small server on 127.0.0.1 that the app's JVM uses as its HTTP and HTTPS proxy. Plain http
 * arrives in absolute form; https arrives as CONNECT, is answered 200 and then spoken as TLS with
 * the keystore's certificate. Every request is routed by its path alone (host and scheme do not
 * matter) to one handler method; handlers run one at a time under this class's lock.
 */
public final class Backend {

    /** One endpoint: returns a JSONObject (sent as JSON) or a String (sent as an HTML page). */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final Map<String, Handler> ROUTES = new HashMap<>();

    static {
        // Login / home / sync
        route("/app/chk_server.php", Login::chkServer);
        route("/app/verify.php", Login::verify);
        route("/app/user_details.php", Login::userDetails);
        route("/app/dev_id_update.php", Login::devIdUpdate);
        route("/app/home.php", Login::home);
        route("/app/sync.php", Login::sync);
        route("/app/change_pass.php", Login::changePass);
        // Orders
        route("/app/temp_order_list.php", Orders::tempOrderList);
        route("/app/godown_stock.php", Orders::godownStock);
        route("/app/temp_order.php", Orders::tempOrder);
        route("/app/temp_order_del.php", Orders::tempOrderDel);
        route("/app/cust_limit.php", Orders::custLimit);
        route("/app/order.php", Orders::order);
        route("/app/order_del.php", Orders::orderDel);
        route("/app/order_details.php", Orders::orderDetails);
        route("/app/order_list.php", Orders::orderList);
        route("/hd/app_update/order_list.php", Orders::hdOrderList);
        route("/hd/app_update/order.php", Orders::hdOrder);
        route("/hd/app_update/orders.php", Orders::hdOrders);
        route("/hd/app_update/branch_list.php", Orders::hdBranchList);
        route("/hd/app_update/customer_list.php", Orders::hdCustomerList);
        route("/hd/app_update/bill_dtls.php", Orders::hdBillDtls);
        // Stock
        route("/app/stock_view.php", Stock::stockView);
        route("/hd/app_update/stk_list_new.php", Stock::stkListNew);
        route("/hd/app_update/stk_list.php", Stock::stkList);
        route("/hd/app_update/branch_list1.php", Stock::branchList1);
        route("/hd/app_update/product_list.php", Stock::productList);
        route("/hd/app_update/brand_list.php", Stock::brandList);
        route("/hd/app_update/category_list.php", Stock::categoryList);
        // Payments and dues
        route("/app/recv_temp.php", Payments::recvTemp);
        route("/app/recv_del.php", Payments::recvDel);
        route("/app/total_due.php", Payments::totalDue);
        route("/app/payment_mode.php", Payments::paymentMode);
        route("/app/ladgr_list.php", Payments::ladgrList);
        route("/app/recvs.php", Payments::recvs);
        route("/app/recv_bill_list.php", Payments::recvBillList);
        route("/app/dis_ladgr_list.php", Payments::disLadgrList);
        route("/app/recv_temp_add.php", Payments::recvTempAdd);
        route("/app/recv_list.php", Payments::recvList);
        route("/app/saleperson_list.php", Payments::salepersonList);
        route("/app/payment_cancel.php", Payments::paymentCancel);
        route("/app/recv_details.php", Payments::recvDetails);
        route("/app/due_list.php", Payments::dueList);
        route("/app/due_details.php", Payments::dueDetails);
        // Bills
        route("/app/bill_list.php", Bills::billList);
        route("/app/bill_dtl.php", Bills::billDtl);
        route("/app/bill_new_gst.php", Bills::billPage);
        route("/demo/custenq.php", Bills::statementPage);
        // Purchase, opening, transfer, bill serial
        route("/app/products.php", Purchases::products);
        route("/app/purchase.php", Purchases::purchase);
        route("/app/openings.php", Purchases::openings);
        route("/app/transfer_sync.php", Purchases::transferSync);
        route("/app/transfers.php", Purchases::transfers);
        route("/app/billing_sync.php", Purchases::billingSync);
        route("/app/billings.php", Purchases::billings);
        // Attendance, tasks, other
        route("/app/m_att_liat.php", Other::attendanceList);
        route("/app/tssk_list.php", Other::taskList);
        route("/app/rate_chart.php", Other::rateChart);
        route("/app/target.php", Other::targetPage);
        route("/app/att_in.php", Other::attendanceToday);
        route("/app/att_ins.php", Other::checkIn);
        route("/app/l_in_out.php", Other::lunchInOut);
        route("/app/att_outs.php", Other::checkOut);
        route("/app/update_task.php", Other::updateTask);
        route("/app/customer_list.php", Other::visitCustomerList);
        route("/app/visit.php", Other::visit);
        route("/app/branch.php", Other::branchList);
        route("/app/branchs.php", Other::branchLocation);
        route("/app/customer_update.php", Other::customerLocation);
    }

    private static ServerSocket server;
    private static SSLSocketFactory tls;

    private Backend() {
    }

    private static void route(String path, Handler h) {
        ROUTES.put(path, h);
    }

    /**
     * Loads the seed and starts listening on 127.0.0.1 on a free port, which it returns. A second
     * call returns the same port and changes nothing.
     */
    public static synchronized int start(String keystorePath, String keystorePassword) {
        if (server != null) return server.getLocalPort();
        try {
            char[] pw = keystorePassword.toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystorePath)) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            tls = ctx.getSocketFactory();
            Store.load();
            server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start: " + e, e);
        }
        Thread t = new Thread(Backend::acceptLoop, "backend-accept");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    /** Reloads the seed, dropping every change made since. */
    public static synchronized void reset() {
        Store.load();
    }

    /** The live data (named arrays as in seed.json), for tests to read. Hold the Backend class lock while changing it. */
    public static synchronized JSONObject data() {
        if (Store.db == null) Store.load();
        return Store.db;
    }

    /** Starts the server (args: keystore path, keystore password), prints the port and keeps running. */
    public static void main(String[] args) throws InterruptedException {
        if (args.length < 2) {
            System.err.println("usage: java backend.Backend <keystore.p12> <password>");
            System.exit(2);
        }
        System.out.println(start(args[0], args[1]));
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---- connections ----

    private static void acceptLoop() {
        while (true) {
            final Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                return;
            }
            Thread t = new Thread(() -> serve(s), "backend-conn");
            t.setDaemon(true);
            t.start();
        }
    }

    private static void serve(Socket sock) {
        try (Socket s = sock) {
            s.setSoTimeout(60_000);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            if (!line.startsWith("CONNECT ")) {
                exchange(line, in, out);
                return;
            }
            readHeaders(in);
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            String host = line.split(" ")[1].replaceAll(":\\d+$", "");
            // A CONNECT is not relayed to the named host as an HTTPS proxy would relay it: after
            // the 200 reply, the TLS session ends here with the keystore's certificate, whatever
            // host was named.
            try (SSLSocket ssl = (SSLSocket) tls.createSocket(s, host, s.getPort(), true)) {
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                InputStream tin = ssl.getInputStream();
                String inner = readLine(tin);
                // Only one request is read inside the tunnel, and the socket closes once it is
                // answered, so a client cannot reuse the connection as HTTP/1.1 keep-alive would
                // allow.
                if (inner != null && !inner.isEmpty()) exchange(inner, tin, ssl.getOutputStream());
            }
        } catch (IOException e) {
            // the client went away or the handshake failed; nothing to answer
        }
    }

    /** Reads one request (its request line already read), answers it and returns. */
    private static void exchange(String requestLine, InputStream in, OutputStream out) throws IOException {
        String[] parts = requestLine.split(" ");
        Map<String, String> headers = readHeaders(in);
        if (parts.length < 2) {
            send(out, 400, "application/json", error("Bad request line"));
            return;
        }
        if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        byte[] body = readBody(in, headers);

        String target = parts[1], path, query;
        if (target.startsWith("http://") || target.startsWith("https://")) {
            try {
                URI u = new URI(target);
                path = u.getRawPath();
                query = u.getRawQuery();
            } catch (Exception e) {
                send(out, 400, "application/json", error("Bad URL: " + target));
                return;
            }
        } else {
            int q = target.indexOf('?');
            path = q < 0 ? target : target.substring(0, q);
            query = q < 0 ? null : target.substring(q + 1);
        }
        if (path == null || path.isEmpty()) path = "/";

        Map<String, String> params = new LinkedHashMap<>();
        parseForm(query, params);
        String type = headers.getOrDefault("content-type", "");
        if (body.length > 0 && (type.isEmpty() || type.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }

        // The lookup uses only the exact path, ignoring host and scheme, so the same path on any
        // site reaches the same handler; a path that differs only by case or a trailing slash gets
        // a 404.
        Handler h = ROUTES.get(path);
        if (h == null) {
            send(out, 404, "application/json", error("Not found: " + path));
            return;
        }
        Req req = new Req(parts[0], path, params);
        int status = 200;
        String contentType = "application/json";
        String text;
        synchronized (Backend.class) {
            try {
                Object result = h.handle(req);
                if (result instanceof String) {
                    contentType = "text/html";
                    text = (String) result;
                } else {
                    text = String.valueOf(result);
                }
            } catch (Fail f) {
                text = error(f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                text = error("Server error: " + e);
            }
        }
        send(out, status, contentType, text);
    }

    private static String error(String message) {
        return Store.obj("error", true, "message", message).toString();
    }

    private static void send(OutputStream out, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : status == 400 ? "Bad Request" : "Internal Server Error";
        // Every reply carries "Connection: close", so each request takes its own connection
        // instead of the HTTP/1.1 default of persistent connections.
        String head = "HTTP/1.1 " + status + " " + reason + "\r\n"
                + "Content-Type: " + type + "; charset=UTF-8\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    // ---- HTTP reading ----

    /** One line without its CRLF, read byte by byte (so nothing past it is consumed); null at EOF. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString("ISO-8859-1");
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> h = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) h.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        return h;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) break;
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    readHeaders(in);
                    break;
                }
                b.write(in.readNBytes(n));
                readLine(in);
            }
            return b.toByteArray();
        }
        String len = headers.get("content-length");
        // A request with neither chunked encoding nor a Content-Length header is treated as having
        // an empty body.
        if (len == null) return new byte[0];
        return in.readNBytes(Integer.parseInt(len.trim()));
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                into.put(k, v);
            }
        }
    }
}
