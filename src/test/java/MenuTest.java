/*
 * Drives the menu pages of a started MIDlet with key presses, and with codes posted straight to
 * the dispatcher, then reads the pages' nodes to check what they show and what the options change.
 * Every page is found by its kind through Emulator.page, and rows by their index in the page's
 * items. Each test opens its page from the main menu (kind 121) and ends back on it. Tests run in
 * name order, and state carries over from one to the next: the language switched to Polish stays,
 * and zExitAsksAndLeaves must come last because it ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menu pages, opened from the main menu (or the list or code that leads to them) with the
 * keys, run on the pack the build writes. Each test starts and ends on the main menu; the last one
 * leaves the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /**
     * Key codes handed to Emulator.key.
     */
    private static final int UP = -1, DOWN = -2, FIRE = -5, BACK = -7;
    /**
     * Kept from start so that the last tests can read its app property and its exiting flag.
     */
    private static MIDlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Emulator.start();
        Emulator.toMainMenu();
    }

    // the main menu's row, moved to from the row the menu shows (it keeps the last one) and opened
    // with fire: the page of the given kind
    private static Object open(int row, int kind) throws Exception {
        // The menu remembers its last row, so Emulator.openMainMenuRow moves from that row rather
        // than from the top.
        Emulator.openMainMenuRow(row);
        return Emulator.page(kind);
    }

    private static Object item(Object page, int i) throws Exception {
        // A page's items hang off its slot 6, counted from 0.
        return Emulator.call("FrameBuilder", "nextItem", i, Emulator.slot(page, 6));
    }

    private static String text(Object label) throws Exception {
        return Emulator.text(Emulator.slot(label, 6));
    }

    private static short code(Object button) throws Exception {
        // The sixth entry of a button's flags holds the action code it sends.
        return ((short[]) Emulator.field(button, "flags"))[5];
    }

    private static short mode(Object node) throws Exception {
        return (Short) Emulator.field(node, "mode");
    }

    private static void post(int code) throws Exception {
        // Runs under the engine's lock so that the action cannot race the game thread.
        Emulator.locked(() -> Emulator.call("ClueRules", "dispatchAction", code, Emulator.slot(Emulator.app(), 7)));
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        // Polls every 20 ms for up to 3 s; the assertion calls the condition once more, so a
        // condition that turns true at the deadline still passes.
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(what, condition.call());
    }

    private static boolean vibration() throws Exception {
        return (Boolean) Emulator.call("LineLayout", "isActive", Emulator.call("LineLayout", "getCachedEntry"));
    }

    // the language code of the texts: (cs) 7, (pl) 28, (ru) 31, (tr) 38
    private static String language() throws Exception {
        short code = (Short) Emulator.call("ClueRules", "getLanguage");
        // Any code other than 7, 28 or 31 falls through to "tr".
        return code == 7 ? "cs" : code == 28 ? "pl" : code == 31 ? "ru" : "tr";
    }

    @Test
    public void aOptionsSwitchSoundVibrationAndHintsAndSaveThem() throws Exception {
        Object page = open(1, 190);
        Object sound = Emulator.slot(Emulator.app(), 11);
        // Items 5, 6 and 7 of the options page are the sound, vibration and hints rows.
        assertEquals("sound on from the start", 1, mode(sound));
        assertEquals("its row turns it off", -49, code(item(page, 5)));
        // Stat 0 of the row's mark picks its look: 3 here for on, 2 after the switch for off.
        assertEquals("the row's mark shows it on, selected", 3, Emulator.stat(Emulator.call("LineLayout", "nodeAt", 2, item(page, 5)), 0));
        Emulator.key(FIRE);
        waitFor("sound off", () -> mode(sound) == 0);
        // The row now sends -48, the code that turns sound back on.
        assertEquals(-48, code(item(page, 5)));
        assertEquals(2, Emulator.stat(Emulator.call("LineLayout", "nodeAt", 2, item(page, 5)), 0));
        assertTrue(vibration());
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        waitFor("vibration off", () -> !vibration());
        assertEquals(-55, code(item(page, 6)));
        Object hints = Emulator.slot(Emulator.app(), 17);
        short before = mode(hints);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        waitFor("hints switched", () -> mode(Emulator.slot(Emulator.app(), 17)) != before);
        // The row's code follows the new hints state: if hints were on before, the row now sends
        // -57.
        assertEquals(before != 0 ? -57 : -58, code(item(page, 7)));
        // the save the exit makes, with the options on top (code -64 goes to the top page first)
        Object store = Emulator.locked(() -> {
            Emulator.call("ActionRules", "resetRender", Emulator.get("LineLayout", "root"));
            Object saved = Emulator.slot(Emulator.slot(Emulator.app(), 6), 0);
            Emulator.call("ClueRules", "syncRecordStore", 0, saved);
            return saved;
        });
        // Item 0 of the store holds the settings bytes: byte 0 is sound and byte 9 is vibration.
        byte[] settings = (byte[]) Emulator.slot(Emulator.call("FrameBuilder", "getItem", 0, store), 0);
        assertEquals("sound saved off", 0, settings[0]);
        assertEquals("vibration saved off", 0, settings[9]);
        Emulator.key(BACK);
        Emulator.page(121);
    }

    @Test
    public void bLanguageFromTheOptionsSwitchesTheTexts() throws Exception {
        open(1, 190);
        // The texts start in Russian; this test leaves them in Polish for the tests after it.
        assertEquals("ru", language());
        Emulator.key(DOWN);
        Emulator.key(DOWN);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        Emulator.page(62);
        // One row up from the row the language list opens on picks Polish.
        Emulator.key(UP);
        Emulator.key(FIRE);
        Object page = Emulator.page(190);
        assertEquals("pl", language());
        // The caption is rebuilt from the page's stat 6 in the new language.
        assertEquals("the hint caption in the new language", "Category " + Emulator.stat(page, 6) + " (pl)",
                text(Emulator.slot(page, 18)));
        Emulator.key(BACK);
        Emulator.page(121);
    }

    @Test
    public void cAboutShowsTheVersion() throws Exception {
        Object page = open(7, 73);
        String version = midlet.getAppProperty("MIDlet-Version");
        // The page shows the version with "-Error" added when the MIDlet-Version property differs
        // from it.
        assertEquals("1.39.40" + ("1.39.40".equals(version) ? "" : "-Error"), text(item(page, 7)));
        Emulator.key(BACK);
        Emulator.page(121);
    }

    @Test
    public void dStatisticsShowTheRecord() throws Exception {
        Object record = Emulator.slot(Emulator.app(), 18);
        Emulator.locked(() -> {
            // Written under the lock; a mode of 4 stands for one case with marks.
            record.getClass().getField("mode").set(record, (short) 4);
            int[] counts = (int[]) Emulator.slot(record, 4);
            // The counts give the rows: counts[0] is 3 done, counts[1] is 6 marks, so the average
            // over 1 case is 6.00, counts[4] is 125 = 2:05, and counts[7] is 9 room menus.
            System.arraycopy(new int[] {3, 6, 0, 0, 125, 7, 8, 9}, 0, counts, 0, 8);
            ((int[]) Emulator.field(Emulator.slot(record, 2), "stats"))[0] = 3725;
            return null;
        });
        Object page = open(2, 19);
        // Item 4 of the page is the list, and its slot 4 holds the row labels.
        Object[] rows = (Object[]) Emulator.slot(item(page, 4), 4);
        assertEquals("Done (%) (" + language() + "): 3", text(rows[0]));
        assertEquals("Marks (" + language() + "): 6/4", text(rows[1]));
        assertEquals("Average marks (" + language() + "): 6.00/4", text(rows[2]));
        assertEquals("Time played (" + language() + "): 1:02", text(rows[3]));
        assertEquals("Case hours (" + language() + "): 2:05", text(rows[4]));
        assertEquals("Room menus (" + language() + "): 9", text(rows[7]));
        Emulator.key(BACK);
        Emulator.page(121);
    }

    @Test
    public void eAchievementsShowLockedAndUnlockedRows() throws Exception {
        boolean[] unlocked = (boolean[]) Emulator.slot(Emulator.slot(Emulator.app(), 0), 0);
        // Only achievement 0 is unlocked, so its icon (item 41) shows while the next one (item 42)
        // stays hidden.
        unlocked[0] = true;
        Object page = open(3, 172);
        assertEquals("13 rows", 13, Emulator.stat(item(page, 4), 1));
        assertSame("an unlocked title takes font 11", item(page, 11), Emulator.slot(item(page, 54), 3));
        assertSame("a locked one font 12", item(page, 12), Emulator.slot(item(page, 56), 3));
        assertSame(item(page, 10), Emulator.slot(item(page, 57), 3));
        assertNotSame(item(page, 11), item(page, 12));
        assertEquals("the icon shows when unlocked", 1, mode(item(page, 41)));
        assertEquals(0, mode(item(page, 42)));
        assertEquals("Reach 16 (" + language() + ")", text(item(page, 57)));
        Emulator.key(BACK);
        Emulator.page(121);
    }

    @Test
    public void fHelpOpensTheInfoPages() throws Exception {
        open(4, 38);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        Object page = Emulator.page(166);
        // One row down from the top opens entry 1.
        assertEquals(1, Emulator.stat(page, 5));
        assertTrue("165 item 39", text(item(page, 7)).startsWith("About category 1."));
        assertEquals("164 item 23", "Category 1 (" + language() + ")", text(Emulator.call("LineLayout", "nodeAt", 1, item(page, 8))));
        assertSame("the picture of entry 29", Emulator.call("FrameBuilder", "nextItem", 0,
                Emulator.slot(Emulator.slot(page, 17), 0)), Emulator.slot(page, 18));
        Emulator.key(BACK);
        Emulator.page(38);
        Emulator.key(BACK);
        Emulator.page(121);
    }

    @Test
    public void gHowToPlayAndExtrasOpenTheirPages() throws Exception {
        open(5, 32);
        Emulator.key(FIRE);
        Object rules = Emulator.page(115);
        // Read right after the page opens; the 11 comes from how the page is built.
        assertEquals(11, Emulator.stat(rules, 0));
        Emulator.key(BACK);
        Emulator.page(32);
        Emulator.key(BACK);
        Emulator.page(121);
        open(6, 118);
        Emulator.key(DOWN);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        // The third row of the extras opens an info page.
        Object info = Emulator.page(61);
        assertEquals("Not available (" + language() + ")", text(Emulator.call("ClueRules", "getChild", 0, item(info, 4))));
        Emulator.key(BACK);
        Emulator.page(118);
        Emulator.key(BACK);
        Emulator.page(121);
    }

    @Test
    public void hResetFromTheOptionsClearsTheProgress() throws Exception {
        ((boolean[]) Emulator.slot(Emulator.slot(Emulator.app(), 0), 0))[2] = true;
        ((int[]) Emulator.slot(Emulator.slot(Emulator.app(), 18), 4))[0] = 5;
        open(1, 190);
        for (int i = 0; i < 4; i++) {
            Emulator.key(DOWN);
        }
        // Four rows down from sound is the reset row.
        Emulator.key(FIRE);
        Object dialog = Emulator.page(46);
        assertEquals("Reset all progress? (" + language() + ")", text(Emulator.slot(Emulator.slot(dialog, 21), 7)));
        assertEquals("yes", -66, code(item(dialog, 5)));
        assertEquals("no", -60, code(item(dialog, 6)));
        // Fire takes the selected yes; both values set above are read back below as cleared.
        Emulator.key(FIRE);
        Emulator.page(121);
        assertFalse(((boolean[]) Emulator.slot(Emulator.slot(Emulator.app(), 0), 0))[2]);
        assertEquals(0, ((int[]) Emulator.slot(Emulator.slot(Emulator.app(), 18), 4))[0]);
    }

    @Test
    public void iOptionsFromThePauseMenuDropLanguageAndResetAndLeaveAsks() throws Exception {
        // Code -14 opens the pause menu over the main menu without a key press.
        post(-14);
        Emulator.page(40);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        Object page = Emulator.page(190);
        // Opened from the pause menu, the options keep only three rows: no language and no reset.
        assertEquals("sound, vibration, hints", 3, Emulator.stat(item(page, 4), 1));
        Emulator.key(BACK);
        Emulator.page(40);
        Emulator.key(DOWN);
        Emulator.key(DOWN);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        Object dialog = Emulator.page(46);
        assertEquals("Leave the game? (" + language() + ")", text(Emulator.slot(Emulator.slot(dialog, 21), 7)));
        // Here yes sends 6, not the -66 of the reset dialog.
        assertEquals("yes", 6, code(item(dialog, 5)));
        Emulator.key(FIRE);
        Emulator.page(121);
    }

    @Test
    public void jTheNoticeComesWithMinus76AndGoesWithMinus77() throws Exception {
        post(-76);
        // Code -76 shows the notice as page 61 with stat 0 of 24; -77 takes it away again.
        assertEquals(24, Emulator.stat(Emulator.page(61), 0));
        post(-77);
        Emulator.page(121);
    }

    @Test
    public void zExitAsksAndLeaves() throws Exception {
        // Back on the main menu asks before leaving the game.
        Emulator.key(BACK);
        Object dialog = Emulator.page(46);
        assertEquals("Exit the game? (" + language() + ")", text(Emulator.slot(Emulator.slot(dialog, 21), 7)));
        Emulator.key(FIRE);
        // The test passes only once the MIDlet's exiting flag is set within the 3 s that waitFor
        // allows.
        waitFor("the MIDlet exits", () -> (Boolean) Emulator.field(midlet, "exiting"));
    }
}
