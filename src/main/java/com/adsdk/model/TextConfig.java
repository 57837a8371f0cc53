/*
 * Text material settings: the text, its size, style switches stored as ints and drawing flags.
 * Text and background colors start black and transparent and are set through Logger.parseColor
 * with the current value.
 */
package com.adsdk.model;

import android.graphics.Color;

import com.zallaria.Logger;

/**
 * 文字素材配置
 */
public class TextConfig {
	public String text;
	public int textSize;
	public int bold;
	public int italic;
	public int underline;
	public int wrap;
	// 文字绘制标志
	public int flags;
	private int color = Color.BLACK;
	private int bgColor = Color.TRANSPARENT;

	public void setColor(String color) {
		this.color = Logger.parseColor(color, this.color);
	}

	public int getTextColor() {
		return color;
	}

	public void setBgColor(String color) {
		bgColor = Logger.parseColor(color, bgColor);
	}

	public int getBackgroundColor() {
		return bgColor;
	}
}
