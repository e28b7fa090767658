// Stand-in for R8's name of kotlin.text.Charsets: hands each constant on to kotlin-stdlib.
package P2;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public final class a_2 {

    /** Charsets.UTF_8. */
    public static final Charset a = Charsets.UTF_8;

    /** Charsets.US_ASCII (the callers encode ASCII protocol text). */
    public static final Charset b = Charsets.US_ASCII;

    private a_2() {
    }
}
