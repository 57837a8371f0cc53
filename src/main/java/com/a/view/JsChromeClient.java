package com.a.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

/**
 * WebChromeClient that shows JavaScript alert, confirm and prompt as native dialogs.
 */
public final class JsChromeClient extends WebChromeClient {

	@Override
	public final void onCloseWindow(WebView view) {
		super.onCloseWindow(view);
	}

	@Override
	public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
		super.onConsoleMessage(message, lineNumber, sourceID);
	}

	@Override
	public final boolean onCreateWindow(WebView view1, boolean dialog, boolean userGesture, android.os.Message resultMsg) {
		return super.onCreateWindow(view1, dialog, userGesture, resultMsg);
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
		b.setTitle("").setMessage(message).setPositiveButton("\u786e\u5B9A", null);
		DialogInterface.OnKeyListener onKeyListener = new ConsumeKeyListener(this);
		b.setOnKeyListener(onKeyListener);
		b.setCancelable(false);
		b.create().show();
		// The alert is confirmed immediately, so the script continues without waiting for the
		// dialog.
		result.confirm();
		return true;
	}

	@Override
	public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		return super.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		AlertDialog.Builder b = new android.app.AlertDialog.Builder(view.getContext());
		// "title#message" sets a dialog title
		String[] parts = message.split("#");
		String title = "";
		if (parts.length > 1) {
			title = parts[0];
			message = parts[1];
		}
		// Both buttons and cancelling complete the result, so the script is not left waiting.
		b.setTitle(title).setMessage(message).setPositiveButton("\u786e\u5B9A", new ConfirmClickListener(this, result))
		.setNeutralButton("\u53D6\u6D88", new CancelClickListener(this, result));
		DialogInterface.OnCancelListener listner = new CancelListener(this, result);
		b.setOnCancelListener(listner);
		DialogInterface.OnKeyListener onKeyListener = new LogKeyListener(this);
		// The key listener consumes every key, including back, so the dialog cannot be cancelled
		// that way.
		b.setOnKeyListener(onKeyListener);
		b.create().show();

		return true;
	}

	@Override
	public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue1, final JsPromptResult result) {

		AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());

		b.setTitle("").setMessage(message);
		EditText editText = new EditText(view.getContext());
		editText.setSingleLine();
		editText.setText(defaultValue1);
		b.setView(editText);
		// Confirming passes the edit text content; the neutral button cancels the prompt.
		b.setPositiveButton("\u786e\u5B9A", new PromptConfirmClickListener(this, result, editText)).setNeutralButton("\u53D6\u6D88", new CancelClickListener(this, result));
		DialogInterface.OnKeyListener onKeyListener = new ConsumeKeyListener(this);
		b.setOnKeyListener(onKeyListener);
		b.create().show();

		return true;

	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public final void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
	}

	@Override
	public final void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
	}

	@Override
	public final void onRequestFocus(WebView view) {
		super.onRequestFocus(view);
	}

}
