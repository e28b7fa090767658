package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The access check (ActivationTask) failed: its load ends and the plan screen tells why.
 */
public final class ShowLoadErrorTask implements Function0 {
    public final WelraLioMainActivity activity;
    public final String code;
    public final long deadline;
    public final int kind;

    public ShowLoadErrorTask(WelraLioMainActivity activity, String code, long deadline, int kind) {
        this.activity = activity;
        this.code = code;
        this.deadline = deadline;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        WelraLioMainActivity activity = this.activity;
        activity.fetchInFlight = false;
        activity.state.networkName = this.code != null
                ? VpnMessages2.localize("We couldn't check the promo code. Check your connection and try again.", "Не удалось проверить промокод. Проверьте подключение и попробуйте снова.")
                : VpnMessages2.localize("We couldn't load your access. Try again.", "Не удалось загрузить доступ. Попробуйте снова.");
        activity.refreshScreen();
        return Unit.INSTANCE;
    }
}
