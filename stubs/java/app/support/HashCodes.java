// Stand-in for an R8 outline (hashCode folding) under a made-up name; no library has it, so it is
// written by its call shape.
package app.support;

public final class HashCodes {

    private HashCodes() {
    }

    /** One step of a hashCode fold: (hash + text.hashCode()) * multiplier. */
    public static int combine(int hash, int multiplier, String text) {
        return (hash + text.hashCode()) * multiplier;
    }
}
