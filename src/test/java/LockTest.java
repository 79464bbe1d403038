/*
 * Checks the engine's lock through the threads registered in LineLayout.threads. Three loops that
 * each take it twice and release it twice must not lose an increment, and a looping call on a
 * player that throws must still leave the lock free for another registered thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

/** The engine's lock (ActionRules.lockThread, ClueRules.releaseLock) over registered threads. */
public class LockTest {

    /**
     * Shared by all three loops, so only the lock keeps their read and write together.
     */
    private static int counter;

    @After
    public void unregister() {
        // Clears both registrations so that a thread from one test is not seen by the next.
        LineLayout.threads[0] = null;
        LineLayout.threads[1] = null;
    }

    @Test
    public void threadsTakeTheLockInTurnAndReenter() throws Exception {
        counter = 0;
        Runnable work = () -> {
            for (int i = 0; i < 200; i++) {
                ActionRules.lockThread();
                // Taken twice and released twice below, so the lock must count re-entries by the
                // same thread.
                ActionRules.lockThread();
                int seen = counter;
                // A yield between read and write invites a switch mid-update: two loops outside
                // the lock would often write the same value.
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
        // The test thread runs the same loop as well: 3 loops of 200 make the 600 expected below,
        // reached only if no increment was lost.
        work.run();
        game.join();
        loader.join();
        assertEquals(600, counter);
    }

    @Test
    public void aLoopCountThatTheStartedPlayerRefusesStillReleasesTheLock() throws Exception {
        // a started player refuses setLoopCount, as MIDP's Player does
        Player player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class}, (proxy, method, args) -> {
            // Every call throws, setLoopCount included.
            throw new IllegalStateException(method.getName());
        });
        GameState media = new GameState(16);
        media.slots[2] = player;
        GameState channel = new GameState(145);
        channel.slots[0] = media;
        LineLayout.threads[0] = Thread.currentThread();
        FrameBuilder.setLooping(true, channel);
        Thread loader = new Thread(() -> {
            ActionRules.lockThread();
            ClueRules.releaseLock();
        });
        LineLayout.threads[1] = loader;
        // A daemon, so a loader stuck waiting for the lock does not keep the JVM running.
        loader.setDaemon(true);
        loader.start();
        loader.join(2000);
        assertFalse("the loader got the lock", loader.isAlive());
    }
}
