/*
 * Handler that passes each message's obj to the loader's listener and drops the message when no
 * listener is set.
 */
package com.a.network;

import android.os.Handler;
import android.os.Message;

/**
 * 在创建加载器的线程上把加载结果交给回调
 */
final class LayoutHandler extends Handler {
	private LayoutLoader loader;

	LayoutHandler(LayoutLoader loader) {
		super();
		this.loader = loader;
	}

	public final void handleMessage(Message msg) {
		if (loader.listener != null) {
			loader.listener.onComplete(msg.obj);
		}
	}
}
