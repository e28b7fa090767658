/*
 * Turns a route verification verdict into a JSON diagnostics report, or, failing that, a route
 * check context plus a stored runtime failure. buildReport maps each requirement status through
 * the static lookup tables into result, severity and reason fields. It delegates to
 * buildFallbackReport when the verdict lacks the data it needs. The fallback emits one
 * inconclusive route finding, and adds a failing runtime finding when the stored failure carries a
 * well-formed reason code; that second finding also turns the overall result to fail.
 */
package app.welralio.ui;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import heartbeat.HelperDispatcher;
import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;
import kotlin.ResultKt;

/**
 * Assembles a self-diagnostics report submission. Evidence JSON carries only
 * verdict states, evidence sources and timestamps.
 */
public abstract class DiagnosticsReportBuilder {
    public static final List transportTypes = ArraysKt.asList(new String[]{"unknown", "wifi", "mobile", "switching"});
    public static final List linkStates = ArraysKt.asList(new String[]{"unknown", "enabled", "disabled"});
    /**
     * Maps requirement statuses to finding results. A status missing from this map yields
     * inconclusive in buildReport, and only pass and not_applicable results get severity info.
     */
    public static final Object checkResultMap = MapsKt.mapOf(new Pair("passed", "pass"),
            new Pair("not_applicable", "not_applicable"), new Pair("failed", "fail"),
            new Pair("warning", "warning"));
    /**
     * Maps the verdict state to overall_result. For example, expired becomes degraded, and an
     * unknown state becomes inconclusive.
     */
    public static final Object verificationResultMap = MapsKt.mapOf(new Pair("verified", "pass"),
            new Pair("failed", "fail"), new Pair("expired", "degraded"));
    /**
     * Fallback reason codes keyed by requirement status, used only when a requirement has no
     * reason code of its own. It also holds missing and expired, which checkResultMap lacks, so a
     * missing requirement gets result inconclusive but reason verification_evidence_missing.
     */
    public static final Object verificationReasonMap = MapsKt.mapOf(new Pair("passed", "verification_check_passed"),
            new Pair("not_applicable", "verification_check_not_applicable"),
            new Pair("failed", "verification_check_failed"), new Pair("warning", "verification_check_warning"),
            new Pair("missing", "verification_evidence_missing"),
            new Pair("expired", "verification_evidence_expired"));

    /**
     * Builds the report from a verdict, or hands over to buildFallbackReport when the verdict is
     * null or its route mode or profile reference fails the StringsKt.isBlank test, so the result can be
     * null.
     */
    public static JSONObject buildReport(String deviceID, VerificationVerdict verdict, RouteCheckContext ctx, JSONObject runtimeFailure) throws JSONException {
        if (verdict == null) {
            return buildFallbackReport(deviceID, ctx, runtimeFailure);
        }
        String routeMode = verdict.routeMode;
        if (StringsKt.isBlank(routeMode) || StringsKt.isBlank(verdict.profileRef)) {
            return buildFallbackReport(deviceID, ctx, runtimeFailure);
        }
        JSONArray findings = new JSONArray();
        // Only the first 20 requirements become findings, and the rest are left out of the
        // findings array.
        Iterable limitedRequirements = CollectionsKt.take(verdict.requirements, 20);
        for (Object o : limitedRequirements) {
            VerificationRequirement check = (VerificationRequirement) o;
            String mappedResult = (String) ((Map) checkResultMap).get(check.status);
            String overallResult = mappedResult != null ? mappedResult : "inconclusive";
            String reason = check.reasonCode;
            // A null or blank reason code is replaced from the status table, and then by
            // verification_check_inconclusive if the status is unknown too.
            if (reason == null || StringsKt.isBlank(reason)) {
                reason = (String) ((Map) verificationReasonMap).get(check.status);
                if (reason == null) reason = "verification_check_inconclusive";
            }
            JSONObject finding = new JSONObject();
            finding.put("check_type", check.checkType);
            finding.put("result", overallResult);
            boolean isBenign = overallResult.equals("pass") || overallResult.equals("not_applicable");
            finding.put("severity", isBenign ? "info" : "warning");
            // Reason codes are cut to at most 160 characters.
            finding.put("reason_code", StringsKt.take(reason, 160));
            finding.put("summary", "Self-diagnostics recorded " + check.checkType + " as " + check.status + " from " + (check.evidenceSource == null ? "no" : check.evidenceSource) + " evidence.");
            // Missing timestamps are written as JSON null, while a missing evidence source becomes
            // the string none.
            finding.put("evidence_redacted_json", JsonObjects.withEntries("verdict_state", verdict.state, "requirement_status", check.status).put("evidence_source", check.evidenceSource != null ? check.evidenceSource : "none").put("observed_at", check.observedAt != null ? check.observedAt : JSONObject.NULL).put("expires_at", check.expiresAt != null ? check.expiresAt : JSONObject.NULL));
            findings.put(finding);
        }
        JSONObject report = JsonObjects.withEntry("device_id", deviceID);
        // A blank session id is sent as JSON null instead of an empty string.
        report.put("vpn_session_id", StringsKt.isBlank(verdict.vpnSessionID) ? JSONObject.NULL : verdict.vpnSessionID);
        report.put("profile_id", verdict.profileRef);
        report.put("route_mode", routeMode);
        report.put("requested_by_type", "user");
        report.put("status", "completed");
        String verdictResult = (String) ((Map) verificationResultMap).get(verdict.state);
        report.put("overall_result", verdictResult != null ? verdictResult : "inconclusive");
        report.put("findings", findings);
        // The counts come from the verdict's own missing and failed lists, not from the truncated
        // findings.
        report.put("summary_json", JsonObjects.withEntry("verdict_state", verdict.state).put("verified", verdict.verified).put("traffic_scope", verdict.trafficScope).put("gateway_id", verdict.gatewayID == null ? JSONObject.NULL : verdict.gatewayID).put("session_generation", verdict.sessionGeneration).put("missing_check_count", ((List) verdict.missingChecks).size()).put("failed_check_count", ((List) verdict.failedChecks).size()));
        // Optional keys are left out entirely when blank, rather than being sent empty.
        if (!StringsKt.isBlank(verdict.profileRefType)) {
            report.put("profile_ref_type", verdict.profileRefType);
        }
        if (!StringsKt.isBlank(verdict.ruleVersion)) {
            report.put("rule_version", verdict.ruleVersion);
        }
        return report;
    }

