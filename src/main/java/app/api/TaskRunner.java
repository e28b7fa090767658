/*
 * Packs many small deferred actions into one Runnable: kind picks the action, and target is cast
 * inside run to the type that action needs, so a mismatched target fails with ClassCastException
 * only when the task runs. Kind 0 is the deadline task that ExchangeDeadline schedules on its
 * timer. Most other kinds make one call on their target, while kinds 1, 5 and 7 first inspect a
 * result, a counter or a directory.
 */
package app.api;

import app.access.AccessStatusKt;
import app.access.ComponentFactory;
import app.access.DeadlineCallback;

import app.billing.TunnelTransport;

import app.log.MessagingHelpers;


import app.access.Clocks;

import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.push.ApkUpdateDownloadService;
import app.welralio.android.push.WelraLioPushApplication;

import app.credentials.CredentialClient;
import app.credentials.provider.CredentialRegistry;

import app.devicelink.CameraController;

import androidx.credentials.exceptions.GetCredentialUnknownException;

import androidx.work.Operation;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SerialExecutorImpl;

import app.update.ApkUpdater;

import app.tunnel.vpn.TaggedHolder;

import app.welralio.ui.RegionMapView;
import app.welralio.ui.TutorialOverlay;

import com.google.common.util.concurrent.ListenableFuture;

import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.Unit;

// Runnable whose action is selected by kind; target holds the object the action works on.
public final class TaskRunner implements Runnable {
    public final int kind;
    public final Object target;

