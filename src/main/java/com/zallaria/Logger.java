package com.zallaria;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.a.network.Listener;
import com.adsame.main.AdsameManager;

/**
 * 工具：网络状态、数字和颜色解析、调试日志、文件下载
 */
public final class Logger {

	/**
	 * 网络类型：0 无网络，否则为 ConnectivityManager 的类型加一
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null || !info.isConnected() ? 0 : info.getType() + 1;
	}

	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 日志文件以写入时的时间戳命名
	 */
	public static long parseTimestamp(String fileName) {
		return parseLong(fileName);
	}

	/**
	 * "#rrggbb" 或 "#aarrggbb"（可省略"#"），无法解析时返回 def
	 */
	public static int parseColor(String color, int def) {
		try {
			return Color.parseColor(color.startsWith("#") ? color : "#" + color);
		} catch (Exception e) {
			return def;
		}
	}

	public static void log(String msg) {
		if (AdsameManager.getDebug()) {
			Log.d("adsame", msg);
		}
	}

	public static int dpToPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 后台下载 url（zip包）到缓存目录 dir，解压后命名为 fileName；完成后在调用线程回调 listener（可为null）
	 */
	public static void download(String url, String dir, String fileName, Listener listener) {
		new DownloadThread(new CacheCallback(listener), url, dir, fileName).start();
	}
}
