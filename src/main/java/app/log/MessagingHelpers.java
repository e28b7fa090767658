/*
 * Static helpers grouped around four concerns: Kotlin Result failure wrapping, WorkManager spec
 * rewriting and content-URI-limit checks, Firebase Messaging delivery reporting, and an Android
 * route manifest with its JSON form, validation and hash. Smaller character, radix, rollout,
 * credential-error and transfer-summary utilities sit beside them. None of them keeps state
 * between calls; each takes its inputs as arguments or reads Firebase, Room or Android services
 * directly. The manifest helpers form a round trip: routeManifestToJson writes the keys
 * manifestFromJson reads, and manifestFromJson and computeManifestHash both run validateManifest
 * first. Sets are always written sorted, so the JSON and the hash do not depend on set order.
 */
package app.log;

import com.google.firebase.analytics.connector.AnalyticsConnector;

import app.access.MappingFunction;

import androidx.credentials.exceptions.publickeycredential.GetPublicKeyCredentialDomException;

import androidx.credentials.exceptions.GetCredentialCustomException;
import androidx.credentials.exceptions.GetCredentialException;

import app.soldafen.SoldaFenTransferSummary;
import app.soldafen.TransferMeasurement;

import app.tunnel.vpn.ThrowableUtils;

import app.update.MultiTaskHandler;

import app.util.CommonUtils;

import app.vpn.AndroidRouteManifest;
import app.vpn.AppProfile;
import app.vpn.StrictModeNames;
import app.vpn.RouteMode;
import app.vpn.TrafficScope;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.collections.ArraysKt;

import androidx.credentials.exceptions.domerrors.DomError;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import heartbeat.HelperDispatcher;

import com.google.firebase.installations.FirebaseInstallationsApi;

import com.google.firebase.messaging.NotificationParams;


import kotlin.ranges.IntRange;
import kotlin.ranges.IntProgressionIterator;

import com.google.firebase.messaging.reporting.MessagingClientEvent;
import com.google.firebase.messaging.reporting.MessagingClientEvent.MessageType;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;

import androidx.credentials.internal.FrameworkClassParsingException;

import kotlin.Result.Failure;

import androidx.room.RoomSQLiteQuery;

import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

import kotlin.ranges.RangesKt;

import util.AndroidUpdateUtils;

import kotlin.text.StringsKt;
import kotlin.text.Charsets;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.ProductData;
import com.google.android.datatransport.Transport;
import com.google.android.datatransport.TransportFactory;

import androidx.work.WorkRequest;
import work.OnboardingState;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.Logger;

import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.work.impl.WorkDatabase;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.Serializable;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract only because of the two instance methods below; every helper in the class is static, so
 * callers need no subclass instance to use them.
 */
public abstract class MessagingHelpers {
    /**
     * Subclasses supply these two methods; none of the static helpers in this class calls them.
     */
    public abstract View getChildView(int id);

    public abstract boolean isInitialized();

    /**
     * Both createFailure and recordFailure return exactly what toFailure gives for the same
     * throwable, including its rejection of a null argument.
     */
    public static final Failure createFailure(Throwable th) {
        return toFailure(th);
    }

    public static final Failure recordFailure(Throwable th) {
        return toFailure(th);
    }

    /**
     * Wraps the throwable in a Kotlin Result Failure. validateManifest uses this to turn caught
     * address-parsing errors into a value it then tests with instanceof. A null argument fails the
     * Intrinsics check before any Failure is built.
     */
    public static final Failure toFailure(Throwable th) {
        Intrinsics.checkNotNullParameter(th, "exception");
        return new Failure(th);
    }

    /**
     * Any value that is not a Failure, null included, passes through silently. For a Failure, the
     * stored exception is rethrown unchanged through sneakyThrow, checked exceptions included. The
     * throw keyword only satisfies the compiler, since sneakyThrow never returns.
     */
    public static final void rethrowIfFailure(Object obj) {
        if (obj instanceof Failure) {
            throw sneakyThrow(((Failure) obj).exception);
        }
    }

    /**
     * Gives the same result as charEqualsIgnoreCase for every input; with ignoreCase false, only
     * identical chars match.
     */
    public static final boolean charEquals(char c, char other, boolean ignoreCase) {
        return charEqualsIgnoreCase(c, other, ignoreCase);
    }

    /**
     * Identical chars match at once. With ignoreCase, the chars are compared upper-cased and then,
     * if those differ, by the lower-case forms of those upper-case forms. This second step catches
     * letters whose upper-case variants differ but fold to one lower case. Example: 'a' and 'A'
     * both upper-case to 'A' and match at the first comparison.
     */
    public static final boolean charEqualsIgnoreCase(char c, char other, boolean ignoreCase) {
        if (c == other) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperCase = Character.toUpperCase(c);
        char otherUpperCase = Character.toUpperCase(other);
        return upperCase == otherUpperCase || Character.toLowerCase(upperCase) == Character.toLowerCase(otherUpperCase);
    }

