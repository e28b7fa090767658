/*
 * Exception that carries a type string and a message, both passed unchanged to its TypedException
 * superclass.
 */
package app.credentials;

import app.errors.TypedException;

import org.jetbrains.annotations.NotNull;

public final class CredentialDomException extends TypedException {
    public CredentialDomException(@NotNull String type, @NotNull CharSequence message) {
        super(type, message);
    }
}
