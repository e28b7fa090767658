package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs on the main thread when sending a support report failed (kind 10). The pending report
 * stays, so sending again keeps its local_report_id.
 */
public final class GatewayProber implements Function0 {
    public final WelraLioMainActivity activity;
    public final int kind;

    public GatewayProber(WelraLioMainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        this.activity.reportSubmitting = false;
        this.activity.showMessage(VpnMessages2.localize("Couldn't send the report. Check your internet and try again.",
                "Не удалось отправить отчёт. Проверьте интернет и попробуйте снова."));
        return Unit.INSTANCE;
    }
}
