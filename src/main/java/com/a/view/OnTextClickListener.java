/*
 * Callback that RichTextView's handler or onClick calls when its text is tapped.
 */
package com.a.view;

public interface OnTextClickListener {
	public void onTextClick(RichTextView view);
}
