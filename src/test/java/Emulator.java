import java.io.File;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator (org.microemu.app.Headless) inside this JVM, once for all
 * tests, on the data pack that the build writes (PackWriter, into target/classes), and reaches
 * the game's classes through the class loader MicroEmulator loaded them with.
 */
final class Emulator {

    /**
     * These are the key codes as the canvas gets them.
     */
    static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static MIDlet midlet;

    /** Starts the MIDlet, with MicroEmulator's options first (e.g. --propertiesjad a descriptor). */
    static synchronized MIDlet start(String... options) throws Exception {
        // The MIDlet starts only once per JVM. Later calls return it and ignore their options.
        if (midlet != null) {
            return midlet;
        }
        // The options come first, then the class path and the MIDlet class.
        // start("--propertiesjad", path) gives 5 arguments.
        final String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--appclasspath";
        args[options.length + 1] = new File("target/classes").getAbsolutePath();
        args[options.length + 2] = "clue";
        Thread host = new Thread(() -> Headless.main(args));
        // The thread is a daemon, so the JVM can end when the tests do.
        host.setDaemon(true);
        host.start();
        long end = System.currentTimeMillis() + 20000;
        // This waits up to 20 s for both the MIDlet and the root. run sets the root only after its
        // setup.
        while ((MIDletBridge.getCurrentMIDlet() == null || get("LineLayout", "root") == null) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        midlet = MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    static Class<?> type(String name) throws ClassNotFoundException {
        // Classes are loaded through the MIDlet's loader. The test's own loader would give
        // separate classes whose statics are not the running game's.
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    static Object get(String type, String field) throws Exception {
        // This returns null before the MIDlet exists, which lets the loop in start poll it.
        if (MIDletBridge.getCurrentMIDlet() == null) {
            return null;
        }
        return type(type).getField(field).get(null);
    }

    static Object field(Object object, String field) throws Exception {
        Field f = object.getClass().getField(field);
        f.setAccessible(true);
        return f.get(object);
    }

    // Through a method handle: Method.invoke builds an accessor class after 15 calls of a method,
    // and MicroEmulator's class loader cannot load that class (IllegalAccessError).
    static Object call(String type, String method, Object... args) throws Exception {
        // The first public method with the same name and argument count is used. Overloads with
        // equal counts are not told apart.
        for (Method m : type(type).getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                try {
                    return MethodHandles.lookup().unreflect(m).invokeWithArguments(args);
                } catch (Exception | Error e) {
                    throw e;
                } catch (Throwable t) {
                    throw new RuntimeException(t);
                }
            }
        }
        throw new NoSuchMethodException(type + "." + method);
    }

    static Object slot(Object node, int index) throws Exception {
        return ((Object[]) field(node, "slots"))[index];
    }

    static int stat(Object node, int index) throws Exception {
        return ((int[]) field(node, "stats"))[index];
    }

    static String text(Object block) throws Exception {
        short[] chars = (short[]) field(block, "chars");
        StringBuilder text = new StringBuilder();
        // The text ends at the first 0. An array with no 0 throws ArrayIndexOutOfBoundsException.
        for (int i = 0; chars[i] != 0; i++) {
            text.append((char) chars[i]);
        }
        return text.toString();
    }

    // runs the call on this thread as the game thread runs its frame: holding the engine's lock
    static <T> T locked(Callable<T> call) throws Exception {
        Thread[] threads = (Thread[]) get("LineLayout", "threads");
        // The calling thread is registered as threads[1] only while it holds the lock.
        threads[1] = Thread.currentThread();
        call("ActionRules", "lockThread");
        try {
            return call.call();
        } finally {
            call("ClueRules", "releaseLock");
            threads[1] = null;
        }
    }

    /** Presses and releases a key (a key code as the canvas gets it, e.g. -5 fire, -6 left soft key). */
    static void key(int code) throws Exception {
        // Event 1 is the press and 2 the release. The 120 ms between them spans three 40 ms
        // frames.
        call("ClueRules", "postEvent", 1, code, midlet);
        Thread.sleep(120);
        call("ClueRules", "postEvent", 2, code, midlet);
        Thread.sleep(200);
    }

    /** The page the page holder shows, once it shows one of the given kind (within 10 s). */
    static Object page(int kind) throws Exception {
        Object holder = slot(slot(get("LineLayout", "root"), 10), 16);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Object page = slot(holder, 0);
            // kind is a short field, so it is unboxed as Short.
            if (page != null && (Short) field(page, "kind") == kind) {
                return page;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no page of kind " + kind + " shown");
    }

    /**
     * From the first start screen to the main menu as a user goes: the first language of the list,
     * sound on, the splash, the intro skipped with the right soft key. Returns the main menu.
     */
    static Object toMainMenu() throws Exception {
        page(62);
        key(-5);
        page(150);
        key(-5);
        page(168);
        key(-7);
        return page(121);
    }

    /** Moves the main menu's list to the given row (the menu shows the row it showed last) and fires it. */
    static void openMainMenuRow(int row) throws Exception {
        Object list = slot(page(121), 15);
        // stats[2] is the row shown. Down (-2) or up (-1) is pressed until it equals the wanted
        // row.
        while (stat(list, 2) != row) {
            key(stat(list, 2) < row ? -2 : -1);
        }
        key(-5);
    }

    static Object app() throws Exception {
        return slot(get("LineLayout", "root"), 10);
    }

    static Object game() throws Exception {
        return slot(app(), 13);
    }

    // the case model (kind 222) of the game
    static Object model() throws Exception {
        return slot(game(), 10);
    }

    // the progress of the cases (kind 158): slots[1] the locked flags, slots[2] the marks
    static Object progress() throws Exception {
        return slot(slot(app(), 14), 1);
    }

    static int[] marks() throws Exception {
        return (int[]) slot(progress(), 2);
    }

    static Object tutorial() throws Exception {
        return slot(game(), 11);
    }

    // keys, each given time to act (a move or an opening page animates)
    static void keys(int wait, int... codes) throws Exception {
        for (int code : codes) {
            key(code);
            Thread.sleep(wait);
        }
    }

    // the controller of the game screen (page slot 20), once it is of the given kind and takes keys
    static Object controller(int kind) throws Exception {
        Object page = page(132);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Object controller = slot(page, 20);
            // stats[1] equal to 3 marks a controller that takes keys.
            if (controller != null && (Short) field(controller, "kind") == kind && stat(controller, 1) == 3) {
                return controller;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no controller of kind " + kind + " takes keys");
    }

    // the text the speech bubble of a page shows
    static String bubble(Object page) throws Exception {
        return text(slot(call("FrameBuilder", "nextItem", 1, slot(slot(slot(page, 10), 1), 0)), 6));
    }

    // the text of item i of 166 (the game's texts) in the language in use
    static String message(int i) throws Exception {
        return text(call("ClueRules", "fetchText", i));
    }

    // waits for the tutorial to reach step n with nothing of it still shown (stats[3] 8 in the
    // case-0 tutorial, kind 104; 10 in the case-1 one, kind 49)
    static void step(int n) throws Exception {
        // A step is done waiting at stats[3] 10 in the kind-49 tutorial and 8 otherwise.
        int waiting = (Short) field(tutorial(), "kind") == 49 ? 10 : 8;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !(stat(tutorial(), 2) == n && stat(tutorial(), 3) == waiting)) {
            Thread.sleep(20);
        }
        Assert.assertEquals("tutorial step", n, stat(tutorial(), 2));
        Assert.assertEquals("the step waits for its action", waiting, stat(tutorial(), 3));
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
        // Slot 10 is the bubble. Its mode is non-zero while a note shows.
        if ((Short) field(slot(page(132), 10), "mode") != 0) {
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
}
