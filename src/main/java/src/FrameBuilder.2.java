import java.io.InputStream;
import java.util.Vector;

public final class FrameBuilder {
    public static void releaseItems(GameState node) {
        for (int i = 0; i < node.stats[1]; ++i) {
            LineLayout.freeTree(((GameState[])node.slots[7])[i]);
        }
    }
    
    public static void setState(final int state, final GameState node) {
        // Kind 4 nodes keep their state in stats[0] and only toggle the slot 2 flag: zero clears
        // it and any other value sets it.
        if (node.kind == 4) {
            node.stats[0] = state;
            if (node.stats[0] == 0) {
                LineLayout.setFlagValue(false, (GameState)node.slots[2]);
            }
            else {
                LineLayout.setFlagValue(true, (GameState)node.slots[2]);
            }
        }
        else {
            // Teardown of the old state runs only on a real change, so calling setState with the
            // current state skips the exit actions but still runs the entry actions below.
            if (node.stats[4] != state) {
                // Fall-through is deliberate here: leaving state 5 first processes the children of
                // slot 4, then clears the slot 6 flag the same way states 3, 4, 8 and 9 do.
                switch (node.stats[4]) {
                    case 1: {
                        ActionRules.setActiveMode(false, node);
                        break;
                    }
                    case 5: {
                        LineLayout.processChildren((GameState)node.slots[4]);
                    }
                    case 3:
                    case 4:
                    case 8:
                    case 9: {
                        LineLayout.setFlagValue(false, (GameState)node.slots[6]);
                        break;
                    }
                    case 0: {
                        LineLayout.setFlagValue(true, (GameState)node.slots[2]);
                        LineLayout.rotateLeft((GameState)node.slots[10]);
                        break;
                    }
                }
            }
            switch (state) {
                // Fall-through is deliberate: entering state 1 turns active mode on and then also
                // resets the slot 5 node to state 0, exactly as state 2 does.
                case 1: {
                    ActionRules.setActiveMode(true, node);
                }
                case 2: {
                    // Recursion goes into the slot 5 child, so that child must not lead back to
                    // this node or the calls never end.
                    setState(0, (GameState)node.slots[5]);
                    break;
                }
                case 4:
                case 5:
                case 8:
                case 9: {
                    LineLayout.setFlagValue(true, (GameState)node.slots[6]);
                    break;
                }
                case 0: {
                    LineLayout.setFlagValue(false, (GameState)node.slots[2]);
                    LineLayout.freeTree((GameState)node.slots[10]);
                    break;
                }
                case 3: {
                    setState(1, (GameState)node.slots[5]);
                    LineLayout.setFlagValue(true, (GameState)node.slots[6]);
                    break;
                }
            }
            // The new state is stored only after both exit and entry actions, so the exit switch
            // above always sees the previous state.
            node.stats[4] = state;
        }
    }
    
    private static void applyCurrent(final int value, final GameState node) {
        ActionRules.applyValue(value, ((GameState[])node.slots[16])[node.stats[2]]);
    }
    