    /**
     * Note the order: target first, then kind.
     */
    public TaskRunner(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ExchangeDeadline exchangeDeadline = (ExchangeDeadline) this.target;
                // The compare-and-set wins only while the exchange is still running, so after
                // complete or close has stored 2 this does nothing. A win stores 1, which makes
                // later checkDeadline calls throw, and a disconnect error is swallowed.
                if (exchangeDeadline.state.compareAndSet(0, 1)) {
                    try {
                        exchangeDeadline.connection.disconnect();
                        return;
                    }
                    catch (Throwable th) {
                        MessagingHelpers.toFailure(th);
                        return;
                    }
                }
                return;
            }
            case 1: {
                Operation accessState = (Operation) this.target;
                Object result;
                try {
                    // get() blocks until the operation settles. A state other than SUCCESS fails
                    // the cast, and that ClassCastException, like an execution or interruption
                    // error, is caught and turned by toFailure into the value tested below.
                    Operation.State.SUCCESS cardStyle = (Operation.State.SUCCESS) ((ListenableFuture) accessState.getResult()).get();
                    result = cardStyle;
                }
                catch (Throwable th) {
                    result = MessagingHelpers.toFailure(th);
                }
                // Only a failure clears refreshScheduled, under AccessStatusKt.lock; success
                // leaves the flag as it was.
                if (result instanceof Result.Failure) {
                    synchronized (AccessStatusKt.lock) {
                        AccessStatusKt.refreshScheduled = false;
                        return;
                    }
                }
                return;
            }
            case 2: {
                ((DeadlineCallback) this.target).deliver(null);
                return;
            }
            case 3: {
                ((CameraController) this.target).releaseResources();
                return;
            }
            case 4: {
                LinearLayout linearLayout = (LinearLayout) this.target;
                // A layout no longer attached to a window is skipped.
                if (linearLayout.isAttachedToWindow()) {
                    linearLayout.performAccessibilityAction(64, null);
                    return;
                }
                return;
            }
            case 5: {
                ApkUpdateDownloadService apkUpdateDownloadService = (ApkUpdateDownloadService) this.target;
                // Each run ends one active download: activeCount 2 drops to 1 and the service
                // keeps running; from 1 it drops to 0 and, unless cancelled, the service leaves
                // the foreground and calls stopSelf with lastStartId, which stops it only if no
                // later start has arrived.
                int remaining = apkUpdateDownloadService.activeCount - 1;
                apkUpdateDownloadService.activeCount = remaining;
                if (!apkUpdateDownloadService.cancelled && remaining == 0) {
                    apkUpdateDownloadService.stopForeground(1);
                    apkUpdateDownloadService.stopSelf(apkUpdateDownloadService.lastStartId);
                    return;
                }
                return;
            }
            case 6: {
                ((Function0) this.target).invoke();
                return;
            }
            case 7: {
                WelraLioPushApplication welraLioPushApplication = (WelraLioPushApplication) this.target;
                List channels = WelraLioPushApplication.broadcastChannels;
                Object outcome;
                try {
                    ApkUpdater apkUpdater = ApkUpdater.instance;
                    // getExternalFilesDir and listFiles return null when the directory is
                    // unavailable, and then nothing is deleted. Only names matching
                    // ApkUpdater.UPDATE_FILE_PATTERN are removed, and any throwable is kept as a
                    // failure value instead of escaping run.
                    File externalFilesDir = welraLioPushApplication.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    if (externalFilesDir != null) {
                        File[] files = externalFilesDir.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                String name = file.getName();
                                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                                if (ApkUpdater.UPDATE_FILE_PATTERN.matches(name)) {
                                    file.delete();
                                }
                            }
                        }
                    }
                    outcome = Unit.INSTANCE;
                }
                catch (Throwable th) {
                    outcome = MessagingHelpers.toFailure(th);
                }
                // When t2.f_2.a yields a Throwable for the outcome, a warning is logged with only
                // that throwable's simple class name; otherwise nothing is logged.
                Throwable failure = t2.f_2.a(outcome);
                if (failure != null) {
                    android.util.Log.w("WelraLioPush", "Legacy update cleanup failed (" + failure.getClass().getSimpleName() + ")");
                    return;
                }
                return;
            }
            case 8: {
                ((TunnelTransport) this.target).probeGateway(false, false, true);
                return;
            }
            case 9: {
                CredentialClient credentialClient = (CredentialClient) this.target;
                // Fails the pending request's completion source with
                // GetCredentialUnknownException; kind 10 does the same for a CredentialRegistry.
                credentialClient.getCompletionSource().setException(new GetCredentialUnknownException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."));
                return;
            }
            case 10: {
                CredentialRegistry credentialRegistry = (CredentialRegistry) this.target;
                credentialRegistry.getCompletionSource().setException(new GetCredentialUnknownException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."));
                return;
            }
            case 11: {
                WorkManagerImpl workCoordinator = (WorkManagerImpl) this.target;
                workCoordinator.getClass();
                // The follow-up ComponentFactory is not run here but queued on the work manager's
                // serial task executor, so it runs in order with that executor's other tasks.
                ComponentFactory componentFactory = new ComponentFactory(workCoordinator, 14);
                ((SerialExecutorImpl) workCoordinator.getWorkTaskExecutor().getSerialTaskExecutor()).execute(componentFactory);
                return;
            }
            case 12: {
                ((androidx.activity.ComponentActivity) this.target).invalidateOptionsMenu();
                return;
            }
            case 16: {
                Clocks clocks = (Clocks) this.target;
                // Only this kind checks for a null target before using it.
                if (clocks != null) {
                    clocks.complete(null);
                    return;
                }
                return;
            }
            case 17: {
                ((androidx.core.content.res.ResourcesCompat.FontCallback) this.target).getClass();
                return;
            }
            case 18: {
                ((DispatchTask) this.target).invoke();
                return;
            }
            case 19: {
                AtomicLong counter = WelraLioMainActivity.nextRequestId;
                View view = (FrameLayout) this.target;
                // The frame announces its own content description to accessibility services.
                view.announceForAccessibility(view.getContentDescription());
                return;
            }
            case 20: {
                AtomicLong counter = WelraLioMainActivity.nextRequestId;
                ((ScrollView) this.target).scrollTo(0, 0);
                return;
            }
            case 21: {
                ((TutorialOverlay) this.target).fadeIn(true);
                return;
            }
            default: {
                // Any kind without its own case, including 13 to 15 and anything above 21, lands
                // here, so its target must be a RegionMapView.
                TaggedHolder taggedHolder = RegionMapView.geoLookup;
                ((RegionMapView) this.target).scheduleFrameIfVisible();
                return;
            }
        }
    }
}
