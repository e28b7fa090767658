package app.database;

import java.net.MalformedURLException;
import java.net.URL;

/** Static helpers shared by several parts of the app. */
public final class CursorColumnFormatter {
    private CursorColumnFormatter() {
    }

    /**
     * The next URL of a redirect ApiClient follows, or null when the answer is final: only a
     * redirect that keeps the method (307 and 308, or 301 to 303 for GET and HEAD) and stays on the
     * origin of the first URL is followed, for at most 5 hops.
     */
    public static URL resolveRedirect(URL originalURL, URL url, String method, int status, String location, int hop) throws MalformedURLException {
        boolean keepsMethod = status == 307 || status == 308
                || ((status == 301 || status == 302 || status == 303) && ("GET".equals(method) || "HEAD".equals(method)));
        if (!keepsMethod || location == null || location.isBlank() || hop >= 5) {
            return null;
        }
        URL target = new URL(url, location);
        boolean sameOrigin = target.getProtocol().equalsIgnoreCase(originalURL.getProtocol())
                && target.getHost().equalsIgnoreCase(originalURL.getHost())
                && effectivePort(target) == effectivePort(originalURL);
        return sameOrigin ? target : null;
    }

    private static int effectivePort(URL url) {
        return url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
    }
}
