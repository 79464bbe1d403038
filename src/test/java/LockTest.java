import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** The engine's lock (ActionRules.lockThread, ClueRules.releaseLock) over registered threads. */
public class LockTest {

    private static int counter;

    @After
    public void unregister() {
        LineLayout.threads[0] = null;
        LineLayout.threads[1] = null;
    }

    @Test
    public void threadsTakeTheLockInTurnAndReenter() throws Exception {
        counter = 0;
        Runnable work = () -> {
            for (int i = 0; i < 200; i++) {
                ActionRules.lockThread();
                ActionRules.lockThread();
                int seen = counter;
                Thread.yield();
                counter = seen + 1;
                ClueRules.releaseLock();
                ClueRules.releaseLock();
            }
        };
        Thread game = new Thread(work);
        Thread loader = new Thread(work);
        LineLayout.threads[0] = game;
        LineLayout.threads[1] = loader;
        game.start();
        loader.start();
        work.run();
        game.join();
        loader.join();
        assertEquals(600, counter);
    }
}
