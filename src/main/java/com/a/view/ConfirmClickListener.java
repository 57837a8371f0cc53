/*
 * Dialog button listener that confirms the given JsResult when clicked; the owner argument is
 * accepted but not kept.
 */
package com.a.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	
	private JsResult result;

	ConfirmClickListener(JsChromeClient owner, JsResult result) {
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}

}
