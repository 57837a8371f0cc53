/*
 * Each test builds an engine with a tag, sets its parameters and calls sendRequest. It then blocks
 * in await until a DataEvent with that tag reaches the Events subscriber that setUp registers on
 * the default EventBus. Replies are matched by tag, not by order, and await removes the one it
 * returns. So a tag can be reused only when each reply is awaited before the next request with
 * that tag is sent. follows wraps the same steps to read the server's follow state before and
 * after a change.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.TestUtil;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.ExperienceModel;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.model.ItemModel;
import com.calrizo.maquillage.model.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Engine round trips against the stand-in API server: a paged GET list, a POST that changes state
 * and is read back, an upload, and a failure carrying the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseEngineTest {

    /** Collects DataEvents the way screens get them: on the main thread. */
    public static class Events {
        /**
         * Holds every delivered event until await takes out the matching one; events nobody awaits
         * stay in the list.
         */
        final List<DataEvent> list = new ArrayList<DataEvent>();

        /**
         * EventBus 2 finds subscriber methods by this name, and the MainThread suffix has it
         * deliver on the main thread whatever thread posted.
         */
        public void onEventMainThread(DataEvent event) {
            list.add(event);
        }
    }

    private Events events;

    @Before
    public void setUp() throws Exception {
        TestUtil.setUp();
        events = new Events();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // The default bus is shared by the whole JVM, so unregistering keeps this test's collector
        // from receiving the next test's events.
        EventBus.getDefault().unregister(events);
    }

    private DataEvent await(final String tag) throws Exception {
        // A one-element array lets the anonymous Condition hand back its match, since a captured
        // local must be effectively final.
        final DataEvent[] found = new DataEvent[1];
        assertTrue("no reply for " + tag, TestUtil.waitFor(new TestUtil.Condition() {
            @Override
            public boolean ok() {
                for (DataEvent e : events.list) {
                    if (e.tag.equals(tag)) {
                        found[0] = e;
                        // Removing during the for-each does not throw
                        // ConcurrentModificationException, because the loop returns at once,
                        // before the iterator moves again.
                        events.list.remove(e);
                        return true;
                    }
                }
                return false;
            }
        }, 15000));
        return found[0];
    }

    private Set<Integer> experienceIds(DataEvent event) {
        // Any other event type, a failure for example, fails here before data is cast.
        assertEquals(DataEvent.Type.GET_EXPERIENCES_SUCCESS, event.type);
        Set<Integer> ids = new HashSet<Integer>();
        // data is an ArrayList of ItemModel, and each one's data field holds the ExperienceModel.
        for (Object item : (ArrayList<?>) event.data) {
            ids.add(((ExperienceModel) ((ItemModel) item).data).getId());
        }
        return ids;
    }

    @Test
    public void getListPagesByP() throws Exception {
        GetExperiencesEngine first = new GetExperiencesEngine("page1", GetExperiencesEngine.Type.EXPERIENCES);
        first.setParamsExperience(0, 1);
        first.sendRequest();
        Set<Integer> page1 = experienceIds(await("page1"));
        // The first page must hold 10 distinct ids; a repeated id would shrink the set below 10
        // and fail.
        assertEquals(10, page1.size());

        GetExperiencesEngine second = new GetExperiencesEngine("page2", GetExperiencesEngine.Type.EXPERIENCES);
        second.setParamsExperience(0, 2);
        second.sendRequest();
        Set<Integer> page2 = experienceIds(await("page2"));
        assertFalse(page2.isEmpty());
        for (Integer id : page2) {
            // No id on page 2 may appear on page 1, which shows the page argument changed what the
            // server returned.
            assertFalse("page 2 repeats " + id, page1.contains(id));
        }
    }

    @Test
    public void encodedKeywordFindsGoods() throws Exception {
        SearchGoodsEngine engine = new SearchGoodsEngine("search");
        // The keyword is non-ASCII, so it only matches if it reaches the server intact after
        // encoding.
        engine.setParams("面霜", 1);
        engine.sendRequest();
        DataEvent event = await("search");
        assertEquals(DataEvent.Type.SEARCH_GOODS_SUCCESS, event.type);
        ArrayList<?> goods = (ArrayList<?>) event.data;
        assertFalse(goods.isEmpty());
        for (Object g : goods) {
            // Every returned name must contain the keyword, so unrelated goods fail the test.
            assertTrue(((GoodsModel) g).getName().contains("面霜"));
        }
    }

    private boolean follows(int userId, int otherId) throws Exception {
        GetFollowEngine engine = new GetFollowEngine("follows", GetFollowEngine.Type.MY);
        // Reads only page 1 of userId's follow list and looks there for otherId.
        engine.setParams(userId, 1);
        engine.sendRequest();
        DataEvent event = await("follows");
        assertEquals(DataEvent.Type.GET_FOLLOW_SUCCESS, event.type);
        for (Object u : (ArrayList<?>) event.data) {
            if (((UserModel) u).getId() == otherId) return true;
        }
        return false;
    }

    @Test
    public void postFollowChangesServerState() throws Exception {
        // user 6 (路人甲) and user 5 (护肤控) from stubs/data/seed.json
        assertFalse(follows(6, 5));
        FollowEngine follow = new FollowEngine("follow", 7);
        follow.setParams(6, 5, true);
        follow.sendRequest();
        DataEvent event = await("follow");
        assertEquals(DataEvent.Type.FOLLOW_SUCCESS, event.type);
        // The 7 given to the constructor comes back as the event's data.
        assertEquals(7, event.data);
        assertTrue(follows(6, 5));

        // The tag is reused on purpose: await already removed the first follow reply, so the next
        // await can only match the unfollow's reply.
        FollowEngine unfollow = new FollowEngine("follow", 7);
        unfollow.setParams(6, 5, false);
        unfollow.sendRequest();
        assertEquals(DataEvent.Type.FOLLOW_SUCCESS, await("follow").type);
        assertFalse(follows(6, 5));
    }

    @Test
    public void uploadStoresTheFileAndServesItBack() throws Exception {
        File file = File.createTempFile("upload", ".png");
        // The path is relative to the working directory. The seed image's bytes are copied to a
        // temp file, so the upload sends a known byte sequence.
        byte[] bytes = Files.readAllBytes(new File("stubs/data/files/goods1.png").toPath());
        Files.write(file.toPath(), bytes);
        UploadFileEngine engine = new UploadFileEngine("upload", 2, UploadFileEngine.Type.IMAGE);
        engine.setParams(file);
        engine.sendRequest();
        DataEvent event = await("upload");
        assertEquals(DataEvent.Type.UPLOAD_FILE_SUCCESS, event.type);
        Object[] result = (Object[]) event.data;
        // The 2 given to the constructor comes back as the first element of the result.
        assertEquals(2, result[0]);
        String url = (String) result[1];
        // The url doubles as the failure message, so a wrong prefix shows the URL the server
        // returned.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + TestUtil.PORT + "/uploads/"));

        assertArrayEquals(bytes, TestUtil.download(url));
    }

    @Test
    public void failureCarriesTheServerMessage() throws Exception {
        LoginEngine engine = new LoginEngine("login", LoginEngine.Type.USERNAME);
        engine.setParams("test", "wrong-password");
        engine.sendRequest();
        DataEvent event = await("login");
        assertEquals(DataEvent.Type.LOGIN_FAILURE, event.type);
        // The server's own reason text arrives as a String in data, not just the failure type.
        assertEquals("密码错误", event.data);
    }
}
