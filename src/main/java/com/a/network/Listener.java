/*
 * Callback that LayoutHandler calls with each message's payload object.
 */
package com.a.network;

/**
 * 加载完成的回调：布局加载传 LayoutConfig（失败为null），文件下载传是否成功
 */
public interface Listener {
	public void onComplete(Object result);
}
