public final class LineLayout {
    public static boolean enabled = true;
    public static GamePiece session;
    public static clue hint;
    public static boolean[] flags;
    public static int[] counts2;
    public static short[] counts3;
    public static int[] counts4;
    public static short pending;

    /**
     * Picks the display block for a state by its kind; kinds 6 and 189 delegate to a nested state,
     * and any unmatched sub-index leaves the icon at -1 before it is passed to
     * ClueRules.iconBlock.
     */
    public static Block getIcon(GameState state) {
        switch (state.kind) {
            case 6:
                return getIcon((GameState) state.slots[9]);
            case 159: {
                // stats[0] is used twice here: as the mode and as the index into the level array
                // in slots[0], so both read the same slot.
                int mode = state.stats[0];
                int level = ((int[]) state.slots[0])[state.stats[0]];
                int icon = -1;
                switch (mode) {
                    case 0:
                        icon = 62;
                        break;
                    case 1:
                        // Modes 1 to 4 offset by level - 1, so level 1 maps to the base icon; for
                        // example mode 1 at level 3 gives 67 + 2 = 69.
                        icon = 67 + level - 1;
                        break;
                    case 2:
                        icon = 66 + level - 1;
                        break;
                    case 3:
                        icon = 64 + level - 1;
                        break;
                    case 4:
                        icon = 63 + level - 1;
                        break;
                    case 5:
                        icon = 65;
                        break;
                    default:
                        break;
                }
                return ClueRules.iconBlock(icon);
            }
            case 189:
                // Stores the selected index back into stats[0] before recursing, so later reads of
                // stats[0] see the current selection.
                state.stats[0] = ClueRules.selectedIndex(state);
                return getIcon(((GameState[]) state.slots[0])[state.stats[0]]);
            case 98:
                return ClueRules.iconBlock(state.stats[0] == 0 ? 47 : 48);
            case 49: {
                int icon = -1;
                switch (state.stats[3]) {
                    case 0:
                        icon = 163;
                        break;
                    case 1:
                        icon = 164;
                        break;
                    case 2:
                        icon = 165;
                        break;
                    case 3:
                        icon = 166;
                        break;
                    case 4:
                        icon = 167;
                        break;
                    case 5:
                        icon = 168;
                        break;
                    case 6:
                        icon = 169;
                        break;
                    case 7:
                        icon = 170;
                        break;
                    case 8:
                        icon = 171;
                        break;
                    default:
                        break;
                }
                return ClueRules.iconBlock(icon);
            }
            case 67: {
                // Builds the newline-joined text of the queued entries, then restores the queue.
                GameState stack = new GameState(3, 213);
                Block separator = new Block(FrameBuilder.toChars("\n"));
                Block joined = new Block(FrameBuilder.toChars(""));
                // Drains the queue in slots[0] onto a local stack while joining, so the second
                // loop can push the entries back and leave the queue as it was found.
                while (((GameState) state.slots[0]).stats[0] != 0) {
                    GameState entry = ActionRules.popNode((GameState) state.slots[0]);
                    FrameBuilder.pushNode(entry, stack);
                    Block text = ClueRules.toBlock(entry);
                    // A separator is added only once joined already holds text, so the first entry
                    // gets no leading newline.
                    if (joined.data[0] != 0) {
                        ActionRules.appendChars(separator.data, text);
                    }
                    ActionRules.appendChars(joined.data, text);
                    ClueRules.copyBlock(text, joined);
                }
                ClueRules.copyBlock(joined, (Block) state.slots[1]);
                // Popping the local stack pushes the entries back in reverse order of removal,
                // which restores the queue's original order.
                while (stack.stats[0] != 0) {
                    GameState queue = (GameState) state.slots[0];
                    FrameBuilder.pushNode(ActionRules.popNode(stack), queue);
                }
                // The temporary stack is released only after every entry has been moved back.
                ClueRules.release(stack);
                return (Block) state.slots[1];
            }
            default: {
                int icon = -1;
                switch (state.stats[3]) {
                    case 0:
                        icon = 145;
                        break;
                    case 1:
                        icon = 146;
                        break;
                    case 2:
                        icon = 147;
                        break;
                    case 3:
                        icon = 148;
                        break;
                    case 4:
                        icon = 149;
                        break;
                    case 5:
                        icon = 150;
                        break;
                    case 6:
                        icon = 151;
                        break;
                    default:
                        break;
                }
                return ClueRules.iconBlock(icon);
            }
        }
    }

