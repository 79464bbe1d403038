import java.util.Vector;
import javax.microedition.media.Player;

public final class LineLayout {
    public static Thread[] threads;
    public static boolean enabled = true;
    public static int[] altScript;
    public static Engine engine;
    public static clue currentClue;
    public static boolean[] flags;
    public static clue pendingClue;
    public static int[] counters;
    public static short[] presetIds;
    public static int[] mainScript;
    public static int[] threadParams;
    public static GameState firstNode;
    public static GameState secondNode;
    public static int[] threadCounters;
    public static GameState cache;
    public static short[] lookupTable;
    public static short cursor;
    public static int tick;
    public static boolean active;

    static {
        new Object();
        counters = new int[8];
        active = true;
        tick = 0;
        threads = new Thread[3];
        flags = new boolean[3];
        threadParams = new int[3];
        threadCounters = new int[3];
        int[] script = {
            -128, -127, -126, 172, -124, -127, -126, 172, -125, 10,
            0, -124, -127, -126, 173, -125, 10, 0, -124, -127,
            -126, 174, -125, 10, 0, -125, 10, 2, -124, -127,
            -126, 175, -125, 10, 0, -125, 10, 2, -124, -127,
            -126, 176, -125, 10, 0, -125, 10, 2, -124, -127,
            -126, 177, -125, 10, 0, -125, 10, 2, -124, -127,
            -126, 178, -125, 10, 0, -125, 10, 1, -125, 10,
            2, -124, -127, -126, 179, -125, 0, 3, -125, 10,
            0, -125, 10, 1, -125, 10, 2, -124, -127, -126,
            180, -125, 0, 3, -125, 13, 0, -125, 13, 1,
            -125, 13, 2, -125, 10, 0, -125, 10, 1, -125,
            10, 2, -124, -123
        };
        mainScript = script;
        short[] ids = { 7, 28, 31, 38, 1 };
        presetIds = ids;
        cursor = 0;
        int[] script2 = {
            -128, -127, -126, 152, -125, 0, 1, -124, -127, -126,
            153, -125, 0, 0, -124, -127, -126, 154, -125, 0,
            2, -124, -127, -126, 155, -125, 0, 1, -124, -127,
            -126, 156, -125, 0, 0, -124, -127, -126, 157, -125,
            0, 3, -124, -127, -126, 158, -125, 0, 3, -125,
            13, 0, -125, 13, 1, -125, 13, 2, -124, -123
        };
        altScript = script2;
        short[] table = {
            99, 47, 215, -1, 47, 29, -1, 42, -1, 140,
            99, -1, -1, -1, -1, 42, -1, -1, 90, 115,
            -1, 130, -1, -1, 128, 193, -1, -1, 14, 25,
            -1, 90, 119, 99, -1, 225, -1, 144, 119, -1,
            119, 127, -1, -1, 136, -1, 119, 193, -1, 44,
            -1, 119, 47, 201, -1, -1, -1, -1, 41, -1,
            -1, 58, 119, 201, 47, -1, -1, 136, -1, 90,
            -1, -1, -1, 115, -1, 14, 42, -1, -1, 42,
            47, -1, 42, -1, -1, 29, 47, -1, -1, -1,
            105, 99, 5, -1, 193, -1, -1, 42, 136, 193,
            105, -1, -1, 127, 44, 127, -1, -1, -1, 225,
            -1, -1, 231, -1, -1, 58, -1, 127, 119, 41,
            47, 119, -1, -1, -1, -1, -1, 29, -1, -1,
            193, -1, 105, -1, -1, -1, -1, 99, 47, -1,
            29, -1, -1, 47, 127, -1, 63, -1, 29, -1,
            61, -1, -1, -1, 119, -1, 29, -1, -1, 187,
            29, -1, -1, 25, -1, 193, 115, 47, 144, -1,
            -1, 127, 115, 197, -1, 99, -1, 47, -1, -1,
            -1, -1, 55, 47, -1, -1, -1, 136, -1, 128,
            119, -1, 25, -1, -1, -1, 25, -1, -1, -1,
            -1, 47, 141, 99, -1, -1, 47, 55, 127, -1,
            42, 59, -1, -1, 1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, 55, -1, -1,
            192, -1, -1, 173
        };
        lookupTable = table;
    }

