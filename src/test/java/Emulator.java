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
     * entry, then the entries. Entry 0, the loading overlay, holds a full-screen blue rectangle
     * (type 76: x, y, width, height as varints, the shown flag, red, green, blue); TEXT_ENTRY holds
     * the string TEXT (type 35: length and chars as varints, the zero included); every other entry
     * is the one empty entry (flag 1).
     */
    static byte[] pack() throws IOException {
        java.io.ByteArrayOutputStream overlay = entry();
        overlay.write(76);
        writeVarint(overlay, 0);
        writeVarint(overlay, 0);
        writeVarint(overlay, 240);
        writeVarint(overlay, 320);
        overlay.write(1);
        overlay.write(new byte[] {0, 0, (byte) 160});
        java.io.ByteArrayOutputStream text = entry();
        text.write(35);
        writeVarint(text, TEXT.length() + 1);
        for (int i = 0; i <= TEXT.length(); i++) {
            writeVarint(text, i < TEXT.length() ? TEXT.charAt(i) : 0);
        }
        int header = 8 + 2 + 4 * ENTRIES;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        writeInt(out, 0);
        writeInt(out, header + 1 + overlay.size() + text.size());
        writeVarint(out, ENTRIES);
        for (int i = 0; i < ENTRIES; i++) {
            writeInt(out, i == 0 ? header + 1 : i == TEXT_ENTRY ? header + 1 + overlay.size() : header);
        }
        out.write(1);
        overlay.writeTo(out);
        text.writeTo(out);
        return out.toByteArray();
    }

    // an entry that is not empty, has no dependencies and one value, which follows as a new value
    private static java.io.ByteArrayOutputStream entry() {
        java.io.ByteArrayOutputStream entry = new java.io.ByteArrayOutputStream();
        entry.write(0);
        writeInt(entry, 0);
        writeInt(entry, 1);
        writeInt(entry, 1);
        entry.write(0);
        return entry;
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
