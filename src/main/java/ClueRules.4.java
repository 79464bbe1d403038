import java.util.Vector;

public final class ClueRules {

	// redraws the grid around the selected index: cell fills, borders and connector bars
	private static void drawHighlights(int selected, GameState state) {
		// Both branches clear the children the same way, so the type test has no effect at this
		// point.
		short id = state.type;
		if (id != 63 && id != 146) {
			clearChildren(state);
		} else {
			clearChildren(state);
		}
		// re-centre on the newly selected index
		boolean selectionChanged = state.values[2] != selected;
		state.values[2] = selected;
		// Centring and pivot repositioning run only when the index actually changed; re-selecting
		// the same index skips them, so values[2] is written before this test uses the old
		// comparison result.
		if (selectionChanged) {
			id = state.type;
			if (id != 63 && id != 146) {
				ActionRules.centerOnTile(selected, state);
			} else {
				ActionRules.centerOnTile(selected, state);
				// The pivot offset is the negative remainder of the canvas position within one
				// cell. For a cell width of 20 and a canvas x of 45, 45 % 20 is 5, so cellX is
				// -(20 - 5) = -15. The y offset uses the row step the same way.
				int cellX = -(FrameBuilder
						.getSizeByKind(state)
						- LineLayout
								.getLength((GameState) state.children[12])
						% FrameBuilder.getSizeByKind(state));
				int cellY = -(LineLayout.getStep(state) - ActionRules
						.getCursor((GameState) state.children[12])
						% LineLayout.getStep(state));
				GameState pivot = (GameState) state.children[24];
				FrameBuilder.setPosition((short) cellX, (short) cellY, pivot);
			}
		}
		id = state.type;
		if (id != 53) {
			// Icons are filled only when the type is not 201 and counters[2] is zero. Type 53
			// never reaches this and uses per-cell sprites instead.
			boolean drawIcons = !(id == 201 || state.counters[2] != 0);
			if (drawIcons) {
				// fill every marked cell
				for (int y = 0; y < ((GameState) state.children[5]).values[0]; y++) {
					for (int x = 0; x < ((GameState) state.children[5]).values[3]; x++) {
						if (LineLayout.isCellMarked(x, y, selected, state)) {
							int iconX = (int) ( x * FrameBuilder.getSizeByKind(state) + state.originX);
							int iconY = (int) ( y * LineLayout.getStep(state)
									+ state.originY);
							ActionRules.drawAt((GameState) state.children[12],
									(short) iconX, (short) iconY, FrameBuilder
											.getSizeByKind(state),
									LineLayout.getStep(state),
									ActionRules.getOutlineBuffer(state), state);
						}
					}
				}
			}
		} else {
			// per-cell sprites: plain style or white overlay depending on ownership
			for (int y = 0; y < ((GameState) state.children[5]).values[0]; y++) {
				for (int x = 0; x < ((GameState) state.children[5]).values[3]; x++) {
					if (FrameBuilder.isCellActive(LineLayout.getCellValue(x, y, (GameState) state.children[5]), state)) {
						int cell = x + ((GameState) state.children[5]).values[3] * y;
						if (LineLayout.isCellMarked(x, y, selected, state)) {
							// A selected index that is in the owned set shows the palette overlay.
							// Otherwise it shows the plain style from children[14]. Exactly one of
							// the two sprites for the cell is left enabled.
							if (!FrameBuilder.containsIndex(selected, (GameState) ((GameState) ActionRules.getRoot().children[10]).children[13])) {
								LineLayout.applyStyle((GameState) state.children[14], ((GameState[]) state.children[24])[cell]);
								LineLayout.setEnabled(true, ((GameState[]) state.children[24])[cell]);
								LineLayout.setEnabled(false, ((GameState[]) state.children[8])[cell]);
							} else {
								LineLayout.setEnabled(false, ((GameState[]) state.children[24])[cell]);
								setPalette((short[]) state.children[34], ((GameState[]) state.children[8])[cell]);
								LineLayout.setEnabled(true, ((GameState[]) state.children[8])[cell]);
							}
						} else {
							GameState owned = (GameState) ((GameState) ActionRules.getRoot().children[10]).children[13];
							// Unmarked cells are tested by their own cell value, not by the
							// selected index. Owned values get a white overlay, and the rest get
							// the style from children[13].
							if (!FrameBuilder.containsIndex(LineLayout.getCellValue(x, y, (GameState) state.children[5]), owned)) {
								LineLayout.applyStyle((GameState) state.children[13], ((GameState[]) state.children[24])[cell]);
								LineLayout.setEnabled(true, ((GameState[]) state.children[24])[cell]);
								LineLayout.setEnabled(false, ((GameState[]) state.children[8])[cell]);
							} else {
								LineLayout.setEnabled(false, ((GameState[]) state.children[24])[cell]);
								GameState overlay = ((GameState[]) state.children[8])[cell];
								setColor(ActionRules.rgb(255, 255, 255), overlay);
								LineLayout.setEnabled(true, ((GameState[]) state.children[8])[cell]);
							}
						}
					}
				}
			}
		}
		// borders on the outer edges of the marked area
		for (int y = 0; y < ((GameState) state.children[5]).values[0]; y++) {
			for (int x = 0; x < ((GameState) state.children[5]).values[3]; x++) {
				if (LineLayout.isCellMarked(x, y, selected, state)) {
					// An edge is drawn only where the neighbour is not marked and either that
					// neighbour or this cell is not open. Each line is centred on the cell
					// boundary by subtracting half the line width.
					if (!LineLayout.isCellMarked(x - 1, y, selected, state) && (!FrameBuilder.isCellOpen(x - 1, y, (GameState) state.children[5]) || !FrameBuilder.isCellOpen(x, y, (GameState) state.children[5]))) {
						ActionRules.markEdge(x, y, 2, state);
						ActionRules.drawAt((GameState) state.children[12], (short) (x * FrameBuilder.getSizeByKind(state) + state.originX - ActionRules.getLineWidth(state) / 2),
								(short) (y * LineLayout.getStep(state) + state.originY - ActionRules.getLineWidth(state) / 2), ActionRules.getLineWidth(state), (short) (LineLayout.getStep(state) + ActionRules.getLineWidth(state)),
								ActionRules.rgb(255, 255, 255), state);
					}
					if (!LineLayout.isCellMarked(x + 1, y, selected, state) && (!FrameBuilder.isCellOpen(x + 1, y, (GameState) state.children[5]) || !FrameBuilder.isCellOpen(x, y, (GameState) state.children[5]))) {
						ActionRules.markEdge(x, y, 3, state);
						ActionRules.drawAt((GameState) state.children[12], (short) (x * FrameBuilder.getSizeByKind(state) + state.originX + FrameBuilder.getSizeByKind(state) - ActionRules.getLineWidth(state) / 2),
								(short) (y * LineLayout.getStep(state) + state.originY - ActionRules.getLineWidth(state) / 2), ActionRules.getLineWidth(state), (short) (LineLayout.getStep(state) + ActionRules.getLineWidth(state)),
								ActionRules.rgb(255, 255, 255), state);
					}
					if (!LineLayout.isCellMarked(x, y - 1, selected, state) && (!FrameBuilder.isCellOpen(x, y - 1, (GameState) state.children[5]) || !FrameBuilder.isCellOpen(x, y, (GameState) state.children[5]))) {
						ActionRules.markEdge(x, y, 0, state);
						ActionRules.drawAt((GameState) state.children[12], (short) (x * FrameBuilder.getSizeByKind(state) + state.originX - ActionRules.getLineWidth(state) / 2),
								(short) (y * LineLayout.getStep(state) + state.originY - ActionRules.getLineWidth(state) / 2), (short) (FrameBuilder.getSizeByKind(state) + ActionRules.getLineWidth(state)), ActionRules.getLineWidth(state),
								ActionRules.rgb(255, 255, 255), state);
					}
					if (!LineLayout.isCellMarked(x, y + 1, selected, state) && (!FrameBuilder.isCellOpen(x, y + 1, (GameState) state.children[5]) || !FrameBuilder.isCellOpen(x, y, (GameState) state.children[5]))) {
						ActionRules.markEdge(x, y, 1, state);
						ActionRules.drawAt((GameState) state.children[12], (short) (x * FrameBuilder.getSizeByKind(state) + state.originX - ActionRules.getLineWidth(state) / 2),
								(short) (y * LineLayout.getStep(state) + state.originY + LineLayout.getStep(state) - ActionRules.getLineWidth(state) / 2), (short) (FrameBuilder.getSizeByKind(state) + ActionRules.getLineWidth(state)),
								ActionRules.getLineWidth(state), ActionRules.rgb(255, 255, 255), state);
					}
					int row = y;
					int col = x;
					short kind = state.type;
					// Connector bars exist only for types 63 and 146, and only from an open cell.
					// The checks run in the order below, above, left, then right, and only the
					// first match is drawn.
					if ((kind == 63 || kind == 146) && FrameBuilder.isCellOpen(col, row, (GameState) state.children[5])) {
						// connector bar towards the first open, unmarked neighbour
						short offsetX;
						int offsetY;
						int vertical;
						if (FrameBuilder.isCellOpen(col, row + 1, (GameState) state.children[5]) && !LineLayout.isCellMarked(col, row + 1, selected, state)) {
							offsetX = 0;
							offsetY = LineLayout.getStep(state);
							vertical = 1;
						} else if (FrameBuilder.isCellOpen(col, row - 1, (GameState) state.children[5]) && !LineLayout.isCellMarked(col, row - 1, selected, state)) {
							offsetX = 0;
							offsetY = 0;
							vertical = 1;
						} else if (FrameBuilder.isCellOpen(col - 1, row, (GameState) state.children[5]) && !LineLayout.isCellMarked(col - 1, row, selected, state)) {
							vertical = 0;
							offsetX = 0;
							offsetY = ActionRules.getLineWidth(state) / 2;
						} else {
							// When no neighbour is both open and unmarked, this cell gets no
							// connector and the loop moves on to the next column.
							if (!FrameBuilder.isCellOpen(col + 1, row, (GameState) state.children[5]) || LineLayout.isCellMarked(col + 1, row, selected, state)) {
								continue;
							}
							vertical = 0;
							offsetX = FrameBuilder.getSizeByKind(state);
							offsetY = ActionRules.getLineWidth(state) / 2;
						}
						GameState canvas = (GameState) state.children[12];
						int left = col * FrameBuilder.getSizeByKind(state) + state.originX + offsetX;
						// For vertical bars, x shifts by half the line width. For horizontal bars,
						// it shifts back by half the border size so the bar straddles the left
						// edge.
						int shift = vertical != 0 ? ActionRules.getLineWidth(state) : -ActionRules.getBorderSize(state);
						short x1 = (short) (left + shift / 2);
						int top = row * LineLayout.getStep(state) + state.originY + offsetY;
						short lift = vertical != 0 ? ActionRules.getBorderSize(state) : 0;
						short y1 = (short) (top - lift / 2);
						short width1 = vertical != 0 ? LineLayout.getSpan(state) : ActionRules.getBorderSize(state);
						short height1 = vertical != 0 ? ActionRules.getBorderSize(state) : LineLayout.getSpan(state);
						ActionRules.drawAt(canvas, x1, y1, width1, height1, ActionRules.rgb(255, 255, 255), state);
						GameState canvas2 = (GameState) state.children[12];
						int stepX = vertical != 0 ? 1 : 0;
						// The second bar sits one cell to the right for vertical connectors and
						// one row down for horizontal ones, so the pair brackets the gap.
						int left2 = (col + stepX) * FrameBuilder.getSizeByKind(state) + state.originX + offsetX;
						short shift2 = vertical != 0 ? ActionRules.getLineWidth(state) : ActionRules.getBorderSize(state);
						short x2 = (short) (left2 - shift2 / 2);
						int stepY = vertical != 0 ? 0 : 1;
						short y2 = (short) ((row + stepY) * LineLayout.getStep(state) + state.originY + offsetY - ActionRules.getBorderSize(state) / 2);
						short width2 = vertical != 0 ? LineLayout.getSpan(state) : ActionRules.getBorderSize(state);
						short height2 = vertical != 0 ? ActionRules.getBorderSize(state) : LineLayout.getSpan(state);
						ActionRules.drawAt(canvas2, x2, y2, width2, height2, ActionRules.rgb(255, 255, 255), state);
						GameState canvas3 = (GameState) state.children[12];
						short x3 = (short) (col * FrameBuilder.getSizeByKind(state) + state.originX + offsetX);
						short y3 = (short) (row * LineLayout.getStep(state) + state.originY + offsetY);
						// The third draw is a 1-pixel line across the cell, horizontal for
						// vertical connectors and vertical otherwise.
						short width3 = vertical != 0 ? FrameBuilder.getSizeByKind(state) : 1;
						short height3 = vertical != 0 ? 1 : LineLayout.getStep(state);
						ActionRules.drawAt(canvas3, x3, y3, width3, height3, ActionRules.rgb(255, 255, 255), state);
					}
				}
			}
		}
		// Only type 63 shows a tag under the selected entry, and only while counters[2] is zero
		// and the selection is owned. In every other case that tag is hidden.
		if (state.type == 63) {
			if (state.counters[2] == 0) {
				GameState owned = (GameState) ((GameState) ActionRules.getRoot().children[10]).children[13];
				if (FrameBuilder.containsIndex(state.values[2], owned)) {
					GameState entry = ((GameState[]) state.children[16])[state.values[2]];
					int index = state.values[2];
					// The tag is centred under children[2] using half the width difference. For
					// widths of 80 and 30 the gap is 50, so the tag is inset by 25.
					short widthGap = (short) (getWidth((GameState) entry.children[2]) - getWidth((GameState) entry.children[22]));
					GameState label = (GameState) entry.children[16];
					// Label ids start at 103 and are offset by the selected index.
					ActionRules.setLabel(lookupLabel(103 + index), label);
					GameState tag = (GameState) entry.children[22];
					FrameBuilder.setPosition((short) (LineLayout.getLength((GameState) entry.children[2]) + widthGap / 2), (short) (ActionRules.getCursor((GameState) entry.children[2]) + LineLayout.getHeight((GameState) entry.children[2])), tag);
					LineLayout.setEnabled(true, (GameState) entry.children[22]);
				} else {
					LineLayout.setEnabled(false, (GameState) ((GameState[]) state.children[16])[state.values[2]].children[22]);
				}
			} else {
				LineLayout.setEnabled(false, (GameState) ((GameState[]) state.children[16])[state.values[2]].children[22]);
			}
		}
		ActionRules.finishHighlight(selected, state);
	}

