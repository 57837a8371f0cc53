/*
 * Dialog button listener that cancels the given JsResult when clicked; the owner argument is
 * accepted but not kept.
 */
package com.a.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class CancelClickListener implements DialogInterface.OnClickListener {
	
	private JsResult result;

	CancelClickListener(JsChromeClient owner, JsResult result) {
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}

}
