import javax.microedition.media.Player;

public final class LineLayout {
    public static boolean enabled = true;
    public static Session session;
    public static clue currentClue;
    public static boolean[] flagTable;
    public static int[] intTable;
    public static short[] shortBuffer;
    public static int[] indexTable;
    public static int[] offsetTable;
    public static GameState primaryState;
    public static GameState secondaryState;
    public static int[] sizeTable;
    public static GameState audioState;
    public static short[] textBuffer;
    public static int counter;

    public static void release(GameState state) {
        Scene.removeFromList(state);
        Scene.releaseSlots((GameState) state.slots[4]);
        state.slots[4] = null;

        // The cell count is width stats[3] times height stats[0] of the grid in slot 5. Slot 5
        // must still be set here, because slots 6 and 9 were sized the same way in initTiles.
        for (int index = 0; index < ((GameState) state.slots[5]).stats[3] * ((GameState) state.slots[5]).stats[0]; ++index) {
            if (((GameState[]) state.slots[6])[index] != null) {
                // Each child is detached before its slot is cleared, so nothing stays hooked to a
                // parent that is being released.
                Scene.attachChild((GameState) null, ((GameState[]) state.slots[6])[index]);
                ((GameState[]) state.slots[6])[index] = null;
            }

            if (((GameState[]) state.slots[9])[index] != null) {
                Scene.attachChild((GameState) null, ((GameState[]) state.slots[9])[index]);
                ((GameState[]) state.slots[9])[index] = null;
            }
        }

        state.slots[9] = null;
        state.slots[6] = null;

        // The array in slot 7 is assumed to hold at least 48 entries and the array in slot 10 at
        // least 12. Neither is checked for null.
        for (int index = 0; index < 48; ++index) {
            if (((GameState[]) state.slots[7])[index] != null) {
                Scene.attachChild((GameState) null, ((GameState[]) state.slots[7])[index]);
                ((GameState[]) state.slots[7])[index] = null;
            }
        }

        for (int index = 0; index < 12; ++index) {
            if (((GameState[]) state.slots[10])[index] != null) {
                Scene.attachChild((GameState) null, ((GameState[]) state.slots[10])[index]);
                ((GameState[]) state.slots[10])[index] = null;
            }
        }

        if ((GameState) state.slots[2] != null) {
            Scene.attachChild((GameState) null, (GameState) state.slots[2]);
            state.slots[2] = null;
        }

        // The tree in slot 1 is collapsed last, after every child has been detached from it.
        Scene.collapseTree((GameState) state.slots[1]);
    }

