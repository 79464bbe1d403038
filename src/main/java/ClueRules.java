public final class ClueRules {
    public static void setLevel(short value, GameState state) {
        // The level is clamped to 0..255 before storing, so limit and lastMode always hold a value
        // in that range.
        if (value > 255) {
            value = (short) 255;
        }
        if (value < 0) {
            value = (short) 0;
        }
        state.limit = value;
        state.lastMode = state.limit;
        int i = 0;
        // The loop runs exactly once, touching only the first entry of the array in slots[1].
        while (i < 1) {
            ActionRules.setVolume(((GameState[]) state.slots[1])[i]);
            i++;
        }
    }

    public static boolean isReady(GameState state) {
        short kind = state.kind;
        if (kind != 167) {
            if (kind != 177) {
                return state.mode != (short) 0;
            } else {
                return isReady((GameState) state.slots[2]);
            }
        } else {
            return state.stats[0] == 2;
        }
    }

    public static boolean canContinue(GameState state) {
        return !(state.flags[1] != (short) 0 && ((GameState) state.slots[12]).stats[2] > 0);
    }

    private static boolean canAdvance(GameState state) {
        return !(state.flags[1] != (short) 0 && ((GameState) state.slots[12]).stats[2] < 833);
    }

    public static void assignParent(GameState state) {
        GameState entry = makeEntry(state.stats[1]);
        state.slots[5] = entry;
        state.slots[6] = (GameState) ((GameState) state.slots[5]).slots[0];
    }

    public static short readCount(GameState state) {
        // The item at position 4 must be an Integer; it is narrowed to short, so values outside
        // the short range wrap.
        return (short) ((Integer) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[8]).slots[0])).intValue();
    }

    public static short pickSize(GameState state) {
        if (state.kind != 146) {
            return (short) 219;
        }
        return (short) 239;
    }

    public static void setSlot(int value, GameState state) {
        short kind = state.kind;
        if (kind != 186) {
            if (kind != 87) {
                state.stats[1] = value;
            } else {
                ((int[]) state.slots[0])[2] = value;
            }
        } else {
            state.stats[2] = value;
        }
    }

    public static void refreshItem(int index, GameState state) {
        LineLayout.freeTree((GameState) ((GameState) state.slots[16]).slots[17]);
        LineLayout.setFlagValue(true, (GameState) state.slots[15]);
        ActionRules.appendLabel(fetchText(index), 6, (GameState) state.slots[10]);
    }

    // Reads 16-bit values directly, or 8-bit values packed two per short, from the table.
    private static void unpackSamples(int index, int[] samples, int offset, short[] params) {
        int i = params[0];
        int count = params[2];
        int items = params[1];
        int items2 = i + 7;
        // Row start is the clamped index times samples-per-row (params[1]) times params[2]; e.g.
        // row 3 with 4 items and count 2 starts at 24.
        int i2 = LineLayout.clampIndex(index, params) * count * items;
        // For packed tables the start is halved because two entries share a short, then shifted
        // past the 7 header words after params[0].
        if (count > 1) {
            i2 = (i2 >> 1) + items2;
        }
        int i3 = 0;
        while (i3 < items) {
            short readShort;
            // When count is 2 i2 already includes the header offset, so params[i2] reads a whole
            // 16-bit value.
            if (count == 2) {
                readShort = params[i2];
            } else {
                // Picks the high byte when i2 is even and the low byte when odd, sign-extended
                // through the byte cast; e.g. i2 = 4 reads the upper 8 bits of params[items2 + 2].
                readShort = (byte) (params[items2 + (i2 >> 1)] >> ((~i2 & 1) << 3));
            }
            i2++;
            samples[i3 + offset] = readShort;
            i3++;
        }
    }

    public static void alignObjects(GameState state, int horizontal, int vertical) {
        int depth;
        int height;
        GameState child = ActionRules.getSelectedChild(state);
        short extent = getTimeout(state);
        short depth2 = LineLayout.getDepth(state);
        short extent2 = getTimeout(child);
        short depth3 = LineLayout.getDepth(child);
        switch (horizontal) {
            case 0:
                depth = 0;
                break;
            case 1:
                // Offsets are taken from the child's depth minus this state's depth; case 2 halves
                // each before subtracting, so odd values lose their remainder, e.g. 7 and 4 give 3
                // - 2 = 1.
                depth = depth3 - depth2;
                break;
            case 2:
                depth = (depth3 / 2) - (depth2 / 2);
                break;
            default:
                depth = 0;
                break;
        }
        switch (vertical) {
            case 2:
                height = (extent2 / 2) - (extent / 2);
                break;
            case 3:
                height = 0;
                break;
            case 4:
                height = extent2 - extent;
                break;
            default:
                height = 0;
                break;
        }
        // Position is passed as (height, depth), with both offsets truncated to short.
        FrameBuilder.setPosition((short) height, (short) depth, state);
    }

    public static void ensureChild(GameState state) {
        // The child is created only once; dispatchOp runs just after the first creation.
        if ((GameState) state.slots[0] == null) {
            GameState child = new GameState((Block) state.slots[1], 109);
            state.slots[0] = child;
            FrameBuilder.dispatchOp(state);
        }
    }

    public static boolean isMarkedIn(int index, GameState state) {
        int i = 0;
        if (FrameBuilder.isReady2(state)) {
            if (!LineLayout.isActionAvailable(index, (GameState) state.slots[10]) && !LineLayout.isActionAvailable(index, (GameState) state.slots[11])) {
                i = 0;
            } else {
                i = 1;
            }
        }
        return i != 0;
    }

    public static boolean isMarkedInOther(int index, GameState state) {
        int i = 0;
        if (FrameBuilder.isReady2(state)) {
            if (!ActionRules.canHandle(index, (GameState) state.slots[10]) && !ActionRules.canHandle(index, (GameState) state.slots[11])) {
                i = 0;
            } else {
                i = 1;
            }
        }
        return i != 0;
    }

    public static void processTimer(GameState state) {
        if (state.kind != 196) {
            return;
        }
        // Lines are only rebuilt when a timer is running and the stored extent in flags[3] differs
        // from the current timeout.
        if (state.timer != 0 && state.flags[3] != getTimeout(state)) {
            LineLayout.breakLines(state);
        }
    }

    public static boolean containsValue(int index, GameState state) {
        if (state.kind != 27) {
            return containsValue(index, (GameState) state.slots[1]);
        }
        return ((int[]) state.slots[0])[index] == 5;
    }

    public static boolean isSpecialActive() {
        return ActionRules.getScore(1, 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]) == 6;
    }

    public static int getIndex(GameState state) {
        if (state.kind != 6) {
            // Negative indices are reported as 0; kind 6 defers to the state in slots[3] instead.
            return state.stats[1] < 0 ? 0 : state.stats[1];
        }
        return getIndex((GameState) state.slots[3]);
    }

    public static boolean canFlip(int index, boolean flag, GameState state) {
        short kind = state.kind;
        if (kind != 63 && kind != 146) {
            return FrameBuilder.tryMoveBest(index, flag, state);
        }
        // Kinds 63 and 146 refuse to flip while flags[2] is set; other kinds always try the move.
        return state.flags[2] != (short) 0 ? false : FrameBuilder.tryMoveBest(index, flag, state);
    }

    // Walks both ends towards each other, deactivating on the way down and reactivating on the way back.
    public static void moveTo(GameState state, GameState other, int steps) {
        // Recursion stops once both ends meet; a negative step count moves state down, a positive
        // one moves other down, and zero moves both.
        if (state != other) {
            int remaining = steps;
            GameState previous = null;
            if (steps <= 0) {
                FrameBuilder.setActive(false, state);
                state = ActionRules.getSelectedChild(state);
                remaining = steps + 1;
                // When state reaches other directly, other is reactivated here because the
                // recursive call returns at once without doing it.
                if (state == other) {
                    FrameBuilder.setActive(true, other);
                }
            }
            if (steps >= 0) {
                previous = other;
                other = ActionRules.getSelectedChild(other);
                remaining--;
            }
            moveTo(state, other, remaining);
            // Reactivation happens after the recursive call, so nodes come back on in the reverse
            // order they were passed.
            if (previous != null) {
                FrameBuilder.setActive(true, previous);
            }
        }
    }

    public static boolean matchesCode(int index, GameState state) {
        if (state.kind != 59) {
            return executeFirstGroup(index, state);
        }
        return executeFirstGroup(index, state);
    }

    public static int getValueAt(int index, GameState state) {
        if (state.kind != 27) {
            return getValueAt(index, (GameState) state.slots[1]);
        }
        return ((int[]) state.slots[1])[index];
    }

    private static boolean needsRebuild(GameState state) {
        // No rebuild is needed if slots[0] is already set, or when no separator is needed and
        // slots[3] is empty.
        if ((GameState) state.slots[0] != null || (!LineLayout.needsSeparator(state) && (GameState) state.slots[3] == null)) {
            return false;
        }
        return true;
    }

    public static void setActive(boolean flag, GameState state) {
        state.rank = flag ? (short) 1 : (short) 0;
        state.flags[0] = flag ? (short) 1 : (short) 0;
    }

    public static boolean isBlocked(int index, GameState state) {
        int counter = FrameBuilder.getCounter(FrameBuilder.findByType(index, (GameState) state.slots[10]));
        // A counter of 6 means not blocked without consulting the child.
        if (counter != 6) {
            return ActionRules.canMove(FrameBuilder.findChildById(counter, (GameState) state.slots[10]));
        }
        return false;
    }

    public static void startTimer(clue game) {
        // Milliseconds are truncated to int, so the value wraps; only the first call records
        // startTime, since -1 marks it unset.
        int currentTimeMillis = (int) System.currentTimeMillis();
        if (game.startTime == -1) {
            game.startTime = currentTimeMillis;
        }
        // The start event fires only when the game is not finished, closing, paused or busy, but
        // startTime is recorded regardless.
        if (!game.finished && !game.closing && !game.paused && !game.busy) {
            game.started = true;
            handleClueEvent(5, 0, game);
        }
    }

    public static Block loadProperty(Block key) {
        String readChars = FrameBuilder.readChars(key, 0, ActionRules.mapIndex(key.length));
        String str = "NULL";
        try {
            // A missing board entry throws NullPointerException, which is swallowed; both that and
            // a null property fall back to the text "NULL".
            str = ((clue) LineLayout.board.slots[6]).getAppProperty(readChars);
        } catch (NullPointerException e) {
        }
        if (str == null) {
            str = "NULL";
        }
        return FrameBuilder.encodeString(str);
    }

    public static void initPair(Block first, Block second, boolean flag, GameState state) {
        // Both blocks are wrapped in new Block instances before storing, and note the order: first
        // goes to slots[1], second to slots[0].
        Block firstCopy = new Block(first);
        state.slots[1] = firstCopy;
        Block secondCopy = new Block(second);
        state.slots[0] = secondCopy;
        state.mode = (short) (flag ? 1 : 0);
    }

    public static Block readName(int index, GameState state) {
        GameState table = makeEntry(3113055);
        Block block = (Block) FrameBuilder.nextItem(index, (GameState) table.slots[0]);
        // The table is collapsed after the item is read, so the returned block is fetched before
        // the table is released.
        FrameBuilder.collapseTree(table);
        return block;
    }

    public static Block fetchText(int index) {
        GameState table = makeEntry(-2136997722);
        Block block = (Block) FrameBuilder.nextItem(index, (GameState) table.slots[0]);
        FrameBuilder.collapseTree(table);
        return block;
    }

    public static boolean isEnabled(int index) {
        return matchesCode(index, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[7]);
    }

    public static void copyIntoSlot(GameState[] states, int index, int index1, GameState state) {
        LineLayout.linkParent((GameState) FrameBuilder.nextItem(index1, (GameState) state.slots[6]), states[index]);
    }
}
