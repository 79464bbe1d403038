import java.util.Vector;

public final class FrameBuilder {

    // Dispatches an input code to the handler for the screen kind of ctx.
    // Returns true when the code was consumed.
    public static boolean handleStateEvent(int flag, GameState ctx) {
        switch (ctx.kind) {
            case 0: {
                boolean applied = true;
                // The board node is reached as root slot 10, then slot 13. Several branches below
                // pass this raw node, not the resolved target, to applyOpcode.
                GameState target = resolveNode((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                // Only codes 30, 11, 9, 31 and 29 are consumed here. Any other code leaves applied
                // false, so the caller can offer it elsewhere.
                if (flag == 30) {
                    ActionRules.paintByType(target);
                    ActionRules.applyOpcode(5, getCounter(target), 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                    ActionRules.setState(4, ctx);
                } else if (flag == 11) {
                    // Code 11 paints the target only when its length is 5. The move to state 4
                    // happens either way.
                    if (ClueRules.getLength(target) == 5) {
                        ActionRules.paintByType(target);
                    }
                    ActionRules.setState(4, ctx);
                } else if (flag == 9) {
                    ActionRules.paintByType(target);
                    ActionRules.applyOpcode(5, getCounter(target), 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                    ActionRules.setState(5, ctx);
                } else if (flag == 31) {
                    ActionRules.paintByType(target);
                    ClueRules.layoutByType(ctx);
                } else if (flag == 29) {
                    // The node is resolved again rather than reusing target, so it reflects the
                    // board as it stands at this point.
                    GameState nextNode = resolveNode((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                    // A length of 2 takes the slow path that picks an action type and rebuilds
                    // frame 18 or 19. Any other length just repaints and lays out.
                    if (ClueRules.getLength(nextNode) != 2) {
                        ActionRules.paintByType(nextNode);
                        ClueRules.layoutByType(ctx);
                    } else {
                        int currentType = ((GameState) ctx.slots[6]).stats[0];
                        int slot = currentType;
                        int actionType = ((int[]) ctx.slots[7])[currentType];
                        // When the preferred type is already in nextNode, a replacement is chosen,
                        // and how depends on countMissing.
                        if (ClueRules.containsValue(actionType, nextNode)) {
                            // With two missing, the type at index 2 is used, but slot keeps the
                            // old current type.
                            if (LineLayout.countMissing(ctx) == 2) {
                                actionType = ((int[]) ctx.slots[7])[2];
                            } else if (LineLayout.countMissing(ctx) == 1) {
                                // With one missing, slots are scanned from index 1 onward until a
                                // type is not yet in nextNode. The loop has no upper bound, so
                                // ctx.slots[7] must hold such a type within range, or the scan
                                // runs off the array.
                                slot = 0;
                                for (; ClueRules.containsValue(actionType, nextNode); actionType = ((int[]) ctx.slots[7])[slot]) {
                                    slot++;
                                }
                            }
                        }

                        // slot is the index cleared in the slot-6 node's arrays. It matches the
                        // type taken from ctx.slots[7] except in the two-missing case.
                        markIndex(actionType, nextNode);
                        ((int[]) ((GameState) ctx.slots[6]).slots[7])[slot] = 0;
                        setIntAt(slot, 0, (GameState) ctx.slots[6]);
                        LineLayout.resetSequence((GameState) ctx.slots[6]);
                        int mappedType;
                        // Action type 2 maps to frame 18, and every other type maps to 19.
                        if (actionType == 2) {
                            mappedType = 18;
                        } else {
                            mappedType = 19;
                        }
                        ActionRules.mapAndSetFrame(mappedType, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
                        ActionRules.applyOpcode(6, 0, 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                        ClueRules.resetNode((GameState) ctx.slots[5]);
                        ActionRules.paintByType(nextNode);
                        ClueRules.layoutByType(ctx);
                    }
                } else {
                    applied = false;
                }
                return applied;
            }
            case 10: {
                boolean applied = true;
                if (flag == 27) {
                    // Code 27 with indent 2 only adds ctx. Any other indent paints the resolved
                    // node and applies the action.
                    if (LineLayout.findIndent(resolveNode((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])) == 2) {
                        ActionRules.addIfAbsent(ctx);
                    } else {
                        ActionRules.paintByType(resolveNode((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]));
                        applyAction(ctx);
                    }
                } else if (flag == 32) {
                    handleCommand(ctx);
                } else {
                    applied = false;
                }
                return applied;
            }
            case 18: {
                boolean handled = false;
                // Code 80 shows the panel in slot 14 before processing. Codes 81 and 82 hide it
                // again after the common default action.
                if (flag == 80) {
                    LineLayout.setVisible(true, (GameState) ctx.slots[14]);
                    setRegion(7, 81, 3, 82, ctx);
                    handled = true;
                    LineLayout.processCommand(ctx);
                } else if (flag == 81 || flag == 82) {
                    ActionRules.setDefaultAction(ctx);
                    if (flag == 81) {
                        GameState spriteCtx = (GameState) ctx.slots[14];
                        // Entries 0 to 11 are copied only for child types the board holds. Stored
                        // values are the sprite's stats minus 1, for example stats[0]=3 is stored
                        // as 2.
                        for (int i = 0; i < 12; i++) {
                            if (ClueRules.hasChildType(i, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])) {
                                ClueRules.setEntry(i, ((GameState[]) spriteCtx.slots[16])[i].stats[0] - 1, ((GameState[]) spriteCtx.slots[16])[i].stats[2] - 1,
                                        (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                            }
                        }
                        GameState actionRoot = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
                        // The opcode 32 argument is the panel's stats[2], which is read after the
                        // entries are written.
                        ActionRules.applyOpcode(32, ((GameState) ctx.slots[14]).stats[2], 0, actionRoot);
                        ClueRules.updateFlags(ctx);
                        if ((GameState) ctx.slots[13] != null) {
                            refreshSelection((GameState) ctx.slots[13]);
                        }
                    }
                    LineLayout.setVisible(false, (GameState) ctx.slots[14]);
                    handled = true;
                    LineLayout.processCommand(ctx);
                }
                // Codes this case did not handle fall through to ClueRules.handleCommand, and
                // false is returned only when that declines too.
                if (!handled && !ClueRules.handleCommand(flag, ctx)) {
                    return false;
                }
                return true;
            }
            case 31:
            case 90:
            case 105:
                return ClueRules.handleCommand(flag, ctx);
            case 33: {
                boolean applied = true;
                switch (flag) {
                    case -60:
                        // Code -60 acts only when both readiness checks on the slot-5 node pass.
                        // Otherwise nothing changes, yet applied stays true.
                        if (isReady2((GameState) ctx.slots[5]) && ClueRules.isReady((GameState) ctx.slots[5])) {
                            setState(1, (GameState) ctx.slots[2]);
                            ActionRules.visitNode((GameState) ctx.slots[5]);
                            setRegion(0, 14, 8, -14, ctx);
                        }
                        break;
                    case 7:
                        ActionRules.setState(1, ctx);
                        break;
                    case 8:
                        ActionRules.setState(11, ctx);
                        break;
                    case 9: {
                        int nextState;
                        // A findIndexField of 1 leads to state 5. Every other value leads to state
                        // 10.
                        if (LineLayout.findIndexField(resolveNode((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])) == 1) {
                            nextState = 5;
                        } else {
                            nextState = 10;
                        }
                        ActionRules.setState(nextState, ctx);
                        break;
                    }
                    case 10:
                        ActionRules.setState(9, ctx);
                        break;
                    case 12:
                        ActionRules.setState(2, ctx);
                        break;
                    case 14:
                        // The slot-5 node must pass isReady2 before anything happens. If it does
                        // not, code 14 still reports applied.
                        if (isReady2((GameState) ctx.slots[5])) {
                            if (ClueRules.isReady((GameState) ctx.slots[5])) {
                                GameState selector = (GameState) ctx.slots[5];
                                // When a selection exists (stats[1] != -1) and its item has
                                // flags[1] set, the item's base flag is sent recursively to the
                                // owner, and that result is returned.
                                if (selector.stats[1] != -1) {
                                    GameState item = (GameState) nextItem(selector.stats[1], (GameState) ((GameState) selector.slots[1]).slots[0]);
                                    if (item.flags[1] != 0) {
                                        GameState owner = (GameState) selector.slots[0];
                                        applied = handleStateEvent(ActionRules.getBaseFlag(item), owner);
                                        break;
                                    }
                                }
                                // A ready selector with no usable item reports the code as
                                // unhandled.
                                applied = false;
                                break;
                            }
                            // This point is reached only when the selector is not ClueRules-ready.
                            // Its prompt region is then armed so that code -60 comes back here.
                            setState(2, (GameState) ctx.slots[2]);
                            ClueRules.setState((GameState) ctx.slots[5]);
                            setRegion(10, 14, 3, -60, ctx);
                        }
                        break;
                    case 33:
                        LineLayout.applyMode(1, (GameState) ctx.slots[2]);
                        break;
                    case 34:
                        LineLayout.applyMode(2, (GameState) ctx.slots[2]);
                        break;
                    default:
                        applied = false;
                        break;
                }
                return applied;
            }
            case 51: {
                boolean consumed = false;
                // Items 6 and 7 of the slot-6 node give the two button flags that, along with -45,
                // trigger the title copy.
                GameState first = (GameState) nextItem(6, (GameState) ctx.slots[6]);
                GameState second = (GameState) nextItem(7, (GameState) ctx.slots[6]);
                // Code 0 never takes this branch, even when a button's base flag is 0.
                if (flag != 0 && (flag == -45 || flag == ActionRules.getBaseFlag(first) || flag == ActionRules.getBaseFlag(second))) {
                    Block title = (Block) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[12]).slots[1];
                    // The title block at root 10, 12, 1 is overwritten with the block chosen by
                    // the slot-15 selection index.
                    ClueRules.copyBlock((Block) ((GameState[]) ctx.slots[21])[((GameState) ctx.slots[15]).stats[2]].slots[1], title);
                    // When the slot-22 list is empty (stats[1] <= 0), consumed stays false after
                    // the copy.
                    if (((GameState) ctx.slots[22]).stats[1] > 0) {
                        consumed = ClueRules.isEnabled((int) ActionRules.getBaseFlag(ClueRules.getItem(((GameState) ctx.slots[22]).stats[2], (GameState) ctx.slots[22])));
                    }
                } else {
                    consumed = ClueRules.isEnabled(flag);
                }
                return consumed;
            }
            case 62: {
                boolean reset = ClueRules.isEnabled(flag);
                // Codes from -127 through -85 that ClueRules does not enable are turned into a
                // text code, stored in the params node (root 10, 17), and then checked as code
                // -75.
                if (!reset && flag <= -85 && flag >= -127) {
                    GameState root = ActionRules.getRoot();
                    GameState paramsCtx = (GameState) ((GameState) root.slots[10]).slots[17];
                    LineLayout.readState(root, ActionRules.getRoot());
                    // getCode's result is narrowed to short, so values outside -32768..32767 wrap.
                    short code = (short) ClueRules.getCode(flag);
                    ClueRules.fetchText(code);
                    ClueRules.storeCode(code, paramsCtx);
                    reset = ClueRules.isEnabled(-75);
                }
                return reset;
            }
            case 69: {
                boolean handled = false;
                boolean[] checkedGroupA = (boolean[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[1];
                boolean[] checkedGroupB = (boolean[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[2];
                boolean[] checkedGroupC = (boolean[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[0];

                GameState toggleNode = LineLayout.getFlagNode(2, ClueRules.getItem(((GameState) ctx.slots[14]).stats[2], (GameState) ctx.slots[14]));
                // index is the code's position in the slot-14 list. The offsets below assume the
                // three groups come in this order: 6 entries, then 9, then 8.
                int index = indexOfValue((GameState) ctx.slots[14], flag);
                boolean checked = true;

                // Codes 56 to 61 toggle group A at index, 62 to 70 toggle group B at index-6, and
                // 71 to 78 toggle group C at index-15. For example, code 72 at list index 16 flips
                // C[1].
                if (flag >= 56 && flag <= 78) {
                    if (flag >= 56 && flag <= 61) {
                        boolean toggled = !checkedGroupA[index];
                        checked = toggled;
                        checkedGroupA[index] = toggled;
                    }

                    if (flag >= 62 && flag <= 70) {
                        boolean toggled = !checkedGroupB[index - 6];
                        checked = toggled;
                        checkedGroupB[index - 6] = toggled;
                        GameState actionRoot = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
                        // Only group B changes reach the board, through opcode 34 with 1 for on
                        // and 0 for off. The flags and selection are then refreshed.
                        ActionRules.applyOpcode(34, index - 6, toggled ? 1 : 0, actionRoot);
                        ClueRules.updateFlags(ctx);
                        if ((GameState) ctx.slots[13] != null) {
                            refreshSelection((GameState) ctx.slots[13]);
                        }
                    }

                    if (flag >= 71 && flag <= 78) {
                        boolean toggled = !checkedGroupC[index - 6 - 9];
                        checked = toggled;
                        checkedGroupC[index - 6 - 9] = toggled;
                    }

                    // The toggle node's slot is set to 2 when the entry is now checked, and to 3
                    // when it is not.
                    ActionRules.setSlot(checked ? 2 : 3, toggleNode);
                    handled = true;
                }

                // processCommand runs for every code, handled or not, before the fallback check.
                LineLayout.processCommand(ctx);
                if (!handled && !ClueRules.handleCommand(flag, ctx)) {
                    return false;
                }
                return true;
            }
            case 91: {
                boolean refreshed = false;
                if (flag == 11) {
                    ActionRules.setState(4, ctx);
                    refreshed = true;
                } else if (flag == 91) {
                    ActionRules.applyOpcode(4, 0, 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                    LineLayout.clearSprites((GameState) ctx.slots[6]);
                    GameState activeNode = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
                    // Text 61 is the default prompt. It is kept when no later condition matches.
                    Block promptBlock = ClueRules.fetchText(61);
                    int headerType = LineLayout.getLineIndex((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]).slots[1]);

                    // The header type from root 10, 14, 1 comes first. After it come the board's
                    // target range checks, in order 0, 1, 2, not-3, 4.
                    if (headerType == 0) {
                        promptBlock = ClueRules.fetchText(162);
                    } else if (headerType == 1) {
                        promptBlock = ClueRules.fetchText(184);
                    } else if (ActionRules.hasTargetInRange(0, activeNode)) {
                        promptBlock = ClueRules.fetchText(56);
                    } else if (ActionRules.hasTargetInRange(1, activeNode)) {
                        Block bindPrompt = new Block(ClueRules.fetchText(57));
                        promptBlock = bindPrompt;
                        int threshold = activeNode.stats[2];
                        // The loop repeats until prepareBuffer returns false, which fills every
                        // placeholder in the copy with stats[2].
                        while (LineLayout.prepareBuffer(bindPrompt, threshold)) {
                        }
                    } else if (ActionRules.hasTargetInRange(2, activeNode)) {
                        promptBlock = ClueRules.fetchText(58);
                    } else if (!ActionRules.hasTargetInRange(3, activeNode)) {
                        promptBlock = ClueRules.fetchText(59);
                    } else if (ActionRules.hasTargetInRange(4, activeNode)) {
                        Block bindPrompt = new Block(ClueRules.fetchText(60));
                        promptBlock = bindPrompt;
                        int threshold = activeNode.stats[0];
                        while (ActionRules.appendIndexedBlock(bindPrompt, threshold)) {
                        }
                        // stats[3] takes priority over stats[2] and -1 means unset. Each pass
                        // replaces the first 181 marker until none remain.
                        if (activeNode.stats[3] != -1) {
                            int index = activeNode.stats[3];
                            int start;
                            do {
                                Block key = new Block(LineLayout.wrapShort((short) 181));
                                start = LineLayout.indexOfSub(key, bindPrompt);
                                if (start != -1) {
                                    // Text ids run from 195 upward by index, for example index 2
                                    // gives 197.
                                    spliceText(start, ClueRules.fetchText(195 + index), ActionRules.stringLength(key.value), bindPrompt);
                                }
                            } while (start != -1);
                        } else if (activeNode.stats[2] != -1) {
                            int index = activeNode.stats[2];
                            int start;
                            do {
                                Block key = new Block(LineLayout.wrapShort((short) 181));
                                start = LineLayout.indexOfSub(key, bindPrompt);
                                if (start != -1) {
                                    int textId;
                                    // Index 7 maps to string 28, and any other index maps to
                                    // 22+index, for example 3 gives 25.
                                    if (index == 7) {
                                        textId = 28;
                                    } else {
                                        textId = 22 + index;
                                    }
                                    spliceText(start, LineLayout.getString(textId),
                                            ActionRules.stringLength(key.value), bindPrompt);
                                }
                            } while (start != -1);
                        }
                    }
                    ActionRules.appendLabel(promptBlock, 6, (GameState) ctx.slots[0]);
                    refreshed = true;
                    // Code 94 is armed next, and it later dispatches the opcode.
                    setRegion(7, 11, 1, 94, ctx);
                } else if (flag == 92) {
                    LineLayout.clearSprites((GameState) ctx.slots[6]);
                    ActionRules.appendLabel(ClueRules.fetchText(46), 6, (GameState) ctx.slots[0]);
                    refreshed = true;
                    setRegion(11, 93, 12, 94, ctx);
                } else if (flag == 94) {
                    refreshed = true;
                    LineLayout.dispatchOpcode(ctx);
                }
                return refreshed;
            }
            case 99:
                return false;
            case 100: {
                // resultFlag can be remapped, for example 83 becomes 4, before it goes to the
                // fallback handler.
                int resultFlag = flag;
                boolean handled = false;
                if (flag == 83) {
                    ClueRules.setLevelValue(10, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]);
                    resultFlag = 4;
                } else if (flag == 88) {
                    ctx.stats[5] = 1;
                    LineLayout.setEnabled(false, (GameState) ctx.slots[15]);
                    LineLayout.clearSprites((GameState) ctx.slots[10]);
                    LineLayout.setChecked(true, (GameState) ctx.slots[16]);
                    setRegion(7, 81, 3, 87, ctx);
                    handled = true;
                } else if (flag != 86 && flag != 81) {
                    if (flag == 85) {
                        LineLayout.clearSprites((GameState) ctx.slots[10]);
                        if (((GameState) ctx.slots[16]).flags[2] != 0) {
                            LineLayout.setEnabled(false, (GameState) ctx.slots[15]);
                            setRegion(7, 81, 3, 87, ctx);
                        } else {
                            // A stats[5] of 2 keeps slot 15 disabled, and stats[5] is then forced
                            // to 1.
                            if (ctx.stats[5] != 2) {
                                LineLayout.setEnabled(true, (GameState) ctx.slots[15]);
                            }
                            ctx.stats[5] = 1;
                            ActionRules.setDefaultAction(ctx);
                        }
                        LineLayout.setChecked(true, (GameState) ctx.slots[16]);
                        handled = true;
                    } else if (flag == 87) {
                        LineLayout.setEnabled(true, (GameState) ctx.slots[15]);
                        LineLayout.clearSprites((GameState) ctx.slots[10]);
                        LineLayout.clearInput(ctx);
                        ActionRules.setDefaultAction(ctx);
                        applyText(ClueRules.fetchText(102), (GameState) ctx.slots[12]);
                    } else if (flag == 18 || flag == 19 || flag == 20) {
                        ctx.stats[2] = 1;
                        int option = 4;
                        if (flag == 18) {
                            option = 0;
                        } else if (flag == 19) {
                            option = 1;
                        } else if (flag == 20) {
                            option = 2;
                        }
                        selectOption(option, (GameState) ctx.slots[11]);
                    }
                } else {
                    // flags[2] on the grid decides between submitting the entry and opening the
                    // grid for input.
                    if (((GameState) ctx.slots[16]).flags[2] != 0) {
                        // When the board has a slot-11 node, the entry is validated first, and on
                        // success the code re-enters this handler with code 4.
                        if ((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[11] != null) {
                            int column = ActionRules.readColumn((GameState) ctx.slots[16]);
                            int row = LineLayout.readRow((GameState) ctx.slots[16]);
                            int value = ((GameState) ctx.slots[16]).stats[2];
                            Object unused = null;
                            GameState board = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
                            if (LineLayout.isValidValue(value, board) && LineLayout.isValidColumn(column, board) && isValidEntry(row, board)) {
                                assignEntry(row, value, column, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                                ClueRules.setLevelValue(11, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]);
                                handleStateEvent(4, ctx);
                            } else {
                                LineLayout.clearInput(ctx);
                                ClueRules.showError(getStatusCode((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[11]), ctx);
                                setRegion(7, 85, 1, 85, ctx);
                            }
                        } else {
                            int column = ActionRules.readColumn((GameState) ctx.slots[16]);
                            int row = LineLayout.readRow((GameState) ctx.slots[16]);
                            int value = ((GameState) ctx.slots[16]).stats[2];
                            // Without slot 11, only the column and row must be set (not -1). The
                            // value is not validated.
                            if (column != -1 && row != -1) {
                                LineLayout.setEnabled(true, (GameState) ctx.slots[15]);
                                ctx.stats[5] = 0;
                                assignEntry(row, value, column, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                                Block message = new Block(ClueRules.fetchText(50));
                                // Each loop fills placeholders in order: value, then row, then
                                // column.
                                while (ActionRules.appendIndexedBlock(message, value)) {
                                }
                                while (ActionRules.appendValue(message, row)) {
                                }
                                while (LineLayout.prepareBuffer(message, column)) {
                                }
                                LineLayout.freeTree((GameState) ((GameState) ctx.slots[16]).slots[17]);
                                ActionRules.appendLabel(message, 6, (GameState) ctx.slots[10]);
                                setRegion(11, 83, 12, 88, ctx);
                            } else {
                                GameState grid = (GameState) ctx.slots[16];
                                int field;
                                // The focus goes to field 1 when the column is missing, and
                                // otherwise to field 2, the row.
                                if (column == -1) {
                                    field = 1;
                                } else {
                                    field = 2;
                                }
                                selectField(field, grid);
                                ClueRules.showError(51, ctx);
                                setRegion(7, 85, 1, 85, ctx);
                            }
                        }
                    } else {
                        int column = ActionRules.readColumn((GameState) ctx.slots[16]);
                        LineLayout.setEnabled(false, (GameState) ctx.slots[15]);
                        ctx.stats[5] = 1;
                        LineLayout.setVisible(true, (GameState) ctx.slots[16]);
                        GameState grid = (GameState) ctx.slots[16];
                        int field;
                        if (column == -1) {
                            field = 1;
                        } else {
                            field = 2;
                        }
                        selectField(field, grid);
                        setRegion(7, 81, 3, 87, ctx);
                    }
                    applyText(ClueRules.fetchText(102), (GameState) ctx.slots[12]);
                    handled = true;
                }
                if (!handled && !ClueRules.handleCommand(resultFlag, ctx)) {
                    return false;
                }
                return true;
            }
            case 103: {
                int resultFlag = flag;
                boolean consumed = false;
                if (flag == 96) {
                    // Code 96 only advances the message while stats[5] < 2. Scoring runs once it
                    // reaches 2.
                    if (ctx.stats[5] >= 2) {
                        int score = LineLayout.getScore((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                        GameState progress = (GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]).slots[1];
                        int converted = ActionRules.convertValue(score);
                        updateCounts(progress.stats[0], converted, (int[]) progress.slots[2]);
                        int tier;
                        // The tier is the count of set flags plus 1, for example 2 set gives tier
                        // 3. Four or more gives -1, which still reaches getThreshold.
                        switch (ClueRules.countSet((int[]) progress.slots[1])) {
                            case 0:
                                tier = 1;
                                break;
                            case 1:
                                tier = 2;
                                break;
                            case 2:
                                tier = 3;
                                break;
                            case 3:
                                tier = 4;
                                break;
                            default:
                                tier = -1;
                                break;
                        }
                        if (ActionRules.sumOf((int[]) progress.slots[2]) >= getThreshold(tier)) {
                            LineLayout.setAt(tier, 0, (int[]) progress.slots[1]);
                        }
                        GameState records = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[0];
                        GameState board = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
                        int lineIndex = LineLayout.getLineIndex((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]).slots[1]);
                        Vector entries = (Vector) ((GameState) board.slots[10]).slots[3];
                        int entryIndex = 0;
                        int allFound;
                        // allFound is 1 when every board entry key is present. An empty vector
                        // counts as all found.
                        while (true) {
                            if (entryIndex >= entries.size()) {
                                allFound = 1;
                                break;
                            }
                            if (!hasEntry(ActionRules.getKey((GameState) entries.elementAt(entryIndex)), board)) {
                                allFound = 0;
                                break;
                            }
                            entryIndex++;
                        }
                        // missed stays 1 unless every entry is found, settled and solved
                        int missed;
                        check: {
                            if (allFound != 0) {
                                int settleIndex = 0;
                                int allSettled;
                                while (true) {
                                    if (settleIndex >= ((Vector) ((GameState) board.slots[10]).slots[3]).size()) {
                                        allSettled = 1;
                                        break;
                                    }
                                    int id = getCounter((GameState) ((Vector) ((GameState) board.slots[10]).slots[3]).elementAt(settleIndex));
                                    // Counter 6 entries are skipped in both the settled and the
                                    // solved checks.
                                    if (id != 6) {
                                        int length = ClueRules.getLength(findChild(id, (GameState) board.slots[10]));
                                        int settled;
                                        // An entry counts as settled only when its child's length
                                        // is 1 or 6.
                                        if (length != 1 && length != 6) {
                                            settled = 0;
                                        } else {
                                            settled = 1;
                                        }
                                        if (settled == 0) {
                                            allSettled = 0;
                                            break;
                                        }
                                    }
                                    settleIndex++;
                                }
                                if (allSettled != 0) {
                                    int solveIndex = 0;
                                    while (true) {
                                        int allSolved;
                                        if (solveIndex < ((Vector) ((GameState) board.slots[10]).slots[3]).size()) {
                                            int id = getCounter((GameState) ((Vector) ((GameState) board.slots[10]).slots[3]).elementAt(solveIndex));
                                            if (id == 6) {
                                                solveIndex++;
                                                continue;
                                            }
                                            int solved;
                                            // An entry counts as solved only when its child's
                                            // status is 2.
                                            if (ClueRules.getStatus(findChild(id, (GameState) board.slots[10])) == 2) {
                                                solved = 1;
                                            } else {
                                                solved = 0;
                                            }
                                            if (solved != 0) {
                                                solveIndex++;
                                                continue;
                                            }
                                            allSolved = 0;
                                        } else {
                                            allSolved = 1;
                                        }
                                        if (allSolved == 0) {
                                            break;
                                        }
                                        missed = 0;
                                        break check;
                                    }
                                }
                            }
                            missed = 1;
                        }
                        boolean perfect;
                        if (missed == 0) {
                            perfect = true;
                        } else {
                            perfect = false;
                        }
                        ((boolean[]) records.slots[2])[lineIndex] |= perfect;
                        if (!ActionRules.isComplete(board) && !ActionRules.isClean(board) && !LineLayout.hasHint(board)) {
                            ((boolean[]) records.slots[3])[lineIndex] |= true;
                        }
                        if (!ClueRules.hasPending(board)) {
                            ((boolean[]) records.slots[4])[lineIndex] |= true;
                            int firstMode;
                            if (((GameState) board.slots[3]).stats[0] == 1) {
                                firstMode = 1;
                            } else {
                                firstMode = 0;
                            }
                            // The no-pending record is set for every clear. The slot-1 record is
                            // set only when board slot 3's stats[0] is not 1.
                            if (firstMode == 0) {
                                ((boolean[]) records.slots[1])[lineIndex] |= true;
                            }
                        }
                        GameState achievements = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[0];
                        // Achievements 0 to 12 are checked only while still locked, and any earned
                        // one is unlocked. Achievements 0 to 3 need more than 0 to 3 set counts.
                        for (int i = 0; i < 13; i++) {
                            boolean earned = false;
                            if (!((boolean[]) achievements.slots[0])[i]) {
                                switch (i) {
                                    case 0:
                                        if (ClueRules.countSet((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[1]) > 0) {
                                            earned = true;
                                            break;
                                        }
                                        earned = false;
                                        break;
                                    case 1:
                                        if (ClueRules.countSet((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[1]) > 1) {
                                            earned = true;
                                            break;
                                        }
                                        earned = false;
                                        break;
                                    case 2:
                                        if (ClueRules.countSet((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[1]) > 2) {
                                            earned = true;
                                            break;
                                        }
                                        earned = false;
                                        break;
                                    case 3:
                                        if (ClueRules.countSet((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[1]) > 3) {
                                            earned = true;
                                            break;
                                        }
                                        earned = false;
                                        break;
                                    case 4: {
                                        int[] levels = (int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[4];
                                        // Achievements 4, 5 and 6 each need any one level in their
                                        // group of three to be 4. Achievement 8 needs all twelve.
                                        if (levels[2] != 4 && levels[3] != 4 && levels[4] != 4) {
                                            earned = false;
                                            break;
                                        }
                                        earned = true;
                                        break;
                                    }
                                    case 5: {
                                        int[] levels = (int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[4];
                                        if (levels[5] != 4 && levels[6] != 4 && levels[7] != 4) {
                                            earned = false;
                                            break;
                                        }
                                        earned = true;
                                        break;
                                    }
                                    case 6: {
                                        int[] levels = (int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[4];
                                        if (levels[8] != 4 && levels[9] != 4 && levels[10] != 4) {
                                            earned = false;
                                            break;
                                        }
                                        earned = true;
                                        break;
                                    }
                                    case 7:
                                        if (((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[4])[11] == 4) {
                                            earned = true;
                                            break;
                                        }
                                        earned = false;
                                        break;
                                    case 8: {
                                        int[] levels = (int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[4];
                                        if (levels[0] == 4 && levels[1] == 4 && levels[2] == 4 && levels[3] == 4 && levels[4] == 4
                                                && levels[5] == 4 && levels[6] == 4 && levels[7] == 4 && levels[8] == 4
                                                && levels[9] == 4 && levels[10] == 4 && levels[11] == 4) {
                                            earned = true;
                                            break;
                                        }
                                        earned = false;
                                        break;
                                    }
                                    case 9: {
                                        int line = 1;
                                        // Lines 1 to 11 are scanned, and line 0 is never checked.
                                        // The loop stops at the first true record.
                                        for (; !earned && line < 12; earned = ((boolean[]) achievements.slots[2])[line], line++) {
                                        }
                                        break;
                                    }
                                    case 10: {
                                        int line = 1;
                                        for (; !earned && line < 12; earned = ((boolean[]) achievements.slots[3])[line], line++) {
                                        }
                                        break;
                                    }
                                    case 11: {
                                        int line = 1;
                                        for (; !earned && line < 12; earned = ((boolean[]) achievements.slots[4])[line], line++) {
                                        }
                                        break;
                                    }
                                    case 12: {
                                        int line = 1;
                                        for (; !earned && line < 12; earned = ((boolean[]) achievements.slots[1])[line], line++) {
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            if (earned) {
                                LineLayout.unlock(i, achievements);
                            }
                        }
                        ClueRules.setLevelValue(7, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]);
                        resultFlag = -12;
                        GameState counters = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17];
                        // The play count is incremented here. Exactly the fifth play with the
                        // slot-12 node unlocked switches the result to -35.
                        int plays = counters.stats[0] + 1;
                        counters.stats[0] = plays;
                        if (plays == 5 && ActionRules.isUnlocked((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[12])) {
                            resultFlag = -35;
                        }
                    } else {
                        ActionRules.appendLabel(LineLayout.nextMessage(ctx), 6, (GameState) ctx.slots[10]);
                        ctx.stats[5] = ctx.stats[5] + 1;
                        consumed = true;
                    }
                } else if (flag == 100) {
                    consumed = handleStateEvent(ActionRules.getBaseFlag((GameState) ctx.slots[8]), ctx);
                }
                if (!consumed && !ClueRules.isEnabled(resultFlag)) {
                    return false;
                }
                return true;
            }
            case 117: {
                boolean consumed = false;
                if (flag == 4) {
                    ClueRules.setRange(5, -1, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]);
                } else if (flag == 100) {
                    consumed = handleStateEvent(ActionRules.getBaseFlag((GameState) ctx.slots[8]), ctx);
                }
                if (!consumed && !ClueRules.isEnabled(flag)) {
                    return false;
                }
                return true;
            }
            case 132:
                if (flag != 18 && flag != 19 && flag != 20) {
                    if (flag == -14) {
                        ctx.stats[2] = 3;
                    }
                } else {
                    int option = 4;
                    if (flag == 18) {
                        option = 0;
                    } else if (flag == 19) {
                        option = 1;
                    } else if (flag == 20) {
                        option = 2;
                    }
                    ctx.stats[2] = 1;
                    setState(1, (GameState) ctx.slots[18]);
                    GameState panel = (GameState) ctx.slots[20];
                    // A panel of kind 175 is released only when its slot-0 status is 2.
                    if (panel.kind == 175 && getStatus((GameState) panel.slots[0]) == 2) {
                        ActionRules.releaseSlot(panel);
                    }
                    selectOption(option, (GameState) ctx.slots[11]);
                }
                // Codes go to child 19, then child 20, then ClueRules. The first one to accept
                // stops the chain.
                if (!handleStateEvent(flag, (GameState) ctx.slots[19]) && !handleStateEvent(flag, (GameState) ctx.slots[20]) && !ClueRules.handleCommand(flag, ctx)) {
                    return false;
                }
                return true;
            case 137: {
                boolean applied = true;
                GameState board = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
                if (flag == 11) {
                    ActionRules.applyOpcode(28, getCounter(resolveNode(board)), 0, board);
                    ActionRules.paintByType(resolveNode(board));
                    handleCommand(ctx);
                } else if (flag == 27) {
                    ActionRules.paintByType(resolveNode(board));
                    // Both the index field 1 and the indent 2 are required to record opcode 28 and
                    // move to state 5. Otherwise the state is reset.
                    if (LineLayout.findIndexField(resolveNode(board)) == 1 && LineLayout.findIndent(resolveNode(board)) == 2) {
                        ActionRules.applyOpcode(28, getCounter(resolveNode(board)), 0, board);
                        ActionRules.setState(5, ctx);
                    } else {
                        ClueRules.resetState(ctx);
                    }
                } else {
                    applied = false;
                }
                return applied;
            }
            case 138: {
                boolean consumed = false;
                // Code 26 forwards the mapped code from slot 6 to the parent only when the current
                // entry in slot 7 is 1.
                if (flag == 26 && ((int[]) ctx.slots[7])[ctx.stats[0]] == 1) {
                    consumed = handleStateEvent(((int[]) ctx.slots[6])[ctx.stats[0]], (GameState) ctx.slots[0]);
                }
                return consumed;
            }
            case 150: {
                boolean result = ClueRules.isEnabled(flag);
                // Codes -48 and -49 report whatever -75 gives, in place of their own result.
                if (flag == -48 || flag == -49) {
                    result = ClueRules.isEnabled(-75);
                }
                return result;
            }
            case 154: {
                int stepCode = flag;
                boolean found = false;
                if (flag == 55) {
                    LineLayout.readState(ctx, ActionRules.getRoot());
                    setRegion(7, 39, 1, 39, ctx);
                    Block header = new Block((Block) nextItem(5, (GameState) ctx.slots[6]));
                    setPageIndex(((GameState) ctx.slots[15]).stats[2], (GameState) ctx.slots[22]);
                    int itemIndex = getThreshold(ClueRules.getIndex(((GameState) ctx.slots[22]).stats[0]));
                    while (ClueRules.appendIndexedBlock(header, itemIndex)) {
                    }
                    ActionRules.appendLabel(header, 0, (GameState) ctx.slots[21]);
                    LineLayout.freeTree((GameState) ctx.slots[21]);
                    found = true;
                } else if (flag == 39) {
                    // ctx.kind is always 154 here, so only the closeSession branch can run.
                    if (ctx.kind == 154) {
                        ActionRules.closeSession(ctx);
                    } else {
                        resetAll(ctx);
                    }
                    found = true;
                } else {
                    int pageIndex = -1;
                    // Codes 41 to 52 map to pages 0 to 11. A page with a first slot other than 1
                    // also sets level value 2 and returns code 4.
                    switch (flag) {
                        case 41:
                            pageIndex = 0;
                            break;
                        case 42:
                            pageIndex = 1;
                            break;
                        case 43:
                            pageIndex = 2;
                            break;
                        case 44:
                            pageIndex = 3;
                            break;
                        case 45:
                            pageIndex = 4;
                            break;
                        case 46:
                            pageIndex = 5;
                            break;
                        case 47:
                            pageIndex = 6;
                            break;
                        case 48:
                            pageIndex = 7;
                            break;
                        case 49:
                            pageIndex = 8;
                            break;
                        case 50:
                            pageIndex = 9;
                            break;
                        case 51:
                            pageIndex = 10;
                            break;
                        case 52:
                            pageIndex = 11;
                            break;
                        default:
                            break;
                    }

                    if (pageIndex != -1) {
                        setPageIndex(pageIndex, (GameState) ctx.slots[22]);
                        if (!LineLayout.isFirstSlotOne((GameState) ctx.slots[22])) {
                            ClueRules.setLevelValue(2, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]);
                            stepCode = 4;
                        }
                        found = true;
                    }
                }

                if (!ClueRules.isEnabled(stepCode) && !found) {
                    return false;
                }
                return true;
            }
            case 168: {
                boolean applied = false;
                if (flag == 97) {
                    applied = true;
                    LineLayout.confirmSelection(ctx);
                }
                if (!applied && !ClueRules.isEnabled(flag)) {
                    return false;
                }
                return true;
            }
            case 171:
                if (flag == 4) {
                    ClueRules.setLevelValue(11, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]);
                }
                return ClueRules.isEnabled(flag);
            case 175: {
                boolean applied = true;
                switch (flag) {
                    case 6:
                        if (getStatus((GameState) ctx.slots[0]) == 2) {
                            ActionRules.releaseSlot(ctx);
                        }
                        break;
                    case 11:
                        handleCommand(ctx);
                        break;
                    case 16: {
                        GameState node = ClueRules.findByKind(getSlotIndex((GameState) ctx.slots[2]), getActiveEntity((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]));
                        if (!LineLayout.isActive2(node)) {
                            if (node.mode != 0) {
                                ActionRules.mapAndSetFrame(20, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
                            }
                            setRegion(7, 17, 8, -14, ctx);
                            GameState target = (GameState) ctx.slots[0];
                            ActionRules.appendLabel(LineLayout.getRef(node), 2, target);
                            break;
                        }
                        activateLeaf((GameState) ctx.slots[2]);
                        break;
                    }
                    case 17:
                        ActionRules.releaseSlot(ctx);
                        break;
                    case 35:
                        LineLayout.openTab(3, ctx);
                        break;
                    case 36:
                        LineLayout.openTab(4, ctx);
                        break;
                    default:
                        applied = false;
                        break;
                }
                return applied;
            }
            case 190: {
                // These flags are captured before the resets below, which run for every code.
                boolean refreshMenu = flag == -48;
                boolean refreshPanel = flag == -55;
                boolean found = ClueRules.isEnabled(flag);
                applySlotStates(ctx);
                ClueRules.resetFlags(ctx);
                updateFlag(ctx);
                GameState actionMenu = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11];
                if (refreshMenu) {
                    ActionRules.mapAndSetFrame(1, false, actionMenu);
                }
                if (refreshPanel) {
                    renderIfEnabled(700);
                }
                return found;
            }
            case 203: {
                boolean applied = true;
                switch (flag) {
                    case 11:
                        resetBuffers(ctx);
                        break;
                    case 37:
                        // When the node is at its target, opcodes 31, 9 and 12 are recorded, in
                        // that order, on a freshly fetched board.
                        if (isAtTarget((GameState) ctx.slots[6])) {
                            GameState board = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
                            ActionRules.applyOpcode(31, ActionRules.getKey((GameState) ctx.slots[2]), ((GameState) ctx.slots[6]).stats[2], board);
                            GameState boardAgain = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
                            ActionRules.applyOpcode(9, ((GameState) ctx.slots[6]).stats[2], 0, boardAgain);
                            ActionRules.applyOpcode(12, 0, 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                            ActionRules.visitNode(ctx);
                            break;
                        }
                        // Otherwise a matching active key only resets the buffers. A mismatch
                        // shows text 143 and waits for code 38.
                        if (ActionRules.getKey(getActiveEntity((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])) == ((GameState) ctx.slots[6]).stats[2]) {
                            resetBuffers(ctx);
                            break;
                        }
                        showMessage(ClueRules.fetchText(143), 3, 6, 2, (GameState) ctx.slots[0]);
                        setRegion(7, 38, 8, -14, ctx);
                        break;
                    case 38:
                        LineLayout.clearSprites((GameState) ctx.slots[0]);
                        ActionRules.setDefaultAction(ctx);
                        break;
                    default:
                        applied = false;
                        break;
                }
                return applied;
            }
            default:
                return ClueRules.isEnabled(flag);
        }
    }
}
