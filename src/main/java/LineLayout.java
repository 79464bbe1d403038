/*
 * Static helpers over a tree of GameState nodes whose behaviour is chosen by their kind number.
 * initFrame allocates a node's slots and child nodes, checkValid reports when those children are
 * ready, layout positions a screen's children, and renderNode draws a node through the Graphics
 * held in a target node, reading the line table that breakLines builds. writeOperands serializes
 * nodes into a byte buffer, which flushBuffer closes with a crc32 checksum. The Player objects
 * read or closed in slots[2] are accessed between ActionRules.lockThread and
 * ClueRules.releaseLock, and the static fields, globals among them, are shared by every caller.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class LineLayout {
    /**
     * All four of threads, choosing, tickets and lockHolds get length 3 in the static initializer,
     * so any index used on them must stay below 3.
     */
    public static Thread[] threads;
    public static boolean enabled = true;
    public static int[] firstTutorialScript;
    /**
     * setActive reads the display width and height from this canvas when a node is switched off,
     * so it must be assigned before that happens; nothing in this class assigns it.
     */
    public static GameCanvas canvas;
    public static clue midlet;
    public static boolean[] choosing;
    public static clue pendingClue;
    public static int[] trackKeys;
    public static short[] localeCodes;
    public static int[] secondTutorialScript;
    public static int[] tickets;
    /**
     * layout passes this node to ClueRules.getRect for the rectangle it applies to four nodes of
     * kinds 61 and 150; nothing in this class assigns it.
     */
    public static GameState context;
    public static GameState root;
    public static int[] lockHolds;
    /**
     * Shared node read through several slots: slot 0 by attachTo, slot 3 by the kind 89 layout,
     * slot 5 by getCachedEntry, and slot 7, a Vector, by buildGroup and isListed. Nothing in this
     * class assigns it, so it must be set before any of those run.
     */
    public static GameState globals;
    public static short[] parentKinds;
    public static short locale;
    public static int count;
    /**
     * When true, buildGroup asks the runtime for a garbage collection each time it finds a group
     * that is neither valid nor busy, before deferring or advancing it.
     */
    public static boolean gcEnabled;

    static {
        new Object();
        trackKeys = new int[8];
        gcEnabled = true;
        count = 0;
        threads = new Thread[3];
        choosing = new boolean[3];
        tickets = new int[3];
        lockHolds = new int[3];
        // The first int array built here is stored in secondTutorialScript and the second one,
        // script2, in firstTutorialScript; both are kept exactly as listed.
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
        secondTutorialScript = script;
        short[] ids = { 7, 28, 31, 38, 1 };
        localeCodes = ids;
        locale = 0;
        int[] script2 = {
            -128, -127, -126, 152, -125, 0, 1, -124, -127, -126,
            153, -125, 0, 0, -124, -127, -126, 154, -125, 0,
            2, -124, -127, -126, 155, -125, 0, 1, -124, -127,
            -126, 156, -125, 0, 0, -124, -127, -126, 157, -125,
            0, 3, -124, -127, -126, 158, -125, 0, 3, -125,
            13, 0, -125, 13, 1, -125, 13, 2, -124, -123
        };
        firstTutorialScript = script2;
        // Stored as given in parentKinds; -1 appears among the entries next to ordinary values.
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
        parentKinds = table;
    }

    /**
     * Builds the 256-entry table on every call, then runs the table-driven CRC-32 over
     * buffer[offset] to buffer[offset + length - 1]. The result sits in the low 32 bits of the
     * long. With length 0 the loop does not run, and the result is 0xffffffff XOR 0xffffffff,
     * which is 0.
     */
    public static long crc32(byte[] buffer, int offset, int length) {
        // build the standard CRC-32 lookup table
        long[] table = new long[256];
        for (int i = 0; i < 256; i++) {
            long c = i;
            for (int k = 0; k < 8; k++) {
                if ((c & 1L) != 0L)
                    c = 0xedb88320L ^ (c >> 1);
                else
                    c = c >> 1;
            }
            table[i] = c;
        }
        long crc32 = 0xffffffffL;
        for (int pos = offset; pos < length + offset; pos++) {
            // buffer[pos] is sign-extended, but the & 0xFF after the cast keeps only the low eight
            // bits, so a byte such as -1 still selects entry 255. crc32 never goes above 32 bits
            // because both the starting value and the table entries fit in 32 bits.
            crc32 = table[(int) (crc32 ^ buffer[pos]) & 0xFF] ^ (crc32 >> 8);
        }
        return crc32 ^ 0xffffffffL;
    }

    /**
     * Converts a box from node coordinates to screen coordinates by adding the target's
     * translation, timer for x and rank for y, and hands the result to ActionRules.setBounds.
     * renderNode calls it to narrow the clip around a container's children and again to restore
     * the old clip.
     */
    public static void drawSprite(short x, short y, short width, short height, GameState game) {
        ActionRules.setBounds((short) (x + game.timer), (short) (y + game.rank), width, height, game);
    }

    public static void dispose(GameState n) {
        // Does nothing when no Player is held in slots[2], so dispose can be called on an item
        // that was already released.
        if (n.slots[2] == null)
            return;
        // The lock is taken before detaching and closing and is released only after slots[2] is
        // cleared, so no other thread sees a closed Player still attached.
        ActionRules.lockThread();
        // Before closing, the node is passed to FrameBuilder.detachChild together with slot 0 of
        // the shared node.
        FrameBuilder.detachChild(n, (GameState) FrameBuilder.getSharedNode().slots[0]);
        // close() failures are swallowed so that slots[2] is still cleared and the lock is still
        // released.
        try {
            ((Player) n.slots[2]).close();
        }
        catch (Exception e) {}
        n.slots[2] = null;
        ClueRules.releaseLock();
    }

    /**
     * Gets the state value of the node's slots[1] chain through findState and the counter of
     * slots[1], then hands both, with slots[0], to ClueRules.findOtherMember and returns the
     * counter of the node it picks.
     */
    public static int computeSlot(GameState n) {
        int indent = findState((GameState) n.slots[1]);
        GameState first = (GameState) n.slots[0];
        return FrameBuilder.getCounter(ClueRules.findOtherMember(FrameBuilder.getCounter((GameState) n.slots[1]),
                        indent, first));
    }

    public static short getStep(GameState n) {
        // Kind 53 steps by 8 and every other kind by 20.
        if (n.kind != 53)
            return 20;
        return 8;
    }

    public static boolean isFinished(GameState node) {
        // The first test of slots[2] runs without the lock, so a node that has no Player never
        // takes it.
        GameState sound = (GameState) node.slots[0];
        if (sound != null && sound.slots[2] != null) {
            ActionRules.lockThread();
            boolean finished;
            // getPlayerState calls lockThread again while this lock is held. The result is true
            // only when the player reports state 400, and getPlayerState reports 0 when no Player
            // is present.
            if (sound != null && getPlayerState(sound) == 400)
                finished = true;
            else
                finished = false;
            ClueRules.releaseLock();
            return finished;
        }
        return false;
    }

    public static short getPriority(GameState n) {
        // Both branches return 1, so every kind gets priority 1.
        if (n.kind != 53)
            return 1;
        return 1;
    }

    public static void setMuted(boolean mute, GameState n) {
        // Acts only when flags[1] is set and the requested value differs from flags[2]. setFlag
        // then stores 1 or 0 in flags[2], unless n is kind 145, and event -125 carrying that value
        // is sent through ActionRules.traverse starting at n.
        if (n.flags[1] != 0 && (mute ? 1 : 0) != n.flags[2]) {
            setFlag(mute, n);
            ActionRules.traverse(n, -125, mute ? 1 : 0, n);
        }
    }

    // top position accumulated through the parent chain
    public static short getAbsoluteTop(GameState n) {
        GameState parent = (GameState) n.slots[1];
        if (parent != null)
            return (short) (n.limit + getAbsoluteTop(parent) - parent.rank);
        return n.limit;
    }

    public static boolean isBusy(GameState n) {
        // Kind 75 is busy while slots[1] holds something. Every other kind is busy when the low
        // byte of mode is neither 0 nor 6, which for a kind 131 group means any value other than
        // the 6 that checkValid treats as ready. buildGroup queues a group only when it is neither
        // valid nor busy.
        if (n.kind != 75) {
            return (byte) n.mode != 6 && (byte) n.mode != 0;
        }
        return n.slots[1] != null;
    }

    public static boolean isRegistered(GameState node) {
        // Looks node up in the Vector held in slot 0 of the root's slots[6] node; Vector.indexOf
        // compares with equals.
        return ((Vector) ((GameState) ActionRules.getRoot().slots[6]).slots[0])
                .indexOf(node) >= 0;
    }

    public static void writeByte(byte b, GameState item) {
        // Writes b at the cursor stats[1] of the byte array in slots[0], then advances the cursor
        // by one. mode becomes 1 only when the stored byte actually changes, so writing identical
        // data leaves the item clean. Unlike appendBytes, it does not raise the high-water mark in
        // stats[2], and it does not grow the array.
        int i = item.stats[1];
        if (((byte[]) item.slots[0])[i] != b) {
            ((byte[]) item.slots[0])[i] = b;
            item.mode = 1;
        }
        item.stats[1] = i + 1;
    }

    public static void updateOffsetState(GameState n, GameState team, GameState action) {
        // Offset 0 sets stats[5] to 1. Offset 1 sets it to 2 and updates the neighbours only when
        // ClueRules reports the group complete. Any other offset leaves stats[5] unchanged.
        int offset = ClueRules.getOffset(n);
        if (offset == 0) {
            n.stats[5] = 1;
            return;
        }
        if (offset == 1) {
            n.stats[5] = 2;
            if (ClueRules.isGroupComplete(n, team, action))
                ActionRules.updateNeighbors(n, team, action);
        }
    }

    public static boolean matchesCode(int code, GameState n) {
        int found = 0;
        // The key code is tried only while the stage is ready. slots[11] is asked only when the
        // handler in slots[10] returns false, so at most one handler acts on a key.
        if (FrameBuilder.isStageReady(n)) {
            if (!ActionRules.handleKey(code, (GameState) n.slots[10])
                    && !ActionRules.handleKey(code, (GameState) n.slots[11]))
                found = 0;
            else
                found = 1;
        }
        return found != 0;
    }

    public static void linkBoth(GameState n, GameState source) {
        // n goes to FrameBuilder.attachChild together with source.slots[0], and to
        // ClueRules.attachChild together with source.slots[1], in that order.
        FrameBuilder.attachChild(n, (GameState) source.slots[0]);
        ClueRules.attachChild(n, (GameState) source.slots[1]);
    }

    public static void setValue(short value, GameState node) {
        // Kind 135 keeps the value in mode only when indexOfShort finds it in the node, and
        // otherwise falls back to 31. Every other kind stores the value in selection, which is how
        // buildGroup's kind 126 entries record their index.
        if (node.kind != 135)
            node.selection = value;
        else if (ActionRules.indexOfShort(value, node) != -1)
            node.mode = value;
        else
            node.mode = 31;
    }

    public static int getCount(GameState n) {
        // All three paths read stats[0], so kinds 88 and 213 behave the same as every other kind.
        switch (n.kind) {
            case 88:
                return n.stats[0];
            case 213:
                return n.stats[0];
        }
        return n.stats[0];
    }

    private static GameState getRootNode(GameState n) {
        // A kind 75 node answers with its slots[6]; any other node is passed on to the next link.
        if (n.kind == 75)
            return (GameState) n.slots[6];
        // Recursion walks up through slots[10].slots[16] until a node of kind 75 is reached; a
        // chain without one ends in a null dereference.
        return getRootNode((GameState) ((GameState) n.slots[10]).slots[16]);
    }

    /**
     * layoutRun subtracts the tag of a run's font from the tag of the section's base font in
     * slots[3] to get the run's vertical shift.
     */
    private static byte readTag(GameState n) {
        switch (n.kind) {
            case 231:
                return (byte) 0;
            case 112:
                return ((byte[]) n.slots[0])[3];
        }
        // Follows slots[4] until a kind 231 (tag 0) or 112 (byte 3 of slots[0]) node is found.
        return readTag((GameState) n.slots[4]);
    }

    public static GameState getCachedEntry() {
        // Lazily creates the entry once; later calls return the same object. globals must already
        // be set before this is called.
        if (globals.slots[5] == null) {
            globals.slots[5] = new GameState(178);
        }
        return (GameState) globals.slots[5];
    }

    public static void applyRect(short[] rect, GameState n) {
        // rect holds x, y, width and height at indexes 0 to 3, as ClueRules.getRect returns them
        // for the kind 61 and 150 layout.
        FrameBuilder.setBounds(rect[0], rect[1], rect[2], rect[3], n);
    }

    public static int getSelectedValue(GameState n) {
        GameState list = (GameState) n.slots[9];
        // -1 from findActiveIndex means no entry of the list in slots[9] is active and is passed
        // straight back; otherwise the type of that entry in list.slots[0] is returned.
        int index = ClueRules.findActiveIndex(list);
        if (index == -1)
            return -1;
        else {
            return ClueRules.getType(((GameState[]) list.slots[0])[index]);
        }
    }

    public static boolean substituteCode(Block text, int code) {
        // Block 177 is the token searched for. Only its first occurrence is replaced, and the
        // replacement is exactly the token's length, so callers loop on the boolean result until
        // no token is left. For code 3 the text of block 25 is spliced in.
        Block token = new Block(loadBlock((short) 177));
        int idx = indexOfSub(token, text);
        if (idx != -1) {
            int textIndex;
            // Code 7 maps to block 28, every other code to 22 plus the code; the text is replaced
            // only where block 177 occurs in text.
            if (code == 7)
                textIndex = 28;
            else
                textIndex = 22 + code;
            FrameBuilder.spliceText(idx, loadBlock(textIndex),
                    ActionRules.stringLength(token.chars), text);
        }
        return idx != -1;
    }

    public static int findMatchingSlot(int id, GameState parent)
    {
        // Compares id with the mapped base flag of each of the first four children of slots[15]
        // and returns the first index that matches. With no match it also returns 0, the same
        // answer as a match at index 0.
        int i = 0;
        while (i < 4) {
            if (id == ClueRules.mapCode(ActionRules.getBaseFlag(
                    ClueRules.getChild(i, (GameState) parent.slots[15]))))
                return i;
            i++;
        }
        return 0;
    }

    public static boolean hasCounter(int value, GameState n) {
        // Compares value with the counter of slots[1] of the node that getChildByIndex returns for
        // slots[10].
        return FrameBuilder.getCounter((GameState) ActionRules.getChildByIndex((GameState) n.slots[10]).slots[1]) == value;
    }

    // grows the buffer in steps of 16 and copies the zero-terminated content
    public static void ensureCapacity(int size, Block text) {
        if (size + 1 > text.chars.length) {
            short[] old = text.chars;
            // The new length is size + 1 rounded up to the next multiple of 16, plus 16 more when
            // it is already a multiple. For size 20 it gives ((21 >> 4) + 1) << 4 = 32, and for
            // size 15 it gives 32 as well. Nothing changes when size + 1 already fits.
            text.chars = new short[((size + 1 >> 4) + 1) << 4];
            short[] chars = text.chars;
            int r = 0;
            while (true) {
                short s = old[r];
                chars[r] = s;
                // Copying stops at the first zero, so the old buffer must be zero-terminated.
                // Characters after the terminator are not copied, and the rest of the new array
                // stays zero.
                if (s == 0)
                    return;
                r++;
            }
        }
    }

    public static void fillRelated(int i, int value, int[] target) {
        int end = 0;
        // Maps group i to the index range it fills: 0 gives [0,2), 1 gives [2,5), 2 gives [5,8), 3
        // gives [8,11) and 4 gives [11,12). Any other i leaves end at 0, so nothing is written.
        // The parameter i is reused as the loop start.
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
            target[i] = value;
        }
    }

    public static int getCell(int x, int y, GameState grid) {
        // stats[3] is the row width and stats[2] the number of ints per cell. For width 5, stride
        // 2, x 1 and y 2 the entry read is 2 * (2 * 5 + 1) = 22. Stored values are one more than
        // the result, so 0 means an empty cell and gives -1.
        int cell = ((int[]) grid.slots[4])[grid.stats[2] * (y * grid.stats[3] + x)];
        if (cell == 0)
            return -1;
        return cell - 1;
    }

    public static short getBaseCode() {
        return 223;
    }

    public static Block loadBlock(int index) {
        // The text table is loaded again on every call. The wanted Block is taken from the table's
        // root list before collapseTree runs on the table, and that Block is returned.
        GameState table = ClueRules.loadTable(-2137259868);
        Block text = (Block) FrameBuilder.nextItem(index, (GameState) table.slots[0]);
        FrameBuilder.collapseTree(table);
        return text;
    }

    public static void refreshChild(GameState n) {
        // The flag is cleared between suspending and resuming slots[16], so the change is made
        // while the node is suspended.
        FrameBuilder.setSuspended(true, (GameState) n.slots[16]);
        setFlagValue(false, (GameState) n.slots[16]);
        FrameBuilder.setSuspended(false, (GameState) n.slots[16]);
    }

    public static boolean hasData(GameState n) {
        // Kind 35 has data when mode is non-zero, and other kinds when slots[0] is set. buildGroup
        // reuses an existing entry only when this returns true.
        if (n.kind == 35)
            return n.mode != 0;
        return n.slots[0] != null;
    }

    /**
     * Builds the screen for state by kind. Most screens first link or refresh their parts through
     * linkAndMap, refreshLayout or linkNodes, then apply the rule in slots[9] to child nodes,
     * place list children and move focus with focusEntry. The default case lays out a text screen
     * whose list in slots[14] scrolls when its content is taller than the list.
     */
    public static void layout(GameState state) {
        switch (state.kind) {
            case 18: {
                ActionRules.linkAndMap(state);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[14]);
                setFlagValue(true, (GameState) state.slots[14]);
                int targetCell;
                // The selection byte of the board (root slots[10], then slots[13]) gives the cell
                // to track. A value of -1 there falls back to the secondary count of the board's
                // active entity.
                if ((targetCell = (byte) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).selection) == -1) {
                    targetCell = ActionRules.getSecondaryCount(FrameBuilder.getActiveEntity((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]));
                }
                ClueRules.updateTrack(targetCell, (GameState) state.slots[14]);
                // finish runs refreshFrame(true) and then refreshCells on slots[14], after the
                // tracked cell has been set.
                finish(true, (GameState) state.slots[14]);
                FrameBuilder.initChildren((GameState) state.slots[9], 0, (GameState) state.slots[11]);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[12]);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[10]);
                processCommand(state);
                ClueRules.resetFocus(state);
                return;
            }
            case 31: {
                ActionRules.linkAndMap(state);
                FrameBuilder.initChildren((GameState) state.slots[9], 1, (GameState) state.slots[11]);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[12]);
                // Each of the six entries is enabled only when the board has it, and stats[7]
                // counts the enabled ones. stats[7] is added to here, not cleared first, so it
                // keeps whatever value it held before.
                for (int i = 0; i < 6; i++) {
                    boolean found = hasEntry(i, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                    if (found) {
                        state.stats[7] += 1;
                    }
                    FrameBuilder.setEnabled(found, ClueRules.getChild(i, (GameState) state.slots[19]));
                }
                int focus;
                // The mode byte of the board picks the focused entry. -1 falls back to the last
                // entry, whose index is the entry count stats[1] minus one.
                if ((focus = (byte) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).mode) == -1) {
                    focus = ((GameState) state.slots[19]).stats[1] - 1;
                }
                focusEntry(focus, false, (GameState) state.slots[19]);
                updateSelection(state);
                processCommand(state);
                // The scroll node's slots[1] is pointed at slots[18] before updateScroll runs,
                // since updateScroll measures the list it finds there.
                GameState scroll = (GameState) state.slots[17];
                scroll.slots[1] = (GameState) state.slots[18];
                updateScroll(scroll);
                // The table is built for the entry that focusEntry has just selected, whose index
                // is in stats[2] of slots[19].
                FrameBuilder.buildTable(((GameState) state.slots[19]).stats[2], state);
                ClueRules.relink((GameState) FrameBuilder.nextItem(20, (GameState) state.slots[6]), (GameState) state.slots[9]);
                FrameBuilder.resetCounter((GameState) state.slots[23]);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[10]);
                return;
            }
            case 32: {
                ActionRules.refreshLayout(state);
                ClueRules.layoutRows((GameState) state.slots[15], 0, state.stats[5]);
                // After the rows are laid out, item 5 of the screen's items is passed to freeTree.
                freeTree((GameState) FrameBuilder.nextItem(5, (GameState) state.slots[6]));
                return;
            }
            case 38:
            case 118: {
                ActionRules.refreshLayout(state);
                ClueRules.layoutRows((GameState) state.slots[15], 0, state.stats[5]);
                return;
            }
            case 41: {
                ClueRules.refreshTitle(state);
                return;
            }
            case 40: {
                ActionRules.refreshLayout(state);
                ClueRules.layoutRows((GameState) state.slots[15], 0, state.stats[5]);
                return;
            }
            case 46: {
                ActionRules.refreshLayout(state);
                GameState items = (GameState) state.slots[6];
                GameState ld2 = (GameState) FrameBuilder.nextItem(5, items);
                GameState ld3 = (GameState) FrameBuilder.nextItem(6, items);
                // stats[9] and stats[7] are cut to their low byte before they become the timers of
                // items 5 and 6.
                ActionRules.setTimer((short) (byte) state.stats[9], ld2);
                ActionRules.setTimer((short) (byte) state.stats[7], ld3);
                GameState list = (GameState) state.slots[15];
                int selected = state.stats[5];
                GameState content = nodeAt(0, list);
                GameState scrollBar = nodeAt(1, list);
                GameState ld7 = nodeAt(0, content);
                GameState firstCell = ClueRules.getChild(0, list);
                GameState previousArrow = nodeAt(0, scrollBar);
                GameState nextArrow = nodeAt(1, scrollBar);
                short listWidth = ClueRules.getWidth(list);
                short listHeight = getDepth(list);
                short cellWidth = ClueRules.getWidth(firstCell);
                short cellHeight = getDepth(firstCell);
                short cellTop = ActionRules.getY(firstCell);
                short arrowWidth = ClueRules.getWidth(previousArrow);
                // Vertical offset that centers previousArrow inside a row: row top plus half the
                // height difference. For example, a row y of 10, a row depth of 30 and a depth of
                // 12 give 10 + 9 = 19.
                int arrowY = cellTop + (cellHeight - getDepth(previousArrow)) / 2;
                // The content window is two cells wide and centred in the list. For a list width
                // of 200 and a cell width of 60, x = (200 - 120) / 2 = 40.
                FrameBuilder.setPosition((short) ((listWidth - 2 * cellWidth) / 2), (short) 0, content);
                ClueRules.setSize((short) (2 * cellWidth), cellHeight, content);
                // slots[5], slots[6] and slots[7] of the list hold the next arrow, the previous
                // arrow and the content node. Case 51 and the default case store them in the same
                // way.
                list.slots[5] = nextArrow;
                list.slots[6] = previousArrow;
                list.slots[7] = content;
                ClueRules.setSize(listWidth, listHeight, scrollBar);
                FrameBuilder.setPosition((short) 0, (short) 0, scrollBar);
                // Both arrows get the same centred position at arrowY, so they are drawn on top of
                // each other.
                FrameBuilder.setPosition((short) ((listWidth - arrowWidth) / 2), (short) arrowY, previousArrow);
                FrameBuilder.setPosition((short) ((listWidth - arrowWidth) / 2), (short) arrowY, nextArrow);
                int childCount = list.stats[1];
                int x = 0;
                // Moves each child into the content node side by side, each shifted one cell width
                // (cellWidth) to the right of the one before it.
                for (int i = 0; i < childCount; i++) {
                    GameState cell = ClueRules.getChild(i, list);
                    FrameBuilder.attachChild(content, cell);
                    FrameBuilder.setPosition((short) x, cellTop, cell);
                    if (i == 0) {
                        // Only for the first cell, ld7, the first node inside content, is moved to
                        // the cell's x and sized to the cell's width.
                        FrameBuilder.setPosition((short) x, ActionRules.getY(ld7), ld7);
                        ClueRules.setSize(ClueRules.getWidth(cell), getDepth(ld7), ld7);
                    }
                    x += cellWidth;
                    GameState firstNode = nodeAt(0, cell);
                    // Children whose first node chains to kind 196 get that node centered
                    // vertically within the row height cellHeight.
                    if (firstNode instanceof GameState && FrameBuilder.hasChainTo(firstNode.kind, (short) 196)) {
                        GameState node = nodeAt(0, cell);
                        short top = (short) ((cellHeight - getDepth(node)) / 2);
                        // getLength(node) returns the node's current x, so only its vertical
                        // position changes.
                        FrameBuilder.setPosition(getLength(node), top, node);
                    }
                }
                ClueRules.updateLayout(list);
                focusEntry(selected, false, list);
                // stats[8] picks which item of slots[6] is drawn into slots[21] once the rule has
                // been applied to that node.
                Block text = (Block) FrameBuilder.nextItem(state.stats[8], items);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[21]);
                ActionRules.drawAt(text, 2, (GameState) state.slots[21]);
                return;
            }
            case 37: {
                linkNodes(state);
                // addUnique runs only when stats[5] is positive.
                if (state.stats[5] > 0) {
                    ActionRules.addUnique(state);
                }
                FrameBuilder.resetCounter((GameState) state.slots[10]);
                return;
            }
            case 51: {
                ActionRules.refreshLayout(state);
                GameState rows = (GameState) FrameBuilder.nextItem(5, (GameState) state.slots[6]);
                state.slots[22] = rows;
                GameState items = (GameState) state.slots[6];
                // Item 11 holds the entry count. Entry i then reads items 12+i, 16+i, 20+i, 24+i
                // and 28+i, so with more than four entries these index ranges overlap.
                int entryCount = (Integer) FrameBuilder.nextItem(11, items);
                state.slots[21] = new GameState[entryCount];
                state.stats[7] = entryCount;
                Block empty = new Block();
                for (int i = 0; i < entryCount; i++) {
                    Block label = (Block) FrameBuilder.nextItem(12 + i, items);
                    Block lb2 = (Block) FrameBuilder.nextItem(16 + i, items);
                    Block lb3 = (Block) FrameBuilder.nextItem(20 + i, items);
                    // The owner of each entry is slot 2 of item 24+i.
                    GameState owner = (GameState) ((GameState) FrameBuilder.nextItem(24 + i + 0, items)).slots[2];
                    short[] values = (short[]) FrameBuilder.nextItem(28 + i, items);
                    ((GameState[]) state.slots[21])[i] = new GameState(label, empty, lb3, empty, values, lb2, owner, 22);
                }
                // The product settings (root slots[10], then slots[12]) supply the labels in
                // slots[2] and their count in stats[2].
                GameState productSettings = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[12];
                Block[] labels = (Block[]) productSettings.slots[2];
                int labelCount = productSettings.stats[2];
                GameState[] picked = new GameState[state.stats[7]];
                int pickedCount = 0;
                // Keeps, in the order given by the root's label list, every built entry that
                // matches a label; unmatched labels add nothing, so pickedCount can be less than the entry
                // count.
                for (int i = 0; i < labelCount; i++) {
                    GameState match = ActionRules.findMatchingBlock((GameState[]) state.slots[21], state.stats[7], labels[i], state);
                    if (match != null) {
                        picked[pickedCount++] = match;
                    }
                }
                // Every built entry that was not picked is cleared in the old array, which is then
                // replaced by picked.
                for (int i = 0; i < state.stats[7]; i++) {
                    if (ActionRules.findMatchingBlock(picked, state.stats[7], (Block) ((GameState[]) state.slots[21])[i].slots[1], state) == null) {
                        ((GameState[]) state.slots[21])[i] = null;
                    }
                }
                state.slots[21] = null;
                state.slots[21] = picked;
                state.stats[7] = pickedCount;
                GameState list = (GameState) state.slots[15];
                int keptCount = state.stats[7];
                int existingCount = list.stats[1];
                // larger is the greater of the kept count and the number of existing children.
                int larger = existingCount;
                if (keptCount > existingCount) {
                    larger = keptCount;
                }
                int steps = larger;
                int removed = 0;
                // Walks the larger of the kept count and the existing child count. Kept entries
                // relink into the first keptCount children, and the extra children are removed from the
                // end, one after another, so the index goes down with every removal.
                for (int i = 0; i < steps; i++) {
                    if (i < keptCount) {
                        GameState cellNode = nodeAt(0, nodeAt(0, ClueRules.getChild(i, list)));
                        setImage((GameState) ((GameState[]) state.slots[21])[i].slots[0], cellNode);
                    } else {
                        // For 5 existing children and 3 kept, steps is 5: i = 3 removes child 4
                        // and i = 4 removes child 3, so removal always takes the current last
                        // child.
                        FrameBuilder.removeAt(list, existingCount - removed - 1);
                        removed++;
                    }
                }
                // The list count is set to the kept count once the extra children have been
                // removed.
                list.stats[1] = keptCount;
                // The rows node stored in slots[22] is laid out from row 0 with focus 0.
                ClueRules.layoutRows((GameState) state.slots[22], 0, 0);
                int selected = state.stats[5];
                GameState content = nodeAt(0, list);
                GameState scrollBar = nodeAt(1, list);
                GameState firstCell = ClueRules.getChild(0, list);
                GameState previousArrow = nodeAt(0, scrollBar);
                GameState nextArrow = nodeAt(1, scrollBar);
                short listWidth = ClueRules.getWidth(list);
                short listHeight = getDepth(list);
                short cellWidth = ClueRules.getWidth(firstCell);
                short cellHeight = getDepth(firstCell);
                short cellTop = ActionRules.getY(firstCell);
                short arrowWidth = ClueRules.getWidth(previousArrow);
                int arrowY = cellTop + (cellHeight - getDepth(previousArrow)) / 2;
                // Here the content window is one cell wide and the arrows sit on either side of
                // it. For a list width of 200, a cell width of 60 and an arrow width of 10: cellX
                // is 70, the previous arrow is at 60 and the next arrow at 130.
                int cellX = (listWidth - cellWidth) / 2;
                FrameBuilder.setPosition((short) cellX, (short) 0, content);
                ClueRules.setSize(cellWidth, cellHeight, content);
                list.slots[5] = nextArrow;
                list.slots[6] = previousArrow;
                list.slots[7] = content;
                ClueRules.setSize(listWidth, listHeight, scrollBar);
                FrameBuilder.setPosition((short) 0, (short) 0, scrollBar);
                FrameBuilder.setPosition((short) (cellX - arrowWidth), (short) arrowY, previousArrow);
                FrameBuilder.setPosition((short) (cellX + cellWidth), (short) arrowY, nextArrow);
                int childCount = list.stats[1];
                int x = 0;
                for (int i = 0; i < childCount; i++) {
                    GameState cell = ClueRules.getChild(i, list);
                    FrameBuilder.attachChild(content, cell);
                    FrameBuilder.setPosition((short) x, cellTop, cell);
                    x += cellWidth;
                    GameState firstNode = nodeAt(0, cell);
                    if (firstNode instanceof GameState && FrameBuilder.hasChainTo(firstNode.kind, (short) 196)) {
                        GameState node = nodeAt(0, cell);
                        short top = (short) ((cellHeight - getDepth(node)) / 2);
                        FrameBuilder.setPosition(getLength(node), top, node);
                    }
                }
                ClueRules.updateLayout(list);
                focusEntry(selected, false, list);
                return;
            }
            case 58: {
                ClueRules.refreshTitle(state);
                ClueRules.updateLayout((GameState) state.slots[14]);
                return;
            }
            case 61:
            case 150: {
                ClueRules.refreshTitle(state);
                ClueRules.updateLayout((GameState) state.slots[14]);
                // The same rectangle from context is applied to slots[9], slots[14], the first
                // node of slots[9] and that node's first node.
                short[] colors = ClueRules.getRect(context);
                applyRect(colors, (GameState) state.slots[9]);
                applyRect(colors, (GameState) state.slots[14]);
                GameState nested = nodeAt(0, (GameState) state.slots[9]);
                applyRect(colors, nested);
                applyRect(colors, nodeAt(0, nested));
                // isPortrait decides the flag of the fourth node of slots[9] and whether slots[8]
                // and slots[7] are enabled.
                boolean narrow = ClueRules.isPortrait(ActionRules.getRoot());
                setFlagValue(narrow, nodeAt(3, (GameState) state.slots[9]));
                setEnabled(narrow, (GameState) state.slots[8]);
                setEnabled(narrow, (GameState) state.slots[7]);
                GameState items = (GameState) state.slots[6];
                // Item 5 of the screen's items is the caption, and its text is item stats[10].
                GameState caption = (GameState) FrameBuilder.nextItem(5, items);
                ActionRules.setSourceAndRefresh((Block) FrameBuilder.nextItem(state.stats[10], items), caption);
                Block text = (Block) FrameBuilder.nextItem(state.stats[7], items);
                GameState list = (GameState) state.slots[14];
                GameState content = nodeAt(0, list);
                GameState scrollBar = nodeAt(1, list);
                GameState previousArrow = nodeAt(0, scrollBar);
                GameState nextArrow = nodeAt(1, scrollBar);
                short listWidth = ClueRules.getWidth(list);
                short listHeight = getDepth(list);
                short arrowWidth = ClueRules.getWidth(previousArrow);
                short arrowHeight = getDepth(previousArrow);
                int contentWidth = listWidth;
                int contentHeight = listHeight;
                list.slots[5] = nextArrow;
                list.slots[6] = previousArrow;
                list.slots[7] = content;
                // The text box is the first entry of the list's child array. It is attached to the
                // content node and first sized to the whole list.
                GameState textBox = ((GameState[]) list.slots[4])[0];
                FrameBuilder.attachChild(content, textBox);
                ClueRules.setSize(listWidth, listHeight, textBox);
                ActionRules.setSourceAndRefresh(text, textBox);
                // textBox.flags[2] below is the line count that breakLines stores for the text.
                short lineHeight = ClueRules.getLineHeight(textBox);
                // Number of whole text lines that fit. A line height of zero from getLineHeight
                // would throw here.
                int visibleLines = listHeight / lineHeight;
                // More lines than fit: narrow the text and show the scroll bar.
                if (textBox.flags[2] > visibleLines) {
                    // For a list height of 100 and a line height of 12, visibleLines is 8, so the
                    // content becomes 96 tall and the scroll bar takes the arrow width on the
                    // right.
                    contentHeight = lineHeight * visibleLines;
                    contentWidth = listWidth - arrowWidth;
                    FrameBuilder.setPosition((short) (listWidth - arrowWidth), (short) 0, scrollBar);
                    ClueRules.setSize(arrowWidth, (short) contentHeight, scrollBar);
                    FrameBuilder.setPosition((short) 0, (short) 0, previousArrow);
                    // The next arrow is bottom-aligned, at contentHeight minus its own height.
                    FrameBuilder.setPosition((short) 0, (short) (contentHeight - arrowHeight), nextArrow);
                    ClueRules.setSize((short) contentWidth, (short) contentHeight, textBox);
                }
                ClueRules.setSize((short) contentWidth, (short) contentHeight, content);
                ClueRules.updateLayout(list);
                // The soft keys' texts and commands, as the constructor's pairs give them.
                FrameBuilder.setRegion(state.stats[8], state.stats[9], state.stats[5], state.stats[6], state);
                return;
            }
            case 62: {
                ActionRules.refreshLayout(state);
                short turn = ClueRules.getLanguage();
                // stats[5] becomes the first of the four rows whose mapped base flag equals the
                // current language, or 0 when no row matches.
                state.stats[5] = findMatchingSlot((int) turn, state);
                ClueRules.layoutRows((GameState) state.slots[15], 0, state.stats[5]);
                ClueRules.updateLabels(turn, state);
                // The right soft key's command, set as FrameBuilder.setRegion sets a page's keys.
                if (FrameBuilder.getCounter(state) == 19) {
                    setLevel(-60, (GameState) state.slots[7]);
                    return;
                }
                setLevel(-59, (GameState) state.slots[7]);
                return;
            }
            case 69: {
                ActionRules.linkAndMap(state);
                int topFirst = -1;
                state.stats[9] = 0;
                // Children with values 56 to 61, 62 to 70 and 71 to 78 form the three groups of 6,
                // 9 and 8 entries, the same ranges processCommand and isFree use. Each loop
                // records the first available child and counts the available ones.
                for (int i = 0; i < 6; i++) {
                    boolean found = hasEntry(i, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                    int childIndex = FrameBuilder.indexOfValue((GameState) state.slots[14], 56 + i);
                    if (topFirst == -1 && found) {
                        topFirst = childIndex;
                    }
                    if (found) {
                        state.stats[9] += 1;
                    }
                    FrameBuilder.setEnabled(found, ClueRules.getChild(childIndex, (GameState) state.slots[14]));
                }
                // stats[6], stats[7] and stats[5] hold the first available child of the top,
                // middle and bottom groups, or -1 when a group has none.
                state.stats[6] = topFirst;
                int middleFirst = -1;
                state.stats[10] = 0;
                for (int i = 0; i < 9; i++) {
                    boolean found = ActionRules.hasItemWithId(i, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                    int childIndex = FrameBuilder.indexOfValue((GameState) state.slots[14], 62 + i);
                    if (middleFirst == -1 && found) {
                        middleFirst = childIndex;
                    }
                    if (found) {
                        state.stats[10] += 1;
                    }
                    FrameBuilder.setEnabled(found, ClueRules.getChild(childIndex, (GameState) state.slots[14]));
                }
                state.stats[7] = middleFirst;
                int bottomFirst = -1;
                state.stats[8] = 0;
                for (int i = 0; i <= 7; i++) {
                    boolean found = ClueRules.containsId(i, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                    int childIndex = FrameBuilder.indexOfValue((GameState) state.slots[14], 71 + i);
                    if (bottomFirst == -1 && found) {
                        bottomFirst = childIndex;
                    }
                    if (found) {
                        state.stats[8] += 1;
                    }
                    FrameBuilder.setEnabled(found, ClueRules.getChild(childIndex, (GameState) state.slots[14]));
                }
                state.stats[5] = bottomFirst;
                FrameBuilder.initChildren((GameState) state.slots[9], 2, (GameState) state.slots[11]);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[12]);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[10]);
                ActionRules.repositionChildren(state.stats[6], state);
                ActionRules.repositionChildren(state.stats[7], state);
                ActionRules.repositionChildren(state.stats[5], state);
                int childCount = ((GameState) state.slots[14]).stats[1];
                int y = 0;
                // Only children with flags[1] set advance y, by their depth. After the first child
                // of the middle and bottom groups another 26 is added, and further down those two
                // children are moved 26 lower too, leaving a 26-unit gap above each of them.
                for (int i = 0; i < childCount; i++) {
                    GameState child = ClueRules.getChild(i, (GameState) state.slots[14]);
                    FrameBuilder.setPosition((short) 0, (short) y, child);
                    if (child.flags[1] != 0) {
                        if (i == state.stats[7] || i == state.stats[5]) {
                            y += 26;
                        }
                        y += getDepth(ClueRules.getChild(i, (GameState) state.slots[14]));
                    }
                    setFlagValue(child.flags[1] != 0, child);
                }
                GameState frame = nodeAt(0, (GameState) state.slots[14]);
                GameState topBox = nodeAt(1, frame);
                GameState middleHeader = nodeAt(2, frame);
                GameState middleBox = nodeAt(3, frame);
                GameState bottomHeader = nodeAt(4, frame);
                GameState bottomBox = nodeAt(5, frame);
                // Each box is 26 units per available entry plus 8, so three entries give 86.
                ClueRules.setSize(ClueRules.getWidth(topBox), (short) (state.stats[9] * 26 + 8), topBox);
                // Each header sits 25 units below the bottom of the box above it, and each box
                // starts right under its header.
                FrameBuilder.setPosition(getLength(middleHeader), (short) (25 + ActionRules.getY(topBox) + getDepth(topBox)), middleHeader);
                ClueRules.setSize(ClueRules.getWidth(middleBox), (short) (state.stats[10] * 26 + 8), middleBox);
                FrameBuilder.setPosition(getLength(middleBox), (short) (ActionRules.getY(middleHeader) + getDepth(middleHeader)), middleBox);
                GameState middleFirstChild = ClueRules.getChild(state.stats[7], (GameState) state.slots[14]);
                FrameBuilder.setPosition(getLength(middleFirstChild), (short) (ActionRules.getY(middleFirstChild) + 26), middleFirstChild);
                FrameBuilder.setPosition(getLength(bottomHeader), (short) (25 + ActionRules.getY(middleBox) + getDepth(middleBox)), bottomHeader);
                ClueRules.setSize(ClueRules.getWidth(bottomBox), (short) (state.stats[8] * 26 + 8), bottomBox);
                FrameBuilder.setPosition(getLength(bottomBox), (short) (ActionRules.getY(bottomHeader) + getDepth(bottomHeader)), bottomBox);
                GameState bottomFirstChild = ClueRules.getChild(state.stats[5], (GameState) state.slots[14]);
                FrameBuilder.setPosition(getLength(bottomFirstChild), (short) (ActionRules.getY(bottomFirstChild) + 26), bottomFirstChild);
                int focus;
                // The limit byte of the board picks the focus; -1 falls back to the first
                // available top entry in stats[6].
                if ((focus = (byte) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).limit) == -1) {
                    focus = state.stats[6];
                }
                focusEntry(focus, false, (GameState) state.slots[14]);
                // refreshSprite reads stats[5], stats[6] and stats[7] set above to decide how far
                // the cursor sprite is moved.
                refreshSprite(state);
                processCommand(state);
                ClueRules.resetFocus(state);
                return;
            }
            case 71: {
                state.slots[10] = new GameState(135);
                state.slots[11] = new GameState(108);
                state.slots[17] = new GameState(60);
                state.slots[0] = new GameState(185);
                state.slots[8] = new GameState(209);
                state.slots[9] = new GameState(77);
                state.slots[6] = new GameState(13);
                state.slots[2] = new GameState(45);
                new GameState(11);
                state.slots[16] = new GameState(75);
                state.slots[15] = new GameState(228);
                state.slots[7] = new GameState(211);
                // The kind 211 node in slots[7] is not kind 6, so initNode only records slots[16]
                // and slots[15] in its slots 1 and 0.
                initNode((GameState) state.slots[16], (GameState) state.slots[15], (GameState) state.slots[7]);
                state.slots[5] = new GameState(74);
                state.slots[13] = new GameState(6);
                state.slots[14] = new GameState(122);
                state.slots[18] = new GameState((GameState) state.slots[14], (GameState) state.slots[13], 34);
                GameState now = new GameState(123);
                new GameState(toJulianDay(new GameState(123)) - toJulianDay(now), ((int[]) now.slots[0])[3], ((int[]) now.slots[0])[4], ((int[]) now.slots[0])[5], 114);
                state.slots[19] = new GameState(0, 114);
                // Nineteen-entry table indexed by each node's getType, so two templates with the
                // same type overwrite each other, and a value of 19 or more is out of range.
                state.slots[4] = new GameState[19];
                // slots[3] gets a new four-entry int array holding is1's values, and its count 4
                // goes to stats[2].
                state.slots[3] = new GameState(28);
                int[] is1 = new int[4];
                is1[0] = 16;
                is1[1] = 15;
                is1[2] = 14;
                is1[3] = 13;
                GameState ld21 = (GameState) state.slots[3];
                ld21.slots[1] = null;
                ld21.slots[1] = new int[4];
                ld21.stats[2] = 4;
                for (int i1 = 0; i1 < 4; i1++) {
                    ((int[]) ld21.slots[1])[i1] = is1[i1];
                }
                int[] is2 = new int[4];
                is2[0] = 15;
                is2[1] = 14;
                is2[2] = 15;
                is2[3] = 16;
                GameState ld22 = new GameState(210);
                // Each template node gets its ids through setIds and is stored in the slots[4]
                // table at the index its own getType returns.
                ClueRules.setIds(0, is2, 4, 2, ld22);
                ((GameState[]) state.slots[4])[ClueRules.getType(ld22)] = ld22;
                int[] is3 = new int[4];
                is3[0] = 15;
                is3[1] = 14;
                is3[2] = 15;
                is3[3] = 11;
                GameState ld23 = new GameState(7);
                ClueRules.setIds(9, is3, 4, 1, ld23);
                ((GameState[]) state.slots[4])[ClueRules.getType(ld23)] = ld23;
                int[] is4 = new int[4];
                is4[0] = 15;
                is4[1] = 14;
                is4[2] = 15;
                is4[3] = 12;
                GameState ld24 = new GameState(7);
                ClueRules.setIds(10, is4, 4, 1, ld24);
                ((GameState[]) state.slots[4])[ClueRules.getType(ld24)] = ld24;
                int[] is5 = new int[4];
                is5[0] = 15;
                is5[1] = 14;
                is5[2] = 15;
                is5[3] = 13;
                GameState ld25 = new GameState(7);
                ClueRules.setIds(11, is5, 4, 1, ld25);
                ((GameState[]) state.slots[4])[ClueRules.getType(ld25)] = ld25;
                int[] is6 = new int[4];
                is6[0] = 15;
                is6[1] = 14;
                is6[2] = 15;
                is6[3] = 14;
                GameState ld26 = new GameState(7);
                ClueRules.setIds(12, is6, 4, 1, ld26);
                ((GameState[]) state.slots[4])[ClueRules.getType(ld26)] = ld26;
                int[] is7 = new int[4];
                is7[0] = 15;
                is7[1] = 14;
                is7[2] = 16;
                is7[3] = 9;
                GameState ld27 = new GameState(7);
                ClueRules.setIds(13, is7, 4, 0, ld27);
                ((GameState[]) state.slots[4])[ClueRules.getType(ld27)] = ld27;
                int[] is8 = new int[4];
                is8[0] = 8;
                is8[1] = 8;
                is8[2] = 10;
                is8[3] = 11;
                GameState ld28 = new GameState(15);
                ClueRules.setIds(14, is8, 4, 0, ld28);
                ((GameState[]) state.slots[4])[ClueRules.getType(ld28)] = ld28;
                int[] is9 = new int[4];
                is9[0] = 11;
                is9[1] = 12;
                is9[2] = 11;
                is9[3] = 12;
                GameState ld29 = new GameState(79);
                ClueRules.setIds(15, is9, 4, 0, ld29);
                ((GameState[]) state.slots[4])[ClueRules.getType(ld29)] = ld29;
                int[] is10 = new int[4];
                is10[0] = 10;
                is10[1] = 11;
                is10[2] = 10;
                is10[3] = 11;
                GameState ld30 = new GameState(82);
                ClueRules.setIds(16, is10, 4, 0, ld30);
                ((GameState[]) state.slots[4])[ClueRules.getType(ld30)] = ld30;
                int[] is11 = new int[4];
                is11[0] = 11;
                is11[1] = 11;
                is11[2] = 12;
                is11[3] = 13;
                GameState ld31 = new GameState(97);
                ClueRules.setIds(17, is11, 4, 0, ld31);
                ((GameState[]) state.slots[4])[ClueRules.getType(ld31)] = ld31;
                int[] is12 = new int[4];
                is12[0] = 12;
                is12[1] = 12;
                is12[2] = 7;
                is12[3] = 7;
                GameState ld32 = new GameState(76);
                ClueRules.setIds(18, is12, 4, 2, ld32);
                ((GameState[]) state.slots[4])[ClueRules.getType(ld32)] = ld32;
                // slots[12] is a new kind 89 node.
                state.slots[12] = new GameState(89);
                return;
            }
            case 85: {
                state.slots[7] = ClueRules.loadTable(2981979);
                GameState items = (GameState) ((GameState) state.slots[7]).slots[0];
                int itemIndex;
                // flags[1] chooses item 29 of the loaded table over item 28 as the frame source
                // for all three columns.
                if (state.flags[1] != 0) itemIndex = 29;
                else itemIndex = 28;
                GameState child = (GameState) FrameBuilder.nextItem(itemIndex, items);
                ClueRules.attachChild(child, (GameState) state.slots[4]);
                ActionRules.updateFrame(0, (GameState) state.slots[4]);
                // Each row is 15 units tall, so stats[0] rows need 15 * stats[0].
                int stripHeight = 15 * state.stats[0];
                GameState ld4 = (GameState) state.slots[4];
                // The scaled size is computed again without its result being kept, so the call
                // only matters if pair has side effects.
                if ((stripHeight / pair(ClueRules.getWidth(ld4), getDepth(ld4))[1]) == state.stats[0]) {
                    GameState ld5 = (GameState) state.slots[4];
                    pair(ClueRules.getWidth(ld5), getDepth(ld5));
                }
                state.level = 1;
                int rows = state.stats[1];
                GameState ld5 = (GameState) state.slots[4];
                // offset is the negated remainder of stats[1] divided by the depth of slots[4].
                // For stats[1] 37 and a depth of 15 it is -7, so the columns start 7 units up and
                // height grows to 15 * stats[0] + 7.
                short offset = (short) -(rows % pair(ClueRules.getWidth(ld5), getDepth(ld5))[1]);
                short height = (short) (15 * state.stats[0] - offset);
                GameState ld6 = (GameState) state.slots[4];
                short width = pair(ClueRules.getWidth(ld6), getDepth(ld6))[0];
                ((GameState) state.slots[4]).flags[0] = 1;
                ClueRules.setSize(width, height, (GameState) state.slots[4]);
                FrameBuilder.setPosition((short) 0, offset, (GameState) state.slots[4]);
                ClueRules.attachChild(child, (GameState) state.slots[5]);
                ActionRules.updateFrame(1, (GameState) state.slots[5]);
                ClueRules.setActive(true, (GameState) state.slots[5]);
                // The middle column is 203 wide and placed right after the first column's width.
                ClueRules.setSize((short) 203, height, (GameState) state.slots[5]);
                FrameBuilder.setPosition(width, offset, (GameState) state.slots[5]);
                ClueRules.attachChild(child, (GameState) state.slots[6]);
                ActionRules.updateFrame(2, (GameState) state.slots[6]);
                ((GameState) state.slots[6]).flags[0] = 1;
                GameState ld7 = (GameState) state.slots[6];
                ClueRules.setSize(pair(ClueRules.getWidth(ld7), getDepth(ld7))[0], height, ld7);
                GameState ld9 = (GameState) state.slots[6];
                GameState ld10 = (GameState) state.slots[5];
                // The third column's x is the middle column's x plus its width.
                short secondX = pair(getLength(ld10), ActionRules.getY(ld10))[0];
                GameState ld11 = (GameState) state.slots[5];
                FrameBuilder.setPosition((short) (secondX + pair(ClueRules.getWidth(ld11), getDepth(ld11))[0]), offset, ld9);
                // The node is 226 wide and height + offset tall, which equals 15 * stats[0].
                ClueRules.setSize((short) 226, (short) (height + offset), state);
                FrameBuilder.attachChild(state, (GameState) state.slots[4]);
                FrameBuilder.attachChild(state, (GameState) state.slots[5]);
                FrameBuilder.attachChild(state, (GameState) state.slots[6]);
                return;
            }
            case 89: {
                GameState globalNode = globals;
                // The lookup node in slot 3 of globals is created once and kept for later calls.
                if ((GameState) globalNode.slots[3] == null) {
                    GameState lookup = new GameState(224);
                    globalNode.slots[3] = lookup;
                }
                GameState lookup = (GameState) globalNode.slots[3];
                Block property = new Block(ClueRules.loadProperty(FrameBuilder.encodeString("MG_Impl")));
                new Block(ClueRules.loadProperty(FrameBuilder.encodeString("MG_Impl")));
                int length = ActionRules.stringLength(property.chars);
                int start = 0;
                int end = length - 1;
                // Trim leading and trailing spaces, tabs and line breaks.
                for (; start < length; start++) {
                    short c = property.chars[start];
                    if (c != 32 && c != 9 && c != 10 && c != 13) {
                        break;
                    }
                }
                // The loop stops at start, so an all-blank string leaves one character instead of
                // going below the start.
                for (; end > start; end--) {
                    short c = property.chars[end];
                    if (c != 32 && c != 9 && c != 10 && c != 13) {
                        break;
                    }
                }
                // The property is copied only when something was actually trimmed.
                if (start > 0 || end < length - 1) {
                    ClueRules.copyBlock(substring(start, end - start + 1, property), property);
                }
                ActionRules.lowerCase(property);
                int productSet;
                // The slots are tried in the order 0, 1, 3, 2, giving product sets 0, 1, 2 and 3.
                // A property that matches none of them also gives 0.
                if (ClueRules.sameContent((Block) lookup.slots[0], property)) productSet = 0;
                else if (ClueRules.sameContent((Block) lookup.slots[1], property)) productSet = 1;
                else if (ClueRules.sameContent((Block) lookup.slots[3], property)) productSet = 2;
                else if (ClueRules.sameContent((Block) lookup.slots[2], property)) productSet = 3;
                else productSet = 0;
                FrameBuilder.loadProducts(productSet, state);
                return;
            }
            case 90: {
                ActionRules.linkAndMap(state);
                return;
            }
            case 100: {
                linkNodes(state);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[12]);
                FrameBuilder.writeText(ClueRules.fetchText(102), (GameState) state.slots[12]);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[16]);
                setFlagValue(true, (GameState) state.slots[16]);
                GameState view = (GameState) state.slots[16];
                ClueRules.updateTrack(ActionRules.getSecondaryCount(FrameBuilder.getActiveEntity((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])), view);
                FrameBuilder.setFlag(false, (GameState) state.slots[16]);
                finish(true, (GameState) state.slots[16]);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[15]);
                ((GameState) state.slots[15]).mode = 1;
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[10]);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[14]);
                // The rule is applied to slots[11] with 4 as the second argument.
                FrameBuilder.initChildren((GameState) state.slots[9], 4, (GameState) state.slots[11]);
                // 49 is used unless the root's entry in slot 11 is present, in which case its
                // state code is used and resetFocus runs first.
                int stateCode = 49;
                if (((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[11] != null) {
                    stateCode = FrameBuilder.getStateCode((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[11]);
                    ClueRules.resetFocus(state);
                }
                ClueRules.refreshItem(stateCode, state);
                return;
            }
            case 103: {
                linkNodes(state);
                // stats[5] is lowered by one, floored at 0, while buildMessage reads it, and
                // raised again afterwards. A starting 0 therefore ends as 1, while 2 reads as 1
                // and ends as 2.
                state.stats[5] -= 1;
                if (state.stats[5] == -1) {
                    state.stats[5] = 0;
                }
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[12]);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[11]);
                setFlagValue(true, (GameState) state.slots[11]);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[10]);
                GameState textNode = (GameState) state.slots[10];
                ActionRules.drawAt(buildMessage(state), 6, textNode);
                state.stats[5] += 1;
                return;
            }
            case 105:
            case 127: {
                linkNodes(state);
                return;
            }
            case 117: {
                linkNodes(state);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[11]);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[10]);
                setFlagValue(true, (GameState) state.slots[11]);
                GameState textNode = (GameState) state.slots[10];
                // The text id comes from stats[0] of slot 10 of the board.
                ActionRules.drawAt(ClueRules.loadText(((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[10]).stats[0]), 6, textNode);
                ActionRules.mapAndSetFrame(4, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
                return;
            }
            case 119: {
                ActionRules.refreshLayout(state);
                return;
            }
            case 121: {
                ActionRules.refreshLayout(state);
                // Option -33 stays only while the product settings (kind 89) hold a product set.
                if (!ActionRules.hasValidSelection((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[12])) {
                    int index = FrameBuilder.indexOfValue((GameState) state.slots[15], -33);
                    if (index >= 0) {
                        FrameBuilder.removeAt((GameState) state.slots[15], index);
                    }
                }
                ClueRules.layoutRows((GameState) state.slots[15], 0, state.stats[5]);
                ActionRules.mapAndSetFrame(3, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
                // In root mode 22 the second row, index 1, is focused and the list's arrows and
                // scroll limits are updated.
                if (FrameBuilder.getMode(ActionRules.getRoot()) == 22) {
                    state.stats[5] = 1;
                    focusEntry(state.stats[5], false, (GameState) state.slots[15]);
                    GameState list = (GameState) state.slots[15];
                    checkCollisions(list);
                    ClueRules.updateScrollLimits(list);
                }
                return;
            }
            case 132: {
                linkNodes(state);
                setFlagValue(false, (GameState) state.slots[22]);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[18]);
                FrameBuilder.setState(1, (GameState) state.slots[18]);
                // The three flags record whether the root mode is 34, 20 or 36.
                int mode34;
                if (FrameBuilder.getMode(ActionRules.getRoot()) == 34) mode34 = 1;
                else mode34 = 0;
                int mode20;
                if (FrameBuilder.getMode(ActionRules.getRoot()) == 20) mode20 = 1;
                else mode20 = 0;
                int mode36;
                if (FrameBuilder.getMode(ActionRules.getRoot()) == 36) mode36 = 1;
                else mode36 = 0;
                // flags[1] is set to 1 at the end of this case, so on later layouts flags[2] gives
                // the scroll offset. The first time, only modes 34, 20 and 36 restore it from the
                // timer of slots[18].
                if (state.flags[1] != 0) {
                    ClueRules.setScrollOffset(state.flags[2], (GameState) state.slots[18]);
                } else if (mode34 != 0 || mode20 != 0 || mode36 != 0) {
                    ClueRules.setScrollOffset(((GameState) state.slots[18]).timer, (GameState) state.slots[18]);
                }
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[14]);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[15]);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[16]);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[19]);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[17]);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[12]);
                FrameBuilder.initChildren((GameState) state.slots[9], 4, (GameState) state.slots[11]);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[10]);
                // rebuildChild builds the controller in slots[20] for the board's current value.
                rebuildChild(ActionRules.currentValue((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]), state);
                state.flags[1] = 1;
                return;
            }
            case 144: {
                linkNodes(state);
                if (state.stats[5] > 0) {
                    ActionRules.addUnique(state);
                }
                return;
            }
            case 154: {
                ActionRules.refreshLayout(state);
                // fewest starts at 4, so only a page with fewer than four filled marks can become
                // the focused page. The test is strict, so the earliest page with the lowest count
                // wins.
                int fewest = 4;
                for (int page = 0; page < 12; page++) {
                    FrameBuilder.setPageIndex(page, (GameState) state.slots[22]);
                    int unmarked;
                    if (!isCurrentMarked((GameState) state.slots[22])) unmarked = 1;
                    else unmarked = 0;
                    GameState child = ClueRules.getChild(page, (GameState) state.slots[15]);
                    if (unmarked != 0) {
                        GameState marks = nodeAt(2, child);
                        GameState pages = (GameState) state.slots[22];
                        // The filled count is read from the pages node's slots[2] at its stats[0],
                        // right after setPageIndex has been called for this page.
                        int filled = ((int[]) pages.slots[2])[pages.stats[0]];
                        if (filled < fewest) {
                            state.stats[5] = page;
                            fewest = filled;
                        }
                        // The first filled marks of an unmarked page are switched on.
                        for (int i = 0; i < filled; i++) {
                            setFlagValue(true, nodeAt(i, marks));
                        }
                    } else {
                        GameState caption = nodeAt(1, child);
                        Block text = new Block(((Block) FrameBuilder.nextItem(6, (GameState) state.slots[6])).chars);
                        // The page caption number is page - 1, so page 0 shows -1 and page 2 shows
                        // 1.
                        ActionRules.appendChars(new Block(page - 2 + 1).chars, text);
                        ActionRules.setSourceAndRefresh(text, caption);
                        // Marked pages get timer 55 and have their effect applied.
                        ActionRules.setTimer((short) 55, child);
                        ActionRules.applyEffect(child);
                    }
                }
                focusEntry(state.stats[5], false, (GameState) state.slots[15]);
                GameState list = (GameState) state.slots[15];
                checkCollisions(list);
                ClueRules.updateScrollLimits(list);
                freeTree((GameState) state.slots[15]);
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[21]);
                return;
            }
            case 168: {
                linkNodes(state);
                if (state.stats[5] > 0) {
                    ActionRules.addUnique(state);
                }
                ActionRules.mapAndSetFrame(0, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
                FrameBuilder.resetCounter((GameState) state.slots[10]);
                return;
            }
            case 171: {
                linkNodes(state);
                state.stats[6] = 0;
                state.stats[5] = 0;
                ActionRules.applyRule((GameState) state.slots[9], (GameState) state.slots[10]);
                GameState textNode = (GameState) state.slots[10];
                // Text 2 is written into slots[10].
                FrameBuilder.writeText(ClueRules.fetchText(2), textNode);
                ActionRules.addUnique(state);
                FrameBuilder.resetCounter((GameState) state.slots[14]);
                state.stats[7] = 0;
                GameState entity = (GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[8];
                GameState secondLabel = ((GameState[]) state.slots[13])[1];
                ActionRules.setSourceAndRefresh(ClueRules.fetchText(ClueRules.tableIndex(ActionRules.getSecondaryCount(entity), false)), secondLabel);
                GameState firstLabel = ((GameState[]) state.slots[13])[0];
                int counter = FrameBuilder.getCounter(entity);
                int textIndex;
                // Counter 7 maps to block 28 and other counters to 22 plus the counter, the same
                // mapping substituteCode uses.
                if (counter == 7) textIndex = 28;
                else textIndex = (22 + counter);
                ActionRules.setSourceAndRefresh(loadBlock(textIndex), firstLabel);
                GameState thirdLabel = ((GameState[]) state.slots[13])[2];
                ActionRules.setSourceAndRefresh(ClueRules.fetchText(186 + ActionRules.getPrimaryCount(entity)), thirdLabel);
                GameState board = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
                // The four sections are laid out in the mode given by checkCondition, checkFlag,
                // isVisibleAt and whether the resolved board's state is 6.
                layoutSection(((GameState[]) state.slots[15])[0], ActionRules.checkCondition(board), state);
                layoutSection(((GameState[]) state.slots[15])[1], ActionRules.checkFlag(board), state);
                layoutSection(((GameState[]) state.slots[15])[2], isVisibleAt(board), state);
                GameState fourthSection = ((GameState[]) state.slots[15])[3];
                boolean z;
                if (findState(FrameBuilder.resolveNode(board)) == 6) z = true;
                else z = false;
                layoutSection(fourthSection, z, state);
                // Layout id 7 leads to ClueRules.alignObjects(state, 1, 2).
                applyVariant((GameState) FrameBuilder.nextItem(4, (GameState) state.slots[6]), 7);
                return;
            }
            case 190: {
                ActionRules.refreshLayout(state);
                ActionRules.setVolume((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
                GameState child = (GameState) state.slots[4];
                // When the counter of slots[4] is 20, options -43 and -7 are removed. The second
                // index is looked up after the first removal, so it is still right once the list
                // has shifted.
                if (child != null && FrameBuilder.getCounter(child) == 20) {
                    int index = FrameBuilder.indexOfValue((GameState) state.slots[15], -43);
                    if (index >= 0) {
                        FrameBuilder.removeAt((GameState) state.slots[15], index);
                    }
                    int secondIndex = FrameBuilder.indexOfValue((GameState) state.slots[15], -7);
                    if (secondIndex >= 0) {
                        FrameBuilder.removeAt((GameState) state.slots[15], secondIndex);
                    }
                }
                FrameBuilder.applySlotStates(state);
                ClueRules.applyStatusLabel(state);
                FrameBuilder.updateFlag(state);
                ClueRules.layoutRows((GameState) state.slots[15], 0, state.stats[5]);
                return;
            }
            case 208: {
                linkNodes(state);
                GameState phase = (GameState) (((GameState) ActionRules.getRoot().slots[10]).slots[14]);
                // The table for the current line and index of the phase node goes into slot 0 of
                // the root node that getRootNode finds.
                GameState rootNode = getRootNode(ActionRules.getRoot());
                rootNode.slots[0] = ClueRules.loadTable(ClueRules.getCode(getLineIndex(phase), FrameBuilder.getCurrentIndex(phase)));
                ClueRules.stepState(4, -1, phase);
                return;
            }
            default: {
                // Every kind that reaches the default case refreshes its title and list and lays
                // out slots[15] as the scroll node of slots[14] before its own rows are built.
                ClueRules.refreshTitle(state);
                ClueRules.updateLayout((GameState) state.slots[14]);
                freeTree((GameState) state.slots[16]);
                GameState scroll = (GameState) state.slots[15];
                scroll.slots[1] = (GameState) state.slots[14];
                updateScroll(scroll);
                short kind = state.kind;
                // Kind 73 shows a version label, kind 166 sizes a label and its block, kind 115
                // hands over to ActionRules.layoutRows, kind 172 builds thirteen styled rows, and
                // any other kind builds stat rows.
                if (kind != 73) {
                    if (kind != 166) {
                        if (kind != 115) {
                            if (kind != 172) {
                                short y = 0;
                                int valueIndex = 0;
                                // Rows stack by depth. Each text row, one whose kind chains to
                                // 196, gets the label item 19 + valueIndex followed by a value
                                // taken from slots[17], and valueIndex advances only on text rows.
                                for (int i = 0; i < ((GameState) state.slots[14]).stats[1]; i++) {
                                    GameState row = ((GameState[]) ((GameState) state.slots[14]).slots[4])[i];
                                    FrameBuilder.setPosition(getLength(row), y, row);
                                    if (row instanceof GameState && FrameBuilder.hasChainTo(row.kind, (short) 196)) {
                                        Block text = new Block();
                                        ActionRules.appendChars(((Block) FrameBuilder.nextItem(19 + valueIndex, (GameState) state.slots[6])).chars, text);
                                        Block value = new Block();
                                        if (valueIndex == 1) {
                                            // The second text row shows entry 1 of the int array,
                                            // a slash and the mode byte of slots[17].
                                            ActionRules.appendChars(new Block(((int[]) ((GameState) state.slots[17]).slots[4])[1]).chars, value);
                                            ActionRules.appendChars(FrameBuilder.encodeString("/").chars, value);
                                            ActionRules.appendChars(new Block((int) (byte) ((GameState) state.slots[17]).mode).chars, value);
                                        } else if (valueIndex == 2) {
                                            int ratio = 0;
                                            if ((byte) ((GameState) state.slots[17]).mode > 0) {
                                                // x * 4 << 16 shifts after multiplying, so the ratio
                                                // is 4 * value in 16.16 fixed point divided by mode.
                                                // For a value of 3 and mode 6 it is 786432 / 6 =
                                                // 131072, which is 2.0. A mode of 0 or less leaves
                                                // the ratio at 0.
                                                ratio = (((int[]) ((GameState) state.slots[17]).slots[4])[1] * 4 << 16) / (byte) ((GameState) state.slots[17]).mode;
                                            }
                                            ActionRules.appendChars(new Block(ratio, 16, 2).chars, value);
                                            ActionRules.appendChars(FrameBuilder.encodeString("/").chars, value);
                                            ActionRules.appendChars(new Block(4).chars, value);
                                        } else if (valueIndex == 3) {
                                            GameState time = (GameState) ((GameState) state.slots[17]).slots[2];
                                            // stats[0] holds seconds. 45296 gives 45296 % 86400 /
                                            // 3600 = 12 hours and 45296 % 3600 / 60 = 34 minutes,
                                            // shown as 12:34.
                                            int hours = time.stats[0] % 86400 / 3600;
                                            ActionRules.appendChars(new Block(hours).chars, value);
                                            ActionRules.appendChars(FrameBuilder.encodeString(":").chars, value);
                                            int minutes = time.stats[0] % 3600 / 60;
                                            // Minutes below 10 get a leading 0, so 5 shows as 05.
                                            if (minutes < 10) {
                                                ActionRules.appendChars(FrameBuilder.encodeString("0").chars, value);
                                            }
                                            ActionRules.appendChars(new Block(minutes).chars, value);
                                        } else if (valueIndex == 4) {
                                            // The fifth text row holds seconds and is shown as
                                            // minutes:seconds, so 125 shows as 2:05.
                                            int totalSeconds = ((int[]) ((GameState) state.slots[17]).slots[4])[valueIndex];
                                            int minutes = totalSeconds / 60;
                                            ActionRules.appendChars(new Block(minutes).chars, value);
                                            ActionRules.appendChars(FrameBuilder.encodeString(":").chars, value);
                                            int seconds = totalSeconds % 60;
                                            if (seconds < 10) {
                                                ActionRules.appendChars(FrameBuilder.encodeString("0").chars, value);
                                            }
                                            ActionRules.appendChars(new Block(seconds).chars, value);
                                        } else {
                                            ActionRules.appendChars(new Block(((int[]) ((GameState) state.slots[17]).slots[4])[valueIndex]).chars, value);
                                        }
                                        ActionRules.appendChars(value.chars, text);
                                        ActionRules.setSourceAndRefresh(text, row);
                                        valueIndex++;
                                    }
                                    y += getDepth(row);
                                }
                            } else {
                                short rowY = 0;
                                short rowHeight = 0;
                                GameState content = nodeAt(0, (GameState) state.slots[14]);
                                // Builds thirteen rows, each stacked below the previous one by its
                                // y plus depth; the flag picks between two sets of styles and
                                // icons.
                                for (int row = 0; row < 13; row++) {
                                    // Each row's flag selects fonts 11 and 9 and colours 14
                                    // instead of 12, 10 and 13, and strip style 7 instead of 8.
                                    boolean flagged = FrameBuilder.isFlagSet(row, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[0]);
                                    int labelFontItem = 12;
                                    int valueFontItem = 10;
                                    int colorsItem = 13;
                                    if (flagged) {
                                        labelFontItem = 11;
                                        valueFontItem = 9;
                                        colorsItem = 14;
                                    }
                                    GameState labelFont = (GameState) FrameBuilder.nextItem(labelFontItem, (GameState) state.slots[6]);
                                    GameState valueFont = (GameState) FrameBuilder.nextItem(valueFontItem, (GameState) state.slots[6]);
                                    short[] colors = (short[]) FrameBuilder.nextItem(colorsItem, (GameState) state.slots[6]);
                                    // Row r uses items 54 + 2r and 55 + 2r for its label and
                                    // value, 15 + r for the strip, 28 + r for the box and 41 + r
                                    // for the icon.
                                    GameState label = (GameState) FrameBuilder.nextItem(54 + 2 * row, (GameState) state.slots[6]);
                                    GameState value = (GameState) FrameBuilder.nextItem(54 + (2 * row + 1), (GameState) state.slots[6]);
                                    GameState strip = (GameState) FrameBuilder.nextItem(15 + row, (GameState) state.slots[6]);
                                    GameState box = (GameState) FrameBuilder.nextItem(28 + row, (GameState) state.slots[6]);
                                    GameState icon = (GameState) FrameBuilder.nextItem(41 + row, (GameState) state.slots[6]);
                                    FrameBuilder.attachChild(content, strip);
                                    // Each strip starts at the previous row's value y plus that
                                    // row's box depth; the first starts at 0.
                                    FrameBuilder.setPosition((short) 0, (short) (rowY + rowHeight), strip);
                                    int unflagged;
                                    if (!flagged) unflagged = 1;
                                    else unflagged = 0;
                                    int stripStyleItem = 7;
                                    if (unflagged != 0) stripStyleItem = 8;
                                    ClueRules.layoutCells(strip, 0, 0, (GameState) FrameBuilder.nextItem(stripStyleItem, (GameState) state.slots[6]));
                                    FrameBuilder.attachChild(content, label);
                                    FrameBuilder.setPosition(getLength(label), (short) (rowY + rowHeight), label);
                                    setStyle(labelFont, label);
                                    // Rows 1, 2 and 3 keep replacing their marker with 16, 26 or
                                    // 38 until replaceMarker reports no more.
                                    if (row == 1 || row == 2 || row == 3) {
                                        Block text = new Block(ActionRules.getText(value));
                                        if (row == 1) {
                                            while (ClueRules.replaceMarker(text, 16)) {
                                            }
                                        } else if (row == 2) {
                                            while (ClueRules.replaceMarker(text, 26)) {
                                            }
                                        } else {
                                            while (ClueRules.replaceMarker(text, 38)) {
                                            }
                                        }
                                        ActionRules.setSourceAndRefresh(text, value);
                                    }
                                    FrameBuilder.attachChild(content, value);
                                    FrameBuilder.setPosition(getLength(value), (short) (ActionRules.getY(label) + getDepth(label)), value);
                                    setStyle(valueFont, value);
                                    // The box is as tall as the taller of the value and the icon.
                                    short height = getDepth(value);
                                    if (height < getDepth(icon)) {
                                        height = getDepth(icon);
                                    }
                                    FrameBuilder.attachChild(content, box);
                                    ClueRules.setSize(ClueRules.getWidth(box), height, box);
                                    FrameBuilder.setPosition(getLength(box), ActionRules.getY(value), box);
                                    ClueRules.setColors(colors, box);
                                    freeTree(value);
                                    FrameBuilder.attachChild(content, icon);
                                    // The icon is centred vertically on the value, at the box's x.
                                    FrameBuilder.setPosition(getLength(box), (short) (ActionRules.getY(value) + ((getDepth(value) - getDepth(icon)) / 2)), icon);
                                    setFlagValue(flagged, icon);
                                    rowY = ActionRules.getY(value);
                                    rowHeight = getDepth(box);
                                }
                            }
                        } else {
                            ActionRules.layoutRows(state);
                        }
                    } else {
                        GameState ld2 = (GameState) FrameBuilder.nextItem(6, (GameState) state.slots[6]);
                        GameState label = (GameState) FrameBuilder.nextItem(7, (GameState) state.slots[6]);
                        // The width is the width of slots[19] minus that of slots[18], plus 5; the
                        // label is 12 units narrower.
                        short width = (short) (ClueRules.getWidth((GameState) state.slots[19]) - ClueRules.getWidth((GameState) state.slots[18]) + 5);
                        ClueRules.setSize(width, getDepth((GameState) state.slots[14]), nodeAt(0, (GameState) state.slots[14]));
                        ClueRules.setSize(width, getDepth(ld2), ld2);
                        ClueRules.setSize((short) (width - 5 - 4 - 3), getDepth(label), label);
                        // The label text is entry 38 + stats[5] of the loaded table.
                        int textIndex = 38 + state.stats[5];
                        GameState table = ClueRules.loadTable(-2137128795);
                        Block text = (Block) FrameBuilder.nextItem(textIndex, (GameState) table.slots[0]);
                        FrameBuilder.collapseTree(table);
                        ActionRules.setSourceAndRefresh(text, label);
                        GameState ld5 = (GameState) FrameBuilder.nextItem(8, (GameState) state.slots[6]);
                        GameState ld6 = nodeAt(1, ld5);
                        int code = state.stats[5];
                        int blockIndex;
                        // Code 7 maps to block 28 and other codes to 22 plus the code.
                        if (code == 7) blockIndex = 28;
                        else blockIndex = 22 + code;
                        ActionRules.setSourceAndRefresh(loadBlock(blockIndex), ld6);
                        ClueRules.layoutCells(nodeAt(0, ld5), width, 0, null);
                        updateScroll((GameState) state.slots[15]);
                        freeTree((GameState) state.slots[14]);
                    }
                } else {
                    GameState versionLabel = (GameState) FrameBuilder.nextItem(7, (GameState) state.slots[6]);
                    // Build the version text and mark it when it differs from the MIDlet-Version
                    // property.
                    Block dot = new Block(FrameBuilder.encodeString("."));
                    Block version = new Block((byte) 1);
                    ActionRules.appendChars(dot.chars, version);
                    ActionRules.appendChars(new Block((byte) 39).chars, version);
                    ActionRules.appendChars(dot.chars, version);
                    ActionRules.appendChars(new Block((short) 40).chars, version);
                    Block versionText = new Block(version);
                    Block shown;
                    if (ClueRules.sameContent(versionText, new Block(ClueRules.loadProperty(FrameBuilder.encodeString("MIDlet-Version"))))) {
                        shown = versionText;
                    } else {
                        ActionRules.appendChars(FrameBuilder.encodeString("-Error").chars, versionText);
                        shown = versionText;
                    }
                    ActionRules.setSourceAndRefresh(new Block(shown.chars), versionLabel);
                    ActionRules.layoutRows(state);
                }
                // From here on every default-case kind shares the same scroll setup as kinds 61
                // and 150, but measures the lowest child bottom instead of a line count.
                GameState list = (GameState) state.slots[14];
                GameState content = nodeAt(0, list);
                GameState scrollBar = nodeAt(1, list);
                GameState previousArrow = nodeAt(0, scrollBar);
                GameState nextArrow = nodeAt(1, scrollBar);
                short listWidth = ClueRules.getWidth(list);
                short listHeight = getDepth(list);
                short arrowWidth = ClueRules.getWidth(previousArrow);
                short arrowHeight = getDepth(previousArrow);
                int contentWidth = listWidth;
                int contentHeight = listHeight;
                list.slots[5] = nextArrow;
                list.slots[6] = previousArrow;
                list.slots[7] = content;
                short lineHeight = 0;
                int childCount = list.stats[1];
                int bottom = 0;
                // bottom is the lowest bottom among the children. lineHeight comes only from
                // children that chain to kind 196, the last such child setting it, so at least one
                // must exist because it is used as a divisor below.
                for (int i = 0; i < childCount; i++) {
                    GameState child = ((GameState[]) list.slots[4])[i];
                    int childBottom;
                    if (child instanceof GameState && FrameBuilder.hasChainTo(child.kind, (short) 196)) {
                        GameState entry = ((GameState[]) list.slots[4])[i];
                        childBottom = ActionRules.getY(entry) + getDepth(entry);
                        lineHeight = ClueRules.getLineHeight(entry);
                    } else {
                        GameState entry = ((GameState[]) list.slots[4])[i];
                        short top = ActionRules.getY(entry);
                        childBottom = top + getDepth(entry);
                    }
                    if (childBottom > bottom) {
                        bottom = childBottom;
                    }
                }
                int visibleRows = listHeight / lineHeight;
                // Content taller than the visible rows: narrow it and show the scroll bar.
                if ((bottom / lineHeight) > visibleRows) {
                    contentHeight = lineHeight * visibleRows;
                    contentWidth = listWidth - arrowWidth;
                    FrameBuilder.setPosition((short) (listWidth - arrowWidth), (short) 0, scrollBar);
                    ClueRules.setSize(arrowWidth, (short) contentHeight, scrollBar);
                    FrameBuilder.setPosition((short) 0, (short) 0, previousArrow);
                    FrameBuilder.setPosition((short) 0, (short) (contentHeight - arrowHeight), nextArrow);
                }
                ClueRules.setSize((short) contentWidth, (short) contentHeight, content);
                ClueRules.updateLayout(list);
                updateScroll((GameState) state.slots[15]);
                // Item -1 keeps its own width and takes the depth of the first node of slots[14].
                GameState item = (GameState) FrameBuilder.nextItem(-1, (GameState) state.slots[6]);
                short width = pair(ClueRules.getWidth(item), getDepth(item))[0];
                GameState ld8 = nodeAt(0, (GameState) state.slots[14]);
                ClueRules.setSize(width, pair(ClueRules.getWidth(ld8), getDepth(ld8))[1], item);
                return;
            }
        }
    }

	public static int getLastSlot(final GameState node) {
		// Reads stats[2] of the slots[16] entry at index stats[2] and subtracts one, so a stored 0
		// gives -1, which processCommand treats as having no last slot.
		return ((GameState[])node.slots[16])[node.stats[2]].stats[2] - 1;
	}

	public static short getDefaultSize() {
		return (short)31;
	}

	// Creates the child entries and slot arrays of an entry according to its kind.
	public static void initFrame(final GameState entry) {
		// checkValid later tests the slots filled here. For example, kind 120 fills slots 1, 5 and
		// 6, and checkValid checks exactly those three.
		switch (entry.kind) {
			case 1:
			case 214: {
				// Kinds 1 and 214 only load their table into slots[1], the slot that checkValid
				// tests for them.
				entry.slots[1] = ClueRules.loadTable(491535);
				break;
			}
			case 19:
			case 41:
			case 58:
			case 61:
			case 73:
			case 115:
			case 150:
			case 172: {
				// The two groups of kinds below make the same single call.
				ClueRules.assignParent(entry);
				break;
			}
			case 37:
			case 127:
			case 144:
			case 168: {
				ClueRules.assignParent(entry);
				break;
			}
			case 4: {
				entry.slots[1] = ClueRules.loadTable(1605681);
				// Eight empty entries; the loop sets each to null explicitly.
				entry.slots[7] = new GameState[8];
				for (int i = 0; i < ((GameState[])entry.slots[7]).length; ++i) {
					((GameState[])entry.slots[7])[i] = null;
				}
				break;
			}
			case 18: {
				FrameBuilder.initComponents(entry);
				final GameState board = (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13];
				// The child in slots[14] is built from this entry and the board's resolved target
				// and then initialized recursively, so the branch of its own kind 63 runs too.
				entry.slots[14] = new GameState(entry, FrameBuilder.resolveTarget(board), 63);
				initFrame((GameState)entry.slots[14]);
				break;
			}
			case 31: {
				FrameBuilder.initComponents(entry);
				entry.slots[15] = new GameState(entry, 52);
				initFrame((GameState)entry.slots[15]);
				// stats[6] starts at -1, which updateSelection reads as no current selection.
				entry.stats[6] = -1;
				entry.slots[20] = new GameState[6];
				for (int j = 0; j < ((GameState[])entry.slots[20]).length; ++j) {
					((GameState[])entry.slots[20])[j] = null;
				}
				entry.slots[16] = new GameState[6];
				for (int j = 0; j < ((GameState[])entry.slots[16]).length; ++j) {
					((GameState[])entry.slots[16])[j] = null;
				}
				entry.slots[21] = new GameState[6];
				for (int j = 0; j < ((GameState[])entry.slots[21]).length; ++j) {
					((GameState[])entry.slots[21])[j] = null;
				}
				// Each of the six slots[16] tables is loaded with getResourceId(j, 1); checkValid
				// requires all six.
				for (int j = 0; j < 6; ++j) {
					((GameState[])entry.slots[16])[j] = ClueRules.loadTable(FrameBuilder.getResourceId(j, 1));
				}
				break;
			}
			case 47: {
				break;
			}
			case 52: {
				entry.slots[1] = ClueRules.loadTable(1015839);
				entry.slots[4] = new GameState[6];
				for (int j = 0; j < ((GameState[])entry.slots[4]).length; ++j) {
					((GameState[])entry.slots[4])[j] = null;
				}
				entry.slots[3] = new byte[12][];
				for (int j = 0; j < ((byte[][])entry.slots[3]).length; ++j) {
					((byte[][])entry.slots[3])[j] = null;
				}
				break;
			}
			case 53: {
				// initTiles must run first because it reads slots[3] and slots[5] and creates the
				// slots[4] frame.
				initTiles(entry);
				entry.slots[17] = ClueRules.loadTable(5505192);
				// Every grid array below holds rows times columns entries, taken from stats[0] and
				// stats[3] of slots[5].
				int size = ((GameState)entry.slots[5]).stats[0];
				final int count = ((GameState)entry.slots[5]).stats[3];
				final GameState[] grid = new GameState[size * count];
				entry.slots[8] = grid;
				for (int j = 0; j < grid.length; ++j) {
					grid[j] = null;
				}
				entry.slots[33] = new GameState[12];
				for (int j = 0; j < ((GameState[])entry.slots[33]).length; ++j) {
					((GameState[])entry.slots[33])[j] = null;
				}
				entry.slots[27] = new GameState[12];
				for (int j = 0; j < ((GameState[])entry.slots[27]).length; ++j) {
					((GameState[])entry.slots[27])[j] = null;
				}
				entry.slots[24] = new GameState[size * count];
				for (int j = 0; j < ((GameState[])entry.slots[24]).length; ++j) {
					((GameState[])entry.slots[24])[j] = null;
				}
				entry.slots[19] = new GameState[size * count];
				for (int j = 0; j < ((GameState[])entry.slots[19]).length; ++j) {
					((GameState[])entry.slots[19])[j] = null;
				}
				entry.slots[23] = new GameState[4];
				for (int j = 0; j < ((GameState[])entry.slots[23]).length; ++j) {
					((GameState[])entry.slots[23])[j] = null;
				}
				break;
			}
			case 46: {
				FrameBuilder.updateRandomSlot(entry);
				entry.slots[21] = new GameState(entry, 183);
				initFrame((GameState)entry.slots[21]);
				break;
			}
			case 77: {
				entry.slots[0] = ClueRules.loadTable(0);
				break;
			}
			case 63:
			case 146: {
				initTiles(entry);
				entry.slots[19] = ClueRules.loadTable(327690);
				entry.slots[16] = new GameState[12];
				for (int l = 0; l < ((GameState[])entry.slots[16]).length; ++l) {
					((GameState[])entry.slots[16])[l] = null;
				}
				// Twelve kind 206 children are created under slots[3], each initialized right
				// away, so each loads its three tables and two kind 192 nodes.
				for (int i = 0; i < 12; ++i) {
					((GameState[])entry.slots[16])[i] = new GameState((GameState)entry.slots[3], 206);
					initFrame(((GameState[])entry.slots[16])[i]);
				}
				entry.slots[18] = new GameState((GameState)entry.slots[3], 64);
				initFrame((GameState)entry.slots[18]);
				entry.slots[17] = new GameState((GameState)entry.slots[3], 86);
				initFrame((GameState)entry.slots[17]);
				// slots[26] has one entry per grid cell; refreshFrame later puts each non-empty
				// cell's image in it.
				entry.slots[26] = new GameState[((GameState)entry.slots[5]).stats[3] * ((GameState)entry.slots[5]).stats[0]];
				for (int m = 0; m < ((GameState[])entry.slots[26]).length; ++m) {
					((GameState[])entry.slots[26])[m] = null;
				}
				entry.slots[21] = new GameState(163);
				entry.slots[23] = new GameState(163);
				entry.slots[22] = new GameState(163);
				entry.slots[20] = ClueRules.loadTable(557073);
				entry.slots[27] = new GameState[4];
				for (int j = 0; j < ((GameState[])entry.slots[27]).length; ++j) {
					((GameState[])entry.slots[27])[j] = null;
				}
				break;
			}
			case 64: {
				entry.slots[1] = ClueRules.loadTable(1638450);
				entry.slots[4] = new GameState[9];
				for (int j = 0; j < ((GameState[])entry.slots[4]).length; ++j) {
					((GameState[])entry.slots[4])[j] = null;
				}
				entry.slots[3] = new byte[18][];
				for (int j = 0; j < ((byte[][])entry.slots[3]).length; ++j) {
					((byte[][])entry.slots[3])[j] = null;
				}
				break;
			}
			case 69: {
				FrameBuilder.initComponents(entry);
				break;
			}
			case 80: {
				entry.slots[1] = ClueRules.loadTable(360459);
				break;
			}
			case 85: {
				// Three kind 230 column nodes; the kind 85 layout sizes and places them.
				final GameState firstColumn = new GameState(230);
				entry.slots[4] = firstColumn;
				final GameState secondColumn = new GameState(230);
				entry.slots[5] = secondColumn;
				final GameState thirdColumn = new GameState(230);
				entry.slots[6] = thirdColumn;
				break;
			}
			case 86: {
				entry.slots[1] = ClueRules.loadTable(262152);
				entry.slots[4] = new GameState[4];
				for (int j = 0; j < ((GameState[])entry.slots[4]).length; ++j) {
					((GameState[])entry.slots[4])[j] = null;
				}
				entry.slots[5] = new GameState[4];
				for (int j = 0; j < ((GameState[])entry.slots[5]).length; ++j) {
					((GameState[])entry.slots[5])[j] = null;
				}
				entry.slots[2] = new GameState(29);
				break;
			}
			case 89: {
				final GameState table = ClueRules.loadTable(32769);
				entry.slots[0] = table;
				break;
			}
			case 90: {
				FrameBuilder.initComponents(entry);
				break;
			}
			case 94: {
				entry.slots[0] = ClueRules.loadTable(FrameBuilder.getResourceId(entry.stats[0], 0));
				entry.slots[2] = new GameState(29);
				break;
			}
			case 100: {
				FrameBuilder.initComponents(entry);
				entry.slots[14] = new GameState(entry, 143);
				initFrame((GameState)entry.slots[14]);
				entry.slots[15] = new GameState(entry, 177);
				initFrame((GameState)entry.slots[15]);
				final GameState board = (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13];
				final GameState view = new GameState(entry, FrameBuilder.resolveTarget(board), 146);
				entry.slots[16] = view;
				initFrame((GameState)entry.slots[16]);
				break;
			}
			case 103: {
				ClueRules.assignParent(entry);
				entry.slots[11] = new GameState(entry, 177);
				initFrame((GameState)entry.slots[11]);
				entry.slots[12] = new GameState(entry, 1);
				initFrame((GameState)entry.slots[12]);
				entry.slots[10] = new GameState(entry, 183);
				initFrame((GameState)entry.slots[10]);
				break;
			}
			case 105: {
				FrameBuilder.initComponents(entry);
				break;
			}
			case 117: {
				ClueRules.assignParent(entry);
				entry.slots[11] = new GameState(entry, 177);
				initFrame((GameState)entry.slots[11]);
				entry.slots[10] = new GameState(entry, 183);
				initFrame((GameState)entry.slots[10]);
				break;
			}
			case 120: {
				// Starts at 183 so that a stats[1] outside 0..7 still gives loadTable a value.
				int resourceId = 183;
				final int type = entry.stats[1];
				switch (type) {
					case 0: {
						resourceId = 1081377;
						break;
					}
					case 1: {
						resourceId = 1146915;
						break;
					}
					case 2: {
						resourceId = 1212453;
						break;
					}
					case 3: {
						resourceId = 1277991;
						break;
					}
					case 4: {
						resourceId = 1343529;
						break;
					}
					case 5: {
						resourceId = 1409067;
						break;
					}
					case 6: {
						resourceId = 1474605;
						break;
					}
					case 7: {
						resourceId = 1540143;
						break;
					}
				}
				entry.slots[1] = ClueRules.loadTable(resourceId);
				// Only when isWithinLimit allows it does the entry get a linked table in slots[8]
				// and a kind 94 child in slots[4].
				if (FrameBuilder.isWithinLimit(entry)) {
					final GameState linkedTable = ClueRules.loadTable(FrameBuilder.getResourceId(entry.stats[6], 1));
					entry.slots[8] = linkedTable;
					entry.slots[4] = new GameState(entry.stats[6], 94);
					initFrame((GameState)entry.slots[4]);
				}
				entry.slots[7] = ClueRules.loadTable(524304);
				// Kind 4 and kind 86 children are built under slots[3] and initialized, and
				// checkValid tests them in slots[5] and slots[6].
				entry.slots[5] = new GameState((GameState)entry.slots[3], 4);
				initFrame((GameState)entry.slots[5]);
				entry.slots[6] = new GameState((GameState)entry.slots[3], 86);
				initFrame((GameState)entry.slots[6]);
				break;
			}
			case 132: {
				FrameBuilder.initComponents(entry);
				entry.slots[14] = new GameState(entry, 167);
				initFrame((GameState)entry.slots[14]);
				entry.slots[15] = new GameState(entry, 143);
				initFrame((GameState)entry.slots[15]);
				entry.slots[19] = new GameState(entry, 138);
				initFrame((GameState)entry.slots[19]);
				entry.slots[16] = new GameState(entry, 177);
				initFrame((GameState)entry.slots[16]);
				final GameState board = (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13];
				final GameState view = new GameState(entry, FrameBuilder.resolveTarget(board), 53);
				entry.slots[17] = view;
				initFrame((GameState)entry.slots[17]);
				final GameState entity = FrameBuilder.getActiveEntity((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
				final int level = ActionRules.getSecondaryCount(entity);
				final int counter = FrameBuilder.getCounter(entity);
				// The kind 18-style view child in slots[18] takes the active entity's secondary
				// count and counter.
				entry.slots[18] = new GameState(entry, level, counter);
				initFrame((GameState)entry.slots[18]);
				break;
			}
			case 138: {
				entry.slots[1] = ClueRules.loadTable(425997);
				final int length = 3;
				// Slot 7 starts as three 1s and slot 6 as three 0s; both arrays have the length
				// given by length.
				final int[] ones = (int[])(entry.slots[7] = new int[length]);
				for (int j = 0; j < 3; ++j) {
					ones[j] = 1;
				}
				final int[] zeros = (int[])(entry.slots[6] = new int[length]);
				for (int j = 0; j < 3; ++j) {
					zeros[j] = 0;
				}
				break;
			}
			case 143: {
				entry.slots[1] = ClueRules.loadTable(196614);
				break;
			}
			case 154: {
				FrameBuilder.updateRandomSlot(entry);
				entry.slots[21] = new GameState(entry, 183);
				initFrame((GameState)entry.slots[21]);
				break;
			}
			case 166: {
				ClueRules.assignParent(entry);
				entry.slots[17] = ClueRules.loadTable(FrameBuilder.getResourceId(entry.stats[5], 1));
				break;
			}
			case 167: {
				entry.slots[1] = ClueRules.loadTable(163845);
				entry.slots[3] = new boolean[7];
				for (int j = 0; j < ((boolean[])entry.slots[3]).length; ++j) {
					((boolean[])entry.slots[3])[j] = false;
				}
				break;
			}
			case 171: {
				ClueRules.assignParent(entry);
				entry.slots[10] = new GameState(entry, 1);
				initFrame((GameState)entry.slots[10]);
				entry.slots[13] = new GameState[3];
				for (int k = 0; k < ((GameState[])entry.slots[13]).length; ++k) {
					((GameState[])entry.slots[13])[k] = null;
				}
				entry.slots[11] = new GameState[3];
				for (int k = 0; k < ((GameState[])entry.slots[11]).length; ++k) {
					((GameState[])entry.slots[11])[k] = null;
				}
				entry.slots[12] = new GameState[4];
				for (int k = 0; k < ((GameState[])entry.slots[12]).length; ++k) {
					((GameState[])entry.slots[12])[k] = null;
				}
				entry.slots[15] = new GameState[4];
				for (int k = 0; k < ((GameState[])entry.slots[15]).length; ++k) {
					((GameState[])entry.slots[15])[k] = null;
				}
				break;
			}
			case 177: {
				entry.slots[1] = ClueRules.loadTable(1048608);
				break;
			}
			case 183: {
				entry.slots[1] = ClueRules.loadTable(229383);
				entry.slots[3] = new GameState((GameState)entry.slots[0], 86);
				initFrame((GameState)entry.slots[3]);
				break;
			}
			case 201: {
				initTiles(entry);
				break;
			}
			case 202: {
				// The default tableId equals the base id for row 2. Any row outside 0..11 keeps that
				// value, and gear is used only for rows 2 to 11.
				final int row = entry.stats[0];
				final int gear = entry.stats[1];
				int tableId = 3375207;
				switch (row) {
					case 0: {
						tableId = 3244131;
						break;
					}
					case 1: {
						tableId = 3309669;
						break;
					}
					case 2: {
						tableId = 3375207;
						if (gear == 2) {
							tableId = 3506283;
							break;
						}
						if (gear == 1) {
							tableId = 3440745;
							break;
						}
						break;
					}
					case 3: {
						tableId = 3571821;
						if (gear == 2) {
							tableId = 3702897;
							break;
						}
						if (gear == 1) {
							tableId = 3637359;
							break;
						}
						break;
					}
					case 4: {
						tableId = 3768435;
						if (gear == 2) {
							tableId = 3899511;
							break;
						}
						if (gear == 1) {
							tableId = 3833973;
							break;
						}
						break;
					}
					case 5: {
						tableId = 3965049;
						if (gear == 2) {
							tableId = 4096125;
							break;
						}
						if (gear == 1) {
							tableId = 4030587;
							break;
						}
						break;
					}
					case 6: {
						tableId = 4161663;
						if (gear == 2) {
							tableId = 4292739;
							break;
						}
						if (gear == 1) {
							tableId = 4227201;
							break;
						}
						break;
					}
					case 7: {
						tableId = 4358277;
						if (gear == 2) {
							tableId = 4489353;
							break;
						}
						if (gear == 1) {
							tableId = 4423815;
							break;
						}
						break;
					}
					case 8: {
						tableId = 4554891;
						if (gear == 2) {
							tableId = 4685967;
							break;
						}
						if (gear == 1) {
							tableId = 4620429;
							break;
						}
						break;
					}
					case 9: {
						tableId = 4751505;
						if (gear == 2) {
							tableId = 4882581;
							break;
						}
						if (gear == 1) {
							tableId = 4817043;
							break;
						}
						break;
					}
					case 10: {
						tableId = 4948119;
						if (gear == 2) {
							tableId = 5079195;
							break;
						}
						if (gear == 1) {
							tableId = 5013657;
							break;
						}
						break;
					}
					case 11: {
						tableId = 5144733;
						if (gear == 2) {
							tableId = 5275809;
							break;
						}
						if (gear == 1) {
							tableId = 5210271;
							break;
						}
						break;
					}
				}
				entry.slots[0] = ClueRules.loadTable(tableId);
				break;
			}
			case 208: {
				ClueRules.assignParent(entry);
				final GameState phase = (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[14];
				// A kind 208 entry initializes slot 0 of the root's phase node rather than a child
				// of its own; checkValid tests that same node.
				initFrame((GameState)phase.slots[0]);
				break;
			}
			case 206: {
				entry.slots[1] = ClueRules.loadTable(5505192);
				entry.slots[4] = ClueRules.loadTable(2949210);
				entry.slots[5] = ClueRules.loadTable(557073);
				entry.slots[2] = new GameState(29);
				entry.slots[14] = new GameState(192);
				entry.slots[15] = new GameState(192);
				break;
			}
			default: {
				// Any kind not listed only has its random slot updated.
				FrameBuilder.updateRandomSlot(entry);
				break;
			}
		}
	}

    /**
     * Serializes node into writer by kind. writeByte stores single bytes, keeping only the low 8
     * bits of an int; writeInt stores 32-bit big-endian values; FrameBuilder.setMode stores single
     * flags. Nested nodes are written recursively in a fixed order with no tags or lengths except
     * where a count is written, so a reader must consume the fields in exactly this order.
     */
    public static void writeOperands(GameState writer, GameState node) {
        switch (node.kind) {
            // stats[1] is written before stats[0] on purpose; swapping them changes the layout.
            case 3:
                writeByte((byte) node.stats[1], writer);
                writeByte((byte) node.stats[0], writer);
                break;
            case 87:
                // Each of the three ints is cut to its low byte.
                writeByte((byte) ((int[]) node.slots[0])[0], writer);
                writeByte((byte) ((int[]) node.slots[0])[1], writer);
                writeByte((byte) ((int[]) node.slots[0])[2], writer);
                break;
            case 159:
                writeByte((byte) ((int[]) node.slots[0])[0], writer);
                writeByte((byte) ((int[]) node.slots[0])[1], writer);
                writeByte((byte) ((int[]) node.slots[0])[2], writer);
                writeByte((byte) ((int[]) node.slots[0])[3], writer);
                writeByte((byte) ((int[]) node.slots[0])[4], writer);
                writeByte((byte) ((int[]) node.slots[0])[5], writer);
                writeByte((byte) ((int[]) node.slots[0])[6], writer);
                // The seven array entries come first and stats[0] last.
                writeByte((byte) node.stats[0], writer);
                break;
            case 134:
                // Only the node in slots[1] is serialized; this node adds nothing of its own.
                writeOperands(writer, (GameState) node.slots[1]);
                break;
            case 198:
                // The node is fetched and its active state read before the bytes are written. mode
                // is cleared only after the write, so the written data reflects the state before
                // the reset.
                ClueRules.seekTo(0, node);
                // The active flag is selection != 0, as isSelected reads it, and it is written as
                // a full int rather than a byte.
                int active = (LineLayout.isSelected(node)) ? 1 : 0;
                writeInt(active, writer);
                // Appends the node's own bytes, as many as FrameBuilder.getCount reports, after
                // the flag.
                appendBytes((byte[]) node.slots[0], FrameBuilder.getCount(node), writer);
                node.mode = (short) 0;
                break;
            case 229:
                // The count stats[0] is written as a single byte, and the same count drives the
                // loop. A count above 127 is still looped in full, but its byte reads back
                // negative when treated as signed.
                writeInt(node.stats[1], writer);
                writeByte((byte) node.stats[0], writer);
                for (int i = 0; i < node.stats[0]; i++) {
                    writeInt(((int[]) node.slots[0])[i], writer);
                }
                break;
            case 104:
                // Kinds 104 and 49 share this layout: an int from stats[0] followed by bytes from
                // stats[2] and stats[3].
                writeInt(node.stats[0], writer);
                writeByte((byte) node.stats[2], writer);
                writeByte((byte) node.stats[3], writer);
                break;
            case 158:
                // One byte from stats[0] and then twelve bytes from the array.
                writeByte((byte) node.stats[0], writer);
                for (int i = 0; i < 12; i++) {
                    writeByte((byte) ((int[]) node.slots[0])[i], writer);
                }
                break;
            case 98:
                writeInt(node.stats[1], writer);
                writeByte((byte) node.stats[0], writer);
                FrameBuilder.setMode(node.mode != 0, writer);
                break;
            case 189:
                writeByte((byte) node.stats[0], writer);
                break;
            case 27:
                // Kind 27 writes its stats in the order 7, 5, 4, 1, 2, 6, 0, 3, followed by three
                // bytes from the array.
                writeByte((byte) node.stats[7], writer);
                writeByte((byte) node.stats[5], writer);
                writeByte((byte) node.stats[4], writer);
                writeByte((byte) node.stats[1], writer);
                writeByte((byte) node.stats[2], writer);
                writeByte((byte) node.stats[6], writer);
                writeByte((byte) node.stats[0], writer);
                writeByte((byte) node.stats[3], writer);
                for (int i = 0; i < 3; i++) {
                    writeByte((byte) ((int[]) node.slots[0])[i], writer);
                }
                break;
            case 185:
                // The first array has 13 flags and the other four have 12. The arrays are written
                // in the order slots 0, 2, 3, 4, 1, each flag as one byte of 0 or 1.
                for (int i = 0; i < 13; i++) {
                    writeByte((byte) ((((boolean[]) node.slots[0])[i]) ? 1 : 0), writer);
                }
                for (int i = 0; i < 12; i++) {
                    writeByte((byte) ((((boolean[]) node.slots[2])[i]) ? 1 : 0), writer);
                }
                for (int i = 0; i < 12; i++) {
                    writeByte((byte) ((((boolean[]) node.slots[3])[i]) ? 1 : 0), writer);
                }
                for (int i = 0; i < 12; i++) {
                    writeByte((byte) ((((boolean[]) node.slots[4])[i]) ? 1 : 0), writer);
                }
                for (int i = 0; i < 12; i++) {
                    writeByte((byte) ((((boolean[]) node.slots[1])[i]) ? 1 : 0), writer);
                }
                // The writer is marked as holding data, which the reader checks first.
                ActionRules.setModeFlag(true, writer);
                break;
            case 34:
                // mergeSpacing runs first because it can change slots[2].stats[0], which is written
                // after the mode byte.
                mergeSpacing(node);
                writeByte((byte) node.mode, writer);
                writeInt(((GameState) node.slots[2]).stats[0], writer);
                for (int i = 0; i < 8; i++) {
                    // Exactly eight ints are taken from slots[4], so the array needs at least eight
                    // entries.
                    writeInt(((int[]) node.slots[4])[i], writer);
                }
                ActionRules.setModeFlag(true, writer);
                break;
            case 60:
                // Writes a fixed header: the dice flag, the last mode as a short, a zero byte, a
                // false flag, two zero shorts, the corridor flag, the language and enabled value
                // as ints and this node's mode flag. The node in slots[0] follows, then twelve
                // bytes each from slots[4] and slots[1].
                GameState dice = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11];
                short diceFlag = dice.mode;
                short dX = ActionRules.getLastModeOf((GameState) dice.slots[0]);
                short turn = ClueRules.getLanguage();
                short level = ClueRules.getEnabledValue(node);
                boolean corridor = isActive(getCachedEntry());
                FrameBuilder.setMode(diceFlag != 0, writer);
                ActionRules.writeShort(dX, writer);
                writeByte((byte) 0, writer);
                FrameBuilder.setMode(false, writer);
                ActionRules.writeShort((short) 0, writer);
                ActionRules.writeShort((short) 0, writer);
                FrameBuilder.setMode(corridor, writer);
                writeInt(turn, writer);
                writeInt(level, writer);
                FrameBuilder.setMode(node.mode != 0, writer);
                writeOperands(writer, (GameState) node.slots[0]);
                int[] entries = (int[]) node.slots[4];
                for (int i = 0; i < 12; i++) {
                    writeByte((byte) entries[i], writer);
                }
                entries = (int[]) node.slots[1];
                for (int i = 0; i < 12; i++) {
                    writeByte((byte) entries[i], writer);
                }
                ActionRules.setModeFlag(true, writer);
                break;
            case 67:
                // The child count is written as one byte before the children. Each child is taken
                // off the queue, serialized, then enqueued back onto the same parent.
                int size = getCount((GameState) node.slots[0]);
                writeByte((byte) size, writer);
                for (int i = 0; i < size; i++) {
                    GameState child = ActionRules.dequeue((GameState) node.slots[0]);
                    writeOperands(writer, child);
                    FrameBuilder.enqueue(child, (GameState) node.slots[0]);
                }
                break;
            case 39:
                // Four bytes from the array, in index order.
                for (int i = 0; i < 4; i++) {
                    writeByte((byte) ((int[]) node.slots[0])[i], writer);
                }
                break;
            case 93:
                writeByte((byte) node.stats[0], writer);
                FrameBuilder.setMode(node.selection != 0, writer);
                break;
            case 44:
                writeInt(node.stats[0], writer);
                break;
            case 191:
                // The vector's size is not written, so the reader must know the element count by
                // other means.
                for (int i = 0; i < ((Vector) node.slots[0]).size(); i++) {
                    writeOperands(writer, (GameState) ((Vector) node.slots[0]).elementAt(i));
                }
                break;
            case 222:
                writeByte((byte) node.stats[1], writer);
                // The two vectors in slots[3] and slots[4] are written one after the other, with no
                // separator or count between them.
                for (int i = 0; i < ((Vector) node.slots[3]).size(); i++) {
                    writeOperands(writer, (GameState) ((Vector) node.slots[3]).elementAt(i));
                }
                for (int i = 0; i < ((Vector) node.slots[4]).size(); i++) {
                    writeOperands(writer, (GameState) ((Vector) node.slots[4]).elementAt(i));
                }
                break;
            case 49:
                writeInt(node.stats[0], writer);
                writeByte((byte) node.stats[2], writer);
                writeByte((byte) node.stats[3], writer);
                break;
            case 186:
                // The nested node comes first, then the vector's entries, then the byte and the
                // flag.
                writeOperands(writer, (GameState) node.slots[0]);
                for (int i = 0; i < ((Vector) node.slots[2]).size(); i++) {
                    writeOperands(writer, (GameState) ((Vector) node.slots[2]).elementAt(i));
                }
                writeByte((byte) node.stats[1], writer);
                FrameBuilder.setMode(node.mode != 0, writer);
                break;
            default:
                // The default layout is the nested node in slots[10], four single-byte fields, and
                // 6, 9 and 12 mode bits from three boolean arrays. Four nested nodes follow.
                writeOperands(writer, (GameState) node.slots[10]);
                writeByte((byte) node.stats[1], writer);
                writeByte((byte) node.mode, writer);
                writeByte((byte) node.limit, writer);
                writeByte((byte) node.selection, writer);
                writeOperands(writer, (GameState) node.slots[3]);
                boolean[] array = (boolean[]) node.slots[1];
                for (int i = 0; i < 6; i++) {
                    FrameBuilder.setMode(array[i], writer);
                }
                array = (boolean[]) node.slots[2];
                for (int i = 0; i < 9; i++) {
                    FrameBuilder.setMode(array[i], writer);
                }
                array = (boolean[]) node.slots[0];
                for (int i = 0; i < 12; i++) {
                    FrameBuilder.setMode(array[i], writer);
                }
                writeOperands(writer, (GameState) node.slots[4]);
                writeOperands(writer, (GameState) node.slots[5]);
                writeOperands(writer, (GameState) node.slots[9]);
                writeOperands(writer, (GameState) node.slots[8]);
                // slots[11] is optional. When it is null, nothing at all is written for it.
                if (node.slots[11] != null) {
                    writeOperands(writer, (GameState) node.slots[11]);
                }
                break;

        }
    }

    /**
     * Stores value as the first of the three ints of row index in slots[0]. breakLines keeps a
     * line's start there, its end in the second int and its width in the third.
     */
    private static void setEntry(GameState node, int index, int value) {
        ((int[]) node.slots[0])[3 * index] = value;
    }

    /**
     * Writes the text for a command node into the target in slots[12]. The target is closed first
     * so the new block replaces its content.
     */
    public static void processCommand(GameState node) {
        switch (node.kind) {
            case 69: {
                ClueRules.closeNode((GameState) node.slots[12]);
                // The focused child of slots[14] decides which group's text is written.
                int index = ((GameState) node.slots[14]).stats[2];
                short flag = ActionRules.getBaseFlag(ClueRules.getChild(index, (GameState) node.slots[14]));
                // Base flags 56..61, 62..70 and 71..78 select three groups of 6, 9 and 8 entries.
                // id is rebased into each group: index, index-6 and index-15. For example, index 8
                // in the second group gives id 2.
                if (flag >= 56 && flag <= 61) {
                    int id = index;
                    Block block;
                    // The board's flag for the entry selects item 10 when set and item 9 when not,
                    // before the code substitution.
                    if (((boolean[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[1])[id]) {
                        block = new Block((Block) FrameBuilder.nextItem(10, (GameState) node.slots[6]));
                    } else {
                        block = new Block((Block) FrameBuilder.nextItem(9, (GameState) node.slots[6]));
                    }
                    // The empty loop keeps substituting until the call returns false.
                    while (substituteCode(block, id)) {
                    }
                    FrameBuilder.writeText(block, (GameState) node.slots[12]);
                    return;
                } else if (flag >= 62 && flag <= 70) {
                    int id = index - 6;
                    Block block;
                    if (((boolean[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[2])[id]) {
                        block = new Block((Block) FrameBuilder.nextItem(12, (GameState) node.slots[6]));
                    } else {
                        block = new Block((Block) FrameBuilder.nextItem(11, (GameState) node.slots[6]));
                    }
                    while (ActionRules.substituteName(block, id)) {
                    }
                    FrameBuilder.writeText(block, (GameState) node.slots[12]);
                    return;
                } else if (flag >= 71 && flag <= 78) {
                    int id = index - 6 - 9;
                    Block block;
                    if (((boolean[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[0])[id]) {
                        block = new Block((Block) FrameBuilder.nextItem(14, (GameState) node.slots[6]));
                    } else {
                        block = new Block((Block) FrameBuilder.nextItem(13, (GameState) node.slots[6]));
                    }
                    while (ActionRules.substituteValue(block, id)) {
                    }
                    FrameBuilder.writeText(block, (GameState) node.slots[12]);
                }
                break;
            }
            case 31: {
                int id = ((GameState) node.slots[19]).stats[2];
                ClueRules.closeNode((GameState) node.slots[12]);
                // Text is produced only when slots[10].mode is 0; otherwise the node is left
                // untouched.
                if (((GameState) node.slots[10]).mode == 0) {
                    // A child whose timer byte is 7 gets item 31 as it stands; any other child
                    // gets item 30 with its code substituted.
                    if ((byte) ClueRules.getChild(id, (GameState) node.slots[19]).timer != 7) {
                        Block block = new Block((Block) FrameBuilder.nextItem(30, (GameState) node.slots[6]));
                        while (substituteCode(block, id)) {
                        }
                        FrameBuilder.writeText(block, (GameState) node.slots[12]);
                    } else {
                        FrameBuilder.writeText(new Block((Block) FrameBuilder.nextItem(31, (GameState) node.slots[6])), (GameState) node.slots[12]);
                    }
                    // resetFocus runs only after the text has been written.
                    ClueRules.resetFocus(node);
                }
                break;
            }
            case 175: {
                // The key is the depth offset of slots[2], and the focusable node is looked up by
                // that key in the active entity. A selected node gets name 15 and any other node
                // name 14, each followed by the key's label.
                int key = FrameBuilder.getDepthOffset((GameState) node.slots[2]);
                GameState focusable = ClueRules.findByKey(key, FrameBuilder.getActiveEntity((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]));
                if (isSelected(focusable)) {
                    Block block = new Block(ClueRules.readName(15, node));
                    ClueRules.appendLabel(block, key);
                    FrameBuilder.writeText(block, (GameState) node.slots[3]);
                } else {
                    Block block = new Block(ClueRules.readName(14, node));
                    ClueRules.appendLabel(block, key);
                    FrameBuilder.writeText(block, (GameState) node.slots[3]);
                }
                break;
            }
            default: {
                ClueRules.closeNode((GameState) node.slots[12]);
                // flags[2] zero selects the plain option text. Otherwise stats[3] of the current
                // entry (1 or 2) picks the kind of last-slot lookup. Any other value writes
                // nothing.
                if (((GameState) node.slots[14]).flags[2] == 0) {
                    Block block = new Block((Block) FrameBuilder.nextItem(17, (GameState) node.slots[6]));
                    int id = ((GameState) node.slots[14]).stats[2];
                    while (ActionRules.substituteValue(block, id)) {
                    }
                    FrameBuilder.writeText(block, (GameState) node.slots[12]);
                } else if (((GameState) node.slots[14]).flags[2] != 0) {
                    // An entry with stats[3] of 1 uses ActionRules.getLastIndex; -1 there falls
                    // back to item 18 with the current index substituted.
                    if (((GameState[]) ((GameState) node.slots[14]).slots[16])[((GameState) node.slots[14]).stats[2]].stats[3] == 1) {
                        int lastIndex = ActionRules.getLastIndex((GameState) node.slots[14]);
                        if (lastIndex != -1) {
                            Block block = new Block((Block) FrameBuilder.nextItem(15, (GameState) node.slots[6]));
                            while (substituteCode(block, lastIndex)) {
                            }
                            FrameBuilder.writeText(block, (GameState) node.slots[12]);
                        } else {
                            Block block = new Block((Block) FrameBuilder.nextItem(18, (GameState) node.slots[6]));
                            int id = ((GameState) node.slots[14]).stats[2];
                            while (ActionRules.substituteValue(block, id)) {
                            }
                            FrameBuilder.writeText(block, (GameState) node.slots[12]);
                        }
                    } else if (((GameState[]) ((GameState) node.slots[14]).slots[16])[((GameState) node.slots[14]).stats[2]].stats[3] == 2) {
                        // An entry with stats[3] of 2 uses getLastSlot; -1 there falls back to
                        // item 19.
                        int lastSlot = getLastSlot((GameState) node.slots[14]);
                        if (lastSlot != -1) {
                            Block block = new Block((Block) FrameBuilder.nextItem(16, (GameState) node.slots[6]));
                            while (ActionRules.substituteName(block, lastSlot)) {
                            }
                            FrameBuilder.writeText(block, (GameState) node.slots[12]);
                        } else {
                            Block block = new Block((Block) FrameBuilder.nextItem(19, (GameState) node.slots[6]));
                            int id = ((GameState) node.slots[14]).stats[2];
                            while (ActionRules.substituteValue(block, id)) {
                            }
                            FrameBuilder.writeText(block, (GameState) node.slots[12]);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Slot i uses the byte arrays at 2*i plus offset. For example, i 2 with offset 1 reads element
     * 5 into slot 2. It returns null for -1 or any i of 6 or more.
     */
    public static GameState loadSlot(int i, int offset, GameState node) {
        if (i != -1) {
            if (i < 6) {
                i = 2 * i;
                byte[] bytes = ((byte[][]) (node.slots[3]))[i + offset];
                GameState slot = ((GameState[]) (node.slots[4]))[(i / 2)];
                // The chosen bytes are assigned to the same slot node on every call, so loading
                // variant 1 replaces variant 0 in the node that was returned before.
                ActionRules.assignBytesOnKind(bytes, slot);
                return slot;
            }
        }
        return null;
    }

    /**
     * Draws child into the graphics held by target. target.timer and target.rank are the
     * translation, target.lastMode and target.phase are the clip left and top, and target.level
     * and target.limit are the clip width and height.
     */
    public static void renderNode(GameState target, GameState child) {
        switch (child.kind) {
            case 192:
                GameState image = (GameState) child.slots[2];
                if (image == null) {
                    return;
                }
                // A node with rank 0 and flags[0] 0 draws the image once at its own size;
                // otherwise the image is tiled over the node's box of limit, lastMode, phase and
                // selection.
                if (child.rank == 0 && child.flags[0] == 0) {
                    ActionRules.drawImageRegion(image, getLength(child), ActionRules.getY(child), (short) 0, (short) 0, ClueRules.getWidth(child), getDepth(child), child.level != 0, child.timer != 0, target);
                    return;
                }
                // The tile size is FrameBuilder.getDepth of the image by its mode, the same pair
                // setImage uses to size a node.
                short tileWidth = FrameBuilder.getDepth(image);
                short tileHeight = getImageHeight(image);
                ActionRules.drawTiledRegion(image, FrameBuilder.getDepth(image), getImageHeight(image), (short) 0, (short) 0, (short) 0, (short) 0, tileWidth, tileHeight, child.limit, child.lastMode, child.phase, child.selection, target);
                return;
            case 163:
                int x = child.limit;
                int y = child.lastMode;
                int width = child.phase;
                int height = child.selection;
                ((Graphics) target.slots[7]).setColor(((short[]) child.slots[2])[0], ((short[]) child.slots[2])[1], ((short[]) child.slots[2])[2]);
                x = (short) (x + target.timer);
                y = (short) (y + target.rank);
                int fillLeft = x;
                int fillTop = y;
                // clipRightEdge is the clip right edge, fillRight the box right, clipBottomEdge the
                // clip bottom and fillBottom the box bottom.
                int clipRightEdge = target.lastMode + target.level;
                int fillRight = x + width;
                int clipBottomEdge = target.phase + target.limit;
                int fillBottom = y + height;
                // intersect the filled box with the current clip
                if (target.lastMode > x) {
                    fillLeft = target.lastMode;
                }
                if (target.phase > y) {
                    fillTop = target.phase;
                }
                if (clipRightEdge < fillRight) {
                    fillRight = clipRightEdge;
                }
                if (clipBottomEdge < fillBottom) {
                    fillBottom = clipBottomEdge;
                }
                // After clipping, fillRight and fillBottom become a width and a height. For a box
                // from x 10 with width 50 and a clip right edge of 40, the width is 40 - 10 = 30.
                fillRight = (short) (fillRight - fillLeft);
                fillBottom = (short) (fillBottom - fillTop);
                ActionRules.setClipRect(fillLeft, fillTop, fillRight, fillBottom, target);
                ((Graphics) target.slots[7]).fillRect(fillLeft, fillTop, fillRight, fillBottom);
                return;
            case 230:

                // A frame node with nothing in slots[3] draws nothing.
                if (child.slots[3] == null) {
                    return;
                }
                ClueRules.drawFrame(child.stats[0], target, child.limit, child.lastMode, child.phase, child.selection, child.level != 0, child.timer != 0, child.rank != 0, child.flags[0] != 0, (GameState) child.slots[3]);
                return;
            case 196:
                Block content = (Block) child.slots[6];
                GameState font = (GameState) child.slots[3];
                boolean empty = false;
                // A text whose first character is 0 draws nothing.
                if (content.chars[0] == 0) {
                    empty = true;
                }
                if (empty == false) {
                    if (font == null) {
                        return;
                    }
                    // Text that is wrapped, with timer set and more than one line in flags[2], is
                    // drawn line by line; otherwise it is drawn in a single call.
                    if (child.timer != 0 && child.flags[2] > 1) {
                        // slots[2] is set for text with per-segment fonts, which layoutRun draws
                        // slice by slice.
                        if (child.slots[2] != null) {
                            // lay out each wrapped line below the previous one
                            int[] parts = (int[]) child.slots[7];
                            int end = child.stats[0];
                            int line = child.flags[1];
                            // Each line entry packs the start in its low 16 bits and the inclusive
                            // end in its high 16 bits, as breakLines stores them. 0x00120005 is a
                            // line from 5 to 18, and 18 - 5 + 1 = 14 characters are drawn.
                            short start = (short) (parts[line] & 0xffff);
                            short step = ClueRules.getLineHeight(child);
                            short left = child.limit;
                            short top = child.lastMode;
                            short boxWidth = child.phase;
                            do {
                                layoutRun(target, content, start, (parts[line] >> 16) - start + 1, left, top, boxWidth, start,
                                        ClueRules.findBucket(start, child), ((short[]) child.slots[8])[line], child);
                                top += step;
                                line++;
                                start = (short) (parts[line] & 0xffff);
                            } while (start < end);
                            return;
                        }
                        int[] lines = (int[]) child.slots[7];
                        short lineCount = child.flags[2];
                        short left = child.limit;
                        short top = child.lastMode;
                        short boxWidth = child.phase;
                        short boxHeight = child.selection;
                        short firstLine = child.flags[1];
                        byte align = (byte) child.flags[0];
                        short[] widths = (short[]) child.slots[8];
                        if (font == null) {
                            return;
                        }
                        int lineHeight = ClueRules.getLineHeight(font);
                        // The first line is shorter than the others by the font's getCategory
                        // value.
                        int firstStep = lineHeight - ClueRules.getCategory(font);
                        short screenX = (short) (left + target.timer);
                        short originY = target.rank;
                        short screenY = (short) (top + originY);
                        boolean insideX = screenX >= target.lastMode && (short) (screenX + boxWidth - 1) <= (short) (target.lastMode + target.level - 1);
                        short clipTop = target.phase;
                        short clipBottom = (short) (target.phase + target.limit - 1);
                        short boxBottom = (short) (screenY + boxHeight - 1);
                        int hidden = clipTop - screenY;
                        int line = firstLine;
                        int visibleTop = screenY;
                        // skip the lines above the clip area
                        if (hidden > 0) {
                            visibleTop = screenY + hidden;
                            if (hidden > firstStep) {
                                line = firstLine + 1 + (hidden - firstStep) / lineHeight;
                                firstStep = lineHeight;
                            }
                        }
                        // Nothing is drawn when every line lies above the clip.
                        if (line > lineCount - 1) {
                            return;
                        }
                        short visibleBottom = boxBottom;
                        if (boxBottom > clipBottom) {
                            visibleBottom = clipBottom;
                        }
                        int skipped = (line - firstLine) * lineHeight;
                        short rowY = (short) (screenY - target.rank + skipped);
                        int clipFrom = visibleTop - originY;
                        int clipTo = visibleBottom - originY;
                        int rowTop = top + skipped;
                        int rowBottom = rowTop + firstStep;
                        do {
                            // rows wholly inside the clip need no clipping
                            target.mode = (short) ((insideX && rowTop >= clipFrom && rowBottom - 1 <= clipTo) ? 1 : 0);
                            int lineEnd = lines[line] >> 16;
                            int lineStart = lines[line] & 0xffff;
                            // scaledDiff shifts each line: align 0 keeps it left, align 1 centres
                            // it and any other value right-aligns it within boxWidth.
                            layoutLine(target, content, (short) (left + scaledDiff(align, boxWidth, widths[line])), rowY, widths[line], lineStart, lineEnd - lineStart + 1, font);
                            rowY += lineHeight;
                            line++;
                            rowTop = rowBottom;
                            rowBottom += lineHeight;
                        } while (line < lineCount && rowTop <= clipTo);
                        target.mode = 0;
                        return;
                    }
                    // A single line with segment fonts goes through layoutRun from character 0.
                    if (child.slots[2] != null) {
                        layoutRun(target, content, 0, child.stats[0], child.limit, child.lastMode, child.phase, 0, 0, ((short[]) child.slots[8])[0], child);
                        return;
                    }
                    // A single plain line is drawn in one call with the first entry of the widths
                    // array.
                    ActionRules.drawSpriteClipped(content, child.limit, child.lastMode, child.phase, child.selection, font, (byte) child.flags[0], 0, child.stats[0], ((short[]) child.slots[8])[0], target);

                }
                return;
        }

        {
            // The container's origin is moved by its position minus its scroll offset. The move is
            // undone after the children are drawn, so target ends unchanged.
            short dx = (short) (child.limit - child.rank);

            short dy = (short) (child.lastMode - child.flags[0]);

            ActionRules.moveBy(dx, dy, target);
            // A non-zero level clips the children to the node's box.
            if (child.level != 0) {
                // draw the children clipped to the intersection of the current clip and the
                // node's box
                short clipX = (short) (target.lastMode - target.timer);
                short clipY = (short) (target.phase - target.rank);
                short clipWidth = target.level;
                short clipHeight = target.limit;
                short left = child.rank;
                short top = child.flags[0];
                int clipRight = clipX + clipWidth;
                int right = child.rank + child.phase;
                int clipBottom = clipY + clipHeight;
                int bottom = child.flags[0] + child.selection;
                if (clipX > child.rank) {
                    left = clipX;
                }
                if (clipY > child.flags[0]) {
                    top = clipY;
                }
                if (clipRight < right) {
                    right = clipRight;
                }
                if (clipBottom < bottom) {
                    bottom = clipBottom;
                }
                short width = (short) (right - left);
                short height = (short) (bottom - top);
                // When the node's box does not overlap the clip, its children are not drawn at
                // all.
                if (width > 0 && height > 0) {
                    drawSprite(left, top, width, height, target);
                    ActionRules.updateVisibleChildren(target, child);
                    // Restores the clip that was in place before, using the local values saved
                    // above.
                    drawSprite(clipX, clipY, clipWidth, clipHeight, target);
                }
            } else {
                ActionRules.updateVisibleChildren(target, child);
            }
            ActionRules.moveBy((short) (-dx), (short) (-dy), target);
        }

    }

    /**
     * Kind 102 defers to the node in slots[0], recursively. Any other kind reads the shared node's
     * mode rather than its own.
     */
    public static boolean isEnabled(GameState node) {
        if (node.kind != 102) {
            return FrameBuilder.getSharedNode().mode != 0;
        }
        return isEnabled((GameState) node.slots[0]);
    }

    /**
     * Repositions the children of app.slots[2] according to the three-entry int array in slots[7]
     * and FrameBuilder.countZeroSlots. It then updates slots[7], the ints set through setIntAt and
     * the Blocks in slots 3, 4 and 5 to match, refreshes all three lanes and centres the drawing
     * vertically.
     */
    public static void arrange(GameState app)
    {
        GameState grid = nodeAt(7, (GameState) app.slots[2]);

        GameState slot1 = nodeAt(1, (GameState) app.slots[2]);
        GameState slot2 = nodeAt(3, (GameState) app.slots[2]);
        GameState slot3 = nodeAt(5, (GameState) app.slots[2]);

        for (int i = 0; i < 3; i++)
        {
            // This branch runs at most once: it needs app.limit to be 0 and sets it to 1 at its
            // end.
            if ((FrameBuilder.countZeroSlots(app) == 1) && ((int[]) app.slots[7])[i] == 0 && app.limit == 0)
            {
                // uncalled is 2 when stats[0] is 1 and 1 otherwise. Children at 2i + 2 are the
                // pieces for index i.
                int uncalled = app.stats[0] == 1 ? 2 : 1;

                GameState incoming = nodeAt(2 * i + 2, (GameState) app.slots[2]);

                GameState outgoing = nodeAt(2 * uncalled + 2, (GameState) app.slots[2]);

                // The grid is moved first and the next two positions use its moved y, so
                // these three calls must keep this order.
                FrameBuilder.setPosition(getLength(grid), (short) (ActionRules.getY(grid) - getDepth(incoming) - getDepth(slot3)), grid);

                FrameBuilder.setPosition(getLength(incoming), (short) (ActionRules.getY(grid) + getDepth(grid)), incoming);

                FrameBuilder.setPosition(getLength(slot2), (short) (ActionRules.getY(grid) - getDepth(incoming) - getDepth(slot2)), slot2);

                if (i != uncalled)
                {
                    FrameBuilder.setPosition(getLength(outgoing), (short) (ActionRules.getY(grid) - getDepth(outgoing) - getDepth(slot1)), outgoing);

                    // This reads the y of outgoing after the move above, so the two calls
                    // cannot be swapped.
                    FrameBuilder.setPosition(getLength(slot2), (short) (ActionRules.getY(outgoing) - getDepth(slot2)), slot2);

                    FrameBuilder.setPosition(getLength(grid), (short) (ActionRules.getY(grid) - getDepth(slot3)), grid);
                }

                setFlagValue(false, slot3);

                app.limit = 1;
            }
            else if (FrameBuilder.countZeroSlots(app) == 2 && ((int[]) app.slots[7])[i] == 1)
            {
                GameState piece = nodeAt(2 * i + 2, (GameState) app.slots[2]);

                // The piece goes right below slot1, and the grid right below the piece.
                FrameBuilder.setPosition(getLength(piece), (short) (ActionRules.getY(slot1) + getDepth(slot1)), piece);

                setFlagValue(false, slot2);

                // This uses the piece's y set two lines up, so the piece must be placed first.
                FrameBuilder.setPosition(getLength(grid), (short) (ActionRules.getY(piece) + getDepth(piece)), grid);
            }
        }

        for (int i = 0; i < 3; i++)
        {
            if (FrameBuilder.countZeroSlots(app) == 1 && ((int[]) app.slots[7])[i] == 0)
            {
                // Index 2 itself needs no change here; for indexes 0 and 1 the zero moves to index
                // 2 and index i takes 29.
                if (i != 2)
                {
                    ((int[]) app.slots[7])[2] = 0;

                    ((int[]) app.slots[7])[i] = 1;

                    FrameBuilder.setIntAt(2, 0, app);
                    FrameBuilder.setIntAt(i, 29, app);

                    // Index 0 uses the Block in slot 3 and index 1 the one in slot 4.
                    Block shape = i == 0 ? (Block) app.slots[3] : (Block) app.slots[4];
                    ClueRules.placeNode(2, shape, app);
                    ClueRules.placeNode(i, (Block) app.slots[5], app);

                    // Swap slot 5 with the slot of this index
                    if (i == 0)
                    {
                        Block temp = (Block) app.slots[3];
                        app.slots[3] = (Block) app.slots[5];
                        app.slots[5] = temp;
                    }
                    else
                    {
                        Block temp = (Block) app.slots[4];
                        app.slots[4] = (Block) app.slots[5];
                        app.slots[5] = temp;
                    }
                }
            }
            else if (FrameBuilder.countZeroSlots(app) == 2 && ((int[]) app.slots[7])[i] == 1 && i != 0)
            {
                ((int[]) app.slots[7])[0] = 1;

                ((int[]) app.slots[7])[1] = 0;
                ((int[]) app.slots[7])[2] = 0;

                FrameBuilder.setIntAt(0, 29, app);
                FrameBuilder.setIntAt(1, 0, app);
                FrameBuilder.setIntAt(2, 0, app);
                Block shape = i == 0 ? (Block) app.slots[3] : (Block) app.slots[4];
                // For index 2 the Block comes from slot 5; index 0 never reaches this branch.
                shape = i == 2 ? (Block) app.slots[5] : shape;
                ClueRules.placeNode(0, shape, app);
            }
        }

        FrameBuilder.updateLane(0, app);
        FrameBuilder.updateLane(1, app);
        FrameBuilder.updateLane(2, app);

        // Center the node vertically
        GameState draw = (GameState) app.slots[2];

        short x = pair(getLength(draw), ActionRules.getY(draw))[0];

        GameState temp = (GameState) app.slots[2];
        int drawHeight = pair(ClueRules.getWidth(temp), getDepth(temp))[1];

        // The drawing is centred in a height of 239, so a drawing 139 tall gets y 50.
        int y = (239 - drawHeight) / 2;
        FrameBuilder.setPosition(x, (short) y, draw);

        // Only when the entry for stats[0] is non-zero is the message sized and placed around that
        // piece.
        if (((int[]) app.slots[7])[app.stats[0]] != 0)
        {
            GameState piece = nodeAt(ClueRules.slotOffset(app.stats[0]), (GameState) app.slots[2]);

            short pieceHeight = pair(ClueRules.getWidth(piece), getDepth(piece))[1];

            GameState message = nodeAt(8, (GameState) app.slots[2]);

            // The message is 14 units taller than the piece and sits 7 above the piece's y, so
            // it extends 7 past each end.
            ClueRules.setSize(pair(ClueRules.getWidth(message), getDepth(message))[0], (short) (pieceHeight + 14), message);

            FrameBuilder.setPosition(pair(getLength(message), ActionRules.getY(message))[0], (short) (pair(getLength(piece), ActionRules.getY(piece))[1] - 7), message);

            GameState shadow = nodeAt(1, message);

            // The shadow is aligned to the bottom of the message, at the message depth minus its
            // own depth.
            FrameBuilder.setPosition(pair(getLength(shadow), ActionRules.getY(shadow))[0], (short) (pair(ClueRules.getWidth(message), getDepth(message))[1] - pair(ClueRules.getWidth(shadow), getDepth(shadow))[1]), shadow);
        }
    }

    public static void focusEntry(int index, boolean replace, GameState list)
    {
        // Selects entry index of list without replacing its children, with stateFlag false and
        // extraFlag true.
        switchTo(index, replace, false, true, list);
    }

    // Break text into lines
    public static void breakLines(GameState node)
    {
        // timer 0 means unwrapped text: a single line whose width alone is stored in slots[8],
        // with the line count in flags[2] set to 1.
        if (node.timer == 0)
        {
            node.flags[2] = 1;
            Block text = (Block) node.slots[6];
            int length = node.stats[0];

            // Empty input
            if (text == null || node.slots[3] == null)
            {
                if (text == null)
                {
                    // Missing text also resets the length in stats[0] to 0; a missing font keeps
                    // it.
                    node.stats[0] = 0;
                }
                return;
            }

            // Trim trailing spaces
            if (node.rank == 0)
            {
                // Only when rank is 0 are trailing spaces and character 29 trimmed from the
                // length.
                while (length > 0 && (text.chars[length - 1] == ' ' || text.chars[length - 1] == 29))
                {
                    length--;
                }

                node.stats[0] = length;
            }

            short[] widths = new short[1];

            // Calculate length of line
            if (node.slots[2] == null)
            {
                // Without segment fonts the whole text is measured at once with the font in
                // slots[3].
                widths[0] = (short) ClueRules.measureText(text, 0, length, true, (GameState) node.slots[3]);
            }
            else if (node.slots[4] == null || length == 0)
            {
                widths[0] = 0;
            }
            else
            {
                // End of slice is inclusive
                int lastIndex = length - 1;

                GameState segmentFont;
                // Slots[9] holds segment start indexes, so entry segment + 1 is where the
                // current segment ends.
                int segment = ClueRules.findBucket((short) 0, node);
                segmentFont = ((GameState[]) node.slots[4])[((byte[]) node.slots[2])[segment]];
                short segmentEnd = ((short[]) node.slots[9])[segment + 1];

                int total = 0;

                for (int i = 0; i <= lastIndex; i++)
                {
                    // Switch to the next segment's node
                    if (i >= segmentEnd)
                    {
                        // Past a segment's end, the next segment's font and end are used.
                        segmentFont = ((GameState[]) node.slots[4])[((byte[]) node.slots[2])[++segment]];
                        segmentEnd = ((short[]) node.slots[9])[segment + 1];
                    }

                    total += ClueRules.measureChar(text.chars[i], i == 0, i == lastIndex, true, segmentFont);
                }

                widths[0] = (short) total;
            }

            node.slots[8] = widths;
            return;
        }

        // Upper bound
        short width = ClueRules.getWidth(node);

        // First node
        GameState baseFont = (GameState) node.slots[3];

        // Segmented text without its fonts array in slots[4] is left as it was.
        if (node.slots[2] != null && node.slots[4] == null)
        {
            return;
        }

        // Cannot break empty
        if (width == 0 || baseFont == null)
        {
            return;
        }

        // Stores results
        GameState lineTable = new GameState(192, 192, 107);

        Block text = (Block) node.slots[6];

        // Number of lines
        short rowCount = 1;

        // Break state, reset to 4 on each new line
        int breakState = 4;

        // Index of the chosen break point
        short breakIndex = -1;

        // Width of the current line
        int lineWidth = 0;

        // Width of the line up to the break point
        int breakWidth = 0;

        // Set after a CR LF pair
        int afterCr = 0;

        // Number of characters dropped at the break point
        short dropCount = 0;

        // Each row of the line table has three ints (start, end, width), and row 0 starts at
        // character 0.
        ActionRules.ensureCapacity(lineTable, 2);

        // Set lineTable for first line
        setEntry(lineTable, 0, 0);

        short index = 0;
        short first = text.chars[0];
        short pending = first;
        GameState nextFont = ActionRules.selectFor((short) 0, node);
        // Each step looks one character ahead: pending, nextClass and nextFont already describe
        // the next character when the loop body starts.
        int nextClass = charClass(first);

        // Empty text
        if (first == 0)
        {
            ActionRules.setTableEntry(lineTable, 0, 0);
            setEntry(lineTable, 1, 1);
            rowCount = 2;
        }

        while (pending != 0)
        {
            short current = pending;
            int currentClass = nextClass;
            short next = text.chars[index + 1];
            pending = next;
            nextClass = charClass(next);
            GameState font = nextFont;
            nextFont = ActionRules.selectFor((short) (index + 1), node);

            // Set when the character no longer fits in the line
            boolean overflow = false;
            // Fit is tested with the final-character width, but lineWidth grows by the inner
            // width on the next step.
            int reach = lineWidth + ClueRules.measureCharDefault(current, lineWidth == 0, true, font);
            if (reach > width)
            {
                overflow = true;
            }
            else if (reach == width)
            {
                overflow = (nextClass & 8) == 0;
            }

            // lineWidth grows by the character's inner width, the width it has when it is not the
            // last on the line.
            lineWidth += ClueRules.measureCharDefault(current, lineWidth == 0, false, font);

            // Set when a break point is found at this character
            boolean breakHere = false;

            // For CR LF the CR does nothing; afterCr makes the LF count both characters as dropped.
            if (current == 0x0D && next == 0x0A)
            {
                afterCr = 1;
            }
            else
            {
                // Class bit 0x10 (CR and LF) forces a break. Consecutive dropped characters just
                // before it add to dropCount.
                if ((currentClass & 0x10) != 0)
                {
                    short drop = (short) (1 + (afterCr != 0 ? 1 : 0));
                    if (breakState == 1 && breakIndex == index - drop)
                    {
                        dropCount += drop;
                    }
                    else
                    {
                        dropCount = drop;
                    }
                    breakState = 0;
                    breakHere = true;
                }
                else if (breakState >= 1 && (currentClass & 8) != 0)
                {
                    // A soft hyphen (0xAD) is a break point that keeps its own character, and it
                    // is skipped when it would itself overflow. Runs of spaces accumulate in
                    // dropCount.
                    if (current != 0xAD || !overflow)
                    {
                        int drop = 1;
                        if (current == 0xAD)
                        {
                            drop = 0;
                        }

                        if (breakState == 1 && breakIndex == index - 1)
                        {
                            dropCount += drop;
                        }
                        else
                        {
                            dropCount = (short) drop;
                        }
                        breakState = 1;
                        breakHere = true;
                    }
                }
                else if (breakState >= 3 && (currentClass & 32) != 0)
                {
                    breakState = 3;
                    dropCount = 1;
                    breakHere = true;
                }

                if (!overflow)
                {
                    // A break between two characters is allowed after one with class bit 4 and
                    // before one with class bit 2, and drops nothing.
                    if (breakState >= 2 && (currentClass & 4) != 0 && (nextClass & 2) != 0)
                    {
                        breakState = 2;
                        dropCount = 0;
                        breakHere = true;
                    }

                    // The end of the text forces a break at its last character, so every real line
                    // is stored inside this loop.
                    if (breakState != 0 && next == 0)
                    {
                        breakState = 0;
                        if (!breakHere)
                        {
                            dropCount = 0;
                        }
                        breakHere = true;
                    }
                }
                else if (breakState == 4)
                {
                    breakIndex = (short) (index - 1);
                    breakWidth = lineWidth - ClueRules.measureCharDefault(current, lineWidth == 0, false, font);
                }

                if (breakHere)
                {
                    breakIndex = index;
                    breakWidth = lineWidth;
                }

                // Break into a new line
                if (breakState == 0 || overflow)
                {
                    // Scanning resumes after the break point: index is moved back to it, and the
                    // index++ at the end of the loop makes the next step start at breakIndex + 1.
                    index = breakIndex;
                    short backChar = text.chars[breakIndex];
                    GameState backFont = ActionRules.selectFor(breakIndex, node);

                    // Drop the characters at the break point from the width
                    while (index - dropCount < breakIndex)
                    {
                        breakWidth -= ClueRules.measureCharDefault(backChar, breakWidth == 0, false, backFont);
                        breakIndex--;
                        if (breakIndex >= 0)
                        {
                            backChar = text.chars[breakIndex];
                            backFont = ActionRules.selectFor(breakIndex, node);
                        }
                    }

                    // The last kept character is measured again as a final character, unless the
                    // line is empty.
                    if (breakIndex > getStart(lineTable, rowCount - 1))
                    {
                        int trimmed = breakWidth - ClueRules.measureCharDefault(backChar, breakWidth == 0, false, backFont);
                        breakWidth = trimmed + ClueRules.measureCharDefault(backChar, trimmed == 0, true, backFont);
                    }

                    ActionRules.ensureCapacity(lineTable, rowCount + 1);
                    ((int[]) lineTable.slots[0])[(rowCount - 1) * 3 + 2] = breakWidth;

                    ActionRules.setTableEntry(lineTable, rowCount - 1, breakIndex);
                    setEntry(lineTable, rowCount, index + 1);
                    rowCount++;

                    pending = text.chars[index + 1];
                    nextFont = ActionRules.selectFor((short) (index + 1), node);
                    nextClass = charClass(pending);

                    breakIndex = -1;
                    lineWidth = 0;
                    afterCr = 0;
                    breakState = 4;
                    dropCount = 0;
                }
            }

            index++;
        }

        // Add last line and finish
        ActionRules.ensureCapacity(lineTable, rowCount + 1);
        // The row added after the loop only records the position after the text and is not counted
        // as a line.
        setEntry(lineTable, rowCount, index);
        ActionRules.setTableEntry(lineTable, rowCount, -1);

        int lineCount = rowCount - 1;
        int[] data = new int[lineCount + 1];

        for (int i = 0; i <= lineCount; i++)
        {
            // Packs each row's start in the low 16 bits and its end in the high 16 bits;
            // renderNode unpacks them in the same way.
            data[i] = data[i] & ~0xffff | (short) getStart(lineTable, i);
            data[i] = data[i] & 0xffff | ((int[]) lineTable.slots[0])[i * 3 + 1] << 16;
        }

        short[] sizes = new short[lineCount];

        for (int i = 0; i < lineCount; i++)
        {
            sizes[i] = (short) ((int[]) lineTable.slots[0])[i * 3 + 2];
        }

        node.slots[7] = data;
        node.slots[8] = sizes;
        // flags[3] keeps the width the lines were broken for, and flags[2] the line count.
        node.flags[3] = width;
        node.flags[2] = (short) lineCount;
        // The height is the line count times the line step from getLineHeight, minus
        // getCategory, plus the value from the first node.
        ClueRules.setSize(width, (short) (lineCount * ClueRules.getLineHeight(node) - ClueRules.getCategory(node) + FrameBuilder.getChecksum((GameState) node.slots[3])), node);
    }

    public static short[] readShorts(int amount, GameState reader)
    {
        // Each short is decoded by readVarint, so the bytes consumed depend on the values.
        short[] shorts = new short[amount];

        for (int i = 0; i < amount; i++)
        {
            shorts[i] = readVarint(reader);
        }

        return shorts;
    }

    // Checks the node and the child nodes its kind depends on
    public static boolean checkValid(GameState node)
    {
        switch (node.kind)
        {
            case 1:
            case 4:
            case 52:
            case 64:
            case 80:
            case 138:
            case 143:
            case 167:
            case 177:
            case 214:
                // These kinds depend only on the table in slots[1].
                return checkValid((GameState) node.slots[1]);

            case 18:
                return checkValid((GameState) node.slots[14]) && ActionRules.allReady(node);

            case 31:
            {
                boolean good = true;
                // The loop stops at the first of the six tables that is not valid.
                for (int i = 0; good && i < 6; i++)
                {
                    good &= checkValid(((GameState[]) node.slots[16])[i]);
                }
                return good && ActionRules.allReady(node) && checkValid((GameState) node.slots[15]);
            }

            case 37:
            case 127:
            case 144:
            case 168:
            {
                // A missing child in slots[5] counts as not ready.
                GameState child = (GameState) node.slots[5];
                return child != null && checkValid(child);
            }

            case 46:
            {
                if (checkValid((GameState) node.slots[21]))
                {
                    GameState child = (GameState) node.slots[5];
                    if (child != null && checkValid(child))
                    {
                        return true;
                    }
                }
                return false;
            }

            case 47:
            case 86:
                // Kinds 47 and 86 are ready as soon as slots[2] holds something.
                return node.slots[2] != null;

            case 53:
            case 201:
                return ActionRules.isReady(node);

            case 63:
            case 146:
                return ActionRules.isReady(node) && checkValid((GameState) node.slots[18]) && checkValid((GameState) node.slots[17]) && checkValid((GameState) node.slots[19]);

            case 69:
            case 90:
            case 105:
                return ActionRules.allReady(node);

            case 77:
            {
                GameState child = (GameState) node.slots[0];
                return child != null && checkValid(child);
            }

            case 89:
            {
                GameState child = (GameState) node.slots[0];
                return child != null && checkValid(child);
            }

            case 100:
                return ActionRules.allReady(node) && checkValid((GameState) node.slots[14]) && checkValid((GameState) node.slots[15]) && checkValid((GameState) node.slots[16]);

            case 103:
            {
                GameState child = (GameState) node.slots[5];
                return child != null && checkValid(child) && checkValid((GameState) node.slots[11]) && checkValid((GameState) node.slots[12]) && checkValid((GameState) node.slots[10]);
            }

            case 117:
            {
                if (checkValid((GameState) node.slots[10]) && checkValid((GameState) node.slots[11]))
                {
                    GameState child = (GameState) node.slots[5];
                    if (child != null && checkValid(child))
                    {
                        return true;
                    }
                }
                return false;
            }

            case 120:
                return checkValid((GameState) node.slots[1]) && checkValid((GameState) node.slots[5]) && checkValid((GameState) node.slots[6]);

            case 126:
                return node.slots[0] != null && checkValid((GameState) node.slots[0]);

            case 131:
                // A kind 131 group is ready only when the low byte of its mode is 6.
                return (byte) node.mode == 6;

            case 132:
                return ActionRules.allReady(node) && checkValid((GameState) node.slots[14]) && checkValid((GameState) node.slots[15]) && checkValid((GameState) node.slots[19]) && checkValid((GameState) node.slots[16])
                        && checkValid((GameState) node.slots[17]) && checkValid((GameState) node.slots[18]);

            case 154:
            {
                if (checkValid((GameState) node.slots[21]))
                {
                    GameState child = (GameState) node.slots[5];
                    if (child != null && checkValid(child))
                    {
                        return true;
                    }
                }
                return false;
            }

            case 183:
                return checkValid((GameState) node.slots[1]) && checkValid((GameState) node.slots[3]);

            case 202:
                return checkValid((GameState) node.slots[0]);

            case 206:
                return checkValid((GameState) node.slots[1]) && checkValid((GameState) node.slots[4]) && checkValid((GameState) node.slots[5]);

            case 208:
            {
                if (checkValid((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]).slots[0]))
                {
                    GameState child = (GameState) node.slots[5];
                    if (child != null && checkValid(child))
                    {
                        return true;
                    }
                }
                return false;
            }

            default:
            {
                // Every kind not listed is ready only when its child in slots[5] exists and is
                // ready.
                GameState child = (GameState) node.slots[5];
                return child != null && checkValid(child);
            }
        }
    }

    // Get the starting index of a particular line
    private static int getStart(GameState menu, int line)
    {
        return ((int[]) menu.slots[0])[line * 3];
    }

    // Builds the message for the mode in stats[5]
    public static Block buildMessage(GameState state)
    {
        Block result = null;

        // power is classify's 0 to 6 summary of the board.
        int power = classify((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);

        switch (state.stats[5])
        {
        case 0:
        {
            int textId;
            // A kind 49 entry in the board's slot 11 gives text 182, and any other entry there
            // 160. Without an entry, power 0 to 5 gives text 122 to 127, and power 6 also gives
            // 127.
            if (((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[11] != null)
            {
                if (((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[11]).kind != 49)
                {
                    textId = 160;
                }
                else
                {
                    textId = 182;
                }
            }
            else if (power == 6)
            {
                textId = 127;
            }
            else
            {
                textId = 122 + power;
            }
            result = ClueRules.fetchText(textId);

            GameState frame = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11];
            // Power 5 or 6 uses frame 12 and anything lower frame 13.
            int frameId = power >= 5 ? 12 : 13;
            ActionRules.mapAndSetFrame(frameId, false, frame);
            break;
        }

        case 1:
        {
            int tier = -1;

            GameState progress = (GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]).slots[1];

            int[] oldLevels = (int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[1];

            int nextTier;
            // The tier reached after groupOfFirstNonZero results 0 to 3 is 1 to 4; any other result
            // has no next tier, which is -1.
            switch (ClueRules.groupOfFirstNonZero(oldLevels))
            {
            case 0:
                nextTier = 1;
                break;
            case 1:
                nextTier = 2;
                break;
            case 2:
                nextTier = 3;
                break;
            case 3:
                nextTier = 4;
                break;
            default:
                nextTier = -1;
                break;
            }

            // A tier is reached when the progress values of every other entry, plus
            // mapIndex(power) for the current entry, reach tableOffset(nextTier).
            if (ActionRules.sumValues((int[]) progress.slots[2]) - ((int[]) progress.slots[2])[progress.stats[0]] + ActionRules.mapIndex(power) >= FrameBuilder.tableOffset(nextTier))
            {
                tier = nextTier;
            }

            result = ClueRules.fetchText(129);

            if (((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[11] != null)
            {
                int textId;
                if (((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[11]).kind != 49)
                {
                    textId = 161;
                }
                else
                {
                    textId = 183;
                }
                result = ClueRules.fetchText(textId);
                break;
            }

            if (tier != -1)
            {
                ActionRules.mapAndSetFrame(10, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);

                Block message = new Block(ClueRules.fetchText(128));
                result = message;

                // Tier 1 loads block 17, tier 2 block 18, and so on.
                Block tierText = loadBlock(17 + tier - 1);

                FrameBuilder.resolveAndApply(message, new Block(wrapShort((short) 178)), tierText);
                break;
            }

            ActionRules.mapAndSetFrame(11, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);

            int group = ClueRules.groupOfFirstNonZero(oldLevels);

            boolean groupComplete = true;

            for (int i = 0; i < 12; i++)
            {
                if (group == ClueRules.groupOf(i))
                {
                    int currentPower = classify((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);

                    // The current entry counts as filled only when mapIndex of the current power
                    // is non-zero; any other entry of the group must hold a non-zero progress
                    // value.
                    if (((int[]) progress.slots[2])[i] == 0 && i != progress.stats[0] || i == progress.stats[0] && ActionRules.mapIndex(currentPower) == 0)
                    {
                        groupComplete = false;
                        break;
                    }
                }
            }

            // When the group is not complete and a next tier exists, the message reports that
            // tier's threshold number.
            if (!groupComplete && nextTier != -1)
            {
                int threshold = FrameBuilder.tableOffset(nextTier);

                Block message = new Block(ClueRules.fetchText(131));
                Block pattern = new Block(wrapShort((short) 184));
                Block number = new Block(FrameBuilder.encodeString(""));

                // Write the number as decimal digits into the buffer
                short[] buffer = new short[16];
                // The digits are written at the end of the 16-entry buffer, from start up to the
                // terminator at 15.
                int start = writeDecimal(buffer, threshold);
                ActionRules.setChars(buffer, start, 16 - start, number);

                FrameBuilder.resolveAndApply(message, pattern, number);
                result = message;
                break;
            }

            // With flag 3 set on the root's slot 0, text 130 replaces the 129 chosen above.
            if (FrameBuilder.isFlagSet(3, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[0]))
            {
                result = ClueRules.fetchText(130);
            }
            break;
        }

        default:
            break;
        }

        return result;
    }

    public static int findState(GameState node)
    {
        // Walks slots[1] upward until it reaches a kind 27 node and returns its stats[4]; findMark
        // does the same for stats[7].
        switch (node.kind)
        {
        case 27:
            return node.stats[4];

        default:
            return findState((GameState) node.slots[1]);
        }
    }

    public static boolean isActionAvailable(int key, GameState state) {
        // Returns whether the key was handled for this state, delegating to child nodes for
        // several kinds.
        switch(state.kind) {
            case 18:
            case 31:
            case 69:
            case 90:
            case 100:
            case 105:
                return ClueRules.isMarkedIn(key, state);
            case 33:
                // With slots[5].stats[0] at 0, keys 3 and 4 first call applyMode(0) on slots[2].
                // The answer for every key still comes from slots[5].
                if (((GameState)state.slots[5]).stats[0] == 0) {
                    switch(key) {
                        case 3:
                        case 4:
                            applyMode(0, (GameState)state.slots[2]);
                        default:
                    }
                }

                return isActionAvailable(key, (GameState)state.slots[5]);
            case 37:
            case 144:
            case 168:
                return false;
            case 46:
                return isActionAvailable(key, (GameState)state.slots[21]);
            case 80:
                if (state.mode != 0) {
                    switch(key) {
                        case 8:
                        case 9:
                        case 10: {
                            // Keys 8 to 10 map to options 0 to 2: the tab's button sends its code.
                            // An option flagged in slot 3 is consumed without being selected.
                            int option = key - 8;
                            // An option marked in slot 3 still reports the key as handled.
                            if (!((boolean[])state.slots[3])[option]) {
                                GameState target = (GameState)state.slots[0];
                                FrameBuilder.handleStateEvent(ActionRules.getBaseFlag(ActionRules.lookupChild(option, state)), target);
                            }

                            return true;
                        }
                        default:
                    }
                }

                return false;
            case 103: {
                GameState child = (GameState)state.slots[10];
                // A child whose mode is 0 never handles keys.
                return child.mode != 0 && isActionAvailable(key, child);
            }
            case 117: {
                GameState child = (GameState)state.slots[10];
                if (child.mode != 0) {
                    if (isActionAvailable(key, child)) {
                        return true;
                    }
                }

                return false;
            }
            case 132: {
                boolean handled = false;
                // The nested children are only consulted when stats[1] of slot 20 equals 3 or slot
                // 16 is ready. Otherwise only the marked-in check applies.
                if (((GameState)state.slots[20]).stats[1] == 3 || ClueRules.isReady((GameState)state.slots[16])) {
                    handled = ((GameState)state.slots[10]).mode != 0
                            && isActionAvailable(key, (GameState)state.slots[10])
                            && !ClueRules.isReady((GameState)state.slots[16]);
                    if (!handled) {
                        handled = isActionAvailable(key, (GameState)state.slots[20]);
                    }

                    if (!handled) {
                        handled = isActionAvailable(key, (GameState)state.slots[11]);
                    }
                }

                return handled || ClueRules.isMarkedIn(key, state);
            }
            case 154:
                return isActionAvailable(key, (GameState)state.slots[21]);
            case 175: {
                // Cursor keys only act while the counter of slot 0 is not 2 and its mode is zero.
                if (FrameBuilder.getCounter((GameState)state.slots[0]) != 2 && ((GameState)state.slots[0]).mode == 0) {
                    switch(key) {
                        case 3:
                        case 4: {
                            FrameBuilder.prepare((GameState)state.slots[2]);
                            GameState cursor = (GameState)state.slots[2];
                            // Key 4 moves the cursor forward, key 3 moves it back, clamped to the
                            // list.
                            if (key == 4) {
                                cursor.stats[5] = cursor.stats[5] + 1;
                                if (cursor.stats[5] >= cursor.stats[2]) {
                                    cursor.stats[5] = cursor.stats[2] - 1;
                                }
                            } else {
                                cursor.stats[5] = cursor.stats[5] - 1;
                                if (cursor.stats[5] < 0) {
                                    cursor.stats[5] = 0;
                                }
                            }

                            processCommand(state);
                            return true;
                        }
                        default:
                    }
                }

                return false;
            }
            case 183:
                // Only keys 1, 2, 5 and 6, and only while mode is non-zero, are passed to
                // ClueRules.applyOperation.
                if (state.mode != 0 && (key == 1 || key == 2 || key == 5 || key == 6)) {
                    return ClueRules.applyOperation((GameState)state.slots[2], -121, key, (GameState)state.slots[6]);
                }

                return false;
            default:
                return false;
        }
    }

    public static int findMark(GameState state) {
        // Recurses up slots[1] to the first kind 27 node and returns its stats[7].
        return state.kind != 27 ? findMark((GameState)state.slots[1]) : state.stats[7];
    }

    public static void initNode(GameState owner, GameState source, GameState holder) {
        // A holder of kind 6 gets the whole set of slots that writeOperands' default case writes:
        // slot 10, slot 3, the three flag arrays, slots 4, 5, 9 and 8, and slot 11. Any other
        // holder records only the owner in slot 1 and the source in slot 0.
        if (holder.kind != 6) {
            holder.slots[1] = owner;
            holder.slots[0] = source;
        } else {
            holder.slots[10] = owner;
            holder.slots[3] = new GameState((int[])((GameState)holder.slots[10]).slots[1], 98);
            // The three flag arrays of lengths 6, 9 and 12 start all true and go to slots 1, 2 and
            // 0, the same lengths writeOperands writes.
            boolean[] flagSet = new boolean[6];

            int i;
            for(i = 0; i < 6; ++i) {
                flagSet[i] = true;
            }

            holder.slots[1] = flagSet;
            flagSet = new boolean[9];

            for(i = 0; i < 9; ++i) {
                flagSet[i] = true;
            }

            holder.slots[2] = flagSet;
            flagSet = new boolean[12];

            for(i = 0; i < 12; ++i) {
                flagSet[i] = true;
            }

            holder.slots[0] = flagSet;
            // The kind 191 list starts with a kind 229 node for 7 and then gets one per owner
            // entry whose counter is not 6.
            holder.slots[4] = new GameState(191);
            ((Vector)((GameState)holder.slots[4]).slots[0]).addElement(new GameState(7, 229));

            Vector entries = (Vector)((GameState)holder.slots[10]).slots[3];
            for(i = 0; i < entries.size(); ++i) {
                if (FrameBuilder.getCounter((GameState)entries.elementAt(i)) != 6) {
                    GameState entry = new GameState(FrameBuilder.getCounter((GameState)entries.elementAt(i)), 229);
                    ((Vector)((GameState)holder.slots[4]).slots[0]).addElement(entry);
                }
            }

            holder.slots[5] = new GameState(67);
            holder.slots[9] = new GameState(189);
            // The kind 189 node gets slot 3 at position 2, slot 5 at 0 and, at 1, the source or,
            // when the source is null, slot 0 of the root's slots[17].
            ActionRules.setSlot(2, (GameState)holder.slots[3], (GameState)holder.slots[9]);
            ActionRules.setSlot(0, (GameState)holder.slots[5], (GameState)holder.slots[9]);
            holder.slots[11] = source;
            if (holder.slots[11] != null) {
                ActionRules.setSlot(1, (GameState)holder.slots[11], (GameState)holder.slots[9]);
            } else {
                GameState target = (GameState)holder.slots[9];
                ActionRules.setSlot(1, (GameState)((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[17]).slots[0], target);
            }

            holder.slots[7] = new GameState[2];

            for(i = 0; i < ((GameState[])holder.slots[7]).length; ++i) {
                ((GameState[])holder.slots[7])[i] = null;
            }

            ((GameState[])holder.slots[7])[0] = (GameState)holder.slots[9];
            holder.slots[6] = new GameState(24);
            ((GameState[])holder.slots[7])[1] = (GameState)holder.slots[6];
            holder.slots[8] = new GameState(87);
            // mode, limit and selection start at -1, the unset value that resetSequence restores.
            holder.mode = -1;
            holder.limit = -1;
            holder.selection = -1;
        }
    }

    public static int getBaseSize(GameState state) {
        // Kind 93 keeps its size in stats[0]; any other kind keeps it in entry 3 of its int array.
        return state.kind != 93 ? ((int[])state.slots[0])[3] : state.stats[0];
    }

    // Adds a rectangle to at most three tracked regions, merging it into a region
    // when the bounding box wastes little area, otherwise merging the closest pair.
    public static void packRectangle(short minX, short minY, short width, short height, GameState manager) {
        if (width > 0 && height > 0) {
            boolean pairMerged = false;
            short bestX = 0;
            short bestY = 0;
            short bestWidth = 0;
            short bestHeight = 0;
            // bestArea starts at 2000000, so the first union always replaces it.
            int bestArea = 2000000;
            int first = 0;
            int second = 1;
            int area = width * height;
            int[] areas = (int[])manager.slots[0];
            int count = manager.stats[2];

            for(int i = 0; i < count; ++i) {
                short regionX = ((short[])manager.slots[3])[i];
                short regionY = ((short[])manager.slots[4])[i];
                short regionWidth = ((short[])manager.slots[5])[i];
                short regionHeight = ((short[])manager.slots[2])[i];
                short left = minX;
                if (regionX < minX) {
                    left = regionX;
                }

                short top = minY;
                if (regionY < minY) {
                    top = regionY;
                }

                short regionRight = (short)(regionX + regionWidth);
                short right = (short)(minX + width);
                if (regionRight > right) {
                    right = regionRight;
                }

                short unionWidth = (short)(right - left);
                short regionBottom = (short)(regionY + regionHeight);
                short bottom = (short)(minY + height);
                if (regionBottom > bottom) {
                    bottom = regionBottom;
                }

                short unionHeight = (short)(bottom - top);
                int unionArea = unionWidth * unionHeight;
                // Merges when the union wastes no more than stats[1] over the two areas. A 10x10
                // region at 0,0 and a new 10x10 rectangle at 10,0 have a 20x10 union of 200 and
                // waste 200 - 200 = 0.
                if (unionArea - (((int[])manager.slots[0])[i] + area) <= manager.stats[1]) {
                    ((short[])manager.slots[3])[i] = left;
                    ((short[])manager.slots[4])[i] = top;
                    ((short[])manager.slots[5])[i] = unionWidth;
                    ((short[])manager.slots[2])[i] = unionHeight;
                    areas[i] = unionArea;
                    return;
                }

                if (unionArea < bestArea) {
                    bestArea = unionArea;
                    bestX = left;
                    bestY = top;
                    bestWidth = unionWidth;
                    bestHeight = unionHeight;
                    first = i;
                }
            }

            // With fewer than three regions, the new rectangle simply becomes a region of its own.
            if (count < 3) {
                ((short[])manager.slots[3])[count] = minX;
                ((short[])manager.slots[4])[count] = minY;
                ((short[])manager.slots[5])[count] = width;
                ((short[])manager.slots[2])[count] = height;
                areas[count] = width * height;
                manager.stats[2] = manager.stats[2] + 1;
                return;
            }

            // With three regions, the closest pair is merged when its union is smaller than the
            // best region-plus-new union, and the freed slot then takes the new rectangle.
            // Otherwise the best region absorbs the new rectangle.
            for(int i = 0; i < 2; ++i) {
                for(int k = i + 1; k < 3; ++k) {
                    short x1 = ((short[])manager.slots[3])[i];
                    short y1 = ((short[])manager.slots[4])[i];
                    short w1 = ((short[])manager.slots[5])[i];
                    short h1 = ((short[])manager.slots[2])[i];
                    short x2 = ((short[])manager.slots[3])[k];
                    short y2 = ((short[])manager.slots[4])[k];
                    short w2 = ((short[])manager.slots[5])[k];
                    short h2 = ((short[])manager.slots[2])[k];
                    short left = x2;
                    if (x1 < x2) {
                        left = x1;
                    }

                    short top = y2;
                    if (y1 < y2) {
                        top = y1;
                    }

                    short right1 = (short)(x1 + w1);
                    short right = (short)(x2 + w2);
                    if (right1 > right) {
                        right = right1;
                    }

                    short unionWidth = (short)(right - left);
                    short bottom1 = (short)(y1 + h1);
                    short bottom = (short)(y2 + h2);
                    if (bottom1 > bottom) {
                        bottom = bottom1;
                    }

                    short unionHeight = (short)(bottom - top);
                    int unionArea = unionWidth * unionHeight;
                    if (unionArea < bestArea) {
                        pairMerged = true;
                        bestArea = unionArea;
                        bestX = left;
                        bestY = top;
                        bestWidth = unionWidth;
                        bestHeight = unionHeight;
                        first = i;
                        second = k;
                    }
                }
            }

            ((short[])manager.slots[3])[first] = bestX;
            ((short[])manager.slots[4])[first] = bestY;
            ((short[])manager.slots[5])[first] = bestWidth;
            ((short[])manager.slots[2])[first] = bestHeight;
            areas[first] = bestArea;
            if (pairMerged) {
                ((short[])manager.slots[3])[second] = minX;
                ((short[])manager.slots[4])[second] = minY;
                ((short[])manager.slots[5])[second] = width;
                ((short[])manager.slots[2])[second] = height;
                areas[second] = width * height;
            }
        }

    }

    public static void clearPendingMarks(int row, GameState state) {
        for (int col = 0; col < 12; ++col) {
            // Every 100 in the row becomes 1, over 12 columns.
            if (((int[][]) state.slots[5])[row][col] == 100) {
                ((int[][]) state.slots[5])[row][col] = 1;
            }
        }
    }

    /**
     * Builds or reuses the entry for key. The child keys come from fillSequence, up to 15 of them,
     * and are built first, recursively, and the new group (kind 131) keeps their groups in slot 2.
     * Each call raises entry.stats[1] by one, and the entry's mode becomes 1 when any child's mode
     * is set.
     */
    public static GameState buildGroup(int key, short index, int depth, GameState display) {
        int[] children = new int[15];
        int childCount = FrameBuilder.fillSequence(key, children, index, display);
        GameState existing = ClueRules.getIndexed(key, display);
        GameState entry = existing;
        // An existing entry is reused only if hasData accepts it. In that case the child array
        // is left untouched.
        boolean reused = existing != null && hasData(existing);

        GameState group;
        if (!reused) {
            GameState parent = (GameState)display.slots[0];
            // base is taken from key with FrameBuilder.extractBits. When the top bit of key is
            // set, offset adds the position of index in the root's slots[10].slots[10] list.
            int base = FrameBuilder.extractBits(key, 1073709056, 15);
            int offset = 0;
            if ((key & 0x80000000) != 0) {
                offset = ActionRules.indexOfShort(index,
                        (GameState)((GameState) ActionRules.getRoot().slots[10]).slots[10]);
            }

            group = new GameState(131);
            group.slots[0] = parent;
            group.selection = (short)(base + offset);
            group.stats[5] = childCount;
            group.slots[2] = new GameState[group.stats[5]];
        } else {
            group = (GameState)existing.slots[0];
        }

        int activeChildren = 0;

        for(int i = 0; i < childCount; ++i) {
            GameState child = buildGroup(children[i], index, depth, display);
            if (!reused) {
                ((GameState[])group.slots[2])[i] = (GameState)child.slots[0];
            }

            if (child.mode != 0) {
                ++activeChildren;
            }
        }

        // Setting mode to 1 makes isBusy true for this kind 131 group, so a later call that reuses
        // it does not queue it again.
        if (!checkValid(group) && !isBusy(group)) {
            boolean deferred = display.mode == 0;

            if (gcEnabled) {
                Runtime.getRuntime().gc();
            }

            // With display.mode 0 the group is queued in globals.slots[7], where isListed finds
            // it; otherwise it advances at once.
            if (deferred) {
                Vector pending = (Vector)globals.slots[7];
                group.mode = 1;
                pending.addElement(group);
            } else {
                group.mode = 1;
                FrameBuilder.advanceState(group);
            }
        }

        if (!reused) {
            int slot = FrameBuilder.extractBits(key, 32767, 0);
            // The display keeps the node for this key at the slot extractBits gives for mask
            // 32767, and creates it on first use.
            GameState node = ((GameState[])display.slots[1])[slot];
            if (node == null) {
                node = new GameState(126);
                ((GameState[])display.slots[1])[slot] = node;
            }

            node.slots[0] = group;
            node.stats[0] = key;
            setValue(index, node);
            if ((key & 0x80000000) != 0) {
                node.mode = 1;
            }

            entry = node;
        }

        entry.stats[1]++;
        if (activeChildren > 0) {
            entry.mode = 1;
        }

        return entry;
    }

    public static int getLineIndex(GameState state) {
        return state.kind != 122 ? state.stats[0] : getLineIndex((GameState)state.slots[1]);
    }

    private static void rebuildChild(int type, GameState manager) {
        // Any previous controller in slots[20] is released before the new one is built.
        boolean wasEmpty = manager.slots[20] == null;

        if (manager.slots[20] != null) {
            ClueRules.releaseState((GameState)manager.slots[20]);
            manager.slots[20] = null;
        }

        GameState child;
        // The type picks the kind and the slots passed to the new controller. Types 3, 6, 7, 8 and
        // any unknown type build nothing and leave slots[20] null.
        switch(type) {
            case 1:
                child = new GameState(manager, (GameState)manager.slots[10],
                        (GameState)manager.slots[18],
                        (GameState)manager.slots[12],
                        (GameState)manager.slots[19],
                        (GameState)manager.slots[16],
                        (GameState)manager.slots[11],
                        (GameState)manager.slots[15],
                        91);
                manager.slots[20] = child;
                break;
            case 2:
                child = new GameState(manager, (GameState)manager.slots[10],
                        (GameState)manager.slots[18],
                        (GameState)manager.slots[12],
                        (GameState)manager.slots[19],
                        (GameState)manager.slots[11],
                        (GameState)manager.slots[15], 0);
                manager.slots[20] = child;
                break;
            case 3:
            case 6:
            case 7:
            case 8:
            default:
                break;
            case 4:
                child = new GameState(manager, (GameState)manager.slots[10],
                        (GameState)manager.slots[18],
                        (GameState)manager.slots[12],
                        (GameState)manager.slots[15],
                        (GameState)manager.slots[14],
                        (GameState)manager.slots[11],
                        (GameState)manager.slots[16], 33);
                manager.slots[20] = child;
                break;
            case 5:
                child = new GameState(manager, (GameState)manager.slots[10],
                        (GameState)manager.slots[18],
                        (GameState)manager.slots[12],
                        (GameState)manager.slots[11], 10);
                manager.slots[20] = child;
                break;
            case 9:
                child = new GameState(manager, (GameState)manager.slots[10],
                        (GameState)manager.slots[18],
                        (GameState)manager.slots[12],
                        (GameState)manager.slots[11], 175);
                manager.slots[20] = child;
                break;
            case 10:
                child = new GameState(manager, (GameState)manager.slots[10],
                        (GameState)manager.slots[18],
                        (GameState)manager.slots[12],
                        (GameState)manager.slots[11], 137);
                manager.slots[20] = child;
                break;
            case 11:
                child = new GameState(manager, (GameState)manager.slots[10],
                        (GameState)manager.slots[18],
                        (GameState)manager.slots[12],
                        (GameState)manager.slots[17],
                        (GameState)manager.slots[15],
                        (GameState)manager.slots[11], 203);
                manager.slots[20] = child;
                break;
        }

        FrameBuilder.dispatchOp((GameState)manager.slots[20]);
        ClueRules.resetFocus(manager);
        // dispatchOpcode runs only when a previous controller existed.
        if (!wasEmpty) {
            FrameBuilder.dispatchOpcode((GameState)manager.slots[20]);
        }

    }

    public static void refreshSubtree(GameState state) {
        // A stats[0] of 12 rebuilds nothing.
        if (state.stats[0] != 12) {
            rebuildChild(state.stats[0], (GameState)state.slots[4]);
        }

    }

    public static void layoutLine(GameState renderState, Block stringData, short x, short y, short width, int start, int length, GameState metricsState) {
        // Draws an optional background from slots[1], then the glyphs with the font in slots[4],
        // then optional strips from slots[3] and slots[2] at offsets and heights taken from limit,
        // lastMode, mode and selection.
        if (metricsState.slots[1] != null) {
            GameState background = (GameState)metricsState.slots[1];
            FrameBuilder.setBounds(x, y, width, (short)(((byte[])((GameState)metricsState.slots[4]).slots[0])[1] -
                    ClueRules.getCategory((GameState)metricsState.slots[4])), background);
            renderNode(renderState, (GameState)metricsState.slots[1]);
        }

        GameState font = (GameState)metricsState.slots[4];
        GameState target = (GameState)metricsState.slots[0];
        short cursorX = x;
        int remaining = length;
        if (length != 0) {
            if (length < 0) {
                // A negative length means drawing to the end of the text.
                remaining = ActionRules.stringLength(stringData.chars) - start;
            }

            int pos = start;
            boolean first = true;
            // Fonts with a type above 3 carry kerning pairs between adjacent characters.
            if (((byte[])font.slots[0])[0] > 3) {
                int next = start + 1;
                short current = ActionRules.normalizeChar(stringData.chars[start], remaining == 1, font);

                // Each step draws the previous character and adds the kerning value findIndexByKey
                // finds for the pair. The last character is drawn after the loop without a pair.
                for(; remaining > 1; --remaining) {
                    short previous = current;
                    short following = ActionRules.normalizeChar(stringData.chars[next++], remaining == 2, font);
                    current = following;
                    if (previous != 0) {
                        int glyph = binarySearch(previous, font);
                        // 65535 means binarySearch found no glyph; such characters are skipped
                        // without moving the cursor.
                        if (glyph != 65535) {
                            cursorX = emitPart(target, renderState, glyph, cursorX, y, first, font);
                            first = false;
                            int pair = FrameBuilder.findIndexByKey(previous, following, font);
                            if (pair != -1) {
                                cursorX += ((int[][])font.slots[1])[pair][1];
                            }
                        }
                    }
                }

                if (current != 0) {
                    int glyph = binarySearch(current, font);
                    if (glyph != 65535) {
                        emitPart(target, renderState, glyph, cursorX, y, first, font);
                    }
                }
            } else {
                do {
                    short ch = ActionRules.normalizeChar(stringData.chars[pos++], remaining == 1, font);
                    if (ch != 0) {
                        int glyph = binarySearch(ch, font);
                        if (glyph != 65535) {
                            cursorX = emitPart(target, renderState, glyph, cursorX, y, first, font);
                            first = false;
                        }
                    }
                } while(--remaining != 0);
            }
        }

        if (metricsState.slots[3] != null) {
            FrameBuilder.setBounds(x, (short)(y + (byte)metricsState.limit), width,
                    (short)(byte)metricsState.lastMode, (GameState)metricsState.slots[3]);
            renderNode(renderState, (GameState)metricsState.slots[3]);
        }

        if (metricsState.slots[2] != null) {
            FrameBuilder.setBounds(x, (short)(y + (byte)metricsState.mode), width,
                    (short)(byte)metricsState.selection, (GameState)metricsState.slots[2]);
            renderNode(renderState, (GameState)metricsState.slots[2]);
        }

    }

    public static GameState pickSibling(GameState state, GameState pair, GameState unused) {
        GameState[] members = (GameState[])pair.slots[0];
        // Returns whichever member of pair differs from state by counter: members[1] when the
        // counters of state and members[0] match, and members[0] otherwise.
        return FrameBuilder.getCounter(state) == FrameBuilder.getCounter(members[0]) ?
                members[1] : members[0];
    }

    /**
     * Picks the display block for a state by its kind; kinds 6 and 189 delegate to a nested state,
     * and any unmatched sub-index leaves the textId at -1 before it is passed to
     * ClueRules.fetchText.
     */
    public static Block getLabel(GameState state) {
        switch (state.kind) {
            case 6:
                return getLabel((GameState) state.slots[9]);
            case 159: {
                int mode = state.stats[0];
                int level = ((int[]) state.slots[0])[state.stats[0]];
                int textId = -1;
                switch (mode) {
                    case 0:
                        textId = 62;
                        break;
                    case 1:
                        // Modes 1 to 4 offset by level - 1, so level 1 maps to the base textId; for
                        // example mode 1 at level 3 gives 67 + 2 = 69.
                        textId = 67 + level - 1;
                        break;
                    case 2:
                        textId = 66 + level - 1;
                        break;
                    case 3:
                        textId = 64 + level - 1;
                        break;
                    case 4:
                        textId = 63 + level - 1;
                        break;
                    case 5:
                        textId = 65;
                        break;
                    default:
                        break;
                }
                return ClueRules.fetchText(textId);
            }
            case 189:
                // The active index is stored in stats[0] before recursing into that entry.
                state.stats[0] = ClueRules.findActiveIndex(state);
                return getLabel(((GameState[]) state.slots[0])[state.stats[0]]);
            case 98:
                return ClueRules.fetchText(state.stats[0] == 0 ? 47 : 48);
            case 49: {
                int textId = -1;
                switch (state.stats[3]) {
                    case 0:
                        textId = 163;
                        break;
                    case 1:
                        textId = 164;
                        break;
                    case 2:
                        textId = 165;
                        break;
                    case 3:
                        textId = 166;
                        break;
                    case 4:
                        textId = 167;
                        break;
                    case 5:
                        textId = 168;
                        break;
                    case 6:
                        textId = 169;
                        break;
                    case 7:
                        textId = 170;
                        break;
                    case 8:
                        textId = 171;
                        break;
                    default:
                        break;
                }
                return ClueRules.fetchText(textId);
            }
            case 67: {
                // Builds the newline-joined text of the queued entries, then restores the queue.
                GameState stack = new GameState(3, 213);
                Block separator = new Block(FrameBuilder.encodeString("\n"));
                Block joined = new Block(FrameBuilder.encodeString(""));
                while (((GameState) state.slots[0]).stats[0] != 0) {
                    GameState entry = ActionRules.dequeue((GameState) state.slots[0]);
                    FrameBuilder.enqueue(entry, stack);
                    Block text = ClueRules.buildDescription(entry);
                    if (joined.chars[0] != 0) {
                        ActionRules.appendChars(separator.chars, text);
                    }
                    ActionRules.appendChars(joined.chars, text);
                    ClueRules.copyBlock(text, joined);
                }
                ClueRules.copyBlock(joined, (Block) state.slots[1]);
                while (stack.stats[0] != 0) {
                    GameState queue = (GameState) state.slots[0];
                    FrameBuilder.enqueue(ActionRules.dequeue(stack), queue);
                }
                ClueRules.releaseState(stack);
                return (Block) state.slots[1];
            }
            default: {
                int textId = -1;
                switch (state.stats[3]) {
                    case 0:
                        textId = 145;
                        break;
                    case 1:
                        textId = 146;
                        break;
                    case 2:
                        textId = 147;
                        break;
                    case 3:
                        textId = 148;
                        break;
                    case 4:
                        textId = 149;
                        break;
                    case 5:
                        textId = 150;
                        break;
                    case 6:
                        textId = 151;
                        break;
                    default:
                        break;
                }
                return ClueRules.fetchText(textId);
            }
        }
    }

    // Brings an out-of-range index back into [0, count); options[5] selects wrapping instead of
    // clamping.
    public static int wrapIndex(int index, short[] options) {
        // Corrects by one step only: with a count of 5, index 12 becomes 0 when wrapping and 4
        // when clamping, not 12 mod 5; -1 becomes 4 or 0.
        short count = options[0];
        if (index < 0) {
            if (options[5] != 0) {
                index = count - 1;
            } else {
                index = 0;
            }
        } else if (index >= count) {
            if (options[5] != 0) {
                index = 0;
            } else {
                index = count - 1;
            }
        }
        return index;
    }

    public static void applyProperty(int property, boolean apply, GameState source, GameState target) {
        // With apply set, values go from source to target; otherwise the target's current values
        // are read back into entries 4 and 5 of the source.
        if (apply) {
            short width = 0;
            short height = 0;
            if (property == 1 || property == 2 || property == 3) {
                int[] values = (int[]) source.slots[1];
                // A non-zero mode byte adds entries 4 and 5 to the base values 0 and 1.
                if ((byte) source.mode != 0) {
                    width = (short) (values[0] + values[4]);
                } else {
                    width = (short) values[0];
                }
                if ((byte) source.mode != 0) {
                    height = (short) (values[1] + values[5]);
                } else {
                    height = (short) values[1];
                }
            }
            switch (property) {
                case 1:
                    FrameBuilder.setPosition(width, height, target);
                    return;
                case 2:
                    ClueRules.setSize(width, height, target);
                    return;
                case 3:
                    // resize around the current centre
                    FrameBuilder.setBounds((short) (getLength(target) + (ClueRules.getWidth(target) >> 1) - (width >> 1)),
                            (short) (ActionRules.getY(target) + (getDepth(target) >> 1) - (height >> 1)), width, height, target);
                    return;
                case 4: {
                    short[] bounds = ActionRules.packBounds(source);
                    FrameBuilder.setBounds(bounds[0], bounds[1], bounds[2], bounds[3], target);
                    return;
                }
                case 5: {
                    int[] values = (int[]) source.slots[1];
                    int value;
                    if ((byte) source.mode != 0) {
                        value = values[0] + values[4];
                    } else {
                        value = values[0];
                    }
                    // Only the lowest bit of the value is used, so odd values switch the flag on.
                    setFlagValue((value & 1) != 0, target);
                    return;
                }
                default:
                    return;
            }
        }
        switch (property) {
            case 1:
                ((int[]) source.slots[1])[4] = target.limit;
                ((int[]) source.slots[1])[5] = target.lastMode;
                return;
            case 2:
            case 3:
                ((int[]) source.slots[1])[4] = target.phase;
                ((int[]) source.slots[1])[5] = target.selection;
                return;
            case 4:
                FrameBuilder.setViewport(target.limit, target.lastMode, target.phase, target.selection, source);
                return;
            case 5: {
                boolean ready = ClueRules.isReady(target);
                ((int[]) source.slots[1])[4] = ready ? 1 : 0;
                return;
            }
            default:
                return;
        }
    }

    public static boolean isStateTwoOrThree(GameState state) {
        return state.stats[4] == 2 || state.stats[4] == 3;
    }

    public static void updateSlotIcons(int slot, GameState panel) {
        // stats[0] holds the icon index plus one, so 0 means no icon, and only indexes 0 to 5 load
        // one.
        int iconIndex = ((GameState[]) panel.slots[16])[slot].stats[0] - 1;
        boolean[] unlockedIcons = (boolean[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[1];
        if (iconIndex != -1 && iconIndex < 6) {
            GameState target = ((GameState[]) panel.slots[16])[slot];
            GameState icons = (GameState) panel.slots[4];
            int variant;
            // Variant 1 is used when the board's flag for the icon is false and panel.flags[3] is
            // set; the badge choice below is the other way round, giving variant 0 in that case.
            if (!unlockedIcons[iconIndex] && panel.flags[3] != 0) {
                variant = 1;
            } else {
                variant = 0;
            }
            ActionRules.applyChoice(1, loadSlot(iconIndex, variant, icons), target);
        } else {
            ActionRules.applyChoice(1, null, ((GameState[]) panel.slots[16])[slot]);
        }
        // stats[2] holds the badge index plus one, and only indexes 0 to 8 load one.
        int badgeIndex = ((GameState[]) panel.slots[16])[slot].stats[2] - 1;
        boolean[] unlockedBadges = (boolean[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[2];
        if (badgeIndex != -1 && badgeIndex < 9) {
            GameState target = ((GameState[]) panel.slots[16])[slot];
            GameState badges = (GameState) panel.slots[18];
            int variant;
            if (!unlockedBadges[badgeIndex] && panel.flags[3] != 0) {
                variant = 0;
            } else {
                variant = 1;
            }
            GameState badge;
            if (badgeIndex != -1 && badgeIndex < 9) {
                byte[] image = ((byte[][]) badges.slots[3])[badgeIndex * 2 + variant];
                badge = ((GameState[]) badges.slots[4])[badgeIndex];
                ActionRules.assignBytesOnKind(image, badge);
            } else {
                badge = null;
            }
            ActionRules.applyChoice(2, badge, target);
            return;
        }
        ActionRules.applyChoice(2, null, ((GameState[]) panel.slots[16])[slot]);
    }

    /**
     * Lays out four child nodes of a section side by side, then sets the section width to the sum
     * of the widths of nodes 0, 1 and 2 while keeping its depth.
     */
    private static void layoutSection(GameState section, boolean mode, GameState config) {
        GameState node0 = nodeAt(0, section);
        GameState node1 = nodeAt(1, section);
        GameState node2 = nodeAt(2, section);
        GameState node3 = nodeAt(3, section);
        // In one mode, node3 gets the width of block 17 in style 23 and node1 gets that width too,
        // and node2 follows them. In the other mode, nodes 0, 1 and 2 take frames 0, 1 and 2 from
        // item 22 and are placed side by side.
        if (mode) {
            GameState style = (GameState)FrameBuilder.nextItem(23, (GameState)config.slots[6]);
            Block text = ActionRules.getBlock(17);
            short textWidth = (short)FrameBuilder.scanValue(text, style);
            ClueRules.setSize(textWidth, ClueRules.getLineHeight(node3), node3);
            ActionRules.setSourceAndRefresh(text, node3);
            ClueRules.setSize(textWidth, getDepth(node1), node1);
            FrameBuilder.setPosition((short)(ClueRules.getWidth(node0) + ClueRules.getWidth(node1)), ActionRules.getY(node2), node2);
        } else {
            GameState style = (GameState)FrameBuilder.nextItem(24, (GameState)config.slots[6]);
            GameState child = (GameState)FrameBuilder.nextItem(22, (GameState)config.slots[6]);
            ClueRules.attachChild(child, node0);
            ActionRules.updateFrame(0, node0);
            // node 0 keeps its size
            short node0Height = pair(ClueRules.getWidth(node0), getDepth(node0))[1];
            short node0Width = pair(ClueRules.getWidth(node0), getDepth(node0))[0];
            ClueRules.setSize(node0Width, node0Height, node0);
            FrameBuilder.setPosition((short)0, (short)0, node0);
            Block text = ActionRules.getBlock(18);
            short textWidth = (short)FrameBuilder.scanValue(text, style);
            setStyle(style, node3);
            ClueRules.setSize(textWidth, ClueRules.getLineHeight(node3), node3);
            ActionRules.setSourceAndRefresh(text, node3);
            ClueRules.attachChild(child, node1);
            ActionRules.updateFrame(1, node1);
            short node1Width = ClueRules.getWidth(node3);
            node1.level = 1;
            ClueRules.setSize(node1Width, node0Height, node1);
            FrameBuilder.setPosition(node0Width, (short)0, node1);
            ClueRules.attachChild(child, node2);
            ActionRules.updateFrame(2, node2);
            ClueRules.setSize(pair(ClueRules.getWidth(node2), getDepth(node2))[0], node0Height, node2);
            FrameBuilder.setPosition((short)(node0Width + node1Width), (short)0, node2);
        }

        ClueRules.setSize((short)(ClueRules.getWidth(node0) + ClueRules.getWidth(node1) + ClueRules.getWidth(node2)), getDepth(section), section);
    }

    public static void setSlotState(int type, GameState state) {
        // Type 15 clears stats[1], type 17 sets stats[0] to 3, and any other type changes nothing.
        if (type == 15) {
            state.stats[1] = 0;
        } else {
            switch (type) {
                case 17:
                    state.stats[0] = 3;
            }
        }

    }

    public static boolean isActive(GameState state) {
        // Every kind, 206 included, answers with mode != 0.
        if (state.kind != 206) {
            return state.mode != 0;
        }
        return state.mode != 0;
    }

    /**
     * Draws characters from startIndex across the font segments of section: slots[9] holds segment
     * starts, slots[2] a font index per segment and slots[4] the fonts. For segments starting at
     * 0, 5 and 12 and a run from 3 to 9, the slices are 3 to 4 and 5 to 9. It returns the last
     * segment used.
     */
    private static int layoutRun(GameState parent, Block data, int startIndex, int charCount, short startX, short advance, short firstAdvance, int baseIndex, int runIndex, short lookaheadAdvance, GameState section) {
        int charPos = startIndex;
        int runHead = runIndex;
        int runTail = startIndex + charCount;
        GameState node = ((GameState[])section.slots[4])[((byte[])section.slots[2])[runIndex]];
        // The whole run is aligned once through scaledDiff, using section.flags[0] with
        // firstAdvance and lookaheadAdvance.
        short frameX = (short)(startX + scaledDiff((byte)section.flags[0], firstAdvance, lookaheadAdvance));
        boolean firstSlice = true;
        while (charPos < runTail) {
            int runLength = ((short[])section.slots[9])[runHead + 1] - baseIndex;
            if (runLength > 0) {
                // Fonts with different tags are shifted vertically by the difference, relative to
                // the base font in section.slots[3].
                int frameY = readTag((GameState)section.slots[3]) - readTag(node);
                if (charPos + runLength > runTail) {
                    runLength = runTail - charPos;
                }

                boolean isFinalSlice = charPos + runLength >= runTail;
                short sliceWidth = (short)ActionRules.measureText(data, charPos, runLength, isFinalSlice, firstSlice, node);
                short kerning = 0;
                if (!firstSlice) {
                    // leading offset of the slice's first glyph, only kept by fonts of kind 112
                    short firstChar = data.chars[charPos];
                    boolean isLastChar = charPos == runTail - 1;
                    GameState font = (GameState)node.slots[4];
                    GameState metrics = (GameState)node.slots[0];
                    if (font.kind == 112) {
                        short[] glyphData = (short[])metrics.slots[1];
                        int glyph = binarySearch(ActionRules.normalizeChar(firstChar, isLastChar, font), font);
                        if (glyph != 65535) {
                            kerning = glyphData[(glyph << 3) + 4];
                        }
                    }
                }

                // The slice is drawn with its width less the kerning, and the cursor then moves on
                // by the full slice width.
                ActionRules.drawSpriteClipped(data, frameX, (short)(advance + frameY), sliceWidth, (short)FrameBuilder.getLineHeight(node), node, (byte)section.flags[0], charPos, runLength, (short)(sliceWidth - kerning), parent);
                frameX += sliceWidth;
                firstSlice = false;
                charPos += runLength;
            }

            if (charPos < runTail) {
                baseIndex = ((short[])section.slots[9])[++runHead];
                node = ((GameState[])section.slots[4])[((byte[])section.slots[2])[runHead]];
            }
        }

        return runHead;
    }

    public static int mapCategoryCode(int category) {
        // Categories 0 to 8 each give a fixed code; anything else gives 183, the same fallback
        // used by colorValue and by initFrame for kind 120.
        switch(category) {
            case 0:
                return 1671219;
            case 1:
                return 1802295;
            case 2:
                return 1867833;
            case 3:
                return 1703988;
            case 4:
                return 1933371;
            case 5:
                return 1736757;
            case 6:
                return 1835064;
            case 7:
                return 1900602;
            case 8:
                return 1769526;
            default:
                return 183;
        }
    }

    public static void setFlagValue(boolean value, GameState state) {
        // Several kinds pass the value on to their parts. The default case stores 1 or 0 in mode
        // and recomputes bounds only when the value changes.
        switch(state.kind) {
            case 53:
                setFlagValue(value, (GameState)state.slots[2]);
                setFlagValue(value, (GameState)state.slots[32]);
                return;
            case 63:
            case 146:
            case 201:
                setFlagValue(value, (GameState)state.slots[2]);
                return;
            case 77:
                // Kind 77 attaches the first item of its table to the root when turned on and
                // passes null when turned off.
                GameState child = (GameState)FrameBuilder.nextItem(0, (GameState)((GameState)state.slots[0]).slots[0]);
                if (value) {
                    FrameBuilder.attachChild(ActionRules.getRoot(), child);
                } else {
                    FrameBuilder.attachChild(null, child);
                }
                break;
            case 80:
                setFlagValue(value, (GameState)state.slots[2]);
                ActionRules.setFocusState(value, state);
                return;
            case 86:
                // Turning kind 86 off also turns off its four entries in slots[5].
                state.selection = (short)(value ? 1 : 0);
                if (state.selection == 0) {
                    for(int i = 0; i < 4; ++i) {
                        setFlagValue(false, ((GameState[])state.slots[5])[i]);
                    }
                }
                return;
            case 142:
                setFlagValue(value, (GameState)state.slots[0]);
                setFlagValue(value, (GameState)state.slots[2]);
                return;
            case 177:
                // A kind 177 node with mode set visits or resets itself according to whether
                // slots[2] is ready; otherwise the value is passed to slots[2].
                if (state.mode != 0) {
                    if (ClueRules.isReady((GameState)state.slots[2]) && !value) {
                        ActionRules.visitNode(state);
                    } else if (!ClueRules.isReady((GameState)state.slots[2]) && value) {
                        ClueRules.resetNode(state);
                    }
                } else {
                    setFlagValue(value, (GameState)state.slots[2]);
                }
                return;
            default:
                if (state.mode != (value ? 1 : 0)) {
                    state.mode = (short)(value ? 1 : 0);
                    if (state.kind == 196) {
                        if (ClueRules.isReady(state) && (state.timer != 0)) {
                            FrameBuilder.computeBounds(state);
                        }
                    }

                    FrameBuilder.computeBounds(state);
                }

        }

    }

    public static void applyVariant(GameState state, int layoutId) {
        // The ids 0 to 2, 3 to 5 and 6 to 8 give a first argument of 0, 2 and 1, and within each
        // group the second argument is 3, 2 and 4. Any other id does nothing.
        switch(layoutId) {
            case 0:
                ClueRules.alignObjects(state, 0, 3);
                break;
            case 1:
                ClueRules.alignObjects(state, 0, 2);
                break;
            case 2:
                ClueRules.alignObjects(state, 0, 4);
                break;
            case 3:
                ClueRules.alignObjects(state, 2, 3);
                break;
            case 4:
                ClueRules.alignObjects(state, 2, 2);
                break;
            case 5:
                ClueRules.alignObjects(state, 2, 4);
                break;
            case 6:
                ClueRules.alignObjects(state, 1, 3);
                break;
            case 7:
                ClueRules.alignObjects(state, 1, 2);
                break;
            case 8:
                ClueRules.alignObjects(state, 1, 4);
        }

    }

    private static int charClass(short ch) {
        // Returns bit flags that breakLines tests: 0x10 for CR and LF, 8 for space-like characters
        // (0, space, 29, 0xAD and tab), 32 for character 31, and bits 4 and 2 for breaks between
        // characters. A break is allowed after a character with bit 4 and before one with bit 2. A
        // letter such as 'a' gives 644, which has bit 4 but not bit 2.
        int code = ch & '\uffff';
        if (ch == 0 || ch == 32 || ch == 29 || ch == 173 || ch == 9) {
            return 14;
        } else if (ch == 13 || ch == 10 || ch == 13) {
            return 30;
        } else if (ch == 31) {
            return 32;
        } else if (ch == 13) {
            return 30;
        } else if (code <= 47) {
            return 2180;
        } else {
            return code <= 57 ? 1156 : (code <= 64 ? 2180 : (code <= 90 ? 644 : (code <= 96 ? 2180 : (code <= 122 ? 644 : (code <= 191 ? 2180 : (code <= 255 ? 644 : (code <= 974 ? 644 : (code <= 1273 ? 644 : (code <= 3630 ? 6 : (code <= 3652 ? 6 : (code <= 3632 ? 6 : (code <= 3635 ? 6 : (code <= 3653 ? 6 : (code <= 3641 ? 4 : (code <= 3633 ? 4 : (code <= 3639 ? 4 : (code <= 3659 ? 4 : (code <= 3655 ? 4 : (code <= 3662 ? 4 : (code <= 3642 ? 4 : (code <= 3673 ? 1030 : (code <= 3631 ? 6 : (code <= 3647 ? 6 : (code <= 3654 ? 6 : (code <= 3663 ? 6 : (code <= 3675 ? 6 : (code <= 3644 ? 14 : (code <= 7923 ? 644 : (code <= 8191 ? 644 : (code <= 8213 ? 2180 : (code <= 10174 ? 2180 : (code <= 12288 ? 260 : (code <= 12290 ? 324 : (code <= 12352 ? 260 : (code <= 12436 ? 326 : (code <= 12444 ? 324 : (code <= 12540 ? 326 : (code <= 64045 ? 326 : (code <= 65281 ? 2182 : (code <= 65282 ? 2180 : (code <= 65286 ? 2182 : (code <= 65287 ? 2180 : (code <= 65288 ? 2182 : (code <= 65289 ? 2180 : (code <= 65291 ? 2182 : (code <= 65292 ? 2180 : (code <= 65293 ? 2182 : (code <= 65294 ? 2180 : (code <= 65295 ? 2182 : (code <= 65305 ? 1158 : (code <= 65312 ? 2180 : (code <= 65338 ? 646 : (code <= 65340 ? 2182 : (code <= 65341 ? 2180 : (code <= 65344 ? 2182 : (code <= 65370 ? 646 : (code <= 65374 ? 2182 : (code <= 65386 ? 324 : (code <= 65437 ? 260 : (code <= 65439 ? 324 : (code <= 65509 ? 2182 : (code <= 65518 ? 2180 : 2180))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))));
        }
    }

    // Pushes a value onto the int stack in slots[0]; stats[0] holds the top index.
    public static void pushValue(int value, GameState state) {
        int[] stack = (int[]) state.slots[0];
        // stats[0] is raised before the write, so it always points at the last value stored;
        // popIndex lowers it again. There is no bound check.
        int top = state.stats[0] + 1;
        state.stats[0] = top;
        stack[top] = value;
    }

    public static void refreshForKind(GameState state) {
        // Kinds 190 and 154 save one or three sections of the root's slots[6]. Kind 132 first
        // sends event 6 to its controller. The screen kinds after it refresh the root's progress
        // panel.
        switch (state.kind) {
            case 190:
                ClueRules.saveSection(0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[6]);
                return;
            case 132:
                if (state.slots[20] != null) {
                    FrameBuilder.handleStateEvent(6, (GameState) state.slots[20]);
                }
                // falls through to the panel refresh
            case 105:
            case 90:
            case 100:
            case 18:
            case 31:
            case 69:
            case 171: {
                GameState panel = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14];
                initFirstNode(panel);
                FrameBuilder.computeBounds(panel);
                return;
            }
            case 154:
                ClueRules.saveSection(0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[6]);
                ClueRules.saveSection(1, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[6]);
                ClueRules.saveSection(3, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[6]);
                return;
            default:
                return;
        }
    }

    public static boolean isCurrentMarked(GameState state) {
        // True only when the entry at stats[0] equals exactly 1.
        return ((int[]) state.slots[1])[state.stats[0]] == 1;
    }

    public static void updateSelection(GameState state) {
        int selected = ((GameState) state.slots[19]).stats[2];
        // Nothing happens when the selection has not changed since the last call.
        if (selected != state.stats[6]) {
            if (state.stats[6] != -1 && state.stats[6] != 6) {
                setFlagValue(false, ((GameState[]) state.slots[20])[state.stats[6]]);
            }
            state.stats[6] = selected;
            if (state.stats[6] != -1 && state.stats[6] != 6) {
                setFlagValue(true, ((GameState[]) state.slots[20])[state.stats[6]]);
            }
            // index 6 shows every available entry at once
            boolean showAll = state.stats[6] == 6;
            for (int i = 0; i < 6; i++) {
                GameState entry = ((GameState[]) state.slots[21])[i];
                setFlagValue(showAll && isSlotAvailable(i, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]), entry);
            }
            // Selection -1 uses palette 13, and selection n uses palette 7 + n, so selection 2
            // uses palette 9.
            int paletteIndex = 13;
            if (selected != -1) {
                paletteIndex = 7 + selected;
            }
            short[] palette = (short[]) FrameBuilder.nextItem(paletteIndex, (GameState) state.slots[6]);
            int count = (Integer) FrameBuilder.nextItem(22, (GameState) state.slots[6]);
            for (int i = 0; i < count; i++) {
                ClueRules.setColors(palette, (GameState) FrameBuilder.nextItem(23 + i, (GameState) state.slots[6]));
            }
        }
    }

    public static void release(GameState state) {
        // Unregisters first, then passes null to attachChild for every object still held in the
        // grid arrays in slots 6 and 9 (rows times columns entries), the 48 entries of slots[7],
        // the 12 of slots[10] and slots[2], clearing each reference before collapsing the table in
        // slots[1].
        FrameBuilder.unregister(state);
        FrameBuilder.releaseSlots((GameState) state.slots[4]);
        state.slots[4] = null;

        for (int index = 0; index < ((GameState) state.slots[5]).stats[3] * ((GameState) state.slots[5]).stats[0]; ++index) {
            if (((GameState[]) state.slots[6])[index] != null) {
                FrameBuilder.attachChild(null, ((GameState[]) state.slots[6])[index]);
                ((GameState[]) state.slots[6])[index] = null;
            }

            if (((GameState[]) state.slots[9])[index] != null) {
                FrameBuilder.attachChild(null, ((GameState[]) state.slots[9])[index]);
                ((GameState[]) state.slots[9])[index] = null;
            }
        }

        state.slots[9] = null;
        state.slots[6] = null;

        for (int index = 0; index < 48; ++index) {
            if (((GameState[]) state.slots[7])[index] != null) {
                FrameBuilder.attachChild(null, ((GameState[]) state.slots[7])[index]);
                ((GameState[]) state.slots[7])[index] = null;
            }
        }

        for (int index = 0; index < 12; ++index) {
            if (((GameState[]) state.slots[10])[index] != null) {
                FrameBuilder.attachChild(null, ((GameState[]) state.slots[10])[index]);
                ((GameState[]) state.slots[10])[index] = null;
            }
        }

        if (state.slots[2] != null) {
            FrameBuilder.attachChild(null, (GameState) state.slots[2]);
            state.slots[2] = null;
        }

        FrameBuilder.collapseTree((GameState) state.slots[1]);
    }

    // Writes the decimal digits of value right-aligned before index 15 and returns the start index.
    public static int writeDecimal(short[] buffer, int value) {
        boolean negative = false;
        if (value < 0) {
            negative = true;
            value = -value;
        }

        int pos = 15;
        // buffer[15] is the terminator, and the digits run from the returned index to 14. 305
        // fills 12 to 14 and returns 12, and -7 gives '-' at 13 and '7' at 14.
        buffer[15] = 0;

        do {
            --pos;
            buffer[pos] = (short) (48 + value % 10);
            value /= 10;
        } while (value != 0);

        if (negative) {
            --pos;
            buffer[pos] = 45;
        }

        return pos;
    }

    public static boolean sameCell(int x1, int y1, int x2, int y2, GameState grid) {
        // Two empty cells both read -1 and count as the same.
        return getCell(x1, y1, grid) == getCell(x2, y2, grid);
    }

    public static void attachTo(GameState source, GameState target) {
        // Kind 113 passes the call on to its slots[0].
        if (target.kind != 113) {
            ActionRules.lockThread();
            if (target.slots[0] != null) {
                // The player is stopped when it reports state 400, or when it is paused while
                // flags[1] of globals.slots[0] is 0.
                if (isFinished(target) || ActionRules.isPaused(target) && ((GameState) globals.slots[0]).flags[1] == 0) {
                    FrameBuilder.stopPlayback(target);
                }

                // When the same source is already attached with a live Player, nothing else
                // changes; the lock is released before returning.
                if ((GameState) target.slots[1] == source && ((GameState) target.slots[0]).slots[2] != null) {
                    ClueRules.releaseLock();
                    return;
                }

                // A player in any state other than Player.PREFETCHED that still exists is closed,
                // or flushed when it is of kind 35, before it is replaced.
                if (getPlayerState((GameState) target.slots[0]) != Player.PREFETCHED && ((GameState) target.slots[0]).slots[2] != null) {
                    GameState current = (GameState) target.slots[0];
                    if (current.kind != 35) {
                        dispose(current);
                    } else {
                        flushBuffer(current);
                    }
                }
            }

            target.slots[1] = source;
            // A null source clears slots[0]. Otherwise the source's media node is taken, given a
            // Player when it has none, and looping follows target.mode.
            if (target.slots[1] != null) {
                GameState media = (GameState) source.slots[0];
                target.slots[0] = media;
                if (media.slots[2] == null) {
                    ActionRules.createPlayer(media);
                }

                FrameBuilder.setLooping(target.mode != 0, target);
            } else {
                target.slots[0] = null;
            }

            ClueRules.releaseLock();
            return;
        }
        attachTo(source, (GameState) target.slots[0]);
    }

    public static Block substring(int start, int length, Block text) {
        int total = ActionRules.stringLength(text.chars);
        // A start at or beyond the end gives an empty Block. A negative or overlong length is
        // clamped to the rest of the string. For "hello" with start 1 and length -1, the result is
        // "ello".
        if (start >= total) {
            return new Block();
        }
        int remaining = total - start;
        if (length < 0 || length > remaining) {
            length = remaining;
        }
        return new Block(text, start, length);
    }

    public static int colorValue(int index) {
        int value = 183;
        // Indexes 0 to 7 give fixed codes; anything else keeps 183.
        switch (index) {
            case 0:
                value = 1114146;
                break;
            case 1:
                value = 1179684;
                break;
            case 2:
                value = 1245222;
                break;
            case 3:
                value = 1310760;
                break;
            case 4:
                value = 1376298;
                break;
            case 5:
                value = 1441836;
                break;
            case 6:
                value = 1507374;
                break;
            case 7:
                value = 1572912;
                break;
            default:
                break;
        }

        return value;
    }

    private static void refreshFrame(boolean visible, GameState state) {
        // flags[3] keeps the flag. updateSlotIcons reads it to choose image variants.
        state.flags[3] = (short) (visible ? 1 : 0);
        int width = ((GameState) state.slots[5]).stats[3];

        for (int row = 0; row < ((GameState) state.slots[5]).stats[0]; ++row) {
            for (int column = 0; column < ((GameState) state.slots[5]).stats[3]; ++column) {
                int entry = getCell(column, row, (GameState) state.slots[5]);
                // Every non-empty grid cell that isInRangeType does not exclude gets its image
                // from FrameBuilder.selectChild.
                if (entry > -1 && !FrameBuilder.isInRangeType(column, row, (GameState) state.slots[5])) {
                    GameState cell = ((GameState[]) state.slots[26])[column + width * row];
                    setImage(FrameBuilder.selectChild(entry, state), cell);
                }
            }
        }

        for (int index = 0; index < 12; ++index) {
            // Only slots whose id the board contains get their bounds, icons and tree refreshed.
            if (ClueRules.containsId(index, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])) {
                ClueRules.updateCellBounds(index, state);
                updateSlotIcons(index, state);
                freeTree(((GameState[]) state.slots[16])[index]);
            }
        }
    }

    public static int getPlayerState(GameState state) {
        ActionRules.lockThread();
        // 0 is returned when no Player is held.
        int playerState = 0;
        if (state.slots[2] != null) {
            playerState = ((Player) state.slots[2]).getState();
        }

        ClueRules.releaseLock();
        return playerState;
    }

    public static void onAction(int action, GameState state) {
        short kind = state.kind;
        // Kinds 105, 90, 100, 18, 31 and 69 ignore the action. Kind 132 passes it to its
        // controller in slots[20].
        if (kind != 105 && kind != 90 && kind != 100 && kind != 18 && kind != 31 && kind != 69) {
            if (kind != 132) {
                // Action 2 gives slots[1] focus; a kind 33 node also switches its frame and child
                // state.
                if (action == 2) {
                    ActionRules.setFocusState(true, (GameState) state.slots[1]);
                    if (state.kind == 33) {
                        ActionRules.mapAndSetFrame(21, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
                        GameState child = (GameState) state.slots[2];
                        if (child.stats[6] != 6) {
                            setFlagValue(false, (GameState) child.slots[12]);
                        }

                        FrameBuilder.setState(4, (GameState) state.slots[2]);
                        setFlagValue(true, (GameState) state.slots[7]);
                    }
                }

                // stats[1] is set to 2 and slot 6 of slots[2] made active for any action.
                state.stats[1] = 2;
                FrameBuilder.setActiveFlag(true, (GameState) ((GameState) state.slots[2]).slots[6]);
                return;
            }
            onAction(action, (GameState) state.slots[20]);
            freeTree((GameState) state.slots[15]);
        }
    }

    public static GameState nodeAt(int index, GameState list) {
        // Walks index steps from the first child in slots[3] along the slots[0] links, so index 0
        // is the first child. There is no null check, so index must be below the child count.
        GameState node = (GameState) list.slots[3];

        for (int step = 0; step < index; ++step) {
            node = (GameState) node.slots[0];
        }

        return node;
    }

    // Dijkstra over the adjacency matrix in slot 2; distances go to slot 0, predecessors to slot 1.
    public static void shortestPaths(GameState graph) {
        // The source is node stats[0], whose distance is set to 0. The other distances in slot 0
        // must be filled beforehand with a value larger than any real path, and the predecessors
        // in slot 1 are not cleared here.
        int[] visited = new int[graph.stats[1]];

        for (int node = 0; node < graph.stats[1]; ++node) {
            visited[node] = 0;
        }

        ((int[]) graph.slots[0])[graph.stats[0]] = 0;

        while (true) {
            int count = graph.stats[1];
            int allVisited = 1;
            for (int node = 0; node < count; ++node) {
                if (visited[node] != 1) {
                    allVisited = 0;
                }
            }

            if (allVisited != 0) {
                return;
            }

            int nearest = -1;
            // best starts at 1001, so every node must be reachable with a distance below 1001;
            // otherwise nearest stays -1 for an unreached node.
            int best = 1001;
            for (int node = 0; node < graph.stats[1]; ++node) {
                if (visited[node] != 1 && ((int[]) graph.slots[0])[node] < best) {
                    best = ((int[]) graph.slots[0])[node];
                    nearest = node;
                }
            }

            visited[nearest] = 1;

            for (int next = 0; next < graph.stats[1]; ++next) {
                // -1 in the matrix means no edge.
                if (((int[][]) graph.slots[2])[nearest][next] != -1 && visited[next] != 1) {
                    // For example, if nearest is at distance 4 and the edge weighs 3, next drops
                    // to 7 when it held more than 7. Its predecessor in slot 1 then becomes
                    // nearest.
                    int distance = ((int[]) graph.slots[0])[nearest] + ((int[][]) graph.slots[2])[nearest][next];
                    if (distance < ((int[]) graph.slots[0])[next]) {
                        ((int[]) graph.slots[0])[next] = distance;
                        ((int[]) graph.slots[1])[next] = nearest;
                    }
                }
            }
        }
    }

    public static void processEvent(GameState state) {
        // Kind 6 is released; any other kind sends its slots[8] base flag as an event to itself.
        if (state.kind != 6) {
            FrameBuilder.handleStateEvent(ActionRules.getBaseFlag((GameState) state.slots[8]), state);
            return;
        }
        ClueRules.releaseState(state);
    }

    public static boolean isFree(GameState state) {
        // Looks the state's flag up among the children of its grandparent and checks the board's
        // matching flag group, using the same ranges and rebasing as processCommand.
        GameState owner = ActionRules.getParentNode(ActionRules.getParentNode(state));
        boolean[] firstGroup = (boolean[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[1];
        boolean[] secondGroup = (boolean[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[2];
        boolean[] thirdGroup = (boolean[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[0];
        short flag = ActionRules.getBaseFlag(state);
        int index = FrameBuilder.indexOfValue(owner, flag);
        boolean taken = false;
        if (flag >= 56 && flag <= 61) {
            taken = firstGroup[index];
        } else if (flag >= 62 && flag <= 70) {
            taken = secondGroup[index - 6];
        } else if (flag >= 71 && flag <= 78) {
            taken = thirdGroup[index - 6 - 9];
        }

        return !taken;
    }

    public static void initLinks(GameState state) {
        ActionRules.setupSubcomponents(state);
        GameState first = (GameState) FrameBuilder.nextItem(-1, (GameState) state.slots[6]);
        state.slots[15] = first;
        GameState second = (GameState) FrameBuilder.nextItem(15, (GameState) ((GameState) state.slots[10]).slots[0]);
        state.slots[16] = second;
        // When flags[2] is set, items 20, 23, 21 and 22 go to slots 17, 18, 20 and 19 in that
        // order.
        if (state.flags[2] != 0) {
            GameState base = (GameState) ((GameState) state.slots[10]).slots[0];
            GameState item20 = (GameState) FrameBuilder.nextItem(20, base);
            state.slots[17] = item20;
            GameState item23 = (GameState) FrameBuilder.nextItem(23, base);
            state.slots[18] = item23;
            GameState item21 = (GameState) FrameBuilder.nextItem(21, base);
            state.slots[20] = item21;
            GameState item22 = (GameState) FrameBuilder.nextItem(22, base);
            state.slots[19] = item22;
        }
    }

    public static GameState findParentOf(GameState state) {
        // Starts from the parent, not from state itself, and returns the first ancestor whose
        // timer byte is -12, or null when there is none.
        GameState node = ActionRules.getParentNode(state);

        do {
            if ((byte) node.timer == -12) {
                return node;
            }

            node = ActionRules.getParentNode(node);
        } while (node != null);

        return null;
    }

    // The page holder's phase-2 gate (ClueRules.update 160), 0 for an opening page and 1 for a
    // closing one; it lets every page go on and stores the save (a1) as the main menu opens and
    // as the options or the case list close.
    public static boolean shouldShow(int index, GameState state) {
        short kind = state.kind;
        // Kinds 190 and 154 sync the record store for index 1 and kind 121 for index 0. Every
        // other kind, and every other index, gives true.
        if (kind != 190 && kind != 154) {
            if (kind != 105 && kind != 90 && kind != 100 && kind != 132 && kind != 18 && kind != 31 && kind != 69) {
                if (kind != 121) {
                    return true;
                }
                boolean shown;
                if (index == 0) {
                    shown = ClueRules.syncRecordStore(1, (GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[6]).slots[0]);
                } else {
                    shown = true;
                }
                return shown;
            }
            return true;
        }
        boolean shown;
        if (index == 1) {
            shown = ClueRules.syncRecordStore(1, (GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[6]).slots[0]);
        } else {
            shown = true;
        }
        return shown;
    }

    public static void resetFlags(GameState state) {
        // Kind 167 sets all its flags true, kind 80 redraws marks 0 to 2, kind 138 zeroes the
        // three ints that initFrame sets to 1, kind 132 resets slots 11, 14 and 19, and every
        // other kind recurses into slots[11].
        short kind = state.kind;
        if (kind != 167) {
            if (kind != 80) {
                if (kind != 132) {
                    if (kind != 138) {
                        resetFlags((GameState) state.slots[11]);
                        return;
                    }
                    ((int[]) state.slots[7])[0] = 0;
                    ((int[]) state.slots[7])[1] = 0;
                    ((int[]) state.slots[7])[2] = 0;
                    return;
                }
                resetFlags((GameState) state.slots[11]);
                resetFlags((GameState) state.slots[14]);
                resetFlags((GameState) state.slots[19]);
                return;
            }
            for (int index = 0; index < 3; ++index) {
                ClueRules.drawMark(index, true, state);
            }
            return;
        }
        for (int index = 0; index < ((boolean[]) state.slots[3]).length; ++index) {
            ((boolean[]) state.slots[3])[index] = true;
        }
    }

    public static short getCounter(GameState state) {
        // flags[1] chooses content height over content width; updateScroll compares the result
        // with the extent.
        return state.flags[1] != 0 ? ClueRules.contentHeight(state) : ClueRules.contentWidth(state);
    }

    public static int popIndex(GameState state) {
        // Clears mode and lowers the top index in stats[0], then returns ActionRules.currentValue
        // of the state.
        state.mode = 0;
        state.stats[0] = state.stats[0] - 1;
        return ActionRules.currentValue(state);
    }

    public static void setActive(boolean active, GameState state) {
        // Nothing runs when the flag is already at the requested value. When turning off, the
        // display size is set only if the computed pair differs from it.
        if (state.flags[1] != (active ? 1 : 0)) {
            state.flags[1] = (short) (active ? 1 : 0);
            if (active) {
                FrameBuilder.changeSelection(state.stats[1], true, state);
                // When turning on, the current width and depth are copied into the pair held in
                // slots[8].
                short[] position = (short[]) state.slots[8];
                short[] computed = pair(ClueRules.getWidth(state), getDepth(state));
                position[0] = computed[0];
                position[1] = computed[1];
                ActionRules.applyKindAction(state);
                return;
            }
            FrameBuilder.handleKeyAction(state);
            int width = FrameBuilder.getDisplayWidth(canvas);
            int height = FrameBuilder.getDisplayHeight(canvas);
            short[] computed = ActionRules.copyPair(pair(ClueRules.getWidth(state), getDepth(state)));
            boolean same = computed[0] == width && computed[1] == height;
            if (!same) {
                ClueRules.setDisplaySize(FrameBuilder.getDisplayWidth(canvas), FrameBuilder.getDisplayHeight(canvas), state);
            }
        }
    }

    public static void refreshSprite(GameState state) {
        // The cursor sprite goes to the entry's accumulated offset plus 23 - 39 for the first
        // entry of a group and plus -3 - 39 for any other. With an offset of 100 that is 84 or 58,
        // a difference of 26, the gap the kind 69 layout leaves above a group's first entry.
        int selected = ((GameState) state.slots[14]).stats[2];
        GameState child = ClueRules.getChild(selected, (GameState) state.slots[14]);
        int offset = -3;
        GameState sprite = (GameState) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[5]).slots[0]);
        if (selected == state.stats[6] || selected == state.stats[7] || selected == state.stats[5]) {
            offset = 23;
        }

        FrameBuilder.setPosition(getLength(sprite), (short) (FrameBuilder.getAccumulatedOffset(child) + offset - 39), sprite);
        ActionRules.updateCursorFlags(child, sprite);
    }

    public static void applyFlag(GameState source, GameState target, boolean flag) {
        // Frame 0 or 1 comes from the flag, and 2 is added when the source has focus, so a set
        // flag with focus gives 2 and a clear flag without focus gives 1.
        int frame = 1;
        if (flag) {
            frame = 0;
        }

        if (ActionRules.hasFocus(source)) {
            frame += 2;
        }

        ActionRules.updateFrame(frame, target);
    }

    public static Block buildBlock(GameState state) {
        // Kind 93 loads text stats[1] and records it when mode is set. Other kinds choose an entry
        // of the parent's slots[2]: 0 or 3 for mark 0 with offset 0 or 1, 1 for any other offset,
        // and 2 for a non-zero mark.
        if (state.kind != 93) {
            int index;
            if (findMark((GameState) state.slots[1]) == 0) {
                if (ClueRules.getOffset((GameState) state.slots[1]) == 0) {
                    index = 0;
                } else if (ClueRules.getOffset((GameState) state.slots[1]) == 1) {
                    index = 3;
                    ActionRules.countMatchingItems(FrameBuilder.getCounter((GameState) state.slots[1]), ((int[]) ((GameState) state.slots[1]).slots[2])[3]);
                } else {
                    index = 1;
                }
            } else {
                index = 2;
            }

            return ClueRules.loadText(((int[]) ((GameState) state.slots[1]).slots[2])[index]);
        }
        Block block = ClueRules.loadText(state.stats[1]);
        if (state.mode != 0) {
            ActionRules.countMatchingItems(-1, state.stats[1]);
        }
        return block;
    }

    public static void mergeSpacing(GameState state) {
        // Adds the panel count minus the stored count to slots[2]. For a panel count of 500 and a
        // stored 480, 20 is added. The stored count then becomes -1, so a second call adds
        // nothing.
        if (((GameState) state.slots[3]).stats[0] > 0) {
            GameState panel = new GameState(FrameBuilder.createPanel(ActionRules.getRoot()).stats[0], 114);
            panel.stats[0] = panel.stats[0] - ((GameState) state.slots[3]).stats[0];
            GameState target = (GameState) state.slots[2];
            target.stats[0] = target.stats[0] + panel.stats[0];
            ((GameState) state.slots[3]).stats[0] = -1;
        }
    }

    public static void setLevel(int level, GameState state) {
        // Any non-zero level enables the node; its timer takes the low byte of level, so -60 stays
        // -60.
        setEnabled(level != 0, state);
        ActionRules.setTimer((short) ((byte) level), (GameState) state.slots[0]);
    }

    public static void applyCommand(int command, int index, GameState state) {
        // Only command 10 has an effect: it clears mark index of slots[11].
        if (command == 10) {
            ClueRules.drawMark(index, false, (GameState) state.slots[11]);
        }
    }

    public static void checkCollisions(GameState state) {
        // The arrows in slots[5] and slots[6] are shown only when an offset is non-zero for either
        // the ready child or the candidate. A list without entries keeps them hidden.
        if (state.slots[5] != null) {
            boolean blocked = false;
            if (state.stats[1] > 0) {
                short[] offset = new short[2];
                GameState bounds = (GameState) state.slots[7];
                ClueRules.computeOffset(offset, ActionRules.findReadyChild(state), false, bounds);
                boolean firstX = offset[0] == 0;
                boolean firstY = offset[1] == 0;
                GameState otherBounds = (GameState) state.slots[7];
                ClueRules.computeOffset(offset, findCandidate(state), true, otherBounds);
                boolean secondX = offset[0] == 0;
                boolean secondY = offset[1] == 0;
                blocked = !(firstX && firstY && secondX && secondY);
            }

            setFlagValue(blocked, (GameState) state.slots[5]);
            setFlagValue(blocked, (GameState) state.slots[6]);
        }
    }

    // Splits the text in slot 1 by the separator in slot 0 into at most count lines.
    public static Block[] splitLines(GameState state, int count, GameState owner) {
        Block[] lines = null;
        if (count > 0) {
            lines = new Block[count];
            int lineIndex = 0;
            while (lineIndex < count) {
                int found = 0;
                Block source = (Block) state.slots[1];
                int pos = state.stats[0];
                int sourceLength = ActionRules.stringLength(source.chars);
                int separatorLength = ActionRules.stringLength(((Block) state.slots[0]).chars);
                int first = 1;
                // The scan only decides whether another token remains. With mode 0 a run of
                // separators is skipped; with a non-zero mode a second separator in a row counts
                // as an empty token. Unfilled lines stay null.
                for (; pos < sourceLength && found == 0; pos += separatorLength) {
                    if (ActionRules.matchesPrefix(source.chars, pos, separatorLength, state)) {
                        if (first != 0) {
                            if (state.mode == 0) {
                                first = 1;
                            } else {
                                first = 0;
                            }
                        } else {
                            found = 1;
                        }
                    } else {
                        found = 1;
                    }
                }
                if (found == 0) {
                    return lines;
                }
                Block line = new Block(ClueRules.nextToken(state));
                // Leading spaces are removed one at a time before trailing spaces are trimmed.
                while (ActionRules.stringLength(line.chars) > 0 && line.chars[0] == 32) {
                    ActionRules.shiftBuffer(0, 1, line);
                }
                ClueRules.trimTrailingSpaces(line);
                lines[lineIndex++] = new Block(line);
            }
        }

        return lines;
    }

    public static boolean matchesState(int code, GameState state) {
        return ActionRules.getSecondaryCount(ActionRules.getChildByIndex((GameState) state.slots[10])) == code;
    }

    private static void initTiles(GameState state) {
        // slots[3] and slots[5] must be set first. slots[5] gives the grid size as stats[3]
        // columns by stats[0] rows for the two arrays that release later clears.
        GameState table = ClueRules.loadTable(294921);
        state.slots[1] = table;
        GameState frame = new GameState((GameState) state.slots[3], 52);
        state.slots[4] = frame;
        initFrame((GameState) state.slots[4]);
        int size = ((GameState) state.slots[5]).stats[3] * ((GameState) state.slots[5]).stats[0];
        state.slots[9] = new GameState[size];

        for (int index = 0; index < ((GameState[]) state.slots[9]).length; ++index) {
            ((GameState[]) state.slots[9])[index] = null;
        }

        state.slots[6] = new GameState[size];

        for (int index = 0; index < ((GameState[]) state.slots[6]).length; ++index) {
            ((GameState[]) state.slots[6])[index] = null;
        }
    }

    public static void clearSprites(GameState state) {
        if (state.slots[15] != null) {
            // The selection index of slots[15] is saved into stats[5] before the reference is
            // dropped.
            state.stats[5] = ((GameState) state.slots[15]).stats[2];
            state.slots[15] = null;
        }

        // The sprite in slots[19] is stopped and unregistered only while slots[20] holds
        // something.
        if (state.slots[20] != null) {
            GameState sprite = (GameState) state.slots[19];
            if (sprite != null) {
                FrameBuilder.stopPlayback(sprite);
                FrameBuilder.unregister(sprite);
            }
        }

        if (state.slots[17] != null) {
            setImage(null, (GameState) state.slots[17]);
            state.slots[17] = null;
        }

        if (state.slots[20] != null) {
            FrameBuilder.attachChild(null, (GameState) state.slots[20]);
            state.slots[20] = null;
        }

        if (state.slots[14] != null) {
            FrameBuilder.collapseTree((GameState) state.slots[14]);
        }

        // shutdown then releases slots 12, 13 and 10 and stops the cached entry.
        shutdown(state);
    }

    public static GameState getParent(GameState state) {
        return (GameState) state.slots[1];
    }

    public static void reset(GameState state) {
        // The state's active node is placed in the root's slot 4 before the kind is dispatched and
        // its commands updated.
        replaceChildren(state, ActionRules.getRoot());
        ClueRules.dispatchByKind(state);
        ActionRules.updateCommands(state);
    }

    public static Block makeCell(int column, GameState state) {
        if (column == 7) {
            // Column 7 also records its text id among the game's counts.
            ActionRules.countMatchingItems(FrameBuilder.getCounter((GameState) state.slots[1]), ((int[][]) ((GameState) state.slots[0]).slots[1])[((GameState) state.slots[1]).stats[0]][column]);
        }

        // The text id comes from the table row for the entry in slots[1], by its stats[0], at the
        // given column.
        return ActionRules.appendChoices(new Block(ClueRules.loadText(((int[][]) ((GameState) state.slots[0]).slots[1])[((GameState) state.slots[1]).stats[0]][column])), state);
    }

    public static void setVisible(boolean visible, GameState state) {
        // refreshFrame gets the opposite of visible. Showing applies the frame state to the
        // current slot; hiding releases everything and redraws that slot's icons.
        refreshFrame(!visible, state);
        state.flags[2] = (short) (visible ? 1 : 0);
        if (state.flags[2] != 0) {
            ActionRules.applyFlagToSlots(false, state);
            ClueRules.updateTrack(state.stats[2], state);
            ActionRules.refreshCells(state.stats[2], state);
            ActionRules.setFlagOnState(1, ((GameState[]) state.slots[16])[state.stats[2]]);
            return;
        }
        FrameBuilder.releaseAll(state);
        ClueRules.updateTrack(state.stats[2], state);
        ClueRules.updateCellBounds(state.stats[2], state);
        updateSlotIcons(state.stats[2], state);
        ActionRules.setFlagOnState(0, ((GameState[]) state.slots[16])[state.stats[2]]);
    }

    public static void freeTree(GameState state) {
        // Kinds 80, 86, 206, 143 and 183 pass the call on to their parts; any other node is
        // relinked to its slots[1] and its bounds recomputed.
        short kind = state.kind;
        if (kind != 80 && kind != 86) {
            if (kind != 206) {
                if (kind != 143) {
                    if (kind != 183) {
                        ClueRules.relink(state, (GameState) state.slots[1]);
                        FrameBuilder.computeBounds(state);
                        return;
                    }
                    freeTree((GameState) state.slots[3]);
                    freeTree((GameState) state.slots[2]);
                    return;
                }
                freeTree((GameState) state.slots[7]);
                freeTree((GameState) state.slots[2]);
                return;
            }
            freeTree((GameState) state.slots[2]);
            freeTree((GameState) state.slots[11]);
            freeTree((GameState) state.slots[19]);
            freeTree((GameState) state.slots[22]);
            ActionRules.updateMode(state);
            return;
        }
        freeTree((GameState) state.slots[2]);
    }

    public static void resetAnimation(GameState state) {
        ((GameState) state.slots[6]).selection = 1;

        for (int index = 0; index < 3; ++index) {
            GameState node = FrameBuilder.resolveNode((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
            // Each of the three values gives 0 and 0 when the resolved board contains it, and 1
            // and 29 when it does not; countMissing counts the same misses.
            boolean contained = ClueRules.containsValue(((int[]) state.slots[7])[index], node);
            ((int[]) ((GameState) state.slots[6]).slots[7])[index] = contained ? 0 : 1;
            FrameBuilder.setIntAt(index, contained ? 0 : 29, (GameState) state.slots[6]);
        }
    }

    public static boolean swapFlag(boolean flag, GameState state) {
        // Returns whether the flag was set before the change.
        short previous = state.mode;
        state.mode = (short) (flag ? 1 : 0);
        return previous != 0;
    }

    public static short getMaxSize() {
        return 240;
    }

    public static void changeLevel(int level, GameState state) {
        setFlagValue(true, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[9]);
        GameState target = (GameState) state.slots[2];
        if (target.slots[12] != null) {
            FrameBuilder.attachChild(null, (GameState) target.slots[12]);
            target.slots[12] = null;
        }

        // Levels 0 to 5 load a new table only when the level changes; the same level only updates
        // the selection. -1 and levels of 6 or more skip the table.
        if (level < 6 && level != -1) {
            if (target.stats[6] != level) {
                FrameBuilder.collapseTree((GameState) target.slots[8]);
                GameState table = ClueRules.loadTable(FrameBuilder.getResourceId(level, 1));
                target.slots[8] = table;
            } else {
                FrameBuilder.updateSelection(target);
            }
        }

        // stats[6] takes the level in every case, and the state is marked and added once.
        target.stats[6] = level;
        state.mode = 1;
        ActionRules.addUnique(state);
    }

    public static void updateScroll(GameState state) {
        GameState node = nodeAt(1, (GameState) state.slots[1]);
        // The track is the bar's depth minus both arrow depths. A bar 100 deep with 12-unit arrows
        // gives 76.
        short depth = (short) (getDepth(node) - (getDepth(nodeAt(0, node)) + getDepth(nodeAt(1, node))));
        ClueRules.setSize(ClueRules.getWidth((GameState) state.slots[2]), depth, (GameState) state.slots[2]);
        // Scrolling is needed only when the list has entries and its content is larger than its
        // extent.
        boolean scrollable = ((GameState) state.slots[1]).stats[1] != 0 && getCounter((GameState) state.slots[1]) > ActionRules.getExtent((GameState) state.slots[1]);

        setFlagValue(scrollable, state);
        if (scrollable) {
            FrameBuilder.adjustScrollOffset(state);
        }
    }

    public static boolean isVisibleAt(GameState state) {
        // Compares the primary count of slots[8] against the state with
        // FrameBuilder.matchesIdentifier.
        return FrameBuilder.matchesIdentifier(ActionRules.getPrimaryCount((GameState) state.slots[8]), state);
    }

  public static int countRuns(GameState state) {
    int count = 0;
    int targetLen = ActionRules.stringLength(((Block)state.slots[1]).chars);
    int patternLen = ActionRules.stringLength(((Block)state.slots[0]).chars);
    Block target = (Block)state.slots[1];
    boolean inMatch = false;
    // Counts tokens from the character after stats[0]. For "a,b" it gives 2. For "a,,b" it gives 2
    // with mode 0 and 3 with a non-zero mode, since repeated separators then count again. A
    // trailing separator adds no token.
    for (int off = 1; off < targetLen + 1; off++) {
      if (target.chars[state.stats[0] + off] == 0 && !inMatch) {
        count++;
        break;
      }
      if (ActionRules.matchesPrefix(target.chars, state.stats[0] + off, patternLen, state)) {
        if (!inMatch || state.mode != 0) {
          count++;
        }
        inMatch = true;
        off += patternLen - 1;
      } else {
        inMatch = false;
      }
    }
    return count;
  }

  public static void finish(boolean flag, GameState state) {
    // Refreshes the frame with the flag and then the cells at the current index stats[2].
    refreshFrame(flag, state);
    ActionRules.refreshCells(state.stats[2], state);
  }

  /**
   * Reads length bytes into buffer from start across chunked streams: stats[0] is the chunk
   * number, stats[4] the chunk size and stats[2] the position in the chunk. It always returns
   * length.
   */
  public static int readFully(byte[] buffer, int start, int length, GameState state) {
    int remaining = length;
    int end = start + length;
    
    while (true) {
      int chunkSize = state.stats[4] - state.stats[2];
      
      // Check if we need to switch to a new chunk
      if (chunkSize <= 0) {
        FrameBuilder.closeStream(state);
        ++state.stats[0];
        ClueRules.openChunk(state.stats[0], state);
        chunkSize = state.stats[4];
      }
      
      // Limit to remaining length
      if (remaining < chunkSize) {
        chunkSize = remaining;
      }
      
      // Read data from stream
      int offset = 0;
      try {
        while (true) {
          offset += ((InputStream)state.slots[2]).read(
            buffer, 
            end - remaining + offset, 
            chunkSize - offset
          );
          
          // Check if we've read enough
          if (offset == chunkSize) {
            break;
          }
          if (offset < 0) {
            throw new IOException();
          }
        }
      } catch (Exception e) {
        // Catch any IO exceptions but continue
      }
      
      // Update offset and remaining count
      state.stats[2] += chunkSize;
      remaining -= chunkSize;
      
      // Check if all data has been read
      if (remaining <= 0) {
        return length;
      }
    }
  }

  public static void releaseAll(GameState[] nodes, int total, GameState state) {
    // Each non-null entry below total is collapsed and cleared.
    for (int i = 0; i < total; i++) {
      if (nodes[i] != null) {
        FrameBuilder.collapseTree(nodes[i]);
        nodes[i] = null;
      }
    }
  }

  public static void switchTo(int index, boolean replace, boolean stateFlag, boolean extraFlag, GameState state) {
    int previous = state.stats[2];
    state.stats[2] = index;
    
    // Deactivate the previous entry if different
    if (previous >= 0 && previous != index && previous < state.stats[1]) {
      ClueRules.setFlags(false, false, ((GameState[])state.slots[4])[previous]);
    }
    
    // Load new entry
    GameState entry = ((GameState[])state.slots[4])[index];
    FrameBuilder.positionChild(entry, false, (GameState)state.slots[7]);
    
    // Initialize entry state
    ActionRules.updateFocus(true, stateFlag, extraFlag, entry);
    ClueRules.updateScrollLimits(state);
    
    // Replace children if requested
    if (replace) {
      replaceChildren(entry, ActionRules.getRoot());
    }
    
    // stats[3] ends equal to the new index.
    state.stats[3] = state.stats[2];
  }

  public static int[] newTriple(int x, int y, int z) {
    int[] result = new int[3];
    result[0] = x;
    result[1] = y;
    result[2] = z;
    return result;
  }

  public static void dispatchOpcode(GameState state) {
    switch (state.kind) {
      // Every kind first updates its commands; some then do more.
      case 10:
        // Apply the action
        ActionRules.updateCommands(state);
        FrameBuilder.applyAction(state);
        break;
        
      case 91:
        // Close the bubble, then show the room menu: its header and its three lines
        ActionRules.updateCommands(state);
        processChildren((GameState)state.slots[0]);
        
        GameState menu = (GameState)state.slots[6];
        Block header = ClueRules.readName(18, state);
        Block firstLine = ClueRules.readName(19, state);
        Block secondLine = ClueRules.readName(20, state);
        Block thirdLine = ClueRules.readName(21, state);
        
        ClueRules.layoutChildren(header, firstLine, secondLine, thirdLine, menu);
        break;
        
      case 137:
        // Refresh current node
        ActionRules.updateCommands(state);
        ClueRules.submitSelection(state);
        break;
        
      case 0:
        // Layout by type
        ActionRules.updateCommands(state);
        ClueRules.layoutByType(state);
        break;
        
      default:
        ActionRules.updateCommands(state);
        break;
    }
  }

  public static void linkNodes(GameState node) {
    // Needs slots[9], and does nothing without it. Items 1 and 2 go into slot 0 of slots[8] and
    // slots[7] before slots[9] is attached.
    if (node.slots[9] == null) {
      return;
    }
    
    // Get first node
    GameState firstNode = (GameState)FrameBuilder.nextItem(1, (GameState)node.slots[6]);
    ((GameState)node.slots[8]).slots[0] = firstNode;
    
    // Get second node
    GameState secondNode = (GameState)FrameBuilder.nextItem(2, (GameState)node.slots[6]);
    ((GameState)node.slots[7]).slots[0] = secondNode;
    
    FrameBuilder.attachChild(node, (GameState)node.slots[9]);
  }

  public static void initFirstNode(GameState node) {
    // A restart request in stats[0] resets the entry and variant of slots[1] to -1 before slots[1]
    // is written into item 2 of the root's slots[6] list.
    if (node.stats[0] == 1) {
      GameState firstNode = (GameState)node.slots[1];
      firstNode.stats[0] = -1;
      firstNode.stats[1] = -1;
    }
    
    GameState layoutNode = (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[6];
    GameState targetNode = FrameBuilder.getItem(2, (GameState)layoutNode.slots[0]);
    writeOperands(targetNode, (GameState)node.slots[1]);
    
    ActionRules.setModeFlag(true, targetNode);
  }

  public static void trimToWidth(Block text, int maxWidth, GameState state) {
    int width = FrameBuilder.scanValue(text, state);
    
    // Text that fits is left unchanged. Otherwise trailing spaces go, an empty text becomes a
    // single space, and other text gets "..." and loses the character before the ellipsis until it
    // is narrower than maxWidth.
    if (width > maxWidth) {
      ClueRules.trimTrailingSpaces(text);
      
      if (text.chars[0] == 0) {
        // Empty string - just add a space
        ActionRules.appendChars(FrameBuilder.encodeString(" ").chars, text);
      } else {
        // Trim characters from the end
        ActionRules.appendChars(FrameBuilder.encodeString("...").chars, text);
        
        width = FrameBuilder.scanValue(text, state);
        while (width >= maxWidth) {
          ActionRules.shiftBuffer(ActionRules.stringLength(text.chars) - 4, 1, text);
          width = FrameBuilder.scanValue(text, state);
        }
        
        // Remove trailing spaces
        int pos = ActionRules.stringLength(text.chars) - 2;
        while (text.chars[pos] == 32) {
          ActionRules.shiftBuffer(ActionRules.stringLength(text.chars) - 2, 1, text);
          pos = ActionRules.stringLength(text.chars) - 2;
        }
      }
    }
  }

  public static void shutdown(GameState state) {
    // ClueRules.dispose runs first, then the media in slots[12] is stopped, slots[13] and
    // slots[10] are released and the cached entry is stopped.
    ClueRules.dispose(state);
    if (state.slots[12] != null) {
      GameState child = (GameState)state.slots[12];
      if (child != null) {
        FrameBuilder.stopPlayback(child);
        FrameBuilder.unregister(child);
      }
    }
    if (state.slots[13] != null) {
      FrameBuilder.attachChild(null, (GameState)state.slots[13]);
    }
    if (state.slots[10] != null) {
      FrameBuilder.collapseTree((GameState)state.slots[10]);
    }
    FrameBuilder.stopPlayback(getCachedEntry());
  }

  public static boolean hasEntry(int index, GameState state) {
    // True when slots[10] has a child with that id.
    return FrameBuilder.findChildById(index, (GameState)state.slots[10]) != null;
  }

  public static byte byteAt(int row, int col, GameState state) {
    return ((byte[][])state.slots[1])[row][col];
  }

  public static void emitRef(Block text, Block pattern, int id, GameState state) {
    // Only the first occurrence of pattern is replaced, by the block named through the counter of
    // the entry with the given id.
    int pos = indexOfSub(pattern, text);
    
    if (pos != -1) {
      GameState container = (GameState)state.slots[0];
      GameState match = null;
      
      // Find matching node by id
      for (int i = 0; i < container.stats[0]; i++) {
        GameState entry = ((GameState[])container.slots[0])[i];
        if (id == entry.stats[0]) {
          match = entry;
          break;
        }
      }
      
      // When no entry matches id, match stays null here.
      int counter = FrameBuilder.getCounter(match);
      int placeholderId = 22 + counter;
      
      // Special case for 7 returns 28
      if (counter == 7) {
        // A counter of 7 would give 29 under the general rule, but it maps to 28.
        placeholderId = 28;
      }
      
      FrameBuilder.spliceText(pos, loadBlock(placeholderId), ActionRules.stringLength(pattern.chars), text);
    }
  }

  public static Block wrapShort(short value) {
    // Makes a one-character, zero-terminated Block.
    short[] arr = new short[2];
    arr[0] = value;
    arr[1] = 0;
    return new Block(arr);
  }

  public static void buildEntry(GameState state) {
    GameState table = ClueRules.loadTable(65538);
    GameState tableRoot = (GameState)table.slots[0];
    GameState parent = findParentOf(state);
    GameState newItem = (GameState)FrameBuilder.nextItem(27, tableRoot);
    
    // Calculate position
    short x = getLength(state);
    x = (short)(x + ClueRules.getWidth(state));
    x = (short)(x - 14);
    short y = (short)(FrameBuilder.getAccumulatedOffset(state) - 3);
    FrameBuilder.setPosition(x, y, newItem);
    
    // Set properties
    setFlagValue(ActionRules.hasFocus(state), newItem);
    FrameBuilder.attachChild(parent, newItem);
    ActionRules.updateCursorFlags(state, newItem);
    FrameBuilder.collapseTree(table);
  }

  public static void reset2(GameState state) {
    // timer and level take the x of slots[14] and slots[15].
    state.timer = getLength((GameState)state.slots[14]);
    state.level = getLength((GameState)state.slots[15]);
    state.selection = 1;
    
    setFlagValue(false, (GameState)state.slots[23]);
    setFlagValue(true, (GameState)state.slots[8]);
    setFlagValue(true, (GameState)state.slots[17]);
    
    freeTree((GameState)state.slots[8]);
    freeTree((GameState)state.slots[17]);
    
    state.stats[1] = 0;
    ActionRules.addUnique(state);
  }

  public static short scaledDiff(byte mode, short first, short second) {
    // Mode 0 gives 0, mode 1 half the difference and any other mode the whole difference. For 100
    // and 60 that is 20 or 40. >> 1 rounds down, so a difference of -5 gives -3.
    int result = 0;
    
    if (mode != 0) {
      result = (short)(first - second);
      
      if (mode == 1) {
        result = result >> 1;
      }
    }
    
    return (short)result;
  }

  /**
   * Appends a CRC-32 of the bytes from ClueRules.getDefaultSize() up to the high-water mark
   * stats[2], then writes the record. The buffer and block references are always dropped,
   * whether or not anything was written.
   */
  public static void flushBuffer(GameState state) {
    // Append the checksum and write the record when a selection is set
    if ((byte)state.selection != 0) {
      // The checksum covers the bytes from ClueRules.getDefaultSize() up to the high-water mark; a
      // start of 31 and a mark of 100 cover 69 bytes.
      int checksum = (int)crc32((byte[])state.slots[0], ClueRules.getDefaultSize(), state.stats[2] - ClueRules.getDefaultSize());
      
      // Write the checksum
      state.stats[1] = 0;
      writeInt(checksum, state);
      
      // Write the block
      FrameBuilder.persistRecord((Block)state.slots[2], (byte[])state.slots[0], state.stats[2], true);
    }
    
    state.slots[0] = null;
    state.slots[2] = null;
  }

  public static boolean hasSecondFlag(GameState state) {
    // Tests bit 1 of the low byte of flags[3]; hasFirstFlag tests bit 0.
    return ((byte)state.flags[3] & 2) != 0;
  }

  public static void clearBuffer(GameState state) {
    state.slots[0] = null;
  }

  public static boolean hasFirstFlag(GameState state) {
    return ((byte)state.flags[3] & 1) != 0;
  }

  public static void processChildren(GameState node) {
    switch (node.kind) {
      // Kinds 94 and 143 switch parts off. Kind 138 loses focus and goes back to 0, and any other
      // kind loses focus with stats[0] set to 10.
      case 94:
        // Set visibility to false
        setFlagValue(false, (GameState)node.slots[2]);
        break;
        
      case 143:
        // Set all visibility flags to false
        setFlagValue(false, (GameState)node.slots[7]);
        setFlagValue(false, (GameState)node.slots[4]);
        setFlagValue(false, (GameState)node.slots[3]);
        setFlagValue(false, (GameState)node.slots[5]);
        break;
        
      case 138:
        ActionRules.setFocusState(false, node);
        node.stats[0] = 0;
        break;
        
      default:
        ActionRules.setFocusState(false, node);
        node.stats[0] = 10;
        break;
    }
  }

  public static void updateAll(GameState state) {
    replaceChildren(state, ActionRules.getRoot());
    
    // The child at the focused row stats[5] is placed in the root's slot 4 before it is focused
    // with replace set.
    replaceChildren(ClueRules.getChild(state.stats[5], (GameState)state.slots[15]), ActionRules.getRoot());
    focusEntry(state.stats[5], true, (GameState)state.slots[15]);
    
    setFlagValue(true, (GameState)state.slots[15]);
    setFlagValue(true, (GameState)state.slots[16]);
  }

  public static void applyMode(int mode, GameState state) {
    // Nothing changes unless slots[11] is wider than slots[2]. Modes 0, 1 and 2 set the direction
    // in stats[3] to 0, -1 and 1, mode 4 resets timer and mode 5 moves it to the overflow; widths
    // 150 and 100 give 50.
    int firstWidth = ClueRules.getWidth((GameState)state.slots[11]);
    int secondWidth = ClueRules.getWidth((GameState)state.slots[2]);
    
    // Only proceed if first width is greater
    if (firstWidth > secondWidth) {
      switch (mode) {
        case 0:
          state.stats[3] = 0;
          break;
        case 1:
          state.stats[3] = -1;
          break;
        case 2:
          state.stats[3] = 1;
          break;
        case 4:
          state.timer = 0;
          break;
        case 5:
          state.timer = (short)(ClueRules.getWidth((GameState)state.slots[11]) - ClueRules.getWidth((GameState)state.slots[2]));
          break;
      }
    }
  }

  /**
   * Cells outside the grid bounds (stats[3] columns by stats[0] rows) count as -1, so an edge
   * check with expected -1 succeeds.
   */
  public static boolean isValidCell(int column, int row, int expected, GameState state) {
    // Check if indices are within bounds
    if (column < 0 || column >= ((GameState)state.slots[5]).stats[3] || 
        row < 0 || row >= ((GameState)state.slots[5]).stats[0]) {
      
      // Out of bounds - matches only if expected is -1
      return expected == -1;
    }
    
    // Get entry and compare with expected
    int entry = getCell(column, row, (GameState)state.slots[5]);
    return entry == expected;
  }

  public static void walkChildren(GameState state) {
    GameState child = null;
    
    // Kinds chaining to 130 reset their focus and kinds chaining to 165 are searched recursively;
    // the Vector in slots[0] is read in order.
    for (int i = 0; i < ((Vector)state.slots[0]).size(); i++) {
      child = (GameState)((Vector)state.slots[0]).elementAt(i);
      
      if (child != null) {
        if (child instanceof GameState && 
            FrameBuilder.hasChainTo(child.kind, (short)130)) {
          ClueRules.resetFocus(child);
        } else if (child instanceof GameState && 
                   FrameBuilder.hasChainTo(child.kind, (short)165)) {
          walkChildren(child);
        }
      }
    }
  }

  public static boolean isSelected(GameState state) {
    return state.selection != 0;
  }

  private static int appendBytes(byte[] data, int length, GameState state) {
    // Copy bytes from source to destination
    System.arraycopy(data, 0, (byte[])state.slots[0], state.stats[1], length);
    
    // Update offset
    state.stats[1] += length;
    
    // Check if we need to update bounds
    if (state.stats[1] > state.stats[2]) {
      state.stats[2] = state.stats[1];
      state.stats[3] = state.stats[1];
    }
    
    return length;
  }

  public static short[] pair(short first, short second) {
    short[] result = new short[2];
    result[0] = first;
    result[1] = second;
    return result;
  }

  public static void refreshAll(GameState state) {
    int count = ((GameState)state.slots[14]).stats[1];
    
    for (int i = 0; i < count; i++) {
      GameState child = ClueRules.getChild(i, (GameState)state.slots[14]);
      boolean taken = !isFree(child);
      applyFlag(child, nodeAt(2, child), taken);
    }
  }

  public static void setFlag(boolean value, GameState state) {
    // Kind 145 passes the value to setMuted of slots[0] when that node's flags[1] is set; other
    // kinds store it in flags[2].
    if (state.kind != 145) {
      state.flags[2] = (short)(value ? 1 : 0);
    } else if (state.slots[0] != null && 
               ((GameState)state.slots[0]).flags[1] != 0) {
      setMuted(value, (GameState)state.slots[0]);
    }
  }

  public static short getLength(GameState state) {
    // limit holds a node's x; getDepth reads its height from selection, and getImageHeight an
    // image's height from mode.
    return state.limit;
  }

  /**
   * Decodes a signed number of up to three bytes in which the low bit of each byte signals that
   * another byte follows. The first byte carries 7 value bits, and later bytes add their bits
   * above bit 6 and above bit 13; the top bit of the last byte is the sign, so -64 to 63 take one
   * byte and 64 takes two.
   */
  public static short readVarint(GameState state) {
    byte firstByte = ClueRules.readByte(state);
    int result = firstByte >> 1;
    
    boolean hasMore = (firstByte & 1) != 0;
    if (hasMore) {
      byte secondByte = ClueRules.readByte(state);
      // Bytes 0x81 then 0x00 give 64: the first contributes 64 in its low seven bits and the
      // second adds nothing above them. A single 0xFE gives -1.
      result = secondByte << 6 & ~0x7F | result & 0x7F;
      
      hasMore = (secondByte & 1) != 0;
      if (hasMore) {
        byte thirdByte = ClueRules.readByte(state);
        result = thirdByte << 13 & ~0x3FFF | result & 0x3FFF;
      }
    }
    
    return (short)result;
  }

  public static short getImageHeight(GameState state) {
    return state.mode;
  }

  public static void setDepth(short depth, GameState state) {
    // selection takes the value and slots[3] moves to that x. A value below minus the offset
    // computeOffset returns sets stats[0] to 2000 and mode to 1.
    state.selection = depth;
    GameState target = (GameState)state.slots[3];
    FrameBuilder.setPosition(state.selection, ActionRules.getY((GameState)state.slots[3]), target);
    
    if (state.selection < -ClueRules.computeOffset((GameState)state.slots[3], state)) {
      state.stats[0] = 2000;
      state.mode = 1;
    }
  }

  public static short getDepth(GameState state) {
    return state.selection;
  }

  public static int toJulianDay(GameState state) {
    int month = ((int[])state.slots[0])[1];
    int year = ((int[])state.slots[0])[0];
    
    // Months 1 and 2 count as months 13 and 14 of the year before, so the month term counts from
    // month 3: month 3 gives (459 - 457) / 5 = 0 and month 4 gives 155 / 5 = 31. Differences of
    // two results give the number of days between them.
    if (month < 3) {
      month += 12;
      year -= 1;
    }
    
    return ((int[])state.slots[0])[2] + 
              ((month * 153) - 457) / 5 + 
              (year * 365) + 
              (year / 4) + 
              1721116;
  }

  public static void writeInt(int value, GameState state) {
    // Writes big-endian through the four-byte scratch array in slots[1], so 0x01020304 is stored
    // as 01 02 03 04. A kind 198 writer gets the high short and then the low short instead.
    if (state.kind != 198) {
      byte[] buf = (byte[])state.slots[1];
      buf[0] = (byte)(0xFF & (value >>> 24));
      buf[1] = (byte)(0xFF & (value >>> 16));
      buf[2] = (byte)(0xFF & (value >>> 8));
      buf[3] = (byte)(0xFF & value);
      appendBytes(buf, 4, state);
    } else {
      ActionRules.writeShort((short)(value >>> 16), state);
      ActionRules.writeShort((short)(value & 0xFFFF), state);
    }
  }

  public static int clamp(int value, int min, int max) {
    if (value < min) {
      return min;
    } else if (value > max) {
      return max;
    }
    return value;
  }

  public static void initChild(GameState state) {
    FrameBuilder.refreshState(state);
    // Item -1 goes to slots[16], and a kind 142 wrapper around the third node of slots[14] goes to
    // slots[15] and is processed.
    GameState item = (GameState)FrameBuilder.nextItem(-1, (GameState)state.slots[6]);
    state.slots[16] = item;
    
    GameState node = nodeAt(2, (GameState)state.slots[14]);
    GameState wrapper = new GameState(node, 142);
    state.slots[15] = wrapper;
    
    ActionRules.processState((GameState)state.slots[15]);
  }

  public static void moveToHead(GameState state) {
    GameState owner = (GameState)state.slots[1];
    
    // When the owner's slot 2 differs from its head in slot 3, the state is detached and pushed in
    // front of the head.
    if ((GameState)owner.slots[2] != (GameState)owner.slots[3]) {
      ActionRules.detach(state, owner);
      state.slots[0] = (GameState)owner.slots[3];
      owner.slots[3] = state;
    }
    
    FrameBuilder.computeBounds(state);
  }

  public static GameState findCandidate(GameState state) {
    GameState[] entries = (GameState[])state.slots[4];
    
    // Searches from the last entry back for one that is ready and whose parent chain contains
    // slots[7]. With none, the last entry is returned anyway.
    for (int i = state.stats[1] - 1; i >= 0; i--) {
      if (ClueRules.isReady(entries[i])) {
        GameState parent = (GameState)state.slots[7];
        if (ActionRules.chainContains(ActionRules.getParentNode(entries[i]), parent)) {
          return entries[i];
        }
      }
    }
    
    return ((GameState[])state.slots[4])[state.stats[1] - 1];
  }

  public static void markDirty(GameState state) {
    state.mode = 1;
  }

  public static int indexOfSub(Block pattern, Block text) {
    short[] haystack = text.chars;
    short[] needle = pattern.chars;
    
    // An empty pattern matches at 0. Otherwise the search is a plain scan, so "abd" in "abcabd" is
    // found at 3, and a missing pattern gives -1.
    if (needle[0] == 0) {
      return 0;
    }
    
    int pos = 0;
    for (pos = 0; haystack[pos] != 0; pos++) {
      if (haystack[pos] != needle[0]) {
        continue;
      }
      
      int haystackPos = pos;
      int needlePos = 0;
      while (true) {
        if (needle[needlePos] == 0) {
          return pos;
        }
        if (haystack[haystackPos++] != needle[needlePos++]) {
          break;
        }
      }
    }
    
    return -1;
  }

  public static void setImage(GameState image, GameState state) {
    state.slots[2] = image;
    
    if (state.slots[2] != null) {
      int rank = state.rank;
      int flag0 = state.flags[0];
      // The node is sized to the image only under the same rank 0 and flags[0] 0 condition that
      // renderNode uses to draw the image once.
      if (rank == 0 && flag0 == 0) {
        ClueRules.setSize(FrameBuilder.getDepth((GameState)state.slots[2]), getImageHeight((GameState)state.slots[2]), state);
      }
    }
  }

  public static void markVisited(int index, GameState state) {
    // Kind 167 clears its flag, kind 185 sets its flag and any other kind stores 1 in slot 7.
    switch (state.kind) {
      case 167:
        ((boolean[])state.slots[3])[index] = false;
        break;
        
      case 185:
        ((boolean[])state.slots[0])[index] = true;
        break;
        
      default:
        ((int[])state.slots[7])[index] = 1;
        break;
    }
  }

  // A controller waiting in the frame updates (ClueRules.resetNode, FrameBuilder.updateVisibility)
  // leaves them once its parts are still: a new one (stats[1] 1) starts taking keys, one whose
  // state changed (stats[1] 4) makes way for the controller of its new state.
  public static void retire(GameState state) {
    if (FrameBuilder.needsLayout(state)) {
      FrameBuilder.unregister(state);
      if (state.stats[1] == 4) {
        ClueRules.disposeByKind(state);
      } else {
        FrameBuilder.restartMedia(state);
      }
    }
  }

  public static void clearTargets(GameState state) {
    // Both branches do the same: stop and unregister slots[10], unregister the state and send it
    // event -75.
    if (state.kind != 37) {
      GameState parent = (GameState)state.slots[10];
      if (parent != null) {
        FrameBuilder.stopPlayback(parent);
        FrameBuilder.unregister(parent);
      }
      FrameBuilder.unregister(state);
      FrameBuilder.handleStateEvent(-75, state);
    } else {
      GameState parent = (GameState)state.slots[10];
      if (parent != null) {
        FrameBuilder.stopPlayback(parent);
        FrameBuilder.unregister(parent);
      }
      FrameBuilder.unregister(state);
      FrameBuilder.handleStateEvent(-75, state);
    }
  }

  public static void setEnabled(boolean on, GameState state) {
    // Kind 178 stores the value in mode and stops playback when switched off. Other kinds pass it
    // to slots[0] both as enabled and as its flag value.
    if (state.kind != 178) {
      FrameBuilder.setEnabled(on, (GameState)state.slots[0]);
      setFlagValue(on, (GameState)state.slots[0]);
    } else {
      if (state.mode != (on ? 1 : 0)) {
        state.mode = (short)(on ? 1 : 0);
        if (!on) {
          FrameBuilder.stopPlayback(state);
        }
      }
    }
  }

  public static void setStyle(GameState style, GameState state) {
    // Setting the same style does nothing. A null style is stored without relayout. Otherwise the
    // lines are broken again and the bounds recomputed, and entry 0 of the font array takes the
    // style.
    if ((GameState)state.slots[3] != style) {
      state.slots[3] = style;
      
      if (style == null) {
        return;
      }
      
      breakLines(state);
      FrameBuilder.computeBounds(state);
      
      if (state.slots[4] == null) {
        return;
      }
      
      ((GameState[])state.slots[4])[0] = (GameState)state.slots[3];
    }
  }

  public static int classify(GameState state) {
    boolean hasFlag = ActionRules.checkFlag(state);
    boolean hasCondition = ActionRules.checkCondition(state);
    boolean hasOther = isVisibleAt(state);
    
    int result = 0;
    
    // All three checks give 5, or 6 when blocked. Flag and condition give 3, flag and the third
    // check 2, condition and the third check 4, and any one alone 1. None gives 0.
    if (hasFlag && hasCondition && hasOther) {
      if (ClueRules.isBlocked(((GameState)state.slots[10]).stats[1], state)) {
        result = 6;
      } else {
        result = 5;
      }
    } else if (hasFlag && hasCondition) {
      result = 3;
    } else if (hasFlag && hasOther) {
      result = 2;
    } else if (hasCondition && hasOther) {
      result = 4;
    } else if (hasFlag || hasCondition || hasOther) {
      result = 1;
    }
    
    return result;
  }

  public static int sizeOf(GameState state) {
    short kind = state.kind;
    
    // Kind 78 is 8 plus the sizes of its children, so children of 10 and 14 give 32. Kind 109 is
    // stats[1], and any other kind is 4 plus its count.
    if (kind != 78) {
      if (kind != 109) {
        return 4 + FrameBuilder.getCount(state);
      } else {
        return state.stats[1];
      }
    } else {
      int sum = 8;
      
      for (int i = 0; i < state.stats[0]; i++) {
        sum += sizeOf(((GameState[])state.slots[0])[i]);
      }
      
      return sum;
    }
  }

  public static void handleByCount(GameState state) {
    // Count 1 dispatches once ClueRules reports it complete. Count 4 unregisters and disposes once
    // no layout is needed, and kind 10 also applies its state.
    switch (state.stats[1]) {
      case 1:
        if (ClueRules.isComplete(state)) {
          ClueRules.dispatchByKind(state);
        }
        break;
        
      case 4:
        if (FrameBuilder.needsLayout(state)) {
          if (state.kind != 10) {
            FrameBuilder.unregister(state);
            ClueRules.disposeByKind(state);
          } else {
            FrameBuilder.unregister(state);
            ClueRules.disposeByKind(state);
            ClueRules.applyState(state);
          }
        }
        break;
    }
  }

  public static short getWidth(GameState state) {
    // Kind 146 is the depth of slots[2] minus 62 minus the status code; any other kind is the
    // depth of slots[11].
    if (state.kind != 146) {
      return getDepth((GameState)state.slots[11]);
    } else {
      return (short)(getDepth((GameState)state.slots[2]) - 62 - FrameBuilder.getStatusCode(state));
    }
  }

  public static void releaseCurrent(GameState state) {
    // Only a line index other than -1 releases the table in slot 0 of the root node.
    if (getLineIndex(state) != -1) {
      GameState rootNode = getRootNode(ActionRules.getRoot());
      
      if (rootNode.slots[0] != null) {
        FrameBuilder.collapseTree((GameState)rootNode.slots[0]);
        rootNode.slots[0] = null;
      }
    }
  }

  public static int countMissing(GameState state) {
    // Starts at 3 and subtracts one for each of the three values the resolved board contains.
    int missing = 3;
    
    for (int i = 0; i < 3; i++) {
      GameState resolved = FrameBuilder.resolveNode((GameState)(((GameState)ActionRules.getRoot().slots[10]).slots[13]));
      
      if (ClueRules.containsValue(((int[])state.slots[7])[i], resolved)) {
        missing--;
      }
    }
    
    return missing;
  }

  public static int codeForType(int type, GameState state) {
    int code = 0;
    
    // Types 1, 4, 5 and 6 give 156, types 0, 2, 3, 7, 8 and 9 give 230, and any other type gives
    // 0.
    switch (type) {
      case 0:
      case 2:
      case 3:
      case 7:
      case 8:
      case 9:
        code = 230;
        break;
      case 1:
      case 6:
        code = 156;
        break;
      case 4:
      case 5:
        code = 156;
        break;
    }
    
    return code;
  }

  public static int binarySearch(short key, GameState state) {
    // Records are eight shorts long, sorted by their unsigned key at position 7. The index of the
    // match is returned, or 0xFFFF when there is none, which callers compare with 65535.
    short[] records = (short[])state.slots[2];
    int low = 0;
    int high = (records.length >> 3) - 1;
    int target = key & 0xFFFF;
    
    while (low <= high) {
      int mid = (low + high) >> 1;
      int midVal = records[(mid << 3) + 7] & 0xFFFF;
      
      if (target == midVal) {
        return mid;
      }
      
      if (target < midVal) {
        high = mid - 1;
      } else {
        low = mid + 1;
      }
    }
    
    return 0xFFFF;
  }

  public static void replaceChildren(GameState source, GameState target) {
    GameState newChild = ActionRules.resolveActive(source);
    GameState oldChild = (GameState)target.slots[4];
    // The new active node replaces slot 4 of target. Both chain lengths include the node itself,
    // and their difference is passed to moveTo.
    target.slots[4] = newChild;
    
    // Count new child depth
    GameState current = newChild;
    int newDepth = 0;
    do {
      newDepth++;
      current = ActionRules.getParentNode(current);
    } while (current != null);
    
    // Count old child depth
    current = oldChild;
    int oldDepth = 0;
    do {
      oldDepth++;
      current = ActionRules.getParentNode(current);
    } while (current != null);
    
    // Move to the difference
    ClueRules.moveTo(oldChild, newChild, newDepth - oldDepth);
  }

  private static short emitPart(GameState source, GameState target, int index, short x, short y, boolean justify, GameState context) {
    // Start with the initial offset
    short currentOffset = x;
    
    // Get source data
    short[] sourceData = (short[])source.slots[1];
    
    // Read values from the source array
    int offset = index << 3;
    // Each glyph record has its width at position 6 and its kerning at position 4.
    short width = sourceData[offset + 6];
    short kerning = sourceData[offset + 4];
    
    // If justify flag is set, adjust the offset
    if (justify) {
      // The first glyph is drawn kerning units to the left. A glyph 8 wide with kerning 1 at x 10
      // is drawn at 9 and returns 18; later glyphs start where the last one returned.
      currentOffset = (short)(x - kerning);
    }
    
    ClueRules.drawFrame(index, target, currentOffset, y, width, sourceData[offset + 7], false, false, false, false, source);
    
    // Return the new offset: currentOffset + width + kerning
    return (short)(currentOffset + width + kerning);
  }

    // Whether the loader is still waiting in the board's pending list (slot 7), where buildGroup
    // defers it.
    public static boolean isListed(GameState node) {
        return ((Vector) globals.slots[7]).indexOf(node) >= 0;
    }


    // Whether icon i (0 to 5) is unlocked: the first flag group, slot 1 of the board, as
    // updateSlotIcons reads it.
    public static boolean isSlotAvailable(int i, GameState state) {
        return ((boolean[]) state.slots[1])[i];
    }

    // Pushes the screen on the screen stack in wd.slots[0] and opens it through the page holder in
    // wd.slots[1]; FrameBuilder.relinkNode is the way back.
    public static void present(GameState screen, GameState wd) {
        FrameBuilder.addToList(screen, (GameState) wd.slots[0]);
        ClueRules.refreshState(screen, (GameState) wd.slots[1]);
    }

    // Detaches every child of the display node, walking its child list from the head in slots[3]
    // through the slots[0] links.
    public static void clear(GameState container) {
        GameState child = (GameState) container.slots[3];
        while (child != null) {
            GameState next = (GameState) child.slots[0];
            FrameBuilder.attachChild(null, child);
            child = next;
        }
    }

    // Closes the input mode of the form's grid (slots[16]), the reverse of the
    // setVisible(true, ...) that opens it, so the next open key starts a new entry instead of
    // submitting.
    public static void clearInput(GameState form) {
        setVisible(false, (GameState) form.slots[16]);
    }

    // Starts an image holder (kinds 173, 197 and the default 233) empty: no data in slot 0 and a
    // 0 by 0 size, width in selection and height in mode as FrameBuilder.loadImageFromBytes sets
    // them.
    public static void clearImage(GameState state) {
        state.slots[0] = null;
        state.selection = 0;
        state.mode = 0;
    }

    // Starts a choice sequence over. The game (kind 6) forgets the choices its screens remembered
    // (mode, limit and selection back to -1, the unset value initNode gives them); a lane selector
    // (kind 138) goes back to its first lane, as processChildren does when it closes.
    public static void resetSequence(GameState state) {
        if (state.kind != 6) {
            state.stats[0] = 0;
            return;
        }
        state.mode = -1;
        state.limit = -1;
        state.selection = -1;
    }

    // Whether the more-games node (kind 89) has products to offer: stats[2] is the count of products
    // shown, as FrameBuilder.loadProducts and the settings code set it.
    public static boolean hasStyleFlag(GameState state) {
        return state.stats[2] > 0;
    }

    // Flips the restart request of the progress panel (kind 122, stats[0]) that initFirstNode acts
    // on: 1 clears the current entry and variant when the panel is next refreshed.
    public static void toggle(GameState panel) {
        if (panel.stats[0] != 0) {
            panel.stats[0] = 0;
        } else {
            panel.stats[0] = 1;
        }
    }

    // Records the text id (stats[1]) of an active sub-record (kind 93) again in the game's group
    // lists, as buildBlock does when it shows one.
    public static void reload(GameState record) {
        ActionRules.countMatchingItems(-1, record.stats[1]);
    }

    // Writes node into a save item (kind 198) from the item's start, as the item is read back.
    public static void applySettings(GameState item, GameState node) {
        ClueRules.seekTo(0, item);
        writeOperands(item, node);
    }
}
