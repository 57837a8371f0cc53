/*
 * Checks, under Robolectric, that the events list on MainActivity's activity tab opens the right
 * event page. The list must first hold three items. Clicking the second item must then start a
 * WebViewActivity that loads event 2's share page.
 */
package com.calrizo.maquillage.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.TestUtil;
import com.calrizo.maquillage.activity.MainActivity;
import com.calrizo.maquillage.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.setUp();
    }

    @Test
    public void eventsListOpensEvent() throws Exception {
        MainActivity main = TestUtil.mainOnTab(R.id.layActivity); // the home screen's 活动 entry
        RecyclerView list = (RecyclerView) TestUtil.tab(main, MainActivity.Type.ACTIVITY).findViewById(R.id.recyclerView);
        // The second item's view only exists once the adapter holds all three items, so the click
        // has to wait for this count.
        TestUtil.await(() -> list.getAdapter().getItemCount() == 3);
        // items sit in the stand-in list's scroll view: tap the second event
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        // The started WebViewActivity is read back so its WebView's last load can be checked
        // through the Robolectric shadow.
        WebViewActivity web = TestUtil.next(main, WebViewActivity.class);
        // The second item maps to event id 2 in the URL, so this also checks that positions map to
        // the right event ids.
        assertEquals("http://127.0.0.1:18093/share/event/2", shadowOf((WebView) web.findViewById(R.id.wvContent)).getLastLoadedUrl());
    }
}
