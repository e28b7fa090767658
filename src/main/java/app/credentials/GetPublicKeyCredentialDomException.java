/*
 * Wraps a DomError as a CodedException: the constructor builds the type string in the static
 * typeOf before calling super, because a constructor can run only static code ahead of its
 * superclass call.
 */
package app.credentials;

import app.errors.CodedException;
import kotlin.jvm.internal.Intrinsics;
import androidx.credentials.exceptions.domerrors.DomError;

import org.jetbrains.annotations.NotNull;

/**
 * A DOM exception whose type is the public-key-credential DOM exception prefix followed by the
 * source's value.
 */
public final class GetPublicKeyCredentialDomException extends CodedException {
    public static final int FLAG_NONE = 0;
    /**
     * FLAG_DEFAULT has the same value as FLAG_NONE, 0.
     */
    public static final int FLAG_DEFAULT = FLAG_NONE;

    public GetPublicKeyCredentialDomException(
            @NotNull DomError source, @NotNull String message) {
        super(typeOf(source), message);
    }

    /**
     * Intrinsics first checks that the joined string is not null, then an empty result is rejected
     * with IllegalArgumentException before it reaches the superclass.
     */
    @NotNull
    private static String typeOf(@NotNull DomError source) {
        final String type =
                "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/"
                        .concat(source.getType());
        Intrinsics.checkNotNullParameter(type, "type");
        if (type.length() <= 0) {
            throw new IllegalArgumentException("type must not be empty");
        }
        return type;
    }
}