    /**
     * Report for when no verdict is available. Returns null when ctx is null or its route mode or
     * profile id fails the StringsKt.isBlank test, so callers must handle null.
     */
    public static JSONObject buildFallbackReport(String deviceID, RouteCheckContext ctx, JSONObject runtimeFailure) throws JSONException {
        if (ctx == null || StringsKt.isBlank(ctx.routeMode) || StringsKt.isBlank(ctx.profileId)) {
            return null;
        }
        JSONArray findings = new JSONArray();
        findings.put(JsonObjects.withEntries("check_type", "route_verification", "result", "inconclusive").put("severity", "warning").put("reason_code", "verification_evidence_unavailable").put("summary", "Self-diagnostics ran with no route verification verdict available for this device.").put("evidence_redacted_json", JsonObjects.withEntry("verdict_state", "unavailable").put("traffic_scope", ctx.trafficScope)));
        // A reason code must start with a lowercase letter and use only lowercase letters, digits
        // and underscores, 160 characters at most. For example, tunnel_timeout passes, while
        // Tunnel-Timeout or an empty string gives no runtime finding.
        String runtimeReasonCode = runtimeFailure != null ? runtimeFailure.optString("reason_code") : null;
        if (runtimeReasonCode == null) runtimeReasonCode = "";
        Pattern reasonCodePattern = Pattern.compile("[a-z][a-z0-9_]{0,159}");
        if (!reasonCodePattern.matcher(runtimeReasonCode).matches()) {
            runtimeReasonCode = "";
        }
        if (runtimeReasonCode.length() > 0) {
            String occurredAt = runtimeFailure != null ? runtimeFailure.optString("occurred_at") : null;
            findings.put(JsonObjects.withEntries("check_type", "runtime_activation", "result", "fail").put("severity", "error").put("reason_code", runtimeReasonCode).put("summary", "Self-diagnostics reported the last stored runtime failure for this device.").put("evidence_redacted_json", new JSONObject().put("occurred_at", occurredAt == null ? "" : occurredAt)));
        }
        JSONObject report = JsonObjects.withEntry("device_id", deviceID);
        // Null and blank session ids are both sent as JSON null.
        report.put("vpn_session_id", ctx.vpnSessionId == null ? JSONObject.NULL : StringsKt.isBlank(ctx.vpnSessionId) ? JSONObject.NULL : ctx.vpnSessionId);
        report.put("profile_id", ctx.profileId);
        Object routeModeValue;
        try {
            // If the ResultKt.createFailure outcome for a thrown exception is a t2.e_2, the raw ctx.routeMode is
            // sent unchanged.
            routeModeValue = HelperDispatcher.parseRouteMode(ctx.routeMode).wireName;
        } catch (Throwable t) {
            routeModeValue = ResultKt.createFailure(t);
        }
        report.put("route_mode", (String) (routeModeValue instanceof Result.Failure ? ctx.routeMode : routeModeValue));
        report.put("requested_by_type", "user");
        report.put("status", "completed");
        // Overall result is fail only when a valid runtime reason code produced the second
        // finding, and inconclusive otherwise.
        report.put("overall_result", runtimeReasonCode.length() > 0 ? "fail" : "inconclusive");
        report.put("findings", findings);
        // The fallback always reports verified false, because no verdict backs it.
        report.put("summary_json", new JSONObject().put("verdict_state", "unavailable").put("verified", false).put("traffic_scope", ctx.trafficScope));
        if (!StringsKt.isBlank(ctx.profileType)) {
            report.put("profile_ref_type", ctx.profileType);
        }
        return report;
    }
}
