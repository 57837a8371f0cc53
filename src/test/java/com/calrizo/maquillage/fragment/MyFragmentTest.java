/*
 * Logs in and lands on the My tab through loginToMy, clicks its views, then reads what they
 * started from the activity's shadow. pick is the first step of both avatar tests: it opens the
 * photo popup, taps one choice and returns the picker that was started. Each later receiveResult
 * answers an intent the fragment started, in order (picker, then crop), and each answer lets the
 * app's result handling start the next step, ending in the upload and the new head image.
 */
package com.calrizo.maquillage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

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
import java.nio.file.Files;
import java.util.Arrays;

import static com.calrizo.maquillage.TestUtil.*;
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

    @Test
    public void linksAndLogout() throws Exception {
        MainActivity main = loginToMy();
        View my = tab(main, MainActivity.Type.MY);
        // ids and screens are parallel arrays: a click on each id must start the class at the same
        // index, so entries must be added to both at the same place.
        int[] ids = {R.id.layExperience, R.id.layTrial, R.id.layFollow, R.id.layFans, R.id.trMessage};
        Class<?>[] screens = {MyExperienceActivity.class, MyTrialActivity.class, MyFollowActivity.class, MyFansActivity.class,
                FriendMessagesActivity.class};
        for (int i = 0; i < ids.length; i++) {
            my.findViewById(ids[i]).performClick();
            // Each screen is checked right after its own click, so every link is matched with the
            // one activity it starts.
            started(main, screens[i]);
        }

        SettingsActivity settings = settings(main);
        settings.findViewById(R.id.tvLogout).performClick();
        // Logout must clear both the user in memory and the stored login flag. The default true
        // passed to read makes a missing key fail this assertion as well.
        assertNull(UserManager.getInstance().getUserModel());
        assertFalse(PrefsUtil.read(main, "KEY_RL_LOGINED", true));
        Intent home = started(settings, MainActivity.class);
        assertEquals(MainActivity.Type.HOME, home.getSerializableExtra("type"));
        main.findViewById(R.id.tabHome).performClick(); // as MainActivity.onNewIntent(home) does
        // back on My: the last user's data is gone, and login is offered again
        main.findViewById(R.id.tabMy).performClick();
        // Lets the My tab refresh after being shown again before its name is read.
        idle(100);
        assertEquals("未登录", text(tab(main, MainActivity.Type.MY), R.id.tvName));
        started(main, LoginActivity.class);
    }

    /** Taps the head, then a choice in the photo popup; returns the picker the fragment started. */
    private static ShadowActivity.IntentForResult pick(MainActivity main, int choice) {
        tab(main, MainActivity.Type.MY).findViewById(R.id.ivHead).performClick();
        // The popup is the application shadow's latest popup window, that is, the one the head
        // click just showed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(choice).performClick();
        // Tapping a choice must also close the popup.
        assertFalse(popup.isShowing());
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void avatarPickedCroppedUploadedAndShown() throws Exception {
        MainActivity main = loginToMy();
        ShadowActivity.IntentForResult gallery = pick(main, R.id.tvNative);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // A real 24x24 PNG is written, so the crop and upload steps get actual image bytes rather
        // than an empty file.
        File picked = new File(main.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffcc3366);
        FileOutputStream out = new FileOutputStream(picked);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The gallery is answered as a content picker answers: the chosen item as the result's
        // data Uri.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // Answering the gallery must make the fragment start the crop on the picked Uri, with a
        // max_x of 200.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        assertEquals(200, crop.intent.getIntExtra("max_x", 0));
        // No crop screen runs here, so the test does its work. The picked bytes go unchanged to
        // the output Uri the fragment chose, which is why the uploaded file can later be compared
        // with the original bytes.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] bytes = Files.readAllBytes(picked.toPath());
        Files.write(new File(cropped.getPath()).toPath(), bytes);
        // android-crop reads the cropped image's Uri from the EXTRA_OUTPUT extra of the result, so
        // the answer puts it there.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        ImageView head = (ImageView) tab(main, MainActivity.Type.MY).findViewById(R.id.ivHead);
        // Waits until Glide has set a loaded image on the head view.
        await(() -> head.getDrawable() instanceof SquaringDrawable || head.getDrawable() instanceof GlideDrawable);
        // The photo url in the server profile must match the logged-in user model and must serve
        // exactly the bytes written as the crop, tying together pick, crop, upload and display.
        String url = profile().getString("photo");
        assertEquals(url, UserManager.getInstance().getUserModel().getUrlHead());
        assertTrue(Arrays.equals(bytes, download(url)));
    }

    @Test
    public void cameraShotWhoseCropFails() throws Exception {
        MainActivity main = loginToMy();
        ShadowActivity.IntentForResult camera = pick(main, R.id.tvCamera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // For a camera shot the fragment chooses the output Uri itself, so the camera answers with
        // a null intent and the crop must start on that same Uri.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(shot, crop.intent.getData());
        // A RESULT_ERROR crop answer must end in the failure toast 图片裁剪失败.
        shadowOf(main).receiveResult(crop.intent, Crop.RESULT_ERROR, new Intent());
        assertEquals("图片裁剪失败", ShadowToast.getTextOfLatestToast());
    }
}
