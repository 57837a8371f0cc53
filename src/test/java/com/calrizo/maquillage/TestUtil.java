package com.calrizo.maquillage;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrizo.maquillage.activity.LoginActivity;
import com.calrizo.maquillage.activity.MainActivity;
import com.calrizo.maquillage.activity.SettingsActivity;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.UserModel;
import com.up72.library.UP72System;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helpers: wait for a condition while the main looper runs (server replies arrive from
 * background threads), make sure the stand-in API server is up on 127.0.0.1:18093 and ask it, log in,
 * start screens the way the app does, and find texts on them.
 * Call {@link #setUp()} first in each test (@Before).
 */
public final class TestUtil {
    /**
     * The server is started with this port as its argument, and api() and portOpen() use the same
     * one.
     */
    public static final int PORT = 18093;
    private static Process server;
    private static final File SERVER_LOG = new File(System.getProperty("java.io.tmpdir"), "apiserver-test.log");
    /** Where the server's output goes when started by scripts/with-server, by ensureServer, or by hand. */
    private static final File[] SERVER_LOGS = {new File("target/api-server.log"), SERVER_LOG, new File("/tmp/api-server.log")};

    /**
     * Unlike a Supplier, a check may throw, so it can call api() or read fields by reflection
     * directly.
     */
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
            // idleFor moves the looper's clock 20 ms and runs what is due. The real sleep below
            // gives background threads time to post their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is tested after every idle, including once after the deadline has
            // passed, so a reply that arrives during the last round still counts.
            if (condition.ok()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /** While off, the app's requests go to a closed port on this machine and fail as they do with no network. */
    public static void offline(boolean off) {
        final Context app = RuntimeEnvironment.getApplication();
        // The wrapper returns itself as the application context, so code that asks for it still
        // sees the replaced api_url.
        UP72System.init(!off ? app : new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Resources getResources() {
                Resources r = app.getResources();
                return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only api_url is replaced; every other string comes from the app's real
                        // resources.
                        return id == R.string.api_url ? "http://127.0.0.1:1/" : super.getString(id);
                    }
                };
            }
        });
    }

    /** Pulls the SwipeRefreshLayout layRefresh down as far as it refreshes: its listener is called. */
    public static void pull(View layRefresh) throws Exception {
        // Reads the private mListener field and calls it directly, skipping the pull gesture. This
        // fails if no listener was set.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layRefresh)).onRefresh();
    }

    /** Runs the main looper for ms milliseconds. */
    public static void idle(long ms) throws Exception {
        // The condition never holds, so this always runs for the full ms.
        waitFor(() -> false, ms);
    }

    /**
     * Server up, a fresh EventBus and nobody logged in. The default EventBus outlives a test (static), and
     * its main-thread poster can stay stuck on a message the previous test's looper dropped, so every
     * test gets a new one.
     */
    public static void setUp() throws Exception {
        ensureServer();
        // Setting the private static defaultInstance to null makes the next EventBus.getDefault()
        // build a new bus. This throws NoSuchFieldException if the library's field name differs.
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
        // Each test starts logged out.
        UserManager.getInstance().setUserModel(null);
    }

    /** Starts stubs/server/ApiServer.java (kept for the whole test run) unless the port answers. */
    public static synchronized void ensureServer() throws Exception {
        // A server that is already listening, whoever started it, is used as is.
        if (portOpen()) return;
        // The process is started at most once per JVM. If it dies, it is not restarted, and the
        // wait below times out instead.
        if (server == null) {
            // Runs the server from source in the working directory. Its output is appended to
            // SERVER_LOG, which smsCode reads.
            server = new ProcessBuilder("java", "stubs/server/ApiServer.java", String.valueOf(PORT))
                    .directory(new File(System.getProperty("user.dir")))
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(SERVER_LOG))
                    .start();
            final Process p = server;
            // Stops the server process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    p.destroy();
                }
            });
        }
        // Gives the server up to 30 s to open its port.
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
        // phone is put into the regex as is, so it must not hold regex metacharacters.
        final Pattern pattern = Pattern.compile("SMS code for " + phone + ": (\\d+)");
        final List<String> codes = new ArrayList<>();
        boolean found = waitFor(new Condition() {
            @Override
            public boolean ok() throws Exception {
                // Every round re-reads all logs from the start, so codes is cleared first to avoid
                // counting the same line twice.
                codes.clear();
                for (File log : SERVER_LOGS) {
                    if (!log.isFile()) continue;
                    Matcher m = pattern.matcher(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
                    while (m.find()) codes.add(m.group(1));
                }
                // n counts from 1: n = 2 needs two matches and returns codes.get(1).
                return codes.size() >= n;
            }
        }, 10000);
        if (!found) throw new AssertionError("no SMS code #" + n + " for " + phone + " in the server's log");
        return codes.get(n - 1);
    }

    /** Fails the test unless the condition holds within 30 s (the main looper runs meanwhile). */
    public static void await(Condition condition) throws Exception {
        assertTrue(waitFor(condition, 30000));
    }

    /** The bytes served at url. */
    public static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The server's answer ("data") to api/&lt;path&gt;?&lt;query&gt;. */
    public static Object api(String path, String query) throws Exception {
        // The query is not encoded here; callers encode their values.
        String body = new String(download("http://127.0.0.1:" + PORT + "/api/" + path + "?" + query), StandardCharsets.UTF_8);
        // The body must be a JSON object with a "data" key, otherwise JSONObject throws.
        return new JSONObject(body).get("data");
    }

    /** The key's values in a list answer (none when the answer is not a list). */
    public static List<String> column(Object rows, String key) throws Exception {
        List<String> out = new ArrayList<>();
        // A non-list answer gives an empty result instead of an error.
        JSONArray a = rows instanceof JSONArray ? (JSONArray) rows : new JSONArray();
        // Every row must hold key, otherwise getString throws.
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i).getString(key));
        return out;
    }

    /** Creates (or finds) the user of this QQ account on the server the way the QQ sign-in does; returns its id. */
    public static int createUser(String openid, String name) throws Exception {
        return ((JSONObject) api("user/otherLoginUrl", "type=qq&openid=" + URLEncoder.encode(openid, "UTF-8")
                + "&nick_name=" + URLEncoder.encode(name, "UTF-8"))).getInt("uid");
    }

    /** The logged-in user's profile as the server holds it. */
    public static JSONObject profile() throws Exception {
        // Needs a logged-in user; with none, getUserModel() is null and this throws.
        int id = UserManager.getInstance().getUserModel().getId();
        // Asks for one's own profile, so followId and uid are the same id.
        return (JSONObject) api("user/getPersonalInfo", "followId=" + id + "&uid=" + id);
    }

    /** Logs in on the login screen with a seeded account's name and its password 123456. */
    public static void login(String name) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etName, name);
        type(login, R.id.etPassword, "123456");
        login.findViewById(R.id.tvLogin).performClick();
        // waitToast forgets toasts shown before it is called, so this only catches a toast that
        // arrives after the click returns.
        waitToast("登录成功");
        assertTrue(UserManager.getInstance().isLogin());
    }

    /**
     * Signs in on the login screen (started from intent; null: on its own) through the QQ stand-in with
     * this account; returns the user logged in (the server may add a number to a name already taken).
     */
    public static UserModel qqLogin(Intent intent, String openid, String name) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The account is written with commit() so it is stored before the QQ click runs.
        login.getSharedPreferences("umeng_account", Context.MODE_PRIVATE).edit().putString("openid", openid).putString("screen_name", name).commit();
        login.findViewById(R.id.tvQQ).performClick();
        // The login screen finishing marks the end of the sign-in.
        await(login::isFinishing);
        return UserManager.getInstance().getUserModel();
    }

    /** MainActivity launched, then the tab (or another view) the user taps. */
    public static MainActivity mainOnTab(int tabId) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabId).performClick();
        // Gives the tab switch 100 ms of looper time.
        idle(100);
        return main;
    }

    /** The view of a tab's fragment (hidden tabs hold views with the same ids). */
    public static View tab(MainActivity main, MainActivity.Type type) {
        // Tab fragments are tagged with the enum's name. A tab that was never shown has no
        // fragment, and this throws.
        return main.getSupportFragmentManager().findFragmentByTag(type.name()).getView();
    }

    /**
     * Launches the app logged out and opens the My tab, which offers the login screen; signs a new
     * account in there (QQ) and returns the main screen, now showing that account in My.
     */
    public static MainActivity loginToMy() throws Exception {
        MainActivity main = mainOnTab(R.id.tabMy);
        assertEquals("未登录", text(tab(main, MainActivity.Type.MY), R.id.tvName));
        // Up to eight digits from nanoTime, for example "我12345678", so reruns rarely hit a name
        // already taken.
        String name = "我" + System.nanoTime() % 100000000;
        qqLogin(started(main, LoginActivity.class), "my" + System.nanoTime(), name);
        assertEquals(name, text(tab(main, MainActivity.Type.MY), R.id.tvName));
        return main;
    }

    /** Settings through the My tab's title button (started for result). */
    public static SettingsActivity settings(MainActivity main) {
        tab(main, MainActivity.Type.MY).findViewById(R.id.ivTitleRight).performClick();
        // The title button must start Settings for result; a plain start leaves nothing here and
        // this throws.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** The intent of the screen that from started last, checked to be for cls. */
    public static Intent started(Activity from, Class<?> cls) {
        // getNextStartedActivity takes the intent off the queue, so a second call returns the
        // following start or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen that from started last, checked to be a cls, built and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Texts of the shown TextViews under root with this id, in layout order (id 0: every shown text that is not empty). */
    public static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        // With id 0, an empty text is skipped. With an id, a matching TextView is kept even when
        // empty.
        if (root instanceof TextView && root.isShown() && (id == 0 ? ((TextView) root).length() > 0 : root.getId() == id))
            out.add(((TextView) root).getText().toString());
        // Depth-first in child index order, which gives layout order.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        return out;
    }

    /** Waits until the texts with this id under root are the expected ones, failing the test if they never are. */
    public static void waitTexts(View root, int id, List<String> expected) throws Exception {
        boolean ok = waitFor(() -> texts(root, id).equals(expected), 30000);
        // Asserting equality before ok makes a failure show the expected and actual lists.
        assertEquals(expected, texts(root, id));
        assertTrue(ok);
    }

    /** The first shown TextView under root whose text is text, or null. */
    public static View findText(View root, String text) {
        // isShown also needs every ancestor to be visible.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** Waits until a shown TextView under root shows text, and returns it. */
    public static View waitShown(View root, String text) throws Exception {
        assertTrue("shows " + text, waitFor(() -> findText(root, text) != null, 30000));
        return findText(root, text);
    }

    /** The row of a RecyclerView (list - scroller - row container - row) that shows this text. */
    public static View row(View list, String text) {
        View v = findText(list, text);
        while (v.getParent().getParent().getParent() != list) v = (View) v.getParent();
        return v;
    }

    /** The view with the given id in the nearest ancestor of the shown text that holds one. */
    public static View inRow(View root, String rowText, int id) {
        // Starts at the text view itself; findViewById searches each view and its descendants.
        for (View v = findText(root, rowText); v != null; v = (View) v.getParent()) {
            View found = v.findViewById(id);
            if (found != null) return found;
        }
        throw new AssertionError("no row with " + rowText);
    }

    /**
     * Waits for a toast saying text. Call it after the action whose answer from the server shows it: the toasts
     * shown until then are forgotten, so an earlier one with the same text does not count (check a toast
     * that the action shows at once with ShadowToast.getTextOfLatestToast()).
     */
    public static void waitToast(String text) throws Exception {
        // Forgets earlier toasts, so a same-text toast from a previous action does not count.
        ShadowToast.reset();
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 30000);
        // Asserting after the wait makes a failure name the last toast seen.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** A finger put down on v at fromX, moved to toX in five steps and lifted. */
    public static void drag(View v, float fromX, float toX) {
        // All events share down time t and are 20 ms apart. For fromX 0 and toX 100 the moves go
        // to 20, 40, 60, 80 and 100, and the lift comes at t + 200.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        for (int i = 1; i <= 5; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    private static boolean portOpen() {
        // Connecting succeeds only if something listens on the port; the socket is closed at once.
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
