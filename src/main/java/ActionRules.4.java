/**
 * Dispatch and layout rules keyed on GameState.kind; each kind has its own handling branch and
 * every branch returns once it is done, so at most one kind runs per call.
 */
public final class ActionRules {

    /**
     * Applies one opcode to a state according to its kind. Kinds 6 and 189 pass the same opcode on
     * to their children, so a single call can walk a tree of states. Codes that a kind does not
     * list do nothing.
     */
    public static void applyOpcode(int code, int value, int extra, GameState state) {
        // Kind 67 turns each recognised opcode into a command record. That record comes from
        // nextFree, is filled in, queued on slots[0] and then built.
        if (state.kind == 67) {
            if (code == 24) {
                int hasValidChild;
                // A zero stats[0] on the first slot counts as having no child. In that case the
                // stats[1] index is never used for the lookup.
                if (((GameState) state.slots[0]).stats[0] == 0) {
                    hasValidChild = 0;
                } else {
                    GameState first = (GameState) state.slots[0];
                    // The child picked by stats[1] counts as valid only if its kind index differs
                    // from 7.
                    if (FrameBuilder.getKindIndex(((GameState[]) first.slots[0])[first.stats[1]]) != 7) {
                        hasValidChild = 1;
                    } else {
                        hasValidChild = 0;
                    }
                }
                if (hasValidChild != 0) {
                    state.mode = 1;
                }
            } else if (code == 5) {
                // The record's int array holds the command tag in element 0. Commands that carry a
                // value put it in element 1, and code 13 also stores extra in element 2.
                GameState b = nextFree(state);
                ((int[]) b.slots[0])[0] = 1;
                ((int[]) b.slots[0])[1] = value;
                // Queueing always happens before buildOpcode, so the record is already attached to
                // slots[0] when it gets built.
                FrameBuilder.enqueue(b, (GameState) state.slots[0]);
                ClueRules.buildOpcode(b);
            } else if (code == 10) {
                GameState b = nextFree(state);
                ((int[]) b.slots[0])[0] = 6;
                FrameBuilder.enqueue(b, (GameState) state.slots[0]);
                ClueRules.buildOpcode(b);
            } else if (code == 28) {
                GameState b = nextFree(state);
                ((int[]) b.slots[0])[0] = 0;
                ((int[]) b.slots[0])[1] = value;
                FrameBuilder.enqueue(b, (GameState) state.slots[0]);
                ClueRules.buildOpcode(b);
            } else if (code == 21) {
                GameState b = nextFree(state);
                ((int[]) b.slots[0])[0] = 5;
                FrameBuilder.enqueue(b, (GameState) state.slots[0]);
                ClueRules.buildOpcode(b);
            } else if (code == 14) {
                GameState b = nextFree(state);
                ((int[]) b.slots[0])[0] = 3;
                ((int[]) b.slots[0])[1] = value;
                FrameBuilder.enqueue(b, (GameState) state.slots[0]);
                ClueRules.buildOpcode(b);
            } else if (code == 13) {
                GameState b = nextFree(state);
                ((int[]) b.slots[0])[0] = 4;
                ((int[]) b.slots[0])[1] = value;
                ((int[]) b.slots[0])[2] = extra;
                FrameBuilder.enqueue(b, (GameState) state.slots[0]);
                ClueRules.buildOpcode(b);
            } else if (code == 22) {
                GameState b = nextFree(state);
                ((int[]) b.slots[0])[0] = 2;
                // Unlike the other commands, code 22 writes its value through setOperand. For a
                // record of kind 93 that means stats[0]; for any other record it means element 3
                // of the int array.
                setOperand(value, b);
                FrameBuilder.enqueue(b, (GameState) state.slots[0]);
                ClueRules.buildOpcode(b);
            }

            return;
        }

        // Kind 159 maps each opcode to a fixed selection index between 0 and 5. For example, code
        // 29 selects 1 and code 3 selects 0.
        if (state.kind == 159) {
            if (code == 29) {
                selectIndex(1, state);
            } else if (code == 3) {
                selectIndex(0, state);
            } else if (code == 9) {
                selectIndex(4, state);
            } else if (code == 11) {
                selectIndex(5, state);
            } else if (code == 23) {
                selectIndex(2, state);
            } else if (code == 30) {
                selectIndex(3, state);
            }

            return;
        }

        // Kind 49 advances only while stats[3] equals 10. Each opcode is accepted only when
        // stats[2] holds its expected value, and some opcodes also need an extra runtime check to
        // pass.
        if (state.kind == 49) {
            int isEnabled = 0;

            if (state.stats[3] == 10) {
                if (code == 8) {
                    if (state.stats[2] == 1) {
                        isEnabled = 1;
                    }
                } else if (code == 3) {
                    if (state.stats[2] == 8) {
                        isEnabled = 1;
                    }
                } else if (code == 11) {
                    if (state.stats[2] == 7) {
                        isEnabled = 1;
                    }
                } else if (code == 32) {
                    if (state.stats[2] == 2) {
                        // Code 32 at step 2 waits until the popup in root slot 10/13 reports side
                        // state 3.
                        GameState container5 = (GameState) getRoot().slots[10];
                        GameState popup = (GameState) container5.slots[13];
                        int overlayState = ClueRules.lookupSide(2, 0, popup);
                        if (overlayState == 3) {
                            isEnabled = 1;
                        }
                    } else if (state.stats[2] == 5) {
                        if (ClueRules.isSpecialActive()) {
                            isEnabled = 1;
                            // Step 5 is accepted as soon as the special mode is active. The score
                            // is written into the popup only when isReadyToAct also holds.
                            if (isReadyToAct()) {
                                GameState container6 = (GameState) getRoot().slots[10];
                                GameState parent = (GameState) container6.slots[13];
                                int score = getScore(1, 0, parent);
                                ClueRules.setChildSlot(1, 6, score, parent);
                            }
                        }
                    } else if (state.stats[2] == 6) {
                        if (isReadyToAct()) {
                            isEnabled = 1;
                        }
                    }
                } else if (code == 24) {
                    // A lookup result of -128 is the condition code 24 checks for. When it
                    // matches, the children are refreshed and the step is accepted whatever
                    // stats[2] holds.
                    if (lookupValue(state.stats[0], state) == -128) {
                        GameState container7 = (GameState) getRoot().slots[10];
                        GameState root = (GameState) container7.slots[13];
                        refreshChildren(root);
                        isEnabled = 1;
                    }
                } else if (code == 27) {
                    if (state.stats[2] == 3) {
                        isEnabled = 1;
                    }
                } else if (code == 34) {
                    if (state.stats[2] == 4) {
                        // Step 4 requires the exact operands value 6 and extra 0.
                        if (value == 6) {
                            if (extra == 0) {
                                isEnabled = 1;
                                if (ClueRules.isSpecialActive()) {
                                    GameState container8 = (GameState) getRoot().slots[10];
                                    GameState root2 = (GameState) container8.slots[13];
                                    int targetValue = ClueRules.lookupSide(1, 0, root2);
                                    ClueRules.setChildSlot(1, targetValue, 9, root2);
                                }
                            }
                        }
                    }
                }
            }

            // An accepted step copies stats[2] into stats[3] and then commits. Because stats[3]
            // usually changes after that, later opcodes meet a different gate.
            if (isEnabled != 0) {
                state.stats[3] = state.stats[2];
                commitStats(state);
            }

            return;
        }

        if (state.kind == 104) {
            int isValidAction = 0;

            // Kind 104 works the same way, but it is gated on stats[3] equal to 8. Code 28 is
            // accepted there without any further condition.
            if (state.stats[3] == 8) {
                if (code == 9) {
                    if (value == 1) {
                        isValidAction = 1;
                    }
                } else if (code == 3) {
                    if (state.stats[2] == 6) {
                        isValidAction = 1;
                    }
                } else if (code == 28) {
                    isValidAction = 1;
                } else if (code == 22) {
                    if (value == 9) {
                        isValidAction = 1;
                    }
                } else if (code == 24) {
                    if (lookupValue(state.stats[0], state) == -128) {
                        isValidAction = 1;
                    }
                }
            }

            if (isValidAction != 0) {
                state.stats[3] = state.stats[2];
                commitStats(state);
            }

            return;
        }

        if (state.kind == 6) {
            if (code == 17) {
                // Code 17 resets the cursor and then reruns this method on the same state as code
                // 24. That second pass also forwards code 24 to the two children.
                resetCursor(state);
                applyOpcode(24, 0, 0, state);
            } else if (code == 0) {
                state.stats[1] = 6;
            } else if (code == 3) {
                state.stats[1] = 1;
            } else if (code == 1) {
                state.stats[1] = 0;
            } else if (code == 2) {
                state.stats[1] = 6;
            } else if (code == 20) {
                state.stats[1] = 7;
            } else if (code == 7) {
                state.stats[1] = 2;
            } else if (code == 9) {
                // Codes 9 and 31 act on the child picked from slots[10]. Code 31 first stores
                // extra into that container's stats[1].
                GameState container9 = (GameState) state.slots[10];
                GameState child2 = getChildByIndex(container9);
                child2.mode = 1;
            } else if (code == 12) {
                state.stats[1] = 4;
            } else if (code == 15) {
                state.stats[1] = 5;
            } else if (code == 22) {
                // Code 22 marks the entity found by kind value under the active entity. If that
                // lookup returns null, this line throws.
                GameState entity = FrameBuilder.getActiveEntity(state);
                GameState tr = ClueRules.findByKind(value, entity);
                tr.selection = 1;
            } else if (code == 23) {
                state.stats[1] = 9;
            } else if (code == 29) {
                state.stats[1] = 10;
            } else if (code == 30) {
                state.stats[1] = 11;
            } else if (code == 31) {
                GameState root3 = (GameState) state.slots[10];
                root3.stats[1] = extra;
                GameState child3 = getChildByIndex(root3);
            } else if (code == 16) {
                state.stats[1] = 4;
            }

            // Every kind-6 opcode, including the ones matched above, is then passed on to both
            // entries of slots[7]. That array must hold at least two states.
            for (int i = 0; i < 2; i++) {
                GameState child4 = ((GameState[]) state.slots[7])[i];
                applyOpcode(code, value, extra, child4);
            }

            return;
        }

        if (state.kind == 189) {
            // Kind 189 keeps code 18 for itself and passes every other opcode on to its three
            // children in slots[0].
            if (code == 18) {
                FrameBuilder.stepState(state);
            } else {
                for (int i = 0; i < 3; i++) {
                    GameState child5 = ((GameState[]) state.slots[0])[i];
                    applyOpcode(code, value, extra, child5);
                }
            }

            return;
        }

        // Kind 24 only changes the panel found at root slot 10/18. The root is fetched again for
        // each use instead of being cached.
        if (state.kind == 24) {
            if (code == 24) {
                GameState container = (GameState) getRoot().slots[10];
                GameState panelState = (GameState) container.slots[18];
                FrameBuilder.updateLayout(4, panelState);
            } else if (code == 28 || code == 5) {
                GameState container = (GameState) getRoot().slots[10];
                GameState panelState = (GameState) container.slots[18];
                FrameBuilder.incrementCounter(6, panelState);
                GameState container2 = (GameState) getRoot().slots[10];
                GameState panelState2 = (GameState) container2.slots[18];
                FrameBuilder.updateLayout(4, panelState2);
            } else if (code == 4) {
                GameState container = (GameState) getRoot().slots[10];
                GameState panelState = (GameState) container.slots[18];
                FrameBuilder.incrementCounter(7, panelState);
            } else if (code == 22) {
                GameState container = (GameState) getRoot().slots[10];
                GameState panelState = (GameState) container.slots[18];
                FrameBuilder.incrementCounter(5, panelState);
                GameState container2 = (GameState) getRoot().slots[10];
                GameState panelState2 = (GameState) container2.slots[18];
                FrameBuilder.updateLayout(4, panelState2);
            } else if (code == 31) {
                GameState container = (GameState) getRoot().slots[10];
                GameState panelState = (GameState) container.slots[18];
                FrameBuilder.updateLayout(4, panelState);
            } else if (code == 2) {
                GameState container3 = (GameState) getRoot().slots[10];
                GameState panelState3 = (GameState) container3.slots[18];
                FrameBuilder.updateLayout(1, panelState3);
            } else if (code == 25) {
                GameState container4 = (GameState) getRoot().slots[10];
                GameState panelState4 = (GameState) container4.slots[18];
                // Code 25 copies stats[0] of a newly created panel into the sub-panel at slots[3].
                GameState panelState5 = (GameState) panelState4.slots[3];
                GameState root4 = getRoot();
                GameState panelState6 = FrameBuilder.createPanel(root4);
                int computedSize = panelState6.stats[0];
                panelState5.stats[0] = computedSize;
            } else if (code == 26) {
                GameState container5 = (GameState) getRoot().slots[10];
                GameState panelState = (GameState) container5.slots[18];
                LineLayout.mergeSpacing(panelState);
            }

            return;
        }

        // Kind 98 decreases its count by a fixed amount for each opcode. Code 31 works out the
        // amount instead of using a fixed one.
        if (state.kind == 98) {
            if (code == 6) {
                shrinkCount(2, state);
            } else if (code == 12) {
                ClueRules.updateFlags(state);
            } else if (code == 22) {
                shrinkCount(4, state);
            } else if (code == 31) {
                GameState popup = (GameState) getRoot().slots[10];
                GameState target = (GameState) popup.slots[13];
                GameState target2 = FrameBuilder.resolveTarget(target);
                GameState nodeRef = target2;
                // Works on a temporary copy of slots[5] of the resolved target. The copy is
                // rebuilt only when its stats[0] differs from value, and it is released before
                // shrinkCount is called.
                GameState copy = new GameState((int[][]) nodeRef.slots[5], 12);
                int salt;
                if (copy.stats[0] == value) {
                    salt = 1;
                } else {
                    salt = 0;
                }
                if (salt == 0) {
                    copy.stats[0] = value;
                    LineLayout.buildOpcode(copy);
                }

                int elem = ((int[]) copy.slots[0])[extra];
                int resolved = elem;

                // Elements of 100 or more are taken down by 99; for example, 104 gives 5 and 100
                // gives 1. Smaller elements are used as they are.
                if (elem >= 100) {
                    resolved -= 99;
                }

                ClueRules.releaseState(copy);
                shrinkCount(resolved * 1, state);
            } else if (code == 28) {
                shrinkCount(2, state);
            }

            return;
        }
    }

