/*
 * Holds the values tied to one run: its UUID, host, token, digest, optional signature, issue time,
 * limits, nonce and label, all in public final fields.
 */
package app.soldafen;

import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SoldaFenBinding {

    public final UUID runId;
    public final String host;
    public final String token;
    @NotNull
    public final String bindingDigest;
    @Nullable public final String serverSignature;
    public final long issuedAt;
    @NotNull public final SoldaFenLimits limits;
    public final byte[] nonce;
    public final String label;

    public SoldaFenBinding(
            UUID runId,
            String host,
            String token,
            @NotNull String bindingDigest,
            String reserved,
            @Nullable String serverSignature,
            long issuedAt,
            @NotNull SoldaFenLimits limits,
            byte[] nonce,
            String label) {
        // Only bindingDigest is null-checked; the other references, limits included, are stored as
        // given. The nonce array is kept without a copy, so any later change the caller makes to
        // it shows through this field.
        Intrinsics.checkNotNullParameter(bindingDigest, "bindingDigest");
        this.runId = runId;
        this.host = host;
        this.token = token;
        this.bindingDigest = bindingDigest;
        this.serverSignature = serverSignature;
        this.issuedAt = issuedAt;
        this.limits = limits;
        this.nonce = nonce;
        this.label = label;
    }
}
