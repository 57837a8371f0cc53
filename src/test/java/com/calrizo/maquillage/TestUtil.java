package com.calrizo.maquillage;

import android.os.Looper;

import com.calrizo.maquillage.manager.UserManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;

import de.greenrobot.event.EventBus;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helpers: wait for a condition while the main looper runs (server replies arrive from
 * background threads), and make sure the stand-in API server is up on 127.0.0.1:18093.
 * Call {@link #setUp()} first in each test (@Before).
 */
public final class TestUtil {
    public static final int PORT = 18093;
    private static Process server;

    public interface Condition {
        boolean ok() throws Exception;
    }

    /**
     * Runs the main looper (advancing its clock with real time) until the condition holds.
     *
     * @return whether it held before timeoutMs
     */
    public static boolean waitFor(Condition condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.ok()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for ms milliseconds. */
    public static void idle(long ms) throws Exception {
        waitFor(new Condition() {
            @Override
            public boolean ok() {
                return false;
            }
        }, ms);
    }

    /**
     * Server up, a fresh EventBus and nobody logged in. The default EventBus outlives a test (static), and
     * its main-thread poster can stay stuck on a message the previous test's looper dropped, so every
     * test gets a new one.
     */
    public static void setUp() throws Exception {
        ensureServer();
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
        UserManager.getInstance().setUserModel(null);
    }

    /** Starts stubs/server/ApiServer.java (kept for the whole test run) unless the port answers. */
    public static synchronized void ensureServer() throws Exception {
        if (portOpen()) return;
        if (server == null) {
            server = new ProcessBuilder("java", "stubs/server/ApiServer.java", String.valueOf(PORT))
                    .directory(new File(System.getProperty("user.dir")))
                    .redirectErrorStream(true)
                    .redirectOutput(new File(System.getProperty("java.io.tmpdir"), "apiserver-test.log"))
                    .start();
            final Process p = server;
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    p.destroy();
                }
            });
        }
        long end = System.currentTimeMillis() + 30000;
        while (!portOpen()) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("API server did not start");
            Thread.sleep(200);
        }
    }

    private static boolean portOpen() {
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
