/*
 * Bundles what a measurement run needs to start: the test kind, an API holder, a device id, the
 * history namespace and store, a diagnostics flag and an upload permission object. Three alias
 * fields point at the same objects as the namespace, store and API holder. Only history is
 * null-checked on construction, and equals, hashCode and toString cover just the seven constructor
 * arguments.
 */
package app.soldafen;

import app.billing.PassivePathConfigTask;
import app.tunnel.vpn.TaggedHolder;
import kotlin.jvm.internal.Intrinsics;

public final class SoldaFenStartRequest {
    public final String testKind;
    public final TaggedHolder api;
    public final String deviceId;
    public final String historyNamespace;
    public final SoldaFenHistoryStore history;
    public final boolean routeDiagnosticsAllowed;
    public final PassivePathConfigTask outcomeUploadAllowed;
    /** Other names the measurement run reads: account = historyNamespace, store = history, batch = api. */
    public final String account;
    public final SoldaFenHistoryStore store;
    public final TaggedHolder batch;

    public SoldaFenStartRequest(final String testKind, final TaggedHolder api, final String deviceId, final String historyNamespace, final SoldaFenHistoryStore history, final boolean routeDiagnosticsAllowed, final PassivePathConfigTask outcomeUploadAllowed) {
        Intrinsics.checkNotNullParameter(history, "history");
        this.testKind = testKind;
        this.api = api;
        this.deviceId = deviceId;
        this.historyNamespace = historyNamespace;
        this.history = history;
        this.routeDiagnosticsAllowed = routeDiagnosticsAllowed;
        this.outcomeUploadAllowed = outcomeUploadAllowed;
        // The aliases are assigned from the same arguments, so they always reference the same
        // objects, and leaving them out of equals and hashCode changes nothing.
        this.account = historyNamespace;
        this.store = history;
        this.batch = api;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof SoldaFenStartRequest)) return false;
        // Five fields are compared with a direct .equals call, so equality needs testKind, api,
        // deviceId, historyNamespace and outcomeUploadAllowed to be non-null in this request; only
        // history goes through the null-safe areEqual.
        return this.testKind.equals(((SoldaFenStartRequest) other).testKind) && this.api.equals(((SoldaFenStartRequest) other).api) && this.deviceId.equals(((SoldaFenStartRequest) other).deviceId) && this.historyNamespace.equals(((SoldaFenStartRequest) other).historyNamespace) && Intrinsics.areEqual(this.history, ((SoldaFenStartRequest) other).history) && this.routeDiagnosticsAllowed == ((SoldaFenStartRequest) other).routeDiagnosticsAllowed && this.outcomeUploadAllowed.equals(((SoldaFenStartRequest) other).outcomeUploadAllowed);
    }

    @Override
    public final int hashCode() {
        // Uses the same fields in the same order as equals, each folded as result * 31 + hash, and
        // has the same non-null needs.
        int result = this.testKind.hashCode();
        result = result * 31 + this.api.hashCode();
        result = result * 31 + this.deviceId.hashCode();
        result = result * 31 + this.historyNamespace.hashCode();
        result = result * 31 + this.history.hashCode();
        result = result * 31 + Boolean.hashCode(this.routeDiagnosticsAllowed);
        result = result * 31 + this.outcomeUploadAllowed.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        // Prints the nested objects through their own toString, so this output depends on those
        // classes.
        return "SoldaFenStartRequest(testKind=" + this.testKind + ", api=" + this.api + ", deviceId=" + this.deviceId + ", historyNamespace=" + this.historyNamespace + ", history=" + this.history + ", routeDiagnosticsAllowed=" + this.routeDiagnosticsAllowed + ", outcomeUploadAllowed=" + this.outcomeUploadAllowed + ")";
    }
}
