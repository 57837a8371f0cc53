/*
 * Looks up a domain for the static publicId on an AsyncTask and sends it to the caller's Handler
 * as a Message whose obj is the domain string. A domain already in FileCache is posted at once,
 * and the server's domain.php JSON is still fetched afterwards. The fetched domain is posted only
 * when nothing was cached, so the handler gets at most one message per task. Any non-empty fetched
 * domain is written back to the cache in onPostExecute. publicId must be set before construction,
 * or the constructor logs an error and neither keeps the handler nor starts the task.
 */
package com.a.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.adsame.main.AdsameManager;
import com.zallaria.FileCache;

import org.json.JSONObject;

public final class DomainFetcher extends AsyncTask {

	public static String publicId = null;

	private Handler handler = null;

	/**
	 * Construction starts the task at once, so the handler must be ready to receive before this
	 * returns.
	 */
	public DomainFetcher(Handler handler) {
		if (publicId == null || publicId.length() == 0) {
			Log.e("publicshID", "请输入正确的publicshID");
			return;
		}
		this.handler = handler;
		this.execute(new String[0]);
	}

	/**
	 * 获取域名
	 */
	private String fetchDomain() {
		String domain = null;
		try {
			boolean isCached = false;
			String cache = FileCache.getInstance().readString("publicid",
					publicId);
			// A cache hit is posted first, but the network request still runs so the cached value
			// can be refreshed.
			if (cache != null && cache.length() > 0) {
				postResult(cache);
				isCached = true;
			}
			// 获取域名
			String url = AdsameManager.serverUrl + "domain.php?id="
					+ publicId;
			// Any failure in opening, reading or parsing lands in the catch below, so null is
			// returned and onPostExecute skips the cache write.
			String json = LayoutLoader.readStream(LayoutLoader.openStream(url));
			JSONObject jo = new JSONObject(json);
			domain = LayoutLoader.optString(jo.getJSONObject("info"), "domain");
			if (!isCached && domain != null && domain.length() > 0) {
				postResult(domain);
			}
			Log.i("RequestDomain", domain);
		} catch (Exception e) {
			e.printStackTrace();
			domain = null;
		}
		return domain;
	}

	/**
	 * Called on the background thread; the Handler delivers the message on its own looper thread.
	 */
	private void postResult(String domain) {
		Message message = new Message();
		message.obj = domain;
		handler.sendMessage(message);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return fetchDomain();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Runs on the main thread with fetchDomain's return value; only a non-empty domain
		// overwrites the cached entry.
		String domain = (String) result;
		try {
			if (domain != null && domain.length() > 0) {
				if (FileCache.getInstance() != null)
					FileCache.getInstance().saveString("publicid", publicId,
							domain);
			}
			super.onPostExecute(domain);
		} catch (Exception e) {
		}
	}
}
