/*
 * Background thread that reads url fully into memory, saves the bytes in FileCache under the
 * task's url field and the key, then posts a ByteArrayInputStream over them to the handler.
 */
package com.a.view;

import android.os.Handler;
import android.os.Message;

import com.zallaria.FileCache;
import com.zallaria.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

final class ImageDownloadThread extends Thread {
	
	private LoadTask task;
	private String url;
	private String key;
	private Handler handler;

	ImageDownloadThread(LoadTask task, String url, String key, Handler handler) {
		super();
		this.task = task;
		this.url = url;
		this.key = key;
		this.handler  = handler;
	}
	
	@Override
	public final void run() {
		// Any exception while opening, reading or saving ends the thread through the catch below,
		// and no message is sent.
		try {
			task.retries = 3;
			while (task.retries > 0) {
				InputStream in = new URL(url).openStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n = 0;
				while (-1 != (n=in.read(buffer))) {
					out.write(buffer, 0, n);
				}
				in.close();
				byte[] bins = out.toByteArray();
				
				InputStream bytesIn = new ByteArrayInputStream(bins);
				Logger.log(task.retries+" request bitmap="+bytesIn);
				
				if (bins != null) {
					FileCache.getInstance().saveBytes(task.url, key, bins);
				}

				// Setting retries to 0 ends the loop after the first successful pass, so the body
				// runs at most once.
				task.retries = 0;
				Message msg = new Message();
				msg.obj = bytesIn;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
		}
	}
}
