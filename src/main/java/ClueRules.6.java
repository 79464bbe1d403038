import javax.microedition.rms.RecordStore;

/**
 * Routes UI action IDs to screen and state changes and sets up tree nodes, layouts and stored
 * records for them.
 */
public final class ClueRules {

    /**
     * Action dispatch runs in three stages: fixed parent actions, then screen actions, then
     * settings actions on the root's slot 10 subtree. Returns false only if no stage knows the ID.
     */
    private static boolean handleAction(int actionId, GameState wd) {
        boolean handled = true;
        GameState current = (GameState) wd.slots[0];
        if (actionId == -61) {
            GameState p = LineLayout.getParent(current);
            if (p != null) {
                ActionRules.markActive(p);
            }
        } else if (actionId == -62) {
            GameState p = LineLayout.getParent(current);
            if (p != null) {
                FrameBuilder.dismiss(p);
            }
        } else if (actionId == -76) {
            GameState p = LineLayout.getParent(current);
            // Character index 24 blocks both marking and presenting screen -42. The inner null
            // check repeats the outer one.
            if (p != null && charIndex(p) != 24) {
                if (p != null) {
                    ActionRules.markActive(p);
                }
                LineLayout.present(FrameBuilder.screenFor(-42, wd), wd);
            }
        } else if (actionId == -77) {
            FrameBuilder.goBack(wd);
        } else {
            handled = false;
        }
        // x carries the result forward; a later stage only runs while no earlier stage has handled
        // the ID.
        boolean x = handled;
        if (!handled) {
            x = true;
            GameState first = (GameState) wd.slots[0];
            switch (actionId) {
                case -75: {
                    FrameBuilder.goBack(wd);
                    break;
                }
                case -74: {
                    int[] rt = new int[]{
                        -11, -10, -4, -9, -6, 0
                    };
                    // rt ends with 0 as a sentinel, so the loop stops there and 0 can never be
                    // used as a screen ID in the list.
                    for (int m = 0; rt[m] != 0; ++m) {
                        // Screen -6 is attached only when both the effective level and the
                        // settings' level value equal 2. A selection of 2 defers to the current
                        // level.
                        if (rt[m] == -6) {
                            GameState settings = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[10];
                            short level;
                            if ((level = settings.selection) == 2) {
                                level = FrameBuilder.currentLevel();
                            }
                            if (level != 2 || getLevelValue(settings) != 2) {
                                continue;
                            }
                        }
                        FrameBuilder.attach(FrameBuilder.screenFor(rt[m], wd), (GameState) wd.slots[0]);
                    }
                    // Screen -42 is added last, after the listed screens, only while the root is
                    // not complete.
                    if (!isComplete(ActionRules.getRoot())) {
                        GameState owner = (GameState) wd.slots[0];
                        FrameBuilder.attach(FrameBuilder.screenFor(-42, wd), owner);
                    }
                    // The refresh runs after all attaches so it sees the final child set.
                    refreshState(LineLayout.getParent((GameState) wd.slots[0]), (GameState) wd.slots[1]);
                    break;
                }
                case -73: {
                    getByType(0, first);
                    LineLayout.present(FrameBuilder.screenFor(-11, wd), wd);
                    break;
                }
                case -72: {
                    GameState p = LineLayout.getParent((GameState) wd.slots[0]);
                    // Character index 36 skips the refresh.
                    if (p != null && charIndex(p) != 36) {
                        refreshState(p, (GameState) wd.slots[1]);
                    }
                    break;
                }
                case -60: {
                    FrameBuilder.goBack(wd);
                    break;
                }
                case -47: {
                    getByType(0, first);
                    break;
                }
                default: {
                    // Any ID without its own case is tried as a screen ID; it falls to the third
                    // stage only when no screen exists for it.
                    GameState screen = FrameBuilder.screenFor(actionId, wd);
                    if (screen != null) {
                        LineLayout.present(screen, wd);
                        break;
                    }
                    x = false;
                    break;
                }
            }
        }
        if (!x) {
            GameState root = ActionRules.getRoot();
            GameState se = (GameState) ((GameState) root.slots[10]).slots[17];
            x = true;
            switch (actionId) {
                case -81: {
                    // When the settings node has a selected line, -81 goes to code -32 instead of
                    // clearing slot 0 and going to code 4.
                    if (LineLayout.getLineIndex((GameState) ((GameState) root.slots[10]).slots[14]) != -1) {
                        matchesCode(-32, wd);
                        break;
                    }
                    clearSlot(0, (GameState) ((GameState) root.slots[10]).slots[14]);
                    matchesCode(4, wd);
                    break;
                }
                case -66: {
                    // After the reset, -66 reuses the -73 path: type 0 lookup, then screen -11.
                    resetState(root);
                    matchesCode(-73, wd);
                    break;
                }
                case -65: {
                    clearSlot(1, (GameState) ((GameState) root.slots[10]).slots[14]);
                    matchesCode(4, wd);
                    break;
                }
                case -64: {
                    GameState p = LineLayout.getParent((GameState) wd.slots[0]);
                    if (p != null) {
                        LineLayout.refreshNodeCache(p);
                    }
                    break;
                }
                case -63: {
                    clearSlot(0, (GameState) ((GameState) root.slots[10]).slots[14]);
                    matchesCode(4, wd);
                    break;
                }
                case -59: {
                    ActionRules.enterState(root);
                    break;
                }
                case -58: {
                    se.mode = 0;
                    break;
                }
                case -57: {
                    se.mode = 1;
                    break;
                }
                case -56: {
                    ActionRules.setGlobalFlag(false);
                    break;
                }
                case -55: {
                    ActionRules.setGlobalFlag(true);
                    break;
                }
                case -49: {
                    setVisible(false, se);
                    break;
                }
                case -48: {
                    setVisible(true, se);
                    break;
                }
                case 6: {
                    ActionRules.focusOn((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]);
                    // Focusing the settings node comes first, then -47 and -11 run in that order
                    // through the same dispatch.
                    matchesCode(-47, wd);
                    matchesCode(-11, wd);
                    break;
                }
                case 54: {
                    clearSlot(3, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]);
                    matchesCode(-73, wd);
                    break;
                }
                case 93: {
                    clearSlot(8, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]);
                    matchesCode(4, wd);
                    break;
                }
                default: {
                    x = false;
                }
            }
        }
        return x;
    }

    /**
     * Recurses through slot 1 until it reaches a kind-27 node. A chain with no kind 27 ends in a
     * null dereference or never ends.
     */
    public static int getLength(GameState state) {
        return state.kind != 27 ? getLength((GameState) state.slots[1]) : state.stats[1];
    }

    /**
     * Resets a node by kind. Kinds 18 and 203 recurse into a child, so a cycle there would not
     * end. Unlisted kinds only reset the counters their flags enable.
     */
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
                ActionRules.addIfAbsent(state);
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
                // The three checks compare the same root mode, so at most one is true and id goes
                // to 0, 1 or 2. The value 3 is never kept.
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
                    ActionRules.addIfAbsent(dstNode);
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
                    // This matches kind 100 except that the child tree is freed after its mode is
                    // set and before it is re-added.
                    LineLayout.freeTree((GameState) state.slots[11]);
                    GameState dstNode = (GameState) state.slots[11];
                    dstNode.stats[1] = 1;
                    dstNode.stats[0] = 0;
                    ActionRules.addIfAbsent(dstNode);
                }
                return;
            }
            case 167: {
                // Kind 167 is only set up once. stats[0] becomes 1 here, so later resets skip it
                // until something clears it.
                if (state.stats[0] == 0) {
                    ActionRules.chooseGroup(15, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
                    advanceState(state);
                    ActionRules.addIfAbsent(state);
                    FrameBuilder.resetCounter((GameState) state.slots[6]);
                    state.stats[0] = 1;
                    updateFlag(state);
                    int n;
                    // Level 1 is replaced by 2, so stats[1] is never left at 1 by this step.
                    if ((n = FrameBuilder.findEnabledLevel(1, state)) == 1) {
                        n = 2;
                    }
                    state.stats[1] = n;
                    refreshScroll(false, state);
                }
                return;
            }
            case 177: {
                ActionRules.addIfAbsent(state);
                FrameBuilder.resetCounter((GameState) state.slots[3]);
                state.stats[0] = 0;
                state.stats[1] = 250;
                LineLayout.setFlagValue(true, (GameState) state.slots[2]);
                return;
            }
            case 203: {
                LineLayout.setFlagValue(true, (GameState) state.slots[6]);
                FrameBuilder.setRegion(4, 0, 8, -14, state);
                ActionRules.addIfAbsent(state);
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

    /**
     * Moves the node under owner only when slots 2 and 3 differ. If they are equal the node stays
     * where it is.
     */
    public static void relink(GameState owner, GameState node) {
        if ((GameState) node.slots[2] != (GameState) node.slots[3]) {
            ActionRules.unlinkChild(owner, node);
            FrameBuilder.link(owner, node);
        }
    }

    /**
     * Lays out a header box whose height follows the row count. The selected child is detached
     * while its source changes and reattached at its old index.
     */
    public static void layoutChildren(Block block, Block block2, Block block3, Block block4, GameState state) {
        ActionRules.setFocusState(true, state);
        GameState c = LineLayout.nodeAt(0, (GameState) state.slots[2]);
        GameState c2 = LineLayout.nodeAt(4, c);
        int n = ActionRules.indexOfChild(c2);
        GameState wd = ActionRules.getSelectedChild(c2);
        FrameBuilder.reparent(null, c2);
        ActionRules.setSourceAndRefresh(new Block(block), c2);
        short h = c2.flags[2];
        short n3 = LineLayout.unpack(getExtent(c), LineLayout.getDepth(c))[1];
        // Height is rows times item height plus 2 + 2 padding; 3 rows of 10 give 34.
        int n2 = h * getItemHeight(c2) + 2 + 2;
        shiftPosition(n2, n3, state);
        setPosition(LineLayout.unpack(getExtent(c), LineLayout.getDepth(c))[0], (short) n2, c);
        GameState c3 = LineLayout.nodeAt(0, c);
        GameState c4 = LineLayout.nodeAt(1, c);
        GameState c5 = LineLayout.nodeAt(2, c);
        GameState c6 = LineLayout.nodeAt(3, c);
        setPosition(LineLayout.unpack(getExtent(c5), LineLayout.getDepth(c5))[0], (short) (n2 - LineLayout.unpack(getExtent(c3), LineLayout.getDepth(c3))[1]), c5);
        FrameBuilder.setPosition(LineLayout.unpack(LineLayout.getLength(c5), ActionRules.getCursor(c5))[0], LineLayout.unpack(getExtent(c3), LineLayout.getDepth(c3))[1], c5);
        setPosition(LineLayout.unpack(getExtent(c6), LineLayout.getDepth(c6))[0], (short) (n2 - LineLayout.unpack(getExtent(c4), LineLayout.getDepth(c4))[1]), c6);
        FrameBuilder.reparent(wd, c2);
        // Reinsertion is skipped when the old index was last or unknown, because reparenting
        // already appends at the end.
        if (n != -1 && n != ActionRules.countChildren(wd) - 1) {
            FrameBuilder.insertAt(c2, LineLayout.nodeAt(n, wd), wd);
        }
        // The child is centred vertically: (34 - 20) / 2 = 7 for a child 20 high.
        FrameBuilder.setPosition(LineLayout.unpack(LineLayout.getLength(c2), ActionRules.getCursor(c2))[0], (short) ((n2 - LineLayout.unpack(getExtent(c2), LineLayout.getDepth(c2))[1]) / 2), c2);
        GameState footer = LineLayout.nodeAt(1, (GameState) state.slots[2]);
        FrameBuilder.setPosition(LineLayout.unpack(LineLayout.getLength(footer), ActionRules.getCursor(footer))[0], (short) n2, footer);
        appendIndexed(0, block2, state);
        appendIndexed(1, block3, state);
        appendIndexed(2, block4, state);
        // With a nonzero selection the three text blocks are also kept as copies in slots 3 to 5.
        if (state.selection != 0) {
            state.slots[3] = null;
            state.slots[4] = null;
            state.slots[5] = null;
            state.slots[3] = new Block(block2);
            state.slots[4] = new Block(block3);
            state.slots[5] = new Block(block4);
        }
        LineLayout.relayout(state);
    }

    public static int getOffset(GameState state) {
        return state.kind != 27 ? getOffset((GameState) state.slots[1]) : state.stats[5];
    }

    /**
     * Direction 0 moves forward while stats[5] is below stats[2] - 1. Direction 1 moves back while
     * it is above 0. Other values never move.
     */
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
                        if (ActionRules.isLinked(state, childAt(i, target))) {
                            boolean flag = ((byte) target.flags[3] & 4) != 0;
                            LineLayout.emitFlag(i, flag, target);
                            ActionRules.traverse(target, -111, param, target);
                            // stop scanning after the first match
                            i = target.stats[1];
                        }
                    }
                }
                // Kind 9 always passes the operation on after the optional -124 scan.
                return FrameBuilder.handleOperation(state, op, param, target);
            }
            case 140: {
                return FrameBuilder.handleOperation(state, op, param, target);
            }
            case 148: {
                // Only ops -121 to -119 with param 5 are handled. -121 unmutes and the other two
                // mute.
                if (op >= -121 && op <= -119 && param == 5) {
                    LineLayout.setMuted(op != -121, target);
                    return true;
                }
                return false;
            }
            case 156: {
                switch (op) {
                    case -118: {
                        FrameBuilder.reparent(null, state);
                        return true;
                    }
                    case -117: {
                        GameState root = ActionRules.getRoot();
                        byte dMode = (byte) root.flags[4];
                        GameState dBg = dMode == 1 ? (GameState) root.slots[5] : (GameState) target.slots[4];
                        GameState c = null;
                        if (dBg != null) {
                            if (ActionRules.getSelectedChild(target) == null) {
                                c = ActionRules.getSelectedChild(dBg);
                            }
                            if (dMode == 1) {
                                ActionRules.traverse(dBg, -116, -1, target);
                                root.slots[5] = target;
                            } else if (dMode == 2) {
                                FrameBuilder.reparent(null, dBg);
                            }
                            if (c != null) {
                                FrameBuilder.reparent(c, target);
                            }
                        }
                        // The root's counter and mode flag are cleared on every -117, even when no
                        // background node exists.
                        root.stats[1] = 0;
                        LineLayout.replaceChildren(target, ActionRules.getRoot());
                        root.flags[4] = 0;
                        return true;
                    }
                    case -116: {
                        GameState next;
                        // Walks the slot 4 chain from state to target, cutting each link before
                        // traversing. If target is not on the chain, this hits null.
                        for (GameState c = state; c != target; c = next) {
                            next = (GameState) c.slots[4];
                            c.slots[4] = null;
                            ActionRules.traverse(c, -118, -1, next);
                        }
                        return true;
                    }
                    case -115: {
                        // While a parent link exists the op climbs one level. Only the top node
                        // restores the root's slot 5 and picks the next background.
                        if ((GameState) target.slots[4] != null) {
                            FrameBuilder.reparent(null, target);
                            ActionRules.traverse(state, op, param, (GameState) target.slots[4]);
                            return true;
                        }
                        GameState root = ActionRules.getRoot();
                        ActionRules.traverse((GameState) root.slots[5], -116, -1, target);
                        root.slots[5] = target;
                        root.flags[4] = 0;
                        GameState top = ActionRules.getRoot();
                        GameState dBg = (GameState) top.slots[5];
                        // Reading dBg.slots[4] assumes slot 5 is non-null here, which holds
                        // because target was just stored there.
                        GameState ds = (GameState) dBg.slots[4];
                        if (ds != null) {
                            GameState dAp = ActionRules.getRoot();
                            dAp.flags[4] = 1;
                            LineLayout.replaceChildren(dAp, ActionRules.getRoot());
                            ActionRules.traverse((GameState) dAp.slots[5], -117, -3, ds);
                        } else {
                            LineLayout.replaceChildren(top, ActionRules.getRoot());
                            top.slots[5] = null;
                            FrameBuilder.reparent(null, dBg);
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

    public static void appendLabel(Block name, int i) {
        Block fb = new Block(LineLayout.resourceText((short) 179));
        FrameBuilder.copyText(LineLayout.concat(fb, name), fetchText(70 + i), ActionRules.textLength(fb.code), name);
    }

    /**
     * Steps the active selector one entry back, or forward when {@code reset} is set,
     * wrapping around and skipping entries that are not available.
     */
    public static void layoutScrollbars(boolean reset, GameState state) {
        // Selector mode 0 does nothing. Mode 1 uses slot 6 with indices 0–6, and mode 2 uses slot
        // 7 with indices 0–9.
        if (state.stats[3] == 0) return;
        int limit = 0;
        int step = -1;
        int wrapTo = state.stats[3] == 2 ? 9 : 6;
        if (reset) {
            limit = state.stats[3] == 2 ? 9 : 6;
            step = 1;
            wrapTo = 0;
        }
        if (state.stats[3] == 1) {
            if (((GameState) state.slots[6]).stats[2] != limit) {
                LineLayout.emitFlag(((GameState) state.slots[6]).stats[2] + step, false, (GameState) state.slots[6]);
            } else {
                LineLayout.emitFlag(wrapTo, false, (GameState) state.slots[6]);
            }
            state.stats[0] = ((GameState) state.slots[6]).stats[2];
            GameState ctxNode = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
            // An unavailable entry is skipped by recursion. Index 0 (value -1) always counts as
            // available. If none is available, this recursion never ends.
            if (!LineLayout.hasEntry(state.stats[0] - 1, ctxNode) && state.stats[0] - 1 != -1) {
                layoutScrollbars(reset, state);
                return;
            }
        } else if (state.stats[3] == 2) {
            if (((GameState) state.slots[7]).stats[2] != limit) {
                LineLayout.emitFlag(((GameState) state.slots[7]).stats[2] + step, false, (GameState) state.slots[7]);
            } else {
                LineLayout.emitFlag(wrapTo, false, (GameState) state.slots[7]);
            }
            state.stats[2] = ((GameState) state.slots[7]).stats[2];
            GameState ctxNode = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
            if (!ActionRules.hasTargetInRange(state.stats[2] - 1, ctxNode) && state.stats[2] - 1 != -1) {
                layoutScrollbars(reset, state);
            }
        }
    }

    /**
     * Repaints only if following selected children from state ends at the root.
     */
    public static void propagateToRoot(boolean newVal, GameState state) {
        GameState sym = state;
        GameState top;
        do {
            top = sym;
            sym = ActionRules.getSelectedChild(sym);
        } while (sym != null);
        if (top == ActionRules.getRoot()) {
            FrameBuilder.invalidate(state);
            FrameBuilder.repaint(newVal, state);
        }
    }

    public static void layoutCells(GameState state, int pageW, int gridW, GameState target) {
        // The six cells are consecutive children from index gridW to gridW + 5.
        int n = gridW + 1;
        GameState c = LineLayout.nodeAt(gridW, state);
        int n2 = n + 1;
        GameState c2 = LineLayout.nodeAt(n, state);
        n = n2 + 1;
        GameState c3 = LineLayout.nodeAt(n2, state);
        n2 = n + 1;
        GameState c4 = LineLayout.nodeAt(n, state);
        GameState c5 = LineLayout.nodeAt(n2, state);
        GameState c6 = LineLayout.nodeAt(n2 + 1, state);
        // Each cell pair is right-aligned to pageW. A zero or negative pageW leaves positions
        // unchanged.
        if (pageW > 0) {
            setPosition((short) pageW, LineLayout.unpack(getExtent(state), LineLayout.getDepth(state))[1], state);
            setPosition((short) (pageW - LineLayout.unpack(getExtent(c2), LineLayout.getDepth(c2))[0]), LineLayout.unpack(getExtent(c), LineLayout.getDepth(c))[1], c);
            FrameBuilder.setPosition(LineLayout.unpack(getExtent(c), LineLayout.getDepth(c))[0], LineLayout.unpack(LineLayout.getLength(c2), ActionRules.getCursor(c2))[1], c2);
            setPosition((short) (pageW - LineLayout.unpack(getExtent(c4), LineLayout.getDepth(c4))[0]), LineLayout.unpack(getExtent(c3), LineLayout.getDepth(c3))[1], c3);
            FrameBuilder.setPosition(LineLayout.unpack(getExtent(c3), LineLayout.getDepth(c3))[0], LineLayout.unpack(LineLayout.getLength(c4), ActionRules.getCursor(c4))[1], c4);
            setPosition((short) (pageW - LineLayout.unpack(getExtent(c6), LineLayout.getDepth(c6))[0]), LineLayout.unpack(getExtent(c5), LineLayout.getDepth(c5))[1], c5);
            FrameBuilder.setPosition(LineLayout.unpack(getExtent(c5), LineLayout.getDepth(c5))[0], LineLayout.unpack(LineLayout.getLength(c6), ActionRules.getCursor(c6))[1], c6);
        }
        if (target != null) {
            attachChild(target, c);
            attachChild(target, c2);
            attachChild(target, c3);
            attachChild(target, c4);
            attachChild(target, c5);
            attachChild(target, c6);
        }
    }

    public static Block getLabel(GameState state) {
        return ActionRules.decorate(new Block(textAt(resolveIndex(LineLayout.getIndex((GameState) state.slots[1]), state))), state);
    }

    public static void loadFromRecordStore(Block name, byte mode, int initialData, boolean b, GameState state) {
        state.slots[1] = new byte[4];
        state.selection = mode;
        state.stats[3] = -1;
        state.slots[2] = new Block(name);
        switch ((byte) state.selection) {
            case 0: {
                if (state.stats[3] < 0) {
                    Block storeName = (Block) state.slots[2];
                    int sz = 0;
                    RecordStore rs = null;
                    try {
                        // Opening with create-if-missing set to true makes the store exist
                        // afterwards even when the probe finds no data; any failure leaves sz at
                        // 0.
                        rs = RecordStore.openRecordStore(FrameBuilder.textOf(storeName, 0, ActionRules.textLength(storeName.code)), true);
                        // Only the record with the highest issued ID is probed for its size; if it
                        // was deleted or none exists, the exception leaves sz at 0.
                        sz = rs.getRecordSize(rs.getNextRecordID() - 1);
                    } catch (Exception exception) {}
                    // Closing is done in its own try so a failed probe still releases the store;
                    // close errors are swallowed as well.
                    try {
                        if (rs != null) {
                            rs.closeRecordStore();
                        }
                    } catch (Exception exception) {}
                    // stats[3] was set to -1 above, so a missing or empty record keeps it negative
                    // and the buffer below is never allocated.
                    if (sz > 0) {
                        state.stats[3] = sz;
                    }
                }
                state.stats[0] = state.stats[3];
                // A non-positive size leaves slots[0] as it was, so the read only runs when the
                // probe found data or an earlier buffer is still present.
                if (state.stats[0] > 0) {
                    state.slots[0] = new byte[state.stats[0]];
                }
                if ((byte[]) state.slots[0] != null) {
                    byte[] data = FrameBuilder.readWriteRecord((Block) state.slots[2], null, 0, false);
                    state.slots[0] = data;
                    int n;
                    if ((byte[]) state.slots[0] == null) {
                        n = -1;
                    } else {
                        // After a successful read, stats[0], stats[3] and stats[2] all hold the
                        // payload length and the read cursor stats[1] starts just past the header.
                        state.stats[0] = ((byte[]) state.slots[0]).length;
                        state.stats[3] = state.stats[0];
                        int len = state.stats[0];
                        state.stats[2] = len;
                        state.stats[1] = getDefaultSize();
                        n = len;
                    }
                    if (n != -1) {
                        int valid;
                        // the stored header checksum has to match the payload behind it
                        if (state.stats[3] > getDefaultSize()) {
                            // The CRC-32 covers only the bytes after the header; with a default
                            // size of 4 and a 20-byte record it covers bytes 4 to 19, 16 bytes.
                            int m = (int) LineLayout.crc32((byte[]) state.slots[0], getDefaultSize(), state.stats[2] - getDefaultSize());
                            // The cursor is moved to 0 so the stored checksum is read from the
                            // start of the header, then put back behind the header.
                            state.stats[1] = 0;
                            int a = FrameBuilder.readInt(state);
                            state.stats[1] = getDefaultSize();
                            valid = m == a ? 1 : 0;
                        } else {
                            valid = 0;
                        }
                        // mode ends as 1 only for a record whose checksum matches; every other
                        // path in this case leaves 0.
                        state.mode = (short) valid;
                        return;
                    }
                }
                state.mode = 0;
                return;
            }
            case 1:
            case 2: {
                // Modes 1 and 2 start a fresh buffer with room for the header plus initialData
                // bytes; cursor, length and limit all begin at the header end, and mode 1 marks it
                // usable.
                int n = getDefaultSize();
                state.stats[0] = initialData + n;
                state.slots[0] = new byte[state.stats[0]];
                state.stats[3] = n;
                state.stats[1] = n;
                state.stats[2] = n;
                state.mode = 1;
                break;
            }
            default:
                break;
        }
    }

}
