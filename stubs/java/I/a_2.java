// Stand-in for R8's name of credentials-play-services-auth's CredentialProviderBaseController.Companion
// (not on the class path): the retryable status codes and the hidden activity's intent extras.
package I;

import android.content.Intent;
import android.os.ResultReceiver;

import com.google.android.gms.common.api.CommonStatusCodes;

import java.util.Set;

public final class a_2 {

    /** Status codes worth a retry. */
    public static final Set<Integer> a = Set.of(CommonStatusCodes.NETWORK_ERROR, CommonStatusCodes.INTERNAL_ERROR);

    private a_2() {
    }

    /** generateHiddenActivityIntent: the receiver, the flow type and the request code go into the intent. */
    public static void a(ResultReceiver resultReceiver, Intent hiddenIntent, String typeTag) {
        hiddenIntent.putExtra("TYPE", typeTag);
        hiddenIntent.putExtra("ACTIVITY_REQUEST_CODE", 1);
        hiddenIntent.putExtra("RESULT_RECEIVER", resultReceiver);
        hiddenIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }
}
