/*
 * Exercises the goods and brand screens against the test API server: goods detail with its paged
 * experience list, a brand's goods list narrowed by three spinners, and following an author from a
 * brand page. Each test starts from a fresh main screen, opens further screens through
 * RouteManager or clicks, and builds each started screen from its captured intent with next.
 */
package com.calrizo.maquillage.activity;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.TestUtil;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.model.BrandModel;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.widget.AutoRecyclerView;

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

@RunWith(RobolectricTestRunner.class)
public class BrandTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // This must run first: it starts the server if needed, replaces the EventBus and logs out,
        // so every test begins logged out.
        TestUtil.setUp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens a brand as the Home lists do: a model with only its id and name. */
    private BrandDetailActivity openBrand(int id, String name) {
        BrandModel brand = new BrandModel();
        brand.setId(id);
        brand.setName(name);
        // RouteManager only starts the screen from main; next picks up that intent, asserts it
        // targets BrandDetailActivity and builds it.
        RouteManager.getInstance().toBrandDetail(main, brand);
        return next(main, BrandDetailActivity.class);
    }

    @Test
    public void goodsDetailAndMoreExperiences() throws Exception {
        GoodsModel goods = new GoodsModel();
        goods.setId(1);
        goods.setName("花间集 玉容保湿面霜");
        RouteManager.getInstance().toGoodsDetail(main, goods);
        GoodsDetailActivity detail = next(main, GoodsDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        waitShown(root, "参考价：198.00");
        assertEquals("品牌：花间集", text(detail, R.id.tvBrand));
        assertEquals("分类：面霜", text(detail, R.id.tvClassify));
        assertTrue(texts(root, R.id.tvTitle).contains("秋冬必备！玉容保湿面霜使用心得"));

        findText(root, "查看更多心得").performClick();
        GoodsExperienceActivity more = next(detail, GoodsExperienceActivity.class);
        View list = more.findViewById(R.id.recyclerView);
        waitShown(list, "我的第一篇心得：保湿面霜");
        List<String> titles = texts(list, R.id.tvTitle);
        assertTrue(titles.contains("秋冬必备！玉容保湿面霜使用心得"));
        // An experience of the same brand but of other goods must be left out, showing the list is
        // chosen by goods id and not by brand.
        assertFalse(titles.contains("氨基酸洁面真的不紧绷")); // same brand, other goods

        // a goods with 12 experiences: the end of the first page asks for the second
        int uid = createUser("more-" + System.nanoTime(), "翻页");
        for (int i = 0; i < 11; i++) api("user/addArticle", "uid=" + uid + "&pid=12&typeid=11&title=more" + i + "&content=x");
        // The expected order is read from the server's own pages 1 and 2 rather than written by
        // hand, so the test does not depend on how the server sorts.
        List<String> all = column(api("brand/getMindByPid", "uid=0&pid=12&opt=1&p=1"), "title");
        all.addAll(column(api("brand/getMindByPid", "uid=0&pid=12&opt=1&p=2"), "title"));
        assertEquals(12, all.size());
        goods.setId(12);
        RouteManager.getInstance().toGoodsExperience(detail, goods);
        AutoRecyclerView pages = (AutoRecyclerView) next(detail, GoodsExperienceActivity.class).findViewById(R.id.recyclerView);
        // Before any scroll only the first ten titles show, because the list holds page one until
        // its end is reached.
        waitTexts(pages, R.id.tvTitle, all.subList(0, 10));
        // Scrolling to position 9, the last item of page one, reaches the end and makes
        // AutoRecyclerView load page two, so all twelve titles must then show in order.
        pages.scrollToPosition(9);
        waitTexts(pages, R.id.tvTitle, all);
    }

    @Test
    public void brandGoodsFilteredBySpinners() throws Exception {
        BrandDetailActivity brand = openBrand(4, "青禾");
        // Waiting for the goods count, a text holding a line break, confirms the brand has loaded
        // before the goods button is used.
        waitShown(brand.getWindow().getDecorView(), "2\n品牌单品");
        brand.findViewById(R.id.tvGoods).performClick();
        BrandGoodsActivity goods = next(brand, BrandGoodsActivity.class);
        View list = goods.findViewById(R.id.recyclerView);
        waitTexts(list, R.id.tvTitle, Arrays.asList("青禾 芦荟控油爽肤水", "青禾 燕麦身体乳"));

        Spinner big = (Spinner) goods.findViewById(R.id.spClassifyB);
        Spinner middle = (Spinner) goods.findViewById(R.id.spClassifyM);
        // Each spinner position is checked by its label before it is selected, so a change in the
        // category data fails here and not in a list assert.
        assertEquals("身体护理", big.getItemAtPosition(3));
        big.setSelection(3);
        waitTexts(list, R.id.tvTitle, Arrays.asList("青禾 燕麦身体乳"));
        // the big category fills the middle one with its children
        big.setSelection(1);
        waitTexts(list, R.id.tvTitle, Arrays.asList("青禾 芦荟控油爽肤水"));
        assertEquals("化妆水", middle.getItemAtPosition(2));
        middle.setSelection(2);
        waitTexts(list, R.id.tvTitle, Arrays.asList("青禾 芦荟控油爽肤水"));
        Spinner effect = (Spinner) goods.findViewById(R.id.spEffect);
        assertEquals("保湿", effect.getItemAtPosition(1));
        effect.setSelection(1);
        waitTexts(list, R.id.tvTitle, Collections.<String>emptyList());
    }

    @Test
    public void followFromBrandIsStored() throws Exception {
        String name = "品牌" + System.nanoTime();
        // A fresh openid and name create a new user who follows nobody yet; the name check shows
        // the server did not add a number to it.
        assertEquals(name, qqLogin(null, name, name).getName());
        BrandDetailActivity brand = openBrand(1, "花间集");
        View root = brand.getWindow().getDecorView();
        waitShown(root, "秋冬必备！玉容保湿面霜使用心得");
        inRow(root, "小美", R.id.tvFollow).performClick();
        waitToast("操作成功");
        assertEquals("已关注", ((TextView) inRow(root, "小美", R.id.tvFollow)).getText().toString());

        // A reopened brand page is a new screen whose follow states come only from the server, so
        // the followed author there shows the follow was stored, and the other author's row shows
        // only that one author changed.
        View again = openBrand(1, "花间集").getWindow().getDecorView();
        waitShown(again, "秋冬必备！玉容保湿面霜使用心得");
        assertEquals("已关注", ((TextView) inRow(again, "小美", R.id.tvFollow)).getText().toString());
        assertEquals("关注TA", ((TextView) inRow(again, "Lily", R.id.tvFollow)).getText().toString());
    }
}
