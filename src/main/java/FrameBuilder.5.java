public final class FrameBuilder {

    public static boolean handleKey(GameState root, int key, int action, GameState parent) {
        boolean handled = false;
        // Only these five keys go through the shared transition first. Key -122 is skipped when
        // action is 0, so it reaches the transition only with a nonzero action.
        boolean anyKey = key == -127 || key == -126 || key == -128 || key == -125 || key == -122;
        if (anyKey && (key != -122 || action != 0)) {
            ActionRules.applyTransition(root, key, action, parent);
        }
        // handled starts false, so any key without a case here, including -127, -126, -128 and
        // -122, returns false even after its transition ran.
        switch (key) {
            case -125:
                handled = false;
                if (action == 0) {
                    // The base flag is applied only when action is 0. Any other action on -125
                    // leaves handled false.
                    handled = applyBaseFlag(ActionRules.getBaseFlag(root), parent);
                }
                break;
            case -121:
            case -120:
            case -119: {
                // -121 and -120 both drive the key-sequence state below, while -119 skips it.
                // shift is true only for -121, and it picks which fallback check runs and which
                // way the flag is set for actions 5 and 6.
                boolean shift = key == -121;
                boolean used = false;
                if (key != -119) {
                    // The sequence state holds the typed keys in slots[2] with their count in
                    // stats[1], an expected sequence in slots[1] with its length in stats[2], and
                    // mode, which selects the branch.
                    GameState seqState = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[3];
                    if (!shift) {
                        if (seqState.mode != 0) {
                            // Any action while code entry is active clears stats[0] before
                            // matching.
                            seqState.stats[0] = 0;
                            boolean noMatch = true;
                            // Only actions 7 to 16 are recorded, so every stored key later
                            // converts to a digit 0 to 9. Any other action leaves noMatch true and
                            // resets the sequence below.
                            if (action >= 7 && action <= 16) {
                                int[] arrayOfInt = (int[]) seqState.slots[2];
                                int i1 = seqState.stats[1];
                                // The count is bumped before the store, so the key lands at the
                                // old count and stats[1] is always the number of keys typed so
                                // far.
                                seqState.stats[1] = i1 + 1;
                                arrayOfInt[i1] = action;
                                GameState[] patterns = (GameState[]) ((GameState) ActionRules.getRoot().slots[10]).slots[4];
                                // Every one of the 19 pattern slots is checked, and empty slots
                                // are skipped. The loop stops at the first full match, so when two
                                // patterns could both complete, the lower slot wins.
                                for (int p = 0; p < 19; ++p) {
                                    GameState pattern = patterns[p];
                                    if (pattern != null) {
                                        int[] typed = (int[]) seqState.slots[2];
                                        int typedLength = seqState.stats[1];
                                        int[] code = (int[]) pattern.slots[0];
                                        int codeLength = pattern.stats[0];
                                        int digitCount = pattern.stats[2];
                                        // Only the overlap of typed keys and code is compared. A
                                        // shorter input can still be a valid prefix, and keys
                                        // typed past the code are the digit argument, which is not
                                        // compared.
                                        int compareLength = codeLength;
                                        if (typedLength < codeLength) {
                                            compareLength = typedLength;
                                        }
                                        // 0: mismatch, 1: typed keys are a prefix, 2: code and all its digits typed
                                        int result;
                                        int idx = 0;
                                        for (;;) {
                                            if (idx >= compareLength) {
                                                // A full match needs the code plus exactly
                                                // digitCount more keys. For example, a 3-key code
                                                // with 2 digits completes at 5 typed keys, and at 3
                                                // or 4 it is only a prefix.
                                                if (typedLength == codeLength + digitCount) {
                                                    result = 2;
                                                } else {
                                                    result = 1;
                                                }
                                                break;
                                            }
                                            if (typed[idx] != code[idx]) {
                                                result = 0;
                                                break;
                                            }
                                            idx = idx + 1;
                                        }
                                        // A prefix match (result 1) keeps the typed keys so entry
                                        // can continue. A full match acts once and then clears the
                                        // input.
                                        if (result == 2) {
                                            noMatch = false;
                                            // Typing a pattern that is already on turns it off
                                            // instead of running it again. Kinds 7 and 210 are
                                            // never turned off this way, so re-entering them does
                                            // nothing.
                                            if (pattern.mode != 0) {
                                                short kind = pattern.kind;
                                                if (kind != 7 && kind != 210) {
                                                    pattern.mode = 0;
                                                }
                                            } else {
                                                int[] entered = (int[]) seqState.slots[2];
                                                int end = seqState.stats[1];
                                                int count = pattern.stats[2];
                                                // the digits typed after the code, read as a decimal number
                                                int value = 0;
                                                // The last count keys are read from oldest to
                                                // newest, so the first typed digit is most
                                                // significant. For example, keys 8 then 9 give
                                                // digits 1 and 2, so value is 12. With a count of 0,
                                                // value stays 0.
                                                for (int k = count - 1; k >= 0; --k) {
                                                    int digitKey = entered[end - 1 - k];
                                                    int digit;
                                                    // Every recorded key is already in 7 to 16, so in
                                                    // practice digit is never -1 here.
                                                    if (digitKey >= 7 && digitKey <= 16) {
                                                        digit = digitKey - 7;
                                                    } else {
                                                        digit = -1;
                                                    }
                                                    value = value * 10 + digit;
                                                }
                                                switch (pattern.kind) {
                                                    case 7: {
                                                        // For kind 7, the pattern's value picks which
                                                        // setting the number changes. A slot that matches no
                                                        // branch changes nothing but still triggers the
                                                        // notification below.
                                                        int slot = ClueRules.kindValue(pattern);
                                                        GameState game = ActionRules.getRoot();
                                                        GameState settings = (GameState) ((GameState) game.slots[10]).slots[12];
                                                        if (slot == 9) {
                                                            // Out-of-range values are ignored, and products are
                                                            // reloaded only when the value differs from the one
                                                            // already stored in stats[4].
                                                            if ((value == 0 || value == 1 || value == 2 || value == 3) && settings.stats[4] != value) {
                                                                loadProducts(value, settings);
                                                            }
                                                        } else if (slot == 10) {
                                                            if (value == 0 || value == 1 || value == 2) {
                                                                settings.stats[0] = value;
                                                            }
                                                        } else if (slot == 11) {
                                                            if (value == 0 || value == 1 || value == 2) {
                                                                settings.stats[1] = value;
                                                            }
                                                        } else if (slot == 12) {
                                                            // The value is clamped to 0 to stats[5], and layout
                                                            // is rerun because the count changed. Since value
                                                            // comes from digits it is never negative in
                                                            // practice, but the lower clamp keeps 0 as the
                                                            // floor.
                                                            if (value < 0) {
                                                                settings.stats[2] = 0;
                                                            } else if (value > settings.stats[5]) {
                                                                settings.stats[2] = settings.stats[5];
                                                            } else {
                                                                settings.stats[2] = value;
                                                            }
                                                            LineLayout.layout(settings);
                                                        } else if (slot == 13) {
                                                            // Swapping each pair forward carries the first block
                                                            // to position stats[2]-1, which rotates the first
                                                            // stats[2] blocks left by one. For example, A B C D
                                                            // becomes B C D A. With 0 or 1 blocks nothing moves.
                                                            int last = settings.stats[2] - 1;
                                                            for (int i13 = 0; i13 < last; ++i13) {
                                                                Block block = ((Block[]) settings.slots[2])[i13];
                                                                ((Block[]) settings.slots[2])[i13] = ((Block[]) settings.slots[2])[i13 + 1];
                                                                ((Block[]) settings.slots[2])[i13 + 1] = block;
                                                            }
                                                        }
                                                        // This runs for every kind-7 code, whether or not a
                                                        // setting actually changed.
                                                        ClueRules.matchesCode(-73, (GameState) ((GameState) game.slots[10]).slots[7]);
                                                        break;
                                                    }
                                                    case 42:
                                                        // Kind 42 has no argument effect. It only switches
                                                        // the pattern on, so typing it again switches it off
                                                        // through the branch above.
                                                        pattern.mode = 1;
                                                        break;
                                                    case 76:
                                                        // Values 1 to 11 are accepted, and 0 or 12 and above
                                                        // do nothing.
                                                        if (value > 0 && value < 12) {
                                                            GameState table = (GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]).slots[1];
                                                            for (int i14 = 0; i14 < value; ++i14) {
                                                                // The first value entries of the table are raised,
                                                                // so 3 raises entries 0, 1 and 2.
                                                                raiseMax(i14, 4, (int[]) table.slots[2]);
                                                            }
                                                            int step = 0;
                                                            int lastStep = ClueRules.mapCategory(value);
                                                            // step counts 0, 1, 2, 3, 4 and then becomes -1.
                                                            // Ranges 0 through the smaller of lastStep and 4 are
                                                            // filled, and nothing is filled if lastStep is
                                                            // negative.
                                                            while (step <= lastStep && step != -1) {
                                                                LineLayout.fillRange(step, 0, (int[]) table.slots[1]);
                                                                switch (step) {
                                                                    case 0:
                                                                        step = 1;
                                                                        break;
                                                                    case 1:
                                                                        step = 2;
                                                                        break;
                                                                    case 2:
                                                                        step = 3;
                                                                        break;
                                                                    case 3:
                                                                        step = 4;
                                                                        break;
                                                                    default:
                                                                        step = -1;
                                                                }
                                                            }
                                                        }
                                                        break;
                                                    case 210: {
                                                        GameState game = ActionRules.getRoot();
                                                        // value is never negative, so this keeps the index
                                                        // within the first four event codes.
                                                        if (value < 4) {
                                                            ClueRules.dispatchEvent(((short[]) ((GameState) ((GameState) game.slots[10]).slots[10]).slots[0])[value]);
                                                            ClueRules.matchesCode(-72, (GameState) ((GameState) game.slots[10]).slots[7]);
                                                        }
                                                        break;
                                                    }
                                                    // Every other kind forwards the pattern's value. If
                                                    // the target is of kind 6 it goes to the event
                                                    // handler, otherwise it changes slot state.
                                                    default: {
                                                        GameState target = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
                                                        int slot = ClueRules.kindValue(pattern);
                                                        if (target.kind != 6) {
                                                            LineLayout.setSlotState(slot, target);
                                                        } else {
                                                            ActionRules.handleEvent(slot, target);
                                                        }
                                                    }
                                                }
                                            }
                                            // After a full match the entry mode is switched off
                                            // and the typed keys are dropped, so the next key
                                            // starts a fresh code.
                                            if (seqState.mode != 0) {
                                                seqState.mode = 0;
                                            }
                                            seqState.stats[1] = 0;
                                            removeFromList((GameState) seqState.slots[0]);
                                            break;
                                        }
                                        if (result == 1) {
                                            noMatch = false;
                                        }
                                    }
                                }
                            }
                            // A non-digit key, or keys that fit no pattern, abandon the entry
                            // completely. A wrong key cannot be corrected without starting again.
                            if (noMatch) {
                                if (seqState.mode != 0) {
                                    seqState.mode = 0;
                                }
                                seqState.stats[1] = 0;
                                removeFromList((GameState) seqState.slots[0]);
                            }
                            // Whenever code entry is active the key counts as used, match or not,
                            // so the fallback checks below never see it.
                            used = true;
                        } else if ((int[]) seqState.slots[1] != null) {
                            int[] arr = (int[]) seqState.slots[1];
                            int i2 = seqState.stats[1];
                            seqState.stats[1] = i2 + 1;
                            // The position advances before the comparison, so a mismatch still
                            // consumes the step. That is why it is reset to 0 just below.
                            if (action == arr[i2]) {
                                seqState.stats[0] = 0;
                                // Each correct key keeps the sequence's list entry present. Adding
                                // is skipped if it is already there, so repeated hits do not
                                // duplicate it.
                                ActionRules.addIfAbsent((GameState) seqState.slots[0]);
                                // Completing the whole expected sequence turns on code entry with
                                // the counters cleared. From the next key on, input goes to
                                // pattern matching.
                                if (seqState.stats[1] == seqState.stats[2]) {
                                    seqState.mode = 1;
                                    seqState.stats[1] = 0;
                                    seqState.stats[0] = 0;
                                    seqState.stats[1] = 0;
                                }
                            } else {
                                seqState.stats[1] = 0;
                                removeFromList((GameState) seqState.slots[0]);
                            }
                        } else {
                            seqState.stats[1] = 0;
                            removeFromList((GameState) seqState.slots[0]);
                        }
                    }
                }
                // These checks run only when the sequence logic did not take the key. For -119
                // that is always the case.
                if (!used) {
                    if (shift) {
                        used = LineLayout.isActionAvailable(action, parent);
                    } else if (key == -119) {
                        used = ActionRules.canHandle(action, parent);
                    } else {
                        used = ActionRules.isApplicable(action, parent);
                    }
                }
                if (!used) {
                    // Action 6 sets the flag on slot 7 and action 5 on slot 8. -121 clears it and
                    // the others set it. Both count as handled even though no check accepted them.
                    if (action == 6) {
                        GameState gs = (GameState) parent.slots[7];
                        LineLayout.setFlag(!shift, gs);
                        handled = true;
                        break;
                    }
                    if (action == 5) {
                        GameState gs = (GameState) parent.slots[8];
                        LineLayout.setFlag(!shift, gs);
                        handled = true;
                        break;
                    }
                }
                handled = used;
                break;
            }
            default:
                break;
        }
        return handled;
    }

    /**
     * Follows slots[10] through any chain of kind-6 states and returns slots[0] of the first state
     * of another kind. The chain must end, or this recursion never returns.
     */
    public static GameState resolveTarget(GameState parent) {
        if (parent.kind == 6) {
            return resolveTarget((GameState) parent.slots[10]);
        } else {
            return (GameState) parent.slots[0];
        }
    }

    /**
     * Writes the codes for mode into buf from index 0 and returns how many were written. An
     * unknown mode writes nothing and returns 0. buf must hold at least 14 entries, the size of
     * the longest case.
     */
    public static int fillSequence(int mode, int[] buf, short category, GameState parent) {
        int n = 0;
        switch (mode) {
            case -2141454236:
                buf[n++] = -2136735575;
                buf[n++] = -2136604502;
                break;
            case -2141323162:
                buf[n++] = -2136735575;
                buf[n++] = -2136473429;
                break;
            case -2141192088:
            case -2141061014:
            case -2140929940:
                buf[n++] = -2136735575;
                buf[n++] = -2136342356;
                break;
            case -2140798866:
            case -2140667792:
            case -2140536718:
                buf[n++] = -2136735575;
                buf[n++] = -2136211283;
                break;
            case -2140405644:
            case -2140274570:
            case -2140143496:
                buf[n++] = -2136735575;
                buf[n++] = -2136080210;
                break;
            case -2140012422:
            case -2139881348:
            case -2139750274:
                buf[n++] = -2136735575;
                buf[n++] = -2135949137;
                break;
            case -2139619200:
            case -2139488126:
            case -2139357052:
                buf[n++] = -2136735575;
                buf[n++] = -2135818064;
                break;
            case -2139225978:
            case -2139094904:
            case -2138963830:
                buf[n++] = -2136735575;
                buf[n++] = -2135686991;
                break;
            case -2138832756:
            case -2138701682:
            case -2138570608:
                buf[n++] = -2136735575;
                buf[n++] = -2135555918;
                break;
            case -2138439534:
            case -2138308460:
            case -2138177386:
                buf[n++] = -2136735575;
                buf[n++] = -2135424845;
                break;
            case -2138046312:
            case -2137915238:
            case -2137784164:
                buf[n++] = -2136735575;
                buf[n++] = -2135293772;
                break;
            case -2137653090:
            case -2137522016:
            case -2137390942:
                buf[n++] = -2136735575;
                buf[n++] = -2135162699;
                break;
            case -2137259868:
                buf[n++] = -2136866649;
                break;
            case -2137128795:
            case -2136997722:
                buf[n++] = -2137259868;
                break;
            // These two modes share one fixed sequence of four codes.
            case 65538:
            case 425997:
                buf[n++] = -2137259868;
                buf[n++] = 5505192;
                buf[n++] = 557073;
                buf[n++] = 458766;
                break;
            case 163845:
                buf[n++] = 5505192;
                buf[n++] = -2136997722;
                buf[n++] = 524304;
                break;
            case 196614:
                buf[n++] = 5505192;
                break;
            case 229383:
                buf[n++] = 5505192;
                buf[n++] = -2136997722;
                break;
            case 294921:
                buf[n++] = 131076;
                buf[n++] = 5505192;
                buf[n++] = 393228;
                buf[n++] = -2136997722;
                buf[n++] = 65538;
                break;
            case 327690:
                buf[n++] = 294921;
                break;
            case 360459:
                buf[n++] = 5505192;
                buf[n++] = -2136997722;
                break;
            case 491535:
                buf[n++] = -2137259868;
                buf[n++] = 5505192;
                break;
            case 786456:
                buf[n++] = 819225;
                buf[n++] = 851994;
                buf[n++] = 884763;
                buf[n++] = 917532;
                buf[n++] = 950301;
                buf[n++] = 983070;
                break;
            case 819225:
            case 851994:
            case 884763:
            case 917532:
            case 950301:
            case 983070:
                buf[n++] = 131076;
                break;
            case 1081377:
                buf[n++] = 131076;
                buf[n++] = 1114146;
                buf[n++] = 2064447;
                break;
            case 1146915:
                buf[n++] = 131076;
                buf[n++] = 1179684;
                buf[n++] = 2097216;
                break;
            case 1212453:
                buf[n++] = 131076;
                buf[n++] = 1245222;
                buf[n++] = 2129985;
                break;
            case 1277991:
                buf[n++] = 131076;
                buf[n++] = 1310760;
                buf[n++] = 2162754;
                break;
            case 1343529:
                buf[n++] = 131076;
                buf[n++] = 1376298;
                buf[n++] = 2195523;
                break;
            case 1409067:
                buf[n++] = 131076;
                buf[n++] = 1441836;
                buf[n++] = 2228292;
                break;
            case 1474605:
                buf[n++] = 131076;
                buf[n++] = 1507374;
                buf[n++] = 2261061;
                break;
            case 1540143:
                buf[n++] = 131076;
                buf[n++] = 1572912;
                buf[n++] = 2293830;
                break;
            case 1605681:
                buf[n++] = 524304;
                buf[n++] = 393228;
                break;
            case 1638450:
                buf[n++] = 1671219;
                buf[n++] = 1703988;
                buf[n++] = 1736757;
                buf[n++] = 1769526;
                buf[n++] = 1802295;
                buf[n++] = 1835064;
                buf[n++] = 1867833;
                buf[n++] = 1900602;
                buf[n++] = 1933371;
                break;
            // This mode writes the 7 common codes, then 3 category codes, 3 resource ids and a
            // colour, all read from the same settings state, for 14 entries in total.
            case 2326599:
                buf[n++] = 557073;
                buf[n++] = 5505192;
                buf[n++] = -2137259868;
                buf[n++] = -2137128795;
                buf[n++] = 65538;
                buf[n++] = 2883672;
                buf[n++] = 458766;
                buf[n++] = LineLayout.mapCategoryCode(((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[3])[0]);
                buf[n++] = LineLayout.mapCategoryCode(((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[3])[1]);
                buf[n++] = LineLayout.mapCategoryCode(((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[3])[2]);
                buf[n++] = getResourceId(((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[2])[0], 0);
                buf[n++] = getResourceId(((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[2])[1], 0);
                buf[n++] = getResourceId(((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[2])[2], 0);
                buf[n++] = LineLayout.colorValue(((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).stats[1]);
                break;
            // This mode writes one extra code and then the common 7, for 8 in total.
            case 5341347:
                buf[n++] = 524304;
                // falls through
            case 2359368:
            case 2392137:
            case 2424906:
            case 2457675:
            case 2490444:
            case 2523213:
            case 2555982:
            case 2588751:
            case 2621520:
            case 2654289:
            case 2687058:
            case 2719827:
            case 2752596:
            case 2785365:
            case 2818134:
            case 2850903:
            case 2916441:
                buf[n++] = 557073;
                buf[n++] = 5505192;
                buf[n++] = -2137259868;
                buf[n++] = -2137128795;
                buf[n++] = 65538;
                buf[n++] = 2883672;
                buf[n++] = 458766;
                break;
            case 2883672:
                buf[n++] = 5505192;
                buf[n++] = -2136866649;
                break;
            // This mode writes one extra code before the shared 4 below, for 5 in total.
            case 2949210:
                buf[n++] = 557073;
                // falls through
            case 3014748:
            case 3047517:
            case 3080286:
            case 3113055:
            case 3145824:
                buf[n++] = 5505192;
                buf[n++] = -2137259868;
                buf[n++] = -2136997722;
                buf[n++] = 2883672;
                break;
            case 2981979:
                buf[n++] = 131076;
                buf[n++] = 5505192;
                buf[n++] = -2137259868;
                buf[n++] = -2136997722;
                buf[n++] = 2883672;
                buf[n++] = 557073;
                buf[n++] = 524304;
                buf[n++] = 65538;
                break;
            case 3178593:
                buf[n++] = 557073;
                buf[n++] = 5505192;
                buf[n++] = -2137259868;
                buf[n++] = -2136997722;
                buf[n++] = 2883672;
                buf[n++] = 458766;
                buf[n++] = 65538;
                break;
            case 3211362:
                buf[n++] = 5505192;
                buf[n++] = -2137259868;
                buf[n++] = -2136997722;
                buf[n++] = 2883672;
                buf[n++] = -2135031626;
                buf[n++] = 2031678;
                // The last three entries describe the state in slot 8 of the target.
                buf[n++] = getResourceId(getCounter((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[8]), 1);
                buf[n++] = LineLayout.mapCategoryCode(ActionRules.getFlagCode((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[8]));
                buf[n++] = LineLayout.colorValue(ActionRules.getColorIndex((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[8]));
                break;
            case 3244131:
                buf[n++] = -2141454236;
                break;
            case 3309669:
                buf[n++] = -2141323162;
                break;
            case 3375207:
                buf[n++] = -2141192088;
                break;
            case 3440745:
                buf[n++] = -2141061014;
                break;
            case 3506283:
                buf[n++] = -2140929940;
                break;
            case 3571821:
                buf[n++] = -2140798866;
                break;
            case 3637359:
                buf[n++] = -2140667792;
                break;
            case 3702897:
                buf[n++] = -2140536718;
                break;
            case 3768435:
                buf[n++] = -2140405644;
                break;
            case 3833973:
                buf[n++] = -2140274570;
                break;
            case 3899511:
                buf[n++] = -2140143496;
                break;
            case 3965049:
                buf[n++] = -2140012422;
                break;
            case 4030587:
                buf[n++] = -2139881348;
                break;
            case 4096125:
                buf[n++] = -2139750274;
                break;
            case 4161663:
                buf[n++] = -2139619200;
                break;
            case 4227201:
                buf[n++] = -2139488126;
                break;
            case 4292739:
                buf[n++] = -2139357052;
                break;
            case 4358277:
                buf[n++] = -2139225978;
                break;
            case 4423815:
                buf[n++] = -2139094904;
                break;
            case 4489353:
                buf[n++] = -2138963830;
                break;
            case 4554891:
                buf[n++] = -2138832756;
                break;
            case 4620429:
                buf[n++] = -2138701682;
                break;
            case 4685967:
                buf[n++] = -2138570608;
                break;
            case 4751505:
                buf[n++] = -2138439534;
                break;
            case 4817043:
                buf[n++] = -2138308460;
                break;
            case 4882581:
                buf[n++] = -2138177386;
                break;
            case 4948119:
                buf[n++] = -2138046312;
                break;
            case 5013657:
                buf[n++] = -2137915238;
                break;
            case 5079195:
                buf[n++] = -2137784164;
                break;
            case 5144733:
                buf[n++] = -2137653090;
                break;
            case 5210271:
                buf[n++] = -2137522016;
                break;
            case 5275809:
                buf[n++] = -2137390942;
                break;
            // category matters only here. Category 31 chooses the alternate code, and every other
            // category gets the default.
            case 5505192: {
                int i2 = 1966140;
                if (category == 31) {
                    i2 = 1998909;
                }
                buf[n++] = i2;
                break;
            }
            default:
                break;
        }
        return n;
    }

    /**
     * Reads stats[0] of the state in slot 16 of parent's slots[10]. Neither slot may be empty.
     */
    public static int getMode(GameState parent) {
        return ((GameState) ((GameState) parent.slots[10]).slots[16]).stats[0];
    }
}
