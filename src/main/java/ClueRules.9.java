import java.io.InputStream;
import java.util.Vector;

public final class ClueRules {

	// Group of the index just before the first non-zero entry; 4 when all entries are zero.
	public static int groupOfFirstNonZero(int[] values) {
		// groupOf is called with the index before the first non-zero entry. When entry 0 is the
		// first non-zero one, groupOf(-1) returns -1.
		int group = 4;
		for (int index = 0; index < 12; index++) {
			if (values[index] != 0) {
				group = groupOf(index - 1);
				break;
			}
		}
		return group;
	}

	// Picks a team member other than the one with the given id.
	public static GameState findOtherMember(int id, int position, GameState team) {
		GameState result;
		if (team.stats[0] == 2) {
			if (id == FrameBuilder.getId(((GameState[]) team.slots[0])[0])) {
				result = ((GameState[]) team.slots[0])[1];
			} else {
				result = ((GameState[]) team.slots[0])[0];
			}
		} else {
			// If the id is not among the three members, found stays -1 and members 0 and 1 are the
			// candidates.
			int found = -1;
			for (int index = 0; index < 3; index++) {
				if (FrameBuilder.getId(((GameState[]) team.slots[0])[index]) == id) {
					found = index;
				}
			}
			int first = 0;
			int second = 1;
			if (found == 0) {
				first = 1;
				second = 2;
			} else if (found == 1) {
				first = 0;
				second = 2;
			}
			// Position 3 takes the lower-indexed remaining member, and any other position takes
			// the higher. Example: if the id is at index 1, position 3 gives member 0 and anything
			// else gives member 2.
			if (position == 3) {
				result = ((GameState[]) team.slots[0])[first];
			} else {
				result = ((GameState[]) team.slots[0])[second];
			}
		}
		return result;
	}

	public static short getChildValue(GameState state) {
		return (short) FrameBuilder.getValue((GameState) state.slots[3]);
	}

	public static void addIdToEntry(int entryId, int value, GameState list) {
		addUnique(value, findById(entryId, list));
	}

	public static void applyStatusLabel(GameState state) {
		Object none = null;
		boolean checked = ActionRules.check(LineLayout.getSettings());
		GameState label = (GameState) FrameBuilder.getElement(6, (GameState) state.slots[6]);
		int textId = -55;
		if (checked) {
			textId = -56;
		}
		ActionRules.setTextId((short) textId, label);
		FrameBuilder.redraw(state);
	}

	public static void positionIndicator(short x, short y, short width, short height, GameState state) {
		// The guard tests slots[4] but also indexes slots[5], so both arrays are expected to be
		// set together.
		if ((GameState[]) state.slots[4] != null) {
			GameState indicator = ((GameState[]) state.slots[5])[0];
			boolean visible;
			// The indicator is shown only when the state is both enabled and in a non-zero mode.
			// Position and sizes are updated only in that case.
			if (state.enabled != 0 && state.mode != 0) {
				visible = true;
			} else {
				visible = false;
			}
			LineLayout.setVisible(visible, indicator);
			if (state.enabled != 0 && state.mode != 0) {
				FrameBuilder.setPosition(x, y, ((GameState[]) state.slots[5])[0]);
				setSize(width, height, ((GameState[]) state.slots[5])[0]);
				setSize(width, height, ((GameState[]) state.slots[4])[0]);
			}
		}
	}

	public static void releaseItems(GameState state) {
		if ((GameState[]) state.slots[14] != null) {
			int count;
			// A stored count of 0 still releases one item. slots[22] is walked in parallel with
			// slots[14], so it must be at least as long.
			if (state.stats[5] == 0) {
				count = 1;
			} else {
				count = state.stats[5];
			}
			int total = count;
			for (int index = 0; index < total; index++) {
				FrameBuilder.setParent(null, ((GameState[]) state.slots[14])[index]);
				FrameBuilder.destroy(((GameState[]) state.slots[14])[index]);
				((GameState[]) state.slots[14])[index] = null;
				FrameBuilder.setParent(null, ((GameState[]) state.slots[22])[index]);
				((GameState[]) state.slots[22])[index] = null;
			}
			state.slots[14] = null;
			state.slots[22] = null;
		}
	}

