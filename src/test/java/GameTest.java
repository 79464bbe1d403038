import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Cases played through the game's own code, on one MIDlet, each test going on from where the one
 * before left the game (tests run in name order): Play opens case 0 and its tutorial, whose steps
 * go on only on the actions the script expects, up to its accusation, its result and the case
 * list; then case 2 from the case list, without a tutorial, through a move, a suggestion and the
 * accusation to its result.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    static Object app() throws Exception {
        return Emulator.slot(Emulator.get("LineLayout", "focus"), 10);
    }

    static Object game() throws Exception {
        return Emulator.slot(app(), 13);
    }

    // the case model (kind 222) of the game
    static Object model() throws Exception {
        return Emulator.slot(game(), 10);
    }

    // the progress of the cases (kind 158): slots[1] the locked flags, slots[2] the marks
    static Object progress() throws Exception {
        return Emulator.slot(Emulator.slot(app(), 14), 1);
    }

    static int[] marks() throws Exception {
        return (int[]) Emulator.slot(progress(), 2);
    }

    static Object tutorial() throws Exception {
        return Emulator.slot(game(), 11);
    }

    // keys, each given time to act (a move or an opening page animates)
    static void keys(int wait, int... codes) throws Exception {
        for (int code : codes) {
            Emulator.key(code);
            Thread.sleep(wait);
        }
    }

    // the controller of the game screen (page slot 20), once it is of the given kind and takes keys
    static Object controller(int kind) throws Exception {
        Object page = Emulator.page(132);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Object controller = Emulator.slot(page, 20);
            if (controller != null && (Short) Emulator.field(controller, "kind") == kind && Emulator.stat(controller, 1) == 3) {
                return controller;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no controller of kind " + kind + " takes keys");
    }

    // the text the speech bubble of a page shows
    static String bubble(Object page) throws Exception {
        return Emulator.text(Emulator.slot(Emulator.call("FrameBuilder", "nextItem", 1, Emulator.slot(Emulator.slot(Emulator.slot(page, 10), 1), 0)), 6));
    }

    // the text of item i of 166 (the game's texts) in the language in use
    static String message(int i) throws Exception {
        return Emulator.text(Emulator.call("ClueRules", "fetchText", i));
    }

    // waits for the tutorial to reach step n with nothing of it still shown (stats[3] 8)
    static void step(int n) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !(Emulator.stat(tutorial(), 2) == n && Emulator.stat(tutorial(), 3) == 8)) {
            Thread.sleep(20);
        }
        assertEquals("tutorial step", n, Emulator.stat(tutorial(), 2));
        assertEquals("the step waits for its action", 8, Emulator.stat(tutorial(), 3));
    }

    // on the game screen: the action menu opened and its entry chosen (downs from the first one shown)
    static void menu(int downs) throws Exception {
        controller(33);
        keys(1200, LEFT_SOFT);
        for (int i = 0; i < downs; i++) {
            keys(300, DOWN);
        }
        keys(2000, LEFT_SOFT);
    }

    // a note of the tutorial or a hint in the bubble is closed; the controller takes keys again
    static void closeNote() throws Exception {
        keys(1500, LEFT_SOFT);
    }

    // closes the bubble if a note or a hint shows in it
    static void closeAnyNote() throws Exception {
        Thread.sleep(1500);
        if ((Short) Emulator.field(Emulator.slot(Emulator.page(132), 10), "mode") != 0) {
            closeNote();
        }
    }

    // moves to the room one step in the direction (a cursor key) on the map, from the menu
    static void move(int downs, int direction) throws Exception {
        menu(downs);
        closeAnyNote();
        controller(203);
        keys(800, direction);
        keys(2500, LEFT_SOFT);
    }

    @Test
    public void a_playOpensCaseZeroAndItsGameScreen() throws Exception {
        Emulator.toMainMenu();
        Emulator.key(FIRE);
        // no marks yet: Play makes case 0 ready (kind 208), which goes on by itself to its intro
        Emulator.page(117);
        assertEquals("case 0", 0, Emulator.stat(progress(), 0));
        assertEquals("its intro is text 0 of the case", 0, Emulator.stat(model(), 0));
        Emulator.key(LEFT_SOFT);
        Object page = Emulator.page(132);
        Object grid = Emulator.slot(Emulator.slot(page, 17), 5);
        assertEquals("the map: 10 rows of 13 cells", 10, Emulator.stat(grid, 0));
        assertEquals(13, Emulator.stat(grid, 3));
        assertEquals("the start cell is in room 0", 0, Emulator.stat(grid, 1));
        int[][] links = (int[][]) Emulator.slot(grid, 5);
        assertEquals("a door joins rooms 0 and 1", 1, links[0][1]);
        assertEquals("the hall joins rooms 1 and 4", 1, links[8][4]);
        assertEquals("case 0 runs its tutorial (kind 104)", (short) 104, Emulator.field(tutorial(), "kind"));
    }

    @Test
    public void b_theTutorialGoesOnOnlyOnTheActionItAwaits() throws Exception {
        Object page = Emulator.page(132);
        closeNote();
        step(1);
        // the caption of step 1 (166 item 152) is on the ticker; only the question is offered
        assertEquals(message(152), Emulator.text(Emulator.slot(Emulator.slot(Emulator.slot(page, 12), 3), 6)));
        // questions until the person answers (opcode 28): step 2
        for (int i = 0; i < 3 && Emulator.stat(tutorial(), 2) == 1; i++) {
            menu(0);
            controller(137);
            keys(2500, LEFT_SOFT);
            if (Emulator.stat(tutorial(), 3) != 8) {
                closeNote();
            }
        }
        step(2);
        int hours = Emulator.stat(Emulator.slot(game(), 3), 1);
        // step 2 awaits the move to room 1; the route is one room long and takes one hour
        move(0, RIGHT);
        assertEquals("now in room 1", 1, Emulator.stat(model(), 1));
        assertEquals(hours - 1, Emulator.stat(Emulator.slot(game(), 3), 1));
        closeNote();
        step(3);
    }

    @Test
    public void c_theTutorialSearchesQuestionsMovesAndOpensTheRoomMenu() throws Exception {
        // step 3: search the room (the clue of item 9)
        menu(0);
        controller(175);
        keys(2500, LEFT_SOFT);
        keys(2500, LEFT_SOFT);
        closeNote();
        step(4);
        menu(0);
        controller(137);
        keys(2500, LEFT_SOFT);
        if (Emulator.stat(tutorial(), 2) == 4) {
            menu(0);
            controller(137);
            keys(2500, LEFT_SOFT);
        }
        closeNote();
        step(5);
        // step 5 awaits a move into room 1: a move to room 0 is taken but not the step's
        move(0, LEFT);
        assertEquals(0, Emulator.stat(model(), 1));
        assertEquals(5, Emulator.stat(tutorial(), 2));
        move(0, RIGHT);
        closeNote();
        step(6);
        menu(0);
        closeAnyNote();
        controller(91);
        step(7);
    }

    @Test
    public void d_aWrongAccusationShowsTheTutorialsErrorAndTheRightOneTheResult() throws Exception {
        // the first line of the room menu opens the three fields (kind 100)
        keys(3000, LEFT_SOFT);
        Object page = Emulator.page(100);
        Thread.sleep(2000);
        // who: person 0; with what: none; submitted, it is not what the tutorial awaits
        keys(1500, LEFT_SOFT);
        keys(500, DOWN);
        keys(2500, LEFT_SOFT);
        assertEquals(message(159), bubble(page));
        assertEquals(100, (short) Emulator.field(Emulator.page(100), "kind"));
        keys(1500, LEFT_SOFT);
        keys(500, DOWN, RIGHT, DOWN, DOWN);
        keys(2500, LEFT_SOFT);
        Object result = Emulator.page(103);
        assertEquals("the tutorial's result text", message(160), bubble(result));
    }

    @Test
    public void e_theResultGivesMarksOpensAChapterAndTheCaseListShowsThem() throws Exception {
        int earned = (Integer) Emulator.call("ActionRules", "mapIndex", Emulator.call("LineLayout", "classify", game()));
        assertTrue("case 0 earns marks", earned > 0);
        // chapter 2 (cases 2 to 4) opens at 8 marks: cases 0 and 1 are given 4 each here, as if
        // both had been played to the end, so that the result opens it
        marks()[0] = 4;
        marks()[1] = 4;
        keys(1500, LEFT_SOFT, LEFT_SOFT);
        Object list = Emulator.page(154);
        assertEquals("the marks are kept", 4, marks()[0]);
        assertEquals("chapter 2 is open", 0, ((int[]) Emulator.slot(progress(), 1))[2]);
        for (int c = 0; c < 3; c++) {
            Object row = Emulator.call("ClueRules", "getChild", c, Emulator.slot(list, 15));
            Object icons = Emulator.call("LineLayout", "nodeAt", 2, row);
            for (int k = 0; k < 4; k++) {
                assertEquals("case " + c + " mark " + k, (short) (k < marks()[c] ? 1 : 0), Emulator.field(Emulator.call("LineLayout", "nodeAt", k, icons), "mode"));
            }
        }
        assertEquals("case 2 opens from its row", (short) 43, ((short[]) Emulator.field(Emulator.call("ClueRules", "getChild", 2, Emulator.slot(list, 15)), "flags"))[5]);
        assertEquals("case 3 too", (short) 44, ((short[]) Emulator.field(Emulator.call("ClueRules", "getChild", 3, Emulator.slot(list, 15)), "flags"))[5]);
        assertEquals("case 5 is locked", (short) 55, ((short[]) Emulator.field(Emulator.call("ClueRules", "getChild", 5, Emulator.slot(list, 15)), "flags"))[5]);
        assertEquals("the focus is on case 2, the first open one without marks", 2, Emulator.stat(Emulator.slot(list, 15), 2));
    }

    @Test
    public void f_caseTwoFromTheCaseListThroughAMoveASuggestionAndTheAccusation() throws Exception {
        Emulator.page(154);
        keys(1500, FIRE);
        Emulator.page(117);
        assertEquals(2, Emulator.stat(progress(), 0));
        Emulator.key(LEFT_SOFT);
        Emulator.page(132);
        assertEquals("no tutorial", null, tutorial());
        int room = Emulator.stat(model(), 1);
        int hours = Emulator.stat(Emulator.slot(game(), 3), 1);
        // a way out of each room through a door: room 0 and 3 right, the others left
        move(1, new int[] {RIGHT, LEFT, LEFT, RIGHT, LEFT, LEFT}[room]);
        assertTrue("moved", room != Emulator.stat(model(), 1));
        assertTrue("the move took time", Emulator.stat(Emulator.slot(game(), 3), 1) < hours);
        // the room menu (a hint may show the first time)
        closeAnyNote();
        menu(3);
        closeAnyNote();
        controller(91);
        keys(3000, LEFT_SOFT);
        Object page = Emulator.page(100);
        Thread.sleep(2000);
        keys(1500, LEFT_SOFT);
        keys(500, DOWN, RIGHT, DOWN);
        keys(2500, LEFT_SOFT);
        String answer = message(50);
        assertTrue("the suggestion is answered", bubble(page).startsWith(answer.substring(0, answer.indexOf('%'))));
        // the accusation: the solution, then the result
        keys(3000, LEFT_SOFT);
        Emulator.page(171);
        keys(3000, LEFT_SOFT);
        Emulator.page(103);
        keys(1500, LEFT_SOFT, LEFT_SOFT);
        Emulator.page(154);
        assertTrue("case 2 earned marks", marks()[2] > 0);
    }
}
