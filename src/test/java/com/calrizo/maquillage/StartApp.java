/*
 * Launches the app in Robolectric by building the splash screen and running the main looper
 * against real time until it starts another screen. It then builds that screen from the captured
 * intent and prints every shown, non-empty text on it.
 */
package com.calrizo.maquillage;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calrizo.maquillage.activity.MainActivity;
import com.calrizo.maquillage.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric (README's start command): the splash, then the main screen,
 * and prints the texts that the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Polls for up to 20 s of wall time; each pass advances the looper clock by 200 ms so that
        // delayed splash messages fire, then checks for a started intent.
        for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(50);
        }
        System.out.println("splash opened: " + (next == null ? "nothing" : next.getComponent().getClassName()));
        if (next == null) return;
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // idle() runs only tasks already due and does not advance the looper clock, so the real
        // sleeps are what give other threads time to post work to it.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("== the main screen shows ==");
        for (String text : TestUtil.texts(main.getWindow().getDecorView(), 0)) System.out.println(text);
    }
}
