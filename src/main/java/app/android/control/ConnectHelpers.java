/*
 * Static helpers for the connect workflow, most of which pass their arguments straight to the
 * matching EntitlementSupport method. resolveRegion first turns a null selection into "auto"
 * before delegating. parseRouteManifest builds an AndroidRouteManifest through MessagingHelpers
 * and validates it before returning it.
 */
package app.android.control;

import java.io.IOException;
import java.util.List;

import app.log.MessagingHelpers;
import app.vpn.AndroidRouteManifest;

import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

/** The connect workflow's name for the EntitlementSupport helpers; each member hands on. */
public final class ConnectHelpers {
    /**
     * The private constructor means the class is only used through its static methods.
     */
    private ConnectHelpers() {
    }

    public static boolean isPlainText(String value) {
        return EntitlementSupport.isPlainText(value);
    }

    /**
     * hasValue and isSet call the same EntitlementSupport.isPlainText as isPlainText, so all three
     * always agree for any input.
     */
    public static boolean hasValue(String value) {
        return EntitlementSupport.isPlainText(value);
    }

    public static boolean isSet(String value) {
        return EntitlementSupport.isPlainText(value);
    }

    public static boolean isRetryable(Exception failure) {
        return EntitlementSupport.isRetryableConnectFailure(failure);
    }

    /** No selected region (null) asks for the automatic choice, as "auto" does. */
    public static String resolveRegion(String selectedRegion, List regions) {
        return EntitlementSupport.resolvePreferredRegion(selectedRegion == null ? "auto" : selectedRegion, regions);
    }

    public static String toJsonString(String value) {
        return EntitlementSupport.toJsonString(value);
    }

    public static boolean isRetryableIoException(IOException failure) {
        return EntitlementSupport.isRetryableIoException(failure);
    }

    /**
     * This gives the same answer as isRetryable, because both delegate to
     * isRetryableConnectFailure.
     */
    public static boolean isTransientHttpFailure(Exception failure) {
        return EntitlementSupport.isRetryableConnectFailure(failure);
    }

    public static int readPositiveInt(String key, JSONObject object) {
        return EntitlementSupport.readPositiveInt(key, object);
    }

    public static Object runWithContext(OperationBudget budget, Function0 block) {
        return EntitlementSupport.runWithContext(budget, block);
    }

    public static AndroidRouteManifest parseRouteManifest(JSONObject manifest) throws JSONException {
        // Parsing comes first and validation second, so callers only receive a manifest that
        // validateManifest has already seen. A malformed JSON object surfaces as the declared
        // JSONException.
        AndroidRouteManifest parsed = MessagingHelpers.manifestFromJson(manifest);
        MessagingHelpers.validateManifest(parsed);
        return parsed;
    }
}
