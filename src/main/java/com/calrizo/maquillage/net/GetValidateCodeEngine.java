/*
 * Asks the server, through "user"/"sendMobileCode", to send a verification code to the mobile
 * number given to setParams; the reply body is ignored.
 */
package com.calrizo.maquillage.net;

import com.calrizo.maquillage.event.DataEvent;

/**
 * 获取验证码
 * @see com.calrizo.maquillage.event.DataEvent.Type.GET_VALIDATE_CODE_SUCCESS
 * @see com.calrizo.maquillage.event.DataEvent.Type.GET_VALIDATE_CODE_FAILURE
 */
public class GetValidateCodeEngine extends BaseEngine {

	public GetValidateCodeEngine(String tag) {
		super(tag, "user", "sendMobileCode");
	}

	@Override
	protected DataEvent.Type getResponseTypeOnSuccess() {
		return DataEvent.Type.GET_VALIDATE_CODE_SUCCESS;
	}

	@Override
	protected DataEvent.Type getResponseTypeOnFailure() {
		return DataEvent.Type.GET_VALIDATE_CODE_FAILURE;
	}

	@Override
	protected Object parseResult(String result) {
		return "";
	}

	public void setParams(String mobile) {
		super.putParams("mobile", mobile);
	}
}
