package app.access;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Where a DeadlineCallback delivers: the action that takes the purchases (null when there are none to give). */
public final class Clocks {
    public final Function1 action;

    public Clocks(Function1 action) {
        this.action = action;
    }

    public final void h(List result) {
        action.invoke(result);
    }

    public final void complete(List result) {
        h(result);
    }
}
