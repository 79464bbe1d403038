import java.io.File;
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

    static synchronized MIDlet start() throws Exception {
        if (midlet != null) {
            return midlet;
        }
        final String[] args = {"--appclasspath", new File("target/classes").getAbsolutePath(), "clue"};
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

    static Object call(String type, String method, Object... args) throws Exception {
        for (Method m : type(type).getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(type + "." + method);
    }
}
