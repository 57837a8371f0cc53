/*
 * Saves the logged-in user's delivery address through "user"/"updateUserProfile"; setParams
 * gathers the fields, and the reply yields no parsed data.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.UserManager;

/**
 * 保存收货地址
 * @see com.calrizo.maquillage.event.DataEvent.Type.SAVE_ADDRESS_SUCCESS
 * @see com.calrizo.maquillage.event.DataEvent.Type.SAVE_ADDRESS_FAILURE
 */
public class SaveAddressEngine extends BaseEngine {

	public SaveAddressEngine(String tag) {
		super(tag, "user", "updateUserProfile");
	}
	
	public void setParams(String provName, String cityName, String recever, String phone, String zipCode, String detail) {
		// The uid comes from UserManager when setParams runs, and is "0" if no one is logged in.
		super.putParams("uid", String.valueOf(UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0));
		super.putParams("province", provName);
		super.putParams("city", cityName);
		// The receiver name and the detail address are the only values passed with the true flag;
		// the other keys use the two-argument form.
		super.putParams("realname", recever, true);
		super.putParams("mobile", phone);
		// The zip code is sent under "postcode", while the profile and login replies return it
		// under "zipcode".
		super.putParams("postcode", zipCode);
		super.putParams("address", detail, true);
	}

	@Override
	protected DataEvent.Type getResponseTypeOnSuccess() {
		return DataEvent.Type.SAVE_ADDRESS_SUCCESS;
	}

	@Override
	protected DataEvent.Type getResponseTypeOnFailure() {
		return DataEvent.Type.SAVE_ADDRESS_FAILURE;
	}

	@Override
	protected Object parseResult(String result) {
		return null;
	}

}
