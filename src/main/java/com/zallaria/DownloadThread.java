/*
 * Downloads a URL on its own thread, stores it in FileCache, unzips it, renames the extracted
 * entry to the requested name and deletes the downloaded archive. The outcome is posted as a
 * Boolean message to the callback's handler: true only when the rename succeeded, and false on any
 * failure.
 */
package com.zallaria;

import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * 下载器
 */
final class DownloadThread extends Thread {
	private CacheCallback callback;
	private String url;
	private String dir;
	private String fileName;

	DownloadThread(CacheCallback callback, String url, String dir, String fileName) {
		super();
		this.callback = callback;
		this.url = url;
		this.dir = dir;
		this.fileName = fileName;
	}

	public final void run() {
		InputStream inputStrm = null;
		try {
			URL downloadLink = new URL(this.url);

			// 从网络读取数据
			inputStrm = downloadLink.openStream();
			// The whole body is buffered in memory in 4 KB reads before anything is written.
			ByteArrayOutputStream outputStrm = new ByteArrayOutputStream();
			byte[] temp = new byte[4096];

			int count = inputStrm.read(temp);
			while (count != -1) {
				outputStrm.write(temp, 0, count);
				count = inputStrm.read(temp);
			}

			// 取出缓存中字节数组
			byte[] buffer = outputStrm.toByteArray();

			// 存储到缓存中
			String fName = FileCache.fileNameFromUrl(this.url);
			File file = FileCache.getInstance().saveBytes(this.dir, fName, buffer);

			boolean succeed = FileCache.getInstance().unzipAndRename(dir, fName, this.fileName);
			FileCache.getInstance().deleteFile(file);

			// 消息通知及回调
			Message msg = new Message();
			msg.obj = succeed;
			this.callback.handler.sendMessage(msg);
		} catch (Exception e) {
			// 下载失败同样回调，结果为 false
			this.callback.handler.sendMessage(this.callback.handler.obtainMessage(0, false));
		} finally {
			if (inputStrm != null) {
				try {
					inputStrm.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
