import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the game's data pack, gamelib.0, which the game reads from its jar as /gamelib.0. The
 * build runs it (exec-maven-plugin, phase process-classes) into target/classes; it is not part of
 * the MIDlet (the jar leaves it out). The art is placeholder art: plain one-colour images, fonts
 * whose glyphs are plain boxes of their width and silent sounds; the texts are short labels.
 */
public final class PackWriter {

    static final int ENTRIES = 384;
    /** The languages in pack order: the copy of a localized entry for language l is at base + l. */
    static final String[] LANGUAGES = {"cs", "pl", "ru", "tr"};
    /**
     * What a page entry depends on (FrameBuilder.fillSequence): 17, 168, 164, 165, 2, 88 and 14,
     * localized ones by their first copy. Their values are numbered before the page's own.
     */
    static final int[] PAGE = {17, 168, 312, 316, 2, 88, 14};
    /** What entry 2, the parts pages share, depends on: 164, 168, 17 and 14. */
    static final int[] SHARED = {312, 168, 17, 14};
    // pack index of the one entry that holds a value; its key is TEXT_ENTRY * 0x8001
    static final int TEXT_ENTRY = 40;
    static final String TEXT = "Lead pipe";

    private static final byte[][] entries = new byte[ENTRIES][];
    // the number of values of each entry written so far
    private static final int[] counts = new int[ENTRIES];

