import java.util.Vector;

public final class ActionRules {

    public static void arrangeItems(final GameState owner) {
        // Only stats[2] values 0 to 11 are handled; anything outside that range leaves every child
        // node untouched.
        if ((owner.stats[2] <= -1) || (owner.stats[2] >= 12)) {
            return;
        }

        Block titleBlock;
        titleBlock = new Block(ClueRules.fetchText(ClueRules.offsetFor(owner.stats[2], false)));
        LineLayout.trimToWidth(
                titleBlock,
                ClueRules.getTimeout(getSelectedChild((GameState) owner.slots[26])),
                (GameState) ((GameState) owner.slots[26]).slots[3]
        );
        setSourceAndRefresh(titleBlock, (GameState) owner.slots[26]);

        GameState infoBox;
        infoBox = (GameState) ((GameState) getRoot().slots[10]).slots[13];
        boolean hasDetails;
        hasDetails = FrameBuilder.isActive(owner.stats[2], infoBox);

        for (int itemIndex = 0; itemIndex < 5; itemIndex++) {
            Block itemText = new Block();
            if (hasDetails) {
                GameState textSession;
                textSession = (GameState) ((GameState) ((GameState) getRoot().slots[10]).slots[13]).slots[10];
                Vector textEntries = (Vector) FrameBuilder.findByType(owner.stats[2], textSession).slots[2];
                Block label;
                // Fewer than five entries is allowed; rows past the end get an empty string
                // instead of an indexed label.
                if (textEntries.size() > itemIndex) {
                    // Label ids start at 70 and are offset by the entry's base size, so a base
                    // size of 3 selects text 73.
                    label = ClueRules.fetchText(70 + LineLayout.getBaseSize((GameState) textEntries.elementAt(itemIndex)));
                } else {
                    label = FrameBuilder.encodeString("");
                }
                // When hasDetails is false, itemText stays an empty Block, so all five rows are
                // still laid out, just without labels.
                itemText = label;
            }

            GameState entry;
            // Rows are fetched as items 12 to 16 of the shared item list, one per itemIndex from 0
            // to 4.
            entry = (GameState) FrameBuilder.nextItem(12 + itemIndex, (GameState) ((GameState) owner.slots[1]).slots[0]);
            int entryMode;
            entryMode = 47;
            GameState modeSession;
            modeSession = (GameState) ((GameState) ((GameState) getRoot().slots[10]).slots[13]).slots[10];
            Vector modeEntries = (Vector) FrameBuilder.findByType(owner.stats[2], modeSession).slots[2];
            boolean checked = false;
            // A row with no matching mode entry counts as unchecked and keeps mode 47.
            if (modeEntries.size() > itemIndex) {
                checked = LineLayout.isChecked((GameState) modeEntries.elementAt(itemIndex));
            }

            if (checked) {
                // Checked rows use item 48 instead of 47 as the parent of the row entry.
                entryMode = 48;
            }

            // The parent is set before the row text is trimmed, so the width used below comes from
            // the row's current selected child.
            LineLayout.setParent((GameState) FrameBuilder.nextItem(entryMode, (GameState) ((GameState) owner.slots[1]).slots[0]), entry);

            GameState itemView;
            itemView = getSelectedChild(entry);
            Block entryText = new Block(itemText);
            LineLayout.trimToWidth(entryText, ClueRules.getTimeout(itemView), (GameState) entry.slots[3]);
            setSourceAndRefresh(entryText, entry);
        }

        LineLayout.setFlagValue(true, (GameState) owner.slots[25]);

        GameState popupInfo;
        popupInfo = (GameState) ((GameState) getRoot().slots[10]).slots[13];
        if (FrameBuilder.isActive(owner.stats[2], popupInfo)) {
            GameState session;
            session = (GameState) ((GameState) ((GameState) getRoot().slots[10]).slots[13]).slots[10];
            int summaryIndex;
            summaryIndex = FrameBuilder.getCounter(FrameBuilder.findByType(owner.stats[2], session));
            // Summary index -1 and 6 both mean no summary; the marker, label and toggle are hidden
            // and no coordinates are read.
            if ((summaryIndex == -1) || (summaryIndex == 6)) {
                LineLayout.setFlagValue(false, (GameState) owner.slots[21]);
                LineLayout.setFlagValue(false, (GameState) owner.slots[18]);
                applyToggle(false, owner);
                return;
            }

            short[] coords;
            // Summary coordinates are items 25 onward, so summary index 2 reads item 27.
            coords = (short[]) FrameBuilder.nextItem(25 + summaryIndex, (GameState) ((GameState) owner.slots[1]).slots[0]);
            LineLayout.setFlagValue(true, (GameState) owner.slots[18]);
            ClueRules.storeTriple(coords, (GameState) owner.slots[18]);

            GameState labelRoot;
            labelRoot = (GameState) owner.slots[21];
            LineLayout.linkParent(
                    LineLayout.loadSegment(summaryIndex, 0, (GameState) owner.slots[4]),
                    labelRoot);

            LineLayout.setFlagValue(true, (GameState) owner.slots[21]);

            // The label is centered horizontally: the length difference between slots 30 and 31
            // plus half the leftover width, e.g. 40 minus 10 plus (100 minus 60) / 2 gives 50.
            FrameBuilder.setPosition(
                    (short) ((LineLayout.getLength((GameState) owner.slots[30]) - LineLayout.getLength((GameState) owner.slots[31])) +
                        ((ClueRules.getTimeout((GameState) owner.slots[30]) - ClueRules.getTimeout((GameState) owner.slots[21])) / 2)),
                    (short) (getCursor((GameState) owner.slots[30]) - getCursor((GameState) owner.slots[31])),
                    (GameState) owner.slots[21]);

            GameState markInfo;
            markInfo = (GameState) ((GameState) getRoot().slots[10]).slots[13];
            applyToggle(ClueRules.isMarked(owner.stats[2], markInfo), owner);
            return;
        }

        // Slot 25 was switched on above; it is switched off again only when the owner is not at
        // its target.
        if (!FrameBuilder.isAtTarget(owner)) {
            LineLayout.setFlagValue(false, (GameState) owner.slots[25]);
        }

        // Same hidden state as the no-summary branch, reached when the popup info is inactive.
        LineLayout.setFlagValue(false, (GameState) owner.slots[21]);
        LineLayout.setFlagValue(false, (GameState) owner.slots[18]);
        applyToggle(false, owner);
    }

