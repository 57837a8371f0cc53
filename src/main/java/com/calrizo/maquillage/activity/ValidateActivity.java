/*
 * Logs a user in with a phone number and a verification code. Tapping the code button checks the
 * number, requests a code and disables the button for a 60-second countdown. Tapping login checks
 * both fields and sends the login request under this screen's request tag. A successful reply
 * stores the user and posts a LoginEvent, and the screen finishes when a LoginEvent reporting a
 * login reaches its handler.
 */
package com.calrizo.maquillage.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.event.LoginEvent;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.net.GetValidateCodeEngine;
import com.calrizo.maquillage.net.LoginEngine;
import com.up72.library.utils.PrefsUtil;
import com.up72.library.utils.StringUtil;

import de.greenrobot.event.EventBus;

public class ValidateActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhone, etVercode;
    private TextView tvValidateCode;
    /**
     * Holds the latest countdown so onDestroy can stop it; its callbacks write to tvValidateCode.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etVercode = (EditText) findViewById(R.id.etVercode);
        tvValidateCode = (TextView) findViewById(R.id.tvVercode);
        tvValidateCode.setOnClickListener(this);
        findViewById(R.id.tvLogin).setOnClickListener(this);
        init();
    }

    private void init() {
        initTitle(R.drawable.ic_back, "手机验证");
    }

    @Override
    public void onClick(View v) {
        // The phone is read and trimmed on every click, so both branches check the same value.
        String phone = etPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tvLogin:
                String vercode = etVercode.getText().toString().trim();
                // Checks run in order: empty phone, empty code, then phone format, so only the
                // first problem found is toasted.
                if (phone.length() < 1) {
                    showToast("请填手机号~");
                } else if (vercode.length() < 1) {
                    showToast("请填写验证码~");
                } else if (!StringUtil.checkMobileNO(phone)) {
                    showToast("请填写正确手机号~");
                } else {
                    LoginEngine loginEngine = new LoginEngine(getRequestTag(), LoginEngine.Type.PHONE);
                    loginEngine.setParamsPhone(phone, vercode);
                    loginEngine.sendRequest();
                    showLoading("正在登录...");
                }
                break;

            case R.id.tvVercode:
                if (phone.length() < 1) {
                    showToast("请填手机号~");
                } else if (!StringUtil.checkMobileNO(phone)) {
                    showToast("请填写正确手机号");
                } else {
                    GetValidateCodeEngine getValidateCodeEngine = new GetValidateCodeEngine(getRequestTag());
                    getValidateCodeEngine.setParams(phone);
                    getValidateCodeEngine.sendRequest();
                    // A disabled view receives no clicks, so only one countdown runs at a time;
                    // the countdown starts as soon as the request is sent, whatever the reply
                    // turns out to be.
                    tvValidateCode.setEnabled(false);
                    timer = new CountDownTimer(60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Integer division truncates, so 59,999 ms left shows 59.
                            tvValidateCode.setText(millisUntilFinished / 1000 + "秒后重发");
                        }

                        @Override
                        public void onFinish() {
                            tvValidateCode.setEnabled(true);
                            tvValidateCode.setText("发送验证码");
                        }
                    }.start();
                }
                break;
        }
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                case LOGIN_SUCCESS:
                    if (event.data != null) {
                        showToast("登录成功");
                        // The login flag is written on every reply: true only here, false on a
                        // null payload or a failure.
                        PrefsUtil.write(this, "KEY_RL_LOGINED", true);
                        // The payload is cast without a type check, so a LOGIN_SUCCESS reply must
                        // carry a UserModel.
                        UserModel userModel = (UserModel) event.data;
                        userModel.save();
                        UserManager.getInstance().setUserModel(userModel);
                        // A LoginEvent with isLogin true is what the handler below finishes this
                        // screen on.
                        EventBus.getDefault().post(new LoginEvent(true));
                    } else {
                        PrefsUtil.write(this, "KEY_RL_LOGINED", false);
                        showToast("登录失败");
                    }
                    break;
                case LOGIN_FAILURE:
                    PrefsUtil.write(this, "KEY_RL_LOGINED", false);
                    showToast(event.data.toString());
                    break;
            }
        }
    }

    @Override
    public void onEventMainThread(LoginEvent event) {
        if (event.isLogin) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A CountDownTimer keeps running until cancelled, so this stops ticks from writing to the
        // view after the screen is gone.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }
}
