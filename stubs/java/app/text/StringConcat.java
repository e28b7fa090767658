// Stand-in for an R8 outline (string joining) under a made-up name; no library has it, so it is
// written by its call shape.
package app.text;

public final class StringConcat {

    private StringConcat() {
    }

    /** first + second + third. */
    public static String concat3(String first, String second, String third) {
        return first + second + third;
    }
}
