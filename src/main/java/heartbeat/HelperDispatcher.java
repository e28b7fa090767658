/*
 * Gathers unrelated helpers in one class. Static methods parse credential error codes, route
 * modes, traffic scopes and device-link revocations, resolve auth methods, build VPN app plans and
 * send result-receiver bundles. Instance methods get their behavior from the type number given at
 * construction. That number lets one class act as transformer, profile-installer callback, task
 * continuation, provider, clock and crypto-engine factory. Each instance method that branches
 * compares type against its own values and sends all others to a default. Instances are created
 * with fixed numbers, such as 29 for DEFAULT_INSTANCE and 20 for the clock built in get.
 */
package heartbeat;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.util.Log;

import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;

import com.google.android.gms.internal.play_billing.V0_2;

import app.devicelink.AuthMethod;
import app.devicelink.CleanupState;
import app.devicelink.DeviceLinkRevocation;

import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialInterruptedException;
import androidx.credentials.exceptions.GetCredentialUnknownException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.runtime.ExecutionModule_ExecutorFactory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.gms.cloudmessaging.CloudMessage;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import androidx.profileinstaller.ProfileInstaller;

import kotlin.jvm.internal.Intrinsics;

import text.TextUtil;

import app.vpn.AndroidRouteManifest;
import app.vpn.AppProfile;
import app.vpn.InstalledPackageSnapshot;
import app.vpn.RouteMode;
import app.vpn.TrafficScope;
import app.vpn.VpnAllowedApplicationPlan;

import java.io.Serializable;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;

public final class HelperDispatcher implements Transformer, ProfileInstaller.DiagnosticsCallback, Continuation, javax.inject.Provider, Clock {
    public static final HelperDispatcher DEFAULT_INSTANCE = new HelperDispatcher(29);
    /**
     * Chooses the branch in each instance method that switches on it; values a method does not
     * list take its default branch.
     */
    public final int type;

    public HelperDispatcher(int type) {
        this.type = type;
    }

    /**
     * Matches the code against three known tags, checking the string hash before equals. A null or
     * unmatched code gives GetCredentialUnknownException carrying the message, and so does a tag
     * whose hash matches but whose text differs.
     */
    public static GetCredentialException parseGetResult(String errorCode, String message) {
        if (errorCode != null) {
            int hashCode = errorCode.hashCode();
            if (hashCode != -1567968963) {
                if (hashCode != -154594663) {
                    if (hashCode == 1996705159 && errorCode.equals("GET_NO_CREDENTIALS")) {
                        return new NoCredentialException(message);
                    }
                } else if (errorCode.equals("GET_INTERRUPTED")) {
                    return new GetCredentialInterruptedException(message);
                }
            } else if (errorCode.equals("GET_CANCELED_TAG")) {
                return new GetCredentialCancellationException(message);
            }
        }
        return new GetCredentialUnknownException(message);
    }

    /**
     * Several aliases map to each mode, for example exact_app and android_exact_app both give
     * EXACT_APP; matching is case-sensitive.
     */
    public static RouteMode parseRouteMode(String str) {
        if (str != null) {
            switch (str) {
                case "android_full_device":
                case "full_device":
                case "full_device_tunnel":
                    return RouteMode.FULL_DEVICE;
                case "android_exact_app":
                case "exact_app":
                case "exact_app_routing":
                    return RouteMode.EXACT_APP;
                case "android_app_plus_domain_capture":
                case "browser_capture":
                    return RouteMode.BROWSER_CAPTURE;
                case "custom_domain_capture":
                case "custom_rules":
                    return RouteMode.CUSTOM_DOMAIN_CAPTURE;
            }
        }
        // Null and unknown values both end here, so callers get an exception and never a null
        // mode.
        throw new IllegalArgumentException(TextUtil.concat("Unsupported or missing Android route_mode: ", str));
    }

