/*
 * Click handler for the support-report dialog's send button: it checks the dialog input, builds a
 * JSON report and hands it to SupportBundleTask for sending. The checks run in order: same account
 * owner, comment length, consent, then comment or diagnostics. The dialog closes once these pass,
 * or at once when the owner has changed. The report reuses or refreshes the pending report ID and
 * JSON kept on WelraLioMainActivity. It may attach diagnostics built from the activity's
 * SessionState and diagnostics store, and reportSubmitting is set before the task is launched on
 * activity.scope.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.welralio.android.WelraLioMainActivity;
import app.android.control.AuthSession;
import app.android.control.DeviceIdentity;
import app.android.control.EntitlementSupport;
import app.android.control.TenantContext;

import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class ReportSubmitClickListener implements View.OnClickListener {
    /**
     * Account owner captured when the dialog was created; a click after the owner has changed only
     * dismisses the dialog.
     */
    public final AccountOperationToken expectedSession;
    public final WelraLioMainActivity activity;
    public final AlertDialog dialog;
    public final EditText commentField;
    public final CheckBox consentBox;
    public final CheckBox includeDiagnosticsBox;
    /**
     * The checked child's position in each group indexes ReportOptions.NETWORK_TYPES or
     * TELEGRAM_PROXY_OPTIONS, so the buttons must be laid out in the same order as those lists.
     */
    public final RadioGroup networkTypeGroup;
    public final RadioGroup telegramProxyGroup;

    public ReportSubmitClickListener(AlertDialog alertDialog, CheckBox consentCheckBox, CheckBox diagnosticsCheckBox, EditText editText, RadioGroup networkRadioGroup, RadioGroup proxyRadioGroup, WelraLioMainActivity welraLioMainActivity, AccountOperationToken accountOwner) {
        this.expectedSession = accountOwner;
        this.activity = welraLioMainActivity;
        this.dialog = alertDialog;
        this.commentField = editText;
        this.consentBox = consentCheckBox;
        this.includeDiagnosticsBox = diagnosticsCheckBox;
        this.networkTypeGroup = networkRadioGroup;
        this.telegramProxyGroup = proxyRadioGroup;
    }

    @Override
    public final void onClick(View view) {
        // Any Throwable, including a checked JSONException from the org.json calls, is rethrown
        // unchanged through sneakyThrow, since onClick cannot declare checked exceptions.
        try {
            AccountOperationToken expectedSession = this.expectedSession;
            WelraLioMainActivity activity = this.activity;
            Dialog dialog = this.dialog;
            EditText commentField = this.commentField;
            CompoundButton consentBox = this.consentBox;
            CompoundButton includeDiagnosticsBox = this.includeDiagnosticsBox;
            RadioGroup networkTypeGroup = this.networkTypeGroup;
            RadioGroup telegramProxyGroup = this.telegramProxyGroup;
            AtomicLong atomicLong = WelraLioMainActivity.SEQUENCE;
            // The dialog belongs to another account session.
            if (!expectedSession.equals(activity.getAccountOwner())) {
                dialog.dismiss();
                return;
            }
            // The limit counts UTF-16 chars of the raw text, before StringsKt.trim is applied. The
            // dialog stays open so the user can shorten the text.
            if (commentField.getText().toString().length() > 4096) {
                LocalizedStrings localizedStrings = LocalizedStrings.instance;
                commentField.setError(LocalizedStrings.getString("Сократите описание до 4096 символов."));
                commentField.requestFocus();
                return;
            }
            boolean consentGiven = consentBox.isChecked();
            if (!consentGiven) {
                VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                activity.showMessage(VpnMessages2.localize("Confirm consent before sending the report.",
                        "Подтвердите согласие перед отправкой отчёта."));
                return;
            }
            // A report needs either diagnostics or a comment that is still non-empty after
            // StringsKt.trim.
            if (!includeDiagnosticsBox.isChecked() && StringsKt.trim(commentField.getText().toString()).toString().length() == 0) {
                VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                commentField.setError(VpnMessages2.localize("Describe the issue or include diagnostic data.",
                        "Опишите проблему или добавьте данные о работе приложения."));
                commentField.requestFocus();
                return;
            }
            // The dialog is dismissed only once the input checks pass; the earlier returns keep it
            // open so the user can correct the input.
            dialog.dismiss();
            // The raw comment is kept here and trimmed only when the report is built and compared.
            String comment = commentField.getText().toString();
            boolean includeDiagnostics = includeDiagnosticsBox.isChecked();
            List networkTypes = ReportOptions.NETWORK_TYPES;
            // A negative index, as when no button is checked, falls back to the first entry of the
            // list.
            int networkIndex = networkTypeGroup.indexOfChild(networkTypeGroup.findViewById(networkTypeGroup.getCheckedRadioButtonId()));
            String networkType = (String) networkTypes.get(networkIndex < 0 ? 0 : networkIndex);
            List proxyOptions = ReportOptions.TELEGRAM_PROXY_OPTIONS;
            int proxyIndex = telegramProxyGroup.indexOfChild(telegramProxyGroup.findViewById(telegramProxyGroup.getCheckedRadioButtonId()));
            String telegramProxy = (String) proxyOptions.get(proxyIndex < 0 ? 0 : proxyIndex);
            if (!consentGiven) {
                VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                activity.showMessage(VpnMessages2.localize("Confirm consent before sending the report.",
                        "Подтвердите согласие перед отправкой отчёта."));
                return;
            }
            // While reportSubmitting is true, the click has no further effect once the dialog has
            // closed.
            if (!activity.reportSubmitting) {
                AuthSession authSession = activity.state.snapshotCache;
                DeviceIdentity deviceIdentity = activity.state.installation;
                String deviceId;
                if (deviceIdentity != null) {
                    deviceId = deviceIdentity.deviceID;
                } else {
                    deviceId = null;
                }
                // A report needs a cached AuthSession and a device ID that
                // EntitlementSupport.isPlainText accepts.
                if (authSession == null || deviceId == null || !EntitlementSupport.isPlainText(deviceId)) {
                    VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                    activity.showMessage(VpnMessages2.localize("Sign in and add this device before sending a report.",
                            "Сначала войдите в аккаунт и добавьте это устройство."));
                    return;
                }
                AccountOperationToken currentOwner = activity.getAccountOwner();
                // With no current account owner, nothing is sent and no message is shown.
                if (currentOwner != null) {
                    String trimmedComment = StringsKt.trim(comment).toString();
                    if (!includeDiagnostics && trimmedComment.length() == 0) {
                        VpnMessages2 vpnMessages2 = VpnMessages2.instance;
                        activity.showMessage(VpnMessages2.localize("Describe the issue or include diagnostic data.",
                                "Опишите проблему или добавьте данные о работе приложения."));
                        return;
                    }
                    JSONObject observation;
                    if (includeDiagnostics) {
                        // The current verification verdict is captured here and later decides
                        // whether a fresh observation replaces the saved one.
                        VerificationVerdict verification = activity.state.serviceConnection;
                        // The saved observation comes from the diagnostics store under
                        // support_verification_observation and may be null.
                        JSONObject savedObservation = activity.getDiagnosticsStore().loadJson("support_verification_observation");
                        TenantContext tenant = authSession.tenant;
                        String tenantId = tenant.tenantId;
                        String userId = tenant.userId;
                        String selectedProfileId = activity.state.phoneNumber;
                        Instant now = Instant.now();
                        Intrinsics.checkNotNullExpressionValue(now, "now(...)");
                        // selectedProfileId is state.phoneNumber and must be non-null here.
                        Intrinsics.checkNotNullParameter(selectedProfileId, "selectedProfileID");
                        // A saved observation is only used for the same account, device and profile within the last day.
                        if (savedObservation != null && Intrinsics.areEqual(savedObservation.optString("tenant_id"), tenantId)
                                && Intrinsics.areEqual(savedObservation.optString("user_id"), userId)
                                && Intrinsics.areEqual(savedObservation.optString("device_id"), deviceId)
                                && Intrinsics.areEqual(savedObservation.optString("selected_profile_id"), selectedProfileId)) {
                            Instant capturedAt;
                            // A missing or malformed captured_at makes parsing fail, and the saved
                            // observation is then ignored.
                            try {
                                capturedAt = Instant.parse(savedObservation.optString("captured_at"));
                            } catch (Throwable parseError) {
                                capturedAt = null;
                            }
                            // The window is open at its old end: with now at 12:00, a capture at
                            // 12:00 the previous day is rejected and one at 12:01 is accepted. A
                            // capture later than now is rejected too.
                            if (capturedAt != null && !capturedAt.isAfter(now)
                                    && capturedAt.compareTo(now.minusSeconds(86400L)) > 0) {
                                JSONObject savedRouteCheck = savedObservation.optJSONObject("route_check");
                                // Only a route check for the same device that did not pass and
                                // carries a summary_json is reused.
                                if (savedRouteCheck != null && Intrinsics.areEqual(savedRouteCheck.optString("device_id"), deviceId)
                                        && !Intrinsics.areEqual(savedRouteCheck.optString("overall_result"), "pass")
                                        && savedRouteCheck.optJSONObject("summary_json") != null) {
                                    // The toString round trip makes a separate copy, so tagging
                                    // summary_json with observation_source and observed_at leaves
                                    // savedObservation unchanged.
                                    observation = new JSONObject(savedRouteCheck.toString());
                                    observation.getJSONObject("summary_json")
                                            .put("observation_source", "last_unverified_session")
                                            .put("observed_at", capturedAt.toString());
                                } else {
                                    observation = null;
                                }
                            } else {
                                observation = null;
                            }
                        } else {
                            observation = null;
                        }
                        String profileId = activity.state.phoneNumber;
                        // When StringsKt.isBlank holds for the profile ID, it counts as absent. No
                        // observation is sent then, even if a saved one matched.
                        if (StringsKt.isBlank(profileId)) {
                            profileId = null;
                        }
                        // With a profile present, a fresh observation from
                        // ReportOptions.buildObservation replaces the saved one whenever a current
                        // verdict or a recorded runtime failure exists, or when nothing saved
                        // matched. The saved observation survives only when both of those are
                        // null.
                        if (profileId != null) {
                            ProfileOption profileRef = activity.state.findProfile(profileId);
                            List unusedNetworkTypes = ReportOptions.NETWORK_TYPES;
                            // The session context combines the current session ID with the
                            // selected profile's type, route mode and traffic scope.
                            RouteCheckContext sessionProfile = new RouteCheckContext(activity.state.currentSessionId(), profileId, profileRef.profileType, profileRef.routeMode, profileRef.trafficScope);
                            JSONObject lastFailure = activity.getDiagnosticsStore().loadJson("last_runtime_failure");
                            if (verification != null || lastFailure != null || observation == null) {
                                observation = ReportOptions.buildObservation(deviceId, verification, sessionProfile, lastFailure);
                            }
                        } else {
                            observation = null;
                        }
                    } else {
                        observation = null;
                    }
                    // The ID is held in a Ref.ObjectRef because it may be replaced below and is
                    // passed to SupportBundleTask.
                    Ref.ObjectRef reportId = new Ref.ObjectRef();
                    String pendingId = activity.pendingReportId;
                    // A pending ID from an earlier attempt is kept; otherwise the new ID is
                    // "android-" followed by a random UUID in lower case.
                    if (pendingId == null) {
                        String uuid = UUID.randomUUID().toString();
                        Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
                        String lowerUuid = uuid.toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerUuid, "toLowerCase(...)");
                        pendingId = "android-".concat(lowerUuid);
                    }
                    reportId.element = pendingId;
                    String pendingJson = activity.pendingReportJson;
                    JSONObject report;
                    // The pending JSON was produced by report.toString() on an earlier click and
                    // is parsed back into an object here.
                    if (pendingJson != null) {
                        report = new JSONObject(pendingJson);
                    } else {
                        report = null;
                    }
                    // A pending report with the same content is sent again unchanged.
                    reusePending: {
                        if (report != null) {
                            List unusedNetworkTypes = ReportOptions.NETWORK_TYPES;
                            Intrinsics.checkNotNullParameter(trimmedComment, "comment");
                            Intrinsics.checkNotNullParameter(networkType, "networkType");
                            Intrinsics.checkNotNullParameter(telegramProxy, "telegramProxy");
                            // A pending report without a sources array never matches and is
                            // rebuilt.
                            JSONArray pendingSources = report.optJSONArray("sources");
                            if (pendingSources != null) {
                                boolean hasLogSummary = false;
                                for (int index = 0; index < pendingSources.length(); index++) {
                                    if (Intrinsics.areEqual(pendingSources.optString(index), "client_log_summary")) {
                                        hasLogSummary = true;
                                        break;
                                    }
                                }
                                // The pending report matches when its device_id equals the current
                                // device ID, its user_comment equals the trimmed comment, and the
                                // presence of client_log_summary in sources equals
                                // includeDiagnostics. optString yields an empty string for an
                                // absent user_comment, so a pending report without one matches an
                                // empty trimmed comment.
                                if (Intrinsics.areEqual(report.optString("device_id"), deviceId)
                                        && Intrinsics.areEqual(report.optString("user_comment"), trimmedComment) && hasLogSummary == includeDiagnostics) {
                                    // Without diagnostics that match is enough; breaking out skips
                                    // the rebuild and leaves report, the ID and
                                    // pendingObservationJson as they were.
                                    if (!includeDiagnostics) {
                                        break reusePending;
                                    }
                                    JSONObject pendingContext = report.optJSONObject("context");
                                    if (pendingContext != null) {
                                        JSONObject pendingSummary = pendingContext.optJSONObject("client_log_summary");
                                        // With diagnostics, the network type and proxy choice
                                        // recorded in context.client_log_summary must also match,
                                        // and absent values read as "unknown".
                                        if (pendingSummary != null && (Intrinsics.areEqual(pendingSummary.optString("incident_network_type",
                                                "unknown"), networkType)
                                                && Intrinsics.areEqual(pendingSummary.optString("telegram_proxy", "unknown"), telegramProxy))) {
                                            break reusePending;
                                        }
                                    }
                                }
                            }
                        }
                        // Reaching this point with a pending report means its content differs, so
                        // the reused pending ID is swapped for a new one; without a pending
                        // report, the ID chosen above is kept.
                        if (report != null) {
                            String uuid = UUID.randomUUID().toString();
                            Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
                            String lowerUuid = uuid.toLowerCase(Locale.ROOT);
                            Intrinsics.checkNotNullExpressionValue(lowerUuid, "toLowerCase(...)");
                            reportId.element = "android-".concat(lowerUuid);
                        }
                        // The observation is stored on the activity only when the report is
                        // rebuilt, and SupportBundleTask later receives it from there.
                        activity.pendingObservationJson = observation != null ? observation.toString() : null;
                        String localReportId = (String) reportId.element;
                        JSONArray sources;
                        // sources lists the kinds of data sent: the four diagnostic sources, or
                        // only the user comment.
                        if (includeDiagnostics) {
                            sources = new JSONArray(Arrays.asList("latest_route_check", "session_timeline",
                                    "gateway_history", "client_log_summary"));
                        } else {
                            sources = new JSONArray(Collections.singletonList("user_comment"));
                        }
                        VerificationVerdict currentVerification = activity.state.serviceConnection;
                        // The payload starts with device_id, and one chain then adds session,
                        // profile, sources, redaction level, consent and the local report ID.
                        JSONObject base = LayoutHelper.jsonOf("device_id", deviceId);
                        SessionState state = activity.state;
                        Object vpnSessionId = state.currentSessionId();
                        // JSONObject.NULL keeps the key with a JSON null; putting a Java null
                        // would remove the key instead.
                        JSONObject withSession = base.put("vpn_session_id", vpnSessionId == null ? JSONObject.NULL : vpnSessionId);
                        String selectedProfile = state.phoneNumber;
                        Object profileValue = selectedProfile;
                        // A blank profile ID is sent as null, and profile_ref_type is then null
                        // too.
                        if (StringsKt.isBlank(selectedProfile)) {
                            profileValue = null;
                        }
                        JSONObject withProfile = withSession.put("profile_id", profileValue == null ? JSONObject.NULL : profileValue);
                        String refProfileId = state.phoneNumber;
                        if (StringsKt.isBlank(refProfileId)) {
                            refProfileId = null;
                        }
                        // The consent block is fixed: confirmed, shared with support, and
                        // expires_in_days set to 14.
                        JSONObject payload = withProfile.put("profile_ref_type", refProfileId != null ? state.findProfile(refProfileId).profileType : JSONObject.NULL)
                                .put("sources", sources).put("redaction_level", "support_consented")
                                .put("consent",
                                new JSONObject().put("confirmed", true).put("share_with_support", true)
                                .put("expires_in_days", 14)).put("local_report_id", localReportId);
                        JSONObject context;
                        if (includeDiagnostics) {
                            JSONObject contextJson = new JSONObject();
                            List unusedTypes = ReportOptions.NETWORK_TYPES;
                            int apiLevel = Build.VERSION.SDK_INT;
                            Instant capturedAt = Instant.now();
                            Intrinsics.checkNotNullExpressionValue(capturedAt, "now(...)");
                            String verificationState = currentVerification != null ? currentVerification.state : "unavailable";
                            // Without a current verdict, the state is "unavailable" and both
                            // counts are 0.
                            int missingCount = currentVerification != null ? ((List) currentVerification.missingChecks).size() : 0;
                            int failedCount = currentVerification != null ? ((List) currentVerification.failedChecks).size() : 0;
                            JSONObject lastFailure = activity.getDiagnosticsStore().loadJson("last_runtime_failure");
                            Intrinsics.checkNotNullParameter(networkType, "networkType");
                            Intrinsics.checkNotNullParameter(telegramProxy, "telegramProxy");
                            // Both values were taken from these same lists by index, so this
                            // requirement holds for any radio selection.
                            if (!ReportOptions.NETWORK_TYPES.contains(networkType) || !ReportOptions.TELEGRAM_PROXY_OPTIONS.contains(telegramProxy)) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            JSONObject logSummary = LayoutHelper.jsonOfPairs("platform", "android", "app_version", "1.4.25")
                                    .put("android_api", apiLevel).put("captured_at", capturedAt.toString())
                                    .put("incident_context_source", "user_reported").put("incident_network_type", networkType)
                                    .put("telegram_proxy", telegramProxy).put("verification_state", verificationState)
                                    .put("missing_check_count", missingCount).put("failed_check_count", failedCount);
                            String reasonCode;
                            if (lastFailure != null) {
                                reasonCode = lastFailure.optString("reason_code");
                            } else {
                                reasonCode = null;
                            }
                            // A missing reason code becomes an empty string, which fails the
                            // pattern below, so no failure is attached.
                            String safeReasonCode = reasonCode == null ? "" : reasonCode;
                            Instant occurredAt;
                            try {
                                // Instant.parse fails on a null, missing or malformed occurred_at,
                                // which leaves occurredAt null so the failure is left out.
                                occurredAt = Instant.parse(lastFailure != null ? lastFailure.optString("occurred_at") : null);
                            } catch (Throwable parseError) {
                                occurredAt = null;
                            }
                            // The code must be one lowercase ASCII letter followed by up to 159
                            // lowercase letters, digits or underscores, 1 to 160 characters in
                            // all; "tunnel_timeout" passes and "Tunnel" fails. A failure dated
                            // after captured_at is also left out.
                            Pattern pattern = Pattern.compile("[a-z][a-z0-9_]{0,159}");
                            Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                            if (pattern.matcher(safeReasonCode).matches() && occurredAt != null && !occurredAt.isAfter(capturedAt)) {
                                logSummary.put("last_runtime_failure",
                                        LayoutHelper.jsonOf("reason_code", safeReasonCode).put("occurred_at", occurredAt.toString()));
                            }
                            Intrinsics.checkNotNull(logSummary);
                            context = contextJson.put("client_log_summary", logSummary);
                        } else {
                            context = new JSONObject();
                        }
                        // context is an empty object when diagnostics are off.
                        report = payload.put("context", context);
                        // user_comment is added only when the trimmed comment is non-empty, so a
                        // diagnostics-only report has no such key.
                        if (trimmedComment.length() > 0) {
                            report.put("user_comment", trimmedComment);
                        }
                        // observation is non-null only when includeDiagnostics is true, so
                        // context.client_log_summary exists for the lookups below.
                        if (observation != null) {
                            // The session, profile and profile type recorded in the observation
                            // replace the values taken from the current state.
                            for (String key : Arrays.asList("vpn_session_id", "profile_id", "profile_ref_type")) {
                                if (observation.has(key)) {
                                    report.put(key, observation.get(key));
                                }
                            }
                            JSONObject summary = observation.optJSONObject("summary_json");
                            if (summary != null) {
                                JSONObject clientSummary = report.getJSONObject("context")
                                        .getJSONObject("client_log_summary");
                                // For an observation reused from a saved unverified session, its
                                // verdict and check counts replace the current ones in the
                                // summary. getString throws JSONException if observed_at or
                                // verdict_state is absent.
                                if (Intrinsics.areEqual(summary.optString("observation_source"), "last_unverified_session")) {
                                    clientSummary.put("verification_context_source", "last_unverified_session");
                                    clientSummary.put("verification_observed_at", summary.getString("observed_at"));
                                    clientSummary.put("verification_state", summary.getString("verdict_state"));
                                    clientSummary.put("missing_check_count", summary.optInt("missing_check_count"));
                                    clientSummary.put("failed_check_count", summary.optInt("failed_check_count"));
                                }
                            }
                        }
                        Intrinsics.checkNotNull(report);
                    }
                    // The ID and JSON are stored before launch, so the next click can compare
                    // against them and resend an unchanged report under the same ID.
                    activity.pendingReportId = (String) reportId.element;
                    String reportJson = report.toString();
                    activity.pendingReportJson = reportJson;
                    if (reportJson == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    String observationJson = activity.pendingObservationJson;
                    // The flag is set before the task starts, so a quick second click cannot
                    // launch another submission.
                    activity.reportSubmitting = true;
                    // SupportBundleTask receives the serialized report, the ID holder, the account
                    // owner read during this click and the stored observation JSON.
                    v0.e_2.f(activity.scope, new SupportBundleTask(includeDiagnostics, activity, authSession, reportJson, reportId, currentOwner, observationJson));
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // After erasure the cast to T is unchecked, so the original throwable is thrown as it is;
        // the RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
