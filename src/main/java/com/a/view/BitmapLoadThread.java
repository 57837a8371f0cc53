package com.a.view;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.format.DateUtils;

import com.adsdk.util.MemoryBitmapCache;
import com.zallaria.FileCache;

/**
 * Fetches a bitmap for a UrlImageView, retrying on failure, then stores it in memory and file
 * caches.
 */
final class BitmapLoadThread extends Thread {

	private UrlImageView owner;
	private String url;
	private String key;
	
	BitmapLoadThread(UrlImageView owner, String url, String key) {
		super();
		this.owner = owner;
		this.url = url;
		this.key = key;
	}
	
	@Override
	public final void run() {
		// up to three attempts, waiting between failed ones
		owner.retries = 3;
		while (owner.retries > 0) {
			try {
				Bitmap bmp = owner.fetchBitmap(url);
				if (bmp != null) {
					owner.retries = 0;
					// The memory entry is keyed by the view's url and the key, as setImageUrl reads it.
					MemoryBitmapCache.getInstance().put(owner.url, key, true, bmp);
					Message msg = new Message();
					msg.obj = bmp;
					owner.uiHandler.sendMessage(msg);
					
					// The file write comes after posting, so the bitmap is shown without waiting
					// for it.
					FileCache.getInstance().saveBitmap(owner.url, key, bmp);
				} else {
					--owner.retries;
					// Thirty seconds between failed attempts, so three failures take about ninety
					// seconds.
					Thread.sleep(DateUtils.MINUTE_IN_MILLIS/2);
				}
			} catch (Exception e) {
			}
		}
	}
}
