import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class ActionRules {

    // -----------------------------------------------------------------
    // mapKeyCode — maps a device key code to the game's key index,
    // falling back to the canvas game action for unknown codes.
    // -----------------------------------------------------------------
    public static int mapKeyCode(int keyCode, GameCanvas canvas) {
        if (keyCode == 1) {
            return 1;
        }
        if (keyCode == 6) {
            return 2;
        }
        if (keyCode == 2) {
            return 3;
        }
        if (keyCode == 5) {
            return 4;
        }
        if (keyCode == 0) {
            return 22;
        }
        if (keyCode == -8) {
            return 23;
        }
        if (keyCode == 42) {
            return 17;
        }
        if (keyCode == 35) {
            return 18;
        }
        if (keyCode == -5) {
            return 20;
        }
        if (keyCode == -6) {
            return 26;
        }
        if (keyCode == -7) {
            return 27;
        }
        if (keyCode == 42) {
            return 17;
        }
        if (keyCode == 35) {
            return 18;
        }
        if (keyCode == 48) {
            return 7;
        }
        if (keyCode == 49) {
            return 8;
        }
        if (keyCode == 50) {
            return 9;
        }
        if (keyCode == 51) {
            return 10;
        }
        if (keyCode == 52) {
            return 11;
        }
        if (keyCode == 53) {
            return 12;
        }
        if (keyCode == 54) {
            return 13;
        }
        if (keyCode == 55) {
            return 14;
        }
        if (keyCode == 56) {
            return 15;
        }
        if (keyCode == 57) {
            return 16;
        }
        if (keyCode == -10) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 0) {
            return 0;
        }
        if (keyCode == 0) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 99999) {
            return 0;
        }
        if (keyCode == 0) {
            return 0;
        }
        try {
            switch (((Canvas) canvas).getGameAction(keyCode)) {
                case 1:
                    return 1;
                case 2:
                    return 3;
                case 5:
                    return 4;
                case 6:
                    return 2;
                case 8:
                    break;
                default:
                    return 0;
            }
            return 20;
        } catch (Exception ex) {
            return 0;
        }
    }

    public static GameState getChildAt(int index, GameState state) {
        return ClueRules.childAt(index, state);
    }

    public static void initLayout(int[] bounds, GameState state) {
        state.slots[3] = new short[3];
        state.slots[4] = new short[3];
        state.slots[5] = new short[3];
        state.slots[2] = new short[3];
        state.slots[0] = new int[3];
        state.stats[0] = -1;
        state.active = 1;
        int[] boundsCopy = FrameBuilder.copyOf(bounds);
        state.slots[1] = boundsCopy;
        short[] rect = ClueRules.packRect((short) 0, (short) 0, (short) bounds[0], (short) bounds[1]);
        state.slots[6] = rect;
        state.stats[1] = bounds[0];
    }

    public static void refresh(GameState state) {
        FrameBuilder.prepareNode(state);
        FrameBuilder.finishNode(state);
    }

    // -----------------------------------------------------------------
    // copyState — reads the header, numeric fields and child count from
    // src into dst, then reads and attaches each child.
    // -----------------------------------------------------------------
    public static void copyState(GameState src, GameState dst) {
        FrameBuilder.copyHeader(src, dst);
        dst.rank   = FrameBuilder.readShort(src);
        dst.flags[0] = FrameBuilder.readShort(src);
        dst.level  = (short)(FrameBuilder.readFlag(src) ? 1 : 0);
        dst.timer  = ClueRules.readByte(src);
        int cnt    = FrameBuilder.readShort(src);
        for(int i = 0; i < cnt; i++)
            FrameBuilder.attachChild(dst,
                (GameState) FrameBuilder.readValue((byte) 198, true, false, src));
    }

    // -----------------------------------------------------------------
    // selectGroup — picks a style (1, 2 or 3) for the group at 'index'
    // and applies it to the group's first two or three elements.
    // -----------------------------------------------------------------
    public static void selectGroup(int index, int selectedIndex, GameState state) {
        int style = 3;
        if (!((boolean[]) state.slots[3])[index]) {
            if (selectedIndex == 4) {
                style = 1;
            } else if (index == selectedIndex) {
                style = 2;
            }
        }
        GameState styleNode = (GameState) FrameBuilder.itemAt(style, (GameState) ((GameState) state.slots[1]).slots[0]);
        GameState group = getGroup(index, state);
        int count;
        if (index == 1) {
            count = 3;
        } else {
            count = 2;
        }
        for (int i = 0; i < count; i++) {
            ClueRules.applyTo(styleNode, LineLayout.elementAt(i, group));
        }
    }

    // -----------------------------------------------------------------
    // detectLanguage — strips separators from a locale string and maps
    // it to a language index (1 when unknown).
    // -----------------------------------------------------------------
    public static short detectLanguage(Block locale) {
        if (stringLength(locale.chars) < 2) {
            return 1;
        }
        normalize(locale);
        byte[] separators = new byte[3];
        separators[0] = 32;
        separators[1] = 95;
        separators[2] = 45;
        for (int i = 0; i < 3; i++) {
            short separator = (short) separators[i];
            int length = stringLength(locale.chars);
            int pos = 0;
            int found;
            while (true) {
                if (pos >= length) {
                    found = -1;
                    break;
                }
                if (locale.chars[pos] == separator) {
                    found = pos;
                    break;
                }
                pos++;
            }
            if (found != -1) {
                deleteChars(found, 1, locale);
            }
        }
        if (ClueRules.matches(FrameBuilder.encodeString("menu"), locale)) {
            return 2;
        }
        ClueRules.assign(LineLayout.substring(0, 2, locale), locale);
        if (ClueRules.matches(FrameBuilder.encodeString("cs"), locale)) {
            return 7;
        }
        if (ClueRules.matches(FrameBuilder.encodeString("pl"), locale)) {
            return 28;
        }
        if (ClueRules.matches(FrameBuilder.encodeString("ru"), locale)) {
            return 31;
        }
        if (ClueRules.matches(FrameBuilder.encodeString("tr"), locale)) {
            return 38;
        }
        return 1;
    }

    // -----------------------------------------------------------------
    // setTimer — stores the value into state.flags[5].
    // -----------------------------------------------------------------
    public static void setTimer(short value, GameState state) {
        state.flags[5] = value;
    }

    // -----------------------------------------------------------------
    // updateButtons — re-evaluates the enabled state of two buttons:
    //   Button 1 (slots[13]): enabled when mode != 0
    //   Button 2 (slots[14]): enabled when mode differs from the
    //   difference of the timeouts of slots[11] and slots[2]
    // -----------------------------------------------------------------
    public static void updateButtons(boolean prevEnabled, GameState state) {
        boolean btn1Enabled = prevEnabled && state.mode != 0;
        LineLayout.freeTree((GameState) state.slots[13]);
        LineLayout.setFlagValue(btn1Enabled, (GameState) state.slots[13]);

        boolean btn2Enabled = prevEnabled
            && state.mode != (short)(
                ClueRules.getTimeout((GameState) state.slots[11])
                - ClueRules.getTimeout((GameState) state.slots[2]));
        LineLayout.freeTree((GameState) state.slots[14]);
        LineLayout.setFlagValue(btn2Enabled, (GameState) state.slots[14]);
    }

    public static void setEntry(int index, GameState src, GameState dst) {
        ((GameState[]) dst.slots[4])[index] = src;
    }

    // -----------------------------------------------------------------
    // ensureCapacity — grows slots[0] (int[] array) to hold at least
    // (level * 3) items, growing by at least stats[0] elements, and
    // stores the new size in stats[1].
    // -----------------------------------------------------------------
    public static void ensureCapacity(GameState state, int level) {
        int minSize  = level * 3;
        int needed   = FrameBuilder.getCount(state);
        if(needed <= minSize)
            needed = minSize;
        int newSize  = needed;
        int allocSize = needed;
        int oldCap   = FrameBuilder.getCount(state);

        if(oldCap < needed) {
            if(needed - oldCap < state.stats[0])
                allocSize = oldCap + state.stats[0];

            int[] newList = new int[allocSize];
            for(int i = 0; i < state.stats[1]; i++)
                newList[i] = ((int[]) state.slots[0])[i];

            state.slots[0] = newList;
        }

        state.stats[1] = newSize;
    }

    // -----------------------------------------------------------------
    // setSlot — stores src at index 'index' of dst->slots[0].
    // -----------------------------------------------------------------
    public static void setSlot(int index, GameState src, GameState dst) {
        ((GameState[]) dst.slots[0])[index] = src;
    }

    public static boolean createPlayer(GameState state)
    {
        lockThread();
        try
        {
            state.slots[2] = Manager.createPlayer(new ByteArrayInputStream((byte[])state.slots[0]), (String)state.slots[1]);
            ((Player)state.slots[2]).realize();
        }
        catch(Throwable throwable)
        {
            if((Player)state.slots[2] != null)
                ((Player)state.slots[2]).close();
            state.slots[2] = null;
        }
        ClueRules.releaseSession();
        if((Player)state.slots[2] != null)
            return true;
        else
            return false;
    }

    public static int sumValues(int[] values) {
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += values[i];
        }
        return sum;
    }

    public static boolean isReady(GameState state) {
        short kind = state.kind;
        if (kind != 165) {
            if (kind != 113) {
                lockThread();
                short loaded = state.loaded;
                ClueRules.releaseSession();
                return loaded != 0;
            }
            return isReady((GameState) state.slots[0]);
        }
        if (state.active == 0 && state.stats[1] != 0) {
            return false;
        }
        return true;
    }

    public static void applyMenuSelection(GameState state) {
        LineLayout.prepare(state);
        if (LineLayout.getSelectedIndex((GameState) ((GameState) getRoot().slots[10]).slots[13]) != -1) {
            FrameBuilder.select(LineLayout.getSelectedIndex((GameState) ((GameState) getRoot().slots[10]).slots[13]), state);
            return;
        }
        showPanel(state);
    }

    public static void moveBy(short dx, short dy, GameState state) {
        short kind = state.kind;
        if (kind != 215 && kind != 2) {
            state.rank += dx;
            state.flags[0] = (short) (state.flags[0] + dy);
            FrameBuilder.invalidate(state);
            return;
        }
        state.timer += dx;
        state.rank += dy;
    }

    public static GameState getRoot() {
        return (GameState) LineLayout.globals.slots[0];
    }

    // -----------------------------------------------------------------
    // substituteName — replaces the first placeholder (text 180, else
    // text 186) in 'text' with a string chosen by 'index'.
    // -----------------------------------------------------------------
    public static boolean substituteName(Block text, int index) {
        Block token = new Block(LineLayout.getText((short) 180));
        int pos = LineLayout.indexOf(token, text);
        if (pos != -1) {
            FrameBuilder.replaceRange(pos, ClueRules.getString(186 + index), stringLength(token.chars), text);
        } else {
            ClueRules.assign(LineLayout.getText((short) 186), token);
            pos = LineLayout.indexOf(token, text);
            if (pos != -1) {
                FrameBuilder.replaceRange(pos, ClueRules.getString(195 + index), stringLength(token.chars), text);
            }
        }
        if (pos != -1) {
            return true;
        }
        return false;
    }

    // -----------------------------------------------------------------
    // clearSlots — replaces slots[1] with a fresh int[12].
    // -----------------------------------------------------------------
    public static void clearSlots(GameState state) {
        state.slots[1] = new int[12];
    }

    // -----------------------------------------------------------------
    // lockThread — re-entrant bakery lock over three thread slots: the
    // thread takes a ticket above all others and waits for every thread
    // holding a lower ticket (or the same ticket and a lower slot).
    // -----------------------------------------------------------------
    public static void lockThread() {
        int slot = FrameBuilder.threadSlot(Thread.currentThread());
        if (LineLayout.lockDepth[slot] <= 0) {
            LineLayout.choosing[slot] = true;
            int[] tickets = LineLayout.tickets;
            int maxTicket = 0;
            int t = 3;
            while (--t >= 0) {
                if (LineLayout.tickets[t] > maxTicket) {
                    maxTicket = LineLayout.tickets[t];
                }
            }
            tickets[slot] = maxTicket + 1;
            LineLayout.choosing[slot] = false;
            for (int other = 0; other < 3; other++) {
                while (LineLayout.choosing[other]) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException ex) {}
                }
                while (LineLayout.tickets[other] > 0 && (LineLayout.tickets[other] < LineLayout.tickets[slot]
                        || LineLayout.tickets[other] == LineLayout.tickets[slot] && other < slot)) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException ex) {}
                }
            }
        }
        LineLayout.lockDepth[slot]++;
    }

    private static Block buildBuyUriKey(Block suffix, GameState state) {
        Block key = FrameBuilder.encodeString("MG_BUYURI_");
        return append(suffix.chars, key);
    }

    public static boolean hasItemWithId(int id, GameState state) {
        for (int i = 0; i < ((Vector) ((GameState) state.slots[10]).slots[3]).size(); i++) {
            if (getId((GameState) ((Vector) ((GameState) state.slots[10]).slots[3]).elementAt(i)) == id) {
                return true;
            }
        }
        return false;
    }

    public static int remapIndex(int index) {
        int result = 7;
        if (index == 0) {
            result = 8;
        }
        if (index == 2) {
            result = 6;
        }
        if (index == 4) {
            result = 9;
        }
        return result;
    }

    // -----------------------------------------------------------------
    // updateFocus — when enabled (flags[1]), records focus changes in
    // flags[3] and sends event -127, and sends event -124 on notify.
    // -----------------------------------------------------------------
    public static void updateFocus(boolean focused, boolean notify, boolean pressed, GameState state) {
        if (state.flags[1] != 0) {
            if ((focused ? 1 : 0) != state.flags[3]) {
                state.flags[3] = (short) (focused ? 1 : 0);
                int arg;
                if (focused) {
                    arg = 1;
                } else {
                    arg = 0;
                }
                sendEvent(state, -127, arg, state);
            }
            if (focused && notify) {
                int arg;
                if (pressed) {
                    arg = 1;
                } else {
                    arg = 0;
                }
                sendEvent(state, -124, arg, state);
            }
        }
    }

    private static void resetView(GameState state) {
        GameState list = (GameState) state.slots[6];
        GameState first = (GameState) FrameBuilder.itemAt(0, list);
        state.slots[9] = first;
        list.stats[1] = 3;
        resetNode((GameState) state.slots[11]);
        resetNode((GameState) state.slots[12]);
        resetNode((GameState) state.slots[10]);
    }

    public static void drawAt(Block text, int index, GameState state) {
        drawAt(text, index, 6, state);
    }

    // Stacks the rows of slots[14] vertically, one below the other.
    public static void layoutRows(GameState state) {
        short offset = 0;
        for (int i = 0; i < ((GameState) state.slots[14]).stats[1]; i++) {
            GameState row = ((GameState[]) ((GameState) state.slots[14]).slots[4])[i];
            FrameBuilder.setPosition(LineLayout.getColumn(row), offset, row);
            offset += LineLayout.getDepth(row);
        }
    }

    public static short getParam(GameState state) {
        return state.param;
    }

    // -----------------------------------------------------------------
    // unlinkNode — removes a node from the front of an intrusive
    // singly-linked list stored in state->slots[1..0].
    // -----------------------------------------------------------------
    public static void unlinkNode(GameState state) {
        GameState ld = (GameState) state.slots[1];
        if(ld != null) {
            if(ld == (GameState) state.slots[0]) {
                state.slots[1] = null;
                state.slots[0] = null;
            } else {
                state.slots[1] = (GameState) ld.slots[4];
                ld.slots[4]    = null;
            }
            state.stats[0]--;
        }
    }

    public static Block appendCopy(short[] suffix, Block text) {
        Block copy = new Block(text.chars);
        append(suffix, copy);
        return copy;
    }

    public static void addUnique(GameState state) {
        GameState holder = (GameState) getRoot().slots[6];
        int present;
        if (((Vector) holder.slots[0]).indexOf(state) >= 0) {
            present = 1;
        } else {
            present = 0;
        }
        if (present == 0) {
            ((Vector) holder.slots[0]).addElement(state);
        }
    }

    public static void dispatchSelection(GameState state) {
        GameState target = (GameState) ((GameState) getRoot().slots[10]).slots[13];
        postAction(22, FrameBuilder.getIndex((GameState) state.slots[2]), 0, target);
        LineLayout.release((GameState) state.slots[0]);
        FrameBuilder.remove(state);
    }

    public static void fillLabel(GameState state) {
        Block label = new Block(ClueRules.textAt(13, state));
        int number = FrameBuilder.toNumber(FrameBuilder.getSelection((GameState) ((GameState) getRoot().slots[10]).slots[13]));
        while (LineLayout.expand(label, number)) {}
        FrameBuilder.setText(label, (GameState) state.slots[3]);
    }

    // -----------------------------------------------------------------
    // maskText — keeps the original text in slots[5] and replaces
    // slots[6] with text 42 repeated stats[0] times.
    // -----------------------------------------------------------------
    public static void maskText(GameState state) {
        if (state.level != 0 && (Block) state.slots[6] != null) {
            state.slots[5] = (Block) state.slots[6];
            Block masked = new Block();
            Block maskChar = LineLayout.getText((short) 42);
            for (int i = 0; i < state.stats[0]; i++) {
                append(maskChar.chars, masked);
            }
            state.slots[6] = masked;
        }
    }

    public static void setupMode(int mode, GameState state) {
        if (mode == 3) {
            GameState child = (GameState) state.slots[1];
            child.stats[0] = -1;
            child.stats[1] = -1;
            state.stats[0] = 0;
            return;
        }
        state.stats[0] = 2;
        GameState child = new GameState(LineLayout.getParent(state), FrameBuilder.getContext(state), 202);
        state.slots[0] = child;
    }

    public static boolean chainContains(GameState start, GameState target) {
        for (; start != null; start = getNext(start)) {
            if (start == target) {
                return true;
            }
        }
        return false;
    }

    // -----------------------------------------------------------------
    // lookupMetric — reads a value from the 8-short record of the entry
    // for 'key' in table->slots[1]; 0 when the key has no entry.
    // -----------------------------------------------------------------
    public static int lookupMetric(GameState table, short key, boolean skipBase, boolean variant, boolean useVariant, GameState context) {
        short[] metrics = (short[]) table.slots[1];
        int entry = LineLayout.findEntry(resolveKey(key, variant, context), context);
        int value;
        if (entry == 65535) {
            value = 0;
        } else {
            int offset = entry << 3;
            if (variant && useVariant) {
                value = metrics[offset + 2];
            } else {
                value = metrics[offset + 6];
            }
            if (!skipBase) {
                value += metrics[offset + 4];
            }
        }
        return value;
    }

    public static void openPage(GameState state) {
        LineLayout.release((GameState) state.slots[21]);
        FrameBuilder.configure(7, -1, 1, 54, state);
        LineLayout.showIn(ClueRules.pageAt(((GameState) state.slots[15]).stats[2], (GameState) state.slots[15]), getRoot());
    }

    // Length of a zero-terminated char array.
    public static int stringLength(short[] chars) {
        int length;
        for (length = 0; chars[length] != 0; length++) {}
        return length;
    }

    // Returns a recycled node from the pool in slots[0] when it is full,
    // otherwise a new one.
    private static GameState obtainNode(GameState state) {
        GameState pool = (GameState) state.slots[0];
        int full;
        if (pool.stats[0] == ((GameState[]) pool.slots[0]).length) {
            full = 1;
        } else {
            full = 0;
        }
        GameState node;
        if (full == 0) {
            node = new GameState(39);
        } else {
            FrameBuilder.reset(node = dequeue((GameState) state.slots[0]));
        }
        return node;
    }

    public static boolean allReady(GameState state) {
        if (LineLayout.isDone((GameState) state.slots[10]) && LineLayout.isDone((GameState) state.slots[11])
                && LineLayout.isDone((GameState) state.slots[12])) {
            GameState extra = (GameState) state.slots[5];
            if (extra != null && LineLayout.isDone(extra)) {
                return true;
            }
        }
        return false;
    }

    public static void showPanel(GameState state) {
        short kind = state.kind;
        if (kind != 31) {
            if (kind != 69) {
                return;
            }
            LineLayout.showIn((GameState) state.slots[14], getRoot());
            return;
        }
        LineLayout.showIn((GameState) state.slots[19], getRoot());
    }

    // Pops the head of the ring buffer in slots[0] (count in stats[0],
    // head index in stats[1]).
    public static GameState dequeue(GameState queue) {
        queue.stats[0] = queue.stats[0] - 1;
        GameState head = ((GameState[]) queue.slots[0])[queue.stats[1]];
        queue.stats[1] = (queue.stats[1] + 1) % ((GameState[]) queue.slots[0]).length;
        return head;
    }

    public static GameState selectFor(short ch, GameState state) {
        GameState result = (GameState) state.slots[3];
        if ((byte[]) state.slots[2] != null) {
            GameState[] options = (GameState[]) state.slots[4];
            int index = ClueRules.charIndex(ch, state);
            result = options[((byte[]) state.slots[2])[index]];
        }
        return result;
    }

    public static int getEndpointId(int index, int end, GameState state) {
        GameState entry = FrameBuilder.entryAt(index, (GameState) state.slots[10]);
        if (end == 1) {
            return getId((GameState) entry.slots[1]);
        }
        return getId((GameState) entry.slots[0]);
    }

    public static void activate(GameState state) {
        LineLayout.showIn(state, getRoot());
        registerNode(state);
        GameState root = getRoot();
        if (root.flags[2] == 0) {
            GameState target = (GameState) root.slots[5];
            if (target != null) {
                sendEvent(target, -115, -1, target);
            }
            root.flags[2] = 1;
        }
        updateFlag(LineLayout.stateFlag);
    }

    // -----------------------------------------------------------------
    // random — linear congruential generator seeded from
    // globals.stats[0]; shortRange selects the 15-bit variant.
    // -----------------------------------------------------------------
    public static int random(boolean shortRange) {
        int seed = LineLayout.globals.stats[0];
        int result;
        if (!shortRange) {
            int[] stats = LineLayout.globals.stats;
            long next = seed * 214013L + 2531011L;
            result = (int) (next >> 32) & 0x7fffffff;
            stats[0] = (int) next;
        } else {
            int next = seed * 214013 + 2531011;
            result = next >> 16 & 0x7fff;
            LineLayout.globals.stats[0] = next;
        }
        return result;
    }

    // -----------------------------------------------------------------
    // getSlot2 — packs the rectangle in slots[1] into a short array,
    // adding the offsets at [4..7] when mode is set.
    // -----------------------------------------------------------------
    public static short[] getSlot2(GameState state) {
        int[] bounds = (int[]) state.slots[1];
        if ((byte) state.mode != 0) {
            return ClueRules.packRect((short) (bounds[0] + bounds[4]), (short) (bounds[1] + bounds[5]),
                    (short) (bounds[2] + bounds[6]), (short) (bounds[3] + bounds[7]));
        }
        return ClueRules.packRect((short) bounds[0], (short) bounds[1], (short) bounds[2], (short) bounds[3]);
    }

    // -----------------------------------------------------------------
    // substituteValue — replaces the first placeholder (text 175, else
    // text 176) in 'text' with the string for 'value'.
    // -----------------------------------------------------------------
    public static boolean substituteValue(Block text, int value) {
        Block token = new Block(LineLayout.getText((short) 175));
        int pos = LineLayout.indexOf(token, text);
        if (pos != -1) {
            FrameBuilder.replaceRange(pos, ClueRules.getString(ClueRules.stringId(value, false)), stringLength(token.chars), text);
        } else {
            ClueRules.assign(LineLayout.getText((short) 176), token);
            pos = LineLayout.indexOf(token, text);
            if (pos != -1) {
                FrameBuilder.replaceRange(pos, ClueRules.getString(ClueRules.stringId(value, true)), stringLength(token.chars), text);
            }
        }
        if (pos != -1) {
            return true;
        }
        return false;
    }

    // Unlinks 'node' from the list owned by 'list' (head slots[2],
    // tail slots[3]).
    public static void detach(GameState node, GameState list) {
        GameState next = (GameState) node.slots[0];
        GameState previous = ClueRules.findPrevious(node, list);
        if (next == null) {
            list.slots[2] = previous;
        }
        if (previous != null) {
            previous.slots[0] = next;
        } else {
            list.slots[3] = next;
        }
        node.slots[0] = null;
        FrameBuilder.invalidate(node);
    }

    public static int currentValue(GameState state) {
        short kind = state.kind;
        if (kind != 6) {
            if (kind != 45) {
                return state.stats[0];
            }
            return ((int[]) state.slots[0])[state.stats[0]];
        }
        return state.stats[1];
    }

    private static short getContentWidth(GameState state) {
        if (state.kind != 146) {
            return ClueRules.getTimeout((GameState) state.slots[11]);
        }
        return (short) (ClueRules.getTimeout((GameState) state.slots[2]) - 38);
    }

    public static void resetSelection(GameState state) {
        if (state.kind != 6) {
            int selection;
            if (state.stats[0] == -1) {
                selection = 2;
            } else {
                selection = state.stats[0];
            }
            state.stats[0] = selection;
            state.stats[1] = -1;
            return;
        }
        state.stats[1] = 6;
    }

    // -----------------------------------------------------------------
    // clearChildren — for kind 86, updates the region to the size of
    // slots[2]; for all other kinds, delegates to slots[6].
    // -----------------------------------------------------------------
    public static void clearChildren(GameState state) {
        if(state.kind == 86) {
            ClueRules.updateRegion(
                    (short) 0,
                    (short) 0,
                    ClueRules.getTimeout((GameState) state.slots[2]),
                    LineLayout.getDepth((GameState) state.slots[2]),
                    state);
        } else {
            clearChildren((GameState) state.slots[6]);
        }
    }
}
