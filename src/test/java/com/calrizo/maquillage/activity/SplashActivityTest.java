package com.calrizo.maquillage.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.calrizo.maquillage.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The app's start: the splash (logo, then the ad stand-in) leads to the main screen on Home. */
    @Test
    public void splashReachesMain() throws Exception {
        TestUtil.setUp();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The intent is kept in an array because the lambda cannot assign a local, and
        // getNextStartedActivity hands each intent out only once.
        TestUtil.await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Main is built from the splash's own intent, so it starts as the app would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        assertEquals(MainActivity.Type.HOME, main.getCurrent());
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("HOME");
        assertTrue(home.isVisible());
    }

    /** An ad that fails to load still leads on to the main screen (Back is swallowed on the splash). */
    @Test
    public void failedAdReachesMain() throws Exception {
        TestUtil.setUp();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The failure callback is called directly with code 0. The splash must still go on to main
        // and finish.
        splash.onFailedFullAd(0);
        TestUtil.started(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }
}