    /**
     * Standard reflected CRC-32 (polynomial 0xEDB88320, initial and final value 0xFFFFFFFF) over
     * buffer[offset .. offset+length). The 256-entry table is rebuilt on every call, so cost is
     * fixed per call even for short input. length 0 returns 0.
     */
    public static long crc32(byte[] buffer, int offset, int length) {
        // build the standard CRC-32 lookup table
        long[] Map = new long[256];
        for (int i = 0; i < 256; i++) {
            long c = i;
            for (int k = 0; k < 8; k++) {
                if ((c & 1L) != 0L)
                    c = 0xedb88320L ^ (c >> 1);
                else
                    c = c >> 1;
            }
            Map[i] = c;
        }
        long crc32 = 0xffffffffL;
        for (int i3 = offset; i3 < length + offset; i3++) {
            // Masking with 0xFF after the XOR is what strips the sign extension of a negative
            // byte; the table index therefore always stays within 0..255.
            crc32 = Map[(int) (crc32 ^ buffer[i3]) & 0xFF] ^ (crc32 >> 8);
        }
        return crc32 ^ 0xffffffffL;
    }

    public static void drawSprite(short x, short y, short width, short height, GameState game) {
        ActionRules.setBounds((short) (x + game.timer), (short) (y + game.rank), width, height, game);
    }

    public static void dispose(GameState n) {
        if ((Player) n.refs[2] == null)
            return;
        // The lock is taken before detaching and closing and is released only after refs[2] is
        // cleared, so no other thread sees a closed Player still attached.
        ActionRules.lockThread();
        FrameBuilder.detachChild(n, (GameState) FrameBuilder.getSharedNode().refs[0]);
        try {
            ((Player) n.refs[2]).close();
        }
        catch (Exception e) {}
        n.refs[2] = null;
        ClueRules.releaseSession();
    }

    public static int computeSlot(GameState n) {
        int indent = findIndent((GameState) n.refs[1]);
        GameState first = (GameState) n.refs[0];
        return FrameBuilder.getCounter(ClueRules.pickNeighbor(FrameBuilder.getCounter((GameState) n.refs[1]),
                        indent, first));
    }

    public static short getStep(GameState n) {
        if (n.kind != 53)
            return 20;
        return 8;
    }

    public static boolean isFinished(GameState param) {
        GameState n = (GameState) param.refs[0];
        // A null child or a missing Player counts as not finished, without taking the lock.
        if (n != null && (Player) n.refs[2] != null) {
            ActionRules.lockThread();
            boolean res;
            if (n != null && getPlayerState(n) == 400)
                res = true;
            else
                res = false;
            ClueRules.releaseSession();
            return res;
        }
        return false;
    }

    public static short getPriority(GameState n) {
        if (n.kind != 53)
            return 1;
        return 1;
    }

    public static void setMuted(boolean mute, GameState n) {
        // Acts only when flags[1] is set and the requested state differs from flags[2], so
        // repeating the same state does nothing and does not traverse again.
        if (n.flags[1] != 0 && (mute ? 1 : 0) != n.flags[2]) {
            setFlag(mute, n);
            ActionRules.traverse(n, -125, mute ? 1 : 0, n);
        }
    }

    // top position accumulated through the parent chain
    public static short getAbsoluteTop(GameState n) {
        GameState parent = (GameState) n.refs[1];
        // Each level adds its own top and removes the parent's rank, so a parent's rank acts as a
        // scroll offset for its children; the root contributes only its top.
        if (parent != null)
            return (short) (n.top + getAbsoluteTop(parent) - parent.rank);
        return n.top;
    }

    public static boolean isActive(GameState n) {
        if (n.kind != 75) {
            if ((byte) n.mode != 6 && (byte) n.mode != 0)
                return true;
            return false;
        }
        if ((GameState) n.refs[1] != null)
            return true;
        return false;
    }

