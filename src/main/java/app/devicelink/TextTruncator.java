/*
 * Cleans and shortens display text by grapheme count. truncate turns every whitespace or space
 * character into a space and drops code points whose Character.getType category is in
 * ignoredCharTypes. It then collapses runs of spaces and passes the result to truncateGraphemes
 * with an empty suffix.
 */
package app.devicelink;

import app.util.CommonUtils;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

public final class TextTruncator {
    /**
     * Values are compared against Character.getType results for each code point.
     */
    public static final Set<Integer> ignoredCharTypes = ArraysKt.toSet(new Integer[]{15, 16, 19, 18, 0, 13, 14});

    public static String truncate(int i, String str) {
        // Null or empty input returns an empty string.
        if (str != null && str.length() != 0) {
            StringBuilder sb = new StringBuilder(str.length());
            int i2 = 0;
            while (i2 < str.length()) {
                int iCodePointAt = str.codePointAt(i2);
                // Advances by one or two chars, so a surrogate pair is read as one code point.
                i2 += Character.charCount(iCodePointAt);
                if (!Character.isWhitespace(iCodePointAt) && !Character.isSpaceChar(iCodePointAt)) {
                    Integer numValueOf = Integer.valueOf(Character.getType(iCodePointAt));
                    if (!ignoredCharTypes.contains(numValueOf)) {
                        sb.appendCodePoint(iCodePointAt);
                    }
                } else {
                    sb.append(' ');
                }
            }
            // Splitting on spaces and keeping only non-empty pieces trims both ends and collapses
            // repeats: " a  b " becomes "a b".
            Iterable iterable = StringsKt.split(sb, new char[]{' '}, false, 0);
            ArrayList arrayList = new ArrayList();
            for (Object obj : iterable) {
                String obj2 = (String) obj;
                if (obj2.length() > 0) {
                    arrayList.add(obj2);
                }
            }
            // The limit is counted in grapheme clusters. With an empty suffix a cut adds nothing,
            // and only the text is returned.
            return truncateGraphemes(i, CollectionsKt.joinToString(arrayList, " ", "", "", -1, "...", null), "").text;
        }
        return "";
    }

    /**
     * Walks grapheme boundaries with a root-locale BreakIterator and cuts after the i-th cluster,
     * trimming trailing whitespace and appending str2. Example: i 3 on "ab cd" stops at offset 3,
     * giving "ab" plus str2 with the flag true. Text whose i-th boundary is its end, or with fewer
     * clusters, comes back unchanged with false. A non-positive i returns empty text, flagged true
     * unless the input was empty.
     */
    public static ShortenedText truncateGraphemes(int i, String str, String str2) {
        Intrinsics.checkNotNullParameter(str, "text");
        if (i <= 0) {
            return new ShortenedText("", str.length() > 0);
        }
        BreakIterator characterInstance = BreakIterator.getCharacterInstance(Locale.ROOT);
        characterInstance.setText(str);
        int iNext = characterInstance.next();
        int i2 = 0;
        while (iNext != -1) {
            i2++;
            if (i2 == i) {
                if (iNext >= str.length()) {
                    return new ShortenedText(str, false);
                }
                String strSubstring = str.substring(0, iNext);
                Intrinsics.checkNotNullExpressionValue(strSubstring, "substring(...)");
                return new ShortenedText(CommonUtils.concat(StringsKt.trimEnd(strSubstring).toString(), str2), true);
            }
            iNext = characterInstance.next();
        }
        return new ShortenedText(str, false);
    }
}
