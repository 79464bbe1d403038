public final class LineLayout {
    public static Thread[] threads;
    public static boolean enabled = true;
    public static int[] counts;
    public static Session session;
    public static clue hint;
    public static boolean[] flags;
    public static int[] counts2;
    public static short[] counts3;
    public static int[] codeTable;
    public static int[] counts4;
    public static GameState cursor;
    public static GameState focus;
    public static GameState board;
    public static short[] buffer;
    public static short pending;
    public static int count;
    public static boolean dirty;

    /**
     * Lays out one screen node according to its kind; each case assumes the slots it reads were
     * filled by earlier setup for that kind, so a wrong kind or an empty slot fails with a cast or
     * null error, not a fallback.
     */
    public static void layout(GameState state) {
        switch (state.kind) {
            case 18: {
                Core.prepareAction(state);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[14]);
                setFlagValue(true, (GameState) state.slots[14]);
                int i1;
                // The selection is read as a signed byte, so -1 means "none"; in that case the
                // value comes from the active entity instead.
                if ((i1 = (byte) ((GameState) ((GameState) Core.getRoot().slots[10]).slots[13]).selection) == -1) {
                    i1 = Core.getEntryValue(Nodes.getActiveEntity((GameState) ((GameState) Core.getRoot().slots[10]).slots[13]));
                }
                Ui.updateTrack(i1, (GameState) state.slots[14]);
                finish(true, (GameState) state.slots[14]);
                Nodes.initChildren((GameState) state.slots[9], 0, (GameState) state.slots[11]);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[12]);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[10]);
                processCommand(state);
                Ui.normalizeKind(state);
                return;
            }
            case 31: {
                Core.prepareAction(state);
                Nodes.initChildren((GameState) state.slots[9], 1, (GameState) state.slots[11]);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[12]);
                // Checks six fixed entries; every one found adds one to stats[7], so stats[7] must
                // start at the value the caller expects, because this loop only adds.
                for (int i1 = 0; i1 < 6; i1++) {
                    boolean q1 = hasEntry(i1, (GameState) ((GameState) Core.getRoot().slots[10]).slots[13]);
                    if (q1) {
                        state.stats[7] += 1;
                    }
                    Nodes.setEnabled(q1, Ui.getChild(i1, (GameState) state.slots[19]));
                }
                int i1;
                // A mode byte of -1 means no stored choice, so the last child of slots[19] (count
                // minus one) gets the focus instead.
                if ((i1 = (byte) ((GameState) ((GameState) Core.getRoot().slots[10]).slots[13]).mode) == -1) {
                    i1 = ((GameState) state.slots[19]).stats[1] - 1;
                }
                emitFlag(i1, false, (GameState) state.slots[19]);
                updateChildren(state);
                processCommand(state);
                GameState ld1 = (GameState) state.slots[17];
                // The scroll node must get its target in slots[1] before updateScroll reads it.
                ld1.slots[1] = (GameState) state.slots[18];
                updateScroll(ld1);
                Nodes.buildTable(((GameState) state.slots[19]).stats[2], state);
                Ui.relink((GameState) Nodes.nextItem(20, (GameState) state.slots[6]), (GameState) state.slots[9]);
                Nodes.resetCounter((GameState) state.slots[23]);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[10]);
                return;
            }
            case 32: {
                Core.refreshLayout(state);
                Ui.layoutCells((GameState) state.slots[15], 0, state.stats[5]);
                freeTree((GameState) Nodes.nextItem(5, (GameState) state.slots[6]));
                return;
            }
            case 38:
            case 118: {
                Core.refreshLayout(state);
                Ui.layoutCells((GameState) state.slots[15], 0, state.stats[5]);
                return;
            }
            case 41: {
                Ui.clearFrame(state);
                return;
            }
            case 40: {
                Core.refreshLayout(state);
                Ui.layoutCells((GameState) state.slots[15], 0, state.stats[5]);
                return;
            }
            case 46: {
                Core.refreshLayout(state);
                GameState ld1 = (GameState) state.slots[6];
                GameState ld2 = (GameState) Nodes.nextItem(5, ld1);
                GameState ld3 = (GameState) Nodes.nextItem(6, ld1);
                // The two stats go through a byte cast before widening to short, so only their low
                // eight bits reach setTimer, with sign; 200 becomes -56.
                Core.setTimer((short) (byte) state.stats[9], ld2);
                Core.setTimer((short) (byte) state.stats[7], ld3);
                GameState ld4 = (GameState) state.slots[15];
                int i1 = state.stats[5];
                GameState ld5 = nodeAt(0, ld4);
                GameState ld6 = nodeAt(1, ld4);
                GameState ld7 = nodeAt(0, ld5);
                GameState ld8 = Ui.getChild(0, ld4);
                GameState ld9 = nodeAt(0, ld6);
                GameState ld10 = nodeAt(1, ld6);
                short s1 = Ui.getTimeout(ld4);
                short au = getDepth(ld4);
                short s2 = Ui.getTimeout(ld8);
                short au1 = getDepth(ld8);
                short s3 = Core.getCursor(ld8);
                short s4 = Ui.getTimeout(ld9);
                // Vertical offset that centers ld9 inside a row: row top plus half the height
                // difference. For example, a cursor of 10, a row depth of 30 and a depth of 12
                // give 10 + 9 = 19.
                int i2 = s3 + (au1 - getDepth(ld9)) / 2;
                // Centers a band two cells wide: a width of 200 and cells of 40 give x = (200 -
                // 80) / 2 = 60.
                Nodes.setPosition((short) ((s1 - 2 * s2) / 2), (short) 0, ld5);
                Ui.setPosition((short) (2 * s2), au1, ld5);
                // slots[5..7] are filled with the two scroll parts and the content area, in that
                // order; later layout code reads them by these indices.
                ld4.slots[5] = ld10;
                ld4.slots[6] = ld9;
                ld4.slots[7] = ld5;
                Ui.setPosition(s1, au, ld6);
                Nodes.setPosition((short) 0, (short) 0, ld6);
                Nodes.setPosition((short) ((s1 - s4) / 2), (short) i2, ld9);
                Nodes.setPosition((short) ((s1 - s4) / 2), (short) i2, ld10);
                int i3 = ld4.stats[1];
                int i4 = 0;
                // Moves each child into the content node side by side, each shifted one cell width
                // (s2) to the right of the one before it.
                for (int i5 = 0; i5 < i3; i5++) {
                    GameState ld11 = Ui.getChild(i5, ld4);
                    Nodes.attachChild(ld5, ld11);
                    Nodes.setPosition((short) i4, s3, ld11);
                    // Only the first child sizes and places ld7, so ld7 follows the first cell's
                    // width.
                    if (i5 == 0) {
                        Nodes.setPosition((short) i4, Core.getCursor(ld7), ld7);
                        Ui.setPosition(Ui.getTimeout(ld11), getDepth(ld7), ld7);
                    }
                    i4 += s2;
                    GameState ld12 = nodeAt(0, ld11);
                    // Children whose first node chains to kind 196 get that node centered
                    // vertically within the row height au1.
                    if (ld12 instanceof GameState && Nodes.hasChainTo(((GameState) ld12).kind, (short) 196)) {
                        GameState ld13 = nodeAt(0, ld11);
                        short s5 = (short) ((au1 - getDepth(ld13)) / 2);
                        Nodes.setPosition(getLength(ld13), s5, ld13);
                    }
                }
                Ui.updateLayout(ld4);
                emitFlag(i1, false, ld4);
                Text lb = (Text) Nodes.nextItem(state.stats[8], ld1);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[21]);
                Core.appendLabel(lb, 2, (GameState) state.slots[21]);
                return;
            }
            case 37: {
                linkNodes(state);
                if (state.stats[5] > 0) {
                    Core.addIfAbsent(state);
                }
                Nodes.resetCounter((GameState) state.slots[10]);
                return;
            }
            case 51: {
                Core.refreshLayout(state);
                GameState ld1 = (GameState) Nodes.nextItem(5, (GameState) state.slots[6]);
                state.slots[22] = ld1;
                GameState ld2 = (GameState) state.slots[6];
                // The item count read from slot 11 limits the loops below, and the fixed offsets
                // (12, 16, 20, 24, 28) leave room for at most four entries; a count above four
                // would read the next block.
                int intValue = (Integer) Nodes.nextItem(11, ld2);
                state.slots[21] = new GameState[intValue];
                state.stats[7] = intValue;
                Text lb = new Text();
                for (int i1 = 0; i1 < intValue; i1++) {
                    Text lb1 = (Text) Nodes.nextItem(12 + i1, ld2);
                    Text lb2 = (Text) Nodes.nextItem(16 + i1, ld2);
                    Text lb3 = (Text) Nodes.nextItem(20 + i1, ld2);
                    GameState ld3 = (GameState) ((GameState) Nodes.nextItem(24 + i1 + 0, ld2)).slots[2];
                    short[] ss = (short[]) Nodes.nextItem(28 + i1, ld2);
                    ((GameState[]) state.slots[21])[i1] = new GameState(lb1, lb, lb3, lb, ss, lb2, ld3, 22);
                }
                GameState ld3 = (GameState) ((GameState) Core.getRoot().slots[10]).slots[12];
                Text[] lbs = (Text[]) ld3.slots[2];
                int i1 = ld3.stats[2];
                GameState[] lds = new GameState[state.stats[7]];
                int i2 = 0;
                // Keeps, in the order given by the root's label list, every built entry that
                // matches a label; unmatched labels add nothing, so i2 can be less than the entry
                // count.
                for (int i3 = 0; i3 < i1; i3++) {
                    GameState ld4 = Core.pickMatching((GameState[]) state.slots[21], state.stats[7], lbs[i3], state);
                    if (ld4 != null) {
                        lds[i2++] = ld4;
                    }
                }
                // Entries left out of the picked list are cleared. The array is then replaced
                // whole anyway, so this pass changes only what pickMatching sees.
                for (int i3 = 0; i3 < state.stats[7]; i3++) {
                    if (Core.pickMatching(lds, state.stats[7], (Text) ((GameState[]) state.slots[21])[i3].slots[1], state) == null) {
                        ((GameState[]) state.slots[21])[i3] = null;
                    }
                }
                state.slots[21] = null;
                state.slots[21] = lds;
                state.stats[7] = i2;
                GameState ld4 = (GameState) state.slots[15];
                int i3 = state.stats[7];
                int i4 = ld4.stats[1];
                int i5 = i4;
                if (i3 > i4) {
                    i5 = i3;
                }
                int i6 = i5;
                int i7 = 0;
                // Walks the larger of the kept count and the existing child count. Kept entries
                // relink into the first i3 children, and the extra children are removed from the
                // end, one after another, so the index goes down with every removal.
                for (int i8 = 0; i8 < i6; i8++) {
                    if (i8 < i3) {
                        GameState ld5 = nodeAt(0, nodeAt(0, Ui.getChild(i8, ld4)));
                        linkParent((GameState) ((GameState[]) state.slots[21])[i8].slots[0], ld5);
                    } else {
                        Nodes.removeAt(ld4, i4 - i7 - 1);
                        i7++;
                    }
                }
                // The child count is forced to the kept count; if more entries than children were
                // kept, the loop above already read past the children.
                ld4.stats[1] = i3;
                Ui.layoutCells((GameState) state.slots[22], 0, 0);
                int i8 = state.stats[5];
                GameState ld5 = nodeAt(0, ld4);
                GameState ld6 = nodeAt(1, ld4);
                GameState ld7 = Ui.getChild(0, ld4);
                GameState ld8 = nodeAt(0, ld6);
                GameState ld9 = nodeAt(1, ld6);
                short s1 = Ui.getTimeout(ld4);
                short au = getDepth(ld4);
                short s2 = Ui.getTimeout(ld7);
                short au1 = getDepth(ld7);
                short s3 = Core.getCursor(ld7);
                short s4 = Ui.getTimeout(ld8);
                int i9 = s3 + (au1 - getDepth(ld8)) / 2;
                // A single centered cell: a width of 200 and a cell of 40 give x = 80. The scroll
                // arrows sit right next to it, one to the left and one to the right.
                int i10 = (s1 - s2) / 2;
                Nodes.setPosition((short) i10, (short) 0, ld5);
                Ui.setPosition(s2, au1, ld5);
                ld4.slots[5] = ld9;
                ld4.slots[6] = ld8;
                ld4.slots[7] = ld5;
                Ui.setPosition(s1, au, ld6);
                Nodes.setPosition((short) 0, (short) 0, ld6);
                Nodes.setPosition((short) (i10 - s4), (short) i9, ld8);
                Nodes.setPosition((short) (i10 + s2), (short) i9, ld9);
                int i11 = ld4.stats[1];
                int i12 = 0;
                for (int i13 = 0; i13 < i11; i13++) {
                    GameState ld10 = Ui.getChild(i13, ld4);
                    Nodes.attachChild(ld5, ld10);
                    Nodes.setPosition((short) i12, s3, ld10);
                    i12 += s2;
                    GameState ld11 = nodeAt(0, ld10);
                    if (ld11 instanceof GameState && Nodes.hasChainTo(((GameState) ld11).kind, (short) 196)) {
                        GameState ld12 = nodeAt(0, ld10);
                        short s5 = (short) ((au1 - getDepth(ld12)) / 2);
                        Nodes.setPosition(getLength(ld12), s5, ld12);
                    }
                }
                Ui.updateLayout(ld4);
                emitFlag(i8, false, ld4);
                return;
            }
            case 58: {
                Ui.clearFrame(state);
                Ui.updateLayout((GameState) state.slots[14]);
                return;
            }
            case 61:
            case 150: {
                Ui.clearFrame(state);
                Ui.updateLayout((GameState) state.slots[14]);
                // The same parameter array goes to the frame, the content and the two nested
                // nodes, so they all share one style.
                short[] ss = Ui.getShortArray(cursor);
                applyParams(ss, (GameState) state.slots[9]);
                applyParams(ss, (GameState) state.slots[14]);
                GameState ld1 = nodeAt(0, (GameState) state.slots[9]);
                applyParams(ss, ld1);
                applyParams(ss, nodeAt(0, ld1));
                boolean z = Ui.isFirstSmaller(Core.getRoot());
                setFlagValue(z, nodeAt(3, (GameState) state.slots[9]));
                setEnabled(z, (GameState) state.slots[8]);
                setEnabled(z, (GameState) state.slots[7]);
                GameState ld2 = (GameState) state.slots[6];
                GameState ld3 = (GameState) Nodes.nextItem(5, ld2);
                Core.setSourceAndRefresh((Text) Nodes.nextItem(state.stats[10], ld2), ld3);
                Text lb = (Text) Nodes.nextItem(state.stats[7], ld2);
                GameState ld4 = (GameState) state.slots[14];
                GameState ld5 = nodeAt(0, ld4);
                GameState ld6 = nodeAt(1, ld4);
                GameState ld7 = nodeAt(0, ld6);
                GameState ld8 = nodeAt(1, ld6);
                short s1 = Ui.getTimeout(ld4);
                short au = getDepth(ld4);
                short s2 = Ui.getTimeout(ld7);
                short au1 = getDepth(ld7);
                int i1 = s1;
                int i2 = au;
                ld4.slots[5] = ld8;
                ld4.slots[6] = ld7;
                ld4.slots[7] = ld5;
                GameState ld9 = ((GameState[]) ld4.slots[4])[0];
                Nodes.attachChild(ld5, ld9);
                Ui.setPosition(s1, au, ld9);
                Core.setSourceAndRefresh(lb, ld9);
                short s3 = Ui.readShortField(ld9);
                // Number of whole text lines that fit. A line height of zero from readShortField
                // would throw here.
                int i3 = au / s3;
                // More lines than fit: narrow the text and show the scroll bar.
                if (ld9.flags[2] > i3) {
                    // The height is cut down to whole lines (for example, a height of 100 with
                    // 12-pixel lines gives 8 lines, so 96 pixels), and the width gives up one
                    // scroll-bar width.
                    i2 = s3 * i3;
                    i1 = s1 - s2;
                    Nodes.setPosition((short) (s1 - s2), (short) 0, ld6);
                    Ui.setPosition(s2, (short) i2, ld6);
                    Nodes.setPosition((short) 0, (short) 0, ld7);
                    Nodes.setPosition((short) 0, (short) (i2 - au1), ld8);
                    Ui.setPosition((short) i1, (short) i2, ld9);
                }
                Ui.setPosition((short) i1, (short) i2, ld5);
                Ui.updateLayout(ld4);
                Nodes.setBounds(state.stats[8], state.stats[9], state.stats[5], state.stats[6], state);
                return;
            }
            case 62: {
                Core.refreshLayout(state);
                short b1 = Ui.getCurrentTurn();
                int b2 = findMatchingSlot((int) b1, state);
                state.stats[5] = b2;
                Ui.layoutCells((GameState) state.slots[15], 0, state.stats[5]);
                Ui.applyTurn(b1, state);
                if (Ui.kindValue(state) == 19) {
                    applyCommand(-60, (GameState) state.slots[7]);
                    return;
                }
                applyCommand(-59, (GameState) state.slots[7]);
                return;
            }
            case 69: {
                Core.prepareAction(state);
                int i1 = -1;
                // Each of the three loops below counts the enabled entries in one group into a
                // stat and records the index of the first enabled child; if none is enabled, that
                // stays -1.
                state.stats[9] = 0;
                for (int i2 = 0; i2 < 6; i2++) {
                    boolean q1 = hasEntry(i2, (GameState) ((GameState) Core.getRoot().slots[10]).slots[13]);
                    int a1 = Nodes.indexOfValue((GameState) state.slots[14], 56 + i2);
                    if (i1 == -1 && q1) {
                        i1 = a1;
                    }
                    if (q1) {
                        state.stats[9] += 1;
                    }
                    Nodes.setEnabled(q1, Ui.getChild(a1, (GameState) state.slots[14]));
                }
                state.stats[6] = i1;
                int i2 = -1;
                state.stats[10] = 0;
                // Nine entries map to child values 62 to 70; the group before uses 56 to 61, and
                // the next uses 71 to 78 (the bound is inclusive, so eight entries).
                for (int i3 = 0; i3 < 9; i3++) {
                    boolean s1 = Core.containsItem(i3, (GameState) ((GameState) Core.getRoot().slots[10]).slots[13]);
                    int a1 = Nodes.indexOfValue((GameState) state.slots[14], 62 + i3);
                    if (i2 == -1 && s1) {
                        i2 = a1;
                    }
                    if (s1) {
                        state.stats[10] += 1;
                    }
                    Nodes.setEnabled(s1, Ui.getChild(a1, (GameState) state.slots[14]));
                }
                state.stats[7] = i2;
                int i3 = -1;
                state.stats[8] = 0;
                for (int i4 = 0; i4 <= 7; i4++) {
                    boolean x = Ui.hasChildType(i4, (GameState) ((GameState) Core.getRoot().slots[10]).slots[13]);
                    int a1 = Nodes.indexOfValue((GameState) state.slots[14], 71 + i4);
                    if (i3 == -1 && x) {
                        i3 = a1;
                    }
                    if (x) {
                        state.stats[8] += 1;
                    }
                    Nodes.setEnabled(x, Ui.getChild(a1, (GameState) state.slots[14]));
                }
                state.stats[5] = i3;
                Nodes.initChildren((GameState) state.slots[9], 2, (GameState) state.slots[11]);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[12]);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[10]);
                Core.processState(state.stats[6], state);
                Core.processState(state.stats[7], state);
                Core.processState(state.stats[5], state);
                int i4 = ((GameState) state.slots[14]).stats[1];
                int i5 = 0;
                // Stacks the visible children from top to bottom. A hidden child takes no height.
                // The first enabled child of the second and third groups gets 26 extra pixels
                // above its next sibling.
                for (int i6 = 0; i6 < i4; i6++) {
                    GameState ld1 = Ui.getChild(i6, (GameState) state.slots[14]);
                    Nodes.setPosition((short) 0, (short) i5, ld1);
                    if (ld1.flags[1] != 0) {
                        if (i6 == state.stats[7] || i6 == state.stats[5]) {
                            i5 += 26;
                        }
                        i5 += getDepth(Ui.getChild(i6, (GameState) state.slots[14]));
                    }
                    setFlagValue(ld1.flags[1] != 0, ld1);
                }
                GameState ld1 = nodeAt(0, (GameState) state.slots[14]);
                GameState ld2 = nodeAt(1, ld1);
                GameState ld3 = nodeAt(2, ld1);
                GameState ld4 = nodeAt(3, ld1);
                GameState ld5 = nodeAt(4, ld1);
                GameState ld6 = nodeAt(5, ld1);
                // A group box is 26 pixels per enabled entry plus 8, so three entries give 86.
                Ui.setPosition(Ui.getTimeout(ld2), (short) (state.stats[9] * 26 + 8), ld2);
                Nodes.setPosition(getLength(ld3), (short) (25 + Core.getCursor(ld2) + getDepth(ld2)), ld3);
                Ui.setPosition(Ui.getTimeout(ld4), (short) (state.stats[10] * 26 + 8), ld4);
                Nodes.setPosition(getLength(ld4), (short) (Core.getCursor(ld3) + getDepth(ld3)), ld4);
                GameState ld7 = Ui.getChild(state.stats[7], (GameState) state.slots[14]);
                Nodes.setPosition(getLength(ld7), (short) (Core.getCursor(ld7) + 26), ld7);
                Nodes.setPosition(getLength(ld5), (short) (25 + Core.getCursor(ld4) + getDepth(ld4)), ld5);
                Ui.setPosition(Ui.getTimeout(ld6), (short) (state.stats[8] * 26 + 8), ld6);
                Nodes.setPosition(getLength(ld6), (short) (Core.getCursor(ld5) + getDepth(ld5)), ld6);
                GameState ld8 = Ui.getChild(state.stats[5], (GameState) state.slots[14]);
                Nodes.setPosition(getLength(ld8), (short) (Core.getCursor(ld8) + 26), ld8);
                int i6;
                // A limit byte of -1 means no stored focus, so the first enabled entry of the
                // first group is used.
                if ((i6 = (byte) ((GameState) ((GameState) Core.getRoot().slots[10]).slots[13]).limit) == -1) {
                    i6 = state.stats[6];
                }
                emitFlag(i6, false, (GameState) state.slots[14]);
                updateSelection(state);
                processCommand(state);
                Ui.normalizeKind(state);
                return;
            }
            case 71: {
                // Builds the child nodes once and assigns each to its fixed slot; the other cases
                // cast these slots by the same indices.
                GameState ld1 = new GameState(135);
                state.slots[10] = ld1;
                GameState ld2 = new GameState(108);
                state.slots[11] = ld2;
                GameState ld3 = new GameState(60);
                state.slots[17] = ld3;
                GameState ld4 = new GameState(185);
                state.slots[0] = ld4;
                GameState ld5 = new GameState(209);
                state.slots[8] = ld5;
                GameState ld6 = new GameState(77);
                state.slots[9] = ld6;
                GameState ld7 = new GameState(13);
                state.slots[6] = ld7;
                GameState ld8 = new GameState(45);
                state.slots[2] = ld8;
                // This node is built but never stored, so only its constructor's side effects
                // matter.
                new GameState(11);
                GameState ld10 = new GameState(75);
                state.slots[16] = ld10;
                GameState ld11 = new GameState(228);
                state.slots[15] = ld11;
                GameState ld12 = new GameState(211);
                state.slots[7] = ld12;
                buildPanel((GameState) state.slots[16], (GameState) state.slots[15], (GameState) state.slots[7]);
                GameState ld13 = new GameState(74);
                state.slots[5] = ld13;
                GameState ld14 = new GameState(6);
                state.slots[13] = ld14;
                GameState ld15 = new GameState(122);
                state.slots[14] = ld15;
                GameState ld16 = new GameState((GameState) state.slots[14], (GameState) state.slots[13], 34);
                state.slots[18] = ld16;
                GameState ld17 = new GameState(123);
                // Also built and thrown away; it is kept only for its constructor.
                new GameState(getTimeoutOf(new GameState(123)) - getTimeoutOf(ld17), ((int[]) ld17.slots[0])[3], ((int[]) ld17.slots[0])[4], ((int[]) ld17.slots[0])[5], 114);
                GameState ld19 = new GameState(0, 114);
                state.slots[19] = ld19;
                // Nineteen-entry table indexed by each node's kindValue, so two templates with the
                // same kindValue overwrite each other, and a value of 19 or more is out of range.
                state.slots[4] = new GameState[19];
                GameState ld20 = new GameState(28);
                state.slots[3] = ld20;
                int[] is1 = new int[4];
                is1[0] = 16;
                is1[1] = 15;
                is1[2] = 14;
                is1[3] = 13;
                GameState ld21 = (GameState) state.slots[3];
                ld21.slots[1] = null;
                // The four values in is1 are copied into a new array instead of sharing is1, and
                // stats[2] holds its length.
                ld21.slots[1] = new int[4];
                ld21.stats[2] = 4;
                for (int i1 = 0; i1 < 4; i1++) {
                    ((int[]) ld21.slots[1])[i1] = is1[i1];
                }
                int[] is2 = new int[4];
                is2[0] = 15;
                is2[1] = 14;
                is2[2] = 15;
                is2[3] = 16;
                GameState ld22 = new GameState(210);
                Ui.fillIntArray(0, is2, 4, 2, ld22);
                ((GameState[]) state.slots[4])[Ui.kindValue(ld22)] = ld22;
                int[] is3 = new int[4];
                is3[0] = 15;
                is3[1] = 14;
                is3[2] = 15;
                is3[3] = 11;
                GameState ld23 = new GameState(7);
                Ui.fillIntArray(9, is3, 4, 1, ld23);
                ((GameState[]) state.slots[4])[Ui.kindValue(ld23)] = ld23;
                int[] is4 = new int[4];
                is4[0] = 15;
                is4[1] = 14;
                is4[2] = 15;
                is4[3] = 12;
                GameState ld24 = new GameState(7);
                Ui.fillIntArray(10, is4, 4, 1, ld24);
                ((GameState[]) state.slots[4])[Ui.kindValue(ld24)] = ld24;
                int[] is5 = new int[4];
                is5[0] = 15;
                is5[1] = 14;
                is5[2] = 15;
                is5[3] = 13;
                GameState ld25 = new GameState(7);
                Ui.fillIntArray(11, is5, 4, 1, ld25);
                ((GameState[]) state.slots[4])[Ui.kindValue(ld25)] = ld25;
                int[] is6 = new int[4];
                is6[0] = 15;
                is6[1] = 14;
                is6[2] = 15;
                is6[3] = 14;
                GameState ld26 = new GameState(7);
                Ui.fillIntArray(12, is6, 4, 1, ld26);
                ((GameState[]) state.slots[4])[Ui.kindValue(ld26)] = ld26;
                int[] is7 = new int[4];
                is7[0] = 15;
                is7[1] = 14;
                is7[2] = 16;
                is7[3] = 9;
                GameState ld27 = new GameState(7);
                Ui.fillIntArray(13, is7, 4, 0, ld27);
                ((GameState[]) state.slots[4])[Ui.kindValue(ld27)] = ld27;
                int[] is8 = new int[4];
                is8[0] = 8;
                is8[1] = 8;
                is8[2] = 10;
                is8[3] = 11;
                GameState ld28 = new GameState(15);
                Ui.fillIntArray(14, is8, 4, 0, ld28);
                ((GameState[]) state.slots[4])[Ui.kindValue(ld28)] = ld28;
                int[] is9 = new int[4];
                is9[0] = 11;
                is9[1] = 12;
                is9[2] = 11;
                is9[3] = 12;
                GameState ld29 = new GameState(79);
                Ui.fillIntArray(15, is9, 4, 0, ld29);
                ((GameState[]) state.slots[4])[Ui.kindValue(ld29)] = ld29;
                int[] is10 = new int[4];
                is10[0] = 10;
                is10[1] = 11;
                is10[2] = 10;
                is10[3] = 11;
                GameState ld30 = new GameState(82);
                Ui.fillIntArray(16, is10, 4, 0, ld30);
                ((GameState[]) state.slots[4])[Ui.kindValue(ld30)] = ld30;
                int[] is11 = new int[4];
                is11[0] = 11;
                is11[1] = 11;
                is11[2] = 12;
                is11[3] = 13;
                GameState ld31 = new GameState(97);
                Ui.fillIntArray(17, is11, 4, 0, ld31);
                ((GameState[]) state.slots[4])[Ui.kindValue(ld31)] = ld31;
                int[] is12 = new int[4];
                is12[0] = 12;
                is12[1] = 12;
                is12[2] = 7;
                is12[3] = 7;
                GameState ld32 = new GameState(76);
                Ui.fillIntArray(18, is12, 4, 2, ld32);
                ((GameState[]) state.slots[4])[Ui.kindValue(ld32)] = ld32;
                GameState ld33 = new GameState(89);
                state.slots[12] = ld33;
                return;
            }
            case 85: {
                GameState ld1 = Ui.getOrCreateNode(2981979);
                state.slots[7] = ld1;
                GameState ld2 = (GameState) ((GameState) state.slots[7]).slots[0];
                int i1;
                // The child node comes from item 29 when flag 1 is set, and from item 28
                // otherwise.
                if (state.flags[1] != 0) i1 = 29;
                else i1 = 28;
                GameState ld3 = (GameState) Nodes.nextItem(i1, ld2);
                Ui.attachChild(ld3, (GameState) state.slots[4]);
                Core.setSlot(0, (GameState) state.slots[4]);
                int i2 = 15 * state.stats[0];
                GameState ld4 = (GameState) state.slots[4];
                // The scaled size is computed again without its result being kept, so the call
                // only matters if scaledSize has side effects.
                if ((i2 / scaledSize(Ui.getTimeout(ld4), getDepth(ld4))[1]) == state.stats[0]) {
                    GameState ld5 = (GameState) state.slots[4];
                    scaledSize(Ui.getTimeout(ld5), getDepth(ld5));
                }
                state.level = 1;
                int i3 = state.stats[1];
                GameState ld5 = (GameState) state.slots[4];
                // The vertical offset is the negative remainder of stats[1] by the scaled height,
                // which scrolls the strip by part of one row; for example, 35 rows against a
                // height of 15 gives -5.
                short s1 = (short) -(i3 % scaledSize(Ui.getTimeout(ld5), getDepth(ld5))[1]);
                // The height grows by the same amount the offset pushed the strip up, so the
                // bottom edge stays at 15 rows per stats[0].
                short s2 = (short) (15 * state.stats[0] - s1);
                GameState ld6 = (GameState) state.slots[4];
                short s3 = scaledSize(Ui.getTimeout(ld6), getDepth(ld6))[0];
                ((GameState) state.slots[4]).flags[0] = 1;
                Ui.setPosition(s3, s2, (GameState) state.slots[4]);
                Nodes.setPosition((short) 0, s1, (GameState) state.slots[4]);
                Ui.attachChild(ld3, (GameState) state.slots[5]);
                Core.setSlot(1, (GameState) state.slots[5]);
                Ui.setActive(true, (GameState) state.slots[5]);
                Ui.setPosition((short) 203, s2, (GameState) state.slots[5]);
                Nodes.setPosition(s3, s1, (GameState) state.slots[5]);
                Ui.attachChild(ld3, (GameState) state.slots[6]);
                Core.setSlot(2, (GameState) state.slots[6]);
                ((GameState) state.slots[6]).flags[0] = 1;
                GameState ld7 = (GameState) state.slots[6];
                GameState ld8 = (GameState) state.slots[6];
                Ui.setPosition(scaledSize(Ui.getTimeout(ld8), getDepth(ld8))[0], s2, ld7);
                GameState ld9 = (GameState) state.slots[6];
                GameState ld10 = (GameState) state.slots[5];
                short s4 = scaledSize(getLength(ld10), Core.getCursor(ld10))[0];
                GameState ld11 = (GameState) state.slots[5];
                // The third column starts where the second ends: its x plus its scaled width.
                Nodes.setPosition((short) (s4 + scaledSize(Ui.getTimeout(ld11), getDepth(ld11))[0]), s1, ld9);
                Ui.setPosition((short) 226, (short) (s2 + s1), state);
                Nodes.attachChild(state, (GameState) state.slots[4]);
                Nodes.attachChild(state, (GameState) state.slots[5]);
                Nodes.attachChild(state, (GameState) state.slots[6]);
                return;
            }
            case 89: {
                GameState o1 = board;
                // Creates the lookup node the first time only, then reuses it.
                if ((GameState) o1.slots[3] == null) {
                    GameState ld1 = new GameState(224);
                    o1.slots[3] = ld1;
                }
                GameState ld1 = (GameState) o1.slots[3];
                Text lb = new Text(Ui.getAppProperty(Nodes.encodeString("MG_Impl")));
                new Text(Ui.getAppProperty(Nodes.encodeString("MG_Impl")));
                int b1 = Core.stringLength(lb.chars);
                int i1 = 0;
                int i2 = b1 - 1;
                // Trim leading and trailing spaces, tabs and line breaks.
                for (; i1 < b1; i1++) {
                    short s1 = lb.chars[i1];
                    if (s1 != 32 && s1 != 9 && s1 != 10 && s1 != 13) {
                        break;
                    }
                }
                // The loop stops at i1, so an all-blank string leaves one character instead of
                // going below the start.
                for (; i2 > i1; i2--) {
                    short s1 = lb.chars[i2];
                    if (s1 != 32 && s1 != 9 && s1 != 10 && s1 != 13) {
                        break;
                    }
                }
                // Copies only when something was trimmed.
                if (i1 > 0 || i2 < b1 - 1) {
                    Ui.copyInto(substring(i1, i2 - i1 + 1, lb), lb);
                }
                Core.exitMidlet(lb);
                int i3;
                // The trimmed property text picks product set 0 to 3; slot 3 maps to 2 and slot 2
                // maps to 3. Text that matches nothing falls back to 0.
                if (Ui.sameContent((Text) ld1.slots[0], lb)) i3 = 0;
                else if (Ui.sameContent((Text) ld1.slots[1], lb)) i3 = 1;
                else if (Ui.sameContent((Text) ld1.slots[3], lb)) i3 = 2;
                else if (Ui.sameContent((Text) ld1.slots[2], lb)) i3 = 3;
                else i3 = 0;
                Nodes.loadProducts(i3, state);
                return;
            }
            case 90: {
                Core.prepareAction(state);
                return;
            }
            case 100: {
                linkNodes(state);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[12]);
                Nodes.writeText(Ui.fetchText(102), (GameState) state.slots[12]);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[16]);
                setFlagValue(true, (GameState) state.slots[16]);
                GameState ld1 = (GameState) state.slots[16];
                Ui.updateTrack(Core.getEntryValue(Nodes.getActiveEntity((GameState) ((GameState) Core.getRoot().slots[10]).slots[13])), ld1);
                Nodes.setFlag(false, (GameState) state.slots[16]);
                finish(true, (GameState) state.slots[16]);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[15]);
                ((GameState) state.slots[15]).mode = 1;
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[10]);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[14]);
                Nodes.initChildren((GameState) state.slots[9], 4, (GameState) state.slots[11]);
                // 49 is used unless the root's entry in slot 11 is present, in which case its
                // state code is used and the kind is normalized first.
                int i1 = 49;
                if ((GameState) ((GameState) ((GameState) Core.getRoot().slots[10]).slots[13]).slots[11] != null) {
                    i1 = Nodes.getStateCode((GameState) ((GameState) ((GameState) Core.getRoot().slots[10]).slots[13]).slots[11]);
                    Ui.normalizeKind(state);
                }
                Ui.refreshItem(i1, state);
                return;
            }
            case 103: {
                linkNodes(state);
                // The decrement is reversed at the end; a stat of 0 would go to -1 and is clamped
                // to 0, so in that case it comes back as 1 instead of 0.
                state.stats[5] -= 1;
                if (state.stats[5] == -1) {
                    state.stats[5] = 0;
                }
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[12]);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[11]);
                setFlagValue(true, (GameState) state.slots[11]);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[10]);
                GameState ld1 = (GameState) state.slots[10];
                Core.appendLabel(buildLabel(state), 6, ld1);
                state.stats[5] += 1;
                return;
            }
            case 105:
            case 127: {
                linkNodes(state);
                return;
            }
            case 117: {
                linkNodes(state);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[11]);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[10]);
                setFlagValue(true, (GameState) state.slots[11]);
                GameState ld1 = (GameState) state.slots[10];
                Core.appendLabel(Ui.getResourceAt(((GameState) ((GameState) ((GameState) Core.getRoot().slots[10]).slots[13]).slots[10]).stats[0]), 6, ld1);
                Core.applyToggle(4, false, (GameState) ((GameState) Core.getRoot().slots[10]).slots[11]);
                return;
            }
            case 119: {
                Core.refreshLayout(state);
                return;
            }
            case 121: {
                Core.refreshLayout(state);
                if (!Core.isActive((GameState) ((GameState) Core.getRoot().slots[10]).slots[12])) {
                    int a1 = Nodes.indexOfValue((GameState) state.slots[15], -33);
                    if (a1 >= 0) {
                        Nodes.removeAt((GameState) state.slots[15], a1);
                    }
                }
                Ui.layoutCells((GameState) state.slots[15], 0, state.stats[5]);
                Core.applyToggle(3, false, (GameState) ((GameState) Core.getRoot().slots[10]).slots[11]);
                if (Nodes.getMode(Core.getRoot()) == 22) {
                    state.stats[5] = 1;
                    emitFlag(state.stats[5], false, (GameState) state.slots[15]);
                    GameState ld1 = (GameState) state.slots[15];
                    checkCollisions(ld1);
                    Ui.updateScrollLimits(ld1);
                }
                return;
            }
            case 132: {
                linkNodes(state);
                setFlagValue(false, (GameState) state.slots[22]);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[18]);
                Nodes.setState(1, (GameState) state.slots[18]);
                int i1;
                if (Nodes.getMode(Core.getRoot()) == 34) i1 = 1;
                else i1 = 0;
                int i2;
                if (Nodes.getMode(Core.getRoot()) == 20) i2 = 1;
                else i2 = 0;
                int i3;
                if (Nodes.getMode(Core.getRoot()) == 36) i3 = 1;
                else i3 = 0;
                if (state.flags[1] != 0) {
                    Ui.refreshItem(state.flags[2], (GameState) state.slots[18]);
                } else if (i1 != 0 || i2 != 0 || i3 != 0) {
                    Ui.refreshItem(((GameState) state.slots[18]).timer, (GameState) state.slots[18]);
                }
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[14]);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[15]);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[16]);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[19]);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[17]);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[12]);
                Nodes.initChildren((GameState) state.slots[9], 4, (GameState) state.slots[11]);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[10]);
                popUntilType(Core.getCount((GameState) ((GameState) Core.getRoot().slots[10]).slots[13]), state);
                state.flags[1] = 1;
                return;
            }
            case 144: {
                linkNodes(state);
                if (state.stats[5] > 0) {
                    Core.addIfAbsent(state);
                }
                return;
            }
            case 154: {
                Core.refreshLayout(state);
                int i1 = 4;
                // Twelve pages. The first page with the fewest filled marks (starting from a
                // ceiling of 4) becomes the focus, and pages whose first slot is one show a
                // numbered caption instead.
                for (int i2 = 0; i2 < 12; i2++) {
                    Nodes.setPageIndex(i2, (GameState) state.slots[22]);
                    int i3;
                    if (!isFirstSlotOne((GameState) state.slots[22])) i3 = 1;
                    else i3 = 0;
                    GameState ld1 = Ui.getChild(i2, (GameState) state.slots[15]);
                    if (i3 != 0) {
                        GameState ld2 = nodeAt(2, ld1);
                        GameState ld3 = (GameState) state.slots[22];
                        int i4 = ((int[]) ld3.slots[2])[ld3.stats[0]];
                        if (i4 < i1) {
                            state.stats[5] = i2;
                            i1 = i4;
                        }
                        for (int i5 = 0; i5 < i4; i5++) {
                            setFlagValue(true, nodeAt(i5, ld2));
                        }
                    } else {
                        GameState ld2 = nodeAt(1, ld1);
                        Text lb = new Text(((Text) Nodes.nextItem(6, (GameState) state.slots[6])).chars);
                        // The page caption number is i2 - 1, so page 0 shows -1 and page 2 shows
                        // 1.
                        Core.replaceBuffer(new Text(i2 - 2 + 1).chars, lb);
                        Core.setSourceAndRefresh(lb, ld2);
                        Core.setTimer((short) 55, ld1);
                        Core.reset(ld1);
                    }
                }
                emitFlag(state.stats[5], false, (GameState) state.slots[15]);
                GameState ld1 = (GameState) state.slots[15];
                checkCollisions(ld1);
                Ui.updateScrollLimits(ld1);
                freeTree((GameState) state.slots[15]);
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[21]);
                return;
            }
            case 168: {
                linkNodes(state);
                if (state.stats[5] > 0) {
                    Core.addIfAbsent(state);
                }
                Core.applyToggle(0, false, (GameState) ((GameState) Core.getRoot().slots[10]).slots[11]);
                Nodes.resetCounter((GameState) state.slots[10]);
                return;
            }
            case 171: {
                linkNodes(state);
                state.stats[6] = 0;
                state.stats[5] = 0;
                Core.applyRule((GameState) state.slots[9], (GameState) state.slots[10]);
                GameState ld1 = (GameState) state.slots[10];
                Nodes.writeText(Ui.fetchText(2), ld1);
                Core.addIfAbsent(state);
                Nodes.resetCounter((GameState) state.slots[14]);
                state.stats[7] = 0;
                GameState ld2 = (GameState) ((GameState) ((GameState) Core.getRoot().slots[10]).slots[13]).slots[8];
                GameState ld3 = ((GameState[]) state.slots[13])[1];
                Core.setSourceAndRefresh(Ui.fetchText(Ui.offsetFor(Core.getEntryValue(ld2), false)), ld3);
                GameState ld4 = ((GameState[]) state.slots[13])[0];
                int ad = Nodes.getCounter(ld2);
                int i1;
                // A counter of 7 uses text 28; the values 0 to 6 use texts 22 to 28, so 6 and 7
                // show the same text.
                if (ad == 7) i1 = 28;
                else i1 = (22 + ad);
                Core.setSourceAndRefresh(textAt(i1), ld4);
                GameState ld5 = ((GameState[]) state.slots[13])[2];
                Core.setSourceAndRefresh(Ui.fetchText(186 + Core.getSpriteIndex(ld2)), ld5);
                GameState ld6 = (GameState) ((GameState) Core.getRoot().slots[10]).slots[13];
                layoutSection(((GameState[]) state.slots[15])[0], Core.checkCondition(ld6), state);
                layoutSection(((GameState[]) state.slots[15])[1], Core.checkFlag(ld6), state);
                layoutSection(((GameState[]) state.slots[15])[2], isOptionEnabled(ld6), state);
                GameState ld7 = ((GameState[]) state.slots[15])[3];
                boolean z;
                if (getOptionLevel(ld6) == 6) z = true;
                else z = false;
                layoutSection(ld7, z, state);
                applyVariant((GameState) Nodes.nextItem(4, (GameState) state.slots[6]), 7);
                return;
            }
            case 190: {
                Core.refreshLayout(state);
                Nodes.setVolume((GameState) ((GameState) Core.getRoot().slots[10]).slots[11]);
                GameState ld1 = (GameState) state.slots[4];
                // On a kind-20 child, the entries with values -43 and -7 are removed if present;
                // each lookup is done separately, since a removal shifts the indices.
                if (ld1 != null && Ui.kindValue(ld1) == 20) {
                    int a1 = Nodes.indexOfValue((GameState) state.slots[15], -43);
                    if (a1 >= 0) {
                        Nodes.removeAt((GameState) state.slots[15], a1);
                    }
                    int a2 = Nodes.indexOfValue((GameState) state.slots[15], -7);
                    if (a2 >= 0) {
                        Nodes.removeAt((GameState) state.slots[15], a2);
                    }
                }
                Nodes.applySlotStates(state);
                Ui.resetScreen(state);
                Nodes.updateFlag(state);
                Ui.layoutCells((GameState) state.slots[15], 0, state.stats[5]);
                return;
            }
            case 208: {
                linkNodes(state);
                GameState ld1 = (GameState) (((GameState) Core.getRoot().slots[10]).slots[14]);
                GameState ld2 = findRoot(Core.getRoot());
                GameState ld3 = Ui.getOrCreateNode(Ui.resourceId(getCode(ld1), Nodes.getCurrentIndex(ld1)));
                ld2.slots[0] = ld3;
                Ui.updateEntry(4, -1, ld1);
                return;
            }
            default: {
                Ui.clearFrame(state);
                Ui.updateLayout((GameState) state.slots[14]);
                freeTree((GameState) state.slots[16]);
                GameState ld1 = (GameState) state.slots[15];
                ld1.slots[1] = (GameState) state.slots[14];
                updateScroll(ld1);
                short k1 = state.kind;
                if (k1 != 73) {
                    if (k1 != 166) {
                        if (k1 != 115) {
                            if (k1 != 172) {
                                short s1 = 0;
                                int i1 = 0;
                                // Stacks the rows downward. Rows that chain to kind 196 get a
                                // caption from item 19 and up, plus a value formatted by its
                                // position in the sequence.
                                for (int i2 = 0; i2 < ((GameState) state.slots[14]).stats[1]; i2++) {
                                    GameState ld2 = ((GameState[]) ((GameState) state.slots[14]).slots[4])[i2];
                                    Nodes.setPosition(getLength(ld2), s1, ld2);
                                    if (ld2 instanceof GameState && Nodes.hasChainTo(((GameState) ld2).kind, (short) 196)) {
                                        Text lb = new Text();
                                        Core.replaceBuffer(((Text) Nodes.nextItem(19 + i1, (GameState) state.slots[6])).chars, lb);
                                        Text lb2 = new Text();
                                        if (i1 == 1) {
                                            Core.replaceBuffer(new Text(((int[]) ((GameState) state.slots[17]).slots[4])[1]).chars, lb2);
                                            Core.replaceBuffer(Nodes.encodeString("/").chars, lb2);
                                            Core.replaceBuffer(new Text((int) (byte) ((GameState) state.slots[17]).mode).chars, lb2);
                                        } else if (i1 == 2) {
                                            int i3 = 0;
                                            if ((byte) ((GameState) state.slots[17]).mode > 0) {
                                                // A 16.16 fixed-point ratio of four times value 1
                                                // over the mode byte; the mode check above keeps
                                                // this from dividing by zero. For example, 3 and 6
                                                // give 2 << 16, shown as 2.00.
                                                i3 = (((int[]) ((GameState) state.slots[17]).slots[4])[1] * 4 << 16) / (byte) ((GameState) state.slots[17]).mode;
                                            }
                                            Core.replaceBuffer(new Text(i3, 16, 2).chars, lb2);
                                            Core.replaceBuffer(Nodes.encodeString("/").chars, lb2);
                                            Core.replaceBuffer(new Text(4).chars, lb2);
                                        } else if (i1 == 3) {
                                            GameState ld3 = (GameState) ((GameState) state.slots[17]).slots[2];
                                            // Seconds are shown as hours:minutes within one day;
                                            // 3725 gives 1:02.
                                            int i3 = ld3.stats[0] % 86400 / 3600;
                                            Core.replaceBuffer(new Text(i3).chars, lb2);
                                            Core.replaceBuffer(Nodes.encodeString(":").chars, lb2);
                                            int i4 = ld3.stats[0] % 3600 / 60;
                                            if (i4 < 10) {
                                                Core.replaceBuffer(Nodes.encodeString("0").chars, lb2);
                                            }
                                            Core.replaceBuffer(new Text(i4).chars, lb2);
                                        } else if (i1 == 4) {
                                            int i3 = ((int[]) ((GameState) state.slots[17]).slots[4])[i1];
                                            // A count of seconds is shown as minutes:seconds, with
                                            // the seconds padded to two digits; 125 gives 2:05.
                                            int i4 = i3 / 60;
                                            Core.replaceBuffer(new Text(i4).chars, lb2);
                                            Core.replaceBuffer(Nodes.encodeString(":").chars, lb2);
                                            int i5 = i3 % 60;
                                            if (i5 < 10) {
                                                Core.replaceBuffer(Nodes.encodeString("0").chars, lb2);
                                            }
                                            Core.replaceBuffer(new Text(i5).chars, lb2);
                                        } else {
                                            Core.replaceBuffer(new Text(((int[]) ((GameState) state.slots[17]).slots[4])[i1]).chars, lb2);
                                        }
                                        Core.replaceBuffer(lb2.chars, lb);
                                        Core.setSourceAndRefresh(lb, ld2);
                                        i1++;
                                    }
                                    s1 += getDepth(ld2);
                                }
                            } else {
                                short s1 = 0;
                                short s2 = 0;
                                GameState ld2 = nodeAt(0, (GameState) state.slots[14]);
                                // Builds thirteen rows, each stacked below the previous one by its
                                // cursor plus depth; the flag picks between two sets of styles and
                                // icons.
                                for (int i1 = 0; i1 < 13; i1++) {
                                    boolean q1 = Nodes.isFlagSet(i1, (GameState) ((GameState) Core.getRoot().slots[10]).slots[0]);
                                    int i2 = 12;
                                    int i3 = 10;
                                    int i4 = 13;
                                    if (q1) {
                                        i2 = 11;
                                        i3 = 9;
                                        i4 = 14;
                                    }
                                    GameState ld3 = (GameState) Nodes.nextItem(i2, (GameState) state.slots[6]);
                                    GameState ld4 = (GameState) Nodes.nextItem(i3, (GameState) state.slots[6]);
                                    short[] ss = (short[]) Nodes.nextItem(i4, (GameState) state.slots[6]);
                                    GameState ld5 = (GameState) Nodes.nextItem(54 + 2 * i1, (GameState) state.slots[6]);
                                    GameState ld6 = (GameState) Nodes.nextItem(54 + (2 * i1 + 1), (GameState) state.slots[6]);
                                    GameState ld7 = (GameState) Nodes.nextItem(15 + i1, (GameState) state.slots[6]);
                                    GameState ld8 = (GameState) Nodes.nextItem(28 + i1, (GameState) state.slots[6]);
                                    GameState ld9 = (GameState) Nodes.nextItem(41 + i1, (GameState) state.slots[6]);
                                    Nodes.attachChild(ld2, ld7);
                                    Nodes.setPosition((short) 0, (short) (s1 + s2), ld7);
                                    int i5;
                                    if (!q1) i5 = 1;
                                    else i5 = 0;
                                    int i6 = 7;
                                    if (i5 != 0) i6 = 8;
                                    Ui.layoutCellsWith(ld7, 0, 0, (GameState) Nodes.nextItem(i6, (GameState) state.slots[6]));
                                    Nodes.attachChild(ld2, ld5);
                                    Nodes.setPosition(getLength(ld5), (short) (s1 + s2), ld5);
                                    applyStyle(ld3, ld5);
                                    // Rows 1 to 3 trim their text with a different byte limit for
                                    // each row.
                                    if (i1 == 1 || i1 == 2 || i1 == 3) {
                                        Text lb2 = new Text(Core.checkFlagByte(ld6));
                                        if (i1 == 1) {
                                            while (Ui.readByte(lb2, 16)) {
                                            }
                                        } else if (i1 == 2) {
                                            while (Ui.readByte(lb2, 26)) {
                                            }
                                        } else {
                                            while (Ui.readByte(lb2, 38)) {
                                            }
                                        }
                                        Core.setSourceAndRefresh(lb2, ld6);
                                    }
                                    Nodes.attachChild(ld2, ld6);
                                    Nodes.setPosition(getLength(ld6), (short) (Core.getCursor(ld5) + getDepth(ld5)), ld6);
                                    applyStyle(ld4, ld6);
                                    short au = getDepth(ld6);
                                    if (au < getDepth(ld9)) {
                                        au = getDepth(ld9);
                                    }
                                    Nodes.attachChild(ld2, ld8);
                                    Ui.setPosition(Ui.getTimeout(ld8), au, ld8);
                                    Nodes.setPosition(getLength(ld8), Core.getCursor(ld6), ld8);
                                    Ui.storeTriple(ss, ld8);
                                    freeTree(ld6);
                                    Nodes.attachChild(ld2, ld9);
                                    // The icon is centered vertically against the value row.
                                    Nodes.setPosition(getLength(ld8), (short) (Core.getCursor(ld6) + ((getDepth(ld6) - getDepth(ld9)) / 2)), ld9);
                                    setFlagValue(q1, ld9);
                                    s1 = Core.getCursor(ld6);
                                    s2 = getDepth(ld8);
                                }
                            }
                        } else {
                            Core.layoutChildren(state);
                        }
                    } else {
                        GameState ld2 = (GameState) Nodes.nextItem(6, (GameState) state.slots[6]);
                        GameState ld3 = (GameState) Nodes.nextItem(7, (GameState) state.slots[6]);
                        // The width comes from the difference between the two column widths plus
                        // 5; the label is then 12 pixels narrower than that.
                        short s1 = (short) (Ui.getTimeout((GameState) state.slots[19]) - Ui.getTimeout((GameState) state.slots[18]) + 5);
                        Ui.setPosition(s1, getDepth((GameState) state.slots[14]), nodeAt(0, (GameState) state.slots[14]));
                        Ui.setPosition(s1, getDepth(ld2), ld2);
                        Ui.setPosition((short) (s1 - 5 - 4 - 3), getDepth(ld3), ld3);
                        int i1 = 38 + state.stats[5];
                        GameState ld4 = Ui.getOrCreateNode(-2137128795);
                        Text lb = (Text) Nodes.nextItem(i1, (GameState) ld4.slots[0]);
                        Nodes.releaseSlots(ld4);
                        Core.setSourceAndRefresh(lb, ld3);
                        GameState ld5 = (GameState) Nodes.nextItem(8, (GameState) state.slots[6]);
                        GameState ld6 = nodeAt(1, ld5);
                        int i2 = state.stats[5];
                        int i3;
                        if (i2 == 7) i3 = 28;
                        else i3 = 22 + i2;
                        Core.setSourceAndRefresh(textAt(i3), ld6);
                        Ui.layoutCellsWith(nodeAt(0, ld5), s1, 0, null);
                        updateScroll((GameState) state.slots[15]);
                        freeTree((GameState) state.slots[14]);
                    }
                } else {
                    GameState ld2 = (GameState) Nodes.nextItem(7, (GameState) state.slots[6]);
                    // Build the version text and mark it when it differs from the MIDlet-Version property.
                    Text lb = new Text(Nodes.encodeString("."));
                    Text lb2 = new Text((byte) 1);
                    Core.replaceBuffer(lb.chars, lb2);
                    Core.replaceBuffer(new Text((byte) 39).chars, lb2);
                    Core.replaceBuffer(lb.chars, lb2);
                    Core.replaceBuffer(new Text((short) 40).chars, lb2);
                    Text lb6 = new Text(lb2);
                    Text lb7;
                    if (Ui.sameContent(lb6, new Text(Ui.getAppProperty(Nodes.encodeString("MIDlet-Version"))))) {
                        lb7 = lb6;
                    } else {
                        Core.replaceBuffer(Nodes.encodeString("-Error").chars, lb6);
                        lb7 = lb6;
                    }
                    Core.setSourceAndRefresh(new Text(lb7.chars), ld2);
                    Core.layoutChildren(state);
                }
                GameState ld2 = (GameState) state.slots[14];
                GameState ld3 = nodeAt(0, ld2);
                GameState ld4 = nodeAt(1, ld2);
                GameState ld5 = nodeAt(0, ld4);
                GameState ld6 = nodeAt(1, ld4);
                short s1 = Ui.getTimeout(ld2);
                short au = getDepth(ld2);
                short s2 = Ui.getTimeout(ld5);
                short au1 = getDepth(ld5);
                int i1 = s1;
                int i2 = au;
                ld2.slots[5] = ld6;
                ld2.slots[6] = ld5;
                ld2.slots[7] = ld3;
                short s3 = 0;
                int i3 = ld2.stats[1];
                int i4 = 0;
                // Finds the bottom of the lowest child. The row height comes from the last child
                // that chains to kind 196, so if none does, the height stays 0 and the division
                // below throws.
                for (int i5 = 0; i5 < i3; i5++) {
                    GameState ld7 = ((GameState[]) ld2.slots[4])[i5];
                    int i6;
                    if (ld7 instanceof GameState && Nodes.hasChainTo(((GameState) ld7).kind, (short) 196)) {
                        GameState ld8 = ((GameState[]) ld2.slots[4])[i5];
                        i6 = Core.getCursor(ld8) + getDepth(ld8);
                        s3 = Ui.readShortField(ld8);
                    } else {
                        GameState ld8 = ((GameState[]) ld2.slots[4])[i5];
                        short s4 = Core.getCursor(ld8);
                        i6 = s4 + getDepth(ld8);
                    }
                    if (i6 > i4) {
                        i4 = i6;
                    }
                }
                int i5 = au / s3;
                // Content taller than the visible rows: narrow it and show the scroll bar.
                if ((i4 / s3) > i5) {
                    i2 = s3 * i5;
                    i1 = s1 - s2;
                    Nodes.setPosition((short) (s1 - s2), (short) 0, ld4);
                    Ui.setPosition(s2, (short) i2, ld4);
                    Nodes.setPosition((short) 0, (short) 0, ld5);
                    Nodes.setPosition((short) 0, (short) (i2 - au1), ld6);
                }
                Ui.setPosition((short) i1, (short) i2, ld3);
                Ui.updateLayout(ld2);
                updateScroll((GameState) state.slots[15]);
                GameState ld7 = (GameState) Nodes.nextItem(-1, (GameState) state.slots[6]);
                short s4 = scaledSize(Ui.getTimeout(ld7), getDepth(ld7))[0];
                GameState ld8 = nodeAt(0, (GameState) state.slots[14]);
                Ui.setPosition(s4, scaledSize(Ui.getTimeout(ld8), getDepth(ld8))[1], ld7);
                return;
            }
        }
    }

}