    public static TrafficScope parseTrafficScope(String scope, String owner) {
        if (scope != null) {
            switch (scope) {
                case "all_device":
                    return TrafficScope.ALL_DEVICE;
                case "selected_service":
                    return TrafficScope.SELECTED_SERVICE;
                case "custom_application":
                    return TrafficScope.CUSTOM_APPLICATION;
            }
        }
        // The message names the owner so the failing entry can be found; a null scope appears as
        // the text null.
        throw new IllegalArgumentException("Unsupported or missing traffic_scope '" + scope + "' for " + owner);
    }

    /**
     * Checks run in a fixed order: not auth-revoked gives null, then pending cleanup, then
     * unconfirmed admission, then flow status. So a pending cleanup reports CLEANUP_PENDING even
     * when admission is also revoked.
     */
    public static CleanupState getRevocationState(DeviceLinkRevocation revocation) {
        Intrinsics.checkNotNullParameter(revocation, "revocation");
        if (!revocation.authRevoked) {
            return null;
        }
        if (revocation.cleanup.equals("pending")) {
            return CleanupState.CLEANUP_PENDING;
        }
        if (!revocation.admissionRevoked) {
            return CleanupState.ADMISSION_UNCONFIRMED;
        }
        // Any activeFlows value other than terminated counts as unconfirmed.
        return revocation.activeFlows.equals("terminated") ? CleanupState.TERMINATED : CleanupState.FLOWS_UNCONFIRMED;
    }

    /**
     * Resolves each name to the first AuthMethod entry with that value and drops unknown names. It
     * then removes repeats while keeping first-seen order, so known names x, y, x give two methods
     * with x first.
     */
    public static List findByNames(List methodNames) {
        ArrayList matches = new ArrayList();
        for (String name : (List<String>) methodNames) {
            Iterator iterator = AuthMethod.entries.iterator();
            Object candidate;
            do {
                if (!iterator.hasNext()) {
                    candidate = null;
                    break;
                }
                candidate = iterator.next();
            } while (!((AuthMethod) candidate).value.equals(name));
            AuthMethod authMethod = (AuthMethod) candidate;
            if (authMethod != null) {
                matches.add(authMethod);
            }
        }
        return CollectionsKt.toList(CollectionsKt.toCollection(matches, new LinkedHashSet()));
    }

    private final void reportResult(int i2, Serializable serializable) {
    }

    private final void clearState() {
    }

