// Part of the local replacement of the backend server (a stand-in, not the real service):
// one request as a handler sees it: path parameters, query, headers, JSON body and the caller.
package backend;

import com.sun.net.httpserver.Headers;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

public final class Request {
    public final State state;
    public final String method;
    public final String path;
    private final Map<String, String> params;
    private final Map<String, String> query = new HashMap<>();
    private final Headers headers;
    private final Object json;

    Request(State state, String method, String path, Map<String, String> params, String rawQuery, Headers headers, byte[] body) {
        this.state = state;
        this.method = method;
        this.path = path;
        this.params = params;
        this.headers = headers;
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        String text = new String(body, StandardCharsets.UTF_8);
        String type = headers.getFirst("Content-Type");
        try {
            // A form (the Telegram token endpoint's stand-in takes one) reads as an object of its fields.
            this.json = text.isBlank() ? null : type != null && type.startsWith("application/x-www-form-urlencoded") ? form(text) : Json.parse(text);
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "INVALID_JSON", "invalid_json");
        }
    }

    private static Map<String, Object> form(String text) {
        Map<String, Object> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** A {name} segment of the route's path. */
    public String param(String name) {
        return params.get(name);
    }

    /** A query parameter, or null. */
    public String query(String name) {
        return query.get(name);
    }

    /** A request header, or null. */
    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The JSON object sent, empty when there was no body; 400 when the body is not an object. */
    @SuppressWarnings("unchecked")
    /** The parsed JSON body as it came (object, array, ...), or null. */
    public Object json() {
        return json;
    }

    public Map<String, Object> body() {
        if (json == null) {
            return new HashMap<>();
        }
        if (!(json instanceof Map)) {
            throw ApiError.badRequest("body_not_object");
        }
        return (Map<String, Object>) json;
    }

    /** A string field of the body, trimmed, or null when absent, null or blank; 400 when not a string. */
    public String text(String key) {
        Object value = body().get(key);
        if (value == null) {
            return null;
        }
        if (!(value instanceof String string)) {
            throw ApiError.badRequest(key + "_not_string");
        }
        String trimmed = string.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /** The caller named by a valid "Authorization: Bearer" access token; 401 otherwise. */
    public State.Caller caller() {
        String header = header("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            throw new ApiError(401, "AUTH_REQUIRED", "missing_bearer_token");
        }
        Map<String, Object> claims = state.tokens.verify(header.substring(7).trim());
        if (claims == null) {
            throw new ApiError(401, "AUTH_TOKEN_INVALID", "invalid_access_token");
        }
        if (!(claims.get("exp") instanceof Long exp) || !Instant.ofEpochSecond(exp).isAfter(state.now())) {
            throw new ApiError(401, "AUTH_TOKEN_EXPIRED", "access_token_expired");
        }
        State.AuthSession session = state.sessions.get(claims.get("sid"));
        State.Account account = state.accounts.get(claims.get("sub"));
        if (session == null || session.revokedAt != null || account == null) {
            throw new ApiError(401, "AUTH_SESSION_REVOKED", "session_revoked");
        }
        return new State.Caller(account, state.tenants.get(account.tenantId), session);
    }
}
