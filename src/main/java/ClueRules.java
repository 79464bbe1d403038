/*
 * Drives a scene of GameState nodes whose behaviour is chosen by their numeric kind, reading
 * shared sections from ActionRules.getRoot().slots[10] (slot 13 the game, 14 the case progress, 11
 * the sound node, 10 the language settings, 6 the pair of save stores). update advances every
 * registered node by elapsed time. stepState moves the case progress through its phases and builds
 * a new case model from a serialized item list, while handleAction routes action ids through three
 * tiers of handlers. readState and syncRecordStore restore saved bytes into the same node trees
 * that releaseState later takes apart, and drawHighlights and updateTrack redraw the grid and the
 * route on it. postEvent and resetItems bracket shared work with ActionRules.lockThread and
 * releaseLock, and releaseLock drops one hold per call, so each lock needs exactly one release.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.rms.RecordStore;

/**
 * All members are static and the class keeps no fields of its own, so every piece of state lives
 * in the GameState nodes passed in, in the root returned by ActionRules.getRoot(), or in
 * LineLayout's statics such as context and the lock tables.
 */
public final class ClueRules {
    public static void setLevel(short value, GameState state) {
        // The two clamps keep the level in 0..255 before it is stored: 300 becomes 255 and -4
        // becomes 0.
        if (value > 255) {
            value = (short) 255;
        }
        if (value < 0) {
            value = (short) 0;
        }
        state.limit = value;
        // lastMode takes the clamped value through limit, so both fields hold the same level after
        // this line.
        state.lastMode = state.limit;
        int i = 0;
        // The loop bound is 1, so only element 0 of the GameState array in slots[1] is handed to
        // ActionRules.setVolume; any further elements are left alone.
        while (i < 1) {
            ActionRules.setVolume(((GameState[]) state.slots[1])[i]);
            i++;
        }
    }

    /**
     * Kind 167 is ready once stats[0] reaches 2, the value update's kind-167 branch sets when its
     * opening timer passes 708. Kind 177 defers to the node in slots[2], and every other kind
     * counts as ready while mode is non-zero.
     */
    public static boolean isReady(GameState state) {
        short kind = state.kind;
        if (kind != 167) {
            if (kind != 177) {
                return state.mode != 0;
            } else {
                return isReady((GameState) state.slots[2]);
            }
        } else {
            return state.stats[0] == 2;
        }
    }

    /**
     * Returns false only when flags[1] is set and the node in slots[12], which resetNode restarts
     * under the same flag, has a positive stats[2]; with flags[1] clear the result is always true.
     */
    public static boolean canContinue(GameState state) {
        return !(state.flags[1] != 0 && ((GameState) state.slots[12]).stats[2] > 0);
    }

    /**
     * Same shape as canContinue with a threshold of 833: with flags[1] set the node can advance
     * only once slots[12].stats[2] reaches 833, so 832 blocks and 833 passes. isComplete uses this
     * for the kinds it lists and as its fallback.
     */
    private static boolean canAdvance(GameState state) {
        return !(state.flags[1] != 0 && ((GameState) state.slots[12]).stats[2] < 833);
    }

    /**
     * The table loaded for the id in stats[1] goes to slots[5] and its first sub-node to slots[6];
     * slots[5] must be assigned first because the next line reads it back.
     */
    public static void assignParent(GameState state) {
        GameState entry = loadTable(state.stats[1]);
        state.slots[5] = entry;
        state.slots[6] = (GameState) ((GameState) state.slots[5]).slots[0];
    }

