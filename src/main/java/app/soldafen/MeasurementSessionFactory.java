/*
 * Builds a PathMeasurementHandle for one lease and endpoint: after casting the four arguments to
 * their expected types and checking each for null, it wraps a new QualityRun given the contract's
 * quality policy hash, a RateLimiter built from the context's socket path and 2, the client ID and
 * the phase callback.
 */
package app.soldafen;

import app.functions.Verifier;
import app.net.RateLimiter;

import java.security.NoSuchAlgorithmException;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MeasurementSessionFactory implements Verifier {
    @Override // app.functions.Verifier
    public final Object verify(Object lease, Object endpoint, Object context, Object onPhase) throws NoSuchAlgorithmException {
        SoldaFenBinding soldaFenBinding = (SoldaFenBinding) lease;
        SoldaFenEndpoint soldaFenEndpoint = (SoldaFenEndpoint) endpoint;
        SoldaFenTransportContext soldaFenTransportContext = (SoldaFenTransportContext) context;
        // The casts come first, so an argument of the wrong type throws ClassCastException before
        // any null check.
        Function1 transformer = (Function1) onPhase;
        Intrinsics.checkNotNullParameter(soldaFenBinding, "lease");
        Intrinsics.checkNotNullParameter(soldaFenEndpoint, "endpoint");
        Intrinsics.checkNotNullParameter(soldaFenTransportContext, "context");
        Intrinsics.checkNotNullParameter(transformer, "onPhase");
        return new PathMeasurementHandle(new QualityRun(soldaFenBinding, soldaFenEndpoint, soldaFenTransportContext.contract.qualityPolicyHash, new RateLimiter(soldaFenTransportContext.socketPath, 2), soldaFenTransportContext.clientId, transformer));
    }
}