    // Writes the decimal digits of value right-aligned before index 15 and returns the start index.
    public static int writeDecimal(short[] buffer, int value) {
        boolean negative = false;
        if (value < 0) {
            negative = true;
            // Integer.MIN_VALUE stays negative after negation, so value % 10 is negative and the
            // digit codes fall below '0'.
            value = -value;
        }

        // Index 15 holds a 0 terminator, so the buffer needs at least 16 entries. Digits fill
        // downward from 14, giving at most 10 digits plus a sign.
        int pos = 15;
        buffer[15] = 0;

        do {
            --pos;
            // 48 is the character code of '0'. For -205 the buffer gets '2','0','5' at 12..14,
            // then '-' (45) at 11, and 11 is returned.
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
        if (getEntry(x1, y1, grid) == getEntry(x2, y2, grid)) {
            return true;
        } else {
            return false;
        }
    }

    public static void attachTo(GameState source, GameState target) {
        // A target of kind 113 only forwards to the node in its slot 0. The lock is taken only on
        // the non-forwarding path and is released on both of that path's returns.
        if (target.kind != 113) {
            Core.lockThread();
            if ((GameState) target.slots[0] != null) {
                if (isFinished(target) || Core.isFinished(target) && ((GameState) audioState.slots[0]).flags[1] == 0) {
                    Scene.stopPlayback(target);
                }

                // Attaching the same source again while a player exists does nothing beyond the
                // stop check above.
                if ((GameState) target.slots[1] == source && (Player) ((GameState) target.slots[0]).slots[2] != null) {
                    Actions.releaseSession();
                    return;
                }

                // 300 is Player.PREFETCHED in the media API. A player in any other state that
                // still exists is closed, or flushed when it is of kind 35, before it is replaced.
                if (getPlayerState((GameState) target.slots[0]) != 300 && (Player) ((GameState) target.slots[0]).slots[2] != null) {
                    GameState current = (GameState) target.slots[0];
                    if (current.kind != 35) {
                        closePlayer(current);
                    } else {
                        flushBuffer(current);
                    }
                }
            }

            // A null source clears the media slot, which leaves the target with nothing to play.
            target.slots[1] = source;
            if ((GameState) target.slots[1] != null) {
                GameState media = (GameState) source.slots[0];
                target.slots[0] = media;
                // A player is created on demand, so every attached media node has one afterwards.
                if ((Player) media.slots[2] == null) {
                    Core.createPlayer(media);
                }

                Scene.setLooping(target.mode != 0, target);
            } else {
                target.slots[0] = null;
            }

            Actions.releaseSession();
            return;
        }
        attachTo(source, (GameState) target.slots[0]);
    }

    public static Text substring(int start, int length, Text text) {
        int total = Core.stringLength(text.chars);
        // A start at or beyond the end gives an empty Text. A negative or overlong length is
        // clamped to the rest of the string. For "hello" with start 1 and length -1, the result is
        // "ello".
        if (start >= total) {
            return new Text();
        }
        int remaining = total - start;
        if (length < 0 || length > remaining) {
            length = remaining;
        }
        return new Text(text, start, length);
    }

    public static int colorValue(int index) {
        // Any index outside 0..7 falls back to 183. Each case is 65538 above the one before it.
        int value = 183;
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
        state.flags[3] = (short) (visible ? 1 : 0);
        int width = ((GameState) state.slots[5]).stats[3];

        for (int row = 0; row < ((GameState) state.slots[5]).stats[0]; ++row) {
            for (int column = 0; column < ((GameState) state.slots[5]).stats[3]; ++column) {
                int entry = getEntry(column, row, (GameState) state.slots[5]);
                // Negative entries mean an empty cell and are skipped. Cells are laid out
                // row-major, at column + width * row.
                if (entry > -1 && !Scene.isInRangeType(column, row, (GameState) state.slots[5])) {
                    GameState cell = ((GameState[]) state.slots[26])[column + width * row];
                    linkParent(Scene.selectChild(entry, state), cell);
                }
            }
        }

        for (int index = 0; index < 12; ++index) {
            if (Actions.hasChildType(index, (GameState) ((GameState) Core.getRoot().slots[10]).slots[13])) {
                Actions.updateCellBounds(index, state);
                updateCell(index, state);
                freeTree(((GameState[]) state.slots[16])[index]);
            }
        }
    }

    public static int getPlayerState(GameState state) {
        // The player state is read under the thread lock. The result is 0 when no player exists,
        // and 0 matches none of the Player state constants.
        Core.lockThread();
        int playerState = 0;
        if ((Player) state.slots[2] != null) {
            playerState = ((Player) state.slots[2]).getState();
        }

        Actions.releaseSession();
        return playerState;
    }

    public static void onAction(int action, GameState state) {
        short kind = state.kind;
        // These kinds ignore the action completely. Kind 132 passes it on to its slot 20 child and
        // then frees slot 15.
        if (kind != 105 && kind != 90 && kind != 100 && kind != 18 && kind != 31 && kind != 69) {
            if (kind != 132) {
                if (action == 2) {
                    Core.setFocusState(true, (GameState) state.slots[1]);
                    if (state.kind == 33) {
                        Core.mapAndSetFrame(21, false, (GameState) ((GameState) Core.getRoot().slots[10]).slots[11]);
                        GameState child = (GameState) state.slots[2];
                        if (child.stats[6] != 6) {
                            setFlagValue(false, (GameState) child.slots[12]);
                        }

                        Scene.setState(4, (GameState) state.slots[2]);
                        setFlagValue(true, (GameState) state.slots[7]);
                    }
                }

                // Every other kind ends with stats[1] set to 2, whatever the action.
                state.stats[1] = 2;
                Scene.setActiveFlag(true, (GameState) ((GameState) state.slots[2]).slots[6]);
                return;
            }
            onAction(action, (GameState) state.slots[20]);
            freeTree((GameState) state.slots[15]);
            return;
        }
    }

    public static GameState nodeAt(int index, GameState list) {
        GameState node = (GameState) list.slots[3];

        // The list is walked from its head in slot 3 through slot 0 links. There is no bounds
        // check, so an index past the end reaches null and throws.
        for (int step = 0; step < index; ++step) {
            node = (GameState) node.slots[0];
        }

        return node;
    }

    // Dijkstra over the adjacency matrix in slot 2; distances go to slot 0, predecessors to slot 1.
    public static void shortestPaths(GameState graph) {
        int[] visited = new int[graph.stats[1]];

        for (int node = 0; node < graph.stats[1]; ++node) {
            visited[node] = 0;
        }

        ((int[]) graph.slots[0])[graph.stats[0]] = 0;

        // Each pass fixes one node for good, so the loop runs at most stats[1] times. It stops
        // only when every node has been marked.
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
            // 1001 is the limit for an unreached node. A node whose distance is 1001 or more is
            // never chosen, nearest stays -1, and the next line then throws an index error. So
            // reachable distances must stay below 1001.
            int best = 1001;
            for (int node = 0; node < graph.stats[1]; ++node) {
                if (visited[node] != 1 && ((int[]) graph.slots[0])[node] < best) {
                    best = ((int[]) graph.slots[0])[node];
                    nearest = node;
                }
            }

            int current = nearest;
            visited[nearest] = 1;

            for (int next = 0; next < graph.stats[1]; ++next) {
                // A weight of -1 means there is no edge. Other weights must not be negative,
                // because a marked node is never updated again.
                if (((int[][]) graph.slots[2])[current][next] != -1 && visited[next] != 1) {
                    // For example, if current is at distance 4 and the edge weighs 3, next drops
                    // to 7 when it held more than 7. Its predecessor in slot 1 then becomes
                    // current.
                    int distance = ((int[]) graph.slots[0])[current] + ((int[][]) graph.slots[2])[current][next];
                    if (distance < ((int[]) graph.slots[0])[next]) {
                        ((int[]) graph.slots[0])[next] = distance;
                        ((int[]) graph.slots[1])[next] = current;
                    }
                }
            }
        }
    }

