/*
 * Runs the phone side of approving a new device for the signed-in account: code entry or QR scan,
 * review of the request, confirming it is you, and the approved or finished outcome. The state
 * lives in a SessionStateMachine; every user action or server answer goes through a transition
 * that returns Effect objects, which handleEffect turns into background API calls, Google or
 * Telegram credential requests, or scheduled polls. applyState then stops the camera when it is no
 * longer needed, rerenders the host, writes and announces the status line, and syncVisibility
 * pauses or resumes polling and the camera preview. linkedSession binds the flow to the account
 * token it started with; if the host's token later differs, the next transition closes the session
 * instead of running. Links that carry a code are parked in pendingDeepLink by handleIntent and
 * opened by handlePendingDeepLink once the activity is idle.
 */
package app.devicelink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import app.access.ActionRunnable;
import app.access.ActionWrapper;
import app.access.BackgroundTask;
import app.access.SessionCallback;
import app.android.control.ActionAdapter;
import app.api.DispatchTask;
import app.android.control.CallbackAdapter;
import app.android.control.EntitlementSupport;
import app.android.control.ProviderSwitch;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.ui.AccountOperationToken;
import app.welralio.ui.ActivityAccess;
import app.welralio.ui.GoogleCredentialRequests;
import app.welralio.ui.LocalizedStrings;
import app.welralio.ui.NoticeLevel;
import app.welralio.ui.Palette;
import app.welralio.ui.Screen;
import app.welralio.ui.SessionState;
import app.welralio.ui.TelegramTask;
import app.welralio.ui.TextFormats;
import app.welralio.ui.TitledAlertDialogBuilder;
import app.welralio.ui.VpnMessages2;
import util.AndroidUpdateUtils;
import app.views.ViewFactory;

import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

/**
 * Holds one device-link flow at a time; its public fields are read and written directly by the
 * host and by the task classes it creates, so field changes must keep the rules noted below.
 */
public final class DeviceLinkController {

    /**
     * Gives access to the main activity, its handler, executor, screen state and the current
     * account token; every UI and background call goes through it.
     */
    public final ActivityAccess host;
    /**
     * Single source of the link screen state; transitions mutate its state field and return
     * effects that this controller must run in order.
     */
    public final SessionStateMachine state;
    /**
     * Pending code from an incoming link: store holds the code and sequence an expiry on the
     * elapsed-realtime clock, both cleared once the link is consumed.
     */
    public final FlagCache pendingDeepLink;
    /**
     * Camera reader created lazily in render while scanning and released by stopScanner; reused
     * across rebuilds of the scan screen so the camera is not reopened on every rerender.
     */
    public CameraController scanner;

    /**
     * Preview view built for the current scan screen; stopScanner nulls it and syncVisibility
     * switches it on or off.
     */
    public CameraPreviewView scannerView;
    /**
     * Camera availability as last computed by updateCameraPermission or startScan; only GRANTED
     * lets the preview run.
     */
    public PermissionState cameraState;
    /**
     * Code text shown in the manual entry field; emptied whenever the state leaves
     * ManualEntryState and on reset, so a later visit starts blank.
     */
    public String pendingCode;
    /**
     * Password text for the password stage of confirming it is you; applyState empties it whenever
     * that stage is not active.
     */
    public String lastHint;
    /**
     * Telegram sign-in helper built with the activity and the host's background runner;
     * handleEffect drives it for ClientNonceSession effects.
     */
    public final TelegramLogin telegramLogin;
    /**
     * Poll task posted on the activity handler for TimedRange effects and removed on reset, on
     * PermissionController effects and before each new schedule, so at most one poll is pending.
     */
    public final DeferredTask pollRunnable;
    public int pollCount;
    public int pollDelay;
    public long timeoutAt;
    /**
     * Generation of the last scheduled poll, copied from the TimedRange effect when it is posted.
     */
    public long lastTimestamp;
    /**
     * Device list of the account in lastSession; read only through currentDevices so a list from
     * another account is never shown.
     */
    public List devices;
    /**
     * True from the moment a link with a code arrives until it is opened or found gone; while true
     * and signed out, handlePendingDeepLink shows one sign-in prompt.
     */
    public boolean awaitingLink;
    /**
     * Shared with revokedThisVisit: both fields refer to this one set, so adding to or clearing
     * either is seen under the other name.
     */
    public final LinkedHashSet openDialogs;
    /** The sessions revoked during this visit of the devices screen (openDialogs under the name the screen reads). */
    public final LinkedHashSet revokedThisVisit;
    /**
     * Combined with being on the device-link screen to decide whether polling of an approved
     * request may run.
     */
    public boolean active;
    /**
     * Required, together with the screen, scan state and camera permission, before the preview is
     * switched on.
     */
    public boolean resumed;
    /**
     * Once true, transitions, device loads, opening a link and visibility syncing all do nothing.
     */
    public boolean destroyed;
    public boolean closed;
    /**
     * Last status text written by applyState; used to announce only changed text and as the status
     * line's first text when render rebuilds the screen.
     */
    public String lastMessage;
    /**
     * Incremented for each device-list load and handed to the loader, giving every load its own
     * number.
     */
    public int requestCounter;
    /**
     * Token a device-list load was last started for; a second load for the same token is not
     * started.
     */
    public AccountOperationToken requestedSession;
    /**
     * Token the current devices list belongs to; compared against the host token in currentDevices
     * and loadDevices.
     */
    public AccountOperationToken lastSession;
    /**
     * Invalid-code panel of the scan screen; while scanning continues, applyState only toggles it
     * instead of rebuilding the screen, and stopScanner drops it.
     */
    public LinearLayout qrContainer;
    /**
     * Overwritten by every addPrimaryButton call, so it holds the last primary button added.
     */
    public LinearLayout inlineButton;
    /**
     * Camera permission requests made since startScan reset it to zero; DENIED_IN_SETTINGS is
     * chosen only after more than one.
     */
    public int permissionAttempts;
    // Flag indicating the last error should be displayed.
    public boolean showError;
    // Cancellation signal for the nonce credential request.
    public CancellationSignal tokenSignal;
    // Cancellation signal for an in-flight Telegram request.
    public CancellationSignal telegramSignal;
    // The device-link session the controller is bound to.
    public AccountOperationToken linkedSession;
    // Currently open "open the new request?" dialog, if any.
    public AlertDialog openRequestDialog;
    /**
     * Second deferred task bound to this controller, built with variant 1 where pollRunnable uses
     * variant 0.
     */
    public final DeferredTask timeoutRunnable;
    /**
     * Lifecycle handler holding this controller, created last so every field it may read is
     * already set.
     */
    public final ActivityLifecycleHandler dismissHandler;

    /**
     * Builds an idle controller: no scanner, UNKNOWN camera state, empty code and hint, an empty
     * device list, and no linked session until a flow starts.
     */
    public DeviceLinkController(ActivityAccess host) {
        this.host = host;
        ProviderSwitch keyLookup = new ProviderSwitch(1);
        this.state = new SessionStateMachine(keyLookup);
        this.pendingDeepLink = new FlagCache();
        this.cameraState = PermissionState.UNKNOWN;
        this.pendingCode = "";
        this.lastHint = "";
        // Function reference to the host's background(...) helper.
        ActionAdapter background = new ActionAdapter(1, host, ActivityAccess.class, "background", "background(Lkotlin/jvm/functions/Function0;)V", 0, 3);
        // The Telegram helper needs the activity to open the browser and the background runner to
        // do its network work.
        WelraLioMainActivity activity = host.activity;
        this.telegramLogin = new TelegramLogin(activity, background);
        this.pollRunnable = new DeferredTask(this, 0);
        this.devices = EmptyList.INSTANCE;
        this.openDialogs = new LinkedHashSet();
        // Same set object, not a copy.
        this.revokedThisVisit = this.openDialogs;
        this.timeoutRunnable = new DeferredTask(this, 1);
        this.dismissHandler = new ActivityLifecycleHandler(this);
    }

