/*
 * Runs one of several deferred actions, chosen by the integer kind: a purchase completion, steps
 * of back-camera setup and preview updates, VPN service config, revoke and probe work, an
 * activity-result dispatch, and an automatic reconnect in the main activity. Each branch casts
 * owner and payload to the types that branch expects, so the values a caller passes must match the
 * kind it picks. Most branches compare generation with a counter held by the owner and do nothing
 * once that counter has moved on. A task built for an older attempt can therefore run late without
 * touching newer state.
 */
package app.access;

import android.content.ContextWrapper;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;

import app.android.control.CorrelationContext;
import app.android.control.GatewayDnsVerifier;
import app.android.control.ProviderSwitch;
import app.api.ApiClient;
import app.billing.ServiceHealthSample;
import app.billing.Snapshot2;
import app.billing.TunnelTransport;
import app.billing.VpnIntents;
import app.devicelink.CameraController;
import app.devicelink.CameraPreviewView;
import app.devicelink.DeviceStateCallback;
import app.devicelink.ImageSize;
import app.devicelink.PreviewFrameListener;
import app.devicelink.StopServiceTask;
import app.devicelink.StreamState;
import app.welralio.android.WelraLioMainActivity;
import app.welralio.android.vpn.WelraLioVpnService;
import app.log.MessagingHelpers;
import app.log.ResultValue;
import app.welralio.ui.AccountOperationToken;
import app.welralio.ui.SessionState;

import kotlin.jvm.internal.Intrinsics;

import N1.b_2;


import androidx.activity.result.ActivityResultRegistry;

import kotlin.collections.EmptySet;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;
import kotlin.io.CloseableKt;

public final class DispatchTask2 implements Runnable {
    /**
     * Selects the branch in run; kinds 0 through 7 have their own case and any other value,
     * negative ones included, goes to the main-activity reconnect default.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;
    /**
     * Usually a ticket matched against the owner's current counter; kinds 0 and 7 instead pass it
     * on unchecked, as the purchase generation and the activity-result request code.
     */
    public final int generation;

    public DispatchTask2(int generation, int kind, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.generation = generation;
        this.payload = payload;
    }

    /**
     * The argument order differs from the other constructors (kind comes last here), so callers
     * must match each signature carefully.
     */
    public DispatchTask2(int generation, CameraController cameraController, Object payload, int kind) {
        this.kind = kind;
        this.generation = generation;
        this.owner = cameraController;
        this.payload = payload;
    }

    public DispatchTask2(ContextWrapper contextWrapper, Object payload, int generation, int kind) {
        this.kind = kind;
        this.owner = contextWrapper;
        this.payload = payload;
        this.generation = generation;
    }

