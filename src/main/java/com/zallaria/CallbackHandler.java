/*
 * Relays a message's object to the callback's listener on the handler's thread; the message is
 * dropped when there is no listener.
 */
package com.zallaria;

import android.os.Handler;
import android.os.Message;

/**
 * 回调代理
 */
final class CallbackHandler extends Handler {
	private CacheCallback callback;

	CallbackHandler(CacheCallback callback){
		super();
		this.callback = callback;
	}
	
	public final void handleMessage(Message msg) {
		if (this.callback.listener != null) {
			this.callback.listener.onComplete(msg.obj);
		}
	}
}
