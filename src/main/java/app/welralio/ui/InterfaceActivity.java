package app.welralio.ui;

import app.welralio.android.WelraLioMainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs on the main thread once the support bundle of a report exists (kind 2): the report is done,
 * so a next report starts fresh, and the user gets the bundle's reference and expiry.
 */
public final class InterfaceActivity implements Function0 {
    public final WelraLioMainActivity activity;
    public final String bundleId;
    public final String expiresAt;
    public final int kind;

    public InterfaceActivity(WelraLioMainActivity activity, String bundleId, String expiresAt, int kind) {
        this.activity = activity;
        this.bundleId = bundleId;
        this.expiresAt = expiresAt;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        WelraLioMainActivity activity = this.activity;
        activity.reportSubmitting = false;
        activity.pendingReportId = null;
        activity.pendingReportJson = null;
        activity.pendingObservationJson = null;
        String message = VpnMessages2.localize("Report sent. Reference for support: " + this.bundleId,
                "Отчёт отправлен. Номер для поддержки: " + this.bundleId);
        if (this.expiresAt.length() > 0) {
            message += VpnMessages2.localize("\nSupport can open it until " + this.expiresAt + ".",
                    "\nПоддержка может открыть его до " + this.expiresAt + ".");
        }
        activity.showMessageDialog(message);
        return Unit.INSTANCE;
    }
}
