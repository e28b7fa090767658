/*
 * Collects helpers for an Android app's in-app update flow and the code around it. The
 * notification path shares channel ids and derived notification ids. showUpdateNotification
 * announces a direct update on the updates channel. buildDownloadProgressNotification posts an
 * ongoing progress entry under the message id hash XOR 0x4b73, and showDownloadResultNotification
 * cancels that same id before posting a success or failure entry with an install or retry action.
 * The remaining members wrap Play services Tasks, read or parse network input, format text and
 * sizes, escape bytes and map device-link session state to a status.
 */
package util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import android.database.Cursor
import android.graphics.drawable.Icon
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.util.Xml
import com.google.protobuf.ByteString
import app.welralio.android.WelraLioMainActivity
import app.welralio.android.R
import app.welralio.android.push.ApkUpdateDownloadReceiver
import app.welralio.android.push.ApkUpdateDownloadService
import com.google.android.gms.common.internal.Preconditions
import app.util.CommonUtils
import com.google.firebase.components.Component
import com.google.firebase.platforminfo.LibraryVersionComponent
import app.devicelink.CleanupState
import app.devicelink.DeviceLinkSession
import app.devicelink.LinkStatus
import app.api.DispatchTask
import app.welralio.ui.LocalizedStrings
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URLEncoder
import java.time.Duration
import java.time.Instant
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.suspendCancellableCoroutine
import app.soldafen.LocalMetrics
import app.soldafen.PacketTracker
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParserException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import app.update.ApiCompat
import app.update.ApkUpdater
import app.update.DirectUpdateStore
import app.update.DownloadState2 as DownloadState
import app.update.DownloadState as DownloadStatus
import app.update.PushBroadcastMessage
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.model.WorkSpec

object AndroidUpdateUtils {
    /**
     * Reads the whole stream as UTF-8 text, capped at 4,194,304 bytes, and closes the stream
     * through use even when a read, the cap check or task throws. A null stream yields an empty
     * string without calling task. task runs before and after every blocking read and its return
     * value is discarded, so the only way it can affect the result is by throwing, which aborts
     * the loop.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readBoundedResponse(stream: InputStream?, task: () -> Any?): String {
        if (stream == null) {
            return ""
        }
        return stream.use { input ->
            val output = ByteArrayOutputStream(Math.min(4194304, 16384))
            val buffer = ByteArray(8192)
            var total = 0
            while (true) {
                task()
                val read = input.read(buffer)
                task()
                // A negative count from read marks the end of the stream; a count of zero just
                // loops again.
                if (read < 0) {
                    break
                }
                // The running total is checked before writing, so exactly 4,194,304 bytes are
                // accepted while one more byte throws, and no partial text is returned.
                total += read
                // Responses are capped at 4 MiB.
                if (total > 4194304) {
                    throw IOException("Android API response exceeds the bounded JSON size")
                }
                output.write(buffer, 0, read)
            }
            // Decoding happens once over all the bytes, so a multibyte character split across two
            // 8192-byte reads still decodes intact.
            output.toString(Charsets.UTF_8.name())
        }
    }

    /**
     * Loads Base64 certificate groups from an array resource and returns one inner list of decoded
     * byte arrays per group. An id of 0 or an empty typed array gives an empty list. Once the
     * TypedArray is obtained, it is recycled in finally on every path.
     */
    @JvmStatic
    fun readCertificates(resources: Resources, id: Int): List<List<ByteArray>> {
        if (id == 0) {
            return Collections.emptyList()
        }
        val array = resources.obtainTypedArray(id)
        try {
            if (array.length() == 0) {
                return Collections.emptyList()
            }
            val list = ArrayList<List<ByteArray>>()
            // Either an array of string-array references or a single string array.
            if (array.getType(0) == 1) {
                // getType returning 1 is TypedValue.TYPE_REFERENCE. In that case each entry is
                // treated as a reference to a string array, and every other type reads id itself
                // as one string array.
                for (i in 0 until array.length()) {
                    val resourceId = array.getResourceId(i, 0)
                    // Entries that resolve to resource id 0 are skipped, so the result can hold
                    // fewer groups than the outer array has entries.
                    if (resourceId != 0) {
                        val encoded = resources.getStringArray(resourceId)
                        val decoded = ArrayList<ByteArray>()
                        for (item in encoded) {
                            // Flag 0 is Base64.DEFAULT. A malformed entry makes decode throw
                            // IllegalArgumentException out of this method, after the finally block
                            // has recycled the array.
                            decoded.add(Base64.decode(item, 0))
                        }
                        list.add(decoded)
                    }
                }
            } else {
                val encoded = resources.getStringArray(id)
                val decoded = ArrayList<ByteArray>()
                for (item in encoded) {
                    decoded.add(Base64.decode(item, 0))
                }
                list.add(decoded)
            }
            return list
        } finally {
            array.recycle()
        }
    }

