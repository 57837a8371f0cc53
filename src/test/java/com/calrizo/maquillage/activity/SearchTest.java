package com.calrizo.maquillage.activity;

import android.view.View;
import android.widget.TextView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.TestUtil;
import com.calrizo.maquillage.widget.AutoRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.calrizo.maquillage.TestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.setUp();
    }

    /** Opens the search screen from the Home title's right icon and waits for the hot words. */
    private SearchActivity openSearch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ivTitleRight).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        // The hot words load from the server, and "口红" must be among them before the search screen
        // is used.
        waitShown(search.findViewById(R.id.recyclerView), "口红");
        return search;
    }

    @Test
    public void hotWordAndKindsFindOnlyMatches() throws Exception {
        SearchActivity s = openSearch();
        View list = s.findViewById(R.id.recyclerView);
        // an empty keyword is refused: the hot words stay
        s.findViewById(R.id.ivTitleRight).performClick();
        // The pause gives a wrongly accepted search time to replace the hot words.
        idle(300);
        assertEquals(View.GONE, s.findViewById(R.id.layTab).getVisibility());
        assertTrue(texts(list, 0).contains("口红"));

        findText(list, "面霜").performClick();
        assertEquals("面霜", text(s, R.id.etTitleContent));
        // A hot word fills the box and searches at once. Here exactly one goods matches.
        waitTexts(list, R.id.tvTitle, Arrays.asList("花间集 玉容保湿面霜"));

        s.findViewById(R.id.tvExperience).performClick();
        waitShown(list, "我的第一篇心得：保湿面霜");
        List<String> titles = texts(list, R.id.tvTitle);
        assertTrue(titles.contains("秋冬必备！玉容保湿面霜使用心得"));
        // Every result must contain the keyword, not just the expected one.
        for (String t : titles) assertTrue(t, t.contains("面霜"));

        // a new keyword searches the current kind again
        type(s, R.id.etTitleContent, "口红");
        s.findViewById(R.id.ivTitleRight).performClick();
        waitShown(list, "雾面口红 #01 试色");
        for (String t : texts(list, R.id.tvTitle)) assertTrue(t, t.contains("口红"));
        s.findViewById(R.id.tvGoods).performClick();
        waitTexts(list, R.id.tvTitle, Arrays.asList("丝绒实验室 雾面口红 #01"));

        // with the box emptied, a pull brings back the hot words, and a hot word searches again
        type(s, R.id.etTitleContent, "");
        pull(s.findViewById(R.id.layRefresh));
        waitShown(list, "面霜").performClick();
        assertEquals("面霜", text(s, R.id.etTitleContent));
        waitTexts(list, R.id.tvTitle, Arrays.asList("花间集 玉容保湿面霜"));
    }

    @Test
    public void usersPagedAndFollowed() throws Exception {
        // The unique prefix ensures only this test's accounts match the search.
        String prefix = "搜" + System.nanoTime();
        assertEquals(prefix + "我", qqLogin(null, prefix + "我", prefix + "我").getName());
        // Eleven users (10 to 20) plus the logged-in one make 12 matches, more than one page.
        for (int i = 10; i < 21; i++) createUser(prefix + i, prefix + i);
        SearchActivity s = openSearch();
        AutoRecyclerView list = (AutoRecyclerView) s.findViewById(R.id.recyclerView);
        type(s, R.id.etTitleContent, prefix);
        s.findViewById(R.id.ivTitleRight).performClick();
        // the goods answer (none) first, so that it does not land in the users' list
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        s.findViewById(R.id.tvUser).performClick();
        waitShown(list, prefix + "10");
        // page 2 comes when the list is scrolled to its end: 12 users, all of them matches
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // 11 created plus the logged-in user gives 12, and only after page 2 has been appended.
        await(() -> texts(list, R.id.tvName).size() == 12);
        for (String name : texts(list, R.id.tvName)) assertTrue(name, name.startsWith(prefix));

        inRow(list, prefix + "15", R.id.tvFollow).performClick();
        waitToast("操作成功");
        assertEquals("已关注", ((TextView) inRow(list, prefix + "15", R.id.tvFollow)).getText().toString());
        // searched again, the server says so too
        s.findViewById(R.id.ivTitleRight).performClick();
        // The pause lets the new search replace the old rows, so waitShown does not match the
        // stale list.
        idle(500);
        waitShown(list, prefix + "10");
        assertEquals("已关注", ((TextView) inRow(list, prefix + "15", R.id.tvFollow)).getText().toString());
        assertEquals("关注TA", ((TextView) inRow(list, prefix + "16", R.id.tvFollow)).getText().toString());

        // This click makes no server call, so the toast is there immediately.
        inRow(list, prefix + "我", R.id.tvFollow).performClick(); // refused at once
        assertEquals("不能关注自己~", ShadowToast.getTextOfLatestToast());
    }
}
