/*
 * Holds a single AuthMethod for use wherever a ReferenceSource is expected.
 */
package app.devicelink;

public final class ReferenceHolder implements ReferenceSource {
    public final app.devicelink.AuthMethod authMethod;

    public ReferenceHolder(app.devicelink.AuthMethod authMethod) {
        this.authMethod = authMethod;
    }
}
