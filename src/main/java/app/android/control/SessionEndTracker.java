/*
 * Records whether a given session has been confirmed ended by a server state report, evaluating at
 * most one report at a time under a lock. Once ended is true, later calls skip the check, so the
 * flag stays true.
 */
package app.android.control;

import kotlin.jvm.internal.Intrinsics;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;
import kotlin.jvm.functions.Function0;

public final class SessionEndTracker {
   public boolean ended;
   public final String sessionId;
   public final ReentrantLock lock = new ReentrantLock();

   public SessionEndTracker(String sessionId) {
      this.sessionId = sessionId;
   }

   /**
    * Waits up to 1500 ms for the lock and returns with no change if it isn't acquired; an
    * interrupt during the wait propagates. If the session is not yet ended and activeOperation
    * returns true, body supplies the state, and the result overwrites ended, so a report for
    * another session stores false.
    */
   public final void updateEnded(Function0 activeOperation, Function0 body) throws InterruptedException {
      if (this.lock.tryLock(1500L, TimeUnit.MILLISECONDS)) {
         try {
            if (!this.ended && ((Boolean)activeOperation.invoke()).booleanValue()) {
               JSONObject state = (JSONObject)body.invoke();
               boolean sessionEnded = false;
               if (Intrinsics.areEqual(state.opt("vpn_session_id"), this.sessionId) && Intrinsics.areEqual(state.opt("state"), "disconnected")) {
                  Object endedAt = state.opt("ended_at");
                  String endedAtText = null;
                  if (endedAt instanceof String) {
                     endedAtText = (String)endedAt;
                  }

                  if (endedAtText != null) {
                     try {
                        // Only an ISO-8601 instant string counts; the parsed value itself is
                        // discarded.
                        Instant.parse(endedAtText);
                        sessionEnded = true;
                     } catch (DateTimeParseException e) {
                        // An unparseable end time leaves the session marked as not ended.
                     }
                  }
               }

               this.ended = sessionEnded;
            }
         } finally {
            this.lock.unlock();
         }

      }
   }
}
