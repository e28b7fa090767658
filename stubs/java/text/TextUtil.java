// Stand-in for an R8 outline (string joining) under a made-up name; no library has it, so it is
// written by its call shape.
package text;

public final class TextUtil {

    private TextUtil() {
    }

    /** first + second. */
    public static String concat(String first, String second) {
        return first + second;
    }
}
