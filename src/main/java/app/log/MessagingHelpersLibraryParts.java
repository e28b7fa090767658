package app.log;

import android.os.Bundle;

import credentialrequest.CredentialRequest;
import requesterror.InvalidRequestException;
import checks.NullChecks;
import text.TextCharsets;

/**
 * A piece of androidx.credentials that R8 merged into MessagingHelpers. It builds the library's
 * merged (String, Bundle) credential classes, whose constructors the library keeps private, so
 * this file stays out of the build.
 */
final class MessagingHelpersLibraryParts {

    public static CredentialRequest createRequestFromBundle(Bundle bundle) throws InvalidRequestException {
        NullChecks.checkParameter(bundle, "data");
        try {
            Object obj = bundle.get("androidx.credentials.BUNDLE_KEY_REQUEST_JSON");
            NullChecks.checkNotNull(obj);
            if (obj instanceof byte[]) {
                return new CredentialRequest(new String((byte[]) obj, TextCharsets.UTF_8), bundle, 0);
            }
            return new CredentialRequest((String) obj, bundle, 0);
        } catch (Exception e) {
            throw new InvalidRequestException();
        }
    }
}
