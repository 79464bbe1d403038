import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas. paint hands its Graphics to the graphics-context node (slot 7) and renders the
 * root node; key presses and releases, size changes, and hiding and showing go to the MIDlet's
 * event queue.
 */
public final class GameCanvas extends Canvas {

    // the graphics-context node that paint draws through
    public GameState context;

    private final clue midlet;

    GameCanvas(clue midlet) {
        this.midlet = midlet;
    }

    protected void paint(Graphics g) {
        // Nothing is drawn until context is set.
        if (context == null) {
            return;
        }
        ActionRules.lockThread();
        // The Graphics handed to paint is valid only during that call, so the slot is set again on
        // every paint.
        context.slots[7] = g;
        context.timer = 0;
        context.rank = 0;
        LineLayout.drawSprite((short) 0, (short) 0, (short) getWidth(), (short) getHeight(), context);
        g.setClip(0, 0, getWidth(), getHeight());
        LineLayout.renderNode(context, LineLayout.root);
        ClueRules.releaseLock();
    }

    protected void keyPressed(int keyCode) {
        ClueRules.postEvent(1, keyCode, midlet);
    }

    protected void keyReleased(int keyCode) {
        ClueRules.postEvent(2, keyCode, midlet);
    }

    protected void sizeChanged(int width, int height) {
        // Width goes in the high 16 bits and height in the low 16 bits: 240 x 320 posts
        // 0x00F00140.
        ClueRules.postEvent(17, width << 16 | height, midlet);
    }

    protected void hideNotify() {
        ClueRules.requestPause(midlet);
    }

    protected void showNotify() {
        midlet.resume();
    }
}