    /**
     * Accepts radix 2 through 36 inclusive. A radix of 1 or 37 throws, and the message prints the
     * allowed range from an IntRange.
     */
    public static void checkRadix(int radix) {
        if (2 > radix || radix >= 37) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + new IntRange(2, 36));
        }
    }

    /**
     * Only the first count slots are checked, so elements past count may be null. A count larger
     * than the array length throws ArrayIndexOutOfBoundsException once the loop passes the end.
     */
    public static void checkNotNullElements(int count, Object[] elements) {
        for (int index = 0; index < count; index++) {
            if (elements[index] == null) {
                // Capacity is the digit count of index plus nine, the length of "at index ", so a
                // message like "at index 12" fits without regrowing.
                StringBuilder sb = new StringBuilder(String.valueOf(index).length() + 9);
                sb.append("at index ");
                sb.append(index);
                throw new NullPointerException(sb.toString());
            }
        }
    }

    /**
     * The value comes first and the prefix second: appendInt(7, "v") gives "v7".
     */
    public static String appendInt(int value, String prefix) {
        return prefix + value;
    }

    /**
     * Returns the spec unchanged when its input already names a remote delegate worker, or when it
     * lacks either the remote package name or the remote class name string. Otherwise, the
     * original worker class name is stored in the input under the delegate key and the worker
     * class is swapped for the delegating worker. This lets the delegate later look up which
     * worker to run.
     */
    public static final WorkSpec applyRemoteWorkerDelegate(List list, WorkSpec workSpec) {
        Intrinsics.checkNotNullParameter(list, "schedulers");
        Intrinsics.checkNotNullParameter(workSpec, "workSpec");
        Data workData = workSpec.input;
        boolean hasWorkerName = workData.hasKeyWithValueOfType("androidx.work.multiprocess.RemoteListenableDelegatingWorker.ARGUMENT_REMOTE_LISTENABLE_WORKER_NAME", String.class);
        boolean hasPackageName = workData.hasKeyWithValueOfType("androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_PACKAGE_NAME", String.class);
        boolean hasClassName = workData.hasKeyWithValueOfType("androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_CLASS_NAME", String.class);
        if (hasWorkerName || !hasPackageName || !hasClassName) {
            return workSpec;
        }
        // The builder starts with all existing input entries. The delegate key is known to be
        // absent here, so putString adds it without replacing anything.
        Data.Builder access = new Data.Builder();
        access.putAll(workData);
        access.putString("androidx.work.multiprocess.RemoteListenableDelegatingWorker.ARGUMENT_REMOTE_LISTENABLE_WORKER_NAME", workSpec.workerClassName);
        Data delegateData = access.build();
        // Every other field, from id and state through generation and trace tag, is passed through
        // as read; only the worker class name and the input data differ from workSpec.
        return workSpec.copy(workSpec.id, workSpec.state, "androidx.work.multiprocess.RemoteListenableDelegatingWorker", workSpec.inputMergerClassName, delegateData, workSpec.output, workSpec.initialDelay, workSpec.intervalDuration, workSpec.flexDuration, workSpec.constraints, workSpec.runAttemptCount, workSpec.backoffPolicy, workSpec.backoffDelayDuration, workSpec.lastEnqueueTime, workSpec.minimumRetentionDuration, workSpec.scheduleRequestedAt, workSpec.expedited, workSpec.outOfQuotaPolicy, workSpec.getPeriodCount(), workSpec.getGeneration(), workSpec.getNextScheduleTimeOverride(), workSpec.getNextScheduleTimeOverrideGeneration(), workSpec.getStopReason(), workSpec.getTraceTag());
    }

    /**
     * Throws IllegalArgumentException when enqueuing this continuation would push
     * content-URI-triggered workers above configuration.getContentUriTriggerWorkersLimit(). The
     * count for this operation comes from the continuation's work, and the database is queried
     * only when that count is non-zero.
     */
    public static final void enforceContentUriTriggerLimit(WorkDatabase workDatabase, Configuration configuration, WorkContinuationImpl tunnelService) {
        Intrinsics.checkNotNullParameter(workDatabase, "workDatabase");
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        Intrinsics.checkNotNullParameter(tunnelService, "continuation");
        ArrayList pending = CollectionsKt.arrayListOf(new WorkContinuationImpl[]{tunnelService});
        int enqueuedCount = 0;
        int currentCount = 0;
        // Each continuation taken off the end of pending adds its number of work requests that
        // carry at least one content URI trigger to currentCount.
        while (!pending.isEmpty()) {
            WorkContinuationImpl current = (WorkContinuationImpl) CollectionsKt.removeLast(pending);
            List list = current.getWork();
            Intrinsics.checkNotNullExpressionValue(list, "current.work");
            int triggerCount = 0;
            if (!list.isEmpty()) {
                Iterator it = list.iterator();
                triggerCount = 0;
                while (it.hasNext()) {
                    // A request counts once however many triggers it has. The < 0 test catches int
                    // overflow past Integer.MAX_VALUE matches and throws via throwIndexOverflow;
                    // the throw null after it is never reached.
                    if (!((WorkRequest) it.next()).getWorkSpec().constraints.getContentUriTriggers().isEmpty() && ++triggerCount < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                }
            }
            currentCount += triggerCount;
        }
        // When this operation adds no trigger work, the total cannot exceed the limit because of
        // it, so the database query is skipped.
        if (currentCount == 0) {
            return;
        }
        WorkSpecDao workSpecDao = workDatabase.workSpecDao();
        workSpecDao.getClass();
        // Counts stored specs whose content_uri_triggers column is non-empty and whose state is
        // outside the listed state codes. The query has no bind arguments, hence the 0.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("Select COUNT(*) FROM workspec WHERE LENGTH(content_uri_triggers)<>0 AND state NOT IN (2, 3, 5)", 0);
        WorkDatabase database = workDatabase;
        database.assertNotSuspendingTransaction();
        Cursor cursor = database.query(query);
        try {
            // An empty cursor leaves enqueuedCount at 0. The finally block closes the cursor and
            // releases the query even if reading throws.
            if (cursor.moveToFirst()) {
                enqueuedCount = cursor.getInt(0);
            }
        } finally {
            cursor.close();
            query.release();
        }
        int limit = configuration.getContentUriTriggerWorkersLimit();
        // Reaching the limit exactly is allowed. With limit 8 and 6 already enqueued, 2 new gives
        // 8 and passes, while 3 new gives 9 and throws.
        if (enqueuedCount + currentCount > limit) {
            throw new IllegalArgumentException("Too many workers with contentUriTriggers are enqueued:\ncontentUriTrigger workers limit: " + limit + ";\nalready enqueued count: " + enqueuedCount + ";\ncurrent enqueue operation count: " + currentCount + ".\nTo address this issue you can: \n1. enqueue less workers or batch some of workers with content uri triggers together;\n2. increase limit via Configuration.Builder.setContentUriTriggerWorkersLimit;\nPlease beware that workers with content uri triggers immediately occupy slots in JobScheduler so no updates to content uris are missed.");
        }
    }

    /**
     * Deterministic gate in basis points, where 10000 means everyone. Blank keys, or basisPoints
     * outside 0..10000, throw. A value of 0 is always false and 10000 always true, without
     * hashing. Otherwise, the SHA-256 of the string CommonUtils.concat3 builds from bucketKey, ":"
     * and subject decides. The same pair therefore always gets the same answer, and raising
     * basisPoints only adds subjects.
     */
    public static boolean isInRollout(int basisPoints, String bucketKey, String subject) throws NoSuchAlgorithmException {
        if (StringsKt.isBlank(bucketKey) || StringsKt.isBlank(subject) || basisPoints < 0 || basisPoints >= 10001) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (basisPoints != 0) {
            if (basisPoints != 10000) {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] bytes = CommonUtils.concat3(bucketKey, ":", subject).getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                byte[] hash = digest.digest(bytes);
                // The first two hash bytes place the subject in one of 10000 buckets.
                int high = (hash[0] & 0xff) << 8;
                // The 16-bit value 0..65535 is scaled with long math to a bucket 0..9999, and the
                // subject is in when its bucket is below basisPoints. Example: bytes 0x80 0x00
                // give 32768 * 10000 / 65536 = 5000, so basisPoints 5000 returns false and 5001
                // returns true.
                if ((hash[1] & 0xff | high) * 10000L / 65536L >= basisPoints) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Resolution order: a default FirebaseApp must exist; then a boolean stored in the messaging
     * shared preferences wins; then the manifest meta-data flag is used; otherwise false. A
     * package that cannot be found is treated as disabled.
     */
    public static boolean isBigQueryExportEnabled() {
        try {
            // Called only as a probe: getInstance throws IllegalStateException when no default app
            // is set up, and that case is reported as disabled.
            FirebaseApp.getInstance();
        } catch (IllegalStateException e) {
            Log.i("FirebaseMessaging", "FirebaseApp has not being initialized. Device might be in direct boot mode. Skip exporting delivery metrics to Big Query");
            return false;
        }
        FirebaseApp app = FirebaseApp.getInstance();
        Context context = app.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.firebase.messaging", 0);
        if (sharedPreferences.contains("export_to_big_query")) {
            return sharedPreferences.getBoolean("export_to_big_query", false);
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                // Flag 128 asks PackageManager to fill in the metaData Bundle that is read below.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 128);
                if (applicationInfo != null) {
                    Bundle bundle = applicationInfo.metaData;
                    if (bundle != null && bundle.containsKey("delivery_metrics_exported_to_big_query_enabled")) {
                        return applicationInfo.metaData.getBoolean("delivery_metrics_exported_to_big_query_enabled", false);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * True only for an intent that is not the direct-boot action and whose extras hold the string
     * "1" under google.c.a.e. A null intent, the direct-boot action, missing extras or any other
     * value all give false.
     */
    public static boolean isLoggingEvent(Intent intent) {
        if (intent == null || "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT".equals(intent.getAction())) {
            return false;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }
        return "1".equals(extras.getString("google.c.a.e"));
    }

    /**
     * Rebuilds a SafeParcelable from raw bytes. The whole array is loaded into a pooled Parcel,
     * and the read position is rewound to 0 because unmarshall leaves it at the end. The creator
     * then reads the object, and the Parcel is recycled. The creator must be non-null.
     */
    public static SafeParcelable unmarshallParcelable(byte[] bytes, Parcelable.Creator creator) {
        Preconditions.checkNotNull(creator);
        Parcel obtain = Parcel.obtain();
        obtain.unmarshall(bytes, 0, bytes.length);
        obtain.setDataPosition(0);
        SafeParcelable payload = (SafeParcelable) creator.createFromParcel(obtain);
        obtain.recycle();
        return payload;
    }

    /**
     * Produces two independent outputs per received intent. First, an analytics event goes through
     * logScionEvent when isLoggingEvent allows it. Then, if export is enabled and a
     * TransportFactory exists, a MESSAGE_DELIVERED MessagingClientEvent is sent on the
     * FCM_CLIENT_EVENT_LOGGING transport. The analytics step runs even when export is off.
     */
    public static void reportDeliveryMetrics(Intent intent) {
        if (isLoggingEvent(intent)) {
            logScionEvent(intent.getExtras(), "");
        }
        // Direct-boot intents are never exported. The preference and manifest lookups in
        // isBigQueryExportEnabled run only after that action check passes.
        boolean exportEnabled = intent != null && !"com.google.firebase.messaging.RECEIVE_DIRECT_BOOT".equals(intent.getAction()) && isBigQueryExportEnabled();
        if (!exportEnabled) {
            return;
        }
        TransportFactory transportFactory = FirebaseMessaging.getTransportFactory();
        if (transportFactory == null) {
            Log.e("FirebaseMessaging", "TransportFactory is null. Skip exporting message delivery metrics to Big Query");
            return;
        }
        MessagingClientEvent bigQueryMessage = null;
        // intent is non-null here because exportEnabled required it, so bigQueryMessage is always
        // built once this point is reached.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                // Bundle.EMPTY lets every lookup below return null or a default instead of failing
                // on missing extras.
                extras = Bundle.EMPTY;
            }
            int ttl;
            // TTL may arrive as an Integer or as text. Text that is not a number is logged and
            // becomes 0, as does any other type or a missing value.
            Object obj = extras.get("google.ttl");
            int priorityValue = 0;
            if (obj instanceof Integer) {
                ttl = ((Integer) obj).intValue();
            } else if (obj instanceof String) {
                try {
                    ttl = Integer.parseInt((String) obj);
                } catch (NumberFormatException e) {
                    Log.w("FirebaseMessaging", "Invalid TTL: " + obj);
                    ttl = 0;
                }
            } else {
                ttl = 0;
            }
            String string = extras.getString("google.to");
            // Without a google.to recipient, the Firebase Installations id is fetched and waited
            // for on the calling thread. An execution failure or interruption is rethrown as a
            // RuntimeException, which leaves this method because it is outside the later try.
            if (TextUtils.isEmpty(string)) {
                try {
                    FirebaseApp app = FirebaseApp.getInstance();
                    string = (String) AndroidUpdateUtils.await(((FirebaseInstallationsApi) app.get(FirebaseInstallationsApi.class)).getId());
                } catch (ExecutionException | InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            FirebaseApp app = FirebaseApp.getInstance();
            String packageName = app.getApplicationContext().getPackageName();
            MessageType messageType = NotificationParams.isNotification(extras) ? MessageType.DISPLAY_NOTIFICATION : MessageType.DATA_MESSAGE;
            int priorityCode;
            // Priority resolution starts with the delivered priority. If that is absent and
            // priority_reduced is "1", the code is 2. Otherwise the original google.priority is
            // used: "high" is code 1, "normal" is code 2, and anything else, null included, is
            // code 0. Code 1 maps to priority 10, code 2 to 5, and code 0 to 0. Example: no
            // delivered priority, reduced "1" and priority "high" give 5.
            String priority = extras.getString("google.delivered_priority");
            if (priority == null && "1".equals(extras.getString("google.priority_reduced"))) {
                priorityCode = 2;
            } else {
                if (priority == null) {
                    priority = extras.getString("google.priority");
                }
                if ("high".equals(priority)) {
                    priorityCode = 1;
                } else if (!"normal".equals(priority)) {
                    priorityCode = 0;
                } else {
                    priorityCode = 2;
                }
            }
            if (priorityCode == 2) {
                priorityValue = 5;
            } else if (priorityCode == 1) {
                priorityValue = 10;
            }
            // The message id falls back from google.message_id to message_id and then to an empty
            // string. This and the next few fields never hand null to the event builder.
            String messageId = extras.getString("google.message_id");
            if (messageId == null) {
                messageId = extras.getString("message_id");
            }
            if (messageId == null) {
                messageId = "";
            }
            // Only a sender of the form /topics/... is recorded as the topic; any other sender, or
            // a missing one, becomes an empty string.
            String topic = extras.getString("from");
            if (topic == null || !topic.startsWith("/topics/")) {
                topic = null;
            }
            if (topic == null) {
                topic = "";
            }
            String collapseKey = extras.getString("collapse_key");
            if (collapseKey == null) {
                collapseKey = "";
            }
            // The analytics and composer labels default to empty strings when absent.
            String analyticsLabel = extras.getString("google.c.a.m_l");
            String str = analyticsLabel == null ? "" : analyticsLabel;
            String composerLabel = extras.getString("google.c.a.c_l");
            String str2 = composerLabel == null ? "" : composerLabel;
            // Project number search order: the google.c.sender.id extra, then the app options' GCM
            // sender id, then the application id. A failed parse at one step is logged and the
            // next step is tried; projectNumberFound marks success.
            long projectNumber = 0L;
            boolean projectNumberFound = false;
            if (extras.containsKey("google.c.sender.id")) {
                try {
                    // A present key holding a null string makes parseLong throw
                    // NumberFormatException, so it is handled like any unparsable value.
                    projectNumber = Long.parseLong(extras.getString("google.c.sender.id"));
                    projectNumberFound = true;
                } catch (NumberFormatException e) {
                    Log.w("FirebaseMessaging", "error parsing project number", e);
                }
            }
            if (!projectNumberFound) {
                FirebaseApp defaultApp = FirebaseApp.getInstance();
                FirebaseOptions options = defaultApp.getOptions();
                String senderId = options.getGcmSenderId();
                if (senderId != null) {
                    try {
                        projectNumber = Long.parseLong(senderId);
                        projectNumberFound = true;
                    } catch (NumberFormatException e) {
                        Log.w("FirebaseMessaging", "error parsing sender ID", e);
                    }
                }
                if (!projectNumberFound) {
                    String applicationId = options.getApplicationId();
                    // Application ids starting with "1:" yield their second colon-separated field:
                    // "1:1234:android:ab" gives 1234. Any other id is parsed whole. A parse
                    // failure or an empty field gives 0.
                    if (!applicationId.startsWith("1:")) {
                        try {
                            projectNumber = Long.parseLong(applicationId);
                        } catch (NumberFormatException e) {
                            Log.w("FirebaseMessaging", "error parsing app ID", e);
                            projectNumber = 0L;
                        }
                    } else {
                        String[] split = applicationId.split(":");
                        if (split.length >= 2) {
                            String number = split[1];
                            if (!number.isEmpty()) {
                                try {
                                    projectNumber = Long.parseLong(number);
                                } catch (NumberFormatException e) {
                                    Log.w("FirebaseMessaging", "error parsing app ID", e);
                                    projectNumber = 0L;
                                }
                            } else {
                                projectNumber = 0L;
                            }
                        } else {
                            projectNumber = 0L;
                        }
                    }
                }
            }
            // Zero and negative numbers are both reported as 0.
            long projectNumberOrZero = projectNumber > 0L ? projectNumber : 0L;
            // The event always carries SDK platform ANDROID and event MESSAGE_DELIVERED. Its
            // instance id is the recipient or installation id chosen above.
            bigQueryMessage = MessagingClientEvent.newBuilder().setProjectNumber(projectNumberOrZero).setMessageId(messageId)
                    .setInstanceId(string).setMessageType(messageType).setSdkPlatform(MessagingClientEvent.SDKPlatform.ANDROID)
                    .setPackageName(packageName).setCollapseKey(collapseKey).setPriority(priorityValue).setTtl(ttl).setTopic(topic)
                    .setEvent(MessagingClientEvent.Event.MESSAGE_DELIVERED).setAnalyticsLabel(str).setComposerLabel(str2).build();
        }
        if (bigQueryMessage != null) {
            try {
                // A google.product_id extra on the intent overrides the default constant; the
                // value is attached to the transport event as ProductData.
                Integer integer = intent.getIntExtra("google.product_id", 111881503);
                ProductData productData = ProductData.withProductId(integer);
                Encoding encoding = Encoding.of("proto");
                MultiTaskHandler multiTaskHandler = new MultiTaskHandler(23);
                // The transport is requested on every call, with proto encoding and a
                // MultiTaskHandler passed as its transformer argument.
                Transport sender = transportFactory.getTransport("FCM_CLIENT_EVENT_LOGGING", MessagingClientEventExtension.class, encoding, multiTaskHandler);
                MessagingClientEventExtension bigQueryPayload = MessagingClientEventExtension.newBuilder().setMessagingClientEvent(bigQueryMessage).build();
                // A RuntimeException while building or sending is logged and swallowed, so a
                // failed send does not reach the caller.
                sender.send(Event.ofData(bigQueryPayload, productData));
            } catch (RuntimeException e) {
                Log.w("FirebaseMessaging", "Failed to send big query analytics payload.", e);
            }
        }
    }

    /**
     * Builds a Bundle of selected message fields and logs it through the AnalyticsConnector under
     * origin "fcm" with the given event name. Nothing is logged without a default FirebaseApp or
     * without an AnalyticsConnector component. A null bundle is treated as empty.
     */
    public static void logScionEvent(Bundle bundle, String event) {
        try {
            FirebaseApp.getInstance();
        } catch (IllegalStateException e) {
            Log.e("FirebaseMessaging", "Default FirebaseApp has not been initialized. Skip logging event to GA.");
            return;
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        Bundle scionPayload = new Bundle();
        String campaignId = bundle.getString("google.c.a.c_id");
        // The campaign id goes under _nmid. The composer label is copied whenever present, even if
        // empty, while the message label and channel are copied only when non-empty.
        if (campaignId != null) {
            scionPayload.putString("_nmid", campaignId);
        }
        String composerLabel = bundle.getString("google.c.a.c_l");
        if (composerLabel != null) {
            scionPayload.putString("", composerLabel);
        }
        String messageLabel = bundle.getString("google.c.a.m_l");
        if (!TextUtils.isEmpty(messageLabel)) {
            scionPayload.putString("label", messageLabel);
        }
        String messageChannel = bundle.getString("google.c.a.m_c");
        if (!TextUtils.isEmpty(messageChannel)) {
            scionPayload.putString("message_channel", messageChannel);
        }
        // The topic is kept only for senders of the form /topics/..., the same rule
        // reportDeliveryMetrics applies.
        String topic = bundle.getString("from");
        String deviceTime = null;
        if (topic == null || !topic.startsWith("/topics/")) {
            topic = null;
        }
        if (topic != null) {
            scionPayload.putString("", topic);
        }
        // The timestamp and the device-time value must parse as ints. A value that does not is
        // logged and left out, and the rest of the payload is still logged.
        String timestamp = bundle.getString("google.c.a.ts");
        if (timestamp != null) {
            try {
                scionPayload.putInt("", Integer.parseInt(timestamp));
            } catch (NumberFormatException e) {
                Log.w("FirebaseMessaging", "Error while parsing timestamp in GCM event", e);
            }
        }
        if (bundle.containsKey("google.c.a.udt")) {
            deviceTime = bundle.getString("google.c.a.udt");
        }
        if (deviceTime != null) {
            try {
                scionPayload.putInt("", Integer.parseInt(deviceTime));
            } catch (NumberFormatException e) {
                Log.w("FirebaseMessaging", "Error while parsing use_device_time in GCM event", e);
            }
        }
        // The kind is display for payloads that NotificationParams.isNotification accepts, and
        // data otherwise.
        String messageKind = NotificationParams.isNotification(bundle) ? "display" : "data";
        if ("".equals(event) || "".equals(event)) {
            scionPayload.putString("", messageKind);
        }
        // Level 3 is Log.DEBUG, so the payload string is only built when debug logging is enabled
        // for the tag.
        if (Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging", "Logging to scion event=" + event + " scionPayload=" + scionPayload);
        }
        FirebaseApp app = FirebaseApp.getInstance();
        AnalyticsConnector analytics = app.get(AnalyticsConnector.class);
        if (analytics != null) {
            analytics.logEvent("fcm", event, scionPayload);
            return;
        }
        Log.w("FirebaseMessaging", "Unable to log event: analytics library is missing");
    }

    /**
     * Maps a serialized credential error type to a GetCredentialException. Each known type is the
     * public-key DOM exception prefix, a slash, and a DOM error type. The matching DomError, msg,
     * and a GetPublicKeyCredentialDomException built on UnknownError go to
     * ThrowableUtils.createDomException. A null type throws NullPointerException from the first
     * equals call.
     */
    public static GetCredentialException credentialExceptionFor(String type, String msg) {
        try {
            GetPublicKeyCredentialDomException getPublicKeyCredentialDomException = new GetPublicKeyCredentialDomException(new androidx.credentials.exceptions.domerrors.UnknownError(), null);
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ABORT_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.AbortError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_CONSTRAINT_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.ConstraintError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_CLONE_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.DataCloneError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.DataError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ENCODING_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.EncodingError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_HIERARCHY_REQUEST_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.HierarchyRequestError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_IN_USE_ATTRIBUTE_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.InUseAttributeError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_CHARACTER_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.InvalidCharacterError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_MODIFICATION_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.InvalidModificationError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_NODE_TYPE_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.InvalidNodeTypeError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_STATE_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.InvalidStateError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NAMESPACE_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.NamespaceError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NETWORK_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.NetworkError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NO_MODIFICATION_ALLOWED_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.NoModificationAllowedError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_ALLOWED_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.NotAllowedError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_FOUND_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.NotFoundError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_READABLE_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.NotReadableError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_SUPPORTED_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.NotSupportedError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPERATION_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.OperationError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPT_OUT_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.OptOutError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_QUOTA_EXCEEDED_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.QuotaExceededError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_READ_ONLY_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.ReadOnlyError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SECURITY_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.SecurityError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SYNTAX_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.SyntaxError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TIMEOUT_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.TimeoutError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TRANSACTION_INACTIVE_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.TransactionInactiveError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_UNKNOWN_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.UnknownError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_VERSION_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.VersionError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_WRONG_DOCUMENT_ERROR")) {
                DomError code = new androidx.credentials.exceptions.domerrors.WrongDocumentError();
                return (GetCredentialException) ThrowableUtils.createDomException(code, msg, getPublicKeyCredentialDomException);
            }
            throw new FrameworkClassParsingException();
        } catch (FrameworkClassParsingException e) {
            // Reached for any type that matched none of the branches. It is also reached when a
            // FrameworkClassParsingException is thrown while building a matched type. Either way,
            // the raw type and msg are kept in a GetCredentialCustomException, and other
            // exceptions propagate.
            return new GetCredentialCustomException(type, msg);
        }
    }

    /**
     * Sorts by natural order, so the output is stable regardless of set iteration order: {"b",
     * "a"} is written as ["a","b"]. Elements must be mutually Comparable, or sorting throws.
     */
    public static JSONArray setToJsonArray(Set set) {
        JSONArray jSONArray = new JSONArray();
        Iterator it = CollectionsKt.sorted(set).iterator();
        while (it.hasNext()) {
            jSONArray.put(it.next());
        }
        return jSONArray;
    }

    /**
     * Writes every manifest field under the keys manifestFromJson reads, with schema_version 1,
     * enums as names or wire names, and every set sorted. The manifest is not validated here.
     */
    public static JSONObject routeManifestToJson(AndroidRouteManifest androidRouteManifest) throws JSONException {
        JSONObject put = new JSONObject().put("schema_version", 1).put("profile_kind", androidRouteManifest.profileKind.name()).put("route_mode", androidRouteManifest.routeMode.wireName).put("traffic_scope", androidRouteManifest.trafficScope.wireName).put("service_packages", setToJsonArray((Set) androidRouteManifest.servicePackages)).put("optional_packages", setToJsonArray(androidRouteManifest.optionalPackages)).put("browser_capture_packages", setToJsonArray(androidRouteManifest.browserCapturePackages)).put("custom_capture_packages", setToJsonArray(androidRouteManifest.customCapturePackages)).put("domains", setToJsonArray(androidRouteManifest.domains)).put("cidrs", setToJsonArray(androidRouteManifest.cidrs));
        JSONArray jSONArray = new JSONArray();
        // Ports are sorted numerically and written as JSON ints.
        Iterator it = CollectionsKt.sorted(androidRouteManifest.ports).iterator();
        while (it.hasNext()) {
            jSONArray.put(((Number) it.next()).intValue());
        }
        JSONObject result = put.put("ports", jSONArray).put("udp_required", androidRouteManifest.udpRequired).put("fallback_policy", androidRouteManifest.fallbackPolicy).put("strict_selected_service_lock", androidRouteManifest.strictSelectedServiceLock);
        Intrinsics.checkNotNullExpressionValue(result, "put(...)");
        return result;
    }

    /**
     * Checks run in a fixed order, and the first failure throws IllegalArgumentException with its
     * own message; nothing is returned or modified. The order is: scope and mode agreement,
     * package names, domain rules, CIDRs, ports, a supported fallback policy, a strict lock that
     * matches the policy, and at least one destination rule for destination-classified modes.
     */
    public static void validateManifest(AndroidRouteManifest manifest) {
        Intrinsics.checkNotNullParameter(manifest, "manifest");
        RouteMode routeMode = manifest.routeMode;
        // ALL_DEVICE scope must go with FULL_DEVICE mode, and every other scope with every other
        // mode. Comparing the two booleans with != rejects a mismatch in either direction.
        if ((manifest.trafficScope == TrafficScope.ALL_DEVICE) != (routeMode == RouteMode.FULL_DEVICE)) {
            throw new IllegalArgumentException("Android route manifest traffic scope and route mode disagree");
        }
        // Every name in allPackages must be non-blank and must not equal "null" in any case.
        LinkedHashSet packages = manifest.allPackages();
        for (String packageName : (LinkedHashSet<String>) packages) {
            if (StringsKt.isBlank(packageName) || packageName.equalsIgnoreCase("null")) {
                throw new IllegalArgumentException("Android route manifest contains an empty package");
            }
        }
        LinkedHashSet domains = manifest.domains;
        for (Object rule : domains) {
            // A domain rule is trimmed and stripped of trailing dots, then must be non-empty, not
            // "null", and free of whitespace, including non-breaking spaces. One leading domain:,
            // full:, regexp: or keyword: prefix (case-sensitive) is removed, or else a leading
            // "*.", and the remainder must be non-blank. "*.example.com." passes with body
            // example.com, "domain:" fails with an empty body, and "a b.com" fails on the space.
            // The stored string is not rewritten.
            String domain = StringsKt.trimEnd(StringsKt.trim((String) rule).toString(), '.');
            if (domain.length() != 0 && !domain.equalsIgnoreCase("null")) {
                boolean hasWhitespace = false;
                for (int index = 0; index < domain.length(); index++) {
                    if (isWhitespaceOrSpace(domain.charAt(index))) {
                        hasWhitespace = true;
                        break;
                    }
                }
                if (!hasWhitespace) {
                    String matchedPrefix = null;
                    for (Object prefix : CollectionsKt.listOf(new String[]{"domain:", "full:", "regexp:", "keyword:"})) {
                        if (StringsKt.startsWith(domain, (String) prefix, false)) {
                            matchedPrefix = (String) prefix;
                            break;
                        }
                    }
                    String body = matchedPrefix != null ? StringsKt.removePrefix(domain, matchedPrefix) : StringsKt.removePrefix(domain, "*.");
                    if (!StringsKt.isBlank(body) && !body.equals("*.")) {
                        // continue skips the throw below; every path that does not take it ends in
                        // the invalid-domain exception.
                        continue;
                    }
                }
            }
            throw new IllegalArgumentException("Android route manifest contains an invalid domain rule");
        }
        LinkedHashSet cidrs = manifest.cidrs;
        for (Object cidr : cidrs) {
            List parts = StringsKt.split((String) cidr, new char[]{'/'}, false, 0);
            if (parts.size() == 2) {
                String host = (String) parts.get(0);
                InetAddress address = null;
                // A host with ':' made only of hex digits, ':' and '.' is read as IPv6, anything else as IPv4.
                boolean ipv6Literal = StringsKt.contains(host, ':', false);
                if (ipv6Literal) {
                    for (int index = 0; index < host.length(); index++) {
                        char charAt = host.charAt(index);
                        if (!Character.isDigit(charAt)) {
                            char lowerCase = Character.toLowerCase(charAt);
                            if (('a' > lowerCase || lowerCase >= 'g') && charAt != ':' && charAt != '.') {
                                ipv6Literal = false;
                                break;
                            }
                        }
                    }
                }
                // Any failure while parsing the host is caught, wrapped by toFailure and mapped to
                // null, which leaves the CIDR invalid.
                if (ipv6Literal) {
                    Object resolved;
                    try {
                        resolved = InetAddress.getByName(host);
                    } catch (Throwable e) {
                        resolved = toFailure(e);
                    }
                    if (resolved instanceof Failure) {
                        resolved = null;
                    }
                    address = (InetAddress) resolved;
                } else {
                    List octets = StringsKt.split(host, new char[]{'.'}, false, 0);
                    boolean validOctets = octets.size() == 4;
                    if (validOctets) {
                        octetLoop:
                        for (Object octetObject : octets) {
                            String octet = (String) octetObject;
                            if (octet.length() == 0) {
                                validOctets = false;
                                break;
                            }
                            for (int index = 0; index < octet.length(); index++) {
                                if (!Character.isDigit(octet.charAt(index))) {
                                    validOctets = false;
                                    break octetLoop;
                                }
                            }
                            IntRange octetRange = new IntRange(0, 255);
                            Integer octetValue = StringsKt.toIntOrNull(octet);
                            if (octetValue == null || !octetRange.contains(octetValue)) {
                                validOctets = false;
                                break;
                            }
                        }
                    }
                    if (validOctets) {
                        Object resolved;
                        try {
                            // Checked octets become a 4-byte array. Values 128..255 wrap to
                            // negative bytes, which getByAddress reads back as the same unsigned
                            // octets.
                            ArrayList octetValues = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(octets, 10));
                            Iterator it = octets.iterator();
                            while (it.hasNext()) {
                                octetValues.add(Integer.valueOf(Integer.parseInt((String) it.next())));
                            }
                            ArrayList octetBytes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(octetValues, 10));
                            for (int index = 0; index < octetValues.size(); index++) {
                                octetBytes.add(Byte.valueOf((byte) ((Number) octetValues.get(index)).intValue()));
                            }
                            byte[] bytes = new byte[octetBytes.size()];
                            for (int index = 0; index < octetBytes.size(); index++) {
                                bytes[index] = ((Number) octetBytes.get(index)).byteValue();
                            }
                            resolved = InetAddress.getByAddress(bytes);
                        } catch (Throwable e) {
                            resolved = toFailure(e);
                        }
                        if (resolved instanceof Failure) {
                            resolved = null;
                        }
                        address = (InetAddress) resolved;
                    }
                }
                if (address instanceof Inet4Address || address instanceof Inet6Address) {
                    int maxPrefix = address instanceof Inet4Address ? 32 : 128;
                    IntRange prefixRange = new IntRange(0, maxPrefix);
                    Integer prefix = StringsKt.toIntOrNull((String) parts.get(1));
                    if (prefix != null && prefixRange.contains(prefix)) {
                        continue;
                    }
                }
            }
            throw new IllegalArgumentException("Android route manifest contains an invalid CIDR");
        }
        Set ports = manifest.ports;
        for (Object port : ports) {
            int value = ((Number) port).intValue();
            // Ports must be in 1..65535, so 0 and 65536 are both rejected.
            if (1 > value || value >= 65536) {
                throw new IllegalArgumentException("Android route manifest contains an invalid port");
            }
        }
        Set supported = StrictModeNames.VALID_MODES;
        String fallbackPolicy = manifest.fallbackPolicy;
        if (!supported.contains(fallbackPolicy)) {
            throw new IllegalArgumentException("Android route manifest contains an unsupported fallback policy");
        }
        // strictSelectedServiceLock must be true exactly for block_unknown, strict_block_unknown
        // and strict_no_leak, and false for any other supported policy.
        boolean strict = SetsKt.setOf(new String[]{"block_unknown", "strict_block_unknown", "strict_no_leak"}).contains(fallbackPolicy);
        if (manifest.strictSelectedServiceLock != strict) {
            throw new IllegalArgumentException("Android route manifest fallback policy and strict classifier behavior disagree");
        }
        // Modes other than EXACT_APP and FULL_DEVICE are rejected unless they carry at least one
        // domain or CIDR rule.
        if (routeMode != RouteMode.EXACT_APP && routeMode != RouteMode.FULL_DEVICE && domains.isEmpty() && cidrs.isEmpty()) {
            throw new IllegalArgumentException("Destination-classified Android route manifest has no domain or CIDR rules");
        }
    }

    /**
     * Parses the JSON that routeManifestToJson writes and validates the result, so every manifest
     * returned here passes validateManifest. A missing required string throws JSONException, and
     * an unknown profile_kind throws IllegalArgumentException from AppProfile.valueOf.
     */
    public static AndroidRouteManifest manifestFromJson(JSONObject jSONObject) throws JSONException {
        // A missing schema_version reads as 0 and is rejected, like any value other than 1.
        if (jSONObject.optInt("schema_version", 0) != 1) {
            throw new IllegalArgumentException("Unsupported Android route manifest schema");
        }
        String string = jSONObject.getString("profile_kind");
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        AppProfile profile = AppProfile.valueOf(string);
        String routeModeName = jSONObject.getString("route_mode");
        RouteMode.Companion.getClass();
        RouteMode parseRouteMode = HelperDispatcher.parseRouteMode(routeModeName);
        String trafficScopeName = jSONObject.getString("traffic_scope");
        String profileKind = jSONObject.getString("profile_kind");
        Intrinsics.checkNotNullExpressionValue(profileKind, "getString(...)");
        TrafficScope.Companion.getClass();
        // Traffic scope parsing receives profile_kind as well as the scope name.
        TrafficScope parseTrafficScope = HelperDispatcher.parseTrafficScope(trafficScopeName, profileKind);
        LinkedHashSet servicePackages = readStringSet("service_packages", jSONObject);
        LinkedHashSet optionalPackages = readStringSet("optional_packages", jSONObject);
        LinkedHashSet browserCapturePackages = readStringSet("browser_capture_packages", jSONObject);
        LinkedHashSet customCapturePackages = readStringSet("custom_capture_packages", jSONObject);
        LinkedHashSet domains = readStringSet("domains", jSONObject);
        LinkedHashSet cidrs = readStringSet("cidrs", jSONObject);
        // Missing or non-array ports mean no ports. Each entry goes through getInt, which throws
        // JSONException for values that are neither numbers nor numeric strings. Duplicates
        // collapse in the set.
        JSONArray optJSONArray = jSONObject.optJSONArray("ports");
        if (optJSONArray == null) {
            optJSONArray = new JSONArray();
        }
        IntRange range = RangesKt.until(0, optJSONArray.length());
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        Iterator it = range.iterator();
        while (((IntProgressionIterator) it).hasNext()) {
            linkedHashSet.add(Integer.valueOf(optJSONArray.getInt(((IntProgressionIterator) it).nextInt())));
        }
        // Optional fields default to UDP not required, the bypass_unknown policy and no strict
        // lock.
        boolean optBoolean = jSONObject.optBoolean("udp_required", false);
        String optString = jSONObject.optString("fallback_policy", "bypass_unknown");
        Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
        boolean strictLock = jSONObject.optBoolean("strict_selected_service_lock", false);
        AndroidRouteManifest androidRouteManifest = new AndroidRouteManifest(profile, parseRouteMode, parseTrafficScope, servicePackages, optionalPackages, browserCapturePackages, customCapturePackages, domains, cidrs, linkedHashSet, optBoolean, optString, strictLock);
        validateManifest(androidRouteManifest);
        return androidRouteManifest;
    }

    /**
     * Reads an optional array of strings into an insertion-ordered set; a missing key or a
     * non-array value gives an empty set. Any element that is not a String, is blank, or equals
     * "null" ignoring case throws IllegalArgumentException named after the key, such as "domains
     * must contain usable strings". Repeated strings keep a single entry.
     */
    public static LinkedHashSet readStringSet(String str, JSONObject jSONObject) throws JSONException {
        JSONArray optJSONArray = jSONObject.optJSONArray(str);
        if (optJSONArray == null) {
            optJSONArray = new JSONArray();
        }
        IntRange range = RangesKt.until(0, optJSONArray.length());
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        Iterator it = range.iterator();
        while (((IntProgressionIterator) it).hasNext()) {
            Object obj = optJSONArray.get(((IntProgressionIterator) it).nextInt());
            if (!(obj instanceof String) || StringsKt.isBlank((CharSequence) obj) || StringsKt.equals((String) obj, "null", true)) {
                String concat = str.concat(" must contain usable strings");
                throw new IllegalArgumentException(concat);
            }
            linkedHashSet.add((String) obj);
        }
        return linkedHashSet;
    }

    /**
     * Character.isWhitespace excludes non-breaking spaces such as U+00A0, which isSpaceChar
     * includes, so testing both catches either kind.
     */
    public static boolean isWhitespaceOrSpace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * A null measurement gives null. Duration and longest gap convert from microseconds to
     * milliseconds by integer division, so 2500999 becomes 2500, and null stays null. Goodput,
     * windows below target and held target come from the measurement's own methods; full windows
     * is the size of its list.
     */
    public static SoldaFenTransferSummary summarizeTransfer(TransferMeasurement measurement) {
        if (measurement != null) {
            Long durationUs = measurement.durationUs;
            Long durationMs = durationUs != null ? Long.valueOf(durationUs.longValue() / 1000) : null;
            Long goodputBps = measurement.goodputBps();
            int fullWindows = measurement.fullWindows.size();
            int windowsBelowTarget = TransferMeasurement.countWindowsBelowTarget(measurement);
            Boolean heldTarget = measurement.heldTarget();
            Long longestGapUs = measurement.longestGapUs;
            Long longestGapMs = longestGapUs != null ? Long.valueOf(longestGapUs.longValue() / 1000) : null;
            Long receivedBytes = measurement.receivedBytes;
            String termination = measurement.termination;
            return new SoldaFenTransferSummary(receivedBytes, durationMs, goodputBps, fullWindows, windowsBelowTarget, heldTarget, termination, longestGapMs);
        }
        return null;
    }

    /**
     * Null input gives null. Missing counts read as 0. held_target is null when absent or JSON
     * null. termination is null unless present, non-null and non-blank. Long fields come from
     * OnboardingState.optLongOrNull.
     */
    public static SoldaFenTransferSummary transferStatsFromJson(JSONObject jSONObject) {
        if (jSONObject != null) {
            return new SoldaFenTransferSummary(OnboardingState.optLongOrNull("received_bytes", jSONObject), OnboardingState.optLongOrNull("duration_ms", jSONObject), OnboardingState.optLongOrNull("goodput_bps", jSONObject), jSONObject.optInt("full_windows", 0), jSONObject.optInt("windows_below_target", 0), jSONObject.isNull("held_target") ? null : Boolean.valueOf(jSONObject.optBoolean("held_target")), (jSONObject.has("termination") && !jSONObject.isNull("termination") && !StringsKt.isBlank(jSONObject.optString("termination"))) ? jSONObject.optString("termination") : null, OnboardingState.optLongOrNull("longest_gap_ms", jSONObject));
        }
        return null;
    }

    /**
     * Validates first, so an invalid manifest throws before any hashing. The canonical text puts
     * one field per line, starting with schema version 1, with each set sorted and comma-joined
     * and booleans as true or false. Manifests with equal contents but different set order
     * therefore hash alike. Each SHA-256 byte is mapped by MappingFunction(17), the results are
     * joined without separators, and the string is passed with "sha256:" to CommonUtils.concatTwo.
     */
    public static String computeManifestHash(AndroidRouteManifest androidRouteManifest) throws NoSuchAlgorithmException {
        Intrinsics.checkNotNullParameter(androidRouteManifest, "manifest");
        validateManifest(androidRouteManifest);
        // Changing the field order, the separators or the leading 1 changes every hash, so
        // previously computed hashes would stop matching.
        String canonical = 
            "1\n"
            + androidRouteManifest.profileKind.name() + "\n"
            + androidRouteManifest.routeMode.wireName + "\n"
            + androidRouteManifest.trafficScope.wireName + "\n"
            + CollectionsKt.joinToString(CollectionsKt.sorted((Iterable) androidRouteManifest.servicePackages), ",", "", "", -1, "...", null) + "\n"
            + CollectionsKt.joinToString(CollectionsKt.sorted(androidRouteManifest.optionalPackages), ",", "", "", -1, "...", null) + "\n"
            + CollectionsKt.joinToString(CollectionsKt.sorted(androidRouteManifest.browserCapturePackages), ",", "", "", -1, "...", null) + "\n"
            + CollectionsKt.joinToString(CollectionsKt.sorted(androidRouteManifest.customCapturePackages), ",", "", "", -1, "...", null) + "\n"
            + CollectionsKt.joinToString(CollectionsKt.sorted(androidRouteManifest.domains), ",", "", "", -1, "...", null) + "\n"
            + CollectionsKt.joinToString(CollectionsKt.sorted(androidRouteManifest.cidrs), ",", "", "", -1, "...", null) + "\n"
            + CollectionsKt.joinToString(CollectionsKt.sorted(androidRouteManifest.ports), ",", "", "", -1, "...", null) + "\n"
            + androidRouteManifest.udpRequired + "\n"
            + androidRouteManifest.fallbackPolicy + "\n"
            + androidRouteManifest.strictSelectedServiceLock;
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = canonical.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        byte[] hash = digest.digest(bytes);
        Intrinsics.checkNotNull(hash);
        return CommonUtils.concatTwo("sha256:", ArraysKt.joinToString(hash, "", "", "", -1, "...", new MappingFunction(17)));
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at run time, so the original throwable is thrown
        // unchanged. Declaring RuntimeException as the return type lets callers write throw
        // sneakyThrow(...) to end a branch.
        throw (T) thrown;
    }
}
