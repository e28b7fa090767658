// Stand-in for R8's merge of ResultReceiver subclasses (credentials-play-services-auth's controller
// receivers and the app's own): only the app's kind is called here, which runs its action once the
// service answers.
package receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import kotlin.jvm.functions.Function0;

public final class ResultReceiverBridge extends ResultReceiver {
    private final Function0 action;

    public ResultReceiverBridge(Function0 action, Handler handler, int kind) {
        super(handler);
        this.action = action;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        action.invoke();
    }
}
