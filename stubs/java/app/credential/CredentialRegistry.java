// Stand-in for a credentials-play-services-auth controller (not on the class path), under the name
// the merged lambdas call: its callback and the executor that callback runs on.
package app.credential;

import androidx.credentials.CredentialManagerCallback;

import java.util.concurrent.Executor;

public interface CredentialRegistry {

    CredentialManagerCallback getCallback();

    Executor getExecutor();
}
