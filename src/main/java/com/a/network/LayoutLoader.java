/*
 * Loads the ad layout JSON for one channel on a thread started by the constructor, and sends each
 * parse result, a LayoutConfig or null, to a LayoutHandler as a Message. run calls loadLayout,
 * which uses layoutJson if it is already set, otherwise downloads from url, falling back to the
 * cached "layout.json" when the request fails and caching a successful download. Parsing builds
 * one AdConfig per "box" (or "full") entry, one AdContainer per banner and one AdElement per
 * slice. A null result clears layoutJson and leads to another attempt after ten seconds, up to
 * maxRetries. screenWidth and screenHeight are read while parsing.
 */
package com.a.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.adsdk.model.AdConfig;
import com.adsdk.model.AdContainer;
import com.adsdk.model.AdElement;
import com.adsdk.model.Html5Config;
import com.adsdk.model.LayoutConfig;
import com.adsdk.model.PlayerInfo;
import com.adsdk.model.TextConfig;
import com.zallaria.DebugLogger;
import com.zallaria.FileCache;
import com.zallaria.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载配置信息
 * 
 */
public class LayoutLoader implements Runnable {

	/**
	 * run posts each loadLayout result to this handler.
	 */
	private Handler handler = new LayoutHandler(this);

	// 回调函数
	Listener listener = null;

	// 请求地址
	private String url = null;

	// 线程
	private Thread thread = null;

	// 是否运行线程
	private boolean running = true;

	// 频道ID
	private String channelId = null;

	// 错误日志
	private DebugLogger logger = null;

	// 失败重试次数
	private int retryCount = 0;

	// 最大重试次数
	private int maxRetries = 3;

	// 广告布局json
	private String layoutJson = null;

	// 屏幕宽度
	public int screenWidth;

	// 屏幕高度
	public int screenHeight;

	// 广告容器的宽
	public int containerWidth;

	// 广告容器的高
	public int containerHeight;

	/**
	 * Passed to DebugLogger and to the track and click setters while parsing.
	 */
	private Context context = null;

