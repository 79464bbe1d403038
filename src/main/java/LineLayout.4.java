import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LineLayout {

    public static boolean debugMode = true;

    public static Session session;

    public static clue currentClue;

    public static short[] shortTable;

    public static int[] intTable;

    public static short[] auxTable;

    public static short current;

    public static boolean toggled;

    /**
     * Serializes one node's operands to writer. The byte layout depends on node.kind, so the write
     * order in each case is the wire format. Any reader must consume fields in exactly this order.
     * Reordering a line, even between two fields of the same width, changes the format.
     */
    public static void writeOperands(GameState writer, GameState node) {
        switch (node.kind) {
            // values[1] is written before values[0] on purpose; swapping them changes the layout.
            case 3:
                writeByte((byte) node.values[1], writer);
                writeByte((byte) node.values[0], writer);
                break;
            case 87:
                // Three entries of the int array are written, each cut to its low 8 bits by the
                // byte cast.
                writeByte((byte) ((int[]) node.refs[0])[0], writer);
                writeByte((byte) ((int[]) node.refs[0])[1], writer);
                writeByte((byte) ((int[]) node.refs[0])[2], writer);
                break;
            case 159:
                writeByte((byte) ((int[]) node.refs[0])[0], writer);
                writeByte((byte) ((int[]) node.refs[0])[1], writer);
                writeByte((byte) ((int[]) node.refs[0])[2], writer);
                writeByte((byte) ((int[]) node.refs[0])[3], writer);
                writeByte((byte) ((int[]) node.refs[0])[4], writer);
                writeByte((byte) ((int[]) node.refs[0])[5], writer);
                writeByte((byte) ((int[]) node.refs[0])[6], writer);
                // The seven array entries come first and values[0] last.
                writeByte((byte) node.values[0], writer);
                break;
            case 134:
                // Only the node in refs[1] is serialized; this node adds nothing of its own.
                writeOperands(writer, (GameState) node.refs[1]);
                break;
            case 198:
                // The node is fetched and its active state read before the bytes are written. flag
                // is cleared only after the write, so the written data reflects the state before
                // the reset.
                ClueRules.getClueNode(0, node);
                int active = (ClueRules.isActive(node)) ? 1 : 0;
                writeInt(active, writer);
                // The byte count comes from FrameBuilder.getCount, not from the array length.
                appendBytes((byte[]) node.refs[0], FrameBuilder.getCount(node), writer);
                node.flag = (short) 0;
                break;
            case 229:
                // The count values[0] is written as a single byte, and the same count drives the
                // loop. A count above 127 is still looped in full, but its byte reads back
                // negative when treated as signed.
                writeInt(node.values[1], writer);
                writeByte((byte) node.values[0], writer);
                for (int i = 0; i < node.values[0]; i++) {
                    writeInt(((int[]) node.refs[0])[i], writer);
                }
                break;
            case 104:
                writeInt(node.values[0], writer);
                writeByte((byte) node.values[2], writer);
                writeByte((byte) node.values[3], writer);
                break;
            case 158:
                writeByte((byte) node.values[0], writer);
                // The array must hold at least 12 entries; the count is fixed, so none is written.
                for (int i = 0; i < 12; i++) {
                    writeByte((byte) ((int[]) node.refs[0])[i], writer);
                }
                break;
            case 98:
                writeInt(node.values[1], writer);
                writeByte((byte) node.values[0], writer);
                // The flag is written as a mode bit after the two value fields.
                FrameBuilder.setMode(node.flag != 0, writer);
                break;
            case 189:
                writeByte((byte) node.values[0], writer);
                break;
            case 27:
                // The eight values are written in the fixed order 7,5,4,1,2,6,0,3. A reader must
                // use the same permutation, not index order.
                writeByte((byte) node.values[7], writer);
                writeByte((byte) node.values[5], writer);
                writeByte((byte) node.values[4], writer);
                writeByte((byte) node.values[1], writer);
                writeByte((byte) node.values[2], writer);
                writeByte((byte) node.values[6], writer);
                writeByte((byte) node.values[0], writer);
                writeByte((byte) node.values[3], writer);
                for (int i = 0; i < 3; i++) {
                    writeByte((byte) ((int[]) node.refs[0])[i], writer);
                }
                break;
            case 185:
                // The first array has 13 flags and the other four have 12. The arrays are written
                // in the order refs 0, 2, 3, 4, 1, each flag as one byte of 0 or 1.
                for (int i = 0; i < 13; i++) {
                    writeByte((byte) ((((boolean[]) node.refs[0])[i]) ? 1 : 0), writer);
                }
                for (int i = 0; i < 12; i++) {
                    writeByte((byte) ((((boolean[]) node.refs[2])[i]) ? 1 : 0), writer);
                }
                for (int i = 0; i < 12; i++) {
                    writeByte((byte) ((((boolean[]) node.refs[3])[i]) ? 1 : 0), writer);
                }
                for (int i = 0; i < 12; i++) {
                    writeByte((byte) ((((boolean[]) node.refs[4])[i]) ? 1 : 0), writer);
                }
                for (int i = 0; i < 12; i++) {
                    writeByte((byte) ((((boolean[]) node.refs[1])[i]) ? 1 : 0), writer);
                }
                // A trailing flag closes this record.
                ActionRules.writeFlag(true, writer);
                break;
            case 34:
                // mergeSpacing runs first because it can change node.flag, which is the next value
                // written.
                mergeSpacing(node);
                writeByte((byte) node.flag, writer);
                writeInt(((GameState) node.refs[2]).values[0], writer);
                for (int i = 0; i < 8; i++) {
                    // Exactly eight ints are taken from refs[4], so the array needs at least eight
                    // entries.
                    writeInt(((int[]) node.refs[4])[i], writer);
                }
                ActionRules.writeFlag(true, writer);
                break;
            case 60:
                // The dice and corridor state come from the shared root, not from node. Each field
                // is written as a mode bit followed by its value.
                GameState ddice = (GameState) ((GameState) ActionRules.getRoot().refs[10]).refs[11];
                short diceFlag = ddice.flag;
                short dX = ActionRules.getRoomIndex((GameState) ddice.refs[0]);
                short turn = ClueRules.getCurrentTurn();
                short level = ClueRules.getLevelValue(node);
                boolean corridor = ActionRules.isActive(getInstance());
                FrameBuilder.setMode(diceFlag != 0, writer);
                ActionRules.writeShort(dX, writer);
                // The zero byte and the two zero shorts written under mode false are fixed filler.
                // They keep the record length constant.
                writeByte((byte) 0, writer);
                FrameBuilder.setMode(false, writer);
                ActionRules.writeShort((short) 0, writer);
                ActionRules.writeShort((short) 0, writer);
                FrameBuilder.setMode(corridor, writer);
                writeInt(turn, writer);
                writeInt(level, writer);
                FrameBuilder.setMode(node.flag != 0, writer);
                writeOperands(writer, (GameState) node.refs[0]);
                int[] entries = (int[]) node.refs[4];
                for (int i = 0; i < 12; i++) {
                    writeByte((byte) entries[i], writer);
                }
                entries = (int[]) node.refs[1];
                for (int i = 0; i < 12; i++) {
                    writeByte((byte) entries[i], writer);
                }
                ActionRules.writeFlag(true, writer);
                break;
            case 67:
                // The child count is written as one byte before the children. Each child is taken
                // by index, serialized, then enqueued back onto the same parent.
                int size = getCount((GameState) node.refs[0]);
                writeByte((byte) size, writer);
                for (int i = 0; i < size; i++) {
                    GameState child = ActionRules.getChildByIndex((GameState) node.refs[0]);
                    writeOperands(writer, child);
                    FrameBuilder.enqueue(child, (GameState) node.refs[0]);
                }
                break;
            case 39:
                for (int i = 0; i < 4; i++) {
                    writeByte((byte) ((int[]) node.refs[0])[i], writer);
                }
                break;
            case 93:
                writeByte((byte) node.values[0], writer);
                FrameBuilder.setMode(node.height != 0, writer);
                break;
            case 44:
                writeInt(node.values[0], writer);
                break;
            case 191:
                // Vector elements are written back to back with no length prefix. A reader needs
                // the element count from elsewhere.
                for (int i = 0; i < ((Vector) node.refs[0]).size(); i++) {
                    writeOperands(writer, (GameState) ((Vector) node.refs[0]).elementAt(i));
                }
                break;
            case 222:
                writeByte((byte) node.values[1], writer);
                // The two vectors in refs[3] and refs[4] are written one after the other, with no
                // separator or count between them.
                for (int i = 0; i < ((Vector) node.refs[3]).size(); i++) {
                    writeOperands(writer, (GameState) ((Vector) node.refs[3]).elementAt(i));
                }
                for (int i = 0; i < ((Vector) node.refs[4]).size(); i++) {
                    writeOperands(writer, (GameState) ((Vector) node.refs[4]).elementAt(i));
                }
                break;
            case 49:
                writeInt(node.values[0], writer);
                writeByte((byte) node.values[2], writer);
                writeByte((byte) node.values[3], writer);
                break;
            case 186:
                writeOperands(writer, (GameState) node.refs[0]);
                // The nested node comes first, then the vector elements, then the trailing byte
                // and mode bit.
                for (int i = 0; i < ((Vector) node.refs[2]).size(); i++) {
                    writeOperands(writer, (GameState) ((Vector) node.refs[2]).elementAt(i));
                }
                writeByte((byte) node.values[1], writer);
                FrameBuilder.setMode(node.flag != 0, writer);
                break;
            default:
                // The default layout is the nested node in refs[10], four single-byte fields, and
                // 6, 9 and 12 mode bits from three boolean arrays. Four nested nodes follow.
                writeOperands(writer, (GameState) node.refs[10]);
                writeByte((byte) node.values[1], writer);
                writeByte((byte) node.flag, writer);
                writeByte((byte) node.x, writer);
                writeByte((byte) node.height, writer);
                writeOperands(writer, (GameState) node.refs[3]);
                boolean[] array = (boolean[]) node.refs[1];
                for (int i = 0; i < 6; i++) {
                    FrameBuilder.setMode(array[i], writer);
                }
                array = (boolean[]) node.refs[2];
                for (int i = 0; i < 9; i++) {
                    FrameBuilder.setMode(array[i], writer);
                }
                array = (boolean[]) node.refs[0];
                for (int i = 0; i < 12; i++) {
                    FrameBuilder.setMode(array[i], writer);
                }
                writeOperands(writer, (GameState) node.refs[4]);
                writeOperands(writer, (GameState) node.refs[5]);
                writeOperands(writer, (GameState) node.refs[9]);
                writeOperands(writer, (GameState) node.refs[8]);
                // refs[11] is optional. When it is null, nothing at all is written for it.
                if ((GameState) node.refs[11] != null) {
                    writeOperands(writer, (GameState) node.refs[11]);
                }
                break;

        }
    }

    /**
     * The array is laid out in triples, and only the first slot of triple index is set. For
     * example, index 2 writes element 6.
     */
    private static void setEntry(GameState node, int index, int value) {
        ((int[]) node.refs[0])[3 * index + 0] = value;
    }

    /**
     * Writes the text for a command node into the target in refs[12]. The target is closed first
     * so the new block replaces its content.
     */
    public static void processCommand(GameState node) {
        switch (node.kind) {
            case 69: {
                ClueRules.closeNode((GameState) node.refs[12]);
                int nc = ((GameState) node.refs[14]).values[2];
                GameState entry = ClueRules.getChild(nc, (GameState) node.refs[14]);
                short flag = ActionRules.getBaseFlag(entry);
                // Base flags 56..61, 62..70 and 71..78 select three groups of 6, 9 and 8 entries.
                // id is rebased into each group: nc, nc-6 and nc-15. For example, nc 8 in the
                // second group gives id 2.
                if (flag >= 56 && flag <= 61) {
                    int id = nc;
                    Block block;
                    // The boolean array for the group picks the item, so the two item numbers
                    // differ by one.
                    if (((boolean[]) ((GameState) ((GameState) ActionRules.getRoot().refs[10]).refs[13]).refs[1])[id]) {
                        block = new Block((Block) FrameBuilder.nextItem(10, (GameState) node.refs[6]));
                    } else {
                        block = new Block((Block) FrameBuilder.nextItem(9, (GameState) node.refs[6]));
                    }
                    // The empty loop keeps appending until the call returns false.
                    while (prepareBuffer(block, id)) {
                    }
                    FrameBuilder.writeText(block, (GameState) node.refs[12]);
                    return;
                } else if (flag >= 62 && flag <= 70) {
                    int id = nc - 6;
                    Block block;
                    if (((boolean[]) ((GameState) ((GameState) ActionRules.getRoot().refs[10]).refs[13]).refs[2])[id]) {
                        block = new Block((Block) FrameBuilder.nextItem(12, (GameState) node.refs[6]));
                    } else {
                        block = new Block((Block) FrameBuilder.nextItem(11, (GameState) node.refs[6]));
                    }
                    while (ActionRules.appendMenuItem(block, id)) {
                    }
                    FrameBuilder.writeText(block, (GameState) node.refs[12]);
                    return;
                } else if (flag >= 71 && flag <= 78) {
                    int id = nc - 6 - 9;
                    Block block;
                    if (((boolean[]) ((GameState) ((GameState) ActionRules.getRoot().refs[10]).refs[13]).refs[0])[id]) {
                        block = new Block((Block) FrameBuilder.nextItem(14, (GameState) node.refs[6]));
                    } else {
                        block = new Block((Block) FrameBuilder.nextItem(13, (GameState) node.refs[6]));
                    }
                    while (ActionRules.tryAppendOption(block, id)) {
                    }
                    FrameBuilder.writeText(block, (GameState) node.refs[12]);
                }
                break;
            }
            case 31: {
                int id = ((GameState) node.refs[19]).values[2];
                ClueRules.closeNode((GameState) node.refs[12]);
                // Text is produced only when refs[10].flag is 0; otherwise the node is left
                // untouched.
                if (((GameState) node.refs[10]).flag == 0) {
                    if ((byte) ClueRules.getChild(id, (GameState) node.refs[19]).mode != 7) {
                        Block block = new Block((Block) FrameBuilder.nextItem(30, (GameState) node.refs[6]));
                        while (prepareBuffer(block, id)) {
                        }
                        FrameBuilder.writeText(block, (GameState) node.refs[12]);
                    } else {
                        FrameBuilder.writeText(new Block((Block) FrameBuilder.nextItem(31, (GameState) node.refs[6])), (GameState) node.refs[12]);
                    }
                    // normalizeKind runs only after the text has been written.
                    ClueRules.normalizeKind(node);
                }
                break;
            }
            case 175: {
                int nc = FrameBuilder.getDepthOffset((GameState) node.refs[2]);
                GameState focusable = ClueRules.findByKind(nc, FrameBuilder.getActiveEntity((GameState) ((GameState) ActionRules.getRoot().refs[10]).refs[13]));
                if (isMarked(focusable)) {
                    Block block = new Block(ClueRules.readName(15, node));
                    ClueRules.appendIndexed(block, nc);
                    FrameBuilder.writeText(block, (GameState) node.refs[3]);
                } else {
                    Block block = new Block(ClueRules.readName(14, node));
                    ClueRules.appendIndexed(block, nc);
                    FrameBuilder.writeText(block, (GameState) node.refs[3]);
                }
                break;
            }
            default: {
                ClueRules.closeNode((GameState) node.refs[12]);
                // attrs[2] zero selects the plain option text. Otherwise values[3] of the current
                // entry (1 or 2) picks the kind of last-slot lookup. Any other value writes
                // nothing.
                if (((GameState) node.refs[14]).attrs[2] == 0) {
                    Block st = (Block) FrameBuilder.nextItem(17, (GameState) node.refs[6]);
                    Block block = new Block(st);
                    int id = ((GameState) node.refs[14]).values[2];
                    while (ActionRules.tryAppendOption(block, id)) {
                    }
                    FrameBuilder.writeText(block, (GameState) node.refs[12]);
                } else if (((GameState) node.refs[14]).attrs[2] != 0) {
                    if (((GameState[]) ((GameState) node.refs[14]).refs[16])[((GameState) node.refs[14]).values[2]].values[3] == 1) {
                        int i = ActionRules.findLastIndex((GameState) node.refs[14]);
                        // A result of -1 means no slot was found, and the fallback item is used
                        // instead.
                        if (i != -1) {
                            Block st = (Block) FrameBuilder.nextItem(15, (GameState) node.refs[6]);
                            Block block = new Block(st);
                            while (prepareBuffer(block, i)) {
                            }
                            FrameBuilder.writeText(block, (GameState) node.refs[12]);
                        } else {
                            Block st = (Block) FrameBuilder.nextItem(18, (GameState) node.refs[6]);
                            Block block = new Block(st);
                            int id = ((GameState) node.refs[14]).values[2];
                            while (ActionRules.tryAppendOption(block, id)) {
                            }
                            FrameBuilder.writeText(block, (GameState) node.refs[12]);
                        }
                    } else if (((GameState[]) ((GameState) node.refs[14]).refs[16])[((GameState) node.refs[14]).values[2]].values[3] == 2) {
                        int i = getLastSlot((GameState) node.refs[14]);
                        if (i != -1) {
                            Block st = (Block) FrameBuilder.nextItem(16, (GameState) node.refs[6]);
                            Block block = new Block(st);
                            while (ActionRules.appendMenuItem(block, i)) {
                            }
                            FrameBuilder.writeText(block, (GameState) node.refs[12]);
                        } else {
                            Block st = (Block) FrameBuilder.nextItem(19, (GameState) node.refs[6]);
                            Block block = new Block(st);
                            int id = ((GameState) node.refs[14]).values[2];
                            while (ActionRules.tryAppendOption(block, id)) {
                            }
                            FrameBuilder.writeText(block, (GameState) node.refs[12]);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Slot i uses the byte arrays at 2*i plus offset. For example, i 2 with offset 1 reads element
     * 5 into dim 2. It returns null for -1 or any i of 6 or more.
     */
    public static GameState loadSlot(int i, int offset, GameState node) {
        if (i != -1) {
            if (i < 6) {
                i = 2 * i;
                byte[] bytes = ((byte[][]) (node.refs[3]))[i + offset];
                GameState dim = ((GameState[]) (node.refs[4]))[(i / 2)];
                ActionRules.assignBytesTo(bytes, dim);
                return dim;
            }
        }
        return null;
    }

    /**
     * Draws child into the graphics held by st. st.mode and st.offset are the translation, st.y
     * and st.width are the clip left and top, and st.clip and st.x are the clip width and height.
     */
    public static void renderNode(GameState st, GameState child) {
        switch (child.kind) {
            case 192:
                GameState element = (GameState) child.refs[2];
                if (element == null) {
                    return;
                }
                if (child.offset == 0 && child.attrs[0] == 0) {
                    ActionRules.drawImageRegion(element, getLength(child), ActionRules.getCursor(child), (short) 0, (short) 0, ClueRules.getTimeout(child), getDepth(child), child.clip != 0, child.mode != 0, st);
                    return;
                }
                short flags = FrameBuilder.getDepth(element);
                short count = getFlags(element);
                ActionRules.drawTiledRegion(element, FrameBuilder.getDepth(element), getFlags(element), (short) 0, (short) 0, (short) 0, (short) 0, flags, count, child.x, child.y, child.width, child.height, st);
                return;
            case 163:
                int bx = child.x;
                int by = child.y;
                int ex = child.width;
                int ey = child.height;
                ((Graphics) st.refs[7]).setColor(((short[]) child.refs[2])[0], ((short[]) child.refs[2])[1], ((short[]) child.refs[2])[2]);
                // The box is moved into screen space and cut back to 16 bits.
                bx = (short) (bx + st.mode);
                by = (short) (by + st.offset);
                int bx2 = bx;
                int by2 = by;
                // ex2 is the clip right edge, ey2 the box right, ex3 the clip bottom and ey3 the
                // box bottom.
                int ex2 = st.y + st.clip;
                int ey2 = bx + ex;
                int ex3 = st.width + st.x;
                int ey3 = by + ey;
                // intersect the filled box with the current clip
                if (st.y > bx) {
                    bx2 = st.y;
                }
                if (st.width > by) {
                    by2 = st.width;
                }
                if (ex2 < ey2) {
                    ey2 = ex2;
                }
                if (ex3 < ey3) {
                    ey3 = ex3;
                }
                // The edges become width and height. For a box spanning x 10..50 under a clip
                // spanning x 20..40, the width is 40-20 = 20.
                ey2 = (short) (ey2 - bx2);
                ey3 = (short) (ey3 - by2);
                ActionRules.setClipRect(bx2, by2, ey2, ey3, st);
                ((Graphics) st.refs[7]).fillRect(bx2, by2, ey2, ey3);
                return;
            case 230:

                if ((GameState) child.refs[3] == null) {
                    return;
                }
                ClueRules.placeSprite(child.values[0], st, child.x, child.y, child.width, child.height, child.clip != 0, child.mode != 0, child.offset != 0, child.attrs[0] != 0, (GameState) child.refs[3]);
                return;
            case 196:
                Block s = (Block) child.refs[6];
                GameState font = (GameState) child.refs[3];
                boolean tf = false;
                // A first data element of 0 marks empty text, and nothing is drawn.
                if (s.data[0] == 0) {
                    tf = true;
                }
                if (tf == false) {
                    if (font == null) {
                        return;
                    }
                    if (child.mode != 0 && child.attrs[2] > 1) {
                        if ((byte[]) child.refs[2] != null) {
                            // lay out each wrapped line below the previous one
                            int[] parts = (int[]) child.refs[7];
                            Block text = (Block) child.refs[6];
                            int end = child.values[0];
                            int line = child.attrs[1];
                            // Each packed entry holds the line start in the low 16 bits and the
                            // inclusive end in the high 16 bits. The length is therefore end -
                            // start + 1; for example, start 4 and end 9 give 6 characters.
                            short start = (short) (parts[line] & 0xffff);
                            short step = ClueRules.readShortField(child);
                            short left = child.x;
                            short top = child.y;
                            short boxWidth = child.width;
                            do {
                                layoutRun(st, text, start, (parts[line] >> 16) - start + 1, left, top, boxWidth, start,
                                        ClueRules.measureLine(start, child), ((short[]) child.refs[8])[line], child);
                                top += step;
                                line++;
                                start = (short) (parts[line] & 0xffff);
                            } while (start < end);
                            return;
                        }
                        int[] lines = (int[]) child.refs[7];
                        short lineCount = child.attrs[2];
                        short left = child.x;
                        short top = child.y;
                        short boxWidth = child.width;
                        short boxHeight = child.height;
                        short firstLine = child.attrs[1];
                        byte align = (byte) child.attrs[0];
                        short[] widths = (short[]) child.refs[8];
                        if (font == null) {
                            return;
                        }
                        int lineHeight = FrameBuilder.readInt(font);
                        // The first row is shorter than the rest by the value read from the font.
                        int firstStep = lineHeight - ClueRules.findByteValue(font);
                        short screenX = (short) (left + st.mode);
                        short originY = st.offset;
                        short screenY = (short) (top + originY);
                        boolean insideX = screenX >= st.y && (short) (screenX + boxWidth - 1) <= (short) (st.y + st.clip - 1);
                        short clipTop = st.width;
                        short clipBottom = (short) (st.width + st.x - 1);
                        short boxBottom = (short) (screenY + boxHeight - 1);
                        int hidden = clipTop - screenY;
                        int line = firstLine;
                        int visibleTop = screenY;
                        // skip the lines above the clip area
                        if (hidden > 0) {
                            visibleTop = screenY + hidden;
                            if (hidden > firstStep) {
                                // Only whole hidden rows are skipped. For example, with lineHeight
                                // 10, firstStep 7 and hidden 25, line = first+1+18/10 = first+2.
                                line = firstLine + 1 + (hidden - firstStep) / lineHeight;
                                firstStep = lineHeight;
                            }
                        }
                        // If every line lies above the clip, nothing is drawn.
                        if (line > lineCount - 1) {
                            return;
                        }
                        short visibleBottom = boxBottom;
                        if (boxBottom > clipBottom) {
                            visibleBottom = clipBottom;
                        }
                        int skipped = (line - firstLine) * lineHeight;
                        short rowY = (short) (screenY - st.offset + skipped);
                        int clipFrom = visibleTop - originY;
                        int clipTo = visibleBottom - originY;
                        int rowTop = top + skipped;
                        int rowBottom = rowTop + firstStep;
                        do {
                            // rows wholly inside the clip need no clipping
                            st.flag = (short) ((insideX && rowTop >= clipFrom && rowBottom - 1 <= clipTo) ? 1 : 0);
                            int lineEnd = lines[line] >> 16;
                            int lineStart = lines[line] & 0xffff;
                            // Each row is shifted horizontally by the alignment offset computed
                            // from the box width and this line's width.
                            layoutRowSprite(st, s, (short) (left + scaledDiff(align, boxWidth, widths[line])), rowY, widths[line], lineStart, lineEnd - lineStart + 1, font);
                            rowY += lineHeight;
                            line++;
                            rowTop = rowBottom;
                            rowBottom += lineHeight;
                        } while (line < lineCount && rowTop <= clipTo);
                        st.flag = 0;
                        return;
                    }
                    if ((byte[]) child.refs[2] != null) {
                        layoutRun(st, s, 0, child.values[0], child.x, child.y, child.width, 0, 0, ((short[]) child.refs[8])[0], child);
                        return;
                    }
                    ActionRules.drawSpriteClipped(s, child.x, child.y, child.width, child.height, font, (byte) child.attrs[0], 0, child.values[0], ((short[]) child.refs[8])[0], st);

                }
                return;
        }

        {
            // The container's origin is moved by its position minus its scroll offset. The move is
            // undone after the children are drawn, so st ends unchanged.
            short m = (short) (child.x - child.offset);

            short m1 = (short) (child.y - child.attrs[0]);

            ActionRules.moveBy(m, m1, st);
            if (child.clip != 0) {
                // draw the children clipped to the intersection of the current clip and the node's box
                short clipX = (short) (st.y - st.mode);
                short clipY = (short) (st.width - st.offset);
                short clipWidth = st.clip;
                short clipHeight = st.x;
                short bx = child.offset;
                short by = child.attrs[0];
                int clipRight = clipX + clipWidth;
                int right = child.offset + child.width;
                int clipBottom = clipY + clipHeight;
                int bottom = child.attrs[0] + child.height;
                if (clipX > child.offset) {
                    bx = clipX;
                }
                if (clipY > child.attrs[0]) {
                    by = clipY;
                }
                if (clipRight < right) {
                    right = clipRight;
                }
                if (clipBottom < bottom) {
                    bottom = clipBottom;
                }
                short ex = (short) (right - bx);
                short ey = (short) (bottom - by);
                // When the intersection is empty, no child is drawn. The old clip is restored
                // after the children so sibling nodes keep it.
                if (ex > 0 && ey > 0) {
                    setClip(bx, by, ex, ey, st);
                    ActionRules.updateVisibleChildren(st, child);
                    setClip(clipX, clipY, clipWidth, clipHeight, st);
                }
            } else {
                ActionRules.updateVisibleChildren(st, child);
            }
            ActionRules.moveBy((short) (-m), (short) (-m1), st);

            return;
        }

    }

    /**
     * Kind 102 defers to the node in refs[0], recursively. Any other kind reads the shared node's
     * flag rather than its own.
     */
    public static boolean isEnabled(GameState st) {
        if (st.kind != 102) {
            return FrameBuilder.getSharedNode().flag != 0;
        }
        return isEnabled((GameState) st.refs[0]);
    }

}
