import java.util.Vector;

public final class ClueRules {
    public static void dispatchEvent(short CH) {
        LineLayout.setValue(CH, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[10]);
    }

    // Advances the state machine held in state.stats[0] in response to an action code.
    public static void stepState(int action, int stat, GameState state) {
        // The states reached here are 0 through 7. Actions that no case handles leave the state
        // unchanged.
        switch(state.stats[0]) {
        case 3:
            state.stats[0] = 4;
            ActionRules.setTableEntry(16, 0, 0, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
            break;
        case 6:
            {
                {
                    // A positive score sum moves the machine to state 1 and clears the sequence.
                    // Any other sum resets the child slot and sets its two stats to -1.
                    int v = ActionRules.sumScores((int[])((GameState)((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[14]).slots[1]).slots[2]);
                    if(v > 0)                     {
                        state.stats[0] = 1;
                        ActionRules.setTableEntry(0, 0, 0, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
                        LineLayout.resetSequence((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
                        FrameBuilder.resetSound();
                        LineLayout.releaseCurrent(state);
                    }                     else                     {
                        FrameBuilder.resetSound();
                        ActionRules.setChildSlot(state);
                        {
                            GameState t632 = (GameState)state.slots[1];
                            t632.stats[0] = -1;
                            t632.stats[1] = -1;
                        }
                    }
                }
            }
            break;
        case 0:
            if(action == 0)             {
                ActionRules.resetCursor((GameState)state.slots[1]);
                FrameBuilder.resetSound();
                {
                    // A non-zero score total goes to state 1. A zero total resets the page index
                    // to 0 and switches to mode 2.
                    int sz = ActionRules.sumScores((int[])((GameState)state.slots[1]).slots[2]);
                    if(sz != 0)                     {
                        state.stats[0] = 1;
                    }                     else                     {
                        FrameBuilder.setPageIndex(0, (GameState)state.slots[1]);
                        ActionRules.setMode(2, state);
                    }
                }
            }             else             {
                ActionRules.setMode(2, state);
            }
            break;
        case 4:
            {
                // Action 7 clears the child's stats but keeps going, so the checks below still run
                // for it. Action 10 is handled before the 9-or-10 test, so only action 9 reaches
                // that empty branch and leaves the state alone.
                if(action == 7)                 {
                    {
                        GameState t795 = (GameState)state.slots[1];
                        t795.stats[0] = -1;
                        t795.stats[1] = -1;
                    }
                }
                // Action 8 moves to state 6. Action 10 moves to state 5 and action 11 to state 7,
                // each also setting a table entry.
                if(action == 8)                 {
                    state.stats[0] = 6;
                }
                else if(action == 10)                 {
                    state.stats[0] = 5;
                    ActionRules.setTableEntry(1, 0, 0, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
                }
                else if(action == 11)                 {
                    state.stats[0] = 7;
                    ActionRules.setTableEntry(20, 0, 0, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
                }
                else if(action == 9 || action == 10)                 {
                }
                else                 {
                    ActionRules.setChildSlot(state);
                }
            }
            break;
        case 5:
            // State 5 reacts only to action 11. Every other action is ignored.
            if(action == 11)             {
                state.stats[0] = 7;
                ActionRules.setTableEntry(20, 0, 0, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
            }
            break;
        case 1:
            ActionRules.setMode(action, state);
            break;
        case 2:
            {
                // A line index other than 0 or 1 leaves dir as null, and that null is passed on to
                // setEntry.
                int choice = LineLayout.getLineIndex(state);
                GameState dir = null;
                if(choice == 0)                 {
                    dir = new GameState(104);
                }
                else if(choice == 1)                 {
                    dir = new GameState(49);
                }
                GameState dirOld = dir;
                GameState dt1 = (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13];
                GameState that = (GameState)state.slots[0];
                GameState out = new GameState(222);
                // Build the new state by reading the serialized item list sequentially.
                {
                    {
                        int[] t3 = new int[2];
                        for(int i3 = 0; i3 < t3.length; i3++)                         t3[i3] = -1;
                        // The list starts with a fixed header. Items 0 and 1 go into out.slots[1],
                        // item 2 into stats[0], item 3 is the entry count and item 4 goes into
                        // stats[2]. Entries start at item 5, which is why outPos begins at 5.
                        int nDie = ((Integer)FrameBuilder.nextItem(0, (GameState)((GameState)that.slots[0]).slots[0])).intValue();
                        int nField = ((Integer)FrameBuilder.nextItem(1, (GameState)((GameState)that.slots[0]).slots[0])).intValue();
                        t3[0] = nDie;
                        t3[1] = nField;
                        out.slots[1] = t3;
                        int rem2 = ((Integer)FrameBuilder.nextItem(2, (GameState)((GameState)that.slots[0]).slots[0])).intValue();
                        out.stats[0] = rem2;
                    }
                    int nOut = ((Integer)FrameBuilder.nextItem(3, (GameState)((GameState)that.slots[0]).slots[0])).intValue();
                    int outPos = 5;
                    out.stats[2] = ((Integer)FrameBuilder.nextItem(4, (GameState)((GameState)that.slots[0]).slots[0])).intValue();
                    for(int oi = 0; oi < nOut; oi++)                     {
                        GameState ot = new GameState(186);
                        {
                            {
                                // Each entry is four items, read in order. The fourth item is a
                                // count kv of sub-records that follow it, so one entry uses 4 + 3
                                // * kv items. For example, kv = 2 uses 10.
                                for(int k = 0; k < 4; k++)                                 {
                                    int kv = ((Integer)FrameBuilder.nextItem(outPos, (GameState)((GameState)that.slots[0]).slots[0])).intValue();
                                    outPos++;
                                    switch(k) {
                                    case 0:
                                        {
                                            {
                                                ActionRules.setSlotValue(kv, ot);
                                            }
                                        }
                                        break;
                                    case 1:
                                        {
                                            {
                                                setSlot(kv, ot);
                                            }
                                        }
                                        break;
                                    case 2:
                                        {
                                            {
                                                FrameBuilder.setField(kv, ot);
                                            }
                                        }
                                        break;
                                    case 3:
                                        {
                                            {
                                                if(kv != 0)                                                 {
                                                    for(int tb = 0; tb < kv; tb++)                                                     {
                                                        // p5 keeps the record start, so p5 + 2 and outPos +
                                                        // 2 point to the same item. Each sub-record is three
                                                        // items, and outPos only moves after all three are
                                                        // read.
                                                        int p5 = outPos;
                                                        GameState t777 = new GameState(93);
                                                        int fv0 = ((Integer)FrameBuilder.nextItem(outPos, (GameState)((GameState)that.slots[0]).slots[0])).intValue();
                                                        ActionRules.setOperand(fv0, t777);
                                                        int fv1 = ((Integer)FrameBuilder.nextItem(outPos + 1, (GameState)((GameState)that.slots[0]).slots[0])).intValue();
                                                        // Only the value 1 gives mode 1. Every other value,
                                                        // including 0 and negative numbers, gives mode 0.
                                                        t777.mode = (short) (fv1 == 1 ? 1 : 0);
                                                        int fv2 = ((Integer)FrameBuilder.nextItem(p5 + 2, (GameState)((GameState)that.slots[0]).slots[0])).intValue();
                                                        t777.stats[1] = fv2;
                                                        ((Vector)ot.slots[2]).addElement(t777);
                                                        outPos += 3;
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    default:
                                    }
                                }
                                ((Vector)out.slots[3]).addElement(ot);
                            }
                        }
                    }
                    int p7 = outPos;
                    int nRes = ((Integer)FrameBuilder.nextItem(outPos, (GameState)((GameState)that.slots[0]).slots[0])).intValue();
                    outPos++;
                    int nRow2 = ((Integer)FrameBuilder.nextItem(outPos, (GameState)((GameState)that.slots[0]).slots[0])).intValue();
                    outPos++;
                    GameState vs = (GameState)FrameBuilder.nextItem(outPos, (GameState)((GameState)that.slots[0]).slots[0]);
                    outPos++;
                    // The value block holds nRes * nRow2 * 2 ints. For example, 3 by 4 gives 24
                    // ints, copied from the front of vs.slots[0]. That array must hold at least
                    // that many entries.
                    int[] t7 = new int[nRes * nRow2 * 2];
                    for(int i7 = 0; i7 < t7.length; i7++)                     t7[i7] = -1;
                    for(int i7 = 0; i7 < t7.length; i7++)                     t7[i7] = ((int[])vs.slots[0])[i7];
                    GameState vo = new GameState(t7, 2, nRow2, nRes);
                    out.slots[0] = vo;
                    // p7 + 3 is the position just after the three header items read above (nRes,
                    // nRow2, vs), so it equals outPos here. The increment below keeps the two in
                    // step.
                    int nPlane = ((Integer)FrameBuilder.nextItem(p7 + 3, (GameState)((GameState)that.slots[0]).slots[0])).intValue();
                    outPos++;
                    for(int pi = 0; pi < nPlane; pi++)                     {
                        int v36 = ((Integer)FrameBuilder.nextItem(outPos, (GameState)((GameState)that.slots[0]).slots[0])).intValue();
                        GameState po = new GameState(v36, 88);
                        ((Vector)out.slots[2]).addElement(po);
                        outPos++;
                        // A plane whose count is 2 stores two rows. Any other count stores a
                        // single row.
                        int rowCount = (LineLayout.getCount(po) == 2 ? 2 : 1);
                        for(int half = 0; half < rowCount; half++)                         {
                            // The row width decides how many items each row uses: 5 for a
                            // two-entry plane and 6 otherwise. outPos must move by exactly this
                            // amount, or every later read is misaligned.
                            int gridW = (LineLayout.getCount(po) == 2 ? 5 : 6);
                            int src0 = outPos;
                            int ax3 = (rowCount == 1 ? 1 : 0);
                            int[] t32 = new int[7];
                            for(int i32 = 0; i32 < t32.length; i32++)                             t32[i32] = -1;
                            int si = -1, di = -1;
                            // Values are spread over 7 slots, skipping slot 1 or slots 4 and 5.
                            while(++si < gridW && (++di) < 7)                             {
                                int gv = ((Integer)FrameBuilder.nextItem(src0 + si, (GameState)((GameState)that.slots[0]).slots[0])).intValue();
                                if(ax3 != 0)                                 {
                                    if(di == 1)                                     di++;
                                }                                 else if(di == 4)                                 {
                                    di += 2;
                                }
                                t32[di] = gv;
                            }
                            ((int[][])po.slots[2])[half] = t32;
                            outPos += gridW;
                        }
                        for(int xi = 0; xi < LineLayout.getCount(po); xi++)                         {
                            GameState xo = new GameState(27);
                            // Each plane entry uses five items: an id at outPos, then four values
                            // at outPos + 1 to outPos + 4.
                            int p12 = outPos + 1;
                            int eid = ((Integer)FrameBuilder.nextItem(outPos, (GameState)((GameState)that.slots[0]).slots[0])).intValue();
                            FrameBuilder.setField(eid, xo);
                            for(int xj = 0; xj < 4; xj++)                             {
                                int xv = ((Integer)FrameBuilder.nextItem(p12 + xj, (GameState)((GameState)that.slots[0]).slots[0])).intValue();
                                ((int[])xo.slots[2])[xj] = xv;
                            }
                            ((GameState[])po.slots[0])[xi] = xo;
                            GameState dd = new GameState(po, xo, 134);
                            ((Vector)out.slots[4]).addElement(dd);
                            outPos += 5;
                        }
                        int p13 = outPos;
                        // Each plane ends with two rows of 8 values, which is 16 items. outPos is
                        // updated from p13 only after both rows are read.
                        for(int wi = 0; wi < 2; wi++)                         {
                            int moveCount = 8;
                            int[] mv = new int[moveCount];
                            for(int mi = 0; mi < mv.length; mi++)                             mv[mi] = -1;
                            for(int mk = 0; mk < moveCount; mk++)                             {
                                int mval = ((Integer)FrameBuilder.nextItem(p13 + mk, (GameState)((GameState)that.slots[0]).slots[0])).intValue();
                                mv[mk] = mval;
                            }
                            ((int[][])po.slots[1])[wi] = mv;
                            p13 += moveCount;
                        }
                        outPos = p13;
                    }
                    int nPiles = ((Vector)out.slots[3]).size();
                    for(int ii = 0; ii < nPiles; ii++)                     {
                        GameState pile = (GameState)((Vector)out.slots[3]).elementAt(ii);
                        // Every pile first gets a fixed child built from (6, 9). A second pass
                        // then builds a child from each pile's own counter and slot index.
                        GameState keyBase = makeChild(6, 9, that);
                        pile.slots[0] = keyBase;
                    }
                    for(int ii = 0; ii < ((Vector)out.slots[3]).size(); ii++)                     {
                        GameState pile = (GameState)((Vector)out.slots[3]).elementAt(ii);
                        GameState entry = makeChild(FrameBuilder.getCounter(pile), ActionRules.getSlotIndex(pile), that);
                        pile.slots[1] = entry;
                    }
                    // that.stats[0] picks how the counters are set. A value of 0 gives rank 1
                    // counter 1 and rank 3 counter 3. A value of 1 marks every sub-record
                    // selected, then gives rank 1 counter 3 and rank 2 counter 1. Any other value
                    // shuffles the counters.
                    if(that.stats[0] == 0)                     {
                        Vector pv0 = (Vector)out.slots[3];
                        int ni0 = pv0.size();
                        for(int pi = 0; pi < ni0; pi++)                         {
                            GameState pile0 = (GameState)pv0.elementAt(pi);
                            if(ActionRules.getRank(pile0) == 1)                             FrameBuilder.setField(1, pile0);
                            else if(ActionRules.getRank(pile0) == 3)                             FrameBuilder.setField(3, pile0);
                        }
                    }                     else if(that.stats[0] == 1)                     {
                        Vector pv0 = (Vector)out.slots[3];
                        int ni0 = pv0.size();
                        for(int pi = 0; pi < ni0; pi++)                         {
                            GameState pile0 = (GameState)pv0.elementAt(pi);
                            Vector cv = (Vector)pile0.slots[2];
                            int ci = 0;
                            int cl = cv.size();
                            while(ci < cl)                             {
                                GameState cc = (GameState)cv.elementAt(ci);
                                cc.selection = 1;
                                ci++;
                            }
                            if(ActionRules.getRank(pile0) == 1)                             FrameBuilder.setField(3, pile0);
                            else if(ActionRules.getRank(pile0) == 2)                             FrameBuilder.setField(1, pile0);
                        }
                    }                     else                     {
                        // Shuffle the counters between piles.
                        Vector pv = (Vector)out.slots[3];
                        // Each step swaps the counter of pile i with the counter of a randomly
                        // picked pile j. If j equals i, nothing changes. The multiset of counters
                        // always stays the same.
                        for(int i = 0; i < pv.size(); i++)                         {
                            int v36 = FrameBuilder.getCounter((GameState)pv.elementAt(i));
                            int j = ActionRules.nextRandom(false) % pv.size();
                            GameState pile0 = (GameState)pv.elementAt(i);
                            FrameBuilder.setField(FrameBuilder.getCounter((GameState)pv.elementAt(j)), pile0);
                            FrameBuilder.setField(v36, (GameState)pv.elementAt(j));
                        }
                    }
                    if(that.stats[0] == 2 || that.stats[0] == 3 || that.stats[0] == 4)                     {
                        int best = -1;
                        Vector pv = (Vector)out.slots[3];
                        int i9 = pv.size();
                        int v36 = ActionRules.nextRandom(false) % i9;
                        int j0 = v36;
                        // The search begins one past a random start and wraps around the piles. It
                        // ends only when it finds a pile whose counter is not 6, so at least one
                        // such pile must exist. An empty pile list gives a modulo by zero.
                        while(best == -1)                         {
                            j0 = (j0 + 1) % i9;
                            if(FrameBuilder.getCounter((GameState)((Vector)out.slots[3]).elementAt(j0)) != 6)                             best = ActionRules.getRank((GameState)((Vector)out.slots[3]).elementAt(j0));
                        }
                        out.stats[1] = best;
                        ActionRules.getSelectedChild(out);
                    }                     else                     {
                        // For stats values 0 and 1, no random choice is made. The selection comes
                        // from the value block's stats[1].
                        out.stats[1] = ((GameState)out.slots[0]).stats[1];
                        ActionRules.getSelectedChild(out);
                    }
                    ActionRules.getSelectedChild(out).mode = 1;
                    for(int vi = 0; vi < ((Vector)out.slots[2]).size(); vi++)                     {
                        GameState vv = (GameState)((Vector)out.slots[2]).elementAt(vi);
                        if(LineLayout.getCount(vv) == 2)                         {
                            GameState[] vrow = (GameState[])vv.slots[0];
                            for(int ck = 0; ck < 2; ck++)                             {
                                // For two-entry planes, the position tied to each entry's counter
                                // gets its index, 0 or 1, in both stats[0] and stats[3].
                                FrameBuilder.getPosition(FrameBuilder.getCounter(vrow[ck]), vv).stats[0] = ck;
                                FrameBuilder.getPosition(FrameBuilder.getCounter(vrow[ck]), vv).stats[3] = ck;
                            }
                        }
                    }
                    LineLayout.setEntry(out, dirOld, dt1);
                }
                {
                    {
                        GameState rb = (GameState)((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[6]).slots[0];
                        GameState vt = FrameBuilder.getItem(4, rb);
                        // When the item read from slot 4 is active, its data is read into the
                        // table before entry 24 is set. Otherwise entry 17 is set.
                        if(isActive(vt))                         {
                            readState(vt, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
                            ActionRules.setTableEntry(24, 0, 0, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
                        }                         else                         {
                            ActionRules.setTableEntry(17, 0, 0, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
                        }
                        // The next state depends on the count in the shared table. A count of 6
                        // leads to state 3, 0 to state 5, 7 to state 7, and anything else to state
                        // 4.
                        if(ActionRules.getCount(dt1) == 6)                         {
                            state.stats[0] = 3;
                        }                         else if(ActionRules.getCount(dt1) == 0)                         {
                            state.stats[0] = 5;
                        }                         else if(ActionRules.getCount(dt1) == 7)                         {
                            state.stats[0] = 7;
                        }                         else                         {
                            state.stats[0] = 4;
                        }
                    }
                }
                break;
            }
        case 7:
            // Only action 7 leaves state 7. It clears the sequence and the child's stats, then
            // returns the machine to state 0.
            if(action == 7)             {
                {
                    ActionRules.setTableEntry(2, 0, 0, (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
                    LineLayout.resetSequence((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
                    FrameBuilder.resetSound();
                    LineLayout.releaseCurrent(state);
                    {
                        GameState t908 = (GameState)state.slots[1];
                        t908.stats[0] = -1;
                        t908.stats[1] = -1;
                    }
                    state.stats[0] = 0;
                }
            }
            break;
        }
    }

    /**
     * Lengths come from stringLength, not from the array sizes. Two blocks count as equal when
     * their first sRLen values match, whatever follows.
     */
    public static boolean sameContent(Block L, Block R) {
        {
            int sRLen = ActionRules.stringLength(R.data);
            if(ActionRules.stringLength(L.data) != sRLen)             return false;
            short[] s2 = L.data;
            for(int i = 0; i < sRLen; i++)                 {
                if(R.data[i] != s2[i])                 {
                    return false;
                }
            }
            return true;
        }
    }

    public static void trimTrailingSpaces(Block L) {
        int len = ActionRules.stringLength(L.data);
        new Block(L);
        // Spaces are removed one at a time from the end. len stops at 0, so a block made only of
        // spaces ends up empty, and an empty block is left unchanged.
        while(len > 0 && ((L.data[len - 1]) == ' '))         {
            ActionRules.replaceMarker(len - 1, 1, L);
            len--;
        }
    }
}
