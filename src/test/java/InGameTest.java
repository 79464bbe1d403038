import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A case left and taken up again, on one MIDlet, each test going on from where the one before left
 * it (tests run in name order): the in-game menu of the right soft key and back to the game, the
 * canvas hidden and shown in a case, leaving a case and Play offering it again: yes resumes it; the
 * marks code typed in a case, then no drops the case and opens the case list, which shows the marks.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameTest {

    @BeforeClass
    public static void start() throws Exception {
        // One MIDlet serves every test in this class, so each test starts from the screen and game
        // state the test before it left.
        Emulator.start();
    }

    // what the game stands at: its mode, the room (of the case model), the hours left, the
    // tutorial's step
    static int[] where() throws Exception {
        return new int[] {Emulator.stat(Emulator.game(), 1), Emulator.stat(Emulator.slot(Emulator.game(), 10), 1),
                Emulator.stat(Emulator.slot(Emulator.game(), 3), 1), Emulator.stat(Emulator.slot(Emulator.game(), 11), 2)};
    }

    // whether item 4 of the save store (the game's continue record) holds a game
    static boolean saved() throws Exception {
        return (Short) Emulator.field(((Object[]) Emulator.slot(Emulator.slot(Emulator.slot(Emulator.app(), 6), 0), 0))[4], "selection") != 0;
    }

    // the notes in the bubble closed, until the action menu takes keys
    static void settle() throws Exception {
        // At most six rounds of 1.5 s, each closing one note with the left soft key. If the menu
        // is still not ready after that, the check is left to Emulator.controller(33).
        for (int i = 0; i < 6; i++) {
            Thread.sleep(1500);
            Object controller = Emulator.slot(Emulator.page(132), 20);
            // The bubble must be shut and a kind 33 controller must sit in slot 20 with stat 1 at
            // 3, all at once. A kind 33 controller with another stat does not count.
            if ((Short) Emulator.field(Emulator.slot(Emulator.page(132), 10), "mode") == 0 && controller != null
                    && (Short) Emulator.field(controller, "kind") == 33 && Emulator.stat(controller, 1) == 3) {
                return;
            }
            Emulator.key(Emulator.LEFT_SOFT);
        }
        Emulator.controller(33);
    }

    static short code(Object button) throws Exception {
        // A button's action code is element 5 of its flags array.
        return ((short[]) Emulator.field(button, "flags"))[5];
    }

    // the codes of the rows of a list page's list (page slot 15)
    static int[] rows(Object page) throws Exception {
        Object list = Emulator.slot(page, 15);
        // The row count comes from stat 1 of the list, so an empty list gives an empty array.
        int[] codes = new int[Emulator.stat(list, 1)];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = code(Emulator.call("ClueRules", "getChild", i, list));
        }
        return codes;
    }

    // the in-game menu's last row (leave), yes: the main menu
    static void leave() throws Exception {
        Emulator.keys(1500, Emulator.RIGHT_SOFT);
        Emulator.page(40);
        // Two DOWNs from the first row reach the third row, leave (-31), and FIRE opens its
        // question on page 46. The FIRE after that answers yes.
        Emulator.keys(300, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Emulator.page(46);
        Emulator.keys(1500, Emulator.FIRE);
        Emulator.page(121);
    }

    @Test
    public void a_theRightSoftKeyOpensTheInGameMenuWhoseFirstRowGoesBackToTheGame() throws Exception {
        Emulator.toMainMenu();
        Emulator.key(Emulator.FIRE);
        Emulator.page(117);
        Emulator.key(Emulator.LEFT_SOFT);
        Object screen = Emulator.page(132);
        // the tutorial's first note closed
        Emulator.keys(1500, Emulator.LEFT_SOFT);
        Emulator.controller(33);
        // This is taken after the first note is closed, so closing the menu must bring back
        // exactly this state.
        int[] before = where();
        Emulator.keys(1500, Emulator.RIGHT_SOFT);
        Object menu = Emulator.page(40);
        assertArrayEquals("back to the game, options, leave", new int[] {-13, -15, -31}, rows(menu));
        // Item 2 of the menu's slot 6 is its right soft key button, which carries the same code as
        // the first row.
        assertEquals("its right key goes back too", -13, code(Emulator.call("FrameBuilder", "nextItem", 2, Emulator.slot(menu, 6))));
        Emulator.keys(1500, Emulator.FIRE);
        // Going back builds a new screen object. The where() check after it shows that the game
        // state outlives the screen.
        assertNotSame("a new game screen", screen, Emulator.page(132));
        Emulator.controller(33);
        assertArrayEquals("the game as it was", before, where());
    }

    @Test
    public void b_hidingTheCanvasInACaseStopsItsClockAndShowingItGoesOn() throws Exception {
        Object screen = Emulator.page(132);
        int[] before = where();
        Object shared = Emulator.call("FrameBuilder", "getSharedNode");
        short sound = (Short) Emulator.field(shared, "mode");
        // the play time of the statistics runs from a start (25) that a stop (26) adds up and clears
        Object stopwatch = Emulator.slot(Emulator.slot(Emulator.app(), 18), 3);
        assertTrue("the play time runs", Emulator.stat(stopwatch, 0) > 0);
        canvas("hideNotify");
        // Gives the host-side hide time to mute the sound and stop the stopwatch before they are
        // checked.
        Thread.sleep(500);
        assertEquals("muted", (short) 1, Emulator.field(shared, "mode"));
        // Stat 0 of the stopwatch reads -1 while it is stopped and a positive start while it runs.
        assertEquals("-61: the play time stopped", -1, Emulator.stat(stopwatch, 0));
        // This key comes while the canvas is hidden. The where() check at the end proves it never
        // reached the game.
        Emulator.key(Emulator.LEFT_SOFT);
        canvas("showNotify");
        Thread.sleep(500);
        assertEquals("the sound as it was", sound, Emulator.field(shared, "mode"));
        assertTrue("-62: the play time runs again", Emulator.stat(stopwatch, 0) > 0);
        assertSame(screen, Emulator.page(132));
        Emulator.controller(33);
        assertArrayEquals("no key taken while hidden, the game as it was", before, where());
    }

    @Test
    public void c_leavingACaseKeepsItAndPlayResumesIt() throws Exception {
        // questions until the person answers (opcode 28, the tutorial's step 1), which writes the
        // game into item 4
        for (int i = 0; i < 3 && !saved(); i++) {
            Emulator.controller(33);
            Emulator.keys(1200, Emulator.LEFT_SOFT);
            Emulator.keys(2000, Emulator.LEFT_SOFT);
            Emulator.controller(137);
            Emulator.keys(2500, Emulator.LEFT_SOFT);
            settle();
        }
        // This is taken only after the save, so the state after resuming is compared with what was
        // written.
        int[] before = where();
        assertTrue("saved", saved());
        leave();
        assertEquals("the phase of the main menu", 0, Emulator.stat(Emulator.slot(Emulator.app(), 14), 0));
        assertEquals("the progress keeps case 0", 0, Emulator.stat(Emulator.progress(), 0));
        Emulator.openMainMenuRow(0);
        // Stat 0 of the dialog page tells which question it asks; 27 is the one Play shows when a
        // game is saved.
        assertEquals("Play asks first (-32)", 27, Emulator.stat(Emulator.page(46), 0));
        Emulator.keys(1500, Emulator.FIRE);
        // the game shows what it had saved (the case, the answer of the question, the tutorial's
        // note) and goes on from there
        settle();
        assertArrayEquals("the case where it was", before, where());
    }

    @Test
    public void d_theMarksCodeTypedInACaseShowsInTheCaseListThatNoToTheSavedCaseOpens() throws Exception {
        // 9876 5500 03: the first three cases get 4 marks
        for (char c : "9876550003".toCharArray()) {
            // The code is typed one digit at a time, straight into the running case.
            Emulator.key(c);
        }
        leave();
        Emulator.openMainMenuRow(0);
        Emulator.page(46);
        // RIGHT moves from yes to no. No drops the saved game and opens the case list (page 154)
        // instead of the case.
        Emulator.keys(500, Emulator.RIGHT);
        Emulator.keys(1500, Emulator.FIRE);
        Object list = Emulator.page(154);
        assertTrue("the saved game is dropped", !saved());
        // Four cases are checked: the three the code marks, and the fourth, which must stay
        // unmarked.
        for (int c = 0; c < 4; c++) {
            Object icons = Emulator.call("LineLayout", "nodeAt", 2, Emulator.call("ClueRules", "getChild", c, Emulator.slot(list, 15)));
            for (int k = 0; k < 4; k++) {
                assertEquals("case " + c + " mark " + k, (short) (c < 3 ? 1 : 0), Emulator.field(Emulator.call("LineLayout", "nodeAt", k, icons), "mode"));
            }
        }
    }

    // hideNotify / showNotify of the game's canvas, as the host calls them
    static void canvas(String name) throws Exception {
        Object canvas = Emulator.get("LineLayout", "canvas");
        // getDeclaredMethod finds only methods declared in the canvas's own class. hideNotify and
        // showNotify are protected in MIDP's Canvas, hence setAccessible.
        Method method = canvas.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(canvas);
    }
}
