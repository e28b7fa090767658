// Stand-in for R8 outlines (string joining) under a made-up name; no library has them, so each is
// written by its call shape.
package app.text;

public final class Strings {

    private Strings() {
    }

    /** first + second + third. */
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /** prefix + n + suffix. */
    public static String surround(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }
}
