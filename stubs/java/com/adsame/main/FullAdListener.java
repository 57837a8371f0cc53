// Stand-in for the Adsame ad SDK's FullAdListener (com.adsame.main): what a full-screen ad tells
// the app.
package com.adsame.main;

public interface FullAdListener {
	void onShowFullAd();

	void onDismissFullAd();

	/** 返回 true 表示应用已处理点击，否则广告打开点击地址 */
	boolean onClickFullAd(String url);

	/** 布局已加载，可以 show；width 为屏幕宽度 */
	void onReadyFullAd(int width);

	void onFailedFullAd(int errorCode);
}