    public static void main(String[] args) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(args[0], "gamelib.0"))) {
            out.write(pack());
        }
    }

    /**
     * The pack: chunk size 0 (one file), total size, the entry count as a varint, an offset per
     * entry, then the entries. Every entry not set here is the one empty entry (flag 1). A value is
     * null (1), a reference (n + 2: the values of the entries it depends on count first, then the
     * entry's own values and the values in them, in the order they are read) or a new value (0, a
     * type byte, the fields); the header of the shown nodes is x, y, width, height as varints and
     * the shown flag.
     */
    static byte[] pack() throws IOException {
        // 0: the loading overlay, a full-screen blue rectangle (type 76: header, red, green, blue)
        put(0, rect(0, 0, 160));
        // TEXT_ENTRY: the string TEXT (type 35: length and chars as varints, the zero included)
        put(TEXT_ENTRY, string(TEXT));
        // 1: the product settings (kind 89) boot step 6 waits for; value 0 is the product list text
        put(1, string(""));
        // 60 and 61: the fonts, for the Latin languages and for ru (FrameBuilder.fillSequence picks
        // one for 168, which hands it on to the pages)
        put(60, font(0xF0F0F0));
        put(61, font(0xF0F0F0));
        put(168, ref(0));
        // 2: the parts every page shares: 15 unused values, then the page's frame (page slot 16),
        // the title label, one unused value, the flag pages' frame (slot 13) and the page timeline
        // (slot 12, type 85: length, loop flag, speed, no tracks)
        byte[][] shared = new byte[20][];
        Arrays.fill(shared, NULL);
        shared[15] = container();
        shared[16] = label("Title", dep(SHARED, 1, 0));
        shared[18] = container();
        shared[19] = value(85, i32(0), new byte[1], i32(0), i32(0));
        put(2, shared);
        // 73: the first start screen, the language page (screen -6, kind 62). Value 0 is its tree:
        // a grey background, a list (type 96) of four rows and the left and right soft keys (type
        // 97: key code and a label), nodes 2, 9 and 12 in read order; then references to the soft
        // keys, the title, a reference to the list and 12 label texts.
        byte[][] language = new byte[17][];
        language[0] = container(rect(64, 64, 64), list(button(-92), button(-111), button(-115), button(-125)),
                button(-115, header(0, 300, 100, 20), label("")), button(0, header(140, 300, 100, 20), label("")));
        language[1] = own(PAGE, 9);
        language[2] = own(PAGE, 12);
        language[3] = string("Language");
        language[4] = own(PAGE, 2);
        for (int i = 5; i < 17; i++) {
            language[i] = string("t" + i);
        }
        put(73, language);
        // the text tables of each language, read by item number: the game's texts (166) and the
        // soft keys' texts (167)
        for (int l = 0; l < LANGUAGES.length; l++) {
            put(320 + l, strings(64));
            put(324 + l, strings(40));
        }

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

    // not empty, no dependencies, the value count, room for all values read, the values
    private static void put(int index, byte[]... values) {
        entries[index] = cat(new byte[1], i32(0), i32(values.length), i32(4096), cat(values));
        counts[index] = values.length;
    }

    // a reference to value n of the values an entry sees: those of its dependencies, then its own
    private static byte[] ref(int n) {
        return v(n + 2);
    }

    // a reference to value item of dependency which
    private static byte[] dep(int[] deps, int which, int item) {
        int n = item;
        for (int i = 0; i < which; i++) {
            n += counts[deps[i]];
        }
        return ref(n);
    }

    // a reference to the entry's own n-th value, counting the values in values, in read order
    private static byte[] own(int[] deps, int n) {
        return dep(deps, deps.length, n);
    }

    private static final byte[] NULL = v(1);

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

    /**
     * Type 91 -> kind 173: a plain image of one colour, a PNG of one palette entry, stored in the
     * pieces FrameBuilder.readObject puts together: the size of the IHDR, IDAT and tRNS pieces,
     * the palette size, no tRNS, not kept; the IHDR data and CRC; the IDAT length, data and CRC;
     * then the palette (type 33 without a type byte: its size, the colours and the PLTE CRC).
     */
    static byte[] image(int width, int height, int rgb) {
        byte[] ihdr = cat(i32(width), i32(height), new byte[] {1, 3, 0, 0, 0});
        byte[] rows = new byte[height * (1 + (width + 7) / 8)];
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        byte[] buffer = new byte[rows.length + 64];
        byte[] idat = Arrays.copyOf(buffer, deflater.deflate(buffer));
        byte[] palette = {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb};
        return value(91, i32(17 + 4 + idat.length + 4), v(1), v(0), new byte[1], ihdr, crc("IHDR", ihdr),
                i32(idat.length), idat, crc("IDAT", idat), v(0), v(1), palette, crc("PLTE", palette));
    }

    private static byte[] crc(String tag, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(tag.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        return i32((int) crc.getValue());
    }

    // the width of the glyph box of c: narrow and wide letters, capitals, the rest
    private static int glyphWidth(char c) {
        if ("il.,:;'!|".indexOf(c) >= 0) {
            return 3;
        }
        if ("fjtrI()[]".indexOf(c) >= 0) {
            return 4;
        }
        if ("mwMW".indexOf(c) >= 0 || c == ' ') {
            return c == ' ' ? 4 : 8;
        }
        return Character.isUpperCase(c) || Character.isDigit(c) ? 7 : 6;
    }

    /**
     * Type 36 -> kind 17, a font of plain boxes for the printable ASCII characters. Its metrics
     * (type 51 -> kind 112) are the glyph table (8 shorts a glyph: the box's place in the sheet, its
     * size, its offset, the advance and the character, sorted by character), an unused int and 17
     * header bytes (version 1, line height 12, no first-line cut, baseline 9); its sheet (type 37 ->
     * kind 181) takes the metrics' glyph table and holds one image of the box colour. No background,
     * underline or strike-through nodes.
     */
    static byte[] font(int rgb) {
        byte[] glyphs = v(0, 95);
        for (char c = 32; c < 127; c++) {
            int width = glyphWidth(c);
            glyphs = cat(glyphs, v(0, 0, c == ' ' ? 0 : width - 1, 9, 0, 1, width, c));
        }
        byte[] header = new byte[17];
        header[0] = 1;
        header[1] = 12;
        header[3] = 9;
        return value(36, value(51, glyphs, i32(0), header), value(37, NULL, image(8, 10, rgb)), NULL, NULL, NULL);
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

    // type 71 -> kind 196, a label: the text, the font (a reference), alignment, one font, no
    // wrapping, trailing spaces trimmed
    private static byte[] label(String text, byte[] font) {
        return value(71, header(0, 0, 240, 20), v(0), chars(text), font, new byte[1], v(1), new byte[1], v(0), new byte[1]);
    }

    private static byte[] label(String text) {
        return label(text, dep(PAGE, 1, 0));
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
