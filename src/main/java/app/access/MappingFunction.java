/*
 * Bundles thirty small one-argument mappers into one Function1, with mapperId picking the branch
 * in invoke. The branches cover plan candidates, steps of the device-link SessionStateMachine,
 * label translation, query-string and hex formatting, JSON flag setting, logging, posting to a
 * Handler and a few pass-throughs. Each branch casts its argument to the type it expects, so a
 * mapper must be fed only that type. Anything thrown inside, checked or not, leaves invoke
 * unwrapped.
 */
package app.access;

import android.os.Handler;
import android.util.Log;

import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;
import app.devicelink.DecisionAction;
import app.devicelink.DecisionDraft;
import app.devicelink.DeviceLinkAccess;
import app.devicelink.DeviceLinkReview;
import app.devicelink.ReauthError;
import app.devicelink.ReviewState;
import app.devicelink.ScanState;
import app.devicelink.SessionStateMachine;
import app.devicelink.State;
import app.welralio.ui.LocalizedStrings;
import app.soldafen.SharedPools;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.text.StringsKt;
import app.util.CommonUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import kotlin.Pair;
import kotlin.Unit;

public final class MappingFunction implements Function1 {
    /**
     * Fixed at construction; 0 to 28 select a case and any other value takes the null test in
     * default.
     */
    public final int mapperId;

