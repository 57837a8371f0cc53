package com.calrizo.maquillage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.a.network.LayoutLoader;
import com.a.view.RichTextView;
import com.a.view.UrlImageView;
import com.adsame.main.AdListener;
import com.adsame.main.AdsameBannerAd;
import com.calrizo.maquillage.activity.ExperienceDetailActivity;
import com.calrizo.maquillage.activity.SplashActivity;
import com.calrizo.maquillage.model.ExperienceModel;
import com.zallaria.FileCache;
import com.zallaria.LogFileReader;
import com.zallaria.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static com.calrizo.maquillage.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The Adsame stand-ins run the bundled ad SDK against the stand-in server's ad layouts. */
@RunWith(RobolectricTestRunner.class)
public class AdsameAdTest {
    private final int[] got = new int[2]; // onReceiveFailed, onReceiveAd

    @Before
    public void server() throws Exception {
        TestUtil.setUp();
    }

    @Test
    public void splashFullAdShowsImageFromServer() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup content = (ViewGroup) splash.findViewById(R.id.layContent);
        await(() -> images(content) >= 1);
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void experienceDetailShowsBanner() throws Exception {
        ExperienceModel model = new ExperienceModel();
        model.setId(1);
        Intent intent = new Intent().putExtra("data", model);
        ExperienceDetailActivity a = Robolectric.buildActivity(ExperienceDetailActivity.class, intent).setup().get();
        ViewGroup content = (ViewGroup) a.findViewById(R.id.layContent);
        // the layout's image and text, and the Mediav native ad's image
        await(() -> images(content) == 2 && find(content, RichTextView.class) != null);
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void failedLayoutReportsFailureAndCachedLayoutIsUsed() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        AdsameBannerAd missing = banner(host, "missing");
        await(() -> got[0] == 1);
        missing.release();
        // a layout loaded earlier is in the cache; the server has none for this space
        FileCache.getInstance().saveString("cached", "layout.json",
                new String(Files.readAllBytes(Paths.get("stubs/data/files/ad/adsame_510.json")), StandardCharsets.UTF_8));
        AdsameBannerAd cached = banner(host, "cached");
        await(() -> got[1] == 1 && images(cached) >= 1);
        assertEquals(1, got[0]);
        cached.release();
    }

    @Test
    public void clickTrackingReachesServer() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        AdsameBannerAd ad = banner(host, "510");
        await(() -> images(ad) >= 1);
        long before = clicks();
        ad.getChildAt(0).performClick();
        await(() -> clicks() == before + 1);
        // the app does not take the click, so the ad opens its landing page
        assertEquals("http://127.0.0.1:18093/files/ad/landing.html", shadowOf(host).getNextStartedActivity().getDataString());
        ad.release();
    }

    @Test
    public void layoutLoaderRetriesUpToTheLimitItIsGiven() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        LayoutLoader loader = new LayoutLoader(host, "retry", "http://127.0.0.1:18093/files/ad/adsame_retry.json", result -> got[0]++);
        loader.setRetryLimit(5);
        // the server has no such layout; the loader tries again ten seconds after the first failure
        await(() -> got[0] == 2);
        loader.stop();
    }

    @Test
    public void failedDownloadCallsBack() throws Exception {
        Object[] result = new Object[1];
        Logger.download("http://127.0.0.1:18093/files/ad/none.zip", "video", "none.mp4", r -> result[0] = r);
        await(() -> result[0] != null);
        assertEquals(false, result[0]);
    }

    @Test
    public void openStreamClosesTheFile() throws Exception {
        FileCache.init(RuntimeEnvironment.getApplication());
        FileCache.getInstance().saveString("cached", "open.txt", "abc");
        String path = new File(FileCache.getInstance().getFilePath("cached", "open.txt")).getCanonicalPath();
        try (InputStream in = FileCache.getInstance().openStream("cached", "open.txt")) {
            assertEquals("abc", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        File[] fds = new File("/proc/self/fd").listFiles();
        assertFalse(Arrays.stream(fds).anyMatch(fd -> {
            try {
                return Files.readSymbolicLink(fd.toPath()).toString().equals(path);
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void logReaderReportsLinesAfterBlankOne() throws Exception {
        FileCache.init(RuntimeEnvironment.getApplication());
        FileCache.getInstance().saveString("loglistener", "1", "\nhttp://127.0.0.1:18093/track/log/1\n");
        long before = tracked("GET /track/log/1");
        LogFileReader.getInstance();
        await(() -> tracked("GET /track/log/1") == before + 1);
        LogFileReader.getInstance().shutdown();
    }

    private AdsameBannerAd banner(Activity host, String spaceId) {
        AdsameBannerAd ad = new AdsameBannerAd(host, spaceId, 640, 100);
        ad.setAdListener(new AdListener() {
            public void onSwitchAd() {
            }

            public void onReceiveFailed(AdsameBannerAd ad, int errorCode) {
                got[0]++;
            }

            public void onReceiveAd(AdsameBannerAd ad, int bannerId) {
                got[1]++;
            }

            public boolean onClickAd(String url) {
                return false;
            }
        });
        return ad;
    }

    /** Image views under the group that show a bitmap. */
    private static int images(View v) {
        if (v instanceof UrlImageView) return ((UrlImageView) v).getDrawable() != null ? 1 : 0;
        int n = 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) n += images(((ViewGroup) v).getChildAt(i));
        return n;
    }

    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Hits of the banner image's click tracking URL in the server's track log. */
    private static long clicks() throws Exception {
        return tracked("GET /track/click/510");
    }

    /** Hits of a request line in the server's track log. */
    private static long tracked(String request) throws Exception {
        String log = new String(TestUtil.download("http://127.0.0.1:18093/track-log"), StandardCharsets.UTF_8);
        return Arrays.stream(log.split("\n")).filter(request::equals).count();
    }
}
