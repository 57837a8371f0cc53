/*
 * Serializable data for banners and recommended items, with static helpers that convert single
 * models and lists to and from JSON through Gson. Gson maps each field by its Java name, such as
 * "imgUrl" or "createUrlHead", so JSON keys and these field names must stay in step. Every helper
 * returns null for null input without calling Gson.
 */
package com.calrizo.maquillage.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Banner、推荐模块、推荐图片
 */
public class BannerModel implements Serializable {
    /**
     * ID
     */
    private int id;

    /**
     * 类型
     */
    private int type;

    /**
     * 标题
     */
    private String title = "";

    /**
     * 副标题
     */
    private String subtitle = "";

    /**
     * 图片
     */
    private String imgUrl = "";

    /**
     * 链接
     */
    private String linkUrl = "";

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

    /**
     * Stored as a raw int; this class gives its values no meaning.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * BannerAdapter loads this into each banner page.
     */
    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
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

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public static String toJson(BannerModel model) {
        // Creates a new Gson on each call. The output holds every field, including "" strings and
        // zero counts.
        return model == null ? null : new Gson().toJson(model);
    }

    public static BannerModel fromJson(String json) {
        // Gson builds the object through the class's implicit no-argument constructor, so fields
        // missing from the JSON keep their defaults: "" for strings and 0 for numbers.
        return json == null ? null : new Gson().fromJson(json, BannerModel.class);
    }

    public static String toJsons(ArrayList<BannerModel> models) {
        // The anonymous TypeToken subclass keeps the element type that erasure would otherwise
        // drop, so each entry is written as a BannerModel. Example: a list of two banners becomes
        // a JSON array of two objects.
        return models == null ? null : new Gson().toJson(models, new TypeToken<ArrayList<BannerModel>>() {
        }.getType());
    }

    public static ArrayList<BannerModel> fromJsons(String json) {
        // Uses the same TypeToken on input so that Gson builds BannerModel items instead of
        // generic maps. The input "[]" gives an empty list, not null.
        return json == null ? null : new Gson().<ArrayList<BannerModel>>fromJson(json, new TypeToken<ArrayList<BannerModel>>() {
        }.getType());
    }
}
