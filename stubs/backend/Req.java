// Part of the backend stand-in used in place of the real server: one request's path and params.
package backend;

import java.util.Map;

/** A request: the path and the form/query params (URL-decoded, UTF-8). */
final class Req {
    final String method;
    final String path;
    final Map<String, String> params;

    Req(String method, String path, Map<String, String> params) {
        this.method = method;
        this.path = path;
        this.params = params;
    }

    /** The trimmed value, or null when the param was not sent. */
    String opt(String name) {
        String v = params.get(name);
        return v == null ? null : v.trim();
    }

    /** The trimmed value; a param that was not sent at all is an error. "" is allowed (it means "all"). */
    String get(String name) {
        String v = opt(name);
        if (v == null) throw new Fail("Missing parameter: " + name);
        return v;
    }

    /** The trimmed value, which must not be empty; otherwise {@code message} is the error. */
    String need(String name, String message) {
        String v = get(name);
        if (v.isEmpty()) throw new Fail(message);
        return v;
    }

    /** The page number (pgno), a whole number from 1. */
    int pgno() {
        String v = get("pgno");
        try {
            int n = Integer.parseInt(v);
            if (n >= 1) return n;
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new Fail("Invalid page number: " + v);
    }
}