    @Override
    public final void run() {
        int taskKind = this.kind;
        // Only the probe branch (kind 6) reads or clears this flag.
        boolean stillCurrent = true;
        switch (taskKind) {
            case 0:
                ResultValue resultValue = (ResultValue) this.owner;
                Object manager = this.payload;
                // A response code of 0 counts as success; any other code completes the pending
                // purchase as a failure.
                PurchaseManager.access$completePending(this.generation, (PurchaseManager) manager, resultValue.responseCode == 0);
                return;

            case 1:
                CameraController cameraController = (CameraController) this.owner;
                int cameraGeneration = this.generation;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.payload;
                // Resources are released before the generation check, so even a task for an older
                // attempt clears what the controller currently holds.
                cameraController.releaseResources();
                if (cameraGeneration == cameraController.generation) {
                    try {
                        // Zero means the permission is granted; any other result fails this
                        // attempt without asking for the permission.
                        if (cameraController.context.checkSelfPermission("android.permission.CAMERA") != 0) {
                            cameraController.fail(cameraGeneration);
                            return;
                        }
                        CameraManager cameraManager = cameraController.context.getSystemService(CameraManager.class);
                        if (cameraManager == null) {
                            cameraController.fail(cameraGeneration);
                            return;
                        }
                        String findBackCameraId = CameraController.findBackCameraId(cameraManager);
                        if (findBackCameraId == null) {
                            cameraController.fail(cameraGeneration);
                            return;
                        }
                        CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(findBackCameraId);
                        StreamConfigurationMap streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                        if (streamConfigurationMap == null) {
                            cameraController.fail(cameraGeneration);
                            return;
                        }
                        Size[] outputSizes = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);
                        // A missing size array is treated as empty, so b_2.f sees an empty list
                        // rather than null.
                        if (outputSizes == null) {
                            outputSizes = new Size[0];
                        }
                        ArrayList arrayList = new ArrayList(outputSizes.length);
                        for (Size size : outputSizes) {
                            arrayList.add(new ImageSize(size.getWidth(), size.getHeight()));
                        }
                        ImageSize previewSize = b_2.f(arrayList);
                        if (previewSize == null) {
                            cameraController.fail(cameraGeneration);
                            return;
                        }
                        // Sizes for the ImageReader are looked up separately, under format code
                        // 35, so preview and frame sizes can differ.
                        Size[] outputSizes2 = streamConfigurationMap.getOutputSizes(35);
                        if (outputSizes2 == null) {
                            outputSizes2 = new Size[0];
                        }
                        ArrayList arrayList2 = new ArrayList(outputSizes2.length);
                        for (Size size2 : outputSizes2) {
                            arrayList2.add(new ImageSize(size2.getWidth(), size2.getHeight()));
                        }
                        ImageSize frameSize = b_2.f(arrayList2);
                        if (frameSize == null) {
                            cameraController.fail(cameraGeneration);
                            return;
                        }
                        Integer orientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                        // When the characteristics give no sensor orientation, 90 is used.
                        int sensorOrientation = orientation != null ? orientation.intValue() : 90;

                        // Make sure afModes is never null
                        int[] afModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                        if (afModes == null) {
                            afModes = new int[0];
                        }

                        // The buffer size is set before the Surface is built, so the surface
                        // carries the chosen preview dimensions.
                        surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height);
                        Surface surface = new Surface(surfaceTexture);
                        cameraController.surface = surface;
                        // The reader uses the same format code 35 as the size query and holds at
                        // most 2 images at a time.
                        ImageReader newInstance = ImageReader.newInstance(frameSize.width, frameSize.height, 35, 2);
                        cameraController.imageReader = newInstance;
                        newInstance.setOnImageAvailableListener(new PreviewFrameListener(cameraController, cameraGeneration), cameraController.handler);
                        // The preview size and orientation go to the main thread before the camera
                        // is opened.
                        cameraController.mainHandler.post(new StopServiceTask(cameraGeneration, cameraController, previewSize, sensorOrientation));
                        // Device callbacks run on the controller's handler and receive the
                        // surface, the reader and the autofocus modes, which are non-null by this
                        // point.
                        cameraManager.openCamera(findBackCameraId, new DeviceStateCallback(cameraGeneration, cameraController, surface, newInstance, afModes), cameraController.handler);
                    } catch (CameraAccessException e) {
                        // Every failure path, thrown or checked, ends in fail with this attempt's
                        // generation.
                        cameraController.fail(cameraGeneration);
                    } catch (RuntimeException e) {
                        cameraController.fail(cameraGeneration);
                    }
                }
                return;

            case 2:
                int messageGeneration = this.generation;
                CameraController messageController = (CameraController) this.owner;
                String message = (String) this.payload;
                // Messages from an older attempt are dropped and never reach the listener.
                if (messageGeneration == messageController.generation) {
                    messageController.listener.invoke(message);
                }
                return;

            case 3:
                int stateGeneration = this.generation;
                CameraController stateController = (CameraController) this.owner;
                StreamState streamState = (StreamState) this.payload;
                if (stateGeneration == stateController.generation) {
                    // The state is applied only while a preview view is attached; a null
                    // activeRequest drops it.
                    CameraPreviewView cameraPreviewView = stateController.activeRequest;
                    if (cameraPreviewView != null) {
                        cameraPreviewView.applyState(streamState);
                    }
                }
                return;

            case 4:
                WelraLioVpnService service = (WelraLioVpnService) this.owner;
                JSONObject config = (JSONObject) this.payload;
                int configGeneration = this.generation;
                synchronized (service.lock) {
                    // activeConfig is compared by reference, so an equal but different JSONObject
                    // does not count; the config is also skipped while the service is inactive or
                    // stopping.
                    if (service.activeConfig == config && configGeneration == service.configGeneration && service.active && !service.stopping) {
                        service.applyConfig(config, true, false);
                    }
                }
                return;

