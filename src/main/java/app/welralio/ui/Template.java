/*
 * Value-style holder for one compiled template, made of a key, a regex, a target string, a list of
 * slots, a flag and a length. equals compares all six fields, hashCode folds the same six into one
 * number, and toString lists them with their names, so templates can serve as keys in hash-based
 * sets and maps.
 */
package app.welralio.ui;

import app.util.CommonUtils;

import java.util.ArrayList;
import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;

/**
 * A compiled template: its key, match pattern, target, slots and argument details.
 */
public final class Template {
    public final String key;
    /**
     * Compared through its own equals in equals(). Only key and target are null-checked here; a
     * null pattern or slots list throws in equals and hashCode.
     */
    public final Regex pattern;
    public final String target;
    /**
     * Mutable list kept by reference; changing it after the template has been placed in a hash set
     * or map changes its hash.
     */
    public final ArrayList slots;
    public final boolean countArguments;
    public final int literalLength;

    public Template(String key, Regex pattern, String target, ArrayList slots, boolean countArguments, int literalLength) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(target, "target");
        this.key = key;
        this.pattern = pattern;
        this.target = target;
        this.slots = slots;
        this.countArguments = countArguments;
        this.literalLength = literalLength;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Template)) {
            return false;
        }
        Template other = (Template) o;
        return Intrinsics.areEqual(this.key, other.key) && this.pattern.equals(other.pattern) && Intrinsics.areEqual(this.target, other.target) && this.slots.equals(other.slots) && this.countArguments == other.countArguments && this.literalLength == other.literalLength;
    }

    public int hashCode() {
        // Multiplies the running value by 31 before adding each of key, pattern and slots. The
        // CommonUtils helpers fold in target and countArguments, and literalLength is added last.
        int hash = (this.slots.hashCode() + CommonUtils.hashWithString((this.pattern.hashCode() + (this.key.hashCode() * 31)) * 31, 31, this.target)) * 31;
        return Integer.hashCode(this.literalLength) + CommonUtils.hashWithBoolean(hash, 31, this.countArguments);
    }

    public String toString() {
        return "Template(key=" + this.key + ", pattern=" + this.pattern + ", target=" + this.target + ", slots=" + this.slots + ", countArguments=" + this.countArguments + ", literalLength=" + this.literalLength + ")";
    }
}
