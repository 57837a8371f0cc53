package com.calrizo.maquillage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.TestUtil;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.MessageModel;
import com.calrizo.maquillage.model.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Masters tab, a user's profile, my follows and my fans, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.setUp();
    }

    /** The server's answer ("data") to api/<path>?<query>. */
    static Object api(String path, String query) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + TestUtil.PORT + "/api/" + path + "?" + query).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).get("data");
        }
    }

    static List<String> column(Object rows, String key) throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray a = rows instanceof JSONArray ? (JSONArray) rows : new JSONArray();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i).getString(key));
        return out;
    }

    /** Texts of the shown TextViews with this id under root, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        if (root.getId() == id && root.isShown()) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        return out;
    }

    static List<String> waitTexts(final View root, final int id, final List<String> expected) throws Exception {
        TestUtil.waitFor(() -> texts(root, id).equals(expected), 30000);
        return texts(root, id);
    }

    static void waitToast(String text) throws Exception {
        ShadowToast.reset();
        TestUtil.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Signs in on the login screen through the QQ stand-in with this account. */
    static int qqLogin(Intent intent, String openid, String name) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.getSharedPreferences("umeng_account", 0).edit().putString("openid", openid).putString("screen_name", name).commit();
        login.findViewById(R.id.tvQQ).performClick();
        assertTrue(TestUtil.waitFor(() -> login.isFinishing(), 30000));
        return UserManager.getInstance().getUserModel().getId();
    }

    /** MainActivity launched, then the tab the user taps. */
    static MainActivity mainOnTab(int tabId) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabId).performClick();
        TestUtil.idle(100);
        return main;
    }

    /** The view of a tab's fragment (hidden tabs hold views with the same ids). */
    static View tab(MainActivity main, MainActivity.Type type) {
        return main.getSupportFragmentManager().findFragmentByTag(type.name()).getView();
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void mastersTabShowsServerMasters() throws Exception {
        MainActivity main = mainOnTab(R.id.tabMaster);
        View tab = tab(main, MainActivity.Type.MASTER);
        Object list = api("master/list", "uid=0"), hot = api("master/hot", "uid=0"), dynamic = api("master/dynamic", "uid=0");
        View rows = tab.findViewById(R.id.recyclerView);
        assertEquals(column(list, "name"), waitTexts(rows, R.id.tvName, column(list, "name")));
        assertEquals(column(list, "ranking"), texts(rows, R.id.tvRanks));
        assertEquals(column(hot, "name").subList(0, 4), Arrays.asList(text(tab, R.id.tvName1), text(tab, R.id.tvName2),
                text(tab, R.id.tvName3), text(tab, R.id.tvName4)));
        ViewPager pager = (ViewPager) tab.findViewById(R.id.vpDynamic);
        assertEquals(((JSONArray) dynamic).length(), pager.getAdapter().getCount());
        assertEquals(((JSONArray) dynamic).length(), ((ViewGroup) tab.findViewById(R.id.layDot)).getChildCount());
        assertEquals(column(dynamic, "content").get(0), texts(pager.getChildAt(0), R.id.tvDynamic).get(0));

        tab.findViewById(R.id.tvApply).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").startsWith(main.getString(R.string.api_url)));
    }

    @Test
    public void followThenUnfollow() throws Exception {
        MainActivity main = mainOnTab(R.id.tabMaster);
        View tab = tab(main, MainActivity.Type.MASTER), slot = tab.findViewById(R.id.layHotMaster1);
        assertTrue(TestUtil.waitFor(() -> slot.isShown(), 30000));
        TextView follow = (TextView) tab.findViewById(R.id.tvFollow1);
        // logged out: a follow goes to the login screen
        follow.performClick();
        long n = System.nanoTime();
        int me = qqLogin(shadowOf(main).getNextStartedActivity(), "people-" + n, "粉丝" + n);

        follow.performClick();
        waitToast("操作成功");
        assertEquals("已关注", follow.getText().toString());
        assertEquals(1, ((JSONObject) api("user/getPersonalInfo", "followId=" + me + "&uid=" + me)).getInt("followNum"));
        // a follow from the dynamic strip (FOLLOW_MASTER) rebuilds its page as followed
        JSONObject first = ((JSONArray) api("master/dynamic", "uid=0")).getJSONObject(0);
        ViewPager pager = (ViewPager) tab.findViewById(R.id.vpDynamic);
        page(pager, first.getString("content")).findViewById(R.id.tvFollow).performClick();
        waitToast("操作成功");
        assertEquals("已关注", text(page(pager, first.getString("content")), R.id.tvFollow));
        assertEquals(1, ((JSONObject) api("user/getPersonalInfo", "followId=" + first.getInt("id") + "&uid=" + me)).getInt("isFollow"));

        slot.performClick();
        UserDetailActivity profile = next(main, UserDetailActivity.class);
        int master = ((UserModel) profile.getIntent().getSerializableExtra("data")).getId();
        TextView fans = (TextView) profile.findViewById(R.id.tvFansCount), button = (TextView) profile.findViewById(R.id.tvFollow);
        assertTrue(TestUtil.waitFor(() -> "已关注".equals(button.getText().toString()), 30000));
        int before = Integer.parseInt(fans.getText().toString());

        button.performClick();
        waitToast("操作成功");
        assertEquals("关注TA", button.getText().toString());
        assertEquals(0, ((JSONObject) api("user/getPersonalInfo", "followId=" + master + "&uid=" + me)).getInt("isFollow"));
        // the profile opened again shows one fan less
        profile.findViewById(R.id.ivTitleLeft).performClick();
        slot.performClick();
        TextView fansAgain = (TextView) next(main, UserDetailActivity.class).findViewById(R.id.tvFansCount);
        assertTrue(TestUtil.waitFor(() -> String.valueOf(before - 1).equals(fansAgain.getText().toString()), 30000));
    }

    @Test
    public void profileShowsArticlesFollowsAndFans() throws Exception {
        MainActivity main = mainOnTab(R.id.tabMaster);
        View rows = tab(main, MainActivity.Type.MASTER).findViewById(R.id.recyclerView);
        assertTrue(TestUtil.waitFor(() -> texts(rows, R.id.tvName).size() > 0, 30000));
        String name = texts(rows, R.id.tvName).get(0);
        row(rows, name).performClick();
        UserDetailActivity profile = next(main, UserDetailActivity.class);
        int id = ((UserModel) profile.getIntent().getSerializableExtra("data")).getId();
        View list = profile.findViewById(R.id.recyclerView);
        assertTrue(TestUtil.waitFor(() -> name.equals(((TextView) profile.findViewById(R.id.tvName)).getText().toString()), 30000));

        List<String> experiences = column(api("user/getUserArticleByUid", "uid=" + id + "&type=11&p=1"), "title");
        assertFalse(experiences.isEmpty());
        assertEquals(experiences, waitTexts(list, R.id.tvTitle, experiences));
        profile.findViewById(R.id.layTrial).performClick();
        List<String> trials = column(api("user/getUserArticleByUid", "uid=" + id + "&type=13&p=1"), "title");
        assertEquals(trials, waitTexts(list, R.id.tvTitle, trials));
        profile.findViewById(R.id.layFollow).performClick();
        List<String> follows = column(api("user/myFollow", "uid=" + id + "&p=1"), "username");
        assertEquals(follows, waitTexts(list, R.id.tvName, follows));
        // the short list asks for page 2 at once; its empty answer, landing after the next tab's
        // page 1 was sent, would replace that tab's list (pageIndex is shared by the tabs)
        TestUtil.idle(1000);
        profile.findViewById(R.id.layFans).performClick();
        List<String> fans = column(api("user/myFans", "uid=" + id + "&p=1"), "username");
        assertEquals(fans, waitTexts(list, R.id.tvName, fans));
    }

    @Test
    public void myFollowsAndFans() throws Exception {
        long n = System.nanoTime();
        int a = ((JSONObject) api("user/otherLoginUrl", "type=qq&openid=a" + n + "&nick_name=A" + n)).getInt("uid");
        int b = ((JSONObject) api("user/otherLoginUrl", "type=qq&openid=b" + n + "&nick_name=B" + n)).getInt("uid");
        api("user/follow", "uid=" + b + "&followId=" + a + "&opt=1");
        api("user/follow", "uid=" + a + "&followId=2&opt=1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        qqLogin(null, "a" + n, "A" + n);
        main.findViewById(R.id.tabMy).performClick();
        TestUtil.idle(100);
        View my = tab(main, MainActivity.Type.MY);

        // my fans: B, not followed back yet; follow back
        my.findViewById(R.id.layFans).performClick();
        MyFansActivity fansScreen = next(main, MyFansActivity.class);
        View fans = fansScreen.findViewById(R.id.recyclerView);
        assertEquals(Collections.singletonList("B" + n), waitTexts(fans, R.id.tvName, Collections.singletonList("B" + n)));
        assertEquals("关注TA", texts(fans, R.id.tvFollow).get(0));
        fans.findViewById(R.id.tvFollow).performClick();
        waitToast("操作成功");
        assertEquals("已关注", texts(fans, R.id.tvFollow).get(0));

        // my follows: what the server holds
        my.findViewById(R.id.layFollow).performClick();
        MyFollowActivity followScreen = next(main, MyFollowActivity.class);
        View follows = followScreen.findViewById(R.id.recyclerView);
        List<String> held = column(api("user/myFollow", "uid=" + a + "&p=1"), "username");
        assertEquals(Arrays.asList("小美", "B" + n), held);
        assertEquals(held, waitTexts(follows, R.id.tvName, held));
        // the row swiped left shows its actions
        View rowB = row(follows, "B" + n);
        swipeLeft(rowB);
        assertEquals(-rowB.findViewById(R.id.layBottom).getWidth(), ((ViewGroup) rowB).getChildAt(1).getTranslationX(), 1);
        rowB.findViewById(R.id.layMessage).performClick();
        Intent chat = shadowOf(followScreen).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(MessageDetailActivity.Type.FRIEND, chat.getSerializableExtra("type"));
        assertEquals(b, ((MessageModel) chat.getSerializableExtra("data")).getToUserId());

        row(follows, "小美").findViewById(R.id.layDisfollow).performClick();
        waitToast("取消成功");
        assertEquals(Collections.singletonList("B" + n), column(api("user/myFollow", "uid=" + a + "&p=1"), "username"));
        assertEquals(Collections.singletonList("B" + n), texts(follows, R.id.tvName));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row of a RecyclerView (list - scroller - row container - row) that shows this text. */
    static View row(View list, String text) {
        View v = findText(list, text);
        while (v.getParent().getParent().getParent() != list) v = (View) v.getParent();
        return v;
    }

    /** The page of a ViewPager that shows this text. */
    static View page(View pager, String text) {
        View v = findText(pager, text);
        while (v.getParent() != pager) v = (View) v.getParent();
        return v;
    }

    static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, v.getWidth() * (5 - i) / 5f, v.getHeight() / 2f, 0));
        }
    }

    static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
