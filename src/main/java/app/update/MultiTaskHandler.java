/*
 * Bundles several unrelated callbacks in one class, with the kind fixed at construction choosing
 * what each interface method does. apply either reads, from a datatransport SQLite database, the
 * transport contexts that have stored events, or serializes a messaging event to bytes. create
 * builds Firebase components by delegating to the factories of the stock registrars. getTime and
 * its aliases report a microsecond clock, then maps a task to a fixed code, and onFailure logs
 * failures to set up push notifications. protectFd hands a socket descriptor to a shared
 * protector. The kind is the only state stored, so an instance keeps nothing between calls.
 */
package app.update;

import app.android.control.PhysicalNetworkFunction;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.concurrent.UiExecutor;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;

import libXray.DialerController;

import app.billing.ContentWrapper;

public final class MultiTaskHandler implements OnFailureListener, DialerController, ComponentFactory, Clock, Continuation, Transformer {

    // Selects which of the combined callbacks this instance performs.
    public final int kind;

    public MultiTaskHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        switch(this.kind) {
            case 18: {
                // The join with events plus DISTINCT yields each context that has at least one
                // event exactly once; contexts with no events are not returned.
                Cursor cursor = ((SQLiteDatabase)input).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                try {
                    ArrayList list = new ArrayList();
                    while(cursor.moveToNext()) {
                        TransportContext.Builder builder = TransportContext.builder();
                        builder.setBackendName(cursor.getString(1));
                        // Columns are read by their position in the SELECT: 1 is the backend name,
                        // 2 is the stored priority value mapped back to a Priority, and 3 is the
                        // extras.
                        builder.setPriority(PriorityMapping.valueOf(cursor.getInt(2)));
                        String extras = cursor.getString(3);
                        // Extras are kept as Base64 text; a null column stays null instead of
                        // becoming an empty array.
                        builder.setExtras(extras == null ? null : Base64.decode(extras, 0));
                        list.add(builder.build());
                    }
                    return list;
                }
                finally {
                    // Closing in finally releases the cursor even when building a context throws.
                    cursor.close();
                }
            }
            default: {
                MessagingClientEventExtension event = (MessagingClientEventExtension)input;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    // If writeTo throws IOException, the bytes written so far are still returned.
                    event.writeTo(stream);
                }
                catch(IOException ignored) {
                }
                return stream.toByteArray();
            }
        }
    }

    @Override
    public Object create(ComponentContainer container) {
        switch(this.kind) {
            case 11: {
                // Kinds 11 to 13 reuse, by position, the first three factories that
                // ExecutorsRegistrar lists, so they depend on the order of that list.
                return (ScheduledExecutorService)new ExecutorsRegistrar().getComponents().get(0).getFactory().create(container);
            }
            case 12: {
                return (ScheduledExecutorService)new ExecutorsRegistrar().getComponents().get(1).getFactory().create(container);
            }
            case 13: {
                return (ScheduledExecutorService)new ExecutorsRegistrar().getComponents().get(2).getFactory().create(container);
            }
            case 14: {
                return UiExecutor.INSTANCE;
            }
            case 15: {
                // Kinds 15 to 17 likewise take TransportRegistrar's factories at positions 0 to 2,
                // and kind 19 takes the first FirebaseInstallationsRegistrar factory.
                return new TransportRegistrar().getComponents().get(0).getFactory().create(container);
            }
            case 16: {
                return new TransportRegistrar().getComponents().get(1).getFactory().create(container);
            }
            case 17: {
                return new TransportRegistrar().getComponents().get(2).getFactory().create(container);
            }
            case 19: {
                return new FirebaseInstallationsRegistrar().getComponents().get(0).getFactory().create(container);
            }
            default: {
                // The user-agent publisher over every registered library version, as the platform-info
                // component builds it.
                return DefaultUserAgentPublisher.component().getFactory().create(container);
            }
        }
    }

    @Override
    public long getTime() {
        // Microseconds from the monotonic nanosecond timer, truncated: 5,000,999 ns gives 5,000
        // µs. The value is not wall-clock time.
        return System.nanoTime() / 1000L;
    }

    /** The clock's reading under the names the quality run calls. */
    public long nowMicros() {
        return getTime();
    }

    public long now() {
        return getTime();
    }

    @Override
    public Object then(Task task) {
        switch(this.kind) {
            case 20: {
                // The task itself is ignored; kind 20 yields 403 and every other kind yields -1,
                // both boxed as Integer.
                return 403;
            }
            default: {
                return -1;
            }
        }
    }

    @Override
    public void onFailure(Exception exception) {
        switch(this.kind) {
            case 0: {
                // Only the exception's class name is logged, not its message. Kind 0 covers
                // disabling old notifications, kind 1 covers enabling them, and other kinds cover
                // enabling update notifications.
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
            // The protector is read on every call, so one set or cleared later takes effect; with
            // none set the result is false. A descriptor of 2147483648 fails the range check and
            // returns false without calling it.
            PhysicalNetworkFunction protector = ContentWrapper.sharedProtector;
            if(protector != null && (Boolean)protector.invoke((int)fd)) {
                return true;
            }
        }
        return false;
    }
}
