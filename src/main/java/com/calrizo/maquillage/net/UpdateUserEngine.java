/*
 * Updates a user's nickname and skin type by posting to "user"/"updateUserSkin"; the Type enum has
 * one value, so every instance uses that endpoint.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;

/**
 * 更新用户
 * @see com.calrizo.maquillage.event.DataEvent.Type.UPDATE_USER_SUCCESS
 * @see com.calrizo.maquillage.event.DataEvent.Type.UPDATE_USER_FAILURE
 */
public class UpdateUserEngine extends BaseEngine {
	
	public enum Type {
		NICK_AND_SKIN
	}
	
	public UpdateUserEngine(String tag, Type type) {
		super(tag);
		
		switch (type) {
		case NICK_AND_SKIN:
			super.setRequestInfo("user", "updateUserSkin");
			break;
		}
		
	}
	
	/**
	 * Unlike the engines that read UserManager, this one takes the uid from the caller.
	 */
	public void setParamsNickAndSkin(int id, String skinId, String username) {
		super.putParams("uid", String.valueOf(id));
		super.putParams("skin", skinId);
		super.putParams("username", username);
	}
	
	@Override
	public void sendRequest() {
		super.sendRequest(Method.POST);
	}

	@Override
	protected DataEvent.Type getResponseTypeOnSuccess() {
		return DataEvent.Type.UPDATE_USER_SUCCESS;
	}

	@Override
	protected DataEvent.Type getResponseTypeOnFailure() {
		return DataEvent.Type.UPDATE_USER_FAILURE;
	}

	@Override
	protected Object parseResult(String result) {
		return null;
	}

}
