/*
 * Holds the current user's UserModel in one process-wide instance that is created when the class
 * loads. A user counts as logged in exactly when that model is non-null. Callers may read the
 * shared model directly or take a clone of it.
 */
package com.calrizo.maquillage.manager;

import com.calrizo.maquillage.model.UserModel;

public class UserManager {
    /**
     * 实体对象
     */
    private static UserManager instance = new UserManager();

    /**
     * 用户信息
     */
    private UserModel userModel;

    /**
     * 私有化构造方法
     */
    private UserManager() {
    }

    /**
     * 获取实体对象
     *
     * @return 实体
     */
    public static UserManager getInstance() {
        return instance;
    }

    /**
     * 判断用户是否登录
     *
     * @return 是否登录
     */
    public boolean isLogin() {
        return userModel != null;
    }

    /**
     * 获取用户信息
     *
     * @return 用户信息
     */
    public UserModel getUserModel() {
        return userModel;
    }

    public UserModel getUserModelClone() {
        // Hands out userModel.clone() rather than the shared reference, and returns null when no
        // user is set.
        return userModel == null ? null : userModel.clone();
    }

    /**
     * 设置用户信息
     *
     * @param userModel 用户信息
     */
    public void setUserModel(UserModel userModel) {
        // Storing null here makes isLogin() return false until a model is set again.
        this.userModel = userModel;
    }
}
