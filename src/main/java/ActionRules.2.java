/**
 * Dispatch table for per-kind state setup; each case reads items by fixed index from a source
 * state and stores them into fixed slots, so slot numbers and item indices must match the layout
 * the source was built with.
 */
public final class ActionRules {

    // Resolves the child nodes and slot entries of a state according to its kind.
    public static void processState(GameState state) {
        // Unknown kinds fall to the default branch, which runs LineLayout.initLinks; a new kind
        // without its own case therefore still gets linked, but none of its slots are filled here.
        switch (state.kind) {
            case 1:
            case 214:
                {
                    // Slot 1 must already hold a state whose slot 0 is the item source; a null
                    // there fails with a NullPointerException before anything is written.
                    GameState slot2 = (GameState) FrameBuilder.nextItem(0, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[2] = slot2;
                    // Slot 4 is set to the same object as slot 2, so the node lookup on the next
                    // line reads from the item just fetched.
                    state.slots[4] = (GameState) state.slots[2];
                    GameState slot3 = LineLayout.nodeAt(1, (GameState) state.slots[4]);
                    state.slots[3] = slot3;
                    return;
                }
            case 4:
                {
                    GameState slot2 = (GameState) FrameBuilder.nextItem(0, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[2] = slot2;
                    // Items are fetched in the order 0, 2, 3, 4, 5 to 12, 13, then 1; each is a
                    // separate lookup by index, so reordering these calls only changes the order
                    // of assignments, not which item lands in which slot.
                    GameState slot5 = (GameState) FrameBuilder.nextItem(2, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[5] = slot5;
                    GameState slot3 = (GameState) FrameBuilder.nextItem(3, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[3] = slot3;
                    GameState slot4 = (GameState) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[4] = slot4;
                    // Slot 7 must already hold a GameState array of at least 8 entries; items 5 to
                    // 12 fill it, so item index is 5 plus the array position, for example position
                    // 7 reads item 12.
                    for (int i = 0; i < 8; i++) {
                        ((GameState[]) state.slots[7])[i] = (GameState) FrameBuilder.nextItem(5 + i, (GameState) ((GameState) state.slots[1]).slots[0]);
                    }
                    GameState slot6 = (GameState) FrameBuilder.nextItem(13, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[6] = slot6;
                    GameState slot8 = (GameState) FrameBuilder.nextItem(1, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[8] = slot8;
                    return;
                }
            case 18:
                initLinks(state);
                // Recursion into slot 14 relies on initLinks having run first, since the child is
                // processed only after this state's links are set.
                processState((GameState) state.slots[14]);
                return;
            case 19:
            case 73:
            case 115:
            case 172:
                LineLayout.initChild(state);
                return;
            case 31:
                {
                    initLinks(state);
                    // The panel is fetched before the loop so that every label built below can be
                    // attached to it and centred against its width.
                    GameState panel = (GameState) FrameBuilder.nextItem(21, (GameState) state.slots[6]);
                    // Slot 15 is processed before the loop because cellAt reads cells from it for
                    // each row.
                    processState((GameState) state.slots[15]);
                    // Slots 16, 20 and 21 must each hold arrays of at least 6 entries; row i reads
                    // holder item 14 + i, so rows 0 to 5 use items 14 to 19.
                    for (int i = 0; i < 6; i++) {
                        GameState source = (GameState) ((GameState[]) state.slots[16])[i].slots[0];
                        ((GameState[]) state.slots[20])[i] = (GameState) FrameBuilder.nextItem(0, source);
                        // The label's text bytes are copied from item 2 of the same source,
                        // overwriting whatever its slot 2 held.
                        copyBytes((byte[]) FrameBuilder.nextItem(2, source), (GameState) ((GameState[]) state.slots[20])[i].slots[2]);
                        FrameBuilder.attachChild(panel, ((GameState[]) state.slots[20])[i]);
                        GameState label = ((GameState[]) state.slots[20])[i];
                        // The label is centred horizontally: with a panel width of 100 and a label
                        // width of 40, x is (100 - 40) / 2 = 30. A label wider than the panel
                        // gives a negative x, and the result is truncated to short.
                        FrameBuilder.setPosition((short) ((ClueRules.getWidth(panel) - ClueRules.getWidth(((GameState[]) state.slots[20])[i])) / 2), (short) 0, label);
                        LineLayout.setFlagValue(false, ((GameState[]) state.slots[20])[i]);
                        GameState holder = (GameState) FrameBuilder.nextItem(14 + i, (GameState) state.slots[6]);
                        ((GameState[]) state.slots[21])[i] = new GameState(192);
                        GameState cell = ((GameState[]) state.slots[21])[i];
                        LineLayout.setSource(LineLayout.cellAt(i, 0, (GameState) state.slots[15]), cell);
                        FrameBuilder.attachChild(holder, ((GameState[]) state.slots[21])[i]);
                        LineLayout.applyVariant(((GameState[]) state.slots[21])[i], 7);
                    }
                    GameState slot19 = (GameState) FrameBuilder.nextItem(3, (GameState) state.slots[6]);
                    state.slots[19] = slot19;
                    GameState slot18 = (GameState) FrameBuilder.nextItem(4, (GameState) state.slots[6]);
                    state.slots[18] = slot18;
                    GameState slot23 = (GameState) FrameBuilder.nextItem(6, (GameState) state.slots[6]);
                    state.slots[23] = slot23;
                    // Slot 17 is built as kind 142 around node 2 of slot 18, so slot 18 must be
                    // assigned on the line above first; processing it then fills its slot 0
                    // through the kind 142 case.
                    GameState slot17 = new GameState(LineLayout.nodeAt(2, (GameState) state.slots[18]), 142);
                    state.slots[17] = slot17;
                    processState((GameState) state.slots[17]);
                    return;
                }
            case 37:
                {
                    GameState owner = (GameState) state.slots[6];
                    GameState slot9 = (GameState) FrameBuilder.nextItem(0, owner);
                    state.slots[9] = slot9;
                    // The owner's stat 1 is forced to 3 after item 0 is read from it; the same
                    // pattern recurs in kinds 103, 117, 127, 144, 168 and 171.
                    owner.stats[1] = 3;
                    GameState slot10 = (GameState) FrameBuilder.nextItem(3, (GameState) state.slots[6]);
                    state.slots[10] = slot10;
                    return;
                }
            case 41:
                resolveLinked(state);
                return;
            case 46:
                LineLayout.initLinks(state);
                processState((GameState) state.slots[21]);
                return;
            case 47:
            case 208:
                return;
            case 52:
                // Each of the 6 groups takes 3 consecutive items: one node, then two byte arrays.
                // For group 2 the node is item 6 and the arrays are items 7 and 8, stored at byte
                // slots 4 and 5. Slot 4 needs 6 entries and slot 3 needs 12.
                for (int i = 0; i < 6; i++) {
                    ((GameState[]) state.slots[4])[i] = (GameState) FrameBuilder.nextItem(0 + i * 3, (GameState) ((GameState) state.slots[1]).slots[0]);
                    for (int j = 0; j < 2; j++) {
                        ((byte[][]) state.slots[3])[i * 2 + j] = (byte[]) FrameBuilder.nextItem(0 + i * 3 + j + 1, (GameState) ((GameState) state.slots[1]).slots[0]);
                    }
                }
                return;
            case 53:
                {
                    // initialize runs before any reads so that slots 1 and 17 are available to it;
                    // kinds 63, 146 and 201 follow the same order.
                    FrameBuilder.initialize(state);
                    // Slot 23 must hold at least 4 entries, filled from items 6 to 9.
                    for (int i = 0; i < 4; i++) {
                        ((GameState[]) state.slots[23])[i] = (GameState) FrameBuilder.nextItem(6 + i, (GameState) ((GameState) state.slots[1]).slots[0]);
                    }
                    GameState slot22 = (GameState) FrameBuilder.nextItem(24, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[22] = slot22;
                    GameState slot13 = (GameState) FrameBuilder.nextItem(10, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[13] = slot13;
                    GameState slot14 = (GameState) FrameBuilder.nextItem(11, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[14] = slot14;
                    // Item 4 of the source is a short array, not a node, and is stored as-is in
                    // slot 34.
                    short[] entries = (short[]) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[34] = entries;
                    GameState slot28 = (GameState) FrameBuilder.nextItem(44, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[28] = slot28;
                    GameState slot29 = (GameState) FrameBuilder.nextItem(45, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[29] = slot29;
                    GameState slot32 = (GameState) FrameBuilder.nextItem(17, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[32] = slot32;
                    GameState slot25 = (GameState) FrameBuilder.nextItem(18, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[25] = slot25;
                    GameState slot26 = (GameState) FrameBuilder.nextItem(19, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[26] = slot26;
                    GameState slot18 = (GameState) FrameBuilder.nextItem(20, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[18] = slot18;
                    GameState slot31 = (GameState) FrameBuilder.nextItem(21, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[31] = slot31;
                    GameState slot30 = (GameState) FrameBuilder.nextItem(22, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[30] = slot30;
                    GameState slot20 = (GameState) FrameBuilder.nextItem(23, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[20] = slot20;
                    // The last two entries come from slot 17's source rather than slot 1's, so
                    // slot 17 must be set by the time initialize has run.
                    GameState slot16 = (GameState) FrameBuilder.nextItem(22, (GameState) ((GameState) state.slots[17]).slots[0]);
                    state.slots[16] = slot16;
                    GameState slot15 = (GameState) FrameBuilder.nextItem(21, (GameState) ((GameState) state.slots[17]).slots[0]);
                    state.slots[15] = slot15;
                    return;
                }
            case 58:
            case 61:
            case 150:
                FrameBuilder.refreshState(state);
                return;
            case 63:
            case 146:
                {
                    FrameBuilder.initialize(state);
                    GameState slot13 = (GameState) FrameBuilder.nextItem(3, (GameState) ((GameState) state.slots[19]).slots[0]);
                    state.slots[13] = slot13;
                    GameState slot14 = (GameState) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[19]).slots[0]);
                    state.slots[14] = slot14;
                    GameState slot15 = (GameState) FrameBuilder.nextItem(5, (GameState) ((GameState) state.slots[19]).slots[0]);
                    state.slots[15] = slot15;
                    GameState slot24 = (GameState) FrameBuilder.nextItem(6, (GameState) ((GameState) state.slots[19]).slots[0]);
                    state.slots[24] = slot24;
                    GameState target = (GameState) state.slots[21];
                    // The entries from getEntries are stored on slot 21 before its flag is cleared
                    // on the next line.
                    ClueRules.storeTriple(getEntries(state), target);
                    LineLayout.setFlagValue(false, (GameState) state.slots[21]);
                    GameState slot25 = (GameState) FrameBuilder.nextItem(1, (GameState) ((GameState) state.slots[19]).slots[0]);
                    state.slots[25] = slot25;
                    // Slot 16 must hold at least 12 states; each is processed in turn before slots
                    // 18 and 17.
                    for (int i = 0; i < 12; i++) {
                        processState(((GameState[]) state.slots[16])[i]);
                    }
                    processState((GameState) state.slots[18]);
                    processState((GameState) state.slots[17]);
                    // Slot 27 is filled from slot 20's source, so slot 20 must be non-null with
                    // its slot 0 set.
                    for (int i = 0; i < 4; i++) {
                        ((GameState[]) state.slots[27])[i] = (GameState) FrameBuilder.nextItem(i, (GameState) ((GameState) state.slots[20]).slots[0]);
                    }
                    return;
                }
            case 64:
                // Here groups have a stride of 4, and the byte arrays start 2 items in. For group
                // 1 the node is item 4 and the arrays are items 6 and 7, so item 5 of each group
                // is never read. Slot 4 needs 9 entries and slot 3 needs 18.
                for (int i = 0; i < 9; i++) {
                    ((GameState[]) state.slots[4])[i] = (GameState) FrameBuilder.nextItem(0 + i * 4, (GameState) ((GameState) state.slots[1]).slots[0]);
                    for (int j = 0; j < 2; j++) {
                        ((byte[][]) state.slots[3])[i * 2 + j] = (byte[]) FrameBuilder.nextItem(2 + i * 4 + j, (GameState) ((GameState) state.slots[1]).slots[0]);
                    }
                }
                return;
            case 69:
                {
                    initLinks(state);
                    GameState slot9 = (GameState) FrameBuilder.nextItem(0, (GameState) ((GameState) state.slots[5]).slots[0]);
                    state.slots[9] = slot9;
                    GameState slot14 = (GameState) FrameBuilder.nextItem(3, (GameState) ((GameState) state.slots[5]).slots[0]);
                    state.slots[14] = slot14;
                    return;
                }
            case 80:
            case 138:
                {
                    GameState slot2 = (GameState) FrameBuilder.nextItem(0, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[2] = slot2;
                    return;
                }
            case 86:
                {
                    GameState slot3 = (GameState) FrameBuilder.nextItem(0, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[3] = slot3;
                    return;
                }
            case 90:
            case 105:
                initLinks(state);
                return;
            case 94:
                {
                    // Unlike most kinds, the source here is slot 0 and the result goes to slot 1.
                    GameState slot1 = (GameState) FrameBuilder.nextItem(0, (GameState) ((GameState) state.slots[0]).slots[0]);
                    state.slots[1] = slot1;
                    return;
                }
            case 100:
                initLinks(state);
                processState((GameState) state.slots[14]);
                processState((GameState) state.slots[15]);
                processState((GameState) state.slots[16]);
                return;
            case 103:
                {
                    GameState owner = (GameState) state.slots[6];
                    GameState slot9 = (GameState) FrameBuilder.nextItem(0, owner);
                    state.slots[9] = slot9;
                    owner.stats[1] = 3;
                    processState((GameState) state.slots[11]);
                    processState((GameState) state.slots[12]);
                    processState((GameState) state.slots[10]);
                    return;
                }
            case 117:
                {
                    GameState owner = (GameState) state.slots[6];
                    GameState slot9 = (GameState) FrameBuilder.nextItem(0, owner);
                    state.slots[9] = slot9;
                    owner.stats[1] = 3;
                    processState((GameState) state.slots[11]);
                    processState((GameState) state.slots[10]);
                    return;
                }
            case 120:
                {
                    GameState slot2 = (GameState) FrameBuilder.nextItem(1, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[2] = slot2;
                    GameState slot11 = (GameState) FrameBuilder.nextItem(2, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[11] = slot11;
                    GameState slot9 = (GameState) FrameBuilder.nextItem(3, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[9] = slot9;
                    // percentages of the width of slot 11
                    short scaled = (short) (((Integer) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[1]).slots[0])).intValue() * ClueRules.getWidth((GameState) state.slots[11]) / 100);
                    state.dims[3] = scaled;
                    state.spacing = (short) (((Integer) FrameBuilder.nextItem(5, (GameState) ((GameState) state.slots[1]).slots[0])).intValue() * ClueRules.getWidth((GameState) state.slots[11]) / 100);
                    processState((GameState) state.slots[6]);
                    int count = (Integer) FrameBuilder.nextItem(7, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.stats[2] = count;
                    // The array length comes from item 7, so a negative count throws
                    // NegativeArraySizeException and zero leaves an empty array; the loop below
                    // then reads items 8 to 8 + count - 1.
                    state.slots[17] = new GameState[state.stats[2]];
                    for (int i = 0; i < state.stats[2]; i++) {
                        ((GameState[]) state.slots[17])[i] = (GameState) FrameBuilder.nextItem(8 + i, (GameState) ((GameState) state.slots[1]).slots[0]);
                    }
                    // Slot 4 is processed only when hasExtra reports true, and slots 8 and 7 are
                    // optional and checked for null before use.
                    if (FrameBuilder.hasExtra(state)) {
                        processState((GameState) state.slots[4]);
                    }
                    if ((GameState) state.slots[8] != null) {
                        FrameBuilder.initExtras(state);
                    }
                    if ((GameState) state.slots[7] != null) {
                        GameState slot13 = (GameState) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[7]).slots[0]);
                        state.slots[13] = slot13;
                        GameState slot14 = (GameState) FrameBuilder.nextItem(6, (GameState) ((GameState) state.slots[7]).slots[0]);
                        state.slots[14] = slot14;
                        GameState slot15 = (GameState) FrameBuilder.nextItem(5, (GameState) ((GameState) state.slots[7]).slots[0]);
                        state.slots[15] = slot15;
                        GameState slot16 = (GameState) FrameBuilder.nextItem(7, (GameState) ((GameState) state.slots[7]).slots[0]);
                        state.slots[16] = slot16;
                    }
                    // Slot 5 is processed last, after every other slot of this state has been
                    // filled.
                    processState((GameState) state.slots[5]);
                    return;
                }
            case 127:
            case 144:
                {
                    GameState owner = (GameState) state.slots[6];
                    GameState slot9 = (GameState) FrameBuilder.nextItem(0, owner);
                    state.slots[9] = slot9;
                    owner.stats[1] = 3;
                    return;
                }
            case 132:
                {
                    initLinks(state);
                    GameState slot22 = (GameState) FrameBuilder.nextItem(3, (GameState) ((GameState) state.slots[5]).slots[0]);
                    state.slots[22] = slot22;
                    GameState slot21 = (GameState) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[5]).slots[0]);
                    state.slots[21] = slot21;
                    processState((GameState) state.slots[17]);
                    processState((GameState) state.slots[18]);
                    processState((GameState) state.slots[14]);
                    processState((GameState) state.slots[15]);
                    processState((GameState) state.slots[16]);
                    processState((GameState) state.slots[19]);
                    return;
                }
            case 142:
                {
                    // This case relies on slot 2 being set before processing; kind 31 does that
                    // through the constructor.
                    GameState slot0 = LineLayout.nodeAt(0, (GameState) state.slots[2]);
                    state.slots[0] = slot0;
                    return;
                }
            case 143:
                {
                    GameState slot2 = (GameState) FrameBuilder.nextItem(0, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[2] = slot2;
                    GameState slot3 = (GameState) FrameBuilder.nextItem(1, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[3] = slot3;
                    GameState slot5 = (GameState) FrameBuilder.nextItem(2, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[5] = slot5;
                    GameState slot4 = (GameState) FrameBuilder.nextItem(3, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[4] = slot4;
                    GameState slot6 = (GameState) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[6] = slot6;
                    GameState slot7 = (GameState) FrameBuilder.nextItem(5, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[7] = slot7;
                    return;
                }
            case 154:
                LineLayout.initLinks(state);
                processState((GameState) state.slots[21]);
                return;
            case 166:
                {
                    LineLayout.initChild(state);
                    GameState slot19 = (GameState) FrameBuilder.nextItem(9, (GameState) state.slots[6]);
                    state.slots[19] = slot19;
                    GameState source = (GameState) ((GameState) state.slots[17]).slots[0];
                    GameState slot18 = (GameState) FrameBuilder.nextItem(0, source);
                    state.slots[18] = slot18;
                    FrameBuilder.attachChild((GameState) state.slots[19], (GameState) state.slots[18]);
                    // The variant depends on relative depth: 2 when the holder in slot 19 is
                    // shallower than the label, otherwise 8, including when they are equal.
                    if (LineLayout.getDepth((GameState) state.slots[19]) < LineLayout.getDepth((GameState) state.slots[18])) {
                        LineLayout.applyVariant((GameState) state.slots[18], 2);
                    } else {
                        LineLayout.applyVariant((GameState) state.slots[18], 8);
                    }
                    GameState label = (GameState) state.slots[18];
                    // The label is placed 14 below the cursor position of the node itself, with x
                    // taken from its length.
                    FrameBuilder.setPosition(LineLayout.getLength((GameState) state.slots[18]), (short) (getCursor((GameState) state.slots[18]) + 14), label);
                    LineLayout.setFlagValue(true, (GameState) state.slots[18]);
                    copyBytes((byte[]) FrameBuilder.nextItem(2, source), (GameState) ((GameState) state.slots[18]).slots[2]);
                    return;
                }
            case 167:
                {
                    GameState slot2 = (GameState) FrameBuilder.nextItem(0, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[2] = slot2;
                    GameState slot6 = (GameState) FrameBuilder.nextItem(1, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[6] = slot6;
                    GameState slot5 = (GameState) FrameBuilder.nextItem(16, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[5] = slot5;
                    GameState slot4 = (GameState) FrameBuilder.nextItem(17, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[4] = slot4;
                    return;
                }
            case 168:
                {
                    GameState owner = (GameState) state.slots[6];
                    GameState slot9 = (GameState) FrameBuilder.nextItem(0, owner);
                    state.slots[9] = slot9;
                    owner.stats[1] = 3;
                    GameState slot10 = (GameState) FrameBuilder.nextItem(3, (GameState) state.slots[6]);
                    state.slots[10] = slot10;
                    return;
                }
            case 171:
                {
                    GameState owner = (GameState) state.slots[6];
                    GameState slot9 = (GameState) FrameBuilder.nextItem(0, owner);
                    state.slots[9] = slot9;
                    owner.stats[1] = 3;
                    processState((GameState) state.slots[10]);
                    // Slots 11 and 13 need 3 entries each. Only the first item receives the text
                    // bytes from item 3 before all three are resized to their content width and
                    // height.
                    for (int i = 0; i < 3; i++) {
                        ((GameState[]) state.slots[11])[i] = (GameState) FrameBuilder.nextItem(4 + i, (GameState) state.slots[6]);
                        if (i == 0) {
                            copyBytes((byte[]) FrameBuilder.nextItem(3, (GameState) state.slots[6]), (GameState) ((GameState[]) state.slots[11])[i].slots[2]);
                        }
                        GameState item = ((GameState[]) state.slots[11])[i];
                        ClueRules.resize(FrameBuilder.getContentWidth((GameState) ((GameState[]) state.slots[11])[i].slots[2]), LineLayout.getContentHeight((GameState) ((GameState[]) state.slots[11])[i].slots[2]), item);
                        ((GameState[]) state.slots[13])[i] = (GameState) FrameBuilder.nextItem(7 + i, (GameState) state.slots[6]);
                    }
                    // Slots 12 and 15 each need 4 entries, filled from items 11 to 14 and 25 to 28
                    // respectively.
                    for (int i = 0; i < 4; i++) {
                        ((GameState[]) state.slots[12])[i] = (GameState) FrameBuilder.nextItem(11 + i, (GameState) state.slots[6]);
                    }
                    GameState slot14 = (GameState) FrameBuilder.nextItem(10, (GameState) state.slots[6]);
                    state.slots[14] = slot14;
                    for (int i = 0; i < 4; i++) {
                        ((GameState[]) state.slots[15])[i] = (GameState) FrameBuilder.nextItem(25 + i, (GameState) state.slots[6]);
                    }
                    return;
                }
            case 177:
                {
                    GameState slot2 = (GameState) FrameBuilder.nextItem(0, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[2] = slot2;
                    GameState slot3 = (GameState) FrameBuilder.nextItem(1, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[3] = slot3;
                    return;
                }
            case 183:
                {
                    GameState slot2 = (GameState) FrameBuilder.nextItem(0, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[2] = slot2;
                    GameState slot5 = (GameState) FrameBuilder.nextItem(2, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[5] = slot5;
                    GameState slot4 = (GameState) FrameBuilder.nextItem(3, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[4] = slot4;
                    GameState slot8 = (GameState) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[8] = slot8;
                    processState((GameState) state.slots[3]);
                    return;
                }
            case 201:
                FrameBuilder.initialize(state);
                return;
            case 206:
                {
                    GameState slot3 = (GameState) FrameBuilder.nextItem(2, (GameState) ((GameState) state.slots[1]).slots[0]);
                    state.slots[3] = slot3;
                    // Most entries come from slot 4's source and two come from slot 5's, so slots
                    // 1, 4 and 5 must all be set with their slot 0 present.
                    GameState slot23 = (GameState) FrameBuilder.nextItem(3, (GameState) ((GameState) state.slots[4]).slots[0]);
                    state.slots[23] = slot23;
                    GameState slot9 = (GameState) FrameBuilder.nextItem(4, (GameState) ((GameState) state.slots[4]).slots[0]);
                    state.slots[9] = slot9;
                    GameState slot10 = (GameState) FrameBuilder.nextItem(5, (GameState) ((GameState) state.slots[4]).slots[0]);
                    state.slots[10] = slot10;
                    GameState slot20 = (GameState) FrameBuilder.nextItem(6, (GameState) ((GameState) state.slots[4]).slots[0]);
                    state.slots[20] = slot20;
                    GameState slot21 = (GameState) FrameBuilder.nextItem(7, (GameState) ((GameState) state.slots[4]).slots[0]);
                    state.slots[21] = slot21;
                    GameState slot6 = (GameState) FrameBuilder.nextItem(8, (GameState) ((GameState) state.slots[4]).slots[0]);
                    state.slots[6] = slot6;
                    GameState slot7 = (GameState) FrameBuilder.nextItem(9, (GameState) ((GameState) state.slots[4]).slots[0]);
                    state.slots[7] = slot7;
                    GameState slot18 = (GameState) FrameBuilder.nextItem(10, (GameState) ((GameState) state.slots[4]).slots[0]);
                    state.slots[18] = slot18;
                    GameState slot12 = (GameState) FrameBuilder.nextItem(2, (GameState) ((GameState) state.slots[5]).slots[0]);
                    state.slots[12] = slot12;
                    GameState slot13 = (GameState) FrameBuilder.nextItem(3, (GameState) ((GameState) state.slots[5]).slots[0]);
                    state.slots[13] = slot13;
                    GameState slot22 = (GameState) FrameBuilder.nextItem(24, (GameState) ((GameState) state.slots[4]).slots[0]);
                    state.slots[22] = slot22;
                    GameState slot16 = (GameState) FrameBuilder.nextItem(25, (GameState) ((GameState) state.slots[4]).slots[0]);
                    state.slots[16] = slot16;
                    return;
                }
            default:
                LineLayout.initLinks(state);
                return;
        }
    }
}
