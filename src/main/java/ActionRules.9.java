import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class ActionRules {
  public static GameState[] createSlotArray(GameState state) {
        GameState[] slots = new GameState[5];
        slots[0] = new GameState(51, 198);
        slots[1] = new GameState(37, 198);
        slots[4] = new GameState(400, 198);
        slots[2] = new GameState(13, 198);
        slots[3] = new GameState(61, 198);
        return slots;
    }

    public static void updateCursorFlags(GameState state, GameState other) {
        GameState item;
        // Walk up the parent chain to the first node whose kind chains to 9. Without such an
        // ancestor there is nothing to update.
        for (item = state; item != null; item = getParent(item)) {
            if (item instanceof GameState && FrameBuilder.hasChainTo(item.kind, (short) 9)) {
                break;
            }
        }

        if (item == null) {
            return;
        }

        int min = -1;
        int max = -1;
        int count = item.stats[1] - 1;
        // Scan from both ends at once for the first and last child with flags[1] set. (min | max)
        // stays -1 until both are found, because -1 OR anything is -1.
        for (int i = 0; i < count; i++) {
            if (min == -1 && ClueRules.getChild(i, item).flags[1] != 0) {
                min = i;
            }
            if (max == -1 && ClueRules.getChild(count - i, item).flags[1] != 0) {
                max = count - i;
            }
            if ((min | max) != -1) {
                break;
            }
        }
        // Node 0 of other is enabled only if the current index (stats[2]) is not already the first
        // candidate. Node 1 is enabled only if it is not already the last. Both are disabled when
        // there is only one candidate.
        LineLayout.setFlagValue(item.stats[2] != min && min != max, LineLayout.nodeAt(0, other));
        LineLayout.setFlagValue(item.stats[2] != max && min != max, LineLayout.nodeAt(1, other));
    }

  public static int remapIndex(int index, GameState state) {
        // A zero entry leaves the index unchanged.
        if (((short[]) state.slots[7])[index] != 0) {
            index = ((short[]) state.slots[7])[index];
        }
        return index;
    }

    public static void drawSpriteClipped(Block block, short x, short y, short width, short height, GameState target, byte scale, int index, int frame, short offset, GameState state) {
        if (block.data[index] == 0) {
            return;
        }

        // The draw position is shifted by the state's scroll offsets (timer, rank) before it is
        // tested against the clip rectangle (lastMode, phase, level, limit).
        short x2 = (short)(x + state.timer);
        short y2 = (short)(y + state.rank);
        short clipX = state.lastMode;
        short clipY = state.phase;
        short clipW = state.level;
        short clipH = state.limit;
        boolean visible;
        // Fully inside the clip area: flag it; otherwise skip when there is no overlap at all
        if (x2 >= clipX && y2 >= clipY
                && (short) (x2 + width - 1) <= (short) (clipX + clipW - 1)
                && (short) (y2 + height - 1) <= (short) (clipY + clipH - 1)) {
            // mode = 1 marks the sprite as lying wholly inside the clip. It is reset to 0 after
            // layout, so the mark never outlives this call.
            state.mode = (byte)1;
        } else {
            // A partial overlap is still drawn. Only a sprite with no overlap at all is skipped.
            visible = x2 + width > clipX && y2 + height > clipY
                    && clipX + clipW > x2 && clipY + clipH > y2;
            if (!visible) {
                return;
            }
        }
        LineLayout.layoutRows(state, block, (short)(x + LineLayout.scaledDiff(scale, width, offset)), y, (short)offset, index, frame, target);
        // Clears the "fully inside" mark set above.
        state.mode = (byte)0;
    }

    public static Block replaceBuffer(short[] values, Block block) {
        // Appending a buffer to itself would read while it writes, so that case returns unchanged.
        if (block.data == values) {
            return block;
        }
        int len1 = stringLength(block.data);
        int len2 = stringLength(values);
        // The result is the old text followed by values. The copy takes len2 + 1 elements so the
        // zero terminator comes along.
        LineLayout.ensureCapacity(len1 + len2, block);
        ClueRules.copyUntilZero(block.data, values, len1, 0, len2 + 1);
        return block;
    }

    public static void setSourceAndRefresh(Block block, GameState state) {
        if (state.kind == 145) {
            // Kind 145 passes the text on to the first node of its slot 0 instead of keeping it.
            setSourceAndRefresh(block, LineLayout.nodeAt(0, (GameState)state.slots[0]));
            return;
        }

        state.slots[6] = block;
        int len = stringLength(((Block)state.slots[6]).data);
        // stats[0] keeps the text length for the layout steps that follow.
        state.stats[0] = len;

        if (state.level != 0) {
            rebuildList(state);
        }
        FrameBuilder.parseTagStack(state);
        LineLayout.breakLines(state);
        short value = (short) (0 < state.flags[2] || state.flags[2] <= 0 ? 0 : state.flags[2] - 1);
        state.flags[1] = value;
        FrameBuilder.computeBounds(state);
    }

    private static GameState createKindByIndex(int index) {
        GameState state = null;
        // Only indexes 0 to 2 make a node. Any other index returns null.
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
            // Switching on reuses the node of type 46 found under slot 1. Its stats[0] is saved
            // and written back around the slot change.
            GameState node = (GameState) FrameBuilder.nextItem(46, (GameState)((GameState)state.slots[1]).slots[0]);
            int left = node.stats[0];
            node.slots[0] = (GameState)state.slots[20];
            node.stats[0] = left;
            node.limit = (byte)0;
            node.selection = (byte)0;
            FrameBuilder.resetCounter((GameState)state.slots[29]);
        } else {
            ((GameState)state.slots[29]).stats[2] = (byte)0;
            if ((GameState)state.slots[29] != null) {
                FrameBuilder.stopPlayback((GameState)state.slots[29]);
                FrameBuilder.removeFromList((GameState)state.slots[29]);
            }
            LineLayout.setFlagValue(false, (GameState)state.slots[20]);
        }
    }

    public static void drawAt(Block block, int x, int y, GameState state) {
        FrameBuilder.drawBlock(block, x, y, 0, state);
    }

    public static void updateByKind(GameState state) {
        switch (state.kind) {
            case 69:
            case 18:
            case 31:
            case 90:
                setDefaultAction(state);
                dispatchKey(state);
                break;
            case 100:
            case 105:
                setDefaultAction(state);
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
                    FrameBuilder.tableOffset(2, (GameState)state.slots[4]);
                }
                break;
            default:
                FrameBuilder.resetAndRefresh(state);
        }
    }

    public static boolean matchesBuffer(Block block, Block other, int type) {
        // Type 7 maps to block 28, and other types map to 22 + type; for example, type 3 gives
        // block 25. refreshLayout uses the same mapping.
        int index = (type == 7) ? 28 : (22 + type);
        return FrameBuilder.resolveAndApply(block, other, LineLayout.loadBlock(index));
    }

    public static void initialize(GameState state) {
        LineLayout.markDirty(state);
        state.timer = (byte)-1;
        // The remap table has 29 entries. An entry of 0 means "no remap" (see remapIndex).
        state.slots[7] = new short[29];
        state.stats[1] = 0;
        state.flags[3] = (byte)1;
        state.flags[4] = (byte)0;
        state.slots[8] = new short[2];
        GameState buffer = new GameState(165);
        state.slots[6] = buffer;
        // The board and the state point at each other, and slot 4 points at the state itself.
        LineLayout.board.slots[0] = state;
        state.slots[4] = state;
        short[] bounds = ClueRules.getShortArray(LineLayout.cursor);
        FrameBuilder.setBounds(bounds[0], bounds[1], bounds[2], bounds[3], state);
        GameState board = LineLayout.board;
        // The board's slot 2 is created only once and kept on later calls.
        if ((GameState) board.slots[2] == null) {
            GameState newState = new GameState(70);
            board.slots[2] = newState;
        }
    }

    public static int indexOfShort(short value, GameState state) {
        // Only the first four entries of slot 0 are searched. The result is -1 when the value is
        // absent.
        for (int i = 0; i < 4; i++) {
            if (value == ((short[])state.slots[0])[i]) {
                return i;
            }
        }
        return -1;
    }

    public static void setupSubcomponents(GameState state) {
        GameState source = (GameState) state.slots[6];
        GameState temp = (GameState) FrameBuilder.nextItem(0, source);
        state.slots[9] = temp;
        ((GameState) state.slots[6]).stats[1] = 3;
        Block block = (Block) FrameBuilder.nextItem(-1, (GameState) state.slots[6]);
        state.slots[11] = block;
        GameState newState = ClueRules.makeEntry(65538);
        state.slots[10] = newState;

        if (state.flags[1] != 0) {
            GameState target = (GameState)((GameState)state.slots[10]).slots[0];
            GameState current = (GameState)FrameBuilder.nextItem(18, target);
            state.slots[13] = current;
            current = (GameState)FrameBuilder.nextItem(19, target);
            state.slots[12] = current;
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
        ClueRules.resetView(state);
        if (state.flags[2] != 0) {
            GameState item = (GameState)FrameBuilder.nextItem(0, (GameState)((GameState)state.slots[14]).slots[0]);
            FrameBuilder.attachChild((GameState)state.slots[9], (GameState)state.slots[20]);
            LineLayout.linkParent((GameState)item.slots[2], (GameState)state.slots[17]);
            LineLayout.applyVariant((GameState)state.slots[17], 8);
            int kind = state.stats[6];
            int size = (kind == 7) ? 28 : (22 + kind);
            Block block = new Block(LineLayout.loadBlock(size));
            setSourceAndRefresh(block, (GameState)state.slots[18]);
        }

        LineLayout.freeTree((GameState)state.slots[15]);
    }

    private static void updateSelection(GameState state, boolean toggle) {
        if (state.flags[1] != 0) {
            short kind = state.flags[3];
            int value = (kind != 0) ? 178 : 164;
            short[] pair = LineLayout.pair(ClueRules.getTimeout(state), LineLayout.getDepth(state));
            ClueRules.setPosition((short)value, pair[1], state);
            showPanel(state, (short)value, (byte)0, false, true);

            GameState panel = LineLayout.nodeAt(1, state);
            ClueRules.buildPanel(panel, (kind != 0), false, false, (toggle && kind == 0));
            LineLayout.buildEntry(state);
        }
    }

    public static void writeShort(short value, GameState state) {
        // High byte first, so the value is written big-endian. For example, 0x1234 writes 0x12 and
        // then 0x34.
        LineLayout.writeByte((byte)(value >> 8), state);
        LineLayout.writeByte((byte)(value & 0xFF), state);
    }

    public static void paintByType(GameState state) {
        GameState root = getRoot();
        int mode = (((GameState) state.slots[0]).stats[0] == 2) ? 0 : 1;
        GameState type = getOrCreateSubtype(mode, root);
        GameState holder = (GameState) state.slots[1];
        GameState arg2 = (GameState) state.slots[0];
        switch (type.kind) {
            case 207:
                if (LineLayout.findIndexField((GameState) holder) == 0) {
                    LineLayout.updateState(holder, arg2, type);
                } else if (LineLayout.findIndexField((GameState) holder) == 1) {
                    applyStatusEffect(holder, arg2, type);
                } else if (LineLayout.findIndexField((GameState) holder) == 2) {
                    ClueRules.updateByMode(holder, arg2, type);
                }
                break;
            case 182:
                if (LineLayout.findIndexField((GameState) holder) == 0) {
                    LineLayout.updateState(holder, arg2, type);
                }
                break;
            default:
                if (LineLayout.findIndexField((GameState) holder) == 0) {
                    LineLayout.updateState(holder, arg2, type);
                } else if (LineLayout.findIndexField((GameState) holder) == 1) {
                    applyStatusEffect(holder, arg2, type);
                } else if (LineLayout.findIndexField((GameState) holder) == 2) {
                    ClueRules.updateByMode(holder, arg2, type);
                }
                break;
        }
    }

    public static void shiftBuffer(int start, int offset, Block block) {
        int i = start;
        // Shifts the zero-terminated text left by offset, starting at start. The terminator is
        // copied too, and the loop stops right after it.
        do {
            block.data[i] = (block.data[i + offset]);
        } while (block.data[i++] != 0);
    }

    private static GameState getOrCreateSubtype(int index, GameState state) {
        // A non-null slot 11 under the cursor node forces subtype 2, whatever index was asked for.
        int val = (GameState) ((GameState) ((GameState) state.slots[10]).slots[13]).slots[11] != null ? 2 : index;
        if ((GameState) ((GameState) state.slots[10]).slots[1] == null) {
            ((GameState) state.slots[10]).slots[1] = createKindByIndex(val);
        } else {
            // The cached subtype is rebuilt only when its kind index differs from the one wanted.
            // Otherwise the same node is returned.
            if (FrameBuilder.getKindIndex((GameState) ((GameState) state.slots[10]).slots[1]) != val) {
                ((GameState) state.slots[10]).slots[1] = null;
                ((GameState) state.slots[10]).slots[1] = createKindByIndex(val);
            }
        }

        return (GameState) ((GameState) state.slots[10]).slots[1];
    }

    public static void appendElement(GameState parent, short x, short y, short localX, short localY, short[] triple, GameState entry) {
        ((GameState[]) entry.slots[9])[entry.stats[3]] = new GameState(163);
        FrameBuilder.attachChild(parent, ((GameState[]) entry.slots[9])[entry.stats[3]]);
        FrameBuilder.setPosition(x, y, ((GameState[]) entry.slots[9])[entry.stats[3]]);
        ClueRules.setPosition(localX, localY, ((GameState[]) entry.slots[9])[entry.stats[3]]);
        ClueRules.storeTriple(triple, ((GameState[]) entry.slots[9])[entry.stats[3]]);
        entry.stats[3]++;
    }

    public static boolean checkCondition(GameState state) {
        return LineLayout.isKeyEqual(FrameBuilder.getCounter((GameState)state.slots[8]), state);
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
                // The child is enabled only in focus and only for stats[0] values 0, 7, 8 or 9.
                boolean flag = focused && (state.stats[0] == 7
                                        || state.stats[0] == 9
                                        || state.stats[0] == 8
                                        || state.stats[0] == 0);

                LineLayout.setFlagValue(flag, child);
                state.mode = (byte)(focused ? 1 : 0);
                LineLayout.setFlagValue(focused, (GameState) state.slots[2]);
                break;
        }
    }

    public static short getDefaultValue() {
        return (short)0;
    }

    public static void initNode(GameState color, GameState self, GameState node) {
        node.slots[0] = color;
        node.slots[8] = (GameState)null;
        // Slot 10 gets 12 child slots and slot 7 gets 48. Both are cleared to null below.
        node.slots[10] = new GameState[12];
        node.slots[6] = (GameState)null;
        node.slots[9] = (GameState)null;
        node.slots[7] = new GameState[48];
        node.slots[3] = color;
        node.slots[5] = self;
        // stats[2] matches the 12-slot array length.
        node.stats[2] = 12;
        // All four fields start at the same value, 9999.
        node.mode = 9999;
        node.selection = 9999;
        node.flags[0] = 9999;
        node.flags[1] = 9999;
        int i = 0;
        while (i < 48) {
            ((GameState[]) node.slots[7])[i] = (GameState)null;
            i++;
        }
        i = 0;
        while (i < 12) {
            ((GameState[]) node.slots[10])[i] = (GameState)null;
            i++;
        }
    }

    public static boolean checkFlag(final GameState state) {
        return LineLayout.matchesState(computeIndex((GameState)state.slots[8]), state);
    }

    public static void updateFrame(int index, final GameState state) {
        GameState owner = (GameState)state.slots[3];
        if (owner != null) {
            // Each frame takes 8 shorts in owner.slots[1], and the index wraps around the frame
            // count. For example, 24 shorts give 3 frames, so index 7 selects frame 1, and its x
            // and y are read from elements 14 and 15.
            int i = index % (((short[])owner.slots[1]).length / 8);
            state.stats[0] = i;
            short fx = ((short[])owner.slots[1])[(i << 3) + 6];
            short fy = ((short[])owner.slots[1])[(i << 3) + 7];
            // A non-zero rank or flags[0] keeps the state's current coordinate in place of the
            // frame's.
            if (state.rank != 0) {
                fx = ClueRules.getTimeout(state);
            }
            if (state.flags[0] != 0) {
                fy = LineLayout.getDepth(state);
            }
            ClueRules.setPosition(fx, fy, state);
        }
    }

    public static int mapIndex(final int index) {
        // Indexes 2 to 4 share result 2. Unknown indexes give 0.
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
        if ((GameState)((GameState)getRoot()
                                     .slots[10]).slots[13] != null
            && getCount((GameState)((GameState)getRoot()
                                                           .slots[10]).slots[13]) != 6) {
            addChild(26, 0, 0, (GameState)((GameState)getRoot()
                                                                 .slots[10]).slots[13]);
        }
    }

    public static short getBottom(final GameState state) {
        // This is the last row covered, inclusive. For example, phase 10 and limit 5 give 14.
        return (short)(state.limit + state.phase - 1);
    }

    public static void repositionChildren(int index, final GameState state) {
        GameState target = ClueRules.getChild(index, (GameState)state.slots[14]);
        ClueRules.setPosition(ClueRules.getTimeout(target), (short)52, target);
        FrameBuilder.setPosition(LineLayout.getLength(target), (short)(getCursor(target) - 26), target);
        for(int i = 0; i < countChildren(target); ++i) {
            GameState child = LineLayout.nodeAt(i, target);
            FrameBuilder.setPosition(LineLayout.getLength(child), (short)(getCursor(child) + 26), child);
        }
    }

    public static void setClipRect(int x, int y, int width, int height, GameState state) {
        ((Graphics)state.slots[7]).setClip(x, y, width, height);
    }

    public static void resetRender(final GameState state) {
        if (state.kind != 92) {
            return;
        } else {
            ClueRules.matchesCode(-64, (GameState)((GameState)state.slots[10]).slots[7]);
            GameState target = (GameState)((GameState)state.slots[10]).slots[6];
            for(int i = 0; i < 4; ++i) {
                ClueRules.handleCase(i, target);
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
            // The lock is always released after the try block, even when the player throws,
            // because any exception is caught.
            lockThread();
            try {
                if (((GameState)state.slots[0]) != null) {
                    VolumeControl volumeControl = (VolumeControl)((Player)
                           ((GameState)state.slots[0]).slots[2]).getControl("VolumeControl");
                    if (volumeControl != null) {
                        FrameBuilder.getSharedNode();
                        // Both levels are scaled in units of 256. For example, 256 * 100 * 256 >>
                        // 16 gives 100, full volume.
                        volumeControl.setLevel((state.lastMode * 100 * ((GameState)LineLayout.board.slots[4]).lastMode) >> 16);
                    }
                } 
            } catch (Exception e) {
            }

            ClueRules.releaseSession();
        } else {
            // Kind 113 passes the call on to the node in its slot 0.
            setVolume(((GameState) state.slots[0]));
        }
    }

    // Tries the cached index (table[6]) and its successor first, then falls back to a binary search
    public static int findIndexInTable(int key, short[] table) {
        // The cached index and the one after it are tried first, so lookups with slowly rising
        // keys cost almost nothing. The successor wraps to 0 at the end, and 0 is then treated as
        // "no upper neighbour".
        if (table[6] != -1) {
            short idx = table[6];
            short next = idx < table[0] - 1 ? (short)(idx + 1) : 0;
            if (table[7 + idx] <= key) {
                if (next == 0 || table[7 + next] > key) {
                   return idx;
                }
            }

            // When the successor matches, the cache moves forward by one, so the next call starts
            // from there.
            short after = next < table[0] - 1 ? (short)(next + 1) : 0;
            if (table[7 + next] <= key &&
               (after == 0 || table[7 + after] > key)) {
                table[6] = next;
                return next;
            }
        }

        // Binary search for the greatest key <= key. With keys {0,10,20} and key 15 it ends with
        // low = 1, and 1 is returned.
        int low = 0;
        int high = table[0] - 1;
        int mid = table[0] >> 1;
        while (high != low) {
            int value = table[7 + mid];
            if (value < key) {
                low = mid;
                int diff = (high - mid) >> 1;
                // The step is at least 1, so mid always moves when it is below the key.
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
        // The key lies before the first entry. The cache is cleared, and one retry is made with
        // table[5], unless that is 0 or is the same key, which would recurse forever.
        if (low == 0 && table[7] > key) {
            table[6] = (short)-1;
            if (table[5] != 0 && table[5] != key) {
                return findIndexInTable((int)table[5], table);
            }
            return -1;
        }
        // Remember the result so the fast path above can use it next time.
        table[6] = (short)low;
        return low;
    }

    public static void handleEvent(int type, GameState state) {
        if ((GameState) state.slots[10] != null) {
            if (type == 14) {
                // Event 14 refreshes the children. Event 16 sets mode 1 on every entry in the
                // list.
                refreshChildren(state);
            } else if (type == 16) {
                Vector vector = (Vector)((GameState)state.slots[10]).slots[3];
                int i = 0;
                while (i < vector.size()) {
                    ((GameState) vector.elementAt(i)).mode = (byte)1;
                    i++;
                }
            }
            GameState other = (GameState) state.slots[3];
            // Nodes of kind 6 pass the event further up. The first node of another kind records
            // it.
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
                // Kind 9 follows its selected child (stats[2]) recursively. -1 means no child is
                // selected, so the node itself is returned.
                if (state.stats[2] != -1) {
                    state = resolveActive(((GameState[]) state.slots[4])[state.stats[2]]);
                }
                break;
            case 148:
                // Kind 148 redirects only when flags[1] is set and the target exists.
                if (state.flags[1] != 0 && (GameState) state.slots[4] != null) {
                    state = (GameState) state.slots[4];
                }
                break;
        }
        return state;
    }

    public static GameState getChildByIndex(final GameState state) {
        return FrameBuilder.findByType(state.stats[1], state);
    }
}
