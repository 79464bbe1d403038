import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A case played through the game's own code: Play from the main menu, the case made ready, its
 * intro, the game screen and its controllers. The tests run in name order on one MIDlet, each
 * going on from where the one before left the game.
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

    // the case model (kind 222) of the game (kind 6, app slot 13)
    static Object model() throws Exception {
        return Emulator.slot(Emulator.slot(app(), 13), 10);
    }

    // the controller of the game screen (page slot 20), once it is of the given kind and takes keys
    static Object controller(Object page, int kind) throws Exception {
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

    @Test
    public void a_playOpensCaseZeroAndItsGameScreen() throws Exception {
        Emulator.page(62);
        Emulator.key(FIRE);
        Emulator.page(150);
        Emulator.key(FIRE);
        Emulator.page(168);
        Emulator.key(RIGHT_SOFT);
        Emulator.page(121);
        Emulator.key(FIRE);
        // no marks yet: Play makes case 0 ready (kind 208), which goes on by itself to its intro
        Object intro = Emulator.page(117);
        assertEquals("case 0", 0, Emulator.stat(Emulator.slot(Emulator.slot(app(), 14), 1), 0));
        assertEquals("its intro text is text 0 of the case", 0, Emulator.stat(model(), 0));
        assertEquals(3, Emulator.stat(Emulator.slot(app(), 14), 0));
        Emulator.key(LEFT_SOFT);
        Object page = Emulator.page(132);
        assertTrue(intro != page);
        Object map = Emulator.slot(page, 17);
        assertEquals((short) 53, Emulator.field(map, "kind"));
        Object grid = Emulator.slot(map, 5);
        assertEquals("the map grid of the case: 10 rows of 13 cells", 10, Emulator.stat(grid, 0));
        assertEquals(13, Emulator.stat(grid, 3));
        assertEquals("the start cell is in room 0", 0, Emulator.stat(grid, 1));
        int[][] links = (int[][]) Emulator.slot(grid, 5);
        assertEquals("a door joins rooms 0 and 1", 1, links[0][1]);
        assertEquals("the hall joins rooms 1 and 6", 1, links[8][6]);
        assertNotNull("case 0 runs its tutorial (kind 104)", Emulator.slot(Emulator.slot(app(), 13), 11));
    }

    @Test
    public void b_theTutorialNoteClosesAndTheMenuOpensTheMap() throws Exception {
        Object page = Emulator.page(132);
        // the first note of the tutorial is shown before the action menu takes keys
        Emulator.key(LEFT_SOFT);
        Object menu = controller(page, 33);
        Emulator.key(LEFT_SOFT);
        // the menu slides open before its entries take keys
        Thread.sleep(1000);
        Emulator.key(DOWN);
        Emulator.key(LEFT_SOFT);
        Object map = controller(page, 203);
        assertEquals("move mode", 11, Emulator.stat(Emulator.slot(app(), 13), 1));
        assertTrue(menu != map);
    }
}
