package app.billing;

import app.welralio.android.WelraLioMainActivity;
import app.android.control.AuthSession;

import java.util.concurrent.atomic.AtomicLong;

public final class AuthStateSupplier implements H2.a_2 {
    public final int kind;
    public final I2.r_2 source;

    public AuthStateSupplier(I2.r_2 objectRef, int kind) {
        this.kind = kind;
        this.source = objectRef;
    }

    @Override
    public final Object a() {
        I2.r_2 objectRef = this.source;
        switch (this.kind) {
            case 0:
                return (AuthSession) objectRef.e;
            case 1:
                return (AuthSession) objectRef.e;
            case 2:
                AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
                return (AuthSession) objectRef.e;
            default:
                AtomicLong atomicLong2 = WelraLioMainActivity.nextRequestId;
                return (AuthSession) objectRef.e;
        }
    }
}
