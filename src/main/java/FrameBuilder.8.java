import java.util.Vector;
import javax.microedition.media.Player;

public final class FrameBuilder {

    // Replaces count characters of target, starting at start, with the text of source.
    public static void spliceText(int start, Block source, int count, Block target) {
        // When the source is shorter than count, its whole text overwrites the start of the range
        // and the leftover count - length characters are deleted, so the target shrinks.
        int length = ActionRules.stringLength(source.data);
        if (length < count) {
            for (int k = 0; k < length; k++) {
                target.data[start + k] = source.data[k];
            }
            ActionRules.deleteRange(start + length, count - length, target);
            return;
        }
        // The source is at least count long, so the first count characters overwrite in place and
        // the rest are inserted one at a time after them.
        for (int k = 0; k < count; k++) {
            target.data[start + k] = source.data[k];
        }
        for (int k = count; k < length; k++) {
            int pos = start + k;
            short ch = source.data[k];
            // The end is measured again on every pass because each insertion lengthens the target
            // by one.
            int end = ActionRules.stringLength(target.data);
            // A position past the current end is skipped, so text is never written beyond the end
            // of the string.
            if (pos <= end) {
                // Room is made for one more character before the tail is shifted, since the loop
                // writes at index end + 1.
                LineLayout.ensureCapacity(end + 1, target);
                // The shift runs from the end backwards so each character moves before its old
                // cell is overwritten.
                for (int m = end + 1; m > pos; m--) {
                    target.data[m] = target.data[m - 1];
                }
                target.data[pos] = ch;
            }
        }
    }

