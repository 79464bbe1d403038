import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class LineLayout {
  public static boolean[] flags;
  public static int count;
  public static boolean dirty;
  public static short pending;
  public static int[] codeTable;
  public static int[] counts2;
  public static short[] counts3;
  public static int[] counts4;
  public static boolean enabled = true;
  public static Thread[] threads;
  public static clue hint;
  public static Session session;

  /**
   * Counts the runs of the pattern (slots[0]) inside the target (slots[1]) starting one character
   * after stats[0]. When mode is 0, matches that touch each other count as one run. Any other mode
   * counts each match separately.
   */
  public static int countRuns(GameState s) {
    int count = 0;
    int targetLen = ActionRules.stringLength(((Block)s.slots[1]).chars);
    int patternLen = ActionRules.stringLength(((Block)s.slots[0]).chars);
    Block target = (Block)s.slots[1];
    boolean inMatch = false;
    for (int off = 1; off < targetLen + 1; off++) {
      // Reaching the terminator while outside a match counts as one more run and ends the scan.
      if (target.chars[s.stats[0] + off] == 0 && !inMatch) {
        count++;
        break;
      }
      if (ActionRules.matchesAt(target.chars, s.stats[0] + off, patternLen, s)) {
        if (!inMatch || s.mode != 0) {
          count++;
        }
        inMatch = true;
        // Skips past the matched characters. The loop increment then moves to the first character
        // after the match.
        off += patternLen - 1;
      } else {
        inMatch = false;
      }
    }
    return count;
  }

  public static void finish(boolean flag, GameState s) {
    refreshFrame(flag, s);
    ActionRules.refreshCells(s.stats[2], s);
  }

  /**
   * Fills buffer[start, start+length) from the current stream. When the current chunk is used up,
   * it closes the stream and opens the next resource by index (stats[0]). stats[2] is the position
   * inside the chunk and stats[4] is the chunk size.
   */
  public static int readFully(byte[] buffer, int start, int length, GameState s) {
    int remaining = length;
    int baseOffset = start + length;
    
    while (true) {
      // The bytes left in the current chunk. When this is zero or less, the next resource is
      // opened and its full size is available.
      int chunkSize = s.stats[4] - s.stats[2];
      
      // Check if we need to switch to a new chunk
      if (chunkSize <= 0) {
        FrameBuilder.closeStream(s);
        ++s.stats[0];
        ClueRules.openResource(s.stats[0], s);
        chunkSize = s.stats[4];
      }
      
      // Limit to remaining length
      if (remaining < chunkSize) {
        chunkSize = remaining;
      }
      
      // Read data from stream
      int offset = 0;
      try {
        while (true) {
          InputStream input = (InputStream)s.slots[2];
          // The write position counts back from the end of the requested range, so every pass
          // fills the next unwritten part of the buffer.
          offset += input.read(
            buffer, 
            baseOffset - remaining + offset, 
            chunkSize - offset
          );
          
          // Check if we've read enough
          if (offset == chunkSize) {
            break;
          }
          // read returns -1 at end of stream. That case is turned into an exception, which the
          // catch below ignores, so the remaining bytes of this chunk stay unwritten.
          if (offset < 0) {
            throw new IOException();
          }
        }
      } catch (Exception e) {
        // Catch any IO exceptions but continue
      }
      
      // Update offset and remaining count
      s.stats[2] += chunkSize;
      remaining -= chunkSize;
      
      // Check if all data has been read
      if (remaining <= 0) {
        return length;
      }
    }
  }

  public static void releaseAll(GameState[] nodes, int total, GameState s) {
    for (int i = 0; i < total; i++) {
      if (nodes[i] != null) {
        FrameBuilder.collapseTree(nodes[i]);
        nodes[i] = null;
      }
    }
  }

  /**
   * stats[2] is the active index and stats[1] the number of entries. The previous entry is
   * deactivated only when it is a valid index that differs from the new one.
   */
  public static void switchTo(int index, boolean replace, boolean stateFlag, boolean extraFlag, GameState s) {
    int oldTop = s.stats[2];
    s.stats[2] = index;
    
    // Deactivate the previous entry if different
    if (oldTop >= 0 && oldTop != index && oldTop < s.stats[1]) {
      ClueRules.applyFlags(false, false, ((GameState[])s.slots[4])[oldTop]);
    }
    
    // Load new entry
    GameState newTile = ((GameState[])s.slots[4])[index];
    FrameBuilder.transfer(newTile, false, (GameState)s.slots[7]);
    
    // Initialize entry state
    ActionRules.updateState(true, stateFlag, extraFlag, newTile);
    ClueRules.updateScrollLimits(s);
    
    // Replace children if requested
    if (replace) {
      GameState mainApp = ActionRules.getRoot();
      replaceChildren(newTile, mainApp);
    }
    
    // Records the newly active index in stats[3] last of all, after loading and the optional child
    // replacement are finished.
    s.stats[3] = s.stats[2];
  }

  public static int[] newTriple(int x, int y, int z) {
    int[] result = new int[3];
    result[0] = x;
    result[1] = y;
    result[2] = z;
    return result;
  }

  public static void dispatchOpcode(GameState s) {
    short opcode = s.kind;
    
    switch (opcode) {
      case 10:
        // Apply the action
        ActionRules.setDefaultAction(s);
        FrameBuilder.applyAction(s);
        break;
        
      case 91:
        // Process children and link the nodes
        ActionRules.setDefaultAction(s);
        GameState parent = (GameState)s.slots[0];
        processChildren(parent);
        
        GameState root = (GameState)s.slots[6];
        short param1 = ClueRules.readName(18, s);
        short param2 = ClueRules.readName(19, s);
        short param3 = ClueRules.readName(20, s);
        short param4 = ClueRules.readName(21, s);
        
        ClueRules.linkNodes(param1, param2, param3, param4, root);
        break;
        
      case 137:
        // Refresh current node
        ActionRules.setDefaultAction(s);
        ClueRules.refreshCurrent(s);
        break;
        
      case 0:
        // Layout by type
        ActionRules.setDefaultAction(s);
        ClueRules.layoutByType(s);
        break;
        
      default:
        ActionRules.setDefaultAction(s);
        break;
    }
  }

  public static void linkNodes(GameState node) {
    if ((GameState)node.slots[9] == null) {
      return;
    }
    
    // Get first node
    GameState firstNode = (GameState)FrameBuilder.nextItem(1, (GameState)node.slots[6]);
    ((GameState)node.slots[8]).slots[0] = firstNode;
    
    // Get second node
    GameState secondNode = (GameState)FrameBuilder.nextItem(2, (GameState)node.slots[6]);
    ((GameState)node.slots[7]).slots[0] = secondNode;
    
    FrameBuilder.attachChild(node, (GameState)node.slots[9]);
  }

  public static void initFirstNode(GameState node) {
    if (node.stats[0] == 1) {
      GameState firstNode = (GameState)node.slots[1];
      firstNode.stats[0] = -1;
      firstNode.stats[1] = -1;
    }
    
    GameState mainApp = ActionRules.getRoot();
    GameState container = (GameState)mainApp.slots[10];
    GameState layoutNode = (GameState)container.slots[6];
    GameState targetNode = FrameBuilder.getItem(2, (GameState)layoutNode.slots[0]);
    writeOperands(targetNode, (GameState)node.slots[1]);
    
    ActionRules.refreshLayout(true, targetNode);
  }

  /**
   * Shortens the text in place until its measured width is below maxWidth. It adds "..." and
   * removes characters that sit in front of it. When trimming spaces leaves the text empty, a
   * single space is used instead.
   */
  public static void trimToWidth(Block text, int maxWidth, GameState s) {
    int width = FrameBuilder.scanValue(text, s);
    
    if (width > maxWidth) {
      ClueRules.trimTrailingSpaces(text);
      
      if (text.chars[0] == 0) {
        // Empty string - just add a space
        Block space = FrameBuilder.encodeString(" ");
        ActionRules.appendLabel(space.chars, text);
      } else {
        // Trim characters from the end
        ActionRules.appendLabel(FrameBuilder.encodeString("...").chars, text);
        
        width = FrameBuilder.scanValue(text, s);
        while (width >= maxWidth) {
          // The four slots at the end are the "..." and the terminator, so the character removed
          // is the one just before the ellipsis.
          int trimPos = ActionRules.stringLength(text.chars) - 4;
          ActionRules.shiftBuffer(trimPos, 1, text);
          width = FrameBuilder.scanValue(text, s);
        }
        
        // Remove trailing spaces
        int pos = ActionRules.stringLength(text.chars) - 2;
        while (text.chars[pos] == 32) {
          int trimPos = ActionRules.stringLength(text.chars) - 2;
          ActionRules.shiftBuffer(trimPos, 1, text);
          pos = ActionRules.stringLength(text.chars) - 2;
        }
      }
    }
  }

  public static void shutdown(GameState s) {
    ClueRules.stopAll(s);
    if ((GameState)s.slots[12] != null) {
      GameState child = (GameState)s.slots[12];
      if (child != null) {
        FrameBuilder.stopPlayback(child);
        FrameBuilder.removeFromList(child);
      }
    }
    if ((GameState)s.slots[13] != null) {
      FrameBuilder.attachChild(null, (GameState)s.slots[13]);
    }
    if ((GameState)s.slots[10] != null) {
      FrameBuilder.collapseTree((GameState)s.slots[10]);
    }
    FrameBuilder.stopPlayback(activeNode());
  }

  public static boolean hasEntry(int index, GameState s) {
    if (FrameBuilder.findEntry(index, (GameState)s.slots[10]) == null) {
      return false;
    }
    return true;
  }

  public static byte byteAt(int row, int col, GameState s) {
    return ((byte[][])s.slots[1])[row][col];
  }

  /**
   * Replaces the first occurrence of pattern in text with a stored block whose id depends on the
   * counter of the container entry that matches id. For example, a counter of 3 selects block 25.
   */
  public static void emitRef(Block text, Block pattern, int id, GameState s) {
    int pos = indexOfSub(pattern, text);
    
    if (pos != -1) {
      GameState container = (GameState)s.slots[0];
      GameState flags = null;
      
      // Find matching node by id
      for (int i = 0; i < container.stats[0]; i++) {
        GameState flag = ((GameState[])container.slots[0])[i];
        if (id == flag.stats[0]) {
          flags = flag;
          break;
        }
      }
      
      // When no entry matches id, flags stays null here.
      int depth = FrameBuilder.getCounter(flags);
      int placeholderId = 22 + depth;
      
      // Special case for 7 returns 28
      if (depth == 7) {
        // A depth of 7 would give 29 under the general rule, but it maps to 28.
        placeholderId = 28;
      }
      
      Block placeholder = loadBlock(placeholderId);
      int len = ActionRules.stringLength(pattern.chars);
      int pos2 = pos;
      FrameBuilder.spliceText(pos2, placeholder, len, text);
    }
  }

  public static Block wrapShort(short value) {
    short[] arr = new short[2];
    arr[0] = value;
    arr[1] = 0;
    return new Block(arr);
  }

  public static void buildEntry(GameState s) {
    GameState entry = ClueRules.makeEntry(65538);
    GameState root = (GameState)entry.slots[0];
    GameState parent = findParentOf(s);
    GameState newItem = (GameState)FrameBuilder.nextItem(27, root);
    
    // Calculate position
    short x = getLength(s);
    x = (short)(x + ClueRules.getTimeout(s));
    x = (short)(x - 14);
    short y = (short)(FrameBuilder.getAccumulatedOffset(s) - 3);
    FrameBuilder.setPosition(x, y, newItem);
    
    // Set properties
    setFlagValue(ActionRules.isEnabled(s), newItem);
    FrameBuilder.attachChild(parent, newItem);
    ActionRules.updateCursorFlags(s, newItem);
    FrameBuilder.collapseTree(entry);
  }

  public static void reset2(GameState s) {
    s.timer = getLength((GameState)s.slots[14]);
    s.rank = getLength((GameState)s.slots[15]);
    s.selection = 1;
    
    setFlagValue(false, (GameState)s.slots[23]);
    setFlagValue(true, (GameState)s.slots[8]);
    setFlagValue(true, (GameState)s.slots[17]);
    
    freeTree((GameState)s.slots[8]);
    freeTree((GameState)s.slots[17]);
    
    s.stats[1] = 0;
    ActionRules.addIfAbsent(s);
  }

  /**
   * Mode 0 always gives 0, mode 1 gives half the difference (an arithmetic shift rounds toward
   * negative infinity), and any other mode gives the full difference cut to 16 bits.
   */
  public static short scaledDiff(byte mode, short first, short second) {
    int result = 0;
    
    if (mode != 0) {
      result = (short)(first - second);
      
      if (mode == 1) {
        result = result >> 1;
      }
    }
    
    return (short)result;
  }

  /**
   * Appends a CRC-32 of the bytes from getCount() up to the high-water mark stats[2], then writes
   * the record. The buffer and block references are always dropped, whether or not anything was
   * written.
   */
  public static void flushBuffer(GameState s) {
    // Append the checksum and write the record when a selection is set
    if ((byte)s.selection != 0) {
      byte[] data = (byte[])s.slots[0];
      int offset = ClueRules.getCount();
      int length = s.stats[2] - ClueRules.getCount();
      int checksum = (int)crc32(data, offset, length);
      
      // Write the checksum
      s.stats[1] = 0;
      writeInt(checksum, s);
      
      // Write the block
      Block block = (Block)s.slots[2];
      byte[] bytes = (byte[])s.slots[0];
      int dataLen = s.stats[2];
      FrameBuilder.readWriteRecord(block, bytes, dataLen, true);
    }
    
    s.slots[0] = null;
    s.slots[2] = null;
  }

  public static boolean hasSecondFlag(GameState s) {
    byte flags = (byte)s.flags[3];
    if ((flags & 2) != 0) {
      return true;
    }
    return false;
  }

  public static void clearBuffer(GameState s) {
    s.slots[0] = null;
  }

  public static boolean hasFirstFlag(GameState s) {
    byte flags = (byte)s.flags[3];
    if ((flags & 1) != 0) {
      return true;
    }
    return false;
  }

  public static void processChildren(GameState node) {
    short opcode = node.kind;
    
    switch (opcode) {
      case 94:
        // Set visibility to false
        setFlagValue(false, (GameState)node.slots[2]);
        break;
        
      case 143:
        // Set all visibility flags to false
        setFlagValue(false, (GameState)node.slots[7]);
        setFlagValue(false, (GameState)node.slots[4]);
        setFlagValue(false, (GameState)node.slots[3]);
        setFlagValue(false, (GameState)node.slots[5]);
        break;
        
      case 138:
        ActionRules.setFocusState(false, node);
        node.stats[0] = 0;
        break;
        
      default:
        ActionRules.setFocusState(false, node);
        node.stats[0] = 10;
        break;
    }
  }

  public static void updateAll(GameState s) {
    GameState mainApp = ActionRules.getRoot();
    replaceChildren(s, mainApp);
    
    GameState parent = ClueRules.getChild(s.stats[5], (GameState)s.slots[15]);
    replaceChildren(parent, ActionRules.getRoot());
    emitFlag(s.stats[5], true, (GameState)s.slots[15]);
    
    setFlagValue(true, (GameState)s.slots[15]);
    setFlagValue(true, (GameState)s.slots[16]);
  }

  public static void applyMode(int mode, GameState s) {
    int timeout1 = ClueRules.getTimeout((GameState)s.slots[11]);
    int timeout2 = ClueRules.getTimeout((GameState)s.slots[2]);
    
    // Only proceed if first timeout is greater
    if (timeout1 > timeout2) {
      switch (mode) {
        case 0:
          s.stats[3] = 0;
          break;
        case 1:
          s.stats[3] = -1;
          break;
        case 2:
          s.stats[3] = 1;
          break;
        case 4:
          s.timer = 0;
          break;
        case 5:
          s.timer = (short)(ClueRules.getTimeout((GameState)s.slots[11]) - ClueRules.getTimeout((GameState)s.slots[2]));
          break;
      }
    }
  }

  /**
   * Cells outside the grid bounds (stats[3] rows by stats[0] columns) count as -1, so an edge
   * check with expected -1 succeeds.
   */
  public static boolean isValidCell(int row, int col, int expected, GameState s) {
    // Check if indices are within bounds
    if (row < 0 || row >= ((GameState)s.slots[5]).stats[3] || 
        col < 0 || col >= ((GameState)s.slots[5]).stats[0]) {
      
      // Out of bounds - matches only if expected is -1
      if (expected == -1) {
        return true;
      }
      return false;
    }
    
    // Get entry and compare with expected
    int entry = getEntry(row, col, (GameState)s.slots[5]);
    if (entry != expected) {
      return false;
    }
    
    return true;
  }

  public static void walkChildren(GameState s) {
    GameState child = null;
    
    for (int i = 0; i < ((Vector)s.slots[0]).size(); i++) {
      child = (GameState)((Vector)s.slots[0]).elementAt(i);
      
      if (child != null) {
        if (child instanceof GameState && 
            FrameBuilder.hasChainTo(((GameState)child).kind, (short)130)) {
          ClueRules.normalizeKind(child);
        } else if (child instanceof GameState && 
                   FrameBuilder.hasChainTo(((GameState)child).kind, (short)165)) {
          walkChildren(child);
        }
      }
    }
  }

  public static boolean isActive2(GameState s) {
    if (s.selection == 0) {
      return false;
    }
    return true;
  }

  /**
   * Copies into the buffer at the write offset stats[1]. stats[2] and stats[3] keep the largest
   * offset reached, so writing over earlier data never makes the record shorter.
   */
  private static int appendBytes(byte[] data, int length, GameState s) {
    // Copy bytes from source to destination
    byte[] dest = (byte[])s.slots[0];
    int offset = s.stats[1];
    System.arraycopy(data, 0, dest, offset, length);
    
    // Update offset
    s.stats[1] += length;
    
    // Check if we need to update bounds
    if (s.stats[1] > s.stats[2]) {
      s.stats[2] = s.stats[1];
      s.stats[3] = s.stats[1];
    }
    
    return length;
  }

  public static short[] pair(short first, short second) {
    short[] result = new short[2];
    result[0] = first;
    result[1] = second;
    return result;
  }

  public static void refreshAll(GameState s) {
    int count = ((GameState)s.slots[14]).stats[1];
    
    for (int i = 0; i < count; i++) {
      GameState child = ClueRules.getChild(i, (GameState)s.slots[14]);
      boolean flag = !isFree(child);
      GameState parent = nodeAt(2, child);
      applyFlag(child, parent, flag);
    }
  }

  public static void setFlag(boolean value, GameState s) {
    if (s.kind != 145) {
      s.flags[2] = (short)(value ? 1 : 0);
    } else if ((GameState)s.slots[0] != null && 
               ((GameState)s.slots[0]).flags[1] != 0) {
      setMuted(value, (GameState)s.slots[0]);
    }
  }

  public static short getLength(GameState s) {
    return s.limit;
  }

  /**
   * Decodes an unsigned length of up to three bytes in which the low bit of each byte signals that
   * another byte follows. The first byte carries 7 value bits, and later bytes add their bits
   * above bit 6 and above bit 13.
   */
  public static short readVarint(GameState s) {
    byte firstByte = ClueRules.readByte(s);
    // The first byte is sign-extended when it is shifted, so a first byte above 0x7F gives a
    // negative partial result. The masks applied on later bytes only keep the low bits of that
    // result.
    int result = firstByte >> 1;
    
    boolean hasMore = (firstByte & 1) != 0;
    if (hasMore) {
      byte secondByte = ClueRules.readByte(s);
      // The second byte is shifted left by six, which places its value bits (bits 1 to 7) at
      // positions 7 to 13, directly above the 7 bits taken from the first byte.
      result = secondByte << 6 & ~0x7F | result & 0x7F;
      
      hasMore = (secondByte & 1) != 0;
      if (hasMore) {
        byte thirdByte = ClueRules.readByte(s);
        result = thirdByte << 13 & ~0x3FFF | result & 0x3FFF;
      }
    }
    
    // A three-byte value can hold more than 16 bits, but the result is cut to a short, so only the
    // low 16 bits are returned.
    return (short)result;
  }

  public static short getFlags(GameState s) {
    return s.mode;
  }

  public static void setDepth(short depth, GameState s) {
    s.selection = depth;
    GameState target = (GameState)s.slots[3];
    FrameBuilder.setPosition(s.selection, ActionRules.getCursor((GameState)s.slots[3]), target);
    
    // A depth below the negated limit sets stats[0] to 2000 and marks the mode as 1.
    if (s.selection < -ClueRules.getDepth((GameState)s.slots[3], s)) {
      s.stats[0] = 2000;
      s.mode = 1;
    }
  }

  public static short getDepth(GameState s) {
    return s.selection;
  }

  /**
   * Converts a year/month/day triple held in slots[0] as [year, month, day] into a day number,
   * treating January and February as months 13 and 14 of the previous year so that the leap day
   * falls at the end of the counting year.
   */
  public static int toJulianDay(GameState s) {
    int day = ((int[])s.slots[0])[1];
    int date = ((int[])s.slots[0])[0];
    
    // Months below 3 are shifted forward by twelve and the year back by one, so month 1 of year Y
    // is counted as month 13 of year Y-1.
    if (day < 3) {
      day += 12;
      date -= 1;
    }
    
    // (153 * month - 457) / 5 gives the days before the month in a March-based year; for month 3
    // it yields 0 and for month 4 it yields 31. Only the year/4 term is applied here, so every
    // fourth year counts as a leap year.
    int tmp = ((int[])s.slots[0])[2] + 
              ((day * 153) - 457) / 5 + 
              (date * 365) + 
              (date / 4) + 
              1721116;
    
    return tmp;
  }

  /**
   * Writes a big-endian 32-bit value. For example, 0x01020304 is written as the bytes 01 02 03 04.
   * Kind 198 writes it as two 16-bit halves instead, high half first.
   */
  public static void writeInt(int value, GameState s) {
    if (s.kind != 198) {
      byte[] buf = (byte[])s.slots[1];
      buf[0] = (byte)(0xFF & (value >>> 24));
      buf[1] = (byte)(0xFF & (value >>> 16));
      buf[2] = (byte)(0xFF & (value >>> 8));
      buf[3] = (byte)(0xFF & value);
      appendBytes(buf, 4, s);
    } else {
      ActionRules.writeShort((short)(value >>> 16), s);
      ActionRules.writeShort((short)(value & 0xFFFF), s);
    }
  }

  public static int clamp(int value, int min, int max) {
    if (value < min) {
      return min;
    } else if (value > max) {
      return max;
    }
    return value;
  }

  public static void initChild(GameState s) {
    FrameBuilder.refreshState(s);
    GameState item = (GameState)FrameBuilder.nextItem(-1, (GameState)s.slots[6]);
    s.slots[16] = item;
    
    GameState monster = nodeAt(2, (GameState)s.slots[14]);
    GameState newMonster = new GameState(monster, 142);
    s.slots[15] = newMonster;
    
    ActionRules.processState((GameState)s.slots[15]);
  }

  public static void rotateLeft(GameState s) {
    GameState owner = (GameState)s.slots[1];
    
    if ((GameState)owner.slots[2] != (GameState)owner.slots[3]) {
      ActionRules.unlinkChild(s, owner);
      s.slots[0] = (GameState)owner.slots[3];
      owner.slots[3] = s;
    }
    
    FrameBuilder.computeBounds(s);
  }

  /**
   * Searches from the most recent entry backwards. When no entry qualifies it falls back to the
   * last one, so stats[1] must be at least 1.
   */
  public static GameState findCandidate(GameState s) {
    GameState[] slots = (GameState[])s.slots[4];
    
    for (int i = s.stats[1] - 1; i >= 0; i--) {
      if (ClueRules.isReady(slots[i])) {
        GameState parent = (GameState)s.slots[7];
        if (ActionRules.containsNode(ActionRules.getSelectedChild(slots[i]), parent)) {
          return slots[i];
        }
      }
    }
    
    return ((GameState[])s.slots[4])[s.stats[1] - 1];
  }

  public static void markDirty(GameState s) {
    s.mode = 1;
  }

  /**
   * Returns the first index at which the zero-terminated needle occurs in the zero-terminated
   * haystack, or -1 when it does not occur. An empty needle matches at index 0.
   */
  public static int indexOfSub(Block pattern, Block text) {
    short[] haystack = text.chars;
    short[] needle = pattern.chars;
    
    if (needle[0] == 0) {
      return 0;
    }
    
    int pos = 0;
    for (pos = 0; haystack[pos] != 0; pos++) {
      if (haystack[pos] != needle[0]) {
        continue;
      }
      
      int match = pos;
      int end = 0;
      while (true) {
        if (needle[end] == 0) {
          return pos;
        }
        // When the haystack ends early, its terminator differs from the non-zero needle character,
        // so the comparison never reads past the haystack terminator.
        if (haystack[match++] != needle[end++]) {
          break;
        }
      }
    }
    
    return -1;
  }

  public static void linkParent(GameState parent, GameState s) {
    s.slots[2] = parent;
    
    GameState linked = (GameState)s.slots[2];
    if (linked != null) {
      int rank = s.rank;
      int flag0 = s.flags[0];
      if (rank == 0 && flag0 == 0) {
        ClueRules.setLevel(FrameBuilder.getDepth((GameState)s.slots[2]), getFlags((GameState)s.slots[2]), s);
      }
    }
  }

  public static void markVisited(int index, GameState s) {
    short opcode = s.kind;
    
    switch (opcode) {
      case 167:
        ((boolean[])s.slots[3])[index] = false;
        break;
        
      case 185:
        ((boolean[])s.slots[0])[index] = true;
        break;
        
      default:
        ((int[])s.slots[7])[index] = 1;
        break;
    }
  }

  public static void clearTargets(GameState s) {
    if (s.kind != 37) {
      GameState parent = (GameState)s.slots[10];
      if (parent != null) {
        FrameBuilder.stopPlayback(parent);
        FrameBuilder.removeFromList(parent);
      }
      FrameBuilder.removeFromList(s);
      FrameBuilder.tableOffset(-75, s);
    } else {
      GameState parent = (GameState)s.slots[10];
      if (parent != null) {
        FrameBuilder.stopPlayback(parent);
        FrameBuilder.removeFromList(parent);
      }
      FrameBuilder.removeFromList(s);
      FrameBuilder.tableOffset(-75, s);
    }
  }

  public static void setEnabled(boolean on, GameState s) {
    if (s.kind != 178) {
      FrameBuilder.setEnabled(on, (GameState)s.slots[0]);
      setFlagValue(on, (GameState)s.slots[0]);
    } else {
      if (s.mode != (on ? 1 : 0)) {
        s.mode = (short)(on ? 1 : 0);
        if (!on) {
          FrameBuilder.stopPlayback(s);
        }
      }
    }
  }

  public static void setParent(GameState parent, GameState s) {
    if ((GameState)s.slots[3] != parent) {
      s.slots[3] = parent;
      
      if (parent == null) {
        return;
      }
      
      breakLines(s);
      FrameBuilder.computeBounds(s);
      
      if ((GameState[])s.slots[4] == null) {
        return;
      }
      
      ((GameState[])s.slots[4])[0] = (GameState)s.slots[3];
    }
  }

  public static int classify(GameState s) {
    boolean hasFlag = ActionRules.checkFlag(s);
    boolean hasCondition = ActionRules.checkCondition(s);
    boolean hasOther = hasOtherFlag(s);
    
    int result = 0;
    
    if (hasFlag && hasCondition && hasOther) {
      if (ClueRules.isBlocked(s)) {
        result = 6;
      } else {
        result = 5;
      }
    } else if (hasFlag && hasCondition) {
      result = 3;
    } else if (hasFlag && hasOther) {
      result = 2;
    } else if (hasCondition && hasOther) {
      result = 4;
    } else if (hasFlag || hasCondition || hasOther) {
      result = 1;
    }
    
    return result;
  }

  /**
   * Kind 78 is a container with an 8-unit header plus the sizes of its children, worked out
   * recursively. Kind 109 stores its size in stats[1]. Every other kind is 4 plus its count.
   */
  public static int sizeOf(GameState s) {
    short opcode = s.kind;
    
    if (opcode != 78) {
      if (opcode != 109) {
        int count = FrameBuilder.getCount(s);
        return 4 + count;
      } else {
        return s.stats[1];
      }
    } else {
      int sum = 8;
      
      for (int i = 0; i < s.stats[0]; i++) {
        GameState sub = ((GameState[])s.slots[0])[i];
        sum += sizeOf(sub);
      }
      
      return sum;
    }
  }

  public static void handleByCount(GameState s) {
    int count = s.stats[1];
    
    switch (count) {
      case 1:
        if (ClueRules.isComplete(s)) {
          ClueRules.dispatchByKind(s);
        }
        break;
        
      case 4:
        boolean needsLayout = FrameBuilder.needsLayout(s);
        if (needsLayout) {
          short opcode = s.kind;
          
          if (opcode != 10) {
            FrameBuilder.removeFromList(s);
            ClueRules.disposeByKind(s);
          } else {
            FrameBuilder.removeFromList(s);
            ClueRules.disposeByKind(s);
            ClueRules.applyState(s);
          }
        }
        break;
    }
  }

  public static short getWidth(GameState s) {
    short opcode = s.kind;
    
    if (opcode != 146) {
      GameState depth = (GameState)s.slots[11];
      return getDepth(depth);
    } else {
      GameState depth1 = (GameState)s.slots[2];
      int depth2 = (short)getDepth(depth1);
      int result = depth2 - 62;
      int statusCode = FrameBuilder.getStatusCode(s);
      return (short)(result - statusCode);
    }
  }

  public static void releaseCurrent(GameState s) {
    int lineIndex = getLineIndex(s);
    
    if (lineIndex != -1) {
      GameState root = ActionRules.getRoot();
      root = findRoot(root);
      
      if ((GameState)root.slots[0] != null) {
        FrameBuilder.collapseTree((GameState)root.slots[0]);
        root.slots[0] = null;
      }
    }
  }

  public static int countMissing(GameState s) {
    // Begins by assuming all three values in slots[7] are missing and subtracts one for each value
    // found in the resolved holder.
    int missing = 3;
    
    for (int i = 0; i < 3; i++) {
      GameState root = ActionRules.getRoot();
      GameState holder = (GameState)(((GameState)root.slots[10]).slots[13]);
      GameState resolved = FrameBuilder.resolveNode(holder);
      
      if (ClueRules.containsValue(((int[])s.slots[7])[i], resolved)) {
        missing--;
      }
    }
    
    return missing;
  }

  public static int codeForType(int type, GameState s) {
    int code = 0;
    
    switch (type) {
      case 0:
      case 2:
      case 3:
      case 7:
      case 8:
      case 9:
        code = 230;
        break;
      case 1:
      case 6:
        code = 156;
        break;
      case 4:
      case 5:
        code = 156;
        break;
    }
    
    return code;
  }

  /**
   * Searches records of eight shorts each, sorted by their unsigned last field (index 7). It
   * returns the record index, or 0xFFFF when the key is not found.
   */
  public static int binarySearch(short key, GameState s) {
    short[] arr = (short[])s.slots[2];
    int low = 0;
    int high = (arr.length >> 3) - 1;
    int target = key & 0xFFFF;
    
    while (low <= high) {
      int mid = (low + high) >> 1;
      int midVal = arr[(mid << 3) + 7] & 0xFFFF;
      
      if (target == midVal) {
        return mid;
      }
      
      if (target < midVal) {
        high = mid - 1;
      } else {
        low = mid + 1;
      }
    }
    
    return 0xFFFF;
  }

  /**
   * Installs a copy of source as target's slots[4], then moves by the difference in chain depth
   * between the new and old selected-child chains. For example, a new depth of 3 and an old depth
   * of 5 gives a move of -2.
   */
  public static void replaceChildren(GameState source, GameState target) {
    GameState newChild = ActionRules.copyTree(source);
    GameState oldChild = (GameState)target.slots[4];
    target.slots[4] = newChild;
    
    // Count new child depth
    GameState current = newChild;
    int depth1 = 0;
    do {
      depth1++;
      current = ActionRules.getSelectedChild(current);
    } while (current != null);
    
    // Count old child depth
    current = oldChild;
    int depth2 = 0;
    do {
      depth2++;
      current = ActionRules.getSelectedChild(current);
    } while (current != null);
    
    // Move to the difference
    ClueRules.moveTo(oldChild, newChild, depth1 - depth2);
  }

  /**
   * Places a sprite from the eight-short record at index and returns the x position just after it.
   * With justify set, the start moves left by field 4. For example, x=10 with fields 4=2 and 6=5
   * returns 15 when justify is set and 17 when it is not.
   */
  private static short emitPart(GameState source, GameState target, int index, short x, short y, boolean justify, GameState context) {
    // Start with the initial offset
    short currentOffset = x;
    
    // Get source data
    short[] sourceData = (short[])source.slots[1];
    
    // Read values from the source array
    int offset = index << 3;
    short param1 = sourceData[offset + 6];
    short param3 = sourceData[offset + 4];
    
    // If justify flag is set, adjust the offset
    if (justify) {
      currentOffset = (short)(x - param3);
    }
    
    ClueRules.placeSprite(index, target, currentOffset, y, param1, sourceData[offset + 7], false, false, false, false, source);
    
    // Return the new offset: currentOffset + param1 + param3
    return (short)(currentOffset + param1 + param3);
  }

}