	// Works out the size of the given chunk and opens its resource stream.
	public static void openChunk(int chunk, GameState state) {
		// A chunk size of zero or less leaves the stored count stats[4] untouched.
		int chunkSize = state.stats[3];
		if (chunkSize > 0) {
			// Every chunk before the last holds chunkSize entries, and the last holds the
			// remainder. Example: 10 entries with size 4 give fullChunks 2, so chunks 0 and 1 hold
			// 4 and chunk 2 holds 2. With 8 entries the chunk at index 2 gets a count of 0.
			int fullChunks = state.stats[1] / chunkSize;
			int count;
			if (chunk < fullChunks) {
				count = chunkSize;
			} else {
				count = state.stats[1] - fullChunks * chunkSize;
			}
			state.stats[4] = count;
		}
		// The read position is reset before the stream is swapped, even when the resource turns
		// out to be missing.
		state.stats[2] = 0;
		Text prefix = (Text) state.slots[1];
		Text path = ActionRules.append(new Text(chunk).chars, prefix);
		String name = FrameBuilder.toJavaString(path, 0, ActionRules.length(path.chars));
		InputStream resourceAsStream = System.out.getClass().getResourceAsStream(name);
		// A missing resource leaves slots[2] null rather than keeping the previous stream, so
		// callers must test it before reading.
		if (resourceAsStream == null) {
			state.slots[2] = null;
			return;
		}
		state.slots[2] = resourceAsStream;
	}

	public static boolean setCurrent(int[] values) {
		GameState session = new GameState(values, 2);
		LineLayout.currentSession = null;
		LineLayout.currentSession = session;
		if (LineLayout.currentSession != null) {
			return true;
		}
		return false;
	}

	// Stacks the rows vertically, trimming the height to whole rows when they do not fit.
	public static void layoutRows(GameState list, int spacing, int scrollTarget) {
		GameState container = LineLayout.childAt(0, list);
		short width = getWidth(list);
		short height = LineLayout.getHeight(list);
		int usedHeight = height;
		list.slots[7] = container;
		int rows = list.stats[1];
		// Item 0 is read even when the row count is zero, so the list must hold at least one item.
		short rowHeight = LineLayout.getHeight(getItem(0, list));
		// This fit check counts spacing only between rows. The trimmed height is a whole number of
		// row-plus-spacing steps. Example: 5 rows of 20 with spacing 5 need 120; a height of 100
		// becomes 100 / 25 * 25 = 100, and a height of 90 becomes 75.
		if (rows * rowHeight + (rows - 1) * spacing > height) {
			int step = rowHeight + spacing;
			usedHeight = height / step * step;
		}
		setSize(width, (short) usedHeight, container);
		int y = 0;
		for (int row = 0; row < rows; row++) {
			GameState item = getItem(row, list);
			FrameBuilder.setPosition((short) 0, (short) y, item);
			FrameBuilder.setParent(container, item);
			y += rowHeight + spacing;
		}
		updateLayout(list);
		LineLayout.scrollTo(scrollTarget, false, list);
	}

	private static void advanceUntilType(int type, GameState state) {
		// The do-while always advances at least once, even if the current element already has the
		// wanted type. It stops at the end, when the current element is null.
		do {
			ActionRules.next(state);
		} while (LineLayout.getCurrent(state) != null && getType(LineLayout.getCurrent(state)) != type);
	}

	public static void dispose(GameState state) {
		FrameBuilder.resetContent(state);
		((GameState) state.slots[8]).slots[0] = null;
		((GameState) state.slots[7]).slots[0] = null;
		if ((GameState) state.slots[9] != null) {
			FrameBuilder.setParent(null, (GameState) state.slots[9]);
			state.slots[9] = null;
		}
		// slots[5] is freed only when slots[6] is set, and both are cleared together.
		if ((GameState) state.slots[6] != null) {
			FrameBuilder.free((GameState) state.slots[5]);
			state.slots[5] = null;
			state.slots[6] = null;
		}
	}

	private static byte cellAt(int row, int col, GameState grid) {
		return ((byte[][]) grid.slots[0])[row][col];
	}

