/*
 * Dialog key listener that reports every key as handled, so keys such as back never reach the
 * dialog.
 */
package com.a.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ConsumeKeyListener implements DialogInterface.OnKeyListener {

	ConsumeKeyListener(JsChromeClient jsChromeClient) {}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		return true;
	}

}
