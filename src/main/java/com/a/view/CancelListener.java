/*
 * Cancels the given JsResult when its dialog is cancelled; the owner argument is accepted but not
 * kept.
 */
package com.a.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class CancelListener implements DialogInterface.OnCancelListener {
	
	private JsResult result;

	CancelListener(JsChromeClient owner, JsResult result) {
		this.result = result;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		result.cancel();
	}

}
