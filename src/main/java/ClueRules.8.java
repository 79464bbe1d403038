import java.io.IOException;
import java.io.InputStream;

public final class ClueRules {

	public static int computeDefaultLayout(short value, boolean first, boolean second, GameState state) {
		return computeLayout(value, first, second, true, state);
	}

	public static void readChildren(GameState src, GameState dst) {
		ActionRules.copyState(src, dst);
		dst.slots[5] = (GameState) FrameBuilder.readValue((byte) 97, true, false, src);
		dst.slots[6] = (GameState) FrameBuilder.readValue((byte) 97, true, false, src);
		dst.slots[7] = (GameState) FrameBuilder.readValue((byte) 68, true, false, src);
		dst.flags[1] = (short) (FrameBuilder.readBoolean(src) ? 1 : 0);
		dst.flags[2] = (short) (FrameBuilder.readBoolean(src) ? 1 : 0);
		dst.stats[1] = FrameBuilder.readInt(src);
		dst.stats[0] = FrameBuilder.readInt(src);
		// The array is sized from stats[0] but filled for stats[1] entries, so stats[1] must not
		// exceed stats[0]; stats[1] is read first from the stream.
		dst.slots[4] = new GameState[dst.stats[0]];
		for (int i = 0; i < dst.stats[1]; i++) {
			((GameState[]) dst.slots[4])[i] = (GameState) FrameBuilder.readValue((byte) -58, true, false, src);
		}
		writeFinished(dst);
	}

	public static int computeLayout(short value, boolean first, boolean second, boolean third, GameState state) {
		return ActionRules.layoutText((GameState) state.slots[0], value, first, second, third, (GameState) state.slots[4]);
	}

	// Marks both directions between the two entries and records their coordinates.
	public static void linkNodes(int i, int m, int j, int n, GameState state) {
		int l = LineLayout.getEntry(i, m, state);
		int k = LineLayout.getEntry(j, n, state);
		((int[][]) state.slots[5])[l][k] = 1;
		((int[][]) state.slots[5])[k][l] = 1;
		// The first coordinates stored for a pair are kept in slots[2] and slots[3], while
		// slots[0] and slots[1] always hold the latest ones.
		if (((byte[][]) state.slots[2])[l][k] == -1) {
			((byte[][]) state.slots[2])[l][k] = (byte) i;
		}
		if (((byte[][]) state.slots[2])[k][l] == -1) {
			((byte[][]) state.slots[2])[k][l] = (byte) j;
		}
		((byte[][]) state.slots[0])[l][k] = (byte) i;
		((byte[][]) state.slots[0])[k][l] = (byte) j;
		if (((byte[][]) state.slots[3])[l][k] == -1) {
			((byte[][]) state.slots[3])[l][k] = (byte) m;
		}
		if (((byte[][]) state.slots[3])[k][l] == -1) {
			((byte[][]) state.slots[3])[k][l] = (byte) n;
		}
		((byte[][]) state.slots[1])[l][k] = (byte) m;
		((byte[][]) state.slots[1])[k][l] = (byte) n;
	}

	public static void setPosition(short x, short y, GameState state) {
		FrameBuilder.invalidate(state);
		state.phase = x;
		state.selection = y;
		processTimer(state);
		FrameBuilder.invalidate(state);
	}

	private static void layoutChildren(int flags, int layoutType, GameState state) {
		GameState leftState = null;
		int i = 0;
		// Items in slots[6] are read in pairs, right then left; for layout type 2 only the first
		// pass reads a left item, so later right items share that one.
		for (int count = 0; count < 3; count++) {
			GameState rightState = (GameState) FrameBuilder.getItem(flags + i++, (GameState) state.slots[6]);
			if (layoutType == 2 && count == 0 || layoutType != 2) {
				leftState = (GameState) FrameBuilder.getItem(flags + i++, (GameState) state.slots[6]);
			}
			if (layoutType == 1) {
				if (isReady(leftState)) {
					FrameBuilder.setAnchor(ActionRules.getSelectedChild(leftState), rightState);
					FrameBuilder.setOffset(LineLayout.getLength(leftState), ActionRules.getCursor(leftState), rightState);
					setPosition(FrameBuilder.getWidth((GameState) rightState.slots[2]), LineLayout.getFlags((GameState) rightState.slots[2]),
							rightState);
				} else {
					FrameBuilder.setAnchor(null, rightState);
				}
			} else {
				GameState referenceState = ActionRules.getSelectedChild(rightState);
				// Places the right item at the offset of the left item relative to the right
				// item's selected child.
				FrameBuilder.setOffset((short) (LineLayout.getLength(leftState) - LineLayout.getLength(referenceState)), (short) (ActionRules.getCursor(leftState) - ActionRules.getCursor(referenceState)), rightState);
				setPosition(FrameBuilder.getWidth((GameState) rightState.slots[2]), LineLayout.getFlags((GameState) rightState.slots[2]), rightState);
			}
		}
	}

