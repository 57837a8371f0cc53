/*
 * Serializable data holder for one brand: its id, name, logo URL, introduction, product count and
 * the experience and trial sign-up counts, plus a share link. The string fields start empty and
 * shareUrl starts at a fixed default link, so the getters return non-null strings until a setter
 * stores null. The int counts start at zero. None of the setters check their input, so each getter
 * returns whatever value was last set.
 */
package com.calrizo.maquillage.model;

import java.io.Serializable;

/**
 * 品牌
 */
public class BrandModel implements Serializable {
    /**
     * 品牌ID
     */
    private int id;

    /**
     * 品牌名字
     */
    private String name = "";

    /**
     * 品牌图标
     */
    private String urlLogo = "";

    /**
     * 介绍
     */
    private String intro = "";

    /**
     * 化妆品数量
     */
    private int goodsCount;

    /**
     * 体验报名
     */
    private int experienceCount;

    /**
     * 试用报名
     */
    private int trialCount;

    /**
     * 分享链接
     */
    private String shareUrl = "http://m.shop.example/";

    /**
     * 获取品牌ID
     */
    public int getId() {
        return id;
    }

    /**
     * 设置品牌ID
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 获取品牌名字
     */
    public String getName() {
        return name;
    }

    /**
     * 设置品牌名字
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取品牌图标
     */
    public String getUrlLogo() {
        return urlLogo;
    }

    /**
     * 设置品牌图标
     */
    public void setUrlLogo(String urlLogo) {
        this.urlLogo = urlLogo;
    }

    /**
     * 获取介绍
     */
    public String getIntro() {
        return intro;
    }

    /**
     * 设置介绍
     */
    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * 获取化妆品数量
     */
    public int getGoodsCount() {
        return goodsCount;
    }

    /**
     * 设置化妆品数量
     */
    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    /**
     * 获取体验报名
     */
    public int getExperienceCount() {
        return experienceCount;
    }

    /**
     * 设置体验报名
     */
    public void setExperienceCount(int experienceCount) {
        this.experienceCount = experienceCount;
    }

    /**
     * 获取试用报名
     */
    public int getTrialCount() {
        return trialCount;
    }

    /**
     * 设置试用报名
     */
    public void setTrialCount(int trialCount) {
        this.trialCount = trialCount;
    }

    /**
     * 获取分享链接
     */
    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * 设置分享链接
     */
    public void setShareUrl(String shareUrl) {
        // Replaces the default share link. Passing null stores null, so getShareUrl() no longer
        // has a fallback value.
        this.shareUrl = shareUrl;
    }
}