    public static void refreshCells(int count, final GameState owner) {
        switch (owner.kind) {

            case 53:
                // Only odd indices below stats[3] are freed for kind 53.
                for (int k = 1; k < owner.stats[3]; k = k + 2) {
                    LineLayout.freeTree(((GameState[]) owner.slots[9])[k]);
                }
                break;

            case 201:
                break;

            default:
                // Minimums start at the grid's width and height and maximums at 0, so any valid
                // cell narrows them; with no valid cells, min stays above max.
                int minX = ((GameState) owner.slots[5]).stats[3];
                int maxX = 0;
                int minY = ((GameState) owner.slots[5]).stats[0];
                int maxY = 0;
                FrameBuilder.releaseAll(owner);
                FrameBuilder.releaseItems(owner);
                for (int i = 0; i < 12; i++) {
                    if (LineLayout.isActive(((GameState[]) owner.slots[16])[i])) {
                        LineLayout.freeTree(((GameState[]) owner.slots[16])[i]);
                    }
                }

                if (owner.kind != 146) {
                    applyFlag(owner.flags[2] != 0, owner);
                } else {
                    applyFlag(true, owner);
                }

                // Bounding box of the valid cells, freeing each of them
                int rowBase;
                // Cells are stored row by row: cell (x, y) sits at x + width * y, e.g. (2, 1) in a
                // width-5 grid is index 7.
                rowBase = ((GameState) owner.slots[5]).stats[3];
                for (int y = 0; y < ((GameState) owner.slots[5]).stats[0]; y++) {
                    for (int x = 0; x < ((GameState) owner.slots[5]).stats[3]; x++) {
                        if (LineLayout.isValidCell(x, y, owner.stats[2], owner)) {
                            if (x < minX) {
                                minX = x;
                            }

                            if (y < minY) {
                                minY = y;
                            }

                            if (x > maxX) {
                                maxX = x;
                            }

                            if (y > maxY) {
                                maxY = y;
                            }

                            LineLayout.freeTree(((GameState[]) owner.slots[26])[x + rowBase * y]);
                        }
                    }
                }

                for (int y = 0; y < owner.stats[3]; y++) {
                    LineLayout.freeTree(((GameState[]) owner.slots[9])[y]);
                }

                // The entry for the current stats[2] is freed again after the full sweep, so it is
                // handled last.
                if (LineLayout.isActive(((GameState[]) owner.slots[16])[owner.stats[2]])) {
                    LineLayout.freeTree(((GameState[]) owner.slots[16])[owner.stats[2]]);
                }

                // Only kind 146 goes on to place the direction markers.
                if (owner.kind != 146) {
                    return;
                }

                if (owner.flags[2] == 0) {
                    int selectedX;
                    selectedX = minX;
                    int selectedY;
                    selectedY = minY;
                    int selectedMaxX;
                    selectedMaxX = maxX;
                    setSelectionFlag(false, owner);

                    GameState directionNode;

                    // Directions 0 to 3 place a marker above, below, left and right of the box of
                    // valid cells, each 5 pixels clear of it.
                    for (int dirIndex = 0; dirIndex < 4; dirIndex++) {
                        if (ClueRules.canFlip(dirIndex, false, owner)) {
                            FrameBuilder.attachChild((GameState) owner.slots[12], ((GameState[]) owner.slots[27])[dirIndex]);

                            short offsetValue = 0;

                            switch (dirIndex) {
                                case 0:
                                    directionNode = ((GameState[]) owner.slots[27])[dirIndex];
                                    // Centered on the box: (min + max + 1) columns times cell
                                    // size, less the marker width, halved, e.g. columns 1 to 3
                                    // with size 10 and width 6 give (50 - 6) / 2 = 22 before
                                    // phase.
                                    FrameBuilder.setPosition(
                                            (short) (((((selectedMaxX + selectedX) + 1) * FrameBuilder.getSizeByKind(owner)) -
                                                ClueRules.getTimeout(((GameState[]) owner.slots[27])[dirIndex])) / 2 + owner.phase),
                                            (short) ((selectedY * LineLayout.getStep(owner)) + owner.level -
                                                LineLayout.getDepth(((GameState[]) owner.slots[27])[dirIndex]) - 5),
                                            directionNode);
                                    break;

                                case 1:
                                    // The lower marker is pushed further down by the depth of the
                                    // current cell's slot 22 node, but only while that node is
                                    // ready.
                                    if (ClueRules.isReady((GameState) ((GameState[]) owner.slots[16])[owner.stats[2]].slots[22])) {
                                        offsetValue = LineLayout.getDepth((GameState) ((GameState[]) owner.slots[16])[owner.stats[2]].slots[22]);
                                    }

                                    directionNode = ((GameState[]) owner.slots[27])[dirIndex];
                                    FrameBuilder.setPosition(
                                            (short) (((((selectedMaxX + selectedX) + 1) * FrameBuilder.getSizeByKind(owner)) -
                                                ClueRules.getTimeout(((GameState[]) owner.slots[27])[dirIndex])) / 2 + owner.phase),
                                            (short) ((((maxY + 1) * LineLayout.getStep(owner)) + owner.level + offsetValue) + 5),
                                            directionNode);
                                    break;

                                case 2:
                                    directionNode = ((GameState[]) owner.slots[27])[dirIndex];
                                    FrameBuilder.setPosition(
                                            (short) ((selectedX * FrameBuilder.getSizeByKind(owner)) + owner.phase -
                                                ClueRules.getTimeout(((GameState[]) owner.slots[27])[dirIndex]) - 5),
                                            (short) (((((maxY + selectedY) + 1) * LineLayout.getStep(owner)) -
                                                LineLayout.getDepth(((GameState[]) owner.slots[27])[dirIndex])) / 2 + owner.level),
                                            directionNode);
                                    break;

                                case 3:
                                    directionNode = ((GameState[]) owner.slots[27])[dirIndex];
                                    FrameBuilder.setPosition(
                                            (short) ((((selectedMaxX + 1) * FrameBuilder.getSizeByKind(owner)) + owner.phase) + 5),
                                            (short) (((((maxY + selectedY) + 1) * LineLayout.getStep(owner)) -
                                                LineLayout.getDepth(((GameState[]) owner.slots[27])[dirIndex])) / 2 + owner.level),
                                            directionNode);
                                    break;
                                default:
                                    break;
                            }

                            LineLayout.setFlagValue(true, ((GameState[]) owner.slots[27])[dirIndex]);
                            LineLayout.freeTree(((GameState[]) owner.slots[27])[dirIndex]);
                        }
                    }

                    // All four markers are freed after the loop, including those whose direction
                    // could not flip.
                    LineLayout.freeTree(((GameState[]) owner.slots[27])[0]);
                    LineLayout.freeTree(((GameState[]) owner.slots[27])[1]);
                    LineLayout.freeTree(((GameState[]) owner.slots[27])[2]);
                    LineLayout.freeTree(((GameState[]) owner.slots[27])[3]);
                }
                break;
        }
    }

