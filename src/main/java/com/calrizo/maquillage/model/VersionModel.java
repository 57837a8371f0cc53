package com.calrizo.maquillage.model;

import java.io.Serializable;

/**
 * 版本信息
 */
public class VersionModel implements Serializable {
    /**
     * 版本号
     */
    private int versionCode;

    /**
     * 版本名
     */
    private String versionName = "";

    /**
     * 更新说明
     */
    private String content = "";

    /**
     * 下载地址
     */
    private String appUrl = "";

    /**
     * 是否强制更新
     */
    private boolean must;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public boolean isMust() {
        return must;
    }

    public void setMust(boolean must) {
        this.must = must;
    }
}
