/*
 * Shows the page's JavaScript alert, confirm and prompt calls as native AlertDialogs and passes
 * the other WebChromeClient callbacks to the default implementation. Each dialog handler returns
 * true, telling the WebView the dialog is handled here and the JsResult will be completed here.
 * The small listener classes carry that result to the dialog's buttons and cancel event.
 */
package com.a.view;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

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
	public final boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, android.os.Message resultMsg) {
		return super.onCreateWindow(view, dialog, userGesture, resultMsg);
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle("").setMessage(message).setPositiveButton("\u786e\u5B9A", null);
		// Consuming every key, together with setCancelable(false), leaves the button as the only
		// way to close this dialog.
		builder.setOnKeyListener(new ConsumeKeyListener(this));
		builder.setCancelable(false);
		builder.create().show();
		// The alert result is confirmed at once, before the user taps, so the script resumes while
		// the dialog is still shown; the null button listener just closes it.
		result.confirm();
		return true;
	}

	@Override
	public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		return super.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		// "title#message" sets a dialog title
		String[] parts = message.split("#");
		String title = "";
		if (parts.length > 1) {
			title = parts[0];
			message = parts[1];
		}
		builder.setTitle(title).setMessage(message).setPositiveButton("\u786e\u5B9A", new ConfirmClickListener(this, result))
		.setNeutralButton("\u53D6\u6D88", new CancelClickListener(this, result));
		builder.setOnCancelListener(new CancelListener(this, result));
		// LogKeyListener consumes every key, so the back key does not cancel this dialog.
		builder.setOnKeyListener(new LogKeyListener(this));
		builder.create().show();

		return true;
	}

	@Override
	public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {

		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

		builder.setTitle("").setMessage(message);
		EditText editText = new EditText(view.getContext());
		editText.setSingleLine();
		editText.setText(defaultValue);
		builder.setView(editText);
		// The edit text goes with the result to PromptConfirmClickListener; the neutral button
		// cancels the prompt.
		builder.setPositiveButton("\u786e\u5B9A", new PromptConfirmClickListener(this, result, editText)).setNeutralButton("\u53D6\u6D88", new CancelClickListener(this, result));
		builder.setOnKeyListener(new ConsumeKeyListener(this));
		builder.create().show();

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