    /**
     * Full-device mode lists no apps and needs no route rules. Any other mode keeps only installed
     * packages from the manifest lists, and adds issue codes for an empty result or missing route
     * rules. It also reports whether the kept set differs from the previous one.
     */
    public static VpnAllowedApplicationPlan buildAppRules(AndroidRouteManifest manifest, InstalledPackageSnapshot installed, Set old) {
        Intrinsics.checkNotNullParameter(installed, "installed");
        Intrinsics.checkNotNullParameter(old, "previousAllowedApplications");
        ArrayList arrayList = new ArrayList();
        RouteMode routeMode = RouteMode.FULL_DEVICE;
        RouteMode routeMode2 = manifest.routeMode;
        AppProfile profile = manifest.profileKind;
        // With an empty list, the change flag is true exactly when apps were allowed before; the
        // final true argument is passed only on this path.
        if (routeMode2 == routeMode) {
            EmptyList emptyList = EmptyList.INSTANCE;
            boolean hadAllowedApplications = !old.isEmpty();
            RouteMode routeMode3 = manifest.routeMode;
            AppProfile profile2 = manifest.profileKind;
            return new VpnAllowedApplicationPlan(profile2, routeMode3, emptyList, false, hadAllowedApplications, arrayList, true);
        }
        // Insertion order follows the manifest: service packages, then optional ones, then the
        // mode's capture packages, with repeats kept once.
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        Iterator it = ((Iterable) manifest.servicePackages).iterator();
        Set set;
        while (true) {
            boolean hasNext = it.hasNext();
            // set is assigned on every pass, including the one that breaks, so later loops can use
            // it even when servicePackages is empty.
            set = installed.packages;
            if (!hasNext) {
                break;
            }
            String packageName = (String) it.next();
            Intrinsics.checkNotNullParameter(packageName, "packageName");
            if (set.contains(packageName)) {
                linkedHashSet.add(packageName);
            }
        }
        Iterator it2 = manifest.optionalPackages.iterator();
        while (it2.hasNext()) {
            String packageName2 = (String) it2.next();
            Intrinsics.checkNotNullParameter(packageName2, "packageName");
            if (set.contains(packageName2)) {
                linkedHashSet.add(packageName2);
            }
        }
        // Route rules are required for every mode other than EXACT_APP and FULL_DEVICE, such as
        // the two capture modes.
        boolean needsRouteRules = routeMode2 != RouteMode.EXACT_APP && routeMode2 != RouteMode.FULL_DEVICE;
        if (routeMode2 == RouteMode.BROWSER_CAPTURE) {
            Iterator it3 = manifest.browserCapturePackages.iterator();
            while (it3.hasNext()) {
                String packageName3 = (String) it3.next();
                Intrinsics.checkNotNullParameter(packageName3, "packageName");
                if (set.contains(packageName3)) {
                    linkedHashSet.add(packageName3);
                }
            }
        }
        if (routeMode2 == RouteMode.CUSTOM_DOMAIN_CAPTURE) {
            Iterator it4 = manifest.customCapturePackages.iterator();
            while (it4.hasNext()) {
                String packageName4 = (String) it4.next();
                Intrinsics.checkNotNullParameter(packageName4, "packageName");
                if (set.contains(packageName4)) {
                    linkedHashSet.add(packageName4);
                }
            }
        }
        // The GEMINI profile requires the package named here among the kept ones; without it the
        // whole set is dropped, which then adds the missing-app issue.
        if (profile == AppProfile.GEMINI && !linkedHashSet.contains("com.google.android.googlequicksearchbox")) {
            linkedHashSet.clear();
        }
        if (linkedHashSet.isEmpty()) {
            arrayList.add("device.android_app_missing");
        }
        // For example, BROWSER_CAPTURE with no domains and no CIDRs records
        // profile.route_rules_empty even when apps were found.
        if (needsRouteRules && manifest.domains.isEmpty() && manifest.cidrs.isEmpty()) {
            arrayList.add("profile.route_rules_empty");
        }
        List allowed = CollectionsKt.toList(linkedHashSet);
        // Compared as sets, so the same packages in another order do not count as a change.
        boolean allowedChanged = !old.equals(CollectionsKt.toSet(allowed));
        RouteMode routeMode4 = manifest.routeMode;
        return new VpnAllowedApplicationPlan(profile, routeMode4, allowed, needsRouteRules, allowedChanged, arrayList, false);
    }

    /**
     * Failures send Integer.MAX_VALUE as the result code and carry type and message in the bundle;
     * only the message is null-checked.
     */
    public static void sendFailure(ResultReceiver resultReceiver, String str, String str2) {
        Intrinsics.checkNotNullParameter(resultReceiver, "<this>");
        Intrinsics.checkNotNullParameter(str2, "errMsg");
        Bundle bundle = new Bundle();
        bundle.putBoolean("FAILURE_RESPONSE", true);
        bundle.putString("EXCEPTION_TYPE", str);
        bundle.putString("EXCEPTION_MESSAGE", str2);
        resultReceiver.send(Integer.MAX_VALUE, bundle);
    }

    /**
     * Success sends i3 as the receiver's result code, stores i2 as the request code, and sets
     * FAILURE_RESPONSE to false.
     */
    public static void sendSuccess(ResultReceiver resultReceiver, int i2, int i3, Intent data) {
        Intrinsics.checkNotNullParameter(resultReceiver, "<this>");
        Bundle bundle = new Bundle();
        bundle.putBoolean("FAILURE_RESPONSE", false);
        bundle.putInt("ACTIVITY_REQUEST_CODE", i2);
        bundle.putParcelable("RESULT_DATA", data);
        resultReceiver.send(i3, bundle);
    }

    /**
     * Null throws NullPointerException; a CharSequence is returned as it is, and anything else
     * becomes its toString text.
     */
    public static final CharSequence toCharSequence(Object obj) {
        Objects.requireNonNull(obj);
        return obj instanceof CharSequence ? (CharSequence) obj : obj.toString();
    }

