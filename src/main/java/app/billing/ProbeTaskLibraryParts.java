/*
 * Settles a unit of work once its worker's outcome is known, and returns a Boolean that is true
 * only on the paths that ask for a later run. call() reads the outcome from arg and the handler,
 * with its id, DAO and request, from arg2, then branches on the outcome's type. An n0.v_2 outcome
 * is matched against the stored state and the result's type. An n0.u outcome hands its value to
 * cmd.d. An n0.w_2 outcome resets the work for another run.
 */
package app.billing;

import android.database.Cursor;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import java.util.ArrayList;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;

/**
 * Kind 2 of ProbeTask: androidx.work's WorkerWrapper handling a worker's outcome, which R8 merged
 * into ProbeTask. It works on the WorkerWrapper's work spec, DAOs and database, which the library
 * keeps private, and nothing in the app builds a ProbeTask of kind 2, so this file stays out of
 * the build.
 */
final class ProbeTaskLibraryParts {
    /**
     * Selects the branch in call(); only 2 is handled.
     */
    public int kind;
    public Object arg;
    public Object arg2;

    public final Object call() {
        boolean z;
        // Any other kind falls through and returns null, not a Boolean.
        switch (this.kind) {
            case 2:
                n0.x_2 worker = (n0.x_2) this.arg;
                boolean isSuccess = worker instanceof n0.v_2;
                n0.D_2 cmd = (n0.D_2) this.arg2;
                String id = cmd.c;
                v0.p_2 dao = cmd.i;
                // Set when the work has to be rescheduled
                z = false;
                if (isSuccess) {
                    m0.q_2 result = ((n0.v_2) worker).a;
                    int state = dao.g(id);
                    cmd.h.t().f(id);
                    // State 0 ends here with false. State 2 goes on to inspect the result. Any
                    // other state that CommonUtils.isTerminalState rejects is rescheduled with
                    // -512.
                    if (state != 0) {
                        if (state == 2) {
                            boolean z2 = result instanceof m0.p_2;
                            String name = cmd.l;
                            v0.o_2 request = cmd.a;
                            if (z2) {
                                m0.r_2.e().f(n0.E_2.a, "Worker result SUCCESS for " + name);
                                // When request.d() is true, both the p_2 and the failure branch
                                // end in cmd.c() and store no state or output.
                                if (request.d()) {
                                    cmd.c();
                                } else {
                                    // Stores state 3 and the output data before the dependents are
                                    // examined.
                                    dao.n(3, id);
                                    m0.f_2 outputData = ((m0.p_2) result).a;
                                    Intrinsics.checkNotNullExpressionValue(outputData, "success.outputData");
                                    dao.m(id, outputData);
                                    cmd.f.getClass();
                                    long currentTimeMillis = System.currentTimeMillis();
                                    // Only dependents whose stored state equals 5 are considered;
                                    // all others are skipped.
                                    int status = 5;

                                    v0.c dependencyDao = cmd.j;
                                    ArrayList<String> dependents = dependencyDao.h(id);

                                    for (String str : dependents) {
                                        if (dao.g(str) == status) {
                                            // The count is zero when every prerequisite of the
                                            // dependent is in state 2. For example, two
                                            // prerequisites both in state 2 give COUNT 0, so the
                                            // expression reads 1 and the dependent is moved to
                                            // state 1.
                                            b0.s_2 runnablePrepareQuery = b0.s_2.d(1, "SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)");
                                            runnablePrepareQuery.m(1, str);
                                            WorkDatabase supportEnqueueJobarrayResult = (WorkDatabase_Impl) dependencyDao.f;
                                            supportEnqueueJobarrayResult.b();

                                            Cursor runnableResult = supportEnqueueJobarrayResult.m(runnablePrepareQuery);
                                            boolean z3 = false;
                                            try {
                                                if (runnableResult.moveToFirst()) {
                                                    if (runnableResult.getInt(0) != 0) {
                                                        z3 = true;
                                                    }
                                                }
                                            } finally {
                                                // Runs even if reading throws, so the cursor is
                                                // closed and the query released on every path.
                                                runnableResult.close();
                                                runnablePrepareQuery.g();
                                            }

                                            // If the cursor had no row, z3 stays false and the
                                            // dependent is left unchanged.
                                            if (z3) {
                                                m0.r_2.e().f(n0.E_2.a, "Setting status to enqueued for ".concat(str));
                                                dao.n(1, str);
                                                // Every dependent gets the same timestamp, captured
                                                // once before the loop.
                                                dao.l(currentTimeMillis, str);
                                            }
                                        }

                                    }
                                }
                            } else if (!(result instanceof m0.o_2)) {
                                // Reached by any result that is neither m0.p_2 nor m0.o_2.
                                m0.r_2.e().f(n0.E_2.a, "Worker result FAILURE for " + name);
                                if (request.d()) {
                                    cmd.c();
                                } else {
                                    cmd.d(result);
                                }
                            } else {
                                m0.r_2.e().f(n0.E_2.a, "Worker result RETRY for " + name);
                                // An m0.o_2 result is the only result type that sets z, so the
                                // caller sees true.
                                cmd.b(-256);
                                z = true;
                            }
                        } else if (!CommonUtils.isTerminalState(state)) {
                            // The state is neither 0, 2 nor terminal, so the work is handed back
                            // with -512 and z is set.
                            cmd.b(-512);
                            z = true;
                        }
                    }
                } else if (worker instanceof n0.u) {
                    cmd.d(((n0.u) worker).a);
                } else {
                    if (!(worker instanceof n0.w_2)) {
                        // Any outcome type other than v_2, u and w_2 is rejected here.
                        throw new NoWhenBranchMatchedException();
                    }
                    int runAttemptCount = ((n0.w_2) worker).a;
                    int state2 = dao.g(id);
                    // State 0 or a terminal state only logs and returns false.
                    if (state2 != 0 && !CommonUtils.isTerminalState(state2)) {
                        m0.r_2.e().a(
                                n0.E_2.a,
                                "Status for "
                                        + id
                                        + " is "
                                        + CommonUtils.workStateName(state2)
                                        + "; not doing any work and rescheduling for later execution");
                        // Resets the state to 1, keeps the outcome's attempt count and stores -1,
                        // then reports true.
                        dao.n(1, id);
                        dao.o(runAttemptCount, id);
                        dao.j(-1L, id);
                        z = true;
                    } else {
                        m0.r_2.e()
                                .a(
                                        n0.E_2.a,
                                        "Status for "
                                                + id
                                                + " is "
                                                + CommonUtils.workStateName(state2)
                                                + " ; not doing any work");
                    }
                }
                // Boxed, so the caller can tell a handled kind 2 from the null of other kinds.
                return Boolean.valueOf(z);
        }
        return null;
    }
}
