package app.access;

import kotlin.jvm.functions.Function0;

/**
 * Wraps a Function0, chosen by kind. Kind 13 is a form dialog's prepare step with nothing to read:
 * it hands back the wrapped request, which the dialog then runs.
 */
public final class ActionWrapper implements Function0 {
    public final Function0 action;
    public final int kind;

    public ActionWrapper(Function0 action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 13:
                return this.action;
            default:
                throw new IllegalStateException("ActionWrapper kind " + this.kind + " has no body yet");
        }
    }
}
