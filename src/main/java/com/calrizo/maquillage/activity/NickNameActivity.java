/*
 * Edits the signed-in user's nickname. Save sends UpdateUserEngine with the user id, the current
 * skin tag and the trimmed new name. On UPDATE_USER_SUCCESS a clone of the stored user model gets
 * the new name and is stored back, LoginEvent(true) is posted on the default EventBus, and the
 * screen closes.
 */
package com.calrizo.maquillage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.event.LoginEvent;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.net.UpdateUserEngine;

import de.greenrobot.event.EventBus;

public class NickNameActivity extends BaseActivity implements View.OnClickListener {

    private EditText etNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);

        initTitle(R.drawable.ic_back, "修改昵称");

        etNickName = (EditText) findViewById(R.id.etNickName);

        findViewById(R.id.tvCancel).setOnClickListener(this);
        findViewById(R.id.tvSave).setOnClickListener(this);

        // The field is filled with the current name only when a user is signed in.
        if(UserManager.getInstance().isLogin()){
            etNickName.setText(UserManager.getInstance().getUserModel().getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSave:
                String nickName = etNickName.getText().toString().trim();
                // An empty or whitespace-only name does nothing, not even a toast.
                if (nickName.length() > 0) {

                    UpdateUserEngine engine = new UpdateUserEngine(getRequestTag(), UpdateUserEngine.Type.NICK_AND_SKIN);
                    // The existing skin tag is sent back unchanged so this combined update keeps
                    // it.
                    engine.setParamsNickAndSkin(UserManager.getInstance().getUserModel().getId(), UserManager.getInstance().getUserModel().getSkinTag(), nickName);
                    engine.sendRequest();

                    showLoading("正在保存...");
                }
                break;
            case R.id.tvCancel:
                finish();
                break;
        }
    }

    @Override
    public void onEventMainThread(DataEvent e) {
        if (e.tag.equals(getRequestTag())) {
            cancelLoading();

            switch (e.type) {
                case UPDATE_USER_SUCCESS:
                    showToast("保存成功");

                    // The name is read from the field again when the response arrives, not taken
                    // from the request.
                    String nickName = etNickName.getText().toString().trim();
                    // The name is set on a clone, and the clone then replaces the stored model as
                    // a whole object.
                    UserModel userModel = UserManager.getInstance().getUserModelClone();
                    userModel.setName(nickName);
                    UserManager.getInstance().setUserModel(userModel);
                    EventBus.getDefault().post(new LoginEvent(true));

                    finish();
                    break;
                case UPDATE_USER_FAILURE:
                    showToast(e.data.toString());
                    break;
            }
        }
    }
}
