/*
 * Logs a user in by one of three routes chosen at construction: username and password, phone and
 * verification code, or a third-party account. The constructor picks the endpoint, and the caller
 * then fills parameters with the setter that matches that route. sendRequest always posts. A
 * successful reply is parsed into a UserModel with an AddressModel, using the same field mapping
 * as GetUserDetailEngine minus the follow flag.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.model.AddressModel;
import com.calrizo.maquillage.model.UserModel;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 * @see com.calrizo.maquillage.event.DataEvent.Type.LOGIN_SUCCESS
 * @see com.calrizo.maquillage.event.DataEvent.Type.LOGIN_FAILURE
 */
public class LoginEngine extends BaseEngine {
	
	/**
	 * Chooses the endpoint the constructor registers; each value pairs with one setter: USERNAME
	 * with setParams, PHONE with setParamsPhone, THIRD with setParamsThird.
	 */
	public enum Type {
		USERNAME,
		PHONE,
		THIRD
	}
	
	public LoginEngine(String tag, Type type) {
		super(tag);
		
		switch (type) {
		case USERNAME:
			super.setRequestInfo("user", "doLogin");
			break;
		case PHONE:
			super.setRequestInfo("user", "mobileLogin");
			break;
		case THIRD:
			super.setRequestInfo("user", "otherLoginUrl");
			break;
		}
	}
	
	/**
	 * The username is sent under the key "nickname", and the password under "userpass".
	 */
	public void setParams(String username, String pwd) {
		super.putParams("nickname", username);
		super.putParams("userpass", pwd);
	}
	
	public void setParamsPhone(String phone, String validateCode) {
		super.putParams("mobile", phone);
		super.putParams("code", validateCode);
	}

	public void setParamsThird(String openid, String nickname, String urlHead, SHARE_MEDIA sharePlatform) {
		super.putParams("openid", openid);
		// The false flag is putParams' default, so the name is sent without URL-encoding, like
		// the other keys.
		super.putParams("nick_name", nickname, false);
		super.putParams("image_url", urlHead);
		
		// Platforms other than WEIXIN, SINA and QQ leave the type as "", which is still sent.
		String type = "";
		
		switch (sharePlatform) {
		case WEIXIN:
			type = "weixin";
			break;
		case SINA:
			type = "sina";
			break;
		case QQ:
			type = "qq";
			break;
		}
		
		super.putParams("type", type);
	}
	
	@Override
	public void sendRequest() {
		super.sendRequest(Method.POST);
	}
	
	@Override
	protected DataEvent.Type getResponseTypeOnSuccess() {
		return DataEvent.Type.LOGIN_SUCCESS;
	}

	@Override
	protected DataEvent.Type getResponseTypeOnFailure() {
		return DataEvent.Type.LOGIN_FAILURE;
	}

	/**
	 * Fields missing or null in the reply default to 0 or ""; a reply that is not a JSON object
	 * yields null.
	 */
	@Override
	protected Object parseResult(String result) {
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
