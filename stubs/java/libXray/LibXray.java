// Stand-in for libXray's LibXray (the gomobile binding of the native tunnel core, pinned at
// 26.7.11, not in this build). The controllers are taken and not used. It keeps the core's plain
// state only: runXrayFromJson takes a configuration that parses as JSON and reports the core
// running until stopXray; it opens no inbound and carries no packets.
package libXray;

import org.json.JSONException;
import org.json.JSONObject;

public final class LibXray {
    private static boolean running;

    private LibXray() {
    }

    public static void registerDialerController(DialerController controller) {
    }

    public static void registerListenerController(DialerController controller) {
    }

    /** Answers a request envelope (apiVersion, method, payload) with {success, data}. */
    public static synchronized String invoke(String request) {
        try {
            JSONObject envelope = new JSONObject(request);
            JSONObject payload = envelope.optJSONObject("payload");
            JSONObject data = new JSONObject();
            switch (envelope.optString("method")) {
                case "runXrayFromJson" -> {
                    new JSONObject(payload.getString("configJSON"));
                    running = true;
                }
                case "stopXray" -> running = false;
                case "getXrayState" -> data.put("running", running);
                case "xrayVersion" -> data.put("version", "26.7.11");
                default -> {
                    return "{\"success\":false}";
                }
            }
            return new JSONObject().put("success", true).put("data", data).toString();
        } catch (JSONException | NullPointerException e) {
            return "{\"success\":false}";
        }
    }
}
