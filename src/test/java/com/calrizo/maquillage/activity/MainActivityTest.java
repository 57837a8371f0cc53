/*
 * Exercises MainActivity: tab switching driven by EventBus ClickEvents and by new intents, the
 * navigation drawer, restoring a saved login at launch, the version check with its dialog, and the
 * JPush receiver. assertShown checks both getCurrent() and that only the fragment tagged with that
 * type's name is visible. Posts and launches are followed by TestUtil.idle or polling, because the
 * activity reacts on the main looper.
 */
package com.calrizo.maquillage.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.calrizo.maquillage.BuildConfig;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.TestUtil;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.model.VersionModel;
import com.calrizo.maquillage.receiver.JPushReceiver;
import cn.jpush.android.api.JPushInterface;
import com.up72.library.utils.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.setUp();
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void assertShown(MainActivity main, MainActivity.Type type) {
        // Fragments are tagged with the Type's name. A tab never opened has no fragment and counts
        // as hidden; the failing tab's name is the assertion message.
        assertEquals(type, main.getCurrent());
        for (MainActivity.Type t : MainActivity.Type.values()) {
            android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag(t.name());
            assertEquals(t.name(), t == type, f != null && f.isVisible());
        }
    }

    @Test
    public void clickEventsSwitchTabsAndMenuOpens() throws Exception {
        MainActivity main = launch();
        assertShown(main, MainActivity.Type.HOME);
        // Each of these ClickEvent types shares its name with a MainActivity.Type, as
        // valueOf(t.name()) requires; a name without a match would throw IllegalArgumentException.
        for (ClickEvent.Type t : new ClickEvent.Type[]{ClickEvent.Type.TRIAL, ClickEvent.Type.EXPERIENCE,
                ClickEvent.Type.MASTER, ClickEvent.Type.ACTIVITY, ClickEvent.Type.MY}) {
            EventBus.getDefault().post(new ClickEvent(t, null, null));
            // Gives the fragment switch 100 ms to run before its visibility is checked.
            TestUtil.idle(100);
            assertShown(main, MainActivity.Type.valueOf(t.name()));
        }
        final DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.layDrawer);
        // The MENU event with true as its third argument opens the drawer.
        EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.MENU, null, true));
        assertTrue(settles(drawer, true));
        // menuHome, clicked while the MY tab is shown, must close the drawer and bring back HOME.
        main.findViewById(R.id.menuHome).performClick();
        assertTrue(settles(drawer, false));
        assertShown(main, MainActivity.Type.HOME);
    }

    /** The drawer slides as frames are drawn (computeScroll), which Robolectric does not do by itself. */
    private boolean settles(final DrawerLayout drawer, final boolean open) throws Exception {
        // Polls for up to 3000 ms and returns whether the drawer reached the wanted state, so
        // assertTrue fails if it never does.
        return TestUtil.waitFor(new TestUtil.Condition() {
            @Override
            public boolean ok() {
                // Each poll advances the drawer's slide by one step.
                drawer.computeScroll();
                return drawer.isDrawerOpen(GravityCompat.START) == open;
            }
        }, 3000);
    }

    @Test
    public void toMainWithTypeReusesMain() throws Exception {
        MainActivity main = launch();
        // onNewIntent is called on the running instance, so the type extra must switch its tab
        // without a new activity.
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra("type", MainActivity.Type.MY));
        TestUtil.idle(100);
        assertShown(main, MainActivity.Type.MY);
    }

    @Test
    public void savedLoginRestoredAtLaunch() throws Exception {
        UserModel user = new UserModel();
        user.setId(7);
        user.setName("saved");
        user.save();
        // A saved UserModel row is ignored while the flag is false, then loaded on the next launch
        // once it is true.
        PrefsUtil.write(RuntimeEnvironment.getApplication(), "KEY_RL_LOGINED", false);
        launch();
        assertNull(UserManager.getInstance().getUserModel());

        PrefsUtil.write(RuntimeEnvironment.getApplication(), "KEY_RL_LOGINED", true);
        launch();
        assertEquals("saved", UserManager.getInstance().getUserModel().getName());
    }

    /** Catches the version answer that MainActivity asks for at launch. */
    public static class VersionCatcher {
        /**
         * Written by whichever thread posts the event and read by the polling loop in await.
         */
        public volatile VersionModel answer;

        public void onEvent(DataEvent event) {
            // Other DataEvents are ignored, so answer stays null until the version reply comes.
            if (event.type == DataEvent.Type.VERSION_SUCCESS) answer = (VersionModel) event.data;
        }
    }

    @Test
    public void versionAnswer() throws Exception {
        final VersionCatcher catcher = new VersionCatcher();
        EventBus.getDefault().register(catcher);
        MainActivity main = launch();
        TestUtil.await(() -> catcher.answer != null);
        // The default bus is shared by all tests, so the catcher is removed once the answer is in.
        EventBus.getDefault().unregister(catcher);
        // Lets the activity handle the same answer on its side before the test asserts that no
        // dialog appeared.
        TestUtil.idle(200);
        // the stand-in server answers with the app's own version: not newer, no dialog
        assertEquals(BuildConfig.VERSION_CODE, catcher.answer.getVersionCode());
        // checkVersion returns false for an equal version code.
        assertFalse(main.checkVersion(catcher.answer));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        VersionModel model = new VersionModel();
        // One above the app's code makes the version newer; setMust(true) marks the update as
        // required.
        model.setVersionCode(BuildConfig.VERSION_CODE + 1);
        model.setContent("新功能");
        model.setAppUrl("http://127.0.0.1:18093/files/app.apk");
        model.setMust(true);
        assertTrue(main.checkVersion(model));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("新功能"));
        // The dialog of a required update stays open when back is pressed.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void pushNotificationOpensMain() {
        new JPushReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
        // The shadow application records the intent the receiver started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