            case 5:
                String attemptToken = (String) this.payload;
                VpnIntents companion = WelraLioVpnService.Companion;
                try {
                    // Any failure of the revoke request is passed to MessagingHelpers.toFailure
                    // and not rethrown, so the follow-up below still runs.
                    ApiClient.requestWithDefaults$default(new ApiClient(null, null, null, null, 63), "POST", app.android.control.EntitlementSupport.serviceOrigin("https://api.service.example"), "/v1/auth/telegram/bootstrap/revoke", new JSONObject().put("attempt_token", attemptToken), new CorrelationContext(7, null, null), null, null, 480);
                } catch (Throwable e) {
                    MessagingHelpers.toFailure(e);
                }
                WelraLioVpnService revokingService = (WelraLioVpnService) this.owner;
                // This runs after the request whether it succeeded or failed, and carries this
                // task's generation over to the handler thread.
                revokingService.handler.post(new ServiceTask(revokingService, this.generation, 1));
                return;

            case 6:
                WelraLioVpnService probingService = (WelraLioVpnService) this.owner;
                TunnelTransport tunnelTransport = (TunnelTransport) this.payload;
                int probeGeneration = this.generation;
                synchronized (probingService.lock) {
                    // The probe counts as stale if the generation or transport changed, if the
                    // service is suspended or stopping, or if it has no active snapshot id.
                    if (probeGeneration != probingService.probeGeneration || probingService.activeTransport != tunnelTransport || probingService.suspended || probingService.stopping || probingService.activeSnapshotId == null) {
                        stillCurrent = false;
                    } else {
                        Snapshot2 snapshot = probingService.currentSnapshot();
                        // A null snapshot compares as null against the non-null activeSnapshotId,
                        // so it also marks the probe stale.
                        if (!Intrinsics.areEqual(snapshot != null ? Long.valueOf(snapshot.handle) : null, probingService.activeSnapshotId)) {
                            stillCurrent = false;
                        }
                    }
                }
                // A missing expiry reads as 0 and blocks the probe. If the expiry is 1000 ms
                // before the current time, the check fails and nothing runs. These checks run
                // outside the lock.
                if (stillCurrent && !tunnelTransport.cancelled && tunnelTransport.runtime.isRunning() && tunnelTransport.vpnConfig.optLong("credential_expires_at_epoch_ms", 0L) > System.currentTimeMillis()) {
                    try {
                        GatewayDnsVerifier.verifyDnsHandoff(tunnelTransport.vpnConfig);
                        // The sample must be closed on both paths below.
                        ServiceHealthSample sample = tunnelTransport.gatewayProber.startSample(EmptySet.INSTANCE, 0, new ProviderSwitch(22));
                        try {
                            sample.awaitEgress();
                        } catch (Throwable error) {
                            try {
                                throw error;
                            } catch (Throwable rethrown) {
                                // On failure the sample goes to CloseableKt.closeFinally with the error before it is
                                // rethrown. On success it is closed at the end of the block.
                                CloseableKt.closeFinally(sample, error);
                                throw rethrown;
                            }
                        }
                        sample.close();
                    } catch (Exception e) {
                        // Restore the interrupt flag when the probe was interrupted
                        if (e instanceof InterruptedException) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                return;

            case 7:
                ((ActivityResultRegistry) this.owner).dispatchResult(this.generation, (Serializable) this.payload);
                return;

            default:
                WelraLioMainActivity welraLioMainActivity = (WelraLioMainActivity) this.owner;
                AccountOperationToken accountOperationToken = (AccountOperationToken) this.payload;
                int version = this.generation;
                // The reconnect applies only if the activity is not finishing, the account token
                // still equals the current account, and no newer connection attempt has started.
                if (!welraLioMainActivity.finishing && Intrinsics.areEqual(accountOperationToken, welraLioMainActivity.currentAccount()) && version == welraLioMainActivity.connectionAttempt) {
                    SessionState sessionState = welraLioMainActivity.state;
                    // Connecting also requires a completed, auto-update session, an active
                    // credential-store intent, and no busy or reconnecting state.
                    if (sessionState.isCompleted && sessionState.isAutoUpdate && welraLioMainActivity.getCredentialStore().isIntentActive() && !welraLioMainActivity.isBusy() && !welraLioMainActivity.isReconnecting2()) {
                        welraLioMainActivity.connect();
                    }
                }
                return;
        }
    }
}