	public static void setRowLabel(GameState list, int row, boolean selected, int offset, GameState owner) {
		GameState label = LineLayout.childAt(0, getItem(row, list));
		Text text = (Text) FrameBuilder.getElement(22 + offset, (GameState) ((GameState) owner.slots[4]).slots[0]);
		if (selected) {
			text = (Text) FrameBuilder.getElement(20 + offset, (GameState) ((GameState) owner.slots[4]).slots[0]);
		}
		ActionRules.setText(text, label);
	}

	public static GameState getSelected(GameState state) {
		return FrameBuilder.getChild(state.stats[2], state);
	}

	public static void updateButtons(GameState state) {
		boolean firstEnabled = true;
		boolean secondEnabled = true;
		if (state.stats[0] == 0) {
			firstEnabled = false;
		} else if (state.stats[0] == 2 || state.stats[0] == 1 && FrameBuilder.getLayoutMode(state) == 1) {
			secondEnabled = false;
		}
		// Layout mode 2 hides both buttons whatever the count in stats[0] is.
		if (FrameBuilder.getLayoutMode(state) == 2) {
			firstEnabled = false;
			secondEnabled = false;
		}
		GameState bar = LineLayout.childAt(8, (GameState) state.slots[2]);
		GameState first = LineLayout.childAt(0, bar);
		GameState second = LineLayout.childAt(1, bar);
		LineLayout.setVisible(firstEnabled, first);
		LineLayout.setVisible(secondEnabled, second);
	}

	public static int stepCount(int level) {
		int steps = 0;
		if (level == 0) {
			steps = 2;
		} else if (level == 1) {
			steps = 4;
		} else if (level == 2) {
			steps = 6;
		}
		return steps;
	}

