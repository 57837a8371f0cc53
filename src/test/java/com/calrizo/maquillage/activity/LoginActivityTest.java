/*
 * Drives LoginActivity under Robolectric through password login, a refused blank password, the
 * tvQQ sign-in, registration followed by phone-code login, and logout. Each outcome is checked in
 * up to four places: the toast text, the UserManager singleton, the DBFlow UserModel table and the
 * KEY_RL_LOGINED preference. Server replies arrive off the main thread, so the helpers poll with
 * await instead of asserting right after a click. Polling stops when a new toast appears, or when
 * the BaseEngine executor has drained and the main looper is idle.
 */
package com.calrizo.maquillage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.TestUtil;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.net.BaseEngine;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.up72.library.utils.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import static com.calrizo.maquillage.TestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        TestUtil.setUp();
        // setup() takes the activity through create, start and resume, so its views exist for
        // findViewById; TestUtil.setUp() is called just before.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Clicks v and returns the text of the toast that follows (at once or after the server's reply). */
    private static String toastAfterClick(View v) throws Exception {
        // The toast count is taken before the click so that await waits for a new toast. Comparing
        // counts rather than text also catches a repeat of the same message: with shown = 1, it
        // waits until the count reaches 2.
        final int shown = ShadowToast.shownToastCount();
        v.performClick();
        await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the view that opens another screen and starts that screen from the intent it sent. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        return next(from, type);
    }

    /** Waits until every request the app has sent is answered and the answers are handled on the main looper. */
    private static void waitRequestsDone() throws Exception {
        // EXECUTOR is a private static field, so it is read by reflection and field.get(null)
        // needs no instance.
        Field field = BaseEngine.class.getDeclaredField("EXECUTOR");
        field.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) field.get(null);
        // Completed equal to submitted means nothing is queued or running. For example, 3
        // submitted and 2 completed keeps waiting. The looper must also be idle because replies
        // are handled there after the task ends.
        await(() -> requests.getCompletedTaskCount() == requests.getTaskCount() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private String passwordLogin(String name, String password) throws Exception {
        type(login, R.id.etName, name);
        type(login, R.id.etPassword, password);
        return toastAfterClick(login.findViewById(R.id.tvLogin));
    }

    @Test
    public void rightPassword() throws Exception {
        assertEquals("登录成功", passwordLogin("test", "123456"));
        // A successful login must be visible in memory, in the database row and in the preference,
        // and must close the screen.
        assertEquals("test", UserManager.getInstance().getUserModel().getName());
        assertEquals("test", new Select().from(UserModel.class).querySingle().getName());
        assertTrue(PrefsUtil.read(login, "KEY_RL_LOGINED", false));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPassword() throws Exception {
        assertEquals("密码错误", passwordLogin("test", "wrong-password"));
        // A refused password must leave all three unset and the login screen open.
        assertNull(UserManager.getInstance().getUserModel());
        assertFalse(PrefsUtil.read(login, "KEY_RL_LOGINED", false));
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyPasswordRefused() throws Exception {
        // A single space is refused like an empty field, so the input is checked after trimming.
        assertEquals("请填写密码~", passwordLogin("test", " "));
        // After half a second the latest toast is still the refusal, so no later toast has
        // replaced it.
        TestUtil.idle(500);
        assertEquals("请填写密码~", ShadowToast.getTextOfLatestToast());
        assertNull(UserManager.getInstance().getUserModel());
    }

    @Test
    public void qqSignIn() throws Exception {
        // The sign-in reads openid and screen_name from the umeng_account preferences, so they are
        // written first; the user's name then comes from screen_name.
        login.getSharedPreferences("umeng_account", Context.MODE_PRIVATE).edit().putString("openid", "qq-42").putString("screen_name", "QQ朋友").commit();
        assertEquals("登录成功", toastAfterClick(login.findViewById(R.id.tvQQ)));
        assertEquals("QQ朋友", UserManager.getInstance().getUserModel().getName());
        assertTrue(login.isFinishing());
    }

    /** Registers a new phone with the code the server issued, then logs in by phone: a wrong code, then the issued one. */
    @Test
    public void registerThenPhoneLogin() throws Exception {
        // The 8 digits after "139" come from nanoTime mod 10^8, which gives an 11-digit phone that
        // differs per run. For example, ...12345678 gives "13912345678" and nick "新人12345678".
        String phone = String.format("139%08d", System.nanoTime() % 100000000L), nick = "新人" + phone.substring(3);
        RegisterActivity register = open(login, R.id.tvRegister, RegisterActivity.class);
        // The returned screen is not used; this only checks that tvProtocol starts
        // ProtocolActivity.
        open(register, R.id.tvProtocol, ProtocolActivity.class);
        type(register, R.id.etPhone, phone);
        register.findViewById(R.id.btnValidate).performClick();
        // The second smsCode argument is 1 after the register screen's send, and 2 after the later
        // tvVercode send.
        type(register, R.id.etValidate, TestUtil.smsCode(phone, 1));
        type(register, R.id.etNick, nick);
        type(register, R.id.etPwd, "secret1");
        type(register, R.id.etPwds, "secret1");
        type(register, R.id.etMail, phone + "@example.com");
        ((CheckBox) register.findViewById(R.id.cbSelect)).setChecked(true);
        assertEquals("注册成功", toastAfterClick(register.findViewById(R.id.btnRegister)));
        assertTrue(register.isFinishing());

        ValidateActivity validate = open(login, R.id.tvValidate, ValidateActivity.class);
        type(validate, R.id.etPhone, phone);
        validate.findViewById(R.id.tvVercode).performClick();
        String code = TestUtil.smsCode(phone, 2);
        // Adding 1 mod 10^6 and padding to six digits always gives a different code of the same
        // form, e.g. 999999 becomes 000000.
        type(validate, R.id.etVercode, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        assertEquals("验证码错误", toastAfterClick(validate.findViewById(R.id.tvLogin)));
        assertNull(UserManager.getInstance().getUserModel());
        type(validate, R.id.etVercode, code);
        assertEquals("登录成功", toastAfterClick(validate.findViewById(R.id.tvLogin)));
        assertEquals(nick, UserManager.getInstance().getUserModel().getName());
        assertEquals(nick, new Select().from(UserModel.class).querySingle().getName());
        assertTrue(validate.isFinishing());
        // A phone login also finishes the login screen it was opened from.
        assertTrue(login.isFinishing());
    }

    @Test
    public void logoutThenRestartIsLoggedOut() throws Exception {
        assertEquals("登录成功", passwordLogin("test", "123456"));
        // The settings screen is built on its own, with the login from passwordLogin still held in
        // UserManager.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tvLogout).performClick();
        assertFalse(PrefsUtil.read(settings, "KEY_RL_LOGINED", false));
        assertNull(UserManager.getInstance().getUserModel());
        assertNull(new Select().from(UserModel.class).querySingle());
        // Logout must start MainActivity with type HOME and finish the settings screen.
        Intent home = started(settings, MainActivity.class);
        assertEquals(MainActivity.Type.HOME, home.getSerializableExtra("type"));
        assertTrue(settings.isFinishing());

        // A fresh main screen after logout must not restore the login.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(UserManager.getInstance().isLogin());
        // the main screen's answers are handled here, not while the next test sets up
        waitRequestsDone();
    }
}
