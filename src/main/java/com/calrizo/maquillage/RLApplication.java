/*
 * Initializes DBFlow, UP72System and JPush once when the application process starts, so they are
 * ready before any activity runs.
 */
package com.calrizo.maquillage;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.up72.library.UP72System;

public class RLApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FlowManager.init(this);
        UP72System.init(this);// 初始化UP72System
        JPushInterface.init(this);
    }
}
