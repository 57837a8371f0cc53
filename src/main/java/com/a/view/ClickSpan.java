/*
 * Clickable span for RichTextView: a tap posts an empty message to the owner's handler, which
 * calls the text-click listener.
 */
package com.a.view;

import android.os.Message;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.adsdk.model.TextConfig;

final class ClickSpan extends ClickableSpan {
	
	private RichTextView owner;
	private TextConfig info;

	ClickSpan(RichTextView owner, TextConfig info) {
		super();
		this.owner = owner;
		this.info = info;
	}
	
	@Override
	public final void onClick(View widget) {
		Message msg = new Message();
    	owner.handler.sendMessage(msg);
	}

	@Override
	public final void updateDrawState(TextPaint ds) {
		if (info.underline == 0) {
			ds.setUnderlineText(false);
		}
	}

	
}