    public static void processEvent(GameState state) {
        if (state.kind != 6) {
            Scene.initWithLevel(Core.getBaseFlag((GameState) state.slots[8]), state);
            return;
        }
        Actions.releaseState(state);
    }

    public static boolean isFree(GameState state) {
        GameState owner = Core.getSelectedChild(Core.getSelectedChild(state));
        boolean[] firstGroup = (boolean[]) ((GameState) ((GameState) Core.getRoot().slots[10]).slots[13]).slots[1];
        boolean[] secondGroup = (boolean[]) ((GameState) ((GameState) Core.getRoot().slots[10]).slots[13]).slots[2];
        boolean[] thirdGroup = (boolean[]) ((GameState) ((GameState) Core.getRoot().slots[10]).slots[13]).slots[0];
        short flag = Core.getBaseFlag(state);
        int index = Scene.indexOfValue(owner, flag);
        boolean taken = false;
        // Flags 56..61, 62..70 and 71..78 pick the group. The index is shifted by 6 and then by
        // 15, so the groups hold 6, 9 and 8 entries and share one running index. A flag outside
        // these ranges counts as free.
        if (flag >= 56 && flag <= 61) {
            taken = firstGroup[index];
        } else if (flag >= 62 && flag <= 70) {
            taken = secondGroup[index - 6];
        } else if (flag >= 71 && flag <= 78) {
            taken = thirdGroup[index - 6 - 9];
        }

        if (!taken) {
            return true;
        } else {
            return false;
        }
    }