    public static boolean isRegistered(GameState n2) {
        if (((Vector) ((GameState) ActionRules.getRoot().refs[6]).refs[0])
                .indexOf(n2) >= 0)
            return true;
        return false;
    }

    public static void writeByte(byte b, GameState item) {
        int i = item.stats[1];
        // Marks the item as changed (mode 1) only when the byte actually differs; the write
        // position in stats[1] advances either way, so equal bytes are skipped but still consumed.
        if (((byte[]) item.refs[0])[i] != b) {
            ((byte[]) item.refs[0])[i] = b;
            item.mode = 1;
        }
        item.stats[1] = i + 1;
    }

    public static void updateOffsetState(GameState n, GameState n2, GameState n3) {
        int offset = ClueRules.getOffset(n);
        // Offset 0 and 1 set stats[5] to 1 and 2; any other offset leaves stats[5] unchanged.
        if (offset == 0) {
            n.stats[5] = 1;
            return;
        }
        if (offset == 1) {
            n.stats[5] = 2;
            if (ClueRules.canApply(n, n2, n3))
                ActionRules.apply(n, n2, n3);
        }
    }

    public static boolean matchesCode(int code, GameState n) {
        int found = 0;
        if (FrameBuilder.isReady(n)) {
            if (!ActionRules.containsCode(code, (GameState) n.refs[10])
                    && !ActionRules.containsCode(code, (GameState) n.refs[11]))
                found = 0;
            else
                found = 1;
        }
        if (found == 0)
            return false;
        return true;
    }

    public static void linkBoth(GameState n, GameState source) {
        FrameBuilder.attachNode(n, (GameState) source.refs[0]);
        ClueRules.linkNode(n, (GameState) source.refs[1]);
    }

    public static void setValue(short p1, GameState p2) {
        // For kind 135 the value is accepted into mode only if it is found by indexOfShort;
        // otherwise mode falls back to 31.
        if (p2.kind != 135)
            p2.selection = p1;
        else if (ActionRules.indexOfShort(p1, p2) != -1)
            p2.mode = p1;
        else
            p2.mode = 31;
    }

    public static int getCount(GameState n) {
        switch (n.kind) {
            case 88:
                return n.stats[0];
            case 213:
                return n.stats[0];
        }
        return n.stats[0];
    }

    private static GameState getRootNode(GameState n) {
        if (n.kind == 75)
            return (GameState) n.refs[6];
        // Recursion walks up through refs[10].refs[16] until a node of kind 75 is reached; a chain
        // without one ends in a null dereference.
        return getRootNode((GameState) ((GameState) n.refs[10]).refs[16]);
    }

    private static byte readTag(GameState n) {
        switch (n.kind) {
            case 231:
                return (byte) 0;
            case 112:
                return ((byte[]) n.refs[0])[3];
        }
        // Follows refs[4] until a kind 231 (tag 0) or 112 (byte 3 of refs[0]) node is found.
        return readTag((GameState) n.refs[4]);
    }

    public static GameState getCachedEntry() {
        // Lazily creates the entry once; later calls return the same object. cache must already be
        // set before this is called.
        if ((GameState) cache.refs[5] == null) {
            cache.refs[5] = new GameState(178);
        }
        return (GameState) cache.refs[5];
    }

    public static void applyRect(short[] rect, GameState n) {
        FrameBuilder.setRect(rect[0], rect[1], rect[2], rect[3], n);
    }

    public static int getSelectedValue(GameState n) {
        GameState counter = (GameState) n.refs[9];
        int counter11 = ClueRules.findFirstActive(counter);
        if (counter11 == -1)
            return -1;
        else {
            GameState game = ((GameState[]) counter.refs[0])[counter11];
            return ClueRules.kindValue(game);
        }
    }

