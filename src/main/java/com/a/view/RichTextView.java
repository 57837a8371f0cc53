/*
 * Frame layout holding one styled TextView built from a TextConfig. The whole text carries a
 * ClickSpan, and a tap on it is turned into a message for RichTextHandler, which calls the
 * OnTextClickListener given to setListener. The TextView itself is neither clickable nor
 * focusable; LinkMovementMethod is what delivers taps to the span.
 */
package com.a.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adsdk.model.TextConfig;

public final class RichTextView extends FrameLayout implements View.OnClickListener {
	
	OnTextClickListener listener;
	/**
	 * Created during construction, so it binds to that thread's looper; constructing on a thread
	 * without a looper would throw.
	 */
	Handler handler = new RichTextHandler(this);
	
	public RichTextView(Context context, final TextConfig info) {
		super(context);
		this.setBackgroundColor(info.getBackgroundColor());
		TextView textView = new TextView(context);
		SpannableString spannable = new SpannableString(info.text);
		int start = 0;
		int end = info.text.length();
		// The span runs from 0 to the text length, so a tap anywhere on the text counts.
		spannable.setSpan(new ClickSpan(this, info), start, end , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannable);
		textView.setBackgroundColor(Color.TRANSPARENT);
		textView.setTextColor(info.getTextColor());
		textView.setLinkTextColor(info.getTextColor());
		if (info.textSize > 0) {
			textView.setTextSize(info.textSize);
		}
		// Flags combine: bold and italic both non-zero give NORMAL|BOLD|ITALIC, which equals
		// BOLD_ITALIC.
		int style = Typeface.NORMAL;
		if (info.bold != 0) {
			style |= Typeface.BOLD;
		}
		if (info.italic != 0) {
			style |= Typeface.ITALIC;
		}
		textView.setTypeface(Typeface.DEFAULT, style);
		// Underline is set on the paint here; ClickSpan only turns it off when underline is 0, so
		// the two agree.
		if (info.underline != 0) {
			textView.getPaint().setUnderlineText(true);
		}
		textView.setFocusable(false);
        textView.setClickable(false);
        textView.setLongClickable(false);
        textView.setFocusableInTouchMode(false);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.TOP);
        addView(textView, params);
	}
	
	public final void setListener(OnTextClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(View v) {
		if (listener != null) {
			listener.onTextClick(this);
		}
	}
}
