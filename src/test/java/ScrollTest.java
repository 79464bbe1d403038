import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A text page taller than its list (the rules, -27) scrolls with Up and Down, and its thumb follows. */
public class ScrollTest {

    /**
     * Emulator key codes: Down scrolls the rows and Fire opens the selected row's page.
     */
    private static final int UP = -1, DOWN = -2, FIRE = -5, BACK = -7;

    // the scroll of the rows' frame (list slot 7) and the thumb's place on its track (page slot 15)
    private static int[] scroll(Object page) throws Exception {
        Object frame = Emulator.slot(Emulator.slot(page, 14), 7);
        Object thumb = Emulator.slot(Emulator.slot(page, 15), 0);
        return new int[] {((short[]) Emulator.field(frame, "flags"))[0], (Short) Emulator.field(thumb, "lastMode")};
    }

    @Test
    public void rulesScrollDownAndBackUp() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.openMainMenuRow(5);
        Emulator.page(32);
        Emulator.key(FIRE);
        Object page = Emulator.page(115);
        // The rules page opens at the top, so each later scroll is measured from zero.
        assertEquals(0, scroll(page)[0]);
        Emulator.key(DOWN);
        int[] one = scroll(page);
        assertTrue("a line down", one[0] > 0);
        assertTrue("the thumb moves down", one[1] > 0);
        Emulator.key(DOWN);
        // Each Down moves by the same step, which is why two presses must give exactly twice the
        // first scroll.
        assertEquals("two lines down", 2 * one[0], scroll(page)[0]);
        Emulator.key(UP);
        assertEquals("one line back up", one[0], scroll(page)[0]);
        Emulator.key(UP);
        assertEquals(0, scroll(page)[0]);
        // Back at the top, the thumb is at the start of its track again.
        assertEquals(0, scroll(page)[1]);
    }
}
