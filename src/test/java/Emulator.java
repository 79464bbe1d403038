import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator (org.microemu.app.Headless) inside this JVM, once for all
 * tests, on a data pack that pack() writes, and reaches the game's classes through the class
 * loader MicroEmulator loaded them with.
 */
final class Emulator {

    static final int ENTRIES = 384;
    // pack index of the one entry that holds a value; its key is TEXT_ENTRY * 0x8001
    static final int TEXT_ENTRY = 40;
    static final String TEXT = "Lead pipe";

    private static MIDlet midlet;

    static synchronized MIDlet start() throws Exception {
        if (midlet != null) {
            return midlet;
        }
        File dir = Files.createTempDirectory("pack").toFile();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "gamelib.0"))) {
            out.write(pack());
        }
        final String[] args = {"--appclasspath", new File("target/classes").getAbsolutePath() + File.pathSeparator + dir, "clue"};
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

    /**
     * The pack: chunk size 0 (one file), total size, the entry count as a varint, an offset per
     * entry, then the entries. Every entry but TEXT_ENTRY is the one empty entry (flag 1); that one
     * holds one value, the string TEXT (type 35, length and chars as varints, the zero included).
     */
    static byte[] pack() throws IOException {
        java.io.ByteArrayOutputStream text = new java.io.ByteArrayOutputStream();
        text.write(0);
        writeInt(text, 0);
        writeInt(text, 1);
        writeInt(text, 1);
        text.write(0);
        text.write(35);
        writeVarint(text, TEXT.length() + 1);
        for (int i = 0; i <= TEXT.length(); i++) {
            writeVarint(text, i < TEXT.length() ? TEXT.charAt(i) : 0);
        }
        int header = 8 + 2 + 4 * ENTRIES;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        writeInt(out, 0);
        writeInt(out, header + 1 + text.size());
        writeVarint(out, ENTRIES);
        for (int i = 0; i < ENTRIES; i++) {
            writeInt(out, i == TEXT_ENTRY ? header + 1 : header);
        }
        out.write(1);
        text.writeTo(out);
        return out.toByteArray();
    }

    private static void writeInt(java.io.ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    // 7 bits a byte, low bits first, in bits 7..1; bit 0 says another byte follows
    private static void writeVarint(java.io.ByteArrayOutputStream out, int value) {
        while (value >= 64 || value < -64) {
            out.write((value & 0x7F) << 1 | 1);
            value >>= 7;
        }
        out.write((value & 0x7F) << 1);
    }
}
