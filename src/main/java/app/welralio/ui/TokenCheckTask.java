/*
 * Continues a connection flow only if requestToken still equals the activity's bytesInCounter;
 * otherwise it does nothing and returns Unit. When strict is false, it clears connecting2 and
 * shows the stay-connected save error. When strict is true, it may first start the tunnel in
 * redirect mode. It then either requests a persistent connection when async is set or connects the
 * server session directly.
 */
package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class TokenCheckTask implements Function0 {
    public final long requestToken;
    public final WelraLioMainActivity activity;
    public final boolean strict;
    public final boolean useRedirect;
    public final boolean async;
    public final boolean stayConnected;
    public final String accountId;

    public TokenCheckTask(long token, WelraLioMainActivity activity, boolean strict, boolean useRedirect, boolean async, boolean stayConnected, String accountId) {
        this.requestToken = token;
        this.activity = activity;
        this.strict = strict;
        this.useRedirect = useRedirect;
        this.async = async;
        this.stayConnected = stayConnected;
        this.accountId = accountId;
    }

    @Override
    public final Object invoke() {
        long token = this.requestToken;
        WelraLioMainActivity welraLioMainActivity = this.activity;
        boolean strict = this.strict;
        boolean useRedirect = this.useRedirect;
        boolean async = this.async;
        boolean stayConnected = this.stayConnected;
        String accountId = this.accountId;
        // A stale token leaves every flag and the screen untouched.
        if (token == welraLioMainActivity.bytesInCounter.get()) {
            if (!strict) {
                welraLioMainActivity.connecting2 = false;
                SessionState sessionState = welraLioMainActivity.state;
                VpnMessages2 vpnMessages = VpnMessages2.instance;
                sessionState.setDeviceLocale(VpnMessages2.stayConnectedSaveError());
                welraLioMainActivity.refreshScreen();
            } else {
                // Redirect mode sets isRedirecting, saves the strict setting and starts the tunnel
                // before the connection request below.
                if (useRedirect) {
                    welraLioMainActivity.state.isRedirecting = true;
                    welraLioMainActivity.saveKillSwitchStrictMode();
                    welraLioMainActivity.startTunnelConnection();
                }
                if (async) {
                    // isCompleted mirrors useRedirect before the screen is refreshed.
                    welraLioMainActivity.state.isCompleted = useRedirect;
                    welraLioMainActivity.refreshScreen();
                    welraLioMainActivity.requestPersistentConnection(token, accountId, useRedirect, stayConnected, true);
                } else {
                    // useRedirect fills the second and third flags. The last flag is useRedirect
                    // && !stayConnected, so useRedirect true with stayConnected true passes false.
                    welraLioMainActivity.connectServerSession(token, accountId, useRedirect, useRedirect, useRedirect && !stayConnected);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
