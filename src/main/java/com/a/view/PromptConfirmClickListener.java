/*
 * Dialog button listener that answers a WebView JavaScript prompt with the text typed into the
 * dialog's EditText.
 */
package com.a.view;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

/**
 * Confirms the pending JavaScript prompt with the edit text's content.
 */
final class PromptConfirmClickListener implements DialogInterface.OnClickListener {

	private JsPromptResult result;
	private EditText editText;

	PromptConfirmClickListener(JsChromeClient owner, JsPromptResult result, EditText editText) {
		this.result = result;
		this.editText = editText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The text is read when the button is clicked, so all edits made before the click are
		// included.
		result.confirm(editText.getText().toString());
	}

}
