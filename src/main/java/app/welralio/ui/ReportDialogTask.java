/*
 * Shows one of three dialogs about a check result record, chosen by kind: a summary alert, a
 * details alert or a support report dialog. The report text is built from the activity's
 * describeCheckResult, buildResultSummary and buildDetails. Its positive button hands that text to
 * ActivityClickListener with kind 2.
 */
package app.welralio.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.welralio.android.WelraLioMainActivity;
import app.soldafen.SoldaFenRecord;
import app.util.CommonUtils;

import java.util.concurrent.atomic.AtomicLong;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReportDialogTask implements Function0 {
    public final int kind;
    public final WelraLioMainActivity activity;
    public final SoldaFenRecord report;

    public ReportDialogTask(WelraLioMainActivity welraLioMainActivity, SoldaFenRecord soldaFenRecord, int kind) {
        this.kind = kind;
        this.activity = welraLioMainActivity;
        this.report = soldaFenRecord;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        WelraLioMainActivity mainActivity = this.activity;
        SoldaFenRecord soldaFenRecord = this.report;
        switch (this.kind) {
            case 0: {
                AtomicLong atomicLong = WelraLioMainActivity.getRequestStatuses;
                mainActivity.showAlert(VpnMessages2.localize("What we checked", "Что проверено"), mainActivity.buildResultSummary(soldaFenRecord));
                return unit;
            }
            case 1: {
                AtomicLong atomicLong = WelraLioMainActivity.getRequestStatuses;
                mainActivity.showAlert(VpnMessages2.localize("Details", "Подробности"), mainActivity.buildDetails(soldaFenRecord));
                return unit;
            }
            default: {
                AtomicLong atomicLong = WelraLioMainActivity.getRequestStatuses;
                // Parts are joined with blank lines in this order: result description, summary,
                // details. The review notice is added only to the displayed message, not to the
                // text passed to the button.
                String strConcat3 = CommonUtils.concat3(WelraLioMainActivity.describeCheckResult(soldaFenRecord), "\n\n", CommonUtils.concat3(mainActivity.buildResultSummary(soldaFenRecord), "\n\n", mainActivity.buildDetails(soldaFenRecord)));
                TitledAlertDialogBuilder titledAlertDialogBuilder = mainActivity.createDialogBuilder();
                // The negative button has no listener and only closes the dialog. The positive one
                // stores the report text as lastMessage and opens the support dialog.
                AlertDialog dialogCreate = titledAlertDialogBuilder.setTitle(VpnMessages2.localize("Support report", "Отчёт для поддержки")).setMessage(strConcat3 + "\n\n" + VpnMessages2.localize("Review the report before sharing it. It contains no addresses, access keys, or data from your apps.", "Просмотрите отчёт перед отправкой. В нём нет адресов, ключей доступа и данных из ваших приложений.")).setNegativeButton(VpnMessages2.localize("Keep current connection", "Оставить как есть"), (DialogInterface.OnClickListener) null).setPositiveButton(VpnMessages2.localize("Open support", "Открыть поддержку"), new ActivityClickListener(2, mainActivity, strConcat3)).create();
                dialogCreate.show();
                // The buttons exist only once the dialog is shown, so all-caps is turned off after
                // show(). -1 and -2 are the positive and negative buttons.
                dialogCreate.getButton(-1).setAllCaps(false);
                dialogCreate.getButton(-2).setAllCaps(false);
                return unit;
            }
        }
    }
}
