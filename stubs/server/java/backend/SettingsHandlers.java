// Part of the local replacement of the backend server (a stand-in, not the real service): each
// account's privacy settings (/v1/privacy/me/settings) and data classes (/v1/privacy/me/data-classes), its custom routing profiles
// (/v1/profiles/custom) and the portal notices of its inbox (/v1/notifications).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class SettingsHandlers {

    /** The settings part of the server's state (State.settings). */
    public static final class Store {
        /** The privacy settings of each account, by user id. */
        public final Map<String, Map<String, Object>> privacy = new LinkedHashMap<>();
        /** The custom profiles, by profile id. */
        public final Map<String, Map<String, Object>> profiles = new LinkedHashMap<>();
        /** The user id that owns each custom profile, by profile id. */
        public final Map<String, String> profileOwners = new LinkedHashMap<>();
        /** The portal notices of each account, by user id, oldest first. */
        public final Map<String, List<Map<String, Object>>> notices = new LinkedHashMap<>();

        /** Adds a notice to the account's inbox (the portal's side) and gives it back. */
        public Map<String, Object> addNotice(String userId, String title, String body, String createdAt) {
            Map<String, Object> notice = new LinkedHashMap<>();
            notice.put("portal_notification_id", "pnt_" + UUID.randomUUID().toString().replace("-", ""));
            notice.put("user_id", userId);
            notice.put("title", title);
            notice.put("body", body);
            notice.put("created_at", createdAt);
            notices.computeIfAbsent(userId, k -> new ArrayList<>()).add(notice);
            return notice;
        }
    }

    private static final Set<String> TELEMETRY_LEVELS = Set.of("off", "minimal", "diagnostic");
    private static final Set<String> SUPPORT_SHARING = Set.of("disabled", "ask_each_time");

    void register(Router router) {
        router.add("GET", "/v1/privacy/me/settings", this::getPrivacy);
        router.add("PATCH", "/v1/privacy/me/settings", this::patchPrivacy);
        router.add("GET", "/v1/privacy/me/data-classes", this::dataClasses);
        router.add("GET", "/v1/profiles/custom", this::listProfiles);
        router.add("POST", "/v1/profiles/custom", this::createProfile);
        router.add("GET", "/v1/profiles/custom/{id}", this::getProfile);
        router.add("PATCH", "/v1/profiles/custom/{id}", this::updateProfile);
        router.add("DELETE", "/v1/profiles/custom/{id}", this::deleteProfile);
        router.add("GET", "/v1/notifications", this::listNotices);
    }

    private Map<String, Object> privacy(Request request) {
        return request.state.settings.privacy.computeIfAbsent(request.caller().account().id, k -> {
            Map<String, Object> settings = new LinkedHashMap<>();
            settings.put("telemetry_level", "minimal");
            settings.put("support_sharing_default", "ask_each_time");
            settings.put("allow_product_metrics", false);
            settings.put("allow_route_diagnostics", false);
            return settings;
        });
    }

    private Object getPrivacy(Request request) {
        Map<String, Object> answer = new LinkedHashMap<>(privacy(request));
        answer.put("passive_path_collection_enabled", !"off".equals(answer.get("telemetry_level")) && Boolean.TRUE.equals(answer.get("allow_route_diagnostics")));
        return answer;
    }

    /**
     * The data this service keeps for the account, and what it never stores: what it keeps for an
     * account here (its sign-in, devices, sessions, and the errors it logs).
     */
    private Object dataClasses(Request request) {
        List<Object> kept = new ArrayList<>(List.of("\u0418\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440 \u0438 \u0441\u043f\u043e\u0441\u043e\u0431\u044b \u0432\u0445\u043e\u0434\u0430",
                "\u0412\u0435\u0440\u0441\u0438\u044f \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u0438 \u043f\u0440\u0438\u0432\u044f\u0437\u043a\u0430 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430",
                "\u0421\u0432\u0435\u0434\u0435\u043d\u0438\u044f \u043e \u0441\u0435\u0441\u0441\u0438\u0438",
                "\u0422\u0435\u0445\u043d\u0438\u0447\u0435\u0441\u043a\u0438\u0435 \u043e\u0448\u0438\u0431\u043a\u0438"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data_classes", kept);
        answer.put("never_store", List.of("packet_payload", "password", "dns_query", "browsing_history"));
        return answer;
    }

    private Object patchPrivacy(Request request) {
        Map<String, Object> settings = privacy(request);
        Map<String, Object> body = request.body();
        Map<String, Object> changed = new LinkedHashMap<>(settings);
        for (Map.Entry<String, Object> entry : body.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            switch (key) {
                case "client_reason" -> { }
                case "telemetry_level" -> {
                    if (!TELEMETRY_LEVELS.contains(value)) throw ApiError.badRequest("telemetry_level_invalid");
                    changed.put(key, value);
                }
                case "support_sharing_default" -> {
                    if (!SUPPORT_SHARING.contains(value)) throw ApiError.badRequest("support_sharing_default_invalid");
                    changed.put(key, value);
                }
                case "allow_product_metrics", "allow_route_diagnostics" -> {
                    if (!(value instanceof Boolean)) throw ApiError.badRequest(key + "_invalid");
                    changed.put(key, value);
                }
                default -> throw ApiError.badRequest("setting_unknown");
            }
        }
        settings.putAll(changed);
        return getPrivacy(request);
    }

    private Map<String, Object> ownProfile(Request request) {
        String id = request.param("id");
        Map<String, Object> profile = request.state.settings.profiles.get(id);
        if (profile == null || !request.caller().account().id.equals(request.state.settings.profileOwners.get(id))) {
            throw new ApiError(404, "PROFILE_NOT_FOUND", "profile_not_found");
        }
        return profile;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> body, String key) {
        Object value = body.get(key);
        if (value == null) return new ArrayList<>();
        if (!(value instanceof List)) throw ApiError.badRequest(key + "_invalid");
        for (Object item : (List<Object>) value) {
            if (!(item instanceof String) || ((String) item).isBlank()) throw ApiError.badRequest(key + "_invalid");
        }
        return new ArrayList<>((List<Object>) value);
    }

    /** Writes the body's fields into the profile; the name is required and not blank. */
    private static void apply(Map<String, Object> profile, Map<String, Object> body) {
        Object name = body.containsKey("display_name") ? body.get("display_name") : profile.get("display_name");
        if (!(name instanceof String) || ((String) name).isBlank()) throw ApiError.badRequest("display_name_required");
        profile.put("display_name", ((String) name).trim());
        for (String key : new String[]{"domains", "wildcard_domains", "cidrs", "android_packages"}) {
            if (body.containsKey(key) || !profile.containsKey(key)) profile.put(key, list(body, key));
        }
        profile.put("domain_count", ((List<?>) profile.get("domains")).size() + ((List<?>) profile.get("wildcard_domains")).size());
        profile.put("cidr_count", ((List<?>) profile.get("cidrs")).size());
    }

    private Object listProfiles(Request request) {
        String userId = request.caller().account().id;
        List<Object> items = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : request.state.settings.profiles.entrySet()) {
            if (userId.equals(request.state.settings.profileOwners.get(entry.getKey()))) items.add(entry.getValue());
        }
        return Map.of("profiles", items);
    }

    private Object createProfile(Request request) {
        String userId = request.caller().account().id;
        Map<String, Object> profile = new LinkedHashMap<>();
        String id = "cpr_" + UUID.randomUUID().toString().replace("-", "");
        profile.put("id", id);
        profile.put("version", 1L);
        profile.put("status", "active");
        apply(profile, request.body());
        request.state.settings.profiles.put(id, profile);
        request.state.settings.profileOwners.put(id, userId);
        return new Router.Reply(201, profile);
    }

    private Object getProfile(Request request) {
        return ownProfile(request);
    }

    private Object updateProfile(Request request) {
        Map<String, Object> profile = ownProfile(request);
        Map<String, Object> changed = new LinkedHashMap<>(profile);
        apply(changed, request.body());
        changed.put("version", ((Number) profile.get("version")).longValue() + 1);
        profile.putAll(changed);
        return profile;
    }

    private Object deleteProfile(Request request) {
        ownProfile(request);
        request.state.settings.profiles.remove(request.param("id"));
        request.state.settings.profileOwners.remove(request.param("id"));
        return null;
    }

    private Object listNotices(Request request) {
        State.Caller caller = request.caller();
        int limit = 50;
        String asked = request.query("limit");
        if (asked != null) {
            try {
                limit = Integer.parseInt(asked);
            } catch (NumberFormatException e) {
                throw ApiError.badRequest("limit_invalid");
            }
            if (limit < 1 || limit > 100) throw ApiError.badRequest("limit_invalid");
        }
        List<Map<String, Object>> all = request.state.settings.notices.getOrDefault(caller.account().id, List.of());
        // Newest first, as an inbox lists them.
        List<Object> items = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && items.size() < limit; i--) {
            items.add(all.get(i));
        }
        return Map.of("notifications", items);
    }
}
