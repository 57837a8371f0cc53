/*
 * Holds one banner's design size, colors, timing and animation settings, its impression-report
 * URLs and its elements. setTrack turns a pipe-separated string into URLs resolved through
 * AdsameManager.getUrl. Elements are appended in order by addElement, and the view that shows the
 * banner is attached later through setLayout.
 */
package com.adsdk.model;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.adsame.main.AdsameManager;
import com.zallaria.Logger;

import java.util.ArrayList;

/**
 * 一个广告素材（banner）：设计尺寸 width x height 内的元素和展示上报地址
 */
public class AdContainer {
	public int width;
	public int height;
	private int screenWidth, screenHeight;
	private int bgColor = Color.TRANSPARENT;
	private int animIn, animOut, interval, bannerId, percent, logStart, idEncode;
	private String packageMd5, packageUrl, startDay, endDay;
	/**
	 * Resolved impression-report URLs; each setTrack call appends to this list and never clears
	 * it.
	 */
	private ArrayList trackData = new ArrayList();
	private ArrayList elements = new ArrayList();
	private ViewGroup layout;

	public void setScreenWidth(int w) { screenWidth = w; }
	public void setScreenHeight(int h) { screenHeight = h; }
	public void setBgColorValue(int color) { bgColor = color; }
	public void setBgColor(String color) { bgColor = Logger.parseColor(color, bgColor); }
	public int getBgColor() { return bgColor; }
	public void setPackageMd5(String md5) { packageMd5 = md5; }
	public void setPackageUrl(String url) { packageUrl = url; }
	public void setAnimIn(int anim) { animIn = anim; }
	public void setAnimOut(int anim) { animOut = anim; }
	// 展示秒数
	public void setInterval(int seconds) { interval = seconds; }
	public int getInterval() { return interval; }
	public void setBannerId(int id) { bannerId = id; }
	public int getBannerId() { return bannerId; }
	public void setPercent(int percent) { this.percent = percent; }
	public void setStartDay(String day) { startDay = day; }
	public void setEndDay(String day) { endDay = day; }
	public void setLogStart(int logStart) { this.logStart = logStart; }
	public void setIdEncode(int idEncode) { this.idEncode = idEncode; }

	/**
	 * track: 展示上报地址，以"|"分隔；相对地址相对于广告服务地址
	 */
	public void setTrack(String track, Context context) {
		// track must be non-null. split takes a regex, so the pipe is escaped. For example, "a||b"
		// splits into "a", "" and "b"; the empty part is skipped below, so two URLs are added.
		String[] parts = track.split("\\|");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() > 0) {
				trackData.add(AdsameManager.getUrl(context, parts[i]));
			}
		}
	}

	public ArrayList getTrackData() { return trackData; }
	public void addElement(AdElement element) { elements.add(element); }
	public ArrayList getElements() { return elements; }
	// 显示该素材的视图
	public void setLayout(ViewGroup layout) { this.layout = layout; }
	public ViewGroup getLayout() { return layout; }
}
