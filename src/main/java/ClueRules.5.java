import java.util.Vector;

public final class ClueRules {
    /**
     * Releases a state's owned slots according to its kind, and recurses into the child states it
     * owns. Any kind not listed is only unlinked through removeFromList.
     */
    public static void releaseState(GameState state) {
        switch (state.kind) {
        case 0:
            state.slots[7] = null;
            FrameBuilder.removeFromList(state);
            break;
        case 10:
            // The child in slots[6] is stopped and unlinked before the reference is cleared,
            // because afterwards it can no longer be reached.
            if (state.slots[6] != null) {
                FrameBuilder.stopPlayback((GameState) state.slots[6]);
                FrameBuilder.removeFromList((GameState) state.slots[6]);
            }
            state.slots[6] = null;
            state.slots[6] = null;
            state.slots[7] = null;
            // collapseTree is given slots[5] before that slot is cleared; if the order were
            // swapped it would get null.
            FrameBuilder.collapseTree((GameState) state.slots[5]);
            state.slots[5] = null;
            FrameBuilder.removeFromList(state);
            break;
        case 33:
        case 99:
            FrameBuilder.removeFromList(state);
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
            // stats[0] gives how many children in slots[0] are live; entries past that count are
            // never released.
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
                // The loop ends only when stats[0] of the queue reaches zero, so popQueue must
                // lower that count on every call or this never terminates.
                if (((GameState) state.slots[0]).stats[0] == 0) {
                    empty = true;
                }
                if (empty) {
                    break;
                }
                // Each popped entry is released on its own before the queue state itself is
                // released below.
                releaseState(ActionRules.popQueue((GameState) state.slots[0]));
            }
            // The queue is released only after it has been drained, so its contents are not
            // dropped without their own release.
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
            // Each element is released first and the Vector is emptied afterwards, so the size
            // stays fixed while the loop walks it.
            for (int i = 0; i < ((Vector) state.slots[0]).size(); ++i) {
                releaseState((GameState) ((Vector) state.slots[0]).elementAt(i));
            }
            ((Vector) state.slots[0]).removeAllElements();
            break;
        case 222:
            state.slots[1] = null;
            // Elements of slots[3] and slots[2] are released one by one before their Vectors are
            // emptied; slots[4] is only emptied, with no release of its elements.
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
            // slots[0] is released last, after the three Vectors have been dealt with.
            releaseState((GameState) state.slots[0]);
            state.slots[0] = null;
            break;
        // Each case below stores null into the listed slots only; nothing referenced from them is
        // released first.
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
            // Null in slots[5] is taken to mean all five 12-row tables are already gone; the byte
            // tables in slots[0..3] are cleared only when slots[5] is present.
            if (((int[][]) state.slots[5]) != null) {
                for (int i = 0; i < 12; ++i) {
                    ((int[][]) state.slots[5])[i] = null;
                    ((byte[][]) state.slots[0])[i] = null;
                    ((byte[][]) state.slots[1])[i] = null;
                    ((byte[][]) state.slots[2])[i] = null;
                    ((byte[][]) state.slots[3])[i] = null;
                }
                state.slots[5] = (int[][]) null;
                state.slots[0] = (byte[][]) null;
                state.slots[1] = (byte[][]) null;
                state.slots[2] = (byte[][]) null;
                state.slots[3] = (byte[][]) null;
            }
            break;
        case 26:
            if (((int[]) state.slots[0]) != null) {
                state.slots[0] = null;
            }
            if (((int[]) state.slots[1]) != null) {
                state.slots[1] = null;
            }
            break;
        default:
            FrameBuilder.removeFromList(state);
            break;
        }
    }

    /**
     * Follows slots[0] through kind-113 wrappers until another kind is reached, and returns
     * slots[1] of that state. A cycle made only of kind-113 states would recurse without end.
     */
    public static GameState findOwner(GameState state) {
        if (state.kind != 113) {
            return (GameState) state.slots[1];
        }
        return findOwner((GameState) state.slots[0]);
    }

    /**
     * Redraws the route for kind 53: old route cells and arrow markers are detached, the shortest
     * path from the player's cell to cost is rebuilt, each segment is drawn, and the end arrow and
     * badge are placed.
     */
    public static void updateTrack(int cost, GameState view) {
        switch (view.kind) {
        case 53:
            drawHighlights(cost, view);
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
            if (((GameState) view.slots[22]) != null) {
                FrameBuilder.attachChild(null, (GameState) view.slots[22]);
            }
            // When the player already stands on the target cell there is no route, so the
            // highlight clearing above is all that is done.
            if (ActionRules.locate(FrameBuilder.getActiveEntity((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])) == cost) {
                break;
            }
            GameState grid = (GameState) view.slots[5];
            int start = ActionRules.locate(FrameBuilder.getActiveEntity((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]));
            GameState paths = new GameState((int[][]) grid.slots[5], 12);
            boolean sameStart = false;
            // shortestPaths runs only when the start cell differs from the one the new path state
            // already holds.
            if (paths.stats[0] == start) {
                sameStart = true;
            }
            if (!sameStart) {
                paths.stats[0] = start;
                LineLayout.shortestPaths(paths);
            }
            int[] route = new int[paths.stats[1]];
            for (int i = 0; i < paths.stats[1]; ++i) {
                // Each entry is filled with 1000 before copyChain writes the chain, so whatever
                // copyChain leaves untouched still holds 1000.
                route[i] = 1000;
            }
            FrameBuilder.copyChain(route, cost, 0, paths);
            releaseState(paths);
            // 1000 marks the unused tail of the route
            int length = 0;
            // This scan stops only on a 1000, so copyChain must leave at least one unused entry; a
            // route that fills the array would read past its end.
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
            // cost is handled above and never gets here.
            view.stats[6] = route[length - 1];
            // walk the route backwards, drawing each segment
            while (true) {
                --step;
                int candidate;
                // At step 0 the previous node is the target cost, since route holds only the nodes
                // that lie after it.
                if (step == 0) {
                    candidate = cost;
                } else {
                    candidate = route[step - 1];
                }
                int previous = candidate;
                int current = route[step];
                // stats[6] moves back along the route while the current node is free or
                // actionable. It stops on a node that is occupied, not the selected one, and not
                // actionable.
                if ((view.stats[6] == current) && ((!FrameBuilder.isSlotOccupied(current, view)) || (FrameBuilder.isActionAvailable(current, player)))) {
                    if ((FrameBuilder.isSlotOccupied(previous, view)) && (previous != view.stats[2])
                            && (!FrameBuilder.isActionAvailable(previous, player))) {
                        view.stats[6] = current;
                    } else {
                        view.stats[6] = previous;
                    }
                }
                prevX = cellX;
                int prevY = cellY;
                cellX = updateTrackX(current, previous, (GameState) view.slots[5]);
                cellY = LineLayout.getByte(current, previous, (GameState) view.slots[5]);
                // A connecting segment is drawn only when both this cell and the previous
                // segment's end are known (not -1) and are different cells.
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
                nextX = updateTrackX(previous, current, (GameState) view.slots[5]);
                nextY = LineLayout.getByte(previous, current, (GameState) view.slots[5]);
                FrameBuilder
                        .drawCell(((int) cellX), ((int) cellY), ((int) nextX), ((int) nextY), view);
                // The last segment gets an arrow: 0 for left, 1 for up, 2 for right, 3 for down.
                // The offset pushes it half a cell toward the travel direction.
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
                    // The marker is centred in its cell, and an odd sprite size takes away one
                    // more pixel. With size 16, sprite width 7 and offset 0: (16-7)/2 - 1 = 3.
                    FrameBuilder.setPosition(
                            ((short) (nextX * FrameBuilder.getSizeByKind(view) + view.phase + ((FrameBuilder.getSizeByKind(view) - getTimeout(((GameState[]) view.slots[23])[arrow]) + offsetX) / 2) - (getTimeout(((GameState[]) view.slots[23])[arrow])
                                    % 2))),
                            ((short) (nextY * LineLayout.getStep(view) + view.level + ((LineLayout.getStep(view) - LineLayout.getDepth(((GameState[]) view.slots[23])[arrow])
                            + offsetY) / 2) - (LineLayout.getDepth(((GameState[]) view.slots[23])[arrow]) % 2))), marker);
                }
                if (step <= 0) {
                    break;
                }
            }
            // At the target the badge is detached. Elsewhere it is centred on the cell sprite of
            // the selected slot stats[2].
            if (FrameBuilder.isAtTarget(view)) {
                FrameBuilder.attachChild(null, (GameState) view.slots[22]);
            } else {
                FrameBuilder.attachChild(((GameState[]) view.slots[33])[view.stats[2]], (GameState) view.slots[22]);
                LineLayout.setFlagValue(true, (GameState) view.slots[22]);
                GameState badge = (GameState) view.slots[22];
                FrameBuilder.setPosition(
                        ((short) ((getTimeout(((GameState[]) view.slots[33])[view.stats[2]]) - getTimeout((GameState) view.slots[22])) / 2)),
                        ((short) ((LineLayout.getDepth(((GameState[]) view.slots[33])[view.stats[2]]) - LineLayout.getDepth((GameState) view.slots[22])) / 2)), badge);
            }
            break;
        case 201:
            drawHighlights(cost, view);
            return;
        default:
            // For kinds other than 53 and 201, the player's selection is set to cost only when it
            // differs from the current one.
            if (view.stats[2] != cost) {
                ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).selection = (byte) cost;
            }
            drawHighlights(cost, view);
            return;
        }
        ActionRules.arrangeItems(view);
    }

    /**
     * The other argument is not used. The result is the position of the selected sprite in the
     * list held in slots[3], cut down to a short.
     */
    public static short computeOffset(GameState state, GameState other) {
        GameState list = (GameState) state.slots[3];
        return (short) FrameBuilder.indexOfValue(ActionRules.selectSprite(state), list);
    }

    /**
     * Lays out again the row that holds the label, using the new label's line count. The row
     * height is lines × line height + 2 + 2 for padding, so 3 lines of 10 give 34.
     */
    public static void placeNode(int idx, Block label, GameState screen) {
        int slot = slotOffset(idx);
        GameState row = LineLayout.getEntry(slot, (GameState) screen.slots[2]);
        GameState labelNode = LineLayout.getEntry(6, row);
        int childIndex = ActionRules.indexOfChild(labelNode);
        GameState parent = ActionRules.getSelectedChild(labelNode);
        // The label is detached before its text is set, then put back under its old parent. relink
        // brings back its sibling position unless it was the last child.
        FrameBuilder.attachChild(null, labelNode);
        ActionRules.appendLabel(new Block(label), labelNode);
        short lineCount = labelNode.metrics[2];
        short rowDepth = LineLayout.pair(getTimeout(row), LineLayout.getDepth(row))[1];
        int height = lineCount * getLineHeight(labelNode) + 2 + 2;
        GameState prevRow = LineLayout.getEntry(slot - 1, (GameState) screen.slots[2]);
        shiftPosition(height, rowDepth, screen);
        setPosition((short) LineLayout.pair(getTimeout(row), LineLayout.getDepth(row))[0], (short) height, row);
        FrameBuilder.setPosition((short) LineLayout.pair(LineLayout.getLength(row), ActionRules.getCursor(row))[0],
                (short) (LineLayout.pair(LineLayout.getLength(prevRow), ActionRules.getCursor(prevRow))[1]
                        + LineLayout.pair(getTimeout(prevRow), LineLayout.getDepth(prevRow))[1]),
                row);
        GameState topLeft = LineLayout.getEntry(0, row);
        GameState topRight = LineLayout.getEntry(1, row);
        GameState midLeft = LineLayout.getEntry(2, row);
        GameState midRight = LineLayout.getEntry(3, row);
        GameState bottomLeft = LineLayout.getEntry(4, row);
        GameState bottomRight = LineLayout.getEntry(5, row);
        // Each middle edge piece fills the height left between its top and bottom pieces and sits
        // just below the top piece.
        setPosition((short) LineLayout.pair(getTimeout(midLeft), LineLayout.getDepth(midLeft))[0],
                (short) (height - (LineLayout.pair(getTimeout(topLeft), LineLayout.getDepth(topLeft))[1]
                        + LineLayout.pair(getTimeout(bottomLeft), LineLayout.getDepth(bottomLeft))[1])),
                midLeft);
        FrameBuilder.setPosition((short) LineLayout.pair(LineLayout.getLength(midLeft), ActionRules.getCursor(midLeft))[0],
                (short) LineLayout.pair(getTimeout(topLeft), LineLayout.getDepth(topLeft))[1],
                midLeft);
        setPosition((short) LineLayout.pair(getTimeout(midRight), LineLayout.getDepth(midRight))[0],
                (short) (height - (LineLayout.pair(getTimeout(topRight), LineLayout.getDepth(topRight))[1]
                        + LineLayout.pair(getTimeout(bottomRight), LineLayout.getDepth(bottomRight))[1])),
                midRight);
        FrameBuilder.setPosition((short) LineLayout.pair(getTimeout(midLeft), LineLayout.getDepth(midLeft))[0],
                (short) LineLayout.pair(getTimeout(topRight), LineLayout.getDepth(topRight))[1],
                midRight);
        FrameBuilder.setPosition((short) LineLayout.pair(LineLayout.getLength(bottomLeft), ActionRules.getCursor(bottomLeft))[0],
                (short) (LineLayout.pair(getTimeout(topLeft), LineLayout.getDepth(topLeft))[1]
                        + LineLayout.pair(getTimeout(midLeft), LineLayout.getDepth(midLeft))[1]),
                bottomLeft);
        FrameBuilder.setPosition((short) LineLayout.pair(LineLayout.getLength(bottomRight), ActionRules.getCursor(bottomRight))[0],
                (short) (LineLayout.pair(getTimeout(topRight), LineLayout.getDepth(topRight))[1]
                        + LineLayout.pair(getTimeout(midRight), LineLayout.getDepth(midRight))[1]),
                bottomRight);
        FrameBuilder.attachChild(parent, labelNode);
        if ((childIndex != -1) && (childIndex != ActionRules.countChildren(parent) - 1)) {
            FrameBuilder.relink(labelNode, LineLayout.getEntry(childIndex, parent), parent);
        }
        FrameBuilder.setPosition((short) LineLayout.pair(LineLayout.getLength(labelNode), ActionRules.getCursor(labelNode))[0],
                ((short) ((height - LineLayout.pair(getTimeout(labelNode), LineLayout.getDepth(labelNode))[1]) / 2)), labelNode);
        // The next row is moved only when countZeroSlots is 0 or limit is 0.
        if ((FrameBuilder.countZeroSlots(screen) != 0) && (screen.limit != 0)) {
            return;
        }
        GameState nextRow = LineLayout.getEntry(slot + 1, (GameState) screen.slots[2]);
        FrameBuilder.setPosition((short) LineLayout.pair(LineLayout.getLength(nextRow), ActionRules.getCursor(nextRow))[0],
                (short) (LineLayout.pair(LineLayout.getLength(row), ActionRules.getCursor(row))[1] + height),
                nextRow);
    }

    /**
     * The scroll offset is clamped to 0 up to the content size minus the viewport size. If the
     * content is smaller, the upper bound is negative.
     */
    public static void setExtent(short offset, GameState view) {
        view.mode = ((short) LineLayout.clamp(offset, 0, (short) (getTimeout((GameState) view.slots[11]) - getTimeout((GameState) view.slots[2]))));
    }

    public static void advanceState(GameState state) {
        switch (state.kind) {
        case 167:
            GameState target = (GameState) FrameBuilder.nextItem(2, (GameState) ((GameState) state.slots[1]).slots[0]);
            GameState player = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
            boolean paired = FrameBuilder.resolveNode((GameState) player.slots[10]) == null ? false : LineLayout
                    .findIndexField(FrameBuilder.resolveNode((GameState) player.slots[10])) == 2;
            // slots[3] holds flags that hide each item. Item 2 appears in either its paired or its
            // unpaired form, picked by index field 2, and only when flag 1 is clear.
            boolean showPaired = (paired) && (!((boolean[]) state.slots[3])[1]);
            player = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
            boolean unpaired = FrameBuilder.resolveNode((GameState) player.slots[10]) == null ? false : LineLayout
                    .findIndexField(FrameBuilder.resolveNode((GameState) player.slots[10])) != 2;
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
            FrameBuilder.applyState(2, (showUnpaired) || (showPaired), state);
            FrameBuilder.applyState(5, show5, state);
            FrameBuilder.applyState(4, show4, state);
            FrameBuilder.applyState(3, show3, state);
            FrameBuilder.applyState(6, show6, state);
            FrameBuilder.applyState(7, show7, state);
            FrameBuilder.applyState(8, show8, state);
            break;
        case 161:
            LineLayout.resetFlags((GameState) state.slots[0]);
            GameState script = ((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[11]);
            normalizeKind(script);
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
                    // Kind-132 receivers also record what was visited: command 0 uses argument,
                    // command 10 uses argument + 4, and command 13 marks its own list.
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
                    FrameBuilder.removeFromList(caption);
                    setSelection(false, caption);
                    GameState captionTarget = (GameState) state.slots[1];
                    script.stats[1]++;
                    int textId = ActionRules.lookupValue(script.stats[1], script);
                    ActionRules.setOperand(fetchText(textId), captionTarget);
                }
            }
            break;
        case 98:
            // mode is 1 only when stats[0] is 0 or 1 and stats[1] is not positive.
            state.mode = ((short) (((state.stats[0] == 0) || (state.stats[0] == 1)) && (state.stats[1] <= 0) ? 1 : 0));
            break;
        default:
            state.stats[2] = (state.stats[1]);
            state.stats[1] = getIndex((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
            // The index is checked against the previous one: an unset previous (-1) or an index
            // that did not drop just rewrites the number. A drop starts the counter and queues the
            // state once.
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
                ActionRules.addIfAbsent(state);
            }
            break;
        }
    }
}
