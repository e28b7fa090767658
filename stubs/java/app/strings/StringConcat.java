// Stand-in for an R8 outline (string joining) under a made-up name; no library has it, so it is
// written by its call shape.
package app.strings;

public final class StringConcat {

    private StringConcat() {
    }

    /** prefix + n; written (n, prefix). */
    public static String concat(int n, String prefix) {
        return prefix + n;
    }
}
