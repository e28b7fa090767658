/*
 * Holds a single shared MultiTaskHandler, built with 3 when the class loads.
 */
package app.soldafen;

import app.update.MultiTaskHandler;

public final class TransportDefaults {
    public static final MultiTaskHandler HANDLER;

    static {
        HANDLER = new MultiTaskHandler(3);
    }
}