	public static void submitSelection(GameState state) {
		GameState focused = FrameBuilder.getFocused((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
		Text text = new Text(LineLayout.getNameId(focused));
		// For status 1 the panel flag is cleared and the member id is appended to the submitted
		// text.
		if (getStatus(focused) == 1) {
			ActionRules.setFlag(20, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
			FrameBuilder.appendNumber(text, FrameBuilder.getId(focused));
		}
		GameState target = (GameState) state.slots[0];
		ActionRules.submit(text, 1, FrameBuilder.getId(focused), target);
		ActionRules.finish(state);
	}

	public static int getMaxGroups() {
		return 4;
	}

	public static void init(int type, int id, int setting10, int setting7, int setting9, int setting8, int setting6, int setting5, GameState state) {
		FrameBuilder.initBase(type, id, state);
		state.flags[1] = 1;
		state.stats[4] = 2;
		state.stats[10] = setting10;
		state.stats[7] = setting7;
		state.stats[9] = setting9;
		state.stats[6] = setting6;
		state.stats[8] = setting8;
		state.stats[5] = setting5;
		int flag;
		// Types 4 and 21 get flags[1] = 0 and all others get 1, replacing the 1 set above.
		if (type != 4 && type != 21) {
			flag = 1;
		} else {
			flag = 0;
		}
		state.flags[1] = (short) flag;
	}

	public static short[] getColors(GameState state) {
		return (short[]) state.slots[6];
	}

	public static void syncFrom(GameState source, GameState target) {
		GameState node = (GameState) FrameBuilder.readNode((byte) -1, true, false, source);
		target.slots[0] = node;
		int value = FrameBuilder.readInt(source);
		target.stats[0] = value;
		boolean flag = FrameBuilder.readBoolean(source);
		boolean cleared;
		// Mode 0 corresponds to a read flag of true. The mode and the tick counter change only
		// when the read flag disagrees with the current mode, so an unchanged flag keeps the
		// running tick count.
		if ((byte) target.mode == 0) {
			cleared = true;
		} else {
			cleared = false;
		}
		if (flag != cleared) {
			int newMode;
			if (flag) {
				newMode = 0;
			} else {
				newMode = 1;
			}
			target.mode = (short) newMode;
			target.ticks = 0;
		}
	}

	public static void selectDefault(int index, GameState state) {
		selectItem(index, -1, state);
	}

	public static void updateArrows(boolean show, GameState state) {
		// The arrows change only while both are attached to the container in slots[23].
		if (ActionRules.getParent((GameState) state.slots[12]) == (GameState) state.slots[23] && ActionRules.getParent((GameState) state.slots[13]) == (GameState) state.slots[23]) {
			GameState lower = (GameState) state.slots[13];
			boolean lowerVisible;
			// Overflow state 1 shows the lower arrow and state 2 the upper one. Both are hidden
			// unless show is set.
			if (show && state.stats[3] == 1) {
				lowerVisible = true;
			} else {
				lowerVisible = false;
			}
			LineLayout.setVisible(lowerVisible, lower);
			GameState upper = (GameState) state.slots[12];
			boolean upperVisible;
			if (show && state.stats[3] == 2) {
				upperVisible = true;
			} else {
				upperVisible = false;
			}
			LineLayout.setVisible(upperVisible, upper);
		}
	}

	public static Text copyText(Text source, Text target) {
		ActionRules.appendRange(source.chars, 0, ActionRules.length(source.chars), target);
		return target;
	}

	// Reads the header, node and style bits of an entry.
	public static void loadStyle(GameState source, GameState target) {
		FrameBuilder.readHeader(source, target);
		GameState node = (GameState) FrameBuilder.readNode((byte) -20, true, false, source);
		target.slots[2] = node;
		byte bits = getStyleBits(source);
		int bit0;
		// Style bit 1 goes to bit0, bit 2 to flags[0], bit 4 to bit2, and bit 8 to bit3. Higher
		// bits are ignored.
		if ((bits & 1) != 0) {
			bit0 = 1;
		} else {
			bit0 = 0;
		}
		target.bit0 = (short) bit0;
		int bit1;
		if ((bits & 2) != 0) {
			bit1 = 1;
		} else {
			bit1 = 0;
		}
		target.flags[0] = (short) bit1;
		int bit2;
		if ((bits & 4) != 0) {
			bit2 = 1;
		} else {
			bit2 = 0;
		}
		target.bit2 = (short) bit2;
		int bit3;
		if ((bits & 8) != 0) {
			bit3 = 1;
		} else {
			bit3 = 0;
		}
		target.bit3 = (short) bit3;
	}

	// Drops one hold of the current thread's lock, clearing it when none remain.
	public static void releaseLock() {
		int index = FrameBuilder.threadIndex(Thread.currentThread());
		int[] counts = LineLayout.holdCounts;
		int remaining = counts[index] - 1;
		counts[index] = remaining;
		// The lock flag for this thread is cleared once its hold count reaches zero or below.
		if (remaining <= 0) {
			LineLayout.lockFlags[index] = 0;
		}
	}

	// Steps back to the nearest enabled item, not going below 2; keeps the start if none is found.
	public static int previousEnabled(int index, GameState state) {
		// The loop clamps at 2 and stops after checking index 2, so it ends even when every item
		// is disabled. If the last item checked is still disabled, the start index is returned
		// unchanged. Example: start 5, with items 4, 3 and 2 all disabled, returns 5. Start 2
		// checks item 2 only.
		int start = index;
		GameState item;
		do {
			if (--index < 2) {
				index = 2;
			}
			item = (GameState) FrameBuilder.getElement(index, (GameState) ((GameState) state.slots[1]).slots[0]);
		} while (item.flags[1] == 0 && index != 2);
		if (item.flags[1] == 0) {
			index = start;
		}
		return index;
	}

	public static boolean isGroupComplete(GameState member, GameState team, GameState action) {
		short kind = action.kind;
		// Kind 207 depends only on the status of the resolved target, and kind 182 is never
		// complete. Any other kind is complete when every member other than the given one has
		// status 2.
		if (kind != 207) {
			if (kind != 182) {
				boolean complete = true;
				GameState[] members = (GameState[]) team.slots[0];
				for (int index = 0; index < 3; index++) {
					if (FrameBuilder.getId(members[index]) != FrameBuilder.getId(member) && getStatus(members[index]) != 2) {
						complete = false;
						break;
					}
				}
				return complete;
			}
			return false;
		}
		if (getStatus(LineLayout.findTarget(member, team, action)) == 2) {
			return true;
		}
		return false;
	}

	public static void refreshTitle(GameState state) {
		LineLayout.refreshBase(state);
		if (state.flags[1] != 0) {
			FrameBuilder.setParent((GameState) state.slots[9], (GameState) state.slots[13]);
		}
		GameState title = (GameState) FrameBuilder.getElement(16, (GameState) ((GameState) state.slots[10]).slots[0]);
		ActionRules.setText(new Text((Text) state.slots[11]), title);
	}

	public static void updateLabels(int item, GameState state) {
		// Each item owns three consecutive text entries starting at 5. Example: item position 2
		// uses 11 and 12, or 11 and 13 for type 6.
		int base = 5 + 3 * LineLayout.indexOf(item, state);
		ActionRules.setText((Text) FrameBuilder.getElement(base, (GameState) state.slots[6]), (GameState) state.slots[8]);
		int next = base + 1;
		if (getType(state) == 6) {
			next = base + 2;
		}
		ActionRules.setText((Text) FrameBuilder.getElement(next, (GameState) state.slots[6]), (GameState) state.slots[7]);
	}

	public static boolean isEnabled(GameState state) {
		return state.enabled != 0;
	}

	public static boolean containsId(int id, GameState state) {
		for (int index = 0; index < ((Vector) ((GameState) state.slots[10]).slots[3]).size(); index++) {
			if (ActionRules.getId((GameState) ((Vector) ((GameState) state.slots[10]).slots[3]).elementAt(index)) == id) {
				return true;
			}
		}
		return false;
	}

	public static Text loadText(int index) {
		GameState source = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[14];
		GameState table = loadTable(tableIndex(LineLayout.getLevel(source), FrameBuilder.isAlternate(source)));
		Text text = (Text) FrameBuilder.getElement(index, (GameState) table.slots[0]);
		// The table is freed after the text is taken from it.
		FrameBuilder.free(table);
		return text;
	}

	public static GameState loadTable(int id) {
		return LineLayout.load(id, getCurrentPage(), 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[8]);
	}

	public static short getWidth(GameState state) {
		return state.width;
	}

	public static boolean handleKey(int key, GameState state) {
		boolean handled = false;
		// Key -60 closes only when the panel mode is non-zero, and it is never marked handled, so
		// handleDefault still sees it. Key 39 always closes and counts as handled.
		if (key == -60) {
			if (((GameState) state.slots[10]).mode != 0) {
				if (state.kind != 154) {
					FrameBuilder.close(state);
				} else {
					ActionRules.closeSpecial(state);
				}
			}
		} else if (key == 39) {
			if (state.kind != 154) {
				FrameBuilder.close(state);
			} else {
				ActionRules.closeSpecial(state);
			}
			handled = true;
		} else if (key == 100) {
			handled = FrameBuilder.handleAction(ActionRules.getAction((GameState) state.slots[8]), state);
		}
		if (!handled && !handleDefault(key)) {
			return false;
		}
		return true;
	}

	private static GameState createEntry(int id, int type, GameState owner) {
		GameState entry = new GameState(3);
		FrameBuilder.setId(id, entry);
		setType(type, entry);
		return entry;
	}

	public static void setColors(short[] colors, GameState state) {
		short[] current = (short[]) state.slots[2];
		int same;
		// Invalidation happens only when one of the three components changed, so setting equal
		// colors causes no redraw.
		if (current[0] == colors[0] && current[1] == colors[1] && current[2] == colors[2]) {
			same = 1;
		} else {
			same = 0;
		}
		if (same == 0) {
			short[] target = (short[]) state.slots[2];
			target[0] = colors[0];
			target[1] = colors[1];
			target[2] = colors[2];
			FrameBuilder.invalidate(state);
		}
	}

	public static boolean isDisabled(GameState state) {
		if (state.enabled == 0) {
			return true;
		}
		return false;
	}

	public static void updateOverflow(boolean show, GameState state) {
		if (show) {
			int value;
			// Overflow becomes 2 when the measured content is wider than the box and 1 when it
			// fits. Hiding stores 0, which also hides the indicator.
			if (measureWidth((GameState) state.slots[3], state) > getWidth((GameState) state.slots[4])) {
				value = 2;
			} else {
				value = 1;
			}
			state.stats[1] = value;
		} else {
			state.stats[1] = 0;
		}
		GameState indicator = (GameState) state.slots[3];
		boolean visible;
		if (state.stats[1] != 0) {
			visible = true;
		} else {
			visible = false;
		}
		LineLayout.setVisible(visible, indicator);
	}

	public static void resetFocus(GameState state) {
		short kind = state.kind;
		// Kinds 130 and 21 are disabled. Kinds 44, 49 and 104 move stats[1] back to stats[0] when
		// the code at stats[1] is -124. Other kinds reset slots[13] if it is present.
		if (kind != 130 && kind != 21) {
			if (kind != 44 && kind != 49 && kind != 104) {
				if ((GameState) state.slots[13] != null) {
					reset((GameState) state.slots[13]);
				}
				return;
			}
			if (ActionRules.codeAt(state.stats[1], state) == -124) {
				state.stats[1] = state.stats[0];
			}
			return;
		}
		state.enabled = 0;
	}

	public static int groupOf(int index) {
		switch (index) {
			case 0:
			case 1:
				return 0;
			case 2:
			case 3:
			case 4:
				return 1;
			case 5:
			case 6:
			case 7:
				return 2;
			case 8:
			case 9:
			case 10:
				return 3;
			case 11:
				return 4;
			default:
				return -1;
		}
	}

	private static void reloadTable(int key, GameState state) {
		// Kind 108 detaches its own table and then repeats the reload on the state in slots[1].
		// Other kinds free their table first, and key 183 leaves the slot empty.
		if (state.kind != 108) {
			if ((GameState) state.slots[0] != null) {
				FrameBuilder.free((GameState) state.slots[0]);
				state.slots[0] = null;
			}
			if (key != 183) {
				GameState table = loadTable(98307);
				state.slots[0] = table;
			}
			return;
		}
		FrameBuilder.detachTable(state);
		reloadTable(key, (GameState) state.slots[1]);
	}

	public static boolean isWithinLimit(GameState state) {
		int[] limits = (int[]) LineLayout.currentSession.slots[1];
		int over;
		// The check passes when the first limit does not exceed the second, including when they
		// are equal.
		if (limits[0] <= limits[1]) {
			over = 0;
		} else {
			over = 1;
		}
		if (over == 0) {
			return true;
		}
		return false;
	}

	private static void addUnique(int value, GameState list) {
		int present = 0;
		// Only the first stats[0] values are searched. The array in slots[0] must have room for
		// one more value when the value is new.
		for (int index = 0; index < list.stats[0]; index++) {
			if (((int[]) list.slots[0])[index] == value) {
				present = 1;
				break;
			}
		}
		if (present == 0) {
			int[] values = (int[]) list.slots[0];
			int count = list.stats[0];
			list.stats[0] = count + 1;
			values[count] = value;
		}
	}

	public static GameState findByKey(int key, GameState state) {
		GameState result = null;
		for (int index = 0; index < ((Vector) state.slots[2]).size(); index++) {
			if (LineLayout.getKey((GameState) ((Vector) state.slots[2]).elementAt(index)) == key) {
				result = (GameState) ((Vector) state.slots[2]).elementAt(index);
				break;
			}
		}
		return result;
	}

	public static GameState findById(int id, GameState state) {
		GameState result = null;
		for (int index = 0; index < ((Vector) state.slots[0]).size(); index++) {
			if (FrameBuilder.getId((GameState) ((Vector) state.slots[0]).elementAt(index)) == id) {
				result = (GameState) ((Vector) state.slots[0]).elementAt(index);
				break;
			}
		}
		return result;
	}

	public static int mapCode(int code) {
		switch (code) {
			case -125:
				return 38;
			case -115:
				return 31;
			case -111:
				return 28;
			case -92:
				return 7;
			default:
				return 1;
		}
	}

	public static byte getCategory(GameState state) {
		short kind = state.kind;
		// Kind 112 reads byte 2 of its data. Kind 196 gives 0 when it has data, or else asks
		// slots[3]. Every other kind defers to slots[4].
		if (kind != 112) {
			if (kind != 196) {
				return getCategory((GameState) state.slots[4]);
			}
			byte category;
			if ((byte[]) state.slots[2] != null) {
				category = 0;
			} else {
				category = getCategory((GameState) state.slots[3]);
			}
			return category;
		}
		return ((byte[]) state.slots[0])[2];
	}

	public static int tableIndex(int level, boolean alternate) {
		// The alternate tables start at 37 and the normal ones at 29. Example: level 2 gives 31,
		// or 39 when alternate.
		if (alternate) {
			return 37 + level;
		}
		return 29 + level;
	}

	public static int getType(GameState state) {
		switch (state.kind) {
			case 7:
			case 15:
			case 42:
			case 76:
			case 79:
			case 82:
			case 97:
			case 210:
				return state.stats[1];
			case 44:
			case 49:
			case 104:
				return 4;
			case 67:
				return 0;
			case 98:
				return 2;
			case 126:
				return state.stats[0];
			case 159:
				return 1;
			default:
				return state.stats[0];
		}
	}

	private static void setPanelVisible(boolean visible, GameState state) {
		GameState panel = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11];
		panel.mode = (short) (visible ? 1 : 0);
		if (!visible) {
			FrameBuilder.dismiss((GameState) panel.slots[0]);
		}
	}

	public static void bind(GameState owner, GameState entry0, GameState entry2, GameState entry3, GameState entry1, GameState target) {
		target.slots[0] = entry0;
		target.slots[2] = entry2;
		target.slots[3] = entry3;
		target.slots[1] = entry1;
		// The count of 12 and the zero in stats[1] are fixed initial values, whatever entries are
		// passed in.
		target.stats[0] = 12;
		target.stats[1] = 0;
		target.slots[4] = owner;
	}

	public static boolean isReady(GameState state) {
		int ready = 1;
		// Only mode 1 depends on the child in slots[11]. Any other value of stats[2] counts as
		// ready.
		if (state.stats[2] == 1) {
			if (((GameState) state.slots[11]).stats[1] == 2) {
				ready = 1;
			} else {
				ready = 0;
			}
		}
		if (ready != 0) {
			return true;
		}
		return false;
	}

	public static void addToCurrent(int entryId, int value) {
		// The value is stored one higher than given.
		addIdToEntry(entryId, value + 1, (GameState) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]).slots[4]);
	}