    public static void initLinks(GameState state) {
        Core.setupSubcomponents(state);
        GameState first = (GameState) Scene.nextItem(-1, (GameState) state.slots[6]);
        state.slots[15] = first;
        GameState second = (GameState) Scene.nextItem(15, (GameState) ((GameState) state.slots[10]).slots[0]);
        state.slots[16] = second;
        if (state.flags[2] != 0) {
            GameState base = (GameState) ((GameState) state.slots[10]).slots[0];
            GameState item20 = (GameState) Scene.nextItem(20, base);
            state.slots[17] = item20;
            GameState item23 = (GameState) Scene.nextItem(23, base);
            state.slots[18] = item23;
            GameState item21 = (GameState) Scene.nextItem(21, base);
            state.slots[20] = item21;
            GameState item22 = (GameState) Scene.nextItem(22, base);
            state.slots[19] = item22;
        }
    }

    public static GameState findParentOf(GameState state) {
        GameState node = Core.getSelectedChild(state);

        do {
            // The node is found by its timer's low byte being -12. The walk starts at the selected
            // child, not at the state itself, and returns null when the chain ends.
            if ((byte) node.timer == -12) {
                return node;
            }

            node = Core.getSelectedChild(node);
        } while (node != null);

        return null;
    }

    public static boolean shouldShow(int index, GameState state) {
        short kind = state.kind;
        if (kind != 190 && kind != 154) {
            if (kind != 105 && kind != 90 && kind != 100 && kind != 132 && kind != 18 && kind != 31 && kind != 69) {
                if (kind != 121) {
                    return true;
                }
                boolean shown;
                if (index == 0) {
                    shown = Actions.syncRecordStore(1, (GameState) ((GameState) ((GameState) Core.getRoot().slots[10]).slots[6]).slots[0]);
                } else {
                    shown = true;
                }
                return shown;
            }
            return true;
        }
        boolean shown;
        // Kinds 190 and 154 check the record store only for index 1. Kind 121 checks it only for
        // index 0, and all other kinds are always shown.
        if (index == 1) {
            shown = Actions.syncRecordStore(1, (GameState) ((GameState) ((GameState) Core.getRoot().slots[10]).slots[6]).slots[0]);
        } else {
            shown = true;
        }
        return shown;
    }

