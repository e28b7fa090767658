/*
 * Removes the splash screen view as soon as the system hands it over, with no exit animation.
 */
package app.welralio.ui;

import android.window.SplashScreen;
import android.window.SplashScreenView;

import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.internal.Intrinsics;

public final class SplashExitListener implements SplashScreen.OnExitAnimationListener {
    @Override
    public final void onSplashScreenExit(SplashScreenView splashScreenView) {
        AtomicLong counter = WelraLioMainActivity.sharedCounter;
        Intrinsics.checkNotNullParameter(splashScreenView, "splashScreenView");
        splashScreenView.remove();
    }
}