	public static void copyUntilZero(short[] dst, short[] src, int dstOffset, int srcOffset, int count) {
		// Copies up to count values and stops after copying the first 0, so the terminator is
		// included when it falls within count.
		for (int i = 0; i < count; i++) {
			dst[dstOffset + i] = src[srcOffset + i];
			if (src[srcOffset + i] == 0) {
				return;
			}
		}
	}

	public static void updateFlag(GameState state) {
		LineLayout.setFlagValue(state.stats[0] != 0, (GameState) state.slots[2]);
	}

	public static void refreshState(GameState state, GameState root) {
		short[] font = getShortArray(LineLayout.cursor);
		if (getTimeout((GameState) root.slots[7]) != font[2]
				|| LineLayout.getDepth((GameState) root.slots[7]) != font[3]) {
			FrameBuilder.setAnchor(null, (GameState) root.slots[7]);
			LineLayout.applyParams(font, (GameState) root.slots[7]);
			GameState c = (GameState) root.slots[5];
			FrameBuilder.setAnchor(ActionRules.getRoot(), c);
			LineLayout.applyParams(font, (GameState) root.slots[5]);
			LineLayout.rotateLeft((GameState) root.slots[5]);
		}
		if (root.mode == 0) {
			// While a rebuild is needed the state is stored in slots[2] for later instead of being
			// attached now.
			if (!needsRebuild(root)) {
				attachPending(state, (GameState) root.slots[0], root);
			} else {
				// A state already waiting is replaced by the newer one.
				if ((GameState) root.slots[2] != null) {
					root.slots[2] = state;
					return;
				}
				root.slots[2] = state;
			}
		}
	}

	public static boolean checkAt(int i, GameState state) {
		switch (state.kind) {
		case 63:
		case 146:
			return canFlip(i, true, state);
		}
		return canFlip(i, true, state);
	}

