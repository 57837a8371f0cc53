/*
 * Covers the trial tab end to end: paging with a failed load-more, the detail screen and its
 * share, the apply flow with address entry, a refused incomplete address, and the My trials pages
 * with their row buttons. Expected data comes from the same server endpoints, called directly.
 * trialList waits until the tab shows the first page, and clickRowButton selects a My trials page
 * before clicking the only row on it. New accounts come from qqLogin; the last test logs in a
 * seeded user.
 */
package com.calrizo.maquillage.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.TestUtil;
import com.calrizo.maquillage.adapter.MyTrialAdapter;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.net.AddExperienceEngine;
import com.calrizo.maquillage.widget.AutoRecyclerView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.calrizo.maquillage.TestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrialTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.setUp();
    }

    private static JSONArray firstPage() throws Exception {
        // The first page is fetched with uid=0 and p=1, the same query whose names the trial tab
        // must show first.
        return (JSONArray) api("try/newList", "uid=0&p=1");
    }

    /** The trial tab's list (its fragment's own RecyclerView), once it shows the first page. */
    private static View trialList(MainActivity main) throws Exception {
        List<String> firstPage = column(firstPage(), "name");
        View list = tab(main, MainActivity.Type.TRIAL).findViewById(R.id.recyclerView);
        // Returns only once the list's titles equal page 1's names in order.
        waitTexts(list, R.id.tvTitle, firstPage);
        return list;
    }

    private static View page(ViewPager pager, int position) {
        // Each My trials page is the view of the fragment the adapter holds at that position.
        return ((MyTrialAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** Shows the My trials page, clicks the button of its only row (with this title) and gives the button's text. */
    private static String clickRowButton(ViewPager pager, int position, String title) throws Exception {
        // The page is made current before its rows are awaited.
        pager.setCurrentItem(position);
        View page = page(pager, position);
        waitTexts(page, R.id.tvTitle, Collections.singletonList(title));
        TextView button = (TextView) row(page, title).findViewById(R.id.btnApply);
        button.performClick();
        // The label is read after the click.
        return button.getText().toString();
    }

    @Test
    public void listPages() throws Exception {
        List<String> page1 = column(firstPage(), "name"), all = new ArrayList<>(page1);
        all.addAll(column(api("try/newList", "uid=0&p=2"), "name"));
        // Page 1 holds 10 items and page 2 adds more, so reaching all of them proves that a second
        // page was loaded.
        assertEquals(10, page1.size());
        assertTrue(all.size() > 10);
        AutoRecyclerView list = (AutoRecyclerView) trialList(mainOnTab(R.id.tabTrial));
        // a load-more that fails is asked for again at the next end of the list
        offline(true);
        // Row 9 is the last row of page 1; scrolling to it asks for page 2 while offline, which
        // fails with the network toast.
        list.scrollToPosition(9);
        waitToast("网络连接失败，请稍后重试");
        offline(false);
        list.scrollToPosition(0);
        // Leaving the end and coming back asks for page 2 again, now online; the list must then
        // hold both pages in order.
        list.scrollToPosition(9);
        waitTexts(list, R.id.tvTitle, all);
    }

    @Test
    public void detailShowsTrialAndLoggedOutApplyGoesToLogin() throws Exception {
        JSONObject first = firstPage().getJSONObject(0);
        // The detail endpoint supplies the expected capacity and applicant count.
        JSONObject show = (JSONObject) api("try/show", "uid=0&id=" + first.getInt("id"));
        MainActivity main = mainOnTab(R.id.tabTrial);
        row(trialList(main), first.getString("name")).performClick();
        final TrialDetailActivity detail = next(main, TrialDetailActivity.class);
        // The capacity text appears only once the detail has loaded.
        await(() -> text(detail, R.id.tvCapacity).equals("产品容量：" + show.getString("specs")));
        assertEquals("申请人数：" + show.getInt("applyCount"), text(detail, R.id.tvApplyCount));
        assertEquals(first.getString("name"), text(detail, R.id.tvTitleName));
        detail.findViewById(R.id.ivTitleRight).performClick();
        // Item 3 of the share panel must be QQ, and the trial's name is the shared text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(SHARE_MEDIA.QQ, UMSocialService.lastShared.getPlatform());
        assertEquals(first.getString("name"), UMSocialService.lastShared.getShareContent());
        detail.findViewById(R.id.tvApply).performClick();
        // Applying while logged out opens the login screen.
        started(detail, LoginActivity.class);
    }

    /** Logged out on a trial's detail: sign in, give an address, apply; My trials then lists it. */
    @Test
    public void applyWithNewAddressShowsInMyTrials() throws Exception {
        JSONObject first = firstPage().getJSONObject(0);
        String name = first.getString("name");
        MainActivity main = mainOnTab(R.id.tabTrial);
        row(trialList(main), name).performClick();
        final TrialDetailActivity detail = next(main, TrialDetailActivity.class);
        detail.findViewById(R.id.tvApply).performClick();
        qqLogin(shadowOf(detail).getNextStartedActivity(), "trial-" + System.nanoTime(), "试用新人");
        // Logged in now, the account has no address yet, so applying opens the address form.
        detail.findViewById(R.id.tvApply).performClick();

        final AddAddressActivity address = next(detail, AddAddressActivity.class);
        // The province field shows its initial value once the form is ready.
        await(() -> text(address, R.id.tvProvince).equals("北京市"));
        type(address, R.id.etReceiveMan, "王五");
        type(address, R.id.etMobile, "13912345678");
        type(address, R.id.etDetailAddress, "天河路1号");
        type(address, R.id.etPostcode, "510000");
        address.findViewById(R.id.tvProvince).performClick();
        // Choosing item 2 in the province dialog must set the area field.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("广州市", text(address, R.id.tvArea));
        address.findViewById(R.id.tvSave).performClick();
        waitToast("地址保存成功");
        JSONObject profile = profile();
        // The server profile stores the receiver, province, city and street just entered.
        assertEquals(Arrays.asList("王五", "广东省", "广州市", "天河路1号"), Arrays.asList(profile.getString("realname"),
                profile.getString("province"), profile.getString("city"), profile.getString("address")));

        // After saving the address, the flow moves on from the address screen to the apply form.
        final AddTrialActivity trial = next(address, AddTrialActivity.class);
        // The labels load asynchronously; one is chosen before submitting.
        waitShown(trial.findViewById(R.id.layLabel), "干皮");
        type(trial, R.id.etContent, "想试试");
        findText(trial.findViewById(R.id.layLabel), "干皮").performClick();
        trial.findViewById(R.id.tvSave).performClick();
        waitToast("申请成功");
        assertTrue(trial.findViewById(R.id.laySuccess).isShown());
        trial.findViewById(R.id.tvMain).performClick();
        idle(200);
        // Back on the detail screen, the apply button shows the applied label and is disabled, and
        // the tab row shows the same label.
        assertEquals("已申请", text(detail, R.id.tvApply));
        assertFalse(detail.findViewById(R.id.tvApply).isEnabled());
        View list = tab(main, MainActivity.Type.TRIAL).findViewById(R.id.recyclerView);
        assertEquals("已申请", text(row(list, name), R.id.btnApply));

        // the saved address is now complete: another trial's apply only asks to confirm it
        row(list, firstPage().getJSONObject(1).getString("name")).findViewById(R.id.btnApply).performClick();
        AddressInfoActivity info = next(main, AddressInfoActivity.class);
        // The displayed address is province, city and street joined with no separator.
        assertEquals("广东省广州市天河路1号", text(info, R.id.tvAddress));
        info.findViewById(R.id.tvConfirm).performClick();
        next(info, AddTrialActivity.class);

        main.findViewById(R.id.tabMy).performClick();
        idle(200);
        main.findViewById(R.id.layTrial).performClick();
        MyTrialActivity mine = next(main, MyTrialActivity.class);
        View all = page((ViewPager) mine.findViewById(R.id.viewpager), 0);
        // The first My trials page lists only the trial applied for, with the submitted status.
        waitTexts(all, R.id.tvTitle, Collections.singletonList(name));
        assertEquals(Collections.singletonList("已提交申请"), texts(all, R.id.tvCount));
    }

    @Test
    public void incompleteAddressRefused() throws Exception {
        MainActivity main = mainOnTab(R.id.tabTrial);
        JSONObject first = firstPage().getJSONObject(0);
        View list = trialList(main);
        qqLogin(new Intent(main, LoginActivity.class), "trial-" + System.nanoTime(), "试用新人");
        row(list, first.getString("name")).findViewById(R.id.btnApply).performClick();
        final AddAddressActivity address = next(main, AddAddressActivity.class);
        await(() -> text(address, R.id.tvProvince).equals("北京市"));
        type(address, R.id.etReceiveMan, "王五");
        type(address, R.id.etMobile, "13912345678");
        type(address, R.id.etPostcode, "510000");
        address.findViewById(R.id.tvSave).performClick();
        // The detail address was left empty, so saving is refused with a toast, the form stays
        // open and nothing is started.
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        assertFalse(address.isFinishing());
        assertNull(shadowOf(address).getNextStartedActivity());
    }

    /** A seeded user with one trial on its way and one waiting for a report. */
    @Test
    public void myTrialTabsAndRowButtons() throws Exception {
        // A seeded user whose trials are in states other than a fresh application.
        login("试用君");
        int uid = UserManager.getInstance().getUserModel().getId();
        MainActivity main = mainOnTab(R.id.tabMy);
        main.findViewById(R.id.layTrial).performClick();
        MyTrialActivity mine = next(main, MyTrialActivity.class);
        ViewPager pager = (ViewPager) mine.findViewById(R.id.viewpager);

        // The rows expected on pages 2 and 3 come from the opt=3 and opt=4 queries.
        JSONObject shipping = ((JSONArray) api("user/getMyTry", "uid=" + uid + "&opt=3")).getJSONObject(0);
        JSONObject report = ((JSONArray) api("user/getMyTry", "uid=" + uid + "&opt=4")).getJSONObject(0);
        assertEquals("查看物流", clickRowButton(pager, 2, shipping.getString("title")));
        Intent web = started(mine, WebViewActivity.class);
        // The page-2 row's button opens its viewLogistics url.
        assertEquals(shipping.getString("viewLogistics"), web.getStringExtra("url"));
        assertEquals("写报告", clickRowButton(pager, 3, report.getString("title")));
        Intent write = started(mine, AddExperienceActivity.class);
        assertEquals(AddExperienceEngine.Type.TRIAL, write.getSerializableExtra("type"));
        // The page-3 row's button opens the experience editor for a TRIAL, carrying that row's id.
        assertEquals(report.getInt("id"), ((GoodsModel) write.getSerializableExtra("data")).getId());
    }
}
