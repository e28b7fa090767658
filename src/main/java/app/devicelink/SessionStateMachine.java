/*
 * Drives a device-link approval session as a state machine. Each public step inspects the current
 * State, updates fields and returns a list of DeviceLinkEvent effects for the caller to carry out;
 * it never performs the I/O itself. revision is the shared guard: every teardown path increments
 * it before reset(), effects are tagged with its value, and onResult drops results whose revision
 * no longer matches. cooldownUntil and retryBlockedUntil are deadlines on the elapsed clock that
 * turn early retries into rate-limited states. computeDeadline alone also reads wall-clock
 * Instants.
 */
package app.devicelink;

import app.android.control.ProviderSwitch;
import heartbeat.HelperDispatcher;
import kotlin.collections.CollectionsKt;
import app.log.MessagingHelpers;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.List;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;

public final class SessionStateMachine {
    /**
     * Source of elapsed time, in milliseconds, for every cooldown and deadline comparison. Seconds
     * are scaled by 1000 before being compared with it.
     */
    public final ElapsedRealtimeClock clock;
    /**
     * Supplies the current Instant. Only computeDeadline reads it, to turn an absolute expiry into
     * a duration.
     */
    public final Function0 clockSource;
    /**
     * Elapsed-clock time before which new attempts are shown as rate limited. reset() does not
     * clear it, so a cooldown outlives a session teardown and a fresh open.
     */
    public long cooldownUntil;
    /**
     * Value taken from store by resumeSession the first time it is needed, then reused until
     * reset.
     */
    public String cachedKey = null;
    public int attempts = 0;
    /**
     * Needed by requestWithCode. With no selector, any code request ends the session as
     * INVALID_CODE.
     */
    public AccountCallback selector = null;
    public DeviceLinkReview pendingRequest = null;
    public State state = ChoiceListener.INSTANCE;
    public LoadOrigin origin = LoadOrigin.MANUAL;
    public long revision = 0;
    /**
     * Elapsed-clock expiry of pendingRequest. submitDecision and chooseAuthMethod send directly
     * only while more than 3000 ms remain.
     */
    public long deadlineMillis = 0;
    public long startMillis = 0;
    public CodeSubmission pendingCode = null;
    public DecisionDraft pendingPoll = null;
    // far in the past, so the first status poll is not delayed
    public long lastCheckMillis = -4611686018427387904L;
    /**
     * Set by onWithdrawFailed when rate limited. resumeSession will not start another withdrawal
     * before this time.
     */
    public long retryBlockedUntil = 0;
    public long retryAt = 0;
    public String lastToken = null;
    public String sessionId = null;
    /**
     * Method of the last started attempt. chooseAuthMethod compares against it to spot a repeated
     * password attempt while isCoolingDown holds.
     */
    public AuthMethod lastCredential = null;
    /**
     * True when the last chooseAuthMethod had to fetch a new code instead of sending straight
     * away.
     */
    public boolean sent = false;
    public Long lastStamp = null;
    /**
     * Session id that maybeResend and resumeSession act on. Both return no effects while it is
     * null.
     */
    public String pendingSession = null;
    public DeviceLinkStatus pendingInfo = null;
    /**
     * Set once maybeResend emits its GrantReceipt. It blocks further resends until reset clears
     * it.
     */
    public boolean finished = false;
    /**
     * Records that a retry was wanted while polling was off, instead of emitting it.
     */
    public boolean deferred = false;
    public boolean polling = false;
    public long sentAt = 0;
    /** When the last approval was confirmed (elapsed clock). */
    public long approvedAt = 0;
    public final ProviderSwitch store;

    public SessionStateMachine(ProviderSwitch providerSwitch) {
        ElapsedRealtimeClock elapsedRealtimeClock = ElapsedRealtimeClock.clock;
        NowSupplier nowSupplier = NowSupplier.INSTANCE;
        this.clock = elapsedRealtimeClock;
        this.store = providerSwitch;
        this.clockSource = nowSupplier;
    }

