/*
 * ImageView that loads its picture from a URL. setImageUrl takes a bitmap from MemoryBitmapCache
 * or starts a BitmapLoadThread, which calls fetchBitmap and posts the result to uiHandler;
 * ImageViewHandler then sets it on the handler's thread. The retries counter is shared with that
 * thread, which also reads the url field to build cache keys. OutOfMemoryError while setting
 * images is caught here.
 */
package com.a.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.adsdk.util.MemoryBitmapCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class UrlImageView extends ImageView {
	
	private OnBitmapListener listener;
	String url;
	final Handler uiHandler = new ImageViewHandler(this);
	
	int retries = 0;
	private int width;
	private int height;

	public UrlImageView(Context context){
		super(context);
	}

	public UrlImageView(Context context, String url) {
		super(context);
		this.url = url;
	}

	/**
	 * Returns null on any exception or OutOfMemoryError, and when BitmapFactory cannot decode the
	 * bytes; BitmapLoadThread treats null as a failed attempt and retries.
	 */
	Bitmap fetchBitmap(String urlString) {
		InputStream is = null;
		try {
			is = new URL(urlString).openStream();
			byte[] bins = readStream(is);
			return BitmapFactory.decodeByteArray(bins, 0, bins.length);
		} catch(OutOfMemoryError oom) {
			oom.printStackTrace();
		}catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

	/**
	 * Copies the whole stream in 1024-byte chunks; an empty stream yields an empty array, which
	 * fetchBitmap decodes to null.
	 */
	private static byte[] readStream(InputStream is) throws IOException {
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int len = 0;
		while ((len = is.read(buff, 0, 1024)) != -1) {
			swapStream.write(buff, 0, len);
			swapStream.flush();
		}
		return swapStream.toByteArray();
	}

	public final void setListener(OnBitmapListener listener) {
		this.listener = listener;
	}

	public final void setImageUrl(String url, String key) {
		// The memory cache is keyed by the field url from the constructor (the cache folder) and the
		// key, as BitmapLoadThread stores it; the load below fetches the url argument.
		Bitmap bmp = MemoryBitmapCache.getInstance().get(this.url, key, true);
		// A cache hit is still posted through uiHandler rather than set directly, so it is applied
		// the same way as a downloaded bitmap.
		if (bmp != null) {
			Message msg = new Message();
			msg.obj = bmp;
			uiHandler.sendMessage(msg);
		} else {
			new BitmapLoadThread(this, url, key).start();
		}
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		}
		catch (Exception e) {
		}
		// Keeps the last non-zero size in width and height.
		int w = getWidth();
		int h = getHeight();
		if (w > 0 && h > 0) {
			width = w;
			height = h;
		}
	}
	
	@Override
	public final void setImageBitmap(Bitmap bmp) {
		try {
			// The listener is told only after the bitmap is set; on OutOfMemoryError it is not
			// called, and a collection is requested instead.
			super.setImageBitmap(bmp);
			if (this.listener != null) {
				this.listener.onBitmapLoaded(bmp);
			}
		} catch (OutOfMemoryError e) {
			System.gc();
		}
	}

	@Override
	public final void setImageDrawable(Drawable drawable) {
		try {
			super.setImageDrawable(drawable);
		} catch (OutOfMemoryError e) {
			System.gc();
		}
	}
	
}
