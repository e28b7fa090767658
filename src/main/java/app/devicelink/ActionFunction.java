/*
 * Implements a Kotlin one-argument function whose behaviour is picked by kind, with expected as
 * the captured value each branch works on. Kinds 0 to 2 take a SessionStateMachine and return the
 * machine's follow-up output, or an empty list when nothing is to be done. The other kinds take a
 * JSONObject and return a Boolean match test. Kinds 0 and 2 start loading a link through
 * selectAndContinue, and kind 1 submits a reauthentication value. Kinds 3, 5 and any other number
 * compare fields of the JSON with expected.
 */
package app.devicelink;

import app.welralio.ui.TokenValidator;
import app.util.CommonUtils;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;
import kotlin.collections.EmptyList;

/**
 * Single-argument callback chosen by kind.
 */
public final class ActionFunction implements Function1 {
    /**
     * Selects the switch branch in invoke; 4 and any value without its own case take the default
     * branch.
     */
    public final int kind;
    public final String expected;

    public ActionFunction(int i, String str) {
        this.kind = i;
        this.expected = str;
    }

    @Override
    public final Object invoke(Object p0) {
        // Result of the state-machine branches when a guard fails, so callers get an empty list
        // rather than null.
        Object obj5 = EmptyList.INSTANCE;
        boolean z = false;
        String str = this.expected;
        switch (this.kind) {
            case 0: {
                SessionStateMachine machine = (SessionStateMachine) p0;
                return machine.selectAndContinue(new LinkHandle(str), LoadOrigin.SCANNER);
            }
            case 1: {
                SessionStateMachine machine2 = (SessionStateMachine) p0;
                String value = str;
                State authState = machine2.state;
                ReauthState reauthState = authState instanceof ReauthState ? (ReauthState) authState : null;
                if (reauthState != null) {
                    AuthState stage = reauthState.stage;
                    ProbeSession probeSession2 = stage instanceof ProbeSession ? (ProbeSession) stage : null;
                    if (probeSession2 != null) {
                        String str2 = machine2.sessionId;
                        // Submission goes ahead only when no probe is already in flight, the
                        // entered value is non-empty and a session id exists; otherwise the state
                        // is left untouched.
                        if (!probeSession2.submitting && value.length() != 0 && str2 != null) {
                            long longValue = ((Number) machine2.clock.invoke()).longValue();
                            long j = machine2.cooldownUntil;
                            // While the clock reads below cooldownUntil the attempt is refused:
                            // the stage gets RATE_LIMITED and the remaining time from
                            // secondsUntil, and no record is emitted.
                            if (longValue < j) {
                                machine2.state = ReauthState.copy$default(reauthState, null, null, ReauthError.RATE_LIMITED, machine2.secondsUntil(j), 7);
                            } else {
                                // Marks the probe as submitting before returning the attempt, so a
                                // second call before the outcome is known fails the submitting
                                // guard above.
                                machine2.state = ReauthState.copy$default(reauthState, null, new ProbeSession(true), null, null, 3);
                                obj5 = CommonUtils.listOf(new AttemptRecord(machine2.revision, str2, value, null));
                            }
                        }
                    }
                }
                return obj5;
            }
            case 2: {
                SessionStateMachine machine3 = (SessionStateMachine) p0;
                State authState2 = machine3.state;
                if (authState2 instanceof ManualEntryState) {
                    ManualEntryState manualEntryState = (ManualEntryState) authState2;
                    // A null from normalizeCode means the text isn't usable as a code; the
                    // manual-entry state is rebuilt with its first flag set and fromScanner kept,
                    // and an empty list is returned.
                    String code = CommonUtils.normalizeCode(str);
                    if (code == null) {
                        machine3.state = new ManualEntryState(true, manualEntryState.fromScanner);
                    } else {
                        obj5 = machine3.selectAndContinue(new LinkCode(code), LoadOrigin.MANUAL);
                    }
                }
                return obj5;
            }
            case 3: {
                JSONObject jSONObject = (JSONObject) p0;
                Object obj = null;
                if (jSONObject != null) {
                    obj = jSONObject.optString("environment");
                }
                // A null object leaves obj null, so this check fails and false is returned; true
                // needs environment "prod" and a vpn_session_id equal to expected.
                if (Intrinsics.areEqual(obj, "prod")) {
                    if (Intrinsics.areEqual(jSONObject.optString("vpn_session_id"), str)) {
                        z = true;
                    }
                }
                return Boolean.valueOf(z);
            }
            case 5: {
                JSONObject jSONObject2 = (JSONObject) p0;
                if (jSONObject2 != null) {
                    String optString = jSONObject2.optString("grant");
                    if (Intrinsics.areEqual(TokenValidator.validateToken(optString), str)) {
                        z = true;
                    }
                } else {
                    // A missing object counts as a match; otherwise the grant string, passed
                    // through validateToken, must equal expected.
                    z = true;
                }
                return Boolean.valueOf(z);
            }
            default: {
                JSONObject jSONObject3 = (JSONObject) p0;
                // True when there is nothing to compare (expected or the object is null) or when
                // handoff_id equals expected.
                return Boolean.valueOf(str == null || jSONObject3 == null || Intrinsics.areEqual(jSONObject3.optString("handoff_id"), str));
            }
        }
    }
}
