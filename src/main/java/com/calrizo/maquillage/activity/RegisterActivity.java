/*
 * Collects a phone number, nickname, password with confirmation, email and verification code,
 * checks them locally, and submits them through RegisterEngine. The code button sends a
 * GetValidateCodeEngine request for the entered phone and then locks itself behind a 60-second
 * CountDownTimer. Both engines are tagged with getRequestTag(). onEventMainThread reacts only to
 * DataEvents carrying that tag: it closes the loading dialog, then finishes on success or shows
 * the failure text.
 */
package com.calrizo.maquillage.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.net.GetValidateCodeEngine;
import com.calrizo.maquillage.net.RegisterEngine;
import com.up72.library.utils.StringUtil;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Disabled while the resend countdown runs; its label then shows the remaining seconds.
     */
    private Button btnValidate;
    private EditText etPhone,etNick,etPwd,etPwds,etMail,etValidate;
    private CheckBox cbSelect;
    /**
     * Re-read from the field on each code or register click, so it reflects the text at click
     * time.
     */
    private String phone;
    /**
     * Kept so onDestroy can cancel the countdown; null until the first code request.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initTitle(R.drawable.ic_back,"注册");
        findViewById(R.id.tvProtocol).setOnClickListener(this);
        btnValidate = (Button) findViewById(R.id.btnValidate);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        btnValidate.setOnClickListener(this);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etNick = (EditText) findViewById(R.id.etNick);
        etPwd = (EditText) findViewById(R.id.etPwd);
        etPwds = (EditText) findViewById(R.id.etPwds);
        etMail = (EditText) findViewById(R.id.etMail);
        etValidate = (EditText) findViewById(R.id.etValidate);
        cbSelect = (CheckBox) findViewById(R.id.cbSelect);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnValidate:
                phone = etPhone.getText().toString().trim();
                // An empty field is rejected before the format check so each case gets its own
                // message.
                if(phone.length()<1){
                    showToast("请填手机号~");
                    return;
                }else if(!StringUtil.checkMobileNO(phone)){
                    showToast("请填写正确手机号");
                    return;
                }
                // The request is sent before the button is locked; nothing here re-enables the
                // button early, so it stays disabled until the countdown ends whatever the
                // response.
                GetValidateCodeEngine validateCodeEngine = new GetValidateCodeEngine(getRequestTag());
                validateCodeEngine.setParams(phone);
                validateCodeEngine.sendRequest();
                btnValidate.setEnabled(false);
                // 60,000 ms in total with 1,000 ms ticks. With 59,400 ms left the label shows 59,
                // because integer division drops the remainder. onFinish restores the label and
                // enables the button.
                timer = new CountDownTimer(60*1000,1000){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        btnValidate.setText(millisUntilFinished/1000+"秒后重发");
                    }

                    @Override
                    public void onFinish() {
                        btnValidate.setEnabled(true);
                        btnValidate.setText("发送验证码");
                    }
                }.start();
                break;
            case R.id.tvProtocol:
                RouteManager.getInstance().toProtocol(this);
                break;
            case R.id.btnRegister:
                phone = etPhone.getText().toString().trim();
                String nick = etNick.getText().toString().trim();
                String pwd = etPwd.getText().toString().trim();
                String pwds = etPwds.getText().toString().trim();
                String mail = etMail.getText().toString().trim();
                String validate = etValidate.getText().toString().trim();
                // Checks run in a fixed order and only the first failing one shows a message.
                // Every field is checked for emptiness first, then the password match, the
                // agreement checkbox, the phone format and the email format. The request goes out
                // only when all of them pass.
                if(StringUtil.isEmpty(phone)){
                    showToast("请输入手机号~");
                }else if(StringUtil.isEmpty(nick)){
                    showToast("请输入昵称~");
                }else if(StringUtil.isEmpty(pwd)){
                    showToast("请输入密码~");
                }else if(StringUtil.isEmpty(pwds)){
                    showToast("请输入确认密码~");
                }else if(StringUtil.isEmpty(mail)){
                    showToast("请输入邮箱~");
                }else if(StringUtil.isEmpty(validate)){
                    showToast("请输入验证码~");
                }else if(!pwd.equals(pwds)){
                    showToast("密码输入不一致~");
                }else if(!cbSelect.isChecked()){
                    showToast("未接受协议~");
                }else if(!StringUtil.checkMobileNO(phone)){
                    showToast("请输入正确手机号");
                }else if(!StringUtil.checkEmail(mail)){
                    showToast("请输入正确邮箱");
                }else{
                    RegisterEngine engine = new RegisterEngine(getRequestTag());
                    engine.setParams(phone,nick,mail,pwd,validate);
                    engine.sendRequest();
                    // The dialog stays up until a DataEvent with this screen's tag reaches
                    // onEventMainThread.
                    showLoading("正在注册...");
                }
                break;
        }
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        super.onEventMainThread(event);
        // Events from other screens' requests are ignored by comparing the tag.
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                case REGISTER_SUCCESS:
                    showToast("注册成功");
                    finish();
                    break;
                case REGISTER_FAILURE:
                    // On failure event.data is shown as text, so it must be non-null here.
                    showToast(event.data.toString());
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks so the callbacks no longer touch the button after the activity is
        // gone.
        if(timer!=null) timer.cancel();
        super.onDestroy();
    }
}
