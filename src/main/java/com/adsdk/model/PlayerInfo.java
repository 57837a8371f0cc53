/*
 * Video material settings: the URL, its cache file name, and background and remaining-time text
 * colors. The colors start black and white, and each setter passes the string and the current
 * value to Logger.parseColor.
 */
package com.adsdk.model;

import android.graphics.Color;

import com.zallaria.Logger;

/**
 * 视频素材配置
 */
public class PlayerInfo {
	// 视频地址
	public String url;
	// 缓存文件名（视频的md5）
	public String fileName;
	private int bgColor = Color.BLACK;
	private int timeColor = Color.WHITE;

	public void setBgColor(String color) {
		bgColor = Logger.parseColor(color, bgColor);
	}

	public int getBackgroundColor() {
		return bgColor;
	}

	// 剩余时间文字颜色
	public void setTimeColor(String color) {
		timeColor = Logger.parseColor(color, timeColor);
	}

	public int getTextColor() {
		return timeColor;
	}
}
