/*
 * Exercises the settings screen opened from the My tab: nickname, skin type, the address row and
 * feedback. A typical test logs in through loginToMy, opens settings, changes a value, and then
 * checks that the screen, the My tab, UserManager and the server profile agree. The address test
 * also restarts MainActivity to check that a saved address is read back from the server. lastText
 * picks the newest row's text from a list, which the feedback test needs after sending a message.
 */
package com.calrizo.maquillage.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.TestUtil;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.net.SaveAddressEngine;
import com.up72.library.utils.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.calrizo.maquillage.TestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

    /** Text of the last view with this id under root (depth first), or null. */
    static String lastText(View root, int id) {
        // Casts the matching view to TextView, so any view carrying this id must be a TextView.
        String found = root.getId() == id ? ((TextView) root).getText().toString() : null;
        if (root instanceof ViewGroup) {
            // Later matches overwrite earlier ones, so the last in depth-first order wins; with
            // rows A, B and C each holding the id, C's text is returned, and null if none holds
            // it.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                String t = lastText(((ViewGroup) root).getChildAt(i), id);
                if (t != null) found = t;
            }
        }
        return found;
    }

    @Test
    public void nicknameStoredAndShownInMy() throws Exception {
        MainActivity main = loginToMy();
        SettingsActivity settings = settings(main);
        settings.findViewById(R.id.layNick).performClick();
        NickNameActivity nick = next(settings, NickNameActivity.class);
        assertEquals(text(settings, R.id.tvNickname), text(nick, R.id.etNickName));
        // Taking the value modulo 100000000 keeps the suffix to at most eight digits while it
        // still changes from run to run.
        String name = "新昵称" + System.nanoTime() % 100000000;
        // The name is padded with spaces; every check below expects the trimmed name to be stored.
        type(nick, R.id.etNickName, " " + name + " ");
        nick.findViewById(R.id.tvSave).performClick();
        // The nickname screen finishing is the sign that the save has been answered.
        await(nick::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(name, text(settings, R.id.tvNickname));
        // The new name must also reach the My tab's header, not only the settings row.
        assertEquals(name, text(tab(main, MainActivity.Type.MY), R.id.tvName));
        assertEquals(name, profile().getString("username"));
    }

    @Test
    public void emptyNicknameRefused() throws Exception {
        SettingsActivity settings = settings(loginToMy());
        settings.findViewById(R.id.layNick).performClick();
        NickNameActivity nick = next(settings, NickNameActivity.class);
        String name = profile().getString("username");
        // Whitespace only counts as empty once trimmed.
        type(nick, R.id.etNickName, "   ");
        nick.findViewById(R.id.tvSave).performClick();
        // Idling gives any request time to land; the screen stays open, and the server and
        // UserManager both keep the old name.
        idle(1000);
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
        // The skin labels load asynchronously; saving before a label is chosen gives a toast
        // instead.
        await(() -> labels.getChildCount() > 0);
        skin.findViewById(R.id.tvSave).performClick();
        assertEquals("请选择肤质", ShadowToast.getTextOfLatestToast());
        // Picks the first label inside the second child of layLabel.
        TextView label = (TextView) ((ViewGroup) labels.getChildAt(1)).getChildAt(0);
        label.performClick();
        skin.findViewById(R.id.tvSave).performClick();
        await(skin::isFinishing);
        assertEquals(label.getText().toString(), text(settings, R.id.tvSkin));
        // The chosen label's text is stored as the profile's skintype.
        assertEquals(label.getText().toString(), profile().getString("skintype"));
    }

    @Test
    public void addressScreens() throws Exception {
        // logged out, the address row asks to sign in first
        SettingsActivity out = settings(mainOnTab(R.id.tabMy));
        out.findViewById(R.id.layAdreess).performClick();
        started(out, LoginActivity.class);
        MainActivity main = loginToMy();
        SettingsActivity settings = settings(main);
        settings.findViewById(R.id.layAdreess).performClick();
        // With no address saved, the address row opens the add screen.
        started(settings, AddAddressActivity.class);
        // the address saved as AddAddressActivity saves it; the next start of the app reads it back in My
        SaveAddressEngine engine = new SaveAddressEngine("test");
        engine.setParams("110000", "110105", "张三", "13800138000", "100020", "朝阳路1号");
        engine.sendRequest();
        // Waits until the server profile holds a non-empty address.
        await(() -> profile().getString("address").length() > 0);
        // The logged-in flag is persisted, so the next MainActivity starts logged in.
        assertTrue(PrefsUtil.read(main, "KEY_RL_LOGINED", false));
        main = mainOnTab(R.id.tabMy);
        // The restarted app must load the address into UserManager's user before the row behaves
        // differently.
        await(() -> UserManager.getInstance().getUserModel().getAddressModel() != null);
        settings = settings(main);
        settings.findViewById(R.id.layAdreess).performClick();
        // With an address on record, the same row opens the address info screen instead.
        started(settings, AddressInfoActivity.class);
    }

    @Test
    public void feedbackShownInList() throws Exception {
        SettingsActivity settings = settings(loginToMy());
        settings.findViewById(R.id.layFeedback).performClick();
        MessageDetailActivity detail = next(settings, MessageDetailActivity.class);
        assertEquals("意见反馈", text(detail, R.id.tvTitleName));
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerView);
        // The existing feedback is loaded first, and its count is taken as the baseline.
        await(() -> list.getAdapter().getItemCount() > 0);
        final int count = list.getAdapter().getItemCount();
        String content = "希望多些试用 " + System.nanoTime();
        type(detail, R.id.etContent, content);
        detail.findViewById(R.id.tvSend).performClick();
        // Sending appends exactly one row.
        await(() -> list.getAdapter().getItemCount() == count + 1);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // The newest message is the last row, so lastText must read the content just sent.
        assertEquals(content, lastText(list, R.id.tvContent));
        // The input box is cleared after a successful send.
        assertEquals("", text(detail, R.id.etContent));
    }
}
