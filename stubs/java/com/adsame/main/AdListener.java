// Stand-in for the Adsame ad SDK's AdListener (com.adsame.main): what a banner ad tells the app.
package com.adsame.main;

public interface AdListener {
	void onSwitchAd();

	void onReceiveFailed(AdsameBannerAd ad, int errorCode);

	/** bannerId 为显示的素材ID */
	void onReceiveAd(AdsameBannerAd ad, int bannerId);

	/** 返回 true 表示应用已处理点击，否则广告打开点击地址 */
	boolean onClickAd(String url);
}
