/*
 * Dialog key listener for confirm dialogs: logs each key code and event, then reports the key as
 * handled so the dialog ignores it.
 */
package com.a.view;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

final class LogKeyListener implements DialogInterface.OnKeyListener {

	LogKeyListener(JsChromeClient owner) {}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		Log.v("onJsConfirm", "keyCode==" + keyCode + "event=" + event);
		return true;
	}

}
