/*
 * Holds the screen size globally; portrait means strictly taller than wide, so a square screen is
 * not portrait.
 */
package com.zallaria;

/**
 * 屏幕配置
 */
public final class ScreenConfig {
	public static int[] breakpoints = new int[] { 480, 720, 1080, 854, 1280, 1920 };

	public static int screenWidth;
	public static int screenHeight;

	public final static boolean isPortrait() {
		return screenWidth < screenHeight;
	}
}
