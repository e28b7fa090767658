/*
 * Wraps a shared Ref.ObjectRef as a Kotlin Function0 that returns the reference's current element
 * cast to AuthSession, so each call sees whatever session was last stored there, not a value fixed
 * at construction.
 */
package app.billing;

import app.welralio.android.WelraLioMainActivity;
import app.android.control.AuthSession;

import java.util.concurrent.atomic.AtomicLong;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class AuthStateSupplier implements Function0 {
    public final int kind;
    public final Ref.ObjectRef source;

    public AuthStateSupplier(Ref.ObjectRef objectRef, int kind) {
        this.kind = kind;
        this.source = objectRef;
    }

    /** The session this supplier hands out (invoke under the name the recovery code calls). */
    public final AuthSession getSession() {
        return (AuthSession) invoke();
    }

    @Override
    public final Object invoke() {
        Ref.ObjectRef objectRef = this.source;
        // Every kind returns the same element, so kind does not change the result.
        switch (this.kind) {
            case 0:
                // A null element comes back as null, while a value that is not an AuthSession
                // throws ClassCastException.
                return (AuthSession) objectRef.element;
            case 1:
                return (AuthSession) objectRef.element;
            case 2:
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                return (AuthSession) objectRef.element;
            default:
                AtomicLong atomicLong2 = WelraLioMainActivity.nextRequestId;
                return (AuthSession) objectRef.element;
        }
    }
}
