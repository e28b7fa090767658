/*
 * Mutable state holder whose public fields are read and written directly. The constructor only
 * supplies starting values, such as pingInterval 1.5 and region "globe".
 */
package app.welralio.ui;

public final class TunnelState2 {
    public double pingInterval;
    public String region;
    public long lastUpdateTime = -10000;
    public double latitude = 0.0d;
    public double longitude = 0.0d;
    public double downloadRate = 0.0d;
    public double uploadRate = 0.0d;
    public long connectedSince = 0;
    public long sessionTime = 0;
    public long bytesSent = 0;
    public long bytesReceived = 0;
    public boolean autoConnect = false;
    public boolean killSwitch = false;
    public Spin routingRules = null;
    public AngleRange dnsConfig = null;
    public OrbitMapFocus server = null;
    public OrbitMapPreview profile = null;
    public CameraState inBounds;
    public CameraState outBounds;
    public CameraState limitBounds;

    public TunnelState2() {
        // One CameraState object is assigned to inBounds, outBounds and limitBounds, so all three
        // refer to the same instance until one of the fields is reassigned.
        CameraState cameraState = new CameraState(0.0d, 0.0d, 0.0d, 0.0d, null, 0.0d, 255);
        this.inBounds = cameraState;
        this.outBounds = cameraState;
        this.limitBounds = cameraState;
        this.pingInterval = 1.5d;
        this.region = "globe";
    }
}
