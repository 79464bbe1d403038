import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class FrameBuilder {

    public static void applyFlagToItem(int index, boolean value, GameState node) {
        GameState item = (GameState) nextItem(index, (GameState) ((GameState) node.slots[1]).slots[0]);
        setItemFlag(value, item);
        LineLayout.setFlagValue(value, item);
    }

    public static boolean isStageReady(GameState node) {
        if (node.stats[2] == 2)
            return ((GameState) node.slots[11]).stats[1] == 2;
        return true;
    }

    // Writes the data to the block's record store, or reads back its last record.
    public static byte[] persistRecord(Block block, byte data[], int length, boolean write) {
        String storeName = buildStoreName(block, 0, ActionRules.encodeKey(block.id));
        RecordStore store = null;
        if (write) {
            try {
                // The old store is deleted first so a write leaves a single record, which a later
                // read finds as the last ID.
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) {
            }
        }
        try {
            store = RecordStore.openRecordStore(storeName, write);
            if (write) {
                // A length of -1 means the whole array is written.
                if (length == -1)
                    length = data.length;
                store.addRecord(data, 0, length);
            } else {
                // A read only returns the record just below the next ID, which is the most
                // recently added one.
                data = store.getRecord(store.getNextRecordID() - 1);
            }
        } catch (Exception e) {
            // A failed write returns null. A failed read returns the caller's data unchanged, so a
            // missing store is not reported.
            if (write)
                data = null;
        }
        // The store is closed whether or not the open or the add succeeded.
        try {
            if (store != null)
                store.closeRecordStore();
        } catch (Exception e) {
        }
        return data;
    }

    // Binary search over the sorted keys in slots[1].
    public static int findIndexByKey(short s, short s1, GameState board) {
        // This packs s into the high half and s1 into the low half. For example, s=1 and s1=2 give
        // 0x00010002. Entries in slots[1] must be sorted ascending by their first element under
        // signed int order.
        int key = ((s << 16) & 0xffff0000) | (s1 & 0xffff);
        int i = 0;
        // board.mode holds the number of entries to search. It must not exceed the array length.
        int j = board.mode - 1;
        while (i <= j) {
            // The shift keeps the midpoint non-negative, because i and j are both at least 0.
            int k = (i + j) >> 1;
            int l = ((int[][]) board.slots[1])[k][0];
            if (key == l)
                return k;
            if (key < l)
                j = k - 1;
            else
                i = k + 1;
        }
        return -1;
    }

    public static short getSizeByKind(GameState node) {
        int kind = node.kind;
        if (kind != 53)
            return 20;
        return 8;
    }

    public static short getAccumulatedOffset(GameState node) {
        GameState parent = (GameState) node.slots[1];
        if (parent != null)
            return (short) (node.lastMode + getAccumulatedOffset(parent) - parent.flags[0]);
        else
            return node.lastMode;
    }

    // Patches the length and chunk tag into the header, appends the image data and decodes it.
    public static void loadImageFromBytes(byte rawData[], byte imgData[], GameState node) {
        // The last 4 bytes of imgData are not counted in the length field, since the chunk length
        // excludes the trailing CRC. For example, 104 bytes of image data give imgLen 100, stored
        // as 0x00 0x64.
        int imgLen = imgData.length - 4;
        rawData[33] = 0;
        rawData[34] = 0;
        rawData[35] = (byte) (imgLen >>> 8);
        rawData[36] = (byte) (imgLen & 0xff);
        // The two UTF-16 chars write four bytes at 37..40, the chunk tag that must sit right after
        // the length field.
        writeUtf16("\u504c\u5445", rawData, 37);
        // The image data starts at 41, so rawData must hold at least 41 + imgData.length bytes or
        // this throws.
        System.arraycopy(imgData, 0, rawData, 41, imgData.length);
        // createImage decodes the whole array, so any bytes after the copied data are part of the
        // decoded stream.
        Image _img = Image.createImage(rawData, 0, rawData.length);
        node.selection = (short) _img.getWidth();
        node.mode = (short) _img.getHeight();
        node.slots[1] = _img;
    }

    public static void setVisibleFlags(boolean value, GameState board) {
        board.mode = board.selection = (short) (value ? 1 : 0);
        LineLayout.setFlagValue(value, (GameState) board.slots[3]);
        LineLayout.setFlagValue(value, (GameState) board.slots[4]);
    }

    public static void appendChild(GameState value, GameState node) {
        GameState oldTail = (GameState) node.slots[2];
        // The appended node becomes the new tail, so its next link is cleared.
        value.slots[0] = null;
        if (oldTail != null)
            oldTail.slots[0] = value;
        else
            node.slots[3] = value;
        node.slots[2] = value;
        computeBounds(value);
    }

    public static boolean isSlotOccupied(int index, GameState game) {
        if (game.kind != 53)
            return LineLayout.isActive(((GameState[]) game.slots[16])[index]);
        // A negative index reports unoccupied for kind 53. An index past the array length still
        // throws.
        if (index >= 0 && ((GameState[]) game.slots[33])[index] != null)
            return true;
        else
            return false;
    }

    public static boolean isInRangeType(int x1, int y1, GameState line) {
        return LineLayout.getEntry(x1, y1, line) == 8 || LineLayout.getEntry(x1, y1, line) == 9 || LineLayout.getEntry(x1, y1, line) == 10 || LineLayout.getEntry(x1, y1, line) == 11;
    }

    public static int getCount(GameState node) {
        if (node.kind != 107)
            return node.stats[0];
        int counts[] = (int[]) node.slots[0];
        // A null counts array counts as zero.
        return counts != null ? counts.length : 0;
    }

    private static void markIndex(int value, GameState node) {
        if (node.kind != 27) {
            // This recurses up through slots[1] until it reaches a kind 27 node. If the chain ends
            // without one, it throws.
            markIndex(value, (GameState) node.slots[1]);
        } else {
            node.stats[6] = value;
            ((int[]) node.slots[0])[value] = 5;
        }
    }

    public static void initItem(int index, int mode, boolean flag, GameState node) {
        initObject(index, mode, node);
        node.flags[1] = 1;
        node.stats[4] = 2;
        node.stats[6] = -1;
        node.flags[2] = (short) (flag ? 1 : 0);
    }

    public static void relinkNode(GameState node) {
        GameState child = (GameState) node.slots[0];
        ActionRules.unlinkNode(child);
        GameState parent = LineLayout.getParent(child);
        if (parent != null)
            ClueRules.refreshState(parent, (GameState) node.slots[1]);
    }

    public static void setFlagOnDefault(boolean value, GameState node) {
        if (node.kind != 102) {
            getSharedNode().mode = (short) (value ? 1 : 0);
            if (value)
                ClueRules.show(getSharedNode());
        } else
            setFlagOnDefault(value, (GameState) node.slots[0]);
    }

    private static int writeChunk(GameState node, int amount, byte buffer[], int start) {
        LineLayout.readFully(buffer, start, amount, (GameState) node.slots[1]);
        return start + amount;
    }

    public static GameState getSharedNode() {
        // The shared node is created lazily on first use and then reused.
        if (LineLayout.board.slots[4] == null)
            LineLayout.board.slots[4] = new GameState(102);
        return (GameState) LineLayout.board.slots[4];
    }

    public static void refreshChain(GameState node) {
        if (node.kind != 4) {
            refreshChain((GameState) node.slots[5]);
        } else {
            GameState child = (GameState) node.slots[8];
            if (child != null) {
                stopPlayback(child);
                restartMedia(child);
            }
        }
    }

    public static void setBounds(short minimum, short lastMode, short phase, short selection, GameState node) {
        // The bounds are computed both before and after the fields change, so old and new extents
        // are both covered.
        computeBounds(node);
        node.limit = minimum;
        node.lastMode = lastMode;
        node.phase = phase;
        node.selection = selection;
        ClueRules.processState(node);
        computeBounds(node);
    }

    public static final int getDisplayHeight(Session root) {
        return ((Displayable) root).getHeight();
    }

    public static final int getDisplayWidth(Session root) {
        return ((Displayable) root).getWidth();
    }

    public static boolean matchesIdentifier(int id, GameState node) {
        return ActionRules.getIdentifier((GameState) ClueRules.getChildAt((GameState) node.slots[10]).slots[1]) == id;
    }

    public static GameState resolveNode(GameState node) {
        if (node.kind != 6) {
            int id = getCounter(ActionRules.getChildByIndex(node));
            return id != 6 ? findChildById(id, node) : null;
        } else {
            return resolveNode((GameState) node.slots[10]);
        }
    }

    private static Block readBlock(int id) {
        GameState _node = ClueRules.makeEntry(-2136866649);
        Block block = (Block) nextItem(0 + id, (GameState) _node.slots[0]);
        collapseTree(_node);
        return block;
    }

    public static void resetAndRefresh(GameState node) {
        setActiveFlag(true, (GameState) (((GameState) node.slots[2]).slots[6]));
        refreshLayout(node);
    }

    public static void setActiveFlag(boolean value, GameState node) {
        node.mode = (short) (value ? 1 : 0);
        if (node.mode == 0) {
            // Only clearing the flag resets the four sub-items. Setting it leaves them unchanged.
            for (int i = 0; i < 4; i++)
                LineLayout.setFlagValue(false, ((GameState[]) node.slots[5])[i]);
        }
    }

    public static int indexOfValue(GameState board, int value) {
        int childCount = board.stats[1];
        for (int i = 0; i < childCount; i++)
            if (ActionRules.getBaseFlag(ClueRules.getChild(i, board)) == value)
                return i;

        return -1;
    }

    public static int getDepthOffset(GameState board) {
        // The byte cast keeps only the low 8 bits of timer, sign-extended, before subtracting 1.
        return ((byte) ((GameState[]) board.slots[17])[board.stats[5]].timer) - 1;
    }

    private static void dispatchUpdate(int index, int baseKind, int mode, GameState node) {
        ActionRules.setSlotValue(baseKind, (GameState) node.slots[8]);
        ClueRules.setSlot(index, (GameState) node.slots[8]);
        setField(mode, (GameState) node.slots[8]);
    }

    public static void flushCache() {
        renderIfEnabled(500);
    }

}
