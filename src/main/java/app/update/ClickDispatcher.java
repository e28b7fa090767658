/*
 * Routes a view click to one of several actions chosen by the integer kind given at construction,
 * casting the stored target to the type that kind expects. Most kinds call invoke on a task or
 * action object. Kind 4 clears an EditText and focuses it, and kind 8 forwards the click to the
 * single URLSpan in a SpannableString. Kinds outside 0 to 11 take the default branch and treat the
 * target as a BackgroundTask.
 */
package app.update;

import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;

import app.access.BackgroundTask;
import kotlin.jvm.functions.Function0;
import app.welralio.android.WelraLioMainActivity;

import app.welralio.ui.ActivityActionHandler;
import app.welralio.ui.ActivityActionTask4;
import app.welralio.ui.MainActivityAction4;
import app.welralio.ui.MainActivityAction5;
import app.welralio.ui.RenewalTask;

import java.util.concurrent.atomic.AtomicLong;

/** Click listener that runs the action selected by kind on its target. */
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Must agree with the runtime type of target; a mismatch shows up only at click time, as a
     * ClassCastException from the cast in that branch.
     */
    public final int kind;

    public final Object target;

    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            default: {
                ((BackgroundTask) this.target).invoke();
                break;
            }
            case 11: {
                ((Function0) this.target).invoke();
                break;
            }
            case 10: {
                ((BackgroundTask) this.target).invoke();
                break;
            }
            case 9: {
                AtomicLong requestId = WelraLioMainActivity.nextRequestId;
                ((ActivityActionHandler) this.target).invoke();
                break;
            }
            case 8: {
                AtomicLong requestId = WelraLioMainActivity.nextRequestId;
                SpannableString spannableString = (SpannableString) this.target;
                URLSpan[] spans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
                // The click is forwarded only when the text holds exactly one URLSpan; with none
                // or several, the click does nothing.
                URLSpan span = spans.length == 1 ? spans[0] : null;
                if (span == null) break;
                span.onClick(view);
                break;
            }
            case 7: {
                AtomicLong requestId = WelraLioMainActivity.nextRequestId;
                ((MainActivityAction5) this.target).invoke();
                break;
            }
            case 6: {
                AtomicLong requestId = WelraLioMainActivity.nextRequestId;
                ((BackgroundTask) this.target).invoke();
                break;
            }
            case 5: {
                AtomicLong requestId = WelraLioMainActivity.nextRequestId;
                ((MainActivityAction4) this.target).invoke();
                break;
            }
            case 4: {
                AtomicLong requestId = WelraLioMainActivity.nextRequestId;
                // The field is emptied first and then gets focus, so the user can type a new value
                // straight away.
                EditText editText = (EditText) this.target;
                editText.setText("");
                editText.requestFocus();
                break;
            }
            case 3: {
                AtomicLong requestId = WelraLioMainActivity.nextRequestId;
                ((RenewalTask) this.target).invoke();
                break;
            }
            case 2: {
                AtomicLong requestId = WelraLioMainActivity.nextRequestId;
                ((MainActivityAction4) this.target).invoke();
                break;
            }
            case 1: {
                ((ActivityActionTask4) this.target).invoke();
                break;
            }
            case 0: {
                ((ActivityActionTask4) this.target).invoke();
                break;
            }
        }
    }
}
