/*
 * Packages a deferred callback as a Function0 whose behaviour depends on kind. Each constructor
 * fixes the kind and stores the activity in password, while name and email hold objects specific
 * to that kind. Every kind first compares its saved generation against a live counter or an
 * operation check on the activity, so a stale callback does nothing. Kind 0 returns a Boolean and
 * the others return Unit.
 */
package app.welralio.ui;

import android.net.ConnectivityManager;
import android.net.Network;

import app.android.control.AuthSession;
import app.android.control.TenantContext;
import app.closeables.IllegalEnumException;
import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class DeferredAction implements Function0 {
    public final long generation;
    public final Object name;
    public final Object email;
    public final WelraLioMainActivity password;
    public final int kind;

    /**
     * Used for kinds 0 and 1. Kind 0 expects name to be a ConnectivityManager and email a Network,
     * while kind 1 expects name to be a tenant id and email a Function0.
     */
    public DeferredAction(long generation, WelraLioMainActivity activity, Object name, Object email, int kind) {
        this.kind = kind;
        this.generation = generation;
        password = activity;
        this.name = name;
        this.email = email;
    }

    public DeferredAction(BooleanRef activationState, long activationGeneration, WelraLioMainActivity welraLioMainActivity, String email) {
        this.kind = 2;
        this.name = activationState;
        this.generation = activationGeneration;
        this.password = welraLioMainActivity;
        this.email = email;
    }

    public DeferredAction(WelraLioMainActivity activity, String email, long requestId, AccountMode mode) {
        this.kind = 3;
        this.password = activity;
        this.name = email;
        this.generation = requestId;
        this.email = mode;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0 -> {
                long current = ((WelraLioMainActivity) password).attemptCounter.get();
                // True only when no newer attempt has started and the active network is still the
                // one that was captured.
                return Boolean.valueOf(generation == current && Intrinsics.areEqual(((ConnectivityManager) name).getActiveNetwork(), (Network) email));
            }
            case 1 -> {
                if (generation == ((WelraLioMainActivity) password).circleRipple.get()) {
                    WelraLioMainActivity welraLioMainActivity = (WelraLioMainActivity) password;
                    AuthSession session = welraLioMainActivity.state.snapshotCache;
                    TenantContext tenant = session == null ? null : session.tenant;
                    String tenantID = tenant == null ? null : tenant.tenantId;
                    // Runs the stored callback only when the session's tenant still matches. A
                    // missing session or tenant yields null, which matches only a null name.
                    if (Intrinsics.areEqual((String) name, tenantID)) {
                        ((Function0) email).invoke();
                    }
                }
                return Unit.INSTANCE;
            }
            case 2 -> {
                BooleanRef activationState = (BooleanRef) name;
                // The BooleanRef makes this a one-shot: with generation 5 and attemptCounter at 5,
                // the first call sets the flag and completes sign-in, and any later call through
                // an action sharing that flag sees true and skips.
                if (!activationState.element && generation == ((WelraLioMainActivity) password).attemptCounter.get()) {
                    activationState.element = true;
                    ((WelraLioMainActivity) password).isLoading = false;
                    ((WelraLioMainActivity) password).state.isFirstLaunch = false;
                    ((WelraLioMainActivity) password).completeTelegramSignIn((String) email);
                }
                return Unit.INSTANCE;
            }
            // Reached for kind 3 and for any kind other than 0 to 2.
            default -> {
                if (((WelraLioMainActivity) password).isCurrentOperation(generation, (String) name)) {
                    ((WelraLioMainActivity) password).state.isFirstLaunch = false;
                    // Any AccountMode ordinal other than 0 or 1 throws IllegalEnumException.
                    switch (((AccountMode) email).ordinal()) {
                        case 0:
                            ((WelraLioMainActivity) password).showAlreadyRegistered((String) name);
                            break;
                        case 1:
                            ((WelraLioMainActivity) password).startSignUp((String) name);
                            break;
                        default:
                            throw new IllegalEnumException();
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
