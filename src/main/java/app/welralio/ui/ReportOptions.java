package app.welralio.ui;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** The support report dialog's names for the lists and the observation of DiagnosticsReportBuilder. */
public abstract class ReportOptions {
    public static final List NETWORK_TYPES = DiagnosticsReportBuilder.transportTypes;
    public static final List TELEGRAM_PROXY_OPTIONS = DiagnosticsReportBuilder.linkStates;

    public static JSONObject buildObservation(String deviceId, VerificationVerdict verdict, RouteCheckContext ctx, JSONObject runtimeFailure) throws JSONException {
        return DiagnosticsReportBuilder.buildReport(deviceId, verdict, ctx, runtimeFailure);
    }
}
