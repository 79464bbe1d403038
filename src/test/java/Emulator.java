import java.io.File;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator (org.microemu.app.Headless) inside this JVM, once for all
 * tests, on the data pack that the build writes (PackWriter, into target/classes), and reaches
 * the game's classes through the class loader MicroEmulator loaded them with.
 */
final class Emulator {

    private static MIDlet midlet;

    /** Starts the MIDlet, with MicroEmulator's options first (e.g. --propertiesjad a descriptor). */
    static synchronized MIDlet start(String... options) throws Exception {
        if (midlet != null) {
            return midlet;
        }
        final String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--appclasspath";
        args[options.length + 1] = new File("target/classes").getAbsolutePath();
        args[options.length + 2] = "clue";
        Thread host = new Thread(() -> Headless.main(args));
        host.setDaemon(true);
        host.start();
        long end = System.currentTimeMillis() + 20000;
        while ((MIDletBridge.getCurrentMIDlet() == null || get("LineLayout", "focus") == null) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        midlet = MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    static Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    static Object get(String type, String field) throws Exception {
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
        for (int i = 0; chars[i] != 0; i++) {
            text.append((char) chars[i]);
        }
        return text.toString();
    }

    /** Presses and releases a key (a key code as the canvas gets it, e.g. -5 fire, -6 left soft key). */
    static void key(int code) throws Exception {
        call("ClueRules", "handleClueEvent", 1, code, midlet);
        Thread.sleep(120);
        call("ClueRules", "handleClueEvent", 2, code, midlet);
        Thread.sleep(200);
    }

    /** The page the page holder shows, once it shows one of the given kind (within 10 s). */
    static Object page(int kind) throws Exception {
        Object holder = slot(slot(get("LineLayout", "focus"), 10), 16);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Object page = slot(holder, 0);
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
        while (stat(list, 2) != row) {
            key(stat(list, 2) < row ? -2 : -1);
        }
        key(-5);
    }
}
