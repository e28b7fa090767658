/*
 * Logs how long each stage of one connect attempt took, and the total time since the attempt
 * began, as one info line per stage.
 */
package app.android.control;

import android.os.SystemClock;
import android.util.Log;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectTimer {

    public final String attemptId;
    public final long startTime;
    public volatile long lastStageTime;

    public ConnectTimer(String attemptId, long startTime, long lastStageTime) {
        this.attemptId = attemptId;
        this.startTime = startTime;
        this.lastStageTime = lastStageTime;
    }

    /**
     * Both durations are measured from SystemClock.elapsedRealtime, so startTime and lastStageTime
     * must use that clock. A negative gap is printed as 0. Example: start 1000, last stage 1500
     * and now 2300 give stage_ms 800 and total_ms 1300.
     */
    public final synchronized void logStage(ConnectionEvent stage) {
        Intrinsics.checkNotNullParameter(stage, "stage");
        long now = SystemClock.elapsedRealtime();
        long stageMs = now - this.lastStageTime;
        if (stageMs < 0) {
            stageMs = 0;
        }
        long totalMs = now - this.startTime;
        this.lastStageTime = now;
        Log.i("examplevpn-connect-time", "attempt_id=" + this.attemptId + " stage=" + stage.eventName + " stage_ms=" + stageMs + " total_ms=" + (totalMs >= 0 ? totalMs : 0L));
    }

    public final void mark(ConnectionEvent stage) { logStage(stage); }

    public final void markStage(ConnectionEvent stage) { logStage(stage); }
}
