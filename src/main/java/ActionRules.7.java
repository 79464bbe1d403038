import java.util.Vector;

/**
 * Layout, selection, key and command handling for screen nodes.
 */
public final class ActionRules {

    /**
     * Eases the node towards its scroll targets, then recomputes the targets so that the
     * block of grid cells holding the given item is centred in the visible area.
     */
    public static void scrollToItem(int item, GameState node) {
        if (node.lastMode > findBarWidth(node) - FrameBuilder.getStatusCode(node) || FrameBuilder.getPosition(node) > LineLayout.getWidth(node)) {
            if (node.stats[4] > 0 || node.attrs[0] != 9999 && node.attrs[1] != 9999) {
                // The position moves stats[4]/400 of the remaining distance towards the target and
                // then clears stats[4], so each eased step is applied only once. For example, with
                // stats[4] 100, posX 0 and target 400, posX becomes 100. A target of 9999 in
                // either axis marks it as unset.
                node.posX += node.stats[4] * (node.attrs[0] - node.posX) / 400;
                node.posY += node.stats[4] * (node.attrs[1] - node.posY) / 400;
                node.stats[4] = 0;
            }
            // The bounds start at the grid size and at 0 so that any matching cell narrows them.
            // If the item is in no cell, min ends above max and the computed block height is zero
            // or negative.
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
            int contentHeight = LineLayout.getRowHeight(node) * (maxRow - minRow + 1);
            short kind = node.rank;
            int extra;
            // Ranks 63 and 146 reserve 80 extra units of height below the content.
            if (kind != 63 && kind != 146) {
                extra = 0;
            } else {
                extra = 80;
            }
            int totalHeight = contentHeight + extra;
            int overflow = 0;
            if (totalHeight > LineLayout.getHeight((GameState) node.slots[11])) {
                // When the content is taller than the area in slot 11, overflow is negative and
                // moves the vertical target up by the excess.
                overflow = LineLayout.getHeight((GameState) node.slots[11]) - totalHeight;
            }
            // Each axis is recentred only when the node is larger than the visible space on that
            // axis; otherwise the target is pinned to the current coordinate of slot 12.
            if (node.lastMode > findBarWidth(node) - FrameBuilder.getStatusCode(node)) {
                // The block is centred by subtracting half its column span from the midpoint of
                // the available width. The span is measured from originCol, so both the min and
                // max column contribute.
                short targetX = (short) ((node.lastMode + (findBarWidth(node) - Widgets.getWidth((GameState) node.slots[12])) - FrameBuilder.getColumnWidth(node) * (maxCol + minCol + 1 - 2 * node.originCol)) / 2);
                node.attrs[0] = targetX;
            } else {
                short currentX = LineLayout.getX((GameState) node.slots[12]);
                node.attrs[0] = currentX;
            }
            if (FrameBuilder.getPosition(node) > LineLayout.getWidth(node)) {
                short targetY = (short) ((FrameBuilder.getPosition(node) + overflow + (LineLayout.getWidth(node) - LineLayout.getHeight((GameState) node.slots[12]))
                        - LineLayout.getRowHeight(node) * (maxRow + minRow + 1 - 2 * node.originRow)) / 2);
                node.attrs[1] = targetY;
                return;
            }
            short currentY = getY((GameState) node.slots[12]);
            node.attrs[1] = currentY;
        }
    }

