/*
 * Uploads one file by POST to "user"/"uploadPic" and reports the image URL the server returns. For
 * IMAGE the result pairs the caller's index with the URL, so several uploads can be matched to
 * their slots. IMAGE_USER also sends the current user's uid and returns the bare URL.
 * dispatchEvent rewrites failure events of indexed uploads so that listeners still receive the
 * index.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.UserManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件
 * @see com.calrizo.maquillage.event.DataEvent.Type.UPLOAD_FILE_SUCCESS
 * @see com.calrizo.maquillage.event.DataEvent.Type.UPLOAD_FILE_FAILURE
 */
public class UploadFileEngine extends BaseEngine {
	
	public enum Type {
		IMAGE,
		IMAGE_USER,
	}
	
	/**
	 * -1 means no slot index; the two-argument constructor leaves this value in place.
	 */
	private int index = -1;
	private Type type;
	
	public UploadFileEngine(String tag, Type type) {
		super(tag);
		init(-1, type);
	}
	
	public UploadFileEngine(String tag, int index, Type type) {
		super(tag);
		init(index, type);
	}
	
	private void init(int index, Type type) {
		this.index = index;
		this.type = type;
		
		switch (type) {
		case IMAGE:
			super.setRequestInfo("user", "uploadPic");
			break;
		case IMAGE_USER:
			super.setRequestInfo("user", "uploadPic");
			// The uid is read when the engine is built, not when the file is set or the request
			// sent; it is "0" if no one is logged in.
			super.putParams("uid", String.valueOf(UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0));
			break;
		}
	}
	
	public void setParams(File file) {
		super.putParams("file", file);
	}
	
	@Override
	protected int getTimeOut() {
		return 30000; 
	}
	
	@Override
	public void sendRequest() {
		super.sendRequest(Method.POST);
	}

	@Override
	protected DataEvent.Type getResponseTypeOnSuccess() {
		return DataEvent.Type.UPLOAD_FILE_SUCCESS;
	}

	@Override
	protected DataEvent.Type getResponseTypeOnFailure() {
		return DataEvent.Type.UPLOAD_FILE_FAILURE;
	}

	@Override
	protected Object parseResult(String result) {
		Object data = null;
		
		switch (type) {
		case IMAGE:
			data = parseImage(result);
			break;
		case IMAGE_USER:
			data = parseImageUser(result);
			break;
		}
		
		return data;
	}
	
	private Object parseImage(String result) {
		// params[0] holds the index and params[1] the URL; a reply that cannot be parsed still
		// yields [index, ""].
		Object[] params = new Object[2];
		String imgUrl = "";
		
		params[0] = index;
		params[1] = imgUrl;
		
		try {
			JSONObject object = new JSONObject(result);
			
			imgUrl = object.isNull("image") ? "" : object.optString("image");
			params[1] = imgUrl;
		}  catch (JSONException e) {
			e.printStackTrace();
		}
		
		return params;
	}
	
	private Object parseImageUser(String result) {
		// Returns "" when the key is missing or null, but null when the reply is not a JSON
		// object, so listeners can tell the two cases apart.
		String imgUrl = "";
		
		try {
			JSONObject object = new JSONObject(result);
			
			imgUrl = object.isNull("image") ? "" : object.optString("image");
		}  catch (JSONException e) {
			e.printStackTrace();
			imgUrl = null;
		}
		
		return imgUrl;
	}
	
	@Override
	protected void dispatchEvent(Object data, DataEvent.Type type) {
		// For an indexed upload, a failure event is sent as [index, ""] whatever data it was
		// given, matching parseImage's two-element shape, so listeners get the index on both
		// success and failure.
		if (index > -1 && type == getResponseTypeOnFailure()) {
			Object[] params = new Object[2];
			
			params[0] = index;
			params[1] = "";
			
			super.dispatchEvent(params, type);
		} else {
			super.dispatchEvent(data, type);
		}
	}
}
