import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The MIDlet's event queue as ClueRules.handleClueEvent fills it. */
public class EventQueueTest {

    private static int code(clue midlet, int i) {
        return (int) (midlet.entries[i] >>> 32);
    }

    @Test
    public void eachCodeHasItsOwnLimit() {
        clue midlet = new clue();
        for (int i = 0; i < 7; i++) {
            ClueRules.handleClueEvent(1, '5', midlet);
        }
        assertEquals("presses stop at 5", 5, midlet.count);
        ClueRules.handleClueEvent(2, '5', midlet);
        ClueRules.handleClueEvent(2, '6', midlet);
        assertEquals("other codes stop at 6", 6, midlet.count);
        assertEquals(2, code(midlet, 5));
    }

    @Test
    public void aQueuedSizeChangeOnlyTakesTheNewValue() {
        clue midlet = new clue();
        ClueRules.handleClueEvent(17, 240 << 16 | 320, midlet);
        ClueRules.handleClueEvent(1, '5', midlet);
        ClueRules.handleClueEvent(17, 320 << 16 | 240, midlet);
        assertEquals(2, midlet.count);
        assertEquals(320 << 16 | 240, (int) midlet.entries[0]);
    }

    @Test
    public void pausedOrResumingQueuesNothingButAResume() {
        clue midlet = new clue();
        midlet.started = true;
        ClueRules.handleClueEvent(1, '5', midlet);
        assertEquals(0, midlet.count);
        midlet.started = false;
        midlet.done = true;
        ClueRules.handleClueEvent(2, '5', midlet);
        assertEquals(0, midlet.count);
    }

    @Test
    public void aReleaseAfterResumeWithoutItsPressIsSwallowed() {
        clue midlet = new clue();
        midlet.pending = true;
        ClueRules.handleClueEvent(2, '5', midlet);
        assertEquals(0, midlet.count);
        ClueRules.handleClueEvent(2, '5', midlet);
        assertEquals(1, midlet.count);
    }
}
