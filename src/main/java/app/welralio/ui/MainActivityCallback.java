/*
 * Implements a one-argument callback whose branch is fixed by caseIndex when it is built. Indexes
 * 0 to 3 take a JSON result, update the activity where needed and show a message given in English
 * and Russian to VpnMessages2.localize. Index 4 fills a LinearLayout with the saved-account prompt
 * and its buttons. Any other index treats the argument as a code and returns that code's city JSON
 * text from the app assets, or null.
 */
package app.welralio.ui;

import android.content.Context;
import android.widget.LinearLayout;

import app.welralio.android.WelraLioMainActivity;
import app.tunnel.vpn.TaggedHolder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONObject;

/**
 * Callbacks of the main activity selected by case index: results of account actions,
 * the saved-account screen, and loading orbit city data from the assets.
 */

public final class MainActivityCallback implements Function1 {
/**
 * Each branch casts obj to the type it expects, so a wrong argument type for the configured index
 * throws ClassCastException, and a null argument is rejected by the Intrinsics not-null checks.
 */
@Override
    public Object invoke(Object obj) {
        switch (this.caseIndex) {
        case 0: {
            JSONObject json = (JSONObject) obj;
            AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
            Intrinsics.checkNotNullParameter(json, "it");
             WelraLioMainActivity welraLioMainActivity = this.activity;
             // The flag is cleared before refreshScreen runs, and the dialog appears only after
             // the redraw.
             welraLioMainActivity.hasPendingAction = Boolean.FALSE;
            welraLioMainActivity.refreshScreen();
            VpnMessages2 localizer = VpnMessages2.instance;
            welraLioMainActivity.showMessageDialog(VpnMessages2.localize("Telegram unlinked.", "Telegram отвязан."));
            return Unit.INSTANCE;
        }
        case 1: {
            JSONObject json = (JSONObject) obj;
            AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
            Intrinsics.checkNotNullParameter(json, "it");
             WelraLioMainActivity welraLioMainActivity = this.activity;
            // The account is removed before the dialog is shown, and unlike case 0 no
            // refreshScreen call is made.
            welraLioMainActivity.removeAccount();
            VpnMessages2 localizer = VpnMessages2.instance;
            welraLioMainActivity.showMessageDialog(VpnMessages2.localize("Account deleted.", "Аккаунт удалён."));
            return Unit.INSTANCE;
        }
        case 2: {
            JSONObject json = (JSONObject) obj;
            AtomicLong atomicLong2 = WelraLioMainActivity.nextRequestId;
            Intrinsics.checkNotNullParameter(json, "it");
            VpnMessages2 localizer = VpnMessages2.instance;
            // The JSON result is only null-checked, in this case and in case 3, and its content is
            // never read.
            String msg = VpnMessages2.localize(
                    "Password reset email sent.",
                    "Письмо для смены пароля отправлено."
            );
            this.activity.showMessageDialog(msg);
            return Unit.INSTANCE;
        }
        case 3: {
            JSONObject json = (JSONObject) obj;
            AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
            Intrinsics.checkNotNullParameter(json, "it");
            VpnMessages2 localizer = VpnMessages2.instance;
            String msg = VpnMessages2.localize(
                    "Email sent. Open it to verify your backup email address.",
                    "Письмо отправлено. Откройте его, чтобы подтвердить резервную почту."
            );
            this.activity.showMessageDialog(msg);
            return Unit.INSTANCE;
        }
        case 4: {
            final WelraLioMainActivity welraLioMainActivity = this.activity;
            LinearLayout linearLayout = (LinearLayout) obj;
            AtomicLong atomicLong = WelraLioMainActivity.nextRequestId;
            Intrinsics.checkNotNullParameter(linearLayout, "$this$stackScreen");
            VpnMessages2 localizer = VpnMessages2.instance;
            linearLayout.addView(welraLioMainActivity.createLabel(
                    VpnMessages2.localize(
                            "Your account is saved on this device. Confirm your identity to use it again.",
                            "Ваш аккаунт сохранён на устройстве. Подтвердите вход, чтобы продолжить."),
                    17.0f, Palette.backgroundText()));
            // The retry button appears only when a snapshot is cached, so with snapshotCache null
            // the screen offers just confirm and sign out.
            if (welraLioMainActivity.state.snapshotCache != null) {
                linearLayout.addView(welraLioMainActivity.createButton(VpnMessages2.tryAgain(),
                        new MainActivityAction4(welraLioMainActivity, 27)));
            }
            linearLayout.addView(welraLioMainActivity.createButton(
                    VpnMessages2.localize("Confirm identity", "Подтвердить вход"),
                    new MainActivityAction4(welraLioMainActivity, 28)));
            linearLayout.addView(welraLioMainActivity.createButton(
                    VpnMessages2.localize("Sign out", "Выйти"),
                    new MainActivityAction4(welraLioMainActivity, 29)));
            return Unit.INSTANCE;
        }
        // Any index other than 0 to 4, negatives included, lands here, and obj must be a non-null
        // String code.
        default: {
            Context context = this.activity;
            String id = (String) obj;
            Intrinsics.checkNotNullParameter(id, "code");
            TaggedHolder taggedHolder = RegionMapView.geoLookup;
            // Any failure while opening or reading the city file yields null.
            try {
                // The code goes unchanged into the asset path, so code "de" opens
                // orbit_cities/orbit_cities_de.json, and a missing asset throws and ends in the
                // null return.
                InputStream stream = context.getApplicationContext().getAssets().open("orbit_cities/orbit_cities_" + id + ".json");
                Intrinsics.checkNotNullExpressionValue(stream, "open(...)");
                InputStreamReader inputStreamReader = new InputStreamReader(stream, Charsets.UTF_8);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
                String text;
                try {
                    text = TextStreamsKt.readText(bufferedReader);
                } catch (Throwable failure) {
                    // On a read failure the reader is closed with that failure as the primary
                    // exception, which is then rethrown to the outer catch that returns null.
                    try {
                        throw failure;
                    } catch (Throwable rethrown) {
                        CloseableKt.closeFinally(bufferedReader, failure);
                        throw rethrown;
                    }
                }
                // An exception from close also reaches the outer catch, so the method returns null
                // instead of the text already read.
                bufferedReader.close();
                return text;
            } catch (Throwable error) {
                return null;
            }
        }
        }
    }

public final int caseIndex;
    /**
     * Receives every branch's effects and, in the default branch, is the Context used to reach the
     * assets.
     */
    public final WelraLioMainActivity activity;

    public MainActivityCallback(WelraLioMainActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }
}
