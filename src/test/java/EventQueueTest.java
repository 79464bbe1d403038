/*
 * Calls ClueRules.postEvent directly on a MIDlet that was constructed but never started. No game
 * thread drains its queue, so eventCount and events show exactly what was kept.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The MIDlet's event queue as ClueRules.postEvent fills it. */
public class EventQueueTest {

    private static int code(clue midlet, int i) {
        // The code sits in the high 32 bits, as run unpacks it.
        return (int) (midlet.events[i] >>> 32);
    }

    @Test
    public void eachCodeHasItsOwnLimit() {
        clue midlet = new clue();
        for (int i = 0; i < 7; i++) {
            // Of these seven presses, only five are kept.
            ClueRules.postEvent(1, '5', midlet);
        }
        assertEquals("presses stop at 5", 5, midlet.eventCount);
        ClueRules.postEvent(2, '5', midlet);
        ClueRules.postEvent(2, '6', midlet);
        // One release makes six; the second is dropped even though the array has eight slots.
        assertEquals("other codes stop at 6", 6, midlet.eventCount);
        assertEquals(2, code(midlet, 5));
    }

    @Test
    public void aQueuedSizeChangeOnlyTakesTheNewValue() {
        clue midlet = new clue();
        // This is width 240 and height 320, packed the way run unpacks code 17. The later size
        // change replaces it at index 0 instead of being added.
        ClueRules.postEvent(17, 240 << 16 | 320, midlet);
        ClueRules.postEvent(1, '5', midlet);
        ClueRules.postEvent(17, 320 << 16 | 240, midlet);
        assertEquals(2, midlet.eventCount);
        assertEquals(320 << 16 | 240, (int) midlet.events[0]);
    }

    @Test
    public void pausedOrResumingQueuesNothingButAResume() {
        clue midlet = new clue();
        midlet.suspended = true;
        ClueRules.postEvent(1, '5', midlet);
        assertEquals(0, midlet.eventCount);
        midlet.suspended = false;
        midlet.resuming = true;
        ClueRules.postEvent(2, '5', midlet);
        assertEquals(0, midlet.eventCount);
    }

    @Test
    public void aReleaseAfterResumeWithoutItsPressIsSwallowed() {
        clue midlet = new clue();
        // Only the first release after a resume is dropped; the second is queued.
        midlet.justResumed = true;
        ClueRules.postEvent(2, '5', midlet);
        assertEquals(0, midlet.eventCount);
        ClueRules.postEvent(2, '5', midlet);
        assertEquals(1, midlet.eventCount);
    }
}
