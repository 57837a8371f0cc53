/*
 * Registers an account through "user"/"register" with phone, username, email, password and
 * verification code; the server's reply body is not parsed.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;

/**
 * 注册
 * @see com.calrizo.maquillage.event.DataEvent.Type.REGISTER_SUCCESS
 * @see com.calrizo.maquillage.event.DataEvent.Type.REGISTER_FAILURE
 */
public class RegisterEngine extends BaseEngine {

	public RegisterEngine(String tag) {
		super(tag, "user", "register");
	}
	
	public void setParams(String phone, String username, String email, String pwd, String validateCode) {
		super.putParams("mobile", phone);
		// The username is the only field here passed with the explicit false flag.
		super.putParams("username", username, false);
		super.putParams("email", email);
		super.putParams("password", pwd);
		super.putParams("code", validateCode);
	}
	
	@Override
	protected DataEvent.Type getResponseTypeOnSuccess() {
		return DataEvent.Type.REGISTER_SUCCESS;
	}

	@Override
	protected DataEvent.Type getResponseTypeOnFailure() {
		return DataEvent.Type.REGISTER_FAILURE;
	}

	@Override
	protected Object parseResult(String result) {
		return null;
	}

}
