/*
 * Runs one of several small UI, update, auth, scheduling or payment actions, chosen by the integer
 * kind given at construction and applied to a target and an argument. Each kind casts target and
 * argument to the types it needs, so the creator must pair the kind with objects of exactly those
 * types, or run fails with a ClassCastException. The same instance can be posted to a Handler or
 * executor and later removed by identity, which is how TokenScheduler cancels its timeout tasks.
 */
package app.welralio.scheduling;

import app.android.control.CorrelationContext;

import app.api.ApiClient;
import app.api.AuthApi;

import app.billing.ResumeContinuation;

import androidx.room.RoomSQLiteQuery;

import app.welralio.android.WelraLioMainActivity;

import app.welralio.ui.ExternalPaymentHandoffSnapshot;
import app.welralio.ui.LimitedScrollView;
import app.welralio.ui.VpnMessages2;
import app.welralio.ui.AccountOperationToken;

import androidx.core.util.Consumer;


import app.tunnel.vpn.ThrowableUtils;
import androidx.work.impl.model.WorkSpecDao;

import app.update.ApkUpdater;
import app.update.BroadcastStore;
import app.update.DownloadStartResult;
import app.update.PushBroadcastMessage;

import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkManagerImpl;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import androidx.work.impl.WorkDatabase;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;
import kotlin.Result;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;

/**
 * Generic [Runnable] that performs one of several small tasks, selected by {@code kind},
 * on a target object and an argument. Kinds 2 to 4 (library pieces) stand in
 * ActionTaskLibraryParts, out of the build.
 */
public final class ActionTask implements Runnable {
    /**
     * Selects the branch in run; any kind without its own case falls through to the
     * payment-clearing default branch.
     */
    public final int kind;
    /**
     * The object acted on, such as the scheduler, an activity, a dialog or a view, depending on
     * kind.
     */
    public final Object target;
    /**
     * The second input, such as a token, message, callback or activity, depending on kind.
     */
    public final Object argument;

