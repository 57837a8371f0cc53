package com.zallaria;

import android.os.Handler;

import com.a.network.Listener;

/**
 * 下载完成的回调：handler 建在发起下载的线程上
 */
final class CacheCallback {
	Listener listener;
	Handler handler = new CallbackHandler(this);

	CacheCallback(Listener listener) {
		this.listener = listener;
	}
}
