import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActionRules {
    public static void drawCursorSprite(int col, int row, int dir, GameState p) {
        if (p.kind != 53) {
            return;
        }
        // Directions 0 and 1 draw a horizontal bar on the top or bottom edge of the cell.
        // Directions 2 and 3 draw a vertical bar on the left or right edge. Each bar is widened by
        // the default size, half on each side, so the corners overlap.
        switch (dir) {
            case 0:
                appendElement((GameState)p.slots[12],(short)(col * FrameBuilder.getSizeByKind(p) + p.phase - Engine.getDefaultSize() / 2),
                        (short)(row * LineLayout.getStep(p) + p.level - Engine.getDefaultSize() / 2),
                        (short)(FrameBuilder.getSizeByKind(p) + Engine.getDefaultSize()), Engine.getDefaultSize(), createTriple(0, 0, 0), p);
                return;
            case 1:
                appendElement((GameState)p.slots[12],(short)(col * FrameBuilder.getSizeByKind(p) + p.phase - Engine.getDefaultSize() / 2),
                        (short)(row * LineLayout.getStep(p) + p.level + LineLayout.getStep(p) - Engine.getDefaultSize() / 2),
                        (short)(FrameBuilder.getSizeByKind(p) + Engine.getDefaultSize()), Engine.getDefaultSize(), createTriple(0, 0, 0), p);
                break;
            case 2:
                appendElement((GameState)p.slots[12],(short)(col * FrameBuilder.getSizeByKind(p) + p.phase - Engine.getDefaultSize() / 2),
                        (short)(row * LineLayout.getStep(p) + p.level - Engine.getDefaultSize() / 2),
                        Engine.getDefaultSize(), (short)(LineLayout.getStep(p) + Engine.getDefaultSize()), createTriple(0, 0, 0), p);
                return;
            case 3:
                appendElement((GameState)p.slots[12],
                        (short)(col * FrameBuilder.getSizeByKind(p) + p.phase + FrameBuilder.getSizeByKind(p) - Engine.getDefaultSize() / 2),
                        (short)(row * LineLayout.getStep(p) + p.level - Engine.getDefaultSize() / 2),
                        Engine.getDefaultSize(), (short)(LineLayout.getStep(p) + Engine.getDefaultSize()), createTriple(0, 0, 0), p);
                return;
            default:
                break;
        }
    }

    public static Block selectSprite(GameState p) {
        if (p.level != 0) {
            return (Block)p.slots[5];
        }
        return (Block)p.slots[6];
    }

    public static boolean hasTargetInRange(int mode, GameState p) {
        // Output slots are reset to -1 so callers can tell which ones a match filled. Mode 4 sets
        // stats[0] to the node index along with stats[3] for a score change or stats[2] for a side
        // change.
        p.stats[3] = -1;
        p.stats[0] = -1;
        p.stats[2] = -1;

        for (int i = 0; i < ((Vector)((GameState)p.slots[10]).slots[3]).size(); i++) {
            GameState it = (GameState)((Vector)((GameState)p.slots[10]).slots[3]).elementAt(i);
            int curId = FrameBuilder.getCounter(it);
            // Items with counter 6 skip modes 0 and 1 but still take part in modes 2 to 4.
            if (curId != 6) {
                if (mode == 0) {
                    int paired;
                    if (Engine.getOffset(FrameBuilder.findChildById(curId, (GameState)p.slots[10])) == 2) {
                        paired = 1;
                    } else {
                        paired = 0;
                    }

                    // Mode 0 succeeds on the first item whose matching child does not have offset
                    // 2.
                    if (paired == 0) {
                        return true;
                    }
                } else if (mode == 1
                           && LineLayout.findIndexField(FrameBuilder.findChildById(curId, (GameState)p.slots[10])) == 2) {
                    p.stats[2] = curId;
                    return true;
                }
            }

            if (mode == 2) {
                if (!FrameBuilder.allReady(getNodeIndex(it), p)) {
                    return true;
                }
                else {
                    continue;
                }
            } else if (mode == 3) {
                int score = getScore(getNodeIndex(it), 0, p);
                int side = Engine.lookupSide(getNodeIndex(it), 0, p);
                // Mode 3 succeeds if the item has any score other than 9 or -1, or any side other
                // than 6 or -1. Mode 4 additionally requires that the value differs from the one
                // at index 1.
                if (score != 9 && score != -1
                        || side != 6 && side != -1) {
                    return true;
                }
                continue;
            } else if (mode == 4) {
                int score = getScore(getNodeIndex(it), 0, p);
                int side = Engine.lookupSide(getNodeIndex(it), 0, p);
                if (score != 9 && score != -1
                        && score != getScore(getNodeIndex(it), 1, p)) {
                    p.stats[3] = score;
                    p.stats[0] = getNodeIndex(it);
                    return true;
                } else if (side != 6 && side != -1
                           && side != Engine.lookupSide(getNodeIndex(it), 1, p)) {
                    p.stats[2] = side;
                    p.stats[0] = getNodeIndex(it);
                    return true;
                }
                continue;
            }
        }
        return false;
    }

    public static short normalizeChar(short c, boolean lastChar, GameState p) {
        int code = c & 0xffff;
        // Control and line-break codes map to 0, non-breaking space and code 30 map to a plain
        // space, and a soft hyphen (173) becomes a visible '-' only at the end of a line.
        if (code == 10 || code == 13 || code == 31 || code == 29 || code == 255) {
            c = 0;
        } else if (code == 160 || code == 30) {
            c = 32;
        } else if (code == 173) {
            if (lastChar) {
                c = 45;
            } else {
                c = 0;
            }
        }
        return c;
    }

    // Repeats the image region in a grid over the target area, limited to the current clip.
    public static void drawTiledRegion(GameState dst, short offsetX, short offsetY, short regionX, short regionY, short regionW, short regionH, short tileW, short tileH, short dstX, short dstY, short clipW, short clipH, GameState p) {
        short originX = p.timer;
        short originY = p.rank;
        short left = (short)(dstX + originX);
        short top = (short)(dstY + originY);
        // Clip rectangle fields: lastMode and phase are its left and top, level and limit its
        // width and height, and timer and rank are the translation added to destination
        // coordinates.
        int clipRight = p.lastMode + p.level;
        int right = left + clipW;
        int clipBottom = p.phase + p.limit;
        int bottom = top + clipH;
        if (p.lastMode > left) {
            left = p.lastMode;
        }
        if (p.phase > top) {
            top = p.phase;
        }
        if (clipRight < right) {
            right = clipRight;
        }
        if (clipBottom < bottom) {
            bottom = clipBottom;
        }
        clipW = (short) (right - left);
        clipH = (short) (bottom - top);
        if (clipW <= 0) {
            return;
        }
        if (clipH <= 0) {
            return;
        }
        // Back into untranslated coordinates so the tiling phase is computed relative to dstX and
        // dstY.
        int startX = left - originX;
        int endX = startX + clipW;
        int y = top - originY;
        int endY = y + clipH;
        while (y < endY) {
            // Offset of y within its repeat period of offsetY, measured from dstY, so tiles stay
            // aligned to dstY even when the top edge was clipped. A zero offsetY throws
            // ArithmeticException.
            int phaseY = (y - dstY) % offsetY;
            int cellH;
            // The cell runs to the end of the current period or to the clipped bottom, whichever
            // is nearer, counted from the period start.
            if (offsetY < (cellH = endY - y + phaseY)) {
                cellH = offsetY;
            }
            // Rows advance by the part of the cell actually covered, so the first row may be
            // shorter than offsetY and later rows start on period boundaries. For example, offsetY
            // 16 with y 5 past dstY gives phaseY 5 and, with room to spare, stepY 11.
            int stepY = cellH - phaseY;
            int padY;
            // Where the cell starts above regionY, the draw is pushed down by the gap; where it
            // starts below, cropY skips that many source rows instead.
            if ((padY = regionY - phaseY) < 0) {
                padY = 0;
            }
            int cropY;
            if ((cropY = phaseY - regionY) < 0) {
                cropY = 0;
            }
            int drawH;
            // Visible height is capped at tileH and reduced by the cropped rows; it never goes
            // below zero.
            if (tileH < (drawH = cellH - regionY)) {
                drawH = tileH;
            }
            if ((drawH -= cropY) < 0) {
                drawH = 0;
            }

            int stepX;
            for (int tX = startX; tX < endX; tX += stepX) {
                // The same period logic as the rows, applied per column with offsetX and tileW.
                int phaseX = (tX - dstX) % offsetX;
                int cellW;
                if (offsetX < (cellW = endX - tX + phaseX)) {
                    cellW = offsetX;
                }
                stepX = cellW - phaseX;
                int padX;
                if ((padX = regionX - phaseX) < 0) {
                    padX = 0;
                }
                int cropX;
                if ((cropX = phaseX - regionX) < 0) {
                    cropX = 0;
                }
                int drawW;
                if (tileW < (drawW = cellW - regionX)) {
                    drawW = tileW;
                }
                if ((drawW -= cropX) < 0) {
                    drawW = 0;
                }
                // mode 1 tells drawImageRegion that this routine has already clipped, so it skips
                // its own clip test; it is set back to 0 after the loop.
                p.mode = 1;
                drawImageRegion(dst, (short)(tX + padX), (short)(y + padY), (short)(regionW + cropX), (short)(regionH + cropY), (short)drawW, (short)drawH, false, false, p);
            }
            y += stepY;
        }
        p.mode = 0;
    }

    /**
     * The flag is set first so other code can tell shutdown has begun. Failure of the exit URL
     * request is ignored so notifyDestroyed is still reached.
     */
    private static void exitMidlet(clue game) {
        game.exiting = true;
        resetRender(LineLayout.focus);
        Engine.finishUpdate(FrameBuilder.getSharedNode());
        System.gc();
        if (game.openUrlOnExit) {
            try {
                game.platformRequest(game.exitUrl);
            } catch (Exception exception) {
            }
        }
        game.notifyDestroyed();
    }

    public static void updateVisibleChildren(GameState dir, GameState p) {
        for (GameState q = (GameState) p.slots[3]; q != null; q = (GameState) q.slots[0]) {
            if (Engine.isVisible(q)) {
                LineLayout.renderNode(dir, q);
            }
        }
    }

    private static void showPanel(GameState ctx, int query, int rowIndex, boolean highlight, boolean withMarker) {
        GameState entry = Engine.makeEntry(65538);
        GameState styles = (GameState) entry.slots[0];
        GameState row = LineLayout.nodeAt(rowIndex, ctx);
        short badge = ctx.flags[3];
        GameState style = (GameState) FrameBuilder.nextItem(12, styles);
        if (ctx.flags[1] == 0) {
            style = (GameState) FrameBuilder.nextItem(13, styles);
        } else if (badge != 0) {
            style = (GameState) FrameBuilder.nextItem(11, styles);
        } else if (highlight) {
            style = (GameState) FrameBuilder.nextItem(13, styles);
        }

        if (badge != 0 && withMarker) {
            GameState marker = (GameState) FrameBuilder.nextItem(15, styles);
            FrameBuilder.attachChild(LineLayout.findParentOf(ctx), marker);
            FrameBuilder.setPosition((short) 0, (short) (FrameBuilder.getAccumulatedOffset(ctx) - 2), marker);
        }

        Engine.layoutCells(row, query, 0, style);
        GameState cell = LineLayout.nodeAt(6, row);

        Engine.updateObject((short) query, LineLayout.getEntry(Engine.getTimeout(cell), LineLayout.getDepth(cell))[1], cell);
        FrameBuilder.collapseTree(entry);
    }

    public static boolean isEnabled(GameState p) {
        return containsNode((GameState)getRoot().slots[4], p);
    }

    // Tallies the resource groups that contain the given item, then handles each tallied group in order
    public static void countMatchingItems(int value, int idx) {
        GameState sharedList = getRoot();
        GameState dstList = (GameState)((GameState)sharedList.slots[10]).slots[5];
        int dstFlag = 1;
        Block modelEntry = Engine.getResourceAt(idx);

        FrameBuilder.clearCounts(dstList);
        // Value 7 skips the group scan, so the item is tallied only in the catch-all slot 6.
        if (value != 7) {
            for (int i = 0; i < 6; i++) {
                int resourceType;
                // The loop index never reaches 7, so the resource type is always 22 to 27.
                if (i == 7) {
                    resourceType = 28;
                } else {
                    resourceType = 22 + i;
                }
                Block resourceBlock = LineLayout.loadBlock(resourceType);
                if (LineLayout.indexOfSub(resourceBlock, modelEntry) != -1) {
                    ((int[]) dstList.slots[0])[i]++;
                    dstFlag = 0;
                }
            }
        }
        if (dstFlag != 0) {
            ((int[]) dstList.slots[0])[6]++;
        }
        // stats[0] is a cursor that advances past each handled group, so each nonzero tally is
        // handled once per call. Slot 6 is passed on as group 7.
        while (true) {
            boolean hasTarget = false;
            for (int i = dstList.stats[0]; i < 7; i++) {
                if (((int[]) dstList.slots[0])[i] != 0) {
                    hasTarget = true;
                    break;
                }
            }
            if (!hasTarget) {
                break;
            }
            GameState dstNode = (GameState)((GameState)((GameState)sharedList.slots[10]).slots[13]).slots[4];
            int matchIdx = -1;
            for (int i = dstList.stats[0]; i < 7; i++) {
                if (((int[]) dstList.slots[0])[i] != 0) {
                    if (i == 6) {
                        matchIdx = 7;
                    } else {
                        matchIdx = i;
                    }
                    // The cursor must move before addSlotEntry runs, or the loop would repeat the
                    // same group forever.
                    dstList.stats[0] = i + 1;
                    break;
                }
            }
            Engine.addSlotEntry(matchIdx, idx, dstNode);
        }
    }

    public static void updateNeighbors(GameState p, GameState query, GameState node) {
        short nKind = node.kind;
        // Kinds 207 and 182 skip the member loop. Kind 207 only marks p, and kind 182 changes
        // nothing.
        if (nKind != 207) {
            if (nKind != 182) {
                int order = 0;
                GameState[] members = (GameState[])query.slots[0];

                for (int i = 0; i < LineLayout.getCount(query); i++) {
                    GameState member = members[i];
                    if (FrameBuilder.getCounter(member) != FrameBuilder.getCounter(p)) {
                        member.stats[7] = 1;
                        member.stats[4] = 1;
                        member.stats[1] = 2;
                        // Other members get consecutive order values from 0 in list order, and p
                        // itself is not counted.
                        order++;
                        FrameBuilder.findChildById(FrameBuilder.getCounter(member), query).stats[0] = order - 1;
                    } else {
                        p.stats[7] = 1;
                        p.stats[4] = 2;
                        FrameBuilder.findChildById(FrameBuilder.getCounter(p), query).stats[3] = 0;
                    }
                }
                return;
            }
            return;
        }
        p.stats[7] = 1;
        p.stats[4] = 2;
    }

    // Draws part of the image, clipped to the current clip unless clipping is already done, optionally mirrored.
    public static void drawImageRegion(GameState dst, short offsetY, short offsetX, short clipY, short clipX, short w, short h, boolean flipX, boolean flipY, GameState p) {
        short screenX = (short) (offsetY + p.timer);
        short screenY = (short) (offsetX + p.rank);
        short left = screenX;
        short top = screenY;
        short visibleW = w;
        short visibleH = h;
        // With mode 0 the region is intersected with the clip rectangle. Any other mode trusts the
        // caller's bounds as given.
        if (p.mode == 0) {
            short clipLeft = p.lastMode;
            short clipTop = p.phase;
            int clipRight = clipLeft + p.level;
            int right = screenX + w;
            int clipBottom = clipTop + p.limit;
            int bottom = screenY + h;
            if (clipLeft > screenX) {
                left = clipLeft;
            }
            if (clipTop > screenY) {
                top = clipTop;
            }
            if (clipRight < right) {
                right = clipRight;
            }
            if (clipBottom < bottom) {
                bottom = clipBottom;
            }
            visibleW = (short) (right - left);
            visibleH = (short) (bottom - top);
        }

        if (visibleW <= 0) {
            return;
        }
        if (visibleH <= 0) {
            return;
        }
        int transform = 0;
        int srcX;
        // With a horizontal flip the source column is taken from the far side. For example, w 20
        // with 5 pixels clipped from the right gives srcX = clipY + 5.
        if (flipX) {
            transform = 2;
            srcX = clipY + (screenX + w - (left + visibleW));
        } else {
            srcX = clipY + (left - screenX);
        }
        int srcY;
        if (flipY) {
            // transform 2 is TRANS_MIRROR and 1 is TRANS_MIRROR_ROT180, so 3 is TRANS_ROT180,
            // which flips both axes.
            transform |= 1;
            srcY = clipX + (screenY + h - (top + visibleH));
        } else {
            srcY = clipX + (top - screenY);
        }
        Image image = (Image)dst.slots[1];
        // The clip is narrowed to the visible part so the unflipped path can draw the whole image
        // offset by the source origin and still show only the region.
        setClipRect(left, top, visibleW, visibleH, p);
        if (transform != 0) {
            ((Graphics)p.slots[7]).drawRegion(image, srcX, srcY, visibleW, visibleH, transform, left, top, 20);
        } else {
            ((Graphics)p.slots[7]).drawImage(image, left - srcX, top - srcY, 20);
        }
    }

    public static boolean isReady(GameState p) {
        if (LineLayout.checkValid((GameState) p.slots[1]) && LineLayout.checkValid((GameState) p.slots[4])) {
            return true;
        }
        return false;
    }

    public static boolean canMove(GameState p) {
        boolean result = true;
        GameState root = getRoot();
        int side;
        // Side 0 is used when the model entry's stats[0] is 2, and side 1 otherwise.
        if (((GameState) p.slots[0]).stats[0] == 2) {
            side = 0;
        } else {
            side = 1;
        }
        GameState subtype = getOrCreateSubtype(side, root);
        GameState target = (GameState) p.slots[1];
        GameState modelEntry = (GameState) p.slots[0];
        short subtypeKind = subtype.kind;
        // Rules depend on the subtype kind. 207 is permissive by default, 182 only allows index
        // field 0 with offset 0, and other kinds allow per index field.
        if (subtypeKind != 207) {
            if (subtypeKind != 182) {
                if (LineLayout.findIndexField(target) == 0) {
                    if (Engine.getOffset(target) == 1) {
                        result = Engine.matchTarget(target, modelEntry, subtype);
                    } else if (Engine.getOffset(target) == 2) {
                        result = false;
                    }
                } else if (LineLayout.findIndexField(target) == 1) {
                    result = false;
                    if (LineLayout.findIndent(target) == 2 || LineLayout.findIndent(target) == 3 || LineLayout.findIndent(target) == 4) {
                        result = true;
                    }
                } else if (LineLayout.findIndexField(target) == 2) {
                    result = false;
                    if (Engine.getLength(target) != 5) {
                        result = true;
                    }
                } else if (LineLayout.findIndexField(target) == 3) {
                    result = false;
                }
            } else {
                result = false;
                if (LineLayout.findIndexField(target) == 0) {
                    result = false;
                    if (Engine.getOffset(target) == 0) {
                        result = true;
                    }
                }
            }
        } else {
            if (LineLayout.findIndexField(target) == 0) {
                if (Engine.getOffset(target) == 1) {
                    result = Engine.matchTarget(target, modelEntry, subtype);
                } else if (Engine.getOffset(target) == 2) {
                    result = false;
                }
            } else {
                if (LineLayout.findIndexField(target) == 1) {
                    if (LineLayout.findIndent(target) == 5 || LineLayout.findIndent(target) == 6) {
                        result = false;
                    }
                } else if (LineLayout.findIndexField(target) == 2) {
                    if (Engine.getLength(target) == 5) {
                        result = false;
                        if (LineLayout.findIndent(target) != 6) {
                            result = true;
                        }
                    }
                } else if (LineLayout.findIndexField(target) == 3) {
                    result = false;
                }
            }
        }
        return result;
    }

    public static short countChildren(GameState parent) {
        short count = 0;

        for (GameState it = (GameState) parent.slots[3]; it != null; it = (GameState) it.slots[0]) {
            count++;
        }
        return count;
    }

    public static int measureText(Block block, int dt, int depth, boolean transparent, boolean inlineContext, GameState p) {
        int remaining = depth;
        int width = 0;
        if (depth == 0) {
            return 0;
        }
        GameState font = (GameState) p.slots[4];
        GameState canvas = (GameState) p.slots[0];
        // A negative depth means measure to the end of the string from dt. Zero returns at once.
        if (depth < 0) {
            remaining = stringLength(block.chars) - dt;
        }

        if (remaining > 0) {
            // Skip trailing characters that have no glyph
            while (true) {
                short last = block.chars[dt + remaining - 1];
                if (last != 255
                        && last != 10 && LineLayout.binarySearch(last, font) != 65535) {
                    break;
                }
                --remaining;
                if (remaining <= 0) {
                    break;
                }
            }

            // Walks pairs of characters so kerning for each pair can be added after the first
            // character's advance. The last character is measured separately with the flag marking
            // it as last.
            short current = block.chars[dt++];
            while (remaining-- > 1) {
                short prev = current;
                short next = block.chars[dt++];
                current = next;
                width += glyphWidth(canvas, prev, inlineContext, false, transparent, font);
                // Kerning applies only when the first font byte is above 3. The pair is looked up
                // on normalized codes, and a soft hyphen counts as a dash only in the last
                // position.
                if (((byte[])font.slots[0])[0] > 3) {
                    short normalized = normalizeChar(prev, false, font);
                    boolean isLast;
                    if (remaining == 1) {
                        isLast = true;
                    } else {
                        isLast = false;
                    }

                    int pairIndex = FrameBuilder.findIndexByKey(normalized, normalizeChar(next, isLast, font), font);
                    if (pairIndex != -1) {
                        width += (short) ((int[][])font.slots[1])[pairIndex][1];
                    }
                }
                // Only the first character is measured with the caller's inlineContext.
                inlineContext = false;
            }

            width += glyphWidth(canvas, current, inlineContext, true, transparent, font);
        }
        return width;
    }

    public static int lookupValue(int index, GameState p) {
        if (p.kind != 49) {
            return LineLayout.counts[index];
        }
        return LineLayout.codeTable[index];
    }

    public static void mapAndSetFrame(int mode, boolean loop, GameState p) {
        // Does nothing when mode is 0.
        if (p.mode == 0) {
            return;
        }
        int frame = -1;
        GameState player = (GameState) p.slots[0];
        GameState source = (GameState) p.slots[1];
        // Modes with no case leave frame at -1, which is still passed to nextItem.
        switch (mode) {
            case 0:
                frame = 0;
                break;
            case 1:
                frame = 1;
                break;
            case 2:
                frame = 2;
                break;
            case 3:
                frame = 3;
                break;
            case 4:
                frame = 4;
                break;
            case 16:
                frame = 6;
                break;
            case 14:
                frame = 17;
                break;
            case 19:
                frame = 20;
                break;
            case 10:
                frame = 7;
                break;
            case 13:
                frame = 14;
                break;
            case 15:
                frame = 5;
                break;
            case 8:
                frame = 10;
                break;
            case 17:
                frame = 18;
                break;
            case 6:
                frame = 8;
                break;
            case 11:
                frame = 12;
                break;
            case 20:
                frame = 15;
                break;
            case 7:
                frame = 9;
                break;
            case 12:
                frame = 13;
                break;
            case 21:
                frame = 16;
                break;
            case 9:
                frame = 11;
                break;
            case 18:
                frame = 19;
                break;
        }

        LineLayout.attachTo((GameState) FrameBuilder.nextItem(frame, (GameState) ((GameState) source.slots[0]).slots[0]), player);
        FrameBuilder.setLooping(loop, (GameState) p.slots[0]);
        FrameBuilder.updatePlayer((GameState) p.slots[0]);
    }

    public static void initLayout(Block block, GameState p) {
        boolean overflow = false;
        p.mode = 0;
        GameState content = (GameState)p.slots[3];
        setSourceAndRefresh(new Block(block), content);
        content = (GameState) p.slots[3];
        Engine.updateObject(Engine.computeOffset((GameState) p.slots[3], p), (short) FrameBuilder.readFlag2((GameState) ((GameState) p.slots[3]).slots[3]), content);
        // Content taller than the available area switches to the scrolling state 2 with a reset
        // index. Otherwise the content is centred by half the spare space.
        if (Engine.computeOffset((GameState) p.slots[3], p) > Engine.getTimeout((GameState) p.slots[4])) {
            overflow = true;
        }

        if (overflow) {
            p.stats[1] = 2;
        } else {
            p.stats[1] = 1;
        }

        if (p.stats[1] != 2) {
            LineLayout.setDepth((short) ((Engine.getTimeout((GameState) p.slots[4]) - Engine.computeOffset((GameState) p.slots[3], p)) / 2), p);
        } else {
            p.stats[0] = 0;
            setActiveIndex(p);
        }

        Engine.setSelection(true, p);
    }

    public static void setState(int state, GameState p) {
        // Every kind records the state and refreshes visibility. Kind 33 visits its node before
        // storing the state, kind 203 after, and kind 10 first updates its level from the active
        // entity.
        switch (p.kind) {
            case 203:
                p.stats[0] = state;
                FrameBuilder.updateVisibility(p);
                visitNode((GameState) p.slots[6]);
                return;
            case 10:
                FrameBuilder.setState(1, (GameState) p.slots[2]);
                LineLayout.changeLevel(FrameBuilder.getCounter(FrameBuilder.getActiveEntity((GameState) ((GameState) getRoot().slots[10]).slots[13])), p);
                p.stats[0] = state;
                FrameBuilder.updateVisibility(p);
                return;
            case 137:
                p.stats[0] = state;
                FrameBuilder.updateVisibility(p);
                return;
            case 33:
                visitNode((GameState)p.slots[5]);
                p.stats[0] = state;
                FrameBuilder.updateVisibility(p);
                return;
        }
        p.stats[0] = state;
        FrameBuilder.updateVisibility(p);
    }

}