    public MappingFunction(int i2) {
        this.mapperId = i2;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.mapperId) {
                case 0:
                    PlanCandidate member = (PlanCandidate) obj;
                    Intrinsics.checkNotNullParameter(member, "it");
                    // True when the candidate's monthly field is null.
                    return Boolean.valueOf(member.monthly == null);
                case 1:
                    PlanCandidate member2 = (PlanCandidate) obj;
                    Intrinsics.checkNotNullParameter(member2, "it");
                    Object valueOf = member2.monthly;
                    // Yields monthly, or 0.0 when it is null, so the result is never null.
                    return valueOf == null ? Double.valueOf(0.0d) : valueOf;
                case 2:
                    PlanCandidate member3 = (PlanCandidate) obj;
                    Intrinsics.checkNotNullParameter(member3, "it");
                    return member3.plan.planId;
                case 3:
                    SessionStateMachine stateMachine = (SessionStateMachine) obj;
                    Intrinsics.checkNotNullParameter(stateMachine, "$this$act");
                    State state = stateMachine.state;
                    // Only a ScanState is replaced, with a fresh ScanState(true); any other state
                    // stays and no requests are returned.
                    if (state instanceof ScanState) {
                        stateMachine.state = new ScanState(true);
                    }
                    return EmptyList.INSTANCE;
                case 4:
                    SessionStateMachine stateMachine2 = (SessionStateMachine) obj;
                    Intrinsics.checkNotNullParameter(stateMachine2, "$this$act");
                    State state2 = stateMachine2.state;
                    // Non-review states become null so the single guard below handles both the
                    // wrong state and a missing one.
                    if (!(state2 instanceof ReviewState)) {
                        state2 = null;
                    }
                    ReviewState reviewState = (ReviewState) state2;
                    // Gives no requests while an action is set or a retry delay is present;
                    // applyRateLimit runs only when those earlier checks pass, because || stops at
                    // the first true operand.
                    if (reviewState == null || reviewState.action != null || reviewState.retryAfterSeconds != null || stateMachine2.applyRateLimit(reviewState)) {
                        return EmptyList.INSTANCE;
                    }
                    DeviceLinkReview review = reviewState.review;
                    // Submits APPROVE when the review is unverified, or when a token exists and
                    // the clock is still more than 3000 before retryAt; with retryAt 10000, a
                    // clock of 6500 approves and 7500 does not.
                    if (!review.verified || (stateMachine2.lastToken != null && ((Number) stateMachine2.clock.invoke()).longValue() < stateMachine2.retryAt - 3000)) {
                        return stateMachine2.submitDecision(DecisionAction.APPROVE);
                    }
                    // Otherwise the token is dropped and the state goes back to loading, tagged
                    // PROOF_EXPIRED only if a token had existed.
                    boolean expired = stateMachine2.lastToken != null;
                    stateMachine2.lastToken = null;
                    stateMachine2.state = SessionStateMachine.newLoadingState(review, expired ? ReauthError.PROOF_EXPIRED : null);
                    return EmptyList.INSTANCE;
                case 5:
                    SessionStateMachine stateMachine3 = (SessionStateMachine) obj;
                    Intrinsics.checkNotNullParameter(stateMachine3, "$this$act");
                    State state3 = stateMachine3.state;
                    if (!(state3 instanceof ReviewState)) {
                        state3 = null;
                    }
                    ReviewState reviewState2 = (ReviewState) state3;
                    // Same guards as the approve branch, then submits DENY with no token or clock
                    // check.
                    return (reviewState2 == null || reviewState2.action != null || reviewState2.retryAfterSeconds != null || stateMachine3.applyRateLimit(reviewState2)) ? EmptyList.INSTANCE : stateMachine3.submitDecision(DecisionAction.DENY);
                case 6:
                    DeviceLinkAccess deviceLinkAccess = (DeviceLinkAccess) obj;
                    Intrinsics.checkNotNullParameter(deviceLinkAccess, "it");
                    // Returns the translated text for the access entry's label.
                    return LocalizedStrings.instance.translate(deviceLinkAccess.label);
                case 7:
                    SessionStateMachine stateMachine4 = (SessionStateMachine) obj;
                    Intrinsics.checkNotNullParameter(stateMachine4, "$this$act");
                    State state4 = stateMachine4.state;
                    if (!(state4 instanceof ReviewState)) {
                        state4 = null;
                    }
                    ReviewState reviewState3 = (ReviewState) state4;
                    if (reviewState3 != null) {
                        DecisionDraft request = stateMachine4.pendingPoll;
                        // Resends the pending draft only while no action is set and
                        // retryAfterSeconds is present; the state copy records the draft's
                        // decision as its action before the request is built.
                        if (request != null && reviewState3.action == null && reviewState3.retryAfterSeconds != null) {
                            stateMachine4.state = ReviewState.copy(reviewState3, (DecisionAction) request.decision, null, null, 25);
                            return CollectionsKt.listOf(stateMachine4.buildRequest(request, reviewState3.review));
                        }
                    }
                    return EmptyList.INSTANCE;
                case 8:
                    DeviceLinkAccess deviceLinkAccess2 = (DeviceLinkAccess) obj;
                    Intrinsics.checkNotNullParameter(deviceLinkAccess2, "it");
                    return LocalizedStrings.instance.translate(deviceLinkAccess2.label);
                case 9:
                    Pair localizedString = (Pair) obj;
                    Intrinsics.checkNotNullParameter(localizedString, "<destruct>");
                    // Builds one key=value pair with the value URL-encoded as UTF-8; for example
                    // the value "a b" encodes to "a+b".
                    return CommonUtils.concat3((String) localizedString.getFirst(), "=", URLEncoder.encode((String) localizedString.getSecond(), "UTF-8"));
                case 10:
                    String str = (String) obj;
                    Intrinsics.checkNotNullParameter(str, "group");
                    int length = str.length();
                    // Empty and one-character groups return early; longer ones are split into
                    // characters joined by single spaces, so "abc" becomes "a b c".
                    if (length == 0) {
                        return "";
                    }
                    if (length == 1) {
                        return String.valueOf(str.charAt(0));
                    }
                    ArrayList arrayList = new ArrayList(str.length());
                    for (int i3 = 0; i3 < str.length(); i3++) {
                        arrayList.add(Character.valueOf(str.charAt(i3)));
                    }
                    // A limit of -1 means no truncation, so the "..." marker never appears.
                    return CollectionsKt.joinToString(arrayList, " ", "", "", -1, "...", null);
                case 11:
                    // Formats one byte as two lowercase hex digits; negative bytes wrap to
                    // unsigned, so -1 gives "ff" and 10 gives "0a".
                    return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Byte) obj).byteValue())}, 1));
                case 12:
                    return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Byte) obj).byteValue())}, 1));
                case 13:
                    return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Byte) obj).byteValue())}, 1));
                case 14:
                    // Logs a fixed informational message under the WelraLioPush tag and returns
                    // Unit.
                    Log.i("WelraLioPush", "\u0423\u0432\u0435\u0434\u043e\u043c\u043b\u0435\u043d\u0438\u044f \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u044b");
                    return Unit.INSTANCE;
                case 15:
                    // Same byte formatting but pinned to Locale.ROOT; the other hex cases use the
                    // default locale.
                    return String.format(Locale.ROOT, "%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Byte) obj).byteValue())}, 1));
                case 16:
                    Runnable runnable = (Runnable) obj;
                    Intrinsics.checkNotNullParameter(runnable, "it");
                    ((Handler) SharedPools.primaryPool.getValue()).post(runnable);
                    return Unit.INSTANCE;
                case 17:
                    return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Byte) obj).byteValue())}, 1));
                case 18:
                    JSONObject jSONObject = (JSONObject) obj;
                    if (jSONObject == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    // Copies the input by serializing and reparsing it, so the flag is set on a
                    // new object and the caller's JSON stays untouched.
                    JSONObject jSONObject2 = new JSONObject(jSONObject.toString());
                    jSONObject2.put("resume_strict_mode", true);
                    Intrinsics.checkNotNullExpressionValue(jSONObject2, "put(...)");
                    return jSONObject2;
                case 19:
                    Throwable th = (Throwable) obj;
                    Intrinsics.checkNotNullParameter(th, "it");
                    // Returns the cause, which is null when the throwable has none.
                    return th.getCause();
                case 20:
                    JSONObject jSONObject3 = (JSONObject) obj;
                    if (jSONObject3 == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    // Unlike case 18, this sets the flag on the given object itself and returns
                    // that same instance.
                    JSONObject put = jSONObject3.put("confirmation_required", true);
                    Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                    return put;
                case 21:
                    return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Byte) obj).byteValue())}, 1));
                case 22:
                    return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Byte) obj).byteValue())}, 1));
                case 23:
                    String str2 = (String) obj;
                    Intrinsics.checkNotNullParameter(str2, "it");
                    // Appends the fixed suffix ":53" to the given text.
                    return str2.concat(":53");
                case 24:
                    String str3 = (String) obj;
                    Intrinsics.checkNotNullParameter(str3, "it");
                    String lowerCase = str3.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    StringBuilder sb = new StringBuilder();
                    for (int i4 = 0; i4 < lowerCase.length(); i4++) {
                        char charAt = lowerCase.charAt(i4);
                        if (Character.isLetterOrDigit(charAt) || charAt == '-') {
                            sb.append(charAt);
                        }
                    }
                    // Lowercases, keeps only letters, digits and hyphens, then cuts to at most 16
                    // characters; "My_Host.01" becomes "myhost01".
                    return StringsKt.take(sb.toString(), 16);
                case 25:
                    String reason = (String) obj;
                    Intrinsics.checkNotNullParameter(reason, "reason");
                    // Logs the reason at warning level under the WelraLioVpnService tag.
                    Log.w("WelraLioVpnService", "Telegram reachability failed: ".concat(reason));
                    return Unit.INSTANCE;
                case 26:
                    return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Byte) obj).byteValue())}, 1));
                case 27:
                    Sequence sequence = (Sequence) obj;
                    Intrinsics.checkNotNullParameter(sequence, "it");
                    // Returns a fresh iterator over the given sequence.
                    return sequence.iterator();
                case 28:
                    // Identity: returns the argument unchanged.
                    return obj;
                default:
                    // Any other mapperId reports whether the argument is null.
                    return Boolean.valueOf(obj == null);
            }
        } catch (Throwable thrown) {
            // Rethrows exactly what was thrown, so callers see the raw IllegalArgumentException
            // from cases 18 and 20 or a ClassCastException from a wrongly typed argument.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (encoding, JSON) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable escapes as is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