    /**
     * Item 4 of the list under slots[8].slots[0] is expected to be an Integer; its value is
     * narrowed to short, so values outside -32768..32767 wrap.
     */
    public static short readCount(GameState state) {
        return (short) ((Integer) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[8]).slots[0])).intValue();
    }

    /**
     * Kind 146 gets 239 and every other kind 219; nothing else about the node is consulted.
     */
    public static short pickSize(GameState state) {
        if (state.kind != 146) {
            return (short) 219;
        }
        return (short) 239;
    }

    /**
     * The primary count lives in a different field per kind: stats[2] for kind 186, element 2 of
     * the int array in slots[0] for kind 87, and stats[1] otherwise. setSecondaryCount uses a
     * neighbouring field of the same layouts, so a room (kind 186) keeps its primary count in
     * stats[2] and its secondary count in stats[0].
     */
    public static void setPrimaryCount(int value, GameState state) {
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

    /**
     * Frees the tree under slots[16].slots[17], raises the flag on slots[15], then draws text
     * entry index into slots[10] with mode 6; fetchText loads and collapses the text table on
     * every call.
     */
    public static void refreshItem(int index, GameState state) {
        LineLayout.freeTree((GameState) ((GameState) state.slots[16]).slots[17]);
        LineLayout.setFlagValue(true, (GameState) state.slots[15]);
        ActionRules.drawAt(fetchText(index), 6, (GameState) state.slots[10]);
    }

    // Reads 16-bit values directly, or 8-bit values packed two per short, from the table.
    private static void unpackSamples(int key, int[] samples, int offset, short[] track) {
        // track is a header-prefixed table: track[0] is the key count, track[1] the values per
        // key, track[2] the bytes per value (1 or 2), track[4] the interpolation flag and track[5]
        // the loop length read by update; key times start at track[7] and the values follow them.
        int keyCount = track[0];
        int valueSize = track[2];
        int channels = track[1];
        int valuesStart = keyCount + 7;
        // Row start is the clamped key times samples-per-row (track[1]) times track[2]; e.g.
        // row 3 with 4 channels and valueSize 2 starts at 24.
        int position = LineLayout.wrapIndex(key, track) * valueSize * channels;
        // For packed tables the start is halved because two entries share a short, then shifted
        // past the 7 header words after track[0].
        if (valueSize > 1) {
            position = (position >> 1) + valuesStart;
        }
        int channel = 0;
        while (channel < channels) {
            short value;
            // When valueSize is 2 position already includes the header offset, so track[position]
            // reads a whole 16-bit value.
            if (valueSize == 2) {
                value = track[position];
            } else {
                // Picks the high byte when position is even and the low byte when odd,
                // sign-extended through the byte cast; e.g. position = 4 reads the upper 8 bits of
                // track[valuesStart + 2].
                value = (byte) (track[valuesStart + (position >> 1)] >> ((~position & 1) << 3));
            }
            // position advances one value per channel, so with 8-bit values consecutive channels
            // alternate between the high and the low byte of the same short.
            position++;
            // update fills the buffer at offset 0 for the current key and at offset 4 for the next
            // one, so the two keys stay in separate halves of the buffer only while track[1] is at
            // most 4.
            samples[channel + offset] = value;
            channel++;
        }
    }

    /**
     * Computes an (x, y) offset that places state inside the node ActionRules.getParentNode
     * returns for it, along each axis, and writes it with FrameBuilder.setPosition. Widths come
     * from getWidth (the phase field) and heights from LineLayout.getDepth.
     */
    public static void alignObjects(GameState state, int vertical, int horizontal) {
        int y;
        int x;
        GameState child = ActionRules.getParentNode(state);
        short width = getWidth(state);
        short height = LineLayout.getDepth(state);
        short childWidth = getWidth(child);
        short childHeight = LineLayout.getDepth(child);
        // vertical picks 0 top, 1 bottom and 2 centre, and any other code falls back to top.
        // Centring halves each height before subtracting, so a parent 101 tall and a node 41 tall
        // give 50 - 20 = 30.
        switch (vertical) {
            case 0:
                y = 0;
                break;
            case 1:
                y = childHeight - height;
                break;
            case 2:
                y = (childHeight / 2) - (height / 2);
                break;
            default:
                y = 0;
                break;
        }
        // horizontal uses different codes: 2 centres, 4 aligns to the right edge, and 3 as well as
        // any other code aligns left at 0. With a parent 100 wide and a node 40 wide, code 4 gives
        // 60.
        switch (horizontal) {
            case 2:
                x = (childWidth / 2) - (width / 2);
                break;
            case 3:
                x = 0;
                break;
            case 4:
                x = childWidth - width;
                break;
            default:
                x = 0;
                break;
        }
        // Position is passed as (x, y), with both offsets truncated to short.
        FrameBuilder.setPosition((short) x, (short) y, state);
    }

    /**
     * Creates the kind-109 child from the Block in slots[1] only while slots[0] is empty, so
     * repeated calls reuse it and dispatchOp runs once per created child.
     */
    public static void ensureChild(GameState state) {
        if (state.slots[0] == null) {
            GameState child = new GameState((Block) state.slots[1], 109);
            state.slots[0] = child;
            FrameBuilder.dispatchOp(state);
        }
    }

    /**
     * Answers false until FrameBuilder.isReady2 holds; after that the index counts as marked when
     * either list, slots[10] or slots[11], reports it through LineLayout.isActionAvailable.
     */
    public static boolean isMarkedIn(int index, GameState state) {
        int marked = 0;
        if (FrameBuilder.isReady2(state)) {
            if (!LineLayout.isActionAvailable(index, (GameState) state.slots[10]) && !LineLayout.isActionAvailable(index, (GameState) state.slots[11])) {
                marked = 0;
            } else {
                marked = 1;
            }
        }
        return marked != 0;
    }

    /**
     * Same gate as isMarkedIn, but asks ActionRules.isApplicable rather than
     * LineLayout.isActionAvailable of the two lists.
     */
    public static boolean isMarkedInOther(int index, GameState state) {
        int marked = 0;
        if (FrameBuilder.isReady2(state)) {
            if (!ActionRules.isApplicable(index, (GameState) state.slots[10]) && !ActionRules.isApplicable(index, (GameState) state.slots[11])) {
                marked = 0;
            } else {
                marked = 1;
            }
        }
        return marked != 0;
    }

    public static void processTimer(GameState state) {
        // Only text nodes of kind 196 react; other kinds return at once, which lets setSize call
        // this for every node it resizes.
        if (state.kind != 196) {
            return;
        }
        // Lines are only rebuilt when a timer is running and the stored extent in flags[3] differs
        // from the current width (getWidth).
        if (state.timer != 0 && state.flags[3] != getWidth(state)) {
            LineLayout.breakLines(state);
        }
    }

    /**
     * Walks slots[1] until it reaches a kind-27 node and tests whether element index of that
     * node's int array in slots[0] equals 5; the chain has to reach a kind-27 node.
     */
    public static boolean containsValue(int index, GameState state) {
        if (state.kind != 27) {
            return containsValue(index, (GameState) state.slots[1]);
        }
        return ((int[]) state.slots[0])[index] == 5;
    }

    /**
     * True when ActionRules.getScore(1, 0, ...) for the game node at root section 13 returns 6.
     */
    public static boolean isSpecialActive() {
        return ActionRules.getScore(1, 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]) == 6;
    }

    /**
     * Kind 6 delegates to its slots[3]; any other kind returns stats[1] with negatives raised to
     * 0, so -1 reads as index 0.
     */
    public static int getIndex(GameState state) {
        if (state.kind != 6) {
            return state.stats[1] < 0 ? 0 : state.stats[1];
        }
        return getIndex((GameState) state.slots[3]);
    }

    /**
     * Kinds 63 and 146 refuse the move while flags[2] is set; otherwise, and for all other kinds,
     * the answer is FrameBuilder.tryMoveBest(index, flag, state).
     */
    public static boolean canFlip(int index, boolean flag, GameState state) {
        short kind = state.kind;
        if (kind != 63 && kind != 146) {
            return FrameBuilder.tryMoveBest(index, flag, state);
        }
        return state.flags[2] != 0 ? false : FrameBuilder.tryMoveBest(index, flag, state);
    }

    // Walks both ends towards each other, deactivating on the way down and reactivating on the way
    // back.
    public static void moveTo(GameState state, GameState other, int steps) {
        if (state != other) {
            int remaining = steps;
            GameState previous = null;
            // A negative steps means state lies deeper: only state climbs, deactivated on the way,
            // and steps rises by one per call. A positive steps climbs only other, and at 0 both
            // climb on each call until they meet. With steps -2, state climbs alone twice and both
            // sides then climb together.
            if (steps <= 0) {
                FrameBuilder.setActive(false, state);
                state = ActionRules.getParentNode(state);
                remaining = steps + 1;
                // If state's parent is other the two have met, so other is reactivated here, since
                // no later call will revisit it.
                if (state == other) {
                    FrameBuilder.setActive(true, other);
                }
            }
            if (steps >= 0) {
                previous = other;
                other = ActionRules.getParentNode(other);
                remaining--;
            }
            moveTo(state, other, remaining);
            // Reactivation happens after the recursive call returns, so nodes on other's side come
            // back from the meeting point downward, the highest one first.
            if (previous != null) {
                FrameBuilder.setActive(true, previous);
            }
        }
    }

    /**
     * Returns whatever handleAction reports for the id; both paths of the kind test lead to the
     * same call, so kind 59 gets no different treatment here.
     */
    public static boolean dispatchAction(int actionId, GameState state) {
        if (state.kind != 59) {
            return handleAction(actionId, state);
        }
        return handleAction(actionId, state);
    }

    /**
     * Follows slots[1] down to the kind-27 node and returns element index of its int array in
     * slots[1]; containsValue reads slots[0] of the same node instead.
     */
    public static int getValueAt(int index, GameState state) {
        if (state.kind != 27) {
            return getValueAt(index, (GameState) state.slots[1]);
        }
        return ((int[]) state.slots[1])[index];
    }

    private static boolean needsRebuild(GameState state) {
        // No rebuild is needed if slots[0] is already set, or when isBusy is false and slots[3] is
        // empty.
        return !(state.slots[0] != null || (!LineLayout.isBusy(state) && state.slots[3] == null));
    }

    /**
     * rank and flags[0] both mirror the flag as 1 or 0; nothing is registered or redrawn.
     */
    public static void setActive(boolean flag, GameState state) {
        state.rank = flag ? (short) 1 : (short) 0;
        state.flags[0] = flag ? (short) 1 : (short) 0;
    }

    /**
     * Finds the entry of type index in slots[10] and reads its counter. Counter 6 means not
     * blocked; any other counter is looked up as a child id in the same list and passed to
     * ActionRules.canMove.
     */
    public static boolean isBlocked(int index, GameState state) {
        int counter = FrameBuilder.getCounter(FrameBuilder.findByType(index, (GameState) state.slots[10]));
        if (counter != 6) {
            return ActionRules.canMove(FrameBuilder.findChildById(counter, (GameState) state.slots[10]));
        }
        return false;
    }

    /**
     * Records when the first pause request arrived and, while the game is running normally, queues
     * event 5 through postEvent, which suspends media and empties the event queue.
     */
    public static void requestPause(clue game) {
        // Milliseconds are truncated to int, so the value wraps; only the first call records
        // pauseTime, since -1 marks it unset.
        int now = (int) System.currentTimeMillis();
        if (game.pauseTime == -1) {
            game.pauseTime = now;
        }
        // The pause event fires only when the game is not finished, closing, paused or busy, but
        // pauseTime is recorded regardless.
        if (!game.finished && !game.closing && !game.paused && !game.busy) {
            game.paused = true;
            postEvent(5, 0, game);
        }
    }

    /**
     * Looks up the MIDlet application property whose name is the text of key and returns it
     * encoded as a Block; isValidText treats the "NULL" fallback as no value.
     */
    public static Block loadProperty(Block key) {
        String name = FrameBuilder.readChars(key, 0, ActionRules.stringLength(key.chars));
        String value = "NULL";
        try {
            // A missing globals entry throws NullPointerException, which is swallowed; both that
            // and a null property fall back to the text "NULL".
            value = ((clue) LineLayout.globals.slots[6]).getAppProperty(name);
        } catch (NullPointerException e) {
        }
        if (value == null) {
            value = "NULL";
        }
        return FrameBuilder.encodeString(value);
    }

    /**
     * Both blocks are copied, so the caller may reuse first and second. The order is crossed:
     * first goes to slots[1] and second to slots[0], and mode records the flag as 1 or 0.
     */
    public static void initPair(Block first, Block second, boolean flag, GameState state) {
        Block firstCopy = new Block(first);
        state.slots[1] = firstCopy;
        Block secondCopy = new Block(second);
        state.slots[0] = secondCopy;
        state.mode = (short) (flag ? 1 : 0);
    }

    /**
     * Loads the table with a fixed key, takes item index from its list, then collapses the table,
     * so each call loads and collapses the table again.
     */
    public static Block readName(int index, GameState state) {
        GameState table = loadTable(3113055);
        Block block = (Block) FrameBuilder.nextItem(index, (GameState) table.slots[0]);
        FrameBuilder.collapseTree(table);
        return block;
    }

    /**
     * Same pattern as readName with the text table; refreshItem, drawHighlights (103 + index),
     * advanceState's caption opcode, appendLabel (70 + id) and buildDescription all fetch strings
     * through here by numeric id.
     */
    public static Block fetchText(int index) {
        GameState table = loadTable(-2136997722);
        Block block = (Block) FrameBuilder.nextItem(index, (GameState) table.slots[0]);
        FrameBuilder.collapseTree(table);
        return block;
    }

    /**
     * Despite its name the call performs the action: handleAction runs the id against the screen
     * context at root section 7 and returns whether any of its tiers recognised it. handleKey
     * relies on this as its fallback.
     */
    public static boolean isEnabled(int actionId) {
        return dispatchAction(actionId, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[7]);
    }

    /**
     * Takes item number item from the list in slots[6] and sets it as the image of states[index];
     * update's kind-171 branch uses it with items 17 and 18.
     */
    public static void copyIntoSlot(GameState[] states, int index, int item, GameState state) {
        LineLayout.setImage((GameState) FrameBuilder.nextItem(item, (GameState) state.slots[6]), states[index]);
    }

    /**
     * Advances a node by the elapsed time, according to its kind.
     *
     * @param time  the running time
     * @param delta the time elapsed since the last update
     * @param node  the node to update
     */
    public static void update(int time, int delta, GameState node) {
        // Dispatches on node.kind. time is the running time of the parent timeline and delta the
        // step for this frame, which the kind-165 branch may scale or zero before passing them on
        // to its children.
        switch (node.kind) {
            case 0:
            case 33:
            case 91:
            case 99:
            case 137:
            case 175:
            case 203:
                // These kinds do no per-frame work here and are retired once their parts are still.
                LineLayout.retire(node);
                return;
            case 1:
            case 214:
                // Kinds 1 and 214 only animate while stats[1] is 2. stats[0] accumulates elapsed
                // time; for the first 2000 units the depth stays 2, after that it shrinks linearly
                // over 4800 units from full (2, or the width of slots[4] when mode is set). With
                // mode set, width 240 and stats[0] 4400, the depth is 240 - 2400 * 240 / 4800 =
                // 120.
                if (node.stats[1] == 2) {
                    short level = 2;
                    node.stats[0] = node.stats[0] + delta;
                    if (node.stats[0] >= 2000) {
                        short full = 2;
                        if (node.mode != 0) {
                            full = getWidth((GameState) node.slots[4]);
                        }
                        level = (short) (full - (node.stats[0] - 2000) * getWidth((GameState) node.slots[4]) / 4800);
                    }
                    LineLayout.setDepth(level, node);
                    // slots[4] is refreshed on every frame of the animation so the new depth is
                    // redrawn.
                    ActionRules.refresh((GameState) node.slots[4]);
                }
                return;
            case 10:
                {
                    // The status driving this node is read from the node FrameBuilder.resolveNode
                    // picks for the game at root section 13.
                    GameState current = FrameBuilder.resolveNode((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                    // Status 2 drives the reveal sequence; any other status either finishes the
                    // node when its mode is set or retires it.
                    if (LineLayout.findState(current) == 2) {
                        // While the timer in slots[6] is not registered, each frame repeats the
                        // setup: slots[7] is shown and bounded, every child of child 1 of slots[7]
                        // takes palette item 25 from slots[5], frame 14 is mapped on the sound
                        // node at section 11, and the timer is reset, after which the frame ends.
                        if (!LineLayout.isRegistered((GameState) node.slots[6])) {
                            LineLayout.setFlagValue(true, (GameState) node.slots[7]);
                            FrameBuilder.computeBounds((GameState) node.slots[7]);
                            short[] colors = (short[]) FrameBuilder.nextItem(25, (GameState) ((GameState) node.slots[5]).slots[0]);
                            GameState group = LineLayout.nodeAt(1, (GameState) node.slots[7]);
                            for (int index = 0; index < ActionRules.countChildren(group); index++) {
                                setColors(colors, LineLayout.nodeAt(index, group));
                            }
                            ActionRules.mapAndSetFrame(14, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
                            FrameBuilder.resetCounter((GameState) node.slots[6]);
                            return;
                        }
                        // Once the timer's stats[2] reaches 958 it is stopped and unregistered,
                        // the current node advances by type and the targets clear; below 958 the
                        // branch falls through to the final return and waits.
                        if (((GameState) node.slots[6]).stats[2] >= 958) {
                            GameState timer = (GameState) node.slots[6];
                            if (timer != null) {
                                FrameBuilder.stopPlayback(timer);
                                FrameBuilder.unregister(timer);
                            }
                            ActionRules.advanceByType(current);
                            LineLayout.clearTargets(node);
                            return;
                        }
                    } else if (node.mode != 0) {
                        // With mode set, the node finishes only once isComplete reports true;
                        // until then it waits.
                        if (isComplete(node)) {
                            LineLayout.clearTargets(node);
                            return;
                        }
                    } else {
                        LineLayout.retire(node);
                    }
                    return;
                }
            case 21:
                {
                    if (node.slots[0] == null) {
                        return;
                    }
                    // slots[2] holds the track table described in unpackSamples and slots[1] the
                    // int values: the first elements receive the sampled channels and 8..11 keep
                    // the last applied pose, so that array needs at least 12 entries. slots[0] is
                    // the node the pose is applied to.
                    short[] track = (short[]) node.slots[2];
                    int[] values = (int[]) node.slots[1];
                    int position = time;
                    short channels = track[1];
                    short length = track[5];
                    int[] buffer = LineLayout.trackKeys;
                    // wrap the time into the track's length when it loops
                    if (length != 0) {
                        int wrapped = time % length;
                        // Java's % keeps the sign of time, so a negative result is shifted up by
                        // one length: time -30 with length 100 gives 70.
                        if (wrapped < 0) {
                            wrapped += length;
                        }
                        position = wrapped;
                    }
                    // frame is the key index ActionRules.findIndexInTable returns for position;
                    // its values are unpacked into the first half of the shared
                    // LineLayout.trackKeys buffer.
                    int frame = ActionRules.findIndexInTable(position, track);
                    unpackSamples(frame, buffer, 0, track);
                    if (track[4] == 1) {
                        // interpolate between this key and the next one
                        unpackSamples(frame + 1, buffer, 4, track);
                        int fromKey = LineLayout.wrapIndex(frame, track);
                        int toKey = LineLayout.wrapIndex(frame + 1, track);
                        // Key times follow the 7 header shorts, so key k's time is track[7 + k];
                        // both indices go through LineLayout.wrapIndex, as unpackSamples does for
                        // the values.
                        short fromTime = track[7 + fromKey];
                        int toTime = track[7 + toKey];
                        // When the next key index is lower than the current one the segment
                        // crosses the loop end: toTime is pushed one length later, and a position
                        // that already wrapped past 0 is pushed too. With length 100, fromTime 90,
                        // toTime 5 and position 3, the segment becomes 90..105 and position 103.
                        if (fromKey > toKey) {
                            if (position < toTime) {
                                position += length;
                            }
                            toTime += length;
                        }
                        int span = toTime - fromTime;
                        if (span != 0) {
                            // Half the span is added as a rounding bias, with 1 - half for
                            // negative sums, so for a positive span the quotient rounds to nearest
                            // with halves going up for both signs: 505 / 10 gives 51 and -505 / 10
                            // gives -50.
                            int half = span >> 1;
                            int rounding = half;
                            if (half < 0) {
                                rounding = -half;
                            }
                            for (int channel = 0; channel < channels; channel++) {
                                // Each channel is a time-weighted mix of the two keys: with
                                // fromTime 10, toTime 20, position 15 and values 0 and 100 the sum
                                // is 5 * 0 + 5 * 100 = 500, and (500 + 5) / 10 = 50.
                                int weighted = (toTime - position) * buffer[channel] + (position - fromTime) * buffer[4 + channel];
                                int bias;
                                if (weighted < 0) {
                                    bias = -rounding + 1;
                                } else {
                                    bias = rounding;
                                }
                                // The result overwrites the current key's value in place, since
                                // buffer[4 + channel] is not needed once the sum is formed.
                                buffer[channel] = (weighted + bias) / span;
                            }
                        }
                    }
                    // Only track[1] channels are copied out; the remaining elements of values keep
                    // what they held, including the saved pose at 8..11.
                    for (int channel = 0; channel < channels; channel++) {
                        values[channel] = buffer[channel];
                    }
                    if (node.slots[0] == null) {
                        return;
                    }
                    // phase is 0 only until the first pass, which applies the effect once with the
                    // flag false before the regular application below.
                    if ((byte) node.phase == 0) {
                        FrameBuilder.applyEffect(node.stats[0], false, node, (GameState) node.slots[0]);
                        node.phase = 1;
                    }
                    int changed;
                    // Values 8..11 hold the last applied pose. The pose is reapplied only when one
                    // of the first four values differs from them, or on the first pass while
                    // selection is still 0.
                    if ((byte) node.selection != 0) {
                        int index = 0;
                        while (true) {
                            if (index >= 4) {
                                changed = 0;
                                break;
                            }
                            if (((int[]) node.slots[1])[8 + index] != ((int[]) node.slots[1])[index]) {
                                changed = 1;
                                break;
                            }
                            index++;
                        }
                    } else {
                        changed = 1;
                    }
                    if (changed != 0) {
                        FrameBuilder.applyEffect(node.stats[0], true, node, (GameState) node.slots[0]);
                        for (int index = 0; index < 4; index++) {
                            ((int[]) node.slots[1])[8 + index] = ((int[]) node.slots[1])[index];
                        }
                        // selection 1 marks that a pose is stored in 8..11, so from the next frame
                        // the comparison decides whether to apply again.
                        node.selection = 1;
                    }
                    return;
                }
            case 37:
                // Kind 37 has no animation of its own; it only clears its targets once the timer
                // in slots[10] passes 6000.
                if (((GameState) node.slots[10]).stats[2] > 6000) {
                    LineLayout.clearTargets(node);
                }
                return;
            case 53:
                // While the node in slots[28] is not paused, slots[21] is centred horizontally on
                // slots[30], placed at slots[30]'s offset from slots[31], and the animation is
                // skipped this frame; only a paused slots[28] lets stepAnimation run. slots[30] at
                // x 50 and 100 wide, slots[31] at x 10 and slots[21] 40 wide give x 50 - 10 + 30 =
                // 70.
                if (!ActionRules.isPaused((GameState) node.slots[28])) {
                    GameState target = (GameState) node.slots[21];
                    FrameBuilder.setPosition((short) (LineLayout.getLength((GameState) node.slots[30]) - LineLayout.getLength((GameState) node.slots[31]) + (getWidth((GameState) node.slots[30]) - getWidth((GameState) node.slots[21])) / 2),
                            (short) (ActionRules.getY((GameState) node.slots[30]) - ActionRules.getY((GameState) node.slots[31])), target);
                    return;
                }
                FrameBuilder.stepAnimation(time, delta, node);
                return;
            case 63:
            case 146:
                FrameBuilder.stepAnimation(time, delta, node);
                // stats[5] is the mode (0 shrinks the two halves away, 1 grows them back, 2 done,
                // which isComplete checks) and stats[6] the progress in 0..500. Progress is
                // clamped at 500, and reaching it in mode 0 also hides both halves.
                if (node.stats[5] == 0 || node.stats[5] == 1) {
                    if (node.stats[6] + delta < 500) {
                        node.stats[6] = node.stats[6] + delta;
                    } else {
                        node.stats[6] = 500;
                        if (node.stats[5] == 0) {
                            LineLayout.setFlagValue(false, (GameState) node.slots[23]);
                            LineLayout.setFlagValue(false, (GameState) node.slots[22]);
                        }
                    }
                    if (node.stats[5] == 0) {
                        GameState upper = (GameState) node.slots[23];
                        // In mode 0 the upper half shrinks from half the base height to 0: with a
                        // base of 100 and progress 250 its height is 50 - 250 * 100 / 2 / 500 =
                        // 25. The lower half moves down by the same amount and shrinks with it,
                        // keeping the odd remainder of the base.
                        setSize(LineLayout.getMaxSize(), (short) (LineLayout.getBaseCode() / 2 - node.stats[6] * LineLayout.getBaseCode() / 2 / 500), upper);
                        GameState lower = (GameState) node.slots[22];
                        FrameBuilder.setPosition(ActionRules.getDefaultValue(), (short) (LineLayout.getDefaultSize() + LineLayout.getBaseCode() / 2 + node.stats[6] * LineLayout.getBaseCode() / 2 / 500), lower);
                        GameState lowerSized = (GameState) node.slots[22];
                        setSize(LineLayout.getMaxSize(), (short) (LineLayout.getBaseCode() % 2 + LineLayout.getBaseCode() / 2 - node.stats[6] * LineLayout.getBaseCode() / 2 / 500), lowerSized);
                    } else if (node.stats[5] == 1) {
                        GameState upper = (GameState) node.slots[23];
                        // Mode 1 runs the same geometry backwards: both halves grow from 0 (plus
                        // the odd remainder) toward half the base height while the lower one moves
                        // up.
                        setSize(LineLayout.getMaxSize(), (short) (node.stats[6] * LineLayout.getBaseCode() / 2 / 500 + LineLayout.getBaseCode() % 2), upper);
                        GameState lower = (GameState) node.slots[22];
                        FrameBuilder.setPosition(ActionRules.getDefaultValue(), (short) (LineLayout.getDefaultSize() + LineLayout.getBaseCode() - node.stats[6] * LineLayout.getBaseCode() / 2 / 500), lower);
                        GameState lowerSized = (GameState) node.slots[22];
                        setSize(LineLayout.getMaxSize(), (short) (LineLayout.getBaseCode() % 2 + node.stats[6] * LineLayout.getBaseCode() / 2 / 500), lowerSized);
                    }
                    // Setting stats[5] to 2 stops further work in this branch and lets isComplete
                    // report true for kinds 63 and 146.
                    if (node.stats[6] == 500) {
                        node.stats[5] = 2;
                    }
                }
                return;
            case 80:
                // Kind 80 slides a cover over 300 units: stats[1] 0 grows it, 1 shrinks it, other
                // values leave it. stats[0] is the elapsed time; past 300 the progress snaps to
                // its end value, the node unregisters and stats[1] becomes 2.
                if (node.stats[1] == 0 || node.stats[1] == 1) {
                    node.stats[0] = node.stats[0] + delta;
                    int elapsed = node.stats[0];
                    int progress = elapsed;
                    if (node.stats[1] == 1) {
                        // While shrinking, progress counts down from 300; it goes negative once
                        // elapsed passes 300, which the next block replaces with 0.
                        progress = 300 - elapsed;
                    }
                    if (node.stats[0] > 300) {
                        if (node.stats[1] == 1) {
                            progress = 0;
                        } else {
                            progress = 300;
                        }
                        FrameBuilder.unregister(node);
                        node.stats[1] = 2;
                    }
                    // Height runs from 23 to 262 and the top is placed at 262 minus the height, so
                    // the bottom edge stays at 262 while the cover grows upward; progress 150
                    // gives height 23 + 35850 / 300 = 142 at y 120.
                    int height = 23 + progress * 239 / 300;
                    GameState cover = (GameState) node.slots[2];
                    FrameBuilder.setPosition(LineLayout.getLength((GameState) node.slots[2]), (short) (239 - (height - 23)), cover);
                    GameState coverSized = (GameState) node.slots[2];
                    setSize(getWidth((GameState) node.slots[2]), (short) height, coverSized);
                    FrameBuilder.setBounds((short) 0, (short) 0, getWidth((GameState) node.slots[2]), (short) height, LineLayout.nodeAt(0, (GameState) node.slots[2]));
                }
                return;
            case 92:
                {
                    // Kind 92 walks a start-up sequence held in slots[10].slots[2]. step is its
                    // current value, and each finished step calls LineLayout.popIndex, whose
                    // result the following ifs test in the same frame, so several steps can finish
                    // in one update.
                    GameState sequence = (GameState) ((GameState) node.slots[10]).slots[2];
                    GameState root = ActionRules.getRoot();
                    int step = ActionRules.currentValue(sequence);
                    if (step == 2) {
                        GameState target = (GameState) ((GameState) root.slots[10]).slots[9];
                        // The sequence's mode makes the target start only once per waiting step.
                        if (sequence.mode == 0) {
                            LineLayout.initFrame(target);
                            sequence.mode = 1;
                        }
                        // Step 2 ends when the started target reports valid; it is then shown and
                        // the sequence pops. Step 2 does not reassign step, so the later checks
                        // still see 2 this frame.
                        if (LineLayout.checkValid(target)) {
                            LineLayout.setFlagValue(true, target);
                            LineLayout.popIndex(sequence);
                        }
                    } else if (step == 4) {
                        GameState pair = (GameState) ((GameState) root.slots[10]).slots[6];
                        // Step 4 loads both save stores; each entry's stats[1] is the save counter
                        // that syncRecordStore reads after the header and raises before every
                        // save.
                        syncRecordStore(0, (GameState) pair.slots[0]);
                        syncRecordStore(0, (GameState) pair.slots[1]);
                        // keep the better of the two entries in the first slot
                        if (((GameState) pair.slots[1]).stats[1] > ((GameState) pair.slots[0]).stats[1]) {
                            // The kept entry always takes the other store's name, since copyBlock
                            // writes into the kept entry's name block, so the next save goes to
                            // the store that held the older data and the two stores take turns. If
                            // the second store is newer it also moves into the first slot.
                            copyBlock((Block) ((GameState) pair.slots[0]).slots[1], (Block) ((GameState) pair.slots[1]).slots[1]);
                            pair.slots[0] = null;
                            pair.slots[0] = (GameState) pair.slots[1];
                            pair.slots[1] = null;
                        } else {
                            copyBlock((Block) ((GameState) pair.slots[1]).slots[1], (Block) ((GameState) pair.slots[0]).slots[1]);
                            pair.slots[1] = null;
                        }
                        // Items 0 to 3 of the kept store are read into the live sections, the
                        // mirror of saveSection: item 0 into section 17, 1 into 18, 2 into section
                        // 14's slots[1] when that item is selected, and 3 into section 0.
                        for (int slot = 0; slot < 4; slot++) {
                            GameState winner = (GameState) pair.slots[0];
                            GameState sceneRoot = ActionRules.getRoot();
                            switch (slot) {
                                case 0:
                                    {
                                        GameState destination = (GameState) ((GameState) sceneRoot.slots[10]).slots[17];
                                        readState(FrameBuilder.getItem(0, winner), destination);
                                        break;
                                    }
                                case 1:
                                    {
                                        GameState destination = (GameState) ((GameState) sceneRoot.slots[10]).slots[18];
                                        readState(FrameBuilder.getItem(1, winner), destination);
                                        break;
                                    }
                                case 2:
                                    {
                                        GameState destination = (GameState) ((GameState) sceneRoot.slots[10]).slots[14];
                                        // This item comes from root section 6's first store, the
                                        // same node as winner after the swap above.
                                        GameState extra = FrameBuilder.getItem(2, (GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[6]).slots[0]);
                                        if (LineLayout.isSelected(extra)) {
                                            readState(extra, (GameState) destination.slots[1]);
                                        }
                                        break;
                                    }
                                case 3:
                                    {
                                        GameState destination = (GameState) ((GameState) sceneRoot.slots[10]).slots[0];
                                        readState(FrameBuilder.getItem(3, winner), destination);
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                        step = LineLayout.popIndex(sequence);
                    }
                    // Step 5 applies the language: a settings selection of 2 follows the device
                    // locale, and setLanguage only runs when the resolved value is neither 1 nor 2
                    // and differs from the current language.
                    if (step == 5) {
                        short setting;
                        if ((setting = ((GameState) ((GameState) root.slots[10]).slots[10]).selection) == 2) {
                            setting = FrameBuilder.getLocale();
                        }
                        if (setting != 2 && setting != 1 && setting != getLanguage()) {
                            setLanguage(setting);
                        }
                        step = LineLayout.popIndex(sequence);
                    }
                    // Step 6 starts section 12 once, like step 2 with sequence.mode guarding the
                    // start, and pops when it reports valid.
                    if (step == 6) {
                        GameState target = (GameState) ((GameState) root.slots[10]).slots[12];
                        if (sequence.mode == 0) {
                            LineLayout.initFrame(target);
                            sequence.mode = 1;
                        }
                        if (LineLayout.checkValid(target)) {
                            // Its entry is loaded: the product settings are read from it.
                            LineLayout.layout(target);
                            step = LineLayout.popIndex(sequence);
                        }
                    }
                    // Step 7 sends action -74 to the screen context at section 7, which makes
                    // handleAction build the first screen stack.
                    if (step == 7) {
                        dispatchAction(-74, (GameState) ((GameState) root.slots[10]).slots[7]);
                        step = LineLayout.popIndex(sequence);
                    }
                    // Step 8 finishes: the node stops updating and the sequence is dropped from
                    // slots[10].slots[2], so another start needs a new sequence.
                    if (step == 8) {
                        FrameBuilder.unregister(node);
                        ((GameState) node.slots[10]).slots[2] = null;
                    }
                    return;
                }
            case 120:
                {
                    // Kind 120 draws an animated selection box around entry stats[5] of the array
                    // in slots[17]. The box is animated only while stats[4] is 3; any non-zero
                    // stats[4] advances the node and 1 marks it interactive.
                    if (node.stats[4] == 3) {
                        // timer becomes the scroll that centres the chosen box in a 240-wide view,
                        // clamped to 0..(width of slots[11] - width of slots[2]); a box at x 300
                        // that is 40 wide asks for 300 - 100 = 200.
                        node.timer = (short) LineLayout.clamp(LineLayout.getLength(((GameState[]) node.slots[17])[node.stats[5]])
                                - (240 - getWidth(((GameState[]) node.slots[17])[node.stats[5]])) / 2, 0, getWidth((GameState) node.slots[11]) - getWidth((GameState) node.slots[2]));
                        // The drawn rectangle is kept in flags[1] (x), flags[2] (y), flags[0]
                        // (width) and level (height); it is recomputed only when it differs from
                        // the chosen box or the selection changed.
                        if (node.flags[0] != getWidth(((GameState[]) node.slots[17])[node.stats[5]]) || node.level != LineLayout.getDepth(((GameState[]) node.slots[17])[node.stats[5]])
                                || node.flags[1] != LineLayout.getLength(((GameState[]) node.slots[17])[node.stats[5]])
                                || node.flags[2] != ActionRules.getY(((GameState[]) node.slots[17])[node.stats[5]]) || node.stats[0] != node.stats[5]) {
                            if (node.stats[0] != node.stats[5]) {
                                // a new selection: restart the move from the current box
                                node.stats[0] = node.stats[5];
                                // Resetting stats[8] restarts the move; this branch does not
                                // interpolate, so the box starts moving on the next frame.
                                node.stats[8] = 0;
                                FrameBuilder.setVisibleFlags(false, (GameState) node.slots[5]);
                                // A box with no size yet starts as a zero-sized point at the
                                // centre of the target; otherwise the move starts from the
                                // rectangle as currently drawn. The start is saved in lastMode
                                // (x), rank (y), limit (width) and phase (height).
                                if (node.flags[0] == 0 && node.level == 0) {
                                    node.limit = 0;
                                    node.phase = 0;
                                    node.lastMode = (short) (LineLayout.getLength(((GameState[]) node.slots[17])[node.stats[5]])
                                            + (getWidth(((GameState[]) node.slots[17])[node.stats[5]]) - node.limit) / 2);
                                    node.rank = (short) (ActionRules.getY(((GameState[]) node.slots[17])[node.stats[5]])
                                            + (LineLayout.getDepth(((GameState[]) node.slots[17])[node.stats[5]]) - node.phase) / 2);
                                } else {
                                    node.lastMode = node.flags[1];
                                    node.rank = node.flags[2];
                                    node.limit = node.flags[0];
                                    node.phase = node.level;
                                }
                            } else {
                                // stats[8] counts 0..500; the cursor's visible flags stay off
                                // while it moves and turn on at 500.
                                if (node.stats[8] + delta < 500) {
                                    node.stats[8] = node.stats[8] + delta;
                                    FrameBuilder.setVisibleFlags(false, (GameState) node.slots[5]);
                                } else {
                                    node.stats[8] = 500;
                                    FrameBuilder.setVisibleFlags(true, (GameState) node.slots[5]);
                                }
                                // Each edge moves linearly from its start to the target over 500
                                // units: a width going from 20 to 60 at stats[8] 250 is (60 - 20)
                                // * 250 / 500 + 20 = 40.
                                short width = (short) ((getWidth(((GameState[]) node.slots[17])[node.stats[5]]) - node.limit) * node.stats[8] / 500 + node.limit);
                                node.flags[0] = width;
                                node.level = (short) ((LineLayout.getDepth(((GameState[]) node.slots[17])[node.stats[5]]) - node.phase) * node.stats[8] / 500 + node.phase);
                                short x = (short) ((LineLayout.getLength(((GameState[]) node.slots[17])[node.stats[5]]) - node.lastMode) * node.stats[8] / 500 + node.lastMode);
                                node.flags[1] = x;
                                short y = (short) ((ActionRules.getY(((GameState[]) node.slots[17])[node.stats[5]]) - node.rank) * node.stats[8] / 500
                                        + node.rank);
                                node.flags[2] = y;
                            }
                        }
                        // arrows picks which side arrows show: 0 both, 2 hides the left one when
                        // no earlier entry exists, 1 hides the right one when no later entry
                        // exists. canMoveCursor(0) is tested last, so with a single entry arrows
                        // is 1 and only the left arrow shows.
                        int arrows = 0;
                        if (!canMoveCursor(1, node)) {
                            arrows = 2;
                        }
                        if (!canMoveCursor(0, node)) {
                            arrows = 1;
                        }
                        GameState input = FrameBuilder.getActiveEntity((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                        boolean pressed = LineLayout.isSelected(findByKey(FrameBuilder.getDepthOffset(node), input));
                        // stats[7] cycles through 0..999 and a press restarts it. wave goes from 3
                        // down to -3 over the cycle (999 * 7 / 1000 = 6), so pulse traces 3, 0, 3
                        // and the box breathes by up to 3 pixels on each side.
                        node.stats[7] = (node.stats[7] + delta) % 1000;
                        if (pressed) {
                            node.stats[7] = 0;
                        }
                        int wave = 3 - node.stats[7] * 7 / 1000;
                        int pulse = wave;
                        if (wave < 0) {
                            pulse = -wave;
                        }
                        GameState cursor = (GameState) node.slots[5];
                        // cursor.phase is 1 only when the drawn rectangle has reached the chosen
                        // box exactly.
                        int settled;
                        if (LineLayout.getLength(((GameState[]) node.slots[17])[node.stats[5]]) == node.flags[1] && ActionRules.getY(((GameState[]) node.slots[17])[node.stats[5]]) == node.flags[2]
                                && getWidth(((GameState[]) node.slots[17])[node.stats[5]]) == node.flags[0]
                                && LineLayout.getDepth(((GameState[]) node.slots[17])[node.stats[5]]) == node.level) {
                            settled = 1;
                        } else {
                            settled = 0;
                        }
                        cursor.phase = (short) settled;
                        // The dirty rectangle covers the pulsed box plus a 7-pixel margin on each
                        // side; x and y are shifted by the node's mode and the y of slots[11], as
                        // the box itself is below.
                        ActionRules.markDirtyRect((short) (node.flags[1] - node.mode - pulse - 7), (short) (node.flags[2] + ActionRules.getY((GameState) node.slots[11]) - pulse - 7),
                                (short) (node.flags[0] + 2 * (7 + pulse)), (short) (node.level + 2 * (7 + pulse)), node);
                        GameState frame = (GameState) node.slots[5];
                        short x = (short) (node.flags[1] - node.mode - pulse);
                        short y = (short) (node.flags[2] + ActionRules.getY((GameState) node.slots[11]) - pulse);
                        short width = (short) (node.flags[0] + 2 * pulse);
                        short height = (short) (node.level + 2 * pulse);
                        // The bordered frame is built only when the frame's stats[0] is 1;
                        // frame.slots[2] is recomputed in either case.
                        if (frame.stats[0] == 1) {
                            short arrowY = y;
                            GameState parent = LineLayout.getParent((GameState) frame.slots[2]);
                            // If the box top would sit above its parent's top, the arrows are
                            // moved to -Y(parent) + Y(frame.slots[2]) instead of the box's y.
                            if (ActionRules.getY(parent) + y < 0) {
                                arrowY = (short) (-ActionRules.getY(parent) + ActionRules.getY((GameState) frame.slots[2]));
                            }
                            GameState leftArrow = (GameState) frame.slots[3];
                            FrameBuilder.setPosition((short) (x - getWidth((GameState) frame.slots[3]) + 3), arrowY, leftArrow);
                            FrameBuilder.setPosition((short) (x + width), arrowY, (GameState) frame.slots[4]);
                            // Arrow visibility follows arrows only while frame.mode is set;
                            // otherwise both arrows keep their current flags.
                            if (frame.mode != 0) {
                                switch (arrows) {
                                    case 0:
                                        LineLayout.setFlagValue(true, (GameState) frame.slots[3]);
                                        LineLayout.setFlagValue(true, (GameState) frame.slots[4]);
                                        break;
                                    case 1:
                                        LineLayout.setFlagValue(true, (GameState) frame.slots[3]);
                                        LineLayout.setFlagValue(false, (GameState) frame.slots[4]);
                                        break;
                                    case 2:
                                        LineLayout.setFlagValue(false, (GameState) frame.slots[3]);
                                        LineLayout.setFlagValue(true, (GameState) frame.slots[4]);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            for (int piece = 0; piece < 8; piece++) {
                                FrameBuilder.computeBounds(((GameState[]) frame.slots[7])[piece]);
                            }
                            // lay out the eight border pieces around the box
                            FrameBuilder.setPosition(x, y, ((GameState[]) frame.slots[7])[0]);
                            GameState top = ((GameState[]) frame.slots[7])[1];
                            FrameBuilder.setPosition((short) (x + getWidth(((GameState[]) frame.slots[7])[0])), y, top);
                            GameState topSized = ((GameState[]) frame.slots[7])[1];
                            setSize((short) (width - getWidth(((GameState[]) frame.slots[7])[0]) - getWidth(((GameState[]) frame.slots[7])[2])), LineLayout.getDepth(((GameState[]) frame.slots[7])[1]),
                                    topSized);
                            GameState topRight = ((GameState[]) frame.slots[7])[2];
                            FrameBuilder.setPosition((short) (x + getWidth(((GameState[]) frame.slots[7])[0]) + getWidth(((GameState[]) frame.slots[7])[1])), y, topRight);
                            GameState left = ((GameState[]) frame.slots[7])[3];
                            // Pieces 0..7 are corner, edge, corner along the top, the two sides,
                            // then corner, edge, corner along the bottom. The sides are stretched
                            // to the height minus the top-left and bottom-right depths, so with
                            // height 60, a top depth of 8 and a bottom depth of 6 the sides are 46
                            // tall and the bottom row starts at y + 54.
                            FrameBuilder.setPosition(x, (short) (y + LineLayout.getDepth(((GameState[]) frame.slots[7])[0])), left);
                            GameState leftSized = ((GameState[]) frame.slots[7])[3];
                            setSize(getWidth(((GameState[]) frame.slots[7])[3]),
                                    (short) (height - LineLayout.getDepth(((GameState[]) frame.slots[7])[0]) - LineLayout.getDepth(((GameState[]) frame.slots[7])[7])), leftSized);
                            GameState right = ((GameState[]) frame.slots[7])[4];
                            FrameBuilder.setPosition((short) (x + width - getWidth(((GameState[]) frame.slots[7])[4])), (short) (y + LineLayout.getDepth(((GameState[]) frame.slots[7])[2])),
                                    right);
                            GameState rightSized = ((GameState[]) frame.slots[7])[4];
                            setSize(getWidth(((GameState[]) frame.slots[7])[4]),
                                    (short) (height - LineLayout.getDepth(((GameState[]) frame.slots[7])[2]) - LineLayout.getDepth(((GameState[]) frame.slots[7])[7])), rightSized);
                            GameState bottomLeft = ((GameState[]) frame.slots[7])[5];
                            FrameBuilder.setPosition(x, (short) (y + LineLayout.getDepth(((GameState[]) frame.slots[7])[0]) + LineLayout.getDepth(((GameState[]) frame.slots[7])[3])), bottomLeft);
                            GameState bottom = ((GameState[]) frame.slots[7])[6];
                            FrameBuilder.setPosition((short) (x + getWidth(((GameState[]) frame.slots[7])[5])),
                                    (short) (y + LineLayout.getDepth(((GameState[]) frame.slots[7])[0]) + LineLayout.getDepth(((GameState[]) frame.slots[7])[3])), bottom);
                            GameState bottomSized = ((GameState[]) frame.slots[7])[6];
                            setSize((short) (width - getWidth(((GameState[]) frame.slots[7])[5]) - getWidth(((GameState[]) frame.slots[7])[7])), LineLayout.getDepth(((GameState[]) frame.slots[7])[6]),
                                    bottomSized);
                            GameState bottomRight = ((GameState[]) frame.slots[7])[7];
                            FrameBuilder.setPosition((short) (x + getWidth(((GameState[]) frame.slots[7])[5]) + getWidth(((GameState[]) frame.slots[7])[6])),
                                    (short) (y + LineLayout.getDepth(((GameState[]) frame.slots[7])[0]) + LineLayout.getDepth(((GameState[]) frame.slots[7])[3])), bottomRight);
                            FrameBuilder.computeBounds((GameState) frame.slots[5]);
                            int showButton;
                            // frame.selection can only be cleared here: it stays 1 while it was 1
                            // and no press came, and a press turns it to 0.
                            if (!pressed && frame.selection != 0) {
                                showButton = 1;
                            } else {
                                showButton = 0;
                            }
                            frame.selection = (short) showButton;
                            LineLayout.setFlagValue(frame.selection != 0, (GameState) frame.slots[5]);
                            // The button sits the left arrow's depth plus 19 pixels above the box
                            // bottom, but not above y plus that depth, and 16 pixels left of the
                            // box with x clamped at 0.
                            short buttonY = (short) (y + height - (LineLayout.getDepth((GameState) frame.slots[3]) + 19));
                            if (buttonY < (short) (y + LineLayout.getDepth((GameState) frame.slots[3]))) {
                                buttonY = (short) (y + LineLayout.getDepth((GameState) frame.slots[3]));
                            }
                            short buttonX = (short) (x - 16);
                            if (buttonX < 0) {
                                buttonX = 0;
                            }
                            FrameBuilder.setPosition(buttonX, buttonY, (GameState) frame.slots[5]);
                            GameState glow = (GameState) frame.slots[6];
                            // The glow node is attached under the button's parent each frame; the
                            // hint in the same slot shows only while the frame's phase is set, a
                            // press is active and slots[8]'s stats[2] is 0, and it is centred on
                            // the box.
                            FrameBuilder.attachChild(LineLayout.getParent((GameState) frame.slots[5]), glow);
                            FrameBuilder.computeBounds((GameState) frame.slots[6]);
                            GameState hint = (GameState) frame.slots[6];
                            boolean showHint = frame.phase != 0 && pressed && ((GameState) frame.slots[8]).stats[2] == 0;
                            LineLayout.setFlagValue(showHint, hint);
                            GameState hintNode = (GameState) frame.slots[6];
                            FrameBuilder.setPosition((short) (x + (width - getWidth((GameState) frame.slots[6])) / 2), (short) (y + (height - LineLayout.getDepth((GameState) frame.slots[6])) / 2),
                                    hintNode);
                        }
                        FrameBuilder.computeBounds((GameState) frame.slots[2]);
                        if (((GameState) ((GameState) node.slots[5]).slots[8]).stats[2] >= 500) {
                            FrameBuilder.refreshChain((GameState) node.slots[5]);
                        }
                    }
                    if (node.stats[4] != 0) {
                        FrameBuilder.advance(delta, node);
                    }
                    boolean interactive = node.stats[4] == 1;
                    ActionRules.updateButtons(interactive, node);
                    return;
                }
            case 143:
                {
                    GameState shown = null;
                    int fill = 0;
                    if (node.stats[0] == 1) {
                        shown = (GameState) node.slots[5];
                        LineLayout.setFlagValue(false, (GameState) node.slots[4]);
                        if (((GameState) node.slots[6]).stats[2] >= 208) {
                            GameState timer = (GameState) node.slots[6];
                            if (timer != null) {
                                FrameBuilder.stopPlayback(timer);
                                FrameBuilder.unregister(timer);
                            }
                            node.stats[0] = 2;
                        }
                        fill = 59;
                    } else if (node.stats[0] == 2) {
                        shown = (GameState) node.slots[4];
                        LineLayout.setFlagValue(false, (GameState) node.slots[5]);
                        LineLayout.setFlagValue(true, (GameState) node.slots[4]);
                        node.stats[3] = node.stats[3] + delta;
                        if (node.stats[3] + delta > 400) {
                            int steps = node.stats[3] / 400;
                            int rest = node.stats[3] % 400;
                            node.stats[3] = rest;
                            node.stats[2] = node.stats[2] - steps;
                            if (node.stats[2] <= node.stats[1]) {
                                node.stats[2] = node.stats[1];
                                node.stats[0] = 3;
                                FrameBuilder.initWithLevel((GameState) node.slots[6], 208);
                            }
                        }
                        fill = (400 - node.stats[3]) * 59 / 400;
                    } else if (node.stats[0] == 3) {
                        shown = (GameState) node.slots[5];
                        LineLayout.setFlagValue(true, (GameState) node.slots[5]);
                        LineLayout.setFlagValue(false, (GameState) node.slots[4]);
                        if (((GameState) node.slots[6]).stats[2] < 0) {
                            GameState timer = (GameState) node.slots[6];
                            if (timer != null) {
                                FrameBuilder.stopPlayback(timer);
                                FrameBuilder.unregister(timer);
                            }
                            node.stats[0] = 0;
                            FrameBuilder.unregister(node);
                            LineLayout.setFlagValue(false, (GameState) node.slots[7]);
                            LineLayout.setFlagValue(true, (GameState) node.slots[3]);
                        }
                    }
                    FrameBuilder.writeNumbered(shown, node.stats[2], fill, node);
                    return;
                }
            case 144:
                node.stats[6] = node.stats[6] + delta;
                if (node.stats[6] > node.stats[5]) {
                    FrameBuilder.unregister(node);
                    FrameBuilder.handleStateEvent(-75, node);
                }
                return;
            case 160:
                {
                    GameState holder = (GameState) node.slots[4];
                    short holderKind = holder.kind;
                    if (holderKind != 75) {
                        if (holderKind != 28) {
                            return;
                        }
                        holder.stats[0] = holder.stats[0] + delta;
                        if (holder.stats[0] >= 3000) {
                            if (holder.mode != 0) {
                                holder.mode = 0;
                            }
                            holder.stats[1] = 0;
                            FrameBuilder.unregister((GameState) holder.slots[0]);
                        }
                    } else {
                        GameState root = ActionRules.getRoot();
                        if (holder.slots[3] != null) {
                            // step the closing page through its phases
                            GameState closing = (GameState) holder.slots[3];
                            GameState remaining = closing;
                            if (FrameBuilder.getPagePhase(closing) == 5) {
                                ActionRules.unload(closing);
                                closing.stats[3] = 6;
                            }
                            if (FrameBuilder.getPagePhase(closing) == 6 && FrameBuilder.isStageReady(closing)) {
                                LineLayout.setFlagValue(true, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[9]);
                                closing.stats[3] = 7;
                                int startTime = FrameBuilder.getCounter(closing);
                                holder.stats[0] = startTime;
                            } else if (FrameBuilder.getPagePhase(closing) == 7) {
                                closing.stats[3] = 2;
                            }
                            if (FrameBuilder.getPagePhase(closing) == 2 && LineLayout.shouldShow(1, closing)) {
                                closing.stats[3] = 8;
                            }
                            if (FrameBuilder.getPagePhase(closing) == 8) {
                                GameState finished = (GameState) holder.slots[3];
                                FrameBuilder.attachChild(null, finished);
                                if (FrameBuilder.getPagePhase(finished) != 0) {
                                    FrameBuilder.releaseSlots(finished);
                                }
                                finished.stats[3] = 0;
                                holder.slots[3] = null;
                                remaining = null;
                            }
                            if (remaining == null && holder.slots[2] != null) {
                                holder.slots[1] = (GameState) holder.slots[2];
                                holder.slots[2] = null;
                            }
                        }
                        if (LineLayout.isBusy(holder)) {
                            int busy;
                            if (holder.slots[3] != null) {
                                busy = 1;
                            } else {
                                busy = 0;
                            }
                            if (busy == 0) {
                                // step the opening page through its phases
                                GameState pending = (GameState) holder.slots[1];
                                if (FrameBuilder.getPagePhase(pending) == 0) {
                                    GameState menu = (GameState) ((GameState) root.slots[10]).slots[8];
                                    boolean wasEnabled = LineLayout.swapFlag(true, menu);
                                    int reload = 0;
                                    // The setting is the current language (kind 135's mode, the one
                                    // loadTable reads), so a language change reloads the entries.
                                    short setting = getLanguage();
                                    if (((GameState) holder.slots[6]).stats[0] != setting) {
                                        reload = 1;
                                        ((GameState) holder.slots[6]).stats[0] = setting;
                                    }
                                    if (reload > 0) {
                                        GameState list = (GameState) holder.slots[6];
                                        LineLayout.releaseAll((GameState[]) list.slots[2], 4, list);
                                        GameState entryList = (GameState) holder.slots[6];
                                        reloadTable(183, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
                                        LineLayout.releaseAll((GameState[]) entryList.slots[1], 9, entryList);
                                    }
                                    GameState[] entries = (GameState[]) ((GameState) holder.slots[6]).slots[1];
                                    if (entries[0] == null) {
                                        entries[0] = loadTable(0);
                                        entries[1] = loadTable(-2137259868);
                                        entries[2] = loadTable(-2136997722);
                                        entries[3] = loadTable(5505192);
                                        entries[4] = loadTable(2883672);
                                        entries[5] = loadTable(786456);
                                        entries[6] = loadTable(1015839);
                                        entries[7] = loadTable(1638450);
                                        entries[8] = loadTable(294921);
                                        reloadTable(98307, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
                                    }
                                    if ((pending.stats[4] & 4) != 0) {
                                        GameState list = (GameState) holder.slots[6];
                                        LineLayout.releaseAll((GameState[]) list.slots[2], 4, list);
                                    } else {
                                        GameState[] extras = (GameState[]) ((GameState) holder.slots[6]).slots[2];
                                        if (extras[0] == null) {
                                            extras[0] = loadTable(65538);
                                            extras[1] = loadTable(-2137128795);
                                        }
                                    }
                                    LineLayout.initFrame(pending);
                                    pending.stats[3] = 1;
                                    LineLayout.swapFlag(wasEnabled, menu);
                                    // The expected screen size is saved in phase and selection,
                                    // so phase 3 can check that layout matched it.
                                    short[] rect = getRect(LineLayout.context);
                                    holder.phase = rect[2];
                                    holder.selection = rect[3];
                                }
                                if (FrameBuilder.getPagePhase(pending) == 1 && LineLayout.checkValid(pending)) {
                                    pending.stats[3] = 2;
                                }
                                if (FrameBuilder.getPagePhase(pending) == 2 && LineLayout.shouldShow(0, pending)) {
                                    pending.stats[3] = 3;
                                } else if (FrameBuilder.getPagePhase(pending) == 3) {
                                    LineLayout.applyRect(getRect(LineLayout.context), root);
                                    FrameBuilder.setBounds(LineLayout.getLength(root), ActionRules.getY(root), getWidth(root), LineLayout.getDepth(root), pending);
                                    // The page takes its nodes and texts from its loaded entry.
                                    ActionRules.processState(pending);
                                    FrameBuilder.attachChild((GameState) holder.slots[7], pending);
                                    if (getWidth((GameState) holder.slots[7]) == holder.phase && LineLayout.getDepth((GameState) holder.slots[7]) == holder.selection) {
                                        GameState content = (GameState) holder.slots[7];
                                        FrameBuilder.attachChild(ActionRules.getRoot(), content);
                                        FrameBuilder.attachChild(null, (GameState) holder.slots[5]);
                                    }
                                    LineLayout.layout(pending);
                                    LineLayout.setFlagValue(false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[9]);
                                    pending.stats[3] = 4;
                                    ActionRules.activate(pending);
                                } else if (FrameBuilder.getPagePhase(pending) == 4 && isSingleStep(pending)) {
                                    root.stats[1] = 0;
                                    holder.slots[0] = pending;
                                    holder.slots[1] = null;
                                    pending.stats[3] = 5;
                                    if (holder.slots[2] != null) {
                                        attach((GameState) holder.slots[2], pending, holder);
                                        holder.slots[2] = null;
                                    } else {
                                        resetNode(pending);
                                        FrameBuilder.dispatchOpcode(pending);
                                    }
                                }
                            }
                        }
                        if (!LineLayout.isBusy(holder)) {
                            FrameBuilder.unregister((GameState) holder.slots[4]);
                            return;
                        }
                    }
                    return;
                }
            case 165:
                {
                    int step = delta;
                    if (!ActionRules.isPaused(node)) {
                        int unitRate;
                        if (node.stats[1] == 65536) {
                            unitRate = 1;
                        } else {
                            unitRate = 0;
                        }
                        if (unitRate == 0) {
                            // scale the step by a 16.16 fixed-point rate, keeping the fraction
                            // The fraction carries across frames in stats[0]. With rate 0x8000
                            // (0.5) and delta 3, scaled is 98304 and step is 1, leaving 32768
                            // carried over.
                            int scaled = (int) ((long) (delta << 16) * node.stats[1] >> 16) + node.stats[0];
                            node.stats[0] = scaled - ((step = scaled >> 16) << 16);
                        }
                        node.stats[2] = node.stats[2] + step;
                        int elapsed = node.stats[2];
                        int count = ((Vector) node.slots[0]).size();
                        for (int index = 0; index < ((Vector) node.slots[0]).size(); index++) {
                            GameState child = (GameState) ((Vector) node.slots[0]).elementAt(index);
                            if (child != null) {
                                if (index >= count) {
                                    step = 0;
                                }
                                update(elapsed, step, child);
                            }
                        }
                    }
                    // The mode marks that children left null slots. Moving the last element into
                    // each hole removes them without keeping order.
                    if (node.mode != 0) {
                        // compact the list by moving the last element into each empty place
                        Vector vector = (Vector) node.slots[0];
                        while (true) {
                            int hole = vector.indexOf(null);
                            if (hole == -1) {
                                break;
                            }
                            vector.setElementAt((GameState) vector.elementAt(vector.size() - 1), hole);
                            vector.removeElementAt(vector.size() - 1);
                        }
                        node.mode = 0;
                        return;
                    }
                    return;
                }
            case 167:
                if (node.stats[0] == 1) {
                    if (((GameState) node.slots[6]).stats[2] > 708) {
                        GameState timer = (GameState) node.slots[6];
                        if (timer != null) {
                            FrameBuilder.stopPlayback(timer);
                            FrameBuilder.unregister(timer);
                        }
                        node.stats[0] = 2;
                        FrameBuilder.unregister(node);
                        layoutScrollbars(true, node);
                        return;
                    }
                } else if (node.stats[0] == 3 && ((GameState) node.slots[6]).stats[2] <= 0) {
                    GameState timer = (GameState) node.slots[6];
                    if (timer != null) {
                        FrameBuilder.stopPlayback(timer);
                        FrameBuilder.unregister(timer);
                    }
                    node.stats[0] = 0;
                    ActionRules.reset(node);
                    FrameBuilder.unregister(node);
                }
                return;
            case 168:
                if (((GameState) node.slots[10]).stats[2] > 24562) {
                    LineLayout.clearTargets(node);
                    return;
                }
                bindSlot(4, 0, node);
                bindSlot(10, 2, node);
                bindSlot(14, 1, node);
                return;
            case 171:
                node.stats[7] = node.stats[7] + delta;
                switch (node.stats[6]) {
                    case 0:
                        if (node.stats[7] >= 4600) {
                            if (ActionRules.checkCondition((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])) {
                                FrameBuilder.appendTask(node);
                            } else {
                                copyIntoSlot((GameState[]) node.slots[11], 0, 17, node);
                                FrameBuilder.vibrateShort();
                            }
                            node.stats[6] = 1;
                            return;
                        }
                        break;
                    case 1:
                        if (node.stats[7] >= 11700) {
                            if (ActionRules.checkFlag((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])) {
                                FrameBuilder.appendTask(node);
                            } else {
                                FrameBuilder.vibrateShort();
                            }
                            node.stats[6] = 2;
                            return;
                        }
                        break;
                    case 2:
                        if (node.stats[7] >= 18600) {
                            GameState game = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
                            if (LineLayout.isVisibleAt(game)) {
                                FrameBuilder.appendTask(node);
                            } else {
                                copyIntoSlot((GameState[]) node.slots[11], 2, 18, node);
                                FrameBuilder.vibrateShort();
                            }
                            if (LineLayout.findState(FrameBuilder.resolveNode(game)) == 6) {
                                for (int index = 0; index < 3; index++) {
                                    GameState part = (GameState) FrameBuilder.nextItem(19 + index, (GameState) node.slots[6]);
                                    ClueRules.setColors(ActionRules.paletteColor(3 + index), part);
                                }
                            } else if (LineLayout.findState(FrameBuilder.resolveNode(game)) != 5) {
                                for (int index = 0; index < 3; index++) {
                                    GameState part = (GameState) FrameBuilder.nextItem(19 + index, (GameState) node.slots[6]);
                                    ClueRules.setColors(ActionRules.paletteColor(index), part);
                                }
                            }
                            node.stats[6] = 3;
                            return;
                        }
                        break;
                    case 3:
                        if (node.stats[7] >= 24000) {
                            if (LineLayout.findState(FrameBuilder.resolveNode((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])) == 6) {
                                FrameBuilder.appendTask(node);
                            } else {
                                FrameBuilder.vibrateShort();
                            }
                            node.stats[6] = 4;
                            return;
                        }
                        break;
                    case 4:
                        if (node.stats[7] >= 27000) {
                            LineLayout.processEvent(node);
                            FrameBuilder.unregister(node);
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 177:
                node.stats[0] = node.stats[0] + delta;
                if (node.stats[0] >= node.stats[1]) {
                    if (node.stats[1] == 0) {
                        LineLayout.setFlagValue(false, (GameState) node.slots[2]);
                    }
                    FrameBuilder.unregister(node);
                }
                return;
            case 201:
                FrameBuilder.stepAnimation(time, delta, node);
                return;
            case 206:
                {
                    // The panel animation lasts 200 units. Each value moves linearly from its
                    // start field toward flags[], reaching the target at 200.
                    if (node.stats[1] + delta < 200) {
                        node.stats[1] = node.stats[1] + delta;
                    } else {
                        node.stats[1] = 200;
                        if (node.stats[3] == 0) {
                            FrameBuilder.attachChild(null, (GameState) node.slots[23]);
                            LineLayout.setFlagValue(true, (GameState) node.slots[19]);
                            LineLayout.setFlagValue(true, (GameState) node.slots[11]);
                            setExpanded(false, node);
                            FrameBuilder.computeBounds((GameState) node.slots[11]);
                            FrameBuilder.computeBounds((GameState) node.slots[19]);
                            LineLayout.setFlagValue(false, (GameState) node.slots[8]);
                            LineLayout.setFlagValue(false, (GameState) node.slots[17]);
                        } else {
                            LineLayout.setFlagValue(true, (GameState) node.slots[23]);
                            LineLayout.setFlagValue(false, (GameState) node.slots[8]);
                            LineLayout.setFlagValue(false, (GameState) node.slots[17]);
                        }
                        node.selection = 0;
                        FrameBuilder.unregister(node);
                    }
                    GameState leftTab = (GameState) node.slots[14];
                    short leftX = (short) (node.timer - (node.timer - node.flags[4]) * node.stats[1] / 200);
                    int leftY = LineLayout.getDepth((GameState) node.slots[2]) - 60;
                    int leftMin = -15 + LineLayout.getDepth((GameState) node.slots[2]) - LineLayout.getDepth((GameState) node.slots[14]);
                    if (leftY <= leftMin) {
                        leftY = leftMin;
                    }
                    FrameBuilder.setPosition(leftX, (short) leftY, leftTab);
                    GameState rightTab = (GameState) node.slots[15];
                    short rightX = (short) (node.level - (node.level - node.flags[5]) * node.stats[1] / 200);
                    int rightY = LineLayout.getDepth((GameState) node.slots[2]) - 60;
                    int rightMin = -15 + LineLayout.getDepth((GameState) node.slots[2]) - LineLayout.getDepth((GameState) node.slots[15]);
                    if (rightY <= rightMin) {
                        rightY = rightMin;
                    }
                    FrameBuilder.setPosition(rightX, (short) rightY, rightTab);
                    GameState panel = (GameState) node.slots[8];
                    FrameBuilder.setPosition((short) (node.limit - (node.limit - node.flags[1]) * node.stats[1] / 200),
                            (short) (node.lastMode - (node.lastMode - node.flags[2]) * node.stats[1] / 200), panel);
                    GameState panelSized = (GameState) node.slots[8];
                    setSize((short) (node.rank - (node.rank - node.flags[3]) * node.stats[1] / 200),
                            (short) (node.phase - (node.phase - node.flags[0]) * node.stats[1] / 200), panelSized);
                    GameState label = (GameState) node.slots[17];
                    FrameBuilder.setPosition(LineLayout.getLength((GameState) node.slots[17]),
                            (short) (node.lastMode - (node.lastMode - node.flags[2]) * node.stats[1] / 200 + LineLayout.getDepth((GameState) node.slots[8]) - LineLayout.getDepth((GameState) node.slots[17])),
                            label);
                    return;
                }
            default:
                return;
        }
    }

    public static void setLanguage(short language) {
        LineLayout.setValue(language, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[10]);
    }

    // Advances the state machine held in state.stats[0] in response to an action code.
    public static void stepState(int action, int stat, GameState state) {
        switch(state.stats[0]) {
        case 3:
            state.stats[0] = 4;
            ActionRules.applyOpcode(16, 0, 0, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
            break;
        case 6:
            {
                {
                    int sum = ActionRules.sumValues((int[])((GameState)((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[14]).slots[1]).slots[2]);
                    if(sum > 0)                     {
                        state.stats[0] = 1;
                        ActionRules.applyOpcode(0, 0, 0, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
                        LineLayout.resetSequence((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
                        FrameBuilder.resetSound();
                        LineLayout.releaseCurrent(state);
                    }                     else                     {
                        FrameBuilder.resetSound();
                        ActionRules.resetState(state);
                        {
                            GameState progress = (GameState)state.slots[1];
                            progress.stats[0] = -1;
                            progress.stats[1] = -1;
                        }
                    }
                }
            }
            break;
        case 0:
            if(action == 0)             {
                ActionRules.resetSelection((GameState)state.slots[1]);
                FrameBuilder.resetSound();
                {
                    int total = ActionRules.sumValues((int[])((GameState)state.slots[1]).slots[2]);
                    if(total != 0)                     {
                        state.stats[0] = 1;
                    }                     else                     {
                        FrameBuilder.setPageIndex(0, (GameState)state.slots[1]);
                        ActionRules.setupMode(2, state);
                    }
                }
            }             else             {
                ActionRules.setupMode(2, state);
            }
            break;
        case 4:
            {
                if(action == 7)                 {
                    {
                        GameState progress = (GameState)state.slots[1];
                        progress.stats[0] = -1;
                        progress.stats[1] = -1;
                    }
                }
                if(action == 8)                 {
                    state.stats[0] = 6;
                }
                else if(action == 10)                 {
                    state.stats[0] = 5;
                    ActionRules.applyOpcode(1, 0, 0, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
                }
                else if(action == 11)                 {
                    state.stats[0] = 7;
                    ActionRules.applyOpcode(20, 0, 0, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
                }
                else if(action == 9 || action == 10)                 {
                }
                else                 {
                    ActionRules.resetState(state);
                }
            }
            break;
        case 5:
            if(action == 11)             {
                state.stats[0] = 7;
                ActionRules.applyOpcode(20, 0, 0, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
            }
            break;
        case 1:
            ActionRules.setupMode(action, state);
            break;
        case 2:
            {
                // A line index other than 0 or 1 leaves tutorial as null, and that null is passed
                // on to LineLayout.initNode.
                int choice = LineLayout.getLineIndex(state);
                GameState tutorial = null;
                if(choice == 0)                 {
                    tutorial = new GameState(104);
                }
                else if(choice == 1)                 {
                    tutorial = new GameState(49);
                }
                GameState game = (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13];
                GameState data = (GameState)state.slots[0];
                GameState model = new GameState(222);
                // Build the new state by reading the serialized item list sequentially.
                {
                    {
                        int[] hours = new int[2];
                        for(int i = 0; i < hours.length; i++)                         hours[i] = -1;
                        // The list starts with a fixed header. Items 0 and 1 go into
                        // model.slots[1], item 2 into stats[0], item 3 is the entry count and item
                        // 4 goes into stats[2]. Entries start at item 5, which is why position
                        // begins at 5.
                        int baseHours = ((Integer)FrameBuilder.nextItem(0, (GameState)((GameState)data.slots[0]).slots[0])).intValue();
                        int extraHours = ((Integer)FrameBuilder.nextItem(1, (GameState)((GameState)data.slots[0]).slots[0])).intValue();
                        hours[0] = baseHours;
                        hours[1] = extraHours;
                        model.slots[1] = hours;
                        int introText = ((Integer)FrameBuilder.nextItem(2, (GameState)((GameState)data.slots[0]).slots[0])).intValue();
                        model.stats[0] = introText;
                    }
                    int roomCount = ((Integer)FrameBuilder.nextItem(3, (GameState)((GameState)data.slots[0]).slots[0])).intValue();
                    int position = 5;
                    model.stats[2] = ((Integer)FrameBuilder.nextItem(4, (GameState)((GameState)data.slots[0]).slots[0])).intValue();
                    for(int r = 0; r < roomCount; r++)                     {
                        GameState room = new GameState(186);
                        {
                            {
                                // Each entry is four items, read in order. The fourth item is a
                                // count value of sub-records that follow it, so one entry uses
                                // 4 + 3 * value items. For example, value = 2 uses 10.
                                for(int k = 0; k < 4; k++)                                 {
                                    int value = ((Integer)FrameBuilder.nextItem(position, (GameState)((GameState)data.slots[0]).slots[0])).intValue();
                                    position++;
                                    switch(k) {
                                    case 0:
                                        {
                                            {
                                                ActionRules.setSlotValue(value, room);
                                            }
                                        }
                                        break;
                                    case 1:
                                        {
                                            {
                                                setPrimaryCount(value, room);
                                            }
                                        }
                                        break;
                                    case 2:
                                        {
                                            {
                                                FrameBuilder.setCounter(value, room);
                                            }
                                        }
                                        break;
                                    case 3:
                                        {
                                            {
                                                if(value != 0)                                                 {
                                                    for(int j = 0; j < value; j++)                                                     {
                                                        // Each sub-record is three items, and
                                                        // position only moves after all three
                                                        // are read.
                                                        GameState clue = new GameState(93);
                                                        int item = ((Integer)FrameBuilder.nextItem(position, (GameState)((GameState)data.slots[0]).slots[0])).intValue();
                                                        ActionRules.setOperand(item, clue);
                                                        int flag = ((Integer)FrameBuilder.nextItem(position + 1, (GameState)((GameState)data.slots[0]).slots[0])).intValue();
                                                        clue.mode = (short) (flag == 1 ? 1 : 0);
                                                        int textId = ((Integer)FrameBuilder.nextItem(position + 2, (GameState)((GameState)data.slots[0]).slots[0])).intValue();
                                                        clue.stats[1] = textId;
                                                        ((Vector)room.slots[2]).addElement(clue);
                                                        position += 3;
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    default:
                                    }
                                }
                                ((Vector)model.slots[3]).addElement(room);
                            }
                        }
                    }
                    int mapStart = position;
                    int rows = ((Integer)FrameBuilder.nextItem(position, (GameState)((GameState)data.slots[0]).slots[0])).intValue();
                    position++;
                    int columns = ((Integer)FrameBuilder.nextItem(position, (GameState)((GameState)data.slots[0]).slots[0])).intValue();
                    position++;
                    GameState cellData = (GameState)FrameBuilder.nextItem(position, (GameState)((GameState)data.slots[0]).slots[0]);
                    position++;
                    // The value block holds rows * columns * 2 ints. For example, 3 by 4 gives 24
                    // ints, copied from the front of cellData.slots[0]. That array must hold at
                    // least that many entries.
                    int[] cells = new int[rows * columns * 2];
                    for(int i = 0; i < cells.length; i++)                     cells[i] = -1;
                    for(int i = 0; i < cells.length; i++)                     cells[i] = ((int[])cellData.slots[0])[i];
                    GameState map = new GameState(cells, 2, columns, rows);
                    model.slots[0] = map;
                    // mapStart + 3 is the position just after the three header items read above
                    // (rows, columns, cellData), so it equals position here. The increment below
                    // keeps the two in step.
                    int planeCount = ((Integer)FrameBuilder.nextItem(mapStart + 3, (GameState)((GameState)data.slots[0]).slots[0])).intValue();
                    position++;
                    for(int p = 0; p < planeCount; p++)                     {
                        int personCount = ((Integer)FrameBuilder.nextItem(position, (GameState)((GameState)data.slots[0]).slots[0])).intValue();
                        GameState plane = new GameState(personCount, 88);
                        ((Vector)model.slots[2]).addElement(plane);
                        position++;
                        int rowCount = (LineLayout.getCount(plane) == 2 ? 2 : 1);
                        for(int row = 0; row < rowCount; row++)                         {
                            // The row width decides how many items each row uses: 5 for a
                            // two-entry plane and 6 otherwise. position must move by exactly this
                            // amount, or every later read is misaligned.
                            int rowWidth = (LineLayout.getCount(plane) == 2 ? 5 : 6);
                            int oneRow = (rowCount == 1 ? 1 : 0);
                            int[] values = new int[7];
                            for(int i = 0; i < values.length; i++)                             values[i] = -1;
                            int item = -1, slot = -1;
                            // Values are spread over 7 slots, skipping slot 1 or slots 4 and 5.
                            while(++item < rowWidth && (++slot) < 7)                             {
                                int value = ((Integer)FrameBuilder.nextItem(position + item, (GameState)((GameState)data.slots[0]).slots[0])).intValue();
                                if(oneRow != 0)                                 {
                                    if(slot == 1)                                     slot++;
                                }                                 else if(slot == 4)                                 {
                                    slot += 2;
                                }
                                values[slot] = value;
                            }
                            ((int[][])plane.slots[2])[row] = values;
                            position += rowWidth;
                        }
                        for(int j = 0; j < LineLayout.getCount(plane); j++)                         {
                            GameState person = new GameState(27);
                            // Each plane entry uses five items: an id at position, then four values
                            // at position + 1 to position + 4.
                            int statementStart = position + 1;
                            int id = ((Integer)FrameBuilder.nextItem(position, (GameState)((GameState)data.slots[0]).slots[0])).intValue();
                            FrameBuilder.setCounter(id, person);
                            for(int k = 0; k < 4; k++)                             {
                                int statement = ((Integer)FrameBuilder.nextItem(statementStart + k, (GameState)((GameState)data.slots[0]).slots[0])).intValue();
                                ((int[])person.slots[2])[k] = statement;
                            }
                            ((GameState[])plane.slots[0])[j] = person;
                            GameState link = new GameState(plane, person, 134);
                            ((Vector)model.slots[4]).addElement(link);
                            position += 5;
                        }
                        int replyStart = position;
                        // Each plane ends with two rows of 8 values, which is 16 items. position is
                        // updated from replyStart only after both rows are read.
                        for(int j = 0; j < 2; j++)                         {
                            int replyCount = 8;
                            int[] replies = new int[replyCount];
                            for(int k = 0; k < replies.length; k++)                             replies[k] = -1;
                            for(int k = 0; k < replyCount; k++)                             {
                                int reply = ((Integer)FrameBuilder.nextItem(replyStart + k, (GameState)((GameState)data.slots[0]).slots[0])).intValue();
                                replies[k] = reply;
                            }
                            ((int[][])plane.slots[1])[j] = replies;
                            replyStart += replyCount;
                        }
                        position = replyStart;
                    }
                    int n = ((Vector)model.slots[3]).size();
                    for(int i = 0; i < n; i++)                     {
                        GameState room = (GameState)((Vector)model.slots[3]).elementAt(i);
                        // Every room first gets a fixed child built from (6, 9). A second pass
                        // then builds a child from each room's own counter and slot index.
                        GameState blank = createEntry(6, 9, data);
                        room.slots[0] = blank;
                    }
                    for(int i = 0; i < ((Vector)model.slots[3]).size(); i++)                     {
                        GameState room = (GameState)((Vector)model.slots[3]).elementAt(i);
                        GameState entry = createEntry(FrameBuilder.getCounter(room), ActionRules.getPrimaryCount(room), data);
                        room.slots[1] = entry;
                    }
                    // data.stats[0] picks how the counters are set. A value of 0 gives rank 1
                    // counter 1 and rank 3 counter 3. A value of 1 marks every sub-record
                    // selected, then gives rank 1 counter 3 and rank 2 counter 1. Any other value
                    // shuffles the counters.
                    if(data.stats[0] == 0)                     {
                        Vector rooms = (Vector)model.slots[3];
                        int size = rooms.size();
                        for(int i = 0; i < size; i++)                         {
                            GameState room = (GameState)rooms.elementAt(i);
                            if(ActionRules.getSecondaryCount(room) == 1)                             FrameBuilder.setCounter(1, room);
                            else if(ActionRules.getSecondaryCount(room) == 3)                             FrameBuilder.setCounter(3, room);
                        }
                    }                     else if(data.stats[0] == 1)                     {
                        Vector rooms = (Vector)model.slots[3];
                        int size = rooms.size();
                        for(int i = 0; i < size; i++)                         {
                            GameState room = (GameState)rooms.elementAt(i);
                            Vector clues = (Vector)room.slots[2];
                            int j = 0;
                            int clueCount = clues.size();
                            while(j < clueCount)                             {
                                GameState clue = (GameState)clues.elementAt(j);
                                clue.selection = 1;
                                j++;
                            }
                            if(ActionRules.getSecondaryCount(room) == 1)                             FrameBuilder.setCounter(3, room);
                            else if(ActionRules.getSecondaryCount(room) == 2)                             FrameBuilder.setCounter(1, room);
                        }
                    }                     else                     {
                        // Shuffle the counters between rooms.
                        Vector rooms = (Vector)model.slots[3];
                        // Each step swaps the counter of room i with the counter of a randomly
                        // picked room j. If j equals i, nothing changes. The multiset of counters
                        // always stays the same.
                        for(int i = 0; i < rooms.size(); i++)                         {
                            int person = FrameBuilder.getCounter((GameState)rooms.elementAt(i));
                            int j = ActionRules.random(false) % rooms.size();
                            GameState room = (GameState)rooms.elementAt(i);
                            FrameBuilder.setCounter(FrameBuilder.getCounter((GameState)rooms.elementAt(j)), room);
                            FrameBuilder.setCounter(person, (GameState)rooms.elementAt(j));
                        }
                    }
                    if(data.stats[0] == 2 || data.stats[0] == 3 || data.stats[0] == 4)                     {
                        int chosen = -1;
                        Vector rooms = (Vector)model.slots[3];
                        int size = rooms.size();
                        int j = ActionRules.random(false) % size;
                        // The search begins one past a random start and wraps around the rooms. It
                        // ends only when it finds a room whose counter is not 6, so at least one
                        // such room must exist. An empty room list gives a modulo by zero.
                        while(chosen == -1)                         {
                            j = (j + 1) % size;
                            if(FrameBuilder.getCounter((GameState)((Vector)model.slots[3]).elementAt(j)) != 6)                             chosen = ActionRules.getSecondaryCount((GameState)((Vector)model.slots[3]).elementAt(j));
                        }
                        model.stats[1] = chosen;
                        ActionRules.getChildByIndex(model);
                    }                     else                     {
                        model.stats[1] = ((GameState)model.slots[0]).stats[1];
                        ActionRules.getChildByIndex(model);
                    }
                    ActionRules.getChildByIndex(model).mode = 1;
                    for(int i = 0; i < ((Vector)model.slots[2]).size(); i++)                     {
                        GameState plane = (GameState)((Vector)model.slots[2]).elementAt(i);
                        if(LineLayout.getCount(plane) == 2)                         {
                            GameState[] persons = (GameState[])plane.slots[0];
                            for(int k = 0; k < 2; k++)                             {
                                FrameBuilder.findChildById(FrameBuilder.getCounter(persons[k]), plane).stats[0] = k;
                                FrameBuilder.findChildById(FrameBuilder.getCounter(persons[k]), plane).stats[3] = k;
                            }
                        }
                    }
                    LineLayout.initNode(model, tutorial, game);
                }
                {
                    {
                        GameState record = (GameState)((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[6]).slots[0];
                        GameState savedGame = FrameBuilder.getItem(4, record);
                        if(LineLayout.isSelected(savedGame))                         {
                            readState(savedGame, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
                            ActionRules.applyOpcode(24, 0, 0, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
                        }                         else                         {
                            ActionRules.applyOpcode(17, 0, 0, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
                        }
                        if(ActionRules.currentValue(game) == 6)                         {
                            state.stats[0] = 3;
                        }                         else if(ActionRules.currentValue(game) == 0)                         {
                            state.stats[0] = 5;
                        }                         else if(ActionRules.currentValue(game) == 7)                         {
                            state.stats[0] = 7;
                        }                         else                         {
                            state.stats[0] = 4;
                        }
                    }
                }
                break;
            }
        case 7:
            if(action == 7)             {
                {
                    ActionRules.applyOpcode(2, 0, 0, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
                    LineLayout.resetSequence((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
                    FrameBuilder.resetSound();
                    LineLayout.releaseCurrent(state);
                    {
                        GameState progress = (GameState)state.slots[1];
                        progress.stats[0] = -1;
                        progress.stats[1] = -1;
                    }
                    state.stats[0] = 0;
                }
            }
            break;
        }
    }

    /**
     * Lengths come from stringLength, not from the array sizes. Two blocks count as equal when
     * their first length values match, whatever follows.
     */
    public static boolean sameContent(Block left, Block right) {
        {
            int length = ActionRules.stringLength(right.chars);
            if(ActionRules.stringLength(left.chars) != length)             return false;
            short[] leftChars = left.chars;
            for(int i = 0; i < length; i++)                 {
                if(right.chars[i] != leftChars[i])                 {
                    return false;
                }
            }
            return true;
        }
    }

    public static void trimTrailingSpaces(Block text) {
        int len = ActionRules.stringLength(text.chars);
        new Block(text);
        while(len > 0 && ((text.chars[len - 1]) == ' '))         {
            ActionRules.shiftBuffer(len - 1, 1, text);
            len--;
        }
    }

	// redraws the grid around the selected index: cell fills, borders and connector bars
	private static void drawHighlights(int selected, GameState state) {
		// Both branches clear the highlight pieces (slots[9], count stats[3]) the same way, so the
		// type test has no effect at this point.
		short type = state.kind;
		if (type != 63 && type != 146) {
			clearSlots(state);
		} else {
			clearSlots(state);
		}
		// re-centre on the newly selected index
		boolean selectionChanged = state.stats[2] != selected;
		state.stats[2] = selected;
		// Centring and pivot repositioning run only when the index actually changed; re-selecting
		// the same index skips them, so stats[2] is written before this test uses the old
		// comparison result.
		if (selectionChanged) {
			type = state.kind;
			if (type != 63 && type != 146) {
				ActionRules.scrollToItem(selected, state);
			} else {
				ActionRules.scrollToItem(selected, state);
				// The pivot offset is the negative remainder of the canvas position within one
				// cell. For a cell width of 20 and a canvas x of 45, 45 % 20 is 5, so pivotX is
				// -(20 - 5) = -15. The y offset uses the row step the same way.
				int pivotX = -(FrameBuilder
						.getSizeByKind(state)
						- LineLayout
								.getLength((GameState) state.slots[12])
						% FrameBuilder.getSizeByKind(state));
				int pivotY = -(LineLayout.getStep(state) - ActionRules
						.getY((GameState) state.slots[12])
						% LineLayout.getStep(state));
				GameState pivot = (GameState) state.slots[24];
				FrameBuilder.setPosition((short) pivotX, (short) pivotY, pivot);
			}
		}
		type = state.kind;
		if (type != 53) {
			// Icons are filled only when the type is not 201 and flags[2] is zero. Type 53
			// never reaches this and uses per-cell sprites instead.
			boolean drawIcons = !(type == 201 || state.flags[2] != 0);
			if (drawIcons) {
				// fill every marked cell
				for (int y = 0; y < ((GameState) state.slots[5]).stats[0]; y++) {
					for (int x = 0; x < ((GameState) state.slots[5]).stats[3]; x++) {
						if (LineLayout.isValidCell(x, y, selected, state)) {
							int iconX = x * FrameBuilder.getSizeByKind(state) + state.phase;
							int iconY = y * LineLayout.getStep(state)
									+ state.level;
							ActionRules.appendElement((GameState) state.slots[12],
									(short) iconX, (short) iconY, FrameBuilder
											.getSizeByKind(state),
									LineLayout.getStep(state),
									ActionRules.getSlotShorts(state), state);
						}
					}
				}
			}
		} else {
			// per-cell sprites: plain style or white overlay depending on ownership
			for (int y = 0; y < ((GameState) state.slots[5]).stats[0]; y++) {
				for (int x = 0; x < ((GameState) state.slots[5]).stats[3]; x++) {
					if (FrameBuilder.isSlotOccupied(LineLayout.getCell(x, y, (GameState) state.slots[5]), state)) {
						int cell = x + ((GameState) state.slots[5]).stats[3] * y;
						if (LineLayout.isValidCell(x, y, selected, state)) {
							// A selected index that is in the owned set shows the palette overlay.
							// Otherwise it shows the plain style from slots[14]. Exactly one of
							// the two sprites for the cell is left enabled.
							if (!FrameBuilder.isActive(selected, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])) {
								LineLayout.setImage((GameState) state.slots[14], ((GameState[]) state.slots[24])[cell]);
								LineLayout.setFlagValue(true, ((GameState[]) state.slots[24])[cell]);
								LineLayout.setFlagValue(false, ((GameState[]) state.slots[8])[cell]);
							} else {
								LineLayout.setFlagValue(false, ((GameState[]) state.slots[24])[cell]);
								setColors((short[]) state.slots[34], ((GameState[]) state.slots[8])[cell]);
								LineLayout.setFlagValue(true, ((GameState[]) state.slots[8])[cell]);
							}
						} else {
							GameState owned = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
							// Unmarked cells are tested by their own cell value, not by the
							// selected index. Owned values get a white overlay, and the rest get
							// the style from slots[13].
							if (!FrameBuilder.isActive(LineLayout.getCell(x, y, (GameState) state.slots[5]), owned)) {
								LineLayout.setImage((GameState) state.slots[13], ((GameState[]) state.slots[24])[cell]);
								LineLayout.setFlagValue(true, ((GameState[]) state.slots[24])[cell]);
								LineLayout.setFlagValue(false, ((GameState[]) state.slots[8])[cell]);
							} else {
								LineLayout.setFlagValue(false, ((GameState[]) state.slots[24])[cell]);
								GameState overlay = ((GameState[]) state.slots[8])[cell];
								setColors(ActionRules.createTriple(255, 255, 255), overlay);
								LineLayout.setFlagValue(true, ((GameState[]) state.slots[8])[cell]);
							}
						}
					}
				}
			}
		}
		// borders on the outer edges of the marked area
		for (int y = 0; y < ((GameState) state.slots[5]).stats[0]; y++) {
			for (int x = 0; x < ((GameState) state.slots[5]).stats[3]; x++) {
				if (LineLayout.isValidCell(x, y, selected, state)) {
					if (!LineLayout.isValidCell(x - 1, y, selected, state) && (!FrameBuilder.isCellFlagged(x - 1, y, (GameState) state.slots[5]) || !FrameBuilder.isCellFlagged(x, y, (GameState) state.slots[5]))) {
						ActionRules.drawCursorSprite(x, y, 2, state);
						ActionRules.appendElement((GameState) state.slots[12], (short) (x * FrameBuilder.getSizeByKind(state) + state.phase - ActionRules.getLineWidth(state) / 2),
								(short) (y * LineLayout.getStep(state) + state.level - ActionRules.getLineWidth(state) / 2), ActionRules.getLineWidth(state), (short) (LineLayout.getStep(state) + ActionRules.getLineWidth(state)),
								ActionRules.createTriple(255, 255, 255), state);
					}
					if (!LineLayout.isValidCell(x + 1, y, selected, state) && (!FrameBuilder.isCellFlagged(x + 1, y, (GameState) state.slots[5]) || !FrameBuilder.isCellFlagged(x, y, (GameState) state.slots[5]))) {
						ActionRules.drawCursorSprite(x, y, 3, state);
						ActionRules.appendElement((GameState) state.slots[12], (short) (x * FrameBuilder.getSizeByKind(state) + state.phase + FrameBuilder.getSizeByKind(state) - ActionRules.getLineWidth(state) / 2),
								(short) (y * LineLayout.getStep(state) + state.level - ActionRules.getLineWidth(state) / 2), ActionRules.getLineWidth(state), (short) (LineLayout.getStep(state) + ActionRules.getLineWidth(state)),
								ActionRules.createTriple(255, 255, 255), state);
					}
					if (!LineLayout.isValidCell(x, y - 1, selected, state) && (!FrameBuilder.isCellFlagged(x, y - 1, (GameState) state.slots[5]) || !FrameBuilder.isCellFlagged(x, y, (GameState) state.slots[5]))) {
						ActionRules.drawCursorSprite(x, y, 0, state);
						ActionRules.appendElement((GameState) state.slots[12], (short) (x * FrameBuilder.getSizeByKind(state) + state.phase - ActionRules.getLineWidth(state) / 2),
								(short) (y * LineLayout.getStep(state) + state.level - ActionRules.getLineWidth(state) / 2), (short) (FrameBuilder.getSizeByKind(state) + ActionRules.getLineWidth(state)), ActionRules.getLineWidth(state),
								ActionRules.createTriple(255, 255, 255), state);
					}
					if (!LineLayout.isValidCell(x, y + 1, selected, state) && (!FrameBuilder.isCellFlagged(x, y + 1, (GameState) state.slots[5]) || !FrameBuilder.isCellFlagged(x, y, (GameState) state.slots[5]))) {
						ActionRules.drawCursorSprite(x, y, 1, state);
						ActionRules.appendElement((GameState) state.slots[12], (short) (x * FrameBuilder.getSizeByKind(state) + state.phase - ActionRules.getLineWidth(state) / 2),
								(short) (y * LineLayout.getStep(state) + state.level + LineLayout.getStep(state) - ActionRules.getLineWidth(state) / 2), (short) (FrameBuilder.getSizeByKind(state) + ActionRules.getLineWidth(state)),
								ActionRules.getLineWidth(state), ActionRules.createTriple(255, 255, 255), state);
					}
					short kind = state.kind;
					if ((kind == 63 || kind == 146) && FrameBuilder.isCellFlagged(x, y, (GameState) state.slots[5])) {
						// connector bar towards the first open, unmarked neighbour
						short offsetX;
						int offsetY;
						int vertical;
						if (FrameBuilder.isCellFlagged(x, y + 1, (GameState) state.slots[5]) && !LineLayout.isValidCell(x, y + 1, selected, state)) {
							offsetX = 0;
							offsetY = LineLayout.getStep(state);
							vertical = 1;
						} else if (FrameBuilder.isCellFlagged(x, y - 1, (GameState) state.slots[5]) && !LineLayout.isValidCell(x, y - 1, selected, state)) {
							offsetX = 0;
							offsetY = 0;
							vertical = 1;
						} else if (FrameBuilder.isCellFlagged(x - 1, y, (GameState) state.slots[5]) && !LineLayout.isValidCell(x - 1, y, selected, state)) {
							vertical = 0;
							offsetX = 0;
							offsetY = ActionRules.getLineWidth(state) / 2;
						} else {
							if (!FrameBuilder.isCellFlagged(x + 1, y, (GameState) state.slots[5]) || LineLayout.isValidCell(x + 1, y, selected, state)) {
								continue;
							}
							vertical = 0;
							offsetX = FrameBuilder.getSizeByKind(state);
							offsetY = ActionRules.getLineWidth(state) / 2;
						}
						GameState canvas = (GameState) state.slots[12];
						int left = x * FrameBuilder.getSizeByKind(state) + state.phase + offsetX;
						int shift = vertical != 0 ? ActionRules.getLineWidth(state) : -ActionRules.getBarWidth(state);
						short x1 = (short) (left + shift / 2);
						int top = y * LineLayout.getStep(state) + state.level + offsetY;
						short lift = vertical != 0 ? ActionRules.getBarWidth(state) : 0;
						short y1 = (short) (top - lift / 2);
						short width1 = vertical != 0 ? LineLayout.getPriority(state) : ActionRules.getBarWidth(state);
						short height1 = vertical != 0 ? ActionRules.getBarWidth(state) : LineLayout.getPriority(state);
						ActionRules.appendElement(canvas, x1, y1, width1, height1, ActionRules.createTriple(255, 255, 255), state);
						GameState canvas2 = (GameState) state.slots[12];
						int stepX = vertical != 0 ? 1 : 0;
						int left2 = (x + stepX) * FrameBuilder.getSizeByKind(state) + state.phase + offsetX;
						short shift2 = vertical != 0 ? ActionRules.getLineWidth(state) : ActionRules.getBarWidth(state);
						short x2 = (short) (left2 - shift2 / 2);
						int stepY = vertical != 0 ? 0 : 1;
						short y2 = (short) ((y + stepY) * LineLayout.getStep(state) + state.level + offsetY - ActionRules.getBarWidth(state) / 2);
						short width2 = vertical != 0 ? LineLayout.getPriority(state) : ActionRules.getBarWidth(state);
						short height2 = vertical != 0 ? ActionRules.getBarWidth(state) : LineLayout.getPriority(state);
						ActionRules.appendElement(canvas2, x2, y2, width2, height2, ActionRules.createTriple(255, 255, 255), state);
						GameState canvas3 = (GameState) state.slots[12];
						short x3 = (short) (x * FrameBuilder.getSizeByKind(state) + state.phase + offsetX);
						short y3 = (short) (y * LineLayout.getStep(state) + state.level + offsetY);
						short width3 = vertical != 0 ? FrameBuilder.getSizeByKind(state) : 1;
						short height3 = vertical != 0 ? 1 : LineLayout.getStep(state);
						ActionRules.appendElement(canvas3, x3, y3, width3, height3, ActionRules.createTriple(255, 255, 255), state);
					}
				}
			}
		}
		// Only type 63 shows a tag under the selected entry, and only while flags[2] is zero
		// and the selection is owned. In every other case that tag is hidden.
		if (state.kind == 63) {
			if (state.flags[2] == 0) {
				GameState owned = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
				if (FrameBuilder.isActive(state.stats[2], owned)) {
					GameState entry = ((GameState[]) state.slots[16])[state.stats[2]];
					int index = state.stats[2];
					// The tag is centred under slots[2] using half the width difference. For
					// widths of 80 and 30 the gap is 50, so the tag is inset by 25.
					short widthGap = (short) (getWidth((GameState) entry.slots[2]) - getWidth((GameState) entry.slots[22]));
					GameState label = (GameState) entry.slots[16];
					ActionRules.setSourceAndRefresh(fetchText(103 + index), label);
					GameState tag = (GameState) entry.slots[22];
					FrameBuilder.setPosition((short) (LineLayout.getLength((GameState) entry.slots[2]) + widthGap / 2), (short) (ActionRules.getY((GameState) entry.slots[2]) + LineLayout.getDepth((GameState) entry.slots[2])), tag);
					LineLayout.setFlagValue(true, (GameState) entry.slots[22]);
				} else {
					LineLayout.setFlagValue(false, (GameState) ((GameState[]) state.slots[16])[state.stats[2]].slots[22]);
				}
			} else {
				LineLayout.setFlagValue(false, (GameState) ((GameState[]) state.slots[16])[state.stats[2]].slots[22]);
			}
		}
		ActionRules.refreshCells(selected, state);
	}

	// ----------------------------------------- basic helpers
	public static short getLanguage() {
		GameState root = ActionRules.getRoot();
		// Reads the language from the root's slots[10], then that node's slots[10].
		GameState settings = (GameState) root.slots[10];
		GameState language = (GameState) settings.slots[10];
		return FrameBuilder.getOperand(language);
	}

	// ----------------------------------------- deserialize into state
	public static void readState(GameState source, GameState state) {
		switch (state.kind) {
			case 3 :
				state.stats[1] = readByte(source);
				state.stats[0] = readByte(source);
				return;
			case 27 :
				state.stats[7] = readByte(source);
				state.stats[5] = readByte(source);
				state.stats[4] = readByte(source);
				state.stats[1] = readByte(source);
				state.stats[2] = readByte(source);
				state.stats[6] = readByte(source);
				state.stats[0] = readByte(source);
				state.stats[3] = readByte(source);
				for (int i = 0; i < 3; i++) {
					((int[]) state.slots[0])[i] = readByte(source);
				}
				return;
			case 34 :
				if (LineLayout.isSelected(source)) {
					state.mode = readByte(source);
					GameState child = (GameState) state.slots[2];
					child.stats[0] = FrameBuilder.readInt(source);
					for (int i = 0; i < 8; i++) {
						((int[]) state.slots[4])[i] = FrameBuilder.readInt(source);
					}
				}
				return;
			case 39 :
				for (int i = 0; i < 4; i++) {
					((int[]) state.slots[0])[i] = readByte(source);
				}
				return;
			case 44 :
				state.stats[0] = FrameBuilder.readInt(source);
				state.stats[1] = state.stats[0];
				return;
			case 49 :
				state.stats[0] = FrameBuilder.readInt(source);
				state.stats[1] = state.stats[0];
				state.stats[2] = readByte(source);
				state.stats[3] = readByte(source);
				return;
			case 60 :
				if (LineLayout.isSelected(source)) {
					// Any byte other than 1 reads as 0, so the sound flag is always 0 or 1.
					int soundOn = readByte(source) == 1 ? 1 : 0;
					FrameBuilder.readShortBigEndian(source);
					readByte(source);
					readByte(source);
					FrameBuilder.readShortBigEndian(source);
					FrameBuilder.readShortBigEndian(source);
					boolean vibrationOn = readByte(source) == 1;
					int language = FrameBuilder.readInt(source);
					int setting = FrameBuilder.readInt(source);
					state.mode = (short) (readByte(source) == 1 ? 1 : 0);
					readState(source, (GameState) state.slots[0]);
					int[] ints = (int[]) state.slots[4];
					for (int i = 0; i < 12; i++) {
						ints[i] = readByte(source);
					}
					int[] ints1 = (int[]) state.slots[1];
					for (int i = 0; i < 12; i++) {
						ints1[i] = readByte(source);
					}
					GameState sound = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11];
					sound.mode = (short) soundOn;
					// A zero sound flag clears the sound's first child node.
					if (soundOn == 0) {
						FrameBuilder.stopPlayback((GameState) sound.slots[0]);
					}
					LineLayout.setEnabled(vibrationOn, LineLayout.getCachedEntry());
					setLanguage((short) language);
					setEnabled((short) setting, state);
				}
				return;
			case 67 : {
				byte count = readByte(source);
				for (int i = 0; i < count; i++) {
					GameState section = new GameState(39);
					readState(source, section);
					FrameBuilder.enqueue(section, (GameState) state.slots[0]);
				}
				return;
			}
			case 87 :
				for (int i = 0; i < 3; i++) {
					((int[]) state.slots[0])[i] = readByte(source);
				}
				return;
			case 93 :
				state.stats[0] = readByte(source);
				state.selection = (short) (readByte(source) == 1 ? 1 : 0);
				return;
			case 98 :
				state.stats[1] = FrameBuilder.readInt(source);
				state.stats[0] = readByte(source);
				state.mode = (short) (readByte(source) == 1 ? 1 : 0);
				return;
			case 104 :
				state.stats[0] = FrameBuilder.readInt(source);
				state.stats[1] = state.stats[0];
				state.stats[2] = readByte(source);
				state.stats[3] = readByte(source);
				return;
			case 134 :
				readState(source, (GameState) state.slots[1]);
				return;
			case 158 :
				state.stats[0] = readByte(source);
				for (int i = 0; i < 12; i++) {
					((int[]) state.slots[0])[i] = readByte(source);
				}
				// When the stored index lies outside the 12-entry array, stats[1] becomes -1
				// instead of an entry.
				if (state.stats[0] >= 0 && state.stats[0] < ((int[]) state.slots[0]).length) {
					state.stats[1] = ((int[]) state.slots[0])[state.stats[0]];
					return;
				}
				state.stats[1] = -1;
				return;
			case 159 :
				for (int i = 0; i < 7; i++) {
					((int[]) state.slots[0])[i] = readByte(source);
				}
				state.stats[0] = readByte(source);
				return;
			case 185 :
				if (LineLayout.isSelected(source)) {
					for (int i = 0; i < 13; i++) {
						((boolean[]) state.slots[0])[i] = readByte(source) == 1;
					}
					for (int i = 0; i < 12; i++) {
						((boolean[]) state.slots[2])[i] = readByte(source) == 1;
					}
					for (int i = 0; i < 12; i++) {
						((boolean[]) state.slots[3])[i] = readByte(source) == 1;
					}
					for (int i = 0; i < 12; i++) {
						((boolean[]) state.slots[4])[i] = readByte(source) == 1;
					}
					for (int i = 0; i < 12; i++) {
						((boolean[]) state.slots[1])[i] = readByte(source) == 1;
					}
				}
				return;
			case 186 :
				readState(source, (GameState) state.slots[0]);
				for (int i = 0; i < ((Vector) state.slots[2]).size(); i++) {
					readState(source,
							(GameState) ((Vector) state.slots[2]).elementAt(i));
				}
				state.stats[1] = readByte(source);
				state.mode = (short) (readByte(source) == 1 ? 1 : 0);
				return;
			case 189 :
				state.stats[0] = readByte(source);
				return;
			case 191 :
				for (int i = 0; i < ((Vector) state.slots[0]).size(); i++) {
					readState(source,
							(GameState) ((Vector) state.slots[0]).elementAt(i));
				}
				return;
			case 198 : {
				// The copy reads straight from the source buffer at source.stats[1]. That
				// position must then advance by count, or later reads would parse the payload
				// again as fields.
				seekTo(0, state);
				ActionRules.setModeFlag(FrameBuilder.readInt(source) == 1, state);
				byte[] bytes = (byte[]) state.slots[0];
				int count = FrameBuilder.getCount(state);
				// copy the raw payload straight from the source buffer at its read position
				System.arraycopy((byte[]) source.slots[0],
						source.stats[1],
						bytes,
						0,
						count);
				source.stats[1] = source.stats[1] + count;
				state.mode = 0;
				return;
			}
			case 222 :
				state.stats[1] = readByte(source);
				for (int i = 0; i < ((Vector) state.slots[3]).size(); i++) {
					readState(source, (GameState) ((Vector) state.slots[3]).elementAt(i));
				}
				for (int i = 0; i < ((Vector) state.slots[4]).size(); i++) {
					readState(source,
							(GameState) ((Vector) state.slots[4]).elementAt(i));
				}
				return;
			case 229 : {
				state.stats[1] = FrameBuilder.readInt(source);
				byte size = readByte(source);
				for (int i = 0; i < size; i++) {
					addUnique(FrameBuilder.readInt(source), state);
				}
				return;
			}
			default :
				readState(source, (GameState) state.slots[10]);
				state.stats[1] = readByte(source);
				state.mode = readByte(source);
				state.limit = readByte(source);
				state.selection = readByte(source);
				readState(source, (GameState) state.slots[3]);
				boolean[] flags = (boolean[]) state.slots[1];
				for (int i = 0; i < 6; i++) {
					flags[i] = readByte(source) == 1;
				}
				boolean[] flags1 = (boolean[]) state.slots[2];
				for (int i = 0; i < 9; i++) {
					flags1[i] = readByte(source) == 1;
				}
				boolean[] flags2 = (boolean[]) state.slots[0];
				for (int i = 0; i < 12; i++) {
					flags2[i] = readByte(source) == 1;
				}
				readState(source, (GameState) state.slots[4]);
				readState(source, (GameState) state.slots[5]);
				readState(source, (GameState) state.slots[9]);
				readState(source, (GameState) state.slots[8]);
				// slots[11] may be null for some states and is read only when present. All
				// other sub-states are read unconditionally, in this fixed order.
				if (state.slots[11] != null) {
					readState(source, (GameState) state.slots[11]);
				}
				return;
		}
	}

	/**
	 * Links the two states into the target, then drops slots 16, 26 and 27 and sets stats[5] to
	 * 2.
	 */
	public static void linkAndReset(GameState first, GameState second, GameState target) {
		ActionRules.initNode(first, second, target);
		target.slots[16] = null;
		target.slots[27] = null;
		target.slots[26] = null;
		target.stats[5] = 2;
	}

    public static void releaseState(GameState state) {
        switch (state.kind) {
        case 0:
            state.slots[7] = null;
            FrameBuilder.unregister(state);
            break;
        case 10:
            if (state.slots[6] != null) {
                FrameBuilder.stopPlayback((GameState) state.slots[6]);
                FrameBuilder.unregister((GameState) state.slots[6]);
            }
            state.slots[6] = null;
            state.slots[6] = null;
            state.slots[7] = null;
            FrameBuilder.collapseTree((GameState) state.slots[5]);
            state.slots[5] = null;
            FrameBuilder.unregister(state);
            break;
        case 33:
        case 99:
            FrameBuilder.unregister(state);
            break;
        case 88:
            for (int i = 0; i < 2; ++i) {
                if (((int[][]) state.slots[1])[i] != null) {
                    ((int[][]) state.slots[1])[i] = null;
                }
            }

            state.slots[1] = null;
            for (int i = 0; i < 7; ++i) {
                if (((int[][]) state.slots[2])[i] != null) {
                    ((int[][]) state.slots[2])[i] = null;
                }
            }

            state.slots[2] = null;
            for (int i = 0; i < state.stats[0]; ++i) {
                releaseState(((GameState[]) state.slots[0])[i]);
                ((GameState[]) state.slots[0])[i] = null;
            }
            state.slots[0] = null;
            break;
        case 122:
            if (state.slots[0] != null) {
                state.slots[0] = null;
            }
            releaseState((GameState) state.slots[1]);
            state.slots[1] = null;
            break;
        case 6:
            if (state.slots[10] != null) {
                releaseState((GameState) state.slots[10]);
                state.slots[10] = null;
            }
            if (state.slots[3] != null) {
                state.slots[3] = null;
            }
            if (state.slots[1] != null) {
                for (int i = 0; i < 6; ++i) {
                    ((boolean[]) state.slots[1])[i] = false;
                }

                state.slots[1] = null;
            }
            if (state.slots[2] != null) {
                for (int i = 0; i < 9; ++i) {
                    ((boolean[]) state.slots[2])[i] = false;
                }

                state.slots[2] = null;
            }
            if (state.slots[0] != null) {
                for (int i = 0; i < 12; ++i) {
                    ((boolean[]) state.slots[0])[i] = false;
                }

                state.slots[0] = null;
            }
            if (state.slots[4] != null) {
                releaseState((GameState) state.slots[4]);
                state.slots[4] = null;
            }
            if (state.slots[5] != null) {
                releaseState((GameState) state.slots[5]);
                state.slots[5] = null;
            }
            if (state.slots[9] != null) {
                releaseState((GameState) state.slots[9]);
                state.slots[9] = null;
            }
            if (state.slots[6] != null) {
                state.slots[6] = null;
            }
            state.slots[7] = null;
            if (state.slots[8] != null) {
                state.slots[8] = null;
            }
            if (state.slots[11] != null) {
                state.slots[11] = null;
            }
            break;
        case 67:
            // drain the queue before releasing it
            while (true) {
                boolean empty = false;
                // The loop ends only when stats[0] of the queue reaches zero, so dequeue must
                // lower that count on every call or this never terminates.
                if (((GameState) state.slots[0]).stats[0] == 0) {
                    empty = true;
                }
                if (empty) {
                    break;
                }
                releaseState(ActionRules.dequeue((GameState) state.slots[0]));
            }
            releaseState((GameState) state.slots[0]);
            state.slots[0] = null;
            state.slots[1] = null;
            break;
        case 27:
            state.slots[0] = null;
            state.slots[1] = null;
            state.slots[2] = null;
            break;
        case 191:
            for (int i = 0; i < ((Vector) state.slots[0]).size(); ++i) {
                releaseState((GameState) ((Vector) state.slots[0]).elementAt(i));
            }
            ((Vector) state.slots[0]).removeAllElements();
            break;
        case 222:
            state.slots[1] = null;
            for (int i = 0; i < ((Vector) state.slots[3]).size(); ++i) {
                releaseState((GameState) ((Vector) state.slots[3]).elementAt(i));
            }
            ((Vector) state.slots[3]).removeAllElements();
            for (int i = 0; i < ((Vector) state.slots[4]).size(); ++i) {
                ((Vector) state.slots[4]).elementAt(i);
            }
            ((Vector) state.slots[4]).removeAllElements();
            for (int i = 0; i < ((Vector) state.slots[2]).size(); ++i) {
                releaseState((GameState) ((Vector) state.slots[2]).elementAt(i));
            }
            ((Vector) state.slots[2]).removeAllElements();
            state.slots[2] = null;
            releaseState((GameState) state.slots[0]);
            state.slots[0] = null;
            break;
        case 39:
            state.slots[0] = null;
            break;
        case 213:
            state.slots[0] = null;
            break;
        case 158:
            state.slots[0] = null;
            break;
        case 186:
            state.slots[0] = null;
            state.slots[1] = null;
            for (int i = 0; i < ((Vector) state.slots[2]).size(); ++i) {
                ((Vector) state.slots[2]).elementAt(i);
            }
            ((Vector) state.slots[2]).removeAllElements();
            break;
        case 189:
            state.slots[0] = null;
            break;
        case 229:
            state.slots[0] = null;
            break;
        case 179:
            state.slots[4] = null;
            if (state.slots[5] != null) {
                for (int i = 0; i < 12; ++i) {
                    ((int[][]) state.slots[5])[i] = null;
                    ((byte[][]) state.slots[0])[i] = null;
                    ((byte[][]) state.slots[1])[i] = null;
                    ((byte[][]) state.slots[2])[i] = null;
                    ((byte[][]) state.slots[3])[i] = null;
                }
                state.slots[5] = null;
                state.slots[0] = null;
                state.slots[1] = null;
                state.slots[2] = null;
                state.slots[3] = null;
            }
            break;
        case 26:
            if (state.slots[0] != null) {
                state.slots[0] = null;
            }
            if (state.slots[1] != null) {
                state.slots[1] = null;
            }
            break;
        default:
            FrameBuilder.unregister(state);
            break;
        }
    }

    public static GameState findOwner(GameState state) {
        if (state.kind != 113) {
            return (GameState) state.slots[1];
        }
        return findOwner((GameState) state.slots[0]);
    }

    /**
     * Redraws the route for kind 53: old route cells and arrow markers are detached, the shortest
     * path from the player's cell to destination is rebuilt, each segment is drawn, and the end
     * arrow and badge are placed.
     */
    public static void updateTrack(int destination, GameState view) {
        switch (view.kind) {
        case 53:
            drawHighlights(destination, view);
            if (view.slots[19] != null) {
                for (int k = 0; k < ((GameState) view.slots[5]).stats[3] * ((GameState) view.slots[5]).stats[0]; ++k) {
                    if (((GameState[]) view.slots[19])[k] != null) {
                        FrameBuilder.attachChild(null, ((GameState[]) view.slots[19])[k]);
                        ((GameState[]) view.slots[19])[k] = null;
                    }
                    view.stats[5] = 0;
                }

            }
            if (view.slots[23] != null) {
                for (int k = 0; k < 4; ++k) {
                    if (((GameState[]) view.slots[23])[k] != null) {
                        FrameBuilder.attachChild(null, ((GameState[]) view.slots[23])[k]);
                    }
                }
            }
            if (view.slots[22] != null) {
                FrameBuilder.attachChild(null, (GameState) view.slots[22]);
            }
            if (ActionRules.getPrimaryCount(FrameBuilder.getActiveEntity((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])) == destination) {
                break;
            }
            GameState grid = (GameState) view.slots[5];
            int start = ActionRules.getPrimaryCount(FrameBuilder.getActiveEntity((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]));
            GameState paths = new GameState((int[][]) grid.slots[5], 12);
            boolean sameStart = false;
            if (paths.stats[0] == start) {
                sameStart = true;
            }
            if (!sameStart) {
                paths.stats[0] = start;
                LineLayout.shortestPaths(paths);
            }
            int[] route = new int[paths.stats[1]];
            for (int i = 0; i < paths.stats[1]; ++i) {
                route[i] = 1000;
            }
            FrameBuilder.copyChain(route, destination, 0, paths);
            releaseState(paths);
            // 1000 marks the unused tail of the route
            int length = 0;
            while (true) {
                if (route[length] != 1000) {
                    length++;
                    continue;
                }
                break;
            }
            byte cellX = -1;
            byte cellY = -1;
            byte nextX = -1;
            byte nextY = -1;
            int step = length;
            int prevX = 0;
            GameState player = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
            // A route of length zero makes this index -1. The case where the player is already on
            // destination is handled above and never gets here.
            view.stats[6] = route[length - 1];
            // walk the route backwards, drawing each segment
            while (true) {
                --step;
                int previous;
                // At step 0 the previous node is the target destination, since route holds only the
                // nodes that lie after it.
                if (step == 0) {
                    previous = destination;
                } else {
                    previous = route[step - 1];
                }
                int current = route[step];
                if ((view.stats[6] == current) && ((!FrameBuilder.isSlotOccupied(current, view)) || (FrameBuilder.isActive(current, player)))) {
                    if ((FrameBuilder.isSlotOccupied(previous, view)) && (previous != view.stats[2])
                            && (!FrameBuilder.isActive(previous, player))) {
                        view.stats[6] = current;
                    } else {
                        view.stats[6] = previous;
                    }
                }
                prevX = cellX;
                int prevY = cellY;
                cellX = cellAt(current, previous, (GameState) view.slots[5]);
                cellY = LineLayout.byteAt(current, previous, (GameState) view.slots[5]);
                if (!((cellX == nextX) && (cellY == nextY) || (cellX == -1) || (cellY == -1) || (nextX == -1) || (nextY == -1))) {
                    if ((cellX == nextX) || (cellY == nextY)) {
                        if ((cellX != nextX) || (cellY != nextY)) {
                            FrameBuilder.drawCell((int) cellX, (int) cellY, (int) nextX, (int) nextY, view);
                        }
                    } else if (((prevX != nextX) || (prevY <= nextY)) && ((prevX != nextX) || (prevY >= nextY))) {
                        FrameBuilder.drawCell((int) cellX, (int) cellY, (int) cellX, (int) nextY, view);
                        FrameBuilder.drawCell((int) nextX, (int) nextY, (int) cellX, (int) nextY, view);
                    } else {
                        FrameBuilder.drawCell((int) cellX, (int) cellY, (int) nextX, (int) cellY, view);
                        FrameBuilder.drawCell((int) nextX, (int) nextY, (int) nextX, (int) cellY, view);
                    }
                }
                nextX = cellAt(previous, current, (GameState) view.slots[5]);
                nextY = LineLayout.byteAt(previous, current, (GameState) view.slots[5]);
                FrameBuilder
                        .drawCell(((int) cellX), ((int) cellY), ((int) nextX), ((int) nextY), view);
                if (step == 0) {
                    int arrow = 1;
                    int offsetX = 0;
                    int offsetY = 0;
                    if (nextX == cellX) {
                        if (nextY < cellY) {
                            arrow = 1;
                            offsetY = -LineLayout.getStep(view);
                        } else {
                            arrow = 3;
                            offsetY = LineLayout.getStep(view);
                        }
                    } else if (nextY == cellY) {
                        if (nextX < cellX) {
                            arrow = 0;
                            offsetX = -FrameBuilder.getSizeByKind(view);
                        } else {
                            arrow = 2;
                            offsetX = FrameBuilder.getSizeByKind(view);
                        }
                    }
                    FrameBuilder.attachChild((GameState) view.slots[12], ((GameState[]) view.slots[23])[arrow]);
                    GameState marker = ((GameState[]) view.slots[23])[arrow];
                    FrameBuilder.setPosition(
                            ((short) (nextX * FrameBuilder.getSizeByKind(view) + view.phase + ((FrameBuilder.getSizeByKind(view) - getWidth(((GameState[]) view.slots[23])[arrow]) + offsetX) / 2) - (getWidth(((GameState[]) view.slots[23])[arrow])
                                    % 2))),
                            ((short) (nextY * LineLayout.getStep(view) + view.level + ((LineLayout.getStep(view) - LineLayout.getDepth(((GameState[]) view.slots[23])[arrow])
                            + offsetY) / 2) - (LineLayout.getDepth(((GameState[]) view.slots[23])[arrow]) % 2))), marker);
                }
                if (step <= 0) {
                    break;
                }
            }
            if (FrameBuilder.isAtTarget(view)) {
                FrameBuilder.attachChild(null, (GameState) view.slots[22]);
            } else {
                FrameBuilder.attachChild(((GameState[]) view.slots[33])[view.stats[2]], (GameState) view.slots[22]);
                LineLayout.setFlagValue(true, (GameState) view.slots[22]);
                GameState badge = (GameState) view.slots[22];
                FrameBuilder.setPosition(
                        ((short) ((getWidth(((GameState[]) view.slots[33])[view.stats[2]]) - getWidth((GameState) view.slots[22])) / 2)),
                        ((short) ((LineLayout.getDepth(((GameState[]) view.slots[33])[view.stats[2]]) - LineLayout.getDepth((GameState) view.slots[22])) / 2)), badge);
            }
            break;
        case 201:
            drawHighlights(destination, view);
            return;
        default:
            // For kinds other than 53 and 201, the player's selection is set to destination only
            // when it differs from the current one.
            if (view.stats[2] != destination) {
                ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).selection = (byte) destination;
            }
            drawHighlights(destination, view);
            return;
        }
        ActionRules.arrangeItems(view);
    }

    /**
     * The other argument is not used. The result is the width of the label's shown text in the
     * font held in slots[3], cut down to a short.
     */
    public static short computeOffset(GameState state, GameState other) {
        GameState list = (GameState) state.slots[3];
        return (short) FrameBuilder.scanValue(ActionRules.getText(state), list);
    }

    public static void placeNode(int index, Block label, GameState screen) {
        int slot = slotOffset(index);
        GameState row = LineLayout.nodeAt(slot, (GameState) screen.slots[2]);
        GameState labelNode = LineLayout.nodeAt(6, row);
        int childIndex = ActionRules.indexInParent(labelNode);
        GameState parent = ActionRules.getParentNode(labelNode);
        FrameBuilder.attachChild(null, labelNode);
        ActionRules.setSourceAndRefresh(new Block(label), labelNode);
        short lineCount = labelNode.flags[2];
        short rowDepth = LineLayout.pair(getWidth(row), LineLayout.getDepth(row))[1];
        int height = lineCount * getLineHeight(labelNode) + 2 + 2;
        GameState prevRow = LineLayout.nodeAt(slot - 1, (GameState) screen.slots[2]);
        adjustHeight(height, rowDepth, screen);
        setSize(LineLayout.pair(getWidth(row), LineLayout.getDepth(row))[0], (short) height, row);
        FrameBuilder.setPosition(LineLayout.pair(LineLayout.getLength(row), ActionRules.getY(row))[0],
                (short) (LineLayout.pair(LineLayout.getLength(prevRow), ActionRules.getY(prevRow))[1]
                        + LineLayout.pair(getWidth(prevRow), LineLayout.getDepth(prevRow))[1]),
                row);
        GameState topLeft = LineLayout.nodeAt(0, row);
        GameState topRight = LineLayout.nodeAt(1, row);
        GameState midLeft = LineLayout.nodeAt(2, row);
        GameState midRight = LineLayout.nodeAt(3, row);
        GameState bottomLeft = LineLayout.nodeAt(4, row);
        GameState bottomRight = LineLayout.nodeAt(5, row);
        setSize(LineLayout.pair(getWidth(midLeft), LineLayout.getDepth(midLeft))[0],
                (short) (height - (LineLayout.pair(getWidth(topLeft), LineLayout.getDepth(topLeft))[1]
                        + LineLayout.pair(getWidth(bottomLeft), LineLayout.getDepth(bottomLeft))[1])),
                midLeft);
        FrameBuilder.setPosition(LineLayout.pair(LineLayout.getLength(midLeft), ActionRules.getY(midLeft))[0],
                LineLayout.pair(getWidth(topLeft), LineLayout.getDepth(topLeft))[1],
                midLeft);
        setSize(LineLayout.pair(getWidth(midRight), LineLayout.getDepth(midRight))[0],
                (short) (height - (LineLayout.pair(getWidth(topRight), LineLayout.getDepth(topRight))[1]
                        + LineLayout.pair(getWidth(bottomRight), LineLayout.getDepth(bottomRight))[1])),
                midRight);
        FrameBuilder.setPosition(LineLayout.pair(LineLayout.getLength(midRight), ActionRules.getY(midRight))[0],
                LineLayout.pair(getWidth(topRight), LineLayout.getDepth(topRight))[1],
                midRight);
        FrameBuilder.setPosition(LineLayout.pair(LineLayout.getLength(bottomLeft), ActionRules.getY(bottomLeft))[0],
                (short) (LineLayout.pair(getWidth(topLeft), LineLayout.getDepth(topLeft))[1]
                        + LineLayout.pair(getWidth(midLeft), LineLayout.getDepth(midLeft))[1]),
                bottomLeft);
        FrameBuilder.setPosition(LineLayout.pair(LineLayout.getLength(bottomRight), ActionRules.getY(bottomRight))[0],
                (short) (LineLayout.pair(getWidth(topRight), LineLayout.getDepth(topRight))[1]
                        + LineLayout.pair(getWidth(midRight), LineLayout.getDepth(midRight))[1]),
                bottomRight);
        FrameBuilder.attachChild(parent, labelNode);
        if ((childIndex != -1) && (childIndex != ActionRules.countChildren(parent) - 1)) {
            FrameBuilder.relink(labelNode, LineLayout.nodeAt(childIndex, parent), parent);
        }
        FrameBuilder.setPosition(LineLayout.pair(LineLayout.getLength(labelNode), ActionRules.getY(labelNode))[0],
                ((short) ((height - LineLayout.pair(getWidth(labelNode), LineLayout.getDepth(labelNode))[1]) / 2)), labelNode);
        if ((FrameBuilder.countZeroSlots(screen) != 0) && (screen.limit != 0)) {
            return;
        }
        GameState nextRow = LineLayout.nodeAt(slot + 1, (GameState) screen.slots[2]);
        FrameBuilder.setPosition(LineLayout.pair(LineLayout.getLength(nextRow), ActionRules.getY(nextRow))[0],
                (short) (LineLayout.pair(LineLayout.getLength(row), ActionRules.getY(row))[1] + height),
                nextRow);
    }

    public static void setScrollOffset(short offset, GameState view) {
        view.mode = ((short) LineLayout.clamp(offset, 0, (short) (getWidth((GameState) view.slots[11]) - getWidth((GameState) view.slots[2]))));
    }

    public static void advanceState(GameState state) {
        switch (state.kind) {
        case 167:
            GameState target = (GameState) FrameBuilder.nextItem(2, (GameState) ((GameState) state.slots[1]).slots[0]);
            GameState player = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
            boolean paired = FrameBuilder.resolveNode((GameState) player.slots[10]) == null ? false : LineLayout
                    .findMark(FrameBuilder.resolveNode((GameState) player.slots[10])) == 2;
            // slots[3] holds flags that hide each item. Item 2 appears in either its paired or its
            // unpaired form, picked by whether findMark gives 2, and only when flag 1 is clear.
            boolean showPaired = (paired) && (!((boolean[]) state.slots[3])[1]);
            player = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
            boolean unpaired = FrameBuilder.resolveNode((GameState) player.slots[10]) == null ? false : LineLayout
                    .findMark(FrameBuilder.resolveNode((GameState) player.slots[10])) != 2;
            boolean showUnpaired = (unpaired) && (!((boolean[]) state.slots[3])[1]);
            boolean show4 = !((boolean[]) state.slots[3])[2];
            boolean show5 = !((boolean[]) state.slots[3])[3];
            boolean show3 = !((boolean[]) state.slots[3])[0];
            boolean show6 = !((boolean[]) state.slots[3])[4];
            boolean show7 = !((boolean[]) state.slots[3])[5];
            boolean show8 = !((boolean[]) state.slots[3])[6];
            if (showPaired) {
                ActionRules.setTimer((short) 12, target);
            } else if (showUnpaired) {
                ActionRules.setTimer((short) 9, target);
            }
            FrameBuilder.applyFlagToItem(2, (showUnpaired) || (showPaired), state);
            FrameBuilder.applyFlagToItem(5, show5, state);
            FrameBuilder.applyFlagToItem(4, show4, state);
            FrameBuilder.applyFlagToItem(3, show3, state);
            FrameBuilder.applyFlagToItem(6, show6, state);
            FrameBuilder.applyFlagToItem(7, show7, state);
            FrameBuilder.applyFlagToItem(8, show8, state);
            break;
        case 161:
            LineLayout.resetFlags((GameState) state.slots[0]);
            GameState script = ((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[11]);
            resetFocus(script);
            // -124 ends the script, -125 is a command with two operands, -126 sets the caption text
            while (ActionRules.lookupValue(script.stats[1], script) != -124) {
                script.stats[1]++;
                int op = ActionRules.lookupValue(script.stats[1], script);
                if (op == -125) {
                    script.stats[1]++;
                    int command = ActionRules.lookupValue(script.stats[1], script);
                    script.stats[1]++;
                    int argument = ActionRules.lookupValue(script.stats[1], script);
                    GameState receiver = (GameState) state.slots[0];
                    if (receiver.kind != 132) {
                        LineLayout.applyCommand(command, argument, receiver);
                        continue;
                    }
                    LineLayout.applyCommand(command, argument, receiver);
                    if (command == 0) {
                        LineLayout.markVisited(argument, (GameState) receiver.slots[14]);
                        continue;
                    }
                    if (command == 10) {
                        LineLayout.markVisited(argument + 4, (GameState) receiver.slots[14]);
                        continue;
                    }
                    if (command != 13) {
                        continue;
                    }
                    LineLayout.markVisited(argument, (GameState) receiver.slots[19]);
                    continue;
                }
                if (op == -126) {
                    GameState caption = (GameState) state.slots[1];
                    FrameBuilder.unregister(caption);
                    updateOverflow(false, caption);
                    GameState captionTarget = (GameState) state.slots[1];
                    script.stats[1]++;
                    int textId = ActionRules.lookupValue(script.stats[1], script);
                    ActionRules.initLayout(fetchText(textId), captionTarget);
                }
            }
            break;
        case 98:
            state.mode = ((short) (((state.stats[0] == 0) || (state.stats[0] == 1)) && (state.stats[1] <= 0) ? 1 : 0));
            break;
        default:
            state.stats[2] = (state.stats[1]);
            state.stats[1] = getIndex((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
            if ((state.stats[2] == -1) || (state.stats[2] <= state.stats[1])) {
                LineLayout.setFlagValue(false, (GameState) state.slots[4]);
                FrameBuilder.writeNumbered((GameState) state.slots[5], state.stats[1], 0, state);
            } else {
                state.stats[2] = state.stats[2] - 1;
                LineLayout.setFlagValue(true, (GameState) state.slots[7]);
                LineLayout.setFlagValue(false, (GameState) state.slots[3]);
                state.stats[0] = 1;
                FrameBuilder.resetCounter((GameState) state.slots[6]);
                state.stats[3] = 0;
                ActionRules.addUnique(state);
            }
            break;
        }
    }

    private static boolean handleAction(int actionId, GameState context) {
        boolean handled = true;
        GameState stack = (GameState) context.slots[0];
        if (actionId == -61) {
            GameState top = LineLayout.getParent(stack);
            if (top != null) {
                ActionRules.applyKindAction(top);
            }
        } else if (actionId == -62) {
            GameState top = LineLayout.getParent(stack);
            if (top != null) {
                FrameBuilder.handleKeyAction(top);
            }
        } else if (actionId == -76) {
            GameState top = LineLayout.getParent(stack);
            // A getType of 24 blocks both applyKindAction and presenting screen -42. The inner
            // null check repeats the outer one.
            if (top != null && getType(top) != 24) {
                if (top != null) {
                    ActionRules.applyKindAction(top);
                }
                LineLayout.present(FrameBuilder.createObject(-42, context), context);
            }
        } else if (actionId == -77) {
            FrameBuilder.relinkNode(context);
        } else {
            handled = false;
        }
        // known carries the result forward; a later stage only runs while no earlier stage has
        // handled the ID.
        boolean known = handled;
        if (!handled) {
            known = true;
            GameState screens = (GameState) context.slots[0];
            switch (actionId) {
                case -75: {
                    FrameBuilder.relinkNode(context);
                    break;
                }
                case -74: {
                    int[] screenIds = new int[]{
                        -11, -10, -4, -9, -6, 0
                    };
                    // screenIds ends with 0 as a sentinel, so the loop stops there and 0 can never
                    // be used as a screen ID in the list.
                    for (int i = 0; screenIds[i] != 0; ++i) {
                        // Screen -6 is attached only when both the effective language and the
                        // settings' language value equal 2. A selection of 2 defers to the current
                        // language.
                        if (screenIds[i] == -6) {
                            GameState settings = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[10];
                            short language;
                            if ((language = settings.selection) == 2) {
                                language = FrameBuilder.getLocale();
                            }
                            if (language != 2 || getEnabledValue(settings) != 2) {
                                continue;
                            }
                        }
                        // Each screen is pushed on the screen stack (kind 228) in context.slots[0].
                        FrameBuilder.addToList(FrameBuilder.createObject(screenIds[i], context), (GameState) context.slots[0]);
                    }
                    if (!isComplete(ActionRules.getRoot())) {
                        GameState owner = (GameState) context.slots[0];
                        FrameBuilder.addToList(FrameBuilder.createObject(-42, context), owner);
                    }
                    refreshState(LineLayout.getParent((GameState) context.slots[0]), (GameState) context.slots[1]);
                    break;
                }
                case -73: {
                    advanceUntilType(0, screens);
                    LineLayout.present(FrameBuilder.createObject(-11, context), context);
                    break;
                }
                case -72: {
                    GameState top = LineLayout.getParent((GameState) context.slots[0]);
                    // A getType of 36 skips the refresh.
                    if (top != null && getType(top) != 36) {
                        refreshState(top, (GameState) context.slots[1]);
                    }
                    break;
                }
                case -60: {
                    FrameBuilder.relinkNode(context);
                    break;
                }
                case -47: {
                    advanceUntilType(0, screens);
                    break;
                }
                default: {
                    GameState screen = FrameBuilder.createObject(actionId, context);
                    if (screen != null) {
                        LineLayout.present(screen, context);
                        break;
                    }
                    known = false;
                    break;
                }
            }
        }
        if (!known) {
            GameState root = ActionRules.getRoot();
            GameState options = (GameState) ((GameState) root.slots[10]).slots[17];
            known = true;
            switch (actionId) {
                case -81: {
                    if (LineLayout.getLineIndex((GameState) ((GameState) root.slots[10]).slots[14]) != -1) {
                        dispatchAction(-32, context);
                        break;
                    }
                    stepState(0, -1, (GameState) ((GameState) root.slots[10]).slots[14]);
                    dispatchAction(4, context);
                    break;
                }
                case -66: {
                    resetState(root);
                    dispatchAction(-73, context);
                    break;
                }
                case -65: {
                    stepState(1, -1, (GameState) ((GameState) root.slots[10]).slots[14]);
                    dispatchAction(4, context);
                    break;
                }
                case -64: {
                    GameState top = LineLayout.getParent((GameState) context.slots[0]);
                    if (top != null) {
                        LineLayout.refreshForKind(top);
                    }
                    break;
                }
                case -63: {
                    stepState(0, -1, (GameState) ((GameState) root.slots[10]).slots[14]);
                    dispatchAction(4, context);
                    break;
                }
                case -59: {
                    ActionRules.exitMidlet(LineLayout.midlet);
                    break;
                }
                case -58: {
                    options.mode = 0;
                    break;
                }
                case -57: {
                    options.mode = 1;
                    break;
                }
                case -56: {
                    ActionRules.setEnabledAll(false);
                    break;
                }
                case -55: {
                    ActionRules.setEnabledAll(true);
                    break;
                }
                case -49: {
                    setPanelVisible(false, options);
                    break;
                }
                case -48: {
                    setPanelVisible(true, options);
                    break;
                }
                case 6: {
                    // The case is left where it stands: the phase goes back to 0 and the game is
                    // released, while the progress keeps the case (Play then offers it, -32) and
                    // item 4 keeps the game. Then -47 and -11 run in that order.
                    ActionRules.resetState((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]);
                    dispatchAction(-47, context);
                    dispatchAction(-11, context);
                    break;
                }
                case 54: {
                    stepState(3, -1, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]);
                    dispatchAction(-73, context);
                    break;
                }
                case 93: {
                    stepState(8, -1, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]);
                    dispatchAction(4, context);
                    break;
                }
                default: {
                    known = false;
                }
            }
        }
        return known;
    }

    public static int getLength(GameState state) {
        return state.kind != 27 ? getLength((GameState) state.slots[1]) : state.stats[1];
    }

    public static void resetNode(GameState state) {
        switch (state.kind) {
            case 0:
            case 10:
            case 33:
            case 91:
            case 99:
            case 137:
            case 175: {
                FrameBuilder.setRegion(4, 0, 8, -14, state);
                ActionRules.addUnique(state);
                state.stats[1] = 1;
                return;
            }
            case 18: {
                FrameBuilder.setRegion(4, 0, 4, 0, state);
                resetNode((GameState) state.slots[14]);
                return;
            }
            case 19:
            case 41:
            case 58:
            case 61:
            case 73:
            case 115:
            case 150:
            case 166:
            case 172: {
                if (state.flags[1] != 0) {
                    FrameBuilder.resetCounter((GameState) state.slots[12]);
                }
                return;
            }
            case 31:
            case 69:
            case 90:
            case 105: {
                FrameBuilder.setRegion(4, 0, 4, 0, state);
                return;
            }
            case 37:
            case 103:
            case 117:
            case 127:
            case 144:
            case 168:
            case 171:
            case 208: {
                return;
            }
            case 53: {
                LineLayout.setFlagValue(false, (GameState) state.slots[11]);
                LineLayout.setFlagValue(true, (GameState) state.slots[32]);
                LineLayout.setFlagValue(false, (GameState) state.slots[25]);
                FrameBuilder.resetCounter((GameState) state.slots[28]);
                return;
            }
            case 63:
            case 146: {
                LineLayout.setFlagValue(true, (GameState) state.slots[23]);
                LineLayout.setFlagValue(true, (GameState) state.slots[22]);
                state.stats[6] = 0;
                state.stats[5] = 0;
                return;
            }
            case 100: {
                boolean profile = FrameBuilder.getMode(ActionRules.getRoot()) == 30;
                boolean sparring = FrameBuilder.getMode(ActionRules.getRoot()) == 31;
                boolean hof = FrameBuilder.getMode(ActionRules.getRoot()) == 37;
                if (profile || sparring || hof) {
                    FrameBuilder.setRegion(4, 0, 4, 0, state);
                    state.stats[2] = 2;
                    int id = 3;
                    if (profile) {
                        id = 0;
                    } else if (sparring) {
                        id = 1;
                    } else if (hof) {
                        id = 2;
                    }
                    FrameBuilder.setMode(id, (GameState) state.slots[11]);
                    GameState dstNode = (GameState) state.slots[11];
                    dstNode.stats[1] = 1;
                    dstNode.stats[0] = 0;
                    ActionRules.addUnique(dstNode);
                }
                return;
            }
            case 132: {
                boolean profile = FrameBuilder.getMode(ActionRules.getRoot()) == 30;
                boolean sparring = FrameBuilder.getMode(ActionRules.getRoot()) == 31;
                boolean hof = FrameBuilder.getMode(ActionRules.getRoot()) == 37;
                if (profile || sparring || hof) {
                    FrameBuilder.setRegion(4, 0, 4, 0, state);
                    state.stats[2] = 2;
                    int n = 3;
                    if (profile) {
                        n = 0;
                    } else if (sparring) {
                        n = 1;
                    } else if (hof) {
                        n = 2;
                    }
                    FrameBuilder.setMode(n, (GameState) state.slots[11]);
                    LineLayout.freeTree((GameState) state.slots[11]);
                    GameState dstNode = (GameState) state.slots[11];
                    dstNode.stats[1] = 1;
                    dstNode.stats[0] = 0;
                    ActionRules.addUnique(dstNode);
                }
                return;
            }
            case 167: {
                if (state.stats[0] == 0) {
                    ActionRules.mapAndSetFrame(15, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
                    advanceState(state);
                    ActionRules.addUnique(state);
                    FrameBuilder.resetCounter((GameState) state.slots[6]);
                    state.stats[0] = 1;
                    updateFlag(state);
                    int n;
                    if ((n = FrameBuilder.findEnabledLevel(1, state)) == 1) {
                        n = 2;
                    }
                    state.stats[1] = n;
                    layoutScrollbars(false, state);
                }
                return;
            }
            case 177: {
                ActionRules.addUnique(state);
                FrameBuilder.resetCounter((GameState) state.slots[3]);
                state.stats[0] = 0;
                state.stats[1] = 250;
                LineLayout.setFlagValue(true, (GameState) state.slots[2]);
                return;
            }
            case 203: {
                LineLayout.setFlagValue(true, (GameState) state.slots[6]);
                FrameBuilder.setRegion(4, 0, 8, -14, state);
                ActionRules.addUnique(state);
                state.stats[1] = 1;
                resetNode((GameState) state.slots[6]);
                return;
            }
            default: {
                if (state.flags[1] != 0) {
                    FrameBuilder.resetCounter((GameState) state.slots[12]);
                }
                if (state.flags[2] != 0) {
                    FrameBuilder.resetCounter((GameState) state.slots[19]);
                }
                return;
            }
        }
    }

    public static void relink(GameState owner, GameState node) {
        if ((GameState) node.slots[2] != (GameState) node.slots[3]) {
            ActionRules.detach(owner, node);
            FrameBuilder.appendChild(owner, node);
        }
    }

    public static void layoutChildren(Block headerText, Block firstLabel, Block secondLabel, Block thirdLabel, GameState state) {
        ActionRules.setFocusState(true, state);
        GameState header = LineLayout.nodeAt(0, (GameState) state.slots[2]);
        GameState labelNode = LineLayout.nodeAt(4, header);
        int childIndex = ActionRules.indexInParent(labelNode);
        GameState parent = ActionRules.getParentNode(labelNode);
        FrameBuilder.attachChild(null, labelNode);
        ActionRules.setSourceAndRefresh(new Block(headerText), labelNode);
        short lineCount = labelNode.flags[2];
        short rowDepth = LineLayout.pair(getWidth(header), LineLayout.getDepth(header))[1];
        int height = lineCount * getLineHeight(labelNode) + 2 + 2;
        adjustHeight(height, rowDepth, state);
        setSize(LineLayout.pair(getWidth(header), LineLayout.getDepth(header))[0], (short) height, header);
        GameState topLeft = LineLayout.nodeAt(0, header);
        GameState topRight = LineLayout.nodeAt(1, header);
        GameState midLeft = LineLayout.nodeAt(2, header);
        GameState midRight = LineLayout.nodeAt(3, header);
        setSize(LineLayout.pair(getWidth(midLeft), LineLayout.getDepth(midLeft))[0], (short) (height - LineLayout.pair(getWidth(topLeft), LineLayout.getDepth(topLeft))[1]), midLeft);
        FrameBuilder.setPosition(LineLayout.pair(LineLayout.getLength(midLeft), ActionRules.getY(midLeft))[0], LineLayout.pair(getWidth(topLeft), LineLayout.getDepth(topLeft))[1], midLeft);
        setSize(LineLayout.pair(getWidth(midRight), LineLayout.getDepth(midRight))[0], (short) (height - LineLayout.pair(getWidth(topRight), LineLayout.getDepth(topRight))[1]), midRight);
        FrameBuilder.attachChild(parent, labelNode);
        if (childIndex != -1 && childIndex != ActionRules.countChildren(parent) - 1) {
            FrameBuilder.relink(labelNode, LineLayout.nodeAt(childIndex, parent), parent);
        }
        FrameBuilder.setPosition(LineLayout.pair(LineLayout.getLength(labelNode), ActionRules.getY(labelNode))[0], (short) ((height - LineLayout.pair(getWidth(labelNode), LineLayout.getDepth(labelNode))[1]) / 2), labelNode);
        GameState footer = LineLayout.nodeAt(1, (GameState) state.slots[2]);
        FrameBuilder.setPosition(LineLayout.pair(LineLayout.getLength(footer), ActionRules.getY(footer))[0], (short) height, footer);
        placeNode(0, firstLabel, state);
        placeNode(1, secondLabel, state);
        placeNode(2, thirdLabel, state);
        if (state.selection != 0) {
            state.slots[3] = null;
            state.slots[4] = null;
            state.slots[5] = null;
            state.slots[3] = new Block(firstLabel);
            state.slots[4] = new Block(secondLabel);
            state.slots[5] = new Block(thirdLabel);
        }
        LineLayout.arrange(state);
    }

    public static int getOffset(GameState state) {
        return state.kind != 27 ? getOffset((GameState) state.slots[1]) : state.stats[5];
    }

    private static boolean canMoveCursor(int dir, GameState state) {
        switch (dir) {
            case 0: {
                if (state.stats[5] < state.stats[2] - 1) {
                    return true;
                }
                break;
            }
            case 1: {
                if (state.stats[5] > 0) {
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    public static boolean applyOperation(GameState state, int op, int param, GameState target) {
        switch (target.kind) {
            case 9: {
                if (-124 == op) {
                    for (int i = 0; i < target.stats[1]; ++i) {
                        if (ActionRules.chainContains(state, getChild(i, target))) {
                            boolean flag = ((byte) target.flags[3] & 4) != 0;
                            LineLayout.focusEntry(i, flag, target);
                            ActionRules.traverse(target, -111, param, target);
                            // stop scanning after the first match
                            i = target.stats[1];
                        }
                    }
                }
                return FrameBuilder.handleEvent(state, op, param, target);
            }
            case 140: {
                return FrameBuilder.handleEvent(state, op, param, target);
            }
            case 148: {
                if (op >= -121 && op <= -119 && param == 5) {
                    LineLayout.setMuted(op != -121, target);
                    return true;
                }
                return false;
            }
            case 156: {
                switch (op) {
                    case -118: {
                        FrameBuilder.attachChild(null, state);
                        return true;
                    }
                    case -117: {
                        GameState root = ActionRules.getRoot();
                        byte mode = (byte) root.flags[4];
                        GameState background = mode == 1 ? (GameState) root.slots[5] : (GameState) target.slots[4];
                        GameState parent = null;
                        if (background != null) {
                            if (ActionRules.getParentNode(target) == null) {
                                parent = ActionRules.getParentNode(background);
                            }
                            if (mode == 1) {
                                ActionRules.traverse(background, -116, -1, target);
                                root.slots[5] = target;
                            } else if (mode == 2) {
                                FrameBuilder.attachChild(null, background);
                            }
                            if (parent != null) {
                                FrameBuilder.attachChild(parent, target);
                            }
                        }
                        root.stats[1] = 0;
                        LineLayout.replaceChildren(target, ActionRules.getRoot());
                        root.flags[4] = 0;
                        return true;
                    }
                    case -116: {
                        GameState next;
                        for (GameState node = state; node != target; node = next) {
                            next = (GameState) node.slots[4];
                            node.slots[4] = null;
                            ActionRules.traverse(node, -118, -1, next);
                        }
                        return true;
                    }
                    case -115: {
                        if (target.slots[4] != null) {
                            FrameBuilder.attachChild(null, target);
                            ActionRules.traverse(state, op, param, (GameState) target.slots[4]);
                            return true;
                        }
                        GameState root = ActionRules.getRoot();
                        ActionRules.traverse((GameState) root.slots[5], -116, -1, target);
                        root.slots[5] = target;
                        root.flags[4] = 0;
                        GameState top = ActionRules.getRoot();
                        GameState background = (GameState) top.slots[5];
                        // Reading background.slots[4] assumes slot 5 is non-null here, which holds
                        // because target was just stored there.
                        GameState linked = (GameState) background.slots[4];
                        if (linked != null) {
                            GameState rootNode = ActionRules.getRoot();
                            rootNode.flags[4] = 1;
                            LineLayout.replaceChildren(rootNode, ActionRules.getRoot());
                            ActionRules.traverse((GameState) rootNode.slots[5], -117, -3, linked);
                        } else {
                            LineLayout.replaceChildren(top, ActionRules.getRoot());
                            top.slots[5] = null;
                            FrameBuilder.attachChild(null, background);
                        }
                        return true;
                    }
                    default:
                        return false;
                }
            }
            default:
                return false;
        }
    }

    public static void appendLabel(Block text, int id) {
        Block marker = new Block(LineLayout.loadBlock((short) 179));
        FrameBuilder.spliceText(LineLayout.indexOfSub(marker, text), fetchText(70 + id), ActionRules.stringLength(marker.chars), text);
    }

    /**
     * Steps the active selector one entry back, or forward when {@code forward} is set,
     * wrapping around and skipping entries that are not available.
     */
    public static void refreshChoice(boolean forward, GameState state) {
        if (state.stats[3] == 0) return;
        int limit = 0;
        int step = -1;
        int wrapTo = state.stats[3] == 2 ? 9 : 6;
        if (forward) {
            limit = state.stats[3] == 2 ? 9 : 6;
            step = 1;
            wrapTo = 0;
        }
        if (state.stats[3] == 1) {
            if (((GameState) state.slots[6]).stats[2] != limit) {
                LineLayout.focusEntry(((GameState) state.slots[6]).stats[2] + step, false, (GameState) state.slots[6]);
            } else {
                LineLayout.focusEntry(wrapTo, false, (GameState) state.slots[6]);
            }
            state.stats[0] = ((GameState) state.slots[6]).stats[2];
            GameState player = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
            if (!LineLayout.hasEntry(state.stats[0] - 1, player) && state.stats[0] - 1 != -1) {
                refreshChoice(forward, state);
                return;
            }
        } else if (state.stats[3] == 2) {
            if (((GameState) state.slots[7]).stats[2] != limit) {
                LineLayout.focusEntry(((GameState) state.slots[7]).stats[2] + step, false, (GameState) state.slots[7]);
            } else {
                LineLayout.focusEntry(wrapTo, false, (GameState) state.slots[7]);
            }
            state.stats[2] = ((GameState) state.slots[7]).stats[2];
            GameState player = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
            if (!ActionRules.hasItemWithId(state.stats[2] - 1, player) && state.stats[2] - 1 != -1) {
                refreshChoice(forward, state);
            }
        }
    }

    /**
     * Repaints only if following parents from state ends at the root.
     */
    public static void propagateToRoot(boolean active, GameState state) {
        GameState node = state;
        GameState top;
        do {
            top = node;
            node = ActionRules.getParentNode(node);
        } while (node != null);
        if (top == ActionRules.getRoot()) {
            FrameBuilder.computeBounds(state);
            FrameBuilder.setActiveRecursive(active, state);
        }
    }

    public static void layoutCells(GameState state, int width, int start, GameState target) {
        // The six cells are consecutive children from index start to start + 5.
        int n = start + 1;
        GameState firstLeft = LineLayout.nodeAt(start, state);
        int n2 = n + 1;
        GameState firstRight = LineLayout.nodeAt(n, state);
        n = n2 + 1;
        GameState secondLeft = LineLayout.nodeAt(n2, state);
        n2 = n + 1;
        GameState secondRight = LineLayout.nodeAt(n, state);
        GameState thirdLeft = LineLayout.nodeAt(n2, state);
        GameState thirdRight = LineLayout.nodeAt(n2 + 1, state);
        // Each cell pair is right-aligned to width. A zero or negative width leaves positions
        // unchanged.
        if (width > 0) {
            setSize((short) width, LineLayout.pair(getWidth(state), LineLayout.getDepth(state))[1], state);
            setSize((short) (width - LineLayout.pair(getWidth(firstRight), LineLayout.getDepth(firstRight))[0]), LineLayout.pair(getWidth(firstLeft), LineLayout.getDepth(firstLeft))[1], firstLeft);
            FrameBuilder.setPosition(LineLayout.pair(getWidth(firstLeft), LineLayout.getDepth(firstLeft))[0], LineLayout.pair(LineLayout.getLength(firstRight), ActionRules.getY(firstRight))[1], firstRight);
            setSize((short) (width - LineLayout.pair(getWidth(secondRight), LineLayout.getDepth(secondRight))[0]), LineLayout.pair(getWidth(secondLeft), LineLayout.getDepth(secondLeft))[1], secondLeft);
            FrameBuilder.setPosition(LineLayout.pair(getWidth(secondLeft), LineLayout.getDepth(secondLeft))[0], LineLayout.pair(LineLayout.getLength(secondRight), ActionRules.getY(secondRight))[1], secondRight);
            setSize((short) (width - LineLayout.pair(getWidth(thirdRight), LineLayout.getDepth(thirdRight))[0]), LineLayout.pair(getWidth(thirdLeft), LineLayout.getDepth(thirdLeft))[1], thirdLeft);
            FrameBuilder.setPosition(LineLayout.pair(getWidth(thirdLeft), LineLayout.getDepth(thirdLeft))[0], LineLayout.pair(LineLayout.getLength(thirdRight), ActionRules.getY(thirdRight))[1], thirdRight);
        }
        if (target != null) {
            attachChild(target, firstLeft);
            attachChild(target, firstRight);
            attachChild(target, secondLeft);
            attachChild(target, secondRight);
            attachChild(target, thirdLeft);
            attachChild(target, thirdRight);
        }
    }

    public static Block getLabel(GameState state) {
        return ActionRules.appendChoices(new Block(loadText(resolveIndex(ClueRules.getIndex((GameState) state.slots[1]), state))), state);
    }

    public static void loadFromRecordStore(Block name, byte mode, int capacity, boolean b, GameState state) {
        state.slots[1] = new byte[4];
        state.selection = mode;
        state.stats[3] = -1;
        state.slots[2] = new Block(name);
        switch ((byte) state.selection) {
            case 0: {
                if (state.stats[3] < 0) {
                    Block storeName = (Block) state.slots[2];
                    int size = 0;
                    RecordStore store = null;
                    try {
                        // Opening with create-if-missing set to true makes the store exist
                        // afterwards even when the probe finds no data; any failure leaves size at
                        // 0.
                        store = RecordStore.openRecordStore(FrameBuilder.readChars(storeName, 0, ActionRules.stringLength(storeName.chars)), true);
                        // Only the record with the highest issued ID is probed for its size; if it
                        // was deleted or none exists, the exception leaves size at 0.
                        size = store.getRecordSize(store.getNextRecordID() - 1);
                    } catch (Exception exception) {}
                    try {
                        if (store != null) {
                            store.closeRecordStore();
                        }
                    } catch (Exception exception) {}
                    if (size > 0) {
                        state.stats[3] = size;
                    }
                }
                state.stats[0] = state.stats[3];
                if (state.stats[0] > 0) {
                    state.slots[0] = new byte[state.stats[0]];
                }
                if (state.slots[0] != null) {
                    state.slots[0] = FrameBuilder.persistRecord((Block) state.slots[2], null, 0, false);
                    int readLength;
                    if (state.slots[0] == null) {
                        readLength = -1;
                    } else {
                        state.stats[0] = ((byte[]) state.slots[0]).length;
                        state.stats[3] = state.stats[0];
                        int len = state.stats[0];
                        state.stats[2] = len;
                        state.stats[1] = getDefaultSize();
                        readLength = len;
                    }
                    if (readLength != -1) {
                        int valid;
                        // the stored header checksum has to match the payload behind it
                        if (state.stats[3] > getDefaultSize()) {
                            int checksum = (int) LineLayout.crc32((byte[]) state.slots[0], getDefaultSize(), state.stats[2] - getDefaultSize());
                            state.stats[1] = 0;
                            int storedChecksum = FrameBuilder.readInt(state);
                            state.stats[1] = getDefaultSize();
                            valid = checksum == storedChecksum ? 1 : 0;
                        } else {
                            valid = 0;
                        }
                        state.mode = (short) valid;
                        return;
                    }
                }
                state.mode = 0;
                return;
            }
            case 1:
            case 2: {
                // Modes 1 and 2 start a fresh buffer with room for the header plus capacity
                // bytes; cursor, length and limit all begin at the header end, and mode 1 marks it
                // usable.
                int headerSize = getDefaultSize();
                state.stats[0] = capacity + headerSize;
                state.slots[0] = new byte[state.stats[0]];
                state.stats[3] = headerSize;
                state.stats[1] = headerSize;
                state.stats[2] = headerSize;
                state.mode = 1;
                break;
            }
            default:
                break;
        }
    }

    public static void drawMark(int gridIndex, boolean isMarked, GameState state) {
        ((boolean[]) state.slots[3])[gridIndex] = isMarked;
        ActionRules.selectGroup(gridIndex, state.stats[2], state);
        
        GameState clueSection = LineLayout.nodeAt(1, (GameState) state.slots[2]);
        GameState clueRow = LineLayout.nodeAt(FrameBuilder.clampState(gridIndex), clueSection);
        
        int rowIndexAdjustment = 0;
        if (gridIndex == 0) {
            rowIndexAdjustment = -1;
        } else if (gridIndex == 2) {
            rowIndexAdjustment = -1;
        }

        GameState leftText = LineLayout.nodeAt(3 + rowIndexAdjustment, clueRow);
        GameState rightText = LineLayout.nodeAt(3 + rowIndexAdjustment + 1, clueRow);
        LineLayout.setFlagValue(!((boolean[]) state.slots[3])[gridIndex], rightText);
        
        Block markingText = new Block();
        if (((boolean[]) state.slots[3])[gridIndex]) {
            copyText(FrameBuilder.encodeString("?"), markingText);
        } else {
            copyText(FrameBuilder.encodeString(" "), markingText);
        }
        
        short maxWidth = LineLayout.pair(getWidth(leftText), LineLayout.getDepth(leftText))[0];
        
        Block temporaryBlock = new Block(markingText);
        
        GameState parent = ActionRules.getParentNode(leftText);
        int childIndex = ActionRules.indexInParent(leftText);
        // leftText is detached while its text is measured and reattached afterwards. childIndex
        // is saved first so the node can be put back at the same position.
        FrameBuilder.attachChild(null, leftText);
        
        ActionRules.setSourceAndRefresh(new Block(temporaryBlock), leftText);
        
        if (((short[]) leftText.slots[8])[0] > maxWidth) {
            trimTrailingSpaces(temporaryBlock);
            
            // If trimming leaves an empty string, a single space is stored in place of the
            // shortened text; leftText still gets it and goes back under its parent below.
            if (temporaryBlock.chars[0] == 0) {
                ActionRules.appendChars(FrameBuilder.encodeString(" ").chars, temporaryBlock);
            } else {
                // Shorten the text in front of the ellipsis until it fits
                ActionRules.appendChars(FrameBuilder.encodeString("...").chars, temporaryBlock);
                ActionRules.setSourceAndRefresh(new Block(temporaryBlock), leftText);

                short currentWidth = ((short[]) leftText.slots[8])[0];

                while (currentWidth >= maxWidth) {
                    ActionRules.shiftBuffer(ActionRules.stringLength(temporaryBlock.chars) - 4, 1, temporaryBlock);
                    ActionRules.setSourceAndRefresh(new Block(temporaryBlock), leftText);

                    currentWidth = ((short[]) leftText.slots[8])[0];
                }

                while (temporaryBlock.chars[ActionRules.stringLength(temporaryBlock.chars) - 2] == ' ') {
                    ActionRules.shiftBuffer(ActionRules.stringLength(temporaryBlock.chars) - 2, 1, temporaryBlock);
                }
            }
        }
        
        ActionRules.setSourceAndRefresh(new Block(temporaryBlock), leftText);
        FrameBuilder.attachChild(parent, leftText);
        
        if (childIndex != -1) {
            if (childIndex != ActionRules.countChildren(parent) - 1) {
                FrameBuilder.relink(leftText, LineLayout.nodeAt(childIndex, parent), parent);
            }
        }
    }

    public static short matchLocale(short localeCode) {
        short bestMatchCode = 1;
        
        for (int i = 0; i < 4; i++) {
            if (localeCode == LineLayout.localeCodes[i]) {
                bestMatchCode = LineLayout.localeCodes[i];
                break;
            }
            
            short maskedCode = (short) (localeCode & 0xFFF);
            short maskedEntry = (short) (LineLayout.localeCodes[i] & 0xFFF);
            
            if (maskedCode == maskedEntry) {
                bestMatchCode = LineLayout.localeCodes[i];
            }
        }
        
        return bestMatchCode;
    }

    public static void resetState(GameState state) {
        switch (state.kind) {
            case 71:
                FrameBuilder.releaseChildren((GameState) ((GameState) state.slots[6]).slots[0]);
                
                if (state.slots[13] != null) {
                    releaseState((GameState) state.slots[13]);
                    state.slots[13] = null;
                }
                state.slots[13] = new GameState(6);
                
                if (state.slots[14] != null) {
                    releaseState((GameState) state.slots[14]);
                    state.slots[14] = null;
                }
                state.slots[14] = new GameState(122);
                
                state.slots[0] = null;
                state.slots[0] = new GameState(185);
                
                state.slots[18] = null;
                state.slots[18] = new GameState((GameState) state.slots[14], (GameState) state.slots[13], 34);
                
                state.slots[17] = null;
                state.slots[17] = new GameState(60);
                
                GameState clueRoot = (GameState) state.slots[14];
                releaseState((GameState) clueRoot.slots[1]);
                clueRoot.slots[1] = null;
                
                clueRoot.slots[1] = new GameState(
                    (int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[1],
                    (int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[4]
                );
                break;
                
            case 92:
                resetState((GameState) state.slots[10]);
                break;
                
            default:
                for (int i = 0; i < ((int[]) state.slots[4]).length; i++) {
                    ((int[]) state.slots[4])[i] = 0;
                }
                ((GameState) state.slots[2]).stats[0] = 0;
                break;
        }
    }

    public static short contentHeight(GameState state) {
        GameState candidate = LineLayout.findCandidate(state);
        short accumulated = FrameBuilder.getAccumulatedOffset(candidate);
        return (short) (LineLayout.getDepth(candidate) + accumulated - FrameBuilder.getAccumulatedOffset(ActionRules.findReadyChild(state)));
    }

    public static short contentWidth(GameState state) {
        GameState candidate = LineLayout.findCandidate(state);
        short offset = LineLayout.getAbsoluteTop(candidate);
        return (short) (getWidth(candidate) + offset - LineLayout.getAbsoluteTop(ActionRules.findReadyChild(state)));
    }

    public static void layoutByType(GameState state) {
        GameState root = ActionRules.getRoot();
        GameState sections = (GameState) root.slots[10];
        GameState player = (GameState) sections.slots[13];
        GameState focused = FrameBuilder.resolveNode(player);
        
        switch (getLength(focused)) {
            case 2:
                LineLayout.resetAnimation(state);
                LineLayout.processChildren((GameState) state.slots[0]);
                FrameBuilder.setState(8, (GameState) state.slots[2]);
                
                GameState menu = (GameState) state.slots[6];
                Block headerText = LineLayout.makeCell(0, focused);
                Block firstLabel = LineLayout.makeCell(mapStyleCode(((int[]) state.slots[7])[0], false), focused);
                Block secondLabel = LineLayout.makeCell(mapStyleCode(((int[]) state.slots[7])[1], false), focused);
                Block thirdLabel = LineLayout.makeCell(mapStyleCode(((int[]) state.slots[7])[2], false), focused);
                
                layoutChildren(headerText, firstLabel, secondLabel, thirdLabel, menu);
                break;
                
            case 3:
                LineLayout.processChildren((GameState) state.slots[6]);
                
                GameState currentSections = (GameState) ActionRules.getRoot().slots[10];
                int variant = LineLayout.findMark(FrameBuilder.resolveNode((GameState) currentSections.slots[13]));
                
                Block layoutBlock = LineLayout.makeCell(mapStyleCode(variant, true), focused);
                FrameBuilder.setState(5, (GameState) state.slots[2]);
                GameState layoutTarget = (GameState) state.slots[0];
                ActionRules.drawAt(layoutBlock, 1, FrameBuilder.getCounter(focused), layoutTarget);
                break;
                
            case 4:
                LineLayout.processChildren((GameState) state.slots[6]);
                Block messageBlock = LineLayout.makeCell(6, focused);
                FrameBuilder.setState(5, (GameState) state.slots[2]);
                GameState messageTarget = (GameState) state.slots[0];
                ActionRules.drawAt(messageBlock, 1, FrameBuilder.getCounter(focused), messageTarget);
                break;
                
            case 5:
                ActionRules.mapAndSetFrame(20, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
                
                LineLayout.processChildren((GameState) state.slots[6]);
                Block levelBlock = LineLayout.makeCell(7, focused);
                FrameBuilder.setState(5, (GameState) state.slots[2]);
                GameState levelTarget = (GameState) state.slots[0];
                ActionRules.drawAt(levelBlock, 1, FrameBuilder.getCounter(focused), levelTarget);
                break;

            default:
                break;
        }
        
        ActionRules.updateCommands(state);
    }

    public static void updateCellBounds(int gridIndex, GameState state) {
        GameState cell = ((GameState[]) state.slots[16])[gridIndex];
        
        int column;
        int row;
        
        if (state.kind != 146) {
            GameState root = ActionRules.getRoot();
            GameState sections = (GameState) root.slots[10];
            GameState player = (GameState) sections.slots[13];
            column = memberId(gridIndex, 0, player);
        } else {
            if (state.flags[4] != 0) {
                GameState root = ActionRules.getRoot();
                GameState sections = (GameState) root.slots[10];
                GameState player = (GameState) sections.slots[13];
                column = memberId(gridIndex, 0, player);
            } else {
                column = ((GameState[]) state.slots[16])[gridIndex].stats[0] - 1;
            }
        }
        
        if (state.kind != 146) {
            GameState root = ActionRules.getRoot();
            GameState sections = (GameState) root.slots[10];
            GameState player = (GameState) sections.slots[13];
            row = ActionRules.getScore(gridIndex, 0, player);
        } else {
            if (state.flags[4] != 0) {
                GameState root = ActionRules.getRoot();
                GameState sections = (GameState) root.slots[10];
                GameState player = (GameState) sections.slots[13];
                row = ActionRules.getScore(gridIndex, 0, player);
            } else {
                row = ((GameState[]) state.slots[16])[gridIndex].stats[2] - 1;
            }
        }
        
        // Values outside the grid become -1, so the cell's stored coordinate is 0. Columns range
        // over 0 to 5 and rows over 0 to 8; for example, column 6 stores 0 and column 5 stores 6.
        if (column >= 6) {
            column = -1;
        }
        if (row >= 9) {
            row = -1;
        }
        
        cell.stats[0] = column + 1;
        cell.stats[2] = row + 1;
    }

    public static int measureText(Block text, int start, int length, boolean keepOriginal, GameState state) {
        return ActionRules.measureText(text, start, length, keepOriginal, true, state);
    }

    public static void updateScrollLimits(GameState state) {
        if (state.kind == 9) {
            if (state.slots[5] != null) {
                if (!LineLayout.hasSecondFlag(state)) {
                    int selectedIndex = state.stats[2];
                    int lastIndex = state.stats[1] - 1;
                    int firstFound = -1;
                    int lastFound = -1;
                    
                    for (int i = 0; i < state.stats[1]; i++) {
                        if (firstFound == -1) {
                            if (((GameState[]) state.slots[4])[i].flags[1] != 0) {
                                firstFound = i;
                            }
                        }
                        
                        if (lastFound == -1) {
                            if (((GameState[]) state.slots[4])[lastIndex - i].flags[1] != 0) {
                                lastFound = lastIndex - i;
                            }
                        }
                        
                        // The OR stays -1 while either index is -1, so the loop stops only once
                        // both are found.
                        if ((firstFound | lastFound) != -1) {
                            break;
                        }
                    }
                    
                    FrameBuilder.setEnabled(selectedIndex < lastFound, (GameState) state.slots[5]);
                    
                    FrameBuilder.setEnabled(selectedIndex > firstFound, (GameState) state.slots[6]);
                    
                } else {
                    FrameBuilder.setEnabled(true, (GameState) state.slots[5]);
                    FrameBuilder.setEnabled(true, (GameState) state.slots[6]);
                }
            }
        } else {
            if (state.slots[5] != null && state.stats[1] > 0) {
                short[] limits = new short[2];
                
                GameState scrollContext1 = (GameState) state.slots[7];
                computeOffset(limits, ActionRules.findReadyChild(state), false, scrollContext1);
                
                FrameBuilder.setEnabled(limits[1] < 0, (GameState) state.slots[6]);
                
                GameState scrollContext2 = (GameState) state.slots[7];
                computeOffset(limits, LineLayout.findCandidate(state), true, scrollContext2);
                
                FrameBuilder.setEnabled(limits[1] > 0, (GameState) state.slots[5]);
            }
        }
    }

    public static void setCount(int count, GameState state) {
        state.stats[1] = count;
    }

    public static boolean syncRecordStore(int operation, GameState state) {
        if (operation == 0) {
            Block storeName = (Block) state.slots[1];
            RecordStore store = null;
            boolean exists = true;
            
            try {
                store = RecordStore.openRecordStore(FrameBuilder.readChars(storeName, 0, ActionRules.stringLength(storeName.chars)), false);
            } catch (Exception exceptionCheck) {
                exists = false;
            }
            
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception exceptionClear) {
                exists = false;
            }
            
            if (exists) {
                GameState loader = new GameState((Block) state.slots[1], (byte) 0, LineLayout.sizeOf(state));
                
                FrameBuilder.releaseChildren(state);
                
                // Saved data starts with a fixed header value
                if (LineLayout.hasData(loader) && FrameBuilder.readInt(loader) == 808243200) {
                    state.stats[1] = FrameBuilder.readInt(loader);
                    
                    for (int i = 0; i < state.stats[0]; i++) {
                        readState(loader, ((GameState[]) state.slots[0])[i]);
                    }
                }
                
                if (loader.kind != 35) {
                    LineLayout.dispose(loader);
                } else {
                    LineLayout.flushBuffer(loader);
                }
            }
            return true;
        }

        boolean needsSave = false;
        
        for (int i = 0; i < state.stats[0]; i++) {
            if (((GameState[]) state.slots[0])[i].mode != 0) {
                needsSave = true;
                break;
            }
        }
        
        if (needsSave) {
            GameState saver = new GameState((Block) state.slots[1], (byte) 1, LineLayout.sizeOf(state));
            
            LineLayout.writeInt(808243200, saver);
            
            state.stats[1]++;
            LineLayout.writeInt(state.stats[1], saver);
            
            for (int i = 0; i < state.stats[0]; i++) {
                LineLayout.writeOperands(saver, ((GameState[]) state.slots[0])[i]);
            }
            
            if (saver.kind != 35) {
                LineLayout.dispose(saver);
            } else {
                LineLayout.flushBuffer(saver);
            }
        }
        return true;
    }

    private static void adjustHeight(int newHeight, int oldHeight, GameState state) {
        GameState node = (GameState) state.slots[2];
        setSize(LineLayout.pair(getWidth(node), LineLayout.getDepth(node))[0], (short) (newHeight - oldHeight + LineLayout.pair(getWidth(node), LineLayout.getDepth(node))[1]), node);
    }

    public static void setValueAt(int index, int value, GameState state) {
        state.stats[1] = 0;
        ((short[]) state.slots[7])[index] = (short) value;
    }

    public static boolean isVisible(GameState state) {
        return LineLayout.isRegistered((GameState) ((GameState) state.slots[2]).slots[8]);
    }

    public static void setDisplaySize(int width, int height, GameState state) {
        short[] currentSize = ActionRules.copyPair(LineLayout.pair(getWidth(state), LineLayout.getDepth(state)));
        
        // When the size is unchanged, nothing runs, including the mode update for kind 92.
        if (width == currentSize[0] && height == currentSize[1]) {
            return;
        }

        // The third component of the context's bounds triple is kept and only width and height
        // change.
        int[] newBounds = LineLayout.newTriple(width, height, ((int[]) LineLayout.context.slots[1])[2]);
        
        int[] boundsCopy = FrameBuilder.copyTriple((int[]) LineLayout.context.slots[1]);
        boundsCopy[0] = width;
        boundsCopy[1] = height;
        
        setCurrent(newBounds);
        setSize((short) width, (short) height, state);
        
        LineLayout.canvas.context = LineLayout.context;
        
        if (state.flags[1] == 0) {
            if (state.kind != 92) {
                return;
            }
            
            GameState rootNode7 = (GameState) ((GameState) state.slots[10]).slots[7];
            short oldMode = ((GameState) state.slots[10]).mode;
            
            // The mode records whether isPortrait holds. The code passed depends on both the
            // old and the new mode; an unchanged zero state and a transition between two nonzero
            // states both pass -46.
            int newMode = isPortrait(state) ? 1 : 0;
            ((GameState) state.slots[10]).mode = (short) newMode;
            
            if (oldMode != 0 && newMode != 0) {
                dispatchAction(-46, rootNode7);
            } else if (oldMode != 0 && newMode == 0) {
                dispatchAction(-76, rootNode7);
            } else if (oldMode == 0 && newMode != 0) {
                dispatchAction(-77, rootNode7);
            } else {
                dispatchAction(-46, rootNode7);
            }
        }
    }

    public static void disposeByKind(GameState state) {
        short kind = state.kind;
        
        if (kind != 203) {
            if (kind != 99 && kind != 175) {
                switch (kind) {
                    case 0:
                        LineLayout.processChildren((GameState) state.slots[0]);
                        LineLayout.processChildren((GameState) state.slots[6]);
                        closeNode((GameState) state.slots[3]);
                        state.slots[7] = null;
                        LineLayout.refreshSubtree(state);
                        break;
                        
                    case 33:
                        updateFlag((GameState) state.slots[5]);
                        closeNode((GameState) state.slots[3]);
                        LineLayout.refreshSubtree(state);
                        break;
                        
                    case 91:
                        LineLayout.setFlagValue(false, (GameState) state.slots[5]);
                        LineLayout.processChildren((GameState) state.slots[0]);
                        LineLayout.processChildren((GameState) state.slots[6]);
                        closeNode((GameState) state.slots[3]);
                        LineLayout.refreshSubtree(state);
                        break;
                        
                    default:
                        LineLayout.processChildren((GameState) state.slots[0]);
                        LineLayout.refreshSubtree(state);
                        break;
                }
            } else {
                LineLayout.refreshSubtree(state);
            }
        } else {
            if (FrameBuilder.isAtTarget((GameState) state.slots[6]) && state.stats[0] != 4) {
                FrameBuilder.setState(0, (GameState) state.slots[2]);
                FrameBuilder.handleStateEvent(-13, (GameState) state.slots[4]);
            }
            LineLayout.setFlagValue(false, (GameState) state.slots[6]);
            LineLayout.refreshSubtree(state);
        }
    }

    public static GameState findPrevious(GameState target, GameState source) {
        GameState current = (GameState) source.slots[3];
        GameState previous = null;
        
        while (current != null && target != current) {
            previous = current;
            current = (GameState) current.slots[0];
        }
        
        return previous;
    }

    public static void layoutScrollbars(boolean showScrollbars, GameState state) {
        GameState scrollbarSection = (GameState) FrameBuilder.nextItem(state.stats[1] + 9 - 2, (GameState) ((GameState) state.slots[1]).slots[0]);
        
        if (showScrollbars) {
            GameState scrollbarFirst = ActionRules.getParentNode(scrollbarSection);
            GameState scrollbarSecond = ActionRules.getParentNode(scrollbarFirst);
            
            LineLayout.setFlagValue(true, scrollbarSection);
            
            if (state.stats[1] != previousEnabled(state.stats[1], state)) {
                FrameBuilder.attachChild(scrollbarSecond, (GameState) state.slots[5]);
                
                GameState targetSlot5 = (GameState) state.slots[5];
                
                // The slots[5] marker is aligned to the far edge of scrollbarFirst (the section's
                // parent) and raised a full depth above its midline. The slots[4] marker sits at
                // the midline.
                int xPos = LineLayout.getLength(scrollbarFirst) + getWidth(scrollbarFirst) - getWidth((GameState) state.slots[5]);
                int yPos = ActionRules.getY(scrollbarFirst) + LineLayout.getDepth(scrollbarFirst) / 2 - LineLayout.getDepth((GameState) state.slots[5]);
                
                FrameBuilder.setPosition((short) xPos, (short) yPos, targetSlot5);
                LineLayout.setFlagValue(true, (GameState) state.slots[5]);
            }
            
            if (state.stats[1] != FrameBuilder.findEnabledLevel(state.stats[1], state)) {
                FrameBuilder.attachChild(scrollbarSecond, (GameState) state.slots[4]);
                
                GameState targetSlot4 = (GameState) state.slots[4];
                
                int xPos = LineLayout.getLength(scrollbarFirst) + getWidth(scrollbarFirst) - getWidth((GameState) state.slots[4]);
                int yPos = ActionRules.getY(scrollbarFirst) + LineLayout.getDepth(scrollbarFirst) / 2;
                
                FrameBuilder.setPosition((short) xPos, (short) yPos, targetSlot4);
                LineLayout.setFlagValue(true, (GameState) state.slots[4]);
            }
            return;
        }

        LineLayout.setFlagValue(false, scrollbarSection);
        LineLayout.setFlagValue(false, (GameState) state.slots[5]);
        LineLayout.setFlagValue(false, (GameState) state.slots[4]);
    }

    private static int mapStyleCode(int code, boolean mode) {
        byte result;
        
        if (code == 0) {
            if (mode) {
                result = 2;
            } else {
                result = 1;
            }
        } else if (code == 1) {
            if (mode) {
                result = 4;
            } else {
                result = 3;
            }
        } else if (code == 2) {
            if (mode) {
                result = 0;
            } else {
                result = 5;
            }
        } else {
            result = 0;
        }
        
        return result;
    }

    public static void advanceState(GameState state, GameState baseLevel, GameState targetNode) {
        int phase = getLength(state);
        
        if (phase == 2) {
            if (LineLayout.findMark(state) == 2) {
                state.stats[1] = 4;
            } else {
                state.stats[1] = 3;
            }
        } else if (phase == 3) {
            state.stats[1] = 2;
        } else if (phase == 4) {
            for (int i = 0; i < 3; i++) {
                ((int[]) state.slots[0])[i] = 4;
            }
            state.stats[6] = -1;
            state.stats[1] = 5;
        } else if (phase == 5) {
            state.stats[1] = 6;
            
            switch (targetNode.kind) {
                case 207:
                    if (LineLayout.findState(state) == 6) {
                        state.stats[7] = 3;
                        state.stats[2] = 0;
                    } else {
                        ActionRules.updateNeighbors(state, baseLevel, targetNode);
                    }
                    break;

                case 182:
                    break;

                default:
                    state.stats[7] = 3;
                    state.stats[2] = 0;
                    break;
            }
        }
    }

    public static boolean replaceMarker(Block text, int number) {
        Block marker = new Block(FrameBuilder.encodeString("[NB]"));
        int position = LineLayout.indexOfSub(marker, text);
        
        if (position != -1) {
            Block replacement = new Block(number);
            int markerLength = ActionRules.stringLength(marker.chars);
            
            FrameBuilder.spliceText(position, replacement, markerLength, text);
        }
        
        return position != -1;
    }

    public static void postEvent(int eventCode, int eventValue, clue midlet) {
        // Once suspended or finished, only code 6 gets through. Once resuming is set, every event
        // is ignored, including another 6.
        if ((midlet.suspended || midlet.finished) && eventCode != 6) {
            return;
        } else if (midlet.resuming) {
            return;
        }
        
        switch (eventCode) {
            case 1:
            case 2:
                if (midlet.justResumed) {
                    midlet.justResumed = false;
                    
                    // A code 2 that clears justResumed while the last event was not 1 is recorded
                    // as lastEvent but never queued.
                    if (eventCode == 2 && midlet.lastEvent != 1) {
                        midlet.lastEvent = eventCode;
                        return;
                    }
                }
                break;
                
            case 5:
                midlet.suspended = true;
                
                midlet.wasSilenced = LineLayout.isActive(FrameBuilder.getSharedNode());
                
                GameState sharedNode = FrameBuilder.getSharedNode();
                
                if (sharedNode.selection != 0) {
                    ActionRules.lockThread();
                    
                    for (int i = 0; i < 1; i++) {
                        FrameBuilder.stopMedia(((GameState[]) sharedNode.slots[1])[i]);
                    }
                    
                    releaseLock();
                } else {
                    FrameBuilder.setFlagOnDefault(true, sharedNode);
                }
                
                FrameBuilder.stopPlayback(LineLayout.getCachedEntry());
                
                ActionRules.lockThread();
                midlet.eventCount = 0;
                releaseLock();
                break;
                
            case 6:
                GameState resumeShared = FrameBuilder.getSharedNode();
                
                if (resumeShared.selection != 0) {
                    ActionRules.lockThread();
                    
                    for (int i = 0; i < 1; i++) {
                        GameState nestedState = ((GameState[]) resumeShared.slots[1])[i];
                        if (ActionRules.isPaused(nestedState)) {
                            FrameBuilder.updatePlayer(nestedState);
                        }
                    }
                    
                    releaseLock();
                }
                
                FrameBuilder.setFlagOnDefault(false, FrameBuilder.getSharedNode());
                
                midlet.resuming = true;
                break;
                
            default:
                break;
        }
        
        ActionRules.lockThread();
        boolean queueSpace;
        
        switch (eventCode) {
            case 1:
                queueSpace = midlet.eventCount < 5;
                break;
                
            case 5:
                queueSpace = midlet.eventCount < 8;
                break;
                
            case 6:
                queueSpace = midlet.eventCount < 8;
                break;
                
            case 17:
                // An already queued event of this code only gets its value replaced
                queueSpace = true;
                for (int i = 0; i < midlet.eventCount; i++) {
                    if ((midlet.events[i] >>> 32) == 17L) {
                        midlet.events[i] = (17L << 32) | (eventValue & 0xFFFFFFFFL);
                        queueSpace = false;
                        break;
                    }
                }
                break;
                
            default:
                queueSpace = midlet.eventCount < 6;
                break;
        }
        
        if (queueSpace) {
            midlet.lastEvent = eventCode;
            midlet.events[midlet.eventCount++] = (((long) eventCode) << 32) | (eventValue & 0xFFFFFFFFL);
        }
        
        releaseLock();
    }

    public static void updateLayout(GameState state) {
        if (state.stats[1] > 0) {
            GameState readyChild = ActionRules.findReadyChild(state);
            
            GameState candidate = LineLayout.findCandidate(state);
            
            GameState view = (GameState) state.slots[7];
            boolean overflows;
            
            if (state.flags[1] != 0) {
                overflows = contentHeight(state) > LineLayout.getDepth(view);
            } else {
                overflows = contentWidth(state) > getWidth(view);
            }
            
            short newRank = view.rank;
            short newOffset = view.flags[0];
            
            if (state.flags[2] != 0 && !overflows) {
                // Content that fits is centered
                if (state.flags[1] != 0) {
                    short bottom = (short) (candidate.lastMode + candidate.selection - 1);
                    newOffset = (short) (-(LineLayout.getDepth(view) + ActionRules.getY(readyChild) - bottom) / 2);
                } else {
                    newRank = (short) (-(getWidth(view) + LineLayout.getLength(readyChild) - ActionRules.getRight(candidate)) / 2);
                }
            } else if (state.flags[1] != 0) {
                newOffset = ActionRules.getY(readyChild);
            } else {
                newRank = LineLayout.getLength(readyChild);
            }
            
            view.rank = newRank;
            view.flags[0] = newOffset;
            
            FrameBuilder.computeBounds(view);
        }
        
        LineLayout.checkCollisions(state);
        updateScrollLimits(state);
    }

    public static boolean isComplete(GameState state) {
        switch (state.kind) {
            case 0:
            case 10:
            case 33:
            case 91:
            case 99:
            case 137:
            case 175:
                GameState timerNode = (GameState) state.slots[2];
                return timerNode.timer == timerNode.mode;

            case 18:
                return isComplete((GameState) state.slots[14]);

            case 19:
            case 41:
            case 58:
            case 61:
            case 73:
            case 115:
            case 150:
            case 166:
            case 172:
                return canAdvance(state);

            case 203:
                return isComplete((GameState) state.slots[6]);

            case 132:
            case 31:
            case 69:
            case 90:
            case 100:
            case 105:
                return FrameBuilder.isStageReady(state);

            case 53:
                boolean result = true;
                if (LineLayout.isActive((GameState) state.slots[28]) && (((GameState) state.slots[28]).stats[2] < 916)) {
                    result = false;
                }
                return result;

            case 37:
            case 103:
            case 117:
            case 127:
            case 144:
            case 168:
            case 171:
            case 208:
                return true;

            case 63:
            case 146:
                return state.stats[5] == 2;

            default:
                return state.flags[2] != 0 ? (((GameState) state.slots[19]).stats[2] < 750 ? false : canAdvance(state)) : canAdvance(state);
        }
    }

	public static int measureCharDefault(short key, boolean skipBase, boolean variant, GameState state) {
		return measureChar(key, skipBase, variant, true, state);
	}

	public static void readChildren(GameState src, GameState dst) {
		ActionRules.copyState(src, dst);
		dst.slots[5] = (GameState) FrameBuilder.readValue((byte) 97, true, false, src);
		dst.slots[6] = (GameState) FrameBuilder.readValue((byte) 97, true, false, src);
		dst.slots[7] = (GameState) FrameBuilder.readValue((byte) 68, true, false, src);
		dst.flags[1] = (short) (FrameBuilder.readFlag(src) ? 1 : 0);
		dst.flags[2] = (short) (FrameBuilder.readFlag(src) ? 1 : 0);
		dst.stats[1] = FrameBuilder.readInt(src);
		dst.stats[0] = FrameBuilder.readInt(src);
		dst.slots[4] = new GameState[dst.stats[0]];
		for (int i = 0; i < dst.stats[1]; i++) {
			((GameState[]) dst.slots[4])[i] = (GameState) FrameBuilder.readValue((byte) -58, true, false, src);
		}
		updateLayout(dst);
	}

	public static int measureChar(short key, boolean skipBase, boolean variant, boolean useVariant, GameState state) {
		return ActionRules.lookupMetric((GameState) state.slots[0], key, skipBase, variant, useVariant, (GameState) state.slots[4]);
	}

	// Marks both directions between the two entries and records their coordinates.
	public static void linkNodes(int firstX, int firstY, int secondX, int secondY, GameState state) {
		int firstCell = LineLayout.getCell(firstX, firstY, state);
		int secondCell = LineLayout.getCell(secondX, secondY, state);
		((int[][]) state.slots[5])[firstCell][secondCell] = 1;
		((int[][]) state.slots[5])[secondCell][firstCell] = 1;
		if (((byte[][]) state.slots[2])[firstCell][secondCell] == -1) {
			((byte[][]) state.slots[2])[firstCell][secondCell] = (byte) firstX;
		}
		if (((byte[][]) state.slots[2])[secondCell][firstCell] == -1) {
			((byte[][]) state.slots[2])[secondCell][firstCell] = (byte) secondX;
		}
		((byte[][]) state.slots[0])[firstCell][secondCell] = (byte) firstX;
		((byte[][]) state.slots[0])[secondCell][firstCell] = (byte) secondX;
		if (((byte[][]) state.slots[3])[firstCell][secondCell] == -1) {
			((byte[][]) state.slots[3])[firstCell][secondCell] = (byte) firstY;
		}
		if (((byte[][]) state.slots[3])[secondCell][firstCell] == -1) {
			((byte[][]) state.slots[3])[secondCell][firstCell] = (byte) secondY;
		}
		((byte[][]) state.slots[1])[firstCell][secondCell] = (byte) firstY;
		((byte[][]) state.slots[1])[secondCell][firstCell] = (byte) secondY;
	}

	public static void setSize(short width, short height, GameState state) {
		FrameBuilder.computeBounds(state);
		state.phase = width;
		state.selection = height;
		processTimer(state);
		FrameBuilder.computeBounds(state);
	}

	private static void layoutChildren(int start, int layoutType, GameState state) {
		GameState leftState = null;
		int i = 0;
		for (int count = 0; count < 3; count++) {
			GameState rightState = FrameBuilder.getItem(start + i++, (GameState) state.slots[6]);
			if (layoutType == 2 && count == 0 || layoutType != 2) {
				leftState = FrameBuilder.getItem(start + i++, (GameState) state.slots[6]);
			}
			if (layoutType == 1) {
				if (isReady(leftState)) {
					FrameBuilder.attachChild(ActionRules.getParentNode(leftState), rightState);
					FrameBuilder.setPosition(LineLayout.getLength(leftState), ActionRules.getY(leftState), rightState);
					setSize(getWidth((GameState) rightState.slots[2]), LineLayout.getImageHeight((GameState) rightState.slots[2]),
							rightState);
				} else {
					FrameBuilder.attachChild(null, rightState);
				}
			} else {
				GameState referenceState = ActionRules.getParentNode(rightState);
				// Places the right item at the offset of the left item relative to the right
				// item's parent.
				FrameBuilder.setPosition((short) (LineLayout.getLength(leftState) - LineLayout.getLength(referenceState)), (short) (ActionRules.getY(leftState) - ActionRules.getY(referenceState)), rightState);
				setSize(getWidth((GameState) rightState.slots[2]), LineLayout.getImageHeight((GameState) rightState.slots[2]), rightState);
			}
		}
	}

	public static void copyUntilZero(short[] dst, short[] src, int dstOffset, int srcOffset, int count) {
		for (int i = 0; i < count; i++) {
			dst[dstOffset + i] = src[srcOffset + i];
			if (src[srcOffset + i] == 0) {
				return;
			}
		}
	}

	public static void updateFlag(GameState state) {
		LineLayout.setFlagValue(state.stats[0] != 0, (GameState) state.slots[2]);
	}

	public static void refreshState(GameState state, GameState root) {
		short[] rect = getRect(LineLayout.context);
		if (getWidth((GameState) root.slots[7]) != rect[2]
				|| LineLayout.getDepth((GameState) root.slots[7]) != rect[3]) {
			FrameBuilder.attachChild(null, (GameState) root.slots[7]);
			LineLayout.applyRect(rect, (GameState) root.slots[7]);
			GameState c = (GameState) root.slots[5];
			FrameBuilder.attachChild(ActionRules.getRoot(), c);
			LineLayout.applyRect(rect, (GameState) root.slots[5]);
			LineLayout.moveToHead((GameState) root.slots[5]);
		}
		if (root.mode == 0) {
			if (!needsRebuild(root)) {
				attach(state, (GameState) root.slots[0], root);
			} else {
				if (root.slots[2] != null) {
					root.slots[2] = state;
					return;
				}
				root.slots[2] = state;
			}
		}
	}

	public static boolean checkAt(int index, GameState state) {
		switch (state.kind) {
		case 63:
		case 146:
			return canFlip(index, true, state);
		}
		return canFlip(index, true, state);
	}

	public static void clearChildren(GameState state) {
		if (((GameState) ActionRules.getRoot().slots[10]).slots[13] != null
				&& ActionRules.currentValue((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]) != 6) {
			ActionRules.applyOpcode(26, 0, 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
		}
		// Each held item is released before its slot is cleared; dispose runs last, after all
		// references are dropped.
		state.slots[13] = null;
		FrameBuilder.releaseSlots((GameState) state.slots[11]);
		state.slots[11] = null;
		FrameBuilder.releaseSlots((GameState) state.slots[12]);
		state.slots[12] = null;
		FrameBuilder.releaseSlots((GameState) state.slots[10]);
		state.slots[10] = null;
		dispose(state);
	}

	public static int widthDelta(GameState state) {
		return (short) (getWidth((GameState) state.slots[11]) - getWidth((GameState) state.slots[2]));
	}

	// Accumulates the offsets along the parent chain up to root.
	public static void computeOffset(short[] out, GameState state, boolean restricted, GameState root) {
		int x = 0, y = 0;
		int nearX = 0, nearY = 0, farX, farY;
		GameState node = ActionRules.getParentNode(state);
		// Walks up the parent chain summing each node's offset from its own origin; if root is
		// never reached the result is (0, 0).
		for (; node != null && node != root; node = ActionRules.getParentNode(node)) {
			nearX += LineLayout.getLength(node) - node.rank;
			nearY += ActionRules.getY(node) - node.flags[0];
		}
		if (node == null) {
			out[0] = 0;
			out[1] = 0;
			return;
		}
		nearX += LineLayout.getLength(state) - root.rank;
		nearY += ActionRules.getY(state) - root.flags[0];
		farX = nearX + getWidth(state) - root.phase;
		farY = nearY + LineLayout.getDepth(state) - root.selection;
		boolean wider = getWidth(state) > root.phase;
		boolean taller = LineLayout.getDepth(state) > root.selection;
		if (wider) {
			x = restricted ? farX : nearX;
		} else {
			if (nearX < 0) {
				x = nearX;
			}
			if (farX > 0) {
				x = farX;
			}
		}
		if (taller) {
			y = restricted ? farY : nearY;
		} else {
			if (nearY < 0) {
				y = nearY;
			}
			if (farY > 0) {
				y = farY;
			}
		}
		out[0] = (short) x;
		out[1] = (short) y;
	}

	public static void applyState(GameState state) {
		state.mode = 0;
		LineLayout.setFlagValue(false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[9]);
		FrameBuilder.setState(0, (GameState) state.slots[2]);
		if (state.stats[1] == 3) {
			GameState focused = FrameBuilder.resolveNode((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
			if (LineLayout.findState(focused) == 3) {
				ActionRules.drawAt(LineLayout.buildBlock(focused), 4, LineLayout.computeSlot(focused), (GameState) state.slots[0]);
				LineLayout.setFlagValue(false, (GameState) state.slots[1]);
				LineLayout.setFlagValue(false, (GameState) state.slots[7]);
			} else if (LineLayout.findState(focused) == 5) {
				ActionRules.drawAt(LineLayout.buildBlock(focused), 1, FrameBuilder.getCounter(focused), (GameState) state.slots[0]);
			}
			ActionRules.refresh(state);
			ActionRules.updateCommands(state);
		}
	}

	public static void addChild(int row, int start, int end, GameState state) {
		((GameState[]) state.slots[6])[state.stats[0]] = new GameState(163);
		FrameBuilder.attachChild((GameState) state.slots[12], ((GameState[]) state.slots[6])[state.stats[0]]);
		// The child box is centred on the cell span: half the padding from getLineWidth is taken
		// off the cell origin, and the width covers end - start + 1 columns plus the padding.
		FrameBuilder.setPosition((short) (start * FrameBuilder.getSizeByKind(state) - ActionRules.getLineWidth(state) / 2 + state.phase),
				(short) (row * LineLayout.getStep(state) - ActionRules.getLineWidth(state) / 2 + state.level),
				((GameState[]) state.slots[6])[state.stats[0]]);
		setSize((short) (FrameBuilder.getSizeByKind(state) * (end - start + 1) + ActionRules.getLineWidth(state)),
				ActionRules.getLineWidth(state), ((GameState[]) state.slots[6])[state.stats[0]]);
		setColors(ActionRules.createTriple(0, 0, 0), ((GameState[]) state.slots[6])[state.stats[0]]);
	}

	public static void attachChild(GameState child, GameState parent) {
		parent.slots[3] = child;
		ActionRules.updateFrame(parent.stats[0], parent);
	}

	public static void buildPanel(GameState state, boolean variant, boolean free, boolean alternate, boolean toggle) {
		GameState panel = loadTable(5505192);
		GameState items = (GameState) panel.slots[0];
		GameState variantItem = FrameBuilder.getItem(0, items);
		GameState defaultItem = FrameBuilder.getItem(4, items);
		GameState alternateItem = FrameBuilder.getItem(5, items);
		GameState toggleItem = FrameBuilder.getItem(3, items);

		// Only one of variantItem, alternateItem or defaultItem is attached as the primary entry,
		// variantItem first; variantItem may be attached again when free is set.
		if (variant) {
			LineLayout.attachTo(variantItem, state);
		} else if (alternate) {
			LineLayout.attachTo(alternateItem, state);
		} else {
			LineLayout.attachTo(defaultItem, state);
		}
		if (free) {
			LineLayout.attachTo(variantItem, state);
		}
		if (toggle) {
			LineLayout.attachTo(toggleItem, state);
		}
		// With variant the panel is offset 18 instead of 4 across.
		FrameBuilder.setPosition((short) (variant ? 18 : 4), ActionRules.getY(state), state);
		FrameBuilder.collapseTree(panel);
	}

	public static void closeNode(GameState state) {
		switch (state.kind) {
		case 214:
			return;
		}
		FrameBuilder.unregister(state);
		updateOverflow(false, state);
	}

	public static int findActiveIndex(GameState state) {
		int index = -1;
		for (int i = 0; i < 3; i++) {
			GameState child = ((GameState[]) state.slots[0])[i];
			boolean active;
			switch (child.kind) {
			case 159:
				active = child.stats[0] != 6 && ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).mode != 0;
				break;
			case 98:
			case 67:
				active = child.mode != 0;
				break;
			case 49:
				active = child.stats[3] != 10;
				break;
			default:
				active = child.stats[3] != 8;
				break;
			}
			if (active) {
				index = i;
				break;
			}
		}
		return index;
	}

	public static void resetItems(GameState state) {
		ActionRules.lockThread();
		for (int i = 0; i < 1; i++) {
			FrameBuilder.stopPlayback(((GameState[]) state.slots[1])[i]);
		}
		releaseLock();
	}

	public static void dispatchByKind(GameState state) {
		switch (state.kind) {
		case 203:
			dispatchByKind((GameState) state.slots[6]);
			ActionRules.updateCommands(state);
			return;
		case 99:
		case 0:
		case 10:
		case 33:
		case 91:
		case 137:
		case 175:
			ActionRules.updateCommands(state);
			return;
		case 53:
			ActionRules.selectNode(state);
			LineLayout.setFlagValue(true, (GameState) state.slots[11]);
			LineLayout.setFlagValue(true, (GameState) state.slots[25]);
			GameState focus = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
			ActionRules.applyToggle(LineLayout.hasEntry(state.stats[2], focus), state);
			GameState extra = (GameState) state.slots[28];
			if (extra != null) {
				FrameBuilder.stopPlayback(extra);
				FrameBuilder.unregister(extra);
			}
			return;
		}
		if (state.stats[2] == 2) {
			FrameBuilder.setMode(4, (GameState) state.slots[11]);
		}
		ActionRules.updateCommands(state);
	}

	public static boolean isValidText(Block text) {
		if (ActionRules.stringLength(text.chars) > 0 && !sameContent(FrameBuilder.encodeString("NULL"), text)
				&& !sameContent(FrameBuilder.encodeString("null"), text)) {
			return true;
		}
		return false;
	}

	public static void updateIndicator(int index, GameState state) {
		GameState data = (GameState) state.slots[0];
		GameState root = ActionRules.getRoot();
		switch (index) {
		case 0: {
			GameState indicator = (GameState) ((GameState) root.slots[10]).slots[17];
			LineLayout.setFlagValue(FrameBuilder.isFlagSet(0, data), indicator);
			return;
		}
		case 1: {
			GameState indicator = (GameState) ((GameState) root.slots[10]).slots[18];
			LineLayout.setFlagValue(FrameBuilder.isFlagSet(1, data), indicator);
			return;
		}
		case 2:
			LineLayout.toggle((GameState) ((GameState) root.slots[10]).slots[14]);
			return;
		case 3: {
			GameState indicator = (GameState) ((GameState) root.slots[10]).slots[0];
			LineLayout.setFlagValue(FrameBuilder.isFlagSet(3, data), indicator);
			break;
		}
		default:
			break;
		}
	}

	public static short[] packRect(short x, short y, short w, short h) {
		short[] rect = new short[4];
		rect[0] = x;
		rect[1] = y;
		rect[2] = w;
		rect[3] = h;
		return rect;
	}

	// Index of the range in slots[9] that contains the value.
	public static int findBucket(short value, GameState state) {
		int i;
		for (i = 0; value >= ((short[]) state.slots[9])[i + 1]; i++) {}
		return i;
	}

	// Returns the text up to the next separator and advances the read position.
	public static Block nextToken(GameState state) {
		short[] chars = ((Block) state.slots[1]).chars;
		int sepLength = ActionRules.stringLength(((Block) state.slots[0]).chars);
		int length = ActionRules.stringLength(((Block) state.slots[1]).chars);
		int i = state.stats[0] - 1;
		boolean first = true;
		while (i < length) {
			i++;
			if (!ActionRules.matchesPrefix(chars, i, sepLength, state)) {
				continue;
			}
			if (state.stats[0] != i || !first) {
				break;
			}
			first = state.mode == 0;
			state.stats[0] = state.stats[0] + sepLength;
			i += sepLength - 1;
		}
		Block token = new Block((Block) state.slots[1], state.stats[0], i - state.stats[0]);
		state.stats[0] = i;
		return token;
	}

	public static GameState getChild(int index, GameState state) {
		return ((GameState[]) state.slots[4])[index];
	}

	public static byte readByte(GameState state) {
		short kind = state.kind;
		if (kind != 109) {
			if (kind != 131) {
				byte[] bytes = (byte[]) state.slots[0];
				int pos = state.stats[1];
				state.stats[1] = pos + 1;
				return bytes[pos];
			}
			return readByte((GameState) state.slots[1]);
		}
		if (state.stats[2] >= state.stats[4]) {
			FrameBuilder.closeStream(state);
			state.stats[0] = state.stats[0] + 1;
			openChunk(state.stats[0], state);
		}
		byte[] buffer = (byte[]) state.slots[0];
		try {
			int read;
			do {
				read = ((InputStream) state.slots[2]).read(buffer, 0, 1);
			} while (read == 0);
			if (read < 0) {
				throw new IOException();
			}
		} catch (Exception ex) {
			// a failed read is ignored
		}
		state.stats[2] = state.stats[2] + 1;
		return buffer[0];
	}

	public static void drawFrame(int index, GameState target, short x, short y, short clipWidth, short clipHeight, boolean flipX,
			boolean flipY, boolean useClipX, boolean useClipY, GameState sheet) {
		int base = index << 3;
		short[] frames = (short[]) sheet.slots[1];
		short left;
		if (flipX) {
			left = (short) (x + frames[base + 6] - frames[base + 4] - frames[base + 2]);
		} else {
			left = (short) (x + frames[base + 4]);
		}
		short top;
		if (flipY) {
			top = (short) (y + frames[base + 7] - frames[base + 5] - frames[base + 3]);
		} else {
			top = (short) (y + frames[base + 5]);
		}
		if (!useClipX && !useClipY) {
			ActionRules.drawImageRegion((GameState) sheet.slots[0], left, top, frames[base], frames[base + 1], frames[base + 2],
					frames[base + 3], flipX, flipY, target);
			return;
		}
		ActionRules.drawTiledRegion((GameState) sheet.slots[0], frames[base + 6], frames[base + 7], (short) (left - x),
				(short) (top - y), frames[base], frames[base + 1], frames[base + 2], frames[base + 3], x, y, clipWidth,
				clipHeight, target);
	}

	public static void seekTo(int position, GameState state) {
		if (state.kind != 109) {
			state.stats[1] = position;
			return;
		}
		int size = LineLayout.sizeOf(state);
		int segmentLength = state.stats[3];
		int segment;
		int skip;
		if (position >= size) {
			segment = (size - 1) / segmentLength;
			skip = size - segment * segmentLength;
		} else {
			segment = position / segmentLength;
			skip = position % segmentLength;
		}
		if (segment == state.stats[0] && skip >= state.stats[2]) {
			skip -= state.stats[2];
		} else {
			state.stats[0] = segment;
			FrameBuilder.closeStream(state);
			openChunk(state.stats[0], state);
		}
		int skipped = 0;
		int got = -1;
		try {
			for (; skipped < skip && got != 0; got = (int) ((InputStream) state.slots[2]).skip(skip - skipped), skipped += got) {}
		} catch (Exception e) {
			e.printStackTrace();
		}
		state.stats[2] = state.stats[2] + skipped;
	}

	public static short getDefaultSize() {
		return 4;
	}

	public static GameState getSlotAt(int index, GameState state) {
		return ((GameState[]) state.slots[1])[LineLayout.clamp(index, 0, 32767)];
	}

	public static Block buildDescription(GameState state) {
		Block text = FrameBuilder.encodeString("");
		int type = FrameBuilder.getKindIndex(state);
		int textId = -1;
		// Types outside 0 to 6 leave textId at -1 and still pass it to fetchText.
		switch (type) {
		case 0:
			textId = 94;
			break;
		case 1:
			textId = 95;
			break;
		case 2:
			textId = 96;
			break;
		case 3:
			textId = 97;
			break;
		case 4:
			textId = 98;
			break;
		case 5:
			textId = 99;
			break;
		case 6:
			textId = 100;
			break;
		default:
			break;
		}
		ActionRules.appendChars(fetchText(textId).chars, text);
		switch (FrameBuilder.getKindIndex(state)) {
		case 0:
		case 1:
		case 3:
			ActionRules.matchesBuffer(text, new Block(LineLayout.loadBlock((short) 182)), ((int[]) state.slots[0])[1]);
			break;
		case 2:
			ActionRules.appendChars(LineLayout.getLabel(state).chars, text);
			break;
		case 4:
			ActionRules.matchesBuffer(text, new Block(LineLayout.loadBlock((short) 182)), ((int[]) state.slots[0])[1]);
			ActionRules.matchesBuffer(text, new Block(LineLayout.loadBlock((short) 183)), ((int[]) state.slots[0])[2]);
			break;
		default:
			break;
		}
		return text;
	}

	public static int getSlotValue(int index, GameState state) {
		int column;
		if (index == 2) {
			column = LineLayout.findState((GameState) state.slots[1]) == 6 ? 1 : 0;
		} else if (index == 3) {
			column = 2;
		} else if (index == 4) {
			column = 4;
		} else {
			if (index != 5) {
				return ((int[]) ((GameState) state.slots[1]).slots[2])[1];
			}
			column = 6;
		}
		return ((int[][]) ((GameState) state.slots[0]).slots[2])[((GameState) state.slots[1]).stats[3]][column];
	}

	public static void setFlags(boolean focused, boolean notify, GameState state) {
		ActionRules.updateFocus(focused, notify, true, state);
	}

	public static int getCode(int lineIndex, int type) {
		switch (lineIndex) {
		case 0:
			return -2141454236;
		case 1:
			return -2141323162;
		case 2:
			if (type == 2)
				return -2140929940;
			else if (type == 1)
				return -2141061014;

			return -2141192088;
		case 3:
			if (type == 2)
				return -2140536718;
			else if (type == 1)
				return -2140667792;

			return -2140798866;
		case 4:
			if (type == 2)
				return -2140143496;
			else if (type == 1)
				return -2140274570;

			return -2140405644;
		case 5:
			if (type == 2)
				return -2139750274;
			else if (type == 1)
				return -2139881348;

			return -2140012422;
		case 6:
			if (type == 2)
				return -2139357052;
			else if (type == 1)
				return -2139488126;

			return -2139619200;
		case 7:
			if (type == 2)
				return -2138963830;
			else if (type == 1)
				return -2139094904;

			return -2139225978;
		case 8:
			if (type == 0)
				return -2138832756;
			else if (type == 1)
				return -2138701682;

			return -2138570608;
		case 9:
			if (type == 2)
				return -2138177386;
			else if (type == 1)
				return -2138308460;

			return -2138439534;
		case 10:
			if (type == 2)
				return -2137784164;
			else if (type == 1)
				return -2137915238;

			return -2138046312;
		case 11:
			if (type == 2)
				return -2137390942;
			else if (type == 1)
				return -2137522016;

			return -2137653090;
		}
		// Any lineIndex outside 0 to 11 falls back to this value.
		return 3375207;
	}

	// Group of the index just before the first non-zero entry; 4 when all entries are zero.
	public static int groupOfFirstNonZero(int[] values) {
		int group = 4;
		for (int index = 0; index < 12; index++) {
			if (values[index] != 0) {
				group = groupOf(index - 1);
				break;
			}
		}
		return group;
	}

	// Picks a team member other than the one with the given id.
	public static GameState findOtherMember(int id, int position, GameState team) {
		GameState result;
		if (team.stats[0] == 2) {
			if (id == FrameBuilder.getCounter(((GameState[]) team.slots[0])[0])) {
				result = ((GameState[]) team.slots[0])[1];
			} else {
				result = ((GameState[]) team.slots[0])[0];
			}
		} else {
			int found = -1;
			for (int index = 0; index < 3; index++) {
				if (FrameBuilder.getCounter(((GameState[]) team.slots[0])[index]) == id) {
					found = index;
				}
			}
			int first = 0;
			int second = 1;
			if (found == 0) {
				first = 1;
				second = 2;
			} else if (found == 1) {
				first = 0;
				second = 2;
			}
			if (position == 3) {
				result = ((GameState[]) team.slots[0])[first];
			} else {
				result = ((GameState[]) team.slots[0])[second];
			}
		}
		return result;
	}

	public static short getChildValue(GameState state) {
		return (short) ActionRules.currentValue((GameState) state.slots[3]);
	}

	public static void addIdToEntry(int entryId, int value, GameState list) {
		addUnique(value, findById(entryId, list));
	}

	public static void applyStatusLabel(GameState state) {
		boolean checked = LineLayout.isActive(LineLayout.getCachedEntry());
		GameState label = (GameState) FrameBuilder.nextItem(6, (GameState) state.slots[6]);
		int textId = -55;
		if (checked) {
			textId = -56;
		}
		ActionRules.setTimer((short) textId, label);
		FrameBuilder.refreshSlots(state);
	}

	public static void positionIndicator(short x, short y, short width, short height, GameState state) {
		if (state.slots[4] != null) {
			GameState indicator = ((GameState[]) state.slots[5])[0];
			boolean visible;
			if (state.selection != 0 && state.mode != 0) {
				visible = true;
			} else {
				visible = false;
			}
			LineLayout.setFlagValue(visible, indicator);
			if (state.selection != 0 && state.mode != 0) {
				FrameBuilder.setPosition(x, y, ((GameState[]) state.slots[5])[0]);
				setSize(width, height, ((GameState[]) state.slots[5])[0]);
				setSize(width, height, ((GameState[]) state.slots[4])[0]);
			}
		}
	}

	public static void releaseItems(GameState state) {
		if (state.slots[14] != null) {
			int count;
			if (state.stats[5] == 0) {
				count = 1;
			} else {
				count = state.stats[5];
			}
			for (int index = 0; index < count; index++) {
				FrameBuilder.attachChild(null, ((GameState[]) state.slots[14])[index]);
				FrameBuilder.releaseSlots(((GameState[]) state.slots[14])[index]);
				((GameState[]) state.slots[14])[index] = null;
				FrameBuilder.attachChild(null, ((GameState[]) state.slots[22])[index]);
				((GameState[]) state.slots[22])[index] = null;
			}
			state.slots[14] = null;
			state.slots[22] = null;
		}
	}

	// Works out the size of the given chunk and opens its resource stream.
	public static void openChunk(int chunk, GameState state) {
		int chunkSize = state.stats[3];
		if (chunkSize > 0) {
			int fullChunks = state.stats[1] / chunkSize;
			int count;
			if (chunk < fullChunks) {
				count = chunkSize;
			} else {
				count = state.stats[1] - fullChunks * chunkSize;
			}
			state.stats[4] = count;
		}
		state.stats[2] = 0;
		Block prefix = (Block) state.slots[1];
		Block path = ActionRules.appendCopy(new Block(chunk).chars, prefix);
		String name = FrameBuilder.readChars(path, 0, ActionRules.stringLength(path.chars));
		InputStream resourceAsStream = System.out.getClass().getResourceAsStream(name);
		if (resourceAsStream == null) {
			state.slots[2] = null;
			return;
		}
		state.slots[2] = resourceAsStream;
	}

	public static boolean setCurrent(int[] bounds) {
		GameState session = new GameState(bounds, 2);
		LineLayout.context = null;
		LineLayout.context = session;
		return LineLayout.context != null;
	}

	// Stacks the rows vertically, trimming the height to whole rows when they do not fit.
	public static void layoutRows(GameState list, int spacing, int scrollTarget) {
		GameState container = LineLayout.nodeAt(0, list);
		short width = getWidth(list);
		short height = LineLayout.getDepth(list);
		int usedHeight = height;
		list.slots[7] = container;
		int rows = list.stats[1];
		short rowHeight = LineLayout.getDepth(getChild(0, list));
		if (rows * rowHeight + (rows - 1) * spacing > height) {
			int step = rowHeight + spacing;
			usedHeight = height / step * step;
		}
		setSize(width, (short) usedHeight, container);
		int y = 0;
		for (int row = 0; row < rows; row++) {
			GameState item = getChild(row, list);
			FrameBuilder.setPosition((short) 0, (short) y, item);
			FrameBuilder.attachChild(container, item);
			y += rowHeight + spacing;
		}
		updateLayout(list);
		LineLayout.focusEntry(scrollTarget, false, list);
	}

	private static void advanceUntilType(int type, GameState state) {
		do {
			ActionRules.unlinkNode(state);
		} while (LineLayout.getParent(state) != null && getType(LineLayout.getParent(state)) != type);
	}

	public static void dispose(GameState state) {
		FrameBuilder.resetContent(state);
		((GameState) state.slots[8]).slots[0] = null;
		((GameState) state.slots[7]).slots[0] = null;
		if (state.slots[9] != null) {
			FrameBuilder.attachChild(null, (GameState) state.slots[9]);
			state.slots[9] = null;
		}
		if (state.slots[6] != null) {
			FrameBuilder.collapseTree((GameState) state.slots[5]);
			state.slots[5] = null;
			state.slots[6] = null;
		}
	}

	private static byte cellAt(int row, int col, GameState grid) {
		return ((byte[][]) grid.slots[0])[row][col];
	}

	public static void setRowLabel(GameState list, int row, boolean selected, int offset, GameState owner) {
		GameState label = LineLayout.nodeAt(0, getChild(row, list));
		Block text = (Block) FrameBuilder.nextItem(22 + offset, (GameState) ((GameState) owner.slots[4]).slots[0]);
		if (selected) {
			text = (Block) FrameBuilder.nextItem(20 + offset, (GameState) ((GameState) owner.slots[4]).slots[0]);
		}
		ActionRules.setSourceAndRefresh(text, label);
	}

	public static GameState getSelected(GameState state) {
		return ClueRules.getChild(state.stats[2], state);
	}

	public static void updateButtons(GameState state) {
		boolean firstEnabled = true;
		boolean secondEnabled = true;
		if (state.stats[0] == 0) {
			firstEnabled = false;
		} else if (state.stats[0] == 2 || state.stats[0] == 1 && FrameBuilder.countZeroSlots(state) == 1) {
			secondEnabled = false;
		}
		if (FrameBuilder.countZeroSlots(state) == 2) {
			firstEnabled = false;
			secondEnabled = false;
		}
		GameState bar = LineLayout.nodeAt(8, (GameState) state.slots[2]);
		GameState first = LineLayout.nodeAt(0, bar);
		GameState second = LineLayout.nodeAt(1, bar);
		LineLayout.setFlagValue(firstEnabled, first);
		LineLayout.setFlagValue(secondEnabled, second);
	}

	public static int stepCount(int level) {
		int steps = 0;
		if (level == 0) {
			steps = 2;
		} else if (level == 1) {
			steps = 4;
		} else if (level == 2) {
			steps = 6;
		}
		return steps;
	}

	public static void submitSelection(GameState state) {
		GameState focused = FrameBuilder.resolveNode((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
		Block text = new Block(LineLayout.buildBlock(focused));
		if (LineLayout.findMark(focused) == 1) {
			ActionRules.mapAndSetFrame(20, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
			appendLabel(text, FrameBuilder.getCounter(focused));
		}
		GameState target = (GameState) state.slots[0];
		ActionRules.drawAt(text, 1, FrameBuilder.getCounter(focused), target);
		ActionRules.updateCommands(state);
	}

	public static int getMaxGroups() {
		return 4;
	}

	public static void init(int type, int id, int setting10, int setting7, int setting9, int setting8, int setting6, int setting5, GameState state) {
		FrameBuilder.initObject(type, id, state);
		state.flags[1] = 1;
		state.stats[4] = 2;
		state.stats[10] = setting10;
		state.stats[7] = setting7;
		state.stats[9] = setting9;
		state.stats[6] = setting6;
		state.stats[8] = setting8;
		state.stats[5] = setting5;
		int flag;
		if (type != 4 && type != 21) {
			flag = 1;
		} else {
			flag = 0;
		}
		state.flags[1] = (short) flag;
	}

	public static short[] getRect(GameState state) {
		return (short[]) state.slots[6];
	}

	public static void syncFrom(GameState source, GameState target) {
		target.slots[0] = (GameState) FrameBuilder.readValue((byte) -1, true, false, source);
		target.stats[0] = FrameBuilder.readInt(source);
		boolean flag = FrameBuilder.readFlag(source);
		boolean cleared;
		if ((byte) target.mode == 0) {
			cleared = true;
		} else {
			cleared = false;
		}
		if (flag != cleared) {
			int newMode;
			if (flag) {
				newMode = 0;
			} else {
				newMode = 1;
			}
			target.mode = (short) newMode;
			target.timer = 0;
		}
	}

	public static void selectDefault(int index, GameState state) {
		ActionRules.selectGroup(index, -1, state);
	}

	public static void updateArrows(boolean show, GameState state) {
		if (LineLayout.getParent((GameState) state.slots[12]) == (GameState) state.slots[23] && LineLayout.getParent((GameState) state.slots[13]) == (GameState) state.slots[23]) {
			GameState lower = (GameState) state.slots[13];
			boolean lowerVisible;
			if (show && state.stats[3] == 1) {
				lowerVisible = true;
			} else {
				lowerVisible = false;
			}
			LineLayout.setFlagValue(lowerVisible, lower);
			GameState upper = (GameState) state.slots[12];
			boolean upperVisible;
			if (show && state.stats[3] == 2) {
				upperVisible = true;
			} else {
				upperVisible = false;
			}
			LineLayout.setFlagValue(upperVisible, upper);
		}
	}

	public static Block copyText(Block source, Block target) {
		ActionRules.setChars(source.chars, 0, ActionRules.stringLength(source.chars), target);
		return target;
	}

	// Reads the header, node and style bits of an entry.
	public static void loadStyle(GameState source, GameState target) {
		FrameBuilder.copyHeader(source, target);
		target.slots[2] = (GameState) FrameBuilder.readValue((byte) -20, true, false, source);
		byte bits = readByte(source);
		int bit0;
		if ((bits & 1) != 0) {
			bit0 = 1;
		} else {
			bit0 = 0;
		}
		target.rank = (short) bit0;
		int bit1;
		if ((bits & 2) != 0) {
			bit1 = 1;
		} else {
			bit1 = 0;
		}
		target.flags[0] = (short) bit1;
		int bit2;
		if ((bits & 4) != 0) {
			bit2 = 1;
		} else {
			bit2 = 0;
		}
		target.level = (short) bit2;
		int bit3;
		if ((bits & 8) != 0) {
			bit3 = 1;
		} else {
			bit3 = 0;
		}
		target.timer = (short) bit3;
	}

	// Drops one hold of the current thread's lock, clearing it when none remain.
	public static void releaseLock() {
		int index = FrameBuilder.indexOfThread(Thread.currentThread());
		int[] counts = LineLayout.lockHolds;
		int remaining = counts[index] - 1;
		counts[index] = remaining;
		// This thread's ticket is cleared once its hold count reaches zero or below.
		if (remaining <= 0) {
			LineLayout.tickets[index] = 0;
		}
	}

	// Steps back to the nearest enabled item, not going below 2; keeps the start if none is found.
	public static int previousEnabled(int index, GameState state) {
		int start = index;
		GameState item;
		do {
			if (--index < 2) {
				index = 2;
			}
			item = (GameState) FrameBuilder.nextItem(index, (GameState) ((GameState) state.slots[1]).slots[0]);
		} while (item.flags[1] == 0 && index != 2);
		if (item.flags[1] == 0) {
			index = start;
		}
		return index;
	}

	public static boolean isGroupComplete(GameState member, GameState team, GameState action) {
		short kind = action.kind;
		if (kind != 207) {
			if (kind != 182) {
				boolean complete = true;
				GameState[] members = (GameState[]) team.slots[0];
				for (int index = 0; index < 3; index++) {
					if (FrameBuilder.getCounter(members[index]) != FrameBuilder.getCounter(member) && LineLayout.findMark(members[index]) != 2) {
						complete = false;
						break;
					}
				}
				return complete;
			}
			return false;
		}
		return LineLayout.findMark(LineLayout.pickSibling(member, team, action)) == 2;
	}

	public static void refreshTitle(GameState state) {
		LineLayout.linkNodes(state);
		if (state.flags[1] != 0) {
			FrameBuilder.attachChild((GameState) state.slots[9], (GameState) state.slots[13]);
		}
		GameState title = (GameState) FrameBuilder.nextItem(16, (GameState) ((GameState) state.slots[10]).slots[0]);
		ActionRules.setSourceAndRefresh(new Block((Block) state.slots[11]), title);
	}

	public static void updateLabels(int item, GameState state) {
		int base = 5 + 3 * LineLayout.findMatchingSlot(item, state);
		ActionRules.setSourceAndRefresh((Block) FrameBuilder.nextItem(base, (GameState) state.slots[6]), (GameState) state.slots[8]);
		int next = base + 1;
		if (getType(state) == 6) {
			next = base + 2;
		}
		ActionRules.setSourceAndRefresh((Block) FrameBuilder.nextItem(next, (GameState) state.slots[6]), (GameState) state.slots[7]);
	}

	public static boolean isEnabled(GameState state) {
		return state.selection != 0;
	}

	public static boolean containsId(int id, GameState state) {
		for (int index = 0; index < ((Vector) ((GameState) state.slots[10]).slots[3]).size(); index++) {
			if (ActionRules.getSecondaryCount((GameState) ((Vector) ((GameState) state.slots[10]).slots[3]).elementAt(index)) == id) {
				return true;
			}
		}
		return false;
	}

	public static Block loadText(int index) {
		GameState source = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14];
		GameState table = loadTable(getCode(LineLayout.getLineIndex(source), FrameBuilder.getCurrentIndex(source)));
		Block text = (Block) FrameBuilder.nextItem(index, (GameState) table.slots[0]);
		FrameBuilder.collapseTree(table);
		return text;
	}

	public static GameState loadTable(int id) {
		// The language is the current one (kind 135's mode, one of its four codes); buildGroup
		// looks it up in that node's table to pick a localized entry.
		return LineLayout.buildGroup(id, getLanguage(), 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[8]);
	}

	public static short getWidth(GameState state) {
		return state.phase;
	}

	public static boolean handleKey(int key, GameState state) {
		boolean handled = false;
		// Key -60 closes only when the panel mode is non-zero, and it is never marked handled, so
		// isEnabled still sees it. Key 39 always closes and counts as handled.
		if (key == -60) {
			if (((GameState) state.slots[10]).mode != 0) {
				if (state.kind != 154) {
					FrameBuilder.resetAll(state);
				} else {
					ActionRules.openPage(state);
				}
			}
		} else if (key == 39) {
			if (state.kind != 154) {
				FrameBuilder.resetAll(state);
			} else {
				ActionRules.openPage(state);
			}
			handled = true;
		} else if (key == 100) {
			handled = FrameBuilder.handleStateEvent(ActionRules.getBaseFlag((GameState) state.slots[8]), state);
		}
		return handled || isEnabled(key);
	}

	private static GameState createEntry(int id, int type, GameState owner) {
		GameState entry = new GameState(3);
		FrameBuilder.setCounter(id, entry);
		setSecondaryCount(type, entry);
		return entry;
	}

	public static void setColors(short[] colors, GameState state) {
		short[] current = (short[]) state.slots[2];
		int same;
		if (current[0] == colors[0] && current[1] == colors[1] && current[2] == colors[2]) {
			same = 1;
		} else {
			same = 0;
		}
		if (same == 0) {
			current[0] = colors[0];
			current[1] = colors[1];
			current[2] = colors[2];
			FrameBuilder.computeBounds(state);
		}
	}

	public static boolean isDisabled(GameState state) {
		return state.selection == 0;
	}

	public static void updateOverflow(boolean show, GameState state) {
		if (show) {
			int value;
			if (computeOffset((GameState) state.slots[3], state) > getWidth((GameState) state.slots[4])) {
				value = 2;
			} else {
				value = 1;
			}
			state.stats[1] = value;
		} else {
			state.stats[1] = 0;
		}
		GameState indicator = (GameState) state.slots[3];
		boolean visible;
		if (state.stats[1] != 0) {
			visible = true;
		} else {
			visible = false;
		}
		LineLayout.setFlagValue(visible, indicator);
	}

	public static void resetFocus(GameState state) {
		short kind = state.kind;
		// Kinds 130 and 21 are disabled. Kinds 44, 49 and 104 move stats[1] back to stats[0] when
		// the code at stats[1] is -124. Other kinds (pages) run their tutorial runner in slots[13]
		// if there is one, which applies the current step to the page again.
		if (kind != 130 && kind != 21) {
			if (kind != 44 && kind != 49 && kind != 104) {
				if (state.slots[13] != null) {
					advanceState((GameState) state.slots[13]);
				}
				return;
			}
			if (ActionRules.lookupValue(state.stats[1], state) == -124) {
				state.stats[1] = state.stats[0];
			}
			return;
		}
		state.selection = 0;
	}

	public static int groupOf(int index) {
		switch (index) {
			case 0:
			case 1:
				return 0;
			case 2:
			case 3:
			case 4:
				return 1;
			case 5:
			case 6:
			case 7:
				return 2;
			case 8:
			case 9:
			case 10:
				return 3;
			case 11:
				return 4;
			default:
				return -1;
		}
	}

	private static void reloadTable(int key, GameState state) {
		// Kind 108 (the music node: slots[0] the shared sound channel, slots[1] the holder of the
		// music table) first stops its channel and detaches it from the table's clip with
		// ActionRules.reset, keeping the channel itself, then repeats the reload on the holder.
		// Other kinds free their table first, and key 183 leaves the slot empty.
		if (state.kind != 108) {
			if (state.slots[0] != null) {
				FrameBuilder.collapseTree((GameState) state.slots[0]);
				state.slots[0] = null;
			}
			if (key != 183) {
				state.slots[0] = loadTable(98307);
			}
			return;
		}
		ActionRules.reset(state);
		reloadTable(key, (GameState) state.slots[1]);
	}

	public static boolean isWithinLimit(GameState state) {
		int[] bounds = (int[]) LineLayout.context.slots[1];
		int over;
		// The check passes when the first bound does not exceed the second, including when they
		// are equal.
		if (bounds[0] <= bounds[1]) {
			over = 0;
		} else {
			over = 1;
		}
		return over == 0;
	}

	private static void addUnique(int value, GameState list) {
		int present = 0;
		for (int index = 0; index < list.stats[0]; index++) {
			if (((int[]) list.slots[0])[index] == value) {
				present = 1;
				break;
			}
		}
		if (present == 0) {
			int[] values = (int[]) list.slots[0];
			int count = list.stats[0];
			list.stats[0] = count + 1;
			values[count] = value;
		}
	}

	public static GameState findByKey(int key, GameState state) {
		GameState result = null;
		for (int index = 0; index < ((Vector) state.slots[2]).size(); index++) {
			if (FrameBuilder.getCounter((GameState) ((Vector) state.slots[2]).elementAt(index)) == key) {
				result = (GameState) ((Vector) state.slots[2]).elementAt(index);
				break;
			}
		}
		return result;
	}

	public static GameState findById(int id, GameState state) {
		GameState result = null;
		for (int index = 0; index < ((Vector) state.slots[0]).size(); index++) {
			if (FrameBuilder.getCounter((GameState) ((Vector) state.slots[0]).elementAt(index)) == id) {
				result = (GameState) ((Vector) state.slots[0]).elementAt(index);
				break;
			}
		}
		return result;
	}

	public static int mapCode(int code) {
		switch (code) {
			case -125:
				return 38;
			case -115:
				return 31;
			case -111:
				return 28;
			case -92:
				return 7;
			default:
				return 1;
		}
	}

	public static byte getCategory(GameState state) {
		short kind = state.kind;
		if (kind != 112) {
			if (kind != 196) {
				return getCategory((GameState) state.slots[4]);
			}
			byte category;
			if (state.slots[2] != null) {
				category = 0;
			} else {
				category = getCategory((GameState) state.slots[3]);
			}
			return category;
		}
		return ((byte[]) state.slots[0])[2];
	}

	public static int tableIndex(int level, boolean alternate) {
		if (alternate) {
			return 37 + level;
		}
		return 29 + level;
	}

	public static int getType(GameState state) {
		switch (state.kind) {
			case 7:
			case 15:
			case 42:
			case 76:
			case 79:
			case 82:
			case 97:
			case 210:
				return state.stats[1];
			case 44:
			case 49:
			case 104:
				return 4;
			case 67:
				return 0;
			case 98:
				return 2;
			case 126:
				return state.stats[0];
			case 159:
				return 1;
			default:
				return state.stats[0];
		}
	}

	private static void setPanelVisible(boolean visible, GameState state) {
		GameState panel = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11];
		panel.mode = (short) (visible ? 1 : 0);
		if (!visible) {
			FrameBuilder.stopPlayback((GameState) panel.slots[0]);
		}
	}

	public static void bind(GameState owner, GameState entry0, GameState entry2, GameState entry3, GameState entry1, GameState target) {
		target.slots[0] = entry0;
		target.slots[2] = entry2;
		target.slots[3] = entry3;
		target.slots[1] = entry1;
		target.stats[0] = 12;
		target.stats[1] = 0;
		target.slots[4] = owner;
	}

	public static boolean isSingleStep(GameState state) {
		int ready = 1;
		if (state.stats[2] == 1) {
			if (((GameState) state.slots[11]).stats[1] == 2) {
				ready = 1;
			} else {
				ready = 0;
			}
		}
		return ready != 0;
	}

	public static void addToCurrent(int entryId, int value) {
		addIdToEntry(entryId, value + 1, (GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[4]);
	}

	public static int memberId(int index, int side, GameState state) {
		GameState pair = FrameBuilder.findByType(index, (GameState) state.slots[10]);
		if (side == 1) {
			return FrameBuilder.getCounter((GameState) pair.slots[1]);
		}
		return FrameBuilder.getCounter((GameState) pair.slots[0]);
	}

	private static void attach(GameState source, GameState target, GameState state) {
		LineLayout.replaceChildren(ActionRules.getRoot(), ActionRules.getRoot());
		state.slots[1] = source;
		state.slots[3] = target;
		state.slots[0] = null;
		ActionRules.addUnique((GameState) state.slots[4]);
		if (target != null) {
			ActionRules.activate(target);
		}
	}

	public static void resetEntry(int index, int id, int type, GameState state) {
		GameState entry = FrameBuilder.findByType(index, (GameState) state.slots[10]);
		GameState data = (GameState) entry.slots[0];
		FrameBuilder.setCounter(id, data);
		setSecondaryCount(type, data);
		entry.slots[0] = data;
	}

	public static void setEnabled(short enabled, GameState state) {
		if (state.kind != 135) {
			setEnabled(enabled, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[10]);
			return;
		}
		state.selection = enabled;
	}

	public static short getEnabledValue(GameState state) {
		if (state.kind != 135) {
			return getEnabledValue((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[10]);
		}
		return state.selection;
	}

	private static void clearSlots(GameState state) {
		for (int index = 0; index < state.stats[3]; index++) {
			if (((GameState[]) state.slots[9])[index] != null) {
				FrameBuilder.attachChild(null, ((GameState[]) state.slots[9])[index]);
				((GameState[]) state.slots[9])[index] = null;
			}
		}
		state.stats[3] = 0;
	}

	public static boolean isIdle(GameState state) {
		return ((GameState) state.slots[3]).stats[0] == 0 || ((GameState) state.slots[3]).stats[0] == 3;
	}

	public static void setIds(int type, int[] ids, int count, int limit, GameState state) {
		state.stats[1] = type;
		state.slots[0] = new int[count];
		state.stats[0] = count;
		state.stats[2] = limit;
		for (int index = 0; index < count; index++) {
			((int[]) state.slots[0])[index] = ids[index];
		}
	}

    // Replaces the text of target with a copy of the text of source.
    public static void copyBlock(Block source, Block target) {
        target.chars = new Block(source).chars;
    }

    // The cache node of a pack key: the entry of display.slots[1] at the key's low 15 bits, where
    // LineLayout.buildGroup stores it (null before the first load).
    public static GameState getIndexed(int key, GameState display) {
        return ((GameState[]) display.slots[1])[FrameBuilder.extractBits(key, 32767, 0)];
    }

	// True when the node is narrower than it is tall (width below height).
	public static boolean isPortrait(GameState state) {
		return getWidth(state) < LineLayout.getDepth(state);
	}

	// Line step of a text node: the line height (byte 1) of the kind-112 font it ends up at; text
	// nodes (kind 196) use the font in slots[3], other kinds follow slots[4].
	public static short getLineHeight(GameState state) {
		switch (state.kind) {
		case 112:
			return ((byte[]) state.slots[0])[1];
		case 231:
			return 0;
		case 196:
			return getLineHeight((GameState) state.slots[3]);
		default:
			return getLineHeight((GameState) state.slots[4]);
		}
	}

	// Stores the secondary count, the value getSecondaryCount reads: element 1 of the int array for
	// kind 87, stats[0] for kind 186 and stats[1] for every other kind.
	public static void setSecondaryCount(int count, GameState state) {
		switch (state.kind) {
		case 87:
			((int[]) state.slots[0])[1] = count;
			return;
		case 186:
			state.stats[0] = count;
			return;
		default:
			state.stats[1] = count;
		}
	}

    // Saves live section index into item index of the first save store (pair.slots[0]) before it
    // is synced: the mirror of the boot-time load, which reads item 0 into root10.slots[17], 1 into
    // slots[18], 2 into slots[14].slots[1] and 3 into slots[0]. The item's flag marks it as holding
    // data, as FrameBuilder.restoreSound does for item 4.
    public static void saveSection(int index, GameState pair) {
        GameState sections = (GameState) ActionRules.getRoot().slots[10];
        GameState source;
        switch (index) {
            case 0:
                source = (GameState) sections.slots[17];
                break;
            case 1:
                source = (GameState) sections.slots[18];
                break;
            case 2:
                source = (GameState) ((GameState) sections.slots[14]).slots[1];
                break;
            default:
                source = (GameState) sections.slots[0];
                break;
        }
        GameState item = FrameBuilder.getItem(index, (GameState) pair.slots[0]);
        LineLayout.applySettings(item, source);
        ActionRules.setModeFlag(true, item);
    }

	// Child index of lane idx's row in the screen's container (slots[2]): the rows follow the
	// header (child 0) and the footer (child 1), each placed below the one before it.
	public static int slotOffset(int idx) {
		return idx + 2;
	}

    // Kind 206: shows the parts of the open mode (stats[3]: 1 shows slots 20 and 9, 2 shows slots
    // 21 and 10) and the arrows when expanded, as ActionRules.updateMode does; collapsed hides
    // them.
    public static void setExpanded(boolean expanded, GameState node) {
        LineLayout.setFlagValue(expanded && node.stats[3] == 2, (GameState) node.slots[21]);
        LineLayout.setFlagValue(expanded && node.stats[3] == 2, (GameState) node.slots[10]);
        LineLayout.setFlagValue(expanded && node.stats[3] == 1, (GameState) node.slots[20]);
        LineLayout.setFlagValue(expanded && node.stats[3] == 1, (GameState) node.slots[9]);
        updateArrows(expanded, node);
    }

    // Text id of entry index in the text table of the model entry (slots[0].slots[1]); the row is
    // stats[0] of slots[1], the same lookup LineLayout.makeCell does for a column.
    public static int resolveIndex(int index, GameState state) {
        return ((int[][]) ((GameState) state.slots[0]).slots[1])[((GameState) state.slots[1]).stats[0]][index];
    }

    // Only the move step (kind 203) takes the confirm (37) and reset (11) commands that
    // ActionRules.updateCommands offers for an editable node; FrameBuilder.handleStateEvent handles
    // both codes for it.
    public static boolean isEditable(GameState node) {
        return node.kind == 203;
    }

    // Kind 168: item `target` of the screen's item list follows the position the timeline gives
    // item `anchor` this frame (as kind 53 keeps slot 21 on slot 30).
    public static void bindSlot(int anchor, int target, GameState node) {
        GameState source = (GameState) FrameBuilder.nextItem(anchor, (GameState) node.slots[6]);
        FrameBuilder.setPosition(LineLayout.getLength(source), ActionRules.getY(source), (GameState) FrameBuilder.nextItem(target, (GameState) node.slots[6]));
    }

    // Whether the board's notice selector (slots[9], kind 189) still has a child waiting to be
    // shown: the resume recap (67), the script (slot 11) or the time-out of slots[3] (98).
    public static boolean hasPending(GameState board) {
        return findActiveIndex((GameState) board.slots[9]) != -1;
    }
}
