/*
 * Derives the subscriptions page address from the configured service origin, and falls back to a
 * fixed default address when that origin is unusable. The origin is trimmed, parsed as a URI and
 * accepted only as a bare https origin. The result keeps its lowercased scheme and host and its
 * port, and takes /subscriptions as its path.
 */
package app.welralio.ui;

import java.net.URI;
import java.util.Locale;
import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;
import kotlin.ResultKt;

/**
 * Builds the subscriptions page URL from the service base URL.
 */
public abstract class SubscriptionUrls {
    static {
        ArraysKt.toSet(new String[]{"127.0.0.1", "localhost", "account.local.vpn-provider.example"});
    }

    public static String defaultSubscriptionUrl() {
        try {
            // The origin is trimmed first, and a result that is blank after trimming is treated as
            // absent, which leads to the default.
            String base = StringsKt.trim(app.android.control.EntitlementSupport.serviceOrigin("https://app.vpn-provider.example")).toString();
            if (base != null) {
                if (StringsKt.isBlank(base)) {
                    base = null;
                }
                if (base != null) {
                    Object parsed;
                    // A parse failure is captured as a Kotlin Result failure and turned into null,
                    // so a malformed origin falls back to the default instead of throwing.
                    try {
                        parsed = new URI(base);
                    } catch (Throwable e) {
                        parsed = ResultKt.createFailure(e);
                    }
                    URI uri = (URI) (parsed instanceof Result.Failure ? null : parsed);
                    if (uri != null) {
                        String host = uri.getHost();
                        if (host != null) {
                            Locale locale = Locale.ROOT;
                            String hostLower = host.toLowerCase(locale);
                            Intrinsics.checkNotNullExpressionValue(hostLower, "toLowerCase(...)");
                            if (StringsKt.isBlank(hostLower)) {
                                hostLower = null;
                            }
                            // The origin is accepted only with a non-blank host, an https scheme
                            // in any letter case, and no user info, query or fragment; failing any
                            // of these leads to the default.
                            if (hostLower != null && StringsKt.equals(uri.getScheme(), "https", true) && uri.getUserInfo() == null
                                    && uri.getQuery() == null && uri.getFragment() == null) {
                                String path = uri.getPath();
                                // The path may be empty or only slashes, so a path of "/" passes
                                // and "/api" is rejected. A port such as 8443 is kept, while the
                                // value -1, meaning no port, is left out of the built address.
                                if (StringsKt.trimEnd(path == null ? "" : path, '/').length() <= 0) {
                                    String scheme = uri.getScheme();
                                    Intrinsics.checkNotNullExpressionValue(scheme, "getScheme(...)");
                                    String schemeLower = scheme.toLowerCase(locale);
                                    Intrinsics.checkNotNullExpressionValue(schemeLower, "toLowerCase(...)");
                                    int port = uri.getPort();
                                    // toASCIIString percent-encodes any non-ASCII characters. This
                                    // constructor can throw the checked URISyntaxException, which
                                    // the outer catch rethrows.
                                    String asciiString = new URI(schemeLower, null, hostLower, port, "/subscriptions", null, null)
                                            .toASCIIString();
                                    Intrinsics.checkNotNullExpressionValue(asciiString, "toASCIIString(...)");
                                    return asciiString;
                                }
                            }
                        }
                    }
                }
            }
            return "https://app.vpn-provider.example/subscriptions";
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as it is, and
        // the declared return value is never produced.
        throw (T) thrown;
    }
}