	public static int memberId(int index, int side, GameState state) {
		GameState pair = FrameBuilder.getChild(index, (GameState) state.slots[10]);
		if (side == 1) {
			return FrameBuilder.getId((GameState) pair.slots[1]);
		}
		return FrameBuilder.getId((GameState) pair.slots[0]);
	}

	private static void attach(GameState source, GameState target, GameState state) {
		LineLayout.sync(ActionRules.getRoot(), ActionRules.getRoot());
		state.slots[1] = source;
		state.slots[3] = target;
		state.slots[0] = null;
		ActionRules.reset((GameState) state.slots[4]);
		if (target != null) {
			LineLayout.activate(target);
		}
	}

	public static void resetEntry(int index, int id, int type, GameState state) {
		GameState entry = FrameBuilder.getChild(index, (GameState) state.slots[10]);
		GameState data = (GameState) entry.slots[0];
		FrameBuilder.setId(id, data);
		setType(type, data);
		entry.slots[0] = data;
	}

	public static void setEnabled(short enabled, GameState state) {
		// Only kind 135 holds the flag. Any other state forwards to the shared panel under the
		// root, which must be kind 135 or the recursion does not end.
		if (state.kind != 135) {
			setEnabled(enabled, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[10]);
			return;
		}
		state.enabled = enabled;
	}

