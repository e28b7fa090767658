/*
 * Adapts a Kotlin no-argument function to an Android click listener, so each click on the view
 * invokes the stored action once, on the thread that delivers the click. The kind number chosen at
 * construction only picks a switch branch, and every branch, including the default, invokes the
 * action the same way and discards its return value.
 */
package app.welralio.ui;

import android.view.View;

import app.welralio.android.WelraLioMainActivity;

import java.util.concurrent.atomic.AtomicLong;
import kotlin.jvm.functions.Function0;

/**
 * Click listener that runs the given action.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Branch selector given by the creator; the values 0 through 13 have their own cases, and any
     * other value falls to the default, with the same visible outcome.
     */
    public final int kind;
    /**
     * Function run on every click; onClick calls it without a null check, so a null action throws
     * NullPointerException on the first click.
     */
    public final Function0 action;

    public ActionClickListener(Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // The action is copied into a local before the switch, and whatever it returns is ignored
        // in every branch.
        Function0 lambda = action;
        switch (kind) {
            case 0:
                lambda.invoke();
                break;
            case 1: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                lambda.invoke();
                break;
            }
            case 2: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                lambda.invoke();
                break;
            }
            case 3: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                lambda.invoke();
                break;
            }
            case 4: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                lambda.invoke();
                break;
            }
            case 5: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                lambda.invoke();
                break;
            }
            case 6: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                lambda.invoke();
                break;
            }
            case 7: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                lambda.invoke();
                break;
            }
            case 8: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                lambda.invoke();
                break;
            }
            case 9: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                lambda.invoke();
                break;
            }
            case 10: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                lambda.invoke();
                break;
            }
            case 11: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                lambda.invoke();
                break;
            }
            case 12: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                lambda.invoke();
                break;
            }
            case 13: {
                AtomicLong nextRequestId = WelraLioMainActivity.nextRequestId;
                lambda.invoke();
                break;
            }
            default:
                lambda.invoke();
                break;
        }
    }
}
