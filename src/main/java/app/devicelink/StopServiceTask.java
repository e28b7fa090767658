/*
 * Runnable whose job is chosen by the constructor used. Type 0 applies a new preview size and
 * rotation to the camera's active preview view while the camera session id still matches. Type 1
 * stops the VPN service for one start request if the service is running and the generation still
 * matches. Any type other than 0 takes the service path.
 */
package app.devicelink;

import android.content.Intent;

import app.welralio.android.vpn.WelraLioVpnService;

public final class StopServiceTask implements Runnable {
    public final int type;
    public final int primaryId;
    public final Object target;
    public final Object argument;
    public final int secondaryId;

    public StopServiceTask(int sessionId, CameraController cameraController, ImageSize imageSize, int rotation) {
        this.type = 0;
        this.primaryId = sessionId;
        this.target = cameraController;
        this.argument = imageSize;
        this.secondaryId = rotation;
    }

    public StopServiceTask(WelraLioVpnService service, Intent intent, int startId, int generation) {
        this.type = 1;
        this.target = service;
        this.argument = intent;
        this.primaryId = startId;
        this.secondaryId = generation;
    }

    @Override
    public void run() {
        switch (this.type) {
            case 0: {
                int sessionId = this.primaryId;
                CameraController cameraController = (CameraController) this.target;
                ImageSize imageSize = (ImageSize) this.argument;
                int rotation = this.secondaryId;
                // A task from an older camera session, or one arriving with no active preview
                // view, changes nothing.
                if (sessionId == cameraController.generation) {
                    CameraPreviewView cameraPreviewView = cameraController.activeRequest;
                    if (cameraPreviewView != null) {
                        cameraPreviewView.videoWidth = imageSize.width;
                        cameraPreviewView.videoHeight = imageSize.height;
                        cameraPreviewView.displayRotation = rotation;
                        cameraPreviewView.updateTransform();
                    }
                }
                return;
            }
            default: {
                WelraLioVpnService welraLioVpnService = (WelraLioVpnService) this.target;
                Intent intent = (Intent) this.argument;
                int startId = this.primaryId;
                int generation = this.secondaryId;
                boolean stop;
                // The check and the increment happen together under the service lock. Example: a
                // task with generation 3 while startGeneration is 3 bumps it to 4, so another
                // pending task carrying 3 then does nothing.
                synchronized (welraLioVpnService.lock) {
                    if (welraLioVpnService.running && generation == welraLioVpnService.startGeneration) {
                        welraLioVpnService.startGeneration++;
                        welraLioVpnService.resetState();
                        stop = true;
                    } else {
                        stop = false;
                    }
                }
                // The stop calls run after the lock is released; stopForeground(1) also removes
                // the notification, and stopSelf(startId) stops the service only if startId is its
                // latest start request.
                if (stop) {
                    welraLioVpnService.finishBootstrapAttempt(intent.getStringExtra("telegram_bootstrap_attempt"));
                    welraLioVpnService.stopForeground(1);
                    welraLioVpnService.stopSelf(startId);
                }
                return;
            }
        }
    }
}
