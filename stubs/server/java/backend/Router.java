// Part of the local replacement of the backend server (a stand-in, not the real service):
// routes by method and path, with {name} segments as path parameters.
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Router {
    /** One endpoint: returns the answer body (a Map or List), a Reply for another status, or null for 204. */
    public interface Handler {
        Object handle(Request request);
    }

    /** An answer with its status. */
    public record Reply(int status, Object body) {
    }

    record Match(Handler handler, Map<String, String> params) {
    }

    private record Route(String method, String[] segments, Handler handler) {
    }

    private final List<Route> routes = new ArrayList<>();

    /** Adds a route; pattern is a path such as /v1/devices/{id}/capabilities. */
    public void add(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern.substring(1).split("/", -1), handler));
    }

    Match find(String method, String rawPath) {
        String[] parts = rawPath.substring(1).split("/", -1);
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> params = match(route.segments, parts);
            if (params == null) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals(method)) {
                return new Match(route.handler, params);
            }
        }
        if (pathKnown) {
            throw new ApiError(405, "METHOD_NOT_ALLOWED", "method_not_allowed");
        }
        throw new ApiError(404, "NOT_FOUND", "route_not_found");
    }

    private static Map<String, String> match(String[] segments, String[] parts) {
        if (segments.length != parts.length) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            if (segment.startsWith("{") && segment.endsWith("}")) {
                if (parts[i].isEmpty()) {
                    return null;
                }
                params.put(segment.substring(1, segment.length() - 1), URLDecoder.decode(parts[i].replace("+", "%2B"), StandardCharsets.UTF_8));
            } else if (!segment.equals(parts[i])) {
                return null;
            }
        }
        return params;
    }
}
