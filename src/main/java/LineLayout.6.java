import java.util.Vector;

public final class LineLayout {
    public static boolean enabled = true;
    public static GameHost host;
    public static clue currentClue;
    public static boolean[] flags;
    public static int[] primaryTable;
    public static int[] secondaryTable;
    public static GameState activeState;
    public static GameState board;
    public static short[] shortTable;
    public static int counter;
    public static boolean dirty;

    /**
     * Returns whether the key is handled for this state's kind. Composite kinds delegate to a
     * child held in a fixed slot, and some cases change state as a side effect.
     */
    public static boolean isActionAvailable(int key, GameState state) {
        switch(state.kind) {
            case 18:
            case 31:
            case 69:
            case 90:
            case 100:
            case 105:
                return ClueRules.isMarkedIn(key, state);
            case 33:
                // When the child in slot 5 has stats[0] of zero, keys 3 and 4 first reset the mode
                // of slot 2. Either way the check then falls through to the child.
                if (((GameState)state.slots[5]).stats[0] == 0) {
                    switch(key) {
                        case 3:
                        case 4:
                            GameState target = (GameState)state.slots[2];
                            applyMode(0, target);
                        default:
                    }
                }

                return isActionAvailable(key, (GameState)state.slots[5]);
            case 37:
            case 144:
            case 168:
                return false;
            case 46:
                return isActionAvailable(key, (GameState)state.slots[21]);
            case 80:
                if (state.mode != 0) {
                    switch(key) {
                        case 8:
                        case 9:
                        case 10: {
                            // Keys 8 to 10 map to options 0 to 2. An option flagged in slot 3 is
                            // consumed without being selected.
                            int option = key - 8;
                            if (!((boolean[])state.slots[3])[option]) {
                                GameState target = (GameState)state.slots[0];
                                FrameBuilder.select(ActionRules.toEntry(ActionRules.getChoice(option, state)), target);
                            }

                            return true;
                        }
                        default:
                    }
                }

                return false;
            case 103: {
                GameState child = (GameState)state.slots[10];
                if (child.mode != 0 && isActionAvailable(key, child)) {
                    return true;
                }

                return false;
            }
            case 117: {
                GameState child = (GameState)state.slots[10];
                if (child.mode != 0) {
                    child = (GameState)state.slots[10];
                    if (isActionAvailable(key, child)) {
                        return true;
                    }
                }

                return false;
            }
            case 132: {
                boolean handled = false;
                // The nested children are only consulted when stats[1] of slot 20 equals 3 or slot
                // 16 is locked. Otherwise only the marked-in check applies.
                boolean finished = ((GameState)state.slots[20]).stats[1] == 3;
                if (finished || ClueRules.isLocked((GameState)state.slots[16])) {
                    handled = ((GameState)state.slots[10]).mode != 0
                            && isActionAvailable(key, (GameState)state.slots[10])
                            && !ClueRules.isLocked((GameState)state.slots[16]);
                    if (!handled) {
                        handled = isActionAvailable(key, (GameState)state.slots[20]);
                    }

                    if (!handled) {
                        handled = isActionAvailable(key, (GameState)state.slots[11]);
                    }
                }

                if (!handled && !ClueRules.isMarkedIn(key, state)) {
                    return false;
                }

                return true;
            }
            case 154:
                return isActionAvailable(key, (GameState)state.slots[21]);
            case 175: {
                // Cursor keys only act while slot 0 is not in phase 2 and its mode is zero.
                if (FrameBuilder.getPhase((GameState)state.slots[0]) != 2 && ((GameState)state.slots[0]).mode == 0) {
                    switch(key) {
                        case 3:
                        case 4: {
                            FrameBuilder.prepare((GameState)state.slots[2]);
                            GameState cursor = (GameState)state.slots[2];
                            // Key 4 moves the cursor forward, key 3 moves it back, clamped to the list.
                            if (key == 4) {
                                cursor.stats[5] = cursor.stats[5] + 1;
                                if (cursor.stats[5] >= cursor.stats[2]) {
                                    cursor.stats[5] = cursor.stats[2] - 1;
                                }
                            } else {
                                cursor.stats[5] = cursor.stats[5] - 1;
                                if (cursor.stats[5] < 0) {
                                    cursor.stats[5] = 0;
                                }
                            }

                            refreshSelection(state);
                            return true;
                        }
                        default:
                    }
                }

                return false;
            }
            case 183:
                // Only keys 1, 2, 5 and 6 are forwarded, and only while this state's mode is
                // nonzero.
                if (state.mode != 0 && (key == 1 || key == 2 || key == 5 || key == 6)) {
                    return ClueRules.forwardInput((GameState)state.slots[2], -121, key, (GameState)state.slots[6]);
                }

                return false;
            default:
                return false;
        }
    }