	public static short getEnabledValue(GameState state) {
		// This reads from the same kind-135 target that setEnabled writes to.
		if (state.kind != 135) {
			return getEnabledValue((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[10]);
		}
		return state.enabled;
	}

	private static void clearSlots(GameState state) {
		// Only the first stats[3] entries are detached, and the count is then reset to 0.
		for (int index = 0; index < state.stats[3]; index++) {
			if (((GameState[]) state.slots[9])[index] != null) {
				FrameBuilder.setParent(null, ((GameState[]) state.slots[9])[index]);
				((GameState[]) state.slots[9])[index] = null;
			}
		}
		state.stats[3] = 0;
	}

	public static boolean isIdle(GameState state) {
		if (((GameState) state.slots[3]).stats[0] != 0 && ((GameState) state.slots[3]).stats[0] != 3) {
			return false;
		}
		return true;
	}

	public static void setIds(int type, int[] ids, int count, int limit, GameState state) {
		state.stats[1] = type;
		// A fresh array of exactly count entries is allocated, so ids must hold at least count
		// values.
		state.slots[0] = new int[count];
		state.stats[0] = count;
		state.stats[2] = limit;
		for (int index = 0; index < count; index++) {
			((int[]) state.slots[0])[index] = ids[index];
		}
	}
}
