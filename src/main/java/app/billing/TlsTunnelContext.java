/*
 * Bundles an endpoint, a policy object and the JVM's default SSLContext, along with a pattern for
 * HTTP/1.x status lines.
 */
package app.billing;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import kotlin.text.Regex;

import app.access.AuthSessionFunction;
import app.api.DispatchTask;

public final class TlsTunnelContext {
    /**
     * Accepts HTTP/1.0 or 1.1, a status code from 100 to 599 and optional reason text, as in
     * HTTP/1.1 200 OK.
     */
    public static final Regex STATUS_LINE_PATTERN = new Regex("HTTP/1\\.[01] [1-5][0-9]{2}( .*)?");
    public final AuthSessionFunction endpoint;
    public final SSLContext sslContext;
    public final DispatchTask policy;

    public TlsTunnelContext(AuthSessionFunction endpoint, DispatchTask policy) throws NoSuchAlgorithmException {
        SSLContext context = SSLContext.getDefault();
        this.endpoint = endpoint;
        this.policy = policy;
        sslContext = context;
    }
}
