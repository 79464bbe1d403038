/*
 * Builds nodes of one general-purpose record type whose layout is picked by an integer type code.
 * Each constructor overload switches or branches on that code, calls ActionRules.initNode with a
 * node code and three sizes, then fills the shared stats, flags and slots arrays and the short
 * fields. Across all constructors, each index written directly after initNode stays below its
 * second argument for slots, its third for flags and its fourth for stats, so keep that relation
 * when adding writes. Several codes collapse onto one node code, and the same code can give
 * different layouts in different overloads. Many constructors build child nodes recursively, or
 * reach ActionRules.getRoot() and its slots[10] child, so they need that root chain to exist
 * first.
 */
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

public final class GameState
{

	/**
	 * Set to -1, 0, 1 or 31 by different cases here; case 92 writes it on its settings child from
	 * ClueRules.isEnabled.
	 */
	public short mode;
	/**
	 * Set to 255 in cases 102 and 184.
	 */
	public short lastMode;
	public short selection;
	/**
	 * Case 102 sets this to 255 and copies it into lastMode; case 6 sets it to -1.
	 */
	public short limit;
	public short kind;
	public short rank;
	public short level;
	public short phase;
	/**
	 * Set to -1 by the cases that pair markDirty with a timer reset, such as the node-29 group,
	 * 140, 148, 156, 160 and type 85.
	 */
	public short timer;
	/**
	 * Null until initNode runs; every constructor calls initNode with this before indexing stats,
	 * flags or slots.
	 */
	public int[] stats;
	public short[] flags;
	/**
	 * Holds mixed objects (child nodes, Blocks, arrays, Vectors, a String), so every read needs a
	 * cast that matches what the constructor stored at that index.
	 */
	public Object[] slots;

	/**
	 * Builds item and object nodes from a count and an id: most codes hand both to
	 * FrameBuilder.initObject or initItem after initNode, while 107 and 202 store them directly.
	 */
	public GameState(int count, int id, int type)
	{
		switch (type)
		{
		// Codes 18, 31, 69 and 90 all produce node 90 here, while the one-argument constructor
		// builds distinct nodes for 18, 31 and 69, so the overload chosen changes the result.
		case 18:
		case 31:
		case 69:
		case 90:
			ActionRules.initNode((short) 90, 14, 1, 5, this);

			FrameBuilder.initObject(count, id, this);
			break;

		case 19:
		{
			ActionRules.initNode((short) 19, 18, 2, 5, this);

			FrameBuilder.initObject(count, id, this);
			// flags[1] and stats[4] are written after initObject, so they end as 1 and 2 whatever
			// initObject left there; cases 41, 58, 73, 115 and 172 repeat this pair.
			flags[1] = 1;
			stats[4] = 2;
			// Links slot 17 to slots[18] of the root's slots[10] child; the root must already hold
			// a GameState at slots[10] or the cast and field read fail.
			slots[17] = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[18];
			break;
		}

		case 32:
			ActionRules.initNode((short) 32, 21, 3, 7, this);

			// initItem gets false for 32, 46, 51 and 62 and true for 38, 40, 118, 121 and 190;
			// most of these share the sizes 21, 3 and 7.
			FrameBuilder.initItem(count, id, false, this);
			break;

		case 38:
			ActionRules.initNode((short) 38, 21, 3, 7, this);

			FrameBuilder.initItem(count, id, true, this);
			break;

		case 40:
			ActionRules.initNode((short) 40, 21, 3, 7, this);

			FrameBuilder.initItem(count, id, true, this);
			break;

		case 41:
			ActionRules.initNode((short) 41, 14, 2, 5, this);

			FrameBuilder.initObject(count, id, this);
			flags[1] = 1;
			stats[4] = 2;
			break;

		case 46:
		case 119:
		case 154:
			ActionRules.initNode((short) 119, 21, 3, 7, this);

			FrameBuilder.initItem(count, id, false, this);
			break;

		case 51:
			ActionRules.initNode((short) 51, 23, 3, 8, this);

			FrameBuilder.initItem(count, id, false, this);
			// Slot 21 and flags[1] are cleared after initItem, overriding anything it stored
			// there.
			slots[21] = null;
			flags[1] = 0;
			break;

		case 58:
		case 61:
		case 150:
			ActionRules.initNode((short) 58, 15, 2, 5, this);

			FrameBuilder.initObject(count, id, this);
			flags[1] = 1;
			stats[4] = 2;
			break;

		case 62:
			ActionRules.initNode((short) 62, 21, 3, 7, this);

			FrameBuilder.initItem(count, id, false, this);
			break;

		case 73:
			ActionRules.initNode((short) 73, 17, 2, 5, this);

			FrameBuilder.initObject(count, id, this);
			flags[1] = 1;
			stats[4] = 2;
			break;

		case 100:
		case 105:
		case 132:
			ActionRules.initNode((short) 105, 14, 1, 5, this);

			FrameBuilder.initObject(count, id, this);
			break;

		case 107:
			ActionRules.initNode((short) 107, 1, 0, 2, this);

			slots[0] = null;
			// Here count is a length: count 0 leaves slots[0] null, count 4 gives a four-entry int
			// array, and a negative count throws NegativeArraySizeException.
			stats[0] = id;
			if (count != 0)
				slots[0] = new int[count];
			break;

		case 115:
		case 166:
			ActionRules.initNode((short) 115, 17, 2, 5, this);

			FrameBuilder.initObject(count, id, this);
			flags[1] = 1;
			stats[4] = 2;
			break;

		case 118:
			ActionRules.initNode((short) 118, 21, 3, 7, this);

			FrameBuilder.initItem(count, id, true, this);
			break;

		case 121:
			ActionRules.initNode((short) 121, 21, 3, 7, this);

			FrameBuilder.initItem(count, id, true, this);
			break;

		case 172:
			ActionRules.initNode((short) 172, 17, 2, 5, this);

			FrameBuilder.initObject(count, id, this);
			flags[1] = 1;
			stats[4] = 2;
			break;

		case 190:
			ActionRules.initNode((short) 190, 21, 3, 7, this);

			FrameBuilder.initItem(count, id, true, this);
			break;

		case 202:
			ActionRules.initNode((short) 202, 1, 0, 2, this);

			// Stores the raw arguments with no helper call; the one-argument constructor maps 202
			// to node 141 instead.
			stats[0] = count;
			stats[1] = id;
			break;

		default:
			// Unlisted codes fall back to node 127 with ten slots.
			ActionRules.initNode((short) 127, 10, 1, 5, this);

			FrameBuilder.initObject(count, id, this);
			break;
		}
	}

