/*
 * Immutable pair of a text and a flag telling whether that text was cut short, compared, hashed
 * and printed by both fields.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;

public final class ShortenedText {
    public final String text;
    public final boolean truncated;

    public ShortenedText(String text, boolean truncated) {
        this.text = text;
        this.truncated = truncated;
    }

    @Override
    public final boolean equals(Object other) {
        return this == other ? true : other instanceof ShortenedText && Intrinsics.areEqual(this.text, ((ShortenedText)other).text) && this.truncated == ((ShortenedText)other).truncated;
    }

    @Override
    public final int hashCode() {
        // The hash is the text hash times 31 plus the flag's hash, from the same two fields as
        // equals, so equal values hash alike.
        return Boolean.hashCode(this.truncated) + this.text.hashCode() * 31;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // The printed name is Shortened, not the class name.
        stringBuilder.append("Shortened(text=");
        stringBuilder.append(this.text);
        stringBuilder.append(", truncated=");
        stringBuilder.append(this.truncated);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