	public static void clearChildren(GameState state) {
		// The focused entry is sent opcode 26 unless its status is already 6.
		if ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13] != null
				&& ActionRules.getStatus((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]) != 6) {
			ActionRules.applyOpcode(26, 0, 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
		}
		// Each held item is released before its slot is cleared; disposeState runs last, after all
		// references are dropped.
		state.slots[13] = null;
		FrameBuilder.release((GameState) state.slots[11]);
		state.slots[11] = null;
		FrameBuilder.release((GameState) state.slots[12]);
		state.slots[12] = null;
		FrameBuilder.release((GameState) state.slots[10]);
		state.slots[10] = null;
		disposeState(state);
	}

	public static int widthDelta(GameState state) {
		return (short) (getTimeout((GameState) state.slots[11]) - getTimeout((GameState) state.slots[2]));
	}

	// Accumulates the offsets along the selection chain up to root.
	public static void computeOffset(short[] out, GameState state, boolean restricted, GameState root) {
		int x = 0, y = 0;
		int next = 0, next1 = 0, curX, curY;
		GameState p = ActionRules.getSelectedChild(state);
		// Walks up the selection chain summing each node's offset from its own origin; if root is
		// never reached the result is (0, 0).
		for (; p != null && p != root; p = ActionRules.getSelectedChild(p)) {
			next += LineLayout.getLength(p) - p.rank;
			next1 += ActionRules.getCursor(p) - p.flags[0];
		}
		if (p == null) {
			out[0] = 0;
			out[1] = 0;
			return;
		}
		next += LineLayout.getLength(state) - root.rank;
		next1 += ActionRules.getCursor(state) - root.flags[0];
		curX = next + getTimeout(state) - root.phase;
		curY = next1 + LineLayout.getDepth(state) - root.selection;
		// If the state is wider than the root view, restricted aligns its far edge and otherwise
		// its near edge; if it fits, it shifts only when one edge sticks out.
		boolean xvr = getTimeout(state) > root.phase;
		boolean yvr = LineLayout.getDepth(state) > root.selection;
		if (xvr) {
			x = restricted ? curX : next;
		} else {
			if (next < 0) {
				x = next;
			}
			if (curX > 0) {
				x = curX;
			}
		}
		if (yvr) {
			y = restricted ? curY : next1;
		} else {
			if (next1 < 0) {
				y = next1;
			}
			if (curY > 0) {
				y = curY;
			}
		}
		out[0] = (short) x;
		out[1] = (short) y;
	}

	public static void applyState(GameState state) {
		state.mode = 0;
		LineLayout.setFlagValue(false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[9]);
		FrameBuilder.hide((GameState) state.slots[2]);
		if (state.stats[1] == 3) {
			GameState s2 = FrameBuilder.getFocused((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
			if (LineLayout.getKind(s2) == 3) {
				Block md = loadSnapshot(s2);
				ActionRules.drawAt(md, 4, LineLayout.getOrigin(s2), (GameState) state.slots[0]);
				LineLayout.setFlagValue(false, (GameState) state.slots[1]);
				LineLayout.setFlagValue(false, (GameState) state.slots[7]);
			} else if (LineLayout.getKind(s2) == 5) {
				Block md = loadSnapshot(s2);
				ActionRules.drawAt(md, 1, FrameBuilder.getIndex(s2), (GameState) state.slots[0]);
			}
			FrameBuilder.refresh(state);
			ActionRules.setDefaultAction(state);
		}
	}

	public static void addChild(int row, int start, int end, GameState state) {
		((GameState[]) state.slots[6])[state.stats[0]] = new GameState(163);
		FrameBuilder.setAnchor((GameState) state.slots[12], ((GameState[]) state.slots[6])[state.stats[0]]);
		// The child box is centred on the cell span: half the padding from getCount is taken off
		// the cell origin, and the width covers end - start + 1 columns plus the padding.
		FrameBuilder.setOffset((short) (start * FrameBuilder.getColumnWidth(state) - ActionRules.getCount(state) / 2 + state.phase),
				(short) (row * LineLayout.getRowHeight(state) - ActionRules.getCount(state) / 2 + state.level),
				((GameState[]) state.slots[6])[state.stats[0]]);
		setPosition((short) (FrameBuilder.getColumnWidth(state) * (end - start + 1) + ActionRules.getCount(state)),
				ActionRules.getCount(state), ((GameState[]) state.slots[6])[state.stats[0]]);
		setLabel(ActionRules.createTriple(0, 0, 0), ((GameState[]) state.slots[6])[state.stats[0]]);
	}

	public static void attachChild(GameState child, GameState parent) {
		parent.slots[3] = child;
		ActionRules.updateFrame(parent.stats[0], parent);
	}

	public static void buildPanel(GameState state, boolean nohit, boolean nomiss, boolean nobounce, boolean nohbounce) {
		GameState panel = createPanel(5505192);
		GameState nanq = (GameState) panel.slots[0];
		GameState hit = (GameState) FrameBuilder.getItem(0, nanq);
		GameState stand = (GameState) FrameBuilder.getItem(4, nanq);
		GameState double_ = (GameState) FrameBuilder.getItem(5, nanq);
		GameState split = (GameState) FrameBuilder.getItem(3, nanq);

		// Only one of hit, double or stand is attached as the primary entry, hit first; hit may be
		// attached again when nomiss is set.
		if (nohit) {
			LineLayout.attachTo(hit, state);
		} else if (nobounce) {
			LineLayout.attachTo(double_, state);
		} else {
			LineLayout.attachTo(stand, state);
		}
		if (nomiss) {
			LineLayout.attachTo(hit, state);
		}
		if (nohbounce) {
			LineLayout.attachTo(split, state);
		}
		// With nohit the panel is offset 18 instead of 4 across.
		FrameBuilder.setOffset((short) (nohit ? 18 : 4), ActionRules.getCursor(state), state);
		FrameBuilder.show(panel);
	}

	public static void closeNode(GameState state) {
		switch (state.kind) {
		case 214:
			return;
		}
		FrameBuilder.refresh(state);
		setFinished(false, state);
	}

	public static int findActiveIndex(GameState state) {
		int index = -1;
		// Returns the first of the three children that counts as active, or -1 when none does; the
		// rule depends on the child's kind.
		for (int i = 0; i < 3; i++) {
			GameState child = ((GameState[]) state.slots[0])[i];
			boolean active;
			switch (child.kind) {
			case 159:
				active = child.stats[0] != 6 && ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).mode != 0;
				break;
			case 98:
			case 67:
				active = child.mode != 0;
				break;
			case 49:
				active = child.stats[3] != 10;
				break;
			default:
				active = child.stats[3] != 8;
				break;
			}
			if (active) {
				index = i;
				break;
			}
		}
		return index;
	}

	public static void resetItems(GameState state) {
		ActionRules.beginRefresh();
		// Only the first entry of slots[1] is reset.
		for (int i = 0; i < 1; i++) {
			FrameBuilder.reset(((GameState[]) state.slots[1])[i]);
		}
		endRefresh();
	}

	public static void dispatchByKind(GameState state) {
		switch (state.kind) {
		case 203:
			dispatchByKind((GameState) state.slots[6]);
			ActionRules.finishNode(state);
			return;
		case 99:
		case 0:
		case 10:
		case 33:
		case 91:
		case 137:
		case 175:
			ActionRules.finishNode(state);
			return;
		case 53:
			ActionRules.selectNode(state);
			LineLayout.setFlagValue(true, (GameState) state.slots[11]);
			LineLayout.setFlagValue(true, (GameState) state.slots[25]);
			GameState focus = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
			ActionRules.setEnabled(hasEntry(state.stats[2], focus), state);
			GameState extra = (GameState) state.slots[28];
			if (extra != null) {
				FrameBuilder.reset(extra);
				FrameBuilder.refresh(extra);
			}
			return;
		}
		if (state.stats[2] == 2) {
			FrameBuilder.setStyle(4, (GameState) state.slots[11]);
		}
		ActionRules.setDefaultAction(state);
	}

	public static boolean isValidText(Block text) {
		// Empty text and the literal strings "NULL" and "null" all count as invalid.
		if (ActionRules.stringLength(text.chars) > 0 && !textEquals(FrameBuilder.encodeString("NULL"), text)
				&& !textEquals(FrameBuilder.encodeString("null"), text)) {
			return true;
		}
		return false;
	}

	public static void updateIndicator(int i, GameState state) {
		GameState data = (GameState) state.slots[0];
		GameState root = ActionRules.getRoot();
		switch (i) {
		case 0: {
			GameState indicator = (GameState) ((GameState) root.slots[10]).slots[17];
			LineLayout.setFlagValue(FrameBuilder.isSlotSet(0, data), indicator);
			return;
		}
		case 1: {
			GameState indicator = (GameState) ((GameState) root.slots[10]).slots[18];
			LineLayout.setFlagValue(FrameBuilder.isSlotSet(1, data), indicator);
			return;
		}
		case 2:
			LineLayout.toggle((GameState) ((GameState) root.slots[10]).slots[14]);
			return;
		case 3: {
			GameState indicator = (GameState) ((GameState) root.slots[10]).slots[0];
			LineLayout.setFlagValue(FrameBuilder.isSlotSet(3, data), indicator);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Order of the result is x, y, width, height.
	 */
	public static short[] packRect(short x, short y, short w, short h) {
		short[] md = new short[4];
		md[0] = x;
		md[1] = y;
		md[2] = w;
		md[3] = h;
		return md;
	}

	// Index of the range in slots[9] that contains the value.
	public static int findBucket(short value, GameState state) {
		int i;
		// Walks upward until the next boundary exceeds the value, so slots[9] must hold ascending
		// bounds with a final entry above any value passed in; a value below the first bound still
		// returns 0.
		for (i = 0; value >= ((short[]) state.slots[9])[i + 1]; i++) {}
		return i;
	}

	// Returns the text up to the next separator and advances the read position.
	public static Block nextToken(GameState state) {
		short[] chars = ((Block) state.slots[1]).chars;
		int sepLength = ActionRules.stringLength(((Block) state.slots[0]).chars);
		int length = ActionRules.stringLength(((Block) state.slots[1]).chars);
		int i = state.stats[0] - 1;
		boolean first = true;
		// Scans from the current read position; a separator found exactly at that position is
		// skipped once, and again while mode is 0, so leading separators are consumed instead of
		// producing empty tokens.
		while (i < length) {
			i++;
			if (!ActionRules.matchesAt(chars, i, sepLength, state)) {
				continue;
			}
			if (state.stats[0] != i || !first) {
				break;
			}
			// With mode nonzero only the first leading separator is skipped; a second one ends the
			// token, giving an empty result.
			first = state.mode == 0;
			state.stats[0] = state.stats[0] + sepLength;
			i += sepLength - 1;
		}
		// The token spans from the read position up to the separator or the end of the text, and
		// the position is left on the separator so the next call skips it.
		Block token = new Block((Block) state.slots[1], state.stats[0], i - state.stats[0]);
		state.stats[0] = i;
		return token;
	}

	public static GameState getChild(int index, GameState state) {
		return ((GameState[]) state.slots[4])[index];
	}

	public static byte readByte(GameState state) {
		short kind = state.kind;
		// Kind 131 forwards to the stream in slots[1]; kinds other than 109 read from the byte
		// array in slots[0] at position stats[1].
		if (kind != 109) {
			if (kind != 131) {
				byte[] bytes = (byte[]) state.slots[0];
				int pos = state.stats[1];
				state.stats[1] = pos + 1;
				return bytes[pos];
			}
			return readByte((GameState) state.slots[1]);
		}
		// Kind 109 reads from a series of segments; once the bytes taken from the current segment
		// reach the limit in stats[4], the next segment is opened before reading.
		if (state.stats[2] >= state.stats[4]) {
			FrameBuilder.closeStream(state);
			state.stats[0] = state.stats[0] + 1;
			openSegment(state.stats[0], state);
		}
		byte[] buffer = (byte[]) state.slots[0];
		try {
			int read;
			do {
				// A read of zero bytes is retried; only end of stream or an exception leaves the
				// loop early.
				read = ((InputStream) state.slots[2]).read(buffer, 0, 1);
			} while (read == 0);
			if (read < 0) {
				throw new IOException();
			}
		} catch (Exception ex) {
			// a failed read is ignored
		}
		// The counter advances even when the read failed, in which case buffer[0] still holds the
		// previous byte.
		state.stats[2] = state.stats[2] + 1;
		return buffer[0];
	}

	public static void drawFrame(int index, GameState target, short x, short y, short clipWidth, short clipHeight, boolean flipX,
			boolean flipY, boolean useClipX, boolean useClipY, GameState sheet) {
		// Each frame takes eight shorts: source x, y, width, height, two draw offsets, then the
		// full frame width and height used for mirroring.
		int base = index << 3;
		short[] frames = (short[]) sheet.slots[1];
		short left;
		if (flipX) {
			// Mirroring flips the offset within the full frame; for frame width 40, offset 5 and
			// region width 10 the left edge is x + 25.
			left = (short) (x + frames[base + 6] - frames[base + 4] - frames[base + 2]);
		} else {
			left = (short) (x + frames[base + 4]);
		}
		short top;
		if (flipY) {
			top = (short) (y + frames[base + 7] - frames[base + 5] - frames[base + 3]);
		} else {
			top = (short) (y + frames[base + 5]);
		}
		if (!useClipX && !useClipY) {
			ActionRules.drawRegion((GameState) sheet.slots[0], left, top, frames[base + 0], frames[base + 1], frames[base + 2],
					frames[base + 3], flipX, flipY, target);
			return;
		}
		ActionRules.drawRegionClipped((GameState) sheet.slots[0], frames[base + 6], frames[base + 7], (short) (left - x),
				(short) (top - y), frames[base + 0], frames[base + 1], frames[base + 2], frames[base + 3], x, y, clipWidth,
				clipHeight, target);
	}

	public static void seekTo(int position, GameState state) {
		if (state.kind != 109) {
			state.stats[1] = position;
			return;
		}
		int size = LineLayout.getSize(state);
		int segmentLength = state.stats[3];
		int segment;
		int skip;
		// Positions past the end are mapped to the last segment; for size 250 and segment length
		// 100 this gives segment 2 and skip 50, i.e. the end of the data.
		if (position >= size) {
			segment = (size - 1) / segmentLength;
			skip = size - segment * segmentLength;
		} else {
			segment = position / segmentLength;
			skip = position % segmentLength;
		}
		// Within the current segment and not behind the read point, only the remaining distance is
		// skipped; otherwise the segment is reopened and skipped from its start.
		if (segment == state.stats[0] && skip >= state.stats[2]) {
			skip -= state.stats[2];
		} else {
			state.stats[0] = segment;
			FrameBuilder.closeStream(state);
			openSegment(state.stats[0], state);
		}
		int skipped = 0;
		int got = -1;
		try {
			// InputStream.skip may skip fewer bytes than asked, so it is repeated until done or
			// until it returns 0.
			for (; skipped < skip && got != 0; got = (int) ((InputStream) state.slots[2]).skip(skip - skipped), skipped += got) {}
		} catch (Exception e) {
			e.printStackTrace();
		}
		state.stats[2] = state.stats[2] + skipped;
	}

	public static short getDefaultSize() {
		return 4;
	}

	public static GameState getSlotAt(int i, GameState state) {
		// The index is clamped, so a negative value reads entry 0.
		return ((GameState[]) state.slots[1])[FrameBuilder.clamp(i, 32767, 0)];
	}

	public static Block buildDescription(GameState state) {
		Block text = FrameBuilder.encodeString("");
		int type = FrameBuilder.getType(state);
		int textId = -1;
		// Types outside 0 to 6 leave textId at -1 and still pass it to getText.
		switch (type) {
		case 0:
			textId = 94;
			break;
		case 1:
			textId = 95;
			break;
		case 2:
			textId = 96;
			break;
		case 3:
			textId = 97;
			break;
		case 4:
			textId = 98;
			break;
		case 5:
			textId = 99;
			break;
		case 6:
			textId = 100;
			break;
		default:
			break;
		}
		ActionRules.appendChars(getText(textId).chars, text);
		switch (FrameBuilder.getType(state)) {
		case 0:
		case 1:
		case 3:
			ActionRules.appendValue(text, new Block(LineLayout.getChars((short) 182)), ((int[]) state.slots[0])[1]);
			break;
		case 2:
			appendText(text, LineLayout.getValueText(state));
			break;
		case 4:
			ActionRules.appendValue(text, new Block(LineLayout.getChars((short) 182)), ((int[]) state.slots[0])[1]);
			ActionRules.appendValue(text, new Block(LineLayout.getChars((short) 183)), ((int[]) state.slots[0])[2]);
			break;
		default:
			break;
		}
		return text;
	}

	public static int getSlotValue(int i, GameState state) {
		int column;
		// Index 2 picks column 1 only at level 6; indexes other than 2 to 5 read the second entry
		// of the inner int array instead of the table.
		if (i == 2) {
			column = getLevel((GameState) state.slots[1]) == 6 ? 1 : 0;
		} else if (i == 3) {
			column = 2;
		} else if (i == 4) {
			column = 4;
		} else {
			if (i != 5) {
				return ((int[]) ((GameState) state.slots[1]).slots[2])[1];
			}
			column = 6;
		}
		// The row is chosen by stats[3] of the state in slots[1].
		return ((int[][]) ((GameState) state.slots[0]).slots[2])[((GameState) state.slots[1]).stats[3]][column];
	}

	public static void setFlags(boolean r, boolean c, GameState state) {
		ActionRules.applyFlags(r, c, true, state);
	}

	public static int getCode(int aceMode, int type) {
		switch (aceMode) {
		case 0:
			return -2141454236;
		case 1:
			return -2141323162;
		case 2:
			if (type == 2)
				return -2140929940;
			else if (type == 1)
				return -2141061014;

			return -2141192088;
		case 3:
			if (type == 2)
				return -2140536718;
			else if (type == 1)
				return -2140667792;

			return -2140798866;
		case 4:
			if (type == 2)
				return -2140143496;
			else if (type == 1)
				return -2140274570;

			return -2140405644;
		case 5:
			if (type == 2)
				return -2139750274;
			else if (type == 1)
				return -2139881348;

			return -2140012422;
		case 6:
			if (type == 2)
				return -2139357052;
			else if (type == 1)
				return -2139488126;

			return -2139619200;
		case 7:
			if (type == 2)
				return -2138963830;
			else if (type == 1)
				return -2139094904;

			return -2139225978;
		case 8:
			// Case 8 tests type 0 first, unlike the other cases, which test type 2.
			if (type == 0)
				return -2138832756;
			else if (type == 1)
				return -2138701682;

			return -2138570608;
		case 9:
			if (type == 2)
				return -2138177386;
			else if (type == 1)
				return -2138308460;

			return -2138439534;
		case 10:
			if (type == 2)
				return -2137784164;
			else if (type == 1)
				return -2137915238;

			return -2138046312;
		case 11:
			if (type == 2)
				return -2137390942;
			else if (type == 1)
				return -2137522016;

			return -2137653090;
		}
		// Any mode outside 0 to 11 falls back to this value.
		return 3375207;
	}
}
