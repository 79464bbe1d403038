public final class FrameBuilder {

    // Rebuilds the rows of the table held in slot 18 for the given entry.
    public static void buildTable(int index, GameState state) {
        ClueRules.releaseBuffers(state);

        // Entries whose child timer byte is 7 are redirected to index 7, which uses its own row
        // object and skips the addChild below.
        if ((byte) ClueRules.getChild(index, (GameState) state.slots[19]).timer == 7) {
            index = 7;
        }

        int entryIndex = index;

        if (LineLayout.hasEntry(index, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])
                || index == 7) {
            int count = LineLayout.getCount(ActionRules.findEntry(entryIndex,
                    (GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[4]));
            state.stats[5] = count;
        }

        boolean alternate = false;
        short offsetY = 0;

        GameState container = LineLayout.nodeAt(0, (GameState) state.slots[18]);

        GameState template = (GameState) createObject(5, (GameState) ((GameState) state.slots[5]).slots[0]);

        int childCount;
        // With no stored count one placeholder row is still built, so the table is never empty.
        if (state.stats[5] == 0) {
            childCount = 1;
        } else {
            childCount = state.stats[5];
        }

        GameState table = (GameState) state.slots[18];

        table.stats[0] = childCount;

        GameState[] rows = new GameState[table.stats[0]];

        // Only rows that exist in both the old and new sizes are copied; extra new slots stay null
        // until setSlot fills them.
        int kept;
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

        // These per-row arrays are recreated at the new size and refilled in the loop, so they
        // always have childCount entries.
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
            int bufferIndex = index;
            Block block;
            if (state.stats[5] == 0) {
                int objectIndex = index == 7 ? 36 : 35;

                Block created = new Block((Block) createObject(objectIndex,
                        (GameState) ((GameState) state.slots[5]).slots[0]));

                block = created;
                // The loop has no body; prepareBuffer is called until it returns false.
                while (LineLayout.prepareBuffer(created, bufferIndex)) {
                }
            } else {
                // Rows are taken from the entry list in reverse, so row 0 uses the last element.
                Block created = new Block(ClueRules.getDepth(((int[]) ActionRules.findEntry(index,
                        (GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[4])
                        .slots[0])[state.stats[5] - row - 1]));

                block = created;
                matchPrefix(created, index);
                if (index != 7) {
                    ActionRules.addChild(created, getChild(index,
                            (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]));
                }
            }

            Block source = block;

            GameState frame = new GameState(196);

            // Both parts are made before the frame is filled, and the frame keeps them in its own
            // two-element array.
            GameState[] parts = new GameState[2];
            parts[0] = (GameState) createObject(32, (GameState) ((GameState) state.slots[5]).slots[0]);
            parts[1] = (GameState) createObject(33, (GameState) ((GameState) state.slots[5]).slots[0]);

            if ((GameState[]) frame.slots[4] != null) {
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

            ClueRules.setPosition(
                    LineLayout.getPosition(ClueRules.getTimeout(template), LineLayout.getDepth(template))[0],
                    LineLayout.getPosition(ClueRules.getTimeout(template), LineLayout.getDepth(template))[1],
                    frame);

            // When timer was not already 1, line breaking and bounds are redone after it is set.
            if (1 != frame.timer) {
                frame.timer = 1;
                if (frame.timer != 0) {
                    LineLayout.breakLines(frame);
                }
                computeBounds(frame);
            }
            ActionRules.setSourceAndRefresh(source, frame);

            ActionRules.setSlot(row, frame, (GameState) state.slots[18]);

            ((GameState[]) state.slots[22])[row] = frame;

            // Each cell starts at the running offsetY and takes the alternate flag, so rows
            // alternate in style.
            GameState cell = new GameState(frame.flags[2], offsetY, alternate, 85);

            ((GameState[]) state.slots[14])[row] = cell;

            LineLayout.initFrame(cell);
            LineLayout.layout(cell);
            setPosition((short) 0, offsetY, cell);

            // The cell is attached before the frame, so the frame sits after its cell within the
            // container.
            attachChild(container, cell);
            attachChild(container, frame);

            // The frame is placed to the right of the cell, at the width of the cell's slots[4].
            setPosition(ClueRules.getTimeout((GameState) cell.slots[4]), offsetY, frame);

            boolean toggled;
            if (!alternate) {
                toggled = true;
            } else {
                toggled = false;
            }
            alternate = toggled;
            // Each row begins where the previous cell ends in depth.
            offsetY += LineLayout.getDepth(cell);
            row++;
        }

        // Collision, scroll limits and scroll are updated once, after every row is placed.
        GameState finished = (GameState) state.slots[18];
        LineLayout.checkCollisions(finished);
        ClueRules.updateScrollLimits(finished);
        LineLayout.updateScroll((GameState) state.slots[17]);
    }

    public static boolean isActive(int index, GameState state) {
        return getCursor(index, (GameState) state.slots[10]).mode != 0;
    }

    public static void dispatchOp(GameState gameState) {
        switch (gameState.kind) {
            case 203: {
                LineLayout.setFlagValue(true, (GameState) gameState.slots[6]);
                GameState menu = (GameState) gameState.slots[6];
                ClueRules.setLevel(ActionRules.getState(getActiveEntity(
                        (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])), menu);
                drainBuffer(gameState);
                LineLayout.setFlagValue(false, (GameState) gameState.slots[6]);
                break;
            }
            case 99:
                break;
            case 175:
                LineLayout.update(gameState);
                break;
            case 0: {
                Block text = new Block(ClueRules.readName(13, gameState));
                int counter = getCounter(resolveNode(
                        (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]));

                while (LineLayout.prepareBuffer(text, counter)) {
                }

                writeText(text, (GameState) gameState.slots[3]);
                LineLayout.refreshView(gameState);

                // Flag 17 is cleared only when the resolved node's length is exactly 2.
                if (ClueRules.getLength(resolveNode(
                        (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])) == 2) {
                    ActionRules.setFlagAt(17, false,
                            (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
                }
                break;
            }
            // Six entries are set to 1 and the seventh to -1 as a terminator; stats[0] records the
            // count of 6.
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
                gameState.mode = 0;
                ActionRules.resetCursor(gameState);
                gameState.stats[1] = 3;
                LineLayout.dispatchOpcode(gameState);
                break;
            case 111: {
                // The reader wraps slots[0]; the first int is skipped before the total is read.
                GameState reader = new GameState(131);
                reader.slots[1] = (GameState) gameState.slots[0];
                readInt(reader);
                gameState.stats[0] = 0;
                int total = readInt(reader);
                gameState.stats[0] = total;
                short count = readShort(reader);
                // One more element than the count is allocated, and the last element stays 0.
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
                // Nodes 1 to 6 of the menu are enabled in pairs, j = 0 giving nodes 2 and 1.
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
                writeText(ClueRules.getText(101), label);
                break;
            }
            case 137: {
                Block text = new Block(ClueRules.readName(13, gameState));
                int counter = getCounter(getActiveEntity(
                        (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]));

                while (LineLayout.prepareBuffer(text, counter)) {
                }

                writeText(text, (GameState) gameState.slots[3]);
                break;
            }
            default: {
                Block text = new Block(ClueRules.readName(12, gameState));
                int entryState = ActionRules.getState(getActiveEntity(
                        (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]));

                // The loop has no body; fillBuffer is called until it returns false.
                while (ActionRules.fillBuffer(text, entryState)) {
                }

                writeText(text, (GameState) gameState.slots[3]);
                ActionRules.setFocusState(true, (GameState) gameState.slots[1]);
                break;
            }
        }
    }

    public static void advance(int delta, GameState gameState) {
        // A zero or negative delta still advances by one tick, so the scroll always makes
        // progress.
        if (delta <= 0) {
            delta = 1;
        }

        // ticks accumulate in stats[9]; every six of them make one step
        gameState.stats[9] += delta;

        // Only whole steps move the scroll; leftover ticks stay in stats[9] for the next call, so
        // delta 4 twice gives one step with 2 ticks carried.
        int steps = gameState.stats[9] / 6;
        int remainder = gameState.stats[9] % 6;
        gameState.stats[9] = remainder;

        // In mode 1 the target itself moves by stats[3] per step and is kept within 0 and the
        // maximum limit.
        if (gameState.stats[4] == 1) {
            short target = (short) LineLayout.clamp(gameState.timer + steps * gameState.stats[3], 0,
                    ClueRules.getMaxLimit(gameState));
            gameState.timer = target;
        }

        if (gameState.mode != gameState.timer) {
            // mode moves toward timer by at most steps per call; the check below stops it
            // overshooting, so timer 10, mode 8, 5 steps ends at 10.
            short direction = gameState.timer < gameState.mode ? (short) -1 : 1;

            gameState.mode = (short) (gameState.mode + direction * steps);

            if (((direction > 0) && (gameState.mode > gameState.timer))
                    || ((direction < 0) && (gameState.mode < gameState.timer)))
                gameState.mode = gameState.timer;
        }

        // Clamped again because timer may lie outside the range in modes other than 1.
        short clamped = (short) LineLayout.clamp(gameState.mode, 0, ClueRules.getMaxLimit(gameState));
        gameState.mode = clamped;

        GameState content = (GameState) gameState.slots[11];
        setPosition((short) -gameState.mode, ActionRules.getCursor((GameState) gameState.slots[11]), content);

        boolean sideMode = (gameState.stats[4] == 6) || (gameState.stats[4] == 7);
        LineLayout.setFlagValue(sideMode, (GameState) gameState.slots[9]);

        if ((GameState) gameState.slots[12] != null) {
            if ((gameState.stats[4] == 1) || (gameState.stats[4] == 2)) {
                GameState marker = (GameState) gameState.slots[12];

                int maxLimit = ClueRules.getMaxLimit(gameState);

                short x;
                // With a zero limit the marker centres between selection and flags[3]; the other
                // branch would divide by zero.
                if (maxLimit == 0) {
                    x = (short) ((gameState.selection + gameState.flags[3]) / 2 - gameState.mode
                            - ClueRules.getTimeout((GameState) gameState.slots[12]) / 2);
                } else {
                    // The marker slides linearly from flags[3] at mode 0 to selection at the
                    // maximum, e.g. selection 0, flags[3] 100, limit 50, mode 25 gives 50 before
                    // the offsets.
                    x = (short) (gameState.selection
                            + (gameState.flags[3] - gameState.selection) * (maxLimit - gameState.mode) / maxLimit
                            - gameState.mode - ClueRules.getTimeout((GameState) gameState.slots[12]) / 2);
                }

                setPosition(x, (short) (LineLayout.getDepth((GameState) gameState.slots[2])
                        - LineLayout.getDepth((GameState) gameState.slots[12])), marker);

            } else if (gameState.stats[4] == 6) {
                GameState marker = (GameState) gameState.slots[12];
                setPosition((short) (ClueRules.getWidthDelta(gameState)
                                - ClueRules.getTimeout((GameState) gameState.slots[12])
                                + ActionRules.getDefaultSize(gameState)),
                        (short) (LineLayout.getDepth((GameState) gameState.slots[2])
                                - LineLayout.getDepth((GameState) gameState.slots[12])), marker);

            } else if (gameState.stats[4] == 7) {
                GameState marker = (GameState) gameState.slots[12];
                // Mirror of the mode 6 placement, measured from the right edge at 240.
                setPosition((short) (240 - ClueRules.getWidthDelta(gameState) - ActionRules.getDefaultSize(gameState)),
                        (short) (LineLayout.getDepth((GameState) gameState.slots[2])
                                - LineLayout.getDepth((GameState) gameState.slots[12])), marker);
            }

            GameState marker = (GameState) gameState.slots[12];
            boolean visible = (gameState.stats[4] == 1) || sideMode || (gameState.stats[4] == 2);

            LineLayout.setFlagValue(visible, marker);

            if (sideMode) {
                ClueRules.applyParams((short[]) createObject(6, (GameState) ((GameState) gameState.slots[1]).slots[0]),
                        (GameState) gameState.slots[9]);
            }
        }

        if ((gameState.stats[4] == 9) || (gameState.stats[4] == 5) || (gameState.stats[4] == 4)
                || (gameState.stats[4] == 8))
            ActionRules.updateParent(gameState);

        if (isFinished(gameState)) {
            finishPage(gameState);

            // Modes 5 and 8 show and free the page subtree instead of processing its children.
            if ((gameState.stats[4] != 5) && (gameState.stats[4] != 8)) {
                LineLayout.processChildren((GameState) gameState.slots[4]);
            } else {
                GameState page = (GameState) gameState.slots[4];
                LineLayout.setFlagValue(true, (GameState) page.slots[2]);
                LineLayout.freeTree((GameState) page.slots[2]);
            }
        }

        // Bounds are recomputed last so they reflect every position set above.
        computeBounds((GameState) gameState.slots[2]);
    }

    public static int getDepth2(GameState gameState) {
        // Recurses through slots[1] until a kind-27 node is found; a chain with no such node ends
        // in a null dereference.
        int depth = gameState.kind != 27 ? getDepth2((GameState) gameState.slots[1]) : gameState.stats[6];

        return depth;
    }

    // A leading 0 means a new value follows and is stored in the table, 1 means null,
    // anything else refers back to a value read earlier.
    public static Object readValue(byte type, boolean readType, boolean flag, GameState gameState) {
        short s = readShort(gameState);
        Object value;

        if (s == 0) {
            if (readType) type = ClueRules.readByte(gameState);

            // The slot is reserved before the value is read, so nested readValue calls (cases 51
            // and the -89 rows) take later slots and the back-reference numbering follows read
            // order.
            int slot = gameState.stats[2];
            gameState.stats[2] = slot + 1;

            Object[] table = (Object[]) gameState.slots[4];

            switch (type) {
                case -4:
                    value = new Short(readShort(gameState));
                    break;
                case -3:
                    value = new Byte(ClueRules.readByte(gameState));
                    break;
                case -2:
                    value = new Boolean(readFlag(gameState));
                    break;
                case 5:
                    value = new Integer(readInt(gameState));
                    break;
                case 20: {
                    short[] values = new short[3];
                    readWriteRecord(gameState, values);
                    value = values;
                    break;
                }
                case 33:
                    // A count of n reads n * 3 + 4 bytes, for example 2 gives 10.
                    value = ActionRules.readRecord(readShort(gameState) * 3 + 4, gameState);
                    break;
                case 35: {
                    Block block = new Block();
                    short length = readShort(gameState);
                    block.value = null;
                    block.value = LineLayout.getByte(length, gameState);
                    value = block;
                    break;
                }
                case 36: {
                    GameState node = new GameState(17);
                    readNode(gameState, node);
                    value = node;
                    break;
                }
                case 37: {
                    GameState node = new GameState(181);
                    readNode(gameState, node);
                    value = node;
                    break;
                }
                case 43: {
                    GameState node = new GameState(233);
                    readNode(gameState, node);
                    value = node;
                    break;
                }
                case 51: {
                    GameState record = new GameState(112);
                    // The header is read as a type-52 value without a leading type byte; it still
                    // goes through the 0/1/back-reference prefix, so it can itself be shared or
                    // null.
                    short[] header = (short[]) readValue((byte) 52, false, false, gameState);
                    record.slots[2] = header;
                    readInt(gameState);
                    byte[] bytes = ActionRules.readRecord(17, gameState);
                    record.slots[0] = bytes;
                    // Only records whose first byte exceeds 3 carry the extra row list; for others
                    // slots[1] stays unset.
                    if (((byte[]) record.slots[0])[0] > 3) {
                        record.mode = readShort(gameState);
                        // With a row count of zero or less no array is made and the loop below
                        // does not run.
                        if (record.mode > 0) record.slots[1] = new int[record.mode][];
                        int i = 0;
                        while (i < record.mode) {
                            ((int[][]) record.slots[1])[i] = (int[]) readValue((byte) -89, false, false, gameState);
                            i++;
                        }
                    }
                    value = record;
                    break;
                }
                case 52:
                    // Type 52 reads eight bytes per unit, so a length of 4 reads 32 bytes.
                    value = LineLayout.getByte(readShort(gameState) << 3, gameState);
                    break;
                case 53: {
                    GameState node = new GameState(192);
                    readNode(gameState, node);
                    value = node;
                    break;
                }
                case 68: {
                    GameState node = new GameState(29);
                    readNode(gameState, node);
                    value = node;
                    break;
                }
                case 71: {
                    GameState node = new GameState(196);
                    readNode(gameState, node);
                    value = node;
                    break;
                }
                case 76: {
                    GameState node = new GameState(163);
                    readNode(gameState, node);
                    value = node;
                    break;
                }
                case 83: {
                    GameState node = new GameState(164);
                    readNode(gameState, node);
                    value = node;
                    break;
                }
                case 85: {
                    GameState node = new GameState(165);
                    readNode(gameState, node);
                    value = node;
                    break;
                }
                case 88: {
                    GameState node = new GameState(21);
                    readNode(gameState, node);
                    value = node;
                    break;
                }
                case 89:
                    value = LineLayout.getByte(readShort(gameState), gameState);
                    break;
                case 90: {
                    GameState node = new GameState(230);
                    readNode(gameState, node);
                    value = node;
                    break;
                }
                case 91: {
                    GameState node = new GameState(173);
                    readNode(gameState, node);
                    value = node;
                    break;
                }
                case 93: {
                    GameState node = new GameState(107);
                    readNode(gameState, node);
                    value = node;
                    break;
                }
                case 96: {
                    GameState node = new GameState(9);
                    readNode(gameState, node);
                    value = node;
                    break;
                }
                case 97: {
                    GameState node = new GameState(148);
                    readNode(gameState, node);
                    value = node;
                    break;
                }
                case 98: {
                    GameState node = new GameState(140);
                    readNode(gameState, node);
                    value = node;
                    break;
                }
                default:
                    value = null;
                    break;
            }

            // Unknown type codes still consume a slot and store null there, keeping later
            // back-reference offsets aligned.
            table[slot] = value;
        } else if (s == 1) {
            value = null;
        } else {
            // Back-references start at 2 because 0 and 1 are reserved, so s = 5 is offset 3:
            // shared tables are searched first, each consuming stats[3] offsets, then the local
            // table in slots[4].
            short offset = (short) (s - 2);

            int tableCount = gameState.stats[5];
            for (int j = 0; j < tableCount; j++) {
                GameState shared = ((GameState[]) gameState.slots[2])[j];

                if (shared != null) {
                    if (offset < shared.stats[3]) {
                        return ((Object[]) shared.slots[3])[offset];
                    }
                    offset = (short) (offset - shared.stats[3]);
                }
            }
            // An offset past every shared table and past the local count stats[4] yields null
            // rather than an exception.
            value = offset < gameState.stats[4] ? ((Object[]) gameState.slots[4])[offset] : null;
        }

        return value;
    }

    public static short getKind(GameState gameState) {
        // Kind 146 maps to 22; every other kind maps to 0.
        short s = gameState.kind != 146 ? (short) 0 : (short) 22;

        return s;
    }

}
