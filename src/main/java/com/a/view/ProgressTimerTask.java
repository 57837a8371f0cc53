/*
 * Timer task that, while the VideoView plays without error or completion, sends the remaining time
 * to the handler on each tick.
 */
package com.a.view;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {
	
	private VideoView videoView;
	private Handler handler;

	ProgressTimerTask(VideoView videoView, Handler handler) {
		super();
		this.videoView = videoView;
		this.handler = handler;
	}
	
	@Override
	public final void run() {
		// A null or released player throws here, and the catch skips that tick.
		try {
			if (!videoView.paused && !videoView.error && !videoView.completed) {
				// sends the remaining playback time in milliseconds
				Message msg = new Message();
				int position = videoView.mediaPlayer.getCurrentPosition();
				int total = videoView.mediaPlayer.getDuration(); 
				// For example, a duration of 30000 and a position of 12500 give 17500; a duration
				// below the position clamps to 0.
				int diff = total - position;
				if (diff < 0) {
					diff = 0;
				}
				msg.arg1 = diff;
				handler.sendMessage(msg);
			}
		} catch (Exception e2) {
		}
	}
}
