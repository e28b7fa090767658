/*
 * Receives Firebase messages and routes each data message to one of three paths: subscription
 * lifecycle signals, direct update hints, or global and account broadcasts. Lifecycle signals are
 * validated, compared with the last signal stored in SharedPreferences under
 * DirectUpdateStore.LOCK, written with commit and then optionally notified; every accepted signal
 * also schedules an access refresh and sends the in-package refresh intent. Update hints enqueue a
 * unique WorkManager job plus an UpdateChecker check. Broadcasts are built and stored through
 * BroadcastStore, shown when permission and session allow, and announced to the app with an
 * in-package intent.
 */
package app.welralio.android.push;

import app.access.AccessStatusKt;
import app.access.TaskRunnable;

import app.android.control.EntitlementSupport;

import app.update.PushBroadcastMessage;
import app.update.BroadcastStore;
import app.update.AccessStatusMessages;
import app.update.SubscriptionLifecycleSignal;
import app.update.ScheduledStage;
import app.update.LifecycleSignals;
import app.update.DirectUpdateStore;
import app.update.UpdateChecker;

import app.connection.ProtectedStateStore;

import app.push.CursorColumnFormatter;

import util.AndroidUpdateUtils;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Instant;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.text.StringsKt;

import app.welralio.ui.LocalizedStrings;

/**
 * Holds no instance fields, so all state between messages lives in SharedPreferences,
 * BroadcastStore, WorkManager and the notification manager.
 */
public final class WelraLioFirebaseMessagingService extends FirebaseMessagingService {

