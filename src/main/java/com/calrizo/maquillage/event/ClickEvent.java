/*
 * Value object that pairs an event type with the clicked view and an optional payload.
 * BaseFragment subscribers receive it through EventBus on the main thread. All three fields are
 * public and can be changed after construction.
 */
package com.calrizo.maquillage.event;

import android.view.View;

/**
 * 点击事件：类型、被点击的View、附带数据
 */
public class ClickEvent {

    public Type type;
    public View view;
    public Object data;

    public ClickEvent(Type type, View view, Object data) {
        this.type = type;
        this.view = view;
        this.data = data;
    }

    public enum Type {
        //侧边菜单
        MENU,
        //切换Tab
        TRIAL, EXPERIENCE, MASTER, ACTIVITY, MY,
        //首页标签、搜索热词
        HOME_LABEL, HOT_WORD,
        //申请试用返回
        ADD_TRIAL_BACK,
        //关注
        FOLLOW_BRAND, FOLLOW_GOODS, FOLLOW_SEARCH, FOLLOW_MASTER, FOLLOW_MY_FANS, FOLLOW_MY_FOLLOW,
        FOLLOW_EXPERIENCE, FOLLOW_EXPERIENCE_BRAND, FOLLOW_EXPERIENCE_GOODS
    }
}
