/*
 * Packs several unrelated two-argument functions into one Function2, where kind picks the branch
 * and payload supplies the object that branch casts and uses. Branches turn an auth refresh
 * response into an AuthSession, replace a stored session, post delayed work on a handler, find the
 * next delimiter in text, check a coroutine context during flow emission, and accept a refreshed
 * session into a shared reference. Each branch casts payload without checking, so its type must
 * match kind or a ClassCastException follows. Every throwable leaves invoke unwrapped through
 * sneakyThrow.
 */
package app.access;

import app.android.control.AuthSession;
import app.android.control.EntitlementSupport;
import app.android.control.TenantContext;
import app.api.AuthApi;
import app.api.GatewayApi;
import app.billing.PersistentConnectionLock;
import app.welralio.android.WelraLioMainActivity;
import app.log.MessagingHelpers;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.internal.SafeCollector;
import kotlinx.coroutines.internal.ScopeCoroutine;

import org.json.JSONObject;
import kotlin.jvm.internal.Ref;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class MultiArgTask implements Function2 {
    /**
     * Selects the branch of invoke; any value other than 0 through 5 runs the default branch.
     */
    public final int kind;
    /**
     * Branch-specific object: a GatewayApi, SessionHolder, PersistentConnectionLock, List of
     * delimiter strings, char array, SafeCollector, or a Ref.ObjectRef holding an AuthSession.
     */
    public final Object payload;

    /**
     * Binds kind 6, so invoke runs the default branch with sessionRef as the shared live-session
     * holder.
     */
    public MultiArgTask(Ref.ObjectRef sessionRef, WelraLioMainActivity activity) {
        this.kind = 6;
        this.payload = sessionRef;
    }

    public MultiArgTask(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        try {
            switch (this.kind) {
                // Arguments are the current token and a continuation string; the response must
                // carry a non-blank token, tenant id and user id, or an IllegalStateException
                // stops the build.
                case 0: {
                    String token = (String) obj;
                    String str2 = (String) obj2;
                    Intrinsics.checkNotNullParameter(token, "token");
                    Intrinsics.checkNotNullParameter(str2, "continuation");
                    JSONObject response = AuthApi.refreshSession(((GatewayApi) this.payload).accountApi, token,
                            str2, 2);
                    Intrinsics.checkNotNullParameter(response, "response");
                    // getString throws JSONException when the key is missing; a present but blank
                    // token becomes the IllegalStateException below.
                    String string = response.getString("token");
                    if (!EntitlementSupport.isNonBlank(string)) {
                        string = null;
                    }
                    if (string == null) {
                        throw new IllegalStateException("Auth response token is empty");
                    }
                    JSONObject tenant = response.getJSONObject("tenant");
                    JSONObject user = response.getJSONObject("user");
                    // optString returns an empty string for a missing key, so an absent refresh
                    // token ends up null.
                    String refreshToken = response.optString("refresh_token");
                    if (!EntitlementSupport.isNonBlank(refreshToken)) {
                        refreshToken = null;
                    }
                    // Expiry is read from the "exp" claim of the token's payload segment.
                    Object jwtExpiryEpochMs;
                    try {
                        // Takes the second dot-separated part, the JWT payload; a token with no
                        // dot yields null and therefore no expiry.
                        String str3 = (String) CollectionsKt.getOrNull(StringsKt.split(string, new char[]{'.'}, false, 0), 1);
                        if (str3 != null) {
                            // Restores the base64 padding that JWT strips: a 10-character segment
                            // gets (4 - 10 % 4) % 4 = 2 '=' characters, a 12-character one gets (4
                            // - 0) % 4 = 0.
                            String padded = str3.concat(StringsKt.repeat("=", (4 - str3.length() % 4) % 4));
                            byte[] bytes = Base64.getUrlDecoder().decode(padded);
                            Intrinsics.checkNotNullExpressionValue(bytes, "decode(...)");
                            Charset charset = Charsets.UTF_8;
                            String payloadJson = new String(bytes, charset);
                            // A missing, zero or negative exp means no expiry; a positive value is
                            // seconds and is scaled to milliseconds, so exp 90 becomes 90000.
                            long optLong = new JSONObject(payloadJson).optLong("exp", 0L);
                            Long expSeconds = optLong;
                            if (optLong <= 0L) {
                                expSeconds = null;
                            }
                            if (expSeconds != null) {
                                jwtExpiryEpochMs = expSeconds * 1000L;
                            } else {
                                jwtExpiryEpochMs = null;
                            }
                        } else {
                            jwtExpiryEpochMs = null;
                        }
                    } catch (Throwable th) {
                        // Any decode or JSON failure is held as a failure result instead of
                        // thrown, so a malformed token only loses its expiry and the session is
                        // still built.
                        jwtExpiryEpochMs = MessagingHelpers.toFailure(th);
                    }
                    Long expiresAt = (Long) (jwtExpiryEpochMs instanceof Result.Failure ? null : jwtExpiryEpochMs);
                    String string2 = tenant.getString("id");
                    if (!EntitlementSupport.isNonBlank(string2)) {
                        string2 = null;
                    }
                    if (string2 == null) {
                        throw new IllegalStateException("Auth response tenant identity is empty");
                    }
                    // Type is trimmed; empty text or the literal word null, in any case, falls
                    // back to personal.
                    String optString = tenant.optString("type");
                    String typeText;
                    String tenantType;
                    if (optString == null || (typeText = optString.toString()) == null
                            || (tenantType = StringsKt.trim(typeText).toString()) == null
                            || tenantType.length() <= 0 || tenantType.equalsIgnoreCase("null")) {
                        tenantType = null;
                    }
                    String type = tenantType == null ? "personal" : tenantType;
                    String string3 = user.getString("id");
                    if (!EntitlementSupport.isNonBlank(string3)) {
                        string3 = null;
                    }
                    if (string3 == null) {
                        throw new IllegalStateException("Auth response user identity is empty");
                    }
                    // Role is cleaned the same way as type and defaults to member.
                    String role = null;
                    String optString2 = user.optString("role");
                    if (optString2 != null) {
                        String roleText = optString2.toString();
                        if (roleText != null) {
                            String trimmedRole = StringsKt.trim(roleText).toString();
                            if (trimmedRole != null && trimmedRole.length() > 0
                                    && !trimmedRole.equalsIgnoreCase("null")) {
                                role = trimmedRole;
                            }
                        }
                    }
                    if (role == null) {
                        role = "member";
                    }
                    TenantContext tenantContext = new TenantContext(112, string2, type, string3, role, null, null);
                    return new AuthSession(string, refreshToken, expiresAt, tenantContext);
                }
                case 1: {
                    // Arguments are the persisted session and its refreshed replacement.
                    AuthSession session = (AuthSession) obj;
                    AuthSession refreshed = (AuthSession) obj2;
                    Intrinsics.checkNotNullParameter(session, "persisted");
                    Intrinsics.checkNotNullParameter(refreshed, "refreshed");
                    SessionHolder holder = (SessionHolder) this.payload;
                    // Delegates the conditional write of the auth_session entry to the store, with
                    // a SettingsContinuation built from the holder and persisted session and a
                    // SessionJsonMapper of kind 0 that writes the refreshed tokens; replaceIf's
                    // result is returned as is.
                    return holder.client.replaceIf("auth_session", new SettingsContinuation(0,
                            holder, session), new SessionJsonMapper(refreshed, 0));
                }
                case 2: {
                    Runnable task = (Runnable) obj;
                    // The Long argument is the delay in milliseconds handed to Handler.postDelayed
                    // on the lock's handler.
                    long localLong = (Long) obj2;
                    Intrinsics.checkNotNullParameter(task, "task");
                    ((PersistentConnectionLock) this.payload).handler.postDelayed(task, localLong);
                    return Unit.INSTANCE;
                }
                case 3: {
                    // Finds the first occurrence at or after the start index of any delimiter
                    // string in the payload list, returning (index, delimiter length) or null;
                    // regionMatches is called with ignoreCase false, so matching is
                    // case-sensitive.
                    CharSequence localCharSequence = (CharSequence) obj;
                    int localInt = (Integer) obj2;
                    Intrinsics.checkNotNullParameter(localCharSequence, "$this$DelimitedRangesSequence");
                    List localList = (List) this.payload;
                    Pair match;
                    search:
                    {
                        // With exactly one delimiter a plain indexOf is enough.
                        if (localList.size() == 1) {
                            String str4 = (String) CollectionsKt.single(localList);
                            int i8 = StringsKt.indexOf(localCharSequence, str4, localInt, false);
                            if (i8 >= 0) {
                                match = new Pair(i8, str4);
                            } else {
                                match = null;
                            }
                        } else {
                            Object companion = IntRange.Companion;
                            int j = 0;
                            // A negative start index is clamped to 0.
                            if (localInt >= 0) {
                                j = localInt;
                            }
                            // The range runs to the length inclusive, so the last step tests the
                            // position just past the text, where only an empty delimiter can
                            // match.
                            IntProgression range = new IntRange(j, localCharSequence.length());
                            // The String loop and the generic CharSequence loop below perform the
                            // same scan; only the regionMatches overload differs.
                            boolean isString = localCharSequence instanceof String;
                            int k = range.getLast();
                            if (isString) {
                                if (j <= k) {
                                    while (true) {
                                        Iterator iterator = localList.iterator();
                                        Object candidate;
                                        String delimiter;
                                        // At each position the first delimiter in list order that
                                        // matches wins, not the longest: with ["a", "ab"] and text
                                        // "xab" from 0, position 1 returns (1, 1).
                                        do {
                                            if (!iterator.hasNext()) {
                                                candidate = null;
                                                break;
                                            }
                                            candidate = iterator.next();
                                            delimiter = (String) candidate;
                                        } while (!StringsKt.regionMatches(delimiter, 0,
                                                (String) localCharSequence, j, delimiter.length(), false));
                                        String found = (String) candidate;
                                        if (found != null) {
                                            match = new Pair(j, found);
                                            break search;
                                        }
                                        if (j == k) {
                                            break;
                                        }
                                        j++;
                                    }
                                    match = null;
                                } else {
                                    match = null;
                                }
                            } else if (j <= k) {
                                while (true) {
                                    Iterator iterator = localList.iterator();
                                    Object candidate;
                                    String delimiter;
                                    do {
                                        if (!iterator.hasNext()) {
                                            candidate = null;
                                            break;
                                        }
                                        candidate = iterator.next();
                                        delimiter = (String) candidate;
                                    } while (!StringsKt.regionMatches(delimiter, 0, localCharSequence, j,
                                            delimiter.length(), false));
                                    String found = (String) candidate;
                                    if (found != null) {
                                        match = new Pair(j, found);
                                        break search;
                                    }
                                    if (j == k) {
                                        break;
                                    }
                                    j++;
                                }
                                match = null;
                            } else {
                                match = null;
                            }
                        }
                    }
                    if (match != null) {
                        // Converts the (index, delimiter) match into (index, length) for the
                        // caller.
                        Integer length = ((String) match.getSecond()).length();
                        Object first = match.getFirst();
                        return new Pair(first, length);
                    }
                    return null;
                }
                case 4: {
                    // Same kind of search for single characters from the char-array payload, so
                    // every match has length 1.
                    CharSequence str9 = (CharSequence) obj;
                    int k = (Integer) obj2;
                    Intrinsics.checkNotNullParameter(str9, "$this$DelimitedRangesSequence");
                    char[] delimiters = (char[]) this.payload;
                    Intrinsics.checkNotNullParameter(str9, "<this>");
                    search:
                    {
                        // One delimiter on a String uses String.indexOf, which returns -1 when
                        // absent and so gives null below.
                        if ((delimiters.length == 1) && (str9 instanceof String)) {
                            int size7 = delimiters.length;
                            if (size7 == 0) {
                                throw new NoSuchElementException("Array is empty.");
                            }
                            if (size7 != 1) {
                                throw new IllegalArgumentException("Array has more than one element.");
                            }
                            char delimiter = delimiters[0];
                            k = ((String) str9).indexOf(delimiter, k);
                        } else {
                            // Otherwise the start is clamped to 0 and each character is compared
                            // with every delimiter through MessagingHelpers.charEquals; reaching
                            // the end without a hit sets -1. With delimiters {',', ';'} and text
                            // "a;b,c" from 0, the result is (1, 1).
                            if (k < 0) {
                                k = 0;
                            }
                            int lastIndex = StringsKt.getLastIndex(str9);
                            if (k <= lastIndex) {
                                while (true) {
                                    char charAt = str9.charAt(k);
                                    for (char delimiter : delimiters) {
                                        if (MessagingHelpers.charEquals(delimiter, charAt, false)) {
                                            break search;
                                        }
                                    }
                                    if (k == lastIndex) {
                                        break;
                                    }
                                    k++;
                                }
                            }
                            k = -1;
                        }
                    }
                    if (k >= 0) {
                        Integer index = k;
                        Integer length = 1;
                        return new Pair(index, length);
                    }
                    return null;
                }
                case 5: {
                    // Fold step over the emission's context elements: k is the running count of
                    // elements that agree with the collector's context, where each element is
                    // looked up by its key.
                    int k = (Integer) obj;
                    CoroutineContext.Element context = (CoroutineContext.Element) obj2;
                    CoroutineContext.Key key = context.getKey();
                    CoroutineContext.Element collectElement = ((SafeCollector) this.payload).collectContext.get(key);
                    // For the Job key the emitting job is walked up through ScopeCoroutine
                    // parents; the first job that is the collector's job or is not a
                    // ScopeCoroutine must be the collector's job, or emission from another
                    // coroutine is rejected.
                    if (key == Job.Key) {
                        Job collectJob = (Job) collectElement;
                        Job emissionJob = (Job) context;
                        Object emissionParent = null;
                        while (emissionJob != null) {
                            if (emissionJob == collectJob || !(emissionJob instanceof ScopeCoroutine)) {
                                emissionParent = emissionJob;
                                break;
                            }
                            emissionJob = emissionJob.getParent();
                        }
                        if (emissionParent != collectJob) {
                            throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " + emissionParent + ", expected child of " + collectJob + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'").toString());
                        }
                        // When the collector has no job, a passing check adds nothing to the
                        // count.
                        if (collectJob != null) {
                            k++;
                        }
                    } else if (context != collectElement) {
                        // Any other element that differs from the collector's sets the accumulator
                        // to Integer.MIN_VALUE; later increments start from there.
                        k = Integer.MIN_VALUE;
                    } else {
                        k++;
                    }
                    return k;
                }
                default: {
                    // Shared-reference update: the payload's ref holds the live session, previous
                    // is the session the refresh started from.
                    AuthSession session = (AuthSession) obj;
                    AuthSession refreshed = (AuthSession) obj2;
                    Object result = refreshed;
                    AtomicLong next = WelraLioMainActivity.nextRequestId;
                    Intrinsics.checkNotNullParameter(session, "previous");
                    Intrinsics.checkNotNullParameter(result, "refreshed");
                    Ref.ObjectRef objectRef = (Ref.ObjectRef) this.payload;
                    // If the live session still has the token the refresh began with, the
                    // refreshed session replaces it, but only when requireSameIdentity does not
                    // throw.
                    if (((AuthSession) objectRef.element).accessToken.equals(session.accessToken)) {
                        Object outcome;
                        try {
                            EntitlementSupport.requireSameIdentity((AuthSession) objectRef.element, refreshed);
                            outcome = result;
                        } catch (Throwable th) {
                            outcome = MessagingHelpers.toFailure(th);
                        }
                        if (!(outcome instanceof Result.Failure)) {
                            objectRef.element = result;
                            return true;
                        }
                    }
                    // If the live session already carries the refreshed token, the call also
                    // succeeds without changing the reference, again only for the same identity.
                    if (((AuthSession) objectRef.element).accessToken.equals(refreshed.accessToken)) {
                        try {
                            EntitlementSupport.requireSameIdentity((AuthSession) objectRef.element, refreshed);
                        } catch (Throwable th) {
                            result = MessagingHelpers.toFailure(th);
                        }
                        if (!(result instanceof Result.Failure)) {
                            return true;
                        }
                    }
                    // False when neither token matches or the identity check throws.
                    return false;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows every throwable as it is, checked ones included, since Function2.invoke
            // declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
