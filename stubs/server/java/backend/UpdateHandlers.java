// Part of the local replacement of the backend server (a stand-in, not the real service): the
// Android update feed the app's UpdateChecker asks. It holds one published release record and the
// APK file it names; the record's sha256 and size are computed from that file here, and the APK is
// served with Range support so an interrupted download can resume.
package backend;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class UpdateHandlers {

    /** The update part of the server's state (State.updates). */
    public static final class Store {
        /** The published release record, or null while none is published. */
        Map<String, Object> release;
        /** The APK file of that release. */
        byte[] apk;
        /** Catalogue revision; every publication raises it. */
        long revision;
    }

    void register(Router router) {
        router.add("GET", "/v1/app-updates/android/latest", this::latest);
        router.add("GET", "/v1/app-updates/android/apk/{publicationId}", this::apk);
    }

    /**
     * Publishes a release of the given APK. With sha256 null the file's own SHA-256 is recorded;
     * a test may give another to publish a release whose hash does not match its file.
     */
    public static Map<String, Object> publish(State state, String baseUrl, byte[] apk, long versionCode, String versionName,
                                       String signingCertSha256, String sha256) {
        synchronized (state) {
            Store store = state.updates;
            String publicationId = hex(digest(("publication:" + versionCode + ":" + store.revision + ":" + hex(digest(apk))).getBytes())).substring(0, 32);
            Map<String, Object> notes = new LinkedHashMap<>();
            notes.put("en", "Version " + versionName);
            notes.put("ru", "\u0412\u0435\u0440\u0441\u0438\u044f " + versionName);
            Map<String, Object> release = new LinkedHashMap<>();
            release.put("publicationId", publicationId);
            release.put("displayName", "8tunnel");
            release.put("versionName", versionName);
            release.put("versionCode", versionCode);
            release.put("releaseNotes", notes);
            release.put("downloadUrl", baseUrl + "/v1/app-updates/android/apk/" + publicationId);
            release.put("sha256", sha256 != null ? sha256 : hex(digest(apk)));
            release.put("sizeBytes", (long) apk.length);
            release.put("signingCertSha256", signingCertSha256);
            release.put("rolloutBasisPoints", 10000L);
            store.release = release;
            store.apk = apk.clone();
            store.revision++;
            return release;
        }
    }

    /** The release for a client of the given version_code: only a newer one is offered. */
    private Object latest(Request request) {
        Store store = request.state.updates;
        String asked = request.query("version_code");
        long installed;
        try {
            installed = asked == null ? 0L : Long.parseLong(asked);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "VALIDATION_FAILED", "version_code_invalid");
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("revision", store.revision);
        boolean newer = store.release != null && ((Long) store.release.get("versionCode")) > installed;
        answer.put("release", newer ? store.release : null);
        return answer;
    }

    private Object apk(Request request) {
        Store store = request.state.updates;
        if (store.release == null || !request.param("publicationId").equals(store.release.get("publicationId"))) {
            throw new ApiError(404, "NOT_FOUND", "release_not_found");
        }
        String range = request.header("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            long from;
            try {
                from = Long.parseLong(range.substring(6, range.length() - 1));
            } catch (NumberFormatException e) {
                throw new ApiError(416, "RANGE_NOT_SATISFIABLE", "range_invalid");
            }
            if (from < 0 || from >= store.apk.length) {
                throw new ApiError(416, "RANGE_NOT_SATISFIABLE", "range_invalid");
            }
            return new Router.Reply(206, Arrays.copyOfRange(store.apk, (int) from, store.apk.length));
        }
        return new Router.Reply(200, store.apk.clone());
    }

    private static byte[] digest(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
