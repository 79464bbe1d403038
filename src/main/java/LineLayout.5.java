public final class LineLayout
{
    public static boolean enabled = true;

    public static Session session;

    public static clue hint;

    public static int[] counts4;

    public static int count;

    public static boolean dirty;

    public static void arrange(GameState app)
    {
        GameState grid = nodeAt(7, (GameState) app.slots[2]);

        GameState slot1 = nodeAt(1, (GameState) app.slots[2]);
        GameState slot2 = nodeAt(3, (GameState) app.slots[2]);
        GameState slot3 = nodeAt(5, (GameState) app.slots[2]);

        for (int i = 0; i < 3; i++)
        {
            // Runs only when exactly one slot is zero, this index's slot 7 entry is 0, and limit
            // is still 0; setting limit to 1 below stops a second index from repeating the move in
            // the same pass.
            if ((FrameBuilder.countZeroSlots(app) == 1) && ((int[]) app.slots[7])[i] == 0 && app.limit == 0)
            {
                // The uncalled index is 2 when stats[0] is 1 and 1 otherwise, so it is never index
                // 0.
                int uncalled = app.stats[0] == 1 ? 2 : 1;

                // Child nodes of slots[2] sit at odd offsets (1, 3, 5, 7) and pieces at even
                // offsets, so index i maps to child 2 * i + 2: 0 to 2, 1 to 4, 2 to 6.
                GameState incoming = nodeAt(2 * i + 2, (GameState) app.slots[2]);

                GameState outgoing = nodeAt(2 * uncalled + 2, (GameState) app.slots[2]);

                // Each position uses the grid cursor as it was before the grid is moved, so these
                // three calls must keep this order.
                FrameBuilder.setPosition(getLength(grid), (short) (ActionRules.getCursor(grid) - getDepth(incoming) - getDepth(slot3)), grid);

                FrameBuilder.setPosition(getLength(incoming), (short) (ActionRules.getCursor(grid) + getDepth(grid)), incoming);

                FrameBuilder.setPosition(getLength(slot2), (short) (ActionRules.getCursor(grid) - getDepth(incoming) - getDepth(slot2)), slot2);

                // When the zeroed index is not the uncalled one, the outgoing piece and slot2 are
                // stacked above the grid, which overrides the slot2 and grid positions just set.
                if (i != uncalled)
                {
                    FrameBuilder.setPosition(getLength(outgoing), (short) (ActionRules.getCursor(grid) - getDepth(outgoing) - getDepth(slot1)), outgoing);

                    // This reads the cursor of outgoing after the move above, so the two calls
                    // cannot be swapped.
                    FrameBuilder.setPosition(getLength(slot2), (short) (ActionRules.getCursor(outgoing) - getDepth(slot2)), slot2);

                    FrameBuilder.setPosition(getLength(grid), (short) (ActionRules.getCursor(grid) - getDepth(slot3)), grid);
                }

                setFlagValue(false, slot3);

                app.limit = 1;
            }
            else if (FrameBuilder.countZeroSlots(app) == 2 && ((int[]) app.slots[7])[i] == 1)
            {
                GameState piece = nodeAt(2 * i + 2, (GameState) app.slots[2]);

                FrameBuilder.setPosition(getLength(piece), (short) (ActionRules.getCursor(slot1) + getDepth(slot1)), piece);

                setFlagValue(false, slot2);

                // This uses the piece cursor set two lines up, so the piece must be placed first.
                FrameBuilder.setPosition(getLength(grid), (short) (ActionRules.getCursor(piece) + getDepth(piece)), grid);
            }
        }

        // The second pass rewrites the slot 7 flags and the blocks after the layout pass, so the
        // layout above still sees the old flags.
        for (int i = 0; i < 3; i++)
        {
            if (FrameBuilder.countZeroSlots(app) == 1 && ((int[]) app.slots[7])[i] == 0)
            {
                // Index 2 is skipped because it is already the slot that becomes 0 here.
                if (i != 2)
                {
                    ((int[]) app.slots[7])[2] = 0;

                    ((int[]) app.slots[7])[i] = 1;

                    // The value 29 marks the active index and 0 marks the others, matching the 1
                    // and 0 just written to slot 7.
                    FrameBuilder.setIntAt(2, 0, app);
                    FrameBuilder.setIntAt(i, 29, app);

                    // Index 0 uses slots[3] and index 1 uses slots[4]; the block placed at 2 is
                    // the one leaving index i.
                    Block shape = i == 0 ? (Block) app.slots[3] : (Block) app.slots[4];
                    ClueRules.placeNode(2, shape, app);
                    ClueRules.placeNode(i, (Block) app.slots[5], app);

                    // Swap slot 5 with the slot of this index
                    if (i == 0)
                    {
                        Block temp = (Block) app.slots[3];
                        app.slots[3] = (Block) app.slots[5];
                        app.slots[5] = temp;
                    }
                    else
                    {
                        Block temp = (Block) app.slots[4];
                        app.slots[4] = (Block) app.slots[5];
                        app.slots[5] = temp;
                    }
                }
            }
            else if (FrameBuilder.countZeroSlots(app) == 2 && ((int[]) app.slots[7])[i] == 1 && i != 0)
            {
                ((int[]) app.slots[7])[0] = 1;

                ((int[]) app.slots[7])[1] = 0;
                ((int[]) app.slots[7])[2] = 0;

                FrameBuilder.setIntAt(0, 29, app);
                FrameBuilder.setIntAt(1, 0, app);
                FrameBuilder.setIntAt(2, 0, app);
                // The condition excludes i == 0, so shape resolves to slots[4] for i = 1 and
                // slots[5] for i = 2.
                Block shape = i == 0 ? (Block) app.slots[3] : (Block) app.slots[4];
                shape = i == 2 ? (Block) app.slots[5] : shape;
                ClueRules.placeNode(0, shape, app);
            }
        }

        // The lanes are refreshed only after both passes, so they see the final flags and blocks.
        FrameBuilder.updateLane(0, app);
        FrameBuilder.updateLane(1, app);
        FrameBuilder.updateLane(2, app);

        // Center the node vertically
        GameState draw = (GameState) app.slots[2];

        GameState temp = (GameState) app.slots[2];
        short x = pair(getLength(temp), ActionRules.getCursor(temp))[0];

        temp = (GameState) app.slots[2];
        int drawHeight = pair(ClueRules.getTimeout(temp), getDepth(temp))[1];

        // Centers within a height of 239; for example a drawHeight of 99 gives y = 70, and an odd
        // remainder is dropped by integer division.
        int y = (239 - drawHeight) / 2;
        FrameBuilder.setPosition(x, (short) y, draw);

        // The message is placed only when the entry for the current index stats[0] is nonzero.
        if (((int[]) app.slots[7])[app.stats[0]] != 0)
        {
            GameState piece = nodeAt(ClueRules.slotOffset(app.stats[0]), (GameState) app.slots[2]);

            short pieceHeight = pair(ClueRules.getTimeout(piece), getDepth(piece))[1];

            GameState message = nodeAt(8, (GameState) app.slots[2]);

            // The message is 14 units taller than the piece and sits 7 above the piece cursor, so
            // it extends 7 past each end.
            ClueRules.setPosition(pair(ClueRules.getTimeout(message), getDepth(message))[0], (short) (pieceHeight + 14), message);

            FrameBuilder.setPosition(pair(getLength(message), ActionRules.getCursor(message))[0], (short) (pair(getLength(piece), ActionRules.getCursor(piece))[1] - 7), message);

            GameState shadow = nodeAt(1, message);

            // The shadow is aligned to the bottom of the message: message height minus shadow
            // height.
            FrameBuilder.setPosition(pair(getLength(shadow), ActionRules.getCursor(shadow))[0], (short) (pair(ClueRules.getTimeout(message), getDepth(message))[1] - pair(ClueRules.getTimeout(shadow), getDepth(shadow))[1]), shadow);
        }

        ClueRules.updateFlags(app);
    }

    public static void emitFlag(int item, boolean shape, GameState state)
    {
        switchTo(item, shape, false, true, state);
    }

    // Break text into lines
    public static void breakLines(GameState level)
    {
        // When timer is 0 there is no wrapping; only one total width is measured and stored in
        // slots[8].
        if (level.timer == 0)
        {
            level.flags[2] = 1;
            Block text = (Block) level.slots[6];
            int length = level.stats[0];

            // Empty input
            if (text == null || (GameState) level.slots[3] == null)
            {
                // Stats[0] is cleared only when the text is missing; a missing slots[3] keeps the
                // length.
                if (text == null)
                {
                    level.stats[0] = 0;
                }
                return;
            }

            // Trim trailing spaces
            if (level.rank == 0)
            {
                // Trailing spaces and code 29 are both trimmed, and the loop stops at 0, so text
                // made only of these ends with length 0.
                while (length > 0 && (text.chars[length - 1] == ' ' || text.chars[length - 1] == 29))
                {
                    length--;
                }

                level.stats[0] = length;
            }

            short[] widths = new short[1];

            // Calculate length of line
            if ((byte[]) level.slots[2] == null)
            {
                // With no segment table in slots[2], the whole run is measured with the single
                // node in slots[3].
                widths[0] = (short) ClueRules.appendText(text, 0, length, true, (GameState) level.slots[3]);
            }
            else if ((GameState[]) level.slots[4] == null || length == 0)
            {
                widths[0] = 0;
            }
            else
            {
                // End of slice is inclusive
                int trueEnd = 0 + length - 1;

                GameState offset;
                // Slots[9] holds segment start indexes, so entry byteIndex + 1 is where the
                // current segment ends.
                int byteIndex = ClueRules.findIndex((short) 0, level);
                offset = ((GameState[]) level.slots[4])[((byte[]) level.slots[2])[byteIndex]];
                short offsetStop = ((short[]) level.slots[9])[byteIndex + 1];

                int total = 0;

                for (int i = 0; i <= trueEnd; i++)
                {
                    // Switch to the next segment's node
                    if (i >= offsetStop)
                    {
                        offset = ((GameState[]) level.slots[4])[((byte[]) level.slots[2])[++byteIndex]];
                        offsetStop = ((short[]) level.slots[9])[byteIndex + 1];
                    }

                    GameState chunk = offset;
                    short next = text.chars[i];

                    // The first and last characters are flagged so edge widths can differ from
                    // inner ones.
                    total += ClueRules.queryNodeFull(next, i == 0, i == trueEnd, true, chunk);
                }

                widths[0] = (short) total;
            }

            level.slots[8] = widths;
            return;
        }

        // Upper bound
        short width = ClueRules.getTimeout(level);

        // First node
        GameState smash = (GameState) level.slots[3];

        // If a segment table exists but the per-segment nodes are missing, nothing is broken and
        // earlier results are kept.
        if ((byte[]) level.slots[2] != null && (GameState[]) level.slots[4] == null)
        {
            return;
        }

        // Cannot break empty
        if (width == 0 || smash == null)
        {
            return;
        }

        // Stores results
        GameState menu = new GameState(192, 192, 107);

        Block text = (Block) level.slots[6];

        // Number of lines
        short trio = 1;

        // Break state, reset to 4 on each new line
        int rail = 4;

        // Index of the chosen break point
        short open = -1;

        // Width of the current line
        int depth = 0;

        // Width of the line up to the break point
        int breakDepth = 0;

        // Set after a CR LF pair
        int drift = 0;

        // Number of characters dropped at the break point
        short other = 0;

        ActionRules.ensureCapacity(menu, 2);

        // Set menu for first line
        setEntry(menu, 0, 0);

        short square = 0;
        // The text is read as zero terminated; the loop reads one character ahead, so chars must
        // hold a 0 after the last character.
        short first = text.chars[0];
        short pending = first;
        GameState drone = ActionRules.selectItem((short) 0, level);
        // In category codes, 0x10 is a forced break, 8 is a break after the character, 32 is a
        // weaker break, 4 with 2 on the next character is a break between them, and 8 on the next
        // character lets an exact fit stay on the line.
        int twin = mapCategoryCode(first);

        // Empty text
        if (first == 0)
        {
            ActionRules.setTableEntry(menu, 0, 0);
            setEntry(menu, 1, 1);
            trio = 2;
        }

        while (pending != 0)
        {
            short trait = pending;
            int hue = twin;
            short cond = text.chars[square + 1];
            pending = cond;
            twin = mapCategoryCode(cond);
            GameState font = drone;
            drone = ActionRules.selectItem((short) (square + 1), level);

            // Set when the character no longer fits in the line
            boolean art = false;
            // Fit is tested with the final-character width, but depth grows by the inner width on
            // the next step.
            int reach = depth + ClueRules.queryNode(trait, depth == 0, true, font);
            if (reach > width)
            {
                art = true;
            }
            else if (reach == width)
            {
                // An exact fit overflows only when the next character cannot sit at a line end.
                art = (twin & 8) == 0;
            }

            depth += ClueRules.queryNode(trait, depth == 0, false, font);

            // Set when a break point is found at this character
            boolean good = false;

            // For CR LF the CR does nothing; drift makes the LF count both characters as dropped.
            if (trait == 0x0D && cond == 0x0A)
            {
                drift = 1;
            }
            else
            {
                if ((hue & 0x10) != 0)
                {
                    // The drop count is 1, or 2 after CR; for example "\r\n" drops 2 characters.
                    short update = (short) (1 + (drift != 0 ? 1 : 0));
                    // Breaks of the same kind on consecutive characters add up their drop counts
                    // instead of replacing them.
                    if (rail == 1 && open == square - update)
                    {
                        other += update;
                    }
                    else
                    {
                        other = update;
                    }
                    rail = 0;
                    good = true;
                }
                else if (rail >= 1 && (hue & 8) != 0)
                {
                    // A soft hyphen (0xAD) can break only if it still fits, and when used it stays
                    // visible, so it drops 0 characters.
                    if (trait != 0xAD || !art)
                    {
                        int due = 1;
                        if (trait == 0xAD)
                        {
                            due = 0;
                        }

                        if (rail == 1 && open == square - 1)
                        {
                            other += due;
                        }
                        else
                        {
                            other = (short) due;
                        }
                        rail = 1;
                        good = true;
                    }
                }
                else if (rail >= 3 && (hue & 32) != 0)
                {
                    rail = 3;
                    other = 1;
                    good = true;
                }

                if (!art)
                {
                    if (rail >= 2 && (hue & 4) != 0 && (twin & 2) != 0)
                    {
                        rail = 2;
                        other = 0;
                        good = true;
                    }

                    // Reaching the end of text forces a final break, and the drop count is kept
                    // only when a break was already set at this character.
                    if (rail != 0 && cond == 0)
                    {
                        rail = 0;
                        if (!good)
                        {
                            other = 0;
                        }
                        good = true;
                    }
                }
                else if (rail == 4)
                {
                    open = (short) (square - 1);
                    breakDepth = depth - ClueRules.queryNode(trait, depth == 0, false, font);
                }

                if (good)
                {
                    open = square;
                    breakDepth = depth;
                }

                // Break into a new line
                if (rail == 0 || art)
                {
                    // The scan resumes after the break point, so characters past it are measured
                    // again on the next line.
                    square = open;
                    short back = text.chars[open];
                    GameState backFont = ActionRules.selectItem(open, level);

                    // Drop the characters at the break point from the width
                    while (square - other < open)
                    {
                        breakDepth -= ClueRules.queryNode(back, breakDepth == 0, false, backFont);
                        open--;
                        if (open >= 0)
                        {
                            back = text.chars[open];
                            backFont = ActionRules.selectItem(open, level);
                        }
                    }

                    // The inner width of the last kept character is swapped for its final width,
                    // unless it is the line's first character.
                    if (open > getStart(menu, trio - 1))
                    {
                        int trimmed = breakDepth - ClueRules.queryNode(back, breakDepth == 0, false, backFont);
                        breakDepth = trimmed + ClueRules.queryNode(back, trimmed == 0, true, backFont);
                    }

                    ActionRules.ensureCapacity(menu, trio + 1);
                    ((int[]) menu.slots[0])[(trio - 1) * 3 + 2] = breakDepth;

                    ActionRules.setTableEntry(menu, trio - 1, open);
                    setEntry(menu, trio, square + 1);
                    trio++;

                    pending = text.chars[square + 1];
                    drone = ActionRules.selectItem((short) (square + 1), level);
                    twin = mapCategoryCode(pending);

                    open = -1;
                    depth = 0;
                    drift = 0;
                    rail = 4;
                    other = 0;
                }
            }

            square++;
        }

        // Add last line and finish
        ActionRules.ensureCapacity(menu, trio + 1);
        setEntry(menu, trio, square);
        // The closing row has end -1 and is not copied into sizes, which holds one entry fewer
        // than the rows written.
        ActionRules.setTableEntry(menu, trio, -1);

        int we = trio - 1;
        int[] data = new int[we + 1];

        for (int i = 0; i <= we; i++)
        {
            // Each line packs its start in the low 16 bits and its end in the high 16 bits, so
            // indexes over 65535 do not fit.
            data[i] = data[i] & ~0xffff | (short) getStart(menu, i);
            data[i] = data[i] & 0xffff | ((int[]) menu.slots[0])[i * 3 + 1] << 16;
        }

        short[] sizes = new short[we];

        for (int i = 0; i < we; i++)
        {
            sizes[i] = (short) ((int[]) menu.slots[0])[i * 3 + 2];
        }

        level.slots[7] = data;
        level.slots[8] = sizes;
        level.flags[3] = width;
        level.flags[2] = (short) we;
        // The height is the line count times the line step from readShortField, minus
        // findByteValue, plus the value from the first node.
        ClueRules.setPosition(width, (short) (we * ClueRules.readShortField(level) - ClueRules.findByteValue(level) + FrameBuilder.getChecksum((GameState) level.slots[3])), level);
    }

    public static short[] readShorts(int amount, GameState level)
    {
        short[] shorts = new short[amount];

        for (int i = 0; i < amount; i++)
        {
            shorts[i] = readVarint(level);
        }

        return shorts;
    }

    // Checks the node and the child nodes its kind depends on
    public static boolean checkValid(GameState node)
    {
        // A node is valid only when every child its kind uses is valid; a null child is allowed
        // only when checkValid accepts it, and kinds without a case check slots[5].
        switch (node.kind)
        {
            case 1:
            case 4:
            case 52:
            case 64:
            case 80:
            case 138:
            case 143:
            case 167:
            case 177:
            case 214:
                return checkValid((GameState) node.slots[1]);

            case 18:
                return checkValid((GameState) node.slots[14]) && ActionRules.isReady2(node);

            case 31:
            {
                boolean good = true;
                for (int i = 0; good && i < 6; i++)
                {
                    good &= checkValid(((GameState[]) node.slots[16])[i]);
                }
                return good && ActionRules.isReady2(node) && checkValid((GameState) node.slots[15]);
            }

            case 37:
            case 127:
            case 144:
            case 168:
            {
                GameState child = (GameState) node.slots[5];
                return child != null && checkValid(child);
            }

            case 46:
            {
                if (checkValid((GameState) node.slots[21]))
                {
                    GameState child = (GameState) node.slots[5];
                    if (child != null && checkValid(child))
                    {
                        return true;
                    }
                }
                return false;
            }

            case 47:
            case 86:
                return (GameState) node.slots[2] != null;

            case 53:
            case 201:
                return ActionRules.isReady(node);

            case 63:
            case 146:
                return ActionRules.isReady(node) && checkValid((GameState) node.slots[18]) && checkValid((GameState) node.slots[17]) && checkValid((GameState) node.slots[19]);

            case 69:
            case 90:
            case 105:
                return ActionRules.isReady2(node);

            case 77:
            {
                GameState child = (GameState) node.slots[0];
                return child != null && checkValid(child);
            }

            case 89:
            {
                GameState child = (GameState) node.slots[0];
                return child != null && checkValid(child);
            }

            case 100:
                return ActionRules.isReady2(node) && checkValid((GameState) node.slots[14]) && checkValid((GameState) node.slots[15]) && checkValid((GameState) node.slots[16]);

            case 103:
            {
                GameState child = (GameState) node.slots[5];
                return child != null && checkValid(child) && checkValid((GameState) node.slots[11]) && checkValid((GameState) node.slots[12]) && checkValid((GameState) node.slots[10]);
            }

            case 117:
            {
                if (checkValid((GameState) node.slots[10]) && checkValid((GameState) node.slots[11]))
                {
                    GameState child = (GameState) node.slots[5];
                    if (child != null && checkValid(child))
                    {
                        return true;
                    }
                }
                return false;
            }

            case 120:
                return checkValid((GameState) node.slots[1]) && checkValid((GameState) node.slots[5]) && checkValid((GameState) node.slots[6]);

            case 126:
                return (GameState) node.slots[0] != null && checkValid((GameState) node.slots[0]);

            case 131:
                return (byte) node.mode == 6;

            case 132:
                return ActionRules.isReady2(node) && checkValid((GameState) node.slots[14]) && checkValid((GameState) node.slots[15]) && checkValid((GameState) node.slots[19]) && checkValid((GameState) node.slots[16])
                        && checkValid((GameState) node.slots[17]) && checkValid((GameState) node.slots[18]);

            case 154:
            {
                if (checkValid((GameState) node.slots[21]))
                {
                    GameState child = (GameState) node.slots[5];
                    if (child != null && checkValid(child))
                    {
                        return true;
                    }
                }
                return false;
            }

            case 183:
                return checkValid((GameState) node.slots[1]) && checkValid((GameState) node.slots[3]);

            case 202:
                return checkValid((GameState) node.slots[0]);

            case 206:
                return checkValid((GameState) node.slots[1]) && checkValid((GameState) node.slots[4]) && checkValid((GameState) node.slots[5]);

            case 208:
            {
                // Kind 208 depends on a node under the root, not on its own children.
                if (checkValid((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]).slots[0]))
                {
                    GameState child = (GameState) node.slots[5];
                    if (child != null && checkValid(child))
                    {
                        return true;
                    }
                }
                return false;
            }

            default:
            {
                GameState child = (GameState) node.slots[5];
                return child != null && checkValid(child);
            }
        }
    }

    // Get the starting index of a particular line
    private static int getStart(GameState menu, int line)
    {
        return ((int[]) menu.slots[0])[line * 3 + 0];
    }

    // Builds the message for the mode in stats[5]
    public static Block makeCode(GameState app)
    {
        Block result = null;

        // The power from classify picks the text; 6 has its own text, and other values are offset
        // from 122.
        int power = classify((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);

        switch (app.stats[5])
        {
        case 0:
        {
            int textId;
            if ((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[11] != null)
            {
                if (((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[11]).kind != 49)
                {
                    textId = 160;
                }
                else
                {
                    textId = 182;
                }
            }
            else if (power == 6)
            {
                textId = 127;
            }
            else
            {
                textId = 122 + power;
            }
            result = ClueRules.fetchText(textId);

            GameState frame = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11];
            // Power 5 and above uses frame 12, lower uses 13.
            int frameId = power >= 5 ? 12 : 13;
            ActionRules.mapAndSetFrame(frameId, false, frame);
            break;
        }

        case 1:
        {
            int tier = -1;

            GameState level = (GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14]).slots[1];

            int[] old_level = (int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[1];

            int nextTier;
            // The tier reached after scanSlot results 0 to 3 is 1 to 4; any other result has no
            // next tier, which is -1.
            switch (ClueRules.scanSlot(old_level))
            {
            case 0:
                nextTier = 1;
                break;
            case 1:
                nextTier = 2;
                break;
            case 2:
                nextTier = 3;
                break;
            case 3:
                nextTier = 4;
                break;
            default:
                nextTier = -1;
                break;
            }

            // The current index's score is replaced by the mapped power before comparing to the
            // threshold of the next tier.
            if (ActionRules.sumScores((int[]) level.slots[2]) - ((int[]) level.slots[2])[level.stats[0]] + ActionRules.mapIndex(power) >= FrameBuilder.tableOffset(nextTier))
            {
                tier = nextTier;
            }

            result = ClueRules.fetchText(129);

            // A node in slot 11 overrides the tier text, and the method returns before any frame
            // is set.
            if ((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[11] != null)
            {
                int textId;
                if (((GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[11]).kind != 49)
                {
                    textId = 161;
                }
                else
                {
                    textId = 183;
                }
                result = ClueRules.fetchText(textId);
                break;
            }

            if (tier != -1)
            {
                ActionRules.mapAndSetFrame(10, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);

                Block message = new Block(ClueRules.fetchText(128));
                result = message;

                // Tier texts start at block 17, so tier 1 loads 17.
                Block tierText = loadBlock(17 + tier - 1);

                FrameBuilder.resolveAndApply(message, new Block(wrapShort((short) 178)), tierText);
                break;
            }

            ActionRules.mapAndSetFrame(11, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);

            int found = ClueRules.scanSlot(old_level);

            boolean clueruled = true;

            for (int i = 0; i < 12; i++)
            {
                if (found == ClueRules.mapCategory(i))
                {
                    int i_level = classify((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);

                    // The search stops at the first matching category that is still open, either a
                    // zero score elsewhere or a zero mapped power at the current index.
                    if (((int[]) level.slots[2])[i] == 0 && i != level.stats[0] || i == level.stats[0] && ActionRules.mapIndex(i_level) == 0)
                    {
                        clueruled = false;
                        break;
                    }
                }
            }

            if (!clueruled && nextTier != -1)
            {
                int pips = FrameBuilder.tableOffset(nextTier);

                Block message = new Block(ClueRules.fetchText(131));
                Block pattern = new Block(wrapShort((short) 184));
                Block number = new Block(FrameBuilder.encodeString(""));

                // Write the number as decimal digits into the buffer
                short[] array = new short[16];
                // The digits are written at the end of the 16-entry buffer, so they start at 16 -
                // digits.
                int digits = writeDecimal(array, pips);
                ActionRules.replaceBuffer(array, digits, 16 - digits, number);

                FrameBuilder.resolveAndApply(message, pattern, number);
                result = message;
                break;
            }

            if (FrameBuilder.isFlagSet(3, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[0]))
            {
                result = ClueRules.fetchText(130);
            }
            break;
        }

        default:
            break;
        }

        return result;
    }

    public static int findIndent(GameState node)
    {
        // Descends through slots[1] until a kind 27 node is found; a chain with no such node ends
        // in an error.
        switch (node.kind)
        {
        case 27:
            return node.stats[4];

        default:
            return findIndent((GameState) node.slots[1]);
        }
    }

}
