/*
 * Callback for VideoView status codes: 2 preparing, 3 prepared, 4 completed.
 */
package com.a.view;

public interface OnStatusListener {
	public void onStatusChanged(int status);
}