    private static GameState getOrCreateState() {
        GameState shared = LineLayout.sharedState;
        // The state is created once, on first request, and reused on later calls.
        if (shared.slots[1] == null) {
            GameState created = new GameState(218);
            shared.slots[1] = created;
        }

        return (GameState) shared.slots[1];
    }

    public static GameState lookupChild(int index, final GameState owner) {
        GameState layout;
        layout = LineLayout.nodeAt(1, (GameState) owner.slots[2]);
        return LineLayout.nodeAt(FrameBuilder.clampState(index), layout);
    }

    public static void applyEffect(final GameState subject) {
        if (subject instanceof GameState) {
            // Only subjects whose kind chains to 148 react; anything else returns before the timer
            // is read.
            if (!FrameBuilder.hasChainTo(((GameState) subject).kind, (short) 148)) {
                return;
            }
        } else {
            return;
        }

        // The timer is narrowed to a byte, so only its low 8 bits choose the case.
        switch ((byte) subject.timer) {

            case -1:
                break;

            case -5:
                showPanel(subject, true);
                break;

            case -4:
                showPanel(subject, false);
                break;
            case -6:
                if (subject.flags[1] != 0) {
                    short variantIndex1;
                    variantIndex1 = subject.flags[3];
                    openPanel(subject, variantIndex1 != 0 ? 221 : 164, 1, false, true);
                    ClueRules.buildPanel(
                            LineLayout.nodeAt(3, subject),
                            variantIndex1 != 0,
                            false,
                            false,
                            false
                    );

                    LineLayout.buildEntry(subject);
                }
                break;

            case -10:
                if (subject.flags[1] != 0) {
                    short variantIndex4;
                    variantIndex4 = subject.flags[3];
                    boolean flipEffect4;
                    flipEffect4 = LineLayout.isFree(subject);
                    // The size is set to 216 by the second value of the pair before the panel
                    // opens, so openPanel sees the new size.
                    ClueRules.setPosition(
                            (short) 216,
                            LineLayout.pair(ClueRules.getTimeout(subject), LineLayout.getDepth(subject))[1],
                            subject
                    );
                    openPanel(
                            subject,
                            (variantIndex4 != 0 ? 216 : 135),
                            0,
                            flipEffect4,
                            false
                    );

                    ClueRules.buildPanel(LineLayout.nodeAt(1, subject), variantIndex4 != 0, flipEffect4, false, false);
                }
                break;

            case -7:
                LineLayout.setFlagValue(subject.flags[1] != 0, subject);
                break;

            case -8:
            case -9:
                final GameState selector;
                selector = LineLayout.nodeAt(0, subject);

                byte direction;
                direction = (byte) subject.timer;

                if (subject.flags[1] != 0) {
                    if (subject.flags[2] != 0) {
                        // Frames 0 to 3 come from two bits: flags[2] adds 1, and direction -9 adds
                        // 2.
                        if (direction == -8) {
                            updateFrame(1, selector);
                        } else {
                            updateFrame(3, selector);
                        }
                    } else {
                        if (direction == -8) {
                            updateFrame(0, selector);
                        } else {
                            updateFrame(2, selector);
                        }
                    }
                }

                LineLayout.setFlagValue(subject.flags[1] != 0, subject);
                break;

            case -11:
                if (subject.flags[1] != 0) {
                    short variantIndex2;
                    variantIndex2 = subject.flags[3];

                    final GameState entryList;
                    entryList = LineLayout.nodeAt(1, subject);

                    boolean baseMatch;
                    // Base flag 55 switches the entry list to its alternate layout in both
                    // openPanel and buildPanel.
                    baseMatch = getBaseFlag(subject) == 55;

                    openPanel(subject, variantIndex2 != 0 ? 240 : 162, 0, baseMatch, false);
                    ClueRules.buildPanel(entryList, variantIndex2 != 0, false, baseMatch, false);

                    final GameState detailList;
                    detailList = LineLayout.nodeAt(2, subject);
                    // The detail list is placed just right of the entry list: its x is the entry
                    // list's length plus width, and its y is kept.
                    FrameBuilder.setPosition((short) (LineLayout.getLength(entryList) + ClueRules.getTimeout(entryList)), getCursor(detailList), detailList);

                    for (int i = 0; i < countChildren(detailList); i++) {
                        updateFrame(variantIndex2 != 0 ? 1 : 0, LineLayout.nodeAt(i, detailList));
                    }

                    LineLayout.buildEntry(subject);
                }
                break;

            default:
                break;
        }
    }

