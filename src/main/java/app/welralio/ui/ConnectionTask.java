/*
 * Runs one of three connection steps, chosen by the constructor: resolving applications, applying
 * the resolved list, or completing a Google sign-in. Kind 0 resolves the payload's applications
 * and hands a kind-1 task to runForOwner with the owner's id and account key. Kind 1 stores the
 * result only if the request id, user, connection id and requested application set still match the
 * activity's session. Kind 2 applies the sign-in under EntitlementSupport.syncLock, schedules the
 * follow-ups, and logs the fresh server session out whenever that sign-in was not applied.
 */
package app.welralio.ui;

import app.api.AuthApi;
import app.android.control.EntitlementSupport;
import app.welralio.android.WelraLioMainActivity;
import app.log.MessagingHelpers;
import app.vpn.VpnAllowedApplicationPlan;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class ConnectionTask implements Function0 {
    /**
     * Fixed by the constructor used (0, 1 or 2); invoke casts payload and target to the types that
     * constructor took, so the two fields must match the kind.
     */
    public final int kind;
    public final long requestId;
    public final WelraLioMainActivity activity;
    public final String accountId;
    public final long expectedConnectionId;
    public final Object payload;
    public final Object target;

    public ConnectionTask(WelraLioMainActivity activity, AccountOperationToken target, List payload, long requestId, long expectedConnectionId, String accountId) {
        this.kind = 0;
        this.activity = activity;
        this.target = target;
        this.payload = payload;
        this.requestId = requestId;
        this.expectedConnectionId = expectedConnectionId;
        this.accountId = accountId;
    }

    public ConnectionTask(long requestId, WelraLioMainActivity activity, String accountId, long expectedConnectionId, List payload, List target) {
        this.kind = 1;

        this.requestId = requestId;
        this.activity = activity;
        this.accountId = accountId;
        this.expectedConnectionId = expectedConnectionId;
        this.payload = payload;
        this.target = target;
    }

    public ConnectionTask(WelraLioMainActivity activity, GoogleLoginAttempt target, String accountId, String payload, long requestId, long expectedConnectionId) {
        this.kind = 2;
        this.activity = activity;
        this.target = target;
        this.accountId = accountId;
        this.payload = payload;
        this.requestId = requestId;
        this.expectedConnectionId = expectedConnectionId;
    }


    @Override
    public final Object invoke() {
        WelraLioMainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                Object result;
                AtomicLong nextRequestId = WelraLioMainActivity.requestCounter;
                try {
                    result = activity.resolveApplications((List) payload, requestId);
                } catch (Throwable error) {
                    result = MessagingHelpers.toFailure(error);
                }

                List list = (List) (result instanceof Result.Failure ? null : result);

                ConnectionTask task_launch = new ConnectionTask(this.expectedConnectionId, activity, this.accountId, this.requestId, (List) payload, list);
                AccountOperationToken owner = (AccountOperationToken) target;

                activity.getClass();
                String key = owner.accountKey;

                // The follow-up runs through runForOwner under the owner's id and account key,
                // which are taken from the target token.
                activity.runForOwner(owner.ownerId, key, task_launch);
                return Unit.INSTANCE;
            }
            case 1: {
                long connectStartMs = activity.usageRequestId;
                // Drops answers to superseded usage requests: if usageRequestId is 5 and this task
                // carries 4, neither state nor screen is touched.
                if (requestId == connectStartMs) {
                    activity.usageLoading = false;
                    SessionState sessionState = activity.sessionState;
                    String currentUserId = sessionState.userId;
                    if (Intrinsics.areEqual(accountId, currentUserId)) {
                        Long connectionId = sessionState.connectionId;
                        // A null connectionId in the session never matches, so nothing is stored.
                        if (connectionId != null && expectedConnectionId == connectionId) {
                            Set requested = CollectionsKt.toSet((List) payload);
                            VpnAllowedApplicationPlan plan = sessionState.lastSearch;
                            Set planned = null;
                            if (plan != null) {
                                List allowed = plan.allowedApplications;
                                if (allowed != null) {
                                    planned = CollectionsKt.toSet(allowed);
                                }
                            }
                            // The sets are compared, so order is ignored ([a, b] matches [b, a]);
                            // with no plan or no allowed list, planned stays null and the
                            // comparison fails.
                            if (requested.equals(planned)) {
                                List list = activity.accountList = (List) target;
                                activity.deviceId = accountId;
                                // The permission-pending flag is set exactly when the resolved
                                // list is null, that is, when resolution failed.
                                activity.isVpnPermissionPending = list != null ? false : true;
                            }
                        }
                    }
                    // Redraws after any current request, matched or not, but only while the usage
                    // screen is showing.
                    if (sessionState.screen == Screen.USAGE) {
                        activity.refreshScreen();
                    }
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            }
            default: {
                GoogleLoginAttempt attempt = (GoogleLoginAttempt) target;
                String accountId = this.accountId;
                String payload = (String) this.payload;
                long requestId = this.requestId;
                long expectedConnectionId = this.expectedConnectionId;
                AtomicLong nextRequestId = WelraLioMainActivity.requestCounter;
                JSONObject response = null;
                // Set once the sign-in has been applied; from then on the new session must not be logged out.
                boolean committed = false;
                boolean failed = false;
                boolean stale = false;

                try {
                    boolean inflight = false;
                    try {
                        // A missing account_created field makes getBoolean throw; the catch at 348
                        // then marks the attempt failed with nothing applied, and the session in
                        // response is logged out.
                        response = activity.getDependencies().authApi.completeGoogleSignIn(attempt.token, accountId, payload);
                        boolean newAccount = response.getBoolean("account_created");

                        AccountOperationToken owner;
                        // The currency check and applySignIn happen under one lock, so a
                        // superseding request cannot slip in between them.
                        synchronized (EntitlementSupport.syncLock) {
                            if (!activity.isRequestCurrent(requestId, expectedConnectionId)) {
                                stale = true;
                                owner = null;
                            } else {
                                activity.applySignIn(response, newAccount, newAccount);

                                inflight = true;
                                committed = true;

                                owner = activity.currentAccount();
                                // If no account is current after applying, the throw reaches the
                                // catch with inflight true, so committed stays true and the
                                // applied session is not logged out.
                                if (owner == null)
                                    throw new IllegalArgumentException("Required value was null.");
                            }
                        }

                        // Only a sign-in that was applied schedules ConnectFlowTask 6, the session
                        // and sync calls, and the deferred state update.
                        if (!stale) {
                            ConnectFlowTask next =
                                    new ConnectFlowTask(requestId, activity,
                                            6);
                            activity.runForOwner(owner.ownerId,
                                    owner.accountKey, next);

                            Object result;
                            try {
                                result = WelraLioMainActivity.defaultSession(activity);
                            } catch (Throwable error) {
                                result = MessagingHelpers.toFailure(error);
                            }
                            // Failures of defaultSession and syncAfterSignIn are caught here, so
                            // the deferred update below is still scheduled.
                            boolean sessionFailed = result instanceof Result.Failure;

                            try {
                                activity.syncAfterSignIn();
                            } catch (Throwable error) {
                                MessagingHelpers.toFailure(error);
                            }

                            // A pending offer code counts as a created account even when the
                            // server said the account already existed.
                            boolean accountCreated = (activity.sessionState.offerCode != null) || newAccount;
                            DeferredStateUpdate sync_task = new DeferredStateUpdate(requestId, activity, accountCreated, 1);
                            activity.runForOwner(owner.ownerId, owner.accountKey, sync_task);
                        }
                    } catch (Exception exception) {
                        committed = inflight;
                        failed = true;
                        // The failure is reported on the main thread through a TelegramSignInTask
                        // that carries the exception.
                        activity.postOnMain(new TelegramSignInTask(requestId, activity, exception, 2));
                    }
                } catch (Throwable error) {
                    // Throwables that escape the inner catch, such as Errors, also log out an
                    // unapplied session before they are rethrown.
                    if (!committed && response != null) {
                        try {
                            AuthApi.logout(activity.getDependencies().authApi, WelraLioMainActivity.sessionTokenOf(response));
                        } catch (Throwable logoutError) {
                            MessagingHelpers.toFailure(logoutError);
                        }
                    }
                    throw error;
                }

                if (stale) {
                    // The request was superseded meanwhile, so the session just created is dropped again.
                    AuthApi.logout(activity.getDependencies().authApi, WelraLioMainActivity.sessionTokenOf(response));
                } else if (failed && !committed && response != null) {
                    try {
                        AuthApi.logout(activity.getDependencies().authApi, WelraLioMainActivity.sessionTokenOf(response));
                    } catch (Throwable logoutError) {
                        MessagingHelpers.toFailure(logoutError);
                    }
                }

                return Unit.INSTANCE;
            }
        }
    }
}
