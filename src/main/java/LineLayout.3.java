public final class LineLayout {
	public static Session session;
	public static clue hint;
	public static int[] counts5;
	public static GameState board;


	public static int getLastSlot(final GameState arr) {
		// Reads entry stats[2] of the slot-16 array as the index, then returns that element's
		// stats[2] minus one; a stored value of 0 yields -1.
		return ((GameState[])arr.slots[16])[arr.stats[2]].stats[2] - 1;
	}

	public static short getDefaultSize() {
		return (short)31;
	}


	// Creates the child entries and slot arrays of an entry according to its kind.
	public static void initFrame(final GameState arr) {
		// Kinds with no case of their own fall to the default branch and get only
		// updateRandomSlot; kind 47 matches a case that does nothing at all.
		switch (arr.kind) {
			case 1:
			case 214: {
				final GameState data = ClueRules.makeEntry(491535);
				arr.slots[1] = data;
				break;
			}
			case 19:
			case 41:
			case 58:
			case 61:
			case 73:
			case 115:
			case 150:
			case 172: {
				ClueRules.assignParent(arr);
				break;
			}
			case 37:
			case 127:
			case 144:
			case 168: {
				ClueRules.assignParent(arr);
				break;
			}
			case 4: {
				final GameState data = ClueRules.makeEntry(1605681);
				arr.slots[1] = data;
				arr.slots[7] = new GameState[8];
				for (int i = 0; i < ((GameState[])arr.slots[7]).length; ++i) {
					((GameState[])arr.slots[7])[i] = null;
				}
				break;
			}
			case 18: {
				FrameBuilder.initComponents(arr);
				// Reads the root's slot 10 and then that entry's slot 13; both must already be
				// GameState instances when a kind-18 entry is built, or the casts fail.
				final GameState src = (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13];
				final GameState subEntity = new GameState(arr, FrameBuilder.resolveTarget(src), 63);
				arr.slots[14] = subEntity;
				// The new child has kind 63, so this call runs the 63/146 branch, which builds
				// twelve kind-206 children and more under it.
				initFrame((GameState)arr.slots[14]);
				break;
			}
			case 31: {
				FrameBuilder.initComponents(arr);
				final GameState subEntity2 = new GameState(arr, 52);
				arr.slots[15] = subEntity2;
				initFrame((GameState)arr.slots[15]);
				// stats[6] starts at -1 so that it holds a value no slot index can have until it
				// is set later.
				arr.stats[6] = -1;
				arr.slots[20] = new GameState[6];
				for (int j = 0; j < ((GameState[])arr.slots[20]).length; ++j) {
					((GameState[])arr.slots[20])[j] = null;
				}
				arr.slots[16] = new GameState[6];
				for (int j = 0; j < ((GameState[])arr.slots[16]).length; ++j) {
					((GameState[])arr.slots[16])[j] = null;
				}
				arr.slots[21] = new GameState[6];
				for (int j = 0; j < ((GameState[])arr.slots[21]).length; ++j) {
					((GameState[])arr.slots[21])[j] = null;
				}
				// Fills the six entries of slot 16 with the resource ids getResourceId(0..5, 1);
				// slots 20 and 21 are left null.
				for (int j = 0; j < 6; ++j) {
					((GameState[])arr.slots[16])[j] = ClueRules.makeEntry(FrameBuilder.getResourceId(j, 1));
				}
				break;
			}
			case 47: {
				break;
			}
			case 52: {
				final GameState data = ClueRules.makeEntry(1015839);
				arr.slots[1] = data;
				arr.slots[4] = new GameState[6];
				for (int j = 0; j < ((GameState[])arr.slots[4]).length; ++j) {
					((GameState[])arr.slots[4])[j] = null;
				}
				arr.slots[3] = new byte[12][];
				for (int j = 0; j < ((byte[][])arr.slots[3]).length; ++j) {
					((byte[][])arr.slots[3])[j] = null;
				}
				break;
			}
			case 53: {
				initTiles(arr);
				final GameState data3 = ClueRules.makeEntry(5505192);
				arr.slots[17] = data3;
				// Slot 5 must already hold a GameState after initTiles runs; its stats[0] times
				// stats[3] sets the size of the grids below. For example, 8 and 6 give 48 cells
				// each in slots 8, 24 and 19.
				int size = ((GameState)arr.slots[5]).stats[0];
				final int count = ((GameState)arr.slots[5]).stats[3];
				// A product of zero gives empty arrays, and a negative product throws
				// NegativeArraySizeException.
				final GameState[] grid = new GameState[size * count];
				arr.slots[8] = grid;
				for (int j = 0; j < grid.length; ++j) {
					grid[j] = null;
				}
				arr.slots[33] = new GameState[12];
				for (int j = 0; j < ((GameState[])arr.slots[33]).length; ++j) {
					((GameState[])arr.slots[33])[j] = null;
				}
				arr.slots[27] = new GameState[12];
				for (int j = 0; j < ((GameState[])arr.slots[27]).length; ++j) {
					((GameState[])arr.slots[27])[j] = null;
				}
				arr.slots[24] = new GameState[size * count];
				for (int j = 0; j < ((GameState[])arr.slots[24]).length; ++j) {
					((GameState[])arr.slots[24])[j] = null;
				}
				arr.slots[19] = new GameState[size * count];
				for (int j = 0; j < ((GameState[])arr.slots[19]).length; ++j) {
					((GameState[])arr.slots[19])[j] = null;
				}
				arr.slots[23] = new GameState[4];
				for (int j = 0; j < ((GameState[])arr.slots[23]).length; ++j) {
					((GameState[])arr.slots[23])[j] = null;
				}
				break;
			}
			case 46: {
				FrameBuilder.updateRandomSlot(arr);
				final int src = 183;
				final GameState subEntity3 = new GameState(arr, src);
				arr.slots[21] = subEntity3;
				initFrame((GameState)arr.slots[21]);
				break;
			}
			case 77: {
				final GameState data4 = ClueRules.makeEntry(0);
				arr.slots[0] = data4;
				break;
			}
			case 63:
			case 146: {
				initTiles(arr);
				final GameState data5 = ClueRules.makeEntry(327690);
				arr.slots[19] = data5;
				arr.slots[16] = new GameState[12];
				for (int l = 0; l < ((GameState[])arr.slots[16]).length; ++l) {
					((GameState[])arr.slots[16])[l] = null;
				}
				// The twelve kind-206 children are created with slot 3 as their first argument
				// rather than this entry, and each is initialized at once.
				for (int i = 0; i < 12; ++i) {
					((GameState[])arr.slots[16])[i] = new GameState((GameState)arr.slots[3], 206);
					initFrame(((GameState[])arr.slots[16])[i]);
				}
				final GameState subEntity4 = new GameState((GameState)arr.slots[3], 64);
				arr.slots[18] = subEntity4;
				initFrame((GameState)arr.slots[18]);
				final GameState subEntity5 = new GameState((GameState)arr.slots[3], 86);
				arr.slots[17] = subEntity5;
				initFrame((GameState)arr.slots[17]);
				// Same product as in kind 53 but in the reverse order, stats[3] times stats[0];
				// the result is the same size.
				arr.slots[26] = new GameState[((GameState)arr.slots[5]).stats[3] * ((GameState)arr.slots[5]).stats[0]];
				for (int m = 0; m < ((GameState[])arr.slots[26]).length; ++m) {
					((GameState[])arr.slots[26])[m] = null;
				}
				final GameState data6 = new GameState(163);
				arr.slots[21] = data6;
				final GameState data7 = new GameState(163);
				arr.slots[23] = data7;
				final GameState data8 = new GameState(163);
				arr.slots[22] = data8;
				final GameState data9 = ClueRules.makeEntry(557073);
				arr.slots[20] = data9;
				arr.slots[27] = new GameState[4];
				for (int j = 0; j < ((GameState[])arr.slots[27]).length; ++j) {
					((GameState[])arr.slots[27])[j] = null;
				}
				break;
			}
			case 64: {
				final GameState data10 = ClueRules.makeEntry(1638450);
				arr.slots[1] = data10;
				arr.slots[4] = new GameState[9];
				for (int j = 0; j < ((GameState[])arr.slots[4]).length; ++j) {
					((GameState[])arr.slots[4])[j] = null;
				}
				arr.slots[3] = new byte[18][];
				for (int j = 0; j < ((byte[][])arr.slots[3]).length; ++j) {
					((byte[][])arr.slots[3])[j] = null;
				}
				break;
			}
			case 69: {
				FrameBuilder.initComponents(arr);
				break;
			}
			case 80: {
				final GameState data11 = ClueRules.makeEntry(360459);
				arr.slots[1] = data11;
				break;
			}
			case 85: {
				final GameState data12 = new GameState(230);
				arr.slots[4] = data12;
				final GameState data13 = new GameState(230);
				arr.slots[5] = data13;
				final GameState data14 = new GameState(230);
				arr.slots[6] = data14;
				break;
			}
			case 86: {
				final GameState data15 = ClueRules.makeEntry(262152);
				arr.slots[1] = data15;
				arr.slots[4] = new GameState[4];
				for (int j = 0; j < ((GameState[])arr.slots[4]).length; ++j) {
					((GameState[])arr.slots[4])[j] = null;
				}
				arr.slots[5] = new GameState[4];
				for (int j = 0; j < ((GameState[])arr.slots[5]).length; ++j) {
					((GameState[])arr.slots[5])[j] = null;
				}
				final GameState data16 = new GameState(29);
				arr.slots[2] = data16;
				break;
			}
			case 89: {
				final GameState data17 = ClueRules.makeEntry(32769);
				arr.slots[0] = data17;
				break;
			}
			case 90: {
				FrameBuilder.initComponents(arr);
				break;
			}
			case 94: {
				final int getval = FrameBuilder.getResourceId(arr.stats[0], 0);
				final GameState data18 = ClueRules.makeEntry(getval);
				arr.slots[0] = data18;
				final GameState data19 = new GameState(29);
				arr.slots[2] = data19;
				break;
			}
			case 100: {
				FrameBuilder.initComponents(arr);
				final GameState subEntity6 = new GameState(arr, 143);
				arr.slots[14] = subEntity6;
				initFrame((GameState)arr.slots[14]);
				final GameState subEntity7 = new GameState(arr, 177);
				arr.slots[15] = subEntity7;
				initFrame((GameState)arr.slots[15]);
				final GameState src2 = (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13];
				final GameState subEntity8 = new GameState(arr, FrameBuilder.resolveTarget(src2), 146);
				arr.slots[16] = subEntity8;
				initFrame((GameState)arr.slots[16]);
				break;
			}
			case 103: {
				ClueRules.assignParent(arr);
				final GameState subEntity9 = new GameState(arr, 177);
				arr.slots[11] = subEntity9;
				initFrame((GameState)arr.slots[11]);
				final GameState subEntity10 = new GameState(arr, 1);
				arr.slots[12] = subEntity10;
				initFrame((GameState)arr.slots[12]);
				final GameState subEntity11 = new GameState(arr, 183);
				arr.slots[10] = subEntity11;
				initFrame((GameState)arr.slots[10]);
				break;
			}
			case 105: {
				FrameBuilder.initComponents(arr);
				break;
			}
			case 117: {
				ClueRules.assignParent(arr);
				final GameState subEntity12 = new GameState(arr, 177);
				arr.slots[11] = subEntity12;
				initFrame((GameState)arr.slots[11]);
				final GameState subEntity13 = new GameState(arr, 183);
				arr.slots[10] = subEntity13;
				initFrame((GameState)arr.slots[10]);
				break;
			}
			case 120: {
				// Starts at 183 so that a stats[1] outside 0..7 still gives makeEntry a value.
				int getval2 = 183;
				final int type2 = arr.stats[1];
				switch (type2) {
					// The eight ids from 0 to 7 go up by a fixed step of 65538. For example,
					// 1081377 + 65538 = 1146915.
					case 0: {
						getval2 = 1081377;
						break;
					}
					case 1: {
						getval2 = 1146915;
						break;
					}
					case 2: {
						getval2 = 1212453;
						break;
					}
					case 3: {
						getval2 = 1277991;
						break;
					}
					case 4: {
						getval2 = 1343529;
						break;
					}
					case 5: {
						getval2 = 1409067;
						break;
					}
					case 6: {
						getval2 = 1474605;
						break;
					}
					case 7: {
						getval2 = 1540143;
						break;
					}
				}
				final GameState data20 = ClueRules.makeEntry(getval2);
				arr.slots[1] = data20;
				// Slots 8 and 4 are filled only when there is a linked entry; otherwise they keep
				// whatever they held before.
				if (FrameBuilder.hasLinkedEntry(arr)) {
					final GameState data21 = ClueRules.makeEntry(FrameBuilder.getResourceId(arr.stats[6], 1));
					arr.slots[8] = data21;
					// Takes stats[6] as its first argument, and the child is kind 94, which reads
					// its own stats[0] through getResourceId.
					final GameState subEntity14 = new GameState(arr.stats[6], 94);
					arr.slots[4] = subEntity14;
					initFrame((GameState)arr.slots[4]);
				}
				final GameState data21 = ClueRules.makeEntry(524304);
				arr.slots[7] = data21;
				final GameState subEntity15 = new GameState((GameState)arr.slots[3], 4);
				arr.slots[5] = subEntity15;
				initFrame((GameState)arr.slots[5]);
				final GameState subEntity16 = new GameState((GameState)arr.slots[3], 86);
				arr.slots[6] = subEntity16;
				initFrame((GameState)arr.slots[6]);
				break;
			}
			case 132: {
				FrameBuilder.initComponents(arr);
				final GameState subEntity17 = new GameState(arr, 167);
				arr.slots[14] = subEntity17;
				initFrame((GameState)arr.slots[14]);
				final GameState subEntity18 = new GameState(arr, 143);
				arr.slots[15] = subEntity18;
				initFrame((GameState)arr.slots[15]);
				final GameState subEntity19 = new GameState(arr, 138);
				arr.slots[19] = subEntity19;
				initFrame((GameState)arr.slots[19]);
				final GameState subEntity20 = new GameState(arr, 177);
				arr.slots[16] = subEntity20;
				initFrame((GameState)arr.slots[16]);
				final GameState src3 = (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13];
				final GameState subEntity21 = new GameState(arr, FrameBuilder.resolveTarget(src3), 53);
				arr.slots[17] = subEntity21;
				initFrame((GameState)arr.slots[17]);
				// The level and counter of the active entity are read after slot 17 has been
				// built, so the order of these steps is kept.
				final GameState srcInst = FrameBuilder.getActiveEntity((GameState)((GameState)ActionRules.getRoot().slots[10]).slots[13]);
				final int level = ActionRules.getLevelOf(srcInst);
				final int dif = FrameBuilder.getCounter(srcInst);
				final GameState subEntity22 = new GameState(arr, level, dif);
				arr.slots[18] = subEntity22;
				initFrame((GameState)arr.slots[18]);
				break;
			}
			case 138: {
				final GameState data22 = ClueRules.makeEntry(425997);
				arr.slots[1] = data22;
				final int val = 3;
				// Slot 7 starts as three 1s and slot 6 as three 0s; both arrays have the length
				// given by val.
				final int[] arr2 = (int[])(arr.slots[7] = new int[val]);
				for (int j = 0; j < 3; ++j) {
					arr2[j] = 1;
				}
				final int[] arr3 = (int[])(arr.slots[6] = new int[val]);
				for (int j = 0; j < 3; ++j) {
					arr3[j] = 0;
				}
				break;
			}
			case 143: {
				final GameState data23 = ClueRules.makeEntry(196614);
				arr.slots[1] = data23;
				break;
			}
			case 154: {
				FrameBuilder.updateRandomSlot(arr);
				final GameState subEntity23 = new GameState(arr, 183);
				arr.slots[21] = subEntity23;
				initFrame((GameState)arr.slots[21]);
				break;
			}
			case 166: {
				ClueRules.assignParent(arr);
				final int getval4 = FrameBuilder.getResourceId(arr.stats[5], 1);
				final GameState data24 = ClueRules.makeEntry(getval4);
				arr.slots[17] = data24;
				break;
			}
			case 167: {
				final GameState data25 = ClueRules.makeEntry(163845);
				arr.slots[1] = data25;
				arr.slots[3] = new boolean[7];
				for (int j = 0; j < ((boolean[])arr.slots[3]).length; ++j) {
					((boolean[])arr.slots[3])[j] = false;
				}
				break;
			}
			case 171: {
				ClueRules.assignParent(arr);
				final GameState subEntity24 = new GameState(arr, 1);
				arr.slots[10] = subEntity24;
				initFrame((GameState)arr.slots[10]);
				arr.slots[13] = new GameState[3];
				for (int k = 0; k < ((GameState[])arr.slots[13]).length; ++k) {
					((GameState[])arr.slots[13])[k] = null;
				}
				arr.slots[11] = new GameState[3];
				for (int k = 0; k < ((GameState[])arr.slots[11]).length; ++k) {
					((GameState[])arr.slots[11])[k] = null;
				}
				arr.slots[12] = new GameState[4];
				for (int k = 0; k < ((GameState[])arr.slots[12]).length; ++k) {
					((GameState[])arr.slots[12])[k] = null;
				}
				arr.slots[15] = new GameState[4];
				for (int k = 0; k < ((GameState[])arr.slots[15]).length; ++k) {
					((GameState[])arr.slots[15])[k] = null;
				}
				break;
			}
			case 177: {
				final GameState data26 = ClueRules.makeEntry(1048608);
				arr.slots[1] = data26;
				break;
			}
			case 183: {
				final GameState data27 = ClueRules.makeEntry(229383);
				arr.slots[1] = data27;
				// Slot 0 of this entry must already be a GameState before the kind-86 child can be
				// created.
				final GameState subEntity25 = new GameState((GameState)arr.slots[0], 86);
				arr.slots[3] = subEntity25;
				initFrame((GameState)arr.slots[3]);
				break;
			}
			case 201: {
				initTiles(arr);
				break;
			}
			case 202: {
				// The default n equals the base id for row 2. Any row outside 0..11 keeps that
				// value, and gear is used only for rows 2 to 11.
				final int row = arr.stats[0];
				final int gear = arr.stats[1];
				int n = 3375207;
				switch (row) {
					// Within a row, the base id, gear 1 and gear 2 are 65538 apart, and each row
					// starts 196614 after the one before. For example, row 2 gives 3375207,
					// 3440745 and 3506283.
					case 0: {
						n = 3244131;
						break;
					}
					case 1: {
						n = 3309669;
						break;
					}
					case 2: {
						n = 3375207;
						if (gear == 2) {
							n = 3506283;
							break;
						}
						if (gear == 1) {
							n = 3440745;
							break;
						}
						break;
					}
					case 3: {
						n = 3571821;
						if (gear == 2) {
							n = 3702897;
							break;
						}
						if (gear == 1) {
							n = 3637359;
							break;
						}
						break;
					}
					case 4: {
						n = 3768435;
						if (gear == 2) {
							n = 3899511;
							break;
						}
						if (gear == 1) {
							n = 3833973;
							break;
						}
						break;
					}
					case 5: {
						n = 3965049;
						if (gear == 2) {
							n = 4096125;
							break;
						}
						if (gear == 1) {
							n = 4030587;
							break;
						}
						break;
					}
					case 6: {
						n = 4161663;
						if (gear == 2) {
							n = 4292739;
							break;
						}
						if (gear == 1) {
							n = 4227201;
							break;
						}
						break;
					}
					case 7: {
						n = 4358277;
						if (gear == 2) {
							n = 4489353;
							break;
						}
						if (gear == 1) {
							n = 4423815;
							break;
						}
						break;
					}
					case 8: {
						n = 4554891;
						if (gear == 2) {
							n = 4685967;
							break;
						}
						if (gear == 1) {
							n = 4620429;
							break;
						}
						break;
					}
					case 9: {
						n = 4751505;
						if (gear == 2) {
							n = 4882581;
							break;
						}
						if (gear == 1) {
							n = 4817043;
							break;
						}
						break;
					}
					case 10: {
						n = 4948119;
						if (gear == 2) {
							n = 5079195;
							break;
						}
						if (gear == 1) {
							n = 5013657;
							break;
						}
						break;
					}
					case 11: {
						n = 5144733;
						if (gear == 2) {
							n = 5275809;
							break;
						}
						if (gear == 1) {
							n = 5210271;
							break;
						}
						break;
					}
				}
				final GameState data28 = ClueRules.makeEntry(n);
				arr.slots[0] = data28;
				break;
			}
			case 208: {
				ClueRules.assignParent(arr);
				// Reinitializes the first child of the root's slot-10/slot-14 entry instead of
				// building anything under this entry; that child's kind decides which branch runs.
				final GameState data29 = (GameState)((GameState)ActionRules.getRoot().slots[10]).slots[14];
				initFrame((GameState)data29.slots[0]);
				break;
			}
			case 206: {
				final GameState data30 = ClueRules.makeEntry(5505192);
				arr.slots[1] = data30;
				final GameState data31 = ClueRules.makeEntry(2949210);
				arr.slots[4] = data31;
				final GameState data32 = ClueRules.makeEntry(557073);
				arr.slots[5] = data32;
				final GameState data33 = new GameState(29);
				arr.slots[2] = data33;
				final GameState subEntity26 = new GameState(192);
				arr.slots[14] = subEntity26;
				final GameState subEntity27 = new GameState(192);
				arr.slots[15] = subEntity27;
				break;
			}
			default: {
				FrameBuilder.updateRandomSlot(arr);
				break;
			}
		}
	}

}
