/*
 * Holder for one ad slot's settings, filled through setters, with an ordered list of AdContainer
 * materials added by addContainer.
 */
package com.adsdk.model;

import java.util.ArrayList;

/**
 * 广告位配置及其素材
 */
public class AdConfig {
	// 日志统计：次数、周期内次数、时间
	public int statCount;
	public int statCycleCount;
	public long statTime;
	private int sid, fixed, percent, impression, showFrequency, showInterval, showCycle;
	/**
	 * Raw list that addContainer only fills with AdContainer objects; getContainers returns this
	 * same list, so changes callers make are seen here.
	 */
	private ArrayList containers = new ArrayList();

	public void setSid(int sid) { this.sid = sid; }
	// 广告位ID即投放方案ID
	public int getSolutionId() { return sid; }
	public void setFixed(int fixed) { this.fixed = fixed; }
	public int getFixed() { return fixed; }
	public void setPercent(int percent) { this.percent = percent; }
	public void setImpression(int impression) { this.impression = impression; }
	public void setShowFrequency(int freq) { showFrequency = freq; }
	public void setShowInterval(int hours) { showInterval = hours; }
	public void setShowCycle(int cycle) { showCycle = cycle; }
	public void addContainer(AdContainer container) { containers.add(container); }
	public ArrayList getContainers() { return containers; }
}
