// Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity (Umeng social SDK, not obtainable
// here). WeChat would open it to return a result; there is no WeChat, so it only closes itself.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