    @Override
    public Object apply(Object obj) {
        // The input is cast, so any other type throws ClassCastException.
        return ((V0_2) obj).b();
    }

    @Override
    public void onResultReceived(int i2, Object serializable) {
        // Type 22 ignores results; every other type logs them under the ProfileInstaller tag.
        switch (this.type) {
            case 22:
                return;
            default:
                String str = "";
                // Codes without a case, such as 9, leave the message empty but are still logged at
                // debug level.
                switch (i2) {
                    case 1:
                        str = "RESULT_INSTALL_SUCCESS";
                        break;
                    case 2:
                        str = "RESULT_ALREADY_INSTALLED";
                        break;
                    case 3:
                        str = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    case 4:
                        str = "RESULT_NOT_WRITABLE";
                        break;
                    case 5:
                        str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    case 6:
                        str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    case 7:
                        str = "RESULT_IO_EXCEPTION";
                        break;
                    case 8:
                        str = "RESULT_PARSE_EXCEPTION";
                        break;
                    case 10:
                        str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    case 11:
                        str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                }
                // Codes 6, 7 and 8 are logged as errors with the payload cast to Throwable, so a
                // payload of another type throws ClassCastException.
                if (i2 != 6 && i2 != 7 && i2 != 8) {
                    Log.d("ProfileInstaller", str);
                    return;
                } else {
                    Log.e("ProfileInstaller", str, (Throwable) serializable);
                    return;
                }
        }
    }

    @Override
    public void onDiagnosticReceived(int code, Object data) {
        // Type 22 stays silent; any other type logs the same compressed-profile message, whatever
        // the code.
        switch (this.type) {
            case 22:
                break;
            default:
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
                break;
        }
    }

    @Override
    public Object then(Task task) {
        // Takes notification_data from the task's Bundle result and yields null when it is absent;
        // a failed task makes getResult throw, and that exception propagates.
        Intent intent = (Intent) ((Bundle) task.getResult()).getParcelable("notification_data");
        if (intent != null) {
            return new CloudMessage(intent);
        }
        return null;
    }

    @Override
    public Object get() {
        // Type 17 supplies the executor; any other type builds the default scheduler config with a
        // type-20 clock, which getTime maps to wall-clock time.
        switch (this.type) {
            case 17:
                return ExecutionModule_ExecutorFactory.executor();
            default:
                HelperDispatcher helperDispatcher = new HelperDispatcher(20);
                return SchedulerConfig.getDefault(helperDispatcher);
        }
    }

    public Object createEngine(Provider provider) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // Types 10 to 15 pick Cipher, KeyAgreement, KeyFactory, KeyPairGenerator, Mac and
        // MessageDigest, and any other type picks Signature. A null provider searches the
        // installed providers; otherwise only the given provider is asked.
        switch (this.type) {
            case 10:
                return provider == null ? Cipher.getInstance("SHA-512") : Cipher.getInstance("SHA-512", provider);
            case 11:
                return provider == null ? KeyAgreement.getInstance("SHA-512") : KeyAgreement.getInstance("SHA-512", provider);
            case 12:
                return provider == null ? KeyFactory.getInstance("SHA-512") : KeyFactory.getInstance("SHA-512", provider);
            case 13:
                return provider == null ? KeyPairGenerator.getInstance("SHA-512") : KeyPairGenerator.getInstance("SHA-512", provider);
            case 14:
                return provider == null ? Mac.getInstance("SHA-512") : Mac.getInstance("SHA-512", provider);
            case 15:
                return provider == null ? MessageDigest.getInstance("SHA-512") : MessageDigest.getInstance("SHA-512", provider);
            default:
                return provider == null ? Signature.getInstance("SHA-512") : Signature.getInstance("SHA-512", provider);
        }
    }

    @Override
    public long getTime() {
        // Type 19 counts time since boot, which includes sleep and ignores clock changes; other
        // types return wall-clock milliseconds.
        switch (this.type) {
            case 19:
                return SystemClock.elapsedRealtime();
            default:
                return System.currentTimeMillis();
        }
    }
}
