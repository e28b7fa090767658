// Stand-in for credentials-play-services-auth's HiddenActivity (not on the class path: it needs
// play-services-auth). With no Play services sign-in here, it answers as a cancelled flow does.
package androidx.credentials.playservices.controllers.identityauth;

import android.app.Activity;
import android.os.Bundle;

public final class HiddenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
