// Stand-in for R8's name of play-services-auth's BeginSignInResult (not on the class path): the
// pending intent of the sign-in UI.
package t1;

import android.app.PendingIntent;

public class m_2 {
    public PendingIntent e;
}