    /**
     * Walks the slot 1 chain until it reaches a kind 27 state. A chain without one ends in a cast
     * or null failure.
     */
    public static int findIndexField(GameState state) {
        return state.kind != 27 ? findIndexField((GameState)state.slots[1]) : state.stats[7];
    }

    /**
     * Non-kind-6 holders only record owner and source. Kind 6 holders are fully built with every
     * flag set true and mode, limit and selection set to -1.
     */
    public static void initNode(GameState owner, GameState source, GameState holder) {
        if (holder.kind != 6) {
            holder.slots[1] = owner;
            holder.slots[0] = source;
        } else {
            holder.slots[10] = owner;
            holder.slots[3] = new GameState((int[])((GameState)holder.slots[10]).slots[1], 98);
            boolean[] flagSet = new boolean[6];

            int i;
            for(i = 0; i < 6; ++i) {
                flagSet[i] = true;
            }

            holder.slots[1] = flagSet;
            flagSet = new boolean[9];

            for(i = 0; i < 9; ++i) {
                flagSet[i] = true;
            }

            holder.slots[2] = flagSet;
            flagSet = new boolean[12];

            for(i = 0; i < 12; ++i) {
                flagSet[i] = true;
            }

            holder.slots[0] = flagSet;
            holder.slots[4] = new GameState(191);
            ((Vector)((GameState)holder.slots[4]).slots[0]).addElement(new GameState(7, 229));

            Vector entries = (Vector)((GameState)holder.slots[10]).slots[3];
            for(i = 0; i < entries.size(); ++i) {
                // Entries whose counter is 6 are skipped. The first element of the list is always
                // counter 7.
                if (FrameBuilder.getCounter((GameState)entries.elementAt(i)) != 6) {
                    GameState entry = new GameState(FrameBuilder.getCounter((GameState)entries.elementAt(i)), 229);
                    ((Vector)((GameState)holder.slots[4]).slots[0]).addElement(entry);
                }
            }

            holder.slots[5] = new GameState(67);
            holder.slots[9] = new GameState(189);
            ActionRules.setSlot(2, (GameState)holder.slots[3], (GameState)holder.slots[9]);
            ActionRules.setSlot(0, (GameState)holder.slots[5], (GameState)holder.slots[9]);
            holder.slots[11] = source;
            // Slot 1 of the kind 189 state falls back to a state reached from the root when no
            // source is given.
            if ((GameState)holder.slots[11] != null) {
                ActionRules.setSlot(1, (GameState)holder.slots[11], (GameState)holder.slots[9]);
            } else {
                GameState target = (GameState)holder.slots[9];
                ActionRules.setSlot(1, (GameState)((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[17]).slots[0], target);
            }

            // Holds the two states in a fixed order: slot 9 first, then the kind 24 state.
            holder.slots[7] = new GameState[2];

            for(i = 0; i < ((GameState[])holder.slots[7]).length; ++i) {
                ((GameState[])holder.slots[7])[i] = null;
            }

            ((GameState[])holder.slots[7])[0] = (GameState)holder.slots[9];
            holder.slots[6] = new GameState(24);
            ((GameState[])holder.slots[7])[1] = (GameState)holder.slots[6];
            holder.slots[8] = new GameState(87);
            holder.mode = -1;
            holder.limit = -1;
            holder.selection = -1;
        }
    }

    public static int getBaseSize(GameState state) {
        // Kind 93 keeps its size in stats[0]. Every other kind reads element 3 of the int array in
        // slot 0.
        return state.kind != 93 ? ((int[])state.slots[0])[3] : state.stats[0];
    }

    // Adds a rectangle to at most three tracked regions, merging it into a region
    // when the bounding box wastes little area, otherwise merging the closest pair.
    public static void packRectangle(short minX, short minY, short width, short height, GameState manager) {
        // Only positive sizes are packed; a zero or negative width or height leaves every region
        // unchanged.
        if (width > 0 && height > 0) {
            boolean pairMerged = false;
            short bestX = 0;
            short bestY = 0;
            short bestWidth = 0;
            short bestHeight = 0;
            // Starts above any real union area so the first region examined always becomes the
            // best single merge candidate.
            int bestArea = 2000000;
            int first = 0;
            int second = 1;
            int area = width * height;
            int[] areas = (int[])manager.slots[0];
            // Three parallel short arrays plus the int area array hold one entry per region, and
            // this count never exceeds three.
            int count = manager.stats[2];

            for(int i = 0; i < count; ++i) {
                short regionX = ((short[])manager.slots[3])[i];
                short regionY = ((short[])manager.slots[4])[i];
                short regionWidth = ((short[])manager.slots[5])[i];
                short regionHeight = ((short[])manager.slots[2])[i];
                short left = minX;
                if (regionX < minX) {
                    left = regionX;
                }

                short top = minY;
                if (regionY < minY) {
                    top = regionY;
                }

                short regionRight = (short)(regionX + regionWidth);
                short right = (short)(minX + width);
                if (regionRight > right) {
                    right = regionRight;
                }

                short unionWidth = (short)(right - left);
                short regionBottom = (short)(regionY + regionHeight);
                short bottom = (short)(minY + height);
                if (regionBottom > bottom) {
                    bottom = regionBottom;
                }

                short unionHeight = (short)(bottom - top);
                int unionArea = unionWidth * unionHeight;
                // Merges in place when the union wastes no more than the threshold in stats[1].
                // For regions of area 100 and a new rectangle of 50, a union of 170 wastes 20.
                if (unionArea - (((int[])manager.slots[0])[i] + area) <= manager.stats[1]) {
                    ((short[])manager.slots[3])[i] = left;
                    ((short[])manager.slots[4])[i] = top;
                    ((short[])manager.slots[5])[i] = unionWidth;
                    ((short[])manager.slots[2])[i] = unionHeight;
                    areas[i] = unionArea;
                    // Returning here means a later region is never tried once an earlier one
                    // absorbs the rectangle, so order decides which region grows.
                    return;
                }

                if (unionArea < bestArea) {
                    bestArea = unionArea;
                    bestX = left;
                    bestY = top;
                    bestWidth = unionWidth;
                    bestHeight = unionHeight;
                    first = i;
                }
            }

            // While fewer than three regions exist the rectangle becomes a new region, even when a
            // poor merge was found above.
            if (count < 3) {
                ((short[])manager.slots[3])[count] = minX;
                ((short[])manager.slots[4])[count] = minY;
                ((short[])manager.slots[5])[count] = width;
                ((short[])manager.slots[2])[count] = height;
                areas[count] = width * height;
                manager.stats[2] = manager.stats[2] + 1;
                return;
            }

            // With all three slots full, each of the three pairs of existing regions is compared
            // against the best single merge. Whichever union is smallest wins.
            for(int i = 0; i < 2; ++i) {
                for(int k = i + 1; k < 3; ++k) {
                    short x1 = ((short[])manager.slots[3])[i];
                    short y1 = ((short[])manager.slots[4])[i];
                    short w1 = ((short[])manager.slots[5])[i];
                    short h1 = ((short[])manager.slots[2])[i];
                    short x2 = ((short[])manager.slots[3])[k];
                    short y2 = ((short[])manager.slots[4])[k];
                    short w2 = ((short[])manager.slots[5])[k];
                    short h2 = ((short[])manager.slots[2])[k];
                    short left = x2;
                    if (x1 < x2) {
                        left = x1;
                    }

                    short top = y2;
                    if (y1 < y2) {
                        top = y1;
                    }

                    short right1 = (short)(x1 + w1);
                    short right = (short)(x2 + w2);
                    if (right1 > right) {
                        right = right1;
                    }

                    short unionWidth = (short)(right - left);
                    short bottom1 = (short)(y1 + h1);
                    short bottom = (short)(y2 + h2);
                    if (bottom1 > bottom) {
                        bottom = bottom1;
                    }

                    short unionHeight = (short)(bottom - top);
                    int unionArea = unionWidth * unionHeight;
                    if (unionArea < bestArea) {
                        pairMerged = true;
                        bestArea = unionArea;
                        bestX = left;
                        bestY = top;
                        bestWidth = unionWidth;
                        bestHeight = unionHeight;
                        first = i;
                        second = k;
                    }
                }
            }

            ((short[])manager.slots[3])[first] = bestX;
            ((short[])manager.slots[4])[first] = bestY;
            ((short[])manager.slots[5])[first] = bestWidth;
            ((short[])manager.slots[2])[first] = bestHeight;
            areas[first] = bestArea;
            // After a pair merge, slot second is freed and reused for the new rectangle on its
            // own, so the count stays at three.
            if (pairMerged) {
                ((short[])manager.slots[3])[second] = minX;
                ((short[])manager.slots[4])[second] = minY;
                ((short[])manager.slots[5])[second] = width;
                ((short[])manager.slots[2])[second] = height;
                areas[second] = width * height;
            }
        }

    }

    public static void clearPendingMarks(int row, GameState state) {
        for (int col = 0; col < 12; ++col) {
            // A value of 100 marks a pending cell in the row, and it resets to 1. The loop covers
            // columns 0 to 11, so the row needs at least 12 entries.
            if (((int[][]) state.slots[5])[row][col] == 100) {
                ((int[][]) state.slots[5])[row][col] = 1;
            }
        }
    }

    /**
     * Recursively builds or reuses a group for the key and its up to 15 children. Each call
     * increments the returned entry's stats[1], and the entry becomes active when any child is
     * active.
     */
    public static GameState buildGroup(int key, short index, int depth, GameState display) {
        int[] children = new int[15];
        int childCount = FrameBuilder.fillSequence(key, children, index, display);
        GameState existing = ClueRules.getIndexed(key, display);
        GameState entry = existing;
        boolean reused;
        // An existing entry is reused only if hasPlayer accepts it. In that case the child array
        // is left untouched.
        if (existing != null && hasPlayer(existing)) {
            reused = true;
        } else {
            reused = false;
        }

        GameState group;
        if (!reused) {
            GameState parent = (GameState)display.slots[0];
            // Group base comes from the key's middle bits. A set sign bit adds an offset looked up
            // from the root.
            int base = FrameBuilder.extractBits(key, 1073709056, 15);
            int offset = 0;
            if ((key & 0x80000000) != 0) {
                offset = ActionRules.indexOfShort(index,
                        (GameState)((GameState) ActionRules.getRoot().slots[10]).slots[10]);
            }

            group = new GameState(131);
            group.slots[0] = parent;
            group.selection = (short)(base + offset);
            group.stats[5] = childCount;
            group.slots[2] = new GameState[group.stats[5]];
        } else {
            group = (GameState)existing.slots[0];
        }

        int activeChildren = 0;

        for(int i = 0; i < childCount; ++i) {
            GameState child = buildGroup(children[i], index, depth, display);
            if (!reused) {
                ((GameState[])group.slots[2])[i] = (GameState)child.slots[0];
            }

            if (child.mode != 0) {
                ++activeChildren;
            }
        }

        if (!checkValid(group) && !needsSeparator(group)) {
            boolean deferred;
            // With the display's mode at zero, the group is queued on the board's pending list
            // instead of being advanced immediately.
            if (display.mode == 0) {
                deferred = true;
            } else {
                deferred = false;
            }

            if (dirty) {
                Runtime.getRuntime().gc();
            }

            if (deferred) {
                Vector pending = (Vector)board.slots[7];
                group.mode = 1;
                pending.addElement(group);
            } else {
                group.mode = 1;
                FrameBuilder.advanceState(group);
            }
        }

        if (!reused) {
            // The low 15 bits of the key pick the display slot, and a node there is created once
            // and then reused.
            int slot = FrameBuilder.extractBits(key, 32767, 0);
            GameState node = ((GameState[])display.slots[1])[slot];
            if (node == null) {
                node = new GameState(126);
                ((GameState[])display.slots[1])[slot] = node;
            }

            node.slots[0] = group;
            node.stats[0] = key;
            setValue(index, node);
            if ((key & 0x80000000) != 0) {
                node.mode = 1;
            }

            entry = node;
        }

        entry.stats[1]++;
        if (activeChildren > 0) {
            entry.mode = 1;
        }

        return entry;
    }

    public static int getLineIndex(GameState state) {
        return state.kind != 122 ? state.stats[0] : getLineIndex((GameState)state.slots[1]);
    }

    /**
     * Releases any previous child in slot 20 before building one for the type. Types 3, 6, 7, 8
     * and unknown types leave slot 20 null.
     */
    private static void rebuildChild(int type, GameState manager) {
        boolean wasEmpty;
        if ((GameState)manager.slots[20] == null) {
            wasEmpty = true;
        } else {
            wasEmpty = false;
        }

        if ((GameState)manager.slots[20] != null) {
            ClueRules.releaseState((GameState)manager.slots[20]);
            manager.slots[20] = null;
        }

        GameState child;
        switch(type) {
            case 1:
                child = new GameState(manager, (GameState)manager.slots[10],
                        (GameState)manager.slots[18],
                        (GameState)manager.slots[12],
                        (GameState)manager.slots[19],
                        (GameState)manager.slots[16],
                        (GameState)manager.slots[11],
                        (GameState)manager.slots[15],
                        91);
                manager.slots[20] = child;
                break;
            case 2:
                child = new GameState(manager, (GameState)manager.slots[10],
                        (GameState)manager.slots[18],
                        (GameState)manager.slots[12],
                        (GameState)manager.slots[19],
                        (GameState)manager.slots[11],
                        (GameState)manager.slots[15], 0);
                manager.slots[20] = child;
                break;
            case 3:
            case 6:
            case 7:
            case 8:
            default:
                break;
            case 4:
                child = new GameState(manager, (GameState)manager.slots[10],
                        (GameState)manager.slots[18],
                        (GameState)manager.slots[12],
                        (GameState)manager.slots[15],
                        (GameState)manager.slots[14],
                        (GameState)manager.slots[11],
                        (GameState)manager.slots[16], 33);
                manager.slots[20] = child;
                break;
            case 5:
                child = new GameState(manager, (GameState)manager.slots[10],
                        (GameState)manager.slots[18],
                        (GameState)manager.slots[12],
                        (GameState)manager.slots[11], 10);
                manager.slots[20] = child;
                break;
            case 9:
                child = new GameState(manager, (GameState)manager.slots[10],
                        (GameState)manager.slots[18],
                        (GameState)manager.slots[12],
                        (GameState)manager.slots[11], 175);
                manager.slots[20] = child;
                break;
            case 10:
                child = new GameState(manager, (GameState)manager.slots[10],
                        (GameState)manager.slots[18],
                        (GameState)manager.slots[12],
                        (GameState)manager.slots[11], 137);
                manager.slots[20] = child;
                break;
            case 11:
                child = new GameState(manager, (GameState)manager.slots[10],
                        (GameState)manager.slots[18],
                        (GameState)manager.slots[12],
                        (GameState)manager.slots[17],
                        (GameState)manager.slots[15],
                        (GameState)manager.slots[11], 203);
                manager.slots[20] = child;
                break;
        }

        FrameBuilder.dispatchOp((GameState)manager.slots[20]);
        ClueRules.normalizeKind(manager);
        // The second dispatch only happens when a child existed before this rebuild.
        if (!wasEmpty) {
            FrameBuilder.dispatchOpcode((GameState)manager.slots[20]);
        }

    }

    public static void refreshSubtree(GameState state) {
        // Type 12 leaves the subtree as it is.
        if (state.stats[0] != 12) {
            rebuildChild(state.stats[0], (GameState)state.slots[4]);
        }

    }

    /**
     * Lays out one text run. The optional background goes in slot 1 and the two underlays in slots
     * 3 and 2. A length of zero draws no glyphs, and a negative length runs to the end of the
     * string.
     */
    public static void layoutRows(GameState renderState, Block stringData, short x, short y, short width, int start, int length, GameState metricsState) {
        if ((GameState)metricsState.slots[1] != null) {
            GameState background = (GameState)metricsState.slots[1];
            FrameBuilder.setBounds(x, y, width, (short)(((byte[])((GameState)metricsState.slots[4]).slots[0])[1] -
                    ClueRules.findByteValue((GameState)metricsState.slots[4])), background);
            renderNode(renderState, (GameState)metricsState.slots[1]);
        }

        GameState font = (GameState)metricsState.slots[4];
        GameState target = (GameState)metricsState.slots[0];
        short cursorX = x;
        int remaining = length;
        if (length != 0) {
            if (length < 0) {
                remaining = ActionRules.stringLength(stringData.chars) - start;
            }

            int pos = start;
            boolean first = true;
            // Fonts with a type above 3 carry kerning pairs between adjacent characters.
            if (((byte[])font.slots[0])[0] > 3) {
                int next = start + 1;
                short current = ActionRules.normalizeChar(stringData.chars[start], remaining == 1, font);

                // Reads one character ahead so each emitted glyph can apply the kerning offset for
                // the pair it forms with the next character.
                for(; remaining > 1; --remaining) {
                    short previous = current;
                    short following = ActionRules.normalizeChar(stringData.chars[next++], remaining == 2, font);
                    current = following;
                    if (previous != 0) {
                        int glyph = binarySearch(previous, font);
                        // 65535 marks a character with no glyph, and it is skipped without moving
                        // the cursor.
                        if (glyph != 65535) {
                            cursorX = emitPart(target, renderState, glyph, cursorX, y, first, font);
                            first = false;
                            int pair = FrameBuilder.findIndexByKey(previous, following, font);
                            if (pair != -1) {
                                cursorX += ((int[][])font.slots[1])[pair][1];
                            }
                        }
                    }
                }

                // The final character has no following pair and is drawn on its own.
                if (current != 0) {
                    int glyph = binarySearch(current, font);
                    if (glyph != 65535) {
                        emitPart(target, renderState, glyph, cursorX, y, first, font);
                    }
                }
            } else {
                // The do-while assumes remaining is at least 1. It is nonzero here and positive
                // whenever the string reaches past start.
                do {
                    short ch = ActionRules.normalizeChar(stringData.chars[pos++], remaining == 1, font);
                    if (ch != 0) {
                        int glyph = binarySearch(ch, font);
                        if (glyph != 65535) {
                            cursorX = emitPart(target, renderState, glyph, cursorX, y, first, font);
                            first = false;
                        }
                    }
                } while(--remaining != 0);
            }
        }

        if ((GameState)metricsState.slots[3] != null) {
            FrameBuilder.setBounds(x, (short)(y + (byte)metricsState.limit), width,
                    (short)(byte)metricsState.lastMode, (GameState)metricsState.slots[3]);
            renderNode(renderState, (GameState)metricsState.slots[3]);
        }

        if ((GameState)metricsState.slots[2] != null) {
            FrameBuilder.setBounds(x, (short)(y + (byte)metricsState.mode), width,
                    (short)(byte)metricsState.selection, (GameState)metricsState.slots[2]);
            renderNode(renderState, (GameState)metricsState.slots[2]);
        }

    }

    public static GameState pickSibling(GameState state, GameState pair, GameState unused) {
        GameState[] members = (GameState[])pair.slots[0];
        // Returns whichever of the two members does not share the state's counter. If neither
        // matches, the first member is returned.
        return FrameBuilder.getCounter(state) == FrameBuilder.getCounter(members[0]) ?
                members[1] : members[0];
    }
}
