public final class FrameBuilder {

    public static void advanceState(GameState state) {
        // The steps below run as a chain of modes (1, then 2 or 3, then 4, then 6), so one call
        // can carry a state through several of them in order.
        GameState child = (GameState) state.slots[0];
        ClueRules.ensureChild(child);
        GameState next = (GameState) child.slots[0];

        // Only in mode 1 is the child moved to the entry that the current selection picks out of
        // the child's index table.
        if ((byte) state.mode == 1) {
            ClueRules.seekTo(((int[]) child.slots[2])[state.selection], next);
        }

        state.slots[1] = next;

        if ((byte) state.mode == 1) {
            // Mode 1 ends here: the flag chooses between mode 2, which skips the reading below,
            // and mode 3, which reads the counts.
            state.mode = (short) (readFlag(state) ? 2 : 3);
        }

        int i = 0;
        if ((byte) state.mode == 3) {
            int i1 = readInt(state);
            // These shorts are read and dropped so that the counts which follow are read from the
            // right position.
            for (int i2 = 0; i2 < i1; i2 = i2 + 1) {
                readShort(state);
            }

            // i is set only when mode 3 runs in this same call, so a call that starts in mode 4
            // fills no values.
            i = readInt(state);
            state.stats[3] = i;
            state.slots[3] = new Object[i];

            int i3 = readInt(state);
            state.stats[4] = i3;
            // Both slots are sized before any value is read, and stats[0] is reset so the fill
            // loop below starts at index 0.
            state.slots[4] = new Object[state.stats[4]];

            state.stats[2] = 0;
            state.stats[0] = 0;
            state.mode = 4;
        }

        if ((byte) state.mode == 4) {
            // stats[0] is both the loop cursor and the count of values stored so far.
            while (state.stats[0] < i) {
                ((Object[]) state.slots[3])[state.stats[0]] = readValue((byte) 0, true, true, state);
                state.stats[0] = state.stats[0] + 1;
            }

            state.stats[1] = 0;
            // Slot 4 is dropped once the values are read; stats[1] is reset for the stage after
            // mode 6.
            state.slots[4] = null;
            state.mode = 6;
        }

        // The link to the next state is cleared on every path.
        state.slots[1] = null;
        if (LineLayout.dirty) {
            Runtime.getRuntime().gc();
        }
    }

    public static void releaseChildren(GameState state) {
        for (int i = 0; i < state.stats[0]; i = i + 1) {
            ActionRules.setChildFlag(false, ((GameState[]) state.slots[0])[i]);
        }
    }

    public static void adjustScrollOffset(GameState state) {
        if (((GameState) state.slots[1]).stats[1] != 0
                && LineLayout.getCounter((GameState) state.slots[1]) > ActionRules.getExtent((GameState) state.slots[1])) {
            // i is the distance left to travel, the depth of slot 2 less the depth of slot 0.
            int i = LineLayout.getDepth((GameState) state.slots[2]) - LineLayout.getDepth((GameState) state.slots[0]);
            GameState state1 = (GameState) state.slots[1];
            short[] ss = new short[2];
            ClueRules.computeOffset(ss, ActionRules.getSlotBuffer(state1), false, (GameState) state1.slots[7]);

            int i1;
            if (state1.flags[1] != 0) {
                short q = ClueRules.getSlotValue(state1);
                // The ratio is in 16.16 fixed point, and the shift is done in long so it cannot
                // overflow an int. For example, -ss[1] = 50 over a range of 200 gives (50 << 16) /
                // 200 = 16384, which is 0.25. An empty or negative range gives 0.
                i1 = LineLayout.getDepth((GameState) state1.slots[7]) >= q ? 0
                        : (int) (((long) -ss[1] << 16) / (q - LineLayout.getDepth((GameState) state1.slots[7])));
            } else {
                short r = ClueRules.yOffset(state1);
                i1 = ClueRules.getTimeout((GameState) state1.slots[7]) >= r
                        ? 0
                        : (int) (((long) -ss[0] << 16) / (r - ClueRules.getTimeout((GameState) state1.slots[7])));
            }

            // The ratio scales the distance. With 16384 and i = 400 this is 400 * 16384 >> 16 =
            // 100.
            short s = (short) (i1 * i >> 16);
            // The result is capped at the full distance.
            if (s > i) {
                s = (short) i;
            }

            GameState state2 = (GameState) state.slots[0];
            setPosition(LineLayout.getLength((GameState) state.slots[0]), s, state2);
        }
    }

