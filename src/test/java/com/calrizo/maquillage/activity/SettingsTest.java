package com.calrizo.maquillage.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.TestUtil;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.net.SaveAddressEngine;
import com.up72.library.utils.PrefsUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings as the My tab opens it: nickname, skin, address screens and feedback, each against the
 * stand-in server with a new account per test.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.setUp();
    }

    /** Waits until the condition holds, failing the test after 10 s. */
    static void await(TestUtil.Condition c) throws Exception {
        assertTrue(TestUtil.waitFor(c, 10000));
    }

    /** Starts the next activity that act started, checking its class. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity act, Class<T> cls) {
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The My tab's view. */
    public static View my(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag(MainActivity.Type.MY.name()).getView();
    }

    /**
     * Launches the app logged out and opens the My tab, which offers the login screen; signs a new
     * account in there (QQ) and returns the main screen, now showing that account in My.
     */
    public static MainActivity loginToMy() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabMy).performClick();
        TestUtil.idle(100);
        assertEquals("未登录", ((TextView) my(main).findViewById(R.id.tvName)).getText().toString());
        final LoginActivity login = next(main, LoginActivity.class);
        String name = "我" + System.nanoTime() % 100000000;
        login.getSharedPreferences("umeng_account", 0).edit().putString("openid", "my" + System.nanoTime())
                .putString("screen_name", name).commit();
        login.findViewById(R.id.tvQQ).performClick();
        await(new TestUtil.Condition() {
            @Override
            public boolean ok() {
                return login.isFinishing();
            }
        });
        assertEquals(name, ((TextView) my(main).findViewById(R.id.tvName)).getText().toString());
        return main;
    }

    /** Settings through the My tab's title button (started for result 101). */
    public static SettingsActivity settings(MainActivity main) {
        my(main).findViewById(R.id.ivTitleRight).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** The logged-in user's profile as the server holds it. */
    public static JSONObject profile() throws Exception {
        int id = UserManager.getInstance().getUserModel().getId();
        try (InputStream in = new URL("http://127.0.0.1:" + TestUtil.PORT + "/api/user/getPersonalInfo?followId=" + id + "&uid=" + id).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data");
        }
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Text of the last view with this id under root (depth first), or null. */
    static String lastText(View root, int id) {
        String found = root.getId() == id ? ((TextView) root).getText().toString() : null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                String t = lastText(((ViewGroup) root).getChildAt(i), id);
                if (t != null) found = t;
            }
        }
        return found;
    }

    private static void finishes(final Activity act) throws Exception {
        await(new TestUtil.Condition() {
            @Override
            public boolean ok() {
                return act.isFinishing();
            }
        });
    }

    @Test
    public void nicknameStoredAndShownInMy() throws Exception {
        MainActivity main = loginToMy();
        SettingsActivity settings = settings(main);
        settings.findViewById(R.id.layNick).performClick();
        NickNameActivity nick = next(settings, NickNameActivity.class);
        assertEquals(text(settings, R.id.tvNickname), text(nick, R.id.etNickName));
        String name = "新昵称" + System.nanoTime() % 100000000;
        ((EditText) nick.findViewById(R.id.etNickName)).setText(" " + name + " ");
        nick.findViewById(R.id.tvSave).performClick();
        finishes(nick);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(name, text(settings, R.id.tvNickname));
        assertEquals(name, ((TextView) my(main).findViewById(R.id.tvName)).getText().toString());
        assertEquals(name, profile().getString("username"));
    }

    @Test
    public void emptyNicknameRefused() throws Exception {
        SettingsActivity settings = settings(loginToMy());
        settings.findViewById(R.id.layNick).performClick();
        NickNameActivity nick = next(settings, NickNameActivity.class);
        String name = profile().getString("username");
        ((EditText) nick.findViewById(R.id.etNickName)).setText("   ");
        nick.findViewById(R.id.tvSave).performClick();
        TestUtil.idle(1000);
        assertFalse(nick.isFinishing());
        assertEquals(name, profile().getString("username"));
        assertEquals(name, UserManager.getInstance().getUserModel().getName());
    }

    @Test
    public void skinStored() throws Exception {
        SettingsActivity settings = settings(loginToMy());
        settings.findViewById(R.id.laySkin).performClick();
        final SkinActivity skin = next(settings, SkinActivity.class);
        final ViewGroup labels = (ViewGroup) skin.findViewById(R.id.layLabel);
        await(new TestUtil.Condition() {
            @Override
            public boolean ok() {
                return labels.getChildCount() > 0;
            }
        });
        skin.findViewById(R.id.tvSave).performClick();
        assertEquals("请选择肤质", ShadowToast.getTextOfLatestToast());
        TextView label = (TextView) ((ViewGroup) labels.getChildAt(1)).getChildAt(0);
        label.performClick();
        skin.findViewById(R.id.tvSave).performClick();
        finishes(skin);
        assertEquals(label.getText().toString(), text(settings, R.id.tvSkin));
        assertEquals(label.getText().toString(), profile().getString("skintype"));
    }

    @Test
    public void addressScreens() throws Exception {
        MainActivity main = loginToMy();
        SettingsActivity settings = settings(main);
        settings.findViewById(R.id.layAdreess).performClick();
        assertEquals(AddAddressActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // the address saved as AddAddressActivity saves it; the next start of the app reads it back in My
        SaveAddressEngine engine = new SaveAddressEngine("test");
        engine.setParams("110000", "110105", "张三", "13800138000", "100020", "朝阳路1号");
        engine.sendRequest();
        await(new TestUtil.Condition() {
            @Override
            public boolean ok() throws Exception {
                return profile().getString("address").length() > 0;
            }
        });
        assertTrue(PrefsUtil.read(main, "KEY_RL_LOGINED", false));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabMy).performClick();
        await(new TestUtil.Condition() {
            @Override
            public boolean ok() {
                return UserManager.getInstance().getUserModel().getAddressModel() != null;
            }
        });
        settings = settings(main);
        settings.findViewById(R.id.layAdreess).performClick();
        assertEquals(AddressInfoActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackShownInList() throws Exception {
        SettingsActivity settings = settings(loginToMy());
        settings.findViewById(R.id.layFeedback).performClick();
        MessageDetailActivity detail = next(settings, MessageDetailActivity.class);
        assertEquals("意见反馈", text(detail, R.id.tvTitleName));
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerView);
        await(new TestUtil.Condition() {
            @Override
            public boolean ok() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        final int count = list.getAdapter().getItemCount();
        String content = "希望多些试用 " + System.nanoTime();
        ((EditText) detail.findViewById(R.id.etContent)).setText(content);
        detail.findViewById(R.id.tvSend).performClick();
        await(new TestUtil.Condition() {
            @Override
            public boolean ok() {
                return list.getAdapter().getItemCount() == count + 1;
            }
        });
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(content, lastText(list, R.id.tvContent));
        assertEquals("", text(detail, R.id.etContent));
    }
}
