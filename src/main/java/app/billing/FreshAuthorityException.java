/*
 * IOException with a fixed message that also carries, as a flag, whether the VPN session needs
 * fresh authority.
 */
package app.billing;

import java.io.IOException;

public final class FreshAuthorityException extends IOException {
    public final boolean needsFreshAuthority;

    public FreshAuthorityException(boolean z) {
        super("VPN session needs fresh authority");
        this.needsFreshAuthority = z;
    }
}
