/*
 * Creates Google Play services client objects for several APIs, with the kind fixed at
 * construction choosing the client. Method c handles kinds 0 to 3 with the general callback types,
 * and d handles kinds 4 to 9 with n_2 callbacks; a kind that a method does not handle is passed to
 * the N1.b_2 implementation of that same method. Each branch casts the options object to the type
 * its client expects, so passing the wrong options type fails with ClassCastException.
 */
package E1;

import kotlin.jvm.internal.Intrinsics;

import N0.h_2;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import b1.e_2;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import d1.f_2;

import g1.j_2;
import g1.k_2;

import h1.n_2;

import v1.d_2;

public final class b_2 extends N1.b_2 {

    // Selects which client this builder creates.
    public final int d;

    public b_2(int kind) {
        this.d = kind;
    }

    /**
     * Kind 0 packs sign-in settings into a Bundle for F1.a_2; kinds 2 and 3 cast both callback
     * objects to n_2, so callers must pass n_2 instances there or the cast fails.
     */
    @Override
    public g1.c c(Context context, Looper looper, h_2 settings, Object o, j_2 callbacks, k_2 failureListener) {
        switch(this.d) {
            case 0: {
                a_2 options = (a_2)o;
                // Throws NullPointerException here when settings is null, before any bundle is
                // built.
                settings.getClass();
                Integer sessionId = (Integer)settings.b;
                Bundle bundle = new Bundle();
                bundle.putParcelable("com.google.android.gms.signin.internal.clientRequestedAccount", null);
                // The session id is optional: when settings.b is null the key is left out rather
                // than written as 0.
                if(sessionId != null) {
                    bundle.putInt("com.google.android.gms.common.internal.ClientSettings.sessionId", ((int)sessionId));
                }
                bundle.putBoolean("com.google.android.gms.signin.internal.offlineAccessRequested", false);
                bundle.putBoolean("com.google.android.gms.signin.internal.idTokenRequested", false);
                bundle.putString("com.google.android.gms.signin.internal.serverClientId", null);
                // Of the fixed flags, only prompt mode for the auth code is enabled; the requested
                // account, server client id, hosted domain and log session id are all stored as
                // null.
                bundle.putBoolean("com.google.android.gms.signin.internal.usePromptModeForAuthCode", true);
                bundle.putBoolean("com.google.android.gms.signin.internal.forceCodeForRefreshToken", false);
                bundle.putString("com.google.android.gms.signin.internal.hostedDomain", null);
                bundle.putString("com.google.android.gms.signin.internal.logSessionId", null);
                bundle.putBoolean("com.google.android.gms.signin.internal.waitForAccessTokenRefresh", false);
                return new F1.a_2(context, looper, settings, bundle, callbacks, failureListener);
            }
            case 1: {
                o.getClass();
                throw new ClassCastException();
            }
            case 2: {
                Y0.b_2 options = (Y0.b_2)o;
                return new v1.h_2(context, looper, settings, options, ((n_2)callbacks), ((n_2)failureListener));
            }
            case 3: {
                GoogleSignInOptions signInOptions = (GoogleSignInOptions)o;
                return new e_2(context, looper, settings, signInOptions, ((n_2)callbacks), ((n_2)failureListener));
            }
            default: {
                return super.c(context, looper, settings, o, callbacks, failureListener);
            }
        }
    }

    /**
     * Unlike c, the callbacks here are already typed as n_2 and are passed through unchanged.
     */
    @Override
    public g1.c d(Context context, Looper looper, h_2 settings, Object o, n_2 callbacks, n_2 failureListener) {
        switch(this.d) {
            case 4: {
                g1.a_2 apiOptions = (g1.a_2)o;
                // The Kotlin null checks throw before the client is constructed if the context,
                // looper or options are null.
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(looper, "looper");
                Intrinsics.checkNotNullParameter(apiOptions, "apiOptions");
                return new f_2(context, looper, 381, settings, callbacks, failureListener);
            }
            case 5: {
                g1.a_2 apiOptions = (g1.a_2)o;
                return new k1.a_2(context, looper, 449, settings, callbacks, failureListener);
            }
            case 6: {
                i1.j_2 options = (i1.j_2)o;
                return new k1.e_2(context, looper, settings, options, callbacks, failureListener);
            }
            case 7: {
                g1.a_2 apiOptions = (g1.a_2)o;
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(looper, "looper");
                Intrinsics.checkNotNullParameter(apiOptions, "apiOptions");
                return new u1.e_2(context, looper, 352, settings, callbacks, failureListener);
            }
            case 8: {
                Z0.i_2 options = (Z0.i_2)o;
                return new d_2(context, looper, settings, callbacks, failureListener);
            }
            case 9: {
                g1.a_2 apiOptions = (g1.a_2)o;
                return new y1.b_2(context, looper, 457, settings, callbacks, failureListener);
            }
            default: {
                return super.d(context, looper, settings, o, callbacks, failureListener);
            }
        }
    }
}
