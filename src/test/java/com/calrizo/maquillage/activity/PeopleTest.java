/*
 * Drives the Master tab, a master's profile, and the My tab's follow and fan screens under
 * Robolectric. Each test compares what the views show with what the same server endpoints return
 * when the test calls them directly through api. Accounts are named with System.nanoTime, so every
 * new account starts with no follows and no fans. Where a screen loads asynchronously, the test
 * waits on a visible condition before reading it. The page helper finds a ViewPager page by text,
 * because the test cannot rely on the pager's child order.
 */
package com.calrizo.maquillage.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.TestUtil;
import com.calrizo.maquillage.model.MessageModel;
import com.calrizo.maquillage.model.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.calrizo.maquillage.TestUtil.*;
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

    @Test
    public void mastersTabShowsServerMasters() throws Exception {
        MainActivity main = mainOnTab(R.id.tabMaster);
        View tab = tab(main, MainActivity.Type.MASTER);
        // The expected rows are fetched with uid=0 from the same three endpoints the tab renders:
        // the ranked list, the hot strip and the dynamic pager.
        Object list = api("master/list", "uid=0"), hot = api("master/hot", "uid=0"), dynamic = api("master/dynamic", "uid=0");
        View rows = tab.findViewById(R.id.recyclerView);
        // Waits until the list's name column matches the list endpoint's names in order; the
        // ranking column can only be compared after that.
        waitTexts(rows, R.id.tvName, column(list, "name"));
        assertEquals(column(list, "ranking"), texts(rows, R.id.tvRanks));
        // Only four hot-master slots exist, so only the first four hot names are compared;
        // subList(0, 4) throws if the server returns fewer than four.
        assertEquals(column(hot, "name").subList(0, 4), Arrays.asList(text(tab, R.id.tvName1), text(tab, R.id.tvName2),
                text(tab, R.id.tvName3), text(tab, R.id.tvName4)));
        ViewPager pager = (ViewPager) tab.findViewById(R.id.vpDynamic);
        // Both the pager's page count and the number of indicator dots under layDot must equal the
        // number of dynamic items.
        assertEquals(((JSONArray) dynamic).length(), pager.getAdapter().getCount());
        assertEquals(((JSONArray) dynamic).length(), ((ViewGroup) tab.findViewById(R.id.layDot)).getChildCount());
        assertEquals(column(dynamic, "content").get(0), texts(pager.getChildAt(0), R.id.tvDynamic).get(0));

        tab.findViewById(R.id.tvApply).performClick();
        Intent web = started(main, WebViewActivity.class);
        // The apply button opens a web screen whose url lies under the app's api_url.
        assertTrue(web.getStringExtra("url").startsWith(main.getString(R.string.api_url)));
    }

    @Test
    public void followThenUnfollow() throws Exception {
        MainActivity main = mainOnTab(R.id.tabMaster);
        View tab = tab(main, MainActivity.Type.MASTER), slot = tab.findViewById(R.id.layHotMaster1);
        // The first hot slot appears only once the hot masters have loaded, so its follow button
        // is bound before it is clicked.
        await(() -> slot.isShown());
        TextView follow = (TextView) tab.findViewById(R.id.tvFollow1);
        // logged out: a follow goes to the login screen
        follow.performClick();
        // The nanoTime suffix gives an account that follows no one, which is why followNum is
        // exactly 1 after the first follow.
        long n = System.nanoTime();
        // qqLogin completes the login screen that the logged-out click started; me is the new
        // account's id for the direct api checks.
        int me = qqLogin(shadowOf(main).getNextStartedActivity(), "people-" + n, "粉丝" + n).getId();

        // The same button, clicked again now that the user is logged in, performs the follow
        // itself.
        follow.performClick();
        waitToast("操作成功");
        assertEquals("已关注", follow.getText().toString());
        assertEquals(1, profile().getInt("followNum"));
        // a follow from the dynamic strip (FOLLOW_MASTER) rebuilds its page as followed
        JSONObject first = ((JSONArray) api("master/dynamic", "uid=0")).getJSONObject(0);
        ViewPager pager = (ViewPager) tab.findViewById(R.id.vpDynamic);
        // The page is looked up by its content text, and looked up again after the click because
        // the click rebuilds the page.
        page(pager, first.getString("content")).findViewById(R.id.tvFollow).performClick();
        waitToast("操作成功");
        assertEquals("已关注", text(page(pager, first.getString("content")), R.id.tvFollow));
        // The server confirms that the dynamic item's author is now followed by me.
        assertEquals(1, ((JSONObject) api("user/getPersonalInfo", "followId=" + first.getInt("id") + "&uid=" + me)).getInt("isFollow"));

        // The first hot master was followed above, so its profile must open in the followed state.
        slot.performClick();
        UserDetailActivity profile = next(main, UserDetailActivity.class);
        int master = ((UserModel) profile.getIntent().getSerializableExtra("data")).getId();
        TextView fans = (TextView) profile.findViewById(R.id.tvFansCount), button = (TextView) profile.findViewById(R.id.tvFollow);
        await(() -> "已关注".equals(button.getText().toString()));
        // The fan count is read only after the profile has loaded, so the later check compares
        // like with like; for example 5 here must become 4.
        int before = Integer.parseInt(fans.getText().toString());

        button.performClick();
        waitToast("操作成功");
        assertEquals("关注TA", button.getText().toString());
        // After the unfollow, the server reports isFollow 0 for this pair.
        assertEquals(0, ((JSONObject) api("user/getPersonalInfo", "followId=" + master + "&uid=" + me)).getInt("isFollow"));
        // the profile opened again shows one fan less
        profile.findViewById(R.id.ivTitleLeft).performClick();
        slot.performClick();
        TextView fansAgain = (TextView) next(main, UserDetailActivity.class).findViewById(R.id.tvFansCount);
        // A freshly opened profile reloads the count from the server, so it must show before - 1.
        await(() -> String.valueOf(before - 1).equals(fansAgain.getText().toString()));
    }

    @Test
    public void profileShowsArticlesFollowsAndFans() throws Exception {
        MainActivity main = mainOnTab(R.id.tabMaster);
        View rows = tab(main, MainActivity.Type.MASTER).findViewById(R.id.recyclerView);
        // The master list must have rows before its first name can be taken.
        await(() -> texts(rows, R.id.tvName).size() > 0);
        String name = texts(rows, R.id.tvName).get(0);
        row(rows, name).performClick();
        UserDetailActivity profile = next(main, UserDetailActivity.class);
        int id = ((UserModel) profile.getIntent().getSerializableExtra("data")).getId();
        View list = profile.findViewById(R.id.recyclerView);
        // The profile's name fills in asynchronously, and the tab lists are only compared once it
        // matches the clicked row.
        await(() -> name.equals(text(profile, R.id.tvName)));

        List<String> experiences = column(api("user/getUserArticleByUid", "uid=" + id + "&type=11&p=1"), "title");
        // The default tab's article list must be non-empty, otherwise the following waitTexts
        // could pass with nothing shown.
        assertFalse(experiences.isEmpty());
        waitTexts(list, R.id.tvTitle, experiences);
        // The trial, follow and fans tabs all reuse the same recyclerView, and each tab switch
        // replaces its rows.
        profile.findViewById(R.id.layTrial).performClick();
        List<String> trials = column(api("user/getUserArticleByUid", "uid=" + id + "&type=13&p=1"), "title");
        waitTexts(list, R.id.tvTitle, trials);
        profile.findViewById(R.id.layFollow).performClick();
        List<String> follows = column(api("user/myFollow", "uid=" + id + "&p=1"), "username");
        waitTexts(list, R.id.tvName, follows);
        // the short list asks for page 2 at once; its empty answer, landing after the next tab's
        // page 1 was sent, would replace that tab's list (pageIndex is shared by the tabs)
        idle(1000);
        profile.findViewById(R.id.layFans).performClick();
        List<String> fans = column(api("user/myFans", "uid=" + id + "&p=1"), "username");
        waitTexts(list, R.id.tvName, fans);
    }

    @Test
    public void myFollowsAndFans() throws Exception {
        long n = System.nanoTime();
        // b follows a, and a follows the account with id 2, so a has exactly one fan and two
        // follows.
        int a = createUser("a" + n, "A" + n), b = createUser("b" + n, "B" + n);
        api("user/follow", "uid=" + b + "&followId=" + a + "&opt=1");
        api("user/follow", "uid=" + a + "&followId=2&opt=1");
        // MainActivity is built before the login, and qqLogin is given no intent, so the My tab is
        // entered already logged in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        qqLogin(null, "a" + n, "A" + n);
        main.findViewById(R.id.tabMy).performClick();
        idle(100);
        View my = tab(main, MainActivity.Type.MY);

        // my fans: B, not followed back yet; follow back
        my.findViewById(R.id.layFans).performClick();
        MyFansActivity fansScreen = next(main, MyFansActivity.class);
        View fans = fansScreen.findViewById(R.id.recyclerView);
        waitTexts(fans, R.id.tvName, Collections.singletonList("B" + n));
        // a has not followed b back yet, so b's fan row still offers the follow label.
        assertEquals("关注TA", texts(fans, R.id.tvFollow).get(0));
        // The fans list has a single row, so the first tvFollow found is b's.
        fans.findViewById(R.id.tvFollow).performClick();
        waitToast("操作成功");
        assertEquals("已关注", texts(fans, R.id.tvFollow).get(0));

        // my follows: what the server holds
        my.findViewById(R.id.layFollow).performClick();
        MyFollowActivity followScreen = next(main, MyFollowActivity.class);
        View follows = followScreen.findViewById(R.id.recyclerView);
        List<String> held = column(api("user/myFollow", "uid=" + a + "&p=1"), "username");
        // The server lists the id-2 account before B; the screen must show that same order.
        assertEquals(Arrays.asList("小美", "B" + n), held);
        waitTexts(follows, R.id.tvName, held);
        // the row swiped left shows its actions
        View rowB = row(follows, "B" + n);
        drag(rowB, rowB.getWidth(), 0);
        // After the drag, the row's second child sits shifted left by the width of layBottom
        // (within 1 px), which uncovers the row's actions.
        assertEquals(-rowB.findViewById(R.id.layBottom).getWidth(), ((ViewGroup) rowB).getChildAt(1).getTranslationX(), 1);
        rowB.findViewById(R.id.layMessage).performClick();
        Intent chat = started(followScreen, MessageDetailActivity.class);
        assertEquals(MessageDetailActivity.Type.FRIEND, chat.getSerializableExtra("type"));
        // The message action opens a FRIEND chat addressed to b's id.
        assertEquals(b, ((MessageModel) chat.getSerializableExtra("data")).getToUserId());

        // Unfollowing the id-2 account from its row leaves only B, both on the server and on
        // screen.
        row(follows, "小美").findViewById(R.id.layDisfollow).performClick();
        waitToast("取消成功");
        assertEquals(Collections.singletonList("B" + n), column(api("user/myFollow", "uid=" + a + "&p=1"), "username"));
        assertEquals(Collections.singletonList("B" + n), texts(follows, R.id.tvName));
    }

    /** The page of a ViewPager that shows this text. */
    private static View page(View pager, String text) {
        View v = findText(pager, text);
        while (v.getParent() != pager) v = (View) v.getParent();
        return v;
    }
}
