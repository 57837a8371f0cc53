/*
 * SurfaceView that plays one data source with a MediaPlayer that prepare creates once the surface
 * exists. Status goes to the OnStatusListener as 2 when preparing starts, 3 once prepared and
 * playing, and 4 on completion without error. The package-visible mediaPlayer, paused, error and
 * completed fields are read by ProgressTimerTask on the timer thread that startClock schedules.
 * Surface loss pauses playback, and a new surface resumes it or prepares again.
 */
package com.a.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Timer;

public final class VideoView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

	private SurfaceHolder surfaceHolder;
	MediaPlayer mediaPlayer;
	boolean paused;
	private String dataSource;
	/**
	 * Lets surfaceCreated restart an existing player; VideoContainer sets it true on replay.
	 */
	private boolean ready;
	private Context context;
	private OnStatusListener statusListener;
	private Timer timer;
	boolean error;
	boolean completed;

	/**
	 * Starts paused and not completed, so the clock stays silent until onPrepared starts playback.
	 */
	protected VideoView(Context context, String dataPath) {
		super(context);
		this.context = context;
		this.dataSource = dataPath;
		this.surfaceHolder = this.getHolder();
		this.surfaceHolder.addCallback(this);
		paused = true;
		this.ready = true;
		completed = false;
		error = false;
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 
	}
	

	/**
	 * Releases any earlier player, so each call starts fresh from the beginning; setDataSource
	 * failures are caught here.
	 */
	private void prepare() {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.stop();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
		this.mediaPlayer = new MediaPlayer();
		this.mediaPlayer.setOnPreparedListener(this);
		this.mediaPlayer.setOnErrorListener(this);
		this.mediaPlayer.setOnInfoListener(this);
		this.mediaPlayer.setOnCompletionListener(this);
		String path = this.dataSource;
		try {
			if (path.startsWith("http://")) {
				Uri uri = Uri.parse(path);
				this.mediaPlayer.setDataSource(this.context, uri);
			} else {
				this.mediaPlayer.setDataSource(path);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		// The display is attached before preparing; prepareAsync returns at once, and onPrepared
		// follows later.
		this.mediaPlayer.setDisplay(this.surfaceHolder);
		this.mediaPlayer.prepareAsync();
		if (statusListener != null) {
			statusListener.onStatusChanged(2);
		}
	}
	
	public final MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
	

	/**
	 * Each call schedules another task on the same Timer, run at once and then every second.
	 */
	public final void startClock(Handler handler) {
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(new ProgressTimerTask(this, handler), 0, DateUtils.SECOND_IN_MILLIS);
	}

	public final void setStatusListener(OnStatusListener statusListener) {
		this.statusListener = statusListener;
	}

	public final void setReady(boolean ready) {
		this.ready = ready;
	}
	

	public final void pause() {
		if (this.mediaPlayer != null) {
			if (this.mediaPlayer.isPlaying() == true) {
				paused = true;
				this.mediaPlayer.pause();
			}
		}
	}
	
	public final void startPlayer() {
		// Needs prepare to have created the player; a null mediaPlayer throws here.
		this.mediaPlayer.start();
		paused = false;
		completed = false;
	}

	public final void play() {
		try {
			paused = false;
			completed = false;
			// Builds a new player, so replay after completion starts from the beginning.
			this.prepare();
		} catch (Exception e) {
		}
	}
	
	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
	}


	@Override
	public final void onCompletion(MediaPlayer mediaplayer) {
		if (!error && statusListener != null) {
			statusListener.onStatusChanged(4);
		}
		completed = true;
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			if (this.mediaPlayer != null) {
				this.mediaPlayer.stop();
				this.mediaPlayer.release();
			}
			// Any exception here also skips cancelling the timer.
			timer.cancel();
			timer = null;
		} catch (Exception e) {
		}
	}

	@Override
	public final boolean onError(MediaPlayer mediaplayer, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion next; error is set first, so that
		// call does not report status 4.
		error = true;
		return false;
	}

	@Override
	public final boolean onInfo(MediaPlayer mediaplayer, int what, int extra) {
		return false;
	}

	@Override
	public final void onPrepared(MediaPlayer mediaPlayer) {
		error = false;
		// Starting playback clears paused so the clock begins sending; status 3 then hides the
		// loading view.
		startPlayer();
		if (statusListener != null) {
			statusListener.onStatusChanged(3);
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
	}

	@Override
	public final void surfaceCreated(SurfaceHolder surfaceholder) {
		try {
			// The first surface prepares the player; a later one, after surfaceDestroyed paused
			// playback, is reattached and resumed when ready, or prepared again after an error.
			if (this.mediaPlayer == null) {
				prepare();
			} else if (ready) {
				this.mediaPlayer.setDisplay(this.surfaceHolder);
				if (!error) {
					startPlayer();
				} else {
					prepare();
				}
			}
		} catch (Exception e) {
			// If resuming throws, a fresh prepare is tried; if that also fails, error is set,
			// which stops the clock ticks.
			try {
				prepare();
			} catch (Exception e2) {
				error = true;
			}
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder surfaceholder) {
		try {
			// Playback is paused while there is no surface, and surfaceCreated resumes it.
			pause();
		} catch (Exception e) {
		}
	}
	
}
