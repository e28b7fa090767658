package app.android.control;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeStateTest {

    @Test
    public void probesFullyFirstThenOnlyWhenCountersOrClockAdvanceEnough() {
        ProbeState state = new ProbeState();
        assertEquals(new ProbeRound(true, true), state.evaluate(1_000L, 10L, 10L, false));
        // The budgets start after the first round; little growth and little time: no probe.
        state.tokenBudget = 0L;
        state.lastSampleMs = 1_000L;
        assertEquals(new ProbeRound(false, false), state.evaluate(2_000L, 20L, 20L, false));
        // Primary growth reaches the 128 budget: probe; no sample within two minutes of the last one.
        assertEquals(new ProbeRound(true, false), state.evaluate(3_000L, 200L, 30L, false));
        // Two minutes after the last round: probe without sampling while tokens are not full.
        assertEquals(new ProbeRound(true, false), state.evaluate(123_000L, 201L, 31L, false));
        // A counter that goes backwards forces a full probe and refills the token budget.
        assertEquals(new ProbeRound(true, true), state.evaluate(124_000L, 5L, 31L, false));
        assertEquals(65536L, state.tokenBudget);
        assertEquals(new ProbeRound(true, true), state.evaluate(124_500L, 6L, 32L, true));
    }
}