    public static boolean cleanWithCode(Block b, int code) {
        Block b2 = new Block(loadBlock((short) 177));
        int idx = indexOfSub(b2, b);
        if (idx != -1) {
            int n;
            // Code 7 maps to block 28, every other code to 22 plus the code; the text is replaced
            // only where block 177 occurs in b.
            if (code == 7)
                n = 28;
            else
                n = 22 + code;
            FrameBuilder.spliceText(idx, loadBlock(n),
                    ActionRules.stringLength(b2.data), b);
        }
        // The return value reports whether the search block was found, not whether any text
        // changed.
        if (idx != -1)
            return true;
        return false;
    }

    public static int findMatchingSlot(int id, GameState parent)
    {
        int i = 0;
        // Only the first four children are checked; if none matches, 0 is returned, which cannot
        // be told apart from a match at slot 0.
        while (i < 4) {
            if (id == ClueRules.mapCode(ActionRules.getBaseFlag(
                    ClueRules.getChild(i, (GameState) parent.refs[15]))))
                return i;
            i++;
        }
        return 0;
    }

    public static boolean hasCounter(int value, GameState n) {
        if (FrameBuilder.getCounter((GameState) ClueRules.getHead((GameState) n.refs[10]).refs[1]) == value)
            return true;
        return false;
    }

    // grows the buffer in steps of 16 and copies the zero-terminated content
    public static void fillZeroes(int size, Block b) {
        // Only grows, never shrinks; a size that already fits leaves the buffer untouched. The new
        // length rounds size+1 up to the next multiple of 16 above it, e.g. size 20 gives
        // ((21>>4)+1)<<4 = 32.
        if (size + 1 > b.data.length) {
            short[] old = b.data;
            b.data = new short[((size + 1 >> 4) + 1) << 4];
            short[] arr = b.data;
            int r = 0;
            // Copies up to and including the first zero and stops there; the old buffer must hold
            // a zero terminator within its length, or this loop runs past its end.
            while (true) {
                short s = old[r];
                arr[r] = s;
                if (s == 0)
                    return;
                r++;
            }
        }
    }

    public static void fillRelated(int i, int val, int[] target) {
        int end = 0;
        // Maps group i to a fixed range of target: 0 to [0,2), 1 to [2,5), 2 to [5,8), 3 to
        // [8,11), 4 to [11,12). Any other i leaves end at 0, so nothing is written. target needs
        // at least 12 entries for group 4.
        switch (i) {
            case 0:
                i = 0;
                end = 2;
                break;
            case 1:
                i = 2;
                end = 5;
                break;
            case 2:
                i = 5;
                end = 8;
                break;
            case 3:
                i = 8;
                end = 11;
                break;
            case 4:
                i = 11;
                end = 12;
                break;
            default:
                i = 0;
                break;
        }
        for (; i < end; i++) {
            target[i] = val;
        }
    }

    public static int getCell(int x, int y, GameState grid) {
        // Cells are stored with a stride of stats[2] per cell, row width stats[3]; e.g. stride 2,
        // width 10, x 3, y 1 reads index 26. Stored values are shifted by one so that 0 can mean
        // empty.
        int cell = ((int[]) grid.refs[4])[grid.stats[2] * (y * grid.stats[3] + x)];
        if (cell == 0)
            return -1;
        return cell - 1;
    }

    public static short getBaseCode() {
        // Fixed code; callers depend on this exact value.
        return 223;
    }

    public static Block loadBlock(int index) {
        // The entry made here is only needed to reach the item and is collapsed again before
        // returning; the returned Block is read first.
        GameState s = ClueRules.makeEntry(-2137259868);
        Block b = (Block) FrameBuilder.nextItem(index, (GameState) s.refs[0]);
        FrameBuilder.collapseTree(s);
        return b;
    }

    public static void refreshChild(GameState n) {
        // The child is suspended while it is collapsed, so the change takes effect as a single
        // step.
        FrameBuilder.setSuspended(true, (GameState) n.refs[16]);
        setExpanded(false, (GameState) n.refs[16]);
        FrameBuilder.setSuspended(false, (GameState) n.refs[16]);
    }

    public static boolean playerHasVisualContext(GameState n) {
        if (n.kind == 35)
            return n.mode != 0;
        if (n.refs[0] != null)
            return true;
        return false;
    }
}
