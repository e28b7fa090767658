/*
 * Applies the outcome of one device-link network request to a SessionStateMachine and returns the
 * follow-up effects as a list, or EmptyList.INSTANCE when nothing is needed. The kind field picks
 * one of six handlers: starting a reauth, checking a proof, polling status after approval,
 * withdrawing, fetching the review, and submitting the approve/deny decision. Each handler first
 * compares a generation-like field of its owner event with the machine's revision, and drops
 * results whose values differ. A result is either ErrorResult2, whose value is unpacked as the
 * response payload, or FailureResult, which carries a DeviceLinkError. Handlers mutate shared
 * fields on the machine such as state, sessionId, cooldownUntil, pendingPoll and lastToken, and
 * some return new effects.
 */
package app.devicelink;

import app.closeables.IllegalEnumException;
import kotlin.ranges.RangesKt;
import heartbeat.HelperDispatcher;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

// Applies the result of a device link request to the session; kind selects the request type.
public final class RequestReducer implements Function2 {
    /**
     * Read by every branch after being cast to the event type that branch expects (TimedPayload,
     * AttemptRecord, GrantReceipt, GrantReceiptRequest, SelectorRequest or LinkRequest); an owner
     * of another type throws ClassCastException on that cast.
     */
    public final DeviceLinkEvent owner;
    /**
     * Values 0 to 4 select the matching case in invoke; any other value falls to the default
     * branch, which treats owner as a LinkRequest.
     */
    public final int kind;

