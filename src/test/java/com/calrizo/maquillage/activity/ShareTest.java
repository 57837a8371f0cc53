/*
 * Opens a goods detail through RouteManager from a bare Activity, waits for the item's title to
 * load, and then shares it. The share panel's platform list is checked, one platform is chosen,
 * and the content captured in UMSocialService.lastShared is compared with the screen. Finally the
 * shared link is downloaded to check that its page carries the same title and image.
 */
package com.calrizo.maquillage.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.TestUtil;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.model.GoodsModel;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.setUp();
    }

    /** The goods detail's share button: the panel lists the platforms, a tap hands one of them the item's content. */
    @Test
    public void shareGoodsDetail() throws Exception {
        // A bare Activity is enough to start the detail screen and capture its intent.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GoodsModel item = new GoodsModel();
        item.setId(1);
        RouteManager.getInstance().toGoodsDetail(from, item);
        GoodsDetailActivity detail = TestUtil.next(from, GoodsDetailActivity.class);
        TextView title = (TextView) detail.findViewById(R.id.tvTitleName);
        // The title keeps its default text until the item has loaded.
        TestUtil.await(() -> !"产品详情".equals(title.getText().toString()));

        // lastShared is cleared so that only this tap's share is read.
        UMSocialService.lastShared = null;
        detail.findViewById(R.id.ivTitleRight).performClick();
        AlertDialog panel = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("分享到", shadowOf(panel).getTitle().toString());
        assertEquals("[微信, 微信朋友圈, 新浪微博, QQ, QQ空间, 腾讯微博]", Arrays.toString(shadowOf(panel).getItems()));
        // Items are zero-based: index 2 is the third platform, which must map to SINA.
        shadowOf(panel).clickOnItem(2);
        BaseShareContent shared = UMSocialService.lastShared;
        assertEquals(SHARE_MEDIA.SINA, shared.getPlatform());
        assertEquals(title.getText().toString(), shared.getShareContent());
        // The link is the server's page for this item: it names the same title and image.
        String page = new String(TestUtil.download(shared.getTargetUrl()), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("<title>" + shared.getShareContent() + "</title>"));
        assertTrue(page.contains("<img src=\"" + shared.getShareImage().getUrl() + "\""));
    }
}
