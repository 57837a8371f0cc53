package com.calrizo.maquillage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.SquaringDrawable;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.TestUtil;
import com.calrizo.maquillage.activity.FriendMessagesActivity;
import com.calrizo.maquillage.activity.LoginActivity;
import com.calrizo.maquillage.activity.MainActivity;
import com.calrizo.maquillage.activity.MyExperienceActivity;
import com.calrizo.maquillage.activity.MyFansActivity;
import com.calrizo.maquillage.activity.MyFollowActivity;
import com.calrizo.maquillage.activity.MyTrialActivity;
import com.calrizo.maquillage.activity.SettingsActivity;
import com.calrizo.maquillage.activity.SettingsTest;
import com.calrizo.maquillage.manager.UserManager;
import com.soundcloud.android.crop.Crop;
import com.up72.library.utils.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The My tab: login offered when logged out, its links, logout, and the avatar flow (photo popup,
 * camera or gallery, android-crop, upload). Camera, gallery and CropImageActivity are other apps'
 * screens here, so the test answers their results the way they do (the crop writes its output Uri).
 */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.setUp();
    }

    private static String startedClass(Activity act) {
        return shadowOf(act).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void linksAndLogout() throws Exception {
        MainActivity main = SettingsTest.loginToMy();
        View my = SettingsTest.my(main);
        int[] ids = {R.id.layExperience, R.id.layTrial, R.id.layFollow, R.id.layFans, R.id.trMessage};
        Class<?>[] screens = {MyExperienceActivity.class, MyTrialActivity.class, MyFollowActivity.class, MyFansActivity.class,
                FriendMessagesActivity.class};
        for (int i = 0; i < ids.length; i++) {
            my.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), startedClass(main));
        }

        SettingsActivity settings = SettingsTest.settings(main);
        settings.findViewById(R.id.tvLogout).performClick();
        assertNull(UserManager.getInstance().getUserModel());
        assertFalse(PrefsUtil.read(main, "KEY_RL_LOGINED", true));
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.Type.HOME, home.getSerializableExtra("type"));
        main.findViewById(R.id.tabHome).performClick(); // as MainActivity.onNewIntent(home) does
        // back on My: the last user's data is gone, and login is offered again
        main.findViewById(R.id.tabMy).performClick();
        TestUtil.idle(100);
        assertEquals("未登录", ((TextView) SettingsTest.my(main).findViewById(R.id.tvName)).getText().toString());
        assertEquals(LoginActivity.class.getName(), startedClass(main));
    }

    /** Taps the head, then a choice in the photo popup; returns the picker the fragment started. */
    private static ShadowActivity.IntentForResult pick(MainActivity main, int choice) {
        SettingsTest.my(main).findViewById(R.id.ivHead).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(choice).performClick();
        assertFalse(popup.isShowing());
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void avatarPickedCroppedUploadedAndShown() throws Exception {
        final MainActivity main = SettingsTest.loginToMy();
        ShadowActivity.IntentForResult gallery = pick(main, R.id.tvNative);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picked = new File(main.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffcc3366);
        FileOutputStream out = new FileOutputStream(picked);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        assertEquals(200, crop.intent.getIntExtra("max_x", 0));
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] bytes = Files.readAllBytes(picked.toPath());
        Files.write(new File(cropped.getPath()).toPath(), bytes);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        final ImageView head = (ImageView) SettingsTest.my(main).findViewById(R.id.ivHead);
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            @Override
            public boolean ok() {
                return head.getDrawable() instanceof SquaringDrawable || head.getDrawable() instanceof GlideDrawable;
            }
        }, 15000));
        String url = SettingsTest.profile().getString("photo");
        assertEquals(url, UserManager.getInstance().getUserModel().getUrlHead());
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(Arrays.equals(bytes, in.readAllBytes()));
        }
    }

    @Test
    public void cameraShotWhoseCropFails() throws Exception {
        MainActivity main = SettingsTest.loginToMy();
        ShadowActivity.IntentForResult camera = pick(main, R.id.tvCamera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(shot, crop.intent.getData());
        shadowOf(main).receiveResult(crop.intent, Crop.RESULT_ERROR, new Intent());
        assertEquals("图片裁剪失败", ShadowToast.getTextOfLatestToast());
    }
}
