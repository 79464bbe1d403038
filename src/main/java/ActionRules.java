public final class ActionRules {

    public static void applyChoice(int choice, GameState state, GameState ctx) {
        // Slot 14 is the default target and choice 2 selects slot 15. With a null state the
        // target's flag is cleared and nothing is linked.
        GameState target = (GameState) ctx.slots[14];
        if (choice == 2) {
            target = (GameState) ctx.slots[15];
        }

        if (state != null) {
            // Links the parent and the child before setting the flag and applying the choice, so
            // applyToSlot sees a connected, flagged target.
            LineLayout.linkParent(state, target);
            FrameBuilder.attachChild((GameState) ctx.slots[2], target);
            LineLayout.setFlagValue(true, target);
            FrameBuilder.applyToSlot(choice, target, ctx);
            return;
        }
        LineLayout.setFlagValue(false, target);
    }

    public static GameState findReadyChild(GameState state) {
        GameState[] children = (GameState[]) state.slots[4];
        // Only the first stats[1] entries of slot 4 are scanned. If none qualifies, entry 0 is
        // returned, so at least one child must exist.
        for (int i = 0; i < state.stats[1]; i++) {
            if (ClueRules.isReady(children[i])) {
                GameState sub = (GameState) state.slots[7];
                if (containsNode(getSelectedChild(children[i]), sub)) return children[i];
            }
        }
        return children[0];
    }

    public static short getMinorCode(GameState state) {
        if (state.kind != 53) return 3;
        return 2;
    }

    public static short getMajorCode(GameState state) {
        if (state.kind != 53) return 5;
        return 4;
    }

    public static short getMinorCodeAlt(GameState state) {
        if (state.kind != 53) return 3;
        return 2;
    }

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
            GameState ref = (GameState) ((GameState) state.slots[10]).slots[7];
            ClueRules.matchesCode(-61, ref);
            break;
        }
    }

    private static short getFixedOffset(GameState state) {
        switch (state.kind) {
        case 146:
            return 240;
        default:
            return 240;
        }
    }

    /**
     * Slot 27 must hold at least four states, and each gets the same flag.
     */
    public static void applyFlagToSlots(boolean flag, GameState state) {
        LineLayout.setFlagValue(flag, ((GameState[]) state.slots[27])[0]);
        LineLayout.setFlagValue(flag, ((GameState[]) state.slots[27])[1]);
        LineLayout.setFlagValue(flag, ((GameState[]) state.slots[27])[2]);
        LineLayout.setFlagValue(flag, ((GameState[]) state.slots[27])[3]);
    }

    public static int getPrimaryCount(GameState state) {
        switch (state.kind) {
        // Kind 87 takes its counts from the int array in slot 0 (index 2 primary, 1 secondary).
        // Kind 186 uses stats 2 and 0, and every other kind uses stats[1] for both.
        case 87:  return ((int[]) state.slots[0])[2];
        case 186: return state.stats[2];
        default:  return state.stats[1];
        }
    }

    public static int getSecondaryCount(GameState state) {
        switch (state.kind) {
        case 87:  return ((int[]) state.slots[0])[1];
        case 186: return state.stats[0];
        default:  return state.stats[1];
        }
    }

    public static void setEnabledAll(boolean enabled) {
        LineLayout.setEnabled(enabled, LineLayout.getInstance());
    }

    public static void resetState(GameState state) {
        // The counter is zeroed before the event is processed and the current item is released.
        state.stats[0] = 0;
        GameState ev = (GameState) ((GameState) getRoot().slots[10]).slots[13];
        LineLayout.processEvent(ev);
        LineLayout.releaseCurrent(state);
    }

    public static void linkAndMap(GameState state) {
        LineLayout.linkNodes(state);
        GameState root = getRoot();
        GameState ctx = (GameState) root.slots[10];
        mapAndSetFrame(2, false, (GameState) ctx.slots[11]);
    }

    private static boolean isSideFlagged() {
        GameState root = getRoot();
        if (ClueRules.lookupSide(1, 0, (GameState) ((GameState) root.slots[10]).slots[13]) == 1) { 
            return true;
        }
        return false;
    }

    public static void assignBytesOnKind(byte[] data, GameState state) {
        // Only kind 233 takes the bytes, and every other kind ignores them.
        if (state.kind != 233) return;
        assignBytes((GameState) state.slots[2], data, state);
    }

    public static int getNeutralCount(GameState state) {
        return state.stats[6] == 5 ? 0 : 0;
    }

    public static short[] getSlotShorts(GameState state) {
        GameState import5Slot = (GameState) state.slots[19];
        GameState leaf = (GameState) import5Slot.slots[0];
        return (short[]) FrameBuilder.nextItem(0, leaf);
    }

    public static void lowerCase(Block block) {
        // Only ASCII 'A'..'Z' change, e.g. 'Q' (81) becomes 81 - 65 + 97 = 113 ('q'). Other values
        // stay as they are.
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

    public static void clearState(GameState state) {
        GameState root = getRoot();
        GameState ctx = (GameState) root.slots[10];
        GameState eslot11 = (GameState) ctx.slots[11];
        reset(eslot11);
        ClueRules.clearChildren2(state);
    }

    public static void setModeFlag(boolean flag, GameState state) {
        int effectiveFlag = flag ? 1 : 0;
        // Mode drops to 0 only when the selection already equals the new flag and mode was already
        // 0. Any change, or a prior nonzero mode, sets it to 1.
        int modeVal = (state.selection == effectiveFlag && state.mode == 0) ? 0 : 1;
        state.mode = (short) modeVal;
        state.selection = (short) effectiveFlag;
    }

    public static byte[] readBytes(int count, GameState state) {
        byte[] buf = new byte[count];
        LineLayout.readFully(buf, 0, count, (GameState) state.slots[1]);
        return buf;
    }

    /**
     * Compares len elements of data starting at offset against the start of the block's chars.
     * Both arrays must hold at least that many elements, and len 0 returns true.
     */
    public static boolean matchesPrefix(short[] data, int offset, int len, GameState state) {
        Block block = (Block) state.slots[0];
        short[] chars = block.chars;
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
        int val;
        do {
            // Increments before the lookup, so the value at the starting index is never examined.
            int idx = state.stats[0] + 1;
            state.stats[0] = idx;
            val = lookupValue(idx, state);
            if (val == -127 || val == -123) break;
        } while (true);
        state.stats[1] = state.stats[0];
    }

    public static Block getBlock(int idx) {
        // The entry is collapsed after the block is fetched, so the returned block comes from
        // before the collapse.
        GameState ctx = ClueRules.makeEntry(-2135031626);
        Block block = (Block) FrameBuilder.nextItem(idx, (GameState) ctx.slots[0]);
        FrameBuilder.collapseTree(ctx);
        return block;
    }

    public static int getLastIndex(GameState state) {
        // Reads stats[0] of the entry at index stats[2] in slot 16 and returns one less. For
        // example, a start of 10 gives 9.
        int lastStart = ((GameState[]) state.slots[16])[state.stats[2]].stats[0];
        return lastStart - 1;
    }

    /**
     * Kind 113 forwards to the state in slot 0, recursing until it reaches another kind. The mode
     * is read while the thread lock is held.
     */
    public static short getLastModeOf(GameState state) {
        if (state.kind != 113) {
            lockThread();
            short mode = state.lastMode;
            ClueRules.releaseSession();
            return mode;
        }
        GameState ref = (GameState) state.slots[0];
        return getLastModeOf(ref);
    }

    /**
     * Null entries are skipped. The first block whose slot-1 content matches wins, and the result
     * is null when nothing matches within count.
     */
    public static GameState findMatchingBlock(GameState[] blocks, int count, Block target, GameState ctx) {
        int i = 0;
        while(i < count) {
            GameState b = blocks[i];
            if (b != null) {
                Block bb = (Block) b.slots[1];
                if (ClueRules.sameContent(target, bb)) {
                    return b;
                }
            }
            i++;
        }
        return null;
    }


}
