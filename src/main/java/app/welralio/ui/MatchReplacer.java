/*
 * Kotlin replacement callback for regex matches: group 1 of each match is parsed as an int and
 * looked up in the map. A group that isn't a decimal number makes Integer.parseInt throw
 * NumberFormatException.
 */
package app.welralio.ui;

import java.util.Map;
import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

// Computes the replacement for a regex match whose first group is a numeric key into the map:
// mode 0 drops the first character of the match when the key maps to "1", otherwise the mapped text replaces the match.
public final class MatchReplacer implements Function1 {

    public final int mode;

    /**
     * Keys are Integers; mode 0 compares values with "1", and other modes use them as replacement
     * text.
     */
    public final Map groups;

    public MatchReplacer(Map map, int mode) {
        this.mode = mode;
        this.groups = map;
    }

    @Override
    public final Object invoke(Object argument) {
        String matched;
        switch (this.mode) {
            case 0:
                MatchResult match = (MatchResult) argument;
                Intrinsics.checkNotNullParameter(match, "match");
                int parsedInt = Integer.parseInt((String) match.getGroupValues().get(1));
                Map map = this.groups;
                if (Intrinsics.areEqual(map.get(Integer.valueOf(parsedInt)), "1")) {
                    matched = match.getValue();
                    Intrinsics.checkNotNullExpressionValue(matched, "group(...)");
                    // Example: match "x5", with group 1 being "5" and map {5:"1"}, returns "5".
                    return StringsKt.drop(matched, 1);
                }
                matched = match.getValue();
                Intrinsics.checkNotNullExpressionValue(matched, "group(...)");
                return matched;

            default:
                MatchResult replacementMatch = (MatchResult) argument;
                Intrinsics.checkNotNullParameter(replacementMatch, "match");
                int parsedInt2 = Integer.parseInt((String) replacementMatch.getGroupValues().get(1));
                // Example: map {2:"abc"} turns a match whose group 1 is "2" into "abc"; a missing
                // key leaves the match unchanged.
                String str = (String) this.groups.get(Integer.valueOf(parsedInt2));
                String groupVal = str;
                if (str == null) {
                    groupVal = replacementMatch.getValue();
                    Intrinsics.checkNotNullExpressionValue(groupVal, "group(...)");
                }
                return groupVal;
        }
    }
}
