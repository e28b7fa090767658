/*
 * Binder client that hands the remote IBinder, descriptor and code unchanged to its superclass.
 */
package app.signin2;

import android.os.IBinder;

public final class SignInServiceClient extends com.google.android.gms.internal.play_billing.d_2 {
    public SignInServiceClient(IBinder remote, String descriptor, int code) {
        super(remote, descriptor, code);
    }
}
