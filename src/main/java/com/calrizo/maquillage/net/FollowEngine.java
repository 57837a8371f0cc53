/*
 * Follows or unfollows another user through user/follow by POST. The index passed to the
 * constructor is kept, and parseResult returns it instead of reading the response. This lets the
 * result identify which item the request was made for.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;

/**
 * 关注
 */
public class FollowEngine extends BaseEngine {
    /**
     * 事件序号
     */
    private int index;

    /**
     * 构造函数
     *
     * @param tag   标签
     * @param index 事件序号
     */
    public FollowEngine(String tag, int index) {
        super(tag, "user", "follow");
        this.index = index;
    }

    /**
     * 设置参数
     *
     * @param userId        用户ID
     * @param followUserID  关注用户ID
     * @param isFollow      是否关注
     */
    public void setParams(int userId, int followUserID, boolean isFollow) {
        putParams("uid", String.valueOf(userId));
        putParams("followId", String.valueOf(followUserID));
        // opt is "1" to follow and "0" to unfollow.
        putParams("opt", String.valueOf(isFollow ? 1 : 0));
    }

    @Override
    public void sendRequest() {
        super.sendRequest(BaseEngine.Method.POST);
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.FOLLOW_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.FOLLOW_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Ignores the body and returns the stored index, boxed as an Integer.
        return index;
    }
}
