/*
 * Holds an HTML5 material's package URL, cache name and blank flag, plus a background color parsed
 * with Logger.parseColor.
 */
package com.adsdk.model;

import android.graphics.Color;

import com.zallaria.Logger;

/**
 * HTML5素材配置：packageUrl 是 zip 包，解压后以 md5 命名，入口为其中的 index.html
 */
public class Html5Config {
	public String md5;
	public String packageUrl;
	public boolean blank;
	private int bgColor = Color.TRANSPARENT;

	public void setBgColor(String color) {
		bgColor = Logger.parseColor(color, bgColor);
	}

	public int getBackgroundColor() {
		return bgColor;
	}
}