    public static short getBaseFlag(final GameState subject) {
        final short result;
        // Kind 145 defers to its slot 0 node, repeating until a node of another kind is reached.
        if (subject.kind != 145) {
            result = subject.flags[5];
        } else {
            result = getBaseFlag((GameState) subject.slots[0]);
        }

        return result;
    }

    private static void computeLayout(final GameState owner) {
        FrameBuilder.attachChild((GameState) owner.slots[2], (GameState) owner.slots[11]);
        // Kind 146 starts at the top; every other kind is moved down by 33.
        FrameBuilder.setPosition(
                (short) 0,
                (short) (owner.kind != 146 ? 33 : 0),
                (GameState) owner.slots[2]);

        ClueRules.setPosition(
                getSpanWidth(owner),
                ClueRules.pickSize(owner),
                (GameState) owner.slots[2]);

        FrameBuilder.setPosition(
                (short) 0, (short) 0, (GameState) owner.slots[11]);

        ClueRules.setPosition(
                getSpanWidth(owner),
                ClueRules.pickSize(owner),
                (GameState) owner.slots[11]);

        FrameBuilder.attachChild(
                (GameState) owner.slots[2],
                (GameState) owner.slots[24]);

        FrameBuilder.setPosition(
                (short) 0, (short) 33, (GameState) owner.slots[24]);

        FrameBuilder.attachChild(
                (GameState) owner.slots[12],
                (GameState) owner.slots[21]);

        FrameBuilder.attachChild(
                getSelectedChild((GameState) owner.slots[2]),
                (GameState) owner.slots[23]);

        FrameBuilder.setPosition(
                getDefaultValue(),
                LineLayout.getDefaultSize(),
                (GameState) owner.slots[23]);

        ClueRules.setPosition(
                LineLayout.getMaxSize(),
                (short) (LineLayout.getMaxValue() / 2),
                (GameState) owner.slots[23]);

        ClueRules.storeTriple(
                getCoords(owner),
                (GameState) owner.slots[23]);

        LineLayout.setFlagValue(false, (GameState) owner.slots[23]);

        FrameBuilder.attachChild(
                getSelectedChild((GameState) owner.slots[2]),
                (GameState) owner.slots[22]);

        // Slot 22 sits right below slot 23, and their heights add up to the max value: for 7 they
        // are 3 and 4, so odd values do not lose a pixel.
        FrameBuilder.setPosition(
                getDefaultValue(),
                (short) (LineLayout.getDefaultSize() + (LineLayout.getMaxValue() / 2)),
                (GameState) owner.slots[22]);

        ClueRules.setPosition(
                LineLayout.getMaxSize(),
                (short) (LineLayout.getMaxValue() / 2 + LineLayout.getMaxValue() % 2),
                (GameState) owner.slots[22]);

        ClueRules.storeTriple(
                getCoords(owner),
                (GameState) owner.slots[22]);

        LineLayout.setFlagValue(false, (GameState) owner.slots[22]);

        ClueRules.relink((GameState) owner.slots[11], (GameState) owner.slots[2]);
        FrameBuilder.initChildren((GameState) owner.slots[12], 2, (GameState) owner.slots[17]);

        FrameBuilder.attachChild((GameState) owner.slots[2], (GameState) owner.slots[25]);

        // Slot 25 goes in the bottom-right corner of slot 2, lifted 13 above the bottom edge.
        FrameBuilder.setPosition(
                (short) (ClueRules.getTimeout((GameState) owner.slots[2]) - ClueRules.getTimeout((GameState) owner.slots[25]) - 0),
                (short) (LineLayout.getDepth((GameState) owner.slots[2]) - LineLayout.getDepth((GameState) owner.slots[25]) - 13),
                (GameState) owner.slots[25]);
    }

