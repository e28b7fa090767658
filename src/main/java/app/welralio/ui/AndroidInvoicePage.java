/*
 * Holds one page of invoices from a paged list, with the page's starting offset, a total count and
 * whether more pages follow. Equality and hashing cover all four fields. ProfileClickListener
 * reads the offset and the invoice count to work out the offset of the neighbouring page.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

import java.util.List;

public final class AndroidInvoicePage {
    /**
     * Declared as Object but only ever set from the constructor's List, so readers cast it back to
     * List.
     */
    public final Object invoices;
    public final int offset;
    public final int total;
    public final boolean hasMore;

    public AndroidInvoicePage(List invoices, int offset, int total, boolean hasMore) {
        Intrinsics.checkNotNullParameter(invoices, "invoices");
        this.invoices = invoices;
        this.offset = offset;
        this.total = total;
        this.hasMore = hasMore;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof AndroidInvoicePage) {
            AndroidInvoicePage androidInvoicePage = (AndroidInvoicePage) obj;
            if (Intrinsics.areEqual(this.invoices, androidInvoicePage.invoices) && this.offset == androidInvoicePage.offset && this.total == androidInvoicePage.total && this.hasMore == androidInvoicePage.hasMore) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hashes only the fields that equals compares, so equal pages give equal hashes.
     */
    public final int hashCode() {
        return Boolean.hashCode(this.hasMore) + CommonUtils.hashCombineWithInt(this.total, CommonUtils.hashCombineWithInt(this.offset, this.invoices.hashCode() * 31, 31), 31);
    }

    public final String toString() {
        return "AndroidInvoicePage(invoices=" + this.invoices + ", offset=" + this.offset + ", total=" + this.total + ", hasMore=" + this.hasMore + ")";
    }
}