    /**
     * Rounds half up through Math.round, clamps to the Int range instead of wrapping, and rejects
     * NaN. For example, 3e9 gives Int.MAX_VALUE, -3e9 gives Int.MIN_VALUE and 2.5 gives 3.
     */
    @JvmStatic
    fun roundToInt(value: Double): Int {
        if (value.isNaN()) {
            throw IllegalArgumentException("Cannot round NaN value.")
        }
        // 2.147483647E9 equals Int.MAX_VALUE, so anything above it saturates before the Long from
        // Math.round is narrowed by toInt.
        if (value > 2.147483647E9) {
            return Int.MAX_VALUE
        }
        if (value < -2.147483648E9) {
            return Int.MIN_VALUE
        }
        return Math.round(value).toInt()
    }

    /**
     * Needs no explicit clamp, because Math.round(Float) already returns an Int that saturates at
     * Int.MIN_VALUE and Int.MAX_VALUE.
     */
    @JvmStatic
    fun roundToInt(value: Float): Int {
        if (value.isNaN()) {
            throw IllegalArgumentException("Cannot round NaN value.")
        }
        return Math.round(value)
    }

    /**
     * Posts the announcement for a direct-update message and returns true only when notify was
     * called. It returns false in these cases: the message is not a direct update,
     * POST_NOTIFICATIONS is missing on API 33 or newer, the NotificationManager is unavailable,
     * notifications are disabled, or the user has set the updates channel to IMPORTANCE_NONE.
     */
    @JvmStatic
    fun showUpdateNotification(context: Context, message: PushBroadcastMessage): Boolean {
        if (message.isDirectUpdate() && (Build.VERSION.SDK_INT < 33
                || context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0)
        ) {
            val manager = context.getSystemService(NotificationManager::class.java)
            if (manager != null && manager.areNotificationsEnabled()) {
                // The channel is created first so that the lookup below finds it. Recreating an
                // existing channel does not reset the importance the user chose, so the check that
                // follows still sees a blocked channel.
                createUpdatesChannel(manager)
                val channel = manager.getNotificationChannel("welralio_direct_updates")
                if (channel == null || channel.importance != NotificationManager.IMPORTANCE_NONE) {
                    // The request code and the notification id are both the message id hash. A
                    // repeat for the same message therefore replaces the shown entry, and
                    // FLAG_UPDATE_CURRENT refreshes the extras of the existing PendingIntent.
                    val contentIntent = PendingIntent.getActivity(
                        context,
                        message.id.hashCode(),
                        openBroadcastIntent(context, message),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                    )
                    // Release metadata is looked up by message id. When none is found, the version
                    // text stays null and the subtext and summary are left out.
                    val metadata: JSONObject? = DirectUpdateStore.INSTANCE.findReleaseFor(context, message.id)
                    var versionText: String? = null
                    val versionName = if (metadata != null) metadata.optString("version_name") else null
                    if (versionName != null) {
                        // Under the "ru" language, the localized template receives the version
                        // name as its {0} argument. Any other language gets the English prefix, so
                        // "2.4" becomes "Version 2.4".
                        versionText = if (LocalizedStrings.language == "ru") {
                            LocalizedStrings.translate("\u0412\u0435\u0440\u0441\u0438\u044f {0}", versionName)
                        } else {
                            "Version ".plus(versionName)
                        }
                    }
                    val builder = Notification.Builder(context, "welralio_direct_updates")
                        .setSmallIcon(R.drawable.welralio_status_icon)
                        .setLargeIcon(Icon.createWithResource(context, R.drawable.welralio_app_icon))
                        .setContentTitle(message.title).setContentText(message.body).setSubText(versionText)
                        .setStyle(Notification.BigTextStyle().bigText(message.body).setSummaryText(versionText))
                        .setContentIntent(contentIntent).setAutoCancel(true).setCategory("recommendation")
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                    val icon = Icon.createWithResource(context, R.drawable.welralio_status_icon)
                    val actionTitle = LocalizedStrings.pick("Update", "\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c")
                    // The action reuses the content intent, so tapping either the body or the
                    // button starts the same activity intent.
                    val notification = builder.addAction(
                        Notification.Action.Builder(icon, actionTitle, contentIntent).build()
                    ).build()
                    manager.notify(message.id.hashCode(), notification)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Replaces the download progress entry with a result entry on the messages channel. Success
     * offers an install action and auto-cancels on tap. Failure stays after a tap and offers a
     * retry action that sends a download broadcast. Without POST_NOTIFICATIONS on API 33 or newer,
     * it returns before touching any notification, so the progress entry remains.
     */
    @JvmStatic
    fun showDownloadResultNotification(context: Context, message: PushBroadcastMessage, state: DownloadState) {
        if (Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
            return
        }
        // getSystemService is asserted non-null, so a missing NotificationManager surfaces as a
        // NullPointerException rather than a silent skip.
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // The channel must exist before notify, because on Android 8 and newer a notification
        // posted to an unknown channel id is not shown.
        createMessagesChannel(manager)
        val id = message.id
        // Dismiss the progress notification of this download.
        manager.cancel(id.hashCode() xor 0x4b73)
        val succeeded = state.phase == DownloadStatus.SUCCESSFUL
        val contentIntent = if (succeeded) {
            // The install PendingIntent gets its own request code, so it does not overwrite the
            // open-broadcast activity PendingIntent that uses the bare hash for this message.
            val requestCode = id.hashCode() xor 0x31a7
            PendingIntent.getActivity(
                context,
                requestCode,
                ApkUpdater.buildInstallIntent(context, id),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        } else {
            PendingIntent.getActivity(
                context,
                id.hashCode(),
                openBroadcastIntent(context, message),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }
        val action = if (succeeded) {
            val icon = Icon.createWithResource(context, R.drawable.welralio_status_icon)
            val title = LocalizedStrings.translate("\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435")
            Notification.Action.Builder(icon, title, contentIntent).build()
        } else {
            val icon = Icon.createWithResource(context, R.drawable.welralio_status_icon)
            val title = LocalizedStrings.translate("\u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u044c")
            // Retry sends a broadcast rather than opening an activity, so the download can restart
            // from the notification without bringing the app forward.
            val retryIntent = retryDownloadIntent(context, message)
            Notification.Action.Builder(icon, title, retryIntent).build()
        }
        val text = if (succeeded) {
            LocalizedStrings.translate("\u041d\u0430\u0436\u043c\u0438\u0442\u0435, \u0447\u0442\u043e\u0431\u044b \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435")
        } else {
            // The failure text is chosen by the ordinal of the failure value. Ordinals 1 to 4 each
            // have their own message, and ordinal 0 or any later constant falls through to the
            // generic prompt, so reordering that enum changes which text appears.
            when (state.failure.ordinal) {
                1 -> LocalizedStrings.translate("\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u043c\u0435\u0441\u0442\u0430 \u0434\u043b\u044f \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f")
                2 -> LocalizedStrings.translate("\u0421\u043a\u0430\u0447\u0438\u0432\u0430\u043d\u0438\u0435 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u0430 \u043d\u0435 \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u043e")
                3 -> LocalizedStrings.translate("Android \u043d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435")
                4 -> LocalizedStrings.translate("\u041f\u043e\u0434\u043b\u0438\u043d\u043d\u043e\u0441\u0442\u044c \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f 8tunnel \u043d\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0430")
                else -> LocalizedStrings.translate("\u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u0441\u043a\u0430\u0447\u0438\u0432\u0430\u043d\u0438\u0435 \u0438\u0437 \u0443\u0432\u0435\u0434\u043e\u043c\u043b\u0435\u043d\u0438\u044f 8tunnel")
            }
        }
        val builder = Notification.Builder(context, "welralio_global_messages")
            .setSmallIcon(R.drawable.welralio_status_icon)
            .setLargeIcon(Icon.createWithResource(context, R.drawable.welralio_app_icon))
        val title = if (succeeded) {
            LocalizedStrings.translate("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 8tunnel \u0441\u043a\u0430\u0447\u0430\u043d\u043e")
        } else {
            LocalizedStrings.translate("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043a\u0430\u0447\u0430\u0442\u044c \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435")
        }
        // setOnlyAlertOnce keeps a repeat post for this id from alerting again. "status" and "err"
        // are the platform values of CATEGORY_STATUS and CATEGORY_ERROR.
        val notification = builder.setContentTitle(title).setContentText(text)
            .setStyle(Notification.BigTextStyle().bigText(text)).setContentIntent(contentIntent).setAutoCancel(succeeded)
            .setOnlyAlertOnce(true).setGroup("welralio_global_messages_group")
            .setCategory(if (succeeded) "status" else "err")
            .setVisibility(Notification.VISIBILITY_PRIVATE).addAction(action).build()
        // The result uses a third id derived from the same hash. It differs from the progress id
        // cancelled above and from the plain hash used by showUpdateNotification, so the
        // announcement and the result can both be visible.
        manager.notify(id.hashCode() xor 0x6d21, notification)
    }

    /**
     * Skips the element the parser is on, including all nested children. The parser must be
     * positioned on a START_TAG, and the loop returns right after consuming the matching END_TAG.
     * Event 2 is XmlPullParser.START_TAG and event 3 is END_TAG; text and other events leave depth
     * unchanged. For example, starting at a in <a><b/></a>, depth goes 1, then 2 at b, 1 at /b and
     * 0 at /a.
     */
    @JvmStatic
    @Throws(IOException::class, XmlPullParserException::class)
    fun skipTag(parser: XmlResourceParser) {
        var depth = 1
        while (depth > 0) {
            when (parser.next()) {
                2 -> depth++
                3 -> depth--
            }
        }
    }

    /**
     * Maps a device-link session to a LinkStatus, checking in order. Any phase outside OPEN_STATES
     * counts as revoked, refined by the cleanup state derived from the revocation. Otherwise a
     * phase other than "active_bound" means not added yet. An active_bound session is waiting for
     * a slot, waiting for an admin, or active.
     */
    @JvmStatic
    fun linkStatus(session: DeviceLinkSession): LinkStatus {
        val state = session.phase
        if (!DeviceLinkSession.OPEN_STATES.contains(state)) {
            val revocation = session.revocation
            // With no revocation record, or when cleanup is TERMINATED, plain REVOKED is reported.
            val cleanup = if (revocation != null) CleanupState.fromRevocation(revocation) else null
            return when (cleanup) {
                null -> LinkStatus.REVOKED
                CleanupState.CLEANUP_PENDING -> LinkStatus.REVOKED_CLEANUP_PENDING
                CleanupState.FLOWS_UNCONFIRMED -> LinkStatus.REVOKED_FLOWS_UNCONFIRMED
                CleanupState.ADMISSION_UNCONFIRMED -> LinkStatus.REVOKED_ADMISSION_UNCONFIRMED
                CleanupState.TERMINATED -> LinkStatus.REVOKED
            }
        }
        if (state != "active_bound") {
            return LinkStatus.NOT_ADDED_YET
        }
        val approvalState = session.deviceStatus
        // The slot check must come before the generic pending check, since both need
        // "pending_approval". pending_approval with reason device_limit_reached yields
        // WAITING_FOR_SLOT; pending_approval with any other reason yields WAITING_FOR_ADMIN.
        if (approvalState == "pending_approval" && session.deviceReason == "device_limit_reached") {
            return LinkStatus.WAITING_FOR_SLOT
        }
        if (approvalState == "pending_approval") {
            return LinkStatus.WAITING_FOR_ADMIN
        }
        return LinkStatus.ACTIVE
    }

    /**
     * Builds and posts the ongoing progress notification for a download and returns the same
     * Notification object. The low-importance downloads channel is created on every call. Its id,
     * hash XOR 0x4b73, matches the one showDownloadResultNotification cancels, so each call
     * replaces the previous progress entry instead of stacking.
     */
    @JvmStatic
    fun buildDownloadProgressNotification(
        context: ApkUpdateDownloadService,
        message: PushBroadcastMessage,
        state: DownloadState,
    ): Notification {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        val channel = NotificationChannel(
            "welralio_update_downloads",
            LocalizedStrings.translate("\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0439 8tunnel"),
            NotificationManager.IMPORTANCE_LOW,
        )
        channel.description = LocalizedStrings.translate("\u0425\u043e\u0434 \u0441\u043a\u0430\u0447\u0438\u0432\u0430\u043d\u0438\u044f \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0439 8tunnel")
        manager.createNotificationChannel(channel)
        val percent = state.percent
        val downloaded = state.downloadedBytes
        // With a known percent, the text shows the percent plus the downloaded and total sizes via
        // formatSize. A null percent falls back to the downloaded size alone.
        val text = percent?.let {
            LocalizedStrings.translate(
                "\u0421\u043a\u0430\u0447\u0430\u043d\u043e {0}% \u00b7 {1} \u0438\u0437 {2}",
                it.toString(),
                formatSize(downloaded),
                formatSize(state.totalBytes),
            )
        } ?: LocalizedStrings.translate("\u0421\u043a\u0430\u0447\u0430\u043d\u043e {0}", formatSize(downloaded))
        val id = message.id
        val contentIntent = PendingIntent.getActivity(
            context,
            id.hashCode(),
            openBroadcastIntent(context, message),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // A null percent makes the bar indeterminate at 0; otherwise it is determinate out of 100.
        // setOnlyAlertOnce stops each progress update from alerting again.
        val builder = Notification.Builder(context, "welralio_update_downloads")
            .setSmallIcon(R.drawable.welralio_status_icon)
            .setLargeIcon(Icon.createWithResource(context, R.drawable.welralio_app_icon))
            .setContentTitle(LocalizedStrings.translate("\u0421\u043a\u0430\u0447\u0438\u0432\u0430\u043d\u0438\u0435 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f 8tunnel"))
            .setContentText(text).setContentIntent(contentIntent).setOnlyAlertOnce(true).setOngoing(true)
            .setGroup("welralio_global_messages_group").setCategory("progress")
            .setVisibility(Notification.VISIBILITY_PRIVATE)
            .setProgress(100, percent ?: 0, percent == null)
        // The builder is passed through ApiCompat before build only from API 31 on; older releases
        // build it unchanged.
        if (Build.VERSION.SDK_INT >= 31) {
            ApiCompat.applyForegroundServiceBehavior(builder)
        }
        val notification = builder.build()
        manager.notify(id.hashCode() xor 0x4b73, notification)
        return notification
    }

    /**
     * Unwraps a Task that has already completed. It returns the result on success, throws
     * CancellationException if the task was canceled, and otherwise wraps the task's exception in
     * ExecutionException. It does not wait; both await overloads call it only after isComplete is
     * true.
     */
    @JvmStatic
    @Throws(ExecutionException::class)
    fun <T> taskResult(task: Task<T>): T {
        if (task.isSuccessful()) {
            return task.getResult()
        }
        if (task.isCanceled()) {
            throw CancellationException("Task is already canceled")
        }
        throw ExecutionException(task.getException())
    }

    /**
     * Replaces each "%s" in order with lenientToString of the next argument and leaves every other
     * specifier as literal text. Extra arguments go into a trailing bracket list, and extra
     * placeholders stay literal. For example, lenientFormat("a %s b", 1, 2) gives "a 1 b [2]", and
     * lenientFormat("%s and %s", 1) gives "1 and %s".
     */
    @JvmStatic
    fun lenientFormat(template: String, vararg args: Any?): String {
        // The initial capacity allows 16 characters per argument; the StringBuilder grows beyond
        // that if needed.
        val builder = StringBuilder(template.length + args.size * 16)
        var argIndex = 0
        var start = 0
        while (argIndex < args.size) {
            val placeholder = template.indexOf("%s", start)
            if (placeholder == -1) {
                break
            }
            builder.append(template, start, placeholder)
            builder.append(lenientToString(args[argIndex]))
            start = placeholder + 2
            argIndex++
        }
        builder.append(template, start, template.length)
        // Arguments without a placeholder are appended in brackets.
        if (argIndex < args.size) {
            var separator = " ["
            while (argIndex < args.size) {
                builder.append(separator)
                builder.append(lenientToString(args[argIndex]))
                argIndex++
                separator = ", "
            }
            builder.append(']')
        }
        return builder.toString()
    }

    /**
     * Converts any value to text without letting a toString failure escape. null becomes "null".
     * An exception from toString is logged at WARNING and replaced by the class name, "@", the
     * identity hash in hex and the exception class, as in <com.example.Foo@1b6d3586 threw
     * java.lang.IllegalStateException>.
     */
    @JvmStatic
    fun lenientToString(value: Any?): String {
        if (value == null) {
            return "null"
        }
        try {
            return value.toString()
        } catch (e: Exception) {
            val name = value.javaClass.name
            // identityHashCode is used because the object's own overridden methods may be what
            // failed.
            val hash = Integer.toHexString(System.identityHashCode(value))
            val objectToString = StringBuilder(name.length + 1 + hash.length)
                .append(name).append("@").append(hash).toString()
            Logger.getLogger("com.google.common.base.Strings")
                .logp(
                    Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                    "Exception during lenientFormat for ".plus(objectToString), e,
                )
            val exceptionName = e.javaClass.name
            val builder = StringBuilder(objectToString.length + 8 + exceptionName.length + 1)
            builder.append("<").append(objectToString).append(" threw ").append(exceptionName)
            return builder.append(">").toString()
        }
    }

    /**
     * Parses an HTTP Retry-After value into whole seconds clamped to 1..3600. The value may be
     * delta seconds or an RFC 1123 date; null, blank, negative or unparseable input gives null.
     * For example, "120" gives 120, "0" gives 1, "86400" gives 3600 and "-5" gives null.
     */
    @JvmStatic
    fun parseRetryAfterSeconds(value: String?): Int? {
        // now is taken once, before parsing, so a date is measured against a single instant.
        val now = Instant.now()
        if (value == null) {
            return null
        }
        val trimmed = value.trim().toString()
        if (trimmed.isEmpty()) {
            return null
        }
        // Either delta seconds or an HTTP date.
        val seconds = trimmed.toLongOrNull() ?: runCatching {
            val millis = Duration.between(
                now,
                ZonedDateTime.parse(trimmed, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant(),
            ).toMillis()
            // A past date yields 0, which the clamp later raises to 1. Otherwise milliseconds
            // round up, so a date 1,500 ms ahead becomes 2 seconds and one exactly 2,000 ms ahead
            // stays 2.
            if (millis <= 0L) 0L else millis / 1000L + (if (millis % 1000L == 0L) 0L else 1L)
        }.getOrNull() ?: return null
        // Only the delta-seconds form can be negative here, since the date branch floors at 0.
        if (seconds < 0L) {
            return null
        }
        return seconds.coerceIn(1L, 3600L).toInt()
    }

    /**
     * Blocks the calling thread until task completes and returns its result. It throws
     * IllegalStateException on the main thread or on a looper thread named GoogleApiHandler. A
     * task that is already complete is unwrapped through taskResult without blocking.
     */
    @JvmStatic
    @Throws(InterruptedException::class, ExecutionException::class)
    fun <T> await(task: Task<T>): T {
        if (Looper.getMainLooper() === Looper.myLooper()) {
            throw IllegalStateException("Must not be called on the main application thread")
        }
        val looper = Looper.myLooper()
        // A thread without a looper passes this check, because myLooper is null there.
        if (looper != null && looper.thread.name == "GoogleApiHandler") {
            throw IllegalStateException("Must not be called on GoogleApiHandler thread.")
        }
        Preconditions.checkNotNull(task, "Task must not be null")
        if (task.isComplete()) {
            return taskResult(task)
        }
        return Tasks.await(task)
    }

    /**
     * Runs the same thread checks as the untimed await but waits at most timeout seconds, since
     * the unit is fixed to TimeUnit.SECONDS. So await(task, 30) waits up to 30 seconds before
     * Tasks.await throws TimeoutException. A task that is already complete returns at once,
     * whatever the timeout.
     */
    @JvmStatic
    @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
    fun <T> await(task: Task<T>, timeout: Long): T {
        val unit = TimeUnit.SECONDS
        if (Looper.getMainLooper() === Looper.myLooper()) {
            throw IllegalStateException("Must not be called on the main application thread")
        }
        val looper = Looper.myLooper()
        if (looper != null && looper.thread.name == "GoogleApiHandler") {
            throw IllegalStateException("Must not be called on GoogleApiHandler thread.")
        }
        Preconditions.checkNotNull(task, "Task must not be null")
        Preconditions.checkNotNull(unit, "TimeUnit must not be null")
        if (task.isComplete()) {
            return taskResult(task)
        }
        return Tasks.await(task, timeout, unit)
    }

    /**
     * Suspends the producer until its channel closes or the coroutine is cancelled, then runs
     * block in finally, so block runs on both paths. It must be called from the producer coroutine
     * itself: the check compares the current Job with scope and throws IllegalStateException
     * otherwise.
     */
    @JvmStatic
    suspend fun awaitClose(scope: ProducerScope<*>, block: () -> Unit) {
        check(coroutineContext[Job] === scope) { "awaitClose() can only be invoked from the producer context" }
        try {
            // invokeOnClose resumes the continuation when the channel closes, and a channel
            // accepts only one such handler. On cancellation, a CancellationException leaves the
            // suspension instead, and block still runs before it propagates.
            suspendCancellableCoroutine<Unit> { continuation ->
                scope.invokeOnClose { continuation.resume(Unit) }
            }
        } finally {
            block()
        }
    }

    /**
     * Runs callable on executor and exposes the outcome as a Task; a null executor fails at
     * checkNotNull.
     */
    @JvmStatic
    fun <T> callTask(executor: Executor, callable: Callable<T>): Task<T> {
        Preconditions.checkNotNull(executor, "Executor must not be null")
        return Tasks.call(executor, callable)
    }

    /**
     * Closes closeable at the end of a block; cause is the exception that ended the block, or
     * null. With a cause, closing goes through CommonUtils.closeResource, and any close failure is
     * attached to cause as suppressed, so the original exception remains the one the caller
     * rethrows. Without a cause, a non-null closeable is closed directly and its exception reaches
     * the caller.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun closeFinally(closeable: AutoCloseable?, cause: Throwable?) {
        if (cause != null) {
            try {
                CommonUtils.closeResource(closeable)
                return
            } catch (e: Throwable) {
                cause.addSuppressed(e)
                return
            }
        }
        when (closeable) {
            is AutoCloseable -> closeable.close()
            is ExecutorService -> {
                if (closeable !== ForkJoinPool.commonPool()) {
                    var terminated = closeable.isTerminated
                    if (!terminated) {
                        closeable.shutdown()
                        var interrupted = false
                        while (!terminated) {
                            try {
                                terminated = closeable.awaitTermination(1L, TimeUnit.DAYS)
                            } catch (e: InterruptedException) {
                                if (!interrupted) {
                                    closeable.shutdownNow()
                                    interrupted = true
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt()
                        }
                    }
                }
            }
            is TypedArray -> closeable.recycle()
            is MediaMetadataRetriever -> closeable.release()
            is MediaDrm -> closeable.release()
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Orders nullable values with null before any non-null value. Identical references, including
     * two nulls, compare equal without calling compareTo. For example, compareNullable(null, 3) is
     * -1 and compareNullable(5, 3) is positive.
     */
    @JvmStatic
    fun <T : Comparable<T>> compareNullable(first: T?, second: T?): Int {
        if (first === second) {
            return 0
        }
        if (first == null) {
            return -1
        }
        if (second == null) {
            return 1
        }
        return first.compareTo(second)
    }

    /**
     * Rejects an exclusive end index past size but allows toIndex equal to size: checkToIndex(5,
     * 5) passes and checkToIndex(6, 5) throws. Negative values are not checked here.
     */
    @JvmStatic
    fun checkToIndex(toIndex: Int, size: Int) {
        if (toIndex > size) {
            throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
        }
    }

    @JvmStatic
    fun libraryVersionComponent(name: String, version: String): Component<*> {
        return LibraryVersionComponent.create(name, version)
    }

    /**
     * Builds the broadcast PendingIntent that asks ApkUpdateDownloadReceiver to download a
     * message's update, with the id in the "broadcast_id" extra. The request code depends only on
     * the id, so repeated calls for one message share a single PendingIntent, which
     * FLAG_UPDATE_CURRENT refreshes.
     */
    @JvmStatic
    fun retryDownloadIntent(context: Context, message: PushBroadcastMessage): PendingIntent {
        val id = message.id
        val requestCode = id.hashCode() xor 0x5a17
        val intent = Intent(context, ApkUpdateDownloadReceiver::class.java)
        intent.action = "app.welralio.android.push.DOWNLOAD_UPDATE"
        intent.putExtra("broadcast_id", id)
        return PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * Percent-encodes a value as UTF-8 for a URL path. URLEncoder writes spaces as "+", so those
     * are rewritten to "%20". A literal plus is already "%2B" before the replace, so "a b+c"
     * becomes "a%20b%2Bc".
     */
    @JvmStatic
    fun encodePathSegment(value: String): String {
        val encoded = URLEncoder.encode(value, Charsets.UTF_8.name())
        return encoded.replace("+", "%20")
    }

    /**
     * Keeps URLEncoder's form encoding, so spaces stay as "+" and "a b" becomes "a+b".
     */
    @JvmStatic
    fun encodeQueryValue(value: String): String {
        return URLEncoder.encode(value, Charsets.UTF_8.name())
    }

    /**
     * Creates the high-importance updates channel with public lock-screen visibility;
     * showUpdateNotification posts to it. Repeating the call for the existing channel updates only
     * the name and description, leaving settings the user changed in place.
     */
    @JvmStatic
    fun createUpdatesChannel(manager: NotificationManager) {
        val name = LocalizedStrings.translate("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f 8tunnel")
        val channel = NotificationChannel("welralio_direct_updates", name, NotificationManager.IMPORTANCE_HIGH)
        channel.description = LocalizedStrings.translate("\u041d\u043e\u0432\u044b\u0435 \u0432\u0435\u0440\u0441\u0438\u0438 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f 8tunnel")
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        manager.createNotificationChannel(channel)
    }

    /**
     * Creates the default-importance messages channel that carries download results. As with the
     * updates channel, repeating the call does not override the user's settings.
     */
    @JvmStatic
    fun createMessagesChannel(manager: NotificationManager) {
        val name = LocalizedStrings.translate("\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f 8tunnel")
        val channel = NotificationChannel("welralio_global_messages", name, NotificationManager.IMPORTANCE_DEFAULT)
        channel.description = LocalizedStrings.translate("\u041d\u043e\u0432\u043e\u0441\u0442\u0438 \u0438 \u0432\u0430\u0436\u043d\u044b\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f 8tunnel")
        manager.createNotificationChannel(channel)
    }

    /**
     * Renders bytes as a C-style escaped string. Quote, apostrophe, backslash and control bytes 7
     * to 13 get letter escapes, printable ASCII 32 to 126 is copied, and every other byte becomes
     * a backslash plus three octal digits. For example, byte 0 gives \000 and byte 0xFF gives
     * \377.
     */
    @JvmStatic
    fun escapeBytes(bytes: ByteString): String {
        val builder = StringBuilder(bytes.size())
        for (i in 0 until bytes.size()) {
            val b = bytes.byteAt(i)
            when (b.toInt()) {
                34 -> builder.append("\\\"")
                39 -> builder.append("\\'")
                92 -> builder.append("\\\\")
                7 -> builder.append("\\a")
                8 -> builder.append("\\b")
                9 -> builder.append("\\t")
                10 -> builder.append("\\n")
                11 -> builder.append("\\v")
                12 -> builder.append("\\f")
                13 -> builder.append("\\r")
                else -> {
                    // Byte is signed, so values 128 to 255 arrive as negative numbers and fall
                    // into the octal branch.
                    if (b >= 32 && b <= 126) {
                        builder.append(b.toInt().toChar())
                    } else {
                        // Three-digit octal escape.
                        builder.append('\\')
                        // Masking the first digit with 3 keeps only bits 6 and 7 of the low byte
                        // and drops the sign extension from toInt. Adding 48 turns each digit 0..7
                        // into its ASCII character.
                        builder.append((((b.toInt() ushr 6) and 3) + 48).toChar())
                        builder.append((((b.toInt() ushr 3) and 7) + 48).toChar())
                        builder.append(((b.toInt() and 7) + 48).toChar())
                    }
                }
            }
        }
        return builder.toString()
    }

    @JvmStatic
    fun <T> failedTask(exception: Exception): Task<T> {
        return Tasks.forException(exception)
    }

    @JvmStatic
    fun <T> completedTask(result: T): Task<T> {
        return Tasks.forResult(result)
    }

    /**
     * Formats a byte count in a localized unit template. Counts from 1,048,576 up are divided by
     * 1,048,576 and shown with one decimal, counts from 1024 up are divided by 1024 and shown with
     * none, and smaller counts pass through as whole numbers. So 1,572,864 bytes shows 1.5, and
     * 1,536 rounds half up to 2. The decimal separator follows the default locale of
     * String.format.
     */
    @JvmStatic
    fun formatSize(bytes: Long): String {
        if (bytes >= 1048576L) {
            return String.format(LocalizedStrings.translate("%.1f \u041c\u0411"), bytes / 1.048576E6)
        }
        if (bytes >= 1024L) {
            return String.format(LocalizedStrings.translate("%.0f \u041a\u0411"), bytes / 1024.0)
        }
        return LocalizedStrings.translate("{0} \u0411", bytes.toString())
    }

    @JvmStatic
    fun generationalId(record: WorkSpec): WorkGenerationalId {
        val id = record.id
        val generation = record.generation
        return WorkGenerationalId(id, generation)
    }

    /**
     * Resolves a cursor column by name, retrying with the name wrapped in backticks, and throws
     * IllegalArgumentException listing the available columns if neither lookup matches. If reading
     * the column names also fails, that failure is logged and the message says "unknown", so the
     * missing-column error is still thrown.
     */
    @JvmStatic
    fun getColumnIndexOrThrow(cursor: Cursor, name: String): Int {
        var index = cursor.getColumnIndex(name)
        if (index < 0) {
            index = cursor.getColumnIndex("`$name`")
            if (index < 0) {
                index = -1
            }
        }
        if (index >= 0) {
            return index
        }
        val availableColumns = try {
            cursor.columnNames.joinToString(", ")
        } catch (e: Exception) {
            Log.d("RoomCursorUtil", "Cannot collect column names for debug purposes", e)
            "unknown"
        }
        throw IllegalArgumentException("column '$name' does not exist. Available columns: $availableColumns")
    }

    /**
     * Opens the "com.google.firebase.messaging" preferences in private mode, 0. It prefers the
     * application context and uses the given context only when applicationContext is null.
     */
    @JvmStatic
    fun messagingPreferences(context: Context): SharedPreferences {
        val applicationContext = context.applicationContext
        return (applicationContext ?: context).getSharedPreferences("com.google.firebase.messaging", 0)
    }

    /**
     * Ensures both the messages and the updates channels exist. Each helper creates its channel on
     * every call, so calling this again does not change settings the user made.
     */
    @JvmStatic
    fun createNotificationChannels(wrapper: ContextWrapper) {
        val messagesManager = wrapper.getSystemService(NotificationManager::class.java)!!
        createMessagesChannel(messagesManager)
        val updatesManager = wrapper.getSystemService(NotificationManager::class.java)!!
        createUpdatesChannel(updatesManager)
    }

    /**
     * Returns how far the median of loaded's RTT samples lies from tracker.rttP50Ms, or null when
     * there are fewer than 20 samples or no baseline. The median is the lower middle of the sorted
     * copy: 20 samples give index ceil(10) - 1 = 9, and 21 give ceil(10.5) - 1 = 10, the true
     * middle. A positive result means the samples run slower than the baseline.
     */
    @JvmStatic
    fun medianDelta(tracker: LocalMetrics, loaded: PacketTracker): Double? {
        @Suppress("UNCHECKED_CAST")
        val samples = loaded.rttSamplesMs() as List<Double>
        // The median needs at least 20 samples.
        val median: Double? = if (samples.size < 20 || samples.isEmpty()) {
            null
        } else {
            // sorted returns a new list, so the order of the samples list itself is left
            // untouched.
            val sorted = samples.sorted()
            sorted[Math.ceil(0.5 * sorted.size).toInt() - 1]
        }
        if (median != null) {
            val baseline = tracker.rttP50Ms
            if (baseline != null) {
                return median - baseline
            }
        }
        return null
    }

    /**
     * Builds the activity intent that opens a broadcast in WelraLioMainActivity, keyed by the
     * "broadcast_id" extra. With CLEAR_TOP plus SINGLE_TOP, an instance already in the task has
     * the activities above it cleared and receives the intent through onNewIntent rather than
     * being stacked again.
     */
    @JvmStatic
    fun openBroadcastIntent(context: Context, message: PushBroadcastMessage): Intent {
        val intent = Intent(context, WelraLioMainActivity::class.java)
        intent.action = "app.welralio.android.push.OPEN_BROADCAST"
        intent.putExtra("broadcast_id", message.id)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        return intent
    }

    // Other names callers use for the members above.
    @JvmStatic fun readStreamAsString(stream: InputStream?, task: () -> Any?): String = readBoundedResponse(stream, task)
    @JvmStatic fun linkStatusOf(session: DeviceLinkSession): LinkStatus = linkStatus(session)
    @JvmStatic fun computeDeltaFromMedian(metrics: LocalMetrics, window: PacketTracker): Double? = medianDelta(metrics, window)
    /**
     * Despite the name, this applies path-segment encoding, so spaces become %20 and not +.
     */
    @JvmStatic fun encodeUriComponent(value: String): String = encodePathSegment(value)
    @JvmStatic fun createGlobalMessagesChannel(manager: NotificationManager) = createMessagesChannel(manager)
    @JvmStatic fun createOpenAppIntent(context: Context, message: PushBroadcastMessage): Intent = openBroadcastIntent(context, message)
    /**
     * Returns the same retry broadcast PendingIntent that the failure notification's action uses.
     */
    @JvmStatic fun createDownloadBroadcastIntent(context: Context, message: PushBroadcastMessage): PendingIntent = retryDownloadIntent(context, message)
    @JvmStatic fun <T> call(executor: Executor, callable: Callable<T>): Task<T> = callTask(executor, callable)
    @JvmStatic fun <T> forResult(result: T): Task<T> = completedTask(result)
}
