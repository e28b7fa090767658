package app.update;

import C0.Z_2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import libXray.DialerController;

import app.billing.XrayTransport;

/**
 * One class serves several callback interfaces. kind selects the behaviour in each method, and any
 * kind not listed takes that method's default branch.
 */
public final class MultiTaskHandler implements H1.e_2, DialerController, Q1.e_2, U0.f_2, H1.a_2, K0.e_2 {

    // Selects which of the combined callbacks this instance performs.
    public final int kind;

    public MultiTaskHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public Object a(Object input) {
        switch(this.kind) {
            case 18: {
                // Lists each transport context that has at least one event. DISTINCT removes the
                // repeats produced by the join.
                Cursor cursor = ((SQLiteDatabase)input).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                try {
                    ArrayList list = new ArrayList();
                    while(cursor.moveToNext()) {
                        v0.m_2 builder = N0.j_2.a();
                        builder.n(cursor.getString(1));
                        builder.g = X0.a_2.b(cursor.getInt(2));
                        String extras = cursor.getString(3);
                        // Extras are stored as Base64 text. A null column stays null instead of
                        // being decoded.
                        builder.f = extras == null ? null : Base64.decode(extras, 0);
                        list.add(builder.d());
                    }
                    return list;
                }
                finally {
                    // The cursor is closed even when building an entry throws.
                    cursor.close();
                }
            }
            default: {
                j2.e_2 event = (j2.e_2)input;
                v0.r_2 encoder = i2.q_2.a;
                encoder.getClass();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    encoder.a(event, stream);
                }
                catch(IOException ignored) {
                }
                return stream.toByteArray();
            }
        }
    }

    @Override
    public Object b(N0.q_2 container) {
        switch(this.kind) {
            case 11: {
                return (ScheduledExecutorService)ExecutorsRegistrar.a.get();
            }
            case 12: {
                return (ScheduledExecutorService)ExecutorsRegistrar.c.get();
            }
            case 13: {
                return (ScheduledExecutorService)ExecutorsRegistrar.b.get();
            }
            case 14: {
                Q1.n_2 executor = ExecutorsRegistrar.a;
                return R1.k_2.INSTANCE;
            }
            case 15: {
                return TransportRegistrar.c(container);
            }
            case 16: {
                return TransportRegistrar.b(container);
            }
            case 17: {
                return TransportRegistrar.a(container);
            }
            case 19: {
                return FirebaseInstallationsRegistrar.a(container);
            }
            default: {
                Set set = container.f(Q1.r_2.a(k2.a_2.class));
                k2.c instance = k2.c.g;
                // The second check inside the class lock stops two concurrent callers from each
                // creating an instance.
                if(instance == null) {
                    synchronized(k2.c.class) {
                        instance = k2.c.g;
                        if(instance == null) {
                            instance = new k2.c(0);
                            k2.c.g = instance;
                        }
                    }
                }
                return new k2.b_2(set, instance);
            }
        }
    }

    public long c() {
        // Microseconds from the monotonic clock, not wall time. For example, 1,500,000 ns gives
        // 1500.
        return System.nanoTime() / 1000L;
    }

    @Override
    public Object f(H1.r_2 task) {
        switch(this.kind) {
            case 20: {
                return 403;
            }
            default: {
                return -1;
            }
        }
    }

    @Override
    public void g(Exception exception) {
        switch(this.kind) {
            case 0: {
                // Only the exception's class name is logged, never its message.
                Log.w("WelraLioPush", "Не удалось отключить прежние уведомления: " + exception.getClass().getSimpleName());
                return;
            }
            case 1: {
                Log.w("WelraLioPush", "Не удалось включить уведомления: " + exception.getClass().getSimpleName());
                return;
            }
            default: {
                Log.w("WelraLioPush", "Не удалось включить уведомления об обновлениях: " + exception.getClass().getSimpleName());
            }
        }
    }

    @Override
    public boolean protectFd(long fd) {
        // Only descriptors that fit into an int can be handed to the protector.
        if(-2147483648L <= fd && fd < 2147483648L) {
            Z_2 protector = XrayTransport.sharedProtector;
            // With no protector registered, the descriptor is reported as not protected.
            if(protector != null && (Boolean)protector.h((int)fd)) {
                return true;
            }
        }
        return false;
    }
}