    /**
     * Returns false only for code 0. Codes 24 and 25 change the board limit by 51 up or down on
     * press and ignore release; every other code changes the stats[1] selection.
     */
    public static boolean changeSelection(int code, final boolean release, final GameState node) {
        if (code == 0) {
            return false;
        }
        if (code == 24) {
            if (!release) {
                final GameState board = (GameState)LineLayout.board.slots[4];
                ClueRules.setLimit((short)(board.limit + 51), board);
            }
            return true;
        }
        if (code == 25) {
            if (!release) {
                final GameState board = (GameState)LineLayout.board.slots[4];
                ClueRules.setLimit((short)(board.limit - 51), board);
            }
            return true;
        }
        final int mapped = ActionRules.remapIndex(code, node);
        final int current = node.stats[1];
        final GameState target = (GameState)node.slots[4];
        // A release only clears the selection when it matches the held code. With flags[3] set,
        // releasing any other key also releases the held one.
        if (release) {
            if (current == code) {
                node.stats[1] = 0;
                ActionRules.applyOpcode(target, -121, mapped, target);
            }
            else if (node.flags[3] != 0) {
                changeSelection(current, true, node);
            }
        }
        else if (current != 0) {
            changeSelection(current, true, node);
            if (node.flags[3] == 0) {
                changeSelection(code, false, node);
            }
        }
        else {
            node.stats[1] = code;
            // The maximum int is stored as a marker in stats[0] on every new selection.
            node.stats[0] = Integer.MAX_VALUE;
            ActionRules.applyOpcode(target, -120, mapped, target);
            // Opcode -119 follows only if the -120 handler left slot 4 pointing at the same
            // target.
            if ((GameState)node.slots[4] == target) {
                ActionRules.applyOpcode(target, -119, mapped, target);
            }
        }
        return true;
    }
    
    public static void setPosition(final short x, final short y, final GameState node) {
        // Bounds are computed both before and after the move, so the area covered by the old
        // position and by the new one is each reported.
        computeBounds(node);
        node.limit = x;
        node.lastMode = y;
        ClueRules.processTimer(node);
        computeBounds(node);
    }
    
    /**
     * Moves slot 12 linearly from (mode, selection) toward (flags[0], flags[1]) over 400 time
     * units, using stats[4] as elapsed time. Example: mode 0, target 200, elapsed 100 gives 0 +
     * 100*200/400 = 50.
     */
    public static void stepAnimation(final int frame, final int delta, final GameState node) {
        short limit = node.mode;
        short lastMode = node.selection;
        // When the start already equals the target, nothing advances and slot 12 is just placed at
        // the current position again.
        if (node.mode != node.flags[0] || node.selection != node.flags[1]) {
            // Once the elapsed time would reach 400, the animation snaps to the target and resets
            // elapsed to 0, so the last step never overshoots.
            if (node.stats[4] + delta < 400) {
                node.stats[4] += delta;
                limit = (short)(node.mode + node.stats[4] * (node.flags[0] - node.mode) / 400);
                lastMode = (short)(node.selection + node.stats[4] * (node.flags[1] - node.selection) / 400);
            }
            else {
                limit = node.flags[0];
                lastMode = node.flags[1];
                node.mode = node.flags[0];
                node.selection = node.flags[1];
                node.stats[4] = 0;
            }
        }
        setPosition(limit, lastMode, (GameState)node.slots[12]);
    }
    
    /**
     * Writes each char as two bytes, high byte first (UTF-16 big-endian, no BOM), and returns the
     * next free offset. Example: "A" at offset 0 writes 0x00 0x41 and returns 2. The array must
     * hold 2*length bytes from n.
     */
    private static int writeUtf16(final String s, final byte[] array, int n) {
        for (int length = s.length(), i = 0; i < length; ++i) {
            final char char1 = s.charAt(i);
            array[n++] = (byte)(char1 >>> 8);
            array[n++] = (byte)(char1 & '\u00ff');
        }
        return n;
    }
    
