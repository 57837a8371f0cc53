// Stand-in for the Adsame ad SDK's AdsameFullAd (com.adsame.main): a full-screen ad, loaded and
// drawn as AdsameView does. It is shown in the given parent for its container's interval (seconds)
// and dismissed then, on a click on it, or on its skip button.
package com.adsame.main;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adsdk.model.AdContainer;
import com.zallaria.Logger;

public class AdsameFullAd extends AdsameView implements Runnable {
	private FullAdListener listener;
	private TextView skip;
	private boolean dismissed;

	public AdsameFullAd(Context context, String spaceId) {
		super(context, spaceId, 0, 0);
		// 开屏等不起：加载失败不再重试
		loader.setRetryLimit(1);
	}

	public void setFullAdListener(FullAdListener listener) {
		this.listener = listener;
	}

	@Override
	void onLoaded() {
		if (listener != null) {
			listener.onReadyFullAd(getResources().getDisplayMetrics().widthPixels);
		}
	}

	@Override
	void onFailed() {
		if (listener != null) {
			listener.onFailedFullAd(ERROR_LAYOUT);
		}
	}

	public void show(ViewGroup parent) {
		AdContainer c = showContainer();
		if (config.closeButton == 1) {
			skip = new TextView(getContext());
			skip.setText("跳过");
			skip.setTextColor(Color.WHITE);
			skip.setBackgroundColor(0x80000000);
			if (config.closeButtonSize > 0) {
				skip.setTextSize(config.closeButtonSize);
			}
			int pad = Logger.dpToPx(getContext(), 8);
			skip.setPadding(pad * 2, pad, pad * 2, pad);
			skip.setOnClickListener(this);
			addView(skip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (listener != null) {
			listener.onShowFullAd();
		}
		postDelayed(this, c.getInterval() * DateUtils.SECOND_IN_MILLIS);
	}

	@Override
	boolean onAdClick(String url) {
		return listener != null && listener.onClickFullAd(url);
	}

	/** 点击广告或跳过都结束展示 */
	@Override
	public void onClick(View v) {
		if (v != skip) {
			super.onClick(v);
		}
		run();
	}

	/** 结束展示 */
	@Override
	public void run() {
		if (dismissed) {
			return;
		}
		dismissed = true;
		removeCallbacks(this);
		if (listener != null) {
			listener.onDismissFullAd();
		}
	}

	public void release() {
		stop();
		removeCallbacks(this);
	}
}
