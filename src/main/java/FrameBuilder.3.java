import java.util.Vector;

public final class FrameBuilder {

    /**
     * Places child relative to parent: ClueRules.computePosition fills a two-element point (x at
     * index 0, y at index 1), and moveTo applies it to child. The detach flag is only passed
     * through to computePosition.
     */
    public static void positionChild(GameState parent, boolean detach, GameState child) {
        // Index 0 holds x and index 1 holds y; a shorter array would fail when computePosition or
        // moveTo reads the second element.
        short[] point = new short[2];
        ClueRules.computePosition(point, parent, detach, child);
        ActionRules.moveTo(point[0], point[1], child);
    }

    // Releases what a frame holds in its slots; the work depends on the frame's kind.
    public static void releaseSlots(GameState frame) {
        // Kinds not listed fall to the default branch and get only StateRules.releaseBase. A new
        // kind that owns children, playback tasks or list membership needs its own case, or those
        // stay attached. Several kinds share bodies, such as 1 and 214, 144 and 127, and 19, 73,
        // 115 and 172.
        switch (frame.kind) {
        case 1:
        case 214:
            // The frame leaves its list before its slots are cleared, so the list never holds a
            // frame whose slots are already gone.
            removeFromList(frame);
            frame.stats[1] = 0;
            frame.slots[3] = null;
            // Slot 2 is detached only when present, then cleared, so a second release of the same
            // frame skips the detach. The same guard-detach-clear pattern recurs across most
            // cases.
            if ((GameState) frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            // Slot 1 is collapsed last, after the attached child in slot 2 has been detached, and
            // the slot is not set to null afterwards.
            collapseTree((GameState) frame.slots[1]);
            return;

        case 4:
            frame.slots[5] = null;
            frame.slots[4] = null;
            frame.slots[3] = null;
            frame.slots[6] = null;
            frame.slots[7] = null;
            // A playback task is stopped before it is taken off its list, so it is never left
            // running once unlisted. Every task slot in this method follows this order.
            GameState taskA = (GameState) frame.slots[8];
            if (taskA != null) {
                stopPlayback(taskA);
                removeFromList(taskA);
            }
            frame.slots[8] = null;
            if ((GameState) frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 52:
            frame.slots[4] = null;
            frame.slots[3] = null;
            if ((GameState) frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 64:
            frame.slots[4] = null;
            frame.slots[3] = null;
            if ((GameState) frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 138:
            frame.slots[3] = null;
            frame.slots[4] = null;
            frame.slots[5] = null;
            frame.slots[7] = null;
            frame.slots[6] = null;
            if ((GameState) frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 142:
            // Here the frame detaches itself rather than a child, and only then drops its own
            // slots 0 to 2.
            attachChild(null, frame);
            frame.slots[0] = null;
            frame.slots[2] = null;
            frame.slots[1] = null;
            return;

        case 90:
            ActionRules.finishState(frame);
            return;

        case 94:
            if ((GameState) frame.slots[1] != null) {
                attachChild(null, (GameState) frame.slots[1]);
                frame.slots[1] = null;
            }
            if ((GameState) frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[0]);
            return;

        case 80:
            removeFromList(frame);
            frame.slots[3] = null;
            if ((GameState) frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 143:
            frame.slots[3] = null;
            frame.slots[5] = null;
            frame.slots[4] = null;
            // Slot 7 is detached before the playback task in slot 6 is stopped and before the
            // frame leaves its list; slot 2 and slot 1 are handled last, as in the other kinds.
            if ((GameState) frame.slots[7] != null) {
                attachChild(null, (GameState) frame.slots[7]);
                frame.slots[7] = null;
            }
            GameState taskB = (GameState) frame.slots[6];
            if (taskB != null) {
                stopPlayback(taskB);
                removeFromList(taskB);
            }
            frame.slots[6] = null;
            removeFromList(frame);
            if ((GameState) frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 120:
            // Both playback tasks are stopped before any child is detached or released, so no task
            // runs against a child that is already gone.
            GameState taskC = (GameState) frame.slots[16];
            if (taskC != null) {
                stopPlayback(taskC);
                removeFromList(taskC);
            }
            GameState taskD = (GameState) frame.slots[15];
            if (taskD != null) {
                stopPlayback(taskD);
                removeFromList(taskD);
            }
            if ((GameState) frame.slots[10] != null) {
                attachChild(null, (GameState) frame.slots[10]);
                frame.slots[10] = null;
            }
            if ((GameState) frame.slots[13] != null) {
                attachChild(null, (GameState) frame.slots[13]);
                frame.slots[13] = null;
            }
            if ((GameState) frame.slots[14] != null) {
                attachChild(null, (GameState) frame.slots[14]);
                frame.slots[14] = null;
            }
            if ((GameState) frame.slots[4] != null) {
                // A nested frame in slot 4 is released by recursing with its own kind's rules
                // before the slot is cleared. The recursion ends only if no frame is reachable
                // from its own slots.
                releaseSlots((GameState) frame.slots[4]);
                frame.slots[4] = null;
            }
            removeFromList(frame);
            // Slots 6 and 5 have no null check. Each is released by recursion, which switches on
            // the slot's kind and so needs a non-null frame.
            releaseSlots((GameState) frame.slots[6]);
            frame.slots[6] = null;
            releaseSlots((GameState) frame.slots[5]);
            frame.slots[5] = null;
            if ((GameState) frame.slots[12] != null) {
                attachChild(null, (GameState) frame.slots[12]);
                frame.slots[12] = null;
            }
            if ((GameState) frame.slots[8] != null) {
                // Slot 8 is collapsed but never set to null.
                collapseTree((GameState) frame.slots[8]);
            }
            frame.slots[17] = null;
            if ((GameState) frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            // Slots 7 and 1 are collapsed in that order with no null check, so both must hold a
            // frame when this kind is released.
            collapseTree((GameState) frame.slots[7]);
            collapseTree((GameState) frame.slots[1]);
            return;

        case 69:
            ActionRules.finishState(frame);
            return;

        case 85:
            // Slots 4 to 6 are detached without null checks and cleared only after all three
            // detaches have run.
            attachChild(null, (GameState) frame.slots[4]);
            attachChild(null, (GameState) frame.slots[5]);
            attachChild(null, (GameState) frame.slots[6]);
            frame.slots[4] = null;
            frame.slots[5] = null;
            frame.slots[6] = null;
            collapseTree((GameState) frame.slots[7]);
            frame.slots[7] = null;
            return;

        case 100:
            // Slots 14, 16 and 15 are released by recursion without null checks before the menu is
            // released, so each must hold a frame.
            releaseSlots((GameState) frame.slots[14]);
            frame.slots[14] = null;
            releaseSlots((GameState) frame.slots[16]);
            frame.slots[16] = null;
            releaseSlots((GameState) frame.slots[15]);
            frame.slots[15] = null;
            ClueRules.releaseMenu(frame);
            return;

        case 117:
            releaseSlots((GameState) frame.slots[10]);
            frame.slots[10] = null;
            releaseSlots((GameState) frame.slots[11]);
            frame.slots[11] = null;
            ClueRules.releaseScreen(frame);
            // After the screen is released, the frame at root slot 10, slot 11 is reset. The same
            // reset follows kinds 103, 168 and 171.
            ActionRules.reset((GameState) ((GameState) ActionRules
                    .getRoot().slots[10]).slots[11]);
            return;

        case 144:
        case 127:
            ClueRules.releaseScreen(frame);
            return;

        case 201:
            StateRules.releaseBoard(frame);
            return;

        case 202:
            collapseTree((GameState) frame.slots[0]);
            frame.slots[0] = null;
            return;

        case 183:
            if ((GameState) frame.slots[3] != null) {
                releaseSlots((GameState) frame.slots[3]);
                frame.slots[3] = null;
            }
            GameState actor =
                (GameState) nextItem(12, (GameState) ((GameState) frame.slots[1]).
                        slots[0]);
            actor.slots[1] = null;
            if ((GameState) frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 41:
            StateRules.releaseView(frame);
            return;

        case 58:
        case 61:
        case 150:
            frame.slots[14] = null;
            StateRules.releaseView(frame);
            return;

        case 105:
            ClueRules.releaseMenu(frame);
            return;

        case 121:
            StateRules.releaseBase(frame);
            return;

        case 154:
            releaseSlots((GameState) frame.slots[21]);
            frame.slots[21] = null;
            StateRules.releaseBase(frame);
            return;

        case 46:
            if ((GameState) frame.slots[21] != null) {
                releaseSlots((GameState) frame.slots[21]);
                frame.slots[21] = null;
            }
            StateRules.releaseBase(frame);
            return;

        case 131:
            // A listed frame leaves the session's list, any other just drops its slot.
            if (StateRules.isListed(frame)) {
                ((Vector) StateRules.session.slots[7]).removeElement(frame);
                frame.mode = 0;
                return;
            }
            frame.slots[3] = null;
            frame.mode = 0;
            return;

        case 86:
            // Slots 4 and 5 hold arrays of exactly four frames; empty entries are skipped, and
            // each array is dropped only after all its entries are detached.
            for (int i = 0; i < 4; i++) {
                if (((GameState[]) frame.slots[4])[i] != null) {
                    attachChild(null, ((GameState[]) frame.slots[4])[i]);
                    ((GameState[]) frame.slots[4])[i] = null;
                }
                if (((GameState[]) frame.slots[5])[i] != null) {
                    attachChild(null, ((GameState[]) frame.slots[5])[i]);
                    ((GameState[]) frame.slots[5])[i] = null;
                }
            }
            frame.slots[4] = null;
            frame.slots[5] = null;
            if ((GameState) frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 177:
            removeFromList(frame);
            GameState taskE = (GameState) frame.slots[3];
            if (taskE != null) {
                stopPlayback(taskE);
                removeFromList(taskE);
            }
            frame.slots[3] = null;
            if ((GameState) frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 47:
            if ((GameState) frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            return;

        case 103:
            releaseSlots((GameState) frame.slots[11]);
            frame.slots[11] = null;
            releaseSlots((GameState) frame.slots[12]);
            frame.slots[12] = null;
            releaseSlots((GameState) frame.slots[10]);
            frame.slots[10] = null;
            ClueRules.releaseScreen(frame);
            ActionRules.reset((GameState) ((GameState) ActionRules
                    .getRoot().slots[10]).slots[11]);
            return;

        case 168:
            GameState taskL = (GameState) frame.slots[10];
            if (taskL != null) {
                stopPlayback(taskL);
                removeFromList(taskL);
            }
            ActionRules.reset((GameState) ((GameState) ActionRules
                    .getRoot().slots[10]).slots[11]);
            ClueRules.releaseScreen(frame);
            return;

        case 171:
            removeFromList(frame);
            releaseSlots((GameState) frame.slots[10]);
            frame.slots[10] = null;
            // Slots 13 and 11 hold arrays of at least three entries and slot 12 at least four.
            // Entries are cleared in place before the arrays are dropped.
            for (int i = 0; i < 3; i++) {
                ((GameState[]) frame.slots[13])[i] = null;
                ((GameState[]) frame.slots[11])[i] = null;
            }
            frame.slots[13] = null;
            frame.slots[11] = null;
            for (int i = 0; i < 4; i++) {
                ((GameState[]) frame.slots[12])[i] = null;
            }
            frame.slots[12] = null;
            for (int i = 0; i < 4; i++) {
                frame.slots[15] = null;
            }
            GameState taskM = (GameState) frame.slots[14];
            if (taskM != null) {
                stopPlayback(taskM);
                removeFromList(taskM);
            }
            ClueRules.releaseScreen(frame);
            ActionRules.reset((GameState) ((GameState) ActionRules
                    .getRoot().slots[10]).slots[11]);
            return;

        case 51:
            if ((GameState[]) frame.slots[21] != null) {
                // The loop runs over the first stats[7] entries of the slot 21 array, and the
                // count is reset to 0 after the array is dropped. A count larger than the array
                // length would throw.
                for (int i = 0; i < frame.stats[7]; i++) {
                    ((GameState[]) frame.slots[21])[i] =
                        null;
                }
            }
            frame.slots[21] = null;
            frame.stats[7] = 0;
            frame.slots[22] = null;
            StateRules.releaseBase(frame);
            return;

        case 53:
            GameState taskF = (GameState) frame.slots[28];
            if (taskF != null) {
                stopPlayback(taskF);
                removeFromList(taskF);
            }
            GameState taskG = (GameState) frame.slots[29];
            if (taskG != null) {
                stopPlayback(taskG);
                removeFromList(taskG);
            }
            if ((GameState) frame.slots[21] != null) {
                attachChild(null, (GameState) frame.slots[21]);
                frame.slots[21] = null;
            }
            if ((GameState) frame.slots[32] != null) {
                attachChild(null, (GameState) frame.slots[32]);
                frame.slots[32] = null;
            }
            if ((GameState) frame.slots[22] != null) {
                attachChild(null, (GameState) frame.slots[22]);
                frame.slots[22] = null;
            }
            // The grid size is stats[3] times stats[0] of the frame in slot 5, for example 4 by 6
            // gives 24 cells. The arrays in slots 8 and 24 must hold at least that many entries
            // whenever they are present.
            for (int i = 0; i < ((GameState) frame.
                    slots[5]).stats[3] * ((GameState) frame.slots[5]).stats[0]; i++) {
                if ((GameState[]) frame.slots[8] != null &&
                        ((GameState[]) frame.slots[8])[i] != null) {
                    attachChild(null, ((GameState[]) frame.slots[8])[i]);
                    ((GameState[]) frame.slots[8])[i] =
                        null;
                }
                if ((GameState[]) frame.slots[24] != null &&
                        ((GameState[]) frame.slots[24])[i] != null) {
                    attachChild(null, ((GameState[]) frame.slots[24])[i]);
                    // An entry in slot 24 is detached from its child link first and then through
                    // StateRules before the reference is cleared.
                    StateRules.detach(null, ((GameState[]) frame.slots[24])[i]);
                    ((GameState[]) frame.slots[24])[i] =
                        null;
                }
            }
            if ((GameState[]) frame.slots[19] != null) {
                for (int i = 0; i < ((GameState) frame.
                        slots[5]).stats[3] * ((GameState) frame.slots[5]).stats[0]; i++) {
                    if (((GameState[]) frame.slots[19])[i] != null) {
                        attachChild(null, ((GameState[]) frame.slots[19])[i]);
                        ((GameState[]) frame.slots[19])[i] =
                            null;
                    }
                    // stats[5] is reset on every pass of the loop; it ends at 0 whenever the grid
                    // has at least one cell.
                    frame.stats[5] = 0;
                }
            }
            if ((GameState[]) frame.slots[23] != null) {
                for (int i = 0; i < 4; i++) {
                    if (((GameState[]) frame.slots[23])[i] != null) {
                        attachChild(null, ((GameState[]) frame.slots[23])[i]);
                        ((GameState[]) frame.slots[23])[i] =
                            null;
                    }
                }
                frame.slots[23] = null;
            }
            // Slots 27 and 33, when present, are read as arrays of at least twelve entries.
            for (int i = 0; i < 12; i++) {
                if ((GameState[]) frame.slots[27] != null &&
                        ((GameState[]) frame.slots[27])[i] != null) {
                    attachChild(null, ((GameState[]) frame.slots[27])[i]);
                    ((GameState[]) frame.slots[27])[i] =
                        null;
                }
                if ((GameState[]) frame.slots[33] != null &&
                        ((GameState[]) frame.slots[33])[i] != null) {
                    attachChild(null, ((GameState[]) frame.slots[33])[i]);
                    ((GameState[]) frame.slots[33])[i] =
                        null;
                }
            }
            for (int i = 0; i < 5; i++) {
                // Items 12 to 16 of the list at slot 0 of slot 1 are each restored against item 48
                // of the same list, one per pass.
                GameState inventoryFrame =
                    (GameState)nextItem(12 + i, (GameState)((GameState)frame.slots[1]).slots[0]);
                StateRules.restore((GameState)nextItem(48, (GameState)((GameState)frame.slots[1]).slots[0]), inventoryFrame);
            }
            frame.slots[8] = null;
            frame.slots[24] = null;
            frame.slots[19] = null;
            frame.slots[27] = null;
            frame.slots[33] = null;
            // Slot 11 is detached but kept, and board release comes last, after every child of
            // this kind has been let go.
            if ((GameState) frame.slots[11] != null) {
                attachChild(null, (GameState) frame.slots[11]);
            }
            collapseTree((GameState) frame.slots[17]);
            StateRules.releaseBoard(frame);
            return;

        case 63:
        case 146:
            // Slot 27 must hold four entries and is detached without null checks. Slot 24 below is
            // likewise detached unguarded.
            for (int i = 0; i < 4; i++) {
                attachChild(null, ((GameState[]) frame.
                                   slots[27])[i]);
            }
            frame.slots[27] = null;
            collapseTree((GameState) frame.slots[20]);
            if ((GameState) frame.slots[23] != null) {
                attachChild(null, (GameState) frame.slots[23]);
                frame.slots[23] = null;
            }
            if ((GameState) frame.slots[22] != null) {
                attachChild(null, (GameState) frame.slots[22]);
                frame.slots[22] = null;
            }
            frame.slots[13] = null;
            frame.slots[14] = null;
            if ((GameState) frame.slots[21] != null) {
                attachChild(null, (GameState) frame.slots[21]);
                frame.slots[21] = null;
            }
            frame.slots[15] = null;
            attachChild(null, (GameState) frame.slots[24]);
            frame.slots[24] = null;
            if ((GameState) frame.slots[25] != null) {
                attachChild(null, (GameState) frame.slots[25]);
                frame.slots[25] = null;
            }
            for (int i = 0; i < 12; i++) {
                if (((GameState[]) frame.slots[16])[i] !=
                        null) {
                    releaseSlots(((GameState[]) frame.
                                  slots[16])[i]);
                    ((GameState[]) frame.slots[16])[i] =
                        null;
                }
            }
            frame.slots[16] = null;
            if ((GameState) frame.slots[18] != null) {
                releaseSlots((GameState) frame.slots[18]);
                frame.slots[18] = null;
            }
            for (int i = 0; i < ((GameState) frame.
                    slots[5]).stats[3] * ((GameState) frame.slots[5]).stats[0]; i++) {
                if ((GameState[]) frame.slots[26] != null &&
                        ((GameState[]) frame.slots[26])[i] != null) {
                    // In this kind, StateRules.detach runs before attachChild; kind 53 does the
                    // same two steps in the reverse order.
                    StateRules.detach(null, ((GameState[]) frame.
                                      slots[26])[i]);
                    attachChild(null, ((GameState[]) frame.slots[26]
                                       )[i]);
                    ((GameState[]) frame.slots[26])[i] =
                        null;
                }
            }
            frame.slots[26] = null;
            if ((GameState) frame.slots[17] != null) {
                releaseSlots((GameState) frame.slots[17]);
                frame.slots[17] = null;
            }
            if ((GameState) frame.slots[11] != null) {
                attachChild(null, (GameState) frame.slots[11]);
            }
            collapseTree((GameState) frame.slots[19]);
            StateRules.releaseBoard(frame);
            return;

        case 166:
            if ((GameState) frame.slots[18] != null) {
                attachChild(null, (GameState) frame.slots[18]);
            }
            collapseTree((GameState) frame.slots[17]);
            releaseSlots((GameState) frame.slots[15]);
            frame.slots[15] = null;
            frame.slots[14] = null;
            StateRules.releaseView(frame);
            return;

        case 167:
            GameState taskH = (GameState) frame.slots[6];
            if (taskH != null) {
                stopPlayback(taskH);
                removeFromList(taskH);
            }
            removeFromList(frame);
            frame.slots[3] = null;
            if ((GameState) frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            return;

        case 208:
            ClueRules.releaseScreen(frame);
            GameState job =
                (GameState) ((GameState) ActionRules.getRoot().slots[10]).
                slots[14];
            // The frame at job slot 0 is released by recursion before the null check, so the slot
            // must already hold a frame when this runs.
            releaseSlots((GameState) job.slots[0]);
            if ((GameState) job.slots[0] != null) {
                job.slots[0] = null;
            }
            return;

        case 206:
            removeFromList(frame);
            if ((GameState) frame.slots[8] != null) {
                attachChild(null, (GameState) frame.slots[8]);
                frame.slots[8] = null;
            }
            if ((GameState) frame.slots[17] != null) {
                attachChild(null, (GameState) frame.slots[17]);
                frame.slots[17] = null;
            }
            if ((GameState) frame.slots[23] != null) {
                attachChild(null, (GameState) frame.slots[23]);
                frame.slots[23] = null;
            }
            if ((GameState) frame.slots[14] != null) {
                attachChild(null, (GameState) frame.slots[14]);
                StateRules.detach(null, (GameState) frame.
                      slots[14]);
                frame.slots[14] = null;
            }
            if ((GameState) frame.slots[15] != null) {
                attachChild(null, (GameState) frame.slots[15]);
                StateRules.detach(null, (GameState) frame.
                      slots[15]);
                frame.slots[15] = null;
            }
            if ((GameState) frame.slots[19] != null) {
                attachChild(null, (GameState) frame.slots[19]);
                frame.slots[19] = null;
            }
            if ((GameState) frame.slots[16] != null) {
                frame.slots[16] = null;
            }
            if ((GameState) frame.slots[22] != null) {
                attachChild(null, (GameState) frame.slots[22]);
                frame.slots[22] = null;
            }
            if ((GameState) frame.slots[2] != null) {
                attachChild(null, (GameState) frame.slots[2]);
                frame.slots[2] = null;
            }
            collapseTree((GameState) frame.slots[1]);
            collapseTree((GameState) frame.slots[4]);
            collapseTree((GameState) frame.slots[5]);
            return;

        case 31:
            releaseSlots((GameState) frame.slots[15]);
            frame.slots[15] = null;
            GameState taskI = (GameState) frame.slots[23];
            if (taskI != null) {
                stopPlayback(taskI);
                removeFromList(taskI);
            }
            // Slots 20, 21 and 16 are arrays of at least six entries. Slot 20 entries are detached
            // but not nulled one by one; the whole array is dropped afterwards.
            for (int i = 0; i < 6; i++) {
                if (((GameState[]) frame.slots[20])[i] !=
                        null) {
                    attachChild(null, ((GameState[]) frame.slots[20])[i]);
                }
                if (((GameState[]) frame.slots[21])[i] != null) {
                    attachChild(null, ((GameState[]) frame.slots[21])[i]);
                    ((GameState[]) frame.slots[21])[i] =
                        null;
                }
                collapseTree(((GameState[]) frame.slots[16])[i]);
            }
            frame.slots[20] = null;
            frame.slots[16] = null;
            frame.slots[21] = null;
            ClueRules.releaseList(frame);
            frame.slots[17] = null;
            ActionRules.finishState(frame);
            return;

        case 37:
            GameState taskJ = (GameState) frame.slots[10];
            if (taskJ != null) {
                stopPlayback(taskJ);
                removeFromList(taskJ);
            }
            ClueRules.releaseScreen(frame);
            return;

        case 18:
            if ((GameState) frame.slots[14] != null) {
                releaseSlots((GameState) frame.slots[14]);
                frame.slots[14] = null;
            }
            ActionRules.finishState(frame);
            return;

        case 19:
        case 73:
        case 115:
        case 172:
            releaseSlots((GameState) frame.slots[15]);
            frame.slots[15] = null;
            frame.slots[14] = null;
            StateRules.releaseView(frame);
            return;

        case 132:
            if ((GameState) frame.slots[20] != null) {
                ClueRules.closeOverlay((GameState) frame.slots[20])
                ;
                frame.slots[20] = null;
            }
            releaseSlots((GameState) frame.slots[14]);
            frame.slots[14] = null;
            releaseSlots((GameState) frame.slots[15]);
            frame.slots[15] = null;
            releaseSlots((GameState) frame.slots[19]);
            frame.slots[19] = null;
            releaseSlots((GameState) frame.slots[16]);
            frame.slots[16] = null;
            releaseSlots((GameState) frame.slots[17]);
            frame.slots[17] = null;
            // The mode of the frame in slot 18 is copied into flags[2] before that frame is
            // released and its slot cleared, so the value outlives the frame.
            frame.flags[2] = ((GameState) frame.
                              slots[18]).mode;
            releaseSlots((GameState) frame.slots[18]);
            frame.slots[18] = null;
            GameState characterFrame =
                (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11];
            // The current playback is stopped before the character frame at root slot 10, slot 11
            // is reset.
            stopPlayback(StateRules.current());
            ActionRules.reset(characterFrame);
            GameState taskK = (GameState) frame.slots[21];
            if (taskK != null) {
                stopPlayback(taskK);
                removeFromList(taskK);
            }
            if ((GameState) frame.slots[22] != null) {
                StateRules.setVisible(false, (GameState) frame.
                     slots[22]);
            }
            frame.slots[22] = null;
            frame.slots[21] = null;
            ClueRules.releaseMenu(frame);
            // Event 9 goes to the frame at root slot 10, slot 14 only after the menu has been
            // released.
            ClueRules.sendEvent(9,
                (GameState) ((GameState) ActionRules.getRoot().
                        slots[10]).slots[14]);
            return;

        default:
            StateRules.releaseBase(frame);
            return;
        }
    }

    /**
     * Copies the first three elements of source into a new array of length three. A source with
     * fewer than three elements throws; any extra elements are ignored.
     */
    public static int[] copyTriple(int source[]) {
        int copy[] = new int[3];
        copy[0] = source[0];
        copy[1] = source[1];
        copy[2] = source[2];
        return copy;
    }
}
