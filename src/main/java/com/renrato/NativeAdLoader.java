/*
 * Fetches a native ad on a background thread and maps it onto an ad container. The constructor
 * reads the slot id and test flag from the element's params, initialises the Mvad SDK and starts
 * the thread. The thread polls the SDK up to five times. If params holds no layout spec, it stores
 * the ad's content image on the element; otherwise it parses the JSON spec into ElementData items
 * and rebuilds the container's children from them. When polling ends, the done handler receives
 * empty message 0.
 */
package com.renrato;

import android.app.Activity;
import android.os.Handler;

import com.adsdk.model.AdContainer;
import com.adsdk.model.AdElement;
import com.adsdk.model.TextConfig;
import com.mediav.ads.sdk.core.MvNativeAd;
import com.mediav.ads.sdk.core.Mvad;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 原生广告加载器
 */
public final class NativeAdLoader implements Runnable {
	/**
	 * 调试状态
	 */
	private boolean testMode = false;

	/**
	 * 父容器引用
	 */
	private AdContainer container;
	/**
	 * 广告信息
	 */
	private AdElement adInfo;
	/**
	 * SDK用来标识广告位的字符串
	 */
	private String slotId;

	/**
	 * 重试计数
	 */
	private int retryCount = 0;

	/**
	 * 上下文引用
	 */
	private Activity activity;
	/**
	 * 同步句柄
	 */
	private Handler doneHandler = null;
	/**
	 * 业务线程
	 */
	private Thread worker;

	/**
	 * 构造函数
	 */
	public NativeAdLoader(Activity activity, Handler doneHandler, AdContainer container, AdElement adInfo) {
		this.doneHandler = doneHandler;
		this.activity = activity;
		this.container = container;
		this.adInfo = adInfo;

		try {
			// params[0] is the slot id, and params[2] equal to "1" turns on test mode; with null
			// params the slot stays null and test mode stays off.
			if (adInfo != null && adInfo.params != null) {
				slotId = adInfo.params[0];
				testMode = "1".equals(adInfo.params[2]);
			}

			// If the SDK class cannot be loaded, the caught ClassNotFoundException skips
			// initialisation and thread start, so the done handler is never signalled.
			Class.forName("com.mediav.ads.sdk.core.Mvad");

			Mvad.initNativeAd(this.activity, slotId, testMode);
			worker = new Thread(this);
			worker.start();
		} catch (ClassNotFoundException e) {
		}
	}

	/**
	 * 解析原生元素信息
	 */
	private ArrayList parseElements(String elemInfo) {
		// Reads a JSON array of element objects; the six text style keys are read only for type
		// "text", so other types keep null and 0 there. A missing key or bad JSON stops parsing,
		// and the elements read so far are returned, possibly none.
		ArrayList elements = new ArrayList();

		try {
			JSONArray array = new JSONArray(elemInfo);
			int size = array.length();

			for (int i = 0; i < size; i++) {
				JSONObject obj = array.getJSONObject(i);

				ElementData elem = new ElementData();
				elem.type = obj.getString("elementtype");
				elem.src = obj.getString("elementsrc");
				elem.bgColor = obj.getString("bgcolor");
				elem.x = obj.getInt("x");
				elem.y = obj.getInt("y");
				elem.width = obj.getInt("w");
				elem.height = obj.getInt("h");

				if ("text".equals(elem.type)) {
					elem.textColor = obj.getString("color");
					elem.textSize = obj.getInt("size");
					elem.bold = obj.getInt("bold");
					elem.wrap = obj.getInt("wrap");
					elem.italic = obj.getInt("italic");
					elem.underline = obj.getInt("underline");
				}

				elements.add(elem);
			}
		} catch (Exception e) {

		}

		return elements;
	}

	/**
	 * 线程运行函数
	 */
	public final void run() {
		try {
			Thread curThread = Thread.currentThread();

			// Loops while this thread is still the worker; setting worker to null, on success or
			// after five tries, ends the loop.
			while (this.worker == curThread) {
				// Waits 300 ms before each poll, so five empty polls take about 1.5 s.
				Thread.sleep(300);
				MvNativeAd ad = Mvad.getAd();

				if (ad != null) {
					JSONObject obj = ad.getContent();

					if(adInfo.params[3]==null){
						String imgSrc = obj.getString("contentimg");
						adInfo.setImageUrl(imgSrc);
						String imgName = imgSrc.replaceAll("/", "").replaceAll(":", "");
						adInfo.setImageName(imgName);
						adInfo.nativeAd = ad;
					}else {
						try {
							String elemInfo=adInfo.params[3];
							ArrayList elements = parseElements(elemInfo);

							int size = elements.size();
							
							// Existing children are cleared first, so the container ends up
							// holding only elements from this spec, or none if parsing yielded
							// nothing.
							container.getElements().clear();
							
							for (int i = 0; i < size; i++) {
								ElementData elem = (ElementData) elements.get(i);

								String type = elem.type;
								String text = elem.src;

								AdElement adElem = new AdElement();
								adElem.setBgColor(elem.bgColor);
								adElem.setX(elem.x);
								adElem.setY(elem.y);
								adElem.setWidth(elem.width);
								adElem.setHeight(elem.height);
								adElem.setup(adInfo.getOwner(), this.activity, container.getLayout());
								adElem.nativeAd=ad;
								
								// 以"__"开头的来源是广告内容中的字段名
								if(text.startsWith("__")){
									// Every underscore is removed before the lookup, so "__title"
									// reads the content field "title".
									text = obj.getString(text.replaceAll("_", ""));
								}
								
								if ("image".equals(type)) {
									adElem.setImageUrl(text);
									String imgName = text.replaceAll("/", "").replaceAll(":", "");
									adElem.setImageName(imgName);
								} else if ("text".equals(type)) {
									String color = elem.textColor;
									if (color == null || color.equals("")) {
										// Text with no color falls back to opaque black.
										color = "#ff000000";
									}
									TextConfig textConfig = new TextConfig();
									textConfig.setColor(color);
									textConfig.text = text;
									textConfig.italic = elem.italic;
									textConfig.bold = elem.bold;
									textConfig.textSize = elem.textSize;
									textConfig.wrap = elem.wrap;
									textConfig.underline = elem.underline;
									adElem.setTextConfig(textConfig);
								}
								
								container.addElement(adElem);
							}
						} catch(Exception e){
							e.printStackTrace();
						}
					}

					// Any returned ad ends polling, even if building the elements failed.
					this.worker = null;
				} else {
					// Empty image fields mark that no ad has arrived on this poll.
					adInfo.setImageUrl("");
					adInfo.setImageName("");
				}

				retryCount++;

				if (retryCount >= 5) {
					this.worker = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after the loop ends or an exception escapes it, so the handler is signalled whether
		// or not an ad was loaded.
		if (this.doneHandler != null) {
			this.doneHandler.sendEmptyMessage(0);
		}
	}
}
