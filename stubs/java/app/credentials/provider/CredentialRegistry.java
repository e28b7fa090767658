// Stand-in for a credentials-play-services-auth controller (not on the class path), under the name
// the merged lambdas call: the pending result that a failed launch fails.
package app.credentials.provider;

import com.google.android.gms.tasks.TaskCompletionSource;

public interface CredentialRegistry {

    TaskCompletionSource getCompletionSource();
}