    // Brings an out-of-range index back into [0, count); options[5] selects wrapping instead of clamping.
    public static int wrapIndex(int index, short[] options) {
        // With options[5] set, -1 becomes count - 1 and count becomes 0; without it, values clamp
        // to 0 or count - 1. For count = 5, index 7 gives 0 when wrapping and 4 when clamping.
        short count = options[0];
        if (index < 0) {
            if (options[5] != 0) {
                index = count - 1;
            } else {
                index = 0;
            }
        } else if (index >= count) {
            if (options[5] != 0) {
                index = 0;
            } else {
                index = count - 1;
            }
        }
        return index;
    }

    /**
     * With apply true, the values stored on source are pushed onto target; with apply false,
     * target's current values are copied back into source.
     */
    public static void applyProperty(int property, boolean apply, GameState source, GameState target) {
        if (apply) {
            short width = 0;
            short height = 0;
            if (property == 1 || property == 2 || property == 3) {
                int[] values = (int[]) source.slots[1];
                // A nonzero low byte of mode adds the offsets in values[4] and values[5] to the
                // base values in values[0] and values[1]; for example 10 + 3 gives a width of 13.
                if ((byte) source.mode != 0) {
                    width = (short) (values[0] + values[4]);
                } else {
                    width = (short) values[0];
                }
                int[] values1 = (int[]) source.slots[1];
                if ((byte) source.mode != 0) {
                    height = (short) (values1[1] + values1[5]);
                } else {
                    height = (short) values1[1];
                }
            }
            switch (property) {
                case 1:
                    FrameBuilder.setPosition(width, height, target);
                    return;
                case 2:
                    ClueRules.setPosition(width, height, target);
                    return;
                case 3:
                    // resize around the current centre
                    FrameBuilder.setBounds((short) (getPosX(target) + (ClueRules.getTimeout(target) >> 1) - (width >> 1)),
                            (short) (ActionRules.getCursor(target) + (getLength(target) >> 1) - (height >> 1)), width, height, target);
                    return;
                case 4: {
                    short[] bounds = ActionRules.getBounds(source);
                    FrameBuilder.setBounds(bounds[0], bounds[1], bounds[2], bounds[3], target);
                    return;
                }
                case 5: {
                    int[] values = (int[]) source.slots[1];
                    int value;
                    if ((byte) source.mode != 0) {
                        value = values[0] + values[4];
                    } else {
                        value = values[0];
                    }
                    // Only the lowest bit of the stored value is used as the flag, so 2 reads as
                    // false and 3 as true.
                    setFlagValue((value & 1) != 0, target);
                    return;
                }
                default:
                    return;
            }
        }
        // The reverse direction writes into entries 4 and 5, the same offset entries the apply
        // branch adds when mode is nonzero.
        switch (property) {
            case 1:
                ((int[]) source.slots[1])[4] = target.posX;
                ((int[]) source.slots[1])[5] = target.posY;
                return;
            case 2:
            case 3:
                ((int[]) source.slots[1])[4] = target.width;
                ((int[]) source.slots[1])[5] = target.selection;
                return;
            case 4:
                FrameBuilder.storeBounds(target.posX, target.posY, target.width, target.selection, source);
                return;
            case 5: {
                boolean ready = ClueRules.isReady(target);
                ((int[]) source.slots[1])[4] = ready ? 1 : 0;
                return;
            }
            default:
                return;
        }
    }

    public static boolean isStateTwoOrThree(GameState state) {
        return state.stats[4] == 2 || state.stats[4] == 3;
    }