    /** Messages were dropped by the server: refresh access status and schedule an update check. */
    @Override
    public final void onDeletedMessages() {
        AccessStatusKt.scheduleImmediateRefresh(this);
        UpdateChecker.scheduleCheck(UpdateChecker.INSTANCE, this, 4);
        sendAccessRefreshBroadcast();
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        String environment = remoteMessage.getData().get("environment");
        // A missing environment counts as production, and any other value drops the message before
        // any parsing.
        boolean environmentOk = environment == null || environment.equals("prod");

        // Only production messages are handled; Play update hints are ignored.
        if (!environmentOk || "play_update_hint".equals(remoteMessage.getData().get("kind"))) {
            return;
        }
        Map<String, String> data = remoteMessage.getData();
        // The instant is captured once so both bounds of the send-time window are measured from
        // the same reference.
        Instant now = java.time.Instant.now();
        SubscriptionLifecycleSignal lifecycle = null;
        // All three of kind, schema version "1" and the exact deeplink must match; otherwise
        // lifecycle stays null and the message falls through to the checks further down, where
        // this kind is dropped.
        if ("subscription_lifecycle_refresh".equals(data.get("kind"))
                && "1".equals(data.get("schema_version"))
                && "8tunnel://access/status".equals(data.get("deeplink"))) {
            // Missing id and type become empty strings, so the pattern and type checks below
            // always get a string, never null.
            String eventId = data.get("event_id");
            if (eventId == null) {
                eventId = "";
            }
            String eventType = data.get("event_type");
            if (eventType == null) {
                eventType = "";
            }
            String timelineVersionText = data.get("timeline_version");
            // toIntOrNull yields null for non-numeric or out-of-range text, e.g. "3" gives 3 but
            // "v3" gives null, and a null version rejects the signal.
            Integer timelineVersion = timelineVersionText != null ? StringsKt.toIntOrNull(timelineVersionText) : null;
            String sentAtText = data.get("sent_at");
            if (timelineVersion != null && sentAtText != null) {
                Instant sentAt;
                try {
                    // Instant.parse accepts only ISO-8601 instant text ending in Z; a parse
                    // failure leaves sentAt null, which rejects the signal instead of throwing out
                    // of the service.
                    sentAt = Instant.parse(sentAtText);
                } catch (Throwable t) {
                    sentAt = null;
                }
                // Accepted: valid id and type, version 1 or later, sent at most 5 minutes ahead and 14 days back.
                if (sentAt != null && LifecycleSignals.eventIdPattern.matches(eventId)
                        && LifecycleSignals.eventTypes.contains(eventType)
                        && timelineVersion >= 1
                        && !sentAt.isAfter(now.plusSeconds(300L))
                        && !sentAt.isBefore(now.minusSeconds(1209600L))) {
                    // The 14-day bound is 14 × 86 400 = 1 209 600 seconds. Types with a scheduled
                    // stage take their ordering instant from parseStageDelay; other types, or a
                    // null parse result, fall back to the send time in epoch milliseconds.
                    ScheduledStage stage = LifecycleSignals.stagesByType.get(eventType);
                    long orderingEpochMs;
                    if (stage == null) {
                        orderingEpochMs = sentAt.toEpochMilli();
                    } else {
                        Long stageEpochMs = LifecycleSignals.parseStageDelay(eventId, timelineVersion, stage);
                        orderingEpochMs = stageEpochMs != null ? stageEpochMs.longValue() : sentAt.toEpochMilli();
                    }
                    lifecycle = new SubscriptionLifecycleSignal(eventId, eventType, timelineVersion, sentAt,
                            orderingEpochMs);
                }
            }
        }
        if (lifecycle != null) {
            boolean signedIn;
            try {
                Context applicationContext = getApplicationContext();
                // Only the presence of a stored session value is checked, not its content.
                signedIn = new ProtectedStateStore(applicationContext).readProtected("auth_session") != null;
            } catch (Throwable t) {
                // An unreadable session store counts as signed in.
                signedIn = true;
            }
            // The signal is stored and shown only with a session; the access refresh below runs either way.
            if (signedIn) {
                // The shared lock keeps the read, compare and write of this preferences file
                // together, so other holders of the lock see either the old or the new signal,
                // never a half-written one.
                synchronized (DirectUpdateStore.LOCK) {
                    SharedPreferences p = getSharedPreferences("subscription_lifecycle_signal_v1", Context.MODE_PRIVATE);
                    int currentVersion = p.getInt("timeline_version", 0);
                    String currentEventId = p.getString("event_id", null);
                    long storedOrderingEpochMs = p.getLong("ordering_epoch_ms", 0);
                    // getLong returns 0 when the key is absent, so 0 is read as "no ordering
                    // instant stored".
                    Long currentOrderingEpochMs = storedOrderingEpochMs != 0 ? Long.valueOf(storedOrderingEpochMs) : null;
                    if (currentOrderingEpochMs == null) {
                        // substringBefore returns the whole id when it has no colon; for example
                        // "a:b" gives "a" and "ab" gives "ab".
                        String currentStageKey = currentEventId != null
                                ? StringsKt.substringBefore(currentEventId, ':', currentEventId) : null;
                        // Older state has no ordering instant; recover it from the stage named in the event id.
                        ScheduledStage legacyStage = null;
                        if (currentStageKey != null) {
                            for (ScheduledStage candidate : LifecycleSignals.stagesByType.values()) {
                                if (candidate.eventSuffix.equals(currentStageKey)) {
                                    legacyStage = candidate;
                                    break;
                                }
                            }
                        }
                        currentOrderingEpochMs = legacyStage != null
                                ? LifecycleSignals.parseStageDelay(currentEventId, currentVersion, legacyStage) : null;
                        // Falling back to 0 means any incoming signal with a positive ordering
                        // instant counts as later than this stored one.
                        if (currentOrderingEpochMs == null) currentOrderingEpochMs = Long.valueOf(0L);
                    }
                    // Newer means: version not lower, another event id, and a higher version or a later ordering instant.
                    boolean newer = lifecycle.timelineVersion >= currentVersion
                            && !lifecycle.eventId.equals(currentEventId)
                            && (lifecycle.timelineVersion > currentVersion
                                    || lifecycle.orderingEpochMs > currentOrderingEpochMs);
                    if (newer) {
                        // commit writes synchronously and reports success, so a notification is
                        // posted only for a signal that is actually recorded as current; the
                        // stored version never decreases.
                        boolean persisted = p.edit()
                                .putInt("timeline_version", Math.max(currentVersion, lifecycle.timelineVersion))
                                .putString("event_id", lifecycle.eventId)
                                .putLong("ordering_epoch_ms", lifecycle.orderingEpochMs)
                                .commit();
                        if (persisted) {
                            // Below API 33 no runtime permission is needed; from 33 on,
                            // POST_NOTIFICATIONS must be granted. Without it the signal stays
                            // stored but nothing is shown.
                            boolean postNotifications = android.os.Build.VERSION.SDK_INT < 33
                                    || checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                                            == PackageManager.PERMISSION_GRANTED;
                            if (postNotifications) {
                                DirectUpdateStore.createSubscriptionChannel(this);

                                // Plan names come from the same preferences file and may be null;
                                // buildMessage turns the event type and these names into a title
                                // and text pair.
                                String paidPlan = p.getString("paid_plan_name", null);
                                String freePlan = p.getString("free_plan_name", null);
                                Pair<?, ?> text = AccessStatusMessages.buildMessage(lifecycle.eventType, paidPlan, freePlan);
                                // The event id keeps the request code distinct per event.
                                Intent intent = new Intent(this, WelraLioMainActivity.class)
                                        .setAction("app.welralio.android.action.OPEN_ACCESS_STATUS")
                                        .setData(Uri.parse("8tunnel://access/status"))
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                PendingIntent pi = PendingIntent.getActivity(this, lifecycle.eventId.hashCode(),
                                        intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                Notification n = new Notification.Builder(this, "subscription_status_v1")
                                        .setSmallIcon(R.drawable.welralio_status_icon)
                                        .setContentTitle((CharSequence) text.getFirst())
                                        .setContentText((CharSequence) text.getSecond())
                                        .setStyle(new Notification.BigTextStyle().bigText((CharSequence) text.getSecond()))
                                        .setContentIntent(pi)
                                        .setAutoCancel(true).setCategory("status").setVisibility(0).build();
                                // The fixed notification id means each new lifecycle notification
                                // replaces the previous one instead of stacking.
                                Object systemService = getSystemService(NotificationManager.class);
                                ((NotificationManager) systemService).notify(0x8A71, n);
                            }
                        }
                    }
                }
            }
            // Runs for every accepted signal, whether or not a session exists, the signal was
            // newer or the write succeeded; the return keeps lifecycle messages out of broadcast
            // handling.
            AccessStatusKt.scheduleImmediateRefresh(this);
            sendAccessRefreshBroadcast();
            return;
        }

        // The category is trimmed before comparison, so " update " matches; a missing category
        // becomes null and fails.
        boolean directUpdate = Arrays.asList("global_broadcast", "direct_update_hint")
                .contains(remoteMessage.getData().get("kind"))
                && "update".equals(remoteMessage.getData().get("category") != null
                        ? StringsKt.trim((CharSequence) remoteMessage.getData().get("category")).toString() : null);
        if (directUpdate) {
            Context applicationContext = getApplicationContext();
            // One-off update check once a network is connected; enqueue failures are ignored.
            try {
                // With KEEP, a request under this unique name is dropped while an earlier one is
                // still pending or running, so a burst of hints leads to one worker run.
                OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DirectUpdateCheckWorker.class)
                        .setConstraints(new Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build())
                        .build();
                WorkManager.getInstance(applicationContext)
                        .enqueueUniqueWork("welralio-direct-update-push-check", ExistingWorkPolicy.KEEP, request);
            } catch (Throwable ignored) {
            }
            // Scheduled even when the enqueue above failed.
            UpdateChecker.scheduleCheck(UpdateChecker.INSTANCE, applicationContext, 4);
        } else {
            // Account notices must match the current session's tenant and user ids; on a mismatch
            // nothing is stored, shown or refreshed.
            final boolean isAccount = "account_notice".equals(remoteMessage.getData().get("kind"));
            if (isAccount && !BroadcastStore.isSessionMatch(this,
                    remoteMessage.getData().get("tenant_id"), remoteMessage.getData().get("user_id"))) {
                return;
            }
            // Any kind other than account_notice or global_broadcast ends here.
            if (!isAccount && !"global_broadcast".equals(remoteMessage.getData().get("kind"))) return;
            String awardId = null;
            // Only award notices with copy version "2" go further; other versions drop the notice.
            if (isAccount && remoteMessage.getData().containsKey("award_id")) {
                boolean awardVersionOk = "2".equals(remoteMessage.getData().get("copy_version"));
                if (!awardVersionOk) return;
                // A malformed award id rejects the whole notice; only plain ASCII ids are accepted.
                awardId = remoteMessage.getData().get("award_id");
                if (awardId != null) {
                    // The id must be 1 to 120 characters and start with a letter or digit, e.g.
                    // "award_1" passes while "_x" or a 121-character id fails.
                    Pattern pattern = Pattern.compile("^[A-Za-z0-9][A-Za-z0-9_.:-]{0,119}$");
                    if (!pattern.matcher(awardId).matches()) awardId = null;
                }
                if (awardId == null) return;
            }
            BroadcastStore store = BroadcastStore.INSTANCE;
            // Missing fields become empty strings except action_url, which may stay null; a null
            // result from createBroadcast drops the message.
            PushBroadcastMessage broadcast = BroadcastStore.createBroadcast(
                    remoteMessage.getData().get("broadcast_id") != null ? remoteMessage.getData().get("broadcast_id") : "",
                    remoteMessage.getData().get("category") != null ? remoteMessage.getData().get("category") : "",
                    remoteMessage.getData().get("title") != null ? remoteMessage.getData().get("title") : "",
                    remoteMessage.getData().get("body") != null ? remoteMessage.getData().get("body") : "",
                    remoteMessage.getData().get("sent_at") != null ? remoteMessage.getData().get("sent_at") : "",
                    remoteMessage.getData().get("action_url"));
            if (broadcast == null) return;
            // The tenant and user ids read at the session check below come from this copy for
            // account notices.
            if (isAccount) broadcast = PushBroadcastMessage.copy(broadcast, null, null, null, false,
                    remoteMessage.getData().get("tenant_id"), remoteMessage.getData().get("user_id"), awardId, 127);

            if (isAccount) {
                // Account notices refresh access status; expired ones stop here.
                AccessStatusKt.scheduleImmediateRefresh(this);
                sendAccessRefreshBroadcast();
                // The refresh runs before the expiry check, so even an expired notice triggers an
                // access refresh.
                if (DirectUpdateStore.isExpired(remoteMessage.getData())) return;
            }
            // Only when the store reports the message as added are a notification and the received
            // intent sent; otherwise handling ends silently.
            boolean added = store.addBroadcast(this, broadcast);
            if (added) {
                // Expiry and session are checked again right before posting.
                boolean postNotifications = android.os.Build.VERSION.SDK_INT < 33
                        || checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                                == PackageManager.PERMISSION_GRANTED;
                // Global broadcasts skip the expiry and session checks and need only the
                // notification permission.
                if ((!isAccount || (!DirectUpdateStore.isExpired(remoteMessage.getData())
                            && BroadcastStore.isSessionMatch(this, broadcast.tenantID,
                                    broadcast.userID)))
                        && postNotifications) {
                    PushBroadcastMessage msg = broadcast;
                    NotificationManager systemService = (NotificationManager) getSystemService(
                            NotificationManager.class);
                    AndroidUpdateUtils.createGlobalMessagesChannel(systemService);
                    // The same hash serves as notification id and PendingIntent request code, so a
                    // later message with the same broadcast id replaces the earlier notification.
                    int notificationId = msg.broadcastId.hashCode();
                    PendingIntent pi = PendingIntent.getActivity(this, notificationId,
                            AndroidUpdateUtils.createOpenAppIntent(this, msg),
                            PendingIntent.FLAG_UPDATE_CURRENT
                                    | PendingIntent.FLAG_IMMUTABLE);
                    Notification.Builder builder = new Notification.Builder(this,
                            "welralio_global_messages")
                            .setSmallIcon(R.drawable.welralio_status_icon)
                            .setLargeIcon(Icon.createWithResource(this, R.drawable.welralio_app_icon));
                    builder.setContentTitle(msg.title).setContentText(msg.body)
                            .setStyle(new Notification.BigTextStyle().bigText(msg.body))
                            .setContentIntent(pi)
                            .setAutoCancel(true).setGroup("welralio_global_messages_group")
                            .setCategory("msg").setVisibility(0);
                    // Update messages get an extra action whose title is a localized string lookup
                    // and whose PendingIntent comes from AndroidUpdateUtils.
                    if (msg.isUpdate()) {
                        Icon icon = Icon.createWithResource(this, R.drawable.welralio_status_icon);
                        String actionTitle = LocalizedStrings.getString(
                                "\u0421\u043a\u0430\u0447\u0430\u0442\u044c \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435");

                        PendingIntent downloadIntent = AndroidUpdateUtils.createDownloadBroadcastIntent(this,
                                msg);
                        builder.addAction(new Notification.Action.Builder(icon, actionTitle,
                                downloadIntent).build());
                    }
                    Notification n = builder.build();
                    systemService.notify(notificationId, n);

                }
                // Stored messages are announced even when no notification was posted.
                sendBroadcast(new Intent("app.welralio.android.push.BROADCAST_RECEIVED")
                        .setPackage(getPackageName()));
            }
        }
    }

    @Override
    public final void onNewToken(String installationId) {
        // The token is handed to the formatter before the check, so a token that fails isPlainText
        // is still recorded there but not registered.
        CursorColumnFormatter.setToken(installationId);
        if (!EntitlementSupport.isPlainText(installationId)) return;
        Context applicationContext = getApplicationContext();
        // Registration runs on its own named thread so this callback returns without waiting on
        // it.
        new Thread(new TaskRunnable(1, applicationContext, installationId),
                "8tunnel-push-registration")
                .start();
    }

    /**
     * setPackage limits delivery to receivers inside this app; lifecycle signals, deleted-message
     * events and account notices all send this intent.
     */
    public final void sendAccessRefreshBroadcast() {
        sendBroadcast(new Intent("app.welralio.android.action.ACCESS_REFRESH_REQUESTED")
                .setPackage(getPackageName()));
    }

}
