// Stand-in for R8's name of credentials-play-services-auth's begin-sign-in controller (not on the
// class path): the context it starts from and the receiver its result goes to.
package M;

import android.content.Context;
import android.os.ResultReceiver;

public class a_2 {
    public Context d;
    public ResultReceiver h;
}
