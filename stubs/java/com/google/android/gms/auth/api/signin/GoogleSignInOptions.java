// Stand-in for play-services-auth's GoogleSignInOptions (not on the class path: no registry serves
// play-services-auth); the code only passes it on.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
}
