package app.welralio.ui;

import app.devicelink.ActivityRunnable2;
import app.devicelink.TelegramLogin;

import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function1;

/**
 * Runnables of the Telegram sign-in, chosen by kind. Kind 3 ends an attempt that cannot start
 * (Telegram sign-in is not set up in this build) with a failure, if it is still the latest one.
 */
public final class TelegramTask implements Runnable {
    public final int kind;
    public final TelegramLogin login;
    public final long generation;
    public final Function1 callback;

    public TelegramTask(TelegramLogin login, long generation, Function1 callback, int kind) {
        this.kind = kind;
        this.login = login;
        this.generation = generation;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                if (((AtomicLong) login.pollGeneration).get() == generation) {
                    callback.invoke(ActivityRunnable2.INSTANCE);
                }
                return;
            default:
                throw new IllegalStateException("TelegramTask kind " + this.kind + " has no body yet");
        }
    }
}
