import javax.microedition.rms.RecordStore;

public final class ClueRules {
    public static void drawMark(int gridIndex, boolean isMarked, GameState state) {
        ((boolean[]) state.slots[3])[gridIndex] = isMarked;
        ActionRules.updateLayer(gridIndex, state.stats[2], state);
        
        GameState clueSection = LineLayout.nodeAt(1, (GameState) state.slots[2]);
        GameState clueRow = LineLayout.nodeAt(FrameBuilder.clampState(gridIndex), clueSection);
        
        int rowIndexAdjustment = 0;
        // Grid indices 0 and 2 use text nodes one position earlier in the clue row than the other
        // indices.
        if (gridIndex == 0) {
            rowIndexAdjustment = -1;
        } else if (gridIndex == 2) {
            rowIndexAdjustment = -1;
        }

        GameState leftText = LineLayout.nodeAt(3 + rowIndexAdjustment, clueRow);
        GameState rightText = LineLayout.nodeAt(3 + rowIndexAdjustment + 1, clueRow);
        // The right text is shown only when the cell is not marked.
        LineLayout.setFlagValue(!((boolean[]) state.slots[3])[gridIndex], rightText);
        
        Block markingText = new Block();
        if (((boolean[]) state.slots[3])[gridIndex]) {
            chainResource(FrameBuilder.encodeString("?"), markingText);
        } else {
            chainResource(FrameBuilder.encodeString(" "), markingText);
        }
        
        short maxWidth = LineLayout.pair(getTimeout(leftText), LineLayout.getDepth(leftText))[0];
        
        Block temporaryBlock = new Block(markingText);
        
        GameState parent = ActionRules.getSelectedChild(leftText);
        int parentIndex = ActionRules.indexOfChild(leftText);
        // leftText is detached while its text is measured and reattached afterwards. parentIndex
        // is saved first so the node can be put back at the same position.
        FrameBuilder.attachChild(null, leftText);
        
        ActionRules.setSourceAndRefresh(new Block(temporaryBlock), leftText);
        
        if (((short[]) leftText.slots[8])[0] > maxWidth) {
            trimTrailingSpaces(temporaryBlock);
            
            // If trimming leaves an empty string, a single space is stored and the method returns
            // early. leftText is then left detached from its parent and never gets the refreshed
            // text.
            if (temporaryBlock.chars[0] == 0) {
                ActionRules.replaceBuffer(FrameBuilder.encodeString(" ").chars, temporaryBlock);
                return;
            }

            // Shorten the text in front of the ellipsis until it fits
            ActionRules.replaceBuffer(FrameBuilder.encodeString("...").chars, temporaryBlock);
            ActionRules.setSourceAndRefresh(new Block(temporaryBlock), leftText);
            
            short currentWidth = ((short[]) leftText.slots[8])[0];
            
            // This removes one character just before the three-character ellipsis and the
            // terminator until the width drops below maxWidth. For example, "Clue..." becomes
            // "Clu...".
            while (currentWidth >= maxWidth) {
                ActionRules.shiftBuffer(ActionRules.stringLength(temporaryBlock.chars) - 4, 1, temporaryBlock);
                ActionRules.setSourceAndRefresh(new Block(temporaryBlock), leftText);
                
                currentWidth = ((short[]) leftText.slots[8])[0];
            }
            
            // After shortening, spaces left directly before the terminator are also removed.
            while (temporaryBlock.chars[ActionRules.stringLength(temporaryBlock.chars) - 2] == ' ') {
                ActionRules.shiftBuffer(ActionRules.stringLength(temporaryBlock.chars) - 2, 1, temporaryBlock);
            }
        }
        
        ActionRules.setSourceAndRefresh(new Block(temporaryBlock), leftText);
        FrameBuilder.attachChild(parent, leftText);
        
        // reattaching appends the node at the end, so it is only relinked when it was not already
        // the last child.
        if (parentIndex != -1) {
            if (parentIndex != ActionRules.countChildren(parent) - 1) {
                FrameBuilder.relink(leftText, LineLayout.nodeAt(parentIndex, parent), parent);
            }
        }
    }

    public static short matchTableEntry(short colorCode) {
        short bestMatchCode = 1;
        
        // An exact match on the full code wins immediately. Otherwise the last entry whose low 12
        // bits match is used, and 1 is returned when none match. For example, 0x1ABC matches a
        // table entry 0x2ABC if no entry equals 0x1ABC.
        for (int i = 0; i < 4; i++) {
            if (colorCode == LineLayout.codeTable[i]) {
                bestMatchCode = LineLayout.codeTable[i];
                break;
            }
            
            short shiftedColor = (short) (colorCode & 0xFFF);
            short shiftedTableColor = (short) (LineLayout.codeTable[i] & 0xFFF);
            
            if (shiftedColor == shiftedTableColor) {
                bestMatchCode = LineLayout.codeTable[i];
            }
        }
        
        return bestMatchCode;
    }

