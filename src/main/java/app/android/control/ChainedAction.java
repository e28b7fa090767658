/*
 * Function0 wrapper that runs an inner action, then releases an optional OperationBudget, and
 * returns Unit.
 */
package app.android.control;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ChainedAction implements Function0 {
    public final int kind;
    public final Function0 inner;
    public final OperationBudget cleanup;

    public ChainedAction(Function0 inner, OperationBudget operationBudget, int kind) {
        this.kind = kind;
        this.inner = inner;
        this.cleanup = operationBudget;
    }

    @Override
    public final Object invoke() {
        // Both branches do the same thing, so the kind value does not change behaviour.
        switch (kind) {
            case 0:
                {
                    // The release follows the inner call without a finally, so it happens only if
                    // inner returns normally; an exception from inner propagates without it.
                    inner.invoke();
                    OperationBudget budget = this.cleanup;
                    if (budget != null) {
                        budget.release();
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    inner.invoke();
                    OperationBudget budget = this.cleanup;
                    if (budget != null) {
                        budget.release();
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
