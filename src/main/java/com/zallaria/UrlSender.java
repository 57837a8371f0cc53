/*
 * Sends queued URLs as GET requests on one background worker thread, which is created with the
 * singleton. enqueue appends URLs and wakes the worker, which sends one URL every 100 ms and waits
 * on the worker thread's monitor while the queue is empty.
 */
package com.zallaria;

import com.adsame.main.AdsameBannerAd;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 后台上报器
 */
public final class UrlSender implements Runnable {
	/**
	 * 唯一的实例
	 */
	private static UrlSender instance = null;

	/**
	 * 执行线程
	 */
	private Thread worker;
	/**
	 * 发送队列
	 */
	private List queue = Collections.synchronizedList(new ArrayList());
	/**
	 * 运行状态
	 */
	private boolean running = true;

	/**
	 * 构造函数
	 */
	private UrlSender() {
		running = true;
		worker = new Thread(this);
		worker.start();
	}

	/**
	 * 获取唯一的实例
	 */
	public static UrlSender getInstance() {
		if (instance == null) {
			instance = new UrlSender();
		}

		return instance;
	}

	/**
	 * 开启URL连接
	 */
	public static String requestUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(6000);
		conn.setReadTimeout(6000);

		try {
			conn.getResponseCode();
		} catch (Exception ex) {

		}
		conn.disconnect();

		return "";
	}

	/**
	 * 添加待发送的URL
	 */
	public final void enqueue(ArrayList urls) {
		for(int i=0,size=urls.size();i<size;i++){
			String url = (String)urls.get(i);
			queue.add(url);
		}

		synchronized (worker) {
			worker.notify();
		}
	}

	public final void shutdown() {
		try {
			queue.clear();
			running = false;
			// The interrupt breaks wait or sleep; the exception is swallowed, and the loop exits
			// because running is false.
			worker.interrupt();
			instance = null;
		} catch (Exception ex) {

		}
	}

	public final void run() {
		while (running) {
			try {
				if (queue.size() > 0) {
					String url = (String) queue.remove(0);
					AdsameBannerAd.TestTrackCount++;
					requestUrl(url);
					Thread.sleep(100);
				} else {
					synchronized (worker) {
						// Re-checking under the lock catches a URL added after the outer check; a
						// URL added after this check is not lost, because enqueue's notify must
						// wait until wait releases the lock.
						if (queue.size() == 0) {
							worker.wait();
						}
					}
				}
			} catch (Exception ex) {

			}
		}
	}
}