    public static void updateLayout(final int n, final GameState gameState) {
        if (n == 1) {
            final GameState pages = (GameState)((GameState)gameState.slots[1]).slots[1];
            final int lineIndex = LineLayout.getLineIndex(pages);
            byte b = 0;
            int n2 = 0;
            boolean b2 = false;
            // Scans at most 12 pages and stops at the first one whose first slot is one. Each page
            // with a positive count adds 4 to the byte b, so b is at most 48.
            for (int i = 0; (!b2 && i < 12); ++i) {
                setPageIndex(i, pages);
                if (!LineLayout.isFirstSlotOne(pages)) {
                    final int n3 = ((int[])pages.slots[2])[pages.stats[0]];
                    n2 += n3;
                    if (n3 > 0) {
                        b += 4;
                    }
                }
                else {
                    b2 = true;
                }
            }
            ((int[])gameState.slots[4])[1] = n2;
            gameState.mode = b;
            ((int[])gameState.slots[4])[0] = ((int[])gameState.slots[4])[1] * 100 / 48;
            // The page index is put back to the one in use before the scan, because setPageIndex
            // changed it.
            setPageIndex(lineIndex, pages);
        }
        else if (n == 4) {
            final int index = ClueRules.getIndex((GameState)gameState.slots[0]);
            // The counter in slot 4 index 4 grows only when the index goes down, by the size of
            // the drop. stats[0] always ends holding the new index.
            if (gameState.stats[0] > index) {
                final int[] array = (int[])gameState.slots[4];
                final int n4 = 4;
                array[n4] += gameState.stats[0] - index;
            }
            gameState.stats[0] = index;
        }
    }
    
    public static GameState getItem(final int n, final GameState gameState) {
        final GameState gameState2 = ((GameState[])gameState.slots[0])[n];
        ClueRules.seekTo(0, gameState2);
        return gameState2;
    }
    
    /**
     * Kind 122 hands off to its slot 1 node. For indices 0 and 1 the value is forced to 0.
     * Otherwise a pending -1 is replaced by the stored value plus one, wrapping at 3 (so 2 becomes
     * 0, and a stored -1 also gives 0), and the result is written back.
     */
    public static int getCurrentIndex(final GameState node) {
        if (node.kind != 122) {
            if (node.stats[0] != 0 && node.stats[0] != 1) {
                if (node.stats[1] == -1) {
                    if (((int[])node.slots[0])[node.stats[0]] == -1) {
                        node.stats[1] = 0;
                    }
                    else {
                        node.stats[1] = ((int[])node.slots[0])[node.stats[0]] + 1;
                        if (node.stats[1] >= 3) {
                            node.stats[1] = 0;
                        }
                    }
                    ((int[])node.slots[0])[node.stats[0]] = node.stats[1];
                }
            }
            else {
                node.stats[1] = 0;
                ((int[])node.slots[0])[node.stats[0]] = node.stats[1];
            }
            return node.stats[1];
        }
        return getCurrentIndex((GameState)node.slots[1]);
    }
    
