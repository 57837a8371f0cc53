// Stand-in for the Adsame ad SDK's AdsameManager (com.adsame.main): keeps the publish id for the
// bundled SDK code and finds the ad server, which is the app's api_url setting.
package com.adsame.main;

import android.content.Context;

import com.a.network.DomainFetcher;

import java.net.MalformedURLException;
import java.net.URL;

public class AdsameManager {
	/** 广告服务地址：应用的 api_url 设置，第一次 getUrl 时读取 */
	public static String serverUrl;

	public static void setPublishID(String publishId) {
		DomainFetcher.publicId = publishId;
	}

	/** 应用从不打开SDK的调试日志 */
	public static boolean getDebug() {
		return false;
	}

	/** 把相对地址解析为广告服务上的地址；绝对地址不变 */
	public static String getUrl(Context context, String path) {
		if (serverUrl == null) {
			serverUrl = context.getString(context.getResources().getIdentifier("api_url", "string", context.getPackageName()));
		}
		try {
			return new URL(new URL(serverUrl), path).toString();
		} catch (MalformedURLException e) {
			return path;
		}
	}
}