    // Follows the links in slot 1 from index i, writing each one; 1000 ends the chain.
    public static void copyChain(int[] is, int i, int i1, GameState state) {
        // i1 is the next index to write in is. The terminating 1000 is written too, and the chain
        // only stops when that value is reached.
        int i2 = ((int[]) state.slots[1])[i];
        int i3 = i1 + 1;
        is[i1] = i2;
        if (i2 == 1000) {
            return;
        }

        copyChain(is, i2, i3, state);
    }

    public static void drawCell(int i, int i1, int i2, int i3, GameState state) {
        ((GameState[]) state.slots[19])[state.stats[5]] = new GameState(163);
        linkNodes((GameState) state.slots[12], ((GameState[]) state.slots[19])[state.stats[5]]);

        // Equal columns give a vertical bar and equal rows a horizontal one. The bar is 4 thick
        // and centred in the cell: with a cell width of 20 the offset is (20 - 4) / 2 = 8.
        if (i == i2) {
            GameState state1 = ((GameState[]) state.slots[19])[state.stats[5]];
            short s = (short) (i * cellWidth(state) + state.phase + (cellWidth(state) - 4) / 2);
            setPosition(s, (short) ((i1 < i3 ? i1 : i3) * LineLayout.getUnitScale(state) + state.level + (LineLayout.getUnitScale(state) - 4) / 2),
                    state1);
            GameState state2 = ((GameState[]) state.slots[19])[state.stats[5]];
            // The length is the gap in cells times the cell size plus 4, so both end caps are
            // covered. A gap of 3 with a scale of 20 gives 64.
            int i5 = i3 - i1;
            ClueRules.setSize((short) 4, (short) ((i5 < 0 ? -i5 : i5) * LineLayout.getUnitScale(state) + 4), state2);
        } else if (i1 == i3) {
            GameState state1 = ((GameState[]) state.slots[19])[state.stats[5]];
            setPosition((short) ((i < i2 ? i : i2) * cellWidth(state) + state.phase + (cellWidth(state) - 4) / 2),
                    (short) (i1 * LineLayout.getUnitScale(state) + state.level + (LineLayout.getUnitScale(state) - 4) / 2),
                    state1);
            GameState state2 = ((GameState[]) state.slots[19])[state.stats[5]];
            int i5 = i2 - i;
            ClueRules.setSize((short) ((i5 < 0 ? -i5 : i5) * cellWidth(state) + 4), (short) 4, state2);
        }

        // When neither coordinate matches, no position or size is set, but the node is still
        // created, linked, given a level and counted.
        GameState state1 = ((GameState[]) state.slots[19])[state.stats[5]];
        ClueRules.setLevel(ActionRules.getDefaultValue(0, 0, 0), state1);
        state.stats[5] = state.stats[5] + 1;
    }

    public static void finishPage(GameState state) {
        resetPage((GameState) state.slots[0]);
        LineLayout.setLevel(null, (GameState) state.slots[0]);
    }

