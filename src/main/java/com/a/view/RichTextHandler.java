/*
 * Handler on the constructing thread's looper that receives ClickSpan's tap messages and calls the
 * RichTextView's listener, if one is set.
 */
package com.a.view;

import android.os.Handler;
import android.os.Message;

final class RichTextHandler extends Handler {
	
	private RichTextView owner;

	RichTextHandler(RichTextView owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		if (owner.listener != null) {
			owner.listener.onTextClick(owner);
		}
	}
}