    public static ArrayList enterState$default(SessionStateMachine sessionStateMachine, DeviceLinkReason deviceLinkReason, Integer num, CleanupState cleanupState, int i) {
        // Bit 2 of the mask drops num and bit 4 drops cleanupState. mapErrorToState passes 6 to
        // drop both, or 4 to keep retryAfterSeconds for RATE_LIMITED.
        if ((i & 2) != 0) {
            num = null;
        }
        if ((i & 4) != 0) {
            cleanupState = null;
        }
        sessionStateMachine.getClass();
        ArrayList<DeviceLinkEvent> arrayList = new ArrayList<>();
        // Leaving an ApprovedState adds PermissionController to the effects, as
        // collectPendingActions and applyDownloadPhase also do.
        if (sessionStateMachine.state instanceof ApprovedState) {
            arrayList.add(PermissionController.INSTANCE);
        }
        // Only OFFLINE and RATE_LIMITED keep the selector across reset. That is what lets
        // retryPending restart the session later; every other reason ends with no selector.
        boolean z = deviceLinkReason == DeviceLinkReason.OFFLINE || deviceLinkReason == DeviceLinkReason.RATE_LIMITED;
        AccountCallback accountCallback = sessionStateMachine.selector;
        if (!z) {
            accountCallback = null;
        }
        AccountCallback accountCallback2 = accountCallback;
        LoadOrigin pairingMethod = sessionStateMachine.origin;
        sessionStateMachine.revision++;
        sessionStateMachine.reset();
        sessionStateMachine.selector = accountCallback2;
        sessionStateMachine.origin = pairingMethod;
        if (deviceLinkReason == DeviceLinkReason.RATE_LIMITED) {
            // Example: num 30 at clock 10000 gives cooldownUntil 40000. A null num falls back to
            // 60 seconds, giving 70000.
            sessionStateMachine.cooldownUntil = (num != null ? num.intValue() : 60) * 1000L + ((Number) sessionStateMachine.clock.invoke()).longValue();
        }
        // The retry seconds are kept only for RATE_LIMITED. Other reasons get null even when num
        // was supplied.
        sessionStateMachine.state = new FinishedState(deviceLinkReason, deviceLinkReason == DeviceLinkReason.RATE_LIMITED ? num : null, cleanupState);
        return arrayList;
    }

    /**
     * Results from an older revision, or arriving outside ReauthState at ProviderVerification, are dropped.
     */
    public final List onResult(long j, ActivityActionTask activityActionTask) {
        Intrinsics.checkNotNullParameter(activityActionTask, "result");
        if (j != this.revision) {
            return EmptyList.INSTANCE;
        }
        State state = this.state;
        if (!(state instanceof ReauthState)) {
            state = null;
        }
        ReauthState reauthState = (ReauthState) state;
        if (reauthState == null) {
            return EmptyList.INSTANCE;
        }
        AuthState authState = reauthState.stage;
        if (!(authState instanceof ProviderVerification)) {
            authState = null;
        }
        ProviderVerification probeConfig = (ProviderVerification) authState;
        if (probeConfig == null) {
            return EmptyList.INSTANCE;
        }
        String str = this.sessionId;
        // A text result with a known session id moves to ProviderState for the same method and
        // emits an AttemptRecord carrying the text. A text result with no session id falls through
        // to the error branch below.
        if ((activityActionTask instanceof TextResult) && str != null) {
            this.state = ReauthState.copy$default(reauthState, null, new ProviderState(probeConfig.method), null, null, 27);
            return CollectionsKt.listOf(new AttemptRecord(j, str, null, ((TextResult) activityActionTask).text));
        }
        boolean z = activityActionTask instanceof ConnectState;
        AuthStage authStage = AuthStage.INSTANCE;
        // ConnectState returns to AuthStage with no error and drops the session id, so the next
        // attempt starts without one.
        if (z) {
            this.sessionId = null;
            this.state = ReauthState.copy$default(reauthState, null, authStage, null, null, 19);
            return EmptyList.INSTANCE;
        }
        this.sessionId = null;
        // Any other result kind, or text without a session id, returns to AuthStage and shows
        // PROVIDER_UNAVAILABLE.
        this.state = ReauthState.copy$default(reauthState, null, authStage, ReauthError.PROVIDER_UNAVAILABLE, null, 19);
        return EmptyList.INSTANCE;
    }