    public ActionTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Each branch returns right after its work, so at most one action runs per call.
        switch (kind) {
            // Posted by TokenScheduler.schedule after its timeout; it stops the token's work
            // through the scheduler's tracker, passing 3 to stopWork.
            case 0:
                ((TokenScheduler) target).tracker.stopWork((StartStopToken) argument, 3);
                return;
            case 1:
                ((ResourcesCompat.FontCallback) target).onFontRetrieved((Typeface) argument);
                return;
            // Skips the deferred state update if the activity is already finishing, so nothing is
            // applied to an activity on its way out.
            case 5:
                {
                    WelraLioMainActivity activity = (WelraLioMainActivity) target;
                    Function0 appliedState = (Function0) argument;
                    if (!activity.finishing) {
                        appliedState.invoke();
                    }
                    return;
                }
            // Fades the scroll view in and slides it back to its resting position over 350 ms,
            // using the activity's shared interpolator.
            case 6:
                {
                    WelraLioMainActivity activity = (WelraLioMainActivity) argument;
                    ((LimitedScrollView) target)
                            .animate()
                            .alpha(1f)
                            .translationY(0f)
                            .setDuration(350L)
                            .setInterpolator(activity.animationInterpolator)
                            .start();
                    return;
                }
            case 7:
                {
                    // The activity's contentView is cleared only when it still points at this
                    // root, so a newer view set in the meantime is kept.
                    WelraLioMainActivity activity = (WelraLioMainActivity) target;
                    View root = (View) argument;
                    if (activity.contentView == root) {
                        activity.contentView = null;
                    }
                    ViewParent parent = root.getParent();
                    // Only a ViewGroup parent can remove a child; a detached root, whose parent is
                    // null, is left as it is.
                    ViewGroup viewParent = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                    if (viewParent != null) {
                        viewParent.removeView(root);
                    }
                    return;
                }
            case 8:
                {
                    WelraLioMainActivity activity = (WelraLioMainActivity) target;
                    PushBroadcastMessage message = (PushBroadcastMessage) argument;
                    Object result;
                    // Any throwable from startDownload becomes a Result.Failure, which is then
                    // mapped to DownloadStartResult.FAILED, so the switch below always receives a
                    // real enum value.
                    try {
                        ApkUpdater updater = ApkUpdater.INSTANCE;
                        Context context = activity.getApplicationContext();
                        result = updater.startDownload(context, message);
                    } catch (Throwable error) {
                        result = ThrowableUtils.toFailure(error);
                    }
                    if (result instanceof Result.Failure) {
                        result = DownloadStartResult.FAILED;
                    }
                    DownloadStartResult startResult = (DownloadStartResult) result;
                    String message_;
                    // Picks an English or Russian message by ordinal; ordinal 1 asks the activity
                    // to describe the current download status instead of using fixed text.
                    switch (startResult.ordinal()) {
                        case 0:
                            message_ = VpnMessages2.localize(
                                    "Downloading the update. You can follow the progress in the app.",
                                    "Скачиваем обновление. Прогресс виден в приложении.");
                            break;
                        case 1:
                            {
                                Context context = activity.getApplicationContext();
                                message_ = activity.describeUpdateState(
                                        ApkUpdater.getDownloadStatus(context, message));
                                break;
                            }
                        case 2:
                            message_ = VpnMessages2.localize(
                                    "Update downloaded. Opening the installer.",
                                    "Обновление скачано. Открываем окно установки.");
                            break;
                        case 3:
                            message_ = VpnMessages2.localize(
                                    "The update link is invalid.",
                                    "Ссылка на обновление недействительна.");
                            break;
                        case 4:
                            message_ = VpnMessages2.localize(
                                    "Couldn't start the update download. Try again.",
                                    "Не удалось начать скачивание обновления. Попробуйте ещё раз.");
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                    // The broadcast is marked read only when a download is running or already
                    // finished, so a failed or invalid link leaves it unread and offered again.
                    boolean shouldMarkRead =
                            startResult == DownloadStartResult.STARTED
                                    || startResult == DownloadStartResult.ALREADY_ACTIVE
                                    || startResult == DownloadStartResult.ALREADY_DOWNLOADED;
                    if (shouldMarkRead) {
                        try {
                            BroadcastStore store = BroadcastStore.INSTANCE;
                            Context context = activity.getApplicationContext();
                            store.markRead(context, message.broadcastId);
                        } catch (Throwable error) {
                            ThrowableUtils.toFailure(error);
                        }
                    }
                    // Hands the outcome to the main thread, since this task may run off it and the
                    // continuation may touch views.
                    activity.postOnMain(
                            new ResumeContinuation(
                                    activity, message, shouldMarkRead, message_, startResult, 1));
                    return;
                }
            // Asks the server to revoke the login attempt token, trying at most three times.
            case 9:
                {
                    WelraLioMainActivity activity = (WelraLioMainActivity) target;
                    String attemptToken = (String) argument;
                    // Example: attempts 0 and 1 fail and each is followed by a 500 ms pause;
                    // attempt 2 breaks whatever its result, so the worst case is three requests
                    // and one second of sleeping.
                    for (int attempt = 0; attempt < 3; attempt++) {
                        Object result;
                        try {
                            AuthApi authApi = activity.getDependencies().authApi;
                            org.json.JSONObject body =
                                    new org.json.JSONObject().put("attempt_token", attemptToken);
                            CorrelationContext correlation = new CorrelationContext(7, null, null);
                            result =
                                    ApiClient.requestWithDefaults(
                                            authApi.client, "POST", authApi.baseUrl,
                                            "/v1/auth/telegram/bootstrap/revoke", body, correlation,
                                            null, null, 480);
                        } catch (Throwable error) {
                            result = ThrowableUtils.toFailure(error);
                        }
                        // Stops on the first result that is not a failure; the response body is
                        // not examined.
                        if (!(result instanceof Result.Failure) || attempt >= 2) {
                            break;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException interrupted) {
                            // An interrupt during the pause ends the retries by rethrowing the
                            // InterruptedException unchecked; Thread.sleep has already cleared the
                            // thread's interrupt flag when it throws.
                            throw rethrow(interrupted);
                        }
                    }
                    return;
                }
            case 10:
                {
                    // Buttons -1 and -2 are the dialog's positive and negative buttons.
                    AlertDialog dialog = (AlertDialog) target;
                    Button positive = dialog.getButton(-1);
                    Button negative = dialog.getButton(-2);
                    WelraLioMainActivity activity = (WelraLioMainActivity) argument;
                    // Looks up the platform's own "buttonPanel" view by name; if no such view is
                    // found, the dialog is left unchanged.
                    View panel =
                            dialog.findViewById(
                                    activity
                                            .getResources()
                                            .getIdentifier(
                                                    "buttonPanel",
                                                    "id",
                                                    "android"));
                    if (panel != null) {
                        // Gives the button panel room for both buttons stacked plus 24 dp; for
                        // example, two buttons measured at 120 px each on a 3.0 density screen
                        // give 240 + 72 = 312 px.
                        int requiredHeight = positive.getMeasuredHeight() + negative.getMeasuredHeight();
                        panel.setMinimumHeight(requiredHeight + activity.dpToPx(24));
                    }
                    return;
                }
            case 11:
                {
                    // Starts a new check only if the token still matches the current account, so a
                    // check for an account that has been switched away from is dropped;
                    // Objects.equals also counts two nulls as equal.
                    WelraLioMainActivity activity = (WelraLioMainActivity) argument;
                    if (Objects.equals(
                            (AccountOperationToken) target, activity.currentAccount())) {
                        WelraLioMainActivity.maybeStartCheck(activity, 3);
                    }
                    return;
                }
            default:
                {
                    // Clears the pending external payment identified by the snapshot's handoff id.
                    WelraLioMainActivity activity = (WelraLioMainActivity) target;
                    ExternalPaymentHandoffSnapshot snapshot =
                            (ExternalPaymentHandoffSnapshot) argument;
                    String handoffId = snapshot.handoffId;
                    activity.clearPendingPayment(handoffId);
                    return;
                }
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so a checked exception can be thrown
        // without being declared; the RuntimeException return type only lets callers write throw
        // rethrow(e), and the method never actually returns.
        throw (T) thrown;
    }
}
