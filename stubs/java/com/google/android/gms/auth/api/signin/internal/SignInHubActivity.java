// Stand-in for play-services-auth's SignInHubActivity (not on the class path: no registry serves
// play-services-auth): the result it hands back, which stays that of a cancelled sign-in.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    /** The result code. */
    public int A = RESULT_CANCELED;
    /** The result data. */
    public Intent B;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(A, B);
        finish();
    }
}
