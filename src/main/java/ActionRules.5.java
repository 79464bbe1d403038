public final class ActionRules {

    /**
     * Applies a new value of stats[3] and moves the layout rectangles to match. A value of 0 and
     * any nonzero value swap which rectangle goes into flags[0..3] and which goes into
     * mappingOffset/indentLevel/modeValue/flagValue. The non-zero branch re-lays the rectangles
     * only on a change from 0.
     */
    public static void setFlagOnState(int state, GameState ctx) {
        // The old value is kept before the overwrite. Line 55 uses it so the rectangle swap
        // happens only when leaving state 0, not on a change from one nonzero value to another.
        int numImageDeque = ctx.stats[3];
        ctx.stats[3] = state;

        if (ctx.stats[3] == 0) {
            // The (short) casts truncate the summed coordinates silently. Sums beyond the short
            // range wrap.
            ctx.flags[1] = (short) (LineLayout.getX((GameState) ctx.slots[2]) + LineLayout.getX((GameState) ctx.slots[11]));
            ctx.flags[2] = (short) (getY((GameState) ctx.slots[2]) + getY((GameState) ctx.slots[11]));
            ctx.flags[3] = ClueRules.getWidth((GameState) ctx.slots[11]);
            ctx.flags[0] = LineLayout.getHeight((GameState) ctx.slots[11]);
            FrameBuilder.setPosition(ctx.mappingOffset, ctx.indentLevel, (GameState) ctx.slots[8]);
            ClueRules.setSize(ctx.modeValue, ctx.flagValue, (GameState) ctx.slots[8]);
            // The slot 23 rectangle is inset by 4 at the top and made 4 shorter, so its bottom
            // edge stays where it was.
            ctx.mappingOffset = LineLayout.getX((GameState) ctx.slots[23]);
            ctx.indentLevel = (short) (getY((GameState) ctx.slots[23]) + 4);
            ctx.modeValue = ClueRules.getWidth((GameState) ctx.slots[23]);
            ctx.flagValue = (short) (LineLayout.getHeight((GameState) ctx.slots[23]) - 4);

            int centerCol = ClueRules.getWidth((GameState) ctx.slots[2]);
            int expTransW = ClueRules.getWidth((GameState) ctx.slots[14]);
            int expTransH = ClueRules.getWidth((GameState) ctx.slots[15]);

            // A worked number: centerCol 200 and expTransW 40 give ((100 - 40) / 2) + 35 = 65.
            // Integer division truncates toward zero.
            ctx.flags[4] = (short) (((centerCol / 2 - expTransW) / 2) + 35);
            // A worked number: centerCol 200 and expTransH 60 give ((300 - 60) / 2) - 35 = 85. The
            // width of slot 15 is used here even though the name says H.
            ctx.flags[5] = (short) (((3 * centerCol / 2 - expTransH) / 2) - 35);
            LineLayout.clearFrames(ctx);
        } else {
            GameState label = (GameState) ctx.slots[2];
            GameState selectedChild = getSelectedChild(label);
            GameState renderer = (GameState) ctx.slots[23];
            FrameBuilder.attachTo(selectedChild, renderer);

            GameState small = (GameState) ctx.slots[2];
            int totalWidth = ClueRules.getWidth(small);
            int contentWidth = ClueRules.getWidth((GameState) ctx.slots[23]);
            // Centres slot 23 horizontally inside slot 2. With x 10, totalWidth 200 and
            // contentWidth 120, the result is 10 + 40 = 50. Odd differences lose half a pixel.
            int ay = LineLayout.getX(small) + ((totalWidth - contentWidth) / 2);
            // Raised 4 above the summed top, matching the +4 inset used in state 0.
            int ax = getY((GameState) ctx.slots[2]) + getY((GameState) ctx.slots[11]) - 4;
            GameState s23 = (GameState) ctx.slots[23];
            FrameBuilder.setPosition((short) ay, (short) ax, s23);

            s23 = (GameState) ctx.slots[6];
            LineLayout.emitFlag(ctx.stats[0], false, s23);
            if (ctx.stats[0] == 0) {
                s23 = (GameState) ctx.slots[6];
                // stats[3] == 1 passes 1 here. Line 52 passes the opposite value for the other
                // key, so exactly one of the two gets 1 in state 1.
                ClueRules.processKey(s23, ctx.stats[0], true, ctx.stats[3] == 1 ? 1 : 0, ctx);
            }

            s23 = (GameState) ctx.slots[7];
            LineLayout.emitFlag(ctx.stats[2], false, s23);
            if (ctx.stats[2] == 0) {
                s23 = (GameState) ctx.slots[7];
                ClueRules.processKey(s23, ctx.stats[2], false, ctx.stats[3] == 1 ? 0 : 1, ctx);
            }

            if (numImageDeque == 0) {
                GameState small1 = (GameState) ctx.slots[8];
                int maxWidth = LineLayout.getX((GameState) ctx.slots[2]) + LineLayout.getX((GameState) ctx.slots[11]);
                int maxHeight = getY((GameState) ctx.slots[2]) + getY((GameState) ctx.slots[11]);
                FrameBuilder.setPosition((short) maxWidth, (short) maxHeight, small1);

                small1 = (GameState) ctx.slots[8];
                short width = ClueRules.getWidth((GameState) ctx.slots[11]);
                short height = LineLayout.getHeight((GameState) ctx.slots[11]);
                ClueRules.setSize(width, height, small1);
                ctx.mappingOffset = LineLayout.getX((GameState) ctx.slots[8]);
                ctx.indentLevel = getY((GameState) ctx.slots[8]);
                ctx.modeValue = ClueRules.getWidth((GameState) ctx.slots[8]);
                ctx.flagValue = LineLayout.getHeight((GameState) ctx.slots[8]);
                ctx.flags[1] = LineLayout.getX((GameState) ctx.slots[23]);
                ctx.flags[2] = (short) (getY((GameState) ctx.slots[23]) + 4);
                ctx.flags[3] = ClueRules.getWidth((GameState) ctx.slots[23]);
                ctx.flags[0] = (short) (LineLayout.getHeight((GameState) ctx.slots[23]) - 4);

                // Precedence matters here: only the slot 23 width is halved. With widths 200, 120
                // and 40, the result is (200 - 60 - 40) / 2 = 50.
                int dialogAY = (ClueRules.getWidth((GameState) ctx.slots[2]) - ClueRules.getWidth((GameState) ctx.slots[23]) / 2 - ClueRules.getWidth((GameState) ctx.slots[14])) / 2;
                ctx.flags[4] = (short) dialogAY;
                // This mirrors line 74 on the other side. With widths 200, 120 and 60, the result
                // is (200 + 60 - 60) / 2 = 100.
                dialogAY = (ClueRules.getWidth((GameState) ctx.slots[2]) + ClueRules.getWidth((GameState) ctx.slots[23]) / 2 - ClueRules.getWidth((GameState) ctx.slots[15])) / 2;
                ctx.flags[5] = (short) dialogAY;
                LineLayout.clearFrames(ctx);
            }
        }
        // This runs for every state value, after either branch has finished positioning.
        if (ClueRules.isHidden(ctx)) {
            FrameBuilder.placeChild(2, (GameState) ctx.slots[15], ctx);
            FrameBuilder.placeChild(1, (GameState) ctx.slots[14], ctx);
        }
        invalidate(ctx);
    }

    /**
     * Offers the event to d and then to each getSelectedChild(d) in turn. It stops at the first
     * consumer, or when the chain ends in null. A kind that sets handled to false still gives
     * ClueRules.dispatchEvent a chance on that same node before moving on.
     */
    public static void traverse(GameState action, int stateTex, int item, GameState d) {
        // Pass the event up the chain until a handler consumes it
        while (true) {
            boolean handled = false;
            switch (d.kind) {
                // These kinds never consume the event themselves. They rely on the dispatchEvent
                // call after the switch.
                case 5, 9, 25, 29, 85, 140, 148, 156, 163, 192, 196, 230 -> {
                    handled = false;
                }
                case 31 -> {
                    // The event goes to slot 18 only while slot 10 has mode 0. Even then it counts
                    // as handled only for code -111; otherwise handleEvent gets a turn.
                    if (((GameState) d.slots[10]).mode == 0) {
                        ClueRules.dispatchEvent(action, stateTex, item, (GameState) d.slots[18]);
                        if (stateTex == -111) {
                            // The selection is copied into the current turn's state only when the
                            // source is slot 19 itself.
                            if (action == (GameState) d.slots[19]) {
                                LineLayout.updateChildren(d);
                                FrameBuilder.selectIndex(((GameState) d.slots[19]).stats[2], d);
                                ClueRules.updateLayout((GameState) d.slots[18]);
                                LineLayout.processCommand(d);
                                GameState p1 = (GameState) (getCurrentTurn()).slots[10];
                                p1 = (GameState) p1.slots[13];
                                p1.mode = (byte) ((GameState) d.slots[19]).stats[2];
                            }
                            FrameBuilder.adjustScrollOffset((GameState) d.slots[17]);
                            handled = true;
                        }
                    }
                    if (!handled) {
                        handled = FrameBuilder.handleEvent(action, stateTex, item, d);
                    }
                }
                case 19, 73, 115, 166, 172 -> {
                    if (stateTex == -111) {
                        FrameBuilder.adjustScrollOffset((GameState) d.slots[15]);
                        handled = true;
                    }
                    if (!handled) {
                        handled = FrameBuilder.handleEvent(action, stateTex, item, d);
                    }
                }
                case 51 -> {
                    // Here handled comes only from handleEvent. The block below runs whether or
                    // not that consumed the event.
                    handled = FrameBuilder.handleEvent(action, stateTex, item, d);
                    if (stateTex == -127 && item == 1) {
                        int state = ((GameState) d.slots[15]).stats[2];
                        // A value of -1 means nothing is selected in slot 15, so nothing is
                        // loaded.
                        if (state != -1) {
                            if (action == ClueRules.getChild(state, (GameState) d.slots[15])) {
                                GameState l11 = ((GameState[]) d.slots[21])[state];
                                GameState t1 = (GameState) d.slots[6];
                                GameState t = (GameState) FrameBuilder.findById(32, t1);
                                ClueRules.setValues((short[]) l11.slots[4], t);
                                t = (GameState) FrameBuilder.findById(9, t1);
                                // Copies of the stored Blocks are handed over, not the entries in
                                // l11 themselves.
                                setSourceAndRefresh(new Block((Block) l11.slots[3]), t);
                                t = (GameState) FrameBuilder.findById(10, t1);
                                setSourceAndRefresh(new Block((Block) l11.slots[2]), t);
                                GameState rule = (GameState) FrameBuilder.findById(6, t1);
                                GameState rule1 = (GameState) FrameBuilder.findById(7, t1);

                                GameState character = (GameState) (getCurrentTurn()).slots[10];
                                character = (GameState) character.slots[12];
                                if (ClueRules.isReady(rule))
                                    FrameBuilder.resetList((GameState) d.slots[22], 0);
                                if (ClueRules.isReady(rule1))
                                    FrameBuilder.resetList((GameState) d.slots[22], 0);
                                Block iterTree = (Block) l11.slots[1];

                                int mode = 0;
                                boolean hstr = false;

                                if (hasValidSelection(character) && LineLayout.hasStyleFlag(character)) {
                                    boolean enabled = ClueRules.isEnabled(ClueRules.resolve(resolvePrimary(iterTree, character)));

                                    // A stats[0] value of 2 vetoes the first rule even when the
                                    // resolved target is enabled. Line 176 does the same with
                                    // stats[1] for the second rule.
                                    if (character.stats[0] == 2)
                                        enabled = false;
                                    if (enabled) {
                                        getOrCreateState();
                                        mode = -38;
                                    }
                                }
                                // The timer is always set, to 0 when the rule does not apply. Only
                                // nonzero modes get a list entry.
                                setTimer((short) mode, rule);
                                if (mode != 0) {
                                    hstr = true;
                                    FrameBuilder.addEntry((GameState) d.slots[22], rule, 0);
                                }

                                iterTree = (Block) l11.slots[1];
                                mode = 0;
                                if (hasValidSelection(character)) {
                                    boolean enabled = false;
                                    if (LineLayout.hasStyleFlag(character)) {
                                        enabled = ClueRules.isEnabled(ClueRules.resolve(FrameBuilder.resolveSecondary(iterTree, character)));
                                        if (character.stats[1] == 2)
                                            enabled = false;
                                    }

                                    if (enabled) {
                                        getOrCreateState();
                                        mode = -39;
                                    } else if (character.stats[4] != 2)
                                        mode = -34;
                                }

                                setTimer((short) mode, rule1);
                                if (mode != 0)
                                    FrameBuilder.addEntry((GameState) d.slots[22], rule1, hstr ? 1 : 0);

                                // stats[1] of slot 22 is checked as the entry count. The first
                                // entry is highlighted, a second one is left plain, and slot 8 is
                                // enabled only when entries exist.
                                if (((GameState) d.slots[22]).stats[1] > 0) {
                                    LineLayout.emitFlag(0, true, (GameState) d.slots[22]);
                                    t = (GameState) ClueRules.getChild(0, (GameState) d.slots[22]);
                                    ClueRules.setHighlight(true, false, t);
                                    if (((GameState) d.slots[22]).stats[1] > 1) {
                                        t = (GameState) ClueRules.getChild(1, (GameState) d.slots[22]);
                                        ClueRules.setHighlight(false, false, t);
                                    }
                                    LineLayout.setEnabled(true, (GameState) d.slots[8]);
                                } else
                                    LineLayout.setEnabled(false, (GameState) d.slots[8]);

                                postEvent(ClueRules.getChild(0, (GameState) d.slots[22]), 0, 0, d);
                            }
                        }
                    }
                }

                case 62 -> {
                    handled = FrameBuilder.handleEvent(action, stateTex, item, d);
                    // instanceof here also rejects a null action.
                    if (!handled && stateTex == -128 && (action instanceof GameState) && FrameBuilder.isKindOf(((GameState) action).kind, (short) 148) && item == 1) {
                        short stateBase = getBaseFlag(action);
                        ClueRules.applyValue(ClueRules.getValueAt(stateBase), d);
                        handled = true;

                    }
                }
                case 190 -> {
                    // The refresh runs before handleEvent, so the handler sees the updated slots.
                    if (stateTex == -111) {
                        FrameBuilder.refreshSlots(d);
                    }
                    handled = FrameBuilder.handleEvent(action, stateTex, item, d);
                }
                case 69 -> {
                    if (stateTex == -111) {
                        LineLayout.refreshAll(d);
                        LineLayout.processCommand(d);
                        LineLayout.clearSprites(d);
                        GameState p1 = (GameState) (getCurrentTurn()).slots[10];
                        p1 = (GameState) p1.slots[13];
                        p1.flagValue = (byte) ((GameState) d.slots[14]).stats[2];
                    }
                    handled = FrameBuilder.handleEvent(action, stateTex, item, d);
                }
                case 92 -> {
                    // Only code -109 is consumed. All other codes continue to dispatchEvent and
                    // then to the selected child.
                    if (stateTex == -109) {
                        enterState(d);
                        handled = true;
                    }
                }
                case 160 -> {
                    handled = false;
                }
                default -> {
                    handled = FrameBuilder.handleEvent(action, stateTex, item, d);
                }
            }
            if (handled)
                return;

            if (ClueRules.dispatchEvent(action, stateTex, item, d))
                return;

            d = getSelectedChild(d);

            if (d == null)
                return;
        }
    }

    private static void applyFocus(boolean hasFocus, GameState state) {
        GameState d = (GameState) state.slots[17];
        LineLayout.setFlagValue(hasFocus, d);
        // Gaining focus also updates the parent and frees the slot 17 tree. Losing focus only
        // clears the flag.
        if (hasFocus) {
            updateParent((GameState) state.slots[17]);
            d = (GameState) state.slots[17];
            LineLayout.freeTree(d);
        }
    }

    /**
     * Kind 89 keeps its selection flag in stats[4]. Every other kind uses mode.
     */
    public static boolean hasValidSelection(GameState state) {
        boolean hasSelection = switch (state.kind) {
            case 89 -> (state.stats[4] != 0);
            default -> (state.mode != 0);
        };
        return hasSelection;
    }

    /**
     * Returns true when the input child was used by d or by a node it delegates to. Kinds not
     * listed return false.
     */
    public static boolean isApplicable(int child, GameState d) {
        int type = d.kind;
        switch (type) {
            case 0: {
                boolean result = false;
                result = isApplicable(child, (GameState) d.slots[6]);
                return result;
            }
            case 18: {
                boolean pressed = false;
                if (((GameState) d.slots[14]).flags[2] == 0 && ((GameState) d.slots[10]).mode == 0 && FrameBuilder.isCurrentSelected(((GameState) d.slots[14]))) {
                    // Children 1 to 4 map to check indices 0 to 3. Any other child leaves pressed
                    // false.
                    switch (child) {
                        case 1 -> {
                            ClueRules.checkAt(0, ((GameState) d.slots[14]));
                            pressed = true;
                        }
                        case 2 -> {
                            ClueRules.checkAt(1, ((GameState) d.slots[14]));
                            pressed = true;
                        }
                        case 3 -> {
                            ClueRules.checkAt(2, ((GameState) d.slots[14]));
                            pressed = true;
                        }
                        case 4 -> {
                            ClueRules.checkAt(3, ((GameState) d.slots[14]));
                            pressed = true;
                        }
                    }
                }
                // The order is d's own check, then slot 10, then slot 14. The first one that
                // accepts stops the rest.
                if (!pressed) {
                    pressed = isApplicable(child, (GameState) d.slots[10]);
                }
                if (!pressed) {
                    pressed = isApplicable(child, (GameState) d.slots[14]);
                }
                if (pressed) {
                    LineLayout.processCommand(d);
                }
                // A channel match counts as accepted, but processCommand runs only when pressed is
                // true.
                if (pressed || LineLayout.matchesChannel(child, d)) {
                    return true;
                }
                return false;
            }

            case 91: {
                boolean result = false;
                result = isApplicable(child, (GameState) d.slots[6]);
                return result;
            }
            case 33: {
                boolean result = false;
                result = isApplicable(child, (GameState) d.slots[5]);
                return result;
            }

            case 63:
            case 146: {
                // d.stats[2] indexes the slot 16 array. Input is taken only when flags[2] is
                // nonzero and that element is hidden.
                if (d.flags[2] == 0 || !ClueRules.isHidden(((GameState[]) d.slots[16])[d.stats[2]])) {
                    return false;
                }
                switch (child) {
                    case 1 -> {
                        ClueRules.refreshChoice(false, ((GameState[]) d.slots[16])[d.stats[2]]);
                        LineLayout.updateSlot(d.stats[2], d);
                        return true;
                    }
                    case 2 -> {
                        ClueRules.refreshChoice(true, ((GameState[]) d.slots[16])[d.stats[2]]);
                        LineLayout.updateSlot(d.stats[2], d);
                        return true;
                    }
                    case 3 -> {
                        // Children 3 and 4 switch the element to state 1 or 2 through
                        // setFlagOnState. Its layout is then redone.
                        setFlagOnState(1, ((GameState[]) d.slots[16])[d.stats[2]]);
                        LineLayout.updateSlot(d.stats[2], d);
                        return true;
                    }
                    case 4 -> {
                        setFlagOnState(2, ((GameState[]) d.slots[16])[d.stats[2]]);
                        LineLayout.updateSlot(d.stats[2], d);
                        return true;
                    }
                }
                return false;
            }
            case 100: {
                boolean result = false;
                if (((GameState) d.slots[16]).flags[2] == 0 && ((GameState) d.slots[10]).mode == 0 && FrameBuilder.isCurrentSelected(((GameState) d.slots[16]))) {
                    switch (child) {
                        case 1 -> {
                            ClueRules.checkAt(0, ((GameState) d.slots[16]));
                            result = true;
                        }
                        case 2 -> {
                            ClueRules.checkAt(1, ((GameState) d.slots[16]));
                            result = true;
                        }
                        case 3 -> {
                            ClueRules.checkAt(2, ((GameState) d.slots[16]));
                            result = true;
                        }
                        case 4 -> {
                            ClueRules.checkAt(3, ((GameState) d.slots[16]));
                            result = true;
                        }
                    }
                }
                // Slot 16 is asked only when stats[5] is 1 and slot 10 has mode 0.
                if (!result && (d.stats[5] == 1 && ((GameState) d.slots[10]).mode == 0)) {
                    result = isApplicable(child, (GameState) d.slots[16]);
                }
                if (!result && !LineLayout.matchesChannel(child, d)) {
                    return false;
                }
                return true;
            }

            case 203: {
                boolean pressed = false;
                if (((GameState) d.slots[0]).mode == 0) {
                    switch (child) {
                        case 1 -> {
                            ClueRules.checkAt(0, ((GameState) d.slots[6]));
                            pressed = true;
                        }
                        case 2 -> {
                            ClueRules.checkAt(1, ((GameState) d.slots[6]));
                            pressed = true;
                        }
                        case 3 -> {
                            ClueRules.checkAt(2, ((GameState) d.slots[6]));
                            pressed = true;
                        }
                        case 4 -> {
                            ClueRules.checkAt(3, ((GameState) d.slots[6]));
                            pressed = true;
                        }
                    }
                }
                if (pressed) {
                    FrameBuilder.refreshSelection(d);
                    return true;
                }
                return false;
            }

            case 69:
            case 90:
            case 31:
            case 105: {
                return LineLayout.matchesChannel(child, d);
            }
            case 138: {
                boolean result = false;
                switch (child) {
                    case 1, 2 -> {
                        if (LineLayout.isActive(d)) {
                            boolean isNext = (child == 2);
                            // stats[0] stays within 0 to 2. When two slots are zero, it is pinned
                            // to 0. Stepping back from 0 is caught here, so the % 3 below never
                            // sees -1.
                            if ((!isNext && d.stats[0] == 0) || FrameBuilder.countZeroSlots(d) == 2)
                                d.stats[0] = 0;
                            else if ((isNext && d.stats[0] == 2) || FrameBuilder.countZeroSlots(d) == 2)
                                d.stats[0] = 2;
                            else {
                                int delta = isNext ? 1 : -1;
                                // With exactly one zero slot, the value does not advance past 1.
                                if (isNext && FrameBuilder.countZeroSlots(d) == 1 && d.stats[0] == 1)
                                    d.stats[0] = 1;
                                else
                                    d.stats[0] = (d.stats[0] + delta) % 3;
                            }

                            LineLayout.arrange(d);
                            result = true;
                        }
                    }
                }
                return result;
            }
            case 103: {
                boolean result = false;
                result = ((GameState) d.slots[10]).mode != 0 && isApplicable(child, (GameState) d.slots[10]);
                return result;
            }
            case 117: {
                boolean result = false;
                result = ((GameState) d.slots[10]).mode != 0 && isApplicable(child, (GameState) d.slots[10]);
                return result;
            }

            case 154: {
                return isApplicable(child, ((GameState) d.slots[21]));
            }
            case 46: {
                return isApplicable(child, ((GameState) d.slots[21]));
            }
            case 167: {
                // The scrollbars are laid out off, the level is moved, and they are laid out on
                // again. The input is never reported as consumed.
                if (ClueRules.isReady(d)) {
                    ClueRules.layoutScrollbars(false, d);
                    switch (child) {
                        case 1 -> d.stats[1] = ClueRules.findFreeLevel(d.stats[1], d);
                        case 2 -> d.stats[1] = FrameBuilder.findEnabledLevel(d.stats[1], d);
                    }

                    ClueRules.layoutScrollbars(true, d);
                }
                return false;
            }
            case 132: {
                boolean result = false;
                // Delegation happens only when stats[1] of slot 20 is 3. The channel check still
                // applies otherwise.
                if (((GameState) d.slots[20]).stats[1] == 3) {
                    result = (((GameState) d.slots[10]).mode != 0 && isApplicable(child, ((GameState) d.slots[10])));
                    if (!result)
                        result = isApplicable(child, ((GameState) d.slots[20]));
                    if (!result)
                        result = isApplicable(child, ((GameState) d.slots[11]));
                }
                if (result || LineLayout.matchesChannel(child, d))
                    return true;
                return false;
            }

            case 183: {
                boolean isActive = false;
                if (d.mode != 0) {
                    // While mode is nonzero, any child other than 1, 2, 5 and 6 is swallowed.
                    // Those four are forwarded as event -119.
                    if (child != 1 && child != 2 && child != 5 && child != 6)
                        isActive = true;
                    else {
                        isActive = ClueRules.dispatchEvent((GameState) d.slots[2], -119, child, (GameState) d.slots[6]);
                    }
                }
                return isActive;
            }
        }
        return false;
    }

    public static void setSlotValue(int value, GameState state) {
        // Kind 186 keeps the value in stats[0]. Other kinds store it at index 1 of the int array
        // in slot 0.
        if (state.kind != 186) {
            int[] iref = (int[]) state.slots[0];
            iref[1] = value;
        } else
            state.stats[0] = value;
    }
}
