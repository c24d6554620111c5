// Part of the backend stand-in used in place of the real server: an answer {"error":true,"message":...}.
package backend;

/** Thrown by a handler to answer {"error":true,"message":getMessage()} with HTTP 200. */
final class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;

    Fail(String message) {
        super(message);
    }
}
