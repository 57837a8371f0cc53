/*
 * Handler that writes the remaining milliseconds from ProgressTimerTask into the container's time
 * label as whole seconds.
 */
package com.a.view;

import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

final class TimeHandler extends Handler {
	
	private VideoContainer owner;

	TimeHandler(VideoContainer owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// Integer division: 17500 shows "17 s", and anything under 1000 shows "0 s".
		owner.timeText.setText(msg.arg1/DateUtils.SECOND_IN_MILLIS+" s");
	}
	
}
