/*
 * Starts the MIDlet, steps from the language list through the sound prompt and intro to the main
 * menu, and checks the labels those pages show and a message whose tokens are filled in. softKey
 * follows a page slot to its holder, takes node 0 of the holder's slot 0 and reads the text in
 * that node's slot 6. The token part runs under the game lock, with the test thread registered as
 * threads[1] and released in finally.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The text tables of the pack as the start-up pages and the engine's token replacement use them. */
public class TextsTest {

    // the text of the label a soft key's holder (page slot 8 left, 7 right) shows
    private static String softKey(Object page, int slot) throws Exception {
        return Emulator.text(Emulator.slot(Emulator.call("LineLayout", "nodeAt", 0, Emulator.slot(Emulator.slot(page, slot), 0)), 6));
    }

    @Test
    public void startPagesShowTableLabelsAndTokensAreReplaced() throws Exception {
        Emulator.start();
        Emulator.page(62);
        // Fire alone accepts the language list's current row; every expected label below ends in "
        // (ru)".
        Emulator.key(-5);
        Object prompt = Emulator.page(150);
        assertEquals("167 item 11", "Yes (ru)", softKey(prompt, 8));
        assertEquals("167 item 12", "No (ru)", softKey(prompt, 7));
        Emulator.key(-5);
        Emulator.page(168);
        Emulator.key(-7);
        Object menu = Emulator.page(121);
        // If menu stat 6 is 2, the expected caption is "Category 2 (ru)".
        assertEquals("the picture's caption is 164 item 22 + its category", "Category " + Emulator.stat(menu, 6) + " (ru)",
                Emulator.text(Emulator.slot(Emulator.slot(menu, 18), 6)));
        Thread[] threads = (Thread[]) Emulator.get("LineLayout", "threads");
        threads[1] = Thread.currentThread();
        Emulator.call("ActionRules", "lockThread");
        try {
            Class<?> block = Emulator.type("Block");
            // Builds a new Block from text 50 and applies the three substitutions to it with
            // arguments 3, 2 and 7, each of which must report true.
            Object message = block.getConstructor(block).newInstance(Emulator.call("ClueRules", "fetchText", 50));
            assertEquals(true, Emulator.call("ActionRules", "substituteValue", message, 3));
            assertEquals(true, Emulator.call("ActionRules", "substituteName", message, 2));
            assertEquals(true, Emulator.call("LineLayout", "substituteCode", message, 7));
            // The final text shows all three tokens filled: value 3, name 2 and code 7's category
            // text.
            assertEquals("Entered Value 3 (ru) for Name 2 (ru) in Other category (ru) (ru)", Emulator.text(message));
        } finally {
            Emulator.call("ClueRules", "releaseLock");
            threads[1] = null;
        }
    }
}
