// Stand-in for R8's name of the Telegram login SDK's static configuration (not rebuilt): the client
// id, redirect URL, scopes, the optional extra parameter and the PKCE code verifier, with the
// verifier's pattern.
package Z2;

import java.util.List;
import java.util.regex.Pattern;

public final class m_2 {
    public static String a;
    public static String b;
    public static List c;
    public static String d;
    public static String e;
    /** The PKCE code verifier pattern (RFC 7636: 43 to 128 unreserved characters). */
    public static final VerifierPattern g = new VerifierPattern();

    private m_2() {
    }

    public static final class VerifierPattern {
        private final Pattern pattern = Pattern.compile("[A-Za-z0-9\\-._~]{43,128}");

        private VerifierPattern() {
        }

        /** Whether the whole input matches. */
        public boolean d(String input) {
            return pattern.matcher(input).matches();
        }
    }
}
