package app.access;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import app.billing.ServiceHealthSample;
import app.billing.ServiceHealthTransport;
import app.devicelink.ActivityActionTask;
import app.devicelink.Lease;
import app.devicelink.TelegramLogin;
import app.log.MessagingHelpers;
import app.soldafen.SoldaFenClient2;
import app.tunnel.vpn.TaggedHolder;

import kotlin.jvm.functions.Function0;

/**
 * Runnables posted with three values, chosen by kind: 2 hands a Telegram token exchange's outcome
 * to its attempt on the main thread, 7 is a service sample's shared 4000 ms deadline, 16 scrolls
 * the tutorial's step into view, 20 focuses a dialog's text field once the dialog is attached,
 * and 21 tells the server that an admitted quality run ends unmeasured (TaskRunnable 7).
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DispatchTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /** The quality run's cancel (kind 21): the client, the run's API, the run id and the reason. */
    public DispatchTask(SoldaFenClient2 client, TaggedHolder api, String runId, String reason) {
        this(api, runId, reason, 21);
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2: {
                ((TelegramLogin) this.first).complete((Lease) this.second, (ActivityActionTask) this.third);
                return;
            }
            case 7: {
                // At the deadline a sample that is still the transport's active one is checked
                // by its guard, then its probes still running are stopped: their results would
                // count as missing anyway.
                ServiceHealthTransport transport = (ServiceHealthTransport) this.first;
                ServiceHealthSample sample = (ServiceHealthSample) this.second;
                boolean active;
                synchronized (transport) {
                    active = !sample.closed && transport.activeSample == sample;
                }
                if (active) {
                    try {
                        ((Function0) this.third).invoke();
                    } catch (Throwable th) {
                        MessagingHelpers.toFailure(th);
                    }
                    sample.throttle.close();
                }
                return;
            }
            case 16: {
                // The step's top within the scroll view's content, found through its parents.
                View scrollView = (View) this.second;
                View step = (View) this.third;
                int top = step.getTop();
                for (ViewParent parent = step.getParent(); parent instanceof View && parent != scrollView; parent = parent.getParent()) {
                    top += ((View) parent).getTop();
                }
                if (scrollView instanceof ScrollView) {
                    ((ScrollView) scrollView).smoothScrollTo(0, top);
                } else {
                    scrollView.scrollTo(0, top);
                }
                return;
            }
            case 20: {
                // A dialog with a text field opens with the field focused and the keyboard shown.
                AlertDialog dialog = (AlertDialog) this.first;
                View decorView = (View) this.second;
                Context context = (Context) this.third;
                View focused = decorView.findFocus();
                if (dialog.isShowing() && focused != null && focused.onCheckIsTextEditor()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                return;
            }
            case 21: {
                try {
                    ((TaggedHolder) this.first).cancelQualityRun((String) this.second, (String) this.third);
                } catch (Throwable th) {
                    MessagingHelpers.toFailure(th);
                }
                return;
            }
            default:
                throw new IllegalStateException("DispatchTask kind " + this.kind + " has no body");
        }
    }
}