    /**
     * Returns the text for a failed confirmation of identity, or null when the state has no error,
     * which lets applyState fall back to progress messages.
     */
    public static String verificationErrorText(ReauthState verification) {
        ReauthError error = verification.error;
        // A null error takes case -1; otherwise the enum ordinal goes through the WhenMappings
        // table, and an ordinal with no matching case throws NoWhenBranchMatchedException.
        switch (error == null ? -1 : WhenMappings.verificationError[error.ordinal()]) {
            case -1:
                return null;
            case 1:
                return VpnMessages2.localize("Couldn't verify your identity. Check your account and details",
                        "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u044c \u0432\u0445\u043e\u0434. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0430\u043a\u043a\u0430\u0443\u043d\u0442 \u0438 \u0434\u0430\u043d\u043d\u044b\u0435");
            case 2:
                return VpnMessages2.localize("Confirmation is unavailable right now. Try again later or choose another method.",
                        "\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435 \u0441\u0435\u0439\u0447\u0430\u0441 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0437\u0436\u0435 \u0438\u043b\u0438 \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0434\u0440\u0443\u0433\u043e\u0439 \u0441\u043f\u043e\u0441\u043e\u0431.");
            case 3:
                return VpnMessages2.localize("Couldn't open confirmation. Try again later or choose another method.",
                        "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0437\u0436\u0435 \u0438\u043b\u0438 \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0434\u0440\u0443\u0433\u043e\u0439 \u0441\u043f\u043e\u0441\u043e\u0431.");
            case 4:
                return VpnMessages2.localize("This method isn't available for your account. Choose another one.",
                        "\u042d\u0442\u043e\u0442 \u0441\u043f\u043e\u0441\u043e\u0431 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d \u0434\u043b\u044f \u0432\u0430\u0448\u0435\u0433\u043e \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430. \u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0434\u0440\u0443\u0433\u043e\u0439.");
            case 5:
                return VpnMessages2.localize("Verification expired. Confirm your identity again.",
                        "\u0412\u0440\u0435\u043c\u044f \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u044f \u0438\u0441\u0442\u0435\u043a\u043b\u043e. \u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u0435 \u0432\u0445\u043e\u0434 \u0435\u0449\u0451 \u0440\u0430\u0437.");
            case 6:
                // Rate-limit errors reuse rateLimitText, so a retryAfterSeconds of 90 becomes the
                // two-minute message.
                return rateLimitText(verification.retryAfterSeconds);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Gives the review screen's notice as a (level, text) pair, or null when the review has no
     * outcome; only IDENTITY_CONFIRMED is shown as success, every other outcome as a warning.
     */
    public static Pair reviewNotice(ReviewState review) {
        LinkOutcome outcome = review.outcome;
        int index;
        if (outcome == null) {
            index = -1;
        } else {
            // Outcome ordinals are mapped through WhenMappings.reviewOutcome; mapped values 1 to 5
            // pick the branches below and anything else throws.
            index = WhenMappings.reviewOutcome[outcome.ordinal()];
        }
        if (index != -1) {
            NoticeLevel warning = NoticeLevel.WARNING;
            if (index != 1) {
                if (index != 2) {
                    if (index != 3) {
                        if (index != 4) {
                            if (index != 5) {
                                throw new NoWhenBranchMatchedException();
                            }
                            // Mapped value 5 is rate limiting, worded by rateLimitText from the
                            // review's retryAfterSeconds.
                            String text = rateLimitText(review.retryAfterSeconds);
                            return new Pair(warning, text);
                        }
                        String text = VpnMessages2.localize("No response from the server. Tap Try again to check the result. If access was already granted, you can revoke it in Devices.",
                                "\u041d\u0435\u0442 \u043e\u0442\u0432\u0435\u0442\u0430 \u0441\u0435\u0440\u0432\u0435\u0440\u0430. \u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u00ab\u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u044c\u00bb, \u0447\u0442\u043e\u0431\u044b \u043f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442. \u0415\u0441\u043b\u0438 \u0434\u043e\u0441\u0442\u0443\u043f \u0443\u0436\u0435 \u0432\u044b\u0434\u0430\u043d, \u0435\u0433\u043e \u043c\u043e\u0436\u043d\u043e \u043e\u0442\u043c\u0435\u043d\u0438\u0442\u044c \u0432 \u0440\u0430\u0437\u0434\u0435\u043b\u0435 \u00ab\u0423\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430\u00bb.");
                        return new Pair(warning, text);
                    }
                    String text = VpnMessages2.localize("Couldn't reach the server. Check your internet connection and try again.",
                            "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u0432\u044f\u0437\u0430\u0442\u044c\u0441\u044f \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442 \u0438 \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435.");
                    return new Pair(warning, text);
                }
                NoticeLevel success = NoticeLevel.SUCCESS;
                String text = VpnMessages2.localize("Identity verified. Review the device and tap Confirm.",
                        "\u042d\u0442\u043e \u0432\u044b. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0434\u0430\u043d\u043d\u044b\u0435 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430 \u0438 \u043d\u0430\u0436\u043c\u0438\u0442\u0435 \u00ab\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u044c\u00bb.");
                return new Pair(success, text);
            }
            String text = VpnMessages2.localize("The request changed. Review its details again.",
                    "\u0417\u0430\u043f\u0440\u043e\u0441 \u0438\u0437\u043c\u0435\u043d\u0438\u043b\u0441\u044f. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0434\u0430\u043d\u043d\u044b\u0435 \u0435\u0449\u0451 \u0440\u0430\u0437.");
            return new Pair(warning, text);
        }
        // Reached only when the outcome is null.
        return null;
    }

    /**
     * Worded result of revoking access; a null status and mapped value 4 both give the plain
     * "Access revoked." text, so this never returns null.
     */
    public static String revokeStatusText(CleanupState status) {
        int index;
        // A null status takes index -1, which skips every branch and falls through to the plain
        // text.
        if (status == null) {
            index = -1;
        } else {
            index = WhenMappings.revokeStatus[status.ordinal()];
        }
        if (index != -1) {
            if (index == 1) {
                return VpnMessages2.localize("Access revoked. Disconnecting the VPN",
                        "\u0414\u043e\u0441\u0442\u0443\u043f \u043e\u0442\u043e\u0437\u0432\u0430\u043d. \u041e\u0442\u043a\u043b\u044e\u0447\u0430\u0435\u043c VPN");
            }
            if (index == 2) {
                return VpnMessages2.localize("New connections are blocked. The current VPN disconnection isn't confirmed yet",
                        "\u041d\u043e\u0432\u044b\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f \u0437\u0430\u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u043d\u044b. \u041e\u0442\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0442\u0435\u043a\u0443\u0449\u0435\u0433\u043e VPN \u0435\u0449\u0451 \u043d\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u043e");
            }
            if (index == 3) {
                return VpnMessages2.localize("Access revoked. We haven't confirmed that the device's VPN has disconnected.",
                        "\u0414\u043e\u0441\u0442\u0443\u043f \u043e\u0442\u043e\u0437\u0432\u0430\u043d. \u041f\u043e\u043a\u0430 \u043d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u044c, \u0447\u0442\u043e VPN \u043d\u0430 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0435 \u043e\u0442\u043a\u043b\u044e\u0447\u0451\u043d.");
            }
            // Values other than 1 to 4 throw before the plain text is reached.
            if (index != 4) {
                throw new NoWhenBranchMatchedException();
            }
        }
        // Example: a null status and a status mapped to 4 both end here.
        return VpnMessages2.localize("Access revoked.",
                "\u0414\u043e\u0441\u0442\u0443\u043f \u043e\u0442\u043e\u0437\u0432\u0430\u043d.");
    }

    // Bits of mask select the default top margin (2) and the default enabled state (4).
    public static void addSecondaryButton(DeviceLinkController controller, LinearLayout layout, String label, int topMargin, boolean enabled, Function0 onClick, int mask) {
        // Mask bit 2 overrides whatever margin was passed, so a caller passing 0 with mask 2 gets
        // a 12 dp gap.
        if ((mask & 2) != 0) {
            topMargin = 12;
        }
        // Mask bit 4 forces the button enabled whatever enabled says.
        boolean isEnabled = (mask & 4) != 0 ? true : enabled;
        ViewFactory views = controller.views();
        View view = ((WelraLioMainActivity) views.host).createSecondaryButton(label, onClick);
        // Disabled buttons are both non-clickable and dimmed to 55 percent opacity.
        if (!isEnabled) {
            view.setEnabled(false);
            view.setAlpha(0.55F);
        }
        ViewFactory views1 = controller.views();
        // The margin is given in dp and converted by addView, while the height is already
        // converted here with dp(48).
        controller.addView(layout, view, topMargin, ((WelraLioMainActivity) views1.host).dp(48));
    }

    /**
     * Status line for one linked device, chosen by the ordinal of AndroidUpdateUtils.linkStatusOf;
     * ordinal 0 means no status line.
     */
    public static String sessionStatusText(DeviceLinkSession session) {
        // The raw ordinal is used directly, so the order of that enum's constants decides which
        // text is shown.
        switch (AndroidUpdateUtils.linkStatusOf(session).ordinal()) {
            case 0:
                // Null lets the caller leave the status line out.
                return null;
            case 1:
                return VpnMessages2.localize("Device limit reached",
                        "\u0414\u043e\u0441\u0442\u0438\u0433\u043d\u0443\u0442 \u043b\u0438\u043c\u0438\u0442 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432");
            case 2:
                return VpnMessages2.localize("Waiting for the administrator's approval",
                        "\u041e\u0436\u0438\u0434\u0430\u0435\u0442 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f \u0430\u0434\u043c\u0438\u043d\u0438\u0441\u0442\u0440\u0430\u0442\u043e\u0440\u0430");
            case 3:
                return VpnMessages2.localize("Signed in, the device isn't added yet",
                        "\u0412\u0445\u043e\u0434 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d, \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e \u0435\u0449\u0451 \u043d\u0435 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u043e");
            case 4:
                return VpnMessages2.localize("Access revoked. Disconnecting the VPN",
                        "\u0414\u043e\u0441\u0442\u0443\u043f \u043e\u0442\u043e\u0437\u0432\u0430\u043d. \u041e\u0442\u043a\u043b\u044e\u0447\u0430\u0435\u043c VPN");
            case 5:
                return VpnMessages2.localize("New connections are blocked. The current VPN disconnection isn't confirmed yet",
                        "\u041d\u043e\u0432\u044b\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f \u0437\u0430\u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u043d\u044b. \u041e\u0442\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0442\u0435\u043a\u0443\u0449\u0435\u0433\u043e VPN \u0435\u0449\u0451 \u043d\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u043e");
            case 6:
                return VpnMessages2.localize("Access revoked. We haven't confirmed that the device's VPN has disconnected.",
                        "\u0414\u043e\u0441\u0442\u0443\u043f \u043e\u0442\u043e\u0437\u0432\u0430\u043d. \u041f\u043e\u043a\u0430 \u043d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u044c, \u0447\u0442\u043e VPN \u043d\u0430 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0435 \u043e\u0442\u043a\u043b\u044e\u0447\u0451\u043d.");
            case 7:
                return VpnMessages2.localize("Access revoked.",
                        "\u0414\u043e\u0441\u0442\u0443\u043f \u043e\u0442\u043e\u0437\u0432\u0430\u043d.");
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Runs one state transition: checks the controller is live and bound to the current account,
     * runs the transition against the machine, handles the returned effects in order, then
     * rerenders from the state snapshot taken before.
     */
    public static void runTransition(DeviceLinkController controller, Function1 transition) {
        // After destruction, transitions are dropped without touching the machine.
        if (controller.destroyed) {
            return;
        }
        AccountOperationToken linked = controller.linkedSession;
        // A changed account token means the flow belongs to another account, so the whole session
        // is closed instead of running the transition.
        if (linked != null && !linked.equals(controller.host.getToken())) {
            controller.closeSession();
            return;
        }
        SessionStateMachine machine = controller.state;
        // Snapshot taken before the transition so applyState can tell what changed.
        LinkScreenState previous = machine.state;
        // The transition mutates the machine and returns its effects; they run before rerendering
        // so background work starts as soon as possible.
        for (Effect effect : (Iterable<Effect>) transition.invoke(machine)) {
            controller.handleEffect(effect);
        }
        // Not forced, so an unchanged state only refreshes visibility.
        controller.applyState(previous, false);
    }

    // Bits of mask select the default top margin (2) and the default height (4).
    public static void addViewWithDefaults(DeviceLinkController controller, LinearLayout layout, View view, int topMargin, int height, int mask) {
        // Mask bit 2 drops the margin to 0 and bit 4 replaces the height with -2 (wrap content);
        // for example mask 4 with margin 16 keeps 16 dp, and mask 6 gives no margin and wrap
        // height.
        controller.addView(layout, view, (mask & 2) != 0 ? 0 : topMargin, (mask & 4) != 0 ? -2 : height);
    }

    // The same members under the names the other classes call them by.
    public static void refreshFromSource(DeviceLinkController controller, Function1 transition) {
        runTransition(controller, transition);
    }

    /**
     * Plain alias of addViewWithDefaults.
     */
    public static void addViewWithMargins(DeviceLinkController controller, LinearLayout layout, View view, int topMargin, int height, int mask) {
        addViewWithDefaults(controller, layout, view, topMargin, height, mask);
    }

    public static void addRow(DeviceLinkController controller, LinearLayout layout, View view, int topMargin, int height, int mask) {
        addViewWithDefaults(controller, layout, view, topMargin, height, mask);
    }

    /**
     * Only resyncs polling and the camera preview; it does not touch the state.
     */
    public final void syncScanner() {
        syncVisibility();
    }

    public final void startDeviceLink() {
        startScan();
    }

    public final void startLinkAs(boolean openedFromScan) {
        showCodeEntry(openedFromScan);
    }

    public final void startLink(LinkHandle link) {
        openLink(link);
    }

    public final void maybeShowOpenRequest() {
        handlePendingDeepLink();
    }

    /**
     * Starts a device-list load; force only skips the already-loaded check, not the one for a load
     * already requested.
     */
    public final void requestLinkSession(boolean force) {
        loadDevices(force);
    }

    /**
     * Closes the whole session, resetting to idle, not only the open-request dialog.
     */
    public final void dismissPendingDialog() {
        closeSession();
    }

    public final void clearAndReset() {
        resetToIdle();
    }

    /**
     * Opens the revoke confirmation; nothing is revoked until the user confirms it.
     */
    public final void showRevokeDialog(DeviceLinkSession session, String displayName) {
        confirmRevoke(session, displayName);
    }

    /**
     * Opens the same revoke confirmation as showRevokeDialog; no disconnection happens here.
     */
    public final void disconnect(DeviceLinkSession session, String displayName) {
        confirmRevoke(session, displayName);
    }

    /**
     * Returns the devices only when they belong to the current token.
     */
    public final List sessions() {
        return currentDevices();
    }

    /**
     * Both strings and helpers return the activity's view factory.
     */
    public final ui.ActivityHolder strings() {
        return host.activity.viewFactory;
    }

    public final ui.ActivityHolder helpers() {
        return host.activity.viewFactory;
    }

    /**
     * Runs the back navigation of goBack.
     */
    public final void advanceState() {
        goBack();
    }

    /**
     * Title and details shown for a finished request, chosen by the reason's ordinal from 0 to 13;
     * applyState shows the title, followed by the details when they are not empty.
     */
    public static Pair failureTexts(FinishedState failure) {
        // Uses the raw ordinal, so reordering the reason enum changes which texts appear; an
        // ordinal beyond 13 throws.
        switch (failure.reason.ordinal()) {
            case 0:
                {
                    String title = VpnMessages2.invalidCodeMessage();
                    String details = VpnMessages2.localize("Get a new code on the device and try again.",
                            "\u041f\u043e\u043b\u0443\u0447\u0438\u0442\u0435 \u043d\u043e\u0432\u044b\u0439 \u043a\u043e\u0434 \u043d\u0430 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0435 \u0438 \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430.");
                    return new Pair(title, details);
                }
            case 1:
                {
                    String title = VpnMessages2.localize("The code has expired",
                            "\u0421\u0440\u043e\u043a \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u044f \u043a\u043e\u0434\u0430 \u0438\u0441\u0442\u0451\u043a");
                    String details = VpnMessages2.localize("Get a new code on the device",
                            "\u041f\u043e\u043b\u0443\u0447\u0438\u0442\u0435 \u043d\u043e\u0432\u044b\u0439 \u043a\u043e\u0434 \u043d\u0430 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0435");
                    return new Pair(title, details);
                }
            case 2:
                {
                    String title = VpnMessages2.localize("Sign-in declined",
                            "\u0412\u0445\u043e\u0434 \u043e\u0442\u043a\u043b\u043e\u043d\u0451\u043d");
                    String details = VpnMessages2.localize("The new device didn't get access to your account.",
                            "\u041d\u043e\u0432\u043e\u0435 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e \u043d\u0435 \u043f\u043e\u043b\u0443\u0447\u0438\u043b\u043e \u0434\u043e\u0441\u0442\u0443\u043f \u043a \u0432\u0430\u0448\u0435\u043c\u0443 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0443.");
                    return new Pair(title, details);
                }
            case 3:
                {
                    String title = VpnMessages2.localize("Access cancelled",
                            "\u0414\u043e\u0441\u0442\u0443\u043f \u043e\u0442\u043c\u0435\u043d\u0451\u043d");
                    String details = VpnMessages2.localize("The new device will not sign in to the account with this code.",
                            "\u041d\u043e\u0432\u043e\u0435 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e \u043d\u0435 \u0432\u043e\u0439\u0434\u0451\u0442 \u0432 \u0430\u043a\u043a\u0430\u0443\u043d\u0442 \u043f\u043e \u044d\u0442\u043e\u043c\u0443 \u043a\u043e\u0434\u0443.");
                    return new Pair(title, details);
                }
            case 4:
                {
                    String title = VpnMessages2.localize("Access revoked",
                            "\u0414\u043e\u0441\u0442\u0443\u043f \u043e\u0442\u043e\u0437\u0432\u0430\u043d");
                    // revokeStatusText never returns null, so the details are always filled for a
                    // revoked request.
                    String details = revokeStatusText(failure.revokeStatus);
                    return new Pair(title, details);
                }
            case 5:
                {
                    String title = VpnMessages2.localize("Sign-in cancelled",
                            "\u0412\u0445\u043e\u0434 \u043e\u0442\u043c\u0435\u043d\u0451\u043d");
                    String details = VpnMessages2.localize("Get a new code to continue.",
                            "\u041f\u043e\u043b\u0443\u0447\u0438\u0442\u0435 \u043d\u043e\u0432\u044b\u0439 \u043a\u043e\u0434, \u0447\u0442\u043e\u0431\u044b \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c.");
                    return new Pair(title, details);
                }
            case 6:
                {
                    String title = VpnMessages2.localize("The request is already finished",
                            "\u0417\u0430\u043f\u0440\u043e\u0441 \u0443\u0436\u0435 \u0437\u0430\u0432\u0435\u0440\u0448\u0451\u043d");
                    String details = VpnMessages2.localize("Check the list of devices.",
                            "\u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0441\u043f\u0438\u0441\u043e\u043a \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432.");
                    return new Pair(title, details);
                }
            case 7:
                {
                    String title = VpnMessages2.localize("No connection to the server",
                            "\u041d\u0435\u0442 \u0441\u0432\u044f\u0437\u0438 \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c");
                    String details = VpnMessages2.localize("Check your internet and try again. The code's expiration time won't change.",
                            "\u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442 \u0438 \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430. \u0421\u0440\u043e\u043a \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u044f \u043a\u043e\u0434\u0430 \u043d\u0435 \u0438\u0437\u043c\u0435\u043d\u0438\u0442\u0441\u044f.");
                    return new Pair(title, details);
                }
            case 8:
                {
                    String title = VpnMessages2.localize("Too many attempts",
                            "\u0421\u043b\u0438\u0448\u043a\u043e\u043c \u043c\u043d\u043e\u0433\u043e \u043f\u043e\u043f\u044b\u0442\u043e\u043a");
                    // Reuses the rate-limit wording for the retry time the failure carries.
                    String details = rateLimitText(failure.retryAfterSeconds);
                    return new Pair(title, details);
                }
            case 9:
                {
                    String title = VpnMessages2.localize("QR sign-in isn't available right now",
                            "\u0412\u0445\u043e\u0434 \u043f\u043e QR-\u043a\u043e\u0434\u0443 \u043f\u043e\u043a\u0430 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d");
                    String details = VpnMessages2.localize("Try again later or sign in on the new device in the usual way.",
                            "\u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0437\u0436\u0435 \u0438\u043b\u0438 \u0432\u043e\u0439\u0434\u0438\u0442\u0435 \u043d\u0430 \u043d\u043e\u0432\u043e\u043c \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0435 \u043e\u0431\u044b\u0447\u043d\u044b\u043c \u0441\u043f\u043e\u0441\u043e\u0431\u043e\u043c.");
                    return new Pair(title, details);
                }
            case 10:
                {
                    String title = VpnMessages2.localize("The app needs an update",
                            "\u041d\u0443\u0436\u043d\u043e \u043e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435");
                    String details = VpnMessages2.localize("Update Wayline on your phone; this version doesn't support the request. You can revoke any access already granted in Devices.",
                            "\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u0435 Wayline \u043d\u0430 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0435: \u044d\u0442\u0430 \u0432\u0435\u0440\u0441\u0438\u044f \u043d\u0435 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0435\u0442 \u0437\u0430\u043f\u0440\u043e\u0441. \u0423\u0436\u0435 \u0432\u044b\u0434\u0430\u043d\u043d\u044b\u0439 \u0434\u043e\u0441\u0442\u0443\u043f \u043c\u043e\u0436\u043d\u043e \u043e\u0442\u043c\u0435\u043d\u0438\u0442\u044c \u0432 \u0440\u0430\u0437\u0434\u0435\u043b\u0435 \u00ab\u0423\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430\u00bb.");
                    return new Pair(title, details);
                }
            case 11:
                {
                    String title = VpnMessages2.localize("Sign in again",
                            "\u041d\u0443\u0436\u0435\u043d \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u044b\u0439 \u0432\u0445\u043e\u0434");
                    String details = VpnMessages2.localize("Sign out of the account on the phone and sign in again, then link the device once more.",
                            "\u0412\u044b\u0439\u0434\u0438\u0442\u0435 \u0438\u0437 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430 \u043d\u0430 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0435 \u0438 \u0432\u043e\u0439\u0434\u0438\u0442\u0435 \u0441\u043d\u043e\u0432\u0430, \u0437\u0430\u0442\u0435\u043c \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430.");
                    return new Pair(title, details);
                }
            case 12:
                {
                    String title = VpnMessages2.localize("Phone-assisted sign-in unavailable",
                            "\u0412\u0445\u043e\u0434 \u0441 \u043f\u043e\u043c\u043e\u0449\u044c\u044e \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d");
                    String details = VpnMessages2.localize("QR sign-in isn't available for this account. Sign in on the new device using your usual method.",
                            "\u0414\u043b\u044f \u044d\u0442\u043e\u0433\u043e \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430 \u0432\u0445\u043e\u0434 \u043f\u043e QR-\u043a\u043e\u0434\u0443 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d. \u0412\u043e\u0439\u0434\u0438\u0442\u0435 \u043d\u0430 \u043d\u043e\u0432\u043e\u043c \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0435 \u043f\u0440\u0438\u0432\u044b\u0447\u043d\u044b\u043c \u0441\u043f\u043e\u0441\u043e\u0431\u043e\u043c.");
                    return new Pair(title, details);
                }
            case 13:
                {
                    String title = VpnMessages2.localize("Confirm your account first",
                            "\u0421\u043d\u0430\u0447\u0430\u043b\u0430 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u0435 \u0430\u043a\u043a\u0430\u0443\u043d\u0442");
                    String details = VpnMessages2.localize("Verify your email or sign-in method, then try again.",
                            "\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u0435 \u043f\u043e\u0447\u0442\u0443 \u0438\u043b\u0438 \u0441\u043f\u043e\u0441\u043e\u0431 \u0432\u0445\u043e\u0434\u0430 \u0438 \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430.");
                    return new Pair(title, details);
                }
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Builds the too-many-attempts message: a generic one when the wait is unknown, seconds below
     * one minute, otherwise whole minutes rounded up.
     */
    public static String rateLimitText(Integer retryAfterSeconds) {
        // A missing Retry-After value gives the message with no time in it.
        if (retryAfterSeconds == null) {
            return VpnMessages2.localize("Too many attempts. Try again later.",
                    "\u0421\u043b\u0438\u0448\u043a\u043e\u043c \u043c\u043d\u043e\u0433\u043e \u043f\u043e\u043f\u044b\u0442\u043e\u043a. \u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u043f\u043e\u0437\u0436\u0435.");
        }
        int seconds = retryAfterSeconds;
        // Rounds up: 60 gives 1, 61 gives 2 and 120 gives 2.
        int minutes = (seconds + 59) / 60;
        // Values below 60, including 0 and negatives, are shown as seconds; for example 45 becomes
        // a 45-second message.
        if (seconds < 60) {
            return VpnMessages2.localize(F2.a_2.i(seconds, "Too many attempts. Try again in ", " s."),
                    "\u0421\u043b\u0438\u0448\u043a\u043e\u043c \u043c\u043d\u043e\u0433\u043e \u043f\u043e\u043f\u044b\u0442\u043e\u043a. \u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u0447\u0435\u0440\u0435\u0437 "
                    + seconds + " " + VpnMessages2.plural(seconds, "\u0441\u0435\u043a\u0443\u043d\u0434\u0443",
                    "\u0441\u0435\u043a\u0443\u043d\u0434\u044b", "\u0441\u0435\u043a\u0443\u043d\u0434") + ".");
        }
        // Example: 150 seconds becomes (150 + 59) / 60 = 3 minutes.
        return VpnMessages2.localize(F2.a_2.i(minutes, "Too many attempts. Try again in ", " min."),
                "\u0421\u043b\u0438\u0448\u043a\u043e\u043c \u043c\u043d\u043e\u0433\u043e \u043f\u043e\u043f\u044b\u0442\u043e\u043a. \u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u0447\u0435\u0440\u0435\u0437 "
                + minutes + " " + VpnMessages2.plural(minutes, "\u043c\u0438\u043d\u0443\u0442\u0443", "\u043c\u0438\u043d\u0443\u0442\u044b",
                "\u043c\u0438\u043d\u0443\u0442") + ".");
    }

    /**
     * Recomputes the camera permission state, optionally asking for the permission, then stops the
     * scanner and rerenders when the state changed while scanning, and finally resyncs the
     * preview.
     */
    public final void updateCameraPermission(boolean requested) {
        PermissionState previous = cameraState;
        ActivityAccess host = this.host;
        // Devices with no camera at all get MISSING and are never asked for the permission.
        boolean hasCamera = host.activity.getPackageManager().hasSystemFeature("android.hardware.camera.any");
        PermissionState requesting = PermissionState.REQUESTING;
        PermissionState granted = PermissionState.GRANTED;
        PermissionState next;
        if (!hasCamera) {
            next = PermissionState.MISSING;
        } else {
            WelraLioMainActivity activity = host.activity;
            // A result of 0 is PERMISSION_GRANTED.
            if (activity.checkSelfPermission("android.permission.CAMERA") == 0) {
                next = PermissionState.UNAVAILABLE;
                // Granted keeps UNAVAILABLE only when it already was UNAVAILABLE and no new
                // request was made; any other previous state, or an explicit request, yields
                // GRANTED, so a camera failure is retried only on request.
                if (previous != next || requested) {
                    next = granted;
                }
            } else if (requested) {
                next = requesting;
            } else if (!activity.shouldShowRequestPermissionRationale("android.permission.CAMERA") && permissionAttempts > 1) {
                next = PermissionState.DENIED_IN_SETTINGS;
            } else {
                next = PermissionState.DENIED;
            }
        }
        cameraState = next;
        // Scan screens are rebuilt on a change because their content depends on the permission;
        // other screens ignore it.
        if (next != previous && state.state instanceof ScanState) {
            if (next != granted) {
                stopScanner();
            }
            host.rerender(false);
        }
        // Tested after the update so the counter and the system request follow the new state; the
        // result comes back to the activity with request code 4410.
        if (cameraState == requesting) {
            permissionAttempts++;
            host.activity.requestPermissions(new String[]{"android.permission.CAMERA"}, 4410);
        }
        // Runs in every case so the preview follows the final permission state.
        syncVisibility();
    }

    /**
     * Shuts the scan camera down: switches the preview off, drops the preview and panel views, and
     * releases the camera controller once.
     */
    public final void stopScanner() {
        CameraPreviewView preview = this.scannerView;
        // The preview is switched off before its reference is dropped.
        if (preview != null) {
            preview.setActive(false);
        }
        this.scannerView = null;
        qrContainer = null;
        CameraController camera = scanner;
        // The released flag makes a second call a no-op for the same controller.
        if (camera != null && !camera.released) {
            camera.released = true;
            // Bumps the controller's generation and drops its listener as part of the release, so
            // the controller no longer holds a way back to onQrText.
            camera.generation++;
            camera.listener = null;
            HandlerThread thread = camera.handlerThread;
            if (thread != null) {
                Handler handler = camera.handler;
                if (handler != null) {
                    // Quits the camera thread from its own handler.
                    handler.post(new ActionRunnable(2, camera, thread));
                }
                // Cleared even when no handler existed, so a later release does not find the
                // thread again.
                camera.handlerThread = null;
            }
        }
        // render creates a new controller the next time the scan screen is built.
        scanner = null;
    }

    /**
     * Runs a request off the main thread for the linked session and hands its result to onResult;
     * with no linked session the request is dropped without running.
     */
    public final void runInBackground(Function0 request, Function2 onResult) {
        AccountOperationToken session = linkedSession;
        // Without a bound session there is nothing to tie the result to.
        if (session == null) {
            return;
        }
        ActionTask task = new ActionTask(request, this, session, onResult, 0);
        // The task carries the session it was started for, along with the request and the result
        // handler, and is handed to v0.e_2.f together with the activity's backgroundExecutor.
        v0.e_2.f(host.activity.backgroundExecutor, task);
    }

    /**
     * Makes the UI follow the machine's state after a change from previous: cleans up inputs and
     * the camera, rerenders unless nothing changed and force is false, then writes and announces
     * the status text and resyncs visibility.
     */
    public final void applyState(LinkScreenState previous, boolean force) {
        SessionStateMachine machine = state;
        LinkScreenState current = machine.state;
        // Leaving code entry for any other state discards the typed code.
        if (previous instanceof ManualEntryState && !(current instanceof ManualEntryState)) {
            pendingCode = "";
        }
        boolean verifying = current instanceof ReauthState;
        String message = null;
        ReauthState verification;
        if (verifying) {
            verification = (ReauthState) current;
        } else {
            verification = null;
        }
        // The typed password is kept only while the password stage is active.
        if (!((verification != null ? verification.progress : null) instanceof ProbeSession)) {
            lastHint = "";
        }
        boolean scanning = current instanceof ScanState;
        // Runs before the early return, so the camera stops even when the state did not change.
        if (!scanning) {
            stopScanner();
        }
        // Equal states with no force need no rerender or new status.
        if (Intrinsics.areEqual(current, previous) && !force) {
            return;
        }
        boolean wasScanning = previous instanceof ScanState;
        ActivityAccess host = this.host;
        int visible = 0;
        View errorPanel;
        // Staying on an attached scan screen only toggles the invalid-code panel, so the camera
        // preview is not rebuilt.
        if (wasScanning && scanning && !force && (errorPanel = this.qrContainer) != null && errorPanel.isAttachedToWindow()) {
            // Same scan screen: only toggle the error panel instead of rebuilding.
            View panel = this.qrContainer;
            if (panel != null) {
                // visible is 0 (View.VISIBLE), so an error shows the panel and no error hides it
                // with 8 (View.GONE).
                panel.setVisibility(!((ScanState) current).error ? 8 : visible);
            }
        } else {
            boolean hasError;
            if (current instanceof ManualEntryState) {
                hasError = ((ManualEntryState) current).error;
            } else if (current instanceof ReviewState) {
                LinkOutcome outcome = ((ReviewState) current).outcome;
                if (outcome == null || outcome == LinkOutcome.IDENTITY_CONFIRMED) {
                    hasError = false;
                } else {
                    hasError = true;
                }
            } else if (verifying ? ((ReauthState) current).error == null : !(current instanceof ApprovedState) || ((ApprovedState) current).error == null) {
                hasError = false;
            } else {
                hasError = true;
            }
            showError = hasError;
            // A full rebuild is asked only when the state's class changed; visible is always 0
            // here, so the second operand is false.
            host.rerender(previous.getClass() != current.getClass() ? true : visible != 0);
        }
        // Status text is set only if no effect or rerender replaced the state meanwhile and the
        // device-link screen is showing; otherwise lastMessage stays as it was.
        if (Intrinsics.areEqual(machine.state, current) && host.isDeviceLinkSettings()) {
            // Idle leaves message null, which also clears lastMessage below.
            if (!Intrinsics.areEqual(current, IdleState.INSTANCE)) {
                if (scanning) {
                    if (((ScanState) current).error) {
                        message = VpnMessages2.invalidCodeMessage();
                    } else {
                        message = VpnMessages2.localize("Point the camera at the QR code",
                                "\u041d\u0430\u0432\u0435\u0434\u0438\u0442\u0435 \u043a\u0430\u043c\u0435\u0440\u0443 \u043d\u0430 QR-\u043a\u043e\u0434");
                    }
                } else if (current instanceof ManualEntryState) {
                    if (((ManualEntryState) current).error) {
                        message = VpnMessages2.invalidCodeMessage();
                    } else {
                        message = VpnMessages2.localize("Enter the code from the new device",
                                "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043a\u043e\u0434 \u0441 \u043d\u043e\u0432\u043e\u0433\u043e \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430");
                    }
                } else if (current instanceof LoadingState) {
                    message = VpnMessages2.localize("Checking the code\u2026",
                            "\u041f\u0440\u043e\u0432\u0435\u0440\u044f\u0435\u043c \u043a\u043e\u0434\u2026");
                } else if (current instanceof ReviewState) {
                    ReviewState review = (ReviewState) current;
                    DecisionAction pendingAction = review.pendingAction;
                    if (pendingAction == DecisionAction.APPROVE) {
                        message = VpnMessages2.localize("Confirming\u2026",
                                "\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0430\u0435\u043c\u2026");
                    } else if (pendingAction == DecisionAction.DENY) {
                        message = VpnMessages2.localize("Declining\u2026", "\u041e\u0442\u043a\u043b\u043e\u043d\u044f\u0435\u043c\u2026");
                    } else {
                        // With no decision in flight, the review notice's text takes priority over
                        // the plain question.
                        Pair notice = reviewNotice(review);
                        if (notice != null) {
                            message = (String) notice.getSecond();
                            if (message == null) {
                                message = VpnMessages2.localize("Allow this device to sign in?",
                                        "\u0420\u0430\u0437\u0440\u0435\u0448\u0438\u0442\u044c \u0432\u0445\u043e\u0434 \u043d\u0430 \u044d\u0442\u043e\u043c \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0435?");
                            }
                        } else {
                            message = VpnMessages2.localize("Allow this device to sign in?",
                                    "\u0420\u0430\u0437\u0440\u0435\u0448\u0438\u0442\u044c \u0432\u0445\u043e\u0434 \u043d\u0430 \u044d\u0442\u043e\u043c \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0435?");
                        }
                    }
                } else if (verifying) {
                    ReauthState identity = (ReauthState) current;
                    // An error message comes first; progress messages are used only when there is
                    // none.
                    message = verificationErrorText(identity);
                    if (message == null) {
                        AuthStage choosing = AuthStage.INSTANCE;
                        VerificationProgress progress = identity.progress;
                        // Choosing a method and the password stage both fall through to the method
                        // prompts below; any other progress shows a waiting message.
                        if (!Intrinsics.areEqual(progress, choosing) && !(progress instanceof ProbeSession)) {
                            if (progress instanceof ProviderVerification) {
                                if (((ProviderVerification) progress).provider == AuthMethod.TELEGRAM) {
                                    message = VpnMessages2.localize("Waiting for confirmation in Telegram\u2026",
                                            "\u041e\u0436\u0438\u0434\u0430\u0435\u043c \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435 \u0432 Telegram\u2026");
                                } else {
                                    message = VpnMessages2.localize("Waiting for confirmation in Google\u2026",
                                            "\u041e\u0436\u0438\u0434\u0430\u0435\u043c \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435 \u0432 Google\u2026");
                                }
                            } else {
                                message = VpnMessages2.localize("Checking\u2026",
                                        "\u041f\u0440\u043e\u0432\u0435\u0440\u044f\u0435\u043c\u2026");
                            }
                        } else if (identity.methods.isEmpty()) {
                            // An empty list of methods means nothing can be offered, so the user
                            // is sent back to their usual sign-in.
                            message = VpnMessages2.localize("This account can't be verified in the app. Sign in on the new device using your usual method.",
                                    "\u042d\u0442\u043e\u0442 \u0430\u043a\u043a\u0430\u0443\u043d\u0442 \u043d\u0435\u043b\u044c\u0437\u044f \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u044c \u0432 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0438. \u0412\u043e\u0439\u0434\u0438\u0442\u0435 \u043d\u0430 \u043d\u043e\u0432\u043e\u043c \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0435 \u043f\u0440\u0438\u0432\u044b\u0447\u043d\u044b\u043c \u0441\u043f\u043e\u0441\u043e\u0431\u043e\u043c.");
                        } else {
                            message = VpnMessages2.localize("Confirm it is you",
                                    "\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u0435, \u0447\u0442\u043e \u044d\u0442\u043e \u0432\u044b");
                        }
                    }
                } else if (current instanceof ApprovedState) {
                    ApprovedState approved = (ApprovedState) current;
                    if (approved.cancelling) {
                        message = VpnMessages2.localize("Cancelling access\u2026",
                                "\u041e\u0442\u043c\u0435\u043d\u044f\u0435\u043c \u0434\u043e\u0441\u0442\u0443\u043f\u2026");
                    } else {
                        WithdrawFailure unavailable = WithdrawFailure.STATUS_UNAVAILABLE;
                        WithdrawFailure error = approved.error;
                        if (error == unavailable) {
                            message = VpnMessages2.localize("Couldn't check the status. Check your internet. Approving sign-in doesn't turn on the VPN or extend the code's expiration time.",
                                    "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c \u0441\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u0435. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442. \u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435 \u0432\u0445\u043e\u0434\u0430 \u043d\u0435 \u0432\u043a\u043b\u044e\u0447\u0430\u0435\u0442 VPN \u0438 \u043d\u0435 \u043f\u0440\u043e\u0434\u043b\u0435\u0432\u0430\u0435\u0442 \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435 \u043a\u043e\u0434\u0430.");
                        } else if (error == WithdrawFailure.WITHDRAW_FAILED) {
                            message = VpnMessages2.localize("Couldn't cancel access. Check your internet connection and try again.",
                                    "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043c\u0435\u043d\u0438\u0442\u044c \u0434\u043e\u0441\u0442\u0443\u043f. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442 \u0438 \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435.");
                        } else {
                            PairingStep adding = PairingStep.ADDING_DEVICE;
                            if (approved.phase == adding) {
                                message = VpnMessages2.localize("Signed in. Adding the device\u2026",
                                        "\u0412\u044b \u0432\u043e\u0448\u043b\u0438. \u0414\u043e\u0431\u0430\u0432\u043b\u044f\u0435\u043c \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e\u2026");
                            } else {
                                message = F2.a_2.k(VpnMessages2.localize("Sign-in confirmed",
                                        "\u0412\u0445\u043e\u0434 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0451\u043d"),
                                        ". ",
                                        VpnMessages2.localize("Continue on the new device.",
                                        "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u0435 \u043d\u0430 \u043d\u043e\u0432\u043e\u043c \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0435."));
                            }
                        }
                    }
                } else if (current instanceof AddedReview) {
                    // Ordinals 0 to 3 map to added, limit reached, admin approval needed and
                    // signed in; any other ordinal throws.
                    int ordinal = ((AddedReview) current).result.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal != 3) {
                                    throw new NoWhenBranchMatchedException();
                                }
                                message = VpnMessages2.localize("Signed in",
                                        "\u0412\u0445\u043e\u0434 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d");
                            } else {
                                message = VpnMessages2.localize("Signed in. Admin approval needed",
                                        "\u0412\u044b \u0432\u043e\u0448\u043b\u0438. \u041d\u0443\u0436\u043d\u043e \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u0435 \u0430\u0434\u043c\u0438\u043d\u0438\u0441\u0442\u0440\u0430\u0442\u043e\u0440\u0430");
                            }
                        } else {
                            message = VpnMessages2.localize("Signed in, but your device limit is reached",
                                    "\u0412\u044b \u0432\u043e\u0448\u043b\u0438, \u043d\u043e \u0434\u043e\u0441\u0442\u0438\u0433\u043d\u0443\u0442 \u043b\u0438\u043c\u0438\u0442 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432");
                        }
                    } else {
                        message = VpnMessages2.localize("Device added",
                                "\u0423\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u043e");
                    }
                } else {
                    // Every other state must be a FinishedState, so a new state class has to be
                    // handled above before it can reach this point.
                    if (!(current instanceof FinishedState)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    // For example an expired code gives the title "The code has expired", followed
                    // by its details since they are not empty.
                    Pair texts = failureTexts((FinishedState) current);
                    message = (String) texts.getFirst();
                    String details = (String) texts.getSecond();
                    // Empty details leave only the title.
                    if (details.length() != 0) {
                        message = F2.a_2.k(message, ". ", details);
                    }
                }
            }
            // The screen's status line shows what is announced.
            if (message != null && statusView != null) {
                statusView.setText(message);
            }
            // Announce only messages that changed.
            if (message != null && !message.equals(lastMessage)) {
                host.notify(message);
            }
            // Stored even when null, so the same text is announced again after an idle screen in
            // between.
            lastMessage = message;
        }
        // Runs on every path, including the early returns' counterpart above, so polling and the
        // preview match the new state.
        syncVisibility();
    }

    /**
     * Starts or pauses polling of an approved request as the device-link screen becomes visible or
     * hidden, and switches the camera preview on only when scanning can actually run.
     */
    public final void syncVisibility() {
        if (!destroyed) {
            boolean onScreen = host.isDeviceLinkSettings();
            boolean previewOff = false;
            boolean visible;
            // Visible means the device-link screen is shown and the controller is active.
            if (onScreen && active) {
                visible = true;
            } else {
                visible = false;
            }
            SessionStateMachine machine = state;
            // machine.polling remembers the last visibility, so the effects below run only on a
            // change and repeated calls do nothing.
            boolean wasVisible = machine.polling;
            Iterable effects = EmptyList.INSTANCE;
            // The flag is updated for every state, but polling is paused or resumed only for an
            // approved request.
            if (wasVisible != visible) {
                machine.polling = visible;
                LinkScreenState current = machine.state;
                ApprovedState approved;
                if (current instanceof ApprovedState) {
                    approved = (ApprovedState) current;
                } else {
                    approved = null;
                }
                // Hiding sets deferred and emits PermissionController, which handleEffect treats
                // as cancelling the pending poll; showing again resends only if polling had been
                // deferred and the request is not being cancelled.
                if (approved != null) {
                    // Polling of an approved request pauses while hidden and resumes when shown again.
                    if (!visible) {
                        machine.deferred = true;
                        effects = CollectionsKt.listOf(PermissionController.INSTANCE);
                    } else if (!approved.cancelling && machine.deferred) {
                        machine.deferred = false;
                        effects = machine.maybeResend();
                    }
                }
            }
            // Effects run here on the main thread in the order the machine returned them.
            for (Effect effect : (Iterable<Effect>) effects) {
                handleEffect(effect);
            }
            CameraPreviewView preview = this.scannerView;
            if (preview != null) {
                // The preview runs only on screen, while resumed, scanning and with the permission
                // GRANTED; any other case turns it off.
                preview.setActive(onScreen && resumed && machine.state instanceof ScanState && cameraState == PermissionState.GRANTED ? true : previewOff);
            }
        }
    }

    /**
     * Adds a full-width child: topMargin is in dp and is converted here, while height is passed
     * through as pixels or as -2 for wrap content.
     */
    public final void addView(LinearLayout layout, View view, int topMargin, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, height);
        // Example: a margin of 16 becomes dp(16) pixels, while a height of dp(48) from the caller
        // is already in pixels.
        params.topMargin = views().dp(topMargin);
        layout.addView(view, params);
    }

    /**
     * Body text at size 14 with a 1.35 line-spacing multiplier; used for the status line and panel
     * text.
     */
    public final TextView createBody(String s) {
        ViewFactory views = views();
        TextView view = views.text(s, 14.0F, Palette.bodyText());
        view.setLineSpacing(0.0F, 1.35F);
        return view;
    }

    /**
     * Adds a spinner and a caption below it for loading states.
     */
    public final void addProgress(LinearLayout layout, String s) {
        ViewFactory views = views();
        ProgressBar bar = ((WelraLioMainActivity) views.host).createProgressBar();
        // A 44 dp square spinner, centred horizontally (gravity 1) with 48 dp above it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(views().dp(44), views().dp(44));
        params.topMargin = views().dp(48);
        params.gravity = 1;
        layout.addView(bar, params);
        TextView view = createBody(s);
        view.setGravity(17);
        // Centred text (gravity 17) 16 dp below the spinner; mask 4 makes its height wrap content.
        addViewWithDefaults(this, layout, view, 16, 0, 4);
    }

    /**
     * Smaller caption text at size 12.5 with a 1.3 line-spacing multiplier.
     */
    public final TextView createCaption(String s) {
        ViewFactory views = views();
        TextView view = views.text(s, 12.5F, Palette.captionText());
        view.setLineSpacing(0.0F, 1.3F);
        return view;
    }

    /**
     * Clears everything the controller holds for one flow: the pending poll, both credential
     * requests, the camera and the per-flow fields, ending with unbinding linkedSession; the
     * machine's state is not touched, so callers set it first.
     */
    public final void reset() {
        DeferredTask poll = pollRunnable;
        // Removes the pending poll so it cannot fire for a flow that has ended.
        host.removeCallbacks(poll);
        CancellationSignal token = this.tokenSignal;
        if (token != null) {
            token.cancel();
        }
        this.tokenSignal = null;
        CancellationSignal telegram = this.telegramSignal;
        if (telegram != null) {
            telegram.cancel();
        }
        this.telegramSignal = null;
        stopScanner();
        // Back to UNKNOWN so the next scan recomputes the permission.
        cameraState = PermissionState.UNKNOWN;
        pendingCode = "";
        lastHint = "";
        closed = false;
        lastMessage = null;
        showError = false;
        // Cleared last; from here on runInBackground drops every request until a flow binds a
        // session again.
        linkedSession = null;
    }

    /**
     * Asks before revoking a linked device; the dialog runs the revoke task for the session on
     * confirm and the session callback when done, with the failure text available for a failed
     * attempt.
     */
    public final void confirmRevoke(DeviceLinkSession session, String displayName) {
        ViewFactory views = views();
        String title = VpnMessages2.localize("Revoke access",
                "\u041e\u0442\u043e\u0437\u0432\u0430\u0442\u044c \u0434\u043e\u0441\u0442\u0443\u043f");
        // TextFormats.withName gets the name to place between the two alternate-language parts,
        // plus the full English sentence built with concat.
        String message = TextFormats.withName("\u0423\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e \u00ab", displayName,
                "\u00bb \u0432\u044b\u0439\u0434\u0435\u0442 \u0438\u0437 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430. \u0414\u043b\u044f \u043d\u043e\u0432\u043e\u0433\u043e \u0432\u0445\u043e\u0434\u0430 \u043f\u043e\u043d\u0430\u0434\u043e\u0431\u0438\u0442\u0441\u044f \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435 \u0441 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430.",
                displayName.concat(" will be signed out. Signing in again will require approval from your phone."));
        String action = VpnMessages2.localize("Revoke access",
                "\u041e\u0442\u043e\u0437\u0432\u0430\u0442\u044c \u0434\u043e\u0441\u0442\u0443\u043f");
        String failureMessage = VpnMessages2.localize("Couldn't revoke access. Check your connection and try again.",
                "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043e\u0437\u0432\u0430\u0442\u044c \u0434\u043e\u0441\u0442\u0443\u043f. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0438 \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430.");
        // The revoke work and the completion callback both capture this controller and the
        // session; the work is wrapped by ActionWrapper before being passed to the dialog.
        BackgroundTask revoke = new BackgroundTask(2, this, session);
        SessionCallback onDone = new SessionCallback(6, this, session);
        EmptyList none = EmptyList.INSTANCE;
        ActionWrapper confirm = new ActionWrapper(revoke, 13);
        ((WelraLioMainActivity) views.host).showConfirmationDialog(title, none, failureMessage, message, action, confirm, onDone);
    }

    /**
     * Opens a parked link code once it is possible, and waits otherwise; it is called again as
     * conditions change, so returning early keeps the code for the next call.
     */
    public final void handlePendingDeepLink() {
        FlagCache deepLink = this.pendingDeepLink;
        // Nothing valid parked means there is nothing to wait for.
        if (!deepLink.isValid()) {
            awaitingLink = false;
            return;
        }
        ActivityAccess host = this.host;
        // While paused, the code stays parked for a later call.
        if (!host.activity.paused) {
            AccountOperationToken session = host.getToken();
            WelraLioMainActivity activity = host.activity;
            // Signed out: show one prompt to sign in, keeping the code so it can open after
            // sign-in.
            if (session == null) {
                if (awaitingLink) {
                    awaitingLink = false;
                    String message = VpnMessages2.localize("Sign in to your account to confirm the new device.",
                            "\u0412\u043e\u0439\u0434\u0438\u0442\u0435 \u0432 \u0430\u043a\u043a\u0430\u0443\u043d\u0442, \u0447\u0442\u043e\u0431\u044b \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u044c \u043d\u043e\u0432\u043e\u0435 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e.");
                    // The prompt is written only on welcome, sign-in or sign-up screens that are
                    // not locked and have no text in subscriptionPlanName yet, so an existing
                    // message is not replaced.
                    if (!activity.isSignedIn()) {
                        SessionState screenState = activity.screenState;
                        if (!screenState.isLocked && screenState.subscriptionPlanName == null) {
                            Screen screen = screenState.screen;
                            if (screen == Screen.WELCOME || screen == Screen.SIGN_IN || screen == Screen.SIGN_UP) {
                                // awaitingLink was cleared just above, so the prompt is shown at
                                // most once per incoming link.
                                screenState.subscriptionPlanName = message;
                                activity.updateScreen();
                                return;
                            }
                        }
                    }
                }
            } else if (!activity.finishing && !activity.restoring && !activity.paused && activity.isSignedIn()) {
                // Signed in, not finishing, not restoring and not paused.
                SessionState screenState = activity.screenState;
                // The activity must be idle: busy3 set, not locked, in the foreground, not
                // transitioning, and with no active request, pending action, loading or busy flag.
                if (activity.busy3 && !screenState.isLocked && activity.isInForeground() && !activity.transitioning && activity.activeRequest == null && screenState.pendingAction == null && !screenState.isLoading && !screenState.isBusy) {
                    LinkedHashSet dialogs = activity.openDialogs;
                    // Wait while any tracked dialog is showing.
                    noDialogs: {
                        // Any tracked dialog that is showing defers the link; when none is showing
                        // the labelled block is left and the checks continue.
                        if (dialogs == null || !dialogs.isEmpty()) {
                            Iterator iterator = dialogs.iterator();
                            do {
                                if (!iterator.hasNext()) {
                                    break noDialogs;
                                }
                            } while (!((AlertDialog) iterator.next()).isShowing());
                            return;
                        }
                    }
                    // Progress, error and update dialogs also defer the link.
                    Dialog progressDialog = activity.progressDialog;
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        Dialog errorDialog = activity.errorDialog;
                        if (errorDialog == null || !errorDialog.isShowing()) {
                            Dialog updateDialog = activity.updateDialog;
                            if (updateDialog == null || !updateDialog.isShowing()) {
                                // Screen ordinals decide where a link may open: 8 only under the
                                // extra checks below, 10 to 19 directly, every other ordinal
                                // waits.
                                switch (screenState.screen.ordinal()) {
                                    // On ordinal 8 the link waits during an overlay, a VPN connect
                                    // or disconnect, or while the VPN permission dialog is
                                    // showing.
                                    case 8:
                                        if (!activity.isOverlayShowing() && !activity.connecting && !activity.disconnecting) {
                                            Dialog permissionDialog = activity.vpnPermissionDialog;
                                            if (permissionDialog != null && permissionDialog.isShowing()) {
                                                return;
                                            }
                                            break;
                                        }
                                        return;
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 14:
                                    case 15:
                                    case 16:
                                    case 17:
                                    case 18:
                                    case 19:
                                        break;
                                    default:
                                        return;
                                }
                                // Read before clearing; isValid is checked again so a code that
                                // expired while waiting becomes null.
                                String code = (String) deepLink.store;
                                if (!deepLink.isValid()) {
                                    code = null;
                                }
                                // The parked code is consumed here even if it had expired, so it
                                // is handled at most once.
                                deepLink.store = null;
                                deepLink.sequence = 0L;
                                if (code != null) {
                                    LinkHandle link = new LinkHandle(code);
                                    awaitingLink = false;
                                    SessionStateMachine machine = state;
                                    LinkScreenState current = machine.state;
                                    // With no request in flight, or away from the device-link
                                    // screen, the new link simply replaces whatever was there.
                                    if (!(current instanceof LoadingState) && !(current instanceof ReviewState) && !(current instanceof ReauthState)
                                            && !(current instanceof ApprovedState) || !host.isDeviceLinkSettings()) {
                                        openLink(link);
                                    } else if (!Intrinsics.areEqual(machine.selector, link)) {
                                        // A different request is in progress: ask before replacing it.
                                        Dialog shown = this.openRequestDialog;
                                        if (shown == null || !shown.isShowing()) {
                                            // The offer is valid for 300000 ms of elapsed
                                            // realtime, five minutes from now, and is checked by
                                            // the click listener together with the session bound
                                            // at this moment.
                                            long expiresAt = SystemClock.elapsedRealtime() + 300000L;
                                            AccountOperationToken boundSession = linkedSession;
                                            ViewFactory views = views();
                                            TitledAlertDialogBuilder builder = ((WelraLioMainActivity) views.host).newDialogBuilder();
                                            builder.setTitle(VpnMessages2.localize("Open the new request?",
                                                    "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u043d\u043e\u0432\u044b\u0439 \u0437\u0430\u043f\u0440\u043e\u0441?"));
                                            AlertDialog dialog = builder.setMessage(VpnMessages2.localize("The current device review will close.",
                                                    "\u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u0442\u0435\u043a\u0443\u0449\u0435\u0433\u043e \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430 \u0437\u0430\u043a\u0440\u043e\u0435\u0442\u0441\u044f."))
                                                    .setNegativeButton(VpnMessages2.localize("Keep current connection",
                                                    "\u041e\u0441\u0442\u0430\u0432\u0438\u0442\u044c \u043a\u0430\u043a \u0435\u0441\u0442\u044c"),
                                                    null)
                                                    .setPositiveButton(VpnMessages2.localize("Open",
                                                    "\u041e\u0442\u043a\u0440\u044b\u0442\u044c"),
                                                    new ConfirmClickListener(expiresAt, boundSession, this, link)).create();
                                            // Only one open-request dialog at a time; the negative
                                            // button has no listener, so it just closes the dialog
                                            // and keeps the current request.
                                            dialog.setOnDismissListener(new DismissListener(0, this, dialog));
                                            // Remembered so closeSession can dismiss it and so a
                                            // second link does not open another dialog.
                                            this.openRequestDialog = dialog;
                                            ViewFactory views1 = views();
                                            ((WelraLioMainActivity) views1.host).showManagedDialog(dialog);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the device list only when it was loaded for the current token; for example after
     * switching accounts it returns an empty list until a new load finishes.
     */
    public final List currentDevices() {
        AccountOperationToken session = lastSession;
        // A null lastSession means no list has been loaded yet.
        if (session != null && session.equals(host.getToken())) {
            return devices;
        }
        return EmptyList.INSTANCE;
    }

    /**
     * Adds the section title and the request's device card to the layout.
     */
    public final void addRequestDetails(LinearLayout layout, DeviceLinkReview request) {
        ViewFactory views = views();
        // The title is chosen by checking whether LocalizedStrings.language is exactly "en"; any
        // other value gives the alternate-language text.
        String title = LocalizedStrings.language.equals("en") ? "Sign-in request"
                : "\u0417\u0430\u043f\u0440\u043e\u0441 \u0432\u0445\u043e\u0434\u0430";
        addViewWithDefaults(this, layout, ((WelraLioMainActivity) views.host).createSectionTitle(title), 20, 0, 4);
        ViewFactory views1 = views();
        DeviceInfoCard details = new DeviceInfoCard(request, this);
        // Mask 6 gives the card no top margin and a height that wraps its content.
        addViewWithDefaults(this, layout, ((WelraLioMainActivity) views1.host).createRequestCard(details), 0, 0, 6);
    }

    /**
     * Ends the flow: runs the exit effects and resets the controller, then dismisses any
     * open-request dialog.
     */
    public final void closeSession() {
        resetToIdle();
        // Dismissed after the reset so its listener sees the controller already idle.
        Dialog dialog = this.openRequestDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.openRequestDialog = null;
    }

    /**
     * Turns one effect into its action; API effects pair an ApiCallTask variant with the reducer
     * variant for that effect, credential effects start or cancel a Google or Telegram request,
     * and timing effects post or remove the poll.
     */
    public final void handleEffect(Effect effect) {
        try {
            // API effects go through runInBackground, so all of them are dropped when no session
            // is bound.
            if (effect instanceof SelectorRequest) {
                runInBackground(new ApiCallTask(effect, this), new RequestReducer(effect, 4));
                return;
            }
            if (effect instanceof LinkRequest) {
                runInBackground(new ApiCallTask(this, effect, 6), new RequestReducer(effect, 5));
                return;
            }
            if (effect instanceof TimedPayload) {
                runInBackground(new ApiCallTask(this, effect, 1), new RequestReducer(effect, 0));
                return;
            }
            if (effect instanceof AttemptRecord) {
                runInBackground(new ApiCallTask(this, effect, 2), new RequestReducer(effect, 1));
                return;
            }
            // The Google credential request: any request still running is cancelled first, so only
            // the newest one can answer.
            boolean google = effect instanceof ClientNonceRequest;
            ActivityAccess host = this.host;
            if (google) {
                CancellationSignal previous = this.tokenSignal;
                if (previous != null) {
                    previous.cancel();
                }
                ClientNonceRequest googleSignIn = (ClientNonceRequest) effect;
                String clientId = googleSignIn.clientId;
                ResultCallback2 callback = new ResultCallback2(this, effect, 0);
                String nonce = googleSignIn.nonce;
                CallbackAdapter adapter = new CallbackAdapter(callback, 12);
                // The returned signal is kept so reset or a ProviderNotice can cancel it.
                this.tokenSignal = GoogleCredentialRequests.request(host.activity, clientId, nonce, adapter);
                return;
            }
            if (effect instanceof ClientNonceSession) {
                // Telegram: the previous request is cancelled first, just like the Google one.
                CancellationSignal previous = this.telegramSignal;
                if (previous != null) {
                    previous.cancel();
                }
                ClientNonceSession telegram = (ClientNonceSession) effect;
                String clientId = telegram.clientId;
                ResultCallback2 callback = new ResultCallback2(this, effect, 1);
                TelegramLogin login = telegramLogin;
                String nonce = telegram.nonce;
                // Bumping pollGeneration and clearing the pending lease, the cancelled flag and
                // any open connection discards earlier Telegram work before a new attempt starts.
                AtomicLong generation = (AtomicLong) login.pollGeneration;
                generation.incrementAndGet();
                login.pendingCreate = null;
                login.cancelled = false;
                // getAndSet(null) takes the connection out atomically, so it is disconnected
                // exactly once even if other code reaches it.
                HttpURLConnection connection = (HttpURLConnection) ((AtomicReference) login.connectionHolder).getAndSet(null);
                if (connection != null) {
                    connection.disconnect();
                }
                // The new generation is captured so the cancel listener acts only for this
                // attempt.
                long current = generation.get();
                CancellationSignal signal = new CancellationSignal();
                // Cancelling the signal calls StaleCancelListener with this generation and signal.
                signal.setOnCancelListener(new StaleCancelListener(login, current, signal));
                // When this condition holds, a browser-based OAuth flow with PKCE starts;
                // otherwise a TelegramTask is posted on the helper's handler.
                if (clientId.equals("YOUR_TELEGRAM_CLIENT_ID") && !StringsKt.isBlank("https://appYOUR_APP_ID-login.tg.dev/tglogin")) {
                    // OAuth with PKCE: random verifier and state, SHA-256 challenge.
                    byte[] verifierBytes = new byte[32];
                    // 32 random bytes become a 43-character base64url verifier without padding;
                    // the state token is built the same way from another 32 bytes.
                    new SecureRandom().nextBytes(verifierBytes);
                    String verifier = Base64.getUrlEncoder().withoutPadding().encodeToString(verifierBytes);
                    byte[] stateBytes = new byte[32];
                    new SecureRandom().nextBytes(stateBytes);
                    String stateToken = Base64.getUrlEncoder().withoutPadding().encodeToString(stateBytes);
                    // The lease with the generation, client id, verifier, state and callback is
                    // stored before the browser opens, so it exists when an answer comes back.
                    Lease pending = new Lease(current, clientId, verifier, stateToken, callback);
                    login.pendingCreate = pending;
                    Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    byte[] bytes = verifier.getBytes(Charsets.US_ASCII);
                    // The challenge is the SHA-256 of the ASCII verifier, base64url-encoded
                    // without padding: a 32-byte digest becomes 43 characters, matching
                    // code_challenge_method S256.
                    String challenge = encoder.encodeToString(digest.digest(bytes));
                    // The authorization URL carries the client, redirect, response type, scope,
                    // challenge, nonce and state as query parameters.
                    Uri uri = Uri.parse("https://oauth.telegram.org/auth").buildUpon()
                            .appendQueryParameter("client_id", clientId)
                            .appendQueryParameter("redirect_uri", "https://appYOUR_APP_ID-login.tg.dev/tglogin")
                            .appendQueryParameter("response_type", "code")
                            .appendQueryParameter("scope", "openid profile").appendQueryParameter("code_challenge", challenge)
                            .appendQueryParameter("code_challenge_method", "S256").appendQueryParameter("nonce", nonce)
                            .appendQueryParameter("state", stateToken).build();
                    // A launch that throws, for example when no app can handle the intent, is
                    // captured as a failure result instead of propagating.
                    Object result;
                    try {
                        ((Activity) login.activity)
                                .startActivity(new Intent("android.intent.action.VIEW", uri)
                                .addCategory("android.intent.category.BROWSABLE"));
                        result = Unit.INSTANCE;
                    } catch (Throwable e) {
                        result = ResultKt.createFailure(e);
                    }
                    // The captured result goes to t2.f_2.a; a non-null answer fails the pending
                    // lease with BrowserLaunchFailure.
                    if (t2.f_2.a(result) != null) {
                        login.fail(pending, BrowserLaunchFailure.INSTANCE);
                    }
                } else {
                    ((Handler) login.handler).post(new TelegramTask(login, current, callback, 3));
                }
                // Stored on both paths so a later cancel reaches this attempt.
                this.telegramSignal = signal;
                return;
            }
            // ProviderNotice cancels both credential requests and forgets their signals.
            if (Intrinsics.areEqual(effect, ProviderNotice.INSTANCE)) {
                CancellationSignal token = this.tokenSignal;
                if (token != null) {
                    token.cancel();
                }
                this.tokenSignal = null;
                CancellationSignal telegram = this.telegramSignal;
                if (telegram != null) {
                    telegram.cancel();
                }
                this.telegramSignal = null;
                return;
            }
            // Receipt effects go to the background like the other API effects, using reducer
            // variant 2.
            if (effect instanceof GrantReceipt) {
                runInBackground(new ApiCallTask(this, effect, 3), new RequestReducer(effect, 2));
                return;
            }
            // A new schedule replaces the pending poll; the delay is the effect's value in
            // milliseconds, as postDelayed expects.
            boolean scheduling = effect instanceof TimedRange;
            DeferredTask poll = pollRunnable;
            if (scheduling) {
                host.removeCallbacks(poll);
                TimedRange schedule = (TimedRange) effect;
                // Records the generation of the poll being posted.
                lastTimestamp = schedule.generation;
                // Posted on the activity's handler, which removeCallbacks clears elsewhere.
                host.activity.handler.postDelayed(poll, schedule.value);
                return;
            }
            // PermissionController only cancels the pending poll; syncVisibility emits it when the
            // screen is hidden.
            if (Intrinsics.areEqual(effect, PermissionController.INSTANCE)) {
                host.removeCallbacks(poll);
                return;
            }
            if (effect instanceof GrantReceiptRequest) {
                runInBackground(new ApiCallTask(this, effect, 4), new RequestReducer(effect, 3));
                return;
            }
            // TimedString is the last known effect, and any other type throws.
            if (!(effect instanceof TimedString)) {
                throw new NoWhenBranchMatchedException();
            }
            // Unlike the other API effects, its result goes to an AuthCallback rather than a
            // RequestReducer.
            runInBackground(new ApiCallTask(this, effect, 5), new AuthCallback(0, this, effect));
        } catch (Throwable thrown) {
            // Rethrown unchanged, which lets checked exceptions such as the
            // NoSuchAlgorithmException declared by MessageDigest.getInstance leave this method
            // without being declared.
            throw rethrow(thrown);
        }
    }

    /**
     * Adds a flexible spacer tagged for lookup; with height 0 and weight 1 it takes the vertical
     * space left over in a weighted layout.
     */
    public final void addFooterSpace(LinearLayout layout) {
        View view = new Space(host.activity);
        view.setTag("orbit-device-link-footer");
        // Width -1 matches the parent.
        layout.addView(view, new LinearLayout.LayoutParams(-1, 0, 1.0F));
    }

    /**
     * Every view helper in this class goes through this factory of the host activity.
     */
    public final ViewFactory views() {
        return host.activity.viewFactory;
    }

    /** The device-link screen's status line (the announced text), null until the screen is built. */
    public TextView statusView;

    /**
     * Builds the device-link screen (SETTINGS_DEVICE_LINK) for the machine's state: the status
     * line, then code entry, the camera scanner, the request's preview with approve and deny, the
     * methods and password entry for confirming it is you, or a way back.
     */
    public final void render(LinearLayout root) {
        // The machine's state is read once, so the whole screen is built from a single state.
        WelraLioMainActivity activity = host.activity;
        LinkScreenState current = state.state;
        root.addView(activity.buildScreenHeader(VpnMessages2.localize("Add a device",
                "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e")));
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = activity.dp(activity.screenPaddingDp());
        // The bottom padding is 40 dp plus the activity's bottom inset, so content stays clear of
        // the system bars.
        layout.setPadding(padding, 0, padding, activity.dp(40) + activity.bottomInset);
        // Starts with the last status text so a rebuilt screen keeps the current message.
        statusView = createBody(lastMessage);
        // A polite live region lets accessibility services read later setText calls from
        // applyState.
        statusView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        addView(layout, statusView, 8, -2);
        // Code entry: a single-line field whose Done action and the Continue button both call the
        // same submit.
        if (current instanceof ManualEntryState) {
            EditText input = new EditText(activity);
            input.setSingleLine(true);
            input.setHint("XXXXX-XXXXX");
            // IME option 6 is the Done action, which triggers the editor listener.
            input.setImeOptions(6);
            // Prefilled from pendingCode so a rebuild keeps what was typed.
            input.setText(pendingCode);
            input.addTextChangedListener(new CodeInputWatcher(input, this));
            // One ConnectionMonitor is shared, so the keyboard and the button submit the same way.
            ConnectionMonitor submit = new ConnectionMonitor(this);
            input.setOnEditorActionListener(new EditorDoneListener(submit));
            addView(layout, input, 16, -2);
            addPrimaryButton(layout, VpnMessages2.localize("Continue", "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c"), 16, true, () -> {
                submit.submit();
                return Unit.INSTANCE;
            });
        } else if (current instanceof ScanState) {
            // The camera's preview (kept while the scan lasts), the invalid-code panel and a way to code entry.
            if (scanner == null) {
                // Created only once per scan; later rebuilds reuse it, and each decoded QR text
                // goes to onQrText.
                scanner = new CameraController(activity, new ActionAdapter(1, this, DeviceLinkController.class, "onQrText", "onQrText(Ljava/lang/String;)V", 0, 2));
            }
            // A new preview is built for every rebuild around the same scanner, with a UiUpdater
            // variant and onCameraUnavailable as its callbacks.
            scannerView = new CameraPreviewView(activity, scanner, activity.dp(16), "", new UiUpdater(this, 1),
                    new DispatchTask(0, this, DeviceLinkController.class, "onCameraUnavailable", "onCameraUnavailable()V", 0, 2));
            addView(layout, scannerView, 16, -2);
            qrContainer = new LinearLayout(activity);
            qrContainer.addView(createBody(VpnMessages2.invalidCodeMessage()));
            // The panel starts in the state's error visibility; applyState toggles it later
            // without a rebuild.
            qrContainer.setVisibility(((ScanState) current).error ? View.VISIBLE : View.GONE);
            addView(layout, qrContainer, 12, -2);
            // Mask 2 gives the code-entry button a 12 dp top margin.
            addSecondaryButton(this, layout, VpnMessages2.enterCode(), 0, true, new SwitchTask(this, 7), 2);
        } else if (current instanceof LoadingState) {
            // Loading shows only the spinner, with empty text below it.
            addProgress(layout, "");
        } else if (current instanceof ReviewState) {
            ReviewState review = (ReviewState) current;
            addRequestDetails(layout, review.review);
            // Approve and Deny are both disabled while review.action is set, so a decision cannot
            // be sent twice.
            addPrimaryButton(layout, VpnMessages2.localize("Approve", "\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u044c"), 20, review.action == null, new SwitchTask(this, 2));
            addSecondaryButton(this, layout, VpnMessages2.localize("Deny", "\u041e\u0442\u043a\u043b\u043e\u043d\u0438\u0442\u044c"), 0, review.action == null, new SwitchTask(this, 3), 2);
        } else if (current instanceof ReauthState) {
            AuthState stage = ((ReauthState) current).stage;
            // The password stage: the typed password is stored into lastHint and then sent by a
            // transition.
            if (stage instanceof ProbeSession) {
                // Confirming it is you with the password: its text goes to lastHint (UiUpdater 3), then ActionFunction 1 sends it.
                EditText password = new EditText(activity);
                password.setHint(VpnMessages2.localize("Password", "\u041f\u0430\u0440\u043e\u043b\u044c"));
                // Password input type masks the typed text.
                password.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                addView(layout, password, 16, -2);
                // Continue is disabled while the stage is submitting.
                addPrimaryButton(layout, VpnMessages2.localize("Continue", "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c"), 16, !((ProbeSession) stage).submitting, () -> {
                    new UiUpdater(this, 3).invoke(password.getText().toString());
                    refreshFromSource(this, new ActionFunction(1, lastHint));
                    return Unit.INSTANCE;
                });
            } else if (stage == AuthStage.INSTANCE) {
                // The methods the server offers for confirming it is you (SessionStateMachine.chooseAuthMethod).
                for (Object method : ((ReauthState) current).methods) {
                    // One button per offered method: PASSWORD and GOOGLE have their own labels and
                    // every other method is labelled Telegram.
                    addPrimaryButton(layout, method == AuthMethod.PASSWORD ? VpnMessages2.localize("Password", "\u041f\u0430\u0440\u043e\u043b\u044c")
                            : method == AuthMethod.GOOGLE ? "Google" : "Telegram", 16, true, () -> {
                        refreshFromSource(this, machine -> ((SessionStateMachine) machine).chooseAuthMethod((AuthMethod) method));
                        return Unit.INSTANCE;
                    });
                }
            }
            // Confirming it is you always offers Back below the other controls.
            addPrimaryButton(layout, VpnMessages2.back(), 20, true, new SwitchTask(this, 1));
        } else if (!Intrinsics.areEqual(current, IdleState.INSTANCE)) {
            // Any other non-idle state shows only Back; idle shows just the status line.
            addPrimaryButton(layout, VpnMessages2.back(), 20, true, new SwitchTask(this, 1));
        }
        // The content wraps its height and fills the root's width.
        root.addView(layout, new LinearLayout.LayoutParams(-1, -2));
    }

    /**
     * Back navigation: moves the machine one step back where the state allows it, runs the
     * resulting effects, and either rerenders or leaves for the devices screen.
     */
    public final void goBack() {
        SessionStateMachine machine = state;
        LinkScreenState current = machine.state;
        BackResult result;
        back: {
            // Code entry opened from the scanner goes back to scanning; opened any other way it
            // leaves the flow.
            if (current instanceof ManualEntryState) {
                if (((ManualEntryState) current).openedFromScan) {
                    ArrayList effects = machine.exitEffects();
                    machine.state = new ScanState(false);
                    result = new BackResult(false, effects);
                    break back;
                }
            } else if (current instanceof LoadingState) {
                // Loading goes back to where it came from: ordinal 0 to scanning, 1 to code entry,
                // 2 out of the flow, and any other ordinal throws.
                int ordinal = ((LoadingState) current).origin.ordinal();
                if (ordinal == 0) {
                    ArrayList effects = machine.exitEffects();
                    machine.state = new ScanState(false);
                    result = new BackResult(false, effects);
                    break back;
                }
                if (ordinal == 1) {
                    ArrayList effects = machine.exitEffects();
                    machine.state = new ManualEntryState(false, false);
                    result = new BackResult(false, effects);
                    break back;
                }
                // Ordinal 2 falls through to leaving the flow.
                if (ordinal != 2) {
                    throw new NoWhenBranchMatchedException();
                }
            } else if (current instanceof ReviewState) {
                // While a decision is being sent, back does nothing and the state is left
                // untouched.
                if (((ReviewState) current).pendingAction != null) {
                    result = new BackResult();
                    break back;
                }
            } else {
                if (current instanceof ReauthState) {
                    // Confirming it is you: choosing a method returns to the review, while a
                    // running method returns to the method choice.
                    ReauthState verification = (ReauthState) current;
                    VerificationProgress progress = verification.progress;
                    boolean enteringCode = progress instanceof ProbeSession;
                    ProviderNotice cancel = ProviderNotice.INSTANCE;
                    List none = EmptyList.INSTANCE;
                    // Neither the password stage nor a provider is running, so the flow goes back
                    // to the request review.
                    if (!enteringCode && !(progress instanceof ProviderVerification)) {
                        // Leave verification and return to the request review.
                        if (current == null) {
                            verification = null;
                        }
                        if (verification != null) {
                            if (verification.progress instanceof ProviderVerification) {
                                none = CollectionsKt.listOf(cancel);
                            }
                            // A new revision and cleared session, token and credential make the
                            // review start fresh.
                            machine.revision += 1L;
                            machine.sessionId = null;
                            machine.lastToken = null;
                            machine.lastCredential = null;
                            DeviceLinkReview request = verification.request;
                            // The new ReviewState keeps only the request; 30 is passed as its last
                            // argument.
                            machine.state = new ReviewState(request, null, null, null, null, 30);
                        }
                        // leave is false, so the screen stays on device link and is rerendered.
                        result = new BackResult(false, none);
                        break back;
                    }
                    // Step back from a running method to the method choice.
                    boolean withProvider = progress instanceof ProviderVerification;
                    // A running provider is cancelled with ProviderNotice; the password stage
                    // needs no effect.
                    List effects = withProvider ? CollectionsKt.listOf(cancel) : none;
                    machine.revision += 1L;
                    machine.sessionId = null;
                    // The last token is dropped after a provider run or once a code was sent in
                    // the password stage.
                    if (withProvider || enteringCode && ((ProbeSession) progress).codeSent) {
                        machine.lastToken = null;
                    }
                    // Keeps the verification state but returns its stage to method choice.
                    machine.state = ReauthState.copy(verification, null, AuthStage.INSTANCE, null, null, 3);
                    result = new BackResult(false, effects);
                    break back;
                }
                if (current instanceof ApprovedState && ((ApprovedState) current).cancelling) {
                    result = new BackResult();
                    break back;
                }
            }
            // Every other case, including idle and finished states, leaves the flow.
            ArrayList effects = machine.exitEffects();
            machine.state = IdleState.INSTANCE;
            result = new BackResult(true, effects);
        }
        // Effects run before any navigation so cancellations happen first.
        Iterator iterator = ((List) result.effects).iterator();
        while (iterator.hasNext()) {
            handleEffect((Effect) iterator.next());
        }
        // Leaving resets the controller and then moves the activity to the devices screen.
        if (result.leave) {
            resetToIdle();
            WelraLioMainActivity activity = host.activity;
            // The screen is switched directly in screenState, then updated and fully rendered.
            Screen screen = Screen.SETTINGS_DEVICES;
            SessionState screenState = activity.screenState;
            screenState.screen = screen;
            activity.updateScreen();
            activity.renderScreen(true);
            return;
        }
        // Not forced, so applyState skips the rerender when the state did not change.
        applyState(current, false);
    }

    /**
     * Parks the device code from an incoming link's data URI and tries to open it; intents without
     * a code are left as they are.
     */
    public final void handleIntent(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                String url = data.toString();
                ActivityAccess host = this.host;
                // The code is taken from the whole URI string; a null result means the link is not
                // a device link.
                String code = EntitlementSupport.extractDeviceCode(url);
                if (code != null) {
                    // The data is removed so a later pass over the same intent finds no link.
                    intent.setData(null);
                    FlagCache deepLink = this.pendingDeepLink;
                    deepLink.store = code;
                    // The code stays valid until 300000 later on the elapsed-realtime clock.
                    deepLink.sequence = ((Number) ElapsedRealtimeFunction.instance.invoke()).longValue() + 300000L;
                    awaitingLink = true;
                    // While paused, onResume or a later trigger is left to open it.
                    if (!host.activity.paused) {
                        handlePendingDeepLink();
                    }
                }
            }
        }
    }

    /**
     * Title text at size 22 with the title typeface and a 1.15 line-spacing multiplier.
     */
    public final TextView createTitle(String s) {
        ViewFactory views = views();
        TextView view = views.text(s, 22.0F, Palette.titleText());
        ViewFactory views1 = views();
        view.setTypeface(((WelraLioMainActivity) views1.host).titleTypeface());
        view.setLineSpacing(0.0F, 1.15F);
        // On API 28 and newer the view is also passed to z.y_2.d.
        if (Build.VERSION.SDK_INT >= 28) {
            z.y_2.d(view);
        }
        return view;
    }

    /**
     * Returns the flow to idle: collects the exit effects of the current state, switches to
     * IdleState, runs them, then resets the controller.
     */
    public final void resetToIdle() {
        SessionStateMachine machine = state;
        // Collected before the state changes, since they belong to the state being left.
        ArrayList effects = machine.exitEffects();
        machine.state = IdleState.INSTANCE;
        int size = effects.size();
        int i = 0;
        while (i < size) {
            Object effect = effects.get(i);
            i++;
            handleEffect((Effect) effect);
        }
        // reset runs after the effects so linkedSession is still bound while they run.
        reset();
    }

    /**
     * Starts loading the device list for the current token on the background executor, unless a
     * load was already requested for it or, without force, it is already loaded.
     */
    public final void loadDevices(boolean force) {
        if (!destroyed) {
            ActivityAccess host = this.host;
            AccountOperationToken session = host.getToken();
            // Example: with lastSession equal to the current token, false skips the load and true
            // loads again, unless requestedSession already holds that token.
            if (session != null && !Intrinsics.areEqual(requestedSession, session) && (force || !Intrinsics.areEqual(lastSession, session))) {
                requestedSession = session;
                // The new request number goes to the loader together with the session.
                int request = ++requestCounter;
                DeferredAction loader = new DeferredAction(this, session, request);
                v0.e_2.f(host.activity.backgroundExecutor, loader);
                return;
            }
        }
    }

    /**
     * Opens a link code as a new flow for the signed-in account; with no token nothing happens.
     */
    public final void openLink(LinkHandle link) {
        ActivityAccess host = this.host;
        AccountOperationToken session = host.getToken();
        if (session != null) {
            // Binds the flow to the current account before any transition runs.
            linkedSession = session;
            WelraLioMainActivity activity = host.activity;
            Screen screen = Screen.SETTINGS_DEVICE_LINK;
            SessionState screenState = activity.screenState;
            // Only the screen field is set here; the rerender comes from applyState.
            screenState.screen = screen;
            if (!destroyed) {
                AccountOperationToken linked = linkedSession;
                if (linked != null && !linked.equals(host.getToken())) {
                    closeSession();
                    return;
                }
                SessionStateMachine machine = state;
                LinkScreenState previous = machine.state;
                // The machine opens the link as a LINK-origin load and returns its effects.
                ArrayList effects = machine.open(link, LoadOrigin.LINK);
                int size = effects.size();
                int i = 0;
                while (i < size) {
                    Object effect = effects.get(i);
                    i++;
                    handleEffect((Effect) effect);
                }
                // Forced, so the screen is rebuilt even when the state looks unchanged.
                applyState(previous, true);
                return;
            }
        }
    }

    /**
     * Starts manual code entry for the signed-in account; openedFromScan decides whether Back
     * returns to the scanner.
     */
    public final void showCodeEntry(boolean openedFromScan) {
        ActivityAccess host = this.host;
        AccountOperationToken session = host.getToken();
        if (session != null) {
            linkedSession = session;
            WelraLioMainActivity activity = host.activity;
            Screen screen = Screen.SETTINGS_DEVICE_LINK;
            SessionState screenState = activity.screenState;
            screenState.screen = screen;
            if (!destroyed) {
                AccountOperationToken linked = linkedSession;
                if (linked != null && !linked.equals(host.getToken())) {
                    closeSession();
                    return;
                }
                SessionStateMachine machine = state;
                LinkScreenState previous = machine.state;
                // Exit effects of the previous state are collected before it is replaced.
                ArrayList effects = machine.exitEffects();
                int i = 0;
                // A fresh entry state starts with no error.
                machine.state = new ManualEntryState(false, openedFromScan);
                int size = effects.size();
                while (i < size) {
                    Object effect = effects.get(i);
                    i++;
                    handleEffect((Effect) effect);
                }
                // Forced rebuild, so the entry field shows even if the state is equal to the
                // previous one.
                applyState(previous, true);
                return;
            }
        }
    }

    /**
     * Starts QR scanning for the signed-in account: resets the typed code and the request count,
     * works out the camera state, switches the machine to scanning, and asks for the camera
     * permission if needed.
     */
    public final void startScan() {
        ActivityAccess host = this.host;
        AccountOperationToken session = host.getToken();
        if (session != null) {
            linkedSession = session;
            WelraLioMainActivity activity = host.activity;
            Screen screen = Screen.SETTINGS_DEVICE_LINK;
            SessionState screenState = activity.screenState;
            screenState.screen = screen;
            // Emptied before scanning so a later code entry starts blank.
            this.pendingCode = "";
            int i = 0;
            // A new scan restarts the counter that decides DENIED_IN_SETTINGS.
            this.permissionAttempts = 0;
            boolean hasCamera = activity.getPackageManager().hasSystemFeature("android.hardware.camera.any");
            PermissionState requesting = PermissionState.REQUESTING;
            // Only three outcomes here: MISSING with no camera, GRANTED when permitted, otherwise
            // REQUESTING; the denied states come later from updateCameraPermission.
            cameraState = !hasCamera ? PermissionState.MISSING
                    : activity.checkSelfPermission("android.permission.CAMERA") == 0 ? PermissionState.GRANTED : requesting;
            if (!destroyed) {
                AccountOperationToken linked = linkedSession;
                if (linked != null && !linked.equals(host.getToken())) {
                    closeSession();
                } else {
                    SessionStateMachine machine = state;
                    LinkScreenState previous = machine.state;
                    ArrayList effects = machine.exitEffects();
                    machine.state = new ScanState(false);
                    int size = effects.size();
                    while (i < size) {
                        Object effect = effects.get(i);
                        i++;
                        handleEffect((Effect) effect);
                    }
                    // Applied before the permission request, so the scan screen is built before
                    // the system dialog appears.
                    applyState(previous, true);
                }
            }
            // The request counts as the first attempt.
            if (cameraState == requesting) {
                this.permissionAttempts++;
                host.activity.requestPermissions(new String[]{"android.permission.CAMERA"}, 4410);
            }
        }
    }

    /**
     * Adds a full-width, 48 dp high accent button, dimmed and disabled when enabled is false, and
     * remembers it as inlineButton.
     */
    public final void addPrimaryButton(LinearLayout layout, String label, int topMargin, boolean enabled, Function0 onClick) {
        ViewFactory views = views();
        int color = Palette.accent();
        // Built by the activity with the accent colour and the click callback.
        LinearLayout button = WelraLioMainActivity.createPrimaryButton((WelraLioMainActivity) views.host, label, color, -1, null, onClick, 24);
        if (!enabled) {
            button.setEnabled(false);
            button.setAlpha(0.55F);
        }
        // Each call replaces the previous reference.
        this.inlineButton = button;
        ViewFactory views1 = views();
        // The margin is converted by addView; the height is already in pixels.
        addView(layout, button, topMargin, ((WelraLioMainActivity) views1.host).dp(48));
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so callers can write throw
        // rethrow(...) while the original exception is thrown unchanged; the method never returns.
        throw (T) thrown;
    }
}
