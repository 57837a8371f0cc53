// Stand-in for com.umeng.socialize.sso.UMSsoHandler (Umeng social SDK, not obtainable here). The
// stand-in signs in without leaving the app, so no handler ever waits for an activity result.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
