import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Case 1 and its tutorial (kind 49, the main script), through the game's own code with keys as a
 * user presses them.
 */
public class TutorialTest {

    @BeforeClass
    public static void start() throws Exception {
        // Started once, and the whole tutorial is one test because each step starts from the state
        // the last one left.
        Emulator.start();
    }

    @Test
    public void caseOneRunsTheMainScriptTutorial() throws Exception {
        Emulator.toMainMenu();
        // case 0 played: Play leads to the case list, whose focus is on case 1
        Emulator.marks()[0] = 1;
        Emulator.key(Emulator.FIRE);
        Object list = Emulator.page(154);
        assertEquals(1, Emulator.stat(Emulator.slot(list, 15), 2));
        Emulator.keys(1500, Emulator.FIRE);
        Emulator.page(117);
        assertEquals(1, Emulator.stat(Emulator.progress(), 0));
        Emulator.key(Emulator.LEFT_SOFT);
        Object page = Emulator.page(132);
        assertEquals("case 1 runs the main script (kind 49)", (short) 49, Emulator.field(Emulator.tutorial(), "kind"));
        // step 0 (the opening note) is done when its note is closed; the game goes on
        Emulator.closeNote();
        Emulator.step(1);
        assertEquals("the game is kept", (short) 6, Emulator.field(Emulator.game(), "kind"));
        // the caption of step 1 (166 item 172) is on the ticker
        assertEquals(Emulator.message(172), Emulator.text(Emulator.slot(Emulator.slot(Emulator.slot(page, 12), 3), 6)));
        Emulator.controller(33);
        // step 1 awaits the notes page (tab 0, key 1): the clue sheet's tab (key 3) is still shut
        Emulator.keys(2500, '3');
        // A key the step does not await leaves the tutorial on step 1 (stat 2) with stat 3 at 10.
        // Once a step is accepted, stat 3 holds that step's number.
        assertEquals(1, Emulator.stat(Emulator.tutorial(), 2));
        assertEquals(10, Emulator.stat(Emulator.tutorial(), 3));
        // key 1 opens the notes page (kind 18, entry 90): step 1 is done
        Emulator.keys(2500, '1');
        Emulator.page(18);
        assertEquals("step 1 is accepted", 1, Emulator.stat(Emulator.tutorial(), 3));
        Object notes = Emulator.page(18);
        Object board = Emulator.slot(notes, 14);
        // The flags array is read once and kept, and the later checks of input mode (flags[2]) see
        // it change through this reference.
        short[] boardFlags = (short[]) Emulator.field(board, "flags");
        // on the notes page the left soft key (code 80) opens the board for input; pressed again
        // (81) it stores the notes, and the note of step 1 shows in the page's bubble
        Emulator.keys(1500, Emulator.LEFT_SOFT);
        assertEquals("the board takes input", 1, boardFlags[2]);
        Emulator.keys(1500, Emulator.LEFT_SOFT);
        assertEquals(0, boardFlags[2]);
        assertEquals("the note of step 1", (short) 1, Emulator.field(Emulator.slot(notes, 10), "mode"));
        // closing the note goes on to step 2, which awaits notes stored with person 3 in room 2
        Emulator.closeNote();
        Emulator.step(2);
        // notes stored without it do not advance it
        Emulator.keys(1500, Emulator.LEFT_SOFT, Emulator.LEFT_SOFT);
        assertEquals(0, boardFlags[2]);
        // The step stays at 2 and stat 3 stays at 10, so the notes stored without person 3 were
        // rejected.
        assertEquals(2, Emulator.stat(Emulator.tutorial(), 2));
        assertEquals(10, Emulator.stat(Emulator.tutorial(), 3));
        // the board's keys: right twice moves to room 2's panel; in input mode down four times sets
        // its person to row 4 (stored as 3); storing it accepts step 2 (opcode 32) and shows its note
        Emulator.keys(800, Emulator.RIGHT, Emulator.RIGHT);
        assertEquals(2, Emulator.stat(board, 2));
        Emulator.keys(1500, Emulator.LEFT_SOFT);
        Emulator.keys(600, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN);
        assertEquals(4, Emulator.stat(((Object[]) Emulator.slot(board, 16))[2], 0));
        Emulator.keys(1500, Emulator.LEFT_SOFT);
        assertEquals(3, Emulator.call("ClueRules", "memberId", 2, 0, Emulator.game()));
        assertEquals("step 2 is accepted", 2, Emulator.stat(Emulator.tutorial(), 3));
        assertEquals("the note of step 2", (short) 1, Emulator.field(Emulator.slot(notes, 10), "mode"));
        Emulator.closeNote();
        Emulator.step(3);
        // the right soft key (-60) goes back to the game screen
        Emulator.keys(2500, Emulator.RIGHT_SOFT);
        Emulator.page(132);
        // step 3 awaits the clue sheet (tab 2, key 3), which opens now: the step is accepted (opcode 27)
        Emulator.controller(33);
        Emulator.keys(2500, '3');
        Object sheet = Emulator.page(69);
        assertEquals("step 3 is accepted", 3, Emulator.stat(Emulator.tutorial(), 3));
        // The note shows only after the sheet has opened, so wait before checking it.
        Thread.sleep(1000);
        assertEquals("the note of step 3 shows as the sheet opens", (short) 1, Emulator.field(Emulator.slot(sheet, 10), "mode"));
        Emulator.closeNote();
        Emulator.step(4);
        // closed, the note hands the keys back to the sheet's rows; the weapon rows are those of
        // the case's rooms: weapon 1 (row 7) is in no room of case 1, so down from row 6 skips it
        Object rows = Emulator.slot(sheet, 14);
        // Walk down one row at a time to row 6, so the next Down shows the skip whatever row the
        // sheet started on.
        while (Emulator.stat(rows, 2) < 6) {
            Emulator.keys(300, Emulator.DOWN);
        }
        Emulator.keys(300, Emulator.DOWN);
        assertEquals(8, Emulator.stat(rows, 2));
        // step 4 awaits weapon 6 (row 12) ticked off (opcode 34, 6, 0)
        while (Emulator.stat(rows, 2) < 12) {
            Emulator.keys(300, Emulator.DOWN);
        }
        Emulator.keys(1500, Emulator.FIRE);
        // Ticking weapon 6 off turns entry 6 of the game's slot 2 to false.
        assertEquals(false, ((boolean[]) Emulator.slot(Emulator.game(), 2))[6]);
        assertEquals("step 4 is accepted", 4, Emulator.stat(Emulator.tutorial(), 3));
        assertEquals((short) 1, Emulator.field(Emulator.slot(sheet, 10), "mode"));
        Emulator.closeNote();
        Emulator.step(5);
        // step 5 awaits weapon 6 noted for room 1: on the notes page (key 1) left to room 1's
        // panel, input, right to its weapon, down to row 7 (weapon 1, row 2, is skipped), stored
        Emulator.keys(2500, '1');
        notes = Emulator.page(18);
        // The notes page was reopened, so its board and panel are looked up again instead of
        // reusing the references from step 2.
        board = Emulator.slot(notes, 14);
        Object panel = ((Object[]) Emulator.slot(board, 16))[1];
        Emulator.keys(800, Emulator.LEFT);
        assertEquals(1, Emulator.stat(board, 2));
        Emulator.keys(1500, Emulator.LEFT_SOFT);
        Emulator.keys(600, Emulator.RIGHT, Emulator.DOWN, Emulator.DOWN);
        assertEquals(3, Emulator.stat(panel, 2));
        // Loop until row 7 rather than counting presses, because skipped rows change how many
        // Downs it takes.
        while (Emulator.stat(panel, 2) != 7) {
            Emulator.keys(400, Emulator.DOWN);
        }
        Emulator.keys(1500, Emulator.LEFT_SOFT);
        // Weapon 6 stored for room 1 reads back as 6 at (1, 0).
        assertEquals(6, Emulator.call("ActionRules", "getScore", 1, 0, Emulator.game()));
        assertEquals("step 5 is accepted", 5, Emulator.stat(Emulator.tutorial(), 3));
        Emulator.closeNote();
        Emulator.step(6);
        // step 6 awaits person 1 (row 2) noted for room 1
        Emulator.keys(1500, Emulator.LEFT_SOFT);
        Emulator.keys(600, Emulator.LEFT, Emulator.DOWN, Emulator.DOWN);
        Emulator.keys(1500, Emulator.LEFT_SOFT);
        assertEquals(1, Emulator.call("ClueRules", "memberId", 1, 0, Emulator.game()));
        assertEquals("step 6 is accepted", 6, Emulator.stat(Emulator.tutorial(), 3));
        Emulator.closeNote();
        Emulator.step(7);
        // step 7 awaits the persons' page (tab 1, key 2): opened, it is accepted (opcode 11)
        Emulator.keys(2500, '2');
        Object persons = Emulator.page(31);
        assertEquals("step 7 is accepted", 7, Emulator.stat(Emulator.tutorial(), 3));
        // As on the sheet, the note appears after the page opens, so wait before checking it.
        Thread.sleep(1000);
        assertEquals((short) 1, Emulator.field(Emulator.slot(persons, 10), "mode"));
        Emulator.closeNote();
        Emulator.step(8);
        // step 8 awaits the room's actions (opcode 3): back on the game screen, the action menu
        Emulator.keys(2500, Emulator.RIGHT_SOFT);
        Emulator.page(132);
        Emulator.menu(0);
        assertEquals("step 8 is accepted", 8, Emulator.stat(Emulator.tutorial(), 3));
        Emulator.closeNote();
        Emulator.controller(91);
    }
}
