/*
 * Tests the experience feature against the test API server: the Experience tab's paged lists and
 * follow button, an article's detail with comments and ad banner, commenting, and writing an
 * article through its step-by-step editor using gallery photos. Gallery serves JPEG files the
 * tests write as the media store the editor scans; it must be filled and registered before the
 * editor starts. Texts that tests store on the server carry System.nanoTime, so each run's data is
 * unique. Results are checked on screen and also by asking the server directly through
 * TestUtil.api.
 */
package com.calrizo.maquillage.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.adsame.main.AdsameBannerAd;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.TestUtil;
import com.calrizo.maquillage.adapter.ExperienceItemAdapter;
import com.calrizo.maquillage.fragment.ExperienceItemFragment;
import com.calrizo.maquillage.fragment.MyExperienceItemFragment;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.model.ExperienceModel;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.net.AddExperienceEngine;
import com.calrizo.maquillage.widget.AutoRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static com.calrizo.maquillage.TestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExperienceTest {

    @Before
    public void setUp() throws Exception {
        // Starts the server if needed, replaces the EventBus and logs out before every test.
        TestUtil.setUp();
    }

    /** The phone's gallery: the media store that AddExperienceActivity scans, holding the files the test wrote. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so it outlives a single test; every test that fills it clears it first.
         */
        static final List<String> paths = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        /**
         * The uri, projection, selection and order are ignored: any query gets one row per path,
         * in the order added, with the path in DATA and image/jpeg as its type.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE});
            for (String path : paths) cursor.addRow(new Object[]{path, "image/jpeg"});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Views under root with this id, in screen order. */
    private static List<View> all(View root, int id, List<View> out) {
        // Unlike TestUtil.texts this does not check isShown, so hidden views with the id are
        // included; the root is tested before its children, giving pre-order, layout order.
        if (root.getId() == id) out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all(((ViewGroup) root).getChildAt(i), id, out);
        return out;
    }

    private static List<View> all(View root, int id) {
        return all(root, id, new ArrayList<View>());
    }

    /** Taps v the way a finger would: on the nearest view (itself or a parent) that takes clicks. */
    private static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // Walking up from v until a view has a click listener means tapping a title inside a row
        // clicks the row; v must have such an ancestor.
        v.performClick();
    }

    private static void waitCount(AutoRecyclerView list, int min) throws Exception {
        // Counts adapter items, not laid-out views, so it can pass before the rows are drawn.
        await(() -> list.getAdapter().getItemCount() >= min);
    }

    /**
     * Waits until the list asks for no more pages: no page in flight and no layout pending that could ask
     * for one. A page still in flight would land in the next search's list.
     */
    private static void waitSettled(AutoRecyclerView list) throws Exception {
        // Reads AutoRecyclerView's private loading field by reflection; renaming that field breaks
        // this helper.
        Field loading = AutoRecyclerView.class.getDeclaredField("loading");
        loading.setAccessible(true);
        await(() -> !loading.getBoolean(list) && !list.isLayoutRequested());
    }

    private static ExperienceDetailActivity detail(int id) throws Exception {
        ExperienceModel model = new ExperienceModel();
        model.setId(id);
        // The model carries only the id, so the texts the tests wait for must come from the
        // server's answer.
        return Robolectric.buildActivity(ExperienceDetailActivity.class, new Intent().putExtra("data", model)).setup().get();
    }

    private static boolean follows(int uid, int other) throws Exception {
        // Asks the server about other as seen by uid; an isFollow of 1 counts as following, any
        // other value as not following.
        return ((JSONObject) api("user/getPersonalInfo", "uid=" + uid + "&followId=" + other)).getInt("isFollow") == 1;
    }

    @Test
    public void listsPageAndFollowTheAuthor() throws Exception {
        // The uid=6 in the direct server calls below stands for this logged-in account, since the
        // follow asserts compare the screen with it.
        login("路人甲");
        MainActivity main = mainOnTab(R.id.tabExperience);
        View tabs = tab(main, MainActivity.Type.EXPERIENCE).findViewById(R.id.layTab);
        assertNotNull(findText(tabs, "心得"));
        assertNotNull(findText(tabs, "报告"));
        AutoRecyclerView[] lists = new AutoRecyclerView[3];
        // Each ExperienceItemFragment's position argument is its slot in lists, so lists[1] and
        // lists[2] are the two lists checked below.
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag(MainActivity.Type.EXPERIENCE.name()).getChildFragmentManager().getFragments())
            if (f instanceof ExperienceItemFragment)
                lists[f.getArguments().getInt("position")] = (AutoRecyclerView) f.getView().findViewById(R.id.recyclerView);
        // each tab shows the server's first page of its kind; reaching the end loads the next page
        for (int type = 1; type <= 2; type++) {
            JSONArray page = (JSONArray) api("mind/getMindList", "uid=6&p=1&type=" + type);
            waitCount(lists[type], page.length());
            // Type 1 rows put their title in tvTitle and type 2 rows in tvTitle1, so each list is
            // read with its own id.
            List<View> titles = all(lists[type], type == 1 ? R.id.tvTitle : R.id.tvTitle1);
            assertEquals(page.length(), titles.size());
            for (int i = 0; i < page.length(); i++)
                assertEquals(page.getJSONObject(i).getString("title"), ((TextView) titles.get(i)).getText().toString());
        }
        // a load-more that fails is asked for again at the next end of the list
        offline(true);
        // Offline, scrolling to position 9 reaches the end and the load-more fails; the 1 s idle
        // lets that failure arrive before going back online.
        lists[1].scrollToPosition(9);
        idle(1000);
        offline(false);
        // Scrolling to the top and down again reaches the end a second time, which must ask again
        // for the page that failed.
        lists[1].scrollToPosition(0);
        lists[1].scrollToPosition(9);
        JSONArray page2 = (JSONArray) api("mind/getMindList", "uid=6&p=2&type=1");
        // Ten items of page one plus page two, so the title at index 10 must be page two's first.
        waitCount(lists[1], 10 + page2.length());
        assertEquals(page2.getJSONObject(0).getString("title"), ((TextView) all(lists[1], R.id.tvTitle).get(10)).getText().toString());

        ExperienceModel first = (ExperienceModel) ((ExperienceItemAdapter)
                lists[1].getAdapter()).getDatas().get(0).data;
        TextView follow = (TextView) all(lists[1], R.id.tvFollow).get(0);
        // The starting follow state is read from the screen rather than assumed, so the test
        // passes whichever way an earlier run left it, and each state is also checked against the
        // server.
        boolean before = follow.getText().toString().equals("已关注");
        assertEquals(before, follows(6, first.getCreateId()));
        follow.performClick();
        waitToast("操作成功");
        // The view is looked up again after the click, as rows may be rebound and the old
        // reference left out of date.
        follow = (TextView) all(lists[1], R.id.tvFollow).get(0);
        assertEquals(before ? "关注TA" : "已关注", follow.getText().toString());
        assertEquals(!before, follows(6, first.getCreateId()));

        // tap climbs from the title to the row's click listener; the started intent must carry the
        // same article as the first adapter item.
        tap(all(lists[1], R.id.tvTitle).get(0));
        ExperienceModel opened = (ExperienceModel) shadowOf(main).getNextStartedActivity().getSerializableExtra("data");
        assertEquals(first.getId(), opened.getId());
    }

    @Test
    public void detailShowsArticleCommentsAndBanner() throws Exception {
        ExperienceDetailActivity detail = detail(3);
        View root = detail.findViewById(android.R.id.content);
        waitShown(root, "彩妆师Amy");
        assertEquals("雾面口红 #01 试色", text(detail, R.id.tvTitle1));
        assertEquals("丝绒实验室 雾面口红 #01", text(detail, R.id.tvTitle2));
        assertNotNull(findText(root, "显色"));
        waitShown(root, "这个颜色好好看");
        waitShown(root, "已种草");
        ViewGroup ad = (ViewGroup) detail.findViewById(R.id.layContent);
        // Passes once the ad container is shown and the AdsameBannerAd in its first child has
        // added views of its own.
        await(() -> ad.isShown() && ((AdsameBannerAd) ad.getChildAt(0)).getChildCount() > 0);
    }

    @Test
    public void sentCommentShowsAndIsStoredAndAuthorIsFollowed() throws Exception {
        login("路人甲");
        ExperienceDetailActivity detail = detail(16);
        View root = detail.findViewById(android.R.id.content);
        waitShown(root, "护肤控");
        TextView follow = (TextView) detail.findViewById(R.id.tvFollow);
        // The nanoTime suffix keeps the comment unique, so findText and the later reload match
        // only this run's text.
        String comment = "修护精华好用吗 " + System.nanoTime();
        type(detail, R.id.etComment, comment);
        detail.findViewById(R.id.tvSend).performClick();
        waitToast("评论成功");
        // A sent comment clears the input, and the new comment's parent row must show the
        // commenter's name.
        assertEquals("", text(detail, R.id.etComment));
        assertEquals("路人甲", text((View) findText(root, comment).getParent(), R.id.tvName));
        // stored: a new visit loads it from the server
        waitShown(detail(16).findViewById(android.R.id.content), comment);

        // Either starting state passes: the button must match the server's follow state of uid 6
        // for uid 5, then show and store the opposite after one click.
        boolean before = follows(6, 5);
        assertEquals(before ? "已关注" : "关注TA", follow.getText().toString());
        follow.performClick();
        waitToast("操作成功");
        assertEquals(before ? "关注TA" : "已关注", follow.getText().toString());
        assertEquals(!before, follows(6, 5));
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        login("路人甲");
        ExperienceDetailActivity detail = detail(16);
        waitShown(detail.findViewById(android.R.id.content), "护肤控");
        // The stored count is read after the page has loaded, so it can be compared with the count
        // after the refused send.
        int stored = ((JSONArray) api("user/getCommentByAid", "aid=16")).length();
        type(detail, R.id.etComment, "   ");
        detail.findViewById(R.id.tvSend).performClick();
        // Read at once rather than with waitToast, which would reset the toasts and miss one shown
        // synchronously by the click.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // Idles 500 ms so that any request sent despite the refusal would have time to reach the
        // server before the count is read again.
        idle(500);
        assertEquals(stored, ((JSONArray) api("user/getCommentByAid", "aid=16")).length());
    }

    /**
     * Writes a blank JPEG of the given size under DCIM on external storage and tags it with an
     * EXIF orientation, so the stored image's size shows whether the upload applied that
     * orientation; returns the path for Gallery to list.
     */
    private static String jpeg(String name, int width, int height, int orientation) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file.getPath();
    }

    @Test
    public void writeExperienceWithTwoPhotos() throws Exception {
        // Gallery is filled and registered before the editor starts, so its scan finds both
        // photos.
        Gallery.paths.clear();
        // The 40 by 20 photo tagged ROTATE_90 must arrive as 20 wide and 40 high; the 30 by 30
        // photo with normal orientation is the control.
        Gallery.paths.add(jpeg("turned.jpg", 40, 20, ExifInterface.ORIENTATION_ROTATE_90));
        Gallery.paths.add(jpeg("square.jpg", 30, 30, ExifInterface.ORIENTATION_NORMAL));
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
        login("小美");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RouteManager.getInstance().toAddExperience(main, AddExperienceEngine.Type.EXPERIENCE);
        AddExperienceActivity add = next(main, AddExperienceActivity.class);
        View root = add.findViewById(android.R.id.content), next = add.findViewById(R.id.tvTitleRight);
        View list = add.findViewById(R.id.recyclerView);

        String title = "面霜两周测评 " + System.nanoTime();
        type(add, R.id.etTitle, title);
        // The title-bar right button moves through the steps: title, pictures, captions, goods,
        // labels and ratings, then publishing.
        next.performClick();
        waitShown(root, "选择图片");
        await(() -> all(list, R.id.ivPicture).size() == 2);
        // Tapping each thumbnail selects it; each selected photo gets a caption field in the next
        // step, in gallery order.
        for (View picture : all(list, R.id.ivPicture)) tap(picture);
        next.performClick();
        List<View> captions = all(list, R.id.etContent);
        assertEquals(2, captions.size());
        ((EditText) captions.get(0)).setText("侧着拍的面霜");
        ((EditText) captions.get(1)).setText("质地<特写> & 细腻");
        next.performClick();
        // the goods step first searches with the title, then with what the user types
        waitToast("没有相关的数据~");
        // a pick in one search's list is not carried over to the next search's list
        type(add, R.id.etTitleContent, "水漾");
        // laySearch runs the search with the text in etTitleContent.
        add.findViewById(R.id.laySearch).performClick();
        tap(waitShown(list, "水漾 水润化妆水"));
        // Waits until no page is loading, so a late page of the first search cannot land in the
        // second search's list along with the earlier pick.
        waitSettled((AutoRecyclerView) list);
        type(add, R.id.etTitleContent, "花间集");
        add.findViewById(R.id.laySearch).performClick();
        View jade = waitShown(list, "花间集 玉容保湿面霜");
        next.performClick();
        // The earlier pick must not carry over, so going on without a new pick is refused; that
        // toast shows at once, so it is read directly.
        assertEquals("还没有选择关联的产品~", ShadowToast.getTextOfLatestToast());
        tap(jade);
        next.performClick();
        // Picks one label, then finds the 保湿度 rating bar through the parent of its label text.
        waitShown(root, "性价比高").performClick();
        ((RatingBar) ((View) waitShown(root, "保湿度").getParent()).findViewById(R.id.ratingBar)).setRating(3);
        assertNotNull(findText(root, "总分：4.3分"));
        next.performClick();
        waitShown(root, "文章发布成功");

        // This button opens the new article and finishes the editor; the started intent carries
        // the article whose id is used to fetch it from the server.
        add.findViewById(R.id.tvToExperience).performClick();
        ExperienceModel written = (ExperienceModel) shadowOf(add).getNextStartedActivity().getSerializableExtra("data");
        assertTrue(add.isFinishing());
        JSONObject stored = (JSONObject) api("mind/getArticleDetail", "uid=0&id=" + written.getId());
        assertEquals(title, stored.getString("title"));
        assertEquals("小美", stored.getString("username"));
        assertEquals("花间集 玉容保湿面霜", stored.getString("product_name"));
        assertEquals("性价比高", stored.getString("tags"));
        // The stored content must be HTML paragraphs with each image followed by its caption in
        // gallery order, and the <, > and & in a caption escaped as entities.
        Matcher m = Pattern.compile("<p><img src=\"([^\"]+)\"/></p><p>侧着拍的面霜</p><p><img src=\"([^\"]+)\"/></p><p>质地&lt;特写&gt; &amp; 细腻</p>")
                .matcher(stored.getString("content"));
        assertTrue(stored.getString("content"), m.find());
        // the sideways photo was stood up before upload
        BufferedImage turned = ImageIO.read(new URL(m.group(1))), square = ImageIO.read(new URL(m.group(2)));
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertEquals(30, square.getWidth());

        // Each MyExperienceItemFragment is checked by its position argument: position 1 must show
        // the new title, any other position the seeded report title.
        MyExperienceActivity mine = Robolectric.buildActivity(MyExperienceActivity.class).setup().get();
        for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyExperienceItemFragment) {
                waitShown(f.getView(), f.getArguments().getInt("position") == 1 ? title : "玻尿酸补水面膜试用报告");
            }
        }
    }

    /** A new article with one gallery photo, at its edit step; with goods given, the goods search is skipped. */
    private static AddExperienceActivity toEdit(GoodsModel goods) throws Exception {
        // Clears and refills Gallery with a single 20 by 20 photo, so each caller starts with
        // exactly one picture.
        Gallery.paths.clear();
        Gallery.paths.add(jpeg("one.jpg", 20, 20, ExifInterface.ORIENTATION_NORMAL));
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
        // The goods extra may be null; when it is set, the step after the captions is labels
        // rather than the goods search.
        AddExperienceActivity add = Robolectric.buildActivity(AddExperienceActivity.class, new Intent()
                .putExtra("data", goods).putExtra("type", AddExperienceEngine.Type.EXPERIENCE)).setup().get();
        View next = add.findViewById(R.id.tvTitleRight), list = add.findViewById(R.id.recyclerView);
        type(add, R.id.etTitle, "面霜心得 " + System.nanoTime());
        next.performClick();
        await(() -> all(list, R.id.ivPicture).size() == 1);
        tap(all(list, R.id.ivPicture).get(0));
        // This click leaves the editor on the caption step; the caller's next click moves on from
        // there.
        next.performClick();
        return add;
    }

    @Test
    public void labelsShownAgainStartUnchosen() throws Exception {
        GoodsModel goods = new GoodsModel();
        goods.setId(1);
        AddExperienceActivity add = toEdit(goods);
        View root = add.findViewById(android.R.id.content), next = add.findViewById(R.id.tvTitleRight);
        // With goods given, this click goes from the captions straight to the labels.
        next.performClick();
        View first = waitShown(root, "性价比高");
        first.performClick();
        // Back returns to the previous step, and going forward again must build new label views
        // that start unselected.
        add.onBackPressed();
        next.performClick();
        // Waiting for a different view object shows the labels were built again rather than the
        // old selected one reused.
        await(() -> findText(root, "性价比高") != null && findText(root, "性价比高") != first);
        View label = findText(root, "性价比高");
        label.performClick();
        // One click on the new label must select it; had the earlier choice carried over, the
        // click would turn it off.
        assertTrue(label.isSelected());
    }

    @Test
    public void emptySearchShowsNoLoading() throws Exception {
        AddExperienceActivity add = toEdit(null);
        add.findViewById(R.id.tvTitleRight).performClick();
        // With no goods given, this click searches with the title first and finds nothing.
        waitToast("没有相关的数据~");
        type(add, R.id.etTitleContent, "");
        add.findViewById(R.id.laySearch).performClick();
        idle(300);
        // An empty search term must leave no loading dialog showing; the 300 ms idle gives the
        // screen time to show or dismiss one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
