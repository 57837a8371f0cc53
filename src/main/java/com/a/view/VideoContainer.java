/*
 * Frame layout that wraps a VideoView with a replay icon, a remaining-time label and a loading
 * label. The VideoView reports status here through OnStatusListener to show or hide those
 * overlays, and its timer ticks reach timeText through TimeHandler. Taps on the video or the
 * replay icon come back to onClick. The state field records whether playback has ended, so the
 * replay icon knows how to restart. The listener given to setOnClickListener is called from taps
 * on the video.
 */
package com.a.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallaria.FileCache;
import com.zallaria.Logger;
import com.adsdk.model.PlayerInfo;

import java.io.InputStream;

public final class VideoContainer extends FrameLayout implements View.OnClickListener, OnStatusListener {
	
	private VideoView player;
	private Context context = null;
	private ImageView replayIcon;
 	/**
 	 * Starts at 1, becomes 3 when playback completes and returns to 1 on replay; onClick also
 	 * accepts 0.
 	 */
 	private int state = 1;
 	private View loadingView = null;
 	private PlayerInfo info;
 	private OnClickListener clickListener;
 	TextView timeText;
 	private Handler handler = new TimeHandler(this);
 	
 	public VideoContainer(Context context, String folderName, PlayerInfo info) {
		super(context);
		this.context = context;
		this.info = info;
		// A cached copy of info.fileName in folderName is played from its local path; otherwise
		// info.url is streamed and passed, with the folder and file name, to Logger.download.
		boolean hasCache = FileCache.getInstance().hasFile(folderName, info.fileName);
		if (hasCache) {
			player = new VideoView(context, FileCache.getInstance().getFilePath(folderName, info.fileName));
		} else {
			player = new VideoView(context, info.url);
			Logger.download(info.url, folderName, info.fileName, null);
		}
		player.setOnClickListener(this);
		// The clock starts now but sends nothing yet, because the player starts paused until
		// onPrepared.
		player.startClock(handler);
		player.setStatusListener(this);
		addView(player);
		
		replayIcon = new ImageView(context);
		replayIcon.setOnClickListener(this);
		// Fixed at 100 by 100 here; onAttachedToWindow resizes it.
		LayoutParams iconParams = new LayoutParams(100, 100);
		iconParams.gravity = Gravity.CENTER;
		replayIcon.setVisibility(View.GONE);
        addView(replayIcon, iconParams);
		
        timeText = new TextView(context);
        timeText.setTextColor(info.getTextColor());
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.RIGHT | Gravity.TOP;
        textParams.setMargins(10, 10, Logger.dpToPx(context, 30), 10);
        addView(timeText, textParams);
        
        loadingView = new TextView(this.context);
        ((TextView)loadingView).setText("Loading...");
        ((TextView) loadingView).setTextColor(Color.WHITE);
        ((TextView) loadingView).setGravity(Gravity.CENTER);
        LayoutParams loadingParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added last, so it draws above the video, icon and label until status 3 hides it.
        addView(loadingView, loadingParams);
	}
	
	// 2: preparing, 3: prepared, 4: playback completed
	@Override
	public final void onStatusChanged(int status) {
		switch (status) {
		case 2:
			this.loadingView.setVisibility(View.VISIBLE);
			break;
		case 3:
			loadingView.setVisibility(View.GONE);
			break;
		case 4:
			try {
				// The replay picture is read from assets on each completion; if that fails, the
				// icon stays hidden but state still becomes 3.
				InputStream in = this.context.getAssets().open("mediaplayer_replay.png");
				Bitmap bmp = BitmapFactory.decodeStream(in);
				in.close();
				replayIcon.setImageBitmap(bmp);
				replayIcon.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				
			}
			state = 3;
			break;
		}
	}
	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		LayoutParams iconParams = (LayoutParams)replayIcon.getLayoutParams();
		// A quarter of the width, at least 100: a width of 800 gives 200, and a width of 0 before
		// layout gives 100.
		int size = this.getWidth() / 4;
		if (size < 100) {
			size = 100;
		}
		iconParams.width = size;
		iconParams.height = size;
		replayIcon.setLayoutParams(iconParams);
	}

	@Override
	public final void onClick(View v) {
		if (v == replayIcon) {
			// After completion, play() prepares a fresh player from the start; with state 0 the
			// existing player is just started.
			if (state == 3) {
				player.play();
				player.setReady(true);
				replayIcon.setVisibility(View.GONE);
				state = 1;
			} else if (state == 0) {
				player.startPlayer();
				player.setReady(true);
				replayIcon.setVisibility(View.GONE);
				state = 1;
			}
		} else if (v == player) {
			try {
				MediaPlayer mp = player.getMediaPlayer();
				// A tap on the video pauses it if it is playing, then notifies the stored
				// listener; exceptions are swallowed.
				if (mp != null && mp.isPlaying()) {
					player.pause();
				}
				if (clickListener != null) {
					clickListener.onClick(this);
				}
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@Override
	public final void setOnClickListener(OnClickListener l) {
		// This override does not call super, so the listener is only stored and called from video
		// taps; it is not registered for clicks on the container.
		this.clickListener = l;
	}
}
