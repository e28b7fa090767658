/*
 * Handles install-session results by matching them against the session id and broadcast id saved
 * in the "welralio_direct_installer_v1" preferences, and ignores any that do not match. A status
 * of 0 records "installed" and a status of -1 records "awaiting_confirmation". Any other status
 * records "failed". Both the success and failure paths clear the installer state, reset the
 * session and show a notification.
 */
package app.welralio.android.push;

import compat.ParcelableCompat;

import app.billing.VpnIntents;
import app.update.DirectInstaller;
import app.update.DirectUpdateStore;

import app.welralio.ui.LocalizedStrings;

import kotlin.jvm.internal.Intrinsics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DirectInstallResultReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (Intrinsics.areEqual(intent.getAction(), "app.welralio.android.push.DIRECT_INSTALL_RESULT")) {
            AtomicBoolean installInProgress = DirectInstaller.installInProgress;
            SharedPreferences sharedPreferences = context.getSharedPreferences("welralio_direct_installer_v1", 0);
            int intExtra = intent.getIntExtra("expected_session_id", -1);
            int i = sharedPreferences.getInt("session_id", -1);
            // The stored session id must be 0 or more and both ids must match. Because -1 is the
            // default on both sides, a missing stored id never passes. For example, stored 12 with
            // intent 12 and the same broadcast id passes.
            if (i >= 0 && intExtra == i && Intrinsics.areEqual(intent.getStringExtra("broadcast_id"), sharedPreferences.getString("broadcast_id", null))) {
                // A missing status defaults to 1, PackageInstaller.STATUS_FAILURE, so it takes the
                // failure path.
                int intExtra2 = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
                // -1 is PackageInstaller.STATUS_PENDING_USER_ACTION. In that case the user still
                // has to confirm, so no state is cleared.
                if (intExtra2 != -1) {
                    VpnIntents vpnIntents = VpnIntents.INSTANCE;
                    if (intExtra2 == 0) {
                        DirectInstaller.clearState(context);
                        vpnIntents.resetSession();
                        DirectUpdateStore.setInstallOutcome(context, "installed");
                        LocalizedStrings localizedStrings = LocalizedStrings.INSTANCE;
                        DirectInstaller.showInstallNotification(context, LocalizedStrings.getString("Приложение обновлено"), null);
                        return;
                    }
                    // Any status other than 0 and -1 is handled as a failure.
                    DirectInstaller.clearState(context);
                    vpnIntents.resetSession();
                    DirectUpdateStore.setInstallOutcome(context, "failed");
                    LocalizedStrings localizedStrings2 = LocalizedStrings.INSTANCE;
                    DirectInstaller.showInstallNotification(context, LocalizedStrings.getString("Обновление не установлено. Откройте 8tunnel и попробуйте ещё раз."), null);
                    return;
                }
                DirectUpdateStore.setInstallOutcome(context, "awaiting_confirmation");
                Intent intent2;
                // On API 33 and above the compat helper reads the confirmation intent. Older
                // versions use the untyped getParcelableExtra.
                if (Build.VERSION.SDK_INT >= 33) {
                    intent2 = (Intent) ParcelableCompat.getParcelableIntent(intent);
                } else {
                    intent2 = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
                }
                // Without a confirmation intent, the outcome is already recorded but no broadcast
                // or notification is sent.
                if (intent2 != null) {
                    // FLAG_ACTIVITY_NEW_TASK lets the confirmation screen be launched from a
                    // broadcast or notification context.
                    intent2.addFlags(268435456);
                    context.sendBroadcast(new Intent("app.welralio.android.push.DIRECT_INSTALL_CONFIRMATION").setPackage(context.getPackageName()).putExtra("android.intent.extra.INTENT", intent2));
                    LocalizedStrings localizedStrings3 = LocalizedStrings.INSTANCE;
                    DirectInstaller.showInstallNotification(context, LocalizedStrings.getString("Нажмите, чтобы подтвердить установку"), intent2);
                    return;
                }
                return;
            }
            return;
        }
        return;
    }
}
