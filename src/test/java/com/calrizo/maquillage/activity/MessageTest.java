/*
 * Tests private messages end to end. Users and messages are created through TestUtil's api calls,
 * then the app logs in, opens the list from the My tab and reads the rows of a conversation. The
 * nanoTime value n is appended to every user name, so each test gets fresh users and
 * conversations. chat() turns a conversation into "me:" or "other:" strings by each row's layout
 * gravity. sameTimeMessagesKeepTheirOrder checks the adapter's sorting directly, without any
 * screen.
 */
package com.calrizo.maquillage.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.TestUtil;
import com.calrizo.maquillage.adapter.MessageDetailAdapter;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.model.MessageModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calrizo.maquillage.TestUtil.*;
import static org.junit.Assert.assertEquals;

/** Private messages: the friend list (MyFragment's 私信 row) and a conversation, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    private long n;

    @Before
    public void setUp() throws Exception {
        TestUtil.setUp();
        n = System.nanoTime();
    }

    private int user(String name) throws Exception {
        // The returned id is used as uid, toid or fid in later api calls.
        return createUser(name + n, name + n);
    }

    private void send(int from, int to, String content) throws Exception {
        // The content is URL-encoded so that the "&" in "在的 & 你呢?" stays inside the content value.
        api("user/addMessage", "uid=" + from + "&toid=" + to + "&content=" + URLEncoder.encode(content, "UTF-8"));
        Thread.sleep(5); // distinct times
    }

    /** Logs in, opens 我的 - 私信 and returns the friend list screen. */
    private FriendMessagesActivity messages(String name) throws Exception {
        // switching accounts: log out in the settings first, as the app wants
        if (UserManager.getInstance().isLogin())
            Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.tvLogout).performClick();
        qqLogin(null, name + n, name + n);
        MainActivity main = mainOnTab(R.id.tabMy);
        main.findViewById(R.id.trMessage).performClick();
        return next(main, FriendMessagesActivity.class);
    }

    /** The conversation's rows as "me:text" (my side, right) or "other:text". */
    private static List<String> chat(View list) {
        List<String> out = new ArrayList<>();
        for (String s : texts(list, R.id.tvContent)) {
            View tv = findText(list, s);
            // A right-aligned row is the logged-in user's own message.
            out.add((((FrameLayout.LayoutParams) tv.getLayoutParams()).gravity == Gravity.RIGHT ? "me:" : "other:") + s);
        }
        return out;
    }

    @Test
    public void twoUsersExchangeMessagesInOrder() throws Exception {
        int a = user("A"), b = user("B");
        List<String> hello = new ArrayList<>();
        // B sends A ten messages, 你好0 to 你好9, oldest first.
        for (int i = 0; i < 10; i++) {
            send(b, a, "你好" + i);
            hello.add("你好" + i);
        }

        // A opens B's conversation from the message list and answers twice
        FriendMessagesActivity list = messages("A");
        View rows = list.findViewById(R.id.recyclerView);
        waitTexts(rows, R.id.tvName, Arrays.asList("B" + n));
        row(rows, "B" + n).performClick();
        MessageDetailActivity detail = next(list, MessageDetailActivity.class);
        assertEquals("B" + n, text(detail, R.id.tvTitleName));
        View chat = detail.findViewById(R.id.recyclerView);
        List<String> seen = new ArrayList<>();
        for (String s : hello) seen.add("other:" + s);
        // A sees all ten as the other side's, in the order they were sent.
        await(() -> chat(chat).equals(seen));
        EditText input = (EditText) detail.findViewById(R.id.etContent);
        for (String s : new String[]{"在的 & 你呢?", "第二句"}) {
            input.setText(s);
            detail.findViewById(R.id.tvSend).performClick();
            waitToast("发送成功");
            // A successful send clears the input.
            assertEquals("", input.getText().toString());
            seen.add("me:" + s);
        }
        // The conversation now holds twelve rows, the two replies last.
        assertEquals(seen, chat(chat));

        // B sees the same conversation from the other side: the latest ten, then the older ones on a pull
        list = messages("B");
        rows = list.findViewById(R.id.recyclerView);
        // A's row for B is ready once it shows the last reply.
        waitTexts(rows, R.id.tvContent, Arrays.asList("第二句"));
        row(rows, "A" + n).performClick();
        detail = next(list, MessageDetailActivity.class);
        View chatB = detail.findViewById(R.id.recyclerView);
        List<String> seenByB = new ArrayList<>();
        // On B's side every "me:" becomes "other:" and the reverse.
        for (String s : seen) seenByB.add(s.startsWith("me:") ? s.replace("me:", "other:") : s.replace("other:", "me:"));
        // Only the latest ten of the twelve load first, i.e. indexes 2 to 11; 你好0 and 你好1 appear
        // only after the pull.
        await(() -> chat(chatB).equals(seenByB.subList(2, 12)));
        pull(detail.findViewById(R.id.layRefresh));
        await(() -> chat(chatB).equals(seenByB));
    }

    /** Messages sent in the same millisecond keep the server's order, whether loaded first or as an older page. */
    @Test
    public void sameTimeMessagesKeepTheirOrder() {
        ArrayList<ItemModel> rows = new ArrayList<>();
        for (String s : Arrays.asList("一", "二", "三")) {
            MessageModel message = new MessageModel();
            message.setContent(s);
            message.setTime(1000);
            rows.add(new ItemModel(ItemModel.ITEM_MESSAGE_OTHER, message));
        }
        MessageDetailAdapter adapter = new MessageDetailAdapter();
        adapter.replaceAll(rows); // sorts the list it is given
        // All three share time 1000, so "一" staying first shows that the sort keeps equal-time
        // rows in order.
        assertEquals("一", ((MessageModel) rows.get(0).data).getContent());
        // The same rows are added as an older page; the assertion still reads the list given to
        // the adapter.
        adapter.addAll(rows);
        assertEquals("一", ((MessageModel) rows.get(0).data).getContent());
    }

    @Test
    public void emptyMessageRefused() throws Exception {
        int a = user("A"), b = user("B");
        send(b, a, "hi");
        FriendMessagesActivity list = messages("A");
        View rows = list.findViewById(R.id.recyclerView);
        waitTexts(rows, R.id.tvName, Arrays.asList("B" + n));
        row(rows, "B" + n).performClick();
        MessageDetailActivity detail = next(list, MessageDetailActivity.class);
        type(detail, R.id.etContent, "   ");
        detail.findViewById(R.id.tvSend).performClick();
        // The blank message is refused on the screen, with no reply to wait for.
        assertEquals("总要说点什么吧~", ShadowToast.getTextOfLatestToast());
        // nor does the server take one
        api("user/addMessage", "uid=" + a + "&toid=" + b + "&content=%20");
        assertEquals(Arrays.asList("hi"), column(api("user/getFriendMessageDetail", "uid=" + a + "&fid=" + b), "content"));
    }

    @Test
    public void listShowsLatestPerFriendAndRowsSwipe() throws Exception {
        int a = user("A"), b = user("B"), c = user("C");
        // Order of sending: b1, c1, b2, c2. The latest message per friend is c2 for C and b2 for
        // B, and C's is newer, so C is listed first.
        send(b, a, "b1");
        send(a, c, "c1");
        send(a, b, "b2");
        send(c, a, "c2");
        View rows = messages("A").findViewById(R.id.recyclerView);
        waitTexts(rows, R.id.tvContent, Arrays.asList("c2", "b2"));
        assertEquals(Arrays.asList("C" + n, "B" + n), texts(rows, R.id.tvName));

        // dragging a row to the left uncovers 删除, which closes it again
        ViewGroup swipe = (ViewGroup) row(rows, "C" + n);
        // Child 1 is the sliding surface; layDelete lies behind it.
        View surface = swipe.getChildAt(1), delete = swipe.findViewById(R.id.layDelete);
        // Drags from 10 px inside the right edge to the left by the width of the delete area.
        drag(swipe, swipe.getWidth() - 10, swipe.getWidth() - 10 - delete.getWidth());
        // The surface must move left by exactly the delete width, within half a pixel.
        assertEquals(-delete.getWidth(), surface.getTranslationX(), 0.5f);
        delete.performClick();
        // Clicking 删除 slides the surface back to 0.
        assertEquals(0, surface.getTranslationX(), 0.5f);
    }
}
