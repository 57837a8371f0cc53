/*
 * Serializable holder for one promotional activity's id, title, image and link. String fields
 * start as "" rather than null, so getImage and getUrl return non-null unless a setter stored
 * null.
 */
package com.calrizo.maquillage.model;

import java.io.Serializable;

/**
 * 活动
 */
public class ActivityModel implements Serializable {
    /**
     * 活动ID
     */
    private int id;

    /**
     * 标题
     */
    private String title = "";

    /**
     * 图片
     */
    private String image = "";

    /**
     * 活动链接
     */
    private String url = "";

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
