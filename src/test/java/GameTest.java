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

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void a_playOpensCaseZeroAndItsGameScreen() throws Exception {
        Emulator.toMainMenu();
        Emulator.key(Emulator.FIRE);
        // no marks yet: Play makes case 0 ready (kind 208), which goes on by itself to its intro
        Emulator.page(117);
        assertEquals("case 0", 0, Emulator.stat(Emulator.progress(), 0));
        assertEquals("its intro is text 0 of the case", 0, Emulator.stat(Emulator.model(), 0));
        Emulator.key(Emulator.LEFT_SOFT);
        Object page = Emulator.page(132);
        Object grid = Emulator.slot(Emulator.slot(page, 17), 5);
        // stats[0] is the row count and stats[3] the column count.
        assertEquals("the map: 10 rows of 13 cells", 10, Emulator.stat(grid, 0));
        assertEquals(13, Emulator.stat(grid, 3));
        assertEquals("the start cell is in room 0", 0, Emulator.stat(grid, 1));
        // links[a][b] is 1 where a door or the hall joins rooms a and b.
        int[][] links = (int[][]) Emulator.slot(grid, 5);
        assertEquals("a door joins rooms 0 and 1", 1, links[0][1]);
        assertEquals("the hall joins rooms 1 and 4", 1, links[8][4]);
        assertEquals("case 0 runs its tutorial (kind 104)", (short) 104, Emulator.field(Emulator.tutorial(), "kind"));
    }

    @Test
    public void b_theTutorialGoesOnOnlyOnTheActionItAwaits() throws Exception {
        Object page = Emulator.page(132);
        Emulator.closeNote();
        Emulator.step(1);
        // the caption of step 1 (166 item 152) is on the ticker; only the question is offered
        assertEquals(Emulator.message(152), Emulator.text(Emulator.slot(Emulator.slot(Emulator.slot(page, 12), 3), 6)));
        // questions until the person answers (opcode 28): step 2
        for (int i = 0; i < 3 && Emulator.stat(Emulator.tutorial(), 2) == 1; i++) {
            Emulator.menu(0);
            Emulator.controller(137);
            Emulator.keys(2500, Emulator.LEFT_SOFT);
            if (Emulator.stat(Emulator.tutorial(), 3) != 8) {
                Emulator.closeNote();
            }
        }
        Emulator.step(2);
        // stats[1] of game slot 3 holds the hours left.
        int hours = Emulator.stat(Emulator.slot(Emulator.game(), 3), 1);
        // step 2 awaits the move to room 1; the route is one room long and takes one hour
        Emulator.move(0, Emulator.RIGHT);
        assertEquals("now in room 1", 1, Emulator.stat(Emulator.model(), 1));
        assertEquals(hours - 1, Emulator.stat(Emulator.slot(Emulator.game(), 3), 1));
        Emulator.closeNote();
        Emulator.step(3);
    }

    @Test
    public void c_theTutorialSearchesQuestionsMovesAndOpensTheRoomMenu() throws Exception {
        // step 3: search the room (the clue of item 9)
        Emulator.menu(0);
        Emulator.controller(175);
        Emulator.keys(2500, Emulator.LEFT_SOFT);
        Emulator.keys(2500, Emulator.LEFT_SOFT);
        Emulator.closeNote();
        Emulator.step(4);
        Emulator.menu(0);
        Emulator.controller(137);
        Emulator.keys(2500, Emulator.LEFT_SOFT);
        // A second question is asked only if the first did not advance the step.
        if (Emulator.stat(Emulator.tutorial(), 2) == 4) {
            Emulator.menu(0);
            Emulator.controller(137);
            Emulator.keys(2500, Emulator.LEFT_SOFT);
        }
        Emulator.closeNote();
        Emulator.step(5);
        // step 5 awaits a move into room 1: a move to room 0 is taken but not the step's
        Emulator.move(0, Emulator.LEFT);
        assertEquals(0, Emulator.stat(Emulator.model(), 1));
        assertEquals(5, Emulator.stat(Emulator.tutorial(), 2));
        Emulator.move(0, Emulator.RIGHT);
        Emulator.closeNote();
        Emulator.step(6);
        Emulator.menu(0);
        Emulator.closeAnyNote();
        Emulator.controller(91);
        Emulator.step(7);
    }

    @Test
    public void d_aWrongAccusationShowsTheTutorialsErrorAndTheRightOneTheResult() throws Exception {
        // the first line of the room menu opens the three fields (kind 100)
        Emulator.keys(3000, Emulator.LEFT_SOFT);
        Object page = Emulator.page(100);
        Thread.sleep(2000);
        // who: person 0; with what: none; submitted, it is not what the tutorial awaits
        Emulator.keys(1500, Emulator.LEFT_SOFT);
        Emulator.keys(500, Emulator.DOWN);
        Emulator.keys(2500, Emulator.LEFT_SOFT);
        assertEquals(Emulator.message(159), Emulator.bubble(page));
        assertEquals(100, (short) Emulator.field(Emulator.page(100), "kind"));
        Emulator.keys(1500, Emulator.LEFT_SOFT);
        Emulator.keys(500, Emulator.DOWN, Emulator.RIGHT, Emulator.DOWN, Emulator.DOWN);
        Emulator.keys(2500, Emulator.LEFT_SOFT);
        Object result = Emulator.page(103);
        assertEquals("the tutorial's result text", Emulator.message(160), Emulator.bubble(result));
    }

    @Test
    public void e_theResultGivesMarksOpensAChapterAndTheCaseListShowsThem() throws Exception {
        // The marks that case 0 earned, as the game computes them.
        int earned = (Integer) Emulator.call("ActionRules", "mapIndex", Emulator.call("LineLayout", "classify", Emulator.game()));
        assertTrue("case 0 earns marks", earned > 0);
        // chapter 2 (cases 2 to 4) opens at 8 marks: cases 0 and 1 are given 4 each here, as if
        // both had been played to the end, so that the result opens it
        Emulator.marks()[0] = 4;
        Emulator.marks()[1] = 4;
        Emulator.keys(1500, Emulator.LEFT_SOFT, Emulator.LEFT_SOFT);
        Object list = Emulator.page(154);
        assertEquals("the marks are kept", 4, Emulator.marks()[0]);
        assertEquals("chapter 2 is open", 0, ((int[]) Emulator.slot(Emulator.progress(), 1))[2]);
        for (int c = 0; c < 3; c++) {
            Object row = Emulator.call("ClueRules", "getChild", c, Emulator.slot(list, 15));
            Object icons = Emulator.call("LineLayout", "nodeAt", 2, row);
            // Icon k shows mode 1 for each earned mark: k < marks[c].
            for (int k = 0; k < 4; k++) {
                assertEquals("case " + c + " mark " + k, (short) (k < Emulator.marks()[c] ? 1 : 0), Emulator.field(Emulator.call("LineLayout", "nodeAt", k, icons), "mode"));
            }
        }
        // flags[5] is the row's action code: 43 and 44 open cases 2 and 3, and 55 stands for a
        // locked case.
        assertEquals("case 2 opens from its row", (short) 43, ((short[]) Emulator.field(Emulator.call("ClueRules", "getChild", 2, Emulator.slot(list, 15)), "flags"))[5]);
        assertEquals("case 3 too", (short) 44, ((short[]) Emulator.field(Emulator.call("ClueRules", "getChild", 3, Emulator.slot(list, 15)), "flags"))[5]);
        assertEquals("case 5 is locked", (short) 55, ((short[]) Emulator.field(Emulator.call("ClueRules", "getChild", 5, Emulator.slot(list, 15)), "flags"))[5]);
        assertEquals("the focus is on case 2, the first open one without marks", 2, Emulator.stat(Emulator.slot(list, 15), 2));
    }

    @Test
    public void f_caseTwoFromTheCaseListThroughAMoveASuggestionAndTheAccusation() throws Exception {
        Emulator.page(154);
        Emulator.keys(1500, Emulator.FIRE);
        Emulator.page(117);
        assertEquals(2, Emulator.stat(Emulator.progress(), 0));
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.page(132);
        assertEquals("no tutorial", null, Emulator.tutorial());
        int room = Emulator.stat(Emulator.model(), 1);
        int hours = Emulator.stat(Emulator.slot(Emulator.game(), 3), 1);
        // a way out of each room through a door: room 0 and 3 right, the others left
        Emulator.move(1, new int[] {Emulator.RIGHT, Emulator.LEFT, Emulator.LEFT, Emulator.RIGHT, Emulator.LEFT, Emulator.LEFT}[room]);
        assertTrue("moved", room != Emulator.stat(Emulator.model(), 1));
        assertTrue("the move took time", Emulator.stat(Emulator.slot(Emulator.game(), 3), 1) < hours);
        // the room menu (a hint may show the first time)
        Emulator.closeAnyNote();
        Emulator.menu(3);
        Emulator.closeAnyNote();
        Emulator.controller(91);
        Emulator.keys(3000, Emulator.LEFT_SOFT);
        Object page = Emulator.page(100);
        Thread.sleep(2000);
        Emulator.keys(1500, Emulator.LEFT_SOFT);
        Emulator.keys(500, Emulator.DOWN, Emulator.RIGHT, Emulator.DOWN);
        Emulator.keys(2500, Emulator.LEFT_SOFT);
        String answer = Emulator.message(50);
        // Only the fixed part before the first '%' is compared.
        assertTrue("the suggestion is answered", Emulator.bubble(page).startsWith(answer.substring(0, answer.indexOf('%'))));
        // the accusation: the solution, then the result
        Emulator.keys(3000, Emulator.LEFT_SOFT);
        Emulator.page(171);
        Emulator.keys(3000, Emulator.LEFT_SOFT);
        Emulator.page(103);
        Emulator.keys(1500, Emulator.LEFT_SOFT, Emulator.LEFT_SOFT);
        Emulator.page(154);
        assertTrue("case 2 earned marks", Emulator.marks()[2] > 0);
    }

    @Test
    public void g_theMapsLastColumnAndRowAreLinkedToo() {
        // 2 x 2 cells (area + 1, type): rooms 0 and 1 above, 0 and 2 below; doors (type 1) join
        // rooms 1 and 2 in the last column, the start (type 2) is in the last row
        int[] cells = {1, 0, 2, 1, 1, 2, 3, 1};
        GameState grid = new GameState(cells, 2, 2, 2);
        assertEquals("a door joins rooms 1 and 2", 1, ((int[][]) grid.slots[5])[1][2]);
        // stats[1] is the room of the start cell.
        assertEquals("the start cell is in room 0", 0, grid.stats[1]);
    }
}
