import java.util.Vector;

public final class FrameBuilder {
	
	public static void layoutFrame(Block cfg, int frame, int skins, int verticalOffset, GameState wizard)
	{
		wizard.stats[0] = frame;
		ActionRules.setFocusState(true, wizard);
		if (wizard.stats[0] == 0)
			ActionRules.updateParent((GameState)wizard.slots[3]);
		else if (wizard.stats[0] == 3 || wizard.stats[0] == 7 || wizard.stats[0] == 9 || wizard.stats[0] == 8)
		{
			final GameState inactiveBtn = ActionRules.getSelectedChild((GameState)wizard.slots[2]);
			int vop = LineLayout.getDepth(inactiveBtn);
			switch (verticalOffset)
			{
			case 0:
				vop = LineLayout.getDepth(inactiveBtn) - 40;
				break;
			case 1:
				vop = LineLayout.getDepth(inactiveBtn) - 40;
				break;
			case 2:
				vop = LineLayout.getDepth(inactiveBtn) - 63;
				break;
			default:
				break;
			}
			
			LineLayout.setFlagValue(true, (GameState)wizard.slots[3]);
			final GameState suiteBtn = (GameState)wizard.slots[3];
			ClueRules.setBounds((short)0, (short)0, ClueRules.getTimeout(inactiveBtn), (short)vop, suiteBtn);
		}
		
		int offset = 0;
		switch (frame)
		{
			case 0:
			case 2:
			case 3:
			case 7:
			case 8:
			case 9:
				offset = (ClueRules.getTimeout(ActionRules.getSelectedChild((GameState)wizard.slots[2])) - LineLayout.codeForType(2, wizard)) / 2;
				break;
			
			case 1:
			case 5:
			case 6:
				offset = 5;
				break;
			
			case 4:
				offset = ClueRules.getTimeout(ActionRules.getSelectedChild((GameState)wizard.slots[2])) - LineLayout.codeForType(4, wizard) - 5;
				break;
			
			default:
				break;
		}
		setPosition((short)offset, ActionRules.getCursor((GameState)wizard.slots[2]), (GameState)wizard.slots[2]);
		final int labelBtnWidth = LineLayout.codeForType(frame, wizard);
		final int panelWidth = labelBtnWidth - 24;
		final int leftOffset = labelBtnWidth - 229 - 1;
		final GameState equalsLayer = LineLayout.nodeAt(2, (GameState)wizard.slots[2]);
		final GameState rightPanel = LineLayout.nodeAt(3, (GameState)wizard.slots[2]);
		final GameState leftPanel = LineLayout.nodeAt(0, (GameState)wizard.slots[2]);
		
		//equals and plus layer
		ClueRules.setSize((short)(labelBtnWidth - 16), LineLayout.getDepth(equalsLayer), equalsLayer);
		setPosition((short)3, ActionRules.getCursor(equalsLayer), equalsLayer);
		setPosition(ActionRules.getBottom(equalsLayer), ActionRules.getCursor(equalsLayer), rightPanel);
		setPosition((short)leftOffset, (short)(LineLayout.getDepth(equalsLayer) + 12), leftPanel);
		
		//middle layer
		final GameState middlePanel = LineLayout.nodeAt(5, (GameState)wizard.slots[2]);
		final GameState nodePanel = LineLayout.nodeAt(4, (GameState)wizard.slots[2]);
		final GameState nodeButton = LineLayout.nodeAt(0, nodePanel);
		
		ClueRules.setSize((short)labelBtnWidth, LineLayout.getDepth((GameState)wizard.slots[2]), (GameState)wizard.slots[2]);
		setPosition((short)(labelBtnWidth - 26), ActionRules.getCursor(middlePanel), middlePanel);
		ClueRules.setSize((short)panelWidth, LineLayout.getDepth(nodePanel), nodePanel);
		setPosition((short)8, (short)(ActionRules.getCursor(nodePanel) + 12), nodePanel);
		ClueRules.setSize((short)panelWidth, LineLayout.getDepth(nodeButton), nodeButton);
		
		//text editor
		wizard.slots[7] = (GameState)nextItem(1, (GameState)((GameState)wizard.slots[1]).slots[0]);
		ClueRules.setSize((short)panelWidth, (short)15, (GameState)wizard.slots[7]);
		ActionRules.setSourceAndRefresh(new Block(cfg), (GameState)wizard.slots[7]);
		
		//view menu
		final GameState viewPanel = LineLayout.nodeAt(4, (GameState)wizard.slots[2]);
		final GameState viewButton = LineLayout.nodeAt(0, viewPanel);
		final short viewBtnNum = ((GameState)wizard.slots[7]).flags[2];
		if (viewBtnNum * 15 < 85)
		{
			final int viewBtnOffsetX = (85 - viewBtnNum * 15) / 2 + 26;
			ClueRules.setSize(ClueRules.getTimeout(viewPanel), (short)(viewBtnNum * 15), viewPanel);
			setPosition(LineLayout.getLength(viewPanel), (short)viewBtnOffsetX, viewPanel);
			ClueRules.setSize(ClueRules.getTimeout(viewButton), (short)(viewBtnNum * 15), viewButton);
		}
		else
		{
			setPosition(LineLayout.getLength(viewPanel), (short)26, viewPanel);
			ClueRules.setSize(ClueRules.getTimeout(viewPanel), (short)75, viewPanel);
			ClueRules.setSize(ClueRules.getTimeout(viewButton), (short)75, viewButton);
		}
		
		//help menu
		GameState helpCmd = null;
		GameState leftMenuCmd = null;
		if (wizard.stats[0] != 1)
		{
			helpCmd = (GameState)nextItem(9, (GameState)((GameState)wizard.slots[1]).slots[0]);
			leftMenuCmd = (GameState)nextItem(11, (GameState)((GameState)wizard.slots[1]).slots[0]);
		}
		else
		{
			helpCmd = (GameState)nextItem(10, (GameState)((GameState)wizard.slots[1]).slots[0]);
			leftMenuCmd = (GameState)nextItem(12, (GameState)((GameState)wizard.slots[1]).slots[0]);
			leftMenuCmd.slots[1] = (GameState)nextItem(13 + skins, (GameState)((GameState)wizard.slots[1]).slots[0]);
		}
		LineLayout.setParent(helpCmd, (GameState)wizard.slots[7]);
		final GameState textField = (GameState)wizard.slots[7];
		if (((GameState[])textField.slots[4]) [1] != leftMenuCmd)
		{
			((GameState[])textField.slots[4]) [1] = leftMenuCmd;
			// Recalculate the line breaks
			LineLayout.breakLines(textField);
			// Calculate the size of the object
			computeBounds(textField);
		}
		
		//close/send button
		ClueRules.updateLayout((GameState)wizard.slots[6]);
		setEnabled(((GameState)((GameState)wizard.slots[6]).slots[6]).flags[1] == 0, (GameState)((GameState)wizard.slots[6]).slots[6]);
		setEnabled(((GameState)((GameState)wizard.slots[6]).slots[6]).flags[1] == 0, (GameState)((GameState)wizard.slots[6]).slots[6]);
		
		//view opt
		int viewOpId = 19 + skins;
		if (frame == 4 || frame == 5 || frame == 6)
			viewOpId = 25;
		byte[] viewOpt = (byte[])nextItem(viewOpId, (GameState)((GameState)wizard.slots[1]).slots[0]);
		ActionRules.writeBytes(viewOpt, (GameState)wizard.slots[5]);
		ActionRules.writeBytes(viewOpt, (GameState)wizard.slots[4]);
		
		//menu
		final GameState leftRightImage = LineLayout.nodeAt(0, (GameState)wizard.slots[8]);
		final GameState helpButton = LineLayout.nodeAt(1, (GameState)wizard.slots[8]);
		LineLayout.setFlagValue(true, (GameState)wizard.slots[8]);
		switch(frame)
		{
			case 0:
				LineLayout.setFlagValue(false, helpButton);
				LineLayout.setFlagValue(false, leftRightImage);
				break;
			case 1:
			case 4:
			case 5:
			{
				int labelId;
				if (skins == 7)
					labelId = 28;
				else
					labelId = 22 + skins;
				ActionRules.setSourceAndRefresh(LineLayout.labelFor(labelId), helpButton);
				break;
			}
			case 2:
			case 3:
				LineLayout.setFlagValue(false, (GameState)wizard.slots[8]);
				break;
			case 6:
				ActionRules.setSourceAndRefresh(ClueRules.fetchText(117), helpButton);
				break;
			case 7:
				ActionRules.setSourceAndRefresh((Block)nextItem(5, (GameState)((GameState)wizard.slots[1]).slots[0]), helpButton);
				break;
			case 8:
				ActionRules.setSourceAndRefresh((Block)nextItem(8, (GameState)((GameState)wizard.slots[1]).slots[0]), helpButton);
				break;
			case 9:
				ActionRules.setSourceAndRefresh((Block)nextItem(7, (GameState)((GameState)wizard.slots[1]).slots[0]), helpButton);
				break;
			default:
				break;
		}
		ClueRules.setSize(((short[])helpButton.slots[8])[0], LineLayout.getDepth(helpButton), helpButton);
		setPosition((short)4, ActionRules.getCursor(helpButton), helpButton);
		ClueRules.setSize((short)(((short[])helpButton.slots[8])[0] + 8), (short)(LineLayout.getDepth(helpButton) + 4), leftRightImage);
		ClueRules.setSize(ClueRules.getTimeout(leftRightImage), LineLayout.getDepth(leftRightImage), (GameState)wizard.slots[8]);
		setPosition((short)8, ActionRules.getCursor((GameState)wizard.slots[8]), (GameState)wizard.slots[8]);
	}

