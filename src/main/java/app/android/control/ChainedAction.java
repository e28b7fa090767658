package app.android.control;

/**
 * Runs the inner action, then releases the optional budget. A null budget is allowed.
 */
public final class ChainedAction implements H2.a_2 {
    public final int kind;
    public final H2.a_2 inner;
    public final OperationBudget cleanup;

    public ChainedAction(H2.a_2 inner, OperationBudget operationBudget, int kind) {
        this.kind = kind;
        this.inner = inner;
        this.cleanup = operationBudget;
    }

    @Override
    public final Object a() {
        switch (kind) {
            case 0:
                {
                    // If inner throws, the budget is not released here.
                    inner.a();
                    OperationBudget budget = this.cleanup;
                    if (budget != null) {
                        budget.release();
                    }
                    return t2.j_2.a;
                }
            default:
                {
                    inner.a();
                    OperationBudget budget = this.cleanup;
                    if (budget != null) {
                        budget.release();
                    }
                    return t2.j_2.a;
                }
        }
    }
}
