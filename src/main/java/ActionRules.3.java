public final class ActionRules {

	/**
	 * Lays out the board of the given state: the group panels, the grid cells,
	 * the run borders along rows and columns and the dividers between cells.
	 */
	private static void buildLayout(final GameState parent, final GameState state) {
		FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
		LineLayout.setFlagValue(false, state);
		addIfAbsent(state);
		switch (state.kind) {
			case 146: {
				GameState board = (GameState) state.slots[12];
				ClueRules.setPosition((short) (ClueRules.getTimeout((GameState) state.slots[12]) + 76), (short) (LineLayout.getDepth((GameState) state.slots[12]) + 124), board);
				computeLayout(state);
				LineLayout.setFlagValue(false, (GameState) state.slots[25]);
				break;
			}
			case 63: {
				computeLayout(state);
				break;
			}
			default:
				break;
		}
		GameState content = (GameState) state.slots[12];
		FrameBuilder.setPosition((short) ((ClueRules.getTimeout((GameState) state.slots[11]) - ClueRules.getTimeout((GameState) state.slots[12])) / 2), (short) ((LineLayout.getDepth((GameState) state.slots[11])
				- LineLayout.getDepth((GameState) state.slots[12])) / 2), content);
		short minCol = (short) ((GameState) state.slots[5]).stats[3];
		short maxCol = 0;
		short minRow = (short) ((GameState) state.slots[5]).stats[0];
		short maxRow = 0;
		// bounding box of every group, in grid cells
		int[] groupMinCol = new int[12];
		int[] groupMaxCol = new int[12];
		int[] groupMinRow = new int[12];
		int[] groupMaxRow = new int[12];
		for (int group = 0; group < 12; ++group) {
			groupMinCol[group] = ((GameState) state.slots[5]).stats[3];
			groupMinRow[group] = ((GameState) state.slots[5]).stats[0];
			groupMaxCol[group] = 0;
			groupMaxRow[group] = 0;
		}
		for (short row = 0; row < ((GameState) state.slots[5]).stats[0]; ++row) {
			for (short col = 0; col < ((GameState) state.slots[5]).stats[3]; ++col) {
				int group = LineLayout.getEntry(col, row, (GameState) state.slots[5]);
				// Cells with a negative group are outside the board and add nothing to any
				// bounding box.
				if (group <= -1) continue;
				if (col < minCol) {
					minCol = col;
				}
				if (row < minRow) {
					minRow = row;
				}
				if (col > maxCol) {
					maxCol = col;
				}
				if (row > maxRow) {
					maxRow = row;
				}
				// A panel node is created only for the first cell of a group that has none yet,
				// and never for in-range cells; kind 53 builds a plain area node in slot 33 in
				// place of a panel.
				if (!FrameBuilder.isInRangeType((int) col, (int) row, (GameState) state.slots[5]) && !FrameBuilder.isSlotOccupied(group, state)) {
					if (state.kind != 53) {
						applyRule((GameState) state.slots[12], ((GameState[]) state.slots[16])[group]);
					} else {
						((GameState[]) state.slots[33])[group] = new GameState(29);
						FrameBuilder.attachChild((GameState) state.slots[12], ((GameState[]) state.slots[33])[group]);
					}
				}
				// Group indices are used directly into arrays of 12, so getEntry must return only
				// -1 or 0..11 for cells reached here.
				if (col < groupMinCol[group]) {
					groupMinCol[group] = col;
				}
				if (row < groupMinRow[group]) {
					groupMinRow[group] = row;
				}
				if (col > groupMaxCol[group]) {
					groupMaxCol[group] = col;
				}
				if (row > groupMaxRow[group]) {
					groupMaxRow[group] = row;
				}
			}
		}
		// Board size in pixels from the occupied bounding box; e.g. columns 2..7 with a cell size
		// of 40 give (7 - 2 + 1) * 40 = 240.
		state.lastMode = (short) ((maxCol - minCol + 1) * FrameBuilder.getSizeByKind(state));
		state.limit = (short) ((maxRow - minRow + 1) * LineLayout.getStep(state));
		// Horizontal offset is computed from maxCol + minCol + 1, not the width, so the occupied
		// box is centred inside the content node whatever blank columns surround it; e.g. content
		// width 400, cell 40, columns 2..7 give (400 - 40 * 10) / 2 = 0, which places column 2 at
		// 80.
		state.phase = (short) ((ClueRules.getTimeout((GameState) state.slots[12]) - FrameBuilder.getSizeByKind(state) * (maxCol + minCol + 1)) / 2);
		// Vertical offset works the same way as the horizontal one, but first removes the space
		// between the state's position and the board height, then adds getKind as a further shift.
		state.level = (short) (((LineLayout.getDepth((GameState) state.slots[12]) - (FrameBuilder.getPosition(state) - state.limit)) - LineLayout.getStep(state) * (maxRow + minRow + 1)) / 2 + FrameBuilder
				.getKind(state));
		state.timer = minCol;
		state.rank = minRow;
		// mode and selection centre the content node inside slot 11; they are kept in flags 0 and
		// 1 as well.
		state.mode = (short) ((ClueRules.getTimeout((GameState) state.slots[11]) - ClueRules.getTimeout((GameState) state.slots[12])) / 2);
		state.selection = (short) ((LineLayout.getDepth((GameState) state.slots[11]) - LineLayout.getDepth((GameState) state.slots[12])) / 2);
		state.flags[0] = state.mode;
		state.flags[1] = state.selection;
		// Groups with no cells keep an inverted box; they are skipped only through isSlotOccupied,
		// so that check must stay ahead of any use of left, top, right or bottom.
		for (int group = 0; group < 12; ++group) {
			int left = groupMinCol[group];
			int top = groupMinRow[group];
			int right = groupMaxCol[group];
			int bottom = groupMaxRow[group];
			if (state.kind != 53) {
				if (FrameBuilder.isSlotOccupied(group, state)) {
					GameState panel = ((GameState[]) state.slots[16])[group];
					// The panel extends 71 pixels past the cells on each side (142 in all) to
					// leave room for the caption strip, and 5 pixels above.
					short panelX = (short) (left * FrameBuilder.getSizeByKind(state) + state.phase - 71);
					short panelY = (short) (top * LineLayout.getStep(state) + state.level - 5);
					short panelWidth = (short) ((right - left + 1) * FrameBuilder.getSizeByKind(state) + 142);
					short panelHeight = (short) ((bottom - top + 1) * LineLayout.getStep(state) + 5);
					FrameBuilder.setPosition(panelX, panelY, (GameState) panel.slots[2]);
					ClueRules.setPosition(panelWidth, panelHeight, (GameState) panel.slots[2]);
					ClueRules.updateCellBounds(group, state);
					LineLayout.updateSlot(group, state);
					GameState entry = ((GameState[]) state.slots[16])[group];
					Block caption = ClueRules.fetchText(ClueRules.offsetFor(group, false));
					// Caption, background, shadow and shadow caption are built only once per
					// panel; slot 19 being non-null marks that they already exist, so a second
					// layout only moves and resizes the panel.
					if ((GameState) entry.slots[19] == null) {
						int captionWidth = FrameBuilder.scanValue(caption, (GameState) entry.slots[3]);
						GameState background = new GameState(163);
						entry.slots[11] = background;
						FrameBuilder.attachChild((GameState) entry.slots[2], (GameState) entry.slots[11]);
						GameState backgroundColor = (GameState) entry.slots[11];
						// The background strip sits inside the 71-pixel margins, with its bottom
						// edge 4 pixels above the bottom of the panel.
						ClueRules.storeTriple(createTriple(0, 0, 0), backgroundColor);
						GameState backgroundBox = (GameState) entry.slots[11];
						FrameBuilder.setPosition((short) 71, (short) (LineLayout.getDepth((GameState) entry.slots[2]) - (FrameBuilder.getDepthOffset((GameState) entry.slots[3]) + 4)), backgroundBox);
						GameState backgroundSize = (GameState) entry.slots[11];
						ClueRules.setPosition((short) (ClueRules.getTimeout((GameState) entry.slots[2]) - 142), (short) FrameBuilder.getDepthOffset((GameState) entry.slots[3]), backgroundSize);
						GameState label = new GameState(196);
						entry.slots[19] = label;
						LineLayout.setParent((GameState) entry.slots[3], (GameState) entry.slots[19]);
						setSourceAndRefresh(caption, (GameState) entry.slots[19]);
						FrameBuilder.attachChild((GameState) entry.slots[2], (GameState) entry.slots[19]);
						GameState labelBox = (GameState) entry.slots[19];
						// The caption is centred across the strip: 71 plus half of what remains of
						// the strip width once the caption width is taken off.
						FrameBuilder.setPosition((short) (71 + (ClueRules.getTimeout((GameState) entry.slots[2]) - 142 - captionWidth) / 2), (short) (LineLayout.getDepth((GameState) entry.slots[2]) - (FrameBuilder
								.getDepthOffset((GameState) entry.slots[3]) + 4)), labelBox);
						GameState labelSize = (GameState) entry.slots[19];
						ClueRules.setPosition(ClueRules.getTimeout((GameState) entry.slots[2]), (short) FrameBuilder.getDepthOffset((GameState) entry.slots[3]), labelSize);
						GameState shadow = new GameState(163);
						entry.slots[8] = shadow;
						GameState shadowNode = (GameState) entry.slots[8];
						FrameBuilder.attachChild(getSelectedChild((GameState) entry.slots[2]), shadowNode);
						LineLayout.setFlagValue(false, (GameState) entry.slots[8]);
						GameState shadowColor = (GameState) entry.slots[8];
						ClueRules.storeTriple(createTriple(0, 0, 0), shadowColor);
						GameState shadowBox = (GameState) entry.slots[8];
						// Shadow copies sit under the selected child at offsets taken from the
						// panel and the strip, and are hidden until shown somewhere else.
						FrameBuilder.setPosition((short) (LineLayout.getLength((GameState) entry.slots[2]) + LineLayout.getLength((GameState) entry.slots[11])), (short) (getCursor((GameState) entry.slots[2])
								+ getCursor((GameState) entry.slots[11])), shadowBox);
						GameState shadowSize = (GameState) entry.slots[8];
						ClueRules.setPosition(ClueRules.getTimeout((GameState) entry.slots[11]), LineLayout.getDepth((GameState) entry.slots[11]), shadowSize);
						GameState shadowLabel = new GameState(196);
						entry.slots[17] = shadowLabel;
						LineLayout.setParent((GameState) entry.slots[3], (GameState) entry.slots[17]);
						setSourceAndRefresh(caption, (GameState) entry.slots[17]);
						GameState shadowLabelNode = (GameState) entry.slots[17];
						FrameBuilder.attachChild(getSelectedChild((GameState) entry.slots[2]), shadowLabelNode);
						LineLayout.setFlagValue(false, (GameState) entry.slots[17]);
						GameState shadowLabelBox = (GameState) entry.slots[17];
						FrameBuilder.setPosition((short) (LineLayout.getLength((GameState) entry.slots[2]) + LineLayout.getLength((GameState) entry.slots[19])), (short) (getCursor((GameState) entry.slots[2]) - getCursor((GameState) entry
								.slots[19])), shadowLabelBox);
						GameState shadowLabelSize = (GameState) entry.slots[17];
						ClueRules.setPosition(ClueRules.getTimeout((GameState) entry.slots[19]), ClueRules.getDepthValue((GameState) entry.slots[19]), shadowLabelSize);
					}
				}
			} else {
				if (FrameBuilder.isSlotOccupied(group, state)) {
					GameState area = ((GameState[]) state.slots[33])[group];
					FrameBuilder.setPosition((short) (left * FrameBuilder.getSizeByKind(state) + state.phase), (short) (top * LineLayout.getStep(state) + state.level), area);
					GameState areaSize = ((GameState[]) state.slots[33])[group];
					ClueRules.setPosition((short) ((right - left + 1) * FrameBuilder.getSizeByKind(state)), (short) ((bottom - top + 1) * LineLayout.getStep(state)), areaSize);
					// In kind 53 a group that has an entry but is not the active one gets no
					// label, and its pending marks are cleared.
					if (FrameBuilder.hasEntry(group, (GameState) ((GameState) getRoot().slots[10]).slots[13]) && group != findActiveIndex(FrameBuilder
							.getActiveEntity((GameState) ((GameState) getRoot().slots[10]).slots[13]))) {
						LineLayout.clearPendingMarks(group, (GameState) state.slots[5]);
					} else {
						((GameState[]) state.slots[27])[group] = new GameState(196);
						FrameBuilder.attachChild(((GameState[]) state.slots[33])[group], ((GameState[]) state.slots[27])[group]);
						Block caption;
						if (group == findActiveIndex(FrameBuilder.getActiveEntity((GameState) ((GameState) getRoot().slots[10]).slots[13]))) {
							LineLayout.setParent((GameState) state.slots[15], ((GameState[]) state.slots[27])[group]);
							caption = ClueRules.fetchText(142);
							LineLayout.clearPendingMarks(group, (GameState) state.slots[5]);
						} else {
							LineLayout.setParent((GameState) state.slots[16], ((GameState[]) state.slots[27])[group]);
							caption = FrameBuilder.encodeString("?");
							GameState grid = (GameState) state.slots[5];
							// In the grid's group-to-group table, entries of 1 in this group's row
							// are raised to 100.
							for (int other = 0; other < 12; ++other) {
								if (((int[][]) grid.slots[5])[group][other] == 1) {
									((int[][]) grid.slots[5])[group][other] = 100;
								}
							}
						}
						int captionWidth = FrameBuilder.scanValue(caption, (GameState) state.slots[16]);
						setSourceAndRefresh(caption, ((GameState[]) state.slots[27])[group]);
						GameState labelBox = ((GameState[]) state.slots[27])[group];
						FrameBuilder.setPosition((short) ((ClueRules.getTimeout(((GameState[]) state.slots[33])[group]) - captionWidth) / 2), (short) (
								(LineLayout.getDepth(((GameState[]) state.slots[33])[group]) - FrameBuilder.getDepthOffset((GameState) state.slots[16])) / 2), labelBox);
						GameState labelSize = ((GameState[]) state.slots[27])[group];
						ClueRules.setPosition((short) captionWidth, (short) FrameBuilder.getDepthOffset((GameState) state.slots[16]), labelSize);
					}
				}
			}
		}
		// horizontal runs, one row boundary at a time; also builds the cells of each row
		for (int row = 0; row <= ((GameState) state.slots[5]).stats[0]; ++row) {
			// A run is a stretch of consecutive columns where a border is needed between this row
			// and the one above; it is flushed when a cell breaks it and again at the row's end.
			int runStart = -1;
			int runEnd = -1;
			for (int col = 0; col < ((GameState) state.slots[5]).stats[3]; ++col) {
				int cellGroup = row == ((GameState) state.slots[5]).stats[0] ? -1 : LineLayout.getEntry(col, row, (GameState) state.slots[5]);
				// The row above is always checked through isValidCell, so index -1 for row 0 must
				// be accepted there; row 0 puts a border over every cell whose group is neither -1
				// nor 12.
				if (row == 0 && cellGroup != -1 && cellGroup != 12
						|| !LineLayout.isValidCell(col, row - 1, cellGroup, state)
								&& (!FrameBuilder.isCellFlagged(col, row, (GameState) state.slots[5]) || !FrameBuilder.isCellFlagged(col, row - 1, (GameState) state.slots[5]))
								&& (!FrameBuilder.isInRangeType(col, row, (GameState) state.slots[5]) || !FrameBuilder.isInRangeType(col, row - 1, (GameState) state.slots[5]))) {
					if (runStart < 0) {
						runStart = col;
					}
					if (runStart >= 0) {
						runEnd = col;
					}
				} else {
					// Between two in-range cells of different groups kind 53 draws a thin grey
					// divider in place of a border run.
					if (state.kind == 53 && row < ((GameState) state.slots[5]).stats[0] && FrameBuilder.isInRangeType(col, row, (GameState) state.slots[5])
							&& FrameBuilder.isInRangeType(col, row - 1, (GameState) state.slots[5]) && !LineLayout.isValidCell(col, row - 1, cellGroup, state)) {
						((GameState[]) state.slots[6])[state.stats[0]] = new GameState(163);
						FrameBuilder.attachChild((GameState) state.slots[12], ((GameState[]) state.slots[6])[state.stats[0]]);
						GameState divider = ((GameState[]) state.slots[6])[state.stats[0]];
						FrameBuilder.setPosition((short) (col * FrameBuilder.getSizeByKind(state) - FrameBuilder.getUnitScale() / 2 + state.phase), (short) (row * LineLayout
								.getStep(state) - FrameBuilder.getUnitScale() / 2 + state.level), divider);
						GameState dividerSize = ((GameState[]) state.slots[6])[state.stats[0]];
						ClueRules.setPosition((short) (FrameBuilder.getSizeByKind(state) + FrameBuilder.getUnitScale()), FrameBuilder.getUnitScale(), dividerSize);
						GameState dividerColor = ((GameState[]) state.slots[6])[state.stats[0]];
						ClueRules.storeTriple(createTriple(64, 64, 64), dividerColor);
						state.stats[0] = state.stats[0] + 1;
					}
					if (runStart >= 0 && runEnd >= 0) {
						ClueRules.addChild(row, runStart, runEnd, state);
						state.stats[0] = state.stats[0] + 1;
					}
					runStart = -1;
					runEnd = -1;
				}
				// Cell building is skipped for the extra closing row and for cells with no group.
				if (row == ((GameState) state.slots[5]).stats[0] || cellGroup == -1) continue;
				if (FrameBuilder.isCellFlagged(col, row, (GameState) state.slots[5])) {
					// Flagged cells that meet a flagged neighbour of another group get three
					// shapes along the shared edge: two ends pulled in by half the gap and one
					// joint.
					if (FrameBuilder.isCellFlagged(col, row + 1, (GameState) state.slots[5]) && !LineLayout.isValidCell(col, row + 1, cellGroup, state)) {
						FrameBuilder.addShape((short) (col * FrameBuilder.getSizeByKind(state) + state.phase + getGap(state) % 2), (short) ((row + 1) * LineLayout.getStep(state) + state.level),
								false, false, state);
						FrameBuilder.addShape((short) ((col + 1) * FrameBuilder.getSizeByKind(state) + state.phase - getGap(state) / 2), (short) ((row + 1) * LineLayout.getStep(state) + state.level), false,
								false, state);
						FrameBuilder.addShape((short) (col * FrameBuilder.getSizeByKind(state) + state.phase - getGap(state) / 2), (short) ((row + 1) * LineLayout.getStep(state) + state.level), true, false,
								state);
					}
					if (FrameBuilder.isCellFlagged(col + 1, row, (GameState) state.slots[5]) && !LineLayout.isValidCell(col + 1, row, cellGroup, state)) {
						FrameBuilder.addShape((short) ((col + 1) * FrameBuilder.getSizeByKind(state) + state.phase), (short) (row * LineLayout.getStep(state) + state.level + getGap(state) / 2), false, true,
								state);
						FrameBuilder.addShape((short) ((col + 1) * FrameBuilder.getSizeByKind(state) + state.phase), (short) ((row + 1) * LineLayout.getStep(state) + state.level - getGap(state) / 2), false, true,
								state);
						FrameBuilder.addShape((short) ((col + 1) * FrameBuilder.getSizeByKind(state) + state.phase), (short) (row * LineLayout.getStep(state) + state.level), true, true, state);
					}
				}
				short boardKind = state.kind;
				if (boardKind != 53) {
					// Kind 201 builds no cell nodes; its borders and shapes are still added.
					if (boardKind != 201) {
						// Cells are stored row by row: index = col + columns * row, e.g. column 3
						// of row 2 on a 9-wide grid is 21.
						int cellIndex = col + ((GameState) state.slots[5]).stats[3] * row;
						((GameState[]) state.slots[26])[cellIndex] = new GameState(192);
						FrameBuilder.attachChild((GameState) state.slots[12], ((GameState[]) state.slots[26])[cellIndex]);
						GameState cellBox = ((GameState[]) state.slots[26])[cellIndex];
						FrameBuilder.setPosition((short) (col * FrameBuilder.getSizeByKind(state) + state.phase), (short) (row * LineLayout.getStep(state) + state.level), cellBox);
						GameState cellSize = ((GameState[]) state.slots[26])[cellIndex];
						ClueRules.setPosition(FrameBuilder.getSizeByKind(state), LineLayout.getStep(state), cellSize);
						ClueRules.setActive(true, ((GameState[]) state.slots[26])[cellIndex]);
						GameState cellStyle;
						if (FrameBuilder.isInRangeType(col, row, (GameState) state.slots[5])) {
							cellStyle = (GameState) state.slots[13];
						} else {
							cellStyle = FrameBuilder.resolveNode(cellGroup, state);
						}
						LineLayout.assignStyle(cellStyle, ((GameState[]) state.slots[26])[cellIndex]);
					}
				} else {
					int cellIndex = col + ((GameState) state.slots[5]).stats[3] * row;
					int tileIndex = col + ((GameState) state.slots[5]).stats[3] * row;
					((GameState[]) state.slots[8])[tileIndex] = new GameState(163);
					FrameBuilder.attachChild((GameState) state.slots[12], ((GameState[]) state.slots[8])[tileIndex]);
					GameState tileBox = ((GameState[]) state.slots[8])[tileIndex];
					FrameBuilder.setPosition((short) (col * FrameBuilder.getSizeByKind(state) + state.phase), (short) (row * LineLayout.getStep(state) + state.level), tileBox);
					GameState tileSize = ((GameState[]) state.slots[8])[tileIndex];
					ClueRules.setPosition(FrameBuilder.getSizeByKind(state), LineLayout.getStep(state), tileSize);
					// Outside the range a tile is white with an overlay cell above it; inside the
					// range the tile takes its group's colour from slot 10.
					if (!FrameBuilder.isInRangeType(col, row, (GameState) state.slots[5])) {
						GameState tileColor = ((GameState[]) state.slots[8])[cellIndex];
						ClueRules.storeTriple(createTriple(255, 255, 255), tileColor);
						((GameState[]) state.slots[24])[cellIndex] = new GameState(192);
						FrameBuilder.attachChild((GameState) state.slots[12], ((GameState[]) state.slots[24])[cellIndex]);
						GameState overlayBox = ((GameState[]) state.slots[24])[cellIndex];
						FrameBuilder.setPosition((short) (col * FrameBuilder.getSizeByKind(state) + state.phase), (short) (row * LineLayout.getStep(state) + state.level), overlayBox);
						GameState overlaySize = ((GameState[]) state.slots[24])[cellIndex];
						ClueRules.setPosition(FrameBuilder.getSizeByKind(state), LineLayout.getStep(state), overlaySize);
						ClueRules.setActive(true, ((GameState[]) state.slots[24])[cellIndex]);
						LineLayout.assignStyle((GameState) state.slots[13], ((GameState[]) state.slots[24])[cellIndex]);
					} else {
						ClueRules.storeTriple((short[]) ((GameState[]) state.slots[10])[cellGroup].slots[2], ((GameState[]) state.slots[8])[cellIndex]);
					}
				}
			}
			if (runStart >= 0 && runEnd >= 0) {
				ClueRules.addChild(row, runStart, runEnd, state);
				state.stats[0] = state.stats[0] + 1;
			}
		}
		// vertical runs, one column boundary at a time
		for (int col = 0; col <= ((GameState) state.slots[5]).stats[3]; ++col) {
			int runStart = -1;
			int runEnd = -1;
			for (int row = 0; row < ((GameState) state.slots[5]).stats[0]; ++row) {
				// Same scheme as the rows, turned by 90 degrees; the extra column closes the
				// right-hand border.
				int cellGroup = col == ((GameState) state.slots[5]).stats[3] ? -1 : LineLayout.getEntry(col, row, (GameState) state.slots[5]);
				if (col == 0 && cellGroup != -1 && cellGroup != 12
						|| !LineLayout.isValidCell(col - 1, row, cellGroup, state)
								&& (!FrameBuilder.isCellFlagged(col, row, (GameState) state.slots[5]) || !FrameBuilder.isCellFlagged(col - 1, row, (GameState) state.slots[5]))
								&& (!FrameBuilder.isInRangeType(col, row, (GameState) state.slots[5]) || !FrameBuilder.isInRangeType(col - 1, row, (GameState) state.slots[5]))) {
					if (runStart < 0) {
						runStart = row;
					}
					if (runStart >= 0) {
						runEnd = row;
					}
				} else {
					// col + 1 is bounded here so that the divider test never reads a column past
					// the grid.
					if (state.kind == 53 && row < ((GameState) state.slots[5]).stats[0] && col + 1 < ((GameState) state.slots[5]).stats[3] && FrameBuilder.isInRangeType(col, row, (GameState) state.slots[5])
							&& FrameBuilder.isInRangeType(col + 1, row, (GameState) state.slots[5]) && !LineLayout.isValidCell(col + 1, row, cellGroup, state)) {
						((GameState[]) state.slots[6])[state.stats[0]] = new GameState(163);
						FrameBuilder.attachChild((GameState) state.slots[12], ((GameState[]) state.slots[6])[state.stats[0]]);
						GameState divider = ((GameState[]) state.slots[6])[state.stats[0]];
						FrameBuilder.setPosition((short) ((col + 1) * FrameBuilder.getSizeByKind(state) - FrameBuilder.getUnitScale() / 2 + state.phase), (short) (row * LineLayout
								.getStep(state) + FrameBuilder.getUnitScale() / 2 + FrameBuilder.getUnitScale() % 2 + state.level), divider);
						GameState dividerSize = ((GameState[]) state.slots[6])[state.stats[0]];
						ClueRules.setPosition(FrameBuilder.getUnitScale(), (short) (LineLayout.getStep(state) + FrameBuilder.getUnitScale()), dividerSize);
						GameState dividerColor = ((GameState[]) state.slots[6])[state.stats[0]];
						ClueRules.storeTriple(createTriple(64, 64, 64), dividerColor);
						state.stats[0] = state.stats[0] + 1;
					}
					if (runStart >= 0 && runEnd >= 0) {
						FrameBuilder.addChild(col, runStart, runEnd, state);
						state.stats[0] = state.stats[0] + 1;
					}
					runStart = -1;
					runEnd = -1;
				}
			}
			if (runStart >= 0 && runEnd >= 0) {
				FrameBuilder.addChild(col, runStart, runEnd, state);
				state.stats[0] = state.stats[0] + 1;
			}
		}
		// Released only after all runs are added, because addChild needs the state as the loops
		// left it.
		FrameBuilder.releaseItems(state);
		FrameBuilder.releaseAll(state);
		if (state.kind != 53) {
			return;
		}
		// In kind 53 the area nodes of slot 33 are freed once the labels and dividers have been
		// placed.
		for (int group = 0; group < 12; ++group) {
			if (FrameBuilder.isSlotOccupied(group, state)) {
				LineLayout.freeTree(((GameState[]) state.slots[33])[group]);
			}
		}
	}

	/**
	 * Stops playback on the shared instance and on slot 0, then detaches slot 0.
	 */
	public static void reset(final GameState state) {
		FrameBuilder.stopPlayback(LineLayout.getInstance());
		FrameBuilder.stopPlayback((GameState) state.slots[0]);
		LineLayout.attachTo(null, (GameState) state.slots[0]);
	}

}
