/*
 * Unchecked exception with a fixed message about expired gateway qualification authority.
 */
package app.billing;

public final class AuthorityExpiredException extends IllegalStateException {
    public AuthorityExpiredException() {
        super("Gateway qualification authority expired");
    }
}
