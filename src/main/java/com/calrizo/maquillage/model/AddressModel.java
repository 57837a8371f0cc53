/*
 * Serializable, cloneable shipping address made of six text fields that default to "". isComplete
 * checks that every field is filled. clone gives a copy that can be edited without touching the
 * original.
 */
package com.calrizo.maquillage.model;

import java.io.Serializable;

/**
 * 收货地址
 */
public class AddressModel implements Serializable, Cloneable {
    /**
     * 收货人
     */
    private String receiverName = "";

    /**
     * 收货人手机号
     */
    private String receiverPhone = "";

    /**
     * 省
     */
    private String provName = "";

    /**
     * 市
     */
    private String cityName = "";

    /**
     * 详细地址
     */
    private String detail = "";

    /**
     * 邮编
     */
    private String zipCode = "";

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getProvName() {
        return provName;
    }

    public void setProvName(String provName) {
        this.provName = provName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * 收货信息是否填写完整（保存地址时要求的各项都不为空）
     */
    public boolean isComplete() {
        // Calls length() on all six fields, so none of them may be null. A string of spaces counts
        // as filled. Example: every field set but zipCode "" returns false.
        return receiverName.length() > 0 && receiverPhone.length() > 0 && provName.length() > 0
                && cityName.length() > 0 && detail.length() > 0 && zipCode.length() > 0;
    }

    @Override
    public AddressModel clone() {
        try {
            return (AddressModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
