/*
 * Serializable unboxing-experience post holding its HTML content, labels, the reviewed goods,
 * author details, follow state and counters. Serializing it also serializes the embedded
 * GoodsModel, so that type must stay Serializable too. Strings default to "", but labels and
 * goodsModel default to null, so callers must check them.
 */
package com.calrizo.maquillage.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 开箱体验
 */
public class ExperienceModel implements Serializable {
    /**
     * ID
     */
    private int id;

    /**
     * 标题
     */
    private String title = "";

    /**
     * 内容（HTML）
     */
    private String content = "";

    /**
     * 图片
     */
    private String urlLogo = "";

    /**
     * 分享链接
     */
    private String shareUrl = "";

    /**
     * 标签
     */
    private ArrayList<String> labels;

    /**
     * 体验的化妆品
     */
    private GoodsModel goodsModel;

    /**
     * 发布人ID
     */
    private int createId;

    /**
     * 发布人名字
     */
    private String createName = "";

    /**
     * 发布人头像
     */
    private String createUrlHead = "";

    /**
     * 是否已关注发布人
     */
    private boolean isFollow;

    /**
     * 评论数
     */
    private int commentCount;

    /**
     * 分享数
     */
    private int shareCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrlLogo() {
        return urlLogo;
    }

    public void setUrlLogo(String urlLogo) {
        this.urlLogo = urlLogo;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this model. It is null
     * until a list is set.
     */
    public ArrayList<String> getLabels() {
        return labels;
    }

    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
    }

    /**
     * Null until set, so code that goes from an experience to its goods must check for null first.
     */
    public GoodsModel getGoodsModel() {
        return goodsModel;
    }

    public void setGoodsModel(GoodsModel goodsModel) {
        this.goodsModel = goodsModel;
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
     * False until setIsFollow(true) is called; nothing in this class changes it otherwise.
     */
    public boolean isFollow() {
        return isFollow;
    }

    public void setIsFollow(boolean isFollow) {
        this.isFollow = isFollow;
    }

    /**
     * Counters are stored exactly as given, with no bounds check.
     */
    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getShareCount() {
        return shareCount;
    }
}