    public static void visitNode(final GameState target) {
        switch (target.kind) {
            case 31:
            case 90:
            case 69:
            case 105:
                FrameBuilder.setRegion(4, 0, 4, 0, target);
                break;
            case 41:
            case 150:
            case 61:
            case 58:
                if (target.flags[1] != 0) {
                    FrameBuilder.initWithLevel((GameState) target.slots[12], 833);
                }
                break;
            case 73:
            case 166:
            case 115:
            case 172:
                if (target.flags[1] != 0) {
                    FrameBuilder.initWithLevel((GameState) target.slots[12], 833);
                }

                LineLayout.setFlagValue(false, (GameState) target.slots[16]);
                break;
            case 19:
                if (target.flags[1] != 0) {
                    FrameBuilder.initWithLevel((GameState) target.slots[12], 833);
                }

                LineLayout.setFlagValue(false, (GameState) target.slots[16]);
                // The same flag is cleared twice; the second call repeats the first.
                LineLayout.setFlagValue(false, (GameState) target.slots[16]);
                break;
            case 53:
                LineLayout.setFlagValue(false, (GameState) target.slots[11]);
                LineLayout.setFlagValue(false, (GameState) target.slots[25]);
                FrameBuilder.initWithLevel((GameState) target.slots[28], 916);
                break;
            case 63:
            case 146:
                LineLayout.setFlagValue(true, (GameState) target.slots[23]);
                LineLayout.setFlagValue(true, (GameState) target.slots[22]);
                // Kinds 63 and 146 both show slots 22 and 23 again and reset stats[6] to 0 and
                // stats[5] to 1.
                target.stats[6] = 0;
                target.stats[5] = 1;
                break;
            case 100:
                if (target.stats[2] == 1) {
                    FrameBuilder.setRegion(4, 0, 4, 0, target);

                    final GameState leaf;
                    leaf = (GameState) target.slots[11];
                    leaf.stats[1] = 0;
                    leaf.stats[0] = 0;
                    addIfAbsent(leaf);
                }
                break;
            case 132:
                if (target.stats[2] == 1) {
                    FrameBuilder.setRegion(4, 0, 4, 0, target);

                    LineLayout.freeTree((GameState) target.slots[11]);

                    final GameState leaf;
                    leaf = (GameState) target.slots[11];
                    leaf.stats[1] = 0;
                    leaf.stats[0] = 0;

                    addIfAbsent(leaf);

                } else if (target.stats[2] == 3) {
                    LineLayout.freeTree((GameState) target.slots[22]);
                    LineLayout.setFlagValue(true, (GameState) target.slots[22]);
                    FrameBuilder.resetCounter((GameState) target.slots[21]);

                    ClueRules.closeNode((GameState) target.slots[12]);
                }
                break;
            case 167:
                // This runs once per move to state 2; setting stats[0] to 3 keeps it from running
                // again.
                if (target.stats[0] == 2) {
                    ClueRules.layoutScrollbars(false, target);

                    mapAndSetFrame(16, false, (GameState) ((GameState) getRoot().slots[10]).slots[11]);
                    addIfAbsent(target);
                    FrameBuilder.initWithLevel((GameState) target.slots[6], 708);
                    target.stats[0] = 3;
                    ClueRules.updateFlag(target);
                }
                break;
            case 177:
                addIfAbsent(target);
                FrameBuilder.initWithLevel((GameState) target.slots[3], 250);
                // Starts at -250, the same count used for the level it sets above.
                target.stats[0] = -250;
                target.stats[1] = 0;
                break;
            case 0:
            case 91:
            case 10:
            case 99:
            case 33:
            case 175:
            case 137:
                FrameBuilder.updateVisibility(target);
                break;
            case 37:
            case 117:
            case 103:
                break;
            case 171:
            case 168:
            case 144:
            case 127:
                break;
            case 203:
                FrameBuilder.updateVisibility(target);
                // Kind 203 visits its slot 6 child and kind 18 its slot 14 child, recursively
                // through this same switch.
                visitNode((GameState) target.slots[6]);
                ClueRules.advanceState((GameState) target.slots[5]);
                break;
            case 208:
                break;
            case 18:
                FrameBuilder.setRegion(4, 0, 4, 0, target);
                visitNode((GameState) target.slots[14]);
                break;
            default:
                if (target.flags[1] != 0) {
                    FrameBuilder.initWithLevel((GameState) target.slots[12], 833);
                }

                if (target.flags[2] != 0) {
                    LineLayout.setFlagValue(false, (GameState) target.slots[16]);
                    LineLayout.setFlagValue(false, (GameState) target.slots[15]);
                    FrameBuilder.initWithLevel((GameState) target.slots[19], 750);
                }
                break;
        }
    }

