/*
 * Uses one emulator for all tests, run in name order, so each test starts on the page the one
 * before it left. Test a returns to the catalogue, page 51. Test b starts there and ends on the
 * main menu, page 121. Test c reopens the catalogue from the main menu and ends the MIDlet. The
 * game's internals are read through Emulator's reflection helpers, and the exit is observed only
 * through the emulator's messages and record stores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/**
 * The more-games catalogue with the README's descriptor (src/main/jad/clue.jad: MG_Impl static,
 * products GAME1 and GAME2 with their links, browser launch on): the main menu's row, the
 * catalogue, the confirm page, the error dialog and the exit that hands the link to the phone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CatalogueTest {

    // what MicroEmulator shows the user; its platformRequest puts the address there
    private static final List<String> messages = new ArrayList<>();
    /**
     * This is the message text for GAME2's link, the product selected after one right-key press in
     * the catalogue.
     */
    private static final String LINK = "MIDlet requests that the device handle the following URL: http://localhost/buy/GAME2";

    @BeforeClass
    public static void start() throws Exception {
        // Messages may arrive on emulator threads, so every access to the list synchronizes on it.
        Message.addListener((level, title, text, cause) -> {
            synchronized (messages) {
                messages.add(text);
            }
        });
        // The descriptor is passed so the game reads its MG_ properties from it.
        Emulator.start("--propertiesjad", new File("src/main/jad/clue.jad").getAbsolutePath());
        Emulator.toMainMenu();
    }

    // from the main menu, the row of more games (the 9th) opens the catalogue
    private static Object catalogue() throws Exception {
        Object menu = Emulator.page(121);
        // Index 8 is the ninth row; flags[5] is the action code the row fires.
        Object row = Emulator.call("ClueRules", "getChild", 8, Emulator.slot(menu, 15));
        assertEquals("the descriptor's product set keeps the row of more games", (short) -33, ((short[]) Emulator.field(row, "flags"))[5]);
        Emulator.openMainMenuRow(8);
        return Emulator.page(51);
    }

    private static Object item(Object page, int item) throws Exception {
        // Looks up the page's item number item in the node in the page's slot 6.
        return Emulator.call("FrameBuilder", "nextItem", item, Emulator.slot(page, 6));
    }

    private static short code(Object button) throws Exception {
        return ((short[]) Emulator.field(button, "flags"))[5];
    }

    @Test
    public void aCatalogueListsTheDescriptorsProductsAndAsksBeforeBuying() throws Exception {
        Object page = catalogue();
        // stats[1] holds the entry times 0x8001; for entry 163 that is 163 * 32769 = 5341347.
        assertEquals("entry 163", 163 * 0x8001, Emulator.stat(page, 1));
        // stats[7] counts the products listed.
        assertEquals("GAME3 of the pack is not in MG_PRODUCTS", 2, Emulator.stat(page, 7));
        Object[] rows = (Object[]) Emulator.slot(page, 21);
        assertEquals("GAME1", Emulator.text(Emulator.slot(rows[0], 1)));
        assertEquals("GAME2", Emulator.text(Emulator.slot(rows[1], 1)));
        assertEquals("Game 1 (ru)", Emulator.text(Emulator.slot(item(page, 9), 6)));
        assertEquals("Buy", -38, code(item(page, 6)));
        assertEquals("Info", -39, code(item(page, 7)));
        // -4 (right) moves from GAME1 to GAME2, and the shown name follows.
        Emulator.key(-4);
        assertEquals("Game 2 (ru)", Emulator.text(Emulator.slot(item(page, 9), 6)));
        // Fire on the selected product opens the confirm page, kind 46.
        Emulator.key(-5);
        Object confirm = Emulator.page(46);
        assertEquals("entry 86", 86 * 0x8001, Emulator.stat(confirm, 1));
        assertEquals("yes opens the buy link", -40, Emulator.stat(confirm, 9));
        assertEquals("Open the web page? (ru)", Emulator.text(item(confirm, Emulator.stat(confirm, 8))));
        // The right soft key backs out to the catalogue without opening the link.
        Emulator.key(-7);
        Emulator.page(51);
    }

    @Test
    public void bLinkWithoutAddressShowsTheErrorDialogThatGoesToTheMainMenu() throws Exception {
        // Waits for the catalogue that test a returned to.
        Emulator.page(51);
        Object app = Emulator.slot(Emulator.get("LineLayout", "root"), 10);
        Object links = Emulator.slot(app, 12);
        Thread[] threads = (Thread[]) Emulator.get("LineLayout", "threads");
        // Does the same as Emulator.locked: registers this thread as threads[1], takes the lock,
        // and clears the slot in the finally block.
        threads[1] = Thread.currentThread();
        Emulator.call("ActionRules", "lockThread");
        try {
            // the chosen product is one the descriptor has no MG_BUYURI_ for; yes on its Buy
            Emulator.call("ClueRules", "copyBlock", Emulator.call("FrameBuilder", "encodeString", "GAME3"), Emulator.slot(links, 1));
            // Fires -40, the same action code the confirm page's yes carries.
            Emulator.call("ClueRules", "dispatchAction", -40, Emulator.slot(app, 7));
        } finally {
            Emulator.call("ClueRules", "releaseLock");
            threads[1] = null;
        }
        Object dialog = Emulator.page(61);
        assertEquals("page 4", 4, Emulator.stat(dialog, 0));
        assertEquals("the message box of entry 84", 84 * 0x8001, Emulator.stat(dialog, 1));
        assertEquals("Not available (ru)", Emulator.text(item(dialog, Emulator.stat(dialog, 7))));
        assertEquals("its right key goes to the main menu", -73, code(Emulator.slot(Emulator.slot(dialog, 7), 0)));
        Emulator.key(-7);
        Emulator.page(121);
    }

    @Test
    public void cYesHandsTheLinkToThePhoneSavesAndExits() throws Exception {
        // listRecordStores returns null when no store exists, so null counts as zero.
        assertEquals("nothing saved yet", 0, RecordStore.listRecordStores() == null ? 0 : RecordStore.listRecordStores().length);
        catalogue();
        Emulator.key(-4);
        Emulator.key(-5);
        Emulator.page(46);
        Thread game = ((Thread[]) Emulator.get("LineLayout", "threads"))[0];
        // Fire on the confirm page's yes.
        Emulator.key(-5);
        // join returns after 5 s even if the thread is still alive, so the next line checks that
        // it really ended.
        game.join(5000);
        assertTrue("the game thread has ended", !game.isAlive());
        long end = System.currentTimeMillis() + 5000;
        // The link message can arrive after the thread has ended, so the list is polled every 20
        // ms for up to 5 s.
        while (System.currentTimeMillis() < end) {
            synchronized (messages) {
                if (messages.contains(LINK)) {
                    break;
                }
            }
            Thread.sleep(20);
        }
        synchronized (messages) {
            assertTrue(messages.toString(), messages.contains(LINK));
        }
        // A non-null list means the exit left at least one record store.
        assertNotNull("the exit saved the store", RecordStore.listRecordStores());
    }
}
