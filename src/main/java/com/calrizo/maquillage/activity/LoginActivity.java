/*
 * Login screen offering username and password, phone verification, registration and three
 * third-party sign-ins. Each login path ends in a LoginEngine request carrying this screen's
 * request tag, followed by a loading dialog. The reply arrives as a DataEvent. On success the user
 * is saved, the logged-in flag is written to preferences, and a LoginEvent is posted, which closes
 * this screen. Third-party login first runs the Umeng OAuth flow, then fetches the platform
 * profile, then sends the request.
 */
package com.calrizo.maquillage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.event.LoginEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.net.LoginEngine;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.up72.library.utils.PrefsUtil;

import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 登录：用户名密码、手机验证码(ValidateActivity)、注册、微信/新浪/QQ 第三方登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText etName, etPassword;
    private UMSocialService mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initTitle(R.drawable.ic_back, "登录");
        etName = (EditText) findViewById(R.id.etName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        findViewById(R.id.tvLogin).setOnClickListener(this);
        findViewById(R.id.tvValidate).setOnClickListener(this);
        findViewById(R.id.tvRegister).setOnClickListener(this);
        findViewById(R.id.tvWeixin).setOnClickListener(this);
        findViewById(R.id.tvSina).setOnClickListener(this);
        findViewById(R.id.tvQQ).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLogin:
                // Both fields are trimmed, so input made only of spaces counts as empty, and the
                // values sent have no surrounding spaces.
                String name = etName.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                if (name.length() < 1) {
                    showToast("请填写用户名~");
                } else if (password.length() < 1) {
                    showToast("请填写密码~");
                } else {
                    // The tag lets onEventMainThread ignore replies meant for other screens.
                    LoginEngine engine = new LoginEngine(getRequestTag(), LoginEngine.Type.USERNAME);
                    engine.setParams(name, password);
                    engine.sendRequest();
                    showLoading("正在登录...");
                }
                break;
            case R.id.tvValidate:
                RouteManager.getInstance().toValidate(this);
                break;
            case R.id.tvRegister:
                RouteManager.getInstance().toRegister(this);
                break;
            case R.id.tvWeixin:
                loginThird(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.tvSina:
                loginThird(SHARE_MEDIA.SINA);
                break;
            case R.id.tvQQ:
                loginThird(SHARE_MEDIA.QQ);
                break;
        }
    }

    /**
     * 授权后取平台上的用户信息，以 openid、昵称、头像走第三方登录
     */
    private void loginThird(SHARE_MEDIA platform) {
        if (mController == null) {
            // Created on the first third-party login and reused afterwards.
            mController = UMServiceFactory.getUMSocialService("com.umeng.login");
        }
        mController.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(final Bundle value, final SHARE_MEDIA platform) {
                // A missing bundle or uid counts as failed authorization. The uid kept here is
                // what is later sent as the account id.
                if (value == null || value.getString("uid") == null) {
                    showToast("授权失败");
                    return;
                }
                mController.getPlatformInfo(LoginActivity.this, platform, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // Profile values are converted with String.valueOf, so a missing
                        // screen_name or profile_image_url is sent as the text "null" rather than
                        // stopping the login.
                        if (info == null) {
                            showToast("获取用户信息失败");
                            return;
                        }
                        LoginEngine engine = new LoginEngine(getRequestTag(), LoginEngine.Type.THIRD);
                        engine.setParamsThird(value.getString("uid"), String.valueOf(info.get("screen_name")),
                                String.valueOf(info.get("profile_image_url")), platform);
                        engine.sendRequest();
                        showLoading("正在登录...");
                    }
                });
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                showToast("授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                showToast("授权取消");
            }
        });
    }

    /**
     * 与 ValidateActivity 相同：成功则保存用户并通知登录
     */
    @Override
    public void onEventMainThread(DataEvent event) {
        // The event tag must be non-null for equals. Replies for other tags are ignored, and the
        // loading dialog is dismissed for every reply that matches, whatever its type.
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                case LOGIN_SUCCESS:
                    // A success reply whose data is not a UserModel is treated as a failure.
                    if (event.data instanceof UserModel) {
                        showToast("登录成功");
                        PrefsUtil.write(this, "KEY_RL_LOGINED", true);
                        UserModel userModel = (UserModel) event.data;
                        // Stored in the database so MainActivity can restore it on the next start,
                        // which it does only while KEY_RL_LOGINED is true.
                        userModel.save();
                        UserManager.getInstance().setUserModel(userModel);
                        // This LoginEvent is also delivered to this screen, where the handler
                        // below finishes it.
                        EventBus.getDefault().post(new LoginEvent(true));
                    } else {
                        PrefsUtil.write(this, "KEY_RL_LOGINED", false);
                        showToast("登录失败");
                    }
                    break;
                case LOGIN_FAILURE:
                    PrefsUtil.write(this, "KEY_RL_LOGINED", false);
                    // The failure payload is shown as it is; a null payload shows "null".
                    showToast(String.valueOf(event.data));
                    break;
            }
        }
    }

    @Override
    public void onEventMainThread(LoginEvent event) {
        // 其他界面(如手机验证)登录成功也关闭本界面
        if (event.isLogin) {
            finish();
        }
    }
}
