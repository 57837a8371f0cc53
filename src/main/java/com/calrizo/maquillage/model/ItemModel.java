/*
 * Wraps one row of a mixed list: an int type code taken from the ITEM_* constants (10001 to
 * 10022), paired with an untyped data payload. Each type expects its own payload class. Static
 * Gson helpers turn a whole ArrayList<ItemModel> into JSON and back, using an explicit TypeToken
 * so the generic list type is kept.
 */
package com.calrizo.maquillage.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 数据模型
 */
public class ItemModel  {
    /**
     * 推荐
     */
    public static final int ITEM_RECOMMEND = 10001;

    /**
     * 标题
     */
    public static final int ITEM_TITLE = 10002;

    /**
     * 品牌
     */
    public static final int ITEM_HOME_BRAND = 10003;

    /**
     * 化妆品
     */
    public static final int ITEM_HOME_GOODS = 10004;

    /**
     * Hot单词
     */
    public static final int ITEM_HOT_WORD = 10005;

    /**
     * 化妆品
     */
    public static final int ITEM_GOODS = 10006;

    /**
     * 体验活动
     */
    public static final int ITEM_EXPERIENCE = 10007;

    /**
     * 搜索用户
     */
    public static final int ITEM_SEARCH_USER = 10008;

    /**
     * 更多
     */
    public static final int ITEM_MORE = 10009;

    /**
     * 分割线
     */
    public static final int ITEM_DIVIDER = 10010;

    /**
     * 体验分享文本
     */
    public static final int ITEM_TEXT = 10011;

    /**
     * 体验试用的UserHead
     */
    public static final int ITEM_EXPERIENCE_TRIAL = 10012;

    /**
     * 网页
     */
    public static final int ITEM_WEBVIEW = 10013;

    /**
     * 用户V类型的头
     */
    public static final int ITEM_USER_HEAD = 10014;

    /**
     * ViewPager
     */
    public static final int ITEM_VIEWPAGER = 10015;

    /**
     * 虚线
     */
    public static final int ITEM_LINE = 10016;

    /**
     * 用户体验
     */
    public static final int ITEM_USER_EXPERIENCE = 10017;

    /**
     * 关注
     */
    public static final int ITEM_FOLLOW = 10018;

    /**
     * 粉丝
     */
    public static final int ITEM_FANS = 10019;

    /**
     * 评论
     */
    public static final int ITEM_COMMENT = 10020;

    /**
     * 消息-我
     */
    public static final int ITEM_MESSAGE_MY = 10021;

    /**
     * 消息-别人
     */
    public static final int ITEM_MESSAGE_OTHER = 10022;

    /**
     * 类型
     */
    public int type;

    /**
     * 数据
     */
    public Object data;

    /**
     * 构造函数
     *
     * @param type 类型
     * @param data 数据
     */
    public ItemModel(int type, Object data) {
        // Nothing ties type to data, so callers must pair each constant with the payload class
        // they later cast data back to.
        this.type = type;
        this.data = data;
    }

    /**
     * json
     *
     * @param model 实体
     * @return json
     */
    public static String toJsons(ArrayList<ItemModel> model) {
        Gson gson = new Gson();
        // The TypeToken gives Gson the declared list type, while each data value is written from
        // its runtime class.
        return gson.toJson(model,
                new TypeToken<ArrayList<ItemModel>>() {
                }.getType());
    }

    public static ArrayList<ItemModel> fromJsons(String json) {
        Gson gson = new Gson();
        // Because data is declared Object, Gson cannot restore the payload's original class. A
        // JSON object in data comes back as a map and numbers come back as Double, not as the
        // model that was written.
        return gson.fromJson(json, new TypeToken<ArrayList<ItemModel>>() {
        }.getType());
    }
}
