import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * What a case leaves behind, on one MIDlet (tests in name order): the result scores the case into
 * the progress, the achievements and the statistics, the case list stores them as it closes, and
 * the statistics and achievements pages of the main menu show them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResultTest {

    @BeforeClass
    public static void start() throws Exception {
        // Both tests share one MIDlet. The second test starts on the main menu where the first one
        // ends.
        Emulator.start();
    }

    // the statistics record (kind 34): slots[4] its counts, its mode four times the cases with marks
    static Object statistics() throws Exception {
        return Emulator.slot(Emulator.app(), 18);
    }

    static int[] counts() throws Exception {
        return (int[]) Emulator.slot(statistics(), 4);
    }

    static boolean[] achievements() throws Exception {
        return (boolean[]) Emulator.slot(Emulator.slot(Emulator.app(), 0), 0);
    }

    // the save store in use (a1 or a2, whichever holds the last save)
    static Object store() throws Exception {
        return Emulator.slot(Emulator.slot(Emulator.app(), 6), 0);
    }

    static String row(Object page, int i) throws Exception {
        Object list = Emulator.call("FrameBuilder", "nextItem", 4, Emulator.slot(page, 6));
        return Emulator.text(Emulator.slot(((Object[]) Emulator.slot(list, 4))[i], 6));
    }

    @Test
    public void a_theResultIsScoredStoredAndShownOnTheStatisticsAndAchievementsPages() throws Exception {
        Emulator.toMainMenu();
        Emulator.key(Emulator.FIRE);
        Emulator.page(117);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.page(132);
        Thread.sleep(2000);
        // case 0 runs; its play up to the accusation is GameTest's: here the accusation names the
        // room, the weapon and the person of the case and the case goes on to its result (phase 7)
        Emulator.locked(() -> {
            // The accused slot is given the solution's two counts and counter, so the accusation
            // names the right room, weapon and person.
            Object accused = Emulator.slot(Emulator.game(), 8);
            Object solution = Emulator.call("ActionRules", "getChildByIndex", Emulator.model());
            Emulator.call("ActionRules", "setSlotValue", Emulator.call("ActionRules", "getSecondaryCount", solution), accused);
            Emulator.call("ClueRules", "setPrimaryCount", Emulator.call("ActionRules", "getPrimaryCount", solution), accused);
            Emulator.call("FrameBuilder", "setCounter", Emulator.call("FrameBuilder", "getCounter", Emulator.slot(solution, 1)), accused);
            ((int[]) Emulator.field(Emulator.slot(Emulator.app(), 14), "stats"))[0] = 7;
            return Emulator.call("ClueRules", "dispatchAction", 4, Emulator.slot(Emulator.app(), 7));
        });
        Emulator.page(103);
        // Marks come from mapIndex applied to classify's star count; the second test uses the same
        // mapping.
        int marks = (Integer) Emulator.call("ActionRules", "mapIndex", Emulator.call("LineLayout", "classify", Emulator.game()));
        assertTrue("the case earns marks", marks > 0);
        // The store's count of saves before the case list closes. A larger count afterwards proves
        // a write.
        int saves = Emulator.stat(store(), 1);
        // the next message, then the scoring and the case list
        Emulator.keys(1500, Emulator.LEFT_SOFT, Emulator.LEFT_SOFT);
        Emulator.page(154);
        assertEquals("the marks of case 0", marks, Emulator.marks()[0]);
        assertEquals("the marks of all cases", marks, counts()[1]);
        assertEquals("four a case with marks", 4, (short) Emulator.field(statistics(), "mode"));
        assertTrue("the time in the case", Emulator.stat(Emulator.slot(statistics(), 2), 0) > 0);
        // A copy, so the page check compares against the flags as they stood here.
        boolean[] earned = achievements().clone();
        assertTrue("no pending note: achievement 11 is for cases 1 to 11 only", !earned[11]);
        // the case list closes: it writes the progress, the statistics and the achievements into
        // the save, and stores it
        Emulator.keys(1500, Emulator.RIGHT_SOFT);
        Emulator.page(121);
        assertTrue("stored", Emulator.stat(store(), 1) > saves);
        int[] shown = counts().clone();
        Emulator.locked(() -> {
            // The counts are zeroed and then reread from the store. Matching values prove they
            // were stored, not left in memory.
            Arrays.fill(counts(), 0);
            Object saved = store();
            Emulator.call("ClueRules", "syncRecordStore", 0, saved);
            return Emulator.call("ClueRules", "readState", Emulator.call("FrameBuilder", "getItem", 1, saved), statistics());
        });
        assertEquals("the stored statistics", Arrays.toString(shown), Arrays.toString(counts()));

        Emulator.openMainMenuRow(2);
        Object page = Emulator.page(19);
        assertTrue(row(page, 1), row(page, 1).endsWith(": " + marks + "/4"));
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.page(121);
        Emulator.openMainMenuRow(3);
        page = Emulator.page(172);
        for (int i = 0; i < 13; i++) {
            assertEquals("achievement " + i + " shows as earned", earned[i] ? 1 : 0,
                    (short) Emulator.field(Emulator.call("FrameBuilder", "nextItem", 41 + i, Emulator.slot(page, 6)), "mode"));
        }
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.page(121);
    }

    // the time budget of the case (kind 98): stats[0] 0 in time, 1 in the extra hours, 2 over;
    // stats[1] the hours left
    static Object time() throws Exception {
        return Emulator.slot(Emulator.game(), 3);
    }

    // closes the notes the bubble of the game screen shows
    static void closeNotes() throws Exception {
        Thread.sleep(1500);
        for (int i = 0; i < 4 && (Short) Emulator.field(Emulator.page(132), "kind") == 132
                && (Short) Emulator.field(Emulator.slot(Emulator.page(132), 10), "mode") != 0; i++) {
            Emulator.closeNote();
        }
    }

    // a way out of each room through a door: room 0 and 3 right, the others left
    static void moveOn() throws Exception {
        // Indexed by stat 1 of the model, so only rooms 0 to 5 have a way out.
        Emulator.move(1, new int[] {Emulator.RIGHT, Emulator.LEFT, Emulator.LEFT, Emulator.RIGHT, Emulator.LEFT, Emulator.LEFT}[Emulator.stat(Emulator.model(), 1)]);
    }

    @Test
    public void b_whenTheTimeRunsOutTheCaseEndsWithTheAccusationAndItsResult() throws Exception {
        // case 2 is opened here (GameTest opens it by its marks)
        ((int[]) Emulator.slot(Emulator.progress(), 1))[2] = 0;
        Emulator.openMainMenuRow(0);
        Object list = Emulator.page(154);
        // Moves down until stat 2 of the list reads 2, which is case 2's row.
        while (Emulator.stat(Emulator.slot(list, 15), 2) != 2) {
            Emulator.keys(300, Emulator.DOWN);
        }
        Emulator.keys(1500, Emulator.FIRE);
        Emulator.page(117);
        // case 2, with an hour left and an hour of extra time (case item 1)
        ((int[]) Emulator.field(time(), "stats"))[1] = 1;
        ((int[]) Emulator.slot(Emulator.model(), 1))[1] = 1;
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.page(132);
        // The first move spends the last regular hour, so the extra time starts with its one hour.
        // The second move spends that hour too.
        moveOn();
        closeNotes();
        assertEquals("the extra time runs", 1, Emulator.stat(time(), 0));
        assertEquals("an hour of it", 1, Emulator.stat(time(), 1));
        moveOn();
        Thread.sleep(1500);
        assertEquals("the note of the time over", Emulator.message(48), Emulator.bubble(Emulator.page(132)));
        Emulator.closeNote();
        // the case ends with the three fields: who, with what (the room is the one the player is in)
        Emulator.page(100);
        assertEquals("the time is over", 2, Emulator.stat(time(), 0));
        Thread.sleep(2000);
        Emulator.keys(1500, Emulator.LEFT_SOFT);
        // The picks are not checked: the test needs only some result, and 0 to 5 stars is all it
        // asserts.
        Emulator.keys(500, Emulator.DOWN, Emulator.RIGHT, Emulator.DOWN);
        Emulator.keys(2500, Emulator.LEFT_SOFT);
        Emulator.keys(3000, Emulator.LEFT_SOFT);
        Emulator.page(171);
        Emulator.keys(3000, Emulator.LEFT_SOFT);
        Object result = Emulator.page(103);
        int stars = (Integer) Emulator.call("LineLayout", "classify", Emulator.game());
        assertTrue("0 to 5 stars", stars < 6);
        // Star texts follow each other from message 122: 0 stars shows 122 and 5 stars shows 127.
        assertEquals("the stars' text", Emulator.message(122 + stars), Emulator.bubble(result));
        Emulator.keys(1500, Emulator.LEFT_SOFT, Emulator.LEFT_SOFT);
        Emulator.page(154);
        assertEquals("its marks", (int) (Integer) Emulator.call("ActionRules", "mapIndex", stars), Emulator.marks()[2]);
    }
}