	private static void readObject(final GameState context, final GameState object)
	{
		switch (object.kind)
		{
		case 9:
		{
			ClueRules.readBase(context, object);
			final int index = readInt(context);
			object.flags[3] = ClueRules.readByte(context);
			if (index >= 0)
				LineLayout.applyIndex(index, false, object);
			break;
		}
		case 16:
			object.slots[0] = ActionRules.readBytes(readInt(context), context);
			break;
		case 17:
		{
			object.slots[4] = (GameState) readValue((byte) -90, true, false, context);
			object.slots[0] = (GameState) readValue((byte) 37, true, false, context);

			// Share the data of the first member
			final GameState first = (GameState) object.slots[4];
			if (first instanceof GameState && hasChainTo(first.kind, (short) 112))
			{
				((GameState) object.slots[0]).slots[1] = (short[]) ((GameState) object.slots[4]).slots[2];
			}

			object.slots[1] = (GameState) readValue((byte) -58, true, false, context);
			object.slots[3] = (GameState) readValue((byte) -58, true, false, context);
			if (object.slots[3] != null)
			{
				object.altMode = ClueRules.readByte(context);
				object.altSelection = ClueRules.readByte(context);
			}
			object.slots[2] = (GameState) readValue((byte) -58, true, false, context);
			if (object.slots[2] != null)
			{
				object.mode = ClueRules.readByte(context);
				object.selection = ClueRules.readByte(context);
			}
			break;
		}
		case 21:
			ClueRules.readFrame(context, object);
			object.slots[2] = (short[]) readValue((byte) 89, false, false, context);
			break;
		case 25:
			readCommon(context, object);
			break;
		case 107:
		{
			object.stats[1] = readInt(context);
			final int count = object.stats[1];
			final byte[] bytes = new byte[count * 4];
			LineLayout.readFully(bytes, 0, count * 4, (GameState) context.slots[1]);

			// Decode big-endian ints
			final int[] values = new int[count];
			for (int n = 0, p = 0; p < count << 2; n++, p += 4)
				values[n] = bytes[p] << 24 | (bytes[p + 1] & 0xff) << 16 | (bytes[p + 2] & 0xff) << 8 | bytes[p + 3] & 0xff;
			object.slots[0] = values;
			break;
		}
		case 130:
			ClueRules.readFrame(context, object);
			break;
		case 140:
			ClueRules.readBase(context, object);
			break;
		case 148:
			ActionRules.copyState(context, object);
			object.slots[4] = (GameState) readValue((byte) -58, true, false, context);
			object.flags[1] = (short) (readFlag(context) ? 1 : 0);
			object.flags[4] = ClueRules.readByte(context);
			object.flags[5] = readShort(context);
			break;
		case 163:
			readCommon(context, object);
			readShorts(context, (short[]) object.slots[2]);
			break;
		case 164:
		{
			// Map the format code to a MIME type
			String mimeType;
			switch (readInt(context))
			{
			case 0:
				mimeType = "audio/x-wav";
				break;
			case 1:
				mimeType = "audio/midi";
				break;
			case 2:
				mimeType = "Undefined";
				break;
			case 3:
				mimeType = "";
				break;
			case 4:
				mimeType = "audio/aac";
				break;
			case 5:
				mimeType = "audio/x-tone-seq";
				break;
			case 6:
				mimeType = "application/x-smaf";
				break;
			case 7:
				mimeType = "text/x-imelody";
				break;
			case 8:
				mimeType = "audio/mpeg";
				break;
			case 9:
				mimeType = "Undefined";
				break;
			case 10:
				mimeType = "audio/amr";
				break;
			case 11:
				mimeType = "Undefined";
				break;
			case 12:
				mimeType = "Undefined";
				break;
			default:
				mimeType = "Undefined";
				break;
			}
			object.slots[0] = new GameState(16);
			((GameState) object.slots[0]).slots[1] = mimeType;
			readObject(context, (GameState) object.slots[0]);
			break;
		}
		case 165:
		{
			object.stats[2] = readInt(context);
			object.selection = (short) (readFlag(context) ? 1 : 0);
			object.stats[1] = readInt(context);
			final Vector items = (Vector) object.slots[0];
			final int size = readInt(context);
			items.removeAllElements();
			items.ensureCapacity(size);
			for (int n = 0; n < size; n++)
				items.addElement((GameState) readValue((byte) -1, true, false, context));
			object.mode = 0;
			break;
		}
		case 173:
		{
			final int total = readInt(context);
			int bodyLength = total;
			final short headerCount = readShort(context);
			final short extraLength = readShort(context);
			final boolean keep = readFlag(context);
			int size = 33;
			int headerBytes = headerCount * 3;
			if (headerCount > 0)
			{
				headerBytes += 12;
				size = 33 + headerBytes;
			}
			if (extraLength > 0)
			{
				size += extraLength + 12;
				bodyLength = total - (extraLength + 4);
			}

			// Assemble the buffer from the stream
			byte[] bytes = new byte[size + (4 + bodyLength - 21 + 10 + 4)];
			int pos = readInto(context, 17, bytes, writeString("", bytes, 0)) + headerBytes;
			if (extraLength > 0)
			{
				bytes[pos++] = 0;
				bytes[pos++] = 0;
				bytes[pos++] = (byte) (extraLength >>> 8);
				bytes[pos++] = (byte) (extraLength & 0xff);
				pos = readInto(context, extraLength + 4, bytes, writeString("", bytes, pos));
			}
			writeString("", bytes, readInto(context, bodyLength - 21, bytes, writeString("", bytes, readInto(context, 4, bytes, pos))));
			attachBytes(bytes, (byte[]) readValue((byte) 33, false, false, context), object);
			if (!keep)
				bytes = null;
			object.slots[0] = bytes;
			break;
		}
		case 181:
			object.slots[1] = (short[]) readValue((byte) 52, false, false, context);
			object.slots[0] = (GameState) readValue((byte) -20, true, false, context);
			break;
		case 192:
			ClueRules.readContainer(context, object);
			break;
		case 196:
		{
			readCommon(context, object);
			object.slots[6] = null;
			object.slots[6] = (Block) readValue((byte) 35, false, false, context);
			object.stats[0] = ActionRules.lengthOf(((Block) object.slots[6]).content);
			object.slots[3] = (GameState) readValue((byte) 36, false, false, context);
			object.flags[0] = ClueRules.readByte(context);
			final short count = readShort(context);
			if (count > 1)
			{
				object.slots[4] = new GameState[count];
				((GameState[]) object.slots[4])[0] = (GameState) object.slots[3];
				for (int n = 1; n < count; n++)
					((GameState[]) object.slots[4])[n] = (GameState) readValue((byte) 36, false, false, context);
				refreshItems(object);
			}
			object.autoRefresh = (short) (readFlag(context) ? 1 : 0);
			if (object.autoRefresh != 0)
				ActionRules.setupRefresh(object);
			readShort(context);
			object.interactive = (short) (readFlag(context) ? 1 : 0);
			LineLayout.breakLines(object);
			break;
		}
		case 230:
			object.slots[2] = null;
			ClueRules.readContainer(context, object);
			object.slots[3] = (GameState) readValue((byte) 37, true, false, context);
			object.stats[0] = readInt(context);
			ActionRules.applyValue(object.stats[0], object);
			break;
		case 233:
		{
			final GameState source = (GameState) readValue((byte) -20, true, false, context);
			object.selection = source.selection;
			object.mode = source.mode;
			ActionRules.attachData(source, (byte[]) readValue((byte) 33, false, false, context), object);
			object.slots[2] = source;
			break;
		}
		default:
			ActionRules.copyState(context, object);
			break;
		}
	}


	public static void detachChild(final GameState component, final GameState parent)
	{
		ActionRules.lockThread();
		for (int i = 0; i < 4; i++)
		{
			if (((GameState[])parent.slots[0]) [i] == component)
			{
				((GameState[])parent.slots[0]) [i] = null;
				break;
			}
		}
		ClueRules.releaseSession();
	}
}
