// Stand-in for the Mediav ad SDK's Mvad (com.mediav.ads.sdk.core): native ads for a slot, which the
// stand-in API server (the app's api_url setting) holds as files/ad/mvad_<slotId>.json.
package com.mediav.ads.sdk.core;

import android.app.Activity;

import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

public class Mvad {
	private static String adUrl;

	public static void initNativeAd(Activity activity, String slotId, boolean testMode) {
		String server = activity.getString(activity.getResources().getIdentifier("api_url", "string", activity.getPackageName()));
		adUrl = server + "files/ad/mvad_" + slotId + ".json";
	}

	/** 取一条原生广告（阻塞，在工作线程调用）；取不到时为 null */
	public static MvNativeAd getAd() {
		try {
			Scanner in = new Scanner(new URL(adUrl).openStream(), "UTF-8").useDelimiter("\\A");
			MvNativeAd ad = new MvNativeAd(new JSONObject(in.next()));
			in.close();
			return ad;
		} catch (Exception e) {
			return null;
		}
	}
}
