import java.util.Vector;

public final class ClueRules {

    /**
     * Advances a node by the elapsed time, according to its kind.
     *
     * @param time  the running time
     * @param delta the time elapsed since the last update
     * @param node  the node to update
     */
    public static void update(int time, int delta, GameState node) {
        // Dispatches on node.kind; each case advances one kind of node and returns. Kinds not
        // listed fall to the default and are left unchanged.
        switch (node.kind) {
            case 0:
            case 33:
            case 91:
            case 99:
            case 137:
            case 175:
            case 203:
                // These kinds do no per-frame work here and are retired on their first update.
                NodeOps.retire(node);
                return;
            case 1:
            case 214:
                // Only while stats[1] is 2 does the level move; other values leave the node
                // untouched.
                if (node.stats[1] == 2) {
                    short level = 2;
                    // stats[0] accumulates elapsed time; the level stays at 2 for the first 2000
                    // units.
                    node.stats[0] = node.stats[0] + delta;
                    if (node.stats[0] >= 2000) {
                        short full = 2;
                        if (node.flag != 0) {
                            full = getWidth((GameState) node.slots[4]);
                        }
                        // After 2000 units the level falls linearly from full, losing one width
                        // every 4800 units. With a width of 48 and stats[0] at 4400, the level is
                        // 48 - 2400*48/4800 = 24. Nothing clamps it, so it keeps going negative
                        // past that point.
                        level = (short) (full - (node.stats[0] - 2000) * getWidth((GameState) node.slots[4]) / 4800);
                    }
                    NodeOps.setLevel(level, node);
                    NodeUtils.refresh((GameState) node.slots[4]);
                }
                return;
            case 10:
                {
                    // The current item is found under the root's slot 10, slot 13.
                    GameState current = NodeUtils.getCurrent((GameState) ((GameState) SceneGraph.root().slots[10]).slots[13]);
                    // Status 2 drives the reveal sequence; any other status either finishes the
                    // node when its flag is set or retires it.
                    if (NodeOps.getStatus(current) == 2) {
                        // On the first pass the timer in slot 6 has not started, so the overlay is
                        // shown, styled and the timer started. The method returns so the timeout
                        // check waits for a later frame.
                        if (!NodeOps.isStarted((GameState) node.slots[6])) {
                            NodeOps.setVisible(true, (GameState) node.slots[7]);
                            NodeOps.invalidate((GameState) node.slots[7]);
                            short[] params = (short[]) NodeUtils.getProperty(25, (GameState) ((GameState) node.slots[5]).slots[0]);
                            GameState group = NodeOps.childAt(1, (GameState) node.slots[7]);
                            // Every child of the overlay's second child gets the same parameter
                            // block, read as property 25.
                            for (int index = 0; index < SceneGraph.childCount(group); index++) {
                                applyParams(params, NodeOps.childAt(index, group));
                            }
                            SceneGraph.setOption(14, false, (GameState) ((GameState) SceneGraph.root().slots[10]).slots[11]);
                            NodeUtils.begin((GameState) node.slots[6]);
                            return;
                        }
                        // Once the timer passes 958, it is stopped, the current item resumes and
                        // this node closes itself.
                        if (((GameState) node.slots[6]).stats[2] >= 958) {
                            GameState timer = (GameState) node.slots[6];
                            if (timer != null) {
                                NodeUtils.cancel(timer);
                                NodeUtils.deactivate(timer);
                            }
                            SceneGraph.resume(current);
                            NodeUtils.close(node);
                            return;
                        }
                    } else if (node.flag != 0) {
                        // With the flag set, the node finishes only once isDone reports true;
                        // until then it waits.
                        if (isDone(node)) {
                            finish(node);
                            return;
                        }
                    } else {
                        NodeOps.retire(node);
                    }
                    return;
                }
            case 21:
                {
                    // Without a target in slot 0 there is nothing to pose, so the track is not
                    // even sampled.
                    if ((GameState) node.slots[0] == null) {
                        return;
                    }
                    short[] track = (short[]) node.slots[2];
                    int[] values = (int[]) node.slots[1];
                    int position = time;
                    // The track header gives the channel count at index 1, the loop length at
                    // index 5 and the interpolation mode at index 4. Key times start at index 7.
                    short channels = track[1];
                    short length = track[5];
                    // The scratch buffer is shared. It holds the current key in 0..3 and the next
                    // key in 4..7, so channels must not exceed 4.
                    int[] buffer = NodeOps.scratch;
                    // wrap the time into the track's length when it loops
                    if (length != 0) {
                        // Java's % keeps the sign of the dividend, so a negative time is shifted
                        // up into 0..length-1. For example, -3 % 10 is -3, which becomes 7.
                        int wrapped = time % length;
                        if (wrapped < 0) {
                            wrapped += length;
                        }
                        position = wrapped;
                    }
                    // A length of 0 means the track does not loop, and the raw time is used as the
                    // position.
                    int frame = SceneGraph.frameIndex(position, track);
                    readFrame(frame, buffer, 0, track);
                    // Mode 1 blends linearly between this key and the next; other modes hold the
                    // current key's values.
                    if (track[4] == 1) {
                        // interpolate between this key and the next one
                        readFrame(frame + 1, buffer, 4, track);
                        int fromKey = NodeOps.keyIndex(frame, track);
                        int toKey = NodeOps.keyIndex(frame + 1, track);
                        short fromTime = track[7 + fromKey];
                        int toTime = track[7 + toKey];
                        // The next key index is lower when the track wraps back to its start. Its
                        // time is then shifted by one length so that span stays positive, and a
                        // position already past the wrap is shifted too. With length 100, from 90
                        // and to 10 become from 90 and to 110; a position of 5 becomes 105.
                        if (fromKey > toKey) {
                            if (position < toTime) {
                                position += length;
                            }
                            toTime += length;
                        }
                        int span = toTime - fromTime;
                        // Equal key times would divide by zero, so the buffer keeps the current
                        // key's values unchanged.
                        if (span != 0) {
                            int half = span >> 1;
                            int magnitude = half;
                            if (half < 0) {
                                magnitude = -half;
                            }
                            // Half the span is added before dividing so the result rounds to
                            // nearest. Java division truncates toward zero, so negative sums use
                            // the opposite bias to round the same way.
                            int rounding = magnitude;
                            for (int channel = 0; channel < channels; channel++) {
                                // The weights are (toTime - position) and (position - fromTime),
                                // each scaled by span. With from 0, to 10, position 3 and values 0
                                // and 100, the result is (7*0 + 3*100 + 5)/10 = 30.
                                int weighted = (toTime - position) * buffer[channel] + (position - fromTime) * buffer[4 + channel];
                                int bias;
                                if (weighted < 0) {
                                    bias = -rounding + 1;
                                } else {
                                    bias = rounding;
                                }
                                // Each result overwrites the first half of the buffer in place;
                                // the next key's half at 4.. is still intact for the later
                                // channels.
                                buffer[channel] = (weighted + bias) / span;
                            }
                        }
                    }
                    for (int channel = 0; channel < channels; channel++) {
                        values[channel] = buffer[channel];
                    }
                    // The target is checked again after sampling, before any pose is applied.
                    if ((GameState) node.slots[0] == null) {
                        return;
                    }
                    // Phase 0 means the pose has not been initialised yet, so it is applied once
                    // without the changed flag and phase is set to 1.
                    if ((byte) node.phase == 0) {
                        NodeUtils.applyPose(node.stats[0], false, node, (GameState) node.slots[0]);
                        node.phase = 1;
                    }
                    int changed;
                    // Values 8..11 hold the last applied pose. The pose is reapplied only when one
                    // of the first four values differs from them, or on the first pass while state
                    // is still 0.
                    if ((byte) node.state != 0) {
                        int index = 0;
                        while (true) {
                            if (index >= 4) {
                                changed = 0;
                                break;
                            }
                            if (((int[]) node.slots[1])[8 + index] != ((int[]) node.slots[1])[index]) {
                                changed = 1;
                                break;
                            }
                            index++;
                        }
                    } else {
                        changed = 1;
                    }
                    if (changed != 0) {
                        NodeUtils.applyPose(node.stats[0], true, node, (GameState) node.slots[0]);
                        // Copying the pose into 8..11 keeps an unchanged pose from being reapplied
                        // on the next frame.
                        for (int index = 0; index < 4; index++) {
                            ((int[]) node.slots[1])[8 + index] = ((int[]) node.slots[1])[0 + index];
                        }
                        node.state = 1;
                    }
                    return;
                }
            case 37:
                // The node expires only after its timer in slot 10 passes 6000.
                if (((GameState) node.slots[10]).stats[2] > 6000) {
                    NodeOps.expire(node);
                }
                return;
            case 53:
                // While slot 28 is not paused, slot 21 follows slot 30's position relative to slot
                // 31, centred horizontally by half the width difference. The tick is skipped in
                // that branch.
                if (!SceneGraph.isPaused((GameState) node.slots[28])) {
                    GameState target = (GameState) node.slots[21];
                    NodeUtils.setPosition((short) (NodeOps.getX((GameState) node.slots[30]) - NodeOps.getX((GameState) node.slots[31]) + (getWidth((GameState) node.slots[30]) - getWidth((GameState) node.slots[21])) / 2),
                            (short) (SceneGraph.getY((GameState) node.slots[30]) - SceneGraph.getY((GameState) node.slots[31])), target);
                    return;
                }
                NodeUtils.tick(time, delta, node);
                return;
            case 63:
            case 146:
                NodeUtils.tick(time, delta, node);
                // Modes 0 and 1 animate a 500-unit split of two screen halves. Mode 0 opens them
                // and mode 1 closes them; stats[6] is the elapsed time, capped at 500.
                if (node.stats[5] == 0 || node.stats[5] == 1) {
                    if (node.stats[6] + delta < 500) {
                        node.stats[6] = node.stats[6] + delta;
                    } else {
                        node.stats[6] = 500;
                        // When opening finishes, both halves are hidden.
                        if (node.stats[5] == 0) {
                            NodeOps.setVisible(false, (GameState) node.slots[23]);
                            NodeOps.setVisible(false, (GameState) node.slots[22]);
                        }
                    }
                    if (node.stats[5] == 0) {
                        GameState upper = (GameState) node.slots[23];
                        // The upper half shrinks from half the screen height to 0 as stats[6] goes
                        // from 0 to 500.
                        setSize(NodeOps.screenWidth(), (short) (NodeOps.screenHeight() / 2 - node.stats[6] * NodeOps.screenHeight() / 2 / 500), upper);
                        GameState lower = (GameState) node.slots[22];
                        // The lower half moves from the middle down to the bottom edge.
                        NodeUtils.setPosition(SceneGraph.screenLeft(), (short) (NodeOps.screenTop() + NodeOps.screenHeight() / 2 + node.stats[6] * NodeOps.screenHeight() / 2 / 500), lower);
                        GameState lowerSized = (GameState) node.slots[22];
                        // The odd pixel of an odd screen height goes to the lower half, so the two
                        // halves cover every row.
                        setSize(NodeOps.screenWidth(), (short) (NodeOps.screenHeight() % 2 + NodeOps.screenHeight() / 2 - node.stats[6] * NodeOps.screenHeight() / 2 / 500), lowerSized);
                    } else if (node.stats[5] == 1) {
                        GameState upper = (GameState) node.slots[23];
                        setSize(NodeOps.screenWidth(), (short) (node.stats[6] * NodeOps.screenHeight() / 2 / 500 + NodeOps.screenHeight() % 2), upper);
                        GameState lower = (GameState) node.slots[22];
                        NodeUtils.setPosition(SceneGraph.screenLeft(), (short) (NodeOps.screenTop() + NodeOps.screenHeight() - node.stats[6] * NodeOps.screenHeight() / 2 / 500), lower);
                        GameState lowerSized = (GameState) node.slots[22];
                        setSize(NodeOps.screenWidth(), (short) (NodeOps.screenHeight() % 2 + node.stats[6] * NodeOps.screenHeight() / 2 / 500), lowerSized);
                    }
                    // At the end the mode becomes 2, which stops further updates of this
                    // animation.
                    if (node.stats[6] == 500) {
                        node.stats[5] = 2;
                    }
                }
                return;
            case 80:
                // Modes 0 and 1 slide the cover over 300 units. In mode 1 the progress runs
                // backward from 300.
                if (node.stats[1] == 0 || node.stats[1] == 1) {
                    node.stats[0] = node.stats[0] + delta;
                    int elapsed = node.stats[0];
                    int progress = elapsed;
                    if (node.stats[1] == 1) {
                        progress = 300 - elapsed;
                    }
                    // Once past 300, progress snaps to its end value, the node deactivates and the
                    // mode becomes 2. The final layout is still applied on this frame.
                    if (node.stats[0] > 300) {
                        if (node.stats[1] == 1) {
                            progress = 0;
                        } else {
                            progress = 300;
                        }
                        NodeUtils.deactivate(node);
                        node.stats[1] = 2;
                    }
                    // Progress 0..300 maps the cover height to 23..262. The cover's bottom edge
                    // stays at 239 + 23 = 262; for example, progress 150 gives a height of 142
                    // placed at y 120.
                    int top = 23 + progress * 239 / 300;
                    GameState cover = (GameState) node.slots[2];
                    NodeUtils.setPosition(NodeOps.getX((GameState) node.slots[2]), (short) (239 - (top - 23)), cover);
                    GameState coverSized = (GameState) node.slots[2];
                    setSize(getWidth((GameState) node.slots[2]), (short) top, coverSized);
                    NodeUtils.setRect((short) 0, (short) 0, getWidth((GameState) node.slots[2]), (short) top, NodeOps.childAt(0, (GameState) node.slots[2]));
                }
                return;
            case 92:
                {
                    GameState sequence = (GameState) ((GameState) node.slots[10]).slots[2];
                    GameState root = SceneGraph.root();
                    // The sequence runs step by step. Steps 4 through 8 may fall through into the
                    // next one within a single frame, because each returns the advanced step.
                    int step = SceneGraph.getStep(sequence);
                    if (step == 2) {
                        GameState target = (GameState) ((GameState) root.slots[10]).slots[9];
                        // The sequence flag makes the target start only once per waiting step.
                        if (sequence.flag == 0) {
                            NodeOps.start(target);
                            sequence.flag = 1;
                        }
                        if (NodeOps.isFinished(target)) {
                            NodeOps.setVisible(true, target);
                            NodeOps.advance(sequence);
                        }
                    } else if (step == 4) {
                        GameState pair = (GameState) ((GameState) root.slots[10]).slots[6];
                        // Both entries are scored before they are compared.
                        evaluate(0, (GameState) pair.slots[0]);
                        evaluate(0, (GameState) pair.slots[1]);
                        // keep the better of the two entries in the first slot
                        if (((GameState) pair.slots[1]).stats[1] > ((GameState) pair.slots[0]).stats[1]) {
                            // The losing entry's resource is handed to the winner. The winner then
                            // ends up in slot 0 and slot 1 is cleared.
                            transferResource((Resource) ((GameState) pair.slots[0]).slots[1], (Resource) ((GameState) pair.slots[1]).slots[1]);
                            pair.slots[0] = null;
                            pair.slots[0] = (GameState) pair.slots[1];
                            pair.slots[1] = null;
                        } else {
                            transferResource((Resource) ((GameState) pair.slots[1]).slots[1], (Resource) ((GameState) pair.slots[0]).slots[1]);
                            pair.slots[1] = null;
                        }
                        // The winner's four slots are copied to fixed destinations under the root.
                        // Slot 2 is copied only when it has content, and it goes to its
                        // destination's child slot 1.
                        for (int slot = 0; slot < 4; slot++) {
                            GameState winner = (GameState) pair.slots[0];
                            GameState sceneRoot = SceneGraph.root();
                            switch (slot) {
                                case 0:
                                    {
                                        GameState destination = (GameState) ((GameState) sceneRoot.slots[10]).slots[17];
                                        applyTo(NodeUtils.getSlot(0, winner), destination);
                                        break;
                                    }
                                case 1:
                                    {
                                        GameState destination = (GameState) ((GameState) sceneRoot.slots[10]).slots[18];
                                        applyTo(NodeUtils.getSlot(1, winner), destination);
                                        break;
                                    }
                                case 2:
                                    {
                                        GameState destination = (GameState) ((GameState) sceneRoot.slots[10]).slots[14];
                                        GameState extra = NodeUtils.getSlot(2, (GameState) ((GameState) ((GameState) SceneGraph.root().slots[10]).slots[6]).slots[0]);
                                        if (hasContent(extra)) {
                                            applyTo(extra, (GameState) destination.slots[1]);
                                        }
                                        break;
                                    }
                                case 3:
                                    {
                                        GameState destination = (GameState) ((GameState) sceneRoot.slots[10]).slots[0];
                                        applyTo(NodeUtils.getSlot(3, winner), destination);
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                        step = NodeOps.advance(sequence);
                    }
                    if (step == 5) {
                        short setting;
                        // A stored setting of 2 means the default setting is used instead. Values
                        // 1 and 2, or the same value as the current setting, cause no change.
                        if ((setting = ((GameState) ((GameState) root.slots[10]).slots[10]).state) == 2) {
                            setting = NodeUtils.getDefaultSetting();
                        }
                        if (setting != 2 && setting != 1 && setting != getSetting()) {
                            setSetting(setting);
                        }
                        step = NodeOps.advance(sequence);
                    }
                    if (step == 6) {
                        GameState target = (GameState) ((GameState) root.slots[10]).slots[12];
                        if (sequence.flag == 0) {
                            NodeOps.start(target);
                            sequence.flag = 1;
                        }
                        if (NodeOps.isFinished(target)) {
                            NodeOps.stop(target);
                            step = NodeOps.advance(sequence);
                        }
                    }
                    if (step == 7) {
                        sendEvent(-74, (GameState) ((GameState) root.slots[10]).slots[7]);
                        step = NodeOps.advance(sequence);
                    }
                    // At step 8 the node deactivates and drops its sequence, so it does no further
                    // work.
                    if (step == 8) {
                        NodeUtils.deactivate(node);
                        ((GameState) node.slots[10]).slots[2] = null;
                    }
                    return;
                }
            case 120:
                {
                    // Mode 3 animates a selection box toward the selected item in slot 17, at
                    // index stats[5].
                    if (node.stats[4] == 3) {
                        // The scroll offset centres the selected item within 240 units and is
                        // clamped to the scrollable range, the content width minus the view width.
                        node.offset = (short) NodeOps.clamp(NodeOps.getX(((GameState[]) node.slots[17])[node.stats[5]])
                                - (240 - getWidth(((GameState[]) node.slots[17])[node.stats[5]])) / 2, 0, getWidth((GameState) node.slots[11]) - getWidth((GameState) node.slots[2]));
                        if (node.box[0] != getWidth(((GameState[]) node.slots[17])[node.stats[5]]) || node.extent != NodeOps.getHeight(((GameState[]) node.slots[17])[node.stats[5]])
                                || node.box[1] != NodeOps.getX(((GameState[]) node.slots[17])[node.stats[5]])
                                || node.box[2] != SceneGraph.getY(((GameState[]) node.slots[17])[node.stats[5]]) || node.stats[0] != node.stats[5]) {
                            // stats[0] holds the previously selected index, so a mismatch means
                            // the selection just changed.
                            if (node.stats[0] != node.stats[5]) {
                                // a new selection: restart the move from the current box
                                node.stats[0] = node.stats[5];
                                node.stats[8] = 0;
                                NodeUtils.setHighlight(false, (GameState) node.slots[5]);
                                // A box with no size yet grows out of the item's centre from zero
                                // size; otherwise the move starts from the current box. Phase is
                                // used here as the start height.
                                if (node.box[0] == 0 && node.extent == 0) {
                                    node.startWidth = 0;
                                    node.phase = 0;
                                    node.startX = (short) (NodeOps.getX(((GameState[]) node.slots[17])[node.stats[5]])
                                            + (getWidth(((GameState[]) node.slots[17])[node.stats[5]]) - node.startWidth) / 2);
                                    node.startY = (short) (SceneGraph.getY(((GameState[]) node.slots[17])[node.stats[5]])
                                            + (NodeOps.getHeight(((GameState[]) node.slots[17])[node.stats[5]]) - node.phase) / 2);
                                } else {
                                    node.startX = node.box[1];
                                    node.startY = node.box[2];
                                    node.startWidth = node.box[0];
                                    node.phase = node.extent;
                                }
                            } else {
                                // The move lasts 500 units, and the highlight turns on only once
                                // it has finished.
                                if (node.stats[8] + delta < 500) {
                                    node.stats[8] = node.stats[8] + delta;
                                    NodeUtils.setHighlight(false, (GameState) node.slots[5]);
                                } else {
                                    node.stats[8] = 500;
                                    NodeUtils.setHighlight(true, (GameState) node.slots[5]);
                                }
                                // Each box edge is interpolated linearly from its start toward the
                                // item by stats[8]/500.
                                short width = (short) ((getWidth(((GameState[]) node.slots[17])[node.stats[5]]) - node.startWidth) * node.stats[8] / 500 + node.startWidth);
                                node.box[0] = width;
                                node.extent = (short) ((NodeOps.getHeight(((GameState[]) node.slots[17])[node.stats[5]]) - node.phase) * node.stats[8] / 500 + node.phase);
                                short x = (short) ((NodeOps.getX(((GameState[]) node.slots[17])[node.stats[5]]) - node.startX) * node.stats[8] / 500 + node.startX);
                                node.box[1] = x;
                                short y = (short) ((SceneGraph.getY(((GameState[]) node.slots[17])[node.stats[5]]) - node.startY) * node.stats[8] / 500
                                        + node.startY);
                                node.box[2] = y;
                            }
                        }
                        // The arrows value is 0 for both arrows, 1 for the left only and 2 for the
                        // right only. A blocked move in direction 0 overrides a blocked move in
                        // direction 1.
                        int arrows = 0;
                        if (!canMove(1, node)) {
                            arrows = 2;
                        }
                        if (!canMove(0, node)) {
                            arrows = 1;
                        }
                        GameState input = NodeUtils.getInput((GameState) ((GameState) SceneGraph.root().slots[10]).slots[13]);
                        boolean pressed = NodeOps.isPressed(lookupInput(NodeUtils.keyFor(node), input));
                        // stats[7] cycles every 1000 units and restarts on a key press.
                        int cycle = (node.stats[7] + delta) % 1000;
                        node.stats[7] = cycle;
                        if (pressed) {
                            node.stats[7] = 0;
                        }
                        // The pulse is |3 - t*7/1000|, so it goes from 3 down to 0 and back up to
                        // 3. For example, t = 500 gives |3 - 3| = 0.
                        int wave = 3 - node.stats[7] * 7 / 1000;
                        int magnitude = wave;
                        if (wave < 0) {
                            magnitude = -wave;
                        }
                        int pulse = magnitude;
                        GameState cursor = (GameState) node.slots[5];
                        int settled;
                        // The cursor is settled once the box exactly matches the item's bounds.
                        if (NodeOps.getX(((GameState[]) node.slots[17])[node.stats[5]]) == node.box[1] && SceneGraph.getY(((GameState[]) node.slots[17])[node.stats[5]]) == node.box[2]
                                && getWidth(((GameState[]) node.slots[17])[node.stats[5]]) == node.box[0]
                                && NodeOps.getHeight(((GameState[]) node.slots[17])[node.stats[5]]) == node.extent) {
                            settled = 1;
                        } else {
                            settled = 0;
                        }
                        cursor.phase = (short) settled;
                        // The clip covers the box plus the pulse plus a 7-unit margin on each
                        // side.
                        SceneGraph.setClip((short) (node.box[1] - node.flag - pulse - 7), (short) (node.box[2] + SceneGraph.getY((GameState) node.slots[11]) - pulse - 7),
                                (short) (node.box[0] + 2 * (7 + pulse)), (short) (node.extent + 2 * (7 + pulse)), node);
                        GameState frame = (GameState) node.slots[5];
                        short x = (short) (node.box[1] - node.flag - pulse);
                        short y = (short) (node.box[2] + SceneGraph.getY((GameState) node.slots[11]) - pulse);
                        short width = (short) (node.box[0] + 2 * pulse);
                        short height = (short) (node.extent + 2 * pulse);
                        if (frame.stats[0] == 1) {
                            short arrowY = y;
                            GameState parent = SceneGraph.getParent((GameState) frame.slots[2]);
                            // The arrows are kept from rising above the top of their parent.
                            if (SceneGraph.getY(parent) + y < 0) {
                                arrowY = (short) (-SceneGraph.getY(parent) + SceneGraph.getY((GameState) frame.slots[2]));
                            }
                            GameState leftArrow = (GameState) frame.slots[3];
                            NodeUtils.setPosition((short) (x - getWidth((GameState) frame.slots[3]) + 3), arrowY, leftArrow);
                            NodeUtils.setPosition((short) (x + width + 0), arrowY, (GameState) frame.slots[4]);
                            if (frame.flag != 0) {
                                switch (arrows) {
                                    case 0:
                                        NodeOps.setVisible(true, (GameState) frame.slots[3]);
                                        NodeOps.setVisible(true, (GameState) frame.slots[4]);
                                        break;
                                    case 1:
                                        NodeOps.setVisible(true, (GameState) frame.slots[3]);
                                        NodeOps.setVisible(false, (GameState) frame.slots[4]);
                                        break;
                                    case 2:
                                        NodeOps.setVisible(false, (GameState) frame.slots[3]);
                                        NodeOps.setVisible(true, (GameState) frame.slots[4]);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // The eight border pieces are ordered TL, T, TR, L, R, BL, B, BR. The
                            // edge pieces stretch to fill between the corners.
                            for (int piece = 0; piece < 8; piece++) {
                                NodeOps.invalidate(((GameState[]) frame.slots[7])[piece]);
                            }
                            // lay out the eight border pieces around the box
                            NodeUtils.setPosition(x, y, ((GameState[]) frame.slots[7])[0]);
                            GameState top = ((GameState[]) frame.slots[7])[1];
                            NodeUtils.setPosition((short) (x + getWidth(((GameState[]) frame.slots[7])[0])), y, top);
                            GameState topSized = ((GameState[]) frame.slots[7])[1];
                            setSize((short) (width - getWidth(((GameState[]) frame.slots[7])[0]) - getWidth(((GameState[]) frame.slots[7])[2])), NodeOps.getHeight(((GameState[]) frame.slots[7])[1]),
                                    topSized);
                            GameState topRight = ((GameState[]) frame.slots[7])[2];
                            NodeUtils.setPosition((short) (x + getWidth(((GameState[]) frame.slots[7])[0]) + getWidth(((GameState[]) frame.slots[7])[1])), y, topRight);
                            GameState left = ((GameState[]) frame.slots[7])[3];
                            NodeUtils.setPosition(x, (short) (y + NodeOps.getHeight(((GameState[]) frame.slots[7])[0])), left);
                            GameState leftSized = ((GameState[]) frame.slots[7])[3];
                            setSize(getWidth(((GameState[]) frame.slots[7])[3]),
                                    (short) (height - NodeOps.getHeight(((GameState[]) frame.slots[7])[0]) - NodeOps.getHeight(((GameState[]) frame.slots[7])[7])), leftSized);
                            GameState right = ((GameState[]) frame.slots[7])[4];
                            NodeUtils.setPosition((short) (x + width - getWidth(((GameState[]) frame.slots[7])[4])), (short) (y + NodeOps.getHeight(((GameState[]) frame.slots[7])[2])),
                                    right);
                            GameState rightSized = ((GameState[]) frame.slots[7])[4];
                            setSize(getWidth(((GameState[]) frame.slots[7])[4]),
                                    (short) (height - NodeOps.getHeight(((GameState[]) frame.slots[7])[2]) - NodeOps.getHeight(((GameState[]) frame.slots[7])[7])), rightSized);
                            GameState bottomLeft = ((GameState[]) frame.slots[7])[5];
                            NodeUtils.setPosition(x, (short) (y + NodeOps.getHeight(((GameState[]) frame.slots[7])[0]) + NodeOps.getHeight(((GameState[]) frame.slots[7])[3])), bottomLeft);
                            GameState bottom = ((GameState[]) frame.slots[7])[6];
                            NodeUtils.setPosition((short) (x + getWidth(((GameState[]) frame.slots[7])[5])),
                                    (short) (y + NodeOps.getHeight(((GameState[]) frame.slots[7])[0]) + NodeOps.getHeight(((GameState[]) frame.slots[7])[3])), bottom);
                            GameState bottomSized = ((GameState[]) frame.slots[7])[6];
                            setSize((short) (width - getWidth(((GameState[]) frame.slots[7])[5]) - getWidth(((GameState[]) frame.slots[7])[7])), NodeOps.getHeight(((GameState[]) frame.slots[7])[6]),
                                    bottomSized);
                            GameState bottomRight = ((GameState[]) frame.slots[7])[7];
                            NodeUtils.setPosition((short) (x + getWidth(((GameState[]) frame.slots[7])[5]) + getWidth(((GameState[]) frame.slots[7])[6])),
                                    (short) (y + NodeOps.getHeight(((GameState[]) frame.slots[7])[0]) + NodeOps.getHeight(((GameState[]) frame.slots[7])[3])), bottomRight);
                            NodeOps.invalidate((GameState) frame.slots[5]);
                            int showButton;
                            // The button stays shown only while it was already shown and no key is
                            // pressed.
                            if (!pressed && frame.state != 0) {
                                showButton = 1;
                            } else {
                                showButton = 0;
                            }
                            frame.state = (short) showButton;
                            NodeOps.setVisible(frame.state != 0, (GameState) frame.slots[5]);
                            short buttonY = (short) (y + height - (NodeOps.getHeight((GameState) frame.slots[3]) + 19));
                            // The button sits 19 units above the bottom edge but never above the
                            // top.
                            if (buttonY < (short) (y + NodeOps.getHeight((GameState) frame.slots[3]))) {
                                buttonY = (short) (y + NodeOps.getHeight((GameState) frame.slots[3]));
                            }
                            short buttonX = (short) (x - 16);
                            if (buttonX < 0) {
                                buttonX = 0;
                            }
                            NodeUtils.setPosition(buttonX, buttonY, (GameState) frame.slots[5]);
                            GameState glow = (GameState) frame.slots[6];
                            NodeUtils.attach(SceneGraph.getParent((GameState) frame.slots[5]), glow);
                            NodeOps.invalidate((GameState) frame.slots[6]);
                            GameState hint = (GameState) frame.slots[6];
                            boolean showHint;
                            if (frame.phase != 0 && pressed && ((GameState) frame.slots[8]).stats[2] == 0) {
                                showHint = true;
                            } else {
                                showHint = false;
                            }
                            NodeOps.setVisible(showHint, hint);
                            GameState hintNode = (GameState) frame.slots[6];
                            NodeUtils.setPosition((short) (x + (width - getWidth((GameState) frame.slots[6])) / 2), (short) (y + (height - NodeOps.getHeight((GameState) frame.slots[6])) / 2),
                                    hintNode);
                        }
                        NodeOps.invalidate((GameState) frame.slots[2]);
                        // Once slot 5's timer in slot 8 reaches 500, the cursor is confirmed.
                        if (((GameState) ((GameState) node.slots[5]).slots[8]).stats[2] >= 500) {
                            NodeUtils.confirm((GameState) node.slots[5]);
                        }
                    }
                    if (node.stats[4] != 0) {
                        NodeUtils.animate(delta, node);
                    }
                    boolean interactive;
                    // Only mode 1 accepts input.
                    if (node.stats[4] == 1) {
                        interactive = true;
                    } else {
                        interactive = false;
                    }
                    SceneGraph.setInteractive(interactive, node);
                    return;
                }
            case 143:
                {
                    GameState shown = null;
                    int fill = 0;
                    // The gauge has three states: 1 waits 208 on the timer, 2 counts down stats[2]
                    // one step per 400 units toward stats[1], and 3 waits for the timer to expire.
                    if (node.stats[0] == 1) {
                        shown = (GameState) node.slots[5];
                        NodeOps.setVisible(false, (GameState) node.slots[4]);
                        if (((GameState) node.slots[6]).stats[2] >= 208) {
                            GameState timer = (GameState) node.slots[6];
                            if (timer != null) {
                                NodeUtils.cancel(timer);
                                NodeUtils.deactivate(timer);
                            }
                            node.stats[0] = 2;
                        }
                        fill = 59;
                    } else if (node.stats[0] == 2) {
                        shown = (GameState) node.slots[4];
                        NodeOps.setVisible(false, (GameState) node.slots[5]);
                        NodeOps.setVisible(true, (GameState) node.slots[4]);
                        node.stats[3] = node.stats[3] + delta;
                        // stats[3] + delta is compared after delta has already been added, so a
                        // step can start up to delta early. The division and remainder carry any
                        // excess time forward.
                        if (node.stats[3] + delta > 400) {
                            int steps = node.stats[3] / 400;
                            int rest = node.stats[3] % 400;
                            node.stats[3] = rest;
                            node.stats[2] = node.stats[2] - steps;
                            // The countdown never goes below stats[1]; reaching it starts the
                            // final 208-unit timer.
                            if (node.stats[2] <= node.stats[1]) {
                                node.stats[2] = node.stats[1];
                                node.stats[0] = 3;
                                NodeUtils.startTimer((GameState) node.slots[6], 208);
                            }
                        }
                        // The fill shrinks from 59 to 0 across each 400-unit step.
                        fill = (400 - node.stats[3]) * 59 / 400;
                    } else if (node.stats[0] == 3) {
                        shown = (GameState) node.slots[5];
                        NodeOps.setVisible(true, (GameState) node.slots[5]);
                        NodeOps.setVisible(false, (GameState) node.slots[4]);
                        if (((GameState) node.slots[6]).stats[2] < 0) {
                            GameState timer = (GameState) node.slots[6];
                            if (timer != null) {
                                NodeUtils.cancel(timer);
                                NodeUtils.deactivate(timer);
                            }
                            node.stats[0] = 0;
                            NodeUtils.deactivate(node);
                            NodeOps.setVisible(false, (GameState) node.slots[7]);
                            NodeOps.setVisible(true, (GameState) node.slots[3]);
                        }
                    }
                    NodeUtils.drawGauge(shown, node.stats[2], fill, node);
                    return;
                }
            case 144:
                node.stats[6] = node.stats[6] + delta;
                // The node posts event -75 once its elapsed time exceeds the limit in stats[5].
                if (node.stats[6] > node.stats[5]) {
                    NodeUtils.deactivate(node);
                    NodeUtils.post(-75, node);
                }
                return;
            case 160:
                {
                    GameState holder = (GameState) node.slots[4];
                    short holderKind = holder.kind;
                    // Holder kind 28 resets after 3000 units. Kind 75 runs page transitions, and
                    // any other kind does nothing.
                    if (holderKind != 75) {
                        if (holderKind != 28) {
                            return;
                        }
                        holder.stats[0] = holder.stats[0] + delta;
                        if (holder.stats[0] >= 3000) {
                            if (holder.flag != 0) {
                                holder.flag = 0;
                            }
                            holder.stats[1] = 0;
                            NodeUtils.deactivate((GameState) holder.slots[0]);
                        }
                    } else {
                        GameState root = SceneGraph.root();
                        if ((GameState) holder.slots[3] != null) {
                            // step the closing page through its phases
                            GameState active = (GameState) holder.slots[3];
                            GameState remaining = active;
                            // The closing page moves through phases 5, 6, 7, 2 and 8. Phase 8
                            // detaches it and promotes the queued page from slot 2 into slot 1.
                            if (NodeUtils.getPhase(active) == 5) {
                                SceneGraph.unload(active);
                                active.stats[3] = 6;
                            }
                            if (NodeUtils.getPhase(active) == 6 && NodeUtils.isIdle(active)) {
                                NodeOps.setVisible(true, (GameState) ((GameState) SceneGraph.root().slots[10]).slots[9]);
                                active.stats[3] = 7;
                                int startTime = getStartTime(active);
                                holder.stats[0] = startTime;
                            } else if (NodeUtils.getPhase(active) == 7) {
                                active.stats[3] = 2;
                            }
                            if (NodeUtils.getPhase(active) == 2 && NodeOps.hasEvent(1, active)) {
                                active.stats[3] = 8;
                            }
                            if (NodeUtils.getPhase(active) == 8) {
                                GameState finished = (GameState) holder.slots[3];
                                NodeUtils.attach(null, finished);
                                if (NodeUtils.getPhase(finished) != 0) {
                                    NodeUtils.detach(finished);
                                }
                                finished.stats[3] = 0;
                                holder.slots[3] = null;
                                remaining = null;
                            }
                            if (remaining == null && (GameState) holder.slots[2] != null) {
                                holder.slots[1] = (GameState) holder.slots[2];
                                holder.slots[2] = null;
                            }
                        }
                        if (NodeOps.isEnabled(holder)) {
                            int busy;
                            // A new page opens only once no page is still closing.
                            if ((GameState) holder.slots[3] != null) {
                                busy = 1;
                            } else {
                                busy = 0;
                            }
                            if (busy == 0) {
                                // step the opening page through its phases
                                GameState pending = (GameState) holder.slots[1];
                                if (NodeUtils.getPhase(pending) == 0) {
                                    GameState menu = (GameState) ((GameState) root.slots[10]).slots[8];
                                    // The menu flag is forced on while the page starts and then
                                    // restored to its previous value.
                                    boolean wasEnabled = NodeOps.exchangeFlag(true, menu);
                                    int reload = 0;
                                    short setting = getSetting();
                                    // A changed setting clears both item lists, so they are
                                    // rebuilt for the new setting.
                                    if (((GameState) holder.slots[6]).stats[0] != setting) {
                                        reload = 1;
                                        ((GameState) holder.slots[6]).stats[0] = setting;
                                    }
                                    if (reload > 0) {
                                        GameState list = (GameState) holder.slots[6];
                                        NodeOps.clearItems((GameState[]) list.slots[2], 4, list);
                                        GameState entryList = (GameState) holder.slots[6];
                                        postCode(183, (GameState) ((GameState) SceneGraph.root().slots[10]).slots[11]);
                                        NodeOps.clearItems((GameState[]) entryList.slots[1], 9, entryList);
                                    }
                                    GameState[] entries = (GameState[]) ((GameState) holder.slots[6]).slots[1];
                                    // The entries are built only when empty; a reload or a first
                                    // run triggers this.
                                    if (entries[0] == null) {
                                        entries[0] = makeEntry(0);
                                        entries[1] = makeEntry(-2137259868);
                                        entries[2] = makeEntry(-2136997722);
                                        entries[3] = makeEntry(5505192);
                                        entries[4] = makeEntry(2883672);
                                        entries[5] = makeEntry(786456);
                                        entries[6] = makeEntry(1015839);
                                        entries[7] = makeEntry(1638450);
                                        entries[8] = makeEntry(294921);
                                        postCode(98307, (GameState) ((GameState) SceneGraph.root().slots[10]).slots[11]);
                                    }
                                    // Bit 4 of the page's flags drops the extra entries.
                                    if ((pending.stats[4] & 4) != 0) {
                                        GameState list = (GameState) holder.slots[6];
                                        NodeOps.clearItems((GameState[]) list.slots[2], 4, list);
                                    } else {
                                        GameState[] extras = (GameState[]) ((GameState) holder.slots[6]).slots[2];
                                        if (extras[0] == null) {
                                            extras[0] = makeEntry(65538);
                                            extras[1] = makeEntry(-2137128795);
                                        }
                                    }
                                    NodeOps.start(pending);
                                    pending.stats[3] = 1;
                                    NodeOps.exchangeFlag(wasEnabled, menu);
                                    // The expected screen size is saved in phase and state, so
                                    // phase 3 can check that layout matched it.
                                    short[] rect = getScreenRect(NodeOps.layoutMode);
                                    holder.phase = rect[2];
                                    holder.state = rect[3];
                                }
                                if (NodeUtils.getPhase(pending) == 1 && NodeOps.isFinished(pending)) {
                                    pending.stats[3] = 2;
                                }
                                if (NodeUtils.getPhase(pending) == 2 && NodeOps.hasEvent(0, pending)) {
                                    pending.stats[3] = 3;
                                } else if (NodeUtils.getPhase(pending) == 3) {
                                    NodeOps.setBounds(getScreenRect(NodeOps.layoutMode), root);
                                    NodeUtils.setRect(NodeOps.getX(root), SceneGraph.getY(root), getWidth(root), NodeOps.getHeight(root), pending);
                                    SceneGraph.layout(pending);
                                    NodeUtils.attach((GameState) holder.slots[7], pending);
                                    // Content moves to the root only if the layout produced the
                                    // expected size.
                                    if (getWidth((GameState) holder.slots[7]) == holder.phase && NodeOps.getHeight((GameState) holder.slots[7]) == holder.state) {
                                        GameState content = (GameState) holder.slots[7];
                                        NodeUtils.attach(SceneGraph.root(), content);
                                        NodeUtils.attach(null, (GameState) holder.slots[5]);
                                    }
                                    NodeOps.stop(pending);
                                    NodeOps.setVisible(false, (GameState) ((GameState) SceneGraph.root().slots[10]).slots[9]);
                                    pending.stats[3] = 4;
                                    activate(pending);
                                } else if (NodeUtils.getPhase(pending) == 4 && isReady(pending)) {
                                    root.stats[1] = 0;
                                    holder.slots[0] = pending;
                                    holder.slots[1] = null;
                                    pending.stats[3] = 5;
                                    if ((GameState) holder.slots[2] != null) {
                                        chainTransition((GameState) holder.slots[2], pending, holder);
                                        holder.slots[2] = null;
                                    } else {
                                        NodeUtils.show(pending);
                                    }
                                }
                            }
                        }
                        if (!isRunning(holder)) {
                            NodeUtils.deactivate((GameState) holder.slots[4]);
                            return;
                        }
                    }
                    return;
                }
            case 165:
                {
                    int step = delta;
                    if (!SceneGraph.isPaused(node)) {
                        int unitRate;
                        // 65536 is a rate of 1.0 in 16.16 fixed point, so delta is used unchanged.
                        if (node.stats[1] == 65536) {
                            unitRate = 1;
                        } else {
                            unitRate = 0;
                        }
                        if (unitRate == 0) {
                            // scale the step by a 16.16 fixed-point rate, keeping the fraction
                            int[] stats = node.stats;
                            // The fraction carries across frames in stats[0]. With rate 0x8000
                            // (0.5) and delta 3, scaled is 98304 and step is 1, leaving 32768
                            // carried over.
                            int scaled = (int) ((long) (delta << 16) * node.stats[1] >> 16) + node.stats[0];
                            stats[0] = scaled - ((step = scaled >> 16) << 16);
                        }
                        node.stats[2] = node.stats[2] + step;
                        int elapsed = node.stats[2];
                        // Children appended during this loop get a step of 0 on their first
                        // update.
                        int count = ((Vector) node.slots[0]).size();
                        for (int index = 0; index < ((Vector) node.slots[0]).size(); index++) {
                            GameState child = (GameState) ((Vector) node.slots[0]).elementAt(index);
                            if (child != null) {
                                if (index >= count) {
                                    step = 0;
                                }
                                update(elapsed, step, child);
                            }
                        }
                    }
                    // The flag marks that children left null slots. Moving the last element into
                    // each hole removes them without keeping order.
                    if (node.flag != 0) {
                        // compact the list by moving the last element into each empty place
                        Vector vector = (Vector) node.slots[0];
                        while (true) {
                            int indexOf = vector.indexOf(null);
                            if (indexOf == -1) {
                                break;
                            }
                            vector.setElementAt((GameState) vector.elementAt(vector.size() - 1), indexOf);
                            vector.removeElementAt(vector.size() - 1);
                        }
                        node.flag = 0;
                        return;
                    }
                    return;
                }
            case 167:
                if (node.stats[0] == 1) {
                    if (((GameState) node.slots[6]).stats[2] > 708) {
                        GameState timer = (GameState) node.slots[6];
                        if (timer != null) {
                            NodeUtils.cancel(timer);
                            NodeUtils.deactivate(timer);
                        }
                        node.stats[0] = 2;
                        // The node deactivates once its timer passes 708; it resets once the timer
                        // runs out.
                        NodeUtils.deactivate(node);
                        setActive(true, node);
                        return;
                    }
                } else if (node.stats[0] == 3 && ((GameState) node.slots[6]).stats[2] <= 0) {
                    GameState timer = (GameState) node.slots[6];
                    if (timer != null) {
                        NodeUtils.cancel(timer);
                        NodeUtils.deactivate(timer);
                    }
                    node.stats[0] = 0;
                    reset(node);
                    NodeUtils.deactivate(node);
                }
                return;
            case 168:
                // Slot 10's timer limits this node to 24562 units; until then three slots are
                // rebound every frame.
                if (((GameState) node.slots[10]).stats[2] > 24562) {
                    NodeOps.expire(node);
                    return;
                }
                bindSlot(4, 0, node);
                bindSlot(10, 2, node);
                bindSlot(14, 1, node);
                return;
            case 171:
                node.stats[7] = node.stats[7] + delta;
                // stats[6] is the cue stage. Each stage fires once its time threshold is reached
                // and then moves to the next stage.
                switch (node.stats[6]) {
                    case 0:
                        if (node.stats[7] >= 4600) {
                            if (SceneGraph.isFirstStageDone((GameState) ((GameState) SceneGraph.root().slots[10]).slots[13])) {
                                NodeUtils.skip(node);
                            } else {
                                playCue((GameState[]) node.slots[11], 0, 17, node);
                                NodeUtils.advanceCue();
                            }
                            node.stats[6] = 1;
                            return;
                        }
                        break;
                    case 1:
                        if (node.stats[7] >= 11700) {
                            if (SceneGraph.isSecondStageDone((GameState) ((GameState) SceneGraph.root().slots[10]).slots[13])) {
                                NodeUtils.skip(node);
                            } else {
                                NodeUtils.advanceCue();
                            }
                            node.stats[6] = 2;
                            return;
                        }
                        break;
                    case 2:
                        if (node.stats[7] >= 18600) {
                            GameState progress = (GameState) ((GameState) SceneGraph.root().slots[10]).slots[13];
                            if (NodeOps.isThirdStageDone(progress)) {
                                NodeUtils.skip(node);
                            } else {
                                playCue((GameState[]) node.slots[11], 2, 18, node);
                                NodeUtils.advanceCue();
                            }
                            // At stage 6 the parts use palette colours 3..5; stages other than 5
                            // use 0..2, and stage 5 leaves the colours unchanged.
                            if (NodeOps.getStage(progress) == 6) {
                                for (int index = 0; index < 3; index++) {
                                    GameState part = (GameState) NodeUtils.getProperty(19 + index, (GameState) node.slots[6]);
                                    SceneGraph.setColor(SceneGraph.paletteColor(3 + index), part);
                                }
                            } else if (NodeOps.getStage(progress) != 5) {
                                for (int index = 0; index < 3; index++) {
                                    GameState part = (GameState) NodeUtils.getProperty(19 + index, (GameState) node.slots[6]);
                                    SceneGraph.setColor(SceneGraph.paletteColor(0 + index), part);
                                }
                            }
                            node.stats[6] = 3;
                            return;
                        }
                        break;
                    case 3:
                        if (node.stats[7] >= 24000) {
                            if (NodeOps.getStage((GameState) ((GameState) SceneGraph.root().slots[10]).slots[13]) == 6) {
                                NodeUtils.skip(node);
                            } else {
                                NodeUtils.advanceCue();
                            }
                            node.stats[6] = 4;
                            return;
                        }
                        break;
                    case 4:
                        if (node.stats[7] >= 27000) {
                            NodeOps.complete(node);
                            NodeUtils.deactivate(node);
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 177:
                node.stats[0] = node.stats[0] + delta;
                if (node.stats[0] >= node.stats[1]) {
                    // A duration of 0 also hides slot 2.
                    if (node.stats[1] == 0) {
                        NodeOps.setVisible(false, (GameState) node.slots[2]);
                    }
                    NodeUtils.deactivate(node);
                }
                return;
            case 201:
                NodeUtils.tick(time, delta, node);
                return;
            case 206:
                {
                    // The panel animation lasts 200 units. Each value moves linearly from its
                    // start field toward box[], reaching the target at 200.
                    if (node.stats[1] + delta < 200) {
                        node.stats[1] = node.stats[1] + delta;
                    } else {
                        node.stats[1] = 200;
                        if (node.stats[3] == 0) {
                            NodeUtils.attach(null, (GameState) node.slots[23]);
                            NodeOps.setVisible(true, (GameState) node.slots[19]);
                            NodeOps.setVisible(true, (GameState) node.slots[11]);
                            setExpanded(false, node);
                            NodeOps.invalidate((GameState) node.slots[11]);
                            NodeOps.invalidate((GameState) node.slots[19]);
                            NodeOps.setVisible(false, (GameState) node.slots[8]);
                            NodeOps.setVisible(false, (GameState) node.slots[17]);
                        } else {
                            NodeOps.setVisible(true, (GameState) node.slots[23]);
                            NodeOps.setVisible(false, (GameState) node.slots[8]);
                            NodeOps.setVisible(false, (GameState) node.slots[17]);
                        }
                        node.state = 0;
                        NodeUtils.deactivate(node);
                    }
                    GameState leftTab = (GameState) node.slots[14];
                    short leftX = (short) (node.offset - (node.offset - node.box[4]) * node.stats[1] / 200);
                    int leftY = NodeOps.getHeight((GameState) node.slots[2]) - 60;
                    // The tabs sit 60 units above the bottom but never lower than 15 units beyond
                    // their own height.
                    int leftMin = -15 + NodeOps.getHeight((GameState) node.slots[2]) - NodeOps.getHeight((GameState) node.slots[14]);
                    if (leftY <= leftMin) {
                        leftY = leftMin;
                    }
                    NodeUtils.setPosition(leftX, (short) leftY, leftTab);
                    GameState rightTab = (GameState) node.slots[15];
                    short rightX = (short) (node.extent - (node.extent - node.box[5]) * node.stats[1] / 200);
                    int rightY = NodeOps.getHeight((GameState) node.slots[2]) - 60;
                    int rightMin = -15 + NodeOps.getHeight((GameState) node.slots[2]) - NodeOps.getHeight((GameState) node.slots[15]);
                    if (rightY <= rightMin) {
                        rightY = rightMin;
                    }
                    NodeUtils.setPosition(rightX, (short) rightY, rightTab);
                    GameState panel = (GameState) node.slots[8];
                    NodeUtils.setPosition((short) (node.startWidth - (node.startWidth - node.box[1]) * node.stats[1] / 200),
                            (short) (node.startX - (node.startX - node.box[2]) * node.stats[1] / 200), panel);
                    GameState panelSized = (GameState) node.slots[8];
                    setSize((short) (node.startY - (node.startY - node.box[3]) * node.stats[1] / 200),
                            (short) (node.phase - (node.phase - node.box[0]) * node.stats[1] / 200), panelSized);
                    GameState label = (GameState) node.slots[17];
                    NodeUtils.setPosition(NodeOps.getX((GameState) node.slots[17]),
                            (short) (node.startX - (node.startX - node.box[2]) * node.stats[1] / 200 + NodeOps.getHeight((GameState) node.slots[8]) - NodeOps.getHeight((GameState) node.slots[17])),
                            label);
                    return;
                }
            default:
                return;
        }
    }
}