    public static ArrayList enterState(SessionStateMachine sessionStateMachine, DeviceLinkReason deviceLinkReason, Integer num, CleanupState cleanupState, int i) {
        return enterState$default(sessionStateMachine, deviceLinkReason, num, cleanupState, i);
    }

    public static ReauthState newLoadingState(DeviceLinkReview deviceLinkReview, ReauthError reauthError) {
        return onReauthRequired$default(deviceLinkReview, reauthError);
    }

    /**
     * Builds a fresh reauth screen for the review. The offered methods come from
     * HelperDispatcher.findByNames over the review's steps, the stage starts at AuthStage, and the
     * given error is shown.
     */
    public static ReauthState onReauthRequired$default(DeviceLinkReview deviceLinkReview, ReauthError reauthError) {
        java.util.List steps = deviceLinkReview.steps;
        AuthMethod.Companion.getClass();
        return new ReauthState(deviceLinkReview, HelperDispatcher.findByNames(steps), AuthStage.INSTANCE, reauthError, 16);
    }

    public final List enterPhase(ApprovedState approvedState, AddOutcome outcome) {
        return applyDownloadPhase(approvedState, outcome);
    }

    /**
     * The revision bump invalidates in-flight effects before reset clears per-session fields. The
     * state is then replaced by the add result for the same review.
     */
    public final List applyDownloadPhase(ApprovedState approvedState, AddOutcome downloadPhase) {
        this.revision++;
        reset();
        this.state = new AddedReview(approvedState.review, downloadPhase);
        return CollectionsKt.listOf(PermissionController.INSTANCE);
    }

    /**
     * True while a session id is held and the clock is still more than 3000 ms before sentAt.
     * Example: sentAt 20000 gives true up to clock 16999.
     */
    public final boolean isCoolingDown() {
        return this.sessionId != null && ((Number) this.clock.invoke()).longValue() < this.sentAt - 3000;
    }

    public final List submitDecision(DecisionAction decisionAction) {
        DeviceLinkReview deviceLinkReview = this.pendingRequest;
        if (deviceLinkReview == null) {
            return EmptyList.INSTANCE;
        }
        DecisionDraft decisionDraft = new DecisionDraft(decisionAction, (String) this.store.invoke());
        this.pendingPoll = decisionDraft;
        this.state = new ReviewState(deviceLinkReview, decisionAction, null, null, null, 28);
        // Sends at once only while the review has more than 3000 ms left. Otherwise the draft kept
        // in pendingPoll is marked queued and a fresh code is requested through the selector
        // first.
        if (this.pendingRequest != null && ((Number) this.clock.invoke()).longValue() < this.deadlineMillis - 3000L) {
            return CollectionsKt.listOf(buildRequest(decisionDraft, deviceLinkReview));
        }
        decisionDraft.queued = true;
        return requestWithCode(DecisionCodeRequest.INSTANCE);
    }

