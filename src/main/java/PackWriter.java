import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the game's data pack, gamelib.0, which the game reads from its jar as /gamelib.0. The
 * build runs it (exec-maven-plugin, phase process-classes) into target/classes; it is not part of
 * the MIDlet (the jar leaves it out).
 *
 * The art is placeholder art: plain one-colour images, fonts whose glyphs are plain boxes of their
 * width and silent sounds. The texts are short labels that say what each item is; a localized
 * entry has one copy per language, whose labels carry the language's code.
 *
 * The pack: chunk size 0 (one file), total size, the entry count, an offset per entry, then the
 * entries. An entry not written here is the one empty entry (flag 1). An entry: the empty flag, no
 * dependency list (FrameBuilder.fillSequence knows them), the number of values, the number of all
 * values read (the table size), the values. A value is null (1), a reference (n + 2) or a new value
 * (0, a type byte where the reader reads one, the fields). References count first the values of
 * the entries the entry depends on, then every new value of the entry itself, nested ones
 * included, in the order they are read; Ref works the number out.
 */
public final class PackWriter {

    static final int ENTRIES = 384;
    /** The languages in pack order: the copy of a localized entry for language l is at base + l. */
    static final String[] LANGUAGES = {"cs", "pl", "ru", "tr"};
    // pack indices of the first copies of the localized entries of slots 164 to 167 and 182
    static final int TEXTS = 312, INFO = 316, MESSAGES = 320, KEYS = 324, NAMES = 380;
    /** What a page entry depends on (FrameBuilder.fillSequence); localized ones by their first copy. */
    static final int[] PAGE = {17, 168, TEXTS, INFO, 2, 88, 14};
    static final int WIDTH = 240, HEIGHT = 320;

    /** A value: its type code (UNTYPED where the reader reads none) and its fields. */
    static final class Value {
        final int type;
        final Object[] fields;
        // its number among the values of the entry, once written
        int index = -1;

        Value(int type, Object... fields) {
            this.type = type;
            this.fields = fields;
        }
    }

    static final int UNTYPED = -1000;

    /** A reference to a value written before it in the same entry, or to value item of entry. */
    static final class Ref {
        final Value value;
        final int entry;
        final int item;

        Ref(Value value) {
            // Entry -1 marks a reference to a Value of the same entry; number never matches such a
            // reference with a dependency.
            this(value, -1, 0);
        }

        Ref(int entry, int item) {
            this(null, entry, item);
        }

        private Ref(Value value, int entry, int item) {
            this.value = value;
            this.entry = entry;
            this.item = item;
        }
    }

    // a field that the reader reads without a type byte
    static final class Untyped {
        final Object value;

        Untyped(Object value) {
            this.value = value;
        }
    }

    /**
     * Marker for a null value (written as code 1). It is distinct from Java null, which no field
     * or entry slot may hold.
     */
    static final Object NULL = new Object();

    private static final Object[][] values = new Object[ENTRIES][];
    private static final int[][] dependencies = new int[ENTRIES][];
    // the language of the copy being written
    private static int language;

    public static void main(String[] args) throws IOException {
        // args[0] is the directory the pack is written into.
        try (FileOutputStream out = new FileOutputStream(new File(args[0], "gamelib.0"))) {
            out.write(pack());
        }
    }

    static byte[] pack() throws IOException {
        fonts();
        startup();
        menus();
        game();
        inGameMenu();
        catalogue();
        // last: the words of the pages go into the text tables
        texts();
        byte[][] entries = new byte[ENTRIES][];
        for (int i = 0; i < ENTRIES; i++) {
            if (values[i] != null) {
                language = i >= 184 ? (i - 184) % 4 : 0;
                entries[i] = write(i);
            }
        }
        // The chunk size and total size take 8 bytes, v(ENTRIES) takes 2 (384 is 0x01, 0x06), and
        // each offset takes 4. The 2 holds only while ENTRIES is between 64 and 8191, where its
        // varint is two bytes long.
        int header = 8 + 2 + 4 * ENTRIES;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Body byte 0 is the one shared empty entry (flag 1); every entry that is not written
        // points at it.
        body.write(1);
        ByteArrayOutputStream offsets = new ByteArrayOutputStream();
        for (byte[] entry : entries) {
            // Offsets count from the start of the pack. An unwritten entry gets header itself,
            // which is the empty-entry byte. A written entry gets its place, read before the entry
            // is appended.
            offsets.write(i32(header + (entry == null ? 0 : body.size())));
            if (entry != null) {
                body.write(entry);
            }
        }
        // The total size counts the whole pack, the two leading ints included.
        return cat(i32(0), i32(header + body.size()), v(ENTRIES), offsets.toByteArray(), body.toByteArray());
    }

    // ---- entries ----

    /** Sets entry index: what it depends on (as FrameBuilder.fillSequence lists it) and its values. */
    static void put(int index, int[] deps, Object... entryValues) {
        values[index] = entryValues;
        dependencies[index] = deps;
    }

    /** The localized entry whose first copy is base: a copy per language, from copy(language). */
    static void localized(int base, int[] deps, Copy copy) {
        for (int l = 0; l < LANGUAGES.length; l++) {
            language = l;
            // language is set before copy.values runs, so text inside it picks up this copy's
            // code.
            put(base + l, deps, copy.values(LANGUAGES[l]));
        }
    }

    interface Copy {
        Object[] values(String language);
    }

    /**
     * A label text of the language being written: the text and the language's code, which goes
     * before a closing ": " (a caption the code puts a number after).
     */
    static String text(String text) {
        String end = text.endsWith(": ") ? ": " : "";
        // "Done (%): " becomes "Done (%) (cs): " for the first language.
        return text.substring(0, text.length() - end.length()) + " (" + LANGUAGES[language] + ")" + end;
    }

