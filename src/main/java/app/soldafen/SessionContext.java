package app.soldafen;

/**
 * One path-quality run as SoldaFenClient2 holds it in activeRun: the transport it measures, the
 * caller's request, the API it is admitted through, and the client's cancel count (generation)
 * when it started. cancelReason and handle are set later: the first cancel reason, and the
 * measurement once it is launched.
 */
public final class SessionContext {
    public final SoldaFenTransportContext transportContext;
    public final SoldaFenStartRequest request;
    public final QualityServices services;
    public final long generation;
    public final long intentEpoch;
    public volatile String cancelReason;
    public volatile PathMeasurementHandle handle;

    public SessionContext(SoldaFenTransportContext transportContext, SoldaFenStartRequest request, QualityServices services, long generation, long intentEpoch) {
        this.transportContext = transportContext;
        this.request = request;
        this.services = services;
        this.generation = generation;
        this.intentEpoch = intentEpoch;
    }
}
