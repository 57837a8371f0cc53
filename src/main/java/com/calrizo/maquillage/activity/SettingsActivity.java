/*
 * Shows the current user's nickname and skin and routes each settings row to its screen. The
 * address row branches on login state and on whether the address is complete. Logout clears the
 * stored login flag and the user, posts LoginEvent(false) on EventBus, and returns to
 * MainActivity's home tab. A LoginEvent with isLogin true re-reads the user into the labels.
 */
package com.calrizo.maquillage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.event.LoginEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.MessageModel;
import com.calrizo.maquillage.model.UserModel;
import com.up72.library.utils.PrefsUtil;

import de.greenrobot.event.EventBus;

/**
 * 我的设置
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener{

    private TextView tvNickname,tvAdreess,tvSkin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initTitle(R.drawable.ic_back,"我的设置");
        tvNickname = (TextView) findViewById(R.id.tvNickname);
        tvAdreess = (TextView) findViewById(R.id.tvAdreess);
        tvSkin = (TextView) findViewById(R.id.tvSkin);
        findViewById(R.id.layNick).setOnClickListener(this);
        findViewById(R.id.layAdreess).setOnClickListener(this);
        findViewById(R.id.laySkin).setOnClickListener(this);
        findViewById(R.id.layFeedback).setOnClickListener(this);
        findViewById(R.id.tvLogout).setOnClickListener(this);
        init();
    }

    /**
     * The user model is null when logged out, and the labels then keep their layout text.
     */
    private void init(){
        UserModel userModel =UserManager.getInstance().getUserModel();
        if(userModel!=null){
            tvNickname.setText(userModel.getName());
            tvSkin.setText(userModel.getSkin());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layNick:
                RouteManager.getInstance().toNickName(this);
                break;
            case R.id.laySkin:
                RouteManager.getInstance().toSkin(this);
                break;
            case R.id.layAdreess:
                // Logged out, the login screen opens. A missing or incomplete address opens the
                // add-address screen; a complete one opens the address details.
                if(!UserManager.getInstance().isLogin()){
                    RouteManager.getInstance().toLogin(this);
                }else if(UserManager.getInstance().getUserModel().getAddressModel()==null||!UserManager.getInstance().getUserModel().getAddressModel().isComplete()){
                    // The router takes an Activity, so the clicked view's context is cast to one.
                    RouteManager.getInstance().toAddAddress((Activity)v.getContext());
                }else{
                    RouteManager.getInstance().toAddressInfo((Activity)v.getContext());
                }
                break;
            case R.id.layFeedback:
                // Feedback reuses the message detail screen with a model that carries only a name
                // and the SYSTEM type.
                MessageModel _model = new MessageModel();
                _model.setName("意见反馈");
                RouteManager.getInstance().toMessageDetail(this, _model, MessageDetailActivity.Type.SYSTEM);
                break;
            case R.id.tvLogout:
                // The flag is cleared first; the user model's delete() runs only when someone is
                // logged in.
                PrefsUtil.write(SettingsActivity.this, "KEY_RL_LOGINED", false);
                if(UserManager.getInstance().isLogin()){
                    UserManager.getInstance().getUserModel().delete();
                    UserManager.getInstance().setUserModel(null);
                }
                // Other subscribers are told of the logout; then the home tab opens and this
                // screen closes.
                EventBus.getDefault().post(new LoginEvent(false));
                RouteManager.getInstance().toMain(this, MainActivity.Type.HOME);
                finish();
                break;
        }
    }

    @Override
    public void onEventMainThread(LoginEvent event) {
        super.onEventMainThread(event);
        // Only a login refreshes the labels; a logout event leaves them as they are.
        if(event.isLogin){
            init();
        }
    }
}
