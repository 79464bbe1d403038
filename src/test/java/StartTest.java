/*
 * Drives one running MIDlet through the Emulator helpers and checks its boot state, its key queue,
 * a pack entry filled in off-thread, a record-store round trip and the start screens up to the
 * main menu. The MIDlet is started once for the class and shared by every test. Name order makes
 * the boot checks run first, on the fresh language page, and the screen walk run last. Tests that
 * call game code directly first put the test thread in threads[1] and take lockThread, then
 * release the lock and clear the slot in finally even when a call throws.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The MIDlet started by MicroEmulator: boot, first screen, frames, keys and a deferred pack entry. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    private static MIDlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        // Runs once before all tests, so each test sees state left by the ones before it in name
        // order.
        midlet = Emulator.start();
    }

    private static Object root() throws Exception {
        return Emulator.get("LineLayout", "root");
    }

    @Test
    public void bootsTheRootAndRunsFrames() throws Exception {
        Object globals = Emulator.get("LineLayout", "globals");
        assertSame(midlet, Emulator.slot(globals, 6));
        assertSame(root(), Emulator.slot(globals, 0));
        assertEquals((short) 92, Emulator.field(root(), "kind"));
        assertTrue(((Thread[]) Emulator.get("LineLayout", "threads"))[0].isAlive());
        Object page = languagePage();
        assertNull("boot passes steps 6 to 8 and drops its sequence", Emulator.slot(Emulator.slot(root(), 10), 2));
        assertEquals("the page holder shows the language screen (kind 62)", (short) 62, Emulator.field(page, "kind"));
        // The expected value is 73 * 0x8001 = 2392137.
        assertEquals("loaded from entry 73", 73 * 0x8001, Emulator.stat(page, 1));
        Object focus = Emulator.slot(root(), 4);
        assertEquals("the key focus is on a row of its list", (short) 148, Emulator.field(focus, "kind"));
        // The focused row's slot 1, then that object's slot 1, must be the very list object held
        // in page slot 15.
        assertSame(Emulator.slot(page, 15), Emulator.slot(Emulator.slot(focus, 1), 1));
        Object timeline = Emulator.slot(root(), 6);
        // Samples the timeline's counter, waits 400 ms and expects it to have grown, which only
        // holds while frames keep running.
        int before = Emulator.stat(timeline, 2);
        Thread.sleep(400);
        assertTrue("the root's timeline advances every frame", Emulator.stat(timeline, 2) > before);
    }

    // the page the page holder (slots[16] of the root's slots[10]) shows, once there is one
    private static Object languagePage() throws Exception {
        Object holder = Emulator.slot(Emulator.slot(root(), 10), 16);
        // Polls every 20 ms for up to 5 s; on timeout the loop ends and assertNotNull fails with
        // its message instead of hanging.
        long end = System.currentTimeMillis() + 5000;
        while (Emulator.slot(holder, 0) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull("the page holder shows a page", Emulator.slot(holder, 0));
        return Emulator.slot(holder, 0);
    }

    @Test
    public void keysReachTheRootThroughTheQueue() throws Exception {
        // '5' (code 53) maps to 12 and the soft key code -6 maps to 26, the values the root's held
        // key is checked against below.
        assertEquals(12, Emulator.call("ActionRules", "mapKeyCode", (int) '5', Emulator.get("LineLayout", "canvas")));
        assertEquals(26, Emulator.call("ActionRules", "mapKeyCode", -6, Emulator.get("LineLayout", "canvas")));
        // Event type 1 for '5' must leave the root holding 12, the mapped code; event type 2 for
        // the same key brings it back to 0.
        Emulator.call("ClueRules", "postEvent", 1, (int) '5', midlet);
        waitFor(12);
        Emulator.call("ClueRules", "postEvent", 2, (int) '5', midlet);
        waitFor(0);
    }

    // runs last (tests run in name order): from the language list through the sound prompt, the
    // splash and the intro to the main menu
    @Test
    public void startScreensLeadToTheMainMenu() throws Exception {
        Emulator.page(62);
        Emulator.key(-2);
        Emulator.key(-5);
        assertEquals("the second row below ru is tr", (short) 38, Emulator.field(Emulator.slot(Emulator.slot(root(), 10), 10), "mode"));
        Emulator.page(150);
        Emulator.key(-6);
        assertEquals("the left soft key turns the sound on", (short) 1, Emulator.field(Emulator.slot(Emulator.slot(root(), 10), 11), "mode"));
        Emulator.page(37);
        Emulator.page(168);
        Emulator.key(-7);
        Object menu = Emulator.page(121);
        Object list = Emulator.slot(menu, 15);
        assertEquals("a row each, more games left out with no product set", 9, Emulator.stat(list, 1));
        Emulator.key(-2);
        assertEquals("Down selects the next row", 1, Emulator.stat(list, 2));
    }

    /**
     * Polls root stat 1 every 20 ms for up to 3 s; the final assertEquals reports the value
     * actually held if the wait timed out.
     */
    private static void waitFor(int heldKey) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (Emulator.stat(root(), 1) != heldKey && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("key held by the root", heldKey, Emulator.stat(root(), 1));
    }

    @Test
    public void deferredPackEntryIsLoadedByTheGameThread() throws Exception {
        Object entry;
        Thread[] threads = (Thread[]) Emulator.get("LineLayout", "threads");
        threads[1] = Thread.currentThread();
        Emulator.call("ActionRules", "lockThread");
        try {
            // loadTable returns the entry at once; its group is only complete once its mode reads
            // 6, which the loop below waits for.
            entry = Emulator.call("ClueRules", "loadTable", -2135031626);
        } finally {
            Emulator.call("ClueRules", "releaseLock");
            threads[1] = null;
        }
        Object group = Emulator.slot(entry, 0);
        long end = System.currentTimeMillis() + 3000;
        while ((Short) Emulator.field(group, "mode") != 6 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("Name 0 (ru)", Emulator.text(Emulator.call("FrameBuilder", "nextItem", 0, group)));
    }

    @Test
    public void savedItemsComeBackFromTheRecordStore() throws Exception {
        Object store = Emulator.slot(Emulator.slot(Emulator.slot(root(), 10), 6), 0);
        Object item = Emulator.call("FrameBuilder", "getItem", 3, store);
        byte[] bytes = (byte[]) Emulator.slot(item, 0);
        // Fills a test pattern: byte i holds i * 7 cut to a byte, e.g. byte 40 holds 280 - 256 =
        // 24.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        Emulator.call("ActionRules", "setModeFlag", true, item);
        Thread[] threads = (Thread[]) Emulator.get("LineLayout", "threads");
        threads[1] = Thread.currentThread();
        Emulator.call("ActionRules", "lockThread");
        try {
            // Syncs with 1, wipes the bytes and the flag in memory, then syncs with 0; the asserts
            // after the lock require the second call to restore what the first one wrote.
            Emulator.call("ClueRules", "syncRecordStore", 1, store);
            java.util.Arrays.fill(bytes, (byte) 0);
            Emulator.call("ActionRules", "setModeFlag", false, item);
            Emulator.call("ClueRules", "syncRecordStore", 0, store);
        } finally {
            Emulator.call("ClueRules", "releaseLock");
            threads[1] = null;
        }
        // Item 3 is fetched again, not reused, so the check reads whatever the store sync left in
        // place.
        item = Emulator.call("FrameBuilder", "getItem", 3, store);
        assertTrue((Boolean) Emulator.call("LineLayout", "isSelected", item));
        bytes = (byte[]) Emulator.slot(item, 0);
        for (int i = 0; i < bytes.length; i++) {
            assertEquals((byte) (i * 7), bytes[i]);
        }
    }
}
