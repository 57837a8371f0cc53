/*
 * Data holder for one element inside an ad banner. It stores a position and size in three variants
 * (default, v and h), an image source and cache name, and optional text, HTML5, video or native-ad
 * settings. It also stores a click target and click-report URLs. setClick parses the click string,
 * and setup binds the element to the listener, context and parent view that display it. getOwner
 * hands back that listener.
 */
package com.adsdk.model;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.adsame.main.AdsameManager;
import com.mediav.ads.sdk.core.MvNativeAd;
import com.zallaria.Logger;

import java.util.ArrayList;

/**
 * 广告素材元素：位置、图片、文字、HTML5、视频或SDK广告；全屏广告另有竖版(v)和横版(h)的位置和图片
 */
public class AdElement {
	public int x, y, width, height;
	public int vx, vy, vwidth, vheight;
	public int hx, hy, hwidth, hheight;
	// 图片地址和缓存文件名
	public String src, md5, vsrc, vmd5, hsrc, hmd5;
	public int bgColor = Color.TRANSPARENT;
	public TextConfig text;
	public Html5Config html5;
	public PlayerInfo video;
	// SDK广告：adid, name, test, para
	public String[] params;
	public MvNativeAd nativeAd;
	// 点击打开的地址和点击上报地址
	public String clickUrl;
	/**
	 * Each setClick call appends to this list, and it is never cleared here.
	 */
	public ArrayList clickTrack = new ArrayList();
	// 显示该元素的广告、上下文和容器
	public Context context;
	public ViewGroup layout;
	private View.OnClickListener owner;

	public void setX(int x) { this.x = x; }
	public void setY(int y) { this.y = y; }
	public void setWidth(int width) { this.width = width; }
	public void setHeight(int height) { this.height = height; }
	public void setVX(int vx) { this.vx = vx; }
	public void setVY(int vy) { this.vy = vy; }
	public void setVWidth(int vwidth) { this.vwidth = vwidth; }
	public void setVHeight(int vheight) { this.vheight = vheight; }
	public void setHX(int hx) { this.hx = hx; }
	public void setHY(int hy) { this.hy = hy; }
	public void setHWidth(int hwidth) { this.hwidth = hwidth; }
	public void setHHeight(int hheight) { this.hheight = hheight; }
	public void setSrc(String src) { this.src = src; }
	/**
	 * Alias of setSrc that writes the same field; setImageName and setMd5 share md5 in the same
	 * way, as do setText and setTextConfig with text.
	 */
	public void setImageUrl(String url) { this.src = url; }
	public void setMd5(String md5) { this.md5 = md5; }
	public void setImageName(String name) { this.md5 = name; }
	public void setVSrc(String vsrc) { this.vsrc = vsrc; }
	public void setVMd5(String vmd5) { this.vmd5 = vmd5; }
	public void setHSrc(String hsrc) { this.hsrc = hsrc; }
	public void setHMd5(String hmd5) { this.hmd5 = hmd5; }
	public void setBgColor(String color) { bgColor = Logger.parseColor(color, bgColor); }
	public void setText(TextConfig text) { this.text = text; }
	public void setTextConfig(TextConfig text) { this.text = text; }
	public void setHtml5(Html5Config html5) { this.html5 = html5; }
	public void setVideo(PlayerInfo video) { this.video = video; }

	/**
	 * click: 点击打开的地址，其后是点击上报地址，以"|"分隔；相对地址相对于广告服务地址。
	 * 展示上报由容器的 trackData 负责，这里不用。
	 */
	public void setClick(String click, Context context, ArrayList trackData) {
		// click must be non-null. String.split drops trailing empty strings, so "a|" gives a
		// single part and no click-report URLs.
		String[] parts = click.split("\\|");
		// The first part is the target, and an empty first part leaves clickUrl null. For example,
		// "/go|/t1|/t2" gives a clickUrl from "/go" and two click-report URLs. Unlike setTrack,
		// empty middle parts are still resolved.
		clickUrl = parts[0].length() > 0 ? AdsameManager.getUrl(context, parts[0]) : null;
		for (int i = 1; i < parts.length; i++) {
			clickTrack.add(AdsameManager.getUrl(context, parts[i]));
		}
	}

	/**
	 * 绑定显示该元素的广告（接收点击）、上下文和容器
	 */
	public void setup(View.OnClickListener owner, Context context, ViewGroup layout) {
		this.owner = owner;
		this.context = context;
		this.layout = layout;
	}

	public View.OnClickListener getOwner() {
		return owner;
	}
}
