import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

public final class FrameBuilder {

    /**
     * Maps a code to a new state. Codes not handled here, or branches that leave result null, fall
     * through to ActionRules.createAction.
     */
    static public GameState createObject(int code, GameState context) {
        GameState result = null;
        // Read before the switch; cases -12 and 4 use it after clearing or rereading the same
        // path.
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
            ClueRules.matchesCode(-47, context);
            result = new GameState(20, 2785365, 40);
            break;
        case -13:
            ClueRules.matchesCode(-47, context);
            result = new GameState(132);
            break;
        case -12:
            // The new state is added to context's slot 0 list, and slot 0 of phase is cleared
            // before the result is built from phase slot 1.
            GameState target = (GameState) context.slots[0];
            addToList(new GameState(8, 2687058, 121), target);
            ClueRules.clearSlot(0, phase);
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
            ClueRules.matchesCode(-47, context);
            result = new GameState(100);
            break;
        case 4:
            ClueRules.matchesCode(-47, context);
            GameState current = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14];
            // Counts 1 and 6 share a path: a positive score sum resumes from the current phase's
            // slot 1, otherwise a default state is built. Unlisted counts give null, which defers
            // to createAction.
            if (ActionRules.getCount(current) != 1 && ActionRules.getCount(current) != 6) {
                if (ActionRules.getCount(current) == 2) {
                    result = new GameState(208);
                } else if (ActionRules.getCount(current) == 3) {
                    result = new GameState(117);
                } else if (ActionRules.getCount(current) == 4) {
                    if (isNotReady((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])) {
                        result = new GameState(132);
                    } else {
                        result = new GameState(100);
                    }
                } else if (ActionRules.getCount(current) == 5) {
                    result = new GameState(171);
                } else if (ActionRules.getCount(current) == 7) {
                    result = new GameState(103);
                } else {
                    result = null;
                }
            } else if (ActionRules.sumScores((int[]) ((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]).slots[1]).slots[2]) > 0) {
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
        // Codes 22 to 24 unlink context's slot 0 node, then reuse the plain codes 18 to 20.
        case 22:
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

    private static void activateLeaf(final GameState node) {
        if (node.kind != 4) {
            activateLeaf((GameState) node.slots[5]);
        } else {
            resetCounter((GameState) node.slots[8]);
        }

    }

    /**
     * Restyles a lane's cell, using 161 when the lane is selected and its flag is 1, otherwise
     * 147. Neighbouring cells and cell 7 are repositioned according to how many slots are zero.
     */
    public static void updateLane(final int lane, final GameState state) {
        final int offset = ClueRules.slotOffset(lane);

        final GameState cell = LineLayout.nodeAt(offset, (GameState) state.slots[2]);
        int style = 147;
        if (state.stats[0] == lane && ((int[]) state.slots[7])[lane] == 1) {
            style = 161;
        }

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
        LineLayout.setParent(marker, LineLayout.nodeAt(6, cell));
        ClueRules.layoutCells(cell, style, 0, icon);

        // The previous cell is restyled unless the selected lane is directly before this one.
        if (lane - 1 != state.stats[0]) {
            GameState previous = LineLayout.nodeAt(offset - 1, (GameState) state.slots[2]);
            ClueRules.setPosition((short) style, LineLayout.pair(ClueRules.getTimeout(previous), LineLayout.getDepth(previous))[1], previous);
        }

        if (countZeroSlots(state) == 0 || countZeroSlots(state) == 1 && lane != 2 || countZeroSlots(state) == 2 && lane == 0) {
            GameState next = LineLayout.nodeAt(offset + 1, (GameState) state.slots[2]);
            ClueRules.setPosition((short) style, LineLayout.pair(ClueRules.getTimeout(next), LineLayout.getDepth(next))[1], next);
            GameState last = LineLayout.nodeAt(7, (GameState) state.slots[2]);
            // With one zero slot, lane 0 leaves the last cell in the default style 147.
            if (countZeroSlots(state) == 1 && lane == 0) {
                style = 147;
            }

            ClueRules.setPosition((short) style, LineLayout.getDepth(last), last);
        }

        if (countZeroSlots(state) == 2 && lane == 0) {
            LineLayout.setFlagValue(false, LineLayout.nodeAt(5, (GameState) state.slots[2]));
        }

    }

    private static void vibrate(final int duration, final GameState settings) {

        // Dividing by 1 leaves the duration unchanged. Vibration happens only when mode is
        // nonzero.
        int length = duration / 1;
        if (settings.mode != 0) {
            Display.getDisplay((clue) LineLayout.board.slots[6]).vibrate(length);
            System.currentTimeMillis();
        }

    }

    /**
     * Searches every line for the nearest other cell beyond the state's own cell (stats[2]) in the
     * given direction. Directions 0 and 2 scan downward, 1 and 3 upward.
     */
    public static boolean tryMoveBest(final int direction, final boolean apply, final GameState state) {
        int step = 1;
        int start = 0;
        int end = 0;
        // The starting best is the full grid extent, so a target must be strictly closer than that
        // to count.
        int bestDistance = ((GameState) state.slots[5]).stats[0];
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
            // Do-while: at least one cell is checked per line, even when start already meets end.
            do {
                int cell;
                if (direction != 1 && direction != 0) {
                    cell = LineLayout.getEntry(pos, line, (GameState) state.slots[5]);
                } else {
                    cell = LineLayout.getEntry(line, pos, (GameState) state.slots[5]);
                }

                if (!ownFound) {
                    // Cells before the own cell are ignored; on reaching it, the position and
                    // distance are reset.
                    ownFound = cell == state.stats[2];
                } else if (cell == state.stats[2]) {
                    ownPos = pos;
                    if (direction != 1 && direction != 0) {
                        lineDistance = ((GameState) state.slots[5]).stats[3];
                    } else {
                        lineDistance = ((GameState) state.slots[5]).stats[0];
                    }

                    lineTarget = -1;
                } else if (cell != state.stats[2] && cell != -1 && cell != 8 && cell != 9 && cell != 10 && cell != 11) {
                    // ownPos stays -1 when the own cell was first seen on the ownFound pass, so
                    // the distance is measured from -1. For example, pos 2 gives distance 3.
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

            if (lineDistance < bestDistance) {
                bestDistance = lineDistance;
                bestTarget = lineTarget;
            }
        }

        // Returns whether a target exists; the track is updated only when apply is true.
        boolean found = bestTarget != -1;
        if (found && apply) {
            ClueRules.updateTrack(bestTarget, state);
        }

        return found;
    }

    public static short getStatusCode(final GameState state) {
        short code = 142;
        if (state.kind == 53) {
            code = 0;
        }

        return code;
    }

    /**
     * Copies property values between source and target in the direction given by apply. Listed
     * kinds ignore every property.
     */
    public static void applyEffect(final int property, final boolean apply, final GameState source, final GameState target) {
        switch (target.kind) {
        case 25:
            LineLayout.syncFrame(property, apply, source, target);
            break;
        case 163:
            switch (property) {
            case 8:
                if (apply) {
                    int[] values = (int[]) source.slots[1];
                    short[] color = new short[3];
                    // A byte-nonzero mode adds offsets 4 to 6 to the base values. Each sum is
                    // truncated to a byte and then read as 0 to 255. Example: 200 + 100 = 300
                    // stores 44.
                    if ((byte) source.mode != 0) {
                        color[0] = (short) ((byte) (values[0] + values[4]) & 0xff);
                        color[1] = (short) ((byte) (values[1] + values[5]) & 0xff);
                        color[2] = (short) ((byte) (values[2] + values[6]) & 0xff);
                    } else {
                        color[0] = (short) ((byte) values[0] & 0xff);
                        color[1] = (short) ((byte) values[1] & 0xff);
                        color[2] = (short) ((byte) values[2] & 0xff);
                    }

                    ClueRules.storeTriple(color, target);
                } else {
                    // The reverse direction writes the target's stored colour into the offset
                    // slots 4 to 6, not into the base values.
                    short[] color = (short[]) target.slots[2];
                    int[] values = (int[]) source.slots[1];
                    values[4] = color[0];
                    values[5] = color[1];
                    values[6] = color[2];
                }
                break;
            default:
                LineLayout.syncFrame(property, apply, source, target);
            }
            break;
        case 192:
        case 196:
            LineLayout.syncFrame(property, apply, source, target);
            break;
        case 230:
            if (property == 7) {
                int index;
                if (apply) {
                    int[] values = (int[]) target.slots[4];

                    // Only index 0 is copied; the offset lives at index 4.
                    for (index = 0; index < 1; ++index) {
                        values[index] = ((int[]) source.slots[1])[index];
                        if ((byte) source.mode != 0) {
                            values[index] += ((int[]) source.slots[1])[4 + index];
                        }
                    }

                    ActionRules.updateFrame(values[0], target);
                } else {
                    int[] values = new int[]{target.stats[0]};

                    for (index = 0; index < 1; ++index) {
                        ((int[]) source.slots[1])[4 + index] = values[index];
                    }
                }
            } else {
                LineLayout.syncFrame(property, apply, source, target);
            }
            break;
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
                    short[] rect = ActionRules.getRectangle(source);
                    short left = rect[0];
                    short top = rect[1];
                    short width = rect[2];
                    short height = rect[3];
                    // Old corner values are kept so that the target is moved by the difference
                    // after its bounds change. Example: left 10 to 25 moves it by 15.
                    short oldLeft = target.limit;
                    short oldTop = target.lastMode;
                    setBounds(left, top, width, height, target);
                    ActionRules.moveBy((short) (left - oldLeft), (short) (top - oldTop), target);
                    return;
                default:
                    LineLayout.syncFrame(property, apply, source, target);
                    return;
                }
            } else {
                switch (property) {
                case 13:
                    storeBounds(target.limit, target.lastMode, target.block, target.selection, source);
                    return;
                default:
                    LineLayout.syncFrame(property, apply, source, target);
                    return;
                }
            }
        }

    }

    public static void initChildren(final GameState parent, final int layout, final GameState panel) {

        // Non-80 panels get four child slots, each holding a kind 29 wrapper around an active kind
        // 192 node. Layout 0 raises the panel by 20.
        if (panel.kind != 80) {
            attachChild(parent, (GameState) panel.slots[2]);
            ((GameState) panel.slots[2]).level = 1;
            short x = ClueRules.getTimeout(parent);
            short y = LineLayout.getDepth(parent);
            int shift;
            if (layout == 0) {
                shift = 20;
            } else {
                shift = 0;
            }

            ClueRules.setPosition(x, (short) (y - shift), (GameState) panel.slots[2]);

            for (int slot = 0; slot < 4; ++slot) {
                ((GameState[]) panel.slots[5])[slot] = new GameState(29);
                ((GameState[]) panel.slots[5])[slot].level = 1;
                LineLayout.setFlagValue(false, ((GameState[]) panel.slots[5])[slot]);
                attachChild((GameState) panel.slots[2], ((GameState[]) panel.slots[5])[slot]);
                ((GameState[]) panel.slots[4])[slot] = new GameState(192);
                LineLayout.linkParent((GameState) panel.slots[3], ((GameState[]) panel.slots[4])[slot]);
                ClueRules.setActive(true, ((GameState[]) panel.slots[4])[slot]);
                LineLayout.setFlagValue(true, ((GameState[]) panel.slots[4])[slot]);
                attachChild(((GameState[]) panel.slots[5])[slot], ((GameState[]) panel.slots[4])[slot]);
            }
        } else {
            attachChild(parent, (GameState) panel.slots[2]);
            setMode(layout, panel);
            // Layout 4 uses the 239 and 23 positions; every other layout uses 0 and 262.
            if (layout != 4) {
                setPosition(LineLayout.getLength((GameState) panel.slots[2]), (short) 0, (GameState) panel.slots[2]);
                ClueRules.setPosition(ClueRules.getTimeout((GameState) panel.slots[2]), (short) 262, (GameState) panel.slots[2]);
            } else {
                setPosition(LineLayout.getLength((GameState) panel.slots[2]), (short) 239, (GameState) panel.slots[2]);
                ClueRules.setPosition(ClueRules.getTimeout((GameState) panel.slots[2]), (short) 23, (GameState) panel.slots[2]);
            }
        }

    }

    public static void refreshState(final GameState state) {
        ActionRules.setupSubcomponents(state);
        state.slots[14] = (GameState) nextItem(-1, (GameState) state.slots[6]);
    }

    public static boolean handleEvent(final GameState source, final int code, final int key, final GameState target) {
        if (code == -114) {
            ClueRules.updateLayout(target);
            return true;
        }

        if (code == -128) {
            if ((GameState) target.slots[5] != null) {
                boolean enabled = key != 0;
                ClueRules.applyFlags(enabled, false, (GameState) target.slots[5]);
                ClueRules.applyFlags(enabled, false, (GameState) target.slots[6]);
            }

            return false;
        }

        if (code == -125) {
            boolean hitFirst = (GameState) target.slots[5] != null && ActionRules.containsNode(source, (GameState) target.slots[5]);
            boolean hitSecond = (GameState) target.slots[6] != null && ActionRules.containsNode(source, (GameState) target.slots[6]);
            // Keys 0 and 3 trigger traversal only when the source lies under either arrow.
            if ((0 == key || 3 == key) && (hitFirst || hitSecond)) {
                ActionRules.traverse(target, -111, 1, target);
            }
        } else if (-121 == code || -120 == code || -119 == code) {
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
                // An empty list consumes direction keys without moving.
                if (target.stats[1] <= 0) {
                    return true;
                }

                if ((GameState) target.slots[5] != null) {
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

                if (code == -119) {
                    if (target.kind != 9) {
                        ActionRules.cycleSelection(delta, true, target);
                    } else {
                        ActionRules.cycleSelection(delta, true, target);
                    }
                }

                return true;
            }

            boolean selected = false;
            if (target.kind == 9) {
                boolean skipDisabled = LineLayout.skipDisabled(target);
                for (int index = 0; index < target.stats[1]; ++index) {
                    GameState item = ((GameState[]) target.slots[4])[index];
                    // Disabled items are skipped only when skipDisabled is true; an item matches
                    // when its flags[4] byte equals the key.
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
     * An index of -1 takes the list's cursor (stats[1]) and then advances it. No bounds check is
     * done.
     */
    public static Object nextItem(int index, final GameState list) {
        if (index == -1) {
            index = list.stats[1]++;
        }

        return ((Object[]) list.slots[3])[index];
    }

    /**
     * Kind 113 nodes are wrappers that recurse into slot 0 until a sound node is reached. An
     * unloaded player (state 200) gets a cache slot and is prefetched, then it is started if
     * conditions allow.
     */
    public static void updatePlayer(final GameState node) {
        if (node.kind == 113) {
            updatePlayer((GameState) node.slots[0]);
        } else {
            GameState sound = (GameState) node.slots[0];
            if (LineLayout.getPlayerState(sound) == 200 && ((Player) sound.slots[2] != null || ActionRules.createPlayer(sound))) {
                GameState shared = getSharedNode();
                boolean canAllocate = true;
                boolean done = false;

                // Retries until an attempt finishes; an exception clears canAllocate, so the next
                // pass evicts an occupied entry instead of taking a free slot.
                while (!done) {
                    ActionRules.lockThread();
                    attempt: {
                        try {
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
                                                // entries of other sounds rank far behind entries of this one
                                                int penalty;
                                                if ((String) entries[slot].slots[1] == name) {
                                                    penalty = 0;
                                                } else {
                                                    // A slot holding another sound gets 1879048192 added
                                                    // to its age, so any slot of the same sound name is
                                                    // evicted first. Names are compared by reference,
                                                    // not by equals.
                                                    penalty = 1879048192;
                                                }

                                                // Example: a same-name entry of age 5 ranks 5, while
                                                // another sound's entry of age 3 ranks 1879048195.
                                                // The same-name entry is chosen even though it is
                                                // newer.
                                                int rank = age + penalty;
                                                if (rank < lowest) {
                                                    lowest = rank;
                                                    victim = slot;
                                                }

                                                ++slot;
                                                continue;
                                            }

                                            // After a failed attempt, free slots are skipped so
                                            // that the retry must reclaim an occupied one.
                                            if (!useFreeSlot) {
                                                ++slot;
                                                continue;
                                            }

                                            ClueRules.releaseSession();
                                            chosen = slot;
                                        } else if (victim != -1) {
                                            GameState evicted = entries[victim];

                                            for (int link = 0; link < 1; ++link) {
                                                // Only one link is checked. If that link's owner
                                                // holds the evicted sound, the sound is detached and
                                                // deallocated, and two releases balance the extra
                                                // lock taken here.
                                                if ((GameState) ClueRules.findOwner(((GameState[]) getSharedNode().slots[1])[link]).slots[0] == evicted) {
                                                    ActionRules.lockThread();

                                                    try {
                                                        detachChild(evicted, (GameState) getSharedNode().slots[0]);
                                                        ((Player) evicted.slots[2]).deallocate();
                                                    } catch (Throwable ignored) {
                                                    }

                                                    ClueRules.releaseSession();
                                                    ClueRules.releaseSession();
                                                    chosen = victim;
                                                    break choose;
                                                }
                                            }

                                            // Kind 35 is flushed rather than closed; every other
                                            // kind is closed before its slot is reused.
                                            if (evicted.kind != 35) {
                                                LineLayout.closePlayer(evicted);
                                            } else {
                                                LineLayout.flushBuffer(evicted);
                                            }

                                            ClueRules.releaseSession();
                                            chosen = victim;
                                        } else {
                                            ClueRules.releaseSession();
                                            chosen = victim;
                                        }
                                    }

                                    if (chosen == -1) {
                                        break;
                                    }

                                    ((Player) sound.slots[2]).prefetch();
                                    GameState store = (GameState) shared.slots[0];
                                    ActionRules.lockThread();
                                    ((GameState[]) store.slots[0])[chosen] = sound;
                                    int[] ages = (int[]) store.slots[1];
                                    // The age stamp comes from a counter that only increases, so
                                    // lower stamps mark entries that were stored earlier.
                                    int stamp = store.stats[0]++;
                                    ages[chosen] = stamp;
                                    ClueRules.releaseSession();
                                    break attempt;
                                }
                            }

                            done = true;
                        } catch (Throwable failed) {
                            canAllocate = false;
                        }
                    }

                    // Each lockThread at the top of an attempt is paired with this release,
                    // whether the attempt succeeded or threw.
                    ClueRules.releaseSession();
                }
            }

            ActionRules.lockThread();

            try {
                // Playback starts only when the player reached state 300, the node's selection is
                // 0, and the shared node's flag is clear. Failures from start are swallowed.
                if (LineLayout.getPlayerState(sound) == 300 && node.selection == 0 && !LineLayout.hasFlag(getSharedNode())) {
                    ActionRules.setVolume(node);
                    if (node.limit != 0) {
                        node.limit = 0;
                    }

                    ((Player) sound.slots[2]).start();
                }
            } catch (Throwable ignored) {
            }

            ClueRules.releaseSession();
        }
    }
}
