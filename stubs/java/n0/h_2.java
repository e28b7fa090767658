// Stand-in for R8's name of androidx.work.impl.Schedulers: hands each call on to work-runtime.
package n0;

import androidx.work.Configuration;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;

import java.util.List;

public final class h_2 {

    private h_2() {
    }

    /** Schedulers.schedule(configuration, workDatabase, schedulers). */
    public static void b(Configuration configuration, WorkDatabase workDatabase, List<Scheduler> schedulers) {
        Schedulers.schedule(configuration, workDatabase, schedulers);
    }
}