	// ----------------------------------------- basic helpers
	public static short getCurrentTurn() {
		GameState root = ActionRules.getRoot();
		// Reads the turn from the root's children[10], then that node's children[10].
		GameState e24 = (GameState) root.children[10];
		GameState e24b = (GameState) e24.children[10];
		return FrameBuilder.getOperand(e24b);
	}

	// ----------------------------------------- deserialize into state
	private static void readState(GameState source, GameState state) {
		// Each case reads fields in a fixed byte order, so the order of reads here must match the
		// writer exactly. Reordering any two reads shifts every later field in the stream.
		switch (state.type) {
			case 3 :
				state.values[1] = readByte(source);
				state.values[0] = readByte(source);
				return;
			case 27 :
				state.values[7] = readByte(source);
				state.values[5] = readByte(source);
				state.values[4] = readByte(source);
				state.values[1] = readByte(source);
				state.values[2] = readByte(source);
				state.values[6] = readByte(source);
				state.values[0] = readByte(source);
				state.values[3] = readByte(source);
				for (int i = 0; i < 3; i++) {
					((int[]) state.children[0])[i] = readByte(source);
				}
				return;
			case 34 :
				if (isActive(source)) {
					state.status = readByte(source);
					GameState child = (GameState) state.children[2];
					child.values[0] = FrameBuilder.readInt(source);
					for (int i = 0; i < 8; i++) {
						((int[]) state.children[4])[i] = FrameBuilder.readInt(source);
					}
				}
				return;
			case 39 :
				for (int i = 0; i < 4; i++) {
					((int[]) state.children[0])[i] = readByte(source);
				}
				return;
			case 44 :
				state.values[0] = FrameBuilder.readInt(source);
				state.values[1] = state.values[0];
				return;
			case 49 :
				state.values[0] = FrameBuilder.readInt(source);
				state.values[1] = state.values[0];
				state.values[2] = readByte(source);
				state.values[3] = readByte(source);
				return;
			case 60 :
				if (isActive(source)) {
					// Any byte other than 1 reads as 0, so the owner flag is always 0 or 1.
					int ownerFlag = readByte(source) == 1 ? 1 : 0;
					FrameBuilder.readEntry(source);
					// These two bytes are consumed to keep the stream aligned; their values are
					// discarded.
					readByte(source);
					readByte(source);
					FrameBuilder.readEntry(source);
					FrameBuilder.readEntry(source);
					boolean mode = readByte(source) == 1;
					int first = FrameBuilder.readInt(source);
					int second = FrameBuilder.readInt(source);
					state.status = (short) (readByte(source) == 1 ? 1 : 0);
					// The nested state is read before the two 12-byte arrays because the stream
					// stores it first.
					readState(source, (GameState) state.children[0]);
					int[] ints = (int[]) state.children[4];
					for (int i = 0; i < 12; i++) {
						ints[i] = readByte(source);
					}
					int[] ints1 = (int[]) state.children[1];
					for (int i = 0; i < 12; i++) {
						ints1[i] = readByte(source);
					}
					GameState session = (GameState) ((GameState) ActionRules.getRoot().children[10]).children[11];
					session.status = (short) ownerFlag;
					// A zero owner flag clears the session's first child node.
					if (ownerFlag == 0) {
						FrameBuilder.clearNode((GameState) session.children[0]);
					}
					LineLayout.setMode(mode, LineLayout.getInstance());
					applyHeaderValue((short) first);
					applyHeaderLimit((short) second, state);
				}
				return;
			case 67 : {
				// The count is a signed byte, so a value of 128 or more reads as negative and no
				// sections are read.
				byte count = readByte(source);
				for (int i = 0; i < count; i++) {
					GameState section = new GameState(39);
					readState(source, section);
					FrameBuilder.enqueue(section, (GameState) state.children[0]);
				}
				return;
			}
			case 87 :
				for (int i = 0; i < 3; i++) {
					((int[]) state.children[0])[i] = readByte(source);
				}
				return;
			case 93 :
				state.values[0] = readByte(source);
				state.variant = (short) (readByte(source) == 1 ? 1 : 0);
				return;
			case 98 :
				state.values[1] = FrameBuilder.readInt(source);
				state.values[0] = readByte(source);
				state.status = (short) (readByte(source) == 1 ? 1 : 0);
				return;
			case 104 :
				state.values[0] = FrameBuilder.readInt(source);
				state.values[1] = state.values[0];
				state.values[2] = readByte(source);
				state.values[3] = readByte(source);
				return;
			case 134 :
				readState(source, (GameState) state.children[1]);
				return;
			case 158 :
				state.values[0] = readByte(source);
				for (int i = 0; i < 12; i++) {
					((int[]) state.children[0])[i] = readByte(source);
				}
				// When the stored index lies outside the 12-entry array, values[1] becomes -1
				// instead of an entry.
				if (state.values[0] >= 0 && state.values[0] < ((int[]) state.children[0]).length) {
					state.values[1] = ((int[]) state.children[0])[state.values[0]];
					return;
				}
				state.values[1] = -1;
				return;
			case 159 :
				for (int i = 0; i < 7; i++) {
					((int[]) state.children[0])[i] = readByte(source);
				}
				state.values[0] = readByte(source);
				return;
			case 185 :
				if (isActive(source)) {
					for (int i = 0; i < 13; i++) {
						((boolean[]) state.children[0])[i] = readByte(source) == 1;
					}
					for (int i = 0; i < 12; i++) {
						((boolean[]) state.children[2])[i] = readByte(source) == 1;
					}
					for (int i = 0; i < 12; i++) {
						((boolean[]) state.children[3])[i] = readByte(source) == 1;
					}
					for (int i = 0; i < 12; i++) {
						((boolean[]) state.children[4])[i] = readByte(source) == 1;
					}
					for (int i = 0; i < 12; i++) {
						((boolean[]) state.children[1])[i] = readByte(source) == 1;
					}
				}
				return;
			case 186 :
				readState(source, (GameState) state.children[0]);
				for (int i = 0; i < ((Vector) state.children[2]).size(); i++) {
					readState(source,
							(GameState) ((Vector) state.children[2]).elementAt(i));
				}
				state.values[1] = readByte(source);
				state.status = (short) (readByte(source) == 1 ? 1 : 0);
				return;
			case 189 :
				state.values[0] = readByte(source);
				return;
			case 191 :
				for (int i = 0; i < ((Vector) state.children[0]).size(); i++) {
					readState(source,
							(GameState) ((Vector) state.children[0]).elementAt(i));
				}
				return;
			case 198 : {
				// The copy reads straight from the source buffer at source.values[1]. That
				// position must then advance by count, or later reads would parse the payload
				// again as fields.
				seekTo(0, state);
				ActionRules.setStatusFlag(FrameBuilder.readInt(source) == 1, state);
				byte[] bytes = (byte[]) state.children[0];
				int count = FrameBuilder.getCount(state);
				// copy the raw payload straight from the source buffer at its read position
				System.arraycopy((byte[]) source.children[0],
						source.values[1],
						bytes,
						0,
						count);
				source.values[1] = source.values[1] + count;
				state.status = 0;
				return;
			}
			case 222 :
				state.values[1] = readByte(source);
				for (int i = 0; i < ((Vector) state.children[3]).size(); i++) {
					readState(source, (GameState) ((Vector) state.children[3]).elementAt(i));
				}
				for (int i = 0; i < ((Vector) state.children[4]).size(); i++) {
					readState(source,
							(GameState) ((Vector) state.children[4]).elementAt(i));
				}
				return;
			case 229 : {
				state.values[1] = FrameBuilder.readInt(source);
				// The size is a signed byte, so a negative size reads nothing. Duplicates go
				// through addUnique.
				byte size = readByte(source);
				for (int i = 0; i < size; i++) {
					addUnique(FrameBuilder.readInt(source), state);
				}
				return;
			}
			default :
				readState(source, (GameState) state.children[10]);
				state.values[1] = readByte(source);
				state.status = readByte(source);
				state.level = readByte(source);
				state.variant = readByte(source);
				readState(source, (GameState) state.children[3]);
				boolean[] flags = (boolean[]) state.children[1];
				for (int i = 0; i < 6; i++) {
					flags[i] = readByte(source) == 1;
				}
				boolean[] flags1 = (boolean[]) state.children[2];
				for (int i = 0; i < 9; i++) {
					flags1[i] = readByte(source) == 1;
				}
				boolean[] flags2 = (boolean[]) state.children[0];
				for (int i = 0; i < 12; i++) {
					flags2[i] = readByte(source) == 1;
				}
				readState(source, (GameState) state.children[4]);
				readState(source, (GameState) state.children[5]);
				readState(source, (GameState) state.children[9]);
				readState(source, (GameState) state.children[8]);
				// children[11] may be null for some states and is read only when present. All
				// other sub-states are read unconditionally, in this fixed order.
				if ((GameState) state.children[11] != null) {
					readState(source, (GameState) state.children[11]);
				}
				return;
		}
	}

	/**
	 * Links the two states into the target, then drops children 16, 26 and 27 and sets values[5]
	 * to 2.
	 */
	public static void linkAndReset(GameState first, GameState second, GameState target) {
		ActionRules.linkStates(first, second, target);
		target.children[16] = null;
		target.children[27] = null;
		target.children[26] = null;
		target.values[5] = 2;
	}

}
