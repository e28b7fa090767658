package app.welralio.scheduling;

import android.database.Cursor;

import androidx.core.util.Consumer;
import androidx.room.RoomSQLiteQuery;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpecDao;

import app.results.Outcome;
import app.tunnel.vpn.AlarmScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Kinds 2 to 4 of ActionTask: library pieces that R8 merged into it. Kind 2 is androidx.core's
 * font request worker handing a result to its waiting callbacks (its result type is package
 * private); kinds 3 and 4 are androidx.work's CancelWorkRunnable (by id, and by the tag
 * "access_status_account_v1"), which cancel through the library's private cancel(). Nothing in
 * the app builds an ActionTask of these kinds, so this file stays out of the build.
 */
final class ActionTaskLibraryParts {
    public int kind;
    public Object target;
    public Object argument;

    public final void run() {
        switch (kind) {
            case 2:
                // Every listener gets the same value, in list order. A listener that throws stops
                // the rest.
                for (Consumer listener : (List<Consumer>) target) {
                    listener.accept(((Outcome) argument).value);
                }
                return;
            case 3:
                AlarmScheduler.scheduleInternal(
                        (WorkManagerImpl) target, ((UUID) argument).toString());
                return;
            case 4:
                {
                    WorkSpecDao dao = ((WorkDatabase) target).workSpecDao();
                    // The tag is bound as a parameter, so it is never spliced into the SQL text.
                    RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(
                            "SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM worktag WHERE tag=?)", 1);
                    statement.bindString(1, "access_status_account_v1");
                    WorkDatabase database = (WorkDatabase) target;
                    database.assertNotSuspendingTransaction();
                    Cursor cursor = database.query(statement);
                    List<String> ids;
                    // The ids are copied out first, so the cursor and statement are released even
                    // if reading throws, and before any scheduling starts.
                    try {
                        ids = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            ids.add(cursor.getString(0));
                        }
                    } finally {
                        cursor.close();
                        statement.release();
                    }
                    for (String id : ids) {
                        AlarmScheduler.scheduleInternal((WorkManagerImpl) argument, id);
                    }
                    return;
                }
        }
    }
}
