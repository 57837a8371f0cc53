/*
 * Serializable comment record holding the text, the commenter's id, name and avatar, and a
 * creation time. Strings start as "" and numbers at 0, so a model that was never filled has empty
 * text, a time of 0 and a commenter id of 0.
 */
package com.calrizo.maquillage.model;

import java.io.Serializable;

/**
 * 评论
 */
public class CommentModel implements Serializable {
    /**
     * 评论ID
     */
    private int id;

    /**
     * 内容
     */
    private String content = "";

    /**
     * 评论人ID
     */
    private int createId;

    /**
     * 评论人名字
     */
    private String createName = "";

    /**
     * 评论人头像
     */
    private String createUrlHead = "";

    /**
     * 评论时间（毫秒）
     */
    private long createTime;

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCreateId() {
        return createId;
    }

    public void setCreateId(int createId) {
        this.createId = createId;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getCreateUrlHead() {
        return createUrlHead;
    }

    public void setCreateUrlHead(String createUrlHead) {
        this.createUrlHead = createUrlHead;
    }

    /**
     * Returned as a raw long; turning it into a readable date happens outside this class.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