    private static void advanceState(GameState player, GameState group, GameState context) {
        // Rank 207 runs a shorter sequence: state 3 jumps straight to 5 and state 5 notifies only
        // the opponent. Other ranks step 2→3→4→5.
        if (context.rank != 207) {
            int state = LineLayout.getState(player);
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
                // Reaching state 5 posts the event and moves to 6. The player is then marked with
                // stats[7]=1, and every other group member, matched by id, is marked 2.
                GameState target = (GameState) ((GameState) rootNode().slots[10]).slots[13];
                postEvent(13, FrameBuilder.getId(Widgets.findLinked(FrameBuilder.getId(player), 3, group)), FrameBuilder.getId(Widgets.findLinked(FrameBuilder.getId(player), 4, group)), target);
                player.stats[4] = 6;
                GameState[] members = (GameState[]) group.slots[0];
                for (int i = 0; i < LineLayout.getCount(group); i++) {
                    GameState member = members[i];
                    if (FrameBuilder.getId(member) != FrameBuilder.getId(player)) {
                        member.stats[7] = 2;
                    } else {
                        player.stats[7] = 1;
                        player.stats[1] = 1;
                    }
                }
            }
            return;
        }
        int state = LineLayout.getState(player);
        if (state == 2) {
            player.stats[4] = 3;
            return;
        }
        if (state == 3) {
            player.stats[4] = 5;
            return;
        }
        if (state == 5) {
            GameState target = (GameState) ((GameState) rootNode().slots[10]).slots[13];
            postEvent(14, FrameBuilder.getId(LineLayout.findOpponent(player, group, context)), 0, target);
            player.stats[4] = 6;
            // If the opponent has already reached state 6, this player is marked finished
            // (stats[7]=3). The opponent is marked 2 either way.
            if (LineLayout.getState(LineLayout.findOpponent(player, group, context)) == 6) {
                player.stats[7] = 3;
                player.stats[2] = 0;
            }
            GameState opponent = LineLayout.findOpponent(player, group, context);
            opponent.stats[7] = 2;
            opponent.stats[1] = 2;
        }
    }

    public static TextBuffer appendChoices(TextBuffer list, GameState node) {
        TextBuffer first = new TextBuffer(LineLayout.getString((short) 182));
        TextBuffer second = new TextBuffer(LineLayout.getString((short) 183));
        LineLayout.addOption(list, first, 0, node);
        LineLayout.addOption(list, second, 1, node);
        return list;
    }

    public static void moveSelection(int step, boolean commit, GameState node) {
        if (node.rank != 9) {
            int found = -1;
            short[] offset = new short[2];
            GameState[] items = (GameState[]) node.slots[4];
            if (step == 1) {
                for (int i = 0; i < node.stats[1]; i++) {
                    Widgets.getOffset(offset, items[i], true, (GameState) node.slots[7]);
                    // attrs[1] chooses the axis: when non-zero, the vertical offset offset[1]
                    // decides the direction, otherwise the horizontal offset offset[0]. Only
                    // active items can take the selection.
                    if ((node.attrs[1] != 0 && offset[1] > 0 || node.attrs[1] == 0 && offset[0] > 0) && Widgets.isActive(items[i])) {
                        found = i;
                        break;
                    }
                }
            } else {
                for (int i = node.stats[1] - 1; i >= 0; i--) {
                    Widgets.getOffset(offset, items[i], false, (GameState) node.slots[7]);
                    if ((node.attrs[1] != 0 && offset[1] < 0 || node.attrs[1] == 0 && offset[0] < 0) && Widgets.isActive(items[i])) {
                        found = i;
                        break;
                    }
                }
            }
            if (found >= 0) {
                GameState item = items[found];
                // Items of kind 196 scroll the view by their own scroll step instead of taking
                // focus.
                if (item instanceof GameState && FrameBuilder.isKindOf(((GameState) item).rank, (short) 196)) {
                    scrollBy((short) 0, (short) (step * Widgets.getScrollStep(items[found])), (GameState) node.slots[7]);
                } else {
                    GameState view = (GameState) node.slots[7];
                    GameState target = items[found];
                    boolean forward;
                    if (step == 1) {
                        forward = true;
                    } else {
                        forward = false;
                    }
                    FrameBuilder.focusItem(target, forward, view);
                }
                Widgets.invalidate(node);
                dispatchEvent(node, -111, 0, node);
            }
            return;
        }
        // Rank 9 is a plain indexed list: stats[1] is the entry count and stats[2] the current
        // index. Every other rank searches its items for the nearest active one in the step
        // direction.
        int start = node.stats[2];
        int index = start;
        int count = node.stats[1];
        boolean wraps = LineLayout.isWrapping(node);
        boolean skipDisabled = LineLayout.skipsDisabled(node);
        // Step through the entries, wrapping around or stopping at the ends, skipping disabled ones if asked
        do {
            // Index arithmetic before wrapping: with count 5, stepping -1 from 0 gives -1, which
            // wraps to 4; stepping +1 from 4 gives 5, which wraps to 0. The unwrapped value is
            // kept so a non-wrapping list can undo the wrap.
            index += step;
            int unwrapped = index;
            if (index < 0) {
                index = count - 1;
            }
            if (index >= count) {
                index = 0;
            }
            // In a wrapping list the loop stops once it has come back to the start entry, so a
            // list whose entries are all disabled cannot loop forever and leaves the selection
            // where it began.
            if (wraps) {
                if (index == start) {
                    break;
                }
            } else if (index != unwrapped) {
                // A non-wrapping list stays on the last index reached before the end; if that
                // entry is disabled, the selection falls back to the stored index in stats[2].
                index = unwrapped - step;
                if (skipDisabled && ((GameState[]) node.slots[4])[index].attrs[1] == 0) {
                    index = node.stats[2];
                }
                break;
            }
        } while (skipDisabled && ((GameState[]) node.slots[4])[index].attrs[1] == 0);
        // When committing, stats[2] is first brought in line with stats[3] and then the select
        // call moves to the new index; without commit only stats[2] changes and select is not
        // called.
        if (commit) {
            if (node.stats[3] != node.stats[2]) {
                node.stats[2] = node.stats[3];
            }
            LineLayout.select(index, true, true, false, node);
            return;
        }
        node.stats[2] = index;
    }

    private static void decreaseCount(int amount, GameState node) {
        int remaining;
        // The count is clamped at 0 and never goes negative; for example, 3 minus 5 gives 0.
        if (node.stats[1] - amount < 0) {
            remaining = 0;
        } else {
            remaining = node.stats[1] - amount;
        }
        node.stats[1] = remaining;
    }

    public static boolean handleKey(int key, GameState node) {
        switch (node.rank) {
            case 18:
            case 31:
            case 69:
            case 90:
            case 100:
            case 105:
                return Widgets.processKey(key, node);
            case 33:
                // Rank 33 answers keys 3 and 4 only while slot 5 holds zero entries; otherwise the
                // key is reported unhandled.
                if (((GameState) node.slots[5]).stats[0] == 0) {
                    switch (key) {
                        case 3:
                            {
                                FrameBuilder.fireCommand(33, node);
                                return true;
                            }
                        case 4:
                            {
                                FrameBuilder.fireCommand(34, node);
                                return true;
                            }
                        default:
                            break;
                    }
                }
                return false;
            case 46:
                {
                    boolean handled;
                    if (!handleKey(key, (GameState) node.slots[21])) {
                        handled = false;
                    } else {
                        handled = true;
                    }
                    return handled;
                }
            case 103:
                {
                    int result;
                    // Child delegation happens only when the child's posX is non-zero, which
                    // appears to act as a visibility or active flag.
                    if (((GameState) node.slots[10]).posX != 0 && handleKey(key, (GameState) node.slots[10])) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                    boolean handled;
                    if (result == 0) {
                        handled = false;
                    } else {
                        handled = true;
                    }
                    return handled;
                }
            case 117:
                {
                    int result;
                    if (((GameState) node.slots[10]).posX != 0 && handleKey(key, (GameState) node.slots[10])) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                    boolean handled;
                    if (result == 0) {
                        handled = false;
                    } else {
                        handled = true;
                    }
                    return handled;
                }
            case 132:
                {
                    boolean handled = false;
                    // Rank 132 offers the key to slots 10, 20 and 11 in that order, but only while
                    // slot 20's stats[1] equals 3. Its own processKey runs last and only if none
                    // of them handled the key.
                    if (((GameState) node.slots[20]).stats[1] == 3) {
                        boolean handledByFirst;
                        if (((GameState) node.slots[10]).posX != 0 && handleKey(key, (GameState) node.slots[10])) {
                            handledByFirst = true;
                        } else {
                            handledByFirst = false;
                        }
                        handled = handledByFirst;
                        if (!handledByFirst) {
                            handled = handleKey(key, (GameState) node.slots[20]);
                        }
                        if (!handled) {
                            handled = handleKey(key, (GameState) node.slots[11]);
                        }
                    }
                    if (!handled && !Widgets.processKey(key, node)) {
                        return false;
                    }
                    return true;
                }
            case 154:
                {
                    boolean handled;
                    if (!handleKey(key, (GameState) node.slots[21])) {
                        handled = false;
                    } else {
                        handled = true;
                    }
                    return handled;
                }
            case 183:
                {
                    boolean handled = false;
                    if (node.posX != 0) {
                        // When posX is non-zero, rank 183 consumes every key except 1, 2, 5 and 6.
                        // Those four are forwarded with code -120; the rest are swallowed.
                        if (key != 1 && key != 2 && key != 5 && key != 6) {
                            handled = true;
                        } else {
                            handled = Widgets.forwardKey((GameState) node.slots[2], -120, key, (GameState) node.slots[6]);
                        }
                    }
                    return handled;
                }
            default:
                return false;
        }
    }

    /** Copies part of the source into the text as a new zero-terminated array. */
    public static void setChars(short[] source, int offset, int length, TextBuffer text) {
        // The call is a no-op when the text already holds this very array, since nulling and
        // reallocating it would lose the source before the copy.
        if (text.chars == source) {
            return;
        }
        text.chars = null;
        // One extra element holds the terminating zero, so length 0 still yields a one-element
        // array holding just the terminator.
        text.chars = new short[length + 1];
        Widgets.copyChars(text.chars, source, 0, offset, length);
        text.chars[text.chars.length - 1] = 0;
    }

    public static void updateMode(GameState node) {
        // Mode 0 leaves everything unchanged. Mode 2 shows slots 21 and 10, and mode 1 shows slots
        // 20 and 9. Any other non-zero mode hides all four.
        if (node.stats[3] != 0) {
            LineLayout.clear((GameState) node.slots[23]);
            boolean secondMode;
            if (node.stats[3] == 2) {
                secondMode = true;
            } else {
                secondMode = false;
            }
            LineLayout.setVisible(secondMode, (GameState) node.slots[21]);
            LineLayout.setVisible(secondMode, (GameState) node.slots[10]);
            boolean firstMode;
            if (node.stats[3] == 1) {
                firstMode = true;
            } else {
                firstMode = false;
            }
            LineLayout.setVisible(firstMode, (GameState) node.slots[20]);
            LineLayout.setVisible(firstMode, (GameState) node.slots[9]);
            setText(new TextBuffer(getText((GameState) node.slots[19])), (GameState) node.slots[18]);
            LineLayout.setVisible(false, (GameState) node.slots[19]);
            LineLayout.setVisible(false, (GameState) node.slots[11]);
            // Slots 12 and 13 are appended to container 23 only when neither is active, and they
            // are centred only if both are actually parented there.
            if (!Widgets.isActive((GameState) node.slots[12]) && !Widgets.isActive((GameState) node.slots[13])) {
                FrameBuilder.append((GameState) node.slots[23], (GameState) node.slots[12]);
                FrameBuilder.append((GameState) node.slots[23], (GameState) node.slots[13]);
            }
            if (getParent((GameState) node.slots[12]) == (GameState) node.slots[23] && getParent((GameState) node.slots[13]) == (GameState) node.slots[23]) {
                Widgets.setLayoutDirty(true, node);
                GameState first = (GameState) node.slots[12];
                FrameBuilder.setPosition((short) ((Widgets.getWidth((GameState) node.slots[23]) - Widgets.getWidth((GameState) node.slots[12])) / 2),
                        (short) (getY((GameState) node.slots[20]) + (LineLayout.getHeight((GameState) node.slots[20]) - LineLayout.getHeight((GameState) node.slots[12])) / 2), first);
                GameState second = (GameState) node.slots[13];
                FrameBuilder.setPosition((short) ((Widgets.getWidth((GameState) node.slots[23]) - Widgets.getWidth((GameState) node.slots[13])) / 2),
                        (short) (getY((GameState) node.slots[20]) + (LineLayout.getHeight((GameState) node.slots[20]) - LineLayout.getHeight((GameState) node.slots[13])) / 2), second);
            }
        }
    }

    /** Returns the node's index among its parent's children, or -1. */
    public static int indexInParent(GameState node) {
        int index = -1;
        GameState parent = getParent(node);
        if (parent != null) {
            short count = getChildCount(parent);
            // The loop stops at the first match; a node with no parent, or one not found among its
            // parent's children, returns -1.
            for (int i = 0; i < count && index == -1; i++) {
                if (LineLayout.getChild(i, parent) == node) {
                    index = i;
                }
            }
        }
        return index;
    }

    public static void updateCommands(GameState node) {
        switch (node.rank) {
            case 0:
                {
                    GameState current = FrameBuilder.getCurrent((GameState) ((GameState) rootNode().slots[10]).slots[13]);
                    // The order of these checks matters: mode 3 wins first, then mode 5 together
                    // with complete, then mode 2, then complete alone, then mode 5 alone.
                    if (Widgets.getMode(current) == 3) {
                        FrameBuilder.setCommands(7, 31, 8, -14, node);
                        return;
                    }
                    if (Widgets.getMode(current) == 5 && isComplete(current)) {
                        FrameBuilder.setCommands(7, 9, 8, -14, node);
                        return;
                    }
                    if (Widgets.getMode(current) == 2) {
                        FrameBuilder.setCommands(7, 26, 1, 11, node);
                        return;
                    }
                    if (isComplete(current)) {
                        FrameBuilder.setCommands(7, 29, 8, -14, node);
                        return;
                    }
                    if (Widgets.getMode(current) == 5) {
                        FrameBuilder.setCommands(7, 30, 8, -14, node);
                        return;
                    }
                    FrameBuilder.setCommands(7, 11, 8, -14, node);
                    return;
                }
            case 10:
                if (node.posX != 0) {
                    FrameBuilder.setCommands(4, 0, 8, -14, node);
                    return;
                }
                if (isComplete(FrameBuilder.getCurrent((GameState) ((GameState) rootNode().slots[10]).slots[13]))) {
                    FrameBuilder.setCommands(7, 27, 8, -14, node);
                    return;
                }
                FrameBuilder.setCommands(7, 32, 8, -14, node);
                return;
            case 18:
                FrameBuilder.setCommands(10, 80, 1, -60, node);
                return;
            case 31:
                FrameBuilder.setCommands(4, 0, 1, -60, node);
                return;
            case 33:
                // Rank 33 sets commands only while slot 0's posX is 0; otherwise its existing
                // commands stay as they are.
                if (((GameState) node.slots[0]).posX == 0) {
                    FrameBuilder.setCommands(0, 14, 8, -14, node);
                }
                return;
            case 69:
                FrameBuilder.setCommands(7, 56, 1, -60, node);
                return;
            case 91:
                FrameBuilder.setCommands(7, 26, 1, 11, node);
                return;
            case 100:
                if (((GameState) node.slots[10]).posX != 0) {
                    if (!FrameBuilder.hasPointer((GameState) ((GameState) rootNode().slots[10]).slots[13])) {
                        FrameBuilder.setCommands(7, 85, 8, -14, node);
                        return;
                    }
                    FrameBuilder.setCommands(7, 85, 1, -13, node);
                    return;
                }
                if (FrameBuilder.hasPointer((GameState) ((GameState) rootNode().slots[10]).slots[13])) {
                    FrameBuilder.setCommands(10, 86, 1, -13, node);
                    return;
                }
                FrameBuilder.setCommands(10, 86, 8, -14, node);
                return;
            case 132:
                return;
            case 137:
                if (isComplete(FrameBuilder.getCurrent((GameState) ((GameState) rootNode().slots[10]).slots[13]))) {
                    FrameBuilder.setCommands(7, 27, 8, -14, node);
                    return;
                }
                FrameBuilder.setCommands(7, 11, 8, -14, node);
                return;
            case 175:
                FrameBuilder.setCommands(7, 16, 1, 11, node);
                return;
            default:
                if (Widgets.isEditable(node)) {
                    FrameBuilder.setCommands(6, 37, 1, 11, node);
                    return;
                }
                FrameBuilder.setCommands(4, 0, 8, -14, node);
                return;
        }
    }

    /** Sets the node's kind and allocates its storage; a zero size leaves that array as it is. */
    public static void init(short kind, int slotCount, int attrCount, int statCount, GameState node) {
        node.rank = kind;
        // A zero count keeps the existing array, so a node can be given a new kind without losing
        // its stored data.
        if (slotCount != 0) {
            node.slots = new Object[slotCount];
        }
        if (attrCount != 0) {
            node.attrs = new short[attrCount];
        }
        if (statCount != 0) {
            node.stats = new int[statCount];
        }
    }

    public static void onEvent(GameState source, int event, int value, GameState owner) {
        short kind = owner.rank;
        if (kind != 46) {
            if (kind != 154) {
                if (kind != 51) {
                    refresh(source);
                    return;
                }
                refresh(source);
                // The button with id 27 on screen 65538 is shown only when slot 22 has more than
                // one entry.
                if ((GameState) owner.slots[22] != null) {
                    GameState screen = Widgets.getScreen(65538);
                    GameState button = (GameState) FrameBuilder.findById(27, (GameState) screen.slots[0]);
                    if (((GameState) owner.slots[22]).stats[1] <= 1) {
                        LineLayout.setVisible(false, button);
                    } else {
                        LineLayout.setVisible(true, button);
                    }
                    FrameBuilder.repaint(screen);
                }
                return;
            }
            refresh(source);
            // When slot 15's stats[2] is 0, the button is placed 21 units below the first item and
            // attached to it.
            if (((GameState) owner.slots[15]).stats[2] == 0) {
                GameState item = Widgets.getItem(0, (GameState) owner.slots[15]);
                GameState screen = Widgets.getScreen(65538);
                GameState button = (GameState) FrameBuilder.findById(27, (GameState) screen.slots[0]);
                FrameBuilder.setPosition(LineLayout.getX(button), (short) (FrameBuilder.getY(item) + 21), button);
                FrameBuilder.repaint(screen);
                attach(item, button);
            }
            return;
        }
        if (source instanceof GameState && FrameBuilder.isKindOf(((GameState) source).rank, (short) 148)) {
            GameState inner = LineLayout.getChild(0, LineLayout.getChild(0, (GameState) owner.slots[15]));
            GameState list = (GameState) owner.slots[15];
            int index;
            // The inner node lines up with item 1 when stats[2] is positive, otherwise with item
            // 0.
            if (((GameState) owner.slots[15]).stats[2] > 0) {
                index = 1;
            } else {
                index = 0;
            }
            FrameBuilder.setPosition(LineLayout.getX(Widgets.getItem(index, list)), getY(inner), inner);
            LineLayout.setVisible(source.attrs[1] != 0, source);
        }
    }

    public static void setBounds(short lastMode, short boundHeight, short boundLeft, short boundTop, GameState node) {
        node.lastMode = lastMode;
        node.boundHeight = boundHeight;
        node.boundLeft = boundLeft;
        node.boundTop = boundTop;
    }

    private static void refreshEntries(GameState node) {
        Vector entries = (Vector) ((GameState) node.slots[10]).slots[3];
        for (int i = 0; i < entries.size(); i++) {
            GameState entry = (GameState) entries.elementAt(i);
            int id = FrameBuilder.getId(entry);
            // Id 6 skips the value update, but its children are still reloaded below.
            if (id != 6) {
                GameState slot = FrameBuilder.getSlot(id, (GameState) node.slots[10]);
                applyValue(FrameBuilder.getId((GameState) slot.slots[1]), ((int[]) ((GameState) slot.slots[1]).slots[2])[3]);
                int hasExtra;
                // The second value is applied only when slot 11 is empty and the entry's stats[0]
                // is not -1, since that field is used as a row index.
                if ((GameState) node.slots[11] != null) {
                    hasExtra = 1;
                } else {
                    hasExtra = 0;
                }
                if (hasExtra == 0) {
                    GameState current = FrameBuilder.getSlot(id, (GameState) node.slots[10]);
                    if (((GameState) current.slots[1]).stats[0] != -1) {
                        applyValue(FrameBuilder.getId((GameState) current.slots[1]), ((int[][]) ((GameState) current.slots[0]).slots[1])[((GameState) current.slots[1]).stats[0]][7]);
                    }
                }
            }
            Vector children = (Vector) entry.slots[2];
            for (int j = 0; j < children.size(); j++) {
                if (((GameState) children.elementAt(j)).posX != 0) {
                    LineLayout.reload((GameState) children.elementAt(j));
                }
            }
        }
    }

    /** Selects the index if its count is positive, otherwise falls back to index 6. */
    private static void selectIfAvailable(int index, GameState node) {
        // An index whose count is 0 or negative falls back to 6, so the caller must ensure index 6
        // is meaningful.
        if (((int[]) node.slots[0])[index] > 0) {
            node.stats[0] = index;
            return;
        }
        node.stats[0] = 6;
    }

    public static GameState createAction(int command, GameState node) {
        GameState result = null;
        GameState links = (GameState) ((GameState) rootNode().slots[10]).slots[12];
        if (command == -34) {
            result = new GameState(21, 2752596, 13, 14, 0, 4, -60, 1, 61);
        } else if (command != -38 && command != -39) {
            if (command == -35) {
                // Command -33 builds exactly what -35 builds, by recursing once with -35; that
                // call returns before reaching any other branch, so it cannot loop.
                result = new GameState(22, 5341347, 51);
            } else if (command == -33) {
                result = createAction(-35, node);
            } else if (command == -40 || command == -41) {
                resetScreen();
                TextBuffer key = new TextBuffer();
                if (command == -40) {
                    Widgets.appendText(buildLinkKey((TextBuffer) links.slots[1], links), key);
                } else {
                    Widgets.appendText(FrameBuilder.buildAltLinkKey((TextBuffer) links.slots[1], links), key);
                }
                resetScreen();
                TextBuffer url = Widgets.getProperty(key);
                int launched;
                // The launch is skipped when the property lookup returns the literal text "NULL"
                // or an empty string; either case falls through to the dialog built with -73
                // instead of closing the screen.
                if (Widgets.textEquals(FrameBuilder.fromString("NULL"), url)) {
                    launched = 0;
                } else if (url.chars[0] == 0) {
                    launched = 0;
                } else {
                    clue launcher = LineLayout.launcher;
                    String address = FrameBuilder.toJavaString(url, 0, textLength(url.chars));
                    int started = 0;
                    TextBuffer enabledValue = Widgets.getProperty(FrameBuilder.fromString("Browser-Launch-Enabled"));
                    String enabled = FrameBuilder.toJavaString(enabledValue, 0, textLength(enabledValue.chars));
                    // Only open the browser when the application property allows it
                    if (enabled != null && enabled.equals("1")) {
                        // Any throwable from the launcher is swallowed and leaves started at 0, so
                        // a failed launch shows the same dialog as a disabled or missing address.
                        try {
                            launcher.launchRequested = true;
                            launcher.launchUrl = address;
                            launchBrowser(launcher);
                            started = 1;
                        } catch (Throwable ignored) {}
                    }
                    launched = started;
                }
                if (launched != 0) {
                    // Only a successful launch closes the node held in root slot 10, slot 11; in
                    // that case result stays null and the caller receives null.
                    FrameBuilder.close((GameState) ((GameState) rootNode().slots[10]).slots[11]);
                } else {
                    result = FrameBuilder.createDialog(-73, node);
                }
            }
        } else {
            int next = -40;
            if (command == -39) {
                next = -41;
            }
            // Commands -38 and -39 build an action whose follow-up command is -40 or -41
            // respectively, so the link opened later depends on which of the two was chosen here.
            result = new GameState(23, 2818134, next, -60, 14, 46);
        }
        return result;
    }
}