    public static void closeStream(final GameState node) {
        try {
            ((InputStream)node.slots[2]).close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        node.slots[2] = null;
    }
    
    /**
     * Clips the node's rectangle to the chain of selected children and sets that as the cursor
     * bounds. It gives up and leaves the bounds unchanged if any child is not ready or the deepest
     * child is not the root.
     */
    public static void computeBounds(final GameState node) {
        final GameState cursorNode = LineLayout.cursor;
        final short j = LineLayout.getLength(node);
        final short cursor = ActionRules.getCursor(node);
        final short timeout = ClueRules.getTimeout(node);
        final short depth = LineLayout.getDepth(node);
        GameState child = ActionRules.getSelectedChild(node);
        if (child != null) {
            GameState root2 = node;
            short n = 0;
            short n2 = 0;
            while (child != null) {
                if (!ClueRules.isReady(child)) {
                    return;
                }
                // Offsets build up down the chain as each child's length minus its rank, and its
                // cursor minus flags[0].
                n += (short)(LineLayout.getLength(child) - child.rank);
                n2 += (short)(ActionRules.getCursor(child) - child.flags[0]);
                root2 = child;
                child = ActionRules.getSelectedChild(child);
            }
            if (ActionRules.getRoot() != root2) {
                return;
            }
            final short k = (short)(j + n);
            final short l = (short)(cursor + n2);
            final short n3 = (short)(n + ActionRules.getSelectedChild(node).rank);
            final short n4 = (short)(n2 + ActionRules.getSelectedChild(node).flags[0]);
            final int n5 = n3 + ClueRules.getTimeout(ActionRules.getSelectedChild(node));
            final int n6 = k + timeout;
            final int n7 = n4 + LineLayout.getDepth(ActionRules.getSelectedChild(node));
            final int n8 = l + depth;
            // The larger start and the smaller end are taken on each axis, which gives the
            // overlap. If the two areas do not meet, the computed width or height is negative.
            short n9 = k;
            if (n3 > k) {
                n9 = n3;
            }
            short n10 = l;
            if (n4 > l) {
                n10 = n4;
            }
            int n11 = n6;
            if (n5 < n6) {
                n11 = n5;
            }
            int n12 = n8;
            if (n7 < n8) {
                n12 = n7;
            }
            LineLayout.setBounds(n9, n10, (short)(n11 - n9), (short)(n12 - n10), cursorNode);
        }
        else if (node == ActionRules.getRoot()) {
            LineLayout.setBounds(j, cursor, timeout, depth, cursorNode);
        }
    }
    
    public static boolean isCurrentSelected(final GameState node) {
        return ClueRules.isHidden(((GameState[])node.slots[16])[node.stats[2]]);
    }
    
    public static void positionRelative(final int n, final GameState gameState, final GameState parent) {
        int n2 = 1;
        int n3 = 1;
        // Direction 2 flips the horizontal offset sign and uses three halves of the parent width
        // instead of one half.
        if (n == 2) {
            n2 = -1;
            n3 = 3;
        }
        // The vertical position is 60 above the parent's bottom, but never above 15 less than the
        // gap between the parent's depth and this node's depth.
        int n4 = LineLayout.getDepth((GameState)parent.slots[2]) - 60;
        final int n5 = -15 + LineLayout.getDepth((GameState)parent.slots[2]) - LineLayout.getDepth(gameState);
        if (n4 <= n5) {
            n4 = n5;
        }
        if (parent.stats[3] == 0) {
            setPosition((short)((n3 * ClueRules.getTimeout((GameState)parent.slots[2]) / 2 - ClueRules.getTimeout(gameState)) / 2 + n2 * 71 / 2), (short)n4, gameState);
        }
        else {
            setPosition((short)((ClueRules.getTimeout((GameState)parent.slots[2]) - n2 * ClueRules.getTimeout((GameState)parent.slots[23]) / 2 - ClueRules.getTimeout(gameState)) / 2), (short)n4, gameState);
        }
    }
    
    public static void createItem(final int n, final int n2, final int n3, final GameState grid) {
        ((GameState[])grid.slots[6])[grid.stats[0]] = new GameState(163);
        initNode((GameState)grid.slots[12], ((GameState[])grid.slots[6])[grid.stats[0]]);
        final GameState item = ((GameState[])grid.slots[6])[grid.stats[0]];
        setPosition((short)(n * getUnitScale(grid) - ActionRules.getDefaultValue(grid) / 2 + grid.phase), (short)(n2 * LineLayout.getDefaultSize(grid) - ActionRules.getDefaultValue(grid) / 2 + grid.level), item);
        final GameState item2 = ((GameState[])grid.slots[6])[grid.stats[0]];
        ClueRules.setSize(ActionRules.getDefaultValue(grid), (short)(LineLayout.getDefaultSize(grid) * (n3 - n2 + 1) + ActionRules.getDefaultValue(grid)), item2);
        final GameState item3 = ((GameState[])grid.slots[6])[grid.stats[0]];
        ClueRules.setSlot(ActionRules.getCode(0, 0, 0), item3);
    }
    
    private static void renderIfEnabled(final int value) {
        if (ActionRules.isActive(LineLayout.getInstance())) {
            updateInstance(value, LineLayout.getInstance());
        }
    }
    
    public static void handleKeyAction(final GameState node) {
        switch (node.kind) {
            case 132:
            case 105:
            case 100:
            case 90:
            case 69:
            case 31:
            case 18: {
                if ((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13] != null && ActionRules.getCount((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]) != 6) {
                    ActionRules.dispatchCommand(25, 0, 0, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
                    break;
                }
                break;
            }
            case 92: {
                ClueRules.postCode(-62, (GameState)((GameState)node.slots[10]).slots[7]);
                break;
            }
        }
    }
    
    public static void selectMenuEntry(final int n) {
        if (LineLayout.focus.stats[1] != n) {
            changeSelection(n, false, LineLayout.focus);
        }
    }
    
    public static void removeAt(final GameState list, final int n) {
        LineLayout.setFlagValue(false, ((GameState[])list.slots[4])[n]);
        final int n2 = list.stats[1];
        final short depth = LineLayout.getDepth(((GameState[])list.slots[4])[n]);
        int i = n;
        // Moves the later entries up one slot and puts them on rows of the removed item's depth.
        // The last slot keeps a stale reference, and only the count shrinks.
        while (i < n2 - 1) {
            ActionRules.setChild(i, ((GameState[])list.slots[4])[i + 1], list);
            setPosition((short)0, (short)(i * depth), ((GameState[])list.slots[4])[i]);
            ++i;
        }
        list.stats[1] = n2 - 1;
        LineLayout.packRectangle(list);
        ClueRules.updateScrollLimits(list);
    }
    
    public static void setViewport(final short n, final short n2, final short n3, final short n4, final GameState gameState) {
        final int[] array = (int[])gameState.slots[1];
        final int n5 = 4;
        array[n5] = n;
        ((int[])gameState.slots[1])[5] = n2;
        ((int[])gameState.slots[1])[6] = n3;
        ((int[])gameState.slots[1])[7] = n4;
    }
    
    public static void handleCommand(final GameState node) {
        switch (node.kind) {
            case 10: {
                final GameState target = (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13];
                if (LineLayout.findIndent(resolveNode(target)) == 6) {
                    ActionRules.dispatchCommand(28, getCounter(resolveNode(target)), 0, target);
                }
                ActionRules.paintByType(resolveNode(target));
                LineLayout.setFlagValue(true, (GameState)node.slots[1]);
                ActionRules.setState(4, node);
                break;
            }
            case 175: {
                ClueRules.closeNode((GameState)node.slots[3]);
                setState(1, (GameState)node.slots[2]);
                LineLayout.applyMode(5, (GameState)node.slots[2]);
                ActionRules.setState(4, node);
                break;
            }
            default: {
                ActionRules.paintByType(resolveNode((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]));
                ActionRules.setState(4, node);
                break;
            }
        }
    }
    
    public static int countZeroSlots(final GameState gameState) {
        int n = 0;
        for (int i = 0; i < 3; ++i) {
            if (((int[])gameState.slots[7])[i] == 0) {
                ++n;
            }
        }
        return n;
    }
    
    public static void collapseTree(final GameState node) {
        final GameState table = (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[8];
        final short operand = getOperand(node);
        final GameState gameState = node;
        --gameState.stats[1];
        final int remaining = node.stats[1];
        final int kindValue = ClueRules.kindValue(node);
        // At zero references the slot 0 child is released and the node goes back to selection 31,
        // mode 0.
        if (remaining == 0) {
            final GameState gameState2 = (GameState)node.slots[0];
            if (gameState2 != null) {
                if (LineLayout.checkValid(gameState2) || LineLayout.needsSeparator(gameState2)) {
                    releaseSlots(gameState2);
                }
                node.slots[0] = null;
            }
            node.stats[1] = 0;
            node.selection = 31;
            node.mode = 0;
        }
        // Up to 15 dependent indices are gathered and each one is collapsed recursively. The
        // counter is lowered on every visit, and the node is only reset when it reaches 0.
        final int[] array = new int[15];
        final int copyUntilZero = copyUntilZero(kindValue, array, operand, table);
        for (int i = 0; i < copyUntilZero; ++i) {
            collapseTree(ClueRules.getIndexed(array[i], table));
        }
    }
    
    public static boolean isWithinLimit(final GameState gameState) {
        return gameState.stats[6] < 6 && gameState.stats[6] != -1;
    }
    
    public static void beginTransition(final int n, final GameState gameState) {
        boolean b;
        switch (gameState.kind) {
            case 105:
            case 100:
            case 132: {
                b = true;
                break;
            }
            default: {
                b = n != 2;
                break;
            }
        }
        // The listed kinds always take the transition. Other kinds skip it for direction 2.
        // onAction runs in every case.
        if (b && isReadyState(gameState)) {
            setRegion(7, 39, 8, -14, gameState);
            final Block bounds = new Block(LineLayout.getBounds((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]));
            switch (gameState.kind) {
                case 105:
                case 100:
                case 132: {
                    ActionRules.appendLabel(bounds, ActionRules.mapDirection(n), (GameState)gameState.slots[10]);
                    break;
                }
                default: {
                    appendLabelRule(bounds, ActionRules.mapDirection(n), 6, 1, (GameState)gameState.slots[10]);
                    break;
                }
            }
            LineLayout.freeTree((GameState)gameState.slots[10]);
            ActionRules.setFocusState(false, (GameState)gameState.slots[11]);
        }
        LineLayout.onAction(n, gameState);
    }
    
    public static int setPageIndex(final int n, final GameState gameState) {
        // Indices outside 0 to 11 are ignored, and the current index is returned unchanged.
        if (n >= 0 && n < 12) {
            gameState.stats[0] = n;
        }
        return gameState.stats[0];
    }
    
    public static GameState findChildById(final int n, final GameState gameState) {
        switch (gameState.kind) {
            case 222: {
                for (int i = 0; i < ((Vector)gameState.slots[4]).size(); ++i) {
                    if (getCounter((GameState)((Vector)gameState.slots[4]).elementAt(i)) == n) {
                        return (GameState)((Vector)gameState.slots[4]).elementAt(i);
                    }
                }
                return null;
            }
            case 6: {
                return findChildById(n, (GameState)gameState.slots[10]);
            }
            default: {
                GameState gameState2 = null;
                // Without an early exit the loop keeps the last match, so with duplicate ids the
                // highest index wins. Kind 222 returns the first match instead.
                for (int j = 0; j < gameState.stats[0]; ++j) {
                    if (getCounter(((GameState[])gameState.slots[0])[j]) == n) {
                        gameState2 = ((GameState[])gameState.slots[0])[j];
                    }
                }
                return gameState2;
            }
        }
    }
    
    public static boolean resolveAndApply(final Block target, final Block search, final Block replacement) {
        final int indexOfSub = LineLayout.indexOfSub(search, target);
        if (indexOfSub != -1) {
            spliceText(indexOfSub, replacement, ActionRules.mapIndex(search.rank), target);
        }
        return indexOfSub != -1;
    }
    
    public static int readInt(final GameState stream) {
        switch (stream.kind) {
            case 109: {
                final byte[] array = (byte[])stream.slots[0];
                LineLayout.readFully(array, 0, 4, stream);
                // Reads four bytes as a big-endian int.
                return (array[0] & 0xFF) << 24 | (array[1] & 0xFF) << 16 | (array[2] & 0xFF) << 8 | (array[3] & 0xFF);
            }
            case 198: {
                // high half is read first
                return readShortBigEndian(stream) << 16 | (readShortBigEndian(stream) & 0xFFFF);
            }
            case 131: {
                return readInt((GameState)stream.slots[1]);
            }
            default: {
                final byte[] buffer = (byte[])stream.slots[0];
                final int n = stream.stats[1];
                // The default kind reads from its buffer at offset stats[1] and moves it forward
                // 4. There is no bounds check, so reading past the end throws.
                final int n2 = (buffer[n] & 0xFF) << 24 | (buffer[n + 1] & 0xFF) << 16 | (buffer[n + 2] & 0xFF) << 8 | (buffer[n + 3] & 0xFF);
                stream.stats[1] += 4;
                return n2;
            }
        }
    }
    
    public static GameState createPanel(final GameState node) {
        final GameState gameState = new GameState(123);
        final int value = new GameState(LineLayout.toJulianDay(new GameState(123)) - LineLayout.toJulianDay(gameState), ((int[])gameState.slots[0])[3], ((int[])gameState.slots[0])[4], ((int[])gameState.slots[0])[5], 114).stats[0];
        ((GameState)((GameState)node.slots[10]).slots[19]).stats[0] = value;
        return (GameState)((GameState)node.slots[10]).slots[19];
    }
    
    public static short getBaseUnit() {
        return 1;
    }
    
    /**
     * Moves entries at n and above down one slot, starting from the end so nothing is overwritten,
     * and sets each row's y to index times the inserted item's depth. n must be between 0 and the
     * old count, and slot 4 needs room for one more.
     */
    public static void insertAt(final GameState gameState, final GameState gameState2, final int n) {
        LineLayout.setFlagValue(true, gameState2);
        final int n2 = gameState.stats[1];
        final GameState gameState3 = gameState;
        ++gameState3.stats[1];
        final short depth = LineLayout.getDepth(gameState2);
        int i = n2;
        while (i > n) {
            ActionRules.setChild(i, ((GameState[])gameState.slots[4])[i - 1], gameState);
            setPosition((short)0, (short)(i * depth), ((GameState[])gameState.slots[4])[i]);
            --i;
        }
        ActionRules.setChild(n, gameState2, gameState);
        setPosition((short)0, (short)(n * depth), gameState2);
        LineLayout.packRectangle(gameState);
        ClueRules.updateScrollLimits(gameState);
    }
    
    public static boolean isAtTarget(final GameState gameState) {
        return gameState.stats[6] == gameState.stats[2];
    }
    
    public static void setActiveRecursive(final boolean b, final GameState gameState) {
        switch (gameState.kind) {
            case 25:
            case 163:
            case 192:
            case 196:
            case 230: {
                // When deactivating the root's current slot 4 node, the root's children are
                // replaced first.
                if (!b) {
                    final GameState root = ActionRules.getRoot();
                    if ((GameState)root.slots[4] == gameState) {
                        LineLayout.replaceChildren(root, ActionRules.getRoot());
                    }
                    return;
                }
                return;
            }
            default: {
                if (!b) {
                    final GameState root2 = ActionRules.getRoot();
                    if ((GameState)root2.slots[4] == gameState) {
                        LineLayout.replaceChildren(root2, ActionRules.getRoot());
                    }
                }
                // Walks the slot 3 child list through each child's slot 0 link and applies the
                // same flag to each. The listed kinds stop here without an opcode.
                for (GameState gameState2 = (GameState)gameState.slots[3]; gameState2 != null; gameState2 = (GameState)gameState2.slots[0]) {
                    setActiveRecursive(b, gameState2);
                }
                ActionRules.applyOpcode(gameState, -122, b ? 1 : 0, gameState);
            }
        }
    }
    
    public static void setActive(final boolean b, final GameState gameState) {
        ActionRules.applyOpcode(gameState, -128, b ? 1 : 0, gameState);
    }
    
    public static void alignToSibling(final GameState node) {
        final GameState child = ActionRules.getSelectedChild((GameState)node.slots[4]);
        setPosition((short)(ClueRules.getTimeout((GameState)node.slots[2]) - 99 + 0), (short)(ActionRules.getCursor((GameState)node.slots[11]) + LineLayout.getDepth((GameState)node.slots[2]) - 7 - LineLayout.getDepth(child) + 0), child);
    }
    
    /**
     * Stores the larger of max and the existing entry, so the entry never goes down.
     */
    private static void raiseMax(final int n, int max, final int[] array) {
        if (max <= array[n]) {
            max = array[n];
        }
        array[n] = max;
    }
    
    public static void applySlotStates(final GameState gameState) {
        Object o = null;
        final short mode = ((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[11]).mode;
        final GameState gameState2 = (GameState)nextItem(5, (GameState)gameState.slots[6]);
        int n = -48;
        if (mode != 0) {
            n = -49;
        }
        ActionRules.setClipRect((short)n, gameState2);
        refreshSlots(gameState);
    }
    
    public static void clearCounts(final GameState gameState) {
        switch (gameState.kind) {
            case 39: {
                for (int i = 0; i < ((int[])gameState.slots[0]).length; ++i) {
                    ((int[])gameState.slots[0])[i] = -1;
                }
                break;
            }
            case 26: {
                // Kind 26 resets only the first stats[1] entries of both arrays to 1000, and
                // leaves the rest alone.
                for (int j = 0; j < gameState.stats[1]; ++j) {
                    ((int[])gameState.slots[0])[j] = 1000;
                }
                for (int k = 0; k < gameState.stats[1]; ++k) {
                    ((int[])gameState.slots[1])[k] = 1000;
                }
                break;
            }
            default: {
                for (int l = 0; l < ((int[])gameState.slots[0]).length; ++l) {
                    ((int[])gameState.slots[0])[l] = 0;
                }
                gameState.stats[0] = 0;
                break;
            }
        }
    }
    
    public static void setFlag(final boolean b, final GameState gameState) {
        final short[] flags = gameState.flags;
        final int index = 4;
        byte b2;
        if (b) {
            b2 = 1;
        }
        else {
            b2 = 0;
        }
        flags[index] = b2;
    }
    
    public static void refreshSlots(final GameState node) {
        boolean b = false;
        final GameState first = (GameState)nextItem(5, (GameState)node.slots[6]);
        final GameState firstMarker = LineLayout.nodeAt(2, first);
        if (ActionRules.getBaseFlag(first) == -48) {
            b = true;
        }
        LineLayout.applyFlag(first, firstMarker, b);
        final GameState second = (GameState)nextItem(6, (GameState)node.slots[6]);
        final GameState secondMarker = LineLayout.nodeAt(2, second);
        LineLayout.applyFlag(second, secondMarker, ActionRules.getBaseFlag(second) == -55);
        final GameState third = (GameState)nextItem(7, (GameState)node.slots[6]);
        final GameState thirdMarker = LineLayout.nodeAt(2, third);
        LineLayout.applyFlag(third, thirdMarker, ActionRules.getBaseFlag(third) == -57);
    }
    
    public static void setMode(final boolean b, final GameState gameState) {
        if (b) {
            LineLayout.writeByte((byte)1, gameState);
        }
        else {
            LineLayout.writeByte((byte)0, gameState);
        }
    }
    
    public static void setRegion(final int n, final int n2, final int n3, final int n4, final GameState gameState) {
        switch (gameState.kind) {
            default: {
                final Block readBlock = readBlock(n);
                final Block readBlock2 = readBlock(n3);
                ActionRules.setSourceAndRefresh(readBlock, (GameState)gameState.slots[8]);
                LineLayout.setLevel(n2, (GameState)gameState.slots[8]);
                ActionRules.setSourceAndRefresh(readBlock2, (GameState)gameState.slots[7]);
                LineLayout.setLevel(n4, (GameState)gameState.slots[7]);
                break;
            }
            case 0:
            case 10:
            case 33:
            case 91:
            case 99:
            case 137:
            case 175:
            case 203: {
                // The listed kinds hand the call to their slot 4 node, which may itself hand it on
                // again.
                setRegion(n, n2, n3, n4, (GameState)gameState.slots[4]);
                break;
            }
        }
    }
}
