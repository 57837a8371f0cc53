/*
 * Top-level layout configuration: system values, default display settings such as background
 * color, transition, zoom and the close button, and the ordered list of AdConfig slots added by
 * addAdConfig. Colors start transparent and are set by passing a string and the current value to
 * Logger.parseColor.
 */
package com.adsdk.model;

import android.graphics.Color;

import com.zallaria.Logger;

import java.util.ArrayList;

/**
 * 广告布局：系统参数、默认配置和广告位列表
 */
public class LayoutConfig {
	public int dropCache;
	public String logServerUrl;
	public int zoom;
	// 关闭（跳过）按钮：1 显示；及其文字大小
	public int closeButton;
	public int closeButtonSize;
	private int imageTimeout, transition, interval, serverZoom, frequency, fullScreen;
	private int screenWidth, screenHeight;
	private int bgColor = Color.TRANSPARENT;
	/**
	 * getAdConfigs returns this same list, so callers see and can change the slots stored here.
	 */
	private ArrayList adConfigs = new ArrayList();

	public void setImageTimeout(int timeout) { imageTimeout = timeout; }
	public void setBgColor(String color) { bgColor = Logger.parseColor(color, bgColor); }
	public int getBgColor() { return bgColor; }
	public void setTransition(int transition) { this.transition = transition; }
	public int getTransition() { return transition; }
	public void setInterval(int interval) { this.interval = interval; }
	public void setServerZoom(int zoom) { serverZoom = zoom; }
	public void setFrequency(int freq) { frequency = freq; }
	public void setFullScreen(int full) { fullScreen = full; }
	public int getFullScreen() { return fullScreen; }
	public void setScreenWidth(int w) { screenWidth = w; }
	public void setScreenHeight(int h) { screenHeight = h; }
	public void addAdConfig(AdConfig conf) { adConfigs.add(conf); }
	public ArrayList getAdConfigs() { return adConfigs; }
}
