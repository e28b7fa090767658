// Stand-in for libXray's LibXray (the gomobile binding of the native tunnel core, not in this
// build): the controllers are taken and not used, and every request answers that it failed.
package libXray;

public final class LibXray {

    private LibXray() {
    }

    public static void registerDialerController(DialerController controller) {
    }

    public static void registerListenerController(DialerController controller) {
    }

    /** Answers each request with the core's failure envelope. */
    public static String invoke(String request) {
        return "{\"success\":false}";
    }
}