    public static void updateSlotIcons(int slot, GameState panel) {
        // Icon indices in stats[0] and stats[2] are stored one-based, so 0 means no icon and
        // becomes -1 here.
        int iconIndex = ((GameState[]) panel.slots[16])[slot].stats[0] - 1;
        boolean[] unlockedIcons = (boolean[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[1];
        // Only indices 0 to 5 have icons, and any other value clears slot 1 of the target.
        if (iconIndex != -1 && iconIndex < 6) {
            GameState target = ((GameState[]) panel.slots[16])[slot];
            GameState icons = (GameState) panel.slots[4];
            int variant;
            // Icons use variant 1 when the entry is locked and flags[3] is set, but badges use
            // variant 0 in that same case, so the two flip in opposite directions.
            if (!unlockedIcons[iconIndex] && panel.flags[3] != 0) {
                variant = 1;
            } else {
                variant = 0;
            }
            ActionRules.setIcon(1, iconNode(iconIndex, variant, icons), target);
        } else {
            ActionRules.setIcon(1, null, ((GameState[]) panel.slots[16])[slot]);
        }
        int badgeIndex = ((GameState[]) panel.slots[16])[slot].stats[2] - 1;
        boolean[] unlockedBadges = (boolean[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[2];
        // Only badge indices 0 to 8 are used; the images are stored in pairs, so badge 4 with
        // variant 1 reads image 4 * 2 + 1 = 9.
        if (badgeIndex != -1 && badgeIndex < 9) {
            GameState target = ((GameState[]) panel.slots[16])[slot];
            GameState badges = (GameState) panel.slots[18];
            int variant;
            if (!unlockedBadges[badgeIndex] && panel.flags[3] != 0) {
                variant = 0;
            } else {
                variant = 1;
            }
            GameState badge;
            if (badgeIndex != -1 && badgeIndex < 9) {
                byte[] image = ((byte[][]) badges.slots[3])[badgeIndex * 2 + variant];
                badge = ((GameState[]) badges.slots[4])[badgeIndex];
                ActionRules.loadImage(image, badge);
            } else {
                badge = null;
            }
            ActionRules.setIcon(2, badge, target);
            return;
        }
        ActionRules.setIcon(2, null, ((GameState[]) panel.slots[16])[slot]);
    }

    /**
     * Lays out four child nodes of a section side by side, then sets the section width to the sum
     * of the widths of nodes 0, 1 and 2 while keeping its length.
     */
    private static void layoutSection(GameState section, boolean mode, GameState config) {
        GameState node0 = nodeAt(0, section);
        GameState node1 = nodeAt(1, section);
        GameState node2 = nodeAt(2, section);
        GameState node3 = nodeAt(3, section);
        if (mode) {
            GameState frameState = (GameState)FrameBuilder.nextItem(23, (GameState)config.slots[6]);
            Block frameBlock = ActionRules.fetchBlock(17);
            short frameX = (short)FrameBuilder.scanValue(frameBlock, frameState);
            ClueRules.setPosition(frameX, ClueRules.readShortField(node3), node3);
            ActionRules.setSourceAndRefresh(frameBlock, node3);
            ClueRules.setPosition(frameX, getLength(node1), node1);
            FrameBuilder.setPosition((short)(ClueRules.getTimeout(node0) + ClueRules.getTimeout(node1)), ActionRules.getCursor(node2), node2);
        } else {
            GameState string2 = (GameState)FrameBuilder.nextItem(24, (GameState)config.slots[6]);
            GameState intData2 = (GameState)FrameBuilder.nextItem(22, (GameState)config.slots[6]);
            ClueRules.attachChild(intData2, node0);
            ActionRules.updateFrame(0, node0);
            // Width and height are taken from opposite ends of the same pair, so node 0 is stored
            // with its two dimensions swapped.
            short node0Width = pair(ClueRules.getTimeout(node0), getLength(node0))[1];
            short node0Height = pair(ClueRules.getTimeout(node0), getLength(node0))[0];
            ClueRules.setPosition(node0Height, node0Width, node0);
            FrameBuilder.setPosition((short)0, (short)0, node0);
            Block block = ActionRules.fetchBlock(18);
            short frameX = (short)FrameBuilder.scanValue(block, string2);
            setParent(string2, node3);
            ClueRules.setPosition(frameX, ClueRules.readShortField(node3), node3);
            ActionRules.setSourceAndRefresh(block, node3);
            ClueRules.attachChild(intData2, node1);
            ActionRules.updateFrame(1, node1);
            short node1Width = ClueRules.getTimeout(node3);
            node1.anchor = 1;
            ClueRules.setPosition(node1Width, node0Width, node1);
            FrameBuilder.setPosition(node0Height, (short)0, node1);
            ClueRules.attachChild(intData2, node2);
            ActionRules.updateFrame(2, node2);
            ClueRules.setPosition(pair(ClueRules.getTimeout(node2), getLength(node2))[0], node0Width, node2);
            // Node 2 starts where node 0 and node 1 end along the x axis.
            FrameBuilder.setPosition((short)(node0Height + node1Width), (short)0, node2);
        }

        ClueRules.setPosition((short)(ClueRules.getTimeout(node0) + ClueRules.getTimeout(node1) + ClueRules.getTimeout(node2)), getLength(section), section);
    }

    public static void setSlotState(int var0, GameState var1) {
        if (var0 == 15) {
            var1.stats[1] = 0;
        } else {
            switch (var0) {
                case 17:
                    var1.stats[0] = 3;
            }
        }

    }

    public static boolean isActive(GameState state) {
        if (state.kind != 206) {
            return state.mode != 0;
        }
        return state.mode != 0;
    }

    /**
     * Draws a text span that may cross several font runs, returning the index of the run it ended
     * in so the caller can continue from there.
     */
    private static int layoutRun(GameState parent, Block data, int startIndex, int charCount, short startX, short advance, short firstAdvance, int baseIndex, int runIndex, short lookaheadAdvance, GameState section) {
        int charPos = startIndex;
        int runHead = runIndex;
        int runTail = startIndex + charCount;
        GameState node = ((GameState[])section.slots[4])[((byte[])section.slots[2])[runIndex]];
        short frameX = (short)(startX + scaledDiff((byte)section.flags[0], firstAdvance, lookaheadAdvance));
        boolean firstSlice = true;
        while (charPos < runTail) {
            // The slots[9] table holds the start offset of each run; the next run's start minus
            // baseIndex gives how many characters remain in the current run.
            int runLength = ((short[])section.slots[9])[runHead + 1] - baseIndex;
            if (runLength > 0) {
                int frameY = readTag((GameState)section.slots[3]) - readTag(node);
                // Slices are clamped so that a run reaching past the span is drawn only up to
                // runTail.
                if (charPos + runLength > runTail) {
                    runLength = runTail - charPos;
                }

                boolean isFinalSlice = charPos + runLength >= runTail;
                short currentX = (short)ActionRules.measureText(data, charPos, runLength, isFinalSlice, firstSlice, node);
                short kerning = 0;
                if (!firstSlice) {
                    // leading offset of the slice's first glyph, only kept by fonts of kind 112
                    short firstChar = data.data[charPos];
                    boolean isLastChar = charPos == runTail - 1;
                    GameState font = (GameState)node.slots[4];
                    GameState metrics = (GameState)node.slots[0];
                    if (font.kind == 112) {
                        short[] glyphData = (short[])metrics.slots[1];
                        int glyph = glyphIndex(ActionRules.normalizeChar(firstChar, isLastChar, font), font);
                        // A glyph index of 65535 means no glyph, so the offset stays 0; each glyph
                        // record is 8 shorts long and the offset is the fifth entry.
                        if (glyph != 65535) {
                            kerning = glyphData[(glyph << 3) + 4];
                        }
                    }
                }

                ActionRules.drawSpriteClipped(data, frameX, (short)(advance + frameY), currentX, (short)FrameBuilder.readFlag2(node), node, (byte)section.flags[0], charPos, runLength, (short)(currentX - kerning), parent);
                frameX += currentX;
                firstSlice = false;
                charPos += runLength;
            }

            // Moves to the next run only when characters remain, so the returned runHead is the
            // run that holds the last character drawn.
            if (charPos < runTail) {
                baseIndex = ((short[])section.slots[9])[++runHead];
                node = ((GameState[])section.slots[4])[((byte[])section.slots[2])[runHead]];
            }
        }

        return runHead;
    }

    public static int mapCategoryCode(int category) {
        switch(category) {
            case 0:
                return 1671219;
            case 1:
                return 1802295;
            case 2:
                return 1867833;
            case 3:
                return 1703988;
            case 4:
                return 1933371;
            case 5:
                return 1736757;
            case 6:
                return 1835064;
            case 7:
                return 1900602;
            case 8:
                return 1769526;
            default:
                return 183;
        }
    }

    /**
     * Sets the on or off flag for a state, passing it on to child states for container kinds; the
     * default branch lays out the state again only when the value actually changes.
     */
    public static void setFlagValue(boolean value, GameState state) {
        switch(state.kind) {
            case 53:
                setFlagValue(value, (GameState)state.slots[2]);
                setFlagValue(value, (GameState)state.slots[32]);
                return;
            case 63:
            case 146:
            case 201:
                setFlagValue(value, (GameState)state.slots[2]);
                return;
            case 77:
                GameState child = (GameState)FrameBuilder.nextItem(0, (GameState)((GameState)state.slots[0]).slots[0]);
                if (value) {
                    FrameBuilder.attachChild(ActionRules.getRoot(), child);
                } else {
                    FrameBuilder.attachChild(null, child);
                }
                break;
            case 80:
                setFlagValue(value, (GameState)state.slots[2]);
                ActionRules.setFocusState(value, state);
                return;
            case 86:
                state.selection = (short)(value ? 1 : 0);
                if (state.selection == 0) {
                    // Turning kind 86 off also turns off its four children in slots[5], but
                    // turning it on leaves them as they are.
                    for(int i = 0; i < 4; ++i) {
                        setFlagValue(false, ((GameState[])state.slots[5])[i]);
                    }
                }
                return;
            case 142:
                setFlagValue(value, (GameState)state.slots[0]);
                setFlagValue(value, (GameState)state.slots[2]);
                return;
            case 177:
                if (state.mode != 0) {
                    if (ClueRules.isReady((GameState)state.slots[2]) && !value) {
                        ActionRules.visitNode(state);
                    } else if (!ClueRules.isReady((GameState)state.slots[2]) && value) {
                        ClueRules.resetNode(state);
                    }
                } else {
                    setFlagValue(value, (GameState)state.slots[2]);
                }
                return;
            default:
                // Kind 196 can be laid out twice when it is ready and its timer is nonzero.
                if (state.mode != (value ? 1 : 0)) {
                    state.mode = (short)(value ? 1 : 0);
                    if (state.kind == 196) {
                        if (ClueRules.isReady(state) && (state.timer != 0)) {
                            FrameBuilder.layout(state);
                        }
                    }

                    FrameBuilder.layout(state);
                }

        }

    }

    public static void applyVariant(GameState state, int layoutId) {
        switch(layoutId) {
            case 0:
                ClueRules.alignObjects(state, 0, 3);
                break;
            case 1:
                ClueRules.alignObjects(state, 0, 2);
                break;
            case 2:
                ClueRules.alignObjects(state, 0, 4);
                break;
            case 3:
                ClueRules.alignObjects(state, 2, 3);
                break;
            case 4:
                ClueRules.alignObjects(state, 2, 2);
                break;
            case 5:
                ClueRules.alignObjects(state, 2, 4);
                break;
            case 6:
                ClueRules.alignObjects(state, 1, 3);
                break;
            case 7:
                ClueRules.alignObjects(state, 1, 2);
                break;
            case 8:
                ClueRules.alignObjects(state, 1, 4);
        }

    }

    private static int charClass(short ch) {
        // code is the unsigned value, so characters above 32767 fall into the upper ranges instead
        // of comparing as negative.
        int code = ch & '\uffff';
        if (ch == 0 || ch == 32 || ch == 29 || ch == 173 || ch == 9) {
            return 14;
        } else if (ch == 13 || ch == 10 || ch == 13) {
            return 30;
        } else if (ch == 31) {
            return 32;
        } else if (ch == 13) {
            return 30;
        } else if (code <= 47) {
            return 2180;
        } else {
            // The ranges are tested in order, so any bound that is not larger than an earlier one
            // can never match.
            return code <= 57 ? 1156 : (code <= 64 ? 2180 : (code <= 90 ? 644 : (code <= 96 ? 2180 : (code <= 122 ? 644 : (code <= 191 ? 2180 : (code <= 255 ? 644 : (code <= 974 ? 644 : (code <= 1273 ? 644 : (code <= 3630 ? 6 : (code <= 3652 ? 6 : (code <= 3632 ? 6 : (code <= 3635 ? 6 : (code <= 3653 ? 6 : (code <= 3641 ? 4 : (code <= 3633 ? 4 : (code <= 3639 ? 4 : (code <= 3659 ? 4 : (code <= 3655 ? 4 : (code <= 3662 ? 4 : (code <= 3642 ? 4 : (code <= 3673 ? 1030 : (code <= 3631 ? 6 : (code <= 3647 ? 6 : (code <= 3654 ? 6 : (code <= 3663 ? 6 : (code <= 3675 ? 6 : (code <= 3644 ? 14 : (code <= 7923 ? 644 : (code <= 8191 ? 644 : (code <= 8213 ? 2180 : (code <= 10174 ? 2180 : (code <= 12288 ? 260 : (code <= 12290 ? 324 : (code <= 12352 ? 260 : (code <= 12436 ? 326 : (code <= 12444 ? 324 : (code <= 12540 ? 326 : (code <= 64045 ? 326 : (code <= 65281 ? 2182 : (code <= 65282 ? 2180 : (code <= 65286 ? 2182 : (code <= 65287 ? 2180 : (code <= 65288 ? 2182 : (code <= 65289 ? 2180 : (code <= 65291 ? 2182 : (code <= 65292 ? 2180 : (code <= 65293 ? 2182 : (code <= 65294 ? 2180 : (code <= 65295 ? 2182 : (code <= 65305 ? 1158 : (code <= 65312 ? 2180 : (code <= 65338 ? 646 : (code <= 65340 ? 2182 : (code <= 65341 ? 2180 : (code <= 65344 ? 2182 : (code <= 65370 ? 646 : (code <= 65374 ? 2182 : (code <= 65386 ? 324 : (code <= 65437 ? 260 : (code <= 65439 ? 324 : (code <= 65509 ? 2182 : (code <= 65518 ? 2180 : 2180))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))));
        }
    }

    // Pushes a value onto the int stack in slots[0]; stats[0] holds the top index.
    public static void pushValue(int value, GameState state) {
        int[] stack = (int[]) state.slots[0];
        int top = state.stats[0] + 1;
        state.stats[0] = top;
        stack[top] = value;
    }

    public static void refreshForKind(GameState state) {
        switch (state.kind) {
            case 190:
                ClueRules.refreshSlot(0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[6]);
                return;
            case 132:
                if (state.slots[20] != null) {
                    FrameBuilder.sendEvent(6, (GameState) state.slots[20]);
                }
                // falls through to the panel refresh
            case 105:
            case 90:
            case 100:
            case 18:
            case 31:
            case 69:
            case 171: {
                GameState panel = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14];
                clearPanel(panel);
                FrameBuilder.invalidate(panel);
                return;
            }
            case 154:
                ClueRules.refreshSlot(0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[6]);
                ClueRules.refreshSlot(1, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[6]);
                ClueRules.refreshSlot(3, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[6]);
                return;
            default:
                return;
        }
    }

    public static boolean isCurrentMarked(GameState state) {
        return ((int[]) state.slots[1])[state.stats[0]] == 1;
    }

    public static void updateSelection(GameState state) {
        int selected = ((GameState) state.slots[19]).stats[2];
        if (selected != state.stats[6]) {
            // An index of -1 means nothing is selected and 6 means show all, so neither one names
            // an entry in slots[20] to switch on or off.
            if (state.stats[6] != -1 && state.stats[6] != 6) {
                setFlagValue(false, ((GameState[]) state.slots[20])[state.stats[6]]);
            }
            state.stats[6] = selected;
            if (state.stats[6] != -1 && state.stats[6] != 6) {
                setFlagValue(true, ((GameState[]) state.slots[20])[state.stats[6]]);
            }
            // index 6 shows every available entry at once
            boolean showAll = state.stats[6] == 6;
            for (int i = 0; i < 6; i++) {
                GameState entry = ((GameState[]) state.slots[21])[i];
                boolean visible = showAll && isSlotAvailable(i, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
                setFlagValue(visible, entry);
            }
            // Palette 13 is used when nothing is selected; otherwise selection n uses palette 7 +
            // n, so 6 uses 13 as well.
            int paletteIndex = 13;
            if (selected != -1) {
                paletteIndex = 7 + selected;
            }
            short[] palette = (short[]) FrameBuilder.nextItem(paletteIndex, (GameState) state.slots[6]);
            int count = (Integer) FrameBuilder.nextItem(22, (GameState) state.slots[6]);
            for (int i = 0; i < count; i++) {
                ClueRules.applyPalette(palette, (GameState) FrameBuilder.nextItem(23 + i, (GameState) state.slots[6]));
            }
        }
    }
}
