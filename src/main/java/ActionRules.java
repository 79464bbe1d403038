/*
 * Static rules for a tree of GameState nodes, chosen by each node's kind. processState fills a
 * node's slots with items read from its data source through FrameBuilder.nextItem, and applyRule
 * later attaches the node under a parent and positions it. Board kinds go on to buildLayout, which
 * turns the grid in slot 5 into cells, panels, borders and dividers. Input flows through traverse,
 * which offers an event to a node and then to each parent in turn, while isApplicable and
 * handleKey route key actions down to child slots, and applyOpcode turns game codes into queued
 * command records, tutorial steps or counter changes. Most methods reach shared state through
 * getRoot, the node in LineLayout.globals slot 0, and above all through root slot 10 and its slot
 * 13, the board. The rest are helpers for measuring text, clipped and tiled image drawing, sound
 * players, a lock over three threads and a random generator.
 */
import java.io.ByteArrayInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Holds no fields of its own: every method works on the GameState and Block objects passed in, or
 * on LineLayout.globals and the root node reached from it.
 */
public final class ActionRules {
    /**
     * Slot 15 of ctx is the target when choice is 2, and slot 14 for any other value, so choices 1
     * and 2 address the two sides that setFlagOnState later places with the same positionRelative
     * calls.
     */
    public static void applyChoice(int choice, GameState state, GameState ctx) {
        GameState target = (GameState) ctx.slots[14];
        if (choice == 2) {
            target = (GameState) ctx.slots[15];
        }

        if (state != null) {
            // Links the parent and the child before setting the flag and applying the choice, so
            // positionRelative sees a connected, flagged target.
            LineLayout.setImage(state, target);
            FrameBuilder.attachChild((GameState) ctx.slots[2], target);
            LineLayout.setFlagValue(true, target);
            FrameBuilder.positionRelative(choice, target, ctx);
            return;
        }
        // With no state the target is only hidden; it is not detached and keeps whatever image it
        // had.
        LineLayout.setFlagValue(false, target);
    }

    /**
     * Returns the first of the stats[1] children in slot 4 that is ready and whose parent, or an
     * ancestor of it, is the node in slot 7.
     */
    public static GameState findReadyChild(GameState state) {
        GameState[] children = (GameState[]) state.slots[4];
        for (int i = 0; i < state.stats[1]; i++) {
            if (ClueRules.isReady(children[i])) {
                GameState sub = (GameState) state.slots[7];
                if (chainContains(getParentNode(children[i]), sub)) return children[i];
            }
        }
        // When none qualifies, including when stats[1] is 0, child 0 is returned with no readiness
        // check, so slot 4 must hold at least one element.
        return children[0];
    }

    /**
     * Kind 53 draws one unit thinner than every other kind; the three getters here follow the same
     * pattern, 3 or 2, 5 or 4, and 3 or 2.
     */
    public static short getLineWidth(GameState state) {
        if (state.kind != 53) return 3;
        return 2;
    }

    public static short getBarWidth(GameState state) {
        if (state.kind != 53) return 5;
        return 4;
    }

    /**
     * buildLayout halves this inset before use, and integer division makes both values give 1: 3 /
     * 2 and 2 / 2 are each 1.
     */
    public static short getMarkerInset(GameState state) {
        if (state.kind != 53) return 3;
        return 2;
    }

    /**
     * Kinds 18, 31, 69, 90, 100, 105 and 132 only call refreshCursor, which sends code 26 to the
     * board when its current value is not 6; kind 92 sends action -61 to slot 7 of its slot 10;
     * all other kinds do nothing.
     */
    public static void applyKindAction(GameState state) {
        switch (state.kind) {
        case 18:
        case 31:
        case 69:
        case 90:
        case 100:
        case 105:
            refreshCursor();
            break;
        case 132:
            refreshCursor();
            break;
        case 92:
            ClueRules.dispatchAction(-61, (GameState) ((GameState) state.slots[10]).slots[7]);
            break;
        }
    }

    /**
     * Gives the fixed width of 240 that computeLayout uses for both slot 2 and slot 11; kind 146
     * and every other kind get the same value.
     */
    private static short getFixedWidth(GameState state) {
        switch (state.kind) {
        case 146:
            return 240;
        default:
            return 240;
        }
    }

    /**
     * Sets the visibility flag on the four nodes in slot 27, which processState fills for kinds 63
     * and 146 with items 0 to 3 of slot 20's source; the array needs at least four entries.
     */
    public static void applyFlagToSlots(boolean flag, GameState state) {
        LineLayout.setFlagValue(flag, ((GameState[]) state.slots[27])[0]);
        LineLayout.setFlagValue(flag, ((GameState[]) state.slots[27])[1]);
        LineLayout.setFlagValue(flag, ((GameState[]) state.slots[27])[2]);
        LineLayout.setFlagValue(flag, ((GameState[]) state.slots[27])[3]);
    }

    /**
     * Kind 87 keeps its counts in the int array of slot 0 and kind 186 in stats, so this getter
     * and getSecondaryCount hide that difference; for any other kind both return stats[1].
     */
    public static int getPrimaryCount(GameState state) {
        switch (state.kind) {
        case 87:  return ((int[]) state.slots[0])[2];
        case 186: return state.stats[2];
        default:  return state.stats[1];
        }
    }

    /**
     * setSlotValue writes the place this getter reads for kinds 87 and 186: element 1 of the slot
     * 0 array, or stats[0].
     */
    public static int getSecondaryCount(GameState state) {
        switch (state.kind) {
        case 87:  return ((int[]) state.slots[0])[1];
        case 186: return state.stats[0];
        default:  return state.stats[1];
        }
    }

    /**
     * Only the entry cached by LineLayout is enabled or disabled here.
     */
    public static void setEnabledAll(boolean enabled) {
        LineLayout.setEnabled(enabled, LineLayout.getCachedEntry());
    }

    /**
     * stats[0] is cleared first, then the board (root slot 10, slot 13) processes its event before
     * the state releases its current item.
     */
    public static void resetState(GameState state) {
        state.stats[0] = 0;
        GameState board = (GameState) ((GameState) getRoot().slots[10]).slots[13];
        LineLayout.processEvent(board);
        LineLayout.releaseCurrent(state);
    }

    /**
     * After linking, the sound node in root slot 10, slot 11 plays mode 2 once, which
     * mapAndSetFrame maps to frame 2; nothing plays while that node's mode is 0.
     */
    public static void linkAndMap(GameState state) {
        LineLayout.linkNodes(state);
        mapAndSetFrame(2, false, (GameState) ((GameState) getRoot().slots[10]).slots[11]);
    }

    /**
     * True when ClueRules.memberId(1, 0, board) gives 1, the board being root slot 10, slot 13;
     * applyOpcode uses it for steps 5 and 6 of the kind-49 script.
     */
    private static boolean isSideFlagged() {
        return ClueRules.memberId(1, 0, (GameState) ((GameState) getRoot().slots[10]).slots[13]) == 1;
    }

    /**
     * Only kind 233 takes the bytes, with its slot 2 as the header; processState calls this with
     * each label's slot 2, so labels of other kinds ignore their data.
     */
    public static void assignBytesOnKind(byte[] data, GameState state) {
        if (state.kind != 233) return;
        assignBytes((GameState) state.slots[2], data, state);
    }

    public static int getNeutralCount(GameState state) {
        return state.stats[6] == 5 ? 0 : 0;
    }

    /**
     * Reads item 0 of the source under slot 19 as a short array; processState and computeLayout
     * pass it to ClueRules.setColors for slot 21 and the two strips.
     */
    public static short[] getSlotShorts(GameState state) {
        GameState source = (GameState) ((GameState) state.slots[19]).slots[0];
        return (short[]) FrameBuilder.nextItem(0, source);
    }

    /**
     * Lower-cases ASCII letters in place, e.g. 'Q' (81) becomes 'q' (113); every other code is
     * left alone. The array must be zero-terminated, since stringLength sets the bound.
     */
    public static void lowerCase(Block block) {
        int len = stringLength(block.chars);
        int i = 0;
        while(i < len) {
            short c = block.chars[i];
            if (c >= 'A' && c <= 'Z') {
                block.chars[i] = (short) (c - 'A' + 'a');
            }
            i = i + 1;
        }
    }

    /**
     * The sound held in root slot 10, slot 11 is stopped through reset before the state's children
     * are cleared.
     */
    public static void clearState(GameState state) {
        GameState sound = (GameState) ((GameState) getRoot().slots[10]).slots[11];
        reset(sound);
        ClueRules.clearChildren(state);
    }

    /**
     * selection stores the new flag as 0 or 1, and mode records whether anything changed: it
     * becomes 0 only when the flag equals the old selection and mode was already 0. With selection
     * 0 and mode 0, passing true gives mode 1; a later call with true leaves mode at 1, because
     * mode is no longer 0.
     */
    public static void setModeFlag(boolean flag, GameState state) {
        int effectiveFlag = flag ? 1 : 0;
        int modeVal = (state.selection == effectiveFlag && state.mode == 0) ? 0 : 1;
        state.mode = (short) modeVal;
        state.selection = (short) effectiveFlag;
    }

    /**
     * Allocates exactly count bytes and lets LineLayout.readFully fill them from the stream node
     * in slot 1; a count of 0 yields an empty array.
     */
    public static byte[] readBytes(int count, GameState state) {
        byte[] buf = new byte[count];
        LineLayout.readFully(buf, 0, count, (GameState) state.slots[1]);
        return buf;
    }

    /**
     * Compares len shorts of data from offset with the start of the Block in slot 0; no terminator
     * is checked, so the stored text may be longer. A len of 0 returns true.
     */
    public static boolean matchesPrefix(short[] data, int offset, int len, GameState state) {
        short[] chars = ((Block) state.slots[0]).chars;
        int i = 0;
        while(i < len) {
            if (data[i + offset] != chars[i]) {
                return false;
            }
            i++;
        }
        return true;
    }

    // Steps forward until the looked-up value is one of the end markers (-127 or -123)
    public static void advanceUntilEnd(GameState state) {
        // stats[0] is incremented before the first lookup, so the entry at the current index is
        // never tested and each call moves at least one step; the script must hold a marker
        // further on.
        int val;
        do {
            int idx = state.stats[0] + 1;
            state.stats[0] = idx;
            val = lookupValue(idx, state);
            if (val == -127 || val == -123) break;
        } while (true);
        // stats[1] ends on the index of the marker found.
        state.stats[1] = state.stats[0];
    }

    /**
     * The table is collapsed right after the item is read, so each call loads the same table anew.
     */
    public static Block getBlock(int idx) {
        GameState table = ClueRules.loadTable(-2135031626);
        Block block = (Block) FrameBuilder.nextItem(idx, (GameState) table.slots[0]);
        FrameBuilder.collapseTree(table);
        return block;
    }

    /**
     * Takes the start index kept in stats[0] of the slot 16 entry chosen by stats[2] and returns
     * the index just before it; a start of 0 gives -1.
     */
    public static int getLastIndex(GameState state) {
        int lastStart = ((GameState[]) state.slots[16])[state.stats[2]].stats[0];
        return lastStart - 1;
    }

    /**
     * Kind 113 forwards to the node in slot 0, recursively; any other kind reads lastMode while
     * holding the lock, as setVolume and isPaused do.
     */
    public static short getLastModeOf(GameState state) {
        if (state.kind != 113) {
            lockThread();
            short mode = state.lastMode;
            ClueRules.releaseLock();
            return mode;
        }
        return getLastModeOf((GameState) state.slots[0]);
    }

    /**
     * Linear scan of the first count entries; null entries are skipped and the first entry whose
     * Block in slot 1 has the same content as target is returned, or null when none matches.
     */
    public static GameState findMatchingBlock(GameState[] blocks, int count, Block target, GameState ctx) {
        int i = 0;
        while(i < count) {
            GameState entry = blocks[i];
            if (entry != null) {
                Block block = (Block) entry.slots[1];
                if (ClueRules.sameContent(target, block)) {
                    return entry;
                }
            }
            i++;
        }
        return null;
    }