    public RequestReducer(DeviceLinkEvent owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Narrows an Effect to DeviceLinkEvent with a cast, so passing an Effect that is not also a
     * DeviceLinkEvent fails here with ClassCastException.
     */
    public RequestReducer(Effect owner, int kind) {
        this((DeviceLinkEvent) owner, kind);
    }

    @Override
    public Object invoke(Object receiver, Object param) {
        switch (kind) {
            case 0: {
                SessionStateMachine it = (SessionStateMachine) receiver;
                RequestResult result = (RequestResult) param;
                Intrinsics.checkNotNullParameter(it, "$this$request");
                Intrinsics.checkNotNullParameter(result, "it");
                DeviceLinkEvent event = owner;
                // The TimedPayload generation is compared with the machine's revision below and
                // also passed into the nonce effects emitted on success.
                long ts = ((TimedPayload) event).generation;
                // The result is only applied while the machine is still on the same revision, in a
                // ReauthState at the StartingState stage; anything else falls through to the empty
                // list at the end.
                if (ts == it.revision &&
                        (it.state instanceof ReauthState)) {
                    ReauthState r3 = (ReauthState) it.state;
                    if (r3.stage instanceof StartingState) {
                        StartingState s3 = (StartingState) r3.stage;
                        if (result instanceof ErrorResult2) {
                            // On success the reauth start response supplies the session id and
                            // expiry; lastCredential remembers which method was started, and
                            // computeDeadline derives sentAt from expiresAt, with 300000 ms also
                            // passed in.
                            DeviceLinkReauthStart d = (DeviceLinkReauthStart) ((ErrorResult2) result).value;
                            it.sessionId = d.deviceName;
                            AuthMethod method = s3.method;
                            it.lastCredential = method;
                            it.sentAt = it.computeDeadline(d.expiresAt, 300000L);
                            // PASSWORD only moves the stage to a ProbeSession that cannot retry
                            // yet and emits nothing, reaching the empty list at the end of this
                            // case.
                            if (method == AuthMethod.PASSWORD) {
                                it.state = ReauthState.copy(r3, null,
                                        new ProbeSession(false), null, null, 27);
                            } else {
                                String auth = d.note;
                                String redirect = d.redirectUrl;
                                // Non-password methods need both note and redirectUrl; if either
                                // is null the started session id is dropped and the stage returns
                                // to idle with PROVIDER_UNAVAILABLE.
                                if (auth == null || redirect == null) {
                                    it.sessionId = null;
                                    it.state = ReauthState.copy(r3, null, IdleState.instance,
                                            ReauthError.PROVIDER_UNAVAILABLE, null, 19);
                                } else {
                                    it.state = ReauthState.copy(r3, null,
                                            new ProviderVerification(method), null, null, 27);
                                    // Both effects carry the same generation, note and redirect
                                    // URL; only TELEGRAM gets ClientNonceSession, every other
                                    // method gets ClientNonceRequest.
                                    return method == AuthMethod.TELEGRAM
                                            ? CollectionsKt.listOf(new ClientNonceSession(ts, auth, redirect))
                                            : CollectionsKt.listOf(new ClientNonceRequest(ts, auth, redirect));
                                }
                            }
                        } else if (result instanceof FailureResult) {
                            DeviceLinkError err = ((FailureResult) result).error;
                            AuthMethod method = s3.method;
                            // Every failure of the start request discards the session id before
                            // the failure is classified.
                            it.sessionId = null;
                            // Failures are told apart by the ordinal of err.failure, so reordering
                            // that enum's constants changes which branch runs here and in the
                            // other cases.
                            switch (err.failure.ordinal()) {
                                case 1:
                                case 11:
                                case 9:
                                case 13:
                                case 14:
                                case 15:
                                    it.state = ReauthState.copy(r3, null,
                                            IdleState.instance, ReauthError.TEMPORARILY_UNAVAILABLE,
                                            null, 19);
                                    return EmptyList.INSTANCE;
                                case 2:
                                    // CollectionsKt.minus returns a new list without this method,
                                    // so the failed method is no longer offered while the rest of
                                    // the reauth state is kept.
                                    it.state = ReauthState.copy(r3,
                                            CollectionsKt.minus(r3.methods, method),
                                            IdleState.instance,
                                            ReauthError.METHOD_UNAVAILABLE, null, 17);
                                    return EmptyList.INSTANCE;
                                case 5:
                                    // The sent flag allows one retry: the first time this failure
                                    // arrives the code is requested again for the same method; if
                                    // the flag is already set, the session ends with INVALID_CODE.
                                    if (it.sent) {
                                        return SessionStateMachine.enterState(it, DeviceLinkReason.INVALID_CODE, null, null, 6);
                                    } else {
                                        it.sent = true;
                                        return it.requestWithCode(new ReferenceHolder(method));
                                    }
                                case 7:
                                    return it.requestWithCode(TlsDnsConnection.instance);
                                case 10: {
                                    long now = ((Number) it.clock.invoke()).longValue();
                                    Integer ra = err.retryAfterSeconds;
                                    // Cooldown runs from the current clock time for
                                    // retryAfterSeconds, or 60 s when the server gives none; for
                                    // example now = 1,000,000 ms and no retry-after gives
                                    // cooldownUntil = 1,060,000.
                                    it.cooldownUntil = now + ((long) (ra != null ? ra : 60)) * 1000L;
                                    it.state = ReauthState.copy(r3, null,
                                            IdleState.instance, ReauthError.RATE_LIMITED,
                                            err.retryAfterSeconds, 3);
                                    return EmptyList.INSTANCE;
                                }
                                default:
                                    return it.mapErrorToState(err);
                            }
                        } else {
                            // A RequestResult that is neither ErrorResult2 nor FailureResult is
                            // not expected and throws IllegalEnumException.
                            throw new IllegalEnumException();
                        }
                    }
                }
                return EmptyList.INSTANCE;
            }

            case 1: {
                SessionStateMachine it = (SessionStateMachine) receiver;
                RequestResult result = (RequestResult) param;
                Intrinsics.checkNotNullParameter(it, "$this$request");
                Intrinsics.checkNotNullParameter(result, "it");
                DeviceLinkEvent event = owner;
                // The proof result is only applied for the current revision while in ReauthState;
                // the stage then decides which method the proof belongs to.
                if (((AttemptRecord) event).generation == it.revision &&
                        (it.state instanceof ReauthState)) {
                    ReauthState r3 = (ReauthState) it.state;
                    AuthMethod method;
                    if (r3.stage instanceof ProbeSession) {
                        // A ProbeSession that cannot retry ignores the result, while one that can
                        // retry is treated as PASSWORD; ProviderState supplies its own method, and
                        // every other stage is ignored.
                        if (!((ProbeSession) r3.stage).canRetry) {
                            return EmptyList.INSTANCE;
                        }
                        method = AuthMethod.PASSWORD;
                    } else if (r3.stage instanceof ProviderState) {
                        method = ((ProviderState) r3.stage).method;
                    } else {
                        return EmptyList.INSTANCE;
                    }
                    if (result instanceof ErrorResult2) {
                        DeviceLinkProof probe = (DeviceLinkProof) ((ErrorResult2) result).value;
                        // On success the proof token is kept and retryAt is derived from issuedAt
                        // (with 120000 ms passed in); the kind 4 branch later compares the clock
                        // with retryAt before approving without a fresh proof.
                        it.lastToken = probe.token;
                        it.retryAt = it.computeDeadline(probe.issuedAt,
                                120000L);
                        // The reauth session and credential are cleared because the proof has been
                        // received; the review is then fetched again with ResendAction, one of the
                        // codes the kind 4 branch matches on pendingCode.
                        it.sessionId = null;
                        it.lastCredential = null;
                        it.state = ReauthState.copy(r3, null,
                                new ProviderState(method), null, null, 19);
                        return it.requestWithCode(ResendAction.instance);
                    }
                    if (result instanceof FailureResult) {
                        DeviceLinkError err = ((FailureResult) result).error;
                        switch (err.failure.ordinal()) {
                            case 11:
                            case 13:
                            case 14:
                            case 15:
                                it.sessionId = null;
                                it.state = ReauthState.copy(r3, null,
                                        IdleState.instance, ReauthError.TEMPORARILY_UNAVAILABLE,
                                        null, 19);
                                return EmptyList.INSTANCE;
                            case 2:
                                it.sessionId = null;
                                it.state = ReauthState.copy(r3,
                                        CollectionsKt.minus(r3.methods, method),
                                        IdleState.instance, ReauthError.METHOD_UNAVAILABLE, null, 17);
                                return EmptyList.INSTANCE;
                            case 1:
                            case 9: {
                                // For PASSWORD during a cooldown the stage stays a non-retryable
                                // ProbeSession and the session id is kept; otherwise the session
                                // id is dropped and the stage goes idle, both with MISMATCH.
                                if (method == AuthMethod.PASSWORD && it.isCoolingDown()) {
                                    it.state = ReauthState.copy(r3, null,
                                            new ProbeSession(false), ReauthError.MISMATCH, null, 19);
                                } else {
                                    it.sessionId = null;
                                    it.state = ReauthState.copy(r3, null,
                                            IdleState.instance, ReauthError.MISMATCH, null, 19);
                                }
                                return EmptyList.INSTANCE;
                            }
                            case 10: {
                                long now = ((Number) it.clock.invoke()).longValue();
                                Integer ra = err.retryAfterSeconds;
                                // Same cooldown rule as above: retryAfterSeconds or 60 s from now,
                                // in milliseconds.
                                it.cooldownUntil = now + ((long) (ra != null ? ra : 60)) * 1000L;
                                it.state = ReauthState.copy(r3, null,
                                        method == AuthMethod.PASSWORD && it.isCoolingDown()
                                                ? new ProbeSession(false)
                                                : IdleState.instance,
                                        ReauthError.RATE_LIMITED, err.retryAfterSeconds, 3);
                                return EmptyList.INSTANCE;
                            }
                            default:
                                return it.mapErrorToState(err);
                        }
                    } else {
                        throw new IllegalEnumException();
                    }
                }
                return EmptyList.INSTANCE;
            }

            case 2: {
                SessionStateMachine it = (SessionStateMachine) receiver;
                RequestResult result = (RequestResult) param;
                Intrinsics.checkNotNullParameter(it, "$this$request");
                Intrinsics.checkNotNullParameter(result, "it");
                DeviceLinkEvent event = owner;
                // Status poll results count only for the current revision; finished is reset for
                // any such result, even when the state no longer matches below.
                if (((GrantReceipt) event).generation == it.revision) {
                    it.finished = false;
                    // Only an ApprovedState that is not withdrawing accepts status updates, so
                    // polling results that arrive during withdrawal are dropped.
                    if (it.state instanceof ApprovedState
                            && !((ApprovedState) it.state).withdrawing) {
                        ApprovedState ap = (ApprovedState) it.state;
                        if (result instanceof ErrorResult2) {
                            // A successful poll resets the failure counter used for the backoff
                            // below and stores the latest status.
                            it.attempts = 0;
                            DeviceLinkStatus status = (DeviceLinkStatus) ((ErrorResult2) result).value;
                            it.pendingInfo = status;
                            long now = ((Number) it.clock.invoke()).longValue();
                            switch (status.status) {
                                case "completed": {
                                    AddOutcome ready = AddOutcome.SIGNED_IN;
                                    if (status.substatus != null) {
                                        // A "completed" status with substatus "revoked" or
                                        // "expired" ends the session, and "active_bound" maps the
                                        // phase to an outcome; any other substatus falls through
                                        // to the generic completed handling below.
                                        switch (status.substatus) {
                                            case "revoked":
                                            case "expired":
                                                return SessionStateMachine.enterState(it, DeviceLinkReason.ENDED, null, null, 6);
                                            case "active_bound": {
                                                String phase = status.phase;
                                                if (Intrinsics.areEqual(phase, "active")) {
                                                    return it.enterPhase(ap, AddOutcome.ACTIVE);
                                                }
                                                // The device_limit_reached check must come before
                                                // the plain pending_approval check, or LIMIT_REACHED
                                                // would never be chosen.
                                                if (Intrinsics.areEqual(phase, "pending_approval")
                                                        && Intrinsics.areEqual(status.detail, "device_limit_reached")) {
                                                    return it.enterPhase(ap, AddOutcome.LIMIT_REACHED);
                                                }
                                                if (Intrinsics.areEqual(phase, "pending_approval")) {
                                                    return it.enterPhase(ap, AddOutcome.NEEDS_ADMIN);
                                                }
                                                // A missing phase counts as a normal sign-in; any
                                                // other unknown phase ends the session.
                                                if (phase == null) {
                                                    return it.enterPhase(ap, ready);
                                                }
                                                return SessionStateMachine.enterState(it, DeviceLinkReason.ENDED, null, null, 6);
                                            }
                                        }
                                    }
                                    // lastStamp marks when "completed" was first seen; after more
                                    // than 600000 ms the phase is entered as SIGNED_IN, otherwise
                                    // the step shows ADDING_DEVICE and another poll is scheduled
                                    // in 5 s.
                                    if (it.lastStamp == null) {
                                        it.lastStamp = now;
                                    }
                                    if (now - it.lastStamp > 600000L) {
                                        return it.enterPhase(ap, ready);
                                    }
                                    it.state = ApprovedState.copy(
                                            ap, PairingStep.ADDING_DEVICE, false, null, 5);
                                    return it.scheduleRetry(5000L);
                                }
                                case "expired":
                                    return SessionStateMachine.enterState(it, DeviceLinkReason.EXPIRED, null, null, 6);
                                case "cancelled":
                                case "denied":
                                    return SessionStateMachine.enterState(it, DeviceLinkReason.CANCELLED, null, null, 6);
                                default: {
                                    // Statuses other than completed, expired, cancelled or denied
                                    // keep waiting for the device, but only up to 15000 ms past
                                    // startMillis; after that the session ends as EXPIRED.
                                    if (now > it.startMillis + 15000L) {
                                        return SessionStateMachine.enterState(it, DeviceLinkReason.EXPIRED, null, null, 6);
                                    }
                                    it.state = ApprovedState.copy(
                                            ap, PairingStep.AWAITING_DEVICE, false, null, 5);
                                    return it.scheduleRetry(5000L);
                                }
                            }
                        } else if (result instanceof FailureResult) {
                            DeviceLinkError err = ((FailureResult) result).error;
                            switch (err.failure.ordinal()) {
                                case 5:
                                case 6:
                                    return SessionStateMachine.enterState(it, DeviceLinkReason.ENDED, null, null, 6);
                                case 10: {
                                    // The cooldown only ever grows: max keeps any later
                                    // cooldownUntil already set.
                                    long delay = 1000L * (err.retryAfterSeconds != null ? err.retryAfterSeconds : 60);
                                    it.cooldownUntil = Math.max(it.cooldownUntil, ((Number) it.clock.invoke()).longValue() + delay);
                                    it.state = ApprovedState.copy(ap, null, false, WithdrawFailure.STATUS_UNAVAILABLE, 7);
                                    // The clock is read again to measure the remaining cooldown;
                                    // over 300000 ms no retry is scheduled, otherwise the retry
                                    // waits at least 5000 ms, so retryAfterSeconds = 2 still waits
                                    // 5000.
                                    long remaining = it.cooldownUntil - ((Number) it.clock.invoke()).longValue();
                                    if (remaining > 300000L) {
                                        return EmptyList.INSTANCE;
                                    }
                                    return it.scheduleRetry(Math.max(remaining, 5000L));
                                }
                                case 11:
                                case 13:
                                case 15: {
                                    // attempts counts consecutive poll failures; after 600000 ms
                                    // past startMillis polling stops with the error shown.
                                    it.attempts++;
                                    it.state = ApprovedState.copy(ap, null, false, WithdrawFailure.STATUS_UNAVAILABLE, 7);
                                    if (((Number) it.clock.invoke()).longValue() > it.startMillis + 600000L) {
                                        return EmptyList.INSTANCE;
                                    }
                                    // Backoff doubles from 5000 ms: attempts 1, 2, 3 give 5000,
                                    // 10000, 20000; attempts 4 or more are clamped to a shift of
                                    // 3, giving 40000, which is capped to 30000.
                                    long backoff = 5000L << RangesKt.coerceIn(it.attempts - 1, 0, 3);
                                    if (backoff > 30000L) {
                                        backoff = 30000L;
                                    }
                                    return it.scheduleRetry(backoff);
                                }
                                case 12:
                                    it.state = ApprovedState.copy(ap, null, false, WithdrawFailure.STATUS_UNAVAILABLE, 7);
                                    return EmptyList.INSTANCE;
                                default:
                                    return it.mapErrorToState(err);
                            }
                        } else {
                            throw new IllegalEnumException();
                        }
                    }
                }
                return EmptyList.INSTANCE;
            }

            case 3: {
                SessionStateMachine it = (SessionStateMachine) receiver;
                RequestResult result = (RequestResult) param;
                Intrinsics.checkNotNullParameter(it, "$this$request");
                Intrinsics.checkNotNullParameter(result, "it");
                DeviceLinkEvent event = owner;
                // Only the withdrawal request for the current revision, while the ApprovedState is
                // withdrawing, is handled here; success ends the session as WITHDRAWN and failures
                // go to onWithdrawFailed.
                if (((GrantReceiptRequest) event).generation == it.revision
                        && it.state instanceof ApprovedState
                        && ((ApprovedState) it.state).withdrawing) {
                    ApprovedState ap = (ApprovedState) it.state;
                    if (result instanceof ErrorResult2) {
                        return SessionStateMachine.enterState(it, DeviceLinkReason.WITHDRAWN, null, null, 6);
                    }
                    if (result instanceof FailureResult) {
                        return it.onWithdrawFailed(ap, ((FailureResult) result).error);
                    }
                    throw new IllegalEnumException();
                }
                return EmptyList.INSTANCE;
            }

            case 4: {
                SessionStateMachine it = (SessionStateMachine) receiver;
                RequestResult result = (RequestResult) param;
                Intrinsics.checkNotNullParameter(it, "$this$request");
                Intrinsics.checkNotNullParameter(result, "it");
                DeviceLinkEvent event = owner;
                // The review fetch is handled only while a pendingCode says why it was requested;
                // clearing it first means a second result for the same revision finds null and is
                // ignored.
                if (((SelectorRequest) event).generation == it.revision &&
                        it.pendingCode != null) {
                    CodeSubmission pendingCode = it.pendingCode;
                    it.pendingCode = null;
                    if (result instanceof ErrorResult2) {
                        DeviceLinkReview review = (DeviceLinkReview) ((ErrorResult2) result).value;
                        DeviceLinkReview prevDevice = it.pendingRequest;
                        // sameDevice is true when there was no earlier review, or when all these
                        // identity fields match it; times, request IP, count, verified and steps
                        // are not compared.
                        boolean sameDevice = prevDevice == null
                                || (review.sessionId.equals(prevDevice.sessionId) &&
                                    review.location.equals(prevDevice.location) &&
                                    review.browser.equals(prevDevice.browser) &&
                                    Intrinsics.areEqual(review.deviceName, prevDevice.deviceName) &&
                                    Intrinsics.areEqual(review.displayCode, prevDevice.displayCode) &&
                                    review.scopes.equals(prevDevice.scopes) &&
                                    review.clientName.equals(prevDevice.clientName) &&
                                    Intrinsics.areEqual(review.clientHost, prevDevice.clientHost));
                        it.pendingRequest = review;
                        // Both deadlines are recomputed from the new review (expiresAt with 60000
                        // ms, requestedAt with 300000 ms) before the pending code picks the next
                        // state.
                        it.deadlineMillis = it.computeDeadline(review.expiresAt, 60000L);
                        it.startMillis = it.computeDeadline(review.requestedAt, 300000L);
                        // Each pending code leads to a ReviewState differently: HexEncoder shows
                        // the review plainly, TlsDnsConnection drops any draft decision and
                        // reports CHANGED, and ResendAction reports whether the device identity
                        // held.
                        if (pendingCode.equals(HexEncoder.instance)) {
                            it.state = new ReviewState(review, null, null, null, null, 30);
                        } else if (pendingCode.equals(TlsDnsConnection.instance)) {
                            it.pendingPoll = null;
                            it.state = new ReviewState(review, null, LinkOutcome.CHANGED, null, null, 26);
                        } else if (pendingCode.equals(ResendAction.instance)) {
                            LinkOutcome notice = sameDevice
                                    ? LinkOutcome.IDENTITY_CONFIRMED
                                    : LinkOutcome.CHANGED;
                            it.state = new ReviewState(review, null, notice, null, null, 26);
                        } else if (pendingCode.equals(PreferencesCallback.instance)) {
                            DecisionDraft decide = it.pendingPoll;
                            // For PreferencesCallback the stored draft decision is resumed only if
                            // the device is unchanged; a changed device discards the draft and
                            // reports CHANGED.
                            if (decide == null) {
                                it.state = new ReviewState(review, null, null, null, null, 30);
                            } else if (!sameDevice) {
                                it.pendingPoll = null;
                                it.state = new ReviewState(review, null, LinkOutcome.CHANGED, null, null, 26);
                            } else {
                                DecisionAction decision = (DecisionAction) decide.decision;
                                // Approval goes to the loading state only for a verified review,
                                // when no proof token is held or when the clock is within 3000 ms
                                // of retryAt; for example retryAt = 200,000 passes from now =
                                // 197,000.
                                if (decision == DecisionAction.APPROVE
                                        && review.verified
                                        && (it.lastToken == null || ((Number) it.clock.invoke()).longValue() >= it.retryAt - 3000L)) {
                                    // expired must be read before lastToken is cleared, since it
                                    // records whether a proof token was held and turns into
                                    // PROOF_EXPIRED.
                                    boolean expired = it.lastToken != null;
                                    it.pendingPoll = null;
                                    it.lastToken = null;
                                    it.state = SessionStateMachine.newLoadingState(
                                            review, expired ? ReauthError.PROOF_EXPIRED : null);
                                } else {
                                    // Otherwise the draft decision stays on the review state and
                                    // the decision request is built and returned as the single
                                    // effect.
                                    it.state = new ReviewState(review, decision, null, null, null, 28);
                                    return CollectionsKt.listOf(it.buildRequest(decide, review));
                                }
                            }
                        } else if (pendingCode instanceof ReferenceHolder) {
                            // A ReferenceHolder continues reauth only if the device is unchanged;
                            // the reauth methods come from the review's step names, and the
                            // returned TimedPayload carries the revision, request IP and chosen
                            // method, the event type that the kind 0 branch reads.
                            if (!sameDevice) {
                                it.lastCredential = null;
                                it.state = new ReviewState(review, null, LinkOutcome.CHANGED, null, null, 26);
                            } else {
                                it.state = new ReauthState(review,
                                        HelperDispatcher.findByNames(review.steps),
                                        new StartingState(((ReferenceHolder) pendingCode).authMethod),
                                        null, 24);
                                return CollectionsKt.listOf(new TimedPayload(it.revision,
                                        review.requestIp, ((ReferenceHolder) pendingCode).authMethod));
                            }
                        } else {
                            throw new IllegalEnumException();
                        }
                    } else if (result instanceof FailureResult) {
                        DeviceLinkError err = ((FailureResult) result).error;
                        DeviceLinkReview review = it.pendingRequest;
                        // The HexEncoder fetch, or any fetch with no earlier review to fall back
                        // on, sends every failure to mapErrorToState.
                        if (!pendingCode.equals(HexEncoder.instance) && review != null) {
                            DeviceLinkFailure failure = err.failure;
                            // Rate limiting drops the draft decision, starts the cooldown
                            // (retry-after or 60 s) and keeps showing the last review with
                            // RATE_LIMITED.
                            if (failure == DeviceLinkFailure.RATE_LIMITED) {
                                it.pendingPoll = null;
                                long now = ((Number) it.clock.invoke()).longValue();
                                Integer ra = err.retryAfterSeconds;
                                it.cooldownUntil = now + ((long) (ra != null ? ra : 60)) * 1000L;
                                it.state = new ReviewState(review, null, LinkOutcome.RATE_LIMITED, null, err.retryAfterSeconds, 10);
                                return EmptyList.INSTANCE;
                            }
                            // Only OFFLINE, TEMPORARILY_UNAVAILABLE and UNKNOWN keep the last
                            // review on screen; every other failure is passed to mapErrorToState.
                            if (failure != DeviceLinkFailure.OFFLINE
                                    && failure != DeviceLinkFailure.TEMPORARILY_UNAVAILABLE
                                    && failure != DeviceLinkFailure.UNKNOWN) {
                                return it.mapErrorToState(err);
                            }
                            it.pendingPoll = null;
                            // A failed ResendAction fetch still reports IDENTITY_CONFIRMED on the
                            // last review, while other codes report NETWORK.
                            if (pendingCode.equals(ResendAction.instance)) {
                                it.state = new ReviewState(review, null, LinkOutcome.IDENTITY_CONFIRMED, null, null, 26);
                            } else {
                                it.state = new ReviewState(review, null, LinkOutcome.NETWORK, null, null, 26);
                            }
                            return EmptyList.INSTANCE;
                        } else {
                            return it.mapErrorToState(err);
                        }
                    } else {
                        throw new IllegalEnumException();
                    }
                }
                return EmptyList.INSTANCE;
            }

            default: {
                SessionStateMachine it = (SessionStateMachine) receiver;
                RequestResult result = (RequestResult) param;
                Intrinsics.checkNotNullParameter(it, "$this$request");
                Intrinsics.checkNotNullParameter(result, "it");
                DeviceLinkEvent event = owner;
                // The decision result is compared using the LinkRequest's expiresAt against the
                // revision, and applies only while a ReviewState is shown.
                if (((LinkRequest) event).expiresAt == it.revision &&
                        (it.state instanceof ReviewState)) {
                    ReviewState s4 = (ReviewState) it.state;
                    DecisionDraft poll = it.pendingPoll;
                    // Both a stored draft and a decision on the review state are required; the
                    // action checked below comes from the draft, not from the state.
                    if (poll != null && s4.decision != null) {
                        DecisionAction decide = (DecisionAction) poll.decision;
                        if (result instanceof ErrorResult2) {
                            DeviceLinkDecision decision = (DeviceLinkDecision) ((ErrorResult2) result).value;
                            // The reply must echo "approved" or "denied" to match the action sent;
                            // a mismatch ends the session with UPDATE_REQUIRED before any other
                            // check.
                            String expected = decide == DecisionAction.APPROVE ? "approved" : "denied";
                            if (!decision.sessionId.equals(expected)) {
                                return SessionStateMachine.enterState(it, DeviceLinkReason.UPDATE_REQUIRED, null, null, 6);
                            }
                            if (decide == DecisionAction.DENY) {
                                return SessionStateMachine.enterState(it, DeviceLinkReason.DENIED, null, null, 6);
                            }
                            // After an approval the reply's decisionId picks the path: completed,
                            // approved and delivered move to ApprovedState, expired ends as
                            // EXPIRED, and anything else ends as CANCELLED.
                            switch (decision.decisionId) {
                                case "completed":
                                case "approved":
                                case "delivered": {
                                    // startMillis is derived from decidedAt (300000 ms passed in)
                                    // and becomes the base for the 15000 ms and 600000 ms limits
                                    // in the status-polling branch.
                                    long startMillis = it.computeDeadline(decision.decidedAt, 300000L);
                                    // All review-phase data is cleared so later results from the
                                    // review or reauth steps cannot act on it; only the device id
                                    // from the decision is kept.
                                    it.pendingPoll = null;
                                    it.lastToken = null;
                                    it.sessionId = null;
                                    it.lastCredential = null;
                                    it.selector = null;
                                    it.pendingRequest = null;
                                    it.pendingSession = decision.deviceId;
                                    it.startMillis = startMillis;
                                    DeviceLinkReview approved = s4.review;
                                    // Same review, with the request IP cleared.
                                    it.state = new ApprovedState(new DeviceLinkReview(
                                            approved.sessionId, approved.location, approved.browser,
                                            approved.deviceName, approved.displayCode, approved.scopes,
                                            approved.clientName, approved.clientHost, approved.requestedAt,
                                            "", approved.expiresAt, approved.count, approved.verified,
                                            approved.steps),
                                            PairingStep.AWAITING_DEVICE, false, null);
                                    // When not polling, the follow-up is deferred and nothing is
                                    // emitted; otherwise "approved" records approvedAt and emits a
                                    // 5000 ms TimedRange for this revision, while "completed" and
                                    // "delivered" go through maybeResend.
                                    if (!it.polling) {
                                        it.deferred = true;
                                        return EmptyList.INSTANCE;
                                    }
                                    if (decision.decisionId.equals("approved")) {
                                        it.approvedAt = ((Number) it.clock.invoke()).longValue();
                                        return CollectionsKt.listOf(new TimedRange(it.revision, 5000L));
                                    }
                                    return it.maybeResend();
                                }
                                case "expired":
                                    return SessionStateMachine.enterState(it, DeviceLinkReason.EXPIRED, null, null, 6);
                                default:
                                    return SessionStateMachine.enterState(it, DeviceLinkReason.CANCELLED, null, null, 6);
                            }
                        } else if (result instanceof FailureResult) {
                            DeviceLinkError err = ((FailureResult) result).error;
                            DeviceLinkReview review = s4.review;
                            switch (err.failure.ordinal()) {
                                case 1:
                                    // For this failure a denial ends with INVALID_CODE, while an
                                    // approval returns to the loading state with PROOF_EXPIRED if
                                    // a proof token had been held; expired is read before the
                                    // token is cleared.
                                    if (decide != DecisionAction.APPROVE) {
                                        return SessionStateMachine.enterState(it, DeviceLinkReason.INVALID_CODE, null, null, 6);
                                    }
                                    boolean expired = it.lastToken != null;
                                    it.pendingPoll = null;
                                    it.lastToken = null;
                                    it.state = SessionStateMachine.newLoadingState(review,
                                            expired ? ReauthError.PROOF_EXPIRED : null);
                                    return EmptyList.INSTANCE;
                                case 5: {
                                    // The retried flag on the draft allows one fresh fetch with
                                    // PreferencesCallback, which keeps the draft for the kind 4
                                    // branch; a second such failure ends with INVALID_CODE.
                                    if (poll.retried) {
                                        return SessionStateMachine.enterState(it, DeviceLinkReason.INVALID_CODE, null, null, 6);
                                    } else {
                                        poll.retried = true;
                                        return it.requestWithCode(PreferencesCallback.instance);
                                    }
                                }
                                case 7:
                                    // The draft is dropped before refetching with
                                    // TlsDnsConnection, matching that code's handling in the kind
                                    // 4 branch, which reports CHANGED.
                                    it.pendingPoll = null;
                                    return it.requestWithCode(TlsDnsConnection.instance);
                                case 10: {
                                    it.pendingPoll = null;
                                    long now = ((Number) it.clock.invoke()).longValue();
                                    Integer ra = err.retryAfterSeconds;
                                    // Cooldown is retry-after or 60 s from now in milliseconds, as
                                    // in the other branches, and the review is shown again with
                                    // RATE_LIMITED.
                                    it.cooldownUntil = now + ((long) (ra != null ? ra : 60)) * 1000L;
                                    it.state = new ReviewState(review, null,
                                            LinkOutcome.RATE_LIMITED, null,
                                            err.retryAfterSeconds, 10);
                                    return EmptyList.INSTANCE;
                                }
                                case 11:
                                case 13:
                                case 15:
                                    // Unlike the other failures, these keep pendingPoll and pass
                                    // the attempted action into the state with UNKNOWN_OUTCOME,
                                    // because it is not known whether the decision took effect.
                                    it.state = new ReviewState(review, null,
                                            LinkOutcome.UNKNOWN_OUTCOME, decide, null, 18);
                                    return EmptyList.INSTANCE;
                                default:
                                    return it.mapErrorToState(err);
                            }
                        } else {
                            throw new IllegalEnumException();
                        }
                    }
                }
                return EmptyList.INSTANCE;
            }
        }
    }
}
