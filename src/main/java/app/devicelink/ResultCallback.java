/*
 * One observer class whose role depends on the constructor used. The boolean-and-list constructor
 * sets kind 0, and logQuietly sends a billing log event through target as a Transport unless
 * failed is set. The Loader constructor sets kind 3 with a b1.i_2 target. onChanged then marks the
 * callback failed and finishes the SignInHubActivity reached through that target, and toString
 * defers to it.
 */
package app.devicelink;

import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transport;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import androidx.loader.content.Loader;

import java.util.List;
import kotlin.collections.EmptyList;

public final class ResultCallback implements androidx.lifecycle.Observer {
        public int kind;
        public boolean failed;
        public Object target;

        public ResultCallback(int kind) {
            this.kind = kind;
        }

        public ResultCallback(Loader source, b1.i_2 target) {
            this.kind = 3;
            this.failed = false;
            this.target = target;
        }

        public ResultCallback() {
            this(false, EmptyList.INSTANCE);
        }

        public ResultCallback(boolean failed, List target) {
            this.kind = 0;
            this.failed = failed;
            this.target = target;
        }

        public void logQuietly(com.google.android.gms.internal.play_billing.V0_2 log) {
            // Once failed is set, nothing is sent and only a skip message is logged.
            if (failed) {
                com.google.android.gms.internal.play_billing.r_2.f("BillingLogger",
                        "Skipping logging since initialization failed.");
                return;
            }
            try {
                // Any Throwable from the cast, Event.ofData or send is caught and logged, so
                // logging never throws to the caller.
                Transport transport = (Transport) this.target;
                Event event = Event.ofData(log);
                transport.send(event);
            } catch (Throwable e) {
                com.google.android.gms.internal.play_billing.r_2.f("BillingLogger",
                        "logging failed.");
            }
        }

        @Override
        public void onChanged(Object timeoutError) {
            // The observed value is ignored. setResult takes the activity's A and B fields, and
            // finish follows.
            this.failed = true;
            b1.i_2 holder = (b1.i_2) this.target;
            SignInHubActivity signInHubActivity = (SignInHubActivity) holder.f;
            signInHubActivity.setResult(signInHubActivity.A, signInHubActivity.B);
            signInHubActivity.finish();
        }

        @Override
        public String toString() {
            switch (kind) {
                case 3:
                    return ((b1.i_2) target).toString();
                default:
                    return super.toString();
            }
        }

   }
