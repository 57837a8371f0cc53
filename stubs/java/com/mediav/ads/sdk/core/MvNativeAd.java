// Stand-in for the Mediav ad SDK's MvNativeAd (com.mediav.ads.sdk.core): one native ad's content.
package com.mediav.ads.sdk.core;

import org.json.JSONObject;

public class MvNativeAd {
	private JSONObject content;

	MvNativeAd(JSONObject content) {
		this.content = content;
	}

	/** 广告内容字段，如 contentimg（图片地址） */
	public JSONObject getContent() {
		return content;
	}
}
