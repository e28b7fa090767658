/*
 * A checked security exception that carries a VerificationFailure. Its message is the constant's
 * name, such as EXPIRED.
 */
package app.android.control;

import java.security.GeneralSecurityException;

public final class ManifestVerificationException extends GeneralSecurityException {

    public final VerificationFailure reason;

    public ManifestVerificationException(VerificationFailure reason) {
        super(reason.name());
        this.reason = reason;
    }
}
