/*
 * Runs the embedded Xray core for one VPN transport, with at most one instance owning it
 * process-wide. start claims ownership under the static lock, hands the core the socket protector
 * and a duplicated tun descriptor, launches it from a copied JSON config, and checks that it is
 * running and reports the pinned version. stop gives up ownership, stops the core and closes the
 * duplicate. Every call into the core goes through invokeXray, which wraps a method and payload in
 * a JSON envelope, sends it through LibXray.invoke and turns any unsuccessful reply into a
 * ProbeStateException.
 */
package app.billing;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.welralio.android.vpn.WelraLioVpnService;

import app.android.control.PhysicalNetworkFunction;
import app.update.MultiTaskHandler;

import go.Seq;

import java.util.HashMap;
import java.util.concurrent.CancellationException;

import libXray.LibXray;

import org.json.JSONException;
import org.json.JSONObject;

public final class ContentWrapper {

    /**
     * The embedded Xray core is shared by the whole process, so at most one
     * instance may own it at a time.
     */
    public static final Object lock = new Object();
    /**
     * One bridge is shared by every instance and is registered with LibXray as both dialer and
     * listener controller at most once per process.
     */
    public static final MultiTaskHandler controllerBridge = new MultiTaskHandler(4);
    /**
     * Set to the owning instance's protector in start and cleared after stopXray; volatile makes
     * the write visible to threads that read it without taking lock.
     */
    public static volatile PhysicalNetworkFunction sharedProtector;
    /**
     * Read and written only under lock, so registration happens on the first start only.
     */
    public static boolean controllersRegistered;
    /**
     * The instance that currently owns the core, or null when the core is free.
     */
    public static ContentWrapper activeTransport;

    public final Context appContext;
    public final PhysicalNetworkFunction protector;
    /**
     * Keyed by method name, this map holds the request text built for an empty payload, so
     * repeated state and version queries reuse one string; its own monitor guards it because
     * invokeXray takes no other lock.
     */
    public final HashMap<String, String> responseCache = new HashMap<>();
    /**
     * This instance's own duplicate of the tun descriptor; it is non-null from a successful dup in
     * start until stop clears it.
     */
    public ParcelFileDescriptor tunDescriptor;
    public String xrayVersion = "unknown";

    public ContentWrapper(WelraLioVpnService context, PhysicalNetworkFunction protector) {
        this.appContext = context.getApplicationContext();
        this.protector = protector;
    }

    /**
     * Returns false without calling the core unless this instance is the owner and holds a
     * descriptor; any failure of the getXrayState call, including a ProbeStateException, also
     * counts as not running.
     */
    public boolean isRunning() {
        synchronized (lock) {
            if (activeTransport != this || tunDescriptor == null) {
                return false;
            }
            boolean running;
            try {
                running = invokeXray("getXrayState", new JSONObject())
                    .optBoolean("running", false);
            } catch (Throwable ignored) {
                running = false;
            }
            return running;
        }
    }

