package com.calrizo.maquillage.activity;

import android.widget.EditText;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.TestUtil;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.UserModel;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.up72.library.utils.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        TestUtil.setUp();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void waitToast() throws Exception {
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            @Override
            public boolean ok() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }, 10000));
    }

    private void passwordLogin(String name, String password) throws Exception {
        ((EditText) login.findViewById(R.id.etName)).setText(name);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.tvLogin).performClick();
        waitToast();
    }

    @Test
    public void rightPassword() throws Exception {
        passwordLogin("test", "123456");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("test", UserManager.getInstance().getUserModel().getName());
        assertEquals("test", new Select().from(UserModel.class).querySingle().getName());
        assertTrue(PrefsUtil.read(login, "KEY_RL_LOGINED", false));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPassword() throws Exception {
        passwordLogin("test", "wrong-password");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(UserManager.getInstance().getUserModel());
        assertFalse(PrefsUtil.read(login, "KEY_RL_LOGINED", false));
        assertFalse(login.isFinishing());
    }

    @Test
    public void qqSignIn() throws Exception {
        login.getSharedPreferences("umeng_account", 0).edit().putString("openid", "qq-42").putString("screen_name", "QQ朋友").commit();
        login.findViewById(R.id.tvQQ).performClick();
        waitToast();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("QQ朋友", UserManager.getInstance().getUserModel().getName());
        assertTrue(login.isFinishing());
    }
}
