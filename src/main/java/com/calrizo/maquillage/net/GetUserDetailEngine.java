/*
 * Fetches one user's profile by id and turns the JSON reply into a UserModel that carries an
 * AddressModel. The constructor fixes the "user"/"getPersonalInfo" request. setParams must run
 * before sending, to supply the profile id and the viewer's id. BaseEngine then calls parseResult
 * and reports the outcome through the two event types below.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.AddressModel;
import com.calrizo.maquillage.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户详情
 * @see com.calrizo.maquillage.event.DataEvent.Type.GET_USER_SUCCESS
 * @see com.calrizo.maquillage.event.DataEvent.Type.GET_USER_FAILURE
 */
public class GetUserDetailEngine extends BaseEngine {

	public GetUserDetailEngine(String tag) {
		super(tag, "user", "getPersonalInfo");
	}
	
	public void setParams(int id) {
		// The viewer's uid is read from UserManager when setParams runs, so a later login does not
		// change a request already prepared; with nobody logged in it is sent as "0".
		super.putParams("followId", String.valueOf(id));
		super.putParams("uid", String.valueOf(UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0));
	}

	@Override
	protected DataEvent.Type getResponseTypeOnSuccess() {
		return DataEvent.Type.GET_USER_SUCCESS;
	}

	@Override
	protected DataEvent.Type getResponseTypeOnFailure() {
		return DataEvent.Type.GET_USER_FAILURE;
	}

	@Override
	protected Object parseResult(String result) {
		// Each field is read behind an isNull check, which is true both for a missing key and for
		// JSON null, so absent fields fall back to 0, "" or false instead of failing.
		try {
			JSONObject object = new JSONObject(result);
			UserModel user = new UserModel();
			
			user.setId(object.isNull("uid") ? 0 : object.optInt("uid"));
			user.setName(object.isNull("username") ? "" : object.optString("username"));
			user.setUrlHead(object.isNull("photo") ? "" : object.optString("photo"));
			user.setBirthday(object.isNull("birthday") ? 0 : object.optLong("birthday"));
			user.setPhone(object.isNull("registerMobile") ? "" : object.optString("registerMobile"));
			user.setEmail(object.isNull("email") ? "" : object.optString("email"));
			user.setSkin(object.isNull("skintype") ? "" : object.optString("skintype"));
			user.setExperienceCount(object.isNull("articleNum") ? 0 : object.optInt("articleNum"));
			user.setTrialCount(object.isNull("tryNum") ? 0 : object.optInt("tryNum"));
			user.setFollowCount(object.isNull("followNum") ? 0 : object.optInt("followNum"));
			user.setFansCount(object.isNull("fansNum") ? 0 : object.optInt("fansNum"));
			user.setSkinTag(object.isNull("skinId") ? "" : object.optString("skinId"));
			// Only the integer 1 counts as followed; 0, 2 or a missing value all give false.
			user.setIsFollow(object.isNull("isFollow") ? false : object.optInt("isFollow") == 1);
			
			// The delivery address fields come from the same flat reply object as the profile, not
			// from a nested object.
			AddressModel address = new AddressModel();
			
			address.setReceiverName(object.isNull("realname") ? "" : object.optString("realname"));
			address.setReceiverPhone(object.isNull("phonenumber") ? "" : object.optString("phonenumber"));
			address.setProvName(object.isNull("province") ? "" : object.optString("province"));
			address.setCityName(object.isNull("city") ? "" : object.optString("city"));
			address.setDetail(object.isNull("address") ? "" : object.optString("address"));
			address.setZipCode(object.isNull("zipcode") ? "" : object.optString("zipcode"));
			
			user.setAddressModel(address);
			
			return user;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

}
