import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Writes the game's data pack, gamelib.0, which the game reads from its jar as /gamelib.0. The
 * build runs it (exec-maven-plugin, phase process-classes) into target/classes; it is not part of
 * the MIDlet (the jar leaves it out). The art is placeholder art: plain one-colour images, fonts
 * whose glyphs are plain boxes of their width and silent sounds; the texts are short labels.
 */
public final class PackWriter {

    static final int ENTRIES = 384;
    static final int TEXT_ENTRY = 40;
    static final String TEXT = "Lead pipe";

    public static void main(String[] args) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(args[0], "gamelib.0"))) {
            out.write(pack());
        }
    }

    /**
     * The pack: chunk size 0 (one file), total size, the entry count as a varint, an offset per
     * entry, then the entries. Every entry not set here is the one empty entry (flag 1). A value is
     * null (1), a reference to the entry's n-th value (n + 2; the values of the entries it depends
     * on count first) or a new value (0, a type byte, the fields); the header of the shown nodes is
     * x, y, width, height as varints and the shown flag.
     */
    static byte[] pack() throws IOException {
        byte[][] entries = new byte[ENTRIES][];
        // 0: the loading overlay, a full-screen blue rectangle (type 76: header, red, green, blue)
        entries[0] = entry(rect(0, 0, 160));
        // TEXT_ENTRY: the string TEXT (type 35: length and chars as varints, the zero included)
        entries[TEXT_ENTRY] = entry(string(TEXT));
        // 1: the product settings (kind 89) boot step 6 waits for; value 0 is the product list text
        entries[1] = entry(string(""));
        // 2: the parts every page shares: 15 unused values, then the page's frame (page slot 16),
        // the title label, one unused value, the flag pages' frame (slot 13) and the page timeline
        // (slot 12, type 85: length, loop flag, speed, no tracks)
        byte[][] shared = new byte[20][];
        Arrays.fill(shared, NULL);
        shared[15] = container();
        shared[16] = label("Title");
        shared[18] = container();
        shared[19] = value(85, i32(0), new byte[1], i32(0), i32(0));
        entries[2] = entry(shared);
        // 73: the first start screen, the language page (screen -6, kind 62; it depends on entry 2,
        // whose 20 values are numbered first). Value 0 is its tree: a grey background, a list (type
        // 96) of four rows and the left and right soft keys (type 97: key code and a label), nodes
        // 2, 9 and 12 in preorder; then references to the soft keys, the title, a reference to the
        // list and 12 label texts.
        byte[][] language = new byte[17][];
        language[0] = container(rect(64, 64, 64), list(button(-92), button(-111), button(-115), button(-125)),
                button(-115, header(0, 300, 100, 20), label("")), button(0, header(140, 300, 100, 20), label("")));
        language[1] = v(20 + 9 + 2);
        language[2] = v(20 + 12 + 2);
        language[3] = string("Language");
        language[4] = v(20 + 2 + 2);
        for (int i = 5; i < 17; i++) {
            language[i] = string("t" + i);
        }
        entries[73] = entry(language);
        // 322 and 326: the text tables of the current language (index 2 after the bases 320 and 324),
        // read by item number: the game's texts and the soft keys' texts
        entries[322] = entry(strings(64));
        entries[326] = entry(strings(40));

        int header = 8 + 2 + 4 * ENTRIES;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(1);
        byte[] offsets = new byte[0];
        for (byte[] entry : entries) {
            offsets = cat(offsets, i32(header + (entry == null ? 0 : body.size())));
            if (entry != null) {
                body.write(entry);
            }
        }
        return cat(i32(0), i32(header + body.size()), v(ENTRIES), offsets, body.toByteArray());
    }

    private static final byte[] NULL = v(1);

    // not empty, no dependencies, the value count, the capacity, the values
    private static byte[] entry(byte[]... values) {
        return cat(new byte[1], i32(0), i32(values.length), i32(values.length + 64), cat(values));
    }

    private static byte[] value(int type, byte[]... fields) {
        return cat(v(0), new byte[] {(byte) type}, cat(fields));
    }

    private static byte[] header(int x, int y, int width, int height) {
        return cat(v(x, y, width, height), new byte[] {1});
    }

    // type 76 -> kind 163: a full-screen rectangle of one colour
    private static byte[] rect(int red, int green, int blue) {
        return value(76, header(0, 0, 240, 320), new byte[] {(byte) red, (byte) green, (byte) blue});
    }

    private static byte[] chars(String text) {
        byte[] chars = v(text.length() + 1);
        for (char c : (text + "\0").toCharArray()) {
            chars = cat(chars, v(c));
        }
        return chars;
    }

    private static byte[] string(String text) {
        return value(35, chars(text));
    }

    private static byte[][] strings(int count) {
        byte[][] strings = new byte[count][];
        for (int i = 0; i < count; i++) {
            strings[i] = string("s" + i);
        }
        return strings;
    }

    // the fields every node with children has: rank, flag, level, timer and the children
    private static byte[] children(byte[]... children) {
        return cat(v(0, 0), new byte[2], v(children.length), cat(children));
    }

    // type 68 -> kind 29, a full-screen frame
    private static byte[] container(byte[]... children) {
        return frame(header(0, 0, 240, 320), children);
    }

    private static byte[] frame(byte[] header, byte[]... children) {
        return value(68, header, children(children));
    }

    // type 97 -> kind 148, a button with its key code: no target, flag 1
    private static byte[] button(int code, byte[] header, byte[]... children) {
        return value(97, header, children(children), NULL, new byte[] {1, 0}, v(code));
    }

    private static byte[] button(int code) {
        return button(code, header(0, 0, 240, 20));
    }

    // type 96 -> kind 9, a list: its view and content frames, then the rows and the selected index
    private static byte[] list(byte[]... rows) {
        byte[] frame = frame(header(0, 0, 240, 200));
        return value(96, header(0, 0, 240, 200), children(frame), NULL, NULL, frame, new byte[2],
                i32(rows.length), i32(rows.length), cat(rows), i32(0), new byte[1]);
    }

    // type 71 -> kind 196, a label: the text, no font, alignment, one font, no auto size
    private static byte[] label(String text) {
        return value(71, header(0, 0, 240, 20), v(0), chars(text), NULL, new byte[1], v(1), new byte[1], v(0), new byte[1]);
    }

    private static byte[] i32(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    // varints: 7 bits a byte, low bits first, in bits 7..1; bit 0 says another byte follows
    private static byte[] v(int... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int value : values) {
            while (value >= 64 || value < -64) {
                out.write((value & 0x7F) << 1 | 1);
                value >>= 7;
            }
            out.write((value & 0x7F) << 1);
        }
        return out.toByteArray();
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
