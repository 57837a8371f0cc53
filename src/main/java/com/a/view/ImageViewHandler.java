package com.a.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;

/**
 * Handler created on the thread that builds the view; it applies bitmaps posted from loader
 * threads.
 */
final class ImageViewHandler extends Handler {
	
	private UrlImageView owner;

	ImageViewHandler(UrlImageView owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// Anything that is not a Bitmap is cast to Bitmap[], so another message type fails with a
		// ClassCastException.
		if (msg.obj instanceof Bitmap) {
			owner.setImageBitmap((Bitmap) msg.obj);
		} else {
			// a pair of bitmaps: normal and pressed state
			Bitmap[] bmps = (Bitmap[]) msg.obj;
			BitmapDrawable normal = new BitmapDrawable(owner.getResources(), bmps[0]);
			BitmapDrawable pressed = new BitmapDrawable(owner.getResources(), bmps[1]);
			StateListDrawable stateListDrawable = new StateListDrawable();  
			// Pressed enabled shows the second bitmap and other enabled states the first; the first
			// matching state wins, so the pressed one is added first.
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed );  
			stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, normal );  
			owner.setImageDrawable(stateListDrawable);
		}
	}
}