    /**
     * The table stores three ints per entry and the value sits at offset 1, so index 2 writes
     * element 7.
     */
    public static void setTableEntry(GameState state, int index, int value) {
        ((int[]) state.slots[0])[index * 3 + 1] = value;
    }

    /**
     * Attaches a state's views to parent and positions them according to kind. Kinds 52 and 64 are
     * left unattached. Kinds that are not listed only attach slots[2].
     */
    public static void applyRule(GameState parent, GameState state) {
        if (state.kind == 52 || state.kind == 64) {
            return;
        }

        if (state.kind == 1 || state.kind == 214) {
            // slots[2] is attached twice in a row here.
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            state.stats[0] = 0;
            GameState dimensions = (GameState) state.slots[4];
            short maxWidth = (short) 0;
            int depth6 = LineLayout.getDepth((GameState) state.slots[4]);
            // The height is 302 less the depth of slots[4], less 20. For a depth of 40 that gives
            // 242.
            short maxHeight = (short) (302 - depth6 - 20);
            FrameBuilder.setPosition(maxWidth, maxHeight, dimensions);
            return;
        }

        if (state.kind == 4) {
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            LineLayout.setFlagValue(false, (GameState) state.slots[2]);
            LineLayout.setFlagValue(false, (GameState) state.slots[6]);
            LineLayout.setFlagValue(false, (GameState) state.slots[5]);
            return;
        }

        if (state.kind == 183) {
            FrameBuilder.initChildren(parent, 0, (GameState) state.slots[3]);
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            LineLayout.setFlagValue(false, (GameState) state.slots[2]);
            state.slots[6] = (GameState) state.slots[2];
            return;
        }

        if (state.kind == 177) {
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            LineLayout.setFlagValue(false, state);
            return;
        }

        if (state.kind == 167) {
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            ClueRules.updateFlag(state);
            return;
        }

        // Kind 120 lays out a multi-part row. It creates a fresh kind-163 backing state in
        // slots[10] every time it runs.
        if (state.kind == 120) {
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            GameState centered = new GameState(163);
            state.slots[10] = centered;
            GameState centeredTarget = (GameState) state.slots[10];
            short offsetX = 0;
            GameState reference = (GameState) state.slots[2];
            short offsetY = getDefaultValue(reference);
            FrameBuilder.setPosition(offsetX, offsetY, centeredTarget);
            GameState sizeTarget = (GameState) state.slots[10];
            short width = (short) 240;
            GameState widthRef = (GameState) state.slots[2];
            int height = LineLayout.getDepth(widthRef);
            ClueRules.setPosition(width, (short) height, sizeTarget);
            FrameBuilder.attachChild(parent, (GameState) state.slots[10]);
            LineLayout.setFlagValue(true, (GameState) state.slots[10]);
            GameState span3 = (GameState) state.slots[11];
            int endX3 = ClueRules.getTimeout(span3);
            GameState start3 = (GameState) state.slots[2];
            int startX3 = ClueRules.getTimeout(start3);
            // The timer holds the horizontal span from slots[2] to slots[11], cast to short.
            int width3 = endX3 - startX3;
            state.timer = (short) width3;
            state.mode = 0;
            GameState action = (GameState) state.slots[12];
            GameState gameState = action;

            // The optional action view in slots[12] is centred around its half width plus the
            // offset in flags[3]. When slots[11] does not extend past slots[2], it is centred
            // between flags[3] and selection instead. For example, flags 10, selection 30 and
            // width 20 give 10 + 20 = 30.
            if (gameState != null) {
                GameState widthRefAction = (GameState) state.slots[12];
                int wHalf = ClueRules.getTimeout(widthRefAction) / 2;
                short actionWidth = (short) wHalf;
                int toggleState = state.flags[3];
                actionWidth = (short) (actionWidth + toggleState);
                GameState spanAction = (GameState) state.slots[11];
                int endActionX = ClueRules.getTimeout(spanAction);
                GameState startAction = (GameState) state.slots[2];
                int startActionX = ClueRules.getTimeout(startAction);
                if (endActionX <= startActionX) {
                    int toggleStateAgain = state.flags[3];
                    int pos6Value = state.selection;
                    int sum4 = toggleStateAgain + pos6Value;
                    int half4 = sum4 / 2;
                    GameState actionWidthNow = (GameState) state.slots[12];
                    short actionWidth4 = ClueRules.getTimeout(actionWidthNow);
                    int halfStuff = actionWidth4 / 2;
                    int total = halfStuff + half4;
                    actionWidth = (short) total;
                }

                GameState actionTarget4 = (GameState) state.slots[12];
                short depthValue = (short) LineLayout.getDepth((GameState) state.slots[2]);
                GameState spanDepth4 = (GameState) state.slots[12];
                short depthOffset4 = (short) LineLayout.getDepth(spanDepth4);
                // The action view's vertical position puts its bottom flush with the bottom of
                // slots[2].
                depthValue = (short) (depthValue - depthOffset4);
                FrameBuilder.setPosition(actionWidth, depthValue, actionTarget4);
            }

            boolean refreshed = FrameBuilder.needsRefresh(state);

            // The nested detail layout only runs when a refresh is needed, and it recurses into
            // slots[4] under slots[2].
            if (refreshed) {
                GameState child = (GameState) state.slots[2];
                GameState detail = (GameState) state.slots[4];
                applyRule(child, detail);
                FrameBuilder.alignToSibling(state);
            }

            addIfAbsent(state);
            FrameBuilder.attachChild((GameState) state.slots[2], (GameState) state.slots[13]);
            GameState body4 = (GameState) state.slots[13];
            short leftX4 = (short) 5;
            short topY4 = LineLayout.getDepth((GameState) state.slots[11]);
            GameState artifact = (GameState) state.slots[13];
            int size6 = LineLayout.getDepth(artifact);
            // The body and decor rows are lifted by the amount their depth exceeds 14. For
            // example, with a row depth of 40 and a body depth of 20, the top becomes 40 - 6 = 34.
            int delta7 = size6 - 15 + 1;
            topY4 = (short) (topY4 - delta7);
            FrameBuilder.setPosition(leftX4, topY4, body4);
            FrameBuilder.attachChild((GameState) state.slots[2], (GameState) state.slots[14]);
            GameState decor4 = (GameState) state.slots[14];
            GameState parent4 = (GameState) state.slots[2];
            int width4 = ClueRules.getTimeout(parent4);
            GameState decor5 = (GameState) state.slots[14];
            int decorSize5 = ClueRules.getTimeout(decor5);
            int diff3 = width4 - decorSize5;
            int margin6 = 5;
            // The decor view is placed 5 units in from the right edge of slots[2].
            diff3 -= margin6;
            int rowDepth = LineLayout.getDepth((GameState) state.slots[11]);
            GameState decor5Ref = (GameState) state.slots[14];
            int size7 = LineLayout.getDepth(decor5Ref);
            int diff4 = size7 - 15 + 1;
            FrameBuilder.setPosition((short) diff3, (short) (rowDepth - diff4), decor4);
            GameState bodyCounter4 = (GameState) state.slots[16];
            FrameBuilder.resetCounter(bodyCounter4);
            GameState decorCounter4 = (GameState) state.slots[15];
            FrameBuilder.resetCounter(decorCounter4);
            GameState anchor4 = (GameState) state.slots[2];
            GameState anchorState4 = (GameState) state.slots[5];
            applyRule(anchor4, anchorState4);
            FrameBuilder.initChildren((GameState) state.slots[2], 1, (GameState) state.slots[6]);
            return;
        }

        if (state.kind == 201) {
            buildLayout(parent, state);
            return;
        }

        // Kinds 146 and 63 expect exactly four entries in slots[27], and each one is attached
        // under the header in slots[12].
        if (state.kind == 146 || state.kind == 63) {
            buildLayout(parent, state);
            int index = 0;
            while (index < 4) {
                GameState header = (GameState) state.slots[12];
                GameState item = ((GameState[]) state.slots[27])[index];
                FrameBuilder.attachChild(header, item);
                LineLayout.setFlagValue(false, ((GameState[]) state.slots[27])[index]);
                index += 1;
            }
            LineLayout.setFlagValue(false, state);
            return;
        }

        if (state.kind == 143) {
            FrameBuilder.attachChild(parent, (GameState) state.slots[7]);
            LineLayout.setFlagValue(false, (GameState) state.slots[7]);
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            ClueRules.updateFlags(state);
            return;
        }

        if (state.kind == 53) {
            short x3 = (short) 0;
            short y3 = (short) 30;
            FrameBuilder.setPosition(x3, y3, (GameState) state.slots[2]);
            short w3 = (short) 240;
            short h3 = (short) 200;
            ClueRules.setPosition(w3, h3, (GameState) state.slots[2]);
            GameState panel3 = (GameState) state.slots[1];
            GameState list3 = (GameState) panel3.slots[0];
            // Kind 53 needs item 5 from the list in slots[1] before it builds. slots[11] is sized
            // to match the resolved entry.
            GameState item4 = (GameState) FrameBuilder.nextItem(5, list3);
            GameState emitted3 = resolveEntry(item4);
            FrameBuilder.attachChild(emitted3, (GameState) state.slots[11]);
            GameState totalSpan3 = emitted3;
            GameState childTotal3 = (GameState) state.slots[11];
            int total3 = ClueRules.getTimeout(totalSpan3);
            GameState depthTarget3 = childTotal3;
            int depth7 = LineLayout.getDepth(totalSpan3);
            ClueRules.setPosition((short) total3, (short) depth7, depthTarget3);
            buildLayout(parent, state);
            FrameBuilder.attachChild((GameState) state.slots[2], (GameState) state.slots[32]);
            LineLayout.setFlagValue(false, (GameState) state.slots[32]);
            GameState frameObj3 = new GameState(192);
            // The frame is created afresh in slots[21] before it is attached to slots[31]. Any
            // earlier frame state in that slot is replaced.
            state.slots[21] = frameObj3;
            FrameBuilder.attachChild((GameState) state.slots[31], (GameState) state.slots[21]);
            GameState dataTarget3 = (GameState) state.slots[18];
            GameState triple3 = createTriple(0, 0, 0);
            ClueRules.storeTriple(triple3, dataTarget3);
            applyToggle(false, state);
            return;
        }

        if (state.kind == 94) {
            GameState target2 = (GameState) state.slots[2];
            GameState first2 = (GameState) state.slots[1];
            int x2 = ClueRules.getTimeout(first2);
            GameState secondSlot2 = (GameState) state.slots[1];
            int y2 = LineLayout.getDepth(secondSlot2);
            ClueRules.setPosition((short) x2, (short) y2, target2);
            GameState target3 = (GameState) state.slots[2];
            GameState sizePrimary = (GameState) state.slots[1];
            short width5 = LineLayout.computeOffset(sizePrimary);
            GameState sizeReference = (GameState) state.slots[1];
            short height5 = FrameBuilder.getAccumulatedOffset(sizeReference);
            FrameBuilder.setPosition(width5, height5, target3);
            FrameBuilder.attachChild((GameState) state.slots[2], (GameState) state.slots[1]);
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            LineLayout.setFlagValue(false, (GameState) state.slots[2]);
            return;
        }

        if (state.kind == 138) {
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            boolean disabled = false;
            setFocusState(disabled, state);
            state.stats[0] = 0;
            ClueRules.resetState(state);
            return;
        }

        if (state.kind == 206) {
            FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
            ((GameState) state.slots[2]).level = 1;
            // The extra row in slots[23] is attached to parent only when stats[3] is non-zero. Its
            // head and tail views are attached to it either way.
            if (state.stats[3] != 0) {
                FrameBuilder.attachChild(parent, (GameState) state.slots[23]);
            }
            state.mode = 1;
            GameState seed = (GameState) state.slots[6];
            int textureValue = state.stats[0];
            LineLayout.emitFlag(textureValue, false, seed);
            boolean enabled = false;
            GameState styleTarget = (GameState) state.slots[7];
            int flagValue = state.stats[2];
            LineLayout.emitFlag(flagValue, false, styleTarget);
            GameState row = (GameState) state.slots[23];
            GameState head = (GameState) state.slots[12];
            FrameBuilder.attachChild(row, head);
            GameState second3 = (GameState) state.slots[23];
            GameState tail3 = (GameState) state.slots[13];
            FrameBuilder.attachChild(second3, tail3);
            ClueRules.applyFocus(enabled, state);
            FrameBuilder.attachChild(parent, (GameState) state.slots[22]);
            LineLayout.setFlagValue(false, (GameState) state.slots[21]);
            LineLayout.setFlagValue(false, (GameState) state.slots[10]);
            return;
        }

        FrameBuilder.attachChild(parent, (GameState) state.slots[2]);
    }

    /**
     * Stores an operand. Kind 93 keeps it in stats[0], and every other kind keeps it in element 3
     * of the slots[0] int array.
     */
    public static void setOperand(int code, GameState state) {
        if (state.kind == 93) {
            state.stats[0] = code;
            return;
        }

        int index = 3;
        ((int[]) state.slots[0])[index] = code;
    }
}