    public static void assignBytes(final GameState data, byte[] bytes, final GameState target) {
        FrameBuilder.loadImageFromBytes((byte[]) data.slots[0], bytes, target);
        // Slot 0 is cleared once the image has been loaded from the bytes.
        target.slots[0] = null;
    }

    public static GameState getSelectedChild(GameState node) {
        // Kind 94 keeps its selected child in slot 2; every other kind keeps it in slot 1.
        return (GameState) node.slots[(byte) (node.kind != 94 ? 1 : 2)];
    }

    public static void positionQuads(short phase, short level, short phase2, short level2, GameState quad) {
        if (quad.kind != 86) {
            // Non-86 nodes hand off through slot 6 until a kind 86 node is reached.
            positionQuads(phase, level, phase2, level2, (GameState) quad.slots[6]);
        } else if ((GameState[]) quad.slots[5] != null) {
            // A zero selection or mode hides all four quads; otherwise the top, left, bottom and
            // right quads fill the box around the inner rectangle.
            if (quad.selection == 0 || quad.mode == 0) {
                for (int i = 0; i < 4; i++) {
                    LineLayout.setFlagValue(false, ((GameState[]) quad.slots[5])[i]);
                }
            } else {
                LineLayout.setFlagValue(true, ((GameState[]) quad.slots[5])[0]);
                FrameBuilder.setPosition((short) 0, (short) 0, ((GameState[]) quad.slots[5])[0]);
                ClueRules.setPosition(ClueRules.getTimeout((GameState) quad.slots[2]), level, ((GameState[]) quad.slots[5])[0]);
                ClueRules.setPosition(ClueRules.getTimeout((GameState) quad.slots[2]), level, ((GameState[]) quad.slots[4])[0]);

                LineLayout.setFlagValue(true, ((GameState[]) quad.slots[5])[1]);
                FrameBuilder.setPosition((short) 0, level, ((GameState[]) quad.slots[5])[1]);
                ClueRules.setPosition(phase, level2, ((GameState[]) quad.slots[5])[1]);
                // Subtracting level % 2 from y and adding it back to the height keeps the inner
                // quad aligned when level is odd, e.g. level 5 gives offset -1.
                short middleOffset = (short) -(level % 2);
                FrameBuilder.setPosition((short) 0, middleOffset, ((GameState[]) quad.slots[4])[1]);
                ClueRules.setPosition(phase, (short) (level2 - middleOffset), ((GameState[]) quad.slots[4])[1]);

                LineLayout.setFlagValue(true, ((GameState[]) quad.slots[5])[2]);
                FrameBuilder.setPosition((short) 0, (short) (level + level2), ((GameState[]) quad.slots[5])[2]);
                ClueRules.setPosition(
                        ClueRules.getTimeout((GameState) quad.slots[2]),
                        (short) (LineLayout.getDepth((GameState) quad.slots[2]) - level - level2),
                        ((GameState[]) quad.slots[5])[2]
                );
                // The bottom quad covers whatever remains of the depth under level + level2, and
                // gets the same odd-value correction.
                short bottomOffset = (short) -((level + level2) % 2);
                FrameBuilder.setPosition((short) 0, bottomOffset, ((GameState[]) quad.slots[4])[2]);
                ClueRules.setPosition(
                        ClueRules.getTimeout((GameState) quad.slots[2]),
                        (short) (LineLayout.getDepth((GameState) quad.slots[2]) - level - level2 - bottomOffset),
                        ((GameState[]) quad.slots[4])[2]
                );

                LineLayout.setFlagValue(true, ((GameState[]) quad.slots[5])[3]);
                FrameBuilder.setPosition((short) (phase + phase2), level, ((GameState[]) quad.slots[5])[3]);
                ClueRules.setPosition(
                        (short) (ClueRules.getTimeout((GameState) quad.slots[2]) - phase - phase2),
                        level2,
                        ((GameState[]) quad.slots[5])[3]
                );
                short rightXOffset = (short) -((phase + phase2) % 2);
                short rightYOffset = (short) -(level % 2);
                FrameBuilder.setPosition(
                        rightXOffset,
                        rightYOffset,
                        ((GameState[]) quad.slots[4])[3]
                );
                ClueRules.setPosition(
                        (short) (ClueRules.getTimeout((GameState) quad.slots[2]) - phase - phase2 - rightXOffset),
                        (short) (level2 - rightYOffset),
                        ((GameState[]) quad.slots[4])[3]
                );
            }
        }
    }

    public static short getExtent(final GameState address) {
        short result;
        // Flag 1 selects the depth of slot 7; otherwise its width is used.
        if (address.flags[1] != 0) {
            result = LineLayout.getDepth((GameState) address.slots[7]);
        } else {
            result = ClueRules.getTimeout((GameState) address.slots[7]);
        }

        return result;
    }
}
