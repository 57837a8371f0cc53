/*
 * Serializable goods record that also carries one trial campaign and, for the user's own trials,
 * shipping details. RouteManager passes it between screens under the "data" extra, so any new
 * field must be Serializable too. Strings default to "", numbers to 0, booleans to false and
 * labels to null. Setters store values as given, with no checks within a field or across fields,
 * such as between the trial counts or between the start and end times.
 */
package com.calrizo.maquillage.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 化妆品（试用）
 */
public class GoodsModel implements Serializable {
    /**
     * ID
     */
    private int id;

    /**
     * 名字
     */
    private String name = "";

    /**
     * 图片
     */
    private String urlLogo = "";

    /**
     * 品牌ID
     */
    private int brandId;

    /**
     * 品牌名字
     */
    private String brandName = "";

    /**
     * 分类
     */
    private String classify = "";

    /**
     * 规格
     */
    private String spec = "";

    /**
     * 参考价
     */
    private String price = "";

    /**
     * 评分
     */
    private float score;

    /**
     * 介绍（HTML）
     */
    private String intro = "";

    /**
     * 标签
     */
    private ArrayList<String> labels;

    /**
     * 分享链接
     */
    private String shareUrl = "";

    /**
     * 试用ID
     */
    private int trialId;

    /**
     * 试用名字
     */
    private String trialName = "";

    /**
     * 试用份数
     */
    private int count;

    /**
     * 申请人数
     */
    private int applyCount;

    /**
     * 试用数量
     */
    private int trialCount;

    /**
     * 扣除积分
     */
    private int deductCount;

    /**
     * 达人等级要求
     */
    private int level;

    /**
     * 开始时间（毫秒）
     */
    private long startTime;

    /**
     * 截止时间（毫秒）
     */
    private long endTime;

    /**
     * 是否已申请
     */
    private boolean apply;

    /**
     * 我的试用按钮类型：1填体验报告，2查看物流
     */
    private int btnType;

    /**
     * 我的试用状态
     */
    private int statType;

    /**
     * 快递公司
     */
    private String delivery = "";

    /**
     * 快递单号
     */
    private String deliverynum = "";

    /**
     * 物流信息链接
     */
    private String viewLogistics = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrlLogo() {
        return urlLogo;
    }

    public void setUrlLogo(String urlLogo) {
        this.urlLogo = urlLogo;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    /**
     * Kept as text, so the price is shown as received and is never parsed or rounded here.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * A float that starts at 0.0; no range is enforced.
     */
    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * Returns the stored list, not a copy. It is null until setLabels is called.
     */
    public ArrayList<String> getLabels() {
        return labels;
    }

    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getTrialId() {
        return trialId;
    }

    public void setTrialId(int trialId) {
        this.trialId = trialId;
    }

    public String getTrialName() {
        return trialName;
    }

    public void setTrialName(String trialName) {
        this.trialName = trialName;
    }

    /**
     * count, applyCount and trialCount are three separate ints, none derived from another, so
     * keeping them consistent is up to whoever sets them.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(int applyCount) {
        this.applyCount = applyCount;
    }

    public int getTrialCount() {
        return trialCount;
    }

    public void setTrialCount(int trialCount) {
        this.trialCount = trialCount;
    }

    public int getDeductCount() {
        return deductCount;
    }

    public void setDeductCount(int deductCount) {
        this.deductCount = deductCount;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Start and end are both millisecond longs, so they compare directly; each stays 0 until set.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * False until setApply(true) is called; this class never changes it by itself.
     */
    public boolean isApply() {
        return apply;
    }

    public void setApply(boolean apply) {
        this.apply = apply;
    }

    /**
     * The field comment names 1 and 2; the default 0 matches neither.
     */
    public int getBtnType() {
        return btnType;
    }

    public void setBtnType(int btnType) {
        this.btnType = btnType;
    }

    /**
     * Stored as a raw int; this class gives its values no meaning.
     */
    public int getStatType() {
        return statType;
    }

    public void setStatType(int statType) {
        this.statType = statType;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public void setDeliverynum(String deliverynum) {
        this.deliverynum = deliverynum;
    }

    /**
     * Holds the shipment tracking link, which is "" until set.
     */
    public String getViewLogistics() {
        return viewLogistics;
    }

    public void setViewLogistics(String viewLogistics) {
        this.viewLogistics = viewLogistics;
    }
}