    public final List chooseAuthMethod(AuthMethod authMethod) {
        State state = this.state;
        ReauthState reauthState = state instanceof ReauthState ? (ReauthState) state : null;
        if (reauthState != null) {
            // Acts only from AuthStage and only for a method the reauth screen offers. Any other
            // state or method yields no effects and leaves state unchanged.
            if (Intrinsics.areEqual(reauthState.stage, AuthStage.INSTANCE) && reauthState.methods.contains(authMethod)) {
                long now = ((Number) this.clock.invoke()).longValue();
                long until = this.cooldownUntil;
                // An active cooldown shows RATE_LIMITED with the remaining seconds, rounded up,
                // instead of starting an attempt.
                if (now < until) {
                    this.state = ReauthState.copy$default(reauthState, null, null, ReauthError.RATE_LIMITED, secondsUntil(until), 7);
                    return EmptyList.INSTANCE;
                }
                // Repeating PASSWORD while isCoolingDown holds moves to ProbeSession(false). It
                // keeps the current session id and emits nothing.
                if (authMethod == AuthMethod.PASSWORD && this.lastCredential == authMethod && isCoolingDown()) {
                    this.state = ReauthState.copy$default(reauthState, null, new ProbeSession(false), null, null, 3);
                    return EmptyList.INSTANCE;
                }
                this.sessionId = null;
                this.lastCredential = authMethod;
                this.state = ReauthState.copy$default(reauthState, null, new StartingState(authMethod), null, null, 3);
                // With more than 3000 ms left on the review, the attempt is sent directly as a
                // TimedPayload carrying the revision and the review's request IP. Otherwise sent
                // is set and a new code is fetched first.
                if (this.pendingRequest != null && ((Number) this.clock.invoke()).longValue() < this.deadlineMillis - 3000L) {
                    this.sent = false;
                    return CollectionsKt.listOf(new TimedPayload(this.revision, reauthState.review.requestIp, authMethod));
                }
                this.sent = true;
                return requestWithCode(new ReferenceHolder(authMethod));
            }
        }
        return EmptyList.INSTANCE;
    }

    /**
     * Clears per-session fields only. revision, cooldownUntil, state, origin, polling and
     * approvedAt are left alone, so callers bump revision and set the next state themselves.
     */
    public final void reset() {
        this.selector = null;
        this.pendingRequest = null;
        this.deadlineMillis = 0L;
        this.startMillis = 0L;
        this.pendingCode = null;
        this.pendingPoll = null;
        this.lastToken = null;
        this.retryAt = 0L;
        this.sessionId = null;
        this.lastCredential = null;
        this.sentAt = 0L;
        this.sent = false;
        this.pendingSession = null;
        this.cachedKey = null;
        this.pendingInfo = null;
        this.finished = false;
        this.lastCheckMillis = -4611686018427387904L;
        this.attempts = 0;
        this.deferred = false;
        this.lastStamp = null;
        this.retryBlockedUntil = 0L;
    }

    /**
     * Converts an absolute expiry into an elapsed-clock deadline capped at j. A thrown, missing or
     * non-positive wall-clock difference falls back to j. Example at clock 5000 with j 60000: an
     * expiry 90 s away gives 65000, and one 20 s away gives 25000.
     */
    public final long computeDeadline(Instant instant, long j) {
        Object failure;
        try {
            failure = Long.valueOf(Duration.between((Temporal) this.clockSource.invoke(), instant).toMillis());
        } catch (Throwable th) {
            failure = MessagingHelpers.toFailure(th);
        }
        Long l = failure instanceof Result.Failure ? null : (Long) failure;
        long jLongValue = (l == null || l.longValue() <= 0) ? j : l.longValue();
        return ((Number) this.clock.invoke()).longValue() + (jLongValue > j ? j : jLongValue);
    }

    /**
     * lastToken is attached only to APPROVE decisions; every other decision sends null. The
     * request carries the current revision.
     */
    public final LinkRequest buildRequest(DecisionDraft decisionDraft, DeviceLinkReview deviceLinkReview) {
        long j = this.revision;
        DecisionAction decisionAction = (DecisionAction) decisionDraft.decision;
        String str = deviceLinkReview.requestIp;
        String str2 = this.lastToken;
        if (decisionAction != DecisionAction.APPROVE) {
            str2 = null;
        }
        return new LinkRequest(j, decisionAction, (String) decisionDraft.note, str, str2);
    }