	/**
	 * Builds a node from the type code alone, mostly with fixed contents; several cases construct
	 * children through this same constructor, so construction recurses (60 builds 159, 28 and 75
	 * build 160, 113 builds 184).
	 */
	public GameState(int type)
	{
		switch (type)
		{
		case 0:
		case 1:
		case 4:
		case 10:
		case 33:
		case 47:
		case 52:
		case 53:
		case 63:
		case 64:
		case 80:
		case 86:
		case 91:
		case 94:
		case 99:
		case 120:
		case 137:
		case 138:
		case 143:
		case 146:
		case 167:
		case 175:
		case 177:
		case 183:
		case 193:
		case 201:
		case 203:
		case 206:
		case 214:
			// All these codes collapse into one node 193 with zero slots, flags and stats.
			ActionRules.initNode((short) 193, 0, 0, 0, this);
			break;

		case 3:
			ActionRules.initNode((short) 3, 0, 0, 2, this);

			stats[1] = -1;
			stats[0] = -1;
			break;

		case 5:
			ActionRules.initNode((short) 5, 9, 5, 2, this);

			ActionRules.initialize(this);
			break;

		case 6:
			ActionRules.initNode((short) 6, 12, 0, 4, this);

			// All selection-related fields are set to -1 and stats[1] to 6 before resetSelection
			// runs, so it starts from that state.
			slots[7] = null;
			stats[1] = 6;
			stats[3] = -1;
			stats[0] = -1;
			stats[2] = -1;
			mode = -1;
			limit = -1;
			selection = -1;
			ActionRules.resetSelection(this);
			break;

		case 7:
			ActionRules.initNode((short) 7, 1, 0, 3, this);

			slots[0] = null;
			stats[1] = 19;
			break;

		case 8:
			ActionRules.initNode((short) 8, 1, 0, 0, this);
			break;

		case 9:
			ActionRules.initNode((short) 9, 8, 4, 4, this);

			LineLayout.markDirty(this);
			timer = -1;
			// flags[1] is written twice and ends at 0; flags[3] ends at 1 and stats[2] and
			// stats[3] at -1.
			flags[1] = 1;
			stats[2] = -1;
			stats[3] = -1;
			flags[3] = 1;
			flags[1] = 0;
			break;

		case 11:
			ActionRules.initNode((short) 11, 0, 0, 0, this);
			break;

		case 13:
		{
			ActionRules.initNode((short) 13, 2, 0, 0, this);

			Block empty = new Block();
			// The prefix is the encoded "a" appended to an empty Block; each child name appends
			// the characters of Block(1) or Block(2) to that prefix.
			Block prefix = new Block(ActionRules.appendCopy(FrameBuilder.encodeString("a").chars, empty));
			// Each child goes through the private node-78 constructor with a fresh array from
			// createSlotArray(this) and count 5.
			GameState first = new GameState(ActionRules.appendCopy(new Block(1).chars, prefix), ActionRules.createSlotArray(this), 5, 78);
			slots[0] = first;
			GameState second = new GameState(ActionRules.appendCopy(new Block(2).chars, prefix), ActionRules.createSlotArray(this), 5, 78);
			slots[1] = second;
			break;
		}

		case 14:
			ActionRules.initNode((short) 14, 0, 0, 0, this);
			break;

		case 15:
			ActionRules.initNode((short) 15, 1, 0, 3, this);

			slots[0] = null;
			stats[1] = 19;
			break;

		case 16:
		{
			ActionRules.initNode((short) 16, 3, 0, 0, this);

			String text = new String();
			// slots[1] holds an empty String while slots[0] stays null.
			slots[1] = text;
			slots[0] = null;
			break;
		}

		case 17:
			ActionRules.initNode((short) 17, 5, 0, 0, this);
			break;

		case 18:
			ActionRules.initNode((short) 18, 15, 1, 5, this);

			FrameBuilder.initObject(30, 2949210, this);
			// Bit 4 is ORed into stats[4], keeping bits initObject set, and opcode 8 then goes to
			// the root's slots[10].slots[13] node; cases 31, 69 and 100 follow this pattern with
			// other constants and opcodes.
			stats[4] |= 4;
			ActionRules.applyOpcode(8, 0, 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
			break;

		case 19:
		case 29:
		case 32:
		case 37:
		case 38:
		case 40:
		case 41:
		case 46:
		case 51:
		case 58:
		case 61:
		case 62:
		case 73:
		case 85:
		case 90:
		case 105:
		case 115:
		case 118:
		case 119:
		case 121:
		case 127:
		case 144:
		case 150:
		case 154:
		case 166:
		case 168:
		case 172:
		case 190:
			// This long list of codes all becomes node 29: four slots, one flag, marked dirty,
			// timer -1; case 75 builds one as its list node.
			ActionRules.initNode((short) 29, 4, 1, 0, this);

			LineLayout.markDirty(this);
			timer = -1;
			break;

		case 21:
			ActionRules.initNode((short) 21, 3, 0, 1, this);

			ActionRules.clearSlots(this);
			break;

		case 24:
			ActionRules.initNode((short) 24, 0, 0, 0, this);
			break;

		case 25:
			ActionRules.initNode((short) 25, 2, 0, 0, this);

			LineLayout.markDirty(this);
			break;

		case 27:
		{
			ActionRules.initNode((short) 27, 3, 0, 9, this);

			slots[0] = null;
			slots[1] = null;
			slots[2] = null;
			stats[8] = -1;
			stats[7] = 0;
			stats[5] = 0;
			stats[4] = -1;
			stats[1] = -1;
			stats[2] = -1;
			stats[6] = -1;
			stats[0] = -1;
			stats[3] = -1;
			// slots[0] holds three 4s and slots[1] starts as 0, 1, 2.
			slots[0] = new int[3];
			slots[1] = new int[3];
			for (int i = 0; i < 3; i++)
				((int[]) slots[0])[i] = 4;

			stats[6] = -1;
			for (int i = 0; i < 3; i++)
				((int[]) slots[1])[i] = i;

			// Shuffle the order of the three entries
			int[] order = (int[]) slots[1];
			// Each position swaps with one drawn by random % 3, so the result stays a permutation
			// of 0, 1, 2. With draws 2, 0, 1: [0,1,2] becomes [2,1,0], then [1,2,0], then [1,0,2].
			for (int i = 0; i < 3; i++)
			{
				int saved = order[i];
				int swap = ActionRules.random(false) % 3;
				order[i] = order[swap];
				order[swap] = saved;
			}

			// Four -1 entries.
			slots[2] = new int[4];
			for (int i = 0; i < ((int[]) slots[2]).length; i++)
				((int[]) slots[2])[i] = -1;

			break;
		}

		case 28:
		{
			ActionRules.initNode((short) 28, 3, 0, 3, this);

			slots[1] = null;
			slots[2] = null;
			// The child node 160 gets a back reference in its slots[4], so parent and child point
			// at each other.
			GameState child = new GameState(160);
			slots[0] = child;
			((GameState) slots[0]).slots[4] = this;
			// slots[2] is a 13-int array.
			slots[2] = new int[13];
			break;
		}

		case 31:
			ActionRules.initNode((short) 31, 24, 1, 8, this);

			FrameBuilder.initObject(31, 2981979, this);
			// These slots are cleared after initObject, overriding whatever it stored; stats[7]
			// becomes 6 and bit 4 is ORed in before opcode 11 is applied.
			slots[14] = null;
			slots[22] = null;
			slots[20] = null;
			slots[16] = null;
			slots[21] = null;
			stats[6] = -1;
			stats[7] = 6;
			stats[4] |= 4;
			ActionRules.applyOpcode(11, 0, 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
			break;

		case 35:
		case 109:
		case 225:
			// Codes 35, 109 and 225 give the same empty node 225; the Block constructor builds a
			// different node for 109.
			ActionRules.initNode((short) 225, 0, 0, 0, this);
			break;

		case 39:
			ActionRules.initNode((short) 39, 1, 0, 0, this);

			slots[0] = null;
			slots[0] = new int[4];
			// clearCounts runs only after slots[0] holds a four-int array; case 74 repeats this
			// with seven entries.
			FrameBuilder.clearCounts(this);
			break;

		case 42:
			ActionRules.initNode((short) 42, 1, 0, 3, this);

			slots[0] = null;
			stats[1] = 19;
			break;

		case 43:
			ActionRules.initNode((short) 43, 0, 0, 0, this);
			break;

		case 44:
			ActionRules.initNode((short) 44, 0, 0, 2, this);
			break;

		case 45:
			ActionRules.initNode((short) 45, 1, 0, 1, this);

			slots[0] = null;
			stats[0] = -1;
			slots[0] = new int[9];
			// pushValue gets 8, 7, 6, 5, 4 and 2 in that order, with slots[0] a nine-int array and
			// stats[0] at -1; reordering the calls changes the order the values are pushed.
			LineLayout.pushValue(8, this);
			LineLayout.pushValue(7, this);
			LineLayout.pushValue(6, this);
			LineLayout.pushValue(5, this);
			LineLayout.pushValue(4, this);
			LineLayout.pushValue(2, this);
			break;

		case 48:
			ActionRules.initNode((short) 48, 0, 0, 0, this);
			break;

		case 49:
			ActionRules.initNode((short) 49, 0, 0, 4, this);

			// stats[3] is 10 here and 8 in case 104; both nodes have four stats.
			stats[3] = 10;
			break;

		case 50:
			ActionRules.initNode((short) 50, 0, 0, 0, this);
			break;

		case 54:
			ActionRules.initNode((short) 54, 0, 0, 0, this);
			break;

		case 55:
			ActionRules.initNode((short) 55, 0, 0, 0, this);
			break;

		case 59:
			ActionRules.initNode((short) 59, 2, 0, 0, this);
			break;

		case 60:
		{
			ActionRules.initNode((short) 60, 5, 0, 2, this);

			slots[2] = null;
			slots[3] = null;
			stats[1] = -1;
			mode = 1;
			// The node-159 table (seven -1 entries, stats[0] = 6, then dispatchOp) becomes
			// slots[0].
			GameState table = new GameState(159);
			slots[0] = table;
			// slots[4] gets twelve zeros.
			int[] zeros = new int[12];
			for (int i = 0; i < 12; i++)
				zeros[i] = 0;

			slots[4] = zeros;
			int[] ones = new int[12];
			for (int i = 0; i < 12; i++)
				ones[i] = 1;

			// fillRelated receives the all-ones array before it is stored in slots[1].
			LineLayout.fillRelated(0, 0, ones);
			slots[1] = ones;
			// Both pick arrays start filled with -1.
			slots[2] = new int[3];
			for (int i = 0; i < ((int[]) slots[2]).length; i++)
				((int[]) slots[2])[i] = -1;

			slots[3] = new int[3];
			for (int i = 0; i < ((int[]) slots[3]).length; i++)
				((int[]) slots[3])[i] = -1;

			// Pick three distinct values below 6
			if (((int[]) slots[2])[0] == -1)
			{
				((int[]) slots[2])[0] = ActionRules.random(false) % 6;
				// Only positions 1 and 2 are redrawn; position 0 keeps its first draw. With first
				// 2 and draws (2, 5), the pair is rejected; draws (4, 5) then give [2, 4, 5].
				do
				{
					((int[]) slots[2])[1] = ActionRules.random(false) % 6;
					((int[]) slots[2])[2] = ActionRules.random(false) % 6;
				} while (((int[]) slots[2])[0] == ((int[]) slots[2])[1] || ((int[]) slots[2])[0] == ((int[]) slots[2])[2]
						|| ((int[]) slots[2])[1] == ((int[]) slots[2])[2]);
			}
			// Pick three distinct values below 9
			if (((int[]) slots[3])[0] == -1)
			{
				((int[]) slots[3])[0] = ActionRules.random(false) % 9;
				// Same rejection loop with range 9: first 7 and draws (3, 3) are rejected, then
				// (0, 8) give [7, 0, 8].
				do
				{
					((int[]) slots[3])[1] = ActionRules.random(false) % 9;
					((int[]) slots[3])[2] = ActionRules.random(false) % 9;
				} while (((int[]) slots[3])[0] == ((int[]) slots[3])[1] || ((int[]) slots[3])[0] == ((int[]) slots[3])[2]
						|| ((int[]) slots[3])[1] == ((int[]) slots[3])[2]);
			}
			// stats[1] was -1 until this line and gets random % 8.
			int pick = ActionRules.random(false) % 8;
			stats[1] = pick;
			break;
		}

		case 67:
		{
			ActionRules.initNode((short) 67, 2, 0, 0, this);

			// Builds a node-213 list with value 3 and an encoded empty string as a Block.
			GameState list = new GameState(3, 213);
			slots[0] = list;
			Block blank = FrameBuilder.encodeString("");
			slots[1] = blank;
			break;
		}

		case 68:
			ActionRules.initNode((short) 68, 0, 0, 0, this);
			break;

		case 69:
			ActionRules.initNode((short) 69, 15, 1, 11, this);

			FrameBuilder.initObject(37, 3178593, this);
			// Same shape as case 18 with eleven stats and opcode 27.
			stats[4] |= 4;
			ActionRules.applyOpcode(27, 0, 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
			break;

		case 70:
			ActionRules.initNode((short) 70, 0, 0, 0, this);

			// Writes into the root node, not this one: positions 20 and 26 get 5, positions 22, 23
			// and 27 get 6; the new node itself stays empty.
			ClueRules.setValueAt(20, 5, ActionRules.getRoot());
			ClueRules.setValueAt(26, 5, ActionRules.getRoot());
			ClueRules.setValueAt(22, 6, ActionRules.getRoot());
			ClueRules.setValueAt(23, 6, ActionRules.getRoot());
			ClueRules.setValueAt(27, 6, ActionRules.getRoot());
			break;

		case 71:
			ActionRules.initNode((short) 71, 20, 0, 0, this);
			break;

		case 72:
			ActionRules.initNode((short) 72, 0, 0, 0, this);
			break;

		case 74:
			ActionRules.initNode((short) 74, 1, 0, 1, this);

			slots[0] = null;
			stats[0] = -1;
			slots[0] = new int[7];
			FrameBuilder.clearCounts(this);
			break;

		case 75:
		{
			ActionRules.initNode((short) 75, 8, 0, 1, this);

			GameState child = new GameState(160);
			slots[4] = child;
			GameState panel = new GameState(200);
			slots[6] = panel;
			stats[0] = 0;
			((GameState) slots[4]).slots[4] = this;
			GameState root = ActionRules.getRoot();
			// One rectangle from ClueRules.getRect is applied to both the list node 29 and the
			// detail node 163, and both are attached to the root.
			short[] layout = ClueRules.getRect(LineLayout.context);
			GameState list = new GameState(29);
			slots[7] = list;
			LineLayout.applyRect(layout, (GameState) slots[7]);
			FrameBuilder.attachChild(root, (GameState) slots[7]);
			GameState detail = new GameState(163);
			slots[5] = detail;
			GameState target = (GameState) slots[5];
			// Colors are set to the triple 0, 0, 0 before the rectangle and the attachment.
			ClueRules.setColors(ActionRules.createTriple(0, 0, 0), target);
			LineLayout.applyRect(layout, (GameState) slots[5]);
			FrameBuilder.attachChild(root, (GameState) slots[5]);
			// moveToHead runs last, after both nodes are attached to the root.
			LineLayout.moveToHead((GameState) slots[5]);
			break;
		}

		case 76:
			ActionRules.initNode((short) 76, 1, 0, 3, this);

			slots[0] = null;
			stats[1] = 19;
			break;

		case 77:
			ActionRules.initNode((short) 77, 1, 0, 0, this);
			break;

		case 79:
			ActionRules.initNode((short) 79, 1, 0, 3, this);

			slots[0] = null;
			stats[1] = 19;
			break;

		case 81:
			ActionRules.initNode((short) 81, 0, 0, 0, this);
			break;

		case 82:
			ActionRules.initNode((short) 82, 1, 0, 3, this);

			slots[0] = null;
			stats[1] = 19;
			break;

		case 83:
			ActionRules.initNode((short) 83, 0, 0, 0, this);
			break;

		case 84:
			ActionRules.initNode((short) 84, 0, 0, 0, this);
			break;

		case 87:
			ActionRules.initNode((short) 87, 1, 0, 0, this);

			slots[0] = null;
			// Three -1 entries.
			slots[0] = new int[3];
			for (int i = 0; i < ((int[]) slots[0]).length; i++)
				((int[]) slots[0])[i] = -1;

			break;

		case 89:
		{
			ActionRules.initNode((short) 89, 4, 0, 6, this);

			slots[2] = null;
			slots[3] = null;
			// stats[4] starts at 0 and slots[1] holds an empty Block.
			stats[4] = 0;
			Block buffer = new Block();
			slots[1] = buffer;
			break;
		}

		case 92:
		{
			ActionRules.initNode((short) 92, 11, 5, 2, this);

			ActionRules.initialize(this);
			// currentTimeMillis is cast to int, keeping only its low 32 bits, so the value stored
			// in LineLayout.globals.stats[0] can be negative.
			int now = (int) System.currentTimeMillis();
			LineLayout.globals.stats[0] = now;
			GameState settings = new GameState(71);
			slots[10] = settings;
			// The settings node 71 goes into slots[10] and is laid out before its mode becomes 1
			// when ClueRules.isEnabled(this) is true and 0 otherwise.
			LineLayout.layout((GameState) slots[10]);
			((GameState) slots[10]).mode = (short) (ClueRules.isEnabled(this) ? 1 : 0);
			// finishSetup runs last, after slots[10] is in place.
			ActionRules.finishSetup(this);
			break;
		}

		case 93:
			ActionRules.initNode((short) 93, 0, 0, 2, this);

			stats[0] = -1;
			stats[1] = -1;
			break;

		case 95:
			ActionRules.initNode((short) 95, 0, 0, 0, this);
			break;

		case 97:
			ActionRules.initNode((short) 97, 1, 0, 3, this);

			slots[0] = null;
			stats[1] = 19;
			break;

		case 98:
		case 136:
			// Codes 98 and 136 give an empty node 136; the int-array constructor builds a
			// different node for 98.
			ActionRules.initNode((short) 136, 0, 0, 0, this);
			break;

		case 100:
			ActionRules.initNode((short) 100, 17, 1, 6, this);

			FrameBuilder.initObject(34, 3080286, this);
			// Same shape as case 18 with stats[5] = 2 and opcode 19.
			stats[5] = 2;
			stats[4] |= 4;
			ActionRules.applyOpcode(19, 0, 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
			break;

		case 102:
		{
			ActionRules.initNode((short) 102, 2, 0, 0, this);

			slots[1] = null;
			// limit is set to 255 and copied into lastMode, so both hold 255.
			limit = 255;
			GameState grid = new GameState(153);
			slots[0] = grid;
			lastMode = limit;
			// Registers this node in LineLayout.globals.slots[4].
			LineLayout.globals.slots[4] = this;
			GameState[] items = new GameState[1];
			for (int i = 0; i < 1; i++)
				items[i] = new GameState(113);

			// slots[1] is a one-element array holding a node 113, which in turn owns a node 184.
			slots[1] = items;
			break;
		}

		case 103:
			ActionRules.initNode((short) 103, 13, 1, 6, this);

			FrameBuilder.initObject(33, 3047517, this);
			// Like case 100 but stats[5] is 0 and no opcode is applied.
			stats[5] = 0;
			stats[4] |= 4;
			break;

		case 104:
			ActionRules.initNode((short) 104, 0, 0, 4, this);

			stats[3] = 8;
			break;

		case 107:
			ActionRules.initNode((short) 107, 1, 0, 2, this);

			slots[0] = null;
			// Unlike the three-argument form of 107, this leaves slots[0] null and sets stats[0]
			// to 32.
			stats[0] = 32;
			break;

		case 108:
		{
			ActionRules.initNode((short) 108, 2, 0, 0, this);

			GameState status = new GameState(8);
			slots[1] = status;
			// Takes the first element of the shared node's slots[1], so that slot must already
			// hold a non-empty GameState array.
			GameState current = ((GameState[]) FrameBuilder.getSharedNode().slots[1])[0];
			slots[0] = current;
			mode = 1;
			// setEnabled(true) is applied to the cached entry, not to this node.
			LineLayout.setEnabled(true, LineLayout.getCachedEntry());
			break;
		}

		case 112:
			ActionRules.initNode((short) 112, 3, 0, 0, this);

			slots[0] = null;
			slots[1] = null;
			break;

		case 113:
		{
			ActionRules.initNode((short) 113, 1, 0, 0, this);

			GameState child = new GameState(184);
			slots[0] = child;
			break;
		}

		case 117:
			ActionRules.initNode((short) 117, 12, 1, 5, this);

			FrameBuilder.initObject(32, 3014748, this);
			// Bit 2 is ORed into stats[4] instead of bit 4.
			stats[4] |= 2;
			break;

		case 122:
		{
			ActionRules.initNode((short) 122, 2, 0, 1, this);

			stats[0] = 0;
			// Builds a node 158 from the int arrays at slots[1] and slots[4] of the root's
			// slots[10].slots[17]; that constructor keeps them by reference.
			GameState pair = new GameState((int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[1], (int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[4]);
			slots[1] = pair;
			break;
		}

		case 123:
		{
			ActionRules.initNode((short) 123, 1, 0, 0, this);

			// Current date and time: year, month, day, hour, minute, second
			slots[0] = new int[6];
			Calendar instance = Calendar.getInstance();
			((int[]) slots[0])[1] = instance.get(Calendar.MONTH) + 1;
			((int[]) slots[0])[2] = instance.get(Calendar.DAY_OF_MONTH);
			((int[]) slots[0])[0] = instance.get(Calendar.YEAR);
			((int[]) slots[0])[3] = instance.get(Calendar.HOUR_OF_DAY);
			((int[]) slots[0])[4] = instance.get(Calendar.MINUTE);
			((int[]) slots[0])[5] = instance.get(Calendar.SECOND);
			break;
		}

		case 126:
			ActionRules.initNode((short) 126, 1, 0, 2, this);

			// Fixed start values: stats[0] is 183 and selection is 31.
			stats[0] = 183;
			selection = 31;
			break;

		case 128:
			ActionRules.initNode((short) 128, 0, 0, 0, this);
			break;

		case 129:
			ActionRules.initNode((short) 129, 0, 0, 0, this);
			break;

		case 130:
			ActionRules.initNode((short) 130, 2, 0, 1, this);

			ActionRules.clearSlots(this);
			break;

		case 131:
			ActionRules.initNode((short) 131, 5, 0, 6, this);

			mode = 0;
			break;

		case 132:
			ActionRules.initNode((short) 132, 23, 3, 5, this);

			FrameBuilder.initObject(35, 3113055, this);
			// Plain assignment, unlike the ORs in neighbouring cases, so stats[4] is exactly 4
			// afterwards.
			stats[4] = 4;
			break;

		case 133:
			ActionRules.initNode((short) 133, 0, 0, 0, this);
			break;

		case 135:
		{
			ActionRules.initNode((short) 135, 1, 0, 0, this);

			slots[0] = null;
			mode = 31;
			selection = 2;
			short[] ids = new short[4];
			// The four ids 7, 28, 31 and 38 are copied one by one into a fresh short array in
			// slots[0].
			ids[0] = 7;
			ids[1] = 28;
			ids[2] = 31;
			ids[3] = 38;
			slots[0] = new short[4];
			for (int i = 0; i < 4; i++)
				((short[]) slots[0])[i] = ids[i];

			break;
		}

		case 140:
			ActionRules.initNode((short) 140, 8, 3, 2, this);

			LineLayout.markDirty(this);
			timer = -1;
			// flags[1] starts at 1 in a three-flag node.
			flags[1] = 1;
			break;

		case 141:
		case 202:
			// Codes 141 and 202 give an empty node 141.
			ActionRules.initNode((short) 141, 0, 0, 0, this);
			break;

		case 145:
			ActionRules.initNode((short) 145, 1, 0, 0, this);
			break;

		case 147:
			ActionRules.initNode((short) 147, 0, 0, 0, this);
			break;

		case 148:
			ActionRules.initNode((short) 148, 5, 6, 0, this);

			LineLayout.markDirty(this);
			timer = -1;
			// flags[4] is -1 in a six-flag node.
			flags[4] = -1;
			break;

		case 149:
			ActionRules.initNode((short) 149, 0, 0, 0, this);
			break;

		case 151:
			ActionRules.initNode((short) 151, 0, 0, 0, this);
			break;

		case 152:
			ActionRules.initNode((short) 152, 0, 0, 0, this);
			break;

		case 153:
			ActionRules.initNode((short) 153, 2, 0, 1, this);

			// A four-entry GameState array, all null, and four ints.
			slots[0] = new GameState[4];
			slots[1] = new int[4];
			break;

		case 156:
			ActionRules.initNode((short) 156, 5, 1, 0, this);

			LineLayout.markDirty(this);
			timer = -1;
			break;

		case 159:
			ActionRules.initNode((short) 159, 1, 0, 1, this);

			slots[0] = null;
			// Seven -1 entries and stats[0] = 6 are in place before dispatchOp runs.
			stats[0] = 6;
			slots[0] = new int[7];
			for (int i = 0; i < ((int[]) slots[0]).length; i++)
				((int[]) slots[0])[i] = -1;

			FrameBuilder.dispatchOp(this);
			break;

		case 160:
			ActionRules.initNode((short) 160, 5, 1, 0, this);

			LineLayout.markDirty(this);
			timer = -1;
			break;

		case 163:
			ActionRules.initNode((short) 163, 3, 0, 0, this);

			LineLayout.markDirty(this);
			// A three-short array in slots[2].
			slots[2] = new short[3];
			break;

		case 164:
		{
			ActionRules.initNode((short) 164, 1, 0, 0, this);

			// Owns a node 16 with an empty String.
			GameState text = new GameState(16);
			slots[0] = text;
			break;
		}

		case 165:
		{
			ActionRules.initNode((short) 165, 1, 0, 3, this);

			stats[1] = 65536;
			stats[0] = 0;
			// Vector(0, 32) starts with no capacity and grows by 32 elements each time it fills;
			// stats[1] starts at 65536 and stats[0] at 0.
			Vector queue = new Vector<>(0, 32);
			slots[0] = queue;
			break;
		}

		case 170:
			ActionRules.initNode((short) 170, 0, 0, 0, this);
			break;

		case 171:
			ActionRules.initNode((short) 171, 16, 1, 8, this);

			FrameBuilder.initObject(38, 3211362, this);
			// Four slots are cleared after initObject and stats[6] is 0 before bit 4 is ORed in.
			slots[13] = null;
			slots[11] = null;
			slots[12] = null;
			slots[15] = null;
			stats[6] = 0;
			stats[4] |= 4;
			break;

		case 173:
			ActionRules.initNode((short) 173, 2, 0, 0, this);

			LineLayout.clearImage(this);
			break;

		case 176:
			ActionRules.initNode((short) 176, 0, 0, 0, this);
			break;

		case 178:
			ActionRules.initNode((short) 178, 0, 0, 0, this);
			break;

		case 180:
			ActionRules.initNode((short) 180, 0, 0, 0, this);
			break;

		case 181:
			ActionRules.initNode((short) 181, 2, 0, 0, this);
			break;

		case 182:
			ActionRules.initNode((short) 182, 0, 0, 0, this);
			break;

		case 184:
			ActionRules.initNode((short) 184, 2, 0, 0, this);

			lastMode = 255;
			break;

		case 185:
			ActionRules.initNode((short) 185, 5, 0, 0, this);

			slots[0] = null;
			slots[2] = null;
			slots[3] = null;
			slots[4] = null;
			slots[1] = null;
			// Five boolean arrays of sizes 13, 12, 12, 12 and 12, all ending false.
			slots[0] = new boolean[13];
			slots[2] = new boolean[12];
			slots[3] = new boolean[12];
			slots[4] = new boolean[12];
			for (int i = 0; i < ((boolean[]) slots[4]).length; i++)
				((boolean[]) slots[4])[i] = false;

			slots[1] = new boolean[12];
			for (int i = 0; i < ((boolean[]) slots[1]).length; i++)
				((boolean[]) slots[1])[i] = false;

			for (int i = 0; i < ((boolean[]) slots[0]).length; i++)
				((boolean[]) slots[0])[i] = false;

			for (int i = 0; i < ((boolean[]) slots[2]).length; i++)
				((boolean[]) slots[2])[i] = false;

			for (int i = 0; i < ((boolean[]) slots[3]).length; i++)
				((boolean[]) slots[3])[i] = false;

			break;

		case 186:
		{
			ActionRules.initNode((short) 186, 3, 0, 3, this);

			stats[0] = -1;
			stats[1] = 6;
			stats[2] = 9;
			// Vector(10) starts with room for ten entries; stats hold -1, 6 and 9.
			Vector entries = new Vector<>(10);
			slots[2] = entries;
			break;
		}

		case 187:
			ActionRules.initNode((short) 187, 0, 0, 0, this);
			break;

		case 188:
			ActionRules.initNode((short) 188, 0, 0, 0, this);
			break;

		case 189:
			ActionRules.initNode((short) 189, 1, 0, 1, this);

			slots[0] = null;
			stats[0] = -1;
			// Three null GameState entries.
			slots[0] = new GameState[3];
			for (int i = 0; i < ((GameState[]) slots[0]).length; i++)
				((GameState[]) slots[0])[i] = null;

			break;

		case 191:
		{
			ActionRules.initNode((short) 191, 1, 0, 0, this);

			Vector entries = new Vector<>(10);
			slots[0] = entries;
			break;
		}

		case 192:
			ActionRules.initNode((short) 192, 3, 1, 0, this);

			LineLayout.markDirty(this);
			break;

		case 195:
			ActionRules.initNode((short) 195, 0, 0, 0, this);
			break;

		case 196:
		{
			ActionRules.initNode((short) 196, 10, 4, 1, this);

			LineLayout.markDirty(this);
			slots[9] = null;
			slots[2] = null;
			slots[4] = null;
			// flags[0] is 0, flags[2] is 1 and slots[6] holds an empty Block.
			flags[0] = 0;
			Block buffer = new Block();
			slots[6] = buffer;
			flags[2] = 1;
			break;
		}

		case 197:
			ActionRules.initNode((short) 197, 1, 0, 0, this);

			LineLayout.clearImage(this);
			break;

		case 199:
			ActionRules.initNode((short) 199, 0, 0, 0, this);
			break;

		case 200:
			ActionRules.initNode((short) 200, 3, 0, 1, this);

			slots[1] = null;
			slots[2] = null;
			// Nine and four null GameState entries.
			slots[1] = new GameState[9];
			slots[2] = new GameState[4];
			break;

		case 207:
			ActionRules.initNode((short) 207, 0, 0, 0, this);
			break;

		case 208:
			ActionRules.initNode((short) 208, 10, 1, 5, this);

			FrameBuilder.initObject(36, 3145824, this);
			// Bit 1 is ORed into stats[4].
			stats[4] |= 1;
			break;

		case 209:
		{
			ActionRules.initNode((short) 209, 2, 0, 0, this);

			slots[1] = null;
			Block empty = new Block();
			// The library child uses the Block constructor's non-109 path, so it becomes a node
			// 111 holding a copy of "gamelib" appended to an empty Block.
			GameState library = new GameState(ActionRules.appendCopy(FrameBuilder.encodeString("gamelib").chars, empty), 111);
			slots[0] = library;
			// A 183-entry GameState array, all null.
			slots[1] = new GameState[183];
			short platform = FrameBuilder.getLocale();
			GameState root = ActionRules.getRoot();
			GameState extra;
			// Locale codes 28 and 31 both yield a node 226; any other code gives null.
			if (28 == platform)
			{
				extra = new GameState(226);
			} else if (31 == platform)
			{
				extra = new GameState(226);
			} else
			{
				extra = null;
			}
			root.slots[9] = null;
			// root.slots[9] is overwritten each time this node is built, so any earlier value
			// there is dropped.
			root.slots[9] = extra;
			break;
		}

		case 210:
			ActionRules.initNode((short) 210, 1, 0, 3, this);

			slots[0] = null;
			stats[1] = 19;
			break;

		case 211:
			ActionRules.initNode((short) 211, 2, 0, 0, this);
			break;

		case 216:
			ActionRules.initNode((short) 216, 0, 0, 0, this);
			break;

		case 217:
		{
			ActionRules.initNode((short) 217, 8, 0, 1, this);

			Vector queue = new Vector<>(0, 32);
			slots[7] = queue;
			break;
		}

		case 218:
			ActionRules.initNode((short) 218, 0, 0, 0, this);
			break;

		case 220:
			ActionRules.initNode((short) 220, 0, 0, 0, this);
			break;

		case 222:
		{
			ActionRules.initNode((short) 222, 5, 0, 3, this);

			// stats hold -1, 8, -1; three Vectors with starting capacities 10, 10 and 2 go into
			// slots 3, 4 and 2.
			stats[1] = 8;
			stats[2] = -1;
			stats[0] = -1;
			Vector first = new Vector<>(10);
			slots[3] = first;
			Vector second = new Vector<>(10);
			slots[4] = second;
			Vector third = new Vector<>(2);
			slots[2] = third;
			break;
		}

		case 223:
			ActionRules.initNode((short) 223, 0, 0, 0, this);
			break;

		case 224:
		{
			ActionRules.initNode((short) 224, 4, 0, 0, this);

			Block staticName = new Block(FrameBuilder.encodeString("static"));
			slots[1] = staticName;
			Block wapName = new Block(FrameBuilder.encodeString("wap"));
			slots[3] = wapName;
			Block wapStaticName = new Block(FrameBuilder.encodeString("wapstatic"));
			slots[2] = wapStaticName;
			new Block(FrameBuilder.encodeString(""));
			Block nullName = new Block(FrameBuilder.encodeString("NULL"));
			// Slot order is NULL at 0, static at 1, wapstatic at 2 and wap at 3, which is not the
			// order the Blocks are created.
			slots[0] = nullName;
			break;
		}

		case 226:
			ActionRules.initNode((short) 226, 0, 0, 0, this);
			break;

		case 227:
			ActionRules.initNode((short) 227, 0, 0, 0, this);
			break;

		case 228:
			ActionRules.initNode((short) 228, 2, 0, 1, this);
			break;

		case 230:
			ActionRules.initNode((short) 230, 5, 1, 1, this);

			LineLayout.markDirty(this);
			// One-int array in slots[4].
			slots[4] = new int[1];
			break;

		case 231:
			ActionRules.initNode((short) 231, 0, 0, 0, this);
			break;

		default:
			// Unlisted codes give node 233 and have clearImage applied.
			ActionRules.initNode((short) 233, 3, 0, 0, this);

			LineLayout.clearImage(this);
			break;
		}
	}

	/**
	 * Builds nodes sized or seeded by one int; for 88, 198 and 213 the value is an array length,
	 * so a negative value throws NegativeArraySizeException.
	 */
	public GameState(int value, int type)
	{
		switch (type)
		{
		case 94:
			ActionRules.initNode((short) 94, 3, 0, 1, this);

			stats[0] = value;
			break;

		case 88:
			ActionRules.initNode((short) 88, 3, 0, 1, this);

			slots[1] = null;
			slots[2] = null;
			slots[0] = null;
			stats[0] = value;
			// value null GameState entries; slots[1] and slots[2] get 2 and 7 null row references,
			// so each row must be allocated before use.
			slots[0] = new GameState[stats[0]];
			for (int i = 0; i < ((GameState[]) slots[0]).length; i++)
			{
				((GameState[]) slots[0])[i] = null;
			}

			slots[1] = new int[2][];
			for (int i = 0; i < ((int[][]) slots[1]).length; i++)
				((int[][]) slots[1])[i] = null;

			slots[2] = new int[7][];
			for (int i = 0; i < ((int[][]) slots[2]).length; i++)
				((int[][]) slots[2])[i] = null;

			break;

		case 229:
			ActionRules.initNode((short) 229, 1, 0, 2, this);

			slots[0] = null;
			stats[1] = value;
			// Twenty -1 entries with value in stats[1].
			slots[0] = new int[20];
			for (int i = 0; i < ((int[]) slots[0]).length; i++)
			{
				((int[]) slots[0])[i] = -1;
			}

			break;

		case 114:
			ActionRules.initNode((short) 114, 0, 0, 1, this);

			stats[0] = value;
			break;

		// The default label sits before case 213, but Java picks it only when no case matches, so
		// 213 is still reached.
		default:
			ActionRules.initNode((short) 198, 1, 0, 2, this);

			slots[0] = null;
			stats[0] = value;
			// A byte array of value entries, with value also kept in stats[0].
			slots[0] = new byte[value];
			break;

		case 213:
			ActionRules.initNode((short) 213, 1, 0, 3, this);

			slots[0] = null;
			stats[2] = -1;
			// stats[2] ends as value - 1, for example 2 when value is 3; the -1 written just
			// before does not survive.
			stats[2] = value - 1;
			GameState entries[] = new GameState[value];
			for (int i = 0; i < value; i++)
			{
				GameState entry = new GameState(39);
				entries[i] = entry;
			}

			slots[0] = entries;
			// This loop sets each element back to null, so slots[0] ends as value null entries;
			// the node-39 entries built above are not kept.
			for (int i = 0; i < ((GameState[]) slots[0]).length; i++)
			{
				((GameState[]) slots[0])[i] = null;
			}

			break;
		}
	}

	/**
	 * Builds object nodes carrying an extra value in stats[5]; each case calls initObject before
	 * writing stats, so these writes take effect over anything it stored.
	 */
	public GameState(int count, int id, int value, int type)
	{
		switch (type)
		{
		case 37:
			ActionRules.initNode((short) 37, 11, 1, 7, this);

			FrameBuilder.initObject(count, id, this);
			stats[5] = value;
			stats[4] = 1;
			break;

		case 166:
			ActionRules.initNode((short) 166, 20, 2, 6, this);

			FrameBuilder.initObject(count, id, this);
			// Code 166 matches the one-argument group: flags[1] = 1, stats[4] = 2, plus value in
			// stats[5].
			flags[1] = 1;
			stats[4] = 2;
			stats[5] = value;
			break;

		case 144:
			ActionRules.initNode((short) 144, 10, 1, 7, this);

			FrameBuilder.initObject(count, id, this);
			stats[5] = value;
			stats[4] = 1;
			break;

		default:
			// Unlisted codes give node 168 with stats[4] ending at 1.
			ActionRules.initNode((short) 168, 11, 1, 7, this);

			FrameBuilder.initObject(count, id, this);
			stats[5] = value;
			stats[4] = 1;
			stats[4] |= 1;
			break;
		}
	}

	public GameState(int values[], int type)
	{
		switch (type)
		{
		case 2:
			ActionRules.initNode((short) 2, 8, 0, 3, this);

			// Code 2 and the default both hand the array to initLayout and differ only in node
			// code and slot count, 8 against 7.
			ActionRules.initLayout(values, this);
			break;

		case 98:
			ActionRules.initNode((short) 98, 1, 0, 2, this);

			// The caller's array is stored, not copied, and its first element goes to stats[1], so
			// an empty array throws ArrayIndexOutOfBoundsException.
			slots[0] = values;
			stats[0] = 0;
			stats[1] = ((int[]) slots[0])[0];
			break;

		default:
			ActionRules.initNode((short) 215, 7, 0, 3, this);

			ActionRules.initLayout(values, this);
			break;
		}
	}

	/**
	 * Produces node 114 holding a duration in seconds in stats[0].
	 */
	public GameState(int days, int hours, int minutes, int seconds, int type)
	{
		ActionRules.initNode((short) 114, 0, 0, 1, this);

		// Total seconds, capped at 8639999
		int total = hours * 3600 + days * 86400 + minutes * 60 + seconds;
		if (total >= 8639999)
		{
			// Totals at or above the cap are clamped: 100 days gives 8640000, which becomes
			// 8639999.
			total = 8639999;
		}
		stats[0] = total;
	}

	public GameState(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int type)
	{
		// Type 61 passes the four points to ClueRules.init in argument order; any other type
		// passes them as points 1, 4, 2, 3 and builds node 150 with the same sizes.
		if (type != 61)
		{
			ActionRules.initNode((short) 150, 15, 2, 11, this);

			ClueRules.init(x1, y1, x4, y4, x2, y2, x3, y3, this);
		} else
		{
			ActionRules.initNode((short) 61, 15, 2, 11, this);

			ClueRules.init(x1, y1, x2, y2, x3, y3, x4, y4, this);
		}
	}

	public GameState(int count, int id, int first, int second, int third, int type)
	{
		ActionRules.initNode((short) 46, 22, 3, 10, this);

		// initItem runs with flag false before the three extra values go to stats[9], stats[7] and
		// stats[8] and flags[1] is cleared, so these writes override it.
		FrameBuilder.initItem(count, id, false, this);
		stats[9] = first;
		stats[7] = second;
		stats[8] = third;
		flags[1] = 0;
	}

	public GameState(int count, int id, boolean flag, int type)
	{
		// Code 85 stores its arguments directly, with the flag as 1 or 0 in flags[1]; every other
		// code goes through initItem as node 119 with the given flag.
		switch (type)
		{
		default:
			ActionRules.initNode((short) 119, 21, 3, 7, this);

			FrameBuilder.initItem(count, id, flag, this);
			break;

		case 85:
			ActionRules.initNode((short) 85, 8, 2, 2, this);

			LineLayout.markDirty(this);
			timer = -1;
			stats[0] = count;
			flags[1] = (short) (flag ? 1 : 0);
			stats[1] = id;
			break;
		}
	}

	public GameState(Block block, int type)
	{
		if (type != 109)
		{
			// Any type but 109 yields node 111: a copy of block in slots[1], slots[2] null, then
			// ensureChild.
			ActionRules.initNode((short) 111, 3, 0, 1, this);

			slots[2] = null;
			Block name = new Block(block);
			slots[1] = name;
			ClueRules.ensureChild(this);
		} else
		{
			ActionRules.initNode((short) 109, 3, 0, 5, this);

			slots[0] = new byte[4];
			Block path = new Block();
			slots[1] = path;
			Block target = (Block) slots[1];
			Block suffix = LineLayout.wrapShort((short) 47);
			// block's characters are combined with the wrapShort(47) Block, and that result with
			// the wrapShort(46) Block by a second appendCopy; the full result is copied into
			// slots[1] before openChunk(0, this).
			Block joined = ActionRules.appendCopy(block.chars, suffix);
			Block prefix = LineLayout.wrapShort((short) 46);
			Block full = ActionRules.appendCopy(prefix.chars, joined);
			ClueRules.copyText(full, target);
			ClueRules.openChunk(0, this);
			// The two header ints are read only when openChunk left an InputStream in slots[2].
			if ((InputStream) slots[2] != null)
			{
				stats[1] = 4096;
				stats[4] = stats[1];
				int first = FrameBuilder.readInt(this);
				int second = FrameBuilder.readInt(this);
				// stats[2] advances by 8 after the two reads.
				stats[2] += 8;
				// first 0 and second 500 set stats[4], stats[3] and stats[1] all to 500; first 300
				// and second 200 give 200 for all three; first 100 and second 500 give 100, 100
				// and 500.
				if (first == 0 || second < first)
					first = second;
				stats[4] = first;
				stats[1] = second;
				stats[3] = first;
				// seekTo(0) runs after the reads.
				ClueRules.seekTo(0, this);
			}
		}
	}

	public GameState(int first[], int second[])
	{
		// Keeps both arrays by reference in slots[1] and slots[2], with stats[0] and stats[1] at
		// -1 and twelve -1 entries in slots[0].
		ActionRules.initNode((short) 158, 3, 0, 2, this);

		slots[0] = null;
		slots[1] = first;
		slots[2] = second;
		stats[0] = -1;
		stats[1] = -1;
		slots[0] = new int[12];
		for (int i = 0; i < ((int[]) slots[0]).length; i++)
		{
			((int[]) slots[0])[i] = -1;
		}
	}

	public GameState(int cells[], int stride, int width, int height)
	{
		ActionRules.initNode((short) 179, 6, 0, 4, this);

		slots[4] = null;
		slots[5] = null;
		slots[0] = null;
		slots[1] = null;
		slots[2] = null;
		slots[3] = null;
		// cells is stored by reference; stats[0] is height, stats[2] stride and stats[3] width,
		// and stats[1] stays -1 until a kind-2 cell is found.
		slots[4] = cells;
		stats[2] = stride;
		stats[0] = height;
		stats[3] = width;
		stats[1] = -1;
		// One 12 by 12 int matrix and four 12 by 12 byte matrices are filled with -1; the size 12
		// is fixed and does not follow width or height.
		slots[5] = new int[12][12];
		for (int row = 0; row < ((int[][]) slots[5]).length; row++)
		{
			for (int col = 0; col < ((int[][]) slots[5])[row].length; col++)
				((int[][]) slots[5])[row][col] = -1;

		}

		slots[0] = new byte[12][12];
		for (int row = 0; row < ((byte[][]) slots[0]).length; row++)
		{
			for (int col = 0; col < ((byte[][]) slots[0])[row].length; col++)
				((byte[][]) slots[0])[row][col] = -1;

		}

		slots[1] = new byte[12][12];
		for (int row = 0; row < ((byte[][]) slots[1]).length; row++)
		{
			for (int col = 0; col < ((byte[][]) slots[1])[row].length; col++)
				((byte[][]) slots[1])[row][col] = -1;

		}

		slots[2] = new byte[12][12];
		for (int row = 0; row < ((byte[][]) slots[2]).length; row++)
		{
			for (int col = 0; col < ((byte[][]) slots[2])[row].length; col++)
				((byte[][]) slots[2])[row][col] = -1;

		}

		slots[3] = new byte[12][12];
		for (int row = 0; row < ((byte[][]) slots[3]).length; row++)
		{
			for (int col = 0; col < ((byte[][]) slots[3])[row].length; col++)
				((byte[][]) slots[3])[row][col] = -1;

		}

		// Every cell is visited; a neighbour at x + 1 or y + 1 past the last column or row counts
		// as not flagged and not of a linked type.
		for (int x = 0; x < stats[3]; x++)
		{
			for (int y = 0; y < stats[0]; y++)
			{
				// A flagged cell links to a flagged right or lower neighbour when sameCell is
				// false and getCell is above -1 for both; the vertical link passes the lower cell
				// first, the horizontal one the left cell first.
				if (FrameBuilder.isCellFlagged(x, y, this))
				{
					if (FrameBuilder.isCellFlagged(x + 1, y, this) && !LineLayout.sameCell(x, y, x + 1, y, this) && LineLayout.getCell(x + 1, y, this) > -1 && LineLayout.getCell(x, y, this) > -1)
					{
						ClueRules.linkNodes(x, y, x + 1, y, this);
					}
					if (FrameBuilder.isCellFlagged(x, y + 1, this) && !LineLayout.sameCell(x, y, x, y + 1, this) && LineLayout.getCell(x, y + 1, this) > -1 && LineLayout.getCell(x, y, this) > -1)
					{
						ClueRules.linkNodes(x, y + 1, x, y, this);
					}
				}
				// Cell of kind 2 inside the grid
				int marked;
				if (y >= 0 && y < stats[0])
				{
					if (x >= 0 && x < stats[3])
					{
						// Cell (x, y) starts at stride * (y * width + x) and the element after it
						// is compared with 2; with stride 3 and width 5, cell (2, 1) reads index 3
						// * (1 * 5 + 2) + 1 = 22.
						if (((int[]) slots[4])[stats[2] * (y * stats[3] + x) + 1] == 2)
							marked = 1;
						else
							marked = 0;
					} else
					{
						marked = 0;
					}
				} else
				{
					marked = 0;
				}
				if (marked != 0)
				{
					// stats[1] keeps getCell of the last kind-2 cell visited; x is the outer loop,
					// so that is the cell with the largest x and, among those, the largest y.
					int entry = LineLayout.getCell(x, y, this);
					stats[1] = entry;
				}
				// This pass checks bounds itself and uses isInRangeType on both cells with the
				// same sameCell and getCell conditions; both links here pass the earlier cell
				// first.
				if (x + 1 < stats[3] && FrameBuilder.isInRangeType(x, y, this) && FrameBuilder.isInRangeType(x + 1, y, this) && !LineLayout.sameCell(x, y, x + 1, y, this) && LineLayout.getCell(x + 1, y, this) > -1 && LineLayout.getCell(x, y, this) > -1)
				{
					ClueRules.linkNodes(x, y, x + 1, y, this);
				}
				if (y + 1 < stats[0] && FrameBuilder.isInRangeType(x, y, this) && FrameBuilder.isInRangeType(x, y + 1, this) && !LineLayout.sameCell(x, y, x, y + 1, this) && LineLayout.getCell(x, y + 1, this) > -1 && LineLayout.getCell(x, y, this) > -1)
				{
					ClueRules.linkNodes(x, y, x, y + 1, this);
				}
			}

		}

		// Each diagonal entry of the int matrix is set to 0 after all linking.
		for (int row = 0; row < 12; row++)
		{
			((int[][]) slots[5])[row][row] = 0;
			for (int col = 0; col < 12; col++)
			{
				// Where slots[2] has a value, slots[0] becomes the truncated mean of the two: 5
				// and -1 give 2, 6 and 3 give 4; slots[3] merges into slots[1] the same way.
				if (((byte[][]) slots[2])[row][col] != -1)
				{
					((byte[][]) slots[0])[row][col] = (byte) ((((byte[][]) slots[2])[row][col] + ((byte[][]) slots[0])[row][col]) / 2);
				}
				if (((byte[][]) slots[3])[row][col] != -1)
				{
					((byte[][]) slots[1])[row][col] = (byte) ((((byte[][]) slots[3])[row][col] + ((byte[][]) slots[1])[row][col]) / 2);
				}
			}

		}

	}

	public GameState(Block first, Block second)
	{
		ActionRules.initNode((short) 36, 2, 0, 1, this);

		// Node 36 is filled entirely by ClueRules.initPair with false.
		ClueRules.initPair(first, second, false, this);
	}

	public GameState(int table[][], int size)
	{
		ActionRules.initNode((short) 26, 3, 0, 2, this);

		slots[2] = null;
		slots[0] = null;
		slots[1] = null;
		// table is kept by reference; two int arrays of length size exist before clearCounts runs,
		// and a negative size throws NegativeArraySizeException.
		slots[2] = table;
		stats[1] = size;
		stats[0] = -1;
		slots[0] = new int[stats[1]];
		slots[1] = new int[stats[1]];
		FrameBuilder.clearCounts(this);
	}

	public GameState(Block block, byte access, int length)
	{
		ActionRules.initNode((short) 35, 3, 0, 4, this);

		// Node 35 is loaded by ClueRules.loadFromRecordStore with the block, access byte and
		// length, passing true.
		ClueRules.loadFromRecordStore(block, access, length, true, this);
	}

	public GameState(Block first, Block second, Block third, Block fourth, short values[], Block fifth, GameState owner, int type)
	{
		ActionRules.initNode((short) 22, 5, 0, 0, this);

		Block firstCopy = new Block(first);
		slots[1] = firstCopy;
		new Block(second);
		Block fifthCopy = new Block(fifth);
		slots[2] = fifthCopy;
		new Block(fourth);
		Block thirdCopy = new Block(third);
		slots[3] = thirdCopy;
		// The first three entries of values are copied into a new array, so values needs at least
		// three elements and later changes to the caller's array do not reach this node; owner is
		// stored as is.
		short copy[] = new short[3];
		copy[0] = values[0];
		copy[1] = values[1];
		copy[2] = values[2];
		slots[4] = copy;
		slots[0] = owner;
	}

	public GameState(GameState gamestate, GameState gamestate1, int type)
	{
		// 161 and 134 store the pair, 34 builds two counters and an eight-int array, 146 and 63
		// use ClueRules.linkAndReset, and 53 and any other code use the three-argument
		// ActionRules.initNode.
		if (type != 161)
		{
			if (type != 53)
			{
				if (type != 146)
				{
					if (type != 134)
					{
						if (type != 34)
						{
							if (type != 63)
							{
								ActionRules.initNode((short) 201, 13, 2, 5, this);

								ActionRules.initNode(gamestate, gamestate1, this);
							} else
							{
								ActionRules.initNode((short) 63, 28, 4, 7, this);

								ClueRules.linkAndReset(gamestate, gamestate1, this);
							}
						} else
						{
							ActionRules.initNode((short) 34, 5, 0, 1, this);

							slots[4] = null;
							slots[1] = gamestate;
							slots[0] = gamestate1;
							// Each new GameState(0, 114) is a node 114 with stats[0] = 0;
							// resetState runs only after all five slots are filled.
							slots[2] = new GameState(0, 114);
							slots[3] = new GameState(0, 114);
							slots[4] = new int[8];
							ClueRules.resetState(this);
						}
					} else
					{
						ActionRules.initNode((short) 134, 2, 0, 0, this);

						slots[0] = gamestate;
						slots[1] = gamestate1;
					}
				} else
				{
					ActionRules.initNode((short) 146, 28, 5, 7, this);

					ClueRules.linkAndReset(gamestate, gamestate1, this);
					// Only 146 sets flags[4] to 1 and flags[3] to 0 after linkAndReset.
					flags[4] = 1;
					flags[3] = 0;
				}
			} else
			{
				ActionRules.initNode((short) 53, 35, 2, 7, this);

				ActionRules.initNode(gamestate, gamestate1, this);
				// Code 53 clears five slots after ActionRules.initNode, overriding it, and sets
				// stats[6] to -1.
				slots[19] = null;
				slots[23] = null;
				slots[33] = null;
				slots[27] = null;
				slots[24] = null;
				stats[6] = -1;
			}
		} else
		{
			ActionRules.initNode((short) 161, 2, 0, 0, this);

			slots[0] = gamestate;
			slots[1] = gamestate1;
		}
	}

	public GameState(GameState owner, int first, int second)
	{
		ActionRules.initNode((short) 120, 18, 4, 10, this);

		// owner is kept in both slots[0] and slots[3]; first and second go to stats[1] and
		// stats[6].
		slots[0] = owner;
		slots[17] = null;
		stats[1] = first;
		stats[6] = second;
		stats[4] = 0;
		slots[3] = owner;
		stats[0] = -1;
		stats[3] = 0;
	}

	public GameState(GameState gamestate, GameState gamestate1, GameState gamestate2, GameState gamestate3, GameState gamestate4, GameState gamestate5, GameState gamestate6, GameState gamestate7, int type)
	{
		if (type != 91)
		{
			ActionRules.initNode((short) 33, 8, 0, 2, this);

			// Both branches pass gamestate6, not gamestate5, as the fifth bind argument, and store
			// gamestate4 and gamestate5 in slots 6 and 5.
			ClueRules.bind(gamestate, gamestate1, gamestate2, gamestate3, gamestate6, this);
			slots[6] = gamestate4;
			slots[5] = gamestate5;
			slots[7] = gamestate7;
			ActionRules.applyOpcode(12, 0, 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
			ClueRules.advanceState((GameState) slots[6]);
			// Other codes keep gamestate7, apply opcode 12, advance slots[6], then choose state 4
			// when ClueRules.isReady(slots[7]) is true and 1 otherwise; slots[2] is not assigned
			// here, so it must hold a GameState after the earlier calls.
			if (ClueRules.isReady((GameState) slots[7]))
			{
				FrameBuilder.setState(4, (GameState) slots[2]);
			} else
			{
				FrameBuilder.setState(1, (GameState) slots[2]);
			}
		} else
		{
			ActionRules.initNode((short) 91, 7, 0, 2, this);

			ClueRules.bind(gamestate, gamestate1, gamestate2, gamestate3, gamestate6, this);
			slots[6] = gamestate4;
			slots[5] = gamestate5;
			ActionRules.applyOpcode(3, 0, 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
			// Code 91 skips gamestate7, applies opcode 3 and always sets state 4.
			FrameBuilder.setState(4, (GameState) slots[2]);
		}
	}

	/**
	 * Wraps one related node: most codes keep it in slots[0], 142 in slots[2] and 154 in
	 * slots[22]; unlisted codes give node 47.
	 */
	public GameState(GameState gamestate, int type)
	{
		switch (type)
		{
		default:
			ActionRules.initNode((short) 47, 3, 0, 0, this);

			slots[0] = gamestate;
			break;

		case 52:
			ActionRules.initNode((short) 52, 5, 0, 0, this);

			slots[0] = gamestate;
			slots[4] = null;
			slots[3] = null;
			break;

		case 64:
			ActionRules.initNode((short) 64, 5, 0, 0, this);

			slots[0] = gamestate;
			slots[4] = null;
			slots[3] = null;
			break;

		case 1:
			ActionRules.initNode((short) 1, 5, 0, 2, this);

			slots[0] = gamestate;
			stats[1] = 0;
			break;

		case 80:
			ActionRules.initNode((short) 80, 4, 0, 3, this);

			slots[0] = gamestate;
			slots[3] = null;
			stats[1] = 2;
			mode = 1;
			stats[2] = 4;
			// Three false entries, with stats[1] at 2, stats[2] at 4 and mode 1.
			slots[3] = new boolean[3];
			for (int i = 0; i < ((boolean[]) slots[3]).length; i++)
				((boolean[]) slots[3])[i] = false;

			break;

		case 4:
			ActionRules.initNode((short) 4, 9, 0, 1, this);

			slots[0] = gamestate;
			slots[7] = null;
			stats[0] = 0;
			// selection, mode and limit all start at 1.
			selection = 1;
			mode = 1;
			limit = 1;
			break;

		case 142:
			ActionRules.initNode((short) 142, 3, 0, 0, this);

			slots[2] = gamestate;
			break;

		case 86:
			ActionRules.initNode((short) 86, 6, 0, 0, this);

			slots[0] = gamestate;
			slots[4] = null;
			slots[5] = null;
			mode = 1;
			break;

		case 138:
			ActionRules.initNode((short) 138, 8, 0, 1, this);

			slots[0] = gamestate;
			slots[7] = null;
			slots[6] = null;
			stats[0] = 0;
			break;

		case 143:
			ActionRules.initNode((short) 143, 8, 0, 4, this);

			slots[0] = gamestate;
			stats[1] = -1;
			stats[2] = -1;
			stats[0] = 0;
			break;

		case 214:
			ActionRules.initNode((short) 214, 5, 0, 2, this);

			slots[0] = gamestate;
			stats[1] = 0;
			break;

		case 154:
			ActionRules.initNode((short) 154, 23, 3, 7, this);

			// 154 first builds an item through initItem with fixed count 29, then stores the node
			// and ORs bit 2 into stats[4].
			FrameBuilder.initItem(29, 2850903, false, this);
			slots[22] = gamestate;
			stats[4] |= 2;
			break;

		case 177:
			ActionRules.initNode((short) 177, 4, 0, 2, this);

			slots[0] = gamestate;
			break;

		case 167:
			ActionRules.initNode((short) 167, 7, 0, 2, this);

			slots[0] = gamestate;
			slots[3] = null;
			stats[0] = 0;
			stats[1] = 2;
			break;

		case 183:
			ActionRules.initNode((short) 183, 9, 0, 1, this);

			slots[0] = gamestate;
			stats[0] = 10;
			break;

		case 206:
			ActionRules.initNode((short) 206, 24, 6, 4, this);

			slots[0] = gamestate;
			stats[3] = 0;
			stats[0] = 0;
			stats[2] = 0;
			break;
		}
	}

	private GameState(Block block, GameState children[], int count, int type)
	{
		// Used by case 13 of the one-argument constructor: a copy of block, the children array by
		// reference and count in stats[0].
		ActionRules.initNode((short) 78, 2, 0, 2, this);

		slots[0] = null;
		Block name = new Block(block);
		slots[1] = name;
		stats[0] = count;
		slots[0] = children;
	}

	public GameState(GameState gamestate, GameState gamestate1, GameState gamestate2, GameState gamestate3, GameState gamestate4, GameState gamestate5, GameState gamestate6, int type)
	{
		// The paths swap gamestate5 and gamestate6: code 203 binds gamestate6 and keeps gamestate5
		// in slots[5], while other codes bind gamestate5 and keep gamestate6.
		if (type != 203)
		{
			ActionRules.initNode((short) 0, 8, 0, 2, this);

			ClueRules.bind(gamestate, gamestate1, gamestate2, gamestate3, gamestate5, this);
			slots[7] = null;
			slots[6] = gamestate4;
			slots[5] = gamestate6;
			GameState target = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
			// Opcode 7 gets the counter of the node resolved from the root's slots[10].slots[13];
			// the same resolved node then supplies values 0, 1 and 2 for slots[7] before state 8
			// is set.
			ActionRules.applyOpcode(7, FrameBuilder.getCounter(FrameBuilder.resolveNode((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])), 0, target);
			slots[7] = new int[3];
			for (int i = 0; i < 3; i++)
			{
				((int[]) slots[7])[i] = ClueRules.getValueAt(i, FrameBuilder.resolveNode((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]));
			}
			FrameBuilder.setState(8, (GameState) slots[2]);
		} else
		{
			ActionRules.initNode((short) 203, 7, 0, 2, this);

			ClueRules.bind(gamestate, gamestate1, gamestate2, gamestate3, gamestate6, this);
			slots[6] = gamestate4;
			slots[5] = gamestate5;
			// Code 203 applies opcode 30 and sets state 9.
			ActionRules.applyOpcode(30, 0, 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
			FrameBuilder.setState(9, (GameState) slots[2]);
		}
	}

	public GameState(GameState gamestate, GameState gamestate1, GameState gamestate2, GameState gamestate3, GameState gamestate4, int type)
	{
		// Codes 175, 10 and 137 add steps after ClueRules.bind; any other code stops at bind as
		// node 99.
		if (type != 175)
		{
			if (type != 10)
			{
				if (type != 137)
				{
					ActionRules.initNode((short) 99, 5, 0, 2, this);

					ClueRules.bind(gamestate, gamestate1, gamestate2, gamestate3, gamestate4, this);
				} else
				{
					ActionRules.initNode((short) 137, 5, 0, 2, this);

					ClueRules.bind(gamestate, gamestate1, gamestate2, gamestate3, gamestate4, this);
					GameState target = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
					// Opcode 29 takes its counter from the resolved root node, then state 5 is
					// set.
					ActionRules.applyOpcode(29, FrameBuilder.getCounter(FrameBuilder.resolveNode((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])), 0, target);
					FrameBuilder.setState(5, (GameState) slots[2]);
				}
			} else
			{
				ActionRules.initNode((short) 10, 8, 0, 2, this);

				ClueRules.bind(gamestate, gamestate1, gamestate2, gamestate3, gamestate4, this);
				ActionRules.applyOpcode(15, 0, 0, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13]);
				FrameBuilder.setState(5, (GameState) slots[2]);
				// loadTable gets 3113055, the number case 132 passes to initObject; its slots[0]
				// then supplies items 24 and 23 for slots[6] and slots[7].
				slots[5] = ClueRules.loadTable(3113055);
				slots[6] = FrameBuilder.nextItem(24, (GameState) ((GameState) slots[5]).slots[0]);
				slots[7] = FrameBuilder.nextItem(23, (GameState) ((GameState) slots[5]).slots[0]);
			}
		} else
		{
			ActionRules.initNode((short) 175, 5, 0, 2, this);

			ClueRules.bind(gamestate, gamestate1, gamestate2, gamestate3, gamestate4, this);
			// 175 sets state 3 before opcode 23, whose counter comes from getActiveEntity rather
			// than resolveNode as in 137.
			FrameBuilder.setState(3, (GameState) slots[2]);
			GameState target = (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13];
			ActionRules.applyOpcode(23, FrameBuilder.getCounter(FrameBuilder.getActiveEntity((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[13])), 0, target);
		}
	}
}
