/*
 * Carries the outcome of one app operation as a Type, a string tag and an untyped payload. All
 * three are public mutable fields, and the constructor stores them without any checks. Because
 * data is a plain Object, a receiver has to cast it according to the Type.
 */
package com.calrizo.maquillage.event;

public class DataEvent {

    public Type type;
    /**
     * Stored exactly as passed, with no check for null or format.
     */
    public String tag;
    /**
     * May be any object or null. Its class depends on which Type was sent.
     */
    public Object data;

    public DataEvent(Type type, String tag, Object data) {
        this.type = type;
        this.tag = tag;
        this.data = data;
    }

    /**
     * Every operation has a paired _SUCCESS and _FAILURE constant, grouped by feature under the
     * Chinese section comments.
     */
    public enum Type {
        //首页
        GET_BANNERS_SUCCESS, GET_BANNERS_FAILURE, GET_RECOMMENDS_SUCCESS, GET_RECOMMENDS_FAILURE, GET_RECOMM_MODULES_SUCCESS,
        /**
         * The recommendation entries cover three separate requests for recommendation lists,
         * modules and images, each with its own pair.
         */
        GET_RECOMM_MODULES_FAILURE, GET_RECOMM_IMAGE_SUCCESS, GET_RECOMM_IMAGE_FAILURE, GET_LABELS_SUCCESS, GET_LABELS_FAILURE,
        GET_HOT_BRAND_SUCCESS, GET_HOT_BRAND_FAILURE, GET_HOT_GOODS_SUCCESS, GET_HOT_GOODS_FAILURE,
        //开箱
        GET_EXPERIENCES_SUCCESS, GET_EXPERIENCES_FAILURE, GET_EXPERIENCE_DETAIL_SUCCESS, GET_EXPERIENCE_DETAIL_FAILURE,
        //搜索
        GET_HOT_WORDS_SUCCESS, GET_HOT_WORDS_FAILURE, SEARCH_GOODS_SUCCESS, SEARCH_GOODS_FAILURE,
        SEARCH_EXPERIENCE_SUCCESS, SEARCH_EXPERIENCE_FAILURE, SEARCH_USER_SUCCESS, SEARCH_USER_FAILURE,
        //试用
        GET_ACTIVITY_SUCCESS, GET_ACTIVITY_FAILURE, GET_TRIALS_SUCCESS, GET_TRIALS_FAILURE,
        /**
         * FOLLOW_SUCCESS and FOLLOW_FAILURE are separate constants from the GET_FOLLOW pair
         * further down, so receivers must match the exact name.
         */
        FOLLOW_SUCCESS, FOLLOW_FAILURE, GET_MY_TRIAL_SUCCESS, GET_MY_TRIAL_FAILURE, LOGISTICS_SUCCESS, LOGISTICS_FAILURE,
        //登陆
        LOGIN_SUCCESS, LOGIN_FAILURE,
        //详情
        GET_GOODS_DETAIL_SUCCESS, GET_GOODS_DETAIL_FAILURE, GET_TRIAL_DETAIL_SUCCESS, GET_TRIAL_DETAIL_FAILURE,
        GET_BRAND_DETAIL_SUCCESS, GET_BRAND_DETAIL_FAILURE,
        //用户信息
        UPDATE_USER_SUCCESS, UPDATE_USER_FAILURE, REGISTER_SUCCESS, REGISTER_FAILURE,
        /**
         * GET_USER sits in the same user group as UPDATE_USER and REGISTER but has its own pair.
         */
        GET_USER_SUCCESS, GET_USER_FAILURE,
        //品牌详情
        GET_BRAND_GOODS_SUCCESS, GET_BRAND_GOODS_FAILURE, GET_BRAND_GOODS_LABELS_SUCCESS, GET_BRAND_GOODS_LABELS_FAILURE,
        //达人
        GET_MASTER_DYNAMIC_SUCCESS, GET_MASTER_DYNAMIC_FAILURE, GET_HOT_MASTER_SUCCESS, GET_HOT_MASTER_FAILURE,
        /**
         * The master group has list, dynamic and hot-master requests, plus GET_FOLLOW and GET_FANS
         * for the two user lists.
         */
        GET_MASTER_LIST_SUCCESS, GET_MASTER_LIST_FAILURE, GET_FOLLOW_SUCCESS, GET_FOLLOW_FAILURE,
        GET_FANS_SUCCESS, GET_FANS_FAILURE,
        //短信验证码
        GET_VALIDATE_CODE_SUCCESS, GET_VALIDATE_CODE_FAILURE,
        //申请试用
        ADD_TRIAL_SUCCESS, ADD_TRIAL_FAILURE,
        //评论
        GET_COMMENTS_SUCCESS, GET_COMMENTS_FAILURE,
        /**
         * Fetching comments and adding a comment are reported as two distinct pairs.
         */
        ADD_COMMENT_SUCCESS, ADD_COMMENT_FAILURE,
        //区域列表
        GET_AREA_LIST_SUCCESS, GET_AREA_LIST_FAILURE,
        /**
         * Saving an address is grouped with the area list constants but has its own pair.
         */
        SAVE_ADDRESS_SUCCESS, SAVE_ADDRESS_FAILURE,
        //评分数据
        GET_SCORE_LABELS_SUCCESS, GET_SCORE_LABELS_FAILURE,
        //上传图片
        UPLOAD_FILE_SUCCESS, UPLOAD_FILE_FAILURE,
        //添加开箱
        ADD_EXPERIENCE_SUCCESS, ADD_EXPERIENCE_FAILURE,
        //版本
        VERSION_SUCCESS, VERSION_FAILURE,
        //私信列表
        GET_MESSAGES_SUCCESS, GET_MESSAGES_FAILURE,
        //发送私信
        ADD_MESSAGE_SUCCESS, ADD_MESSAGE_FAILURE
    }


}
