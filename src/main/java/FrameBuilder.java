/*
 * Static helpers that run a screen system built from GameState nodes, whose untyped slots, stats
 * and flags arrays are read according to each node's kind code. handleStateEvent sends an input
 * code to per-kind screen logic and falls back to ClueRules for codes a screen leaves unused.
 * releaseSlots takes a frame apart by detaching children, stopping playback tasks and collapsing
 * loaded trees. readValue and readObject decode a tagged stream with back-references into nodes,
 * blocks and arrays. Layout helpers such as setPosition and setBounds call computeBounds both
 * before and after a move, so the old area and the new one both reach LineLayout.packRectangle.
 * Much shared state is reached through slot 10 of ActionRules.getRoot(), and the media methods
 * pair each ActionRules.lockThread with a ClueRules.releaseLock on every exit.
 */
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Has only static methods and no fields; all state it reads or writes lives in GameState nodes, in
 * Block objects or in LineLayout.globals.
 */
public final class FrameBuilder {
    /**
     * Looks up the item at index in the list held in slot 0 of the node's slot-1 child, then
     * passes the same value to setEnabled and to LineLayout.setFlagValue. An index of -1 takes the
     * item at the list's cursor and advances the cursor, as nextItem does.
     */
    public static void applyFlagToItem(int index, boolean value, GameState node) {
        GameState item = (GameState) nextItem(index, (GameState) ((GameState) node.slots[1]).slots[0]);
        setEnabled(value, item);
        LineLayout.setFlagValue(value, item);
    }

    /**
     * Only a node whose stats[2] is 2 is really checked: it is ready when the node in slot 11 has
     * stats[1] equal to 2. Any other stats[2] value counts as ready at once.
     */
    public static boolean isStageReady(GameState node) {
        if (node.stats[2] == 2)
            return ((GameState) node.slots[11]).stats[1] == 2;
        return true;
    }

