/*
 * Handles dialog button clicks for the main activity, with kind choosing the action: open the
 * system link settings, start a connection check after the cellular warning, open the support
 * report, or act on a chosen plan option. The argument is a String for kinds 0 to 2 and a
 * PlanOption for the plan branch.
 */
package app.welralio.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import app.welralio.android.WelraLioMainActivity;
import app.log.MessagingHelpers;

import java.util.concurrent.atomic.AtomicLong;
import kotlin.text.Regex;
import kotlin.Unit;

public final class ActivityClickListener implements DialogInterface.OnClickListener {
    public final Object argument;
    public final WelraLioMainActivity activity;
    public final int kind;

    public ActivityClickListener(int kind, WelraLioMainActivity activity, String text) {
        this.kind = kind;
        this.activity = activity;
        this.argument = text;
    }

    /**
     * Plan constructor: fixes kind at 3, which onClick handles in its default branch.
     */
    public ActivityClickListener(PlanOption planOption, WelraLioMainActivity activity) {
        this.kind = 3;
        this.argument = planOption;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object objA = null;
        switch (this.kind) {
            case 0: {
                WelraLioMainActivity mainActivity = this.activity;
                String mode = (String) this.argument;
                long generation = mainActivity.circleRipple.get();
                String accountId = mainActivity.connected.snapshotCache != null ? mainActivity.connected.snapshotCache.tenant.id : null;
                // Mode must be login or link. Any other value throws before pendingRequest is
                // touched.
                if (!mode.equals("login") && !mode.equals("link")) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // Records the generation counter and the account ID at click time, which is null
                // without a snapshotCache. It is set before the settings screen is launched and
                // cleared again only in the failure branch below.
                mainActivity.animationState.pendingRequest = new PendingLinkRequest(generation, mode, accountId);
                try {
                    // API 31 and later open the open-by-default settings screen; older versions
                    // open the app details screen. Both target this package through a package:
                    // URI, and 4409 is the request code given to startActivityForResult.
                    mainActivity.startActivityForResult(new Intent(Build.VERSION.SDK_INT >= 31 ? "android.settings.APP_OPEN_BY_DEFAULT_SETTINGS" : "android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + mainActivity.getPackageName())), 4409);
                    objA = Unit.INSTANCE;
                } catch (Throwable th) {
                    objA = MessagingHelpers.toFailure(th);
                }
                if (t2.f_2.a(objA) != null) {
                    mainActivity.animationState.pendingRequest = null;
                    // The message follows the same API 31 split as the intent, so its instructions
                    // name the settings page that was tried.
                    mainActivity.connected.subscriptionPlanName = Build.VERSION.SDK_INT < 31 ? VpnMessages2.localize("Couldn't open settings. Open this app's settings manually, then under Open by default allow supported links to open in this app.", "Не удалось открыть настройки. Откройте настройки этого приложения вручную, затем в разделе «Открытие по умолчанию» разрешите открывать поддерживаемые ссылки в этом приложении.") : VpnMessages2.localize("Couldn't open settings. Open this app's settings manually and enable its Telegram return address under Supported web addresses.", "Не удалось открыть настройки. Откройте настройки этого приложения вручную и включите адрес возврата Telegram в разделе «Поддерживаемые веб-адреса».");
                    mainActivity.refreshScreen();
                }
                return;
            }

            case 1: {
                WelraLioMainActivity mainActivity = this.activity;
                // Set before the check starts, so the warning counts as shown even if
                // startConnectionCheck throws.
                mainActivity.cellularWarningShown = true;
                mainActivity.startConnectionCheck((String) this.argument);
                return;
            }

            case 2: {
                WelraLioMainActivity mainActivity = this.activity;
                // This is the positive button of the support report dialog in ReportDialogTask,
                // which passes the full report text here.
                mainActivity.lastMessage = (String) this.argument;
                mainActivity.showSupportReportDialog();
                return;
            }

            default: {
                AtomicLong atomicLong = WelraLioMainActivity.getRequestStatuses;
                Regex usernamePattern = PaymentUtils.usernamePattern;
                PlanOption planOption = (PlanOption) this.argument;
                // Only a positive amountMinor goes to checkout. A zero or negative amount is
                // applied through applyPromoCode with false.
                if (planOption.amountMinor > 0) {
                    WelraLioMainActivity mainActivity = this.activity;
                    String promotionID = planOption.promotionID;
                    // A null promotionID keeps the existing ipAddress value instead of clearing
                    // it.
                    mainActivity.connected.ipAddress = promotionID == null ? mainActivity.connected.ipAddress : promotionID;
                    mainActivity.connected.promotionBenefitType = planOption.promotionBenefitType;
                    mainActivity.connected.authToken = planOption.optionId;
                    // Pending state is saved before checkout opens, so the chosen option's fields
                    // are stored first.
                    mainActivity.savePendingState();
                    mainActivity.openPlanCheckout(planOption);
                    return;
                }
                this.activity.applyPromoCode(planOption, false);
                return;
            }
        }
    }
}
