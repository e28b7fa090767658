// Stand-in for kotlin.text.Charsets under a made-up name: hands the constant on to kotlin-stdlib.
package app.text;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public final class TextCharsets {

    /** Charsets.UTF_8, Kotlin's default charset for text. */
    public static final Charset DEFAULT = Charsets.UTF_8;

    private TextCharsets() {
    }
}
