// Part of the stand-in for the Adsame ad SDK (com.adsame.main): the view both ad kinds share. It
// loads the ad space's layout (files/ad/adsame_<spaceId>.json on the ad server, the app's api_url)
// with the bundled SDK's LayoutLoader, shows the first container with the SDK's views and reports
// shows and clicks through UrlSender.
package com.adsame.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.a.network.LayoutLoader;
import com.a.network.Listener;
import com.a.view.JsChromeClient;
import com.a.view.OnTextClickListener;
import com.a.view.RichTextView;
import com.a.view.UrlImageView;
import com.a.view.VideoContainer;
import com.adsdk.model.AdConfig;
import com.adsdk.model.AdContainer;
import com.adsdk.model.AdElement;
import com.adsdk.model.LayoutConfig;
import com.renrato.NativeAdLoader;
import com.zallaria.FileCache;
import com.zallaria.Logger;
import com.zallaria.ScreenConfig;
import com.zallaria.UrlSender;

abstract class AdsameView extends FrameLayout implements Listener, View.OnClickListener, OnTextClickListener {
	/** 错误码：布局加载失败 */
	static final int ERROR_LAYOUT = 1;

	final String spaceId;
	// 横幅的大小，元素按素材的设计尺寸缩放到它；全屏为0，元素用布局中的像素位置
	final int width, height;
	final LayoutLoader loader;
	LayoutConfig config;
	boolean released;

	AdsameView(Context context, String spaceId, int width, int height) {
		super(context);
		this.spaceId = spaceId;
		this.width = width;
		this.height = height;
		FileCache.init(context);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ScreenConfig.screenWidth = dm.widthPixels;
		ScreenConfig.screenHeight = dm.heightPixels;
		loader = new LayoutLoader(context, spaceId, AdsameManager.getUrl(context, "files/ad/adsame_" + spaceId + ".json"), this);
		loader.screenWidth = dm.widthPixels;
		loader.screenHeight = dm.heightPixels;
	}

	abstract void onLoaded();

	abstract void onFailed();

	/** 返回 true 表示应用已处理点击 */
	abstract boolean onAdClick(String url);

	@Override
	public void onComplete(Object result) {
		if (released) {
			return;
		}
		config = (LayoutConfig) result;
		if (config == null) {
			onFailed();
		} else {
			onLoaded();
		}
	}

	/** 显示第一个广告位的第一个素材并上报展示 */
	AdContainer showContainer() {
		AdContainer c = (AdContainer) ((AdConfig) config.getAdConfigs().get(0)).getContainers().get(0);
		setBackgroundColor(c.getBgColor());
		c.setLayout(this);
		for (Object o : c.getElements()) {
			((AdElement) o).setup(this, getContext(), this);
		}
		place(c, true);
		UrlSender.getInstance().enqueue(c.getTrackData());
		return c;
	}

	/** 放置素材的元素；SDK广告元素先由 NativeAdLoader 填充，完成后重新放置 */
	private void place(final AdContainer c, boolean startNative) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i).getTag() instanceof AdElement) {
				removeViewAt(i);
			}
		}
		boolean full = config.getFullScreen() == 1, portrait = ScreenConfig.isPortrait();
		int index = 0;
		for (Object o : c.getElements().toArray()) {
			AdElement e = (AdElement) o;
			if (e.params != null && e.nativeAd == null) {
				if (startNative) {
					new NativeAdLoader((Activity) getContext(), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (!released) {
								place(c, false);
							}
						}
					}, c, e);
				}
				continue;
			}
			boolean byOrientation = full && e.vsrc != null;
			View view = createView(e, byOrientation ? (portrait ? e.vsrc : e.hsrc) : e.src, byOrientation ? (portrait ? e.vmd5 : e.hmd5) : e.md5);
			if (view == null) {
				continue;
			}
			int[] bounds = full ? (portrait ? new int[] { e.vx, e.vy, e.vwidth, e.vheight } : new int[] { e.hx, e.hy, e.hwidth, e.hheight })
					: new int[] { scale(e.x, width, c.width), scale(e.y, height, c.height), scale(e.width, width, c.width), scale(e.height, height, c.height) };
			LayoutParams lp = new LayoutParams(bounds[2] > 0 ? bounds[2] : LayoutParams.MATCH_PARENT, bounds[3] > 0 ? bounds[3] : LayoutParams.MATCH_PARENT);
			lp.leftMargin = bounds[0];
			lp.topMargin = bounds[1];
			view.setTag(e);
			view.setOnClickListener(e.getOwner());
			e.layout.addView(view, index++, lp);
		}
	}

	private static int scale(int value, int size, int design) {
		return design > 0 && size > 0 ? value * size / design : value;
	}

	private View createView(final AdElement e, String src, String key) {
		if (e.text != null) {
			RichTextView text = new RichTextView(e.context, e.text);
			text.setListener(this);
			return text;
		}
		if (e.video != null) {
			e.video.url = AdsameManager.getUrl(e.context, e.video.url);
			return new VideoContainer(e.context, spaceId, e.video);
		}
		if (e.html5 != null) {
			// 包下载解压后以 md5 命名，入口为其中的 index.html
			final WebView web = new WebView(e.context);
			web.getSettings().setJavaScriptEnabled(true);
			web.setWebChromeClient(new JsChromeClient());
			web.setBackgroundColor(e.html5.getBackgroundColor());
			final String page = "file://" + FileCache.getInstance().getFilePath(spaceId, e.html5.md5) + "/index.html";
			if (FileCache.getInstance().hasFile(spaceId, e.html5.md5)) {
				web.loadUrl(page);
			} else {
				Logger.download(AdsameManager.getUrl(e.context, e.html5.packageUrl), spaceId, e.html5.md5, new Listener() {
					@Override
					public void onComplete(Object ok) {
						if (Boolean.TRUE.equals(ok)) {
							web.loadUrl(page);
						}
					}
				});
			}
			return web;
		}
		if (src == null || src.length() == 0) {
			return null;
		}
		key = key != null ? key : FileCache.fileNameFromUrl(src);
		UrlImageView image = new UrlImageView(e.context, spaceId);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setBackgroundColor(e.bgColor);
		Bitmap bmp = FileCache.getInstance().readBitmap(spaceId, key);
		if (bmp != null) {
			image.setImageBitmap(bmp);
		} else {
			image.setImageUrl(AdsameManager.getUrl(e.context, src), key);
		}
		return image;
	}

	/** 点击元素：上报点击，应用不处理时打开点击地址 */
	@Override
	public void onClick(View v) {
		AdElement e = (AdElement) v.getTag();
		UrlSender.getInstance().enqueue(e.clickTrack);
		if (!onAdClick(e.clickUrl) && e.clickUrl != null) {
			try {
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(e.clickUrl)));
			} catch (ActivityNotFoundException ex) {
			}
		}
	}

	@Override
	public void onTextClick(RichTextView view) {
		onClick(view);
	}

	void stop() {
		released = true;
		loader.stop();
	}
}
