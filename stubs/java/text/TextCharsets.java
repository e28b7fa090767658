// Stand-in for kotlin.text.Charsets under a made-up name: hands the constant on to kotlin-stdlib.
package text;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public final class TextCharsets {

    /** Charsets.UTF_8. */
    public static final Charset UTF_8 = Charsets.UTF_8;

    private TextCharsets() {
    }
}