    /**
     * The mapping switches on the ordinal, so reordering DeviceLinkFailure changes it. Unlisted ordinals
     * throw. Only ordinal 10 passes retryAfter on.
     */
    public final ArrayList mapErrorToState(DeviceLinkError errorInfo) {
        switch (errorInfo.failure.ordinal()) {
            case 0:
                return enterState$default(this, DeviceLinkReason.SIGN_IN_REQUIRED, null, null, 6);
            case 1:
            case 2:
            case 11:
            case 13:
            case 15:
                // These ordinals map to OFFLINE, which keeps the selector so retryPending can
                // start over.
                return enterState$default(this, DeviceLinkReason.OFFLINE, null, null, 6);
            case 3:
                return enterState$default(this, DeviceLinkReason.IDENTITY_REQUIRED, null, null, 6);
            case 4:
                return enterState$default(this, DeviceLinkReason.FORBIDDEN, null, null, 6);
            case 5:
            case 6:
            case 7:
            case 9:
                return enterState$default(this, DeviceLinkReason.INVALID_CODE, null, null, 6);
            case 8:
                return enterState$default(this, DeviceLinkReason.EXPIRED, null, null, 6);
            case 10:
                // A null retryAfterSeconds still yields the 60-second cooldown default in
                // enterState$default.
                return enterState$default(this, DeviceLinkReason.RATE_LIMITED, errorInfo.retryAfterSeconds, null, 4);
            case 12:
                return enterState$default(this, DeviceLinkReason.UNAVAILABLE, null, null, 6);
            case 14:
                return enterState$default(this, DeviceLinkReason.UPDATE_REQUIRED, null, null, 6);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Tears the session down and returns the exit effects: PermissionController when leaving
     * ApprovedState, and ProviderNotice when leaving a provider verification step. state itself is
     * not changed here, so every caller must set the next state.
     */
    public final ArrayList collectPendingActions() {
        ArrayList<DeviceLinkEvent> arrayList = new ArrayList<>();
        State state = this.state;
        if (state instanceof ApprovedState) {
            arrayList.add(PermissionController.INSTANCE);
        }
        if ((state instanceof ReauthState) && (((ReauthState) state).stage instanceof ProviderVerification)) {
            arrayList.add(ProviderNotice.INSTANCE);
        }
        this.revision++;
        reset();
        return arrayList;
    }

    /**
     * Emits a timed retry tagged with the current revision only while polling. Otherwise it just
     * sets deferred and returns nothing.
     */
    public final List scheduleRetry(long j) {
        if (!this.polling) {
            this.deferred = true;
            return EmptyList.INSTANCE;
        }
        return CollectionsKt.listOf(new TimedRange(this.revision, j));
    }

    public final List maybeResend() {
        String str = this.pendingSession;
        if (str == null || this.finished) {
            return EmptyList.INSTANCE;
        }
        ElapsedRealtimeClock elapsedRealtimeClock = this.clock;
        // Waits for the later of two points: 5000 ms after the last check, and the end of any
        // cooldown. Example: lastCheckMillis 10000, clock 12000 and no cooldown give max(3000,
        // negative) = 3000, so a 3000 ms TimedRange is emitted. At clock 15000 or later it sends.
        long max = Math.max(5000L - (((Number) elapsedRealtimeClock.invoke()).longValue() - this.lastCheckMillis), this.cooldownUntil - ((Number) elapsedRealtimeClock.invoke()).longValue());
        if (max > 0L) {
            return CollectionsKt.listOf(new TimedRange(this.revision, max));
        }
        // finished is set before the receipt is emitted, so repeat calls stay idle until reset.
        this.finished = true;
        this.lastCheckMillis = ((Number) elapsedRealtimeClock.invoke()).longValue();
        return CollectionsKt.listOf(new GrantReceipt(this.revision, str));
    }

    /**
     * Stores the step to run once a code arrives and asks the selector for one. With no selector
     * the session ends as INVALID_CODE, and those exit effects are returned instead.
     */
    public final List requestWithCode(CodeSubmission codeSubmission) {
        AccountCallback accountCallback = this.selector;
        if (accountCallback == null) {
            return enterState$default(this, DeviceLinkReason.INVALID_CODE, null, null, 6);
        }
        this.pendingCode = codeSubmission;
        return CollectionsKt.listOf(new SelectorRequest(this.revision, accountCallback));
    }

    /**
     * Returns true and shows RATE_LIMITED with rounded-up seconds on the review while the cooldown
     * runs. Returns false with state untouched once it has passed.
     */
    public final boolean applyRateLimit(ReviewState decisionState) {
        long now = ((Number) this.clock.invoke()).longValue();
        long until = this.cooldownUntil;
        if (now >= until) {
            return false;
        }
        this.state = ReviewState.copy(decisionState, null, LinkOutcome.RATE_LIMITED, secondsUntil(until), 11);
        return true;
    }

    public final List retryPending() {
        State state = this.state;
        if (state instanceof FinishedState) {
            AccountCallback accountCallback = this.selector;
            if (accountCallback != null) {
                FinishedState finishedState = (FinishedState) state;
                DeviceLinkReason reason = finishedState.kind;
                if (reason == DeviceLinkReason.OFFLINE || reason == DeviceLinkReason.RATE_LIMITED) {
                    long now = ((Number) this.clock.invoke()).longValue();
                    long until = this.cooldownUntil;
                    // Still cooling down: the same FinishedState is rebuilt with the seconds
                    // recomputed, and no effects are emitted.
                    if (now < until) {
                        Integer seconds = secondsUntil(until);
                        DeviceLinkReason kind = finishedState.kind;
                        Intrinsics.checkNotNullParameter(kind, "kind");
                        this.state = new FinishedState(kind, seconds, finishedState.revocation);
                        return EmptyList.INSTANCE;
                    }
                    // Cooldown over: the whole load restarts with the kept selector and origin.
                    return selectAndContinue(accountCallback, this.origin);
                }
            }
        } else if (state instanceof ApprovedState) {
            ApprovedState approvedState = (ApprovedState) state;
            if (!approvedState.withdrawing) {
                // An approved session whose status check was unavailable re-emits
                // PermissionController and tries a resend. A withdrawal in progress blocks this.
                if (approvedState.error == WithdrawFailure.STATUS_UNAVAILABLE) {
                    return CollectionsKt.plus(CollectionsKt.listOf(PermissionController.INSTANCE), maybeResend());
                }
            }
        }
        return EmptyList.INSTANCE;
    }

    public final List retryIfOffline() {
        return retryPending();
    }

    /**
     * Rounds the remaining milliseconds up to whole seconds, with a floor of 1. For example, 1500
     * ms gives 2, 1000 gives 1, and a time already past gives 1.
     */
    public final int secondsUntil(long j) {
        long jLongValue = (j - ((Number) this.clock.invoke()).longValue() + 999) / 1000;
        return (int) (jLongValue < 1 ? 1L : jLongValue);
    }

    /**
     * Tears the old session down first, which bumps revision. It then either lands in RATE_LIMITED
     * while a cooldown runs, or enters LoadingState and requests a code with HexEncoder as the
     * pending step. Teardown effects come first in the returned list.
     */
    public final ArrayList selectAndContinue(AccountCallback accountCallback, LoadOrigin pairingMethod) {
        Intrinsics.checkNotNullParameter(accountCallback, "selector");
        Intrinsics.checkNotNullParameter(pairingMethod, "origin");
        ArrayList arrayListCollectPendingActions = collectPendingActions();
        this.selector = accountCallback;
        this.origin = pairingMethod;
        if (((Number) this.clock.invoke()).longValue() < this.cooldownUntil) {
            this.state = new FinishedState(DeviceLinkReason.RATE_LIMITED, Integer.valueOf(secondsUntil(this.cooldownUntil)), null);
            return arrayListCollectPendingActions;
        }
        this.state = new LoadingState(pairingMethod);
        return new ArrayList(CollectionsKt.plus(arrayListCollectPendingActions, requestWithCode(HexEncoder.INSTANCE)));
    }

    public final ArrayList exitEffects() {
        return collectPendingActions();
    }

    public final ArrayList open(AccountCallback accountCallback, LoadOrigin loadOrigin) {
        return selectAndContinue(accountCallback, loadOrigin);
    }

    public final List resumeSession() {
        State state = this.state;
        if (!(state instanceof ApprovedState)) {
            state = null;
        }
        ApprovedState approvedState = (ApprovedState) state;
        if (approvedState == null) {
            return EmptyList.INSTANCE;
        }
        String str = this.pendingSession;
        // Needs a pending session id, no withdrawal already running, and retryBlockedUntil passed.
        // The state is then marked as withdrawing, so a second call emits nothing.
        if (str != null && !approvedState.withdrawing && ((Number) this.clock.invoke()).longValue() >= this.retryBlockedUntil) {
            this.state = ApprovedState.copy$default(approvedState, null, true, null, 3);
            DeviceLinkStatus deviceLinkStatus = this.pendingInfo;
            String str2 = deviceLinkStatus != null ? deviceLinkStatus.receiptToken : null;
            DeviceLinkEvent event;
            // A receipt token already held in pendingInfo is sent directly as a TimedString.
            // Otherwise a GrantReceiptRequest asks for one using the cached store key and the
            // session id.
            if (str2 != null) {
                event = new TimedString(this.revision, str2);
            } else {
                String key = this.cachedKey;
                if (key == null) {
                    key = (String) this.store.invoke();
                    this.cachedKey = key;
                }
                event = new GrantReceiptRequest(this.revision, key, str);
            }
            return ArraysKt.asList(new DeviceLinkEvent[]{PermissionController.INSTANCE, event});
        }
        return EmptyList.INSTANCE;
    }

    public final List onWithdrawFailed(ApprovedState approvedState, DeviceLinkError errorInfo) {
        DeviceLinkFailure kind = errorInfo.failure;
        boolean transientError = kind == DeviceLinkFailure.OFFLINE || kind == DeviceLinkFailure.TEMPORARILY_UNAVAILABLE || kind == DeviceLinkFailure.UNKNOWN;
        // Non-transient errors end the session: CODE_UNAVAILABLE and STATE_CONFLICT as ENDED,
        // everything else through mapErrorToState.
        if (!transientError && kind != DeviceLinkFailure.RATE_LIMITED) {
            if (kind != DeviceLinkFailure.CODE_UNAVAILABLE && kind != DeviceLinkFailure.STATE_CONFLICT) {
                return mapErrorToState(errorInfo);
            }
            return enterState$default(this, DeviceLinkReason.ENDED, null, null, 6);
        }
        ElapsedRealtimeClock elapsedRealtimeClock = this.clock;
        // Rate limiting blocks resumes for retryAfterSeconds, 60 by default. cooldownUntil is
        // extended if this ends later and is never shortened.
        if (kind == DeviceLinkFailure.RATE_LIMITED) {
            long now = ((Number) elapsedRealtimeClock.invoke()).longValue();
            Integer retryAfter = errorInfo.retryAfterSeconds;
            long until = this.retryBlockedUntil = (retryAfter != null ? retryAfter.intValue() : 60) * 1000L + now;
            this.cooldownUntil = Math.max(this.cooldownUntil, until);
        }
        this.state = ApprovedState.copy$default(approvedState, null, false, WithdrawFailure.WITHDRAW_FAILED, 3);
        // The retry delay is at least 5000 ms, and longer while a cooldown runs. Example: clock
        // 10000 with cooldownUntil 40000 gives 30000.
        return scheduleRetry(Math.max(5000L, this.cooldownUntil - ((Number) elapsedRealtimeClock.invoke()).longValue()));
    }
}
