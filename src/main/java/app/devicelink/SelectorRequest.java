/*
 * Event value pairing a generation number with an account callback that must be non-null.
 */
package app.devicelink;

import kotlin.jvm.internal.Intrinsics;

public final class SelectorRequest implements DeviceLinkEvent {
    public final long generation;
    public final AccountCallback selector;

    public SelectorRequest(long generation, AccountCallback selector) {
        Intrinsics.checkNotNullParameter(selector, "selector");
        this.generation = generation;
        this.selector = selector;
    }
}