    /**
     * Kind 92 resets its nested state in slots[10], and kind 71 rebuilds its slots. Every other
     * kind zeroes the int array in slots[4] and stats[0] of slots[2].
     */
    public static void resetState(GameState state) {
        switch (state.kind) {
            case 71:
                GameState clueStartingNode = (GameState) state.slots[6];
                FrameBuilder.releaseChildren((GameState) clueStartingNode.slots[0]);
                
                if ((GameState) state.slots[13] != null) {
                    releaseState((GameState) state.slots[13]);
                    state.slots[13] = null;
                }
                state.slots[13] = new GameState(6);
                
                if ((GameState) state.slots[14] != null) {
                    releaseState((GameState) state.slots[14]);
                    state.slots[14] = null;
                }
                state.slots[14] = new GameState(122);
                
                state.slots[0] = null;
                state.slots[0] = new GameState(185);
                
                state.slots[18] = null;
                // Slot 18 is built from slots 14 and 13, so it must be created after both of them
                // have been replaced.
                state.slots[18] = new GameState((GameState) state.slots[14], (GameState) state.slots[13], 34);
                
                state.slots[17] = null;
                state.slots[17] = new GameState(60);
                
                GameState clueRoot = (GameState) state.slots[14];
                // The old slots[1] of the new clue root is released before being replaced with
                // arrays copied from the shared root's nested state.
                releaseState((GameState) clueRoot.slots[1]);
                clueRoot.slots[1] = null;
                
                clueRoot.slots[1] = new GameState(
                    (int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[1],
                    (int[]) ((GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[17]).slots[4]
                );
                break;
                
            case 92:
                GameState resetRoot = (GameState) state.slots[10];
                resetState(resetRoot);
                break;
                
            default:
                for (int i = 0; i < ((int[]) state.slots[4]).length; i++) {
                    ((int[]) state.slots[4])[i] = 0;
                }
                GameState defaultRoot = (GameState) state.slots[2];
                defaultRoot.stats[0] = 0;
                break;
        }
    }

    public static short xOffset(GameState state) {
        GameState mainInput = LineLayout.findCandidate(state);
        short accumulated = FrameBuilder.getAccumulatedOffset(mainInput);
        // The result is the candidate's extent plus its accumulated offset, measured relative to
        // the linked node's offset. For example, depth 40 with offsets 100 and 90 gives 50.
        return (short) (LineLayout.getDepth(mainInput) + accumulated - FrameBuilder.getAccumulatedOffset(ActionRules.getLinkedNode(state)));
    }

    public static short yOffset(GameState state) {
        GameState mainInput = LineLayout.findCandidate(state);
        short offset = LineLayout.computeOffset(mainInput);
        return (short) (getTimeout(mainInput) + offset - LineLayout.computeOffset(ActionRules.getLinkedNode(state)));
    }

    public static void layoutByType(GameState state) {
        GameState mainRoot = ActionRules.getRoot();
        GameState mainRootNode10 = (GameState) mainRoot.slots[10];
        GameState mainRootNode13 = (GameState) mainRootNode10.slots[13];
        GameState mainRootResolvedNode = FrameBuilder.resolveNode(mainRootNode13);
        
        switch (getPhase(mainRootResolvedNode)) {
            case 2:
                LineLayout.resetAnimation(state);
                LineLayout.processChildren((GameState) state.slots[0]);
                FrameBuilder.setState(8, (GameState) state.slots[2]);
                
                GameState stateSlot6 = (GameState) state.slots[6];
                Block calcBlock0 = LineLayout.makeCell(0, mainRootResolvedNode);
                Block calcBlock1 = LineLayout.makeCell(mapStyleCode(((int[]) state.slots[7])[0], false), mainRootResolvedNode);
                Block calcBlock2 = LineLayout.makeCell(mapStyleCode(((int[]) state.slots[7])[1], false), mainRootResolvedNode);
                Block calcBlock3 = LineLayout.makeCell(mapStyleCode(((int[]) state.slots[7])[2], false), mainRootResolvedNode);
                
                layoutChildren(calcBlock0, calcBlock1, calcBlock2, calcBlock3, stateSlot6);
                break;
                
            case 3:
                LineLayout.processChildren((GameState) state.slots[6]);
                
                GameState currentRootNode10 = (GameState) ActionRules.getRoot().slots[10];
                int variant = FrameBuilder.getVariant(FrameBuilder.resolveNode((GameState) currentRootNode10.slots[13]));
                
                Block layoutBlock0 = LineLayout.makeCell(mapStyleCode(variant, true), mainRootResolvedNode);
                FrameBuilder.setState(5, (GameState) state.slots[2]);
                GameState layoutTarget = (GameState) state.slots[0];
                ActionRules.drawAt(layoutBlock0, 1, FrameBuilder.getCounter(mainRootResolvedNode), layoutTarget);
                break;
                
            case 4:
                LineLayout.processChildren((GameState) state.slots[6]);
                Block messageBlock0 = LineLayout.makeCell(6, mainRootResolvedNode);
                FrameBuilder.setState(5, (GameState) state.slots[2]);
                GameState messageTarget = (GameState) state.slots[0];
                ActionRules.drawAt(messageBlock0, 1, FrameBuilder.getCounter(mainRootResolvedNode), messageTarget);
                break;
                
            case 5:
                ActionRules.mapAndSetFrame(20, false, (GameState) ((GameState) ActionRules.getRoot().slots[10]).slots[11]);
                
                LineLayout.processChildren((GameState) state.slots[6]);
                Block levelBlock0 = LineLayout.makeCell(7, mainRootResolvedNode);
                FrameBuilder.setState(5, (GameState) state.slots[2]);
                GameState levelTarget = (GameState) state.slots[0];
                ActionRules.drawAt(levelBlock0, 1, FrameBuilder.getCounter(mainRootResolvedNode), levelTarget);
                break;

            default:
                break;
        }
        
        ActionRules.updateLayout(state);
    }

    public static void updateCellBounds(int gridIndex, GameState state) {
        GameState targetCell = ((GameState[]) state.slots[16])[gridIndex];
        
        int x;
        int y;
        
        if (state.kind != 146) {
            GameState mainRoot = ActionRules.getRoot();
            GameState mainRootNode10 = (GameState) mainRoot.slots[10];
            GameState mainRootNode13 = (GameState) mainRootNode10.slots[13];
            x = lookupSide(gridIndex, 0, mainRootNode13);
        } else {
            if (state.flags[4] != 0) {
                GameState mainRoot2 = ActionRules.getRoot();
                GameState mainRootNode102 = (GameState) mainRoot2.slots[10];
                GameState mainRootNode132 = (GameState) mainRootNode102.slots[13];
                x = lookupSide(gridIndex, 0, mainRootNode132);
            } else {
                // Stored coordinates are one-based, so 1 is subtracted to read the raw value.
                x = ((GameState[]) state.slots[16])[gridIndex].stats[0] - 1;
            }
        }
        
        if (state.kind != 146) {
            GameState mainRoot3 = ActionRules.getRoot();
            GameState mainRootNode103 = (GameState) mainRoot3.slots[10];
            GameState mainRootNode133 = (GameState) mainRootNode103.slots[13];
            y = ActionRules.getScore(gridIndex, 0, mainRootNode133);
        } else {
            if (state.flags[4] != 0) {
                GameState mainRoot4 = ActionRules.getRoot();
                GameState mainRootNode104 = (GameState) mainRoot4.slots[10];
                GameState mainRootNode134 = (GameState) mainRootNode104.slots[13];
                y = ActionRules.getScore(gridIndex, 0, mainRootNode134);
            } else {
                y = ((GameState[]) state.slots[16])[gridIndex].stats[2] - 1;
            }
        }
        
        int finalX = x;
        int finalY = y;
        
        // Values outside the grid become -1, so the cell's stored coordinate is 0. Columns range
        // over 0 to 5 and rows over 0 to 8; for example, x = 6 stores 0 and x = 5 stores 6.
        if (finalX >= 6) {
            finalX = -1;
        }
        if (finalY >= 9) {
            finalY = -1;
        }
        
        targetCell.stats[0] = finalX + 1;
        targetCell.stats[2] = finalY + 1;
    }

    public static int appendText(Block textBlock, int textType, int sourceType, boolean keepOriginal, GameState state) {
        return ActionRules.measureText(textBlock, textType, sourceType, keepOriginal, true, state);
    }

    public static void updateScrollLimits(GameState state) {
        if (state.kind == 9) {
            if ((GameState) state.slots[5] != null) {
                if (!LineLayout.hasSecondFlag(state)) {
                    int previousIndex = state.stats[2];
                    int maxIndex = state.stats[1] - 1;
                    int resultFront = -1;
                    int resultBack = -1;
                    
                    // The list is scanned from both ends at once, looking for the first and last
                    // entries with flags[1] set.
                    for (int i = 0; i < state.stats[1]; i++) {
                        if (resultFront == -1) {
                            if (((GameState[]) state.slots[4])[i].flags[1] != 0) {
                                resultFront = i;
                            }
                        }
                        
                        if (resultBack == -1) {
                            if (((GameState[]) state.slots[4])[maxIndex - i].flags[1] != 0) {
                                resultBack = maxIndex - i;
                            }
                        }
                        
                        // Because of this OR, the loop stops as soon as either index is found, not
                        // when both are found. The other index can stay -1.
                        if ((resultFront | resultBack) != -1) {
                            break;
                        }
                    }
                    
                    // Next is enabled when there is an entry further on and previous when there is
                    // an entry before. With nothing found, both indices are -1.
                    FrameBuilder.setEnabled(previousIndex < resultBack, (GameState) state.slots[5]);
                    
                    GameState buttonPrevious = (GameState) state.slots[6];
                    FrameBuilder.setEnabled(previousIndex > resultFront, buttonPrevious);
                    
                } else {
                    FrameBuilder.setEnabled(true, (GameState) state.slots[5]);
                    FrameBuilder.setEnabled(true, (GameState) state.slots[6]);
                }
            }
        } else {
            if ((GameState) state.slots[5] != null && state.stats[1] > 0) {
                short[] limits = new short[2];
                
                GameState scrollContext1 = (GameState) state.slots[7];
                computeOffset(limits, ActionRules.getLinkedNode(state), false, scrollContext1);
                
                GameState maximumNode = (GameState) state.slots[6];
                // The maximum button is enabled only when the first computed limit is negative.
                // The minimum button below is enabled only when the second is positive.
                boolean maxChecker = (limits[1] >= 0) ? false : true;
                FrameBuilder.setEnabled(maxChecker, maximumNode);
                
                GameState scrollContext2 = (GameState) state.slots[7];
                computeOffset(limits, LineLayout.findCandidate(state), true, scrollContext2);
                
                GameState minimumNode = (GameState) state.slots[5];
                boolean minChecker = (limits[1] > 0) ? true : false;
                FrameBuilder.setEnabled(minChecker, minimumNode);
            }
        }
    }

    public static void setCount(int count, GameState state) {
        state.stats[1] = count;
    }

    /**
     * Operation 0 loads from the store named by slots[1] and any other value saves. Both paths
     * return true, including when the store is missing or the header does not match.
     */
    public static boolean syncRecordStore(int operation, GameState state) {
        if (operation == 0) {
            Block saveBlock = (Block) state.slots[1];
            RecordStore storeCheck = null;
            boolean exists = true;
            
            // The store is opened without the create flag, so a missing store throws and marks it
            // as absent. In that case the load does nothing and keeps the current entry values.
            try {
                storeCheck = RecordStore.openRecordStore(FrameBuilder.readChars(saveBlock, 0, ActionRules.stringLength(saveBlock.chars)), false);
            } catch (Exception exceptionCheck) {
                exists = false;
            }
            
            try {
                if (storeCheck != null) {
                    storeCheck.closeRecordStore();
                }
            } catch (Exception exceptionClear) {
                exists = false;
            }
            
            if (exists) {
                GameState loader = new GameState((Block) state.slots[1], (byte) 0, LineLayout.sizeOf(state));
                
                // Children are released before the header is checked, so a store with a bad header
                // still leaves the entries cleared.
                FrameBuilder.releaseChildren(state);
                
                // Saved data starts with a fixed header value
                if (LineLayout.hasPlayer(loader) && FrameBuilder.readInt(loader) == 808243200) {
                    int startScore = FrameBuilder.readInt(loader);
                    state.stats[1] = startScore;
                    
                    for (int i = 0; i < state.stats[0]; i++) {
                        readState(loader, ((GameState[]) state.slots[0])[i]);
                    }
                }
                
                // A loader of kind 35 is flushed and any other kind is closed; the save branch
                // below uses the same split.
                if (loader.kind != 35) {
                    LineLayout.closePlayer(loader);
                } else {
                    LineLayout.flushBuffer(loader);
                }
            }
            return true;
        }

        // Nothing is written unless at least one entry has a nonzero mode, so an unchanged set of
        // entries leaves the store and the counter as they are.
        boolean needsSave = false;
        
        for (int i = 0; i < state.stats[0]; i++) {
            if (((GameState[]) state.slots[0])[i].mode != 0) {
                needsSave = true;
                break;
            }
        }
        
        if (needsSave) {
            GameState saver = new GameState((Block) state.slots[1], (byte) 1, LineLayout.sizeOf(state));
            
            // The header written here must match the value the load branch compares against; if it
            // differs, every earlier save is skipped on load instead of being read.
            LineLayout.writeInt(808243200, saver);
            
            // The counter goes up before it is written, so each save stores a value one higher
            // than the last one loaded or saved, and the in-memory count matches what was written.
            state.stats[1]++;
            int currentScore = state.stats[1];
            LineLayout.writeInt(currentScore, saver);
            
            for (int i = 0; i < state.stats[0]; i++) {
                LineLayout.writeOperands(saver, ((GameState[]) state.slots[0])[i]);
            }
            
            if (saver.kind != 35) {
                LineLayout.closePlayer(saver);
            } else {
                LineLayout.flushBuffer(saver);
            }
        }
        return true;
    }

    private static void shiftPosition(int target, int origin, GameState state) {
        GameState node = (GameState) state.slots[2];
        short x = LineLayout.pair(getTimeout(node), LineLayout.getDepth(node))[0];
        setPosition(x, (short) (target - origin + LineLayout.pair(getTimeout(node), LineLayout.getDepth(node))[1]), node);
    }

    public static void setValueAt(int index, int value, GameState state) {
        state.stats[1] = 0;
        ((short[]) state.slots[7])[index] = (short) value;
    }

    public static boolean isVisible(GameState state) {
        return LineLayout.isRegistered((GameState) ((GameState) state.slots[2]).slots[8]);
    }

    public static void setCursorPosition(int x, int y, GameState state) {
        short[] currentPos = ActionRules.copyPair(LineLayout.pair(getTimeout(state), LineLayout.getDepth(state)));
        
        // When the position is unchanged, nothing runs, including the mode update for kind 92.
        if (x == currentPos[0] && y == currentPos[1]) {
            return;
        }

        // The third component of the cursor triple is kept and only x and y change.
        int[] newState = LineLayout.newTriple(x, y, ((int[]) LineLayout.cursor.slots[1])[2]);
        
        int[] copiedState = FrameBuilder.copyTriple((int[]) LineLayout.cursor.slots[1]);
        copiedState[0] = x;
        copiedState[1] = y;
        
        applyIndices(newState);
        setPosition((short) x, (short) y, state);
        
        LineLayout.session.level = LineLayout.cursor;
        
        if (state.flags[1] == 0) {
            if (state.kind != 92) {
                return;
            }
            
            GameState rootNode7 = (GameState) ((GameState) state.slots[10]).slots[7];
            short oldState2 = ((GameState) state.slots[10]).mode;
            
            // The mode records whether isFirstSmaller holds. The code passed depends on both the
            // old and the new mode; an unchanged zero state and a transition between two nonzero
            // states both pass -46.
            int newState2 = isFirstSmaller(state) ? 1 : 0;
            ((GameState) state.slots[10]).mode = (short) newState2;
            
            // Nonzero to nonzero passes -46, nonzero to zero passes -76, and zero to nonzero
            // passes -77.
            if (oldState2 != 0 && newState2 != 0) {
                matchesCode(-46, rootNode7);
            } else if (oldState2 != 0 && newState2 == 0) {
                matchesCode(-76, rootNode7);
            } else if (oldState2 == 0 && newState2 != 0) {
                matchesCode(-77, rootNode7);
            } else {
                matchesCode(-46, rootNode7);
            }
        }
    }

    public static void disposeByKind(GameState state) {
        short kind = state.kind;
        
        // Kinds 99 and 175 only refresh. Kinds 0, 33 and 91 also close slots[3], and every other
        // kind processes slots[0] before refreshing.
        if (kind != 203) {
            if (kind != 99 && kind != 175) {
                switch (kind) {
                    case 0:
                        LineLayout.processChildren((GameState) state.slots[0]);
                        LineLayout.processChildren((GameState) state.slots[6]);
                        closeNode((GameState) state.slots[3]);
                        state.slots[7] = null;
                        LineLayout.refreshSubtree(state);
                        break;
                        
                    case 33:
                        updateFlag((GameState) state.slots[5]);
                        closeNode((GameState) state.slots[3]);
                        LineLayout.refreshSubtree(state);
                        break;
                        
                    case 91:
                        LineLayout.setFlagValue(false, (GameState) state.slots[5]);
                        LineLayout.processChildren((GameState) state.slots[0]);
                        LineLayout.processChildren((GameState) state.slots[6]);
                        closeNode((GameState) state.slots[3]);
                        LineLayout.refreshSubtree(state);
                        break;
                        
                    default:
                        LineLayout.processChildren((GameState) state.slots[0]);
                        LineLayout.refreshSubtree(state);
                        break;
                }
            } else {
                LineLayout.refreshSubtree(state);
            }
        } else {
            // For kind 203, the state is reset only when slots[6] is at its target and stats[0] is
            // not 4. slots[6] is hidden either way.
            if (FrameBuilder.isAtTarget((GameState) state.slots[6]) && state.stats[0] != 4) {
                FrameBuilder.setState(0, (GameState) state.slots[2]);
                FrameBuilder.initWithLevel(-13, (GameState) state.slots[4]);
            }
            LineLayout.setFlagValue(false, (GameState) state.slots[6]);
            LineLayout.refreshSubtree(state);
        }
    }

    /**
     * This walks the chain through slots[0] starting at slots[3]. It returns null when the target
     * is first, and it returns the last node when the target is absent.
     */
    public static GameState findPrevious(GameState target, GameState source) {
        GameState current = (GameState) source.slots[3];
        GameState previous = null;
        
        while (current != null && target != current) {
            previous = current;
            current = (GameState) current.slots[0];
        }
        
        return previous;
    }

    public static void layoutScrollbars(boolean showScrollbars, GameState state) {
        // The section is read at index stats[1] + 7.
        GameState scrollbarSection = (GameState) FrameBuilder.readObject(state.stats[1] + 9 - 2, (GameState) ((GameState) state.slots[1]).slots[0]);
        
        if (showScrollbars) {
            GameState scrollbarFirst = ActionRules.getSelectedChild(scrollbarSection);
            GameState scrollbarSecond = ActionRules.getSelectedChild(scrollbarFirst);
            
            LineLayout.setFlagValue(true, scrollbarSection);
            
            if (state.stats[1] != isVisibleAt(state.stats[1], state)) {
                FrameBuilder.attachChild(scrollbarSecond, (GameState) state.slots[5]);
                
                GameState targetSlot5 = (GameState) state.slots[5];
                
                // The slots[5] marker is aligned to the far edge of the first scrollbar child and
                // raised a full depth above its midline. The slots[4] marker sits at the midline.
                int xPos = LineLayout.getLength(scrollbarFirst) + getTimeout(scrollbarFirst) - getTimeout((GameState) state.slots[5]);
                int yPos = ActionRules.getCursor(scrollbarFirst) + LineLayout.getDepth(scrollbarFirst) / 2 - LineLayout.getDepth((GameState) state.slots[5]);
                
                FrameBuilder.setBounds2((short) xPos, (short) yPos, targetSlot5);
                LineLayout.setFlagValue(true, (GameState) state.slots[5]);
            }
            
            if (state.stats[1] != FrameBuilder.findEnabledLevel(state.stats[1], state)) {
                FrameBuilder.attachChild(scrollbarSecond, (GameState) state.slots[4]);
                
                GameState targetSlot4 = (GameState) state.slots[4];
                
                int xPos = LineLayout.getLength(scrollbarFirst) + getTimeout(scrollbarFirst) - getTimeout((GameState) state.slots[4]);
                int yPos = ActionRules.getCursor(scrollbarFirst) + LineLayout.getDepth(scrollbarFirst) / 2;
                
                FrameBuilder.setBounds2((short) xPos, (short) yPos, targetSlot4);
                LineLayout.setFlagValue(true, (GameState) state.slots[4]);
            }
            return;
        }

        LineLayout.setFlagValue(false, scrollbarSection);
        LineLayout.setFlagValue(false, (GameState) state.slots[5]);
        LineLayout.setFlagValue(false, (GameState) state.slots[4]);
    }

    /**
     * Codes 0, 1 and 2 map to 1, 3 and 5 when mode is false, and to 2, 4 and 0 when mode is true.
     * Any other code maps to 0.
     */
    private static int mapStyleCode(int code, boolean mode) {
        byte result;
        
        if (code == 0) {
            if (mode) {
                result = 2;
            } else {
                result = 1;
            }
        } else if (code == 1) {
            if (mode) {
                result = 4;
            } else {
                result = 3;
            }
        } else if (code == 2) {
            if (mode) {
                result = 0;
            } else {
                result = 5;
            }
        } else {
            result = 0;
        }
        
        return result;
    }

    /**
     * The phase chooses the next stats[1] value: 2 becomes 3 or 4, 3 becomes 2, 4 becomes 5, and 5
     * becomes 6. Phase 4 also fills the first three entries of slots[0] with 4.
     */
    public static void advanceState(GameState state, GameState baseLevel, GameState targetNode) {
        int phase = getPhase(state);
        
        if (phase == 2) {
            if (FrameBuilder.getVariant(state) == 2) {
                state.stats[1] = 4;
            } else {
                state.stats[1] = 3;
            }
        } else if (phase == 3) {
            state.stats[1] = 2;
        } else if (phase == 4) {
            for (int i = 0; i < 3; i++) {
                ((int[]) state.slots[0])[i] = 4;
            }
            state.stats[6] = -1;
            state.stats[1] = 5;
        } else if (phase == 5) {
            state.stats[1] = 6;
            
            // Kind 182 leaves stats 7 and 2 untouched. Kind 207 touches them only when the indent
            // is 6 and otherwise updates its neighbors.
            switch (targetNode.kind) {
                case 207:
                    if (LineLayout.findIndent(state) == 6) {
                        state.stats[7] = 3;
                        state.stats[2] = 0;
                    } else {
                        ActionRules.updateNeighbors(state, baseLevel, targetNode);
                    }
                    break;

                case 182:
                    break;

                default:
                    state.stats[7] = 3;
                    state.stats[2] = 0;
                    break;
            }
        }
    }

    /**
     * Only the first "[NB]" is replaced. Returns whether a marker was found.
     */
    public static boolean replaceMarker(Block sourceBlock, int replaceIfExists) {
        Block markerBlock = new Block(FrameBuilder.encodeString("[NB]"));
        int position = LineLayout.indexOfSub(markerBlock, sourceBlock);
        
        if (position != -1) {
            Block replacementBlock = new Block(replaceIfExists);
            int markerLength = ActionRules.stringLength(markerBlock.chars);
            
            FrameBuilder.spliceText(position, replacementBlock, markerLength, sourceBlock);
        }
        
        return position != -1 ? true : false;
    }

    public static void handleClueEvent(int eventCode, int eventValue, clue clueState) {
        // After start or finish, only code 6 gets through. Once done is set, every event is
        // ignored, including another 6.
        if ((clueState.started || clueState.finished) && eventCode != 6) {
            return;
        } else if (clueState.done) {
            return;
        }
        
        switch (eventCode) {
            case 1:
            case 2:
                if (clueState.pending) {
                    clueState.pending = false;
                    
                    // A code 2 that clears pending while the last operation was not 1 is recorded
                    // as lastOp but never queued.
                    if (eventCode == 2 && clueState.lastOp != 1) {
                        clueState.lastOp = eventCode;
                        return;
                    }
                }
                break;
                
            case 5:
                clueState.started = true;
                
                GameState root = FrameBuilder.getSharedNode();
                clueState.value = LineLayout.hasFlag(root);
                
                GameState rootSession = FrameBuilder.getSharedNode();
                
                if (rootSession.selection != 0) {
                    GameState root2 = FrameBuilder.getSharedNode();
                    ActionRules.getOrCreateState();
                    
                    // Only the first nested state under slots[1] is visited, because the loop
                    // bound is 1.
                    for (int i = 0; i < 1; i++) {
                        GameState nestedState = ((GameState[]) root2.slots[1])[i];
                        FrameBuilder.stopMedia(nestedState);
                    }
                    
                    releaseSession();
                } else {
                    GameState root3 = FrameBuilder.getSharedNode();
                    FrameBuilder.setFlagOnDefault(true, root3);
                }
                
                GameState edgeSession = LineLayout.getInstance();
                FrameBuilder.stopPlayback(edgeSession);
                
                ActionRules.getOrCreateState();
                clueState.count = 0;
                releaseSession();
                break;
                
            case 6:
                GameState rootSession2 = FrameBuilder.getSharedNode();
                
                if (rootSession2.selection != 0) {
                    GameState sharedRoot = FrameBuilder.getSharedNode();
                    ActionRules.getOrCreateState();
                    
                    for (int i = 0; i < 1; i++) {
                        GameState nestedState = ((GameState[]) sharedRoot.slots[1])[i];
                        if (ActionRules.isFinished(nestedState)) {
                            FrameBuilder.updatePlayer(nestedState);
                        }
                    }
                    
                    releaseSession();
                }
                
                GameState sharedRoot2 = FrameBuilder.getSharedNode();
                FrameBuilder.setFlagOnDefault(false, sharedRoot2);
                
                clueState.done = true;
                break;
                
            default:
                break;
        }
        
        ActionRules.getOrCreateState();
        boolean queueSpace;
        
        // Each code has its own queue limit: code 1 up to 5 entries, codes 5 and 6 up to 8, and
        // all others up to 6. Once a limit is reached, further events of that code are dropped
        // silently.
        switch (eventCode) {
            case 1:
                queueSpace = clueState.count < 5 ? true : false;
                break;
                
            case 5:
                queueSpace = clueState.count < 8 ? true : false;
                break;
                
            case 6:
                queueSpace = clueState.count < 8 ? true : false;
                break;
                
            case 17:
                // An already queued event of this code only gets its value replaced
                queueSpace = true;
                for (int i = 0; i < clueState.count; i++) {
                    // The event code sits in the high 32 bits and the value in the low 32. For
                    // example, code 17 with value 5 is (17 << 32) | 5.
                    if ((clueState.entries[i] >>> 32) == 17L) {
                        clueState.entries[i] = (17L << 32) | (eventValue & 0xFFFFFFFFL);
                        queueSpace = false;
                        break;
                    }
                }
                break;
                
            default:
                queueSpace = clueState.count < 6 ? true : false;
                break;
        }
        
        if (queueSpace) {
            clueState.lastOp = eventCode;
            // The value is masked to 32 bits so a negative int does not sign-extend into the code
            // half. For example, -1 becomes 0xFFFFFFFF, not all ones.
            clueState.entries[clueState.count++] = (((long) eventCode) << 32) | (eventValue & 0xFFFFFFFFL);
        }
        
        releaseSession();
    }

    public static void updateLayout(GameState state) {
        if (state.stats[1] > 0) {
            GameState parentCandidates = ActionRules.getLinkedNode(state);
            
            GameState fromPoint = LineLayout.findCandidate(state);
            
            GameState targetNode7 = (GameState) state.slots[7];
            boolean overflows;
            
            if (state.flags[1] != 0) {
                overflows = xOffset(state) > LineLayout.getDepth(targetNode7);
            } else {
                overflows = yOffset(state) > getTimeout(targetNode7);
            }
            
            short newRank = targetNode7.rank;
            short newOffset = targetNode7.flags[0];
            
            // Content is centered only when flags[2] is set and it does not overflow. Otherwise it
            // is aligned to the linked node's start on the active axis.
            if (state.flags[2] != 0 && !overflows) {
                // Content that fits is centered
                if (state.flags[1] != 0) {
                    short totalOffset = (short) (fromPoint.lastMode + fromPoint.selection - 1);
                    // Halving the slack centers the content. For example, a depth of 100, a cursor
                    // of 0 and content spanning 60 gives an offset of -20.
                    newOffset = (short) (-(LineLayout.getDepth(targetNode7) + ActionRules.getCursor(parentCandidates) - totalOffset) / 2);
                } else {
                    newRank = (short) (-(getTimeout(targetNode7) + LineLayout.getLength(parentCandidates) - ActionRules.getBottom(fromPoint)) / 2);
                }
            } else if (state.flags[1] != 0) {
                newOffset = ActionRules.getCursor(parentCandidates);
            } else {
                newRank = LineLayout.getLength(parentCandidates);
            }
            
            targetNode7.rank = newRank;
            targetNode7.flags[0] = newOffset;
            
            FrameBuilder.computeBounds(targetNode7);
        }
        
        LineLayout.checkCollisions(state);
        updateScrollLimits(state);
    }

    public static boolean isComplete(GameState state) {
        switch (state.kind) {
            case 0:
            case 10:
            case 33:
            case 91:
            case 99:
            case 137:
            case 175:
                GameState targetNode2 = (GameState) state.slots[2];
                // These kinds are complete when the timer of slots[2] equals its mode.
                return targetNode2.timer == targetNode2.mode ? true : false;

            case 18:
                GameState targetNode3 = (GameState) state.slots[14];
                return isComplete(targetNode3);

            case 19:
            case 41:
            case 58:
            case 61:
            case 73:
            case 115:
            case 150:
            case 166:
            case 172:
                return canAdvance(state);

            case 203:
                GameState targetNode5 = (GameState) state.slots[6];
                return isComplete(targetNode5);

            case 132:
            case 31:
            case 69:
            case 90:
            case 100:
            case 105:
                return FrameBuilder.isReady(state);

            case 53:
                boolean result = true;
                GameState drawNode = (GameState) state.slots[28];
                // Kind 53 is incomplete only while slots[28] is active and its stats[2] is below
                // 916.
                if (LineLayout.isActive(drawNode) && (((GameState) state.slots[28]).stats[2] < 916)) {
                    result = false;
                }
                return result;

            case 37:
            case 103:
            case 117:
            case 127:
            case 144:
            case 168:
            case 171:
            case 208:
                return true;

            case 63:
            case 146:
                return state.stats[5] == 2 ? true : false;

            default:
                // With flags[2] set, slots[19].stats[2] must reach 750 before canAdvance is
                // checked.
                return state.flags[2] != 0 ? (((GameState) state.slots[19]).stats[2] < 750 ? false : (canAdvance(state) ? true : false)) : (canAdvance(state) ? true : false);
        }
    }
}
