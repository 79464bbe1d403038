import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

/** The MIDlet started by MicroEmulator: boot, frames, keys and a deferred pack entry. */
public class StartTest {

    private static MIDlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Emulator.start();
    }

    private static Object root() throws Exception {
        return Emulator.get("LineLayout", "focus");
    }

    private static Object slot(Object node, int index) throws Exception {
        return ((Object[]) Emulator.field(node, "slots"))[index];
    }

    private static int stat(Object node, int index) throws Exception {
        return ((int[]) Emulator.field(node, "stats"))[index];
    }

    @Test
    public void bootsTheRootAndRunsFrames() throws Exception {
        Object globals = Emulator.get("LineLayout", "board");
        assertSame(midlet, slot(globals, 6));
        assertSame(root(), slot(globals, 0));
        assertEquals((short) 92, Emulator.field(root(), "kind"));
        assertTrue(((Thread[]) Emulator.get("LineLayout", "threads"))[0].isAlive());
        Object sequence = slot(slot(root(), 10), 2);
        long end = System.currentTimeMillis() + 3000;
        while (!Integer.valueOf(6).equals(Emulator.call("ActionRules", "currentValue", sequence)) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("boot passes the overlay, save and locale steps and waits for the first screen's (empty) entry", 6,
                Emulator.call("ActionRules", "currentValue", sequence));
        Object overlay = null;
        for (Object child = slot(root(), 3); child != null; child = slot(child, 0)) {
            if (slot(child, 2) instanceof short[] && ((short[]) slot(child, 2))[2] == 160) {
                overlay = child;
            }
        }
        assertTrue("the loading overlay's blue rectangle hangs under the root, shown",
                overlay != null && (Boolean) Emulator.call("ClueRules", "isReady", overlay));
        Object timeline = slot(root(), 6);
        int before = stat(timeline, 2);
        Thread.sleep(400);
        assertTrue("the root's timeline advances every frame", stat(timeline, 2) > before);
    }

    @Test
    public void keysReachTheRootThroughTheQueue() throws Exception {
        assertEquals(12, Emulator.call("ActionRules", "mapKeyCode", (int) '5', Emulator.get("LineLayout", "session")));
        assertEquals(26, Emulator.call("ActionRules", "mapKeyCode", -6, Emulator.get("LineLayout", "session")));
        Emulator.call("ClueRules", "handleClueEvent", 1, (int) '5', midlet);
        waitFor(12);
        Emulator.call("ClueRules", "handleClueEvent", 2, (int) '5', midlet);
        waitFor(0);
    }

    private static void waitFor(int heldKey) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (stat(root(), 1) != heldKey && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("key held by the root", heldKey, stat(root(), 1));
    }

    @Test
    public void deferredPackEntryIsLoadedByTheGameThread() throws Exception {
        Object entry;
        Thread[] threads = (Thread[]) Emulator.get("LineLayout", "threads");
        threads[1] = Thread.currentThread();
        Emulator.call("ActionRules", "lockThread");
        try {
            entry = Emulator.call("ClueRules", "loadTable", Emulator.TEXT_ENTRY * 0x8001);
        } finally {
            Emulator.call("ClueRules", "releaseLock");
            threads[1] = null;
        }
        Object group = slot(entry, 0);
        long end = System.currentTimeMillis() + 3000;
        while ((Short) Emulator.field(group, "mode") != 6 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Object text = Emulator.call("FrameBuilder", "nextItem", 0, group);
        short[] chars = (short[]) Emulator.field(text, "chars");
        StringBuilder read = new StringBuilder();
        for (int i = 0; chars[i] != 0; i++) {
            read.append((char) chars[i]);
        }
        assertEquals(Emulator.TEXT, read.toString());
    }

    @Test
    public void savedItemsComeBackFromTheRecordStore() throws Exception {
        Object store = slot(slot(slot(root(), 10), 6), 0);
        Object item = Emulator.call("FrameBuilder", "getItem", 3, store);
        byte[] bytes = (byte[]) slot(item, 0);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        Emulator.call("ActionRules", "setModeFlag", true, item);
        Thread[] threads = (Thread[]) Emulator.get("LineLayout", "threads");
        threads[1] = Thread.currentThread();
        Emulator.call("ActionRules", "lockThread");
        try {
            Emulator.call("ClueRules", "syncRecordStore", 1, store);
            java.util.Arrays.fill(bytes, (byte) 0);
            Emulator.call("ActionRules", "setModeFlag", false, item);
            Emulator.call("ClueRules", "syncRecordStore", 0, store);
        } finally {
            Emulator.call("ClueRules", "releaseLock");
            threads[1] = null;
        }
        item = Emulator.call("FrameBuilder", "getItem", 3, store);
        assertTrue((Boolean) Emulator.call("LineLayout", "isActive2", item));
        bytes = (byte[]) slot(item, 0);
        for (int i = 0; i < bytes.length; i++) {
            assertEquals((byte) (i * 7), bytes[i]);
        }
    }
}
