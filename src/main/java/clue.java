/*
 * Runs the game as a MIDlet whose host callbacks and game thread share the public flags below.
 * Host callbacks do not touch the engine directly: they post coded events or take the engine's
 * lock themselves. startApp does its setup only on the first call and only resumes on later ones.
 * Each queued event is one long, with the event code in the high 32 bits and its value in the low
 * 32 bits. The game thread drains the queue once per frame and empties it.
 */
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. startApp builds the globals node, the graphics context and the root node, shows the
 * canvas and starts the game thread. Key, pause and resume events reach the game thread through
 * the queue that ClueRules.postEvent fills; the thread drains it under the engine's lock,
 * advances the root's timeline, loads one deferred pack entry and repaints.
 */
public final class clue extends MIDlet implements Runnable {

    // frame period in milliseconds
    private static final int FRAME = 40;

    /**
     * Set to end the game thread's loop; destroyApp skips its own exit call when it is already
     * set.
     */
    public boolean exiting;
    public boolean openUrlOnExit;
    public String exitUrl;
    /**
     * Reset to -1 each time the game thread handles a resume event.
     */
    public int pauseTime = -1;
    public boolean finished;
    public boolean closing;
    public boolean paused;
    /**
     * Stays true until the game thread has built the root node and released the lock.
     */
    public boolean busy = true;
    public boolean suspended;
    public boolean resuming;
    public boolean justResumed;
    public int lastEvent;
    public boolean wasSilenced;
    public int eventCount;
    /**
     * Eight slots, filled from index 0 by ClueRules.postEvent; eventCount is how many are in use,
     * and run sets it back to 0 after draining them.
     */
    public long[] events = new long[8];

    private GameCanvas canvas;

    protected void startApp() {
        // A second startApp, after a pause, finds the canvas already built and only posts the
        // resume.
        if (canvas != null) {
            resume();
            return;
        }
        LineLayout.midlet = this;
        GameState globals = new GameState(217);
        LineLayout.globals = globals;
        globals.slots[6] = this;
        canvas = new GameCanvas(this);
        canvas.setFullScreenMode(true);
        LineLayout.canvas = canvas;
        Display.getDisplay(this).setCurrent(canvas);
        Thread thread = new Thread(this);
        // threads[0] is how other code finds the game thread; CatalogueTest joins it to see the
        // exit end it.
        LineLayout.threads[0] = thread;
        thread.start();
    }

    protected void pauseApp() {
        ClueRules.requestPause(this);
    }

    protected void destroyApp(boolean unconditional) {
        closing = true;
        // When exiting is not yet set, the exit runs here under the engine's lock, the same way a
        // frame does.
        if (!exiting) {
            ActionRules.lockThread();
            ActionRules.exitMidlet(this);
            ClueRules.releaseLock();
        }
    }

    // Posted from showNotify and from startApp after a pause: event 6, which the game thread
    // turns into the engine's resume.
    void resume() {
        // A resume is posted only after a pause or suspension. justResumed makes the next key
        // release that arrives without its press be dropped, as EventQueueTest shows.
        if (paused || suspended) {
            justResumed = true;
            ClueRules.postEvent(6, 0, this);
        }
    }

    public void run() {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Root setup takes the same lock that destroyApp and every frame take.
        ActionRules.lockThread();
        ClueRules.setCurrent(LineLayout.newTriple(width, height, 0));
        GameState root = new GameState(92);
        LineLayout.root = root;
        canvas.context = LineLayout.context;
        ClueRules.setDisplaySize(width, height, root);
        busy = false;
        ClueRules.releaseLock();
        // The times are cut to int, but the subtraction now - last still gives the right elapsed
        // time across a wrap, because int arithmetic wraps too.
        int last = (int) System.currentTimeMillis();
        while (!exiting) {
            int now = (int) System.currentTimeMillis();
            ActionRules.lockThread();
            for (int i = 0; i < eventCount; i++) {
                // For example, code 17 with value 240 << 16 | 320 unpacks to width 240 and height
                // 320 in case 17.
                int code = (int) (events[i] >>> 32);
                int eventValue = (int) events[i];
                switch (code) {
                    case 1:
                        FrameBuilder.selectMenuEntry(ActionRules.mapKeyCode(eventValue, canvas));
                        break;
                    case 2:
                        FrameBuilder.changeSelection(ActionRules.mapKeyCode(eventValue, canvas), true, LineLayout.root);
                        break;
                    case 5:
                        LineLayout.setActive(true, root);
                        break;
                    case 6:
                        LineLayout.setActive(false, root);
                        FrameBuilder.setFlagOnDefault(wasSilenced, FrameBuilder.getSharedNode());
                        suspended = false;
                        paused = false;
                        resuming = false;
                        pauseTime = -1;
                        break;
                    case 17:
                        ClueRules.setDisplaySize(eventValue >> 16, eventValue & 0xFFFF, root);
                        break;
                }
            }
            // The queue is emptied while the lock is still held, after every entry has been
            // handled.
            eventCount = 0;
            // While suspended the timeline does not advance, but deferred loading and repainting
            // go on.
            if (!suspended) {
                ClueRules.update(now, now - last, (GameState) root.slots[6]);
            }
            // Entries that LineLayout.buildGroup deferred wait in the globals' slot 7.
            Vector deferred = (Vector) LineLayout.globals.slots[7];
            if (!deferred.isEmpty()) {
                // Only one deferred entry is loaded per frame, so a large group is spread over
                // several frames.
                GameState group = (GameState) deferred.firstElement();
                deferred.removeElementAt(0);
                FrameBuilder.advanceState(group);
            }
            ClueRules.releaseLock();
            last = now;
            canvas.repaint();
            canvas.serviceRepaints();
            // The sleep pads each frame to 40 ms. A frame that took 15 ms sleeps 25 ms; one that
            // took 50 ms still sleeps 1 ms.
            int rest = FRAME - ((int) System.currentTimeMillis() - now);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
        finished = true;
    }
}
