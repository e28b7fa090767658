/*
 * Function0 adapter whose invoke calls VpnSessionManager.ensureNotSuperseded with the stored
 * operation budget and deferred recovery action and returns Unit, so the check can be handed
 * around as a callback. The name and signature passed to FunctionReferenceImpl only describe the
 * reference, and invoke does not read them.
 */
package app.billing;

import app.android.control.OperationBudget;
import app.devicelink.DeferredAction;
import app.tunnel.vpn.VpnSessionManager;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class EnsureCurrentAction extends FunctionReferenceImpl implements Function0 {
    public final int kind;
    public final OperationBudget operation;
    public final DeferredAction recovery;

    public EnsureCurrentAction(OperationBudget operationBudget, DeferredAction deferredAction, int kind) {
        super(0, Intrinsics.Kotlin.class, "ensureCurrent", "recoverWithinOperation$ensureCurrent(Lapp/welralio/android/core/AndroidConnectionOperation;Lkotlin/jvm/functions/Function0;)V", 0);
        this.kind = kind;
        // Both branches store the same two fields, so kind does not change construction.
        switch (kind) {
            case 1:
                this.operation = operationBudget;
                this.recovery = deferredAction;
                break;
            default:
                this.operation = operationBudget;
                this.recovery = deferredAction;
                break;
        }
    }

    @Override
    public final Object invoke() {
        // Kind 0 and every other value run the same check, and any exception it throws goes to the
        // caller.
        switch (this.kind) {
            case 0:
                VpnSessionManager.ensureNotSuperseded(this.operation, this.recovery);
                return Unit.INSTANCE;
            default:
                VpnSessionManager.ensureNotSuperseded(this.operation, this.recovery);
                return Unit.INSTANCE;
        }
    }
}
