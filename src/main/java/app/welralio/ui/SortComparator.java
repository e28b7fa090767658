/*
 * Comparator whose ordering is chosen by kind. Kind 0 orders installed apps by label, kinds 1 and
 * 2 order per-app usage by received plus sent bytes, and any other kind orders templates by
 * literal length. Every case compares through AndroidUpdateUtils.compareNullable.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;
import util.AndroidUpdateUtils;

import java.util.Comparator;
import java.util.Locale;

public final class SortComparator implements Comparator {
    // Selects which ordering this comparator applies.
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 0:
                InstalledAppEntry appEntry = (InstalledAppEntry) first;
                // Lowercasing with Locale.ROOT makes the comparison ignore case in the same way
                // whatever the device language.
                String lowerCase = appEntry.label.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                InstalledAppEntry appEntry2 = (InstalledAppEntry) second;
                String lowerCase2 = appEntry2.label.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                return AndroidUpdateUtils.compareNullable(lowerCase, lowerCase2);
            case 1:
                // Descending by total traffic.
                PerAppSessionUsage perAppSessionUsage = (PerAppSessionUsage) second;
                // The second argument's total is compared against the first's, the reverse of kind
                // 0's argument order. For example, totals of 100 for first and 300 for second
                // become a comparison of 300 with 100.
                Long total = perAppSessionUsage.rxBytes + perAppSessionUsage.txBytes;
                PerAppSessionUsage perAppSessionUsage2 = (PerAppSessionUsage) first;
                return AndroidUpdateUtils.compareNullable(total, perAppSessionUsage2.rxBytes + perAppSessionUsage2.txBytes);
            case 2:
                // Identical to kind 1, with the same swapped argument order.
                PerAppSessionUsage perAppSessionUsage3 = (PerAppSessionUsage) second;
                Long total2 = perAppSessionUsage3.rxBytes + perAppSessionUsage3.txBytes;
                PerAppSessionUsage perAppSessionUsage4 = (PerAppSessionUsage) first;
                return AndroidUpdateUtils.compareNullable(total2, perAppSessionUsage4.rxBytes + perAppSessionUsage4.txBytes);
            default:
                // The arguments are also swapped here, so templates order by literal length
                // opposite to the argument order.
                Template template = (Template) second;
                Template template2 = (Template) first;
                return AndroidUpdateUtils.compareNullable(template.literalLength, template2.literalLength);
        }
    }
}
