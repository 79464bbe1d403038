/*
 * Types digit codes on the main menu and checks their effects by reading game state through
 * Emulator. Each code starts with 9876 to turn on code entry, then four digits name the code and
 * the remaining digits are its argument. The tests share one MIDlet and run in name order: a
 * switches the language, b turns off the Buy button, c raises marks, and d lets code entry time
 * out. Test e calls the host's lifecycle methods directly to pause and resume.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Keypad codes on the main menu (9876 unlocks code entry), and pause / resume as the host does them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CodeTest {

    /**
     * Kept so that host() can call pauseApp and startApp on this instance.
     */
    private static MIDlet midlet;

    @BeforeClass
    public static void toTheMainMenu() throws Exception {
        midlet = Emulator.start();
        Emulator.toMainMenu();
    }

    private static void type(String digits) throws Exception {
        for (char c : digits.toCharArray()) {
            // The char widens to its character code, so '9' is sent as key code 57.
            Emulator.key(c);
        }
    }

    // the marks of the cases: root.slots[10].slots[14].slots[1], slots[2] marks, slots[1] chapters
    private static int[] progress(int slot) throws Exception {
        return (int[]) Emulator.slot(Emulator.slot(Emulator.slot(Emulator.app(), 14), 1), slot);
    }

    private static String text(int item) throws Exception {
        // fetchText is called while holding the engine's lock, as a frame would hold it.
        Emulator.call("ActionRules", "lockThread");
        try {
            return Emulator.text(Emulator.call("ClueRules", "fetchText", item));
        } finally {
            Emulator.call("ClueRules", "releaseLock");
        }
    }

    @Test
    public void a_languageCodeSwitchesTheTexts() throws Exception {
        // The expected value is cast to short so that both sides box to Short and compare as
        // equal.
        assertEquals("ru at the start", (short) 31, Emulator.call("ClueRules", "getLanguage"));
        assertTrue(text(2).endsWith("(ru)"));
        // 8789 is the language code; the next assertion expects its argument 01 to select the
        // second language.
        type("9876" + "8789" + "01");
        assertEquals("the second language, pl", (short) 28, Emulator.call("ClueRules", "getLanguage"));
        // -72 opens the page again, and the page holder loads the texts of the new language
        long end = System.currentTimeMillis() + 5000;
        // The game thread rebuilds the menu on its own, so the text is polled every 50 ms for up
        // to 5 s.
        while (!firstRow().endsWith("(pl)") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("the main menu shows the words of pl", "Play (pl)", firstRow());
        assertTrue(text(2), text(2).endsWith("(pl)"));
    }

    // the text of the first row of the main menu that is shown
    private static String firstRow() throws Exception {
        Object row = Emulator.call("ClueRules", "getChild", 0, Emulator.slot(Emulator.page(121), 15));
        // The row's first node keeps its text block in slot 6.
        return Emulator.text(Emulator.slot(Emulator.call("LineLayout", "nodeAt", 0, row), 6));
    }

    @Test
    public void b_productCodeSetsTheVetoAndReopensTheMainMenu() throws Exception {
        Object menu = Emulator.page(121);
        // 8785 with argument 2; the node in the app's slot 12 then has stats[0] equal to 2.
        type("9876" + "8785" + "2");
        assertEquals("no Buy button", 2, Emulator.stat(Emulator.slot(Emulator.app(), 12), 0));
        long end = System.currentTimeMillis() + 5000;
        // Polls until page(121) returns a different object, which is the rebuilt menu.
        while (Emulator.page(121) == menu && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNotSame("-73 opens a new main menu", menu, Emulator.page(121));
    }

    @Test
    public void c_marksCodeRaisesTheFirstCases() throws Exception {
        // 5500 with argument 03 gives each of the first three cases 4 marks.
        type("9876" + "5500" + "03");
        assertArrayEquals(new int[] {4, 4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0}, progress(2));
        assertArrayEquals("chapters 0 and 1 open", new int[] {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1}, progress(1));
    }

    @Test
    public void d_entryEndsAfter3000Ms() throws Exception {
        // 9876 alone turns code entry on, which sets the holder's mode to 1.
        type("9876");
        Object holder = Emulator.slot(Emulator.app(), 3);
        assertEquals("code entry on", (short) 1, Emulator.field(holder, "mode"));
        // 3300 ms is past the 3000 ms entry window.
        Thread.sleep(3300);
        assertEquals("code entry off", (short) 0, Emulator.field(holder, "mode"));
        // Once entry has timed out, these digits are not read as a code, so case 3's mark stays 0.
        type("5500" + "05");
        assertEquals("case 3 keeps its mark", 0, progress(2)[3]);
    }

    @Test
    public void e_pauseAndResumeKeepTheSoundState() throws Exception {
        Object shared = Emulator.call("FrameBuilder", "getSharedNode");
        Object menu = Emulator.page(121);
        short before = (Short) Emulator.field(shared, "mode");
        // pauseApp goes to ClueRules.requestPause, and the shared node is muted as soon as the
        // call returns.
        host("pauseApp");
        assertEquals("muted while paused", (short) 1, Emulator.field(shared, "mode"));
        Thread.sleep(300);
        // The root's slot 6 is the timeline; its stats[2] holds its time.
        Object timeline = Emulator.slot(Emulator.get("LineLayout", "root"), 6);
        int time = Emulator.stat(timeline, 2);
        Thread.sleep(300);
        // The frame loop skips update while suspended, so the time does not move.
        assertEquals("no frames run while paused", time, Emulator.stat(timeline, 2));
        // The canvas already exists, so startApp only resumes. The game thread's event 6 restores
        // the sound flag from wasSilenced and clears the pause flags.
        host("startApp");
        Thread.sleep(300);
        assertEquals("the sound state comes back", before, Emulator.field(shared, "mode"));
        assertTrue("frames run again", Emulator.stat(timeline, 2) > time);
        assertSame(menu, Emulator.page(121));
    }

    // pauseApp / startApp, as the host calls them
    private static void host(String name) throws Exception {
        // pauseApp and startApp are protected, so they are looked up as declared methods and made
        // accessible.
        Method method = midlet.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(midlet);
    }
}
