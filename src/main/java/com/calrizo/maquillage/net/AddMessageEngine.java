/*
 * Sends either a private message to another user (user/addMessage) or feedback (user/addFeedback);
 * the constructor picks the endpoint from Type. The sender id is read from UserManager once. Each
 * setParams variant adds that id together with the content. Success and failure map to the
 * ADD_MESSAGE events.
 */
package com.calrizo.maquillage.net;

import android.support.annotation.NonNull;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.UserManager;

/**
 * 添加消息
 */
public class AddMessageEngine extends BaseEngine {
    /**
     * 类型
     */
    public enum Type {
        FRIEND,
        SYSTEM
    }

    /**
     * 用户ID
     */
    private int userId = UserManager.getInstance().isLogin() ?
            UserManager.getInstance().getUserModel().getId() : 0;

    /**
     * 构造函数
     */
    public AddMessageEngine(@NonNull String tag, @NonNull Type type) {
        super(tag);
        switch (type) {
            case FRIEND:
                setRequestInfo("user", "addMessage");
                break;
            case SYSTEM:
                setRequestInfo("user", "addFeedback");
                break;
        }
    }

    /**
     * 朋友-设置参数
     *
     * @param toId    目标用户ID
     * @param content 消息内容
     */
    public void setParamsFriend(int toId, String content) {
        // toid is the recipient's user id, sent as a decimal string.
        putParams("toid", String.valueOf(toId));
        putParams("content", content, true);
        putParams("uid", String.valueOf(userId));
    }

    /**
     * 系统-设置参数
     *
     * @param content 消息内容
     */
    public void setParamsSystem(String content) {
        putParams("content", content, true);
        putParams("uid", String.valueOf(userId));
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.ADD_MESSAGE_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.ADD_MESSAGE_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Returns null for every response.
        return null;
    }
}
