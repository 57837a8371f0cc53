package com.calrizo.maquillage.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.TestUtil;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.widget.AutoRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.setUp();
    }

    // ---- helpers shared with BrandTest

    /** Texts of the shown TextViews under root with the given id (0: any TextView). */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView && (id == 0 || root.getId() == id) && root.isShown()) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        return out;
    }

    /** The shown view under root with the given id whose row (an ancestor) also shows text. */
    static View inRow(View root, String rowText, int id) {
        for (View v = findText(root, rowText); v != null; v = (View) v.getParent()) {
            View found = v.findViewById(id);
            if (found != null) return found;
        }
        throw new AssertionError("no row with " + rowText);
    }

    static View findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** Waits until the texts with the id under root equal the expected ones. */
    static void waitTexts(final View root, final int id, String... expected) throws Exception {
        final List<String> want = Arrays.asList(expected);
        boolean ok = TestUtil.waitFor(new TestUtil.Condition() {
            @Override
            public boolean ok() {
                return texts(root, id).equals(want);
            }
        }, 15000);
        assertEquals(want, texts(root, id));
        assertTrue(ok);
    }

    /** Waits until a shown text under root holds the text. */
    static void waitShown(final View root, final String text) throws Exception {
        assertTrue(text, TestUtil.waitFor(new TestUtil.Condition() {
            @Override
            public boolean ok() {
                return findText(root, text) != null;
            }
        }, 15000));
    }

    static void waitToast(final String text) throws Exception {
        assertTrue(text, TestUtil.waitFor(new TestUtil.Condition() {
            @Override
            public boolean ok() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 15000));
    }

    /** The screen the activity started last, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Signs in through the login screen's QQ button as a new user with that nickname. */
    static void signIn(String name) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.getSharedPreferences("umeng_account", 0).edit().putString("openid", name).putString("screen_name", name).commit();
        login.findViewById(R.id.tvQQ).performClick();
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            @Override
            public boolean ok() {
                return UserManager.getInstance().isLogin();
            }
        }, 15000));
        assertEquals(name, UserManager.getInstance().getUserModel().getName());
    }

    // ---- tests

    /** Opens the search screen from the Home title's right icon and waits for the hot words. */
    private SearchActivity openSearch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ivTitleRight).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        waitShown(search.findViewById(R.id.recyclerView), "口红");
        return search;
    }

    @Test
    public void hotWordAndKindsFindOnlyMatches() throws Exception {
        SearchActivity s = openSearch();
        View list = s.findViewById(R.id.recyclerView);
        // an empty keyword is refused: the hot words stay
        s.findViewById(R.id.ivTitleRight).performClick();
        TestUtil.idle(300);
        assertEquals(View.GONE, s.findViewById(R.id.layTab).getVisibility());
        assertTrue(texts(list, 0).contains("口红"));

        findText(list, "面霜").performClick();
        assertEquals("面霜", ((EditText) s.findViewById(R.id.etTitleContent)).getText().toString());
        waitTexts(list, R.id.tvTitle, "花间集 玉容保湿面霜");

        s.findViewById(R.id.tvExperience).performClick();
        waitShown(list, "我的第一篇心得：保湿面霜");
        List<String> titles = texts(list, R.id.tvTitle);
        assertTrue(titles.contains("秋冬必备！玉容保湿面霜使用心得"));
        for (String t : titles) assertTrue(t, t.contains("面霜"));

        // a new keyword searches the current kind again
        ((EditText) s.findViewById(R.id.etTitleContent)).setText("口红");
        s.findViewById(R.id.ivTitleRight).performClick();
        waitShown(list, "雾面口红 #01 试色");
        for (String t : texts(list, R.id.tvTitle)) assertTrue(t, t.contains("口红"));
        s.findViewById(R.id.tvGoods).performClick();
        waitTexts(list, R.id.tvTitle, "丝绒实验室 雾面口红 #01");
    }

    /** Creates a user on the server the way the QQ sign-in does. */
    private static void createUser(String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestUtil.PORT + "/api/user/otherLoginUrl").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("type=qq&openid=" + URLEncoder.encode(name, "UTF-8") + "&nick_name=" + URLEncoder.encode(name, "UTF-8")).getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    @Test
    public void usersPagedAndFollowed() throws Exception {
        String prefix = "搜" + System.nanoTime();
        signIn(prefix + "我");
        for (int i = 10; i < 21; i++) createUser(prefix + i);
        SearchActivity s = openSearch();
        AutoRecyclerView list = (AutoRecyclerView) s.findViewById(R.id.recyclerView);
        ((EditText) s.findViewById(R.id.etTitleContent)).setText(prefix);
        s.findViewById(R.id.ivTitleRight).performClick();
        // the goods answer (none) first, so that it does not land in the users' list
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            @Override
            public boolean ok() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        }, 15000));
        s.findViewById(R.id.tvUser).performClick();
        waitShown(list, prefix + "10");
        // page 2 comes when the list is scrolled to its end: 12 users, all of them matches
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            @Override
            public boolean ok() {
                return texts(list, R.id.tvName).size() == 12;
            }
        }, 15000));
        for (String name : texts(list, R.id.tvName)) assertTrue(name, name.startsWith(prefix));

        inRow(list, prefix + "15", R.id.tvFollow).performClick();
        waitToast("操作成功");
        assertEquals("已关注", ((TextView) inRow(list, prefix + "15", R.id.tvFollow)).getText().toString());
        // searched again, the server says so too
        s.findViewById(R.id.ivTitleRight).performClick();
        TestUtil.idle(500);
        waitShown(list, prefix + "10");
        assertEquals("已关注", ((TextView) inRow(list, prefix + "15", R.id.tvFollow)).getText().toString());
        assertEquals("关注TA", ((TextView) inRow(list, prefix + "16", R.id.tvFollow)).getText().toString());

        inRow(list, prefix + "我", R.id.tvFollow).performClick();
        waitToast("不能关注自己~");
    }
}
