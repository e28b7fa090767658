/*
 * Runs one device-authorization server call, chosen by the kind field, when invoked as a
 * no-argument function. The constructors store a controller and an event. invoke casts the event
 * to the request type that kind expects and calls the host API through the controller. It then
 * passes the JSON reply through DeviceAuthJson checks before wrapping it in a result object. Kinds
 * 0 to 5 each have their own branch, every other value falls to the decision branch, and any
 * failure, including a failed cast or a rejected reply, leaves invoke as the same throwable.
 */
package app.devicelink;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import app.api.DeviceAuthApi;
import app.closeables.IllegalEnumException;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import app.welralio.ui.LayoutHelper;
import app.util.CommonUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.functions.Function0;
import kotlin.collections.EmptyList;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;

public final class ApiCallTask implements Function0 {
    /**
     * Selects the branch in invoke; the two-argument constructors fix it at 0, the preview call.
     */
    public final int kind;
    /**
     * Must be the request subtype that kind expects, or invoke fails with a ClassCastException at
     * its cast.
     */
    public final DeviceLinkEvent input;
    public final DeviceLinkController client;

    public ApiCallTask(DeviceLinkController controller, DeviceLinkEvent deviceLinkEvent, int kind) {
        this.kind = kind;
        this.client = controller;
        this.input = deviceLinkEvent;
    }

    public ApiCallTask(DeviceLinkEvent deviceLinkEvent, DeviceLinkController controller) {
        this.kind = 0;
        this.input = deviceLinkEvent;
        this.client = controller;
    }

    /**
     * The Effect overloads cast the effect to DeviceLinkEvent, so an effect that is not one fails
     * here with a ClassCastException.
     */
    public ApiCallTask(DeviceLinkController controller, Effect effect, int kind) {
        this(controller, (DeviceLinkEvent) effect, kind);
    }

    public ApiCallTask(Effect effect, DeviceLinkController controller) {
        this((DeviceLinkEvent) effect, controller);
    }