    public static void stepState(GameState state) {
        switch (state.kind) {
        case 189:
            stepState(((GameState[]) state.slots[0])[state.stats[0]]);
            // stats[0] is set to -1 so the nested entry is not stepped again.
            state.stats[0] = -1;
            break;
        case 159:
            // The counter only ever goes down to zero, never below it.
            if (((int[]) state.slots[0])[state.stats[0]] > 0) {
                ((int[]) state.slots[0])[state.stats[0]] = ((int[]) state.slots[0])[state.stats[0]] - 1;
            }

            state.stats[0] = 6;
            break;
        case 98:
            state.mode = 0;
            if (state.stats[0] == 0) {
                state.stats[0] = 1;
                state.stats[1] = ((int[]) state.slots[0])[1];
                ActionRules.handleEvent(21, 0, 0,
                        (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
            } else {
                state.stats[0] = 2;
                ActionRules.handleEvent(10, 0, 0,
                        (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
            }
            break;
        case 67:
            state.mode = 0;
            break;
        case 49:
            // The reset happens only while stats[3] is still 0, that is before the first step.
            if (state.stats[3] == 0) {
                ActionRules.resetState(state);
            }

            state.stats[3] = 10;
            state.stats[2] = state.stats[2] + 1;
            break;
        default:
            state.stats[3] = 8;
            state.stats[2] = state.stats[2] + 1;
        }
    }

    public static String readChars(Block block, int i, int i1) {
        char[] cs = new char[i1];

        for (int i2 = 0; i2 < i1; i2 = i2 + 1) {
            // Each stored value is cut down to a 16-bit char. i advances over i1 entries of the
            // block starting at i.
            cs[i2] = (char) block.values[i++];
        }

        return new String(cs);
    }

    public static void loadProducts(int i, GameState state) {
        state.stats[4] = i;
        if (ActionRules.needsLayout(state)) {
            // The product list is parsed only once and is then kept in slot 2.
            if ((Block[]) state.slots[2] == null) {
                Block block = new Block(ClueRules.getSharedNode(encodeString("MG_PRODUCTS")));
                int i1 = 0;
                if (ClueRules.isNotEmpty(block)) {
                    Block block1 = new Block(encodeString(","));
                    GameState state1 = new GameState(block, block1);
                    i1 = LineLayout.countRuns(state1);
                    state.slots[2] = LineLayout.splitLines(state1, i1, state);
                }

                if (state.stats[4] == 2) {
                    // In mode 2 the list is copied into a fresh array; i2 ends equal to i1, which
                    // becomes the stored count.
                    Block[] blocks = new Block[i1];
                    int i2 = 0;

                    for (int i3 = 0; i3 < i1; i3 = i3 + 1) {
                        blocks[i3] = null;
                        blocks[i2++] = ((Block[]) state.slots[2])[i3];
                    }

                    state.slots[2] = null;
                    state.slots[2] = blocks;
                    i1 = i2;
                }

                state.stats[2] = i1;
                state.stats[5] = i1;
            }

            if ((Block[]) state.slots[3] == null) {
                Block block = (Block) nextItem(0, (GameState) ((GameState) state.slots[0]).slots[0]);
                Block block1 = new Block(encodeString(","));
                GameState state1 = new GameState(block, block1);
                state.stats[3] = LineLayout.countRuns(state1);
                state.slots[3] = LineLayout.splitLines(state1, state.stats[3], state);
            }

            boolean bl = false;
            if (state.stats[2] > 0) {
                // The search stops at the first item in slot 3 that matches any product.
                for (int i1 = 0; i1 < state.stats[3] && !bl; i1 = i1 + 1) {
                    Block block = ((Block[]) state.slots[3])[i1];

                    for (int i2 = 0; i2 < state.stats[2]; i2 = i2 + 1) {
                        if (ClueRules.sameContent(((Block[]) state.slots[2])[i2], block)) {
                            bl = true;
                            break;
                        }
                    }
                }
            }

            if (!bl) {
                // With no match, or an empty product list, the mode falls back to 0.
                state.stats[4] = 0;
            }
        }
    }

    public static int readFlag2(GameState state) {
        return ((byte[]) ((GameState) state.slots[4]).slots[0])[1];
    }

    public static void initComponents(GameState state) {
        ClueRules.setFlag(state);
        GameState state1 = new GameState(state, 80);
        state.slots[11] = state1;
        LineLayout.initFrame((GameState) state.slots[11]);

        if ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13] != null
                && (GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[11] != null) {
            GameState state2 = new GameState(state, 214);
            state.slots[12] = state2;
            GameState state3 = new GameState(state, (GameState) state.slots[12], 161);
            state.slots[13] = state3;
        } else {
            GameState state2 = new GameState(state, 1);
            state.slots[12] = state2;
        }

        LineLayout.initFrame((GameState) state.slots[12]);
        GameState state2 = new GameState(state, 183);
        state.slots[10] = state2;
        LineLayout.initFrame((GameState) state.slots[10]);

        if ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13] != null
                && ActionRules.getCount((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]) != 6) {
            ActionRules.handleEvent(25, 0, 0,
                    (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
        }
    }

    public static boolean isNotReady(GameState state) {
        return !(((GameState) state.slots[3]).stats[0] == 2);
    }

    // Strips "<n>" and "</>" tags from the text in slot 6, keeping the tag values
    // in slot 2 and the text offsets where they change in slot 9.
    public static void parseTagStack(GameState state) {
        if ((byte[]) state.slots[2] != null) {
            state.slots[2] = null;
        }

        if ((short[]) state.slots[9] != null) {
            state.slots[9] = null;
        }

        // Text of 3 characters or fewer cannot hold a tag, so for it the tag arrays stay cleared.
        if (state.stats[0] > 3) {
            short s = 0;
            int i = 1;
            int i1 = 0;
            // The run arrays get stats[0]/4 + 2 entries, which leaves room for the first run and
            // the closing entry. Text of length 8 gets 4.
            int i2 = state.stats[0] >> 2;
            byte[] bs = new byte[i2 + 2];
            short[] ss = new short[i2 + 2];

            Block block = new Block((Block) state.slots[6]);
            int i3 = ActionRules.stringLength(block.values);

            byte[] bs1 = new byte[i2 + 2];
            short[] ss1 = new short[i3];

            ss[s] = 0;
            bs[s] = 0;
            bs1[s] = 0;

            for (short s1 = 0; s1 < (short) i3; s1 = (short) (s1 + 1)) {
                // A tag is exactly 3 characters: "<", a digit or "/", then ">". Anything else is
                // copied through as text.
                if (s1 + 3 <= (short) i3 && block.values[s1] == '<' && block.values[s1 + 2] == '>') {
                    if (block.values[s1 + 1] == '/') {
                        i1 = i1 - 1;
                        // "</>" pops the open-tag stack in bs1 and returns to the value beneath
                        // it. A run that would start at the same offset, or carry the same value,
                        // is merged into the previous run instead of being added.
                        if (ss[i - 1] == s || bs[i - 1] == bs1[i1]) {
                            bs[i - 1] = bs1[i1];
                        } else {
                            ss[i] = s;
                            bs[i++] = bs1[i1];
                        }

                        s1 = (short) (s1 + 2);
                    } else if (block.values[s1 + 1] >= '0' && block.values[s1 + 1] <= '9') {
                        // A digit tag opens a run with that value and pushes the value onto the
                        // stack.
                        byte b1 = (byte) (block.values[s1 + 1] - '0');
                        if (ss[i - 1] == s || bs[i - 1] == b1) {
                            bs[i - 1] = b1;
                        } else {
                            ss[i] = s;
                            bs[i++] = b1;
                        }

                        i1 = i1 + 1;
                        bs1[i1] = b1;
                        s1 = (short) (s1 + 2);
                    } else {
                        ss1[s++] = block.values[s1];
                    }
                } else {
                    ss1[s++] = block.values[s1];
                }
            }

            // The closing entry lies one past the end of the stripped text and carries value 0.
            ss[i] = (short) (s + 1);
            bs[i++] = 0;

            // The text is rewritten only when some tag was found, that is when there is more than
            // the opening and closing entry.
            if (i > 2) {
                ActionRules.copyUntilZero(ss1, 0, s, block);
            }

            int i4 = i;
            state.slots[6] = block;
            state.stats[0] = ActionRules.stringLength(((Block) state.slots[6]).values);

            // The run tables are trimmed to the number of entries used and are stored only if a
            // tag was present.
            if (i4 > 2) {
                byte[] bs2 = new byte[i4];
                short[] ss2 = new short[i4];

                while (--i4 >= 0) {
                    bs2[i4] = bs[i4];
                    ss2[i4] = ss[i4];
                }

                state.slots[2] = bs2;
                state.slots[9] = ss2;
            }
        }
    }

    public static int scanValue(Block block, GameState state) {
        return ClueRules.scanSlot(block, 0, ActionRules.stringLength(block.values), true, state);
    }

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
            // Kind 91 always enters the state. Kinds 10 and 137 enter it only while the timer of
            // slot 2 equals its mode; every other kind in this group releases its buffers.
            boolean bl = state.kind != 91;
            if (state.kind == 10 || state.kind == 137) {
                GameState state1 = (GameState) state.slots[2];
                bl = state1.timer != state1.mode;
            }

            if (bl) {
                ClueRules.releaseBuffers(state);
            } else {
                enterState(state);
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
            LineLayout.applyFlag(state, ActionRules.getRoot());
            break;
        case 31:
            ActionRules.handleInput(state);

            if (((GameState) state.slots[10]).mode == 0) {
                ActionRules.setTimer(state);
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
            LineLayout.applyFlag(state, ActionRules.getRoot());
            LineLayout.applyFlag((GameState) state.slots[14], ActionRules.getRoot());
            break;
        case 69:
            ActionRules.handleInput(state);
            LineLayout.refreshAll(state);
            if (((GameState) state.slots[10]).mode == 0) {
                ActionRules.setTimer(state);
            }
            break;
        case 18:
        case 90:
            ActionRules.handleInput(state);
            break;
        case 208:
            setFlagValue(4, state);
            break;
        case 51:
            LineLayout.updateAll(state);
            LineLayout.applyFlag((GameState) state.slots[22], ActionRules.getRoot());
            break;
        case 132:
            LineLayout.reset(state);
            // Kind 132 resets itself and then dispatches the state it wraps.
            dispatchOpcode((GameState) state.slots[20]);
            break;
        case 190:
            LineLayout.updateAll(state);
            advanceFrame(state);
            break;
        default:
            LineLayout.updateAll(state);
        }
    }

    public static short getOperand(GameState state) {
        return state.kind != 135 ? state.selection : state.mode;
    }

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
            // For these kinds, a set flag together with a positive count in slot 19 means no
            // layout is needed; otherwise the blocked check decides.
            return state.flags[2] == 0 || ((GameState) state.slots[19]).stats[2] <= 0
                    ? ClueRules.isBlocked(state)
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
            return ClueRules.isBlocked(state);
        case 10:
            return ClueRules.isActive(state);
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
            return needsLayout((GameState) state.slots[6]) && isFirstSmaller((GameState) state.slots[5]);
        case 33:
            return isFirstSmaller((GameState) state.slots[5]);
        case 53:
            return ((GameState) state.slots[28]).stats[2] <= 0;
        case 18:
            return needsLayout((GameState) state.slots[14]);
        case 132:
            boolean bl = true;
            // In phase 3, layout also waits until the count in slot 21 exceeds 750.
            if (state.stats[2] == 3) {
                bl = ((GameState) state.slots[21]).stats[2] > 750;
            }

            return bl && needsLayout((GameState) state.slots[20]) && ClueRules.isSingleStep(state);
        default:
            return true;
        }
    }

    private static void resetBuffers(GameState state) {
        setState(1, (GameState) state.slots[2]);
        LineLayout.setActive(5, (GameState) state.slots[2]);
        ActionRules.setSlot(4, state);
    }

    public static void applyAction(GameState state) {
        GameState state1 = getAccumulatedOffset((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);

        if (LineLayout.getStateCode(state1) == 2 || LineLayout.getStateCode(state1) == 6) {
            ActionRules.applyRule(ClueRules.getName(state1), 1, mapNodeToCode(state1), (GameState) state.slots[0]);
            LineLayout.setVisible(true, (GameState) state.slots[1]);
        } else if (LineLayout.getStateCode(state1) == 3) {
            ActionRules.setFocusState(false, (GameState) state.slots[1]);
            setState(6, (GameState) state.slots[2]);
            ClueRules.setSourceRef((GameState) state.slots[3]);
            int baseSize = LineLayout.getBaseSize(state1);
            ClueRules.setStepValue(baseSize, ClueRules.getCode(3, state1));
            LineLayout.changeLevel(baseSize, state);
        } else if (LineLayout.getStateCode(state1) == 4) {
            ActionRules.setFlagOnDefault(14, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
            setState(7, (GameState) state.slots[2]);
            ActionRules.applyRule(ClueRules.getName(state1), 5, LineLayout.getBaseSize(state1), (GameState) state.slots[0]);
            int baseSize = LineLayout.getBaseSize(state1);
            ClueRules.setStepValue(baseSize, ClueRules.getCode(4, state1));
            LineLayout.changeLevel(baseSize, state);
        } else if (LineLayout.getStateCode(state1) == 5) {
            setState(5, (GameState) state.slots[2]);
            LineLayout.changeLevel(mapNodeToCode(state1), state);
            LineLayout.setVisible(true, (GameState) state.slots[1]);
            ActionRules.updateParent(state);
        }

        ActionRules.resetTarget(state);
    }

    public static void addMarker(short s, short s1, boolean bl, boolean bl1, GameState state) {
        ((GameState[]) state.slots[7])[state.stats[1]] = new GameState(163);
        linkNodes((GameState) state.slots[12], ((GameState[]) state.slots[7])[state.stats[1]]);

        if (bl) {
            setPosition(s, s1, ((GameState[]) state.slots[7])[state.stats[1]]);
            GameState state1 = ((GameState[]) state.slots[7])[state.stats[1]];
            // When bl is set, bl1 chooses a 1-wide vertical mark one unit tall or a 1-high
            // horizontal mark one cell wide, placed at s, s1.
            short s2 = bl1 ? 1 : cellWidth(state);
            short c1 = bl1 ? LineLayout.getUnitScale(state) : 1;
            ClueRules.setSize(s2, c1, state1);
        } else {
            GameState state1 = ((GameState[]) state.slots[7])[state.stats[1]];
            // Otherwise s, s1 is the centre: half the size is subtracted on each axis, and bl1
            // swaps which axis gets the step and which the unit scale.
            short s2 = (short) (bl1 ? s - ActionRules.getUnitScale(state) / 2 : s - LineLayout.getStep(state) / 2);
            short s3 = (short) (bl1 ? s1 - LineLayout.getStep(state) / 2 : s1 - ActionRules.getUnitScale(state) / 2);
            setPosition(s2, s3, state1);
            GameState state2 = ((GameState[]) state.slots[7])[state.stats[1]];
            short e1 = bl1 ? ActionRules.getUnitScale(state) : LineLayout.getStep(state);
            short e2 = bl1 ? LineLayout.getStep(state) : ActionRules.getUnitScale(state);
            ClueRules.setSize(e1, e2, state2);
        }

        GameState state1 = ((GameState[]) state.slots[7])[state.stats[1]];
        ClueRules.setLevel(ActionRules.getDefaultValue(0, 0, 0), state1);
        // stats[1] counts the markers, and the next marker is written at that index.
        state.stats[1] = state.stats[1] + 1;
    }

    // Converts to a zero-terminated array of UTF-16 units.
    public static Block encodeString(String string) {
        char[] cs = string.toCharArray();
        short[] ss = new short[cs.length + 1];

        for (int i = 0; i < cs.length; i = i + 1) {
            ss[i] = (short) cs[i];
        }

        // The trailing 0 marks the end for length scans, so a string that itself holds a 0 char is
        // cut off there.
        ss[ss.length - 1] = 0;
        return new Block(ss);
    }

    public static void updateSelection(GameState state) {
        state.slots[12] = (GameState) nextItem(0, (GameState) ((GameState) state.slots[8]).slots[0]);
        boolean bl = state.stats[4] == 6 || state.stats[4] == 7;
        boolean bl1 = state.stats[4] == 6;

        // The bounds are recomputed only when the level actually changes.
        if (((GameState) state.slots[12]).level != (bl1 ? 1 : 0)) {
            ((GameState) state.slots[12]).level = (short) (bl1 ? 1 : 0);
            computeBounds((GameState) state.slots[12]);
        }

        ActionRules.assignBytes((byte[]) nextItem(bl ? 2 : 1, (GameState) ((GameState) state.slots[8]).slots[0]),
                (GameState) ((GameState) state.slots[12]).slots[2]);
        linkNodes((GameState) state.slots[2], (GameState) state.slots[12]);
        applyCurrent(0, state);
    }

    public static void releaseAll(GameState state) {
        for (int i = 0; i < state.stats[0]; i = i + 1) {
            LineLayout.releaseSession(((GameState[]) state.slots[6])[i]);
        }
    }

    public static void initialize(GameState state) {
        state.slots[2] = (GameState) nextItem(0, (GameState) ((GameState) state.slots[1]).slots[0]);
        state.slots[11] = (GameState) nextItem(1, (GameState) ((GameState) state.slots[1]).slots[0]);
        LineLayout.setVisible(true, (GameState) state.slots[11]);
        state.slots[12] = (GameState) nextItem(2, (GameState) ((GameState) state.slots[1]).slots[0]);

        // Items 32 to 43 fill the 12 entries of slot 10 in order.
        for (int i = 0; i < 12; i = i + 1) {
            ((GameState[]) state.slots[10])[i] = (GameState) nextItem(32 + i, (GameState) ((GameState) state.slots[1]).slots[0]);
        }

        ActionRules.lockThread((GameState) state.slots[4]);
    }
}