    public static void restoreSound(GameState component) {
        GameState clip = getItem(4, (GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[6]).slots[0]);
        LineLayout.applySettings(clip, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
        ActionRules.applyEnabledState(true, clip);
        int count = getCount(clip);
        clip.stats[1] = count;
    }

    public static boolean isFlagSet(int i, GameState component) {
        if (((boolean[]) component.slots[0])[i]) {
            return true;
        } else
            return false;
    }

    public static void stopPlayback(GameState component) {
        switch (component.kind) {
            default:
                GameState source_object = (GameState) component.slots[0];
                if (source_object != null) {
                    Player player = (Player) source_object.slots[2];
                    if (player == null)
                        return;

                    // The thread lock is taken before the player is touched and released after it;
                    // stopMedia takes and releases the same lock inside this section.
                    ActionRules.lockThread();
                    stopMedia(component);
                    // Rewinding to time 0 may throw, which is ignored, so the session is still
                    // released.
                    try {
                        component.limit = 0;
                        player.setMediaTime(0L);
                    } catch (Throwable _ex) { }
                    ClueRules.releaseSession();
                }
                return;

            // Kind 113 is a wrapper: the call is passed on to the component in slot 0, as in
            // setLooping and stopMedia.
            case 113: // 'q'
                stopPlayback((GameState) component.slots[0]);
                return;

            case 165: // '\245'
                component.stats[2] = 0;
                component.selection = 1;
                return;

            case 178: // '\262'
                vibrate2(0, component);
                return;
        }
    }

    private static void refreshSelection(GameState component) {
        GameState root = (GameState) ActionRules.getRoot().slots[10];
        GameState underlying = (GameState) root.slots[13];
        if (LineLayout.getSelectedValue(underlying) != -1) {
            GameState source_object = (GameState) component.slots[0];
            beginTransition(LineLayout.getSelectedValue(underlying), source_object);
            LineLayout.replaceChildren((GameState) component.slots[0], ActionRules.getRoot());
        }
    }

    public static int getStateCode(GameState component) {
        return component.kind != 49 ? 159 : 181;
    }

    public static void setLooping(boolean flag, GameState component) {
        if (component.kind == 113) {
            setLooping(flag, (GameState) component.slots[0]);
            return;
        }
        ActionRules.lockThread();
        component.mode = (short) (flag ? 1 : 0);
        GameState source_object = (GameState) component.slots[0];
        if (source_object != null) {
            Player player = (Player) source_object.slots[2];
            if (player != null)
                player.setLoopCount(flag ? -1 : 1);
        }
        ClueRules.releaseSession();
    }

    public static GameState getActiveEntity(GameState component) {
        return ActionRules.getChildByIndex((GameState) component.slots[10]);
    }

    public static void setEnabled(boolean flag, GameState component) {
        // Setting the state a component already has does nothing, so the notifications below fire
        // only on a real change.
        if ((flag ? 1 : 0) == component.flags[1])
            return;
        // When disabling, the flag in flags[2] is cleared and announced before flags[1] changes.
        if (!flag) {
            if (component.flags[2] != 0) {
                LineLayout.setFlag(false, component);
                ActionRules.traverse(component, -125, 3, component);
            }
            ClueRules.applyFlags(false, false, component);
        }
        component.flags[1] = (short) (flag ? 1 : 0);
        ActionRules.traverse(component, -126, flag ? 1 : 0, component);
        // A component that ends up disabled while isEnabled still reports true has its children
        // replaced under the root.
        if (component.flags[1] == 0 && ActionRules.isEnabled(component))
            LineLayout.replaceChildren(component, ActionRules.getRoot());
    }

    public static int clampState(int i) {
        switch (i) {
            case 0: // '\0'
                return 0;

            case 1: // '\001'
                return 1;

            case 2: // '\002'
                return 2;

            case 3: // '\003'
                return 3;
        }
        return -1;
    }

    public static void copyHeader(GameState component, GameState component1) {
        // The four fields are read in a fixed order from one stream, so reordering these lines
        // changes which value lands in which field.
        component1.limit = readShort(component);
        component1.lastMode = readShort(component);
        component1.phase = readShort(component);
        component1.selection = readShort(component);
        // Only the lowest bit of the byte counts, so any odd byte sets mode to 1.
        component1.mode = (short) ((ClueRules.readByte(component) & 1) == 0 ? 0 : 1);
    }

    public static void writeText(Block dst, GameState component) {
        if (component.kind == 214) {
            return;
        } else {
            ActionRules.initLayout(dst, component);
            return;
        }
    }

    public static boolean enqueue(GameState component, GameState list) {
        // The queue is full when the count equals the array length; the call then returns false
        // and the queue is left as it was.
        if (list.stats[0] == ((GameState[]) list.slots[0]).length)
            return false;
        list.stats[0] = list.stats[0] + 1;
        // The tail index wraps around the array, so with length 4 and tail 3 the next entry goes
        // to index 0.
        list.stats[2] = (list.stats[2] + 1) % ((GameState[]) list.slots[0]).length;
        ((GameState[]) list.slots[0])[list.stats[2]] = component;
        return true;
    }

    public static int getCounter(GameState component) {
        switch (component.kind) {
            case 27: // '\033'
                return component.stats[8];

            case 186: // '\272'
                return component.stats[1];

            case 134: // '\206'
                return getCounter((GameState) component.slots[1]);

            case 87: // 'W'
                return ((int[]) component.slots[0])[0];

            case 229:
                return component.stats[1];
        }
        return component.stats[0];
    }

    public static void setIntAt(int i, int j, GameState component) {
        ((int[]) component.slots[6])[i] = j;
    }

    public static GameState selectChild(int i, GameState component) {
        // Slot 15 is chosen only when the global flag at i is clear and flags[3] is set; otherwise
        // slot 14 is used.
        return !((boolean[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[0])[i] && component.flags[3] != 0 ? (GameState) component.slots[15] : (GameState) component.slots[14];
    }

    public static int extractBits(int i, int j, int k) {
        return (i & j) >>> k;
    }

    private static void readHeaderBytes(GameState component, short[] source_array) {
        // Each byte is masked with 255 so it is stored as 0..255 rather than sign-extended.
        source_array[0] = (short) (ClueRules.readByte(component) & 255);
        source_array[1] = (short) (ClueRules.readByte(component) & 255);
        source_array[2] = (short) (ClueRules.readByte(component) & 255);
    }

    // Follows the link table from "from" until "to" is reached or the chain ends at -1.
    public static boolean hasChainTo(short from, short to) {
        // The walk has no step limit: a cycle in the link table that never reaches "to" or -1
        // keeps it looping forever.
        short current = from;
        short links[] = LineLayout.buffer;
        do {
            if (current == to)
                return true;
            // 0xffffffff narrows to the short value -1, which marks the end of a chain.
            if (current == 0xffffffff)
                return false;
            current = links[current];
        } while (true);
    }

    public static int findEnabledLevel(int i, GameState root) {
        int current = i;
        GameState item;
        do {
            // The level is capped at 8, so the search stops at level 8 even if no enabled item was
            // found.
            if (++current > 8)
                current = 8;
            item = (GameState) nextItem(current, (GameState) ((GameState) root.slots[1]).slots[0]);
        } while (item.flags[1] == 0 && current != 8);
        // When no enabled level exists above i, the starting level is returned unchanged.
        if (item.flags[1] == 0)
            current = i;
        return current;
    }

    public static void appendTask(GameState root) {
        GameState[] middle13 = (GameState[]) root.slots[12];
        int i = root.stats[5];
        root.stats[5] = i + 1;
        ClueRules.setArrayEntry(middle13, i, 15, root);
        GameState  game = ((GameState) ActionRules.getRoot().slots[10]);
        game = (GameState) game.slots[11];
        // The frame index is 6 plus the index the task was just stored at.
        ActionRules.mapAndSetFrame(6 + root.stats[5] - 1, false, game);
        return;
    }

    public static void updateFlag(GameState component) {
        GameState root3 = ActionRules.getRoot();
        root3 = (GameState) root3.slots[10];
        root3 = (GameState) root3.slots[17];
        short mode = root3.mode;
        GameState active = (GameState) nextItem(7, (GameState) component.slots[6]);
        if (mode != 0) {
            ActionRules.setTimer((short) -58, active);
        } else {
            ActionRules.setTimer((short) -57, active);
        }
        refreshSlots(component);
        return;
    }

    public static Block prefixedText(Block text, GameState component) {
        Block prefix = encodeString("MG_CATURI_");
        return ActionRules.replaceBuffer(text.data, prefix);
    }

    public static void setMode(int mode, GameState component) {
        component.stats[2] = mode;
        for(int j = 0; j < 3; j++) {
            ActionRules.updateLayer(j, mode, component);
            int code;
            // The layer matching the mode gets code -60; mode 4 uses the codes 18..20 for the
            // others, and any other mode uses 22..24.
            if(j == mode) {
                code = -60;
            } else if(mode == 4) {
                if(j == 0) {
                    code = 18;
                } else if(j == 1) {
                    code = 19;
                } else {
                    code = 20;
                }
            } else if(j == 0) {
                code = 22;
            } else if(j == 1) {
                code = 23;
            } else {
                code = 24;
            }
            ActionRules.setTimer((short)code,
            ActionRules.lookupChild(j, component));
        }
    }

    public static int getField3(GameState component) {
        return component.stats[3];
    }

    public static void updateVisibility(GameState component) {
        setRegion(4, 0, 8, -14, component);
        boolean flag;
        switch (component.kind) {
            case 203:
            case 10: // '\n'
                flag = true;
                break;

            case 33: // '!'
                GameState component2 = (GameState) component.slots[5];
                flag = component2.stats[0] != 0;
                break;

            default:
                flag = false;
                break;
        }
        if (flag) {
            ActionRules.addIfAbsent(component);
            component.stats[1] = 4;
        } else {
            ClueRules.disposeByKind(component);
        }
    }

    public static int indexOfThread(Thread thread) {
        // Only the first two entries of the thread table are searched, from index 1 down to 0; 2
        // is returned when the thread is in neither.
        for (int i = 2; --i >= 0;)
            if (thread == LineLayout.threads[i])
                return i;

        return 2;
    }

    public static boolean allReady(int i, GameState source) {
        boolean flag = true;

        Vector v2 = (Vector) findByType(i, (GameState) source.slots[10]).slots[2];

        for (int in2 = 0; in2 < v2.size(); in2++) {
            GameState component = (GameState) v2.elementAt(in2);
            if (LineLayout.isActive2(component) || component.mode == 0)
                continue;
            flag = false;
            break;
        }
        return flag;
    }

    public static short readShort(GameState component) {
        return LineLayout.readVarint(component);
    }

    public static void restartMedia(GameState component) {
        GameState root = ActionRules.getRoot();
        GameState middle = (GameState) root.slots[10];
        GameState underlying = (GameState) middle.slots[13];
        if (LineLayout.getSelectedValue(underlying) != -1) {
            GameState source_object = (GameState) component.slots[4];
            beginTransition(LineLayout.getSelectedValue(underlying), source_object);
            return;
        } else {
            component.stats[1] = 3;
            LineLayout.dispatchOpcode(component);
            ActionRules.setDefaultAction(component);
            return;
        }
    }

    public static void resetAll(GameState  component) {
        LineLayout.processChildren((GameState) component.slots[10]);
        ActionRules.applyOpcode(18, 0, 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
        ClueRules.normalizeKind(component);
        ActionRules.setFocusState(true, (GameState) component.slots[11]);
        ActionRules.updateByKind(component);
    }

    public static short getDepth(GameState component) {
        return component.selection;
    }

    public static short getPosition(GameState component) {
        switch (component.kind) {
            case 146:
                return (short) (component.limit + 21);

            default:
                return component.limit;

            case 63: // '?'
                return (short) (component.limit + 80);
        }
    }

    public static boolean readFlag(GameState component) {
        if (ClueRules.readByte(component) != 0)
            return true;
        else
            return false;
    }

    public static void initObject(int len, int stateIndex, GameState component) {
        LineLayout.markDirty(component);
        component.timer = -1;
        component.stats[1] = stateIndex;
        component.stats[4] = 0;
        component.stats[2] = 0;
        component.stats[0] = len;
        component.stats[3] = 0;
        component.slots[8] = new GameState(145);
        component.slots[7] = new GameState(145);
    }

    public static int tableOffset(int i) {
        switch (i) {
            case 0: // '\0'
                return 0;

            case 1: // '\001'
                return 8;

            case 2: // '\002'
                return 16;

            case 3: // '\003'
                return 26;

            case 4: // '\004'
                return 38;
        }
        return -1;
    }

    public static void stopMedia(GameState component) {
        if (component.kind == 113) {
            stopMedia((GameState) component.slots[0]);
            return;
        }
        ActionRules.lockThread();
        try {
            // The session is released on this early return too, so each lock is matched by one
            // release.
            if (!LineLayout.isPlaying(component)) {
                ClueRules.releaseSession();
                return;
            }
            Player player = (Player) ((GameState) component.slots[0]).slots[2];
            player.stop();
            component.limit = 1;
        } catch (Throwable _ex) {
        }
        ClueRules.releaseSession();
    }

    public static void drainBuffer(GameState component) {
        Block buffer = new Block(ClueRules.readName(12, component));
        int idx = ActionRules.getTypeId(
                getActiveEntity(
                (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])
        );
        // Options are appended until tryAppendOption returns false.
        for(
                ;
                ActionRules.tryAppendOption(buffer, idx);
        );
        writeText(buffer, (GameState) component.slots[3]);
    }

    public static void attachChild(GameState child, GameState parent) {
        // Kind 142 passes the attach on to the component in slot 2.
        if (parent.kind == 142) {
            attachChild(child, (GameState) parent.slots[2]);
            return;
        }
        // Any previous child is unlinked, and its state is pushed up to the root, before the new
        // child is stored.
        GameState previous = (GameState) parent.slots[1];
        if (previous != null) {
            boolean state_up = false;
            ClueRules.propagateToRoot(state_up, parent);
            ActionRules.unlinkChild(parent, previous);
        }
        parent.slots[1] = child;
        if (child != null) {
            appendChild(parent, child);
            boolean state_down = true;
            ClueRules.propagateToRoot(state_down, parent);
        }
    }

    public static void resetSound() {
        GameState root = ActionRules.getRoot();
        GameState soundObj = (GameState) root.slots[10];
        GameState soundCollection = (GameState) soundObj.slots[6];
        GameState clip = getItem(4, (GameState) soundCollection.slots[0]);
        ActionRules.applyEnabledState(false, clip);
        return;
    }

    public static short readShortBigEndian(GameState component) {
        // The high byte is shifted left by 8 and only the low byte is masked to 0..255, so reading
        // 0x12 and then 0x34 gives 0x1234; a negative first byte gives a negative result.
        return (short) (ClueRules.readByte(component) << 8 | ClueRules.readByte(component) & 255);
    }

    public static void addToList(GameState item, GameState component) {
        // An empty list gets the item as both head and tail; otherwise the item links back to the
        // old tail and becomes the new tail.
        if ((GameState) component.slots[0] == null) {
            component.slots[0] = item;
            component.slots[1] = item;
        } else {
            item.slots[4] = (GameState) component.slots[1];
            component.slots[1] = item;
        }
        component.stats[0] = component.stats[0] + 1;
    }

    // Returns the last entry of the container whose type id equals type, or null.
    public static GameState findByType(int type, GameState container) {
        GameState found = null;
        // When no entry matches, the loop finishes and null is returned.
        for (int i = 0; i < ((Vector) container.slots[3]).size(); i++) {
            if (ActionRules.getTypeId((GameState) ((Vector) container.slots[3]).elementAt(i)) == type) {
                found = (GameState) ((Vector) container.slots[3]).elementAt(i);
            }
        }
        return found;
    }

    public static void unregister(GameState component) {
        GameState registry = (GameState) ActionRules.getRoot().slots[6];
        int index = ((Vector) registry.slots[0]).indexOf(component);
        // The entry is set to null instead of removed, so the indexes of the other entries stay
        // the same; mode 1 records that a slot was cleared.
        if (index >= 0) {
            ((Vector) registry.slots[0]).setElementAt(null, index);
            registry.mode = 1;
        }
    }

    public static boolean isReady2(GameState component) {
        switch (component.kind) {
            case 167:
                return !LineLayout.isRegistered((GameState) component.slots[6]);

            case 143:
                return component.stats[0] == 0;

            default:
                return ClueRules.isComplete(component) && needsLayout(component);
        }
    }

    public static void initWithLevel(GameState component, int i) {

        ActionRules.addIfAbsent(component);
        component.stats[2] = i;
        ClueRules.setCount(-65536, component);
        component.selection = 0;
        ClueRules.updateObject(0, 0, component);
        LineLayout.walkChildren(component);
    }

    public static boolean isCellFlagged(int j, int i, GameState component) {
        // Row i must be in 0..stats[0]-1 and column j in 0..stats[3]-1; anything outside the grid
        // counts as not flagged.
        if (i < 0 || i >= component.stats[0])
            return false;
        if (j < 0 || j >= component.stats[3])
            return false;
        // Cells are stored row by row with stats[2] ints each, and the flag is the second int;
        // with 5 columns and 2 ints per cell, cell (row 1, column 2) has its flag at index
        // 2*(1*5+2)+1 = 15.
        if (((int[]) component.slots[4])[component.stats[2] * (i * component.stats[3] + j) + 1] == 1)
            return true;
        else
            return false;
    }

    public static void updateRandomSlot(GameState component) {
        ClueRules.assignParent(component);
        if (component.flags[2] != 0) {
            int i = 0;
            int random = ActionRules.nextRandom(false);
            int j = random;
            // The random value is reduced modulo 6 to pick a resource row 0..5, but a negative
            // random value would give a negative index.
            j %= 6;
            component.stats[6] = i + j;
            GameState entry = ClueRules.makeEntry(getResourceId(component.stats[6], 0));
            component.slots[14] = entry;
        }
    }

    public static void resetCounter(GameState component){
        ActionRules.addIfAbsent(component);
        component.stats[2] = 0;
        ClueRules.setCount(0x10000, component);
        component.selection = 0;
        ClueRules.updateObject(0, 0, component);
        LineLayout.walkChildren(component);
    }

    public static boolean matchPrefix(Block text, int i) {
        // Labels 22 + i are loaded, except i == 7, which uses label 28.
        int j = 22 + i;
        if(i == 7)
            j=28;
        Block label = new Block(LineLayout.loadBlock(j));
        ActionRules.replaceBuffer(encodeString(": ").data, label);
        int found = LineLayout.indexOfSub(label, text);
        if(found != -1)
        spliceText(found, new Block(encodeString("")),
                ActionRules.stringLength(label.data), text);
        if(found != -1){
            return true;
        }
        return false;
    }

    public static int getResourceId(int i, int j) {
        int k = 183;
        switch (i) {
            case 0: // '\0'
                k = 589842;
                if (j == 1)
                    k = 884763;
                break;

            case 1: // '\001'
                k = 622611;
                if (j == 1)
                    k = 950301;
                break;

            case 2: // '\002'
                k = 655380;
                if (j == 1)
                    k = 983070;
                break;

            case 3: // '\003'
                k = 688149;
                if (j == 1)
                    k = 819225;
                break;

            case 4: // '\004'
                k = 720918;
                if (j == 1)
                    k = 851994;
                break;

            case 5: // '\005'
                k = 753687;
                if (j == 1)
                    k = 917532;
                break;
        }
        return k;
    }

    public static void writeNumbered(GameState component, int len, int i, GameState component2) {
        Block text = new Block(len);
        ActionRules.replaceBuffer(encodeString(":").data, text);

        // Numbers below 10 get an extra block first, so they fill the same width as two-digit
        // numbers.
        if(i < 10){
            ActionRules.replaceBuffer(new Block(0).data, text);
        }
        Block number = new Block(i);
        ActionRules.replaceBuffer(number.data, text);
        ActionRules.setSourceAndRefresh(new Block(text), component);
    }

    public static int getChecksum(GameState component) {
        switch (component.kind) {
            case 231:
                return 0;

            case 112: // 'p'
                return ((byte[]) component.slots[0])[15] + ((byte[]) component.slots[0])[16];
        }
        // Kinds other than 231 and 112 defer to slot 4, so the chain must end in one of those two
        // kinds.
        return getChecksum((GameState) component.slots[4]);
    }

    public static void setField(int i, GameState component) {
        switch (component.kind) {
            case 27: // '\033'
                component.stats[8] = i;
                return;

            case 186: // '\272'
                component.stats[1] = i;
                return;

            case 87: // 'W'
                ((int[]) component.slots[0])[0] = i;
                return;
        }
        component.stats[0] = i;
    }


    public static int getKindIndex(GameState component) {
        switch (component.kind) {
            case 227:
                return 1;
            case 182:
                return 2;
            case 207:
                return 0;
            case 39:
                return ((int[]) component.slots[0])[0];
        }
        return component.stats[0];
    }

    public static void relink(GameState component, GameState component_1, GameState component_2) {
        // Nothing happens when slots 2 and 3 of the container are the same object, or when a
        // component would be linked to itself.
        if ((GameState) component_2.slots[2] == (GameState) component_2.slots[3])
            return;
        if (component == component_1)
            return;
        ActionRules.unlinkChild(component, component_2);
        // The predecessor is looked up before the node is relinked; without one, the node becomes
        // the new head in slot 3.
        GameState prev = ClueRules.findPrevious(component_1, component_2);
        component.slots[0] = component_1;
        if (prev != null) {
            prev.slots[0] = component;
        } else {
            component_2.slots[3] = component;
        }
        return;
    }

    public static short getLocale() {
        // A non-zero pending value is cached, so the locale is worked out only once.
        if (LineLayout.pending != (short) 0) {
            return LineLayout.pending;
        }
        Block value = new Block(ClueRules.loadProperty(encodeString("Force-Locale")));
        LineLayout.pending = ActionRules.detectLanguage(value);
        if (LineLayout.pending == (short) 2) {
            return LineLayout.pending;
        }
        if (LineLayout.pending == (short) 1) {
            LineLayout.pending = 1;
        }
        LineLayout.pending = ClueRules.isEnabled(LineLayout.pending);
        if (LineLayout.pending == (short) 1) {
            // A value starting with "auto-" has those five characters cut off, and the rest is
            // tested again.
            Block prefix = LineLayout.substring(0, 5, value);
            if (ClueRules.sameContent(encodeString("auto-"), prefix)) {
                value = LineLayout.substring(5, -1, value);
                LineLayout.pending = ActionRules.detectLanguage(value);
                LineLayout.pending = ClueRules.isEnabled(LineLayout.pending);
            }
        }
        // A result still equal to 1 at the end is turned into 2, so 1 is never returned.
        if (LineLayout.pending == (short) 1) {
            LineLayout.pending = 2;
        }
        return LineLayout.pending;
    }

    /**
     * Only lengths 5, 6 and 7 increase a counter, each at its own index; any other length does
     * nothing.
     */
    public static void incrementCounter(int len, GameState component) {
        if(len == 5) {
            int counters[] = (int[]) component.slots[4];
            counters[5]++;
        } else if(len == 6) {
            int counters[] = (int[]) component.slots[4];
            counters[6]++;
        }else if(len == 7){
            int counters[] = (int[]) component.slots[4];
            counters[7]++;
        }
    }
}
