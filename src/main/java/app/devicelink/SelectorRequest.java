package app.devicelink;

import I2.i_2;

/**
 * Event carrying an account selector callback tagged with a generation.
 */
public final class SelectorRequest implements DeviceLinkEvent {
    public final long generation;
    public final AccountCallback selector;

    public SelectorRequest(long generation, AccountCallback selector) {
        i_2.e(selector, "selector");
        this.generation = generation;
        this.selector = selector;
    }
}
