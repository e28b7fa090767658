/*
 * Zero-argument function object that, when invoked, calls the service's static checkRollbackPath
 * with the service, session generation and network snapshot captured at construction, then returns
 * Unit.
 */
package app.billing;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.welralio.android.vpn.WelraLioVpnService;
import kotlin.Unit;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class RollbackPathCheck extends FunctionReferenceImpl implements Function0 {
    public final WelraLioVpnService service;
    public final int sessionGeneration;
    public final Snapshot2 snapshot;

    public RollbackPathCheck(WelraLioVpnService service, int sessionGeneration, Snapshot2 snapshot) {
        // The arity 0 and the name and signature strings only describe the reference. invoke does
        // the actual work directly.
        super(0, Intrinsics.Kotlin.class, "checkRollbackPath", "handleServiceCommand$checkRollbackPath(Lapp/welralio/android/vpn/WelraLioVpnService;ILapp/welralio/android/vpn/AndroidPhysicalNetworkPolicy$Snapshot;)V", 0);
        this.service = service;
        this.sessionGeneration = sessionGeneration;
        this.snapshot = snapshot;
    }

    @Override
    public final Object invoke() {
        WelraLioVpnService.checkRollbackPath(this.service, this.sessionGeneration, this.snapshot);
        return Unit.INSTANCE;
    }
}
