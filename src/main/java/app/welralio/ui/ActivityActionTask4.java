/*
 * Runs one update or broadcast action on the main activity, chosen by an integer action type fixed
 * at construction. The actions are: installing or resuming a direct update, dismissing an update
 * broadcast, opening an award, marking a broadcast read, activating an update or starting an
 * update check, and a default that snoozes and hides. Each branch changes activity fields
 * directly. Several branches end by refreshing the update banner or the whole UI. invoke always
 * returns Unit.
 */
package app.welralio.ui;

import android.app.Dialog;

import app.welralio.android.WelraLioMainActivity;
import app.update.ApkUpdater;
import app.update.BroadcastStore;
import app.update.DirectUpdateStore;
import app.update.DownloadState;
import app.update.DownloadState2;
import app.update.PushBroadcastMessage;
import app.update.UpdateChecker;
import app.update.UpdateDialog;

import java.util.concurrent.atomic.AtomicLong;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * actionType selects the branch in invoke. Any value other than 0 to 4, including negatives, falls
 * into the default snooze, mark-read and hide branch.
 */
public final class ActivityActionTask4 implements Function0 {
    public final int actionType;
    public final PushBroadcastMessage target;
    public final WelraLioMainActivity activity;

    /**
     * This constructor fixes actionType at 4. Its invoke branch either activates the update for
     * target or runs a fresh update check when target is null.
     */
    public ActivityActionTask4(PushBroadcastMessage target, WelraLioMainActivity activity) {
        this.actionType = 4;
        this.target = target;
        this.activity = activity;
    }

    public ActivityActionTask4(WelraLioMainActivity activity, PushBroadcastMessage target, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Unit result = Unit.INSTANCE;
        PushBroadcastMessage target = this.target;
        WelraLioMainActivity activity = this.activity;
        switch (this.actionType) {
            case 0: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                // A null from buildUpdateInfo skips both install and resume. The banner is still
                // refreshed afterwards.
                PushBroadcastMessage completed = DirectUpdateStore.INSTANCE_B.buildUpdateInfo(activity, target.broadcastId);
                if (completed != null) {
                    ApkUpdater apkUpdater = ApkUpdater.instance;
                    DownloadState2 downloadState = ApkUpdater.getDownloadStatus(activity, completed);
                    DownloadState successState = DownloadState.SUCCESSFUL;
                    // Only a SUCCESSFUL download phase leads to installation; any other phase
                    // resumes the download instead.
                    if (downloadState.phase == successState) {
                        activity.installUpdate(completed);
                    } else {
                        activity.resumeUpdateDownload(completed);
                    }
                }
                activity.refreshUpdateBanner();
                return result;
            }
            case 1: {
                activity.activeUpdateId = null;
                // The snooze and the clearing of accountEmail2 apply only when the dismissed
                // broadcast is not the update queued for install. The broadcast is hidden either
                // way.
                if (!Intrinsics.areEqual(activity.installUpdateId, target.broadcastId)) {
                    // Snooze direct update prompts for two days
                    activity.getSharedPreferences("welralio_direct_updates_v1", 0).edit()
                            .putLong("snooze_until", System.currentTimeMillis() + 172800000L).apply();
                    activity.accountEmail2 = null;
                }
                activity.hideBroadcast(target.broadcastId);
                // The update dialog and its inner Dialog may each be null. Dismissal happens only
                // when both are present.
                UpdateDialog updateDialog = activity.deviceTypeLabel;
                if (updateDialog != null) {
                    Dialog dialog = updateDialog.dialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                return result;
            }
            case 2: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                activity.openAward(target.awardID);
                return result;
            }
            case 3: {
                activity.authForm.lastScrollAt = null;
                BroadcastStore store = BroadcastStore.INSTANCE;
                String broadcastId = target.broadcastId;
                // The broadcast is hidden only when markRead returns true. refreshUi runs
                // regardless of the result.
                if (store.markRead(activity, broadcastId)) {
                    activity.hideBroadcast(broadcastId);
                }
                activity.refreshUi();
                return result;
            }
            case 4: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                // With no target broadcast, this starts an update check, passing true and an
                // ActivityActionTask of kind 21 as the callback.
                if (target != null) {
                    activity.activeUpdateId = target.broadcastId;
                    activity.refreshUpdateBanner();
                } else {
                    UpdateChecker checker = UpdateChecker.INSTANCE;
                    UpdateChecker.check(activity, true, new ActivityActionTask(activity, 21));
                }
                return result;
            }
            default: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                // Unlike case 1, this branch snoozes unconditionally for 172800000 ms (48 hours),
                // then marks the broadcast read and hides it.
                activity.getSharedPreferences("welralio_direct_updates_v1", 0).edit()
                        .putLong("snooze_until", System.currentTimeMillis() + 172800000L).apply();
                BroadcastStore.INSTANCE.markRead(activity, target.broadcastId);
                activity.hideBroadcast(target.broadcastId);
                activity.refreshUi();
                return result;
            }
        }
    }
}