    public void start(JSONObject manifest, ParcelFileDescriptor tun) {
        synchronized (lock) {
            // A second start on the same instance is refused even if the core has since stopped;
            // stop must run first to clear the descriptor.
            if (tunDescriptor != null) {
                throw new IllegalStateException("Embedded Xray runtime is already owned by this transport");
            }
            if (activeTransport != null) {
                throw new IllegalStateException("Embedded Xray runtime belongs to another transport");
            }
            // Ownership is claimed before any step that can fail, so that stop in the catch sees
            // this instance as owner, stops the core and frees the slot.
            activeTransport = this;
            try {
                Context gomobileAdapter = appContext;
                // The gomobile Seq context is set once per process, guarded by the
                // VpnIntents.INSTANCE monitor and its flag.
                synchronized (VpnIntents.INSTANCE) {
                    if (!VpnIntents.seqContextSet) {
                        Seq.setContext(gomobileAdapter.getApplicationContext());
                        VpnIntents.seqContextSet = true;
                    }
                }
                sharedProtector = protector;
                if (!controllersRegistered) {
                    LibXray.registerDialerController(controllerBridge);
                    LibXray.registerListenerController(controllerBridge);
                    controllersRegistered = true;
                }
                // The core gets its own descriptor, so the caller may close tun independently, and
                // stop closes only this duplicate.
                ParcelFileDescriptor duplicate = ParcelFileDescriptor.dup(tun.getFileDescriptor());
                tunDescriptor = duplicate;
                // Re-parsing the manifest's text gives a copy, so adding env below leaves the
                // caller's object unchanged.
                JSONObject embeddedConfig = new JSONObject(manifest.toString());
                JSONObject env = embeddedConfig.optJSONObject("env");
                if (env == null) {
                    env = new JSONObject();
                    embeddedConfig.put("env", env);
                }
                // The descriptor number travels as a string, e.g. fd 57 becomes "57" under the key
                // "xray.tun.fd".
                env.put("xray.tun.fd", String.valueOf(duplicate.getFd()));
                JSONObject request = new JSONObject()
                    .put("configJSON", embeddedConfig.toString());
                invokeXray("runXrayFromJson", request);
                // isRunning takes lock again here, which works because Java monitors are
                // reentrant.
                if (!isRunning()) {
                    throw new IllegalStateException(
                        "Embedded Xray runtime did not enter the running state"
                    );
                }
                String loadedVersion;
                try {
                    loadedVersion = invokeXray(
                        "xrayVersion",
                        new JSONObject()
                    ).optString("version", "unknown");
                } catch (Throwable ignored) {
                    loadedVersion = "unknown";
                }
                xrayVersion = loadedVersion;
                // A mismatch, including "unknown" when the version query failed, aborts the start
                // through the catch below.
                if (!"26.7.11".equals(xrayVersion)) {
                    throw new IllegalStateException(
                        "Loaded Xray " + xrayVersion + " does not match the pinned 26.7.11 runtime"
                    );
                }
            } catch (Throwable failure) {
                // On any failure the core is stopped and the duplicate closed first. Cancellation
                // is rethrown unchanged; everything else becomes an IllegalStateException with
                // message "android_xray_start_failed", keeping the cause only when it is a
                // ProbeStateException.
                stop();
                if (failure instanceof CancellationException) {
                    throw (CancellationException) failure;
                }
                throw new IllegalStateException(
                    "android_xray_start_failed",
                    failure instanceof ProbeStateException probeFailure
                        ? probeFailure
                        : null
                );
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            // A non-owner still drops and closes its own descriptor but never sends stopXray to
            // the core.
            boolean owner = activeTransport == this;
            if (owner) activeTransport = null;
            ParcelFileDescriptor descriptor = tunDescriptor;
            tunDescriptor = null;
            try {
                if (owner) {
                    try {
                        try {
                            invokeXray("stopXray", new JSONObject());
                        } finally {
                            // The protector is cleared even when stopXray throws.
                            sharedProtector = null;
                        }
                    } catch (CancellationException e) {
                        throw e;
                    } catch (Exception e) {
                        Log.e("WelraLioXray", "android_xray_stop_failed");
                    }
                }
            } finally {
                if (descriptor != null) {
                    try {
                        descriptor.close();
                    } catch (CancellationException e) {
                        throw e;
                    } catch (Exception e) {
                        Log.e("WelraLioXray", "android_xray_descriptor_close_failed");
                    }
                }
            }
        }
    }

    /**
     * Empty payloads reuse a cached request string per method, while non-empty ones are rebuilt on
     * every call. The reply must parse as JSON whose "success" is Boolean true, otherwise a
     * ProbeStateException with a method-specific code is thrown. The "data" object is returned.
     */
    public JSONObject invokeXray(String method, JSONObject payload) {
        String cacheKey = method;
        String requestText;
        if (payload.length() == 0) {
            synchronized (responseCache) {
                requestText = responseCache.get(cacheKey);
                if (requestText == null) {
                    requestText = buildRequest(method, payload);
                    responseCache.put(cacheKey, requestText);
                }
            }
        } else {
            requestText = buildRequest(method, payload);
        }
        String responseText = LibXray.invoke(requestText);
        JSONObject response;
        try {
            response = new JSONObject(responseText);
        } catch (JSONException exception) {
            throw new ProbeStateException("android_xray_response_invalid");
        }
        // A missing success field, or the string "true", fails this check as well.
        if (!Boolean.TRUE.equals(response.opt("success"))) {
            throw new ProbeStateException(switch (method) {
                case "runXrayFromJson" -> "android_xray_start_failed";
                case "stopXray" -> "android_xray_stop_failed";
                case "getXrayState" -> "android_xray_state_unavailable";
                case "xrayVersion" -> "android_xray_version_unavailable";
                default -> "android_xray_bridge_failed";
            });
        }
        JSONObject body = response.optJSONObject("data");
        // A reply without a data object yields an empty object, so callers' optBoolean and
        // optString fall back to their defaults.
        return body == null ? new JSONObject() : body;
    }

    public static String buildRequest(String method, JSONObject payload) {
        try {
            // The envelope carries apiVersion 1, the method name and the payload object, e.g.
            // method "stopXray" with payload {}.
            JSONObject envelope = new JSONObject()
                .put("apiVersion", 1)
                .put("method", method)
                .put("payload", payload);
            return envelope.toString();
        } catch (JSONException exception) {
            // The JSONException is rethrown as it is, without wrapping, even though the method
            // declares no checked exception.
            throw sneakyThrow(exception);
        }
    }

    /** Rethrows a checked exception unchanged, without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
