/*
 * Uploads a support diagnostics bundle for the session's tenant and reports the outcome to the
 * activity. When asked to, it first posts route-check results on a best-effort basis. It then
 * creates the bundle from the diagnostics JSON and target.element, and checks the bundle's
 * redaction summary, id and expiry. Success finishes the operation with an InterfaceActivity
 * carrying the bundle id and formatted expiry. Failure finishes it with a GatewayProber instead,
 * under the same operation id and key.
 */
package app.welralio.ui;

import app.android.control.AuthSession;
import app.android.control.CorrelationContext;
import app.api.ApiClient;
import app.api.AuthApi;
import app.welralio.android.WelraLioMainActivity;
import app.log.MessagingHelpers;
import util.AndroidUpdateUtils;
import app.util.CommonUtils;

import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class SupportBundleTask implements Function0 {
    public final boolean runRouteChecks;
    public final WelraLioMainActivity activity;
    public final AuthSession tenant;
    public final String diagnosticsJson;
    /**
     * Holds the String used both as the suffix of the route-check correlation id and as the
     * bundle's target argument.
     */
    public final Ref.ObjectRef target;
    public final AccountOperationToken request;
    public final String routeCheckJson;

    public SupportBundleTask(boolean runRouteChecks, WelraLioMainActivity activity, AuthSession tenant,
            String diagnosticsJson, Ref.ObjectRef target, AccountOperationToken request, String routeCheckJson) {
        this.runRouteChecks = runRouteChecks;
        this.activity = activity;
        this.tenant = tenant;
        this.diagnosticsJson = diagnosticsJson;
        this.target = target;
        this.request = request;
        this.routeCheckJson = routeCheckJson;
    }

    @Override
    public final Object invoke() {
        String diagnosticsJson = this.diagnosticsJson;
        AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
        Ref.ObjectRef target = this.target;
        AccountOperationToken request = this.request;
        boolean runRouteChecks = this.runRouteChecks;
        WelraLioMainActivity activity = this.activity;
        AuthSession tenant = this.tenant;
        // The operation id and key are read once and passed unchanged to whichever finishOperation
        // call runs.
        String operationKey = request.operationKey;
        long operationId = request.operationId;
        // Labeled blocks pick the callback. break succeeded skips the failure handler, while break
        // failed or a caught exception falls through to it.
        succeeded: {
            failed: {
                Exception e2;
                if (runRouteChecks) {
                    String routeCheckJson = this.routeCheckJson;
                    // Route checks run only when they are enabled and their JSON was supplied.
                    if (routeCheckJson != null) {
                        // Route checks are best effort; their failure does not stop the bundle upload.
                        try {
                            AuthApi client = activity.getDependencies().supportClient;
                            String tenantId = tenant.tenant.id;
                            JSONObject body = new JSONObject(routeCheckJson);
                            CorrelationContext context = new CorrelationContext(3, null, "self_diagnostics_" + target.element);
                            String path = CommonUtils.concatThree("/v1/tenants/",
                                    AndroidUpdateUtils.encodeUriComponent(tenantId), "/diagnostics/route-checks");
                            CorrelationContext routeContext = context.withOperation("route_check");
                            String baseUrl = client.baseUrl;
                            ApiClient.requestWithDefaults(client.client, "POST", baseUrl, path, body, routeContext, null, null, 448);
                        } catch (Throwable e5) {
                            try {
                                // If recording the route-check failure also throws, the upload is
                                // skipped and the operation fails.
                                MessagingHelpers.recordFailure(e5);
                            } catch (Exception e4) {
                                e2 = e4;
                                break failed;
                            }
                        }
                    }
                }
                try {
                    JSONObject bundle = AuthApi.createSupportBundle(activity.getDependencies().supportClient,
                            tenant.tenant.id, new JSONObject(diagnosticsJson), (String) target.element);
                    JSONObject redaction = bundle.optJSONObject("redaction_summary");
                    if (redaction == null) {
                        throw new IllegalStateException("support_redaction_summary_missing");
                    }
                    // optBoolean defaults to true, so a summary missing either flag counts as
                    // failed redaction. Example: {"contains_packet_payload": false} on its own
                    // fails because the second flag is missing.
                    if (redaction.optBoolean("contains_packet_payload", true)
                            || redaction.optBoolean("prohibited_fields_detected", true)) {
                        throw new IllegalStateException("support_redaction_failed");
                    }
                    String rawBundleId = bundle.optString("bundle_id");
                    // A bundle id that is absent or only whitespace trims to empty and fails the
                    // operation.
                    String bundleId = StringsKt.trim((CharSequence) rawBundleId).toString();
                    if (bundleId.length() <= 0) {
                        throw new IllegalArgumentException("support_bundle_reference_missing");
                    }
                    String localizeDate = TelegramUtils.formatDateTime(bundle.optString("expires_at"),
                            WelraLioMainActivity.displayLocale());
                    // A null result from formatDateTime becomes an empty string.
                    String expiresAt = localizeDate == null ? "" : localizeDate;
                    activity.finishOperation(operationId, operationKey, new InterfaceActivity(activity, bundleId, expiresAt, 2));
                    break succeeded;
                } catch (Exception e4) {
                    e2 = e4;
                }
            }
            // Reached after any Exception from parsing, the request or the checks above. It is
            // also reached when recording a route-check failure throws.
            GatewayProber onFailure = new GatewayProber(activity, 10);
            activity.finishOperation(operationId, operationKey, onFailure);
        }
        return Unit.INSTANCE;
    }
}
