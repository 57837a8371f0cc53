/*
 * Posts a comment on an article to the user/addCommentToArticle endpoint. setParams fills uid,
 * aid, content and username, sendRequest sends them by POST, and the outcome is reported as
 * ADD_COMMENT_SUCCESS or ADD_COMMENT_FAILURE.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;

/**
 * 添加评论
 */
public class AddCommentEngine extends BaseEngine {
    /**
     * 构造函数
     */
    public AddCommentEngine(String tag) {
        super(tag, "user", "addCommentToArticle");
    }

    /**
     * The user's name is sent under the "username" key.
     */
    public void setParams(int uid, int aid, String content, String userName) {
        // Ids are sent as decimal strings, e.g. 42 becomes "42".
        putParams("uid", String.valueOf(uid));
        putParams("aid", String.valueOf(aid));
        putParams("content", content);
        putParams("username", userName);
    }

    @Override
    public void sendRequest() {
        super.sendRequest(BaseEngine.Method.POST);
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.ADD_COMMENT_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.ADD_COMMENT_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Returns null for every response body, so no data is extracted from it.
        return null;
    }
}