	public LayoutLoader(Context context, String channelid, String url,
			Listener listener) {
		channelId = channelid;
		this.url = url;
		this.listener = listener;
		this.context = context;
		layoutJson = null;
		// When getNetworkType returns 0, the cached JSON is preloaded so loadLayout parses it
		// without a request.
		if (Logger.getNetworkType(context) == 0) {
			layoutJson = FileCache.getInstance().readString(channelId,
					"layout.json");
		}
		running = true;
		logger = new DebugLogger(context, LayoutLoader.class.getName(), channelId);
		logger.writeLog("cID=" + channelId);
		logger.writeLog("url=" + url);
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Returns the int under name, or -1 when the key is absent or is not an int.
	 */
	private static int optIntDefault(JSONObject jo, String name, int defaultValue) {
		int v = -1;
		if (jo.has(name)) {
			try {
				v = jo.getInt(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return v;
	}

	/**
	 * 新广告素材配置
	 */
	private Html5Config parseHtml5(JSONObject jo) {
		// Returns null when jo has no "html5" object, because getJSONObject throws into the catch.
		Html5Config html5Config = null;
		try {
			JSONObject html5 = jo.getJSONObject("html5");
			html5Config = new Html5Config();
			html5Config.md5 = optString(html5, "md5");
			html5Config.packageUrl = optString(html5, "packageurl");
			html5Config.setBgColor(optString(html5, "bgcolor"));
			html5Config.blank = optInt(html5, "blank") == 1 ? true : false;
		} catch (Exception e) {
			html5Config = null;
		}
		return html5Config;
	}

	/**
	 * Uses 3-second connect and read timeouts and returns null on a non-200 response (after
	 * disconnecting) or on any exception; a returned stream belongs to the caller.
	 */
	public static InputStream openStream(String address) {
		InputStream is = null;
		try {
			URL url = new URL(address);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
			} else {
				conn.disconnect();
			}
		} catch (Exception e) {
		}
		return is;
	}

	/**
	 * Appends "\n" after every line, so a body "a\nb" becomes "a\nb\n"; the stream is closed in
	 * finally, and on an IOException the text read so far is returned.
	 */
	public static String readStream(InputStream is) {
		if (is == null) {
			return null;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Returns null when the key is absent.
	 */
	public static String optString(JSONObject jo, String name) {
		if (jo.has(name)) {
			try {
				return jo.getString(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns 0 when the key is absent or not an int, so optional numbers default to zero.
	 */
	private static int optInt(JSONObject jo, String name) {
		if (jo.has(name)) {
			try {
				return jo.getInt(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Returns null on any exception or an empty ad list, and run treats either as a failed
	 * attempt.
	 */
	private LayoutConfig loadLayout() {
		try {
			if (layoutJson == null || layoutJson.length() == 0) {
				InputStream is = openStream(url);
				if (is == null) {
					// 远程请求失败，则从本地获取
					layoutJson = FileCache.getInstance().readString(channelId,
							"layout.json");
				} else {
					layoutJson = readStream(is);
					is.close();
					// The saved copy lets a later failed request fall back to this layout.
					FileCache.getInstance().saveString(channelId,
							"layout.json", layoutJson);
				}
			}
			JSONObject json = new JSONObject(layoutJson);
			LayoutConfig layoutConfig = new LayoutConfig();
			try {
				// 系统参数
				JSONObject sys = json.getJSONObject("sys");
				// Values read but discarded here still make their keys required: if "gpstimeout"
				// were missing, the throw would skip imgtimeout and every option setting, while
				// parsing continues after the catch.
				sys.getInt("version");
				layoutConfig.dropCache = sys.getInt("dropcache");
				layoutConfig.logServerUrl = sys.getString("logserverurl");
				sys.getString("logkey");
				sys.getInt("gpstimeout");
				int timeout = sys.getInt("imgtimeout");
				// Floors the image timeout at 1000, so 500 becomes 1000 while 3000 is kept.
				timeout = timeout < 1000 ? 1000 : timeout;
				layoutConfig.setImageTimeout(timeout);
				sys.getInt("retrieveinterval");
				sys.getInt("loginterval");
				// 配置参数
				JSONObject option = json.getJSONObject("option");
				String color = option.getString("bgcolor");
				layoutConfig.setBgColor(color);
				int transition = option.getInt("transition");
				layoutConfig.setTransition(transition);
				int interval = option.getInt("intval");
				layoutConfig.setInterval(interval);
				option.getInt("cid");
				int srvZoom = option.getInt("c");
				layoutConfig.setServerZoom(srvZoom);
				int freq = option.getInt("ic");
				layoutConfig.setFrequency(freq);
				layoutConfig.zoom = optInt(option, "zoom");

			} catch (Exception e) {
				logger.writeLog(e.getMessage());
			}
			// "box" wins when both keys exist; only "full" marks the layout as full screen, which
			// later enables the per-orientation slice geometry.
			JSONArray box = null;
			if (json.has("box")) {
				box = json.getJSONArray("box");
			} else if (json.has("full")) {
				// 全屏广告
				box = json.getJSONArray("full");
				layoutConfig.setFullScreen(1);
			}
			layoutConfig.setScreenWidth(screenWidth);
			layoutConfig.setScreenHeight(screenHeight);
			if (box == null || box.length() == 0) {
				return null;
			}
			int count = box.length();
			for (int m = 0; m < count; m++) {

				// 广告位置参数
				JSONObject space = box.getJSONObject(m);
				// A missing sid, percent or impression throws out to the outer catch and discards
				// the whole layout, not just this space.
				int sid = space.getInt("sid");
				int fixed = optInt(space, "fix");
				int percent = space.getInt("percent");

				int imp = space.getInt("impression");
				int freq = optInt(space, "showfrequency");
				int hour = optInt(space, "showintval");
				int cycle = optInt(space, "showcycle");
				// 广告布局配置
				AdConfig adConf = new AdConfig();
				adConf.setSid(sid);
				adConf.setFixed(fixed);
				adConf.setPercent(percent);
				adConf.setImpression(imp);
				adConf.setShowFrequency(freq);
				adConf.setShowInterval(hour);
				adConf.setShowCycle(cycle);
				try {
					// 获取日志统计数据
					String key = "solutionlog_" + adConf.getSolutionId();
					String stat = FileCache.getInstance().readString(channelId,
							key);
					if (stat != null && stat.length() > 0) {
						// The stored stat is "count;cycleCount;time"; for "5;2" the first two
						// fields are set and arr[2] throws, which the empty catch ignores.
						String[] arr = stat.split(";");
						adConf.statCount = Logger.parseInt(arr[0]);
						adConf.statCycleCount = Logger.parseInt(arr[1]);
						adConf.statTime = Logger.parseLong(arr[2]);
					}
				} catch (Exception e) {
				}
				// 广告素材列表
				JSONArray banner = space.getJSONArray("banner");
				int size = banner.length();
				for (int i = 0; i < size; i++) {
					JSONObject jb = banner.getJSONObject(i);
					AdContainer container = new AdContainer();
					container.setScreenWidth(screenWidth);
					container.setScreenHeight(screenHeight);
					// A banner without its own colour inherits the layout's background colour.
					String bgColor = optString(jb, "bgcolor");
					if (bgColor == null || bgColor.length() == 0) {
						container.setBgColorValue(layoutConfig.getBgColor());
					} else {
						container.setBgColor(bgColor);
					}
					container.setPackageMd5(optString(jb, "pmd5"));
					container.setPackageUrl(optString(jb, "packageurl"));
					// 转场动画
					int transition = optInt(jb, "transition");
					// The transition is two digits, tens for the entry animation and ones for the
					// exit, so 12 gives in 1 and out 2.
					int animIn = transition / 10;
					int animOut = transition % 10;
					// 默认转场效果
					if (transition == 0) {
						container.setAnimIn(layoutConfig.getTransition() / 10);
						container.setAnimOut(layoutConfig.getTransition() % 10);
					} else {
						// A tens digit of 3 becomes in 2 and out 3, ignoring the ones digit, so 35
						// gives in 2 and out 3.
						if (animIn == 3) {
							container.setAnimIn(2);
							container.setAnimOut(animIn);
						} else {
							container.setAnimIn(animIn);
							container.setAnimOut(animOut);
						}
					}
					container.setInterval(jb.getInt("intval"));
					container.setBannerId(jb.getInt("bid"));
					container.setPercent(jb.getInt("percent"));
					container.setTrack(jb.getString("track"), context);
					jb.getInt("action");
					container.setStartDay(jb.getString("sday"));
					container.setEndDay(jb.getString("eday"));
					container.setLogStart(optInt(jb, "logstart"));
					container.setIdEncode(optInt(jb, "idencode"));
					// These layout-wide fields are overwritten by each banner, so the last banner
					// parsed decides them.
					layoutConfig.closeButton = optIntDefault(jb, "closebtn", -1);
					layoutConfig.closeButtonSize = optInt(jb, "closebtnsize");
					int bw = optInt(jb, "w");
					int bh = optInt(jb, "h");
					container.height = bh;
					container.width = bw;
					// 广告素材元素
					JSONArray slices = jb.getJSONArray("slice");
					int len = slices.length();
					for (int j = 0; j < len; j++) {
						JSONObject jo = slices.getJSONObject(j);
						AdElement slice = new AdElement();
						// 图片数据
						int width = optInt(jo, "width");
						int height = optInt(jo, "height");
						int x = optInt(jo, "x");
						int y = optInt(jo, "y");
						slice.setWidth(width);
						slice.setHeight(height);
						slice.setX(x);
						slice.setY(y);
						// Only full-screen layouts carry separate vertical and horizontal
						// geometry.
						if (layoutConfig.getFullScreen() == 1) {
							// 竖版图片信息
							int vwidth = optInt(jo, "vwidth");
							int vheight = optInt(jo, "vheight");
							int vx = optInt(jo, "vx");
							int vy = optInt(jo, "vy");
							// 横版图片信息
							int hwidth = optInt(jo, "hwidth");
							int hheight = optInt(jo, "hheight");
							int hx = optInt(jo, "hx");
							int hy = optInt(jo, "hy");
							// Scaling multiplies before dividing to keep integer precision: with
							// screenWidth 720, bw 360 and vwidth 100 the result is 200; with bh
							// 640 and hwidth 320 it is 360.
							if (layoutConfig.zoom == 1 && bw > 0 && bh > 0) {
								// 自适应屏幕尺寸调整
								vwidth = screenWidth * vwidth / bw;
								vheight = screenWidth * vheight / bw;
								vx = screenWidth * vx / bw;
								vy = screenWidth * vy / bw;

								hwidth = screenWidth * hwidth / bh;
								hheight = screenWidth * hheight / bh;
								hx = screenWidth * hx / bh;
								hy = screenWidth * hy / bh;

								slice.setVWidth(vwidth);
								slice.setVHeight(vheight);
								slice.setVX(vx);
								slice.setVY(vy);

								slice.setHWidth(hwidth);
								slice.setHHeight(hheight);
								slice.setHX(hx);
								slice.setHY(hy);
							} else {
								slice.setVWidth(screenWidth);
								slice.setVHeight(screenHeight);
								slice.setVX(0);
								slice.setVY(0);
								slice.setHWidth(screenWidth);
								slice.setHHeight(screenHeight);
								slice.setHX(0);
								slice.setHY(0);
							}
						}
						slice.setMd5(optString(jo, "md5"));
						slice.setVMd5(optString(jo, "vmd5"));
						slice.setHMd5(optString(jo, "hmd5"));
						slice.setSrc(optString(jo, "src"));
						slice.setVSrc(optString(jo, "vsrc"));
						slice.setHSrc(optString(jo, "hsrc"));
						// "click" is required; a slice without it throws and the whole layout is
						// returned as null.
						slice.setClick(jo.getString("click"), context,
								container.getTrackData());
						// These parsers return null when their sub-object is absent, so the slice
						// keeps its own defaults.
						TextConfig text = parseText(jo);
						if (text != null) {
							slice.setText(text);
						}
						Html5Config html5 = parseHtml5(jo);
						if (html5 != null) {
							slice.setHtml5(html5);
						}
						PlayerInfo pi = parseVideo(jo);
						if (pi != null) {
							slice.setVideo(pi);
						}
						slice.params = parseSdk(jo);
						container.addElement(slice);
					}
					adConf.addContainer(container);
				}
				layoutConfig.addAdConfig(adConf);
			}
			// 全屏广告有多个广告位时，移除第一个固定广告位
			if (layoutConfig.getFullScreen() == 1) {
				// Removes only the first fixed space, and the break stops iterating as soon as the
				// list has changed.
				if (layoutConfig.getAdConfigs().size() > 1) {
					Iterator iterator = layoutConfig.getAdConfigs().iterator();
					while (iterator.hasNext()) {
						AdConfig adConf = (AdConfig) iterator.next();
						if (adConf.getFixed() == 1) {
							layoutConfig.getAdConfigs().remove(adConf);
							break;
						}
					}
				}
			}
			return layoutConfig;
		} catch (Exception e) {
			logger.writeLog(e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取广告素材是视频的信息
	 */
	private PlayerInfo parseVideo(JSONObject jo) {
		PlayerInfo player = null;
		try {
			JSONObject video = jo.getJSONObject("video");
			player = new PlayerInfo();
			player.fileName = optString(video, "md5");
			player.url = optString(video, "videourl");
			player.setBgColor(optString(video, "bgcolor"));
			optInt(video, "closebtn");
			optInt(video, "network");
			optInt(video, "download");
			player.setTimeColor(optString(video, "timecolor"));
		} catch (Exception e) {
			player = null;
		}
		return player;
	}

	/**
	 * 广告点击转向的SDK对接信息
	 */
	private static String[] parseSdk(JSONObject jo) {
		// Result order is adid, name, test, para; the array is null when there is no "sdk" object.
		String[] sdk = null;
		try {
			JSONObject jobj = jo.getJSONObject("sdk");
			sdk = new String[4];
			sdk[0] = optString(jobj, "adid");
			sdk[1] = optString(jobj, "name");
			sdk[2] = optString(jobj, "test");
			if (jobj.has("para")) {
				sdk[3] = optString(jobj, "para");
			} else {
				sdk[3] = null;
			}
		} catch (Exception e) {
			sdk = null;
		}
		return sdk;
	}

	/**
	 * 获取广告素材文字内容
	 */
	private TextConfig parseText(JSONObject jo) {
		TextConfig text = null;
		try {
			JSONObject textJson = jo.getJSONObject("text");
			// getJSONObject throws rather than returning null, so a missing "text" reaches the
			// catch.
			if (textJson == null)
				return null;
			String content = optString(textJson, "content");
			// Text without content produces no TextConfig.
			if (content == null || content.length() == 0)
				return null;

			text = new TextConfig();
			text.text = content;
			text.textSize = optInt(textJson, "size");
			text.setColor(optString(textJson, "color"));
			text.bold = optInt(textJson, "bold");
			text.italic = optInt(textJson, "italic");
			text.underline = optInt(textJson, "underline");
			text.wrap = optInt(textJson, "wrap");
			text.setBgColor(optString(textJson, "bgcolor"));
		} catch (Exception e) {
			text = null;
		}
		return text;
	}

	/**
	 * 停止线程
	 */
	public final void stop() {
		// Interrupting a ten-second retry sleep throws into run's inner catch, whose continue
		// re-checks running and ends the loop.
		try {
			running = false;
			layoutJson = null;
			thread.interrupt();
			thread = null;
		} catch (Exception e) {
		}
	}

	public final void setRetryLimit(int retries) {
		// With the default 3, failures one and two each wait ten seconds and the third returns,
		// giving at most three attempts and three messages.
		maxRetries = retries;
	}

	@Override
	public void run() {
		try {
			// Every attempt sends its result, so the receiver sees one null message per failed
			// attempt.
			while (running) {
				LayoutConfig layoutConfig = loadLayout();
				Message message = new Message();
				message.obj = layoutConfig;
				handler.sendMessage(message);
				if (layoutConfig == null) {
					try {
						// Clearing the JSON makes the next attempt request the url again, or
						// reread the cache if that fails.
						layoutJson = null;
						retryCount++;
						if (retryCount >= maxRetries) {
							running = true;
							return;
						} else {
							if (maxRetries > 1)
								Thread.sleep(10000);
							else
								running = false;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				// A parsed layout ends the loop after its single message.
				running = false;
			}
		} catch (Exception e) {
		}
	}
}
