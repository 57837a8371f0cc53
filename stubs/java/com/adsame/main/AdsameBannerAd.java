// Stand-in for the Adsame ad SDK's AdsameBannerAd (com.adsame.main): a banner of the given size in
// pixels, loaded and drawn as AdsameView does. A failed layout load is retried by LayoutLoader.
package com.adsame.main;

import android.content.Context;
import android.view.ViewGroup;

import com.adsdk.model.AdContainer;

public class AdsameBannerAd extends AdsameView {
	/** UrlSender 已发出的上报数 */
	public static int TestTrackCount;

	private AdListener listener;

	public AdsameBannerAd(Context context, String spaceId, int width, int height) {
		super(context, spaceId, width, height);
		setLayoutParams(new ViewGroup.LayoutParams(width, height));
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
	void onLoaded() {
		AdContainer c = showContainer();
		if (listener != null) {
			listener.onReceiveAd(this, c.getBannerId());
		}
	}

	@Override
	void onFailed() {
		if (listener != null) {
			listener.onReceiveFailed(this, ERROR_LAYOUT);
		}
	}

	@Override
	boolean onAdClick(String url) {
		return listener != null && listener.onClickAd(url);
	}

	public void release() {
		stop();
	}
}
