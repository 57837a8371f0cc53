package com.calrizo.maquillage.model;

import com.calrizo.maquillage.RLDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

/**
 * 用户（登录的用户保存在数据库里，下次启动时读回）
 */
@Table(database = RLDatabase.class)
public class UserModel extends BaseModel implements Serializable, Cloneable {
    /**
     * 用户ID
     */
    @PrimaryKey
    private int id;

    /**
     * 名字
     */
    @Column
    private String name = "";

    /**
     * 头像
     */
    @Column
    private String urlHead = "";

    /**
     * 生日（毫秒）
     */
    @Column
    private long birthday;

    /**
     * 手机号
     */
    @Column
    private String phone = "";

    /**
     * 邮箱
     */
    @Column
    private String email = "";

    /**
     * 肤质
     */
    @Column
    private String skin = "";

    /**
     * 肤质标签ID
     */
    @Column
    private String skinTag = "";

    /**
     * 达人等级
     */
    @Column
    private int level;

    /**
     * 简介
     */
    @Column
    private String intro = "";

    /**
     * 开箱数
     */
    @Column
    private int experienceCount;

    /**
     * 试用数
     */
    @Column
    private int trialCount;

    /**
     * 关注数
     */
    @Column
    private int followCount;

    /**
     * 粉丝数
     */
    @Column
    private int fansCount;

    /**
     * 收货地址
     */
    @Column
    private AddressModel addressModel;

    /**
     * 是否已关注
     */
    private boolean isFollow;

    /**
     * 最新动态
     */
    private String dynamic = "";

    /**
     * 动态时间（毫秒）
     */
    private long time;

    /**
     * 达人排名
     */
    private int ranking;

    /**
     * 排名上升
     */
    private int upNum;

    /**
     * 排名下降
     */
    private int downNum;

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

    public String getUrlHead() {
        return urlHead;
    }

    public void setUrlHead(String urlHead) {
        this.urlHead = urlHead;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    public String getSkinTag() {
        return skinTag;
    }

    public void setSkinTag(String skinTag) {
        this.skinTag = skinTag;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getIntro() {
        return intro;
    }

    public int getExperienceCount() {
        return experienceCount;
    }

    public void setExperienceCount(int experienceCount) {
        this.experienceCount = experienceCount;
    }

    public int getTrialCount() {
        return trialCount;
    }

    public void setTrialCount(int trialCount) {
        this.trialCount = trialCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public AddressModel getAddressModel() {
        return addressModel;
    }

    public void setAddressModel(AddressModel addressModel) {
        this.addressModel = addressModel;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public void setIsFollow(boolean isFollow) {
        this.isFollow = isFollow;
    }

    public String getDynamic() {
        return dynamic;
    }

    public void setDynamic(String dynamic) {
        this.dynamic = dynamic;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public int getUpNum() {
        return upNum;
    }

    public void setUpNum(int upNum) {
        this.upNum = upNum;
    }

    public int getDownNum() {
        return downNum;
    }

    public void setDownNum(int downNum) {
        this.downNum = downNum;
    }

    /**
     * 复制一份，收货地址也一并复制，改动副本不影响原对象
     */
    @Override
    public UserModel clone() {
        try {
            UserModel model = (UserModel) super.clone();
            if (addressModel != null) {
                model.addressModel = addressModel.clone();
            }
            return model;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
