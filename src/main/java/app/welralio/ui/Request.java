/*
 * Immutable key made of an intent string, an account generation and an optional tenant ID, with
 * value equality over all three fields.
 */
package app.welralio.ui;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

public final class Request {
    public final String intent;
    public final long accountGeneration;
    public final String tenantID;

    public Request(long accountGeneration, String intent, String tenantID) {
        this.intent = intent;
        this.accountGeneration = accountGeneration;
        this.tenantID = tenantID;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Request)) {
            return false;
        }
        Request request = (Request) other;
        String intent = request.intent;
        if (!Intrinsics.areEqual(this.intent, intent)) {
            return false;
        }
        if (this.accountGeneration != request.accountGeneration) {
            return false;
        }
        String str = this.tenantID;
        String str2 = request.tenantID;
        // Intrinsics.areEqual handles nulls, so a null tenantID equals only another null tenantID.
        if (!Intrinsics.areEqual(str, str2)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // intent is dereferenced directly, so hashCode expects it to be non-null; tenantID may be
        // null and then adds 0.
        int hashcode = this.intent.hashCode() * 31;
        int hashcode2 = CommonUtils.hashWithLong(this.accountGeneration, hashcode, 31);
        String str = this.tenantID;
        return hashcode2 + (str == null ? 0 : str.hashCode());
    }

    public final String toString() {
        return "Request(intent=" + this.intent + ", accountGeneration=" + this.accountGeneration + ", tenantID=" + this.tenantID + ")";
    }
}
