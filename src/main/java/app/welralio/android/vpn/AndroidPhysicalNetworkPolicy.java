package app.welralio.android.vpn;

/** Whether the VPN may run over a physical network: it must be known and, once validated, stays usable. */
public final class AndroidPhysicalNetworkPolicy {
    private Long validatedHandle;

    public synchronized boolean isUsable(Long networkHandle, boolean validated) {
        if (networkHandle == null) {
            return false;
        }
        if (validated) {
            validatedHandle = networkHandle;
            return true;
        }
        return networkHandle.equals(validatedHandle);
    }
}