    // Resolves the child nodes and slot entries of a state according to its kind.
    public static void processState(GameState state) {
        // Most cases read numbered items from the data source at slot 1's slot 0 (some use the
        // sources under slots 19, 5, 4, 0 or 17) and store them in fixed slots; a case that
        // recurses expects the child slot to be set before the call.
        switch (state.kind) {
            case 1:
            case 214:
                {
                    // Kinds 1 and 214 store item 0 in slot 2 and the same node in slot 4, then
                    // take node 1 below it into slot 3; applyRule later positions slot 4.
                    state.slots[2] = (GameState) FrameBuilder.nextItem(0, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[4] = (GameState) state.slots[2];
                    state.slots[3] = LineLayout.nodeAt(1, (GameState) state.slots[4]);
                    return;
                }
            case 4:
                {
                    // Kind 4 reads items 0, 2, 3 and 4, then items 5 to 12 into the array in slot
                    // 7, then item 13 and finally item 1; slot 7 must already hold an array of at
                    // least eight.
                    state.slots[2] = (GameState) FrameBuilder.nextItem(0, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[5] = (GameState) FrameBuilder.nextItem(2, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[3] = (GameState) FrameBuilder.nextItem(3, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[4] = (GameState) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[1]).slots[0]);
                    for (int i = 0; i < 8; i++) {
                        ((GameState[]) state.slots[7])[i] = (GameState) FrameBuilder.nextItem(5 + i, (GameState) ((GameState) state.slots[1]).slots[0]);
                    }
                    state.slots[6] = (GameState) FrameBuilder.nextItem(13, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[8] = (GameState) FrameBuilder.nextItem(1, (GameState) ((GameState) state.slots[1]).slots[0]);
                    return;
                }
            case 18:
                // Kind 18 sets up its own lists through resetView, then processes the node in slot
                // 14.
                resetView(state);
                processState((GameState) state.slots[14]);
                return;
            case 19:
            case 73:
            case 115:
            case 172:
                // Kinds 19, 73, 115 and 172 need only LineLayout.initChild; kind 166 starts the
                // same way below.
                LineLayout.initChild(state);
                return;
            case 31:
                {
                    resetView(state);
                    // The panel, item 21 of the slot 6 list, receives the six labels; the holders
                    // come from items 14 to 19 of the same list.
                    GameState panel = (GameState) FrameBuilder.nextItem(21, (GameState) state.slots[6]);
                    // Slot 15 is processed before the loop because loadSlot reads cells from it for
                    // each row.
                    processState((GameState) state.slots[15]);
                    // Each pass handles row i: the label comes from item 0 of the row's own
                    // source, its image bytes from item 2, and the cell image from loadSlot(i, 0,
                    // ...) of slot 15; slots 16, 20 and 21 need six entries each.
                    for (int i = 0; i < 6; i++) {
                        GameState source = (GameState) ((GameState[]) state.slots[16])[i].slots[0];
                        ((GameState[]) state.slots[20])[i] = (GameState) FrameBuilder.nextItem(0, source);
                        assignBytesOnKind((byte[]) FrameBuilder.nextItem(2, source), (GameState) ((GameState[]) state.slots[20])[i].slots[2]);
                        FrameBuilder.attachChild(panel, ((GameState[]) state.slots[20])[i]);
                        GameState label = ((GameState[]) state.slots[20])[i];
                        // Labels are centred across the panel at y 0: a panel 100 wide and a label
                        // 40 wide give x (100 - 40) / 2 = 30. They start hidden.
                        FrameBuilder.setPosition((short) ((ClueRules.getWidth(panel) - ClueRules.getWidth(((GameState[]) state.slots[20])[i])) / 2), (short) 0, label);
                        LineLayout.setFlagValue(false, ((GameState[]) state.slots[20])[i]);
                        GameState holder = (GameState) FrameBuilder.nextItem(14 + i, (GameState) state.slots[6]);
                        ((GameState[]) state.slots[21])[i] = new GameState(192);
                        GameState cell = ((GameState[]) state.slots[21])[i];
                        LineLayout.setImage(LineLayout.loadSlot(i, 0, (GameState) state.slots[15]), cell);
                        FrameBuilder.attachChild(holder, ((GameState[]) state.slots[21])[i]);
                        LineLayout.applyVariant(((GameState[]) state.slots[21])[i], 7);
                    }
                    // Slots 19, 18 and 23 take items 3, 4 and 6; slot 17 is then built from node 2
                    // of slot 18 with kind 142 and processed at once, so its own case fills its
                    // slot 0.
                    state.slots[19] = (GameState) FrameBuilder.nextItem(3, (GameState) state.slots[6]);
                    state.slots[18] = (GameState) FrameBuilder.nextItem(4, (GameState) state.slots[6]);
                    state.slots[23] = (GameState) FrameBuilder.nextItem(6, (GameState) state.slots[6]);
                    state.slots[17] = new GameState(LineLayout.nodeAt(2, (GameState) state.slots[18]), 142);
                    processState((GameState) state.slots[17]);
                    return;
                }
            case 37:
                {
                    // Kinds 37 and 168 share this pattern with 103, 117, 127, 144, 171 and
                    // resetView: item 0 of the slot 6 list goes into slot 9, then that list's
                    // stats[1] is set to 3.
                    GameState owner = (GameState) state.slots[6];
                    state.slots[9] = (GameState) FrameBuilder.nextItem(0, owner);
                    owner.stats[1] = 3;
                    state.slots[10] = (GameState) FrameBuilder.nextItem(3, (GameState) state.slots[6]);
                    return;
                }
            case 41:
                // setupSubcomponents does the same slot 9 step and also loads the styles table
                // into slot 10.
                setupSubcomponents(state);
                return;
            case 46:
                // Kinds 46 and 154 link their nodes and then process the child in slot 21, which
                // isApplicable and handleKey also delegate to.
                LineLayout.initLinks(state);
                processState((GameState) state.slots[21]);
                return;
            case 47:
            case 208:
                return;
            case 52:
                // Kind 52 reads six groups of three items: item 3i is a node for slot 4, items 3i
                // + 1 and 3i + 2 are byte arrays for positions 2i and 2i + 1 of slot 3. For i = 2
                // that is node item 6 and bytes from items 7 and 8 into positions 4 and 5.
                for (int i = 0; i < 6; i++) {
                    ((GameState[]) state.slots[4])[i] = (GameState) FrameBuilder.nextItem(i * 3, (GameState) ((GameState) state.slots[1]).slots[0]);
                    for (int j = 0; j < 2; j++) {
                        ((byte[][]) state.slots[3])[i * 2 + j] = (byte[]) FrameBuilder.nextItem(i * 3 + j + 1, (GameState) ((GameState) state.slots[1]).slots[0]);
                    }
                }
                return;
            case 53:
                {
                    // Kind 53 reads most of its parts from the source under slot 1: items 6 to 9
                    // into the slot 23 array, the short array of item 4 into slot 34, and single
                    // nodes into the other slots.
                    FrameBuilder.initialize(state);
                    for (int i = 0; i < 4; i++) {
                        ((GameState[]) state.slots[23])[i] = (GameState) FrameBuilder.nextItem(6 + i, (GameState) ((GameState) state.slots[1]).slots[0]);
                    }
                    state.slots[22] = (GameState) FrameBuilder.nextItem(24, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[13] = (GameState) FrameBuilder.nextItem(10, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[14] = (GameState) FrameBuilder.nextItem(11, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[34] = (short[]) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[28] = (GameState) FrameBuilder.nextItem(44, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[29] = (GameState) FrameBuilder.nextItem(45, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[32] = (GameState) FrameBuilder.nextItem(17, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[25] = (GameState) FrameBuilder.nextItem(18, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[26] = (GameState) FrameBuilder.nextItem(19, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[18] = (GameState) FrameBuilder.nextItem(20, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[31] = (GameState) FrameBuilder.nextItem(21, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[30] = (GameState) FrameBuilder.nextItem(22, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[20] = (GameState) FrameBuilder.nextItem(23, (GameState) ((GameState) state.slots[1]).slots[0]);
                    // Slots 16 and 15 come from the source under slot 17 instead; buildLayout uses
                    // them as the text styles of the group labels.
                    state.slots[16] = (GameState) FrameBuilder.nextItem(22, (GameState) ((GameState) state.slots[17]).slots[0]);
                    state.slots[15] = (GameState) FrameBuilder.nextItem(21, (GameState) ((GameState) state.slots[17]).slots[0]);
                    return;
                }
            case 58:
            case 61:
            case 150:
                // Kinds 58, 61 and 150 are refreshed by FrameBuilder with no item reads here.
                FrameBuilder.refreshState(state);
                return;
            case 63:
            case 146:
                {
                    // Kinds 63 and 146 read from the source under slot 19 rather than slot 1:
                    // items 3 to 6 into slots 13, 14, 15 and 24.
                    FrameBuilder.initialize(state);
                    state.slots[13] = (GameState) FrameBuilder.nextItem(3, (GameState) ((GameState) state.slots[19]).slots[0]);
                    state.slots[14] = (GameState) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[19]).slots[0]);
                    state.slots[15] = (GameState) FrameBuilder.nextItem(5, (GameState) ((GameState) state.slots[19]).slots[0]);
                    state.slots[24] = (GameState) FrameBuilder.nextItem(6, (GameState) ((GameState) state.slots[19]).slots[0]);
                    GameState target = (GameState) state.slots[21];
                    // The entries from getSlotShorts are stored on slot 21 before its flag is
                    // cleared on the next line.
                    ClueRules.setColors(getSlotShorts(state), target);
                    LineLayout.setFlagValue(false, (GameState) state.slots[21]);
                    state.slots[25] = (GameState) FrameBuilder.nextItem(1, (GameState) ((GameState) state.slots[19]).slots[0]);
                    // The twelve group panels in slot 16 are processed first, then slots 18 and
                    // 17; the last loop fills slot 27 with items 0 to 3 of slot 20's source, which
                    // applyFlagToSlots and refreshCells later show and place.
                    for (int i = 0; i < 12; i++) {
                        processState(((GameState[]) state.slots[16])[i]);
                    }
                    processState((GameState) state.slots[18]);
                    processState((GameState) state.slots[17]);
                    for (int i = 0; i < 4; i++) {
                        ((GameState[]) state.slots[27])[i] = (GameState) FrameBuilder.nextItem(i, (GameState) ((GameState) state.slots[20]).slots[0]);
                    }
                    return;
                }
            case 64:
                // Kind 64 uses groups of four items: item 4i is the node, items 4i + 2 and 4i + 3
                // the bytes, and item 4i + 1 is not read. For i = 1 that is node 4 and bytes 6 and
                // 7 into positions 2 and 3; slot 3 needs eighteen entries and slot 4 nine.
                for (int i = 0; i < 9; i++) {
                    ((GameState[]) state.slots[4])[i] = (GameState) FrameBuilder.nextItem(i * 4, (GameState) ((GameState) state.slots[1]).slots[0]);
                    for (int j = 0; j < 2; j++) {
                        ((byte[][]) state.slots[3])[i * 2 + j] = (byte[]) FrameBuilder.nextItem(2 + i * 4 + j, (GameState) ((GameState) state.slots[1]).slots[0]);
                    }
                }
                return;
            case 69:
                {
                    // After resetView has set slot 9 from the slot 6 list, kind 69 overwrites it
                    // with item 0 of the source under slot 5.
                    resetView(state);
                    state.slots[9] = (GameState) FrameBuilder.nextItem(0, (GameState) ((GameState) state.slots[5]).slots[0]);
                    state.slots[14] = (GameState) FrameBuilder.nextItem(3, (GameState) ((GameState) state.slots[5]).slots[0]);
                    return;
                }
            case 80:
            case 138:
                {
                    // Kinds 80 and 138 keep only item 0, in slot 2.
                    state.slots[2] = (GameState) FrameBuilder.nextItem(0, (GameState) ((GameState) state.slots[1]).slots[0]);
                    return;
                }
            case 86:
                {
                    // Kind 86 stores item 0 in slot 3; positionQuads and resetIndicator work on
                    // its slots 2, 4 and 5.
                    state.slots[3] = (GameState) FrameBuilder.nextItem(0, (GameState) ((GameState) state.slots[1]).slots[0]);
                    return;
                }
            case 90:
            case 105:
                resetView(state);
                return;
            case 94:
                {
                    // Kind 94 reads from the source under slot 0 and puts the item in slot 1;
                    // getParentNode reads slot 2 for this kind, since applyRule moves this item
                    // inside the wrapper in slot 2.
                    state.slots[1] = (GameState) FrameBuilder.nextItem(0, (GameState) ((GameState) state.slots[0]).slots[0]);
                    return;
                }
            case 100:
                // Kind 100 runs resetView and then processes its three parts in slots 14, 15 and
                // 16.
                resetView(state);
                processState((GameState) state.slots[14]);
                processState((GameState) state.slots[15]);
                processState((GameState) state.slots[16]);
                return;
            case 103:
                {
                    // Kind 103 repeats exactly the steps of resetView: slot 9, stats[1] of the
                    // list, then slots 11, 12 and 10 in that order.
                    GameState owner = (GameState) state.slots[6];
                    state.slots[9] = (GameState) FrameBuilder.nextItem(0, owner);
                    owner.stats[1] = 3;
                    processState((GameState) state.slots[11]);
                    processState((GameState) state.slots[12]);
                    processState((GameState) state.slots[10]);
                    return;
                }
            case 117:
                {
                    GameState owner = (GameState) state.slots[6];
                    // Kind 117 takes the same steps without slot 12.
                    state.slots[9] = (GameState) FrameBuilder.nextItem(0, owner);
                    owner.stats[1] = 3;
                    processState((GameState) state.slots[11]);
                    processState((GameState) state.slots[10]);
                    return;
                }
            case 120:
                {
                    // Kind 120 reads item 1 into slot 2, item 2 into slot 11 and item 3 into slot
                    // 9; the two widths below need slot 11 already set.
                    state.slots[2] = (GameState) FrameBuilder.nextItem(1, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[11] = (GameState) FrameBuilder.nextItem(2, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[9] = (GameState) FrameBuilder.nextItem(3, (GameState) ((GameState) state.slots[1]).slots[0]);
                    // percentages of the width of slot 11
                    state.flags[3] = (short) (((Integer) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[1]).slots[0])).intValue() * ClueRules.getWidth((GameState) state.slots[11]) / 100);
                    // The same percentage rule gives selection: an item value of 75 and a slot 11
                    // width of 240 give 75 * 240 / 100 = 180. Multiplying before dividing keeps
                    // the fraction.
                    state.selection = (short) (((Integer) FrameBuilder.nextItem(5, (GameState) ((GameState) state.slots[1]).slots[0])).intValue() * ClueRules.getWidth((GameState) state.slots[11]) / 100);
                    processState((GameState) state.slots[6]);
                    // Item 7 gives the count of entries that follow from item 8 on; stats[2] keeps
                    // it and sizes the new slot 17 array, so a count of 0 leaves an empty array.
                    int count = (Integer) FrameBuilder.nextItem(7, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.stats[2] = count;
                    state.slots[17] = new GameState[state.stats[2]];
                    for (int i = 0; i < state.stats[2]; i++) {
                        ((GameState[]) state.slots[17])[i] = (GameState) FrameBuilder.nextItem(8 + i, (GameState) ((GameState) state.slots[1]).slots[0]);
                    }
                    // Slot 4 is processed only when isWithinLimit reports true, and slots 8 and 7
                    // are optional and checked for null before use.
                    if (FrameBuilder.isWithinLimit(state)) {
                        processState((GameState) state.slots[4]);
                    }
                    if (state.slots[8] != null) {
                        FrameBuilder.updateSelection(state);
                    }
                    if (state.slots[7] != null) {
                        state.slots[13] = (GameState) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[7]).slots[0]);
                        state.slots[14] = (GameState) FrameBuilder.nextItem(6, (GameState) ((GameState) state.slots[7]).slots[0]);
                        state.slots[15] = (GameState) FrameBuilder.nextItem(5, (GameState) ((GameState) state.slots[7]).slots[0]);
                        state.slots[16] = (GameState) FrameBuilder.nextItem(7, (GameState) ((GameState) state.slots[7]).slots[0]);
                    }
                    // Slot 5 is processed last, after all optional parts.
                    processState((GameState) state.slots[5]);
                    return;
                }
            case 127:
            case 144:
                {
                    GameState owner = (GameState) state.slots[6];
                    // Kinds 127 and 144 need only the shared slot 9 step.
                    state.slots[9] = (GameState) FrameBuilder.nextItem(0, owner);
                    owner.stats[1] = 3;
                    return;
                }
            case 132:
                {
                    // Kind 132 reads items 3 and 4 of the source under slot 5 into slots 22 and
                    // 21, then processes six child slots in the order 17, 18, 14, 15, 16, 19.
                    resetView(state);
                    state.slots[22] = (GameState) FrameBuilder.nextItem(3, (GameState) ((GameState) state.slots[5]).slots[0]);
                    state.slots[21] = (GameState) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[5]).slots[0]);
                    processState((GameState) state.slots[17]);
                    processState((GameState) state.slots[18]);
                    processState((GameState) state.slots[14]);
                    processState((GameState) state.slots[15]);
                    processState((GameState) state.slots[16]);
                    processState((GameState) state.slots[19]);
                    return;
                }
            case 142:
                {
                    // Kind 142 takes node 0 below its slot 2 into slot 0; case 31 builds such a
                    // node and processes it at once.
                    state.slots[0] = LineLayout.nodeAt(0, (GameState) state.slots[2]);
                    return;
                }
            case 143:
                {
                    // Kind 143 reads items 0 to 5; items 2 and 3 go to slots 5 and 4 in crossed
                    // order.
                    state.slots[2] = (GameState) FrameBuilder.nextItem(0, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[3] = (GameState) FrameBuilder.nextItem(1, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[5] = (GameState) FrameBuilder.nextItem(2, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[4] = (GameState) FrameBuilder.nextItem(3, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[6] = (GameState) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[7] = (GameState) FrameBuilder.nextItem(5, (GameState) ((GameState) state.slots[1]).slots[0]);
                    return;
                }
            case 154:
                LineLayout.initLinks(state);
                processState((GameState) state.slots[21]);
                return;
            case 166:
                {
                    LineLayout.initChild(state);
                    // Slot 19 is item 9 of the slot 6 list and slot 18 item 0 of the source under
                    // slot 17; the label in slot 18 is attached under slot 19.
                    state.slots[19] = (GameState) FrameBuilder.nextItem(9, (GameState) state.slots[6]);
                    GameState source = (GameState) ((GameState) state.slots[17]).slots[0];
                    state.slots[18] = (GameState) FrameBuilder.nextItem(0, source);
                    FrameBuilder.attachChild((GameState) state.slots[19], (GameState) state.slots[18]);
                    // The variant depends on depth: 2 when slot 19's depth is below the label's,
                    // otherwise 8.
                    if (LineLayout.getDepth((GameState) state.slots[19]) < LineLayout.getDepth((GameState) state.slots[18])) {
                        LineLayout.applyVariant((GameState) state.slots[18], 2);
                    } else {
                        LineLayout.applyVariant((GameState) state.slots[18], 8);
                    }
                    GameState label = (GameState) state.slots[18];
                    // The label keeps its x and moves 14 below its own y, e.g. from y 10 to 24, is
                    // shown, and then gets its image bytes from item 2.
                    FrameBuilder.setPosition(LineLayout.getLength((GameState) state.slots[18]), (short) (getY((GameState) state.slots[18]) + 14), label);
                    LineLayout.setFlagValue(true, (GameState) state.slots[18]);
                    assignBytesOnKind((byte[]) FrameBuilder.nextItem(2, source), (GameState) ((GameState) state.slots[18]).slots[2]);
                    return;
                }
            case 167:
                {
                    // Kind 167 reads items 0, 1, 16 and 17 into slots 2, 6, 5 and 4.
                    state.slots[2] = (GameState) FrameBuilder.nextItem(0, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[6] = (GameState) FrameBuilder.nextItem(1, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[5] = (GameState) FrameBuilder.nextItem(16, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[4] = (GameState) FrameBuilder.nextItem(17, (GameState) ((GameState) state.slots[1]).slots[0]);
                    return;
                }
            case 168:
                {
                    GameState owner = (GameState) state.slots[6];
                    state.slots[9] = (GameState) FrameBuilder.nextItem(0, owner);
                    owner.stats[1] = 3;
                    state.slots[10] = (GameState) FrameBuilder.nextItem(3, (GameState) state.slots[6]);
                    return;
                }
            case 171:
                {
                    GameState owner = (GameState) state.slots[6];
                    state.slots[9] = (GameState) FrameBuilder.nextItem(0, owner);
                    owner.stats[1] = 3;
                    processState((GameState) state.slots[10]);
                    // Three entries of slot 11 come from items 4 to 6 of the slot 6 list; only the
                    // first also gets image bytes from item 3, and each is then sized from the
                    // image in its own slot 2. Slot 13 takes items 7 to 9 in step.
                    for (int i = 0; i < 3; i++) {
                        ((GameState[]) state.slots[11])[i] = (GameState) FrameBuilder.nextItem(4 + i, (GameState) state.slots[6]);
                        if (i == 0) {
                            assignBytesOnKind((byte[]) FrameBuilder.nextItem(3, (GameState) state.slots[6]), (GameState) ((GameState[]) state.slots[11])[i].slots[2]);
                        }
                        GameState item = ((GameState[]) state.slots[11])[i];
                        ClueRules.setSize(FrameBuilder.getDepth((GameState) ((GameState[]) state.slots[11])[i].slots[2]), LineLayout.getImageHeight((GameState) ((GameState[]) state.slots[11])[i].slots[2]), item);
                        ((GameState[]) state.slots[13])[i] = (GameState) FrameBuilder.nextItem(7 + i, (GameState) state.slots[6]);
                    }
                    // Slot 12 takes items 11 to 14 and slot 15 items 25 to 28, with item 10 going
                    // to slot 14 between them.
                    for (int i = 0; i < 4; i++) {
                        ((GameState[]) state.slots[12])[i] = (GameState) FrameBuilder.nextItem(11 + i, (GameState) state.slots[6]);
                    }
                    state.slots[14] = (GameState) FrameBuilder.nextItem(10, (GameState) state.slots[6]);
                    for (int i = 0; i < 4; i++) {
                        ((GameState[]) state.slots[15])[i] = (GameState) FrameBuilder.nextItem(25 + i, (GameState) state.slots[6]);
                    }
                    return;
                }
            case 177:
                {
                    state.slots[2] = (GameState) FrameBuilder.nextItem(0, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[3] = (GameState) FrameBuilder.nextItem(1, (GameState) ((GameState) state.slots[1]).slots[0]);
                    return;
                }
            case 183:
                {
                    // Kind 183 reads items 0, 2, 3 and 4 into slots 2, 5, 4 and 8, leaving item 1
                    // unread, then processes slot 3, which must already be set.
                    state.slots[2] = (GameState) FrameBuilder.nextItem(0, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[5] = (GameState) FrameBuilder.nextItem(2, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[4] = (GameState) FrameBuilder.nextItem(3, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[8] = (GameState) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[1]).slots[0]);
                    processState((GameState) state.slots[3]);
                    return;
                }
            case 201:
                // Kind 201 is only initialised here; buildLayout does the rest when applyRule
                // runs.
                FrameBuilder.initialize(state);
                return;
            case 206:
                {
                    // Kind 206 reads item 2 of slot 1's source, then ten items of the source under
                    // slot 4, and items 2 and 3 of the source under slot 5.
                    state.slots[3] = (GameState) FrameBuilder.nextItem(2, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[23] = (GameState) FrameBuilder.nextItem(3, (GameState) ((GameState) state.slots[4]).slots[0]);
                    state.slots[9] = (GameState) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[4]).slots[0]);
                    state.slots[10] = (GameState) FrameBuilder.nextItem(5, (GameState) ((GameState) state.slots[4]).slots[0]);
                    state.slots[20] = (GameState) FrameBuilder.nextItem(6, (GameState) ((GameState) state.slots[4]).slots[0]);
                    state.slots[21] = (GameState) FrameBuilder.nextItem(7, (GameState) ((GameState) state.slots[4]).slots[0]);
                    state.slots[6] = (GameState) FrameBuilder.nextItem(8, (GameState) ((GameState) state.slots[4]).slots[0]);
                    state.slots[7] = (GameState) FrameBuilder.nextItem(9, (GameState) ((GameState) state.slots[4]).slots[0]);
                    state.slots[18] = (GameState) FrameBuilder.nextItem(10, (GameState) ((GameState) state.slots[4]).slots[0]);
                    state.slots[12] = (GameState) FrameBuilder.nextItem(2, (GameState) ((GameState) state.slots[5]).slots[0]);
                    state.slots[13] = (GameState) FrameBuilder.nextItem(3, (GameState) ((GameState) state.slots[5]).slots[0]);
                    state.slots[22] = (GameState) FrameBuilder.nextItem(24, (GameState) ((GameState) state.slots[4]).slots[0]);
                    state.slots[16] = (GameState) FrameBuilder.nextItem(25, (GameState) ((GameState) state.slots[4]).slots[0]);
                    return;
                }
            default:
                // Any kind not listed only has its links set up by LineLayout.initLinks.
                LineLayout.initLinks(state);
                return;
        }
    }

	/**
	 * Lays out the board of the given state: the group panels, the grid cells,
	 * the run borders along rows and columns and the dividers between cells.
	 */
	private static void buildLayout(final GameState parent, final GameState state) {
		// The holder node in slot 2 joins the parent first; the state itself is hidden and added
		// once to the root's list in slot 6 through addUnique.
		FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
		LineLayout.setFlagValue(false, state);
		addUnique(state);
		switch (state.kind) {
			case 146: {
				// Kind 146 enlarges its board in slot 12 by 76 in width and 124 in depth, e.g. 160
				// by 100 becomes 236 by 224, before computeLayout and before the board is centred
				// below.
				GameState board = (GameState) state.slots[12];
				ClueRules.setSize((short) (ClueRules.getWidth((GameState) state.slots[12]) + 76), (short) (LineLayout.getDepth((GameState) state.slots[12]) + 124), board);
				computeLayout(state);
				LineLayout.setFlagValue(false, (GameState) state.slots[25]);
				break;
			}
			// Kind 63 runs computeLayout without the resize; kinds 53 and 201 skip both.
			case 63: {
				computeLayout(state);
				break;
			}
			default:
				break;
		}
		// Centres the board in slot 12 inside slot 11: widths 240 and 200 give x 20, and the same
		// rule gives y from the two depths.
		GameState content = (GameState) state.slots[12];
		FrameBuilder.setPosition((short) ((ClueRules.getWidth((GameState) state.slots[11]) - ClueRules.getWidth((GameState) state.slots[12])) / 2), (short) ((LineLayout.getDepth((GameState) state.slots[11])
				- LineLayout.getDepth((GameState) state.slots[12])) / 2), content);
		// The minima start at the grid size (stats[3] columns, stats[0] rows) and the maxima at 0,
		// so the first used cell replaces both. If no cell has a group, the minima stay at the
		// size and the maxima at 0, and the spans below come out zero or negative.
		short minCol = (short) ((GameState) state.slots[5]).stats[3];
		short maxCol = 0;
		short minRow = (short) ((GameState) state.slots[5]).stats[0];
		short maxRow = 0;
		// bounding box of every group, in grid cells
		int[] groupMinCol = new int[12];
		int[] groupMaxCol = new int[12];
		int[] groupMinRow = new int[12];
		int[] groupMaxRow = new int[12];
		for (int group = 0; group < 12; ++group) {
			groupMinCol[group] = ((GameState) state.slots[5]).stats[3];
			groupMinRow[group] = ((GameState) state.slots[5]).stats[0];
			groupMaxCol[group] = 0;
			groupMaxRow[group] = 0;
		}
		// One pass over every cell: cells with group -1 or less are skipped, others widen the
		// overall bounds and the bounds of their own group.
		for (short row = 0; row < ((GameState) state.slots[5]).stats[0]; ++row) {
			for (short col = 0; col < ((GameState) state.slots[5]).stats[3]; ++col) {
				int group = LineLayout.getCell(col, row, (GameState) state.slots[5]);
				if (group <= -1) continue;
				if (col < minCol) {
					minCol = col;
				}
				if (row < minRow) {
					minRow = row;
				}
				if (col > maxCol) {
					maxCol = col;
				}
				if (row > maxRow) {
					maxRow = row;
				}
				// For a cell outside the range type whose group slot isSlotOccupied reports free,
				// other kinds attach the group's panel from slot 16 to the board through
				// applyRule, and kind 53 creates a kind-29 area in slot 33.
				if (!FrameBuilder.isInRangeType((int) col, (int) row, (GameState) state.slots[5]) && !FrameBuilder.isSlotOccupied(group, state)) {
					if (state.kind != 53) {
						applyRule((GameState) state.slots[12], ((GameState[]) state.slots[16])[group]);
					} else {
						((GameState[]) state.slots[33])[group] = new GameState(29);
						FrameBuilder.attachChild((GameState) state.slots[12], ((GameState[]) state.slots[33])[group]);
					}
				}
				// Group indices are used directly into arrays of 12, so getCell must return only
				// -1 or 0..11 for cells reached here.
				if (col < groupMinCol[group]) {
					groupMinCol[group] = col;
				}
				if (row < groupMinRow[group]) {
					groupMinRow[group] = row;
				}
				if (col > groupMaxCol[group]) {
					groupMaxCol[group] = col;
				}
				if (row > groupMaxRow[group]) {
					groupMaxRow[group] = row;
				}
			}
		}
		// lastMode and limit hold the used area in pixels: columns 2 to 5 with a cell size of 20
		// give 4 * 20 = 80.
		state.lastMode = (short) ((maxCol - minCol + 1) * FrameBuilder.getSizeByKind(state));
		state.limit = (short) ((maxRow - minRow + 1) * LineLayout.getStep(state));
		// phase centres the used columns on the board: a board 200 wide, cell 20 and columns 2 to
		// 5 give (200 - 20 * 8) / 2 = 20, so column 2 starts at 60 and column 5 ends at 140,
		// leaving 60 on each side.
		state.phase = (short) ((ClueRules.getWidth((GameState) state.slots[12]) - FrameBuilder.getSizeByKind(state) * (maxCol + minCol + 1)) / 2);
		// level is the vertical counterpart, except that the board depth is first reduced by
		// getPosition minus limit, and FrameBuilder.getKind is added after halving.
		state.level = (short) (((LineLayout.getDepth((GameState) state.slots[12]) - (FrameBuilder.getPosition(state) - state.limit)) - LineLayout.getStep(state) * (maxRow + minRow + 1)) / 2 + FrameBuilder
				.getKind(state));
		// timer and rank remember the first used column and row; scrollToItem subtracts twice each
		// when it centres a block.
		state.timer = minCol;
		state.rank = minRow;
		// mode and selection hold the board's current offset inside slot 11, and flags[0] and
		// flags[1] get the same values, so scrollToItem starts with its targets equal to the
		// position.
		state.mode = (short) ((ClueRules.getWidth((GameState) state.slots[11]) - ClueRules.getWidth((GameState) state.slots[12])) / 2);
		state.selection = (short) ((LineLayout.getDepth((GameState) state.slots[11]) - LineLayout.getDepth((GameState) state.slots[12])) / 2);
		state.flags[0] = state.mode;
		state.flags[1] = state.selection;
		// Second pass, per group, using the bounding boxes gathered above.
		for (int group = 0; group < 12; ++group) {
			int left = groupMinCol[group];
			int top = groupMinRow[group];
			int right = groupMaxCol[group];
			int bottom = groupMaxRow[group];
			if (state.kind != 53) {
				if (FrameBuilder.isSlotOccupied(group, state)) {
					GameState panel = ((GameState[]) state.slots[16])[group];
					// Panels of other kinds reach 71 past the cells on the left and right, hence
					// 142 extra width, and 5 above: group columns 1 to 3 with cell 20 and phase 10
					// give x 20 + 10 - 71 = -41 and width 3 * 20 + 142 = 202.
					short panelX = (short) (left * FrameBuilder.getSizeByKind(state) + state.phase - 71);
					short panelY = (short) (top * LineLayout.getStep(state) + state.level - 5);
					short panelWidth = (short) ((right - left + 1) * FrameBuilder.getSizeByKind(state) + 142);
					short panelHeight = (short) ((bottom - top + 1) * LineLayout.getStep(state) + 5);
					FrameBuilder.setPosition(panelX, panelY, (GameState) panel.slots[2]);
					ClueRules.setSize(panelWidth, panelHeight, (GameState) panel.slots[2]);
					ClueRules.updateCellBounds(group, state);
					LineLayout.updateSlotIcons(group, state);
					GameState entry = ((GameState[]) state.slots[16])[group];
					Block caption = ClueRules.fetchText(ClueRules.tableIndex(group, false));
					// The caption parts are created only while slot 19 of the panel entry is null,
					// so a later layout keeps the ones already made.
					if (entry.slots[19] == null) {
						int captionWidth = FrameBuilder.scanValue(caption, (GameState) entry.slots[3]);
						entry.slots[11] = new GameState(163);
						FrameBuilder.attachChild((GameState) entry.slots[2], (GameState) entry.slots[11]);
						GameState backgroundColor = (GameState) entry.slots[11];
						// The caption strip is black, starts at x 71 and is 142 narrower than the
						// panel, so it spans the cells only; its top is its line height plus 4
						// above the panel's bottom edge.
						ClueRules.setColors(createTriple(0, 0, 0), backgroundColor);
						GameState backgroundBox = (GameState) entry.slots[11];
						FrameBuilder.setPosition((short) 71, (short) (LineLayout.getDepth((GameState) entry.slots[2]) - (ClueRules.getLineHeight((GameState) entry.slots[3]) + 4)), backgroundBox);
						GameState backgroundSize = (GameState) entry.slots[11];
						ClueRules.setSize((short) (ClueRules.getWidth((GameState) entry.slots[2]) - 142), ClueRules.getLineHeight((GameState) entry.slots[3]), backgroundSize);
						entry.slots[19] = new GameState(196);
						LineLayout.setStyle((GameState) entry.slots[3], (GameState) entry.slots[19]);
						setSourceAndRefresh(caption, (GameState) entry.slots[19]);
						FrameBuilder.attachChild((GameState) entry.slots[2], (GameState) entry.slots[19]);
						GameState labelBox = (GameState) entry.slots[19];
						// The caption is centred within that strip: a panel 202 wide and a caption
						// 40 wide give x 71 + (60 - 40) / 2 = 81.
						FrameBuilder.setPosition((short) (71 + (ClueRules.getWidth((GameState) entry.slots[2]) - 142 - captionWidth) / 2), (short) (LineLayout.getDepth((GameState) entry.slots[2]) - (ClueRules
								.getLineHeight((GameState) entry.slots[3]) + 4)), labelBox);
						GameState labelSize = (GameState) entry.slots[19];
						ClueRules.setSize(ClueRules.getWidth((GameState) entry.slots[2]), ClueRules.getLineHeight((GameState) entry.slots[3]), labelSize);
						entry.slots[8] = new GameState(163);
						GameState shadowNode = (GameState) entry.slots[8];
						FrameBuilder.attachChild(getParentNode((GameState) entry.slots[2]), shadowNode);
						LineLayout.setFlagValue(false, (GameState) entry.slots[8]);
						GameState shadowColor = (GameState) entry.slots[8];
						ClueRules.setColors(createTriple(0, 0, 0), shadowColor);
						GameState shadowBox = (GameState) entry.slots[8];
						// Shadow copies sit under the panel's parent at offsets taken from the
						// panel and the strip, and are hidden until shown somewhere else.
						FrameBuilder.setPosition((short) (LineLayout.getLength((GameState) entry.slots[2]) + LineLayout.getLength((GameState) entry.slots[11])), (short) (getY((GameState) entry.slots[2])
								+ getY((GameState) entry.slots[11])), shadowBox);
						GameState shadowSize = (GameState) entry.slots[8];
						ClueRules.setSize(ClueRules.getWidth((GameState) entry.slots[11]), LineLayout.getDepth((GameState) entry.slots[11]), shadowSize);
						entry.slots[17] = new GameState(196);
						LineLayout.setStyle((GameState) entry.slots[3], (GameState) entry.slots[17]);
						setSourceAndRefresh(caption, (GameState) entry.slots[17]);
						GameState shadowLabelNode = (GameState) entry.slots[17];
						FrameBuilder.attachChild(getParentNode((GameState) entry.slots[2]), shadowLabelNode);
						LineLayout.setFlagValue(false, (GameState) entry.slots[17]);
						GameState shadowLabelBox = (GameState) entry.slots[17];
						FrameBuilder.setPosition((short) (LineLayout.getLength((GameState) entry.slots[2]) + LineLayout.getLength((GameState) entry.slots[19])), (short) (getY((GameState) entry.slots[2]) + getY((GameState) entry
								.slots[19])), shadowLabelBox);
						GameState shadowLabelSize = (GameState) entry.slots[17];
						ClueRules.setSize(ClueRules.getWidth((GameState) entry.slots[19]), LineLayout.getDepth((GameState) entry.slots[19]), shadowLabelSize);
					}
				}
			} else {
				// For kind 53 the area in slot 33 covers exactly the group's cells, with no
				// margin.
				if (FrameBuilder.isSlotOccupied(group, state)) {
					GameState area = ((GameState[]) state.slots[33])[group];
					FrameBuilder.setPosition((short) (left * FrameBuilder.getSizeByKind(state) + state.phase), (short) (top * LineLayout.getStep(state) + state.level), area);
					GameState areaSize = ((GameState[]) state.slots[33])[group];
					ClueRules.setSize((short) ((right - left + 1) * FrameBuilder.getSizeByKind(state)), (short) ((bottom - top + 1) * LineLayout.getStep(state)), areaSize);
					// A group that the board has an entry for, other than the active entity's
					// group, only has its pending marks cleared and gets no label.
					if (LineLayout.hasEntry(group, (GameState) ((GameState) getRoot().slots[10]).slots[13]) && group != FrameBuilder.getCounter(FrameBuilder
							.getActiveEntity((GameState) ((GameState) getRoot().slots[10]).slots[13]))) {
						LineLayout.clearPendingMarks(group, (GameState) state.slots[5]);
					} else {
						((GameState[]) state.slots[27])[group] = new GameState(196);
						FrameBuilder.attachChild(((GameState[]) state.slots[33])[group], ((GameState[]) state.slots[27])[group]);
						Block caption;
						// The active group uses style slot 15 and text 142 and has its marks
						// cleared; other groups use style slot 16 and the text "?".
						if (group == FrameBuilder.getCounter(FrameBuilder.getActiveEntity((GameState) ((GameState) getRoot().slots[10]).slots[13]))) {
							LineLayout.setStyle((GameState) state.slots[15], ((GameState[]) state.slots[27])[group]);
							caption = ClueRules.fetchText(142);
							LineLayout.clearPendingMarks(group, (GameState) state.slots[5]);
						} else {
							LineLayout.setStyle((GameState) state.slots[16], ((GameState[]) state.slots[27])[group]);
							caption = FrameBuilder.encodeString("?");
							// In the 12 by 12 table of grid slot 5, every entry of row group equal
							// to 1 becomes 100; other values stay.
							GameState grid = (GameState) state.slots[5];
							for (int other = 0; other < 12; ++other) {
								if (((int[][]) grid.slots[5])[group][other] == 1) {
									((int[][]) grid.slots[5])[group][other] = 100;
								}
							}
						}
						// The label is centred in the area both ways, e.g. an area 60 wide and a
						// caption 20 wide give x 20.
						int captionWidth = FrameBuilder.scanValue(caption, (GameState) state.slots[16]);
						setSourceAndRefresh(caption, ((GameState[]) state.slots[27])[group]);
						GameState labelBox = ((GameState[]) state.slots[27])[group];
						FrameBuilder.setPosition((short) ((ClueRules.getWidth(((GameState[]) state.slots[33])[group]) - captionWidth) / 2), (short) (
								(LineLayout.getDepth(((GameState[]) state.slots[33])[group]) - ClueRules.getLineHeight((GameState) state.slots[16])) / 2), labelBox);
						GameState labelSize = ((GameState[]) state.slots[27])[group];
						ClueRules.setSize((short) captionWidth, ClueRules.getLineHeight((GameState) state.slots[16]), labelSize);
					}
				}
			}
		}
		// horizontal runs, one row boundary at a time; also builds the cells of each row
		for (int row = 0; row <= ((GameState) state.slots[5]).stats[0]; ++row) {
			// -1 in both run ends means no border run is open along this row boundary.
			int runStart = -1;
			int runEnd = -1;
			for (int col = 0; col < ((GameState) state.slots[5]).stats[3]; ++col) {
				// The loop runs one row past the grid; that row counts as group -1, so runs along
				// the bottom edge close there and no cell is built for it.
				int cellGroup = row == ((GameState) state.slots[5]).stats[0] ? -1 : LineLayout.getCell(col, row, (GameState) state.slots[5]);
				// A column joins the run when it is on row 0 with a real group (not -1 or 12), or
				// when the cell above is not valid for the same group and the two cells are
				// neither both flagged nor both of the range type.
				if (row == 0 && cellGroup != -1 && cellGroup != 12
						|| !LineLayout.isValidCell(col, row - 1, cellGroup, state)
								&& (!FrameBuilder.isCellFlagged(col, row, (GameState) state.slots[5]) || !FrameBuilder.isCellFlagged(col, row - 1, (GameState) state.slots[5]))
								&& (!FrameBuilder.isInRangeType(col, row, (GameState) state.slots[5]) || !FrameBuilder.isInRangeType(col, row - 1, (GameState) state.slots[5]))) {
					if (runStart < 0) {
						runStart = col;
					}
					if (runStart >= 0) {
						runEnd = col;
					}
				} else {
					// Kind 53 puts a grey divider on the boundary between two range-type cells
					// where the cell above is not valid for this group; dividers are indexed by
					// the running count in stats[0], so slot 6 must be large enough for every
					// divider and border made.
					if (state.kind == 53 && row < ((GameState) state.slots[5]).stats[0] && FrameBuilder.isInRangeType(col, row, (GameState) state.slots[5])
							&& FrameBuilder.isInRangeType(col, row - 1, (GameState) state.slots[5]) && !LineLayout.isValidCell(col, row - 1, cellGroup, state)) {
						((GameState[]) state.slots[6])[state.stats[0]] = new GameState(163);
						FrameBuilder.attachChild((GameState) state.slots[12], ((GameState[]) state.slots[6])[state.stats[0]]);
						GameState divider = ((GameState[]) state.slots[6])[state.stats[0]];
						// The divider is centred on the line: with a base unit of 3 it starts 1
						// before the edge and is the cell size plus 3 wide and 3 deep.
						FrameBuilder.setPosition((short) (col * FrameBuilder.getSizeByKind(state) - FrameBuilder.getBaseUnit() / 2 + state.phase), (short) (row * LineLayout
								.getStep(state) - FrameBuilder.getBaseUnit() / 2 + state.level), divider);
						GameState dividerSize = ((GameState[]) state.slots[6])[state.stats[0]];
						ClueRules.setSize((short) (FrameBuilder.getSizeByKind(state) + FrameBuilder.getBaseUnit()), FrameBuilder.getBaseUnit(), dividerSize);
						GameState dividerColor = ((GameState[]) state.slots[6])[state.stats[0]];
						ClueRules.setColors(createTriple(64, 64, 64), dividerColor);
						state.stats[0] = state.stats[0] + 1;
					}
					// A closed run becomes a border through ClueRules.addChild and stats[0] counts
					// it, so dividers and borders share one counter that this method never resets.
					if (runStart >= 0 && runEnd >= 0) {
						ClueRules.addChild(row, runStart, runEnd, state);
						state.stats[0] = state.stats[0] + 1;
					}
					runStart = -1;
					runEnd = -1;
				}
				// Nothing more is built for the sentinel row or for empty cells.
				if (row == ((GameState) state.slots[5]).stats[0] || cellGroup == -1) continue;
				// For a flagged cell whose neighbour below is flagged but not valid for the same
				// group, three markers go on the shared edge, two of them inset by half the marker
				// inset; the right-hand edge is handled the same way next.
				if (FrameBuilder.isCellFlagged(col, row, (GameState) state.slots[5])) {
					if (FrameBuilder.isCellFlagged(col, row + 1, (GameState) state.slots[5]) && !LineLayout.isValidCell(col, row + 1, cellGroup, state)) {
						FrameBuilder.addMarker((short) (col * FrameBuilder.getSizeByKind(state) + state.phase + getMarkerInset(state) / 2), (short) ((row + 1) * LineLayout.getStep(state) + state.level),
								false, false, state);
						FrameBuilder.addMarker((short) ((col + 1) * FrameBuilder.getSizeByKind(state) + state.phase - getMarkerInset(state) / 2), (short) ((row + 1) * LineLayout.getStep(state) + state.level), false,
								false, state);
						FrameBuilder.addMarker((short) (col * FrameBuilder.getSizeByKind(state) + state.phase - getMarkerInset(state) / 2), (short) ((row + 1) * LineLayout.getStep(state) + state.level), true, false,
								state);
					}
					if (FrameBuilder.isCellFlagged(col + 1, row, (GameState) state.slots[5]) && !LineLayout.isValidCell(col + 1, row, cellGroup, state)) {
						FrameBuilder.addMarker((short) ((col + 1) * FrameBuilder.getSizeByKind(state) + state.phase), (short) (row * LineLayout.getStep(state) + state.level + getMarkerInset(state) / 2), false, true,
								state);
						FrameBuilder.addMarker((short) ((col + 1) * FrameBuilder.getSizeByKind(state) + state.phase), (short) ((row + 1) * LineLayout.getStep(state) + state.level - getMarkerInset(state) / 2), false, true,
								state);
						FrameBuilder.addMarker((short) ((col + 1) * FrameBuilder.getSizeByKind(state) + state.phase), (short) (row * LineLayout.getStep(state) + state.level), true, true, state);
					}
				}
				// Other kinds except 201 build a kind-192 cell at index col + columns * row, e.g.
				// column 3 of row 2 on an 8-column grid is 19.
				short boardKind = state.kind;
				if (boardKind != 53) {
					if (boardKind != 201) {
						int cellIndex = col + ((GameState) state.slots[5]).stats[3] * row;
						((GameState[]) state.slots[26])[cellIndex] = new GameState(192);
						FrameBuilder.attachChild((GameState) state.slots[12], ((GameState[]) state.slots[26])[cellIndex]);
						GameState cellBox = ((GameState[]) state.slots[26])[cellIndex];
						FrameBuilder.setPosition((short) (col * FrameBuilder.getSizeByKind(state) + state.phase), (short) (row * LineLayout.getStep(state) + state.level), cellBox);
						GameState cellSize = ((GameState[]) state.slots[26])[cellIndex];
						ClueRules.setSize(FrameBuilder.getSizeByKind(state), LineLayout.getStep(state), cellSize);
						ClueRules.setActive(true, ((GameState[]) state.slots[26])[cellIndex]);
						GameState cellStyle;
						// Range-type cells take the image in slot 13, other cells the image
						// FrameBuilder.selectChild gives for the group.
						if (FrameBuilder.isInRangeType(col, row, (GameState) state.slots[5])) {
							cellStyle = (GameState) state.slots[13];
						} else {
							cellStyle = FrameBuilder.selectChild(cellGroup, state);
						}
						LineLayout.setImage(cellStyle, ((GameState[]) state.slots[26])[cellIndex]);
					}
				} else {
					// Kind 53 builds a plain kind-163 tile for each cell at the same index.
					int cellIndex = col + ((GameState) state.slots[5]).stats[3] * row;
					((GameState[]) state.slots[8])[cellIndex] = new GameState(163);
					FrameBuilder.attachChild((GameState) state.slots[12], ((GameState[]) state.slots[8])[cellIndex]);
					GameState tileBox = ((GameState[]) state.slots[8])[cellIndex];
					FrameBuilder.setPosition((short) (col * FrameBuilder.getSizeByKind(state) + state.phase), (short) (row * LineLayout.getStep(state) + state.level), tileBox);
					GameState tileSize = ((GameState[]) state.slots[8])[cellIndex];
					ClueRules.setSize(FrameBuilder.getSizeByKind(state), LineLayout.getStep(state), tileSize);
					// Cells outside the range type turn white and get a kind-192 overlay with the
					// slot 13 image; range cells take their group's colours from slot 2 of the
					// slot 10 entry.
					if (!FrameBuilder.isInRangeType(col, row, (GameState) state.slots[5])) {
						GameState tileColor = ((GameState[]) state.slots[8])[cellIndex];
						ClueRules.setColors(createTriple(255, 255, 255), tileColor);
						((GameState[]) state.slots[24])[cellIndex] = new GameState(192);
						FrameBuilder.attachChild((GameState) state.slots[12], ((GameState[]) state.slots[24])[cellIndex]);
						GameState overlayBox = ((GameState[]) state.slots[24])[cellIndex];
						FrameBuilder.setPosition((short) (col * FrameBuilder.getSizeByKind(state) + state.phase), (short) (row * LineLayout.getStep(state) + state.level), overlayBox);
						GameState overlaySize = ((GameState[]) state.slots[24])[cellIndex];
						ClueRules.setSize(FrameBuilder.getSizeByKind(state), LineLayout.getStep(state), overlaySize);
						ClueRules.setActive(true, ((GameState[]) state.slots[24])[cellIndex]);
						LineLayout.setImage((GameState) state.slots[13], ((GameState[]) state.slots[24])[cellIndex]);
					} else {
						ClueRules.setColors((short[]) ((GameState[]) state.slots[10])[cellGroup].slots[2], ((GameState[]) state.slots[8])[cellIndex]);
					}
				}
			}
			// A run still open at the last column is closed here.
			if (runStart >= 0 && runEnd >= 0) {
				ClueRules.addChild(row, runStart, runEnd, state);
				state.stats[0] = state.stats[0] + 1;
			}
		}
		// vertical runs, one column boundary at a time
		for (int col = 0; col <= ((GameState) state.slots[5]).stats[3]; ++col) {
			int runStart = -1;
			int runEnd = -1;
			for (int row = 0; row < ((GameState) state.slots[5]).stats[0]; ++row) {
				// The vertical pass mirrors the horizontal one, running one column past the grid,
				// where the sentinel column counts as group -1.
				int cellGroup = col == ((GameState) state.slots[5]).stats[3] ? -1 : LineLayout.getCell(col, row, (GameState) state.slots[5]);
				if (col == 0 && cellGroup != -1 && cellGroup != 12
						|| !LineLayout.isValidCell(col - 1, row, cellGroup, state)
								&& (!FrameBuilder.isCellFlagged(col, row, (GameState) state.slots[5]) || !FrameBuilder.isCellFlagged(col - 1, row, (GameState) state.slots[5]))
								&& (!FrameBuilder.isInRangeType(col, row, (GameState) state.slots[5]) || !FrameBuilder.isInRangeType(col - 1, row, (GameState) state.slots[5]))) {
					if (runStart < 0) {
						runStart = row;
					}
					if (runStart >= 0) {
						runEnd = row;
					}
				} else {
					// Vertical dividers also need col + 1 inside the grid, since they compare each
					// cell with its right-hand neighbour.
					if (state.kind == 53 && row < ((GameState) state.slots[5]).stats[0] && col + 1 < ((GameState) state.slots[5]).stats[3] && FrameBuilder.isInRangeType(col, row, (GameState) state.slots[5])
							&& FrameBuilder.isInRangeType(col + 1, row, (GameState) state.slots[5]) && !LineLayout.isValidCell(col + 1, row, cellGroup, state)) {
						((GameState[]) state.slots[6])[state.stats[0]] = new GameState(163);
						FrameBuilder.attachChild((GameState) state.slots[12], ((GameState[]) state.slots[6])[state.stats[0]]);
						GameState divider = ((GameState[]) state.slots[6])[state.stats[0]];
						// The y start adds base / 2 plus base % 2: a base of 3 starts the divider
						// 1 + 1 = 2 below the row top.
						FrameBuilder.setPosition((short) ((col + 1) * FrameBuilder.getSizeByKind(state) - FrameBuilder.getBaseUnit() / 2 + state.phase), (short) (row * LineLayout
								.getStep(state) + FrameBuilder.getBaseUnit() / 2 + FrameBuilder.getBaseUnit() % 2 + state.level), divider);
						GameState dividerSize = ((GameState[]) state.slots[6])[state.stats[0]];
						ClueRules.setSize(FrameBuilder.getBaseUnit(), (short) (LineLayout.getStep(state) + FrameBuilder.getBaseUnit()), dividerSize);
						GameState dividerColor = ((GameState[]) state.slots[6])[state.stats[0]];
						ClueRules.setColors(createTriple(64, 64, 64), dividerColor);
						state.stats[0] = state.stats[0] + 1;
					}
					if (runStart >= 0 && runEnd >= 0) {
						// Closed vertical runs go to FrameBuilder.createItem and share the
						// stats[0] counter.
						FrameBuilder.createItem(col, runStart, runEnd, state);
						state.stats[0] = state.stats[0] + 1;
					}
					runStart = -1;
					runEnd = -1;
				}
			}
			if (runStart >= 0 && runEnd >= 0) {
				FrameBuilder.createItem(col, runStart, runEnd, state);
				state.stats[0] = state.stats[0] + 1;
			}
		}
		// After both passes the items are released; kinds other than 53 are done.
		FrameBuilder.releaseItems(state);
		FrameBuilder.releaseAll(state);
		if (state.kind != 53) {
			return;
		}
		// Kind 53 finally passes each occupied group's area to LineLayout.freeTree.
		for (int group = 0; group < 12; ++group) {
			if (FrameBuilder.isSlotOccupied(group, state)) {
				LineLayout.freeTree(((GameState[]) state.slots[33])[group]);
			}
		}
	}

	/**
	 * Stops both the cached entry and the player in slot 0, then calls attachTo with null for slot
	 * 0.
	 */
	public static void reset(final GameState state) {
		FrameBuilder.stopPlayback(LineLayout.getCachedEntry());
		FrameBuilder.stopPlayback((GameState) state.slots[0]);
		LineLayout.attachTo(null, (GameState) state.slots[0]);
	}

    /**
     * Dispatch goes first on the state's kind and then on code; each kind handles only its own
     * codes and returns, and a kind not listed ignores the call. value and extra are arguments
     * whose meaning depends on the code.
     */
    public static void applyOpcode(int code, int value, int extra, GameState state) {
        // Kind 67 turns each recognised opcode into a command record. That record comes from
        // obtainNode, is filled in, queued on slots[0] and then built.
        if (state.kind == 67) {
            // Code 24 sets mode 1 only when the queue in slot 0 is not empty and its head entry,
            // at index stats[1], does not have kind index 7; otherwise mode is left as it was.
            if (code == 24) {
                int hasValidChild;
                if (((GameState) state.slots[0]).stats[0] == 0) {
                    hasValidChild = 0;
                } else {
                    GameState first = (GameState) state.slots[0];
                    if (FrameBuilder.getKindIndex(((GameState[]) first.slots[0])[first.stats[1]]) != 7) {
                        hasValidChild = 1;
                    } else {
                        hasValidChild = 0;
                    }
                }
                if (hasValidChild != 0) {
                    state.mode = 1;
                }
            } else if (code == 5) {
                // Command records keep their type in element 0 of their int array and arguments in
                // elements 1 and 2: code 5 gives type 1, 10 gives 6, 28 gives 0, 21 gives 5, 14
                // gives 3, 13 gives 4 with both arguments, and 22 gives 2.
                GameState command = obtainNode(state);
                ((int[]) command.slots[0])[0] = 1;
                ((int[]) command.slots[0])[1] = value;
                // Queueing always happens before the board is saved to the continue slot (item
                // 4), so the saved queue already holds the record.
                FrameBuilder.enqueue(command, (GameState) state.slots[0]);
                FrameBuilder.restoreSound(command);
            } else if (code == 10) {
                GameState command = obtainNode(state);
                ((int[]) command.slots[0])[0] = 6;
                FrameBuilder.enqueue(command, (GameState) state.slots[0]);
                FrameBuilder.restoreSound(command);
            } else if (code == 28) {
                GameState command = obtainNode(state);
                ((int[]) command.slots[0])[0] = 0;
                ((int[]) command.slots[0])[1] = value;
                FrameBuilder.enqueue(command, (GameState) state.slots[0]);
                FrameBuilder.restoreSound(command);
            } else if (code == 21) {
                GameState command = obtainNode(state);
                ((int[]) command.slots[0])[0] = 5;
                FrameBuilder.enqueue(command, (GameState) state.slots[0]);
                FrameBuilder.restoreSound(command);
            } else if (code == 14) {
                GameState command = obtainNode(state);
                ((int[]) command.slots[0])[0] = 3;
                ((int[]) command.slots[0])[1] = value;
                FrameBuilder.enqueue(command, (GameState) state.slots[0]);
                FrameBuilder.restoreSound(command);
            } else if (code == 13) {
                GameState command = obtainNode(state);
                ((int[]) command.slots[0])[0] = 4;
                ((int[]) command.slots[0])[1] = value;
                ((int[]) command.slots[0])[2] = extra;
                FrameBuilder.enqueue(command, (GameState) state.slots[0]);
                FrameBuilder.restoreSound(command);
            } else if (code == 22) {
                GameState command = obtainNode(state);
                ((int[]) command.slots[0])[0] = 2;
                // For code 22 the value goes through setOperand, which for a record not of kind 93
                // writes element 3.
                setOperand(value, command);
                FrameBuilder.enqueue(command, (GameState) state.slots[0]);
                FrameBuilder.restoreSound(command);
            }

            return;
        }

        // Kind 159 turns each code into a column index and selects it only if its count is
        // positive, otherwise index 6.
        if (state.kind == 159) {
            if (code == 29) {
                selectIfAvailable(1, state);
            } else if (code == 3) {
                selectIfAvailable(0, state);
            } else if (code == 9) {
                selectIfAvailable(4, state);
            } else if (code == 11) {
                selectIfAvailable(5, state);
            } else if (code == 23) {
                selectIfAvailable(2, state);
            } else if (code == 30) {
                selectIfAvailable(3, state);
            }

            return;
        }

        // Kind 49 steps through the second tutorial script: each code is accepted only at its own
        // step number in stats[2], and only while stats[3] holds 10.
        if (state.kind == 49) {
            int accepted = 0;

            if (state.stats[3] == 10) {
                if (code == 8) {
                    if (state.stats[2] == 1) {
                        accepted = 1;
                    }
                } else if (code == 3) {
                    if (state.stats[2] == 8) {
                        accepted = 1;
                    }
                } else if (code == 11) {
                    if (state.stats[2] == 7) {
                        accepted = 1;
                    }
                } else if (code == 32) {
                    if (state.stats[2] == 2) {
                        // Code 32 at step 2 waits until the board in root slot 10/13 reports side
                        // state 3.
                        GameState board = (GameState) ((GameState) getRoot().slots[10]).slots[13];
                        int overlayState = ClueRules.memberId(2, 0, board);
                        if (overlayState == 3) {
                            accepted = 1;
                        }
                    } else if (state.stats[2] == 5) {
                        if (ClueRules.isSpecialActive()) {
                            accepted = 1;
                            // Step 5 is accepted as soon as the special mode is active. The score
                            // is written into the board only when isSideFlagged also holds.
                            if (isSideFlagged()) {
                                GameState board = (GameState) ((GameState) getRoot().slots[10]).slots[13];
                                int score = getScore(1, 0, board);
                                ClueRules.resetEntry(1, 6, score, board);
                            }
                        }
                    } else if (state.stats[2] == 6) {
                        if (isSideFlagged()) {
                            accepted = 1;
                        }
                    }
                } else if (code == 24) {
                    // Code 24 is accepted where the script entry at stats[0] is -128, and the
                    // board entries are refreshed first.
                    if (lookupValue(state.stats[0], state) == -128) {
                        GameState board = (GameState) ((GameState) getRoot().slots[10]).slots[13];
                        refreshEntries(board);
                        accepted = 1;
                    }
                } else if (code == 27) {
                    if (state.stats[2] == 3) {
                        accepted = 1;
                    }
                } else if (code == 34) {
                    if (state.stats[2] == 4) {
                        if (value == 6) {
                            if (extra == 0) {
                                accepted = 1;
                                if (ClueRules.isSpecialActive()) {
                                    GameState board = (GameState) ((GameState) getRoot().slots[10]).slots[13];
                                    int targetValue = ClueRules.memberId(1, 0, board);
                                    ClueRules.resetEntry(1, targetValue, 9, board);
                                }
                            }
                        }
                    }
                }
            }

            // On acceptance stats[3] records the step and advanceUntilEnd moves stats[0] on to the
            // next end marker; a rejected code changes nothing.
            if (accepted != 0) {
                state.stats[3] = state.stats[2];
                advanceUntilEnd(state);
            }

            return;
        }

        // Kind 104 works like kind 49 on the first script, gated by stats[3] equal to 8; code 28
        // is always accepted there, and codes 9 and 22 depend on value.
        if (state.kind == 104) {
            int accepted = 0;

            if (state.stats[3] == 8) {
                if (code == 9) {
                    if (value == 1) {
                        accepted = 1;
                    }
                } else if (code == 3) {
                    if (state.stats[2] == 6) {
                        accepted = 1;
                    }
                } else if (code == 28) {
                    accepted = 1;
                } else if (code == 22) {
                    if (value == 9) {
                        accepted = 1;
                    }
                } else if (code == 24) {
                    if (lookupValue(state.stats[0], state) == -128) {
                        accepted = 1;
                    }
                }
            }

            if (accepted != 0) {
                state.stats[3] = state.stats[2];
                advanceUntilEnd(state);
            }

            return;
        }

        // Kind 6 mostly sets stats[1]: codes 0 and 2 give 6, 3 gives 1, 1 gives 0, 20 gives 7, 7
        // gives 2, 12 and 16 give 4, 15 gives 5, 23 gives 9, 29 gives 10 and 30 gives 11.
        if (state.kind == 6) {
            if (code == 17) {
                // Code 17 resets stats[1] to 6 and re-enters with code 24, which kind 6 itself
                // ignores but passes to both children; the children then also receive 17 from the
                // loop below, so they see 24 and then 17.
                resetSelection(state);
                applyOpcode(24, 0, 0, state);
            } else if (code == 0) {
                state.stats[1] = 6;
            } else if (code == 3) {
                state.stats[1] = 1;
            } else if (code == 1) {
                state.stats[1] = 0;
            } else if (code == 2) {
                state.stats[1] = 6;
            } else if (code == 20) {
                state.stats[1] = 7;
            } else if (code == 7) {
                state.stats[1] = 2;
            } else if (code == 9) {
                // Code 9 sets mode 1 on the slot 10 child selected by stats[1].
                GameState child = getChildByIndex((GameState) state.slots[10]);
                child.mode = 1;
            } else if (code == 12) {
                state.stats[1] = 4;
            } else if (code == 15) {
                state.stats[1] = 5;
            } else if (code == 22) {
                // Code 22 sets selection 1 on the record with key value under the active entity.
                GameState entity = FrameBuilder.getActiveEntity(state);
                GameState found = ClueRules.findByKey(value, entity);
                found.selection = 1;
            } else if (code == 23) {
                state.stats[1] = 9;
            } else if (code == 29) {
                state.stats[1] = 10;
            } else if (code == 30) {
                state.stats[1] = 11;
            } else if (code == 31) {
                // Code 31 stores extra as stats[1] of the slot 10 container.
                GameState container = (GameState) state.slots[10];
                container.stats[1] = extra;
                GameState child = getChildByIndex(container);
            } else if (code == 16) {
                state.stats[1] = 4;
            }

            // Every code, handled here or not, is passed on to the two children in slot 7.
            for (int i = 0; i < 2; i++) {
                GameState child = ((GameState[]) state.slots[7])[i];
                applyOpcode(code, value, extra, child);
            }

            return;
        }

        // Kind 189 steps itself on code 18 and passes every other code to its three children in
        // slot 0.
        if (state.kind == 189) {
            if (code == 18) {
                FrameBuilder.stepState(state);
            } else {
                for (int i = 0; i < 3; i++) {
                    GameState child = ((GameState[]) state.slots[0])[i];
                    applyOpcode(code, value, extra, child);
                }
            }

            return;
        }

        // Kind 24 updates the panel in root slot 10, slot 18: layout 4 or 1 and counter 5, 6 or 7
        // according to code.
        if (state.kind == 24) {
            if (code == 24) {
                GameState panelState = (GameState) ((GameState) getRoot().slots[10]).slots[18];
                FrameBuilder.updateLayout(4, panelState);
            } else if (code == 28 || code == 5) {
                GameState panelState = (GameState) ((GameState) getRoot().slots[10]).slots[18];
                FrameBuilder.incrementCounter(6, panelState);
                GameState panelState2 = (GameState) ((GameState) getRoot().slots[10]).slots[18];
                FrameBuilder.updateLayout(4, panelState2);
            } else if (code == 4) {
                GameState panelState = (GameState) ((GameState) getRoot().slots[10]).slots[18];
                FrameBuilder.incrementCounter(7, panelState);
            } else if (code == 22) {
                GameState panelState = (GameState) ((GameState) getRoot().slots[10]).slots[18];
                FrameBuilder.incrementCounter(5, panelState);
                GameState panelState2 = (GameState) ((GameState) getRoot().slots[10]).slots[18];
                FrameBuilder.updateLayout(4, panelState2);
            } else if (code == 31) {
                GameState panelState = (GameState) ((GameState) getRoot().slots[10]).slots[18];
                FrameBuilder.updateLayout(4, panelState);
            } else if (code == 2) {
                GameState panelState = (GameState) ((GameState) getRoot().slots[10]).slots[18];
                FrameBuilder.updateLayout(1, panelState);
            } else if (code == 25) {
                GameState panelState = (GameState) ((GameState) getRoot().slots[10]).slots[18];
                GameState subPanel = (GameState) panelState.slots[3];
                // Code 25 copies stats[0] of a newly created panel into stats[0] of the panel's
                // slot 3.
                GameState newPanel = FrameBuilder.createPanel(getRoot());
                subPanel.stats[0] = newPanel.stats[0];
            } else if (code == 26) {
                GameState panelState = (GameState) ((GameState) getRoot().slots[10]).slots[18];
                LineLayout.mergeSpacing(panelState);
            }

            return;
        }

        // Kind 98 lowers its count in stats[1] by 2 for codes 6 and 28 and by 4 for code 22, never
        // below 0.
        if (state.kind == 98) {
            if (code == 6) {
                decreaseCount(2, state);
            } else if (code == 12) {
                ClueRules.advanceState(state);
            } else if (code == 22) {
                decreaseCount(4, state);
            } else if (code == 31) {
                GameState board = (GameState) ((GameState) getRoot().slots[10]).slots[13];
                GameState resolvedTarget = FrameBuilder.resolveTarget(board);
                // Works on a temporary copy of slots[5] of the resolved target. The copy is
                // rebuilt only when its stats[0] differs from value, and it is released before
                // decreaseCount is called.
                GameState copy = new GameState((int[][]) resolvedTarget.slots[5], 12);
                int upToDate;
                if (copy.stats[0] == value) {
                    upToDate = 1;
                } else {
                    upToDate = 0;
                }
                if (upToDate == 0) {
                    copy.stats[0] = value;
                    LineLayout.shortestPaths(copy);
                }

                int elem = ((int[]) copy.slots[0])[extra];
                int amount = elem;

                // Values of 100 or more count as value - 99: 103 gives 4 and 100 gives 1, while 7
                // stays 7.
                if (elem >= 100) {
                    amount -= 99;
                }

                ClueRules.releaseState(copy);
                decreaseCount(amount, state);
            } else if (code == 28) {
                decreaseCount(2, state);
            }

            return;
        }
    }

    /**
     * The slot 0 array holds rows of three ints and this writes the middle one: index 2 sets
     * element 7.
     */
    public static void setTableEntry(GameState state, int index, int value) {
        ((int[]) state.slots[0])[index * 3 + 1] = value;
    }

    /**
     * Attaches the state's display nodes under parent and places them according to kind; board
     * kinds hand over to buildLayout. Kinds 52 and 64 attach nothing.
     */
    public static void applyRule(GameState parent, GameState state) {
        if (state.kind == 52 || state.kind == 64) {
            return;
        }

        // Kinds 1 and 214 reset stats[0] and put slot 4 at x 0 with its bottom 20 above y 302: a
        // depth of 30 gives y 252.
        if (state.kind == 1 || state.kind == 214) {
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            state.stats[0] = 0;
            GameState item = (GameState) state.slots[4];
            short x = (short) 0;
            int depth = LineLayout.getDepth((GameState) state.slots[4]);
            short y = (short) (302 - depth - 20);
            FrameBuilder.setPosition(x, y, item);
            return;
        }

        // Kind 4 attaches slot 2 and hides it along with slots 6 and 5.
        if (state.kind == 4) {
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            LineLayout.setFlagValue(false, (GameState) state.slots[2]);
            LineLayout.setFlagValue(false, (GameState) state.slots[6]);
            LineLayout.setFlagValue(false, (GameState) state.slots[5]);
            return;
        }

        // Kind 183 sets up the children of slot 3 under the parent, attaches slot 2 hidden and
        // keeps it in slot 6; handleKey and isApplicable send operations -120 and -119 to that
        // slot 6 node.
        if (state.kind == 183) {
            FrameBuilder.initChildren(parent, 0, (GameState) state.slots[3]);
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            LineLayout.setFlagValue(false, (GameState) state.slots[2]);
            state.slots[6] = (GameState) state.slots[2];
            return;
        }

        // Kind 177 attaches slot 2 and hides the state itself.
        if (state.kind == 177) {
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            LineLayout.setFlagValue(false, state);
            return;
        }

        if (state.kind == 167) {
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            ClueRules.updateFlag(state);
            return;
        }

        if (state.kind == 120) {
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            // Kind 120 puts a shown backing box of kind 163 behind its content: x 0, slot 2's y,
            // 240 wide and as deep as slot 2.
            state.slots[10] = new GameState(163);
            GameState backingBox = (GameState) state.slots[10];
            short offsetX = 0;
            short offsetY = getY((GameState) state.slots[2]);
            FrameBuilder.setPosition(offsetX, offsetY, backingBox);
            GameState backingSize = (GameState) state.slots[10];
            short width = (short) 240;
            int height = LineLayout.getDepth((GameState) state.slots[2]);
            ClueRules.setSize(width, (short) height, backingSize);
            FrameBuilder.attachChild(parent, (GameState) state.slots[10]);
            LineLayout.setFlagValue(true, (GameState) state.slots[10]);
            int endWidth = ClueRules.getWidth((GameState) state.slots[11]);
            int startWidth = ClueRules.getWidth((GameState) state.slots[2]);
            // timer holds how much wider slot 11 is than slot 2, and mode starts at 0;
            // updateButtons enables the right button while mode differs from this same difference.
            state.timer = (short) (endWidth - startWidth);
            state.mode = 0;
            GameState actionView = (GameState) state.slots[12];

            if (actionView != null) {
                // The marker in slot 12 is placed at half its own width plus flags[3].
                int halfWidth = ClueRules.getWidth((GameState) state.slots[12]) / 2;
                short actionX = (short) halfWidth;
                int offset = state.flags[3];
                actionX = (short) (actionX + offset);
                int endActionX = ClueRules.getWidth((GameState) state.slots[11]);
                int startActionX = ClueRules.getWidth((GameState) state.slots[2]);
                // When slot 11 is no wider than slot 2, the marker goes to the middle of flags[3]
                // and selection instead: 60 and 180 give 120, plus half its width.
                if (endActionX <= startActionX) {
                    int left = state.flags[3];
                    int right = state.selection;
                    int middle = (left + right) / 2;
                    short actionWidth = ClueRules.getWidth((GameState) state.slots[12]);
                    int halfAction = actionWidth / 2;
                    actionX = (short) (halfAction + middle);
                }

                GameState actionBox = (GameState) state.slots[12];
                // Its bottom lines up with slot 2's bottom: y is the depth of slot 2 minus the
                // depth of slot 12.
                short actionY = LineLayout.getDepth((GameState) state.slots[2]);
                short actionDepth = LineLayout.getDepth((GameState) state.slots[12]);
                actionY = (short) (actionY - actionDepth);
                FrameBuilder.setPosition(actionX, actionY, actionBox);
            }

            // Slot 4, which processState handled only within the limit, is attached into slot 2
            // only when isWithinLimit holds again.
            boolean refreshed = FrameBuilder.isWithinLimit(state);

            if (refreshed) {
                GameState child = (GameState) state.slots[2];
                GameState detail = (GameState) state.slots[4];
                applyRule(child, detail);
                FrameBuilder.alignToSibling(state);
            }

            addUnique(state);
            FrameBuilder.attachChild((GameState) state.slots[2], (GameState) state.slots[13]);
            GameState body = (GameState) state.slots[13];
            short bodyX = (short) 5;
            short bodyY = LineLayout.getDepth((GameState) state.slots[11]);
            int bodyDepth = LineLayout.getDepth((GameState) state.slots[13]);
            // The body sits 5 from the left; a slot 11 depth of 40 and a body depth of 20 give y
            // 40 - (20 - 14) = 34.
            int bodyLift = bodyDepth - 15 + 1;
            bodyY = (short) (bodyY - bodyLift);
            FrameBuilder.setPosition(bodyX, bodyY, body);
            FrameBuilder.attachChild((GameState) state.slots[2], (GameState) state.slots[14]);
            GameState decor = (GameState) state.slots[14];
            int holderWidth = ClueRules.getWidth((GameState) state.slots[2]);
            int decorWidth = ClueRules.getWidth((GameState) state.slots[14]);
            // The decoration is right-aligned with a margin of 5 and placed with the same vertical
            // rule as the body.
            int decorX = holderWidth - decorWidth;
            decorX -= 5;
            int rowDepth = LineLayout.getDepth((GameState) state.slots[11]);
            int decorDepth = LineLayout.getDepth((GameState) state.slots[14]);
            int decorLift = decorDepth - 15 + 1;
            FrameBuilder.setPosition((short) decorX, (short) (rowDepth - decorLift), decor);
            // Both counters restart before the anchor part in slot 5 and the children of slot 6
            // are set up.
            GameState bodyCounter = (GameState) state.slots[16];
            FrameBuilder.resetCounter(bodyCounter);
            GameState decorCounter = (GameState) state.slots[15];
            FrameBuilder.resetCounter(decorCounter);
            GameState anchor = (GameState) state.slots[2];
            GameState anchorState = (GameState) state.slots[5];
            applyRule(anchor, anchorState);
            FrameBuilder.initChildren((GameState) state.slots[2], 1, (GameState) state.slots[6]);
            return;
        }

        if (state.kind == 201) {
            buildLayout(parent, state);
            return;
        }

        // Kinds 146 and 63 add the four nodes of slot 27 to the board after its layout, all
        // hidden, and hide the state.
        if (state.kind == 146 || state.kind == 63) {
            buildLayout(parent, state);
            int index = 0;
            while (index < 4) {
                GameState header = (GameState) state.slots[12];
                GameState item = ((GameState[]) state.slots[27])[index];
                FrameBuilder.attachChild(header, item);
                LineLayout.setFlagValue(false, ((GameState[]) state.slots[27])[index]);
                index += 1;
            }
            LineLayout.setFlagValue(false, state);
            return;
        }

        // Kind 143 attaches slot 7 hidden before slot 2, then advances its state.
        if (state.kind == 143) {
            FrameBuilder.attachChild(parent, (GameState) state.slots[7]);
            LineLayout.setFlagValue(false, (GameState) state.slots[7]);
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            ClueRules.advanceState(state);
            return;
        }

        // Kind 53 fixes its holder at (0, 30) with size 240 by 200 before the layout.
        if (state.kind == 53) {
            short x = (short) 0;
            short y = (short) 30;
            FrameBuilder.setPosition(x, y, (GameState) state.slots[2]);
            short width = (short) 240;
            short height = (short) 200;
            ClueRules.setSize(width, height, (GameState) state.slots[2]);
            // Item 5 of its source is resolved to the active node, and slot 11 is attached under
            // it at that node's size.
            GameState source = (GameState) ((GameState) state.slots[1]).slots[0];
            GameState item = (GameState) FrameBuilder.nextItem(5, source);
            GameState active = resolveActive(item);
            FrameBuilder.attachChild(active, (GameState) state.slots[11]);
            GameState container = (GameState) state.slots[11];
            int activeWidth = ClueRules.getWidth(active);
            int activeDepth = LineLayout.getDepth(active);
            ClueRules.setSize((short) activeWidth, (short) activeDepth, container);
            // buildLayout runs only after slot 11 has its size, because it centres the board
            // inside slot 11.
            buildLayout(parent, state);
            FrameBuilder.attachChild((GameState) state.slots[2], (GameState) state.slots[32]);
            LineLayout.setFlagValue(false, (GameState) state.slots[32]);
            // Afterwards slot 32 is hidden, a new kind-192 node in slot 21 goes under slot 31,
            // slot 18 turns black and the toggle is switched off.
            state.slots[21] = new GameState(192);
            FrameBuilder.attachChild((GameState) state.slots[31], (GameState) state.slots[21]);
            GameState colorTarget = (GameState) state.slots[18];
            short[] black = createTriple(0, 0, 0);
            ClueRules.setColors(black, colorTarget);
            applyToggle(false, state);
            return;
        }

        // Kind 94 gives its wrapper in slot 2 the size and position of the node in slot 1, then
        // moves that node inside the wrapper and attaches the wrapper, hidden.
        if (state.kind == 94) {
            GameState wrapper = (GameState) state.slots[2];
            int width = ClueRules.getWidth((GameState) state.slots[1]);
            int height = LineLayout.getDepth((GameState) state.slots[1]);
            ClueRules.setSize((short) width, (short) height, wrapper);
            GameState wrapperBox = (GameState) state.slots[2];
            short x = LineLayout.getAbsoluteTop((GameState) state.slots[1]);
            short y = FrameBuilder.getAccumulatedOffset((GameState) state.slots[1]);
            FrameBuilder.setPosition(x, y, wrapperBox);
            FrameBuilder.attachChild((GameState) state.slots[2], (GameState) state.slots[1]);
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            LineLayout.setFlagValue(false, (GameState) state.slots[2]);
            return;
        }

        // Kind 138 attaches slot 2, drops focus, which also hides slot 2, and starts at stats[0]
        // 0.
        if (state.kind == 138) {
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            setFocusState(false, state);
            state.stats[0] = 0;
            return;
        }

        // Kind 206 marks slot 2 with level 1 and attaches slot 23 only when stats[3] is nonzero.
        if (state.kind == 206) {
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            ((GameState) state.slots[2]).level = 1;
            if (state.stats[3] != 0) {
                FrameBuilder.attachChild(parent, (GameState) state.slots[23]);
            }
            state.mode = 1;
            // The entries chosen by stats[0] and stats[2] get focus in slots 6 and 7, the two ends
            // in slots 12 and 13 go into slot 23, and the arrows start disabled.
            LineLayout.focusEntry(state.stats[0], false, (GameState) state.slots[6]);
            boolean enabled = false;
            LineLayout.focusEntry(state.stats[2], false, (GameState) state.slots[7]);
            GameState row = (GameState) state.slots[23];
            GameState head = (GameState) state.slots[12];
            FrameBuilder.attachChild(row, head);
            GameState tailRow = (GameState) state.slots[23];
            GameState tail = (GameState) state.slots[13];
            FrameBuilder.attachChild(tailRow, tail);
            ClueRules.updateArrows(enabled, state);
            FrameBuilder.attachChild(parent, (GameState) state.slots[22]);
            LineLayout.setFlagValue(false, (GameState) state.slots[21]);
            LineLayout.setFlagValue(false, (GameState) state.slots[10]);
            return;
        }

        // Every other kind attaches slot 2 only.
        FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
    }

    /**
     * Kind 93 keeps the operand in stats[0]; other records put it in element 3 of the slot 0 int
     * array, which must have at least four elements.
     */
    public static void setOperand(int code, GameState state) {
        if (state.kind == 93) {
            state.stats[0] = code;
            return;
        }

        ((int[]) state.slots[0])[3] = code;
    }

    /**
     * Applies a new value of stats[3] and moves the layout rectangles to match. A value of 0 and
     * any nonzero value swap which rectangle goes into flags[0..3] and which goes into limit,
     * lastMode, rank and phase. The non-zero branch re-lays the rectangles only on a change from 0.
     */
    public static void setFlagOnState(int state, GameState ctx) {
        // The old value is kept before the overwrite. The oldState check below uses it so the
        // rectangle swap happens only when leaving state 0, not on a change from one nonzero value
        // to another.
        int oldState = ctx.stats[3];
        ctx.stats[3] = state;

        // State 0 moves the rectangle of slot 11, in slot 2's frame, into flags[1], flags[2],
        // flags[3] and flags[0] as x, y, width and depth, and slot 8 takes the rectangle
        // previously held in limit, lastMode, rank and phase.
        if (ctx.stats[3] == 0) {
            ctx.flags[1] = (short) (LineLayout.getLength((GameState) ctx.slots[2]) + LineLayout.getLength((GameState) ctx.slots[11]));
            ctx.flags[2] = (short) (getY((GameState) ctx.slots[2]) + getY((GameState) ctx.slots[11]));
            ctx.flags[3] = ClueRules.getWidth((GameState) ctx.slots[11]);
            ctx.flags[0] = LineLayout.getDepth((GameState) ctx.slots[11]);
            FrameBuilder.setPosition(ctx.limit, ctx.lastMode, (GameState) ctx.slots[8]);
            ClueRules.setSize(ctx.rank, ctx.phase, (GameState) ctx.slots[8]);
            // Those four fields then take slot 23's rectangle with 4 cut from the top: y + 4 and
            // depth - 4.
            ctx.limit = LineLayout.getLength((GameState) ctx.slots[23]);
            ctx.lastMode = (short) (getY((GameState) ctx.slots[23]) + 4);
            ctx.rank = ClueRules.getWidth((GameState) ctx.slots[23]);
            ctx.phase = (short) (LineLayout.getDepth((GameState) ctx.slots[23]) - 4);

            int fullWidth = ClueRules.getWidth((GameState) ctx.slots[2]);
            int leftWidth = ClueRules.getWidth((GameState) ctx.slots[14]);
            int rightWidth = ClueRules.getWidth((GameState) ctx.slots[15]);

            // A worked number: fullWidth 200 and leftWidth 40 give ((100 - 40) / 2) + 35 = 65.
            // Integer division truncates toward zero.
            ctx.flags[4] = (short) (((fullWidth / 2 - leftWidth) / 2) + 35);
            // A worked number: fullWidth 200 and rightWidth 60 give ((300 - 60) / 2) - 35 = 85.
            ctx.flags[5] = (short) (((3 * fullWidth / 2 - rightWidth) / 2) - 35);
            LineLayout.reset2(ctx);
        } else {
            // Any nonzero state attaches slot 23 under slot 2's parent and centres it over slot 2,
            // 4 above slot 11's top: slot 2 at x 10 and 200 wide with slot 23 120 wide give x 10 +
            // 40 = 50.
            GameState parent = getParentNode((GameState) ctx.slots[2]);
            GameState renderer = (GameState) ctx.slots[23];
            FrameBuilder.attachChild(parent, renderer);

            GameState labelBox = (GameState) ctx.slots[2];
            int totalWidth = ClueRules.getWidth(labelBox);
            int contentWidth = ClueRules.getWidth((GameState) ctx.slots[23]);
            int left = LineLayout.getLength(labelBox) + ((totalWidth - contentWidth) / 2);
            int top = getY((GameState) ctx.slots[2]) + getY((GameState) ctx.slots[11]) - 4;
            GameState target = (GameState) ctx.slots[23];
            FrameBuilder.setPosition((short) left, (short) top, target);

            // The entries chosen by stats[0] and stats[2] are focused in slots 6 and 7.
            target = (GameState) ctx.slots[6];
            LineLayout.focusEntry(ctx.stats[0], false, target);
            if (ctx.stats[0] == 0) {
                target = (GameState) ctx.slots[6];
                // stats[3] == 1 passes 1 here. The slot 7 call below passes the opposite value for
                // the other key, so exactly one of the two gets 1 in state 1.
                ClueRules.setRowLabel(target, ctx.stats[0], true, ctx.stats[3] == 1 ? 1 : 0, ctx);
            }

            target = (GameState) ctx.slots[7];
            LineLayout.focusEntry(ctx.stats[2], false, target);
            if (ctx.stats[2] == 0) {
                target = (GameState) ctx.slots[7];
                ClueRules.setRowLabel(target, ctx.stats[2], false, ctx.stats[3] == 1 ? 0 : 1, ctx);
            }

            if (oldState == 0) {
                GameState rect = (GameState) ctx.slots[8];
                int x = LineLayout.getLength((GameState) ctx.slots[2]) + LineLayout.getLength((GameState) ctx.slots[11]);
                int y = getY((GameState) ctx.slots[2]) + getY((GameState) ctx.slots[11]);
                FrameBuilder.setPosition((short) x, (short) y, rect);

                rect = (GameState) ctx.slots[8];
                short width = ClueRules.getWidth((GameState) ctx.slots[11]);
                short height = LineLayout.getDepth((GameState) ctx.slots[11]);
                ClueRules.setSize(width, height, rect);
                ctx.limit = LineLayout.getLength((GameState) ctx.slots[8]);
                ctx.lastMode = getY((GameState) ctx.slots[8]);
                ctx.rank = ClueRules.getWidth((GameState) ctx.slots[8]);
                ctx.phase = LineLayout.getDepth((GameState) ctx.slots[8]);
                ctx.flags[1] = LineLayout.getLength((GameState) ctx.slots[23]);
                ctx.flags[2] = (short) (getY((GameState) ctx.slots[23]) + 4);
                ctx.flags[3] = ClueRules.getWidth((GameState) ctx.slots[23]);
                ctx.flags[0] = (short) (LineLayout.getDepth((GameState) ctx.slots[23]) - 4);

                int offsetX = (ClueRules.getWidth((GameState) ctx.slots[2]) - ClueRules.getWidth((GameState) ctx.slots[23]) / 2 - ClueRules.getWidth((GameState) ctx.slots[14])) / 2;
                ctx.flags[4] = (short) offsetX;
                // This mirrors the flags[4] offset above on the other side. With widths 200, 120
                // and 60, the result is (200 + 60 - 60) / 2 = 100.
                offsetX = (ClueRules.getWidth((GameState) ctx.slots[2]) + ClueRules.getWidth((GameState) ctx.slots[23]) / 2 - ClueRules.getWidth((GameState) ctx.slots[15])) / 2;
                ctx.flags[5] = (short) offsetX;
                LineLayout.reset2(ctx);
            }
        }
        if (ClueRules.isDisabled(ctx)) {
            FrameBuilder.positionRelative(2, (GameState) ctx.slots[15], ctx);
            FrameBuilder.positionRelative(1, (GameState) ctx.slots[14], ctx);
        }
        FrameBuilder.computeBounds(ctx);
    }

    /**
     * Offers the event to d and then to each getParentNode(d) in turn. It stops at the first
     * consumer, or when the chain ends in null. A kind that sets handled to false still gives
     * ClueRules.applyOperation a chance on that same node before moving on.
     */
    public static void traverse(GameState action, int stateTex, int item, GameState d) {
        // Pass the event up the chain until a handler consumes it
        while (true) {
            boolean handled = false;
            switch (d.kind) {
                // These kinds never consume the event themselves. They rely on the applyOperation
                // call after the switch.
                case 5: case 9: case 25: case 29: case 85: case 140: case 148: case 156: case 163: case 192: case 196: case 230: {
                    handled = false;
                }
                    break;
                case 31: {
                    // The event goes to slot 18 only while slot 10 has mode 0. Even then it counts
                    // as handled only for code -111; otherwise handleKey gets a turn.
                    if (((GameState) d.slots[10]).mode == 0) {
                        ClueRules.applyOperation(action, stateTex, item, (GameState) d.slots[18]);
                        if (stateTex == -111) {
                            if (action == (GameState) d.slots[19]) {
                                LineLayout.updateSelection(d);
                                FrameBuilder.buildTable(((GameState) d.slots[19]).stats[2], d);
                                ClueRules.updateLayout((GameState) d.slots[18]);
                                LineLayout.processCommand(d);
                                GameState board = (GameState) (getRoot()).slots[10];
                                board = (GameState) board.slots[13];
                                board.mode = (byte) ((GameState) d.slots[19]).stats[2];
                            }
                            FrameBuilder.adjustScrollOffset((GameState) d.slots[17]);
                            handled = true;
                        }
                    }
                    if (!handled) {
                        handled = FrameBuilder.handleKey(action, stateTex, item, d);
                    }
                }
                    break;
                case 19: case 73: case 115: case 166: case 172: {
                    if (stateTex == -111) {
                        FrameBuilder.adjustScrollOffset((GameState) d.slots[15]);
                        handled = true;
                    }
                    if (!handled) {
                        handled = FrameBuilder.handleKey(action, stateTex, item, d);
                    }
                }
                    break;
                case 51: {
                    handled = FrameBuilder.handleKey(action, stateTex, item, d);
                    if (stateTex == -127 && item == 1) {
                        int state = ((GameState) d.slots[15]).stats[2];
                        if (state != -1) {
                            if (action == ClueRules.getChild(state, (GameState) d.slots[15])) {
                                GameState l11 = ((GameState[]) d.slots[21])[state];
                                GameState t1 = (GameState) d.slots[6];
                                GameState t = (GameState) FrameBuilder.nextItem(32, t1);
                                ClueRules.setColors((short[]) l11.slots[4], t);
                                t = (GameState) FrameBuilder.nextItem(9, t1);
                                setSourceAndRefresh(new Block((Block) l11.slots[3]), t);
                                t = (GameState) FrameBuilder.nextItem(10, t1);
                                setSourceAndRefresh(new Block((Block) l11.slots[2]), t);
                                GameState rule = (GameState) FrameBuilder.nextItem(6, t1);
                                GameState rule1 = (GameState) FrameBuilder.nextItem(7, t1);

                                GameState character = (GameState) (getRoot()).slots[10];
                                character = (GameState) character.slots[12];
                                if (ClueRules.isReady(rule))
                                    FrameBuilder.removeAt((GameState) d.slots[22], 0);
                                if (ClueRules.isReady(rule1))
                                    FrameBuilder.removeAt((GameState) d.slots[22], 0);
                                Block iterTree = (Block) l11.slots[1];

                                int mode = 0;
                                boolean hstr = false;

                                if (hasValidSelection(character) && LineLayout.hasStyleFlag(character)) {
                                    boolean enabled = ClueRules.isValidText(ClueRules.loadProperty(buildBuyUriKey(iterTree, character)));

                                    if (character.stats[0] == 2)
                                        enabled = false;
                                    if (enabled) {
                                        getOrCreateState();
                                        mode = -38;
                                    }
                                }
                                setTimer((short) mode, rule);
                                if (mode != 0) {
                                    hstr = true;
                                    FrameBuilder.insertAt((GameState) d.slots[22], rule, 0);
                                }

                                iterTree = (Block) l11.slots[1];
                                mode = 0;
                                if (hasValidSelection(character)) {
                                    boolean enabled = false;
                                    if (LineLayout.hasStyleFlag(character)) {
                                        enabled = ClueRules.isValidText(ClueRules.loadProperty(FrameBuilder.prefixedText(iterTree, character)));
                                        if (character.stats[1] == 2)
                                            enabled = false;
                                    }

                                    if (enabled) {
                                        getOrCreateState();
                                        mode = -39;
                                    } else if (character.stats[4] != 2)
                                        mode = -34;
                                }

                                setTimer((short) mode, rule1);
                                if (mode != 0)
                                    FrameBuilder.insertAt((GameState) d.slots[22], rule1, hstr ? 1 : 0);

                                if (((GameState) d.slots[22]).stats[1] > 0) {
                                    LineLayout.focusEntry(0, true, (GameState) d.slots[22]);
                                    t = ClueRules.getChild(0, (GameState) d.slots[22]);
                                    ClueRules.setFlags(true, false, t);
                                    if (((GameState) d.slots[22]).stats[1] > 1) {
                                        t = ClueRules.getChild(1, (GameState) d.slots[22]);
                                        ClueRules.setFlags(false, false, t);
                                    }
                                    LineLayout.setEnabled(true, (GameState) d.slots[8]);
                                } else
                                    LineLayout.setEnabled(false, (GameState) d.slots[8]);

                                onEvent(ClueRules.getChild(0, (GameState) d.slots[22]), 0, 0, d);
                            }
                        }
                    }
                }
                    break;

                case 62: {
                    handled = FrameBuilder.handleKey(action, stateTex, item, d);
                    if (!handled && stateTex == -128 && (action instanceof GameState) && FrameBuilder.hasChainTo(action.kind, (short) 148) && item == 1) {
                        short baseFlag = getBaseFlag(action);
                        ClueRules.updateLabels(ClueRules.mapCode(baseFlag), d);
                        handled = true;

                    }
                }
                    break;
                case 190: {
                    // The refresh runs before handleKey, so the handler sees the updated slots.
                    if (stateTex == -111) {
                        FrameBuilder.refreshSlots(d);
                    }
                    handled = FrameBuilder.handleKey(action, stateTex, item, d);
                }
                    break;
                case 69: {
                    if (stateTex == -111) {
                        LineLayout.refreshAll(d);
                        LineLayout.processCommand(d);
                        LineLayout.refreshSprite(d);
                        GameState board = (GameState) (getRoot()).slots[10];
                        board = (GameState) board.slots[13];
                        board.phase = (byte) ((GameState) d.slots[14]).stats[2];
                    }
                    handled = FrameBuilder.handleKey(action, stateTex, item, d);
                }
                    break;
                case 92: {
                    // Only code -109 is consumed. All other codes continue to applyOperation and
                    // then to the node's parent.
                    if (stateTex == -109) {
                        resetRender(d);
                        handled = true;
                    }
                }
                    break;
                case 160: {
                    handled = false;
                }
                    break;
                default: {
                    handled = FrameBuilder.handleKey(action, stateTex, item, d);
                }
                    break;
            }
            if (handled)
                return;

            if (ClueRules.applyOperation(action, stateTex, item, d))
                return;

            d = getParentNode(d);

            if (d == null)
                return;
        }
    }

    private static void applyFocus(boolean hasFocus, GameState state) {
        GameState tree = (GameState) state.slots[17];
        LineLayout.setFlagValue(hasFocus, tree);
        if (hasFocus) {
            resetIndicator((GameState) state.slots[17]);
            tree = (GameState) state.slots[17];
            LineLayout.freeTree(tree);
        }
    }

    public static boolean hasValidSelection(GameState state) {
        boolean hasSelection;
        switch (state.kind) {
            case 89: hasSelection = (state.stats[4] != 0); break;
            default: hasSelection = (state.mode != 0);
        }
        return hasSelection;
    }

    /**
     * Returns true when the input action was used by node or by a node it delegates to. Kinds not
     * listed return false.
     */
    public static boolean isApplicable(int action, GameState node) {
        int type = node.kind;
        switch (type) {
            case 0: {
                return isApplicable(action, (GameState) node.slots[6]);
            }
            case 18: {
                boolean pressed = false;
                if (((GameState) node.slots[14]).flags[2] == 0 && ((GameState) node.slots[10]).mode == 0 && FrameBuilder.isCurrentSelected(((GameState) node.slots[14]))) {
                    // Actions 1 to 4 map to check indices 0 to 3. Any other action leaves pressed
                    // false.
                    switch (action) {
                        case 1: {
                            ClueRules.checkAt(0, ((GameState) node.slots[14]));
                            pressed = true;
                        }
                            break;
                        case 2: {
                            ClueRules.checkAt(1, ((GameState) node.slots[14]));
                            pressed = true;
                        }
                            break;
                        case 3: {
                            ClueRules.checkAt(2, ((GameState) node.slots[14]));
                            pressed = true;
                        }
                            break;
                        case 4: {
                            ClueRules.checkAt(3, ((GameState) node.slots[14]));
                            pressed = true;
                        }
                            break;
                    }
                }
                // The order is node's own check, then slot 10, then slot 14. The first one that
                // accepts stops the rest.
                if (!pressed) {
                    pressed = isApplicable(action, (GameState) node.slots[10]);
                }
                if (!pressed) {
                    pressed = isApplicable(action, (GameState) node.slots[14]);
                }
                if (pressed) {
                    LineLayout.processCommand(node);
                }
                return pressed || ClueRules.isMarkedInOther(action, node);
            }

            case 91: {
                return isApplicable(action, (GameState) node.slots[6]);
            }
            case 33: {
                return isApplicable(action, (GameState) node.slots[5]);
            }

            case 63:
            case 146: {
                // node.stats[2] indexes the slot 16 array. Input is taken only when flags[2] is
                // nonzero and that element is hidden.
                if (node.flags[2] == 0 || !ClueRules.isDisabled(((GameState[]) node.slots[16])[node.stats[2]])) {
                    return false;
                }
                switch (action) {
                    case 1: {
                        ClueRules.refreshChoice(false, ((GameState[]) node.slots[16])[node.stats[2]]);
                        LineLayout.updateSlotIcons(node.stats[2], node);
                        return true;
                    }
                    case 2: {
                        ClueRules.refreshChoice(true, ((GameState[]) node.slots[16])[node.stats[2]]);
                        LineLayout.updateSlotIcons(node.stats[2], node);
                        return true;
                    }
                    case 3: {
                        // Actions 3 and 4 switch the element to state 1 or 2 through
                        // setFlagOnState. Its layout is then redone.
                        setFlagOnState(1, ((GameState[]) node.slots[16])[node.stats[2]]);
                        LineLayout.updateSlotIcons(node.stats[2], node);
                        return true;
                    }
                    case 4: {
                        setFlagOnState(2, ((GameState[]) node.slots[16])[node.stats[2]]);
                        LineLayout.updateSlotIcons(node.stats[2], node);
                        return true;
                    }
                }
                return false;
            }
            case 100: {
                boolean result = false;
                if (((GameState) node.slots[16]).flags[2] == 0 && ((GameState) node.slots[10]).mode == 0 && FrameBuilder.isCurrentSelected(((GameState) node.slots[16]))) {
                    switch (action) {
                        case 1: {
                            ClueRules.checkAt(0, ((GameState) node.slots[16]));
                            result = true;
                        }
                            break;
                        case 2: {
                            ClueRules.checkAt(1, ((GameState) node.slots[16]));
                            result = true;
                        }
                            break;
                        case 3: {
                            ClueRules.checkAt(2, ((GameState) node.slots[16]));
                            result = true;
                        }
                            break;
                        case 4: {
                            ClueRules.checkAt(3, ((GameState) node.slots[16]));
                            result = true;
                        }
                            break;
                    }
                }
                if (!result && (node.stats[5] == 1 && ((GameState) node.slots[10]).mode == 0)) {
                    result = isApplicable(action, (GameState) node.slots[16]);
                }
                return result || ClueRules.isMarkedInOther(action, node);
            }

            case 203: {
                boolean pressed = false;
                if (((GameState) node.slots[0]).mode == 0) {
                    switch (action) {
                        case 1: {
                            ClueRules.checkAt(0, ((GameState) node.slots[6]));
                            pressed = true;
                        }
                            break;
                        case 2: {
                            ClueRules.checkAt(1, ((GameState) node.slots[6]));
                            pressed = true;
                        }
                            break;
                        case 3: {
                            ClueRules.checkAt(2, ((GameState) node.slots[6]));
                            pressed = true;
                        }
                            break;
                        case 4: {
                            ClueRules.checkAt(3, ((GameState) node.slots[6]));
                            pressed = true;
                        }
                            break;
                    }
                }
                if (pressed) {
                    FrameBuilder.refreshSelection(node);
                    return true;
                }
                return false;
            }

            case 69:
            case 90:
            case 31:
            case 105: {
                return ClueRules.isMarkedInOther(action, node);
            }
            case 138: {
                boolean result = false;
                switch (action) {
                    case 1: case 2: {
                        if (LineLayout.isActive(node)) {
                            boolean isNext = (action == 2);
                            if ((!isNext && node.stats[0] == 0) || FrameBuilder.countZeroSlots(node) == 2)
                                node.stats[0] = 0;
                            else if ((isNext && node.stats[0] == 2) || FrameBuilder.countZeroSlots(node) == 2)
                                node.stats[0] = 2;
                            else {
                                int delta = isNext ? 1 : -1;
                                if (isNext && FrameBuilder.countZeroSlots(node) == 1 && node.stats[0] == 1)
                                    node.stats[0] = 1;
                                else
                                    node.stats[0] = (node.stats[0] + delta) % 3;
                            }

                            LineLayout.arrange(node);
                            result = true;
                        }
                    }
                        break;
                }
                return result;
            }
            case 103: {
                return ((GameState) node.slots[10]).mode != 0 && isApplicable(action, (GameState) node.slots[10]);
            }
            case 117: {
                return ((GameState) node.slots[10]).mode != 0 && isApplicable(action, (GameState) node.slots[10]);
            }

            case 154: {
                return isApplicable(action, ((GameState) node.slots[21]));
            }
            case 46: {
                return isApplicable(action, ((GameState) node.slots[21]));
            }
            case 167: {
                if (ClueRules.isReady(node)) {
                    ClueRules.layoutScrollbars(false, node);
                    switch (action) {
                        case 1:
                            node.stats[1] = ClueRules.previousEnabled(node.stats[1], node);
                            break;
                        case 2:
                            node.stats[1] = FrameBuilder.findEnabledLevel(node.stats[1], node);
                            break;
                    }

                    ClueRules.layoutScrollbars(true, node);
                }
                return false;
            }
            case 132: {
                boolean result = false;
                if (((GameState) node.slots[20]).stats[1] == 3) {
                    result = (((GameState) node.slots[10]).mode != 0 && isApplicable(action, ((GameState) node.slots[10])));
                    if (!result)
                        result = isApplicable(action, ((GameState) node.slots[20]));
                    if (!result)
                        result = isApplicable(action, ((GameState) node.slots[11]));
                }
                return result || ClueRules.isMarkedInOther(action, node);
            }

            case 183: {
                boolean consumed = false;
                if (node.mode != 0) {
                    // While mode is nonzero, any action other than 1, 2, 5 and 6 is swallowed.
                    // Those four are forwarded as event -119.
                    if (action != 1 && action != 2 && action != 5 && action != 6)
                        consumed = true;
                    else {
                        consumed = ClueRules.applyOperation((GameState) node.slots[2], -119, action, (GameState) node.slots[6]);
                    }
                }
                return consumed;
            }
        }
        return false;
    }

    public static void setSlotValue(int value, GameState state) {
        if (state.kind != 186) {
            ((int[]) state.slots[0])[1] = value;
        } else
            state.stats[0] = value;
    }

    public static void arrangeItems(final GameState owner) {
        if ((owner.stats[2] <= -1) || (owner.stats[2] >= 12)) {
            return;
        }

        Block titleBlock;
        titleBlock = new Block(ClueRules.fetchText(ClueRules.tableIndex(owner.stats[2], false)));
        LineLayout.trimToWidth(
                titleBlock,
                ClueRules.getWidth(getParentNode((GameState) owner.slots[26])),
                (GameState) ((GameState) owner.slots[26]).slots[3]
        );
        setSourceAndRefresh(titleBlock, (GameState) owner.slots[26]);

        GameState infoBox;
        infoBox = (GameState) ((GameState) getRoot().slots[10]).slots[13];
        boolean hasDetails;
        hasDetails = FrameBuilder.isActive(owner.stats[2], infoBox);

        for (int itemIndex = 0; itemIndex < 5; itemIndex++) {
            Block itemText = new Block();
            if (hasDetails) {
                GameState textSession;
                textSession = (GameState) ((GameState) ((GameState) getRoot().slots[10]).slots[13]).slots[10];
                Vector textEntries = (Vector) FrameBuilder.findByType(owner.stats[2], textSession).slots[2];
                Block label;
                if (textEntries.size() > itemIndex) {
                    label = ClueRules.fetchText(70 + LineLayout.getBaseSize((GameState) textEntries.elementAt(itemIndex)));
                } else {
                    label = FrameBuilder.encodeString("");
                }
                itemText = label;
            }

            GameState entry;
            entry = (GameState) FrameBuilder.nextItem(12 + itemIndex, (GameState) ((GameState) owner.slots[1]).slots[0]);
            int entryMode;
            entryMode = 47;
            GameState modeSession;
            modeSession = (GameState) ((GameState) ((GameState) getRoot().slots[10]).slots[13]).slots[10];
            Vector modeEntries = (Vector) FrameBuilder.findByType(owner.stats[2], modeSession).slots[2];
            boolean checked = false;
            if (modeEntries.size() > itemIndex) {
                checked = LineLayout.isSelected((GameState) modeEntries.elementAt(itemIndex));
            }

            if (checked) {
                entryMode = 48;
            }

            // The parent is set before the row text is trimmed, so the width used below comes from
            // the row's current parent node.
            LineLayout.setStyle((GameState) FrameBuilder.nextItem(entryMode, (GameState) ((GameState) owner.slots[1]).slots[0]), entry);

            GameState entryParent;
            entryParent = getParentNode(entry);
            Block entryText = new Block(itemText);
            LineLayout.trimToWidth(entryText, ClueRules.getWidth(entryParent), (GameState) entry.slots[3]);
            setSourceAndRefresh(entryText, entry);
        }

        LineLayout.setFlagValue(true, (GameState) owner.slots[25]);

        GameState popupInfo;
        popupInfo = (GameState) ((GameState) getRoot().slots[10]).slots[13];
        if (FrameBuilder.isActive(owner.stats[2], popupInfo)) {
            GameState session;
            session = (GameState) ((GameState) ((GameState) getRoot().slots[10]).slots[13]).slots[10];
            int summaryIndex;
            summaryIndex = FrameBuilder.getCounter(FrameBuilder.findByType(owner.stats[2], session));
            if ((summaryIndex == -1) || (summaryIndex == 6)) {
                LineLayout.setFlagValue(false, (GameState) owner.slots[21]);
                LineLayout.setFlagValue(false, (GameState) owner.slots[18]);
                applyToggle(false, owner);
                return;
            }

            short[] coords;
            coords = (short[]) FrameBuilder.nextItem(25 + summaryIndex, (GameState) ((GameState) owner.slots[1]).slots[0]);
            LineLayout.setFlagValue(true, (GameState) owner.slots[18]);
            ClueRules.setColors(coords, (GameState) owner.slots[18]);

            GameState labelRoot;
            labelRoot = (GameState) owner.slots[21];
            LineLayout.setImage(
                    LineLayout.loadSlot(summaryIndex, 0, (GameState) owner.slots[4]),
                    labelRoot);

            LineLayout.setFlagValue(true, (GameState) owner.slots[21]);

            FrameBuilder.setPosition(
                    (short) ((LineLayout.getLength((GameState) owner.slots[30]) - LineLayout.getLength((GameState) owner.slots[31])) +
                        ((ClueRules.getWidth((GameState) owner.slots[30]) - ClueRules.getWidth((GameState) owner.slots[21])) / 2)),
                    (short) (getY((GameState) owner.slots[30]) - getY((GameState) owner.slots[31])),
                    (GameState) owner.slots[21]);

            GameState markInfo;
            markInfo = (GameState) ((GameState) getRoot().slots[10]).slots[13];
            applyToggle(ClueRules.isBlocked(owner.stats[2], markInfo), owner);
            return;
        }

        if (!FrameBuilder.isAtTarget(owner)) {
            LineLayout.setFlagValue(false, (GameState) owner.slots[25]);
        }

        LineLayout.setFlagValue(false, (GameState) owner.slots[21]);
        LineLayout.setFlagValue(false, (GameState) owner.slots[18]);
        applyToggle(false, owner);
    }

    public static void refreshCells(int group, final GameState owner) {
        switch (owner.kind) {

            case 53:
                for (int k = 1; k < owner.stats[3]; k = k + 2) {
                    LineLayout.freeTree(((GameState[]) owner.slots[9])[k]);
                }
                break;

            case 201:
                break;

            default:
                int minX = ((GameState) owner.slots[5]).stats[3];
                int maxX = 0;
                int minY = ((GameState) owner.slots[5]).stats[0];
                int maxY = 0;
                FrameBuilder.releaseAll(owner);
                FrameBuilder.releaseItems(owner);
                for (int i = 0; i < 12; i++) {
                    if (LineLayout.isActive(((GameState[]) owner.slots[16])[i])) {
                        LineLayout.freeTree(((GameState[]) owner.slots[16])[i]);
                    }
                }

                if (owner.kind != 146) {
                    applyFlagToSlots(owner.flags[2] != 0, owner);
                } else {
                    applyFlagToSlots(true, owner);
                }

                // Bounding box of the valid cells, freeing each of them
                int rowBase;
                rowBase = ((GameState) owner.slots[5]).stats[3];
                for (int y = 0; y < ((GameState) owner.slots[5]).stats[0]; y++) {
                    for (int x = 0; x < ((GameState) owner.slots[5]).stats[3]; x++) {
                        if (LineLayout.isValidCell(x, y, owner.stats[2], owner)) {
                            if (x < minX) {
                                minX = x;
                            }

                            if (y < minY) {
                                minY = y;
                            }

                            if (x > maxX) {
                                maxX = x;
                            }

                            if (y > maxY) {
                                maxY = y;
                            }

                            LineLayout.freeTree(((GameState[]) owner.slots[26])[x + rowBase * y]);
                        }
                    }
                }

                for (int y = 0; y < owner.stats[3]; y++) {
                    LineLayout.freeTree(((GameState[]) owner.slots[9])[y]);
                }

                if (LineLayout.isActive(((GameState[]) owner.slots[16])[owner.stats[2]])) {
                    LineLayout.freeTree(((GameState[]) owner.slots[16])[owner.stats[2]]);
                }

                if (owner.kind != 146) {
                    return;
                }

                if (owner.flags[2] == 0) {
                    applyFlagToSlots(false, owner);

                    GameState directionNode;

                    for (int dirIndex = 0; dirIndex < 4; dirIndex++) {
                        if (ClueRules.canFlip(dirIndex, false, owner)) {
                            FrameBuilder.attachChild((GameState) owner.slots[12], ((GameState[]) owner.slots[27])[dirIndex]);

                            short offsetValue = 0;

                            switch (dirIndex) {
                                case 0:
                                    directionNode = ((GameState[]) owner.slots[27])[dirIndex];
                                    FrameBuilder.setPosition(
                                            (short) (((((maxX + minX) + 1) * FrameBuilder.getSizeByKind(owner)) -
                                                ClueRules.getWidth(((GameState[]) owner.slots[27])[dirIndex])) / 2 + owner.phase),
                                            (short) ((minY * LineLayout.getStep(owner)) + owner.level -
                                                LineLayout.getDepth(((GameState[]) owner.slots[27])[dirIndex]) - 5),
                                            directionNode);
                                    break;

                                case 1:
                                    if (ClueRules.isReady((GameState) ((GameState[]) owner.slots[16])[owner.stats[2]].slots[22])) {
                                        offsetValue = LineLayout.getDepth((GameState) ((GameState[]) owner.slots[16])[owner.stats[2]].slots[22]);
                                    }

                                    directionNode = ((GameState[]) owner.slots[27])[dirIndex];
                                    FrameBuilder.setPosition(
                                            (short) (((((maxX + minX) + 1) * FrameBuilder.getSizeByKind(owner)) -
                                                ClueRules.getWidth(((GameState[]) owner.slots[27])[dirIndex])) / 2 + owner.phase),
                                            (short) ((((maxY + 1) * LineLayout.getStep(owner)) + owner.level + offsetValue) + 5),
                                            directionNode);
                                    break;

                                case 2:
                                    directionNode = ((GameState[]) owner.slots[27])[dirIndex];
                                    FrameBuilder.setPosition(
                                            (short) ((minX * FrameBuilder.getSizeByKind(owner)) + owner.phase -
                                                ClueRules.getWidth(((GameState[]) owner.slots[27])[dirIndex]) - 5),
                                            (short) (((((maxY + minY) + 1) * LineLayout.getStep(owner)) -
                                                LineLayout.getDepth(((GameState[]) owner.slots[27])[dirIndex])) / 2 + owner.level),
                                            directionNode);
                                    break;

                                case 3:
                                    directionNode = ((GameState[]) owner.slots[27])[dirIndex];
                                    FrameBuilder.setPosition(
                                            (short) ((((maxX + 1) * FrameBuilder.getSizeByKind(owner)) + owner.phase) + 5),
                                            (short) (((((maxY + minY) + 1) * LineLayout.getStep(owner)) -
                                                LineLayout.getDepth(((GameState[]) owner.slots[27])[dirIndex])) / 2 + owner.level),
                                            directionNode);
                                    break;
                                default:
                                    break;
                            }

                            LineLayout.setFlagValue(true, ((GameState[]) owner.slots[27])[dirIndex]);
                            LineLayout.freeTree(((GameState[]) owner.slots[27])[dirIndex]);
                        }
                    }

                    LineLayout.freeTree(((GameState[]) owner.slots[27])[0]);
                    LineLayout.freeTree(((GameState[]) owner.slots[27])[1]);
                    LineLayout.freeTree(((GameState[]) owner.slots[27])[2]);
                    LineLayout.freeTree(((GameState[]) owner.slots[27])[3]);
                }
                break;
        }
    }

    private static GameState getOrCreateState() {
        GameState shared = LineLayout.globals;
        if (shared.slots[1] == null) {
            shared.slots[1] = new GameState(218);
        }

        return (GameState) shared.slots[1];
    }

    public static GameState lookupChild(int index, final GameState owner) {
        GameState layout;
        layout = LineLayout.nodeAt(1, (GameState) owner.slots[2]);
        return LineLayout.nodeAt(FrameBuilder.clampState(index), layout);
    }

    public static void applyEffect(final GameState subject) {
        if (subject instanceof GameState) {
            if (!FrameBuilder.hasChainTo(subject.kind, (short) 148)) {
                return;
            }
        } else {
            return;
        }

        switch ((byte) subject.timer) {

            case -1:
                break;

            case -5:
                updateSelection(subject, true);
                break;

            case -4:
                updateSelection(subject, false);
                break;
            case -6:
                if (subject.flags[1] != 0) {
                    short badge;
                    badge = subject.flags[3];
                    showPanel(subject, badge != 0 ? 221 : 164, 1, false, true);
                    ClueRules.buildPanel(
                            LineLayout.nodeAt(3, subject),
                            badge != 0,
                            false,
                            false,
                            false
                    );

                    LineLayout.buildEntry(subject);
                }
                break;

            case -10:
                if (subject.flags[1] != 0) {
                    short badge;
                    badge = subject.flags[3];
                    boolean free;
                    free = LineLayout.isFree(subject);
                    // The size is set to 216 by the second value of the pair before the panel
                    // opens, so showPanel sees the new size.
                    ClueRules.setSize(
                            (short) 216,
                            LineLayout.pair(ClueRules.getWidth(subject), LineLayout.getDepth(subject))[1],
                            subject
                    );
                    showPanel(
                            subject,
                            (badge != 0 ? 216 : 135),
                            0,
                            free,
                            false
                    );

                    ClueRules.buildPanel(LineLayout.nodeAt(1, subject), badge != 0, free, false, false);
                }
                break;

            case -7:
                LineLayout.setFlagValue(subject.flags[1] != 0, subject);
                break;

            case -8:
            case -9:
                final GameState selector;
                selector = LineLayout.nodeAt(0, subject);

                byte direction;
                direction = (byte) subject.timer;

                if (subject.flags[1] != 0) {
                    if (subject.flags[2] != 0) {
                        if (direction == -8) {
                            updateFrame(1, selector);
                        } else {
                            updateFrame(3, selector);
                        }
                    } else {
                        if (direction == -8) {
                            updateFrame(0, selector);
                        } else {
                            updateFrame(2, selector);
                        }
                    }
                }

                LineLayout.setFlagValue(subject.flags[1] != 0, subject);
                break;

            case -11:
                if (subject.flags[1] != 0) {
                    short badge;
                    badge = subject.flags[3];

                    final GameState entryList;
                    entryList = LineLayout.nodeAt(1, subject);

                    boolean baseMatch;
                    // Base flag 55 switches the entry list to its alternate layout in both
                    // showPanel and buildPanel.
                    baseMatch = getBaseFlag(subject) == 55;

                    showPanel(subject, badge != 0 ? 240 : 162, 0, baseMatch, false);
                    ClueRules.buildPanel(entryList, badge != 0, false, baseMatch, false);

                    final GameState detailList;
                    detailList = LineLayout.nodeAt(2, subject);
                    FrameBuilder.setPosition((short) (LineLayout.getLength(entryList) + ClueRules.getWidth(entryList)), getY(detailList), detailList);

                    for (int i = 0; i < countChildren(detailList); i++) {
                        updateFrame(badge != 0 ? 1 : 0, LineLayout.nodeAt(i, detailList));
                    }

                    LineLayout.buildEntry(subject);
                }
                break;

            default:
                break;
        }
    }

    public static short getBaseFlag(final GameState subject) {
        final short result;
        if (subject.kind != 145) {
            result = subject.flags[5];
        } else {
            result = getBaseFlag((GameState) subject.slots[0]);
        }

        return result;
    }

    private static void computeLayout(final GameState owner) {
        FrameBuilder.attachChild((GameState) owner.slots[2], (GameState) owner.slots[11]);
        FrameBuilder.setPosition(
                (short) 0,
                (short) (owner.kind != 146 ? 33 : 0),
                (GameState) owner.slots[2]);

        ClueRules.setSize(
                getFixedWidth(owner),
                ClueRules.pickSize(owner),
                (GameState) owner.slots[2]);

        FrameBuilder.setPosition(
                (short) 0, (short) 0, (GameState) owner.slots[11]);

        ClueRules.setSize(
                getFixedWidth(owner),
                ClueRules.pickSize(owner),
                (GameState) owner.slots[11]);

        FrameBuilder.attachChild(
                (GameState) owner.slots[2],
                (GameState) owner.slots[24]);

        FrameBuilder.setPosition(
                (short) 0, (short) 33, (GameState) owner.slots[24]);

        FrameBuilder.attachChild(
                (GameState) owner.slots[12],
                (GameState) owner.slots[21]);

        FrameBuilder.attachChild(
                getParentNode((GameState) owner.slots[2]),
                (GameState) owner.slots[23]);

        FrameBuilder.setPosition(
                getDefaultValue(),
                LineLayout.getDefaultSize(),
                (GameState) owner.slots[23]);

        ClueRules.setSize(
                LineLayout.getMaxSize(),
                (short) (LineLayout.getBaseCode() / 2),
                (GameState) owner.slots[23]);

        ClueRules.setColors(
                getSlotShorts(owner),
                (GameState) owner.slots[23]);

        LineLayout.setFlagValue(false, (GameState) owner.slots[23]);

        FrameBuilder.attachChild(
                getParentNode((GameState) owner.slots[2]),
                (GameState) owner.slots[22]);

        FrameBuilder.setPosition(
                getDefaultValue(),
                (short) (LineLayout.getDefaultSize() + (LineLayout.getBaseCode() / 2)),
                (GameState) owner.slots[22]);

        ClueRules.setSize(
                LineLayout.getMaxSize(),
                (short) (LineLayout.getBaseCode() / 2 + LineLayout.getBaseCode() % 2),
                (GameState) owner.slots[22]);

        ClueRules.setColors(
                getSlotShorts(owner),
                (GameState) owner.slots[22]);

        LineLayout.setFlagValue(false, (GameState) owner.slots[22]);

        ClueRules.relink((GameState) owner.slots[11], (GameState) owner.slots[2]);
        FrameBuilder.initChildren((GameState) owner.slots[12], 2, (GameState) owner.slots[17]);

        FrameBuilder.attachChild((GameState) owner.slots[2], (GameState) owner.slots[25]);

        FrameBuilder.setPosition(
                (short) (ClueRules.getWidth((GameState) owner.slots[2]) - ClueRules.getWidth((GameState) owner.slots[25])),
                (short) (LineLayout.getDepth((GameState) owner.slots[2]) - LineLayout.getDepth((GameState) owner.slots[25]) - 13),
                (GameState) owner.slots[25]);
    }

    public static void visitNode(final GameState target) {
        switch (target.kind) {
            case 31:
            case 90:
            case 69:
            case 105:
                FrameBuilder.setRegion(4, 0, 4, 0, target);
                break;
            case 41:
            case 150:
            case 61:
            case 58:
                if (target.flags[1] != 0) {
                    FrameBuilder.initWithLevel((GameState) target.slots[12], 833);
                }
                break;
            case 73:
            case 166:
            case 115:
            case 172:
                if (target.flags[1] != 0) {
                    FrameBuilder.initWithLevel((GameState) target.slots[12], 833);
                }

                LineLayout.setFlagValue(false, (GameState) target.slots[16]);
                break;
            case 19:
                if (target.flags[1] != 0) {
                    FrameBuilder.initWithLevel((GameState) target.slots[12], 833);
                }

                LineLayout.setFlagValue(false, (GameState) target.slots[16]);
                LineLayout.setFlagValue(false, (GameState) target.slots[16]);
                break;
            case 53:
                LineLayout.setFlagValue(false, (GameState) target.slots[11]);
                LineLayout.setFlagValue(false, (GameState) target.slots[25]);
                FrameBuilder.initWithLevel((GameState) target.slots[28], 916);
                break;
            case 63:
            case 146:
                LineLayout.setFlagValue(true, (GameState) target.slots[23]);
                LineLayout.setFlagValue(true, (GameState) target.slots[22]);
                target.stats[6] = 0;
                target.stats[5] = 1;
                break;
            case 100:
                if (target.stats[2] == 1) {
                    FrameBuilder.setRegion(4, 0, 4, 0, target);

                    final GameState leaf;
                    leaf = (GameState) target.slots[11];
                    leaf.stats[1] = 0;
                    leaf.stats[0] = 0;
                    addUnique(leaf);
                }
                break;
            case 132:
                if (target.stats[2] == 1) {
                    FrameBuilder.setRegion(4, 0, 4, 0, target);

                    LineLayout.freeTree((GameState) target.slots[11]);

                    final GameState leaf;
                    leaf = (GameState) target.slots[11];
                    leaf.stats[1] = 0;
                    leaf.stats[0] = 0;

                    addUnique(leaf);

                } else if (target.stats[2] == 3) {
                    LineLayout.freeTree((GameState) target.slots[22]);
                    LineLayout.setFlagValue(true, (GameState) target.slots[22]);
                    FrameBuilder.resetCounter((GameState) target.slots[21]);

                    ClueRules.closeNode((GameState) target.slots[12]);
                }
                break;
            case 167:
                if (target.stats[0] == 2) {
                    ClueRules.layoutScrollbars(false, target);

                    mapAndSetFrame(16, false, (GameState) ((GameState) getRoot().slots[10]).slots[11]);
                    addUnique(target);
                    FrameBuilder.initWithLevel((GameState) target.slots[6], 708);
                    target.stats[0] = 3;
                    ClueRules.updateFlag(target);
                }
                break;
            case 177:
                addUnique(target);
                FrameBuilder.initWithLevel((GameState) target.slots[3], 250);
                target.stats[0] = -250;
                target.stats[1] = 0;
                break;
            case 0:
            case 91:
            case 10:
            case 99:
            case 33:
            case 175:
            case 137:
                FrameBuilder.updateVisibility(target);
                break;
            case 37:
            case 117:
            case 103:
                break;
            case 171:
            case 168:
            case 144:
            case 127:
                break;
            case 203:
                FrameBuilder.updateVisibility(target);
                visitNode((GameState) target.slots[6]);
                ClueRules.advanceState((GameState) target.slots[5]);
                break;
            case 208:
                break;
            case 18:
                FrameBuilder.setRegion(4, 0, 4, 0, target);
                visitNode((GameState) target.slots[14]);
                break;
            default:
                if (target.flags[1] != 0) {
                    FrameBuilder.initWithLevel((GameState) target.slots[12], 833);
                }

                if (target.flags[2] != 0) {
                    LineLayout.setFlagValue(false, (GameState) target.slots[16]);
                    LineLayout.setFlagValue(false, (GameState) target.slots[15]);
                    FrameBuilder.initWithLevel((GameState) target.slots[19], 750);
                }
                break;
        }
    }

    public static void assignBytes(final GameState header, byte[] bytes, final GameState target) {
        FrameBuilder.loadImageFromBytes((byte[]) header.slots[0], bytes, target);
        target.slots[0] = null;
    }

    public static GameState getParentNode(GameState node) {
        return (GameState) node.slots[(byte) (node.kind != 94 ? 1 : 2)];
    }

    public static void positionQuads(short left, short top, short width, short height, GameState quad) {
        if (quad.kind != 86) {
            positionQuads(left, top, width, height, (GameState) quad.slots[6]);
        } else if (quad.slots[5] != null) {
            if (quad.selection == 0 || quad.mode == 0) {
                for (int i = 0; i < 4; i++) {
                    LineLayout.setFlagValue(false, ((GameState[]) quad.slots[5])[i]);
                }
            } else {
                LineLayout.setFlagValue(true, ((GameState[]) quad.slots[5])[0]);
                FrameBuilder.setPosition((short) 0, (short) 0, ((GameState[]) quad.slots[5])[0]);
                ClueRules.setSize(ClueRules.getWidth((GameState) quad.slots[2]), top, ((GameState[]) quad.slots[5])[0]);
                ClueRules.setSize(ClueRules.getWidth((GameState) quad.slots[2]), top, ((GameState[]) quad.slots[4])[0]);

                LineLayout.setFlagValue(true, ((GameState[]) quad.slots[5])[1]);
                FrameBuilder.setPosition((short) 0, top, ((GameState[]) quad.slots[5])[1]);
                ClueRules.setSize(left, height, ((GameState[]) quad.slots[5])[1]);
                // Subtracting top % 2 from y and adding it back to the height keeps the inner
                // quad aligned when top is odd, e.g. top 5 gives offset -1.
                short middleOffset = (short) -(top % 2);
                FrameBuilder.setPosition((short) 0, middleOffset, ((GameState[]) quad.slots[4])[1]);
                ClueRules.setSize(left, (short) (height - middleOffset), ((GameState[]) quad.slots[4])[1]);

                LineLayout.setFlagValue(true, ((GameState[]) quad.slots[5])[2]);
                FrameBuilder.setPosition((short) 0, (short) (top + height), ((GameState[]) quad.slots[5])[2]);
                ClueRules.setSize(
                        ClueRules.getWidth((GameState) quad.slots[2]),
                        (short) (LineLayout.getDepth((GameState) quad.slots[2]) - top - height),
                        ((GameState[]) quad.slots[5])[2]
                );
                // The bottom quad covers whatever remains of the depth under top + height, and
                // gets the same odd-value correction.
                short bottomOffset = (short) -((top + height) % 2);
                FrameBuilder.setPosition((short) 0, bottomOffset, ((GameState[]) quad.slots[4])[2]);
                ClueRules.setSize(
                        ClueRules.getWidth((GameState) quad.slots[2]),
                        (short) (LineLayout.getDepth((GameState) quad.slots[2]) - top - height - bottomOffset),
                        ((GameState[]) quad.slots[4])[2]
                );

                LineLayout.setFlagValue(true, ((GameState[]) quad.slots[5])[3]);
                FrameBuilder.setPosition((short) (left + width), top, ((GameState[]) quad.slots[5])[3]);
                ClueRules.setSize(
                        (short) (ClueRules.getWidth((GameState) quad.slots[2]) - left - width),
                        height,
                        ((GameState[]) quad.slots[5])[3]
                );
                short rightXOffset = (short) -((left + width) % 2);
                short rightYOffset = (short) -(top % 2);
                FrameBuilder.setPosition(
                        rightXOffset,
                        rightYOffset,
                        ((GameState[]) quad.slots[4])[3]
                );
                ClueRules.setSize(
                        (short) (ClueRules.getWidth((GameState) quad.slots[2]) - left - width - rightXOffset),
                        (short) (height - rightYOffset),
                        ((GameState[]) quad.slots[4])[3]
                );
            }
        }
    }

    public static short getExtent(final GameState node) {
        short result;
        if (node.flags[1] != 0) {
            result = LineLayout.getDepth((GameState) node.slots[7]);
        } else {
            result = ClueRules.getWidth((GameState) node.slots[7]);
        }

        return result;
    }

    /**
     * Eases the node towards its scroll targets, then recomputes the targets so that the
     * block of grid cells holding the given item is centred in the visible area.
     */
    public static void scrollToItem(int item, GameState node) {
        if (node.lastMode > getContentWidth(node) - FrameBuilder.getStatusCode(node) || FrameBuilder.getPosition(node) > LineLayout.getWidth(node)) {
            if (node.stats[4] > 0 || node.flags[0] != 9999 && node.flags[1] != 9999) {
                // The position moves stats[4]/400 of the remaining distance towards the target and
                // then clears stats[4], so each eased step is applied only once. For example, with
                // stats[4] 100, mode 0 and target 400, mode becomes 100. A target of 9999 in
                // either axis marks it as unset.
                node.mode += node.stats[4] * (node.flags[0] - node.mode) / 400;
                node.selection += node.stats[4] * (node.flags[1] - node.selection) / 400;
                node.stats[4] = 0;
            }
            short minCol = (short) ((GameState) node.slots[5]).stats[3];
            short maxCol = 0;
            short minRow = (short) ((GameState) node.slots[5]).stats[0];
            short maxRow = 0;
            for (short row = 0; row < ((GameState) node.slots[5]).stats[0]; row++) {
                for (short col = 0; col < ((GameState) node.slots[5]).stats[3]; col++) {
                    if (LineLayout.getCell(col, row, (GameState) node.slots[5]) == item) {
                        if (col < minCol) {
                            minCol = col;
                        }
                        if (row < minRow) {
                            minRow = row;
                        }
                        if (col > maxCol) {
                            maxCol = col;
                        }
                        if (row > maxRow) {
                            maxRow = row;
                        }
                    }
                }
            }
            int contentHeight = LineLayout.getStep(node) * (maxRow - minRow + 1);
            short kind = node.kind;
            int extra;
            // Kinds 63 and 146 reserve 80 extra units of height below the content.
            if (kind != 63 && kind != 146) {
                extra = 0;
            } else {
                extra = 80;
            }
            int totalHeight = contentHeight + extra;
            int overflow = 0;
            if (totalHeight > LineLayout.getDepth((GameState) node.slots[11])) {
                overflow = LineLayout.getDepth((GameState) node.slots[11]) - totalHeight;
            }
            if (node.lastMode > getContentWidth(node) - FrameBuilder.getStatusCode(node)) {
                // The block is centred by subtracting half its column span from the midpoint of
                // the available width. The span is measured from timer, so both the min and
                // max column contribute.
                node.flags[0] = (short) ((node.lastMode + (getContentWidth(node) - ClueRules.getWidth((GameState) node.slots[12])) - FrameBuilder.getSizeByKind(node) * (maxCol + minCol + 1 - 2 * node.timer)) / 2);
            } else {
                node.flags[0] = LineLayout.getLength((GameState) node.slots[12]);
            }
            if (FrameBuilder.getPosition(node) > LineLayout.getWidth(node)) {
                node.flags[1] = (short) ((FrameBuilder.getPosition(node) + overflow + (LineLayout.getWidth(node) - LineLayout.getDepth((GameState) node.slots[12]))
                        - LineLayout.getStep(node) * (maxRow + minRow + 1 - 2 * node.rank)) / 2);
                return;
            }
            node.flags[1] = getY((GameState) node.slots[12]);
        }
    }

    private static void advanceState(GameState player, GameState group, GameState subtype) {
        // Kind 207 runs a shorter sequence: state 3 jumps straight to 5 and state 5 notifies only
        // the opponent. Other kinds step 2→3→4→5.
        if (subtype.kind != 207) {
            int state = LineLayout.findState(player);
            if (state == 2) {
                player.stats[4] = 3;
                return;
            }
            if (state == 3) {
                player.stats[4] = 4;
                return;
            }
            if (state == 4) {
                player.stats[4] = 5;
                return;
            }
            if (state == 5) {
                GameState target = (GameState) ((GameState) getRoot().slots[10]).slots[13];
                applyOpcode(13, FrameBuilder.getCounter(ClueRules.findOtherMember(FrameBuilder.getCounter(player), 3, group)), FrameBuilder.getCounter(ClueRules.findOtherMember(FrameBuilder.getCounter(player), 4, group)), target);
                player.stats[4] = 6;
                GameState[] members = (GameState[]) group.slots[0];
                for (int i = 0; i < LineLayout.getCount(group); i++) {
                    GameState member = members[i];
                    if (FrameBuilder.getCounter(member) != FrameBuilder.getCounter(player)) {
                        member.stats[7] = 2;
                    } else {
                        player.stats[7] = 1;
                        player.stats[1] = 1;
                    }
                }
            }
            return;
        }
        int state = LineLayout.findState(player);
        if (state == 2) {
            player.stats[4] = 3;
            return;
        }
        if (state == 3) {
            player.stats[4] = 5;
            return;
        }
        if (state == 5) {
            GameState target = (GameState) ((GameState) getRoot().slots[10]).slots[13];
            applyOpcode(14, FrameBuilder.getCounter(LineLayout.pickSibling(player, group, subtype)), 0, target);
            player.stats[4] = 6;
            if (LineLayout.findState(LineLayout.pickSibling(player, group, subtype)) == 6) {
                player.stats[7] = 3;
                player.stats[2] = 0;
            }
            GameState opponent = LineLayout.pickSibling(player, group, subtype);
            opponent.stats[7] = 2;
            opponent.stats[1] = 2;
        }
    }

    public static Block appendChoices(Block list, GameState node) {
        Block first = new Block(LineLayout.loadBlock((short) 182));
        Block second = new Block(LineLayout.loadBlock((short) 183));
        LineLayout.emitRef(list, first, 0, node);
        LineLayout.emitRef(list, second, 1, node);
        return list;
    }

    public static void moveSelection(int step, boolean commit, GameState node) {
        if (node.kind != 9) {
            int found = -1;
            short[] offset = new short[2];
            GameState[] items = (GameState[]) node.slots[4];
            if (step == 1) {
                for (int i = 0; i < node.stats[1]; i++) {
                    ClueRules.computeOffset(offset, items[i], true, (GameState) node.slots[7]);
                    // flags[1] chooses the axis: when non-zero, the vertical offset offset[1]
                    // decides the direction, otherwise the horizontal offset offset[0]. Only
                    // active items can take the selection.
                    if ((node.flags[1] != 0 && offset[1] > 0 || node.flags[1] == 0 && offset[0] > 0) && LineLayout.isActive(items[i])) {
                        found = i;
                        break;
                    }
                }
            } else {
                for (int i = node.stats[1] - 1; i >= 0; i--) {
                    ClueRules.computeOffset(offset, items[i], false, (GameState) node.slots[7]);
                    if ((node.flags[1] != 0 && offset[1] < 0 || node.flags[1] == 0 && offset[0] < 0) && LineLayout.isActive(items[i])) {
                        found = i;
                        break;
                    }
                }
            }
            if (found >= 0) {
                GameState item = items[found];
                if (item instanceof GameState && FrameBuilder.hasChainTo(item.kind, (short) 196)) {
                    moveBy((short) 0, (short) (step * ClueRules.getLineHeight(items[found])), (GameState) node.slots[7]);
                } else {
                    FrameBuilder.positionChild(item, step == 1, (GameState) node.slots[7]);
                }
                // As switchTo does for kind 9, only the arrows are brought up to date: updateLayout
                // would align the view to the first row again.
                ClueRules.updateScrollLimits(node);
                traverse(node, -111, 0, node);
            }
            return;
        }
        // Kind 9 is a plain indexed list: stats[1] is the entry count and stats[2] the current
        // index. Every other kind searches its items for the nearest active one in the step
        // direction.
        int start = node.stats[2];
        int index = start;
        int count = node.stats[1];
        boolean wraps = LineLayout.hasSecondFlag(node);
        boolean skipDisabled = LineLayout.hasFirstFlag(node);
        // Step through the entries, wrapping around or stopping at the ends, skipping disabled ones
        // if asked
        do {
            index += step;
            int unwrapped = index;
            if (index < 0) {
                index = count - 1;
            }
            if (index >= count) {
                index = 0;
            }
            if (wraps) {
                if (index == start) {
                    break;
                }
            } else if (index != unwrapped) {
                index = unwrapped - step;
                if (skipDisabled && ((GameState[]) node.slots[4])[index].flags[1] == 0) {
                    index = node.stats[2];
                }
                break;
            }
        } while (skipDisabled && ((GameState[]) node.slots[4])[index].flags[1] == 0);
        // When committing, stats[2] is first brought in line with stats[3] and then the switchTo
        // call moves to the new index; without commit only stats[2] changes and switchTo is not
        // called.
        if (commit) {
            if (node.stats[3] != node.stats[2]) {
                node.stats[2] = node.stats[3];
            }
            LineLayout.switchTo(index, true, true, false, node);
            return;
        }
        node.stats[2] = index;
    }

    private static void decreaseCount(int amount, GameState node) {
        int remaining;
        if (node.stats[1] - amount < 0) {
            remaining = 0;
        } else {
            remaining = node.stats[1] - amount;
        }
        node.stats[1] = remaining;
    }

    public static boolean handleKey(int key, GameState node) {
        switch (node.kind) {
            case 18:
            case 31:
            case 69:
            case 90:
            case 100:
            case 105:
                return LineLayout.matchesCode(key, node);
            case 33:
                // Kind 33 answers keys 3 and 4 only while slot 5 holds zero entries; otherwise the
                // key is reported unhandled.
                if (((GameState) node.slots[5]).stats[0] == 0) {
                    switch (key) {
                        case 3:
                            {
                                FrameBuilder.handleStateEvent(33, node);
                                return true;
                            }
                        case 4:
                            {
                                FrameBuilder.handleStateEvent(34, node);
                                return true;
                            }
                        default:
                            break;
                    }
                }
                return false;
            case 46:
                {
                    return handleKey(key, (GameState) node.slots[21]);
                }
            case 103:
                {
                    int result;
                    // Child delegation happens only when the child's mode is non-zero, which
                    // appears to act as a visibility or active flag.
                    if (((GameState) node.slots[10]).mode != 0 && handleKey(key, (GameState) node.slots[10])) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                    return result != 0;
                }
            case 117:
                {
                    int result;
                    if (((GameState) node.slots[10]).mode != 0 && handleKey(key, (GameState) node.slots[10])) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                    return result != 0;
                }
            case 132:
                {
                    boolean handled = false;
                    // Kind 132 offers the key to slots 10, 20 and 11 in that order, but only while
                    // slot 20's stats[1] equals 3. Its own matchesCode runs last and only if none
                    // of them handled the key.
                    if (((GameState) node.slots[20]).stats[1] == 3) {
                        boolean handledByFirst = ((GameState) node.slots[10]).mode != 0 && handleKey(key, (GameState) node.slots[10]);
                        handled = handledByFirst;
                        if (!handledByFirst) {
                            handled = handleKey(key, (GameState) node.slots[20]);
                        }
                        if (!handled) {
                            handled = handleKey(key, (GameState) node.slots[11]);
                        }
                    }
                    return handled || LineLayout.matchesCode(key, node);
                }
            case 154:
                {
                    return handleKey(key, (GameState) node.slots[21]);
                }
            case 183:
                {
                    boolean handled = false;
                    if (node.mode != 0) {
                        // When mode is non-zero, kind 183 consumes every key except 1, 2, 5 and 6.
                        // Those four are forwarded with code -120; the rest are swallowed.
                        if (key != 1 && key != 2 && key != 5 && key != 6) {
                            handled = true;
                        } else {
                            handled = ClueRules.applyOperation((GameState) node.slots[2], -120, key, (GameState) node.slots[6]);
                        }
                    }
                    return handled;
                }
            default:
                return false;
        }
    }

    /** Copies part of the source into the text as a new zero-terminated array. */
    public static void setChars(short[] source, int offset, int length, Block text) {
        if (text.chars == source) {
            return;
        }
        text.chars = null;
        text.chars = new short[length + 1];
        ClueRules.copyUntilZero(text.chars, source, 0, offset, length);
        text.chars[text.chars.length - 1] = 0;
    }

    public static void updateMode(GameState node) {
        if (node.stats[3] != 0) {
            LineLayout.clear((GameState) node.slots[23]);
            boolean secondMode = node.stats[3] == 2;
            LineLayout.setFlagValue(secondMode, (GameState) node.slots[21]);
            LineLayout.setFlagValue(secondMode, (GameState) node.slots[10]);
            boolean firstMode = node.stats[3] == 1;
            LineLayout.setFlagValue(firstMode, (GameState) node.slots[20]);
            LineLayout.setFlagValue(firstMode, (GameState) node.slots[9]);
            setSourceAndRefresh(new Block(getText((GameState) node.slots[19])), (GameState) node.slots[18]);
            LineLayout.setFlagValue(false, (GameState) node.slots[19]);
            LineLayout.setFlagValue(false, (GameState) node.slots[11]);
            if (!LineLayout.isActive((GameState) node.slots[12]) && !LineLayout.isActive((GameState) node.slots[13])) {
                FrameBuilder.attachChild((GameState) node.slots[23], (GameState) node.slots[12]);
                FrameBuilder.attachChild((GameState) node.slots[23], (GameState) node.slots[13]);
            }
            if (LineLayout.getParent((GameState) node.slots[12]) == (GameState) node.slots[23] && LineLayout.getParent((GameState) node.slots[13]) == (GameState) node.slots[23]) {
                ClueRules.updateArrows(true, node);
                GameState first = (GameState) node.slots[12];
                FrameBuilder.setPosition((short) ((ClueRules.getWidth((GameState) node.slots[23]) - ClueRules.getWidth((GameState) node.slots[12])) / 2),
                        (short) (getY((GameState) node.slots[20]) + (LineLayout.getDepth((GameState) node.slots[20]) - LineLayout.getDepth((GameState) node.slots[12])) / 2), first);
                GameState second = (GameState) node.slots[13];
                FrameBuilder.setPosition((short) ((ClueRules.getWidth((GameState) node.slots[23]) - ClueRules.getWidth((GameState) node.slots[13])) / 2),
                        (short) (getY((GameState) node.slots[20]) + (LineLayout.getDepth((GameState) node.slots[20]) - LineLayout.getDepth((GameState) node.slots[13])) / 2), second);
            }
        }
    }

    /** Returns the node's index among its parent's children, or -1. */
    public static int indexInParent(GameState node) {
        int index = -1;
        GameState parent = LineLayout.getParent(node);
        if (parent != null) {
            short count = countChildren(parent);
            for (int i = 0; i < count && index == -1; i++) {
                if (LineLayout.nodeAt(i, parent) == node) {
                    index = i;
                }
            }
        }
        return index;
    }

    public static void updateCommands(GameState node) {
        switch (node.kind) {
            case 0:
                {
                    GameState current = FrameBuilder.resolveNode((GameState) ((GameState) getRoot().slots[10]).slots[13]);
                    // The order of these checks matters: state 3 wins first, then state 5 together
                    // with complete, then state 2, then complete alone, then state 5 alone.
                    if (LineLayout.findState(current) == 3) {
                        FrameBuilder.setRegion(7, 31, 8, -14, node);
                        return;
                    }
                    if (LineLayout.findState(current) == 5 && isComplete(current)) {
                        FrameBuilder.setRegion(7, 9, 8, -14, node);
                        return;
                    }
                    if (LineLayout.findState(current) == 2) {
                        FrameBuilder.setRegion(7, 26, 1, 11, node);
                        return;
                    }
                    if (isComplete(current)) {
                        FrameBuilder.setRegion(7, 29, 8, -14, node);
                        return;
                    }
                    if (LineLayout.findState(current) == 5) {
                        FrameBuilder.setRegion(7, 30, 8, -14, node);
                        return;
                    }
                    FrameBuilder.setRegion(7, 11, 8, -14, node);
                    return;
                }
            case 10:
                if (node.mode != 0) {
                    FrameBuilder.setRegion(4, 0, 8, -14, node);
                    return;
                }
                if (isComplete(FrameBuilder.resolveNode((GameState) ((GameState) getRoot().slots[10]).slots[13]))) {
                    FrameBuilder.setRegion(7, 27, 8, -14, node);
                    return;
                }
                FrameBuilder.setRegion(7, 32, 8, -14, node);
                return;
            case 18:
                FrameBuilder.setRegion(10, 80, 1, -60, node);
                return;
            case 31:
                FrameBuilder.setRegion(4, 0, 1, -60, node);
                return;
            case 33:
                // Kind 33 sets commands only while slot 0's mode is 0; otherwise its existing
                // commands stay as they are.
                if (((GameState) node.slots[0]).mode == 0) {
                    FrameBuilder.setRegion(0, 14, 8, -14, node);
                }
                return;
            case 69:
                FrameBuilder.setRegion(7, 56, 1, -60, node);
                return;
            case 91:
                FrameBuilder.setRegion(7, 26, 1, 11, node);
                return;
            case 100:
                if (((GameState) node.slots[10]).mode != 0) {
                    if (!FrameBuilder.hasPointer((GameState) ((GameState) getRoot().slots[10]).slots[13])) {
                        FrameBuilder.setRegion(7, 85, 8, -14, node);
                        return;
                    }
                    FrameBuilder.setRegion(7, 85, 1, -13, node);
                    return;
                }
                if (FrameBuilder.hasPointer((GameState) ((GameState) getRoot().slots[10]).slots[13])) {
                    FrameBuilder.setRegion(10, 86, 1, -13, node);
                    return;
                }
                FrameBuilder.setRegion(10, 86, 8, -14, node);
                return;
            case 132:
                return;
            case 137:
                if (isComplete(FrameBuilder.resolveNode((GameState) ((GameState) getRoot().slots[10]).slots[13]))) {
                    FrameBuilder.setRegion(7, 27, 8, -14, node);
                    return;
                }
                FrameBuilder.setRegion(7, 11, 8, -14, node);
                return;
            case 175:
                FrameBuilder.setRegion(7, 16, 1, 11, node);
                return;
            default:
                if (ClueRules.isEditable(node)) {
                    FrameBuilder.setRegion(6, 37, 1, 11, node);
                    return;
                }
                FrameBuilder.setRegion(4, 0, 8, -14, node);
                return;
        }
    }

    /** Sets the node's kind and allocates its storage; a zero size leaves that array as it is. */
    public static void initNode(short kind, int slotCount, int flagCount, int statCount, GameState node) {
        node.kind = kind;
        if (slotCount != 0) {
            node.slots = new Object[slotCount];
        }
        if (flagCount != 0) {
            node.flags = new short[flagCount];
        }
        if (statCount != 0) {
            node.stats = new int[statCount];
        }
    }

    public static void onEvent(GameState source, int event, int value, GameState owner) {
        short kind = owner.kind;
        if (kind != 46) {
            if (kind != 154) {
                if (kind != 51) {
                    refresh(source);
                    return;
                }
                refresh(source);
                if (owner.slots[22] != null) {
                    GameState screen = ClueRules.loadTable(65538);
                    GameState button = (GameState) FrameBuilder.nextItem(27, (GameState) screen.slots[0]);
                    if (((GameState) owner.slots[22]).stats[1] <= 1) {
                        LineLayout.setFlagValue(false, button);
                    } else {
                        LineLayout.setFlagValue(true, button);
                    }
                    FrameBuilder.collapseTree(screen);
                }
                return;
            }
            refresh(source);
            if (((GameState) owner.slots[15]).stats[2] == 0) {
                GameState item = ClueRules.getChild(0, (GameState) owner.slots[15]);
                GameState screen = ClueRules.loadTable(65538);
                GameState button = (GameState) FrameBuilder.nextItem(27, (GameState) screen.slots[0]);
                FrameBuilder.setPosition(LineLayout.getLength(button), (short) (getY(item) + 21), button);
                FrameBuilder.collapseTree(screen);
                FrameBuilder.attachChild(item, button);
            }
            return;
        }
        if (source instanceof GameState && FrameBuilder.hasChainTo(source.kind, (short) 148)) {
            GameState inner = LineLayout.nodeAt(0, LineLayout.nodeAt(0, (GameState) owner.slots[15]));
            GameState list = (GameState) owner.slots[15];
            int index;
            if (((GameState) owner.slots[15]).stats[2] > 0) {
                index = 1;
            } else {
                index = 0;
            }
            FrameBuilder.setPosition(LineLayout.getLength(ClueRules.getChild(index, list)), getY(inner), inner);
            LineLayout.setFlagValue(source.flags[1] != 0, source);
        }
    }

    public static void setBounds(short x, short y, short width, short height, GameState context) {
        context.lastMode = x;
        context.phase = y;
        context.level = width;
        context.limit = height;
    }

    private static void refreshEntries(GameState node) {
        Vector entries = (Vector) ((GameState) node.slots[10]).slots[3];
        for (int i = 0; i < entries.size(); i++) {
            GameState entry = (GameState) entries.elementAt(i);
            int id = FrameBuilder.getCounter(entry);
            if (id != 6) {
                GameState record = FrameBuilder.findChildById(id, (GameState) node.slots[10]);
                countMatchingItems(FrameBuilder.getCounter((GameState) record.slots[1]), ((int[]) ((GameState) record.slots[1]).slots[2])[3]);
                int hasExtra;
                if (node.slots[11] != null) {
                    hasExtra = 1;
                } else {
                    hasExtra = 0;
                }
                if (hasExtra == 0) {
                    GameState current = FrameBuilder.findChildById(id, (GameState) node.slots[10]);
                    if (((GameState) current.slots[1]).stats[0] != -1) {
                        countMatchingItems(FrameBuilder.getCounter((GameState) current.slots[1]), ((int[][]) ((GameState) current.slots[0]).slots[1])[((GameState) current.slots[1]).stats[0]][7]);
                    }
                }
            }
            Vector children = (Vector) entry.slots[2];
            for (int j = 0; j < children.size(); j++) {
                if (((GameState) children.elementAt(j)).mode != 0) {
                    LineLayout.reload((GameState) children.elementAt(j));
                }
            }
        }
    }

    /** Selects the index if its count is positive, otherwise falls back to index 6. */
    private static void selectIfAvailable(int index, GameState node) {
        if (((int[]) node.slots[0])[index] > 0) {
            node.stats[0] = index;
            return;
        }
        node.stats[0] = 6;
    }

    public static GameState createAction(int command, GameState node) {
        GameState result = null;
        GameState links = (GameState) ((GameState) getRoot().slots[10]).slots[12];
        if (command == -34) {
            result = new GameState(21, 2752596, 13, 14, 0, 4, -60, 1, 61);
        } else if (command != -38 && command != -39) {
            if (command == -35) {
                result = new GameState(22, 5341347, 51);
            } else if (command == -33) {
                result = createAction(-35, node);
            } else if (command == -40 || command == -41) {
                freeMemory();
                Block key = new Block();
                if (command == -40) {
                    ClueRules.copyText(buildBuyUriKey((Block) links.slots[1], links), key);
                } else {
                    ClueRules.copyText(FrameBuilder.prefixedText((Block) links.slots[1], links), key);
                }
                freeMemory();
                Block url = ClueRules.loadProperty(key);
                int launched;
                // The launch is skipped when the property lookup returns the literal text "NULL"
                // or an empty string; either case falls through to the dialog below instead of
                // closing the screen.
                if (ClueRules.sameContent(FrameBuilder.encodeString("NULL"), url)) {
                    launched = 0;
                } else if (url.chars[0] == 0) {
                    launched = 0;
                } else {
                    clue launcher = LineLayout.midlet;
                    String address = FrameBuilder.readChars(url, 0, stringLength(url.chars));
                    int started = 0;
                    Block enabledValue = ClueRules.loadProperty(FrameBuilder.encodeString("Browser-Launch-Enabled"));
                    String enabled = FrameBuilder.readChars(enabledValue, 0, stringLength(enabledValue.chars));
                    // Only open the browser when the application property allows it
                    if (enabled != null && enabled.equals("1")) {
                        try {
                            launcher.openUrlOnExit = true;
                            launcher.exitUrl = address;
                            exitMidlet(launcher);
                            started = 1;
                        } catch (Throwable ignored) {}
                    }
                    launched = started;
                }
                if (launched != 0) {
                    reset((GameState) ((GameState) getRoot().slots[10]).slots[11]);
                } else {
                    // The message box of entry 84 as -34 shows it (page 4, the other count that
                    // ClueRules.init leaves without the opening animation); its right key goes back
                    // to the main menu (-73).
                    result = new GameState(4, 2752596, 13, 14, 0, 4, -73, 1, 61);
                }
            }
        } else {
            int next = -40;
            if (command == -39) {
                next = -41;
            }
            result = new GameState(23, 2818134, next, -60, 14, 46);
        }
        return result;
    }

    public static void drawCursorSprite(int col, int row, int dir, GameState map) {
        if (map.kind != 53) {
            return;
        }
        switch (dir) {
            case 0:
                appendElement((GameState)map.slots[12],(short)(col * FrameBuilder.getSizeByKind(map) + map.phase - ClueRules.getDefaultSize() / 2),
                        (short)(row * LineLayout.getStep(map) + map.level - ClueRules.getDefaultSize() / 2),
                        (short)(FrameBuilder.getSizeByKind(map) + ClueRules.getDefaultSize()), ClueRules.getDefaultSize(), createTriple(0, 0, 0), map);
                return;
            case 1:
                appendElement((GameState)map.slots[12],(short)(col * FrameBuilder.getSizeByKind(map) + map.phase - ClueRules.getDefaultSize() / 2),
                        (short)(row * LineLayout.getStep(map) + map.level + LineLayout.getStep(map) - ClueRules.getDefaultSize() / 2),
                        (short)(FrameBuilder.getSizeByKind(map) + ClueRules.getDefaultSize()), ClueRules.getDefaultSize(), createTriple(0, 0, 0), map);
                break;
            case 2:
                appendElement((GameState)map.slots[12],(short)(col * FrameBuilder.getSizeByKind(map) + map.phase - ClueRules.getDefaultSize() / 2),
                        (short)(row * LineLayout.getStep(map) + map.level - ClueRules.getDefaultSize() / 2),
                        ClueRules.getDefaultSize(), (short)(LineLayout.getStep(map) + ClueRules.getDefaultSize()), createTriple(0, 0, 0), map);
                return;
            case 3:
                appendElement((GameState)map.slots[12],
                        (short)(col * FrameBuilder.getSizeByKind(map) + map.phase + FrameBuilder.getSizeByKind(map) - ClueRules.getDefaultSize() / 2),
                        (short)(row * LineLayout.getStep(map) + map.level - ClueRules.getDefaultSize() / 2),
                        ClueRules.getDefaultSize(), (short)(LineLayout.getStep(map) + ClueRules.getDefaultSize()), createTriple(0, 0, 0), map);
                return;
            default:
                break;
        }
    }

    public static Block getText(GameState node) {
        if (node.level != 0) {
            return (Block)node.slots[5];
        }
        return (Block)node.slots[6];
    }

    public static boolean hasTargetInRange(int mode, GameState board) {
        board.stats[3] = -1;
        board.stats[0] = -1;
        board.stats[2] = -1;

        for (int i = 0; i < ((Vector)((GameState)board.slots[10]).slots[3]).size(); i++) {
            GameState entry = (GameState)((Vector)((GameState)board.slots[10]).slots[3]).elementAt(i);
            int id = FrameBuilder.getCounter(entry);
            if (id != 6) {
                if (mode == 0) {
                    int paired;
                    if (ClueRules.getOffset(FrameBuilder.findChildById(id, (GameState)board.slots[10])) == 2) {
                        paired = 1;
                    } else {
                        paired = 0;
                    }

                    if (paired == 0) {
                        return true;
                    }
                } else if (mode == 1
                           && LineLayout.findMark(FrameBuilder.findChildById(id, (GameState)board.slots[10])) == 2) {
                    board.stats[2] = id;
                    return true;
                }
            }

            if (mode == 2) {
                if (!FrameBuilder.allReady(getSecondaryCount(entry), board)) {
                    return true;
                }
                else {
                    continue;
                }
            } else if (mode == 3) {
                int score = getScore(getSecondaryCount(entry), 0, board);
                int side = ClueRules.memberId(getSecondaryCount(entry), 0, board);
                if (score != 9 && score != -1
                        || side != 6 && side != -1) {
                    return true;
                }
                continue;
            } else if (mode == 4) {
                int score = getScore(getSecondaryCount(entry), 0, board);
                int side = ClueRules.memberId(getSecondaryCount(entry), 0, board);
                if (score != 9 && score != -1
                        && score != getScore(getSecondaryCount(entry), 1, board)) {
                    board.stats[3] = score;
                    board.stats[0] = getSecondaryCount(entry);
                    return true;
                } else if (side != 6 && side != -1
                           && side != ClueRules.memberId(getSecondaryCount(entry), 1, board)) {
                    board.stats[2] = side;
                    board.stats[0] = getSecondaryCount(entry);
                    return true;
                }
                continue;
            }
        }
        return false;
    }

    public static short normalizeChar(short c, boolean lastChar, GameState font) {
        int code = c & 0xffff;
        if (code == 10 || code == 13 || code == 31 || code == 29 || code == 255) {
            c = 0;
        } else if (code == 160 || code == 30) {
            c = 32;
        } else if (code == 173) {
            if (lastChar) {
                c = 45;
            } else {
                c = 0;
            }
        }
        return c;
    }

    // Repeats the image region in a grid over the target area, limited to the current clip.
    public static void drawTiledRegion(GameState source, short frameW, short frameH, short regionX, short regionY, short imageX, short imageY, short tileW, short tileH, short dstX, short dstY, short clipW, short clipH, GameState context) {
        short originX = context.timer;
        short originY = context.rank;
        short left = (short)(dstX + originX);
        short top = (short)(dstY + originY);
        int clipRight = context.lastMode + context.level;
        int right = left + clipW;
        int clipBottom = context.phase + context.limit;
        int bottom = top + clipH;
        if (context.lastMode > left) {
            left = context.lastMode;
        }
        if (context.phase > top) {
            top = context.phase;
        }
        if (clipRight < right) {
            right = clipRight;
        }
        if (clipBottom < bottom) {
            bottom = clipBottom;
        }
        clipW = (short) (right - left);
        clipH = (short) (bottom - top);
        if (clipW <= 0) {
            return;
        }
        if (clipH <= 0) {
            return;
        }
        int startX = left - originX;
        int endX = startX + clipW;
        int y = top - originY;
        int endY = y + clipH;
        while (y < endY) {
            // Offset of y within its repeat period of frameH, measured from dstY, so tiles stay
            // aligned to dstY even when the top edge was clipped. A zero frameH throws
            // ArithmeticException.
            int phaseY = (y - dstY) % frameH;
            int cellH;
            if (frameH < (cellH = endY - y + phaseY)) {
                cellH = frameH;
            }
            // Rows advance by the part of the cell actually covered, so the first row may be
            // shorter than frameH and later rows start on period boundaries. For example, frameH
            // 16 with y 5 past dstY gives phaseY 5 and, with room to spare, stepY 11.
            int stepY = cellH - phaseY;
            int padY;
            if ((padY = regionY - phaseY) < 0) {
                padY = 0;
            }
            int cropY;
            if ((cropY = phaseY - regionY) < 0) {
                cropY = 0;
            }
            int drawH;
            if (tileH < (drawH = cellH - regionY)) {
                drawH = tileH;
            }
            if ((drawH -= cropY) < 0) {
                drawH = 0;
            }

            int stepX;
            for (int x = startX; x < endX; x += stepX) {
                // The same period logic as the rows, applied per column with frameW and tileW.
                int phaseX = (x - dstX) % frameW;
                int cellW;
                if (frameW < (cellW = endX - x + phaseX)) {
                    cellW = frameW;
                }
                stepX = cellW - phaseX;
                int padX;
                if ((padX = regionX - phaseX) < 0) {
                    padX = 0;
                }
                int cropX;
                if ((cropX = phaseX - regionX) < 0) {
                    cropX = 0;
                }
                int drawW;
                if (tileW < (drawW = cellW - regionX)) {
                    drawW = tileW;
                }
                if ((drawW -= cropX) < 0) {
                    drawW = 0;
                }
                context.mode = 1;
                drawImageRegion(source, (short)(x + padX), (short)(y + padY), (short)(imageX + cropX), (short)(imageY + cropY), (short)drawW, (short)drawH, false, false, context);
            }
            y += stepY;
        }
        context.mode = 0;
    }

    public static void exitMidlet(clue game) {
        game.exiting = true;
        resetRender(LineLayout.root);
        ClueRules.resetItems(FrameBuilder.getSharedNode());
        System.gc();
        if (game.openUrlOnExit) {
            try {
                game.platformRequest(game.exitUrl);
            } catch (Exception exception) {
            }
        }
        game.notifyDestroyed();
    }

    public static void updateVisibleChildren(GameState context, GameState parent) {
        for (GameState child = (GameState) parent.slots[3]; child != null; child = (GameState) child.slots[0]) {
            if (ClueRules.isReady(child)) {
                LineLayout.renderNode(context, child);
            }
        }
    }

    private static void showPanel(GameState ctx, int width, int rowIndex, boolean highlight, boolean withMarker) {
        GameState screen = ClueRules.loadTable(65538);
        GameState styles = (GameState) screen.slots[0];
        GameState row = LineLayout.nodeAt(rowIndex, ctx);
        short badge = ctx.flags[3];
        GameState style = (GameState) FrameBuilder.nextItem(12, styles);
        if (ctx.flags[1] == 0) {
            style = (GameState) FrameBuilder.nextItem(13, styles);
        } else if (badge != 0) {
            style = (GameState) FrameBuilder.nextItem(11, styles);
        } else if (highlight) {
            style = (GameState) FrameBuilder.nextItem(13, styles);
        }

        if (badge != 0 && withMarker) {
            GameState marker = (GameState) FrameBuilder.nextItem(15, styles);
            FrameBuilder.attachChild(LineLayout.findParentOf(ctx), marker);
            FrameBuilder.setPosition((short) 0, (short) (FrameBuilder.getAccumulatedOffset(ctx) - 2), marker);
        }

        ClueRules.layoutCells(row, width, 0, style);
        GameState cell = LineLayout.nodeAt(6, row);

        ClueRules.setSize((short) width, LineLayout.pair(ClueRules.getWidth(cell), LineLayout.getDepth(cell))[1], cell);
        FrameBuilder.collapseTree(screen);
    }

    public static boolean hasFocus(GameState node) {
        return chainContains((GameState)getRoot().slots[4], node);
    }

    // Tallies the resource groups that contain the given item, then handles each tallied group in
    // order
    public static void countMatchingItems(int value, int textId) {
        GameState root = getRoot();
        GameState counts = (GameState)((GameState)root.slots[10]).slots[5];
        int unmatched = 1;
        Block text = ClueRules.loadText(textId);

        FrameBuilder.clearCounts(counts);
        if (value != 7) {
            for (int i = 0; i < 6; i++) {
                int resourceType;
                if (i == 7) {
                    resourceType = 28;
                } else {
                    resourceType = 22 + i;
                }
                if (LineLayout.indexOfSub(LineLayout.loadBlock(resourceType), text) != -1) {
                    ((int[]) counts.slots[0])[i]++;
                    unmatched = 0;
                }
            }
        }
        if (unmatched != 0) {
            ((int[]) counts.slots[0])[6]++;
        }
        while (true) {
            boolean hasTarget = false;
            for (int i = counts.stats[0]; i < 7; i++) {
                if (((int[]) counts.slots[0])[i] != 0) {
                    hasTarget = true;
                    break;
                }
            }
            if (!hasTarget) {
                break;
            }
            GameState dstNode = (GameState)((GameState)((GameState)root.slots[10]).slots[13]).slots[4];
            int group = -1;
            for (int i = counts.stats[0]; i < 7; i++) {
                if (((int[]) counts.slots[0])[i] != 0) {
                    if (i == 6) {
                        group = 7;
                    } else {
                        group = i;
                    }
                    // The cursor must move before addIdToEntry runs, or the loop would repeat the
                    // same group forever.
                    counts.stats[0] = i + 1;
                    break;
                }
            }
            ClueRules.addIdToEntry(group, textId, dstNode);
        }
    }

    public static void updateNeighbors(GameState player, GameState group, GameState subtype) {
        short kind = subtype.kind;
        // Kinds 207 and 182 skip the member loop. Kind 207 only marks player, and kind 182 changes
        // nothing.
        if (kind != 207) {
            if (kind != 182) {
                int order = 0;
                GameState[] members = (GameState[])group.slots[0];

                for (int i = 0; i < LineLayout.getCount(group); i++) {
                    GameState member = members[i];
                    if (FrameBuilder.getCounter(member) != FrameBuilder.getCounter(player)) {
                        member.stats[7] = 1;
                        member.stats[4] = 1;
                        member.stats[1] = 2;
                        // Other members get consecutive order values from 0 in list order, and
                        // player itself is not counted.
                        order++;
                        FrameBuilder.findChildById(FrameBuilder.getCounter(member), group).stats[0] = order - 1;
                    } else {
                        player.stats[7] = 1;
                        player.stats[4] = 2;
                        FrameBuilder.findChildById(FrameBuilder.getCounter(player), group).stats[3] = 0;
                    }
                }
                return;
            }
            return;
        }
        player.stats[7] = 1;
        player.stats[4] = 2;
    }

    // Draws part of the image, clipped to the current clip unless clipping is already done,
    // optionally mirrored.
    public static void drawImageRegion(GameState source, short x, short y, short imageX, short imageY, short w, short h, boolean flipX, boolean flipY, GameState context) {
        short screenX = (short) (x + context.timer);
        short screenY = (short) (y + context.rank);
        short left = screenX;
        short top = screenY;
        short visibleW = w;
        short visibleH = h;
        if (context.mode == 0) {
            short clipLeft = context.lastMode;
            short clipTop = context.phase;
            int clipRight = clipLeft + context.level;
            int right = screenX + w;
            int clipBottom = clipTop + context.limit;
            int bottom = screenY + h;
            if (clipLeft > screenX) {
                left = clipLeft;
            }
            if (clipTop > screenY) {
                top = clipTop;
            }
            if (clipRight < right) {
                right = clipRight;
            }
            if (clipBottom < bottom) {
                bottom = clipBottom;
            }
            visibleW = (short) (right - left);
            visibleH = (short) (bottom - top);
        }

        if (visibleW <= 0) {
            return;
        }
        if (visibleH <= 0) {
            return;
        }
        int transform = 0;
        int srcX;
        // With a horizontal flip the source column is taken from the far side. For example, w 20
        // with 5 pixels clipped from the right gives srcX = imageX + 5.
        if (flipX) {
            transform = 2;
            srcX = imageX + (screenX + w - (left + visibleW));
        } else {
            srcX = imageX + (left - screenX);
        }
        int srcY;
        if (flipY) {
            transform |= 1;
            srcY = imageY + (screenY + h - (top + visibleH));
        } else {
            srcY = imageY + (top - screenY);
        }
        Image image = (Image)source.slots[1];
        setClipRect(left, top, visibleW, visibleH, context);
        if (transform != 0) {
            ((Graphics)context.slots[7]).drawRegion(image, srcX, srcY, visibleW, visibleH, transform, left, top, Graphics.TOP | Graphics.LEFT);
        } else {
            ((Graphics)context.slots[7]).drawImage(image, left - srcX, top - srcY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static boolean isReady(GameState node) {
        return LineLayout.checkValid((GameState) node.slots[1]) && LineLayout.checkValid((GameState) node.slots[4]);
    }

    public static boolean canMove(GameState node) {
        boolean result = true;
        GameState root = getRoot();
        int side;
        if (((GameState) node.slots[0]).stats[0] == 2) {
            side = 0;
        } else {
            side = 1;
        }
        GameState subtype = getOrCreateSubtype(side, root);
        GameState target = (GameState) node.slots[1];
        GameState group = (GameState) node.slots[0];
        short subtypeKind = subtype.kind;
        if (subtypeKind != 207) {
            if (subtypeKind != 182) {
                if (LineLayout.findMark(target) == 0) {
                    if (ClueRules.getOffset(target) == 1) {
                        result = ClueRules.isGroupComplete(target, group, subtype);
                    } else if (ClueRules.getOffset(target) == 2) {
                        result = false;
                    }
                } else if (LineLayout.findMark(target) == 1) {
                    result = false;
                    if (LineLayout.findState(target) == 2 || LineLayout.findState(target) == 3 || LineLayout.findState(target) == 4) {
                        result = true;
                    }
                } else if (LineLayout.findMark(target) == 2) {
                    result = false;
                    if (ClueRules.getLength(target) != 5) {
                        result = true;
                    }
                } else if (LineLayout.findMark(target) == 3) {
                    result = false;
                }
            } else {
                result = false;
                if (LineLayout.findMark(target) == 0) {
                    result = false;
                    if (ClueRules.getOffset(target) == 0) {
                        result = true;
                    }
                }
            }
        } else {
            if (LineLayout.findMark(target) == 0) {
                if (ClueRules.getOffset(target) == 1) {
                    result = ClueRules.isGroupComplete(target, group, subtype);
                } else if (ClueRules.getOffset(target) == 2) {
                    result = false;
                }
            } else {
                if (LineLayout.findMark(target) == 1) {
                    if (LineLayout.findState(target) == 5 || LineLayout.findState(target) == 6) {
                        result = false;
                    }
                } else if (LineLayout.findMark(target) == 2) {
                    if (ClueRules.getLength(target) == 5) {
                        result = false;
                        if (LineLayout.findState(target) != 6) {
                            result = true;
                        }
                    }
                } else if (LineLayout.findMark(target) == 3) {
                    result = false;
                }
            }
        }
        return result;
    }

    public static short countChildren(GameState parent) {
        short count = 0;

        for (GameState child = (GameState) parent.slots[3]; child != null; child = (GameState) child.slots[0]) {
            count++;
        }
        return count;
    }

    public static int measureText(Block block, int start, int length, boolean finalSlice, boolean firstSlice, GameState style) {
        int remaining = length;
        int width = 0;
        if (length == 0) {
            return 0;
        }
        GameState font = (GameState) style.slots[4];
        GameState metrics = (GameState) style.slots[0];
        // A negative length means measure to the end of the string from start. Zero returns at
        // once.
        if (length < 0) {
            remaining = stringLength(block.chars) - start;
        }

        if (remaining > 0) {
            // Skip trailing characters that have no glyph
            while (true) {
                short last = block.chars[start + remaining - 1];
                if (last != 255
                        && last != 10 && LineLayout.binarySearch(last, font) != 65535) {
                    break;
                }
                --remaining;
                if (remaining <= 0) {
                    break;
                }
            }

            short current = block.chars[start++];
            while (remaining-- > 1) {
                short prev = current;
                short next = block.chars[start++];
                current = next;
                width += lookupMetric(metrics, prev, firstSlice, false, finalSlice, font);
                if (((byte[])font.slots[0])[0] > 3) {
                    int pairIndex = FrameBuilder.findIndexByKey(normalizeChar(prev, false, font), normalizeChar(next, remaining == 1, font), font);
                    if (pairIndex != -1) {
                        width += (short) ((int[][])font.slots[1])[pairIndex][1];
                    }
                }
                // Only the first character is measured with the caller's firstSlice.
                firstSlice = false;
            }

            width += lookupMetric(metrics, current, firstSlice, true, finalSlice, font);
        }
        return width;
    }

    public static int lookupValue(int index, GameState node) {
        if (node.kind != 49) {
            return LineLayout.firstTutorialScript[index];
        }
        return LineLayout.secondTutorialScript[index];
    }

    public static void mapAndSetFrame(int mode, boolean loop, GameState sound) {
        if (sound.mode == 0) {
            return;
        }
        int frame = -1;
        GameState player = (GameState) sound.slots[0];
        GameState source = (GameState) sound.slots[1];
        switch (mode) {
            case 0:
                frame = 0;
                break;
            case 1:
                frame = 1;
                break;
            case 2:
                frame = 2;
                break;
            case 3:
                frame = 3;
                break;
            case 4:
                frame = 4;
                break;
            case 16:
                frame = 6;
                break;
            case 14:
                frame = 17;
                break;
            case 19:
                frame = 20;
                break;
            case 10:
                frame = 7;
                break;
            case 13:
                frame = 14;
                break;
            case 15:
                frame = 5;
                break;
            case 8:
                frame = 10;
                break;
            case 17:
                frame = 18;
                break;
            case 6:
                frame = 8;
                break;
            case 11:
                frame = 12;
                break;
            case 20:
                frame = 15;
                break;
            case 7:
                frame = 9;
                break;
            case 12:
                frame = 13;
                break;
            case 21:
                frame = 16;
                break;
            case 9:
                frame = 11;
                break;
            case 18:
                frame = 19;
                break;
        }

        LineLayout.attachTo((GameState) FrameBuilder.nextItem(frame, (GameState) ((GameState) source.slots[0]).slots[0]), player);
        FrameBuilder.setLooping(loop, (GameState) sound.slots[0]);
        FrameBuilder.updatePlayer((GameState) sound.slots[0]);
    }

    public static void initLayout(Block block, GameState node) {
        boolean overflow = false;
        node.mode = 0;
        GameState content = (GameState)node.slots[3];
        setSourceAndRefresh(new Block(block), content);
        content = (GameState) node.slots[3];
        ClueRules.setSize(ClueRules.computeOffset((GameState) node.slots[3], node), (short) FrameBuilder.getLineHeight((GameState) ((GameState) node.slots[3]).slots[3]), content);
        if (ClueRules.computeOffset((GameState) node.slots[3], node) > ClueRules.getWidth((GameState) node.slots[4])) {
            overflow = true;
        }

        if (overflow) {
            node.stats[1] = 2;
        } else {
            node.stats[1] = 1;
        }

        if (node.stats[1] != 2) {
            LineLayout.setDepth((short) ((ClueRules.getWidth((GameState) node.slots[4]) - ClueRules.computeOffset((GameState) node.slots[3], node)) / 2), node);
        } else {
            node.stats[0] = 0;
            startScrolling(node);
        }

        ClueRules.updateOverflow(true, node);
    }

    public static void setState(int state, GameState node) {
        switch (node.kind) {
            case 203:
                node.stats[0] = state;
                FrameBuilder.updateVisibility(node);
                visitNode((GameState) node.slots[6]);
                return;
            case 10:
                FrameBuilder.setState(1, (GameState) node.slots[2]);
                LineLayout.changeLevel(FrameBuilder.getCounter(FrameBuilder.getActiveEntity((GameState) ((GameState) getRoot().slots[10]).slots[13])), node);
                node.stats[0] = state;
                FrameBuilder.updateVisibility(node);
                return;
            case 137:
                node.stats[0] = state;
                FrameBuilder.updateVisibility(node);
                return;
            case 33:
                visitNode((GameState)node.slots[5]);
                node.stats[0] = state;
                FrameBuilder.updateVisibility(node);
                return;
        }
        node.stats[0] = state;
        FrameBuilder.updateVisibility(node);
    }

  public static GameState[] createSlotArray(GameState state) {
        GameState[] slots = new GameState[5];
        slots[0] = new GameState(51, 198);
        slots[1] = new GameState(37, 198);
        slots[4] = new GameState(400, 198);
        slots[2] = new GameState(13, 198);
        slots[3] = new GameState(61, 198);
        return slots;
    }

    public static void updateCursorFlags(GameState state, GameState arrows) {
        GameState list;
        for (list = state; list != null; list = LineLayout.getParent(list)) {
            if (list instanceof GameState && FrameBuilder.hasChainTo(list.kind, (short) 9)) {
                break;
            }
        }

        if (list == null) {
            return;
        }

        int min = -1;
        int max = -1;
        int count = list.stats[1] - 1;
        for (int i = 0; i <= count; i++) {
            if (min == -1 && ClueRules.getChild(i, list).flags[1] != 0) {
                min = i;
            }
            if (max == -1 && ClueRules.getChild(count - i, list).flags[1] != 0) {
                max = count - i;
            }
            if ((min | max) != -1) {
                break;
            }
        }
        // Node 0 of arrows is enabled only if the current index (stats[2]) is not already the first
        // candidate. Node 1 is enabled only if it is not already the last. Both are disabled when
        // there is only one candidate.
        LineLayout.setFlagValue(list.stats[2] != min && min != max, LineLayout.nodeAt(0, arrows));
        LineLayout.setFlagValue(list.stats[2] != max && min != max, LineLayout.nodeAt(1, arrows));
    }

  public static int remapIndex(int index, GameState state) {
        if (((short[]) state.slots[7])[index] != 0) {
            index = ((short[]) state.slots[7])[index];
        }
        return index;
    }

    public static void drawSpriteClipped(Block block, short x, short y, short width, short height, GameState style, byte align, int start, int length, short textWidth, GameState context) {
        if (block.chars[start] == 0) {
            return;
        }

        // The draw position is shifted by the context's scroll offsets (timer, rank) before it is
        // tested against the clip rectangle (lastMode, phase, level, limit).
        short screenX = (short)(x + context.timer);
        short screenY = (short)(y + context.rank);
        short clipX = context.lastMode;
        short clipY = context.phase;
        short clipW = context.level;
        short clipH = context.limit;
        boolean visible;
        // Fully inside the clip area: flag it; otherwise skip when there is no overlap at all
        if (screenX >= clipX && screenY >= clipY
                && (short) (screenX + width - 1) <= (short) (clipX + clipW - 1)
                && (short) (screenY + height - 1) <= (short) (clipY + clipH - 1)) {
            context.mode = (byte)1;
        } else {
            visible = screenX + width > clipX && screenY + height > clipY
                    && clipX + clipW > screenX && clipY + clipH > screenY;
            if (!visible) {
                return;
            }
        }
        LineLayout.layoutLine(context, block, (short)(x + LineLayout.scaledDiff(align, width, textWidth)), y, textWidth, start, length, style);
        context.mode = (byte)0;
    }

    public static Block appendChars(short[] values, Block block) {
        if (block.chars == values) {
            return block;
        }
        int oldLength = stringLength(block.chars);
        int addedLength = stringLength(values);
        // The result is the old text followed by values. The copy takes addedLength + 1 elements so the
        // zero terminator comes along.
        LineLayout.ensureCapacity(oldLength + addedLength, block);
        ClueRules.copyUntilZero(block.chars, values, oldLength, 0, addedLength + 1);
        return block;
    }

    public static void setSourceAndRefresh(Block block, GameState state) {
        if (state.kind == 145) {
            setSourceAndRefresh(block, LineLayout.nodeAt(0, (GameState)state.slots[0]));
            return;
        }

        state.slots[6] = block;
        state.stats[0] = stringLength(((Block)state.slots[6]).chars);

        if (state.level != 0) {
            maskText(state);
        }
        FrameBuilder.parseTagStack(state);
        LineLayout.breakLines(state);
        state.flags[1] = (short) (0 < state.flags[2] || state.flags[2] <= 0 ? 0 : state.flags[2] - 1);
        FrameBuilder.computeBounds(state);
    }

    private static GameState createKindByIndex(int index) {
        GameState state = null;
        if (index == 0) {
            state = new GameState(207);
        } else if (index == 1) {
            state = new GameState(227);
        } else if (index == 2) {
            state = new GameState(182);
        }
        return state;
    }

    public static void applyToggle(boolean on, GameState state) {
        if (on) {
            GameState node = (GameState) FrameBuilder.nextItem(46, (GameState)((GameState)state.slots[1]).slots[0]);
            int saved = node.stats[0];
            node.slots[0] = (GameState)state.slots[20];
            node.stats[0] = saved;
            node.limit = (byte)0;
            node.selection = (byte)0;
            FrameBuilder.resetCounter((GameState)state.slots[29]);
        } else {
            if (state.slots[29] != null) {
                ((GameState)state.slots[29]).stats[2] = (byte)0;
                FrameBuilder.stopPlayback((GameState)state.slots[29]);
                FrameBuilder.unregister((GameState)state.slots[29]);
            }
            LineLayout.setFlagValue(false, (GameState)state.slots[20]);
        }
    }

    public static void drawAt(Block block, int x, int y, GameState state) {
        FrameBuilder.layoutFrame(block, x, y, 0, state);
    }

    public static void updateByKind(GameState state) {
        switch (state.kind) {
            case 69:
            case 18:
            case 31:
            case 90:
                updateCommands(state);
                showPanel(state);
                break;
            case 100:
            case 105:
                updateCommands(state);
                break;
            case 132:
                updateByKind((GameState)state.slots[20]);
                break;
            case 33:
                LineLayout.setFlagValue(false, (GameState)state.slots[7]);
                GameState slot = (GameState)state.slots[2];
                if (slot.stats[6] != 6) {
                    LineLayout.setFlagValue(true, (GameState)slot.slots[12]);
                }
                FrameBuilder.setState(1, (GameState)state.slots[2]);
                FrameBuilder.resetAndRefresh(state);
                ClueRules.advanceState((GameState)state.slots[6]);
                if (!FrameBuilder.isNotReady((GameState)((GameState)getRoot().slots[10]).slots[13])) {
                    FrameBuilder.handleStateEvent(2, (GameState)state.slots[4]);
                }
                break;
            default:
                FrameBuilder.resetAndRefresh(state);
        }
    }

    public static boolean matchesBuffer(Block block, Block other, int type) {
        return FrameBuilder.resolveAndApply(block, other, LineLayout.loadBlock((type == 7) ? 28 : (22 + type)));
    }

    public static void initialize(GameState state) {
        LineLayout.markDirty(state);
        state.timer = (byte)-1;
        state.slots[7] = new short[29];
        state.stats[1] = 0;
        state.flags[3] = (byte)1;
        state.flags[4] = (byte)0;
        state.slots[8] = new short[2];
        GameState buffer = new GameState(165);
        state.slots[6] = buffer;
        // The globals and the state point at each other, and slot 4 points at the state itself.
        LineLayout.globals.slots[0] = state;
        state.slots[4] = state;
        short[] bounds = ClueRules.getRect(LineLayout.context);
        FrameBuilder.setBounds(bounds[0], bounds[1], bounds[2], bounds[3], state);
        GameState globals = LineLayout.globals;
        // The globals' slot 2 is created only once and kept on later calls.
        if (globals.slots[2] == null) {
            globals.slots[2] = new GameState(70);
        }
    }

    public static int indexOfShort(short value, GameState state) {
        for (int i = 0; i < 4; i++) {
            if (value == ((short[])state.slots[0])[i]) {
                return i;
            }
        }
        return -1;
    }

    public static void setupSubcomponents(GameState state) {
        state.slots[9] = (GameState) FrameBuilder.nextItem(0, (GameState) state.slots[6]);
        ((GameState) state.slots[6]).stats[1] = 3;
        state.slots[11] = (Block) FrameBuilder.nextItem(-1, (GameState) state.slots[6]);
        state.slots[10] = ClueRules.loadTable(65538);

        if (state.flags[1] != 0) {
            GameState styles = (GameState)((GameState)state.slots[10]).slots[0];
            state.slots[13] = (GameState)FrameBuilder.nextItem(18, styles);
            state.slots[12] = (GameState)FrameBuilder.nextItem(19, styles);
        }
    }

    public static short[] createTriple(int x, int y, int z) {
        short[] triple = new short[3];
        triple[0] = (short) x;
        triple[1] = (short) y;
        triple[2] = (short) z;
        return triple;
    }

    public static void refreshLayout(GameState state) {
        ClueRules.refreshTitle(state);
        if (state.flags[2] != 0) {
            GameState item = (GameState)FrameBuilder.nextItem(0, (GameState)((GameState)state.slots[14]).slots[0]);
            FrameBuilder.attachChild((GameState)state.slots[9], (GameState)state.slots[20]);
            LineLayout.setImage((GameState)item.slots[2], (GameState)state.slots[17]);
            LineLayout.applyVariant((GameState)state.slots[17], 8);
            int type = state.stats[6];
            setSourceAndRefresh(new Block(LineLayout.loadBlock((type == 7) ? 28 : (22 + type))), (GameState)state.slots[18]);
        }

        LineLayout.freeTree((GameState)state.slots[15]);
    }

    private static void updateSelection(GameState state, boolean toggle) {
        if (state.flags[1] != 0) {
            short badge = state.flags[3];
            int width = (badge != 0) ? 178 : 164;
            ClueRules.setSize((short)width, LineLayout.pair(ClueRules.getWidth(state), LineLayout.getDepth(state))[1], state);
            showPanel(state, (short)width, (byte)0, false, true);

            ClueRules.buildPanel(LineLayout.nodeAt(1, state), (badge != 0), false, false, (toggle && badge == 0));
            LineLayout.buildEntry(state);
        }
    }

    public static void writeShort(short value, GameState state) {
        LineLayout.writeByte((byte)(value >> 8), state);
        LineLayout.writeByte((byte)(value & 0xFF), state);
    }

    public static void advanceByType(GameState state) {
        GameState root = getRoot();
        int side = (((GameState) state.slots[0]).stats[0] == 2) ? 0 : 1;
        GameState subtype = getOrCreateSubtype(side, root);
        GameState player = (GameState) state.slots[1];
        GameState group = (GameState) state.slots[0];
        switch (subtype.kind) {
            case 207:
                if (LineLayout.findMark(player) == 0) {
                    LineLayout.updateOffsetState(player, group, subtype);
                } else if (LineLayout.findMark(player) == 1) {
                    advanceState(player, group, subtype);
                } else if (LineLayout.findMark(player) == 2) {
                    ClueRules.advanceState(player, group, subtype);
                }
                break;
            case 182:
                if (LineLayout.findMark(player) == 0) {
                    LineLayout.updateOffsetState(player, group, subtype);
                }
                break;
            default:
                if (LineLayout.findMark(player) == 0) {
                    LineLayout.updateOffsetState(player, group, subtype);
                } else if (LineLayout.findMark(player) == 1) {
                    advanceState(player, group, subtype);
                } else if (LineLayout.findMark(player) == 2) {
                    ClueRules.advanceState(player, group, subtype);
                }
                break;
        }
    }

    public static void shiftBuffer(int start, int offset, Block block) {
        int i = start;
        do {
            block.chars[i] = (block.chars[i + offset]);
        } while (block.chars[i++] != 0);
    }

    private static GameState getOrCreateSubtype(int index, GameState root) {
        int kindIndex = ((GameState) ((GameState) root.slots[10]).slots[13]).slots[11] != null ? 2 : index;
        if (((GameState) root.slots[10]).slots[1] == null) {
            ((GameState) root.slots[10]).slots[1] = createKindByIndex(kindIndex);
        } else {
            if (FrameBuilder.getKindIndex((GameState) ((GameState) root.slots[10]).slots[1]) != kindIndex) {
                ((GameState) root.slots[10]).slots[1] = null;
                ((GameState) root.slots[10]).slots[1] = createKindByIndex(kindIndex);
            }
        }

        return (GameState) ((GameState) root.slots[10]).slots[1];
    }

    public static void appendElement(GameState parent, short x, short y, short width, short height, short[] color, GameState owner) {
        ((GameState[]) owner.slots[9])[owner.stats[3]] = new GameState(163);
        FrameBuilder.attachChild(parent, ((GameState[]) owner.slots[9])[owner.stats[3]]);
        FrameBuilder.setPosition(x, y, ((GameState[]) owner.slots[9])[owner.stats[3]]);
        ClueRules.setSize(width, height, ((GameState[]) owner.slots[9])[owner.stats[3]]);
        ClueRules.setColors(color, ((GameState[]) owner.slots[9])[owner.stats[3]]);
        owner.stats[3]++;
    }

    public static boolean checkCondition(GameState state) {
        return LineLayout.hasCounter(FrameBuilder.getCounter((GameState)state.slots[8]), state);
    }

    public static void setFocusState(boolean focused, GameState state) {
        switch (state.kind) {
            case 138:
                state.mode = (byte)(focused ? 1 : 0);
                LineLayout.setFlagValue(focused, (GameState)state.slots[2]);
                break;
            case 80:
                state.mode = (byte)(focused ? 1 : 0);
                int i = 0;
                while (i < 3) {
                    FrameBuilder.setEnabled(focused, lookupChild(i, state));
                    i++;
                }
                break;
            default:
                GameState child = (GameState) state.slots[3];
                boolean enabled = focused && (state.stats[0] == 7
                                        || state.stats[0] == 9
                                        || state.stats[0] == 8
                                        || state.stats[0] == 0);

                LineLayout.setFlagValue(enabled, child);
                state.mode = (byte)(focused ? 1 : 0);
                LineLayout.setFlagValue(focused, (GameState) state.slots[2]);
                break;
        }
    }

    public static short getDefaultValue() {
        return (short)0;
    }

    public static void initNode(GameState owner, GameState grid, GameState node) {
        node.slots[0] = owner;
        node.slots[8] = null;
        node.slots[10] = new GameState[12];
        node.slots[6] = null;
        node.slots[9] = null;
        node.slots[7] = new GameState[48];
        node.slots[3] = owner;
        node.slots[5] = grid;
        node.stats[2] = 12;
        node.mode = 9999;
        node.selection = 9999;
        node.flags[0] = 9999;
        node.flags[1] = 9999;
        int i = 0;
        while (i < 48) {
            ((GameState[]) node.slots[7])[i] = null;
            i++;
        }
        i = 0;
        while (i < 12) {
            ((GameState[]) node.slots[10])[i] = null;
            i++;
        }
    }

    public static boolean checkFlag(final GameState state) {
        return LineLayout.matchesState(getSecondaryCount((GameState)state.slots[8]), state);
    }

    public static void updateFrame(int index, final GameState state) {
        GameState owner = (GameState)state.slots[3];
        if (owner != null) {
            int i = index % (((short[])owner.slots[1]).length / 8);
            state.stats[0] = i;
            short width = ((short[])owner.slots[1])[(i << 3) + 6];
            short height = ((short[])owner.slots[1])[(i << 3) + 7];
            if (state.rank != 0) {
                width = ClueRules.getWidth(state);
            }
            if (state.flags[0] != 0) {
                height = LineLayout.getDepth(state);
            }
            ClueRules.setSize(width, height, state);
        }
    }

    public static int mapIndex(final int index) {
        switch (index) {
            case 0: return 0;
            case 1: return 1;
            case 2:
            case 3:
            case 4: return 2;
            case 5: return 3;
            case 6: return 4;
            default: return 0;
        }
    }

    private static void refreshCursor() {
        if (((GameState)getRoot()
                                     .slots[10]).slots[13] != null
            && currentValue((GameState)((GameState)getRoot()
                                                           .slots[10]).slots[13]) != 6) {
            applyOpcode(26, 0, 0, (GameState)((GameState)getRoot()
                                                                 .slots[10]).slots[13]);
        }
    }

    public static short getRight(final GameState state) {
        // This is the last column covered, inclusive. For example, phase 10 and limit 5 give 14.
        return (short)(state.limit + state.phase - 1);
    }

    public static void repositionChildren(int index, final GameState state) {
        GameState target = ClueRules.getChild(index, (GameState)state.slots[14]);
        ClueRules.setSize(ClueRules.getWidth(target), (short)52, target);
        FrameBuilder.setPosition(LineLayout.getLength(target), (short)(getY(target) - 26), target);
        for(int i = 0; i < countChildren(target); ++i) {
            GameState child = LineLayout.nodeAt(i, target);
            FrameBuilder.setPosition(LineLayout.getLength(child), (short)(getY(child) + 26), child);
        }
    }

    public static void setClipRect(int x, int y, int width, int height, GameState context) {
        ((Graphics)context.slots[7]).setClip(x, y, width, height);
    }

    public static void resetRender(final GameState state) {
        if (state.kind != 92) {
            return;
        } else {
            ClueRules.dispatchAction(-64, (GameState)((GameState)state.slots[10]).slots[7]);
            GameState target = (GameState)((GameState)state.slots[10]).slots[6];
            for(int i = 0; i < 4; ++i) {
                ClueRules.saveSection(i, target);
            }
            ClueRules.syncRecordStore(1, (GameState)((GameState)((GameState)getRoot().slots[10]).slots[6]).slots[0]);
        }
    }

    public static short[] copyPair(final short[] pair) {
        short[] newPair = new short[2];
        newPair[0] = pair[0];
        newPair[1] = pair[1];
        return newPair;
    }

    public static void setVolume(GameState state) {
        if (state.kind != 113) {
            lockThread();
            try {
                if (state.slots[0] != null) {
                    VolumeControl volumeControl = (VolumeControl)((Player)
                           ((GameState)state.slots[0]).slots[2]).getControl("VolumeControl");
                    if (volumeControl != null) {
                        FrameBuilder.getSharedNode();
                        volumeControl.setLevel((state.lastMode * 100 * ((GameState)LineLayout.globals.slots[4]).lastMode) >> 16);
                    }
                } 
            } catch (Exception e) {
            }

            ClueRules.releaseLock();
        } else {
            setVolume(((GameState) state.slots[0]));
        }
    }

    // Tries the cached index (table[6]) and its successor first, then falls back to a binary search
    public static int findIndexInTable(int key, short[] table) {
        if (table[6] != -1) {
            short idx = table[6];
            short next = idx < table[0] - 1 ? (short)(idx + 1) : 0;
            if (table[7 + idx] <= key) {
                if (next == 0 || table[7 + next] > key) {
                   return idx;
                }
            }

            short after = next < table[0] - 1 ? (short)(next + 1) : 0;
            if (table[7 + next] <= key &&
               (after == 0 || table[7 + after] > key)) {
                table[6] = next;
                return next;
            }
        }

        int low = 0;
        int high = table[0] - 1;
        int mid = table[0] >> 1;
        while (high != low) {
            int value = table[7 + mid];
            if (value < key) {
                low = mid;
                int diff = (high - mid) >> 1;
                diff = (diff > 0) ? diff : 1;
                mid += diff;
            } else if (value > key) {
                high = mid - 1;
                int diff = (high - low) >> 1;
                mid = high - diff;
            } else {
                table[6] = (short)mid;
                return mid;
            }
        }
        if (low == 0 && table[7] > key) {
            table[6] = (short)-1;
            if (table[5] != 0 && table[5] != key) {
                return findIndexInTable((int)table[5], table);
            }
            return -1;
        }
        table[6] = (short)low;
        return low;
    }

    public static void handleEvent(int type, GameState state) {
        if (state.slots[10] != null) {
            if (type == 14) {
                refreshEntries(state);
            } else if (type == 16) {
                Vector entries = (Vector)((GameState)state.slots[10]).slots[3];
                int i = 0;
                while (i < entries.size()) {
                    ((GameState) entries.elementAt(i)).mode = (byte)1;
                    i++;
                }
            }
            GameState other = (GameState) state.slots[3];
            if (other.kind == 6) {
                handleEvent(type, other);
            } else {
                LineLayout.setSlotState(type, other);
            }
        }
    }

    public static GameState resolveActive(GameState state) {
        switch (state.kind) {
            case 9:
                if (state.stats[2] != -1) {
                    state = resolveActive(((GameState[]) state.slots[4])[state.stats[2]]);
                }
                break;
            case 148:
                if (state.flags[1] != 0 && state.slots[4] != null) {
                    state = (GameState) state.slots[4];
                }
                break;
        }
        return state;
    }

    public static GameState getChildByIndex(final GameState state) {
        return FrameBuilder.findByType(state.stats[1], state);
    }

    // -----------------------------------------------------------------
    // mapKeyCode — maps a device key code to the game's key index,
    // falling back to the canvas game action for unknown codes.
    // -----------------------------------------------------------------
    public static int mapKeyCode(int keyCode, GameCanvas canvas) {
        if (keyCode == 1) {
            return 1;
        }
        if (keyCode == 6) {
            return 2;
        }
        if (keyCode == 2) {
            return 3;
        }
        if (keyCode == 5) {
            return 4;
        }
        if (keyCode == 0) {
            return 22;
        }
        if (keyCode == -8) {
            return 23;
        }
        if (keyCode == Canvas.KEY_STAR) {
            return 17;
        }
        if (keyCode == Canvas.KEY_POUND) {
            return 18;
        }
        if (keyCode == -5) {
            return 20;
        }
        if (keyCode == -6) {
            return 26;
        }
        if (keyCode == -7) {
            return 27;
        }
        if (keyCode == Canvas.KEY_STAR) {
            return 17;
        }
        if (keyCode == Canvas.KEY_POUND) {
            return 18;
        }
        if (keyCode == Canvas.KEY_NUM0) {
            return 7;
        }
        if (keyCode == Canvas.KEY_NUM1) {
            return 8;
        }
        if (keyCode == Canvas.KEY_NUM2) {
            return 9;
        }
        if (keyCode == Canvas.KEY_NUM3) {
            return 10;
        }
        if (keyCode == Canvas.KEY_NUM4) {
            return 11;
        }
        if (keyCode == Canvas.KEY_NUM5) {
            return 12;
        }
        if (keyCode == Canvas.KEY_NUM6) {
            return 13;
        }
        if (keyCode == Canvas.KEY_NUM7) {
            return 14;
        }
        if (keyCode == Canvas.KEY_NUM8) {
            return 15;
        }
        if (keyCode == Canvas.KEY_NUM9) {
            return 16;
        }
        if (keyCode == -10) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 0) {
            return 0;
        }
        if (keyCode == 0) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 0) {
            return 0;
        }
        try {
            switch (((Canvas) canvas).getGameAction(keyCode)) {
                case Canvas.UP:
                    return 1;
                case Canvas.LEFT:
                    return 3;
                case Canvas.RIGHT:
                    return 4;
                case Canvas.DOWN:
                    return 2;
                case Canvas.FIRE:
                    break;
                default:
                    return 0;
            }
            return 20;
        } catch (Exception ex) {
            return 0;
        }
    }

    public static GameState getChildAt(int index, GameState state) {
        return ClueRules.getChild(index, state);
    }

    public static void initLayout(int[] bounds, GameState state) {
        state.slots[3] = new short[3];
        state.slots[4] = new short[3];
        state.slots[5] = new short[3];
        state.slots[2] = new short[3];
        state.slots[0] = new int[3];
        state.stats[0] = -1;
        state.selection = 1;
        state.slots[1] = FrameBuilder.copyTriple(bounds);
        state.slots[6] = ClueRules.packRect((short) 0, (short) 0, (short) bounds[0], (short) bounds[1]);
        state.stats[1] = bounds[0];
    }

    public static void refresh(GameState state) {
        ClueRules.processTimer(state);
        FrameBuilder.computeBounds(state);
    }

    // -----------------------------------------------------------------
    // copyState — reads the header, numeric fields and child count from
    // src into dst, then reads and attaches each child.
    // -----------------------------------------------------------------
    public static void copyState(GameState src, GameState dst) {
        FrameBuilder.copyHeader(src, dst);
        dst.rank   = FrameBuilder.readShort(src);
        dst.flags[0] = FrameBuilder.readShort(src);
        dst.level  = (short)(FrameBuilder.readFlag(src) ? 1 : 0);
        dst.timer  = ClueRules.readByte(src);
        int count    = FrameBuilder.readShort(src);
        for(int i = 0; i < count; i++)
            FrameBuilder.attachChild(dst,
                (GameState) FrameBuilder.readValue((byte) 198, true, false, src));
    }

    // -----------------------------------------------------------------
    // selectGroup — picks a style (1, 2 or 3) for the group at 'index'
    // (the kind-80 row lookupChild finds, as drawMark does) and links it
    // as the source of the row's first two or three elements.
    // -----------------------------------------------------------------
    public static void selectGroup(int index, int selectedIndex, GameState state) {
        int style = 3;
        if (!((boolean[]) state.slots[3])[index]) {
            if (selectedIndex == 4) {
                style = 1;
            } else if (index == selectedIndex) {
                style = 2;
            }
        }
        GameState styleNode = (GameState) FrameBuilder.nextItem(style, (GameState) ((GameState) state.slots[1]).slots[0]);
        GameState group = lookupChild(index, state);
        int count;
        if (index == 1) {
            count = 3;
        } else {
            count = 2;
        }
        for (int i = 0; i < count; i++) {
            LineLayout.setImage(styleNode, LineLayout.nodeAt(i, group));
        }
    }

    // -----------------------------------------------------------------
    // detectLanguage — strips separators from a locale string and maps
    // it to a language index (1 when unknown).
    // -----------------------------------------------------------------
    public static short detectLanguage(Block locale) {
        if (stringLength(locale.chars) < 2) {
            return 1;
        }
        lowerCase(locale);
        byte[] separators = new byte[3];
        separators[0] = 32;
        separators[1] = 95;
        separators[2] = 45;
        for (int i = 0; i < 3; i++) {
            short separator = (short) separators[i];
            int length = stringLength(locale.chars);
            int pos = 0;
            int found;
            while (true) {
                if (pos >= length) {
                    found = -1;
                    break;
                }
                if (locale.chars[pos] == separator) {
                    found = pos;
                    break;
                }
                pos++;
            }
            if (found != -1) {
                shiftBuffer(found, 1, locale);
            }
        }
        if (ClueRules.sameContent(FrameBuilder.encodeString("menu"), locale)) {
            return 2;
        }
        ClueRules.copyBlock(LineLayout.substring(0, 2, locale), locale);
        if (ClueRules.sameContent(FrameBuilder.encodeString("cs"), locale)) {
            return 7;
        }
        if (ClueRules.sameContent(FrameBuilder.encodeString("pl"), locale)) {
            return 28;
        }
        if (ClueRules.sameContent(FrameBuilder.encodeString("ru"), locale)) {
            return 31;
        }
        if (ClueRules.sameContent(FrameBuilder.encodeString("tr"), locale)) {
            return 38;
        }
        return 1;
    }

    // -----------------------------------------------------------------
    // setTimer — stores the value into state.flags[5].
    // -----------------------------------------------------------------
    public static void setTimer(short value, GameState state) {
        state.flags[5] = value;
    }

    // -----------------------------------------------------------------
    // updateButtons — re-evaluates the enabled state of two buttons:
    //   Button 1 (slots[13]): enabled when mode != 0
    //   Button 2 (slots[14]): enabled when mode differs from the
    //   difference of the widths of slots[11] and slots[2]
    // -----------------------------------------------------------------
    public static void updateButtons(boolean enabled, GameState state) {
        boolean leftEnabled = enabled && state.mode != 0;
        LineLayout.freeTree((GameState) state.slots[13]);
        LineLayout.setFlagValue(leftEnabled, (GameState) state.slots[13]);

        boolean rightEnabled = enabled
            && state.mode != (short)(
                ClueRules.getWidth((GameState) state.slots[11])
                - ClueRules.getWidth((GameState) state.slots[2]));
        LineLayout.freeTree((GameState) state.slots[14]);
        LineLayout.setFlagValue(rightEnabled, (GameState) state.slots[14]);
    }

    public static void setEntry(int index, GameState src, GameState dst) {
        ((GameState[]) dst.slots[4])[index] = src;
    }

    // -----------------------------------------------------------------
    // ensureCapacity — grows slots[0] (int[] array) to hold at least
    // (rowCount * 3) items, growing by at least stats[0] elements, and
    // stores the new size in stats[1].
    // -----------------------------------------------------------------
    public static void ensureCapacity(GameState state, int rowCount) {
        int minSize  = rowCount * 3;
        int needed   = FrameBuilder.getCount(state);
        if(needed <= minSize)
            needed = minSize;
        int allocSize = needed;
        int oldCap   = FrameBuilder.getCount(state);

        if(oldCap < needed) {
            if(needed - oldCap < state.stats[0])
                allocSize = oldCap + state.stats[0];

            int[] newList = new int[allocSize];
            for(int i = 0; i < state.stats[1]; i++)
                newList[i] = ((int[]) state.slots[0])[i];

            state.slots[0] = newList;
        }

        state.stats[1] = needed;
    }

    // -----------------------------------------------------------------
    // setSlot — stores src at index 'index' of dst->slots[0].
    // -----------------------------------------------------------------
    public static void setSlot(int index, GameState src, GameState dst) {
        ((GameState[]) dst.slots[0])[index] = src;
    }

    public static boolean createPlayer(GameState state)
    {
        lockThread();
        try
        {
            state.slots[2] = Manager.createPlayer(new ByteArrayInputStream((byte[])state.slots[0]), (String)state.slots[1]);
            ((Player)state.slots[2]).realize();
        }
        catch(Throwable throwable)
        {
            if(state.slots[2] != null)
                ((Player)state.slots[2]).close();
            state.slots[2] = null;
        }
        ClueRules.releaseLock();
        return state.slots[2] != null;
    }

    public static int sumValues(int[] values) {
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += values[i];
        }
        return sum;
    }

    public static boolean isPaused(GameState state) {
        short kind = state.kind;
        if (kind != 165) {
            if (kind != 113) {
                lockThread();
                short loaded = state.lastMode;
                ClueRules.releaseLock();
                return loaded != 0;
            }
            return isPaused((GameState) state.slots[0]);
        }
        return state.selection != 0 || state.stats[1] == 0;
    }

    public static void applyMenuSelection(GameState state) {
        LineLayout.reset(state);
        if (LineLayout.getSelectedValue((GameState) ((GameState) getRoot().slots[10]).slots[13]) != -1) {
            FrameBuilder.beginTransition(LineLayout.getSelectedValue((GameState) ((GameState) getRoot().slots[10]).slots[13]), state);
            return;
        }
        showPanel(state);
    }

    public static void moveBy(short dx, short dy, GameState state) {
        short kind = state.kind;
        if (kind != 215 && kind != 2) {
            state.rank += dx;
            state.flags[0] = (short) (state.flags[0] + dy);
            FrameBuilder.computeBounds(state);
            return;
        }
        state.timer += dx;
        state.rank += dy;
    }

    public static GameState getRoot() {
        return (GameState) LineLayout.globals.slots[0];
    }

    // -----------------------------------------------------------------
    // substituteName — replaces the first placeholder (text 180, else
    // text 186) in 'text' with a string chosen by 'index'.
    // -----------------------------------------------------------------
    public static boolean substituteName(Block text, int index) {
        Block token = new Block(LineLayout.loadBlock((short) 180));
        int pos = LineLayout.indexOfSub(token, text);
        if (pos != -1) {
            FrameBuilder.spliceText(pos, ClueRules.fetchText(186 + index), stringLength(token.chars), text);
        } else {
            ClueRules.copyBlock(LineLayout.loadBlock((short) 186), token);
            pos = LineLayout.indexOfSub(token, text);
            if (pos != -1) {
                FrameBuilder.spliceText(pos, ClueRules.fetchText(195 + index), stringLength(token.chars), text);
            }
        }
        return pos != -1;
    }

    // -----------------------------------------------------------------
    // clearSlots — replaces slots[1] with a fresh int[12].
    // -----------------------------------------------------------------
    public static void clearSlots(GameState state) {
        state.slots[1] = new int[12];
    }

    // -----------------------------------------------------------------
    // lockThread — re-entrant bakery lock over three thread slots: the
    // thread takes a ticket above all others and waits for every thread
    // holding a lower ticket (or the same ticket and a lower slot).
    // -----------------------------------------------------------------
    public static void lockThread() {
        int slot = FrameBuilder.indexOfThread(Thread.currentThread());
        if (LineLayout.lockHolds[slot] <= 0) {
            LineLayout.choosing[slot] = true;
            int maxTicket = 0;
            int t = 3;
            while (--t >= 0) {
                if (LineLayout.tickets[t] > maxTicket) {
                    maxTicket = LineLayout.tickets[t];
                }
            }
            LineLayout.tickets[slot] = maxTicket + 1;
            LineLayout.choosing[slot] = false;
            for (int other = 0; other < 3; other++) {
                while (LineLayout.choosing[other]) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException ex) {}
                }
                while (LineLayout.tickets[other] > 0 && (LineLayout.tickets[other] < LineLayout.tickets[slot]
                        || LineLayout.tickets[other] == LineLayout.tickets[slot] && other < slot)) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException ex) {}
                }
            }
        }
        LineLayout.lockHolds[slot]++;
    }

    private static Block buildBuyUriKey(Block suffix, GameState state) {
        Block key = FrameBuilder.encodeString("MG_BUYURI_");
        return appendChars(suffix.chars, key);
    }

    // Whether a room of the case holds weapon id (a room record's second number, as the weapon
    // rows of the clue sheet, the notes panels and the accusation ask).
    public static boolean hasItemWithId(int id, GameState state) {
        for (int i = 0; i < ((Vector) ((GameState) state.slots[10]).slots[3]).size(); i++) {
            if (getPrimaryCount((GameState) ((Vector) ((GameState) state.slots[10]).slots[3]).elementAt(i)) == id) {
                return true;
            }
        }
        return false;
    }

    public static int remapIndex(int index) {
        int result = 7;
        if (index == 0) {
            result = 8;
        }
        if (index == 2) {
            result = 6;
        }
        if (index == 4) {
            result = 9;
        }
        return result;
    }

    // -----------------------------------------------------------------
    // updateFocus — when enabled (flags[1]), records focus changes in
    // flags[3] and sends event -127, and sends event -124 on notify.
    // -----------------------------------------------------------------
    public static void updateFocus(boolean focused, boolean notify, boolean pressed, GameState state) {
        if (state.flags[1] != 0) {
            if ((focused ? 1 : 0) != state.flags[3]) {
                state.flags[3] = (short) (focused ? 1 : 0);
                int arg;
                if (focused) {
                    arg = 1;
                } else {
                    arg = 0;
                }
                traverse(state, -127, arg, state);
            }
            if (focused && notify) {
                int arg;
                if (pressed) {
                    arg = 1;
                } else {
                    arg = 0;
                }
                traverse(state, -124, arg, state);
            }
        }
    }

    public static void resetView(GameState state) {
        GameState list = (GameState) state.slots[6];
        state.slots[9] = (GameState) FrameBuilder.nextItem(0, list);
        list.stats[1] = 3;
        processState((GameState) state.slots[11]);
        processState((GameState) state.slots[12]);
        processState((GameState) state.slots[10]);
    }

    public static void drawAt(Block text, int index, GameState state) {
        drawAt(text, index, 6, state);
    }

    // Stacks the rows of slots[14] vertically, one below the other.
    public static void layoutRows(GameState state) {
        short offset = 0;
        for (int i = 0; i < ((GameState) state.slots[14]).stats[1]; i++) {
            GameState row = ((GameState[]) ((GameState) state.slots[14]).slots[4])[i];
            FrameBuilder.setPosition(LineLayout.getLength(row), offset, row);
            offset += LineLayout.getDepth(row);
        }
    }

    public static short getParam(GameState state) {
        return state.limit;
    }

    // -----------------------------------------------------------------
    // unlinkNode — removes a node from the front of an intrusive
    // singly-linked list stored in state->slots[1..0].
    // -----------------------------------------------------------------
    public static void unlinkNode(GameState state) {
        GameState head = (GameState) state.slots[1];
        if(head != null) {
            if(head == (GameState) state.slots[0]) {
                state.slots[1] = null;
                state.slots[0] = null;
            } else {
                state.slots[1] = (GameState) head.slots[4];
                head.slots[4]    = null;
            }
            state.stats[0]--;
        }
    }

    public static Block appendCopy(short[] suffix, Block text) {
        Block copy = new Block(text.chars);
        appendChars(suffix, copy);
        return copy;
    }

    public static void addUnique(GameState state) {
        GameState holder = (GameState) getRoot().slots[6];
        int present;
        if (((Vector) holder.slots[0]).indexOf(state) >= 0) {
            present = 1;
        } else {
            present = 0;
        }
        if (present == 0) {
            ((Vector) holder.slots[0]).addElement(state);
        }
    }

    public static void dispatchSelection(GameState state) {
        GameState target = (GameState) ((GameState) getRoot().slots[10]).slots[13];
        applyOpcode(22, FrameBuilder.getDepthOffset((GameState) state.slots[2]), 0, target);
        LineLayout.processChildren((GameState) state.slots[0]);
        FrameBuilder.handleCommand(state);
    }

    public static void fillLabel(GameState state) {
        Block label = new Block(ClueRules.readName(13, state));
        int number = FrameBuilder.toNumber(currentValue((GameState) ((GameState) getRoot().slots[10]).slots[13]));
        while (LineLayout.substituteCode(label, number)) {}
        ActionRules.setSourceAndRefresh(label, (GameState) state.slots[3]);
    }

    // -----------------------------------------------------------------
    // maskText — keeps the original text in slots[5] and replaces
    // slots[6] with text 42 repeated stats[0] times.
    // -----------------------------------------------------------------
    public static void maskText(GameState state) {
        if (state.level != 0 && state.slots[6] != null) {
            state.slots[5] = (Block) state.slots[6];
            Block masked = new Block();
            Block maskChar = LineLayout.loadBlock((short) 42);
            for (int i = 0; i < state.stats[0]; i++) {
                appendChars(maskChar.chars, masked);
            }
            state.slots[6] = masked;
        }
    }

    public static void setupMode(int mode, GameState state) {
        if (mode == 3) {
            GameState child = (GameState) state.slots[1];
            child.stats[0] = -1;
            child.stats[1] = -1;
            state.stats[0] = 0;
            return;
        }
        state.stats[0] = 2;
        state.slots[0] = new GameState(LineLayout.getLineIndex(state), FrameBuilder.getCurrentIndex(state), 202);
    }

    public static boolean chainContains(GameState start, GameState target) {
        for (; start != null; start = LineLayout.getParent(start)) {
            if (start == target) {
                return true;
            }
        }
        return false;
    }

    // -----------------------------------------------------------------
    // lookupMetric — reads a value from the 8-short record of the entry
    // for 'key' in table->slots[1]; 0 when the key has no entry.
    // -----------------------------------------------------------------
    public static int lookupMetric(GameState table, short key, boolean skipBase, boolean lastChar, boolean finalSlice, GameState font) {
        short[] metrics = (short[]) table.slots[1];
        int entry = LineLayout.binarySearch(normalizeChar(key, lastChar, font), font);
        int value;
        if (entry == 65535) {
            value = 0;
        } else {
            int offset = entry << 3;
            if (lastChar && finalSlice) {
                value = metrics[offset + 2];
            } else {
                value = metrics[offset + 6];
            }
            if (!skipBase) {
                value += metrics[offset + 4];
            }
        }
        return value;
    }

    public static void openPage(GameState state) {
        LineLayout.processChildren((GameState) state.slots[21]);
        FrameBuilder.setRegion(7, -1, 1, 54, state);
        LineLayout.replaceChildren(ClueRules.getChild(((GameState) state.slots[15]).stats[2], (GameState) state.slots[15]), getRoot());
    }

    // Length of a zero-terminated char array.
    public static int stringLength(short[] chars) {
        int length;
        for (length = 0; chars[length] != 0; length++) {}
        return length;
    }

    // Returns a recycled node from the pool in slots[0] when it is full,
    // otherwise a new one.
    private static GameState obtainNode(GameState state) {
        GameState pool = (GameState) state.slots[0];
        int full;
        if (pool.stats[0] == ((GameState[]) pool.slots[0]).length) {
            full = 1;
        } else {
            full = 0;
        }
        GameState node;
        if (full == 0) {
            node = new GameState(39);
        } else {
            FrameBuilder.clearCounts(node = dequeue((GameState) state.slots[0]));
        }
        return node;
    }

    public static boolean allReady(GameState state) {
        if (LineLayout.checkValid((GameState) state.slots[10]) && LineLayout.checkValid((GameState) state.slots[11])
                && LineLayout.checkValid((GameState) state.slots[12])) {
            GameState extra = (GameState) state.slots[5];
            if (extra != null && LineLayout.checkValid(extra)) {
                return true;
            }
        }
        return false;
    }

    public static void showPanel(GameState state) {
        short kind = state.kind;
        if (kind != 31) {
            if (kind != 69) {
                return;
            }
            LineLayout.replaceChildren((GameState) state.slots[14], getRoot());
            return;
        }
        LineLayout.replaceChildren((GameState) state.slots[19], getRoot());
    }

    // Pops the head of the ring buffer in slots[0] (count in stats[0],
    // head index in stats[1]).
    public static GameState dequeue(GameState queue) {
        queue.stats[0] = queue.stats[0] - 1;
        GameState head = ((GameState[]) queue.slots[0])[queue.stats[1]];
        queue.stats[1] = (queue.stats[1] + 1) % ((GameState[]) queue.slots[0]).length;
        return head;
    }

    public static GameState selectFor(short ch, GameState state) {
        GameState result = (GameState) state.slots[3];
        if (state.slots[2] != null) {
            GameState[] options = (GameState[]) state.slots[4];
            int index = ClueRules.findBucket(ch, state);
            result = options[((byte[]) state.slots[2])[index]];
        }
        return result;
    }

    public static int getEndpointId(int index, int end, GameState state) {
        GameState entry = FrameBuilder.findChildById(index, (GameState) state.slots[10]);
        if (end == 1) {
            return getSecondaryCount((GameState) entry.slots[1]);
        }
        return getSecondaryCount((GameState) entry.slots[0]);
    }

    public static void activate(GameState state) {
        LineLayout.replaceChildren(state, getRoot());
        addUnique(state);
        GameState root = getRoot();
        if (root.flags[2] == 0) {
            GameState target = (GameState) root.slots[5];
            if (target != null) {
                traverse(target, -115, -1, target);
            }
            root.flags[2] = 1;
        }
        FrameBuilder.computeBounds(LineLayout.root);
    }

    // -----------------------------------------------------------------
    // random — linear congruential generator seeded from
    // globals.stats[0]; shortRange selects the 15-bit variant.
    // -----------------------------------------------------------------
    public static int random(boolean shortRange) {
        int seed = LineLayout.globals.stats[0];
        int result;
        if (!shortRange) {
            long next = seed * 214013L + 2531011L;
            result = (int) (next >> 32) & 0x7fffffff;
            LineLayout.globals.stats[0] = (int) next;
        } else {
            int next = seed * 214013 + 2531011;
            result = next >> 16 & 0x7fff;
            LineLayout.globals.stats[0] = next;
        }
        return result;
    }

    // -----------------------------------------------------------------
    // packBounds — packs the rectangle in slots[1] into a short array,
    // adding the offsets at [4..7] when mode is set.
    // -----------------------------------------------------------------
    public static short[] packBounds(GameState state) {
        int[] bounds = (int[]) state.slots[1];
        if ((byte) state.mode != 0) {
            return ClueRules.packRect((short) (bounds[0] + bounds[4]), (short) (bounds[1] + bounds[5]),
                    (short) (bounds[2] + bounds[6]), (short) (bounds[3] + bounds[7]));
        }
        return ClueRules.packRect((short) bounds[0], (short) bounds[1], (short) bounds[2], (short) bounds[3]);
    }

    // -----------------------------------------------------------------
    // substituteValue — replaces the first placeholder (text 175, else
    // text 176) in 'text' with the string for 'value'.
    // -----------------------------------------------------------------
    public static boolean substituteValue(Block text, int value) {
        Block token = new Block(LineLayout.loadBlock((short) 175));
        int pos = LineLayout.indexOfSub(token, text);
        if (pos != -1) {
            FrameBuilder.spliceText(pos, ClueRules.fetchText(ClueRules.tableIndex(value, false)), stringLength(token.chars), text);
        } else {
            ClueRules.copyBlock(LineLayout.loadBlock((short) 176), token);
            pos = LineLayout.indexOfSub(token, text);
            if (pos != -1) {
                FrameBuilder.spliceText(pos, ClueRules.fetchText(ClueRules.tableIndex(value, true)), stringLength(token.chars), text);
            }
        }
        return pos != -1;
    }

    // Unlinks 'node' from the list owned by 'list' (head slots[2],
    // tail slots[3]).
    public static void detach(GameState node, GameState list) {
        GameState next = (GameState) node.slots[0];
        GameState previous = ClueRules.findPrevious(node, list);
        if (next == null) {
            list.slots[2] = previous;
        }
        if (previous != null) {
            previous.slots[0] = next;
        } else {
            list.slots[3] = next;
        }
        node.slots[0] = null;
        FrameBuilder.computeBounds(node);
    }

    public static int currentValue(GameState state) {
        short kind = state.kind;
        if (kind != 6) {
            if (kind != 45) {
                return state.stats[0];
            }
            return ((int[]) state.slots[0])[state.stats[0]];
        }
        return state.stats[1];
    }

    private static short getContentWidth(GameState state) {
        if (state.kind != 146) {
            return ClueRules.getWidth((GameState) state.slots[11]);
        }
        return (short) (ClueRules.getWidth((GameState) state.slots[2]) - 38);
    }

    public static void resetSelection(GameState state) {
        if (state.kind != 6) {
            int selection;
            if (state.stats[0] == -1) {
                selection = 2;
            } else {
                selection = state.stats[0];
            }
            state.stats[0] = selection;
            state.stats[1] = -1;
            return;
        }
        state.stats[1] = 6;
    }

    // -----------------------------------------------------------------
    // resetIndicator — for kind 86, updates the region to the size of
    // slots[2]; for all other kinds, delegates to slots[6].
    // -----------------------------------------------------------------
    public static void resetIndicator(GameState state) {
        if(state.kind == 86) {
            ClueRules.positionIndicator(
                    (short) 0,
                    (short) 0,
                    ClueRules.getWidth((GameState) state.slots[2]),
                    LineLayout.getDepth((GameState) state.slots[2]),
                    state);
        } else {
            resetIndicator((GameState) state.slots[6]);
        }
    }

    // Display-node y position (the x is LineLayout.getLength).
    public static short getY(GameState node) {
        return node.lastMode;
    }

    // Room value (9 = none) held by side `end` (0 or 1) of the record of room `index` in slots[10]
    // (the kind-222 entity container, records found by FrameBuilder.findByType); twin of
    // ClueRules.memberId.
    public static int getScore(int index, int end, GameState state) {
        GameState entry = FrameBuilder.findByType(index, (GameState) state.slots[10]);
        if (end == 1) {
            return getPrimaryCount((GameState) entry.slots[1]);
        }
        return getPrimaryCount((GameState) entry.slots[0]);
    }

    // Marks the rectangle (x, y, width, height), given in the coordinates of the children of the
    // cursor's view (slots[2], which holds the scrolled content of slots[11]), for redrawing: like
    // FrameBuilder.computeBounds for a whole node, it is moved to the screen, cut to the view's box
    // and packed into the dirty regions, and skipped while the view or a parent is hidden or
    // detached.
    public static void markDirtyRect(short x, short y, short width, short height, GameState node) {
        GameState view = (GameState) node.slots[2];
        short originX = 0;
        short originY = 0;
        GameState top = view;
        for (GameState current = view; current != null; current = getParentNode(current)) {
            if (!ClueRules.isReady(current)) {
                return;
            }
            originX += (short) (LineLayout.getLength(current) - current.rank);
            originY += (short) (getY(current) - current.flags[0]);
            top = current;
        }
        if (top != getRoot()) {
            return;
        }
        int viewX = originX + view.rank;
        int viewY = originY + view.flags[0];
        int left = originX + x;
        int topY = originY + y;
        int right = left + width;
        int bottom = topY + height;
        if (left < viewX) {
            left = viewX;
        }
        if (topY < viewY) {
            topY = viewY;
        }
        if (right > viewX + ClueRules.getWidth(view)) {
            right = viewX + ClueRules.getWidth(view);
        }
        if (bottom > viewY + LineLayout.getDepth(view)) {
            bottom = viewY + LineLayout.getDepth(view);
        }
        LineLayout.packRectangle((short) left, (short) topY, (short) (right - left), (short) (bottom - topY), LineLayout.context);
    }

    // Registers the root (kind 92) for per-frame updates, so that ClueRules.update runs its boot
    // steps; the last step unregisters it again.
    public static void finishSetup(GameState root) {
        addUnique(root);
    }

    // Side modes 6 and 7 of a scroller (kind 120): half the marker's width, so the marker is
    // centred on the line widthDelta from the left (6) or right (7) edge, as modes 1 and 2 centre
    // it.
    public static short getHalfMarkerWidth(GameState scroller) {
        return (short) (ClueRules.getWidth((GameState) scroller.slots[12]) / 2);
    }

    // Starts the scrolling of a ticker whose text overflows (kinds 1 and 214, from initLayout): the
    // text goes to the start offset 2 that ClueRules.update keeps for the first 2000 units, and the
    // node is registered for the per-frame updates that then move it.
    public static void startScrolling(GameState node) {
        LineLayout.setDepth((short) 2, node);
        addUnique(node);
    }

    // Frees memory around the building of the link text in createAction, when the gc switch
    // (LineLayout.gcEnabled) is on, as the engine does elsewhere before and after large
    // allocations.
    public static void freeMemory() {
        if (LineLayout.gcEnabled) {
            Runtime.getRuntime().gc();
        }
    }

    // Whether the player can still act (updateCommands picks the soft keys by it): a player node
    // goes by canMove, and the game progress (kind 6) by its current player.
    public static boolean isComplete(GameState node) {
        if (node.kind == 6) {
            return isComplete(FrameBuilder.resolveNode(node));
        }
        return canMove(node);
    }

    // Kind 53 (the case map), once its page is ready (ClueRules.dispatchByKind): redraws the
    // selection and the route to the selected cell in stats[2], as the layout does when it opens.
    public static void selectNode(GameState state) {
        ClueRules.updateTrack(state.stats[2], state);
    }

    // Takes a page off the screen as it starts to close (page holder phase 5): the reverse of
    // activate, the key focus goes back to the root and the page gets no more frame updates; the
    // page writes its part of the save (LineLayout.refreshForKind, as -64 has the page on top do),
    // which LineLayout.shouldShow then stores when the case list closes.
    public static void unload(GameState page) {
        LineLayout.replaceChildren(getRoot(), getRoot());
        FrameBuilder.unregister(page);
        LineLayout.refreshForKind(page);
    }

    // Colour index of the game's six-colour palette: items 7 to 12 of table 2981979, the colours
    // the kind-31 screen gives each selection 0 to 5 (LineLayout.updateSelection). Read like the
    // other fixed lookups (getBlock): the table is released again once the colour is taken.
    public static short[] paletteColor(int index) {
        GameState table = ClueRules.loadTable(2981979);
        short[] color = (short[]) FrameBuilder.nextItem(7 + index, (GameState) table.slots[0]);
        FrameBuilder.collapseTree(table);
        return color;
    }

    // Whether no clue of the case has been examined: code 22 (applyOpcode on the progress) marks
    // an examined clue record (kind 93) of a case entry with selection 1, as the kind-175 screen
    // reads it back (LineLayout.isSelected).
    public static boolean isClean(GameState board) {
        Vector entries = (Vector) ((GameState) board.slots[10]).slots[3];
        for (int i = 0; i < entries.size(); i++) {
            Vector clues = (Vector) ((GameState) entries.elementAt(i)).slots[2];
            for (int j = 0; j < clues.size(); j++) {
                if (LineLayout.isSelected((GameState) clues.elementAt(j))) {
                    return false;
                }
            }
        }
        return true;
    }
}
