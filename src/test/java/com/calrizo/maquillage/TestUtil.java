package com.calrizo.maquillage;

import android.os.Looper;

import com.calrizo.maquillage.manager.UserManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    private static final File SERVER_LOG = new File(System.getProperty("java.io.tmpdir"), "apiserver-test.log");
    /** Where the server's output goes when started by scripts/with-server, by ensureServer, or by hand. */
    private static final File[] SERVER_LOGS = {new File("target/api-server.log"), SERVER_LOG, new File("/tmp/api-server.log")};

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
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(SERVER_LOG))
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

    /**
     * The n-th SMS code (from 1) that the server issued to phone, as its log shows it ("SMS code for
     * &lt;phone&gt;: &lt;code&gt;"), waiting for it to appear. Use a phone no other run uses.
     */
    public static String smsCode(String phone, final int n) throws Exception {
        final Pattern pattern = Pattern.compile("SMS code for " + phone + ": (\\d+)");
        final List<String> codes = new ArrayList<>();
        boolean found = waitFor(new Condition() {
            @Override
            public boolean ok() throws Exception {
                codes.clear();
                for (File log : SERVER_LOGS) {
                    if (!log.isFile()) continue;
                    Matcher m = pattern.matcher(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
                    while (m.find()) codes.add(m.group(1));
                }
                return codes.size() >= n;
            }
        }, 10000);
        if (!found) throw new AssertionError("no SMS code #" + n + " for " + phone + " in the server's log");
        return codes.get(n - 1);
    }

    private static boolean portOpen() {
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