    @Override
    public final Object invoke() {
        try {
            return switch (this.kind) {
                case 0 -> { // previewDeviceAuthorization
                    SelectorRequest input = (SelectorRequest) this.input;
                    DeviceLinkController controller = this.client;
                    // The selector must be a handle or a code, and the API gets exactly one of
                    // them with null for the other; a null selector or any other type ends in
                    // IllegalEnumException.
                    JSONObject response = switch ((AccountCallback) input.selector) {
                        case LinkHandle handle -> controller.host.api().previewDeviceAuthorization(handle.handle, null);
                        case LinkCode code -> controller.host.api().previewDeviceAuthorization(null, code.code);
                        case null, default -> throw new IllegalEnumException();
                    };
                    DeviceAuthJson.checkProtocolVersion(response);
                    // Only one access profile is accepted; a missing field, which optString turns
                    // into an empty string, is rejected like any other value.
                    if (!Intrinsics.areEqual(response.optString("access_profile"), "vpn_device_v1")) {
                        throw new ResponseFormatException("access profile");
                    }
                    ArrayList accessList = new ArrayList();
                    JSONArray requestedAccess = response.optJSONArray("requested_access");
                    // A missing requested_access list is treated as empty instead of as an error.
                    if (requestedAccess == null) {
                        requestedAccess = new JSONArray();
                    }
                    // At most the first 8 entries are read; entries that are not objects, or whose
                    // label is empty after truncation to 120 characters, are skipped, and a
                    // missing key becomes an empty string.
                    for (int i = 0, min = Math.min(requestedAccess.length(),8); i < min; i++) {
                        JSONObject accessJson = requestedAccess.optJSONObject(i);
                        String label;
                        if (accessJson != null) {
                            label = TextTruncator.truncate(120, DeviceAuthJson.optStringField("label", accessJson));
                            if (label.length() > 0) {
                                String key = DeviceAuthJson.optStringField("key", accessJson);
                                if (key == null) {
                                    key = "";
                                }
                                accessList.add(new DeviceLinkAccess(key, label));
                            }
                        }
                    }
                    // A null from normalizeCode is treated as an unusable code and rejected.
                    String userCode = CommonUtils.normalizeCode(DeviceAuthJson.requireString("display_user_code", response));
                    if (userCode == null) {
                        throw new ResponseFormatException("code");
                    }
                    // The client label is required and must still be non-empty after truncation to
                    // 120 characters.
                    String clientLabel = TextTruncator.truncate(120, DeviceAuthJson.requireString("server_registered_client_label", response));
                    if (clientLabel.length() == 0) {
                        throw new ResponseFormatException("client label");
                    }
                    // Platform and form factor are optional and default to empty strings; the
                    // device name is cut to 80 characters.
                    String platform = DeviceAuthJson.optStringField("platform", response) != null ? DeviceAuthJson.optStringField("platform", response) : "";
                    String formFactor = DeviceAuthJson.optStringField("form_factor", response) != null ? DeviceAuthJson.optStringField("form_factor", response) : "";
                    String deviceName = TextTruncator.truncate(80, DeviceAuthJson.optStringField("untrusted_device_name", response));
                    // Long codes are shown as two groups split by a dash.
                    if (userCode.length() > 5) {
                        // For example an eight-character code ABCDEFGH becomes ABCDE-FGH, while a
                        // code of five characters or fewer is left as it is.
                        String groupedCode = CommonUtils.concat3(userCode.substring(0, 5), "-", userCode.substring(5));
                        userCode = groupedCode;
                    }
                    // The account display is required and is rejected when it is empty after
                    // truncation.
                    String account = TextTruncator.truncate(120, DeviceAuthJson.requireString("account_display", response));
                    if (account.length() == 0) {
                        throw new ResponseFormatException("account");
                    }

                    String tenantDisplay = TextTruncator.truncate(120, DeviceAuthJson.optStringField("tenant_display", response));
                    // An empty tenant display is stored as null.
                    String tenant = tenantDisplay.length() > 0 ? tenantDisplay : null;
                    // Both expiry times must be parsable instants and the review token must pass
                    // the token rules; review_version falls back to 0 when it is absent or not
                    // numeric.
                    Instant expiresAt = DeviceAuthJson.requireInstant("expires_at", response);
                    String token = DeviceAuthJson.requireToken("review_token", response);
                    Instant reviewExpiresAt = DeviceAuthJson.requireInstant("review_expires_at", response);
                    int reviewVersion = response.optInt("review_version", 0);
                    // reauth_required must be a real JSON boolean and its absence is an error,
                    // unlike reauth_methods.
                    boolean reauthRequired = DeviceAuthJson.requireBoolean("reauth_required", response);
                    JSONArray reauthMethodsJson = response.optJSONArray("reauth_methods");
                    List reauthMethods;
                    // A missing method list becomes an empty list; otherwise at most 16 entries
                    // are read and entries that are not strings are dropped, so ["password", 5]
                    // yields just password.
                    if (reauthMethodsJson == null) {
                        reauthMethods = EmptyList.INSTANCE;
                    } else {
                        IntProgression indices = RangesKt.until(0, Math.min(reauthMethodsJson.length(), 16));
                        ArrayList methods = new ArrayList();
                        Iterator iterator = indices.iterator();
                        while (((IntProgressionIterator) iterator).hasNext()) {
                            Object item = reauthMethodsJson.opt(((IntProgressionIterator) iterator).nextInt());
                            String method = item instanceof String ? (String) item : null;
                            if (method != null) {
                                methods.add(method);
                            }
                        }
                        reauthMethods = methods;
                    }

                    yield new DeviceLinkReview(
                            clientLabel, platform, formFactor, deviceName, userCode, accessList, account, tenant, expiresAt, token, reviewExpiresAt, reviewVersion,
                            reauthRequired,
                            reauthMethods);
                }
                case 1 -> { // startDeviceAuthorizationReauth
                    DeviceLinkController controller = this.client;
                    TimedPayload timedPayload = (TimedPayload) this.input;
                    String reviewToken = timedPayload.payload;
                    // This method value is the one the server must echo back below.
                    String authType = timedPayload.authMethod.value;
                    DeviceAuthApi api = controller.host.api();
                    JSONObject request = new JSONObject()
                            .put("review_token", reviewToken).put("method", authType).put("client_platform", "android");
                    String path = "/v1/auth/device-authorizations/reauth/start";
                    JSONObject response = api.postJson(path, request);
                    String methodKey = "method";
                    String method = DeviceAuthJson.requireString(methodKey, response);
                    // A reply naming a different method than the one requested is rejected.
                    if (!method.equals(authType)) {
                        throw new ResponseFormatException(methodKey);
                    }
                    // Nonce and client id are optional in the reply, and for methods other than
                    // the two checked below they pass through unchecked and may be null.
                    String nonce = DeviceAuthJson.optStringField("nonce", response);
                    String clientId = DeviceAuthJson.optStringField("client_id", response);
                    boolean isGoogle = method.equals("google");
                    Regex nonceRegex = DeviceAuthJson.verifierPattern;
                    // For "google" the nonce must be 16 to 256 characters of letters, digits and
                    // ._~- and the client id must match clientIdPattern as a whole string.
                    if (isGoogle) {
                        if (nonce == null || !nonceRegex.matches(nonce)) {
                            throw new ResponseFormatException("nonce");
                        }
                        if (clientId == null || !DeviceAuthJson.clientIdPattern.matches(clientId)) {
                            throw new ResponseFormatException("client");
                        }
                    }
                    // For "telegram" the nonce follows the same rule, the client id must be 1 to
                    // 20 digits, and the issuer field must equal one fixed value.
                    if (method.equals("telegram")) {
                        if (nonce == null || !nonceRegex.matches(nonce)) {
                            throw new ResponseFormatException("nonce");
                        }
                        if (clientId == null) {
                            throw new ResponseFormatException("client");
                        }
                        if (!Pattern.compile("[0-9]{1,20}").matcher(clientId).matches()) {
                            throw new ResponseFormatException("client");
                        }
                        if (!Intrinsics.areEqual(DeviceAuthJson.optStringField("issuer", response), "https://oauth.telegram.org")) {
                            throw new ResponseFormatException("issuer");
                        }
                    }
                    // The attempt token and expiry are required for every method.
                    yield new DeviceLinkReauthStart(
                            method, DeviceAuthJson.requireToken("attempt_token", response), DeviceAuthJson.requireInstant("expires_at", response), nonce, clientId);
                }
                case 2 -> { // completeDeviceAuthorizationReauth
                    DeviceLinkController controller = this.client;
                    AttemptRecord attempt = (AttemptRecord) this.input;
                    DeviceAuthApi api = controller.host.api();
                    String attemptToken = attempt.attemptToken;
                    String password = attempt.label;
                    // Flags of 1 and 0 encode presence: both null gives 1 == 1 and both set gives
                    // 0 == 0, and either way the call is refused before anything is sent.
                    int passwordMissing = password == null ? 1 : 0;
                    String idToken = attempt.detail;
                    if (passwordMissing == (idToken == null ? 1 : 0)) {
                        throw new IllegalArgumentException("Exactly one credential is required");
                    }
                    // Only the credential that is present is added to the body.
                    JSONObject request = LayoutHelper.jsonOf("attempt_token", attemptToken);
                    if (password != null) {
                        request.put("password", password);
                    }
                    if (idToken != null) {
                        request.put("id_token", idToken);
                    }
                    JSONObject response = api.postJson("/v1/auth/device-authorizations/reauth/complete", request);
                    // review_required may be absent or null; if present it must be exactly true,
                    // so false or the string "true" is rejected.
                    if (response.has("review_required")) {
                        if (!response.isNull("review_required")) {
                            if (!Intrinsics.areEqual(response.opt("review_required"), Boolean.TRUE)) {
                                throw new ResponseFormatException("review");
                            }
                        }
                    }
                    // The proof must pass the token rules and expires_at must parse.
                    yield new DeviceLinkProof(DeviceAuthJson.requireToken("approval_proof", response), DeviceAuthJson.requireInstant("expires_at", response));
                }
                case 3 -> { // deviceAuthorizationReviewStatus
                    DeviceLinkController controller = this.client;
                    GrantReceipt input = (GrantReceipt) this.input;
                    DeviceAuthApi api = controller.host.api();
                    String grantReceipt = input.grantReceipt;
                    JSONObject request = new JSONObject().put("grant_receipt", grantReceipt);
                    JSONObject response = api.postJson("/v1/auth/device-authorizations/review-status", request);
                    // The status reply must carry protocol version 1; state is its only required
                    // field.
                    DeviceAuthJson.checkProtocolVersion(response);
                    Instant instant = null;
                    String state = DeviceAuthJson.requireString("state", response);
                    String sessionPhase = DeviceAuthJson.optStringField("session_phase", response);
                    String rawSessionId = DeviceAuthJson.optStringField("auth_session_id", response);
                    // A session id that is not 16 to 64 lowercase hex characters is dropped to
                    // null rather than failing the call.
                    String sessionId = rawSessionId != null && DeviceAuthJson.sessionIdPattern.matches(rawSessionId) ? rawSessionId : null;
                    String deviceStatus = DeviceAuthJson.optStringField("device_authorization_status", response);
                    String deviceReason = DeviceAuthJson.optStringField("device_authorization_reason", response);
                    String expiresAt = DeviceAuthJson.optStringField("expires_at", response);
                    // An expiry that cannot be parsed also becomes null, since parseInstant
                    // returns null instead of throwing.
                    if (expiresAt != null) {
                        instant = DeviceAuthJson.parseInstant(expiresAt);
                    }
                    yield new DeviceLinkStatus(state, sessionPhase, sessionId, deviceStatus, deviceReason, instant);
                }
                case 4 -> { // denyDeviceAuthorization
                    DeviceLinkController controller = this.client;
                    GrantReceiptRequest input = (GrantReceiptRequest) this.input;
                    DeviceAuthApi api = controller.host.api();
                    String requestID = input.requestId;
                    String grantReceipt = input.grantReceipt;
                    // The deny call sends the request id and grant receipt; parseDecision then
                    // requires the reply's decision to be approved or denied.
                    JSONObject request = new JSONObject().put("decision", "deny").put("request_id", requestID).put("grant_receipt", grantReceipt);
                    yield DeviceAuthJson.parseDecision(api.postJson("/v1/auth/device-authorizations/decision", request));
                }
                case 5 -> { // revokeDeviceSession
                    // Revokes the session named by the event's value and maps the reply through
                    // parseSessionStatus.
                    yield DeviceAuthJson.parseSessionStatus(this.client.host.api().revokeDeviceSession(((TimedString) this.input).value));
                }
                // Reached for every kind outside 0 to 5, including negative ones.
                default -> { // decideDeviceAuthorization
                    DeviceLinkController controller = this.client;
                    LinkRequest request = (LinkRequest) this.input;
                    DeviceAuthApi api = controller.host.api();
                    String decision = request.decision.value;
                    String requestID = request.requestId;
                    String sessionId = request.sessionId;
                    // Only approve and deny are accepted; anything else fails before a request is
                    // made.
                    if (!decision.equals("approve") && !decision.equals("deny")) {
                        throw new IllegalArgumentException("Unknown decision");
                    }
                    // The request's sessionId field is sent as the review token.
                    JSONObject body = LayoutHelper.jsonOfPair("decision", decision, "request_id", requestID)
                            .put("review_token", sessionId);
                    // An approval proof is attached only for approve and only when note is
                    // non-null, so a deny never carries one.
                    if (decision.equals("approve")) {
                        String approvalProof = request.note;
                        if (approvalProof != null) {
                            body.put("approval_proof", approvalProof);
                        }
                    }
                    yield DeviceAuthJson.parseDecision(api.postJson("/v1/auth/device-authorizations/decision", body));
                }
            };
        } catch (Throwable th) {
            // sneakyThrow never returns; the throw here only tells the compiler the branch ends,
            // and the caught throwable reaches the caller unchanged.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