    private static byte[] write(int index) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] count = {0};
        for (Object value : values[index]) {
            write(out, value, index, count, true);
        }
        // The layout is a zero byte (not empty), a zero count where a dependency list would go,
        // the number of top-level values, and then count[0] as the table size; count[0] counts
        // every new value, nested ones included.
        return cat(new byte[1], i32(0), i32(values[index].length), i32(count[0]), out.toByteArray());
    }

    private static void write(ByteArrayOutputStream out, Object field, int index, int[] count, boolean typed) {
        if (field == NULL) {
            // v(1) is the single byte 2, the null code.
            out.write(v(1), 0, 1);
        } else if (field instanceof byte[]) {
            out.write((byte[]) field, 0, ((byte[]) field).length);
        } else if (field instanceof Untyped) {
            write(out, ((Untyped) field).value, index, count, false);
        } else if (field instanceof Ref) {
            // Codes 0 and 1 are taken by a new value and by null, so reference n is written as n +
            // 2.
            byte[] ref = v(2 + number((Ref) field, index));
            out.write(ref, 0, ref.length);
        } else {
            Value value = (Value) field;
            // 0 marks a new value. write(int) keeps only the low byte, so type codes must stay
            // within 0 to 255.
            out.write(0);
            // An Untyped wrapper leaves out the type byte of its own value only; that value's
            // fields are typed again.
            if (typed && value.type != UNTYPED) {
                out.write(value.type);
            }
            // The value is numbered before its fields are written, so a parent comes before its
            // nested values. A Ref to a value must be written after that value, otherwise the
            // index is still -1.
            value.index = count[0]++;
            for (Object part : value.fields) {
                write(out, part, index, count, true);
            }
        }
    }

    // the number of the value a reference points at, as the entry index sees them
    private static int number(Ref ref, int index) {
        // Numbers run first over the top-level values of each dependency in list order, then over
        // the entry's own values as write counts them. Entry 7 depends on 168 (23 values) and 320
        // (204 values), so its own value 0 is number 227 and is written as v(229).
        int n = 0;
        for (int dep : dependencies[index]) {
            // Only an entry-and-item reference can match a dependency; a value reference always
            // falls through to its own index.
            if (ref.value == null && dep == ref.entry) {
                return n + ref.item;
            }
            // A dependency that this class never puts, such as 4, 12, 88 or 332 to 376, adds no
            // values to the count.
            n += values[dep] == null ? 0 : values[dep].length;
        }
        // An entry-and-item reference to an entry missing from the list, or a reference to a value
        // this entry has not yet written, ends the build here.
        if (ref.value == null || ref.value.index < 0) {
            throw new IllegalStateException("entry " + index + ": a reference to a value it can't see");
        }
        return n + ref.value.index;
    }

    // ---- nodes ----

    // the header of a shown node: x, y, width, height and the shown flag
    static byte[] header(int x, int y, int width, int height) {
        // Varints for the box, then one byte: 1 shown; hidden writes 0.
        return cat(v(x, y, width, height), new byte[] {1});
    }

    static byte[] hidden(int x, int y, int width, int height) {
        return cat(v(x, y, width, height), new byte[1]);
    }

    // the fields every node with children has (ActionRules.copyState): scroll x and y, the clip
    // flag, a byte, the children
    static Object[] children(Object... children) {
        // Three fields come before the children: the scroll, the two flag bytes and the count.
        // Callers that want the clip flag replace fields[1] with {1, 0}.
        Object[] fields = new Object[children.length + 3];
        fields[0] = v(0, 0);
        fields[1] = new byte[2];
        fields[2] = v(children.length);
        System.arraycopy(children, 0, fields, 3, children.length);
        return fields;
    }

    static Object[] join(Object[]... parts) {
        List<Object> all = new ArrayList<>();
        for (Object[] part : parts) {
            all.addAll(Arrays.asList(part));
        }
        return all.toArray();
    }

    /** Type 68 -> kind 29, a frame holding its children. */
    static Value frame(byte[] header, Object... children) {
        return new Value(68, join(new Object[] {header}, children(children)));
    }

    /** A full-screen frame. */
    static Value screen(Object... children) {
        return frame(header(0, 0, WIDTH, HEIGHT), children);
    }

    /** Type 76 -> kind 163, a rectangle of one colour. */
    static Value rect(int x, int y, int width, int height, int rgb) {
        return new Value(76, header(x, y, width, height), new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
    }

    /** Type 35, a text: its length and chars, the closing zero included. */
    static Value string(String text) {
        return new Value(35, chars(text));
    }

    static byte[] chars(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The length counts the closing zero: "ab" writes 3, then 'a', 'b' and 0, each as a
        // varint, so chars above 63 take two bytes.
        out.write(v(text.length() + 1), 0, v(text.length() + 1).length);
        for (char c : (text + "\0").toCharArray()) {
            byte[] b = v(c);
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    // the words of the pages' labels: 164 items from WORDS on (no code reads them by number), one
    // copy per language, so that the pages show the language's words
    static final int WORDS = 187;
    private static final List<String> words = new ArrayList<>();

    /** A reference to the page word of the given label text, in the text table 164. */
    static Ref word(String label) {
        if (!words.contains(label)) {
            words.add(label);
        }
        // A label seen again reuses its item, so "Back" on every page is one word.
        return new Ref(TEXTS, WORDS + words.indexOf(label));
    }

    /**
     * Type 71 -> kind 196, a label: its text (a page word for a String, which needs the entry to
     * depend on 164; or a value or reference given as it is), the
     * font, the alignment (0 left, 1 centre, 2 right), one font, wrapped or not, trailing spaces
     * trimmed.
     */
    static Value label(byte[] header, Object text, Object font, int align, boolean wrap) {
        // An empty text gets its own empty chars value and needs no page word. A String needs the
        // entry to depend on 164, otherwise number ends the build.
        Object textField = text instanceof String ? (((String) text).isEmpty() ? new Value(UNTYPED, chars("")) : word((String) text)) : text;
        // Text and font are written without a type byte; the alignment and wrap flag are raw
        // bytes.
        return new Value(71, header, new Untyped(textField), new Untyped(font), new byte[] {(byte) align}, v(1),
                new byte[] {(byte) (wrap ? 1 : 0)}, v(0), new byte[1]);
    }

    /**
     * Type 97 -> kind 148, a button: its children (the first a label, where the code writes a soft
     * key's text), no target, enabled, no shortcut, its action code.
     */
    static Value button(int code, byte[] header, Object... children) {
        // After the children come a NULL target, the enabled byte 1, no shortcut (0), and then the
        // action code as a varint.
        return new Value(97, join(new Object[] {header}, children(children), new Object[] {NULL, new byte[] {1, 0}, v(code)}));
    }

    /** A button at x, y of the given size holding a centred label of the page font. */
    static Value button(int code, int x, int y, int width, int height, Object text) {
        return button(code, header(x, y, width, height), label(header(0, 0, width, height), text, FONT, 1, false));
    }

    /**
     * Type 96 -> kind 9, a list: its children (child 0 the frame the rows go in, then any others),
     * drawn inside its own box, no arrow buttons, the row frame, vertical or not, not centred, the
     * rows, the selected row and no skipping or wrapping. The rows scroll into the box as they are
     * selected.
     */
    static Value list(byte[] header, boolean vertical, Object[] parts, Value... rows) {
        return list(header, vertical, 0, parts, rows);
    }

    // flags: 1 skips rows that are not enabled buttons (such as the label of a text box) when a
    // key picks a row, 2 wraps around at the ends
    static Value list(byte[] header, boolean vertical, int flags, Object[] parts, Value... rows) {
        Object[] fields = children(parts);
        fields[1] = new byte[] {1, 0};
        // The row frame is referenced, not repeated. parts[0] is written among the children just
        // before it, so the reference resolves. The row count is written twice.
        return new Value(96, join(new Object[] {header}, fields, new Object[] {NULL, NULL, new Ref((Value) parts[0]),
                new byte[] {(byte) (vertical ? 1 : 0), 0}, i32(rows.length), i32(rows.length)}, rows,
                new Object[] {i32(rows.length == 0 ? -1 : 0), new byte[] {(byte) flags}}));
    }

    /**
     * A text box: a list whose one row is a wrapped label, placed at x, y of the box, with a scroll
     * bar of two arrows at its right.
     */
    static Value textBox(byte[] header, int x, int y, int width, int height) {
        Value text = label(header(0, 0, width, 12), "", FONT, 1, true);
        Value bar = frame(header(x + width + 4, y, 6, height), button(0, header(0, 0, 6, 6)), button(0, header(0, height - 6, 6, 6)));
        return list(header, true, 1, new Object[] {frame(header(x, y, width, height)), bar}, text);
    }

    /** Type 85 -> kind 165, a timeline: time, paused flag, rate (16.16) and its tracks. */
    static Value timeline(Object... tracks) {
        // A rate of 65536 is 1.0 in 16.16.
        return new Value(85, join(new Object[] {i32(0), new byte[1], i32(65536), i32(tracks.length)}, tracks));
    }

    /** Type 53 -> kind 192, a node that draws an image (its element) at its place. */
    static Value picture(byte[] header, Object image) {
        return new Value(53, header, image, new byte[1]);
    }

    // ---- placeholder art ----

    /**
     * Type 91 -> kind 173: a plain image of one colour, a PNG of one palette entry, stored in the
     * pieces FrameBuilder.readObject puts together: the size of the IHDR, IDAT and tRNS pieces,
     * the palette size, no tRNS, not kept; the IHDR data and CRC; the IDAT length, data and CRC;
     * then the palette (type 33 without a type byte: its size, the colours and the PLTE CRC).
     */
    static Value image(int width, int height, int rgb) {
        // Bit depth 1 and colour type 3 (palette), then compression, filter and interlace all 0,
        // as PNG defines.
        byte[] ihdr = cat(i32(width), i32(height), new byte[] {1, 3, 0, 0, 0});
        // A row is a filter byte plus one bit per pixel, rounded up to whole bytes, all zero, so
        // every pixel is palette entry 0. For 60 x 60 this is 60 x (1 + 8) = 540 bytes.
        byte[] rows = new byte[height * (1 + (width + 7) / 8)];
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        // One deflate call must hold the whole stream. All-zero rows shrink far below their
        // length, and the extra 64 bytes are margin.
        byte[] buffer = new byte[rows.length + 64];
        byte[] idat = Arrays.copyOf(buffer, deflater.deflate(buffer));
        byte[] palette = {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb};
        // 17 is the 13 IHDR bytes and their CRC; then come the IDAT length, the data and its CRC.
        return new Value(91, i32(17 + 4 + idat.length + 4), v(1), v(0), new byte[1], ihdr, crc("IHDR", ihdr),
                i32(idat.length), idat, crc("IDAT", idat), new Untyped(new Value(UNTYPED, v(1), palette, crc("PLTE", palette))));
    }

    private static byte[] crc(String tag, byte[] data) {
        CRC32 crc = new CRC32();
        // As in PNG, the CRC covers the chunk tag and then the data.
        crc.update(tag.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        // getValue holds an unsigned 32-bit value; the cast keeps its low 32 bits.
        return i32((int) crc.getValue());
    }

    // the width of the glyph box of c: narrow and wide letters, capitals and digits, the rest
    private static int glyphWidth(char c) {
        if ("il.,:;'!|".indexOf(c) >= 0) {
            return 3;
        }
        if (" fjtrI()[]".indexOf(c) >= 0) {
            return 4;
        }
        if ("mwMW".indexOf(c) >= 0) {
            return 8;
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
    static Value font(int rgb) {
        byte[] glyphs = v(95);
        // 95 glyphs, characters 32 to 126, in character order.
        for (char c = 32; c < 127; c++) {
            int width = glyphWidth(c);
            // Every box sits at 0, 0 of the one sheet image. A box width - 1 wide leaves a pixel
            // of spacing; the space has no box but still advances 4.
            glyphs = cat(glyphs, v(0, 0, c == ' ' ? 0 : width - 1, 9, 0, 1, width, c));
        }
        // Byte 0 is the version (1), byte 1 the line height (12), byte 2 no cut and byte 3 the
        // baseline (9); the rest stay 0.
        byte[] header = new byte[17];
        header[0] = 1;
        header[1] = 12;
        header[3] = 9;
        return new Value(36, new Value(51, new Untyped(new Value(UNTYPED, glyphs)), i32(0), header), new Value(37, NULL, image(8, 10, rgb)), NULL, NULL, NULL);
    }

    /** Type 83 -> kind 164, a silent sound: format 0 (audio/x-wav) and a WAV of 0.1 s of silence. */
    static Value sound() {
        // 800 samples at 8000 Hz last 0.1 s.
        int samples = 800;
        byte[] silence = new byte[samples];
        // 8-bit PCM is unsigned, so 128 is the zero level.
        Arrays.fill(silence, (byte) 128);
        // The RIFF size is the 36 header bytes after it plus the data. fmt is 16 bytes: PCM, mono,
        // 8000 Hz, 8000 bytes a second, 1-byte blocks, 8 bits.
        byte[] wav = cat("RIFF".getBytes(StandardCharsets.US_ASCII), le(36 + samples), "WAVEfmt ".getBytes(StandardCharsets.US_ASCII),
                le(16), new byte[] {1, 0, 1, 0}, le(8000), le(8000), new byte[] {1, 0, 8, 0},
                "data".getBytes(StandardCharsets.US_ASCII), le(samples), silence);
        return new Value(83, i32(0), i32(wav.length), wav);
    }

    /**
     * WAV is little-endian, hence le rather than i32.
     */
    private static byte[] le(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    // ---- content ----

    // the font every page uses: value 0 of entry 168, which hands on the font of 60 (or 61 for ru)
    static final Ref FONT = new Ref(168, 0);

    static void fonts() {
        put(60, new int[0], font(0xF0F0F0));
        put(61, new int[0], font(0xF0F0F0));
        // 168: 0 the page font; 2 the font of the room panels' captions; 21 and 22 the fonts of the map's captions (the room the player is
        // in, the rooms not yet seen)
        Object[] shared = nulls(23);
        // 168 refers to the font in 60, so it depends on 60.
        shared[0] = new Ref(60, 0);
        shared[2] = new Ref(60, 0);
        shared[21] = new Ref(60, 0);
        shared[22] = new Ref(60, 0);
        put(168, new int[] {60}, shared);
    }

    /** What entry 2, the parts the pages share, depends on: 164, 168, 17 and 14. */
    static final int[] SHARED = {TEXTS, 168, 17, 14};
    static final int BACKGROUND = 0x203050, BAR = 0x102040;

    /**
     * The pages of the start: the loading overlay (0), the parts every page shares (2), the music
     * (3), the language list (73), the message box of the sound prompt (84), the splash (72), the
     * intro (71), the main menu (82) and the pictures the main menu shows one of (18 to 23).
     */
    static void startup() {
        // 0: the loading overlay, shown between pages
        put(0, new int[0], screen(rect(0, 0, WIDTH, HEIGHT, 0x000040)));
        // 2: 15 the page's extra frame (page slot 16, shown with the page), 16 the title label,
        // 18 the title bar that holds it, 19 the page's timeline; 20 to 23 the main menu's picture
        // (an image node in the panel 21, its element taken from one of the entries 18 to 23), its
        // timeline and its caption (164 item 22 + n)
        Object[] shared = nulls(28);
        Value title = label(header(0, 4, WIDTH, 16), "", FONT, 1, false);
        Value picture = picture(header(4, 4, 60, 60), NULL);
        Value caption = label(header(0, 24, 160, 16), "", FONT, 0, false);
        shared[15] = frame(hidden(0, 0, 1, 1));
        shared[16] = title;
        shared[18] = frame(header(0, 0, WIDTH, 24), rect(0, 0, WIDTH, 24, BAR), new Ref(title));
        shared[19] = timeline();
        shared[20] = picture;
        shared[21] = frame(header(8, 236, 228, 64), new Ref(picture), caption);
        shared[22] = timeline();
        shared[23] = new Ref(caption);
        // 27: the mark that there is more than one choice (ActionRules.onEvent on the catalogue
        // and the case list)
        shared[27] = rect(0, 0, 10, 10, 0xF0F0F0);
        put(2, SHARED, shared);
        // 3: the music, one silent sound for each of the modes ActionRules.mapAndSetFrame plays
        Object[] music = new Object[21];
        for (int i = 0; i < music.length; i++) {
            music[i] = sound();
        }
        put(3, new int[0], music);
        // 18 to 23: the pictures of the main menu, value 0 an image node holding its image
        for (int i = 18; i <= 23; i++) {
            // Colours step by 0x101000: entry 18 is 0x406080 and entry 23 is 0x90B080.
            put(i, new int[0], picture(header(0, 0, 60, 60), image(60, 60, 0x406080 + 0x101000 * (i - 18))));
        }
        languagePage();
        messageBox();
        // 72: the splash (kind 37): the tree, no soft keys, the timeline that ends it after 6 s
        put(72, PAGE, screen(rect(0, 0, WIDTH, HEIGHT, 0x004000), label(header(0, 150, WIDTH, 16), "Splash", FONT, 1, false)),
                NULL, NULL, timeline());
        intro();
        mainMenu();
    }

    // the left and right soft keys of a page
    static Value leftKey(int code, Object text) {
        return button(code, 0, HEIGHT - 20, 100, 20, text);
    }

    static Value rightKey(int code, Object text) {
        return button(code, WIDTH - 100, HEIGHT - 20, 100, 20, text);
    }

    /**
     * A menu: a vertical list of rows, each a button of the given code and text, one row high, so
     * that the selected row is the one shown; Up and Down move through the rows.
     */
    static Value menu(int width, int[] codes, String[] texts) {
        Value[] rows = new Value[codes.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = button(codes[i], 0, 0, width, 20, texts[i]);
        }
        // The list is one row (20) high, so it shows only the selected row.
        return list(header(0, 0, width, 20), true, new Object[] {frame(header(0, 0, width, 20))}, rows);
    }

    // the window a menu is seen through at x, y: a bar behind the list
    static Value window(int x, int y, int width, Value menu) {
        return frame(header(x, y, width, 20), rect(0, 0, width, 20, BAR), menu);
    }

    /**
     * 73: the language list (kind 62; -6 at the start, -7 from the options): the tree, the soft keys,
     * the title, the list (a row for cs, pl, ru and tr, codes -92, -111, -115 and -125), then for
     * each row the texts of the left key, of the right key from the options and of the right key at
     * the start (ClueRules.updateLabels).
     */
    static void languagePage() {
        Value left = leftKey(0, "");
        Value right = rightKey(0, "");
        Value list = menu(200, new int[] {-92, -111, -115, -125}, new String[] {"Czech", "Polish", "Russian", "Turkish"});
        Object[] page = new Object[17];
        page[0] = screen(rect(0, 0, WIDTH, HEIGHT, BACKGROUND), window(20, 100, 200, list), left, right);
        page[1] = new Ref(left);
        page[2] = new Ref(right);
        page[3] = word("Language");
        page[4] = new Ref(list);
        for (int row = 0; row < 4; row++) {
            // Row r's three texts sit at 5 + 3r to 7 + 3r, so the last row ends at 16, the array's
            // last slot.
            page[5 + 3 * row] = string("Select (" + LANGUAGES[row] + ")");
            page[6 + 3 * row] = string("Back (" + LANGUAGES[row] + ")");
            page[7 + 3 * row] = string("Exit (" + LANGUAGES[row] + ")");
        }
        put(73, PAGE, page);
    }

    /**
     * 84: the message box (kind 150 the sound prompt -9, kind 61 the notice -42 and the info dialog
     * -34): the tree (a background frame, a heading, the text box, a mark shown in portrait only and
     * the soft keys), the soft keys, the title, the text box (a list whose row is the wrapped
     * message, with a scroll bar of two arrows), the heading; then the texts: 12 the notice, 13 and
     * 14 the info dialog's title and text, 16 the sound prompt's question.
     */
    static void messageBox() {
        Value left = leftKey(0, "");
        Value right = rightKey(0, "");
        Value heading = label(header(0, 40, WIDTH, 16), "", FONT, 1, false);
        Value box = textBox(header(0, 0, WIDTH, HEIGHT), 15, 70, 200, 200);
        Object[] page = nulls(17);
        page[0] = screen(screen(rect(0, 0, WIDTH, HEIGHT, BACKGROUND)), heading, box, frame(hidden(0, 0, 1, 1)), left, right);
        page[1] = new Ref(left);
        page[2] = new Ref(right);
        page[3] = word("Sound");
        page[4] = new Ref(box);
        page[5] = new Ref(heading);
        page[12] = word("Please turn the phone upright");
        page[13] = word("Info");
        page[14] = word("Not available");
        page[16] = word("Turn the sound on?");
        put(84, PAGE, page);
    }

    /**
     * 71: the intro (kind 168): the tree, the soft keys (the right one, code 97, skips it), the
     * timeline that ends it after 24.5 s, and the nodes whose places the tree (4) and the soft keys
     * (10, 14) follow. Besides the page parts it depends on three of the entries 51 to 59, three of
     * 18 to 23 and one of 34 to 48, drawn at random: their values are not referred to.
     */
    static void intro() {
        Value left = leftKey(0, "");
        Value right = rightKey(97, "Skip");
        Value anchor = frame(hidden(0, 0, 1, 1));
        Value leftAnchor = frame(hidden(0, HEIGHT - 20, 1, 1));
        Value rightAnchor = frame(hidden(WIDTH - 100, HEIGHT - 20, 1, 1));
        Object[] intro = nulls(15);
        intro[0] = screen(rect(0, 0, WIDTH, HEIGHT, 0x400000), label(header(0, 150, WIDTH, 16), "Intro", FONT, 1, false),
                anchor, leftAnchor, rightAnchor, left, right);
        intro[1] = new Ref(left);
        intro[2] = new Ref(right);
        intro[3] = timeline();
        intro[4] = new Ref(anchor);
        intro[10] = new Ref(rightAnchor);
        intro[14] = new Ref(leftAnchor);
        // three of 51 to 59, three of 18 to 23 and one of 34 to 48: each group's entries have as
        // many values as each other, so any three count the same
        put(71, new int[] {17, 168, TEXTS, INFO, 2, 88, 14, 51, 52, 53, 18, 19, 20, 34}, intro);
    }

    /**
     * 82: the main menu (kind 121): the tree, the soft keys, the title and the list of the screens it
     * opens; the row of more games (-33) goes when no product set is on.
     */
    static void mainMenu() {
        Value left = leftKey(0, "Select");
        Value right = rightKey(-30, "Exit");
        Value list = menu(200, new int[] {-81, -15, -24, -25, -16, -17, -26, -29, -33, -30},
                new String[] {"Play", "Options", "Statistics", "Achievements", "Help", "How to play", "Extras", "About", "More games", "Exit"});
        put(82, PAGE, screen(rect(0, 0, WIDTH, HEIGHT, BACKGROUND), window(20, 100, 200, list), left, right), new Ref(left), new Ref(right),
                word("Main menu"), new Ref(list));
    }

    // ---- menu pages ----

    /**
     * The pages the menus open: the options (83), the lists (79, 80, 81, 85), the about page (74),
     * the text pages (75, 76), the achievements (77), the info pages (78), the statistics (89),
     * the yes/no dialog (86) with its speech bubble (7, 8) and the info pictures (25 to 30).
     */
    static void menus() {
        options();
        bubble();
        dialog();
        lists();
        textPages();
        infoPages();
        achievements();
        statistics();
    }

    /**
     * Type 37 -> kind 181, a sheet: its frame table (8 shorts a frame: the region's x, y, width and
     * height in the image, its offset and the frame's width and height) and its image.
     */
    static Value sheet(Value image, int... frames) {
        // frames.length / 8 frames; the shorts are written as varints.
        return new Value(37, new Untyped(new Value(UNTYPED, v(frames.length / 8), v(frames))), image);
    }

    /** Type 90 -> kind 230, a sprite: a frame of a sheet drawn at its place. */
    static Value sprite(byte[] header, Object sheet, int frame) {
        return new Value(90, header, NULL, new byte[1], sheet, i32(frame));
    }

    // the mark of a setting: frame 0 off (a dot), 1 on (a box), 2 and 3 the same while selected
    static Value mark() {
        return sheet(image(12, 12, 0x60E060), 0, 0, 4, 4, 4, 4, 12, 12, 0, 0, 12, 12, 0, 0, 12, 12,
                0, 0, 4, 4, 4, 4, 12, 12, 0, 0, 12, 12, 0, 0, 12, 12);
    }

    /** A row of a menu: a button of the given code holding its label. */
    static Value row(int code, int width, String text) {
        return button(code, 0, 0, width, 20, text);
    }

    /** A row of a setting: its label, a spacer and the mark that shows the setting (child 2). */
    static Value setting(int code, int width, String text, Object sheet) {
        return button(code, header(0, 0, width, 20), label(header(0, 0, width - 24, 20), text, FONT, 1, false),
                frame(hidden(0, 0, 1, 1)), sprite(header(width - 18, 4, 12, 12), sheet, 0));
    }

    /** A one-row menu of the given rows (the selected row is the one shown). */
    static Value menu(int width, Value... rows) {
        return list(header(0, 0, width, 20), true, new Object[] {frame(header(0, 0, width, 20))}, rows);
    }

    /**
     * 83: the options (kind 190, -15): the tree, the soft keys, the title, the list (sound,
     * vibration, hints, language -7, reset -43), then the rows of sound (5), vibration (6) and hints
     * (7), whose codes and marks the page sets from the settings.
     */
    static void options() {
        Value left = leftKey(0, "Select");
        Value right = rightKey(-60, "Back");
        Value mark = mark();
        Value sound = setting(-49, 200, "Sound", mark);
        Value vibration = setting(-56, 200, "Vibration", new Ref(mark));
        Value hints = setting(-58, 200, "Hints", new Ref(mark));
        Value list = menu(200, sound, vibration, hints, row(-7, 200, "Language"), row(-43, 200, "Reset progress"));
        put(83, PAGE, screen(rect(0, 0, WIDTH, HEIGHT, BACKGROUND), window(20, 100, 200, list), left, right),
                new Ref(left), new Ref(right), word("Options"), new Ref(list), new Ref(sound), new Ref(vibration), new Ref(hints));
    }

    /**
     * 7: the speech bubble (kind 183) the yes/no dialog (and the game) shows a text in
     * (FrameBuilder.layoutFrame): 0 the bubble, a list whose children are the left panel (0), a
     * spare (1), the equals layer (2), the right panel (3), the panel holding the text label (4) and
     * the middle panel (5), with its two arrow buttons and its content frame; 1 the text label (two
     * fonts); 2 and 3 the images recoloured by the palettes (plain nodes here, which take no
     * palette); 4 the strip under the bubble (an image and a label); 5, 7, 8 the strip texts of
     * frames 7, 9 and 8; 9 to 12 the label fonts (frame 1: 10 and 12); 13 to 18 the backgrounds of
     * highlighted text for the speakers; 19 to 26 their palettes (none). Depends on 168 and 166.
     */
    static void bubble() {
        Value text = new Value(71, header(0, 0, 206, 15), new Untyped(new Value(UNTYPED, chars(""))), new Untyped(FONT),
                new byte[] {1}, v(2), new Untyped(FONT), new byte[] {1}, v(0), new byte[1]);
        Value content = frame(header(0, 0, 230, 100));
        Value left = rect(0, 0, 230, 100, 0x405878);
        Value right = frame(hidden(0, 0, 1, 1));
        Value bubble = new Value(96, join(new Object[] {header(5, 60, 230, 100)},
                children(left, content, frame(header(0, 0, 1, 1)), right, frame(header(8, 12, 206, 75), text), frame(header(0, 0, 1, 1))),
                new Object[] {button(0, hidden(0, 0, 6, 6)), button(0, hidden(0, 0, 6, 6)), new Ref(content), new byte[] {1, 0},
                        i32(0), i32(0), i32(-1), new byte[1]}));
        Value stripLabel = label(header(0, 0, 100, 16), "", FONT, 0, false);
        Object[] values = nulls(27);
        values[0] = bubble;
        values[1] = new Ref(text);
        values[2] = new Ref(left);
        values[3] = new Ref(right);
        values[4] = frame(hidden(8, 164, 120, 20), rect(0, 0, 120, 20, BAR), stripLabel);
        values[5] = string("Next");
        values[7] = string("Back");
        values[8] = string("Close");
        // 10 and 12 a font of their own: frame 1 sets their background, and the bubble's release
        // (FrameBuilder.releaseSlots) clears it
        Value own = font(0xF0F0F0);
        values[9] = FONT;
        values[10] = own;
        values[11] = FONT;
        values[12] = new Ref(own);
        for (int i = 13; i <= 18; i++) {
            values[i] = rect(0, 0, 1, 1, 0x806020);
        }
        put(7, new int[] {168, MESSAGES}, values);
        // 8: the image the bubble's four corner pieces (kind 86) draw
        put(8, new int[0], image(8, 8, 0x405878));
    }

    /**
     * 86: the yes/no dialog (kind 46): the tree, the soft keys, the title, the list of the two
     * answers (a content frame holding the mark of the selected answer, and a frame of two arrows),
     * the yes and no rows (the page sets their codes), then the questions: 7 exit (-30), 8 leave the
     * game (-31), 9 continue the saved game (-32), 10 reset the progress (-43), 14 open the web page
     * (-38, -39).
     */
    static void dialog() {
        Value left = leftKey(0, "Select");
        Value right = rightKey(-60, "Back");
        Value yes = row(0, 80, "Yes");
        Value no = row(0, 80, "No");
        Value mark = rect(0, 0, 80, 20, 0x406090);
        Value arrows = frame(header(0, 0, 1, 1), button(0, hidden(0, 0, 6, 6)), button(0, hidden(0, 0, 6, 6)));
        Value answers = list(header(20, 220, 200, 20), false, new Object[] {frame(header(0, 0, 160, 20), mark), arrows}, yes, no);
        Object[] page = nulls(15);
        page[0] = screen(rect(0, 0, WIDTH, HEIGHT, BACKGROUND), answers, left, right);
        page[1] = new Ref(left);
        page[2] = new Ref(right);
        page[3] = word("Question");
        page[4] = new Ref(answers);
        page[5] = new Ref(yes);
        page[6] = new Ref(no);
        page[7] = word("Exit the game?");
        page[8] = word("Leave the game?");
        page[9] = word("Continue the saved game?");
        page[10] = word("Reset all progress?");
        page[14] = word("Open the web page?");
        put(86, PAGE, page);
    }

    static final int TEXT = 0xF0F0F0;

    /** A one-line label of the page font at x, y, one line step (12) high. */
    static Value line(int x, int y, int width, Object text) {
        return label(header(x, y, width, 12), text, FONT, 0, false);
    }

    /**
     * The text list of a text page at x, y (type 98 -> kind 140, a list without a selected row):
     * its children the content frame, the scroll bar (the up and down arrows) and the track with
     * its thumb; its rows (nodes of the content, or nodes the page places there itself), whose
     * lines Up and Down scroll through.
     */
    static Value textList(int x, int y, int width, int height, Value[] content, Value... rows) {
        Object[] refs = new Object[rows.length];
        for (int i = 0; i < rows.length; i++) {
            // A row that is also in content is written in the content frame first, so the list
            // refers to it; any other row is written in the list itself.
            refs[i] = Arrays.asList(content).contains(rows[i]) ? new Ref(rows[i]) : rows[i];
        }
        Value frame = frame(header(0, 0, width, height), (Object[]) content);
        Value bar = frame(header(width - 6, 0, 6, height), button(0, header(0, 0, 6, 6), rect(0, 0, 6, 6, TEXT)),
                button(0, header(0, height - 6, 6, 6), rect(0, 0, 6, 6, TEXT)));
        Value track = frame(header(width - 6, 6, 6, height - 12), rect(1, 0, 4, 12, 0x8090A0));
        Object[] fields = children(frame, bar, track);
        fields[1] = new byte[] {1, 0};
        return new Value(98, join(new Object[] {header(x, y, width, height)}, fields, new Object[] {NULL, NULL, new Ref(frame),
                new byte[] {1, 0}, i32(rows.length), i32(rows.length)}, refs));
    }

    /** The list of a text page whose rows are plain lines of the given texts (the rows, in order). */
    static Value textList(int x, int y, int width, int height, Value... rows) {
        return textList(x, y, width, height, rows, rows);
    }

    // a frame in front of the page's parts (the page brings it to the front: freeTree)
    static Value front(Value left, Value right) {
        return frame(header(0, 0, WIDTH, HEIGHT), left, right);
    }

    /**
     * A list page (kinds 38, 118, 40 and 32): the tree, the soft keys (select; back -60), the title,
     * the list of the rows (a one-row menu) and, for kind 32 (-17), the node it brings to the
     * front.
     */
    static void listPage(int entry, String title, int[] codes, String[] texts) {
        Value left = leftKey(0, "Select");
        Value right = rightKey(-60, "Back");
        Value[] rows = new Value[codes.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = row(codes[i], 200, texts[i]);
        }
        Value list = menu(200, rows);
        Value keys = front(left, right);
        put(entry, PAGE, screen(rect(0, 0, WIDTH, HEIGHT, BACKGROUND), window(20, 100, 200, list), keys),
                new Ref(left), new Ref(right), word(title), new Ref(list), new Ref(keys));
    }

    /**
     * The list pages: 80 help (-16: the info pages -18 to -23), 79 how to play (-17: the text
     * pages -27 and -28) and 81 extras (-26: statistics, achievements, the info dialog -34, about).
     */
    static void lists() {
        listPage(80, "Help", new int[] {-18, -19, -20, -21, -22, -23},
                new String[] {"Info 1", "Info 2", "Info 3", "Info 4", "Info 5", "Info 6"});
        listPage(79, "How to play", new int[] {-27, -28}, new String[] {"Rules", "Controls"});
        listPage(81, "Extras", new int[] {-24, -25, -34, -29}, new String[] {"Statistics", "Achievements", "Info", "About"});
    }

    /**
     * 85: the in-game menu (kind 40, -14 from the game screen, which takes the game screen off
     * first): back to the game (-13 builds the game screen again from the game), the options (-15,
     * which drop the language and the reset there) and leave (-31, the question whose yes is 6).
     * Its right key goes back to the game too.
     */
    static void inGameMenu() {
        Value left = leftKey(0, "Select");
        Value right = rightKey(-13, "Back");
        Value list = menu(200, row(-13, 200, "Resume"), row(-15, 200, "Options"), row(-31, 200, "Leave game"));
        Value keys = front(left, right);
        put(85, PAGE, screen(rect(0, 0, WIDTH, HEIGHT, BACKGROUND), window(20, 100, 200, list), keys),
                new Ref(left), new Ref(right), word("Pause"), new Ref(list), new Ref(keys));
    }

    /**
     * A text page (kinds 73, 115, 172, 19, 166): the tree (with the text list and the soft keys in
     * front), the soft keys (no left key; back -60), the title, the text list, the front frame, the
     * node sized to the text (6), then the given values from 7 on.
     */
    static Object[] textPage(String title, Value list, Object... more) {
        Value left = leftKey(0, "");
        Value right = rightKey(-60, "Back");
        Value keys = front(left, right);
        Value size = frame(hidden(0, 0, 1, 1));
        Object[] page = new Object[7 + more.length];
        page[0] = screen(rect(0, 0, WIDTH, HEIGHT, BACKGROUND), list, size, keys);
        page[1] = new Ref(left);
        page[2] = new Ref(right);
        page[3] = word(title);
        page[4] = new Ref(list);
        page[5] = new Ref(keys);
        page[6] = new Ref(size);
        System.arraycopy(more, 0, page, 7, more.length);
        return page;
    }

    /**
     * 74 about (kind 73): the rows, 7 the line the page writes the version into; 75 and 76 the
     * text pages -27 and -28 (kind 115), whose rows are lines; the rules' 30 lines are taller than
     * the list, so Up and Down scroll them.
     */
    static void textPages() {
        Value version = line(0, 0, 200, "");
        put(74, PAGE, textPage("About", textList(10, 40, 220, 240, line(0, 0, 200, "Version"), version, line(0, 0, 200, "A detective game"),
                line(0, 0, 200, "Placeholder art")), new Ref(version)));
        Value[] rules = new Value[30];
        for (int i = 0; i < rules.length; i++) {
            rules[i] = line(0, 0, 200, "Rules, line " + (i + 1));
        }
        put(75, PAGE, textPage("Rules", textList(10, 40, 220, 240, rules)));
        Value[] controls = new Value[4];
        for (int i = 0; i < controls.length; i++) {
            controls[i] = line(0, 0, 200, "Controls, line " + (i + 1));
        }
        put(76, PAGE, textPage("Controls", textList(10, 40, 220, 240, controls)));
    }

    /**
     * 78: the info page (kind 166, -18 to -23; n = 0 to 5): 6 the text's background, 7 the text
     * (165 item 38 + n), 8 the heading (a box of six corner pieces and the label of 164 item 22 +
     * n), 9 the frame the picture (value 0 of 27, 29, 30, 25, 26 or 28) goes in. 25 to 30: the
     * pictures (an image node), no palette.
     */
    static void infoPages() {
        Value back = rect(0, 0, 180, 16, 0x304060);
        Value text = line(0, 24, 180, "");
        // the heading's box: three rows (top, middle, bottom) of a wide left piece and a narrow
        // right piece; the page stretches the left pieces to the text's width
        Object[] corners = new Object[6];
        for (int i = 0; i < 6; i++) {
            // The rows sit at y 0, 2 and 18, and the middle row is 16 high.
            int y = new int[] {0, 2, 18}[i / 2];
            // Even i is the wide left piece (176) and odd i the narrow right piece (4); the middle
            // row has a colour of its own.
            corners[i] = rect(i % 2 == 0 ? 0 : 176, y, i % 2 == 0 ? 176 : 4, i / 2 == 1 ? 16 : 2, i / 2 == 1 ? 0x405070 : 0x8090A0);
        }
        Value heading = frame(header(0, 0, 180, 20), frame(header(0, 0, 180, 20), corners), line(4, 2, 170, ""));
        Value list = textList(0, 30, 240, 250, new Value[] {back, heading, text}, back, text);
        Value holder = frame(header(0, 30, 240, 100));
        Value left = leftKey(0, "");
        Value right = rightKey(-60, "Back");
        Value keys = front(left, right);
        put(78, PAGE, screen(rect(0, 0, WIDTH, HEIGHT, BACKGROUND), holder, list, keys), new Ref(left), new Ref(right),
                word("Info"), new Ref(list), new Ref(keys), new Ref(back), new Ref(text), new Ref(heading), new Ref(holder));
        for (int i = 25; i <= 30; i++) {
            put(i, new int[] {4}, picture(header(0, 0, 56, 56), image(56, 56, 0x605040 + 0x001020 * (i - 25))), NULL, NULL);
        }
    }

    /**
     * 77: the achievements (kind 172): 7 and 8 the sheets of the row boxes' pieces (unlocked,
     * locked), 9 and 10 the fonts of the descriptions, 11 and 12 of the titles (unlocked, locked),
     * 13 and 14 the colours of the description's background (locked, unlocked), 15 to 27 the row
     * boxes (six pieces each), 28 to 40 the backgrounds, 41 to 53 the icons shown when unlocked, 54
     * on the title and the description of each row (rows 1 to 3 carry the number "[NB]"). The
     * titles are the rows of the list; the thirteen rows fit the page.
     */
    static void achievements() {
        Value[] titles = new Value[13];
        Value[] texts = new Value[13];
        for (int i = 0; i < 13; i++) {
            titles[i] = label(header(14, 0, 196, 10), "Achievement " + (i + 1), FONT, 0, false);
            texts[i] = label(header(14, 0, 196, 10), i >= 1 && i <= 3 ? "Reach [NB]" : "Description " + (i + 1), FONT, 0, false);
        }
        // The titles are not in content, so the list writes them as its rows, and values 54 on
        // refer back to them.
        Value list = textList(10, 26, 220, 272, new Value[0], titles);
        Object[] page = textPage("Achievements", list);
        // 80 = 54 + 2 x 13, the last description at 79.
        Object[] values = new Object[80];
        System.arraycopy(page, 0, values, 0, page.length);
        values[7] = sheet(image(2, 2, 0xE0C040), 0, 0, 2, 2, 0, 0, 2, 2);
        values[8] = sheet(image(2, 2, 0x606060), 0, 0, 2, 2, 0, 0, 2, 2);
        Value grey = font(0x909090);
        values[9] = FONT;
        values[10] = grey;
        values[11] = FONT;
        values[12] = new Ref(grey);
        values[13] = new Value(20, new byte[] {0x30, 0x30, 0x30});
        values[14] = new Value(20, new byte[] {0x20, 0x50, 0x20});
        for (int i = 0; i < 13; i++) {
            Object[] pieces = new Object[6];
            for (int j = 0; j < 6; j++) {
                // Six 2 x 2 pieces, the left ones at x 0 and the right ones at x 208, in rows at y
                // 0, 8 and 16.
                pieces[j] = sprite(header(j % 2 == 0 ? 0 : 208, 8 * (j / 2), 2, 2), NULL, 0);
            }
            values[15 + i] = frame(header(0, 0, 210, 20), pieces);
            values[28 + i] = rect(0, 0, 210, 10, 0);
            values[41 + i] = rect(2, 0, 8, 8, 0xE0C040);
            values[54 + 2 * i] = new Ref(titles[i]);
            values[55 + 2 * i] = texts[i];
        }
        put(77, PAGE, values);
    }

    /**
     * 89: the statistics (kind 19): the rows of the list are lines the page fills, each with its
     * caption (19 on) and its number from the statistics record.
     */
    static void statistics() {
        // as the page fills them: the share of all marks, the marks of the cases with marks, their
        // average, the time played, the case hours used, the searches, questions and room menus
        String[] captions = {"Done (%): ", "Marks: ", "Average marks: ", "Time played: ", "Case hours: ",
                "Searches: ", "Questions: ", "Room menus: "};
        Value[] rows = new Value[captions.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = line(0, 0, 200, "");
        }
        Object[] page = textPage("Statistics", textList(10, 40, 220, 240, rows));
        // Seven page values, slots 7 to 18 NULL, then the eight captions from 19 on: 27 values.
        Object[] values = nulls(19 + captions.length);
        System.arraycopy(page, 0, values, 0, page.length);
        for (int i = 0; i < captions.length; i++) {
            values[19 + i] = word(captions[i]);
        }
        put(89, PAGE, values);
    }

    /** What the catalogue page (entry 163) depends on: 16, then what every page depends on. */
    static final int[] CATALOGUE = {16, 17, 168, TEXTS, INFO, 2, 88, 14};
    /** The placeholder products of the catalogue: their ids, names and colours. */
    static final String[] PRODUCTS = {"GAME1", "GAME2", "GAME3"};
    static final int[] PRODUCT_COLOURS = {0x805020, 0x208050, 0x502080};

    /**
     * The more-games catalogue. 1: the product ids this build knows, comma separated (kind 89 reads
     * item 0 at boot step 6; a descriptor's MG_PRODUCTS must name one of them to turn the catalogue
     * on). 163: the catalogue page (kind 51, -33 from the main menu, -35 after the 5th case): the
     * tree, the soft keys (left -45: the chosen action, right -60: back), the title, the products
     * (a horizontal list showing one row, its rows buttons of code -45 holding a frame with the
     * picture the product's icon goes in, arrows at its sides, and the window of the Buy and Info
     * list; no row selected, so that selecting the first in the layout fills in its product), the
     * list of Buy and Info (one row shown; their codes are set when a product is chosen), the two
     * buttons, the name and text labels, the product count, then per product its id, text, name,
     * icon (an image node) and colour, and the backdrop that takes the chosen product's colour.
     */
    static void catalogue() {
        // The ids joined, "GAME1,GAME2,GAME3".
        put(1, new int[0], string(String.join(",", PRODUCTS)));
        Value left = leftKey(-45, "Select");
        Value right = rightKey(-60, "Back");
        Value[] rows = new Value[PRODUCTS.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = button(-45, header(0, 0, 80, 80), frame(header(0, 0, 80, 80), picture(header(10, 10, 60, 60), NULL)));
        }
        Value buy = button(0, 0, 0, 200, 20, "Buy");
        Value info = button(0, 0, 0, 200, 20, "Info");
        // one row high, as the menus: the chosen one of Buy and Info is the one shown
        Value actions = list(header(0, 0, 200, 20), true, new Object[] {frame(header(0, 0, 200, 20))}, buy, info);
        Value arrows = frame(header(0, 0, WIDTH, 80), button(0, header(0, 0, 12, 12), rect(0, 0, 12, 12, 0xF0F0F0)),
                button(0, header(0, 0, 12, 12), rect(0, 0, 12, 12, 0xF0F0F0)));
        // the frame the rows go in, one row wide, shows only what is inside it (clip flag)
        Value shown = frame(header(0, 0, 80, 80));
        // Field 0 of a frame is its header, so field 2 holds the clip flag and its byte.
        shown.fields[2] = new byte[] {1, 0};
        // the key focus goes to the Buy and Info list (FrameBuilder.dispatchOpcode): inside the
        // products' list, Left and Right reach the products from there
        Value products = list(header(0, 40, WIDTH, 200), false, new Object[] {shown, arrows, window(20, 150, 200, actions)}, rows);
        // no row selected yet: the page's layout selects the first, which fills in its product
        products.fields[products.fields.length - 2] = i32(-1);
        Value name = label(header(0, 126, WIDTH, 16), "", FONT, 1, false);
        Value text = label(header(10, 144, WIDTH - 20, 36), "", FONT, 1, true);
        Value backdrop = rect(70, 30, 100, 100, BACKGROUND);
        Object[] page = nulls(33);
        page[0] = screen(rect(0, 0, WIDTH, HEIGHT, BACKGROUND), label(header(0, 8, WIDTH, 16), "More games", FONT, 1, false), backdrop,
                name, text, products, left, right);
        page[1] = new Ref(left);
        page[2] = new Ref(right);
        page[3] = word("More games");
        page[4] = new Ref(products);
        page[5] = new Ref(actions);
        page[6] = new Ref(buy);
        page[7] = new Ref(info);
        page[9] = new Ref(name);
        page[10] = new Ref(text);
        page[11] = new Value(5, i32(PRODUCTS.length));
        for (int i = 0; i < PRODUCTS.length; i++) {
            int rgb = PRODUCT_COLOURS[i];
            // Products take 12 + i to 28 + i in blocks of four. With three products, slots 15, 19,
            // 23, 27 and 31 stay NULL, and a fifth product would run into the next block.
            page[12 + i] = string(PRODUCTS[i]);
            page[16 + i] = word("About game " + (i + 1));
            page[20 + i] = word("Game " + (i + 1));
            page[24 + i] = picture(header(0, 0, 60, 60), image(60, 60, rgb + 0x303030));
            page[28 + i] = new Value(20, new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        }
        page[32] = new Ref(backdrop);
        put(163, CATALOGUE, page);
    }

    /**
     * The tokens of 164 (items 175 to 186) that the code looks for inside other texts and replaces:
     * a value (166 item 29 + v, or 37 + v for the alternate form), a category (164 item 22 + c), a
     * label (166 item 70 + i), a name (166 item 186 + i, or 195 + i), the two choices of a
     * description (categories). They are the same in every language.
     */
    static final String VALUE = "%v", VALUE_ALT = "%V", CATEGORY = "%c", LABEL = "%l", NAME = "%n", CHOICE = "%1",
            CHOICE_2 = "%2", NAME_ALT = "%N";

    /**
     * The text tables, one copy per language: 164, 165, 166, 167 and 182, read by item number. An
     * item no code reads is the table's name and its number. The chars 181, 178 and 184 in 166 items
     * 60, 128 and 131 are markers the code replaces (by a name or category, a tier, a number).
     */
    static void texts() {
        localized(KEYS, new int[0], code -> table("Key", 13, 0, "Apply", "Back", 3, "Cancel", "", 6, "Check", "Select",
                "Menu", 10, "Enter", "Yes", "No"));
        // Sized from words, which is complete only because texts runs after every page. Tiers go
        // at 17 to 20, categories at 22 to 27, tokens at 175 to 186, and page words from 187 on.
        localized(TEXTS, new int[] {KEYS}, code -> table("Text", WORDS + words.size(), 17, numbered("Tier ", 1, 4), 22,
                numbered("Category ", 0, 6), "Other category", 42, string("*"), 175, string(VALUE), string(VALUE_ALT),
                string(CATEGORY), 179, string(LABEL), string(NAME), 182, string(CHOICE), string(CHOICE_2), 186, string(NAME_ALT),
                WORDS, words.toArray(new String[0])));
        String[] info = new String[6];
        for (int i = 0; i < info.length; i++) {
            info[i] = "About category " + i + ". This page tells what the category is about. Its text is a placeholder"
                    + " of a few sentences, long enough to be wrapped over several lines. The page scrolls when the"
                    + " text does not fit.";
        }
        // The six info texts are items 38 to 43 of a 44-item table.
        localized(INFO, new int[] {TEXTS}, code -> table("Info", 44, 38, info));
        localized(MESSAGES, new int[] {TEXTS}, code -> table("Message", 204, 0, "Entry not valid", 2, "Summary",
                29, numbered("Value ", 0, 12), numbered("Value alt ", 4, 5), "Confirm?", "Record, stat 0", "Record, other stat",
                "Entry prompt", "Entered " + VALUE + " for " + NAME + " in " + CATEGORY, "Field missing",
                56, "Target range 0", "Target range 1: " + CATEGORY, "Target range 2", "Not target range 3",
                "Target range 4: " + VALUE + ", \u00b5", "Default prompt", numbered("Setting ", 0, 8), numbered("Label ", 0, 24),
                "Description 0: " + CHOICE, "Description 1: " + CHOICE, "Description 2:", "Description 3: " + CHOICE,
                "Description 4: " + CHOICE + ", " + CHOICE_2, "Description 5", "Description 6", "Options label", "Entry label",
                numbered("Group tag ", 0, 12), 117, "Help", 122, numbered("Result, power ", 0, 5), "Result, power 5+",
                "Tier reached: \u00b2", "Progress", "Progress, flag 3", "Points needed: \u00b8", 142, "Active group", "Mismatch",
                145, numbered("Record ", 0, 7), numbered("Tutorial 2, step ", 1, 7), "Entry prompt, other record",
                "Result, other record", "Progress, other record", "Prompt, header 0", numbered("Record 49, ", 0, 9),
                numbered("Tutorial 1, step ", 1, 9), "Entry prompt, record 49", "Result, record 49", "Progress, record 49",
                "Prompt, header 1", 186, numbered("Name ", 0, 9), numbered("Name alt ", 0, 9)));
        localized(NAMES, new int[0], code -> table("Name", 19, 17, "Yes", "No"));
    }

    // count labels, each the name and a number, the first one first
    static String[] numbered(String name, int first, int count) {
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = name + (first + i);
        }
        return labels;
    }

    /**
     * A table of count texts of the language being written. The runs place items one after another
     * from item 0, or from an Integer given among them: a label (with the language's code; an empty
     * one stays empty), an array of labels, or a value as it is (a token). Any other item is the
     * name and its number.
     */
    static Object[] table(String name, int count, Object... runs) {
        Object[] table = new Object[count];
        int at = 0;
        for (Object run : runs) {
            if (run instanceof Integer) {
                // An Integer moves the place for the next item. Runs may skip items but must stay
                // below count.
                at = (Integer) run;
            } else {
                for (Object item : run instanceof String[] ? (Object[]) run : new Object[] {run}) {
                    // A String becomes a label of the current language and an empty one stays
                    // empty; a Value (a token) goes in as it is.
                    table[at++] = item instanceof String ? string(((String) item).isEmpty() ? "" : text((String) item)) : item;
                }
            }
        }
        for (int i = 0; i < count; i++) {
            if (table[i] == null) {
                // Items that no run sets get the name and their number: item 5 of the keys is "Key
                // 5" with the code.
                table[i] = string(text(name + " " + i));
            }
        }
        return table;
    }

    // ---- the game: cases, the case pages, the game screen ----

    /** What the case pages (92 to 96) depend on: 168, 164, 166 and 88. */
    static final int[] CASE_PAGE = {168, TEXTS, MESSAGES, 88};
    // The code's sizes: 8 kinds of room (texts 29 to 36, room strips 33 to 47, the clue sheet's 8
    // places), 9 weapons (the case records' second number: texts 186 on, the clue sheet's 9, the
    // game's boolean[9]) and 6 persons. A case has a room a person: the room strip (kind 120)
    // hides the person of its room as it comes to rest (FrameBuilder.advance) and has none to hide
    // in a room without one, so a case has 6 rooms, one person in each.
    static final int CASES = 12, ROOMS = 6, PERSONS = 6, NOBODY = 6;
    // the texts every case shares (slot 169, pack 328): 0 an intro, 1 + r the clue of room r,
    // 9 + 4e + k the statements of person e, 33 + 8e + k the replies of person e
    static final int SHARED_TEXTS = 328, CLUE = 1, STATEMENT = 9, REPLY = 33, CASE_TEXTS = 81;
    // the item each room's clue is (text 70 + item of 166): room r holds item 8 + r (the
    // tutorial of case 0 has the item of room 1, 9, searched)
    static final int ITEM = 8;

    static void game() {
        caseTexts();
        for (int c = 0; c < CASES; c++) {
            for (int v = 0; v < (c < 2 ? 1 : 3); v++) {
                caseData(c, v);
            }
        }
        casePages();
        gameScreen();
        caseList();
        entryPages();
        solution();
        clueSheet();
        personsPage();
    }

    // the data entry of case c, variant v (LineLayout.initFrame 202): 99, 101, then three a case;
    // its text entry is the localized slot after it (ClueRules.getCode)
    static int dataEntry(int c, int v) {
        // Case 0 is 99 and case 1 is 101. Case c from 2 on takes 103 + 6(c - 2), and its variants
        // add 0, 2 and 4, so case 11 variant 2 is 161, below the catalogue page at 163.
        return c < 2 ? 99 + 2 * c : 103 + 6 * (c - 2) + 2 * v;
    }

    static int textEntry(int c, int v) {
        // Data entries step by 2, so text entries step by 4, one slot per language. Case 0 gives
        // 184, case 1 gives 188, case 2 variant 0 gives 192, and case 11 variant 2 gives 308,
        // whose copies end at 311, just below TEXTS.
        return 184 + 2 * (dataEntry(c, v) + 1 - 100);
    }

    /**
     * The case texts: 169 (pack 328) holds the texts every case shares; the text entry of each case
     * and variant holds its own intro, then refers to them. Slots 170 to 181 stay empty.
     */
    static void caseTexts() {
        localized(SHARED_TEXTS, new int[0], code -> {
            Object[] texts = new Object[CASE_TEXTS];
            texts[0] = string(text("Intro"));
            // STATEMENT - CLUE is 8, so the room clues fill items 1 to 8.
            for (int r = 0; r < STATEMENT - CLUE; r++) {
                texts[CLUE + r] = string(text("Clue in room " + r));
            }
            for (int e = 0; e < PERSONS; e++) {
                for (int k = 0; k < 4; k++) {
                    // Person e's statements are items 9 + 4e to 12 + 4e and the replies are 33 +
                    // 8e to 40 + 8e. For e = 5 the replies end at 80, the last of the 81 texts.
                    texts[STATEMENT + 4 * e + k] = string(text("Person " + e + " says " + k));
                }
                for (int k = 0; k < 8; k++) {
                    texts[REPLY + 8 * e + k] = string(text("Person " + e + " answers " + k));
                }
            }
            return texts;
        });
        for (int c = 0; c < CASES; c++) {
            // This loop must match the one in game, or the text entries and data entries fall out
            // of step.
            for (int v = 0; v < (c < 2 ? 1 : 3); v++) {
                String intro = "Case " + c + (c < 2 ? "" : " variant " + v) + " intro";
                // 332 + 4c is never put here, so it adds no values: the shared texts are numbers 0
                // to 80, and Ref(SHARED_TEXTS, i) is number i.
                localized(textEntry(c, v), new int[] {SHARED_TEXTS, 332 + 4 * c}, code -> {
                    Object[] texts = new Object[CASE_TEXTS];
                    texts[0] = string(text(intro));
                    for (int i = 1; i < CASE_TEXTS; i++) {
                        texts[i] = new Ref(SHARED_TEXTS, i);
                    }
                    return texts;
                });
            }
        }
    }

    /**
     * The data of case c, variant v, read by ClueRules.stepState (state 2), every number an Integer:
     * the hours, the extra hours, the intro text, the number of rooms and an unused number; each
     * room: the room (0 to 7, its area on the map and its picture), the weapon in it (0 to 8, the
     * second of the three fields), who is in it (6 nobody) and its clues (what,
     * a flag, the text); the map: rows, columns, two ints a cell (area + 1 and its type: 1 a door,
     * 2 the start); then the planes, each a pair of persons: 2, two rows of five values, each
     * person and its four statements, each person's eight replies.
     */
    static void caseData(int c, int v) {
        List<Object> data = new ArrayList<>();
        // who is in which room: one person a room (the case's code gives persons 1 and 3 their
        // rooms in cases 0 and 1)
        int[] persons;
        if (c == 0) {
            persons = new int[] {0, 1, 2, 3, 4, 5};
        } else if (c == 1) {
            persons = new int[] {0, 3, 1, 2, 4, 5};
        } else {
            persons = new int[ROOMS];
            for (int r = 0; r < ROOMS; r++) {
                // A rotation: person r goes to room (r + c + v) mod 6, so every room gets exactly
                // one person.
                persons[(r + c + v) % ROOMS] = r;
            }
        }
        // 24 hours, 6 extra hours, intro text 0, six rooms and the unused number.
        data.addAll(ints(24, 6, 0, ROOMS, 0));
        for (int r = 0; r < ROOMS; r++) {
            // room r holds weapon r; in case 1 room 1 holds weapon 6, which its tutorial has
            // ticked off on the clue sheet and noted for room 1 (steps 4 and 5)
            data.addAll(ints(r, c == 1 && r == 1 ? 6 : r, persons[r], 1, ITEM + r, 0, CLUE + r));
        }
        data.addAll(ints(MAP_ROWS, MAP_COLUMNS));
        // Cases 0 and 1 start in room 0; the others start in room (c + v) mod 6.
        data.add(intArray(map(c < 2 ? 0 : (c + v) % ROOMS)));
        data.addAll(ints(PERSONS / 2));
        for (int p = 0; p < PERSONS / 2; p++) {
            data.addAll(ints(2));
            for (int row = 0; row < 2; row++) {
                // Row 0 of pair p lists 2p+1, 2p, 2p, 2p+1, 2p, and row 1 lists 2p, 2p+1, 2p,
                // 2p+1, 2p+1. For p = 0 this gives 1, 0, 0, 1, 0 and 0, 1, 0, 1, 1.
                data.addAll(ints(2 * p + 1 - row, 2 * p + row, 2 * p, 2 * p + 1, 2 * p + row));
            }
            for (int e = 2 * p; e < 2 * p + 2; e++) {
                data.addAll(ints(e, STATEMENT + 4 * e, STATEMENT + 4 * e + 1, STATEMENT + 4 * e + 2, STATEMENT + 4 * e + 3));
            }
            for (int e = 2 * p; e < 2 * p + 2; e++) {
                for (int k = 0; k < 8; k++) {
                    data.add(integer(REPLY + 8 * e + k));
                }
            }
        }
        put(dataEntry(c, v), new int[] {textEntry(c, v)}, data.toArray());
    }

    static final int MAP_COLUMNS = 13, MAP_ROWS = 10;
    // the areas of the map's 3 x 3 blocks: three rooms above, three below, the hall (area 8) and
    // two corridors (9, 10) between them
    static final int[] BLOCKS = {0, 1, 2, 9, 8, 10, 3, 4, 5};

    /**
     * The mansion: 3 x 3 blocks of 4 x 3 cells, then an empty column and row; a door (a pair of
     * type-1 cells) between every two blocks side by side; the start (a type-2 cell) in the middle
     * of the start room. The rooms are areas 0 to 5, the hall and corridors 8 to 10.
     */
    static int[] map(int start) {
        // 13 x 10 cells of two ints each, 260 ints in all. The last column and the last row stay
        // 0, which as area + 1 means no area.
        int[] cells = new int[2 * MAP_COLUMNS * MAP_ROWS];
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 12; x++) {
                // A block is 4 cells wide and 3 high. For example, cell (5, 4) is in block 4,
                // which is the hall (area 8).
                int block = BLOCKS[y / 3 * 3 + x / 4];
                int inX = x % 4, inY = y % 3;
                // Side-by-side doors sit on a block's middle row at the facing edges, such as
                // cells (3, 1) and (4, 1). Stacked doors sit in column 1 at the facing edges, such
                // as (1, 2) and (1, 3). The outer edges get no doors.
                boolean door = inY == 1 && (inX == 3 && x < 8 || inX == 0 && x > 0) || inX == 1 && (inY == 2 && y < 6 || inY == 0 && y > 0);
                // The area is stored plus one, so area 0 writes 1 and 0 is left for no area.
                cells[2 * (y * MAP_COLUMNS + x)] = block + 1;
                // The start is column 2, row 1 of the block whose area is start; that cell is
                // never a door cell.
                cells[2 * (y * MAP_COLUMNS + x) + 1] = door ? 1 : inX == 2 && inY == 1 && block == start ? 2 : 0;
            }
        }
        return cells;
    }

    static Value integer(int value) {
        return new Value(5, i32(value));
    }

    static List<Object> ints(int... values) {
        List<Object> list = new ArrayList<>();
        for (int value : values) {
            list.add(integer(value));
        }
        return list;
    }

    /** Type 93 -> kind 107: an int array, its length and the ints. */
    static Value intArray(int[] values) {
        byte[] bytes = i32(values.length);
        for (int value : values) {
            bytes = cat(bytes, i32(value));
        }
        return new Value(93, bytes);
    }

    /**
     * The case pages: 96 the case being made ready (kind 208: it shows nothing of its own and goes
     * on to the case as soon as it is shown); 93 the result; 92 the intro (kind 117), whose left soft key (code 4)
     * starts the case; 32 the hint mark (kind 177) and its blinking timeline.
     */
    static void casePages() {
        put(96, CASE_PAGE, screen(rect(0, 0, WIDTH, HEIGHT, BACKGROUND)));
        // 93: the result (kind 103): its left soft key (code 96) shows the next message, and
        // after the last one scores the case and goes back to the case list
        Value next = leftKey(96, "Next");
        Value none = rightKey(0, "");
        put(93, CASE_PAGE, screen(rect(0, 0, WIDTH, HEIGHT, BACKGROUND), label(header(0, 30, WIDTH, 16), "Result", FONT, 1, false), next, none),
                new Ref(next), new Ref(none));
        Value left = leftKey(4, "Start");
        Value right = rightKey(0, "");
        put(92, CASE_PAGE, screen(rect(0, 0, WIDTH, HEIGHT, BACKGROUND), label(header(0, 30, WIDTH, 16), "Case intro", FONT, 1, false), left, right),
                new Ref(left), new Ref(right));
        put(32, new int[0], frame(hidden(228, 4, 8, 8), rect(0, 0, 8, 8, 0xF0F000)), timeline());
    }

    // a colour (type 20)
    static Value colour(int rgb) {
        return new Value(20, new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
    }

    /**
     * Type 37 -> kind 181, a sheet of frames: 8 shorts a frame (its place in the image, its size, an
     * offset, then the width and height a sprite of it takes), then its image.
     */
    static Value sheet(int width, int height, int rgb, int frames) {
        byte[] metrics = v(frames);
        for (int i = 0; i < frames; i++) {
            metrics = cat(metrics, v(0, 0, width - 1, height - 1, 0, 0, width, height));
        }
        return new Value(37, new Untyped(new Value(UNTYPED, metrics)), image(width, height, rgb));
    }

    static Object[] nulls(int count) {
        Object[] values = new Object[count];
        // Every slot of an entry must hold something. A Java null reaches the Value cast in write
        // and fails there, so gaps use the NULL marker.
        Arrays.fill(values, NULL);
        return values;
    }

    /**
     * The game screen (kind 132, entry 95) and its parts: 5 the action menu, 6 the clock, 9 the map,
     * 11 the tab bar, 13 the three-line selector, 15 the ticker, 16 and 49 the parts of the room
     * strip, 31 the persons' figures, 33 to 47 the room strips.
     */
    static void gameScreen() {
        // 95: 0 the screen, 1 and 2 the soft keys, 3 the shade shown while the in-game menu opens
        // and 4 its timeline, 12 to 15 the ticker's texts (each the token a name takes the place
        // of), 18 to 21 the room menu's header and its three lines (codes 2, 91 and 92), 23 the reveal's cover (its child 1
        // holds the rectangles it colours), 24 the reveal's timeline, 25 their colour
        Value left = leftKey(0, "");
        Value right = rightKey(0, "");
        Value shade = frame(hidden(0, 0, WIDTH, HEIGHT), rect(0, 0, WIDTH, HEIGHT, 0x000000));
        Value cover = frame(hidden(0, 30, WIDTH, 200), rect(0, 0, WIDTH, 200, 0x000000), frame(header(0, 0, WIDTH, 200), rect(0, 0, WIDTH, 100, 0x400000),
                rect(0, 100, WIDTH, 100, 0x400000)));
        Object[] screen = nulls(26);
        screen[0] = screen(rect(0, 0, WIDTH, HEIGHT, BACKGROUND), left, right, cover, shade);
        screen[1] = new Ref(left);
        screen[2] = new Ref(right);
        screen[3] = new Ref(shade);
        screen[4] = timeline();
        // Among the tokens, 175 is %v, 177 is %c and 179 is %l.
        screen[12] = new Ref(TEXTS, 175);
        screen[13] = new Ref(TEXTS, 177);
        screen[14] = new Ref(TEXTS, 179);
        screen[15] = new Ref(TEXTS, 179);
        screen[18] = string("Room");
        screen[19] = string("Suggest");
        screen[20] = string("Search");
        screen[21] = string("Leave the case");
        screen[23] = new Ref(cover);
        screen[24] = timeline();
        screen[25] = colour(0x800000);
        put(95, CASE_PAGE, screen);

        // 5: the action menu: 0 its panel, 1 its timeline, 2 to 8 its entries (question (its code set
        // by the game), move, search, room, notes, suspects, clues), 9 to 15 their highlights, 16 and
        // 17 the arrows
        String[] names = {"Question", "Move", "Search", "Room", "Notes", "Suspects", "Clues"};
        int[] codes = {12, 8, 10, 7, 18, 19, 20};
        Value[] entries = new Value[7];
        Value[] marks = new Value[7];
        Object[] panel = new Object[16];
        for (int i = 0; i < 7; i++) {
            marks[i] = rect(0, 20 * i, 90, 20, 0x406080);
            // The texts are given as string values, so entry 5 need not depend on 164.
            entries[i] = button(codes[i], 0, 20 * i, 90, 20, string(names[i]));
            panel[i] = marks[i];
            panel[7 + i] = entries[i];
        }
        Value up = rect(40, -6, 10, 4, 0xF0F0F0);
        Value down = rect(40, 142, 10, 4, 0xF0F0F0);
        panel[14] = up;
        panel[15] = down;
        Object[] menu = nulls(18);
        menu[0] = frame(header(146, 34, 90, 140), join(new Object[] {rect(0, 0, 90, 140, BAR)}, panel));
        menu[1] = timeline();
        for (int i = 0; i < 7; i++) {
            menu[2 + i] = new Ref(entries[i]);
            menu[9 + i] = new Ref(marks[i]);
        }
        menu[16] = new Ref(up);
        menu[17] = new Ref(down);
        put(5, new int[] {168, MESSAGES, 16}, menu);

        // 6: the clock: 0 its panel, 1 the mark shown when idle, 2 the hours when idle, 3 while
        // counting down, 4 its timeline, 5 the mark shown while counting down
        Value idle = rect(0, 0, 4, 16, 0x00A000);
        Value counting = rect(0, 0, 4, 16, 0xA00000);
        Value hours = label(header(6, 0, 44, 16), "", FONT, 2, false);
        Value countdown = label(header(6, 0, 44, 16), "", FONT, 2, false);
        put(6, new int[] {168}, frame(header(186, 6, 50, 16), idle, counting, hours, countdown), new Ref(idle), new Ref(hours), new Ref(countdown),
                timeline(), new Ref(counting));

        map();

        // 11: the tab bar: 0 the bar (0 its cover, 1 the row of the three tabs: notes, suspects and
        // clues, each a button of two pictures (the middle one three), then two labels), 1 to 3 the
        // tabs' pictures: in the game screen, selected, marked
        Value[] tabs = new Value[3];
        for (int j = 0; j < 3; j++) {
            List<Object> parts = new ArrayList<>();
            for (int k = 0; k < (j == 1 ? 3 : 2); k++) {
                parts.add(picture(header(4 + 10 * k, 4, 8, 8), NULL));
            }
            parts.add(label(header(20, 4, 30, 16), "", FONT, 0, false));
            parts.add(label(header(50, 4, 30, 16), string(new String[] {"Notes", "Suspects", "Clues"}[j]), FONT, 0, false));
            // the code the tab's key sends: 18 the notes, 19 the suspects, 20 the clues
            tabs[j] = button(18 + j, header(80 * j, 0, 80, 23), parts.toArray());
        }
        put(11, new int[] {168, MESSAGES}, frame(header(0, 239, WIDTH, 23), rect(0, 0, WIDTH, 23, BAR), frame(header(0, 0, WIDTH, 23), (Object[]) tabs)),
                image(8, 8, 0x808080), image(8, 8, 0xF0F0F0), image(8, 8, 0xF0A000));

        // 13: the three-line selector: 0 its frame (0 the header box: four pieces and its label,
        // 1 the piece under it, 2 to 4 the lines (six sprites and a label each), 5 to 7 the pieces
        // after them, 8 the message box holding its shadow), 1 to 3 the sheets of a line's sprites
        // (highlighted, enabled, off), 5 and 6 the fonts of a line (enabled, not highlighted)
        Value[] lines = new Value[3];
        for (int i = 0; i < 3; i++) {
            Object[] cells = new Object[7];
            for (int k = 0; k < 6; k++) {
                cells[k] = sprite(header(0, 0, 4, 20), NULL, 0);
            }
            cells[6] = label(header(6, 2, 140, 16), "", FONT, 0, false);
            lines[i] = frame(header(0, 24 + 20 * i, 161, 20), cells);
        }
        Value heading = frame(header(0, 0, 161, 20), rect(0, 0, 4, 4, BAR), rect(157, 0, 4, 4, BAR), rect(0, 16, 4, 4, BAR), rect(157, 16, 4, 4, BAR),
                label(header(4, 2, 150, 16), "", FONT, 1, false));
        put(13, new int[] {TEXTS, 168, 17, 14}, frame(header(40, 60, 161, 110), heading, frame(header(0, 20, 161, 4)), lines[0], lines[1], lines[2],
                frame(header(0, 84, 161, 4)), frame(header(0, 88, 161, 4)), frame(header(0, 92, 161, 4)),
                frame(hidden(0, 96, 161, 16), frame(header(0, 0, 1, 1)), frame(header(2, 2, 161, 16)))),
                sheet(4, 20, 0x4080C0, 1), sheet(4, 20, 0x406080, 1), sheet(4, 20, 0x404040, 1), NULL, FONT, FONT);

        // 15: the ticker: a bar holding its background and its text
        put(15, new int[] {TEXTS, 168}, frame(header(0, 0, WIDTH, 18), rect(0, 0, WIDTH, 18, 0x000000), label(header(0, 1, WIDTH, 16), "", FONT, 0, false)));

        // the room strip: 16 (4 its body, 5 its timeline, 6 its decor, 7 its timeline), 49 the
        // person's box (0 the box, 1 its timeline, 2 a button, 3 and 4 the arrows, 5 to 12 the
        // border pieces, 13 a hint), and 33 + 2k the strip of room picture k (1 its panel, 2 the
        // wide content, 3 a bar coloured with 6, 4 and 5 the marker's limits in percent of 2's
        // width, 7 the number of spots, then the spots)
        Object[] strip = nulls(8);
        strip[4] = frame(header(5, 0, 60, 30), rect(0, 0, 60, 30, 0x605040));
        strip[5] = timeline();
        strip[6] = frame(header(170, 0, 60, 30), rect(0, 0, 60, 30, 0x605040));
        strip[7] = timeline();
        put(16, new int[0], strip);
        Object[] box = nulls(14);
        List<Object> pieces = new ArrayList<>();
        Value boxButton = button(0, header(0, 0, 40, 40));
        pieces.add(boxButton);
        Value leftArrow = rect(0, 16, 4, 8, 0xF0F0F0);
        Value rightArrow = rect(36, 16, 4, 8, 0xF0F0F0);
        pieces.add(leftArrow);
        pieces.add(rightArrow);
        Value[] borders = new Value[8];
        for (int i = 0; i < 8; i++) {
            borders[i] = rect(0, 0, 2, 2, 0xF0F0F0);
            pieces.add(borders[i]);
        }
        Value hint = rect(0, 0, 4, 4, 0xF0F000);
        pieces.add(hint);
        box[0] = frame(hidden(0, 0, 40, 40), pieces.toArray());
        box[1] = timeline();
        box[2] = new Ref(boxButton);
        box[3] = new Ref(leftArrow);
        box[4] = new Ref(rightArrow);
        for (int i = 0; i < 8; i++) {
            box[5 + i] = new Ref(borders[i]);
        }
        box[13] = new Ref(hint);
        put(49, new int[] {16, 12}, box);
        for (int k = 0; k < ROOMS; k++) {
            Value wide = frame(header(0, 0, WIDTH, 30), rect(0, 0, WIDTH, 30, 0x304030 + 0x080000 * k));
            Value bar = rect(0, 26, WIDTH, 4, 0x808080);
            // the spot of the room's clue: its timer byte is the clue's item + 1
            Object[] spotFields = children();
            // Built from children() rather than frame(), so index 1 is the byte pair: clip flag 0,
            // then the clue's item + 1, which is 9 + k.
            spotFields[1] = new byte[] {0, (byte) (ITEM + k + 1)};
            Value spot = new Value(68, join(new Object[] {header(100, 0, 40, 30)}, spotFields));
            // Of 4, 34 + 2k and 63 + k only the picture entry is put, with one value, so the
            // strip's own values start at number 1.
            put(33 + 2 * k, new int[] {4, 34 + 2 * k, 63 + k}, NULL, frame(header(0, 0, WIDTH, 30), wide, bar, spot), new Ref(wide), new Ref(bar),
                    integer(10), integer(90), colour(0xA0A0A0), integer(1), new Ref(spot));
        }

        // 31: the persons' figures on the map (an image each; no palettes)
        Object[] figures = nulls(18);
        for (int i = 0; i < PERSONS; i++) {
            // Each figure sits at 3i, and the two slots after it stay NULL.
            figures[3 * i] = image(6, 6, PERSON_COLOURS[i]);
        }
        put(31, new int[0], figures);
    }

    static final int[] PERSON_COLOURS = {0xC02020, 0x20C020, 0x2020C0, 0xC0C020, 0xC020C0, 0x20C0C0};

    /**
     * 9: the map (kind 53): 0 its frame, 1 a node shown in 5, 2 the layer the code draws the rooms
     * in, 4 the colour of the chosen room's cells (three shorts), 5 the place of 1, 6 to 9 the route's end arrows, 10 and 11 the
     * pictures over a room's cells, 12 to 16 the room panel's rows, 17 the "you are here" mark, 18 a
     * bar, 19 the room's title, 20 the person's colour bar, 21 the place of the person's figure and
     * 22 its reference, 23 a mark, 24 the target's badge, 25 to 30 the persons' colours, 32 to 43
     * the colours of the areas 0 to 11, 44 and 45 timelines, 46 a track (type 88) that 45 would move, 47 and 48 the panel rows'
     * fonts (unchecked, checked).
     */
    static void map() {
        Value layer = frame(header(0, 0, 160, 200));
        Value place = frame(header(0, 0, 160, 200));
        Value shown = frame(header(0, 0, 1, 1));
        Value[] rows = new Value[5];
        Object[] panel = new Object[9];
        Value title = label(header(0, 0, 76, 16), "", FONT, 0, false);
        Value colourBar = rect(0, 16, 76, 2, 0x000000);
        Value figure = frame(header(0, 20, 8, 8));
        Value reference = frame(header(0, 20, 8, 8));
        panel[0] = title;
        panel[1] = colourBar;
        panel[2] = figure;
        panel[3] = reference;
        for (int i = 0; i < 5; i++) {
            rows[i] = label(header(0, 30 + 16 * i, 76, 16), "", FONT, 0, false);
            panel[4 + i] = rows[i];
        }
        Value here = frame(hidden(0, 0, 8, 8), rect(0, 0, 8, 8, 0xF0F0F0));
        Value bar = rect(0, 0, 76, 2, 0xF0F0F0);
        Value mark = frame(hidden(0, 0, 4, 4));
        Object[] map = nulls(49);
        map[0] = frame(header(0, 30, WIDTH, 200), layer, place, frame(header(162, 0, 76, 120), panel), here, bar, mark);
        map[1] = shown;
        map[2] = new Ref(layer);
        map[4] = new Value(89, v(3, 224, 192, 64));
        map[5] = new Ref(place);
        for (int i = 0; i < 4; i++) {
            map[6 + i] = rect(0, 0, 4, 4, 0x000000);
        }
        map[10] = image(8, 8, 0x202020);
        map[11] = image(8, 8, 0x808080);
        for (int i = 0; i < 5; i++) {
            map[12 + i] = new Ref(rows[i]);
        }
        map[17] = new Ref(here);
        map[18] = new Ref(bar);
        map[19] = new Ref(title);
        map[20] = new Ref(colourBar);
        map[21] = new Ref(figure);
        map[22] = new Ref(reference);
        map[23] = new Ref(mark);
        map[24] = rect(0, 0, 6, 6, 0xF0F000);
        for (int i = 0; i < PERSONS; i++) {
            map[25 + i] = colour(PERSON_COLOURS[i]);
        }
        for (int g = 0; g < 12; g++) {
            // Areas 0 to 7 step by 0x0C0C00 from 0x806040; areas 8 to 11 share one grey.
            map[32 + g] = rect(0, 0, 8, 8, g < 8 ? 0x806040 + 0x0C0C00 * g : 0xC0C0C0);
        }
        map[44] = timeline();
        map[45] = timeline();
        map[46] = new Value(88, NULL, i32(0), new byte[] {1}, new Untyped(new Value(UNTYPED, v(0))));
        map[47] = FONT;
        map[48] = FONT;
        put(9, new int[] {4, 168, 12, MESSAGES, 2}, map);
    }

    /**
     * 87: the case list (kind 154): the tree, the soft keys, the title, the list of the twelve
     * cases (row i a button of code 41 + i holding a bar, the case's name and a frame of its four
     * marks, shown as they are earned), the text of the box a locked case opens (its [NB] becomes
     * the marks the case's chapter needs) and the name a locked case's row shows instead.
     */
    static void caseList() {
        Value left = leftKey(0, "Select");
        // 54 leaves the case list, no case chosen, for the main menu (the code's own right key
        // of the list, ActionRules.openPage)
        Value right = rightKey(54, "Back");
        Value[] rows = new Value[CASES];
        for (int c = 0; c < CASES; c++) {
            Object[] marks = new Object[4];
            for (int k = 0; k < 4; k++) {
                // A rect is built by hand so that it can take a hidden header: the marks start
                // hidden.
                marks[k] = new Value(76, hidden(10 * k, 6, 8, 8), new byte[] {(byte) 0xF0, (byte) 0xC0, 0});
            }
            rows[c] = button(41 + c, header(0, 20 * c, 200, 20), rect(0, 1, 200, 18, BAR), label(header(4, 2, 140, 16), "Case " + c, FONT, 0, false),
                    frame(header(156, 0, 40, 20), marks));
        }
        // the rows are in the list's frame already (the case list lays none out); the list refers
        // to them
        Value content = frame(header(0, 0, 200, 20 * CASES), (Object[]) rows);
        Object[] refs = new Object[CASES];
        for (int c = 0; c < CASES; c++) {
            refs[c] = new Ref(rows[c]);
        }
        Object[] fields = children(content);
        fields[1] = new byte[] {1, 0};
        // Row 0 is selected, flags 0.
        Value list = new Value(96, join(new Object[] {header(0, 0, 200, 20 * CASES)}, fields, new Object[] {NULL, NULL, new Ref(content), new byte[] {1, 0},
                i32(CASES), i32(CASES)}, refs, new Object[] {i32(0), new byte[1]}));
        put(87, PAGE, screen(rect(0, 0, WIDTH, HEIGHT, BACKGROUND), frame(header(20, 40, 200, 20 * CASES), list), left, right), new Ref(left),
                new Ref(right), string("Cases"), new Ref(list), string("[NB] marks open this case"), string("Locked "));
    }

    /**
     * The three-field entry (kind 100, page 94, code 2) and its board (kind 146): 94 the page (the
     * tree, its soft keys); 10 the board's parts (0 the colour of the chosen cells, 1 a frame, 3
     * and 4 the pictures over the cells, 5 a frame, 6 the board's pivot); 17 the four arrows of a
     * room's panel; 50 the weapons' figures (a picture each, no palettes); 90 the room panels'
     * parts (3 the arrows' holder, 4 to 7 the parts each mode shows, 8 the person chosen and 9 the
     * weapon chosen (lists of names, row 0 none), 10 the panel's caption, 24, 25 frames)
     * and, as the notes page (kind 18), its tree, soft keys and texts 15 to 19.
     */
    static void entryPages() {
        Value left = leftKey(0, "");
        Value right = rightKey(0, "");
        put(94, CASE_PAGE, screen(rect(0, 0, WIDTH, HEIGHT, BACKGROUND), left, right), new Ref(left), new Ref(right));
        put(10, new int[] {9}, colour(0x80C0F0), frame(header(0, 0, 1, 1)), NULL, image(20, 20, 0x404040), image(20, 20, 0x808080),
                frame(header(0, 0, 1, 1)), frame(header(0, 0, 20, 20)));
        Object[] arrows = new Object[4];
        for (int i = 0; i < 4; i++) {
            arrows[i] = rect(0, 0, 6, 6, 0xF0F0F0);
        }
        put(17, new int[0], arrows);
        Object[] weapons = nulls(36);
        for (int w = 0; w < 9; w++) {
            weapons[4 * w] = image(10, 10, 0x808000 + 0x101010 * w);
        }
        put(50, new int[] {51, 52, 53, 54, 55, 56, 57, 58, 59}, weapons);
        Value notesLeft = leftKey(0, "");
        Value notesRight = rightKey(0, "");
        Object[] notes = nulls(26);
        notes[0] = screen(rect(0, 0, WIDTH, HEIGHT, BACKGROUND), notesLeft, notesRight);
        notes[1] = new Ref(notesLeft);
        notes[2] = new Ref(notesRight);
        notes[3] = frame(header(0, 0, 60, 20));
        for (int i = 4; i <= 9; i++) {
            notes[i] = frame(hidden(0, 0, 20, 20), rect(0, 0, 20, 20, 0x606060));
        }
        // 8: who (none, then the six persons), 9: with what (none, then the nine weapons), each
        // a list one row high
        Value[] who = new Value[7];
        Value[] what = new Value[10];
        for (int i = 0; i < who.length; i++) {
            // Row i names item 21 + i of 164, so person 0 is item 22, as in the persons' page and
            // the clue sheet.
            who[i] = button(0, 0, 0, 70, 16, i == 0 ? "-" : new Ref(TEXTS, 21 + i));
        }
        for (int i = 0; i < what.length; i++) {
            // Row i names item 185 + i of 166, so weapon 0 is item 186.
            what[i] = button(0, 0, 0, 70, 16, i == 0 ? "-" : new Ref(MESSAGES, 185 + i));
        }
        notes[10] = label(header(0, 0, 60, 16), "", FONT, 0, false);
        notes[8] = list(header(0, 0, 70, 16), true, new Object[] {frame(header(0, 0, 70, 16))}, who);
        notes[9] = list(header(0, 16, 70, 16), true, new Object[] {frame(header(0, 0, 70, 16))}, what);
        notes[15] = new Ref(TEXTS, 177);
        notes[16] = new Ref(TEXTS, 180);
        notes[17] = new Ref(TEXTS, 175);
        notes[18] = new Ref(TEXTS, 175);
        notes[19] = string("");
        // 20 to 23: what row 0 (nothing chosen) of the two lists shows: 20 and 22 while the other
        // field is being chosen, 21 and 23 while it is
        notes[20] = string("-");
        notes[21] = string("?");
        notes[22] = string("-");
        notes[23] = string("?");
        notes[24] = frame(header(0, 0, 1, 1));
        notes[25] = label(header(0, 0, 60, 16), "", FONT, 0, false);
        put(90, new int[] {17, 168, TEXTS, MESSAGES, 88}, notes);
    }

    /**
     * The solution (kind 171, page 98, phase 5): 0 the tree, 1 and 2 the soft keys (the left one,
     * code 4, goes on to the result; it is pressed by itself when the showing ends), 4 to 6 the
     * pictures of who, with what and where, 7 to 9 their names, 10 the timeline, 11 to 14 the
     * places the verdict marks go, 15, 17 and 18 the marks, 19 to 21 three bars coloured by the
     * verdict, 22 the sheet of the verdict lines' pieces, 23 and 24 their fonts, 25 to 28 the four
     * verdict lines (three pieces and a label each). Besides its own parts it depends on the
     * picture entries of the solution (one of 25 to 30, 51 to 59 and 34 to 48 each), whose
     * values it does not refer to: each group's entries have as many values as each other.
     * Also 51 to 59 (the weapons) and 34 to 48 (the rooms), a picture each.
     */
    static void solution() {
        for (int w = 0; w < 9; w++) {
            put(51 + w, new int[0], picture(header(0, 0, 40, 40), image(40, 40, 0x808000 + 0x101010 * w)));
        }
        // all eight of 34 to 48, as the intro draws one of them at random
        for (int r = 0; r < 8; r++) {
            // The even entries 34 to 48; the room strips sit at the odd ones, 33 to 43.
            put(34 + 2 * r, new int[0], picture(header(0, 0, 40, 40), image(40, 40, 0x806040 + 0x0C0C00 * r)));
        }
        Value left = leftKey(4, "Go on");
        Value right = rightKey(0, "");
        Value[] pictures = new Value[3];
        Value[] names = new Value[3];
        Value[] places = new Value[4];
        Value[] lines = new Value[4];
        List<Object> tree = new ArrayList<>();
        tree.add(rect(0, 0, WIDTH, HEIGHT, BACKGROUND));
        for (int i = 0; i < 3; i++) {
            pictures[i] = picture(header(10 + 76 * i, 30, 40, 40), image(40, 40, 0x606060));
            names[i] = label(header(4 + 76 * i, 74, 76, 16), "", FONT, 0, false);
            tree.add(pictures[i]);
            tree.add(names[i]);
        }
        for (int i = 0; i < 4; i++) {
            places[i] = frame(header(10 + 56 * i, 100, 40, 40));
            lines[i] = frame(header(10, 150 + 24 * i, 220, 20), sprite(header(0, 0, 8, 20), NULL, 0), sprite(header(8, 0, 8, 20), NULL, 0),
                    sprite(header(16, 0, 8, 20), NULL, 0), label(header(24, 2, 190, 16), "", FONT, 0, false));
            tree.add(places[i]);
            tree.add(lines[i]);
        }
        Value[] bars = new Value[3];
        for (int i = 0; i < 3; i++) {
            bars[i] = rect(10 + 76 * i, 92, 60, 4, 0x808080);
            tree.add(bars[i]);
        }
        tree.add(left);
        tree.add(right);
        Object[] page = nulls(29);
        page[0] = screen(tree.toArray());
        page[1] = new Ref(left);
        page[2] = new Ref(right);
        for (int i = 0; i < 3; i++) {
            page[4 + i] = new Ref(pictures[i]);
            page[7 + i] = new Ref(names[i]);
            page[19 + i] = new Ref(bars[i]);
        }
        page[10] = timeline();
        for (int i = 0; i < 4; i++) {
            page[11 + i] = new Ref(places[i]);
            page[25 + i] = new Ref(lines[i]);
        }
        page[15] = image(16, 16, 0x00C000);
        page[17] = image(16, 16, 0xC00000);
        page[18] = image(16, 16, 0xC00000);
        page[22] = sheet(8, 20, 0x404040, 3);
        page[23] = FONT;
        page[24] = FONT;
        put(98, new int[] {168, TEXTS, MESSAGES, 88, NAMES, 62, 27, 51, 34}, page);
    }

    /**
     * 91: the persons' page (kind 31, tab 1, code 19): 0 the tree, 1 and 2 the soft keys, 3 the
     * list of the six persons and, last, all of them (its timer byte 7: the notes of the case), 4
     * the list the chosen one's statements are written in (its frame, scroll bar and track), 5
     * the size of a statement's text, 6 a timeline, 7 to 13 the colours of persons 0 to 5 and of
     * none or all, 14 to 19 the places of the persons' figures, 20 the soft keys' frame (brought
     * to the front), 21 the panel the portraits (25 to 30) are shown in, 22 how many parts take
     * the colour and 23 that part, 28 and 29 the pieces beside a statement's lines (a sheet of
     * two frames, one line high; 29 every other statement), 30 and 31 the ticker's texts (a
     * person's name, all), 32 and 33 the statements' fonts, 35 and 36 what shows when there are
     * none.
     */
    static void personsPage() {
        Value left = leftKey(0, "");
        Value right = rightKey(0, "");
        Value keys = front(left, right);
        Value[] rows = new Value[PERSONS + 1];
        Object[] refs = new Object[rows.length];
        for (int i = 0; i < PERSONS; i++) {
            rows[i] = button(0, 0, 20 * i, 100, 20, new Ref(TEXTS, 22 + i));
        }
        Object[] all = children(label(header(0, 0, 100, 20), "All", FONT, 1, false));
        // The clip flag is off and the second byte is 7.
        all[1] = new byte[] {0, 7};
        // A button built by hand: header, its children, a NULL target, enabled, and code 0.
        rows[PERSONS] = new Value(97, join(new Object[] {header(0, 20 * PERSONS, 100, 20)}, all, new Object[] {NULL, new byte[] {1, 0}, v(0)}));
        for (int i = 0; i < rows.length; i++) {
            refs[i] = new Ref(rows[i]);
        }
        Value frame = frame(header(0, 0, 100, 20 * rows.length), (Object[]) rows);
        Object[] fields = children(frame);
        fields[1] = new byte[] {1, 0};
        Value list = new Value(96, join(new Object[] {header(70, 64, 100, 20)}, fields, new Object[] {NULL, NULL, new Ref(frame), new byte[] {1, 0},
                i32(rows.length), i32(rows.length)}, refs, new Object[] {i32(0), new byte[] {1}}));
        Value statements = textList(0, 96, WIDTH, 140, new Value[0]);
        Value shade = rect(66, 60, 108, 28, 0x606060);
        Value panel = frame(header(10, 4, 56, 56));
        Value[] places = new Value[PERSONS];
        for (int i = 0; i < PERSONS; i++) {
            places[i] = frame(header(70 + 26 * i, 36, 6, 6));
        }
        Object[] page = nulls(37);
        page[0] = screen(join(new Object[] {rect(0, 0, WIDTH, HEIGHT, BACKGROUND), shade, panel, list, statements}, places, new Object[] {keys}));
        page[1] = new Ref(left);
        page[2] = new Ref(right);
        page[3] = new Ref(list);
        page[4] = new Ref(statements);
        page[5] = frame(header(0, 0, 190, 15));
        page[6] = timeline();
        for (int i = 0; i < PERSONS; i++) {
            page[7 + i] = colour(PERSON_COLOURS[i]);
            page[14 + i] = new Ref(places[i]);
        }
        page[13] = colour(0x606060);
        page[20] = new Ref(keys);
        page[21] = new Ref(panel);
        page[22] = integer(1);
        page[23] = new Ref(shade);
        page[28] = sheet(8, 15, 0x808080, 2);
        page[29] = sheet(8, 15, 0xA0A0A0, 2);
        page[30] = new Ref(TEXTS, 177);
        page[31] = string("All");
        page[32] = FONT;
        page[33] = FONT;
        page[35] = string("No statements");
        page[36] = string("No notes");
        put(91, new int[] {4, 168, TEXTS, MESSAGES, 88, 17, 16, 2}, page);
    }

    /**
     * 97: the clue sheet (kind 69, tab 2, code 20): 0 the tree, 1 and 2 the soft keys, 3 the list
     * (its frame holds the three groups' captions and boxes, then the rows: the six persons (codes
     * 56 to 61), the nine weapons (62 to 70) and the eight rooms (71 to 78), each a button of a
     * name and a tick (a sprite: frame 2 ticked, 3 not)), 4 the row marker (its arrows up and
     * down), 9 to 14 the ticker's
     * texts for a person, a weapon and a room row, not ticked and ticked (the tokens a name takes
     * the place of).
     */
    static void clueSheet() {
        Value left = leftKey(0, "");
        Value right = rightKey(0, "");
        Value tick = sheet(10, 10, 0xF0F0F0, 4);
        List<Object> content = new ArrayList<>();
        String[] groups = {"Who", "With what", "Where"};
        for (int g = 0; g < 3; g++) {
            content.add(label(header(4, 0, 200, 16), groups[g], FONT, 0, false));
            content.add(rect(0, 0, 220, 8, BAR));
        }
        Object[] names = new Object[23];
        for (int i = 0; i < 6; i++) {
            // Persons are 164 items 22 on, weapons 166 items 186 on and rooms 166 items 29 on.
            names[i] = new Ref(TEXTS, 22 + i);
        }
        for (int i = 0; i < 9; i++) {
            names[6 + i] = new Ref(MESSAGES, 186 + i);
        }
        for (int i = 0; i < 8; i++) {
            names[15 + i] = new Ref(MESSAGES, 29 + i);
        }
        Value[] rows = new Value[23];
        Object[] refs = new Object[23];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = button(56 + i, header(4, 0, 212, 26), label(header(4, 5, 160, 16), names[i], FONT, 0, false), rect(0, 24, 212, 1, BAR),
                    sprite(header(190, 8, 10, 10), i == 0 ? tick : new Ref(tick), 3));
            content.add(rows[i]);
            refs[i] = new Ref(rows[i]);
        }
        Value frame = frame(header(0, 0, 220, 700), content.toArray());
        Object[] fields = children(frame);
        fields[1] = new byte[] {1, 0};
        Value list = new Value(96, join(new Object[] {header(10, 30, 220, 260)}, fields, new Object[] {NULL, NULL, new Ref(frame), new byte[] {1, 0},
                i32(rows.length), i32(rows.length)}, refs, new Object[] {i32(0), new byte[] {1}}));
        Value marker = frame(header(0, 0, 8, 26), rect(0, 0, 8, 4, 0xF0C000), rect(0, 22, 8, 4, 0xF0C000));
        Object[] sheet = nulls(15);
        sheet[0] = screen(rect(0, 0, WIDTH, HEIGHT, BACKGROUND), list, marker, left, right);
        sheet[1] = new Ref(left);
        sheet[2] = new Ref(right);
        sheet[3] = new Ref(list);
        sheet[4] = new Ref(marker);
        sheet[9] = new Ref(TEXTS, 177);
        sheet[10] = new Ref(TEXTS, 177);
        sheet[11] = new Ref(TEXTS, 180);
        sheet[12] = new Ref(TEXTS, 180);
        sheet[13] = new Ref(TEXTS, 175);
        sheet[14] = new Ref(TEXTS, 175);
        put(97, new int[] {17, 168, TEXTS, MESSAGES, 88, 14, 2}, sheet);
    }

    // ---- bytes ----

    static byte[] i32(int value) {
        // Big-endian, unlike le, which the WAV needs.
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    // varints: 7 bits a byte, low bits first, in bits 7..1; bit 0 says another byte follows
    static byte[] v(int... numbers) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int value : numbers) {
            // Loops until the remainder fits one signed 7-bit group, -64 to 63. For example, 100
            // gives 0xC9 then 0x00, 384 gives 0x01 then 0x06, and -6 gives the single byte 0xF4.
            while (value >= 64 || value < -64) {
                out.write((value & 0x7F) << 1 | 1);
                // The arithmetic shift keeps the sign, so a negative value ends between -1 and -64
                // and the last group carries the sign.
                value >>= 7;
            }
            out.write((value & 0x7F) << 1);
        }
        return out.toByteArray();
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
