/*
 * Callback that UrlImageView calls after a bitmap has been set on it.
 */
package com.a.view;

import android.graphics.Bitmap;

public interface OnBitmapListener {
	public void onBitmapLoaded(Bitmap bmp);
}
