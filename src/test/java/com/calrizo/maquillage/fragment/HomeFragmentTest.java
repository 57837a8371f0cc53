/*
 * Drives MainActivity's home feed under Robolectric and asserts on the texts feed collects from
 * its list. launch builds and sets up an activity and records its controller. loadFeed adds a wait
 * for both the first label's cards and the hot goods block. stopServer replaces the JVM-wide
 * default ProxySelector, so it must run before the launch whose requests should fail. tearDown
 * puts back the saved selector and tears down every controller still recorded, so no test's proxy
 * or activities leak into the next.
 */
package com.calrizo.maquillage.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.TestUtil;
import com.calrizo.maquillage.activity.MainActivity;
import com.calrizo.maquillage.activity.WebViewActivity;
import com.calrizo.maquillage.model.BrandModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home feed as MainActivity shows it, against the stand-in server; "server stopped" sends the
 * app's requests through a proxy on a closed port, so they fail as with the server down, while the
 * shared server keeps running for the others.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Every controller launched by this test, so tearDown can pause, stop and destroy each; a test
     * that tears one down itself removes it from here first, so it is not destroyed twice.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();
    /**
     * Captured when JUnit builds the test instance, before any stopServer call, so tearDown can
     * restore the selector that was in place.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();

    @Before
    public void setUp() throws Exception {
        TestUtil.setUp();
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(proxies);
        for (ActivityController<MainActivity> c : started) c.pause().stop().destroy();
    }

    static void stopServer() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI gets the same HTTP proxy on loopback port 1, so all of the app's
                // connections go there and fail.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    private MainActivity launch() {
        // setup() takes the activity through create, start and resume to visible, so its views
        // exist before the test reads them.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        return c.get();
    }

    /** Texts shown in the home list (header, cards, titles, tiles). */
    private static List<String> feed(MainActivity main) {
        return TestUtil.texts(main.findViewById(R.id.recyclerView), 0);
    }

    /** Launches and waits until the last block of the chain (hot goods) and the first label's cards show. */
    private MainActivity loadFeed() throws Exception {
        MainActivity main = launch();
        TestUtil.await(() -> feed(main).contains("热门产品") && feed(main).contains("秋冬必备！玉容保湿面霜使用心得"));
        return main;
    }

    @Test
    public void feedShowsBannersModulesLabelsBrandsAndGoods() throws Exception {
        MainActivity main = loadFeed();
        List<String> t = feed(main);
        // Three dots are expected, matching the third banner that tappingBannerOpensWebView
        // selects with index 2.
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.layDot)).getChildCount());
        assertTrue(main.findViewById(R.id.ivLogo).isShown());
        assertTrue(t.containsAll(Arrays.asList("达人心得", "秋冬保湿攻略", "春季护肤节", // modules
                "精选", "护肤", "彩妆", "试用", // label tabs
                "热门品牌", "花间集", "水漾", "丝绒实验室", "青禾", "热门产品", "水漾 水润化妆水")));
        assertFalse(t.contains("Lumière Lab")); // not a hot brand
    }

    @Test
    public void labelTabSwitchesList() throws Exception {
        MainActivity main = loadFeed();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.layTab)).getChildAt(0);
        tabs.getChildAt(2).performClick(); // 彩妆
        TestUtil.await(() -> feed(main).contains("大地色眼影新手教程"));
        // The 精选 card must be gone, which shows the tab replaced the list instead of appending to
        // it.
        assertFalse(feed(main).contains("秋冬必备！玉容保湿面霜使用心得"));
    }

    private static void tap(View v) {
        // A raw down/up pair at (50, 50), 50 ms apart, reaches the banner through touch dispatch
        // as a finger would, rather than through performClick.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    public void tappingBannerOpensWebView() throws Exception {
        MainActivity main = loadFeed();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpBanner);
        pager.setCurrentItem(2, false); // the third banner has no detail screen: it opens its link
        tap(pager);
        WebViewActivity web = TestUtil.next(main, WebViewActivity.class);
        assertEquals("春季护肤节", TestUtil.text(web, R.id.tvTitleName));
        assertEquals("http://127.0.0.1:18093/share/event/1", shadowOf((WebView) web.findViewById(R.id.wvContent)).getLastLoadedUrl());
        web.findViewById(R.id.ivTitleLeft).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void cachedFeedShowsAfterRestartWithServerStopped() throws Exception {
        MainActivity main = loadFeed();
        List<String> shown = feed(main);
        // Taken out of started before it is destroyed, so tearDown does not destroy it a second
        // time.
        started.remove(0).pause().stop().destroy();
        // The proxy is swapped only after the first load, so the second launch can only show what
        // the first one left cached.
        stopServer();
        main = launch();
        // With every request failing there is no new content to wait for, so a fixed idle gives
        // the cached feed time to appear.
        TestUtil.idle(1500);
        // The whole text list must equal, in the same order, what was shown before the restart.
        assertEquals(shown, feed(main));
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.layDot)).getChildCount());
        // a cached brand tile opens that brand
        View brand = null;
        // Each touchable view of the list is checked for a tvTitle reading 水漾. The last match
        // wins, and if none matches, brand stays null and the click below throws.
        for (View v : main.findViewById(R.id.recyclerView).getTouchables()) {
            TextView title = (TextView) v.findViewById(R.id.tvTitle);
            if (title != null && "水漾".contentEquals(title.getText())) brand = v;
        }
        brand.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The extra must carry id 2, so the cache keeps the brand's id and not just its title.
        assertEquals(2, ((BrandModel) intent.getSerializableExtra("data")).getId());
    }

    @Test
    public void tapOnEmptyBannerOpensNothing() throws Exception {
        // Requests fail from the very first launch, so the banner pager has nothing from the
        // server, and a tap on it must start no activity.
        stopServer();
        MainActivity main = launch();
        TestUtil.idle(1000);
        tap(main.findViewById(R.id.vpBanner));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
