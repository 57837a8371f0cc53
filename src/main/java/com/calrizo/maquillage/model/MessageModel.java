/*
 * Serializable private-message summary that names the other party by id, name and avatar, with the
 * message text and its time. RouteManager hands it to MessageDetailActivity under the "data"
 * extra. Strings start as "" and numbers at 0.
 */
package com.calrizo.maquillage.model;

import java.io.Serializable;

/**
 * 私信
 */
public class MessageModel implements Serializable {
    /**
     * 私信ID
     */
    private int id;

    /**
     * 对方用户ID
     */
    private int toUserId;

    /**
     * 对方名字
     */
    private String name = "";

    /**
     * 对方头像
     */
    private String urlHead = "";

    /**
     * 内容
     */
    private String content = "";

    /**
     * 时间（毫秒）
     */
    private long time;

    public void setId(int id) {
        this.id = id;
    }

    public int getToUserId() {
        return toUserId;
    }

    public void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrlHead() {
        return urlHead;
    }

    public void setUrlHead(String urlHead) {
        this.urlHead = urlHead;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returned as a raw millisecond long, which is 0 until set.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