    // Writes the data to the block's record store, or reads back its last record.
    public static byte[] persistRecord(Block block, byte data[], int length, boolean write) {
        // The store name is made from the block's characters, read from offset 0 up to the length
        // that ActionRules.stringLength reports, so the name ends at the block's terminator.
        String storeName = readChars(block, 0, ActionRules.stringLength(block.chars));
        RecordStore store = null;
        // On a write the old store is deleted first, so the store ends up holding only the one
        // record added below; the exception thrown when no store exists yet is swallowed on
        // purpose.
        if (write) {
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) {
            }
        }
        try {
            // The second argument of openRecordStore creates the store only when writing; a read
            // of a store that does not exist throws and lands in the catch below.
            store = RecordStore.openRecordStore(storeName, write);
            if (write) {
                // A length of -1 stands for the whole array, so a caller can write all of data
                // without counting it.
                if (length == -1)
                    length = data.length;
                store.addRecord(data, 0, length);
            } else {
                // The record id just below getNextRecordID is taken as the most recently added
                // record, which after a write through this method is the single record it stored.
                data = store.getRecord(store.getNextRecordID() - 1);
            }
        } catch (Exception e) {
            // A failed write returns null, while a failed read returns the data argument
            // unchanged, which is null when the caller passed null.
            if (write)
                data = null;
        }
        try {
            // Closing is attempted whenever the store was opened, even after a failed add or get,
            // and any error from the close is ignored.
            if (store != null)
                store.closeRecordStore();
        } catch (Exception e) {
        }
        // A successful write returns the same array that was passed in; a successful read returns
        // the bytes of the record.
        return data;
    }

    // Binary search over the sorted keys in slots[1].
    public static int findIndexByKey(short first, short second, GameState font) {
        // This packs first into the high half and second into the low half. For example, first=1
        // and second=2 give 0x00010002. Entries in slots[1] must be sorted ascending by their first
        // element under signed int order.
        int key = ((first << 16) & 0xffff0000) | (second & 0xffff);
        // i and j bound the part of the sorted entries still to search; each pass halves it until
        // it is empty.
        int i = 0;
        // font.mode holds the number of entries to search. It must not exceed the array length.
        int j = font.mode - 1;
        // Halving search: k is the midpoint, and the range [i, j] shrinks to one side of k each
        // pass until it is empty, when -1 is returned. Example: keys 1, 5, 9 and a search for 9
        // look at index 1 first and then at index 2.
        while (i <= j) {
            int k = (i + j) >> 1;
            // Each entry is an int array whose element 0 is the packed key; the other elements are
            // not read here.
            int entryKey = ((int[][]) font.slots[1])[k][0];
            if (key == entryKey)
                return k;
            if (key < entryKey)
                j = k - 1;
            else
                i = k + 1;
        }
        return -1;
    }

    /**
     * Gives 8 for kind 53 and 20 for every other kind. drawCell, addMarker and createItem use it
     * as the cell width when they turn a column into an x position.
     */
    public static short getSizeByKind(GameState node) {
        if (node.kind != 53)
            return 20;
        return 8;
    }

    /**
     * Recursively adds lastMode up the chain of slot-1 parents, subtracting each parent's
     * flags[0]. Example: a node with lastMode 10 under a parent with lastMode 4, flags[0] 2 and no
     * parent of its own gives 10 + 4 - 2 = 12. The result is cut to short, so large sums wrap.
     */
    public static short getAccumulatedOffset(GameState node) {
        GameState parent = (GameState) node.slots[1];
        if (parent != null)
            return (short) (node.lastMode + getAccumulatedOffset(parent) - parent.flags[0]);
        else
            return node.lastMode;
    }

    // Patches the length and chunk tag into the header, appends the image data and decodes it.
    public static void loadImageFromBytes(byte rawData[], byte imgData[], GameState node) {
        // The last four bytes of imgData are left out of the length that is written. Example: 104
        // bytes give imgLen 100, written as 0, 0, 0, 100 at offsets 33 to 36; lengths of 65536 or
        // more lose their high bytes.
        int imgLen = imgData.length - 4;
        rawData[33] = 0;
        rawData[34] = 0;
        rawData[35] = (byte) (imgLen >>> 8);
        rawData[36] = (byte) (imgLen & 0xff);
        // writeUtf16 writes the two units of the tag string as four bytes at offsets 37 to 40, so
        // the image data copied next starts at offset 41.
        writeUtf16("\u504c\u5445", rawData, 37);
        // rawData must have room for 41 + imgData.length bytes, or arraycopy throws; readObject
        // kind 173 leaves exactly that gap when it assembles its buffer.
        System.arraycopy(imgData, 0, rawData, 41, imgData.length);
        // Image.createImage decodes the whole buffer and throws if the bytes are not an image
        // format it supports.
        Image image = Image.createImage(rawData, 0, rawData.length);
        // The decoded width goes into selection and the height into mode, both cut to short, and
        // the Image itself into slot 1.
        node.selection = (short) image.getWidth();
        node.mode = (short) image.getHeight();
        node.slots[1] = image;
    }

    /**
     * Sets both mode and selection to 1 or 0 and passes the same value to the children in slots 3
     * and 4; prepare calls it with false on a board's slot 5.
     */
    public static void setVisibleFlags(boolean value, GameState board) {
        board.mode = board.selection = (short) (value ? 1 : 0);
        LineLayout.setFlagValue(value, (GameState) board.slots[3]);
        LineLayout.setFlagValue(value, (GameState) board.slots[4]);
    }

    /**
     * Adds child at the tail of the parent's singly linked list, where slot 3 is the head, slot 2
     * the tail and each node's slot 0 its next link. With no tail yet, child becomes the head too.
     * setActiveRecursive walks the same list from slot 3.
     */
    public static void appendChild(GameState child, GameState parent) {
        GameState oldTail = (GameState) parent.slots[2];
        // The child's own next link is cleared first, so the list stays ended even if child was
        // linked somewhere else before.
        child.slots[0] = null;
        if (oldTail != null)
            oldTail.slots[0] = child;
        else
            parent.slots[3] = child;
        parent.slots[2] = child;
        // Bounds are recomputed for the added child only; the parent's bounds are left as they
        // were.
        computeBounds(child);
    }

    /**
     * Kind 53 checks the array in slot 33 for a non-null entry and rejects negative indexes. Other
     * kinds ask LineLayout.isActive about the entry at index in slot 16, with no range check, so
     * index must be valid there.
     */
    public static boolean isSlotOccupied(int index, GameState game) {
        if (game.kind != 53)
            return LineLayout.isActive(((GameState[]) game.slots[16])[index]);
        return index >= 0 && ((GameState[]) game.slots[33])[index] != null;
    }

    /**
     * Calls LineLayout.getCell up to four times and is true for cell values 8 to 11; tryMoveBest
     * skips the same four values when it looks for targets.
     */
    public static boolean isInRangeType(int x, int y, GameState grid) {
        return LineLayout.getCell(x, y, grid) == 8 || LineLayout.getCell(x, y, grid) == 9 || LineLayout.getCell(x, y, grid) == 10 || LineLayout.getCell(x, y, grid) == 11;
    }

    /**
     * Kind 107 nodes keep an int array in slot 0 and report its length, or 0 when it is absent;
     * every other kind reports stats[0].
     */
    public static int getCount(GameState node) {
        if (node.kind != 107)
            return node.stats[0];
        int counts[] = (int[]) node.slots[0];
        return counts != null ? counts.length : 0;
    }

    /**
     * Walks slot-1 links until it reaches a kind-27 node, then stores value in its stats[6] and
     * writes 5 into its slot-0 array at that index; getMarkedIndex reads the same stats[6] back.
     * value must be a valid index into that array.
     */
    private static void markIndex(int value, GameState node) {
        if (node.kind != 27) {
            markIndex(value, (GameState) node.slots[1]);
        } else {
            node.stats[6] = value;
            ((int[]) node.slots[0])[value] = 5;
        }
    }

    /**
     * initObject runs first and sets stats[4] to 0; the line below then sets it to 2, so these
     * steps must stay in this order.
     */
    public static void initItem(int count, int id, boolean flag, GameState node) {
        initObject(count, id, node);
        node.flags[1] = 1;
        node.stats[4] = 2;
        // stats[6] starts at -1, which isWithinLimit treats as out of range until an index is
        // marked.
        node.stats[6] = -1;
        node.flags[2] = (short) (flag ? 1 : 0);
    }

    /**
     * Unlinks the slot-0 child first, then asks LineLayout.getParent for its parent, so the lookup
     * sees the child as it is after unlinking. The refresh with slot 1 runs only when a parent is
     * found.
     */
    public static void relinkNode(GameState node) {
        GameState child = (GameState) node.slots[0];
        ActionRules.unlinkNode(child);
        GameState parent = LineLayout.getParent(child);
        if (parent != null)
            ClueRules.refreshState(parent, (GameState) node.slots[1]);
    }

    /**
     * A kind-102 node passes the call on to its slot-0 node, so a chain of kind-102 nodes is
     * followed to its end. Any other kind sets the mode of the shared node from getSharedNode, not
     * of the node passed in; turning it on also resets that node's items.
     */
    public static void setFlagOnDefault(boolean value, GameState node) {
        if (node.kind != 102) {
            getSharedNode().mode = (short) (value ? 1 : 0);
            if (value)
                ClueRules.resetItems(getSharedNode());
        } else
            setFlagOnDefault(value, (GameState) node.slots[0]);
    }

    /**
     * Reads amount bytes from the stream held in the node's slot 1 into buffer at start and
     * returns the index just past them, so calls can be chained, with the result of one as the
     * start of the next.
     */
    private static int writeChunk(GameState node, int amount, byte buffer[], int start) {
        LineLayout.readFully(buffer, start, amount, (GameState) node.slots[1]);
        return start + amount;
    }

    /**
     * Creates the kind-102 node in LineLayout.globals slot 4 on first use and returns the same
     * node afterwards; changeSelection reads that global slot directly without creating it.
     */
    public static GameState getSharedNode() {
        if (LineLayout.globals.slots[4] == null)
            LineLayout.globals.slots[4] = new GameState(102);
        return (GameState) LineLayout.globals.slots[4];
    }

    /**
     * Follows slot-5 links down to the first kind-4 node. If its slot 8 holds a node, that
     * playback is stopped and then restarted.
     */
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

    /**
     * computeBounds runs before and after the fields change, so both the area the node covered and
     * the area it now covers are passed to LineLayout.packRectangle. ClueRules.processTimer runs
     * between the writes and the second computeBounds.
     */
    public static void setBounds(short x, short y, short width, short height, GameState node) {
        computeBounds(node);
        node.limit = x;
        node.lastMode = y;
        node.phase = width;
        node.selection = height;
        ClueRules.processTimer(node);
        computeBounds(node);
    }

    /**
     * The canvas is cast to Displayable, so the object must be one at run time; getDisplayWidth
     * below makes the same cast.
     */
    public static final int getDisplayHeight(GameCanvas root) {
        return ((Displayable) root).getHeight();
    }

    public static final int getDisplayWidth(GameCanvas root) {
        return ((Displayable) root).getWidth();
    }

    /**
     * True when the primary count of slot 1 of the entry that getChildByIndex picks from slot 10
     * equals id; handleStateEvent kind 100 uses it to check a row read from the grid.
     */
    public static boolean matchesIdentifier(int id, GameState node) {
        return ActionRules.getPrimaryCount((GameState) ActionRules.getChildByIndex((GameState) node.slots[10]).slots[1]) == id;
    }

    /**
     * Kind 6 passes the lookup on to slot 10. Any other kind looks up the counter of its active
     * entry among its children, but a counter of 6 gives null without searching.
     */
    public static GameState resolveNode(GameState node) {
        if (node.kind != 6) {
            int id = getCounter(ActionRules.getChildByIndex(node));
            return id != 6 ? findChildById(id, node) : null;
        } else {
            return resolveNode((GameState) node.slots[10]);
        }
    }

    /**
     * Loads the table for a fixed id, takes item id from its slot-0 list, then runs collapseTree
     * on the table, which lowers its stats[1] and releases its slot-0 child once that reaches 0.
     * The block is fetched before the collapse runs.
     */
    private static Block readBlock(int id) {
        GameState table = ClueRules.loadTable(-2136866649);
        Block block = (Block) nextItem(id, (GameState) table.slots[0]);
        collapseTree(table);
        return block;
    }

    /**
     * Turns on the active flag of slot 6 of the node in slot 2, then restarts the node's media;
     * with a selected value on the board, restartMedia begins a transition instead.
     */
    public static void resetAndRefresh(GameState node) {
        setActiveFlag(true, (GameState) (((GameState) node.slots[2]).slots[6]));
        restartMedia(node);
    }

    /**
     * Turning the flag off also clears the flag of each of the four entries in slot 5, so that
     * array must hold at least four entries; turning it on leaves them alone.
     */
    public static void setActiveFlag(boolean value, GameState node) {
        node.mode = (short) (value ? 1 : 0);
        if (node.mode == 0) {
            for (int i = 0; i < 4; i++)
                LineLayout.setFlagValue(false, ((GameState[]) node.slots[5])[i]);
        }
    }

    /**
     * Scans the first stats[1] children and returns the first index whose base flag equals value,
     * or -1. handleStateEvent kind 69 uses the result directly as an index into its toggle arrays.
     */
    public static int indexOfValue(GameState list, int value) {
        int childCount = list.stats[1];
        for (int i = 0; i < childCount; i++)
            if (ActionRules.getBaseFlag(ClueRules.getChild(i, list)) == value)
                return i;

        return -1;
    }

    /**
     * Takes the entry of slot 17 chosen by stats[5], reads the low byte of its timer as a signed
     * value and subtracts 1. Example: timer 3 gives 2, and timer 0 gives -1.
     */
    public static int getDepthOffset(GameState board) {
        return ((byte) ((GameState[]) board.slots[17])[board.stats[5]].timer) - 1;
    }

    /**
     * Writes value, row and column into the node in slot 8 through three setters, in that order;
     * setCounter stores the column in the field that kind uses.
     */
    private static void dispatchUpdate(int row, int value, int column, GameState node) {
        ActionRules.setSlotValue(value, (GameState) node.slots[8]);
        ClueRules.setPrimaryCount(row, (GameState) node.slots[8]);
        setCounter(column, (GameState) node.slots[8]);
    }

    /**
     * Asks for 500 ms of vibration through vibrateIfEnabled, which does nothing unless the cached
     * entry is active.
     */
    public static void vibrateShort() {
        vibrateIfEnabled(500);
    }

    // Dispatches an input code to the handler for the screen kind of ctx.
    // Returns true when the code was consumed.
    public static boolean handleStateEvent(int code, GameState ctx) {
        // Each case reads ctx's slots by the layout of its kind, and most return whether the code
        // was used. Kinds with no case go straight to ClueRules.isEnabled.
        switch (ctx.kind) {
            case 0: {
                boolean applied = true;
                // The target is resolved from the node at root slot 10, slot 13 before any branch
                // runs, even for codes this case does not use.
                GameState target = resolveNode((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                if (code == 30) {
                    ActionRules.advanceByType(target);
                    // Opcode 5 goes to the board with the target's counter, read after
                    // advanceByType has run on the target.
                    ActionRules.applyOpcode(5, getCounter(target), 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                    ActionRules.setState(4, ctx);
                } else if (code == 11) {
                    // Code 11 advances the target only when its length is 5. The move to state 4
                    // happens either way.
                    if (ClueRules.getLength(target) == 5) {
                        ActionRules.advanceByType(target);
                    }
                    ActionRules.setState(4, ctx);
                } else if (code == 9) {
                    // Code 9 takes the same steps as code 30 but moves to state 5 instead of 4.
                    ActionRules.advanceByType(target);
                    ActionRules.applyOpcode(5, getCounter(target), 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                    ActionRules.setState(5, ctx);
                } else if (code == 31) {
                    // Code 31 advances the target and lays the screen out again without changing
                    // state.
                    ActionRules.advanceByType(target);
                    ClueRules.layoutByType(ctx);
                } else if (code == 29) {
                    GameState resolved = resolveNode((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                    // A length of 2 takes the slow path that picks an action type and rebuilds
                    // frame 18 or 19. Any other length just advances and lays out.
                    if (ClueRules.getLength(resolved) != 2) {
                        ActionRules.advanceByType(resolved);
                        ClueRules.layoutByType(ctx);
                    } else {
                        // slot is the current selection (stats[0]) of the menu in ctx slot 6, used
                        // to read the preferred action type from ctx slot 7.
                        int slot = ((GameState) ctx.slots[6]).stats[0];
                        int actionType = ((int[]) ctx.slots[7])[slot];
                        // When the preferred type is already in resolved, a replacement is chosen,
                        // and how depends on countMissing.
                        if (ClueRules.containsValue(actionType, resolved)) {
                            if (LineLayout.countMissing(ctx) == 2) {
                                // With two missing, entry 2 of slot 7 is taken directly. When
                                // countMissing is neither 1 nor 2, the preferred type is kept even
                                // though resolved already holds it.
                                actionType = ((int[]) ctx.slots[7])[2];
                            } else if (LineLayout.countMissing(ctx) == 1) {
                                // With one missing, slots are scanned from index 1 onward until a
                                // type is not yet in resolved. The loop has no upper bound, so
                                // ctx.slots[7] must hold such a type within range, or the scan
                                // runs off the array.
                                slot = 0;
                                for (; ClueRules.containsValue(actionType, resolved); actionType = ((int[]) ctx.slots[7])[slot]) {
                                    slot++;
                                }
                            }
                        }

                        // The chosen type is recorded in resolved through markIndex, and the
                        // chosen slot is zeroed both in the menu's slot-7 flags and in its slot-6
                        // values before the menu's sequence is reset.
                        markIndex(actionType, resolved);
                        ((int[]) ((GameState) ctx.slots[6]).slots[7])[slot] = 0;
                        setIntAt(slot, 0, (GameState) ctx.slots[6]);
                        LineLayout.resetSequence((GameState) ctx.slots[6]);
                        int mappedType;
                        // Type 2 maps to frame 18 and every other type to 19. Example: an action
                        // type of 3 gives frame 19.
                        if (actionType == 2) {
                            mappedType = 18;
                        } else {
                            mappedType = 19;
                        }
                        // The frame is set on the node at root slot 10, slot 11, the same node
                        // that case 190 and releaseSlots treat as the sound node.
                        ActionRules.mapAndSetFrame(mappedType, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
                        ActionRules.applyOpcode(6, 0, 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                        ClueRules.resetNode((GameState) ctx.slots[5]);
                        ActionRules.advanceByType(resolved);
                        ClueRules.layoutByType(ctx);
                    }
                } else {
                    applied = false;
                }
                // applied is false only for codes other than 30, 11, 9, 31 and 29.
                return applied;
            }
            case 10: {
                boolean applied = true;
                if (code == 27) {
                    // Code 27 with findState 2 only adds ctx. Any other state advances the
                    // resolved node and applies the action.
                    if (LineLayout.findState(resolveNode((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])) == 2) {
                        ActionRules.addUnique(ctx);
                    } else {
                        ActionRules.advanceByType(resolveNode((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]));
                        applyAction(ctx);
                    }
                } else if (code == 32) {
                    // Code 32 goes through handleCommand, which for kind 10 applies opcode 28 when
                    // the resolved state is 6, advances, shows slot 1 and moves to state 4.
                    handleCommand(ctx);
                } else {
                    applied = false;
                }
                return applied;
            }
            case 18: {
                boolean handled = false;
                // Code 80 shows the panel in slot 14 and relabels the region. Codes 81 and 82 both
                // hide it again, but only 81 first copies its entries to the board.
                if (code == 80) {
                    LineLayout.setVisible(true, (GameState) ctx.slots[14]);
                    setRegion(7, 81, 3, 82, ctx);
                    handled = true;
                    LineLayout.processCommand(ctx);
                } else if (code == 81 || code == 82) {
                    ActionRules.updateCommands(ctx);
                    if (code == 81) {
                        GameState panel = (GameState) ctx.slots[14];
                        // Entries 0 to 11 are copied only for child types the board holds. Stored
                        // values are the panel's stats minus 1, for example stats[0]=3 is stored
                        // as 2.
                        for (int i = 0; i < 12; i++) {
                            if (ClueRules.containsId(i, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])) {
                                ClueRules.resetEntry(i, ((GameState[]) panel.slots[16])[i].stats[0] - 1, ((GameState[]) panel.slots[16])[i].stats[2] - 1,
                                        (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                            }
                        }
                        // Opcode 32 carries the panel's stats[2], and focus is reset once the
                        // entries are copied.
                        ActionRules.applyOpcode(32, ((GameState) ctx.slots[14]).stats[2], 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                        ClueRules.resetFocus(ctx);
                        // Slot 13 is optional; refreshSelection runs only when it is set.
                        if (ctx.slots[13] != null) {
                            refreshSelection((GameState) ctx.slots[13]);
                        }
                    }
                    LineLayout.setVisible(false, (GameState) ctx.slots[14]);
                    handled = true;
                    LineLayout.processCommand(ctx);
                }
                // Codes this case did not handle fall through to ClueRules.handleKey, and
                // false is returned only when that declines too.
                return handled || ClueRules.handleKey(code, ctx);
            }
            // These three kinds have no code handling of their own here and leave every code to
            // ClueRules.handleKey.
            case 31:
            case 90:
            case 105:
                return ClueRules.handleKey(code, ctx);
            case 33: {
                boolean applied = true;
                switch (code) {
                    // Code -60 acts only when the selector in slot 5 passes both isReady2 and
                    // ClueRules.isReady; when it does not, the code still counts as used because
                    // applied stays true.
                    case -60:
                        if (isReady2((GameState) ctx.slots[5]) && ClueRules.isReady((GameState) ctx.slots[5])) {
                            setState(1, (GameState) ctx.slots[2]);
                            ActionRules.visitNode((GameState) ctx.slots[5]);
                            setRegion(0, 14, 8, -14, ctx);
                        }
                        break;
                    case 7:
                        ActionRules.setState(1, ctx);
                        break;
                    case 8:
                        ActionRules.setState(11, ctx);
                        break;
                    case 9: {
                        int nextState;
                        // A findMark of 1 leads to state 5. Every other value leads to state
                        // 10.
                        if (LineLayout.findMark(resolveNode((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])) == 1) {
                            nextState = 5;
                        } else {
                            nextState = 10;
                        }
                        ActionRules.setState(nextState, ctx);
                        break;
                    }
                    case 10:
                        ActionRules.setState(9, ctx);
                        break;
                    case 12:
                        ActionRules.setState(2, ctx);
                        break;
                    case 14:
                        // When slot 5 is ready and complete, the selected item's base flag is sent
                        // to the owner in slot 0 as a new event and that result is returned. No
                        // selection (-1) or a disabled item gives false. A selector that is ready
                        // but not complete moves slot 2 to state 2 and resets; one that fails
                        // isReady2 does nothing and returns true.
                        if (isReady2((GameState) ctx.slots[5])) {
                            if (ClueRules.isReady((GameState) ctx.slots[5])) {
                                GameState selector = (GameState) ctx.slots[5];
                                if (selector.stats[1] != -1) {
                                    GameState item = (GameState) nextItem(selector.stats[1], (GameState) ((GameState) selector.slots[1]).slots[0]);
                                    if (item.flags[1] != 0) {
                                        GameState owner = (GameState) selector.slots[0];
                                        // The recursive call runs with the owner's kind, so the
                                        // item's code is handled as if it had arrived at the
                                        // owner's screen.
                                        applied = handleStateEvent(ActionRules.getBaseFlag(item), owner);
                                        break;
                                    }
                                }
                                applied = false;
                                break;
                            }
                            setState(2, (GameState) ctx.slots[2]);
                            ClueRules.resetNode((GameState) ctx.slots[5]);
                            setRegion(10, 14, 3, -60, ctx);
                        }
                        break;
                    case 33:
                        // Codes 33 and 34 apply modes 1 and 2 to slot 2.
                        LineLayout.applyMode(1, (GameState) ctx.slots[2]);
                        break;
                    case 34:
                        LineLayout.applyMode(2, (GameState) ctx.slots[2]);
                        break;
                    default:
                        applied = false;
                        break;
                }
                return applied;
            }
            case 51: {
                boolean consumed = false;
                // Items 6 and 7 of the list in slot 6 supply two base flags that, together with
                // -45, choose the copy path below.
                GameState first = (GameState) nextItem(6, (GameState) ctx.slots[6]);
                GameState second = (GameState) nextItem(7, (GameState) ctx.slots[6]);
                // Code 0 is excluded first, so a base flag of 0 on either item can never start the
                // copy.
                if (code != 0 && (code == -45 || code == ActionRules.getBaseFlag(first) || code == ActionRules.getBaseFlag(second))) {
                    Block title = (Block) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[12]).slots[1];
                    // The block of the slot-21 entry chosen by slot 15's stats[2] is copied into
                    // the block held in slot 1 of the node at root slot 10, slot 12.
                    ClueRules.copyBlock((Block) ((GameState[]) ctx.slots[21])[((GameState) ctx.slots[15]).stats[2]].slots[1], title);
                    // After the copy the result comes from the selected entry of the list in slot
                    // 22, and only when that list is not empty; an empty list leaves consumed
                    // false.
                    if (((GameState) ctx.slots[22]).stats[1] > 0) {
                        consumed = ClueRules.isEnabled((int) ActionRules.getBaseFlag(ClueRules.getChild(((GameState) ctx.slots[22]).stats[2], (GameState) ctx.slots[22])));
                    }
                } else {
                    consumed = ClueRules.isEnabled(code);
                }
                return consumed;
            }
            case 62: {
                boolean consumed = ClueRules.isEnabled(code);
                // Codes from -127 through -85 that ClueRules does not enable are turned into a
                // text code, stored as the settings code (root 10, 10, mode, which getLanguage
                // reads back), and then checked as code
                // -75.
                if (!consumed && code <= -85 && code >= -127) {
                    GameState root = ActionRules.getRoot();
                    GameState counters = (GameState) ((GameState) root.slots[10]).slots[17];
                    LineLayout.replaceChildren(root, ActionRules.getRoot());
                    // mapCode's result is narrowed to short, so values outside -32768..32767 wrap.
                    short textCode = (short) ClueRules.mapCode(code);
                    ClueRules.fetchText(textCode);
                    ClueRules.setLanguage(textCode);
                    consumed = ClueRules.isEnabled(-75);
                }
                return consumed;
            }
            case 69: {
                boolean handled = false;
                // Three boolean arrays from the board's slots 1, 2 and 0 hold the checked state of
                // three code groups: 56 to 61, 62 to 70 and 71 to 78.
                boolean[] checkedGroupA = (boolean[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[1];
                boolean[] checkedGroupB = (boolean[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[2];
                boolean[] checkedGroupC = (boolean[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[0];

                // The toggle node is child 2 of the row of slot 14 that is currently selected.
                GameState toggleNode = LineLayout.nodeAt(2, ClueRules.getChild(((GameState) ctx.slots[14]).stats[2], (GameState) ctx.slots[14]));
                // index is the row whose base flag equals code. Group B subtracts 6 from it and
                // group C subtracts 15, so a code of group B must sit at row 6 or later; row 7 in
                // group B toggles entry 1.
                int index = indexOfValue((GameState) ctx.slots[14], code);
                boolean checked = true;

                if (code >= 56 && code <= 78) {
                    if (code >= 56 && code <= 61) {
                        boolean toggled = !checkedGroupA[index];
                        checked = toggled;
                        checkedGroupA[index] = toggled;
                    }

                    if (code >= 62 && code <= 70) {
                        boolean toggled = !checkedGroupB[index - 6];
                        checked = toggled;
                        checkedGroupB[index - 6] = toggled;
                        // Only group B changes are sent to the board, as opcode 34 with the entry
                        // and its new state, after which focus is reset and the selection
                        // refreshed.
                        ActionRules.applyOpcode(34, index - 6, toggled ? 1 : 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                        ClueRules.resetFocus(ctx);
                        if (ctx.slots[13] != null) {
                            refreshSelection((GameState) ctx.slots[13]);
                        }
                    }

                    if (code >= 71 && code <= 78) {
                        boolean toggled = !checkedGroupC[index - 6 - 9];
                        checked = toggled;
                        checkedGroupC[index - 6 - 9] = toggled;
                    }

                    // The toggle node's frame is set to 2 when the entry is now checked, and to 3
                    // when it is not.
                    ActionRules.updateFrame(checked ? 2 : 3, toggleNode);
                    handled = true;
                }

                // processCommand runs for every code, whether or not the toggle handled it, and
                // unhandled codes then go to ClueRules.handleKey.
                LineLayout.processCommand(ctx);
                return handled || ClueRules.handleKey(code, ctx);
            }
            case 91: {
                boolean handled = false;
                if (code == 11) {
                    ActionRules.setState(4, ctx);
                    handled = true;
                } else if (code == 91) {
                    // Code 91 applies opcode 4 to the board and then picks a prompt text from the
                    // first test that matches, top to bottom.
                    ActionRules.applyOpcode(4, 0, 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                    LineLayout.processChildren((GameState) ctx.slots[6]);
                    GameState board = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
                    Block promptBlock = ClueRules.fetchText(61);
                    // headerType is the line index of slot 1 of the node at root slot 10, slot 14;
                    // values 0 and 1 pick fixed texts before any target test runs.
                    int headerType = LineLayout.getLineIndex((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]).slots[1]);

                    if (headerType == 0) {
                        promptBlock = ClueRules.fetchText(162);
                    } else if (headerType == 1) {
                        promptBlock = ClueRules.fetchText(184);
                    } else if (ActionRules.hasTargetInRange(0, board)) {
                        promptBlock = ClueRules.fetchText(56);
                    } else if (ActionRules.hasTargetInRange(1, board)) {
                        Block copy = new Block(ClueRules.fetchText(57));
                        promptBlock = copy;
                        int value = board.stats[2];
                        // The loop repeats until substituteCode returns false, which fills every
                        // placeholder in the copy with stats[2].
                        while (LineLayout.substituteCode(copy, value)) {
                        }
                    } else if (ActionRules.hasTargetInRange(2, board)) {
                        promptBlock = ClueRules.fetchText(58);
                    } else if (!ActionRules.hasTargetInRange(3, board)) {
                        // Text 59 is chosen when range 3 has no target, so the range-4 branch
                        // below is only reached when range 3 has one.
                        promptBlock = ClueRules.fetchText(59);
                    } else if (ActionRules.hasTargetInRange(4, board)) {
                        Block copy = new Block(ClueRules.fetchText(60));
                        promptBlock = copy;
                        int value = board.stats[0];
                        while (ActionRules.substituteValue(copy, value)) {
                        }
                        // When stats[3] is set (not -1), every placeholder key is replaced with
                        // text 195 plus that index. Otherwise stats[2], if set, chooses a label: 7
                        // maps to 28 and any other index to 22 plus it, so 3 gives 25.
                        if (board.stats[3] != -1) {
                            int index = board.stats[3];
                            int start;
                            do {
                                // The key block is rebuilt on each pass and the search starts
                                // again from the beginning of copy, so every occurrence is
                                // replaced until indexOfSub finds none.
                                Block key = new Block(LineLayout.wrapShort((short) 181));
                                start = LineLayout.indexOfSub(key, copy);
                                if (start != -1) {
                                    spliceText(start, ClueRules.fetchText(195 + index), ActionRules.stringLength(key.chars), copy);
                                }
                            } while (start != -1);
                        } else if (board.stats[2] != -1) {
                            int index = board.stats[2];
                            int start;
                            do {
                                Block key = new Block(LineLayout.wrapShort((short) 181));
                                start = LineLayout.indexOfSub(key, copy);
                                if (start != -1) {
                                    int textId;
                                    if (index == 7) {
                                        textId = 28;
                                    } else {
                                        textId = 22 + index;
                                    }
                                    spliceText(start, LineLayout.loadBlock(textId),
                                            ActionRules.stringLength(key.chars), copy);
                                }
                            } while (start != -1);
                        }
                    }
                    // The prompt is drawn in slot 0 whichever branch chose it, and the region is
                    // relabelled after.
                    ActionRules.drawAt(promptBlock, 6, (GameState) ctx.slots[0]);
                    handled = true;
                    setRegion(7, 11, 1, 94, ctx);
                } else if (code == 92) {
                    LineLayout.processChildren((GameState) ctx.slots[6]);
                    ActionRules.drawAt(ClueRules.fetchText(46), 6, (GameState) ctx.slots[0]);
                    handled = true;
                    setRegion(11, 93, 12, 94, ctx);
                } else if (code == 94) {
                    // Code 94 is left to LineLayout.dispatchOpcode.
                    handled = true;
                    LineLayout.dispatchOpcode(ctx);
                }
                // Codes 11, 91, 92 and 94 report handled; any other code reports false without
                // trying ClueRules.
                return handled;
            }
            case 99:
                // Kind 99 uses no code at all.
                return false;
            case 100: {
                // resultCode can be remapped, for example 83 becomes 4, before it goes to the
                // fallback handler.
                int resultCode = code;
                boolean handled = false;
                // Code 83 steps the node at root slot 10, slot 14 with action 10 and then leaves
                // ClueRules to handle it as code 4.
                if (code == 83) {
                    ClueRules.stepState(10, -1, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]);
                    resultCode = 4;
                } else if (code == 88) {
                    // Code 88 sets stats[5] to 1, turns off slot 15, processes slot 10's children,
                    // shows the grid in slot 16 and relabels the region.
                    ctx.stats[5] = 1;
                    LineLayout.setFlagValue(false, (GameState) ctx.slots[15]);
                    LineLayout.processChildren((GameState) ctx.slots[10]);
                    LineLayout.setVisible(true, (GameState) ctx.slots[16]);
                    setRegion(7, 81, 3, 87, ctx);
                    handled = true;
                } else if (code != 86 && code != 81) {
                    // Codes 86 and 81 share the final else branch; the others are checked here,
                    // and codes 87 and 18 to 20 leave handled false, so they also reach
                    // ClueRules.handleKey.
                    if (code == 85) {
                        LineLayout.processChildren((GameState) ctx.slots[10]);
                        // When the grid's flags[2] is set, slot 15 is hidden and the region
                        // relabelled. Otherwise slot 15 is shown unless stats[5] is 2, stats[5]
                        // becomes 1 and the commands are updated.
                        if (((GameState) ctx.slots[16]).flags[2] != 0) {
                            LineLayout.setFlagValue(false, (GameState) ctx.slots[15]);
                            setRegion(7, 81, 3, 87, ctx);
                        } else {
                            if (ctx.stats[5] != 2) {
                                LineLayout.setFlagValue(true, (GameState) ctx.slots[15]);
                            }
                            ctx.stats[5] = 1;
                            ActionRules.updateCommands(ctx);
                        }
                        LineLayout.setVisible(true, (GameState) ctx.slots[16]);
                        handled = true;
                    } else if (code == 87) {
                        // Code 87 shows slot 15, clears the input and writes text 102 to slot 12.
                        LineLayout.setFlagValue(true, (GameState) ctx.slots[15]);
                        LineLayout.processChildren((GameState) ctx.slots[10]);
                        LineLayout.clearInput(ctx);
                        ActionRules.updateCommands(ctx);
                        writeText(ClueRules.fetchText(102), (GameState) ctx.slots[12]);
                    } else if (code == 18 || code == 19 || code == 20) {
                        // Codes 18, 19 and 20 choose options 0, 1 and 2 for slot 11 and set
                        // stats[2] to 1.
                        ctx.stats[2] = 1;
                        int option = 4;
                        if (code == 18) {
                            option = 0;
                        } else if (code == 19) {
                            option = 1;
                        } else if (code == 20) {
                            option = 2;
                        }
                        setMode(option, (GameState) ctx.slots[11]);
                    }
                } else {
                    // For codes 86 and 81, a grid with flags[2] set submits its entry; with
                    // flags[2] clear, the grid is reopened on the field it still lacks.
                    if (((GameState) ctx.slots[16]).flags[2] != 0) {
                        // With a node in the board's slot 11 the entry must match: an item with
                        // the value must exist, the column must have an entry and the identifier
                        // must equal the row. A match updates the board, steps the phase with
                        // action 11 and sends code 4 back through this method for the same
                        // context.
                        if (((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[11] != null) {
                            int column = ActionRules.getLastIndex((GameState) ctx.slots[16]);
                            int row = LineLayout.getLastSlot((GameState) ctx.slots[16]);
                            int value = ((GameState) ctx.slots[16]).stats[2];
                            GameState board = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
                            if (ActionRules.hasItemWithId(value, board) && LineLayout.hasEntry(column, board) && matchesIdentifier(row, board)) {
                                dispatchUpdate(row, value, column, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                                ClueRules.stepState(11, -1, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]);
                                handleStateEvent(4, ctx);
                            } else {
                                // A mismatch clears the input and shows a message whose id is the
                                // state code of the board's slot 11, 181 for kind 49 and 159
                                // otherwise.
                                LineLayout.clearInput(ctx);
                                ClueRules.refreshItem(getStateCode((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[11]), ctx);
                                setRegion(7, 85, 1, 85, ctx);
                            }
                        } else {
                            int column = ActionRules.getLastIndex((GameState) ctx.slots[16]);
                            int row = LineLayout.getLastSlot((GameState) ctx.slots[16]);
                            int value = ((GameState) ctx.slots[16]).stats[2];
                            // Without that node any complete entry is taken; -1 in column or row
                            // means the field was never filled.
                            if (column != -1 && row != -1) {
                                LineLayout.setFlagValue(true, (GameState) ctx.slots[15]);
                                ctx.stats[5] = 0;
                                dispatchUpdate(row, value, column, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                                // The message is a copy of text 50 with value, row and column put
                                // into every placeholder of each kind, in that order.
                                Block message = new Block(ClueRules.fetchText(50));
                                while (ActionRules.substituteValue(message, value)) {
                                }
                                while (ActionRules.substituteName(message, row)) {
                                }
                                while (LineLayout.substituteCode(message, column)) {
                                }
                                LineLayout.freeTree((GameState) ((GameState) ctx.slots[16]).slots[17]);
                                ActionRules.drawAt(message, 6, (GameState) ctx.slots[10]);
                                setRegion(11, 83, 12, 88, ctx);
                            } else {
                                GameState grid = (GameState) ctx.slots[16];
                                int field;
                                // A missing column opens field 1; otherwise the row is the missing
                                // one and field 2 opens.
                                if (column == -1) {
                                    field = 1;
                                } else {
                                    field = 2;
                                }
                                selectField(field, grid);
                                ClueRules.refreshItem(51, ctx);
                                setRegion(7, 85, 1, 85, ctx);
                            }
                        }
                    } else {
                        // With the grid's flags[2] clear, the grid is shown and opens field 1 when
                        // no column is chosen yet, else field 2.
                        int column = ActionRules.getLastIndex((GameState) ctx.slots[16]);
                        LineLayout.setFlagValue(false, (GameState) ctx.slots[15]);
                        ctx.stats[5] = 1;
                        LineLayout.setVisible(true, (GameState) ctx.slots[16]);
                        GameState grid = (GameState) ctx.slots[16];
                        int field;
                        if (column == -1) {
                            field = 1;
                        } else {
                            field = 2;
                        }
                        selectField(field, grid);
                        setRegion(7, 81, 3, 87, ctx);
                    }
                    // Text 102 is written to slot 12 on every branch of the 86 and 81 path.
                    writeText(ClueRules.fetchText(102), (GameState) ctx.slots[12]);
                    handled = true;
                }
                // resultCode is 4 after code 83 and the original code otherwise.
                return handled || ClueRules.handleKey(resultCode, ctx);
            }
            case 103: {
                int resultCode = code;
                boolean consumed = false;
                // Code 96 needs stats[5] to be at least 2 before it finishes; below that, each
                // press draws the next message and raises stats[5] by one.
                if (code == 96) {
                    if (ctx.stats[5] >= 2) {
                        // The board's class is mapped through ActionRules.mapIndex and raised into
                        // entry stats[0] of the progress array in slot 2; raiseMax keeps the
                        // larger of the old and new values.
                        int score = LineLayout.classify((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                        GameState progress = (GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]).slots[1];
                        int converted = ActionRules.mapIndex(score);
                        raiseMax(progress.stats[0], converted, (int[]) progress.slots[2]);
                        int tier;
                        // The tier is the group from groupOfFirstNonZero plus 1, for example group
                        // 2 gives tier 3. Any other group gives -1, which still reaches
                        // tableOffset.
                        switch (ClueRules.groupOfFirstNonZero((int[]) progress.slots[1])) {
                            case 0:
                                tier = 1;
                                break;
                            case 1:
                                tier = 2;
                                break;
                            case 2:
                                tier = 3;
                                break;
                            case 3:
                                tier = 4;
                                break;
                            default:
                                tier = -1;
                                break;
                        }
                        // When the sum of the progress values reaches the table offset of the
                        // tier, the related entries of that tier are filled. Example: tier 2 needs
                        // a sum of at least 16.
                        if (ActionRules.sumValues((int[]) progress.slots[2]) >= tableOffset(tier)) {
                            LineLayout.fillRelated(tier, 0, (int[]) progress.slots[1]);
                        }
                        // records is the node at root slot 10, slot 0, with one boolean array per
                        // result kind, each indexed by the line index read next.
                        GameState records = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[0];
                        GameState board = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
                        int lineIndex = LineLayout.getLineIndex((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]).slots[1]);
                        Vector entries = (Vector) ((GameState) board.slots[10]).slots[3];
                        // allFound is 1 when every entry in the vector of the board's slot 10 has
                        // an entry on the board; an empty vector counts as all found.
                        int entryIndex = 0;
                        int allFound;
                        while (true) {
                            if (entryIndex >= entries.size()) {
                                allFound = 1;
                                break;
                            }
                            if (!LineLayout.hasEntry(getCounter((GameState) entries.elementAt(entryIndex)), board)) {
                                allFound = 0;
                                break;
                            }
                            entryIndex++;
                        }
                        // missed stays 1 unless every entry is found, settled and solved
                        int missed;
                        check: {
                            if (allFound != 0) {
                                int settleIndex = 0;
                                int allSettled;
                                while (true) {
                                    if (settleIndex >= ((Vector) ((GameState) board.slots[10]).slots[3]).size()) {
                                        allSettled = 1;
                                        break;
                                    }
                                    int id = getCounter((GameState) ((Vector) ((GameState) board.slots[10]).slots[3]).elementAt(settleIndex));
                                    // An entry with id 6 is skipped, and any other entry is
                                    // settled when its child's length is 1 or 6.
                                    if (id != 6) {
                                        int length = ClueRules.getLength(findChildById(id, (GameState) board.slots[10]));
                                        int settled;
                                        if (length != 1 && length != 6) {
                                            settled = 0;
                                        } else {
                                            settled = 1;
                                        }
                                        if (settled == 0) {
                                            allSettled = 0;
                                            break;
                                        }
                                    }
                                    settleIndex++;
                                }
                                if (allSettled != 0) {
                                    int solveIndex = 0;
                                    while (true) {
                                        int allSolved;
                                        if (solveIndex < ((Vector) ((GameState) board.slots[10]).slots[3]).size()) {
                                            int id = getCounter((GameState) ((Vector) ((GameState) board.slots[10]).slots[3]).elementAt(solveIndex));
                                            if (id == 6) {
                                                solveIndex++;
                                                continue;
                                            }
                                            int solved;
                                            // An entry counts as solved only when its child's
                                            // mark is 2.
                                            if (LineLayout.findMark(findChildById(id, (GameState) board.slots[10])) == 2) {
                                                solved = 1;
                                            } else {
                                                solved = 0;
                                            }
                                            if (solved != 0) {
                                                solveIndex++;
                                                continue;
                                            }
                                            allSolved = 0;
                                        } else {
                                            allSolved = 1;
                                        }
                                        if (allSolved == 0) {
                                            break;
                                        }
                                        missed = 0;
                                        break check;
                                    }
                                }
                            }
                            missed = 1;
                        }
                        ((boolean[]) records.slots[2])[lineIndex] |= missed == 0;
                        // Slot 3 of records is set for the line when the board is neither complete
                        // nor clean and not visible at its position. Each result is ORed in, so a
                        // line once marked stays marked.
                        if (!ActionRules.isComplete(board) && !ActionRules.isClean(board) && !LineLayout.isVisibleAt(board)) {
                            ((boolean[]) records.slots[3])[lineIndex] |= true;
                        }
                        // Slot 4 is set when the board has nothing pending, and slot 1 as well
                        // when the stats[0] of the board's slot-3 node is not 1.
                        if (!ClueRules.hasPending(board)) {
                            ((boolean[]) records.slots[4])[lineIndex] |= true;
                            int firstMode;
                            if (((GameState) board.slots[3]).stats[0] == 1) {
                                firstMode = 1;
                            } else {
                                firstMode = 0;
                            }
                            if (firstMode == 0) {
                                ((boolean[]) records.slots[1])[lineIndex] |= true;
                            }
                        }
                        // achievements is the same node as records (root slot 10, slot 0), so the
                        // per-line flags ORed in above are already visible to checks 9 to 12.
                        GameState achievements = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[0];
                        // Achievements 0 to 12 are checked only while still locked, and any earned
                        // one is unlocked. Achievements 0 to 3 need a groupOfFirstNonZero above 0
                        // to 3.
                        for (int i = 0; i < 13; i++) {
                            boolean earned = false;
                            if (!((boolean[]) achievements.slots[0])[i]) {
                                switch (i) {
                                    case 0:
                                        if (ClueRules.groupOfFirstNonZero((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[1]) > 0) {
                                            earned = true;
                                            break;
                                        }
                                        earned = false;
                                        break;
                                    case 1:
                                        if (ClueRules.groupOfFirstNonZero((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[1]) > 1) {
                                            earned = true;
                                            break;
                                        }
                                        earned = false;
                                        break;
                                    case 2:
                                        if (ClueRules.groupOfFirstNonZero((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[1]) > 2) {
                                            earned = true;
                                            break;
                                        }
                                        earned = false;
                                        break;
                                    case 3:
                                        if (ClueRules.groupOfFirstNonZero((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[1]) > 3) {
                                            earned = true;
                                            break;
                                        }
                                        earned = false;
                                        break;
                                    case 4: {
                                        int[] levels = (int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[4];
                                        // Achievements 4, 5 and 6 each need any one of three
                                        // levels to equal 4, at indexes 2 to 4, 5 to 7 and 8 to
                                        // 10. Achievement 7 needs level 11, and achievement 8
                                        // needs all twelve.
                                        if (levels[2] != 4 && levels[3] != 4 && levels[4] != 4) {
                                            earned = false;
                                            break;
                                        }
                                        earned = true;
                                        break;
                                    }
                                    case 5: {
                                        int[] levels = (int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[4];
                                        if (levels[5] != 4 && levels[6] != 4 && levels[7] != 4) {
                                            earned = false;
                                            break;
                                        }
                                        earned = true;
                                        break;
                                    }
                                    case 6: {
                                        int[] levels = (int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[4];
                                        if (levels[8] != 4 && levels[9] != 4 && levels[10] != 4) {
                                            earned = false;
                                            break;
                                        }
                                        earned = true;
                                        break;
                                    }
                                    case 7:
                                        if (((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[4])[11] == 4) {
                                            earned = true;
                                            break;
                                        }
                                        earned = false;
                                        break;
                                    case 8: {
                                        int[] levels = (int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[4];
                                        if (levels[0] == 4 && levels[1] == 4 && levels[2] == 4 && levels[3] == 4 && levels[4] == 4
                                                && levels[5] == 4 && levels[6] == 4 && levels[7] == 4 && levels[8] == 4
                                                && levels[9] == 4 && levels[10] == 4 && levels[11] == 4) {
                                            earned = true;
                                            break;
                                        }
                                        earned = false;
                                        break;
                                    }
                                    case 9: {
                                        int line = 1;
                                        for (; !earned && line < 12; earned = ((boolean[]) achievements.slots[2])[line], line++) {
                                        }
                                        break;
                                    }
                                    case 10: {
                                        int line = 1;
                                        for (; !earned && line < 12; earned = ((boolean[]) achievements.slots[3])[line], line++) {
                                        }
                                        break;
                                    }
                                    case 11: {
                                        int line = 1;
                                        for (; !earned && line < 12; earned = ((boolean[]) achievements.slots[4])[line], line++) {
                                        }
                                        break;
                                    }
                                    case 12: {
                                        int line = 1;
                                        for (; !earned && line < 12; earned = ((boolean[]) achievements.slots[1])[line], line++) {
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            // markVisited runs only for achievements earned in this pass; those
                            // already unlocked are skipped because earned stays false for them.
                            if (earned) {
                                LineLayout.markVisited(i, achievements);
                            }
                        }
                        ClueRules.stepState(7, -1, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]);
                        // The result code becomes -12, or -35 when the play count has just reached
                        // exactly 5 and the node at root slot 10, slot 12 has a valid selection.
                        // Since consumed is still false, that code then goes to
                        // ClueRules.isEnabled.
                        resultCode = -12;
                        GameState counters = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17];
                        int plays = counters.stats[0] + 1;
                        counters.stats[0] = plays;
                        if (plays == 5 && ActionRules.hasValidSelection((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[12])) {
                            resultCode = -35;
                        }
                    } else {
                        ActionRules.drawAt(LineLayout.buildMessage(ctx), 6, (GameState) ctx.slots[10]);
                        ctx.stats[5] = ctx.stats[5] + 1;
                        consumed = true;
                    }
                } else if (code == 100) {
                    // Code 100 sends the base flag of slot 8 back through this method with the
                    // same context; resultCode stays 100 for the fallback check.
                    consumed = handleStateEvent(ActionRules.getBaseFlag((GameState) ctx.slots[8]), ctx);
                }
                // The method returns true when either the event was consumed here or ClueRules
                // accepts resultCode.
                if (!consumed && !ClueRules.isEnabled(resultCode)) {
                    return false;
                }
                return true;
            }
            case 117: {
                boolean consumed = false;
                // Code 4 steps the phase node with action 5 and, because consumed stays false, is
                // also passed to ClueRules.isEnabled.
                if (code == 4) {
                    ClueRules.stepState(5, -1, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]);
                } else if (code == 100) {
                    consumed = handleStateEvent(ActionRules.getBaseFlag((GameState) ctx.slots[8]), ctx);
                }
                return consumed || ClueRules.isEnabled(code);
            }
            case 132:
                // Code -14 only sets stats[2] to 3, which makes needsLayout for kind 132 wait
                // until slot 21's stats[2] passes 750.
                if (code != 18 && code != 19 && code != 20) {
                    if (code == -14) {
                        ctx.stats[2] = 3;
                    }
                } else {
                    int option = 4;
                    if (code == 18) {
                        option = 0;
                    } else if (code == 19) {
                        option = 1;
                    } else if (code == 20) {
                        option = 2;
                    }
                    // Codes 18 to 20 set stats[2] to 1, put slot 18 into state 1 and apply options
                    // 0 to 2 to slot 11.
                    ctx.stats[2] = 1;
                    setState(1, (GameState) ctx.slots[18]);
                    GameState panel = (GameState) ctx.slots[20];
                    // A panel of kind 175 has its selection dispatched only when its slot-0
                    // counter is 2.
                    if (panel.kind == 175 && getCounter((GameState) panel.slots[0]) == 2) {
                        ActionRules.dispatchSelection(panel);
                    }
                    setMode(option, (GameState) ctx.slots[11]);
                }
                // Every code is then offered to the children in slots 19 and 20 in turn and
                // finally to ClueRules.handleKey; the first one that takes it ends the chain.
                return handleStateEvent(code, (GameState) ctx.slots[19]) || handleStateEvent(code, (GameState) ctx.slots[20]) || ClueRules.handleKey(code, ctx);
            case 137: {
                boolean applied = true;
                GameState board = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
                if (code == 11) {
                    // Code 11 records opcode 28 with the resolved node's counter and advances that
                    // node; handleCommand, on its default branch for kind 137, then advances the
                    // resolved node once more and sets state 4.
                    ActionRules.applyOpcode(28, getCounter(resolveNode(board)), 0, board);
                    ActionRules.advanceByType(resolveNode(board));
                    handleCommand(ctx);
                } else if (code == 27) {
                    ActionRules.advanceByType(resolveNode(board));
                    // Both findMark 1 and findState 2 are required to record opcode 28 and
                    // move to state 5. Otherwise the game goes back to the action menu.
                    if (LineLayout.findMark(resolveNode(board)) == 1 && LineLayout.findState(resolveNode(board)) == 2) {
                        ActionRules.applyOpcode(28, getCounter(resolveNode(board)), 0, board);
                        ActionRules.setState(5, ctx);
                    } else {
                        ActionRules.setState(4, ctx);
                    }
                } else {
                    applied = false;
                }
                return applied;
            }
            case 138: {
                boolean consumed = false;
                // Code 26 is passed on only when the flag in slot 7 at the current index
                // (stats[0]) is 1; the code sent to the owner in slot 0 is the int at the same
                // index in slot 6.
                if (code == 26 && ((int[]) ctx.slots[7])[ctx.stats[0]] == 1) {
                    consumed = handleStateEvent(((int[]) ctx.slots[6])[ctx.stats[0]], (GameState) ctx.slots[0]);
                }
                return consumed;
            }
            case 150: {
                boolean result = ClueRules.isEnabled(code);
                // Codes -48 and -49 report the result for -75 instead of their own, though
                // isEnabled has already been called for them above.
                if (code == -48 || code == -49) {
                    result = ClueRules.isEnabled(-75);
                }
                return result;
            }
            case 154: {
                int stepCode = code;
                boolean found = false;
                // Code 55 builds the header from a copy of item 5 of slot 6 and replaces every
                // marker in it with the table offset for the group of slot 22's stats[0].
                if (code == 55) {
                    LineLayout.replaceChildren(ctx, ActionRules.getRoot());
                    setRegion(7, 39, 1, 39, ctx);
                    Block header = new Block((Block) nextItem(5, (GameState) ctx.slots[6]));
                    setPageIndex(((GameState) ctx.slots[15]).stats[2], (GameState) ctx.slots[22]);
                    // Example: a group of 2 gives itemIndex 16 through tableOffset.
                    int itemIndex = tableOffset(ClueRules.groupOf(((GameState) ctx.slots[22]).stats[0]));
                    while (ClueRules.replaceMarker(header, itemIndex)) {
                    }
                    ActionRules.drawAt(header, 0, (GameState) ctx.slots[21]);
                    LineLayout.freeTree((GameState) ctx.slots[21]);
                    found = true;
                } else if (code == 39) {
                    // ctx.kind is always 154 here, so only the openPage branch can run.
                    if (ctx.kind == 154) {
                        ActionRules.openPage(ctx);
                    } else {
                        resetAll(ctx);
                    }
                    found = true;
                } else {
                    // Codes 41 to 52 select pages 0 to 11; code 44, for example, selects page 3.
                    int pageIndex = -1;
                    switch (code) {
                        case 41:
                            pageIndex = 0;
                            break;
                        case 42:
                            pageIndex = 1;
                            break;
                        case 43:
                            pageIndex = 2;
                            break;
                        case 44:
                            pageIndex = 3;
                            break;
                        case 45:
                            pageIndex = 4;
                            break;
                        case 46:
                            pageIndex = 5;
                            break;
                        case 47:
                            pageIndex = 6;
                            break;
                        case 48:
                            pageIndex = 7;
                            break;
                        case 49:
                            pageIndex = 8;
                            break;
                        case 50:
                            pageIndex = 9;
                            break;
                        case 51:
                            pageIndex = 10;
                            break;
                        case 52:
                            pageIndex = 11;
                            break;
                        default:
                            break;
                    }

                    if (pageIndex != -1) {
                        setPageIndex(pageIndex, (GameState) ctx.slots[22]);
                        // A page that is not marked also steps the phase with action 2 and offers
                        // code 4 to isEnabled instead of the original code.
                        if (!LineLayout.isCurrentMarked((GameState) ctx.slots[22])) {
                            ClueRules.stepState(2, -1, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]);
                            stepCode = 4;
                        }
                        found = true;
                    }
                }

                // isEnabled runs first, so it is called even when found is already true.
                return ClueRules.isEnabled(stepCode) || found;
            }
            case 168: {
                boolean applied = false;
                // Code 97 clears the targets, and because applied is then true the OR below skips
                // isEnabled for it.
                if (code == 97) {
                    applied = true;
                    LineLayout.clearTargets(ctx);
                }
                return applied || ClueRules.isEnabled(code);
            }
            case 171:
                // Code 4 steps the phase with action 11 and is still passed to isEnabled.
                if (code == 4) {
                    ClueRules.stepState(11, -1, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]);
                }
                return ClueRules.isEnabled(code);
            case 175: {
                boolean applied = true;
                switch (code) {
                    case 6:
                        // Code 6 dispatches the selection only when slot 0's counter is 2, but
                        // counts as used either way.
                        if (getCounter((GameState) ctx.slots[0]) == 2) {
                            ActionRules.dispatchSelection(ctx);
                        }
                        break;
                    case 11:
                        handleCommand(ctx);
                        break;
                    case 16: {
                        // Code 16 finds the node keyed by slot 2's depth offset in the active
                        // entity. An unselected node is described in slot 0, with frame 20 set
                        // first when its mode is on; a selected one activates the leaf under slot
                        // 2.
                        GameState node = ClueRules.findByKey(getDepthOffset((GameState) ctx.slots[2]), getActiveEntity((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]));
                        if (!LineLayout.isSelected(node)) {
                            if (node.mode != 0) {
                                ActionRules.mapAndSetFrame(20, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
                            }
                            setRegion(7, 17, 8, -14, ctx);
                            GameState target = (GameState) ctx.slots[0];
                            ActionRules.drawAt(LineLayout.buildBlock(node), 2, target);
                            break;
                        }
                        activateLeaf((GameState) ctx.slots[2]);
                        break;
                    }
                    case 17:
                        ActionRules.dispatchSelection(ctx);
                        break;
                    case 35:
                        // Codes 35 and 36 call isActionAvailable with actions 3 and 4, ignore its
                        // result, and count as used.
                        LineLayout.isActionAvailable(3, ctx);
                        break;
                    case 36:
                        LineLayout.isActionAvailable(4, ctx);
                        break;
                    default:
                        applied = false;
                        break;
                }
                return applied;
            }
            case 190: {
                // Both flags are taken before isEnabled runs. After the slot states, status label
                // and flag are refreshed, code -48 also sets frame 1 on the sound node and -55
                // asks for 700 ms of vibration.
                boolean playSound = code == -48;
                boolean vibrateLong = code == -55;
                boolean found = ClueRules.isEnabled(code);
                applySlotStates(ctx);
                ClueRules.applyStatusLabel(ctx);
                updateFlag(ctx);
                GameState sound = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11];
                if (playSound) {
                    ActionRules.mapAndSetFrame(1, false, sound);
                }
                if (vibrateLong) {
                    vibrateIfEnabled(700);
                }
                return found;
            }
            case 203: {
                boolean applied = true;
                switch (code) {
                    case 11:
                        resetBuffers(ctx);
                        break;
                    case 37:
                        // Code 37 at the target sends opcodes 31, 9 and 12 to the board and visits
                        // ctx. Otherwise, when the active entity's counter already equals slot 6's
                        // stats[2], the buffers are reset; if not, text 143 is laid out in slot 0.
                        if (isAtTarget((GameState) ctx.slots[6])) {
                            GameState board = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
                            ActionRules.applyOpcode(31, ActionRules.getPrimaryCount((GameState) ctx.slots[2]), ((GameState) ctx.slots[6]).stats[2], board);
                            ActionRules.applyOpcode(9, ((GameState) ctx.slots[6]).stats[2], 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                            ActionRules.applyOpcode(12, 0, 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                            ActionRules.visitNode(ctx);
                            break;
                        }
                        if (getCounter(getActiveEntity((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])) == ((GameState) ctx.slots[6]).stats[2]) {
                            resetBuffers(ctx);
                            break;
                        }
                        // layoutFrame is called with frame 3, skins 6 and vertical offset 2, so
                        // slot 3 is sized to its parent's depth less 63.
                        layoutFrame(ClueRules.fetchText(143), 3, 6, 2, (GameState) ctx.slots[0]);
                        setRegion(7, 38, 8, -14, ctx);
                        break;
                    case 38:
                        LineLayout.processChildren((GameState) ctx.slots[0]);
                        ActionRules.updateCommands(ctx);
                        break;
                    default:
                        applied = false;
                        break;
                }
                return applied;
            }
            default:
                // Every other kind leaves the code entirely to ClueRules.isEnabled.
                return ClueRules.isEnabled(code);
        }
    }

    /**
     * Places child relative to parent: ClueRules.computeOffset fills a two-element point (x at
     * index 0, y at index 1), and ActionRules.moveBy applies it to child. The detach flag is only
     * passed through to computeOffset.
     */
    public static void positionChild(GameState parent, boolean detach, GameState child) {
        // Index 0 holds x and index 1 holds y; a shorter array would fail when computeOffset or
        // moveBy reads the second element. The point is the scroll amount, so the view (child)
        // is scrolled by it rather than placed at it.
        short[] point = new short[2];
        ClueRules.computeOffset(point, parent, detach, child);
        ActionRules.moveBy(point[0], point[1], child);
    }

    // Releases what a frame holds in its slots; the work depends on the frame's kind.
    public static void releaseSlots(GameState frame) {
        // Kinds not listed fall to the default branch and get only LineLayout.clearSprites. A new
        // kind that owns children, playback tasks or list membership needs its own case, or those
        // stay attached. Several kinds share bodies, such as 1 and 214, 144 and 127, and 19, 73,
        // 115 and 172.
        switch (frame.kind) {
        case 1:
        case 214:
            // Kinds 1 and 214 leave the registry, reset their count and slot 3, detach the child
            // held by slot 2 and collapse the tree in slot 1. attachChild(null, node) removes
            // whatever child node holds in its own slot 1, which is how every case here detaches
            // before clearing a slot.
            unregister(frame);
            frame.stats[1] = 0;
            frame.slots[3] = null;
            if (frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 4:
            frame.slots[5] = null;
            frame.slots[4] = null;
            frame.slots[3] = null;
            frame.slots[6] = null;
            frame.slots[7] = null;
            GameState taskA = (GameState) frame.slots[8];
            if (taskA != null) {
                // Each task in this method is stopped before it is unregistered, so its player is
                // halted while it is still in the registry.
                stopPlayback(taskA);
                unregister(taskA);
            }
            frame.slots[8] = null;
            if (frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 52:
            frame.slots[4] = null;
            frame.slots[3] = null;
            if (frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 64:
            frame.slots[4] = null;
            frame.slots[3] = null;
            if (frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 138:
            frame.slots[3] = null;
            frame.slots[4] = null;
            frame.slots[5] = null;
            frame.slots[7] = null;
            frame.slots[6] = null;
            if (frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 142:
            // Kind 142 calls attachChild on itself; attachChild forwards a kind-142 parent to its
            // slot 2, so the child of slot 2 is the one detached before the three slots are
            // cleared.
            attachChild(null, frame);
            frame.slots[0] = null;
            frame.slots[2] = null;
            frame.slots[1] = null;
            return;

        case 90:
            // Kinds 90 and 69 leave all of their release work to ActionRules.clearState.
            ActionRules.clearState(frame);
            return;

        case 94:
            // Kind 94 holds its tree in slot 0 rather than slot 1, and has two optional children
            // in slots 1 and 2.
            if (frame.slots[1] != null) {
                attachChild(null, (GameState) frame.slots[1]);
                frame.slots[1] = null;
            }
            if (frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[0]);
            return;

        case 80:
            unregister(frame);
            frame.slots[3] = null;
            if (frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 143:
            frame.slots[3] = null;
            frame.slots[5] = null;
            frame.slots[4] = null;
            // Kind 143 detaches slot 7, stops its slot-6 task, leaves the registry and then
            // detaches slot 2 before collapsing slot 1.
            if (frame.slots[7] != null) {
                attachChild(null, (GameState) frame.slots[7]);
                frame.slots[7] = null;
            }
            GameState taskB = (GameState) frame.slots[6];
            if (taskB != null) {
                stopPlayback(taskB);
                unregister(taskB);
            }
            frame.slots[6] = null;
            unregister(frame);
            if (frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 120:
            // Kind 120 stops two tasks, detaches four children and releases the nested frames in
            // slots 4, 6 and 5 recursively. Slots 6 and 5 have no null check, so they must be set;
            // slot 8 is collapsed but left in place, and slots 7 and 1 are collapsed last.
            GameState taskC = (GameState) frame.slots[16];
            if (taskC != null) {
                stopPlayback(taskC);
                unregister(taskC);
            }
            GameState taskD = (GameState) frame.slots[15];
            if (taskD != null) {
                stopPlayback(taskD);
                unregister(taskD);
            }
            if (frame.slots[10] != null) {
                attachChild(null, (GameState) frame.slots[10]);
                frame.slots[10] = null;
            }
            if (frame.slots[13] != null) {
                attachChild(null, (GameState) frame.slots[13]);
                frame.slots[13] = null;
            }
            if (frame.slots[14] != null) {
                attachChild(null, (GameState) frame.slots[14]);
                frame.slots[14] = null;
            }
            if (frame.slots[4] != null) {
                releaseSlots((GameState) frame.slots[4]);
                frame.slots[4] = null;
            }
            unregister(frame);
            releaseSlots((GameState) frame.slots[6]);
            frame.slots[6] = null;
            releaseSlots((GameState) frame.slots[5]);
            frame.slots[5] = null;
            if (frame.slots[12] != null) {
                attachChild(null, (GameState) frame.slots[12]);
                frame.slots[12] = null;
            }
            if (frame.slots[8] != null) {
                collapseTree((GameState) frame.slots[8]);
            }
            frame.slots[17] = null;
            if (frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[7]);
            collapseTree((GameState) frame.slots[1]);
            return;

        case 69:
            ActionRules.clearState(frame);
            return;

        case 85:
            // Kind 85 detaches slots 4 to 6 with no null checks, then collapses and clears slot 7.
            attachChild(null, (GameState) frame.slots[4]);
            attachChild(null, (GameState) frame.slots[5]);
            attachChild(null, (GameState) frame.slots[6]);
            frame.slots[4] = null;
            frame.slots[5] = null;
            frame.slots[6] = null;
            collapseTree((GameState) frame.slots[7]);
            frame.slots[7] = null;
            return;

        case 100:
            // Kind 100 releases the nested frames in slots 14, 16 and 15, in that order, before
            // ClueRules.clearChildren.
            releaseSlots((GameState) frame.slots[14]);
            frame.slots[14] = null;
            releaseSlots((GameState) frame.slots[16]);
            frame.slots[16] = null;
            releaseSlots((GameState) frame.slots[15]);
            frame.slots[15] = null;
            ClueRules.clearChildren(frame);
            return;

        case 117:
            // Kinds 117, 103 and 171 reset the sound node at root slot 10, slot 11 only after
            // their own parts are gone.
            releaseSlots((GameState) frame.slots[10]);
            frame.slots[10] = null;
            releaseSlots((GameState) frame.slots[11]);
            frame.slots[11] = null;
            ClueRules.dispose(frame);
            ActionRules.reset((GameState) ((GameState) ActionRules
                    .getRoot().slots[10]).slots[11]);
            return;

        case 144:
        case 127:
            // Kinds 144 and 127 leave everything to ClueRules.dispose.
            ClueRules.dispose(frame);
            return;

        case 201:
            LineLayout.release(frame);
            return;

        case 202:
            // Kind 202 has only a tree in slot 0 to collapse.
            collapseTree((GameState) frame.slots[0]);
            frame.slots[0] = null;
            return;

        case 183:
            // Kind 183 releases its nested slot-3 frame, then clears slot 1 of item 12 in the list
            // under its slot-1 tree; that tree must still be loaded here, since it is collapsed
            // only at the end.
            if (frame.slots[3] != null) {
                releaseSlots((GameState) frame.slots[3]);
                frame.slots[3] = null;
            }
            GameState actor =
                (GameState) nextItem(12, (GameState) ((GameState) frame.slots[1]).
                        slots[0]);
            actor.slots[1] = null;
            if (frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 41:
            LineLayout.shutdown(frame);
            return;

        case 58:
        case 61:
        case 150:
            // Kinds 58, 61 and 150 drop slot 14 before shutdown; kind 41 shuts down at once.
            frame.slots[14] = null;
            LineLayout.shutdown(frame);
            return;

        case 105:
            ClueRules.clearChildren(frame);
            return;

        case 121:
            LineLayout.clearSprites(frame);
            return;

        case 154:
            // Kind 154 releases slot 21 with no null check, while kind 46 below checks first.
            releaseSlots((GameState) frame.slots[21]);
            frame.slots[21] = null;
            LineLayout.clearSprites(frame);
            return;

        case 46:
            if (frame.slots[21] != null) {
                releaseSlots((GameState) frame.slots[21]);
                frame.slots[21] = null;
            }
            LineLayout.clearSprites(frame);
            return;

        case 131:
            // A listed frame leaves the session's list, any other just drops its slot.
            if (LineLayout.isListed(frame)) {
                ((Vector) LineLayout.globals.slots[7]).removeElement(frame);
                // mode returns to 0 on both paths, listed or not.
                frame.mode = 0;
                return;
            }
            frame.slots[3] = null;
            frame.mode = 0;
            return;

        case 86:
            // The two four-entry arrays in slots 4 and 5 are detached entry by entry, then the
            // arrays themselves are dropped.
            for (int i = 0; i < 4; i++) {
                if (((GameState[]) frame.slots[4])[i] != null) {
                    attachChild(null, ((GameState[]) frame.slots[4])[i]);
                    ((GameState[]) frame.slots[4])[i] = null;
                }
                if (((GameState[]) frame.slots[5])[i] != null) {
                    attachChild(null, ((GameState[]) frame.slots[5])[i]);
                    ((GameState[]) frame.slots[5])[i] = null;
                }
            }
            frame.slots[4] = null;
            frame.slots[5] = null;
            if (frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 177:
            unregister(frame);
            GameState taskE = (GameState) frame.slots[3];
            if (taskE != null) {
                stopPlayback(taskE);
                unregister(taskE);
            }
            frame.slots[3] = null;
            if (frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 47:
            // Kind 47 only detaches slot 2 and collapses no tree.
            if (frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            return;

        case 103:
            releaseSlots((GameState) frame.slots[11]);
            frame.slots[11] = null;
            releaseSlots((GameState) frame.slots[12]);
            frame.slots[12] = null;
            releaseSlots((GameState) frame.slots[10]);
            frame.slots[10] = null;
            ClueRules.dispose(frame);
            ActionRules.reset((GameState) ((GameState) ActionRules
                    .getRoot().slots[10]).slots[11]);
            return;

        case 168:
            // Kind 168 resets the sound node before disposing, the opposite order from kinds 117
            // and 103.
            GameState taskL = (GameState) frame.slots[10];
            if (taskL != null) {
                stopPlayback(taskL);
                unregister(taskL);
            }
            ActionRules.reset((GameState) ((GameState) ActionRules
                    .getRoot().slots[10]).slots[11]);
            ClueRules.dispose(frame);
            return;

        case 171:
            // Kind 171 clears three entries in each of slots 13 and 11 and four in slot 12 before
            // dropping the arrays; the entries are only nulled, not detached.
            unregister(frame);
            releaseSlots((GameState) frame.slots[10]);
            frame.slots[10] = null;
            for (int i = 0; i < 3; i++) {
                ((GameState[]) frame.slots[13])[i] = null;
                ((GameState[]) frame.slots[11])[i] = null;
            }
            frame.slots[13] = null;
            frame.slots[11] = null;
            for (int i = 0; i < 4; i++) {
                ((GameState[]) frame.slots[12])[i] = null;
            }
            frame.slots[12] = null;
            for (int i = 0; i < 4; i++) {
                frame.slots[15] = null;
            }
            GameState taskM = (GameState) frame.slots[14];
            if (taskM != null) {
                stopPlayback(taskM);
                unregister(taskM);
            }
            ClueRules.dispose(frame);
            ActionRules.reset((GameState) ((GameState) ActionRules
                    .getRoot().slots[10]).slots[11]);
            return;

        case 51:
            // stats[7] is the number of filled entries in slot 21 and is reset to 0 along with the
            // array.
            if (frame.slots[21] != null) {
                for (int i = 0; i < frame.stats[7]; i++) {
                    ((GameState[]) frame.slots[21])[i] =
                        null;
                }
            }
            frame.slots[21] = null;
            frame.stats[7] = 0;
            frame.slots[22] = null;
            LineLayout.clearSprites(frame);
            return;

        case 53:
            // Kind 53 stops two tasks and detaches three single children before walking its grid
            // arrays.
            GameState taskF = (GameState) frame.slots[28];
            if (taskF != null) {
                stopPlayback(taskF);
                unregister(taskF);
            }
            GameState taskG = (GameState) frame.slots[29];
            if (taskG != null) {
                stopPlayback(taskG);
                unregister(taskG);
            }
            if (frame.slots[21] != null) {
                attachChild(null, (GameState) frame.slots[21]);
                frame.slots[21] = null;
            }
            if (frame.slots[32] != null) {
                attachChild(null, (GameState) frame.slots[32]);
                frame.slots[32] = null;
            }
            if (frame.slots[22] != null) {
                attachChild(null, (GameState) frame.slots[22]);
                frame.slots[22] = null;
            }
            // The grid arrays in slots 8, 24, 19 and 26 hold one entry per cell, so the loop bound
            // is slot 5's stats[3] times stats[0], and slot 5 must still be set. Example: a 4 by 5
            // grid gives 20 entries.
            for (int i = 0; i < ((GameState) frame.
                    slots[5]).stats[3] * ((GameState) frame.slots[5]).stats[0]; i++) {
                if (frame.slots[8] != null &&
                        ((GameState[]) frame.slots[8])[i] != null) {
                    attachChild(null, ((GameState[]) frame.slots[8])[i]);
                    ((GameState[]) frame.slots[8])[i] =
                        null;
                }
                if (frame.slots[24] != null &&
                        ((GameState[]) frame.slots[24])[i] != null) {
                    attachChild(null, ((GameState[]) frame.slots[24])[i]);
                    // An entry in slot 24 is detached from its child link first and then through
                    // LineLayout.setImage before the reference is cleared.
                    LineLayout.setImage(null, ((GameState[]) frame.slots[24])[i]);
                    ((GameState[]) frame.slots[24])[i] =
                        null;
                }
            }
            if (frame.slots[19] != null) {
                for (int i = 0; i < ((GameState) frame.
                        slots[5]).stats[3] * ((GameState) frame.slots[5]).stats[0]; i++) {
                    if (((GameState[]) frame.slots[19])[i] != null) {
                        attachChild(null, ((GameState[]) frame.slots[19])[i]);
                        ((GameState[]) frame.slots[19])[i] =
                            null;
                    }
                    // stats[5] is the next index drawCell writes into slot 19; it is zeroed on
                    // each pass of this loop, so it ends at 0.
                    frame.stats[5] = 0;
                }
            }
            // Slot 23 holds four entries, and the array is dropped only when it was present.
            if (frame.slots[23] != null) {
                for (int i = 0; i < 4; i++) {
                    if (((GameState[]) frame.slots[23])[i] != null) {
                        attachChild(null, ((GameState[]) frame.slots[23])[i]);
                        ((GameState[]) frame.slots[23])[i] =
                            null;
                    }
                }
                frame.slots[23] = null;
            }
            // Slots 27 and 33 hold twelve entries each; isSlotOccupied reads slot 33 for kind 53.
            for (int i = 0; i < 12; i++) {
                if (frame.slots[27] != null &&
                        ((GameState[]) frame.slots[27])[i] != null) {
                    attachChild(null, ((GameState[]) frame.slots[27])[i]);
                    ((GameState[]) frame.slots[27])[i] =
                        null;
                }
                if (frame.slots[33] != null &&
                        ((GameState[]) frame.slots[33])[i] != null) {
                    attachChild(null, ((GameState[]) frame.slots[33])[i]);
                    ((GameState[]) frame.slots[33])[i] =
                        null;
                }
            }
            for (int i = 0; i < 5; i++) {
                // Items 12 to 16 of the list at slot 0 of slot 1 each get item 48 of the same list
                // as their style, one per pass.
                GameState inventoryFrame =
                    (GameState)nextItem(12 + i, (GameState)((GameState)frame.slots[1]).slots[0]);
                LineLayout.setStyle((GameState)nextItem(48, (GameState)((GameState)frame.slots[1]).slots[0]), inventoryFrame);
            }
            frame.slots[8] = null;
            frame.slots[24] = null;
            frame.slots[19] = null;
            frame.slots[27] = null;
            frame.slots[33] = null;
            // Slot 11 is detached but not cleared, unlike the slots above.
            if (frame.slots[11] != null) {
                attachChild(null, (GameState) frame.slots[11]);
            }
            collapseTree((GameState) frame.slots[17]);
            // LineLayout.release is the last step for kind 53, as it is for kinds 63 and 146.
            LineLayout.release(frame);
            return;

        case 63:
        case 146:
            // Kinds 63 and 146 detach the four entries of slot 27 with no null checks.
            for (int i = 0; i < 4; i++) {
                attachChild(null, ((GameState[]) frame.
                                   slots[27])[i]);
            }
            frame.slots[27] = null;
            collapseTree((GameState) frame.slots[20]);
            if (frame.slots[23] != null) {
                attachChild(null, (GameState) frame.slots[23]);
                frame.slots[23] = null;
            }
            if (frame.slots[22] != null) {
                attachChild(null, (GameState) frame.slots[22]);
                frame.slots[22] = null;
            }
            frame.slots[13] = null;
            frame.slots[14] = null;
            if (frame.slots[21] != null) {
                attachChild(null, (GameState) frame.slots[21]);
                frame.slots[21] = null;
            }
            frame.slots[15] = null;
            attachChild(null, (GameState) frame.slots[24]);
            frame.slots[24] = null;
            if (frame.slots[25] != null) {
                attachChild(null, (GameState) frame.slots[25]);
                frame.slots[25] = null;
            }
            // The twelve entries of slot 16 are released recursively as frames, not just detached.
            for (int i = 0; i < 12; i++) {
                if (((GameState[]) frame.slots[16])[i] !=
                        null) {
                    releaseSlots(((GameState[]) frame.
                                  slots[16])[i]);
                    ((GameState[]) frame.slots[16])[i] =
                        null;
                }
            }
            frame.slots[16] = null;
            if (frame.slots[18] != null) {
                releaseSlots((GameState) frame.slots[18]);
                frame.slots[18] = null;
            }
            for (int i = 0; i < ((GameState) frame.
                    slots[5]).stats[3] * ((GameState) frame.slots[5]).stats[0]; i++) {
                if (frame.slots[26] != null &&
                        ((GameState[]) frame.slots[26])[i] != null) {
                    // In this kind, LineLayout.setImage runs before attachChild; kind 53 does the
                    // same two steps in the reverse order.
                    LineLayout.setImage(null, ((GameState[]) frame.
                                      slots[26])[i]);
                    attachChild(null, ((GameState[]) frame.slots[26]
                                       )[i]);
                    ((GameState[]) frame.slots[26])[i] =
                        null;
                }
            }
            frame.slots[26] = null;
            if (frame.slots[17] != null) {
                releaseSlots((GameState) frame.slots[17]);
                frame.slots[17] = null;
            }
            if (frame.slots[11] != null) {
                attachChild(null, (GameState) frame.slots[11]);
            }
            collapseTree((GameState) frame.slots[19]);
            LineLayout.release(frame);
            return;

        case 166:
            // Kind 166 detaches slot 18 without clearing it, collapses slot 17 and releases the
            // nested frame in slot 15.
            if (frame.slots[18] != null) {
                attachChild(null, (GameState) frame.slots[18]);
            }
            collapseTree((GameState) frame.slots[17]);
            releaseSlots((GameState) frame.slots[15]);
            frame.slots[15] = null;
            frame.slots[14] = null;
            LineLayout.shutdown(frame);
            return;

        case 167:
            // Kind 167 stops its slot-6 task before it leaves the registry itself.
            GameState taskH = (GameState) frame.slots[6];
            if (taskH != null) {
                stopPlayback(taskH);
                unregister(taskH);
            }
            unregister(frame);
            frame.slots[3] = null;
            if (frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 208:
            // Kind 208 releases slot 0 of the phase node at root slot 10, slot 14; releaseSlots
            // reads the kind of what it is given, so that slot must hold a frame here.
            ClueRules.dispose(frame);
            GameState job =
                (GameState) ((GameState) ActionRules.getRoot().slots[10]).
                slots[14];
            releaseSlots((GameState) job.slots[0]);
            if (job.slots[0] != null) {
                job.slots[0] = null;
            }
            return;

        case 206:
            // Kind 206 detaches eight optional children; slots 14 and 15 also have their image
            // cleared after detaching, and slot 16 is only cleared.
            unregister(frame);
            if (frame.slots[8] != null) {
                attachChild(null, (GameState) frame.slots[8]);
                frame.slots[8] = null;
            }
            if (frame.slots[17] != null) {
                attachChild(null, (GameState) frame.slots[17]);
                frame.slots[17] = null;
            }
            if (frame.slots[23] != null) {
                attachChild(null, (GameState) frame.slots[23]);
                frame.slots[23] = null;
            }
            if (frame.slots[14] != null) {
                attachChild(null, (GameState) frame.slots[14]);
                LineLayout.setImage(null, (GameState) frame.
                      slots[14]);
                frame.slots[14] = null;
            }
            if (frame.slots[15] != null) {
                attachChild(null, (GameState) frame.slots[15]);
                LineLayout.setImage(null, (GameState) frame.
                      slots[15]);
                frame.slots[15] = null;
            }
            if (frame.slots[19] != null) {
                attachChild(null, (GameState) frame.slots[19]);
                frame.slots[19] = null;
            }
            if (frame.slots[16] != null) {
                frame.slots[16] = null;
            }
            if (frame.slots[22] != null) {
                attachChild(null, (GameState) frame.slots[22]);
                frame.slots[22] = null;
            }
            if (frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            // Three trees are collapsed at the end, in slots 1, 4 and 5.
            collapseTree((GameState) frame.slots[1]);
            collapseTree((GameState) frame.slots[4]);
            collapseTree((GameState) frame.slots[5]);
            return;

        case 31:
            // Kind 31 releases slot 15 and stops the slot-23 task, then walks six entries of slots
            // 20, 21 and 16. Slot 20's entries are detached but not nulled, and slot 16's are
            // collapsed.
            releaseSlots((GameState) frame.slots[15]);
            frame.slots[15] = null;
            GameState taskI = (GameState) frame.slots[23];
            if (taskI != null) {
                stopPlayback(taskI);
                unregister(taskI);
            }
            for (int i = 0; i < 6; i++) {
                if (((GameState[]) frame.slots[20])[i] !=
                        null) {
                    attachChild(null, ((GameState[]) frame.slots[20])[i]);
                }
                if (((GameState[]) frame.slots[21])[i] != null) {
                    attachChild(null, ((GameState[]) frame.slots[21])[i]);
                    ((GameState[]) frame.slots[21])[i] =
                        null;
                }
                collapseTree(((GameState[]) frame.slots[16])[i]);
            }
            frame.slots[20] = null;
            frame.slots[16] = null;
            frame.slots[21] = null;
            ClueRules.releaseItems(frame);
            frame.slots[17] = null;
            ActionRules.clearState(frame);
            return;

        case 37:
            GameState taskJ = (GameState) frame.slots[10];
            if (taskJ != null) {
                stopPlayback(taskJ);
                unregister(taskJ);
            }
            ClueRules.dispose(frame);
            return;

        case 18:
            // Kind 18 releases its nested slot-14 frame only when present.
            if (frame.slots[14] != null) {
                releaseSlots((GameState) frame.slots[14]);
                frame.slots[14] = null;
            }
            ActionRules.clearState(frame);
            return;

        case 19:
        case 73:
        case 115:
        case 172:
            // The nested frame in slot 15 is released with no null check.
            releaseSlots((GameState) frame.slots[15]);
            frame.slots[15] = null;
            frame.slots[14] = null;
            LineLayout.shutdown(frame);
            return;

        case 132:
            // Kind 132 releases six nested frames in the order 14, 15, 19, 16, 17, 18.
            if (frame.slots[20] != null) {
                ClueRules.releaseState((GameState) frame.slots[20])
                ;
                frame.slots[20] = null;
            }
            releaseSlots((GameState) frame.slots[14]);
            frame.slots[14] = null;
            releaseSlots((GameState) frame.slots[15]);
            frame.slots[15] = null;
            releaseSlots((GameState) frame.slots[19]);
            frame.slots[19] = null;
            releaseSlots((GameState) frame.slots[16]);
            frame.slots[16] = null;
            releaseSlots((GameState) frame.slots[17]);
            frame.slots[17] = null;
            // Before slot 18 is released its mode is kept in flags[2], the same field resetPage
            // writes.
            frame.flags[2] = ((GameState) frame.
                              slots[18]).mode;
            releaseSlots((GameState) frame.slots[18]);
            frame.slots[18] = null;
            GameState sound =
                (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11];
            // The current playback is stopped before the sound node at root slot 10, slot 11
            // is reset.
            stopPlayback(LineLayout.getCachedEntry());
            ActionRules.reset(sound);
            GameState taskK = (GameState) frame.slots[21];
            if (taskK != null) {
                stopPlayback(taskK);
                unregister(taskK);
            }
            if (frame.slots[22] != null) {
                LineLayout.setFlagValue(false, (GameState) frame.
                     slots[22]);
            }
            frame.slots[22] = null;
            frame.slots[21] = null;
            ClueRules.clearChildren(frame);
            // Action 9 steps the state at root slot 10, slot 14 only after the menu has been
            // released.
            ClueRules.stepState(9, -1,
                (GameState) ((GameState) ActionRules.getRoot().
                        slots[10]).slots[14]);
            // Kind 132 is the only case that steps the phase node as part of its release.
            return;

        default:
            LineLayout.clearSprites(frame);
            return;
        }
    }

    /**
     * Copies the first three entries into a new array; source must hold at least three.
     */
    public static int[] copyTriple(int source[]) {
        int copy[] = new int[3];
        copy[0] = source[0];
        copy[1] = source[1];
        copy[2] = source[2];
        return copy;
    }

	
	/**
	 * Lays out a wizard panel for one frame style: frame picks the horizontal alignment, texts and
	 * bytes; skins picks item variants; verticalOffset sets the height of the slot-3 node for
	 * frames 3, 7, 8 and 9.
	 */
	public static void layoutFrame(Block text, int frame, int skins, int verticalOffset, GameState wizard)
	{
		wizard.stats[0] = frame;
		ActionRules.setFocusState(true, wizard);
		// Frame 0 resets the indicator in slot 3; frames 3, 7, 8 and 9 instead size slot 3 from
		// the parent of slot 2.
		if (wizard.stats[0] == 0)
			ActionRules.resetIndicator((GameState)wizard.slots[3]);
		else if (wizard.stats[0] == 3 || wizard.stats[0] == 7 || wizard.stats[0] == 9 || wizard.stats[0] == 8)
		{
			final GameState inactiveBtn = ActionRules.getParentNode((GameState)wizard.slots[2]);
			// height starts at the parent's depth and loses 40 for offsets 0 and 1 and 63 for
			// offset 2; any other offset keeps the full depth. Example: depth 200 with offset 2
			// gives 137.
			int height = LineLayout.getDepth(inactiveBtn);
			switch (verticalOffset)
			{
			case 0:
				height = LineLayout.getDepth(inactiveBtn) - 40;
				break;
			case 1:
				height = LineLayout.getDepth(inactiveBtn) - 40;
				break;
			case 2:
				height = LineLayout.getDepth(inactiveBtn) - 63;
				break;
			default:
				break;
			}
			
			LineLayout.setFlagValue(true, (GameState)wizard.slots[3]);
			final GameState suiteBtn = (GameState)wizard.slots[3];
			// Slot 3 is placed at 0, 0 with the parent's width and the height worked out above.
			FrameBuilder.setBounds((short)0, (short)0, ClueRules.getWidth(inactiveBtn), (short)height, suiteBtn);
		}
		
		int offset = 0;
		// Frames 0, 2, 3, 7, 8 and 9 centre slot 2 in its parent, 1, 5 and 6 sit 5 from the left,
		// and 4 is right-aligned with a margin of 5. Example: parent width 240 and type width 200
		// give 20 when centred and 35 for frame 4.
		switch (frame)
		{
			case 0:
			case 2:
			case 3:
			case 7:
			case 8:
			case 9:
				offset = (ClueRules.getWidth(ActionRules.getParentNode((GameState)wizard.slots[2])) - LineLayout.codeForType(2, wizard)) / 2;
				break;
			
			case 1:
			case 5:
			case 6:
				offset = 5;
				break;
			
			case 4:
				offset = ClueRules.getWidth(ActionRules.getParentNode((GameState)wizard.slots[2])) - LineLayout.codeForType(4, wizard) - 5;
				break;
			
			default:
				break;
		}
		// Only x changes; slot 2 keeps its current y.
		setPosition((short)offset, ActionRules.getY((GameState)wizard.slots[2]), (GameState)wizard.slots[2]);
		// All inner sizes come from labelBtnWidth, the type width for this frame: panelWidth is 24
		// less and leftOffset is 230 less. Example: 250 gives 226 and 20.
		final int labelBtnWidth = LineLayout.codeForType(frame, wizard);
		final int panelWidth = labelBtnWidth - 24;
		final int leftOffset = labelBtnWidth - 229 - 1;
		final GameState equalsLayer = LineLayout.nodeAt(2, (GameState)wizard.slots[2]);
		final GameState rightPanel = LineLayout.nodeAt(3, (GameState)wizard.slots[2]);
		final GameState leftPanel = LineLayout.nodeAt(0, (GameState)wizard.slots[2]);
		
		//equals and plus layer
		ClueRules.setSize((short)(labelBtnWidth - 16), LineLayout.getDepth(equalsLayer), equalsLayer);
		setPosition((short)3, ActionRules.getY(equalsLayer), equalsLayer);
		// The right panel starts at the right edge of the equals layer, and the left panel sits 12
		// below that layer's depth.
		setPosition(ActionRules.getRight(equalsLayer), ActionRules.getY(equalsLayer), rightPanel);
		setPosition((short)leftOffset, (short)(LineLayout.getDepth(equalsLayer) + 12), leftPanel);
		
		//middle layer
		final GameState middlePanel = LineLayout.nodeAt(5, (GameState)wizard.slots[2]);
		final GameState nodePanel = LineLayout.nodeAt(4, (GameState)wizard.slots[2]);
		final GameState nodeButton = LineLayout.nodeAt(0, nodePanel);
		
		// Slot 2 itself is resized to labelBtnWidth, keeping its depth, and the middle panel is
		// placed 26 from that right edge.
		ClueRules.setSize((short)labelBtnWidth, LineLayout.getDepth((GameState)wizard.slots[2]), (GameState)wizard.slots[2]);
		setPosition((short)(labelBtnWidth - 26), ActionRules.getY(middlePanel), middlePanel);
		ClueRules.setSize((short)panelWidth, LineLayout.getDepth(nodePanel), nodePanel);
		setPosition((short)8, (short)(ActionRules.getY(nodePanel) + 12), nodePanel);
		ClueRules.setSize((short)panelWidth, LineLayout.getDepth(nodeButton), nodeButton);
		
		//text editor
		wizard.slots[7] = (GameState)nextItem(1, (GameState)((GameState)wizard.slots[1]).slots[0]);
		// Slot 7 now holds item 1 of the wizard's list, sized to panelWidth by 15 before a copy of
		// the text is set on it.
		ClueRules.setSize((short)panelWidth, (short)15, (GameState)wizard.slots[7]);
		ActionRules.setSourceAndRefresh(new Block(text), (GameState)wizard.slots[7]);
		
		//view menu
		final GameState viewPanel = LineLayout.nodeAt(4, (GameState)wizard.slots[2]);
		final GameState viewButton = LineLayout.nodeAt(0, viewPanel);
		// The view menu takes 15 per button from slot 7's flags[2]. Counts below 6 fit within 85
		// and are centred below 26; larger counts are capped at 75 and placed at 26. Example: 3
		// buttons give height 45 and y (85 - 45) / 2 + 26 = 46.
		final short viewBtnNum = ((GameState)wizard.slots[7]).flags[2];
		if (viewBtnNum * 15 < 85)
		{
			final int viewBtnOffsetX = (85 - viewBtnNum * 15) / 2 + 26;
			ClueRules.setSize(ClueRules.getWidth(viewPanel), (short)(viewBtnNum * 15), viewPanel);
			setPosition(LineLayout.getLength(viewPanel), (short)viewBtnOffsetX, viewPanel);
			ClueRules.setSize(ClueRules.getWidth(viewButton), (short)(viewBtnNum * 15), viewButton);
		}
		else
		{
			setPosition(LineLayout.getLength(viewPanel), (short)26, viewPanel);
			ClueRules.setSize(ClueRules.getWidth(viewPanel), (short)75, viewPanel);
			ClueRules.setSize(ClueRules.getWidth(viewButton), (short)75, viewButton);
		}
		
		//help menu
		GameState helpCmd = null;
		GameState leftMenuCmd = null;
		// Frame style 1, the value stored in stats[0] above, uses items 10 and 12 and puts item 13
		// plus skins into the left menu item's slot 1; every other frame uses items 9 and 11.
		if (wizard.stats[0] != 1)
		{
			helpCmd = (GameState)nextItem(9, (GameState)((GameState)wizard.slots[1]).slots[0]);
			leftMenuCmd = (GameState)nextItem(11, (GameState)((GameState)wizard.slots[1]).slots[0]);
		}
		else
		{
			helpCmd = (GameState)nextItem(10, (GameState)((GameState)wizard.slots[1]).slots[0]);
			leftMenuCmd = (GameState)nextItem(12, (GameState)((GameState)wizard.slots[1]).slots[0]);
			leftMenuCmd.slots[1] = (GameState)nextItem(13 + skins, (GameState)((GameState)wizard.slots[1]).slots[0]);
		}
		LineLayout.setStyle(helpCmd, (GameState)wizard.slots[7]);
		final GameState textField = (GameState)wizard.slots[7];
		// Line breaks and bounds are recomputed only when entry 1 of slot 7's slot-4 style array
		// actually changes.
		if (((GameState[])textField.slots[4]) [1] != leftMenuCmd)
		{
			((GameState[])textField.slots[4]) [1] = leftMenuCmd;
			// Recalculate the line breaks
			LineLayout.breakLines(textField);
			// Calculate the size of the object
			computeBounds(textField);
		}
		
		//close/send button
		ClueRules.updateLayout((GameState)wizard.slots[6]);
		setEnabled(((GameState)((GameState)wizard.slots[6]).slots[6]).flags[1] == 0, (GameState)((GameState)wizard.slots[6]).slots[6]);
		setEnabled(((GameState)((GameState)wizard.slots[6]).slots[6]).flags[1] == 0, (GameState)((GameState)wizard.slots[6]).slots[6]);
		
		//view opt
		int viewOpId = 19 + skins;
		// Frames 4, 5 and 6 always use item 25; other frames use 19 plus skins, so skins 6 also
		// reaches 25.
		if (frame == 4 || frame == 5 || frame == 6)
			viewOpId = 25;
		// The same bytes are assigned to slots 5 and 4.
		byte[] viewOpt = (byte[])nextItem(viewOpId, (GameState)((GameState)wizard.slots[1]).slots[0]);
		ActionRules.assignBytesOnKind(viewOpt, (GameState)wizard.slots[5]);
		ActionRules.assignBytesOnKind(viewOpt, (GameState)wizard.slots[4]);
		
		//menu
		final GameState leftRightImage = LineLayout.nodeAt(0, (GameState)wizard.slots[8]);
		// Slot 8 is shown first; frames 2 and 3 then hide it, frame 0 hides its two children, and
		// the other frames set the help button text.
		final GameState helpButton = LineLayout.nodeAt(1, (GameState)wizard.slots[8]);
		LineLayout.setFlagValue(true, (GameState)wizard.slots[8]);
		switch(frame)
		{
			case 0:
				LineLayout.setFlagValue(false, helpButton);
				LineLayout.setFlagValue(false, leftRightImage);
				break;
			case 1:
			case 4:
			case 5:
			{
				int labelId;
				// Skins 7 maps to label 28 and any other value to 22 plus skins, the same rule
				// matchPrefix and handleStateEvent kind 91 use.
				if (skins == 7)
					labelId = 28;
				else
					labelId = 22 + skins;
				ActionRules.setSourceAndRefresh(LineLayout.loadBlock(labelId), helpButton);
				break;
			}
			case 2:
			case 3:
				LineLayout.setFlagValue(false, (GameState)wizard.slots[8]);
				break;
			case 6:
				ActionRules.setSourceAndRefresh(ClueRules.fetchText(117), helpButton);
				break;
			case 7:
				ActionRules.setSourceAndRefresh((Block)nextItem(5, (GameState)((GameState)wizard.slots[1]).slots[0]), helpButton);
				break;
			case 8:
				ActionRules.setSourceAndRefresh((Block)nextItem(8, (GameState)((GameState)wizard.slots[1]).slots[0]), helpButton);
				break;
			case 9:
				ActionRules.setSourceAndRefresh((Block)nextItem(7, (GameState)((GameState)wizard.slots[1]).slots[0]), helpButton);
				break;
			default:
				break;
		}
		// The help button is sized by element 0 of its slot-8 short array, the image behind it is
		// 8 wider and 4 taller, and slot 8 then takes the image's size.
		ClueRules.setSize(((short[])helpButton.slots[8])[0], LineLayout.getDepth(helpButton), helpButton);
		setPosition((short)4, ActionRules.getY(helpButton), helpButton);
		ClueRules.setSize((short)(((short[])helpButton.slots[8])[0] + 8), (short)(LineLayout.getDepth(helpButton) + 4), leftRightImage);
		ClueRules.setSize(ClueRules.getWidth(leftRightImage), LineLayout.getDepth(leftRightImage), (GameState)wizard.slots[8]);
		setPosition((short)8, ActionRules.getY((GameState)wizard.slots[8]), (GameState)wizard.slots[8]);
	}

	/**
	 * Fills object from the stream context according to the kind its caller created it with.
	 * readValue calls it for most node tags and it calls readValue back for nested values, so
	 * every read must follow the stream's layout field by field.
	 */
	private static void readObject(final GameState context, final GameState object)
	{
		switch (object.kind)
		{
		case 9:
		{
			ClueRules.readChildren(context, object);
			// Kind 9 reads its children, then an index and a byte; a negative index leaves no
			// entry focused.
			final int index = readInt(context);
			object.flags[3] = ClueRules.readByte(context);
			if (index >= 0)
				LineLayout.focusEntry(index, false, object);
			break;
		}
		case 16:
			// Kind 16 reads a byte count as an int and then that many bytes into slot 0.
			object.slots[0] = ActionRules.readBytes(readInt(context), context);
			break;
		case 17:
		{
			// Kind 17 reads five optional nested values; the byte pairs after slots 3 and 2 are
			// present only when those values are not null.
			object.slots[4] = (GameState) readValue((byte) -90, true, false, context);
			object.slots[0] = (GameState) readValue((byte) 37, true, false, context);

			// Share the data of the first member
			final GameState first = (GameState) object.slots[4];
			// instanceof is false for null, so a missing first member skips the sharing.
			// hasChainTo follows LineLayout.parentKinds from first.kind, so kind 112 or any kind
			// whose chain reaches it qualifies.
			if (first instanceof GameState && hasChainTo(first.kind, (short) 112))
			{
				((GameState) object.slots[0]).slots[1] = (short[]) ((GameState) object.slots[4]).slots[2];
			}

			object.slots[1] = (GameState) readValue((byte) -58, true, false, context);
			object.slots[3] = (GameState) readValue((byte) -58, true, false, context);
			if (object.slots[3] != null)
			{
				object.phase = ClueRules.readByte(context);
				object.level = ClueRules.readByte(context);
			}
			object.slots[2] = (GameState) readValue((byte) -58, true, false, context);
			if (object.slots[2] != null)
			{
				object.mode = ClueRules.readByte(context);
				object.selection = ClueRules.readByte(context);
			}
			break;
		}
		case 21:
			ClueRules.syncFrom(context, object);
			// Kind 21 syncs from the stream, then reads the slot-2 shorts as a type-89 value, a
			// length followed by that many shorts.
			object.slots[2] = (short[]) readValue((byte) 89, false, false, context);
			break;
		case 25:
			// Kind 25 reads only the five-field header into the position and size fields.
			copyHeader(context, object);
			break;
		case 107:
		{
			// Kind 107 keeps the count in stats[1] and reads count ints of four bytes each, so a
			// count of 3 reads 12 bytes.
			object.stats[1] = readInt(context);
			final int count = object.stats[1];
			final byte[] bytes = new byte[count * 4];
			LineLayout.readFully(bytes, 0, count * 4, (GameState) context.slots[1]);

			// Decode big-endian ints
			final int[] values = new int[count];
			// Only the first byte keeps its sign; the other three are masked to 0 to 255 before
			// shifting. Example: bytes 0, 0, 1, 2 give 258.
			for (int n = 0, p = 0; p < count << 2; n++, p += 4)
				values[n] = bytes[p] << 24 | (bytes[p + 1] & 0xff) << 16 | (bytes[p + 2] & 0xff) << 8 | bytes[p + 3] & 0xff;
			object.slots[0] = values;
			break;
		}
		case 130:
			ClueRules.syncFrom(context, object);
			break;
		case 140:
			ClueRules.readChildren(context, object);
			break;
		case 148:
			ActionRules.copyState(context, object);
			object.slots[4] = (GameState) readValue((byte) -58, true, false, context);
			// Kind 148 copies state, reads a nested value and then a flag, a byte and a short, in
			// that order.
			object.flags[1] = (short) (readFlag(context) ? 1 : 0);
			object.flags[4] = ClueRules.readByte(context);
			object.flags[5] = readShort(context);
			break;
		case 163:
			copyHeader(context, object);
			// Kind 163 reads the header and then three unsigned bytes into slot 2, which must
			// already hold a short array of at least three.
			readHeaderBytes(context, (short[]) object.slots[2]);
			break;
		case 164:
		{
			// Map the format code to a MIME type
			String mimeType;
			// Kind 164 maps a format code to a content type string; codes outside the table, and
			// some inside it, get the text Undefined. The type goes into slot 1 of a new kind-16
			// node whose bytes are then read recursively.
			switch (readInt(context))
			{
			case 0:
				mimeType = "audio/x-wav";
				break;
			case 1:
				mimeType = "audio/midi";
				break;
			case 2:
				mimeType = "Undefined";
				break;
			case 3:
				mimeType = "";
				break;
			case 4:
				mimeType = "audio/aac";
				break;
			case 5:
				mimeType = "audio/x-tone-seq";
				break;
			case 6:
				mimeType = "application/x-smaf";
				break;
			case 7:
				mimeType = "text/x-imelody";
				break;
			case 8:
				mimeType = "audio/mpeg";
				break;
			case 9:
				mimeType = "Undefined";
				break;
			case 10:
				mimeType = "audio/amr";
				break;
			case 11:
				mimeType = "Undefined";
				break;
			case 12:
				mimeType = "Undefined";
				break;
			default:
				mimeType = "Undefined";
				break;
			}
			object.slots[0] = new GameState(16);
			((GameState) object.slots[0]).slots[1] = mimeType;
			readObject(context, (GameState) object.slots[0]);
			break;
		}
		case 165:
		{
			// Kind 165 reads stats[2], a flag into selection and stats[1], then a count and that
			// many tagged values into the vector in slot 0, which is emptied first; mode goes back
			// to 0.
			object.stats[2] = readInt(context);
			object.selection = (short) (readFlag(context) ? 1 : 0);
			object.stats[1] = readInt(context);
			final Vector items = (Vector) object.slots[0];
			final int size = readInt(context);
			items.removeAllElements();
			items.ensureCapacity(size);
			for (int n = 0; n < size; n++)
				items.addElement((GameState) readValue((byte) -1, true, false, context));
			object.mode = 0;
			break;
		}
		case 173:
		{
			// Kind 173 assembles an image file in memory from pieces of the stream and decodes it
			// through loadImageFromBytes. size starts at 33 bytes; header entries add 3 bytes each
			// plus 12 when there is at least one, and extra data adds its length plus 12. Example:
			// headerCount 2 gives headerBytes 18 and size 51.
			final int total = readInt(context);
			int bodyLength = total;
			final short headerCount = readShort(context);
			final short extraLength = readShort(context);
			final boolean keep = readFlag(context);
			int size = 33;
			int headerBytes = headerCount * 3;
			if (headerCount > 0)
			{
				headerBytes += 12;
				size = 33 + headerBytes;
			}
			if (extraLength > 0)
			{
				size += extraLength + 12;
				// The extra data is taken out of the body length together with 4 more bytes.
				// Example: total 500 and extraLength 20 leave bodyLength 476.
				bodyLength = total - (extraLength + 4);
			}

			// Assemble the buffer from the stream
			byte[] bytes = new byte[size + (4 + bodyLength - 21 + 10 + 4)];
			// writeUtf16 writes the fixed leading units as 16 bytes at offset 0, the 17 bytes
			// copied after them end at offset 33, and pos then skips headerBytes, the gap
			// loadImageFromBytes fills from offset 33.
			int pos = writeChunk(context, 17, bytes, writeUtf16("\u8950\u4e47\u0d0a\u1a0a\0\r\u4948\u4452", bytes, 0)) + headerBytes;
			if (extraLength > 0)
			{
				// The extra chunk gets a four-byte big-endian length whose top two bytes are 0,
				// then a four-byte tag, then extraLength + 4 bytes straight from the stream.
				bytes[pos++] = 0;
				bytes[pos++] = 0;
				bytes[pos++] = (byte) (extraLength >>> 8);
				bytes[pos++] = (byte) (extraLength & 0xff);
				pos = writeChunk(context, extraLength + 4, bytes, writeUtf16("\u7452\u4e53", bytes, pos));
			}
			// Read from the inside out: 4 stream bytes, a tag, bodyLength - 21 stream bytes, and
			// then a fixed closing sequence.
			writeUtf16("\0\0\u4945\u4e44\uae42", bytes, writeChunk(context, bodyLength - 21, bytes, writeUtf16("\u4944\u4154", bytes, writeChunk(context, 4, bytes, pos))));
			// The type-33 value read here is 3 bytes per entry plus 4, which loadImageFromBytes
			// turns into the length, tag and data for the gap left at offset 33.
			loadImageFromBytes(bytes, (byte[]) readValue((byte) 33, false, false, context), object);
			// Unless keep is set, the assembled bytes are not kept in slot 0 after decoding, while
			// the Image stays in slot 1.
			if (!keep)
				bytes = null;
			object.slots[0] = bytes;
			break;
		}
		case 181:
			object.slots[1] = (short[]) readValue((byte) 52, false, false, context);
			object.slots[0] = (GameState) readValue((byte) -20, true, false, context);
			break;
		case 192:
			ClueRules.loadStyle(context, object);
			break;
		case 196:
		{
			copyHeader(context, object);
			object.slots[6] = null;
			// Kind 196 reads a header, its text into slot 6 with the length in stats[0], a first
			// style into slot 3 and a byte into flags[0]. With more than one style they are
			// gathered into slot 4 and the tags in the text are parsed.
			object.slots[6] = (Block) readValue((byte) 35, false, false, context);
			object.stats[0] = ActionRules.stringLength(((Block) object.slots[6]).chars);
			object.slots[3] = (GameState) readValue((byte) 36, false, false, context);
			object.flags[0] = ClueRules.readByte(context);
			final short count = readShort(context);
			if (count > 1)
			{
				object.slots[4] = new GameState[count];
				((GameState[]) object.slots[4])[0] = (GameState) object.slots[3];
				for (int n = 1; n < count; n++)
					((GameState[]) object.slots[4])[n] = (GameState) readValue((byte) 36, false, false, context);
				parseTagStack(object);
			}
			object.timer = (short) (readFlag(context) ? 1 : 0);
			if (object.timer != 0)
				LineLayout.breakLines(object);
			// One short is read and thrown away so the stream stays in step with its layout.
			readShort(context);
			object.rank = (short) (readFlag(context) ? 1 : 0);
			// Lines are broken again once rank is known, so a node whose timer is set has its
			// lines broken twice.
			LineLayout.breakLines(object);
			break;
		}
		case 230:
			object.slots[2] = null;
			ClueRules.loadStyle(context, object);
			object.slots[3] = (GameState) readValue((byte) 37, true, false, context);
			object.stats[0] = readInt(context);
			ActionRules.updateFrame(object.stats[0], object);
			break;
		case 233:
		{
			final GameState source = (GameState) readValue((byte) -20, true, false, context);
			// The size fields, selection and mode, are copied from the source node, which is also
			// kept in slot 2.
			object.selection = source.selection;
			object.mode = source.mode;
			ActionRules.assignBytes(source, (byte[]) readValue((byte) 33, false, false, context), object);
			object.slots[2] = source;
			break;
		}
		default:
			// Every kind not listed is filled by ActionRules.copyState alone.
			ActionRules.copyState(context, object);
			break;
		}
	}


	/**
	 * Removes the first occurrence of component among the four entries of the parent's slot-0
	 * array while holding the thread lock; when the component is absent the array is left
	 * unchanged. The lock is released on the only exit path.
	 */
	public static void detachChild(final GameState component, final GameState parent)
	{
		ActionRules.lockThread();
		for (int i = 0; i < 4; i++)
		{
			if (((GameState[])parent.slots[0]) [i] == component)
			{
				((GameState[])parent.slots[0]) [i] = null;
				break;
			}
		}
		ClueRules.releaseLock();
	}

    public static boolean handleKey(GameState source, int key, int action, GameState parent) {
        boolean handled = false;
        // Codes -127, -126, -128, -125 and -122 are first reported to ActionRules.onEvent, except
        // -122 with action 0.
        if ((key == -127 || key == -126 || key == -128 || key == -125 || key == -122) && (key != -122 || action != 0)) {
            ActionRules.onEvent(source, key, action, parent);
        }
        switch (key) {
            // Code -125 with action 0 sends the source's base flag to the parent as a state event.
            case -125:
                handled = false;
                if (action == 0) {
                    handled = handleStateEvent(ActionRules.getBaseFlag(source), parent);
                }
                break;
            case -121:
            case -120:
            // Codes -121, -120 and -119 are key movements; -121 counts as shift, and -119 skips
            // the key-sequence logic entirely.
            case -119: {
                boolean shift = key == -121;
                boolean used = false;
                if (key != -119) {
                    // seqState, at root slot 10, slot 3, keeps the typed keys in slot 2 with their
                    // count in stats[1].
                    GameState seqState = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[3];
                    if (!shift) {
                        // With mode set, digits 7 to 16 are added and matched against the up to 19
                        // patterns in root slot 10, slot 4; any other action clears the sequence,
                        // because noMatch stays true.
                        if (seqState.mode != 0) {
                            seqState.stats[0] = 0;
                            boolean noMatch = true;
                            // keys must hold the longest code plus its digits, since the count is
                            // reset only on a full match or a mismatch.
                            if (action >= 7 && action <= 16) {
                                int[] keys = (int[]) seqState.slots[2];
                                int keyCount = seqState.stats[1];
                                seqState.stats[1] = keyCount + 1;
                                keys[keyCount] = action;
                                GameState[] patterns = (GameState[]) ((GameState) ActionRules.getRoot().slots[10]).slots[4];
                                for (int p = 0; p < 19; ++p) {
                                    GameState pattern = patterns[p];
                                    if (pattern != null) {
                                        int[] typed = (int[]) seqState.slots[2];
                                        int typedLength = seqState.stats[1];
                                        int[] code = (int[]) pattern.slots[0];
                                        int codeLength = pattern.stats[0];
                                        int digitCount = pattern.stats[2];
                                        int compareLength = codeLength;
                                        if (typedLength < codeLength) {
                                            compareLength = typedLength;
                                        }
                                        // 0: mismatch, 1: typed keys are a prefix, 2: code and all
                                        // its digits typed
                                        int result;
                                        int idx = 0;
                                        for (;;) {
                                            if (idx >= compareLength) {
                                                // A full match needs the typed length to equal the
                                                // code length plus the digits it expects. Example:
                                                // code length 3 with 2 digits needs 5 typed keys,
                                                // while 4 typed keys that match the code give the
                                                // prefix result 1.
                                                if (typedLength == codeLength + digitCount) {
                                                    result = 2;
                                                } else {
                                                    result = 1;
                                                }
                                                break;
                                            }
                                            if (typed[idx] != code[idx]) {
                                                result = 0;
                                                break;
                                            }
                                            idx = idx + 1;
                                        }
                                        if (result == 2) {
                                            noMatch = false;
                                            // A pattern whose mode is already set is switched off,
                                            // except kinds 7 and 210, instead of being applied.
                                            if (pattern.mode != 0) {
                                                short kind = pattern.kind;
                                                if (kind != 7 && kind != 210) {
                                                    pattern.mode = 0;
                                                }
                                            } else {
                                                int[] entered = (int[]) seqState.slots[2];
                                                int end = seqState.stats[1];
                                                int count = pattern.stats[2];
                                                // the digits typed after the code, read as a
                                                // decimal number
                                                int value = 0;
                                                // The last count typed keys are read as a decimal
                                                // number, oldest first. Example: keys 8 then 10
                                                // after the code give digits 1 and 3, so value 13; a
                                                // key outside 7 to 16 adds -1 as a digit.
                                                for (int k = count - 1; k >= 0; --k) {
                                                    int digitKey = entered[end - 1 - k];
                                                    int digit;
                                                    if (digitKey >= 7 && digitKey <= 16) {
                                                        digit = digitKey - 7;
                                                    } else {
                                                        digit = -1;
                                                    }
                                                    value = value * 10 + digit;
                                                }
                                                switch (pattern.kind) {
                                                    case 7: {
                                                        // Kind 7 uses the pattern's type to choose a
                                                        // setting: 9 loads products for values 0 to 3 when
                                                        // the value changes, 10 and 11 take 0 to 2, 12
                                                        // clamps to 0 through stats[5] and lays out again,
                                                        // and 13 rotates entries of slot 2.
                                                        int slot = ClueRules.getType(pattern);
                                                        GameState game = ActionRules.getRoot();
                                                        GameState settings = (GameState) ((GameState) game.slots[10]).slots[12];
                                                        if (slot == 9) {
                                                            if ((value == 0 || value == 1 || value == 2 || value == 3) && settings.stats[4] != value) {
                                                                loadProducts(value, settings);
                                                            }
                                                        } else if (slot == 10) {
                                                            if (value == 0 || value == 1 || value == 2) {
                                                                settings.stats[0] = value;
                                                            }
                                                        } else if (slot == 11) {
                                                            if (value == 0 || value == 1 || value == 2) {
                                                                settings.stats[1] = value;
                                                            }
                                                        } else if (slot == 12) {
                                                            if (value < 0) {
                                                                settings.stats[2] = 0;
                                                            } else if (value > settings.stats[5]) {
                                                                settings.stats[2] = settings.stats[5];
                                                            } else {
                                                                settings.stats[2] = value;
                                                            }
                                                            LineLayout.layout(settings);
                                                        } else if (slot == 13) {
                                                            // Swapping each entry with the next one moves the
                                                            // first entry to position stats[2] - 1 and shifts
                                                            // the others up one. Example: A, B, C, D with
                                                            // stats[2] 4 become B, C, D, A.
                                                            int last = settings.stats[2] - 1;
                                                            for (int i = 0; i < last; ++i) {
                                                                Block block = ((Block[]) settings.slots[2])[i];
                                                                ((Block[]) settings.slots[2])[i] = ((Block[]) settings.slots[2])[i + 1];
                                                                ((Block[]) settings.slots[2])[i + 1] = block;
                                                            }
                                                        }
                                                        // Every kind-7 match ends by dispatching action -73
                                                        // to root slot 10, slot 7.
                                                        ClueRules.dispatchAction(-73, (GameState) ((GameState) game.slots[10]).slots[7]);
                                                        break;
                                                    }
                                                    case 42:
                                                        // Kind 42 just sets the pattern's mode, so its next
                                                        // full match clears the mode again instead of
                                                        // applying.
                                                        pattern.mode = 1;
                                                        break;
                                                    case 76:
                                                        // Kind 76 with value 1 to 11 raises progress entries
                                                        // 0 to value - 1 to at least 4, then fills the
                                                        // related entries for groups 0 up to
                                                        // ClueRules.groupOf(value).
                                                        if (value > 0 && value < 12) {
                                                            GameState table = (GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]).slots[1];
                                                            for (int i = 0; i < value; ++i) {
                                                                raiseMax(i, 4, (int[]) table.slots[2]);
                                                            }
                                                            int step = 0;
                                                            int lastStep = ClueRules.groupOf(value);
                                                            // step goes 0, 1, 2, 3, 4 and then -1, so at most
                                                            // five groups are filled. Example: a last group of 2
                                                            // fills groups 0, 1 and 2.
                                                            while (step <= lastStep && step != -1) {
                                                                LineLayout.fillRelated(step, 0, (int[]) table.slots[1]);
                                                                switch (step) {
                                                                    case 0:
                                                                        step = 1;
                                                                        break;
                                                                    case 1:
                                                                        step = 2;
                                                                        break;
                                                                    case 2:
                                                                        step = 3;
                                                                        break;
                                                                    case 3:
                                                                        step = 4;
                                                                        break;
                                                                    default:
                                                                        step = -1;
                                                                }
                                                            }
                                                        }
                                                        break;
                                                    case 210: {
                                                        GameState game = ActionRules.getRoot();
                                                        // value is never negative, so this keeps
                                                        // the index within the first four language
                                                        // codes.
                                                        if (value < 4) {
                                                            ClueRules.setLanguage(((short[]) ((GameState) ((GameState) game.slots[10]).slots[10]).slots[0])[value]);
                                                            ClueRules.dispatchAction(-72, (GameState) ((GameState) game.slots[10]).slots[7]);
                                                        }
                                                        break;
                                                    }
                                                    // Every other kind forwards the pattern's type.
                                                    // If the target is of kind 6 it goes to the
                                                    // event handler, otherwise it changes slot
                                                    // state.
                                                    default: {
                                                        GameState target = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
                                                        int slot = ClueRules.getType(pattern);
                                                        if (target.kind != 6) {
                                                            LineLayout.setSlotState(slot, target);
                                                        } else {
                                                            ActionRules.handleEvent(slot, target);
                                                        }
                                                    }
                                                }
                                            }
                                            // After a full match the sequence is cleared, its
                                            // slot-0 node unregistered and the pattern loop
                                            // stopped.
                                            if (seqState.mode != 0) {
                                                seqState.mode = 0;
                                            }
                                            seqState.stats[1] = 0;
                                            unregister((GameState) seqState.slots[0]);
                                            break;
                                        }
                                        if (result == 1) {
                                            noMatch = false;
                                        }
                                    }
                                }
                            }
                            if (noMatch) {
                                if (seqState.mode != 0) {
                                    seqState.mode = 0;
                                }
                                seqState.stats[1] = 0;
                                unregister((GameState) seqState.slots[0]);
                            }
                            used = true;
                        } else if ((int[]) seqState.slots[1] != null) {
                            // Without mode, slot 1 may hold an expected sequence: each action must
                            // equal its next entry, and stats[2] correct keys in a row set mode,
                            // which turns on pattern matching for the keys after.
                            int[] expected = (int[]) seqState.slots[1];
                            int position = seqState.stats[1];
                            seqState.stats[1] = position + 1;
                            if (action == expected[position]) {
                                seqState.stats[0] = 0;
                                ActionRules.addUnique((GameState) seqState.slots[0]);
                                if (seqState.stats[1] == seqState.stats[2]) {
                                    seqState.mode = 1;
                                    seqState.stats[1] = 0;
                                    seqState.stats[0] = 0;
                                    seqState.stats[1] = 0;
                                }
                            } else {
                                // A wrong key starts the expected sequence again from its
                                // beginning.
                                seqState.stats[1] = 0;
                                unregister((GameState) seqState.slots[0]);
                            }
                        } else {
                            seqState.stats[1] = 0;
                            unregister((GameState) seqState.slots[0]);
                        }
                    }
                }
                // When the sequence logic did not use the key, a shift asks isActionAvailable,
                // -119 asks isApplicable and -120 asks ActionRules.handleKey.
                if (!used) {
                    if (shift) {
                        used = LineLayout.isActionAvailable(action, parent);
                    } else if (key == -119) {
                        used = ActionRules.isApplicable(action, parent);
                    } else {
                        used = ActionRules.handleKey(action, parent);
                    }
                }
                if (!used) {
                    // Actions 6 and 5 that are still unused set the flag of slot 7 or slot 8, true
                    // unless shifted.
                    if (action == 6) {
                        LineLayout.setFlag(!shift, (GameState) parent.slots[7]);
                        handled = true;
                        break;
                    }
                    if (action == 5) {
                        LineLayout.setFlag(!shift, (GameState) parent.slots[8]);
                        handled = true;
                        break;
                    }
                }
                // handled reports whether any step above used the key.
                handled = used;
                break;
            }
            default:
                break;
        }
        return handled;
    }

    /**
     * Kind 6 nodes are followed through slot 10 until another kind, whose slot 0 is returned;
     * resolveNode follows the same slot-10 chain.
     */
    public static GameState resolveTarget(GameState parent) {
        if (parent.kind == 6) {
            return resolveTarget((GameState) parent.slots[10]);
        } else {
            return (GameState) parent.slots[0];
        }
    }

    /**
     * Writes into buf the codes that collapseTree visits after the given code and returns how many
     * were written; collapseTree feeds each of them back to itself, so the lists form a graph
     * walked depth first. category only matters for code 5505192, and buf must hold 14 entries for
     * code 2326599.
     */
    public static int fillSequence(int mode, int[] buf, short category, GameState parent) {
        int n = 0;
        switch (mode) {
            // Many cases share bodies, and a list often names codes that have cases of their own,
            // so the walk can reach the same code more than once.
            case -2141454236:
                buf[n++] = -2136735575;
                buf[n++] = -2136604502;
                break;
            case -2141323162:
                buf[n++] = -2136735575;
                buf[n++] = -2136473429;
                break;
            case -2141192088:
            case -2141061014:
            case -2140929940:
                buf[n++] = -2136735575;
                buf[n++] = -2136342356;
                break;
            case -2140798866:
            case -2140667792:
            case -2140536718:
                buf[n++] = -2136735575;
                buf[n++] = -2136211283;
                break;
            case -2140405644:
            case -2140274570:
            case -2140143496:
                buf[n++] = -2136735575;
                buf[n++] = -2136080210;
                break;
            case -2140012422:
            case -2139881348:
            case -2139750274:
                buf[n++] = -2136735575;
                buf[n++] = -2135949137;
                break;
            case -2139619200:
            case -2139488126:
            case -2139357052:
                buf[n++] = -2136735575;
                buf[n++] = -2135818064;
                break;
            case -2139225978:
            case -2139094904:
            case -2138963830:
                buf[n++] = -2136735575;
                buf[n++] = -2135686991;
                break;
            case -2138832756:
            case -2138701682:
            case -2138570608:
                buf[n++] = -2136735575;
                buf[n++] = -2135555918;
                break;
            case -2138439534:
            case -2138308460:
            case -2138177386:
                buf[n++] = -2136735575;
                buf[n++] = -2135424845;
                break;
            case -2138046312:
            case -2137915238:
            case -2137784164:
                buf[n++] = -2136735575;
                buf[n++] = -2135293772;
                break;
            case -2137653090:
            case -2137522016:
            case -2137390942:
                buf[n++] = -2136735575;
                buf[n++] = -2135162699;
                break;
            case -2137259868:
                buf[n++] = -2136866649;
                break;
            case -2137128795:
            case -2136997722:
                buf[n++] = -2137259868;
                break;
            case 65538:
            case 425997:
                buf[n++] = -2137259868;
                buf[n++] = 5505192;
                buf[n++] = 557073;
                buf[n++] = 458766;
                break;
            case 163845:
                buf[n++] = 5505192;
                buf[n++] = -2136997722;
                buf[n++] = 524304;
                break;
            case 196614:
                buf[n++] = 5505192;
                break;
            case 229383:
                buf[n++] = 5505192;
                buf[n++] = -2136997722;
                break;
            case 294921:
                buf[n++] = 131076;
                buf[n++] = 5505192;
                buf[n++] = 393228;
                buf[n++] = -2136997722;
                buf[n++] = 65538;
                break;
            case 327690:
                buf[n++] = 294921;
                break;
            case 360459:
                buf[n++] = 5505192;
                buf[n++] = -2136997722;
                break;
            case 491535:
                buf[n++] = -2137259868;
                buf[n++] = 5505192;
                break;
            case 786456:
                buf[n++] = 819225;
                buf[n++] = 851994;
                buf[n++] = 884763;
                buf[n++] = 917532;
                buf[n++] = 950301;
                buf[n++] = 983070;
                break;
            case 819225:
            case 851994:
            case 884763:
            case 917532:
            case 950301:
            case 983070:
                buf[n++] = 131076;
                break;
            case 1081377:
                buf[n++] = 131076;
                buf[n++] = 1114146;
                buf[n++] = 2064447;
                break;
            case 1146915:
                buf[n++] = 131076;
                buf[n++] = 1179684;
                buf[n++] = 2097216;
                break;
            case 1212453:
                buf[n++] = 131076;
                buf[n++] = 1245222;
                buf[n++] = 2129985;
                break;
            case 1277991:
                buf[n++] = 131076;
                buf[n++] = 1310760;
                buf[n++] = 2162754;
                break;
            case 1343529:
                buf[n++] = 131076;
                buf[n++] = 1376298;
                buf[n++] = 2195523;
                break;
            case 1409067:
                buf[n++] = 131076;
                buf[n++] = 1441836;
                buf[n++] = 2228292;
                break;
            case 1474605:
                buf[n++] = 131076;
                buf[n++] = 1507374;
                buf[n++] = 2261061;
                break;
            case 1540143:
                buf[n++] = 131076;
                buf[n++] = 1572912;
                buf[n++] = 2293830;
                break;
            case 1605681:
                buf[n++] = 524304;
                buf[n++] = 393228;
                break;
            case 1638450:
                buf[n++] = 1671219;
                buf[n++] = 1703988;
                buf[n++] = 1736757;
                buf[n++] = 1769526;
                buf[n++] = 1802295;
                buf[n++] = 1835064;
                buf[n++] = 1867833;
                buf[n++] = 1900602;
                buf[n++] = 1933371;
                break;
            case 2326599:
                buf[n++] = 557073;
                buf[n++] = 5505192;
                buf[n++] = -2137259868;
                buf[n++] = -2137128795;
                buf[n++] = 65538;
                buf[n++] = 2883672;
                buf[n++] = 458766;
                // The last seven entries depend on the game state at call time: three mapped
                // categories and three resource ids from root slot 10, slot 17, and one colour
                // value.
                buf[n++] = LineLayout.mapCategoryCode(((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[3])[0]);
                buf[n++] = LineLayout.mapCategoryCode(((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[3])[1]);
                buf[n++] = LineLayout.mapCategoryCode(((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[3])[2]);
                buf[n++] = getResourceId(((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[2])[0], 0);
                buf[n++] = getResourceId(((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[2])[1], 0);
                buf[n++] = getResourceId(((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[2])[2], 0);
                buf[n++] = LineLayout.colorValue(((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).stats[1]);
                break;
            case 5341347:
                buf[n++] = 524304;
                // falls through
            case 2359368:
            case 2392137:
            case 2424906:
            case 2457675:
            case 2490444:
            case 2523213:
            case 2555982:
            case 2588751:
            case 2621520:
            case 2654289:
            case 2687058:
            case 2719827:
            case 2752596:
            case 2785365:
            case 2818134:
            case 2850903:
            case 2916441:
                buf[n++] = 557073;
                buf[n++] = 5505192;
                buf[n++] = -2137259868;
                buf[n++] = -2137128795;
                buf[n++] = 65538;
                buf[n++] = 2883672;
                buf[n++] = 458766;
                break;
            case 2883672:
                buf[n++] = 5505192;
                buf[n++] = -2136866649;
                break;
            case 2949210:
                buf[n++] = 557073;
                // falls through
            case 3014748:
            case 3047517:
            case 3080286:
            case 3113055:
            case 3145824:
                buf[n++] = 5505192;
                buf[n++] = -2137259868;
                buf[n++] = -2136997722;
                buf[n++] = 2883672;
                break;
            case 2981979:
                buf[n++] = 131076;
                buf[n++] = 5505192;
                buf[n++] = -2137259868;
                buf[n++] = -2136997722;
                buf[n++] = 2883672;
                buf[n++] = 557073;
                buf[n++] = 524304;
                buf[n++] = 65538;
                break;
            case 3178593:
                buf[n++] = 557073;
                buf[n++] = 5505192;
                buf[n++] = -2137259868;
                buf[n++] = -2136997722;
                buf[n++] = 2883672;
                buf[n++] = 458766;
                buf[n++] = 65538;
                break;
            case 3211362:
                buf[n++] = 5505192;
                buf[n++] = -2137259868;
                buf[n++] = -2136997722;
                buf[n++] = 2883672;
                buf[n++] = -2135031626;
                buf[n++] = 2031678;
                // The last three entries depend on the node in slot 8 of the board.
                buf[n++] = getResourceId(getCounter((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[8]), 1);
                buf[n++] = LineLayout.mapCategoryCode(ActionRules.getPrimaryCount((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[8]));
                buf[n++] = LineLayout.colorValue(ActionRules.getSecondaryCount((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[8]));
                break;
            case 3244131:
                buf[n++] = -2141454236;
                break;
            case 3309669:
                buf[n++] = -2141323162;
                break;
            case 3375207:
                buf[n++] = -2141192088;
                break;
            case 3440745:
                buf[n++] = -2141061014;
                break;
            case 3506283:
                buf[n++] = -2140929940;
                break;
            case 3571821:
                buf[n++] = -2140798866;
                break;
            case 3637359:
                buf[n++] = -2140667792;
                break;
            case 3702897:
                buf[n++] = -2140536718;
                break;
            case 3768435:
                buf[n++] = -2140405644;
                break;
            case 3833973:
                buf[n++] = -2140274570;
                break;
            case 3899511:
                buf[n++] = -2140143496;
                break;
            case 3965049:
                buf[n++] = -2140012422;
                break;
            case 4030587:
                buf[n++] = -2139881348;
                break;
            case 4096125:
                buf[n++] = -2139750274;
                break;
            case 4161663:
                buf[n++] = -2139619200;
                break;
            case 4227201:
                buf[n++] = -2139488126;
                break;
            case 4292739:
                buf[n++] = -2139357052;
                break;
            case 4358277:
                buf[n++] = -2139225978;
                break;
            case 4423815:
                buf[n++] = -2139094904;
                break;
            case 4489353:
                buf[n++] = -2138963830;
                break;
            case 4554891:
                buf[n++] = -2138832756;
                break;
            case 4620429:
                buf[n++] = -2138701682;
                break;
            case 4685967:
                buf[n++] = -2138570608;
                break;
            case 4751505:
                buf[n++] = -2138439534;
                break;
            case 4817043:
                buf[n++] = -2138308460;
                break;
            case 4882581:
                buf[n++] = -2138177386;
                break;
            case 4948119:
                buf[n++] = -2138046312;
                break;
            case 5013657:
                buf[n++] = -2137915238;
                break;
            case 5079195:
                buf[n++] = -2137784164;
                break;
            case 5144733:
                buf[n++] = -2137653090;
                break;
            case 5210271:
                buf[n++] = -2137522016;
                break;
            case 5275809:
                buf[n++] = -2137390942;
                break;
            case 5505192: {
                // Code 5505192 yields 1966140, or 1998909 when category is 31.
                int code = 1966140;
                if (category == 31) {
                    code = 1998909;
                }
                buf[n++] = code;
                break;
            }
            default:
                break;
        }
        // Unlisted codes write nothing and return 0, which ends the walk at that code.
        return n;
    }

    /**
     * Reads stats[0] of slot 16 of the parent's slot-10 node.
     */
    public static int getMode(GameState parent) {
        return ((GameState) ((GameState) parent.slots[10]).slots[16]).stats[0];
    }

    // Rebuilds the rows of the table held in slot 18 for the given entry.
    public static void buildTable(int index, GameState state) {
        // The items from the last build are released first.
        ClueRules.releaseItems(state);

        // An entry whose child in slot 19 has a timer low byte of 7 is handled as index 7, which
        // the text choice and matchPrefix treat specially.
        if ((byte) ClueRules.getChild(index, (GameState) state.slots[19]).timer == 7) {
            index = 7;
        }

        // stats[5] is the row count for the entry; it is refreshed only for indexes the board
        // holds or for 7, otherwise the previous value stays.
        if (LineLayout.hasEntry(index, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])
                || index == 7) {
            state.stats[5] = LineLayout.getCount(ClueRules.findById(index,
                    (GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[4]));
        }

        boolean alternate = false;
        short offsetY = 0;

        GameState container = LineLayout.nodeAt(0, (GameState) state.slots[18]);

        GameState template = (GameState) nextItem(5, (GameState) ((GameState) state.slots[5]).slots[0]);

        int childCount;
        // A zero count still builds one row, which shows a placeholder text.
        if (state.stats[5] == 0) {
            childCount = 1;
        } else {
            childCount = state.stats[5];
        }

        GameState table = (GameState) state.slots[18];

        table.stats[0] = childCount;

        GameState[] rows = new GameState[table.stats[0]];

        int kept;
        // The new row array keeps the first min(new, old) existing entries. Example: 5 rows over 3
        // old keep 3 and leave 2 null.
        if (table.stats[0] < table.stats[1]) {
            kept = table.stats[0];
        } else {
            kept = table.stats[1];
        }

        int i = 0;
        while (i < kept) {
            rows[i] = ((GameState[]) table.slots[4])[i];
            i++;
        }

        table.slots[4] = rows;

        ((GameState) state.slots[18]).stats[1] = childCount;

        // Slots 14 and 22 get new arrays, one cell and one frame per row, filled in as the rows
        // are built.
        state.slots[14] = new GameState[childCount];

        int j = 0;
        while (j < ((GameState[]) state.slots[14]).length) {
            ((GameState[]) state.slots[14])[j] = null;
            j++;
        }

        state.slots[22] = new GameState[childCount];

        int k = 0;
        while (k < ((GameState[]) state.slots[22]).length) {
            ((GameState[]) state.slots[22])[k] = null;
            k++;
        }

        int row = 0;
        while (row < childCount) {
            Block block;
            // A placeholder row uses item 36 for index 7 and item 35 otherwise, with every code
            // placeholder set to the index.
            if (state.stats[5] == 0) {
                Block created = new Block((Block) nextItem(index == 7 ? 36 : 35,
                        (GameState) ((GameState) state.slots[5]).slots[0]));

                block = created;
                // The loop has no body; substituteCode is called until it returns false.
                while (LineLayout.substituteCode(created, index)) {
                }
            } else {
                // Rows are filled in reverse: row 0 takes the last id of the entry's slot-0 list,
                // position stats[5] - 1. Example: 3 ids show as rows 0, 1, 2 from positions 2, 1,
                // 0.
                Block created = new Block(ClueRules.loadText(((int[]) ClueRules.findById(index,
                        (GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[4])
                        .slots[0])[state.stats[5] - row - 1]));

                block = created;
                // matchPrefix removes the entry's own label followed by ': ' from the text, and
                // entries other than 7 then get their choices added.
                matchPrefix(created, index);
                if (index != 7) {
                    ActionRules.appendChoices(created, ClueRules.getChild(index,
                            (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]));
                }
            }

            // Each row is a new kind-196 text frame with items 32 and 33 as its two styles, item
            // 32 also being the first style in slot 3.
            GameState frame = new GameState(196);

            GameState[] parts = new GameState[2];
            parts[0] = (GameState) nextItem(32, (GameState) ((GameState) state.slots[5]).slots[0]);
            parts[1] = (GameState) nextItem(33, (GameState) ((GameState) state.slots[5]).slots[0]);

            if (frame.slots[4] != null) {
                frame.slots[4] = null;
            }

            frame.slots[3] = parts[0];

            GameState[] partsCopy = new GameState[2];

            int p = 0;
            while (p < 2) {
                partsCopy[p] = parts[p];
                p++;
            }

            frame.slots[4] = partsCopy;

            LineLayout.breakLines(frame);
            computeBounds(frame);

            // The frame takes the width and depth of the template, item 5, through
            // LineLayout.pair.
            ClueRules.setSize(
                    LineLayout.pair(ClueRules.getWidth(template), LineLayout.getDepth(template))[0],
                    LineLayout.pair(ClueRules.getWidth(template), LineLayout.getDepth(template))[1],
                    frame);

            // A new frame whose timer is not 1 gets it set, its lines broken again and its bounds
            // recomputed.
            if (1 != frame.timer) {
                frame.timer = 1;
                if (frame.timer != 0) {
                    LineLayout.breakLines(frame);
                }
                computeBounds(frame);
            }
            ActionRules.setSourceAndRefresh(block, frame);

            ActionRules.setEntry(row, frame, (GameState) state.slots[18]);

            ((GameState[]) state.slots[22])[row] = frame;

            // The cell is a new node built from the frame's flags[2], the running y and the
            // alternating flag, with 85 as the last argument.
            GameState cell = new GameState(frame.flags[2], offsetY, alternate, 85);

            ((GameState[]) state.slots[14])[row] = cell;

            LineLayout.initFrame(cell);
            LineLayout.layout(cell);
            setPosition((short) 0, offsetY, cell);

            // attachChild is called with container as the child argument, first for the cell and
            // then for the frame, and the frame is placed right of the cell's slot-4 part at the
            // same y.
            attachChild(container, cell);
            attachChild(container, frame);

            setPosition(ClueRules.getWidth((GameState) cell.slots[4]), offsetY, frame);

            // alternate flips each row and offsetY grows by the cell's depth, so rows stack
            // without gaps.
            alternate = !alternate;
            offsetY += LineLayout.getDepth(cell);
            row++;
        }

        GameState finished = (GameState) state.slots[18];
        // Collisions, scroll limits and the scroll of slot 17 are updated once, after all rows
        // exist.
        LineLayout.checkCollisions(finished);
        ClueRules.updateScrollLimits(finished);
        LineLayout.updateScroll((GameState) state.slots[17]);
    }

    /**
     * Reads mode of the last entry in slot 10 whose type is index; an entry of that type must
     * exist.
     */
    public static boolean isActive(int index, GameState state) {
        return findByType(index, (GameState) state.slots[10]).mode != 0;
    }

    /**
     * Runs the refresh step for a screen node according to its kind.
     */
    public static void dispatchOp(GameState gameState) {
        switch (gameState.kind) {
            case 203: {
                // Kind 203 shows slot 6 while its track is updated and the buffer drained, then
                // hides it again.
                LineLayout.setFlagValue(true, (GameState) gameState.slots[6]);
                GameState menu = (GameState) gameState.slots[6];
                ClueRules.updateTrack(ActionRules.getSecondaryCount(getActiveEntity(
                        (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])), menu);
                drainBuffer(gameState);
                LineLayout.setFlagValue(false, (GameState) gameState.slots[6]);
                break;
            }
            case 99:
                break;
            case 175:
                LineLayout.processCommand(gameState);
                break;
            case 0: {
                // Kind 0 fills the name text with the resolved node's counter, writes it to slot 3
                // and lays the screen out.
                Block text = new Block(ClueRules.readName(13, gameState));
                int counter = getCounter(resolveNode(
                        (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]));

                while (LineLayout.substituteCode(text, counter)) {
                }

                writeText(text, (GameState) gameState.slots[3]);
                ClueRules.layoutByType(gameState);

                // Sound 17 is played only when the resolved node's length is exactly 2.
                if (ClueRules.getLength(resolveNode(
                        (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])) == 2) {
                    ActionRules.mapAndSetFrame(17, false,
                            (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
                }
                break;
            }
            // Kind 159 sets six entries of slot 0 to 1 and entry 6 to -1, and stats[0] to 6;
            // stepState for kind 159 lowers the entry at stats[0] and resets stats[0] to 6.
            case 159:
                ((int[]) gameState.slots[0])[0] = 1;
                ((int[]) gameState.slots[0])[1] = 1;
                ((int[]) gameState.slots[0])[2] = 1;
                ((int[]) gameState.slots[0])[3] = 1;
                ((int[]) gameState.slots[0])[4] = 1;
                ((int[]) gameState.slots[0])[5] = 1;
                ((int[]) gameState.slots[0])[6] = -1;
                gameState.stats[0] = 6;
                break;
            case 10:
                // Kind 10 clears mode and its selection and sets stats[1] to 3 before dispatching
                // the opcode, as restartMedia does.
                gameState.mode = 0;
                ActionRules.resetSelection(gameState);
                gameState.stats[1] = 3;
                LineLayout.dispatchOpcode(gameState);
                break;
            case 111: {
                // Kind 111 wraps its slot-0 node in a kind-131 reader, which readInt passes on to
                // the wrapped stream. A leading int is skipped, then stats[0], a count and count
                // ints are read; the array has room for count + 1, and the last entry stays 0.
                GameState reader = new GameState(131);
                reader.slots[1] = (GameState) gameState.slots[0];
                readInt(reader);
                gameState.stats[0] = 0;
                gameState.stats[0] = readInt(reader);
                short count = readShort(reader);
                gameState.slots[2] = new int[count + 1];

                int j = 0;
                while (j < count) {
                    int value = readInt(reader);
                    ((int[]) gameState.slots[2])[j] = value;
                    j++;
                }
                break;
            }
            case 91: {
                GameState menu = (GameState) gameState.slots[6];
                // Kind 91 shows children 1 to 6 of the menu's slot 2 in pairs, clears its position
                // fields and enables three entries with values 2, 91 and 92.
                for (int j = 0; j < 3; j++) {
                    LineLayout.setFlagValue(true, LineLayout.nodeAt(2 * j + 2, (GameState) menu.slots[2]));
                    LineLayout.setFlagValue(true, LineLayout.nodeAt(2 * j + 1, (GameState) menu.slots[2]));
                }
                GameState options = (GameState) gameState.slots[6];
                options.selection = 0;
                options.limit = 0;
                ((int[]) ((GameState) gameState.slots[6]).slots[7])[0] = 1;
                setIntAt(0, 2, (GameState) gameState.slots[6]);
                ((int[]) ((GameState) gameState.slots[6]).slots[7])[1] = 1;
                setIntAt(1, 91, (GameState) gameState.slots[6]);
                ((int[]) ((GameState) gameState.slots[6]).slots[7])[2] = 1;
                setIntAt(2, 92, (GameState) gameState.slots[6]);
                LineLayout.setFlagValue(true, (GameState) gameState.slots[5]);
                GameState label = (GameState) gameState.slots[3];
                writeText(ClueRules.fetchText(101), label);
                break;
            }
            case 137: {
                Block text = new Block(ClueRules.readName(13, gameState));
                int counter = getCounter(getActiveEntity(
                        (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]));

                while (LineLayout.substituteCode(text, counter)) {
                }

                writeText(text, (GameState) gameState.slots[3]);
                break;
            }
            default: {
                // Other kinds fill the name text with the active entity's secondary count, write
                // it and give slot 1 focus.
                Block text = new Block(ClueRules.readName(12, gameState));
                int entryState = ActionRules.getSecondaryCount(getActiveEntity(
                        (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]));

                // The loop has no body; substituteValue is called until it returns false.
                while (ActionRules.substituteValue(text, entryState)) {
                }

                writeText(text, (GameState) gameState.slots[3]);
                ActionRules.setFocusState(true, (GameState) gameState.slots[1]);
                break;
            }
        }
    }

    /**
     * Moves the board's scroll (mode) toward its target (timer) by whole steps and then places the
     * content, marker and page to match.
     */
    public static void advance(int delta, GameState board) {
        // A delta of zero or less still counts as one tick.
        if (delta <= 0) {
            delta = 1;
        }

        // ticks accumulate in stats[9]; every six of them make one step
        board.stats[9] += delta;

        // Example: stats[9] of 4 plus a delta of 9 gives 13, so 2 steps with 1 carried over.
        int steps = board.stats[9] / 6;
        int remainder = board.stats[9] % 6;
        board.stats[9] = remainder;

        // In mode 1 the target itself moves by stats[3] per step and is kept between 0 and
        // ClueRules.widthDelta.
        if (board.stats[4] == 1) {
            board.timer = (short) LineLayout.clamp(board.timer + steps * board.stats[3], 0,
                    ClueRules.widthDelta(board));
        }

        if (board.mode != board.timer) {
            // mode moves toward timer by one per step and is clamped so it never passes it.
            // Example: mode 10, timer 12 and 3 steps give 13, which is cut back to 12.
            short direction = board.timer < board.mode ? (short) -1 : 1;

            board.mode = (short) (board.mode + direction * steps);

            if (((direction > 0) && (board.mode > board.timer))
                    || ((direction < 0) && (board.mode < board.timer)))
                board.mode = board.timer;
        }

        // mode is then kept between 0 and widthDelta whatever the target was.
        board.mode = (short) LineLayout.clamp(board.mode, 0, ClueRules.widthDelta(board));

        GameState content = (GameState) board.slots[11];
        // The content in slot 11 is moved left by mode and keeps its y.
        setPosition((short) -board.mode, ActionRules.getY((GameState) board.slots[11]), content);

        boolean sideMode = (board.stats[4] == 6) || (board.stats[4] == 7);
        LineLayout.setFlagValue(sideMode, (GameState) board.slots[9]);

        if (board.slots[12] != null) {
            if ((board.stats[4] == 1) || (board.stats[4] == 2)) {
                GameState marker = (GameState) board.slots[12];

                int maxLimit = ClueRules.widthDelta(board);

                short x;
                // In modes 1 and 2 the marker's x slides from flags[3] when mode is 0 to selection
                // when mode reaches maxLimit, less mode and half the marker's width; with maxLimit
                // 0 it is the midpoint of the two. Example: selection 20, flags[3] 100, maxLimit
                // 80 and mode 40 give 20 + 80 * 40 / 80 - 40 = 20, less half the width.
                if (maxLimit == 0) {
                    x = (short) ((board.selection + board.flags[3]) / 2 - board.mode
                            - ClueRules.getWidth((GameState) board.slots[12]) / 2);
                } else {
                    x = (short) (board.selection
                            + (board.flags[3] - board.selection) * (maxLimit - board.mode) / maxLimit
                            - board.mode - ClueRules.getWidth((GameState) board.slots[12]) / 2);
                }

                // The marker's bottom lines up with slot 2's: its y is slot 2's depth less the
                // marker's depth.
                setPosition(x, (short) (LineLayout.getDepth((GameState) board.slots[2])
                        - LineLayout.getDepth((GameState) board.slots[12])), marker);

            } else if (board.stats[4] == 6) {
                GameState marker = (GameState) board.slots[12];
                setPosition((short) (ClueRules.widthDelta(board)
                                - ClueRules.getWidth((GameState) board.slots[12])
                                + ActionRules.getHalfMarkerWidth(board)),
                        (short) (LineLayout.getDepth((GameState) board.slots[2])
                                - LineLayout.getDepth((GameState) board.slots[12])), marker);

            } else if (board.stats[4] == 7) {
                GameState marker = (GameState) board.slots[12];
                // Mode 7 places the marker at 240 less widthDelta and half the marker width, where
                // mode 6 builds its x from widthDelta at the other side.
                setPosition((short) (240 - ClueRules.widthDelta(board) - ActionRules.getHalfMarkerWidth(board)),
                        (short) (LineLayout.getDepth((GameState) board.slots[2])
                                - LineLayout.getDepth((GameState) board.slots[12])), marker);
            }

            GameState marker = (GameState) board.slots[12];
            // The marker is shown in modes 1, 2, 6 and 7, and modes 6 and 7 also take colours from
            // item 6.
            boolean visible = (board.stats[4] == 1) || sideMode || (board.stats[4] == 2);

            LineLayout.setFlagValue(visible, marker);

            if (sideMode) {
                ClueRules.setColors((short[]) nextItem(6, (GameState) ((GameState) board.slots[1]).slots[0]),
                        (GameState) board.slots[9]);
            }
        }

        // Modes 9, 5, 4 and 8 reset the indicator.
        if ((board.stats[4] == 9) || (board.stats[4] == 5) || (board.stats[4] == 4)
                || (board.stats[4] == 8))
            ActionRules.resetIndicator(board);

        // Once mode equals timer, finishPage stores the scroll of slot 0's board in that page.
        // Modes 5 and 8 then show and free slot 2 of slot 4, while other modes process slot 4's
        // children.
        if (isFinished(board)) {
            finishPage(board);

            if ((board.stats[4] != 5) && (board.stats[4] != 8)) {
                LineLayout.processChildren((GameState) board.slots[4]);
            } else {
                GameState page = (GameState) board.slots[4];
                LineLayout.setFlagValue(true, (GameState) page.slots[2]);
                LineLayout.freeTree((GameState) page.slots[2]);
            }
        }

        computeBounds((GameState) board.slots[2]);
    }

    /**
     * Follows the same slot-1 chain as markIndex and returns stats[6] of the first kind-27 node.
     */
    public static int getMarkedIndex(GameState node) {
        return node.kind != 27 ? getMarkedIndex((GameState) node.slots[1]) : node.stats[6];
    }

    // A leading 0 means a new value follows and is stored in the table, 1 means null,
    // anything else refers back to a value read earlier.
    public static Object readValue(byte type, boolean readType, boolean flag, GameState stream) {
        // The prefix goes through readShort, which decodes a varint with LineLayout.readVarint.
        short prefix = readShort(stream);
        Object value;

        if (prefix == 0) {
            // With readType set the type byte from the stream replaces the argument; otherwise the
            // caller's type is used.
            if (readType) type = ClueRules.readByte(stream);

            // Each new value claims its slot in the local table before it is decoded, so values
            // nested inside it take later slots.
            int slot = stream.stats[2];
            stream.stats[2] = slot + 1;

            Object[] table = (Object[]) stream.slots[4];

            switch (type) {
                case -4:
                    // Primitive values come back as new Short, Byte, Boolean and Integer objects.
                    value = new Short(readShort(stream));
                    break;
                case -3:
                    value = new Byte(ClueRules.readByte(stream));
                    break;
                case -2:
                    value = new Boolean(readFlag(stream));
                    break;
                case 5:
                    value = new Integer(readInt(stream));
                    break;
                case 20: {
                    short[] values = new short[3];
                    readHeaderBytes(stream, values);
                    value = values;
                    break;
                }
                case 33:
                    // Type 33 reads 3 bytes per counted entry plus 4, so a count of 2 reads 10
                    // bytes.
                    value = ActionRules.readBytes(readShort(stream) * 3 + 4, stream);
                    break;
                case 35: {
                    Block block = new Block();
                    short length = readShort(stream);
                    block.chars = null;
                    block.chars = LineLayout.readShorts(length, stream);
                    value = block;
                    break;
                }
                case 36: {
                    // From here on each tag maps to a node kind that readObject fills; for example
                    // 36 gives kind 17 and 37 gives kind 181.
                    GameState node = new GameState(17);
                    readObject(stream, node);
                    value = node;
                    break;
                }
                case 37: {
                    GameState node = new GameState(181);
                    readObject(stream, node);
                    value = node;
                    break;
                }
                case 43: {
                    GameState node = new GameState(233);
                    readObject(stream, node);
                    value = node;
                    break;
                }
                case 51: {
                    // When byte 0 of the 17 bytes read is above 3, a row count follows and each
                    // row is read as a type -89 value; getChecksum later adds bytes 15 and 16 of
                    // the same array.
                    GameState record = new GameState(112);
                    record.slots[2] = (short[]) readValue((byte) 52, false, false, stream);
                    readInt(stream);
                    record.slots[0] = ActionRules.readBytes(17, stream);
                    if (((byte[]) record.slots[0])[0] > 3) {
                        record.mode = readShort(stream);
                        if (record.mode > 0) record.slots[1] = new int[record.mode][];
                        int i = 0;
                        while (i < record.mode) {
                            ((int[][]) record.slots[1])[i] = (int[]) readValue((byte) -89, false, false, stream);
                            i++;
                        }
                    }
                    value = record;
                    break;
                }
                case -89: {
                    // A kerning row: the int array of a kind-107 payload.
                    GameState row = new GameState(107);
                    readObject(stream, row);
                    value = row.slots[0];
                    break;
                }
                case 52:
                    // Type 52 reads eight shorts per counted entry, so a count of 2 reads 16.
                    value = LineLayout.readShorts(readShort(stream) << 3, stream);
                    break;
                case 53: {
                    GameState node = new GameState(192);
                    readObject(stream, node);
                    value = node;
                    break;
                }
                case 68: {
                    GameState node = new GameState(29);
                    readObject(stream, node);
                    value = node;
                    break;
                }
                case 71: {
                    GameState node = new GameState(196);
                    readObject(stream, node);
                    value = node;
                    break;
                }
                case 76: {
                    GameState node = new GameState(163);
                    readObject(stream, node);
                    value = node;
                    break;
                }
                case 83: {
                    GameState node = new GameState(164);
                    readObject(stream, node);
                    value = node;
                    break;
                }
                case 85: {
                    GameState node = new GameState(165);
                    readObject(stream, node);
                    value = node;
                    break;
                }
                case 88: {
                    GameState node = new GameState(21);
                    readObject(stream, node);
                    value = node;
                    break;
                }
                case 89:
                    // Type 89 reads a count and then that many shorts.
                    value = LineLayout.readShorts(readShort(stream), stream);
                    break;
                case 90: {
                    GameState node = new GameState(230);
                    readObject(stream, node);
                    value = node;
                    break;
                }
                case 91: {
                    GameState node = new GameState(173);
                    readObject(stream, node);
                    value = node;
                    break;
                }
                case 93: {
                    GameState node = new GameState(107);
                    readObject(stream, node);
                    value = node;
                    break;
                }
                case 96: {
                    GameState node = new GameState(9);
                    readObject(stream, node);
                    value = node;
                    break;
                }
                case 97: {
                    GameState node = new GameState(148);
                    readObject(stream, node);
                    value = node;
                    break;
                }
                case 98: {
                    GameState node = new GameState(140);
                    readObject(stream, node);
                    value = node;
                    break;
                }
                default:
                    // An unknown type stores null in the slot it claimed.
                    value = null;
                    break;
            }

            // The value is stored at the claimed slot, so later back-references can reach it.
            table[slot] = value;
        } else if (prefix == 1) {
            value = null;
        } else {
            // Back-references start at 2 because 0 and 1 are reserved, so prefix = 5 is offset 3:
            // shared tables are searched first, each consuming stats[3] offsets, then the local
            // table in slots[4].
            short offset = (short) (prefix - 2);

            // Each shared table takes stats[3] offsets; the offset is lowered by that amount as
            // each table is passed.
            int tableCount = stream.stats[5];
            for (int j = 0; j < tableCount; j++) {
                GameState shared = ((GameState[]) stream.slots[2])[j];

                if (shared != null) {
                    if (offset < shared.stats[3]) {
                        // A hit in a shared table returns at once and is not copied into the local
                        // table.
                        return ((Object[]) shared.slots[3])[offset];
                    }
                    offset = (short) (offset - shared.stats[3]);
                }
            }
            // Past the shared tables, the offset is checked against stats[4], the size of the
            // local table; anything beyond it gives null.
            value = offset < stream.stats[4] ? ((Object[]) stream.slots[4])[offset] : null;
        }

        return value;
    }

    /**
     * Gives 22 for kind 146 and 0 for every other kind.
     */
    public static short getKind(GameState gameState) {
        return gameState.kind != 146 ? (short) 0 : (short) 22;
    }

    /**
     * Builds the screen node for a navigation code; unlisted codes, and listed ones that end with
     * null, are handed to ActionRules.createAction.
     */
    static public GameState createObject(int code, GameState context) {
        GameState result = null;
        // phase is root slot 10, slot 14, read up front for code -12.
        GameState phase = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14];
        switch (code) {
        case -43:
            result = new GameState(28, 2818134, -66, -60, 10, 46);
            break;
        case -42:
            result = new GameState(24, 2752596, 3, 12, 0, 4, 0, 4, 61);
            break;
        case -32:
            result = new GameState(27, 2818134, -65, -63, 9, 46);
            break;
        case -31:
            result = new GameState(26, 2818134, 6, -60, 8, 46);
            break;
        case -30:
            result = new GameState(25, 2818134, -59, -60, 7, 46);
            break;
        case -29:
            result = new GameState(9, 2424906, 73);
            break;
        case -28:
            result = new GameState(10, 2490444, 115);
            break;
        case -27:
            result = new GameState(11, 2457675, 115);
            break;
        case -26:
            result = new GameState(17, 2654289, 118);
            break;
        case -25:
            result = new GameState(15, 2523213, 172);
            break;
        case -24:
            result = new GameState(16, 2916441, 19);
            break;
        case -23:
            result = new GameState(14, 2555982, 5, 166);
            break;
        case -22:
            result = new GameState(14, 2555982, 4, 166);
            break;
        case -21:
            result = new GameState(14, 2555982, 3, 166);
            break;
        case -20:
            result = new GameState(14, 2555982, 2, 166);
            break;
        case -19:
            result = new GameState(14, 2555982, 1, 166);
            break;
        case -18:
            result = new GameState(14, 2555982, 0, 166);
            break;
        case -17:
            result = new GameState(13, 2588751, 32);
            break;
        case -16:
            result = new GameState(12, 2621520, 38);
            break;
        case -15:
            result = new GameState(18, 2719827, 190);
            break;
        case -14:
            // Codes -14, -13, 2 and 4 dispatch action -47 to context before building.
            ClueRules.dispatchAction(-47, context);
            result = new GameState(20, 2785365, 40);
            break;
        case -13:
            ClueRules.dispatchAction(-47, context);
            result = new GameState(132);
            break;
        case -12:
            // Code -12 adds a new kind-121 node to context's slot-0 list, steps the phase with
            // action 0 and returns a kind-154 node built on the phase's slot 1.
            GameState target = (GameState) context.slots[0];
            addToList(new GameState(8, 2687058, 121), target);
            ClueRules.stepState(0, -1, phase);
            result = new GameState((GameState) phase.slots[1], 154);
            break;
        case -11:
            result = new GameState(8, 2687058, 121);
            break;
        case -10:
            result = new GameState(3, 2326599, 24562, 168);
            break;
        case -9:
            result = new GameState(5, 2752596, -48, 11, -49, 12, 3, 16, 150);
            break;
        case -7:
            result = new GameState(19, 2392137, 62);
            break;
        case -6:
            result = new GameState(6, 2392137, 62);
            break;
        case -4:
            result = new GameState(2, 2359368, 6000, 37);
            break;
        case 1:
            result = new GameState(208);
            break;
        case 2:
            ClueRules.dispatchAction(-47, context);
            result = new GameState(100);
            break;
        case 4:
            ClueRules.dispatchAction(-47, context);
            GameState current = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14];
            // Code 4 chooses by the phase's current value: 2 gives kind 208, 3 gives 117, 4 gives
            // 132 or 100 by isNotReady on the board, 5 gives 171 and 7 gives 103; other values
            // except 1 and 6 give null and fall to createAction.
            if (ActionRules.currentValue(current) != 1 && ActionRules.currentValue(current) != 6) {
                if (ActionRules.currentValue(current) == 2) {
                    result = new GameState(208);
                } else if (ActionRules.currentValue(current) == 3) {
                    result = new GameState(117);
                } else if (ActionRules.currentValue(current) == 4) {
                    if (isNotReady((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])) {
                        result = new GameState(132);
                    } else {
                        result = new GameState(100);
                    }
                } else if (ActionRules.currentValue(current) == 5) {
                    result = new GameState(171);
                } else if (ActionRules.currentValue(current) == 7) {
                    result = new GameState(103);
                } else {
                    result = null;
                }
            } else if (ActionRules.sumValues((int[]) ((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]).slots[1]).slots[2]) > 0) {
                // Values 1 and 6 give a kind-154 node when the progress array sums above 0, else a
                // kind-121 node.
                result = new GameState((GameState) current.slots[1], 154);
            } else {
                result = new GameState(8, 2687058, 121);
            }
            break;
        case 18:
            result = new GameState(18);
            break;
        case 19:
            result = new GameState(31);
            break;
        case 20:
            result = new GameState(69);
            break;
        case 22:
            // Codes 22, 23 and 24 unlink context's slot 0 and then build what codes 18, 19 and 20
            // build.
            ActionRules.unlinkNode((GameState) context.slots[0]);
            result = createObject(18, context);
            break;
        case 23:
            ActionRules.unlinkNode((GameState) context.slots[0]);
            result = createObject(19, context);
            break;
        case 24:
            ActionRules.unlinkNode((GameState) context.slots[0]);
            result = createObject(20, context);
        }

        if (result == null) {
            result = ActionRules.createAction(code, context);
        }

        return result;
    }

    /**
     * Follows slot 5 down to the first kind-4 node and resets the counter of its slot 8.
     */
    private static void activateLeaf(final GameState node) {
        if (node.kind != 4) {
            activateLeaf((GameState) node.slots[5]);
        } else {
            resetCounter((GameState) node.slots[8]);
        }

    }

    /**
     * Styles one of three lanes in slot 2 according to whether it is enabled (its slot-7 entry is
     * 1) and selected (stats[0] equals lane).
     */
    public static void updateLane(final int lane, final GameState state) {
        final int offset = ClueRules.slotOffset(lane);

        final GameState cell = LineLayout.nodeAt(offset, (GameState) state.slots[2]);
        // Style 161 marks the selected enabled lane; every other lane uses 147.
        int style = 147;
        if (state.stats[0] == lane && ((int[]) state.slots[7])[lane] == 1) {
            style = 161;
        }

        // Item pairs are 1 and 5 for the selected enabled lane, 2 and 6 for an enabled lane not
        // selected, and 3 and 5 for a disabled lane, whose cell is also hidden.
        int firstItem = 3;
        int secondItem = 5;
        if (((int[]) state.slots[7])[lane] == 1) {
            if (state.stats[0] == lane) {
                firstItem = 1;
                secondItem = 5;
            } else {
                firstItem = 2;
                secondItem = 6;
            }
        } else {
            LineLayout.setFlagValue(false, cell);
        }

        final GameState icon = (GameState) nextItem(firstItem, (GameState) ((GameState) state.slots[1]).slots[0]);
        final GameState marker = (GameState) nextItem(secondItem, (GameState) ((GameState) state.slots[1]).slots[0]);
        LineLayout.setStyle(marker, LineLayout.nodeAt(6, cell));
        ClueRules.layoutCells(cell, style, 0, icon);

        // The cell before this lane takes the style width unless the selected lane is the one just
        // before it.
        if (lane - 1 != state.stats[0]) {
            GameState previous = LineLayout.nodeAt(offset - 1, (GameState) state.slots[2]);
            ClueRules.setSize((short) style, LineLayout.pair(ClueRules.getWidth(previous), LineLayout.getDepth(previous))[1], previous);
        }

        // The next cell and cell 7 are resized when all lanes are enabled, when one is disabled
        // and this is not lane 2, or when two are disabled and this is lane 0.
        if (countZeroSlots(state) == 0 || countZeroSlots(state) == 1 && lane != 2 || countZeroSlots(state) == 2 && lane == 0) {
            GameState next = LineLayout.nodeAt(offset + 1, (GameState) state.slots[2]);
            ClueRules.setSize((short) style, LineLayout.pair(ClueRules.getWidth(next), LineLayout.getDepth(next))[1], next);
            GameState last = LineLayout.nodeAt(7, (GameState) state.slots[2]);
            // Cell 7 goes back to 147 when one lane is disabled and this is lane 0.
            if (countZeroSlots(state) == 1 && lane == 0) {
                style = 147;
            }

            ClueRules.setSize((short) style, LineLayout.getDepth(last), last);
        }

        // With two lanes disabled, lane 0 also hides cell 5.
        if (countZeroSlots(state) == 2 && lane == 0) {
            LineLayout.setFlagValue(false, LineLayout.nodeAt(5, (GameState) state.slots[2]));
        }

    }

    private static void vibrate(final int duration, final GameState settings) {

        // Vibration happens only when mode is nonzero.
        if (settings.mode != 0) {
            // Display.getDisplay takes the MIDlet, so LineLayout.globals slot 6 must hold the
            // application's clue instance.
            Display.getDisplay((clue) LineLayout.globals.slots[6]).vibrate(duration);
            System.currentTimeMillis();
        }

    }

    /**
     * Searches the grid in slot 5 for the nearest cell that is not owned by stats[2] along the
     * given direction, one line at a time, and moves the track there when apply is set.
     */
    public static boolean tryMoveBest(final int direction, final boolean apply, final GameState state) {
        int step = 1;
        int start = 0;
        int end = 0;
        // bestDistance starts at the scan length, so only a candidate strictly nearer than that
        // can win.
        int bestDistance = ((GameState) state.slots[5]).stats[0];
        // Directions 0 and 2 scan backward from the last index and 1 and 3 forward from 0; 0 and 1
        // run along stats[0] for each of stats[3] lines, and 2 and 3 the other way round.
        switch (direction) {
        case 0:
            step = -1;
            start = ((GameState) state.slots[5]).stats[0] - 1;
            break;
        case 1:
            end = ((GameState) state.slots[5]).stats[0] - 1;
            break;
        case 2:
            step = -1;
            start = ((GameState) state.slots[5]).stats[3] - 1;
            bestDistance = ((GameState) state.slots[5]).stats[3];
            break;
        case 3:
            end = ((GameState) state.slots[5]).stats[3] - 1;
            bestDistance = ((GameState) state.slots[5]).stats[3];
        }

        int bestTarget = -1;
        int lineCount;
        if (direction != 1 && direction != 0) {
            lineCount = ((GameState) state.slots[5]).stats[0];
        } else {
            lineCount = ((GameState) state.slots[5]).stats[3];
        }

        for (int line = 0; line < lineCount; ++line) {
            boolean ownFound = false;
            int ownPos = -1;
            int lineDistance;
            if (direction != 1 && direction != 0) {
                lineDistance = ((GameState) state.slots[5]).stats[3];
            } else {
                lineDistance = ((GameState) state.slots[5]).stats[0];
            }

            int lineTarget = -1;
            int pos = start;
            // The loop always visits start first and stops once pos reaches end, so end itself is
            // not examined.
            do {
                int cell;
                if (direction != 1 && direction != 0) {
                    cell = LineLayout.getCell(pos, line, (GameState) state.slots[5]);
                } else {
                    cell = LineLayout.getCell(line, pos, (GameState) state.slots[5]);
                }

                // Until the first own cell, ownPos follows pos; each later own cell resets the
                // line's distance and candidate, so only cells after the last own cell compete.
                if (!ownFound) {
                    ownFound = cell == state.stats[2];
                    ownPos = pos;
                } else if (cell == state.stats[2]) {
                    ownPos = pos;
                    if (direction != 1 && direction != 0) {
                        lineDistance = ((GameState) state.slots[5]).stats[3];
                    } else {
                        lineDistance = ((GameState) state.slots[5]).stats[0];
                    }

                    lineTarget = -1;
                } else if (cell != state.stats[2] && cell != -1 && cell != 8 && cell != 9 && cell != 10 && cell != 11) {
                    // The distance is measured from the last own cell met in this line.
                    int distance = pos - ownPos;
                    if (distance < 0) {
                        distance = -distance;
                    }

                    if (distance < lineDistance) {
                        lineTarget = cell;
                        lineDistance = distance;
                    }
                }

                pos += step;
            } while (direction != 0 && direction != 2 ? pos < end : pos > end);

            // A line's candidate replaces the best only when it is strictly nearer, so ties keep
            // the earlier line.
            if (lineDistance < bestDistance) {
                bestDistance = lineDistance;
                bestTarget = lineTarget;
            }
        }

        // A line with no candidate keeps lineDistance at the scan length and so never wins; found
        // is false when no line had one.
        boolean found = bestTarget != -1;
        if (found && apply) {
            ClueRules.updateTrack(bestTarget, state);
        }

        return found;
    }

    /**
     * Gives 0 for kind 53 and 142 for every other kind.
     */
    public static short getStatusCode(final GameState state) {
        short code = 142;
        if (state.kind == 53) {
            code = 0;
        }

        return code;
    }

    /**
     * Applies (apply true) or captures (apply false) a property between source and target, by
     * target kind.
     */
    public static void applyEffect(final int property, final boolean apply, final GameState source, final GameState target) {
        switch (target.kind) {
        case 25:
            LineLayout.applyProperty(property, apply, source, target);
            break;
        case 163:
            switch (property) {
            // Property 8 on kind 163 builds a colour triple from entries 0 to 2 of source slot 1,
            // adding entries 4 to 6 when the low byte of the source's mode is set, each wrapped to
            // 0 to 255. Example: 200 + 100 = 300 becomes 44.
            case 8:
                if (apply) {
                    int[] values = (int[]) source.slots[1];
                    short[] color = new short[3];
                    if ((byte) source.mode != 0) {
                        color[0] = (short) ((byte) (values[0] + values[4]) & 0xff);
                        color[1] = (short) ((byte) (values[1] + values[5]) & 0xff);
                        color[2] = (short) ((byte) (values[2] + values[6]) & 0xff);
                    } else {
                        color[0] = (short) ((byte) values[0] & 0xff);
                        color[1] = (short) ((byte) values[1] & 0xff);
                        color[2] = (short) ((byte) values[2] & 0xff);
                    }

                    ClueRules.setColors(color, target);
                } else {
                    // Capturing copies the target's current colour into entries 4 to 6 of the
                    // source.
                    short[] color = (short[]) target.slots[2];
                    int[] values = (int[]) source.slots[1];
                    values[4] = color[0];
                    values[5] = color[1];
                    values[6] = color[2];
                }
                break;
            default:
                LineLayout.applyProperty(property, apply, source, target);
            }
            break;
        case 192:
        case 196:
            LineLayout.applyProperty(property, apply, source, target);
            break;
        case 230:
            // Kind 230 property 7 runs a one-entry loop: entry 0 of source slot 1, plus entry 4
            // when the source's mode is set, becomes the target's frame.
            if (property == 7) {
                int index;
                if (apply) {
                    int[] values = (int[]) target.slots[4];

                    for (index = 0; index < 1; ++index) {
                        values[index] = ((int[]) source.slots[1])[index];
                        if ((byte) source.mode != 0) {
                            values[index] += ((int[]) source.slots[1])[4 + index];
                        }
                    }

                    ActionRules.updateFrame(values[0], target);
                } else {
                    // Capturing stores the target's current frame, stats[0], into entry 4.
                    int[] values = new int[]{target.stats[0]};

                    for (index = 0; index < 1; ++index) {
                        ((int[]) source.slots[1])[4 + index] = values[index];
                    }
                }
            } else {
                LineLayout.applyProperty(property, apply, source, target);
            }
            break;
        // These kinds take no properties at all.
        case 0:
        case 1:
        case 4:
        case 10:
        case 21:
        case 33:
        case 47:
        case 52:
        case 53:
        case 63:
        case 64:
        case 80:
        case 86:
        case 91:
        case 94:
        case 99:
        case 120:
        case 130:
        case 137:
        case 138:
        case 143:
        case 146:
        case 165:
        case 167:
        case 175:
        case 177:
        case 183:
        case 193:
        case 201:
        case 203:
        case 206:
        case 214:
            return;
        default:
            if (apply) {
                switch (property) {
                case 13:
                    // Property 13 on other kinds sets the bounds to the source's packed rectangle
                    // and then moves the target by the change in its left and top. Example: an old
                    // left of 10 and a new one of 25 move it by 15.
                    short[] rect = ActionRules.packBounds(source);
                    short left = rect[0];
                    short top = rect[1];
                    short width = rect[2];
                    short height = rect[3];
                    short oldLeft = target.limit;
                    short oldTop = target.lastMode;
                    setBounds(left, top, width, height, target);
                    ActionRules.moveBy((short) (left - oldLeft), (short) (top - oldTop), target);
                    return;
                default:
                    LineLayout.applyProperty(property, apply, source, target);
                    return;
                }
            } else {
                switch (property) {
                case 13:
                    // Capturing property 13 writes the target's limit, lastMode, phase and
                    // selection into entries 4 to 7 of the source's slot 1.
                    setViewport(target.limit, target.lastMode, target.phase, target.selection, source);
                    return;
                default:
                    LineLayout.applyProperty(property, apply, source, target);
                    return;
                }
            }
        }

    }

    /**
     * Fills a panel under parent; its kind decides whether four image holders are built or a strip
     * is placed.
     */
    public static void initChildren(final GameState parent, final int layout, final GameState panel) {

        // Panels of kinds other than 80 pass parent as the child and slot 2 as the parent to
        // attachChild, then size slot 2 to parent's width and its depth less 20 for layout 0.
        if (panel.kind != 80) {
            attachChild(parent, (GameState) panel.slots[2]);
            ((GameState) panel.slots[2]).level = 1;
            short x = ClueRules.getWidth(parent);
            short y = LineLayout.getDepth(parent);
            int shift;
            if (layout == 0) {
                shift = 20;
            } else {
                shift = 0;
            }

            ClueRules.setSize(x, (short) (y - shift), (GameState) panel.slots[2]);

            // Four kind-29 holders are built, hidden at first, each paired with a kind-192 node
            // showing the image in slot 3.
            for (int slot = 0; slot < 4; ++slot) {
                ((GameState[]) panel.slots[5])[slot] = new GameState(29);
                ((GameState[]) panel.slots[5])[slot].level = 1;
                LineLayout.setFlagValue(false, ((GameState[]) panel.slots[5])[slot]);
                attachChild((GameState) panel.slots[2], ((GameState[]) panel.slots[5])[slot]);
                ((GameState[]) panel.slots[4])[slot] = new GameState(192);
                LineLayout.setImage((GameState) panel.slots[3], ((GameState[]) panel.slots[4])[slot]);
                ClueRules.setActive(true, ((GameState[]) panel.slots[4])[slot]);
                LineLayout.setFlagValue(true, ((GameState[]) panel.slots[4])[slot]);
                attachChild(((GameState[]) panel.slots[5])[slot], ((GameState[]) panel.slots[4])[slot]);
            }
        } else {
            // Kind 80 applies layout as its mode; layout 4 gives a 23-high strip at y 239, and any
            // other layout a 262-high area at y 0.
            attachChild(parent, (GameState) panel.slots[2]);
            setMode(layout, panel);
            if (layout != 4) {
                setPosition(LineLayout.getLength((GameState) panel.slots[2]), (short) 0, (GameState) panel.slots[2]);
                ClueRules.setSize(ClueRules.getWidth((GameState) panel.slots[2]), (short) 262, (GameState) panel.slots[2]);
            } else {
                setPosition(LineLayout.getLength((GameState) panel.slots[2]), (short) 239, (GameState) panel.slots[2]);
                ClueRules.setSize(ClueRules.getWidth((GameState) panel.slots[2]), (short) 23, (GameState) panel.slots[2]);
            }
        }

    }

    /**
     * Sets up the subcomponents, then takes the item at the cursor of slot 6's list into slot 14,
     * moving the cursor on by one.
     */
    public static void refreshState(final GameState state) {
        ActionRules.setupSubcomponents(state);
        state.slots[14] = (GameState) nextItem(-1, (GameState) state.slots[6]);
    }

    public static boolean handleEvent(final GameState source, final int code, final int key, final GameState target) {
        // Code -114 lays the target out again and reports handled.
        if (code == -114) {
            ClueRules.updateLayout(target);
            return true;
        }

        // Code -128 sets the flags of the two arrow nodes in slots 5 and 6, when slot 5 exists,
        // and reports not handled.
        if (code == -128) {
            if (target.slots[5] != null) {
                boolean enabled = key != 0;
                ClueRules.setFlags(enabled, false, (GameState) target.slots[5]);
                ClueRules.setFlags(enabled, false, (GameState) target.slots[6]);
            }

            return false;
        }

        // Code -125 with key 0 or 3 over either arrow starts a -111 traversal of the target.
        if (code == -125) {
            boolean hitFirst = target.slots[5] != null && ActionRules.chainContains(source, (GameState) target.slots[5]);
            boolean hitSecond = target.slots[6] != null && ActionRules.chainContains(source, (GameState) target.slots[6]);
            if ((0 == key || 3 == key) && (hitFirst || hitSecond)) {
                ActionRules.traverse(target, -111, 1, target);
            }
        } else if (-121 == code || -120 == code || -119 == code) {
            // When flags[1] is set, keys 1 and 2 give -1 and +1; otherwise keys 3 and 4 do.
            int delta = 0;
            if (target.flags[1] != 0) {
                if (key == 1) {
                    delta = -1;
                } else if (key == 2) {
                    delta = 1;
                }
            } else if (key == 3) {
                delta = -1;
            } else if (key == 4) {
                delta = 1;
            }

            if (delta != 0) {
                // A target with no items (stats[1] of 0 or less) takes the move and does nothing.
                if (target.stats[1] <= 0) {
                    return true;
                }

                // delta 1 picks the arrow in slot 5 and -1 the one in slot 6, muted unless the
                // code is -121; without arrows, -121 starts a -111 traversal instead.
                if (target.slots[5] != null) {
                    GameState arrow;
                    if (delta == 1) {
                        arrow = (GameState) target.slots[5];
                    } else {
                        arrow = (GameState) target.slots[6];
                    }

                    LineLayout.setMuted(-121 != code, arrow);
                } else if (-121 == code) {
                    ActionRules.traverse(target, -111, 1, target);
                }

                // Only -119 actually moves the selection, and both kinds make the same call.
                if (code == -119) {
                    if (target.kind != 9) {
                        ActionRules.moveSelection(delta, true, target);
                    } else {
                        ActionRules.moveSelection(delta, true, target);
                    }
                }

                return true;
            }

            boolean selected = false;
            // Kind 9 otherwise jumps to the first item whose flags[4] low byte equals key,
            // skipping disabled items when hasFirstFlag says so.
            if (target.kind == 9) {
                boolean skipDisabled = LineLayout.hasFirstFlag(target);
                for (int index = 0; index < target.stats[1]; ++index) {
                    GameState item = ((GameState[]) target.slots[4])[index];
                    if (item.flags[1] == 0 && skipDisabled || key != (byte) item.flags[4]) {
                        continue;
                    }

                    LineLayout.switchTo(index, true, true, true, target);
                    LineLayout.setMuted(-121 != code, item);
                    selected = true;
                    break;
                }
            }

            if (selected) {
                return true;
            }
        }

        return false;
    }

    /**
     * Index -1 takes the item at the list's cursor, stats[1], and moves the cursor on by one;
     * other indexes read directly and leave the cursor alone. Example: cursor 3 returns item 3 and
     * leaves 4.
     */
    public static Object nextItem(int index, final GameState list) {
        if (index == -1) {
            index = list.stats[1]++;
        }

        return ((Object[]) list.slots[3])[index];
    }

    public static void updatePlayer(final GameState node) {
        // Kind 113 wraps the node that holds the sound in its slot 0.
        if (node.kind == 113) {
            updatePlayer((GameState) node.slots[0]);
        } else {
            GameState sound = (GameState) node.slots[0];
            // 200 and 300 are the REALIZED and PREFETCHED states of the media API's Player. A
            // realized player, or one created here, must be prefetched into one of four cache
            // slots before it can start.
            if (LineLayout.getPlayerState(sound) == 200 && (sound.slots[2] != null || ActionRules.createPlayer(sound))) {
                GameState shared = getSharedNode();
                boolean canAllocate = true;
                boolean done = false;

                // The attempt repeats until it finishes; if prefetching or evicting throws,
                // canAllocate is cleared so the next pass evicts instead of taking a free slot.
                while (!done) {
                    ActionRules.lockThread();
                    attempt: {
                        try {
                            // Nothing is cached when the player is already prefetched.
                            if (((Player) sound.slots[2]).getState() != 300) {
                                GameState cache = (GameState) shared.slots[0];
                                String name = (String) sound.slots[1];
                                boolean useFreeSlot = canAllocate;
                                int lowest = Integer.MAX_VALUE;
                                int victim = -1;
                                GameState[] entries = (GameState[]) cache.slots[0];
                                ActionRules.lockThread();
                                int slot = 0;

                                while (true) {
                                    int chosen;
                                    choose: {
                                        if (slot < 4) {
                                            if (entries[slot] != null) {
                                                int age = ((int[]) cache.slots[1])[slot];
                                                // entries of other sounds rank far behind
                                                // entries of this one
                                                int penalty;
                                                // Names are compared as String references with ==.
                                                // Entries of the same sound rank by age alone,
                                                // others get a large penalty, so the oldest entry of
                                                // this sound is evicted first. Example: age 5 of the
                                                // same sound ranks 5, age 1 of another ranks
                                                // 1879048193.
                                                if ((String) entries[slot].slots[1] == name) {
                                                    penalty = 0;
                                                } else {
                                                    penalty = 1879048192;
                                                }

                                                int rank = age + penalty;
                                                if (rank < lowest) {
                                                    lowest = rank;
                                                    victim = slot;
                                                }

                                                ++slot;
                                                continue;
                                            }

                                            // When allowed, the first empty slot is taken at once.
                                            if (!useFreeSlot) {
                                                ++slot;
                                                continue;
                                            }

                                            ClueRules.releaseLock();
                                            chosen = slot;
                                        } else if (victim != -1) {
                                            // With no free slot, the entry with the lowest rank is
                                            // evicted.
                                            GameState evicted = entries[victim];

                                            for (int link = 0; link < 1; ++link) {
                                                // If the evicted entry is the one reached from the
                                                // shared node's first link, it is detached and its
                                                // player deallocated under a nested lock.
                                                if ((GameState) ClueRules.findOwner(((GameState[]) getSharedNode().slots[1])[link]).slots[0] == evicted) {
                                                    ActionRules.lockThread();

                                                    try {
                                                        detachChild(evicted, (GameState) getSharedNode().slots[0]);
                                                        ((Player) evicted.slots[2]).deallocate();
                                                    } catch (Throwable ignored) {
                                                    }

                                                    ClueRules.releaseLock();
                                                    ClueRules.releaseLock();
                                                    chosen = victim;
                                                    break choose;
                                                }
                                            }

                                            // Otherwise a kind-35 entry is flushed and any other
                                            // kind disposed.
                                            if (evicted.kind != 35) {
                                                LineLayout.dispose(evicted);
                                            } else {
                                                LineLayout.flushBuffer(evicted);
                                            }

                                            ClueRules.releaseLock();
                                            chosen = victim;
                                        } else {
                                            ClueRules.releaseLock();
                                            chosen = victim;
                                        }
                                    }

                                    // With no free slot and no victim the search ends without
                                    // prefetching, and done is then set.
                                    if (chosen == -1) {
                                        break;
                                    }

                                    ((Player) sound.slots[2]).prefetch();
                                    // After prefetch succeeds, the sound is stored in the chosen
                                    // slot with the next age from the cache counter stats[0], so
                                    // later entries rank higher.
                                    GameState store = (GameState) shared.slots[0];
                                    ActionRules.lockThread();
                                    ((GameState[]) store.slots[0])[chosen] = sound;
                                    int[] ages = (int[]) store.slots[1];
                                    ages[chosen] = store.stats[0]++;
                                    ClueRules.releaseLock();
                                    break attempt;
                                }
                            }

                            done = true;
                        } catch (Throwable failed) {
                            canAllocate = false;
                        }
                    }

                    // Each pass takes one lock at its start and releases it here; the inner lock
                    // taken for the slot search is released on every way out of that search.
                    ClueRules.releaseLock();
                }
            }

            ActionRules.lockThread();

            try {
                // The player starts only when it is prefetched, the node's selection is 0 and the
                // shared node is not active; limit is cleared first.
                if (LineLayout.getPlayerState(sound) == 300 && node.selection == 0 && !LineLayout.isActive(getSharedNode())) {
                    ActionRules.setVolume(node);
                    if (node.limit != 0) {
                        node.limit = 0;
                    }

                    ((Player) sound.slots[2]).start();
                }
            } catch (Throwable ignored) {
            }

            ClueRules.releaseLock();
        }
    }

    // Replaces count characters of target, starting at start, with the text of source.
    public static void spliceText(int start, Block source, int count, Block target) {
        int length = ActionRules.stringLength(source.chars);
        // A shorter source copies its text and then shifts the rest of target to close the gap of
        // count - length.
        if (length < count) {
            for (int k = 0; k < length; k++) {
                target.chars[start + k] = source.chars[k];
            }
            ActionRules.shiftBuffer(start + length, count - length, target);
            return;
        }
        // A source as long or longer overwrites count characters, then inserts the rest one by
        // one, moving the tail right by one each time after growing the buffer. Example: replacing
        // 2 characters with 4 overwrites 2 and inserts 2.
        for (int k = 0; k < count; k++) {
            target.chars[start + k] = source.chars[k];
        }
        for (int k = count; k < length; k++) {
            int pos = start + k;
            short ch = source.chars[k];
            int end = ActionRules.stringLength(target.chars);
            // A position past the current end of the text is skipped.
            if (pos <= end) {
                LineLayout.ensureCapacity(end + 1, target);
                for (int m = end + 1; m > pos; m--) {
                    target.chars[m] = target.chars[m - 1];
                }
                target.chars[pos] = ch;
            }
        }
    }

    /**
     * Item 4 of the sound collection at root slot 10, slot 6 gets the board's settings applied, is
     * switched on and has stats[1] set to its count; getItem also seeks it to 0.
     */
    public static void restoreSound(GameState component) {
        GameState clip = getItem(4, (GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[6]).slots[0]);
        LineLayout.applySettings(clip, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
        ActionRules.setModeFlag(true, clip);
        clip.stats[1] = getCount(clip);
    }

    public static boolean isFlagSet(int i, GameState component) {
        return ((boolean[]) component.slots[0])[i];
    }

    /**
     * Stops playback by kind: 113 passes the call on to slot 0, 165 resets its position and sets
     * selection, 178 calls vibrate with 0, which stops vibration, and every other kind stops its
     * player and rewinds it to time 0.
     */
    public static void stopPlayback(GameState component) {
        switch (component.kind) {
            default:
                GameState sound = (GameState) component.slots[0];
                if (sound != null) {
                    // Without a player there is nothing to stop, and no lock is taken.
                    Player player = (Player) sound.slots[2];
                    if (player == null)
                        return;

                    ActionRules.lockThread();
                    stopMedia(component);
                    try {
                        // limit is cleared whether or not the rewind succeeds.
                        component.limit = 0;
                        player.setMediaTime(0L);
                    } catch (Throwable ignored) { }
                    ClueRules.releaseLock();
                }
                return;

            case 113: // 'q'
                stopPlayback((GameState) component.slots[0]);
                return;

            case 165: // '\245'
                component.stats[2] = 0;
                component.selection = 1;
                return;

            case 178: // '\262'
                vibrate(0, component);
                return;
        }
    }

    /**
     * With a selected value on the board, begins a transition on slot 0 with it and then replaces
     * slot 0's children under the root; otherwise does nothing.
     */
    public static void refreshSelection(GameState component) {
        GameState board = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
        if (LineLayout.getSelectedValue(board) != -1) {
            GameState page = (GameState) component.slots[0];
            beginTransition(LineLayout.getSelectedValue(board), page);
            LineLayout.replaceChildren((GameState) component.slots[0], ActionRules.getRoot());
        }
    }

    /**
     * Gives 181 for kind 49 and 159 otherwise; handleStateEvent kind 100 uses it as a text id.
     */
    public static int getStateCode(GameState component) {
        return component.kind != 49 ? 159 : 181;
    }

    /**
     * A loop count of -1 repeats without end and 1 plays once; the choice is kept in mode even
     * when there is no player yet. Kind 113 passes the call on to slot 0.
     */
    public static void setLooping(boolean looping, GameState component) {
        if (component.kind == 113) {
            setLooping(looping, (GameState) component.slots[0]);
            return;
        }
        ActionRules.lockThread();
        component.mode = (short) (looping ? 1 : 0);
        GameState sound = (GameState) component.slots[0];
        try {
            if (sound != null) {
                Player player = (Player) sound.slots[2];
                if (player != null)
                    player.setLoopCount(looping ? -1 : 1);
            }
        } catch (Throwable ignored) {
        }
        ClueRules.releaseLock();
    }

    /**
     * Returns the entry that ActionRules.getChildByIndex picks from slot 10.
     */
    public static GameState getActiveEntity(GameState component) {
        return ActionRules.getChildByIndex((GameState) component.slots[10]);
    }

    public static void setEnabled(boolean enabled, GameState component) {
        // Nothing happens when flags[1] already matches the requested state.
        if ((enabled ? 1 : 0) == component.flags[1])
            return;
        if (!enabled) {
            // Disabling a node whose flags[2] is set first clears its flag and sends a -125
            // traversal with 3; every disable then clears its flags through ClueRules.
            if (component.flags[2] != 0) {
                LineLayout.setFlag(false, component);
                ActionRules.traverse(component, -125, 3, component);
            }
            ClueRules.setFlags(false, false, component);
        }
        component.flags[1] = (short) (enabled ? 1 : 0);
        // Every change is announced with a -126 traversal carrying 1 or 0.
        ActionRules.traverse(component, -126, enabled ? 1 : 0, component);
        // A component that ends up disabled while hasFocus still reports true has its children
        // replaced under the root.
        if (component.flags[1] == 0 && ActionRules.hasFocus(component))
            LineLayout.replaceChildren(component, ActionRules.getRoot());
    }

    /**
     * Returns 0 to 3 unchanged and -1 for anything else.
     */
    public static int clampState(int index) {
        switch (index) {
            case 0: // '\0'
                return 0;

            case 1: // '\001'
                return 1;

            case 2: // '\002'
                return 2;

            case 3: // '\003'
                return 3;
        }
        return -1;
    }

    /**
     * Reads four shorts into limit, lastMode, phase and selection, the fields setBounds writes,
     * then a byte whose low bit becomes mode.
     */
    public static void copyHeader(GameState stream, GameState target) {
        target.limit = readShort(stream);
        target.lastMode = readShort(stream);
        target.phase = readShort(stream);
        target.selection = readShort(stream);
        target.mode = (short) ((ClueRules.readByte(stream) & 1) == 0 ? 0 : 1);
    }

    /**
     * Kind 214 nodes take no text; every other kind passes it to ActionRules.initLayout.
     */
    public static void writeText(Block dst, GameState component) {
        if (component.kind == 214) {
            return;
        } else {
            ActionRules.initLayout(dst, component);
            return;
        }
    }

    /**
     * Ring buffer in slot 0 with the count in stats[0] and the last written index in stats[2]; a
     * full queue refuses the entry. The index moves before the write, so with length 4 and
     * stats[2] 3 the entry goes to 0.
     */
    public static boolean enqueue(GameState entry, GameState queue) {
        if (queue.stats[0] == ((GameState[]) queue.slots[0]).length)
            return false;
        queue.stats[0] = queue.stats[0] + 1;
        queue.stats[2] = (queue.stats[2] + 1) % ((GameState[]) queue.slots[0]).length;
        ((GameState[]) queue.slots[0])[queue.stats[2]] = entry;
        return true;
    }

    /**
     * Reads the counter field for each kind: stats[8] for 27, stats[1] for 186 and 229, entry 0 of
     * slot 0 for 87, stats[0] otherwise, and kind 134 passes the call on to slot 1. setCounter
     * writes stats[0] for kinds 229 and 134.
     */
    public static int getCounter(GameState component) {
        switch (component.kind) {
            case 27: // '\033'
                return component.stats[8];

            case 186: // '\272'
                return component.stats[1];

            case 134: // '\206'
                return getCounter((GameState) component.slots[1]);

            case 87: // 'W'
                return ((int[]) component.slots[0])[0];

            case 229:
                return component.stats[1];
        }
        return component.stats[0];
    }

    /**
     * Writes into the int array in slot 6; dispatchOp kind 91 and handleStateEvent kind 0 use it
     * on menus.
     */
    public static void setIntAt(int index, int value, GameState component) {
        ((int[]) component.slots[6])[index] = value;
    }

    public static GameState selectChild(int index, GameState component) {
        // Slot 15 is chosen only when the global flag at index is clear and flags[3] is set;
        // otherwise slot 14 is used.
        return !((boolean[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[0])[index] && component.flags[3] != 0 ? (GameState) component.slots[15] : (GameState) component.slots[14];
    }

    /**
     * Masks first and then shifts without sign: extractBits(0xABCD, 0xF0, 4) gives 0xC.
     */
    public static int extractBits(int value, int mask, int shift) {
        return (value & mask) >>> shift;
    }

    /**
     * Three bytes are read unsigned, 0 to 255, into the first three entries of values.
     */
    private static void readHeaderBytes(GameState stream, short[] values) {
        values[0] = (short) (ClueRules.readByte(stream) & 255);
        values[1] = (short) (ClueRules.readByte(stream) & 255);
        values[2] = (short) (ClueRules.readByte(stream) & 255);
    }

    // Follows the link table from "from" until "to" is reached or the chain ends at -1.
    public static boolean hasChainTo(short from, short to) {
        short current = from;
        short links[] = LineLayout.parentKinds;
        do {
            if (current == to)
                return true;
            // current is a short, so the int -1 matches a stored -1; the links must lead to to or
            // to -1, or the loop does not end.
            if (current == 0xffffffff)
                return false;
            current = links[current];
        } while (true);
    }

    /**
     * Steps up from start to at most 8, taking items from the list under root's slot 1, and stops
     * at the first enabled one (flags[1] set). Example: start 5 with only item 7 enabled returns
     * 7.
     */
    public static int findEnabledLevel(int start, GameState root) {
        int current = start;
        GameState item;
        do {
            if (++current > 8)
                current = 8;
            item = (GameState) nextItem(current, (GameState) ((GameState) root.slots[1]).slots[0]);
        } while (item.flags[1] == 0 && current != 8);
        // When no enabled level exists above start, the starting level is returned unchanged.
        if (item.flags[1] == 0)
            current = start;
        return current;
    }

    /**
     * Copies into the next task slot, stats[5], and then sets frame 6 plus that index on the sound
     * node, so the first task gives frame 6 and the second 7.
     */
    public static void appendTask(GameState node) {
        GameState[] tasks = (GameState[]) node.slots[12];
        int index = node.stats[5];
        node.stats[5] = index + 1;
        ClueRules.copyIntoSlot(tasks, index, 15, node);
        ActionRules.mapAndSetFrame(6 + node.stats[5] - 1, false,
                (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
    }

    /**
     * Item 7 of slot 6 gets timer code -58 when root slot 10, slot 17 has mode set and -57
     * otherwise; refreshSlots then redraws the three markers.
     */
    public static void updateFlag(GameState component) {
        short mode = ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).mode;
        GameState active = (GameState) nextItem(7, (GameState) component.slots[6]);
        if (mode != 0) {
            ActionRules.setTimer((short) -58, active);
        } else {
            ActionRules.setTimer((short) -57, active);
        }
        refreshSlots(component);
    }

    /**
     * Returns a block of the prefix text followed by the characters of text.
     */
    public static Block prefixedText(Block text, GameState component) {
        Block prefix = encodeString("MG_CATURI_");
        return ActionRules.appendChars(text.chars, prefix);
    }

    /**
     * Stores mode in stats[2] and sets a timer code on each of three groups: the chosen group gets
     * -60 and the others 22 to 24; mode 4 gives 18 to 20 to all three. Example: mode 1 gives 22,
     * -60, 24. createObject builds pages for the same codes 18 to 20 and 22 to 24.
     */
    public static void setMode(int mode, GameState component) {
        component.stats[2] = mode;
        for(int j = 0; j < 3; j++) {
            ActionRules.selectGroup(j, mode, component);
            int code;
            if(j == mode) {
                code = -60;
            } else if(mode == 4) {
                if(j == 0) {
                    code = 18;
                } else if(j == 1) {
                    code = 19;
                } else {
                    code = 20;
                }
            } else if(j == 0) {
                code = 22;
            } else if(j == 1) {
                code = 23;
            } else {
                code = 24;
            }
            ActionRules.setTimer((short)code,
            ActionRules.lookupChild(j, component));
        }
    }

    /**
     * Returns stats[3] as it stands.
     */
    public static int getPagePhase(GameState component) {
        return component.stats[3];
    }

    /**
     * Relabels the region first; kinds 203 and 10, and kind 33 when slot 5's stats[0] is not 0,
     * are added once to the active list with stats[1] set to 4, and every other node is disposed
     * by kind.
     */
    public static void updateVisibility(GameState component) {
        setRegion(4, 0, 8, -14, component);
        boolean visible;
        switch (component.kind) {
            case 203:
            case 10: // '\n'
                visible = true;
                break;

            case 33: // '!'
                visible = ((GameState) component.slots[5]).stats[0] != 0;
                break;

            default:
                visible = false;
                break;
        }
        if (visible) {
            ActionRules.addUnique(component);
            component.stats[1] = 4;
        } else {
            ClueRules.disposeByKind(component);
        }
    }

    /**
     * Checks indexes 1 then 0 of LineLayout.threads; a thread found at neither gives 2.
     */
    public static int indexOfThread(Thread thread) {
        for (int i = 2; --i >= 0;)
            if (thread == LineLayout.threads[i])
                return i;

        return 2;
    }

    /**
     * True when every node in the slot-2 vector of the matching entry is selected or has mode 0;
     * an empty vector counts as ready.
     */
    public static boolean allReady(int type, GameState source) {
        boolean ready = true;

        Vector entries = (Vector) findByType(type, (GameState) source.slots[10]).slots[2];

        for (int j = 0; j < entries.size(); j++) {
            GameState component = (GameState) entries.elementAt(j);
            if (LineLayout.isSelected(component) || component.mode == 0)
                continue;
            ready = false;
            break;
        }
        return ready;
    }

    /**
     * Values are stored as varints, so the stream position moves by a varying number of bytes.
     */
    public static short readShort(GameState stream) {
        return LineLayout.readVarint(stream);
    }

    /**
     * With a selected value on the board a transition starts on slot 4; otherwise stats[1] is set
     * to 3 before the opcode is dispatched and the commands updated.
     */
    public static void restartMedia(GameState component) {
        GameState board = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
        if (LineLayout.getSelectedValue(board) != -1) {
            GameState page = (GameState) component.slots[4];
            beginTransition(LineLayout.getSelectedValue(board), page);
            return;
        } else {
            component.stats[1] = 3;
            LineLayout.dispatchOpcode(component);
            ActionRules.updateCommands(component);
            return;
        }
    }

    /**
     * Processes slot 10's children, applies opcode 18 to the board, resets focus, gives slot 11
     * focus and updates by kind, in that order.
     */
    public static void resetAll(GameState  component) {
        LineLayout.processChildren((GameState) component.slots[10]);
        ActionRules.applyOpcode(18, 0, 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
        ClueRules.resetFocus(component);
        ActionRules.setFocusState(true, (GameState) component.slots[11]);
        ActionRules.updateByKind(component);
    }

    /**
     * Returns selection, the field setBounds fills with the height.
     */
    public static short getDepth(GameState component) {
        return component.selection;
    }

    /**
     * Kind 146 adds 21 and kind 63 adds 80 to limit; other kinds return limit as it is.
     */
    public static short getPosition(GameState component) {
        switch (component.kind) {
            case 146:
                return (short) (component.limit + 21);

            default:
                return component.limit;

            case 63: // '?'
                return (short) (component.limit + 80);
        }
    }

    /**
     * Any non-zero byte reads as true.
     */
    public static boolean readFlag(GameState stream) {
        return ClueRules.readByte(stream) != 0;
    }

    /**
     * Resets the counters, sets timer to -1 and gives slots 7 and 8 new kind-145 nodes, replacing
     * whatever they held.
     */
    public static void initObject(int len, int stateIndex, GameState component) {
        LineLayout.markDirty(component);
        component.timer = -1;
        component.stats[1] = stateIndex;
        component.stats[4] = 0;
        component.stats[2] = 0;
        component.stats[0] = len;
        component.stats[3] = 0;
        component.slots[8] = new GameState(145);
        component.slots[7] = new GameState(145);
    }

    /**
     * Tiers 0 to 4 give 0, 8, 16, 26 and 38; any other tier gives -1, which any sum that is not
     * negative meets.
     */
    public static int tableOffset(int tier) {
        switch (tier) {
            case 0: // '\0'
                return 0;

            case 1: // '\001'
                return 8;

            case 2: // '\002'
                return 16;

            case 3: // '\003'
                return 26;

            case 4: // '\004'
                return 38;
        }
        return -1;
    }

    /**
     * Kind 113 passes the call on to slot 0. Only a node that LineLayout.isFinished accepts has
     * its player stopped, with limit set to 1; the early return releases the lock itself.
     */
    public static void stopMedia(GameState component) {
        if (component.kind == 113) {
            stopMedia((GameState) component.slots[0]);
            return;
        }
        ActionRules.lockThread();
        try {
            if (!LineLayout.isFinished(component)) {
                ClueRules.releaseLock();
                return;
            }
            ((Player) ((GameState) component.slots[0]).slots[2]).stop();
            component.limit = 1;
        } catch (Throwable ignored) {
        }
        ClueRules.releaseLock();
    }

    /**
     * Fills every value placeholder of name 12 with the active entity's secondary count and writes
     * the text to slot 3.
     */
    public static void drainBuffer(GameState component) {
        Block buffer = new Block(ClueRules.readName(12, component));
        int idx = ActionRules.getSecondaryCount(
                getActiveEntity(
                (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])
        );
        // The loop has no body; substituteValue is called until it returns false.
        for(
                ;
                ActionRules.substituteValue(buffer, idx);
        );
        writeText(buffer, (GameState) component.slots[3]);
    }

    /**
     * Makes child the single child held in parent's slot 1; a kind-142 parent passes the call on
     * to its slot 2. An old child is detached after a propagate-false pass, and a null child only
     * detaches.
     */
    public static void attachChild(GameState child, GameState parent) {
        if (parent.kind == 142) {
            attachChild(child, (GameState) parent.slots[2]);
            return;
        }
        GameState previous = (GameState) parent.slots[1];
        if (previous != null) {
            ClueRules.propagateToRoot(false, parent);
            ActionRules.detach(parent, previous);
        }
        parent.slots[1] = child;
        if (child != null) {
            appendChild(parent, child);
            ClueRules.propagateToRoot(true, parent);
        }
    }

    /**
     * Switches off item 4 of the sound collection, the same item restoreSound switches on.
     */
    public static void resetSound() {
        GameState soundCollection = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[6];
        GameState clip = getItem(4, (GameState) soundCollection.slots[0]);
        ActionRules.setModeFlag(false, clip);
    }

    /**
     * Java evaluates the left read first, so the high byte comes first; it keeps its sign and the
     * low byte is masked. Example: bytes 0x01 and 0xF0 give 496.
     */
    public static short readShortBigEndian(GameState stream) {
        return (short) (ClueRules.readByte(stream) << 8 | ClueRules.readByte(stream) & 255);
    }

    /**
     * The first item becomes both head (slot 0) and tail (slot 1); each later item links back to
     * the old tail through its own slot 4, and stats[0] counts the items.
     */
    public static void addToList(GameState item, GameState list) {
        if (list.slots[0] == null) {
            list.slots[0] = item;
            list.slots[1] = item;
        } else {
            item.slots[4] = (GameState) list.slots[1];
            list.slots[1] = item;
        }
        list.stats[0] = list.stats[0] + 1;
    }

    // Returns the last entry of the container whose type id equals type, or null.
    public static GameState findByType(int type, GameState container) {
        GameState found = null;
        for (int i = 0; i < ((Vector) container.slots[3]).size(); i++) {
            if (ActionRules.getSecondaryCount((GameState) ((Vector) container.slots[3]).elementAt(i)) == type) {
                found = (GameState) ((Vector) container.slots[3]).elementAt(i);
            }
        }
        return found;
    }

    /**
     * Sets the entry to null instead of removing it, so the other entries keep their indexes, and
     * sets the registry's mode to 1.
     */
    public static void unregister(GameState component) {
        GameState registry = (GameState) ActionRules.getRoot().slots[6];
        int index = ((Vector) registry.slots[0]).indexOf(component);
        if (index >= 0) {
            ((Vector) registry.slots[0]).setElementAt(null, index);
            registry.mode = 1;
        }
    }

    /**
     * Kind 167 is ready when its slot-6 node is not registered and kind 143 when stats[0] is 0;
     * other kinds need ClueRules.isComplete and needsLayout.
     */
    public static boolean isReady2(GameState component) {
        switch (component.kind) {
            case 167:
                return !LineLayout.isRegistered((GameState) component.slots[6]);

            case 143:
                return component.stats[0] == 0;

            default:
                return ClueRules.isComplete(component) && needsLayout(component);
        }
    }

    /**
     * Takes the same steps as resetCounter but stores level in stats[2] and a count of -65536
     * instead of 0x10000.
     */
    public static void initWithLevel(GameState component, int level) {

        ActionRules.addUnique(component);
        component.stats[2] = level;
        ClueRules.setCount(-65536, component);
        component.selection = 0;
        ClueRules.update(0, 0, component);
        LineLayout.walkChildren(component);
    }

    /**
     * Coordinates out of range give false. Cells are stored row by row with stats[2] ints each,
     * and element 1 of a cell is its flag. Example: stats[3] 5, stats[2] 2 and cell j 3, i 1 read
     * index 2 * (1 * 5 + 3) + 1 = 17.
     */
    public static boolean isCellFlagged(int j, int i, GameState component) {
        if (i < 0 || i >= component.stats[0])
            return false;
        if (j < 0 || j >= component.stats[3])
            return false;
        return ((int[]) component.slots[4])[component.stats[2] * (i * component.stats[3] + j) + 1] == 1;
    }

    /**
     * With flags[2] set, the random value modulo 6 picks the row whose resource id names the table
     * loaded into slot 14.
     */
    public static void updateRandomSlot(GameState component) {
        ClueRules.assignParent(component);
        if (component.flags[2] != 0) {
            int row = ActionRules.random(false);
            row %= 6;
            component.stats[6] = row;
            component.slots[14] = ClueRules.loadTable(getResourceId(component.stats[6], 0));
        }
    }

    /**
     * Adds the node once to the active list, zeroes stats[2] and selection, sets the count to
     * 0x10000 and walks the children.
     */
    public static void resetCounter(GameState component){
        ActionRules.addUnique(component);
        component.stats[2] = 0;
        ClueRules.setCount(0x10000, component);
        component.selection = 0;
        ClueRules.update(0, 0, component);
        LineLayout.walkChildren(component);
    }

    public static boolean matchPrefix(Block text, int index) {
        // Labels 22 + index are loaded, except index == 7, which uses label 28.
        int labelId = 22 + index;
        if(index == 7)
            labelId=28;
        Block label = new Block(LineLayout.loadBlock(labelId));
        // The search key is the label followed by ': ', and its first occurrence is replaced with
        // an empty block, which removes it from text.
        ActionRules.appendChars(encodeString(": ").chars, label);
        int found = LineLayout.indexOfSub(label, text);
        if(found != -1)
        spliceText(found, new Block(encodeString("")),
                ActionRules.stringLength(label.chars), text);
        return found != -1;
    }

    /**
     * Indexes 0 to 5 give two ids each, the second when j is 1; any other index gives 183.
     */
    public static int getResourceId(int index, int j) {
        int id = 183;
        switch (index) {
            case 0: // '\0'
                id = 589842;
                if (j == 1)
                    id = 884763;
                break;

            case 1: // '\001'
                id = 622611;
                if (j == 1)
                    id = 950301;
                break;

            case 2: // '\002'
                id = 655380;
                if (j == 1)
                    id = 983070;
                break;

            case 3: // '\003'
                id = 688149;
                if (j == 1)
                    id = 819225;
                break;

            case 4: // '\004'
                id = 720918;
                if (j == 1)
                    id = 851994;
                break;

            case 5: // '\005'
                id = 753687;
                if (j == 1)
                    id = 917532;
                break;
        }
        return id;
    }

    /**
     * Builds a block of capacity len with ':' followed by value, with the block made from 0 added
     * before values under 10, and sets a copy of it on component.
     */
    public static void writeNumbered(GameState component, int len, int value, GameState owner) {
        Block text = new Block(len);
        ActionRules.appendChars(encodeString(":").chars, text);

        if(value < 10){
            ActionRules.appendChars(new Block(0).chars, text);
        }
        ActionRules.appendChars(new Block(value).chars, text);
        ActionRules.setSourceAndRefresh(new Block(text), component);
    }

    /**
     * Follows slot 4 until kind 231, which gives 0, or kind 112, whose bytes 15 and 16 of slot 0
     * are added as signed values.
     */
    public static int getChecksum(GameState component) {
        switch (component.kind) {
            case 231:
                return 0;

            case 112: // 'p'
                return ((byte[]) component.slots[0])[15] + ((byte[]) component.slots[0])[16];
        }
        return getChecksum((GameState) component.slots[4]);
    }

    /**
     * Writes the field getCounter reads for kinds 27, 186 and 87, and stats[0] for any other kind.
     */
    public static void setCounter(int value, GameState component) {
        switch (component.kind) {
            case 27: // '\033'
                component.stats[8] = value;
                return;

            case 186: // '\272'
                component.stats[1] = value;
                return;

            case 87: // 'W'
                ((int[]) component.slots[0])[0] = value;
                return;
        }
        component.stats[0] = value;
    }


    /**
     * Kinds 227, 182 and 207 give fixed indexes 1, 2 and 0; kind 39 reads entry 0 of slot 0 and
     * others stats[0].
     */
    public static int getKindIndex(GameState component) {
        switch (component.kind) {
            case 227:
                return 1;
            case 182:
                return 2;
            case 207:
                return 0;
            case 39:
                return ((int[]) component.slots[0])[0];
        }
        return component.stats[0];
    }

    public static void relink(GameState node, GameState next, GameState container) {
        // Nothing happens when slots 2 and 3 of the container are the same object, or when a
        // node would be linked to itself.
        if ((GameState) container.slots[2] == (GameState) container.slots[3])
            return;
        if (node == next)
            return;
        // node is first detached from the container and then inserted before next; with no node
        // before next it becomes the head in slot 3.
        ActionRules.detach(node, container);
        GameState prev = ClueRules.findPrevious(next, container);
        node.slots[0] = next;
        if (prev != null) {
            prev.slots[0] = node;
        } else {
            container.slots[3] = node;
        }
    }

    public static short getLocale() {
        // A non-zero locale is cached, so the locale is worked out only once.
        if (LineLayout.locale != 0) {
            return LineLayout.locale;
        }
        // The Force-Locale property is read as a block and its language detected; a result of 2 is
        // returned at once.
        Block value = new Block(ClueRules.loadProperty(encodeString("Force-Locale")));
        LineLayout.locale = ActionRules.detectLanguage(value);
        if (LineLayout.locale == 2) {
            return LineLayout.locale;
        }
        if (LineLayout.locale == 1) {
            LineLayout.locale = 1;
        }
        // Otherwise the result goes through matchLocale, and a 1 that remains is tried again after
        // cutting a five-character auto- prefix.
        LineLayout.locale = ClueRules.matchLocale(LineLayout.locale);
        if (LineLayout.locale == 1) {
            Block prefix = LineLayout.substring(0, 5, value);
            if (ClueRules.sameContent(encodeString("auto-"), prefix)) {
                value = LineLayout.substring(5, -1, value);
                LineLayout.locale = ActionRules.detectLanguage(value);
                LineLayout.locale = ClueRules.matchLocale(LineLayout.locale);
            }
        }
        // A value still 1 at the end becomes 2, so 1 is never cached or returned.
        if (LineLayout.locale == 1) {
            LineLayout.locale = 2;
        }
        return LineLayout.locale;
    }

    /**
     * Lengths 5, 6 and 7 add one to entries 5, 6 and 7 of slot 4; other lengths change nothing.
     */
    public static void incrementCounter(int len, GameState component) {
        if(len == 5) {
            ((int[]) component.slots[4])[5]++;
        } else if(len == 6) {
            ((int[]) component.slots[4])[6]++;
        }else if(len == 7){
            ((int[]) component.slots[4])[7]++;
        }
    }

    /**
     * Runs a small state machine on mode: 1 seeks and reads a flag into 2 or 3, 3 reads the table
     * sizes and moves to 4, and 4 reads the values and moves to 6.
     */
    public static void advanceState(GameState state) {
        GameState child = (GameState) state.slots[0];
        ClueRules.ensureChild(child);
        GameState next = (GameState) child.slots[0];

        // In mode 1 the stream is moved to the offset stored for selection in the child's slot 2.
        if ((byte) state.mode == 1) {
            ClueRules.seekTo(((int[]) child.slots[2])[state.selection], next);
        }

        state.slots[1] = next;

        if ((byte) state.mode == 1) {
            state.mode = (short) (readFlag(state) ? 2 : 3);
        }

        int count = 0;
        if ((byte) state.mode == 3) {
            // A counted list of shorts is skipped before the sizes are read.
            int skipCount = readInt(state);
            for (int j = 0; j < skipCount; j = j + 1) {
                readShort(state);
            }

            // count is set only when mode 3 runs in this same call, so a call that starts in mode 4
            // fills no values.
            count = readInt(state);
            state.stats[3] = count;
            state.slots[3] = new Object[count];

            // stats[4] sizes the local back-reference table that readValue fills while the values
            // are read.
            state.stats[4] = readInt(state);
            state.slots[4] = new Object[state.stats[4]];

            state.stats[2] = 0;
            state.stats[0] = 0;
            state.mode = 4;
        }

        if ((byte) state.mode == 4) {
            // Each value is read with readType set, so its own type byte decides how it is
            // decoded, and stats[0] counts the values read.
            while (state.stats[0] < count) {
                ((Object[]) state.slots[3])[state.stats[0]] = readValue((byte) 0, true, true, state);
                state.stats[0] = state.stats[0] + 1;
            }

            state.stats[1] = 0;
            // The local table in slot 4 is dropped once loading ends, and the mode becomes 6.
            state.slots[4] = null;
            state.mode = 6;
        }

        // Slot 1 holds the child's stream only for the length of this call.
        state.slots[1] = null;
        // A garbage collection is requested when LineLayout.gcEnabled is set.
        if (LineLayout.gcEnabled) {
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Switches off the mode flag of each of the first stats[0] entries of slot 0.
     */
    public static void releaseChildren(GameState state) {
        for (int i = 0; i < state.stats[0]; i = i + 1) {
            ActionRules.setModeFlag(false, ((GameState[]) state.slots[0])[i]);
        }
    }

    public static void adjustScrollOffset(GameState state) {
        // Runs only when the list in slot 1 has items and its counter is larger than its extent.
        if (((GameState) state.slots[1]).stats[1] != 0
                && LineLayout.getCounter((GameState) state.slots[1]) > ActionRules.getExtent((GameState) state.slots[1])) {
            // distance is the distance left to travel, the depth of slot 2 less the depth of
            // slot 0.
            int distance = LineLayout.getDepth((GameState) state.slots[2]) - LineLayout.getDepth((GameState) state.slots[0]);
            GameState list = (GameState) state.slots[1];
            short[] offsets = new short[2];
            ClueRules.computeOffset(offsets, ActionRules.findReadyChild(list), false, (GameState) list.slots[7]);

            int ratio;
            if (list.flags[1] != 0) {
                short xOffset = ClueRules.contentHeight(list);
                // The ratio is in 16.16 fixed point, and the shift is done in long so it cannot
                // overflow an int. For example, -offsets[1] = 50 over a range of 200 gives
                // (50 << 16) / 200 = 16384, which is 0.25. An empty or negative range gives 0.
                ratio = LineLayout.getDepth((GameState) list.slots[7]) >= xOffset ? 0
                        : (int) (((long) -offsets[1] << 16) / (xOffset - LineLayout.getDepth((GameState) list.slots[7])));
            } else {
                short yOffset = ClueRules.contentWidth(list);
                ratio = ClueRules.getWidth((GameState) list.slots[7]) >= yOffset
                        ? 0
                        : (int) (((long) -offsets[0] << 16) / (yOffset - ClueRules.getWidth((GameState) list.slots[7])));
            }

            // The ratio scales the distance. With 16384 and distance = 400 this is
            // 400 * 16384 >> 16 = 100.
            short scrollOffset = (short) (ratio * distance >> 16);
            // scrollOffset is capped at the distance, so the marker never passes the end of its
            // track.
            if (scrollOffset > distance) {
                scrollOffset = (short) distance;
            }

            GameState marker = (GameState) state.slots[0];
            // The marker keeps its x and moves only vertically.
            setPosition(LineLayout.getLength((GameState) state.slots[0]), scrollOffset, marker);
        }
    }

    // Follows the links in slot 1 from index start, writing each one; 1000 ends the chain.
    public static void copyChain(int[] chain, int start, int pos, GameState state) {
        // pos is the next index to write in chain. The terminating 1000 is written too, and the
        // chain only stops when that value is reached.
        int next = ((int[]) state.slots[1])[start];
        int nextPos = pos + 1;
        chain[pos] = next;
        if (next == 1000) {
            return;
        }

        // Each call follows one link, so the chain must reach 1000 without a cycle and chain needs
        // room for every link plus the 1000. Example: links 0 to 3 and 3 to 1000, from start 0,
        // write 3 and then 1000.
        copyChain(chain, next, nextPos, state);
    }

    /**
     * Adds a bar 4 wide between two grid points, vertical when the columns match and horizontal
     * when the rows match, stored in slot 19 at index stats[5].
     */
    public static void drawCell(int startColumn, int startRow, int endColumn, int endRow, GameState state) {
        ((GameState[]) state.slots[19])[state.stats[5]] = new GameState(163);
        attachChild((GameState) state.slots[12], ((GameState[]) state.slots[19])[state.stats[5]]);

        if (startColumn == endColumn) {
            GameState bar = ((GameState[]) state.slots[19])[state.stats[5]];
            // x is the column times the cell width plus phase, centred in the cell. Example: cell
            // width 20, phase 0 and column 2 give 40 + 8 = 48.
            short x = (short) (startColumn * getSizeByKind(state) + state.phase + (getSizeByKind(state) - 4) / 2);
            setPosition(x, (short) ((startRow < endRow ? startRow : endRow) * LineLayout.getStep(state) + state.level + (LineLayout.getStep(state) - 4) / 2),
                    bar);
            GameState sizedBar = ((GameState[]) state.slots[19])[state.stats[5]];
            int gap = endRow - startRow;
            // The bar covers the gap in steps plus 4. Example: rows 1 to 3 with a step of 20 give
            // 44.
            ClueRules.setSize((short) 4, (short) ((gap < 0 ? -gap : gap) * LineLayout.getStep(state) + 4), sizedBar);
        } else if (startRow == endRow) {
            GameState bar = ((GameState[]) state.slots[19])[state.stats[5]];
            setPosition((short) ((startColumn < endColumn ? startColumn : endColumn) * getSizeByKind(state) + state.phase + (getSizeByKind(state) - 4) / 2),
                    (short) (startRow * LineLayout.getStep(state) + state.level + (LineLayout.getStep(state) - 4) / 2),
                    bar);
            GameState sizedBar = ((GameState[]) state.slots[19])[state.stats[5]];
            int gap = endColumn - startColumn;
            ClueRules.setSize((short) ((gap < 0 ? -gap : gap) * getSizeByKind(state) + 4), (short) 4, sizedBar);
        }

        // A diagonal pair gets a bar with no position or size set; every bar gets the colour
        // triple 0, 0, 0 and is counted in stats[5].
        GameState bar = ((GameState[]) state.slots[19])[state.stats[5]];
        ClueRules.setColors(ActionRules.createTriple(0, 0, 0), bar);
        state.stats[5] = state.stats[5] + 1;
    }

    /**
     * Passes the board's slot-0 page to resetPage, which keeps the scroll of the page's own
     * slot-18 node.
     */
    public static void finishPage(GameState state) {
        resetPage((GameState) state.slots[0]);
    }

    public static void stepState(GameState state) {
        switch (state.kind) {
        // Kind 189 steps the child chosen by stats[0] and then sets stats[0] to -1.
        case 189:
            stepState(((GameState[]) state.slots[0])[state.stats[0]]);
            state.stats[0] = -1;
            break;
        case 159:
            if (((int[]) state.slots[0])[state.stats[0]] > 0) {
                ((int[]) state.slots[0])[state.stats[0]] = ((int[]) state.slots[0])[state.stats[0]] - 1;
            }

            state.stats[0] = 6;
            break;
        // Kind 98 goes from 0 to 1, copying entry 1 of slot 0 into stats[1] and applying opcode
        // 21, and from any other value to 2 with opcode 10.
        case 98:
            state.mode = 0;
            if (state.stats[0] == 0) {
                state.stats[0] = 1;
                state.stats[1] = ((int[]) state.slots[0])[1];
                ActionRules.applyOpcode(21, 0, 0,
                        (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
            } else {
                state.stats[0] = 2;
                ActionRules.applyOpcode(10, 0, 0,
                        (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
            }
            break;
        // Kind 67 only clears its mode.
        case 67:
            state.mode = 0;
            break;
        case 49:
            // Only after step 0 (the opening note): the script moves on past the note's own block
            // (caption only), so each step n shows the block that enables its action.
            if (state.stats[3] == 0) {
                ActionRules.advanceUntilEnd(state);
            }

            state.stats[3] = 10;
            state.stats[2] = state.stats[2] + 1;
            break;
        default:
            // Every other kind sets stats[3] to 8 and counts the step in stats[2].
            state.stats[3] = 8;
            state.stats[2] = state.stats[2] + 1;
        }
    }

    /**
     * Copies length values from the block, starting at offset, into a new String.
     */
    public static String readChars(Block block, int offset, int length) {
        char[] chars = new char[length];

        for (int j = 0; j < length; j = j + 1) {
            // Each stored value is cut down to a 16-bit char. offset advances over length entries
            // of the block starting at offset.
            chars[j] = (char) block.chars[offset++];
        }

        return new String(chars);
    }

    public static void loadProducts(int mode, GameState state) {
        state.stats[4] = mode;
        // Nothing happens unless needsLayout is true for the state; stats[4] is set either way.
        if (needsLayout(state)) {
            // The MG_PRODUCTS property is split on commas once and cached in slot 2 with its count
            // in stats[2] and stats[5]; an invalid property gives a count of 0.
            if ((Block[]) state.slots[2] == null) {
                Block block = new Block(ClueRules.loadProperty(encodeString("MG_PRODUCTS")));
                int count = 0;
                if (ClueRules.isValidText(block)) {
                    Block separator = new Block(encodeString(","));
                    GameState pair = new GameState(block, separator);
                    count = LineLayout.countRuns(pair);
                    state.slots[2] = LineLayout.splitLines(pair, count, state);
                }

                if (state.stats[4] == 2) {
                    // In mode 2 the list is copied into a fresh array; kept ends equal to count, which
                    // becomes the stored count.
                    Block[] blocks = new Block[count];
                    int kept = 0;

                    for (int j = 0; j < count; j = j + 1) {
                        blocks[j] = null;
                        blocks[kept++] = ((Block[]) state.slots[2])[j];
                    }

                    state.slots[2] = null;
                    state.slots[2] = blocks;
                    count = kept;
                }

                state.stats[2] = count;
                state.stats[5] = count;
            }

            // Item 0 of slot 0's list is split the same way into slot 3, also only once.
            if ((Block[]) state.slots[3] == null) {
                Block block = (Block) nextItem(0, (GameState) ((GameState) state.slots[0]).slots[0]);
                Block separator = new Block(encodeString(","));
                GameState pair = new GameState(block, separator);
                state.stats[3] = LineLayout.countRuns(pair);
                state.slots[3] = LineLayout.splitLines(pair, state.stats[3], state);
            }

            // The mode is kept only if some entry of slot 3 equals some entry of slot 2; otherwise
            // stats[4] goes back to 0, and an empty product list always resets it.
            boolean matched = false;
            if (state.stats[2] > 0) {
                for (int j = 0; j < state.stats[3] && !matched; j = j + 1) {
                    Block block = ((Block[]) state.slots[3])[j];

                    for (int k = 0; k < state.stats[2]; k = k + 1) {
                        if (ClueRules.sameContent(((Block[]) state.slots[2])[k], block)) {
                            matched = true;
                            break;
                        }
                    }
                }
            }

            if (!matched) {
                state.stats[4] = 0;
            }
        }
    }

    /**
     * Returns byte 1 of the header bytes in slot 4's slot 0 as a signed value.
     */
    public static int getLineHeight(GameState state) {
        return ((byte[]) ((GameState) state.slots[4]).slots[0])[1];
    }

    /**
     * Builds the frames resetContent later releases: a kind-80 frame in slot 11, a kind-214 frame
     * with a kind-161 companion in slot 13 when the board has a node in slot 11 (kind 1 without),
     * and a kind-183 frame in slot 10.
     */
    public static void initComponents(GameState state) {
        ClueRules.assignParent(state);
        state.slots[11] = new GameState(state, 80);
        LineLayout.initFrame((GameState) state.slots[11]);

        if (((GameState) ActionRules.getRoot().slots[10]).slots[13] != null
                && ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[11] != null) {
            state.slots[12] = new GameState(state, 214);
            state.slots[13] = new GameState(state, (GameState) state.slots[12], 161);
        } else {
            state.slots[12] = new GameState(state, 1);
        }

        LineLayout.initFrame((GameState) state.slots[12]);
        state.slots[10] = new GameState(state, 183);
        LineLayout.initFrame((GameState) state.slots[10]);

        // Opcode 25 is applied unless the board is missing or its current value is 6, the same
        // test handleKeyAction makes.
        if (((GameState) ActionRules.getRoot().slots[10]).slots[13] != null
                && ActionRules.currentValue((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]) != 6) {
            ActionRules.applyOpcode(25, 0, 0,
                    (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
        }
    }

    /**
     * True unless slot 3's stats[0] is 2; createObject uses it to choose kind 132 over 100.
     */
    public static boolean isNotReady(GameState state) {
        return !(((GameState) state.slots[3]).stats[0] == 2);
    }

    // Strips "<n>" and "</>" tags from the text in slot 6, keeping the tag values
    // in slot 2 and the text offsets where they change in slot 9.
    public static void parseTagStack(GameState state) {
        if (state.slots[2] != null) {
            state.slots[2] = null;
        }

        if (state.slots[9] != null) {
            state.slots[9] = null;
        }

        // Texts of three characters or fewer are left alone; the run arrays are sized at a quarter
        // of the length plus two.
        if (state.stats[0] > 3) {
            short length = 0;
            int runCount = 1;
            int depth = 0;
            int quarterLength = state.stats[0] >> 2;
            byte[] runValues = new byte[quarterLength + 2];
            short[] runStarts = new short[quarterLength + 2];

            Block block = new Block((Block) state.slots[6]);
            int textLength = ActionRules.stringLength(block.chars);

            byte[] openTags = new byte[quarterLength + 2];
            short[] stripped = new short[textLength];

            runStarts[length] = 0;
            runValues[length] = 0;
            openTags[length] = 0;

            for (short pos = 0; pos < (short) textLength; pos = (short) (pos + 1)) {
                // Only three-character tags count: '<', one character and '>'. A digit opens a tag
                // with that value and '/' closes the innermost; anything else keeps the '<' as
                // text and goes on with the next character.
                if (pos + 3 <= (short) textLength && block.chars[pos] == '<' && block.chars[pos + 2] == '>') {
                    if (block.chars[pos + 1] == '/') {
                        depth = depth - 1;
                        // "</>" pops the open-tag stack in openTags and returns to the value
                        // beneath it. A run that would start at the same offset, or carry the same
                        // value, is merged into the previous run instead of being added.
                        if (runStarts[runCount - 1] == length || runValues[runCount - 1] == openTags[depth]) {
                            runValues[runCount - 1] = openTags[depth];
                        } else {
                            runStarts[runCount] = length;
                            runValues[runCount++] = openTags[depth];
                        }

                        pos = (short) (pos + 2);
                    } else if (block.chars[pos + 1] >= '0' && block.chars[pos + 1] <= '9') {
                        // Example: 'a<2>b</>c' becomes 'abc' with run starts 0, 1, 2, 4 and values
                        // 0, 2, 0, 0; the last start is always the length plus one.
                        byte value = (byte) (block.chars[pos + 1] - '0');
                        if (runStarts[runCount - 1] == length || runValues[runCount - 1] == value) {
                            runValues[runCount - 1] = value;
                        } else {
                            runStarts[runCount] = length;
                            runValues[runCount++] = value;
                        }

                        depth = depth + 1;
                        openTags[depth] = value;
                        pos = (short) (pos + 2);
                    } else {
                        stripped[length++] = block.chars[pos];
                    }
                } else {
                    stripped[length++] = block.chars[pos];
                }
            }

            runStarts[runCount] = (short) (length + 1);
            runValues[runCount++] = 0;

            // The block gets the stripped characters only when more than two run entries exist;
            // with two or fewer it keeps its original characters and slots 2 and 9 stay null.
            if (runCount > 2) {
                ActionRules.setChars(stripped, 0, length, block);
            }

            int used = runCount;
            state.slots[6] = block;
            // stats[0] is set again from the block now in slot 6.
            state.stats[0] = ActionRules.stringLength(((Block) state.slots[6]).chars);

            if (used > 2) {
                byte[] values = new byte[used];
                short[] starts = new short[used];

                while (--used >= 0) {
                    values[used] = runValues[used];
                    starts[used] = runStarts[used];
                }

                state.slots[2] = values;
                state.slots[9] = starts;
            }
        }
    }

    /**
     * Measures the block's whole text, from 0 to its length, through ClueRules.measureText.
     */
    public static int scanValue(Block block, GameState state) {
        return ClueRules.measureText(block, 0, ActionRules.stringLength(block.chars), true, state);
    }

    /**
     * Runs the opcode step for a screen node according to its kind.
     */
    public static void dispatchOpcode(GameState state) {
        switch (state.kind) {
        case 0:
        case 10:
        case 33:
        case 91:
        case 99:
        case 137:
        case 175:
        case 203:
            // These screens reset their node, except kind 91, which restarts its media; kinds 10
            // and 137 reset only while slot 2's timer differs from its mode.
            boolean release = state.kind != 91;
            if (state.kind == 10 || state.kind == 137) {
                GameState child = (GameState) state.slots[2];
                release = child.timer != child.mode;
            }

            if (release) {
                ClueRules.resetNode(state);
            } else {
                restartMedia(state);
            }
            break;
        case 37:
        case 41:
        case 103:
        case 117:
        case 127:
        case 144:
        case 168:
        case 171:
            LineLayout.replaceChildren(state, ActionRules.getRoot());
            break;
        case 31:
            // Kind 31 applies the menu selection and shows the panel while slot 10's mode is 0.
            ActionRules.applyMenuSelection(state);

            if (((GameState) state.slots[10]).mode == 0) {
                ActionRules.showPanel(state);
            }
            break;
        case 100:
        case 105:
            LineLayout.reset(state);
            break;
        case 19:
        case 58:
        case 61:
        case 73:
        case 115:
        case 150:
        case 166:
        case 172:
            LineLayout.replaceChildren(state, ActionRules.getRoot());
            LineLayout.replaceChildren((GameState) state.slots[14], ActionRules.getRoot());
            break;
        case 69:
            ActionRules.applyMenuSelection(state);
            LineLayout.refreshAll(state);
            if (((GameState) state.slots[10]).mode == 0) {
                ActionRules.showPanel(state);
            }
            break;
        case 18:
        case 90:
            ActionRules.applyMenuSelection(state);
            break;
        case 208:
            // Kind 208 is handled as code 4 through handleStateEvent.
            handleStateEvent(4, state);
            break;
        case 51:
            LineLayout.updateAll(state);
            LineLayout.replaceChildren((GameState) state.slots[22], ActionRules.getRoot());
            break;
        case 132:
            LineLayout.reset(state);
            // Kind 132 resets itself and then dispatches for its slot-20 child.
            dispatchOpcode((GameState) state.slots[20]);
            break;
        case 190:
            LineLayout.updateAll(state);
            refreshSlots(state);
            break;
        default:
            LineLayout.updateAll(state);
        }
    }

    /**
     * Kind 135 reports mode and every other kind selection; collapseTree passes this as the
     * category to fillSequence.
     */
    public static short getOperand(GameState state) {
        return state.kind != 135 ? state.selection : state.mode;
    }

    /**
     * Decides by kind whether a node may take its next layout step.
     */
    public static boolean needsLayout(GameState state) {
        switch (state.kind) {
        case 32:
        case 38:
        case 40:
        case 46:
        case 51:
        case 62:
        case 118:
        case 119:
        case 121:
        case 154:
        case 190:
            return state.flags[2] == 0 || ((GameState) state.slots[19]).stats[2] <= 0
                    ? ClueRules.canContinue(state)
                    : false;
        case 19:
        case 41:
        case 58:
        case 61:
        case 73:
        case 115:
        case 150:
        case 166:
        case 172:
            return ClueRules.canContinue(state);
        case 10:
            return LineLayout.isActive(state);
        case 31:
        case 69:
        case 90:
        case 100:
        case 105:
            return ClueRules.isSingleStep(state);
        case 63:
        case 146:
            return state.stats[5] == 2;
        case 203:
            return needsLayout((GameState) state.slots[6]) && isReady2((GameState) state.slots[5]);
        case 33:
            return isReady2((GameState) state.slots[5]);
        case 53:
            return ((GameState) state.slots[28]).stats[2] <= 0;
        case 18:
            return needsLayout((GameState) state.slots[14]);
        case 132:
            boolean ready = true;
            if (state.stats[2] == 3) {
                ready = ((GameState) state.slots[21]).stats[2] > 750;
            }

            return ready && needsLayout((GameState) state.slots[20]) && ClueRules.isSingleStep(state);
        default:
            return true;
        }
    }

    private static void resetBuffers(GameState state) {
        setState(1, (GameState) state.slots[2]);
        LineLayout.applyMode(5, (GameState) state.slots[2]);
        ActionRules.setState(4, state);
    }

    public static void applyAction(GameState state) {
        GameState resolved = resolveNode((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);

        if (LineLayout.findState(resolved) == 2 || LineLayout.findState(resolved) == 6) {
            ActionRules.drawAt(LineLayout.buildBlock(resolved), 1, getCounter(resolved), (GameState) state.slots[0]);
            LineLayout.setFlagValue(true, (GameState) state.slots[1]);
        } else if (LineLayout.findState(resolved) == 3) {
            ActionRules.setFocusState(false, (GameState) state.slots[1]);
            setState(6, (GameState) state.slots[2]);
            ClueRules.closeNode((GameState) state.slots[3]);
            int baseSize = LineLayout.getBaseSize(resolved);
            ClueRules.addToCurrent(baseSize, ClueRules.getSlotValue(3, resolved));
            LineLayout.changeLevel(baseSize, state);
        } else if (LineLayout.findState(resolved) == 4) {
            ActionRules.mapAndSetFrame(14, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
            setState(7, (GameState) state.slots[2]);
            ActionRules.drawAt(LineLayout.buildBlock(resolved), 5, LineLayout.getBaseSize(resolved), (GameState) state.slots[0]);
            int baseSize = LineLayout.getBaseSize(resolved);
            ClueRules.addToCurrent(baseSize, ClueRules.getSlotValue(4, resolved));
            LineLayout.changeLevel(baseSize, state);
        } else if (LineLayout.findState(resolved) == 5) {
            setState(5, (GameState) state.slots[2]);
            LineLayout.changeLevel(getCounter(resolved), state);
            LineLayout.setFlagValue(true, (GameState) state.slots[1]);
            ActionRules.resetIndicator(state);
        }

        ActionRules.updateCommands(state);
    }

    public static void addMarker(short x, short y, boolean atCorner, boolean vertical, GameState state) {
        ((GameState[]) state.slots[7])[state.stats[1]] = new GameState(163);
        attachChild((GameState) state.slots[12], ((GameState[]) state.slots[7])[state.stats[1]]);

        if (atCorner) {
            setPosition(x, y, ((GameState[]) state.slots[7])[state.stats[1]]);
            GameState marker = ((GameState[]) state.slots[7])[state.stats[1]];
            // When atCorner is set, vertical chooses a 1-wide vertical mark one unit tall or a
            // 1-high horizontal mark one cell wide, placed at x, y.
            short width = vertical ? 1 : getSizeByKind(state);
            short height = vertical ? LineLayout.getStep(state) : 1;
            ClueRules.setSize(width, height, marker);
        } else {
            GameState marker = ((GameState[]) state.slots[7])[state.stats[1]];
            // Otherwise x, y is the centre: half the size is subtracted on each axis, and vertical
            // swaps which axis gets the step and which the unit scale.
            short left = (short) (vertical ? x - ActionRules.getLineWidth(state) / 2 : x - LineLayout.getStep(state) / 2);
            short top = (short) (vertical ? y - LineLayout.getStep(state) / 2 : y - ActionRules.getLineWidth(state) / 2);
            setPosition(left, top, marker);
            GameState sizedMarker = ((GameState[]) state.slots[7])[state.stats[1]];
            short width = vertical ? ActionRules.getLineWidth(state) : LineLayout.getStep(state);
            short height = vertical ? LineLayout.getStep(state) : ActionRules.getLineWidth(state);
            ClueRules.setSize(width, height, sizedMarker);
        }

        GameState marker = ((GameState[]) state.slots[7])[state.stats[1]];
        ClueRules.setColors(ActionRules.createTriple(0, 0, 0), marker);
        state.stats[1] = state.stats[1] + 1;
    }

    // Converts to a zero-terminated array of UTF-16 units.
    public static Block encodeString(String string) {
        char[] chars = string.toCharArray();
        short[] units = new short[chars.length + 1];

        for (int i = 0; i < chars.length; i = i + 1) {
            units[i] = (short) chars[i];
        }

        units[units.length - 1] = 0;
        return new Block(units);
    }

    public static void updateSelection(GameState state) {
        state.slots[12] = (GameState) nextItem(0, (GameState) ((GameState) state.slots[8]).slots[0]);
        boolean sideMode = state.stats[4] == 6 || state.stats[4] == 7;
        boolean bl1 = state.stats[4] == 6;

        if (((GameState) state.slots[12]).level != (bl1 ? 1 : 0)) {
            ((GameState) state.slots[12]).level = (short) (bl1 ? 1 : 0);
            computeBounds((GameState) state.slots[12]);
        }

        ActionRules.assignBytesOnKind((byte[]) nextItem(sideMode ? 2 : 1, (GameState) ((GameState) state.slots[8]).slots[0]),
                (GameState) ((GameState) state.slots[12]).slots[2]);
        attachChild((GameState) state.slots[2], (GameState) state.slots[12]);
    }

    public static void releaseAll(GameState state) {
        for (int i = 0; i < state.stats[0]; i = i + 1) {
            LineLayout.freeTree(((GameState[]) state.slots[6])[i]);
        }
    }

    public static void initialize(GameState state) {
        state.slots[2] = (GameState) nextItem(0, (GameState) ((GameState) state.slots[1]).slots[0]);
        state.slots[11] = (GameState) nextItem(1, (GameState) ((GameState) state.slots[1]).slots[0]);
        LineLayout.setFlagValue(true, (GameState) state.slots[11]);
        state.slots[12] = (GameState) nextItem(2, (GameState) ((GameState) state.slots[1]).slots[0]);

        for (int i = 0; i < 12; i = i + 1) {
            ((GameState[]) state.slots[10])[i] = (GameState) nextItem(32 + i, (GameState) ((GameState) state.slots[1]).slots[0]);
        }

        ActionRules.processState((GameState) state.slots[4]);
    }

    public static void releaseItems(GameState node) {
        for (int i = 0; i < node.stats[1]; ++i) {
            LineLayout.freeTree(((GameState[])node.slots[7])[i]);
        }
    }
    
    public static void setState(final int state, final GameState node) {
        if (node.kind == 4) {
            node.stats[0] = state;
            if (node.stats[0] == 0) {
                LineLayout.setFlagValue(false, (GameState)node.slots[2]);
            }
            else {
                LineLayout.setFlagValue(true, (GameState)node.slots[2]);
            }
        }
        else {
            if (node.stats[4] != state) {
                switch (node.stats[4]) {
                    case 1: {
                        ActionRules.updateButtons(false, node);
                        break;
                    }
                    case 5: {
                        LineLayout.processChildren((GameState)node.slots[4]);
                    }
                    case 3:
                    case 4:
                    case 8:
                    case 9: {
                        LineLayout.setFlagValue(false, (GameState)node.slots[6]);
                        break;
                    }
                    case 0: {
                        LineLayout.setFlagValue(true, (GameState)node.slots[2]);
                        LineLayout.moveToHead((GameState)node.slots[10]);
                        break;
                    }
                }
            }
            switch (state) {
                case 1: {
                    ActionRules.updateButtons(true, node);
                }
                case 2: {
                    setState(0, (GameState)node.slots[5]);
                    break;
                }
                case 4:
                case 5:
                case 8:
                case 9: {
                    LineLayout.setFlagValue(true, (GameState)node.slots[6]);
                    break;
                }
                case 0: {
                    LineLayout.setFlagValue(false, (GameState)node.slots[2]);
                    LineLayout.freeTree((GameState)node.slots[10]);
                    break;
                }
                case 3: {
                    setState(1, (GameState)node.slots[5]);
                    LineLayout.setFlagValue(true, (GameState)node.slots[6]);
                    break;
                }
            }
            node.stats[4] = state;
        }
    }
    
    public static boolean changeSelection(int code, final boolean release, final GameState node) {
        if (code == 0) {
            return false;
        }
        if (code == 24) {
            if (!release) {
                final GameState board = (GameState)LineLayout.globals.slots[4];
                ClueRules.setLevel((short)(board.limit + 51), board);
            }
            return true;
        }
        if (code == 25) {
            if (!release) {
                final GameState board = (GameState)LineLayout.globals.slots[4];
                ClueRules.setLevel((short)(board.limit - 51), board);
            }
            return true;
        }
        final int mapped = ActionRules.remapIndex(code, node);
        final int current = node.stats[1];
        final GameState target = (GameState)node.slots[4];
        if (release) {
            if (current == code) {
                node.stats[1] = 0;
                ActionRules.traverse(target, -121, mapped, target);
            }
            else if (node.flags[3] != 0) {
                changeSelection(current, true, node);
            }
        }
        else if (current != 0) {
            changeSelection(current, true, node);
            if (node.flags[3] == 0) {
                changeSelection(code, false, node);
            }
        }
        else {
            node.stats[1] = code;
            node.stats[0] = Integer.MAX_VALUE;
            ActionRules.traverse(target, -120, mapped, target);
            if ((GameState)node.slots[4] == target) {
                ActionRules.traverse(target, -119, mapped, target);
            }
        }
        return true;
    }
    
    public static void setPosition(final short x, final short y, final GameState node) {
        computeBounds(node);
        node.limit = x;
        node.lastMode = y;
        ClueRules.processTimer(node);
        computeBounds(node);
    }
    
    public static void stepAnimation(final int frame, final int delta, final GameState node) {
        short x = node.mode;
        short y = node.selection;
        if (node.mode != node.flags[0] || node.selection != node.flags[1]) {
            if (node.stats[4] + delta < 400) {
                node.stats[4] += delta;
                x = (short)(node.mode + node.stats[4] * (node.flags[0] - node.mode) / 400);
                y = (short)(node.selection + node.stats[4] * (node.flags[1] - node.selection) / 400);
            }
            else {
                x = node.flags[0];
                y = node.flags[1];
                node.mode = node.flags[0];
                node.selection = node.flags[1];
                node.stats[4] = 0;
            }
        }
        setPosition(x, y, (GameState)node.slots[12]);
    }
    
    /**
     * Writes each char as two bytes, high byte first (UTF-16 big-endian, no BOM), and returns the
     * next free offset. Example: "A" at offset 0 writes 0x00 0x41 and returns 2. The array must
     * hold 2*length bytes from offset.
     */
    private static int writeUtf16(final String text, final byte[] array, int offset) {
        for (int length = text.length(), i = 0; i < length; ++i) {
            final char ch = text.charAt(i);
            array[offset++] = (byte)(ch >>> 8);
            array[offset++] = (byte)(ch & '\u00ff');
        }
        return offset;
    }
    
    public static void updateLayout(final int code, final GameState panel) {
        if (code == 1) {
            final GameState pages = (GameState)((GameState)panel.slots[1]).slots[1];
            final int lineIndex = LineLayout.getLineIndex(pages);
            byte score = 0;
            int total = 0;
            boolean marked = false;
            // Scans at most 12 pages and stops at the first one whose first slot is one. Each page
            // with a positive count adds 4 to the byte score, so score is at most 48.
            for (int i = 0; (!marked && i < 12); ++i) {
                setPageIndex(i, pages);
                if (!LineLayout.isCurrentMarked(pages)) {
                    final int count = ((int[])pages.slots[2])[pages.stats[0]];
                    total += count;
                    if (count > 0) {
                        score += 4;
                    }
                }
                else {
                    marked = true;
                }
            }
            ((int[])panel.slots[4])[1] = total;
            panel.mode = score;
            ((int[])panel.slots[4])[0] = ((int[])panel.slots[4])[1] * 100 / 48;
            setPageIndex(lineIndex, pages);
        }
        else if (code == 4) {
            final int index = ClueRules.getIndex((GameState)panel.slots[0]);
            if (panel.stats[0] > index) {
                ((int[])panel.slots[4])[4] += panel.stats[0] - index;
            }
            panel.stats[0] = index;
        }
    }
    
    public static GameState getItem(final int index, final GameState gameState) {
        final GameState item = ((GameState[])gameState.slots[0])[index];
        ClueRules.seekTo(0, item);
        return item;
    }
    
    public static int getCurrentIndex(final GameState node) {
        if (node.kind != 122) {
            if (node.stats[0] != 0 && node.stats[0] != 1) {
                if (node.stats[1] == -1) {
                    if (((int[])node.slots[0])[node.stats[0]] == -1) {
                        node.stats[1] = 0;
                    }
                    else {
                        node.stats[1] = ((int[])node.slots[0])[node.stats[0]] + 1;
                        if (node.stats[1] >= 3) {
                            node.stats[1] = 0;
                        }
                    }
                    ((int[])node.slots[0])[node.stats[0]] = node.stats[1];
                }
            }
            else {
                node.stats[1] = 0;
                ((int[])node.slots[0])[node.stats[0]] = node.stats[1];
            }
            return node.stats[1];
        }
        return getCurrentIndex((GameState)node.slots[1]);
    }
    
    public static void closeStream(final GameState node) {
        try {
            ((InputStream)node.slots[2]).close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        node.slots[2] = null;
    }
    
    public static void computeBounds(final GameState node) {
        final GameState cursorNode = LineLayout.context;
        final short x = LineLayout.getLength(node);
        final short y = ActionRules.getY(node);
        final short width = ClueRules.getWidth(node);
        final short depth = LineLayout.getDepth(node);
        GameState child = ActionRules.getParentNode(node);
        if (child != null) {
            GameState deepest = node;
            short offsetX = 0;
            short offsetY = 0;
            while (child != null) {
                if (!ClueRules.isReady(child)) {
                    return;
                }
                offsetX += (short)(LineLayout.getLength(child) - child.rank);
                offsetY += (short)(ActionRules.getY(child) - child.flags[0]);
                deepest = child;
                child = ActionRules.getParentNode(child);
            }
            if (ActionRules.getRoot() != deepest) {
                return;
            }
            final short left = (short)(x + offsetX);
            final short top = (short)(y + offsetY);
            final short childLeft = (short)(offsetX + ActionRules.getParentNode(node).rank);
            final short childTop = (short)(offsetY + ActionRules.getParentNode(node).flags[0]);
            final int childRight = childLeft + ClueRules.getWidth(ActionRules.getParentNode(node));
            final int right = left + width;
            final int childBottom = childTop + LineLayout.getDepth(ActionRules.getParentNode(node));
            final int bottom = top + depth;
            short clipLeft = left;
            if (childLeft > left) {
                clipLeft = childLeft;
            }
            short clipTop = top;
            if (childTop > top) {
                clipTop = childTop;
            }
            int clipRight = right;
            if (childRight < right) {
                clipRight = childRight;
            }
            int clipBottom = bottom;
            if (childBottom < bottom) {
                clipBottom = childBottom;
            }
            LineLayout.packRectangle(clipLeft, clipTop, (short)(clipRight - clipLeft), (short)(clipBottom - clipTop), cursorNode);
        }
        else if (node == ActionRules.getRoot()) {
            LineLayout.packRectangle(x, y, width, depth, cursorNode);
        }
    }
    
    public static boolean isCurrentSelected(final GameState node) {
        return ClueRules.isDisabled(((GameState[])node.slots[16])[node.stats[2]]);
    }
    
    public static void positionRelative(final int direction, final GameState node, final GameState parent) {
        int sign = 1;
        int halves = 1;
        if (direction == 2) {
            sign = -1;
            halves = 3;
        }
        int y = LineLayout.getDepth((GameState)parent.slots[2]) - 60;
        final int minY = -15 + LineLayout.getDepth((GameState)parent.slots[2]) - LineLayout.getDepth(node);
        if (y <= minY) {
            y = minY;
        }
        if (parent.stats[3] == 0) {
            setPosition((short)((halves * ClueRules.getWidth((GameState)parent.slots[2]) / 2 - ClueRules.getWidth(node)) / 2 + sign * 71 / 2), (short)y, node);
        }
        else {
            setPosition((short)((ClueRules.getWidth((GameState)parent.slots[2]) - sign * ClueRules.getWidth((GameState)parent.slots[23]) / 2 - ClueRules.getWidth(node)) / 2), (short)y, node);
        }
    }
    
    public static void createItem(final int column, final int startRow, final int endRow, final GameState grid) {
        ((GameState[])grid.slots[6])[grid.stats[0]] = new GameState(163);
        attachChild((GameState)grid.slots[12], ((GameState[])grid.slots[6])[grid.stats[0]]);
        final GameState item = ((GameState[])grid.slots[6])[grid.stats[0]];
        setPosition((short)(column * getSizeByKind(grid) - ActionRules.getLineWidth(grid) / 2 + grid.phase), (short)(startRow * LineLayout.getStep(grid) - ActionRules.getLineWidth(grid) / 2 + grid.level), item);
        final GameState sizedItem = ((GameState[])grid.slots[6])[grid.stats[0]];
        ClueRules.setSize(ActionRules.getLineWidth(grid), (short)(LineLayout.getStep(grid) * (endRow - startRow + 1) + ActionRules.getLineWidth(grid)), sizedItem);
        final GameState colouredItem = ((GameState[])grid.slots[6])[grid.stats[0]];
        ClueRules.setColors(ActionRules.createTriple(0, 0, 0), colouredItem);
    }
    
    private static void vibrateIfEnabled(final int duration) {
        if (LineLayout.isActive(LineLayout.getCachedEntry())) {
            vibrate(duration, LineLayout.getCachedEntry());
        }
    }
    
    public static void handleKeyAction(final GameState node) {
        switch (node.kind) {
            case 132:
            case 105:
            case 100:
            case 90:
            case 69:
            case 31:
            case 18: {
                if (((GameState)ActionRules.getRoot().slots[10]).slots[13] != null && ActionRules.currentValue((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]) != 6) {
                    ActionRules.applyOpcode(25, 0, 0, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
                    break;
                }
                break;
            }
            case 92: {
                ClueRules.dispatchAction(-62, (GameState)((GameState)node.slots[10]).slots[7]);
                break;
            }
        }
    }
    
    public static void selectMenuEntry(final int code) {
        if (LineLayout.root.stats[1] != code) {
            changeSelection(code, false, LineLayout.root);
        }
    }
    
    public static void removeAt(final GameState list, final int index) {
        LineLayout.setFlagValue(false, ((GameState[])list.slots[4])[index]);
        final int count = list.stats[1];
        final short depth = LineLayout.getDepth(((GameState[])list.slots[4])[index]);
        int i = index;
        while (i < count - 1) {
            ActionRules.setEntry(i, ((GameState[])list.slots[4])[i + 1], list);
            setPosition((short)0, (short)(i * depth), ((GameState[])list.slots[4])[i]);
            ++i;
        }
        list.stats[1] = count - 1;
        LineLayout.checkCollisions(list);
        ClueRules.updateScrollLimits(list);
    }
    
    public static void setViewport(final short left, final short top, final short width, final short height, final GameState gameState) {
        ((int[])gameState.slots[1])[4] = left;
        ((int[])gameState.slots[1])[5] = top;
        ((int[])gameState.slots[1])[6] = width;
        ((int[])gameState.slots[1])[7] = height;
    }
    
    public static void handleCommand(final GameState node) {
        switch (node.kind) {
            case 10: {
                final GameState target = (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13];
                if (LineLayout.findState(resolveNode(target)) == 6) {
                    ActionRules.applyOpcode(28, getCounter(resolveNode(target)), 0, target);
                }
                ActionRules.advanceByType(resolveNode(target));
                LineLayout.setFlagValue(true, (GameState)node.slots[1]);
                ActionRules.setState(4, node);
                break;
            }
            case 175: {
                ClueRules.closeNode((GameState)node.slots[3]);
                setState(1, (GameState)node.slots[2]);
                LineLayout.applyMode(5, (GameState)node.slots[2]);
                ActionRules.setState(4, node);
                break;
            }
            default: {
                ActionRules.advanceByType(resolveNode((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]));
                ActionRules.setState(4, node);
                break;
            }
        }
    }
    
    public static int countZeroSlots(final GameState gameState) {
        int count = 0;
        for (int i = 0; i < 3; ++i) {
            if (((int[])gameState.slots[7])[i] == 0) {
                ++count;
            }
        }
        return count;
    }
    
    public static void collapseTree(final GameState node) {
        final GameState table = (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[8];
        final short operand = getOperand(node);
        --node.stats[1];
        final int remaining = node.stats[1];
        final int kindValue = FrameBuilder.getCounter(node);
        if (remaining == 0) {
            final GameState child = (GameState)node.slots[0];
            if (child != null) {
                if (LineLayout.checkValid(child) || LineLayout.isBusy(child)) {
                    releaseSlots(child);
                }
                node.slots[0] = null;
            }
            node.stats[1] = 0;
            node.selection = 31;
            node.mode = 0;
        }
        final int[] indices = new int[15];
        final int count = fillSequence(kindValue, indices, operand, table);
        for (int i = 0; i < count; ++i) {
            collapseTree(ClueRules.getIndexed(indices[i], table));
        }
    }
    
    public static boolean isWithinLimit(final GameState gameState) {
        return gameState.stats[6] < 6 && gameState.stats[6] != -1;
    }
    
    public static void beginTransition(final int direction, final GameState page) {
        boolean transition;
        switch (page.kind) {
            case 105:
            case 100:
            case 132: {
                transition = true;
                break;
            }
            default: {
                transition = direction != 2;
                break;
            }
        }
        if (transition && isReady2(page)) {
            setRegion(7, 39, 8, -14, page);
            final Block icon = new Block(LineLayout.getLabel((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]));
            switch (page.kind) {
                case 105:
                case 100:
                case 132: {
                    ActionRules.drawAt(icon, ActionRules.remapIndex(direction), (GameState)page.slots[10]);
                    break;
                }
                default: {
                    layoutFrame(icon, ActionRules.remapIndex(direction), 6, 1, (GameState)page.slots[10]);
                    break;
                }
            }
            LineLayout.freeTree((GameState)page.slots[10]);
            ActionRules.setFocusState(false, (GameState)page.slots[11]);
        }
        LineLayout.onAction(direction, page);
    }
    
    public static int setPageIndex(final int index, final GameState pages) {
        if (index >= 0 && index < 12) {
            pages.stats[0] = index;
        }
        return pages.stats[0];
    }
    
    public static GameState findChildById(final int id, final GameState gameState) {
        switch (gameState.kind) {
            case 222: {
                for (int i = 0; i < ((Vector)gameState.slots[4]).size(); ++i) {
                    if (getCounter((GameState)((Vector)gameState.slots[4]).elementAt(i)) == id) {
                        return (GameState)((Vector)gameState.slots[4]).elementAt(i);
                    }
                }
                return null;
            }
            case 6: {
                return findChildById(id, (GameState)gameState.slots[10]);
            }
            default: {
                GameState found = null;
                for (int j = 0; j < gameState.stats[0]; ++j) {
                    if (getCounter(((GameState[])gameState.slots[0])[j]) == id) {
                        found = ((GameState[])gameState.slots[0])[j];
                    }
                }
                return found;
            }
        }
    }
    
    public static boolean resolveAndApply(final Block target, final Block search, final Block replacement) {
        final int indexOfSub = LineLayout.indexOfSub(search, target);
        if (indexOfSub != -1) {
            spliceText(indexOfSub, replacement, ActionRules.stringLength(search.chars), target);
        }
        return indexOfSub != -1;
    }
    
    public static int readInt(final GameState stream) {
        switch (stream.kind) {
            case 109: {
                final byte[] array = (byte[])stream.slots[0];
                LineLayout.readFully(array, 0, 4, stream);
                return (array[0] & 0xFF) << 24 | (array[1] & 0xFF) << 16 | (array[2] & 0xFF) << 8 | (array[3] & 0xFF);
            }
            case 198: {
                // high half is read first
                return readShortBigEndian(stream) << 16 | (readShortBigEndian(stream) & 0xFFFF);
            }
            case 131: {
                return readInt((GameState)stream.slots[1]);
            }
            default: {
                final byte[] buffer = (byte[])stream.slots[0];
                final int offset = stream.stats[1];
                final int value = (buffer[offset] & 0xFF) << 24 | (buffer[offset + 1] & 0xFF) << 16 | (buffer[offset + 2] & 0xFF) << 8 | (buffer[offset + 3] & 0xFF);
                stream.stats[1] += 4;
                return value;
            }
        }
    }
    
    public static GameState createPanel(final GameState node) {
        final GameState gameState = new GameState(123);
        final int value = new GameState(LineLayout.toJulianDay(new GameState(123)) - LineLayout.toJulianDay(gameState), ((int[])gameState.slots[0])[3], ((int[])gameState.slots[0])[4], ((int[])gameState.slots[0])[5], 114).stats[0];
        ((GameState)((GameState)node.slots[10]).slots[19]).stats[0] = value;
        return (GameState)((GameState)node.slots[10]).slots[19];
    }
    
    public static short getBaseUnit() {
        return 1;
    }
    
    /**
     * Moves entries at index and above down one slot, starting from the end so nothing is
     * overwritten, and sets each row's y to index times the inserted item's depth. index must be
     * between 0 and the old count, and slot 4 needs room for one more.
     */
    public static void insertAt(final GameState list, final GameState item, final int index) {
        LineLayout.setFlagValue(true, item);
        final int count = list.stats[1];
        ++list.stats[1];
        final short depth = LineLayout.getDepth(item);
        int i = count;
        while (i > index) {
            ActionRules.setEntry(i, ((GameState[])list.slots[4])[i - 1], list);
            setPosition((short)0, (short)(i * depth), ((GameState[])list.slots[4])[i]);
            --i;
        }
        ActionRules.setEntry(index, item, list);
        setPosition((short)0, (short)(index * depth), item);
        LineLayout.checkCollisions(list);
        ClueRules.updateScrollLimits(list);
    }
    
    public static boolean isAtTarget(final GameState gameState) {
        return gameState.stats[6] == gameState.stats[2];
    }
    
    public static void setActiveRecursive(final boolean active, final GameState gameState) {
        switch (gameState.kind) {
            case 25:
            case 163:
            case 192:
            case 196:
            case 230: {
                if (!active) {
                    final GameState root = ActionRules.getRoot();
                    if ((GameState)root.slots[4] == gameState) {
                        LineLayout.replaceChildren(root, ActionRules.getRoot());
                    }
                    return;
                }
                return;
            }
            default: {
                if (!active) {
                    final GameState root = ActionRules.getRoot();
                    if ((GameState)root.slots[4] == gameState) {
                        LineLayout.replaceChildren(root, ActionRules.getRoot());
                    }
                }
                for (GameState child = (GameState)gameState.slots[3]; child != null; child = (GameState)child.slots[0]) {
                    setActiveRecursive(active, child);
                }
                ActionRules.traverse(gameState, -122, active ? 1 : 0, gameState);
            }
        }
    }
    
    public static void setActive(final boolean active, final GameState gameState) {
        ActionRules.traverse(gameState, -128, active ? 1 : 0, gameState);
    }
    
    public static void alignToSibling(final GameState node) {
        final GameState child = ActionRules.getParentNode((GameState)node.slots[4]);
        setPosition((short)(ClueRules.getWidth((GameState)node.slots[2]) - 99), (short)(ActionRules.getY((GameState)node.slots[11]) + LineLayout.getDepth((GameState)node.slots[2]) - 7 - LineLayout.getDepth(child)), child);
    }
    
    private static void raiseMax(final int index, int max, final int[] array) {
        if (max <= array[index]) {
            max = array[index];
        }
        array[index] = max;
    }
    
    public static void applySlotStates(final GameState gameState) {
        final short mode = ((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[11]).mode;
        final GameState first = (GameState)nextItem(5, (GameState)gameState.slots[6]);
        int code = -48;
        if (mode != 0) {
            code = -49;
        }
        ActionRules.setTimer((short)code, first);
        refreshSlots(gameState);
    }
    
    public static void clearCounts(final GameState gameState) {
        switch (gameState.kind) {
            case 39: {
                for (int i = 0; i < ((int[])gameState.slots[0]).length; ++i) {
                    ((int[])gameState.slots[0])[i] = -1;
                }
                break;
            }
            case 26: {
                for (int j = 0; j < gameState.stats[1]; ++j) {
                    ((int[])gameState.slots[0])[j] = 1000;
                }
                for (int k = 0; k < gameState.stats[1]; ++k) {
                    ((int[])gameState.slots[1])[k] = 1000;
                }
                break;
            }
            default: {
                for (int i = 0; i < ((int[])gameState.slots[0]).length; ++i) {
                    ((int[])gameState.slots[0])[i] = 0;
                }
                gameState.stats[0] = 0;
                break;
            }
        }
    }
    
    public static void setFlag(final boolean on, final GameState gameState) {
        final short[] flags = gameState.flags;
        final int index = 4;
        byte value;
        if (on) {
            value = 1;
        }
        else {
            value = 0;
        }
        flags[index] = value;
    }
    
    public static void refreshSlots(final GameState node) {
        boolean firstOn = false;
        final GameState first = (GameState)nextItem(5, (GameState)node.slots[6]);
        final GameState firstMarker = LineLayout.nodeAt(2, first);
        if (ActionRules.getBaseFlag(first) == -48) {
            firstOn = true;
        }
        LineLayout.applyFlag(first, firstMarker, firstOn);
        final GameState second = (GameState)nextItem(6, (GameState)node.slots[6]);
        final GameState secondMarker = LineLayout.nodeAt(2, second);
        LineLayout.applyFlag(second, secondMarker, ActionRules.getBaseFlag(second) == -55);
        final GameState third = (GameState)nextItem(7, (GameState)node.slots[6]);
        final GameState thirdMarker = LineLayout.nodeAt(2, third);
        LineLayout.applyFlag(third, thirdMarker, ActionRules.getBaseFlag(third) == -57);
    }
    
    public static void setMode(final boolean on, final GameState gameState) {
        if (on) {
            LineLayout.writeByte((byte)1, gameState);
        }
        else {
            LineLayout.writeByte((byte)0, gameState);
        }
    }
    
    public static void setRegion(final int firstId, final int firstLevel, final int secondId, final int secondLevel, final GameState gameState) {
        switch (gameState.kind) {
            default: {
                final Block firstText = readBlock(firstId);
                final Block secondText = readBlock(secondId);
                ActionRules.setSourceAndRefresh(firstText, (GameState)gameState.slots[8]);
                LineLayout.setLevel(firstLevel, (GameState)gameState.slots[8]);
                ActionRules.setSourceAndRefresh(secondText, (GameState)gameState.slots[7]);
                LineLayout.setLevel(secondLevel, (GameState)gameState.slots[7]);
                break;
            }
            case 0:
            case 10:
            case 33:
            case 91:
            case 99:
            case 137:
            case 175:
            case 203: {
                setRegion(firstId, firstLevel, secondId, secondLevel, (GameState)gameState.slots[4]);
                break;
            }
        }
    }

    // True when the game board carries a tutorial script in slots[11].
    public static boolean hasPointer(GameState board) {
        return board.slots[11] != null;
    }

    // Opens input field 1 (column) or 2 (row) on the grid's current entry, as keys 3 and 4 do.
    public static void selectField(int field, GameState grid) {
        ActionRules.setFlagOnState(field, ((GameState[]) grid.slots[16])[grid.stats[2]]);
        LineLayout.updateSlotIcons(grid.stats[2], grid);
    }

    // Releases what initComponents built on a page (slots 10 to 13); other pages keep other things
    // there. Slots already cleared are skipped, so a second dispose is harmless.
    public static void resetContent(GameState page) {
        switch (page.kind) {
        case 18:
        case 31:
        case 69:
        case 90:
        case 100:
        case 105:
        case 132:
            page.slots[13] = null;
            if (page.slots[11] != null) {
                releaseSlots((GameState) page.slots[11]);
                page.slots[11] = null;
            }
            if (page.slots[12] != null) {
                releaseSlots((GameState) page.slots[12]);
                page.slots[12] = null;
            }
            if (page.slots[10] != null) {
                releaseSlots((GameState) page.slots[10]);
                page.slots[10] = null;
            }
            break;
        }
    }

    // While suspended (mode 0) a kind-177 node shows and hides its content at once instead of
    // animating it (see LineLayout.setFlagValue); resuming turns the animation back on.
    public static void setSuspended(boolean suspended, GameState node) {
        node.mode = (short) (suspended ? 0 : 1);
    }

    // Readies the kind-120 board for a cursor move: the highlight leaves the old item at once and
    // comes back when the selection box has reached the new one (see ClueRules.update, kind 120).
    public static void prepare(GameState board) {
        setVisibleFlags(false, (GameState) board.slots[5]);
    }

    // Turns a board value into a name code for LineLayout.substituteCode: codes 0 to 7 are kept,
    // any other value becomes 6, the code for nobody (the board's starting value).
    public static int toNumber(int value) {
        if (value < 0 || value > 7) {
            return 6;
        }
        return value;
    }

    // True once the board's scroll (mode) has reached its target (timer), the same test
    // ClueRules.isComplete makes on a step's board.
    public static boolean isFinished(GameState board) {
        return board.mode == board.timer;
    }

    // Keeps the resting scroll of the page's board (slot 18) in flags[2], where the page holds it
    // when the board is released and reads it back when it is laid out again.
    public static void resetPage(GameState page) {
        page.flags[2] = ((GameState) page.slots[18]).mode;
    }
}
