/*
 * Immutable record of a custom profile: an id, a display name, a version, four lists (domains,
 * wildcard domains, CIDRs and Android packages), two int counts and a status string. equals
 * compares every field, hashCode folds the same fields in declaration order, and toString prints
 * them all. Two records therefore match only when every list and count agrees.
 */
package app.welralio.ui;

import kotlin.jvm.internal.Intrinsics;
import app.util.CommonUtils;

import java.util.List;

public final class CustomProfileRecord {
    /**
     * The list fields are typed Object even though the constructor takes List. equals and hashCode
     * therefore use the runtime list's own methods, and under the java.util.List contract those
     * depend on element order.
     */
    public final Object androidPackages;
    public final Object cidrs;
    public final int cidrCount;
    public final Object domains;
    public final int domainCount;
    public final String id;
    public final String displayName;
    public final int version;
    public final Object wildcardDomains;
    public final String status;

    /**
     * Only displayName and status are null-checked. id and the four lists are not, yet equals and
     * hashCode dereference them, so a null there fails later with NullPointerException instead of
     * here.
     */
    public CustomProfileRecord(String id, String displayName, int version, List domains, List wildcardDomains, List cidrs, List androidPackages, int domainCount, int cidrCount, String status) {
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        Intrinsics.checkNotNullParameter(status, "status");
        this.id = id;
        this.displayName = displayName;
        this.version = version;
        this.domains = domains;
        this.wildcardDomains = wildcardDomains;
        this.cidrs = cidrs;
        this.androidPackages = androidPackages;
        this.domainCount = domainCount;
        this.cidrCount = cidrCount;
        this.status = status;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CustomProfileRecord)) {
            return false;
        }
        CustomProfileRecord customProfileRecord = (CustomProfileRecord) other;
        // id and the lists use a direct equals call, so the receiver's values must be non-null.
        // displayName and status go through null-tolerant Intrinsics.areEqual.
        return this.id.equals(customProfileRecord.id) && Intrinsics.areEqual(this.displayName, customProfileRecord.displayName) && this.version == customProfileRecord.version && this.domains.equals(customProfileRecord.domains) && this.wildcardDomains.equals(customProfileRecord.wildcardDomains) && this.cidrs.equals(customProfileRecord.cidrs) && this.androidPackages.equals(customProfileRecord.androidPackages) && this.domainCount == customProfileRecord.domainCount && this.cidrCount == customProfileRecord.cidrCount && Intrinsics.areEqual(this.status, customProfileRecord.status);
    }

    @Override
    public final int hashCode() {
        // Folds id, displayName, version, the four lists and the two counts in declaration order
        // through the CommonUtils helpers with multiplier 31, then adds the status hash last. It
        // uses exactly the fields that equals compares.
        return this.status.hashCode() + CommonUtils.hashCombineWithInt(this.cidrCount, CommonUtils.hashCombineWithInt(this.domainCount, (this.androidPackages.hashCode() + ((this.cidrs.hashCode() + ((this.wildcardDomains.hashCode() + ((this.domains.hashCode() + CommonUtils.hashCombineWithInt(this.version, CommonUtils.hashWithString(this.id.hashCode() * 31, 31, this.displayName), 31)) * 31)) * 31)) * 31)) * 31, 31), 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("CustomProfileRecord(id=");
        sb.append(this.id);
        sb.append(", displayName=");
        sb.append(this.displayName);
        sb.append(", version=");
        sb.append(this.version);
        sb.append(", domains=");
        sb.append(this.domains);
        sb.append(", wildcardDomains=");
        sb.append(this.wildcardDomains);
        sb.append(", cidrs=");
        sb.append(this.cidrs);
        sb.append(", androidPackages=");
        sb.append(this.androidPackages);
        sb.append(", domainCount=");
        sb.append(this.domainCount);
        sb.append(", cidrCount=");
        sb.append(this.cidrCount);
        sb.append(", status=");
        // appendTwo appends the status and the closing parenthesis, and its result is the returned
        // text.
        return CommonUtils.appendTwo(sb, this.status, ")");
    }
}
