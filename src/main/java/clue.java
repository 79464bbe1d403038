import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. startApp builds the globals node, the graphics context and the root node, shows the
 * canvas and starts the game thread. Key, pause and resume events reach the game thread through
 * the queue that ClueRules.handleClueEvent fills; the thread drains it under the engine's lock,
 * advances the root's timeline, loads one deferred pack entry and repaints.
 */
public final class clue extends MIDlet implements Runnable {

    // frame period in milliseconds
    private static final int FRAME = 40;

    public boolean exiting;
    public boolean openUrlOnExit;
    public String exitUrl;
    public int startTime = -1;
    public boolean finished;
    public boolean closing;
    public boolean paused;
    public boolean busy = true;
    public boolean started;
    public boolean done;
    public boolean pending;
    public int lastOp;
    public boolean value;
    public int count;
    public long[] entries = new long[8];

    private GameCanvas canvas;

    protected void startApp() {
        if (canvas != null) {
            resume();
            return;
        }
        LineLayout.hint = this;
        GameState globals = new GameState(217);
        LineLayout.board = globals;
        globals.slots[6] = this;
        canvas = new GameCanvas(this);
        canvas.setFullScreenMode(true);
        LineLayout.session = canvas;
        Display.getDisplay(this).setCurrent(canvas);
        Thread thread = new Thread(this);
        LineLayout.threads[0] = thread;
        thread.start();
    }

    protected void pauseApp() {
        ClueRules.startTimer(this);
    }

    protected void destroyApp(boolean unconditional) {
        closing = true;
        if (!exiting) {
            ActionRules.lockThread();
            ActionRules.exitMidlet(this);
            ClueRules.releaseLock();
        }
    }

    // Posted from showNotify and from startApp after a pause: event 6, which the game thread
    // turns into the engine's resume.
    void resume() {
        if (paused || started) {
            pending = true;
            ClueRules.handleClueEvent(6, 0, this);
        }
    }

    public void run() {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        ActionRules.lockThread();
        ClueRules.setCurrent(LineLayout.newTriple(width, height, 0));
        GameState root = new GameState(92);
        LineLayout.focus = root;
        canvas.level = LineLayout.cursor;
        ClueRules.setCursorPosition(width, height, root);
        busy = false;
        ClueRules.releaseLock();
        int last = (int) System.currentTimeMillis();
        while (!exiting) {
            int now = (int) System.currentTimeMillis();
            ActionRules.lockThread();
            for (int i = 0; i < count; i++) {
                int code = (int) (entries[i] >>> 32);
                int eventValue = (int) entries[i];
                switch (code) {
                    case 1:
                        FrameBuilder.selectMenuEntry(ActionRules.mapKeyCode(eventValue, canvas));
                        break;
                    case 2:
                        FrameBuilder.changeSelection(ActionRules.mapKeyCode(eventValue, canvas), true, LineLayout.focus);
                        break;
                    case 5:
                        LineLayout.setActive(true, root);
                        break;
                    case 6:
                        LineLayout.setActive(false, root);
                        FrameBuilder.setFlagOnDefault(value, FrameBuilder.getSharedNode());
                        started = false;
                        paused = false;
                        done = false;
                        startTime = -1;
                        break;
                    case 17:
                        ClueRules.setCursorPosition(eventValue >> 16, eventValue & 0xFFFF, root);
                        break;
                }
            }
            count = 0;
            if (!started) {
                ClueRules.update(now, now - last, (GameState) root.slots[6]);
            }
            // Entries that LineLayout.buildGroup deferred wait in the globals' slot 7.
            Vector deferred = (Vector) LineLayout.board.slots[7];
            if (!deferred.isEmpty()) {
                GameState group = (GameState) deferred.firstElement();
                deferred.removeElementAt(0);
                FrameBuilder.advanceState(group);
            }
            ClueRules.releaseLock();
            last = now;
            canvas.repaint();
            canvas.serviceRepaints();
            int rest = FRAME - ((int) System.currentTimeMillis() - now);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
        finished = true;
    }
}