    public static void resetFlags(GameState state) {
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
                Actions.drawMark(index, true, state);
            }
            return;
        }
        for (int index = 0; index < ((boolean[]) state.slots[3]).length; ++index) {
            ((boolean[]) state.slots[3])[index] = true;
        }
    }

    public static short getCounter(GameState state) {
        return state.flags[1] != 0 ? Actions.xOffset(state) : Actions.yOffset(state);
    }

    public static int popIndex(GameState state) {
        state.mode = 0;
        // Decrementing without a lower bound can drive stats[0] below zero when the count is
        // already 0.
        state.stats[0] = state.stats[0] - 1;
        return Core.getCount(state);
    }

    public static void setActive(boolean active, GameState state) {
        // Nothing runs when the flag is already at the requested value. When turning off, the
        // cursor is moved only if the computed pair differs from the display size.
        if (state.flags[1] != (active ? 1 : 0)) {
            state.flags[1] = (short) (active ? 1 : 0);
            if (active) {
                Scene.changeSelection(state.stats[1], true, state);
                short[] position = (short[]) state.slots[8];
                short[] computed = pair(Actions.getTimeout(state), getDepth(state));
                position[0] = computed[0];
                position[1] = computed[1];
                Core.finishUpdate(state);
                return;
            }
            Scene.handleKeyAction(state);
            int width = Scene.getDisplayWidth(session);
            int height = Scene.getDisplayHeight(session);
            short[] computed = Core.copyPair(pair(Actions.getTimeout(state), getDepth(state)));
            boolean same = computed[0] == width && computed[1] == height;
            if (!same) {
                Actions.setCursorPosition(Scene.getDisplayWidth(session), Scene.getDisplayHeight(session), state);
            }
        }
    }

    public static void refreshSprite(GameState state) {
        int selected = ((GameState) state.slots[14]).stats[2];
        GameState child = Actions.getChild(selected, (GameState) state.slots[14]);
        int offset = -3;
        GameState sprite = (GameState) Scene.nextItem(4, (GameState) ((GameState) state.slots[5]).slots[0]);
        if (selected == state.stats[6] || selected == state.stats[7] || selected == state.stats[5]) {
            offset = 23;
        }

        Scene.setPosition(getLength(sprite), (short) (Scene.getAccumulatedOffset(child) + offset - 39), sprite);
        Core.updateCursorFlags(child, sprite);
    }

    public static void applyFlag(GameState source, GameState target, boolean flag) {
        int frame = 1;
        if (flag) {
            frame = 0;
        }

        if (Core.isEnabled(source)) {
            // Frame 0 or 1 comes from the flag, and an enabled source adds 2. A set flag with an
            // enabled source therefore gives frame 2.
            frame += 2;
        }

        Core.updateFrame(frame, target);
    }

    public static Text buildBlock(GameState state) {
        if (state.kind != 93) {
            int index;
            // The resource slot follows a fixed order: 2 when the index field is set, otherwise 0,
            // 3 or 1 depending on the offset.
            if (findIndexField((GameState) state.slots[1]) == 0) {
                if (Actions.getOffset((GameState) state.slots[1]) == 0) {
                    index = 0;
                } else if (Actions.getOffset((GameState) state.slots[1]) == 1) {
                    index = 3;
                    Core.countMatchingItems(Scene.getCounter((GameState) state.slots[1]), ((int[]) ((GameState) state.slots[1]).slots[2])[3]);
                } else {
                    index = 1;
                }
            } else {
                index = 2;
            }

            return Actions.getResourceAt(((int[]) ((GameState) state.slots[1]).slots[2])[index]);
        }
        Text block = Actions.getResourceAt(state.stats[1]);
        if (state.mode != 0) {
            Core.countMatchingItems(-1, state.stats[1]);
        }
        return block;
    }

    public static void mergeSpacing(GameState state) {
        // This runs only while slot 3 holds a positive amount. Setting it to -1 afterwards keeps
        // the amount from being merged a second time.
        if (((GameState) state.slots[3]).stats[0] > 0) {
            GameState panel = new GameState(Scene.createPanel(Core.getRoot()).stats[0], 114);
            panel.stats[0] = panel.stats[0] - ((GameState) state.slots[3]).stats[0];
            GameState target = (GameState) state.slots[2];
            int total = target.stats[0] + panel.stats[0];
            target.stats[0] = total;
            ((GameState) state.slots[3]).stats[0] = -1;
        }
    }

    public static void setLevel(int level, GameState state) {
        boolean on;
        if (level != 0) {
            on = true;
        } else {
            on = false;
        }

        setEnabled(on, state);
        // The byte cast keeps only the low 8 bits, so for example a level of 300 is stored as 44.
        // The enabled state is based on the full value being non-zero.
        Core.setTimer((short) ((byte) level), (GameState) state.slots[0]);
    }

    public static void applyCommand(int command, int index, GameState state) {
        if (command == 10) {
            Actions.drawMark(index, false, (GameState) state.slots[11]);
        }
    }

    public static void checkCollisions(GameState state) {
        if ((GameState) state.slots[5] != null) {
            boolean blocked = false;
            // Nothing counts as blocked when stats[1] is 0 or less. Otherwise both offsets must
            // come out zero for the state to count as unblocked.
            if (state.stats[1] > 0) {
                short[] offset = new short[2];
                GameState bounds = (GameState) state.slots[7];
                Actions.computeOffset(offset, Core.getTargetState(state), false, bounds);
                boolean firstX = offset[0] == 0;
                boolean firstY = offset[1] == 0;
                GameState otherBounds = (GameState) state.slots[7];
                Actions.computeOffset(offset, findCandidate(state), true, otherBounds);
                boolean secondX = offset[0] == 0;
                boolean secondY = offset[1] == 0;
                blocked = !(firstX && firstY && secondX && secondY);
            }

            setFlagValue(blocked, (GameState) state.slots[5]);
            setFlagValue(blocked, (GameState) state.slots[6]);
        }
    }

    // Splits the text in slot 1 by the separator in slot 0 into at most count lines.
    public static Text[] splitLines(GameState state, int count, GameState owner) {
        Text[] lines = null;
        if (count > 0) {
            lines = new Text[count];
            int lineIndex = 0;
            while (true) {
                int found = 0;
                Text source = (Text) state.slots[1];
                int pos = state.stats[0];
                int sourceLength = Core.stringLength(source.chars);
                int separatorLength = Core.stringLength(((Text) state.slots[0]).chars);
                int first = 1;
                // Leading separators are skipped. When mode is non-zero, only the first one is
                // skipped and a second one counts as the start of a line.
                for (; pos < sourceLength && found == 0; pos += separatorLength) {
                    if (Core.matchesAt(source.chars, pos, separatorLength, state)) {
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
                // When no more text is found, the array is returned with its unused entries left
                // null.
                if (found == 0) {
                    return lines;
                }
                Text line = new Text(Actions.readToken(state));
                // Leading spaces (code 32) are removed one at a time before the line is
                // normalised.
                while (Core.stringLength(line.chars) > 0 && line.chars[0] == 32) {
                    Core.deleteRange(0, 1, line);
                }
                Actions.normalize(line);
                // There is no check against count here, so a text with more than count lines
                // throws.
                lines[lineIndex++] = new Text(line);
            }
        }

        return lines;
    }

    public static boolean matchesState(int code, GameState state) {
        if (Core.getChildCode(Actions.getChildAt((GameState) state.slots[10])) == code) {
            return true;
        }
        return false;
    }

    private static void initTiles(GameState state) {
        GameState entry = Actions.makeEntry(294921);
        state.slots[1] = entry;
        GameState frame = new GameState((GameState) state.slots[3], 52);
        state.slots[4] = frame;
        initFrame((GameState) state.slots[4]);
        int size = ((GameState) state.slots[5]).stats[3] * ((GameState) state.slots[5]).stats[0];
        // Both cell arrays match the grid size of slot 5, which release later depends on.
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
        if ((GameState) state.slots[15] != null) {
            state.stats[5] = ((GameState) state.slots[15]).stats[2];
            state.slots[15] = null;
        }

        // The sprite in slot 19 is stopped only while slot 20 is set, so this has to run before
        // slot 20 is cleared further down.
        if ((GameState) state.slots[20] != null) {
            GameState sprite = (GameState) state.slots[19];
            if (sprite != null) {
                Scene.stopPlayback(sprite);
                Scene.removeFromList(sprite);
            }
        }

        if ((GameState) state.slots[17] != null) {
            linkParent((GameState) null, (GameState) state.slots[17]);
            state.slots[17] = null;
        }

        if ((GameState) state.slots[20] != null) {
            Scene.attachChild((GameState) null, (GameState) state.slots[20]);
            state.slots[20] = null;
        }

        if ((GameState) state.slots[14] != null) {
            Scene.collapseTree((GameState) state.slots[14]);
        }

        cleanup(state);
    }

    public static GameState getParent(GameState state) {
        return (GameState) state.slots[1];
    }

    public static void reset(GameState state) {
        replaceChildren(state, Core.getRoot());
        Actions.dispatchByKind(state);
        Core.setDefaultAction(state);
    }

    public static Text makeCell(int column, GameState state) {
        if (column == 7) {
            Core.countMatchingItems(Scene.getCounter((GameState) state.slots[1]), ((int[][]) ((GameState) state.slots[0]).slots[1])[((GameState) state.slots[1]).stats[0]][column]);
        }

        return Core.attachLabels(new Text(Actions.getResourceAt(((int[][]) ((GameState) state.slots[0]).slots[1])[((GameState) state.slots[1]).stats[0]][column])), state);
    }

    public static void setVisible(boolean visible, GameState state) {
        boolean hidden;
        // refreshFrame gets the inverse of visible.
        if (!visible) {
            hidden = true;
        } else {
            hidden = false;
        }
        refreshFrame(hidden, state);
        state.flags[2] = (short) (visible ? 1 : 0);
        if (state.flags[2] != 0) {
            Core.resetDisplay(false, state);
            Actions.updateTrack(state.stats[2], state);
            Core.refreshCells(state.stats[2], state);
            Core.layoutBounds(1, ((GameState[]) state.slots[16])[state.stats[2]]);
            return;
        }
        Scene.releaseAll(state);
        Actions.updateTrack(state.stats[2], state);
        Actions.updateCellBounds(state.stats[2], state);
        updateCell(state.stats[2], state);
        Core.layoutBounds(0, ((GameState[]) state.slots[16])[state.stats[2]]);
    }

    public static void freeTree(GameState state) {
        short kind = state.kind;
        if (kind != 80 && kind != 86) {
            if (kind != 206) {
                if (kind != 143) {
                    if (kind != 183) {
                        Actions.relink(state, (GameState) state.slots[1]);
                        Scene.computeBounds(state);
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
            Core.layoutChildren2(state);
            return;
        }
        freeTree((GameState) state.slots[2]);
    }

    public static void resetAnimation(GameState state) {
        ((GameState) state.slots[6]).selection = 1;

        for (int index = 0; index < 3; ++index) {
            GameState node = Scene.resolveNode((GameState) ((GameState) Core.getRoot().slots[10]).slots[13]);
            boolean contained = Actions.containsValue(((int[]) state.slots[7])[index], node);
            GameState target = (GameState) state.slots[6];
            ((int[]) target.slots[7])[index] = contained ? 0 : 1;
            GameState display = (GameState) state.slots[6];
            Scene.setIntAt(index, contained ? 0 : 29, display);
        }
    }

    public static boolean swapFlag(boolean flag, GameState state) {
        short previous = state.mode;
        state.mode = (short) (flag ? 1 : 0);
        return previous != 0;
    }

    public static short getMaxSize() {
        return 240;
    }

    public static void changeLevel(int level, GameState state) {
        setFlagValue(true, (GameState) ((GameState) Core.getRoot().slots[10]).slots[9]);
        GameState target = (GameState) state.slots[2];
        if ((GameState) target.slots[12] != null) {
            Scene.attachChild((GameState) null, (GameState) target.slots[12]);
            target.slots[12] = null;
        }

        // A new entry is made only for levels 0..5 that differ from the current one, and -1 skips
        // it. stats[6] is still stored for every level.
        if (level < 6 && level != -1) {
            if (target.stats[6] != level) {
                Scene.collapseTree((GameState) target.slots[8]);
                GameState entry = Actions.makeEntry(Scene.getResourceId(level, 1));
                target.slots[8] = entry;
            } else {
                Scene.updateSelection(target);
            }
        }

        target.stats[6] = level;
        state.mode = 1;
        Core.addIfAbsent(state);
    }

    public static void updateScroll(GameState state) {
        GameState node = nodeAt(1, (GameState) state.slots[1]);
        // The depth left over is the node's depth minus the depths of its first two list nodes.
        short depth = (short) (getDepth(node) - (getDepth(nodeAt(0, node)) + getDepth(nodeAt(1, node))));
        Actions.setPosition(Actions.getTimeout((GameState) state.slots[2]), depth, (GameState) state.slots[2]);
        boolean scrollable;
        // Scrolling is enabled only when stats[1] is non-zero and the counter goes past the
        // extent.
        if (((GameState) state.slots[1]).stats[1] != 0 && getCounter((GameState) state.slots[1]) > Core.getExtent((GameState) state.slots[1])) {
            scrollable = true;
        } else {
            scrollable = false;
        }

        setFlagValue(scrollable, state);
        if (scrollable) {
            Scene.adjustScrollOffset(state);
        }
    }

    public static boolean isVisibleAt(GameState state) {
        return Scene.matchesIdentifier(Core.getLinkedIndex((GameState) state.slots[8]), state);
    }
}
